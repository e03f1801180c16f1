/*
 * Serializable search parameter holding only the name to search by.
 */
package com.bririlor.app.bean.student;

import java.io.Serializable;

/**
 * 搜索参数
 */
public class SearchList implements Serializable {
	private static final long serialVersionUID = 1L;
	private String searchName;

	public String getSearchName() {
		return searchName;
	}
}
