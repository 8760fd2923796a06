package com.rentalor.logger;

/**
 * A node of the logging chain that hands on only the message text of each entry.
 */
public class MessageOnlyLogFilter extends LogWrapper {
    @Override
    public void println(int priority, String tag, String msg) {
        next(priority, null, msg);
    }
}
