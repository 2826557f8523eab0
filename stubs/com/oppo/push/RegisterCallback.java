// Stand-in for the OPPO push SDK's register callback (not served by any registry): code 0 with the
// regId on success.
package com.oppo.push;

public interface RegisterCallback {

    void onRegister(int code, String regId);
}
