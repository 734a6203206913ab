/*
 * Orders Attribute objects by their values with a locale-specific Collator, so string order
 * follows that locale's rules rather than raw character codes.
 */
package com.cymelia.docushare.impl.server;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/** 
 * <p>Implements the Comparator interface for a sort of Attribute objects
 * using the natural locale-sensitive collation order.</p>
 */
public class AttributeComparator implements Comparator
{
	 private Collator collator;
	 
	 public AttributeComparator(Locale locale)
	 {
	   collator = Collator.getInstance(locale);
	 }
	 
	 public int compare(Object o1, Object o2)
	 {
		 Attribute attribute1 = (Attribute)o1;
		 Attribute attribute2 = (Attribute)o2;
		 
		 // Any exception from getValue or the collator makes the pair compare as equal, so a sort
		 // goes on instead of failing.
		 try
		 {
		     return collator.compare(attribute1.getValue(), attribute2.getValue());		                        
		 }
		 catch (Exception ex)
		 {
			 return (0);
		 }
	 }

	 public boolean equals(Object obj)
	 {
		 if (obj instanceof Attribute)
			 return super.equals(obj);
		 else
			 return false;
	 }
}
