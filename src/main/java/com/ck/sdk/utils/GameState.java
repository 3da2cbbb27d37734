package com.ck.sdk.utils;

/**
 * 游戏当前状态及各 SDK 版本号
 */
public class GameState {

    /** 游戏最后状态: "login" "enroll" "play" "pay" */
    public static String gameLastState;

    public static String sdkVersionCk;
    public static String sdkVersionAccount;
    public static String sdkVersionPay;
}
