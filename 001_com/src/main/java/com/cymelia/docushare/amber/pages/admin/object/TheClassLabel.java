package com.cymelia.docushare.amber.pages.admin.object;

import java.util.Locale;

/**
 * Label object for a class name; type code 4 marks it as a class label.
 */
class TheClassLabel extends LabelObject {
  /**
   * Create an instance of ClassLabel.
   * @param className   Full name of the class.
   * @param lang  Language to use.
   * @param label  Localized class name.
   */
  public TheClassLabel(String className, Locale lang, String label) {
    super();
    mType = 4;
    mFullName = className;
    mLocale = lang;
    mLabel = label;
  }

}
