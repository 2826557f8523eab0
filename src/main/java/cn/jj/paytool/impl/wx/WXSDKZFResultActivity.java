/*
 * Receives the pay response that the OpenSDK delivers through an intent and passes its outcome on
 * to WxPayHandler. onCreate and onNewIntent hand the current intent to WxApiManager's api, which
 * calls back onResp. onResp posts a 20001 message to the activity's own handler. handleMessage
 * packs the error code and error string into JSON, maps the code through
 * WxPayHandler.mapResultCode, sends the result on WxPayHandler's handler and finishes the
 * activity.
 */
package cn.jj.paytool.impl.wx;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.jj.alipay.WxPayHandler;
import cn.jj.wxapi.WxApiManager;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WXSDKZFResultActivity extends Activity implements
		IWXAPIEventHandler {
	/**
	 * The Handler is built without a Looper, so it runs on the thread that creates the activity;
	 * messages whose what is not 20001 are ignored.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == 20001) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("WXSDKZFErrCode", msg.arg2);
					jsonObject.put("WXSDKZFErrStr", String.valueOf(msg.obj));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				WxPayHandler payHandler = WxPayHandler.getInstance();
				int errCode = msg.arg2;
				String result = jsonObject.toString();
				// onResp puts resp.errCode in arg2, so the mapped code goes out as arg2 of a 1001
				// message, with 1035 as arg1 and the JSON text as obj.
				int resultCode = payHandler.mapResultCode(errCode);
				Message resultMsg = payHandler.handler.obtainMessage(1001, 1035, resultCode, result);
				payHandler.handler.sendMessage(resultMsg);
				//结束当前的Activity
				finish();
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WxApiManager.getInstance().api.handleIntent(getIntent(), this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come first so that getIntent returns the new intent; otherwise
		// handleIntent would handle the intent the activity was started with.
		setIntent(intent);
		WxApiManager.getInstance().api.handleIntent(getIntent(), this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// A response of any other command type is dropped and does not finish the activity.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			Message msg = handler.obtainMessage();
			msg.what = 20001;
			msg.arg1 = resp.errCode;
			msg.arg2 = resp.errCode; //传递错误代码
			msg.obj = resp.errStr; //错误消息
			handler.sendMessage(msg);
		}
	}
}
