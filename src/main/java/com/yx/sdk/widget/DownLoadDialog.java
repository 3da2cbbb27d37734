/*
 * Shows a bottom-anchored dialog with a progress bar and a text label, built from a layout whose
 * resources are looked up by name at runtime. onCreate inflates the layout, sizes the window and
 * finds the two views. setMax, setProgress and setText then pass values to those views, so they
 * work only after onCreate has run, which happens once the dialog is shown.
 */
package com.yx.sdk.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yx.sdk.util.UniR;

public class DownLoadDialog extends AlertDialog {
    private TextView tv;
    private ImageView ib;
    private ProgressBar pb;
    /**
     * The activity supplies both the resource lookups and the window manager used to read the
     * screen size.
     */
    private Activity mContext;

    public DownLoadDialog(Activity context) {
        super(context);
        this.mContext = context;
    }

    public DownLoadDialog(Activity context, int theme) {
        super(context, theme);
        this.mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = View.inflate(mContext, UniR.getLayoutId(mContext, "dialog_download"), null);
        Log.i("test", "view:");
        setContentView(view);
        getWindow().setGravity(Gravity.BOTTOM);

        WindowManager windowManager = mContext.getWindowManager();
        Display display = windowManager.getDefaultDisplay();  //为获取屏幕宽、高
        WindowManager.LayoutParams params = getWindow().getAttributes();  //获取对话框当前的参数值
        params.width = display.getWidth(); //宽度设置为屏幕
        // For example, a screen 1920 pixels high gives a dialog 240 pixels tall.
        params.height = display.getHeight() / 8;  //高度设置为屏幕的1/8
        Log.i("test", "宽：" + display.getWidth());
        Log.i("test", "高：" + display.getHeight() / 9);
        // The edited attributes only take effect once they are written back to the window.
        getWindow().setAttributes(params);   //设置生效
        tv = (TextView) findViewById(UniR.getViewID(mContext, "tv"));
        pb = (ProgressBar) findViewById(UniR.getViewID(mContext, "pb"));


    }


    public void setMax(int maxvalue) {
        pb.setMax(maxvalue);
    }

    public void setProgress(int progress) {
        pb.setProgress(progress);
    }

    public void setText(String text) {
        tv.setText(text);
    }


}
