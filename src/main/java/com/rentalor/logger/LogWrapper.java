package com.rentalor.logger;

/**
 * A node of the logging chain that writes each entry to android.util.Log
 * and hands it on to the next node.
 */
public class LogWrapper {
    private LogWrapper mNext;

    public void setNext(LogWrapper node) {
        mNext = node;
    }

    public void println(int priority, String tag, String msg) {
        android.util.Log.println(priority, tag, msg);
        next(priority, tag, msg);
    }

    protected void next(int priority, String tag, String msg) {
        if (mNext != null) {
            mNext.println(priority, tag, msg);
        }
    }
}
