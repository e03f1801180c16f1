/*
 * Holds one category's counters, progress value, title and cataFlow key, each behind a plain
 * getter and setter with no checks. AlreadyScoreFragment keeps the first entry from its category
 * request and uses its cataFlow both to request data pages and to open the edit screen.
 */
package com.bririlor.app.bean.student;

public class CategoryProgressEntity {
	/**
	 * All counters and the progress are boxed types, so any of them can be null when no value was
	 * set.
	 */
	private Integer neededNum;
	private Integer finishedNum;
	private Integer auditedNum;
	private Float progress;
	private Integer labelsNum;
	private String cataFlow;
	private String title;
	
	public String getCataFlow() {
		return cataFlow;
	}
	public void setCataFlow(String cataFlow) {
		this.cataFlow = cataFlow;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public Integer getNeededNum() {
		return neededNum;
	}
	public void setNeededNum(Integer neededNum) {
		this.neededNum = neededNum;
	}
	public Integer getFinishedNum() {
		return finishedNum;
	}
	public void setFinishedNum(Integer finishedNum) {
		this.finishedNum = finishedNum;
	}
	public Integer getAuditedNum() {
		return auditedNum;
	}
	public void setAuditedNum(Integer auditedNum) {
		this.auditedNum = auditedNum;
	}
	public Float getProgress() {
		return progress;
	}
	public void setProgress(Float progress) {
		this.progress = progress;
	}
	public Integer getLabelsNum() {
		return labelsNum;
	}
	public void setLabelsNum(Integer labelsNum) {
		this.labelsNum = labelsNum;
	}
}
