// Stand-in for Tencent XG push's XGPushBaseReceiver: onReceive dispatches the push broadcasts to the callbacks.
//   ACTION_PUSH_MESSAGE + EXTRA_CONTENT                          -> onTextMessage
//   ACTION_FEEDBACK + EXTRA_TYPE (TYPE_*, default TYPE_CLICKED)  -> the matching result callback; extras
//   EXTRA_ERROR_CODE (int), EXTRA_TOKEN, EXTRA_TAG, EXTRA_CUSTOM_CONTENT, EXTRA_ACTION_TYPE (long, default 0 = clicked).
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {
	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
	public static final String EXTRA_TYPE = "type", EXTRA_ERROR_CODE = "error_code", EXTRA_TOKEN = "token", EXTRA_TAG = "tag",
			EXTRA_CONTENT = "content", EXTRA_CUSTOM_CONTENT = "custom_content", EXTRA_ACTION_TYPE = "action_type";
	public static final int TYPE_REGISTER = 1, TYPE_UNREGISTER = 2, TYPE_SET_TAG = 3, TYPE_DELETE_TAG = 4, TYPE_CLICKED = 5,
			TYPE_SHOWED = 6;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
			// The text message here carries only the content, while the SDK's XGPushTextMessage
			// also gives a title and custom content.
			onTextMessage(context, new XGPushTextMessage(intent.getStringExtra(EXTRA_CONTENT)));
			return;
		}
		if (!ACTION_FEEDBACK.equals(intent.getAction())) return;
		int error = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
		switch (intent.getIntExtra(EXTRA_TYPE, TYPE_CLICKED)) {
		case TYPE_REGISTER: onRegisterResult(context, error, new XGPushRegisterResult(intent.getStringExtra(EXTRA_TOKEN))); break;
		case TYPE_UNREGISTER: onUnregisterResult(context, error); break;
		case TYPE_SET_TAG: onSetTagResult(context, error, intent.getStringExtra(EXTRA_TAG)); break;
		case TYPE_DELETE_TAG: onDeleteTagResult(context, error, intent.getStringExtra(EXTRA_TAG)); break;
		case TYPE_CLICKED: onNotifactionClickedResult(context, new XGPushClickedResult(
				intent.getStringExtra(EXTRA_CUSTOM_CONTENT), intent.getLongExtra(EXTRA_ACTION_TYPE, 0L))); break;
		// The showed result is empty in this stub, unlike the SDK's, which carries the shown
		// notification's title and content.
		case TYPE_SHOWED: onNotifactionShowedResult(context, new XGPushShowedResult()); break;
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
