// Stand-in for Tencent XG push's XGPushClickedResult: a notification was clicked (action type 0) or deleted.
package com.tencent.android.tpush;

public class XGPushClickedResult {
	public static final long NOTIFACTION_DELETED_TYPE = 2;

	private final String customContent;
	private final long actionType;

	public XGPushClickedResult(String customContent, long actionType) {
		this.customContent = customContent;
		this.actionType = actionType;
	}

	public String getCustomContent() {
		return customContent;
	}

	public long getActionType() {
		return actionType;
	}

	@Override
	public String toString() {
		return "XGPushClickedResult[actionType=" + actionType + ", customContent=" + customContent + "]";
	}
}
