/*
 * Changes the signed-in user's password. Confirm checks that both inputs are non-empty, that the
 * new password passes AppUtil.checkPassword and differs from the old one, and that networkErrToast
 * reported nothing. It then sends MD5 hashes of both passwords with the saved username and token.
 * On success it rewrites the saved account string under ckaccount_user_list so that this user's
 * entry keeps the name but has an empty password, then closes. getUserList fills users and
 * passwords from that string, and saveUser must run after it because it rebuilds the string from
 * those two lists alone.
 */
package com.ck.sdk.account.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import com.ck.sdk.account.utils.MD5;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * CKSDK账号系统修改密码界面
 */
public class ModifyPasswordActivity extends BaseActivity {


    private ProgressDialog progressDialog;
    private LinearLayout layoutBack;
    private TextView tvCkAccountUsername;//用户名
    private EditText etCkAccountPasswordOld,etCkAccountPasswordNew;//输入原密码，新密码
    private Button btnCkAccountConfirm;

    /**
     * Parallel lists where passwords.get(i) belongs to users.get(i). Only getUserList adds to
     * them, and saveUser reads them.
     */
    private List<String> users = new ArrayList<String>();
    private List<String> passwords = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getLayoutId(this,"activity_ck_account_forget_password"));

        progressDialog=new ProgressDialog(this);
        layoutBack = (LinearLayout)findViewById(ResourceUtils.getId(this,"layoutBack"));
        tvCkAccountUsername =(TextView)findViewById(ResourceUtils.getId(this,"tvCkAccountUsername"));
        etCkAccountPasswordOld = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountPasswordOld"));
        etCkAccountPasswordNew = (EditText)findViewById(ResourceUtils.getId(this,"etCkAccountPasswordNew"));
        btnCkAccountConfirm =(Button)findViewById(ResourceUtils.getId(this,"btnCkAccountConfirm"));

        //显示用户名
        tvCkAccountUsername.setText(SPUtil.getUsername(this));

        layoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnCkAccountConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                String passwordOld = etCkAccountPasswordOld.getText().toString();
                String passwordNew = etCkAccountPasswordNew.getText().toString();

                // Checks run in this order: empty fields, new-password format, old equal to new,
                // then network; the first failure shows its toast and stops.
                if (!TextUtils.isEmpty(passwordOld)&&!TextUtils.isEmpty(passwordNew)) {
                    if(!AppUtil.checkPassword(passwordNew)){
                        int passwordFormatIncorrect = ResourceUtils.getStringId(ModifyPasswordActivity.this,"ck_account_modify_password_format_incorrect");
                        Toast.makeText(ModifyPasswordActivity.this,getString(passwordFormatIncorrect),Toast.LENGTH_SHORT).show();
                    }else {
                        if(passwordOld.equals(passwordNew)){
                            int same = ResourceUtils.getStringId(ModifyPasswordActivity.this,"ck_account_modify_password_old_new_same");
                            Toast.makeText(ModifyPasswordActivity.this,getString(same),Toast.LENGTH_SHORT).show();
                        }else{
                            if (!networkErrToast()) {
                                changePassword();
                            }
                        }
                    }
                }else{
                    int empty = ResourceUtils.getStringId(ModifyPasswordActivity.this,"ck_account_info_empty");
                    Toast.makeText(ModifyPasswordActivity.this,getString(empty), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 修改密码
     */
    private void changePassword() {
        // The passwords are read again from the fields here, and only their MD5 hashes go into the
        // request. The username is final so the callback can pass it to saveUser.
        final String username = SPUtil.getUsername(this);
        String oldPassword = etCkAccountPasswordOld.getText().toString();
        final String newPassword = etCkAccountPasswordNew.getText().toString();
        String token = SPUtil.getToken(this);
        ApiClient.changePassword(username, MD5.md5(oldPassword), MD5.md5(newPassword), token, new GsonCallback() {
            @Override
            public void onError(Call call,Exception e,int id) {
                LogUtil.iT("onError()", e.toString());
                showNetworkErrToast();
            }

            @Override
            public void onBefore(Request request,int id) {
                super.onBefore(request,id);
                progressDialog.show();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                progressDialog.dismiss();
            }

            @Override
            public void onResponse(ResponseResult response,int id) {
                int code=response.result.a;
                switch (code) {
                    case ApiClient.SUCCESS_CODE:
                        int success=ResourceUtils.getStringId(ModifyPasswordActivity.this,"ck_account_center_modify_password_title_success");
                        Toast.makeText(ModifyPasswordActivity.this, getString(success), Toast.LENGTH_SHORT).show();

                        // Loads the saved list first; without it users would be empty and saveUser
                        // would overwrite the whole string with this one entry.
                        getUserList();
                        // An empty password is written, so this user's saved entry keeps only the
                        // name.
                        saveUser(username, "");// 只存账号，不存密码
                        finish();
                        break;
                    default:
                        String errorMsg=ApiClient.getErrorMsg(ModifyPasswordActivity.this,code);
                        Toast.makeText(ModifyPasswordActivity.this,errorMsg,Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        });
    }

    /**
     * 获取到用户保存的所有的用户名和密码的列表
     */
    private void getUserList() {
        // The stored string is made of entries separated by ';', each of the form name:password. A
        // missing value defaults to "", which splits into one empty element with no ':', so
        // nothing is added.
        String spTmp = SPUtil.getString(this, "ckaccount_user_list", "");
        String[] usernameAndPasswords = spTmp.split(";");
        int length = usernameAndPasswords.length;
        LogUtil.iT("length", length);

        for (int i = 0; i < length; i++) {
            // Elements without ':' are skipped.
            if (usernameAndPasswords[i].contains(":")) {
                // Splitting at the last ':' keeps any ':' inside the name; for "a:b:pw" the name
                // is "a:b" and the password is "pw".
                int lastIndex = usernameAndPasswords[i].lastIndexOf(":");
                String uName = usernameAndPasswords[i].substring(0,lastIndex);//用户名
                String pWord = usernameAndPasswords[i].substring(lastIndex + 1, usernameAndPasswords[i].length());//密码
                LogUtil.iT("usernameAndPasswords", uName);
                // For a repeated name only the first entry and its password are kept.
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
     * 保存修改过密码的用户名到列表
     */
    private void saveUser(String username, String password) {
        // Rebuilds the whole string. The matching user gets the given password and every other
        // user keeps theirs; a name not in the list goes in front. Example: with users [a, b] and
        // passwords [x, y], saving b with "" gives "a:x;b:;" and saving c gives "c:;a:x;b:y;".
        boolean isUserExist = false;
        StringBuilder sb = new StringBuilder();
        if (!users.isEmpty()) {
            for (int i = 0; i < users.size(); i++) {
                if (users.get(i).equals(username)) {//如果包含相同用户名则将list中的对应密码更改
                    sb.append(users.get(i) + ":" + password + ";");
                    isUserExist = true;
                } else {
                    sb.append(users.get(i) + ":" + passwords.get(i) + ";");
                }
            }
            if (!isUserExist) {
                String spString = username + ":" + password + ";";
                SPUtil.setString(this, "ckaccount_user_list", spString + sb.toString());
            } else {
                SPUtil.setString(this, "ckaccount_user_list", sb.toString());
            }
        } else {
            // With no users loaded, the stored string becomes just this one entry.
            String spString = username + ":" + password + ";";
            SPUtil.setString(this, "ckaccount_user_list", spString);
        }
    }
}
