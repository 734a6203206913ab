package com.cymelia.docushare.lifecyclemanager.comparator;

import java.util.Comparator;

/**
 * Orders strings by the text after the first "::", ignoring case.
 */
public class DSVectorComparator implements Comparator {
	
	public DSVectorComparator(){
		
	}
	
	/**
	 * Not read by compare.
	 */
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
		
		String u1 = (String)o1;
		String u2 = (String)o2;
		
		// compare only the part after the "::" separator
		String str1 = u1.substring(u1.indexOf("::")+2,u1.length());
		// With no "::" indexOf gives -1, so the offset is 1 and the first character is dropped:
		// "abc" compares as "bc".
		String str2 = u2.substring(u2.indexOf("::")+2,u2.length());
		
		String d1Index ="";
		String d2Index ="";
		
		try{
			d1Index = str1.toLowerCase();
			d2Index = str2.toLowerCase();
		}
		catch (Exception e){
		}
		
		
		// If lower-casing failed both keys stay "", giving 0.
		return d1Index.compareTo(d2Index); //Lexicographical ordering
		
		
	}

}
