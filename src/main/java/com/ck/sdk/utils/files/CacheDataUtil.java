/*
 * Reads ad flags from a JSON config string stored in preferences under "cfgparam", checks whether
 * a named entry exists under META-INF on this class's loader, and keeps a running total of user
 * payment amounts in preferences. The two ad checks parse the stored JSON again on every call, so
 * they reflect whatever was last saved there. setUserTotalMoney adds to the same
 * "userPayTotalMoney" value that getUserTotalMoney reads back.
 */
package com.ck.sdk.utils.files;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.utils.LogUtil;

import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存数据帮助类
 */
public class CacheDataUtil {

    public CacheDataUtil(){
    }
    /** 检测META-INF下是否存在指定文件*/
    public static boolean isMETA_INFFileExist(String fileName){
        // The lookup goes through this class's loader, so fileName "a.txt" checks the resource
        // "META-INF/a.txt"; a missing entry yields null and therefore false.
        ClassLoader cl = CacheDataUtil.class.getClassLoader();
        URL url = cl.getResource("META-INF/" + fileName);
        return url!=null;
    }

    /** 读取配置中的enableSignAd开关,true-启用,false-关闭*/
    public static boolean isEnableSignAd(Context ctx){
        // Stays false on an empty preference, unparseable JSON, a missing "ad" or "result" object,
        // a non-zero resultCode, or an absent or false enableSignAd.
        boolean flag = false;
        String result = SPUtil.getString(ctx,"cfgparam","");
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject adConfig = new JSONObject(result).optJSONObject("ad");
                if (adConfig != null){
                    // optInt returns 0 when resultCode is absent, so a config with no code counts
                    // as success here.
                    int code = adConfig.optInt("resultCode");
                    if (code ==0){
                        JSONObject resultData = adConfig.optJSONObject("result");
                        boolean enableSignAd = resultData != null && resultData.optBoolean("enableSignAd");
                        if (enableSignAd){
                            flag = true;
                        }
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and the method still returns false.
                e.printStackTrace();
            }
        }
        return flag;
    }

    /** 是否破解版或者显示广告*/
    public static boolean isCrackOrShowAd(Context ctx){
        boolean isContinue = false;
        String result = SPUtil.getString(ctx,"cfgparam","");
        if (!TextUtils.isEmpty(result)){
            try {
                JSONObject adConfig = new JSONObject(result).optJSONObject("ad");
                if (adConfig != null){
                    int code = adConfig.optInt("resultCode");
                    // Unlike isEnableSignAd, any non-negative code passes: resultCode 2 proceeds,
                    // -1 does not.
                    if (code >=0){
                        JSONObject resultData = adConfig.optJSONObject("result");
                        if (resultData != null){
                            boolean enableSignAd = resultData.optBoolean("enableSignAd");
                            LogUtil.iT("enableSignAd",enableSignAd);
                            if (enableSignAd){
                                isContinue = true;
                            } else {
                                // showAD is read only when enableSignAd is false, so either flag
                                // being true makes the result true.
                                boolean isShow = resultData.optBoolean("showAD");
                                if (isShow){
                                    isContinue = true;
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return isContinue;
    }
    /** 用户充值金额，统计总计*/
    public static void setUserTotalMoney(Activity activity,int price){
        // Adds price to the stored total, starting from 0 if nothing is saved: a stored 500 plus
        // price 300 writes 800. This is plain int addition, which wraps past Integer.MAX_VALUE.
        int total = SPUtil.getInt(activity,"userPayTotalMoney",0);
        LogUtil.iT("price",price);
        LogUtil.iT("totalMoney",total);
        SPUtil.setInt(activity,"userPayTotalMoney",total + price);
    }
    /** 获取保存的当前用户充值总金额*/
    public static int getUserTotalMoney(Activity activity){
        // Returns 0 until setUserTotalMoney has recorded a payment.
        return SPUtil.getInt(activity,"userPayTotalMoney",0);
    }

}
