package com.cymelia.docushare.amber.jmx.locale;

import java.io.Serializable;

/**
 * Holds one locale's name, labels and per-channel encodings. The fields are set only in the
 * constructor and cannot change afterwards.
 */
public class LocaleEntry implements java.io.Serializable {
  private String mName;
  private String mLabel;
  private String mEncodingXML;
  private String mEncodingDefault;
  private String mEncodingHTML;
  private String mEncodingMail;
  private String mEncodingWebdav;
  private String mLabelNative;

  /**
   * Constructor for a LocaleEntry
   *
   * @param name  the name of the locale
   * @param label the label associated with that name
   * @param encodingXML the encoding for xml
   * @param encodingDefault the encoding for the default
   * @param encodingHTML the encoding for html
   * @param encodingMail the encoding for mail
   * @param encodingWebdav the encoding for webdav
   * @param labelNative the label in the native language
   */
  public LocaleEntry(String name, String label,
		     String encodingXML, String encodingDefault,
		     String encodingHTML, String encodingMail,
		     String encodingWebdav, String labelNative) {

    // No checks here, so any field may be null when its element is missing from the file.
    mName = name;
    mLabel = label;
    mEncodingXML = encodingXML;
    mEncodingDefault = encodingDefault;
    mEncodingHTML = encodingHTML;
    mEncodingMail = encodingMail;
    mEncodingWebdav = encodingWebdav;
    mLabelNative = labelNative;
  }

  public String getName() {
    return mName;
  }

  public String getLabel() {
    return mLabel;
  }

  public String getEncodingXML() {
    return mEncodingXML;
  }

  public String getEncodingHTML() {
    return mEncodingHTML;
  }

  public String getEncodingDefault() {
    return mEncodingDefault;
  }

  public String getEncodingMail() {
    return mEncodingMail;
  }

  public String getEncodingWebdav() {
    return mEncodingWebdav;
  }

  public String getLabelNative() {
    return mLabelNative;
  }

}
