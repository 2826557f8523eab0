/*
 * Holds the SDK's context with runtime flags for minor-login control and real-ID guidance, plus
 * two tip timing values defaulting to 10 and 5.
 */
package cn.jj.util;

import android.content.Context;
import android.os.Handler;

/**
 * @Description:运行时上下文信息
 */

public class SdkContext {

    public static SdkContext instance;
    public Context context = null;

    public boolean isControlMinorLogin = false;

    public int startTipTime = 10;
    public int intervalTipTime = 5;

    public boolean isGuideTrialSetRealID = false;

    public SdkContext(Context context1) {
        context = context1;
        new Handler(context.getMainLooper());
    }
}
