package com.garvidor.szjt.vo;

import android.view.View;

import com.garvidor.szjt.data.ServiceCenter;

/**
 * A server-side favourite line or stop: id is the line or stop ID, desc its direction or position.
 * visibility is the expanded state of its row (View.GONE until opened).
 */
public class Favorite {
	private String id;
	private String name;
	private String desc;
	private ServiceCenter.Kind category;
	private int visibility = View.GONE;

	public Favorite(String id, String name, String desc, ServiceCenter.Kind category) {
		this.id = id;
		this.name = name;
		this.desc = desc;
		this.category = category;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public ServiceCenter.Kind getCategory() {
		return category;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
}
