/*
 * Payment adapter whose constructor and pay method ignore their inputs entirely.
 */
package com.ck.sdk;

import android.app.Activity;

public class CKAccountPay implements IPay{

    public CKAccountPay(Activity context) {
    }

    @Override
    public void pay(PayParams data) {
    }
}
