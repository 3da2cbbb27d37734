/*
 * Background task that asks a payment-way endpoint which payment way to use, then records the
 * answer. doInBackground checks for an active network and builds query parameters from the SDK
 * params (AppID, ANDGAME_APPID, CK_CHANNELID), the app version and the SIM number. It POSTs them
 * as a query string to the switch URL taken from CKSDK, and on HTTP 200 reads the "payway" field.
 * That value is saved to the "payWay" preferences file and passed to CKSDK as the carriers suffix.
 * Every failure is caught and logged, so a failed lookup leaves the previously stored value as it
 * was.
 */
package com.ck.sdk.utils.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.CarriersUtil;
import com.ck.sdk.utils.LogUtil;

import java.util.LinkedList;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class PostHttpAsyncTask extends AsyncTask<Void, Void, Void> {
	private static String TAG = "PostHttpAsyncTask";
	/**
	 * Used on the background thread for the connectivity service, the carrier helpers and the
	 * preferences write.
	 */
	private Context context;

	public PostHttpAsyncTask(Context context, String switchUrl) {
		this.context = context;
	}

	@Override
	protected Void doInBackground(Void... args) {
		HttpClient httpClient = null;
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netinfo = cm.getActiveNetworkInfo();
			// Without an available active network the request is skipped entirely, and nothing is
			// stored or changed in CKSDK.
			if ((netinfo != null) && (netinfo.isAvailable())) {
				LogUtil.i(TAG, "context =" + context);
				// 参数集合
				LinkedList<NameValuePair> params = new LinkedList<NameValuePair>();
				// The carriers parameter is fixed to CarriersUtil.CHINA_MOBILE rather than
				// detected.
				NameValuePair param1 = new BasicNameValuePair("carriers", CarriersUtil.CHINA_MOBILE);
				params.add(param1);

				String strAppId = CKSDK.getInstance().getSDKParams().getString("AppID");
				String andGameAppId = CKSDK.getInstance().getSDKParams()
						.getString("ANDGAME_APPID");
				String ckChannelId = CKSDK.getInstance().getSDKParams()
						.getString("CK_CHANNELID");

				// Both app ids travel in one comma-separated value, e.g. ids 123 and 456 are sent
				// as "123,456".
				NameValuePair param3 = new BasicNameValuePair("appIds",
						strAppId + "," + andGameAppId);
				params.add(param3);
				NameValuePair param4 = new BasicNameValuePair("channelId",
						ckChannelId);
				params.add(param4);

				NameValuePair param5 = new BasicNameValuePair("version",
						CarriersUtil.getVersion(context));
				params.add(param5);

				NameValuePair param6 = new BasicNameValuePair("simNO",
						CarriersUtil.getSIMNumber(context));
				params.add(param6);
				LogUtil.i(TAG, "MM_APPID="+strAppId + "ANDGAME_APPID=" + andGameAppId 
						+ "ckChannelId="+ckChannelId
						+ "version="+CarriersUtil.getVersion(context)
						+ "simNo="+	CarriersUtil.getSIMNumber(context));
				// 对参数进行URL编码
				String param = URLEncodedUtils.format(params, "UTF-8");

				String switchUrl = CKSDK.getInstance().getSdkSwichUrl();
				String url = null;
				// A switch URL that already contains the path is used as-is; otherwise the path is
				// appended, e.g. "base" becomes "base/ck/app/paymentway/payway".
				if (switchUrl.contains("ck/app/paymentway/payway")) {// 如果配置地址已包含路径，则不需要再拼地址
					url = switchUrl;
				} else {
					url = switchUrl + "/ck/app/paymentway/payway";
				}

				// 拼接URL地址
				HttpPost httpRequest = new HttpPost(url + "?" + param);
				// 获取HttpClient对象
				httpClient = new DefaultHttpClient();
				// 请求HttpClient，取得HttpResponse
				HttpResponse httpResponse = httpClient.execute(httpRequest);
				// The body is read and logged for any status, but it is parsed only on 200.
				int resCode = httpResponse.getStatusLine().getStatusCode();

				LogUtil.i(TAG, "resCode = "+resCode);

				String result = EntityUtils
						.toString(httpResponse.getEntity(), "utf-8");

				LogUtil.i(TAG, "result = "+result);

				if (HttpStatus.SC_OK == resCode) {
					JSONObject jsonObject = new JSONObject(result);
					// get throws if "payway" is absent, and the cast fails if it is not a string;
					// both land in the catch below, so nothing is saved.
					String payway = (String) jsonObject.get("payway");

					SharedPreferences shareWays = context.getSharedPreferences(
							"payWay", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = shareWays.edit();
					editor.putString("payWay", payway);
					// commit writes synchronously on this background thread, so the preference is
					// stored before CKSDK is updated.
					editor.commit();
					CKSDK.getInstance().setCarriersSubfix(payway);
					LogUtil.iT("payWay", payway);
				}
			} else {
				LogUtil.i(TAG, "PostHttpAsyncTask.doInBackground() No network connection");
			}
		} catch (Throwable t) {
			// Catching Throwable keeps any failure, including runtime exceptions, from escaping
			// the background thread; it is only logged.
			Log.e(TAG, "doInBackground() Throwable", t);
		} finally {
			// Runs whether the request succeeded or threw. httpClient is still null when the
			// network check failed or an error came before the client was created.
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}
}
