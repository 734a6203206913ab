package xerox.copyFinder.engine.objects;

import java.util.Collection;
import java.util.Vector;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * List of keywords.
 *
 */

public class KeywordList extends Vector {

  private Language language;

  public Language getLanguage() {
    // The default language is fetched lazily once, then cached.
    if (language == null) language = ObjectInitialization.sharedInstance().getDefaultLanguage();

    return language;
  }

  public void setLanguage(Language language) {
    this.language = language;
  }

  /**
   * Construct empty KeywordList
   */
  public KeywordList() {
    super();
  }

  /**
   * Construct empty KeywordList with an initial capacity
   *
   * @param capacity initial capacity of this list
   */
  public KeywordList(int capacity) {
    super(capacity);
  }

  public KeywordList(Collection c) {
    super(c);
  }

  /**
   * @param keyword object to add to this list
   */
  public void addKeyword(Keyword keyword) {
    super.add(keyword);
  }

  /**
   * @param keyword object to replace in this list
   * @param index index in this list
   */
  public void replaceKeyword(Keyword keyword, int index) throws ObjectException {
    // An index that is out of range throws ArrayIndexOutOfBoundsException.
    super.setElementAt(keyword, index);
  }

  /**
   * @param index index in this list
   * @return Keyword
   */
  public Keyword getKeyword(int index) {
    return (Keyword) super.get(index);
  }

  public void removeKeyword(Keyword keyword) {
    // This removes the first element that equals the keyword, ignoring case.
    super.remove(keyword);
  }

  /**
   * @return array of Keyword contained in this list.
   */
  public Keyword[] keywords() {
    Keyword[] keywords = new Keyword[super.size()];
    super.copyInto(keywords);

    return keywords;
  }

  /**
   * Creates a shallow copy of this KeywordList. The keyword elements of the Vector are not cloned.
   *
   * @return a clone of this vector.
   */
  public Object clone() {
    // The copy starts with no language of its own, so it falls back to the default.
    return new KeywordList((Vector) super.clone());

  }

  public KeywordList getNeighbors(int position, int numberOfNeigbors) {
    // The window is [position-n, position+n), clamped to the list. For position 5, n 2 and size 6
    // it gives indices 3, 4 and 5, including position but excluding position+n.
    int limitSuperior = position + numberOfNeigbors;
    int limitInferior = position - numberOfNeigbors;
    int max = size();
    limitSuperior = (limitSuperior < max) ? limitSuperior : max;
    limitInferior = (limitInferior > 0) ? limitInferior : 0;
    KeywordList neighbors = new KeywordList();
    for (int i = limitInferior; i < limitSuperior; i++)
      neighbors.addKeyword(getKeyword(i));

    return neighbors;
  }

  /**
   * Returns a string representation of the KeywordList. All keyword words of this list are put between square brakets and
   * separated by spaces.
   *
   * @return a string representation of the KeywordList.
   */
  public String toString() {
    int max = size();
    StringBuffer sb = new StringBuffer();
    for (int i = 0; i < max; i++) {
      // For the keywords "a" and "b" this gives "[a] [b] " with a trailing space.
      sb.append('[');
      sb.append(getKeyword(i).toString());
      sb.append("] ");

    }

    return sb.toString();
  }

}
