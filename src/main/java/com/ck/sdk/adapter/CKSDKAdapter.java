/*
 * Base class for channel SDK integrations: its ICKSDK methods do nothing, and its helpers report
 * login and payment outcomes to the CKSDK singleton, the statistics submitter and CKAppEvents.
 * loginToCKServer runs LoginHttpAsyncTask, which parses resultCode and then either reports code 5
 * or stores the uid, delivers a LoginResult and calls onLoginSuccess(uid, token). The two order
 * tasks report failures with code 11 and pass the parsed result map to parseOrderInfo or
 * parseOrderInfoRequestMap.
 */
package com.ck.sdk.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.LoginResult;
import com.ck.sdk.PayParams;
import com.ck.sdk.PayResult;
import com.ck.sdk.SDKParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.interfaces.ExitIAPListener;
import com.ck.sdk.interfaces.ICKSDK;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.utils.CommonUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.UniR;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.HttpAsyncTaskMapRequest;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class CKSDKAdapter implements ICKSDK {
    @Override
    public void initSDK(Activity activity, SDKParams packageParams, JSONObject sdkParams) {

    }

    @Override
    public void exit(ExitIAPListener exitIAPListener) {

    }

    @Override
    public void login() {

    }

    @Override
    public void pay(PayParams payParams) {

    }

    @Override
    public void submitExtraData(UserExtraData playerInfo) {

    }

    protected void onLoginSuccess(){

    }
    /**
     * Ignores uid and token and delegates to the no-argument hook, so a subclass may override
     * either form.
     */
    protected void onLoginSuccess(String uid, String token){
        onLoginSuccess();
    }

    /**
     * Logs TYPE_CHANNEL_LOGIN_CANCEL with the message, then reports code 5, using a default text
     * when message is null.
     */
    protected void onLoginFail(String message){
        // 数据统计
        SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_CHANNEL_LOGIN_CANCEL, null,null, message, null);
        CKSDK.getInstance().onResult(5, message == null ? "登录失败" : message);
    }

    //请求CK用户相关参数，得到uid和token等参数
    protected void loginToCKServer(JSONObject jsonObject, Context context, final String pluginId) {
        // A new task is created for each call, and its constructor already records TYPE_LOGIN, so
        // each call logs one login attempt before the request runs.
        RequestBean requestBean = RequestParamUtil.getLoginRequestBean(pluginId, jsonObject);
        HttpAsyncTask ckLoginHttpTask = new LoginHttpAsyncTask(context);
        ckLoginHttpTask.execute(requestBean);
    }

    protected void onPaySuccess(PayParams payParams){
        // onPayFail(String) also resets this state, but onPayFail(PayParams, String) does not.
        GameState.gameLastState = "play";

        // 如果没有传支付渠道，则使用默认支付渠道
        if(TextUtils.isEmpty(payParams.getPaySdk())){
            payParams.setPaySdk(Integer.toString(141));
        }

        //数据接口
        SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_SUC, payParams.getPaySdk(), null,null, payParams.getProductId());
        // 支付结束事件
        CKAppEvents.getInstance().paySucess(payParams);

        final PayResult payResult = new PayResult();
        payResult.setProductID(payParams.getProductId());
        payResult.setPaySdkType(Integer.parseInt(payParams.getPaySdk()));
        payResult.setPrice(payParams.getPrice());
        payResult.setProductName(payParams.getProductName());

        // The success result goes through runOnMainThread, while the failure paths call onResult
        // directly on the current thread.
        CKSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                CKSDK.getInstance().onPayResult(payResult);
            }
        });
    }

    /**
     * Reports code 11, logs TYPE_PAY_OL_CANCEL under the fixed pay SDK "141", and passes null to
     * payFail because no PayParams is available here.
     */
    protected void onPayFail(final String message){
        GameState.gameLastState = "play";

        CKSDK.getInstance().onResult(11, message);
        // 数据统计
        SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_CANCEL, "141", null , message, null);
        // 支付结束事件
        CKAppEvents.getInstance().payFail(null);
    }

    /**
     * Sends no statistics record and leaves GameState.gameLastState unchanged; it forwards the
     * given PayParams to payFail.
     */
    protected void onPayFail(PayParams data, final String message){
        CKSDK.getInstance().onResult(11, message);
        // 支付结束事件
        CKAppEvents.getInstance().payFail(data);
    }

    /**
     * GetOrderHttpAsyncTask calls this after a successful order response, passing the request bean
     * and the result object flattened into a string map. GetOrderHttpAsyncTaskWithMap calls
     * parseOrderInfoRequestMap instead, passing its request map.
     */
    public void parseOrderInfo(RequestBean bean, HashMap<String, String> responseMap) {

    }

    public void parseOrderInfoRequestMap(HashMap<String, String> requestMap, HashMap<String, String> responseMap) {

    }

    protected class LoginHttpAsyncTask extends HttpAsyncTask<JSONObject> {

        /**
         * Used for the network-error toast and the SPUtil write; the toast for a nonzero
         * resultCode uses the superclass's mContext instead.
         */
        private Context context;

        public LoginHttpAsyncTask(Context context) {
            super(context);
            this.context = context;
            SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_LOGIN);
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result counts as a network failure: it shows a toast, reports code 5 and
            // writes a TYPE_LOGIN_FAIL record with code "-1", and the return skips parsing.
            if (result == null) {
                Toast.makeText(context, context.getResources().getString(UniR.getStringId("cksdk_common_network_err")), Toast.LENGTH_SHORT).show();
                // 登陆失败回调 网络异常
                CKSDK.getInstance().onResult(5, "网络异常");
                //接口日志
                SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_LOGIN_FAIL, null,"-1", "网络异常", null);
                return;
            }
            LogUtil.iT("", "登录返回的result " + result.toString());
            try {
                // getInt and getString throw JSONException when resultCode or errMsg is missing,
                // and the catch reports that as code 5 with the parse-error text.
                int resultcode = result.getInt("resultCode");
                //0登陆成功 其他失败
                if (resultcode != 0) {
                    String errormsg = result.getString("errMsg");
                    Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
                    CKSDK.getInstance().onResult(5, errormsg);
                    //接口日志
                    SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_LOGIN_FAIL, null,""+resultcode, errormsg, null);

                } else {
                    // optString yields an empty string for a missing uid or token instead of
                    // throwing.
                    JSONObject resultObj = result.optJSONObject("result");
                    String uid = resultObj.optString("uid");
                    String token = resultObj.optString("token");
                    // The uid is stored under USER_ID first. onLoginResult then receives it with
                    // the current channel and CK app id as strings, and onLoginSuccess and the
                    // TYPE_LOGIN_SUC record follow in that order.
                    SPUtil.setString(context, "USER_ID", uid);
                    //登陆结果封装成bean
                    LoginResult loginResult = new LoginResult(uid, CKSDK.getInstance().getCurrChannel() + "", token, CKSDK.getInstance().getCKAppID() + "");
                    CKSDK.getInstance().onLoginResult(loginResult);
                    onLoginSuccess(uid,  token);
                    //接口日志
                    SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_LOGIN_SUC);
                }
            } catch (JSONException e) {
                //接口日志
                SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_LOGIN_FAIL, null,"-1", "数据解析异常", null);
                CKSDK.getInstance().onResult(5, "数据解析异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * On success it stores the orderId in CKPay (empty if absent), logs TYPE_PAY_OL_CKSELF_PAY and
     * hands the flattened result to parseOrderInfo. Every failure reports code 11 and logs
     * TYPE_PAY_OL_FAIL tagged with the request's payType.
     */
    public class GetOrderHttpAsyncTask extends HttpAsyncTask<JSONObject> {
        RequestBean requestBean;

        public GetOrderHttpAsyncTask(Context context, RequestBean requestBean) {
            super(context,true,true);
            this.requestBean = requestBean;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            if (result == null) {
                // The payType param is appended to an empty string, so a missing one is logged as
                // the text null.
                CKSDK.getInstance().onResult(11, "网络异常");
                //接口日志
                SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, null,"-1", "网络异常_server", requestBean.getParam("payType") + "");
                return;
            }
            try {
                int resultcode = result.getInt("resultCode");
                //0成功 其他失败
                if (resultcode != 0) {
                    String errormsg = result.getString("errMsg");
                    //接口日志
                    SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, null,resultcode + "", errormsg + "_server", requestBean.getParam("payType") + "");

                    Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
                    CKSDK.getInstance().onResult(11, "获取订单失败");
                } else {
                    JSONObject resultObj = result.getJSONObject("result");
                    CKPay.getInstance().setOrderId(resultObj.optString("orderId"));

                    //订单获取成功
                    Integer payType = null;
                    // A missing payType stays null and is passed on as null; otherwise the string
                    // is parsed, so "2" gives 2.
                    String tempStr = (String) requestBean.getParam("payType");
                    if(tempStr != null){
                        payType = Integer.parseInt(tempStr);
                    }
                    //接口日志
                    SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_PAY_OL_CKSELF_PAY, payType,(String) requestBean.getParam("productId"));

                    HashMap<String, String> dataMap = CommonUtil.parseJSON2Map(resultObj, new HashMap<>());
                    //根据不同的渠道平台，解析orderNo
                    parseOrderInfo(requestBean, dataMap);

                }
            } catch (JSONException e) {
                //接口日志
                SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, null,null, "订单解析异常_server", requestBean.getParam("payType") + "");
                CKSDK.getInstance().onResult(11, "订单解析异常");
                e.printStackTrace();
            }
        }
    }

    /**
     * Handles the response like GetOrderHttpAsyncTask but works from a plain request map, writes
     * no statistics records and stores no orderId. Success passes the original map and the parsed
     * result to parseOrderInfoRequestMap.
     */
    protected class GetOrderHttpAsyncTaskWithMap extends HttpAsyncTaskMapRequest<JSONObject> {

        HashMap<String, String> requestMap;

        public GetOrderHttpAsyncTaskWithMap(Context context, HashMap<String, String> requestMap) {
            super(context,true,true);
            this.requestMap = requestMap;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // A null result goes to the final else branch, which reports code 11 with the
            // network-error text.
            if (result != null) {
                try {
                    int resultcode = result.getInt("resultCode");
                    //0成功 其他失败
                    if (resultcode != 0) {
                        String errormsg = result.getString("errMsg");
                        Toast.makeText(mContext, errormsg, Toast.LENGTH_SHORT).show();
                        CKSDK.getInstance().onResult(11, "获取订单失败");
                    } else {
                        JSONObject resultObj = result.getJSONObject("result");
                        HashMap<String, String> dataMap = CommonUtil.parseJSON2Map(resultObj, new HashMap<>());

                        parseOrderInfoRequestMap(requestMap,dataMap);

                    }
                } catch (JSONException e) {
                    CKSDK.getInstance().onResult(11, "订单解析异常");
                    e.printStackTrace();
                }
            } else {
                CKSDK.getInstance().onResult(11, "网络异常");
            }
        }
    }

}
