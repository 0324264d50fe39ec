/*
 * Holds a teacher's name, score and picture URL as plain strings; the score is text, so sorting or
 * averaging needs parsing first.
 */
package com.bramelor.limai.entry;

public class Teacher {
	private String name;
	private String score;
	private String picUrl;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
