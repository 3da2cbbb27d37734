/*
 * Declares the download status callbacks, each of which receives the DownloadFileInfo concerned.
 * The failure callback also gets the URL on its own, with a FileDownloadStatusFailReason. That
 * class extends Exception to carry a message and an optional cause, plus the URL and a string type
 * code.
 */
package com.yx.sdk.listener;

import com.yx.sdk.DownloadFileInfo;

/**
 * 下载状态回调（都在主线程回调）
 */
public interface OnFileDownloadStatusListener {

    void onFileDownloadStatusWaiting(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPreparing(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusPrepared(DownloadFileInfo downloadFileInfo);

    /**
     * @param downloadSpeed 下载速度，KB/s
     * @param remainingTime 剩余时间，秒，未知时为-1
     */
    void onFileDownloadStatusDownloading(DownloadFileInfo downloadFileInfo, float downloadSpeed, long remainingTime);

    void onFileDownloadStatusPaused(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusCompleted(DownloadFileInfo downloadFileInfo);

    void onFileDownloadStatusFailed(String url, DownloadFileInfo downloadFileInfo, FileDownloadStatusFailReason failReason);

    /**
     * 下载失败原因
     */
    class FileDownloadStatusFailReason extends Exception {
        /**
         * Each type code is a plain string equal to its own name, so codes can be compared with
         * equals or logged directly.
         */
        public static final String TYPE_UNKNOWN = "TYPE_UNKNOWN";
        public static final String TYPE_URL_ILLEGAL = "TYPE_URL_ILLEGAL";
        public static final String TYPE_STORAGE_SPACE_IS_FULL = "TYPE_STORAGE_SPACE_IS_FULL";
        public static final String TYPE_NETWORK_DENIED = "TYPE_NETWORK_DENIED";
        public static final String TYPE_NETWORK_TIMEOUT = "TYPE_NETWORK_TIMEOUT";
        public static final String TYPE_HTTP_FILE_NOT_EXIST = "TYPE_HTTP_FILE_NOT_EXIST";

        private final String url;
        private final String type;

        public FileDownloadStatusFailReason(String url, String detailMessage, String type) {
            super(detailMessage);
            this.url = url;
            this.type = type;
        }

        public FileDownloadStatusFailReason(String url, Throwable cause, String type) {
            // cause must not be null, because its toString becomes the message.
            super(cause.toString(), cause);
            this.url = url;
            this.type = type;
        }

        public String getUrl() {
            return url;
        }

        public String getType() {
            return type;
        }
    }
}
