/*
 * Implements IAd with empty bodies for every ad operation except setAdListener, which stores the
 * listener in adListener. The onCk* methods forward load success, load failure, show, click and
 * close events to that listener. Each of them does nothing while no listener is set, so
 * setAdListener must run first for any event to reach the caller.
 */
package com.ck.sdk.adapter;

import android.view.ViewGroup;

import com.ck.sdk.interfaces.AdCKSDKListener;
import com.ck.sdk.interfaces.IAd;

import org.json.JSONObject;

public class CKAdAdapter implements IAd {

    /**
     * Read by every onCk* forwarder; it stays null until setAdListener runs, and a later call
     * replaces the earlier listener.
     */
    protected AdCKSDKListener adListener;

    @Override
    public void hideFlowView() {

    }

    @Override
    public void loadAd(int slotType) {

    }

    @Override
    public void loadAd(int slotType, int channel) {

    }

    @Override
    public void asynAction(JSONObject jsonData, int type) {

    }

    @Override
    public void loadAdBanner(ViewGroup mAdContainer) {

    }

    @Override
    public void loadAdInterteristal() {

    }

    @Override
    public void setAdListener(AdCKSDKListener listener) {
        adListener = listener;
    }

    @Override
    public void showFlowView() {

    }

    @Override
    public void showAd(int adPosition) {

    }

    @Override
    public void closeAA(int slotType, int aminState) {

    }

    public void onCkLoadSuccess(){
        if (adListener != null) {
            adListener.onLoadSuccess();
        }
    }

    public void onCkLoadFail(String error){
        if (adListener != null) {
            adListener.onLoadFail(error);
        }
    }

    public void onCkShowAd(){
        if (adListener != null) {
            adListener.onShowAd();
        }
    }

    public void onCkClick(){
        if (adListener != null) {
            adListener.onClick();
        }
    }

    public void onCkCloseAd(){
        if (adListener != null) {
            adListener.onCloseAd();
        }
    }
}
