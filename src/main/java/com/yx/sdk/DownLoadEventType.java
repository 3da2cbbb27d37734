/*
 * Groups the int codes for download and install-page events, which callers compare against a
 * reported code.
 */
package com.yx.sdk;

public class DownLoadEventType {
    /**
     * The codes are even and not in event order, since success is 12 and failure is 14.
     */
    public static final int DOWNLOAD_START = 10;//下载开始
    public static final int DOWNLOAD_FAIL = 14;//下载失败
    public static final int DOWNLOAD_SUCCESS = 12;//下载完成
    public static final int SHOW_INSTALL_SUCCESS = 16;//显示安装页面成功
    public static final int SHOW_INSTALL_FAIL = 18;//显示安装页面失败
}
