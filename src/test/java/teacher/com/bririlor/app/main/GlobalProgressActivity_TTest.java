/*
 * Tests GlobalProgressActivity_T, the teacher's view of one student: a grid of function types
 * loaded in the background. A cell tap starts the screen for that type. dataInput11 goes to
 * EditActivity_T, dataInput1N to CategoryProgressActivity_T, dataInputNN to
 * CategoryProgressListActivity, and 教学活动 to FillDataViewActivity with its entries; the fifth cell
 * starts nothing and shows a toast. tap clicks a cell and takes the next started intent. The
 * second test grows the activity's progresses list through reflection to check cells beyond the
 * seventh.
 */
package teacher.com.bririlor.app.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.bririlor.app.R;
import com.bririlor.app.StandIn;
import com.bririlor.app.bean.student.GlobalProgressEntity;
import com.bririlor.app.main.student.CategoryProgressListActivity;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GlobalProgressActivity_TTest {

	/** Each function type opens its screen; the disabled one shows its tip. */
	@Test
	public void gridOpensEachFunctionTypeOrShowsTheTip() throws Exception {
		StandIn.signIn("teacher1", "123456");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GlobalProgressActivity_T.class)
				.putExtra("doctorFlow", "S001").putExtra("title", "张三");
		GlobalProgressActivity_T activity = Robolectric.buildActivity(GlobalProgressActivity_T.class, intent)
				.setup().get();
		final GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_gridview))
				.getRefreshableView();
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
		// The title extra is shown as the subtitle.
		assertEquals("张三", ((TextView) activity.findViewById(R.id.tv_subtittle)).getText().toString());
		String[] names = {"入科教育", "病历书写", "临床技能", "教学活动", "出科考核"};
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.activity_title)).getText().toString());
		}

		Intent next = tap(activity, grid, 0);
		assertEquals(EditActivity_T.class.getName(), next.getComponent().getClassName());
		assertEquals("dataInput11", next.getStringExtra("funcTypeId"));
		// The edit permission flags are passed through in the started intent's extras.
		assertTrue(next.getBooleanExtra("save", false));
		next = tap(activity, grid, 1);
		assertEquals(CategoryProgressActivity_T.class.getName(), next.getComponent().getClassName());
		assertEquals("F02", next.getStringExtra("funcFlow"));
		assertTrue(next.getBooleanExtra("add", false));
		next = tap(activity, grid, 2);
		assertEquals(CategoryProgressListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("dataInputNN", next.getStringExtra("funcTypeId"));
		next = tap(activity, grid, 3);
		assertEquals(FillDataViewActivity.class.getName(), next.getComponent().getClassName());
		// The 教学活动 cell passes three entries as a serializable list, along with the student's
		// doctorFlow.
		assertEquals(3, ((List<?>) next.getSerializableExtra("list")).size());
		assertEquals("S001", next.getStringExtra("doctorFlow"));

		// null means the disabled cell started nothing.
		assertNull(tap(activity, grid, 4));
		assertEquals("出科前才能填写出科考核", ShadowToast.getTextOfLatestToast());
	}

	/** Functions past the seventh get a cell like the first. */
	@Test
	public void anEighthFunctionGetsACell() throws Exception {
		StandIn.signIn("teacher1", "123456");
		GlobalProgressActivity_T activity = Robolectric.buildActivity(GlobalProgressActivity_T.class,
				new Intent(RuntimeEnvironment.getApplication(), GlobalProgressActivity_T.class).putExtra("doctorFlow", "S001"))
				.setup().get();
		GridView grid = ((PullToRefreshGridView) activity.findViewById(R.id.pull_refresh_gridview)).getRefreshableView();
		StandIn.waitFor(() -> grid.getAdapter().getCount() > 0);
		// The adapter reads this list directly, so appending to it grows the grid without a
		// reload.
		List<GlobalProgressEntity> functions = ReflectionHelpers.getField(activity, "progresses");
		// Appending the first three entries makes eight, so index 7 is the copy of index 2, 临床技能.
		functions.addAll(functions.subList(0, 3));
		assertEquals("临床技能", ((TextView) grid.getAdapter().getView(7, null, grid)
				.findViewById(R.id.activity_title)).getText().toString());
	}

	private static Intent tap(GlobalProgressActivity_T activity, GridView grid, int i) {
		// The grid has no header, so the position equals the data index.
		grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, 0);
		return shadowOf(activity).getNextStartedActivity();
	}
}
