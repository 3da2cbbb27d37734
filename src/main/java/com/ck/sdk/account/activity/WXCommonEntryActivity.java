/*
 * Receives the WeChat SDK callback intent and passes it to the SDK's handler, which calls onReq or
 * onResp. A successful authorization's code is sent as a weixin login request through
 * WXLoginHttpAsyncTask. A failed or cancelled authorization shows a toast and reports failure to
 * CKAccountCenter. Every path finishes the activity.
 */
package com.ck.sdk.account.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.ck.sdk.CKSDK;
import com.ck.sdk.account.CKAccountCenter;
import com.ck.sdk.account.utils.ResourceUtils;
import com.ck.sdk.account.utils.WXLoginHttpAsyncTask;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.database.CkEventTool.EventType;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.RequestParamUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权结果的回调页，游戏包名下的 wxapi.WXEntryActivity 继承此类
 */
public class WXCommonEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String TAG = "WXCommonEntryActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleWXIntent();
    }

    private void handleWXIntent() {
        // Reads WX_APPID from SDKParams, so CKSDK.init must already have run in this process.
        String appId = CKSDK.getInstance().getSDKParams().getString("WX_APPID");
        boolean handled = WXAPIFactory.createWXAPI(this, appId, false).handleIntent(getIntent(), this);
        // An unrecognized intent gets no callback, so the activity closes here instead of staying
        // open and empty.
        if (!handled) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests coming from WeChat are not handled; the page just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtil.iT(TAG, "onResp errCode=" + resp.errCode);
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // A successful response that is not an auth response falls through and only finishes.
            if (resp instanceof SendAuth.Resp) {
                String code = ((SendAuth.Resp) resp).code;
                // 微信授权成功
                SubmitExtraDataUtil.submitOrSaveData(EventType.TYPE_WX_AUTH_SUC);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("wxLoginType", "code");
                    jo.put("code", code);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                RequestBean bean = RequestParamUtil.getLoginRequestBeanBySdkName(jo, "weixin");
                bean.addParam("payType", 121);
                // Uses the game activity from CKSDK rather than this one, because this activity
                // finishes right below while the request is still running. isAutoLogin false means
                // a failed login will not start authorization again.
                WXLoginHttpAsyncTask httpAsyncTask = new WXLoginHttpAsyncTask(CKSDK.getInstance().getContext(), CKAccountCenter.LoginType.WX.index, false);
                httpAsyncTask.execute(bean);
            }
        } else {
            // A user cancel and any other error code pick different string resources; both paths
            // report the same failure event and login result.
            String msgName = resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL
                    ? "ck_account_wx_auth_cancel" : "ck_account_wx_auth_fail";
            String msg = getString(ResourceUtils.getStringId(this, msgName));
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
            // 微信授权失败
            SubmitExtraDataUtil.submitOrSaveData(null, EventType.TYPE_WX_AUTH_FAIL, null, resp.errCode + "", msg, null);
            CKAccountCenter.getInstance().thirdLoginResult(CKAccountCenter.LoginType.WX.index, false);
        }
        finish();
    }
}
