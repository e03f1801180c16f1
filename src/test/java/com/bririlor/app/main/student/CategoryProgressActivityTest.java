/*
 * Checks the student record list screen against the server StandIn starts. open() signs in as
 * student1, builds CategoryProgressActivity with the extras the grid would pass, and idles until
 * rows arrive. The tests expect 12 records in all at 10 a page and the pull modes switching once
 * the second page is in. They also expect a failed pull-up not to advance the page, and both the
 * add button and a row tap to start EditActivity with the right extras.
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

/** Student1's 病历书写 (F02) in 内科, opened as the grid opens it. */
@RunWith(RobolectricTestRunner.class)
public class CategoryProgressActivityTest {

	@Test
	public void recordsComeTenAPageAndPullingUpLoadsTheRest() throws Exception {
		PullToRefreshListView pull = open().findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		assertEquals(10, rows(list));
		assertEquals(Mode.BOTH, pull.getMode());
		assertEquals("病人姓名|患者12|病历类型|大病历|书写日期|2024-01-12", text(row(list, 0)));
		pullUp(pull);
		assertEquals(12, rows(list));
		assertEquals(Mode.PULL_FROM_START, pull.getMode());
	}

	@Test
	public void aPullUpThatFailedAsksForTheSamePageAgain() throws Exception {
		PullToRefreshListView pull = open().findViewById(R.id.listView);
		ListView list = pull.getRefreshableView();
		// failedPullUp sends one pull-up through a refusing proxy and then restores AQuery's
		// client; a row count still at 10 shows nothing was appended.
		StandIn.failedPullUp(pull);
		assertEquals(10, rows(list));
		pullUp(pull);
		assertEquals(12, rows(list));
		// Row index 10 is the eleventh record, which the test expects to arrive only if the retry
		// asked for page 2 again rather than page 3.
		assertEquals("病人姓名|患者2|病历类型|出院小结|书写日期|2024-01-02", text(row(list, 10)));
	}

	@Test
	public void addAndATapOnARowOpenTheEditor() throws Exception {
		CategoryProgressActivity screen = open();
		screen.findViewById(R.id.add_btn).performClick();
		assertEquals("dataInput1N|C02|null|true|false", editor(screen));
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		// The position is offset by the header count so the tap lands on data row 0, which the
		// expectation ties to record R1013.
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		assertEquals("dataInput1N|C02|R1013|true|true", editor(screen));
	}

	private static CategoryProgressActivity open() throws Exception {
		StandIn.signIn("student1", "123456");
		Intent intent = new Intent().putExtra("funcTypeId", "dataInput1N").putExtra("schDeptFlow", "D01")
				.putExtra("funcFlow", "F02").putExtra("title", "病历书写").putExtra("save", true)
				.putExtra("del", true).putExtra("add", true);
		CategoryProgressActivity screen = Robolectric.buildActivity(CategoryProgressActivity.class, intent).setup().get();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listView)).getRefreshableView();
		waitFor(() -> rows(list) > 0);
		return screen;
	}

	/** funcTypeId|cataFlow|dataFlow|save|del of the editor opened. */
	private static String editor(CategoryProgressActivity screen) {
		// getNextStartedActivity removes the intent it returns, so two editor calls read the add
		// start and then the tap start, in that order.
		Intent edit = shadowOf(screen).getNextStartedActivity();
		assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
		return edit.getStringExtra("funcTypeId") + "|" + edit.getStringExtra("cataFlow") + "|"
				+ edit.getStringExtra("dataFlow") + "|" + edit.getBooleanExtra("save", false) + "|"
				+ edit.getBooleanExtra("del", false);
	}
}
