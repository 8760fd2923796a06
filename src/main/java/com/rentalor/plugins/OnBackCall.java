package com.rentalor.plugins;

/**
 * Receives a device's events: an event code and its message.
 */
public interface OnBackCall {
    void onBackCallEvent(int code, String msg);
}
