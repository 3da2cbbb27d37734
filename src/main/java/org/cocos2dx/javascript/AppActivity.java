package org.cocos2dx.javascript;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.ck.sdk.CKSDK;
import com.ck.sdk.CKSDKListener;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏主界面：启动 CK SDK，把 SDK 的结果通过 PlatformHelper.sendToJs 交给游戏
 */
public class AppActivity extends Cocos2dxActivity {

    private static final String TAG = "AppActivity";
    /**
     * Holds the most recently created activity. Every onCreate replaces it, and it is never
     * cleared.
     */
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        // The listener is set before init so that a result reported during init already has a
        // receiver.
        CKSDK.getInstance().setSDKListener(new CKSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                // Routing depends only on the code value: 5 goes to the login channel, 11 to the
                // pay channel, and any other code to CK.
                int typeCode = code == 5 ? PlatformHelper.CK_LOGIN : code == 11 ? PlatformHelper.CK_PAY : PlatformHelper.CK;
                sendToJs(typeCode, "code", code, "msg", msg);
            }

            @Override
            public void onInitResult(InitResult result) {
                // The InitResult content is not read; every init callback sends the same fixed
                // payload.
                sendToJs(PlatformHelper.CK, "result", "init_success");
            }

            @Override
            public void onLoginResult(LoginResult result) {
                sendToJs(PlatformHelper.CK_LOGIN, "uid", result.getUid(), "token", result.getToken(),
                        "channelId", result.getChannelId(), "appId", result.getAppId(),
                        "userAuthStatus", result.getUserAuthStatus());
            }

            @Override
            public void onLogout() {
                sendToJs(PlatformHelper.CK_LOGOUT, "result", "logout_success");
            }

            @Override
            public void onPayResult(PayResult result) {
                sendToJs(PlatformHelper.CK_PAY, "productId", result.getProductID(), "price", result.getPrice(),
                        "payType", result.getPaySdkType(), "productName", result.getProductName());
            }
        });
        CKSDK.getInstance().init(this);
        CKSDK.getInstance().onCreate();
    }

    /** 把结果以 JSON（键、值依次给出）交给游戏 */
    private static void sendToJs(int typeCode, Object... keyValues) {
        JSONObject json = new JSONObject();
        try {
            // Arguments are read as key/value pairs. With five arguments, pairs (0,1) and (2,3)
            // are sent and the last one is dropped. A key that is not a String throws
            // ClassCastException, which is not caught here.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                json.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PlatformHelper.sendToJs(typeCode, PlatformHelper.replaceJsonStr(json.toString()));
    }

    public void doLogin() {
        CKUser.getInstance().login();
    }

    public void exit() {
        CKUser.getInstance().exit(new ExitIAPListener() {
            @Override
            public void showExit() {
                // This dialog is built only when the SDK calls showExit. The negative button has
                // no listener, so it only closes the dialog.
                new AlertDialog.Builder(AppActivity.this)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The game is told about the exit before finish() runs.
                                sendToJs(PlatformHelper.CK_EXIT, "result", "exit");
                                finish();
                            }
                        })
                        .setNegativeButton("取消", null)
                        .show();
            }
        });
    }

    public void showAccountCenter() {
        CKUser.getInstance().showAccountCenter();
    }

    public void logout() {
        CKUser.getInstance().logout();
    }

    public boolean isSupportAccountCenter() {
        return CKUser.getInstance().isSupportAccountCenter();
    }

    public boolean isSupportLogout() {
        return CKUser.getInstance().isSupportLogout();
    }

    /**
     * 游戏提交角色数据（CK_EXTRADATA）
     */
    public void submitExtraData(int callType, JSONObject json) {
        UserExtraData extraData = new UserExtraData();
        extraData.setCallType(callType);
        // optString gives "" for a missing key, so absent role fields reach the SDK as empty
        // strings, not null.
        extraData.setRoleID(json.optString("roleId"));
        extraData.setRoleName(json.optString("roleName"));
        extraData.setRoleLevel(json.optString("roleLevel"));
        extraData.setServerID(json.optString("serverId"));
        extraData.setServerName(json.optString("serverName"));
        extraData.setZoneId(json.optString("zoneId"));
        CKUser.getInstance().submitExtraData(extraData);
    }

    /**
     * 游戏发起支付（CK_PAY），price 单位为分
     */
    public void onStartPay(JSONObject json) {
        PayParams params = new PayParams();
        params.setProductId(json.optString("productId"));
        params.setProductName(json.optString("productName"));
        // Price is in fen: 6 yuan is sent as 600. optInt gives 0 when the key is missing or not
        // numeric, and truncates 6.5 to 6.
        params.setPrice(json.optInt("price"));
        params.setExtension(json.optString("extension"));
        params.setPayNotifyUrl(json.optString("payNotifyUrl"));
        // Unlike the other fields, a missing paySdk stays null instead of becoming "".
        params.setPaySdk(json.optString("paySdk", null));
        Log.i(TAG, "onStartPay " + params);
        CKPay.getInstance().pay(params);
    }

    @Override
    protected void onResume() {
        super.onResume();
        CKSDK.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        CKSDK.getInstance().onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        CKSDK.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        // This is the reverse order from the other lifecycle methods: the SDK tears down while the
        // activity is still alive.
        CKSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever the requestCode.
        CKSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
