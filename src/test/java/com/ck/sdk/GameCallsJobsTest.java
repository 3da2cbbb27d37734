package com.ck.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ck.sdk.interfaces.SendUserDataCallBack;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.GamePropsSendUtil;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;
import com.yx.sdk.DownLoadEventType;
import com.yx.sdk.DownLoadManager;
import com.yx.sdk.widget.DownLoadDialog;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.InputStream;
import java.util.Map;

/**
 * Jobs 20-23: the game's props callback, APK download, CP user data, and the pay way fetched at start.
 * DownLoadManager and FileDownloader keep their state for the JVM, so the download tests run in name order.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameCallsJobsTest {

    /** Job 20: the props JSON, signed MD5(uid+gameId+orderId+productId+key), reaches the game's callback URL. */
    @Test
    public void gamePropsPostSignedJsonToCallbackUrl() {
        Activity app = AppRunner.launch().get();
        final CKServer server = AppRunner.server();
        server.setPropsKey("props-key-20");
        // The order id takes the nanosecond clock so this test's callback can be told apart from
        // any other the server has received in this JVM.
        final String orderId = "order-" + System.nanoTime();
        PayParams params = new PayParams();
        params.setOrderID(orderId);
        params.setProductId("gem_60");
        params.setProductName("60钻石");
        params.setPrice(600);
        params.setExtension("cp-attach");

        GamePropsSendUtil.sendGameProps(app, params, "uid20", "props-key-20", server.propsUrl());

        // A one-slot array lets the lambda below hand the matched callback out, since a lambda may
        // capture only effectively final locals.
        final Map<String, Object>[] got = new Map[1];
        AppRunner.waitFor("props callback", () -> {
            // Every poll scans all callbacks received so far and keeps the one with this order id.
            for (Map<String, Object> p : server.propsCallbacks()) {
                if (orderId.equals(p.get("orderId"))) {
                    got[0] = p;
                }
            }
            return got[0] != null;
        });
        // The key is cleared before the asserts, so it is cleared even when one of them fails.
        server.setPropsKey(null);
        assertEquals(Boolean.TRUE, got[0].get("signOk"));
        assertEquals("uid20", got[0].get("uid"));
        // The test never sets the game id: this is the value the launched app sends on its own.
        assertEquals("1095", got[0].get("gameId"));
        // The price is set as an int but arrives as a Long, so the expected value needs the L
        // suffix: assertEquals(Object, Object) fails on Integer 600 against Long 600.
        assertEquals(600L, got[0].get("prices"));
        assertEquals("60钻石", got[0].get("productName"));
        assertEquals("cp-attach", got[0].get("attach"));
    }

    /** Job 21 by the url-only start before anything set the downloader up (so it runs first): it is set up on the
     *  game's activity and the APK downloads, with no progress dialog, to the install screen. */
    @Test
    public void apkDownloadByUrlOnlyStartSetsUpAndDownloads() {
        AppRunner.launch();
        // The downloader is expected to set itself up on this activity, so the install screen is
        // looked for on it.
        final Activity game = CKSDK.getInstance().getContext();

        // a link of its own: the downloader keeps each link's record, with this test's folder, for the JVM
        DownLoadManager.getInstance().startDownLoad(AppRunner.server().downloadUrl() + "?by=url");
        // peek leaves the intent queued so the assert below can still take it.
        AppRunner.waitFor("install intent", () -> shadowOf(game).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(game).getNextStartedActivity().getAction());
        // the download ended by unregistering the listener: register again for the tests after
        DownLoadManager.getInstance().registerListener();
    }

    /** Job 21: on Wi-Fi the APK downloads with progress in DownLoadDialog, then the install screen is opened
     *  on an address the app's file provider serves the APK from. */
    @Test
    public void downloadShowsProgressThenStartsInstall() throws Exception {
        final Activity app = AppRunner.launch().get();
        CKServer server = AppRunner.server();
        // On Wi-Fi the download starts without the mobile-data question that
        // mobileNetworkAsksBeforeDownloading answers.
        setWifi(app);
        // The server's event tally grows across tests, so only an increase over this count is
        // checked.
        final int successes = server.eventCount(DownLoadEventType.DOWNLOAD_SUCCESS);
        // an earlier test may have set the downloader up in its own app's folder: set it up in this app's
        DownLoadManager.getInstance().init(app);
        DownLoadManager.getInstance().registerListener();

        DownLoadManager.getInstance().startDownLoad(app, server.downloadUrl());

        // The progress dialog must already be showing when startDownLoad returns.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof DownLoadDialog && dialog.isShowing());
        AppRunner.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The intent's data is a content address: reading it through the resolver checks that the
        // provider serves the very bytes the server sent.
        try (InputStream apk = app.getContentResolver().openInputStream(install.getData())) {
            assertArrayEquals(server.downloadBytes(), apk.readAllBytes());
        }
        int size = server.downloadBytes().length;
        ProgressBar pb = (ProgressBar) dialog.findViewById(id(app, "pb"));
        // Max and progress both equal the file size: progress counts bytes, and the download ran
        // to the end.
        assertEquals(size, pb.getMax());
        assertEquals(size, pb.getProgress());
        assertEquals("请重启游戏，进行安装", text(dialog));
        // The success event arrives after the install screen, so it is waited for rather than
        // asserted.
        AppRunner.waitFor("download event", () -> server.eventCount(DownLoadEventType.DOWNLOAD_SUCCESS) > successes);

        // a link whose last segment holds an encoded "/" is saved in the download folder under the name after it
        DownLoadManager.getInstance().registerListener();
        DownLoadManager.getInstance().startDownLoad(app, server.baseUrl() + "/download%2Fgame.apk");
        AppRunner.waitFor("second install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        // The same address as the first install: both links end up at the same file in the
        // download folder.
        assertEquals(install.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** Job 21's failures: a malformed URL and a missing file each show their failure in the dialog. */
    @Test
    public void badDownloadUrlsReportFailure() {
        Activity app = AppRunner.launch().get();
        CKServer server = AppRunner.server();
        setWifi(app);
        // A baseline, since earlier tests may already have counted failures.
        final int fails = server.eventCount(DownLoadEventType.DOWNLOAD_FAIL);

        DownLoadManager.getInstance().startDownLoad(app, "not-a-url");
        // Each failure replaces the dialog text, so each wait reads the latest dialog before the
        // next download starts.
        AppRunner.waitFor("url failure", () -> "下载链接错误".equals(text(ShadowDialog.getLatestDialog())));

        DownLoadManager.getInstance().startDownLoad(app, server.baseUrl() + "/download/missing.apk");
        AppRunner.waitFor("404 failure", () -> "TYPE_HTTP_FILE_NOT_EXIST".equals(text(ShadowDialog.getLatestDialog())));
        // Neither failure may open the install screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        // Exactly two new events, one per bad link.
        AppRunner.waitFor("fail events", () -> server.eventCount(DownLoadEventType.DOWNLOAD_FAIL) == fails + 2);
    }

    /** Job 21 on mobile data (Robolectric's default network): the user is asked first, "继续下载" downloads. */
    @Test
    public void mobileNetworkAsksBeforeDownloading() {
        final Activity app = AppRunner.launch().get();
        // the download before this one ended by unregistering the listener (the game restarts then): register again
        DownLoadManager.getInstance().registerListener();

        DownLoadManager.getInstance().startDownLoad(app, AppRunner.server().downloadUrl());
        // The question is shown as soon as startDownLoad returns, before anything is fetched.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("您的网络为数据流量，是否继续下载", shadowOf(ask).getMessage().toString());
        // Nothing is installed until the positive button is pressed.
        assertNull(shadowOf(app).getNextStartedActivity());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRunner.waitFor("install intent", () -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    /** Job 22: the CP's user is logged in at the login-auth URL, its uid saved, success called back. */
    @Test
    public void cpUserDataSavesUidAndCallsBack() {
        Activity app = AppRunner.launch().get();
        final String[] result = new String[1];
        SendUserDataCallBack callBack = new SendUserDataCallBack() {
            @Override
            public void sendUserDataSuccess() {
                result[0] = "success";
            }

            @Override
            public void sendUserDataFail(String msg) {
                result[0] = "fail " + msg;
            }
        };

        // A fresh CP id each run, so the server sees a user it has not met.
        CKUser.getInstance().sendUserDataToCkServer(app, "cp-" + System.nanoTime(), "CpName", callBack);
        AppRunner.waitFor("callback", () -> result[0] != null);
        assertEquals("success", result[0]);
        // The saved USER_ID is the 8-digit uid the server issued, not the CP id passed in.
        assertTrue(SPUtil.getString(app, "USER_ID", "").matches("\\d{8}"));

        result[0] = null;
        // Cleared first, so the null check below shows that the failing call saved nothing.
        SPUtil.remove(app, "USER_ID");
        // An empty id fails without a request, so the result is asserted without waiting.
        CKUser.getInstance().sendUserDataToCkServer(app, "", null, callBack);
        assertEquals("fail 处理失败,传入的数据为空!", result[0]);
        assertNull(SPUtil.getString(app, "USER_ID", null));
    }

    /** Job 23: at start the server's payway (for carriers CMCC) is stored and becomes the carriers suffix. */
    @Test
    public void startStoresServerPayWayAsCarriersSuffix() {
        // A sentinel set before launch lets the wait tell when the start-up fetch has replaced the
        // suffix.
        CKSDK.getInstance().setCarriersSubfix("unset");
        Activity app = AppRunner.launch().get();
        final SharedPreferences prefs = app.getSharedPreferences("payWay", Context.MODE_PRIVATE);

        AppRunner.waitFor("payway", () -> !"unset".equals(CKSDK.getInstance().getCarriersSubfix()));
        assertEquals("CMCC_MM", prefs.getString("payWay", null));
        assertEquals("CMCC_MM", CKSDK.getInstance().getCarriersSubfix());
    }

    private static void setWifi(Activity app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // With Wi-Fi as the active network, downloads skip the mobile-data question.
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    private static int id(Context context, String name) {
        // Looks the id up by name in the app's package. It returns 0 when there is no such id.
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static String text(Dialog dialog) {
        // A null dialog or a missing text view gives null instead of throwing, so waitFor keeps
        // polling.
        TextView tv = dialog == null ? null : (TextView) dialog.findViewById(id(dialog.getContext(), "tv"));
        return tv == null ? null : tv.getText().toString();
    }
}
