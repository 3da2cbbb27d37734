/*
 * Declares three callbacks about deleting a download record; the failure callback carries a
 * DeleteDownloadFileFailReason.
 */
package com.yx.sdk.listener;

import com.yx.sdk.DownloadFileInfo;

/**
 * 删除下载文件的回调，在主线程回调
 */
public interface OnDeleteDownloadFileListener {

    void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileNeedDelete);

    void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileDeleted);

    void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason);

    /**
     * Adds two delete-specific type strings to the inherited ones; getType returns whichever
     * string the creator passed.
     */
    class DeleteDownloadFileFailReason extends OnFileDownloadStatusListener.FileDownloadStatusFailReason {
        public static final String TYPE_FILE_RECORD_IS_NOT_EXIST = "TYPE_FILE_RECORD_IS_NOT_EXIST";
        public static final String TYPE_FILE_DELETE_FAILED = "TYPE_FILE_DELETE_FAILED";

        public DeleteDownloadFileFailReason(String url, String detailMessage, String type) {
            super(url, detailMessage, type);
        }
    }
}
