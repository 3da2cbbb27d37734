/*
 * Lets the signed-in user bind a phone number in two steps. The send button validates the typed
 * number, keeps it in phone, starts a button countdown and asks ApiClient to send a code. Confirm
 * then submits that kept number with the typed code, the saved username and the token. On success
 * the number is stored locally and the screen closes. The countdown reposts itself on the handler
 * once a second until its count runs out, and onDestroy cancels it.
 */
package com.ck.sdk.account.activity;

import android.app.ProgressDialog;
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
 * CKSDK账号系统绑定手机界面
 */
public class BindPhoneActivity extends BaseActivity {

    /**
     * Created in onCreate and shown only around the bind request; the send-code request shows no
     * dialog.
     */
    private ProgressDialog progressDialog;
    private LinearLayout layoutBack;
    private TextView tvCkAccountUsername;//用户名
    /**
     * The code uses these as the phone number input and the phone code input.
     */
    private EditText etCkAccountEmail,etCkAccountEmailCode;//修改后的手机，手机验证码
    private Button btnCkAccountSendEmail,btnCkAccountConfirm;//发送验证码按钮，确认按钮
    /**
     * Set on every send click, before validation; confirm and both requests use this value rather
     * than the current field text. It is null until the first send click.
     */
    private String phone;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this,"activity_ck_account_bind_phone"));
        progressDialog =new ProgressDialog(this);
        layoutBack = (LinearLayout)findViewById(ResourceUtils.getId(this,"layoutBack"));
        tvCkAccountUsername = (TextView)findViewById(ResourceUtils.getId(this,"tvCkAccountUsername"));
        etCkAccountEmail = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountEmail"));
        etCkAccountEmailCode = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountEmailCode"));
        btnCkAccountSendEmail = (Button)findViewById(ResourceUtils.getId(this,"btnCkAccountSendEmail"));
        btnCkAccountConfirm = (Button)findViewById(ResourceUtils.getId(this,"btnCkAccountConfirm"));

        tvCkAccountUsername.setText(SPUtil.getUsername(this));

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //发送手机绑定验证码
        btnCkAccountSendEmail.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                phone = etCkAccountEmail.getText().toString();

                if(!AppUtil.checkPhone(phone)){
                    int phoneFormatIncorrect=ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_center_phone_format_incorrect");
                    Toast.makeText(BindPhoneActivity.this,getString(phoneFormatIncorrect),Toast.LENGTH_SHORT).show();
                }else {
                    // Here the countdown is posted before networkErrToast() is checked, so the
                    // button counts down even when no code request is sent.
                    handler.post(timeRunnable);
                    if (!networkErrToast()) {
                        sendPhone();
                    }
                }
            }
        });

        btnCkAccountConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                String phoneCode = etCkAccountEmailCode.getText().toString();

                // Null phone counts as empty, so confirming before any send click shows the
                // empty-info toast.
                if((!TextUtils.isEmpty(phone))&&!TextUtils.isEmpty(phoneCode)){
                    // Re-checked because phone is kept even when the send click rejected its
                    // format.
                    if(!AppUtil.checkPhone(phone)){
                        int phoneFormatIncorrect=ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_center_phone_format_incorrect");
                        Toast.makeText(BindPhoneActivity.this,getString(phoneFormatIncorrect),Toast.LENGTH_SHORT).show();
                    }else{
                        if (!networkErrToast()) {
                            bindPhone(phoneCode);
                        }
                    }
                }else {
                    int empty = ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_info_empty");
                    Toast.makeText(BindPhoneActivity.this,getString(empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Count behind the resend label, starting at 60 and put back to 60 at zero so each new send
     * gets a full count.
     */
    private int time = 60;
    private Handler handler = new Handler();
    /**
     * Each run decrements time. From 59 to 1 it shows the number before the retry text, disables
     * the button and reposts after 1000 ms. At 0, about 59 seconds after the first run, it
     * restores the plain label and enables the button.
     */
    private Runnable timeRunnable = new Runnable() {
        @Override
        public void run() {
            time--;
            if (time==0) {
                time = 60;
                int getCode = ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_get_Verification_code");
                btnCkAccountSendEmail.setText(getString(getCode));
                btnCkAccountSendEmail.setEnabled(true);
            } else{
                int getCodeAgain = ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_get_Verification_code_again");
                btnCkAccountSendEmail.setText(time+getString(getCodeAgain));
                btnCkAccountSendEmail.setEnabled(false);
                handler.postDelayed(timeRunnable, 1000);
            }
        }
    };

    /**
     * 发送修改手机验证码
     */
    private void sendPhone() {
        ApiClient.sendPhone(phone, new GsonCallback() {
            @Override
            public void onError(Call call,Exception e,int id) {
                showNetworkErrToast();
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                // Success, meaning a match with ApiClient.SUCCESS_CODE, changes nothing on screen.
                // Every other value is shown as the text from ApiClient.getErrorMsg.
                int code=response.result.a;
                switch (code) {
                    case ApiClient.SUCCESS_CODE:
                        break;
                    default:
                        String errorMsg = ApiClient.getErrorMsg(BindPhoneActivity.this, code);
                        Toast.makeText(BindPhoneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 绑定手机
     *
     * @param phoneCode 手机验证码
     */
    private void bindPhone(String phoneCode) {
        String username = SPUtil.getUsername(this);
        String token = SPUtil.getToken(this);
        ApiClient.bindPhone(username, token,phone, phoneCode, new GsonCallback() {
            @Override
            public void onError(Call call,Exception e,int id) {
                LogUtil.iT("onError()", e.toString());
                showNetworkErrToast();
            }

            @Override
            public void onBefore(Request request,int id) {
                super.onBefore(request,id);
                // The dialog is shown from onBefore and dismissed from onAfter.
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(ResponseResult response, int id) {
                int code = response.result.a;
                switch (code) {
                    case ApiClient.SUCCESS_CODE:
                        // On success the number is saved through SPUtil.setEmail, then the success
                        // text is shown and the activity finishes.
                        SPUtil.setEmail(BindPhoneActivity.this,phone);
                        int phoneSuccess = ResourceUtils.getStringId(BindPhoneActivity.this,"ck_account_center_bind_phone_success");
                        Toast.makeText(BindPhoneActivity.this,getString(phoneSuccess),Toast.LENGTH_SHORT).show();
                        finish();
                        break;
                    default:
                        String errorMsg = ApiClient.getErrorMsg(BindPhoneActivity.this, code);
                        Toast.makeText(BindPhoneActivity.this, errorMsg, Toast.LENGTH_SHORT).show();
                        break;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending countdown tick so the runnable cannot update the button after
        // destruction.
        handler.removeCallbacks(timeRunnable);
        super.onDestroy();
    }
}
