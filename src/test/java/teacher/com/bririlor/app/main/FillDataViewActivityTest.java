/*
 * Tests FillDataViewActivity, reached the way GlobalProgressActivity_T opens it: a tap on the
 * grid's fourth cell (教学活动) for a given student. Three tab buttons each show their own
 * PullToRefreshListView. StandIn.shown returns the list on display, and names reads the first
 * item's value of each of its data rows. The tests check each tab's rows and the 新增 button, which
 * starts EditActivity_T with a category. They also check that recreation leaves one list in
 * frame_main and that a failed pull-up is retried for the same page.
 */
package teacher.com.bririlor.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FillDataViewActivityTest {

	/** Three tabs list their joins' rows; 新增 on the second opens the form. */
	@Test
	public void threeTabsListTheirJoinsAndAddOpensTheForm() throws Exception {
		FillDataViewActivity activity = open();
		// The labels shown belong to these ids, and later clicks go by id, so btn_alreadyscore
		// selects 未评价.
		assertEquals("已评价", ((TextView) activity.findViewById(R.id.btn_notenter)).getText().toString());
		assertEquals("未参加", ((TextView) activity.findViewById(R.id.btn_notscore)).getText().toString());
		assertEquals("未评价", ((TextView) activity.findViewById(R.id.btn_alreadyscore)).getText().toString());
		// The default tab shows three rows, newest first.
		assertEquals(Arrays.asList("教学活动17", "教学活动16", "教学活动15"), names(activity));
		activity.findViewById(R.id.btn_alreadyscore).performClick();
		// Each tab loads anew, so the test waits for its rows.
		StandIn.waitFor(() -> names(activity).size() > 0);
		assertEquals(Arrays.asList("教学活动14", "教学活动13"), names(activity));
		activity.findViewById(R.id.btn_notscore).performClick();
		StandIn.waitFor(() -> names(activity).size() > 0);
		// This tab starts with a full first page of ten rows.
		assertEquals(10, names(activity).size());
		assertEquals("教学活动12", names(activity).get(0));

		((View) StandIn.shown(activity).getParent()).findViewById(R.id.add_btn).performClick();
		// The 新增 button is looked up in the shown list's parent view.
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity_T.class.getName(), next.getComponent().getClassName());
		assertEquals("dataInput1N", next.getStringExtra("funcTypeId"));
		assertEquals("C15", next.getStringExtra("cataFlow"));
		EditActivity_T edit = Robolectric.buildActivity(EditActivity_T.class, next).setup().get();
		ListView form = (ListView) edit.findViewById(R.id.listView);
		StandIn.waitFor(() -> form.getAdapter().getCount() > 0);
		// This category's form has seven rows.
		assertEquals(7, form.getAdapter().getCount());
		assertEquals(View.VISIBLE, edit.findViewById(R.id.save_btn).getVisibility());
		// getView with a null convert view builds row 0 even if it is not laid out.
		assertEquals("活动名称 : ", ((TextView) form.getAdapter().getView(0, null, form).findViewById(R.id.name_txt))
				.getText().toString());
	}

	/** After a rotation the screen holds one tab's list, not the restored one beneath a new one. */
	@Test
	public void aRecreatedScreenHoldsOneList() throws Exception {
		ActivityController<FillDataViewActivity> controller = open("S001");
		// recreate runs the full teardown and rebuild, as a rotation does.
		controller.recreate();
		StandIn.settle();
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.frame_main)).getChildCount());
	}

	/** 未评价 of 周华: a pull-up that failed asks for the same page again. */
	@Test
	public void aFailedPullUpOnNotScoredAsksForTheSamePageAgain() throws Exception {
		// S004's 未评价 tab has eleven rows, one past the first page.
		FillDataViewActivity activity = open("S004").get();
		activity.findViewById(R.id.btn_alreadyscore).performClick();
		StandIn.waitFor(() -> names(activity).size() > 0);
		StandIn.failedPullUp(StandIn.shown(activity));
		assertEquals(10, names(activity).size());
		StandIn.pullUp(StandIn.shown(activity));
		assertEquals(11, names(activity).size());
		// Index 10, the eleventh row, is the one that page two adds.
		assertEquals("讲座1", names(activity).get(10));
	}

	private static FillDataViewActivity open() throws Exception {
		FillDataViewActivity activity = open("S001").get();
		StandIn.waitFor(() -> names(activity).size() > 0);
		return activity;
	}

	/** As the grid opens it: a tap on 教学活动 of the doctor. */
	private static ActivityController<FillDataViewActivity> open(String doctor) throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalProgressActivity_T.class)
				.putExtra("doctorFlow", doctor);
		GlobalProgressActivity_T progress = Robolectric.buildActivity(GlobalProgressActivity_T.class, intent)
				.setup().get();
		GridView grid = ((PullToRefreshGridView) progress.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
		// Index 3 is 教学活动 in the grid order checked by GlobalProgressActivity_TTest.
		grid.performItemClick(grid.getAdapter().getView(3, null, grid), 3, 0);
		// The controller is returned rather than the activity, so callers can recreate it.
		ActivityController<FillDataViewActivity> controller = Robolectric.buildActivity(FillDataViewActivity.class,
				shadowOf(progress).getNextStartedActivity()).setup();
		StandIn.settle();
		return controller;
	}

	private static List<String> names(FillDataViewActivity activity) {
		ListView list = StandIn.shown(activity).getRefreshableView();
		// Unwrapping the header adapter makes the indices count data rows only.
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			ViewGroup items = (ViewGroup) rows.getView(i, null, list).findViewById(R.id.item_layer);
			names.add(((TextView) items.getChildAt(0).findViewById(R.id.item_value)).getText().toString());
		}
		return names;
	}
}
