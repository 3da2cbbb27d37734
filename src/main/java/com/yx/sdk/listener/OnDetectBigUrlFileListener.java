/*
 * Declares callbacks for the outcome of probing a download URL: a new file with name, directory
 * and size, an existing file, or a failure.
 */
package com.yx.sdk.listener;

/**
 * 探测下载链接（文件名、大小）的回调，在主线程回调
 */
public interface OnDetectBigUrlFileListener {

    void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize);

    void onDetectUrlFileExist(String url);

    void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason);

    /**
     * Has no constants of its own, so its type codes come from the parent class.
     */
    class DetectBigUrlFileFailReason extends OnFileDownloadStatusListener.FileDownloadStatusFailReason {
        public DetectBigUrlFileFailReason(String url, String detailMessage, String type) {
            super(url, detailMessage, type);
        }
    }
}
