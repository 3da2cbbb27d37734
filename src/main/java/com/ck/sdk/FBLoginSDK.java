/*
 * Wraps Facebook login for the SDK. A single shared instance initialises the Facebook SDK with the
 * app id from CKSDK's SDK parameters, registers one login callback and forwards activity results
 * to its CallbackManager. login() checks that the Facebook app package is installed, clears the
 * done flag and opens the read-permission login, whose result comes back through the forwarded
 * onActivityResult. On success the user id and token go to the server in LoginHttpAsyncTask. The
 * server reply then leads either to FBLoginCallback.onSuccess plus CKSDK.onLoginResult, or to
 * onFailed, and each stage is reported through SubmitExtraDataUtil with the TYPE_ codes.
 */
package com.ck.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FBLoginSDK {
	protected static final String TAG = FBLoginSDK.class.getSimpleName();
	private static FBLoginSDK instance;
	
	/**
	 * Created once in init(); login results reach the registered FacebookCallback only because
	 * setActivityCallBack forwards activity results into it.
	 */
	CallbackManager callbackManager;

	private static final String SDKName = "fb";
	private static final String PERMISSION = "public_profile";

	private Activity context;
	private FBLoginCallback callback;
	AppEventsLogger logger;
	
	/**
	 * Set by the first onSuccess after login() and cleared by the next login(), so a repeated
	 * success callback for one attempt sends no second server request.
	 */
	private boolean loginCallbackDone;// 标志 登录回调整个结束标志
	private static String facebookAppId = "";
	/**
	 * Event codes for SubmitExtraDataUtil: AUTH when login starts, AUTH_SUC and LOGIN on Facebook
	 * success, AUTH_FAIL on cancel or error, LOGIN_SUC or LOGIN_FAIL after the server reply.
	 */
	public static final int TYPE_FB_AUTH = 130;
	public static final int TYPE_FB_AUTH_SUC = 132;
	public static final int TYPE_FB_LOGIN = 230;
	public static final int TYPE_FB_LOGIN_SUC = 232;
	public static final int TYPE_FB_AUTH_FAIL = 134;
	public static final int TYPE_FB_LOGIN_FAIL = 234;
	/**
	 * Only the first call creates and initialises; later calls just swap in the new activity and
	 * callback, and since the registered Facebook callback reads these fields, results go to the
	 * latest caller.
	 */
	public static FBLoginSDK getInstance(Activity context, FBLoginCallback callback) {
		if (instance == null) {
			instance = new FBLoginSDK(context, callback);
		} else {
			instance.context = context;
			instance.callback = callback;
		}
		return instance;
	}
	private FBLoginSDK(Activity context, FBLoginCallback callback) {
		this.context = context;
		this.callback = callback;
		init();
	}
	private void setActivityCallBack(){
		CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {
				super.onActivityResult(requestCode, resultCode, data);
				callbackManager.onActivityResult(requestCode, resultCode, data);
			}
		});
	}
	public void init() {
		LogUtil.iT(TAG, "FB初始化");
		facebookAppId = CKSDK.getInstance().getSDKParams()
				.getString("FackBooKAappId"); // 从SDK参数中得到 facebook id
		LogUtil.iT(TAG, "FackBooKAappId ==" + facebookAppId);

		FacebookSdk.setApplicationId(facebookAppId);
		FacebookSdk.sdkInitialize(context.getApplication());
		AppEventsLogger.activateApp(context.getApplication());
		// This callback manager handles response from login
		callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<com.facebook.login.LoginResult>() {

					@Override
					public void onSuccess(com.facebook.login.LoginResult loginResult) {
						AccessToken accessToken = loginResult.getAccessToken();
						final String userId = accessToken.getUserId();
						String token = accessToken.getToken();
						LogUtil.iT(TAG, "loginCallbackDone =" + loginCallbackDone);
						if (!loginCallbackDone) {
							loginCallbackDone = true;
							LogUtil.iT(TAG, "FB登录回调");
							LogUtil.iT(TAG, "userId = " + userId);
							// 服务器登陆必须参数
							SubmitExtraDataUtil
									.submitOrSaveData(TYPE_FB_AUTH_SUC);
							// verifyInfo carries the Facebook user id, the access token and ckBind
							// "1"; a JSONException is only printed and the request is still sent.
							JSONObject verifyInfo = new JSONObject();
							try {
								verifyInfo.put("userId", userId);
								verifyInfo.put("token", token);
								verifyInfo.put("ckBind", "1");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							SubmitExtraDataUtil.submitOrSaveData(TYPE_FB_LOGIN);
							// 登录请求服务器
							RequestBean requestBean = RequestParamUtil
									.getLoginRequestBeanBySdkName(verifyInfo,
											SDKName);
									new LoginHttpAsyncTask(CKSDK.getInstance()
											.getContext()).execute(requestBean);
						}
					}

					@Override
					public void onCancel() {
						LogUtil.iT(TAG, "FB登录回调 onCancel");
						callback.onFailed();
						SubmitExtraDataUtil.submitOrSaveData(null,
								TYPE_FB_AUTH_FAIL, null,"-1", "FB授权取消", null);
					}

					@Override
					public void onError(FacebookException exception) {
						LogUtil.iT(TAG, "FB登录回调 onError");
						LogUtil.iT(TAG, "FB登录回调 exception "+exception.toString());
						callback.onFailed();
						SubmitExtraDataUtil.submitOrSaveData(null,
								TYPE_FB_AUTH_FAIL, null,"-1", "FB授权失败_" + exception.getMessage(), null);
						// After an authorization error the current Facebook session is logged out,
						// so the next login() starts without it.
						if (exception instanceof FacebookAuthorizationException) {
							LoginManager.getInstance().logOut();
						}
					}
				});
		setActivityCallBack();
	}
	public void login(){
		LogUtil.iT(TAG, "FB登录");
		// Without the package the user only sees a toast, and no FBLoginCallback method is called.
		if (!isFBAvailable(context)) {
			Toast.makeText(
					context,
					"请先安装FaceBook客户端", Toast.LENGTH_SHORT).show();
		} else {
			loginCallbackDone = false;
			SubmitExtraDataUtil.submitOrSaveData(TYPE_FB_AUTH);
			LoginManager loginManager = LoginManager.getInstance();
			loginManager.setDefaultAudience(loginManager.getDefaultAudience());
			loginManager.setLoginBehavior(loginManager.getLoginBehavior());
			loginManager.logInWithReadPermissions(context,
					Arrays.asList(PERMISSION));
		}
	}
	public boolean isFBAvailable(Context context) {
		final PackageManager packageManager = context.getPackageManager();
		// Compares every installed package name for an exact match; a null list counts as not
		// installed.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				if (pn.equals("com.facebook.katana")) {
					return true;
				}
			}
		}
		return false;
	}
	public interface FBLoginCallback{
		public void onSuccess(String uid,String token,String account,String password);
		public void onFailed();
	}

	protected class LoginHttpAsyncTask extends HttpAsyncTask<JSONObject> {
		private Context context;

		public LoginHttpAsyncTask(Context context) {
			super(context);
			this.context = context;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			// A null result counts as a network failure: toast, LOGIN_FAIL event with an empty
			// code, then onFailed.
			if (null == result) {
				int resId = UniR.getStringId("ck_account_network_anomaly");
				Toast.makeText(context, context.getResources().getString(resId),
						Toast.LENGTH_SHORT).show();

				SubmitExtraDataUtil.submitOrSaveData(null,
						TYPE_FB_LOGIN_FAIL,null, "", "网络异常", null);
				callback.onFailed();
			} else {
				// A missing resultCode defaults to -1, so any reply without resultCode 0 fails;
				// e.g. {"resultCode":3,"errMsg":"x"} submits code "3" with the message and toasts
				// x.
				int resultcode = result.optInt("resultCode", -1);
				if (resultcode != 0) {
					String errormsg = result.optString("errMsg");
					SubmitExtraDataUtil.submitOrSaveData(null,
							TYPE_FB_LOGIN_FAIL,null, resultcode + "",
							"服务器返回数据异常_" + errormsg, null);
					Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT)
							.show();
					callback.onFailed();
				} else {
					JSONObject sucResult = result.optJSONObject("result");
					SubmitExtraDataUtil.submitOrSaveData(TYPE_FB_LOGIN_SUC);

					// Missing fields become empty strings via optString; the uid is saved under
					// USER_ID before the caller and CKSDK are notified.
					String uid = sucResult.optString("uid");
					String token = sucResult.optString("token");
					String account = sucResult.optString("ckAccount");
					String password = sucResult.optString("ckPass");
					SPUtil.setString(context, "USER_ID", uid);
					callback.onSuccess(uid, token,account,password);
					LoginResult loginResult = new LoginResult(uid, CKSDK
							.getInstance().getCurrChannel()+"", token, CKSDK
							.getInstance().getCKAppID()+"");
					CKSDK.getInstance().onLoginResult(loginResult);
				}
			}

		}
	}
}
