/*
 * Implements IAppEvents with an empty body for each event hook, including both setEvent overloads,
 * so calls made through this class record nothing unless a subclass overrides them. It also holds
 * four protected static event-name strings that are visible to subclasses and to the package.
 */
package com.ck.sdk.adapter;

import com.ck.sdk.PayParams;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.interfaces.IAppEvents;

public class CKAppEventsAdapter implements IAppEvents {


    /**
     * These are not final, so any subclass or class in this package can reassign a name at
     * runtime, and the change is seen by every user of the class.
     */
    protected static String CK_Unlock_Cell="ck_unlock_cell";
    protected  static String CK_Unlock_Yamen="ck_unlock_yamen";
    protected  static String CK_JoinGroup="ck_join_group";
    protected static String CK_WorldChat="ck_world_chat";

    /**
     * 初始化
     */
    @Override
    public void init() {

    }

    /**
     * 注销
     */
    @Override
    public void exit() {

    }

    /**
     * 用户登陆成功事件
     */
    @Override
    public void login(String accountId) {

    }

    /**
     * 用户注册事件
     */
    @Override
    public void register(String accountId) {

    }

    /**
     * 支付开始
     */
    @Override
    public void payStart(PayParams payParams) {

    }

    /**
     * 支付成功
     */
    @Override
    public void paySucess(PayParams payParams) {

    }

    /**
     * 支付失败
     */
    @Override
    public void payFail(PayParams payParams) {

    }

    /**
     * 自定义事件
     */
    @Override
    public void setEvent(String tag) {

    }

    /**
     * 创建角色事件
     */
    @Override
    public void createRole(UserExtraData userExtraData) {

    }

    /**
     * 进出CK SDK 中心商城
     */
    @Override
    public void toOLStore() {

    }

    /**
     * 新手完成事件
     */
    @Override
    public void tutorialCompleted(UserExtraData userExtraData) {

    }

    /**
     * 记录用于数据事件
     */
    @Override
    public void setEvent(UserExtraData userExtraData) {

    }
}
