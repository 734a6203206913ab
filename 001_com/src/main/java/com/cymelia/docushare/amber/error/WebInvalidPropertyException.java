/*
 * Signals an invalid property, optionally tied to a DSHandle, a property name, the rejected value
 * and a wrapped cause. Every constructor uses the invalid_property message resolved in the JVM
 * default locale at construction time. getLocalizedMessage(Locale) looks the same key up again for
 * the requested locale. The error page name is always InvalidPropertyError.
 */
package com.cymelia.docushare.amber.error;

import com.cymelia.docushare.DSHandle;

import java.util.Locale;

public class WebInvalidPropertyException extends WebException
{
  private static final String PAGE_NAME = "InvalidPropertyError";
  private static final String MESSAGE_KEY = "invalid_property";
  
  private DSHandle handle;  
  private String propName;
  private String badValue;
  
  public WebInvalidPropertyException(DSHandle handle,
				     String   propName)
  {
    // The super call must come first, so the message is fixed before any field is set, and it does
    // not include the property name.
    super(getResourceString(MESSAGE_KEY,Locale.getDefault()));
    this.handle   = handle;
    this.propName = propName;
  }
  
  public WebInvalidPropertyException(DSHandle handle,
				     String   propName,
				     Throwable  detail)
  {
    super(getResourceString(MESSAGE_KEY,Locale.getDefault()), detail);
    this.handle   = handle;
    this.propName = propName;
  }
  
  public WebInvalidPropertyException(DSHandle handle,
				     String   propName,
				     String   badValue,
				     Throwable  detail)
  {
    super(getResourceString(MESSAGE_KEY,Locale.getDefault()), detail);
    this.handle   = handle;
    this.propName = propName;
    this.badValue = badValue;
  }

  /**
   * Constructors without a handle leave it null, and only the four-argument constructor sets
   * badValue.
   */
  public WebInvalidPropertyException(String propName)
  {
    super(getResourceString(MESSAGE_KEY,Locale.getDefault()));
    this.propName = propName;
  }

  public WebInvalidPropertyException(String propName,Throwable  detail)
  {
    super(getResourceString(MESSAGE_KEY,Locale.getDefault()), detail);
    this.propName = propName;
   }

  /**
   * getMessage keeps the default-locale text, whereas this method resolves the key for the given
   * locale on each call.
   */
  public String getLocalizedMessage(Locale locale)
  {
    return getResourceString(MESSAGE_KEY,locale);
  }

  public String getErrorPageName()
  {
    return PAGE_NAME;
  }

 }
