package com.calralia.office.ooxml.xlsx;

import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.xlsx4j.jaxb.Context;
import org.xlsx4j.sml.CTSheetFormatPr;
import org.xlsx4j.sml.Worksheet;

/**
 * The spreadsheet document that the operations work on.
 */
public class XlsxOperationDocument {

	private final SpreadsheetMLPackage spreadsheetMLPackage;

	public XlsxOperationDocument(SpreadsheetMLPackage spreadsheetMLPackage) {
		this.spreadsheetMLPackage = spreadsheetMLPackage;
	}

	public SpreadsheetMLPackage getPackage() {
		return spreadsheetMLPackage;
	}

	/**
	 * Returns the effective default column width of the worksheet in characters.
	 *
	 * @param worksheet
	 *  The worksheet to return the default column width of.
	 *
	 * @return
	 *  The defaultColWidth of the sheet format properties when it is set and not 0, otherwise
	 *  the baseColWidth (8 when absent) plus the padding of 5 pixels expressed in characters
	 *  of 7 pixels (ECMA-376 Part 1, 18.3.1.81). A defaultColWidth of 0 marks hidden default
	 *  columns, and the width before hiding is kept in baseColWidth.
	 */
	public double getDefaultColumnWidth(Worksheet worksheet) {
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();
		if(null == sheetFormatPr)
			sheetFormatPr = Context.getsmlObjectFactory().createCTSheetFormatPr();

		Double defaultColWidth = sheetFormatPr.getDefaultColWidth();
		if((null != defaultColWidth) && defaultColWidth.doubleValue() != 0)
			return defaultColWidth.doubleValue();

		return sheetFormatPr.getBaseColWidth() + 5.0 / 7;
	}
}
