package com.ck.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ck.sdk.bean.CkEventBean;
import com.ck.sdk.database.CkEventDaoDbImpl;
import com.ck.sdk.utils.UpdateAppUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PlatformHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Jobs 15-19: role data, exit and queries, event statistics, server config at start-up, update check. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /** Job 15: CK_EXTRADATA with callType 3, 0, 2, 1 sends the role data and records create/tutorial/level events;
     *  role data sent right after another role's still carries its own role. */
    @Test
    public void roleDataReachesServerWithItsEvents() {
        AppRunner.launch();
        final CKServer server = AppRunner.server();
        // The server is shared between tests and rows are filtered by value, so a unique suffix
        // keeps this run's rows apart.
        final String role = "r15-" + System.nanoTime();
        final String[][] sent = {{role + "-A", "铁骑阿青", "s12", "天枢12区", "z2"}, {role + "-B", "夜雨听风", "s7", "七服", "z1"}};
        for (String[] r : sent) {
            // Each pair is {callType, roleLevel}. Only the last call raises the level to 2. The
            // types expected below follow this send order.
            for (int[] call : new int[][]{{3, 1}, {0, 1}, {2, 1}, {1, 2}}) {
                // The JSON is joined by hand, so test values must not contain quotes or
                // backslashes.
                PlatformHelper.sendToSDK(PlatformHelper.CK_EXTRADATA, "{\"callType\":" + call[0] + ",\"roleId\":\"" + r[0]
                        + "\",\"roleName\":\"" + r[1] + "\",\"roleLevel\":\"" + call[1] + "\",\"serverId\":\"" + r[2]
                        + "\",\"serverName\":\"" + r[3] + "\",\"zoneId\":\"" + r[4] + "\"}");
            }
        }
        // Four calls per role give 8 role rows in all. Role B is sent last, so its three events
        // are the ones waited on.
        AppRunner.waitFor("role data and events", () -> rows(server.roleData(), "roleId", role + "-A").size()
                + rows(server.roleData(), "roleId", role + "-B").size() == 8
                && rows(server.events(), "cp_role_id", role + "-B").size() == 3);

        for (String[] r : sent) {
            List<Map<String, Object>> roles = rows(server.roleData(), "roleId", r[0]);
            List<String> types = new ArrayList<String>();
            for (Map<String, Object> m : roles) {
                types.add(String.valueOf(m.get("type")));
                // Every row must carry its own role's name, server and zone. This catches A's data
                // leaking into B, which is sent right after.
                assertEquals(Arrays.asList(r[1], r[2], r[3], r[4]),
                        Arrays.asList(m.get("roleName"), m.get("serverId"), m.get("serverName"), m.get("zoneId")));
            }
            assertEquals(Arrays.asList("1", "2", "10", "11"), types);
            // Only the fourth call sent level 2, so only the fourth row should show it.
            assertEquals("2", roles.get(3).get("roleLevel"));
        }

        List<Map<String, Object>> events = rows(server.events(), "cp_role_id", role + "-A");
        // Type and level are joined so that a mismatch shows both values.
        assertEquals("101 1", events.get(0).get("type") + " " + events.get(0).get("cp_role_level"));
        assertEquals("1001 1", events.get(1).get("type") + " " + events.get(1).get("cp_role_level"));
        assertEquals("1101 2", events.get(2).get("type") + " " + events.get(2).get("cp_role_level"));
        assertEquals("s12", events.get(2).get("cp_server_id"));
    }

    /** Job 16: the queries answer what the user plugin supports; exit falls to the game's own exit dialog. */
    @Test
    public void exitAndQueriesAnsweredByUserPlugin() {
        AppActivity app = AppRunner.launch().get();

        assertTrue(PlatformHelper.sendToSDK(PlatformHelper.CK_IS_SHOW_CENTER, "{}"));
        assertFalse(PlatformHelper.sendToSDK(PlatformHelper.CK_IS_SHOW_LOGOUT, "{}"));
        assertTrue(PlatformHelper.sendToSDK(PlatformHelper.CK, "{}"));
        PlatformHelper.sendToSDK(PlatformHelper.CK_LOGOUT, "{}");
        AppRunner.idle();
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_LOGOUT).isEmpty());

        PlatformHelper.sendToSDK(PlatformHelper.CK_EXIT, "{}");
        AppRunner.idle();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(exit);
        assertEquals("确定要退出游戏吗？", shadowOf(exit).getMessage().toString());
        // Pressing the positive button must both notify the game and finish the activity.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.idle();
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_EXIT).get(0).contains("exit"));
        assertTrue(app.isFinishing());
    }

    /** Job 17: an event the server refuses stays in SQLite and goes with the next one, with the start's event. */
    @Test
    public void refusedEventStaysSavedAndGoesWithTheNextOne() throws Exception {
        AppActivity app = AppRunner.launch().get();
        final CKServer server = AppRunner.server();
        final String marker = "e17-" + System.nanoTime();
        // Baselines are read first because counts on the shared server include earlier tests.
        final int refused = server.refusedUploads();
        final int logins = server.eventCount(212);
        // Refusal is undone in finally so later tests do not meet a refusing server.
        server.refuseEvents(true);
        try {
            // The marker travels in the field the server stores as err_msg.
            SubmitExtraDataUtil.submitOrSaveData(null, 214, null, "2001", marker, null);
            AppRunner.waitFor("refused upload", () -> server.refusedUploads() > refused);
            assertTrue(rows(server.events(), "err_msg", marker).isEmpty());
            boolean saved = false;
            for (CkEventBean e : CkEventDaoDbImpl.getInstance(app).getCkEvents(50)) {
                saved |= e.event_data.contains(marker);
            }
            assertTrue(saved);
        } finally {
            server.refuseEvents(false);
        }

        // A successful 212 upload must also carry the saved 214 event, exactly once, and
        // afterwards empty the database.
        SubmitExtraDataUtil.submitOrSaveData(212);
        AppRunner.waitFor("saved event sent", () -> server.eventCount(212) == logins + 1
                && rows(server.events(), "err_msg", marker).size() == 1);
        assertEquals("214", String.valueOf(rows(server.events(), "err_msg", marker).get(0).get("type")));
        AppRunner.waitFor("database emptied", () -> CkEventDaoDbImpl.getInstance(app).getCkEvents(50).isEmpty());

        // The start-up event is found by the first-start time stored on the device and must belong
        // to the current session.
        String firstStart = String.valueOf(SPUtil.getLong(app, "userFirstStartTime", 0L));
        List<Map<String, Object>> starts = rows(server.events(), "first_startup_time", firstStart);
        assertEquals("1", String.valueOf(starts.get(0).get("type")));
        assertEquals(CKApplication.sessionId, starts.get(0).get("sid"));
        assertNotNull(starts.get(0).get("exist_duration"));
    }

    /** Job 18: at start-up the SDK fetches the server config and stores it, with the ad config it carries. */
    @Test
    public void configFetchedAndStoredAtStartUp() throws Exception {
        CKServer server = AppRunner.server();
        // Ad config is fetched at start-up, so it must be set before launch. finally restores the
        // no-ad answer.
        server.putCfg("androidad", "{\"resultCode\":0,\"result\":{\"adId\":\"ad18\"}}");
        final AppActivity app;
        try {
            app = AppRunner.launch().get();
            AppRunner.waitFor("config stored", () -> SPUtil.getString(app, "cfgparam", null) != null);
        } finally {
            server.putCfg("androidad", "{\"resultCode\":1,\"errMsg\":\"无广告配置\"}");
        }
        JSONObject personal = new JSONObject(SPUtil.getString(app, "cfgparam", null))
                .getJSONObject("gamePersonal").getJSONObject("result");
        // These values are whatever the test server returns by default for gamePersonal.
        assertEquals("300000000001", personal.getString("mmAppId"));
        assertEquals("CMCC_MM", personal.getString("carriers"));
        assertEquals("ad18", new JSONObject(SPUtil.getString(app, "ad_config", null))
                .getJSONObject("result").getString("adId"));
    }

    /** Job 19: a newer version on the server shows the update dialog; the same version shows nothing. */
    @Test
    public void updateDialogOnlyForNewerVersion() {
        final AppActivity app = AppRunner.launch().get();
        CKServer server = AppRunner.server();
        try {
            server.setLatestVersion("1.0");
            UpdateAppUtil.checkUpdateApp(app);
            // The stored version signals that the check has finished. After that, the test expects
            // no dialog for 1.0.
            AppRunner.waitFor("same version", () -> "1.0".equals(storedVersion(app)));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            server.setLatestVersion("1.0.1");
            UpdateAppUtil.checkUpdateApp(app);
            AppRunner.waitFor("newer version", () -> "1.0.1".equals(storedVersion(app)));
        } finally {
            // Resetting to "0" keeps later launches from seeing a newer version.
            server.setLatestVersion("0");
        }
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(update);
        assertTrue(update.isShowing());
        assertEquals("检测到更新，是否更新，未更新将没法购买道具", shadowOf(update).getMessage().toString());
    }

    private static String storedVersion(AppActivity app) throws Exception {
        String data = SPUtil.getString(app, "updateApkData", null);
        // optString gives "" for a missing key, so null means only that nothing was stored.
        return data == null ? null : new JSONObject(data).optString("CMCC_MM_VERSION");
    }

    private static List<Map<String, Object>> rows(List<Map<String, Object>> all, String key, String value) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> m : all) {
            // String.valueOf lets numbers and strings match alike. A missing key becomes "null",
            // so the value "null" would match rows that lack the key.
            if (value.equals(String.valueOf(m.get(key)))) {
                out.add(m);
            }
        }
        return out;
    }
}
