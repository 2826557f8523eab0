/*
 * Registers two React Native modules built on the same application context, one for payment and
 * one for push, and supplies no view managers.
 */
package com.zalrerio;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.zalrerio.pay.PayBridge;
import com.zalrerio.push.PushBridge;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The app's native modules for React Native: "PaySdk" and "PushSdk".
 */
public class SdkPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // The two bridges are created anew on each call, and their order here is the order React
        // Native receives them in.
        return Arrays.<NativeModule>asList(new PayBridge(reactContext), new PushBridge(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
