/*
 * Registration dialog that prefills, validates and submits a new account. Opening it logs entry
 * events, loads the saved account list from shared preferences and, when the network is up, asks
 * ApiClient for suggested values to put into the two inputs. The register button checks the inputs
 * locally and then sends the username with the MD5 of the password. On success the new account is
 * put at the front of the saved list, values are passed to SPUtil and a UserResult goes to
 * CKAccountCenter, either directly or through the ID card tip. show() creates the progressDialog
 * that both request callbacks dismiss.
 */
package com.ck.sdk.account.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class RegisterDialog extends BaseDialog {
	
	private EditText etUsername;
	private EditText etPassword;
	private CheckBox cbAgreeTerms;
	private TextView btnBack;
	private Button btnRegister;
	private String password;
	/**
	 * Parallel lists: the password at index i belongs to the user at index i. getUserList fills
	 * both and saveUser reads them back, so they must always grow together.
	 */
	private List<String> users = new ArrayList<String>();
	private List<String> passwords = new ArrayList<String>();

	public RegisterDialog(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_register_new");
	}
	
	@Override
	protected void initView() {
		// 提交注册进入该界面事件
		SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_QUICK_REGISTER);
		// ShowFBBindAccountDialog.show compares against this value before it submits its own show
		// event, then overwrites it with "login".
		GameState.gameLastState = "enroll";

		// Must run before any saveUser call, because saveUser rebuilds the whole preference string
		// from these lists and would otherwise drop the earlier accounts.
		getUserList();

		this.etUsername = (EditText) this.rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountUser"));
		this.etPassword = (EditText) this.rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountPassword"));
		this.cbAgreeTerms = (CheckBox) this.rootView
				.findViewById(ResourceUtils.getId(mContext, "cbCkAccountAgreeTerms"));
		this.btnBack = (TextView) this.rootView.findViewById(ResourceUtils.getId(mContext,
				"btnCkAccountBack"));
		this.btnRegister = (Button) this.rootView.findViewById(ResourceUtils.getId(mContext,
				"btnCkAccountRegister"));

		// Going back closes this dialog and reuses the existing LoginDialog.INSTANCE if there is
		// one, creating a new LoginDialog only when it is null.
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 提交返回按钮事件
				SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_BACK_TO_LOGIN_VIEW);
				RegisterDialog.this.dismiss();
				if (LoginDialog.INSTANCE == null) {
					new LoginDialog(RegisterDialog.this.mContext).show();
				} else {
					LoginDialog.INSTANCE.show();
				}
			}
		});

		this.btnRegister.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// Checks run in a fixed order: empty username, username format, empty password,
				// password format. The first failure shows its toast and nothing is sent.
				String username = RegisterDialog.this.etUsername.getText().toString();
				if (TextUtils.isEmpty(username)) {
					int id = ResourceUtils.getStringId(RegisterDialog.this.mContext,
							"ck_account_username_empty");
					Toast.makeText(RegisterDialog.this.mContext,
							RegisterDialog.this.mContext.getString(id), Toast.LENGTH_SHORT).show();
				} else if (!AppUtil.checkUserName(username)) {
					int id = ResourceUtils.getStringId(RegisterDialog.this.mContext,
							"ck_account_register_username_hint1");
					Toast.makeText(RegisterDialog.this.mContext,
							RegisterDialog.this.mContext.getString(id), Toast.LENGTH_SHORT).show();
				}else{
					
					// The password is kept in a field, not a local, and is read only after the
					// username has passed both checks.
					RegisterDialog.this.password = RegisterDialog.this.etPassword.getText().toString();
					if (TextUtils.isEmpty(RegisterDialog.this.password)) {
						int id = ResourceUtils.getStringId(RegisterDialog.this.mContext,
								"ck_account_modify_password_empty");
						Toast.makeText(RegisterDialog.this.mContext,
								RegisterDialog.this.mContext.getString(id), Toast.LENGTH_SHORT).show();
					} else if (!AppUtil.checkPassword(RegisterDialog.this.password)) {
						int id = ResourceUtils.getStringId(RegisterDialog.this.mContext,
								"ck_account_modify_password_format_incorrect");
						Toast.makeText(RegisterDialog.this.mContext,
								RegisterDialog.this.mContext.getString(id), Toast.LENGTH_SHORT).show();
					}else {
						// Registration is sent only when networkErrToast returns false.
						if(!RegisterDialog.this.networkErrToast()){
							RegisterDialog.this.oneQuickRegister(username, RegisterDialog.this.password);	
						}
					}
				}
			}
		});

		// The prefill request is made only with a network, the same condition show() uses to open
		// the spinner, because this request's onAfter is what closes it.
		if (DeviceUtil.isNetWorkAvailable(mContext)) {
			getQuickRegisterInfo();
		}
	}
	
	
	/**
	 * Entries are split on ';' and each is split at its last ':', so a name may itself contain
	 * ':'. For example "a:b:;c:x;" gives user "a:b" with password "" and user "c" with password
	 * "x". Parts with no ':' are skipped, including the single "" that an empty preference splits
	 * into. If a name repeats, only its first entry is kept.
	 */
	private void getUserList() {
		String spTmp = SPUtil.getString(this.mContext, "ckaccount_user_list", "");
		String[] usernameAndPasswords = spTmp.split(";");
		int length = usernameAndPasswords.length;
		LogUtil.iT("length", length);
		for (int i = 0; i < length; i++) {
			if (usernameAndPasswords[i].contains(":")) {
				int lastIndex = usernameAndPasswords[i].lastIndexOf(":");
				String uName = usernameAndPasswords[i].substring(0, lastIndex);
				String pWord = usernameAndPasswords[i].substring(lastIndex + 1,
						usernameAndPasswords[i].length());
				boolean isSome = false;
				for (int j = 0; j < this.users.size(); j++) {
					if (uName.equals(this.users.get(j))) {
						isSome = true;
						break;
					}
				}
				if (!isSome) {
					this.users.add(uName);
					this.passwords.add(pWord);
				}
			}
		}
	}
	
	/**
	 * The new entry is written before all existing ones, so the newest account comes first. For
	 * example, with users ["c"] and passwords ["x"], saveUser("n", "") stores "n:;c:x;". An older
	 * entry with the same name is not removed, but getUserList keeps only the first, newer one.
	 */
	private void saveUser(String username, String password) {
		StringBuilder sb = new StringBuilder();
		if (!this.users.isEmpty()) {
			for (int i = 0; i < this.users.size(); i++) {
				sb.append(this.users.get(i) + ":" + this.passwords.get(i) + ";");
			}
			String spString = username + ":" + password + ";";
			SPUtil.setString(this.mContext, "ckaccount_user_list", spString + sb.toString());
		} else {
			String spString = username + ":" + password + ";";
			SPUtil.setString(this.mContext, "ckaccount_user_list", spString);
		}
	}
	
	
	/**
	 * 获取一键注册信息
	 */
	private void getQuickRegisterInfo() {
		ApiClient.getQuickRegisterInfo(new GsonCallback() {
			@Override
			public void onResponse(ResponseResult response, int id) {
				int code = response.result.a;
				// Any code other than SUCCESS_CODE logs a fail event carrying that code and shows
				// a toast, leaving the inputs empty for the user to fill in.
				if (code != ApiClient.SUCCESS_CODE) {
					// error
					SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_QUICK_REGISTER_FAIL, null, code + "",
							"获取注册信息失败", null);
					int id2 = ResourceUtils
							.getStringId(RegisterDialog.this.mContext,
									"ck_account_get_info_fail");
					Toast.makeText(RegisterDialog.this.mContext,
							RegisterDialog.this.mContext.getString(id2), Toast.LENGTH_SHORT)
							.show();
				} else {
					// Copies response.user.a and response.user.b into the inputs, so the user can
					// register them as they are or edit them first.
					RegisterDialog.this.etUsername.setText(response.user.a);
					RegisterDialog.this.etPassword.setText(response.user.b);

					// 提交获取注册信息成功事件
					SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_QUICK_REGISTER_SUC);
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.iT("onError()", e.toString());
				showNetworkErrToast();
				SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_QUICK_REGISTER_FAIL, null, null,
						"网络异常", null);
			}

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				LogUtil.iT("onBefore()", "");
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				LogUtil.iT("onAfter()", "");
				// Closes the spinner opened in show(). This runs after both onResponse and
				// onError.
				progressDialog.dismiss();
			}
		});
	}
	
	/**
	 * 一键注册
	 */
	private void oneQuickRegister(final String username, final String password) {
		// 提交一键注册事件
		SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_REGISTER);
		// Only the MD5.md5 result goes to the server. The plain password stays in the password
		// field.
		String passwordMD5 = MD5.md5(password);
		ApiClient.oneQuickRegister(username, passwordMD5, new GsonCallback() {
			@Override
			public void onResponse(ResponseResult response, int id) {
				int code = response.result.a;
				if (code != ApiClient.SUCCESS_CODE) {
					// 注册失败
					SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_REGISTER_FAIL, null, code + "",
							"注册失败", null);
					String errorMsg = ApiClient.getErrorMsg(RegisterDialog.this.mContext, code);
					Toast.makeText(RegisterDialog.this.mContext, errorMsg, Toast.LENGTH_SHORT).show();
				} else {
					// 注册成功
					SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_REGISTER_SUC);
					// The name saved and reported is the one the server returns, not the text
					// typed in etUsername.
					String username = response.user.a;
					saveUser(username, "");// 只存账号，不存密码
					saveCurrentImage();
					RegisterDialog.this.dismiss();

					SPUtil.setUsername(RegisterDialog.this.mContext, username);
					SPUtil.setEmail(RegisterDialog.this.mContext, response.user.d); 
					SPUtil.setToken(RegisterDialog.this.mContext, response.session.a);
					LogUtil.iT("email", response.user.d);
					UserResult userResult = new UserResult();
					userResult.code = UserResult.USER_RESULT_LOGIN_SUCC;
					userResult.username = username;
					userResult.token = response.session.a;

					// The login type is set before the login events and before any user callback
					// is sent.
					CKAccountCenter.getInstance().setLoginType(CKAccountCenter.LoginType.CKHD.index);

					// 提交登录事件
					CKAppEvents.getInstance().login(userResult.username);
					CKAppEvents.getInstance().register(username);
					// 保存当前账号实名认证信息
					SPUtil.setUserAuthStatus(mContext, String.valueOf(response.user.j));                               
					SPUtil.setUserAuthControl(mContext, String.valueOf(response.user.k));
					
					userResult.user_auth_status = response.user.j;
					int user_auth_control = response.user.k;
					// Status 0 with control 0, or any nonzero status, sends the callback at once.
					// Status 0 with a nonzero control hands that control value to
					// showBindIdCardTipDialog instead. For example, j = 0 and k = 2 opens the tip
					// with 2.
					if (userResult.user_auth_status == 0){
						if(user_auth_control == 0){
							CKAccountCenter.getInstance().sendUserCallback(userResult);
						}else{
							// 未实名认证时按控制级别弹出绑定身份证提示
							CKAccountCenter.getInstance().showBindIdCardTipDialog(user_auth_control, userResult);
						}
					}else{
						CKAccountCenter.getInstance().sendUserCallback(userResult);
					}
				}
			}

			@Override
			public void onError(Call call, Exception e, int id) {
				LogUtil.iT("onError()", e.toString());
				SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_REGISTER_FAIL, null, null,
						"网络异常", null);
				showNetworkErrToast();
			}

			@Override
			public void onBefore(Request request, int id) {
				super.onBefore(request, id);
				// The spinner covers the whole register request and is closed again in onAfter.
				progressDialog.show();	
			}

			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
		});
	}
	
	@Override
	public void show() {
		super.show();
		// A new ProgressDialog is built on every show(), with its text taken from the
		// ck_account_loading string resource.
		progressDialog = new ProgressDialog(mContext);			
		progressDialog.setMessage(mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_loading")));
		if (DeviceUtil.isNetWorkAvailable(mContext)) {// 没网不请求注册信息，也就没有关转圈的回调
			progressDialog.show();
		}
	}
}
