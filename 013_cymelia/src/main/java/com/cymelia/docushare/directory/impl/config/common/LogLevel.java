/*
 * Wraps a LogLevel element as plain text; unmarshal fills a new instance through the shared
 * text-element unmarshal, and nothing here checks the level value.
 */
package com.cymelia.docushare.directory.impl.config.common;

import com.borland.xml.toolkit.Element;
import com.borland.xml.toolkit.TextElement;

public class LogLevel extends TextElement {
  /** The name of this XML element. */
  public static String _tagName = "LogLevel";

  public LogLevel() {
    super();
  }

  public LogLevel(String stValue) {
    super(stValue);
  }

  public static LogLevel unmarshal(Element elemThis) {
    LogLevel objNew = (LogLevel)TextElement.unmarshal(elemThis, new LogLevel());
    return objNew;
  }
 public String get_TagName() {
    return _tagName;
  }
}
