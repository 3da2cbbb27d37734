/*
 * Single-instance UnionPay payment adapter. initSDK keeps the activity, reports init to CKSDK and
 * registers an activity callback. pay stores the order in mParams and sends an order request;
 * parseOrderInfo then receives the returned map, starts the UnionPay control with its tn and
 * offers a plugin install when needed. The control's result arrives in the registered
 * onActivityResult, which maps pay_result to success or failure, submits events and clears
 * mParams. Results go to a ThirdPay.Callback when one was given with the order, otherwise to the
 * adapter's own onPaySuccess or onPayFail.
 */
package com.ck.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;

import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.unionpay.UPPayAssistEx;

import java.util.HashMap;

public class UPMPSDK extends CKSDKAdapter {
	
	protected static final String TAG = "UPMPSDK";
	private static final String PaySDKName = "unionpay";
	/**
	 * 当前支付的充值档位，在发起支付之后填充数据
	 */
	private PayParams mParams = null;
	private int mGoodsIdx = 0;
	private Handler mHandler = null;
	private ProgressDialog mLoadingDialog = null;
	/**
	 * Set only by initSDK; parseOrderInfo starts payment and shows dialogs on this activity rather
	 * than the one given to pay, so initSDK must run first.
	 */
	private Activity mContext = null;
	
	/**
	 * Mode string passed to UPPayAssistEx.startPay; parseOrderInfo replaces it with "01" when
	 * SDKParams.isTest() returns 1.
	 */
	private String mMode = "00";
	
	public static final int PLUGIN_VALID = 0;
	public static final int PLUGIN_NOT_INSTALLED = -1;
	public static final int PLUGIN_NEED_UPGRADE = 2;
	// 银联控件 startPay 以此 requestCode 启动支付界面
	private static final int PLUGIN_REQUEST_CODE = 10;
	
	private static UPMPSDK instance = null;
	
	private UPMPSDK(){
		
	}
	
	public static UPMPSDK getInstance(){
		if( instance == null ){
			instance = new UPMPSDK();
		}
		return instance;
	}
	private void parseSDKParams(SDKParams params) {
			
	}

	public void initSDK(Activity context, SDKParams params) {
		mContext = context;
		parseSDKParams( params );
		initChannelSDK(context);
	}

	private void initChannelSDK(Activity context) {
		CKSDK.getInstance().onInitResult(new InitResult());
		CKSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter(){
			@Override
			public void onActivityResult(int requestCode, int resultCode,
					Intent data) {

				LogUtil.iT(TAG, "银联onActivityResult");
				// Ignores results with another request code, and any that arrive while no order is
				// pending because mParams was cleared after the previous result.
				if (mParams == null || requestCode != PLUGIN_REQUEST_CODE) {
					return;
				}
				if (data == null) {
					onChannelPayFail("支付失败 data " + data);
					SubmitExtraDataUtil.submitOrSaveData(null,
							EventType.TYPE_PAY_OL_FAIL, "124","-1", "支付失败 data is null ",
							mParams.getProductId()+"");
					return;
				}
				/*
				 * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
				 */
				String result = data.getStringExtra("pay_result");
				LogUtil.iT("pay_result == ", result);
				if ("success".equalsIgnoreCase(result)) {

					LogUtil.iT("支付成功 == ", result);
					onChannelPaySuc();
				} else if ("fail".equalsIgnoreCase(result)) {
					String msg = "支付失败！";
					onChannelPayFail(msg);
					SubmitExtraDataUtil.submitOrSaveData(null,
							EventType.TYPE_PAY_OL_FAIL, "124","-1", "支付失败 data_fail",
							mParams.getProductId()+"");
				} else if ("cancel".equalsIgnoreCase(result)) {

					SubmitExtraDataUtil.submitOrSaveData(null,
							EventType.TYPE_PAY_OL_THIRD_CANCEL, "124","-1", "取消支付",
							mParams.getProductId()+"");
					onChannelPayFail("cancel");
				} else {
					onChannelPayFail("cancel");
					SubmitExtraDataUtil.submitOrSaveData(null,
							EventType.TYPE_PAY_OL_FAIL, "124","-1", "支付失败_"+result,
							mParams.getProductId()+"");
					LogUtil.iT("", "Other 问题");
				}
				mParams = null;
			}
		});
	}
	
	public void pay(Activity act, PayParams params) {
		// Cleared first so a plain pay call never reports to a callback left from an earlier
		// order; the three-argument overload sets it only after this returns.
		thirdPayCallback = null;
		mParams = params;
		mParams.setPaySdk(Integer.toString(124));
		RequestBean chargeRequest = null;
		// SDKParams.isPaySDKName chooses between the builder keyed by the unionpay name and the V1
		// builder; both are given 124.
		if(SDKParams.isPaySDKName()){
			 chargeRequest = RequestParamUtil.getPayRequestBeanBySdkName(PaySDKName,
						124, mParams);
		}else{
			 chargeRequest = RequestParamUtil.getPayRequestBeanV1(null, 124, mParams);
		}
		
		new GetOrderHttpAsyncTask(act, chargeRequest).execute(chargeRequest);
	}
	
	private ThirdPay.Callback thirdPayCallback;
	public void pay(Activity act, PayParams params, ThirdPay.Callback thirdPayCallback) {
		LogUtil.iT("thirdPayCallback == ", thirdPayCallback);
		pay(act, params);
		this.thirdPayCallback = thirdPayCallback;
	}
	
	@Override
	public void parseOrderInfo(RequestBean requestBean, HashMap<String, String> map) {
		String tn = map.get("tn");
		if(SDKParams.isTest()==1){
			mMode = "01";
		}
		// tn is the value the order response carried under that key; the return value is compared
		// with the PLUGIN_ constants to tell whether the control could start.
		int ret = UPPayAssistEx.startPay(mContext, null, null, tn, mMode);
		if (ret == PLUGIN_NEED_UPGRADE
				|| ret == PLUGIN_NOT_INSTALLED) {
			LogUtil.iT("", " plugin not found or need upgrade!!!");
			// 以下内容仅为为银联手机支付控件的安装流程，贵司可以根据自身的业务流程进行修改
			// 弹出对话框，告知用户需要安装银联支付控件
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle("提示");
			builder.setMessage("完成购买需要安装银联支付控件，是否安装？");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					UPPayAssistEx.installUPPayPlugin(mContext);
					dialog.dismiss();
					
				}
			});
			
			builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					
				}
			});
			builder.create().show();
		}
		LogUtil.iT("ret", ret);
	}
	
	/**
	 * 支付成功
	 */
	private void onChannelPaySuc(){
		if(thirdPayCallback!=null){
			LogUtil.iT("UPMPSDK thirdPayCallback", "thirdPayCallback.onChannelPaySuc()");
			thirdPayCallback.onPaySuccess();
		}

		// onPaySuccess runs even when a ThirdPay callback was notified, unlike the failure path.
		onPaySuccess(mParams);
	}
	
	/**
	 * 支付失败
	 * @param errorMsg 错误信息 
	 */
	private void onChannelPayFail(String errorMsg){
		LogUtil.iT("UPMPSDK thirdPayCallback.onChannelPayFail", errorMsg);
		// A failure goes to exactly one place: the ThirdPay callback if set, otherwise onPayFail.
		if(thirdPayCallback!=null){
			LogUtil.iT("UPMPSDK thirdPayCallback", "thirdPayCallback.onChannelPayFail()");
			thirdPayCallback.onPayFailed();
		}else{
			onPayFail(errorMsg);
		}
	}
}
