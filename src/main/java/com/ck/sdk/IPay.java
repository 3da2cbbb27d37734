/*
 * Single-method contract a pay plugin implements to start one payment.
 */
package com.ck.sdk;

/**
 * 支付插件
 */
public interface IPay {

    public void pay(PayParams data);
}
