/*
 * Empty implementation of IActivityCallback in which every lifecycle method and onActivityResult
 * does nothing, so a subclass overrides only the callbacks it needs.
 */
package com.ck.sdk;

import android.content.Intent;

/**
 * IActivityCallback 的空实现
 */
public class ActivityCallbackAdapter implements IActivityCallback {

    @Override
    public void onCreate() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
