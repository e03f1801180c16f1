/*
 * Hosts three fragments for one doctor's data and switches between them with three radio buttons.
 * Each fragment is tied to one of the first three entries of the "list" extra. A fragment is
 * created the first time its tab is chosen, with arguments built from the intent extras and that
 * entry's funcFlow. Later selections show the cached fragment and call getPageData(-1) on it.
 * Buttons map to indexes as follows: btn_notenter to 0, btn_notscore to 1 and btn_alreadyscore to
 * 2.
 */
package teacher.com.bririlor.app.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.ActivityEntity;
import com.bririlor.app.bean.student.GlobalProgressEntity;
import com.bririlor.app.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import teacher.bririlor.app.fragment.FirstFragment;
import teacher.bririlor.app.fragment.SecondFragment;
import teacher.bririlor.app.fragment.ThirdFragment;

public class FillDataViewActivity extends BaseActivity {

	private PullToRefreshListView listView;
	private AQuery fragmentQuery;
	private int pageIndex;
	private int pageSize = 10;
	private ListView actualListView;
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	private boolean flag = false;
	private LinearLayout ll_search;
	private ClearEditText clearText;
	private String funcFlow;
	private String doctorFlow;
	private boolean save;
	private boolean del;
	private boolean add;
	private String funcTypeId;
	/**
	 * Indexes 0, 1 and 2 supply both the button labels and each fragment's funcFlow, so the list
	 * must have at least three entries or initRadioButton throws.
	 */
	private List<GlobalProgressEntity> funList;
	private String dataFlow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 不恢复旧的Fragment，重建时由switchContent重新添加，控件状态仍由onRestoreInstanceState恢复
		super.onCreate(null);
		// Must come before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_function);
		fragmentQuery = new AQuery(this);
		fragmentQuery.id(R.id.title).text("教学活动");
		// The title text is set but then hidden.
		fragmentQuery.id(R.id.title).visibility(View.GONE);
		fragmentQuery.id(R.id.iv_head_right);
		ll_search = (LinearLayout) fragmentQuery.id(R.id.ll_search).getView();
		clearText = (ClearEditText) fragmentQuery.id(R.id.filter_edit).getView();
		initView();
	}


	@SuppressWarnings("unchecked")
	protected void initView() {

		Intent intent = getIntent();
		funList = (List<GlobalProgressEntity>) intent
				.getSerializableExtra("list");
		doctorFlow = intent.getStringExtra("doctorFlow");
		funcFlow = intent.getStringExtra("funcFlow");
		dataFlow = intent.getStringExtra("dataFlow");
		funcTypeId = intent.getStringExtra("funcTypeId");
		save = intent.getBooleanExtra("save", false);
		del = intent.getBooleanExtra("del", false);
		add = intent.getBooleanExtra("add", false);

		// The buttons are wired before the first tab's fragment is shown, so fragment 0 is what
		// appears on open.
		initRadioButton();
		switchContent(0);
	}


	private RadioButton btn_notenter;
	private RadioButton btn_alreadyscore;
	private RadioButton btn_notscore;
	private FirstFragment firstFragment;
	private SecondFragment secondFragment;
	private ThirdFragment thirdFragment;



	private void initRadioButton() {
		btn_notenter = (RadioButton)findViewById(R.id.btn_notenter);
		btn_notenter.setText(funList.get(0).getFuncName());
		// setSelected drives the selected look separately from the checked state, so it is set to
		// match the fragment shown first.
		btn_notenter.setSelected(true);
		btn_alreadyscore = (RadioButton)findViewById(R.id.btn_alreadyscore);
		// This button shows entry 2 while btn_notscore shows entry 1; each listener passes the
		// same index, so the label and the fragment always agree.
		btn_alreadyscore.setText(funList.get(2).getFuncName());
		btn_notscore = (RadioButton)findViewById(R.id.btn_notscore);
		btn_notscore.setText(funList.get(1).getFuncName());
		btn_notenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				// Only the button that becomes checked acts, so the unchecked event from the
				// previous button causes no second switch.
				if (isChecked) {
					btn_notenter.setSelected(true);
					btn_alreadyscore.setSelected(false);
					btn_notscore.setSelected(false);
					switchContent(0);
				}
			}
		});
		btn_alreadyscore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (isChecked) {
					btn_notenter.setSelected(false);
					btn_alreadyscore.setSelected(true);
					btn_notscore.setSelected(false);
					switchContent(2);
				}
			}
		});
		btn_notscore.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton b, boolean isChecked) {
				if (isChecked) {
					btn_notenter.setSelected(false);
					btn_alreadyscore.setSelected(false);
					btn_notscore.setSelected(true);
					switchContent(1);
				}
			}
		});
	}

	private void switchContent(int i) {

		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// Hides every existing fragment first, so only the chosen one is visible after the commit.
		hideAllFragment(transaction);
		switch (i) {

		case 0:
			if (firstFragment == null) {
				firstFragment = new FirstFragment();
				Bundle data = new Bundle();
				data.putString("doctorFlow", doctorFlow);
				data.putString("funcFlow", funList.get(0).getFuncFlow());
				data.putString("dataFlow", dataFlow);
				data.putBoolean("save", save);
				data.putBoolean("del", del);
				data.putBoolean("add", add);
				firstFragment.setArguments(data);
				transaction.add(R.id.frame_main, firstFragment);
			} else {
				transaction.show(firstFragment);
				// A re-shown fragment is asked to reload its first page; a newly added one only
				// receives its arguments.
				firstFragment.getPageData(-1);
			}
			break;
		case 1:
			if (secondFragment == null) {
				secondFragment = new SecondFragment();
				Bundle bundle = new Bundle();
				// Only the second fragment receives funcTypeId.
				bundle.putString("funcTypeId", funcTypeId);
				bundle.putString("doctorFlow", doctorFlow);
				bundle.putString("funcFlow", funList.get(1).getFuncFlow());
				bundle.putString("dataFlow", dataFlow);
				bundle.putBoolean("save", save);
				bundle.putBoolean("del", del);
				bundle.putBoolean("add", add);
				// Arguments are set before the commit, so they are in place by the time the
				// fragment attaches.
				transaction.add(R.id.frame_main, secondFragment);
				secondFragment.setArguments(bundle);
			} else {
				transaction.show(secondFragment);
				secondFragment.getPageData(-1);
			}
			break;
		case 2:
			if (thirdFragment == null) {
				thirdFragment = new ThirdFragment();
				Bundle bundle = new Bundle();
				bundle.putString("doctorFlow", doctorFlow);
				bundle.putString("funcFlow", funList.get(2).getFuncFlow());
				bundle.putString("dataFlow", dataFlow);
				bundle.putBoolean("save", save);
				bundle.putBoolean("del", del);
				bundle.putBoolean("add", add);
				transaction.add(R.id.frame_main, thirdFragment);
				thirdFragment.setArguments(bundle);
			} else {
				transaction.show(thirdFragment);
				thirdFragment.getPageData(-1);
			}
			break;

		}
		transaction.commit();
	}

	/**
	 * Fragments not yet created are null and are skipped.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (thirdFragment != null) {
			transaction.hide(thirdFragment);
		}
		if (firstFragment != null) {
			transaction.hide(firstFragment);
		}
		if (secondFragment != null) {
			transaction.hide(secondFragment);
		}
	}

}
