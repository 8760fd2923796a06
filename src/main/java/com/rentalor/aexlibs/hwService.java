package com.rentalor.aexlibs;

import android.content.Context;
import android.net.EthernetManager;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/**
 * The device's hardware service: its parameter nodes and its Ethernet.
 * A node is a path such as /sys/class/rentalor_parameters/rentalor/flag0; when the
 * system property rentalor.sysroot is set, the path is taken under that directory.
 */
public class hwService {
    protected Context mContext = null;

    public hwService(Context context) {
        mContext = context;
    }

    private static File nodeFile(String node) {
        String sysroot = System.getProperty("rentalor.sysroot");
        return sysroot == null ? new File(node) : new File(sysroot, node);
    }

    public String getRentaLorParameter(String node) {
        try {
            return new String(Files.readAllBytes(nodeFile(node).toPath()), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return null;
        }
    }

    // A node is written as it stands: one that doesn't exist is not made.
    public int setRentaLorParameter(String node, String value) {
        byte[] data = value.getBytes(StandardCharsets.UTF_8);
        try {
            Files.write(nodeFile(node).toPath(), data, StandardOpenOption.WRITE, StandardOpenOption.TRUNCATE_EXISTING);
            return data.length;
        } catch (IOException e) {
            return -1;
        }
    }

    public void EthernetStart() {
        setEthernetEnabled(true);
    }

    public void EthernetStop() {
        setEthernetEnabled(false);
    }

    private void setEthernetEnabled(boolean enabled) {
        EthernetManager ethernet = (EthernetManager) mContext.getSystemService("ethernet");
        if (ethernet != null) {
            ethernet.setEthernetEnabled(enabled);
        }
    }
}
