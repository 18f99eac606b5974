/*
 * Holds a result code and description read from the object under key "d", with "a" as the code and
 * "b" as the text.
 */
package com.evreno.kzad;

import org.json.JSONObject;

/**
 * 结果类
 * 
 */
class ResponseResult implements JsonBean {

	public int resultCode = -1;

	@Override
	public String getJsonKey() {
		return "d";
	}
	
	public String description;

	@Override
	public void parseJson(JSONObject json) {
		try {
			// A missing "a" leaves -1. If getInt fails, the exception is printed and description
			// stays unset.
			resultCode = json.isNull("a") ? -1 : json.getInt("a");
			description = json.isNull("b") ? null : json.getString("b");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public String toString() {
		return "Result [resultCode=" + resultCode + ", description="
				+ description + "]";
	}
}
