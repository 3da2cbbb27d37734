/*
 * Lets the signed-in user bind an email address in two steps. The send button validates the typed
 * address, keeps it in email, starts a countdown on the button and asks ApiClient to mail a code.
 * The confirm button then sends that kept address with the typed code, the saved username and the
 * token. On success the address is stored through SPUtil and the screen closes. The countdown
 * runnable keeps reposting itself on the handler until its count runs out, and onDestroy removes
 * it.
 */
package com.ck.sdk.account.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ck.sdk.account.bean.ResponseResult;
import com.ck.sdk.account.callback.GsonCallback;
import com.ck.sdk.account.http.ApiClient;
import com.ck.sdk.account.utils.AppUtil;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.utils.LogUtil;

import okhttp3.Call;
import okhttp3.Request;

/**
 * CKSDK账号系统绑定邮箱界面
 */
public class BindEmailActivity extends BaseActivity {

    private LinearLayout layoutBack;//返回控件
    private TextView tvCkAccountUsername;//用户名
    private EditText etCkAccountEmail,etCkAccountEmailCode;//修改后的邮箱，邮箱验证码
    private Button btnCkAccountSendEmail, btnCkAccountConfirm;//发送验证码按钮，确认按钮

    /**
     * Set on every send click, before the format check, and read by confirm and both requests.
     * Confirm uses this value, not the current field text, so editing the field after sending
     * changes nothing until send is pressed again. It stays null until the first send click.
     */
    private String email;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this, "activity_ck_account_bind_email"));

        layoutBack = (LinearLayout)findViewById(ResourceUtils.getId(this,"layoutBack"));
        tvCkAccountUsername  =(TextView)findViewById(ResourceUtils.getId(this,"tvCkAccountUsername"));
        etCkAccountEmail = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountEmail"));
        etCkAccountEmailCode = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountEmailCode"));
        btnCkAccountSendEmail = (Button)findViewById(ResourceUtils.getId(this,"btnCkAccountSendEmail"));
        btnCkAccountConfirm =(Button)findViewById(ResourceUtils.getId(this,"btnCkAccountConfirm"));

        // The username shown here comes from local storage, not from a request.
        tvCkAccountUsername.setText(SPUtil.getUsername(this));


        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnCkAccountSendEmail.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                email = etCkAccountEmail.getText().toString();

                if(!AppUtil.checkEmail(email)){
                    int emailFormatIncorrect = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_center_emial_format_incorrect");
                    Toast.makeText(BindEmailActivity.this,getString(emailFormatIncorrect),Toast.LENGTH_SHORT).show();
                }else {
                    // When networkErrToast() returns true, neither the countdown nor the request
                    // starts.
                    if (!networkErrToast()) {
                        handler.post(timeRunnable);
                        sendEmail();
                    }
                }
            }
        });

        btnCkAccountConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String emailCode = etCkAccountEmailCode.getText().toString();

                // TextUtils.isEmpty treats null as empty, so confirming before any send click
                // shows the empty-info toast.
                if((!TextUtils.isEmpty(email))&&!TextUtils.isEmpty(emailCode)){
                    // The kept address is checked again because it is stored even when the send
                    // click rejected its format.
                    if(!AppUtil.checkEmail(email)){
                        int emailFormatIncorrect = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_center_emial_format_incorrect");
                        Toast.makeText(BindEmailActivity.this,getString(emailFormatIncorrect),Toast.LENGTH_SHORT).show();
                    }else{
                        if (!networkErrToast()) {
                            bindEmail(emailCode);
                        }
                    }
                }else {
                    int empty = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_info_empty");
                    Toast.makeText(BindEmailActivity.this,getString(empty), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Count behind the resend label. It starts at 60 and is put back to 60 when it reaches zero,
     * so the next send gets a full count.
     */
    private int time = 60;
    private Handler handler = new Handler();
    /**
     * Each run decrements time. For values 59 down to 1 it shows the number in front of the retry
     * text, disables the button and reposts itself after 1000 ms. The run that reaches 0, about 59
     * seconds after the first, restores the plain label and re-enables the button.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            time--;

            if (time==0) {
                time = 60;
                int getCode = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_get_Verification_code");
                btnCkAccountSendEmail.setText(getString(getCode));
                btnCkAccountSendEmail.setEnabled(true);
            } else{
                int getCodeAgain = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_get_Verification_code_again");
                btnCkAccountSendEmail.setText(time+getString(getCodeAgain));
                btnCkAccountSendEmail.setEnabled(false);
                handler.postDelayed(timeRunnable, 1000);
            }
        }
    };

    /**
     * 发送绑定邮箱验证码
     */
    private void sendEmail() {
        ApiClient.sendEmail(email, new GsonCallback() {
            @Override
            public void onError(Call call,Exception e,int id) {
                showNetworkErrToast();
            }

            @Override
            public void onResponse(ResponseResult response,int id) {
                // Only a match with ApiClient.SUCCESS_CODE is treated as success, and success
                // needs no UI change because the countdown is already running. Any other value
                // becomes a toast through ApiClient.getErrorMsg.
                int code=response.result.a;
                switch (code) {
                    case ApiClient.SUCCESS_CODE:
                        break;
                    default:
                        String errorMsg = ApiClient.getErrorMsg(BindEmailActivity.this, code);
                        Toast.makeText(BindEmailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }


    /**
     * 绑定邮箱
     *
     * @param emailCode 邮箱验证码
     */
    private void bindEmail(String emailCode) {
        String username = SPUtil.getUsername(this);
        String token = SPUtil.getToken(this);
        // The request carries the saved username and token with the kept address and the typed
        // code.
        ApiClient.bindEmail(username, token,email, emailCode, new GsonCallback() {
            @Override
            public void onError(Call call,Exception e,int id) {
                LogUtil.iT("onError()", e.toString());
                showNetworkErrToast();
            }

            @Override
            public void onBefore(Request request,int id) {
                super.onBefore(request,id);
                // The progress dialog is shown from onBefore and dismissed from onAfter.
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(ResponseResult response,int id) {
                int code = response.result.a;
                switch (code) {
                    case ApiClient.SUCCESS_CODE:
                        // Caches the newly bound address through SPUtil, then shows the success
                        // text and closes this screen.
                        SPUtil.setEmail(BindEmailActivity.this,email);
                        int bindSuccess = ResourceUtils.getStringId(BindEmailActivity.this,"ck_account_center_bind_emial_success");
                        Toast.makeText(BindEmailActivity.this,getString(bindSuccess),Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        String errorMsg = ApiClient.getErrorMsg(BindEmailActivity.this, code);
                        Toast.makeText(BindEmailActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removing the pending countdown stops it from running and touching the button after the
        // activity is destroyed.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }
}
