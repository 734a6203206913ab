/*
 * Holds a paging window of start and end indexes, bounded by a minimum and maximum parsed from
 * request strings, and shifts that window forward or back while keeping its width. The index
 * setters clamp against the current bounds, so set the bounds first and the start before the end.
 * A menu option matching the stored choice returns "SELECTED".
 */
package com.cymelia.docushare.routing;

/**
* 
Bean for accepting index range parameters and performing a move function
*/
public class IndexRangeUtilBean 
{
	private String pageRangeMenu = "";
	
	/**
	 * Both stay -1 until their setters run, and the move methods read them as given.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	
	private int rangeMin = 1;
	private int rangeMax = Integer.MAX_VALUE;
	
	public IndexRangeUtilBean() {}
	
	public String getPageRangeMenu() {
		return pageRangeMenu;
	}
	
	public String getStartIndex() {
		return "" + startIndex;
	}
	
	public String getEndIndex() {
		return "" + endIndex;
	}
	
	public void setPageRangeMenu(String menu) {
		if ((menu == null) || (menu.trim().length() == 0)) {
			return;
		}
		pageRangeMenu = menu;
	}
	
	public void setStartIndex(String startIndexParam) {
		startIndex = parsePositiveInt(startIndexParam);
		if ((startIndex < rangeMin) || (startIndex > rangeMax)) {
			startIndex = rangeMin;
		}
	}
	
	public void setEndIndex(String endIndexParam) {
		endIndex = parsePositiveInt(endIndexParam);
		if ((endIndex < rangeMin) || (endIndex > rangeMax)) {
			endIndex = rangeMin;
		}
		// An end below the start is raised to it, giving a one-item window.
		if (endIndex < startIndex) {
			endIndex = startIndex;
		}
	}
	
	public void setRangeMin(String rangeMinParam) {
		rangeMin = parsePositiveInt(rangeMinParam);
	}
	
	public void setRangeMax(String rangeMaxParam) {
		rangeMax = parsePositiveInt(rangeMaxParam);
	}
	
	public String isPageRangeMenuSelected(String pageRange) {
		if (pageRangeMenu.equals(pageRange)) {
			return "SELECTED";
		} else {
			return "";
		}
	}
	
	private int parsePositiveInt(String value) {
		// Unparsable text falls back to the current rangeMin, and values below 1 become 1.
		int intValue = rangeMin;
		try {
			intValue = Integer.parseInt(value);
			if (intValue < 1) {
				intValue = 1;
			}
		} catch(NumberFormatException nfe) {
			// can't parse the int return default
		}
		return intValue;
	}
	
	// move to next set with same delta value
	public void moveNext() {
		int currentStartIndex = startIndex;
		int currentEndIndex = endIndex;
		int delta = currentEndIndex - currentStartIndex + 1;
		int newStartIndex = ((currentEndIndex + 1) > rangeMax) ? rangeMax : (currentStartIndex + delta);
		int newEndIndex = ((currentEndIndex + delta) > rangeMax) ? rangeMax : (currentEndIndex + delta);
		if (newEndIndex == rangeMax) {
			// With rangeMax 25, window 11-20 (delta 10) gives end 30, capped at 25, and the start
			// is pulled back to 16 to keep ten items.
			newStartIndex = newEndIndex - delta + 1;
		}
		startIndex = newStartIndex;
		endIndex = newEndIndex;
	}
	
	// move to previous set with same delta value
	public void movePrevious() {
		int currentStartIndex = startIndex;
		int currentEndIndex = endIndex;
		int delta = currentEndIndex - currentStartIndex + 1;
		int newStartIndex = ((currentStartIndex - delta) > rangeMin) ? (currentStartIndex - delta) : rangeMin;
		int newEndIndex = (currentStartIndex > rangeMin) ? (currentEndIndex - delta) : rangeMin;
		if (newStartIndex == rangeMin) {
			// With rangeMin 1, window 6-15 would start at -4, so it becomes 1-10.
			newEndIndex = rangeMin + delta - 1;
		}
		startIndex = newStartIndex;
		endIndex = newEndIndex;
	}
	
}
