/*
 * Singleton facade over the analytics plugin from PluginFactory type 4: init builds and
 * initializes it, and each event method forwards only when it exists. Calls made before init, or
 * after a failed load, are dropped rather than queued.
 */
package com.ck.sdk.plugin;

import com.ck.sdk.PayParams;
import com.ck.sdk.PluginFactory;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.IAppEvents;

/**
 * 数据统计插件入口；没有插件时什么也不做
 */
public class CKAppEvents {
    private static CKAppEvents instance;
    private IAppEvents eventsPlugin;

    private CKAppEvents() {
    }

    public static CKAppEvents getInstance() {
        if (instance == null) {
            instance = new CKAppEvents();
        }
        return instance;
    }

    public void init() {
        // A configured class that does not implement IAppEvents makes this cast throw
        // ClassCastException out of init.
        this.eventsPlugin = (IAppEvents) PluginFactory.getInstance().initPlugin(4);
        // The plugin's own init runs only when construction succeeded.
        if (this.eventsPlugin != null) {
            this.eventsPlugin.init();
        }
    }

    /**
     * The account id is passed through unchanged; nothing here checks for null or empty.
     */
    public void login(String accountId) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.login(accountId);
        }
    }

    public void register(String accountId) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.register(accountId);
        }
    }

    public void payStart(PayParams payParams) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.payStart(payParams);
        }
    }

    public void paySucess(PayParams payParams) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.paySucess(payParams);
        }
    }

    public void payFail(PayParams payParams) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.payFail(payParams);
        }
    }

    public void setEvent(UserExtraData userExtraData) {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.setEvent(userExtraData);
        }
    }

    public void toOLStore() {
        if (this.eventsPlugin != null) {
            this.eventsPlugin.toOLStore();
        }
    }
}
