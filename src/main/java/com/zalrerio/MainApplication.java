package com.zalrerio;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.zalrerio.pay.Pay;
import com.zalrerio.push.Push;

import java.util.Collections;
import java.util.List;

/**
 * Starts the pay and push SDKs, before React Native builds their bridges, and hands React Native
 * the package that holds those bridges.
 */
public class MainApplication extends Application implements ReactApplication {

    private final ReactNativeHost reactNativeHost = new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Collections.<ReactPackage>singletonList(new SdkPackage());
        }
    };

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Pay(this);
        new Push(this);
    }
}
