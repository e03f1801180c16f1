/*
 * Shows a teacher a paged list of records for one category of a function, and opens an editor to
 * view or add entries. getData loads the category list first and picks the category whose cataFlow
 * matches the intent extra. Only after that does getPageData ask for that category's records. A
 * pull-down reloads page 1 and replaces dataList, while a pull-up requests the next page and
 * appends to it. The adapter draws each row's map using the columns in headList, and a RESULT_OK
 * from the editor restarts the whole chain at getData.
 */
package teacher.com.bririlor.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.CategoryProgressEntity;
import com.bririlor.app.bean.student.CategoryProgressListData;
import com.bririlor.app.bean.student.DataListListData;
import com.bririlor.app.bean.student.HeadEntity;
import com.bririlor.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryProgressActivity_T extends BaseActivity {

	private PullToRefreshListView listView;
	/**
	 * Sent as the page size, and also used to decide whether another page remains.
	 */
	private Integer pageSize = 10;
	/**
	 * The 1-based page last requested; a pull-down resets it and a pull-up raises it.
	 */
	private Integer pageIndex = 1;
	private ActivityAdapter activityAdapter;
	private AQuery activityQuery;
	/**
	 * Each map is one record, keyed by the head ids in headList; a refresh replaces the list and a
	 * load-more appends to it.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	/**
	 * Stays null until getData gets at least one category back; list rows exist only after a page
	 * load, and a page load requires this to be set.
	 */
	private CategoryProgressEntity categoryProgressEntity;
	private View headerView;
	private String title;
	private String doctorFlow;
	private String funcFlow;
	/**
	 * save and del are passed on to the editor when an existing row is opened; add only controls
	 * whether the add button is visible.
	 */
	private boolean save;
	private boolean del;
	private boolean add;
	private String funcTypeId;
	private String cataFlow;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categoryprogress);
		activityQuery = new AQuery(this);
		activityAdapter = new ActivityAdapter(this);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow()
				.setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView has to run before getData, because getData's callback calls getPageData, which
		// uses listView and the intent fields.
		initView();
		getData();

	}

	private void initView() {

		final Intent intent = getIntent();
		doctorFlow = intent.getStringExtra("doctorFlow");
		funcFlow = intent.getStringExtra("funcFlow");
		funcTypeId = intent.getStringExtra("funcTypeId");
		cataFlow = intent.getStringExtra("cataFlow");
		title = intent.getStringExtra("title");
		save = intent.getBooleanExtra("save", false);
		del = intent.getBooleanExtra("del", false);
		add = intent.getBooleanExtra("add", false);

		activityQuery.id(R.id.title).text(title);
		// When add is false the button keeps the visibility set in the layout.
		if(add){
			activityQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		}
		
		listView = (PullToRefreshListView) activityQuery.id(R.id.listView)
				.getView();
		ListView actualListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A negative mode means start again from page 1 and replace the list.
				getPageData(-1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// A non-negative mode means fetch the next page and append it.
				getPageData(1);
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Log.d(TAG, "listView.onItemClick()");
				// the pull-to-refresh header occupies the first position
				Map<String, String> dataListEntity = dataList.get(position - 1);
				Intent intent = new Intent(CategoryProgressActivity_T.this,
						EditActivity_T.class);
				intent.putExtra("doctorFlow", doctorFlow);
				intent.putExtra("title", title);
				intent.putExtra("funcTypeId", funcTypeId);
				// dataFlow tells the editor which record to open; the add path below leaves it out
				// and forces save to true and del to false.
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));
				intent.putExtra("funcFlow", funcFlow);
				intent.putExtra("cataFlow",
						categoryProgressEntity.getCataFlow());
				intent.putExtra("save", save);
				intent.putExtra("del", del);
				// onActivityResult ignores the request code and reloads whenever the result is
				// RESULT_OK.
				CategoryProgressActivity_T.this.startActivityForResult(intent,
						0);
			}
		});

		actualListView.setAdapter(activityAdapter);
		activityQuery.id(R.id.add_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Reached when no category response has arrived yet or the server returned none.
				if (categoryProgressEntity == null) {
					Toast.makeText(CategoryProgressActivity_T.this,
							"没有分类,不能添加!", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(CategoryProgressActivity_T.this,
							EditActivity_T.class);
					intent.putExtra("doctorFlow", doctorFlow);
					intent.putExtra("funcFlow", funcFlow);
					intent.putExtra("funcTypeId", funcTypeId);
					intent.putExtra("cataFlow",
							categoryProgressEntity.getCataFlow());
					intent.putExtra("title", title);
					intent.putExtra("save", true);
					intent.putExtra("del", false);
					CategoryProgressActivity_T.this.startActivityForResult(
							intent, 0);
				}

			}
		});
	}

	private void getData() {
		// Categories are fetched as a single page of up to 100, so a cataFlow is matched only
		// among those.
		String queryString = String
				.format("http://records.example/pdapp/res/site/teacher/categoryProgress"
						+ "?userFlow=%s" + "&doctorFlow=%s"
						+ "&funcTypeId=%s" + "&funcFlow=%s"
						+ "&pageIndex=1" + "&pageSize=100", app
						.getUserInfoEntity().getUserFlow(), doctorFlow,
						funcTypeId,funcFlow);
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {

			@Override
			public void callback(String url, CategoryProgressListData object,
					AjaxStatus status) {

				// Success needs a parsed object, HTTP 200 and a resultId of 200; otherwise the
				// server's resultType is shown, or a generic message if nothing parsed.
				if (object != null && status.getCode() == 200
						&& object.getResultId() == 200) {
					// An empty category list leaves the selected category as it was and requests
					// no page.
					if (object.getCatagories().size() > 0) {
						categoryProgressEntity = object.getCatagories().get(0);
						// If no category matches, for example when the cataFlow extra is absent,
						// the first one stays selected; if several match, the last one wins.
						for (CategoryProgressEntity c : object.getCatagories()) {
							if (c.getCataFlow().equals(cataFlow)) {
								categoryProgressEntity = c;
							}
						}
						// Loads the first page of the chosen category.
						getPageData(-1);
					}
				} else {
					if (object != null)
						Toast.makeText(CategoryProgressActivity_T.this,
								object.getResultType(), Toast.LENGTH_LONG)
								.show();
					else
						Toast.makeText(CategoryProgressActivity_T.this,
								"获取数据失败!", Toast.LENGTH_LONG).show();

				}
			}

		};

		callback.url(queryString).type(CategoryProgressListData.class);
		// The progress dialog is shown only for the category request; page requests run without
		// one.
		activityQuery
				.progress(Utils.createDialog(this, "获取数据中..."))
				.transformer(t)
				.ajax(app.createNoHead(callback));
	}

	private void getPageData(final int mode) {
		// With no category there is nothing to fetch, so only the refresh state is ended and the
		// pull gesture does not stay spinning.
		if (categoryProgressEntity == null) {
			listView.onRefreshComplete();
		} else {

			// Example: with pages 1 and 2 loaded pageIndex is 2, so a pull-up requests page 3.
			if (mode < 0) {
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			String queryString = String
					.format("http://records.example/pdapp/res/site/teacher/dataList"
							+ "?userFlow=%s"
							+ "&doctorFlow=%s"
							+ "&funcTypeId=%s"
							+ "&cataFlow=%s"
							+ "&pageIndex=%s"
							+ "&pageSize=%s"
							+ "&funcFlow=%s",
							app.getUserInfoEntity().getUserFlow(), doctorFlow,
							funcTypeId, categoryProgressEntity.getCataFlow(),
							String.valueOf(pageIndex),
							String.valueOf(pageSize), funcFlow);

			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {

				@Override
				public void callback(String url, DataListListData object,
						AjaxStatus status) {
					// Runs first so the refresh indicator stops on both success and failure.
					listView.onRefreshComplete();
					if (object != null && status.getCode() == 200
							&& object.getResultId() == 200) {

						// Columns are replaced on every page, so rows are drawn with the headers
						// from the latest response.
						headList = object.getHead();
						if (mode < 0) {
							dataList = object.getDatas();

						} else {
							dataList.addAll(object.getDatas());
						}

						// Example: dataCount 25 and pageSize 10. After page 2, 25 > 20, so pull-up
						// stays enabled. After page 3, 25 > 30 is false, so only pull-down
						// remains.
						if (object.getDataCount() > pageSize
								* pageIndex) {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						activityAdapter.notifyDataSetChanged();

					} else {
						// a failed page is asked for again on the next pull-up
						if (mode >= 0)
							pageIndex--;
						if (object != null)
							Toast.makeText(CategoryProgressActivity_T.this,
									object.getResultType(), Toast.LENGTH_LONG)
									.show();
						else
							Toast.makeText(CategoryProgressActivity_T.this,
									"获取数据失败!", Toast.LENGTH_LONG).show();

					}
				}

			};

			callback.url(queryString).type(DataListListData.class);
			activityQuery.transformer(t).ajax(
					app.createNoHead(callback));
		}
	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart()");
		super.onRestart();
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onPause() {
		Log.d(TAG, "onPause()");
		super.onPause();
	}

	@Override
	public void onStop() {
		Log.d(TAG, "onStop()");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		// Drops the references once the activity is destroyed.
		activityAdapter = null;
		activityQuery = null;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu has no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home/up button behaves like the back button.
		case android.R.id.home:
			Log.d(TAG, "back clicked!");
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Reloads from the categories down, because the editor may have added or changed
			// records.
			getData();
		}
	}

	/**
	 * Binds each map in dataList to a row made of one label and value pair per entry in headList.
	 */
	private class ActivityAdapter extends BaseAdapter {
		Context mContext;

		public ActivityAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {

			// Guarded because dataList is replaced by whatever list the server response holds.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled row when one is given; otherwise a new row is inflated with no
			// parent.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// All four status images are hidden on every bind, so recycled rows never keep them
			// visible on this screen.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);

			Map<String, String> dataListEntity = dataList.get(position);

			LinearLayout itemLayer = (LinearLayout) listViewQuery.id(
					R.id.item_layer).getView();
			// Clears the columns left from the row's earlier use before rebuilding them.
			itemLayer.removeAllViews();

			// Each value is looked up in the row's map by the head's id, so a key missing from the
			// map leaves the value text empty.
			for (HeadEntity headEntity : headList) {
				View view = LayoutInflater.from(mContext).inflate(
						R.layout.datalist_item, null);
				TextView item_title = (TextView) view
						.findViewById(R.id.item_title);
				TextView item_value = (TextView) view
						.findViewById(R.id.item_value);
				item_title.setText(headEntity.getLabel());
				item_value.setText(dataListEntity.get(headEntity.getHeadId()));
				itemLayer.addView(view);

			}

			return convertView;
		}
	}
}
