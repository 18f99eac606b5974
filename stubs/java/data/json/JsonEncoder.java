package data.json;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the encoder of Chartboost's JSON library: the object's JSON text as UTF-8 bytes.
 */
public class JsonEncoder {
	public byte[] encode(JsonObject object) {
		return object.json.toString().getBytes(StandardCharsets.UTF_8);
	}
}
