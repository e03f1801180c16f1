/*
 * Shows a document in a WebView, loading whatever URL the starting Intent put under the "url"
 * extra.
 */
package com.bririlor.app.main.student;

import android.os.Bundle;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.bririlor.app.R;
import com.bririlor.app.base.BaseActivity;

/**
 * 文档浏览
 */
public class WebViewActivity extends BaseActivity {
	private AQuery activityQuery;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		activityQuery = new AQuery(this);

		WebView webView = activityQuery.id(R.id.webview).getWebView();
		// The extra must be present; this screen has no other source for the address.
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
