/*
 * Shows the student's departments with status Exited as a paged pull-to-refresh list, and opens
 * the progress screen for a tapped row. onActivityCreated wires the view; getData fetches pages
 * into deptList, which MyAdapter draws. Pull-down reloads page one and pull-up appends the next
 * page. The mode passed to getData is reused in the callback to choose between replacing and
 * appending rows.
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
import android.widget.ListView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririlor.app.R;
import com.bririlor.app.bean.student.DeptData;
import com.bririlor.app.bean.student.DeptEntity;
import com.bririlor.app.main.student.GlobalProgressActivity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @describe:科室--出科
 */
public class DeptFragment_Exited extends BaseFragment {

	private PullToRefreshListView listView;
	private ListView actualListView;
	private MyAdapter adapter;
	private AQuery fragmentQuery;

	private String searchData;
	/**
	 * Used both as the page size in the URL and to work out whether more pages remain.
	 */
	private Integer pageSize = 10;
	/**
	 * One-based page last requested; getData resets or advances it before building the URL.
	 */
	private Integer pageIndex = 1;
	/**
	 * Search filter sent as URL-encoded JSON; getData overwrites its schStatusId key on each call.
	 */
	private JSONObject obj = new JSONObject();

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	/**
	 * Rows drawn by MyAdapter, replaced by a page-one response and extended by later pages.
	 */
	private List<DeptEntity> deptList = new ArrayList<DeptEntity>();

	/**
	 * 默认静态方法
	 */
	public static DeptFragment_Exited newInstance(Bundle argumentBundle) {

		DeptFragment_Exited f = new DeptFragment_Exited();
		if (argumentBundle != null) {
			f.setArguments(argumentBundle);
		}

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
		}
		adapter = new MyAdapter();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView()");

		return inflater.inflate(R.layout.fragment_dept, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getView() returns the layout only after onCreateView, so the AQuery wrapper and initView
		// are set up here.
		fragmentQuery = new AQuery(getView());
		initView();

		getData(-1);
	}

	protected void initView() {
		listView = (PullToRefreshListView) fragmentQuery.id(R.id.listView)
				.getView();
		actualListView = listView.getRefreshableView();

		actualListView.setAdapter(adapter);

		// Pull-down passes mode -1, which restarts at page one; pull-up passes 1, which loads the
		// next page.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(-1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getData(1);

			}

		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 列表头占了第一个位置
				DeptEntity deptEntity = deptList.get(position - 1);
				Intent intent = new Intent(getActivity(), GlobalProgressActivity.class);
				intent.putExtra("schDeptFlow", deptEntity.getSchDeptFlow());
				intent.putExtra("title", deptEntity.getSchDeptName());
				startActivity(intent);
			}
		});

		actualListView.setAdapter(adapter);

	}

	/**
	 * A negative mode resets to page one and later replaces deptList; any other mode advances
	 * pageIndex and appends. Example: with page 2 loaded, pull-up requests page 3, and a failure
	 * lowers pageIndex back to 2.
	 */
	public void getData(int mode) {
		if (mode < 0)
			pageIndex = 1;
		else
			pageIndex++;

		try {
			obj.put("schStatusId", "Exited");
			// If encoding throws, searchData keeps its previous value.
			searchData = URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = String
				.format("http://app.hospital.example/pdapp/res/hospital/student/schPlanList?userFlow=%s&pageIndex=%s&pageSize=%s&searchData=%s",
						app.getUserInfoEntity().getUserFlow(), // 用户ID
						String.valueOf(pageIndex), String.valueOf(pageSize),
						searchData);

		AjaxCallback<DeptData> callback = new AjaxCallback<DeptData>() {
			@Override
			public void callback(String url, DeptData responseData,
					AjaxStatus status) {
				listView.onRefreshComplete();

				// A page counts as loaded only with a response object, HTTP 200 and resultId 200;
				// anything else ends in a toast.
				if (responseData != null && status.getCode() == 200
						&& responseData.getResultId() == 200) {
					if (mode < 0)
						deptList = responseData.getPlanList();
					else
						deptList.addAll(responseData.getPlanList());

					// Example with pageSize 10 and dataCount 25: page 1 gives 25 > 10 and page 2
					// gives 25 > 20, so both gestures stay on. Page 3 gives 25 > 30, which is
					// false, so only pull-down remains.
					if (responseData.getDataCount() > pageSize * pageIndex) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

					}
					adapter.notifyDataSetChanged();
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

		callback.url(url).type(DeptData.class);
		fragmentQuery.transformer(t).ajax(app.createNoHead(callback));
	}
	
	@Override
	public void onAttach(Activity activity) {
		Log.d(TAG, "onAttach()");
		super.onAttach(activity);
	}

	@Override
	public void onStart() {
		Log.d(TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.d(TAG, "onResume()");
		// The list is fetched again from page one each time the fragment returns to the
		// foreground.
		getData(-1);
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
	public void onDestroyView() {
		Log.d(TAG, "onDestroyView()");
		super.onDestroyView();
		// The wrapper refers to the destroyed view; onActivityCreated makes a new one if the view
		// is rebuilt.
		fragmentQuery = null;
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		adapter = null;
		listView = null;
	}

	@Override
	public void onDetach() {
		Log.d(TAG, "onDetach()");
		super.onDetach();
	}
	
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return deptList.size();
		}

		@Override
		public Object getItem(int position) {
			return deptList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_dept_item, null);
			}

			AQuery listViewQuery = new AQuery(convertView);

			DeptEntity deptEntity = deptList.get(position);

			listViewQuery.id(R.id.deptName_txt).text(
					deptEntity.getSchDeptName());
			listViewQuery.id(R.id.startDate_txt).text(
					deptEntity.getSchStartDate());
			listViewQuery
					.id(R.id.endDate_txt)
					.text(deptEntity.getSchEndDate());
			listViewQuery.id(R.id.statusDesc_txt).text(
					deptEntity.getSchStatusDesc());

			// A score of exactly "0.0" is shown as blank.
			listViewQuery
					.id(R.id.score_txt)
					.text(deptEntity.getSchScore().equals("0.0") ? "" : deptEntity
							.getSchScore());
			listViewQuery.id(R.id.progress_txt).text("0");

			// NotEntered rows hide the teacher and department-head lines. Other rows must set them
			// visible again, because a recycled convertView may have hidden them.
			if (deptEntity.getSchStatusId().equals("NotEntered")) {
				listViewQuery.id(R.id.teacherName_layer).visibility(View.GONE);
				listViewQuery.id(R.id.deptHeadName_layer).visibility(View.GONE);
			} else {
				listViewQuery.id(R.id.teacherName_layer).visibility(
						View.VISIBLE);
				listViewQuery.id(R.id.deptHeadName_layer).visibility(
						View.VISIBLE);

				listViewQuery.id(R.id.teacherName_txt).text(
						deptEntity.getTeacherName());
				listViewQuery.id(R.id.deptHeadName_txt).text(
						deptEntity.getDeptHeadName());
			}

			return convertView;
		}
	}

}
