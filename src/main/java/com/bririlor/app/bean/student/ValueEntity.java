/*
 * Pairs one input id with its string value; neither is checked or converted.
 */
package com.bririlor.app.bean.student;

public class ValueEntity {
	private String inputId;// 属性ID
	private String value;
	public String getInputId() {
		return inputId;
	}
	public void setInputId(String inputId) {
		this.inputId = inputId;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
}
