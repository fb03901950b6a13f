/*
 * Keeps one process-wide list of open activities so that all of them can be finished at once.
 * getInstance creates the single manager lazily under a lock, addActivity skips duplicates, and
 * clearAllActivity finishes every listed activity that is not already finishing, then empties the
 * list.
 */
package com.alvatix.susannursing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有活动管理
 */
public class MyActivityManager {

	private static MyActivityManager instance;

	private final List<Activity> activityList = new ArrayList<Activity>();

	public static synchronized MyActivityManager getInstance() {
		if (instance == null) {
			instance = new MyActivityManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}

	/** 结束所有活动 */
	public void clearAllActivity() {
		// finish() 会回调 removeActivity，所以遍历副本
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
