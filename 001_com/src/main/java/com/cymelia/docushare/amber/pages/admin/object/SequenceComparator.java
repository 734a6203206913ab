package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Comparator;

/**
 * Orders SequenceBeans by numeric sequence, blanks last; ties and unparseable numbers fall back to
 * the wrapped comparator on display names.
 */
public class SequenceComparator implements Comparator {

  private Comparator comparator;

  public SequenceComparator(Comparator comparator) {
    this.comparator = comparator;
  }

  @Override
  public int compare(Object o1, Object o2) {
    final SequenceBean obj1 = (SequenceBean) o1;
    final SequenceBean obj2 = (SequenceBean) o2;
    // The inner checks always assign result before it is returned, so this starting value is never
    // returned.
    int result = -2;
    try {
      String num1 = obj1.getSequence();
      String num2 = obj2.getSequence();

      if ((num1 == null || num1.trim().length() == 0) && (num2 == null || num2.trim().length() == 0)) {
        //If both are blank
        return comparator.compare(obj1.getDisplayName(), obj2.getDisplayName());
      } else if (num1 == null || num1.trim().length() == 0)
        //If num1 is blank and num2 isn't then return num1 as large
        return 1;
      else if (num2 == null || num2.trim().length() == 0)
        //If num2 is blank and num1 isn't then return num1 as smaller
        return -1;

    // A non numeric value such as "3a" in either bean makes the pair sort by display name instead.
    try {
      int n1 = -2;
      int n2 = -2;
        n1 = Integer.parseInt(num1);
        n2 = Integer.parseInt(num2);
      // Integer.parseInt never reaches here with a failed parse, so a real sequence value of -2 is
      // what takes this else branch.
      if (n1 != -2 && n2 != -2) {
        if (n1 < n2)
              result = -1;
        else
          if (n1 > n2)
                result = 1;
          else
            if (n1 == n2)
              result = comparator.compare(obj1.getDisplayName(), obj2.getDisplayName());
      }
      else
        result = comparator.compare(obj1.getDisplayName(), obj2.getDisplayName());
    } catch (Exception e) {
      //If you can't parse as integer then compare the display names
      result = comparator.compare(obj1.getDisplayName(), obj2.getDisplayName());
    }

      return result;

    } catch (Exception e) {
      // Any failure, including a ClassCastException or null from the wrapped comparator, makes the
      // pair compare as equal.
      return 0;
    }
  }

}
