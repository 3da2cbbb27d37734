/*
 * Background thread that loads a native library before the splash screen can continue.
 */
package com.ck.sdk;

import android.os.Handler;

import com.ck.sdk.utils.LogUtil;

class LibLoadThread extends Thread{
	final SplashActivity activity;
    private final Handler handler;

	LibLoadThread(SplashActivity activity, Handler handler) {
		super();
		this.activity = activity;
        this.handler = handler;
	}
	
	@Override
	public void run() {
		LogUtil.iT(SplashActivity.class.getSimpleName(), "System.loadLibrary(megjb)");
		System.loadLibrary("megjb");
		// Runs only after loadLibrary returns, so the runnable sees the library loaded; if loading
		// throws, nothing is posted.
		handler.postDelayed(activity.runnable, 500);
	}
}
