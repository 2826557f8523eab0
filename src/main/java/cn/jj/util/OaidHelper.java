/*
 * Initialises a device-identifier library once per shared instance and keeps the OAID that the
 * library reports through the OnSupport callback. initSdk returns 0 for success, skipped or
 * already initialised, 1 for failure, and 2 for one specific library result code. oaid stays ""
 * until the callback delivers a non-empty value.
 */
package cn.jj.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;

/** 获取oaid信息 */
public class OaidHelper implements IIdentifierListener
{
    public static OaidHelper instance = null;
    
    public Context context = null;
    public String oaid = "";
    
    public static OaidHelper getInstance()
    {
    	if (instance == null)
    	{
    		instance = new OaidHelper();
    	}
    	
    	return instance;
    }

    /**
     *  初始化SDK
     * @param context
     * @return
     */
    public int initSdk(Context context)
    {
    	int ret = 1;
        // Below Android 9 (API 28) nothing is initialised and 0 is returned, so oaid stays "".
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
            ret = 0;
            return ret;
        }
    	
    	if (this.context != null)
    	{
    		ret = 0;
    		return ret;
    	}
    	
        if (context == null)
        {
            return ret;
        }
        
        Context appContext = context.getApplicationContext();
        // context is stored before the library calls, so it marks the helper as initialised even
        // if the calls below fail. Any later call then returns 0.
        this.context = appContext;
        try
        {
            JLibrary.InitEntry(appContext);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return ret;
        }
        
        int rt = MdidSdkHelper.InitSdk(this.context, true, this);
        if (rt == 0)
        {
            // succ
            ret = 0;
        }
        else if (1008614 == rt)
        {
            ret = 2;
        }
        else
        {
            ret = 1;
            Log.e("MSAUtil", "MdidSdkHelper.InitSdk return ret:" + rt);
        }
    	
    	return ret;
    }

    /**
     * An earlier OAID is kept when the supplier is null or returns null or empty. The supported
     * flag is not consulted.
     */
    @Override
    public void OnSupport(boolean supported, IdSupplier idSupplier)
    {
        String soaid = "";

        if (idSupplier == null)
        {
            return;
        }

        String oaid = idSupplier.getOAID();
        if (!CommonUtils.isNullOrEmpty(oaid))
        {
            soaid = oaid;
            this.oaid = soaid;
        }

    }

}
