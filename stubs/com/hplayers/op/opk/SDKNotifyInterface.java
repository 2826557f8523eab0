package com.hplayers.op.opk;

/**
 * Stand-in for the notify type of the native kernel (libHplayers, not available here): the kernel
 * reports connection events and protocol answers through the object handed to
 * KernelInterface.setSDKNotifyInterface.
 */
public interface SDKNotifyInterface {
    /**
     * event: 0 connect success, 1 connect failed after all retries, 2 connect timeout, 3 disconnect;
     * connectType: 1 the SAS connection, 2 the proxy connection.
     */
    void onConnectEvent(int event, int connectType);

    void onMessageResp(int protocolType, int errorCode, String data);
}
