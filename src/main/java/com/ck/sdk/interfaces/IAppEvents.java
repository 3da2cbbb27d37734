/*
 * Contract for an analytics plugin: init and exit, account login and registration, payment start,
 * success and failure with PayParams, role creation, tutorial completion, and tag- or data-based
 * events.
 */
package com.ck.sdk.interfaces;

import com.ck.sdk.PayParams;
import com.ck.sdk.bean.UserExtraData;

/**
 * 数据统计插件
 */
public interface IAppEvents {

    public void init();

    public void exit();

    public void login(String accountId);

    public void register(String accountId);

    public void payStart(PayParams payParams);

    public void paySucess(PayParams payParams);

    public void payFail(PayParams payParams);

    public void setEvent(String tag);

    public void createRole(UserExtraData userExtraData);

    public void toOLStore();

    public void tutorialCompleted(UserExtraData userExtraData);

    public void setEvent(UserExtraData userExtraData);
}
