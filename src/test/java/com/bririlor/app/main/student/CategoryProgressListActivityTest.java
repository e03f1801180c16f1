/*
 * Checks the category progress list for 临床技能 as student1. open() builds
 * CategoryProgressListActivity with the grid's extras and waits for the first rows. The tests
 * expect ten categories a page and twelve in all, each row showing required, done and reviewed
 * counts with a bar and a percentage. They also expect a failed pull-up to leave the page where it
 * was, and a tap to open that category's records in CategoryProgressActivity.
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

/** Student1's 临床技能 (F03, dataInputNN) in 内科, opened as the grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryProgressListActivityTest {

	@Test
	public void categoriesShowTheirProgressTenAPage() throws Exception {
		PullToRefreshListView pull = open().findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		assertEquals(10, rows(list));
		assertEquals(Mode.BOTH, pull.getMode());
		// StandIn.text joins texts with | and reports a bar by its integer value, so 2 done of 2
		// required reads 100 on the bar and 100.0 as text.
		assertEquals("胸腔穿刺|要求数：|2|完成数：|2|审核数：|1|100|100.0|%", text(row(list, 0)));
		// For 2 done of 3 the expected bar is 66 and the text 66.0, not 67.
		assertEquals("腹腔穿刺|要求数：|3|完成数：|2|审核数：|0|66|66.0|%", text(row(list, 1)));
		pullUp(pull);
		assertEquals(12, rows(list));
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
	}

	@Test
	public void aPullUpThatFailedAsksForTheSamePageAgain() throws Exception {
		PullToRefreshListView pull = open().findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		StandIn.failedPullUp(pull);
		assertEquals(10, rows(list));
		pullUp(pull);
		assertEquals(12, rows(list));
	}

	@Test
	public void aTapOpensTheRecordsOfThatCategory() throws Exception {
		CategoryProgressListActivity screen = open();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		// Taps the second data row, past any header; the expected extras show it belongs to
		// category C04.
		list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(CategoryProgressActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("C04|dataInputNN", next.getStringExtra("cataFlow") + "|" + next.getStringExtra("funcTypeId"));
		CategoryProgressActivity records = Robolectric.buildActivity(CategoryProgressActivity.class, next).setup().get();
		ListView recordList = ((PullToRefreshListView) records.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows(recordList) > 0);
		// The first eight characters are the four-character label, the separator and the
		// three-character name, so only the start of the first record is compared.
		assertEquals("病人姓名|患者4", text(row(recordList, 0)).substring(0, 8));
	}

	private static CategoryProgressListActivity open() throws Exception {
		StandIn.signIn("student1", "123456");
		Intent intent = new Intent().putExtra("funcTypeId", "dataInputNN")
				.putExtra("schDeptFlow", "D01").putExtra("funcFlow", "F03").putExtra("title", "临床技能");
		CategoryProgressListActivity screen = Robolectric.buildActivity(CategoryProgressListActivity.class, intent)
				.setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows(list) > 0);
		return screen;
	}
}
