/*
 * Screen that only shows its layout and loads no data.
 */
package com.alvatix.susannursing;

public class JCWorkDetailsActivity extends BaseActivity {

	public JCWorkDetailsActivity () {
		activity = this ;
		R_layout_id = R.layout.activity_jcwork_details ;
	}

	@Override
	protected void initData() {

	}

}
