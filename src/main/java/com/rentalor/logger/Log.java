package com.rentalor.logger;

/**
 * Front end of the logging chain, with the method signatures of android.util.Log:
 * it hands each entry to the node set with setLogNode.
 */
public class Log {
    private static LogWrapper mLogNode;

    public static void setLogNode(LogWrapper node) {
        mLogNode = node;
    }

    public static void d(String tag, String msg) {
        if (mLogNode != null) {
            mLogNode.println(android.util.Log.DEBUG, tag, msg);
        }
    }
}
