/*
 * Drives EditActivity_T, the record form, opened both from the record list and directly by intent.
 * The tall-screen qualifier lets every form row be laid out as a ListView child. field finds a row
 * by the start of its label and returns one of that row's views. open builds the editor from the
 * intent its caller last started. done checks the toast and RESULT_OK, then hands that result back
 * to the caller so the list reloads. The first test runs add, view, modify and delete and compares
 * list sizes with the count taken before; the others check that checkbox ticks survive a save and
 * reload, and that a choice sent without options gives an empty spinner.
 */
package teacher.com.bririlor.app.main;

import static com.bririlor.app.StandIn.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Saves act on doctors S003 and S005 only; the tall screen shows every form row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class EditActivity_TTest {

	/** Over https: 新增 refuses an empty required field, then adds; view, modify; delete after confirm. */
	@Test
	public void addThenViewModifyAndDeleteAfterConfirm() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryProgressActivity_T.class)
				.putExtra("funcTypeId", "dataInput1N").putExtra("doctorFlow", "S003").putExtra("funcFlow", "F02")
				.putExtra("title", "病历书写").putExtra("save", true).putExtra("del", true).putExtra("add", true);
		CategoryProgressActivity_T records = Robolectric.buildActivity(CategoryProgressActivity_T.class, intent)
				.setup().get();
		settle();
		// Each later size check is relative to this count, so the records that already exist do
		// not matter.
		int before = names(records).size();

		records.findViewById(R.id.add_btn).performClick();
		EditActivity_T edit = open(records);
		edit.findViewById(R.id.save_btn).performClick();
		// A save with 病人姓名 blank is refused with a toast and adds nothing.
		assertEquals("病人姓名不能为空!", ShadowToast.getTextOfLatestToast());
		((EditText) field(edit, "病人姓名", R.id.edittext)).setText("赵一");
		((Spinner) field(edit, "病历类型", R.id.spinner)).setSelection(1);
		// The name is filled and spinner index 1 is selected; the reopened form later shows that
		// index as 大病历.
		field(edit, "书写日期", R.id.edittext).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 2 is March and the field later reads
		// 2024-03-15.
		picker.updateDate(2024, 2, 15);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		done(edit, R.id.save_btn, "保存成功", records);
		assertEquals(before + 1, names(records).size());

		// The added record is found by name and opened from the list.
		edit = open(records, "赵一");
		assertEquals("赵一", ((EditText) field(edit, "病人姓名", R.id.edittext)).getText().toString());
		assertEquals("大病历", ((TextView) ((Spinner) field(edit, "病历类型", R.id.spinner)).getSelectedView()
				.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("2024-03-15", ((TextView) field(edit, "书写日期", R.id.edittext)).getText().toString());
		((EditText) field(edit, "病人姓名", R.id.edittext)).setText("赵二");
		done(edit, R.id.save_btn, "保存成功", records);
		assertEquals(before + 1, names(records).size());
		// A modify replaces the record in place: the count stays at before + 1 and the old name is
		// gone.
		assertFalse(names(records).contains("赵一"));

		edit = open(records, "赵二");
		edit.findViewById(R.id.delete_btn).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定删除吗?", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Passing 0 makes done click nothing, because the dialog's confirm button has already sent
		// the delete.
		done(edit, 0, "删除成功", records);
		assertEquals(before, names(records).size());
		assertFalse(names(records).contains("赵二"));
	}

	/** A ticked checkbox is saved as ticked. */
	@Test
	public void tickedCheckboxIsSavedTicked() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity_T.class)
				.putExtra("funcTypeId", "dataInput11").putExtra("doctorFlow", "S005").putExtra("funcFlow", "F01")
				.putExtra("title", "入科教育").putExtra("save", true).putExtra("del", false);
		EditActivity_T edit = Robolectric.buildActivity(EditActivity_T.class, intent).setup().get();
		settle();
		// Ticks exactly the boxes tagged "lc" and clears the rest, clicking only where the current
		// state differs.
		for (CheckBox box : boxes(edit)) {
			if (box.isChecked() != box.getTag().equals("lc")) {
				box.performClick();
			}
		}
		// Accepting the picker's default date fills the date field before the save.
		field(edit, "学习日期", R.id.edittext).performClick();
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		edit.findViewById(R.id.save_btn).performClick();
		settle();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// A fresh editor built with the same intent loads the saved record anew.
		edit = Robolectric.buildActivity(EditActivity_T.class, intent).setup().get();
		settle();
		for (CheckBox box : boxes(edit)) {
			// Each box's text is used as the failure message, so a failure names the box whose
			// state did not survive.
			assertEquals(box.getText().toString(), box.getTag().equals("lc"), box.isChecked());
		}
	}

	/** A choice sent without options shows empty. */
	@Test
	public void aChoiceWithoutOptionsShowsEmpty() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditActivity_T.class)
				.putExtra("funcTypeId", "dataInput11").putExtra("doctorFlow", "S001").putExtra("funcFlow", "F05");
		EditActivity_T edit = Robolectric.buildActivity(EditActivity_T.class, intent).setup().get();
		settle();
		assertEquals(0, ((Spinner) field(edit, "是否通过", R.id.spinner)).getCount());
	}

	private static EditActivity_T open(CategoryProgressActivity_T records, String name) throws Exception {
		// i is the data index; i + 1 skips the list's header row.
		int i = names(records).indexOf(name);
		ListView list = list(records);
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, 0);
		return open(records);
	}

	private static EditActivity_T open(Activity caller) throws Exception {
		// peek leaves the intent in the queue, so done can still take it with
		// getNextStartedActivity when it hands the result back.
		EditActivity_T edit = Robolectric.buildActivity(EditActivity_T.class,
				shadowOf(caller).peekNextStartedActivity()).setup().get();
		settle();
		return edit;
	}

	/** Save (or 0: delete confirmed) closes the editor with RESULT_OK; the list reloads. */
	private static void done(EditActivity_T edit, int button, String toast, Activity caller) throws Exception {
		if (button != 0) {
			edit.findViewById(button).performClick();
		}
		settle();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		// The caller receives RESULT_OK as the reply to the editor's start, and the names checks
		// that follow rely on the reload this causes.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivity(), Activity.RESULT_OK, null);
		settle();
	}

	/**
	 * Only rows that are laid out are children, hence the tall screen. startsWith allows for the
	 * label's trailing separator, as in "活动名称 : ".
	 */
	private static View field(EditActivity_T edit, String label, int id) {
		ListView form = (ListView) edit.findViewById(R.id.listView);
		for (int i = 0; i < form.getChildCount(); i++) {
			TextView name = (TextView) form.getChildAt(i).findViewById(R.id.name_txt);
			if (name != null && name.getText().toString().startsWith(label)) {
				return form.getChildAt(i).findViewById(id);
			}
		}
		// The test fails here instead of returning null when no row label matches.
		throw new AssertionError("no field " + label);
	}

	private static List<CheckBox> boxes(EditActivity_T edit) {
		ViewGroup group = (ViewGroup) field(edit, "已学习内容", R.id.checkboxgroup);
		List<CheckBox> boxes = new ArrayList<>();
		for (int i = 0; i < group.getChildCount(); i++) {
			boxes.add((CheckBox) group.getChildAt(i));
		}
		// The 入科教育 form is expected to offer exactly three boxes.
		assertEquals(3, boxes.size());
		return boxes;
	}

	private static ListView list(CategoryProgressActivity_T records) {
		return ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
	}

	private static List<String> names(CategoryProgressActivity_T records) {
		// Unwrapping the header adapter makes the indices count data rows only.
		Adapter rows = ((HeaderViewListAdapter) list(records).getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			ViewGroup items = (ViewGroup) rows.getView(i, null, list(records)).findViewById(R.id.item_layer);
			names.add(((TextView) items.getChildAt(0).findViewById(R.id.item_value)).getText().toString());
		}
		return names;
	}
}
