/*
 * Holds downloader settings that a Builder collects from defaults and build copies into
 * package-private fields for com.yx.sdk classes to read. The Builder's setters return the builder
 * for chaining. They ignore out-of-range values, which keeps the previous setting.
 */
package com.yx.sdk;

import android.content.Context;

import java.io.File;

/**
 * 下载器配置，由 {@link Builder} 创建后交给 {@link FileDownloader#init(FileDownloadConfiguration)}
 */
public class FileDownloadConfiguration {
    File downloadDir;
    int downloadTaskSize;
    int retryDownloadTimes;
    boolean debugMode;
    int connectTimeout;

    private FileDownloadConfiguration(Builder builder) {
        this.downloadDir = builder.downloadDir;
        this.downloadTaskSize = builder.downloadTaskSize;
        this.retryDownloadTimes = builder.retryDownloadTimes;
        this.debugMode = builder.debugMode;
        this.connectTimeout = builder.connectTimeout;
    }

    public static class Builder {
        private File downloadDir;
        /**
         * Defaults are two tasks, no retries, debug off and 15000 for the connect timeout.
         */
        private int downloadTaskSize = 2;
        private int retryDownloadTimes = 0;
        private boolean debugMode = false;
        private int connectTimeout = 15000;

        public Builder(Context context) {
            // 默认保存目录: <外部存储应用目录>/yxsdk，没有外部存储时用内部 files/yxsdk
            File base = context.getExternalFilesDir(null);
            // getExternalFilesDir returns null when shared storage is unavailable, so the
            // app-private files directory is used instead; the yxsdk folder itself is not created
            // here.
            if (base == null) {
                base = context.getFilesDir();
            }
            this.downloadDir = new File(base, "yxsdk");
        }

        public Builder configDownloadTaskSize(int downloadTaskSize) {
            // Zero or negative values are ignored, so configDownloadTaskSize(0) keeps 2 or the
            // last valid value.
            if (downloadTaskSize > 0) {
                this.downloadTaskSize = downloadTaskSize;
            }
            return this;
        }

        public Builder configRetryDownloadTimes(int retryDownloadTimes) {
            if (retryDownloadTimes >= 0) {
                this.retryDownloadTimes = retryDownloadTimes;
            }
            return this;
        }

        public Builder configDebugMode(boolean debugMode) {
            this.debugMode = debugMode;
            return this;
        }

        public Builder configConnectTimeout(int connectTimeout) {
            if (connectTimeout > 0) {
                this.connectTimeout = connectTimeout;
            }
            return this;
        }

        public FileDownloadConfiguration build() {
            return new FileDownloadConfiguration(this);
        }
    }
}
