/*
 * Returns the "regions" array of area.json as Region objects, or an empty list if the asset cannot
 * be read.
 */
package com.alvatix.susannursing.util;

import android.content.Context;

import com.alvatix.susannursing.bean.Region;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取区县列表
 */
public class GetRegion {

	public List<Region> getRegion(Context context) {
		return AreaData.read(context, "regions", new TypeToken<List<Region>>(){}.getType());
	}
}
