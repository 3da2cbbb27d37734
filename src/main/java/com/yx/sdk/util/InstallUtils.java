/*
 * Prepares a downloaded APK and asks the system installer to open it. changeApkFileMode widens
 * read access so another app can read the file by path. installAPK builds a view intent whose URI
 * form depends on the platform level and reports to an optional callback.
 */
package com.yx.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

/**
 * 安装下载好的 APK
 */
public class InstallUtils {
    private static final String TAG = "InstallUtils";

    public interface InstallCallBack {
        void onSuccess();

        void onFail(Exception e);
    }

    /**
     * 让安装程序能读到 APK：目录和文件设为所有人可读
     */
    public static void changeApkFileMode(File file) {
        File dir = file.getParentFile();
        if (dir != null) {
            // ownerOnly false applies the permission to all users, and execute on the directory
            // lets other processes enter it. The return values are ignored, and canRead in the log
            // reflects only this process.
            dir.setReadable(true, false);
            dir.setExecutable(true, false);
        }
        file.setReadable(true, false);
        Log.i(TAG, "changeApkFileMode: " + file + " readable=" + file.canRead());
    }

    /**
     * 打开系统安装界面。7.0 以下用 file:// 地址，以上用 content://authority/... 地址并授予读权限
     */
    public static void installAPK(Activity activity, String filePath, String authority, InstallCallBack callBack) {
        try {
            File file = new File(filePath);
            if (!file.isFile()) {
                throw new IllegalStateException("apk file not found: " + filePath);
            }
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Resolves only if a content provider registered under authority serves files at
                // the yxsdk path. Uri.encode escapes the file name, so "a b.apk" becomes
                // "a%20b.apk".
                uri = Uri.parse("content://" + authority + "/yxsdk/" + Uri.encode(file.getName()));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            activity.startActivity(intent);
            if (callBack != null) {
                // Success means the installer screen was started, not that installation finished.
                // A missing installer throws ActivityNotFoundException, which reaches onFail
                // instead.
                callBack.onSuccess();
            }
        } catch (Exception e) {
            Log.e(TAG, "installAPK fail", e);
            if (callBack != null) {
                callBack.onFail(e);
            }
        }
    }
}
