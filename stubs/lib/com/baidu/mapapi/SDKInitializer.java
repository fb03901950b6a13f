// Stand-in for the Baidu map SDK's SDKInitializer: the stand-in map needs no engine, so initialize only records the call.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	private static boolean initialized;

	public static void initialize(Context context) {
		initialized = true;
	}

	public static boolean isInitialized() {
		return initialized;
	}
}
