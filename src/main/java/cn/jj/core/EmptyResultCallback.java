/*
 * A PayCallback that ignores every result it receives, and its constructor discards the manager it
 * is given.
 */
package cn.jj.core;

import cn.jj.callback.PayCallback;

// 不做任何处理的回调
public class EmptyResultCallback implements PayCallback {

	public EmptyResultCallback(SdkManager manager) {
	}

	@Override
	public void onResult(int resultId, String retInfo) {
	}
}
