/*
 * Response holder that adds a list of DeptEntity items, named planList, to BaseData.
 */
package com.bririlor.app.bean.student;

import java.util.List;

/**
 * 部系信息
 *
 */
public class DeptData extends BaseData{
	private List<DeptEntity> planList;
	public List<DeptEntity> getPlanList() {
		return planList;
	}

	public void setPlanList(List<DeptEntity> planList) {
		this.planList = planList;
	}
}
