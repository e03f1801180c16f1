/*
 * Describes one department head by flow key, name and sex, all plain strings whose getters and
 * setters store and return them unchanged.
 */
package com.bririlor.app.bean.student;

/**
 * 部系信息
 *
 */
public class DeptHeadEntity {
	/**
	 * Key of the head record; no format or uniqueness is enforced here.
	 */
	private String deptHeadFlow;

	private String deptHeadName;

	private String deptHeadSex;

	public String getDeptHeadFlow() {
		return deptHeadFlow;
	}

	public void setDeptHeadFlow(String deptHeadFlow) {
		this.deptHeadFlow = deptHeadFlow;
	}

	public String getDeptHeadName() {
		return deptHeadName;
	}

	public void setDeptHeadName(String deptHeadName) {
		this.deptHeadName = deptHeadName;
	}

	public String getDeptHeadSex() {
		return deptHeadSex;
	}

	public void setDeptHeadSex(String deptHeadSex) {
		this.deptHeadSex = deptHeadSex;
	}
}
