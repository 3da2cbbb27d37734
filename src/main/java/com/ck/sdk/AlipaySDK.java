/*
 * Runs an Alipay payment as a singleton adapter. pay applies the discount to the price and starts
 * an order request through GetOrderHttpAsyncTask. parseOrderInfo takes the order reply's payInfo
 * and hands it to Alipay's PayTask on a worker thread. The raw result is posted to mHandler, which
 * maps its status to success, cancel or failure. mParams and thirdPayCallback are set by pay and
 * read when the result comes back. Cancels and failures are also recorded as events through
 * SubmitExtraDataUtil.
 */
package com.ck.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.ck.sdk.adapter.CKSDKAdapter;
import com.ck.sdk.alipay.SignUtils;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.interfaces.ThirdPay;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

public class AlipaySDK extends CKSDKAdapter {
    private static final String TAG                = null;
    private static final int    SDK_PAY_FLAG       = 1;
    private static final int    SDK_CHECK_FLAG     = 2;
    private static final String PaySDKName         = "alipay";
    private static AlipaySDK    instance           = null;
    public static String        PARTNER            = "";
    public static String        SELLER             = "";
    public static String        RSA_PRIVATE        = "";
    Map<String, String>         resultunifiedorder = null;
    private String              userId             = null;
    private Activity            mContext;
    /**
     * Set by pay and read by the handler and onChannelPaySuc, so it always holds the parameters of
     * the most recent payment.
     */
    private PayParams           mParams;
    /**
     * Set only by the three-argument pay. When present, it replaces onPayFail for failures, while
     * a success reaches both it and onPaySuccess.
     */
    private ThirdPay.Callback   thirdPayCallback;

    private AlipaySDK() {
    }

    public static AlipaySDK getInstance() {
        if (null == instance) {
            instance = new AlipaySDK();
        }
        return instance;
    }


    //============  初始化 ===================//

    /**
     * 初始化传入参数
     */
    private void parseSDKParams(SDKParams params) {

    }

    /**
     * Keeps the activity that later order requests and PayTask use, then reports initialization at
     * once.
     */
    public void initSDK(Activity mContext, SDKParams params) {
        this.mContext = mContext;
        parseSDKParams(params);
        initAlipaySDK(mContext);
    }

    // 初始化SDK
    private void initAlipaySDK(Activity mContext) {
        CKSDK.getInstance().onInitResult(new InitResult());
    }

    // 处理支付结果
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            LogUtil.iT(TAG, "msg.what=" + msg.what);
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // The message object is the raw string that PayTask returned, and PayResult
                    // extracts resultStatus from it.
                    com.ck.sdk.alipay.PayResult payResult = new com.ck.sdk.alipay.PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Both 9000 and 8000 take the success path below, so a result still awaiting
                    // confirmation is reported as paid.
                    LogUtil.iT(TAG, "resultStatus" + resultStatus);
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000") || "8000".equals(resultStatus)) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知
                        onChannelPaySuc();
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "6001")) {
                            // 6001 is logged as a cancel event with the status as its value. Every
                            // other status falls to the generic failure event.
                            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_THIRD_CANCEL, "122", resultStatus + "", "支付取消",
                                                                 mParams.getProductId() + "");
                            onChannelPayFail("支付取消");
                        }
                        else {
                            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, "122", resultStatus + "", "支付失败",
                                                                 mParams.getProductId() + "");
                            onChannelPayFail("支付失败或取消");
                        }
                    }
                    break;
                }
                case SDK_CHECK_FLAG: {
                    SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, "122", SDK_CHECK_FLAG + "", "支付失败",
                                                         mParams.getProductId() + "");
                    onChannelPayFail("支付失败");
                    break;
                }
                // Any other message code is treated as a failure, and the code itself is recorded
                // as the event value.
                default:
                    SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_PAY_OL_FAIL, "122", msg.what + "", "支付失败",
                                                         mParams.getProductId() + "");
                    onChannelPayFail("支付失败");
                    break;

            }
        }

    };

    // 取支付
    public void pay(Activity context, PayParams params) {
        // Cleared first so a callback from an earlier payment cannot receive this one's result.
        // The three-argument overload sets its own callback after this returns.
        thirdPayCallback = null;
        mParams = params;
        mParams.setPaySdk(Integer.toString(122));
        // Math.rint rounds halves to even: a price of 10 with a discount of 0.25 gives 2.5, which
        // is stored as 2.
        int price = (int) Math.rint(params.getPrice() * params.getDiscount());
        mParams.setPrice(price);

        RequestBean requestBean;
        // A global flag chooses whether the order request names the payment SDK by the string
        // alipay or only by the numeric id 122.
        if (SDKParams.isPaySDKName()) {
            LogUtil.iT("", "sdkname alipay");
            requestBean = RequestParamUtil.getPayRequestBeanBySdkName(PaySDKName, 122, mParams);
        }
        else {
            requestBean = RequestParamUtil.getPayRequestBeanV1(null, 122, mParams);
        }

        // Uses the activity saved by initSDK rather than the context argument, so initSDK has to
        // run first.
        new GetOrderHttpAsyncTask(mContext, requestBean).execute(requestBean);
    }

    // 调用的支付接口
    public void pay(Activity context, PayParams data, final ThirdPay.Callback mCallback) {
        pay(context, data);
        // Assigned after the inner pay call because that call resets thirdPayCallback to null.
        thirdPayCallback = mCallback;
    }

    @Override
    public void parseOrderInfo(RequestBean requestBean, HashMap<String, String> result) {
        String payInfo = result.get("payInfo");
        LogUtil.iT(TAG, "payInfo" + payInfo);

        // A missing or empty payInfo ends the payment as a failure without opening Alipay.
        if (TextUtils.isEmpty(payInfo)) {
            onChannelPayFail("payInfo is null");
            return;
        }
        final String payInfofinal = payInfo;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(mContext);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(payInfofinal);
                // PayTask.pay blocks until the user finishes. Posting to mHandler moves the
                // outcome handling off this worker thread and onto the handler's thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void onChannelPaySuc() {
        if (thirdPayCallback != null) {
            LogUtil.iT("thirdPayCallback", "thirdPayCallback.onPaySuccess()");
            thirdPayCallback.onPaySuccess();
        }
        onPaySuccess(mParams);
    }

    /**
     * A failure goes only to the third-party callback when one is set. onPayFail, and with it the
     * message text, is used only when no callback is set.
     */
    private void onChannelPayFail(String msg) {
        if (thirdPayCallback != null) {
            LogUtil.iT("thirdPayCallback", "thirdPayCallback.onPayFailed()");
            thirdPayCallback.onPayFailed();
        }
        else {
            onPayFail(msg);
        }
    }

    // 签名
    public String sign(String content) {
        // Signs with whatever key the public static RSA_PRIVATE field holds at the time of the
        // call.
        return SignUtils.sign(content, RSA_PRIVATE);
    }

    // 签名方式：RSA
    public String getSignType() {
        return "sign_type=\"RSA\"";

    }

    public String getOutTradeNo() {
        // Ten-character stamp of month, day, hour, minute and second in the default locale.
        SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss", Locale.getDefault());
        Date date = new Date();
        String key = format.format(date);

        Random r = new Random();
        // nextInt may be negative, which adds a minus sign to the key.
        key = key + r.nextInt();
        // Keeps at most 15 characters, meaning the stamp plus up to five characters of the random
        // part. For example, 0314153012 with -48213377 gives 0314153012-4821, and a random value
        // of 7 leaves all 11 characters.
        key = key.substring(0, Math.min(15, key.length()));
        return key;
    }
}
