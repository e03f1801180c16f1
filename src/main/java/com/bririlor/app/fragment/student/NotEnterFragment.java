/*
 * Shows, for one department, the teaching-activity records of a single category whose join status
 * is NotEntered, and opens EditActivity to view, edit or add records. Loading runs in two stages.
 * getData asks the categoryProgress service for categories and, when any come back, keeps the
 * first one and calls getPageData. getPageData then fetches a page of dataList rows together with
 * their column heads. Pull-down, pull-up and a RESULT_OK return from EditActivity all go through
 * getPageData. ActivityAdapter draws each row as label/value pairs built from headList and the
 * row's map, and the save, del and add flags from the arguments are forwarded to EditActivity or
 * control the add button.
 */
package com.bririlor.app.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bririlor.app.bean.student.ActivityEntity;
import com.bririlor.app.bean.student.CategoryProgressEntity;
import com.bririlor.app.bean.student.CategoryProgressListData;
import com.bririlor.app.bean.student.DataListListData;
import com.bririlor.app.bean.student.HeadEntity;
import com.bririlor.app.main.student.EditActivity;
import com.bririlor.app.util.Utils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @describe:教学活动--未参加
 */
public class NotEnterFragment extends BaseFragment {

	private PullToRefreshListView listView;
	private ListView actualListView;
	private String title;
	/**
	 * First category returned by getData. It stays null until that call succeeds with a non-empty
	 * list, and until then getPageData returns early and the add button only shows a toast.
	 */
	private CategoryProgressEntity categoryProgressEntity;

	private ActivityAdapter activityAdapter;
	private AQuery fragmentQuery;

	/**
	 * Record id from the arguments; when present, getPageData opens that record in EditActivity
	 * once.
	 */
	private String dataFlow;
	private String funcFlow;
	private String funcTypeId;
	private String schDeptFlow;
	/**
	 * Permission flags from the arguments, defaulting to false. The add flag controls the add
	 * button, while save and del are forwarded to EditActivity.
	 */
	private boolean save;
	private boolean del;
	private boolean add;

	private String searchData;
	private int pageSize = 10;
	/**
	 * Starts at 0; the first getPageData call is a reset that sets it to 1.
	 */
	private int pageIndex;
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	/**
	 * Rows as maps from head id to text value; a reset replaces the list and a pull-up appends to
	 * it.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Column definitions from the latest successful page; every row is drawn with these labels and
	 * keys.
	 */
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	/**
	 * Set to false once the dataFlow record has been opened, so it opens only once per fragment
	 * instance.
	 */
	private boolean flag = true;
	/**
	 * Filter encoded into searchData. The join key is overwritten on each call, and any other keys
	 * set via setObj are sent as well.
	 */
	private JSONObject obj = new JSONObject();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (getArguments() != null) {// 提取bundle数据
			Bundle data = getArguments();

			schDeptFlow = data.getString("schDeptFlow");
			funcFlow = data.getString("funcFlow");
			funcTypeId = data.getString("funcTypeId");
			dataFlow = data.getString("dataFlow");

			save = data.getBoolean("save", false);
			del = data.getBoolean("del", false);
			add = data.getBoolean("add", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_teachactivity, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		fragmentQuery = new AQuery(getView());
		// The adapter is created before initView attaches it to the list.
		activityAdapter = new ActivityAdapter();

		initView();

		// Starts the category lookup; rows are requested only after a category is known.
		getData();

	}

	protected void initView() {

		if (add)
			fragmentQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		else
			fragmentQuery.id(R.id.add_btn).visibility(View.GONE);

		listView = (PullToRefreshListView) fragmentQuery.id(R.id.listView)
				.getView();
		actualListView = listView.getRefreshableView();

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getPageData(-1);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				getPageData(1);
			}

		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "listView.onItemClick()");
				// The clicked row's map supplies the dataFlow of the record to open; the other
				// extras come from the fragment's arguments and the current category.
				Map<String, String> dataListEntity = dataList.get(position - 1);

				Intent intent = new Intent(getActivity(), EditActivity.class);

				intent.putExtra("schDeptFlow", schDeptFlow);// 科室
				intent.putExtra("title", "教学活动");// 标题
				intent.putExtra("funcTypeId", "dataInput1N");// 功能ID
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));// 教学活动ID
				intent.putExtra("funcFlow", funcFlow);
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());// 分类Flow
				intent.putExtra("save", save);
				intent.putExtra("del", del);

				// Request code 0. onActivityResult ignores the request code and reloads whenever
				// the result is RESULT_OK.
				startActivityForResult(intent, 0);

			}
		});

		actualListView.setAdapter(activityAdapter);
		fragmentQuery.id(R.id.add_btn).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Needed because the category arrives asynchronously, and it stays null when the
				// server returns no categories.
				if (categoryProgressEntity == null) {
					Toast.makeText(getActivity(), "没有分类,不能添加!", Toast.LENGTH_LONG)
							.show();
					return;
				}

				Intent intent = new Intent(getActivity(), EditActivity.class);
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("funcFlow", funcFlow);
				intent.putExtra("funcTypeId", funcTypeId);
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				intent.putExtra("title", "教学活动");
				intent.putExtra("save", save);
				startActivityForResult(intent, 0);
			}
		});

	}

	private void getData() {
		// Asks for up to 100 categories in one page with the fixed type dataInput1N; only the
		// first category is used.
		String url = String
				.format("http://app.hospital.example/pdapp/res/hospital/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100",
						app.getUserInfoEntity().getUserFlow(), // 用户ID
						schDeptFlow, "dataInput1N", funcFlow);
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {
			@Override
			public void callback(String url,
					CategoryProgressListData responseData, AjaxStatus status) {

				if (responseData != null && status.getCode() == 200
						&& responseData.getResultId() == 200) {

					// With an empty list nothing more is requested, so the list stays empty and
					// categoryProgressEntity stays null.
					if (responseData.getCatagories().size() > 0) {
						categoryProgressEntity = responseData.getCatagories()
								.get(0);
						getPageData(-1);
					}
				} else {
					if (responseData != null) {
						Toast.makeText(getActivity(),
								responseData.getResultType(), 1).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		callback.url(url).type(CategoryProgressListData.class);
		// A progress dialog is shown for this call only; later page loads rely on the
		// pull-to-refresh indicator instead.
		fragmentQuery.progress(Utils.createDialog(getActivity(), "获取数据中...")).transformer(t)
				.ajax(app.createNoHead(callback));

	}

	public void getPageData(int mode) {
		// Without a category there is nothing to query, but the refresh indicator is still ended
		// so a pull does not spin forever.
		if (categoryProgressEntity == null) {
			listView.onRefreshComplete();
			return;
		}

		if (mode < 0)
			pageIndex = 1;
		else
			pageIndex++;
		
		try {
			obj.put("join", "NotEntered");
			searchData = URLEncoder.encode(obj.toString(), "UTF-8");	
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = String
				.format("http://app.hospital.example/pdapp/res/hospital/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&searchData=%s",
						app.getUserInfoEntity().getUserFlow(), // 用户ID
						schDeptFlow, "dataInput1N",
						categoryProgressEntity.getCataFlow(),
						String.valueOf(pageIndex), String.valueOf(pageSize),
						funcFlow,searchData);
		AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
			@Override
			public void callback(String url, DataListListData responseData,
					AjaxStatus status) {
				listView.onRefreshComplete();

				if (responseData != null && status.getCode() == 200
						&& responseData.getResultId() == 200) {

					// The heads are replaced on every successful page, including pages that are
					// appended.
					headList = responseData.getHead();

					if (mode < 0) {
						dataList = responseData.getDatas();
					} else {
						dataList.addAll(responseData.getDatas());						
					}
					
					// Example: with pageSize 10 and dataCount 12, page 1 gives 12 > 10 so pull-up
					// is enabled; after page 2, 12 > 20 fails and only pull-down is allowed.
					if (responseData.getDataCount() > pageSize * pageIndex) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					activityAdapter.notifyDataSetChanged();
				} else {
					// a failed page is asked for again on the next pull-up
					if (mode >= 0)
						pageIndex--;
					if (responseData != null) {
						Toast.makeText(getActivity(),
								responseData.getResultType(), 1).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		callback.url(url).type(DataListListData.class);
		fragmentQuery.transformer(t).ajax(app.createNoHead(callback));

		// Runs right after the request is queued, not in its callback, so EditActivity opens for
		// the dataFlow record without waiting for the list to load.
		if (!TextUtils.isEmpty(dataFlow)&& flag) {
			flag = false;
			Intent intent = new Intent(getActivity(), EditActivity.class);

			intent.putExtra("schDeptFlow", schDeptFlow);// 科室
			intent.putExtra("title", "教学活动");// 标题
			intent.putExtra("funcTypeId", "dataInput1N");// 功能ID
			intent.putExtra("dataFlow", dataFlow);// 教学活动ID
			intent.putExtra("funcFlow", funcFlow);
			intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());// 分类Flow
			intent.putExtra("save", save);
			intent.putExtra("del", del);

			startActivityForResult(intent, 0);
		}
	}

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK from EditActivity reloads page one, so added, changed or deleted records
		// appear.
		if (Activity.RESULT_OK == resultCode) {
			getPageData(-1);
		}
	}

	private class ActivityAdapter extends BaseAdapter {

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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// The four status images are hidden on every row of this list.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);

			Map<String, String> dataListEntity = dataList.get(position);

			LinearLayout itemLayer = (LinearLayout) listViewQuery.id(R.id.item_layer).getView();
			// Recycled rows still hold the previous item's pairs, so they are cleared before
			// rebuilding.
			itemLayer.removeAllViews();
			
			// One title/value view is inflated for each head; a head whose id is missing from the
			// row's map is given null from the map as its value.
			for (HeadEntity headEntity : headList) {
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.datalist_item, null);	
				TextView titleView = (TextView) v.findViewById(R.id.item_title);
				TextView valueView = (TextView) v.findViewById(R.id.item_value);
				
				titleView.setText(headEntity.getLabel());
				valueView.setText(dataListEntity.get(headEntity.getHeadId()));
			    
				itemLayer.addView(v);
			}

			return convertView;
		}
	}

}
