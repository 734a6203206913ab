package com.cymelia.docushare.workflow.drala.studio;

import com.cymelia.docushare.impl.server.Attribute;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * A comparator used to sort users/groups.
 */
public class UserGroupComparator implements Comparator {

  private Collator collator;

  public UserGroupComparator (Locale locale) {
    // Collator for the given locale, so names sort by language rules rather than raw char codes.
    collator = Collator.getInstance (locale);
  }


  /**
   * Compares its two arguments for order.  Returns a negative integer, zero,
   * or a positive integer as the first argument is less than, equal to, or
   * greater than the second.
   *
   * @param   o1 the first object to be compared.
   * @param   o2 the second object to be compared.
   *
   * @return a negative integer, zero, or a positive integer as the first
   *   argument is less than, equal to, or greater than the second.
   */
  public int compare (Object o1, Object o2) {
    Attribute attr1 = (Attribute) o1;
    Attribute attr2 = (Attribute) o2;
    String e1 = (String) attr1.getValue ();    // display text
    String e2 = (String) attr2.getValue ();

    try {
      int answer = collator.compare (e1, e2);
      if (answer != 0) {
        return answer;
      }
      // display texts are equal so sort on handle
      return collator.compare (attr1.getName (), attr2.getName ());
    }
    catch (Exception ex) {
    }
    return 0;
  }
}
