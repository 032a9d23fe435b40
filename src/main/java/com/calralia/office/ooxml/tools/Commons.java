package com.calralia.office.ooxml.tools;

import org.json.JSONException;
import org.json.JSONObject;

public class Commons {

	/**
	 * Puts the value under the key of the JSON object. A null value is not put.
	 *
	 * @param object
	 *  The JSON object to put the value into.
	 *
	 * @param key
	 *  The key of the value.
	 *
	 * @param value
	 *  The value, or null.
	 *
	 * @throws
	 *  JSONException if the value is not a valid JSON value.
	 */
	public static void jsonPut(JSONObject object, String key, Object value) throws JSONException {
		if(null != value)
			object.put(key, value);
	}
}
