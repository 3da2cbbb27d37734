package com.ck.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ck.sdk.AbstractSDKType;
import com.ck.sdk.PayParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.gardato.hyzl.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** The first commit's rules under jobs 20-23: CarriersUtil's operator mapping and RequestParamUtil's URLs. */
@RunWith(RobolectricTestRunner.class)
public class NetRulesTest {

    /** The SIM operator picks the pay channel: MM / WO / EGAME by default, or the game's own type per operator. */
    @Test
    public void carriersTypeFollowsSimOperator() {
        Context ctx = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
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
        String[][] cases = {
                {"46002", "CMCC_MM", "CMCC_ANDGAME"}, {"89860012", "CMCC_MM", "CMCC_ANDGAME"},
                {"46006", "CUCC_WO", "CUCC_KD"}, {"46011", "CTCC_EGAME", "CTCC_CTE"},
                {"31026", "CMCC_MM", "CMCC_ANDGAME"}, // any other operator: China Mobile's channel
        };
        for (String[] c : cases) {
            shadowOf(tm).setSimOperator(c[0]);
            assertEquals(c[0], c[1], CarriersUtil.getCarriersType(ctx, null));
            assertEquals(c[0], c[2], CarriersUtil.getCarriersType(ctx, game));
        }
    }

    /** Login, order and callback URLs come from the configured hosts, the SDK name and its version. */
    @Test
    public void requestUrlsFollowSdkNameAndVersion() {
        AppRunner.launch();
        String host = "http://127.0.0.1:38080";
        PayParams params = new PayParams();
        params.setProductId("gem_60");
        params.setPrice(600);
        params.setPayNotifyUrl("http://game.example/notify");

        RequestBean pay = RequestParamUtil.getPayRequesBeanBySdkName("alipay", 122, params);
        assertEquals(host + "/netpay/pay/alipay/", pay.getApiUrl());
        assertEquals(host + "/netpay/callback/alipay/1.1.0/", pay.getParam("notifyUrl"));
        assertEquals("http://game.example/notify", pay.getParam("payNotifyUrl"));
        assertEquals("122", pay.getParam("payType"));
        assertEquals(600, pay.getParam("price"));
        assertEquals(host + "/netpay/callback/unionpay/2.0/",
                RequestParamUtil.getPayRequesBeanBySdkName("unionpay", "2.0", 124, params).getParam("notifyUrl"));
        assertEquals("141", RequestParamUtil.getPayRequesBeanBySdkNameAndChannelPayType("mi", params).getParam("payType"));
        assertNull(RequestParamUtil.getPayRequesBeanBySdkName("", 122, params));
        assertEquals(host + "/ck/online/pay/order/", RequestParamUtil.getPayRequesBeanV1(null, 122, params).getApiUrl());

        RequestBean login = RequestParamUtil.getLoginRequesBeanBySdkName(null, "fb");
        assertEquals(host + "/netpay/login/fb/", login.getApiUrl());
        assertEquals("1.1.0", login.getParam("version"));
        assertEquals(host + "/ck/online/login/auth/", RequestParamUtil.getLoginRequestBean("10001", null).getApiUrl());

        Map<String, String> base = RequestParamUtil.getRequestBaseMap(host + "/ck/app/appversion/version");
        assertEquals("1095", base.get("ckAppId"));
        assertEquals("100", base.get("ckChannelId"));
        assertEquals(host + "/ck/app/appversion/version", base.get("url"));
    }
}
