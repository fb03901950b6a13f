/*
 * Shared base for the app's screens. Each subclass sets activity, R_layout_id and optionally
 * request_login in its constructor, and onCreate then builds the layout, injects views, and calls
 * initData only when a network is available and, if required, the user is logged in. Every
 * instance registers itself with MyActivityManager on create and removes itself on finish and
 * destroy. onStop and onResume work together through is_lock to send the user to LockActivity when
 * the app returns after leaving the foreground or after the screen turned off, provided the
 * "is_have_lock" preference is "yes".
 */
package com.alvatix.susannursing;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;
import android.view.Menu;
import android.view.Window;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.alvatix.susannursing.spotdialog.SpotsDialog;
import com.alvatix.susannursing.userinfo.LoginActivity;
import com.alvatix.susannursing.util.ActivityCollector;
import com.alvatix.susannursing.util.MySharedPreference;
import com.alvatix.susannursing.util.Tools;
import com.lidroid.xutils.ViewUtils;

import java.util.List;

public abstract class BaseActivity extends Activity {
	
	/**
	 * Layout resource passed to setContentView in initLayout; it must be set in the subclass
	 * constructor, before onCreate runs.
	 */
	public int R_layout_id;
	
	/**
	 * Set by subclasses to themselves; used as the view injection target, the dialog context, and
	 * in the LockActivity type checks.
	 */
	public Activity activity;
	public SpotsDialog loadingDialog;
	
	public int is_begin = 1 ;									//默认需要跳转锁屏页面
	public Message msg = new Message() ;
	
	public boolean request_login = false ;					//请求是否需要先登陆，如果需要，则执行特定的方法，否则执行activity_to_do方法
	
	public String INTERFACE = "" ;							//接口连接
	
	/**
	 * Set true in onStop when the app left the foreground or the screen is off, then read and
	 * cleared in onResume.
	 */
	public boolean is_lock = false ;						//是否需要锁屏
	
	/**
	 * When true at the next onResume, it skips the lock redirect once; onResume resets it to
	 * false.
	 */
	public boolean is_not_need_to_lock = false ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this call precedes
		// setContentView in initLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);				//竖屏幕显示	
		//当前启动的主Activity，加入集合管理
		ActivityCollector.addAvtivity(this);
		
		//初始化页面布局及参数设置
		initLayout();
		
		if (isNetWork()) {													    //网络不正常时不执行后面的方法					
			// With request_login false, initData runs unconditionally; otherwise a logged-out user
			// is sent to LoginActivity and this screen finishes.
			if (request_login == false) {
				activity_to_do();
			}else {
				if (is_login() == true) {										//如果登录了
					activity_to_do();
				} else {		
					not_login();
				}
		     }
		} else {
			Toast.makeText(getApplicationContext(), "网络无连接，请打开网络", Toast.LENGTH_SHORT).show();
		}
		
		//所有活动管理
		MyActivityManager.getInstance().addActivity(this);
		
	}
	
	/**
	 * 初始化页面布局及参数设置
	 */
	public void initLayout(){
		//诸如百度地图等特殊工具类注册
		SDKInitializer.initialize(getApplicationContext());
		//获取基础布局
		setContentView(R_layout_id);
		// Injection runs after setContentView so annotated fields resolve against this layout, and
		// initLayoutParams below can already use them.
		ViewUtils.inject(activity);
		//等待加载框
		loadingDialog = new SpotsDialog(activity, R.style.SpotsDialogDefault);
		//初始化页面特殊元素的参数值，如栏目宽度等
		initLayoutParams();
	}
	
	/**
	 * 菜单选项
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating any items.
		return true;
	}
	
	protected abstract void initData() ;
	
	/**
	 * 是否有网络
	 * @return
	 */
	protected boolean isNetWork() {
		return  Tools.isNetworkAvailable(getApplicationContext());
	}
	
	/**
	 * 是否已经登录
	 */
	public boolean is_login() {
		return Tools.IS_LOGIN(this);
	}
	
	/**
	 * 若未登录
	 */
	public void not_login() {
		// Shows a toast, opens LoginActivity and finishes this screen, so initData is never
		// called.
		Toast.makeText(getApplicationContext(), "您未登陆请先登陆", Toast.LENGTH_SHORT).show();
		Intent it = new Intent() ;
		it.setClass(getApplicationContext(), LoginActivity.class) ;
		startActivity(it);
		finish(); 
	}
	
	/**
	 * 需要做的操作在这个方法内
	 */
	public void activity_to_do() {
		initData();
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		//判断是否日后跳转至锁屏页面：是否开启锁屏程序，当前页面是否为锁屏页面
		if ( 	"yes".equals(MySharedPreference.get("is_have_lock", "-1", getApplicationContext())) 
				&& is_lock == true && is_not_need_to_lock != true && !(activity instanceof LockActivity)) {
				// The type check keeps LockActivity from opening itself; is_begin 1 with no
				// from_way extra makes LockActivity simply finish on a correct code, returning
				// here.
				Intent it = new Intent() ;
				Bundle bundle = new Bundle() ;
				bundle.putInt("is_begin", 1);
				it.putExtras(bundle);
				it.setClass(getApplicationContext(), LockActivity.class) ;
			startActivity(it);
		}	
		// Both flags are cleared after every resume, so a later redirect needs a fresh onStop to
		// set is_lock again.
		is_lock = false ;
		is_not_need_to_lock = false ;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyActivityManager.getInstance().removeActivity(this);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		//判断程序是否在前台运行及是否处于锁屏状态
		if(!isAppOnForeground()||!isLockScreen()){
			is_lock = true ;
			//判断锁屏程序是否开启
			if(	"yes".equals(MySharedPreference.get("is_have_lock", "-1", getApplicationContext())) 
					&& is_lock == true && is_not_need_to_lock != true && !(activity instanceof LockActivity)) {
				//返回栈顶一个任务，指定的是LockActivity
				MySharedPreference.save("topActivity", "LockActivity", activity);
			}
		}
	}
	
	//判断是否处于锁屏状态
	public boolean isLockScreen(){
		PowerManager pm = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);
		boolean is_screen_on = pm.isScreenOn();             //如果为true，则表示屏幕正常显示，
		             				//如果为false，则表示屏幕锁住
		return is_screen_on;
	}

	//判断程序是否在前台运行
	public boolean isAppOnForeground(){
		String packageName = getApplicationContext().getPackageName();
		ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
		//获取所有运行程序信息
		List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		// A null process list is treated as being in the background.
		if(appProcessInfos == null){
			return false;
		}
		// Only a process named after the package with importance IMPORTANCE_FOREGROUND counts; any
		// other importance counts as background.
		for(final RunningAppProcessInfo appProcessInfo : appProcessInfos){
				//importance  则表示 该进程在前台运行，有用户可见的activity
			if(appProcessInfo.processName.equals(packageName) && appProcessInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void finish() {
		// Removal happens here as well as in onDestroy, so the manager drops the screen as soon as
		// it finishes.
		MyActivityManager.getInstance().removeActivity(this);
		super.finish();
	}
	
	
	//设置组件属性初始化
	public void initLayoutParams(){
	}
}
