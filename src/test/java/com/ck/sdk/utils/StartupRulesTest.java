/*
 * Checks the start-up rules against stored preferences and the shared server: CacheDataUtil's two
 * ad flags read from the stored cfgparam, the ad_config preference chosen from the getCfgparam
 * answer, and UpdateAppUtil's version check keyed by the carriers suffix. The config test changes
 * the server's cfg and puts it back in a finally block, because one CKServer instance serves the
 * whole JVM.
 */
package com.ck.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.files.CacheDataUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules the start-up jobs rest on: the ad flags read from the stored config, the ad config, the version compare. */
@RunWith(RobolectricTestRunner.class)
public class StartupRulesTest {

    /** Sign-ad needs the stored "ad" entry's resultCode 0; crack-or-show-ad takes any code >= 0 and either flag. */
    @Test
    public void cacheFlagsFollowStoredAdConfig() {
        Context ctx = Robolectric.buildActivity(Activity.class).setup().get();
        assertFlags(ctx, null, false, false);
        // A config with no "ad" entry gives false for both flags.
        assertFlags(ctx, "{\"resultCode\":0}", false, false);
        assertFlags(ctx, ad(0, false, false), false, false);
        assertFlags(ctx, ad(0, true, false), true, true);
        assertFlags(ctx, ad(0, false, true), false, true);
        // Code 2 with sign-ad on still gives false for sign-ad but true for crack-or-show-ad,
        // which accepts any code of zero or more.
        assertFlags(ctx, ad(2, true, false), false, true);
        assertFlags(ctx, ad(-1, true, true), false, false);
    }

    /** The ad config kept is "androidad" when its resultCode is 0, else "androidadv2" when 0, else none. */
    @Test
    public void adConfigFallsBackToV2ThenNone() {
        CKServer server = AppRunner.server();
        // Entries put here replace the server's defaults, where androidad has resultCode 1, so v2
        // is the config kept.
        server.putCfg("androidadv2", "{\"resultCode\":0,\"result\":{\"adId\":\"v2\"}}");
        final Activity app;
        try {
            app = AppRunner.launch().get();
            AppRunner.waitFor("v2 ad config", () -> SPUtil.getString(app, "ad_config", null) != null);
        } finally {
            // Switched to resultCode 1 right after the launch, so the next fetch finds neither
            // config usable.
            server.putCfg("androidadv2", "{\"resultCode\":1}");
        }
        assertTrue(SPUtil.getString(app, "ad_config", null).contains("\"adId\":\"v2\""));

        // Fetching again with both codes non-zero is expected to clear the stored ad_config.
        GetCfgParamUtil.getInstance().getCfgparam();
        AppRunner.waitFor("ad config cleared", () -> SPUtil.getString(app, "ad_config", null) == null);
    }

    /** Only the current carriers' "<carriers>_VERSION" counts, compared part by part with the app's version name. */
    @Test
    public void updateOnlyWhenOwnCarrierVersionIsNewer() throws Exception {
        Activity ctx = Robolectric.buildActivity(Activity.class).setup().get();
        // The suffix CMCC_MM makes CMCC_MM_VERSION the only key that counts.
        assertEquals("CMCC_MM", CKSDK.getInstance().getCarriersSubfix());
        assertFalse(UpdateAppUtil.analysData(new JSONObject("{\"CMCC_MM_VERSION\":\"0.9\"}"), ctx));
        assertFalse(UpdateAppUtil.analysData(new JSONObject("{\"URL\":\"http://127.0.0.1/a.apk\"}"), ctx));
        // Keys for other carriers are ignored, even with a newer version.
        assertFalse(UpdateAppUtil.analysData(new JSONObject("{\"CMCC_VERSION\":\"2.0\",\"CUCC_WO_VERSION\":\"2.0\"}"),
                ctx));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(UpdateAppUtil.analysData(new JSONObject("{\"CMCC_MM_VERSION\":\"1.0.0\"}"), ctx));
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        shadowOf(ctx.getPackageManager()).getInternalMutablePackageInfo(ctx.getPackageName()).versionName = "1.10";
        // With versionName 1.10, 1.9 is not newer: the parts compare as numbers (10 > 9), whereas
        // a text compare would rank "1.9" higher.
        assertFalse(UpdateAppUtil.analysData(new JSONObject("{\"CMCC_MM_VERSION\":\"1.9\"}"), ctx));
    }

    /**
     * For example ad(0, true, false) gives
     * {"ad":{"resultCode":0,"result":{"enableSignAd":true,"showAD":false}}}.
     */
    private static String ad(int code, boolean enableSignAd, boolean showAd) {
        return "{\"ad\":{\"resultCode\":" + code + ",\"result\":{\"enableSignAd\":" + enableSignAd + ",\"showAD\":"
                + showAd + "}}}";
    }

    private static void assertFlags(Context ctx, String cfg, boolean signAd, boolean crackOrShowAd) {
        // Both flags are read from the stored cfgparam text; the text itself is the failure
        // message.
        SPUtil.setString(ctx, "cfgparam", cfg);
        assertEquals(cfg, signAd, CacheDataUtil.isEnableSignAd(ctx));
        assertEquals(cfg, crackOrShowAd, CacheDataUtil.isCrackOrShowAd(ctx));
    }
}
