package com.bririlor.app.bean.student;

import java.util.List;

public class NoticeListDataStudent extends teacher.com.bririlor.app.bean.BaseData {
	private List<NoticeEntityStudent> noticeList;

	public List<NoticeEntityStudent> getNoticeList() {
		return noticeList;
	}

	public void setNoticeList(List<NoticeEntityStudent> noticeList) {
		this.noticeList = noticeList;
	}

}
