package xerox.copyFinder.engine.objects;

import java.util.Comparator;

/**
 * Compare the weight of a Keyword
 *
 * @see Keyword
 */

public class KeywordWeightComparator implements Comparator {

  /**
   * Compare the weight of a Keyword, in descending order, then the text.
   *
   * @param a Keyword Object
   * @param b Keyword Object
   * @return integer
   */
  public final int compare(Object a, Object b) {

    Keyword kA = (Keyword) a;
    Keyword kB = (Keyword) b;
    // The operands are swapped on purpose, so higher weights sort first.
    Float fA = new Float(kB.getWeight());
    Float fB = new Float(kA.getWeight());
    int val = fA.compareTo(fB);
    // Ties break on text in descending order and case-sensitively, unlike Keyword.compareTo.
    if (val == 0) return ((kB.getText()).compareTo(kA.getText()));
    else return val;

  }


  /**
   * @param a Keyword Object
   * @param b Keyword Object
   * @return true if both weights are equal
   */
  public final boolean equals(Object a, Object b) {

    Keyword kA = (Keyword) a;
    Keyword kB = (Keyword) b;
    Float fA = new Float(kA.getWeight());
    Float fB = new Float(kB.getWeight());

    // Only the weights are compared, so this can disagree with compare when the texts differ.
    return fA.equals(fB);

  }

}
