/*
 * Downloads one game package through FileDownloader, shows progress in an optional DownLoadDialog,
 * and installs the APK once the file on disk matches the reported size. startDownLoad sets up the
 * downloader if needed and registers the status and file-change listeners. It then checks the
 * network type to decide whether to start at once, ask before using mobile data, or wait for a
 * connection. The status callbacks update shared flags (isDownLoading, isFromPause,
 * allowMobileDownload) and the dialog. From the prepared state on, a network broadcast receiver
 * restarts mUrl when a connection comes back, until unRegisterListener pauses everything and
 * removes the listeners and the receiver.
 */
package com.yx.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.yx.sdk.listener.OnDeleteDownloadFileListener;
import com.yx.sdk.listener.OnDetectBigUrlFileListener;
import com.yx.sdk.listener.OnDownloadFileChangeListener;
import com.yx.sdk.listener.OnFileDownloadStatusListener;
import com.yx.sdk.listener.simple.OnSimpleFileDownloadStatusListener;
import com.yx.sdk.util.InstallUtils;
import com.yx.sdk.util.NetworkUtil;
import com.yx.sdk.util.UniR;
import com.yx.sdk.widget.DownLoadDialog;

import java.io.File;
import java.text.NumberFormat;

/**
 * Keeps state for one download at a time: each startDownLoad call overwrites mUrl, and every later
 * restart, resume and receiver-triggered start uses that value.
 */
public class DownLoadManager {
    /**
     * Activity used for dialogs, receiver registration, the package name and finish(); it is
     * replaced by init and by startDownLoad(Activity, String).
     */
    private Activity mContext;
    private static DownLoadManager instance;
    /**
     * When false, no dialog text is updated, and failures are shown as a Toast instead.
     */
    private boolean isShowDialog;
    /**
     * Set true on each progress callback and false on prepared, paused, completed and failed; the
     * receiver restarts on Wi-Fi only while this is false.
     */
    protected boolean isDownLoading;
    private DownLoadDialog alertDialog;
    /**
     * Stays false until the user taps continue in the mobile-data dialog, and nothing in this
     * class sets it back, so later mobile connections start without asking.
     */
    boolean allowMobileDownload = false;
    private String mUrl;
    /**
     * Marks that the next pause was requested by showNetChangeDialog, so the paused callback shows
     * a pause message instead of the termination path.
     */
    private boolean isFromPause = false;

    private DownLoadManager() {

    }

    /**
     * Creates the single instance on the first call and returns the same one afterwards.
     */
    public static DownLoadManager getInstance() {

        if (instance == null) {
            instance = new DownLoadManager();
        }
        return instance;
    }

    /**
     * 初始化,带有dialog
     *
     * @param activity
     */
    public void init(Activity activity) {

        init(activity, true);
    }

    /**
     * Configures FileDownloader for 3 concurrent tasks, 5 retries, debug logging and a 25000 ms
     * connect timeout. It does not register listeners, so callers must follow it with
     * registerListener. Note that init(Activity) always resets isShowDialog to true.
     */
    public void init(Activity activity, boolean isShowDialog) {
        this.mContext = activity;
        this.isShowDialog = isShowDialog;
        FileDownloadConfiguration.Builder builder = new FileDownloadConfiguration.Builder(activity);

        // 配置下载最大任务数
        builder.configDownloadTaskSize(3);

        // 配置失败时尝试重试的次数
        builder.configRetryDownloadTimes(5);

        // 开启调试模式
        builder.configDebugMode(true);

        // 配置连接网络超时时间
        builder.configConnectTimeout(25000); // 25s

        FileDownloadConfiguration configuration = builder.build();

        FileDownloader.init(configuration);


    }

    /**
     * Receives every status change of the downloads and turns it into dialog updates, analytics
     * events, installation or a restart.
     */
    OnSimpleFileDownloadStatusListener mOnFileDownloadStatusListener = new OnSimpleFileDownloadStatusListener() {

        @Override
        public void onFileDownloadStatusRetrying(DownloadFileInfo fileInfo, int retryTimes) {
            Log.i("test", "正在重试下载");
        }

        @Override
        public void onFileDownloadStatusWaiting(DownloadFileInfo fileInfo) {
            Log.i("test", "等待下载");

        }

        @Override
        public void onFileDownloadStatusPreparing(DownloadFileInfo fileInfo) {
            Log.i("test", "准备中");
        }

        @Override
        public void onFileDownloadStatusPrepared(DownloadFileInfo fileInfo) {
            Log.i("test", "已准备好");
            //设置文件总大小
            long fileSizeLong = fileInfo.getFileSizeLong();
            Log.i("test", "fileSizeLong:" + fileSizeLong);
            // Max and the later setProgress calls both use raw byte counts, so the bar fills in
            // bytes.
            if (isShowDialog && alertDialog != null) {
                isDownLoading = false;
                alertDialog.setMax((int) fileSizeLong);

            }
            // The receiver is registered only once per session; unRegisterListener sets it back to
            // null, so a later prepared state registers it again.
            if (receiver == null) {
                Log.i("test", "注册网络切换的广播");
                registerReceive();
            }
        }

        @Override
        public void onFileDownloadStatusDownloading(DownloadFileInfo fileInfo, float downloadSpeed, long remainingTime) {
            isDownLoading = true;
            Log.i("test", "正在下载");
            Log.i("test", "downloadSpeed:" + downloadSpeed);
            Log.i("test", "remainingTime:" + remainingTime);
            long sizeLong = fileInfo.getDownloadedSizeLong();
            long fileSize = fileInfo.getFileSizeLong();

            //获取下载百分比的格式类
            NumberFormat nt = NumberFormat.getPercentInstance();

            //设置百分比精度到小数点2位
            nt.setMinimumFractionDigits(2);
            // Example: 5242880 of 10485760 bytes gives 0.5, which the percent format with two
            // minimum fraction digits renders like "50.00%". A fileSize of 0 gives NaN or Infinity
            // instead of an exception, because this is float division.
            float f = sizeLong / (float) fileSize;
            Log.i("test", "sizeLong:" + sizeLong);
            Log.i("test", "fileSize:" + fileSize);
            if (isShowDialog && alertDialog != null) {
                boolean showing = alertDialog.isShowing();
                Log.i("test", "已经下载showing:" + showing);
                alertDialog.setProgress((int) sizeLong);
                Log.i("test", "已经下载:" + nt.format(f));
                alertDialog.setText("下载中... " + nt.format(f));
            }

        }

        @Override
        public void onFileDownloadStatusPaused(DownloadFileInfo fileInfo) {
            Log.i("test", "下载已被暂停");
            isDownLoading = false;

            if (isShowDialog && alertDialog != null) {
                // A pause requested by the mobile-data prompt only shows a pause message, and the
                // flag is cleared so it applies just once.
                if (isFromPause) {
                    isFromPause = false;
                    alertDialog.setText("暂停下载");

                } else {
                    // Any other pause, such as PauseDownLoad or the pauseAll in
                    // unRegisterListener, shows the termination text and makes Back exit the
                    // process.
                    alertDialog.setText("下载终止，请重启游戏");
                    exitGame();
                }

            }
        }

        @Override
        public void onFileDownloadStatusCompleted(DownloadFileInfo fileInfo) {
            Log.i("test", "下载完成");
            isDownLoading = false;
            String filePath = fileInfo.getFilePath();
            String authorities = mContext.getPackageName() + ".fileProvider";
            Log.i("test", "filePath:" + filePath);
            Log.i("test", "authorities:" + authorities);
            long downLoadSizeLong = fileInfo.getDownloadedSizeLong();
            long fileSizeLong = fileInfo.getFileSizeLong();
            Log.i("test", "downLoadSizeLong:" + downLoadSizeLong);
            Log.i("test", "fileSizeLong:" + fileSizeLong);
            //检查本地文件长度与文件大小是否一致
            File file = new File(fileInfo.getFilePath());
            // If the length on disk differs from the reported size, the same mUrl is restarted
            // instead of installing a partial APK.
            long length = file.length();
            Log.i("test", "length:" + length);
            if (length != fileSizeLong) {
                Log.i("test", "下载的文件没有全部下载完成,重新下载");
                FileDownloader.reStart(mUrl);
            } else {
                Log.i("test", "下载完成，取消注册监听");
                // Stops further network-triggered restarts before installation begins.
                unRegisterListener();
                //submit event
                SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_SUCCESS);

                InstallUtils.changeApkFileMode(file);

                // The authority string built from the package name plus ".fileProvider" is passed
                // along with the file path.
                InstallUtils.installAPK(mContext, filePath, authorities, new InstallUtils.InstallCallBack() {
                    @Override
                    public void onSuccess() {

                        Log.i("test", "正在安装");
                        //submit event
                        SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.SHOW_INSTALL_SUCCESS);

                        if (isShowDialog&&alertDialog != null) {
                            // After a successful hand-off to the installer, the dialog becomes
                            // cancelable and Back ends the process so the new package can be
                            // installed.
                            exitGame();
                            alertDialog.setText("请重启游戏，进行安装");
                        }

                    }

                    @Override
                    public void onFail(Exception e) {
                        Log.i("test", "安装失败：" + e.getMessage());
                        //submit event
                        SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.SHOW_INSTALL_FAIL);

                        if (isShowDialog&&alertDialog != null) {
                            alertDialog.setText("请到yxsdk目录下，找到游戏包安装");
                        }
                    }
                });

            }

        }

        /**
         * 退出游戏
         */
        private void exitGame() {

            // Callers check that alertDialog is non-null first. The new key listener replaces the
            // one that swallowed Back: Back now releases CKSDK, finishes the activity and calls
            // System.exit(0), while other keys pass through.
            alertDialog.setCancelable(true);
            alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if(keyCode == KeyEvent.KEYCODE_BACK){
                        CKSDK.getInstance().release();
                        mContext.finish();
                        System.exit(0);
                        return true;
                    }else{
                        return false;
                    }
                }
            });
        }

        @Override
        public void onFileDownloadStatusFailed(String url, DownloadFileInfo fileInfo, OnFileDownloadStatusListener.FileDownloadStatusFailReason failReason) {
            Log.i("test", "下载失败");
            isDownLoading = false;
            // DOWNLOAD_FAIL is submitted for every failure. The failure type is then matched
            // against known constants, and any unmatched type gets the generic retry message.
            String failType = failReason.getType();
            String failUrl = failReason.getUrl();

            String failMessage;
            SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_FAIL);
            if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_URL_ILLEGAL.equals(failType)) {
                Log.i("test", "url错误");
                failMessage = "下载链接错误";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_STORAGE_SPACE_IS_FULL.equals(failType)) {
                Log.i("test", "本地存储空间不足");
                failMessage = "存储空间不足";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_DENIED.equals(failType)) {
                Log.i("test", "无法访问网络");
                failMessage = "请检查网络，重启下载";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_NETWORK_TIMEOUT.equals(failType)) {
                Log.i("test", "连接超时");
                failMessage = "连接超时";
            } else if (OnFileDownloadStatusListener.FileDownloadStatusFailReason.TYPE_HTTP_FILE_NOT_EXIST.equals(failType)) {
                Log.i("test", "TYPE_HTTP_FILE_NOT_EXIST");
                failMessage = "TYPE_HTTP_FILE_NOT_EXIST";
            } else {
                Log.i("test", "更多错误");
                failMessage = "下载失败,请重新下载";
            }

            Throwable failCause = failReason.getCause();
            String failMsg = failReason.getMessage();
            // failReason is a Throwable here, so its first stack frame and its class name are
            // logged for diagnosis.
            int lineNumber = failReason.getStackTrace()[0].getLineNumber();
            String method = failReason.getStackTrace()[0].getMethodName();
            String className = failReason.getStackTrace()[0].getClassName();
            String failReasonName = failReason.getClass().getName();

            Log.i("test", "failMsg:" + failMsg);
            Log.i("test", "failType:" + failType);
            Log.i("test", "failUrl:" + failUrl);
            Log.i("test", "failCause:" + failCause);
            Log.i("test", "lineNumber:" + lineNumber);
            Log.i("test", "method:" + method);
            Log.i("test", "className:" + className);
            Log.i("test", "failReasonName:" + failReasonName);
            // Without a dialog, the failure text is still shown as a Toast on mContext.
            if (isShowDialog&&alertDialog != null) {
                alertDialog.setText(failMessage);
            } else {
                Toast.makeText(mContext, failMessage, Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Has empty callbacks; it is registered and unregistered together with the status listener.
     */
    OnDownloadFileChangeListener mOnDownloadFileChangeListener = new OnDownloadFileChangeListener() {

        @Override
        public void onDownloadFileCreated(DownloadFileInfo fileInfo) {

        }

        @Override
        public void onDownloadFileUpdated(DownloadFileInfo fileInfo, Type type) {

        }

        @Override
        public void onDownloadFileDeleted(DownloadFileInfo fileInfo) {

        }
    };

    /**
     * Must run after FileDownloader.init, which is why both startDownLoad overloads call it right
     * after initialising.
     */
    public void registerListener() {
        FileDownloader.registerDownloadStatusListener(mOnFileDownloadStatusListener);
        FileDownloader.registerDownloadFileChangeListener(mOnDownloadFileChangeListener);
    }

    /**
     * Listens for Wi-Fi state, Wi-Fi network state and general connectivity changes on the current
     * mContext; the receiver is removed only in unRegisterListener.
     */
    private void registerReceive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(android.net.ConnectivityManager.CONNECTIVITY_ACTION);
        this.receiver = new NetworkConnectChangedReceiver();
        mContext.registerReceiver(receiver, filter);

    }

    private NetworkConnectChangedReceiver receiver;

    /**
     * Does nothing unless FileDownloader is initialised. Otherwise it pauses all tasks, removes
     * both listeners and unregisters the receiver, setting it to null so it can be registered
     * again.
     */
    public void unRegisterListener() {
        boolean init = FileDownloader.isInit();
        if (init) {
            FileDownloader.pauseAll();
            FileDownloader.unregisterDownloadStatusListener(mOnFileDownloadStatusListener);
            FileDownloader.unregisterDownloadFileChangeListener(mOnDownloadFileChangeListener);
            if (receiver != null) {
                mContext.unregisterReceiver(receiver);
                receiver=null;
            }

        }
    }


    /**
     * The first two actions are only logged; only CONNECTIVITY_ACTION can start the download.
     */
    public class NetworkConnectChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                int wifiState = intent.getIntExtra(android.net.wifi.WifiManager.EXTRA_WIFI_STATE, 0);
                Log.e("test", "wifiState:" + wifiState);
            }
            if (android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                NetworkInfo networkInfo = intent.getParcelableExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO);
                if (null != networkInfo) {
                    NetworkInfo.State state = networkInfo.getState();
                    boolean isConnected = state == NetworkInfo.State.CONNECTED;
                    Log.e("test", "isConnected:" + isConnected);
                }
            }

            if (android.net.ConnectivityManager.CONNECTIVITY_ACTION.
                    equals(intent.getAction())) {
                NetworkInfo info = intent.getParcelableExtra(android.net.ConnectivityManager.EXTRA_NETWORK_INFO);
                if (info != null) {
                    // A new connection restarts mUrl on Wi-Fi, or on mobile data once it is
                    // allowed; disconnections are only logged.
                    if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                            Log.i("test","wifi连接上");
                            // Only the Wi-Fi branch checks isDownLoading; the mobile branch with
                            // allowMobileDownload starts without that check.
                            if(!isDownLoading)
                            FileDownloader.start(mUrl);
                        } else if (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                            Log.i("test","移动网络连接上");
                            if (allowMobileDownload) {
                                FileDownloader.start(mUrl);
                            } else {
                                showNetChangeDialog();
                            }

                        }

                    } else {
                        if (info.getType() == android.net.ConnectivityManager.TYPE_WIFI) {
                            Log.i("test","wifi断开");
                        } else if (info.getType() == android.net.ConnectivityManager.TYPE_MOBILE) {
                            Log.i("test","移动网络断开");
                        }

                    }
                }

            }

        }
    }

    /**
     * Uses the CKSDK context when the downloader is not yet initialised. It only re-shows an
     * existing dialog and never creates one. Unlike the other overload, it skips the network check
     * and does not submit DOWNLOAD_START.
     */
    public void startDownLoad(String url) {
        this.mUrl = url;
        Log.i("test", "下载连接:" + url);
        boolean init = FileDownloader.isInit();
        if (!init) {
            // 还没有初始化时没有 Activity，用游戏的 Activity
            init(CKSDK.getInstance().getContext());
            registerListener();
        }
        FileDownloader.start(url);
        if (isShowDialog && alertDialog != null) {
            alertDialog.show();
        }


    }

    public void startDownLoad(Activity act, String url) {
        this.mContext = act;
        this.mUrl = url;
        Log.i("test", "下载连接:" + url);
        //初始化下载工具
        boolean init = FileDownloader.isInit();
        if (!init) {
            Log.i("test", "初始化下载，注册监听init:" + init);
            init(act);
            registerListener();
        }

        // The dialog is created once and bound to the activity of that call; later calls re-show
        // the same dialog even if a different activity is passed.
        if (isShowDialog) {
            if (alertDialog == null) {
                showDownLoadDialog();
            } else {
                alertDialog.show();
            }
        }

        // The case labels are compared exactly with the strings returned by
        // NetworkUtil.getNetworkState. Every branch submits DOWNLOAD_START, even when nothing is
        // started.
        String state = NetworkUtil.getNetworkState(mContext);
        switch (state) {
            case "WIFI":
                FileDownloader.start(url);
                //submit event
                SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_START);
                return;
            case "Mobie":
            case "2G":
            case "3G":
            case "4G":
                if (allowMobileDownload) {
                    FileDownloader.start(mUrl);
                } else {
                    showNetChangeDialog();
                }
                //submit event
                SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_START);
                return;
            // With no network, the receiver is registered here, so the download starts when
            // CONNECTIVITY_ACTION later reports a connection.
            case "No_Network":
                if (alertDialog != null) {
                    alertDialog.setText("请检查网络");
                }
                if (receiver == null) {
                    registerReceive();
                }
                //submit event
                SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_START);
                return;
            // An unrecognised state starts nothing and registers no receiver.
            default:
                //submit event
                SubmitExtraDataUtil.submitOrSaveData(DownLoadEventType.DOWNLOAD_START);
                return;
        }
    }

    /**
     * The style and title are looked up by resource name through UniR. Back is swallowed, so this
     * dialog cannot be dismissed until exitGame replaces the key listener.
     */
    private void showDownLoadDialog() {
        Log.i("test","showDilalog");
        alertDialog = new DownLoadDialog(mContext, UniR.getStyleId(mContext,"MyDialog"));
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.setTitle(mContext.getResources().getString(UniR.getStringId(mContext,"app_name")));
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    return true;
                }else{
                    return false;
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Does not set isFromPause, so the paused callback treats this as termination.
     */
    public void PauseDownLoad(String url) {
        FileDownloader.pause(url);
    }

    /**
     * The callbacks only log the outcome.
     */
    public void delete(String url) {
        Log.i("test", "删除文件：" + url);
        FileDownloader.delete(url, true, new OnDeleteDownloadFileListener() {
            @Override
            public void onDeleteDownloadFileSuccess(DownloadFileInfo downloadFileInfo) {
                Log.i("test", "删除文件成功：");
            }

            @Override
            public void onDeleteDownloadFilePrepared(DownloadFileInfo downloadFileInfo) {
                Log.i("test", "删除文件准备中：");
            }

            @Override
            public void onDeleteDownloadFileFailed(DownloadFileInfo downloadFileInfo, DeleteDownloadFileFailReason failReason) {
                Log.i("test", "删除文件失败：");
            }
        });
    }

    /**
     * isFromPause is set before pauseAll, so the resulting paused callback shows the pause text.
     * Back is swallowed and outside touches are ignored, so the user must pick one of the two
     * buttons. Declining unregisters everything and exits the process; continuing allows mobile
     * data from then on and restarts mUrl.
     */
    private void showNetChangeDialog() {
        isFromPause = true;
        FileDownloader.pauseAll();
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
                .setMessage("您的网络为数据流量，是否继续下载")
                .setNegativeButton("稍后下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        unRegisterListener();
                        CKSDK.getInstance().release();
                        mContext.finish();
                        System.exit(0);
                    }
                })
                .setPositiveButton("继续下载", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isFromPause = false;
                        allowMobileDownload = true;
                        FileDownloader.start(mUrl);
                    }
                });
        AlertDialog netChangeDialog = builder.create();
        netChangeDialog.setCanceledOnTouchOutside(false);
        netChangeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        netChangeDialog.show();
    }

    /**
     * A static path that does not touch mUrl, the dialog or the flags. A new file is created under
     * newFileDir/newFileName rather than the detected name and directory, an existing one is
     * started, and a failed detection is ignored.
     */
    public static void detect(final String url, final String newFileDir, final String newFileName) {
        FileDownloader.detect(url, new OnDetectBigUrlFileListener() {

            @Override
            public void onDetectNewDownloadFile(String url, String fileName, String saveDir, long fileSize) {

                FileDownloader.createAndStart(url, newFileDir, newFileName);
            }

            @Override
            public void onDetectUrlFileExist(String url) {

                FileDownloader.start(url);
            }

            @Override
            public void onDetectUrlFileFailed(String url, DetectBigUrlFileFailReason failReason) {

            }
        });
    }

}
