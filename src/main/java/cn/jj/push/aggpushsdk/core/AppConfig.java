/*
 * Keeps the push SDK's settings and state in mutable statics that JJPushManager and ServerRequest
 * share. These are the credentials and per-channel keys from init, the chosen channel code, the
 * user, the filter values, the server URLs and the push token. setToken sends any registration
 * that was held back while there was no token.
 */
package cn.jj.push.aggpushsdk.core;

import android.util.Log;

public class AppConfig {
    public static String appId = "";
    public static String pushSecret = "";
    public static String promoterId = "0";
    public static String userId = "";
    /**
     * userRegisterUrl and reportUrl are the URLs requests actually use; useTestServer and
     * parseInitParam copy the prod and test fields into them.
     */
    public static String userRegisterUrl = "https://push-server.example/msgdx/api/MSG/PushUserRegisterInfo";
    public static String prodUserRegisterUrl = "https://push-server.example/msgdx/api/MSG/PushUserRegisterInfo";
    public static String testUserRegisterUrl = "http://test.push-server.example/msgdevxcst/api/MSG/PushUserRegisterInfo";
    public static String reportUrl = "http://push-server.example/msgdx/api/MSG/PushClientRecptInfo";
    public static String clientRecptUrl = "http://push-server.example/msgdx/api/MSG/PushClientRecptInfo";
    public static String testClientRecptUrl = "http://test.push-server.example/msgdevxcst/api/MSG/PushClientRecptInfo";
    //firm
    public static String firmCode = "0"; //0:无，1:小米，2:华为，3:魅族，4:oppo，5:vivo
    public static String versionCode = "0";
    public static String packageName = "";
    //平台token
    private static String token = "";
    //状态，在线， 离线
    public static String online = "0";//0 offline, 1 online
    //tokenPending
    public static boolean tokenPending = false;
    //过滤属性

    public static String paraInt1 = "0";
    /**
     * The filter values are stored as strings; buildRegisterInfo leaves out an int equal to "0"
     * and an empty string.
     */
    public static String paraInt2 = "0";
    public static String paraInt3 = "0";
    public static String paraString1 = "";
    public static String paraString2 = "";
    public static String paraString3 = "";

    //平台属性
    public static boolean xiaomiEnabled = false;
    public static String xiaomiAppId = "";
    public static String xiaomiAppKey = "";
    public static boolean huaweiEnabled = false;
    public static boolean meizuEnabled = false;
    public static String meizuAppId = "";
    public static String meizuAppKey = "";
    public static boolean vivoEnabled = false;
    public static boolean oppoEnabled = false;
    public static String oppoAppKey = "";
    public static String oppoAppSecret = "";

    public static String getToken() {
        return token;
    }

    /**
     * A null or empty token is ignored, so a stored token is never cleared. If a registration was
     * held back (tokenPending), it is built and sent now and the flag is cleared. The method is
     * synchronized so that two tokens arriving together cannot both send it.
     */
    public static synchronized void setToken(String token) {
	if(token==null||token.length()==0) {
	    return;
	}
        AppConfig.token = token;
        if (AppConfig.tokenPending) {
            String clientInfo = ServerRequest.buildRegisterInfo(null);
            Log.i("jjpush.ConfigData", "userRegister for get token, info:" + clientInfo);
            ServerRequest.registerUser(clientInfo);
            AppConfig.tokenPending = false;
        }

        return;
    }
}
