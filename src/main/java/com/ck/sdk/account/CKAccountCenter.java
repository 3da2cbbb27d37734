/*
 * Holds the single account-center state for the SDK: the host activity, init parameters, login
 * callback and current login type. When WeChat login is enabled, it also holds the WeChat API
 * handle and a loading dialog. init must run first, since initWX reads the stored InitParam and
 * every dialog and intent is built on the stored activity. login picks a register or login dialog
 * and keeps the callback that sendUserCallback later fires. Third-party login outcomes come back
 * through thirdLoginResult and thirdLoginResultSuc, which close dialogs and forward results to
 * CKSDK.
 */
package com.ck.sdk.account;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.LoginResult;
import com.ck.sdk.account.activity.AccountCenterActivity;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.callback.UserCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.service.FloatViewService;
import com.ck.sdk.account.utils.AccountVersion;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.widget.BindIdCardTipDialog;
import com.ck.sdk.account.widget.LoginDialog;
import com.ck.sdk.account.widget.RegisterDialog;
import com.ck.sdk.account.widget.ShowFBBindAccountDialog;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class CKAccountCenter {

    protected static final String TAG = CKAccountCenter.class.getSimpleName();
    private static CKAccountCenter instance;
    static String username;
    static String token;
    /**
     * Assigned by login or setLoginDialog; thirdLoginResult cancels it on a successful login and
     * reads its isShowBindFBDialog flag.
     */
    public LoginDialog loginDialog;
    //初始化时设置的InitParam
    private InitParam initParam;
    private FloatViewService mFloatViewService;
    private Activity mActivity;
    private UserCallback userCallback;
    private int loginType;  // 1-ckhd, 2-wx, 3-fb
    /**
     * Created only by initWX when WeChat login is on; loginWX shows it, and thirdLoginResult
     * cancels it while a login dialog exists.
     */
    private ProgressDialog progressDialog;

    /**
     * Null unless init ran with openWXLogin equal to 1; loginWX relies on it, so WeChat login must
     * be enabled at init before loginWX is called.
     */
    private IWXAPI msgApi;

    private CKAccountCenter() {
    }

    /**
     * Lazily creates the one instance on the first call and returns that same object on every
     * later call.
     */
    public static CKAccountCenter getInstance() {
        if (instance == null) {
            instance = new CKAccountCenter();
        }
        return instance;
    }

    public void init(Activity activity, InitParam initParam) {
        mActivity = activity;
        // Must be set before initWX, which reads initParam; swapping the two lines would make
        // initWX read a null parameter.
        CKAccountCenter.getInstance().initParam = initParam;
        initWX();

        GameState.sdkVersionAccount = AccountVersion.SDK_VERSION;
    }

    private void initFloatView() {
        Intent intent = new Intent(mActivity, FloatViewService.class);
        mActivity.startService(intent);
        mActivity.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    public void login(UserCallback callback) {
        // An empty or missing USER_ID in preferences shows the register dialog; any stored value
        // shows the login dialog, kept in loginDialog so later results can close it.
        if (TextUtils.isEmpty(SPUtil.getString(mActivity, "USER_ID", null))) {
            RegisterDialog registerDialog = new RegisterDialog(mActivity);
            registerDialog.show();
        } else {
            loginDialog = new LoginDialog(mActivity);
            loginDialog.show();
        }
        // Replaces any earlier callback; sendUserCallback delivers login, failure, cancel and
        // logout results to whichever callback was stored last.
        this.userCallback = callback;
    }

    /**
     * 我方登录SDK服务器成功、失败和用户取消都会走到这一步
     *
     * @param userResult userResult.code -> sdk帐户登录结果代码
     */
    public void sendUserCallback(UserResult userResult) {
        if (userCallback != null)
            userCallback.onFinish(userResult);
        else {
            LogUtil.iT(TAG, "userCallback 登陆回调为空");
        }
    }

    /**
     * A positive loginType replaces the stored type, while zero or less keeps the old one. The
     * Facebook check below still tests the argument, so thirdLoginResult(0, true) after a Facebook
     * login cancels the dialog but shows no bind dialog. The progress dialog is cancelled on
     * success or failure, but only when a login dialog exists.
     */
    public void thirdLoginResult(int loginType, boolean loginSuc) {
        if (loginType > 0) {
            this.loginType = loginType;
        }
        if (loginDialog != null) {
            if (progressDialog != null) {
                progressDialog.cancel();
            }
            if (loginSuc) {
                loginDialog.cancel();
            }
        } else {
            LogUtil.iT(TAG, "登陆对话框为空");
        }
        // Facebook登录
        if (loginType == LoginType.FB.index) {
            LogUtil.iT(TAG, "显示绑定帐号对话框");
            // The dialog is built every time, but it is shown only when the login dialog asked for
            // it through isShowBindFBDialog.
            ShowFBBindAccountDialog dialog = new ShowFBBindAccountDialog(mActivity);
            if (loginDialog != null && loginDialog.isShowBindFBDialog) {
                dialog.show();
            }
        }
    }

    /*
     *  第三方登录成功：上报登录事件并处理登录结果
     */
    public void thirdLoginResultSuc(String accountId, int loginType) {
        // Reports the account id as a login event before the dialogs are closed.
        CKAppEvents.getInstance().login(accountId);
        thirdLoginResult(loginType, true);
    }

    /**
     * 这里处理所有渠道登录成功
     */
    public void thirdLoginResultSuc(UserResult userResult) {
        // The channel and app id are turned into strings with + "", and the user's auth status is
        // copied onto the result before CKSDK is told of the login.
        LoginResult loginResult = new LoginResult(userResult.username,
                CKSDK.getInstance().getCurrChannel() + "",
                userResult.token,
                CKSDK.getInstance().getCKAppID() + "");
        loginResult.setUserAuthStatus(userResult.user_auth_status);

        CKSDK.getInstance().onLoginResult(loginResult);
    }


    private void initWX() {
        LogUtil.iT(TAG, "getOpenWXLogin == " + initParam.getOpenWXLogin());
        // Only the value 1 enables WeChat; any other value leaves msgApi and progressDialog null.
        if (initParam.getOpenWXLogin() == 1) {
            LogUtil.iT(TAG, "WXAppId=" + CKSDK.getInstance().getSDKParams().getString("WX_APPID"));
            //微信sdk
            progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage("加载中...");
            // IWXAPI是第三方app和微信通信的openapi接口
            msgApi = WXAPIFactory.createWXAPI(mActivity, CKSDK.getInstance().getSDKParams().getString("WX_APPID"), true);
            msgApi.registerApp(CKSDK.getInstance().getSDKParams().getString("WX_APPID"));
            LogUtil.iT(TAG, "msgApi == " + msgApi);
            LogUtil.iT(TAG, "msgApi == " + msgApi.toString());
        }
    }

    /**
     * 启动微信登录
     */
    public void loginWX() {
        LogUtil.iT(TAG, "WXLogin");
        // If the WeChat app is not installed, a localized toast is shown and no request is sent.
        if (!msgApi.isWXAppInstalled()) {
            int install = ResourceUtils.getStringId(mActivity, "ck_account_install_wx");
            Toast.makeText(mActivity, mActivity.getString(install), Toast.LENGTH_SHORT).show();
        } else {
            // Stays on screen until thirdLoginResult cancels it.
            progressDialog.show();
            // send oauth request
            final SendAuth.Req req = new SendAuth.Req();
            // The snsapi_userinfo scope asks WeChat for an authorization that also covers the
            // user's profile.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            msgApi.sendReq(req);
        }
    }

    /**
     * Stores the float-view service when a bind succeeds and clears it on disconnect;
     * showFloatingView checks this field.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mFloatViewService = ((FloatViewService.FloatViewServiceBinder) service).getService();

        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mFloatViewService = null;
            Log.i("test", "onServiceDisconnected ");
        }
    };

    /**
     * Called when the account screen closes without a logout; it logs the service reference and
     * writes a second log line when the service is bound.
     */
    public void showFloatingView() {
        Log.i("test  mFloatViewService", mFloatViewService + "");
        if (mFloatViewService != null) {
            LogUtil.iT("", "展示账号界面(对无法显示浮标的手机提供账号界面展示)");
        }
    }

    public void hideFloatingView() {
    }

    public void onDestroy() {
        destroyFloatView();
    }

    /**
     * 停止并解绑浮标服务
     */
    private void destroyFloatView() {
        // Exceptions from stopping or unbinding, such as unbinding a connection that was never
        // bound, are swallowed so onDestroy returns normally.
        try {
            mActivity.stopService(new Intent(mActivity, FloatViewService.class));
            mActivity.unbindService(mServiceConnection);
        } catch (Exception e) {
        }
    }

    public InitParam getInitParam() {
        return initParam;
    }

    public void showAccountCenter() {
        LogUtil.iT("CKAccountCenter", "showAccountCenter called");
        Intent intent = new Intent(mActivity, AccountCenterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }

    public int getLoginType() {
        return loginType;
    }

    /**
     * Values follow LoginType.index (1, 2 or 3); AccountCenterActivity uses them to choose which
     * account sections to show.
     */
    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public Activity getActivity() {
        return mActivity;
    }

    public void setActivity(Activity mActivity) {
        this.mActivity = mActivity;
    }

    public void setLoginDialog(LoginDialog loginDialog) {
        this.loginDialog = loginDialog;
    }

    /**
     * Passes the control value and result straight to the dialog; the account screen passes null
     * for userResult.
     */
    public void showBindIdCardTipDialog(int user_auth_control, UserResult userResult) {
        BindIdCardTipDialog bindIdCardTipDialog = new BindIdCardTipDialog(mActivity, user_auth_control, userResult);
        bindIdCardTipDialog.show();
    }

    /**
     * The indexes match the values stored in loginType and compared by thirdLoginResult and
     * AccountCenterActivity.
     */
    public enum LoginType {
        CKHD(1), WX(2), FB(3);

        public int index;

        private LoginType(int index) {
            this.index = index;
        }
    }

}
