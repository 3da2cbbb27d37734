/*
 * Turns a plugin type number into a config key, reads a class name from the SDK params and
 * instantiates it reflectively with the SDK's context. An unknown type, a missing name or a
 * reflection failure gives null, which the plugin entry classes treat as no plugin.
 */
package com.ck.sdk;

import android.app.Activity;
import android.text.TextUtils;

import com.ck.sdk.utils.LogUtil;

/**
 * 按配置（USER_PLUGIN / PAY_PLUGIN / AD_PLUGIN / APPEVENTS_PLUGIN）创建插件
 */
public class PluginFactory {

    private static final String TAG = "PluginFactory";
    private static PluginFactory instance;

    private PluginFactory() {
    }

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * @param type 1 用户，2 支付，3 广告，4 数据事件
     * @return 插件对象，没有配置时返回 null
     */
    public Object initPlugin(int type) {
        String key;
        // Example: type 2 selects PAY_PLUGIN; type 5 reaches default and returns null before any
        // config lookup.
        switch (type) {
            case 1:
                key = "USER_PLUGIN";
                break;
            case 2:
                key = "PAY_PLUGIN";
                break;
            case 3:
                key = "AD_PLUGIN";
                break;
            case 4:
                key = "APPEVENTS_PLUGIN";
                break;
            default:
                return null;
        }
        String className = CKSDK.getInstance().getSDKParams().getString(key);
        if (TextUtils.isEmpty(className)) {
            LogUtil.iT(TAG, "no plugin configured for type " + type);
            return null;
        }
        try {
            Class<?> clazz = Class.forName(className);
            // Needs a public constructor taking exactly one Activity; without it getConstructor
            // throws NoSuchMethodException, which is logged and turned into null below.
            return clazz.getConstructor(Activity.class).newInstance(CKSDK.getInstance().getContext());
        } catch (Exception e) {
            LogUtil.iT(TAG, "initPlugin " + className + " failed: " + e);
            e.printStackTrace();
            return null;
        }
    }
}
