/*
 * Shows a teacher a paged, pull-to-refresh list of one doctor's records for a function, filtered
 * with a join value of NotEntered. When the activity is created, the view is wired first; getData
 * then fetches category progress, keeps the first category and calls getPageData to load page 1.
 * Each page response replaces or extends dataList and headList, which ActivityAdapter draws as
 * label/value rows. Tapping a row, pressing the add button, or passing a dataFlow argument opens
 * EditActivity_T for a result, and a RESULT_OK return reloads from page 1. No record request is
 * sent until categoryProgressEntity has been set.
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

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import teacher.com.bririlor.app.main.EditActivity_T;

public class SecondFragment extends BaseFragment_T {

	private AQuery fragmentQuery;
	private PullToRefreshListView listView;
	private ListView actualListView;
	private ActivityAdapter activityAdapter;
	/**
	 * Records requested per page; it is also multiplied by pageIndex to decide whether more pages
	 * remain.
	 */
	private int pageSize=10;
	/**
	 * Last page requested, counted from 1; a refresh resets it to 1, a load-more increments it,
	 * and a failed load-more rolls it back.
	 */
	private int pageIndex;
	private String doctorFlow;
	private String funcFlow;
	private String funcTypeId;
	private List<ActivityEntity> activityList=new ArrayList<ActivityEntity>();
	/**
	 * Rows from the record-list response, each mapping head ids to text plus a dataFlow key; a
	 * refresh replaces the list and a load-more appends to it.
	 */
	private List<Map<String, String>> dataList = new ArrayList<Map<String, String>>();
	/**
	 * Column definitions from the latest response; every row is drawn with one label/value line
	 * for each entry.
	 */
	private List<HeadEntity> headList = new ArrayList<HeadEntity>();
	private boolean save;
	private boolean del;
	private boolean add;
	private String title;
	private String dataFlow;
	/**
	 * Stays true until the record named by the dataFlow argument has been opened once, so later
	 * refreshes do not open it again.
	 */
	private boolean flag=true;
	private String searchData;
	/**
	 * Search filter sent with every record request; its join key is overwritten before each
	 * request, while other keys set through setObj are kept.
	 */
	private JSONObject obj=new JSONObject();
	/**
	 * 分类进度
	 */
	private CategoryProgressEntity categoryProgressEntity;

	public SecondFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them every flow id stays null and the save, del and add
		// flags stay false.
		if(getArguments()!=null){
			Bundle data = getArguments();
			this.doctorFlow = data.getString("doctorFlow");
			this.funcFlow = data.getString("funcFlow");
			this.funcTypeId = data.getString("funcTypeId");
			this.dataFlow = data.getString("dataFlow");
			this.save = data.getBoolean("save",false);
			this.del = data.getBoolean("del",false);
			this.add = data.getBoolean("add",false);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 模板位于fragment_teachactivity.xml
		return inflater.inflate(R.layout.fragment_teachactivity, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// initView must run before getData, because the category callback calls getPageData, which
		// uses listView and the adapter.
		super.onActivityCreated(savedInstanceState);
		// 获取页面元素
		fragmentQuery = new AQuery(getView());
		// 初始化adapter
		activityAdapter = new ActivityAdapter();
		// 初始化事件
		initView();
		// 获取界面数据
		getData();
	}
	
	protected void initView() {
		// The add button is visible only when the add argument was true.
		if(add){
			fragmentQuery.id(R.id.add_btn).visibility(View.VISIBLE);
		}else{
			fragmentQuery.id(R.id.add_btn).visibility(View.GONE);
		}
		// 获取ListView对象
		listView = (PullToRefreshListView) fragmentQuery.id(R.id.listView).getView();

		// 你可以监听用户下拉或者上来的动作来进行数据加载
		// 但是，PullToRefreshListView也有自带的Listener可以用
		ListView actualListView = listView.getRefreshableView();

		// Pulling down reloads page 1 (mode -1); pulling up fetches the next page (mode 1).
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 刷新
				getPageData(-1);
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 加载更多
				getPageData(1);
			}
		});

		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				Log.d(TAG, "listView.onItemClick()");
				// 列表头部占一个位置
				Map<String, String> dataListEntity = dataList.get(position-1);
				// Existing rows always open under the fixed dataInput1N type with their own
				// dataFlow, and the save and del flags are passed through; onActivityResult
				// reloads on RESULT_OK.
				Intent intent = new Intent(getActivity(), EditActivity_T.class);
				intent.putExtra("doctorFlow", doctorFlow);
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
		
		fragmentQuery.id(R.id.add_btn).clicked(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Adding needs a category, which exists only after getData succeeded with at least
				// one category.
				if(categoryProgressEntity==null){
					Toast.makeText(getActivity(), "没有分类,不能添加!", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(getActivity(), EditActivity_T.class);
					intent.putExtra("doctorFlow", doctorFlow);
					intent.putExtra("funcFlow", funcFlow);
					// Unlike a row tap, a new record uses the funcTypeId argument instead of the
					// fixed dataInput1N and passes no dataFlow or del flag.
					intent.putExtra("funcTypeId", funcTypeId);
					intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
					intent.putExtra("title", "教学活动");
					intent.putExtra("save", save);
					startActivityForResult(intent, 0);
				}
			}
		});
	}

	/**
	 * 获取分类进度，并加载第一个分类的数据
	 */
	private void getData() {
		// 请求
		String url = String.format("http://portal.example/pdapp/res/hosp/teacher/categoryProgress?userFlow=%s&doctorFlow=%s&funcTypeId=%s&funcFlow=%s&pageIndex=1&pageSize=100",
				app.getUserInfoEntity().getUserFlow(), doctorFlow, "dataInput1N", funcFlow);
		// 类型声明
		AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>() {
			@SuppressWarnings("unused")
			public void callback(String url, CategoryProgressListData responseData, AjaxStatus status) {
				// Failure means a missing body, a non-200 HTTP status or a non-200 result id; the
				// server's resultType is shown whenever a body exists.
				if (responseData == null || status.getCode() != 200 || responseData.getResultId() != 200) {
					if (responseData != null) {
						Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
					}
				} else {
					// An empty category list leaves categoryProgressEntity null, so no records
					// load and later pulls only stop the spinner.
					if(responseData.getCatagories().size()>0){
						categoryProgressEntity = responseData.getCatagories().get(0);
						getPageData(-1);
					}
				}
			}
		};
		// 附加回传值
		callback.url(url).type(CategoryProgressListData.class);
		// 提交请求
		fragmentQuery.progress(Utils.createDialog(getActivity(), "获取数据中...")).transformer(t).ajax(app.createNoHead(callback));
	}

	/**
	 * 获取界面数据
	 * @param mode 下拉或者上来的动作进行数据加载
	 */
	public void getPageData(final int mode) {
		// Without a category there is nothing to query, so only the refresh indicator is stopped.
		if(categoryProgressEntity==null){
			listView.onRefreshComplete();
		}else{
			if (mode < 0) {
				// 刷新
				pageIndex = 1;
			} else {
				// 加载更多
				pageIndex++;
			}
			try {
				// The filter is rebuilt on each call: an empty obj becomes {"join":"NotEntered"},
				// which is then URL-encoded into the searchData parameter.
				obj.put("join", "NotEntered");
				searchData = URLEncoder.encode(obj.toString(), "UTF-8");
			} catch (Exception e) {
				// If encoding fails, searchData keeps its previous value, or null on the first
				// call, and the request is still sent.
				e.printStackTrace();
			}
			String url = String.format("http://portal.example/pdapp/res/hosp/teacher/dataList?userFlow=%s&doctorFlow=%s&funcTypeId=%s&cataFlow=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&searchData=%s", app.getUserInfoEntity()
					.getUserFlow(), doctorFlow, "dataInput1N", categoryProgressEntity.getCataFlow(), String.valueOf(pageIndex), String.valueOf(pageSize),funcFlow,searchData);
			// 类型声明
			AjaxCallback<DataListListData> callback = new AjaxCallback<DataListListData>() {
				public void callback(String url, DataListListData responseData, AjaxStatus status) {
					// 停止刷新
					listView.onRefreshComplete();
					if (responseData == null || status.getCode() != 200 || responseData.getResultId() != 200) {
						// 加载失败的页下次上拉时重新获取
						if (mode >= 0) {
							// For example, a failed load of page 3 sets pageIndex back to 2, so
							// the next pull up asks for page 3 again.
							pageIndex--;
						}
						if (responseData != null) {
							Toast.makeText(getActivity(), responseData.getResultType(), Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(getActivity(), "获取数据失败!", Toast.LENGTH_LONG).show();
						}
					} else {
						headList = responseData.getHead();
						if (mode < 0) {
							// A refresh swaps in the response's list object; a load-more appends
							// to whichever list is current.
							dataList = responseData.getDatas();
						} else {
							dataList.addAll(responseData.getDatas());
						}
						// More pages remain while the total exceeds the rows loaded so far. With
						// 25 records and pageSize 10, page 2 gives 25 > 20 and keeps pull-up
						// enabled; page 3 gives 25 > 30, which is false, so only pull-down
						// remains.
						if (responseData.getDataCount() > pageSize * pageIndex) {
							listView.setMode(PullToRefreshBase.Mode.BOTH);
						} else {
							listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						activityAdapter.notifyDataSetChanged();
					}
				}
			};
			// 附加回传值
			callback.url(url).type(DataListListData.class);
			// 提交请求
			fragmentQuery.transformer(t).ajax(app.createNoHead(callback));
			// 传入了dataFlow时，首次加载直接打开对应记录
			if(!TextUtils.isEmpty(dataFlow) && flag){
				// This runs right after the first request is submitted, not after it completes,
				// and clearing flag limits it to a single launch.
				flag=false;
				Intent intent = new Intent(getActivity(), EditActivity_T.class);
				intent.putExtra("doctorFlow", doctorFlow);
				intent.putExtra("title", "教学活动");
				intent.putExtra("funcTypeId", "dataInput1N");
				intent.putExtra("dataFlow", dataFlow);
				intent.putExtra("funcFlow", funcFlow);
				intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
				intent.putExtra("save", save);
				intent.putExtra("del", del);
				startActivityForResult(intent, 0);
			}
		}
	}

	/**
	 * Draws dataList rows; getCount and getItem index dataList directly, so positions here exclude
	 * the list header that onItemClick subtracts.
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
			// Recycled row views are reused, which is why item_layer is emptied below before the
			// current row's fields are added.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_datalist_item, null);
			}
			AQuery listViewQuery = new AQuery(convertView);
			//隐藏附件，审核信息等图片
			listViewQuery.id(R.id.fj_image).visibility(View.GONE);
			listViewQuery.id(R.id.thxg_image).visibility(View.GONE);
			listViewQuery.id(R.id.wsh_image).visibility(View.GONE);
			listViewQuery.id(R.id.ysh_image).visibility(View.GONE);
			
			LinearLayout itemLayer;
			Map<String, String> dataListEntity = dataList.get(position);
			
			// 获取条目容器
			itemLayer = (LinearLayout) listViewQuery.id(R.id.item_layer).getView();
			//清除重复数据
			itemLayer.removeAllViews();
			// 按表头逐项添加标题和值
			for(HeadEntity headEntity : headList){
				View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.datalist_item, null);
				TextView item_title = (TextView)itemView.findViewById(R.id.item_title);
				TextView item_value = (TextView)itemView.findViewById(R.id.item_value);
				item_title.setText(headEntity.getLabel());
				// A head id that is missing from the row map gives a null value, which is shown as
				// empty text.
				item_value.setText(dataListEntity.get(headEntity.getHeadId()));
				itemLayer.addView(itemView);
			}
			return convertView;
		}

	}
	
	/**
	 * Exposes the search filter so callers can add keys; getPageData then sets join on whatever
	 * object is current.
	 */
	public JSONObject getObj() {
		return obj;
	}

	/**
	 * Replacing obj affects only later requests, and join is put into the new object on the next
	 * load.
	 */
	public void setObj(JSONObject obj) {
		this.obj = obj;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted; only RESULT_OK triggers a reload of page 1, which drops
		// any later pages already loaded.
		switch (resultCode) {
		case Activity.RESULT_OK:
			getPageData(-1);
			break;

		default:
			break;
		}
	}	
	
}
