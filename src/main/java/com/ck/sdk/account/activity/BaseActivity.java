/*
 * Base for the account screens: creates a progress dialog in onCreate and offers a network check
 * that shows a cached, localized toast when the device is offline.
 */
package com.ck.sdk.account.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.widget.Toast;

import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.DeviceUtil;

public class BaseActivity extends Activity {

    private String errorMsg;
    protected ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressDialog = new ProgressDialog(this);
    }

    /**
     * 没网返回true,否则返回false
     */
    protected boolean networkErrToast() {
        // Returns true and shows the toast when no network is available, and false otherwise, so
        // callers can return early.
        boolean result = false;
        if (!DeviceUtil.isNetWorkAvailable(this)) {
            showNetworkErrToast();
            result = true;
        }
        return result;
    }

    protected void showNetworkErrToast() {
        // The message is looked up once and reused for every later toast.
        if (errorMsg == null) {
            errorMsg = getString(ResourceUtils.getStringId(this, "ck_account_network_anomaly"));
        }
        Toast.makeText(this, errorMsg, Toast.LENGTH_SHORT).show();
    }

}
