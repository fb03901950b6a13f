// Stand-in for Tencent XG push's XGPushManager: registerPush makes the device token if absent and reports the
// registration to the app's push receiver (a FEEDBACK broadcast, see XGPushBaseReceiver).
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {
	public static void registerPush(Context context) {
		String token = XGPushConfig.makeToken(context);
		context.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER)
				.putExtra(XGPushBaseReceiver.EXTRA_TOKEN, token));
	}
}
