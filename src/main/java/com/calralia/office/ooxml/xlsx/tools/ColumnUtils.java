package com.calralia.office.ooxml.xlsx.tools;

import com.calralia.office.ooxml.xlsx.XlsxOperationDocument;

/**
 * Column width conversions after ECMA-376 Part 1, 18.3.1.13, with 96 pixels per inch and the
 * maximum digit width of 7 pixels of the default font (Calibri 11).
 */
public class ColumnUtils {

	/**
	 * Converts a column width in 1/100 mm to the character width that is stored in the sheet.
	 *
	 * @param operationDocument
	 *  The document of the column.
	 *
	 * @param width
	 *  The width in 1/100 mm.
	 *
	 * @return
	 *  The stored width in characters, or null if the width is not a number.
	 */
	public static Double columnWidthToCharacter(XlsxOperationDocument operationDocument, Object width) {
		if(!(width instanceof Number))
			return null;

		long pixels = Math.round(((Number)width).doubleValue() * 96.0 / 2540.0);
		return Double.valueOf(Math.floor(pixels / 7.0 * 256) / 256);
	}

	/**
	 * Converts a stored column width in characters to 1/100 mm.
	 *
	 * @param operationDocument
	 *  The document of the column.
	 *
	 * @param width
	 *  The stored width in characters.
	 *
	 * @return
	 *  The width in 1/100 mm.
	 */
	public static int excelColumnWidthTo100thmm(XlsxOperationDocument operationDocument, double width) {
		double pixels = Math.floor((256 * width + Math.floor(128 / 7.0)) / 256 * 7);
		return (int)Math.round(pixels * 2540.0 / 96.0);
	}
}
