package cn.jj.callback;

import cn.jj.bridge.CallbackManager;

/**
 * Facade for accessing {@link CallbackManager}.
 */
public class CallbackFacade {

    /**
     * Forwards to the single CallbackManager; once=true entries are removed after their first
     * dispatch.
     */
    public static void addCallback(int eventType, PayCallback cb, boolean once) {
        RouterHolder.router.addCallback(eventType, cb, once);
    }

    /**
     * Hands an event to the router, which passes it to the head callback of its type or, when
     * there is none, to the global listener.
     */
    public static void sendCallback(int eventType, int errCode, String data) {
        RouterHolder.router.dispatch(eventType, errCode, data);
    }

    /**
     * Holder class for singleton instance of CallbackManager.
     */
    public static class RouterHolder {
        /**
         * Initialised on first use. It reuses CallbackManager.instance if one is set, otherwise it
         * creates one and publishes it there.
         */
        public static final CallbackManager router;

        static {
            if (null == CallbackManager.instance) {
                CallbackManager.instance = new CallbackManager();
            }
            router = CallbackManager.instance;
        }
    }
}
