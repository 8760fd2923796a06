package com.rentalor.stubs;

import android.net.IEthernetManager;

import org.robolectric.shadows.ShadowServiceManager;

/**
 * Stand-in for the device's system "ethernet" service, which Robolectric doesn't publish:
 * it only keeps the on/off state that it is set to. publish() makes it the service that
 * getSystemService("ethernet") reaches.
 */
public class EthernetServiceStub extends IEthernetManager.Default {
    public boolean enabled;

    @Override
    public void setEthernetEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public static EthernetServiceStub publish() {
        EthernetServiceStub service = new EthernetServiceStub();
        ShadowServiceManager.addBinderService("ethernet", IEthernetManager.class, service);
        return service;
    }
}
