/*
 * Plain public-field holder that Gson fills from the server's JSON reply. Nested classes map
 * nested JSON objects, and absent keys leave nulls or zeros.
 */
package com.ck.sdk.account.bean;

/**
 * 服务端返回结果，字段名与JSON键对应
 */
public class ResponseResult {

	public Session session;
	public Result result;
	public User user;
	
	/** 用户认证状态 */
	public int userAuthStatus;

	public static class Session {

		public String a;
		public String b;

	}

	public static class Result {
		public int a;
		public String b;
	}

	public static class User {
		public String a;
		public String b;
		public String d;
		public String e;
		public String f;
		public int j;
		public int k;
		public String l;
		public String m;
	}

}
