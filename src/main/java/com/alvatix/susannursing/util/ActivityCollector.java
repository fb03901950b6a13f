/*
 * Holds a static, process-wide list to which activities are appended through addAvtivity.
 */
package com.alvatix.susannursing.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动过的活动集合
 */
public class ActivityCollector {

	public static List<Activity> activities = new ArrayList<Activity>();

	public static void addAvtivity(Activity activity) {
		activities.add(activity);
	}
}
