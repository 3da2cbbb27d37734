// Stand-in for the UnionPay payment plugin's UPPayAssistEx, which can't be had here: the UnionPay plugin and its
// billing are not part of this project. A billing stand-in: startPay starts the plugin for a result the way the real
// one does (action ACTION_PAY, request code REQUEST_CODE) carrying the order's tn; what the plugin
// returns to onActivityResult is resultIntent(): extra "pay_result" = "cancel" (unpaid) unless a test's own call to
// setNextPayResult set another answer, e.g. "success" (used once).
package com.unionpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class UPPayAssistEx {
    public static final int REQUEST_CODE = 10;
    public static final String ACTION_PAY = "com.unionpay.stub.PAY";
    public static final String EXTRA_PAY_RESULT = "pay_result";

    private static String nextPayResult;

    /**
     * @return 0 when the plugin was started, -1 (plugin not installed) when it could not be
     */
    public static int startPay(Context context, String spId, String sysProvider, String tn, String mode) {
        if (!(context instanceof Activity)) {
            return -1;
        }
        try {
            ((Activity) context).startActivityForResult(new Intent(ACTION_PAY).putExtra("tn", tn).putExtra("mode", mode),
                    REQUEST_CODE);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public static boolean installUPPayPlugin(Context context) {
        return false;
    }

    /** For tests: the next resultIntent() answers this pay_result, e.g. "success"; used once. */
    public static synchronized void setNextPayResult(String payResult) {
        nextPayResult = payResult;
    }

    /** What the plugin returns to onActivityResult for the payment: "cancel" unless setNextPayResult said otherwise. */
    public static synchronized Intent resultIntent() {
        String result = nextPayResult != null ? nextPayResult : "cancel";
        nextPayResult = null;
        return new Intent().putExtra(EXTRA_PAY_RESULT, result);
    }
}
