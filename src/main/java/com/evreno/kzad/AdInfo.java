/*
 * Fills its public fields from one JSON object through parseJson; getJsonKey names the array the
 * items sit under, for the generic JsonBean parser.
 */
package com.evreno.kzad;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一条酷仔广告，广告列表应答 {"c":[{...}, ...]} 中的一项。
 * 键：a 编号，b 名称，c 标题，d 图标地址，e 截图地址（以;分隔），f 说明，g 展示样式，
 * h 按钮文字，i 参数（k=v|k=v），j 消息类型，k 位置，l 延迟（毫秒），m 文件大小（字节），
 * n 文件名，o 下载地址，p 是否使用代理。
 */
public class AdInfo implements JsonBean, Serializable {
	private static final long serialVersionUID = 1L;

	public int adId;
	public String adName;
	public String title;
	public String iconUrl;
	public String shotUrls;
	public String layoutContent;
	public int showStyle;
	public String buttonText;
	public String paramsString;
	public int msgType;
	public int position;
	public int delay;
	public int fileSize;
	public String fileName;
	public String downloadUrl;
	public boolean useProxy;

	@Override
	public String getJsonKey() {
		return "c";
	}

	@Override
	public void parseJson(JSONObject json) {
		// A missing id becomes -1, while the missing numbers and flags below become 0 and false.
		adId = json.optInt("a", -1);
		adName = text(json, "b");
		title = text(json, "c");
		iconUrl = text(json, "d");
		shotUrls = text(json, "e");
		layoutContent = text(json, "f");
		showStyle = json.optInt("g");
		buttonText = text(json, "h");
		paramsString = text(json, "i");
		msgType = json.optInt("j");
		position = json.optInt("k");
		delay = json.optInt("l");
		fileSize = json.optInt("m");
		fileName = text(json, "n");
		downloadUrl = text(json, "o");
		useProxy = json.optBoolean("p");
	}

	private static String text(JSONObject json, String key) {
		// Absent keys and JSON null both give null rather than text; other values, numbers
		// included, come back in their string form.
		return json.isNull(key) ? null : json.optString(key);
	}
}
