/*
 * Response holder adding the top-level list of GlobalProgressEntity blocks to BaseData; each block
 * may nest more under its own funcList.
 */
package com.bririlor.app.bean.student;

import java.util.List;

public class GlobalProgressListData extends BaseData {
	private List<GlobalProgressEntity> funcList;

	public List<GlobalProgressEntity> getFuncList() {
		return funcList;
	}

	public void setFuncList(List<GlobalProgressEntity> funcList) {
		this.funcList = funcList;
	}

}
