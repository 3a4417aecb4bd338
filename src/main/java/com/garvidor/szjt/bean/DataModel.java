package com.garvidor.szjt.bean;

import java.io.Serializable;

/**
 * Title and address of a page handed to the in-app viewer (extra "DATA_MODEL").
 */
public class DataModel implements Serializable {
	private static final long serialVersionUID = -2893120574480017645L;

	private String title;
	private String url;

	public DataModel(String title, String url) {
		this.title = title;
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}
}
