/*
 * Pairs a callback with whether dispatch removes it after one use.
 */
package cn.jj.bridge;

import cn.jj.callback.PayCallback;

class CallbackEntry {

    PayCallback callback;
    boolean once;

    CallbackEntry(PayCallback callback, boolean once) {
        this.callback = callback;
        this.once = once;
    }
}
