/*
 * Reads device, SIM, network, package and locale details from Android system services. Methods
 * that touch services or package data catch Throwable and return a fallback, and most of them log
 * the failure through LogUtil. Strings come back as "" when missing, except getSignMd5, which
 * returns null. getIMEI falls back to the Android ID. The private helpers fetch system services
 * and this app's own PackageInfo, and nonNull maps null strings to "".
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 设备、网络及应用信息。所有方法都不抛异常，取不到时返回默认值。
 */
public class DeviceUtil {

    private static final String TAG = "DeviceUtil";

    /**
     * 设备号；没有读取权限（新版 Android 一律不给）时用 ANDROID_ID，再取不到返回 ""
     */
    public static String getIMEI(Context context) {
        String imei = null;
        try {
            // Catching Throwable also covers a null TelephonyManager and the SecurityException
            // thrown when the phone-state permission is missing.
            imei = getTelephonyManager(context).getDeviceId();
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getIMEI: " + t);
        }
        // Falls back whether the call failed or returned null or "". The result is therefore the
        // Android ID, or "" if that also fails, and is never null.
        if (isEmpty(imei)) {
            imei = getAndroidId(context);
        }
        return imei;
    }

    public static String getIMSI(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getSubscriberId());
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getIMSI: " + t);
        }
        return "";
    }

    /** SIM 卡序列号(ICCID) */
    public static String getSIM(Context context) {
        try {
            return nonNull(getTelephonyManager(context).getSimSerialNumber());
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getSIM: " + t);
        }
        return "";
    }

    public static String getAndroidId(Context context) {
        try {
            // A null context or resolver also ends in the catch block and returns "".
            return nonNull(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getAndroidId: " + t);
        }
        return "";
    }

    public static String getMobileModel() {
        return nonNull(Build.MODEL);
    }

    public static int getMobileOSLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getMobileOS() {
        return nonNull(Build.VERSION.RELEASE);
    }

    public static String getOS() {
        return "android";
    }

    /** 网络类型: "wifi"、"mobile"，无网络返回 "none" */
    public static String getNetType(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            // A network that exists but is not connected, for example one still connecting, also
            // counts as "none".
            if (info == null || !info.isConnected()) {
                return "none";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            // Other network types fall back to the system's type name. It is lowercased with
            // Locale.US so the result does not depend on the device language, for example
            // "ETHERNET" becomes "ethernet".
            return nonNull(info.getTypeName()).toLowerCase(Locale.US);
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getNetType: " + t);
        }
        return "none";
    }

    public static boolean isNetWorkAvailable(Context context) {
        try {
            NetworkInfo info = getActiveNetworkInfo(context);
            // True only when an active network exists and is connected; a missing
            // ConnectivityManager yields false through the null check in getActiveNetworkInfo.
            return info != null && info.isConnected();
        } catch (Throwable t) {
            LogUtil.iT(TAG, "isNetWorkAvailable: " + t);
        }
        return false;
    }

    /** 应用版本名，取不到返回 "" */
    public static String getVersionName(Context context) {
        try {
            return nonNull(getPackageInfo(context, 0).versionName);
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getVersionName: " + t);
        }
        return "";
    }

    /** 应用版本号，取不到返回 0 */
    public static int getVersionCode(Context context) {
        try {
            // 0 is also returned when the package lookup fails, so callers cannot tell that case
            // apart from a real version code of 0.
            return getPackageInfo(context, 0).versionCode;
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getVersionCode: " + t);
        }
        return 0;
    }

    /** 语言_国家，如 zh_CN */
    public static String getlanCountry(Context context) {
        try {
            // Uses the app's resource configuration, which can differ from the process default
            // locale. An empty country gives a trailing underscore, such as "en_".
            Locale locale = context.getResources().getConfiguration().locale;
            return locale.getLanguage() + "_" + locale.getCountry();
        } catch (Throwable t) {
            // Fallback when the context or its resources are unavailable; this path returns
            // without logging.
            Locale locale = Locale.getDefault();
            return locale.getLanguage() + "_" + locale.getCountry();
        }
    }

    /** APK 签名的 MD5（小写十六进制），取不到返回 null */
    public static String getSignMd5(Context context) {
        try {
            // GET_SIGNATURES is needed, otherwise the signatures field stays null. Only the first
            // certificate is hashed, and its 16-byte MD5 becomes 32 lowercase hex characters
            // through EncryptUtils.toHex.
            Signature[] signatures = getPackageInfo(context, PackageManager.GET_SIGNATURES).signatures;
            if (signatures == null || signatures.length == 0) {
                return null;
            }
            return EncryptUtils.toHex(MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray()));
        } catch (Throwable t) {
            LogUtil.iT(TAG, "getSignMd5: " + t);
        }
        return null;
    }

    /** CPU 信息：硬件名和支持的 ABI */
    public static String getCpuInfo() {
        try {
            // Result is the hardware name followed by each supported ABI, comma separated, such as
            // "qcom,arm64-v8a,armeabi-v7a"; a null HARDWARE makes the string start with a comma.
            StringBuilder sb = new StringBuilder(nonNull(Build.HARDWARE));
            if (Build.SUPPORTED_ABIS != null) {
                for (String abi : Build.SUPPORTED_ABIS) {
                    sb.append(",").append(abi);
                }
            }
            return sb.toString();
        } catch (Throwable t) {
            // Any failure, including a field missing on the running platform, yields "" without
            // logging.
            return "";
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null here is treated by both callers the same as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    private static PackageInfo getPackageInfo(Context context, int flags) throws PackageManager.NameNotFoundException {
        // Looks up this app's own package; the declared NameNotFoundException is absorbed by the
        // callers' Throwable handlers.
        return context.getPackageManager().getPackageInfo(context.getPackageName(), flags);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
