/*
 * Rounds a double to two decimal places.
 */
package com.yx.sdk.util;

public class MathUtil {

    public static double formatNumber(double doubleValue) {
        // Example: 3.14159 becomes 314.159, rounds to 314, then 3.14.
        return Math.round(doubleValue * 100) / 100.0;
    }
}
