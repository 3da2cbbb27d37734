/*
 * Holds the payment module's version as a public static string.
 */
package com.ck.sdk.pay;

/**
 * 公共支付模块的版本
 * 
 */

public class PayVersion {
	public static String SDK_VERSION = "1.0.6";
	private String SDK_DESC = "v1.0.6   CKPayAll类增加对外接口，直接传入支付类型str";

}
