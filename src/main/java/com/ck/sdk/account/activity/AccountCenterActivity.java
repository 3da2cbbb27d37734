/*
 * Shows the account center with two tabs: account management and an in-app help web page. Which
 * account rows appear depends on the login type held by CKAccountCenter. The stored username,
 * Facebook-bound credentials and real-name settings come from SPUtil, and the help page address is
 * built from the init parameters. onResume reloads the bound email for own-account logins, and
 * logout reports a logout result to the SDK callback, finishes the screen and clears stored login
 * data for the current type. A receiver registered in initViewAndData and removed in onDestroy
 * refreshes the real-name row whenever the realname action is broadcast.
 */
package com.ck.sdk.account.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.CKAccountCenter.LoginType;
import com.ck.sdk.account.bean.InitParam;
import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.account.widget.BaseWebView;
import com.ck.sdk.account.widget.BindIdCardTipDialog;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;

import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Request;

public class AccountCenterActivity extends BaseActivity implements View.OnClickListener {

    private Button btnLeft, btnRight;
    private View layoutCkAccount;
    private BaseWebView layoutCkKefu;

    private ImageView imageCkAccountBack;
    private Button btnCkAccountLogout;
    private TextView tvCkAccountUsername;
    private TextView tvCkAccountEmail;
    private TextView tvCkAccountPhone;
    private TextView tvCkAccountPassword;
    private LinearLayout llDealWithUserInfo;
    private TextView tvCkRealName;
    private String email;
    /**
     * Set by switchBindEmailOrUnbindEmail; decides whether tapping the email row opens the bind
     * screen or the unbind screen.
     */
    private boolean hasEmailFlag = false;
    private String currentUsername;
    private String currentPassword;
    private TextView tvFbBindCKAccountUsername;
    private TextView tvFbBindCKAccountPassWord;
    private LinearLayout llFbBindCKAccount;
    /**
     * Set by logout so that onDestroy skips showing the floating view after a logout.
     */
    private boolean isLogoutSucc = false;
    /**
     * Hides the progressDialog inherited from BaseActivity; the one built in onCreate here is the
     * one getBindEmail shows and dismisses.
     */
    private ProgressDialog progressDialog;
    private RealNameBroadCastReceiver realNameBroadCastReceiver;
    private ArrayList<String> users;
    private ArrayList<String> passwords;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout and every view id are looked up by name through ResourceUtils rather than
        // through generated R constants.
        setContentView(ResourceUtils.getLayoutId(this, "activity_ck_account_center"));

        progressDialog = new ProgressDialog(this);
        initViewAndData();
    }

    private void initViewAndData() {
        btnLeft = (Button) findViewById(ResourceUtils.getId(this, "btn_left"));
        btnRight = (Button) findViewById(ResourceUtils.getId(this, "btn_right"));
        layoutCkAccount = findViewById(ResourceUtils.getId(this, "layoutCkAccount"));
        layoutCkKefu = (BaseWebView) findViewById(ResourceUtils.getId(this, "layoutCkKefu"));

        imageCkAccountBack = (ImageView) findViewById(ResourceUtils.getId(this, "imageCkAccountBack"));
        llDealWithUserInfo = (LinearLayout) findViewById(ResourceUtils.getId(this, "llDealWithUserInfo"));
        tvCkAccountUsername = (TextView) findViewById(ResourceUtils.getId(this, "tvCkAccountUsername"));
        tvCkAccountEmail = (TextView) findViewById(ResourceUtils.getId(this, "tvCkAccountEmail"));
        tvCkAccountPhone = (TextView) findViewById(ResourceUtils.getId(this, "tvCkAccountPhone"));
        tvCkAccountPassword = (TextView) findViewById(ResourceUtils.getId(this, "tvCkAccountPassword"));
        btnCkAccountLogout = (Button) findViewById(ResourceUtils.getId(this, "btnCkAccountLongout"));

        String username = SPUtil.getUsername(this);
        tvCkAccountUsername.setText(username);

        llFbBindCKAccount = (LinearLayout) findViewById(ResourceUtils.getId(this, "fbBindCKAccount"));
        tvFbBindCKAccountUsername = (TextView) findViewById(ResourceUtils.getId(this, "fbBindCKAccountUsername"));
        tvFbBindCKAccountPassWord = (TextView) findViewById(ResourceUtils.getId(this, "fbBindCKAccountPassWord"));

        showFbBindCKAccount();

        tvCkAccountEmail.setOnClickListener(this);
        tvCkAccountPhone.setOnClickListener(this);
        tvCkAccountPassword.setOnClickListener(this);
        btnCkAccountLogout.setOnClickListener(this);
        imageCkAccountBack.setOnClickListener(this);
        btnLeft.setSelected(true);
        btnLeft.setOnClickListener(this);
        btnRight.setOnClickListener(this);
        // The help page name ends with the app id and the sub-app id joined by an underscore; app
        // id 10 and sub id 2 give index_10_2.html.
        String endStr = CKAccountCenter.getInstance().getInitParam().getCkAppId() + "_"
                + CKAccountCenter.getInstance().getInitParam().getCkSubAppId();
        String url = String.format("https://dl.cn-help.example/kefu/index_%s.html", endStr);
        // The oversea area switches to a second help host and hides the phone-binding row.
        if (CKAccountCenter.getInstance().getInitParam().getArea() == InitParam.LoginArea.AREA_OVERSEA) {
            tvCkAccountPhone.setVisibility(View.GONE);
            url = String.format("https://dl.hk-help.example/kefu/index_%s.html", endStr);
        }
        // Own-account logins show the user-info rows and hide the bound-account block; Facebook
        // logins show only the bound-account block; WeChat and any other type show neither.
        if (CKAccountCenter.getInstance().getLoginType() == LoginType.CKHD.index) {
            llDealWithUserInfo.setVisibility(View.VISIBLE);
            llFbBindCKAccount.setVisibility(View.GONE);
        } else {
            llDealWithUserInfo.setVisibility(View.GONE);
            if (CKAccountCenter.getInstance().getLoginType() == LoginType.FB.index) {
                llFbBindCKAccount.setVisibility(View.VISIBLE);
            } else {
                llFbBindCKAccount.setVisibility(View.GONE);
            }
        }

        LogUtil.iT("kefu url=", url);
        layoutCkKefu.loadUrl(url);
        // Exposes this activity to page scripts under the name kefu; only callAppMethod carries
        // the JavascriptInterface annotation, so on API 17 and above it is the only method scripts
        // can call.
        layoutCkKefu.addJavascriptInterface(this, "kefu");
        tvCkRealName = (TextView) findViewById(ResourceUtils.getId(this, "tvCkRealName"));
        tvCkRealName.setOnClickListener(this);
        initRealName();

        // Registered here and unregistered in onDestroy, so the pair stays balanced over the
        // activity's lifetime.
        realNameBroadCastReceiver = new RealNameBroadCastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ckhd.action.realname");
        registerReceiver(realNameBroadCastReceiver, intentFilter);

    }

    private void ShowFBBindAccountDialog() {
    }

    /**
     * Fills the Facebook-bound account block. The password is first looked up with the bound
     * username as the key and, if that gives an empty value, under a fixed key. Each row is hidden
     * when its value is empty, though its formatted text is still set.
     */
    private void showFbBindCKAccount() {
        String userName = SPUtil.getString(this, "fbBindckAccountUserName", "");
        String passWord = SPUtil.getString(this, userName, "");
        if ("".equals(passWord)) {
            passWord = SPUtil.getString(this, "fbBindckAccountPassword", "");
        }
        String account = getResources().getString(ResourceUtils.getStringId(this, "ck_account_fb_bind_account"));
        String showAccount = String.format(account, userName);
        LogUtil.iT("account", account);
        LogUtil.iT("showAccount", showAccount);
        tvFbBindCKAccountUsername.setText(showAccount);

        String pass = getResources().getString(ResourceUtils.getStringId(this, "ck_account_fb_bind_password"));
        String showPassword = String.format(pass, passWord);
        LogUtil.iT("password", pass);
        if ("".equals(userName)) {
            tvFbBindCKAccountUsername.setVisibility(View.GONE);
        } else {
            tvFbBindCKAccountUsername.setVisibility(View.VISIBLE);
        }

        if ("".equals(passWord)) {
            tvFbBindCKAccountPassWord.setVisibility(View.GONE);
        } else {
            tvFbBindCKAccountPassWord.setVisibility(View.VISIBLE);
        }
        tvFbBindCKAccountPassWord.setText(showPassword);

    }

    /**
     * Called from the help page's script; opens the given url through newFacebookIntent.
     */
    @JavascriptInterface
    public void callAppMethod(String url) {
        Log.i("test", "callAppMethod");
        Intent intentfb = newFacebookIntent(url);
        this.startActivity(intentfb);
    }

    public Intent newFacebookIntent(String url) {
        Uri uri = null;
        try {
            getPackageManager().getPackageInfo("com.facebook.katana", 0);
            uri = Uri.parse("fb://facewebmodal/f?href=" + url);
        } catch (PackageManager.NameNotFoundException e) {
            uri = Uri.parse(url);
        }
        return new Intent(Intent.ACTION_VIEW, uri);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the email label is refreshed after coming back
        // from the bind or unbind screens; it is skipped for logins that are not own-account and
        // when offline.
        if (CKAccountCenter.getInstance().getLoginType() == LoginType.CKHD.index && DeviceUtil.isNetWorkAvailable(this)) {
            getBindEmail();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skipped after a logout, since logout sets isLogoutSucc before the activity is destroyed.
        if (!isLogoutSucc) {
            CKAccountCenter.getInstance().showFloatingView();
        }
        unregisterReceiver(realNameBroadCastReceiver);

    }

    private void getBindEmail() {
        String username = SPUtil.getUsername(this);
        String token = SPUtil.getToken(this);
        // The progress dialog is shown in onBefore and dismissed in onAfter around the request;
        // errors are only logged.
        ApiClient.getBindEmail(username, token, new GsonCallback() {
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

            @Override
            public void onError(Call call, Exception e, int id) {
                LogUtil.iT("onError()", e.toString());
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                // Only a response.result.a equal to SUCCESS_CODE updates the screen; any other
                // code is turned into a toast through ApiClient.getErrorMsg.
                int code = response.result.a;
                if (code == ApiClient.SUCCESS_CODE) {
                    // response.user.d is stored both in the field and in preferences before the
                    // label is switched.
                    email = response.user.d;
                    LogUtil.iT("email", email);
                    SPUtil.setEmail(AccountCenterActivity.this, email);
                    switchBindEmailOrUnbindEmail();
                    // A non-empty response.user.e hides the phone row, and nothing here makes it
                    // visible again.
                    if (!TextUtils.isEmpty(response.user.e)) {
                        tvCkAccountPhone.setVisibility(View.GONE);
                    }
                } else {
                    String errorMsg = ApiClient.getErrorMsg(AccountCenterActivity.this, code);
                    Toast.makeText(AccountCenterActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //根据用户邮箱设置界面显示
    private void switchBindEmailOrUnbindEmail() {
        // A non-empty email gives the unbind label; an empty or null one gives the bind label.
        hasEmailFlag = !TextUtils.isEmpty(email);
        LogUtil.iT("hasEmailFlag", hasEmailFlag);
        if (hasEmailFlag) {
            tvCkAccountEmail.setText(ResourceUtils.getStringId(this, "ck_account_center_unbind_emial"));
        } else {
            tvCkAccountEmail.setText(ResourceUtils.getStringId(this, "ck_account_center_bind_emial"));
        }
    }

    /**
     * Reports USER_RESULT_LOGOUT through the SDK callback, then finishes. isLogoutSucc can be set
     * after finish because onDestroy runs later, not inside finish. Facebook logins clear nothing
     * here.
     */
    private void logout() {
        UserResult userResult = new UserResult();
        userResult.code = UserResult.USER_RESULT_LOGOUT;
        CKAccountCenter.getInstance().sendUserCallback(userResult);
        finish();
        isLogoutSucc = true;

        // Own-account logout removes the stored token locally before the server call, so the local
        // session is gone even if the request fails; a successful response also calls
        // hideFloatingView.
        if (CKAccountCenter.getInstance().getLoginType() == LoginType.CKHD.index) {
            String username = SPUtil.getUsername(this);
            String token = SPUtil.getToken(this);
            SPUtil.remove(this, "ckaccount_user_token");
            ApiClient.logout(username, token, new GsonCallback() {

                @Override
                public void onBefore(Request request, int id) {
                    super.onBefore(request, id);
                }

                @Override
                public void onAfter(int id) {
                    super.onAfter(id);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LogUtil.iT("onError()", e.toString());
                }

                @Override
                public void onResponse(ResponseResult response, int id) {
                    if (response.result.a == ApiClient.SUCCESS_CODE) {
                        CKAccountCenter.getInstance().hideFloatingView();
                    }
                }
            });
        } else if (CKAccountCenter.getInstance().getLoginType() == LoginType.WX.index) {
            // 清除本地保存的微信登录信息
            com.ck.sdk.utils.files.SPUtil.remove(this, "USER_ID_WX");
            com.ck.sdk.utils.files.SPUtil.remove(this, "WX_AUTH_TIME");
        }
    }

    @Override
    public void onClick(View view) {
        // The ids are resolved at runtime by name, so they are not compile-time constants and a
        // switch cannot be used; each branch compares against a fresh lookup.
        int id = view.getId();
        if (id == ResourceUtils.getId(this, "tvCkAccountEmail")) {
            if (hasEmailFlag) {
                Intent intent = new Intent(this, UnBindEmailOneActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, BindEmailActivity.class);
                startActivity(intent);
            }
        } else if (id == ResourceUtils.getId(this, "tvCkAccountPhone")) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            startActivity(intent);
        } else if (id == ResourceUtils.getId(this, "tvCkAccountPassword")) {
            Intent intent = new Intent(this, ModifyPasswordActivity.class);
            startActivity(intent);
        } else if (id == ResourceUtils.getId(this, "btnCkAccountLongout")) {
            logout();
        } else if (id == ResourceUtils.getId(this, "imageCkAccountBack")) {
            finish();
        } else if (id == ResourceUtils.getId(this, "btn_left")) {
            // The left and right buttons act as tabs: the selected one is highlighted and only its
            // panel stays visible.
            btnLeft.setSelected(true);
            btnRight.setSelected(false);
            layoutCkAccount.setVisibility(View.VISIBLE);
            layoutCkKefu.setVisibility(View.GONE);
        } else if (id == ResourceUtils.getId(this, "btn_right")) {
            btnLeft.setSelected(false);
            btnRight.setSelected(true);
            layoutCkAccount.setVisibility(View.GONE);
            layoutCkKefu.setVisibility(View.VISIBLE);
        } else if (id == ResourceUtils.getId(this, "tvCkRealName")) {

            // Parses the stored auth control as an integer and passes it to the dialog with no
            // UserResult.
            int user_auth_control = Integer.valueOf(SPUtil.getUserAuthControl(this));

            BindIdCardTipDialog bindIdCardTipDialog = new BindIdCardTipDialog(this, user_auth_control, null);
            bindIdCardTipDialog.show();
        }
    }

    /**
     * Hides the real-name row when auth control is "0", or when a non-empty auth status is not 0.
     * For example, with control "1" a status of "0" keeps the row and a status of "1" hides it. It
     * never makes the row visible again, so a refresh can only hide it.
     */
    private void initRealName() {
        String userAuthStatus = SPUtil.getUserAuthStatus(this);
        String userAuthControl = SPUtil.getUserAuthControl(this);
        if ("0".equals(userAuthControl)) {
            tvCkRealName.setVisibility(View.GONE);
        } else {
            LogUtil.iT("userAuthStatus", userAuthStatus);
            if (!TextUtils.isEmpty(userAuthStatus)) {
                int user_auth_status = Integer.valueOf(userAuthStatus);
                if (user_auth_status != 0) {
                    tvCkRealName.setVisibility(View.GONE);
                }
            }
        }
    }

    private void getFbBindCKAccountPassWord() {


    }

    /**
     * Re-runs initRealName when the realname action arrives, so a finished real-name step can hide
     * the row while this screen is open.
     */
    public class RealNameBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            LogUtil.iT("", "RealNameBroadCastReceiver");
            initRealName();
        }
    }


}
