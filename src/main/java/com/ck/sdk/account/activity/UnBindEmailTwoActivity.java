/*
 * Second step of unbinding an email: the user asks for a verification code by email, types it in,
 * and the server removes the email binding. The email shown in tvCkAccountUsername is read from
 * SPUtil, and sendEmail reads it back from that view. unbindEmail reads username, email and token
 * straight from SPUtil. Pressing send starts a countdown on the main-thread Handler that keeps the
 * send button disabled until it runs out. A successful unbind sets RESULT_OK and finishes, which
 * lets the first screen close as well.
 */
package com.ck.sdk.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 解绑邮箱 验证邮箱验证码页面
 * 
 */
public class UnBindEmailTwoActivity extends BaseActivity {

	private LinearLayout layoutBack;

	private TextView tvCkAccountUsername;

	private EditText etCkAccountEmailCode;

	private Button btnCkAccountSendEmail;

	/** 获取验证码的间隔 */
	private int time = 60;
	/**
	 * Bound to the looper of the thread that builds the activity, the main thread, so timeRunnable
	 * can change views directly.
	 */
	private Handler handler = new Handler();

	private Button btnCkAccountConfirm;
	/**
	 * Shown in onBefore and dismissed in onAfter of the unbind request only; sending the email
	 * shows no dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,"activity_ck_account_unbind_email_2"));
		progressDialog = new ProgressDialog(this);
		layoutBack = (LinearLayout) findViewById(ResourceUtils.getId(this,"layoutBack"));
		tvCkAccountUsername = (TextView) findViewById(ResourceUtils.getId(this,"tvCkAccountUsername"));
		etCkAccountEmailCode = (EditText) findViewById(ResourceUtils.getId(this,"etCkAccountEmailCode"));
		btnCkAccountSendEmail = (Button) findViewById(ResourceUtils.getId(this,"btnCkAccountSendEmail"));
		btnCkAccountConfirm = (Button) findViewById(ResourceUtils.getId(this,"btnCkAccountConfirm"));

		String email = SPUtil.getEmail(this);
		LogUtil.iT("email1111", email);
		tvCkAccountUsername.setText(SPUtil.getEmail(this));
		
		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCkAccountSendEmail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if (!networkErrToast()) {
					// The countdown starts together with the request and runs its full length
					// whatever the request's outcome.
					handler.post(timeRunnable);
					sendEmail();
				}

			}
		});

		btnCkAccountConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String emailCode = etCkAccountEmailCode.getText().toString();

				// An empty code gets a toast and no request; the networkErrToast check then
				// applies as it does on the send button.
				if (TextUtils.isEmpty(emailCode)) {
					int empty = ResourceUtils.getStringId(UnBindEmailTwoActivity.this,"ck_account_get_Verification_empty");
					Toast.makeText(UnBindEmailTwoActivity.this, getString(empty),
							Toast.LENGTH_SHORT).show();
				} else if (!networkErrToast()) {
					unbindEmail(emailCode);
				}
			}

		});

	}

	/**
	 * 发送验证码邮件
	 */
	private void sendEmail() {
		// Read from the label filled in onCreate, so it is the same SPUtil email that unbindEmail
		// sends.
		String email = tvCkAccountUsername.getText().toString();
		ApiClient.sendEmail(email, new GsonCallback() {

			@Override
			public void onResponse(ResponseResult response, int id) {
				int code = response.result.a;
				// A success shows nothing; any other code is mapped to a message through
				// ApiClient.getErrorMsg.
				if (code != ApiClient.SUCCESS_CODE) {
					String errorMsg = ApiClient
							.getErrorMsg(UnBindEmailTwoActivity.this, code);
					Toast.makeText(UnBindEmailTwoActivity.this, errorMsg,
							Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				showNetworkErrToast();
			}

		});

	}

	private void unbindEmail(String emailCode) {
		String username = SPUtil.getUsername(this);
		String email = SPUtil.getEmail(this);
		
		LogUtil.iT("email", email);
		
		String token = SPUtil.getToken(this);
		// Username, token and email are read from SPUtil at call time and sent together with the
		// typed code.
		ApiClient.unbindEmail(username,token,email, emailCode,
				new GsonCallback() {

					@Override
					public void onResponse(ResponseResult response, int id) {
						
						int code = response.result.a;
						
						if(code == ApiClient.SUCCESS_CODE){
							
							int success = ResourceUtils.getStringId(UnBindEmailTwoActivity.this,"ck_account_center_unbind_emial_success");
							Toast.makeText(UnBindEmailTwoActivity.this, getString(success),Toast.LENGTH_SHORT).show();
							// UnBindEmailOneActivity waits for RESULT_OK under its REQUEST_CODE to
							// close itself.
							setResult(RESULT_OK);
							finish();
							
						}else{
							String errorMsg = ApiClient.getErrorMsg(UnBindEmailTwoActivity.this,code);
							Toast.makeText(UnBindEmailTwoActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
						}
						
						
					}

					@Override
					public void onError(Call call, Exception e, int id) {
						LogUtil.iT("onError()", e.toString());
						showNetworkErrToast();
					}

					@Override
					public void onBefore(Request request, int id) {
						super.onBefore(request, id);
						progressDialog.show();
					}

					@Override
					public void onAfter(int id) {
						super.onAfter(id);
						progressDialog.dismiss();
					}

				});
	}

	private Runnable timeRunnable = new Runnable() {

		@Override
		public void run() {
			// Each run lowers time by one. The first post turns 60 into 59, shows 59 plus the
			// again-text, disables the button and reposts after 1000 ms. The run at about 59 s
			// brings time to 0, so the button is disabled for about 59 seconds.
			time--;
			if (time == 0) {
				// Reset here so that the next tap counts down from 60 again.
				time = 60;
				int getCode = ResourceUtils.getStringId(UnBindEmailTwoActivity.this,"ck_account_get_Verification_code");
				btnCkAccountSendEmail.setText(getString(getCode));

				btnCkAccountSendEmail.setEnabled(true);

			} else {

				int getCodeAgain = ResourceUtils.getStringId(UnBindEmailTwoActivity.this,"ck_account_get_Verification_code_again");
				btnCkAccountSendEmail.setText(time + getString(getCodeAgain));
				btnCkAccountSendEmail.setEnabled(false);
				handler.postDelayed(timeRunnable, 1000);
			}

		}
	};

	@Override
	protected void onDestroy() {
		// Removes pending countdown posts so the runnable does not touch this activity's views
		// after it is destroyed.
		handler.removeCallbacks(timeRunnable);
		super.onDestroy();
	}
}
