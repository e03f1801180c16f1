/*
 * Builds and shows a date-and-time picker dialog for one form field. It starts from the field's
 * current text and, on confirm, writes the picked value into three places: the shown TextView, the
 * shared data map under the field's inputId, and the InputEntity itself.
 */
package com.bririlor.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bririlor.app.bean.student.InputEntity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Map;

/**
 * 日期时间选择对话框
 */
public class DateTimePickDialogUtil {
	private Activity activity;
	private String initDateTime;
	private Map<String, String> dataMap;
	private InputEntity inputEntity;
	/**
	 * Both parsing the start value and formatting the result use this pattern, so stored values
	 * look like "2020-03-05 14:30" with no seconds.
	 */
	private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public DateTimePickDialogUtil(Activity activity, String initDateTime, Map<String, String> dataMap,
			InputEntity inputEntity) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.dataMap = dataMap;
		this.inputEntity = inputEntity;
	}

	public AlertDialog dateTimePicKDialog(final TextView inputDate) {
		Calendar calendar = Calendar.getInstance();
		// An empty or unparsable start value leaves the calendar at the current time; a parse
		// failure is only printed.
		if (initDateTime != null && initDateTime.length() > 0) {
			try {
				calendar.setTime(df.parse(initDateTime));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		// Calendar months are zero-based, as DatePicker expects, so no adjustment is needed.
		datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		layout.addView(datePicker);
		layout.addView(timePicker);
		// The dialog is shown before it is returned. The start text doubles as its title.
		return new AlertDialog.Builder(activity).setTitle(initDateTime).setView(layout)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Seconds keep the current time's value, but the pattern drops them, so
						// they never reach the stored text.
						Calendar chosen = Calendar.getInstance();
						chosen.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker.getCurrentHour(), timePicker.getCurrentMinute());
						String value = df.format(chosen.getTime());
						inputDate.setText(value);
						dataMap.put(inputEntity.getInputId(), value);
						inputEntity.setValue(value);
					}
				}).setNegativeButton("取消", null).show();
	}
}
