/*
 * Shows, page by page, the signed-in teacher's doctors whose schedule status is Entering, and
 * opens GlobalProgressActivity_T for a tapped doctor. getData builds the request from the JSON
 * filter in obj plus the paging fields. Its AQuery callback either replaces deptList (negative
 * mode) or appends to it, then has MyAdapter redraw from that shared list. The pull-to-refresh
 * listener maps a pull from the top to a first-page reload and a pull from the end to the next
 * page. getData uses fragmentQuery and listView, so it works only after onActivityCreated has run
 * initView.
 */
package teacher.bririlor.app.fragment;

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
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririlor.app.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import teacher.com.bririlor.app.main.GlobalProgressActivity_T;
import teacher.com.nanfangyy.app.bean.DoctorData;
import teacher.com.nanfangyy.app.bean.DoctorEntity;

public class DeptFragment_Entering_T extends BaseFragment_T {
	private MyAdapter adapter;
	private PullToRefreshListView listView;
	private AQuery fragmentQuery;
	private ListView actualListView;
	/**
	 * Rows asked for per request; with pageIndex it also decides whether more pages remain, since
	 * pageSize * pageIndex rows are loaded once a page succeeds.
	 */
	private Integer pageSize = 10;
	/**
	 * One-based number of the last page asked for. getData resets or raises it before building the
	 * URL, and the callback lowers it again when a next-page load fails.
	 */
	private Integer pageIndex = 1;
	private String searchData;
	/**
	 * Backing list shared by MyAdapter and the item click handler; a first-page load swaps in the
	 * reply's list instead of clearing this one.
	 */
	private List<DoctorEntity> deptList = new ArrayList<DoctorEntity>();
	/**
	 * Filter sent as searchData. getData writes schStatusId into it on every call, so a filter
	 * given through setObj keeps its other keys but always asks for Entering here.
	 */
	private JSONObject obj = new JSONObject();

	public JSONObject getObj() {
		return obj;
	}

	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	public static DeptFragment_Entering_T newInstance(Bundle argumentBundle) {
		DeptFragment_Entering_T fragment = new DeptFragment_Entering_T();
		if (argumentBundle != null) {
			fragment.setArguments(argumentBundle);
		}
		return fragment;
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
		View view = inflater.inflate(R.layout.fragment_dept, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The AQuery is rooted at the inflated view, so the id lookups in initView find this
		// fragment's list.
		fragmentQuery = new AQuery(getView());

		initView();
		getData(-1);
	}

	protected void initView() {

		listView = (PullToRefreshListView) fragmentQuery.id(R.id.listView).getView();
		actualListView = listView.getRefreshableView();

		actualListView.setAdapter(adapter);

		// OnRefreshListener2 gives a separate callback for each pull direction; getData only
		// compares the -1 and 1 with zero.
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 列表头占了第一个位置
				DoctorEntity doctorEntity = deptList.get(position - 1);
				Intent intent = new Intent(getActivity(), GlobalProgressActivity_T.class);
				intent.putExtra("doctorFlow", doctorEntity.getDoctorFlow());
				intent.putExtra("title", doctorEntity.getDoctorName());
				startActivity(intent);
			}
		});

		actualListView.setAdapter(adapter);

	}

	public void getData(final int mode) {
		// A negative mode starts again from page 1; zero or more asks for the next page. For
		// example, after pages 1 and 2 have loaded, a pull-up asks for page 3.
		if (mode < 0) {
			pageIndex = 1;
		} else {
			pageIndex++;
		}
		try {
			obj.put("schStatusId", "Entering");
			// The filter JSON is URL-encoded so its braces, quotes and colons travel as one query
			// value.
			searchData = java.net.URLEncoder.encode(obj.toString(), "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String url = String.format(
				"http://app.hospital.example/pdapp/res/hospital/teacher/schDoctorList?userFlow=%s&pageIndex=%s&pageSize=%s&searchData=%s",
				app.getUserInfoEntity().getUserFlow(), String.valueOf(pageIndex), String.valueOf(pageSize),
				searchData);
		AjaxCallback<DoctorData> callback = new AjaxCallback<DoctorData>() {

			@Override
			public void callback(String url, DoctorData responseData, AjaxStatus status) {
				// Ends the pull animation first, on success and on failure alike.
				listView.onRefreshComplete();

				// Success needs a parsed reply, HTTP 200 and a resultId of 200 in the body;
				// anything else takes the failure branch.
				if (responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
					if (mode < 0) {
						deptList = responseData.getDoctorList();
					} else {
						deptList.addAll(responseData.getDoctorList());
					}

					// Worked case with pageSize 10 and dataCount 12: after page 1, 12 > 10, so
					// both pulls stay on. After page 2, 12 > 20 fails and only the pull from the
					// top remains, so no further page is asked for.
					if (responseData.getDataCount() > pageSize * pageIndex) {
						listView.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
					adapter.notifyDataSetChanged();

				} else {
					// 加载失败的页下次上拉时重新获取
					if (mode >= 0) {
						pageIndex--;
					}
					if (responseData != null) {
						// Shows the server's resultType text when a body arrived, otherwise a
						// fixed message.
						Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				}

			}

		};
		callback.url(url).type(DoctorData.class);
		fragmentQuery.transformer(t).ajax(app.createNoHead(callback));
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
				// A row is inflated once and then recycled through convertView, so every field
				// below is set on each call to overwrite the row's earlier contents.
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_dept_item, null);

			}

			AQuery listViewQuery = new AQuery(convertView);
			DoctorEntity deptEntity = deptList.get(position);

			listViewQuery.id(R.id.deptName_txt).text(deptEntity.getDoctorName());
			listViewQuery.id(R.id.startDate_txt).text(deptEntity.getSchStartDate());
			listViewQuery.id(R.id.endDate_txt).text(deptEntity.getSchEndDate());
			listViewQuery.id(R.id.statusDesc_txt).text(deptEntity.getSchStatusDesc());
			ProgressBar progressBar = listViewQuery.id(R.id.progress_bar).getProgressBar();
			if (!TextUtils.isEmpty(deptEntity.getProgress())) {
				// 复用的行可能已隐藏进度区域
				listViewQuery.id(R.id.progress).visibility(View.VISIBLE);
				progressBar.setProgress(Integer.parseInt(deptEntity.getProgress()));
				listViewQuery.id(R.id.progress_txt).text(deptEntity.getProgress());
			} else {
				listViewQuery.id(R.id.progress).visibility(View.GONE);
				// A recycled row may still show another doctor's progress, so the bar and its text
				// are reset as well as hidden.
				progressBar.setProgress(0);
				listViewQuery.id(R.id.progress_txt).text("0");
			}

			return convertView;
		}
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
		// Reloads page 1 whenever the fragment returns to the foreground, so rows added by earlier
		// pull-ups give way to the first page.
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
		// After this, getData can no longer send, since it goes through fragmentQuery.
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

}
