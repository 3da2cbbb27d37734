/*
 * Extracts only resultStatus from a raw result string; it stays null when the input is empty or no
 * field matches.
 */
package com.ck.sdk.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果解析，原始结果形如
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private static final String PREFIX_RESULT_STATUS = "resultStatus={";

    private String resultStatus;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        for (String field : rawResult.split(";")) {
            if (field.startsWith(PREFIX_RESULT_STATUS) && field.endsWith("}")) {
                // Strips the prefix and the closing brace, e.g. resultStatus={9000} yields 9000; a
                // later matching field would overwrite an earlier one.
                resultStatus = field.substring(PREFIX_RESULT_STATUS.length(), field.length() - 1);
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
