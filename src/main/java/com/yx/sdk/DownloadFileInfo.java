/*
 * Holds one download's URL and target location, fixed at creation, plus total and downloaded sizes
 * that classes in com.yx.sdk can update.
 */
package com.yx.sdk;

import java.io.File;

/**
 * 一个下载文件的记录（链接、保存位置、大小、已下载大小）
 */
public class DownloadFileInfo {
    private final String url;
    private final String fileDir;
    private final String fileName;
    /**
     * Volatile and package-private so that com.yx.sdk code can write the sizes on one thread while
     * the getters read them on another.
     */
    volatile long fileSize;
    volatile long downloadedSize;

    DownloadFileInfo(String url, String fileDir, String fileName) {
        this.url = url;
        this.fileDir = fileDir;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFileDir() {
        return fileDir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return new File(fileDir, fileName).getAbsolutePath();
    }

    public long getFileSizeLong() {
        return fileSize;
    }

    public long getDownloadedSizeLong() {
        return downloadedSize;
    }
}
