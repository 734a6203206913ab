package jp.co.beltelio.docushare.amber;

/**
 * Start and end of a byte range.
 *
 */
class byteRange {
  int start, end;
  
  /**
   * Constructor
   *
   * @param s start
   * @param e end
   */
  byteRange(int s, int e) {
    // The two bounds are stored as given; nothing checks that start is not after end.
    start = s;
    end = e;
  }
}
