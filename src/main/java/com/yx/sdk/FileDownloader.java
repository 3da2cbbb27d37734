/*
 * Manages HTTP downloads keyed by URL. sFiles holds one DownloadFileInfo record per URL and sTasks
 * holds at most one active DownloadTask per URL; each is guarded by synchronizing on its own map.
 * start and createAndStart find or create the record and queue a task on a fixed thread pool,
 * while pause only raises the task's flag. A task writes into a RandomAccessFile, resumes with an
 * HTTP Range header when the partial file still matches the recorded size, and retries network
 * failures. start, createAndStart, reStart and detect only log and return until init has run.
 */
package com.yx.sdk;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.yx.sdk.listener.OnDeleteDownloadFileListener;
import com.yx.sdk.listener.OnDetectBigUrlFileListener;
import com.yx.sdk.listener.OnDownloadFileChangeListener;
import com.yx.sdk.listener.OnFileDownloadStatusListener;
import com.yx.sdk.listener.OnFileDownloadStatusListener.FileDownloadStatusFailReason;
import com.yx.sdk.listener.simple.OnSimpleFileDownloadStatusListener;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 文件下载器：HttpURLConnection 在后台线程下载到保存目录（默认 yxsdk），
 * 状态回调都投递到主线程。下载记录只保存在内存中。
 */
public final class FileDownloader {
    private static final String TAG = "FileDownloader";

    /**
     * Internal status codes, passed to notifyStatus and mapped there to listener callbacks;
     * listeners never see the numbers.
     */
    private static final int WAITING = 1;
    private static final int PREPARING = 2;
    private static final int PREPARED = 3;
    private static final int DOWNLOADING = 4;
    private static final int PAUSED = 5;
    private static final int COMPLETED = 6;
    private static final int FAILED = 7;
    private static final int RETRYING = 8;

    /**
     * Volatile so worker threads and the main thread see the configuration set by init without
     * locking. Null means not initialized.
     */
    private static volatile FileDownloadConfiguration sConfiguration;
    /**
     * Created once by the first successful init with downloadTaskSize threads, which caps
     * concurrent downloads. Further tasks wait in the pool's queue.
     */
    private static ExecutorService sExecutor;
    private static final Map<String, DownloadFileInfo> sFiles = new HashMap<String, DownloadFileInfo>();
    /**
     * An entry exists from startTask until the task's finish, and while it exists start calls for
     * the same URL are ignored.
     */
    private static final Map<String, DownloadTask> sTasks = new HashMap<String, DownloadTask>();
    /**
     * Copy-on-write lists, so a listener may unregister itself during a callback without breaking
     * the loop.
     */
    private static final List<OnFileDownloadStatusListener> sStatusListeners = new CopyOnWriteArrayList<OnFileDownloadStatusListener>();
    private static final List<OnDownloadFileChangeListener> sChangeListeners = new CopyOnWriteArrayList<OnDownloadFileChangeListener>();

    private FileDownloader() {
    }

    /**
     * A later init replaces the configuration but keeps the first thread pool and its size. A null
     * configuration is ignored.
     */
    public static synchronized void init(FileDownloadConfiguration configuration) {
        if (configuration == null) {
            return;
        }
        if (sExecutor == null) {
            sExecutor = Executors.newFixedThreadPool(configuration.downloadTaskSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "yx-file-downloader");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        sConfiguration = configuration;
    }

    public static boolean isInit() {
        return sConfiguration != null;
    }

    public static void registerDownloadStatusListener(OnFileDownloadStatusListener listener) {
        // The contains check stops a listener registered twice from getting every callback twice.
        if (listener != null && !sStatusListeners.contains(listener)) {
            sStatusListeners.add(listener);
        }
    }

    public static void unregisterDownloadStatusListener(OnFileDownloadStatusListener listener) {
        sStatusListeners.remove(listener);
    }

    public static void registerDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        if (listener != null && !sChangeListeners.contains(listener)) {
            sChangeListeners.add(listener);
        }
    }

    public static void unregisterDownloadFileChangeListener(OnDownloadFileChangeListener listener) {
        sChangeListeners.remove(listener);
    }

    /**
     * 开始（或继续）下载，没有记录时按链接创建记录（默认目录，文件名取自链接）
     */
    public static void start(String url) {
        if (!checkInit()) {
            return;
        }
        // An empty URL gets a throwaway record that is never stored in sFiles; it only carries the
        // FAILED callback.
        if (TextUtils.isEmpty(url)) {
            DownloadFileInfo info = new DownloadFileInfo(url, sConfiguration.downloadDir.getAbsolutePath(), "");
            notifyStatus(FAILED, info, 0, -1, 0, new FileDownloadStatusFailReason(url, "url is empty",
                    FileDownloadStatusFailReason.TYPE_URL_ILLEGAL));
            return;
        }
        // An existing record is reused, so its saved size and location are kept.
        startTask(getOrCreate(url, null, null));
    }

    /**
     * 以给定的目录和文件名创建记录并开始下载
     */
    public static void createAndStart(String url, String saveDir, String fileName) {
        if (!checkInit()) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            start(url);
            return;
        }
        // If a record already exists for the URL, saveDir and fileName are ignored and the old
        // location is used.
        startTask(getOrCreate(url, saveDir, fileName));
    }

    /**
     * 从头重新下载
     */
    public static void reStart(String url) {
        if (!checkInit()) {
            return;
        }
        // Refuses while a task is active, so an in-progress download is never reset.
        synchronized (sTasks) {
            if (sTasks.containsKey(url)) {
                return;
            }
        }
        DownloadFileInfo info = getDownloadFile(url);
        if (info != null) {
            // Zeroing the counter makes startTask's completed check fail and makes download()
            // start at byte 0, which truncates the old file.
            info.downloadedSize = 0;
        }
        start(url);
    }

    public static void pause(String url) {
        synchronized (sTasks) {
            DownloadTask task = sTasks.get(url);
            if (task != null) {
                // Only raises the flag. The worker sees it after its current read or at the start
                // of its next attempt, then removes itself and reports PAUSED. With no active
                // task, nothing happens and no callback is sent.
                task.paused = true;
            }
        }
    }

    public static void pauseAll() {
        synchronized (sTasks) {
            for (DownloadTask task : sTasks.values()) {
                task.paused = true;
            }
        }
    }

    /**
     * 删除下载记录（正在下载的先暂停），deleteDownloadedFile 为 true 时同时删除文件
     */
    public static void delete(final String url, final boolean deleteDownloadedFile, final OnDeleteDownloadFileListener listener) {
        final DownloadFileInfo info = getDownloadFile(url);
        if (info != null) {
            // Asks a running task to stop before the record and file are removed.
            pause(url);
        }
        // The rest runs on the main thread, so every delete callback arrives there.
        post(new Runnable() {
            @Override
            public void run() {
                if (info == null) {
                    if (listener != null) {
                        listener.onDeleteDownloadFileFailed(null, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(url,
                                "no download file record of " + url,
                                OnDeleteDownloadFileListener.DeleteDownloadFileFailReason.TYPE_FILE_RECORD_IS_NOT_EXIST));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onDeleteDownloadFilePrepared(info);
                }
                synchronized (sFiles) {
                    sFiles.remove(url);
                }
                File file = new File(info.getFilePath());
                // The file is touched only when deleteDownloadedFile is true and it exists. If
                // deletion fails, the record has already been removed, and change listeners are
                // not told.
                if (deleteDownloadedFile && file.exists() && !file.delete()) {
                    if (listener != null) {
                        listener.onDeleteDownloadFileFailed(info, new OnDeleteDownloadFileListener.DeleteDownloadFileFailReason(url,
                                "can not delete " + file,
                                OnDeleteDownloadFileListener.DeleteDownloadFileFailReason.TYPE_FILE_DELETE_FAILED));
                    }
                    return;
                }
                if (listener != null) {
                    listener.onDeleteDownloadFileSuccess(info);
                }
                for (OnDownloadFileChangeListener l : sChangeListeners) {
                    l.onDownloadFileDeleted(info);
                }
            }
        });
    }

    /**
     * 探测链接：已有记录回调 onDetectUrlFileExist，否则请求一次得到文件名和大小
     */
    public static void detect(final String url, final OnDetectBigUrlFileListener listener) {
        if (!checkInit() || listener == null) {
            return;
        }
        // An existing record answers at once, without any network request.
        if (getDownloadFile(url) != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onDetectUrlFileExist(url);
                }
            });
            return;
        }
        // Runs on its own thread rather than the pool, so detection does not wait behind running
        // downloads.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String failType = null;
                String failMsg = null;
                String fileName = null;
                long fileSize = -1;
                HttpURLConnection conn = null;
                try {
                    conn = openConnection(url);
                    // HEAD fetches only the headers, which is enough for the status and size.
                    conn.setRequestMethod("HEAD");
                    int code = conn.getResponseCode();
                    // 404 and 410 mean the file does not exist; any other non-2xx code, such as
                    // 500 or 403, is reported as network denied.
                    if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                        failType = OnDetectBigUrlFileListener.DetectBigUrlFileFailReason.TYPE_HTTP_FILE_NOT_EXIST;
                        failMsg = "HTTP " + code;
                    } else if (code / 100 != 2) {
                        failType = OnDetectBigUrlFileListener.DetectBigUrlFileFailReason.TYPE_NETWORK_DENIED;
                        failMsg = "HTTP " + code;
                    } else {
                        // getContentLength gives -1 when the length is unknown or does not fit in
                        // an int, so the listener may receive -1.
                        fileSize = conn.getContentLength();
                        fileName = fileNameOf(url);
                    }
                } catch (MalformedURLException e) {
                    failType = OnDetectBigUrlFileListener.DetectBigUrlFileFailReason.TYPE_URL_ILLEGAL;
                    failMsg = e.toString();
                } catch (SocketTimeoutException e) {
                    failType = OnDetectBigUrlFileListener.DetectBigUrlFileFailReason.TYPE_NETWORK_TIMEOUT;
                    failMsg = e.toString();
                } catch (IOException e) {
                    failType = OnDetectBigUrlFileListener.DetectBigUrlFileFailReason.TYPE_NETWORK_DENIED;
                    failMsg = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                final String type = failType;
                final String msg = failMsg;
                final String name = fileName;
                final long size = fileSize;
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (type != null) {
                            listener.onDetectUrlFileFailed(url, new OnDetectBigUrlFileListener.DetectBigUrlFileFailReason(url, msg, type));
                        } else {
                            // The suggested directory is always the configured default directory.
                            listener.onDetectNewDownloadFile(url, name, sConfiguration.downloadDir.getAbsolutePath(), size);
                        }
                    }
                });
            }
        }, "yx-file-detector").start();
    }

    static DownloadFileInfo getDownloadFile(String url) {
        synchronized (sFiles) {
            return sFiles.get(url);
        }
    }

    private static boolean checkInit() {
        if (!isInit()) {
            Log.e(TAG, "FileDownloader is not init");
            return false;
        }
        return true;
    }

    /**
     * The lookup and insert share one lock, so concurrent calls for the same URL create only one
     * record. onDownloadFileCreated is posted only for a new record, after the lock is released.
     */
    private static DownloadFileInfo getOrCreate(String url, String saveDir, String fileName) {
        DownloadFileInfo info;
        synchronized (sFiles) {
            info = sFiles.get(url);
            if (info != null) {
                return info;
            }
            // An empty saveDir falls back to the configured directory, and an empty fileName falls
            // back to the name derived from the URL.
            info = new DownloadFileInfo(url,
                    TextUtils.isEmpty(saveDir) ? sConfiguration.downloadDir.getAbsolutePath() : saveDir,
                    TextUtils.isEmpty(fileName) ? fileNameOf(url) : fileName);
            sFiles.put(url, info);
        }
        final DownloadFileInfo created = info;
        post(new Runnable() {
            @Override
            public void run() {
                for (OnDownloadFileChangeListener l : sChangeListeners) {
                    l.onDownloadFileCreated(created);
                }
            }
        });
        return info;
    }

    private static void startTask(DownloadFileInfo info) {
        DownloadTask task;
        synchronized (sTasks) {
            // A URL that is already downloading is ignored silently; no WAITING is sent again.
            if (sTasks.containsKey(info.getUrl())) {
                return; // 已在下载
            }
            // Counts as done only when the size is known and both the counter and the on-disk
            // length match it. For example, sizes 10000/10000/10000 report COMPLETED without a
            // request, while a deleted file (length 0) starts a new task.
            if (info.fileSize > 0 && info.downloadedSize == info.fileSize && new File(info.getFilePath()).length() == info.fileSize) {
                notifyStatus(COMPLETED, info, 0, -1, 0, null); // 已下载完成
                return;
            }
            task = new DownloadTask(info);
            sTasks.put(info.getUrl(), task);
        }
        // WAITING is sent before queueing; the task may stay queued while all pool threads are
        // busy.
        notifyStatus(WAITING, info, 0, -1, 0, null);
        sExecutor.execute(task);
    }

    /**
     * For example, .../files/game.apk?v=2 gives game.apk. A URL ending in "/" has no last segment
     * and falls back to download_ plus the hex of its hashCode.
     */
    private static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        if (name != null) {
            name = new File(name).getName(); // 解码后的最后一段可能含有 "/"，只取文件名，文件留在保存目录里
        }
        if (TextUtils.isEmpty(name) || ".".equals(name) || "..".equals(name)) {
            name = "download_" + Integer.toHexString(url.hashCode());
        }
        return name;
    }

    /**
     * Non-HTTP schemes such as file: are rejected as illegal URLs. The connect timeout is also
     * used as the read timeout.
     */
    private static HttpURLConnection openConnection(String url) throws IOException {
        Object conn = new URL(url).openConnection();
        if (!(conn instanceof HttpURLConnection)) {
            throw new MalformedURLException("not a http url: " + url);
        }
        HttpURLConnection http = (HttpURLConnection) conn;
        http.setConnectTimeout(sConfiguration.connectTimeout);
        http.setReadTimeout(sConfiguration.connectTimeout);
        return http;
    }

    private static void post(Runnable runnable) {
        // Posts from one worker thread to the main looper run in the order they were posted, so
        // each download's status sequence arrives in order.
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /**
     * speed and remainingTime matter only for DOWNLOADING, retryTimes only for RETRYING and
     * failReason only for FAILED. Listeners get the live info object, which the worker keeps
     * updating, so they read its values when the callback runs.
     */
    private static void notifyStatus(final int status, final DownloadFileInfo info, final float speed, final long remainingTime,
                                     final int retryTimes, final FileDownloadStatusFailReason failReason) {
        if (sConfiguration != null && sConfiguration.debugMode) {
            Log.i(TAG, "status " + status + " " + info.getUrl() + " " + info.getDownloadedSizeLong() + "/" + info.getFileSizeLong());
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (OnFileDownloadStatusListener l : sStatusListeners) {
                    switch (status) {
                        case WAITING:
                            l.onFileDownloadStatusWaiting(info);
                            break;
                        case PREPARING:
                            l.onFileDownloadStatusPreparing(info);
                            break;
                        case PREPARED:
                            l.onFileDownloadStatusPrepared(info);
                            break;
                        case DOWNLOADING:
                            l.onFileDownloadStatusDownloading(info, speed, remainingTime);
                            break;
                        case PAUSED:
                            l.onFileDownloadStatusPaused(info);
                            break;
                        case COMPLETED:
                            l.onFileDownloadStatusCompleted(info);
                            break;
                        case FAILED:
                            l.onFileDownloadStatusFailed(info.getUrl(), info, failReason);
                            break;
                        case RETRYING:
                            // Retry notices reach only listeners that extend
                            // OnSimpleFileDownloadStatusListener; other status listeners get
                            // nothing for a retry.
                            if (l instanceof OnSimpleFileDownloadStatusListener) {
                                ((OnSimpleFileDownloadStatusListener) l).onFileDownloadStatusRetrying(info, retryTimes);
                            }
                            break;
                        default:
                            break;
                    }
                }
                // Progress updates are flagged DOWNLOADED_SIZE; every other status, retries
                // included, is flagged DOWNLOAD_STATUS.
                OnDownloadFileChangeListener.Type type = status == DOWNLOADING
                        ? OnDownloadFileChangeListener.Type.DOWNLOADED_SIZE : OnDownloadFileChangeListener.Type.DOWNLOAD_STATUS;
                for (OnDownloadFileChangeListener l : sChangeListeners) {
                    l.onDownloadFileUpdated(info, type);
                }
            }
        });
    }

    /**
     * One instance per active URL, run on the pool. It stays in sTasks through all of its retries
     * and leaves only through finish.
     */
    private static class DownloadTask implements Runnable {
        private final DownloadFileInfo info;
        /**
         * Volatile so a pause set from another thread is seen by the download loop.
         */
        volatile boolean paused;

        DownloadTask(DownloadFileInfo info) {
            this.info = info;
        }

        @Override
        public void run() {
            int retryTimes = 0;
            // A completed or paused attempt returns from download(); a thrown reason is either
            // retried or reported.
            while (true) {
                try {
                    download();
                    return;
                } catch (FileDownloadStatusFailReason failReason) {
                    // Any failure that follows a pause, such as the stream closing, is reported as
                    // PAUSED rather than FAILED.
                    if (paused) {
                        finish(PAUSED, null);
                        return;
                    }
                    String type = failReason.getType();
                    // Only network-denied and timeout failures are retried, immediately and
                    // without delay. Not-found, illegal URL, full storage and unknown errors fail
                    // at once.
                    boolean retryable = FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(type)
                            || FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(type);
                    // For example, retryDownloadTimes 2 allows three attempts in all: retries 1
                    // and 2, then FAILED.
                    if (retryable && retryTimes < sConfiguration.retryDownloadTimes) {
                        retryTimes++;
                        Log.i(TAG, "retry " + retryTimes + " " + info.getUrl() + ": " + failReason.getMessage());
                        notifyStatus(RETRYING, info, 0, -1, retryTimes, null);
                        continue;
                    }
                    finish(FAILED, failReason);
                    return;
                }
            }
        }

        /**
         * The entry is removed before the status is posted, so a listener that calls start from
         * the final callback gets a new task.
         */
        private void finish(int status, FileDownloadStatusFailReason failReason) {
            synchronized (sTasks) {
                if (sTasks.get(info.getUrl()) == this) {
                    sTasks.remove(info.getUrl());
                }
            }
            notifyStatus(status, info, 0, -1, 0, failReason);
        }

        /**
         * 下载一次；完成或暂停时发出回调，出错时抛出失败原因
         */
        private void download() throws FileDownloadStatusFailReason {
            // Catches a pause set while the task was queued or between retries, before any
            // connection is opened.
            if (paused) {
                finish(PAUSED, null);
                return;
            }
            String url = info.getUrl();
            notifyStatus(PREPARING, info, 0, -1, 0, null);
            HttpURLConnection conn = null;
            InputStream in = null;
            RandomAccessFile out = null;
            try {
                File dir = new File(info.getFileDir());
                // The target directory must already exist or be creatable, otherwise the attempt
                // fails as unknown.
                if (!dir.isDirectory() && !dir.mkdirs()) {
                    throw new FileDownloadStatusFailReason(url, "can not create dir " + dir, FileDownloadStatusFailReason.TYPE_UNKNOWN);
                }
                File file = new File(dir, info.getFileName());
                // 已下载的部分还在时断点续传
                long start = info.downloadedSize > 0 && file.length() == info.downloadedSize ? info.downloadedSize : 0;
                // start resumes only if the file on disk has exactly the recorded byte count. For
                // example, downloadedSize 4000 with a 4000-byte file sends Range bytes=4000-; any
                // mismatch restarts at 0.
                conn = openConnection(url);
                if (start > 0) {
                    conn.setRequestProperty("Range", "bytes=" + start + "-");
                }
                int code = conn.getResponseCode();
                if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_GONE) {
                    throw new FileDownloadStatusFailReason(url, "HTTP " + code, FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST);
                }
                if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                    throw new FileDownloadStatusFailReason(url, "HTTP " + code, FileDownloadStatusFailReason.TYPE_UNKNOWN);
                }
                // A server that ignores Range answers 200 with the whole body, so writing restarts
                // at byte 0.
                if (code == HttpURLConnection.HTTP_OK) {
                    start = 0;
                }
                int length = conn.getContentLength();
                // A 206 response's length covers only the remaining bytes. For example, start 4000
                // plus length 6000 gives fileSize 10000; an unknown length gives -1 until the end.
                info.fileSize = length >= 0 ? start + length : -1;
                // Only the bytes still to come are checked against the free space.
                if (length > 0 && dir.getUsableSpace() < length) {
                    throw new FileDownloadStatusFailReason(url, "need " + length + " bytes, usable " + dir.getUsableSpace(),
                            FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL);
                }
                // Resets the counter to the actual start, for example to 0 after a 200 response.
                info.downloadedSize = start;
                notifyStatus(PREPARED, info, 0, -1, 0, null);

                in = conn.getInputStream();
                // setLength drops any stale bytes past start, and seek places the next write right
                // after the kept part.
                out = new RandomAccessFile(file, "rw");
                out.setLength(start);
                out.seek(start);
                byte[] buffer = new byte[8192];
                long lastTime = System.currentTimeMillis();
                long lastSize = start;
                boolean first = true;
                int n;
                // The pause flag is checked between reads, so a pause takes effect after at most
                // one more buffer.
                while (!paused && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    info.downloadedSize += n;
                    long now = System.currentTimeMillis();
                    boolean done = info.fileSize > 0 && info.downloadedSize >= info.fileSize;
                    // Progress is sent on the first chunk, on completion and otherwise at most
                    // every 200 ms.
                    if (first || done || now - lastTime >= 200) {
                        // For example, 51200 bytes in 200 ms gives 51200 / 1.024 / 200 = 250 KB/s.
                        float speed = (info.downloadedSize - lastSize) / 1.024f / Math.max(1, now - lastTime); // KB/s
                        // Seconds left. For example, 1024000 bytes left at 250 KB/s gives 1000 /
                        // 250 = 4. It is -1 when the speed or the size is unknown.
                        long remaining = speed > 0 && info.fileSize > 0
                                ? (long) ((info.fileSize - info.downloadedSize) / 1024f / speed) : -1;
                        notifyStatus(DOWNLOADING, info, speed, remaining, 0, null);
                        first = false;
                        lastTime = now;
                        lastSize = info.downloadedSize;
                    }
                }
                // Closed before the pause check, so the file length equals downloadedSize and a
                // later start can resume from it.
                out.close();
                out = null;
                if (paused) {
                    finish(PAUSED, null);
                    return;
                }
                // With an unknown length, whatever arrived is treated as the whole file. A known
                // length that is not reached is thrown as network denied, so it is retried and the
                // next attempt resumes.
                if (info.fileSize < 0) {
                    info.fileSize = info.downloadedSize;
                } else if (info.downloadedSize < info.fileSize) {
                    throw new FileDownloadStatusFailReason(url, "connection closed at " + info.downloadedSize + "/" + info.fileSize,
                            FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
                }
                finish(COMPLETED, null);
            } catch (MalformedURLException e) {
                throw new FileDownloadStatusFailReason(url, e, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
            } catch (IllegalArgumentException e) {
                // Unchecked IllegalArgumentException from connection setup is also reported as an
                // illegal URL.
                throw new FileDownloadStatusFailReason(url, e, FileDownloadStatusFailReason.TYPE_URL_ILLEGAL);
            } catch (SocketTimeoutException e) {
                throw new FileDownloadStatusFailReason(url, e, FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT);
            } catch (IOException e) {
                throw new FileDownloadStatusFailReason(url, e, FileDownloadStatusFailReason.TYPE_NETWORK_DENIED);
            } finally {
                // Close errors are ignored so they do not replace the outcome already decided. On
                // the normal path out is already null here.
                closeQuietly(in);
                closeQuietly(out);
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }

        private static void closeQuietly(java.io.Closeable closeable) {
            if (closeable != null) {
                try {
                    closeable.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
