package com.hplayers.op.opk;

/**
 * Stand-in for the native kernel's event callback object (libHplayers, not available here). The SDK
 * creates one and keeps it beside its notifier; the native kernel holds the state behind it, so the
 * stand-in holds none.
 */
public class KernelEventCallback {
}
