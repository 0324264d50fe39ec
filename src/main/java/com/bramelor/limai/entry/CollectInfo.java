/*
 * Holds nine string values, each with a plain getter and setter and no checks or conversion, so
 * prices and times stay in whatever text form the setter was given, and any value never set stays
 * null.
 */
package com.bramelor.limai.entry;

public class CollectInfo {
	private String type;
	private String picpath;
	private String titles;
	private String tname;
	/**
	 * Both price values are text, so any sum or comparison needs them parsed first, and a
	 * non-numeric value fails there rather than here.
	 */
	private String price;
	private String vip_price;
	private String start_time;
	private String end_time;
	private String integral_type;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getTitles() {
		return titles;
	}

	public void setTitles(String titles) {
		this.titles = titles;
	}

	public String getTname() {
		return tname;
	}

	public void setTname(String tname) {
		this.tname = tname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVip_price() {
		return vip_price;
	}

	public void setVip_price(String vip_price) {
		this.vip_price = vip_price;
	}

	public String getStart_time() {
		return start_time;
	}

	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}

	public String getEnd_time() {
		return end_time;
	}

	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}

	public String getIntegral_type() {
		return integral_type;
	}

	public void setIntegral_type(String integral_type) {
		this.integral_type = integral_type;
	}
}
