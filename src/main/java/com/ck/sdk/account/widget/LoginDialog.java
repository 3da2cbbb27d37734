/*
 * Shows the account login dialog: it prefills the username from stored preferences, offers a
 * picker over accounts saved as "name:password;" entries, validates the input and sends an
 * MD5-hashed password through ApiClient.login, then on success persists session details and
 * reports the result to CKAccountCenter. WeChat and Facebook buttons appear according to init
 * parameters from CKAccountCenter; WeChat either replays a stored user id through
 * WXLoginHttpAsyncTask or starts app authorization, while Facebook goes through FBLoginSDK with a
 * callback that records the linked account. The static INSTANCE and the current username and
 * password are shared state: the constructor sets INSTANCE, dismiss clears it, and login or the
 * Facebook callback set the credentials that saveUser later writes. The users and passwords lists
 * stay null until show calls getUserList, so accountSelect and saveUser rely on show having run.
 */
package com.ck.sdk.account.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.FBLoginSDK;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.account.utils.WXLoginHttpAsyncTask;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialog extends BaseDialog implements View.OnClickListener {

    private static final String TAG = LoginDialog.class.getSimpleName();

    /**
     * Static handle to the most recently constructed dialog; set in the constructor and reset to
     * null in dismiss, so after any dismissal it is null even if another instance was built
     * earlier.
     */
    public static LoginDialog INSTANCE;
    private EditText etUsername;
    private EditText etPassword;
    private TextView btnRegister;
    private Button btnPlayGame;
    private Activity mActivity;
    private TextView tvForgetPassword;
    private ImageView ivCkAccountSelect;
    /**
     * Parallel lists rebuilt by getUserList on every show: passwords at index i belongs to users
     * at index i, which accountSelect and saveUser both depend on.
     */
    private List<String> users;
    private List<String> passwords;
    private ImageView ivCkAccountClose;
    /**
     * Static credentials of the attempt in progress, set by login or the Facebook callback;
     * saveUser and the success handler use currentUsername as the key to store, and
     * currentPassword keeps the typed text, not its hash.
     */
    public static String currentUsername;
    public static String currentPassword;
    private View bottomLine;//微信登录的"或"和分割线
    private ImageButton btnCkAccountWXLogin;//微信登录的按钮
    private IWXAPI msgApi;//微信Api对象
    private boolean isFirstShow;
    private FBLoginSDK fbLoginSDK;//FB登录SDK
    private ImageButton btnCkAccountFBLogin;//FB登录的按钮
    private TextView tvFBLoginTitle;//"或"的title
    private LinearLayout layoutFBLogin;//FB登录的布局
    /**
     * Set by the Facebook callback: true when that callback supplies a non-empty account password,
     * false when the password is empty.
     */
    public boolean isShowBindFBDialog = false;

    /**
     * The context is cast to Activity, so it must be one or the cast throws; the dialog also
     * registers itself with CKAccountCenter.
     */
    public LoginDialog(Context context) {
        super(context);
        INSTANCE = this;
        mActivity = (Activity) context;
        CKAccountCenter.getInstance().setLoginDialog(this);
    }

    @Override
    protected int getLayoutId() {
        // The layout is resolved by name at runtime through ResourceUtils.
        return ResourceUtils.getLayoutId(mContext,
                "dialog_ck_account_login");
    }

    /**
     * Looks up each view by resource name and routes all clicks to onClick; initThirdLogin runs
     * before the listeners are attached and decides which third-party views are visible.
     */
    @Override
    protected void initView() {

        LogUtil.iT("users---------",users);
        isFirstShow = true;
        LogUtil.iT("users---------",isFirstShow);
        etUsername = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountLoginUsername"));
        etPassword = (EditText) rootView.findViewById(ResourceUtils.getId(mContext, "etCkAccountLoginPassword"));
        btnRegister = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountRegister"));
        btnPlayGame = (Button) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountPlayGame"));
        tvForgetPassword = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tvCkAccountForgetPassword"));
        ivCkAccountSelect = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "ivCkAccountSelect"));
        ivCkAccountClose = (ImageView) rootView.findViewById(ResourceUtils.getId(mContext, "ivCkAccountClose"));
        bottomLine = rootView.findViewById(ResourceUtils.getId(mContext, "bottomLine"));
        btnCkAccountWXLogin = (ImageButton) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountWXLogin"));// 微信登录按钮
        btnCkAccountFBLogin = (ImageButton) rootView.findViewById(ResourceUtils.getId(mContext, "btnCkAccountFBLogin"));// FB登录按钮
        tvFBLoginTitle = (TextView) rootView.findViewById(ResourceUtils.getId(mContext, "tvFBLoginTitle"));// "或"的title
        layoutFBLogin = (LinearLayout) rootView.findViewById(ResourceUtils.getId(mContext, "layoutFBLogin"));// FB登录布局
        initThirdLogin();//初始化第三方登录的UI逻辑

        btnRegister.setOnClickListener(this);
        btnPlayGame.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);
        ivCkAccountSelect.setOnClickListener(this);
        ivCkAccountClose.setOnClickListener(this);
        btnCkAccountWXLogin.setOnClickListener(this);
        btnCkAccountFBLogin.setOnClickListener(this);
        // Both the Facebook ImageButton and its surrounding layout get listeners; in onClick only
        // the layout branch starts the Facebook login.
        layoutFBLogin.setOnClickListener(this);
    }

    // 第三方登录（微信、FB）
    private void initThirdLogin() {
        // Each flag counts as enabled only when it equals 1; with neither enabled the separator
        // line is hidden and no Facebook SDK is created, leaving fbLoginSDK null.
        int openWXLogin = CKAccountCenter.getInstance().getInitParam().getOpenWXLogin();
        int openFBLogin = CKAccountCenter.getInstance().getInitParam().getOpenFBLogin();
        LogUtil.iT(TAG, "getOpenFBLogin == " + CKAccountCenter.getInstance().getInitParam().getOpenFBLogin());
        if (openFBLogin == 1 || openWXLogin == 1) {
            if(openWXLogin == 1){
                btnCkAccountWXLogin.setVisibility(View.VISIBLE);// 微信登录按钮
                rootView.findViewById(ResourceUtils.getId(mContext, "tvWXLoginTitle")).setVisibility(View.VISIBLE);// 按钮上的字
            }
            if (openFBLogin == 1) {
                btnCkAccountFBLogin.setVisibility(View.VISIBLE);// FB登录按钮
                tvFBLoginTitle.setVisibility(View.VISIBLE);// "或"的title
                layoutFBLogin.setVisibility(View.VISIBLE);// FB登录布局
                //FB sdk 回调
                FBLoginSDK.FBLoginCallback fbLoginCallback = new FBLoginSDK.FBLoginCallback() {
                    @Override
                    public void onSuccess(String userId,String token,String ckaccountUsername,String ckaccountPassword) {
                        LogUtil.iT(TAG, "fbLoginCallback onSuccess");

                        // The linked account becomes the current one and the last stored username,
                        // and is also saved under "fbBindckAccountUserName".
                        currentUsername = ckaccountUsername;
                        currentPassword = ckaccountPassword;
                        LogUtil.iT("currentUsername", currentUsername);
                        SPUtil.setUsername(mContext, currentUsername);
                        SPUtil.setString(mContext, "fbBindckAccountUserName", ckaccountUsername);
                        // A non-empty password sets the bind-dialog flag and adds the account to
                        // the saved list with an empty password; an empty password clears the flag
                        // and leaves the saved list untouched.
                        if (!"".equals(currentPassword)) {
                            isShowBindFBDialog = true;
                            saveUser("");// 只存账号，不存密码
                        } else {
                            isShowBindFBDialog = false;
                        }

                        // Completion is handed to CKAccountCenter with the Facebook user id and
                        // the FB login type index.
                        CKAccountCenter.getInstance().thirdLoginResultSuc(userId, CKAccountCenter.LoginType.FB.index);
                    }

                    @Override
                    public void onFailed() {
                        LogUtil.iT(TAG, "fbLoginCallback onFailed");
                    }
                };
                fbLoginSDK = FBLoginSDK.getInstance(mActivity, fbLoginCallback);// 初始化FB登录
            }
        } else {
            bottomLine.setVisibility(View.GONE);
        }

    }

    /**
     * 登录
     */
    private void login() {
        // Both inputs are trimmed before checking; a bad username shows the hint toast, a bad
        // password shows the format toast, and in either case no request is sent.
        String usernameTmp = etUsername.getText().toString().trim();
        String passwordTmp = etPassword.getText().toString().trim();
        if (checkUserNameOrToast(usernameTmp)) {
            if (!AppUtil.checkPassword(passwordTmp)) {
                Toast.makeText(mContext, mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_modify_password_format_incorrect")), Toast.LENGTH_SHORT).show();
            } else {
                // The plain values go into the static fields first; only the local copy is then
                // replaced with its MD5 digest, so the server receives the hash while
                // currentPassword keeps the typed text.
                currentUsername = usernameTmp;
                currentPassword = passwordTmp;
                passwordTmp = MD5.md5(passwordTmp);
                // A login event is recorded before the request, and the reply is handled by
                // gsonCallback.
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_LOGIN);
                LogUtil.iT(TAG, "登陆");
                ApiClient.login(currentUsername, passwordTmp, gsonCallback);
            }
        }

    }

    /**
     * 检查用户名为空否和是否符合要求
     *
     * @param username
     * @return
     */
    private boolean checkUserNameOrToast(String username) {
        // Returns false and shows the username hint toast when AppUtil rejects the name; every
        // caller stops on false.
        if (!AppUtil.checkUserName(username)) {
            Toast.makeText(mContext, mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_register_username_hint1")), Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * 选择账号
     */
    private void accountSelect() {
        LogUtil.iT("users", users);
        // The picker opens only with two or more saved accounts; with zero or one this method does
        // nothing.
        if (!users.isEmpty() && users.size() != 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            // The empty array passed to toArray only fixes the element type, so a String array of
            // the list's size comes back.
            String[] items =  {};
            items = users.toArray(items);
            builder.setItems(items,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LogUtil.iT("用户" + which,
                                    users.get(which));
                            // Picking entry which fills both fields from the same index of the
                            // parallel lists; accounts saved through saveUser("") come back with
                            // an empty password.
                            etUsername.setText(users.get(which));

                            etPassword.setText(passwords.get(which));
                        }
                    });
            builder.setTitle(mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_select_user")));
            builder.setNegativeButton(mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_cancel")), null);
            builder.create().show();

        }
    }

    @Override
    public void show() {
        // After the base show, the saved accounts are reloaded and the username field is filled
        // with the last stored username.
        super.show();
        LogUtil.iT("LoginDialog", "show");
        getUserList();
        etUsername.setText(SPUtil.getUsername(mContext));

        // The show event is submitted unless the state marker equals "enroll"; the marker is then
        // set to "login".
        if (GameState.gameLastState != "enroll") {
            SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_CK_LOGIN_SHOW);
        }
        GameState.gameLastState = "login";


    }

    /**
     * 得到用户列表
     */
    private void getUserList() {
        // Parses "ckaccount_user_list", a string of "name:password" entries separated by ";". Each
        // entry splits at its last colon, so "a:b:c" gives name "a:b" and password "c". Entries
        // with no colon are skipped, and an empty stored string splits to one empty entry, leaving
        // both lists empty.
        users = new ArrayList<String>();
        passwords = new ArrayList<String>();
        String spTmp = SPUtil.getString(mContext, "ckaccount_user_list", "");
        String[] usernameAndPasswords = spTmp.split(";");
        int length = usernameAndPasswords.length;
        LogUtil.iT("length", length);
        for (int i = 0; i < length; i++) {
            if (usernameAndPasswords[i].contains(":")) {
                int index = usernameAndPasswords[i]
                        .lastIndexOf(":");
                String uName = usernameAndPasswords[i].substring(0,
                        index);
                String pWord = usernameAndPasswords[i].substring(index + 1,
                        usernameAndPasswords[i].length());
                // Only the first entry for a given name is kept; later duplicates are skipped by
                // this linear search.
                boolean isSome = false;
                for (int j = 0; j < users.size(); j++) {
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

    /**
     * Rewrites the whole stored list from the in-memory lists, giving currentUsername's entry the
     * password argument. An existing name keeps its position, while a new name is put first: with
     * users ["amy"] and passwords [""], saving "bob" writes "bob:;amy:;". Other entries keep their
     * loaded passwords, and callers here pass "", so only the name is kept.
     */
    private void saveUser(String password) {
        boolean isUserExist = false;
        StringBuilder sbTmp = new StringBuilder();
        if (!users.isEmpty()) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).equals(currentUsername)) {
                    sbTmp.append(users.get(i) + ":" + password + ";");
                    isUserExist = true;
                } else {
                    sbTmp.append(users.get(i) + ":" + passwords.get(i) + ";");
                }
            }
            if (!isUserExist) {
                String tmp = currentUsername + ":" + password + ";";
                SPUtil.setString(mContext, "ckaccount_user_list", tmp
                        + sbTmp.toString());
            } else {
                SPUtil.setString(mContext, "ckaccount_user_list", sbTmp
                        .toString());
            }
        } else {
            String tmp = currentUsername + ":" + password + ";";
            SPUtil.setString(mContext, "ckaccount_user_list", tmp);

        }

    }

    @Override
    public void onClick(View v) {
        // Close and the account picker act without a network check; every other button first calls
        // networkErrToast and returns when it reports true.
        int id = v.getId();
        if (id == ResourceUtils.getId(mContext, "ivCkAccountClose")) {
            // Closing reports a login-cancel result to CKAccountCenter before dismissing, and the
            // dismissal also clears INSTANCE.
            UserResult userResult = new UserResult();
            userResult.code = UserResult.USER_RESULT_LOGIN_CANCEL;
            CKAccountCenter.getInstance().sendUserCallback(userResult);
            dismiss();


        } else if (id == ResourceUtils.getId(mContext, "ivCkAccountSelect")) {
            accountSelect();

        } else {
            if (networkErrToast()) return;
            if (id == ResourceUtils.getId(mContext, "btnCkAccountRegister")) {
                // Register and forgot-password hide this dialog rather than dismiss it, so
                // INSTANCE stays set while the other dialog is open.
                RegisterDialog registerDialog = new RegisterDialog(mContext);
                registerDialog.show();
                hide();

            } else if (id == ResourceUtils.getId(mContext, "btnCkAccountPlayGame")) {
                login();
            } else if (id == ResourceUtils.getId(mContext, "tvCkAccountForgetPassword")) {
                // The forgot-password branch checks and passes the untrimmed field text, handed
                // over through a static field on ForgetPasswordDialog that is set before that
                // dialog is built.
                if (checkUserNameOrToast(etUsername.getText().toString())) {
                    ForgetPasswordDialog.username = etUsername.getText().toString();
                    ForgetPasswordDialog forgetPasswordDialog =
                            new ForgetPasswordDialog(mContext);
                    forgetPasswordDialog.show();
                    hide();
                }
            } else if (id == ResourceUtils.getId(mContext, "btnCkAccountWXLogin")) {
                // 微信登录按钮
                String wxuid = com.ck.sdk.utils.files.SPUtil.getString(mContext, "USER_ID_WX", null);
                LogUtil.iT(TAG, "wxuid=" + wxuid);
                // With a stored WeChat user id, a "weixin" login bean carrying wxLoginType
                // "autoLogin", the id and payType 121 is run by WXLoginHttpAsyncTask; without one,
                // an auth event is recorded and CKAccountCenter starts WeChat authorization.
                if (wxuid != null) {
                    JSONObject jo = new JSONObject();
                    try {
                        jo.put("wxLoginType", "autoLogin");
                        jo.put("wxuid", wxuid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    RequestBean bean = RequestParamUtil.getLoginRequestBeanBySdkName(jo, "weixin");
                    bean.addParam("payType", 121);
                    //执行请求
                    WXLoginHttpAsyncTask httpAsyncTask = new WXLoginHttpAsyncTask(CKSDK.getInstance().getContext(), CKAccountCenter.LoginType.WX.index, true);
                    httpAsyncTask.execute(bean);
                } else {
                    //调起微信app授权登录
                    SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_WX_AUTH);
                    CKAccountCenter.getInstance().loginWX();
                }
            } else if (id == ResourceUtils.getId(mContext, "btnCkAccountFBLogin")) {

            } else if (id == ResourceUtils.getId(mContext, "layoutFBLogin")) {
                // fbLoginSDK is created in initThirdLogin only when Facebook login is enabled,
                // which is also the only case where this layout is made visible.
                fbLoginSDK.login();
            }

        }


    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing INSTANCE here follows every dismissal, including the one on login success.
        INSTANCE =  null;
    }

    /**
     * Handles the login request: onBefore shows the progress dialog and onAfter dismisses it,
     * bracketing each request whatever its outcome.
     */
    GsonCallback gsonCallback = new GsonCallback() {
        @Override
        public void onBefore(Request request, int id) {
            super.onBefore(request, id);
            progressDialog.show();
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            LogUtil.iT(TAG, "onError()=" + e.toString());
            // A transport failure records a login-fail event with the network-error message and
            // shows the shared network toast; the dialog stays open.
            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_LOGIN_FAIL, null, null, "网络异常", null);
            showNetworkErrToast();
        }

        @Override
        public void onResponse(final ResponseResult response, int id) {
            // The result code is compared with ApiClient.SUCCESS_CODE; any other code is turned
            // into a message by ApiClient.getErrorMsg, recorded, and toasted while the dialog
            // stays open.
            int resultCode = response.result.a;
            if (resultCode == ApiClient.SUCCESS_CODE) {
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_LOGIN_SUC);
                LogUtil.iT("onResponse()", response.user.a);
                LogUtil.iT("onResponse()", response.user.b);
                // On success the dialog is dismissed first, then the account is saved without a
                // password, and username, email, token and two status values are persisted through
                // SPUtil.
                dismiss();
                saveUser("");// 只存账号，不存密码
                SPUtil.setUsername(mContext, currentUsername);
                SPUtil.setEmail(mContext, response.user.d);
                SPUtil.setToken(mContext, response.session.a);

                SPUtil.setUserAuthStatus(mContext, String.valueOf(response.user.j));//用户认证状态
                SPUtil.setUserAuthControl(mContext, String.valueOf(response.user.k));//认证控制类型

                LogUtil.iT("email", response.user.d);
                UserResult userResult = new UserResult();
                userResult.code = UserResult.USER_RESULT_LOGIN_SUCC;
                userResult.username = response.user.a;
                userResult.token = response.session.a;
                LogUtil.iT("userResult.username", userResult.username);

                // The login type and the app login event are set before any user callback fires.
                CKAccountCenter.getInstance().setLoginType(CKAccountCenter.LoginType.CKHD.index);
                CKAppEvents.getInstance().login(userResult.username);

                userResult.user_auth_status = response.user.j;
                int user_auth_control = response.user.k;
                // With user_auth_status 0 and a non-zero user_auth_control, the result goes to
                // showBindIdCardTipDialog with that control value instead of straight to the game;
                // for example status 0 with control 2 shows the tip, while status 1 with any
                // control, or status 0 with control 0, sends the callback at once.
                if (userResult.user_auth_status == 0) {
                    if (user_auth_control == 0) {
                        CKAccountCenter.getInstance().sendUserCallback(userResult);
                    } else {
                        CKAccountCenter.getInstance().showBindIdCardTipDialog(user_auth_control, userResult);
                    }
                } else {
                    CKAccountCenter.getInstance().sendUserCallback(userResult);
                }

            } else {
                String msg = ApiClient.getErrorMsg(mContext,
                        resultCode);
                LogUtil.iT(TAG, "登陆错误信息：" + msg);
                SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_LOGIN_FAIL, null, resultCode + "", msg, null);
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onAfter(int id) {
            super.onAfter(id);
            progressDialog.dismiss();
        }
    };
}
