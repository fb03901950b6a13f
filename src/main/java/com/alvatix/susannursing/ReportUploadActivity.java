/*
 * Screen that only binds activity_report_upload; initData does nothing.
 */
package com.alvatix.susannursing;

/**
 * 提交化验单和影像学报告
 */
public class ReportUploadActivity extends BaseActivity {

	public ReportUploadActivity() {
		activity = this;
		R_layout_id = R.layout.activity_report_upload;
	}

	@Override
	protected void initData() {
		
	}
}
