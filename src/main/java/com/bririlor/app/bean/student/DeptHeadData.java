/*
 * Response holder that adds a list of DeptHeadEntity entries to BaseData, through one getter and
 * one setter.
 */
package com.bririlor.app.bean.student;

import java.util.List;

/**
 * 部系信息
 *
 */
public class DeptHeadData extends BaseData {
	private List<DeptHeadEntity> deptHeads;

	public List<DeptHeadEntity> getDeptHeads() {
		return deptHeads;
	}

	public void setDeptHeads(List<DeptHeadEntity> deptHeads) {
		this.deptHeads = deptHeads;
	}
}
