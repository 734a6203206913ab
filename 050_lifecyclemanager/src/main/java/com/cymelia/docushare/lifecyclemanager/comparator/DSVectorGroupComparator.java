package com.cymelia.docushare.lifecyclemanager.comparator;

import com.cymelia.docushare.object.DSGroup;

import java.util.Comparator;

/**
 * Orders DSGroup objects by title, ignoring case.
 */
public class DSVectorGroupComparator implements Comparator {
	
	public DSVectorGroupComparator(){
		
	}
	
	private String attribute = "name";
	
	/**
	 * Compares two objects for order. 
	 * 
	 * @param	Object o1
	 * @param	Object o2
	 *
	 * @returns int an int showing the order.
	 */
	public int compare(Object o1, Object o2) { 
		
		DSGroup u1 = (DSGroup)o1;
		DSGroup u2 = (DSGroup)o2;
		
		String d1Index ="";
		String d2Index ="";
		
		try{
				// A null title throws here and is caught, so at least the second key stays "" and
				// may sort first or tie.
				d1Index = u1.getTitle().toLowerCase() ;
				d2Index = u2.getTitle().toLowerCase() ;
		}
		catch (Exception e){
		}
		
		
		// Lower-case comparison, so "Alpha" and "alpha" compare equal.
		return d1Index.compareTo(d2Index); //Lexicographical ordering
		
		
	}

}
