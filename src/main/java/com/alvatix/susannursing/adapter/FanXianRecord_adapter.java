package com.alvatix.susannursing.adapter;

import android.app.Activity;

import com.alvatix.susannursing.bean.FanXianRecord;

import java.util.List;

/**
 * Cash-back records are shown like withdrawal records (FanXianRecord extends TiXianRecord).
 */
public class FanXianRecord_adapter extends TixianRecord_adapter {

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public FanXianRecord_adapter(Activity activity, List<FanXianRecord> list) {
		super(activity, (List) list);
	}
}
