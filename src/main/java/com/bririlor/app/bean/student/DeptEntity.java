/*
 * One rotation department row read from the department list response. The department fragments
 * show its name, dates, status and score. They hide the teacher and department-head lines when
 * schStatusId is "NotEntered", and they pass schDeptFlow and the name to the progress screen.
 */
package com.bririlor.app.bean.student;

/**
 * 轮转科室
 */
public class DeptEntity {
	private String schDeptFlow;
	private String schDeptName;
	private String schStartDate;
	private String schEndDate;
	private String schStatusId;
	private String schStatusDesc;
	private String schScore;
	private String teacherName;// 带教老师
	private String deptHeadName;// 科主任

	public String getSchDeptFlow() {
		return schDeptFlow;
	}

	public String getSchDeptName() {
		return schDeptName;
	}

	public String getSchStartDate() {
		return schStartDate;
	}

	public String getSchEndDate() {
		return schEndDate;
	}

	public String getSchStatusId() {
		return schStatusId;
	}

	public String getSchStatusDesc() {
		return schStatusDesc;
	}

	public String getSchScore() {
		return schScore;
	}

	public String getTeacherName() {
		return teacherName;
	}

	public String getDeptHeadName() {
		return deptHeadName;
	}
}
