/*
 * Checks three pieces of SDK plumbing directly: CarriersUtil turning a SIM operator code into a
 * channel name, RequestParamUtil building login, order and base requests from the loaded config,
 * and the request AsyncTasks closing their progress dialog when cancelled. The URL test calls
 * AppRunner.launch() first so the SDK config and the local server are in place; the other tests
 * need only a Robolectric context or activity.
 */
package com.ck.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;

import com.ck.sdk.AbstractSDKType;
import com.ck.sdk.CKSDK;
import com.ck.sdk.PayParams;
import com.ck.sdk.SDKParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.net.HttpAsyncTask;
import com.ck.sdk.utils.net.HttpAsyncTaskMapRequest;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.gardato.hyzl.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/** The first commit's rules under jobs 20-23: CarriersUtil's operator mapping, RequestParamUtil's URLs, the request
 *  tasks' progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /** The SIM operator picks the pay channel: MM / WO / EGAME by default, or the game's own type per operator. */
    @Test
    public void carriersTypeFollowsSimOperator() {
        Context ctx = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        // Overrides the three per-carrier getters to show that a game's own types replace the
        // default channels.
        AbstractSDKType game = new AbstractSDKType() {
            @Override
            public String getCMCCSDKType(Context context) {
                return CarriersUtil.CHINA_MOBILE_ANDGAME;
            }

            @Override
            public String getCUCCSDKType(Context context) {
                return CarriersUtil.CHINA_UNICOM_KD;
            }

            @Override
            public String getCTCCSDKType(Context context) {
                return CarriersUtil.CHINA_TELECOM_CTE;
            }
        };
        // Each row holds a SIM operator code, the type expected with no game object, and the type
        // expected with the game above.
        String[][] cases = {
                {"46002", "CMCC_MM", "CMCC_ANDGAME"}, {"89860012", "CMCC_MM", "CMCC_ANDGAME"},
                {"46006", "CUCC_WO", "CUCC_KD"}, {"46011", "CTCC_EGAME", "CTCC_CTE"},
                {"31026", "CMCC_MM", "CMCC_ANDGAME"}, // any other operator: China Mobile's channel
        };
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            // The operator code is the failure message, so a failing row names itself.
            assertEquals(c[0], c[1], CarriersUtil.getCarriersType(ctx, null));
            assertEquals(c[0], c[2], CarriersUtil.getCarriersType(ctx, game));
        }
    }

    /** Login, order and callback URLs come from the configured hosts, the SDK name and its version. */
    @Test
    public void requestUrlsFollowSdkNameAndVersion() throws Exception {
        AppRunner.launch();
        // Must match the port the server reads from the config asset's SDK_SWITCH_URL, 38080 by
        // default.
        String host = "http://127.0.0.1:38080";
        PayParams params = new PayParams();
        params.setProductId("gem_60");
        params.setPrice(600);
        params.setPayNotifyUrl("http://game.example/notify");

        RequestBean pay = RequestParamUtil.getPayRequestBeanBySdkName("alipay", 122, params);
        assertEquals(host + "/netpay/pay/alipay/", pay.getApiUrl());
        // The callback URL embeds the SDK name and a default version, 1.1.0; the call below passes
        // "2.0" and gets that version in the URL instead.
        assertEquals(host + "/netpay/callback/alipay/1.1.0/", pay.getParam("notifyUrl"));
        assertEquals("http://game.example/notify", pay.getParam("payNotifyUrl"));
        assertEquals("122", pay.getParam("payType"));
        assertEquals(600, pay.getParam("price"));
        assertEquals(host + "/netpay/callback/unionpay/2.0/",
                RequestParamUtil.getPayRequestBeanBySdkName("unionpay", "2.0", 124, params).getParam("notifyUrl"));
        // For "mi" the pay type comes from the channel, as "141", not from an argument.
        assertEquals("141", RequestParamUtil.getPayRequestBeanBySdkNameAndChannelPayType("mi", params).getParam("payType"));
        // An empty SDK name gives no request at all.
        assertNull(RequestParamUtil.getPayRequestBeanBySdkName("", 122, params));
        assertEquals(host + "/ck/online/pay/order/", RequestParamUtil.getPayRequestBeanV1(null, 122, params).getApiUrl());

        // Reaches the private JSONObject of the SDK's config through reflection, so ONLINE_GAME
        // can be flipped without reloading the config.
        Field field = SDKParams.class.getDeclaredField("params");
        field.setAccessible(true);
        JSONObject config = (JSONObject) field.get(CKSDK.getInstance().getSDKParams());
        config.put("ONLINE_GAME", false); // not an online game: the V1 order URL stays
        try {
            assertEquals(host + "/ck/online/pay/order/",
                    RequestParamUtil.getPayRequestBeanBySdkName("alipay", 122, params).getApiUrl());
        } finally {
            // Restored in finally because the config belongs to the CKSDK singleton, which later
            // tests in this JVM share.
            config.put("ONLINE_GAME", true);
        }

        RequestBean login = RequestParamUtil.getLoginRequestBeanBySdkName(null, "fb");
        assertEquals(host + "/netpay/login/fb/", login.getApiUrl());
        assertEquals("1.1.0", login.getParam("version"));
        assertEquals(host + "/ck/online/login/auth/", RequestParamUtil.getLoginRequestBean("10001", null).getApiUrl());

        // The base map is expected to carry the app id 1095 and channel 100 from the config, plus
        // the URL it was given.
        Map<String, String> base = RequestParamUtil.getRequestBaseMap(host + "/ck/app/appversion/version");
        assertEquals("1095", base.get("ckAppId"));
        assertEquals("100", base.get("ckChannelId"));
        assertEquals(host + "/ck/app/appversion/version", base.get("url"));
    }

    /** A request task cancelled while its progress dialog shows closes the dialog. */
    @Test
    public void cancelledTasksCloseTheirProgressDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with the activity, a true flag and a false flag; the test expects the progress
        // dialog to be up as soon as execute returns.
        assertClosedWhenCancelled(new HttpAsyncTask<JSONObject>(activity, true, false).execute((RequestBean) null));
        assertClosedWhenCancelled(new HttpAsyncTaskMapRequest<JSONObject>(activity, true, false)
                .execute(new HashMap<String, String>()));
    }

    private static void assertClosedWhenCancelled(AsyncTask<?, ?, ?> task) {
        // AsyncTask runs onPreExecute on the calling thread inside execute(), so the latest dialog
        // is the one this task showed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        task.cancel(true);
        // A cancelled task reaches FINISHED only after its cancel callback runs on the main
        // looper, which waitFor idles.
        AppRunner.waitFor("task finished", () -> task.getStatus() == AsyncTask.Status.FINISHED);
        assertFalse(dialog.isShowing());
    }
}
