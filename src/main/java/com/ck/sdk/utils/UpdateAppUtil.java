/*
 * Checks the SDK server for a newer app version and, when the installed version is older, offers a
 * download dialog. The reply's result object is cached in shared preferences and then compared
 * with the installed version name, using a key built from the carriers suffix. Choosing download
 * opens the given URL and ends the process.
 */
package com.ck.sdk.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTaskMapRequest;
import com.ck.sdk.utils.net.RequestParamUtil;

import java.math.BigInteger;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppUtil {

    /**
     * 检查应用更新
     */
    public static void checkUpdateApp(final Context context) {

        // No check is made when no switch URL is configured.
        if (TextUtils.isEmpty(CKSDK.getInstance().getSdkSwichUrl())) {
            return;
        }
        String url = CKSDK.getInstance().getSdkSwichUrl()
                + "/ck/app/appversion/version";
        HashMap<String, String> params = RequestParamUtil
                .getRequestBaseMap(url);
        params.put("mmAppId",
                CKSDK.getInstance().getMmAppID() + "");
        new HttpAsyncTaskMapRequest<JSONObject>(context) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (null != result) {
                    try {
                        // Any non-negative resultCode is accepted; a reply without resultCode or
                        // result reports code 5 through CKSDK.onResult.
                        if (result.getInt("resultCode") >= 0) {
                            JSONObject data = result
                                    .getJSONObject("result");
                            SPUtil.setString(mContext,
                                    "updateApkData", data.toString());
                            analysData(data, mContext);
                        }
                    } catch (JSONException e) {
                        CKSDK.getInstance().onResult(
                                5,
                                "订单解析异常");
                        e.printStackTrace();
                    }
                }
            }

        }.execute(params);
    }

    /**
     * 解析获取的数据，有新版本时弹出更新对话框
     */
    public static boolean analysData(JSONObject data, Context context) {
        String carriers = CKSDK.getInstance().getCarriersSubfix();
        String version = DeviceUtil.getVersionName(context);
        // The target version is read from a per-channel key, such as CMCC_MM_VERSION for the
        // suffix CMCC_MM; a missing key yields an empty string.
        String upDateVersion = data.optString(carriers
                + "_VERSION");
        LogUtil.i("version", version);
        LogUtil.i("upDateVersion", upDateVersion);
        if (compareVersion(version, upDateVersion) < 0) {
            showExitDialog(context, data.optString("URL"), "检测到更新，是否更新，未更新将没法购买道具");
            return true;
        }
        return false;
    }

    /**
     * 逐段比较版本号，两边都是数字的段按数值比较；前面各段相同时段数多的为新
     */
    private static int compareVersion(String version, String upDateVersion) {
        String[] parts = version.split("\\.");
        String[] upDateParts = upDateVersion.split("\\.");
        // Segments are compared in pairs. For 1.2.10 against 1.2.9, 10 beats 9 numerically, so the
        // result is positive and there is no update; digit runs go through BigInteger, so long
        // segments cannot overflow. Other segments fall back to string order, so an empty target
        // compares 1 with the empty string, gives a positive result and shows no dialog.
        for (int i = 0; i < parts.length && i < upDateParts.length; i++) {
            int result = parts[i].matches("\\d+") && upDateParts[i].matches("\\d+")
                    ? new BigInteger(parts[i]).compareTo(new BigInteger(upDateParts[i]))
                    : parts[i].compareTo(upDateParts[i]);
            if (result != 0) {
                return result;
            }
        }
        // When all shared segments are equal, the shorter version is older, so 1.2 against 1.2.1
        // gives -1 and an update.
        return parts.length - upDateParts.length;
    }

    /**
     * 更新对话框，选择下载后打开更新地址并退出
     */
    public static void showExitDialog(final Context context,
                                      final String url, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    // Cancel only dismisses the dialog, and the app keeps running.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .setPositiveButton("下载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        LogUtil.iT("url更新地址：", url);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        context.startActivity(intent);
                        // The process ends right after the viewer is launched, whether or not the
                        // download happens.
                        System.exit(-1);
                    }
                }).create().show();
    }
}
