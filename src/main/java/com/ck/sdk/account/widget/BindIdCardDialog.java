/*
 * Collects a name and ID-card number, checks them locally, then submits them for real-name
 * verification to one of two backends chosen by the current login type. A WeChat login posts to
 * the online host's userAuth endpoint through IdCardHttpAsyncTask; any other login goes through
 * ApiClient.verifydCard with gsonCallback. On success, both handlers store the returned auth
 * status with SPUtil and pass the pending UserResult to CKAccountCenter: WeChat logins through
 * thirdLoginResultSuc, others through sendUserCallback. The close icon hands the UserResult back
 * unchanged, without verifying. Whenever the dialog stops, a realname broadcast is sent.
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;

import okhttp3.Call;

import org.json.JSONObject;

@SuppressWarnings("ResourceType")
public class BindIdCardDialog extends BaseDialog {
	protected static final String TAG = BindIdCardDialog.class.getSimpleName();
	
	private ImageView iv_id_card_info_tips_close_gm;
	private EditText et_bind_id_card_name;
	private EditText et_bind_id_card_number_gm;
	private TextView tv_bind_id_card_confirm_gm;
	private int user_auth_control;
	/**
	 * Login result held until verification finishes or is skipped. Its user_auth_status is
	 * overwritten with the server's value on success. If it is null, no login callback is sent on
	 * any path.
	 */
	private UserResult userResult;

	public BindIdCardDialog(Context context,int user_auth_control,UserResult userResult) {
		super(context);
		this.user_auth_control = user_auth_control;
		this.userResult = userResult;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_bind_id_card_info_without_phone_guaimao");
	}

	@Override
	protected void initView() {
		iv_id_card_info_tips_close_gm = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "iv_id_card_info_tips_close_gm"));
		et_bind_id_card_name = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_bind_id_card_name"));
		et_bind_id_card_number_gm = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "et_bind_id_card_number_gm"));
		tv_bind_id_card_confirm_gm = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tv_bind_id_card_confirm_gm"));
	
		// With control value 2 the close icon is removed. That makes the only path here that
		// returns userResult without verifying unreachable by tapping.
		if(user_auth_control == 2){
			iv_id_card_info_tips_close_gm.setVisibility(View.GONE);
		}
		
		iv_id_card_info_tips_close_gm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Skipping verification still completes the login. The same WeChat-versus-other
				// split used in validate picks which CKAccountCenter callback receives the
				// unmodified userResult.
				dismiss();
				if(CKAccountCenter.getInstance().getLoginType() == CKAccountCenter.LoginType.WX.index){
					if(userResult != null){
						CKAccountCenter.getInstance().thirdLoginResultSuc(userResult);
					}
				}else{
					if(userResult != null){
						CKAccountCenter.getInstance().sendUserCallback(userResult);
					}
				}
			}
		});
		
		tv_bind_id_card_confirm_gm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				validate();
			}
		});
		
		
	}

	//实名认证点击
	private void validate() {
		if (validateCheck()) {
			final String name = et_bind_id_card_name.getText().toString();
			final String idNum = et_bind_id_card_number_gm.getText().toString();
			// The spinner is shown before either request. Each result handler below is responsible
			// for dismissing it.
			progressDialog.show();

			//微信登录时调用CK的实名认证
			if(CKAccountCenter.getInstance().getLoginType() == CKAccountCenter.LoginType.WX.index) {
				sendIdCardHttp(name,idNum);
			}else{
				//账号登录，调用账号中心的实名认证接口
				ApiClient.verifydCard(SPUtil.getUsername(mContext), name, idNum, gsonCallback);
			}
		}
	}

	//校验用户填写身份证信息
	private boolean validateCheck() {
		boolean result = true;
		final String name = et_bind_id_card_name.getText().toString();
		final String idnum = et_bind_id_card_number_gm.getText().toString();
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idnum)) {
			result = false;
			Toast.makeText(mContext, "请填写完整用户的信息", Toast.LENGTH_SHORT).show();
		} else {
			// Only the character count is checked. For example, a 1-character name fails and a
			// 2-character name passes, whatever characters it holds.
			int len = name.length();
			if (len > 15 || len < 2) {
				result = false;
				Toast.makeText(mContext, "姓名不正确，请输入2-15位中文字符", Toast.LENGTH_SHORT).show();
			} else {
				int length = idnum.length();
				boolean isRealID = verForm(idnum);
				// The checksum runs only for 18-character numbers, so a 15-digit number that
				// matches verForm is accepted on format alone. Because verForm has already passed,
				// verify always receives exactly 18 characters.
				if (!isRealID || (length == 18 && !verify(idnum.toCharArray()))) {
					result = false;
					Toast.makeText(mContext, "请填写正确的身份证信息", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return result;
	}

	/**
	 * 验证15位或18位身份证格式
	 */
	public static boolean verForm(String num) {
		boolean flag = false;
		//判断格式
		String check = "^\\d{15}$|^\\d{17}[0-9Xx]$";
		// The pattern accepts exactly 15 digits, or 17 digits followed by a digit or X/x. For
		// example, "12345" fails, as does 17 digits ending in "A".
		if (!num.matches(check)) {
			System.out.println("Format Error!");
			flag = false;
		} else {
			flag = true;
		}
		return flag;
	}

	/**
	 * 校验身份证号码正确
	 * @param id
	 * @return
	 */
	public static boolean verify(char[] id) {
		int[] wi = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};     //将前17位加权因子保存在数组里
		char[] vi = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};  //这是除以11之后可能产生的11位余数、验证码，也保存成数组
		int remainder = 0;
		int sum = 0;

		// Precondition: id has 18 characters, so i runs from 0 to 16 and lines up with the 17
		// weights; a longer array would index past wi. Each character is taken as a digit via ch -
		// '0'.
		for (int i = 0; i < id.length - 1; i++) {
			sum += (id[i] - '0') * wi[i];       //对前17位数字与权值乘积求和
		}
		// Worked case: a sum of 167 gives 167 % 11 = 2, and vi[2] is 'X'. The number then passes
		// only if it ends in X or x.
		remainder = sum % 11;            //计算除以11的余数
		char checkId = vi[remainder];    //用保存的数组得到验证码
		char lastBit = id[id.length - 1];   //这是身份证的最后一位（验证码）
		// Lower-case x is normalised because vi holds only the upper-case form.
		if (lastBit == 'x') {
			lastBit = 'X';
		}
		return lastBit == checkId;
	}

	/**
	 * Result handler for the account-center path, used for non-WeChat logins.
	 */
	GsonCallback gsonCallback = new GsonCallback() {
		@Override
		public void onError(Call call, Exception e, int id) {
			// A network failure leaves the dialog open, so the user can submit again.
			progressDialog.dismiss();
			showNetworkErrToast();
		}

		@Override
		public void onResponse(ResponseResult response, int id) {
			if (response.result.a == ApiClient.SUCCESS_CODE) { //实名认证成功
				Toast.makeText(mContext, "实名认证成功", Toast.LENGTH_SHORT).show();
				// The dialog closes, and the server's status is both persisted and copied into
				// userResult before the login callback fires.
				dismiss();
				SPUtil.setUserAuthStatus(mContext, String.valueOf(response.userAuthStatus));
				if(userResult != null){
					userResult.user_auth_status = response.userAuthStatus;
					CKAccountCenter.getInstance().sendUserCallback(userResult);
				}
			} else {
				LogUtil.iT(TAG,"实名认证错误信息：" + response.result.b);
				Toast.makeText(mContext, "实名认证失败", Toast.LENGTH_SHORT).show();
			}

			// Reached on both success and failure, so the spinner does not stay up after a server
			// reply.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
	};

	//发送实名认证信息
	private void sendIdCardHttp(String name,String idNum){
		// The endpoint is the online host plus /ck/online/init/userAuth. The uid comes from the
		// SDK-wide files SPUtil under USER_ID, defaulting to an empty string, not from the account
		// SPUtil used elsewhere in this class.
		String host = CKSDK.getInstance().getOLHost();
		StringBuilder url = new StringBuilder();
		url.append(host);
		url.append("/ck/online/init");
		url.append("/userAuth");
		LogUtil.iT(TAG,"实名认证地址： "+url.toString());

		RequestBean requestBean = new RequestBean();
		requestBean.setApiUrl(url.toString());
		requestBean.addParam("uid",com.ck.sdk.utils.files.SPUtil.getString(mContext, "USER_ID", ""));
		requestBean.addParam("name",name);
		requestBean.addParam("idCard",idNum);
		
		new IdCardHttpAsyncTask(mContext).execute(requestBean);
	}
	
	/**
	 * Response handler for the WeChat path; the request itself is carried out by HttpAsyncTask.
	 */
	class IdCardHttpAsyncTask extends HttpAsyncTask<JSONObject>{

		public IdCardHttpAsyncTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// The spinner is cleared first, so every outcome below, including a null result,
			// leaves it closed.
			if(BindIdCardDialog.this.progressDialog.isShowing()){
				BindIdCardDialog.this.progressDialog.dismiss();
			}
			
			if (result == null){
				Toast.makeText(mContext, "实名认证失败", Toast.LENGTH_SHORT).show();
			}else{
				// A missing resultCode defaults to -1 and counts as failure. Only 0 is success;
				// any other value shows the server's errMsg and keeps the dialog open.
				int resultcode = result.optInt("resultCode",-1);
				if(resultcode != 0){
					String errormsg = result.optString("errMsg");
					Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
				}else{
					dismiss();
					int userAuthStatus = result.optInt("userAuthStatus");
					SPUtil.setUserAuthStatus(mContext, String.valueOf(userAuthStatus));
					if(userResult != null){
						userResult.user_auth_status = userAuthStatus;
						// WeChat logins report through thirdLoginResultSuc rather than
						// sendUserCallback, matching the close-icon path.
						CKAccountCenter.getInstance().thirdLoginResultSuc(userResult);
					}
				}
			}
		
		}
		
	}

	//发送实名认证广播
	private void sendRealNameBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.ckhd.action.realname");
		mContext.sendBroadcast(intent);
	}

	@Override
	protected void onStop() {
		// Runs whenever the dialog stops, whether verification succeeded or was skipped. The
		// broadcast therefore marks that the dialog ended, not that verification passed.
		super.onStop();
		LogUtil.iT(TAG,"Dialog onStop");
		sendRealNameBroadcast();
	}
}
