/*
 * Shows a fixed screen after a failed registration. The only action is the back button, which
 * finishes this activity.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 注册失败，返回注册页面
 */
public class RegisterFailureActivity extends BaseActivity {

	public RegisterFailureActivity() {
		activity = this;
		R_layout_id = R.layout.activity_register_failure;
	}

	@Override
	protected void initData() {

	}

	@OnClick(R.id.nav_back)
	public void backOnClick(View v) {
		finish();
	}
}
