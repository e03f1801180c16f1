/*
 * Gson target for a response carrying a list of category progress entries beside the common result
 * fields.
 */
package com.bririlor.app.bean.student;

import java.util.List;

public class CategoryProgressListData extends BaseData {
	private List<CategoryProgressEntity> catagories;

	public List<CategoryProgressEntity> getCatagories() {
		return catagories;
	}
}
