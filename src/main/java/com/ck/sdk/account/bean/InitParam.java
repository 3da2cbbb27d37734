/*
 * Holds the settings given at initialization: app and channel IDs, two login switches stored as
 * ints, an optional sub-app ID and a login area code. It is a plain mutable bean with a getter and
 * setter per field and no checks, so unset ints stay 0 and unset strings stay null.
 */
package com.ck.sdk.account.bean;

/**
 * 初始化参数类
 * 
 */
public class InitParam {

	/**
	 * 应用ID
	 */
	private String ckAppId;

	/**
	 * 该参数是由渠道提供的
	 */
	private String ckChannel;

	/**
	 * 该参数由CK后台提供
	 * 
	 */
	private int openWXLogin;

	/**
	 * 该参数由CK后台提供
	 * 
	 */
	private int openFBLogin;

	/**
	 * 该参数如果跟ckAppId是一样的就不用传，如果有异就必须传，填写CK后台的子游戏ID
	 */
	private String ckSubAppId;

	/**
	 * Login area code. The only named value is LoginArea.AREA_OVERSEA (2), so the default 0
	 * matches no constant.
	 */
	private int area;

	public static class LoginArea {
		public static final int AREA_OVERSEA = 2; // 国外
	}

	public String getCkAppId() {
		return ckAppId;
	}

	public void setCkAppId(String ckAppId) {
		this.ckAppId = ckAppId;
	}

	public String getCkChannel() {
		return ckChannel;
	}

	public void setCkChannel(String ckChannel) {
		this.ckChannel = ckChannel;
	}

	public int getOpenWXLogin() {
		return openWXLogin;
	}

	public void setOpenWXLogin(int openWXLogin) {
		this.openWXLogin = openWXLogin;
	}

	public int getOpenFBLogin() {
		return openFBLogin;
	}

	public void setOpenFBLogin(int openFBLogin) {
		this.openFBLogin = openFBLogin;
	}

	public String getCkSubAppId() {
		return ckSubAppId;
	}

	public void setCkSubAppId(String ckSubAppId) {
		this.ckSubAppId = ckSubAppId;
	}

	public int getArea() {
		return area;
	}

	public void setArea(int area) {
		this.area = area;
	}

}
