package com.ck.sdk;

/**
 * 初始化结果
 */
public class InitResult {
}
