/*
 * Declares three abstract lookups, one per carrier, each returning a channel type string for a
 * given Context.
 */
package com.ck.sdk;

import android.content.Context;

/**
 * 各运营商使用的计费通道（CarriersUtil 的常量，如 CMCC_MM）
 */
public abstract class AbstractSDKType {

    public abstract String getCMCCSDKType(Context context);

    public abstract String getCUCCSDKType(Context context);

    public abstract String getCTCCSDKType(Context context);
}
