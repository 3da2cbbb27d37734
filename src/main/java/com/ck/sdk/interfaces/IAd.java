/*
 * Contract for an ad plugin: loading by slot type (optionally with a channel), banners in a
 * container, interstitials, a floating view, showing by position and a result listener.
 */
package com.ck.sdk.interfaces;

import android.view.ViewGroup;

import org.json.JSONObject;

/**
 * 广告插件
 */
public interface IAd {

    public void hideFlowView();

    public void loadAd(int slotType);

    public void loadAd(int slotType, int channel);

    public void asynAction(JSONObject jsonData, int type);

    public void loadAdBanner(ViewGroup mAdContainer);

    public void loadAdInterteristal();

    public void setAdListener(AdCKSDKListener listener);

    public void showFlowView();

    public void showAd(int adPosition);

    public void closeAA(int slotType, int aminState);
}
