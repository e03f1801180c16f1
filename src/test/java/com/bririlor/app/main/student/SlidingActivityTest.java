/*
 * Checks the student main screen in several ways: the three department tabs, paging and search,
 * row taps, the side menu, back handling, the notice badge, recreation and teardown. open signs in
 * and builds the screen. rows reads the department name and status of every row in the tab on
 * show. settle waits for a row count and then hands over the pending replies. pollOnce lets the
 * periodic poll run once. Dialog identity is compared before and after to tell whether a new
 * dialog appeared.
 */
package com.bririlor.app.main.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.bririlor.app.view.DragLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivityTest {

	@Test
	public void eachTabListsItsDepartments() throws Exception {
		SlidingActivity activity = open();
		// The entering tab loads first and has two departments.
		settle(() -> rows(activity).size() == 2);
		assertEquals(Arrays.asList("内科 在科", "外科 在科"), rows(activity));
		// Each tab button swaps in its own list; the wait covers the load of that list.
		activity.findViewById(R.id.btn_notentering).performClick();
		settle(() -> rows(activity).size() == 10);
		assertEquals("胸外科 未入科", rows(activity).get(0));
		activity.findViewById(R.id.btn_exited).performClick();
		settle(() -> rows(activity).size() == 10);
		assertEquals("妇产科 已出科", rows(activity).get(0));
		activity.findViewById(R.id.btn_entering).performClick();
		// Returning to the first tab must show its same two rows again, not the last tab's.
		settle(() -> rows(activity).size() == 2);
		assertEquals(Arrays.asList("内科 在科", "外科 在科"), rows(activity));
	}

	@Test
	public void aPullUpLoadsTheNextTenWhileTheCountSaysMore() throws Exception {
		SlidingActivity activity = open();
		activity.findViewById(R.id.btn_exited).performClick();
		settle(() -> rows(activity).size() == 10);
		PullToRefreshListView list = StandIn.shown(activity);
		// A full page of 10 leaves BOTH on, so a pull up is possible.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		StandIn.pullUp(list);
		// The 11th row starts the second page, which holds 2 rows; fewer than 10 ends paging, so
		// the mode drops to PULL_FROM_START.
		settle(() -> rows(activity).size() == 12);
		assertEquals("骨科 已出科", rows(activity).get(10));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());
	}

	@Test
	public void searchesByDepartmentNameAndResets() throws Exception {
		SlidingActivity activity = open();
		activity.findViewById(R.id.btn_exited).performClick();
		settle(() -> rows(activity).size() == 10);
		// The header's right icon toggles the search bar; the second click, further down, hides it
		// again.
		activity.findViewById(R.id.iv_head_right).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());
		((TextView) activity.findViewById(R.id.filter_edit)).setText("内科");
		activity.findViewById(R.id.search_btn).performClick();
		// The filter leaves 5 matches in the exited tab.
		settle(() -> rows(activity).size() == 5);
		for (String row : rows(activity)) {
			// The pattern only pins the end, so any department whose name ends in 内科, such as "X内科
			// 已出科", also passes.
			assertTrue(row, row.matches(".*内科 已出科"));
		}
		// Five results are less than a page, so pulling up is turned off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, StandIn.shown(activity).getMode());
		activity.findViewById(R.id.iv_head_right).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
		// Closing the search clears the filter and reloads the unfiltered first page, which turns
		// pulling up back on.
		assertEquals("", ((TextView) activity.findViewById(R.id.filter_edit)).getText().toString());
		settle(() -> rows(activity).size() == 10);
		assertEquals(PullToRefreshBase.Mode.BOTH, StandIn.shown(activity).getMode());
	}

	@Test
	public void aNotEnteredRowTellsAndAnEnteringRowOpensItsProgress() throws Exception {
		SlidingActivity activity = open();
		settle(() -> rows(activity).size() == 2);
		ListView entering = StandIn.shown(activity).getRefreshableView();
		// Position 1 reaches the first department, 内科, so positions on this list start after one
		// header slot.
		entering.performItemClick(null, 1, 1);
		Intent progress = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalProgressActivity.class.getName(), progress.getComponent().getClassName());
		// The row's department id and name travel as extras to the progress screen.
		assertEquals("D01", progress.getStringExtra("schDeptFlow"));
		assertEquals("内科", progress.getStringExtra("title"));
		activity.findViewById(R.id.btn_notentering).performClick();
		settle(() -> rows(activity).size() == 10);
		StandIn.shown(activity).getRefreshableView().performItemClick(null, 1, 1);
		assertEquals("此科室尚未入科！", ShadowToast.getTextOfLatestToast());
		// A not-yet-entered department only shows a toast and starts nothing.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void sideMenuOpensItsScreensAndSignsOutAfterConfirming() throws Exception {
		SlidingActivity activity = open();
		ListView menu = (ListView) activity.findViewById(R.id.lv_left);
		// Menu positions 0 to 3 are personal details, notices, about and sign out.
		menu.performItemClick(null, 0, 0);
		Intent personal = shadowOf(activity).getNextStartedActivity();
		assertEquals(PersonalActivity.class.getName(), personal.getComponent().getClassName());
		PersonalActivity me = Robolectric.buildActivity(PersonalActivity.class, personal).setup().get();
		assertEquals(Arrays.asList("S001", "student1", "张三", "学生", "男"), Arrays.asList(text(me, R.id.tv_code),
				text(me, R.id.tv_username), text(me, R.id.tv_name), text(me, R.id.tv_role), text(me, R.id.tv_sexy)));
		menu.performItemClick(null, 1, 0);
		assertEquals(NoticeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 2, 0);
		assertEquals(AboutActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		menu.performItemClick(null, 3, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要注销吗？", shadowOf(confirm).getMessage().toString());
		// Sign out first asks for confirmation; nothing starts until it is accepted.
		assertNull(shadowOf(activity).getNextStartedActivity());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posted before the started activity is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		// Signing out returns to the login screen and finishes this one.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void backClosesTheOpenDrawerThenAsksToQuit() throws Exception {
		SlidingActivity activity = open();
		// Holds the dialog from before, so that a new one can be told apart later by identity.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		DragLayout drawer = (DragLayout) activity.findViewById(R.id.dsl);
		activity.findViewById(R.id.iv_head).performClick();
		// The drawer slides, so 500 ms of looper time lets the animation settle on Open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(DragLayout.Status.Open, drawer.getStatus());
		activity.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(DragLayout.Status.Close, drawer.getStatus());
		// The first back press only closes the drawer and raises no dialog.
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		// With the drawer closed, back asks to quit instead.
		activity.onBackPressed();
		AlertDialog quit = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(quit.isShowing());
		assertEquals("您确定要退出吗?", shadowOf(quit).getMessage().toString());
	}

	@Test
	public void theBadgeShowsOnlyWhenThePolledCountIsAboveTheStoredOne() throws Exception {
		Intent intent = StandIn.signIn("student1", "123456");
		// The "Notice" preference holds the last seen notice count; storing 1 keeps it below the
		// polled count.
		SharedPreferences stored = RuntimeEnvironment.getApplication().getSharedPreferences("Notice", 0);
		stored.edit().putInt("Notice", 1).commit();
		SlidingActivity activity = Robolectric.buildActivity(SlidingActivity.class, intent).setup().get();
		ListView menu = (ListView) activity.findViewById(R.id.lv_left);
		assertEquals(View.INVISIBLE, activity.iv_pop.getVisibility());
		// stored lower: the dot shows on the header and on 待办事项
		pollOnce();
		// The poll stores the count it received, which is why it ends up above 1.
		assertTrue(stored.getInt("Notice", 0) > 1);
		assertEquals(View.VISIBLE, activity.iv_pop.getVisibility());
		assertEquals(View.VISIBLE, menu.getChildAt(1).findViewById(R.id.red_bg).getVisibility());
		// opening the notices clears it; stored equal: the next poll leaves it off
		menu.performItemClick(null, 1, 0);
		pollOnce();
		assertEquals(View.INVISIBLE, activity.iv_pop.getVisibility());
		assertEquals(View.INVISIBLE, menu.getChildAt(1).findViewById(R.id.red_bg).getVisibility());
	}

	@Test
	public void aRecreatedScreenShowsOneListOfItsTab() throws Exception {
		ActivityController<SlidingActivity> screen = Robolectric.buildActivity(SlidingActivity.class,
				StandIn.signIn("student1", "123456")).setup();
		settle(() -> rows(screen.get()).size() == 2);
		// Recreation must not leave the old tab list stacked under the new one in frame_main.
		screen.recreate();
		settle(() -> rows(screen.get()).size() == 2);
		assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.frame_main)).getChildCount());
	}

	@Test
	public void noPollRunsAfterTheScreenIsGone() throws Exception {
		ActivityController<SlidingActivity> screen = Robolectric.buildActivity(SlidingActivity.class,
				StandIn.signIn("student1", "123456")).setup();
		settle(() -> rows(screen.get()).size() == 2);
		// After destroy, a minute of looper time must not raise a new progress dialog; if it did,
		// a poll would still be running for the dead screen.
		screen.pause().stop().destroy();
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertSame(before, ShadowDialog.getLatestDialog());
	}

	/** Lets a minute pass, waits for the poll's reply (its progress dialog closes) and lays the screen out. */
	private static void pollOnce() {
		// A new latest dialog after a minute is the poll's progress dialog, which shows that one
		// poll started.
		Dialog before = ShadowDialog.getLatestDialog();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		Dialog progress = ShadowDialog.getLatestDialog();
		assertNotSame(before, progress);
		// The dialog closes when the reply has been handled, so the badge state is final.
		StandIn.waitFor(() -> !progress.isShowing());
		// A short extra idle lets the badge views lay out before their visibility is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	private static SlidingActivity open() throws Exception {
		Intent intent = StandIn.signIn("student1", "123456");
		return Robolectric.buildActivity(SlidingActivity.class, intent).setup().get();
	}

	/** Waits for the condition and for every request in flight, then hands their replies over. */
	private static void settle(BooleanSupplier condition) {
		StandIn.waitFor(condition);
		StandIn.settle();
	}

	/** The rows of the tab on show: department name and status as the row shows them. */
	private static List<String> rows(SlidingActivity activity) {
		List<String> rows = new ArrayList<>();
		PullToRefreshListView list = StandIn.shown(activity);
		// No tab list may be shown yet, and an empty result keeps a settle condition waiting
		// instead of failing.
		if (list == null) {
			return rows;
		}
		ListView view = list.getRefreshableView();
		// The pull-to-refresh list wraps its adapter with header and footer views, so the wrapped
		// adapter is unwrapped to count only data rows.
		ListAdapter adapter = ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convert view builds every row, including rows scrolled out of view.
			View row = adapter.getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.deptName_txt)).getText() + " "
					+ ((TextView) row.findViewById(R.id.statusDesc_txt)).getText());
		}
		return rows;
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
