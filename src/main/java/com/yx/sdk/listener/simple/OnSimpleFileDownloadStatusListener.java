/*
 * Declared abstract although no method is abstract, so it is used through subclasses, often
 * anonymous ones. The retry hook is not part of OnFileDownloadStatusListener, so only code holding
 * this class type can call it. Every other method is an empty override.
 */
package com.yx.sdk.listener.simple;

import com.yx.sdk.DownloadFileInfo;
import com.yx.sdk.listener.OnFileDownloadStatusListener;

/**
 * 下载状态回调的空实现，按需覆写；另有重试回调
 */
public abstract class OnSimpleFileDownloadStatusListener implements OnFileDownloadStatusListener {

    /**
     * 下载出错后正在重试
     *
     * @param retryTimes 第几次重试
     */
    public void onFileDownloadStatusRetrying(DownloadFileInfo downloadFileInfo, int retryTimes) {
    }

    @Override
    public void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime) {
    }

    @Override
    public void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo) {
    }

    @Override
    public void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason) {
    }
}
