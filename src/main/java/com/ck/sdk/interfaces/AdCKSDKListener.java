/*
 * Callbacks reporting an ad's load success or failure, display, click and close.
 */
package com.ck.sdk.interfaces;

/**
 * 广告回调
 */
public interface AdCKSDKListener {

    public void onLoadSuccess();

    public void onLoadFail(String error);

    public void onShowAd();

    public void onClick();

    public void onCloseAd();
}
