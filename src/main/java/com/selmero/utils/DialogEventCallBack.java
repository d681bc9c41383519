/*
 * An abstract callback type whose subclasses define the single doConfirm action.
 */
package com.selmero.utils;

public abstract class DialogEventCallBack {
    protected abstract void doConfirm();
}
