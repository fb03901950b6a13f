/*
 * Lets the user type a four-digit screen code into a hidden EditText while four square TextViews
 * mirror one character each. A TextWatcher copies each new character into its box. The
 * registration fields received from RegisterActivity are kept and, together with the joined code,
 * passed on to ScreenSurePsdActivity when the lock button is pressed.
 */
package com.alvatix.susannursing.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alvatix.susannursing.BaseActivity;
import com.alvatix.susannursing.R;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenSetPsdActivity extends BaseActivity {
	@ViewInject(R.id.psd1)
	TextView psd1;
	@ViewInject(R.id.psd2)
	TextView psd2;
	@ViewInject(R.id.psd3)
	TextView psd3;
	@ViewInject(R.id.psd4)
	TextView psd4;
	@ViewInject(R.id.edittext)
	EditText edittext;
	private String name;
	private String cardid;
	private String phone;
	private String password;
	private String hospital;
	public ScreenSetPsdActivity() {
		R_layout_id = R.layout.activity_screen_set_psd;
		activity = this;
	}
	@Override
	protected void initData() {
		// Expects the extras bundle built by RegisterActivity.nextPage. All five values are only
		// held here and forwarded unchanged in suo.
		name = getIntent().getExtras().getString("name");
		cardid = getIntent().getExtras().getString("cardid");
		phone = getIntent().getExtras().getString("phone");
		password = getIntent().getExtras().getString("password");
		hospital = getIntent().getExtras().getString("hospital");
		// Each box side is a quarter of the screen width minus 100dp. For example, a 1080px screen
		// at density 3 gives (1080 - 300) / 4 = 195px.
		int width = Tools.getScreenWidth(getApplicationContext())-Tools.dip2px(getApplicationContext(), 100);
		// The same LayoutParams object is given to all four boxes, so they always share one size.
		ViewGroup.LayoutParams lp = psd1.getLayoutParams();
		lp.width = (int) (width*1.00f)/4;
		lp.height = lp.width;
		psd1.setLayoutParams(lp);
		psd2.setLayoutParams(lp);
		psd3.setLayoutParams(lp);
		psd4.setLayoutParams(lp);
		// The keyboard is requested after a 300ms delay on a Timer thread, once the EditText has
		// been focused below.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager =
				    (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext,0);
			}
		}, 300);
		edittext.requestFocus();
		// Hides the EditText's own text and background, so only the four boxes show what is typed.
		edittext.setTextColor(getResources().getColor(R.color.no_color));
		edittext.setBackgroundColor(getResources().getColor(R.color.no_color));
		edittext.addTextChangedListener(textWatcher1);
	}
	@OnClick(R.id.back)
	public void backBtn(View v){
		finish();
	}
	
	@OnClick(R.id.main)
	public void psdBtn(View v){
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {

			@Override
			public void run() {
				InputMethodManager inputManager =
				    (InputMethodManager) edittext.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(edittext,0);
			}
		}, 100);
		edittext.requestFocus();
	}
	
	@OnClick(R.id.suo)
	public void suo(View v){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("name", name);
		bundle.putString("cardid", cardid);
		bundle.putString("phone", phone);
		bundle.putString("password", password);
		bundle.putString("hospital", hospital);
		// The code is the four box texts joined. If fewer than four digits were typed, the empty
		// boxes make the string shorter.
		bundle.putString("psd", psd1.getText().toString()+psd2.getText().toString()+psd3.getText().toString()+psd4.getText().toString());
		intent.putExtras(bundle);
		intent.setClass(this, ScreenSurePsdActivity.class);
		startActivity(intent);
	}
	
	
	@Override
	public void onResume() {
		// Clearing the text fires the watcher with length 0, which empties all four boxes when the
		// user comes back from the confirm screen.
		edittext.setText("");
		super.onResume();
	}
	
	private TextWatcher textWatcher1 = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        
        
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
        	// Only the box at the new last position is set, and later boxes are cleared. Deleting
        	// from three characters to two therefore empties psd3 and keeps psd1 and psd2. Lengths
        	// above four change no box.
        	if(s.toString().length()==0){
        		psd1.setText("");
        		psd2.setText("");
        		psd3.setText("");
        		psd4.setText("");
        	}else if(s.toString().length()==1){
        		psd1.setText(s);
        		psd2.setText("");
        		psd3.setText("");
        		psd4.setText("");
        	}else if(s.toString().length()==2){
        		String text = s.toString().substring(1, 2);
        		psd2.setText(text);
        		psd3.setText("");
        		psd4.setText("");
        	}else if(s.toString().length()==3){
        		String text = s.toString().substring(2, 3);
        		psd3.setText(text);
        		psd4.setText("");
        	}else if(s.toString().length()==4){
        		String text = s.toString().substring(3, 4);
        		psd4.setText(text);
        	}
        }
    };
}
