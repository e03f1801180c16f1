/*
 * One column header of a list response, with an id and a display label.
 */
package com.bririlor.app.bean.student;

/**
 * 列表表头
 */
public class HeadEntity {
	private String headId;
	private String label;

	public String getHeadId() {
		return headId;
	}

	public String getLabel() {
		return label;
	}
}
