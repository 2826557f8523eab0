/*
 * Holds the SDK core as a lazily created singleton that connects the native kernel interface to
 * the event listener and prepares the data the kernel needs. The constructor creates the
 * KernelInterface, a KernelEventCallback and a KernelNotifier whose listener is a
 * CoreEventListener, adds a main-looper Handler, and selects an RSA public key. buildDeviceInfo
 * gathers device and network identifiers into JSON and keeps a generated soft IMEI and UUID in the
 * cn.jj.jjgamesdk.config preferences, so they stay the same across runs. It hashes identifiers
 * with MD5 when encryptEnabled is set. activateDevice sends activation parameters to the kernel
 * and converts its return code through mapKernelResult.
 */
package cn.jj.core2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import cn.jj.log.DeviceInfo;
import cn.jj.log.Logger;
import cn.jj.log.Md5;
import cn.jj.notify.KernelNotifier;
import cn.jj.util.CommonUtils;
import cn.jj.util.DeviceIdProvider;
import cn.jj.util.OaidHelper;
import cn.jj.util.RsaCrypto;

import com.hplayers.op.opk.KernelEventCallback;
import com.hplayers.op.opk.KernelInterface;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class CoreManager {
    /**
     * Set by the first getInstance call with a non-null context; later calls return it whatever
     * context they pass.
     */
    public static CoreManager instance = null;
    public KernelEventCallback eventCallback = null;
    public KernelNotifier eventDispatcher = null;
    public KernelInterface kernel = null;
    public boolean initialized;
    public boolean started;
    public Context context = null;
    public CoreEventListener listener = null;
    public Handler mainHandler = null;
    /**
     * The last JSON built by buildDeviceInfo; null until that method has run.
     */
    public JSONObject deviceInfo = null;
    public String token = "";
    public String deviceId = "";
    public int appId = 0;
    public int packageId = 0;
    public int promoteId = 0;
    public int siteId = 0;
    public String sdkVersion = "0";
    public int pendingCount = 0;
    public String extraInfo = "";
    public short sasPort = 0;
    /**
     * When true, IMEI, MAC, serial, Android ID and the parts of a newly built soft IMEI are
     * MD5-hashed. The MAC is then sent as MacAddrEncrypted, with RegionType and EncryptionType 1,
     * instead of MacAddr.
     */
    public boolean encryptEnabled = false;
    public boolean logEnabled = true;
    public String packageIdKey = "cn.jj.sdk.packageid";
    public String promoteIdKey = "cn.jj.sdk.promoteid";
    public String saveDirName = "jj_kernel_data";
    /**
     * When false, getOaid returns "" without consulting the helper or the preferences, so device
     * info and activation send an empty OAID.
     */
    public boolean oaidEnabled = true;
    public String extend9 = "";
    public boolean paramCheck = true;
    public String adPackageChannel = "";
    public int currentPromoteId = 0;
    // 0 正式服，1 到 3 测试服
    public int serverType = 0;
    public String sasAddr = "";
    public boolean oldDataImported = false;
    public String activateExtend = "";
    public HashMap<String, ResultCallback> callbacks = null;

    static {
        // Load failures are logged and swallowed, so the class still initialises when the native
        // library is absent.
        try {
            System.loadLibrary("Hplayers");
        } catch (Exception | UnsatisfiedLinkError e) {
            Logger.log(0, "JJCoreManager", "loadLibrary() Exception:" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * A null context returns null and creates nothing.
     */
    public static CoreManager getInstance(Context context) {
        if (context == null) {
            return null;
        }
        if (instance == null) {
            instance = new CoreManager(context);
        }
        return instance;
    }

    /**
     * Builds every collaborator eagerly and gives the notifier its listener, so getInstance
     * returns a fully wired manager.
     */
    public CoreManager(Context context) {
        this.initialized = false;
        this.started = false;
        this.context = context;
        this.kernel = new KernelInterface();
        this.eventCallback = new KernelEventCallback();
        this.eventDispatcher = new KernelNotifier(context);
        this.listener = new CoreEventListener(context);
        this.eventDispatcher.setListener(this.listener);
        this.mainHandler = new Handler(Looper.getMainLooper());
        RsaCrypto.initKey(this.context);
        RsaCrypto.selectPublicKey(false);
        this.callbacks = new HashMap<>();
    }

    /**
     * Prefers the OAID held by OaidHelper and falls back to the k_oaid preference, which defaults
     * to "".
     */
    public final String getOaid() {
        if (!this.oaidEnabled) {
            Logger.log(2, "JJCoreManager", "getOAID oaidEnable is false !");
            return "";
        }
        OaidHelper oaidHelper = OaidHelper.getInstance();
        Log.i("MSAUtil", "OAID:" + oaidHelper.oaid);
        String oaid = oaidHelper.oaid;
        if (CommonUtils.isNullOrEmpty(oaid)) {
            return this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).getString("k_oaid", "");
        }
        return oaid;
    }

    /**
     * Synchronized, so concurrent calls on this instance do not interleave their reads and writes
     * of the k_simei and k_uuid preferences.
     */
    public final synchronized byte[] buildDeviceInfo() {
        JSONObject deviceJson = new JSONObject();
        String macAddress = DeviceInfo.getMacAddress(this.context);
        String imei = DeviceInfo.getImei(this.context);
        String softImei = this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).getString("k_simei", "");
        // A stored soft IMEI is reused. The only rewrite is a bare "l10_" with no IMEI after it,
        // which becomes "ge10_ni_" on Android 10 or later.
        if (!CommonUtils.isNullOrEmpty(softImei)) {
            if (softImei.equals("l10_") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                softImei = "ge10_ni_";
                if (!this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).edit().putString("k_simei", "ge10_ni_").commit()) {
                    Logger.log(0, "JJCoreManager", "DeviceData saveSoftIMEI failed");
                }
            }
        } else {
            // Built only when none is stored. Before Android 10 it is "l10_" plus the IMEI. From
            // Android 10 it is "ge10_im_" plus the IMEI if present, else "ge10_ma_" plus the MAC,
            // else "ge10_ni_". Example: Android 11 with no IMEI, a MAC and hashing on gives
            // "ge10_ma_" plus the MAC's MD5.
            StringBuilder sb = new StringBuilder();
            String imeiValue = imei;
            String macValue = macAddress;
            if (this.encryptEnabled) {
                imeiValue = encryptIfNeeded(imei);
                macValue = encryptIfNeeded(macAddress);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                sb.append("l10_");
                sb.append(imeiValue);
            } else {
                sb.append("ge10_");
                if (!CommonUtils.isNullOrEmpty(imeiValue)) {
                    sb.append("im_");
                    sb.append(imeiValue);
                } else if (!CommonUtils.isNullOrEmpty(macValue)) {
                    sb.append("ma_");
                    sb.append(macValue);
                } else {
                    sb.append("ni_");
                }
            }
            softImei = sb.toString();
            // A failed commit is only logged. The value is still sent this time, but because the
            // preference stays empty it is built again on the next call.
            if (!this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).edit().putString("k_simei", softImei).commit()) {
                Logger.log(0, "JJCoreManager", "DeviceData saveSoftIMEI failed");
            }
        }
        String uuid = this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).getString("k_uuid", "");
        if (CommonUtils.isNullOrEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            // Generated once and then kept, so Extend4 stays the same across calls unless the
            // commit fails or the preferences are cleared.
            if (!this.context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE).edit().putString("k_uuid", uuid).commit()) {
                Logger.log(0, "JJCoreManager", "DeviceData saveUUID failed");
            }
        }
        // The Nox emulator exposes the init.svc.noxd property
        boolean isNoxEmulator = false;
        try {
            // Reads the property dump line by line and stops at the first match. Any exception
            // leaves the flag false, so OSType is 2.
            Process process = Runtime.getRuntime().exec("getprop all");
            InputStream inputStream = process.getInputStream();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                } else if (readLine.contains("init.svc.noxd")) {
                    isNoxEmulator = true;
                    break;
                }
            }
            bufferedReader.close();
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            deviceJson.put("OSType", isNoxEmulator ? 6 : 2);
            ConnectivityManager connectivityManager = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            int connectionType;
            // Wi-Fi gives 1. Mobile subtypes: 2G ones give 2, 3G ones give 3, LTE gives 4, and
            // anything else gives 100.
            if (activeNetworkInfo == null || !activeNetworkInfo.isConnected()) {
                // Also 0 while the active network exists but is not yet connected.
                connectionType = 0;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                connectionType = 1;
            } else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                switch (activeNetworkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        connectionType = 2;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                        connectionType = 3;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        connectionType = 4;
                        break;
                    default:
                        connectionType = 100;
                        break;
                }
            } else {
                connectionType = 100;
            }
            // Kernel network type: wifi -> 1, 3G -> 3, 4G -> 2, anything else -> 0
            int networkType = 2;
            if (connectionType == 1) {
                networkType = 1;
            } else if (connectionType == 3) {
                networkType = 3;
            } else if (connectionType != 4) {
                networkType = 0;
            }
            deviceJson.put("NetworkType", networkType);
            deviceJson.put("LanIP", DeviceInfo.getLanIp());
            if (this.encryptEnabled) {
                deviceJson.put("MacAddrEncrypted", encryptIfNeeded(macAddress));
                deviceJson.put("RegionType", 1);
                deviceJson.put("EncryptionType", 1);
            } else {
                deviceJson.put("MacAddr", macAddress);
            }
            deviceJson.put("AppID", this.appId);
            deviceJson.put("PackageID", this.packageId);
            deviceJson.put("PlatID", 9);
            deviceJson.put("SDKVersion", this.sdkVersion);
            String clientVersion = "";
            PackageManager packageManager = this.context.getPackageManager();
            PackageInfo packageInfo;
            try {
                packageInfo = packageManager.getPackageInfo(this.context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                packageInfo = null;
            }
            if (packageInfo != null) {
                clientVersion = packageInfo.versionName;
            }
            deviceJson.put("ClientVersion", clientVersion);
            deviceJson.put("IMEI", encryptIfNeeded(imei));
            deviceJson.put("IMSI", "");
            deviceJson.put("PromoteID", this.promoteId);
            deviceJson.put("SiteID", this.siteId);
            deviceJson.put("TCompany", Build.MANUFACTURER);
            deviceJson.put("TUnitType", Build.MODEL);
            deviceJson.put("OSVersion", "Android " + Build.VERSION.RELEASE);
            String empty = "";
            // Before Gingerbread the serial is sent as empty. After that it is Build.SERIAL,
            // hashed when encryption is on.
            deviceJson.put("SerialNumber", encryptIfNeeded(Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD ? empty : Build.SERIAL));
            deviceJson.put("Extend1", encryptIfNeeded(Settings.System.getString(this.context.getContentResolver(), "android_id")));
            // Sent as stored and not hashed again; its IMEI or MAC part was already hashed if
            // encryption was on when it was built.
            deviceJson.put("Extend3", softImei);
            deviceJson.put("Extend4", uuid);
            deviceJson.put("Extend5", getOaid());
            deviceJson.put("Extend9", this.extend9);
            deviceJson.put("Extend10", DeviceIdProvider.getInstance(this.context).getDeviceId());
            deviceJson.put("Extend11", empty);
            deviceJson.put("Extend12", empty);
            deviceJson.put("Keychain", empty);
            deviceJson.put("IDFA", empty);
            deviceJson.put("IDFV", empty);
            deviceJson.put("TVBoxDeviceID", empty);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Stored even if a put threw partway, in which case the JSON holds only the keys added
        // before the exception.
        this.deviceInfo = deviceJson;
        // Encoded with the platform default charset.
        return deviceJson.toString().getBytes();
    }

    /**
     * Extend1 is sent only when non-empty; without one of its own, the extend kept by
     * setActivateExtend is sent. A missing kernel returns 1, the same code as an
     * unrecognised kernel error.
     */
    public int activateDevice(String extend1) {
        JSONObject params = new JSONObject();
        try {
            params.put("SDKType", 1);
            // Always sent, as "" when OAID is disabled or unknown.
            params.put("OAID", getOaid());
            if (CommonUtils.isNullOrEmpty(extend1)) {
                extend1 = this.activateExtend;
            }
            if (!CommonUtils.isNullOrEmpty(extend1)) {
                params.put("Extend1", extend1);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.log(2, "JJCoreManager", "activateDevice param:" + params.toString());
        if (this.kernel == null) {
            return 1;
        }
        return mapKernelResult(this.kernel.activateDevice(params.toString().getBytes()));
    }

    /**
     * Kept for the activation requests that name no Extend1 of their own.
     */
    public void setActivateExtend(String activateExtend) {
        this.activateExtend = activateExtend;
    }

    /**
     * Null and empty strings come back unchanged and are never hashed; anything else is MD5-hashed
     * only when encryptEnabled is set.
     */
    public final String encryptIfNeeded(String str) {
        if (CommonUtils.isNullOrEmpty(str)) {
            return str;
        }
        return this.encryptEnabled ? Md5.md5(str) : str;
    }

    /**
     * Maps kernel codes to SDK codes: 0 gives 0, 4 gives 2, 8 gives 4 (the starting value), 9
     * gives 5, 11 and 12 give 6, 13 gives 7, and anything else gives 1. Every nonzero code is also
     * logged, so a return of 8 yields 4 and a log line.
     */
    public final int mapKernelResult(int kernelRet) {
        int result = 4;
        if (kernelRet != 0) {
            if (kernelRet != 4) {
                if (kernelRet != 8) {
                    if (kernelRet != 9) {
                        switch (kernelRet) {
                            case 11:
                            case 12:
                                result = 6;
                                break;
                            case 13:
                                result = 7;
                                break;
                            default:
                                result = 1;
                                break;
                        }
                    } else {
                        result = 5;
                    }
                }
            } else {
                result = 2;
            }
        } else {
            result = 0;
        }
        if (kernelRet != 0) {
            Logger.log(0, "JJCoreManager", "Kernel ret:" + kernelRet);
        }
        return result;
    }
}
