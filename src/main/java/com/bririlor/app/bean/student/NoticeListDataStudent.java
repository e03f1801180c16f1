/*
 * Response holder adding a list of NoticeEntityStudent entries to BaseData; the getter and setter
 * return and replace the list as a whole.
 */
package com.bririlor.app.bean.student;

import java.util.List;

public class NoticeListDataStudent extends BaseData {
	private List<NoticeEntityStudent> noticeList;

	public List<NoticeEntityStudent> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeEntityStudent> noticeList) {
		this.noticeList = noticeList;
	}

}
