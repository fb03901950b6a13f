/*
 * Shows one web page in the injected WebView, loaded from AppConfig.OpBookURL, and closes the
 * screen when the back button is tapped.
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
 * 操作手册
 */
public class OpBookActivity extends BaseActivity {
	@ViewInject(R.id.webview)
	WebView webview;

	/**
	 * Sets the inherited activity and R_layout_id fields when the object is constructed, before
	 * any lifecycle callback.
	 */
	public OpBookActivity() {
		activity = this;
		R_layout_id = R.layout.activity_opbook;
	}

	@Override
	protected void initData() {
		// The page loads asynchronously after initData returns.
		webview.loadUrl(AppConfig.OpBookURL);
	}

	@OnClick(R.id.img_setting_nav_back)
	private void backOnClick(View v) {
		finish();
	}
}
