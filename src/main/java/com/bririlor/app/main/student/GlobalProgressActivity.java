/*
 * Shows the student's functions for one department as a pull-to-refresh grid, and opens a screen
 * for a function when its cell is tapped, chosen by the function's type. The list comes from a
 * request whose response replaces the progresses field. The inner adapter reads that field for its
 * count and cells, and the click handler and skipActivity read it too. The request runs on create,
 * on pull-down and on restart. When the intent carries the notice flag, a second request to the
 * same address also calls skipActivity on success, so the screen for the intent's funcFlow opens
 * without a tap.
 */
package com.bririlor.app.main.student;

import android.content.Intent;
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

import org.apache.http.HttpStatus;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Takes schDeptFlow, funcTypeId, funcFlow, dataFlow, title and notice from the starting intent and
 * passes most of them on to the screens it launches.
 */
public class GlobalProgressActivity extends BaseActivity {
	private AQuery activityQuery;

	/**
	 * funcFlow is the value skipActivity matches entries against; dataFlow is passed on only by
	 * skipActivity, not by the tap handler.
	 */
	private String funcTypeId;
	private String schDeptFlow;
	private String funcFlow;
	private String dataFlow;
	private String title;

	/**
	 * Starts empty, so the grid has no cells before the first response. A successful response
	 * replaces the list rather than adding to it.
	 */
	private List<GlobalProgressEntity> progresses = new ArrayList<GlobalProgressEntity>();;
	private PullToRefreshGridView gridview;
	private GridView actualView;
	private MyAdapter myAdapter;
	/**
	 * Read from the intent's notice extra, which defaults to false when absent, and cleared once
	 * the notice request has been sent.
	 */
	private boolean notice = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myglobalprogress);
		TextView tv_subtittle = (TextView) findViewById(R.id.tv_subtittle);
		activityQuery = new AQuery(this);

		Intent i = getIntent();
		schDeptFlow = i.getStringExtra("schDeptFlow");
		funcTypeId = i.getStringExtra("funcTypeId");
		dataFlow = i.getStringExtra("dataFlow");
		title = i.getStringExtra("title");
		tv_subtittle.setText(title);

		funcFlow = i.getStringExtra("funcFlow");
		
		notice = i.getBooleanExtra("notice", false); 
		
		
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// initView must run before either request, because both callbacks use gridview and
		// myAdapter.
		initView();
		// With notice set, two requests go out. Both fill the same list, but only the notice one
		// ends in skipActivity.
		if(notice){
			getNoticeData();
			notice=false;
		}
		getData();
	}
	
	// Opens the screen of every function whose funcFlow matches the one passed in
	private void skipActivity() {
		// Every entry is checked and the three tests are separate ifs, so each matching entry
		// launches its own screen.
		for (int i = 0; i < progresses.size(); i++) {		
			GlobalProgressEntity globalProgressEntity = progresses.get(i);
			
			// A dataInput11 match opens EditActivity with request code 1. It passes dataFlow, plus
			// save and del only when the entry has an option.
			if(globalProgressEntity.getFuncFlow().equals(funcFlow) && globalProgressEntity.getFuncTypeId().equals("dataInput11")){
				Intent intent = new Intent(
						GlobalProgressActivity.this,
						com.bririlor.app.main.student.EditActivity.class);
				intent.putExtra("funcTypeId", "dataInput11");
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
				intent.putExtra("dataFlow", dataFlow);
				intent.putExtra("title", globalProgressEntity.getFuncName());	
				if (globalProgressEntity.getOption() != null) {
					boolean save = globalProgressEntity.getOption().isSave();
					boolean del = globalProgressEntity.getOption().isDel();
					intent.putExtra("save", save);
					intent.putExtra("del", del);
				}
				startActivityForResult(intent, 1);
			} 
			// A dataInput1N match without a search list opens CategoryProgressActivity with
			// request code 0 and no option flags.
			if(globalProgressEntity.getFuncFlow().equals(funcFlow) && globalProgressEntity.getFuncTypeId().equals("dataInput1N") && globalProgressEntity.getSearchList() == null){
				Intent intent = new Intent(
						GlobalProgressActivity.this,
						com.bririlor.app.main.student.CategoryProgressActivity.class);
				intent.putExtra("funcTypeId",
						globalProgressEntity.getFuncTypeId());
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
				intent.putExtra("title", globalProgressEntity.getFuncName());
				intent.putExtra("dataFlow", dataFlow);
				startActivityForResult(intent, 0);
						
			}
			// A dataInput1N match with a search list opens TeachActivity. The list is passed as a
			// Serializable extra and the screen is started without a result.
			if(globalProgressEntity.getFuncFlow().equals(funcFlow) && globalProgressEntity.getFuncTypeId().equals("dataInput1N")
					&& globalProgressEntity.getSearchList() != null){
				Intent intent = new Intent(
						GlobalProgressActivity.this,
						TeachActivity.class);
				intent.putExtra("list", (Serializable) globalProgressEntity
						.getSearchList());
				if (globalProgressEntity.getOption() != null) {
					boolean save = globalProgressEntity.getOption().isSave();
					boolean del = globalProgressEntity.getOption().isDel();
					intent.putExtra("save", save);
					intent.putExtra("del", del);
				}
				intent.putExtra("funcTypeId", "dataInput1N");
				intent.putExtra("schDeptFlow", schDeptFlow);
				intent.putExtra("funcFlow", globalProgressEntity.getFuncFlow());
				intent.putExtra("dataFlow", dataFlow);
				intent.putExtra("title", globalProgressEntity.getFuncName());
				startActivity(intent);				
			}
			
		}
		
	}

	private void initView() {

		// The pull-to-refresh wrapper handles the gesture; its inner GridView, fetched next, gets
		// the adapter and the click listener.
		gridview = (PullToRefreshGridView) activityQuery.id(R.id.pull_refresh_gridview).getView();
		actualView = gridview.getRefreshableView();
		// Pulling down fetches the list again; pulling up does nothing.
		gridview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				getData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

			}

		});

		actualView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Cell positions match list indexes, because the adapter draws cell i from the
				// same progresses list.
				final GlobalProgressEntity globalProgressEntity = progresses
						.get(position);
				// Tests run in order: dataInput1N without a search list, then dataInputNN, then
				// dataInput11, then dataInput1N with a search list. An entry that passes none of
				// them does nothing when tapped.
				if (globalProgressEntity.getFuncTypeId().equals("dataInput1N")
						&& globalProgressEntity.getSearchList() == null) {
					// A disabled entry only shows its disabledTip and launches nothing; each
					// branch below repeats this check.
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(),
								globalProgressEntity.getDisabledTip(), 500)
								.show();
					} else {
						Intent intent = new Intent(
								GlobalProgressActivity.this,
								com.bririlor.app.main.student.CategoryProgressActivity.class);
						intent.putExtra("funcTypeId",
								globalProgressEntity.getFuncTypeId());
						intent.putExtra("schDeptFlow", schDeptFlow);
						intent.putExtra("funcFlow",
								globalProgressEntity.getFuncFlow());
						intent.putExtra("title",
								globalProgressEntity.getFuncName());
						// Unlike skipActivity, this path also passes the add flag when an option
						// is present.
						if (globalProgressEntity.getOption() != null) {
							boolean save = globalProgressEntity.getOption()
									.isSave();
							boolean del = globalProgressEntity.getOption()
									.isDel();
							boolean add = globalProgressEntity.getOption()
									.isAdd();
							intent.putExtra("save", save);
							intent.putExtra("del", del);
							intent.putExtra("add", add);
						}
						startActivityForResult(intent, 0);
					}
				} else if (globalProgressEntity.getFuncTypeId().equals(
						"dataInputNN")) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(),
								globalProgressEntity.getDisabledTip(), 500)
								.show();
					} else {
						Intent intent = new Intent(
								GlobalProgressActivity.this,
								com.bririlor.app.main.student.CategoryProgressListActivity.class);
						// The function name is sent both as dataType and as title.
						intent.putExtra("dataType",
								globalProgressEntity.getFuncName());
						intent.putExtra("funcTypeId", "dataInputNN");
						intent.putExtra("schDeptFlow", schDeptFlow);
						intent.putExtra("funcFlow",
								globalProgressEntity.getFuncFlow());
						intent.putExtra("title",
								globalProgressEntity.getFuncName());
						startActivityForResult(intent, 0);
					}
				} else if (globalProgressEntity.getFuncTypeId().equals(
						"dataInput11")) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(),
								globalProgressEntity.getDisabledTip(), 500)
								.show();
					} else {
						Intent intent = new Intent(
								GlobalProgressActivity.this,
								com.bririlor.app.main.student.EditActivity.class);
						intent.putExtra("funcTypeId", "dataInput11");
						intent.putExtra("schDeptFlow", schDeptFlow);
						intent.putExtra("funcFlow",
								globalProgressEntity.getFuncFlow());
						intent.putExtra("title",
								globalProgressEntity.getFuncName());
						if (globalProgressEntity.getOption() != null) {
							boolean save = globalProgressEntity.getOption()
									.isSave();
							boolean del = globalProgressEntity.getOption()
									.isDel();
							intent.putExtra("save", save);
							intent.putExtra("del", del);
						}
						startActivityForResult(intent, 1);
					}

				}

				else if (!globalProgressEntity.getFuncName().equals("出科小结")
						&& globalProgressEntity.getFuncTypeId().equals(
								"dataInput1N")
						&& globalProgressEntity.getSearchList() != null) {
					if (globalProgressEntity.isDisabled()) {
						Toast.makeText(getApplicationContext(),
								globalProgressEntity.getDisabledTip(), 500)
								.show();
					} else {
						Intent intent = new Intent(
								GlobalProgressActivity.this,
								TeachActivity.class);
						intent.putExtra("list", (Serializable) globalProgressEntity
								.getSearchList());
						if (globalProgressEntity.getOption() != null) {
							boolean save = globalProgressEntity.getOption()
									.isSave();
							boolean del = globalProgressEntity.getOption()
									.isDel();
							boolean add = globalProgressEntity.getOption()
									.isAdd();
							intent.putExtra("save", save);
							intent.putExtra("del", del);
							intent.putExtra("add", add);
						}
						intent.putExtra("funcTypeId", "dataInput1N");
						intent.putExtra("schDeptFlow", schDeptFlow);
						intent.putExtra("funcFlow",
								globalProgressEntity.getFuncFlow());
						intent.putExtra("title",
								globalProgressEntity.getFuncName());
						startActivity(intent);
					}
				}
			}
		});
		myAdapter = new MyAdapter();
		actualView.setAdapter(myAdapter);
	}

	private void getData() {

		// Asks for the function list of the logged-in user (userFlow from app's user info) in the
		// current department. A missing schDeptFlow extra is formatted as the text null.
		String url = String
				.format("http://hospital.example/pdapp/res/nfyy/student/schFuncList?userFlow=%s&schDeptFlow=%s",
						app.getUserInfoEntity().getUserFlow(), schDeptFlow);

		AjaxCallback<GlobalProgressListData> callback = new AjaxCallback<GlobalProgressListData>() {

			public void callback(String url, GlobalProgressListData responseData,
					AjaxStatus status) {
				// Runs before the result check, so the pull indicator stops whether the request
				// succeeds or fails.
				gridview.onRefreshComplete();
				// Success needs all three: a parsed body, HTTP 200 and resultId 200. For example,
				// HTTP 200 with resultId 500 counts as failure and shows the server's resultType.
				if (responseData != null && status.getCode() == HttpStatus.SC_OK
						&& responseData.getResultId() == 200) {
					// Swapping the field and notifying makes the adapter redraw from the new list;
					// a null funcList gives zero cells through getCount.
					progresses = responseData.getFuncList();
					myAdapter.notifyDataSetChanged();
				} else {
					// With a body, the server's resultType is shown; with no body, a fixed failure
					// message is shown.
					if (responseData != null)
						Toast.makeText(GlobalProgressActivity.this,
								responseData.getResultType(), Toast.LENGTH_LONG)
								.show();
					else
						Toast.makeText(GlobalProgressActivity.this, "获取数据失败!",
								Toast.LENGTH_LONG).show();
				}
			}
		};
		// The response is delivered to the callback as GlobalProgressListData.
		callback.url(url).type(GlobalProgressListData.class);
		activityQuery.transformer(t).ajax(app.createNoHead(callback));
	}
	
	private void getNoticeData() {

		String url = String
				.format("http://hospital.example/pdapp/res/nfyy/student/schFuncList?userFlow=%s&schDeptFlow=%s",
						app.getUserInfoEntity().getUserFlow(), schDeptFlow);

		AjaxCallback<GlobalProgressListData> callback = new AjaxCallback<GlobalProgressListData>() {

			public void callback(String url, GlobalProgressListData responseData,
					AjaxStatus status) {
				// Same flow as getData, except that success also triggers skipActivity.
				gridview.onRefreshComplete();
				if (responseData != null && status.getCode() == HttpStatus.SC_OK
						&& responseData.getResultId() == 200) {
					progresses = responseData.getFuncList();
					myAdapter.notifyDataSetChanged();
					// Runs after the list is replaced, so it searches the freshly loaded entries.
					skipActivity();
				} else {
					if (responseData != null)
						Toast.makeText(GlobalProgressActivity.this,
								responseData.getResultType(), Toast.LENGTH_LONG)
								.show();
					else
						Toast.makeText(GlobalProgressActivity.this, "获取数据失败!",
								Toast.LENGTH_LONG).show();
				}
			}
		};
		callback.url(url).type(GlobalProgressListData.class);
		activityQuery.transformer(t).ajax(app.createNoHead(callback));
	}

	@Override
	public void onRestart() {
		Log.d(TAG, "onRestart()");
		// onRestart runs when the activity comes back from being stopped, for example on returning
		// from a launched screen, so the grid is reloaded then.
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

		// Returns true without adding items, so the options menu stays empty.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		// The home button acts like the back key; other items go to the superclass.
		case android.R.id.home:
			Log.d(TAG, "back clicked!");
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Draws one grid cell per entry in progresses and reads the field on each call, so a replaced
	 * list is picked up after notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Guards against a response whose funcList is null.
			return progresses != null ? progresses.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// No item lookup is offered; the click handler indexes progresses itself.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each call inflates a new cell from progress_evaluatedept and does not reuse
			// convertView. Every cell's title is the entry's funcName.
			GlobalProgressEntity globalProgressEntity = progresses
					.get(position);
			View view;
			// Position 0 keeps the layout's own icon, while positions 1 to 6 each set a different
			// drawable.
			if (position == 0) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
			} else if (position == 1) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.study);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
			} else if (position == 2) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.clinical);
				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());

			} else if (position == 3) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.teaching);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
			} else if (position == 4) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.department);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
				
			} else if (position==5) {
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.teacher);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
			} else if (position==6){
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);
				aq.id(R.id.iv_function).image(R.drawable.self);

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
				
			}else{
				view = View.inflate(getApplicationContext(),
						R.layout.progress_evaluatedept, null);
				AQuery aq = new AQuery(view);

				// Past position 6 the icons alternate by parity: position 7 is odd and gets
				// clinical, position 8 is even and gets teaching.
				if (((position%2) != 0)) {
					aq.id(R.id.iv_function).image(R.drawable.clinical);

				} else {
					aq.id(R.id.iv_function).image(R.drawable.teaching);

				}

				aq.id(R.id.activity_title).text(
						globalProgressEntity.getFuncName());
			}

			return view;
		}

	}
}
