/*
 * Chooses alternating table-row background colors from a row number: even numbers get EVEN_COLOR
 * and odd ones ODD_COLOR. Both colors are static, so the setters change them for every caller.
 */
package com.cymelia.docushare.amber.util;

/**
 * Utility for XSLT.
 * Used to get row color for table in XSLT.
 * 
 */
public class XSLTUtility {

	private static String ODD_COLOR = "#FFFFFF"; // white
	private static String EVEN_COLOR = "#eeeeee"; // gray

	public static void setOddColor(String color) {
		ODD_COLOR = color;
	}

	public static void setEvenColor(String color) {
		EVEN_COLOR = color;
	}

	public static String getBGColor(Integer num) {
		try{
			int number = num.intValue();
			if( number%2 == 0)
				return EVEN_COLOR;
			else
				return ODD_COLOR;
		}
		catch(NumberFormatException ex){
			return ODD_COLOR;
		}
	}
	
	public static String getBGColor(int number) throws Exception {
			if( number%2 == 0)
				return EVEN_COLOR;
			else
				return ODD_COLOR;
		
	}
	
	public static String getBGColor(Double num) throws Exception {
		int number=0;
		try{
			// intValue truncates toward zero, so 2.9 counts as row 2 and gets EVEN_COLOR; a null
			// Double lands in the catch and gets ODD_COLOR.
			number = num.intValue();
		} catch (Exception e){
			return ODD_COLOR;
		}
			if( number%2 == 0)
				return EVEN_COLOR;
			else
				return ODD_COLOR;
		
	}
	
	public static int getIntValue(Integer num) {	
		return num.intValue();
	}
	
	
}
