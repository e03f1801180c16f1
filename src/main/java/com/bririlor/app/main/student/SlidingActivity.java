/*
 * Runs the student's main screen, which pairs a drag-open side menu with a content area showing
 * one of three department-list fragments picked by radio buttons. onCreate builds the content and
 * the menu, then starts a one-minute notice poll. The poll compares the server's count with a
 * count stored in SharedPreferences and sets noticeCount, which makes the menu adapter mark the
 * to-do row and the header pop image. The header's right button toggles a search bar, whose button
 * writes the trimmed text under "schDeptName" into the selected fragment's query object and asks
 * that fragment to reload. Back closes an open menu first and asks to exit only once the menu is
 * closed.
 */
package com.bririlor.app.main.student;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.BaseData;
import com.bririlor.app.fragment.student.DeptFragment_Entering;
import com.bririlor.app.fragment.student.DeptFragment_Exited;
import com.bririlor.app.fragment.student.DeptFragment_NotEnter;
import com.bririlor.app.util.MyListView;
import com.bririlor.app.util.Utils;
import com.bririlor.app.view.ClearEditText;
import com.bririlor.app.view.DragLayout;
import com.bririlor.app.view.DragRelativeLayout;
import com.nineoldandroids.view.ViewHelper;

import org.json.JSONException;

public class SlidingActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Drag container whose status decides what Back does and whose drag percent fades the header
     * and pop image.
     */
    private DragLayout mDragLayout;
    private View mBtRight;
    private ImageView mHeader;
    private MyListView mLeftList;
    /**
     * The three tab fragments are created lazily by switchContent and stay null until their tab is
     * first shown; hideAllFragment skips the null ones.
     */
    private DeptFragment_Entering entering;
    private DeptFragment_Exited exited;
    private DeptFragment_NotEnter notEnter;
    private RadioButton btn_entering;
    private RadioButton btn_exited;
    private RadioButton btn_notentering;
    /**
     * Marker over the header; getView shows it when red is set, and onDrag fades it together with
     * the header.
     */
    public ImageView iv_pop;
    /**
     * Preferences file "Notice", which keeps the highest notice count seen under key "Notice";
     * initMainContent assigns it long before the poll's first run 60000 ms later.
     */
    private SharedPreferences sp;
    private LinearLayout ll_search;
    private ClearEditText clearText;
    private Button search_btn;
    private MyAdapter myAdapter;
    /**
     * -1 means no unread marker; the poll sets it to 1 when the server count rises above the
     * stored one, and tapping the to-do row sets it back to -1.
     */
    private int noticeCount = -1;
    /**
     * True while the search bar is hidden, so the next tap on the right header button opens the
     * bar; it flips after every toggle.
     */
    private boolean flag = true;
    /**
     * Set by getView while it draws row 1 and read for every row drawn after that to show or hide
     * iv_pop.
     */
    private boolean red = false;
    /**
     * Runs the notice poll on the main looper; onDestroy removes its pending run.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // saved fragments are not restored: switchContent adds the tab's fragment again
        super.onCreate(null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sliding);
        // initMainContent assigns iv_pop and sp, which the adapter's getView and the poll callback
        // read, so it runs before initLeftContent and getNotice.
        initMainContent();
        initLeftContent();
        AQuery activityQuery = new AQuery(this);
        getNotice(activityQuery);
    }

    @Override
	public void onStart() {
		super.onStart();
	}

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Sends the first request 60000 ms after this call. A successful reply whose count is higher
     * than the stored value stores that count and marks the to-do row, while an equal or lower
     * count changes nothing. A failed reply with a body toasts its resultType, and a null body is
     * ignored.
     */
    public void getNotice(final AQuery activityQuery){
        // polls the notice count every minute
        Runnable runable = new Runnable () {
            @Override
            public void run () {
                // User flow and role id are read on every run, so each poll uses the current user
                // info entity.
                final String url = String.format(
                        "http://training.example/pdapp/res/hospital/noticeCount?userFlow=%s&roleId=%s",
                        app.getUserInfoEntity().getUserFlow(), app.getUserInfoEntity().getRoleId());
                AjaxCallback<BaseData> callback = new AjaxCallback<BaseData>() {
                    @Override
                    public void callback(String url,
                                         BaseData responseData,
                                         AjaxStatus status) {
                        // All three checks must pass: the body was parsed, HTTP status is 200, and
                        // resultId is 200.
                        if(responseData!=null && status.getCode()==200 && responseData.getResultId()==200){
                            // Stored value defaults to 0. Example: stored 3, server 5 stores 5 and
                            // marks the row; the next poll returning 5 is not greater, so the
                            // marker stays until the user opens the to-do row.
                            if(responseData.getDataCount()>sp.getInt("Notice", 0)){
                                sp.edit().putInt("Notice",responseData.getDataCount()).commit();
                                // The marker change and the adapter refresh are posted through
                                // runOnUiThread because notifyDataSetChanged redraws list views.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        noticeCount = 1;
                                        myAdapter.notifyDataSetChanged();
                                    }
                                });
                            }
                        }else{
                            if(responseData!=null){
                                Toast.makeText(getApplicationContext(), responseData.getResultType(), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                };
                callback.url(url).type(BaseData.class);
                // The request shows a progress dialog while it runs and goes through
                // app.createNoHead before AQuery sends it.
                activityQuery.progress(Utils.createDialog(getApplicationContext(), "获取数据中...")).transformer(t).ajax(app.createNoHead(callback));
                // Each run schedules the next one, which keeps the poll repeating every 60000 ms
                // until onDestroy removes it.
                handler.postDelayed(this, 60000) ;
            }
        };
        // Schedules only the first run; every later run is scheduled by the runnable itself.
        handler.postDelayed(runable, 60000) ;
    }

    /**
     * Finds and wires the header, the search bar and the drag layout, then calls initRadioButton
     * last so the first tab is displayed.
     */
    private void initMainContent() {
        mDragLayout = (DragLayout)findViewById(R.id.dsl);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        clearText = (ClearEditText) findViewById(R.id.filter_edit);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(this);
        iv_pop = (ImageView)findViewById(R.id.iv_pop);
        mDragLayout.setDragListener(mDragListener);
        DragRelativeLayout mMainView = (DragRelativeLayout) findViewById(R.id.rl_main);
        mMainView.setDragLayout(mDragLayout);
        mHeader = (ImageView)findViewById(R.id.iv_head);
        mHeader.setOnClickListener(this);
        mBtRight = findViewById(R.id.iv_head_right);
        mBtRight.setOnClickListener(this);
        this.sp = getSharedPreferences("Notice", MODE_PRIVATE);
        // A long press calls switchScaleEnable on the drag layout and returns true, so no normal
        // click follows it.
        mHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mDragLayout.switchScaleEnable();
                return true;
            }
        });
        initRadioButton();
    }

    /**
     * Selection (setSelected) is tracked apart from the checked state, and onClick reads
     * isSelected to learn which fragment to search.
     */
    private void initRadioButton() {
        btn_entering = (RadioButton) findViewById(R.id.btn_entering);
        //默认单选选中
        btn_entering.setSelected(true);
        // Runs before any listener is attached, so the first tab appears without waiting for a
        // check-change event.
        switchContent(1);
        btn_notentering = (RadioButton) findViewById(R.id.btn_notentering);
        btn_exited = (RadioButton) findViewById(R.id.btn_exited);
        btn_entering.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Check-change fires for both the newly checked and the unchecked button; acting
                // only when isChecked is true makes each switch run once.
                if (isChecked){
                    btn_entering.setSelected(true);
                    btn_notentering.setSelected(false);
                    btn_exited.setSelected(false);
                    switchContent(1);
                }
            }
        });
        btn_notentering.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    btn_notentering.setSelected(true);
                    btn_entering.setSelected(false);
                    btn_exited.setSelected(false);
                    switchContent(2);
                }
            }
        });
        btn_exited.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    btn_exited.setSelected(true);
                    btn_entering.setSelected(false);
                    btn_notentering.setSelected(false);
                    switchContent(3);
                }
            }
        });
    }

    /**
     * 1 shows the entering list, 2 the not-entered list and 3 the exited list; any other value
     * only hides all three. Each fragment is added once and afterwards shown or hidden, so it
     * keeps its state between tab switches.
     */
    public void switchContent(int i){
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding every existing fragment first leaves only the chosen one visible when the
        // transaction commits.
        hideAllFragment(ft);
        switch (i){
            case 1:
                if (entering == null) {
                    entering = new DeptFragment_Entering();
                    ft.add(R.id.frame_main, entering);
                } else {
                    ft.show(entering);
                }
                break;
            case 2:
                if (notEnter == null) {
                    notEnter = new DeptFragment_NotEnter();
                    ft.add(R.id.frame_main, notEnter);
                } else {
                    ft.show(notEnter);
                }
                break;
            case 3:
                if (exited == null) {
                    exited = new DeptFragment_Exited();
                    ft.add(R.id.frame_main, exited);
                } else {
                    ft.show(exited);
                }
                break;
        }
        ft.commit();
    }

    private void hideAllFragment(FragmentTransaction ft) {
        if (entering != null) {
            ft.hide(entering);
        }

        if (exited != null) {
            ft.hide(exited);
        }

        if (notEnter != null) {
            ft.hide(notEnter);
        }
    }

    /**
     * Fills the side menu from MyAdapter. Row 0 opens the personal screen, row 1 opens notices,
     * row 2 opens about, and row 3 asks to log out.
     */
    private void initLeftContent() {
        mLeftList = (MyListView)findViewById(R.id.lv_left);
        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        tv_name.setText(app.getUserInfoEntity().getUserName());
        myAdapter = new MyAdapter();
        mLeftList.setAdapter(myAdapter);
        // ListView Item点击监听
        mLeftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    Intent intent = new Intent(SlidingActivity.this, PersonalActivity.class);
                    startActivity(intent);
                }
                if(position == 1){
                    // Clearing the marker before opening notices leaves the stored count
                    // unchanged, so only a higher server count can bring the marker back.
                    noticeCount = -1;
                    myAdapter.notifyDataSetChanged();
                    Intent intent = new Intent(SlidingActivity.this, NoticeActivity.class);
                    startActivity(intent);
                }
                if(position == 2){
                    Intent intent = new Intent(SlidingActivity.this, AboutActivity.class);
                    startActivity(intent);
                }
                if(position == 3){
                    new AlertDialog.Builder(SlidingActivity.this)
                            .setTitle("系统提示")
                            .setMessage("确定要注销吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // On confirm, calls app.cancell, opens the login screen and
                                    // finishes this activity, so Back from login does not return
                                    // here.
                                    app.cancell();
                                    Intent intent = new Intent(SlidingActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    finish();
                                }
                            })
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Shows a fixed four rows that carry no data objects, so getItem returns null and every item
     * id is 0.
     */
    private class MyAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 4;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // Inflates a fresh row on every call and never reuses convertView.
            View view = View.inflate(getApplicationContext(), R.layout.left_item, null);
            TextView tv_info = (TextView)view.findViewById(R.id.tv_info);
            ImageView red_bg = (ImageView)view.findViewById(R.id.red_bg);
            ImageView icon_left = (ImageView)view.findViewById(R.id.icon_left);

            // Row 1 is the only row whose badge depends on noticeCount. With noticeCount 1 the
            // badge is visible and red is true; with -1 it is invisible and red is false.
            if (position == 1) {
                if(noticeCount > 0){
                    red_bg.setVisibility(View.VISIBLE);
                    red = true;
                }else {
                    red_bg.setVisibility(View.INVISIBLE);
                    red = false;
                }
                tv_info.setText("待办事项");
                icon_left.setImageResource(R.drawable.todo);
            }
            if(position == 2){
                tv_info.setText("关于我们");
                icon_left.setImageResource(R.drawable.about);
            }
            if(position == 3){
                tv_info.setText("注销登录");
                icon_left.setImageResource(R.drawable.logout);
            }
            // iv_pop follows red as it was last set by drawing row 1, so it changes together with
            // the to-do badge.
            if(red) {
                iv_pop.setVisibility(View.VISIBLE);
            }else {
                iv_pop.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * A JSONException from putting into a fragment's query object is printed, and the rest of that
     * click is skipped.
     */
    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.iv_head_right:
                    InputMethodManager im = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    // Opening focuses the edit text and shows the soft keyboard. Closing clears
                    // the text, hides the keyboard and reloads the selected fragment with an empty
                    // schDeptName.
                    if (flag) {
                        ll_search.setVisibility(View.VISIBLE);
                        clearText.setFocusable(true);
                        clearText.setFocusableInTouchMode(true);
                        clearText.requestFocus();
                        im.showSoftInput(clearText, 0);
                    } else {
                        ll_search.setVisibility(View.GONE);
                        //清空输入框
                        clearText.setText("");
                        //隐藏键盘
                        im.hideSoftInputFromWindow(clearText.getWindowToken(), 0);
                        if (btn_entering.isSelected()) {
                            entering.getObj().put("schDeptName", "");
                            entering.getData(-1);
                        }
                        if (btn_exited.isSelected()) {
                            exited.getObj().put("schDeptName", "");
                            exited.getData(-1);
                        }
                        if (btn_notentering.isSelected()) {
                            notEnter.getObj().put("schDeptName", "");
                            notEnter.getData(-1);
                        }
                    }
                    // The button's selected state matches the bar being open. Example: with flag
                    // true the bar opens, the button becomes selected and flag turns false.
                    mBtRight.setSelected(flag);
                    flag =  !flag;
                    break;
                case R.id.search_btn:
                    // The trimmed text may be empty, and it is still put into the query and
                    // reloaded.
                    final String schDeptName = clearText.getText().toString().trim();
                    if (btn_entering.isSelected()) {
                        entering.getObj().put("schDeptName", schDeptName);
                        entering.getData(-1);
                    }
                    if (btn_exited.isSelected()) {
                        exited.getObj().put("schDeptName", schDeptName);
                        exited.getData(-1);
                    }
                    if (btn_notentering.isSelected()) {
                        notEnter.getObj().put("schDeptName", schDeptName);
                        notEnter.getData(-1);
                    }
                    break;
                case R.id.iv_head:
                    mDragLayout.open(true);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * On close, shakes the header and deselects the right button; while dragging, fades the header
     * and pop image, so a percent of 0.25 gives alpha 0.75.
     */
    private DragLayout.OnDragListener mDragListener = new DragLayout.OnDragListener(){

        @Override
        public void onOpen() {}

        @Override
        public void onClose() {
            shakeHeader();
            mBtRight.setSelected(false);
        }

        @Override
        public void onDrag(float percent) {
            Log.d("TAG", "onDrag: " + percent);
            ViewHelper.setAlpha(mHeader, 1-percent);
            ViewHelper.setAlpha(iv_pop, 1-percent);
        }

        @Override
        public void onStartOpen(DragLayout.Direction direction) {
        }
    };

    private void shakeHeader() {
        mHeader.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
    }
    /**
     * Any status other than Close (open or mid-drag) closes the menu. Only a closed menu leads to
     * the exit dialog, whose confirm calls app.exit and whose second listener is null.
     */
    public void onBackPressed() {
        if (mDragLayout.getStatus() != DragLayout.Status.Close) {

            mDragLayout.close();
        } else {
            AlertDialog.Builder builder = Utils.createAlertDialog(this, "提示", "您确定要退出吗?", new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                app.exit();
                            }
                        }, null);
            builder.show();
        }
    }
}
