/*
 * A layout-only screen that uses activity_work_menu: the constructor sets the activity and layout,
 * and initData is empty.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

public class HLWorkMenuActivity extends BaseActivity {
	
	public HLWorkMenuActivity(){
		activity=this;
		R_layout_id=R.layout.activity_work_menu;
	}
	@Override
	protected void initData() {

	}
}
