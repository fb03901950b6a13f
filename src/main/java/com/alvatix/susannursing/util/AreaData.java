/*
 * Reads one top-level array from the bundled area.json asset and converts it with Gson to a list
 * of the requested element type.
 */
package com.alvatix.susannursing.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 读取省市区数据（assets/area.json）
 */
class AreaData {

	static <T> List<T> read(Context context, String key, Type type) {
		try {
			InputStreamReader reader = new InputStreamReader(context.getAssets().open("area.json"), "UTF-8");
			Gson gson = new Gson();
			JsonObject json = gson.fromJson(reader, JsonObject.class);
			reader.close();
			// A missing key makes json.get return null, which Gson turns into a null result. A
			// read or parse error returns an empty list instead.
			return gson.fromJson(json.get(key), type);
		} catch (Exception e) {
			e.printStackTrace();
			return new ArrayList<T>();
		}
	}
}
