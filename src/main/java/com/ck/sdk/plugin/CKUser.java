/*
 * Fronts a user-account plugin loaded through PluginFactory, forwarding login, logout, exit, role
 * data and account-center calls to it. When no plugin was loaded, it falls back to simulated
 * results shown with toasts or a dialog. Until init runs, userPlugin is null, so every
 * plugin-checking method takes its fallback or no-op branch. Role data submitted by the game is
 * also reported through SubmitExtraDataUtil and CKAppEvents. The current user id is kept in shared
 * preferences under USER_ID. sendUserDataToCkServer posts user data through an HttpAsyncTask whose
 * result updates USER_ID and fires the callback stored on the instance.
 */
package com.ck.sdk.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.InitResult;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.IUser;
import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CKUser {
    public static int ASYNACTION_TYPE0 = 0;
    private static final String TAG = CKUser.class.getSimpleName();
    public static final String USERFIRSTSTARTTIME = "userFirstStartTime";
    /**
     * Created lazily by getInstance on first use; all callers share this one instance and its
     * plugin.
     */
    private static CKUser instance = null;
    /**
     * Last non-null data passed to submitExtraData; getExtraData returns it, and it is null until
     * the first submission.
     */
    private UserExtraData extraData;
    private IUser userPlugin;

    /**
     * Package-visible so the test dialog listeners can reach it. It is overwritten on each
     * sendUserDataToCkServer call, so only the latest caller's callback receives a result.
     */
    SendUserDataCallBack sendUserDataCallBack;

    private CKUser() {
    }

    public void init() {
        this.userPlugin = (IUser) PluginFactory.getInstance().initPlugin(IUser.PLUGIN_TYPE);
        // With no plugin, init reports success at once with an empty InitResult rather than
        // waiting for a plugin callback.
        if (this.userPlugin == null) {
            CKSDK.getInstance().onInitResult(new InitResult());
            Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,初始化成功", Toast.LENGTH_SHORT).show();
        }
    }

    public static CKUser getInstance() {
        if (instance == null) {
            instance = new CKUser();
        }
        return instance;
    }

    public void login() {
        LogUtil.iT(TAG, "login called; userPlugin==" + this.userPlugin);
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                if (CKUser.this.userPlugin == null) {
                    // No user plugin: simulate a login using the device id
                    SPUtil.setString(CKSDK.getInstance().getContext(), "USER_ID", DeviceUtil.getIMEI(CKSDK.getInstance().getContext()));
                    // The same device id fills the first and third LoginResult arguments and was
                    // just stored as USER_ID, so getUserId returns it afterwards.
                    LoginResult loginResult = new LoginResult(DeviceUtil.getIMEI(CKSDK.getInstance().getContext()), String.valueOf(CKSDK.getInstance().getCurrChannel()), DeviceUtil.getIMEI(CKSDK.getInstance().getContext()), String.valueOf(CKSDK.getInstance().getCKAppID()));
                    CKSDK.getInstance().onLoginResult(loginResult);
                    Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,登陆成功", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The login event and the "login" game state are recorded before the plugin login
                // starts.
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_GAME_CALL_LOGIN);
                GameState.gameLastState = "login";
                CKUser.this.userPlugin.login();
            }
        });
    }

    /**
     * Unlike login(), this overload does nothing at all without a plugin, so no simulated result
     * is delivered.
     */
    public void login(final String tempCustomData) {
        LogUtil.iT(TAG, "login called ");
        if (this.userPlugin != null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {
                    CKUser.this.userPlugin.login(tempCustomData);
                }
            });
        }
    }

    public boolean isSupportLogout() {
        if (this.userPlugin == null) {
            return false;
        }
        return this.userPlugin.isSupportLogout();
    }

    public void logout() {
        LogUtil.iT(TAG, "logout called ");
        if (this.userPlugin != null) {
            this.userPlugin.logout();
        }
    }

    public void submitExtraData(final UserExtraData extraData) {
        LogUtil.iT(TAG, "submitExtraData called");
        if (this.userPlugin == null) {
            LogUtil.iT(TAG, "userPlugin is null");
            return;
        }
        // The plugin call is posted to the UI thread, while the reporting below runs on the
        // caller's thread, so reporting can happen before the plugin receives the data.
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                CKUser.this.userPlugin.submitExtraData(extraData);
            }
        });
        if (extraData != null) {
            this.extraData = extraData;
            LogUtil.iT(TAG, "CallType=" + extraData.getCallType());
            // Call types map to report codes: 0 gives 2 and sets state "play"; 3 gives 1 plus a
            // create-role event; 2 gives 10 plus a finish-greenhand event; 1 gives 11 plus a
            // role-upgrade event. Any other type skips reporting but is still stored and passed to
            // CKAppEvents.
            if (extraData.getCallType() == 0) {
                SubmitExtraDataUtil.submitExtraData(extraData, 2);
                GameState.gameLastState = "play";
            } else if (extraData.getCallType() == 3) {
                GameState.gameLastState = "play";
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_CREATE_ROLE_SUC);
                SubmitExtraDataUtil.submitExtraData(extraData, 1);
            } else if (extraData.getCallType() == 2) {
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_FINISH_GREENHAND);
                SubmitExtraDataUtil.submitExtraData(extraData, 10);
            } else if (extraData.getCallType() == 1) {
                SubmitExtraDataUtil.submitExtraData(extraData, 11);
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_ROLE_UPGRADE);
            }
            CKAppEvents.getInstance().setEvent(extraData);
            return;
        }
        LogUtil.iT(TAG, "extraData is null");
    }

    public void submitOlExtraEvent(int type, String eventValue) {
        LogUtil.iT(TAG, "submitOlExtraEvent called");
        if (this.userPlugin == null) {
            LogUtil.iT(TAG, "userPlugin is null");
            return;
        }
        LogUtil.iT(TAG, "type=" + type);
        // Only the event type and value are passed; the other report fields are left null.
        SubmitExtraDataUtil.submitOrSaveData(null, type, null, null, eventValue, null);
    }

    public void exit(final ExitIAPListener exitIAPListener) {
        LogUtil.iT(TAG, "exit called ");
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {

            public void run() {
                // Without a plugin, a tip toast is shown and the game's own exit flow runs through
                // showExit.
                if (CKUser.this.userPlugin == null) {
                    CKUser.this.showTip();
                    exitIAPListener.showExit();
                    return;
                }
                CKUser.this.userPlugin.exit(exitIAPListener);
            }
        });
    }

    private void showTip() {
        Toast.makeText(CKSDK.getInstance().getContext(), "模拟功能实现,默认使用cp退出", Toast.LENGTH_SHORT).show();
    }

    /**
     * Both overloads write the same "game_type" preference key; this one always uses the SDK
     * context.
     */
    @Deprecated
    public void setGameType(int type) {
        LogUtil.iT(TAG, "setGameType:这是废弃接口，请参考最新文档重新接入" + type);
        SPUtil.setInt(CKSDK.getInstance().getContext(), "game_type", type);
    }

    public void setGameType(int type, Context context) {
        LogUtil.iT(TAG, "setGameType:" + type);
        SPUtil.setInt(context, "game_type", type);
    }

    public boolean isLoinToCp() {
        // A missing LoginToCp parameter counts as false.
        return CKSDK.getInstance().getSDKParams().getBoolean("LoginToCp") == null ? false : CKSDK.getInstance().getSDKParams().getBoolean("LoginToCp").booleanValue();
    }

    public void toOLStore() {
        LogUtil.iT(TAG, "toOLStore called ");
        if (this.userPlugin == null) {
            toastMsg("进入网游商城");
        } else {
            CKAppEvents.getInstance().toOLStore();
        }
    }

    private void toastMsg(final String msg) {
        CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(CKSDK.getInstance().getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void sendUserDataToCkServer(Context context, String userId, String userName, SendUserDataCallBack callBack) {
        // The callback is stored before branching, so the simulated dialog listeners and the async
        // task can both reach it.
        this.sendUserDataCallBack = callBack;
        LogUtil.iT("CKUser", "sendUserDataToCkServer called userId = " + userId + ";userName=" + userName);
        if (this.userPlugin == null) {
            CKSDK.getInstance().getContext().runOnUiThread(new Runnable() {
                public void run() {
                    CKUser.this.sendUserResultTest();
                }
            });
        } else if (TextUtils.isEmpty(userId)) {
            // A null or empty userId fails at once, without any network request.
            callBack.sendUserDataFail("处理失败,传入的数据为空!");
        } else {
            JSONObject verifyInfo = new JSONObject();
            try {
                verifyInfo.put("userId", userId);
                if (userName == null) {
                    // A null name falls back to the id. For example, userId "42" with a null name
                    // sends "42" for both fields.
                    userName = userId;
                }
                verifyInfo.put("userName", userName);
            } catch (JSONException e) {
                // A JSONException here is only printed; the request is still sent with whatever
                // fields were added.
                e.printStackTrace();
            }
            RequestBean requestBean = RequestParamUtil.getLoginRequestBean("10001", verifyInfo);
            requestBean.addParam("loginType", "2");
            // Only when the app id is 1064 is the API URL replaced with the switch URL plus the
            // login auth suffix.
            if (CKSDK.getInstance().getCKAppID() == 1064) {
                LogUtil.iT("CKUser", "大航海时代");
                requestBean.setApiUrl(CKSDK.getInstance().getSdkSwichUrl() + Constants.getloginAuthSuffix());
            }
            new SendUserDataToCkServerHttpAsyncTask(context).execute(requestBean);
        }
    }

    /**
     * Declared as an inner class so that onPostExecute can reach the outer instance's
     * sendUserDataCallBack.
     */
    protected class SendUserDataToCkServerHttpAsyncTask extends HttpAsyncTask<JSONObject> {
        private Context context;

        public SendUserDataToCkServerHttpAsyncTask(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result is treated as a network failure: a resource-string toast is shown and
            // the callback receives a failure.
            if (result == null) {
                Toast.makeText(this.context, this.context.getResources().getString(UniR.getStringId("cksdk_pay_req_too_frequently")), Toast.LENGTH_SHORT).show();
                CKUser.this.sendUserDataCallBack.sendUserDataFail("网络异常");
                return;
            }

            try {
                int resultcode = result.getInt("resultCode");
                // A nonzero resultCode shows errMsg and passes it to the callback. If errMsg is
                // missing, getString throws, and the parse-failure branch below runs instead.
                if (resultcode != 0) {
                    String errormsg = result.getString("errMsg");
                    Toast.makeText(this.mContext, errormsg, Toast.LENGTH_SHORT).show();
                    CKUser.this.sendUserDataCallBack.sendUserDataFail(errormsg);
                    return;
                }
                // On success, the server's uid replaces any stored USER_ID before the success
                // callback fires.
                String uid = result.optJSONObject("result").optString("uid");
                SPUtil.setString(this.context, "USER_ID", uid);
                CKUser.this.sendUserDataCallBack.sendUserDataSuccess();
                LogUtil.iT("CKUser", "cp send user data success");
            } catch (JSONException e) {
                e.printStackTrace();
                CKUser.this.sendUserDataCallBack.sendUserDataFail("数据解析异常");
            }
        }
    }

    private void sendUserResultTest() {
        // The negative button triggers the success listener and the positive button the failure
        // listener, letting a tester choose either callback by hand.
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CKSDK.getInstance().getContext()).setMessage("点击\"成功测试\"，会收到发送用户信息成功回调;点击\"失败测试\"，会收到发送用户信息回调").setNegativeButton("成功测试", new SendUserDataSuccessTestListener(this)).setPositiveButton("失败测试", new SendUserDataFailTestListener(this));
        dialogBuilder.create().show();
    }

    public void asyncAction(String jsonStr, int actionType) {
        LogUtil.iT("CKUser", "asyncAction called ");
        if (this.userPlugin != null) {
            // Without a plugin, the action is silently dropped.
            this.userPlugin.asyncAction(jsonStr, actionType);
        }
    }

    public UserExtraData getExtraData() {
        return this.extraData;
    }

    public boolean isSupportAccountCenter() {
        LogUtil.iT(TAG, "isSupportAccountCenter called ");
        if (this.userPlugin == null) {
            return false;
        }
        return this.userPlugin.isSupportAccountCenter();
    }

    public boolean showAccountCenter() {
        LogUtil.iT("CKUser", "showAccount called ");
        if (this.userPlugin == null) {
            return false;
        }
        // Returns true whenever a plugin exists, regardless of what the plugin's account center
        // does.
        this.userPlugin.showAccountCenter();
        return true;
    }

    public static String getUserId() {
        // Returns "unknow" when no USER_ID has been stored yet by login or by a successful server
        // response.
        return SPUtil.getString(CKSDK.getInstance().getContext(), "USER_ID", "unknow");
    }
}
