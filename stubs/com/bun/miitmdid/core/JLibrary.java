package com.bun.miitmdid.core;

import android.content.Context;

/**
 * Stand-in for the device-id (OAID) service's native loader (a device service, not available
 * here): there is nothing to load.
 */
public class JLibrary {
    public static void InitEntry(Context context) {
    }
}
