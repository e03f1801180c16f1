/*
 * Shows a paged, pull-to-refresh list of category progress rows (needed, finished and audited
 * counts plus a progress bar) loaded from a teacher or student endpoint chosen by the user's role.
 * onCreate reads the intent extras, binds the views, wires the listeners and then loads the first
 * page. Pull-down reloads page 1 and pull-up fetches the next page; both go through getData, whose
 * callback replaces or extends categoryProgressList, which the inner adapter reads directly.
 * Tapping a row opens a detail screen for a result, and a RESULT_OK return reloads the first page.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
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
import com.bririlor.app.view.ClearEditText;

import teacher.com.bririlor.app.main.CategoryProgressActivity_T;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class CategoryProgressListActivity extends BaseActivity {
    private PullToRefreshListView listView;
    private ActivityAdapter activityAdapter;		//自定义Adapter
    private  AQuery activityQuery;

    private Integer pageSize = 10;
    /**
     * One-based page counter holding the page last requested; getData moves it before building the
     * URL, and the callback steps it back if an appended page fails.
     */
    private Integer pageIndex = 1;
    /**
     * Shared by the request callback and the adapter. A refresh swaps in the server's list object,
     * so the adapter must read this field on each call rather than keep its own reference.
     */
    private List<CategoryProgressEntity> categoryProgressList = new ArrayList();
    private String schDeptFlow;
    private String doctorFlow;
    private String title;
    private String funcFlow;
    private String dataType;
    private RadioButton btn_one;
    private RadioButton btn_two;
    private RadioButton btn_three;
    private RadioButton btn_four;
    private JSONObject obj = new JSONObject();
    private LinearLayout ll_search;
    private ImageView iv_search;
    /**
     * Sent as the searchData query value in every request, in both the teacher and student URLs.
     */
    private String searchData = "";
    private ClearEditText filter_edit;
    private Button search_btn;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_listprogress);
        activityQuery = new AQuery(this);
        activityAdapter = new ActivityAdapter(this);
        // Keeps the soft keyboard closed when the screen opens, even though the layout holds the
        // filter_edit field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // activityQuery and activityAdapter are created above because init uses them:
        // getIntentData writes the title through activityQuery, and setListner attaches the
        // adapter.
        init();

        // Any negative mode means "first page", so this resets pageIndex to 1.
        getData(-1);
    }

    private void init(){
        getIntentData();
        initView();
        setListner();
    }

    private void setListner(){
        // listView is assigned here, and the getData callback calls listView.onRefreshComplete(),
        // so getData must not run before init.
        listView = (PullToRefreshListView) activityQuery.id(R.id.listView).getView();
        ListView actualListView = listView.getRefreshableView();
        // OnRefreshListener2 gives pull-down and pull-up separate callbacks, which map to a reload
        // (-1) and an append (1).
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>(){
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(-1);
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(1);
            }

        });

        actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.d(TAG, "listView.onItemClick()");

                // the pull-to-refresh header occupies position 0
                CategoryProgressEntity categoryProgressEntity = categoryProgressList.get(position - 1);
                // A roleId of exactly "Teacher" opens the teacher detail screen; any other role
                // opens the student one. The row's own title and cataFlow are passed, not this
                // screen's title. The result comes back to onActivityResult under request code 0.
                Intent intent = new Intent(CategoryProgressListActivity.this, app.getUserInfoEntity().getRoleId().equals("Teacher") ? CategoryProgressActivity_T.class : CategoryProgressActivity.class);
                intent.putExtra("funcTypeId", "dataInputNN");
                intent.putExtra("schDeptFlow", schDeptFlow);
                intent.putExtra("doctorFlow", doctorFlow);
                intent.putExtra("title", categoryProgressEntity.getTitle());
                intent.putExtra("funcFlow", funcFlow);
                intent.putExtra("save", true);
                intent.putExtra("del", true);
                intent.putExtra("add", true);
                intent.putExtra("cataFlow", categoryProgressEntity.getCataFlow());
                startActivityForResult(intent, 0);
            }
        });
        actualListView.setAdapter(activityAdapter);
    }
    private void getIntentData(){
        Intent intent = getIntent();
        schDeptFlow = intent.getStringExtra("schDeptFlow");
        funcFlow = intent.getStringExtra("funcFlow");
        doctorFlow = intent.getStringExtra("doctorFlow");
        title = intent.getStringExtra("title");
        activityQuery.id(R.id.title).text(title);
    }

    private void initView(){
        search_btn  = (Button)this.findViewById(R.id.search_btn);
        filter_edit = (ClearEditText)this.findViewById(R.id.filter_edit);
        ll_search   = (LinearLayout)this.findViewById(R.id.ll_search);
        btn_one     = (RadioButton)activityQuery.id(R.id.btn_one).getView();
        btn_two     = (RadioButton)activityQuery.id(R.id.btn_two).getView();
        btn_three   = (RadioButton)activityQuery.id(R.id.btn_three).getView();
        btn_four    = (RadioButton)activityQuery.id(R.id.btn_four).getView();
    }

    /**
     * Paging example: after page 2 has loaded, a pull-up makes pageIndex 3; if that request fails,
     * the callback puts it back to 2, so the next pull-up asks for page 3 again.
     */
    private void getData(final int mode){
        if(mode<0)
            pageIndex = 1;
        else
            pageIndex++;

        String url = "";
        // The teacher URL carries doctorFlow but no schDeptFlow, while the student URL carries
        // schDeptFlow but no doctorFlow. Both send the same page, size, funcFlow, roleId and
        // searchData values.
        if(app.getUserInfoEntity().getRoleId().equals("Teacher")){
            url = String.format("http://portal.example/pdapp/res/nfyy/teacher/categoryProgress?userFlow=%s&funcTypeId=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&roleId=%s&doctorFlow=%s&searchData=%s",
                app.getUserInfoEntity().getUserFlow(), "dataInputNN", String.valueOf(pageIndex), String.valueOf(pageSize),
                funcFlow, app.getUserInfoEntity().getRoleId(),doctorFlow,searchData);
        }else{
            url = String.format("http://portal.example/pdapp/res/nfyy/student/categoryProgress?userFlow=%s&schDeptFlow=%s&funcTypeId=%s&pageIndex=%s&pageSize=%s&funcFlow=%s&roleId=%s&searchData=%s",
                app.getUserInfoEntity().getUserFlow(), schDeptFlow, "dataInputNN", String.valueOf(pageIndex), String.valueOf(pageSize),
                funcFlow, app.getUserInfoEntity().getRoleId(),searchData);
        }
        // String.format writes a null extra as the text "null". This step removes every "null"
        // substring from the whole URL, so missing extras go out as empty parameters.
        url = url.replace("null", "");
        AjaxCallback<CategoryProgressListData> callback = new AjaxCallback<CategoryProgressListData>(){

            @Override
            public void callback(String url, CategoryProgressListData responseData, AjaxStatus status){
                // Stops the refresh indicator for every outcome, success or failure, before the
                // response is checked.
                listView.onRefreshComplete();

                // Rows are only used when the response parsed, the HTTP code is 200 and the
                // server's own resultId is 200. A parsed error shows the server's resultType
                // instead.
                // a failed page is asked for again on the next pull-up
                if(mode>=0 && !(responseData!=null && status.getCode()==200 && responseData.getResultId()==200))
                    pageIndex--;
                // On success, a reload (mode < 0) adopts the server's list outright, while an
                // append adds the new rows to the end of the current list.
                if(responseData!=null && status.getCode()==200 && responseData.getResultId()==200){
                    if(mode<0)
                        categoryProgressList = responseData.getCatagories();
                    else
                        categoryProgressList.addAll(responseData.getCatagories());

                    // Pull-up stays enabled only while the server reports more rows than the pages
                    // loaded so far. With pageSize 10 and pageIndex 2, a dataCount of 25 gives 25
                    // > 20, so both modes are on; a dataCount of 20 leaves pull-down only.
                    if(responseData.getDataCount() > (pageSize) * pageIndex)
                        listView.setMode(PullToRefreshBase.Mode.BOTH);
                    else
                        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

                    // Must follow the list swap or append so that the adapter redraws from the
                    // current categoryProgressList.
                    activityAdapter.notifyDataSetChanged();
                }
                else if(responseData!=null)
                    Toast.makeText(CategoryProgressListActivity.this, responseData.getResultType(), Toast.LENGTH_LONG).show();
                else
                    Toast.makeText(CategoryProgressListActivity.this, "获取数据失败!", Toast.LENGTH_LONG).show();
            }
        };
        // AQuery parses the response body into CategoryProgressListData. The callback runs later,
        // once the asynchronous request has finished.
        callback.url(url).type(CategoryProgressListData.class);
        activityQuery.transformer(t).ajax(app.createNoHead(callback));
    }

    @Override
    public void onRestart(){
        Log.d(TAG, "onRestart()");
        super.onRestart();
    }

    @Override
    public void onStart(){
        Log.d(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onResume(){
        Log.d(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onPause(){
        Log.d(TAG, "onPause()");
        super.onPause();
    }

    @Override
    public void onStop(){
        Log.d(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy(){
        Log.d(TAG, "onDestroy()");
        super.onDestroy();
        // Drops the references held by the activity once the superclass teardown has run.
        activityAdapter = null;
        activityQuery = null;
    }

    //配置ActionBar
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds no items to the menu; the action bar's home button is still handled below.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button behaves like the back button; every other item ID falls through to
        // the superclass.
        switch(item.getItemId()){
            case android.R.id.home:
                Log.d(TAG, "back clicked!");
                onBackPressed();
                break;

            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from page 1 only when the detail screen reports RESULT_OK; any other result
        // keeps the current list and paging position.
        if(resultCode == RESULT_OK)
            getData(-1);
    }

    /**
     * Reads the outer categoryProgressList on every call. Positions here are 0-based data indexes,
     * unlike the click listener, which must subtract the header row.
     */
    private class ActivityAdapter extends BaseAdapter{
        Context mContext;

        public ActivityAdapter(Context context){
            mContext = context;
        }
        @Override
        public int getCount(){
            return categoryProgressList.size();
        }

        @Override
        public Object getItem(int position){
            return categoryProgressList.get(position);
        }

        @Override
        public long getItemId(int position){
            // The item ID is just the row position, so it does not identify a record once the list
            // is reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent){
            // Reuses a recycled row when one is offered; otherwise it inflates a new one without a
            // parent.
            if(convertView == null)
                convertView = LayoutInflater.from(mContext).inflate(R.layout.list_categoryprogress_item, null);

            AQuery listViewQuery = new AQuery(convertView);
            CategoryProgressEntity categoryProgressEntity = categoryProgressList.get(position);
            listViewQuery.id(R.id.title_txt).text(categoryProgressEntity.getTitle());
            listViewQuery.id(R.id.neededNum_txt).text(String.valueOf(categoryProgressEntity.getNeededNum()));
            listViewQuery.id(R.id.finishedNum_txt).text(String.valueOf(categoryProgressEntity.getFinishedNum()));
            listViewQuery.id(R.id.auditedNum_txt).text(String.valueOf(categoryProgressEntity.getAuditedNum()));
            // The progress value appears twice: as text, through String.valueOf, and as the bar
            // position, through intValue().
            listViewQuery.id(R.id.progress_txt).text(String.valueOf(categoryProgressEntity.getProgress()));
            ProgressBar progressBar = listViewQuery.id(R.id.progress_bar).getProgressBar();
            progressBar.setProgress(categoryProgressEntity.getProgress().intValue());

            return convertView;
        }
    }
}
