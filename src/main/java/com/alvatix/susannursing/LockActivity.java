/*
 * Four-digit lock screen. A hidden EditText receives the digits, four TextViews show one asterisk
 * per digit, and when the fourth digit arrives the collected characters are compared with the
 * stored "screenpass" preference. On a match it records "topActivity" as "other" and, depending on
 * the is_begin and from_way extras, opens MainActivity or MyWrokMenuActivity or simply finishes to
 * reveal the screen beneath. initLayoutParams sizes the boxes and attaches the watcher before
 * initData reads the extras and brings up the keyboard; back must be pressed twice within two
 * seconds to leave the app.
 */
package com.alvatix.susannursing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvatix.susannursing.userinfo.MyWrokMenuActivity;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class LockActivity extends BaseActivity {
	
	@ViewInject(R.id.edittext)
	EditText edittext ;
	@ViewInject(R.id.psd1)
	TextView psd1;
	@ViewInject(R.id.psd2)
	TextView psd2;
	@ViewInject(R.id.psd3)
	TextView psd3;
	@ViewInject(R.id.psd4)
	TextView psd4;
	
	private long exitTime = 0 ;
	/**
	 * Hides BaseActivity's public is_begin; reads in this class use this copy, taken from the
	 * intent in initData.
	 */
	private int  is_begin ;
	/**
	 * Replaced in initData by the from_way extra whenever extras exist, so it becomes null if that
	 * key is absent; null and "normal" behave the same below.
	 */
	private String wayfrom = "normal" ;
	
	private String psdStr1 ;
	private String psdStr2 ;
	private String psdStr3 ;
	private String psdStr4 ;
	
	public LockActivity () {
		// Requires login, so a logged-out user goes to LoginActivity instead of seeing the pad.
		request_login = true ;
		activity = this ;
		R_layout_id = R.layout.activity_lock ;
	}
	
	@OnClick(R.id.root)
	private void rootOnClick(View v) {
		//手动隐藏键盘，再打开键盘
		InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		// Toggles rather than shows, so a tap on the background hides an open keyboard and opens a
		// closed one.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); 
	}
	
	
	@OnClick(R.id.forget_screentpsd)
	private void forget_screentpsdOnClick(View v) {
		Intent it = new Intent() ;
		it.setClass(getApplicationContext(), ForgetScreentPsdActivity.class) ;
		startActivity(it);
	}
	
	@Override
	protected void initData() {
		if (getIntent().getExtras() != null) {
			wayfrom = getIntent().getExtras().getString("from_way");
		}
		// Bundle.getInt yields 0 when the key is absent, which selects the is_begin 0 branch on a
		// correct code.
		is_begin = getIntent().getExtras().getInt("is_begin");
		//延时时间
		Timer timer = new Timer(); 
        // Asks for the keyboard 300 ms later, on the Timer's thread, for the hidden field that
        // initLayoutParams focused.
        timer.schedule(new TimerTask(){
            public void run() {
            	InputMethodManager inputManager =
                (InputMethodManager)edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);		//弹出键盘
                inputManager.showSoftInput(edittext, 0);
            }
        }, 300); 
	}
	
	@Override
	public void initLayoutParams() {
		super.initLayoutParams();
		//密码部分，文字
		int width = Tools.getScreenWidth(getApplicationContext()) - Tools.dip2px(getApplicationContext(),100) ;
		ViewGroup.LayoutParams lp = psd1.getLayoutParams();
		lp.width = (int)(width*1.0f)/4 ;
		lp.height = lp.width;
		psd1.setLayoutParams(lp) ;
		// One LayoutParams object is shared by all four boxes, so they always get the same size.
		psd2.setLayoutParams(lp) ;
		psd3.setLayoutParams(lp) ;
		psd4.setLayoutParams(lp) ;
		//隐藏它
		edittext.requestFocus() ;
		edittext.setTextColor(getResources().getColor(R.color.no_color));
		edittext.setBackgroundColor(getResources().getColor(R.color.no_color));

		// Attached during initLayout, so it is already active when the text first changes.
		edittext.addTextChangedListener(textWatcher1);
	}
	
	//添加监听器
	private TextWatcher textWatcher1 = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Each length writes the newest character into its slot and blanks the later slots, so
			// deleting a digit also clears what came after it; lengths above four match no branch.
			if (s.toString().length() == 0) {
				psd1.setText("") ;
				psd2.setText("") ;
				psd3.setText("") ;
				psd4.setText("") ;
			} else if(s.toString().length() == 1) {
				psd1.setText("*") ;
				psd2.setText("") ;
				psd3.setText("") ;
				psd4.setText("") ;
				psdStr1 = s.toString().substring(0, 1);
				psdStr2 = "";
				psdStr3 = "";
				psdStr4 = "";
			} else if(s.toString().length() == 2) {
				String string = s.toString().substring(1, 2);
				psd2.setText("*") ;
				psd3.setText("") ;
				psd4.setText("") ;
				psdStr2 = string;
				psdStr3 = "";
				psdStr4 = "";
			} else if(s.toString().length() == 3) {
				String string = s.toString().substring(2, 3);
				psd3.setText("*") ;
				psd4.setText("") ;
				psdStr3 = string;
				psdStr4 = "";
			} else if(s.toString().length() == 4) {
				String string = s.toString().substring(3, 4);
				psd4.setText("*") ;
				psdStr4 = string;
				//判断密码是否与设置的一致
				if ( 	MySharedPreference.get("screenpass", "-1", getApplicationContext()).equals(
						new StringBuilder(String.valueOf(psdStr1)).append(psdStr2).append(psdStr3).append(psdStr4).toString()) ) {
					// Overwrites the "LockActivity" value that BaseActivity.onStop saves under
					// topActivity.
					MySharedPreference.save("topActivity", "other", getApplicationContext());
					//判断是否是程序入口之初，否则直接finish
					if (is_begin == 0) {
						Intent it = new Intent() ;
						if ("WorkMenu".equals(wayfrom)) {
							it.setClass(getApplicationContext(), MyWrokMenuActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_way", wayfrom);
							it.putExtras(bundle);
						} else {
							it.setClass(getApplicationContext(), MainActivity.class);
						}
						startActivity(it);
						finish();
					} else {
						
						
						//判断是否是从不同入口而来
						if ("WorkMenu".equals(wayfrom)) {
							Intent it = new Intent() ;
							it.setClass(getApplicationContext(), MyWrokMenuActivity.class);
							Bundle bundle = new Bundle();
							bundle.putString("from_way", wayfrom);
							it.putExtras(bundle);
							startActivity(it);
							finish();
						} else {
							finish();
						}
					}
				} else {
					// A wrong code only shows a toast; the four characters stay in the field, and
					// a fifth matches no branch, so the user must delete to retry.
					Toast.makeText(activity, "屏保密码输入错误！", Toast.LENGTH_SHORT).show();
				}
			}
		}
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press, or any press more than 2000 ms after the last one, only warns and
		// records the time; exitTime starts at 0, so the first press always warns.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(activity, "再按一次返回键退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				// A second press within two seconds closes every activity MyActivityManager holds,
				// not just this one.
				MyActivityManager.getInstance().clearAllActivity();
				finish();
			}
			// Back is always consumed here, so it never just dismisses the lock page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		// Through BaseActivity.finish this also removes the screen from MyActivityManager before
		// the normal teardown.
		finish();
		super.onDestroy();
	}

}
