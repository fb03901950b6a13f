/*
 * Supplies BaseActivity with this screen as the activity reference and the activity_hyupload_menu
 * layout, both set when initData runs.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

public class HYUploadMenuActivity extends BaseActivity {

	@Override
	protected void initData() {
		activity=this;
		R_layout_id=R.layout.activity_hyupload_menu;
	}

	
}
