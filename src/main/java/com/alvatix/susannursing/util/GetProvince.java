/*
 * Returns the "provinces" array of area.json as Province objects, or an empty list if the asset
 * cannot be read.
 */
package com.alvatix.susannursing.util;

import android.content.Context;

import com.alvatix.susannursing.bean.Province;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取省份列表
 */
public class GetProvince {

	public List<Province> getProvinces(Context context) {
		return AreaData.read(context, "provinces", new TypeToken<List<Province>>(){}.getType());
	}
}
