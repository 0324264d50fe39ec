/*
 * Holds five string values with a plain getter and setter each; pay and pay_status are kept as
 * text with no parsing or checking, so callers must interpret them, and unset values stay null.
 */
package com.bramelor.limai.entry;

public class OrderInfo {
	private String picpath;
	private String title;
	private String pay;
	private String time;
	private String pay_status;

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPay() {
		return pay;
	}

	public void setPay(String pay) {
		this.pay = pay;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPay_status() {
		return pay_status;
	}

	public void setPay_status(String pay_status) {
		this.pay_status = pay_status;
	}
}
