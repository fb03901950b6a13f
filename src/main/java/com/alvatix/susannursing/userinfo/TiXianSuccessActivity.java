/*
 * Confirms a submitted withdrawal by showing the method and amount from the intent extras, and
 * offers a button back to the wallet screen.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

/**
 * 提现申请成功
 */
public class TiXianSuccessActivity extends BaseActivity {
	@ViewInject(R.id.text)
	TextView text;

	public TiXianSuccessActivity() {
		activity = this;
		R_layout_id = R.layout.activity_tixian_success;
	}

	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		// Any value other than "yhk", including a missing one, is shown with the second label.
		String from = "yhk".equals(bundle.getString("from")) ? "银行卡" : "支付宝";
		// 调用方传来的 amount 是输入的提现金额
		text.setText("提现方式：" + from + "\n提现金额：" + bundle.getString("amount") + "元");
	}

	// 回到我的钱包
	@OnClick(R.id.editbtn_purpase)
	private void purpaseOnClick(View v) {
		Intent intent = new Intent(activity, MyPurpaseActivity.class);
		// CLEAR_TOP closes every activity above an existing MyPurpaseActivity in the task before
		// it is shown.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}
}
