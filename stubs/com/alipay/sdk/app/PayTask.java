// Stand-in for the Alipay SDK's PayTask, which can't be had here: the Alipay SDK and its billing are not part of this
// project. A billing stand-in: pay answers unpaid (user cancelled, 6001) unless a test's own call to
// setNextResultStatus set the status for the next payment (used once, then back to unpaid).
// Result format as the real old API: resultStatus={..};memo={..};result={..}
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static String nextResultStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the status the next pay() answers, e.g. "9000" (paid); used once. */
    public static synchronized void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    private static synchronized String takeResultStatus() {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        return status;
    }

    public String pay(String orderInfo) {
        String status = takeResultStatus();
        String memo;
        String result = "";
        switch (status) {
            case "9000":
                memo = "处理成功";
                result = orderInfo + "&success=\"true\"";
                break;
            case "8000":
                memo = "正在处理中";
                break;
            case "4000":
                memo = "订单支付失败";
                break;
            case "6001":
                memo = "用户取消";
                break;
            default:
                memo = "";
                break;
        }
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }
}
