/*
 * Sends a WeChat login request through HttpAsyncTask and handles the reply on the UI thread. A
 * null result (network or parse failure) and a server error both report failure to
 * CKAccountCenter. A server error during auto login also restarts WeChat authorization. On
 * success, it stores the uid, the auth time and the verification fields, then either shows the
 * ID-verification tip or completes the login.
 */
package com.ck.sdk.account.utils;

import android.content.Context;
import android.widget.Toast;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import org.json.JSONObject;

/**
 * 微信登录请求（授权code登录和保存的微信uid自动登录）
 * 服务器返回 {"resultCode":0,"errMsg":"","result":{"uid","token","userAuthStatus","userAuthControl"}}
 */
public class WXLoginHttpAsyncTask extends HttpAsyncTask<JSONObject> {

    private static final String TAG = "WXLoginHttpAsyncTask";

    /**
     * Passed back to every CKAccountCenter login callback so it can tell which login path
     * finished.
     */
    private int loginType;
    private boolean isAutoLogin;

    public WXLoginHttpAsyncTask(Context context, int loginType, boolean isAutoLogin) {
        super(context);
        this.loginType = loginType;
        this.isAutoLogin = isAutoLogin;
        // The login event is submitted when the task is constructed, before execute is called.
        SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_WX_LOGIN);
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // The super call dismisses the progress dialog owned by HttpAsyncTask.
        super.onPostExecute(result);
        if (result == null) {
            LogUtil.iT(TAG, "微信登录 网络异常");
            Toast.makeText(mContext, mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_network_anomaly")),
                    Toast.LENGTH_SHORT).show();
            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_WX_LOGIN_FAIL, null, "-1", "网络异常", null);
            CKAccountCenter.getInstance().thirdLoginResult(loginType, false);
            return;
        }
        LogUtil.iT(TAG, "微信登录返回 " + result.toString());
        // A missing resultCode reads as -1, so success needs both resultCode 0 and a result
        // object.
        int resultCode = result.optInt("resultCode", -1);
        JSONObject sucResult = result.optJSONObject("result");
        if (resultCode != 0 || sucResult == null) {
            String errMsg = result.optString("errMsg");
            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_WX_LOGIN_FAIL, null, resultCode + "",
                    errMsg + "_server", null);
            Toast.makeText(mContext, errMsg, Toast.LENGTH_SHORT).show();
            CKAccountCenter.getInstance().thirdLoginResult(loginType, false);
            if (isAutoLogin) {
                // 保存的微信uid登录失败，重新走微信授权
                CKAccountCenter.getInstance().loginWX();
            }
            return;
        }

        String uid = sucResult.optString("uid");
        String token = sucResult.optString("token");
        // Missing fields default to 0, which with the check below means no verification is needed.
        int userAuthStatus = sucResult.optInt("userAuthStatus", 0);
        int userAuthControl = sucResult.optInt("userAuthControl", 0);

        // The same uid is written under both USER_ID and USER_ID_WX. The auth time is stored as
        // epoch milliseconds in string form.
        com.ck.sdk.utils.files.SPUtil.setString(mContext, "USER_ID", uid);
        com.ck.sdk.utils.files.SPUtil.setString(mContext, "USER_ID_WX", uid);
        com.ck.sdk.utils.files.SPUtil.setString(mContext, "WX_AUTH_TIME", String.valueOf(System.currentTimeMillis()));
        SPUtil.setUserAuthStatus(mContext, String.valueOf(userAuthStatus));
        SPUtil.setUserAuthControl(mContext, String.valueOf(userAuthControl));
        SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_WX_LOGIN_SUC);

        // Called first, and separately from the UserResult overload below, which completes the
        // login.
        CKAccountCenter.getInstance().thirdLoginResultSuc(uid, loginType);

        UserResult userResult = new UserResult();
        userResult.code = UserResult.USER_RESULT_LOGIN_SUCC;
        userResult.username = uid;
        userResult.token = token;
        userResult.user_auth_status = userAuthStatus;
        userResult.user_auth_control = userAuthControl;
        // For example, control 2 with status 0 shows the tip dialog. Control 0, or status 1,
        // completes the login at once.
        if (userAuthControl != 0 && userAuthStatus == 0) {
            // 需要实名认证：先弹提示框，认证结束后由BindIdCardDialog回调登录结果
            CKAccountCenter.getInstance().showBindIdCardTipDialog(userAuthControl, userResult);
        } else {
            CKAccountCenter.getInstance().thirdLoginResultSuc(userResult);
        }
    }
}
