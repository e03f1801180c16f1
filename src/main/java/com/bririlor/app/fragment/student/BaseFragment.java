/*
 * Base for the app's fragments: it caches the App object when the fragment attaches and shares one
 * GsonTransformer for AQuery requests.
 */
package com.bririlor.app.fragment.student;

import android.app.Activity;
import android.support.v4.app.Fragment;

import com.brinelio.android.base.utils.GsonTransformer;
import com.bririlor.app.util.App;

/**
 * Fragment基类
 */
public class BaseFragment extends Fragment {
	protected final String TAG = getClass().getName();
	protected App app;
	protected GsonTransformer t = new GsonTransformer();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// app is null until this point, so subclasses may only use it from onAttach onward.
		app = (App) activity.getApplication();
	}
}
