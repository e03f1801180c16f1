/*
 * Fetches a doctor's list of function entries from the server and shows them as a pull-to-refresh
 * grid of icon tiles, where tapping a tile opens the screen that fits the entry's funcTypeId.
 * onCreate reads the intent extras, initView wires the grid, click listener and adapter, and
 * getData requests the list. Its callback replaces progresses and refreshes the adapter. When
 * launched with notice set, getNoticeData makes the same request and then skipActivity opens the
 * entry matching funcFlow. progresses is the shared state read by the adapter, the click listener
 * and skipActivity, and initView must run before any request because the callbacks use gridview
 * and myAdapter.
 */
package teacher.com.bririlor.app.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.GlobalProgressEntity;
import com.bririlor.app.bean.student.GlobalProgressListData;
import com.bririlor.app.main.student.CategoryProgressListActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @function 全局对象
 * 跳转到对应的activity进行修改和添加数据
 *
 */
public class GlobalProgressActivity_T extends BaseActivity {

	private AQuery activityQuery;
	/**
	 * Replaced wholesale, never merged, by each successful response. It starts empty so getCount
	 * returns 0 before the first reply, and getCount also treats a null list as empty.
	 */
	private List<GlobalProgressEntity> progresses = new ArrayList<GlobalProgressEntity>();
	private PullToRefreshGridView gridview;
	private  GridView actualView;
	private MyAdapter myAdapter;
	private String doctorFlow;
	private String funcTypeId;
	private String dataFlow;
	private String title;
	/**
	 * Compared with equals against each entry's funcFlow in skipActivity. A null value matches no
	 * entry, so nothing is opened.
	 */
	private String funcFlow;//跳转的功能对象
	/**
	 * Read once in onCreate to choose whether the extra request that ends in skipActivity is sent.
	 */
	private boolean notice=false;//是否跳转
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myglobalprogress);
		TextView tv_subtittle=(TextView) findViewById(R.id.tv_subtittle);
		activityQuery = new AQuery(this);
		Intent intent=getIntent();
		doctorFlow=intent.getStringExtra("doctorFlow");
		funcTypeId=intent.getStringExtra("funcTypeId");
		dataFlow=intent.getStringExtra("dataFlow");
		title=intent.getStringExtra("title");
		tv_subtittle.setText(title);
		funcFlow=intent.getStringExtra("funcFlow");
		notice=intent.getBooleanExtra("notice", false);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Must precede getData and getNoticeData: their callbacks call gridview.onRefreshComplete
		// and myAdapter.notifyDataSetChanged, which would be null otherwise.
		initView();
		// With notice true, two requests to the same URL are in flight. Both replace progresses,
		// but only the one from getNoticeData goes on to skipActivity.
		if(notice){
			getNoticeData();
			notice=false;
		}
		getData();
		
	}

	/**
	 * 
	 * 跳转指定的界面进行编辑举例
	 */
	private void skipActivity() {
     // Every entry whose funcFlow equals the field is tested against three cases. dataInput11
     // opens EditActivity_T with request code 1. dataInput1N with a null search list opens
     // CategoryProgressActivity_T with code 0. dataInput1N with a non-null search list opens
     // FillDataViewActivity without a result and passes getFuncList as "list". Unlike the grid
     // click handler, this path does not check isDisabled and it adds the dataFlow extra. If
     // several entries match, each one starts a screen.
     for(int i=0;i<progresses.size();i++){
        GlobalProgressEntity globalProgressEntity = progresses.get(i);	 
       if(globalProgressEntity.getFuncFlow().equals(funcFlow)&&globalProgressEntity.getFuncTypeId().equals("dataInput11")){
    	   Intent intent = new Intent(this, EditActivity_T.class);
			intent.putExtra("funcTypeId", "dataInput11");
			intent.putExtra("doctorFlow",doctorFlow);
			intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
			intent.putExtra("dataFlow", dataFlow);
			intent.putExtra("title", globalProgressEntity.getFuncName());
			// save and del are added only when the entry has options, so without them the
			// receiving screen finds these extras absent.
			if (globalProgressEntity.getOption() != null) {
				boolean jsonSave = globalProgressEntity.getOption().isSave();
				boolean jsonDel = globalProgressEntity.getOption().isDel();
				intent.putExtra("save", jsonSave);
				intent.putExtra("del", jsonDel);
			}
			startActivityForResult(intent, 1);}
		if(globalProgressEntity.getFuncFlow().equals(funcFlow)&&globalProgressEntity.getFuncTypeId().equals("dataInput1N")&&globalProgressEntity.getSearchList()==null){
		Intent intent = new Intent(this,CategoryProgressActivity_T.class);
		intent.putExtra("funcTypeId", globalProgressEntity.getFuncTypeId());
		intent.putExtra("doctorFlow",doctorFlow);
		intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
	    intent.putExtra("title", globalProgressEntity.getFuncName());
	    intent.putExtra("dataFlow", dataFlow);
		startActivityForResult(intent, 0);
		}
		if(globalProgressEntity.getFuncFlow().equals(funcFlow)&&globalProgressEntity.getFuncTypeId().equals("dataInput1N")&&globalProgressEntity.getSearchList()!=null){
		Intent intent = new Intent(this, FillDataViewActivity.class);
		intent.putExtra("list", (Serializable) globalProgressEntity.getFuncList());
		if(globalProgressEntity.getOption() != null) {
			boolean jsonSave = globalProgressEntity.getOption().isSave();
			boolean jsonDel = globalProgressEntity.getOption().isDel();
			intent.putExtra("save", jsonSave);
			intent.putExtra("del", jsonDel);
		}
		intent.putExtra("funcTypeId", "dataInput1N");
		intent.putExtra("doctorFlow", doctorFlow);
		intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
		intent.putExtra("dataFlow", dataFlow);
		intent.putExtra("title", globalProgressEntity.getFuncName());
		startActivity(intent);
		}
     }
	}
	/**
	 * 
	 * 初始化view
	 */
	private void initView() {
		// The pull-to-refresh wrapper is looked up through AQuery, and the GridView inside it
		// receives the adapter and clicks.
		gridview = (PullToRefreshGridView) activityQuery.id(R.id.pull_refresh_gridview).getView();
		actualView = gridview.getRefreshableView();
		
		// Only the pull-down gesture reloads the list; pull-up is accepted but does nothing.
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
			}

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData();
				
			}
		
		});
		// Dispatches on funcTypeId in this order: dataInput1N with a null funcList, then
		// dataInputNN, then dataInput11, then dataInput1N with a non-null funcList. Any other type
		// is ignored. In each branch a disabled entry shows its getDisabledTip as a toast instead
		// of opening a screen. Here the 1N split tests getFuncList, whereas skipActivity tests
		// getSearchList.
		actualView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				

				// position indexes progresses directly, because getCount reports that list's size.
				final GlobalProgressEntity globalProgressEntity = progresses.get(position);
				if (globalProgressEntity.getFuncTypeId().equals("dataInput1N")&&globalProgressEntity.getFuncList()==null){
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(), globalProgressEntity.getDisabledTip(), 500).show();
					} else {
						
						Intent intent = new Intent(GlobalProgressActivity_T.this,CategoryProgressActivity_T.class);
						intent.putExtra("funcTypeId", globalProgressEntity.getFuncTypeId());
						intent.putExtra("doctorFlow",doctorFlow);
						intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
					    intent.putExtra("title", globalProgressEntity.getFuncName());
						if (globalProgressEntity.getOption() != null) {
							boolean jsonSave = globalProgressEntity.getOption().isSave();
							boolean jsonDel = globalProgressEntity.getOption().isDel();
							// The add flag is passed by the two 1N branches and the NN branch, but
							// not by the dataInput11 branch.
							boolean jsonAdd= globalProgressEntity.getOption().isAdd();
							intent.putExtra("save", jsonSave);
							intent.putExtra("del", jsonDel);
							intent.putExtra("add", jsonAdd);
						}
						startActivityForResult(intent, 0);
					}

				} else if (globalProgressEntity.getFuncTypeId().equals("dataInputNN")) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(), globalProgressEntity.getDisabledTip(), 500).show();
					} else {
						Intent intent = new Intent(GlobalProgressActivity_T.this, CategoryProgressListActivity.class);
						intent.putExtra("dataType", globalProgressEntity.getFuncName());
						intent.putExtra("funcTypeId", "dataInputNN");
						intent.putExtra("doctorFlow",doctorFlow);
						intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
					    intent.putExtra("title", globalProgressEntity.getFuncName());
						if (globalProgressEntity.getOption() != null) {
							boolean jsonSave = globalProgressEntity.getOption().isSave();
							boolean jsonDel = globalProgressEntity.getOption().isDel();
							boolean jsonAdd= globalProgressEntity.getOption().isAdd();
							intent.putExtra("save", jsonSave);
							intent.putExtra("del", jsonDel);
							intent.putExtra("add", jsonAdd);
						}
						startActivityForResult(intent, 0);
					}
					
				} else if (globalProgressEntity.getFuncTypeId().equals("dataInput11")) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(), globalProgressEntity.getDisabledTip(), 500).show();
					} else {
						// Same target and request code 1 as the dataInput11 case in skipActivity,
						// but without the dataFlow extra.
						Intent intent = new Intent(GlobalProgressActivity_T.this, EditActivity_T.class);
						intent.putExtra("funcTypeId", "dataInput11");
						intent.putExtra("doctorFlow",doctorFlow);
						intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
					    intent.putExtra("title", globalProgressEntity.getFuncName());
						if (globalProgressEntity.getOption() != null) {
							boolean jsonSave = globalProgressEntity.getOption().isSave();
							boolean jsonDel = globalProgressEntity.getOption().isDel();
							intent.putExtra("save", jsonSave);
							intent.putExtra("del", jsonDel);
						}
						startActivityForResult(intent, 1);
					}
				} else if (globalProgressEntity.getFuncTypeId().equals("dataInput1N")&&globalProgressEntity.getFuncList()!=null) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(), globalProgressEntity.getDisabledTip(), 500).show();
					} else {
						// Started without a result request, unlike the other branches, which use
						// codes 0 or 1.
						Intent intent = new Intent(GlobalProgressActivity_T.this, FillDataViewActivity.class);
						intent.putExtra("list", (Serializable) globalProgressEntity.getFuncList());
						if(globalProgressEntity.getOption() != null) {
							boolean jsonSave = globalProgressEntity.getOption().isSave();
							boolean jsonDel = globalProgressEntity.getOption().isDel();
							boolean jsonAdd= globalProgressEntity.getOption().isAdd();
							intent.putExtra("save", jsonSave);
							intent.putExtra("del", jsonDel);
							intent.putExtra("add", jsonAdd);
						}
						intent.putExtra("funcTypeId", "dataInput1N");
						intent.putExtra("doctorFlow", doctorFlow);
						intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
						intent.putExtra("title", globalProgressEntity.getFuncName());
						startActivity(intent);
					}
					
				}
				
			}
		});
		myAdapter = new MyAdapter();
		actualView.setAdapter(myAdapter);
	}
	
	/**
	 * Reads the progresses field directly, so assigning a new list and calling
	 * notifyDataSetChanged is enough to show new data. getItem returns null and getItemId returns
	 * 0, so callers must index progresses themselves.
	 */
	private class MyAdapter extends BaseAdapter {


		@Override
		public int getCount() {
			
			return progresses != null ? progresses.size() : 0;
		}

	
		@Override
		public Object getItem(int position) {
			return null;
		}

	
		@Override
		public long getItemId(int position) {
			
			return 0;
		}


		@Override
		public View getView(int position, View convertviews, ViewGroup parent) {
			// convertviews is ignored, so a new tile is inflated on every call. Positions 1 to 6
			// overwrite iv_function with a fixed drawable; for example position 3 gets teaching.
			// Every non-negative position hits exactly one branch, so the returned view is never
			// null.
			final GlobalProgressEntity globalProgressEntity = progresses.get(position);
			View view=null; 

			// 第八项起同第一项，用布局自带的图标
			if(position==0||position>6){
				 view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==1){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.study);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==2){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.clinical);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==3){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.teaching);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==4){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.department);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==5){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.teacher);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
			if(position==6){
				view =  View.inflate(getApplicationContext(), R.layout.progress_evaluatedept, null);
				 AQuery aq = new AQuery(view);
				 aq.id(R.id.iv_function).image(R.drawable.self);
				 aq.id(R.id.activity_title).text(globalProgressEntity.getFuncName());
			}
		
			return view;
		}

	}

	/**
	 * 
	 * 获取全局进度对象（页面）数据
	 */
	private void getData() {
		// Both query values go through Uri.encode, so reserved characters cannot break the query
		// string; for example "a&b" becomes "a%26b".
		String url = String.format("http://app.clinic.example/pdapp/res/nfyy/teacher/schFuncList?userFlow=%s&doctorFlow=%s",Uri.encode(app.getUserInfoEntity().getUserFlow()),Uri.encode(doctorFlow));
		AjaxCallback<GlobalProgressListData> callback = new AjaxCallback<GlobalProgressListData>() {
			@Override
			public void callback(String url, GlobalProgressListData responseData, AjaxStatus status) {
				// Called first on every outcome, so the pull indicator stops even when the request
				// fails.
				gridview.onRefreshComplete();
				// Success needs both HTTP 200 and a resultId of 200. A body with any other result
				// shows its resultType, and no body at all shows the fixed failure message.
				if (responseData != null && status.getCode() == 200) {
					if (responseData.getResultId() == 200) {
						progresses = responseData.getFuncList();
						myAdapter.notifyDataSetChanged();
					} else {
						Toast.makeText(GlobalProgressActivity_T.this, responseData.getResultType(),Toast.LENGTH_LONG).show();
					}
				} else {
					if (responseData != null) {
						Toast.makeText(GlobalProgressActivity_T.this, responseData.getResultType(),Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(GlobalProgressActivity_T.this,"获取数据失败!",Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		callback.url(url).type(GlobalProgressListData.class);
		// AQuery sends the request asynchronously, so progresses changes later on the callback,
		// not when this method returns.
		activityQuery.transformer(t).ajax(app.createNoHead(callback));
	}
	/**
	 * Sends the same request as getData; the only difference is that a successful reply also
	 * triggers skipActivity.
	 */
	private void getNoticeData() {
		String url = String.format("http://app.clinic.example/pdapp/res/nfyy/teacher/schFuncList?userFlow=%s&doctorFlow=%s",Uri.encode(app.getUserInfoEntity().getUserFlow()),Uri.encode(doctorFlow));
		AjaxCallback<GlobalProgressListData> callback = new AjaxCallback<GlobalProgressListData>() {
			@Override
			public void callback(String url, GlobalProgressListData responseData, AjaxStatus status) {
				gridview.onRefreshComplete();
				if (responseData != null && status.getCode() == 200) {
					if (responseData.getResultId() == 200) {
						progresses = responseData.getFuncList();
						myAdapter.notifyDataSetChanged();
						// Runs after progresses is replaced, because skipActivity scans the fresh
						// list to find funcFlow.
						skipActivity();
					} else {
						Toast.makeText(GlobalProgressActivity_T.this, responseData.getResultType(),Toast.LENGTH_LONG).show();
					}
				} else {
					if (responseData != null) {
						Toast.makeText(GlobalProgressActivity_T.this, responseData.getResultType(),Toast.LENGTH_LONG).show();
					} else {
						Toast.makeText(GlobalProgressActivity_T.this,"获取数据失败!",Toast.LENGTH_LONG).show();
					}
				}
			}
		};

		callback.url(url).type(GlobalProgressListData.class);
		activityQuery.transformer(t).ajax(app.createNoHead(callback));
	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart()");
		// onRestart runs when the activity comes back from the stopped state, such as after a
		// launched screen closes, so the grid is reloaded each time.
		getData();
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
		activityQuery = null;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding items, so the options menu exists but is empty.
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isOK = true;

		switch (item.getItemId()) {
		// The action bar home button behaves like the back key. Other items go to the base class,
		// whose result is returned.
		case android.R.id.home:
			Log.d(TAG, "back clicked!");
			onBackPressed();
			break;
		default:
			isOK = super.onOptionsItemSelected(item);
		}

		return isOK;
	}
}
