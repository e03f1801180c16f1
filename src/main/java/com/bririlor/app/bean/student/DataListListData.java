/*
 * Gson target for a tabular response: head lists the column headers and datas holds each row as a
 * map of string keys to string values.
 */
package com.bririlor.app.bean.student;

import java.util.List;
import java.util.Map;

public class DataListListData extends BaseData {
	private List<HeadEntity> head;
	private List<Map<String, String>> datas;

	public List<HeadEntity> getHead() {
		return head;
	}

	public List<Map<String, String>> getDatas() {
		return datas;
	}
}
