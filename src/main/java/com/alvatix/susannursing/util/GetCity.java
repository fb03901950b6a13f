/*
 * Returns the "cities" array of area.json as City objects, or an empty list if the asset cannot be
 * read.
 */
package com.alvatix.susannursing.util;

import android.content.Context;

import com.alvatix.susannursing.bean.City;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * 获取城市列表
 */
public class GetCity {

	public List<City> getCity(Context context) {
		return AreaData.read(context, "cities", new TypeToken<List<City>>(){}.getType());
	}
}
