/*
 * Lists one doctor's teaching-activity records in a pull-to-refresh list and opens an editor for a
 * tapped record. Loading takes two requests in order: getData fetches category progress and keeps
 * the first category, and only after that does getPageData ask for the paged records of that
 * category. Each record is a map of values, drawn as one label/value line per column in headList,
 * which every successful page response replaces. The doctor, function and permission flags come
 * from the arguments, and when the editor returns OK, page 1 is reloaded.
 */
package teacher.bririlor.app.fragment;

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
import com.bririlor.app.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import teacher.com.bririlor.app.main.EditActivity_T;

public class FirstFragment extends BaseFragment_T {
	private PullToRefreshListView listView;
	private ListView actualListView;
	private AQuery fragmentQuery;
	private String doctorFlow;
	private String funcFlow;
	private String funcTypeId;
	private int pageSize = 10;
	/**
	 * Starts at 0; getPageData sets it to 1 on a refresh before any request is sent.
	 */
	private int pageIndex;
	private ActivityAdapter activityAdapter;
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	/**
	 * Row values keyed by column id; a refresh assigns the response's list directly, so this holds
	 * whatever the server returned, including null.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	private JSONObject obj = new JSONObject();
	private String title;
	private String searchData;
	/**
	 * First category from getData; it stays null until that request succeeds, and while it is null
	 * getPageData only ends the refresh.
	 */
	private CategoryProgressEntity categoryProgressEntity;
	private boolean save;
	private boolean del;
	private boolean add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing flags default to false, which hides the add button and sends false save and del
		// flags to the editor.
		if (getArguments() != null) {
			Bundle data = getArguments();
			doctorFlow = data.getString("doctorFlow");
			funcFlow = data.getString("funcFlow");
			funcTypeId = data.getString("funcTypeId");
			save = data.getBoolean("save", false);
			del = data.getBoolean("del", false);
			add = data.getBoolean("add", false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teachactivity, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fragmentQuery = new AQuery(getView());
		// The adapter is created before initView because initView attaches it to the list.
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

		actualListView = listView.getRefreshableView();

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

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.d(TAG, "listView.onItemClick()");
				Map<String, String> dataListEntity = dataList.get(position - 1);// 位置比数据下标高一项，所以要-1
				Intent intent = new Intent(getActivity(), EditActivity_T.class);
				intent.putExtra("doctorFlow", doctorFlow);
				intent.putExtra("title", "教学活动");
				intent.putExtra("funcTypeId", "dataInput1N");
				intent.putExtra("dataFlow", dataListEntity.get("dataFlow"));
				intent.putExtra("funcFlow", funcFlow);
				// Rows exist only after a page has loaded, and that needs categoryProgressEntity,
				// so it is set whenever a row can be tapped.
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				intent.putExtra("save", save);
				intent.putExtra("del", del);
				// Request code 0; onActivityResult reloads page 1 when the editor returns
				// RESULT_OK, whatever the code.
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

	private class ActivityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// dataList is null-checked because a refresh assigns the response list directly.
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

			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			// All four status icons are hidden on every bind, so a recycled row shows none of
			// them.
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);

			Map<String, String> dataListEntity = dataList.get(position);

			LinearLayout itemLayer = (LinearLayout) listViewQuery.id(R.id.item_layer).getView();
			// A recycled row still holds the previous record's lines, so they are removed before
			// rebuilding. Example: with three columns in headList each row gets three label/value
			// lines, each value looked up in the map by that column's headId.
			itemLayer.removeAllViews();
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

	/**
	 * 得到分类进度，供下一步正式获取数据使用
	 */
	private void getData() {
		// Asks for up to 100 categories on page 1 with the fixed function type dataInput1N, and
		// only the first one is used.
		String url = String.format(
				"http://app.hospital.example/pdapp/res/hospital/teacher/categoryProgress?userFlow=%s&doctorFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100",
				app.getUserInfoEntity().getUserFlow(), doctorFlow, "dataInput1N", funcFlow);
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {

			@Override
			public void callback(String url, CategoryProgressListData responseData, AjaxStatus status) {
				if (responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
					// An empty category list loads no records and shows no message, leaving the
					// list as it was.
					if (responseData.getCatagories().size() > 0) {
						categoryProgressEntity = responseData.getCatagories().get(0);
						getPageData(-1);
					}

				} else if (responseData != null) {
					Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
				}
			}
		};
		callback.url(url).type(CategoryProgressListData.class);
		// Only this first request shows a progress dialog; the later page requests do not.
		fragmentQuery.progress(Utils.createDialog(getActivity(), "获取数据中...")).transformer(t)
				.ajax(app.createNoHead(callback));
	}

	/**
	 * 正式获取数据
	 * 
	 * @param mode 小于0时刷新第一页，否则加载下一页
	 */
	public void getPageData(final int mode) {
		// Ending the refresh here stops the spinner from a pull gesture made before the categories
		// arrived.
		if (categoryProgressEntity == null) {
			listView.onRefreshComplete();
		} else {
			if (mode < 0) {
				pageIndex = 1;
			} else {
				pageIndex++;
			}
			try {
				// join is set to Score in the shared filter on every call, then the whole filter
				// is URL-encoded into searchData; if encoding throws, the last searchData is
				// reused.
				obj.put("join", "Score");
				searchData = java.net.URLEncoder.encode(obj.toString(), "UTF-8");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String url = String.format(
					"http://app.hospital.example/pdapp/res/hospital/teacher/dataList?userFlow=%s&doctorFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&searchData=%s",
					app.getUserInfoEntity().getUserFlow(), doctorFlow, "dataInput1N",
					categoryProgressEntity.getCataFlow(), String.valueOf(pageIndex), String.valueOf(pageSize),
					funcFlow, searchData);

			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
				@Override
				public void callback(String url, DataListListData responseData, AjaxStatus status) {
					listView.onRefreshComplete();
					// 加载失败的页下次上拉时重新获取
					if (mode >= 0 && !(responseData != null && status.getCode() == 200 && responseData.getResultId() == 200)) {
						// Example: a failed pull-up from page 1 raises pageIndex to 2 and returns
						// it to 1, so the next pull-up requests page 2 again.
						pageIndex--;
					}
					if (responseData != null && status.getCode() == 200 && responseData.getResultId() == 200) {
						// Column heads come with every successful page, so the last response
						// decides which fields all rows show.
						headList = responseData.getHead();
						if (mode < 0) {
							dataList = responseData.getDatas();
						} else {
							dataList.addAll(responseData.getDatas());
						}
						// Pull-up stays available only while the reported total exceeds what the
						// loaded pages can hold; for example, 15 rows on page 1 with pageSize 10
						// gives 15 > 10, so pull-up stays on.
						if (responseData.getDataCount() > pageSize * pageIndex) {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

						}
						if (dataList != null) {
							activityAdapter.notifyDataSetChanged();
						}
					} else if (responseData != null) {
						Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}

				}

			};
			callback.url(url).type(DataListListData.class);
			fragmentQuery.transformer(t).ajax(app.createNoHead(callback));

		}
	}

	public JSONObject getObj() {
		return obj;
	}

	/**
	 * A new filter object gets the join key on the next getPageData call.
	 */
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result leaves the list unchanged.
		if (resultCode == Activity.RESULT_OK)
			getPageData(-1);
	}

}
