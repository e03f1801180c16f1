/*
 * Shows a paged, pull-to-refresh list of scored records for one department and function. On start
 * it first fetches the category list and keeps the first category. It then loads record pages for
 * that category with a search filter that joins scores: pull-down reloads page 1 and pull-up
 * appends the next page. Each row is built from the column heads the server sends, and tapping a
 * row opens EditActivity for that record; a successful return reloads from page 1. Until the
 * category request succeeds, getPageData only ends the refresh.
 */
package com.bririlor.app.fragment.student;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 已评分数据列表
 * 
 */
public class AlreadyScoreFragment extends BaseFragment {
	private PullToRefreshListView listView;
	private AQuery fragmentQuery;// 当前布局view
	private ActivityAdapter activityAdapter;// 数据列表适配器
	private ListView actualListView;
	/**
	 * Rows asked for per page; it also feeds the "more pages" test after each load.
	 */
	private int pageSize = 10;
	/**
	 * One-based page last requested: a reload resets it to 1, a pull-up raises it, and a failed
	 * pull-up lowers it again.
	 */
	private int pageIndex;
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	/**
	 * Rows as maps from column id to text. The adapter reads this field directly, so every
	 * replacement or append is followed by notifyDataSetChanged.
	 */
	private List<Map<String,String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Column definitions from the last successful page; each row shows one label and value pair
	 * per head, in this order.
	 */
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	private String schDeptFlow;
	private String funcFlow;
	private String funcTypeId;
	private String title;
	/**
	 * Stays null until getData succeeds with at least one category, and getPageData loads nothing
	 * while it is null.
	 */
	private CategoryProgressEntity categoryProgressEntity;// 获取类别
	private boolean save;// 普通用户是否有保存的权限
	/**
	 * Only passed on to EditActivity, together with save.
	 */
	private boolean del;
	/**
	 * Only controls whether the add button is shown.
	 */
	private boolean add;
	private JSONObject obj = new JSONObject();// 自定义查询条件,多个join内容以逗号分隔，子键内容为对象
	/**
	 * URL-encoded form of obj, rebuilt for each page request; if encoding fails it keeps its
	 * previous value.
	 */
	private String searchData;
	
	public JSONObject getObj() {
		return obj;
	}

	/**
	 * Replaces the search conditions used by the next page request; that request then overwrites
	 * the object's join key with Score.
	 */
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the three ids stay null and all three permission flags stay false.
		if (getArguments() != null) {
			Bundle data = getArguments();
			schDeptFlow = data.getString("schDeptFlow");
			funcFlow = data.getString("funcFlow");
			funcTypeId = data.getString("funcTypeId");
			save = data.getBoolean("save", false);
			del = data.getBoolean("del", false);
			add = data.getBoolean("add", false);
		}
	}

	/**
	 * @see android.app.Fragment#onCreateView(LayoutInflater, ViewGroup,
	 *      Bundle)
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teachactivity, container,
				false);
	}

	/**
	 * @see android.support.v4.app.Fragment#onActivityCreated(android.os.Bundle)
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initView needs fragmentQuery and the adapter, and getData starts the
		// category request only once the list is wired up.
		fragmentQuery = new AQuery(getView());
		activityAdapter = new ActivityAdapter();
		initView();
		getData();
	}

	protected void initView() {
		listView = (PullToRefreshListView) fragmentQuery.id(R.id.listView).getView();
		if (add) {
			fragmentQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		} else {
			fragmentQuery.id(R.id.add_btn).visibility(View.GONE);
		}
		ListView actualListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads from page 1 and replaces the rows.
				getPageData(-1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up fetches the next page and appends it.
				getPageData(1);
			}
		});
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.d(TAG, "listView.onItemClick()");
				// The refreshable ListView counts a header row ahead of the data, so the first
				// data row arrives as position 1 and maps to dataList index 0.
				Map<String,String> dataListEntity = dataList.get(position - 1);
				Intent intent = new Intent(getActivity(), EditActivity.class);
				// 数据录入1N，固定值
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("title", "教学活动");
				intent.putExtra("funcTypeId", "dataInput1N");
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));
				intent.putExtra("funcFlow", funcFlow);
				// Rows can only exist after a page has loaded, and loading requires the category,
				// so categoryProgressEntity is set by the time a row is tapped.
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				intent.putExtra("save",save);
				intent.putExtra("del",del);
				// Request code 0; onActivityResult reacts to RESULT_OK whatever the request code.
				startActivityForResult(intent, 0);
			}
		});
		actualListView.setAdapter(activityAdapter);
		fragmentQuery.id(R.id.add_btn).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}

	/**
	 * 获取类别列表
	 */
	private void getData() {
		// The category request asks for page 1 with up to 100 entries and a fixed function type of
		// dataInput1N.
		String url = String
				.format("http://residency.example/pdapp/res/site/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100",
						encode(app.getUserInfoEntity().getUserFlow()),encode(schDeptFlow),"dataInput1N",encode(funcFlow));
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {
			@Override
			public void callback(String url, CategoryProgressListData data,
					AjaxStatus status) {
				// Success needs a body, HTTP 200 and a resultId of 200; a body with any other
				// result shows its resultType text instead.
				if (data != null && status.getCode() == 200
						&& data.getResultId() == 200) {
					// Only the first category is used; an empty list leaves the record list empty
					// and shows no message.
					if (data.getCatagories().size() > 0) {
						categoryProgressEntity = data.getCatagories().get(0);
						getPageData(-1);
					}
				} else if (data != null) {
					Toast.makeText(getActivity(), data.getResultType(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "获取数据失败!",
							Toast.LENGTH_LONG).show();
				}
			}
		};
		callback.url(url).type(CategoryProgressListData.class);
		// This request shows a progress dialog; page requests run without one.
		fragmentQuery.progress(Utils.createDialog(getActivity(), "获取数据中..."))
				.transformer(t).ajax(app.createNoHead(callback));
	}

	public void getPageData(final int mode) {
		// With no category there is nothing to page; ending the refresh stops the pull indicator
		// from spinning.
		if (categoryProgressEntity==null) {
			listView.onRefreshComplete();
			return;
		}
		// A negative mode means reload, so the page goes back to 1; any other mode moves on one
		// page.
		if (mode < 0) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		try {
			// Sets join to Score, replacing any join given through setObj, then encodes the whole
			// object as a single URL parameter.
			obj.put("join", "Score");
			searchData =URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// encode returns null for a null id, and String.format writes that into the URL as the
		// text null.
		String url = String
				.format("http://residency.example/pdapp/res/site/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&searchData=%s",
						encode(app.getUserInfoEntity().getUserFlow()),encode(schDeptFlow),"dataInput1N",
						encode(categoryProgressEntity.getCataFlow()),
						String.valueOf(pageIndex), String.valueOf(pageSize),encode(funcFlow),searchData);
		AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
			@Override
			public void callback(String url, DataListListData data,
					AjaxStatus status) {
				// Ends the pull animation whatever the outcome.
				listView.onRefreshComplete();
				// a failed page is asked for again on the next pull-up
				if (mode >= 0 && !(data != null && status.getCode() == 200 && data.getResultId() == 200))
					pageIndex--;
				if (data != null && status.getCode() == 200
						&& data.getResultId() == 200) {
					headList = data.getHead();
					if (mode < 0) {
						// A reload adopts the server's list object as dataList itself, and later
						// pages are appended to that same list.
						dataList = data.getDatas();
					} else {
						dataList.addAll(data.getDatas());
					}
					// For example, with 25 records and a page size of 10, pages 1 and 2 leave
					// pull-up on (25 > 10, 25 > 20). Page 3 gives 25 > 30, which is false, so only
					// pull-down remains.
					if (data.getDataCount() > (pageSize * pageIndex)) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					activityAdapter.notifyDataSetChanged();
				} else if (data != null) {
					Toast.makeText(getActivity(), data.getResultType(),
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "获取数据失败!",
							Toast.LENGTH_LONG).show();
				}
			}

		};
		callback.url(url).type(DataListListData.class);
		fragmentQuery.transformer(t).ajax(app.createNoHead(callback));
	}

	/**
	 * Null passes through unchanged. UTF-8 is a charset every Java platform must support, so the
	 * branch returning the raw value is only formal.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	/**
	 * 教学活动列表数据适配器
	 * 
	 */
	private class ActivityAdapter extends BaseAdapter {
		/**
		 * The row count follows dataList, so the list changes only after notifyDataSetChanged.
		 */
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
			// Inflates a row only when no recycled view is offered; a recycled view keeps the
			// children it had for its earlier row.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// All four status icons are hidden for every row; nothing in this list shows them.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);
			Map<String,String> dataListEntity = dataList.get(position);
			LinearLayout itemLayer = (LinearLayout) listViewQuery.id(R.id.item_layer).getView();
			// Clearing is needed because a recycled row would otherwise keep its old label rows
			// and add the new ones after them.
			itemLayer.removeAllViews();
			for(HeadEntity headEntity:headList){
				View v = LayoutInflater.from(getActivity()).inflate(R.layout.datalist_item, null);
				TextView titleView = (TextView)v.findViewById(R.id.item_title);
				TextView valueView = (TextView)v.findViewById(R.id.item_value);
				titleView.setText(headEntity.getLabel());
				// The value is looked up by the head's id in the row map; a missing key gives
				// null, and the TextView then shows empty text.
				valueView.setText(dataListEntity.get(headEntity.getHeadId()));
				itemLayer.addView(v);
			}
			return convertView;
		}
	}
	
	/**
	 * 编辑返回成功时刷新列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return reloads the list from page 1; a cancelled edit leaves the rows
		// as they are.
		if (resultCode == Activity.RESULT_OK) {
			getPageData(-1);
		}
	}
}
