package com.ck.sdk.interfaces;

import android.app.Activity;

import com.ck.sdk.PayParams;
import com.ck.sdk.SDKParams;
import com.ck.sdk.bean.UserExtraData;

import org.json.JSONObject;

/**
 * 渠道sdk统一的接口
 *
 */
public interface ICKSDK {

	/**
	 * 初始化SDK
	 */
	public void initSDK(Activity activity, SDKParams params, JSONObject paramsPlugin);

	/**
	 * 开始登录
	 */
	public void login();

	/**
	 * 开始支付
	 * 
	 * @param params
	 */
	public void pay(PayParams params);

	/**
	 * 提交角色扩展数据
	 * 
	 * @param playerInfo
	 */
	public void submitExtraData(UserExtraData playerInfo);

	/**
	 * 同游戏退出方法
	 * 
	 * @param listener
	 */
	public void exit(ExitIAPListener listener);

}
