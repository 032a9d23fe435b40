package com.calralia.office.ooxml.xlsx.tools;

/**
 * Row height conversions; 72 points are 2540 hundredths of a mm.
 */
public class RowUtils {

	public static double map100thmmToPoint(double height) {
		return height * 72.0 / 2540.0;
	}

	public static int mapPointTo100thmm(double height) {
		return (int)Math.round(height * 2540.0 / 72.0);
	}
}
