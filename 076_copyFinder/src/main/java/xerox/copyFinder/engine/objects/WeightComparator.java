/*
 * Orders Keyword objects by weight, highest first.
 */
package xerox.copyFinder.engine.objects;

import java.util.Comparator;

public class WeightComparator
implements Comparator
{
  public final int compare(Object first, Object second)
  {
	Keyword keyword1 = (Keyword)first;
	Keyword keyword2 = (Keyword)second; 
    // Compares the second keyword to the first, which reverses the order. Weights 0.5 and 2.0 sort
    // as 2.0, then 0.5.
    return new Float(keyword2.getWeight()).compareTo(new Float(keyword1.getWeight()));
  }

  public final boolean equals(Object first, Object second)
  {
	  Keyword keyword1 = (Keyword)first;
	  Keyword keyword2 = (Keyword)second; 
    return (new Float(keyword1.getWeight()).equals(new Float(keyword2.getWeight())));
  }

}
