/*
 * Common envelope fields that Gson fills in every list response: a result code, its text and the
 * total row count used for paging.
 */
package com.bririlor.app.bean.student;

/**
 * 返回数据基类
 */
public class BaseData {
	private Integer resultId;// 结果码
	private String resultType;// 结果描述
	private Integer dataCount;// 数据总数

	public Integer getResultId() {
		return resultId;
	}

	public String getResultType() {
		return resultType;
	}

	public Integer getDataCount() {
		return dataCount;
	}
}
