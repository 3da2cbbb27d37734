/*
 * Connects the CK account center to the CKSDK flow as a singleton adapter. initSDK reads the app
 * id and channel from CKSDK and builds an InitParam with login switches and area from the SDK
 * parameters. It then initializes the account center, reports init success, and registers
 * lifecycle hooks that show or hide the floating view. login turns the account center result into
 * a CKSDK login, logout or failure. The isLogoutSucc flag set there decides whether onResume shows
 * the floating view again.
 */
package com.ck.sdk;

import android.app.Activity;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.callback.UserCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;

public class CKAccountSDK extends CKSDKAdapter {

    private static CKAccountSDK instance  = null;
    private String CkAppId;
    private String CkChannel;
    private Activity context;
    /**
     * Starts false, so the floating view shows on resume even before any login. Only the logout
     * result sets it, and a successful login clears it.
     */
    private boolean  isLogoutSucc = false;
    /**
     * Holds the latest role data passed to submitExtendData.
     */
    private UserExtraData extraData  = new UserExtraData();

    private CKAccountSDK() {
    }

    public static CKAccountSDK getInstance() {
        if (null == instance) {
            instance = new CKAccountSDK();
        }

        return instance;
    }

    private void parseSDKParams(SDKParams params) {
        LogUtil.iT("CkAppId",CKSDK.getInstance().getCKAppID());
        LogUtil.iT("CkChannel",CKSDK.getInstance().getCurrChannel());

        CkAppId = String.valueOf(CKSDK.getInstance().getCKAppID());
        CkChannel = String.valueOf(CKSDK.getInstance().getCurrChannel());
    }

    /**
     * Order matters here: parseSDKParams fills CkAppId and CkChannel, which initChannelSDK then
     * copies into InitParam.
     */
    public void initSDK(Activity mContext, SDKParams params) {
        this.context = mContext;
        // 解析渠道中的数据
        parseSDKParams(params);
        // 初始化渠道SDK
        initChannelSDK(mContext);
        // 设置当前的activity回调事件
        setActivityCallBack();
    }

    // 初始化渠道SDK
    private void initChannelSDK(Activity mContext) {
        InitParam initParam = new InitParam();
        initParam.setCkAppId(CkAppId);
        initParam.setCkChannel(CkChannel);
        initParam.setCkSubAppId(CKSDK.getInstance().getSubCKAppId()+"");
        // The login switches and area are integer keys read from the SDK parameters held by CKSDK,
        // not from the params argument of initSDK.
        initParam.setOpenWXLogin(CKSDK.getInstance().getSDKParams().getInt("openWXLogin"));
        initParam.setOpenFBLogin(CKSDK.getInstance().getSDKParams().getInt("openFBLogin"));
        initParam.setArea(CKSDK.getInstance().getSDKParams().getInt("LoginArea"));
        CKAccountCenter.getInstance().init(mContext, initParam);
        // Init is reported as successful as soon as the account center's init call returns.
        CKSDK.getInstance().onInitResult(new InitResult());
    }

    // 设置当前的activity回调事件
    private void setActivityCallBack() {
        CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {


            public void onCreate() {
                super.onCreate();
            }

            public void onResume() {
                super.onResume();
                LogUtil.iT("onResume", "onResume");

                // After an in-account logout, the floating view stays hidden across resumes until
                // the next successful login.
                if (!isLogout()) {
                    CKAccountCenter.getInstance().showFloatingView();
                }

            }

            public void onPause() {
                super.onPause();

                // Hidden on both pause and stop, so the view is not left showing after the
                // activity leaves the foreground.
                CKAccountCenter.getInstance().hideFloatingView();

                LogUtil.iT("onPause", "onPause");
            }

            public void onStop() {
                super.onStop();
                CKAccountCenter.getInstance().hideFloatingView();

                LogUtil.iT("onStop", "onStop");
            }

            public void onDestroy() {
                // The account center is torn down before the adapter's own onDestroy runs.
                CKAccountCenter.getInstance().onDestroy();
                super.onDestroy();
            }
        });
    }

    // 渠道内登陆
    @Override
    public void login() {
        LogUtil.iT("CKAccountSDK", "login");
        CKAccountCenter.getInstance().login(new UserCallback() {
            @Override
            public void onFinish(UserResult userResult) {
                LogUtil.iT("userResult", userResult.code);
                LogUtil.iT("userResult", userResult.msg);
                LogUtil.iT("userResult", userResult.username);
                LogUtil.iT("userResult", userResult.token);
                // There are three outcomes. Success and account-center logout are handled here,
                // and any other code, including the user closing the dialog, is reported as a
                // login failure.
                if (userResult.code == UserResult.USER_RESULT_LOGIN_SUCC) {
                    isLogoutSucc = false;
                    CKAccountCenter.getInstance().showFloatingView();
                    // The username is stored under the USER_ID key through SPUtil. It also serves
                    // as the user id of the LoginResult, alongside the channel and app id
                    // converted to strings.
                    SPUtil.setString(context, "USER_ID", userResult.username);
                    LoginResult loginResult = new LoginResult(userResult.username,
                            CKSDK.getInstance().getCurrChannel() + "",
                            userResult.token,
                            CKSDK.getInstance().getCKAppID() + "");
                    loginResult.setUserAuthStatus(userResult.user_auth_status);
                    CKSDK.getInstance().onLoginResult(loginResult);
                } else if (userResult.code == UserResult.USER_RESULT_LOGOUT) {
                    LogUtil.iT("userResult", "内部注销");
                    isLogoutSucc = true;
                    CKSDK.getInstance().onLogout();
                } else {
                    LogUtil.iT("userResult", "登陆失败");
                    onLoginFail("用户关闭对话框_登陆失败");
                }
            }
        });
    }

    private boolean isLogout() {
        return isLogoutSucc;
    }

    // 角色数据提交
    public void submitExtendData(UserExtraData data) {
        extraData = data;
        LogUtil.iT("guangdiantong", "submitExtendData called");
    }

    // 弹出用户中心
    public void showAccountCenter(){
        CKAccountCenter.getInstance().showAccountCenter();
    }
}
