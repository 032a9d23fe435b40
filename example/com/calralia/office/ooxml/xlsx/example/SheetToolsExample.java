/*
 * Loads the .xlsx named by the first argument and applies the "sheet", "column" and "row" groups
 * of the JSON third argument to the sheet at the zero-based index given second. It then saves the
 * workbook to the fourth argument. updateBookView runs after the three apply calls and before
 * saving, so the saved book views reflect sheet states changed by the attributes. Each sheet's
 * attributes are then read back with the matching create methods and printed.
 */
package com.calralia.office.ooxml.xlsx.example;

import com.calralia.office.ooxml.xlsx.XlsxOperationDocument;
import com.calralia.office.ooxml.xlsx.tools.SheetUtils;

import java.io.File;

import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.json.JSONObject;
import org.xlsx4j.sml.Sheet;
import org.xlsx4j.sml.Workbook;
import org.xlsx4j.sml.Worksheet;

/**
 * The library's example: applies sheet, column and row attributes to one sheet of an .xlsx
 * file, saves the workbook, and prints the attributes of every sheet.
 *
 * Arguments: in.xlsx sheetIndex '{"sheet":{...},"column":{...},"row":{...}}' out.xlsx
 */
public class SheetToolsExample {

	public static void main(String[] args) throws Exception {
		XlsxOperationDocument operationDocument = new XlsxOperationDocument(SpreadsheetMLPackage.load(new File(args[0])));
		SpreadsheetMLPackage spreadsheetMLPackage = operationDocument.getPackage();
		Workbook workbook = spreadsheetMLPackage.getWorkbookPart().getContents();
		int sheetIndex = Integer.parseInt(args[1]);
		JSONObject attrs = new JSONObject(args[2]);

		Worksheet worksheet = spreadsheetMLPackage.getWorkbookPart().getWorksheet(sheetIndex).getContents();
		// optJSONObject yields null for a group absent from the attributes, and that null is what
		// the apply call receives.
		SheetUtils.applySheetProperties(workbook, sheetIndex, worksheet, attrs.optJSONObject("sheet"));
		SheetUtils.applyWorksheetColumnProperties(operationDocument, worksheet, attrs.optJSONObject("column"));
		SheetUtils.applyWorksheetRowProperties(operationDocument, worksheet, attrs.optJSONObject("row"));
		SheetUtils.updateBookView(workbook);
		spreadsheetMLPackage.save(new File(args[3]));

		// The sheet count comes from the workbook's sheet list, so every sheet is printed, not
		// only the one that was changed.
		for(int i=0; i<workbook.getSheets().getSheet().size(); i++) {
			Sheet sheet = SheetUtils.getSheet(spreadsheetMLPackage, i);
			Worksheet sheetWorksheet = spreadsheetMLPackage.getWorkbookPart().getWorksheet(i).getContents();
			System.out.println(sheet.getName());
			System.out.println("  sheet:  " + SheetUtils.createWorksheetProperties(sheet, sheetWorksheet));
			System.out.println("  column: " + SheetUtils.createWorksheetColumnProperties(operationDocument, sheetWorksheet));
			System.out.println("  row:    " + SheetUtils.createWorksheetRowProperties(sheetWorksheet));
		}
	}
}
