/*
 * Checks the notice list in two ways: paging, and tapping through to the function a notice
 * concerns. open signs in and waits for the first rows. through taps a row, which should start the
 * function grid. It then runs that grid screen and waits for it to start a function screen. The
 * result joins that screen's class and extras, so one line shows where the notice led.
 */
package com.bririlor.app.main.student;

import static com.bririlor.app.StandIn.pullUp;
import static com.bririlor.app.StandIn.row;
import static com.bririlor.app.StandIn.rows;
import static com.bririlor.app.StandIn.text;
import static com.bririlor.app.StandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Student1's notices (no test saves for student1: they stay as seeded). */
@RunWith(RobolectricTestRunner.class)
public class NoticeActivityTest {

	@Test
	public void noticesComeTenAPageAndPullingUpLoadsTheRest() throws Exception {
		// The list arrives with its first page, 10 rows, already waited for in open.
		PullToRefreshListView pull = open().findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		assertEquals(10, rows(list));
		// BOTH allows pulling up while more pages may remain.
		assertEquals(Mode.BOTH, pull.getMode());
		assertEquals("教学活动|王老师审核了你的教学活动记录", text(row(list, 0)));
		pullUp(pull);
		// 12 rows means the second page held only 2, fewer than a full page. That is why the mode
		// then drops to PULL_FROM_START, leaving only refresh.
		assertEquals(12, rows(list));
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
	}

	@Test
	public void aTapOpensTheNoticesFunctionDirectly() throws Exception {
		NoticeActivity notices = open();
		assertEquals("TeachActivity|dataInput1N|F04|R1034|D01", through(notices, 0));
		assertEquals("CategoryProgressActivity|dataInput1N|F02|R1013|D01", through(notices, 7));
		// Row 11 exists only after the second page loads.
		pullUp(notices.findViewById(R.id.listView));
		assertEquals("EditActivity|dataInput11|F01|R1001|D01", through(notices, 11));
	}

	private static NoticeActivity open() throws Exception {
		StandIn.signIn("student1", "123456");
		NoticeActivity notices = Robolectric.buildActivity(NoticeActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows(list) > 0);
		return notices;
	}

	/** Taps row i, runs the screen it starts and tells the screen that one skips to. */
	private static String through(NoticeActivity notices, int i) {
		ListView list = ((PullToRefreshListView) notices.findViewById(R.id.listView)).getRefreshableView();
		// ListView positions count header views, so the header count is added; without it the tap
		// would land one row off.
		list.performItemClick(row(list, i), i + list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(notices).getNextStartedActivity();
		// Notices always go through the function grid rather than straight to a function screen.
		assertEquals(GlobalProgressActivity.class.getName(), next.getComponent().getClassName());
		GlobalProgressActivity grid = Robolectric.buildActivity(GlobalProgressActivity.class, next).setup().get();
		// The grid forwards on its own once its data arrives, so the test waits for that start
		// instead of tapping a cell.
		waitFor(() -> shadowOf(grid).peekNextStartedActivity() != null);
		// Takes the intent off the queue so later calls do not see it again.
		next = shadowOf(grid).getNextStartedActivity();
		return next.getComponent().getClassName().replaceAll(".*\\.", "") + "|" + next.getStringExtra("funcTypeId") + "|"
				+ next.getStringExtra("funcFlow") + "|" + next.getStringExtra("dataFlow") + "|"
				+ next.getStringExtra("schDeptFlow");
	}
}
