/*
 * Orders result maps by ascending Integer under the "nodeid" key; a map without that key, or with
 * a non-Integer value there, makes compare throw.
 */
package com.cymelia.docushare.xdb;

public class DSXDBResultComparator implements java.util.Comparator {
   
   public DSXDBResultComparator() {}
   
   public int compare(Object o1, Object o2) {
      int nodeid1 = ((Integer)((java.util.HashMap)o1).get("nodeid")).intValue();
      int nodeid2 = ((Integer)((java.util.HashMap)o2).get("nodeid")).intValue();      
      if (nodeid1 < nodeid2) {
         return -1;
      } else if (nodeid1 == nodeid2) {
         return 0;
      } else {
         return 1;
      }
   }
}
