package xerox.copyFinder.engine.objects;

/**
 * Found document format
 *
 */

public final class FoundDocumentFormat extends DocumentFormat {

  /**
   * ALL sits above the single formats and is meant as a wildcard when filtering.
   */
  public static final int ALL = 10;


  /**
   * Constructs a new FoundDocumentFormat.
   *
   * @param format integer value which represent the format
   */
  public FoundDocumentFormat(int format) {
    super(format);
  }

  /**
   * @return string
   */
  public String toString() {

    // The format is shown as its bare integer code.
    return new Integer(getFormat()).toString();

  }

}
