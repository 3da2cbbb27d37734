/*
 * Thin wrapper delegating MD5 hashing to EncryptUtils.md5.
 */
package com.ck.sdk.account.utils;

import com.ck.sdk.utils.EncryptUtils;

public class MD5 {

    /**
     * 32位小写十六进制的MD5
     */
    public static String md5(String str) {
        return EncryptUtils.md5(str);
    }
}
