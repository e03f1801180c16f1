/*
 * Checks the function grid for department D01. open signs in, starts the screen with the
 * department extras, and waits until the grid adapter has cells, because the cells arrive after
 * the screen is set up. The tests read each cell's title and tap cells. They then check either the
 * toast or the next started intent. tap flattens that intent's class name and extras into one
 * pipe-joined string, so each case compares as one line.
 */
package com.bririlor.app.main.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.bririlor.app.bean.student.SearchList;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 内科 (D01)'s functions, opened as a department tap opens them. */
@RunWith(RobolectricTestRunner.class)
public class GlobalProgressActivityTest {

	@Test
	public void gridShowsTheFunctionsAndADisabledOneShowsItsTip() throws Exception {
		// Shows that the title extra passed by open becomes the subtitle.
		GlobalProgressActivity screen = open();
		assertEquals("内科", ((TextView) screen.findViewById(R.id.tv_subtittle)).getText().toString());
		GridView grid = grid(screen);
		String names = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names += ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.activity_title)).getText() + " ";
		assertEquals("入科教育 病历书写 临床技能 教学活动 出科考核 ", names);
		// Passes a null view at position 4, the fifth cell; this cell answers with a toast instead
		// of starting a screen.
		grid.performItemClick(null, 4, 0);
		assertEquals("出科前才能填写出科考核", ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity removes what it returns, and null here means the disabled cell
		// started nothing.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void eachFunctionTypeOpensItsScreen() throws Exception {
		GlobalProgressActivity screen = open();
		assertEquals("EditActivity|dataInput11|F01|D01", tap(screen, 0));
		assertEquals("CategoryProgressActivity|dataInput1N|F02|D01", tap(screen, 1));
		assertEquals("CategoryProgressListActivity|dataInputNN|F03|D01", tap(screen, 2));
		assertEquals("TeachActivity|dataInput1N|F04|D01", tap(screen, 3));
		String tabs = "";
		// tap only peeked, so the latest intent, from cell 3, is still queued; its "list" extra
		// carries the tab definitions as SearchList objects.
		for (Object o : (List<?>) shadowOf(screen).getNextStartedActivity().getSerializableExtra("list"))
			tabs += ((SearchList) o).getSearchName() + " ";
		assertEquals("未参加 未评价 已评价 ", tabs);
	}

	private static GlobalProgressActivity open() throws Exception {
		StandIn.signIn("student1", "123456");
		Intent intent = new Intent().putExtra("schDeptFlow", "D01").putExtra("title", "内科");
		GlobalProgressActivity screen = Robolectric.buildActivity(GlobalProgressActivity.class, intent).setup().get();
		// Without this wait the adapter count is still 0 and every tap would miss.
		StandIn.waitFor(() -> grid(screen).getAdapter().getCount() > 0);
		return screen;
	}

	private static GridView grid(GlobalProgressActivity screen) {
		return ((PullToRefreshGridView) screen.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
	}

	/** Taps cell i and tells the latest screen started: name|funcTypeId|funcFlow|schDeptFlow. */
	private static String tap(GlobalProgressActivity screen, int i) {
		GridView grid = grid(screen);
		// Unlike the disabled-cell tap, this passes the real cell view, in case the click listener
		// reads it.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		Intent next = shadowOf(screen).peekNextStartedActivity();
		// The greedy pattern strips everything up to the last dot, so "a.b.EditActivity" becomes
		// "EditActivity".
		return next.getComponent().getClassName().replaceAll(".*\\.", "") + "|" + next.getStringExtra("funcTypeId") + "|"
				+ next.getStringExtra("funcFlow") + "|" + next.getStringExtra("schDeptFlow");
	}
}
