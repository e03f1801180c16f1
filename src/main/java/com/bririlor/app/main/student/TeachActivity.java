/*
 * A screen with three radio-button tabs, each backed by its own list fragment inside
 * R.id.frame_main. initView reads the intent extras once, and switchContent forwards them as
 * arguments when it first creates a tab's fragment. Each tab change hides every existing fragment,
 * then adds the chosen one or shows it and reloads it. The search button writes the trimmed
 * speaker text into the selected fragment's query object under "mainSpeaker" and reloads that
 * fragment. The selected state of the buttons is what tells the search and tab code which fragment
 * is current.
 */
package com.bririlor.app.main.student;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.androidquery.AQuery;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.bean.student.ActivityEntity;
import com.bririlor.app.bean.student.SearchList;
import com.bririlor.app.fragment.student.AlreadyScoreFragment;
import com.bririlor.app.fragment.student.NotEnterFragment;
import com.bririlor.app.fragment.student.NotScoreFragment;
import com.bririlor.app.view.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class TeachActivity extends BaseActivity {

	private AQuery fragmentQuery;
	private RadioButton btn_notenter, btn_alreadyscore, btn_notscore;
	private LinearLayout ll_search;
	private ListView actualListView;
	private PullToRefreshListView listView;
	private NotScoreFragment notScoreFragment;
	private AlreadyScoreFragment alreadyScoreFragment;
	private NotEnterFragment notEnterFragment;
	/**
	 * Toggled by the header's right icon. Starting from false, the first click hides ll_search and
	 * the second shows it again.
	 */
	private boolean flag = false;
	private ClearEditText clearText;
	private String funcTypeId;
	private int pageIndex, pageSize = 10;
	private List<ActivityEntity> activityList = new ArrayList<ActivityEntity>();
	/**
	 * Copied from the intent extras and passed unchanged into every fragment's arguments.
	 */
	private boolean del, add, save;
	private String schDeptFlow;

	private String funcFlow;

	private String dataFlow;

	private List<SearchList> searchList;

	protected void onCreate(Bundle savedInstanceState) {
		// saved fragments are not restored: switchContent adds the tab's fragment again
		super.onCreate(null);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_teach);
		fragmentQuery = new AQuery(this);
		fragmentQuery.id(R.id.title).text("教学活动");
		fragmentQuery.id(R.id.title).visibility(View.GONE);
		fragmentQuery.id(R.id.iv_head_right);
		ll_search = (LinearLayout) fragmentQuery.id(R.id.ll_search).getView();
		clearText = (ClearEditText) fragmentQuery.id(R.id.filter_edit)
				.getView();
		initView();
	}

	protected void initView() {
		Intent intent = getIntent();
		// The intent must carry a "list" with at least three entries, because initRadioButton
		// reads indices 0 to 2.
		searchList = (List<SearchList>) intent.getSerializableExtra("list");
		schDeptFlow = intent.getStringExtra("schDeptFlow");
		funcFlow = intent.getStringExtra("funcFlow");
		dataFlow = intent.getStringExtra("dataFlow");
		funcTypeId = intent.getStringExtra("funcTypeId");
		save = intent.getBooleanExtra("save", false);
		del = intent.getBooleanExtra("del", false);
		add = intent.getBooleanExtra("add", false);
		initRadioButton();
		switchContent(0);
	}

	private void initRadioButton() {
		btn_notenter = (RadioButton) findViewById(R.id.btn_notenter);
		// The list order differs from the tab order: index 0 labels notenter, index 1 labels
		// notscore and index 2 labels alreadyscore.
		btn_notenter.setText(searchList.get(0).getSearchName());
		// Marks the first tab as current before switchContent(0) creates its fragment, so the
		// search button finds a non-null fragment.
		btn_notenter.setSelected(true);
		btn_alreadyscore = (RadioButton) findViewById(R.id.btn_alreadyscore);
		btn_alreadyscore.setText(searchList.get(2).getSearchName());
		btn_notscore = (RadioButton) findViewById(R.id.btn_notscore);
		btn_notscore.setText(searchList.get(1).getSearchName());
		fragmentQuery.id(R.id.iv_head_right).clicked(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag) {
					ll_search.setVisibility(View.VISIBLE);
				} else {
					ll_search.setVisibility(View.GONE);
				}
				flag = !flag;
			}
		});

		fragmentQuery.id(R.id.search_btn).clicked(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try {
					String speaker = clearText.getText().toString().trim();
					// The three checked listeners keep at most one button selected, and the
					// selected tab's fragment already exists because selecting it ran
					// switchContent.
					if (btn_notenter.isSelected()) {
						notEnterFragment.getObj()
								.put("mainSpeaker", speaker);
						// Reloads with -1, the same call switchContent makes when a tab is shown
						// again.
						notEnterFragment.getPageData(-1);
					}
					if (btn_alreadyscore.isSelected()) {
						alreadyScoreFragment.getObj().put("mainSpeaker",
								speaker);
						alreadyScoreFragment.getPageData(-1);
					}
					if (btn_notscore.isSelected()) {
						notScoreFragment.getObj().put("mainSpeaker", speaker);
						notScoreFragment.getPageData(-1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

		btn_notenter
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The listener also fires for the button being unchecked, so only the
						// checked button acts and switchContent runs once per tab change.
						if (isChecked) {
							btn_notenter.setSelected(true);
							btn_alreadyscore.setSelected(false);
							btn_notscore.setSelected(false);
							switchContent(0);
						}
					}
				});
		btn_alreadyscore
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							btn_notenter.setSelected(false);
							btn_alreadyscore.setSelected(true);
							btn_notscore.setSelected(false);
							switchContent(1);
						}
					}
				});
		btn_notscore
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							btn_notenter.setSelected(false);
							btn_alreadyscore.setSelected(false);
							btn_notscore.setSelected(true);
							switchContent(2);
						}
					}
				});
	}

	/**
	 * num maps 0 to notEnter, 1 to alreadyScore and 2 to notScore, and any other value only hides
	 * every fragment. The first visit to a tab creates and adds its fragment; a later visit shows
	 * the existing fragment and reloads it with getPageData(-1).
	 */
	private void switchContent(int num) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		hideAllFragment(transaction);
		switch (num) {
		case 0:
			if (notEnterFragment == null) {
				notEnterFragment = new NotEnterFragment();
				Bundle data = new Bundle();
				// Only this fragment receives funcTypeId; the other two get the remaining extras.
				data.putString("funcTypeId", funcTypeId);
				data.putString("schDeptFlow", schDeptFlow);
				data.putString("funcFlow", funcFlow);
				data.putString("dataFlow", dataFlow);
				data.putBoolean("save", save);
				data.putBoolean("del", del);
				data.putBoolean("add", add);
				notEnterFragment.setArguments(data);
				transaction.add(R.id.frame_main, notEnterFragment);
			} else {
				transaction.show(notEnterFragment);
				notEnterFragment.getPageData(-1);
			}
			break;
		case 1:
			if (alreadyScoreFragment == null) {
				alreadyScoreFragment = new AlreadyScoreFragment();
				Bundle data = new Bundle();
				data.putString("schDeptFlow", schDeptFlow);
				data.putString("funcFlow", funcFlow);
				data.putString("dataFlow", dataFlow);
				data.putBoolean("save", save);
				data.putBoolean("del", del);
				data.putBoolean("add", add);
				// setArguments follows add here, but the transaction is not committed until the
				// end of switchContent, so the arguments are set before the fragment is attached.
				transaction.add(R.id.frame_main, alreadyScoreFragment);
				alreadyScoreFragment.setArguments(data);
			} else {
				transaction.show(alreadyScoreFragment);
				alreadyScoreFragment.getPageData(-1);
			}
			break;
		case 2:
			if (notScoreFragment == null) {
				notScoreFragment = new NotScoreFragment();
				Bundle data = new Bundle();
				data.putString("schDeptFlow", schDeptFlow);
				data.putString("funcFlow", funcFlow);
				data.putString("dataFlow", dataFlow);
				data.putBoolean("save", save);
				data.putBoolean("del", del);
				data.putBoolean("add", add);
				transaction.add(R.id.frame_main, notScoreFragment);
				notScoreFragment.setArguments(data);
			} else {
				transaction.show(notScoreFragment);
				notScoreFragment.getPageData(-1);
			}
			break;
		}
		// The commit is scheduled rather than run immediately, so the add, show and hide steps
		// take effect together.
		transaction.commit();
	}

	/**
	 * Only fragments already created are hidden, so the first call, with all three fields null,
	 * hides nothing.
	 */
	private void hideAllFragment(FragmentTransaction transaction) {
		if (alreadyScoreFragment != null) {
			transaction.hide(alreadyScoreFragment);
		}
		if (notEnterFragment != null) {
			transaction.hide(notEnterFragment);
		}
		if (notScoreFragment != null) {
			transaction.hide(notScoreFragment);
		}
	}
}
