/*
 * Identifier getters call ensureInit, which takes the SDK's Application, or its Activity when that
 * is null, and runs the synchronized init once. Model and OS values are read when the class loads
 * and never change afterwards. Callers need no setup order, though values read before the SDK has
 * a context are empty.
 */
package com.ck.sdk.utils;

import android.content.Context;

import com.ck.sdk.CKSDK;

/**
 * 缓存的设备信息，首次读取时从 DeviceUtil 取得（使用 SDK 的 Application/Activity）。
 * 网络类型每次实时读取。
 */
public class DeviceInfo {

    /**
     * Volatile so that the unsynchronized read in ensureInit sees the flag that init set on
     * another thread.
     */
    private static volatile boolean inited;
    private static String imei = "";
    private static String iccid = "";
    private static String android_id = "";
    private static String imsi = "";
    private static String version_name = "";
    private static int version_code;
    private static String phone_model = DeviceUtil.getMobileModel();
    private static int os_version = DeviceUtil.getMobileOSLevel();
    private static String os_version_name = DeviceUtil.getMobileOS();
    private static String lang = "";

    /** 读取并缓存设备信息 */
    public static synchronized void init(Context context) {
        // A null context leaves inited false, so the next getter tries again; until then getters
        // return the empty defaults, and version_code returns 0.
        if (inited || context == null) {
            return;
        }
        imei = DeviceUtil.getIMEI(context);
        iccid = DeviceUtil.getSIM(context);
        android_id = DeviceUtil.getAndroidId(context);
        imsi = DeviceUtil.getIMSI(context);
        version_name = DeviceUtil.getVersionName(context);
        version_code = DeviceUtil.getVersionCode(context);
        lang = DeviceUtil.getlanCountry(context);
        // Set last, so a thread that reads true through the volatile flag also sees every value
        // assigned above.
        inited = true;
    }

    private static void ensureInit() {
        if (!inited) {
            init(getSdkContext());
        }
    }

    private static Context getSdkContext() {
        Context context = CKSDK.getInstance().getApplication();
        if (context == null) {
            context = CKSDK.getInstance().getContext();
        }
        return context;
    }

    public static String getImei() {
        ensureInit();
        return imei;
    }

    public static String getIccid() {
        ensureInit();
        return iccid;
    }

    public static String getAndroid_id() {
        ensureInit();
        return android_id;
    }

    public static String getImsi() {
        ensureInit();
        return imsi;
    }

    /**
     * Deliberately not cached, because connectivity changes while the app runs; with no SDK
     * context the result is "none".
     */
    public static String getNet_type() {
        Context context = getSdkContext();
        return context == null ? "none" : DeviceUtil.getNetType(context);
    }

    public static String getVersion_name() {
        ensureInit();
        return version_name;
    }

    public static int getVersion_code() {
        ensureInit();
        return version_code;
    }

    public static String getPhone_model() {
        return phone_model;
    }

    public static int getOs_version() {
        return os_version;
    }

    public static String getOs_version_name() {
        return os_version_name;
    }

    public static String getLang() {
        ensureInit();
        return lang;
    }
}
