/*
 * Shows a pull-to-refresh list of records for one department and function, fetched page by page
 * from a remote service. onCreate reads flow identifiers and save/del/add permission flags from
 * the fragment arguments. Once the activity exists, the list is set up and getData fetches the
 * category list. getPageData needs the first of those categories before it can load pages into
 * dataList and headList, which the adapter draws as label/value rows. Tapping a row opens
 * EditActivity, and an OK result reloads from the first page.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class NotScoreFragment extends BaseFragment {
	
	private String schDeptFlow;
	private String funcFlow;
	private String funcTypeId;
	private String title;
	
	/**
	 * Permission flags: add controls the add button, while save and del are only passed on to
	 * EditActivity.
	 */
	private boolean save;
	private boolean del;
	private boolean add;
	
	/**
	 * One-based number of the last page requested. It is reset to 1 on reload, raised on pull-up
	 * and lowered again if that page fails.
	 */
	private int pageIndex;
	private int pageSize = 10;
	
	private ListView actualListView;
	private PullToRefreshListView listView;
	private ActivityAdapter activityAdapter;
	
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	
	/**
	 * First category returned by getData. It stays null until that request succeeds with at least
	 * one category.
	 */
	private CategoryProgressEntity categoryProgressEntity;
	/**
	 * Each row maps a head id to its display value. A reload replaces the list and a pull-up
	 * appends to it; the adapter reads it directly.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String,String>>();
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	
	private AQuery fragmentQuery;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Without arguments all strings stay null and all flags stay false.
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
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teachactivity, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Bound to the inflated layout, so this must run after onCreateView has returned the view.
		fragmentQuery = new AQuery(getView());
		activityAdapter = new ActivityAdapter();
		initView();
		getData();
	}
	
	protected void initView() {
		listView = (PullToRefreshListView)fragmentQuery.id(R.id.listView).getView();
		if(add)
			fragmentQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		else
			fragmentQuery.id(R.id.add_btn).visibility(View.GONE);
		
		// The inner ListView receives the adapter and item clicks, while the wrapper handles the
		// pull gestures.
		ListView actualListView = listView.getRefreshableView();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Pull-down reloads page one; pull-up, enabled only in BOTH mode, loads the next
				// page.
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
				// The pull-to-refresh list counts its header row as position 0. Tapping the first
				// record gives position 1, which reads dataList index 0.
				Map<String, String> dataListEntity = dataList.get(position - 1);
				
				// 跳转到页面编辑页面
				Intent intent = new Intent(getActivity(), EditActivity.class);
				// The editor gets this row's dataFlow, the category's cataFlow and the save/del
				// permissions. Its result comes back to onActivityResult.
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("title", "教学活动");
				intent.putExtra("funcTypeId", "dataInput1N");
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));
				intent.putExtra("funcFlow", funcFlow);
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				intent.putExtra("save", save);
				intent.putExtra("del", del);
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
	
	private void getData() {
		// Asks for up to 100 categories in a single page, though only the first is kept.
		String url = String.format("http://portal.example/pdapp/res/demo/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100",
				app.getUserInfoEntity().getUserFlow(), schDeptFlow, "dataInput1N", funcFlow);
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>(){

			@Override
			public void callback(String url, CategoryProgressListData responseData, AjaxStatus status) {
				// Success needs a parsed response, HTTP 200 and resultId 200. An empty category
				// list loads nothing and leaves categoryProgressEntity null.
				if (responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
					if (responseData.getCatagories().size() > 0) {
						categoryProgressEntity = responseData.getCatagories().get(0);
						getPageData(-1);
					}
				} else {
					if (responseData != null) {
						Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		callback.url(url).type(CategoryProgressListData.class);
		// Only this first request shows a progress dialog.
		fragmentQuery.progress(Utils.createDialog(getActivity(), "获取数据中...")).transformer(t).ajax(app.createNoHead(callback));
	}

	
	/**
	 * 动态获取数据
	 * @param mode 小于0时重新加载第一页，否则加载下一页
	 */
	public void getPageData(final int mode) {
		// Without a category there is no cataFlow for the URL. Ending the refresh here stops the
		// pull indicator from spinning forever.
		if (categoryProgressEntity == null) {
			listView.onRefreshComplete();
			return;
		}
		
		// Example: after two pages pageIndex is 2, so a pull-up requests page 3.
		if (mode < 0) {
			pageIndex = 1;
		} else {
			++pageIndex;
		}
		
		try {
			// The filter JSON always gets join=NotScore and is URL-encoded as UTF-8 for the
			// searchData parameter.
			obj.put("join", "NotScore");
			searchData = URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = String.format("http://portal.example/pdapp/res/demo/student/dataList?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&searchData=%s",
				app.getUserInfoEntity().getUserFlow(), schDeptFlow, "dataInput1N", categoryProgressEntity.getCataFlow(),
				String.valueOf(pageIndex), String.valueOf(pageSize), funcFlow, searchData);
		AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>(){
			@Override
			public void callback(String url, DataListListData responseData, AjaxStatus status) {
				// Called before the success check, so the indicator also stops when the request
				// fails.
				listView.onRefreshComplete();
				if (responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
					headList = responseData.getHead();
					
					// A reload takes the response's list as the new dataList, and a pull-up
					// appends to the current one.
					if (mode < 0) {
						dataList = responseData.getDatas();
					} else {
						dataList.addAll(responseData.getDatas());
					}
					
					// More pages exist while the total exceeds the rows requested so far. With
					// dataCount 25 and pageSize 10, page 2 gives 25 > 20, so pull-up stays on.
					// Page 3 gives 25 > 30, which is false, so only pull-down remains.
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
						Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				}
			}
		};
		
		callback.url(url).type(DataListListData.class);
		// Page loads show no dialog, because the pull indicator already shows progress.
		fragmentQuery.transformer(t).ajax(app.createNoHead(callback));
	}

	
	/**
	 * 
	 * 活动列表适配器
	 */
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
			// Reuses the recycled row view when there is one, but its contents are rebuilt every
			// time.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_datalist_item,
						null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// The four status images are hidden on every row.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);
			
			Map<String, String> dataListEntity = dataList.get(position);
			LinearLayout itemLayer = (LinearLayout)listViewQuery.id(R.id.item_layer).getView();
			// A recycled view still holds the previous row's fields, so they are cleared first.
			itemLayer.removeAllViews();
			
			// Adds one label/value line per head entry, in head order. The value is looked up by
			// headId.
			for (HeadEntity headEntity : headList) {
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.datalist_item,
						null);
				
				TextView titleView = (TextView)itemView.findViewById(R.id.item_title);
				TextView valueView = (TextView)itemView.findViewById(R.id.item_value);
				
				titleView.setText(headEntity.getLabel());
				valueView.setText(dataListEntity.get(headEntity.getHeadId()));
				
				itemLayer.addView(itemView);
			}
			
			return convertView;
		}
	}

	public JSONObject getObj() {
		return obj;
	}
	
	/**
	 * Replaces the filter used by the next getPageData call, which still adds the join key to it.
	 */
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}
	
	private JSONObject obj = new JSONObject();
	private String searchData;
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result reloads, starting from page one.
		if (Activity.RESULT_OK == resultCode) {
			getPageData(-1);
		}
	}
}
