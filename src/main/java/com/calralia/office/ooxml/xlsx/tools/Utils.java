package com.calralia.office.ooxml.xlsx.tools;

import com.calralia.office.ooxml.xlsx.XlsxOperationDocument;

import org.json.JSONException;
import org.json.JSONObject;
import org.xlsx4j.sml.CTColor;

public class Utils {

	// The default indexed colours of ECMA-376 Part 1, 18.8.27.
	private static final String[] INDEXED_COLORS = {
		"000000", "FFFFFF", "FF0000", "00FF00", "0000FF", "FFFF00", "FF00FF", "00FFFF",
		"000000", "FFFFFF", "FF0000", "00FF00", "0000FF", "FFFF00", "FF00FF", "00FFFF",
		"800000", "008000", "000080", "808000", "800080", "008080", "C0C0C0", "808080",
		"9999FF", "993366", "FFFFCC", "CCFFFF", "660066", "FF8080", "0066CC", "CCCCFF",
		"000080", "FF00FF", "FFFF00", "00FFFF", "800080", "800000", "008080", "0000FF",
		"00CCFF", "CCFFFF", "CCFFCC", "FFFF99", "99CCFF", "FF99CC", "CC99FF", "FFCC99",
		"3366FF", "33CCCC", "99CC00", "FFCC00", "FF9900", "FF6600", "666699", "969696",
		"003366", "339966", "003300", "333300", "993300", "993366", "333399", "333333"
	};

	/**
	 * Creates the JSON colour of an indexed colour, looked up in the default indexed palette.
	 *
	 * @param operationDocument
	 *  The document of the colour.
	 *
	 * @param color
	 *  The model colour.
	 *
	 * @return
	 *  A JSON object {"type":"rgb","value":"RRGGBB"}, or null if the colour can't be resolved.
	 *
	 * @throws
	 *  JSONException if an error occurs.
	 */
	public static JSONObject createColor(XlsxOperationDocument operationDocument, CTColor color) throws JSONException {
		Long indexed = color.getIndexed();
		if((null == indexed) || indexed.longValue() < 0 || indexed.longValue() >= INDEXED_COLORS.length)
			return null;

		JSONObject jsonColor = new JSONObject();
		jsonColor.put("type", "rgb");
		jsonColor.put("value", INDEXED_COLORS[indexed.intValue()]);
		return jsonColor;
	}
}
