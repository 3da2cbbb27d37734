/*
 * Requests the app's configuration from the SDK server and hands the reply to the user and ad
 * plugins. One shared instance collects request types in a set and extra parameters in a single
 * request bean, so anything added before getCfgparam is sent with that call. A successful reply is
 * cached whole in shared preferences and passed to CKUser, and its ad section is cached and passed
 * to CKAd. A flag also lets the exit dialog be shown once.
 */
package com.ck.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.plugin.CKAd;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.files.SPUtil;
import com.ck.sdk.utils.net.HttpAsyncTask;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * @Description:从服务器读取配置参数
 *
 */
public class GetCfgParamUtil {
    String ONEACKTIMES = "oneAckTimes", TWOEACKTIMES = "twoAckTimes";
    /**
     * Request types are sent as one comma-joined value; because this is a set, a type added twice
     * is sent once.
     */
    private Set<String> rqTypeSet = new HashSet<String>();
    RequestBean cfgparamRequestBean = new RequestBean();
    private boolean alreadyShowExitDialog;
    private static GetCfgParamUtil instance;

    /**
     * Created lazily on the first call and reused afterwards.
     */
    public static GetCfgParamUtil getInstance() {
        if (instance == null) {
            instance = new GetCfgParamUtil();
        }
        return instance;
    }

    private int getTimes(Context context, String key) {
        return SPUtil.getInt(context, key, 0);
    }

    public void addCfgparamRequestBean(String key, String value) {
        cfgparamRequestBean.addParam(key, value);
    }

    public void addRqTypeAdd(String value) {
        rqTypeSet.add(value);
    }

    public void getCfgparam() {
        addRqTypeAdd("gamePersonal");
        if (rqTypeSet.size() < 1) {
            LogUtil.iT("rqTypeSet", " 为空，不请求服务器");
            return;
        }
        LogUtil.iT("getInitData", "getInitData begin");

        String strValue = "";
        // The types are joined in the set's iteration order, so types a and b give either "a,b" or
        // "b,a".
        Iterator<String> it = rqTypeSet.iterator();
        int i = 0;
        while (it.hasNext()) {
            if (i == 0) {
                strValue += it.next();
            } else {
                strValue += "," + it.next();
            }
            i++;
        }
        String strUrl = CKSDK.getInstance().getSdkSwichUrl()
                + "/ck/app/getCfgparam";
        cfgparamRequestBean.addParam("rqType", strValue);
        cfgparamRequestBean.addParam("mmAppId", CKSDK.getInstance().getMmAppID());
        cfgparamRequestBean.addParam("versionName",
                DeviceUtil.getVersionName(CKSDK.getInstance().getContext()));
        String carriers = CKSDK.getInstance().getCarriersSubfix();
        // Only the first four characters of the suffix are sent, so CMCC_MM becomes CMCC. This
        // expects a suffix of at least four characters, and an empty suffix sends null. The full
        // suffix goes in carriers_type.
        if (TextUtils.isEmpty(carriers)) {
            carriers = null;
        } else {
            carriers = carriers.substring(0, 4);
        }
        cfgparamRequestBean.addParam("carriers", carriers);
        String carriersType = CKSDK.getInstance().getCarriersSubfix();
        cfgparamRequestBean.addParam("carriers_type", carriersType);
        cfgparamRequestBean.addParam("imsi",
                DeviceUtil.getIMSI(CKSDK.getInstance().getContext()));
        cfgparamRequestBean.addParam("simNO",
                DeviceUtil.getSIM(CKSDK.getInstance().getContext()));
        cfgparamRequestBean.addParam("os", DeviceUtil.getOS());
        String signMD5 = DeviceUtil.getSignMd5(CKSDK.getInstance().getContext());
        // The signature digest is sent upper-cased, or null when there is none.
        cfgparamRequestBean.addParam("signMD5", null != signMD5 ? signMD5.toUpperCase() : signMD5);
        cfgparamRequestBean.addParam("phone_model", DeviceUtil.getMobileModel());// 机型
        cfgparamRequestBean.setApiUrl(strUrl);
        new HttpAsyncTask<JSONObject>(CKSDK.getInstance().getContext()) {

            @Override
            protected void onPostExecute(JSONObject result) {
                super.onPostExecute(result);
                if (null != result) {
                    try {
                        // Only resultCode 0 counts as success. Any other code, or a reply that is
                        // null or has no resultCode, leaves the cached config and the plugins
                        // untouched.
                        if (result.getInt("resultCode") == 0) {
                            SPUtil.setString(mContext, "cfgparam",
                                    result.toString());
                            CKUser.getInstance().asyncAction(result.toString(),
                                    CKUser.ASYNACTION_TYPE0);
                            asynActionAD(result, 1);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute(cfgparamRequestBean);
    }

    /**
     * Prefers androidad when present, but switches to androidadv2 if androidad fails and
     * androidadv2 succeeds. A section with no resultCode counts as success, because optInt then
     * gives 0. If neither succeeds, the cached ad_config is cleared, yet CKAd still receives
     * androidad if it exists, otherwise androidadv2, which may be null.
     */
    private void asynActionAD(JSONObject result, int adtipsType) {
        JSONObject androidad = result.optJSONObject("androidad");
        JSONObject androidadv2 = result.optJSONObject("androidadv2");
        JSONObject adConfig = null != androidad ? androidad : androidadv2;
        if (null != androidad && androidad.optInt("resultCode") == 0) {
            SPUtil.setString(CKSDK.getInstance().getContext(), "ad_config",
                    androidad.toString());
        } else if (null != androidadv2
                && androidadv2.optInt("resultCode") == 0) {
            SPUtil.setString(CKSDK.getInstance().getContext(), "ad_config",
                    androidadv2.toString());
            adConfig = androidadv2;
        } else {
            SPUtil.setString(CKSDK.getInstance().getContext(), "ad_config", null);
        }
        CKAd.getInstance().asynAction(adConfig, adtipsType);
    }

    public void removeRqTypeAdd(String value) {
        rqTypeSet.remove(value);
    }

    /**
     * 是否已经显示了退出dialog，首次调用时标记为已显示并返回false
     */
    public synchronized boolean isAlreadyShowExitDialog() {
        // The first call sets the flag and returns false, so only the first caller is told to show
        // the dialog until the setter clears the flag.
        if (!alreadyShowExitDialog) {
            setAlreadyShowExitDialog(true);
            return false;
        }
        return alreadyShowExitDialog;
    }

    public void setAlreadyShowExitDialog(boolean alreadyShowExitDialog) {
        this.alreadyShowExitDialog = alreadyShowExitDialog;
    }
}
