/*
 * Supplies a device id that is computed once and stored in the "jjdata" preferences, and maps
 * login type codes onto another numbering. The id is built from MD5 hashes of the IMEI and MAC
 * address, or from a random UUID when both are empty.
 */
package cn.jj.util;

import android.content.Context;
import android.content.SharedPreferences;

import cn.jj.log.DeviceInfo;
import cn.jj.log.Md5;

import java.util.Locale;
import java.util.UUID;

public class DeviceIdProvider {
	
	public static DeviceIdProvider instance = null;
	
    public Context context = null;
	
	public DeviceIdProvider(Context context1)
	{
		context = context1;
	}

	/**
	 * Returns null for a null context. Otherwise it keeps the first instance, together with the
	 * context it was created with.
	 */
	public static DeviceIdProvider getInstance(Context context1)
	{
		if (context1 == null)
		{
			return null;
		}

		if (instance == null)
		{
			instance = new DeviceIdProvider(context1);
		}
		
		return instance;
	}
	
	public String getDeviceId()
	{

		SharedPreferences sp = context.getSharedPreferences("jjdata", Context.MODE_PRIVATE);
		String deviceId = sp.getString("jjdata.device.id", "");
		if (!CommonUtils.isNullOrEmpty(deviceId))
		{
			return deviceId;
		}
		
		String imei = DeviceInfo.getImei(context);
		String mac = DeviceInfo.getMacAddress(context);
		
		// When both values are empty, the id is "JA_AND_SDK" plus a random UUID. It stays stable
		// across calls only because it is saved below.
		if (CommonUtils.isNullOrEmpty(imei) && CommonUtils.isNullOrEmpty(mac))
		{
			deviceId = "JA_AND_SDK" + (UUID.randomUUID().toString());
		}
		else
		{
			deviceId = "JA_AND" + Md5.md5(imei) + Md5.md5(mac.toUpperCase(Locale.getDefault()));
		}
		
		if (!CommonUtils.isNullOrEmpty(deviceId))
		{
			sp.edit().putString("jjdata.device.id", deviceId).commit();
		}

		return deviceId;
	}
	
	/**
	 * 登录类型编号映射
	 * @param loginType
	 * @return
	 */
	public final int mapLoginType(int loginType)
	{
		// Examples: 1 gives 4, 4 gives 3 and 2 stays 2, while 0, 3 or any other value gives 1.
		switch (loginType)
		{
		case 1:
			loginType = 4;
			break;
		case 2:
			loginType = 2;
			break;
		case 4:
			loginType = 3;
			break;
		case 0:
		default:
			loginType = 1;
			break;
		}
		
		return loginType;
	}
	
}
