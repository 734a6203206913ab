/*
 * Receives DeXSS change reports: a message, optionally with an element name and attribute names.
 */
package com.cymelia.docushare.spyglass.dexss;

public interface DeXSSChangeListener {
  void logXSSChange(String xssChange);
  void logXSSChange(String xssChange, String elementName);
  void logXSSChange(String xssChange, String elementName, String attributeNames);
}
