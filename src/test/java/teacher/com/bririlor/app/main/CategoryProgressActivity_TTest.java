/*
 * Tests the teacher's per-category record list, CategoryProgressActivity_T, opened with extras
 * that pick a function type, a student (doctorFlow) and a function (funcFlow). Records load into a
 * PullToRefreshListView in pages of ten, and a pull-up appends the next page. Once all records are
 * loaded, the list's mode drops from BOTH to PULL_FROM_START. A row tap starts EditActivity_T with
 * the record's and the student's identifiers. The second test arrives through
 * CategoryProgressListActivity and matches each category's finished count against the rows listed.
 * The third checks that a failed pull-up is retried for the same page.
 */
package teacher.com.bririlor.app.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.bririlor.app.main.student.CategoryProgressListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class CategoryProgressActivity_TTest {

	/** A student's records of a category, newest first, paged by 10; a tap opens the record. */
	@Test
	public void recordsPageAndOpenInTheEditor() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryProgressActivity_T.class)
				.putExtra("funcTypeId", "dataInput1N").putExtra("doctorFlow", "S001").putExtra("funcFlow", "F02")
				.putExtra("title", "病历书写").putExtra("save", true).putExtra("del", true).putExtra("add", true);
		CategoryProgressActivity_T activity = Robolectric.buildActivity(CategoryProgressActivity_T.class, intent)
				.setup().get();
		final PullToRefreshListView list = (PullToRefreshListView) activity.findViewById(R.id.listView);
		// The first page arrives from a background load, so the test waits for rows before
		// asserting on them.
		StandIn.waitFor(() -> StandIn.rows(list.getRefreshableView()) > 0);
		assertEquals("病历书写", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.add_btn).getVisibility());
		// Ten of twelve records are shown, newest first: 患者12 leads, and 患者1 appears only after
		// page two.
		assertEquals(10, StandIn.rows(list.getRefreshableView()));
		assertEquals("病人姓名", cell(list, 0, R.id.item_title));
		assertEquals("患者12", cell(list, 0, R.id.item_value));

		// The mode is BOTH while more pages remain; after the pull-up brings 12 of 12, pull-up is
		// switched off.
		assertEquals(PullToRefreshBase.Mode.BOTH, list.getMode());
		StandIn.pullUp(list);
		assertEquals(12, StandIn.rows(list.getRefreshableView()));
		assertEquals("患者1", cell(list, 11, R.id.item_value));
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, list.getMode());

		ListView view = list.getRefreshableView();
		// The list has a header row at position 0, so data row 0 is clicked at position 1.
		view.performItemClick(StandIn.row(view, 0), 1, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(EditActivity_T.class.getName(), next.getComponent().getClassName());
		assertEquals("R1013", next.getStringExtra("dataFlow"));
		assertEquals("C02", next.getStringExtra("cataFlow"));
		assertEquals("S001", next.getStringExtra("doctorFlow"));
		assertEquals("dataInput1N", next.getStringExtra("funcTypeId"));
	}

	/** A tap on one of a student's 临床技能 categories lists exactly his records of that category. */
	@Test
	public void aSkillCategoryListsTheStudentsRecordsOfIt() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryProgressListActivity.class)
				.putExtra("funcTypeId", "dataInputNN").putExtra("doctorFlow", "S001").putExtra("funcFlow", "F03")
				.putExtra("title", "临床技能");
		CategoryProgressListActivity categories = Robolectric.buildActivity(CategoryProgressListActivity.class, intent)
				.setup().get();
		final ListView list = ((PullToRefreshListView) categories.findViewById(R.id.listView)).getRefreshableView();
		StandIn.waitFor(() -> StandIn.rows(list) > 0);
		// newest[i] is the latest record of category i and is expected first in that category's
		// records.
		String[] newest = {"患者2", "患者4"};
		for (int i = 0; i < newest.length; i++) {
			// The category row's finished count is read before the tap so it can be compared with
			// the row count on the records screen.
			String done = ((TextView) StandIn.row(list, i).findViewById(R.id.finishedNum_txt)).getText().toString();
			list.performItemClick(StandIn.row(list, i), i + 1, 0);
			Intent next = shadowOf(categories).getNextStartedActivity();
			assertEquals(CategoryProgressActivity_T.class.getName(), next.getComponent().getClassName());
			CategoryProgressActivity_T records = Robolectric.buildActivity(CategoryProgressActivity_T.class, next)
					.setup().get();
			final PullToRefreshListView pull = (PullToRefreshListView) records.findViewById(R.id.listView);
			StandIn.waitFor(() -> StandIn.rows(pull.getRefreshableView()) > 0);
			// The counts match only if the category's records fit in the first page of ten.
			assertEquals(done, String.valueOf(StandIn.rows(pull.getRefreshableView())));
			assertEquals(newest[i], cell(pull, 0, R.id.item_value));
		}
	}

	/** A pull-up that failed asks for the same page again. */
	@Test
	public void aPullUpThatFailedAsksForTheSamePageAgain() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CategoryProgressActivity_T.class)
				.putExtra("funcTypeId", "dataInput1N").putExtra("doctorFlow", "S001").putExtra("funcFlow", "F02");
		PullToRefreshListView list = (PullToRefreshListView) Robolectric.buildActivity(CategoryProgressActivity_T.class,
				intent).setup().get().findViewById(R.id.listView);
		// The first page must finish loading before the failed pull-up is attempted.
		StandIn.settle();
		StandIn.failedPullUp(list);
		// The failed pull-up keeps the ten rows. The next pull-up still gets page two (rows 11 and
		// 12), ending with the oldest record, 患者1.
		assertEquals(10, StandIn.rows(list.getRefreshableView()));
		StandIn.pullUp(list);
		assertEquals(12, StandIn.rows(list.getRefreshableView()));
		assertEquals("患者1", cell(list, 11, R.id.item_value));
	}

	/**
	 * Reads the view with the given id from the first child of row i's item_layer, which holds the
	 * record's first field.
	 */
	private static String cell(PullToRefreshListView list, int i, int id) {
		ViewGroup items = (ViewGroup) StandIn.row(list.getRefreshableView(), i).findViewById(R.id.item_layer);
		return ((TextView) items.getChildAt(0).findViewById(id)).getText().toString();
	}
}
