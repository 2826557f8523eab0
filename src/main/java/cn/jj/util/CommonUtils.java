/*
 * Stateless static helpers used across the SDK. They cover decoding Base64 AES/ECB text, lenient
 * integer parsing, checking whether a package is installed, resource and SharedPreferences
 * lookups, random strings, and validating JSON parameter strings. Several methods return a
 * fallback value such as "", -1, 0, false or null instead of throwing, so callers must check for
 * those values.
 */
package cn.jj.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.jj.log.Base64;
import cn.jj.log.JsonUtils;
import cn.jj.result.ValueHolder;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class CommonUtils {




    /**
     * The checks run in order: null or empty data gives "", a null key returns data unchanged, and
     * Base64 that fails to decode gives "". Only after those is AES in ECB mode with PKCS5 padding
     * applied. The plaintext bytes become a String in the platform default charset.
     */
    public static String aesDecrypt(byte[] key, String data)
    {
        if (data == null || data.equals(""))
        {
            return "";
        }

        if (key == null)
        {
            return data;
        }

        byte[] encrypted = Base64.decode(data);
        if (encrypted == null)
        {
            return "";
        }

        try
        {
            SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
            Cipher cipher;
            cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            encrypted = cipher.doFinal(encrypted);

        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Data that doesn't decrypt gives "" too, never the ciphertext.
            encrypted = null;
        }

        if (encrypted == null)
        {
            return "";
        }

        return new String(encrypted);
    }

    /**
     * Returns -1 for null, empty or non-numeric input, so "42" gives 42 and "4x" gives -1. A real
     * value of "-1" cannot be told apart from a failure.
     */
    public static int parseIntSafe(String value)
    {
        if (isNullOrEmpty(value))
        {
            return -1;
        }

        int result = -1;
        try
        {
            result = Integer.parseInt(value);
        }
        catch (Exception e)
        {
        	
        }

        return result;
    }

    public static boolean isNullOrEmpty(String str)
    {
        return (str == null || str.equals(""));
    }

    /**
     * 判断特定包名的APK是否安装
     */
    public static boolean isAppInstalled(Context context, String uri)
    {
        PackageManager pm = context.getPackageManager();
        boolean installed = false;


        // Scans every installed package for a case-insensitive name match. If none matches, it
        // falls back to asking whether the package has a launch intent whose activity resolves.
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        PackageInfo foundPackage = null;
        for(PackageInfo packageInfo:packages){
            if(packageInfo.packageName.equalsIgnoreCase(uri)){
                foundPackage = packageInfo;
                break;
            }
        }

        installed = (foundPackage != null);
        if (!installed)
        {
            PackageManager packageManager = context.getPackageManager();
            Intent mainIntent = packageManager.getLaunchIntentForPackage(uri);
            if (mainIntent != null)
            {
                ComponentName cn = mainIntent.resolveActivity(packageManager);
                if (cn == null || cn.toString().isEmpty())
                {
                    installed = false;
                }
                else
                {
                    installed = true;
                }
            }
        }

        return installed;
    }

    public static int getStyleResId(Context ctx, String name) {
        return getResourceId(ctx, "style", name);

    }

    /**
     * Picks newStringLength characters from sourceString with SecureRandom, and repeats are
     * allowed. A null or empty source or a negative length gives null, and a length of 0 gives "".
     * Example: the 52-letter alphabet with length 16 yields a 16-character string.
     */
    public static String randomString(String sourceString, int newStringLength) {
        String result = null;
        if (sourceString != null)
        {
            char [] chars = sourceString.toCharArray();
            if (chars != null && (chars.length != 0) && newStringLength >= 0)
            {
                StringBuilder sb = new StringBuilder(newStringLength);
                Random random = new SecureRandom();
                for (int i = 0; i < newStringLength; i++)
                {
                    char ch = chars[random.nextInt(chars.length)];
                    sb.append(ch);
                }
                result = sb.toString();
            }
        }

        return result;
    }

    /**
     * Looks the name up in the app's own package. A result of 0 means either not found or the
     * lookup threw, so callers must treat 0 as missing.
     */
    public static int getResourceId(Context context, String defType, String name)
    {
        int id = 0;
        try
        {
            id = context.getResources().getIdentifier(name, defType, context.getPackageName());
        }
        catch (Exception e){
        }
        return id;
    }

    /**
     * 获取String类型的键值
     */
    public static String getPrefString(Context context, String name, String key, String defValue)
    {
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.getString(key, defValue);
    }

    /**
     * 从SDK配置中获取boolean类型的键值
     */
    public static boolean getPrefBoolean(Context context, String key, boolean defValue)
    {
        // Reads the fixed SDK config file, the same file where CostTimeCollector.setNeedCollect
        // writes its "k_needCTC" flag.
        SharedPreferences pref = context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE);
        return pref.getBoolean(key, defValue);
    }

    /**
     * 获取int类型的键值
     * @param context
     * @param name
     * @param key
     * @return
     */
    public static int getPrefInt(Context context, String name, String key, int defValue)
    {
        SharedPreferences pref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return pref.getInt(key, defValue);
    }

    public static boolean fileExists(String path)
    {
        File file = new File(path);
        return file.exists();
    }

    /**
     * Returns false when any notEmptyParams key is missing or empty, and then leaves resultHolder
     * untouched. On success, resultHolder gets JSON with the required keys plus any otherParams
     * present, empty values included. Other keys in data are dropped. If parseToMap gives null,
     * every required key counts as missing.
     */
    public static boolean parseParams(String data, String[] notEmptyParams,
                                      String[] otherParams, ValueHolder<String> resultHolder)
    {
        Map<String, String> map = JsonUtils.parseToMap(data);

        // Example: for data {"a":"1","b":"","c":"x"} with required ["a"] and other ["b"], the
        // result is {"a":"1","b":""} and true. With required ["b"] the result is false.
        HashMap<String, String> result = new HashMap<>();
        boolean isValid = true;
        if (notEmptyParams != null)
        {
            for (String param : notEmptyParams)
            {
                // Data that is not a JSON object has none of the required params.
                String string = map == null ? null : map.get(param);
                if (isNullOrEmpty(string))
                {
                    isValid = false;
                    break;
                }

                // A failure at a later key leaves this map partly filled, but it is then discarded
                // because resultHolder is only written on success.
                result.put(param, string);
            }
        }

        if (isValid)
        {
            if (otherParams != null && map != null)
            {
                for (String param : otherParams)
                {
                    String string = map.get(param);
                    if (string != null)
                    {
                        result.put(param, string);
                    }
                }
            }

            resultHolder.value = JsonUtils.mapToJson(result);
        }

        return isValid;
    }
}
