/*
 * Asks the user to complete real-name verification before their login finishes. Close and cancel
 * both dismiss the prompt and hand the UserResult straight to CKAccountCenter.sendUserCallback.
 * Confirm dismisses it and opens BindIdCardDialog with the same control value and UserResult, and
 * that dialog then completes the login. When user_auth_control is 2, close and cancel are hidden,
 * leaving confirm as the only one of the three shown.
 */
package com.ck.sdk.account.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.callback.UserResult;
import com.ck.sdk.account.utils.ResourceUtils;

public class BindIdCardTipDialog extends BaseDialog {
	private RelativeLayout rl_id_card_info_tips_close_gm;
	private TextView tv_id_card_info_tips_cancel_gm;
	private TextView tv_id_card_info_tips_confirm_gm;
	private int user_auth_control;
	private UserResult userResult;

	public BindIdCardTipDialog(Context context,int user_auth_control,UserResult userResult) {
		super(context);
		mContext = context;
		this.user_auth_control = user_auth_control;
		this.userResult = userResult;
	}

	@Override
	protected int getLayoutId() {
		return ResourceUtils.getLayoutId(mContext, "dialog_bind_id_card_info_tips");
	}

	@Override
	protected void initView() {
		rl_id_card_info_tips_close_gm = (RelativeLayout) rootView.findViewById(ResourceUtils.getId(mContext, "rl_id_card_info_tips_close_gm"));
		tv_id_card_info_tips_cancel_gm = (TextView) rootView.findViewById(ResourceUtils.getId(mContext,"tv_id_card_info_tips_cancel_gm"));
		tv_id_card_info_tips_confirm_gm = (TextView) rootView.findViewById(ResourceUtils.getId(mContext,"tv_id_card_info_tips_confirm_gm"));

		if(user_auth_control == 2){
			rl_id_card_info_tips_close_gm.setVisibility(View.GONE);
			tv_id_card_info_tips_cancel_gm.setVisibility(View.GONE);
		}

		rl_id_card_info_tips_close_gm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// A null userResult means no login callback is sent at all.
				if(userResult != null){
					CKAccountCenter.getInstance().sendUserCallback(userResult);
				}
			}
		});

		tv_id_card_info_tips_cancel_gm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if(userResult != null){
					CKAccountCenter.getInstance().sendUserCallback(userResult);
				}
			}
		});

		tv_id_card_info_tips_confirm_gm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new dialog receives this one's control value and userResult, so the login
				// callback is left to it instead of firing here.
				dismiss();
				showBindIdCardDialog();
			}
		});
	}

	private void showBindIdCardDialog(){
		BindIdCardDialog bindIdCardDialog = new BindIdCardDialog(mContext,user_auth_control,userResult);
		bindIdCardDialog.show();
	}
}
