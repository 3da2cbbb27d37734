/*
 * Application subclass that relays attach, create and configuration-change events to the CKSDK
 * singleton and holds a process-wide session id and counter.
 */
package com.ck.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class CKApplication extends Application {

    public static String sessionId;  //整个运行周期保持不变
    public static AtomicInteger sid_index;
    static {
        // Built once at class load as a 32-character hex string, since the 36-character UUID text
        // loses its four dashes, so it stays fixed for the process.
        sessionId = UUID.randomUUID().toString().replace("-", "");
        sid_index=new AtomicInteger(0);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        CKSDK.getInstance().onAppCreate(this);
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        CKSDK.getInstance().onAppAttachBaseContext(this,base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        CKSDK.getInstance().onAppConfigurationChanged(this,newConfig);
    }



}
