/*
 * Holds the identifiers of one cell tower, either the GSM set (country, network, area and cell
 * codes) or the CDMA set (nid, sid, bid), with signalType telling which set applies. Every value
 * is a string that is set and read through plain accessors, and nothing here validates, converts
 * or cross-checks them.
 */
package com.ck.sdk.bean;

public class CellInfo {
	/**
	 * These are the two values meant for signalType, though setSignalType accepts any string.
	 */
	public static final String SIGNAL_TYPE_GSM = "gsm";
	public static final String SIGNAL_TYPE_CDMA = "cdma";

	/**
	 * Starts as an empty string rather than null, so getSignalType returns "" until it is set,
	 * while every other field starts as null.
	 */
	private String signalType = "";

	/**
	 * gsm/cell基站信息
	 */
	// 移动国家码
	private String mobileCountryCode;
	// 移动网络码
	private String mobileNetworkCode;
	// 位置区域码
	private String locationAreaCode;
	// 基站id
	private String cellId;

	// cdma 网络识别号（Network identification number）
	private String nid;
	// cdma 系统识别号（System identification number）
	private String sid;
	// cdma 基站id
	private String bid;

	public String getSignalType() {
		return signalType;
	}

	public void setSignalType(String signalType) {
		this.signalType = signalType;
	}

	public String getBid() {
		return bid;
	}

	public void setBid(String bid) {
		this.bid = bid;
	}

	public String getCellId() {
		return cellId;
	}

	public void setCellId(String cellId) {
		this.cellId = cellId;
	}

	public String getLocationAreaCode() {
		return locationAreaCode;
	}

	public void setLocationAreaCode(String locationAreaCode) {
		this.locationAreaCode = locationAreaCode;
	}

	public String getMobileCountryCode() {
		return mobileCountryCode;
	}

	public void setMobileCountryCode(String mobileCountryCode) {
		this.mobileCountryCode = mobileCountryCode;
	}

	public String getMobileNetworkCode() {
		return mobileNetworkCode;
	}

	public void setMobileNetworkCode(String mobileNetworkCode) {
		this.mobileNetworkCode = mobileNetworkCode;
	}

	public String getNid() {
		return nid;
	}

	public void setNid(String nid) {
		this.nid = nid;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

}
