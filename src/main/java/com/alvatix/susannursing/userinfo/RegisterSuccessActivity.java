/*
 * Shows a fixed screen after registration succeeds. Its button opens the login screen and then
 * finishes this one.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.view.View;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册成功，去登录
 */
public class RegisterSuccessActivity extends BaseActivity {

	public RegisterSuccessActivity() {
		activity = this;
		R_layout_id = R.layout.activity_register_success;
	}

	@Override
	protected void initData() {

	}

	@OnClick(R.id.nav_back)
	public void loginOnClick(View v) {
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		// If a LoginActivity is already in the task, CLEAR_TOP closes every activity above it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
