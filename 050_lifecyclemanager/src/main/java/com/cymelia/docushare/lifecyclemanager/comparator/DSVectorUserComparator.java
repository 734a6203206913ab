/*
 * Sorts DSUser objects by a lowercase name key, compared lexicographically.
 */
package com.cymelia.docushare.lifecyclemanager.comparator;

import com.cymelia.docushare.object.DSUser;

import java.util.Comparator;

public class DSVectorUserComparator implements Comparator {
	
	public DSVectorUserComparator(){
		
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
		
		DSUser u1 = (DSUser)o1;
		DSUser u2 = (DSUser)o2;
		
		String d1Index ="";
		String d2Index ="";
		
		// If u1's lookup throws, for example on a null last name, both keys stay empty and the
		// pair ties.
		try{
			// A non-blank first name gives "first last", so "Ann" and "Lee" give "ann lee". A
			// blank first name such as "  " gives just "lee".
			if(u1.getFirstName()!=null && u1.getFirstName().trim().length()>0)
				d1Index = u1.getFirstName().toLowerCase() + " " + u1.getLastName().toLowerCase() ;
			else
				d1Index = u1.getLastName().toLowerCase() ;
			
			if(u2.getFirstName()!=null && u2.getFirstName().trim().length()>0)
				d2Index = u2.getFirstName().toLowerCase() + " " + u2.getLastName().toLowerCase() ;
			else
				d2Index = u2.getLastName().toLowerCase() ;
		}
		catch (Exception e){
		}
		
		
		return d1Index.compareTo(d2Index); //Lexicographical ordering
		
		
	}

}
