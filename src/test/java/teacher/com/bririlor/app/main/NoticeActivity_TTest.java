/*
 * Tests NoticeActivity_T, the teacher's notice list, reached through item 1 of SlidingActivity_T's
 * side menu. Notices come in pages of ten, and the test pulls up until the list's mode leaves
 * BOTH, which marks the last page. A system notice only shows a toast. A function notice starts
 * GlobalProgressActivity_T with notice set, and that screen then starts the function's own screen
 * for the same student and function. find looks a notice up by name among the loaded rows, and tap
 * clicks it past the header.
 */
package teacher.com.bririlor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class NoticeActivity_TTest {

	/** The menu's 待办事项 opens the notices (paged); a tap opens the function, a system notice toasts. */
	@Test
	public void noticesPageAndOpenTheStudentsFunction() throws Exception {
		SlidingActivity_T sliding = Robolectric.buildActivity(SlidingActivity_T.class,
				StandIn.signIn("teacher1", "123456")).setup().get();
		ListView menu = (ListView) sliding.findViewById(R.id.lv_left);
		// Menu position 1 is 待办事项.
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 0);
		NoticeActivity_T activity = Robolectric.buildActivity(NoticeActivity_T.class,
				shadowOf(sliding).getNextStartedActivity()).setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listView);
		StandIn.waitFor(() -> StandIn.rows(list.getRefreshableView()) > 0);
		assertEquals(10, StandIn.rows(list.getRefreshableView()));
		// The mode stays BOTH only while pages remain, so this loop loads every page.
		while (list.getMode() == PullToRefreshBase.Mode.BOTH) {
			StandIn.pullUp(list);
		}
		// There are more notices than one page holds.
		assertTrue(StandIn.rows(list.getRefreshableView()) >= 12);

		int system = find(list, "系统通知");
		tap(list, system);
		assertEquals("请按时完成本月带教评价", ShadowToast.getTextOfLatestToast());
		// A system notice only shows a toast; no screen is started.
		assertNull(shadowOf(activity).getNextStartedActivity());

		opens(activity, list, "入科教育", EditActivity_T.class);
		opens(activity, list, "病历书写", CategoryProgressActivity_T.class);
		opens(activity, list, "教学活动", FillDataViewActivity.class);
	}

	/** The screen GlobalProgressActivity_T skips to from the function's first notice. */
	private static void opens(NoticeActivity_T activity, PullToRefreshListView list, String function,
			Class<? extends Activity> screen) {
		tap(list, find(list, function));
		Intent notice = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalProgressActivity_T.class.getName(), notice.getComponent().getClassName());
		assertTrue(notice.getBooleanExtra("notice", false));
		final GlobalProgressActivity_T progress = Robolectric.buildActivity(GlobalProgressActivity_T.class, notice)
				.setup().get();
		// GlobalProgressActivity_T starts the function's screen itself after its own load, so the
		// test waits for a started intent.
		StandIn.waitFor(() -> shadowOf(progress).peekNextStartedActivity() != null);
		Intent next = shadowOf(progress).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The notice's student and function pass through unchanged.
		assertEquals(notice.getStringExtra("doctorFlow"), next.getStringExtra("doctorFlow"));
		assertEquals(notice.getStringExtra("funcFlow"), next.getStringExtra("funcFlow"));
	}

	/**
	 * Scans the rows loaded so far, and the first match wins.
	 */
	private static int find(PullToRefreshListView list, String name) {
		for (int i = 0; i < StandIn.rows(list.getRefreshableView()); i++) {
			if (name.equals(((TextView) StandIn.row(list.getRefreshableView(), i).findViewById(R.id.noticeName_txt)).getText().toString())) {
				return i;
			}
		}
		throw new AssertionError("no notice " + name);
	}

	private static void tap(PullToRefreshListView list, int i) {
		// i + 1 skips the list's header row.
		list.getRefreshableView().performItemClick(StandIn.row(list.getRefreshableView(), i), i + 1, 0);
	}
}
