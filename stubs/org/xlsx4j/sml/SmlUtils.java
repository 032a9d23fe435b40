/*
 * A small working replacement for the cell reference helpers of org.xlsx4j.sml.SmlUtils, an
 * addition to docx4j that no registry serves. It holds only the members that SheetUtils calls.
 */
package org.xlsx4j.sml;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class SmlUtils {

	private static final Pattern CELL_REF = Pattern.compile("([A-Z]{1,3})([1-9][0-9]{0,6})");

	/**
	 * A zero-based cell reference.
	 */
	public static class CellRef {

		private int column;
		private int row;

		public CellRef(int column, int row) {
			this.column = column;
			this.row = row;
		}

		public int getColumn() {
			return column;
		}

		public void setColumn(int column) {
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public void setRow(int row) {
			this.row = row;
		}

		/**
		 * @return the JSON array [column, row].
		 */
		public JSONArray getJSONArray() {
			return new JSONArray().put(column).put(row);
		}
	}

	/**
	 * A cell range from its start to its end cell, both included.
	 */
	public static class CellRefRange {

		private final CellRef start;
		private final CellRef end;

		public CellRefRange(CellRef start, CellRef end) {
			this.start = start;
			this.end = end;
		}

		public CellRef getStart() {
			return start;
		}

		public CellRef getEnd() {
			return end;
		}

		public boolean isInside(int column, int row) {
			return column >= start.getColumn() && column <= end.getColumn() && row >= start.getRow() && row <= end.getRow();
		}
	}

	/**
	 * Parses an A1 reference such as "AB12".
	 *
	 * @return the cell reference, or null for null or anything that is not an A1 reference.
	 */
	public static CellRef createCellRef(String cellRef) {
		if(null == cellRef)
			return null;

		Matcher matcher = CELL_REF.matcher(cellRef);
		if(!matcher.matches())
			return null;

		int column = 0;
		for(char c : matcher.group(1).toCharArray())
			column = column * 26 + (c - 'A' + 1);
		return new CellRef(column - 1, Integer.parseInt(matcher.group(2)) - 1);
	}

	/**
	 * @return the A1 reference of the cell.
	 */
	public static String getCellRef(CellRef cellRef) {
		StringBuilder columnName = new StringBuilder();
		for(int column = cellRef.getColumn() + 1; column > 0; column = (column - 1) / 26)
			columnName.insert(0, (char)('A' + (column - 1) % 26));
		return columnName.append(cellRef.getRow() + 1).toString();
	}

	/**
	 * Parses a range such as "B2:C3", or a single cell "B2" as a one-cell range.
	 *
	 * @return the range, or null if the text is no such range.
	 */
	public static CellRefRange createCellRefRange(String cellRefRange) {
		if(null == cellRefRange)
			return null;

		String[] cells = cellRefRange.split(":", -1);
		if(cells.length > 2)
			return null;

		CellRef start = createCellRef(cells[0]);
		CellRef end = createCellRef(cells[cells.length - 1]);
		if((null == start) || (null == end))
			return null;
		return new CellRefRange(start, end);
	}

	/**
	 * @return the range written as "B2:C3".
	 */
	public static String getCellRefRange(CellRefRange cellRefRange) {
		return getCellRef(cellRefRange.getStart()) + ":" + getCellRef(cellRefRange.getEnd());
	}
}
