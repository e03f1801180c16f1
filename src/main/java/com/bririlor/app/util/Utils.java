/*
 * Static helpers for building dialogs, joining and splitting string lists, and converting dip to
 * pixels.
 */
package com.bririlor.app.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 工具类
 */
public class Utils {

	/**
	 * 加载中对话框
	 */
	public static Dialog createDialog(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		// The loading dialog cannot be dismissed with the back key; the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	/**
	 * 确认对话框
	 */
	public static AlertDialog.Builder createAlertDialog(Context context, String title, String message,
			DialogInterface.OnClickListener ok, DialogInterface.OnClickListener cancel) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", cancel);
	}

	/**
	 * 列表拼接为字符串
	 */
	public static String listToString(List<String> list, String separator) {
		// The separator goes only between items: ["a","b"] with "," gives "a,b", and an empty list
		// gives "".
		StringBuilder sb = new StringBuilder();
		for (String s : list) {
			if (sb.length() > 0) {
				sb.append(separator);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/**
	 * 字符串拆分为列表
	 */
	public static List<String> stringToList(String str, String separator) {
		List<String> list = new ArrayList<String>();
		if (str != null && str.length() > 0) {
			// split treats the separator as a regular expression and drops trailing empty parts.
			// For example, "a,,b," gives [a, "", b], while null or "" gives an empty list.
			list.addAll(Arrays.asList(str.split(separator)));
		}
		return list;
	}

	/**
	 * dip转px
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds instead of truncating: 3dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5f);
	}
}
