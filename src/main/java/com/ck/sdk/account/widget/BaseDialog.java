/*
 * Base for account dialogs. The constructor applies the shared style, makes the dialog
 * non-cancelable and prepares a loading ProgressDialog. The first show inflates the subclass
 * layout into rootView, then calls initView. The helpers check the network with a toast and save a
 * screenshot of the dialog as a PNG file.
 */
package com.ck.sdk.account.widget;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 账号对话框的基类：第一次show时加载getLayoutId()的布局到rootView并调用initView()
 */
public abstract class BaseDialog extends Dialog {

    private static final String BASE_DIALOG_TAG = "BaseDialog";

    protected Context mContext;
    protected View rootView;
    protected ProgressDialog progressDialog;

    public BaseDialog(Context context) {
        // The style is looked up by resource name at runtime, so it must exist in the host app's
        // resources.
        super(context, ResourceUtils.getStyleId(context, "CKAccountLoginDialogStyle"));
        mContext = context;
        // Created with the loading text but neither shown nor dismissed in this class; subclasses
        // drive it.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(ResourceUtils.getStringId(context, "ck_account_loading")));
        // With this set, the back key and outside taps do not close the dialog.
        setCancelable(false);
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        rootView = LayoutInflater.from(getContext()).inflate(getLayoutId(), null);
        setContentView(rootView);
        // Runs after setContentView, so subclasses can look up views through rootView. rootView
        // stays null until the dialog is first shown.
        initView();
    }

    /**
     * 没网返回true并提示,否则返回false
     */
    protected boolean networkErrToast() {
        boolean result = false;
        // Returns true when there is no network, so callers write if (networkErrToast()) return.
        if (!DeviceUtil.isNetWorkAvailable(mContext)) {
            showNetworkErrToast();
            result = true;
        }
        return result;
    }

    protected void showNetworkErrToast() {
        String msg = mContext.getString(ResourceUtils.getStringId(mContext, "ck_account_network_anomaly"));
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 把当前对话框截图保存到应用的图片目录（保存新账号和密码给玩家），失败只打日志
     */
    protected void saveCurrentImage() {
        try {
            // If the dialog was never shown, rootView is null and the window's decor view is used
            // instead.
            View view = rootView;
            if (view == null && getWindow() != null) {
                view = getWindow().getDecorView();
            }
            if (view == null) {
                LogUtil.iT(BASE_DIALOG_TAG, "saveCurrentImage: no view");
                return;
            }
            int width = view.getWidth();
            int height = view.getHeight();
            // A view that has not been laid out has zero size. It is measured unconstrained and
            // laid out at its natural size, kept at least 1x1 because createBitmap rejects a zero
            // width or height.
            if (width <= 0 || height <= 0) {
                // 还没布局过，先测量一次
                int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                view.measure(spec, spec);
                width = Math.max(view.getMeasuredWidth(), 1);
                height = Math.max(view.getMeasuredHeight(), 1);
                view.layout(0, 0, width, height);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            view.draw(canvas);

            // The external pictures dir is null when shared storage is unavailable; the app's
            // internal files dir is used then.
            File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            if (dir == null) {
                dir = new File(mContext.getFilesDir(), Environment.DIRECTORY_PICTURES);
            }
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // A timestamped name means repeated saves never overwrite an earlier image.
            File file = new File(dir, "ck_account_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            try {
                // Quality 100 has no effect for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
            bitmap.recycle();
            LogUtil.iT(BASE_DIALOG_TAG, "saveCurrentImage: " + file.getAbsolutePath());
        } catch (Throwable e) {
            LogUtil.iT(BASE_DIALOG_TAG, "saveCurrentImage error: " + e);
        }
    }
}
