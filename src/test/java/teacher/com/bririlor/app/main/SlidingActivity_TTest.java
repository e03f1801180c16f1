/*
 * Tests SlidingActivity_T, the teacher's home screen of students. Each status tab shows its own
 * PullToRefreshListView in frame_main, and StandIn.shown returns the one on display. column reads
 * one text view from each data row through the unwrapped adapter, and tap clicks a data row past
 * the header. The tests cover status tabs and their taps, paging of the exited tab, name search
 * and reset, the to-do poll stopping with the screen, and recreation keeping one list. setUp signs
 * in and builds the screen from the returned intent; open also settles so the first tab's rows are
 * loaded.
 */
package teacher.com.bririlor.app.main;

import static com.bririlor.app.StandIn.settle;
import static com.bririlor.app.StandIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SlidingActivity_TTest {

	/** 在科 lists the students, a tap opens the student's functions; a 未入科 tap toasts. */
	@Test
	public void tabsListStudentsByStatusAndTapsOpenOrRefuse() throws Exception {
		SlidingActivity_T activity = open();
		// The default 在科 tab lists five students.
		assertEquals(Arrays.asList("张三", "李四", "孙明", "周华", "吴军"), column(activity, R.id.deptName_txt));
		tap(activity, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(GlobalProgressActivity_T.class.getName(), next.getComponent().getClassName());
		assertEquals("S001", next.getStringExtra("doctorFlow"));
		assertEquals("张三", next.getStringExtra("title"));

		activity.findViewById(R.id.btn_notentering).performClick();
		settle();
		assertEquals(3, column(activity, R.id.deptName_txt).size());
		tap(activity, 0);
		// A tap on a 未入科 student only shows a toast.
		assertEquals("此学员尚未入科！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	/** Paging: pull-up only while dataCount > pageSize × pageIndex. */
	@Test
	public void exitedPagesWhileMoreRemain() throws Exception {
		SlidingActivity_T activity = open();
		activity.findViewById(R.id.btn_exited).performClick();
		settle();
		// 已出科 holds twelve students: ten on page one and two more after the pull-up.
		assertEquals(10, column(activity, R.id.deptName_txt).size());
		assertEquals("已出科", column(activity, R.id.statusDesc_txt).get(0));
		PullToRefreshListView list = shown(activity);
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		StandIn.pullUp(list);
		settle();
		assertEquals(12, column(activity, R.id.deptName_txt).size());
		// The list is fetched again through shown; with 12 of 12 loaded, pull-up is switched off.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, shown(activity).getMode());
	}

	/** Search by name; a second tap on the head's button resets. */
	@Test
	public void searchByNameAndReset() throws Exception {
		SlidingActivity_T activity = open();
		activity.findViewById(R.id.iv_head_right).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_search).getVisibility());
		((TextView) activity.findViewById(R.id.filter_edit)).setText("李");
		// The filter 李 leaves only 李四.
		activity.findViewById(R.id.search_btn).performClick();
		settle();
		assertEquals(Arrays.asList("李四"), column(activity, R.id.deptName_txt));
		// The second tap hides the search bar, clears the filter and reloads all five students.
		activity.findViewById(R.id.iv_head_right).performClick();
		settle();
		assertEquals(View.GONE, activity.findViewById(R.id.ll_search).getVisibility());
		assertEquals("", ((TextView) activity.findViewById(R.id.filter_edit)).getText().toString());
		assertEquals(5, column(activity, R.id.deptName_txt).size());
	}

	/** The to-do count is polled no more once the screen is gone. */
	@Test
	public void theToDoPollStopsWithTheScreen() throws Exception {
		ActivityController<SlidingActivity_T> controller = setUp();
		settle();
		// The screen is torn down fully before the clock is run on.
		controller.pause().stop().destroy();
		Dialog last = ShadowDialog.getLatestDialog();
		// The check relies on each poll showing a dialog, so an unchanged latest dialog after a
		// minute means no poll ran.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	/** After a rotation the screen holds one list, not the restored one beneath a new one. */
	@Test
	public void aRecreatedScreenHoldsOneList() throws Exception {
		ActivityController<SlidingActivity_T> controller = setUp();
		settle();
		controller.recreate();
		settle();
		// frame_main has one child, so the restored list is not left beneath a new one.
		assertEquals(1, ((ViewGroup) controller.get().findViewById(R.id.frame_main)).getChildCount());
	}

	private static ActivityController<SlidingActivity_T> setUp() throws Exception {
		// signIn's result is used as the launch intent.
		return Robolectric.buildActivity(SlidingActivity_T.class, StandIn.signIn("teacher1", "123456")).setup();
	}

	private static SlidingActivity_T open() throws Exception {
		SlidingActivity_T activity = setUp().get();
		settle();
		return activity;
	}

	private static List<String> column(SlidingActivity_T activity, int id) {
		ListView list = shown(activity).getRefreshableView();
		Adapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			// getView with a null convert view builds each row whether or not it is on screen.
			texts.add(((TextView) rows.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	private static void tap(SlidingActivity_T activity, int i) {
		ListView list = shown(activity).getRefreshableView();
		// Position and id are both i + 1: data row i sits after the header row.
		list.performItemClick(list.getAdapter().getView(i + 1, null, list), i + 1, i + 1);
	}
}
