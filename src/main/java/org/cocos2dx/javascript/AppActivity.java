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
    public static AppActivity app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = this;
        CKSDK.getInstance().setSDKListener(new CKSDKListener() {
            @Override
            public void onResult(int code, String msg) {
                JSONObject json = new JSONObject();
                try {
                    json.put("code", code);
                    json.put("msg", msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int typeCode = PlatformHelper.CK;
                if (code == 5) {
                    typeCode = PlatformHelper.CK_LOGIN;
                } else if (code == 11) {
                    typeCode = PlatformHelper.CK_PAY;
                }
                sendToJs(typeCode, json);
            }

            @Override
            public void onInitResult(InitResult result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("result", "init_success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJs(PlatformHelper.CK, json);
            }

            @Override
            public void onLoginResult(LoginResult result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("uid", result.getUid());
                    json.put("token", result.getToken());
                    json.put("channelId", result.getChannelId());
                    json.put("appId", result.getAppId());
                    json.put("userAuthStatus", result.getUserAuthStatus());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJs(PlatformHelper.CK_LOGIN, json);
            }

            @Override
            public void onLogout() {
                JSONObject json = new JSONObject();
                try {
                    json.put("result", "logout_success");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJs(PlatformHelper.CK_LOGOUT, json);
            }

            @Override
            public void onPayResult(PayResult result) {
                JSONObject json = new JSONObject();
                try {
                    json.put("productId", result.getProductID());
                    json.put("price", result.getPrice());
                    json.put("payType", result.getPaySdkType());
                    json.put("productName", result.getProductName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                sendToJs(PlatformHelper.CK_PAY, json);
            }
        });
        CKSDK.getInstance().init(this);
        CKSDK.getInstance().onCreate();
    }

    private static void sendToJs(int typeCode, JSONObject json) {
        PlatformHelper.sendToJs(typeCode, PlatformHelper.replaceJsonStr(json.toString()));
    }

    public void doLogin() {
        CKUser.getInstance().login();
    }

    public void exit() {
        CKUser.getInstance().exit(new ExitIAPListener() {
            @Override
            public void showExit() {
                new AlertDialog.Builder(AppActivity.this)
                        .setTitle("提示")
                        .setMessage("确定要退出游戏吗？")
                        .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("result", "exit");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                sendToJs(PlatformHelper.CK_EXIT, json);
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
        params.setProductDesc(json.optString("productDesc"));
        params.setPrice(json.optInt("price"));
        params.setBuyNum(json.optInt("buyNum", 1));
        params.setExtension(json.optString("extension"));
        params.setPayNotifyUrl(json.optString("payNotifyUrl"));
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
        CKSDK.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CKSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
