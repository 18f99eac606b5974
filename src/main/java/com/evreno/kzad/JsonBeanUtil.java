/*
 * Builds JsonBean objects from JSON text by reflection. Each method makes a throwaway instance
 * only to read its getJsonKey, then parses the object or array stored under that key. Any JSON or
 * reflection failure is printed and turned into null.
 */
package com.evreno.kzad;

import java.lang.reflect.Array;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonBeanUtil {
	// 以JVM类型描述符为键的基本类型表
	public static Map primitiveTypes = new HashMap();
	static {
		primitiveTypes.put("Z", Boolean.TYPE);
		primitiveTypes.put("B", Byte.TYPE);
		primitiveTypes.put("C", Character.TYPE);
		primitiveTypes.put("D", Double.TYPE);
		primitiveTypes.put("F", Float.TYPE);
		primitiveTypes.put("I", Integer.TYPE);
		primitiveTypes.put("J", Long.TYPE);
		primitiveTypes.put("S", Short.TYPE);
	}

	/**
	 * clazz needs an accessible no-arg constructor and must implement JsonBean. Example: with
	 * ResponseResult (key "d"), {"d":{"a":0,"b":"ok"}} yields resultCode 0 and description "ok".
	 * It returns null for null input, for a missing or null key, or on any failure.
	 */
	public static JsonBean parseObject(Class clazz, String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JsonBean result = (JsonBean) clazz.newInstance();
			if (!jsonObject.isNull(result.getJsonKey())) {
				result.parseJson(jsonObject.getJSONObject(result.getJsonKey()));
			} else {
				return null;
			}
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static JsonBean[] parseArray(Class clazz, String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			JsonBean result = (JsonBean) clazz.newInstance();
			if (!jsonObject.isNull(result.getJsonKey())) {
				JSONArray array = jsonObject.getJSONArray(result.getJsonKey());
				JsonBean[] beans = null;
				if (array != null) {
					// Creates the array with clazz as its element type, so callers can cast the
					// result to the concrete bean array type.
					beans = (JsonBean[]) Array.newInstance(clazz,
							array.length());
					for (int i = 0; i < array.length(); i++) {
						// Makes a fresh instance for each element so that no bean is shared
						// between slots.
						result = (JsonBean) clazz.newInstance();
						result.parseJson(array.getJSONObject(i));
						beans[i] = result;
					}
				}
				return beans;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		return null;
	}
}
