/*
 * A layout-only screen: the constructor sets the activity reference and the layout, and initData
 * does nothing.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

public class HLCureActivity extends BaseActivity {
	public HLCureActivity(){
		activity=this;
		R_layout_id=R.layout.activity_hlcure;
	}
	@Override
	protected void initData() {
		
	}
}
