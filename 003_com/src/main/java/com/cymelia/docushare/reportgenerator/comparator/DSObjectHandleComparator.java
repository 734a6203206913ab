/*
 * Sorts DSObjects by the lexical order of their handle strings, used as a raw Comparator for
 * ordering collections of objects. When either argument cannot be compared, the error is printed
 * and the pair counts as equal.
 */
package com.cymelia.docushare.reportgenerator.comparator;

import com.cymelia.docushare.DSObject;

import java.util.Comparator;

/**
 * Compares DSObjects by their handle strings.
 * 
 * @see Comparator
 */
public class DSObjectHandleComparator implements Comparator {

	

        /**
 * 
 * @see Comparator
 */
public int compare(Object object1, Object object2) {

                // A non-DSObject argument (ClassCastException) or a null handle lands in the catch
                // and returns 0.
                try {

                	DSObject obj1 = (DSObject) object1;
                	DSObject obj2 = (DSObject) object2;

                	String strDocHandleOfObj1 = obj1.getHandle().toString();
                	String strDocHandleOfObj2 = obj2.getHandle().toString();


                    if (strDocHandleOfObj1.equals(strDocHandleOfObj2) ) {
                            return 0;
                    }

                    // Compares character by character, so "Document-12" sorts before "Document-9".
                    return strDocHandleOfObj1.compareTo(strDocHandleOfObj2);

                } catch (Exception ex) {
                    System.out.println("The Exception in DSObjectHandleComparator.java is ");
                    ex.printStackTrace();
                }


                return 0;
        }
}
