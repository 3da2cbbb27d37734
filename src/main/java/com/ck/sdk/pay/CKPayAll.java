/*
 * Opens the payment screen, CKPayActivity, through one lazily created shared instance, putting the
 * PayParams into the Intent under the key payParams. pay also keeps the caller's PayCallback in a
 * public field, replacing any earlier one; payFromChannel instead adds the pay type string under
 * payTypeStr and leaves the stored callback as it is.
 */
package com.ck.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ck.sdk.PayParams;
import com.ck.sdk.pay.activity.CKPayActivity;

/**
 * 
 * 支持外接支付类型资源
 * 
 */
public class CKPayAll {

	private static CKPayAll Instance;
	public static final int PAY_RESULT_LOGIN_SUCC = 0; // 支付成功
	public static final int PAY_RESULT_LOGIN_FAIL = 1; // 支付失败
	public static final int PAY_RESULT_LOGIN_CANCEL = 2; // 支付取消
	public PayCallback payCallback;

	private CKPayAll() {

	}

	public static CKPayAll getInstance() {
		if (Instance == null) {
			Instance = new CKPayAll();
		}
		return Instance;
	}

	/**
	 * 调起支付界面，保存回调
	 * 
	 * @param activity
	 * @param params
	 * @param payCallback
	 */
	public void pay(Activity activity, PayParams params, PayCallback payCallback) {
		this.payCallback = payCallback;
		Intent intent = new Intent(activity, CKPayActivity.class);
		intent.putExtra("payParams", params);
		activity.startActivity(intent);
	}
	/**
	 * 调起支付界面，直接传入支付类型
	 * 不保存回调
	 * 
	 * @param mcontext
	 * @param params
	 * @param payTypeStr
	 */
	public void payFromChannel(Context mcontext, PayParams params, String payTypeStr) {
		// Takes any Context rather than an Activity, so it can be started from a non-activity
		// caller.
		Intent intent = new Intent(mcontext, CKPayActivity.class);
		intent.putExtra("payParams", params);
		intent.putExtra("payTypeStr", payTypeStr);
		mcontext.startActivity(intent);

	}

	public interface PayCallback {
		void onFinish(int code, String msg);
	}

}
