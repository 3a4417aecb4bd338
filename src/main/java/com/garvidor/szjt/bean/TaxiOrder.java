/*
 * Models a taxi call order: status and countdown track its progress, the driver and TaxiInfo are
 * filled once a taxi is assigned, and the yyyyMMddHHmmss time drives the display and the rating
 * window. The static showTime and inFiveDays are package-visible and also serve ReservationOrder,
 * so a change to either affects both order kinds.
 */
package com.garvidor.szjt.bean;

import com.hualong.framework.kit.DateKit;

import java.io.Serializable;
import java.util.Date;

/***
 * 叫车订单
 */
public class TaxiOrder implements Serializable {
	private static final long serialVersionUID = -1736472810453951377L;

	/**
	 * 5 × 24 × 3600 × 1000 = 432,000,000 ms; the trailing L makes the last multiplication a long
	 * one.
	 */
	private static final long FIVE_DAYS = 5 * 24 * 3600 * 1000L;

	private String id;
	/** 0 waiting, 1 or 2 taxi assigned, below 0 failed or ended. */
	private int status;
	private int countDown;// 秒
	private String driver;
	private String phone;
	private String communistPartyFlag;
	private TaxiInfo taxiInfo;
	private String address;
	private String addressTo;
	/** Area of the order; "1" marks a taxi outside the city's own fleet, which cannot be rated. */
	private String kind;
	private String evaluationID;
	private double lat;
	private double lon;
	private String time;// yyyyMMddHHmmss
	private int taxiType;

	/** "yyyy-MM-dd HH:mm" for a yyyyMMddHHmmss stamp; other text is returned as it is. */
	static String showTime(String stamp) {
		// A null stamp skips the parse and is returned as null.
		Date date = stamp == null ? null : DateKit.parse(stamp, "yyyyMMddHHmmss");
		return date == null ? stamp : DateKit.format(date, "yyyy-MM-dd HH:mm");
	}

	/** True when the yyyyMMddHHmmss stamp lies less than five days back. */
	static boolean inFiveDays(String stamp) {
		Date date = stamp == null ? null : DateKit.parse(stamp, "yyyyMMddHHmmss");
		// Example: a stamp four days and 23 hours back passes, while one exactly five days back or
		// older fails, as does null. A future stamp gives a negative difference and also passes.
		return date != null && System.currentTimeMillis() - date.getTime() < FIVE_DAYS;
	}

	public boolean isSuccessOrder() {
		// Following the status note, 1 and 2 count as success, and 0 (waiting) or a negative value
		// does not.
		return status > 0;
	}

	public boolean hasEvaluation() {
		return evaluationID != null && evaluationID.length() > 0;
	}

	public boolean inFiveDays() {
		return inFiveDays(time);
	}

	public boolean isSuzhouOrder() {
		// A null kind counts as a city order, since only exactly "1" excludes it.
		return !"1".equals(kind);
	}

	/** A successful city order not yet rated, at most five days old. */
	public boolean canEvaluation() {
		// Example: status 1, no evaluation id, kind null and a time two days back give true, while
		// status 0 or kind "1" give false.
		return isSuccessOrder() && !hasEvaluation() && inFiveDays() && isSuzhouOrder();
	}

	public boolean isCommunistParty() {
		return "1".equals(communistPartyFlag);
	}

	public String getShowTime() {
		return showTime(time);
	}

	/** An 11-digit phone as "138-0000-0000"; anything else unchanged. */
	public String getPhoneFormat() {
		// Only the length is checked, so any eleven characters are split the same way.
		if (phone == null || phone.length() != 11)
			return phone;
		return phone.substring(0, 3) + "-" + phone.substring(3, 7) + "-" + phone.substring(7);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getCountDown() {
		return countDown;
	}

	public void setCountDown(int countDown) {
		this.countDown = countDown;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCommunistPartyFlag(String communistPartyFlag) {
		this.communistPartyFlag = communistPartyFlag;
	}

	public TaxiInfo getTaxiInfo() {
		return taxiInfo;
	}

	public void setTaxiInfo(TaxiInfo taxiInfo) {
		this.taxiInfo = taxiInfo;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddressTo() {
		return addressTo;
	}

	public void setAddressTo(String addressTo) {
		this.addressTo = addressTo;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public void setEvaluationID(String evaluationID) {
		this.evaluationID = evaluationID;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getTaxiType() {
		return taxiType;
	}

	public void setTaxiType(int taxiType) {
		this.taxiType = taxiType;
	}
}
