/*
 * Takes connection and protocol-response events from the kernel through SDKNotifyInterface, queues
 * them as Messages on a Handler bound to the main looper, and handles them on the main thread in
 * the Handler.Callback. Connect events carry a boxed connect type and lead to status reports plus,
 * for some types, a CallbackFacade callback. Responses carry a protocol type, an error code and a
 * data string, and go to notifyMsgDeal. notifyMsgDeal maps each protocol type to a callback id,
 * runs login post-processing and wraps most calls in CostTimeCollector start/end pairs. The
 * listener is read when a message is handled, not when it is posted, so it must be set to a
 * CoreEventListener before events arrive or they are dropped.
 */
package cn.jj.notify;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jj.core2.CoreEventListener;
import cn.jj.log.JsonUtils;
import cn.jj.log.Logger;
import cn.jj.callback.CallbackFacade;
import cn.jj.util.CommonUtils;
import cn.jj.util.CostTimeCollector;
import cn.jj.util.SdkContext;
import cn.jj.util.SdkState;

import java.util.HashMap;

import com.hplayers.op.opk.KernelEventCallback;
import com.hplayers.op.opk.SDKNotifyInterface;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances are built with a Context, given a listener through setListener, and then receive
 * kernel calls on any thread; all real work happens later in callback on the main thread.
 */
public class KernelNotifier implements SDKNotifyInterface {

	/**
	 * Read at handling time by notifyMsgDeal and callback and cast there to CoreEventListener, so
	 * any object stored here must be a CoreEventListener or handling throws ClassCastException.
	 */
	public EventListener listener = null;
	/**
	 * Built on the main looper, so handleMessage runs on the main thread whichever thread the
	 * kernel calls from.
	 */
	public Handler handler = null;
	public KernelEventCallback kernelNotify = null;

	/**
	 * Only the main looper is taken from the context. The callback field is already non-null here
	 * because instance field initializers run before the constructor body, even though it is
	 * declared further down.
	 */
	public KernelNotifier(Context context) {
		handler = new Handler(context.getMainLooper(), callback);
	}

	/**
	 * A null argument is ignored rather than clearing the field, so once set the listener can only
	 * be replaced by another non-null one.
	 */
	public void setListener(EventListener l) {
		if (l == null){
			return;
		}
		listener = l;
	}

	/**
	 * Plain setter that accepts null.
	 */
	public void setKernelNotify(KernelEventCallback notify) {
		kernelNotify = notify;
	}

	/**
	 * The kernel's events become the messages the callback below reads: what 0 to 3 with the
	 * Integer connect type, what 4 with a protocol response.
	 */
	@Override
	public void onConnectEvent(int event, int connectType) {
		// obtainMessage(what, obj) autoboxes connectType into an Integer, which callback unboxes
		// with a cast; event values other than 0 to 4 reach the default branch and are dropped.
		handler.sendMessage(handler.obtainMessage(event, connectType));
	}

	@Override
	public void onMessageResp(int protocolType, int errorCode, String data) {
		// arg1 carries the protocol type, arg2 the error code and obj the data string, matching
		// how case 4 in callback unpacks them; sendMessage queues in order, so responses are
		// handled in arrival order.
		handler.sendMessage(handler.obtainMessage(4, protocolType, errorCode, data));
	}

	/**
	 * Maps one kernel response to SDK callbacks. It normalises the error code, returns early
	 * without a listener, and then switches on protocolType. Unknown types fall through to the
	 * default branch and do nothing.
	 */
	public static void notifyMsgDeal(KernelNotifier notifier, int protocolType, int errorCode, String data){
        // Any nonzero code below 1000, negatives included, is folded into 1001: 5 becomes 1001, -3
        // becomes 1001, while 0 and 1200 pass through unchanged. This happens before the listener
        // check, so the log line appears even when nothing is dispatched.
        if (errorCode != 0 && errorCode < 1000)
        {
            Log.e("KernelNotify", "notifyMsgDeal trans errCode:" + errorCode + ", protocolType:" + protocolType);
            errorCode = 1001;
        }
		EventListener listener = notifier.listener;
		// Without a listener no callback, report or timing happens for any protocol type.
		if (listener == null) {
			return;
		}
		CoreEventListener coreListener = (CoreEventListener) listener;
		Logger.log(2, "JJCoreEventListener", "messageResp protocolType:" + protocolType);
		// name of the cost time record that is closed after a common request
		String costExtInfo = "";
		// Most cases send CallbackFacade.sendCallback(id, errorCode, data) between a start and an
		// end on the same tag, so the recorded interval covers only that synchronous call. Login
		// cases instead close a timing found through getLoginCostInfo.
		switch (protocolType) {
		case 15: {
			// The returned map supplies haveStartTime, extInfo and methodTag. The second argument
			// is true for every login case except SSOLogin in case 11.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("FacebookAbroadLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			// Only a successful response is passed through handleLoginData. On failure the raw
			// data goes to the callback and to the login report unchanged.
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			// Every login protocol type shares callback id 10104, so the receiver sees the same
			// callback whichever login method produced it.
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				// The timing is closed under the methodTag from the map rather than a literal
				// name. Cases 12, 38, 56 and 57 do the same, while cases 9, 10, 11 and 13 end
				// under their literal tag.
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 16: {
			// Same flow as case 15, with the "GoogleAbroadLogin" key.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("GoogleAbroadLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 106:
			// The start/end pair here times only the sendCallback call that sits between them.
			CostTimeCollector.getInstance(coreListener.context).start("GetOIDToken");
			CallbackFacade.sendCallback(10120, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("GetOIDToken", "");
			break;

		case 107:
			CostTimeCollector.getInstance(coreListener.context).start("GetOIDToken");
			CallbackFacade.sendCallback(10138, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("GetOIDToken", "");
			break;

		case 206:
			CostTimeCollector.getInstance(coreListener.context).start("PayOrderVirGoods");
			CallbackFacade.sendCallback(10152, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("PayOrderVirGoods", "");
			break;

		case 207:
			CostTimeCollector.getInstance(coreListener.context).start("PayOrderRealGoods");
			CallbackFacade.sendCallback(10162, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("PayOrderRealGoods", "");
			break;

		case 6: {
			Logger.log(2, "JJCoreEventListener", "uploadDeviceInfoEvent errorCode:" + errorCode + ",data:" + data);
			// The callback goes out before the config below is parsed, so a receiver reading
			// SdkContext inside it still sees the previous values.
			CallbackFacade.sendCallback(10052, errorCode, data);
			Context context = coreListener.context;
			// Creates the SdkContext singleton on first use from the listener's context, so the
			// fields below always have an instance to write to.
			if (SdkContext.instance == null) {
				SdkContext.instance = new SdkContext(context);
			}
			SdkContext sdkContext = SdkContext.instance;
			if (!CommonUtils.isNullOrEmpty(data)) {
				try {
					JSONObject object = new JSONObject(data);
					// Each flag is overwritten only when its key is present; an absent key keeps
					// whatever value an earlier response set.
					if (object.has("aa_popup_when_exceed_time")) {
						sdkContext.isControlMinorLogin = object.optBoolean("aa_popup_when_exceed_time", false);
					}
					// The tip times are reloaded whenever the flag is true, including when it was
					// set by an earlier response. For example, {"aa_popup_when_exceed_time":true}
					// gives startTipTime 10 and intervalTipTime 5 from the defaults.
					if (sdkContext.isControlMinorLogin) {
						sdkContext.startTipTime = object.optInt("aa_et_start_tip_to_end", 10);
						sdkContext.intervalTipTime = object.optInt("aa_et_tip_interval", 5);
					}
					if (object.has("aa_guide_setrealid_trial")) {
						sdkContext.isGuideTrialSetRealID = object.optBoolean("aa_guide_setrealid_trial", false);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				Logger.log(2, "MinorOnlineRegulateUtils", "setMinorLoginConfig result isGuideTrialSetRealID:"
						+ sdkContext.isGuideTrialSetRealID + ", isControlMinorLogin:" + sdkContext.isControlMinorLogin
						+ ", startTipTime:" + sdkContext.startTipTime + ", intervalTipeTime:" + sdkContext.intervalTipTime);
			}
			if (!TextUtils.isEmpty(data)) {
				try {
					JSONObject object = new JSONObject(data);
					if (object.has("enable_onekey_login")) {
						object.optBoolean("enable_onekey_login", true);
					}
					if (object.has("privacy_list_url")) {
						object.optString("privacy_list_url", "");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// This runs even for empty data, with false passed as the fallback, so the collector's
			// need-collect switch is set on every case 6 response.
			boolean isCollect = JsonUtils.getBoolean(data, "st_collect_interface_cost_time", false);
			Logger.log(2, "JJCoreEventListener", "initSDKCostTimeCollectConfig data:" + data + ", isCollect:" + isCollect);
			CostTimeCollector.getInstance(coreListener.context).setNeedCollect(isCollect);
			break;
		}

		case 7:
			// Register times only the callback dispatch, following the start/send/end pattern.
			CostTimeCollector.getInstance(coreListener.context).start("Register");
			CallbackFacade.sendCallback(10101, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("Register", "");
			break;

		case 8:
			CostTimeCollector.getInstance(coreListener.context).start("UpgradeGuest");
			CallbackFacade.sendCallback(10102, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("UpgradeGuest", "");
			break;

		case 9: {
			// Ends under the literal "GuestLogin" tag and reads only extInfo from the map.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("GuestLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				CostTimeCollector.getInstance(coreListener.context).end("GuestLogin", extInfo);
			}
			break;
		}

		case 10: {
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("PasswordLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				CostTimeCollector.getInstance(coreListener.context).end("PasswordLogin", extInfo);
			}
			break;
		}

		case 11: {
			// Unlike the other login cases, the lookup passes false as its second argument.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("SSOLogin", false);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				CostTimeCollector.getInstance(coreListener.context).end("SSOLogin", extInfo);
			}
			break;
		}

		case 12: {
			// SMS login closes its timing under the methodTag taken from the map.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("SMSLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 13: {
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("OneKeyLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				CostTimeCollector.getInstance(coreListener.context).end("OneKeyLogin", extInfo);
			}
			break;
		}

		case 19:
			// SSO token and ticket responses map to callbacks 10107 and 10108, each with its own
			// timing tag.
			CostTimeCollector.getInstance(coreListener.context).start("GetSSOToken");
			CallbackFacade.sendCallback(10107, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("GetSSOToken", "");
			break;

		case 20:
			CostTimeCollector.getInstance(coreListener.context).start("GetSSOTicket");
			CallbackFacade.sendCallback(10108, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("GetSSOTicket", "");
			break;

		case 21:
			CostTimeCollector.getInstance(coreListener.context).start("ModifyPassword");
			CallbackFacade.sendCallback(10109, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("ModifyPassword", "");
			break;

		case 22:
			CostTimeCollector.getInstance(coreListener.context).start("ResetPassword");
			CallbackFacade.sendCallback(10110, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("ResetPassword", "");
			break;

		case 23:
			// The timing wraps the whole JSON branch, and end is reached even when parsing fails.
			CostTimeCollector.getInstance(coreListener.context).start("GetSMSCode");
			try {
				// SmsActionType 0, or a missing key since the default is 0, is only logged and
				// sends no callback. Any other value sends 10111 with "{}", not the kernel data.
				if (new JSONObject(data).optInt("SmsActionType", 0) == 0) {
					Logger.log(0, "JJCoreEventListener", "getSMSCheckCodeEvent--actionType == 0");
				} else {
					String result = new JSONObject().toString();
					CallbackFacade.sendCallback(10111, errorCode, result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(0, "JJCoreEventListener", "getSMSCheckCodeEvent--e:" + e.toString());
			}
			CostTimeCollector.getInstance(coreListener.context).end("GetSMSCode", "");
			break;

		case 24:
			CostTimeCollector.getInstance(coreListener.context).start("QueryBindMobile");
			CallbackFacade.sendCallback(10112, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryBindMobile", "");
			break;

		case 25:
			try {
				// A missing AdviseType counts as 1. {"AdviseType":1} or {} sends 10113, while
				// {"AdviseType":2} sends 10114. The break inside the try leaves the outer switch
				// at once.
				if (1 == new JSONObject(data).optInt("AdviseType", 1)) {
					CallbackFacade.sendCallback(10113, errorCode, data);
					break;
				}
				CallbackFacade.sendCallback(10114, errorCode, data);
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(0, "JJCoreEventListener", "getAdviseNicknameEvent--e:" + e.toString());
			}
			break;

		case 26:
			CostTimeCollector.getInstance(coreListener.context).start("BindPhoneNumber");
			CallbackFacade.sendCallback(10115, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("BindPhoneNumber", "");
			break;

		case 45:
			CostTimeCollector.getInstance(coreListener.context).start("CheckIfNeedRealID");
			CallbackFacade.sendCallback(10134, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("CheckIfNeedRealID", "");
			break;

		case 156:
			// Some cases, such as this one, send their callback without any timing.
			CallbackFacade.sendCallback(10121, errorCode, data);
			break;

		case 214:
			CostTimeCollector.getInstance(coreListener.context).start("QueryMGWInfo");
			CallbackFacade.sendCallback(10132, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryMGWInfo", "");
			break;

		case 216:
			CostTimeCollector.getInstance(coreListener.context).start("PayCommonRequest");
			try {
				JSONObject object = new JSONObject(data);
				// optInt returns 0 when FuncID is missing, which falls into the unknown-funcID
				// log.
				int funcID = object.optInt("FuncID");
				// Only the Resp field, not the whole data, is forwarded; optString gives "" when
				// Resp is absent.
				String resp = object.optString("Resp");
				// FuncID 10001 sends 10301 tagged "PaySISyncCommonInfo", and 10002 sends 10302
				// tagged "PayPOCommonProc". Any other value only logs.
				if (funcID != 10001) {
					if (funcID != 10002) {
						Logger.log(0, "JJCoreEventListener", "commonPayRequestEvent -- funcID is unknown! funcID=" + funcID);
					} else {
						CallbackFacade.sendCallback(10302, errorCode, resp);
						costExtInfo = "PayPOCommonProc";
					}
				} else {
					CallbackFacade.sendCallback(10301, errorCode, resp);
					costExtInfo = "PaySISyncCommonInfo";
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(0, "JJCoreEventListener", "commonPayRequestEvent -- data is not JsonObject!");
			}
			// Closed with costExtInfo, which is still "" when FuncID was unknown or parsing
			// failed.
			CostTimeCollector.getInstance(coreListener.context).end("PayCommonRequest", costExtInfo);
			break;

		case 29:
			CostTimeCollector.getInstance(coreListener.context).start("QueryMobileBindInfo");
			try {
				JSONObject object = new JSONObject(data);
				// A missing MobileBindInfoType counts as 1.
				int bindInfoType = object.optInt("MobileBindInfoType", 1);
				// The type key is stripped before forwarding, so {"MobileBindInfoType":1,"x":5}
				// reaches 10116 as {"x":5}.
				object.remove("MobileBindInfoType");
				if (1 == bindInfoType) {
					String result = object.toString();
					CallbackFacade.sendCallback(10116, errorCode, result);
				} else if (2 == bindInfoType) {
					String result = new JSONObject().toString();
					CallbackFacade.sendCallback(10117, errorCode, result);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(0, "JJCoreEventListener", "queryMobileBindInfoEvent--e:" + e.toString());
			}
			CostTimeCollector.getInstance(coreListener.context).end("QueryMobileBindInfo", "");
			break;

		case 30:
			// Cases 30, 31, 33, 35, 37, 40 and 41 each forward data to a fixed callback id without
			// timing.
			CallbackFacade.sendCallback(10122, errorCode, data);
			break;

		case 31:
			CallbackFacade.sendCallback(10118, errorCode, data);
			break;

		case 32:
			CostTimeCollector.getInstance(coreListener.context).start("QueryAccountStatus");
			CallbackFacade.sendCallback(10119, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryAccountStatus", "");
			break;

		case 33:
			CallbackFacade.sendCallback(10123, errorCode, data);
			break;

		case 34:
			CostTimeCollector.getInstance(coreListener.context).start("GetRealIDInfo");
			// Real-ID queries and updates, cases 34 and 36, are each timed under their own tag.
			CallbackFacade.sendCallback(10129, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("GetRealIDInfo", "");
			break;

		case 35:
			CallbackFacade.sendCallback(10130, errorCode, data);
			break;

		case 36:
			CostTimeCollector.getInstance(coreListener.context).start("SetRealIDInfo");
			CallbackFacade.sendCallback(10131, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("SetRealIDInfo", "");
			break;

		case 37:
			CallbackFacade.sendCallback(10133, errorCode, data);
			break;

		case 38: {
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("PartnerLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 39:
			CostTimeCollector.getInstance(coreListener.context).start("ModifyFigureID");
			CallbackFacade.sendCallback(10126, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("ModifyFigureID", "");
			break;

		case 40:
			CallbackFacade.sendCallback(10127, errorCode, data);
			break;

		case 41:
			CallbackFacade.sendCallback(10128, errorCode, data);
			break;

		case 59000:
		case 59001:
		case 59002:
		case 59003:
		case 59004:
		case 59005:
			// These six types go to the listener's dispatchEvent with the protocol type and data;
			// the error code is not passed on.
			coreListener.dispatchEvent(protocolType, data);
			break;

		case 50:
			Logger.log(2, "JJCoreEventListener", "activateDeviceEvent errorCode:" + errorCode + ",data:" + data);
			// Besides the callback, the error code and data are logged at level 2.
			CallbackFacade.sendCallback(10053, errorCode, data);
			break;

		case 51:
			// Cases 51 and 52 time event-info modify and query under separate tags.
			CostTimeCollector.getInstance(coreListener.context).start("ModifyEvtInfoByTag");
			CallbackFacade.sendCallback(10257, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("ModifyEvtInfoByTag", "");
			break;

		case 52:
			CostTimeCollector.getInstance(coreListener.context).start("QueryEvtInfoByTag");
			CallbackFacade.sendCallback(10256, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryEvtInfoByTag", "");
			break;

		case 53:
			CostTimeCollector.getInstance(coreListener.context).start("CommonRequest");
			try {
				JSONObject object = new JSONObject(data);
				// A missing FuncID gives 0 and lands in the default log branch, which sends no
				// callback and leaves costExtInfo empty.
				int funcID = object.optInt("FuncID");
				String resp = object.optString("Resp");
				// Each known FuncID selects one callback id and one costExtInfo label for the end
				// call below. IDs such as 10010 and 10017 have no case and only log.
				switch (funcID) {
				case 10001:
					CallbackFacade.sendCallback(10251, errorCode, resp);
					costExtInfo = "GetAppCommodityInfo";
					break;
				case 10002:
					CallbackFacade.sendCallback(10252, errorCode, resp);
					costExtInfo = "GetUserCommodityLimit";
					break;
				case 10003: {
					// For 10003, 10007, 10008 and 10009, Resp is first passed through convertResp,
					// and the converted string is sent instead of the raw one.
					String converted = coreListener.convertResp(resp);
					CallbackFacade.sendCallback(10135, errorCode, converted);
					costExtInfo = "AAAMisc";
					break;
				}
				case 10004:
					CallbackFacade.sendCallback(10253, errorCode, resp);
					costExtInfo = "PushOriginalEvent";
					break;
				case 10005:
					CallbackFacade.sendCallback(10254, errorCode, resp);
					costExtInfo = "QueryIndex";
					break;
				case 10006:
					CallbackFacade.sendCallback(10136, errorCode, resp);
					costExtInfo = "GetUserSex";
					break;
				case 10007: {
					String converted = coreListener.convertResp(resp);
					CallbackFacade.sendCallback(10255, errorCode, converted);
					costExtInfo = "StatAppAccInfo";
					break;
				}
				case 10008: {
					String converted = coreListener.convertResp(resp);
					CallbackFacade.sendCallback(10137, errorCode, converted);
					costExtInfo = "GetSdkLoginParam";
					break;
				}
				case 10009: {
					String converted = coreListener.convertResp(resp);
					CallbackFacade.sendCallback(10258, errorCode, converted);
					costExtInfo = "CollectInfoFromApp";
					break;
				}
				case 10011:
					CallbackFacade.sendCallback(10259, errorCode, resp);
					costExtInfo = "GetTimeConditionInfo";
					break;
				case 10012:
					CallbackFacade.sendCallback(10260, errorCode, resp);
					costExtInfo = "UploadTimeOutEvt";
					break;
				case 10013:
					CallbackFacade.sendCallback(10261, errorCode, resp);
					costExtInfo = "GetOneKeyAuthSP";
					break;
				case 10014:
					CallbackFacade.sendCallback(10262, errorCode, resp);
					costExtInfo = "GetAreaInfo";
					break;
				case 10015:
					CallbackFacade.sendCallback(10263, errorCode, resp);
					costExtInfo = "GetWXQRLoginSign";
					break;
				case 10016:
					CallbackFacade.sendCallback(10264, errorCode, resp);
					costExtInfo = "SetGameInfo";
					break;
				case 10018:
					CallbackFacade.sendCallback(10265, errorCode, resp);
					costExtInfo = "QueryTouristInfo";
					break;
				case 10019:
					CallbackFacade.sendCallback(10267, errorCode, resp);
					costExtInfo = "SetRealIDByAliZFBAuth";
					break;
				case 10020:
					CallbackFacade.sendCallback(10266, errorCode, resp);
					costExtInfo = "GetAliZFBAuthInfo";
					break;
				case 10021:
					CallbackFacade.sendCallback(10140, errorCode, resp);
					costExtInfo = "QueryLoginTypeStatus";
					break;
				case 10022:
					CallbackFacade.sendCallback(10141, errorCode, resp);
					costExtInfo = "UnbindThirdAccount";
					break;
				case 10023:
					CallbackFacade.sendCallback(10268, errorCode, resp);
					costExtInfo = "AliZFBCertify";
					break;
				case 10024:
					CallbackFacade.sendCallback(10351, errorCode, resp);
					costExtInfo = "PurePayPayOrder";
					break;
				default:
					Logger.log(0, "JJCoreEventListener", "commonRequestEvent -- funcID is unknown! funcID=" + funcID);
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
				Logger.log(0, "JJCoreEventListener", "commonRequestEvent -- data is not JsonObject!");
			}
			// All FuncIDs share the "CommonRequest" timing tag, and costExtInfo tells them apart.
			CostTimeCollector.getInstance(coreListener.context).end("CommonRequest", costExtInfo);
			break;

		case 56: {
			// Real-name bind login and its confirm step, cases 56 and 57, follow the shared login
			// flow under callback 10104.
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("RealnameBindLogin", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 57: {
			HashMap<String, Object> costInfo = coreListener.getLoginCostInfo("RealnameBindLoginConfirm", true);
			Boolean haveStartTime = (Boolean) costInfo.get("haveStartTime");
			if (errorCode == 0) {
				data = coreListener.handleLoginData(data);
			}
			CallbackFacade.sendCallback(10104, errorCode, data);
			SdkState.reportLoginResult(coreListener.context, errorCode, data);
			if (haveStartTime) {
				String extInfo = (String) costInfo.get("extInfo");
				String methodTag = (String) costInfo.get("methodTag");
				CostTimeCollector.getInstance(coreListener.context).end(methodTag, extInfo);
			}
			break;
		}

		case 58:
			// Cases 58 and 59 each time a single callback under their own tag.
			CostTimeCollector.getInstance(coreListener.context).start("QueryAccountCalmState");
			CallbackFacade.sendCallback(10139, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryAccountCalmState", "");
			break;

		case 59:
			CostTimeCollector.getInstance(coreListener.context).start("BindThirdAccount");
			CallbackFacade.sendCallback(10142, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("BindThirdAccount", "");
			break;

		case 210:
			// Pay query types 210 to 212 each map to their own callback id and timing tag.
			CostTimeCollector.getInstance(coreListener.context).start("QueryPayOrderInfo");
			CallbackFacade.sendCallback(10154, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryPayOrderInfo", "");
			break;

		case 211:
			CostTimeCollector.getInstance(coreListener.context).start("QueryPayConf");
			CallbackFacade.sendCallback(10151, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryPayConf", "");
			break;

		case 212:
			CostTimeCollector.getInstance(coreListener.context).start("QueryMchPayConfInfo");
			CallbackFacade.sendCallback(10161, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("QueryMchPayConfInfo", "");
			break;

		case 251:
			// Only 251 of the message types 251 to 254 is timed.
			CostTimeCollector.getInstance(coreListener.context).start("RegisterForMsg");
			CallbackFacade.sendCallback(10171, errorCode, data);
			CostTimeCollector.getInstance(coreListener.context).end("RegisterForMsg", "");
			break;

		case 252:
			CallbackFacade.sendCallback(10172, errorCode, data);
			break;

		case 253:
			// Types 253 and 254 go to listener methods with the error code and data instead of
			// CallbackFacade.
			coreListener.notifyMessageEvent(errorCode, data);
			break;

		case 254:
			coreListener.cancelMessageEvent(errorCode, data);
			break;

		// Unlisted protocol types are silently ignored.
		default:
			break;
		}
	}

	/**
	 * Declares no methods; both dispatch paths cast it to CoreEventListener before use.
	 */
	public interface EventListener {
	}

	/**
	 * Assigned during field initialization, before the constructor runs, so the Handler built
	 * there receives it non-null.
	 */
	public Handler.Callback callback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// connectType 1 is the SAS connection, 2 the proxy connection
			switch (msg.what) {

			// connect success
			case 0:
				// Connect events are dropped when no listener has been set at handling time, with
				// no log.
				if (listener != null){
					// Unboxes the Integer that onConnectEvent packed into obj.
					int connectType = (Integer) msg.obj;
					CoreEventListener coreListener = (CoreEventListener) listener;
					Logger.log(0, "JJCoreEventListener", "connectSuccessEvent connectType:" + connectType);
					// Only type 1 picks the sas text; any other value picks the proxy text, so 2
					// gives "connect proxy success".
					String moment = 1 == connectType ? JsonUtils.toJsonPair("Moment", "connect sas success")
							: JsonUtils.toJsonPair("Moment", "connect proxy success");
					String eventData = SdkState.getWifiStrength(coreListener.context, moment);
					SdkState.reportEvent(coreListener.context, "jjgamesdk_on_connect_suc", eventData);
					// Only a proxy connection clears the disconnected flag and sends 10001. A SAS
					// success is only reported.
					if (2 == connectType) {
						SdkState.setDisconnected(false);
						CallbackFacade.sendCallback(10001, 0, "");
					}
				}
				break;

			// connect failed after all retries
			case 1:
				if (listener != null) {
					int connectType = (Integer) msg.obj;
					CoreEventListener coreListener = (CoreEventListener) listener;
					Logger.log(0, "JJCoreEventListener", "connectExceededRetryCountEvent connectType:" + connectType);
					String moment = 1 == connectType ? JsonUtils.toJsonPair("Moment", "connect sas failed")
							: JsonUtils.toJsonPair("Moment", "connect proxy failed");
					String eventData = SdkState.getWifiStrength(coreListener.context, moment);
					SdkState.reportEvent(coreListener.context, "jjgamesdk_on_connect_fail", eventData);
					// Unlike success and disconnect, a failure sends 10002 for either connect
					// type.
					CallbackFacade.sendCallback(10002, 0, "");
				}
				break;

			// connect timeout
			case 2:
				if (listener != null) {
					// A timeout is only logged; no report or callback follows.
					int connectType = (Integer) msg.obj;
					Logger.log(0, "JJCoreEventListener", "timeoutEvent connectType:" + connectType);
				}
				break;

			// disconnected
			case 3:
				if (listener != null) {
					int connectType = (Integer) msg.obj;
					CoreEventListener coreListener = (CoreEventListener) listener;
					Logger.log(0, "JJCoreEventListener", "disconnectEvent connectType:" + connectType);
					String moment = 1 == connectType ? JsonUtils.toJsonPair("Moment", "sas disconnect")
							: JsonUtils.toJsonPair("Moment", "proxy disconnect");
					String eventData = SdkState.getWifiStrength(coreListener.context, moment);
					SdkState.reportEvent(coreListener.context, "jjgamesdk_on_disconnect", eventData);
					// Only a proxy disconnect sends 10003. The disconnected flag is not changed in
					// this branch.
					if (2 == connectType) {
						CallbackFacade.sendCallback(10003, 0, "");
					}
				}
				break;

			// protocol response
			case 4:
				// Unpacks the fields onMessageResp packed, and dispatch therefore runs on the main
				// thread.
				notifyMsgDeal(KernelNotifier.this, msg.arg1, msg.arg2, (String) msg.obj);
				break;

			default:
				break;
			}
			// Returning false lets Handler also call its own handleMessage afterwards, which is
			// the default empty one since the Handler is not subclassed.
			return false;
		}
	};

}
