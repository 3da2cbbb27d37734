/*
 * Builds RequestBean objects for login and pay calls, plus a small base parameter map. One private
 * builder makes every pay bean: it sets the action code, a default API URL from the switch URL,
 * and the order fields. The sdkName overloads all feed a single five-argument method. For online
 * games it swaps the API URL for a per-SDK path on the online host, and in every case it adds
 * payNotifyUrl and notifyUrl. Login beans follow the same pattern, using getLoginRequestBean and
 * getOnlineLoginUrl. An empty version falls back to "1.1.0" in the online callback path, as does
 * the login overload that takes no version.
 */
package com.ck.sdk.utils.net;

import android.text.TextUtils;

import com.ck.sdk.CKSDK;
import com.ck.sdk.Constants;
import com.ck.sdk.PayParams;
import com.ck.sdk.bean.RequestBean;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.LogUtil;

import java.util.HashMap;

public class RequestParamUtil {

    /**
     * Values are concatenated with "", so numeric ids become text, e.g. app id 12 is stored as
     * "12".
     */
    public static HashMap<String,String> getRequestBaseMap(String url){
        HashMap<String,String> params = new HashMap<String, String>();
        params.put("ckAppId",CKSDK.getInstance().getCKAppID()+"");
        params.put("ckChannelId",CKSDK.getInstance().getCurrChannel()+"");
        params.put("url",url);
        return params;
    }

    /** 
     *  登录动作 
     */  
    private final static int ACTION_LOGIN = 1001;  
  
    /** 
     *  支付动作 
     */  
    private final static int ACTION_PAY = 1002;  

    /** 
     *  默认版本号 
     */  
    private static final String sdknameDefaultVersion = "1.1.0";
  
  
    /** 
     *  封装登录请求对象 
     */  
    public static RequestBean getLoginRequestBean(final String version,final Object verifyInfo) {  
        final RequestBean requestBean = new RequestBean();  
  
        requestBean.setAction(ACTION_LOGIN);  
        // The default login URL is the online host plus the login suffix from Constants;
        // getLoginRequestBeanBySdkName replaces it for online games.
        requestBean.setApiUrl(CKSDK.getInstance().getOLHost()+ Constants.getloginAuthSuffix());
        requestBean.addParam("version", version);
        requestBean.addParam("verifyInfo", verifyInfo);
        /** 打印日志 */
        System.out.println(requestBean.toJson()) ;  
  
        return requestBean;  
    }  
  
    /** 
     *  封装支付请求对象 
     */  
    private static RequestBean getPayRequestBean(final Object verifyInfo,final String version , final String prodId,
												 final int payType,final String extension,final int price) {
        final RequestBean requestBean = new RequestBean();  
  
        requestBean.setAction(ACTION_PAY);  
        // Pay requests default to the switch URL, not the online host that login uses.
        requestBean.setApiUrl(CKSDK.getInstance().getSdkSwichUrl() + Constants.getPayParamSuffix());
        requestBean.addParam("userId", CKUser.getUserId());
        requestBean.addParam("gameOnline", 1);
        requestBean.addParam("version", version);
        requestBean.addParam("price", price);
        requestBean.addParam("productId", prodId);
        // payType is sent as a string, while price and gameOnline are added as ints.
        requestBean.addParam("payType", payType+"");
        requestBean.addParam("verifyInfo", verifyInfo);
        requestBean.addParam("extension", extension);
        /** 打印日志 */
        System.out.println(requestBean.toJson()) ;  
  
        return requestBean;  
    }

	public static RequestBean getPayRequestBeanV1(Object verifyInfo,int payType,PayParams params){
		// Uses an empty version and no sdkName, so the switch-URL default is kept and no notify
		// URLs are added.
		return getPayRequestBean(verifyInfo,"",params.getProductId(),payType,params.getExtension(),params.getPrice());
	}

	/**
	 * Both overloads fix payType at 141 with an empty version; this one passes null verifyInfo.
	 */
	public static RequestBean getPayRequestBeanBySdkNameAndChannelPayType(String sdkName,PayParams params){
		int payType = 141;	//默认渠道支付类型
		return getPayRequestBeanBySdkName(null,sdkName,"",payType,params);
	}
	public static RequestBean getPayRequestBeanBySdkNameAndChannelPayType(Object verifyInfo,String sdkName,PayParams params){
		int payType = 141;	//默认渠道支付类型
		return getPayRequestBeanBySdkName(verifyInfo,sdkName,"",payType,params);
	}

	public static RequestBean getPayRequestBeanBySdkName(String sdkName,int payType,PayParams params){
		return getPayRequestBeanBySdkName(null,sdkName,"",payType,params);
	}
	public static RequestBean getPayRequestBeanBySdkName(Object verifyInfo,String sdkName,int payType,PayParams params){
		return getPayRequestBeanBySdkName(verifyInfo,sdkName,"",payType,params);
	}

	public static RequestBean getPayRequestBeanBySdkName(String sdkName,String version,int payType,PayParams params){
		return getPayRequestBeanBySdkName(null,sdkName,version,payType,params);
	}

	public static RequestBean getPayRequestBeanBySdkName(Object verifyInfo,String sdkName,String version,int payType,PayParams params){
		RequestBean requestBean = null;
		// Returns null when sdkName is empty or params is null, so callers must check the result
		// before using it.
		if(!TextUtils.isEmpty(sdkName) && params != null){
			requestBean = getPayRequestBean(verifyInfo,version,params.getProductId(),payType,params.getExtension(),params.getPrice());
			if(CKSDK.getInstance().isOnlineGame()){
				// For online games the order URL becomes a per-SDK path, e.g. sdkName "abc" gives
				// the online host plus "/netpay/pay/abc/".
				requestBean.setApiUrl(getOnlinePayOrderUrl(sdkName));
			}
			requestBean.addParam("payNotifyUrl",params.getPayNotifyUrl());
			// For games that are not online, notifyUrl is added as an empty string.
			requestBean.addParam("notifyUrl",getChannelCallbackUrl(sdkName,version));
		} else {
			LogUtil.iT("","下单必要参数缺失");
		}
		return requestBean;
	}

	public static RequestBean getLoginRequestBeanBySdkName(Object verifyInfo,String sdkName,String version){
		// For games that are not online, the bean keeps the default login URL set by
		// getLoginRequestBean.
		RequestBean requestBean = getLoginRequestBean(version,verifyInfo);
		if(CKSDK.getInstance().isOnlineGame()){
			requestBean.setApiUrl(getOnlineLoginUrl(sdkName));
		}
		return requestBean;
	}

	public static RequestBean getLoginRequestBeanBySdkName(Object verifyInfo,String sdkName){
		// Sends "1.1.0" as the version parameter; the login URL itself does not include the
		// version.
		return getLoginRequestBeanBySdkName(verifyInfo,sdkName,sdknameDefaultVersion);
	}

	private static String getOnlinePayOrderUrl(String sdkName){
		String url =CKSDK.getInstance().getOLHost()+"/netpay/pay/"+sdkName+"/";
		LogUtil.iT("","网游下单地址： "+url);
		return url;
	}

	private static String getChannelCallbackUrl(String sdkName,String version){
		String url = "";
		// The callback URL stays "" unless the game is online.
		if(CKSDK.getInstance().isOnlineGame()){
			url = getOnlineChannelCallbackUrl(sdkName,version);
		}
		LogUtil.iT("","渠道回调地址： "+url);
		return url;
	}

	private static String getOnlineChannelCallbackUrl(String sdkName,String version){
		String url = "";
		// A null or empty version falls back to the default, e.g. sdkName "abc" with version ""
		// gives the online host plus "/netpay/callback/abc/1.1.0/".
		if(!TextUtils.isEmpty(version)){
			url =CKSDK.getInstance().getOLHost()+"/netpay/callback/"+sdkName+"/"+version+"/";
		} else {
			url =CKSDK.getInstance().getOLHost()+"/netpay/callback/"+sdkName+"/"+sdknameDefaultVersion+"/";
		}
		return url;
	}

	private static String getOnlineLoginUrl(String sdkName){
		String url =CKSDK.getInstance().getOLHost()+"/netpay/login/"+sdkName+"/";
		LogUtil.iT("","网游登录地址： "+url);
		return url;
	}

}
