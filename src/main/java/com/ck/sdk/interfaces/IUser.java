package com.ck.sdk.interfaces;

import com.ck.sdk.bean.UserExtraData;

/**
 * User部分，需要被渠道sdk或者其他平台实现
 * 
 */
public interface IUser {
	public static final int ASYNACTION_TYPE0 = 0;
	public static final int PLUGIN_TYPE = 1;

	/**
	 * 开始登录
	 */
	public void login();

	/**
	 * 显示用户中心
	 * 
	 * @return
	 */
	public boolean showAccountCenter();

	/**
	 * 切换账号
	 */
	public void switchLogin();

	/**
	 * 注销
	 */
	public void logout();

	/**
	 * 是否支持CP直接调用注销方法
	 * 
	 * @return
	 */
	public boolean isSupportLogout();

	/**
	 * 用户积分的兑换
	 */
	public void toStore();

	/**
	 * 退出积分兑换界面
	 */
	public void exitStore();

	/**
	 * 同游戏退出方法
	 * 
	 * @param listener
	 */
	public void exit(ExitIAPListener listener);

	/**
	 * 是否支持渠道内实现的“用户中心”页面
	 * 
	 * @return
	 */
	public boolean isSupportAccountCenter();

	/**
	 * 带参数的登录
	 */
	public void login(String string);

	/**
	 * 游戏和渠道的统一异步处理方法
	 * 
	 * @param jsonStr
	 * @param type
	 */
	public void asyncAction(String jsonStr, int type);

	/**
	 * 游戏调用查询防沉迷接口
	 */
	public void queryAntiAddiction();

	/**
	 * 游戏调用实名注册接口
	 */
	public void realNameRegister();

	/**
	 * 提交角色扩展数据
	 * 
	 * @param playerInfo
	 */
	public void submitExtraData(UserExtraData playerInfo);

}
