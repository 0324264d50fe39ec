/*
 * Holds a title, a time text and a picture list; the list starts empty, getPiclist returns the
 * live list so callers may add to it, and setPiclist replaces it, null included.
 */
package com.bramelor.limai.entry;

import java.util.ArrayList;
import java.util.List;

public class MoreInfo {
	private String title;
	private String time;
	private List<String> piclist = new ArrayList<String>();

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public List<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
	}
}
