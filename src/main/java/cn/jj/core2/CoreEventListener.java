/*
 * Receives kernel notifications as a KernelNotifier listener and turns them into SDK actions:
 * message events go to the callback router under two fixed command numbers, and statistics
 * commands become named SdkState reports. The other methods reshape kernel data. convertResp
 * extracts the AppBiz payload, and handleLoginData adds LoginType from the login info held by the
 * CoreManager singleton's kernel. getLoginCostInfo pairs a finished login with a start time from
 * CostTimeCollector to record how long it took.
 */
package cn.jj.core2;

import android.content.Context;

import cn.jj.callback.CallbackFacade;
import cn.jj.log.JsonUtils;
import cn.jj.log.Logger;
import cn.jj.notify.KernelNotifier;
import cn.jj.util.CommonUtils;
import cn.jj.util.CostTimeCollector;
import cn.jj.util.SdkState;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreEventListener implements KernelNotifier.EventListener {
    /**
     * Must be non-null, because CoreManager.getInstance returns null for a null context and
     * handleLoginData dereferences that result.
     */
    public Context context;

    public CoreEventListener(Context context) {
        this.context = context;
    }

    public final void notifyMessageEvent(int code, String data) {
        CallbackFacade.RouterHolder.router.dispatch(10173, code, data);
    }

    public final void cancelMessageEvent(int code, String data) {
        CallbackFacade.RouterHolder.router.dispatch(10174, code, data);
    }

    /**
     * Only commands 59000 to 59005 do anything. 59001 reports the raw data, the rest pass it
     * through SdkState.getWifiStrength first, and 59005 also saves the login request; any other
     * command is ignored.
     */
    public final void dispatchEvent(int command, String data) {
        switch (command) {
            case 59000:
                SdkState.reportEvent(this.context, "jjgamesdk_opensdk", SdkState.getWifiStrength(this.context, data));
                break;
            case 59001:
                SdkState.reportEvent(this.context, "jjgamesdk_close_sdk", data);
                break;
            case 59002:
                SdkState.reportEvent(this.context, "jjgamesdk_testvelocity", SdkState.getWifiStrength(this.context, data));
                break;
            case 59003:
                SdkState.reportEvent(this.context, "jjgamesdk_connect_addr", SdkState.getWifiStrength(this.context, data));
                break;
            case 59004:
                SdkState.reportEvent(this.context, "jjgamesdk_connect_proxy", SdkState.getWifiStrength(this.context, data));
                break;
            case 59005:
                SdkState.saveLoginRequest(data);
                SdkState.reportEvent(this.context, "jjgamesdk_login", SdkState.getWifiStrength(this.context, data));
                break;
            default:
                break;
        }
    }

    /**
     * Returns "" for empty input, unparsable JSON, a missing AppBiz, and an AppBiz that is neither
     * a string nor an object (a number, an array or JSON null). An object comes back
     * re-serialised, so {"AppBiz":{"a":1}} gives {"a":1}.
     */
    public final String convertResp(String response) {
        if (CommonUtils.isNullOrEmpty(response)) {
            Logger.log(0, "JJCoreEventListener", "parseAppBizFromResp -- respData is empty!");
            return "";
        }
        String appBiz = "";
        try {
            Object object = new JSONObject(response).opt("AppBiz");
            if (object == null) {
                Logger.log(0, "JJCoreEventListener", "parseAppBizFromResp -- AppBiz is null!");
            } else if (object instanceof String) {
                appBiz = (String) object;
            } else if (object instanceof JSONObject) {
                appBiz = object.toString();
            }
        } catch (JSONException e) {
            Logger.log(0, "JJCoreEventListener", "parseAppBizFromResp -- respData is not JsonObject!");
            e.printStackTrace();
        }
        return appBiz;
    }

    /**
     * Empty input gives "". The input comes back unchanged when the kernel has no login info or
     * the input is not a JSON object. Otherwise LoginType from the login info (0 when absent)
     * replaces any LoginType already in the input.
     */
    public final String handleLoginData(String jsonStr) {
        if (CommonUtils.isNullOrEmpty(jsonStr)) {
            return "";
        }
        byte[] loginInfoBytes = CoreManager.getInstance(this.context).kernel.getCurrentUserLoginInfo();
        String loginInfo = (loginInfoBytes == null || loginInfoBytes.length == 0) ? "" : new String(loginInfoBytes);
        if (CommonUtils.isNullOrEmpty(loginInfo)) {
            return jsonStr;
        }
        int loginType = JsonUtils.getInt(loginInfo, "LoginType", 0);
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            jsonObj.put("LoginType", loginType);
            return jsonObj.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return jsonStr;
        }
    }

    /**
     * Looks for a start time under methodTag first. Without one it tries AutoLogin, HistoryLogin
     * and AbroadAutoLogin in that order, adds the matching name to extInfo, and reports under
     * SSOLogin when isSsoLogin is set. Example: GuestLogin with no start of its own, an AutoLogin
     * start and isSsoLogin true gives methodTag SSOLogin and extInfo GuestLogin_AutoLogin, and the
     * cost is recorded under SSOLogin.
     */
    public final HashMap<String, Object> getLoginCostInfo(String methodTag, boolean isSsoLogin) {
        long now = System.currentTimeMillis();
        String extInfo;
        long start = CostTimeCollector.getInstance(this.context).popStartTime(methodTag);
        boolean hasStart = true;
        if (start <= 0) {
            String reportTag = isSsoLogin ? "SSOLogin" : methodTag;
            // Checked before the fallback lookups, so GuestLogin keeps its own tag, even under
            // SSO, whenever an AbroadAutoLogin start exists.
            if ("GuestLogin".equals(methodTag) && CostTimeCollector.getInstance(this.context).hasStartTime("AbroadAutoLogin")) {
                reportTag = methodTag;
            }
            start = CostTimeCollector.getInstance(this.context).popStartTime("AutoLogin");
            if (start > 0) {
                methodTag = methodTag + "_AutoLogin";
            } else {
                start = CostTimeCollector.getInstance(this.context).popStartTime("HistoryLogin");
                if (start > 0) {
                    methodTag = methodTag + "_HistoryLogin";
                } else {
                    start = CostTimeCollector.getInstance(this.context).popStartTime("AbroadAutoLogin");
                    if (start > 0) {
                        methodTag = methodTag + "_AbroadAutoLogin";
                    } else {
                        // With no start time found, no cost is recorded and extInfo is the tag
                        // without a suffix.
                        hasStart = false;
                    }
                }
            }
            extInfo = methodTag;
            // From here methodTag is the reporting tag, which is also the key recordCost uses.
            methodTag = reportTag;
        } else {
            extInfo = methodTag;
        }
        if (hasStart) {
            CostTimeCollector.getInstance(this.context).recordCost(methodTag, now - start);
        }
        HashMap<String, Object> result = new HashMap<>();
        result.put("methodTag", methodTag);
        result.put("haveStartTime", hasStart);
        result.put("extInfo", extInfo);
        return result;
    }
}
