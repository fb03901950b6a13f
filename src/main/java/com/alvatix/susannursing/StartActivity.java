/*
 * Splash screen that sets up push messaging and, after one second, opens the next screen based on
 * stored preferences. It opens LockActivity when "is_have_lock" is not "no", otherwise
 * MainActivity once "first_open" has been set, or FirstActivity on the first launch. When it is
 * not the root of its task it finishes at once, so reopening the app into a running task does not
 * replay the splash.
 */
package com.alvatix.susannursing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.alvatix.susannursing.util.MySharedPreference;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 闪屏页面
 * 
 * 
 */
public class StartActivity extends Activity {

	@Override
	@SuppressLint("InlinedApi")
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = this.getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		// requestWindowFeature must come before setContentView; Android throws if content has
		// already been set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		if (!this.isTaskRoot()) {
			this.finish();
		} else {
			initView();
		}
	}

	private void initView() {
		Context context = getApplicationContext();
		// 注册信信推送
		XGPushManager.registerPush(context);
		// 获取Token并保存
		String token = XGPushConfig.getToken(this.getApplicationContext());
		System.out.println("token>>>>>>>>>>>>>>>>>>>"+token);
		MySharedPreference.save("token", token, this.getApplicationContext());
		Intent service = new Intent(context, XGPushService.class);
		context.startService(service);
		// A missing key defaults to "no", so without a lock setting the lock screen is skipped.
		if ("no".equals(MySharedPreference.get("is_have_lock", "no",
				getApplicationContext()))) {
			if (!MySharedPreference.get("first_open", "-1",
					getApplicationContext()).equals("-1")) {
				final Intent it = new Intent(this, MainActivity.class); // 你要转向的Activity
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						startActivity(it); // 执行
						finish();
						timer.cancel(); // 只执行一次，结束定时器线程
					}
				};
				timer.schedule(task, 1000); // 1秒后
			} else {
				final Intent it = new Intent(this, FirstActivity.class); // 你要转向的Activity
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// first_open becomes "1" when this task runs, which sends later launches
						// to MainActivity.
						MySharedPreference.save("first_open", "1",
								getApplicationContext());
						startActivity(it); // 执行
						finish();
						timer.cancel(); // 只执行一次，结束定时器线程
					}
				};
				timer.schedule(task, 1000); // 1秒后
			}
		} else {
			Bundle bundle = new Bundle();
			// LockActivity receives is_begin = 0 in its extras on this path.
			bundle.putInt("is_begin", 0);
			final Intent it = new Intent(this, LockActivity.class); // 你要转向的Activity
			it.putExtras(bundle);
			final Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					startActivity(it); // 执行
					finish();
					timer.cancel(); // 只执行一次，结束定时器线程
				}
			};
			timer.schedule(task, 1000); // 1秒后
		}
	}

}
