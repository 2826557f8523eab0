package cn.jj.callback;

/**
 * Callers here treat resp 0 as success; data then carries the payload, and otherwise a message.
 */
public interface PayCallback {
    /**
     * get callback data
     *
     * @param resp  error code
     * @param data result data
     */
    void onResult(int resp, String data);
}
