/*
 * Describes one function block for the progress screens: its keys, name, progress, disabled state
 * with a tip, search parameters, tab settings and chart options. Blocks can nest further blocks
 * through funcList, so entries can form a tree. The class is Serializable, which lets an entry
 * travel in an Intent or Bundle as an extra.
 */
package com.bririlor.app.bean.student;

import java.io.Serializable;
import java.util.List;

public class GlobalProgressEntity implements Serializable {
	/**
	 * Kept explicit so serialized data is checked against this value rather than one computed from
	 * the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String funcFlow;// 功能块ID
	private String funcName;// 功能子标题
	/**
	 * Boxed, so the progress may be null when no value was set.
	 */
	private Float progress;// 功能进展
	/**
	 * Defaults to false, so a block counts as enabled unless set otherwise.
	 */
	private boolean disabled = false;//禁用
	private String disabledTip;// 功能禁用提示

	private String funcTypeId;// 功能类型

	private String funcTypeName;// 功能块名称

	private List<SearchList> searchList;// 搜索参数

	/**
	 * Child blocks of the same type; this is what makes the entries a tree.
	 */
	private List<GlobalProgressEntity> funcList;

	private List<DataTypeEntity> dataTypeList;//tab配置

	private Option option;//柱状图配置

	public String getDisabledTip() {
		return disabledTip;
	}

	public void setDisabledTip(String disabledTip) {
		this.disabledTip = disabledTip;
	}

	public Option getOption() {
		return option;
	}

	public void setOption(Option option) {
		this.option = option;
	}

	/**
	 * Static accessor for the constant; it plays no part in what gets serialized.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public List<SearchList> getSearchList() {
		return searchList;
	}

	public void setSearchList(List<SearchList> searchList) {
		this.searchList = searchList;
	}

	public List<GlobalProgressEntity> getFuncList() {
		return funcList;
	}

	public void setFuncList(List<GlobalProgressEntity> funcList) {
		this.funcList = funcList;
	}

	public List<DataTypeEntity> getDataTypeList() {
		return dataTypeList;
	}

	public void setDataTypeList(List<DataTypeEntity> dataTypeList) {
		this.dataTypeList = dataTypeList;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void setDisabled(boolean disabled) {
		this.disabled = disabled;
	}

	public String getFuncTypeId() {
		return funcTypeId;
	}

	public void setFuncTypeId(String funcTypeId) {
		this.funcTypeId = funcTypeId;
	}

	public String getFuncTypeName() {
		return funcTypeName;
	}

	public void setFuncTypeName(String funcTypeName) {
		this.funcTypeName = funcTypeName;
	}

	public String getFuncFlow() {
		return funcFlow;
	}

	public void setFuncFlow(String funcFlow) {
		this.funcFlow = funcFlow;
	}

	public String getFuncName() {
		return funcName;
	}

	public void setFuncName(String funcName) {
		this.funcName = funcName;
	}

	public Float getProgress() {
		return progress;
	}

	public void setProgress(Float progress) {
		this.progress = progress;
	}

}
