/*
 * Singleton entry point that wires the game into the SDK. The host app calls onAppCreate, and the
 * game activity calls init; init reads the asset JSON config into SDKParams, records start times
 * and starts each plugin singleton. After that, the getters read ids, hosts and flags from those
 * params. Lifecycle calls are fanned out to every registered IActivityCallback. Login, pay and
 * other results go to the single CKSDKListener, if one is set.
 */
package com.ck.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ck.sdk.database.CkEventTool;
import com.ck.sdk.plugin.CKAd;
import com.ck.sdk.plugin.CKAppEvents;
import com.ck.sdk.plugin.CKPay;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.CarriersUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.GetCfgParamUtil;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.PostHttpAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * SDK 入口：保存 Application / 游戏 Activity、配置参数，分发生命周期和结果回调
 */
public class CKSDK {

    private static final String TAG = "CKSDK";
    /**
     * Read from the app's assets by loadSDKParams; its keys feed every params getter below.
     */
    private static final String CONFIG_FILE = "ck_sdk_config.json";
    /**
     * Created lazily by getInstance; the synchronized method ensures only one instance exists
     * across threads.
     */
    private static CKSDK instance;

    /**
     * Set by onAppAttachBaseContext or onAppCreate and kept by release. getCarriersSubfix falls
     * back to it when no activity is set.
     */
    private Application application;
    /**
     * The game activity given to init; release sets it back to null.
     */
    private Activity context;
    /**
     * Null until init runs, so every getter that reads params must be called after init.
     */
    private SDKParams sdkParams;
    /**
     * Cached result of getCarriersSubfix; an empty value counts as unset and triggers a new
     * lookup.
     */
    private String carriersSubfix;
    private CKSDKListener listener;
    /**
     * Dispatch loops iterate over a snapshot, so a callback may register another during dispatch
     * without a ConcurrentModificationException. Duplicates are not filtered: a callback added
     * twice is called twice.
     */
    private List<IActivityCallback> activityCallbacks = new CopyOnWriteArrayList<IActivityCallback>();

    private CKSDK() {
    }

    public static synchronized CKSDK getInstance() {
        if (instance == null) {
            instance = new CKSDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application app, Context base) {
        this.application = app;
    }

    public void onAppCreate(Application app) {
        this.application = app;
    }

    public void onAppConfigurationChanged(Application app, Configuration newConfig) {
    }

    /**
     * 游戏 Activity 创建时调用
     */
    public void init(Activity activity) {
        // Params are loaded before anything else because the final step of init reads
        // SDK_SWITCH_URL from them.
        this.context = activity;
        this.sdkParams = loadSDKParams(activity);
        GameState.sdkVersionCk = Version.SDK_VERSION;

        long now = System.currentTimeMillis();
        // A missing value reads as 0, so the first-start time is written only on the first launch
        // and kept afterwards. currentStartTime is overwritten on every init.
        if (SPUtil.getLong(activity, CKUser.USERFIRSTSTARTTIME, 0L) <= 0L) {
            SPUtil.setLong(activity, CKUser.USERFIRSTSTARTTIME, now);
        }
        SPUtil.setLong(activity, "currentStartTime", now);

        CKUser.getInstance().init();
        CKPay.getInstance().init();
        CKAd.getInstance().init();
        CKAppEvents.getInstance().init();

        CkEventTool.setInit();
        GetCfgParamUtil.getInstance().getCfgparam();
        // Gets "" when SDK_SWITCH_URL is not configured.
        new PostHttpAsyncTask(activity, getSdkSwichUrl()).execute();
    }

    /**
     * Never returns null. A missing asset, a read error or invalid JSON is logged and leaves json
     * as an empty object, so getters simply find no keys.
     */
    private SDKParams loadSDKParams(Context ctx) {
        JSONObject json = new JSONObject();
        InputStream in = null;
        try {
            in = ctx.getAssets().open(CONFIG_FILE);
            // Bytes are collected first and decoded once at the end, so a multi-byte UTF-8
            // character split across two 1024-byte reads still decodes correctly.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            json = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            LogUtil.iT(TAG, "read " + CONFIG_FILE + " failed: " + e);
        } finally {
            // Closed in finally so the asset stream is released on both the success and the
            // failure path.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return new SDKParams(json);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public Application getApplication() {
        return application;
    }

    public Activity getContext() {
        return context;
    }

    public int getCKAppID() {
        return getSDKParams().getInt("CK_APPID");
    }

    public int getCurrChannel() {
        return getSDKParams().getInt("CK_CHANNELID");
    }

    /**
     * 子游戏ID，未配置时与 CK_APPID 相同
     */
    public int getSubCKAppId() {
        // A value of 0 means not configured. For example, SUB_CK_APPID 0 with CK_APPID 1001
        // returns 1001.
        int subAppId = getSDKParams().getInt("SUB_CK_APPID");
        return subAppId == 0 ? getCKAppID() : subAppId;
    }

    public int getSubChannelID() {
        return getSDKParams().getInt("SUB_CHANNELID");
    }

    public String getAID() {
        return getSDKParams().getString("AID");
    }

    public String getMmAppID() {
        return getSDKParams().getString("AppID");
    }

    public String getSdkSwichUrl() {
        String url = getSDKParams().getString("SDK_SWITCH_URL");
        // Null becomes "" so callers can append path suffixes without a null check.
        return url == null ? "" : url;
    }

    public String getOLHost() {
        String host = getSDKParams().getString("OL_HOST");
        return host == null ? "" : host;
    }

    public boolean isOnlineGame() {
        // getBoolean yields a boxed value; a missing key (null) counts as false.
        Boolean online = getSDKParams().getBoolean("ONLINE_GAME");
        return online != null && online.booleanValue();
    }

    /**
     * 计费通道：服务器下发的 payway，否则按 SIM 卡运营商
     */
    public String getCarriersSubfix() {
        // Computed lazily from the SIM carrier, using the activity if set and otherwise the
        // application. A value stored through setCarriersSubfix wins unless it is empty.
        if (TextUtils.isEmpty(carriersSubfix)) {
            carriersSubfix = CarriersUtil.getCarriersType(context != null ? context : application, null);
        }
        return carriersSubfix;
    }

    public void setCarriersSubfix(String carriersSubfix) {
        this.carriersSubfix = carriersSubfix;
    }

    public void setSDKListener(CKSDKListener listener) {
        this.listener = listener;
    }

    public void setActivityCallback(IActivityCallback callback) {
        // Null callbacks are ignored.
        if (callback != null) {
            activityCallbacks.add(callback);
        }
    }

    public void onCreate() {
        // The game activity must forward each lifecycle event to the matching method; this class
        // does not observe the activity itself.
        for (IActivityCallback callback : activityCallbacks) {
            callback.onCreate();
        }
    }

    public void onResume() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onResume();
        }
    }

    public void onPause() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onPause();
        }
    }

    public void onStop() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onStop();
        }
    }

    public void onDestroy() {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (IActivityCallback callback : activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onInitResult(InitResult result) {
        LogUtil.iT(TAG, "onInitResult");
        // Each result is logged, then forwarded only if a listener was set; otherwise it is
        // dropped.
        if (listener != null) {
            listener.onInitResult(result);
        }
    }

    public void onLoginResult(LoginResult result) {
        // result must be non-null, because it is dereferenced in the log line before the listener
        // check.
        LogUtil.iT(TAG, "onLoginResult uid=" + result.getUid());
        if (listener != null) {
            listener.onLoginResult(result);
        }
    }

    public void onLogout() {
        LogUtil.iT(TAG, "onLogout");
        if (listener != null) {
            listener.onLogout();
        }
    }

    public void onPayResult(PayResult result) {
        LogUtil.iT(TAG, "onPayResult productId=" + result.getProductID());
        if (listener != null) {
            listener.onPayResult(result);
        }
    }

    public void onResult(int code, String msg) {
        LogUtil.iT(TAG, "onResult code=" + code + " msg=" + msg);
        if (listener != null) {
            listener.onResult(code, msg);
        }
    }

    public void runOnMainThread(Runnable runnable) {
        // Always posts, even when already on the main thread, so the runnable runs later rather
        // than inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void release() {
        // Clears callbacks, the listener and the activity. The application and the loaded params
        // stay set.
        activityCallbacks.clear();
        listener = null;
        context = null;
    }
}
