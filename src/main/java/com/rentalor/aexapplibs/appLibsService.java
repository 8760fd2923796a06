/*
 * Reads and writes device parameters by passing fixed /sys/class paths to the getRentaLorParameter
 * and setRentaLorParameter methods inherited from hwService, and adds parsing and password
 * handling on top. The password parameter holds a hex digest, and a string of 32 F characters
 * means no password is set; set_pass, clear_pass, has_pass and verify_pass all share that
 * convention. The LAN methods forward to the inherited Ethernet start and stop calls.
 */
package com.rentalor.aexapplibs;

import android.content.Context;
import android.util.Log;

import com.rentalor.aexlibs.hwService;
import com.rentalor.common.Base16;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class appLibsService extends hwService {
    static final public String AEX_PARAMETERS_FLAG0 = "/sys/class/rentalor_parameters/rentalor/flag0";
    static final public String AEX_PARAMETERS_FLAG1 = "/sys/class/rentalor_parameters/rentalor/flag1";
    static final public String AEX_PARAMETERS_PASSWORD = "/sys/class/rentalor_parameters/rentalor/password";
    static final public String AEX_PARAMETERS_LANMAC = "/sys/class/rentalor_parameters/rentalor/lan_mac";
    static final public String AEX_PARAMETERS_WLANMAC = "/sys/class/rentalor_parameters/rentalor/wlan_mac";
    static final public String AEX_PARAMETERS_BTMAC = "/sys/class/rentalor_parameters/rentalor/bt_mac";
    static final public String AEX_PARAMETERS_UUID = "/sys/class/rentalor_parameters/rentalor/uuid";
    static final public String AEX_PARAMETERS_SERIAL = "/sys/class/rentalor_parameters/rentalor/serial";
    static final public String AEX_PARAMETERS_BDUART = "/sys/class/rentalor_parameters/rentalor/bd_uart";

    static final public String AEX_PARAMETERS_USERINFO = "/sys/class/rentalor_parameters/rentalor/userinfo";
    static public int maxUserInfoLen = 1963;

    public appLibsService(Context context) {
        super(context);
    }

    public int get_flag0() {
        String sflag0 = getRentaLorParameter(AEX_PARAMETERS_FLAG0);
        // Drops the first two characters and parses the rest as hexadecimal, so a string like
        // "0x3f" gives 63; a value without that two-character prefix and a hex body makes parseInt
        // throw.
        int flag0 = Integer.parseInt(sflag0.substring(2), 16);
        return flag0;
    }

    public int get_flag1() {
        String sflag1 = getRentaLorParameter(AEX_PARAMETERS_FLAG1);
        int flag1 = Integer.parseInt(sflag1.substring(2), 16);
        return flag1;
    }

    public String get_pass() {
        return getRentaLorParameter(AEX_PARAMETERS_PASSWORD);
    }

    /**
     * Stores the hex-encoded digest of value rather than value itself; returns the setter's
     * result, or 0 when hashing or writing throws.
     */
    public int set_pass(String value) {
        int r = 0;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(value.getBytes());
            String hash = Base16.encode(md5.digest());
            r = setRentaLorParameter(AEX_PARAMETERS_PASSWORD, hash);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return r;
    }

    public boolean has_pass() {
        String pass = get_pass();
        if (pass == null)
            return false;
        return has_pass(pass);
    }

    /**
     * Writes the sentinel of 32 F characters that has_pass treats as no password.
     */
    public void clear_pass() {
        setRentaLorParameter(AEX_PARAMETERS_PASSWORD,
                "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
    }

    /**
     * The comparison ignores case, so a lower-case sentinel also counts as no password.
     */
    public boolean has_pass(String pass) {
        return !pass.equalsIgnoreCase("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF");
    }

    /**
     * Hashes the candidate the same way set_pass does and compares its hex form, ignoring case,
     * with the trimmed stored value, so trailing whitespace or a newline in the parameter does not
     * cause a mismatch; returns false when no password is set or hashing throws.
     */
    public boolean verify_pass(String pass) {
        String passhash = get_pass();
        if (has_pass(passhash)) {
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(pass.getBytes());
                String hash = Base16.encode(md5.digest());
                return hash.equalsIgnoreCase(passhash.trim());
            } catch (NoSuchAlgorithmException e) {
                Log.e("AEXP", e.getLocalizedMessage(), e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("AEXP", e.getLocalizedMessage(), e);
                e.printStackTrace();
            }
        }
        return false;
    }

    public String getUserInfo() {
        return getRentaLorParameter(AEX_PARAMETERS_USERINFO);
    }

    public void setUserInfo(String value) {
        setRentaLorParameter(AEX_PARAMETERS_USERINFO, value);
    }

    public String getBd_Uart() {
        return getRentaLorParameter(AEX_PARAMETERS_BDUART);
    }

    public void setBd_Uart(String value) {
        setRentaLorParameter(AEX_PARAMETERS_BDUART, value);
    }
    public void LanStart() {
    	EthernetStart();
    }
    public void LanStop() {
    	EthernetStop();
    }    
}
