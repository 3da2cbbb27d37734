/*
 * Lets a user reset their password with a verification code sent to their phone or e-mail, then
 * hands them back to the login dialog. The static ModifyPasswordType picks the channel and is read
 * by initView, the send-code button and the confirm button, so it must be set before the dialog is
 * built. The send button starts a 60-second countdown and requests a code. Confirm validates the
 * input and sends the code with the MD5 of the new password. On success it rewrites the stored
 * account list so this user comes first with an empty password.
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ModifyPasswordDialog extends BaseDialog {
	public static final int ModifyPasswordType_PHONE=0;
	public static final int ModifyPasswordType_EMAIL=1;
	/**
	 * Shared by every instance. With a value other than the two constants, initView sets the label
	 * to null, send only starts the countdown, and confirm sends nothing after validation.
	 */
	public static int ModifyPasswordType=ModifyPasswordType_PHONE;
	
	private TextView tvCkAccountEmailName;
	private TextView tvCkAccountEmail;
	private Button btnCkAccountSendEmail;
	private EditText etCkAccountEmailCode;
	private EditText etCkAccountPassword;
	private TextView btnBack;
	private Button btnConfirm;
	private String username;
	private String emailOrPhone;
	/**
	 * Seconds left on the countdown; set back to 60 when it reaches zero.
	 */
	private int time=60;
	private Handler handler=new Handler();
	// Countdown for the "get verification code" button, ticking once per second
	private Runnable timeRunnable=new Runnable() {
		
		@Override
		public void run() {
			// The first run is posted with no delay, so the button shows 59 at once. Each later
			// run is delayed 1000 ms. On the 60th run time hits 0, the label and enabled state
			// return, and nothing is reposted, which ends the loop.
			time--;
			if (time==0) {
				time=60;
				int getCode=ResourceUtils.getStringId(mContext, "ck_account_get_Verification_code");
				btnCkAccountSendEmail.setText(mContext.getString(getCode));
				btnCkAccountSendEmail.setEnabled(true);
			}else {
				int getCodeAgain=ResourceUtils.getStringId(mContext, "ck_account_get_Verification_code_again");
				
				btnCkAccountSendEmail.setText(time + mContext.getString(getCodeAgain));
				btnCkAccountSendEmail.setEnabled(false);
				handler.postDelayed(timeRunnable, 1000);
			}
		}
	};
	/**
	 * Parallel lists filled by getUserList, where passwords.get(i) belongs to users.get(i). Being
	 * fields, they keep their entries across calls within this dialog.
	 */
	private List<String> users=new ArrayList<>();
	private List<String> passwords=new ArrayList<>();
	
	public ModifyPasswordDialog(Context context, String username, String emailOrPhone) {
		super(context);
		this.username=username;
		this.emailOrPhone=emailOrPhone;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_modify_password");
	}

	@Override
	protected void initView() {
		tvCkAccountEmailName=(TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tvCkAccountEmailName"));
		tvCkAccountEmail=(TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tvCkAccountEmail"));
		btnCkAccountSendEmail=(Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountSendEmail"));
		etCkAccountEmailCode=(EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountEmailCode"));
		etCkAccountPassword=(EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountPassword"));
		btnBack=(TextView) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountBack"));
		btnConfirm=(Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountConfirm"));
		btnCkAccountSendEmail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( !networkErrToast() ){
					// The countdown starts before the request is sent and runs its full length
					// whatever the outcome. Because the button is disabled from the first tick, a
					// second request cannot be made until the countdown ends.
					handler.post(timeRunnable);
					if(ModifyPasswordType==ModifyPasswordType_PHONE){
						sendPhone();
					}else if( ModifyPasswordType==ModifyPasswordType_EMAIL){
						sendEmail();
					}
				}
			}
		});
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dismissing this dialog and showing the shared login dialog returns the user to
				// login.
				dismiss();
				LoginDialog.INSTANCE.show();
			}
		});
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				modifyPassword();
			}
		});
		// Show the phone number or e-mail with its middle part masked
		String maskedEmailOrPhone=null;
		if(ModifyPasswordType == ModifyPasswordType_PHONE){
			int phone=ResourceUtils.getStringId(mContext, "ck_account_center_phone");
			tvCkAccountEmailName.setText(mContext.getString(phone));
			etCkAccountEmailCode.setHint(ResourceUtils.getStringId(mContext, "ck_account_modify_password_phone_code_hint"));
			// Needs at least 7 characters or substring throws; for example, 12345678901 becomes
			// 123****8901.
			maskedEmailOrPhone=emailOrPhone.substring(0, 3)+"****"+emailOrPhone.substring(7, emailOrPhone.length());
		}else if(ModifyPasswordType==ModifyPasswordType_EMAIL){
			int emailName=ResourceUtils.getStringId(mContext, "ck_account_center_email");
			tvCkAccountEmailName.setText(mContext.getString(emailName));
			etCkAccountEmailCode.setHint(ResourceUtils.getStringId(mContext, "ck_account_modify_password_email_code_hint"));
			maskedEmailOrPhone=emailOrPhone.substring(0, Math.min(3, emailOrPhone.indexOf("@")))+"****"+emailOrPhone.substring(emailOrPhone.indexOf("@"), emailOrPhone.length());
		}
		tvCkAccountEmail.setText(maskedEmailOrPhone);
	}

	private void sendEmail() {
		ApiClient.sendEmail(emailOrPhone, new GsonCallback() {
			
			@Override
			public void onResponse(ResponseResult response, int id) {
				// Only a result other than ApiClient.SUCCESS_CODE is acted on, by showing its
				// mapped error text. On success the running countdown is the only feedback.
				int code = response.result.a;
				if( code == ApiClient.SUCCESS_CODE ){
					
				}else{
					String errorMsg = ApiClient.getErrorMsg(mContext, code);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				showNetworkErrToast();
			}
		});
	}
	private void sendPhone() {
		// Same handling as sendEmail, but the code is requested for the phone number.
		ApiClient.sendPhone(emailOrPhone,new GsonCallback() {
			
			@Override
			public void onResponse(ResponseResult response, int id) {
				int code = response.result.a;
				if( code == ApiClient.SUCCESS_CODE ){
					
				}else{
					String errorMsg = ApiClient.getErrorMsg(mContext, code);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
				}
			}
			
			@Override
			public void onError(Call call, Exception e, int id) {
				showNetworkErrToast();
			}
		});
	}

	private void modifyPassword() {
		String emailCode=etCkAccountEmailCode.getText().toString();
		String password=etCkAccountPassword.getText().toString();
		// Checks run in order: both fields filled, then password format, then network. Any failure
		// shows a toast and sends no request.
		if( TextUtils.isEmpty(emailCode) || TextUtils.isEmpty(password) ){
			int message=ResourceUtils.getStringId(mContext, "ck_account_fill_complete_message");
			Toast.makeText(mContext, mContext.getString(message), Toast.LENGTH_SHORT).show();
			return;
		}
		if(!AppUtil.checkPassword(password)){
			int incorrect=ResourceUtils.getStringId(mContext, "ck_account_modify_password_format_incorrect");
			Toast.makeText(mContext, mContext.getString(incorrect), Toast.LENGTH_SHORT).show();
		}else if(!networkErrToast()){
			if(ModifyPasswordType==ModifyPasswordType_PHONE){
				modifyPasswordByPhone(emailCode, password);
			}else if(ModifyPasswordType==ModifyPasswordType_EMAIL){
				modifyPasswordByEmail(emailCode, password);
			}
		}
	}

	private void modifyPasswordByEmail(String emailCode, final String password) {
		// Only the MD5 of the new password is sent, together with the username, the unmasked
		// emailOrPhone and the entered code.
		ApiClient.modifyPasswordByEmail(username, emailOrPhone, emailCode,MD5.md5(password), new GsonCallback() {
			
			@Override
			public void onResponse(ResponseResult response, int id) {
				int code=response.result.a;
				if( code==ApiClient.SUCCESS_CODE){
					int success=ResourceUtils.getStringId(mContext, "ck_account_center_modify_password_title_success");
					Toast.makeText(mContext, mContext.getString(success), Toast.LENGTH_SHORT).show();
					// getUserList must run before saveUser, because saveUser rebuilds the stored
					// list from the users and passwords fields. Without it the list would be
					// overwritten with only this account.
					getUserList();
					saveUser(username, "");// 只存账号，不存密码
					dismiss();
					LoginDialog.INSTANCE.show();
				}else{
					String errorMsg = ApiClient.getErrorMsg(mContext, code);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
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
				// onBefore and onAfter bracket the request, so the progress dialog stays up while
				// it is in flight.
				progressDialog.show();
			}
			@Override
			public void onAfter(int id) {
				super.onAfter(id);
				progressDialog.dismiss();
			}
		});
	}

	private void modifyPasswordByPhone(String emailCode, final String password) {
		// Same flow as modifyPasswordByEmail, differing only in the ApiClient call used.
		ApiClient.modifyPasswordByPhone(username, emailOrPhone, emailCode, MD5.md5(password), new GsonCallback() {
			
			@Override
			public void onResponse(ResponseResult response, int id) {
				int code=response.result.a;
				if( code==ApiClient.SUCCESS_CODE){
					int success=ResourceUtils.getStringId(mContext, "ck_account_center_modify_password_title_success");
					Toast.makeText(mContext, mContext.getString(success), Toast.LENGTH_SHORT).show();
					getUserList();
					saveUser(username, "");// 只存账号，不存密码
					dismiss();
					LoginDialog.INSTANCE.show();
				}else{
					String errorMsg = ApiClient.getErrorMsg(mContext, code);
					Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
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
	// Loads the stored "username:password;" entries, skipping duplicate usernames
	private void getUserList() {
		// The stored format is username:password; repeated. For example, a:pa;b:; parses to users
		// [a, b] and passwords [pa, empty].
		String spTmp=SPUtil.getString(mContext, "ckaccount_user_list", "");
		String[] usernameAndPasswords=spTmp.split(";");
		int length=usernameAndPasswords.length;
		LogUtil.iT("length", length);
		for (int i = 0; i < length; i++) {
			// Pieces without a colon are skipped, including the single empty piece that an empty
			// stored string splits into.
			if( usernameAndPasswords[i].contains(":")){
				// Splitting on the last colon lets a username contain colons but not a password.
				int lastIndex=usernameAndPasswords[i].lastIndexOf(":");
				String uName=usernameAndPasswords[i].substring(0, lastIndex);
				String pWord=usernameAndPasswords[i].substring(lastIndex+1, usernameAndPasswords[i].length());
				boolean isSome = false;
				// The first entry for a username wins, and later duplicates are dropped. This
				// includes names already loaded by an earlier call.
				for (int j=0;j<users.size();j++) {
					if (uName.equals(users.get(j))) {
						isSome = true;
						break;
					}
				}
				if (!isSome) {
					users.add(uName);
					passwords.add(pWord);
				}
			}
		}
	}
	// Stores the given user first, followed by the other previously loaded users
	private void saveUser(String username,String password) {
		StringBuilder sb = new StringBuilder();
		// Both branches put username:password; first. With users [a, b], username b and an empty
		// password, the result is b:;a:pa;.
		if (!users.isEmpty()) {
			for (int i=0;i<users.size();i++) {
				// Skipping the matching user keeps it from being stored twice.
				if (!users.get(i).equals(username))
					sb.append(users.get(i)+":"+passwords.get(i)+";");
			}
			String spString = username+":"+ password+";" ;
			SPUtil.setString(mContext, "ckaccount_user_list", spString+sb.toString());
		}else{
			String spString = username+":"+ password +";";
			SPUtil.setString(mContext, "ckaccount_user_list", spString);
		}
	}

}
