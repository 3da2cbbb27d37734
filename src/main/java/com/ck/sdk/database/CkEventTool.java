/*
 * Builds analytics event records and hands them to the local event database. Every public setter
 * except the Context overload of setEvent takes the same path: getBaseEventBean makes a record
 * stamped with the session id, a per-session sequence number and the time. buildBaseEventData then
 * builds a JSON payload of session, app, channel, device, role and SDK-version fields, the setter
 * adds its type and detail keys, and addEvent stores the payload text on the record and passes it
 * to CkEventDaoDbImpl. The sequence counter in CKApplication is shared state, and the payload
 * works out its copy from the counter after the record took a number, so the record must be made
 * first. A JSON error is printed, and each method either still stores the event or drops it.
 */
package com.ck.sdk.database;

import android.content.Context;

import com.ck.sdk.CKApplication;
import com.ck.sdk.CKSDK;
import com.ck.sdk.bean.CkEventBean;
import com.ck.sdk.bean.UserExtraData;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.DeviceInfo;
import com.ck.sdk.utils.DeviceUtil;
import com.ck.sdk.utils.GameState;
import com.ck.sdk.utils.files.SPUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CkEventTool {

	private static final String TAG = "CkEventTool";

	/**
	 * Payload key for the numeric code from EventType; every setter here writes it, so it is the
	 * field that tells stored events apart.
	 */
	public static final String TYPE = "type";
	/**
	 * 事件类型相关
	 */
	public class EventType {
		/**
		 * Many groups use a base value, base plus 2 for success and base plus 4 for failure
		 * (register is 110, 112, 114), but create role and login role break this with 101 and 201
		 * for success, so read each value rather than deriving it from its group.
		 */
		public static final int TYPE_BEFORE_INIT = 0;
		public static final int TYPE_INIT = 1;
		public static final int TYPE_EXIT = 2;
		public static final int TYPE_PAY_START = 3;
		public static final int TYPE_PAY_SUCCESS = 4;
		public static final int TYPE_PAY_FAIL = 5;
		public static final int TYPE_QUICK_REGISTER = 100;
		public static final int TYPE_CREATE_ROLE_SUC = 101;
		public static final int TYPE_QUICK_REGISTER_SUC = 102;
		public static final int TYPE_QUICK_REGISTER_FAIL = 104;
		public static final int TYPE_REGISTER = 110;
		public static final int TYPE_REGISTER_SUC = 112;
		public static final int TYPE_REGISTER_FAIL = 114;
		public static final int TYPE_WX_AUTH = 120;
		public static final int TYPE_WX_AUTH_SUC = 122;
		public static final int TYPE_WX_AUTH_FAIL = 124;
		public static final int TYPE_GET_RONE = 300;
		public static final int TYPE_GET_RONE_SUC = 302;
		public static final int TYPE_GET_RONE_FAIL = 304;
		public static final int TYPE_ENTER_ZONE = 310;
		public static final int TYPE_ENTER_ZONE_SUC = 312;
		public static final int TYPE_ENTER_ZONE_FAIL = 314;
		public static final int TYPE_CREATE_ROLE = 150;
		public static final int TYPE_CREATE_ROLE_FAIL = 154;
		public static final int TYPE_LOGIN_ROLE = 250;
		public static final int TYPE_LOGIN_ROLE_SUC = 201;
		public static final int TYPE_LOGIN_ROLE_FAIL = 254;
		public static final int TYPE_PAY_OL = 400;
		public static final int TYPE_PAY_OL_SUC = 402;
		public static final int TYPE_PAY_OL_FAIL = 404;
		public static final int TYPE_ROLE_UPGRADE = 1101;
		public static final int TYPE_FINISH_GREENHAND = 1001;
		public static final int TYPE_PAY_OL_CANCEL = 403;
		public static final int TYPE_PAY_OL_THIRD_CANCEL = 405;
		public static final int TYPE_PAY_OL_UNKNOW = 406;
		public static final int TYPE_PAY_OL_CKSELF_PAY = 401;
		public static final int TYPE_CHANNEL_LOGIN = 200;
		public static final int TYPE_CHANNEL_LOGIN_SUC = 202;
		public static final int TYPE_GAME_CALL_LOGIN = 205;
		public static final int TYPE_CK_LOGIN_SHOW = 206;
		public static final int TYPE_BACK_TO_LOGIN_VIEW = 207;
		public static final int TYPE_CHANNEL_LOGIN_CANCEL = 208;
		public static final int TYPE_LOGIN = 210;
		public static final int TYPE_LOGIN_SUC = 212;
		public static final int TYPE_LOGIN_CANCEL = 213;
		public static final int TYPE_LOGIN_FAIL = 214;
		public static final int TYPE_WX_LOGIN = 220;
		public static final int TYPE_WX_LOGIN_SUC = 222;
		public static final int TYPE_WX_LOGIN_FAIL = 224;
	}
	
	/** 事件公共属性相关 */
	public static final String EVENT_SID = "sid";
	/**
	 * Holds the per-session sequence number, meant to match the sid_index field of the record the
	 * payload is stored on.
	 */
	public static final String EVENT_SID_INDEX = "sid_index";
	public static final String EVENT_IMEI = "imei";
	public static final String EVENT_ACCID = "accid";
	public static final String EVENT_CKAPP_ID = "ckappid";
	public static final String EVENT_SUB_CKAPP_ID = "sub_ckappid";
	public static final String EVENT_MM_APP_ID = "mm_app_id";
	public static final String EVENT_CHANNEL_ID = "channelid";
	public static final String EVENT_SUB_CHANNEL_ID = "sub_channelid";
	public static final String EVENT_IMSI = "imsi";
	public static final String EVENT_OCCUR_TIME = "occur_time";
	public static final String EVENT_NET_TYPE = "net_type";
	public static final String EVENT_VERSION_NAME = "version_name";
	public static final String EVENT_VERSION_CODE = "version_code";
	public static final String EVENT_PHONE_MODEL = "phone_model";
	public static final String EVENT_OS_VERSION = "os_version";
	public static final String EVENT_OS_VERSION_NAME = "os_version_name";
	public static final String EVENT_LANG = "lang";
	public static final String EVENT_SIGN_MD5 = "sign_md5";
	public static final String EVENT_CPU_INFO = "cpu_info";

	/**
	 * Only buildBaseEventData writes this key; the Context overload of setEvent builds its payload
	 * without it.
	 */
	public static final String EVENT_ANDROID_ID = "android_id";
	/**
	 * CP gamedata argument
	 */
	public static final String EVENT_CP_ROLEID = "cp_role_id";
	public static final String EVENT_CP_SERVERID = "cp_server_id";
	public static final String EVENT_CP_ROLE_LEVEL = "cp_role_level";

	/** SDK相关版本 **/
	public static final String EVENT_SDK_VERSION_CK = "sdk_version_ck";
	public static final String EVENT_SDK_VERSION_ACCOUNT = "sdk_version_account";
	public static final String EVENT_SDK_VERSION_PAY = "sdk_version_pay";

	/** 第一次启动游戏时间 **/
	public static final String EVENT_FIRST_STARTUP_TIME = "first_startup_time";
	/** 当前启动游戏时间毫秒数 **/
	public static final String EVENT_RUNTIME_MILLISECONDS = "runtime_milliseconds";
	
	/** 支付发起方SDK **/
	public static final String EVENT_PAY_SDK = "pay_sdk";

	public static final String EVENT_PAY_ORDER = "pay_order";
	/**
	 * Written as a long by pay but as a String by setOlEvent, so stored values under this key can
	 * differ in JSON type.
	 */
	public static final String EVENT_PAY_CODE = "pay_code";
	public static final String EVENT_PAY_NUMBER = "pay_number";

	/** 支付错误码 ,错误信息 */
	public static final String EVENT_PAY_ERRCODE = "pay_err_code";
	public static final String EVENT_PAY_ERRMSG = "pay_err_msg";

	/** 游戏内货币信息相关 */
	 private static String EVENT_COIN = "coin"; 
	 private static String EVENT_DIAMOND = "diamond";
	 private static String EVENT_VIT = "vit";
	 /**
	  * Milliseconds since the first recorded start, written only by gameDataCustomAddEvent and so
	  * only on init events.
	  */
	 private static String EVENT_EXIST_DURATION = "exist_duration";
	 private static String EVENT_CODE = "code";//error code
	 private static String EVENT_MESSAGE = "message";//error message
	
	/**
	 * Used by setOlEvent; setPayFail writes its errors under the separate pay_err_code and
	 * pay_err_msg keys instead.
	 */
	public static final String EVENT_ERR_CODE="err_code";
	
	public static final String EVENT_ERR_MSG="err_msg";
	 

	/**
	 * 游戏进入和退出事件类型
	 */
	public static void setInit() {
		// Init goes through gameDataCustomAddEvent rather than addEvent, so init events also carry
		// exist_duration when a first start time is stored.
		CkEventBean bean = getBaseEventBean();
		JSONObject eventDataJson = buildBaseEventData();
		try {
			eventDataJson.put(TYPE, EventType.TYPE_INIT);
			gameDataCustomAddEvent(bean, eventDataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setExit(int exitCode) {
		CkEventBean bean = getBaseEventBean();
		JSONObject eventDataJson = buildBaseEventData();
		try {
			// The caller's exit code is stored unchanged under exit_type beside the exit type
			// code.
			eventDataJson.put("exit_type", exitCode);
			eventDataJson.put(TYPE, EventType.TYPE_EXIT);
			addEvent(bean, eventDataJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public static void setPayStart(String paySDK, long code, int number) {

		// Start and success share pay() and differ only in the type code they pass.
		pay(EventType.TYPE_PAY_START, paySDK, code, number);

	}

	public static void setPaySuccess(String paySDK, long code, int number) {

		pay(EventType.TYPE_PAY_SUCCESS, paySDK, code, number);
	}

	public static void setPayFail(String paySDK, String err_code, String err_msg) {

		CkEventBean bean = getBaseEventBean();
		JSONObject eventDataJson = buildBaseEventData();
		try {
			eventDataJson.put(TYPE, EventType.TYPE_PAY_FAIL);
			eventDataJson.put(EVENT_PAY_SDK, paySDK);
			eventDataJson.put(EVENT_PAY_ERRCODE, err_code);
			// A null message leaves the key out. Longer messages are cut to their first 200
			// characters: a 250-character message is stored as 200, and one of exactly 200 is
			// unchanged.
			if(err_msg != null){
				if(err_msg.length() >= 200){
					err_msg = err_msg.substring(0, 200);
				}
				eventDataJson.put(EVENT_PAY_ERRMSG, err_msg);
			}

			// addEvent sits inside the try, so a failed put drops the whole event instead of
			// storing a partial one.
			addEvent(bean, eventDataJson);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	 /**
	  * Shared body for pay start and success: the code is written as a long and the count as an
	  * int next to the pay SDK name.
	  */
	 private static void pay(int type, String paySDK, long code, int number) {
	 
	 CkEventBean bean = getBaseEventBean();
	 JSONObject eventDataJson = buildBaseEventData();
	 try {
	 eventDataJson.put(TYPE, type);
	 eventDataJson.put(EVENT_PAY_SDK, paySDK);
	 eventDataJson.put(EVENT_PAY_CODE, code);
	 eventDataJson.put(EVENT_PAY_NUMBER, number);
	 addEvent(bean, eventDataJson);
	 } catch (JSONException e) {
	 e.printStackTrace();
	 }
	 }
	
	/**
	 *
	 * 游戏状态记录类
	 */
	public class ViewState {
		/**
		 * -1 marks an unknown view, and the known views are numbered 1 to 4.
		 */
		public static final int STATE_UNKNOW = -1;
		public static final int STATE_LEVEL = 1;
		public static final int STATE_SETTLEMENT = 2;
		public static final int STATE_MAINVIEW = 3;
		public static final int STATE_STORE = 4;
	}

	/**
	 * 将游戏中的信息记录下来
	 *
	 * @param bean
	 *            事件的基本数据
	 * @param jsonObject
	 *            事件的属性
	 */
	private static void gameDataCustomAddEvent(CkEventBean bean,
			JSONObject jsonObject) {
		try {
			// The default of -1 marks a first start time that was never stored, and only a
			// positive value yields a duration. With a stored 1,000,000 and a current time of
			// 1,060,000, exist_duration is 60,000.
			long timeDuration = SPUtil.getLong(CKSDK.getInstance().getContext(),
					CKUser.USERFIRSTSTARTTIME, -1L);
			if (timeDuration > 0) {
				timeDuration = System.currentTimeMillis() - timeDuration;
				jsonObject.put(EVENT_EXIST_DURATION, timeDuration);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Called outside the try, so the event is still stored when adding exist_duration failed.
		addEvent(bean, jsonObject);

	}

	/**
	 * 在线支付统计
	 *
	 * @param type
	 *            //支付变现类型
	 * @param pay_sdk
	 *            //支付渠道";
	 * @param err_code
	 *            //错误代码
	 * @param err_msg
	 *            //错误信息
	 * @param pay_code
	 *            //批价
	 *
	 *            PayOL online
	 */
	public static void setOlEvent(int type, String pay_sdk, String err_code,
			String err_msg, String pay_code) {

		CkEventBean bean = getBaseEventBean();

		JSONObject jsonObject = buildBaseEventData();

		try {
			// Unlike setPayFail, nothing here is truncated. org.json's put removes the key for a
			// null value, so any null argument simply leaves its key out of the payload.
			jsonObject.put(TYPE, type);
			jsonObject.put(EVENT_PAY_SDK, pay_sdk);
			jsonObject.put(CkEventTool.EVENT_ERR_CODE, err_code);
			jsonObject.put(CkEventTool.EVENT_ERR_MSG, err_msg);
			jsonObject.put(EVENT_PAY_CODE, pay_code);
			addEvent(bean, jsonObject);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 错误码统计
	 *
	 * @param type
	 * @param code
	 * @param message
	 */
	private static void setEvent(int type, int code, String message) {
		// Adds a numeric code and a message to the base payload under the code and message keys.
		CkEventBean bean = getBaseEventBean();

		JSONObject jsonObject = buildBaseEventData();

		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(EVENT_CODE, code);
			jsonObject.put(EVENT_MESSAGE, message);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Stored even if a put above failed, leaving the payload without the missing keys.
		addEvent(bean, jsonObject);
	}
	/**
	 * 错误码统计
	 *
	 * @param type
	 * 
	 */
	public static void setEvent( int type) {
		CkEventBean bean = getBaseEventBean();

		JSONObject jsonObject = buildBaseEventData();

		try {
			jsonObject.put(TYPE, type);
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Outside the try as well, so the base payload is stored even when the type could not be
		// added.
		addEvent(bean, jsonObject);
	}

	public static void setEvent(String paySDK, int type) {

		CkEventBean bean = getBaseEventBean();

		JSONObject jsonObject = buildBaseEventData();

		try {
			jsonObject.put(TYPE, type);
			jsonObject.put(EVENT_PAY_SDK, paySDK);

			// Inside the try, so unlike setEvent(int), a failed put means the event is not stored.
			addEvent(bean, jsonObject);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public static void setEvent(String paySDK, int type, Context context) {
		// Builds its payload directly instead of calling buildBaseEventData. Device values come
		// from DeviceUtil lookups against the given context rather than cached DeviceInfo values.
		// The payload omits the android id, role, CPU, SDK-version and startup-time keys.
		CkEventBean bean = getBaseEventBean();

		JSONObject json_event_data = new JSONObject();

		try {

			json_event_data.put(EVENT_SID, CKApplication.sessionId);
			// Reads the index from the record just built, so the payload matches it without
			// relying on the counter's current value.
			json_event_data.put(EVENT_SID_INDEX,
					bean.sid_index);
			json_event_data.put(EVENT_IMEI, DeviceUtil.getIMEI(context));
			// Fills accid from DeviceUtil.getSIM, whereas buildBaseEventData uses
			// DeviceInfo.getIccid.
			json_event_data.put(EVENT_ACCID, DeviceUtil.getSIM(context));
			json_event_data.put(EVENT_CKAPP_ID,
					CKSDK.getInstance().getCKAppID());

			json_event_data.put(EVENT_SUB_CKAPP_ID,
					CKSDK.getInstance().getSubCKAppId());
			json_event_data.put(EVENT_CHANNEL_ID,
					CKSDK.getInstance().getCurrChannel());
			json_event_data.put(EVENT_SUB_CHANNEL_ID,
					CKSDK.getInstance().getSubChannelID());
			json_event_data.put(EVENT_IMSI, DeviceUtil.getIMSI(context));
			json_event_data.put(EVENT_OCCUR_TIME, System.currentTimeMillis());

			/* 网络连接信息 */
			json_event_data.put(EVENT_NET_TYPE, DeviceUtil.getNetType(context));

			/* 手机及游戏信息 */
			json_event_data.put(EVENT_VERSION_NAME,
					DeviceUtil.getVersionName(context));
			json_event_data.put(EVENT_VERSION_CODE,
					DeviceInfo.getVersion_code());
			json_event_data.put(EVENT_PHONE_MODEL,
					DeviceUtil.getMobileModel());
			json_event_data.put(EVENT_OS_VERSION,
					DeviceUtil.getMobileOSLevel());
			json_event_data.put(EVENT_OS_VERSION_NAME,
					DeviceUtil.getMobileOS());
			json_event_data.put(EVENT_LANG, DeviceUtil.getlanCountry(context));

			/* 签名MD5全大写 */
			String signature = DeviceUtil.getSignMd5(context);
			// Only a non-null signature is upper-cased; a null one reaches put, which leaves the
			// key out.
			if (null != signature) {
				signature = signature.toUpperCase();
			}
			json_event_data.put(EVENT_SIGN_MD5, signature);
			json_event_data.put(TYPE, type);
			json_event_data.put(EVENT_PAY_SDK, paySDK);

			bean.event_data = json_event_data.toString();
			// The DAO is obtained with the caller's context here, not with the application object
			// that addEvent uses.
			CkEventDaoDbImpl.getInstance(context).addCkEvent(bean);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private static void addEvent(CkEventBean event, JSONObject jsonObject) {

		// The payload is turned into text once here, so later changes to the JSONObject do not
		// reach the stored record.
		event.event_data = jsonObject.toString();

		CkEventDaoDbImpl.getInstance(CKSDK.getInstance().getApplication())
				.addCkEvent(event);
	}

	/**
	 * 获取事件的基本数据
	 */
	private static CkEventBean getBaseEventBean() {
		// getAndIncrement gives each record its own sequence number: with the counter at 5, the
		// record gets 5 and the counter moves to 6.
		CkEventBean be = new CkEventBean();
		be.sid = CKApplication.sessionId;
		be.sid_index = CKApplication.sid_index.getAndIncrement();
		be.occur_time = System.currentTimeMillis();
		return be;
	}

	/**
	 * 设置事件的属性
	 */
	private static JSONObject buildBaseEventData() {
		JSONObject json_event_data = new JSONObject();

		try {

			json_event_data.put(EVENT_SID, CKApplication.sessionId);
			// Equals the record's index only when called right after getBaseEventBean. With the
			// counter at 6 after a record took 5, this writes 5; called first, it would write one
			// less than the record's number.
			json_event_data.put(EVENT_SID_INDEX,
					CKApplication.sid_index.get() - 1);
			json_event_data.put(EVENT_IMEI, DeviceInfo.getImei());
			json_event_data.put(EVENT_ACCID, DeviceInfo.getIccid());
			json_event_data.put(EVENT_ANDROID_ID, DeviceInfo.getAndroid_id());
			
			json_event_data.put(EVENT_CKAPP_ID,
					CKSDK.getInstance().getCKAppID());

			json_event_data.put(EVENT_SUB_CKAPP_ID,
					CKSDK.getInstance().getSubCKAppId());
			json_event_data.put(EVENT_CHANNEL_ID,
					CKSDK.getInstance().getCurrChannel());
			json_event_data.put(EVENT_SUB_CHANNEL_ID,
					CKSDK.getInstance().getSubChannelID());
			json_event_data.put(EVENT_IMSI, DeviceInfo.getImsi());
			json_event_data.put(EVENT_OCCUR_TIME, System.currentTimeMillis());

			/* 网络连接信息 */
			json_event_data.put(EVENT_NET_TYPE, DeviceInfo.getNet_type());

			/* 手机及游戏信息 */
			json_event_data.put(EVENT_VERSION_NAME, DeviceInfo.getVersion_name());
			json_event_data.put(EVENT_VERSION_CODE, DeviceInfo.getVersion_code());
			json_event_data.put(EVENT_PHONE_MODEL, DeviceInfo.getPhone_model());
			json_event_data.put(EVENT_OS_VERSION, DeviceInfo.getOs_version());
			json_event_data.put(EVENT_OS_VERSION_NAME, DeviceInfo.getOs_version_name());
			json_event_data.put(EVENT_LANG, DeviceInfo.getLang());

			/* cp game region params */
			UserExtraData data = CKUser.getInstance().getExtraData();
			// Role, server and level keys appear only after the game has supplied extra data to
			// CKUser.
			if (data != null) {
				json_event_data.put(EVENT_CP_ROLEID, data.getRoleID());
				json_event_data.put(EVENT_CP_SERVERID, data.getServerID());
				json_event_data.put(EVENT_CP_ROLE_LEVEL, data.getRoleLevel());
			}

			json_event_data
					.put(EVENT_CPU_INFO, DeviceUtil.getCpuInfo());

			/*SDK 版本号*/
			json_event_data.put(EVENT_SDK_VERSION_CK,
					GameState.sdkVersionCk);
			json_event_data.put(EVENT_SDK_VERSION_ACCOUNT,
					GameState.sdkVersionAccount);
			// After the versions, first_startup_time defaults to 0 when never stored, not the -1
			// used in gameDataCustomAddEvent. runtime_milliseconds subtracts the stored
			// currentStartTime from now: 1,000,000 stored at 1,005,000 gives 5,000, but a missing
			// value makes it the full current time.
			json_event_data.put(EVENT_SDK_VERSION_PAY,
					GameState.sdkVersionPay);

			/*第一次启动游戏时间*/
			json_event_data.put(EVENT_FIRST_STARTUP_TIME, SPUtil.getLong(
					CKSDK.getInstance().getApplication(),
					CKUser.USERFIRSTSTARTTIME, 0L));

			/*当前启动游戏时间毫秒数*/
			json_event_data.put(EVENT_RUNTIME_MILLISECONDS, System
					.currentTimeMillis()
					- SPUtil.getLong(CKSDK.getInstance().getApplication(),
							"currentStartTime", 0L));

		} catch (JSONException e) {
			// A failed put stops the build at that key; keys added before it remain, and the
			// partial payload is still returned and stored by the caller.
			e.printStackTrace();
		}

		// Returns a new object on each call, so a setter can add its own keys without affecting
		// other events.
		return json_event_data;
	}
	
	public static class AdPlatName{
		/**
		 * Name strings kept exactly as written; any comparison against them is case-sensitive, and
		 * CHUWANG is all capitals while most are mixed case.
		 */
		public static final String PLAT_GDT = "GDT";
		public static final String PLAT_VUNGLE = "Vungle";
		public static final String PLAT_FEIFAN = "FeiFan";
		public static final String PLAT_BINGU = "BinGu";
		public static final String PLAT_YOUMI = "YouMi";
		public static final String PLAT_APPCOACH = "Appcoach";
		public static final String PLAT_ADMOB = "AdMob";
		public static final String PLAT_DIANVIEW = "DianView";
		public static final String PLAT_CHUWANG = "CHUWANG";
		public static final String PLAT_UNITY = "Unity";
		public static final String PLAT_WPSJ = "WPSJ";
		public static final String PLAT_ANWO = "AnWo";
	}

}
