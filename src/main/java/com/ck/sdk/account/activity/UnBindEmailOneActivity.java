/*
 * Asks the signed-in user to re-enter their password before an email can be unbound, and moves on
 * to the code-entry screen only after the server accepts it. The username is read from SPUtil, and
 * the typed password is checked through ApiClient.login as an MD5 digest. On success
 * UnBindEmailTwoActivity is started for a result. When it comes back with RESULT_OK under
 * REQUEST_CODE, this screen closes too, so both steps of the flow leave together.
 */
package com.ck.sdk.account.activity;

import android.content.Intent;
import android.os.Bundle;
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
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;

/**
 * 解绑邮箱 验证密码页面
 * 
 */
public class UnBindEmailOneActivity extends BaseActivity {

	private LinearLayout layoutBack;

	private TextView tvCkAccountUsername;

	private EditText etCkAccountPassword;

	private Button btnCkAccountConfirm;
	
	/**
	 * Request code checked in onActivityResult; only a result with this code and RESULT_OK closes
	 * this screen.
	 */
	public static final int REQUEST_CODE = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtils.getLayoutId(this,"activity_ck_account_unbind_email_1"));

		layoutBack = (LinearLayout) findViewById(ResourceUtils.getId(this,"layoutBack"));
		tvCkAccountUsername = (TextView) findViewById(ResourceUtils.getId(this,"tvCkAccountUsername"));
		etCkAccountPassword = (EditText) findViewById(ResourceUtils.getId(this,"etCkAccountPassword"));
		btnCkAccountConfirm = (Button) findViewById(ResourceUtils.getId(this,"btnCkAccountConfirm"));
		
		 tvCkAccountUsername.setText(SPUtil.getUsername(this));

		layoutBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnCkAccountConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String password = etCkAccountPassword.getText().toString();

				// An empty field stops here with a toast and no request; when networkErrToast
				// returns true, no login call is made either.
				if (TextUtils.isEmpty(password)) {
					int empty = ResourceUtils.getStringId(UnBindEmailOneActivity.this,"ck_account_center_modify_password_title_empty");
					Toast.makeText(UnBindEmailOneActivity.this, getString(empty),
							Toast.LENGTH_SHORT).show();
				} else if (!networkErrToast()) {

					// The password goes to the server as its MD5 digest, not as typed.
					String passwordMD = MD5.md5(password);

					// 密码由服务器验证（用登录接口）
					ApiClient.login(SPUtil.getUsername(UnBindEmailOneActivity.this), passwordMD, new GsonCallback() {
						@Override
						public void onError(Call call, Exception e, int id) {
							showNetworkErrToast();
						}

						@Override
						public void onResponse(ResponseResult response, int id) {
							// Any code other than SUCCESS_CODE is treated as a wrong password and
							// shown with one fixed message, not a code-specific one.
							if (response.result.a == ApiClient.SUCCESS_CODE) {

								Intent intent = new Intent(UnBindEmailOneActivity.this, UnBindEmailTwoActivity.class);
								// Started for a result so that a completed unbind in the next
								// screen also finishes this one through onActivityResult.
								startActivityForResult(intent, REQUEST_CODE);

							} else {
								int incorrect = ResourceUtils.getStringId(UnBindEmailOneActivity.this,"ck_account_modify_password_incorrect");
								Toast.makeText(UnBindEmailOneActivity.this, getString(incorrect),
										Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		});

	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The back button in the second screen calls finish without setResult, so resultCode is
		// RESULT_CANCELED and the user comes back here to retry.
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){
			LogUtil.iT("UnbindEmailActivityOne","finish");
			UnBindEmailOneActivity.this.finish();
		}
	}

}
