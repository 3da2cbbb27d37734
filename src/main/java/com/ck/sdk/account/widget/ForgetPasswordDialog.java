/*
 * Runs the first steps of password recovery. The user enters a username and solves an image
 * captcha fetched from the server; the server then checks the code and reports whether a phone or
 * email is bound to the account. A bound phone takes precedence over email, and either one leads
 * to ModifyPasswordDialog after its static type flag is set. The static username field carries the
 * name between openings and is re-read from the input box before every request. Back returns to
 * the shared LoginDialog instance.
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.http.okhttp.callback.BitmapCallback;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

public class ForgetPasswordDialog extends BaseDialog {

	/**
	 * Static, so a value set before the dialog opens pre-fills the box in initView, and the last
	 * name typed here persists after the dialog closes.
	 */
	public static String username; // 用户名

	private EditText etCkAccountUsername;
	private EditText etCkAccountVerCode;
	private ImageView ivShowCode;
	private TextView btnBack; // 返回
	private Button btnConfirm; // 确定

	public ForgetPasswordDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_forget_password");
	}

	@Override
	protected void initView() {
		etCkAccountUsername = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountUsername"));
		etCkAccountVerCode = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountVerCode"));
		ivShowCode = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "ivShowCode"));
		btnBack = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountBack"));
		btnConfirm = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountConfirm"));

		ivShowCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getVerificationCode();
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				LoginDialog.INSTANCE.show();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkImageCode();
			}
		});

		// A captcha is requested as soon as the view is built, using the pre-filled name. Tapping
		// the image fetches a fresh one.
		etCkAccountUsername.setText(username);
		getVerificationCode();
	}

	/**
	 * 获取验证码
	 */
	private void getVerificationCode() {
		// Returns without a request when networkErrToast reports true, which leaves any earlier
		// image in place.
		if (networkErrToast()) {
			return;
		}
		// The name is read just before the request, so the request uses whatever is typed now even
		// if it differs from the pre-filled value.
		username = etCkAccountUsername.getText().toString();
		ApiClient.getVerificationCode(username, new BitmapCallback() {
			@Override
			public void onResponse(Bitmap response, int id) {
				LogUtil.iT("", response.toString());
				ivShowCode.setImageBitmap(response);
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.iT("", e.toString());
				showNetworkErrToast();
			}
		});
	}

	/**
	 * 检测验证码是否正确
	 */
	private void checkImageCode() {
		final String imageCode = etCkAccountVerCode.getText().toString();
		// 判断验证码是否为空
		if (TextUtils.isEmpty(imageCode)) {
			int ck_account_input_Verification_code = ResourceUtils.getStringId(mContext, "ck_account_input_Verification_code");
			Toast.makeText(mContext, mContext.getString(ck_account_input_Verification_code), Toast.LENGTH_SHORT).show();
			return;
		}
		if (networkErrToast()) {
			return;
		}
		// Read again in case the name was edited after the captcha was fetched. The same value is
		// passed on to getBindInformation along with the code.
		username = etCkAccountUsername.getText().toString();
		ApiClient.checkImageCode(username, imageCode, new GsonCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.iT("e", e.toString());
				showNetworkErrToast();
			}

			@Override
			public void onResponse(ResponseResult response, int id) {
				LogUtil.iT("response", response);
				// Only SUCCESS_CODE moves on to the binding lookup. Any other code is turned into
				// a message by ApiClient.getErrorMsg.
				final int resultCode = response.result.a;
				if (resultCode == ApiClient.SUCCESS_CODE) {
					getBindInformation(username, imageCode);
				} else {
					String errorMsg = ApiClient.getErrorMsg(mContext, resultCode);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 是否绑定邮箱，绑定邮箱需要修改密码就需要往邮箱发送验证码
	 */
	private void getBindInformation(final String username, String code) {
		ApiClient.getBindInformation(username, code, new GsonCallback() {
			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.iT("onError()", e.toString());
				showNetworkErrToast();
			}

			@Override
			public void onBefore(Request request, int id) {
				// The spinner covers only this second request and is dismissed in onAfter.
				super.onBefore(request, id);
				progressDialog.show();
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}

			@Override
			public void onResponse(ResponseResult response, int id) {
				int resultCode = response.result.a;
				if (resultCode == ApiClient.SUCCESS_CODE) { // 绑定邮箱了或者手机号了
					// Field e is checked before d, so an account with both a phone and an email
					// continues by phone.
					if (!TextUtils.isEmpty(response.user.e)) { // 绑定手机号
						// The static mode is set before the new dialog is built and shown. The
						// destination value is passed alongside the username.
						ModifyPasswordDialog.ModifyPasswordType = ModifyPasswordDialog.ModifyPasswordType_PHONE;
						dismiss();
						ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(mContext, username, response.user.e);
						modifyPasswordDialog.show();
					} else if (!TextUtils.isEmpty(response.user.d)) { // 绑定邮箱
						ModifyPasswordDialog.ModifyPasswordType = ModifyPasswordDialog.ModifyPasswordType_EMAIL;
						dismiss();
						ModifyPasswordDialog modifyPasswordDialog = new ModifyPasswordDialog(mContext, username, response.user.d);
						modifyPasswordDialog.show();
					} else {
						// With neither contact bound, only a toast is shown and this dialog stays
						// open.
						int ck_account_center_unbind_email_phone = ResourceUtils.getStringId(mContext, "ck_account_center_unbind_email_phone");
						Toast.makeText(mContext, mContext.getString(ck_account_center_unbind_email_phone), Toast.LENGTH_SHORT).show();
					}
				} else {
					String errorMsg = ApiClient.getErrorMsg(mContext, resultCode);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

}
