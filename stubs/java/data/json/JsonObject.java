package data.json;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the JSON object of Chartboost's JSON library; hands on to org.json.
 */
public class JsonObject {
	final JSONObject json = new JSONObject();

	public void put(String key, Object value) {
		try {
			json.put(key, value);
		} catch (JSONException ex) {
			throw new IllegalArgumentException(ex);
		}
	}
}
