/*
 * Lazily created singleton holding the ad plugin built by PluginFactory type 3; asynAction
 * forwards config only once init has produced one.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.PluginFactory;
import com.ck.sdk.interfaces.IAd;

import org.json.JSONObject;

/**
 * 广告插件入口
 */
public class CKAd {
    private static CKAd instance;
    private IAd adPlugin;

    private CKAd() {
    }

    public static CKAd getInstance() {
        if (instance == null) {
            instance = new CKAd();
        }
        return instance;
    }

    public void init() {
        // Null when no AD_PLUGIN is configured or loading fails, which makes asynAction a no-op.
        this.adPlugin = (IAd) PluginFactory.getInstance().initPlugin(3);
    }

    /**
     * 服务器下发的广告配置
     */
    public void asynAction(JSONObject jsonData, int type) {
        if (this.adPlugin != null) {
            this.adPlugin.asynAction(jsonData, type);
        }
    }
}
