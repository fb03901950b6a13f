/*
 * Shows one web page in the WebView that xUtils injects from the layout. The address comes from
 * AppConfig.IntroduceURL, and the back button closes the screen.
 */
package com.alvatix.susannursing.setting;

import android.view.View;
import android.webkit.WebView;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.AppConfig;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 软件介绍
 */
public class IntroduceActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	WebView webview;

	/**
	 * Sets the inherited activity and R_layout_id fields when the object is constructed, so they
	 * are in place before any lifecycle callback runs.
	 */
	public IntroduceActivity() {
		activity = this;
		R_layout_id = R.layout.activity_introduce;
	}

	@Override
	protected void initData() {
		// WebView loads asynchronously, so initData returns before the page arrives.
		webview.loadUrl(AppConfig.IntroduceURL);
	}

	@OnClick(R.id.img_setting_nav_back)
	private void backOnClick(View v) {
		finish();
	}
}
