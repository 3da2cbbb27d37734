package com.ck.sdk.account.callback;

/**
 * 用户相关回调
 * 
 */
public interface UserCallback {

	/**
	 * 用UserResult对象通知用户操作结果
	 * 
	 * @param result
	 *            用户操作结果
	 */
	public void onFinish(UserResult result);
}
