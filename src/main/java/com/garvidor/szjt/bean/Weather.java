/*
 * Holds one weather or air-quality record as the server's text, one object per hourly or daily
 * slot. Nothing is parsed or converted here, so callers format and compare the values themselves.
 */
package com.garvidor.szjt.bean;

/***
 * 天气（逐时/逐日）或空气质量（pm_*）记录; all values are the server's text.
 */
public class Weather {
	private String cityName;
	private String date;// yyyy-MM-dd
	private String time;// HH:mm
	/**
	 * The full stamp; yyyyMMddHHmmss text sorts in time order, so records can be ordered by
	 * comparing it as a string.
	 */
	private String timeStamp;// yyyyMMddHHmmss
	/**
	 * Temperatures stay strings, so an empty or non-numeric value reaches the caller unchanged.
	 */
	private String temperature;
	private String temperatureLow;
	private String temperatureHigh;
	private String weather;
	/**
	 * The icon key as the server sends it; turning it into an image is left to the caller.
	 */
	private String weatherIcon;
	private String moonPhase;
	private String wind;
	/**
	 * The pm_ fields are the air-quality part and stay null unless their setters are called.
	 */
	private String pm_point;// 监测点
	private String pm_hour;
	private String pm_day;

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(String timeStamp) {
		this.timeStamp = timeStamp;
	}

	public String getTemperature() {
		return temperature;
	}

	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}

	public String getTemperatureLow() {
		return temperatureLow;
	}

	public void setTemperatureLow(String temperatureLow) {
		this.temperatureLow = temperatureLow;
	}

	public String getTemperatureHigh() {
		return temperatureHigh;
	}

	public void setTemperatureHigh(String temperatureHigh) {
		this.temperatureHigh = temperatureHigh;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getWeatherIcon() {
		return weatherIcon;
	}

	public void setWeatherIcon(String weatherIcon) {
		this.weatherIcon = weatherIcon;
	}

	public void setMoonPhase(String moonPhase) {
		this.moonPhase = moonPhase;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}

	public void setPm_point(String pm_point) {
		this.pm_point = pm_point;
	}

	public void setPm_hour(String pm_hour) {
		this.pm_hour = pm_hour;
	}

	public String getPm_day() {
		return pm_day;
	}

	public void setPm_day(String pm_day) {
		this.pm_day = pm_day;
	}
}
