package com.ck.sdk.alipay;

import android.text.TextUtils;

/**
 * 支付宝支付结果解析，原始结果形如
 * resultStatus={9000};memo={...};result={...}
 */
public class PayResult {

    private static final String KEY_RESULT_STATUS = "resultStatus";
    private static final String KEY_RESULT = "result";
    private static final String KEY_MEMO = "memo";

    private String resultStatus;
    private String result;
    private String memo;

    public PayResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult)) {
            return;
        }
        resultStatus = getValue(rawResult, KEY_RESULT_STATUS);
        result = getValue(rawResult, KEY_RESULT);
        memo = getValue(rawResult, KEY_MEMO);
    }

    /**
     * 取 key={value} 中的 value；value 截止到下一个字段开始处的最后一个 '}'
     */
    private static String getValue(String raw, String key) {
        int start = indexOfKey(raw, key);
        if (start < 0) {
            return null;
        }
        int valueStart = start + key.length() + 2;
        int end = raw.length();
        String[] keys = {KEY_RESULT_STATUS, KEY_RESULT, KEY_MEMO};
        for (String other : keys) {
            int otherStart = indexOfKey(raw, other);
            if (otherStart > start && otherStart < end) {
                end = otherStart;
            }
        }
        int valueEnd = raw.lastIndexOf('}', end - 1);
        if (valueEnd < valueStart) {
            return null;
        }
        return raw.substring(valueStart, valueEnd);
    }

    /** 找 "key={" 的位置，key 必须在开头或紧跟 ';' */
    private static int indexOfKey(String raw, String key) {
        String prefix = key + "={";
        int index = raw.indexOf(prefix);
        while (index > 0 && raw.charAt(index - 1) != ';') {
            index = raw.indexOf(prefix, index + 1);
        }
        return index;
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    public String getMemo() {
        return memo;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
