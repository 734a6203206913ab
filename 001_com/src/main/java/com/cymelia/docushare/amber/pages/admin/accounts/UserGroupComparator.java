package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.impl.server.Attribute;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Compare two user or group attributes.  This class is used to sort
 * Attribute objects that contain user/group information.
 *
 * It first compares the users/groups by external names, based on
 * the given locale.  If they are equal, then the handle is used.
 *
 */
public class UserGroupComparator implements Comparator {
   /**
    * The collator is locale specific; comparisons follow that locale's ordering rules.
    */
   private Collator collator;

   /**
    * Create a comparator.  The given locale is used to obtain
    * the appropriate collator instance for comparision.
    */
   public UserGroupComparator(Locale locale) {
      collator = Collator.getInstance(locale);
   }

   /**
    * Compare the user/group attributes.
    */
   public int compare(Object o1, Object o2) {
      Attribute attr1 = (Attribute)o1;
      Attribute attr2 = (Attribute)o2;

      String e1 = (String)attr1.getValue();
      String e2 = (String)attr2.getValue();

      try {
         // Compares values, the names, first and falls back to the names, the handles, only on a
         // tie.
         int answer = collator.compare(e1, e2);
         if ( answer != 0 ) {
            return answer;
         }
         return collator.compare(attr1.getName(), attr2.getName());
      }
      catch (Exception ex) {
         return 0;
      }
   }
}
