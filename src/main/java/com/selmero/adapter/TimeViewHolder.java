/*
 * Holds three text views for a date, a time and a weekday.
 */
package com.selmero.adapter;

import android.widget.TextView;

public class TimeViewHolder extends  ViewHolder{
    protected TextView dateTextView;
    protected TextView timeTextView;
    protected TextView weekTextView;
}
