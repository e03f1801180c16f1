/*
 * Gson target for a response carrying the notice list beside the common result fields.
 */
package com.bririlor.app.bean.student;

import java.util.List;

public class NoticeListData extends BaseData {
	private List<NoticeEntity> noticeList;

	public List<NoticeEntity> getNoticeList() {
		return noticeList;
	}
}
