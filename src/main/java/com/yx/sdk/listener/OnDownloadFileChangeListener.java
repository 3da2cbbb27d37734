/*
 * Declares callbacks for changes to a DownloadFileInfo record; an update uses Type to say whether
 * the status or the downloaded size changed.
 */
package com.yx.sdk.listener;

import com.yx.sdk.DownloadFileInfo;

/**
 * 下载文件记录的变化（创建、更新、删除），在主线程回调
 */
public interface OnDownloadFileChangeListener {

    void onDownloadFileCreated(DownloadFileInfo downloadFileInfo);

    void onDownloadFileUpdated(DownloadFileInfo downloadFileInfo, Type type);

    void onDownloadFileDeleted(DownloadFileInfo downloadFileInfo);

    enum Type {
        DOWNLOAD_STATUS,
        DOWNLOADED_SIZE
    }
}
