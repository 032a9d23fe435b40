/*
 * Checks SheetUtils against a fresh two-sheet package built before each test. Attributes are
 * applied as JSON to the first sheet, and the resulting model objects are inspected or read back
 * as JSON. apply, sheetView and read all use index 0 and the worksheet kept from setup, so the
 * assertions concern the sheet "One". The second sheet gives book views a visible sheet to move
 * to.
 */
package com.calralia.office.ooxml.xlsx.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.calralia.office.ooxml.xlsx.XlsxOperationDocument;

import java.util.List;

import org.docx4j.openpackaging.packages.SpreadsheetMLPackage;
import org.docx4j.openpackaging.parts.PartName;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.xlsx4j.sml.CTBookView;
import org.xlsx4j.sml.CTPane;
import org.xlsx4j.sml.CTSelection;
import org.xlsx4j.sml.CTSheetFormatPr;
import org.xlsx4j.sml.STPane;
import org.xlsx4j.sml.STSheetState;
import org.xlsx4j.sml.SheetView;
import org.xlsx4j.sml.Workbook;
import org.xlsx4j.sml.Worksheet;

class SheetUtilsTest {

	private SpreadsheetMLPackage spreadsheetMLPackage;
	private XlsxOperationDocument operationDocument;
	private Workbook workbook;
	private Worksheet worksheet;

	@BeforeEach
	void createWorkbook() throws Exception {
		spreadsheetMLPackage = SpreadsheetMLPackage.createPackage();
		worksheet = spreadsheetMLPackage.createWorksheetPart(new PartName("/xl/worksheets/sheet1.xml"), "One", 1).getContents();
		spreadsheetMLPackage.createWorksheetPart(new PartName("/xl/worksheets/sheet2.xml"), "Two", 2);
		operationDocument = new XlsxOperationDocument(spreadsheetMLPackage);
		workbook = spreadsheetMLPackage.getWorkbookPart().getContents();
	}

	private void apply(String json) {
		SheetUtils.applySheetProperties(workbook, 0, worksheet, new JSONObject(json));
	}

	private SheetView sheetView() {
		return worksheet.getSheetViews().getSheetView().get(0);
	}

	private JSONObject read() {
		return SheetUtils.createWorksheetProperties(SheetUtils.getSheet(spreadsheetMLPackage, 0), worksheet);
	}

	@Test
	void getSheetReturnsTheSheetAtTheIndex() {
		assertEquals("Two", SheetUtils.getSheet(spreadsheetMLPackage, 1).getName());
	}

	@Test
	void hidesShowsLocksAndUnlocks() {
		apply("{\"visible\":false,\"locked\":true}");
		assertEquals(STSheetState.HIDDEN, SheetUtils.getSheet(spreadsheetMLPackage, 0).getState());
		assertTrue(worksheet.getSheetProtection().isSheet());

		apply("{\"visible\":true,\"locked\":false}");
		assertEquals(STSheetState.VISIBLE, SheetUtils.getSheet(spreadsheetMLPackage, 0).getState());
		assertFalse(worksheet.getSheetProtection().isSheet());
	}

	@Test
	void keepsAHiddenSheetHiddenWithoutVisible() {
		apply("{\"visible\":false}");
		apply("{\"zoom\":1.5}");
		assertEquals(STSheetState.HIDDEN, SheetUtils.getSheet(spreadsheetMLPackage, 0).getState());
	}

	@Test
	void appliesZoomGridAndScroll() {
		apply("{\"zoom\":1.25,\"showGrid\":false,\"scrollLeft\":2,\"scrollTop\":3}");
		// Zoom is a factor, so 1.25 is stored as zoomScale 125; scrollLeft 2 and scrollTop 3 are a
		// zero-based column and row, written as topLeftCell C4.
		assertEquals(125, sheetView().getZoomScale());
		assertFalse(sheetView().isShowGridLines());
		assertEquals("C4", sheetView().getTopLeftCell());

		apply("{\"scrollLeft\":0,\"scrollTop\":0}");
		// Scrolling back to the origin removes topLeftCell rather than writing A1.
		assertNull(sheetView().getTopLeftCell());
	}

	@Test
	void appliesPanesAndDropsThemWithBothSplitsZero() {
		apply("{\"splitMode\":\"split\",\"splitWidth\":2540,\"splitHeight\":5080,\"activePane\":\"bottomRight\",\"scrollRight\":1,\"scrollBottom\":2,\"activeCell\":[3,4]}");
		CTPane pane = sheetView().getPane();
		// In split mode the sizes are in 1/100 mm and are stored at 1440 per inch: splitWidth
		// 2540, one inch, gives xSplit 1440, and 5080 gives 2880.
		assertEquals(1440, pane.getXSplit());
		assertEquals(2880, pane.getYSplit());
		assertEquals(STPane.BOTTOM_RIGHT, pane.getActivePane());
		// scrollRight 1 and scrollBottom 2 give the pane's top-left cell B3, and the selection
		// takes the active pane bottomRight.
		assertEquals("B3", pane.getTopLeftCell());
		assertEquals(STPane.BOTTOM_RIGHT, sheetView().getSelection().get(0).getPane());

		apply("{\"splitMode\":\"frozen\",\"splitWidth\":1,\"splitHeight\":2}");
		// The pane fetched above is updated in place, and in frozen mode the split values are kept
		// as given.
		assertEquals(1, pane.getXSplit());
		assertEquals(2, pane.getYSplit());

		apply("{\"splitWidth\":0,\"splitHeight\":0}");
		// With both splits 0 the pane is removed and the selection list is emptied.
		assertNull(sheetView().getPane());
		assertTrue(sheetView().getSelection().isEmpty());
	}

	@Test
	void appliesSelectionAndCollapsesItToAnActiveCellOutside() {
		apply("{\"selectedRanges\":[{\"start\":[1,1],\"end\":[2,2]},{\"start\":[4,4],\"end\":[5,5]}],\"activeCell\":[5,5],\"activeIndex\":1}");
		CTSelection selection = sheetView().getSelection().get(0);
		// Ranges [1,1]-[2,2] and [4,4]-[5,5] are zero-based [column,row] pairs written as B2:C3
		// and E5:F6, and activeIndex 1 becomes activeCellId.
		assertEquals(List.of("B2:C3", "E5:F6"), selection.getSqref());
		assertEquals("F6", selection.getActiveCell());
		assertEquals(1, selection.getActiveCellId());

		// A1 lies outside both ranges, so the same CTSelection collapses to that single cell.
		apply("{\"activeCell\":[0,0]}");
		assertEquals(List.of("A1"), selection.getSqref());
		assertEquals("A1", selection.getActiveCell());
	}

	@Test
	void bookViewsMoveOffHiddenOrMissingSheets() {
		CTBookView bookView = workbook.getBookViews().getWorkbookView().get(0);
		// firstSheet 5 points past the two sheets, and hiding sheet 0 leaves sheet 1 as the only
		// visible one, so activeTab and firstSheet both move to 1.
		bookView.setFirstSheet(Long.valueOf(5));
		apply("{\"visible\":false}");
		SheetUtils.updateBookView(workbook);
		assertEquals(1, bookView.getActiveTab());
		assertEquals(1, bookView.getFirstSheet());

		workbook.setBookViews(null);
		SheetUtils.updateBookView(workbook);
		assertEquals(1, workbook.getBookViews().getWorkbookView().size());
	}

	@Test
	void readsTheAttributesBack() {
		// A fresh sheet has no sheet attributes to report, so the result is null rather than an
		// empty object.
		assertNull(SheetUtils.createSheetProperties(SheetUtils.getSheet(spreadsheetMLPackage, 0)));
		apply("{\"visible\":false,\"locked\":true,\"zoom\":1.5,\"showGrid\":false,\"scrollLeft\":1,\"scrollTop\":2,"
			+ "\"splitMode\":\"frozen\",\"splitWidth\":1,\"splitHeight\":2,\"activePane\":\"bottomRight\",\"scrollRight\":3,\"scrollBottom\":4,"
			+ "\"selectedRanges\":[{\"start\":[3,4],\"end\":[5,6]}],\"activeCell\":[4,5],\"activeIndex\":0}");
		// With defaultGridColor false, colorId 10 is expected as FF0000, which is entry 10 of the
		// indexed palette in Utils.
		sheetView().setDefaultGridColor(false);
		sheetView().setColorId(Long.valueOf(10));
		JSONObject expected = new JSONObject("{\"visible\":false,\"locked\":true,\"zoom\":1.5,\"showGrid\":false,\"scrollLeft\":1,\"scrollTop\":2,"
			+ "\"splitMode\":\"frozen\",\"splitWidth\":1,\"splitHeight\":2,\"activePane\":\"bottomRight\",\"scrollRight\":3,\"scrollBottom\":4,"
			+ "\"selectedRanges\":[{\"start\":[3,4],\"end\":[5,6]}],\"activeCell\":[4,5],\"activeIndex\":0,"
			+ "\"gridColor\":{\"type\":\"rgb\",\"value\":\"FF0000\"}}");
		// similar compares JSON content regardless of key order, and the actual attributes serve
		// as the failure message.
		assertTrue(expected.similar(read()), read().toString());

		apply("{\"splitMode\":\"split\",\"splitWidth\":2540,\"splitHeight\":0}");
		// colorId 64 is past the 64-entry palette, so no gridColor appears; with splitHeight 0,
		// only splitWidth is reported and splitMode is not.
		sheetView().setColorId(Long.valueOf(64));
		JSONObject attrs = read();
		assertEquals(2540, attrs.getInt("splitWidth"));
		assertFalse(attrs.has("splitMode") || attrs.has("splitHeight") || attrs.has("gridColor"));
	}

	@Test
	void appliesDefaultColumnWidthAndHiding() {
		SheetUtils.applyWorksheetColumnProperties(operationDocument, worksheet, new JSONObject("{\"width\":2540}"));
		// columnWidthToCharacter turns 2540 into 96 pixels; 96/7*256 = 3510.86 floors to 3510, and
		// 3510/256 = 13.7109375.
		assertEquals(13.7109375, worksheet.getSheetFormatPr().getDefaultColWidth());

		SheetUtils.applyWorksheetColumnProperties(operationDocument, worksheet, new JSONObject("{\"visible\":false}"));
		// Hiding sets defaultColWidth to 0 and keeps the width as baseColWidth 13. Reading back,
		// 13 + 5/7 through excelColumnWidthTo100thmm gives 96 pixels and so 2540 again.
		assertEquals(0, worksheet.getSheetFormatPr().getDefaultColWidth());
		assertEquals(13, worksheet.getSheetFormatPr().getBaseColWidth());
		assertTrue(new JSONObject("{\"width\":2540,\"customWidth\":true,\"visible\":false}").similar(SheetUtils.createWorksheetColumnProperties(operationDocument, worksheet)));

		SheetUtils.applyWorksheetColumnProperties(operationDocument, worksheet, new JSONObject("{\"visible\":true}"));
		assertNull(worksheet.getSheetFormatPr().getDefaultColWidth());
	}

	@Test
	void appliesDefaultRowHeightAndHiding() {
		SheetUtils.applyWorksheetRowProperties(operationDocument, worksheet, new JSONObject("{\"height\":2540,\"customHeight\":true,\"visible\":false}"));
		CTSheetFormatPr sheetFormatPr = worksheet.getSheetFormatPr();
		assertEquals(72, sheetFormatPr.getDefaultRowHeight());
		assertTrue(sheetFormatPr.isCustomHeight());
		assertTrue(sheetFormatPr.isZeroHeight());
	}

	@Test
	void readsTheDefaultColumnBack() {
		// Without sheet format properties the width is baseColWidth 8 + 5/7: (256*8.714 +
		// 18)/256*7 floors to 61 pixels, and 61*2540/96 rounds to 1614.
		assertTrue(new JSONObject("{\"width\":1614}").similar(SheetUtils.createWorksheetColumnProperties(operationDocument, worksheet)));
	}

	@Test
	void readsTheDefaultRowBack() {
		// 529 matches 15 points under mapPointTo100thmm: 15*2540/72 = 529.17, rounded down.
		assertTrue(new JSONObject("{\"height\":529}").similar(SheetUtils.createWorksheetRowProperties(worksheet)));
		CTSheetFormatPr sheetFormatPr = SheetUtils.getOrCreateSheetFormatPr(worksheet);
		// 72 points read back as 2540, and zeroHeight reads back as visible false.
		sheetFormatPr.setDefaultRowHeight(72);
		sheetFormatPr.setCustomHeight(true);
		sheetFormatPr.setZeroHeight(true);
		assertTrue(new JSONObject("{\"height\":2540,\"customHeight\":true,\"visible\":false}").similar(SheetUtils.createWorksheetRowProperties(worksheet)));
	}
}
