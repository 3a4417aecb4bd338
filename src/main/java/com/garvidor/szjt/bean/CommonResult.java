/*
 * Carries a server reply's status code and message plus taxi-account flags. Values arrive through
 * the setters or by field name, and only the code decides isSuccessful.
 */
package com.garvidor.szjt.bean;

/**
 * 通用结果: read from the taxi server's XML (XmlCommonResultHandler) and, through Gson, from the
 * push server's JSON ({"code", "message"}). Successful means code "0".
 */
public class CommonResult {
	private String code;
	private String message;
	/**
	 * These keep false, null or 0 unless the reader sets them, since a JSON reply with only code
	 * and message fills none of them.
	 */
	private boolean blacklistStatus;
	private String blacklistDate;
	private boolean hasSucessOrder;
	private int times;

	public boolean isSuccessful() {
		// Compared as text, so a null code or "00" counts as failure; calling equals on the
		// literal avoids a null dereference.
		return "0".equals(code);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isBlacklistStatus() {
		return blacklistStatus;
	}

	public void setBlacklistStatus(boolean blacklistStatus) {
		this.blacklistStatus = blacklistStatus;
	}

	public String getBlacklistDate() {
		return blacklistDate;
	}

	public void setBlacklistDate(String blacklistDate) {
		this.blacklistDate = blacklistDate;
	}

	public boolean isHasSucessOrder() {
		return hasSucessOrder;
	}

	public void setHasSucessOrder(boolean hasSucessOrder) {
		this.hasSucessOrder = hasSucessOrder;
	}

	public int getTimes() {
		return times;
	}

	public void setTimes(int times) {
		this.times = times;
	}
}
