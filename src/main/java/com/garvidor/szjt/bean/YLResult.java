/*
 * Wraps an information reply's text code, message and typed data; data stays null unless it is
 * set.
 */
package com.garvidor.szjt.bean;

/**
 * 信息接口的返回结果: code ("0" = success), message and the parsed data.
 */
public class YLResult<T> {
	private String code;
	private String message;
	private T data;

	public boolean isSuceed() {
		// Compared as text, so a null code means failure rather than an exception.
		return "0".equals(code);
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}
}
