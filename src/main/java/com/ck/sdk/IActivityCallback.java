/*
 * Lifecycle hooks mirroring the game Activity's callbacks, including onActivityResult with its
 * request code, result code and Intent.
 */
package com.ck.sdk;

import android.content.Intent;

/**
 * 游戏 Activity 的生命周期回调，插件通过 CKSDK.setActivityCallback 注册
 */
public interface IActivityCallback {

    public void onCreate();

    public void onResume();

    public void onPause();

    public void onStop();

    public void onDestroy();

    public void onActivityResult(int requestCode, int resultCode, Intent data);
}
