/*
 * Student-side endpoint addresses, all under BASEURL except the two notice addresses, together
 * with version, name and day constants. BASEURL is built from Url.HOST rather than from this
 * class's own HOST, so changing Url.HOST moves these endpoints.
 */
package com.bririlor.app.util;

public class Url_S {

	// 基地址
	public static final String BASEURL = "https://"+Url.HOST+"/pdapp/res/site/student";
	// 登录
	public static final String LOGIN = BASEURL + "/login";
	// 进入科室
	public static final String ENTERDEPT = BASEURL + "/enterDept";
	/**
	 * 主页全局
	 */
	public static final String GLOBALPROGRESS = BASEURL + "/schFuncList";
	/**
	 * CATALIST further down gives this same BASEURL + /categoryProgress address.
	 */
	public static final String CATEGORYPROGRESS = BASEURL
			+ "/categoryProgress";
	public static final String CANADDSUMMARY = BASEURL + "/canAddSummary";
	/**
	 * 教研管理
	 */
	public static final String TEACHERLIST = BASEURL + "/teacherList";
	/**
	 * 教学活动
	 */
	public static final String TEACHACTIVITYLIST = BASEURL + "/teachActivityList";
	/**
	 * 目录
	 */
	public static final String CATALIST = BASEURL + "/categoryProgress";
	/**
	 * 模块
	 */
	public static final String DATALIST = BASEURL + "/dataList";
	public static final String VIEWDATA = BASEURL + "/viewData";
	public static final String ADDDATA = BASEURL + "/addData";
	public static final String MODDATA = BASEURL + "/modData";
	public static final String DELDATA = BASEURL + "/deleteData";
	/**
	 * 排班
	 */
	public static final String DEPTHEADLIST = BASEURL + "/deptHeadList";
	public static final String SCHPLANLIST = BASEURL + "/schPlanList";

	/**
	 * 工作日志
	 */
	public static final String WORKLOGLIST = BASEURL + "/workLogList";
	public static final String VIEWWORKLOG = BASEURL + "/viewWorkLog";
	public static final String SAVEWORKLOG = BASEURL + "/saveWorkLog";
	public static final String DELWORKLOG = BASEURL + "/delWorkLog";
	/**
	 * 版本
	 */
	public static final String VERSION = BASEURL + "/version";

	public static final String APPVERSION = "1.8";// APP版本号
	public static final String APPNAME = "123";// APP名称
	/**
	 * Same 86,400,000 ms value as Url.ONEDAY.
	 */
	public static final long ONEDAY = 1000 * 60 * 60 * 24;
	public static final String HOST = "portal.example";
	/**
	 * 通知
	 */
	public static final String NOTICECOUNT = "http://" + HOST+"/pdapp/res/site/noticeCount";
	/**
	 * Both notice addresses come from HOST with the http scheme and the shared site path, not from
	 * the student BASEURL, so they sit outside the student subtree.
	 */
	public static final String NOTICE = "http://" + HOST
			+ "/pdapp/res/site/notice";
}
