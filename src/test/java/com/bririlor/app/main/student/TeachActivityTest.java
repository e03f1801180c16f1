/*
 * Checks the teaching-activity screen that cell 3 of the function grid opens. It covers three
 * tabs, filtering by speaker, opening the editor from a row or the add button, and recreation.
 * open goes through the grid in the same way a user would and builds the screen from the intent
 * the grid starts. Each tab keeps its own list inside frame_main. list waits until a tab other
 * than the previous one is visible with rows, so tests only read a list after a switch has
 * actually happened.
 */
package com.bririlor.app.main.student;

import static com.bririlor.app.StandIn.row;
import static com.bririlor.app.StandIn.rows;
import static com.bririlor.app.StandIn.text;
import static com.bririlor.app.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Student1's 教学活动 (F04) in 内科, opened from the grid. */
@RunWith(RobolectricTestRunner.class)
public class TeachActivityTest {

	@Test
	public void threeTabsShowTheirActivities() throws Exception {
		TeachActivity teach = open();
		// The tab bar's labels come back in layout order, joined with "|".
		assertEquals("未参加|已评价|未评价", text((View) teach.findViewById(R.id.btn_notenter).getParent()));
		ListView list = list(teach, null);
		// The first tab shows a full first page of 10.
		assertEquals(10, rows(list));
		assertEquals("活动名称|教学活动12|主讲人|王老师|活动时间|2024-02-12 14:00", text(row(list, 0)));
		teach.findViewById(R.id.btn_alreadyscore).performClick();
		// Passing the old list makes the wait hold until the newly picked tab has replaced it.
		ListView scored = list(teach, list);
		assertEquals(3, rows(scored));
		assertTrue(text(row(scored, 0)).startsWith("活动名称|教学活动17|"));
		teach.findViewById(R.id.btn_notscore).performClick();
		ListView notScored = list(teach, scored);
		assertEquals(2, rows(notScored));
		assertTrue(text(row(notScored, 0)).startsWith("活动名称|教学活动14|"));
	}

	@Test
	public void searchBySpeakerFiltersTheShownTab() throws Exception {
		TeachActivity teach = open();
		ListView list = list(teach, null);
		((EditText) teach.findViewById(R.id.filter_edit)).setText("刘主任");
		teach.findViewById(R.id.search_btn).performClick();
		waitFor(() -> rows(list) < 10);
		// The speaker filter narrows the first tab to 4 rows.
		assertEquals(4, rows(list));
		for (int i = 0; i < 4; i++)
			assertTrue(text(row(list, i)).contains("|刘主任|"));
		teach.findViewById(R.id.btn_alreadyscore).performClick();
		ListView scored = list(teach, list);
		// The filter text is still in the field, so this second search applies it to the scored
		// tab, which is now on show.
		teach.findViewById(R.id.search_btn).performClick();
		// The scored tab had 3 rows, so the wait ends once the filter has cut them.
		waitFor(() -> rows(scored) < 3);
		assertEquals(1, rows(scored));
		assertTrue(text(row(scored, 0)).startsWith("活动名称|教学活动16|主讲人|刘主任|"));
	}

	@Test
	public void aTapAndAddOpenTheEditor() throws Exception {
		TeachActivity teach = open();
		ListView list = list(teach, null);
		// Positions include header views, so the first data row sits at the header count.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		// An existing record opens the editor with its category and its own record id.
		assertEquals("dataInput1N|C15|R1029", editor(teach));
		((View) list.getParent().getParent().getParent()).findViewById(R.id.add_btn).performClick();
		Intent blank = shadowOf(teach).peekNextStartedActivity();
		// A new record carries the same category but no record id, so dataFlow reads null.
		assertEquals("dataInput1N|C15|null", editor(teach));
		// the editor opens on it (it failed without funcTypeId), and can save
		EditActivity edit = Robolectric.buildActivity(EditActivity.class, blank).setup().get();
		ListView form = edit.findViewById(R.id.listView);
		// The blank form is loaded once its 7 fields are in the adapter.
		waitFor(() -> form.getAdapter().getCount() == 7);
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save_btn).getVisibility());
	}

	@Test
	public void aRecreatedScreenShowsOneListOfItsTab() throws Exception {
		// Rebuilds the screen from the intent that the grid produced, then recreates it.
		ActivityController<TeachActivity> teach = Robolectric.buildActivity(TeachActivity.class, open().getIntent()).setup();
		teach.recreate();
		// Waits for a filled list before counting, so the count is not taken while the tab is
		// still being built.
		list(teach.get(), null);
		StandIn.settle();
		// Exactly one child shows that recreation did not stack a second tab view.
		assertEquals(1, ((ViewGroup) teach.get().findViewById(R.id.frame_main)).getChildCount());
	}

	private static TeachActivity open() throws Exception {
		StandIn.signIn("student1", "123456");
		Intent intent = new Intent().putExtra("schDeptFlow", "D01").putExtra("title", "内科");
		GlobalProgressActivity functions = Robolectric.buildActivity(GlobalProgressActivity.class, intent).setup().get();
		GridView grid = ((PullToRefreshGridView) functions.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
		// More than 3 cells guarantees that cell 3 exists before it is tapped.
		waitFor(() -> grid.getAdapter().getCount() > 3);
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
		return Robolectric.buildActivity(TeachActivity.class, shadowOf(functions).getNextStartedActivity()).setup().get();
	}

	/** funcTypeId|cataFlow|dataFlow of the editor opened. */
	private static String editor(TeachActivity teach) {
		Intent edit = shadowOf(teach).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		return edit.getStringExtra("funcTypeId") + "|" + edit.getStringExtra("cataFlow") + "|" + edit.getStringExtra("dataFlow");
	}

	/** Waits for a tab other than before's to show a filled list, and returns it. */
	private static ListView list(TeachActivity teach, ListView before) {
		ViewGroup frame = teach.findViewById(R.id.frame_main);
		// A one-element array lets the lambda set the found list, since captured locals must be
		// effectively final.
		ListView[] shown = new ListView[1];
		waitFor(() -> {
			for (int i = 0; i < frame.getChildCount(); i++)
				if (frame.getChildAt(i).getVisibility() == View.VISIBLE)
					shown[0] = ((PullToRefreshListView) frame.getChildAt(i).findViewById(R.id.listView))
							.getRefreshableView();
			// Identity comparison ensures the shown list has actually changed. The null check on
			// the adapter comes before rows, which needs an adapter.
			return shown[0] != before && shown[0].getAdapter() != null && rows(shown[0]) > 0;
		});
		return shown[0];
	}
}
