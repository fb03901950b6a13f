/*
 * A screen that loads no data: the constructor sets request_login to false, the layout and the
 * activity, and initData is empty.
 */
package com.alvatix.susannursing.userinfo;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;

public class GetMaterialActivity extends BaseActivity {
	public GetMaterialActivity(){
		request_login=false;
		R_layout_id=R.layout.activity_get_material;
		activity=this;
	}
	@Override
	protected void initData() {

	}
}
