/*
 * A layout-only screen: the constructor sets the activity, the layout and request_login to false,
 * and initData is empty.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

public class HLVisitActivity extends BaseActivity {
	public HLVisitActivity(){
		activity=this;
		R_layout_id=R.layout.activity_hlvisit;
		request_login=false;
	}
	@Override
	protected void initData() {

	}
}
