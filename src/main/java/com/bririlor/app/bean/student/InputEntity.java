/*
 * One form field read from the server, holding its type, label, options, validation rules and the
 * current answer. value starts as "" and values as an empty list, so both are never null until a
 * setter replaces them. The date-time dialog writes the picked text back through setValue.
 */
package com.bririlor.app.bean.student;

import java.util.ArrayList;
import java.util.List;

/**
 * 表单输入项
 */
public class InputEntity {
	private String inputId;
	private String inputType;// 输入类型
	private String label;
	private String placeholder;
	private boolean readonly;
	private boolean required;
	private String value = "";
	/**
	 * Holds the selected values when the field allows several choices; the single-value field is
	 * value.
	 */
	private List<String> values = new ArrayList<String>();// 多选的值
	private List<OptionsEntity> options;
	private String path;// 文档地址
	private VerifyEntity verify;// 校验

	public String getInputId() {
		return inputId;
	}

	public String getInputType() {
		return inputType;
	}

	public String getLabel() {
		return label;
	}

	public String getPlaceholder() {
		return placeholder;
	}

	public boolean isReadonly() {
		return readonly;
	}

	public boolean getRequired() {
		return required;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public List<String> getValues() {
		return values;
	}

	public void setValues(List<String> values) {
		this.values = values;
	}

	public List<OptionsEntity> getOptions() {
		return options;
	}

	public String getPath() {
		return path;
	}

	public VerifyEntity getVerify() {
		return verify;
	}

	/**
	 * Validation rule for the field: a rule type plus a maximum length, which Gson leaves at 0
	 * when the response omits it.
	 */
	public static class VerifyEntity {
		private String type;
		private int maxLength;

		public String getType() {
			return type;
		}

		public int getMaxLength() {
			return maxLength;
		}
	}
}
