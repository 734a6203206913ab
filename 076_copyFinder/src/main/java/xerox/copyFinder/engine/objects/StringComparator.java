/*
 * Orders objects as Strings using the natural lexicographic order of String.compareTo.
 */
package xerox.copyFinder.engine.objects;

import java.util.Comparator;

/**
 * A custom Comparator class
 * @see Arrays
 */
public class StringComparator
implements Comparator
{
  /**
   * Throws ClassCastException for non-String arguments and NullPointerException when first is
   * null.
   */
  public final int compare(Object first, Object second)
  {
    return ((String)first).compareTo((String)second);
  }

  public final boolean equals(Object first, Object second)
  {
    return ((String)first).equals((String)second);
  }
}
