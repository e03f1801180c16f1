/*
 * One notice shown to a teacher, with its text and ids for the related function, record and
 * doctor.
 */
package com.bririlor.app.bean.student;

/**
 * 通知(老师)
 */
public class NoticeEntity {
	private String dataFlow;
	private String dataName;
	private String content;
	private String funcTypeId;
	private String funcFlow;
	private String doctorFlow;
	private String doctorName;

	public String getDataFlow() {
		return dataFlow;
	}

	public String getDataName() {
		return dataName;
	}

	public String getContent() {
		return content;
	}

	public String getFuncTypeId() {
		return funcTypeId;
	}

	public String getFuncFlow() {
		return funcFlow;
	}

	public String getDoctorFlow() {
		return doctorFlow;
	}

	public String getDoctorName() {
		return doctorName;
	}
}
