/*
 * Sends a purchased item's order data to the game's callback URL. It builds a signed JSON body
 * from the pay parameters and posts it on a new background thread, and it discards the returned
 * status.
 */
package com.ck.sdk.utils;

import android.app.Activity;

import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.utils.net.HttpPostUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述:　发送游戏道具配置信息到游戏的服务器
 *
 */
public class GamePropsSendUtil {

    /** 游戏道具发送 **/
    public static void sendGameProps(final Activity context, PayParams payParams, String userID, String gamePropsSecretKey, final String gamePropsCallbackUrl){
        try {
            // The JSON is built on the calling thread; if that fails, the stack trace is printed
            // and nothing is sent.
            final JSONObject json = buildRequestJson(payParams,userID,gamePropsSecretKey);
            Thread thread = new Thread() {
                public void run() {
                    HttpPostUtil.doHttpPostReturnStatus(context, gamePropsCallbackUrl, json.toString(), "application/xml; charset=UTF-8");
                }
            };
            thread.start();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 拼接回调参数
     */
    private static JSONObject buildRequestJson(PayParams payParams, String userID, String gamePropsSecretKey) throws JSONException {
        // The game ID is the SDK app ID as text; the same string is both sent and signed.
        String gameId = String.valueOf(CKSDK.getInstance().getCKAppID());
        //参数列表（最外层）
        JSONObject jsonObject = new JSONObject();
        //订单号
        jsonObject.put("orderId", payParams.getOrderID());
        //必选，用户ID，用于游戏内部，区分用户id
        jsonObject.put("uid", userID);
        //必选，单位：分，即，（用户需要支付的）人民币：元=金额：100
        jsonObject.put("prices", payParams.getPrice());
        jsonObject.put("productId", payParams.getProductId());
        //必选，商品名称
        jsonObject.put("productName", payParams.getProductName());
        //必选，游戏ID
        jsonObject.put("gameId", gameId);
        //必选，下单时间
        jsonObject.put("create_time", System.currentTimeMillis());
        //透传参数
        jsonObject.put("attach", payParams.getExtension());
        //必选，签名，MD5(uid+gameId+orderId+productId+Key)
        String temp = "%s%s%s%s%s";
        // Fields are joined with no separator before hashing, so uid u1, game 7, order o9, product
        // p2 and key k sign the string u17o9p2k.
        jsonObject.put("sign",EncryptUtils.md5(String.format(temp , userID,gameId,payParams.getOrderID(),payParams.getProductId(),gamePropsSecretKey)));
        return jsonObject;
    }
}
