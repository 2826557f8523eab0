/*
 * Exposes a process-wide payment facade that drives a shared core manager and its kernel
 * connection through init, open, pay, close and uninit. init writes a fixed extend config into the
 * SdkManager and checks the app ID and, optionally, manifest meta-data on the CoreManager. It then
 * configures the kernel (server type, timeouts, save path, device info, AES key) and, on success,
 * clears WebView cookies. open points the kernel at its server and opens it. Until oldDataImported
 * is set, open also moves login data from older shared-preference formats and a shared local
 * database into the kernel, then ensures a device special code exists. doPay checks signed
 * parameters and queues a PayOrderTask on the activity's UI thread. State lives in static
 * singletons (instance, SdkRegistrar, SdkManager, CoreManager), so open only works after a
 * successful init, and uninit clears them so the next getInstance starts fresh.
 */
package cn.jj.jjpaymentsdk;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import cn.jj.core.SdkManager;
import cn.jj.core.SdkRegistrar;
import cn.jj.core2.AnalyticsProxy;
import cn.jj.core2.CoreManager;
import cn.jj.core2.InitFailureToast;
import cn.jj.core2.ResultCallback;
import cn.jj.holder.ServiceHolder;
import cn.jj.log.Base64;
import cn.jj.log.Constants;
import cn.jj.log.DeviceInfo;
import cn.jj.log.JsonUtils;
import cn.jj.log.Logger;
import cn.jj.log.Md5;
import cn.jj.log.PublicKeyHolder;
import cn.jj.payment.PaymentRegistrar;
import cn.jj.payment2.PayOrderTask;
import cn.jj.payment2.PaymentManagerImpl;
import cn.jj.result.KeyValue;
import cn.jj.result.StringStore;
import cn.jj.result.ValueHolder;
import cn.jj.util.CommonUtils;
import cn.jj.util.DeviceIdProvider;
import cn.jj.util.LocalDatabase;
import cn.jj.util.OaidHelper;
import cn.jj.util.RsaCrypto;
import cn.jj.util.SdkState;

import com.hplayers.op.opk.KernelInterface;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JJPaymentSDK {
    /**
     * Created lazily by getInstance and set back to null by uninit, so a later getInstance builds
     * a new facade with a new registrar.
     */
    public static JJPaymentSDK instance;
    /**
     * Holds the application context, the listener wrapper and the initialized flag that every
     * entry point of this class reads.
     */
    public PaymentRegistrar registrar = null;

    public JJPaymentSDK(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity
        // passed in by the caller.
        this.registrar = new PaymentRegistrar(context.getApplicationContext());
    }

    /**
     * The context is used only when no instance exists; later calls ignore their argument until
     * uninit clears the field.
     */
    public static synchronized JJPaymentSDK getInstance(Context context) {
        if (null == instance) {
            instance = new JJPaymentSDK(context);
        }
        return instance;
    }

    /**
     * Returns success at once, with no work, when the registrar is already initialized. A negative
     * appID gives a param error, and an already initialized core gives a failure. Any non-zero
     * kernel init result is returned as mapped by mapKernelResult.
     */
    public int init(int appID) {
        synchronized (this) {
            PaymentRegistrar registrar = this.registrar;
            int ret = JJPaymentSDKConst.SDK_RESULT_COMMON_SUCCESS;
            if (!registrar.initialized) {
                // after uninit the registrar's listener goes to the new SdkManager and router too
                SdkRegistrar.getInstance(registrar.context).setListener(registrar.listener);
                // These fixed values turn off the manifest promote/package check, OAID collection
                // and the analytics proxy through the config block below.
                JSONObject extendConfig = new JSONObject();
                try {
                    extendConfig.put("SDKVersion", "JJPaymentSDK_1_0_0");
                    extendConfig.put("InitParamCheck", false);
                    extendConfig.put("MSAInfo", false);
                    extendConfig.put("JJAnalytics", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SdkManager manager = SdkRegistrar.getInstance(registrar.context).manager;
                // The config is applied by reading keys back from JSON, so each setting changes
                // the manager only when its key is present.
                String jsonConfig = extendConfig.toString();
                if (!CommonUtils.isNullOrEmpty(jsonConfig)) {
                    try {
                        JSONObject config = new JSONObject(jsonConfig);
                        if (config.has("SDKVersion")) {
                            String sdkVersion = config.optString("SDKVersion");
                            if (!CommonUtils.isNullOrEmpty(sdkVersion)) {
                                manager.sdkVersion = sdkVersion;
                            }
                        }
                        if (config.has("InitParamCheck")) {
                            // The manager's current value is the fallback, so a non-boolean entry
                            // leaves paramCheck unchanged.
                            manager.paramCheck = config.optBoolean("InitParamCheck", manager.paramCheck);
                        }
                        // Only an explicit false turns OAID off; a missing key or a non-boolean
                        // value defaults to true and leaves the flag as it was.
                        if (config.has("MSAInfo") && !config.optBoolean("MSAInfo", true)) {
                            manager.client.oaidEnabled = false;
                        }
                        if (config.has("JJAnalytics") && !config.optBoolean("JJAnalytics", true)) {
                            AnalyticsProxy.enabled = false;
                        }
                        if (config.has("SDKType")) {
                            int sdkType = config.optInt("SDKType", 1);
                            // An SDKType of 1 is treated as no change, so only other values
                            // overwrite the manager's sdkType.
                            if (1 != sdkType) {
                                manager.sdkType = sdkType;
                            }
                        }
                        if (config.has("DeviceActivateExtend")) {
                            String activateExtend = config.optString("DeviceActivateExtend");
                            // The activate extend value is applied only when sdkType is 2 and the
                            // state is 1, and moving the state to 2 keeps it from being applied a
                            // second time.
                            if (2 == manager.sdkType && 1 == manager.activateExtendState) {
                                manager.client.setActivateExtend(activateExtend);
                                manager.activateExtendState = 2;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Logger.log(0, "ConfigMgrImpl", "setExtendConfig jsonConfig is not JsonObject");
                    }
                }
                // Zero is accepted as an app ID; only negative values are rejected here.
                if (appID < 0) {
                    ret = JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
                } else {
                    JSONObject initParams = new JSONObject();
                    try {
                        initParams.put("init_appID", appID);
                        initParams.put("init_sdkVersion", manager.sdkVersion);
                        // init_paramCheck is written only when it is false, so when it is true the
                        // optBoolean below falls back to the core's own paramCheck.
                        if (!manager.paramCheck) {
                            initParams.put("init_paramCheck", manager.paramCheck);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CoreManager coreManager = manager.client;
                    // The core can stay initialized while the registrar flag is false, for example
                    // if a registrar was rebuilt without uninit; init then reports failure instead
                    // of starting the kernel twice.
                    if (coreManager.initialized) {
                        ret = JJPaymentSDKConst.SDK_RESULT_COMMON_FAILED;
                    } else {
                        boolean paramsValid = false;
                        if (initParams.has("init_appID") && initParams.has("init_sdkVersion")) {
                            coreManager.appId = initParams.optInt("init_appID");
                            coreManager.sdkVersion = initParams.optString("init_sdkVersion");
                            coreManager.paramCheck = initParams.optBoolean("init_paramCheck", coreManager.paramCheck);
                            boolean metaDataMissing = false;
                            // With the check on, missing manifest meta-data (no context, unknown
                            // package or no meta-data bundle) makes paramsValid stay false. That
                            // yields a param error without the failure toast.
                            if (coreManager.paramCheck) {
                                Context context = coreManager.context;
                                Bundle metaData = null;
                                if (context != null) {
                                    try {
                                        metaData = context.getPackageManager()
                                                .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
                                    } catch (PackageManager.NameNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                }
                                if (metaData == null) {
                                    metaDataMissing = true;
                                } else {
                                    // getInt falls back to the current value, so an absent
                                    // meta-data key keeps whatever promote or package ID the core
                                    // already had.
                                    coreManager.promoteId = metaData.getInt(coreManager.promoteIdKey, coreManager.promoteId);
                                    coreManager.packageId = metaData.getInt(coreManager.packageIdKey, coreManager.packageId);
                                }
                            }
                            if (!metaDataMissing) {
                                // A PromoteID found in adPackageChannel overrides the manifest
                                // value. A value that does not parse as an integer is logged and
                                // the previous promoteId is kept.
                                if (!CommonUtils.isNullOrEmpty(coreManager.adPackageChannel)) {
                                    Logger.log(2, "JJCoreManager", "adPackageChannel: " + coreManager.adPackageChannel);
                                    String promote = JsonUtils.getString(coreManager.adPackageChannel, "PromoteID", "");
                                    if (CommonUtils.isNullOrEmpty(promote)) {
                                        Logger.log(2, "JJCoreManager", "adPackageChannel promote is empty");
                                    } else {
                                        try {
                                            coreManager.promoteId = Integer.valueOf(promote);
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                            Logger.log(0, "JJCoreManager",
                                                    "ByteDanceChannel promoteID:" + promote + ", is not Integer");
                                        }
                                    }
                                }
                                // && binds tighter than ||, so init is valid when the check is off
                                // or both IDs are positive. For example, check on with packageId 5
                                // and promoteId 0 is invalid, and a toast is posted on the main
                                // handler.
                                if (!coreManager.paramCheck || coreManager.packageId > 0 && coreManager.promoteId > 0) {
                                    coreManager.currentPromoteId = coreManager.promoteId;
                                    paramsValid = true;
                                } else {
                                    Logger.log(2, "JJCoreManager", "init false, packageID:" + coreManager.packageId
                                            + ", promoteID : " + coreManager.promoteId);
                                    coreManager.mainHandler.post(new InitFailureToast(coreManager));
                                }
                            }
                        }
                        if (!paramsValid) {
                            ret = JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
                        } else {
                            // Analytics is started before the begin event is sent, and test mode
                            // is switched on whenever any non-zero server type was chosen through
                            // openTestMode.
                            AnalyticsProxy.init(coreManager.context, coreManager.appId, "JJGameSDK_Analysis_Channel");
                            if (coreManager.serverType != 0) {
                                AnalyticsProxy.openTestMode();
                            }
                            // The global flag is raised before the kernel is set up and lowered
                            // again further down if the kernel init result maps to an error.
                            SdkState.setInitialized(true);
                            String beginInfo = JsonUtils.toJsonPair("Moment", "init begain");
                            AnalyticsProxy.event(coreManager.context, "jjgamesdk_initsdk",
                                    SdkState.getWifiStrength(coreManager.context, beginInfo));
                            if (coreManager.oaidEnabled) {
                                int oaidRet = OaidHelper.getInstance().initSdk(coreManager.context);
                                Logger.log(2, "JJCoreManager", "init---MSAUtil ret:" + oaidRet);
                                // The OAID helper's init result is only logged and compared; init
                                // continues whatever value it returns.
                                if (2 == oaidRet) {
                                    OaidHelper.getInstance();
                                }
                            } else {
                                Logger.log(2, "JJCoreManager", "init---MSAUtil oaidEnable:" + coreManager.oaidEnabled);
                            }
                            // The dispatcher is given its callback before the kernel registers it,
                            // so any event the kernel raises already has somewhere to go.
                            coreManager.eventDispatcher.setKernelNotify(coreManager.eventCallback);
                            int kernelInitRet = coreManager.kernel.init();
                            coreManager.kernel.setSDKNotifyInterface(coreManager.eventDispatcher);
                            coreManager.kernel.setReconnectionNum(3);
                            coreManager.kernel.setTimeoutInfo(5, 3);
                            // Server types map to kernel values 1→2, 2→5, 3→6, and anything else
                            // (0 by default) →1. openTestMode must run before init for a test type
                            // to take effect.
                            int serverType = coreManager.serverType;
                            if (1 == serverType) {
                                coreManager.kernel.setSvrInfo((byte) 2);
                            } else if (2 == serverType) {
                                coreManager.kernel.setSvrInfo((byte) 5);
                            } else if (3 == serverType) {
                                coreManager.kernel.setSvrInfo((byte) 6);
                            } else {
                                coreManager.kernel.setSvrInfo((byte) 1);
                            }
                            // A custom SAS address is applied only in a test server type and only
                            // when one is configured.
                            if (coreManager.serverType != 0 && !CommonUtils.isNullOrEmpty(coreManager.sasAddr)) {
                                Logger.log(2, "JJCoreManager", "initKernelInterface mServerType:" + coreManager.serverType
                                        + ", setSasAddrInfo sasAddr:" + coreManager.sasAddr + ", port:" + coreManager.sasPort);
                                coreManager.kernel.setSasAddrInfo(coreManager.sasAddr, coreManager.sasPort);
                            }
                            // The save directory sits under the app's private data dir. If mkdirs
                            // fails, the result is only logged and the path is still handed to the
                            // kernel.
                            String savePath = coreManager.context.getApplicationInfo().dataDir + "/" + coreManager.saveDirName;
                            if (!CommonUtils.fileExists(savePath)) {
                                File file = new File(savePath);
                                Logger.log(0, "JJCoreManager",
                                        "savePath create ret:" + (!file.exists() ? file.mkdirs() : true));
                            }
                            coreManager.kernel.setLocalInfoSavePath(savePath);
                            coreManager.kernel.setDeviceInfo(coreManager.buildDeviceInfo());
                            // A 16-character key is drawn from the 62-character alphabet,
                            // RSA-encrypted, and both forms are passed to the kernel as JSON
                            // bytes. Server type 3 skips this step.
                            if (3 != coreManager.serverType) {
                                KernelInterface kernel = coreManager.kernel;
                                String aesKey = CommonUtils.randomString(
                                        "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ", 16);
                                String encryptedAesKey = RsaCrypto.encryptRsa(aesKey);
                                Logger.log(2, "JJCoreManager", "initKernelInterface setAesKey, genAESKeyBytes");
                                kernel.setAesKey(JsonUtils.pairsToJson(new KeyValue("OriginalAesKey", aesKey),
                                        new KeyValue("EncryptedAesKey", encryptedAesKey)).getBytes());
                            }
                            // On a mapped error the end event is reported and the SdkState flag is
                            // reset. The core stays uninitialized, so init may be called again.
                            int initRet = coreManager.mapKernelResult(kernelInitRet);
                            if (initRet != 0) {
                                Logger.log(0, "JJCoreManager", "init---initKernelInterface ret:" + initRet);
                                String endInfo = JsonUtils.pairsToJson(new KeyValue("Moment", "init end"),
                                        new KeyValue("return", String.valueOf(initRet)));
                                SdkState.reportEvent(coreManager.context, "jjgamesdk_initsdk",
                                        SdkState.getWifiStrength(coreManager.context, endInfo));
                                SdkState.setInitialized(false);
                                ret = initRet;
                            } else {
                                String endInfo = JsonUtils.pairsToJson(new KeyValue("Moment", "init End"),
                                        new KeyValue("return", "success"));
                                SdkState.reportEvent(coreManager.context, "jjgamesdk_initsdk",
                                        SdkState.getWifiStrength(coreManager.context, endInfo));
                                coreManager.initialized = true;
                            }
                        }
                    }
                    // Cookies are wiped only after a successful core init. CookieSyncManager must
                    // exist before sync, which is why createInstance runs first.
                    if (ret == 0) {
                        CookieSyncManager.createInstance(manager.context);
                        CookieManager cookieManager = CookieManager.getInstance();
                        cookieManager.removeSessionCookie();
                        cookieManager.removeAllCookie();
                        CookieSyncManager.getInstance().sync();
                    }
                }
                // Setting this flag makes later init calls return success without doing any work.
                if (ret == 0) {
                    registrar.initialized = true;
                }
            }
            return ret;
        }
    }

    /**
     * The inner listener of the wrapper is replaced. Because init hands that same wrapper to
     * SdkRegistrar, this works whether it is called before or after init.
     */
    public int setEventListener(IJJPaymentSDKListener listener) {
        PaymentRegistrar registrar = this.registrar;
        if (null == listener) {
            return JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
        } else {
            registrar.listener.listener = listener;
            return JJPaymentSDKConst.SDK_RESULT_COMMON_SUCCESS;
        }
    }

    public void openTestMode(int mode) {
        CoreManager coreManager = SdkRegistrar.getInstance(this.registrar.context).manager.client;
        // Only modes 1 to 3 are accepted; any other value is ignored and leaves the server type
        // and public key as they were.
        if (1 == mode || 2 == mode || 3 == mode) {
            coreManager.serverType = mode;
            // PublicKeyHolder's key is replaced along with the server type whenever a test mode is
            // chosen.
            PublicKeyHolder.initPublicKey("MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQC7FrNlHl1rzd+99CaPLA6R90q84wVDGqMDjQqPxe8NAbaQcsdwfIEx88F8zaw17lYvUWvxAvnI4gdXoIlFlYd8Je5tmrYJnvDIn0DG+PuFc8uTxUrUksntYnYwYkApsXKgtlQHqnBUqtmTw7l+2gJcskH9ZjazcCuWJ70GnfEjOQIDAQAB");
        }
    }

    /**
     * Returns a param error for a null activity, empty params or params that fail verification.
     * Success only means the pay task was queued on the UI thread, not that payment finished.
     */
    public int doPay(Activity activity, String signedParams) {
        if (null == activity || null == signedParams || signedParams.length() == 0) {
            return JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
        } else {
            // ServiceHolder is created on first use; this method does not depend on init having
            // run.
            if (ServiceHolder.instance == null) {
                ServiceHolder.instance = new ServiceHolder();
            }
            PaymentManagerImpl paymentManager = ServiceHolder.instance.paymentManager;
            if (CommonUtils.isNullOrEmpty(signedParams)) {
                return JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
            } else {
                ValueHolder<String> orderHolder = new ValueHolder<>();
                // verifySignedParams fills orderHolder, and that value is what the queued
                // PayOrderTask receives.
                if (!paymentManager.verifySignedParams(signedParams, orderHolder)) {
                    return JJPaymentSDKConst.SDK_RESULT_COMMON_PARAM_ERROR;
                }
                // The manager keeps only a weak reference. get() right after this is non-null
                // because the activity parameter still holds a strong reference here.
                paymentManager.activityRef = new WeakReference<>(activity);
                paymentManager.orderString = signedParams;
                if (paymentManager.handler == null) {
                    // The handler is created once and bound to the main looper with the manager's
                    // message callback.
                    paymentManager.handler = new Handler(Looper.getMainLooper(), paymentManager.messageCallback);
                }
                paymentManager.activityRef.get().runOnUiThread(new PayOrderTask(paymentManager, orderHolder.value));
                return JJPaymentSDKConst.SDK_RESULT_COMMON_SUCCESS;
            }
        }
    }

    /**
     * The kernel is closed only when it is open. The core stays initialized, so open can reconnect
     * later.
     */
    public void close() {
        CoreManager coreManager = SdkRegistrar.getInstance(this.registrar.context).manager.client;
        if (coreManager.kernel.isOpen()) {
            coreManager.kernel.close();
        }
    }

    /**
     * Pending callbacks receive onResult(1, 0, "") before being dropped, so waiting callers are
     * not left hanging. The kernel is then closed, uninitialized and released.
     */
    public void uninit() {
        CoreManager coreManager = SdkRegistrar.getInstance(this.registrar.context).manager.client;
        if (coreManager.initialized) {
            if (!(coreManager.callbacks == null || coreManager.callbacks.isEmpty())) {
                for (ResultCallback callback : coreManager.callbacks.values()) {
                    if (callback != null) {
                        callback.onResult(1, 0, "");
                    }
                }
                coreManager.callbacks.clear();
                coreManager.callbacks = null;
            }
            if (coreManager.kernel.isOpen()) {
                coreManager.kernel.close();
            }
            coreManager.kernel.uninit();
            coreManager.initialized = false;
            coreManager.listener = null;
            coreManager.eventDispatcher = null;
            coreManager.kernel = null;
            CoreManager.instance = null;
        }
        // These statics are cleared even when the core was never initialized, so the next
        // getInstance or SdkRegistrar lookup builds fresh objects.
        SdkManager.instance = null;
        SdkRegistrar.instance = null;
        this.registrar.initialized = false;
        instance = null;
    }

    public int open() {
        PaymentRegistrar registrar = this.registrar;
        CoreManager coreManager = SdkRegistrar.getInstance(registrar.context).manager.client;
        // The server address is set before the initialized check, and its mapped result is not
        // used.
        coreManager.mapKernelResult(coreManager.kernel.setSvrAddrInfo("paysdk.srv.example", (short) 20030));
        if (!coreManager.initialized) {
            return JJPaymentSDKConst.SDK_RESULT_COMMON_FAILED;
        }
        // An already open kernel returns success right away and skips the data migration below.
        if (coreManager.kernel.isOpen()) {
            return JJPaymentSDKConst.SDK_RESULT_COMMON_SUCCESS;
        }
        // The open result is held until the end, and the migration and special-code steps run
        // whatever it is.
        int openRet = coreManager.kernel.open();
        // oldDataImported is set at the end even when nothing was imported, so this block runs at
        // most once per CoreManager.
        if (!coreManager.oldDataImported) {
            DeviceIdProvider deviceIdProvider = DeviceIdProvider.getInstance(coreManager.context);
            String importJson = "";
            String preferencesPath = deviceIdProvider.context == null ? "" : deviceIdProvider.context.getApplicationInfo().dataDir + "/shared_prefs/" + "cn.jj.jjgamesdk.user.data" + ".xml";
            if (CommonUtils.fileExists(preferencesPath)) {
                JSONObject root = new JSONObject();
                // The format marker defaults to 1 when absent and is rewritten to 4 below. Format
                // 4 or any unknown value skips migration.
                int userLoginType = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info8", 1);
                // only the stored data formats 1 to 3 are migrated
                if (1 == userLoginType || 2 == userLoginType || 3 == userLoginType) {
                    boolean hasJsonLogin = false;
                    if (1 == userLoginType) {
                        // Setting the shared SEPARATOR changes it for every other user of
                        // Constants as well.
                        Constants.SEPARATOR = "<->";
                        int userID = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.id", 0);
                        if (userID != 0) {
                            // A stored user type of 0 gives a default login type of 0, and any
                            // other value gives 2. The stored login type, or that default, is then
                            // run through mapLoginType.
                            int defaultLoginType = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.type", 1) == 0 ? 0 : 2;
                            int loginType = deviceIdProvider.mapLoginType(CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.login.type", defaultLoginType));
                            String nickname = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.nick.name", "");
                            String loginName = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.login.name", "");
                            String loginPwd = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.login.pw", "");
                            // Format 1 stored the password in plain form, so it is RSA-encrypted
                            // before import. Formats 2 and 3 pass the stored password unchanged.
                            if (!CommonUtils.isNullOrEmpty(loginPwd)) {
                                loginPwd = RsaCrypto.encryptRsa(loginPwd);
                            }
                            try {
                                root.put("LoginType", loginType);
                                root.put("LoginName", loginName);
                                root.put("Password", loginPwd);
                                root.put("UserID", userID);
                                root.put("Nickname", nickname);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String strNameHistory = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.login.last.names", "");
                            if (!CommonUtils.isNullOrEmpty(strNameHistory)) {
                                JSONArray array = new JSONArray();
                                ArrayList<String> nameList = new ArrayList<>();
                                if (!(strNameHistory == null || strNameHistory.length() == 0)) {
                                    // String.split drops trailing empty parts. For example,
                                    // "a<->b<->" gives ["a", "b"].
                                    for (String indiviualData : strNameHistory.split(Constants.SEPARATOR)) {
                                        nameList.add(indiviualData);
                                    }
                                }
                                try {
                                    int size = nameList.size();
                                    for (int i = 0; i < size; i++) {
                                        JSONObject item = new JSONObject();
                                        String name = nameList.get(i);
                                        // Empty names are skipped, and each history entry is
                                        // imported with an empty password and nickname.
                                        if (!CommonUtils.isNullOrEmpty(name)) {
                                            item.put("LoginName", name);
                                            item.put("Password", "");
                                            item.put("Nickname", "");
                                            array.put(item);
                                        }
                                    }
                                    root.put("RecentUserInfo", array);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            // A JSON login is produced only when a non-zero user ID was stored;
                            // otherwise root may hold at most the special code.
                            hasJsonLogin = true;
                        }
                    } else if (2 == userLoginType) {
                        // The AES key is 16 characters (indexes 10 to 25) of an MD5 hex digest of
                        // the Android ID plus a fixed suffix. It is stored in the static
                        // RsaCrypto.secretBytes.
                        RsaCrypto.secretBytes = Md5.md5(DeviceInfo.getAndroidId(deviceIdProvider.context) + "lcbxpcxz").substring(10, 26).getBytes();
                        int userID = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
                        if (userID != 0) {
                            int defaultLoginType = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1) == 0 ? 0 : 2;
                            int loginType = deviceIdProvider.mapLoginType(CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", defaultLoginType));
                            String nickname = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");
                            String loginName = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
                            if (!CommonUtils.isNullOrEmpty(loginName)) {
                                // Decryption needs that key; with no key the name becomes an empty
                                // string.
                                loginName = (CommonUtils.isNullOrEmpty(loginName) || RsaCrypto.secretBytes == null) ? "" : CommonUtils.aesDecrypt(RsaCrypto.secretBytes, loginName);
                            }
                            String loginPwd = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");
                            try {
                                root.put("LoginType", loginType);
                                root.put("LoginName", loginName);
                                root.put("Password", loginPwd);
                                root.put("UserID", userID);
                                root.put("Nickname", nickname);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String strNameHistory = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
                            if (!CommonUtils.isNullOrEmpty(strNameHistory)) {
                                try {
                                    // The history is a JSON array of objects whose rkl1 holds the
                                    // encrypted name and rkl2 and rkl3 the password and nickname.
                                    // Entries without rkl1 are dropped.
                                    JSONArray nameHistory = new JSONArray(strNameHistory);
                                    JSONArray arrayHistoryTemp = new JSONArray();
                                    int tempSize = nameHistory.length();
                                    for (int tempIndex = 0; tempIndex < tempSize; tempIndex++) {
                                        JSONObject value = nameHistory.optJSONObject(tempIndex);
                                        String item = value.optString("rkl1", "");
                                        if (!CommonUtils.isNullOrEmpty(item)) {
                                            JSONObject tmpObj = new JSONObject();
                                            tmpObj.put("LoginName", (CommonUtils.isNullOrEmpty(item) || RsaCrypto.secretBytes == null) ? "" : CommonUtils.aesDecrypt(RsaCrypto.secretBytes, item));
                                            tmpObj.put("Password", value.optString("rkl2", ""));
                                            tmpObj.put("Nickname", value.optString("rkl3", ""));
                                            arrayHistoryTemp.put(tmpObj);
                                        }
                                    }
                                    // RecentUserInfo is added only when at least one entry
                                    // survived.
                                    if (arrayHistoryTemp.length() > 0) {
                                        root.put("RecentUserInfo", arrayHistoryTemp);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            hasJsonLogin = true;
                        }
                    } else {
                        // Format 3 reads the same keys as format 2 but decrypts with
                        // RsaCrypto.keyBytes, which this method does not set.
                        int userID = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info5", 0);
                        if (userID != 0) {
                            int defaultLoginType = CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info6", 1) == 0 ? 0 : 2;
                            int loginType = deviceIdProvider.mapLoginType(CommonUtils.getPrefInt(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info7", defaultLoginType));
                            String nickname = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info2", "");
                            String loginName = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info4", "");
                            if (!CommonUtils.isNullOrEmpty(loginName)) {
                                loginName = (CommonUtils.isNullOrEmpty(loginName) || RsaCrypto.keyBytes == null) ? "" : CommonUtils.aesDecrypt(RsaCrypto.keyBytes, loginName);
                            }
                            String loginPwd = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info3", "");
                            try {
                                root.put("LoginType", loginType);
                                root.put("LoginName", loginName);
                                root.put("Password", loginPwd);
                                root.put("UserID", userID);
                                root.put("Nickname", nickname);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            String strNameHistory = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.jjgamesdk.user.data", "user.extend.temp.info1", "");
                            if (!CommonUtils.isNullOrEmpty(strNameHistory)) {
                                try {
                                    JSONArray nameHistory = new JSONArray(strNameHistory);
                                    JSONArray arrayHistoryTemp = new JSONArray();
                                    int tempSize = nameHistory.length();
                                    for (int tempIndex = 0; tempIndex < tempSize; tempIndex++) {
                                        JSONObject value = nameHistory.optJSONObject(tempIndex);
                                        String item = value.optString("rkl1", "");
                                        if (!CommonUtils.isNullOrEmpty(item)) {
                                            JSONObject tmpObj = new JSONObject();
                                            tmpObj.put("LoginName", (CommonUtils.isNullOrEmpty(item) || RsaCrypto.keyBytes == null) ? "" : CommonUtils.aesDecrypt(RsaCrypto.keyBytes, item));
                                            tmpObj.put("Password", value.optString("rkl2", ""));
                                            tmpObj.put("Nickname", value.optString("rkl3", ""));
                                            arrayHistoryTemp.put(tmpObj);
                                        }
                                    }
                                    if (arrayHistoryTemp.length() > 0) {
                                        root.put("RecentUserInfo", arrayHistoryTemp);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            hasJsonLogin = true;
                        }
                    }
                    // The app-private database copy takes priority over the one on external
                    // storage; with neither, no tokens are added.
                    if (hasJsonLogin) {
                        // tokens are taken from the shared platform database, if present
                        LocalDatabase localDb = new LocalDatabase();
                        // These flags make the query below encrypt the package name and decode
                        // every returned field.
                        localDb.infoType = 1;
                        localDb.encrypted = true;
                        String externalPath = Environment.getExternalStorageDirectory().toString() + "/cn.jj.combplatlib";
                        String externalPathTemp = externalPath + "/conf";
                        String externalDbPath = externalPathTemp + "/combplatlib";
                        boolean haveLocalDB = false;
                        String internalDbPath = deviceIdProvider.context.getDir("cn.jj.combplatlib", Context.MODE_PRIVATE).getAbsolutePath() + "/combplatlib";
                        if (CommonUtils.fileExists(internalDbPath)) {
                            localDb.openDatabase(internalDbPath);
                            haveLocalDB = true;
                        } else if (CommonUtils.fileExists(externalDbPath)) {
                            localDb.openDatabase(externalDbPath);
                            haveLocalDB = true;
                        }
                        if (haveLocalDB) {
                            String packageName = deviceIdProvider.context.getPackageName();
                            HashMap<String, LocalDatabase.DbInfoRow> dbInfo = null;
                            // The package key is AES/ECB-encrypted and Base64-encoded to match the
                            // encrypted table. It is left as plain text when aesKey is null, and
                            // becomes empty when the package name is empty. If the cipher fails,
                            // the raw package bytes are Base64-encoded.
                            if (localDb.encrypted) {
                                byte[] aesKey = localDb.aesKey;
                                if (packageName != null && !packageName.equals("")) {
                                    if (aesKey != null) {
                                        byte[] bytes = packageName.getBytes();
                                        try {
                                            SecretKeySpec spec = new SecretKeySpec(aesKey, "AES");
                                            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                                            cipher.init(Cipher.ENCRYPT_MODE, spec);
                                            bytes = cipher.doFinal(bytes);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        packageName = Base64.encode(bytes);
                                    }
                                } else {
                                    packageName = "";
                                }
                            }
                            // The user rows linked to this app's package are selected, and the
                            // listed column names are the fields looked up in each result row.
                            List<StringStore> query = localDb.query(String.format(Locale.getDefault(), "select * from user_conf where user_id = (select user_id from app_conf where app_package = \"%s\") ;", packageName), "user_id", "login_param", "acc_token", "ref_token", "acc_expires", "ref_expires");
                            if (!(null == query || query.isEmpty())) {
                                dbInfo = new HashMap<>();
                                for (StringStore row : query) {
                                    LocalDatabase.DbInfoRow tempRow = new LocalDatabase.DbInfoRow();
                                    localDb.decodeField(row.lookup("login_param"));
                                    tempRow.accessToken = localDb.decodeField(row.lookup("acc_token"));
                                    tempRow.refreshToken = localDb.decodeField(row.lookup("ref_token"));
                                    tempRow.id = localDb.decodeField(row.lookup("user_id"));
                                    tempRow.accessExpires = localDb.decodeField(row.lookup("acc_expires"));
                                    tempRow.refreshExpires = localDb.decodeField(row.lookup("ref_expires"));
                                    // Rows whose decoded ID is "-1" are skipped. Rows are keyed by
                                    // ID, so a duplicate ID keeps the last row.
                                    if (!tempRow.id.equals(String.valueOf(-1))) {
                                        dbInfo.put(tempRow.id, tempRow);
                                    }
                                }
                                Logger.log(4, Logger.getCallerTag("CombPlatShareDB"), "uconf=" + dbInfo.toString());
                            }
                            // UserID was stored as an int, so optString gives its decimal text.
                            // For example, 12345 becomes "12345", matching the map keys.
                            String userIDStr = root.optString("UserID", "");
                            if (dbInfo != null && dbInfo.containsKey(userIDStr)) {
                                LocalDatabase.DbInfoRow row = dbInfo.get(userIDStr);
                                try {
                                    root.put("AccessToken", row.accessToken);
                                    root.put("RefreshToken", row.refreshToken);
                                    // The expiry fields are stored as decoded strings and
                                    // converted to integers for the kernel JSON.
                                    root.put("AccessTokenExpires", Integer.valueOf(row.accessExpires));
                                    root.put("RefreshTokenExpires", Integer.valueOf(row.refreshExpires));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                    // A special code stored under a separate preferences file is carried over when
                    // it is non-empty.
                    String spcCode = CommonUtils.getPrefString(deviceIdProvider.context, "cn.jj.commoncltuser.spc", "spc_key", "");
                    if (!CommonUtils.isNullOrEmpty(spcCode)) {
                        try {
                            root.put("SpcialCode", spcCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The marker is set to 4 with a synchronous commit, even when no user was
                    // found, so formats 1 to 3 are not migrated again.
                    deviceIdProvider.context.getSharedPreferences("cn.jj.jjgamesdk.user.data", Context.MODE_PRIVATE).edit().putInt("user.extend.temp.info8", 4).commit();
                    // importJson stays empty unless at least one key was added, which skips the
                    // kernel import.
                    if (root.length() > 0) {
                        importJson = root.toString();
                    }
                }
            }
            if (!CommonUtils.isNullOrEmpty(importJson)) {
                // The kernel import result is only logged and does not affect what open returns.
                int importRet = coreManager.kernel.importOldData(importJson.getBytes());
                Logger.log(2, "JJCoreManager", "init--import old data");
                Logger.log(2, "JJCoreManager", "init--import old data ret:" + importRet);
            }
            // When the kernel has no special code, one is built from a fixed prefix plus MD5
            // hashes of the Android ID and the upper-cased MAC address. A random UUID is used
            // instead when both are empty.
            if (!coreManager.kernel.isHaveSpcialCode()) {
                DeviceIdProvider provider = DeviceIdProvider.getInstance(coreManager.context);
                String SPC;
                String androidID = DeviceInfo.getAndroidId(provider.context);
                String macAddr = DeviceInfo.getMacAddress(provider.context);
                if (CommonUtils.isNullOrEmpty(androidID) && CommonUtils.isNullOrEmpty(macAddr)) {
                    SPC = "JJ002_Android_SDK" + UUID.randomUUID().toString();
                } else {
                    SPC = "JJ002_Android" + Md5.md5(androidID) + Md5.md5(macAddr.toUpperCase(Locale.getDefault()));
                }
                int setRet = coreManager.kernel.setSpcialCode(SPC);
                Logger.log(2, "JJCoreManager", "init--isHaveSpcialCode false---setSPC ret:" + setRet);
            }
            // Set after the import attempt whatever its outcome, so later opens on this core skip
            // the migration.
            coreManager.oldDataImported = true;
        }
        // The value from kernel.open is mapped and returned; results of the migration steps are
        // never reflected here.
        return coreManager.mapKernelResult(openRet);
    }
}
