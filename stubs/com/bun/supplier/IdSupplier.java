package com.bun.supplier;

/**
 * Stand-in for the device-id (OAID) service's id holder (a device service, not available here).
 */
public interface IdSupplier {
    String getOAID();
}
