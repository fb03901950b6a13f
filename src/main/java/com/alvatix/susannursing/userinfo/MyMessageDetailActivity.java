/*
 * Shows one notice passed in by MyMessageActivity. initData reads the name, time, content and id
 * extras from the starting intent and writes the first three into the text views. The intent must
 * carry extras, because getExtras() is used without a null check.
 */
package com.alvatix.susannursing.userinfo;

import android.view.View;
import android.widget.TextView;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

public class MyMessageDetailActivity extends BaseActivity {
	@ViewInject(R.id.name)
	TextView nameText;
	@ViewInject(R.id.time)
	TextView timeText;
	@ViewInject(R.id.messageText)
	TextView messageText;
	private String name;
	private String time;
	private String content;
	private String id;
	
	public MyMessageDetailActivity() {
		request_login=true;
		R_layout_id=R.layout.activity_my_message_detail;
		activity=this;
	}
	@Override
	protected void initData() {
		name=getIntent().getExtras().getString("name");
		time=getIntent().getExtras().getString("time");
		content=getIntent().getExtras().getString("content");
		id=getIntent().getExtras().getString("id");
		nameText.setText(name);
		timeText.setText(time);
		messageText.setText(content);
	}
	@OnClick(R.id.back_Img)
	public void backOnclick(View view){
		finish();
		
	}
	@OnClick(R.id.deleteBtn)
	public void deleteBtnOnClick(View view){
		
	}
}
