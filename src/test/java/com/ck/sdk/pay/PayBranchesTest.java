/*
 * Checks the branches under the pay job with PayJobTest's helpers. It covers which server pay
 * types the cashier shows or starts directly, the two order paths switched by PAY_SDK_NAME, an
 * order the server refuses, and how Alipay result statuses end a payment. Server counts of orders
 * and events are read before an action and compared after, and the pay types a test sets are put
 * back after each test.
 */
package com.ck.sdk.pay;

import static com.ck.sdk.pay.PayJobTest.ALI;
import static com.ck.sdk.pay.PayJobTest.PAY_JSON;
import static com.ck.sdk.pay.PayJobTest.UNION;
import static com.ck.sdk.pay.PayJobTest.assertPaid;
import static com.ck.sdk.pay.PayJobTest.openCashier;
import static com.ck.sdk.pay.PayJobTest.payWith;
import static com.ck.sdk.pay.PayJobTest.plugin;
import static com.ck.sdk.pay.PayJobTest.sentPay;
import static com.ck.sdk.pay.PayJobTest.view;
import static com.ck.sdk.pay.PayJobTest.waitForEvents;
import static com.ck.sdk.pay.PayJobTest.waitForToasts;
import static com.ck.sdk.pay.PayJobTest.waitVisible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.ck.sdk.CKSDK;
import com.ck.sdk.SDKParams;
import com.ck.sdk.pay.activity.CKPayActivity;
import com.ck.server.CKServer;
import com.gardato.hyzl.AppRunner;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

/** The rules the pay job rests on: the pay list, the two order paths, a refused order, Alipay's result statuses. */
@RunWith(RobolectricTestRunner.class)
public class PayBranchesTest {

    /**
     * Tests that run later start again with the types 122 and 124, whatever an earlier test set.
     */
    @After
    public void restorePayTypes() {
        AppRunner.server().setPayTypes("122,124");
    }

    /** Switches the config's PAY_SDK_NAME of the running SDK (the next launch reads the asset again). */
    private static void setPaySdkName(boolean bySdkName) throws Exception {
        // Writes by reflection into the private params JSONObject of the running SDK's SDKParams,
        // so the change takes effect without a relaunch.
        Field params = SDKParams.class.getDeclaredField("params");
        params.setAccessible(true);
        ((JSONObject) params.get(CKSDK.getInstance().getSDKParams())).put("PAY_SDK_NAME", bySdkName);
    }

    @Test
    public void payListSkipsTypesWithoutClassStartsALoneTypeAndNeedsAChoice() throws Exception {
        CKServer server = AppRunner.server();
        server.setPayTypes("121,125,124"); // 121: its class is not in the app; 125: no class named
        CKPayActivity pay = openCashier(PAY_JSON);
        waitVisible(pay, UNION);
        assertEquals(View.GONE, view(pay, "ckpay_game_pay_wx_rb").getVisibility());
        assertEquals(View.GONE, view(pay, ALI).getVisibility());
        plugin(pay); // the only usable type starts without the pay button
        // The order just created is the last one the server recorded, and its payType is the one
        // usable type.
        assertEquals("124", server.orders().get(server.orders().size() - 1).get("payType"));

        server.setPayTypes("121,125");
        pay = openCashier(PAY_JSON);
        // With no usable type no option shows, so the test waits for the log line the cashier
        // writes for a type without a class name.
        AppRunner.waitFor("pay list", () -> ShadowLog.getLogsForTag("CKPayActivity").stream()
                .anyMatch(item -> "payType=没有配置对应的支付类名".equals(item.msg)));
        assertEquals(View.GONE, view(pay, UNION).getVisibility());
        int orders = server.orders().size();
        // Pressing pay with nothing chosen only toasts; the order count is unchanged.
        view(pay, "ckpay_game_pay_btn").performClick();
        assertEquals("未选择支付方式", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, server.orders().size());
    }

    @Test
    public void orderWithoutSdkNameWorksAndRefusedOrderFailsThePay() throws Exception {
        CKPayActivity pay = openCashier(PAY_JSON);
        waitVisible(pay, ALI);
        setPaySdkName(false); // V1 order URL: getSdkSwichUrl() + /ck/online/pay/order/
        try {
            Map<String, Object> order = payWith(pay, UNION);
            assertEquals("unionpay", order.get("sdk"));
            assertNull(order.get("notifyUrl")); // the by-name path sends /netpay/callback/<sdk>/...
            // The plugin gets the order id without its first two characters as tn: an orderId of
            // AB123 would give 123.
            assertEquals(((String) order.get("orderId")).substring(2), plugin(pay).getStringExtra("tn"));

            PayTask.setNextResultStatus("9000");
            order = payWith(pay, ALI);
            assertEquals("alipay", order.get("sdk"));
            assertNull(order.get("notifyUrl"));
            assertPaid(sentPay(), 122);
        } finally {
            // Restored in finally so that a failed assertion doesn't leave later tests on the
            // other order path.
            setPaySdkName(true);
        }

        int orders = AppRunner.server().orders().size();
        // Replacing every 600 in the pay JSON with 0 gets the order refused: the game gets code
        // 11, the user gets a toast, and no order is recorded.
        pay = openCashier(PAY_JSON.replace("600", "0"));
        waitVisible(pay, ALI);
        view(pay, ALI).performClick();
        view(pay, "ckpay_game_pay_btn").performClick();
        JSONObject failed = sentPay();
        assertEquals(11, failed.getInt("code"));
        assertEquals("获取订单失败", failed.getString("msg"));
        assertEquals("订单参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals(orders, AppRunner.server().orders().size());
    }

    /**
     * 6001 ends the payment as event 405 and 4000 as event 404. After both, two toasts have shown,
     * the last being the pay-failed text, and nothing was sent to the game under 18. 8000 counts
     * as paid and closes the cashier.
     */
    @Test
    public void alipayStatuses6001AndOtherFail8000Pays() throws Exception {
        CKServer server = AppRunner.server();
        int cancelled = server.eventCount(405);
        int failed = server.eventCount(404);
        CKPayActivity pay = openCashier(PAY_JSON);
        waitVisible(pay, ALI);

        PayTask.setNextResultStatus("6001");
        payWith(pay, ALI);
        waitForEvents(405, cancelled + 1);
        PayTask.setNextResultStatus("4000");
        payWith(pay, ALI);
        waitForEvents(404, failed + 1);
        waitForToasts(2);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertTrue(AppRunner.sentToJs(18).isEmpty());

        PayTask.setNextResultStatus("8000");
        payWith(pay, ALI);
        assertPaid(sentPay(), 122);
        assertTrue(pay.isFinishing());
    }
}
