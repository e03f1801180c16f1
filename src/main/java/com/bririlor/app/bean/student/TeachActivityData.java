/*
 * Response holder adding a list of ActivityEntity records, named datas, to BaseData.
 */
package com.bririlor.app.bean.student;

import java.util.List;

/**
 * 教学活动(数据录入)
 *
 */
public class TeachActivityData extends BaseData {
	private List<ActivityEntity> datas;

	public List<ActivityEntity> getDatas() {
		return datas;
	}

	public void setDatas(List<ActivityEntity> datas) {
		this.datas = datas;
	}
}
