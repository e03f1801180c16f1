/*
 * Shows the about screen, setting its title text and a version line built from the app label and
 * Url_S.APPVERSION.
 */
package com.bririlor.app.main.student;

import android.os.Bundle;

import com.androidquery.AQuery;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;
import com.bririlor.app.util.Url_S;

/**
 * 关于我们
 */
public class AboutActivity extends BaseActivity {
	private AQuery activityQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		activityQuery = new AQuery(this);

		activityQuery.id(R.id.title).text("关于我们");
		// 应用名称 + 版本号
		activityQuery.id(R.id.tv_version).text(
				getApplicationInfo().loadLabel(getPackageManager()) + " " + Url_S.APPVERSION);
	}
}
