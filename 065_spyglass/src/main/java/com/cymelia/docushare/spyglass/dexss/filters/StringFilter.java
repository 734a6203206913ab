package com.cymelia.docushare.spyglass.dexss.filters;

/**
 * Simple interface used by more complicated filters, like DocbookXssFilter,
 * to do string munging incrementally.
 */
public interface StringFilter {
  /**
   * Note: filter() returns a String, even though you could conceivably modify
   * buffer "in place" because buf.length() is immutable, and *chars* appended past
   * the end would not be sent to chained filters.
   * @param buf
   * @return the massaged buffer
   */
  String filter(String buf);
}
