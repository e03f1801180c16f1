/*
 * Base for the app's activities: it caches the App object and shares Gson helpers. It registers
 * each activity with App on creation and removes it on destruction, so App can track which
 * activities are live.
 */
package com.bririlor.app.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.brinelio.android.base.utils.GsonTransformer;
import com.bririlor.app.util.App;
import com.google.gson.Gson;

/**
 * Activity基类
 */
public class BaseActivity extends FragmentActivity {
	protected final String TAG = getClass().getName();
	protected App app;
	protected GsonTransformer t = new GsonTransformer();
	protected Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (App) getApplication();
		app.addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removal happens before super.onDestroy so App drops the activity while it is still in a
		// consistent state.
		app.removeActivity(this);
		super.onDestroy();
	}
}
