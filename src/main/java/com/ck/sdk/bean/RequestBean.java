/*
 * Builds a JSON request body from parameters set by the caller plus app, channel, device and role
 * fields read from CKSDK, CKUser, DeviceUtil and Android secure settings. The constructor reads
 * the app and channel ids from the CKSDK singleton, so CKSDK must be set up before a RequestBean
 * is made. Callers add parameters and set the action, then call toJson. toJson writes its fixed
 * fields into the same map, so they replace any caller value stored under the same key.
 */
package com.ck.sdk.bean;

import android.provider.Settings;

import com.ck.sdk.CKSDK;
import com.ck.sdk.SDKParams;
import com.ck.sdk.plugin.CKUser;
import com.ck.sdk.utils.DeviceUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class RequestBean {

	/**
	 * Both addParam and toJson write here, and a later put for a key replaces the earlier one; the
	 * fields toJson adds stay in the map after it returns.
	 */
	protected HashMap<String, Object> paramMaps = new HashMap<>();
	protected String apiUrl;
	protected int ckAppId;
	protected int ckChannelId;
	protected int action;

	public RequestBean() {
		super();
		// Both ids are read once here, so later changes in CKSDK show up only if the setters are
		// called.
		this.ckAppId = CKSDK.getInstance().getCKAppID();
		this.ckChannelId = CKSDK.getInstance().getCurrChannel();
	}

	public void addParam(String key, Object value) {
		this.paramMaps.put(key, value);
	}

	public Object getParam(String key) {
		return this.paramMaps.get(key);
	}

	public String getApiUrl() {
		return apiUrl;
	}

	public void setApiUrl(String apiUrl) {
		this.apiUrl = apiUrl;
	}

	public int getCkAppId() {
		return ckAppId;
	}

	public void setCkAppId(int ckAppId) {
		this.ckAppId = ckAppId;
	}

	public int getCkChannelId() {
		return ckChannelId;
	}

	public void setCkChannelId(int ckChannelId) {
		this.ckChannelId = ckChannelId;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	public String toJson() {
		// Numbers are stored as strings, so ckAppId 1001 is sent as "1001"; an action never set is
		// sent as "0".
		this.paramMaps.put("ckAppId", String.valueOf(this.ckAppId));
		this.paramMaps.put("ckChannelId", String.valueOf(this.ckChannelId));
		this.paramMaps.put("act", String.valueOf(this.action));
		this.paramMaps
				.put("androidId", Settings.Secure.getString(
						CKSDK.getInstance().getContext().getContentResolver(),
						Settings.Secure.ANDROID_ID));
		this.paramMaps.put("imei",
				DeviceUtil.getIMEI(CKSDK.getInstance().getContext()));
		this.paramMaps.put("imsi",
				DeviceUtil.getIMSI(CKSDK.getInstance().getContext()));
		this.paramMaps.put("simNo",
				DeviceUtil.getSIM(CKSDK.getInstance().getContext()));
		this.paramMaps.put("phone_model", DeviceUtil.getMobileModel());
		this.paramMaps.put("osVersion", DeviceUtil.getMobileOSLevel());
		this.paramMaps.put("osVersionName", DeviceUtil.getMobileOS());
		this.paramMaps.put("AID", CKSDK.getInstance().getAID());
		this.paramMaps.put("subCkAppId", CKSDK.getInstance().getSubCKAppId());
		this.paramMaps.put("isTest", SDKParams.isTest());
		this.paramMaps.put("subCkChannelId",
				CKSDK.getInstance().getSubChannelID());
		// With no extra data on CKUser, roleId, zoneId and serverId are each sent as "1".
		this.paramMaps.put("roleId",
				CKUser.getInstance().getExtraData() == null ? "1"
						: CKUser.getInstance().getExtraData().getRoleID());
		this.paramMaps.put("zoneId",
				CKUser.getInstance().getExtraData() == null ? "1"
						: CKUser.getInstance().getExtraData().getZoneId());
		this.paramMaps.put("serverId",
				CKUser.getInstance().getExtraData() == null ? "1"
						: CKUser.getInstance().getExtraData().getServerID());

		JSONObject obj = new JSONObject(this.paramMaps);
		return obj.toString();
	}
}
