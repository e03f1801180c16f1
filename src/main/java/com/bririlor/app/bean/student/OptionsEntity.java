/*
 * One selectable option of a form field, made of an id and the text shown for it.
 */
package com.bririlor.app.bean.student;

/**
 * 选项
 */
public class OptionsEntity {
	private String optionId;
	private String optionDesc;

	public OptionsEntity(String optionId, String optionDesc) {
		this.optionId = optionId;
		this.optionDesc = optionDesc;
	}

	public String getOptionId() {
		return optionId;
	}

	public String getOptionDesc() {
		return optionDesc;
	}
}
