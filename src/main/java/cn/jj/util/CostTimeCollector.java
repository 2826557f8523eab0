/*
 * Measures how long tagged operations take and reports each as a jjgamesdk_sdk_methodcosttime
 * analytics event. A caller marks a tag with start, then closes it with recordEnd or supplies a
 * cost with recordCost, and reportCostTime turns the stored cost into an event; end runs those
 * last two in order. Every recording call does nothing unless needCollect is true, which is read
 * from the SDK config file at construction and changed by setNeedCollect. Events are cached at
 * first and flushed on the main thread when the delayed message from setNeedCollect(true) fires;
 * after that they are sent immediately.
 */
package cn.jj.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.jj.core2.AnalyticsProxy;
import cn.jj.log.Logger;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Description:统计一些API的耗时
 */

public class CostTimeCollector {

    public static CostTimeCollector instance;
    public Context context;

    public boolean needCollect = false;
    public HashMap<String, Long> startTimes = null;
    public HashMap<String, Long> costTimes = null;

    public boolean cacheLogs = true;
    public ArrayList<HashMap<String, String>> cachedLogs = null;

    /**
     * Lazily creates one shared instance that keeps the first context passed in, and later
     * contexts are ignored.
     */
    public static CostTimeCollector getInstance(Context context) {
        if (instance == null) {
            instance = new CostTimeCollector(context);
        }

        return instance;
    }

    public CostTimeCollector(Context context) {
        this.context = context;
        needCollect = CommonUtils.getPrefBoolean(this.context, "k_needCTC", false);
        Logger.logInfo("SDKCostTimeCollectUtils",
                "SDKCostTimeCollectUtils getBooleanData needCollect:" + needCollect);

        startTimes = new HashMap<>();
        costTimes = new HashMap<String, Long>();
        cachedLogs = new ArrayList<HashMap<String, String>>();

        lock = new Object();
        // msgCallback is set by a field initializer, which runs before this constructor body, so
        // the handler gets a non-null callback on the main looper.
        handler = new Handler(context.getMainLooper(), msgCallback);
    }
    
    /**
     * Removes and returns the start time for tag. It returns 0 when collection is off, the tag is
     * empty, or no start was recorded.
     */
    public synchronized long popStartTime(String tag)
    {
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag))
		{
			return 0;
		}

    	long ret = 0;
    	Long value = startTimes.remove(tag);
    	if (value != null)
    	{
    		ret = value;
    	}
    	
    	return ret;
    }
    
    public synchronized boolean hasStartTime(String tag)
    {
    	boolean ret = false;
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag))
		{
			return false;
		}
    	
    	ret = startTimes.containsKey(tag);
    	return ret;
    }
    
    public synchronized void start(String tag)
    {
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag))
		{
			return;
		}
    	
    	long startTime = System.currentTimeMillis();
    	// A repeated start for the same tag overwrites the earlier time.
    	startTimes.put(tag, startTime);
    }

    public Object lock = null;

    private static final int Msg_CloseCacheLog = 10001;
    public Handler handler = null;
    public boolean msgScheduled = false;
    public Handler.Callback msgCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg)
		{
			if (msg.what == Msg_CloseCacheLog)
			{
				Logger.log(2, "SDKCostTimeCollectUtils", "Msg_CloseCacheLog -- start");
				long now = System.currentTimeMillis();
				// Runs on the main looper thread. closeLogsCache takes this object's monitor, so
				// it waits for any recording call in progress.
				closeLogsCache();
				Logger.log(2, "SDKCostTimeCollectUtils", "Msg_CloseCacheLog -- closeLogsCache-- end:" + 
						(System.currentTimeMillis() - now));
				return true;
			}

			return false;
		}
	};

	private synchronized void closeLogsCache()
	{
		Logger.log(2, "SDKCostTimeCollectUtils", "closeLogsCache ");
		// 结束缓存Log
		cacheLogs = false;
		if (cachedLogs != null && (!cachedLogs.isEmpty()))
		{
			int count = cachedLogs.size();
			Logger.log(2, "SDKCostTimeCollectUtils", "closeLogsCache size:" + count);
			for (int i = 0; i < count; i++)
			{
				HashMap<String, String> log = cachedLogs.get(i);
				if (log != null)
				{
					// Cached events are sent in the order they were reported.
					AnalyticsProxy.event(context, "jjgamesdk_sdk_methodcosttime", log);
				}
			}

			cachedLogs.clear();
		}
	}
    
    public void setNeedCollect(boolean isNeedCollect)
    {
    	Logger.log(2, "SDKCostTimeCollectUtils", "saveNeedCollect isNeedCollect:" + isNeedCollect);
    	// Guards on lock, not on this object's monitor, so it does not wait for the synchronized
    	// recording methods.
    	synchronized (lock)
		{
	    	needCollect = isNeedCollect;
	    	context.getSharedPreferences("cn.jj.jjgamesdk.config", Context.MODE_PRIVATE)
	    	.edit().putBoolean("k_needCTC", isNeedCollect).commit();

	        // The flush is scheduled at most once per instance, 5 * 60 * 1000 = 300000 ms after
	        // the first enable. Disabling later does not remove the pending message.
	        if (isNeedCollect && (!msgScheduled))
	        {
	        	Message msg = handler.obtainMessage(Msg_CloseCacheLog);
	        	handler.sendMessageDelayed(msg, 5 * 60 * 1000);
	        	msgScheduled = true;
	        }
		}
    }
    
    public synchronized void recordEnd(String tag)
    {
    	long now = System.currentTimeMillis();
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag))
		{
			return;
		}

    	// The start time is read, not removed, so several recordEnd calls after one start each
    	// measure from that same moment.
    	Long start = startTimes.get(tag);
    	if (start == null)
		{
			return;
		}

    	long cost = now - start;
    	// A wall-clock change between start and end can make the difference negative, so it is
    	// clamped to 0.
    	if (cost < 0)
    	{
    		cost = 0;
    	}
    	
    	costTimes.put(tag, cost);
    }
    
    public synchronized void recordCost(String tag, long cost)
    {
    	// A cost of 0 is ignored, so it never overwrites an earlier measured value.
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag) || cost == 0)
		{
			return;
		}
    	
    	costTimes.put(tag, cost);
    }
    
    /**
     * Closes the timing started for tag and reports its cost with extInfo.
     */
    public void end(String tag, String extInfo)
    {
    	recordEnd(tag);
    	reportCostTime(tag, extInfo);
    }

    public synchronized void reportCostTime(String tag, String extraInfo)
    {
    	if (!needCollect || CommonUtils.isNullOrEmpty(tag))
		{
			return;
		}
    	
    	// The cost stays in costTimes after reporting, so another report for the same tag sends
    	// the same value again until it is overwritten.
    	Long value = costTimes.get(tag);
    	if (value == null)
    	{
    		return;
    	}

		long time = 0;
		time = value;
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("sdk_mtflag", tag);
		map.put("sdk_mtwebtime", time + "");
		if (!CommonUtils.isNullOrEmpty(extraInfo))
		{
			map.put("sdk_mtext", extraInfo);
		}
		
		Logger.log(2, "SDKCostTimeCollectUtils", 
				"reportCostTime " + tag + ", extInfo:" + extraInfo + ", isCacheLog:" + cacheLogs);
		// While caching is on, nothing reaches analytics until the scheduled flush runs. That
		// flush exists only after setNeedCollect(true) has been called.
		if (cacheLogs)
		{
			cachedLogs.add(map);
		}
		else
		{
			AnalyticsProxy.event(context, "jjgamesdk_sdk_methodcosttime", map);
		}
    }
    
}
