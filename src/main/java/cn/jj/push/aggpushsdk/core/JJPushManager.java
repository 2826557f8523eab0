/*
 * Starts one vendor push channel from a JSON parameter and keeps the push server told of the
 * device's token, user and online state. init parses the parameter into AppConfig, checks the
 * manifest for the needed receivers and services, then picks one channel by device brand in a
 * fixed order, falling back to MiPushClient. userSignIn, userSignOff and setFilterParams update
 * AppConfig and call sendInfoToServer. That method either posts the registration at once or, with
 * no token yet, marks it pending for AppConfig.setToken. All three need init to have succeeded
 * first.
 */
package cn.jj.push.aggpushsdk.core;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;

import cn.jj.push.aggpushsdk.IJJPushListener;
import cn.jj.push.aggpushsdk.b.UIThreadRouter;
import cn.jj.push.aggpushsdk.c.Logger;
import cn.jj.push.aggpushsdk.c.StringUtils;
import cn.jj.push.aggpushsdk.channels.huawei.HuaWeiManager;
import cn.jj.push.aggpushsdk.channels.meizu.MeiZuManager;
import cn.jj.push.aggpushsdk.channels.oppo.OPPOManager;
import cn.jj.push.aggpushsdk.channels.vivo.VIVOManager;

import com.xiaomi.mipush.sdk.MiPushClient;

import org.json.JSONException;
import org.json.JSONObject;

public class JJPushManager {

    /**
     * Keeps the application context so no Activity is held. Records the package name for the
     * registration payload and hands the context to UIThreadRouter.
     */
    public JJPushManager(Context context) {
        Logger.info("jjpush.JJPushManager", "JJPushManager() ");
        this.appContext = context.getApplicationContext();
        AppConfig.packageName = context.getPackageName();
        UIThreadRouter.init(context);
    }

    /**
     * Only the live register and report URLs move to their test values; a later init whose
     * parameter has a "server" object sets them back to production.
     */
    public void useTestServer() {
        AppConfig.userRegisterUrl = AppConfig.testUserRegisterUrl;
        AppConfig.reportUrl = AppConfig.testClientRecptUrl;
    }

    public void setFilterParams(int paraInt1, int paraInt2, int paraInt3, String paraString1, String paraString2, String paraString3) {
        if (!checkInitialized("setFilterParams")) {
            return;
        }
        // Ints are stored as decimal strings, so 0 becomes "0", which buildRegisterInfo treats as
        // unset and leaves out of the payload.
        AppConfig.paraInt1 = String.valueOf(paraInt1);
        AppConfig.paraInt2 = String.valueOf(paraInt2);
        AppConfig.paraInt3 = String.valueOf(paraInt3);
        AppConfig.paraString1 = paraString1;
        AppConfig.paraString2 = paraString2;
        // Everything is stored before sendInfoToServer, so a registration held back for lack of a
        // token still carries these values when AppConfig.setToken sends it.
        AppConfig.paraString3 = paraString3;
        //如果已经注册，重新注册
        sendInfoToServer();
    }

    /**
     * Passes the listener to PushListenerManager; unlike the other setters it works before init.
     */
    public void setListener(IJJPushListener listener) {
        PushListenerManager.setListener(listener);
    }

    /**
     * Returns true at once after an earlier success. A failed call leaves initialized false, so
     * init can be tried again, but AppConfig fields written by a partly successful parse keep
     * their values.
     */
    public boolean init(String param) {
        if (initialized) {
            return true;
        }
        if (!parseInitParam(param)) {
            return false;
        }
        // checkManifest can also turn off channels enabled by the parameter whose components are
        // not registered, so the choice below only sees channels that can start.
        if (!checkManifest()) {
            return false;
        }
        // Set before the channel branches. Only the branch that calls initHuaweiPush assigns it
        // again, and that call returns true, so every path here ends with true.
        initialized = true;
        // Exactly one channel is started: the first enabled channel whose device check passes, in
        // this order, or otherwise MiPushClient.
        if (AppConfig.huaweiEnabled && ("huawei".equalsIgnoreCase(Build.BRAND)
                || "HONOR".equalsIgnoreCase(Build.BRAND)
                || "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER))) {
            initialized = initHuaweiPush();
            Logger.info("jjpush.JJPushManager", "initHuaweiPush " + initialized);
        } else if (AppConfig.meizuEnabled && MeiZuManager.isMeizuBrand(appContext)) {
            initMeizuPush();
            Logger.info("jjpush.JJPushManager", "initMeizuPush " + initialized);
        } else if (AppConfig.vivoEnabled && VIVOManager.isSupport(appContext)) {
            initVivoPush();
            Logger.info("jjpush.JJPushManager", "initVivoPush " + initialized);
        } else if (AppConfig.oppoEnabled && OPPOManager.isSupported(appContext)) {
            initOppoPush();
            Logger.info("jjpush.JJPushManager", "initOppoPush " + initialized);
        } else {
            // The fallback channel is always enabled by parseInitParam, and checkManifest fails
            // init without its receiver, so its app id and key are known to be set here.
            initXiaomiPush();
            Logger.info("jjpush.JJPushManager", "initXiaomiPush " + initialized);
        }

        return initialized;
    }

    /**
     * Marks the user offline but keeps AppConfig.userId, so the server gets the last signed-in UID
     * with OnLine "0".
     */
    public void userSignOff() {
        if (!checkInitialized("userSignOff")) {
            return;
        }
        AppConfig.online = "0";
        sendInfoToServer();
    }

    public void userSignIn(String uid) {
        if (!checkInitialized("userSignIn")) {
            return;
        }
        // A null or empty uid is rejected before any state changes, so the previous user and
        // online state stay as they were.
        if (uid == null || uid.length() == 0) {
            Logger.error("jjpush.JJPushManager", "uid is invalid");
            return;
        }
        // Stored before sendInfoToServer so that a registration held back for lack of a token
        // still carries this user.
        AppConfig.userId = uid;
        AppConfig.online = "1";
        sendInfoToServer();
    }

    /**
     * Reads the app's own receivers and services from PackageManager and turns off each enabled
     * channel whose component is missing. Init fails if the app declares no receivers, if the
     * package cannot be found, or if xiaomiEnabled ends up false. The other channels only lose
     * their flag.
     */
    private boolean checkManifest() {
        PackageManager packageManager = appContext.getPackageManager();
        try {

            PackageInfo packageInfo = packageManager.getPackageInfo(appContext.getPackageName(), PackageManager.GET_RECEIVERS|PackageManager.GET_SERVICES);
            // The version code is recorded here as a side effect; buildRegisterInfo sends it as
            // Ver.
            AppConfig.versionCode = String.valueOf(packageInfo.versionCode);
            ActivityInfo[] receivers = packageInfo.receivers;
            if (receivers == null || receivers.length <= 0) {
                Logger.error("jjpush.JJPushManager", "checkManifest failed! the sdk receiver need register in AndroidManifest.xml!");
                return false;
            }
            boolean xiaomiReg = false;
            boolean vivoReg = false;
            boolean meizuReg = false;
            boolean oppoReg = false;
            boolean huaweiReg = false;
            //check register in mainfest
            for (ActivityInfo receiver : receivers) {
                // Receivers are matched by exact fully qualified class name, so a renamed or moved
                // receiver class counts as not registered.
                if (receiver.name.equals("cn.jj.push.aggpushsdk.channels.xiaomi.XiaoMiPushReceiver")) {
                    xiaomiReg = true;
                } else if (receiver.name.equals("cn.jj.push.aggpushsdk.channels.meizu.MeiZuPushReceiver")) {
                    meizuReg = true;
                } else if (receiver.name.equals("cn.jj.push.aggpushsdk.channels.vivo.VIVOPushReceiver")) {
                    vivoReg = true;
                }
            }
            // Two channels are declared as services, not receivers, so they are matched in this
            // second list; a null list leaves both flags false.
            ServiceInfo[] services = packageInfo.services;
            if (services != null) {
                for(ServiceInfo serviceInfo : services) {
                    if(serviceInfo.name.equals("cn.jj.push.aggpushsdk.channels.huawei.HuaWeiPushService")) {
                        huaweiReg = true;
                    } else if(serviceInfo.name.equals("cn.jj.push.aggpushsdk.channels.oppo.OPPOPushService")) {
                        oppoReg = true;
                    }
                }
            }
            Logger.info("jjpush.JJPushManager", "checkManifest result, xiaomi:" + xiaomiReg + ", huawei:" + huaweiReg +", vivo:" + vivoReg + ", meizu:" + meizuReg + ", oppo:" + oppoReg);
            // Example: the parameter has an "oppo" object but no matching service was found, so
            // oppoEnabled becomes false and init skips that branch even on a supported device.
            if (AppConfig.xiaomiEnabled && !xiaomiReg) {
                AppConfig.xiaomiEnabled = false;
            }
            if (AppConfig.huaweiEnabled && !huaweiReg) {
                AppConfig.huaweiEnabled=false;
            }
            if (AppConfig.vivoEnabled && !vivoReg) {
                AppConfig.vivoEnabled = false;
            }
            if (AppConfig.oppoEnabled && !oppoReg) {
                AppConfig.oppoEnabled = false;
            }
            if (AppConfig.meizuEnabled && !meizuReg) {
                AppConfig.meizuEnabled = false;
            }
            // parseInitParam always sets xiaomiEnabled to true, so a false value here means its
            // receiver is missing, and init fails.
            if (!AppConfig.xiaomiEnabled) {
                Logger.error("jjpush.JJPushManager", "checkManifest failed! the XiaoMiPushReceiver need register in AndroidManifest.xml!");
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Guards the calls that depend on a successful init; otherwise it logs the caller's name and
     * returns false.
     */
    private boolean checkInitialized(String name) {
        if (!this.initialized) {
            Logger.error("jjpush.JJPushManager", "Need init success before " + name);
            return false;
        }
        return true;
    }

    /**
     * Returns true in every case after registering and setting firmCode to "2", one of the codes
     * listed next to firmCode in AppConfig.
     */
    private boolean initHuaweiPush() {
        HuaWeiManager.register(appContext);
        AppConfig.firmCode = "2";
        return true;
    }

    /**
     * Checks the JSON parameter and copies it into AppConfig. appID, pushSecret and a "xiaomi"
     * object with appID and appKey are required. "meizu" and "oppo" objects are optional, but if
     * present they need both of their fields. "huawei" and "vivo" carry only an enable flag, and
     * "server" may replace URLs. A missing required value or malformed JSON returns false.
     */
    private boolean parseInitParam(String param) {
        if (StringUtils.isEmpty(param)) {
            Logger.error("jjpush.JJPushManager", "parseInitParam param is empty!");
            return false;
        }
        try {
            JSONObject paramJson = new JSONObject(param);
            String appId = paramJson.optString("appID","");
            if(StringUtils.isEmpty(appId)) {
                Logger.error("jjpush.JJPushManager", "parseInitParam appID is empty!");
                return false;

            }
            String secret = paramJson.optString("pushSecret","");
            if(StringUtils.isEmpty(secret)) {
                Logger.error("jjpush.JJPushManager", "parseInitParam pushSecret is empty!");
                return false;
            }
            // These are written before the later checks, so a failure further down still leaves
            // them in AppConfig.
            AppConfig.appId = appId;
            AppConfig.pushSecret = secret;

            // Defaults to "0" when the key is absent.
            String proId = paramJson.optString("promoterId","0");
            AppConfig.promoterId = proId;
            JSONObject xiaomiObj = paramJson.optJSONObject("xiaomi");
            if(xiaomiObj==null) {
                Logger.error("jjpush.JJPushManager", "parseInitParam xiaomi param error!");
                return false;
            }

            String xiaomiAppId = xiaomiObj.optString("appID", "");
            if (StringUtils.isEmpty(xiaomiAppId)) {
                Logger.error("jjpush.JJPushManager", "parseInitParam xiaomi appID is empty!");
                return false;
            }
            String xiaomiAppKey = xiaomiObj.optString("appKey", "");
            if (StringUtils.isEmpty(xiaomiAppKey)) {
                Logger.error("jjpush.JJPushManager", "parseInitParam xiaomi appKey is empty!");
                return false;
            }
            AppConfig.xiaomiAppId = xiaomiAppId;
            AppConfig.xiaomiAppKey = xiaomiAppKey;
            AppConfig.xiaomiEnabled = true;

            // A "meizu" key whose value is not a JSON object is skipped with no error, and
            // meizuEnabled keeps its current value.
            if (paramJson.has("meizu")) {
                JSONObject meizuObj = paramJson.optJSONObject("meizu");
                if (meizuObj != null) {
                    String meizuAppId = meizuObj.optString("appID", "");
                    if (StringUtils.isEmpty(meizuAppId)) {
                        Logger.error("jjpush.JJPushManager", "parseInitParam meizu appID is empty!");
                        return false;
                    }
                    String meizuAppKey = meizuObj.optString("appKey", "");
                    if (StringUtils.isEmpty(meizuAppKey)) {
                        Logger.error("jjpush.JJPushManager", "parseInitParam meizu appKey is empty!");
                        return false;
                    }
                    AppConfig.meizuAppId = meizuAppId;
                    AppConfig.meizuAppKey = meizuAppKey;
                    AppConfig.meizuEnabled = true;
                }
            }
            // Same rule as for meizu: both appSecret and appKey must be non-empty, or the parse
            // fails.
            if(paramJson.has("oppo")) {
                JSONObject oppoObj = paramJson.optJSONObject("oppo");
                if(oppoObj!=null) {
                    String oppoAppSecret = oppoObj.optString("appSecret", "");
                    if(StringUtils.isEmpty(oppoAppSecret)) {
                        Logger.error("jjpush.JJPushManager", "parseInitParam oppo appSecret is empty!");
                        return false;
                    }
                    String oppoAppKey = oppoObj.optString("appKey", "");
                    if(StringUtils.isEmpty(oppoAppKey)) {
                        Logger.error("jjpush.JJPushManager", "parseInitParam oppo appKey is empty!");
                        return false;
                    }
                    AppConfig.oppoAppKey = oppoAppKey;
                    AppConfig.oppoAppSecret = oppoAppSecret;
                    AppConfig.oppoEnabled = true;
                }
            }
            // Only the enable flag is read, and a missing "enable" gives false.
            if(paramJson.has("huawei")) {
                JSONObject huaweiObj = paramJson.optJSONObject(("huawei"));
                if(huaweiObj!=null) {
                    AppConfig.huaweiEnabled = huaweiObj.optBoolean("enable",false);
                }
            }
            if(paramJson.has("vivo")) {
                JSONObject vivoObj = paramJson.optJSONObject(("vivo"));
                if(vivoObj!=null) {
                    AppConfig.vivoEnabled = vivoObj.optBoolean("enable",false);
                }
            }
            // Each non-empty URL replaces its stored default. The live register and report URLs
            // are then reset to the production ones, which undoes an earlier useTestServer.
            if (paramJson.has("server")) {
                JSONObject serverObj = paramJson.optJSONObject("server");
                if(serverObj!=null) {
                    String usrRegUrl=serverObj.optString("userRegisterUrl","");
                    String usrRegDebugUrl=serverObj.optString("userRegisterDebugUrl","");
                    String recUrl=serverObj.optString("clientRecptUrl","");
                    String recDebugUrl=serverObj.optString("clientRecptDebugUrl","");
                    if(!StringUtils.isEmpty(usrRegUrl)) {
                        AppConfig.prodUserRegisterUrl=usrRegUrl;
                    }
                    if(!StringUtils.isEmpty(usrRegDebugUrl)) {
                        AppConfig.testUserRegisterUrl=usrRegDebugUrl;
                    }
                    if(!StringUtils.isEmpty(recUrl)) {
                        AppConfig.clientRecptUrl=recUrl;
                    }
                    if(!StringUtils.isEmpty(recDebugUrl)) {
                        AppConfig.testClientRecptUrl=recDebugUrl;
                    }
                    AppConfig.userRegisterUrl = AppConfig.prodUserRegisterUrl;
                    AppConfig.reportUrl = AppConfig.clientRecptUrl;
                }
            }
            return true;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.error("jjpush.JJPushManager", "parseInitParam param to Json error! " + e.toString());
            return false;
        }
    }

    /**
     * Registers with the meizu app id and key and sets firmCode to "3".
     */
    private void initMeizuPush() {
        MeiZuManager.register(appContext, AppConfig.meizuAppId, AppConfig.meizuAppKey);
        AppConfig.firmCode = "3";
        return;
    }

    /**
     * Registers with the oppo key and secret and sets firmCode to "4".
     */
    private void initOppoPush() {
        OPPOManager.register(appContext,AppConfig.oppoAppKey, AppConfig.oppoAppSecret);
        AppConfig.firmCode = "4";
        return;
    }

    /**
     * Unlike the other channels, a registration id that VIVOManager already has is stored at once
     * through AppConfig.setToken; an empty id is skipped.
     */
    private void initVivoPush() {
        VIVOManager.initialize(appContext);
        String token = VIVOManager.getRegId(appContext);
        if (!StringUtils.isEmpty(token)) {
            AppConfig.setToken(token);
        }
        AppConfig.firmCode = "5";
        return;
    }

    private void initXiaomiPush() {
        //init xiaomi
        MiPushClient.registerPush(appContext.getApplicationContext(), AppConfig.xiaomiAppId, AppConfig.xiaomiAppKey);
        AppConfig.firmCode = "1";
        return;
    }

    /**
     * Posts the current registration if a token exists; otherwise it sets tokenPending so that
     * AppConfig.setToken sends it when a token arrives. Both paths build the payload from
     * AppConfig at send time, so only the latest state goes out.
     */
    private void sendInfoToServer() {
        String token = AppConfig.getToken();
        if (token == null || token.length() == 0) {
            AppConfig.tokenPending = true;
            Logger.info("jjpush.JJPushManager", "sendInfoToJJPushServer token is empty");
        } else {
            String clientInfo = ServerRequest.buildRegisterInfo(appContext);
            Logger.info("jjpush.JJPushManager", "sendInfoToJJPushServer clientInfo:" + clientInfo);
            ServerRequest.registerUser(clientInfo);
        }
    }

    /**
     * Becomes true only through a successful init and is never reset.
     */
    private boolean initialized = false;
    private Context appContext = null;
}
