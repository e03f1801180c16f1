package com.bririlor.app.bean.student;

/**
 * 教学活动
 */
public class ActivityEntity {
}
