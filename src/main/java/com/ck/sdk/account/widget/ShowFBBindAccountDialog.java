/*
 * Shows which saved account will be bound before the account switch. Each show() rebuilds the
 * saved usernames from the same ckaccount_user_list preference that RegisterDialog writes, then
 * looks up the name stored under fbBindckAccountUserName. If the name is in the list, it fills the
 * account text, and also the password text when LoginDialog.currentPassword is non-empty, both
 * through formatted string resources. It then submits a show event unless gameLastState is
 * "enroll", and sets that state to "login".
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.SPUtil;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.ArrayList;

/**
  * 调fb转换账号时弹此提示框，显示将要绑定的ck账号
  */
public class ShowFBBindAccountDialog extends BaseDialog{

	private ImageView ivCkAccountClose;
    private TextView tvAccount;
    private TextView tvPassword;
    /**
     * Rebuilt from preferences on every show, so accounts saved since the last show are included.
     */
    private ArrayList<String> users;
    private String currentUsername;
    private String currentPassword;
	public ShowFBBindAccountDialog(Context context) {
		super(context);
	}
	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_ck_account_bind_fb_account");
	}
	
	@Override
	protected void initView() {
		ivCkAccountClose = (ImageView) this.rootView.findViewById(ResourceUtils.getId(mContext, "ivCkAccountClose"));
        tvAccount = (TextView) this.rootView.findViewById(ResourceUtils.getId(mContext, "tvAccount"));
        tvPassword = (TextView) this.rootView.findViewById(ResourceUtils.getId(mContext, "tvPassWord"));
		
		ivCkAccountClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowFBBindAccountDialog.this.cancel();
			}
		});
	}
	
	@Override
	public void show() {
			super.show();
            LogUtil.iT("LoginDialog", "show");
            getUserList();
            int size = this.users.size();
            LogUtil.iT("size", size);
            // indexOf gives -1 when the stored name is missing or not in the list. The texts then
            // keep whatever they held before.
            int index = this.users.indexOf(SPUtil.getString(this.mContext, "fbBindckAccountUserName", ""));
            if (index >= 0) {
                this.currentUsername = this.users.get(index);
                // The password comes from the static LoginDialog.currentPassword, not from
                // preferences, so it is empty unless that value has been set.
                this.currentPassword = LoginDialog.currentPassword;// 密码不存本地，只显示这次登录服务器返回的
                LogUtil.iT("currentUsername", this.currentUsername);
                String account = this.mContext.getResources()
										.getString(ResourceUtils.getStringId(this.mContext,"ck_account_fb_bind_account")); 
                // String.format puts currentUsername into the ck_account_fb_bind_account template.
                String showAccount = String.format(account,this.currentUsername);
                LogUtil.iT("account", account);
                LogUtil.iT("showAccount", showAccount);
                tvAccount.setText(showAccount);
                if (!TextUtils.isEmpty(this.currentPassword)) {
                	String password = this.mContext.getResources()
													.getString(ResourceUtils.getStringId(this.mContext,"ck_account_fb_bind_password"));  
                    String showPassword = String.format(password,this.currentPassword);
                    LogUtil.iT("password", password);
                    tvPassword.setText(showPassword);
                } else {
                    // Clears the field so a password shown on an earlier show does not stay
                    // visible when there is none now.
                    tvPassword.setText("");
                }
            }
            // No show event is submitted when the previous state was "enroll", the value
            // RegisterDialog sets in initView.
            if(GameState.gameLastState !=  "enroll")
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_CK_LOGIN_SHOW);
            GameState.gameLastState = "login";
	}
	
    /**
     * Uses the same parsing as RegisterDialog.getUserList, splitting each ';' entry at its last
     * ':', but keeps only the names. Passwords are dropped, and a repeated name is added only
     * once.
     */
    private void getUserList() {
        this.users = new ArrayList<String>();
        String spTmp = SPUtil.getString(this.mContext, "ckaccount_user_list", "");
        String[] usernameAndPasswords = spTmp.split(";");
        int length = usernameAndPasswords.length;
        LogUtil.iT("length", length);
        for (int i = 0; i < length; i++) {
            if (usernameAndPasswords[i].contains(":")) {
                int lastIndex = usernameAndPasswords[i].lastIndexOf(":");
                String uName = usernameAndPasswords[i].substring(0, lastIndex);
                boolean isSome = false;
                for (int j = 0; j < this.users.size(); j++) {
                    if (uName.equals(this.users.get(j))) {
                        isSome = true;
                        break;
                    }
                }
                if (!isSome) {
                    this.users.add(uName);
                }
            }
        }
    }

    @Override
    public void dismiss() {
    	// saveCurrentImage runs before super.dismiss, so it also runs when the close icon calls
    	// cancel.
    	saveCurrentImage();
    	super.dismiss();
    }
}
