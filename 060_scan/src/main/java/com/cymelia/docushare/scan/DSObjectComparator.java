/*
 * Orders DSObject values for sorting by comparing, through a Collator built for the given locale,
 * either their "title" attribute or their handle, chosen by a case-insensitive factor string. Any
 * exception during comparison makes compare return 0, so that pair counts as equal.
 */
package com.cymelia.docushare.scan;

import com.cymelia.docushare.DSObject;

import java.text.Collator;
import java.util.Locale;

public class DSObjectComparator implements java.util.Comparator {

    private java.text.Collator collator;
    private String sortFactor="Title";

    public DSObjectComparator(Locale locale, String factor) {
      collator = Collator.getInstance(locale);
      sortFactor = factor;
    }
    
    public int compare(Object o1, Object o2) {
        DSObject e1 = (DSObject)o1;
        DSObject e2 = (DSObject)o2;
        String e1_str=null;
        String e2_str=null;
        int res = 0;
        try {
          // A factor other than Title or Handle leaves res at 0, so every pair compares equal.
          if(sortFactor.equalsIgnoreCase("Title")) {
            if(e1 instanceof DSObject)
              e1_str = e1.get("title").toString();

            if(e2 instanceof DSObject)
              e2_str = e2.get("title").toString();

            int answer = collator.compare(e1_str, e2_str);
            // When titles tie, as with two objects both titled "Report", the handle strings decide
            // the order.
            if(answer != 0)
              res = answer;
            else
              res = collator.compare(e1.getHandle().toString(), e2.getHandle().toString());
          }
          else if(sortFactor.equalsIgnoreCase("Handle")) {
            if(e1 instanceof DSObject)
              e1_str = e1.getHandle().toString();

            if(e2 instanceof DSObject)
              e2_str = e2.getHandle().toString();
            
            int answer = collator.compare(e1_str, e2_str);
            res = answer;
          }
          return res;
        }
        catch(Exception ex) {
          return 0;
        }

    }
}
