/*
 * Orders DSObject instances by the lexicographic order of their handles' string forms. A failed
 * cast or handle lookup is printed and the pair is treated as equal.
 */
package com.cymelia.docushare.lifecyclemanager.comparator;

import com.cymelia.docushare.DSObject;

import java.util.Comparator;

public class DSObjectHandleComparator implements Comparator {
    public int compare(Object o1, Object o2){
        int value = 0;
        try {
            String strDocHandleOfObj1 = "";
            String strDocHandleOfObj2 = "";
            DSObject obj1 = (DSObject) o1;
            DSObject obj2 = (DSObject) o2;
            strDocHandleOfObj1 = obj1.getHandle().toString();
            strDocHandleOfObj2 = obj2.getHandle().toString();
                if( strDocHandleOfObj1.equals(strDocHandleOfObj2)) {
                    value = 0;
                }
                else {
                    value = strDocHandleOfObj1.compareTo(strDocHandleOfObj2);
                }
           
        } 
        catch (Exception ex) {
            System.out.println("The Exception in DSObjectHandleComparator.java is ");
            ex.printStackTrace();
         }
        // Stays 0 after an exception, so a mismatched type or a null handle ties instead of
        // aborting the sort.
        return value;
    }
 }
