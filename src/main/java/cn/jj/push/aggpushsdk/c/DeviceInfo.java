package cn.jj.push.aggpushsdk.c;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;
import android.telephony.TelephonyManager;

import java.util.List;

public class DeviceInfo {

	/**
	 * True when the running process with this pid is named after the package, which is the
	 * default name of an app's main process.
	 */
	public static boolean isMainProcess(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			int pid = Process.myPid();
			for (ActivityManager.RunningAppProcessInfo info : processes) {
				if (info.pid == pid) {
					return context.getPackageName().equals(info.processName);
				}
			}
		}
		return false;
	}

	/**
	 * "" for a null context, and whenever the id can't be read (no permission, no phone).
	 */
	public static String getImei(Context context) {
		if (context == null) {
			return "";
		}
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (Exception e) {
			Logger.warn("jjpush.DeviceInfo", "getImei exception:" + e.toString());
		}
		return imei == null ? "" : imei;
	}
}
