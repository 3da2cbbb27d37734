/*
 * Service whose onBind returns a Binder that hands back this service instance, so a client in the
 * same process can call its methods directly.
 */
package com.ck.sdk.account.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * 悬浮窗服务，CKAccountCenter绑定后通过Binder拿到服务对象
 */
public class FloatViewService extends Service {

    private final FloatViewServiceBinder mBinder = new FloatViewServiceBinder();

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class FloatViewServiceBinder extends Binder {
        public FloatViewService getService() {
            return FloatViewService.this;
        }
    }
}
