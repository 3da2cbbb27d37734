/*
 * Drives the pay flow under Robolectric: the game's CK_PAY message starts the cashier activity, a
 * press on the pay button makes the shared CKServer record an order, and the answer is read back
 * from the scripts sent to the game. Every helper works against AppRunner's single server and the
 * main looper, and each wait helper idles that looper while polling, because server replies come
 * from real threads. Each test first gets an unpaid answer and checks that the cashier stays open
 * or reports a cancel, then arranges a paid answer and checks that the game gets the product,
 * price and pay type.
 */
package com.ck.sdk.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ck.sdk.pay.activity.CKPayActivity;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;
import com.unionpay.UPPayAssistEx;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.javascript.PlatformHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** Job 14: the game's CK_PAY opens the cashier, the order comes from the server, the billing answer reaches the game. */
@RunWith(RobolectricTestRunner.class)
public class PayJobTest {

    /**
     * The price 600 is in fen: the cashier is expected to show it as 6.0 元, and the server records
     * it as 600.
     */
    static final String PAY_JSON = "{\"productId\":\"gem_60\",\"productName\":\"60钻石\",\"price\":600,"
            + "\"extension\":\"role-7\",\"payNotifyUrl\":\"http://game.example/notify\"}";
    /**
     * Radio button id names, resolved at run time by view(); the tests expect them to give pay
     * types 122 and 124.
     */
    static final String ALI = "ckpay_game_pay_ali_rb";
    static final String UNION = "ckpay_game_pay_yinlian_rb";

    /** Launches the app, the game sends CK_PAY; returns the cashier the game activity started. */
    static CKPayActivity openCashier(String payJson) {
        AppActivity app = AppRunner.launch().get();
        AppRunner.idle();
        PlatformHelper.sendToSDK(PlatformHelper.CK_PAY, payJson);
        AppRunner.idle();
        // This takes the oldest start the game activity made that no one has read yet, so the
        // class check below fails if something else was started before the cashier.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("cashier not started", intent);
        assertEquals(CKPayActivity.class.getName(), intent.getComponent().getClassName());
        // setup() creates, starts and resumes the cashier with the captured intent, so it reads
        // the same payJson the game sent.
        return Robolectric.buildActivity(CKPayActivity.class, intent).setup().get();
    }

    static void waitVisible(final Activity a, final String id) {
        // A view that a network callback shows only changes once the looper runs, which is why
        // this polls through waitFor instead of checking once.
        AppRunner.waitFor(id, () -> view(a, id).getVisibility() == View.VISIBLE);
    }

    static View view(Activity a, String id) {
        // Ids are looked up by name in the app's package, the same way the string ids in the tests
        // are written.
        return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
    }

    static String text(Activity a, String id) {
        return ((TextView) view(a, id)).getText().toString();
    }

    /** Picks the pay type's radio button, presses pay and waits until the server made one more order. */
    static Map<String, Object> payWith(Activity pay, String radioId) {
        final CKServer server = AppRunner.server();
        // The count is taken before the clicks so the wait can spot the new order; the server
        // appends orders as they are made, so the newest is last.
        final int before = server.orders().size();
        view(pay, radioId).performClick();
        view(pay, "ckpay_game_pay_btn").performClick();
        AppRunner.waitFor("order", () -> server.orders().size() > before);
        List<Map<String, Object>> orders = server.orders();
        return orders.get(orders.size() - 1);
    }

    /** The intent of the UnionPay plugin the cashier started for a result (Robolectric lists every start there). */
    static Intent plugin(Activity pay) {
        final ShadowActivity shadow = shadowOf(pay);
        // A one-element array, because the lambda cannot assign a local variable.
        final Intent[] found = new Intent[1];
        AppRunner.waitFor("UnionPay plugin", () -> {
            ShadowActivity.IntentForResult next;
            // Drains Robolectric's queue of starts-for-result and stops at the first UnionPay pay
            // action; entries with other actions are consumed and dropped.
            while (found[0] == null && (next = shadow.getNextStartedActivityForResult()) != null) {
                found[0] = UPPayAssistEx.ACTION_PAY.equals(next.intent.getAction()) ? next.intent : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    static void waitForToasts(final int count) {
        // shownToastCount counts every toast shown during the test, so count is a total, not a
        // number of new toasts.
        AppRunner.waitFor(count + " toasts", () -> ShadowToast.shownToastCount() >= count);
    }

    static void waitForEvents(final int type, final int count) {
        // eventCount is cumulative on the shared server, so callers pass a total based on a count
        // taken earlier.
        AppRunner.waitFor("event " + type, () -> AppRunner.server().eventCount(type) >= count);
    }

    /** Waits for the game's CK_PAY answer and returns the JSON of the only one sent. */
    static JSONObject sentPay() throws Exception {
        AppRunner.waitFor("answer to the game", () -> !AppRunner.sentToJs(PlatformHelper.CK_PAY).isEmpty());
        // Idling once more after the first answer lets a duplicate answer arrive before the size
        // check.
        AppRunner.idle();
        List<String> sent = AppRunner.sentToJs(PlatformHelper.CK_PAY);
        assertEquals(sent.toString(), 1, sent.size());
        String js = sent.get(0);
        // The JSON is the text between the first and the last double quote, with \" turned back
        // into "; for example sendToJs(code,"{\"price\":600}") gives {"price":600}.
        return new JSONObject(js.substring(js.indexOf('"') + 1, js.lastIndexOf('"')).replace("\\\"", "\""));
    }

    static void assertPaid(JSONObject result, int payType) throws Exception {
        assertEquals("gem_60", result.getString("productId"));
        assertEquals("60钻石", result.getString("productName"));
        assertEquals(600, result.getInt("price"));
        assertEquals(payType, result.getInt("payType"));
    }

    /**
     * The server stores price as a long and payType as text, hence 600L next to "122".
     */
    static void assertOrder(Map<String, Object> order, String sdk, String payType) {
        assertEquals(sdk, order.get("sdk"));
        assertEquals(payType, order.get("payType"));
        assertEquals("gem_60", order.get("productId"));
        assertEquals(600L, order.get("price"));
        assertEquals("role-7", order.get("extension"));
    }

    @Test
    public void alipayOrderUnpaidThenPaidReachesGame() throws Exception {
        CKServer server = AppRunner.server();
        // With pay types 122 and 124 the cashier is expected to show the Alipay and UnionPay
        // buttons and hide the WeChat one.
        server.setPayTypes("122,124");
        // Taken before the order, so the wait below looks for exactly one more type-401 event.
        int orderEvents = server.eventCount(401);
        CKPayActivity pay = openCashier(PAY_JSON);
        waitVisible(pay, ALI);
        assertEquals(View.VISIBLE, view(pay, UNION).getVisibility());
        assertEquals(View.GONE, view(pay, "ckpay_game_pay_wx_rb").getVisibility());
        assertEquals("60钻石", text(pay, "ckpay_game_product_name"));
        assertEquals("6.0 元", text(pay, "ckpay_game_product_amount"));

        Map<String, Object> order = payWith(pay, ALI);
        assertOrder(order, "alipay", "122");
        assertEquals("http://game.example/notify", order.get("payNotifyUrl"));
        waitForToasts(1); // the stand-in answers unpaid: the cashier stays open for another try
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        waitForEvents(401, orderEvents + 1);
        Object orderedProduct = null;
        // Event fields are parsed by Gson with whole numbers as Long, so type is compared as a
        // Long; the loop keeps the last matching event's pay_code.
        for (Map<String, Object> event : server.events()) {
            if (Long.valueOf(401).equals(event.get("type"))) {
                orderedProduct = event.get("pay_code");
            }
        }
        assertEquals("gem_60", orderedProduct); // the order's event carries the product
        // An unpaid answer sends nothing to the game while the cashier stays open.
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_PAY).isEmpty());
        assertFalse(pay.isFinishing());

        // Arranges the next Alipay answer as status 9000, which the cashier is expected to treat
        // as paid; the retry below makes a second order.
        PayTask.setNextResultStatus("9000");
        payWith(pay, ALI);
        assertPaid(sentPay(), 122);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void unionPayUnpaidGivesGameTheFailureThenPaidReachesGame() throws Exception {
        AppRunner.server().setPayTypes("122,124");
        CKPayActivity pay = openCashier(PAY_JSON);
        waitVisible(pay, UNION);

        Map<String, Object> order = payWith(pay, UNION);
        assertOrder(order, "unionpay", "124");
        Intent started = plugin(pay);
        // The server's tn is the orderId without its two-letter "CK" prefix, and the plugin intent
        // must carry it.
        assertEquals(((String) order.get("orderId")).substring(2), started.getStringExtra("tn"));
        shadowOf(pay).receiveResult(started, Activity.RESULT_OK, UPPayAssistEx.resultIntent());
        waitForToasts(1);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.sentToJs(PlatformHelper.CK_PAY).isEmpty());
        pay.onBackPressed(); // the player leaves the cashier after the unpaid answer: the game gets the failure
        JSONObject failed = sentPay();
        // Leaving after an unpaid answer is reported as code 11, a cancel.
        assertEquals(11, failed.getInt("code"));
        assertEquals("支付取消", failed.getString("msg"));
        assertTrue(pay.isFinishing());

        // openCashier relaunches the app, and the launch clears the evaluated scripts, so sentPay
        // below sees only the second answer.
        pay = openCashier(PAY_JSON);
        waitVisible(pay, UNION);
        payWith(pay, UNION);
        started = plugin(pay);
        pay.onActivityResult(1, Activity.RESULT_OK, new Intent()); // another screen's result while the plugin is open
        // Set before the plugin's result is delivered, so this time the result reads as paid.
        UPPayAssistEx.setNextPayResult("success");
        shadowOf(pay).receiveResult(started, Activity.RESULT_OK, UPPayAssistEx.resultIntent());
        assertPaid(sentPay(), 124);
        assertTrue(pay.isFinishing());
    }
}
