/*
 * Contract for objects that JsonBeanUtil builds from a server response.
 */
package com.evreno.kzad;

import org.json.JSONObject;

/**
 * 可由JsonBeanUtil解析的对象：getJsonKey为它在应答中的键，parseJson读取该键下的对象。
 */
public interface JsonBean {
	String getJsonKey();

	void parseJson(JSONObject json);
}
