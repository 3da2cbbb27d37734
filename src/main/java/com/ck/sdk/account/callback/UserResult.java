package com.ck.sdk.account.callback;

/**
 * 用户操作返回码
 * 
 */
public class UserResult {
	/**
	 * 0:成功
	 * <p>
	 * 1:失败
	 * <p>
	 * 2:取消
	 * <p>
	 * 3:登出成功
	 */
	public static final int USER_RESULT_LOGIN_SUCC = 0;			// 登录 成功 id 为0
	public static final int USER_RESULT_LOGIN_FAIL = 1;			// 登录 失败 id 为1
	public static final int USER_RESULT_LOGIN_CANCEL = 2;		// 登录 取消 id 为2
	public static final int USER_RESULT_LOGOUT = 3;				// 注销 登出 id 为3

	public int code; // 结果码
	public String token;
	public String username;
	public String msg; 
	public int user_auth_status; // 用户实名认证的状态
	public int user_auth_control; // 实名认证控制的状态
	
}
