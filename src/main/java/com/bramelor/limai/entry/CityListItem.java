/*
 * Holds one city row for CityListAdapter: the name shown and the index string that groups rows and
 * heads each group.
 */
package com.bramelor.limai.entry;

public class CityListItem {
	private String name;
	private String index;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}
}
