/*
 * Carries one notice: its text, the name and flow of the data record it refers to, and the
 * function, category and department keys around it, all as plain strings. funcTypeId, funcFlow,
 * cataFlow and schDeptFlow share their names with the query and Intent parameters that
 * AlreadyScoreFragment sends, and dataFlow matches the extra it uses to open a record.
 */
package com.bririlor.app.bean.student;

public class NoticeEntityStudent {
	private String dataFlow;
	private String dataName;
	private String content;
	private String funcTypeId;
	private String funcFlow;
	private String cataFlow;
	private String schDeptFlow;
	/**
	 * Display name that goes with schDeptFlow.
	 */
	private String schDeptName;

	public String getCataFlow() {
		return cataFlow;
	}

	public void setCataFlow(String cataFlow) {
		this.cataFlow = cataFlow;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDataFlow() {
		return dataFlow;
	}

	public void setDataFlow(String dataFlow) {
		this.dataFlow = dataFlow;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getFuncFlow() {
		return funcFlow;
	}

	public void setFuncFlow(String funcFlow) {
		this.funcFlow = funcFlow;
	}

	public String getFuncTypeId() {
		return funcTypeId;
	}

	public void setFuncTypeId(String funcTypeId) {
		this.funcTypeId = funcTypeId;
	}

	public String getSchDeptFlow() {
		return schDeptFlow;
	}

	public void setSchDeptFlow(String schDeptFlow) {
		this.schDeptFlow = schDeptFlow;
	}

	public String getSchDeptName() {
		return schDeptName;
	}

	public void setSchDeptName(String schDeptName) {
		this.schDeptName = schDeptName;
	}

}
