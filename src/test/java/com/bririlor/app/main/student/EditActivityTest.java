/*
 * Drives EditActivity forms against the server StandIn starts. blank builds the intent a new or
 * first record gets, open waits until every form row is laid out, and row picks a row by child
 * index. text flattens a form into marked-up strings, so one assertion covers labels, field
 * values, spinner choices and box states. The tests read student1's forms for every input type. As
 * student2 they then check required-field refusal, adding, modifying, deleting, and saving boxes
 * and a picked date, each confirmed by reloading the category's list.
 */
package com.bririlor.app.main.student;

import static com.bririlor.app.StandIn.rows;
import static com.bririlor.app.StandIn.signIn;
import static com.bririlor.app.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.bririlor.app.bean.student.OptionsEntity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Saves and deletes act as student2 (S002) in 内科 (D01); student1's are only read. h1200dp: all rows on screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EditActivityTest {

	@Test
	public void everyInputTypeIsShownAndTheDocumentLinkOpens() throws Exception {
		signIn("student1", "123456");
		EditActivity edit = open(blank("F01", null));
		assertEquals("入科须知|入科教育文档 : |入科教育文档|学习情况|已学习内容 : |[x]科室制度|[x]医疗安全|[ ]工作流程|"
				+ "学习日期 : |2024-01-02|学习体会 : |[收获很多]", text(edit.findViewById(R.id.listView)));
		// the document link opens in the web view
		row(edit, 1).findViewById(R.id.edittext).performClick();
		// Tapping the document row's field starts WebViewActivity, with the document address in
		// its url extra.
		Intent web = shadowOf(edit).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://portal.example/pdapp/res/site/document", web.getStringExtra("url"));
		edit = open(blank("F02", "C02").putExtra("dataFlow", "R1013"));
		assertEquals("病人姓名 : |[患者12]|住院号 : |[10012]|诊断 : |[]|病历类型 : |<大病历>|书写日期 : |2024-01-12|"
				+ "病历内容 : |[病历内容12]", text(edit.findViewById(R.id.listView)));
		edit = open(blank("F03", "C03").putExtra("dataFlow", "R1014"));
		assertEquals("病人姓名 : |[患者1]|操作时间 : |2024-01-01 09:30|是否成功 : |<是>|备注 : |[]",
				text(edit.findViewById(R.id.listView)));
	}

	@Test
	public void saveRefusesAnEmptyRequiredFieldThenAddsOrModifies() throws Exception {
		signIn("student2", "123456");
		// The nanoTime suffix makes the name differ between runs, so the top row can be matched to
		// this save.
		String name = "新患者" + System.nanoTime() % 100000;
		EditActivity edit = open(blank("F03", "C03"));
		// a required field left empty: refused, nothing sent
		edit.findViewById(R.id.save_btn).performClick();
		// Validation stops at the first empty required field: the toast names 病人姓名 first, then
		// 操作时间 once the name is filled.
		assertEquals("病人姓名不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) row(edit, 0).findViewById(R.id.edittext)).setText(name);
		edit.findViewById(R.id.save_btn).performClick();
		assertEquals("操作时间不能为空!", ShadowToast.getTextOfLatestToast());
		assertFalse(edit.isFinishing());
		TextView time = row(edit, 1).findViewById(R.id.edittext);
		time.performClick();
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		// The date-time dialog's view holds the DatePicker as child 0 and the TimePicker as child
		// 1.
		ViewGroup pickers = (ViewGroup) shadowOf(picker).getView();
		((DatePicker) pickers.getChildAt(0)).updateDate(2024, 2, 15);
		((TimePicker) pickers.getChildAt(1)).setHour(8);
		((TimePicker) pickers.getChildAt(1)).setMinute(5);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// DatePicker months count from zero, so 2024, 2, 15 with 8:05 should read 2024-03-15
		// 08:05.
		waitFor(() -> time.getText().toString().equals("2024-03-15 08:05"));
		Spinner success = row(edit, 2).findViewById(R.id.spinner);
		success.setSelection(1);
		// The selection change reaches the view through the main looper, which waitFor idles.
		waitFor(() -> "<是>".equals(text(success)));
		save(edit);
		ListView list = reload("F03", "C03");
		// Count taken before the modify; an equal count afterwards shows the save changed the row
		// rather than adding one.
		int count = rows(list);
		assertEquals("病人姓名|" + name + "|操作时间|2024-03-15 08:05|是否成功|是", text(StandIn.row(list, 0)));
		// modify: the row opens with its dataFlow
		list.performItemClick(StandIn.row(list, 0), list.getHeaderViewsCount(), 0);
		// The list's context is the records screen that built it, so its next started intent is
		// the editor start from the tap.
		edit = open(shadowOf((CategoryProgressActivity) list.getContext()).getNextStartedActivity());
		((EditText) row(edit, 0).findViewById(R.id.edittext)).setText(name + "改");
		save(edit);
		list = reload("F03", "C03");
		assertEquals(count, rows(list));
		assertEquals(name + "改", text(StandIn.row(list, 0)).split("\\|")[1]);
	}

	@Test
	public void deleteAsksFirstThenTheRecordIsGone() throws Exception {
		signIn("student2", "123456");
		String name = "待删" + System.nanoTime() % 100000;
		EditActivity edit = open(blank("F04", "C15"));
		((EditText) row(edit, 0).findViewById(R.id.edittext)).setText(name);
		((EditText) row(edit, 1).findViewById(R.id.edittext)).setText("王老师");
		save(edit);
		ListView list = reload("F04", "C15");
		// Deletion is later checked as exactly one row fewer than this count.
		int count = rows(list);
		assertTrue(text(StandIn.row(list, 0)).startsWith("活动名称|" + name + "|"));
		list.performItemClick(StandIn.row(list, 0), list.getHeaderViewsCount(), 0);
		EditActivity record = open(shadowOf((CategoryProgressActivity) list.getContext()).getNextStartedActivity());
		record.findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// Nothing is sent until the confirm dialog's positive button is clicked, after which the
		// screen finishes.
		assertEquals("您确定删除吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> record.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		list = reload("F04", "C15");
		assertEquals(count - 1, rows(list));
		assertFalse(text(StandIn.row(list, 0)).contains("|" + name + "|"));
	}

	@Test
	public void aTickedBoxAndAPickedDateAreSaved() throws Exception {
		signIn("student2", "123456");
		EditActivity edit = open(blank("F01", null));
		ViewGroup boxes = row(edit, 3).findViewById(R.id.checkboxgroup);
		// Swaps [x] and [ ] through the spare marker [-], so the string predicts the boxes after
		// one click each; e.g. [x]A|[ ]B|[ ]C becomes [ ]A|[x]B|[x]C.
		String flipped = text(boxes).replace("[x]", "[-]").replace("[ ]", "[x]").replace("[-]", "[ ]");
		for (int i = 0; i < 3; i++)
			boxes.getChildAt(i).performClick();
		TextView date = row(edit, 4).findViewById(R.id.edittext);
		date.performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// Month 5 counts from zero and means June, so the field should read 2024-06-18.
		picker.updateDate(2024, 5, 18);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> date.getText().toString().equals("2024-06-18"));
		save(edit);
		edit = open(blank("F01", null));
		assertEquals(flipped, text(row(edit, 3).findViewById(R.id.checkboxgroup)));
		assertEquals("学习日期 : |2024-06-18", text(row(edit, 4)));
	}

	/** F01 (dataInput11) as the grid opens it; a new F02/F04 (dataInput1N) or F03 (dataInputNN) as 新增 does. */
	private static Intent blank(String funcFlow, String cataFlow) {
		// F01 maps to dataInput11, F03 to dataInputNN and any other flow to dataInput1N; e.g.
		// blank("F04", "C15") opens a dataInput1N form.
		return new Intent().putExtra("funcTypeId", funcFlow.equals("F01") ? "dataInput11"
				: funcFlow.equals("F03") ? "dataInputNN" : "dataInput1N").putExtra("schDeptFlow", "D01").putExtra("funcFlow", funcFlow).putExtra("cataFlow", cataFlow)
				.putExtra("title", "记录").putExtra("save", true);
	}

	private static EditActivity open(Intent intent) {
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
		ListView form = edit.findViewById(R.id.listView);
		// Waiting until the ListView has one child per adapter item makes getChildAt(i) in row
		// match item i; on a shorter screen some rows would not be laid out.
		waitFor(() -> form.getAdapter().getCount() > 0 && form.getChildCount() == form.getAdapter().getCount());
		return edit;
	}

	private static View row(EditActivity edit, int i) {
		return ((ListView) edit.findViewById(R.id.listView)).getChildAt(i);
	}

	private static void save(EditActivity edit) {
		// Clearing toasts first keeps an earlier toast, such as a validation message, from ending
		// the wait before the save reply.
		ShadowToast.reset();
		edit.findViewById(R.id.save_btn).performClick();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
	}

	/** A category's records loaded afresh, newest first. */
	private static ListView reload(String funcFlow, String cataFlow) {
		CategoryProgressActivity records = Robolectric.buildActivity(CategoryProgressActivity.class,
				blank(funcFlow, cataFlow).putExtra("del", true)).setup().get();
		ListView list = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
		// Waits for at least one row, so reload only suits categories that already hold a record.
		waitFor(() -> rows(list) > 0);
		return list;
	}

	/** The texts on a view: [..] a field, <..> a chosen option, [x]/[ ] a ticked or clear box. */
	private static String text(View view) {
		// CheckBox and EditText extend TextView, so they are tested before the plain TextView
		// case.
		if (view instanceof CheckBox)
			return (((CheckBox) view).isChecked() ? "[x]" : "[ ]") + ((CheckBox) view).getText();
		if (view instanceof EditText)
			return "[" + ((EditText) view).getText() + "]";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		// Spinner is a ViewGroup, so it is caught before the recursion below, which would
		// otherwise walk its item views.
		if (view instanceof Spinner)
			return "<" + ((OptionsEntity) ((Spinner) view).getSelectedItem()).getOptionDesc() + ">";
		String s = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s += "|" + text(((ViewGroup) view).getChildAt(i));
		// Empty children leave runs of separators; these collapse to a single |, and a leading or
		// trailing | is dropped.
		return s.replaceAll("\\|+", "|").replaceAll("^\\||\\|$", "");
	}
}
