/*
 * Callback the game implements to show its own exit screen.
 */
package com.ck.sdk.interfaces;

/**
 * 渠道没有退出界面时，由游戏显示自己的退出界面
 */
public interface ExitIAPListener {

    public void showExit();
}
