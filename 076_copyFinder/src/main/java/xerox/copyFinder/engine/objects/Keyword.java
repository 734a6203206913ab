package xerox.copyFinder.engine.objects;

/**
 * The word is represented with his accentuated characters.
 */
public final class Keyword implements Comparable {

  /**
   * NOT_DEFINED (-2) marks a frequency that was never given.
   */
  public final static int NOT_DEFINED = -2;
   /** text of the word */
  private String text;
    /** frequency of the word */
  private long frequency = NOT_DEFINED;
     /** weight of the word */
  private float weight;
   /** count of occurrences of the word in the entire document */
  private int occurence = 1;
  /** true if the word is countable */
  private boolean countable = true;
   /** true if the word is from dictionary */
  private boolean fromDictionary = false;

  /**
   * Position is the start offset of the word in the document.
   */
  private int position = 0;

  protected Keyword() {

    this.text = "";

  }

  public Keyword(String text) {
    this.text = text;

  }

  public Keyword(String text, long frequency) {
    this.text = text;
    this.frequency = frequency;
  }

  /**
   * Keyword constructor.
   *
   * @param text the text of the word
   * @param frequency the frequency of the word
   * @param weight the weight of the word
   */
  public Keyword(String text, long frequency, float weight) {

    this.text = text;
    this.frequency = frequency;
    this.weight = weight;

  }

  /**
   * Keyword constructor.
   *
   * @param text the text of the keyword
   * @param weight the weight of the keyword
   */
  public Keyword(String text, float weight) {
    this.text = text;
    this.weight = weight;
  }

  /**
   * Return the frequency of the word.
   *
   * @return the frequency of the word
   */
  public long getFrequency() {
    return frequency;
  }

  public int getPosition() {
    return position;
  }

  /**
   * Return the text of the word.
   *
   * @return the text of the word
   */

  public String getText() {
    return text;
  }

  public int getTextLength() {
    return text.length();
  }

  /**
   * Return true if the word is countable.
   *
   * @return true if the word is countable
   */
  public boolean isCountable() {
    return countable;
  }

  public boolean isFromDictionary() {
    return fromDictionary;
  }

  /**
   * Return the occurence of the word in the document.
   *
   * @return the occurence of the word in the document
   */
  public int getOccurence() {
    return occurence;
  }

  /**
   * Return the weight of the word.
   *
   * @return the weight of the word
   */
  public float getWeight() {
    return weight;
  }

  public Float getWeightAsFloat() {
    return new Float(weight);
  }

  /**
   * Set the frequency of the word.
   *
   * @param frequency the frequency of the word
   */
  public void setFrequency(long frequency) {
    this.frequency = frequency;
  }

  /**
   * Set the countablity of the word.
   *
   * @param countable countability of the word
   */
  public void setCountable(boolean countable) {
    this.countable = countable;
  }

  /**
   * Set the occurence of the word.
   *
   * @param occurence the occurence of the word
   */
  public void setOccurence(int occurence) {
    this.occurence = occurence;
  }

  /**
   * Set the beginning of the word in the document (offset).
   *
   * @param position the beginning of the word in the document
   */
  public void setPosition(int position) {
    this.position = position;
  }

  /**
   * Tell if a word is in the dictionary or not.
   *
   * @param fromDictionary : true if the word is in the dictionary
   */
  public void setFromDictionary(boolean fromDictionary) {
    this.fromDictionary = fromDictionary;
  }

  /**
   * Set the weight of the word.
   *
   * @param weight the weight of the word
   */
  public void setWeight(float weight) {

    this.weight = weight;

  }

  /**
   * @return boolean **/
  public boolean isFirstLetterADigit() {
    // An empty text gives false rather than an index error.
    if (text.length() > 0) return Character.isDigit(text.charAt(0));
    else return false;
  }

  /**
   * @return boolean **/
  public boolean isANumber() {
    // An empty text is not a number; "0123" is.
    if (text.length() > 0) {
      char[] c = text.toCharArray();
      for (int i = 0; i < text.length(); i++)
        if (! Character.isDigit(c[i])) return false;
      return true;
    } else return false;

  }

  /**
   * Remove the given sign characters from both ends of the text.
   */
  public void trim(String signs) {
    // The try swallows any failure, such as a null text or null signs, leaving the text unchanged.
    try {
      int beginOfString;
      for (beginOfString = 0; (beginOfString < text.length() && (signs.indexOf(text.charAt(beginOfString)) != -1)); beginOfString++) {
      }
      int endOfString;
      // This loop stops at index 0 and never tests it, so a text made only of signs is never cut
      // to empty. For signs "." the text "..." becomes "." because the first loop passes the end.
      for (endOfString = text.length() - 1; (endOfString > 0 && (signs.indexOf(text.charAt(endOfString)) != -1)); endOfString--) {
      }
      text = text.substring(beginOfString, (endOfString + 1));

    } catch (Exception ex) {}
  }

  /**
   * Remove the given end from the text if present
   */
  public void removeSpecialStringEnd(String end) {
    // One trailing occurrence is removed; for end "s", "cats" becomes "cat".
    if (text.endsWith(end)) text = text.substring(0, (text.length() - end.length()));
  }

  /**
   * @return boolean **/
  public boolean isUpperCase() {
    // An empty text counts as upper case.
    boolean upperCase = true;
    for (int i = 0; i < text.length(); i++)
      if (! Character.isUpperCase(text.charAt(i))) {
        return false;
      }
    return upperCase;
  }

  /**
   * Compares this Keyword with the specified object for order.
   * Returns a negative integer, zero, or a positive integer as this object is less than, equal to, or greater
   * than the specified object.
   *
   * @param other the Object to compare this Keyword with.
   * @return a negative integer, zero, or a positive integer as this object is less than, equal to, or greater
   *         than the specified object.
   */

  public int compareTo(Object other) {

    // The order ignores case, consistent with equals.
    return this.text.compareToIgnoreCase(((Keyword) other).getText());

  }

  /**
   * Indicates whether some other object is "equal to" this one.
   *
   * @param other the reference object with which to compare.
   * @return true if this object is the same as the other argument; false otherwise.
   */
  public boolean equals(Object other) {

    // This casts without a type check, so a non-Keyword throws ClassCastException. It has no
    // matching hashCode override, so hashed collections may treat equal keywords as different.
    return this.text.equalsIgnoreCase(((Keyword) other).getText());

  }

  /**
   * Returns a string representation of the object.
   *
   * @return a string representation of the object.
   */
  public String toString() {

    return text;

  }

}
