package com.cymelia.docushare.spyglass.dexss.filters;

import com.cymelia.docushare.spyglass.dexss.DeXSSChangeListener;

import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Base of the DeXSS filters: a SAX filter that hands every event on unchanged, to be chained as a
 * ContentHandler, and tells its change listener of each change a subclass makes.
 */
public class DeXSSFilterImpl extends XMLFilterImpl {
  /**
   * May be null: every log method then does nothing, so the filters also work without a listener.
   */
  private final DeXSSChangeListener xssChangeListener;

  public DeXSSFilterImpl(DeXSSChangeListener xssChangeListener) {
    this.xssChangeListener = xssChangeListener;
  }

  /**
   * Each overload calls the listener method with the same arguments.
   */
  protected void logXSSChange(String xssChange) {
    if (xssChangeListener != null) {
      xssChangeListener.logXSSChange(xssChange);
    }
  }

  protected void logXSSChange(String xssChange, String elementName) {
    if (xssChangeListener != null) {
      xssChangeListener.logXSSChange(xssChange, elementName);
    }
  }

  protected void logXSSChange(String xssChange, String elementName, String attributeNames) {
    if (xssChangeListener != null) {
      xssChangeListener.logXSSChange(xssChange, elementName, attributeNames);
    }
  }
}
