/*
 * Picks a payment channel type from the SIM operator code, and offers small lookups of the SIM
 * serial number and the app's version name. getCarriersType reads the operator from
 * TelephonyManager and matches it against three groups of prefixes. With no AbstractSDKType given
 * it returns a fixed default constant for the group; otherwise it asks that object for the
 * matching channel. Any path that ends without a value falls back to the mobile channel.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ck.sdk.AbstractSDKType;

/**
 *
 * @Description:根据SIM卡运营商确定渠道类型
 *
 */
public class CarriersUtil {

    public static final String JOIN_STR = "_";

    public final static String CHINA_MOBILE = "CMCC";// 中国移动
    public final static String CHINA_MOBILE_MM = "CMCC_MM";// 移动跳转MM
    public final static String CHINA_MOBILE_ANDGAME = "CMCC_ANDGAME";// 移动和游戏
    public final static String CHINA_UNICOM = "CUCC";// 中国联通
    public final static String CHINA_UNICOM_WO = "CUCC_WO";// 联通跳转wo
    public final static String CHINA_UNICOM_KD = "CUCC_KD";// 联通话费代扣
    public final static String CHINA_TELECOM = "CTCC";// 中国电信
    public final static String CHINA_TELECOM_CTE = "CTCC_CTE";// 电信爱动漫
    public final static String CHINA_TELECOM_EGAME = "CTCC_EGAME";// 电信翼游戏

    /**
     * Returns the channel for the current SIM. With sdkTypeImp null the result is one of CMCC_MM,
     * CUCC_WO or CTCC_EGAME; otherwise it is whatever the matching getXXSDKType call returns. For
     * example, an operator starting with 46001 and a null sdkTypeImp gives CUCC_WO.
     */
    public static String getCarriersType(Context context,
                                          AbstractSDKType sdkTypeImp) {

        String carriersType = null;
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager.getSimOperator() != null) {
            if (telephonyManager.getSimOperator().startsWith("46000")
                    || telephonyManager.getSimOperator().startsWith("46002")
                    || telephonyManager.getSimOperator().startsWith("46007")
                    || telephonyManager.getSimOperator().startsWith("898600")) {
                if (sdkTypeImp == null) {
                    carriersType = CHINA_MOBILE_MM;
                } else {
                    carriersType = sdkTypeImp.getCMCCSDKType(context);
                }
            } else if (telephonyManager.getSimOperator().startsWith("46001")
                    || telephonyManager.getSimOperator().startsWith("46006")) {

                if (sdkTypeImp == null) {
                    carriersType = CHINA_UNICOM_WO;
                } else {
                    carriersType = sdkTypeImp.getCUCCSDKType(context);
                }
            } else if (telephonyManager.getSimOperator().startsWith("46003")
                    || telephonyManager.getSimOperator().startsWith("46005")
                    || telephonyManager.getSimOperator().startsWith("46008")
                    || telephonyManager.getSimOperator().startsWith("46009")
                    || telephonyManager.getSimOperator().startsWith("46010")
                    || telephonyManager.getSimOperator().startsWith("46011")) {
                if (sdkTypeImp == null) {
                    carriersType = CHINA_TELECOM_EGAME;
                } else {
                    carriersType = sdkTypeImp.getCTCCSDKType(context);
                }
            } else {
                if (sdkTypeImp == null) {
                    carriersType = CHINA_MOBILE_MM;
                } else {
                    carriersType = sdkTypeImp.getCMCCSDKType(context);
                }
            }
        }

        // Reached when the operator is null or the sdkTypeImp call returned null. The mobile
        // channel is asked again, so when sdkTypeImp is set the result can still be null.
        if (carriersType == null) {//默认移动MM通道
            if (sdkTypeImp == null) {
                carriersType = CHINA_MOBILE_MM;
            } else {
                carriersType = sdkTypeImp.getCMCCSDKType(context);
            }
        }

        return carriersType;
    }

    /**
     * 获取SIM卡序列号
     */
    public static String getSIMNumber(Context context) {
        TelephonyManager telephonyManager = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        return telephonyManager.getSimSerialNumber();

    }

    /**
     * 获取版本号
     */
    public static String getVersion(Context context) {
        // Starts as an empty string so that a failed lookup returns empty.
        String strVersion = "";
        String packageName = context.getPackageName();
        try {
            // Flags 0 asks for no extra package details; only versionName is read.
            strVersion = context.getPackageManager().getPackageInfo(
                    packageName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.i("CKSDK", "CarriersUtil getVersion() NameNotFoundException:", e);
        } catch (Throwable throwable) {
            Log.i("CKSDK", "CarriersUtil getVersion() Throwable:", throwable);
        }

        return strVersion;
    }
}
