package com.bun.supplier;

/**
 * Stand-in for the device-id (OAID) service's result listener (a device service, not available
 * here).
 */
public interface IIdentifierListener {
    void OnSupport(boolean supported, IdSupplier idSupplier);
}
