/*
 * Shows a student's paged list of records for one function and opens an editor for viewing,
 * editing or adding them. onCreate reads the intent extras in initView, then getData asks the
 * server for categories and keeps only the first one. That category's cataFlow (or the cataFlow
 * passed in, for "dataInputNN") drives getPageData. getPageData fills dataList and headList for
 * ActivityAdapter. Pull-down reloads page 1 and pull-up appends the next page. When the editor
 * returns RESULT_OK, the whole chain from getData runs again.
 */
package com.bririlor.app.main.student;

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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CategoryProgressActivity extends BaseActivity {
	private ActivityAdapter activityAdapter;
	private View headerView;
	private AQuery activityQuery;
	private PullToRefreshListView listView;
	private String schDeptFlow;
	private String funcFlow;
	private String cataFlow;
	private String funcTypeId;
	private boolean save;
	private boolean del;
	private boolean add;
	private String title;
	/**
	 * Fixed page size; together with pageIndex it decides whether more pages exist.
	 */
	private Integer pageSize = 10;
	/**
	 * 1-based number of the last page requested. Refreshes reset it and load-more increments it.
	 */
	private Integer pageIndex = 1;
	/**
	 * Each row maps head ids to display values. It is replaced on refresh and appended on
	 * load-more, and the adapter reads this field directly.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Column labels and keys used to build every row; the server sends it again with each page.
	 */
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	/**
	 * First category from getData. It stays null until a load succeeds with at least one category,
	 * which blocks paging and the add button.
	 */
	private CategoryProgressEntity categoryProgressEntity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_categoryprogress);

		activityQuery = new AQuery(this);
		activityAdapter = new ActivityAdapter(this);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initView();
		getData();
	}

	private void initView() {
		Intent intent = getIntent();
		schDeptFlow = intent.getStringExtra("schDeptFlow");
		funcFlow = intent.getStringExtra("funcFlow");
		cataFlow = intent.getStringExtra("cataFlow");
		funcTypeId = intent.getStringExtra("funcTypeId");
		title = intent.getStringExtra("title");
		save = intent.getBooleanExtra("save", false);
		del = intent.getBooleanExtra("del", false);
		add = intent.getBooleanExtra("add", false);
		activityQuery.id(R.id.title).text(title);
		if (add) {
			activityQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		}
		listView = (PullToRefreshListView) activityQuery.id(R.id.listView).getView();
		ListView actualListView = listView.getRefreshableView();
		// OnRefreshListener2 tells the two gestures apart: -1 resets to the first page and 1 loads
		// the next one.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPageData(-1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getPageData(1);
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Log.d(TAG, "listView.onItemClick()");
				// position is offset by the pull-to-refresh header row
				Map<String, String> dataListEntity = dataList.get(i - 1);
				Intent intent = new Intent(CategoryProgressActivity.this, EditActivity.class);
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("title", title);
				intent.putExtra("funcTypeId", funcTypeId);
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));
				intent.putExtra("funcFlow", funcFlow);
				// For "dataInputNN" the editor gets the cataFlow this screen was started with;
				// other types use the cataFlow of the fetched category.
				if (funcTypeId.equals("dataInputNN")) {
					intent.putExtra("cataFlow", cataFlow);
				} else {
					intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				}

				intent.putExtra("save", save);
				intent.putExtra("del", del);
				CategoryProgressActivity.this.startActivityForResult(intent, 0);
			}
		});
		actualListView.setAdapter(activityAdapter);
		activityQuery.id(R.id.add_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding needs a category, so nothing opens until getData has stored one.
				if (categoryProgressEntity == null) {
					Toast.makeText(CategoryProgressActivity.this, "没有分类,不能添加!", Toast.LENGTH_LONG).show();
				} else {
					Intent intent = new Intent(CategoryProgressActivity.this, EditActivity.class);
					intent.putExtra("schDeptFlow", schDeptFlow);
					intent.putExtra("funcFlow", funcFlow);
					intent.putExtra("funcTypeId", funcTypeId);
					if (funcTypeId.equals("dataInputNN")) {
						intent.putExtra("cataFlow", cataFlow);
					} else {
						intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
					}

					intent.putExtra("title", title);
					// A new record is always editable and never deletable, whatever save and del
					// flags this screen received.
					intent.putExtra("save", true);
					intent.putExtra("del", false);
					CategoryProgressActivity.this.startActivityForResult(intent, 0);
				}
			}
		});
	}

	private void getData() {
		// Asks for up to 100 categories in one page, though only the first is used.
		String url = "http://api.example/pdapp/res/app/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100";
		url = String.format(url, encodeParam(app.getUserInfoEntity().getUserFlow()), encodeParam(schDeptFlow),
				encodeParam(funcTypeId), encodeParam(funcFlow));
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {
			@Override
			public void callback(String url, CategoryProgressListData responseData, AjaxStatus status) {
				// Success needs both an HTTP 200 and a resultId of 200. Otherwise the server's
				// resultType text is shown, or a generic message when nothing could be parsed.
				if (responseData == null || !(status.getCode() == 200 && responseData.getResultId() == 200)) {
					if (responseData != null)
						Toast.makeText(CategoryProgressActivity.this, responseData.getResultType(),
								Toast.LENGTH_LONG).show();
					else
						Toast.makeText(CategoryProgressActivity.this, "获取数据失败!", Toast.LENGTH_LONG).show();
				} else {
					// With no categories, categoryProgressEntity keeps its old value and no page
					// is requested, so a first load leaves the list empty.
					if (responseData.getCatagories().size() > 0) {
						categoryProgressEntity = responseData.getCatagories().get(0);
						getPageData(-1);
					}
				}
			}
		};
		callback.url(url).type(CategoryProgressListData.class);
		// Only this first request shows a progress dialog; page loads rely on the pull-to-refresh
		// indicator.
		activityQuery.progress(Utils.createDialog(this, "获取数据中..."))
				.transformer(t)
				.ajax(app.createNoHead(callback));
	}

	@SuppressWarnings("unchecked")
	private void getPageData(int mode) {
		// Without a category there is nothing to fetch, but the spinner must still be closed or it
		// would keep spinning.
		if (categoryProgressEntity == null) {
			listView.onRefreshComplete();
		} else {
			// Example: after page 1, a pull-up makes pageIndex 2, and a failure of that request
			// puts it back to 1.
			if (mode < 0) {
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			String url = "";
			// Both URLs have the same shape; they differ only in where cataFlow comes from.
			if (funcTypeId.equals("dataInputNN")) {
				url = "http://api.example/pdapp/res/app/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s";
				url = String.format(url, encodeParam(app.getUserInfoEntity().getUserFlow()), encodeParam(schDeptFlow),
						encodeParam(funcTypeId), encodeParam(cataFlow),
						String.valueOf(pageIndex), String.valueOf(pageSize), encodeParam(funcFlow));
			} else {
				url = "http://api.example/pdapp/res/app/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s";
				url = String.format(url, encodeParam(app.getUserInfoEntity().getUserFlow()), encodeParam(schDeptFlow),
						encodeParam(funcTypeId), encodeParam(categoryProgressEntity.getCataFlow()),
						String.valueOf(pageIndex), String.valueOf(pageSize), encodeParam(funcFlow));
			}

			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
				@Override
				public void callback(String url, DataListListData responseData, AjaxStatus status) {
					// Ends the refresh indicator before checking the result, so it stops on
					// failure too.
					listView.onRefreshComplete();
					if (responseData == null || !(status.getCode() == 200 && responseData.getResultId() == 200)) {
						// a failed page is asked for again on the next pull-up
						if (mode >= 0)
							pageIndex--;
						if (responseData != null)
							Toast.makeText(CategoryProgressActivity.this, responseData.getResultType(),
									Toast.LENGTH_LONG).show();
						else
							Toast.makeText(CategoryProgressActivity.this, "获取数据失败!", Toast.LENGTH_LONG).show();
					} else {
						headList = responseData.getHead();
						if (mode < 0) {
							// A refresh swaps in the response list itself. Later load-more calls
							// append to that same list.
							dataList = responseData.getDatas();
						} else {
							dataList.addAll(responseData.getDatas());
						}
						// allow pulling up only while more pages remain
						if (responseData.getDataCount() > pageSize * pageIndex) {
							// Example: with dataCount 25 and pageSize 10, page 2 gives 25 > 20 so
							// pull-up stays on, and page 3 gives 25 > 30 false so only pull-down
							// remains.
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						activityAdapter.notifyDataSetChanged();
					}
				}
			};
			callback.url(url).type(DataListListData.class);
			activityQuery.transformer(t).ajax(app.createNoHead(callback));
		}
	}

	/**
	 * URL-encodes a query value as UTF-8. A null comes back as null, which String.format then
	 * writes as the text "null".
	 */
	private static String encodeParam(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support, so this branch only wraps the
			// checked exception.
			throw new IllegalStateException(e);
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

		// Drops the adapter and query references once the activity is destroyed.
		activityAdapter = null;
		activityQuery = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Shows the options menu with no items of its own.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch (item.getItemId()) {
			// The action bar's home button acts like the back key.
			case android.R.id.home: {
				Log.d(TAG, "back clicked!");
				onBackPressed();
				break;
			}
			default: {
				returnValue = super.onOptionsItemSelected(item);
			}
		}
		return returnValue;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an editor that reports RESULT_OK triggers a reload. The reload re-fetches
		// categories and then page 1.
		if (resultCode == RESULT_OK) {
			getData();
		}
	}

	private class ActivityAdapter extends BaseAdapter {
		Context mContext;

		public ActivityAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable ids, so the position serves as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled row views are reused; only a fresh row inflates the item layout.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// All four status images are hidden on every bind.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);
			Map<String, String> dataListEntity = dataList.get(position);
			LinearLayout itemLayer = (LinearLayout) listViewQuery.id(R.id.item_layer).getView();
			// Clears the column rows left from an earlier binding before adding rows for this
			// record.
			itemLayer.removeAllViews();
			// one title/value row per header column
			for (HeadEntity headEntity : headList) {
				View v = LayoutInflater.from(mContext).inflate(R.layout.datalist_item, null);
				TextView titleView = (TextView) v.findViewById(R.id.item_title);
				TextView valueView = (TextView) v.findViewById(R.id.item_value);
				titleView.setText(headEntity.getLabel());
				// Values are looked up by head id, so each row shows its columns in headList
				// order.
				valueView.setText(dataListEntity.get(headEntity.getHeadId()));
				itemLayer.addView(v);
			}
			return convertView;
		}
	}
}
