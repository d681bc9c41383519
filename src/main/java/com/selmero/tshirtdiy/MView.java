/*
 * A View subclass that adds only a context constructor and no behavior.
 */
package com.selmero.tshirtdiy;

import android.content.Context;
import android.view.View;

public class MView extends View{

    public MView(Context context) {
        super(context);
    }
}
