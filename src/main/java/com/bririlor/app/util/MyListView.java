/*
 * ListView subclass that only passes through the XML inflation constructor.
 */
package com.bririlor.app.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 侧滑菜单列表
 */
public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
