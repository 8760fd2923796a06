/*
 * Holds a context and the integer codes that identify device types; it has no behaviour beyond
 * storing and replacing that context.
 */
package com.rentalor.aexapplibs;

import android.content.Context;

public class appLibsDevices {
    protected Context mContext = null;

    static final public int AEX_DEVICE_TYPE_PRINTER         = 0x1001;
    /**
     * The three reader codes share the 0x11xx range, while each other kind has its own high byte.
     */
    static final public int AEX_DEVICE_TYPE_RFID_READER     = 0x1101;
    static final public int AEX_DEVICE_TYPE_POSC_READER     = 0x1102;
    static final public int AEX_DEVICE_TYPE_IDCARD_READER   = 0x1103;
    static final public int AEX_DEVICE_TYPE_PASSWORD_KEYPAD = 0x1201;
    static final public int AEX_DEVICE_TYPE_IOT_GATEWAY = 0x1301;
    static final public int AEX_DEVICE_TYPE_IDREADER   = 0x1401;
    
    public appLibsDevices(Context ctx) {
        mContext = ctx;
    }

    public void setContext(Context ctx) {
        mContext = ctx;
    }

}
