package com.yx.sdk.util;

public class MathUtil {

    public static double formatNumber(double doubleValue) {
        double formatValue = Math.round(doubleValue * 100) / 100.0;
        return formatValue;
    }
}
