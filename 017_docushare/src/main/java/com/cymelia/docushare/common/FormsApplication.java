/*
 * Declares a forms application whose operations each return a JDOM Document for a session, a
 * target object and a locale. get also receives the HTTP request, getInstance takes two strings,
 * and create and post take a Document as input.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;

public interface FormsApplication
{
  Document get(HttpServletRequest paramHttpServletRequest, DSSession paramDSSession, DSObject paramDSObject, Locale paramLocale)
    throws ApplicationException, DSException;
  
  /**
   * Unlike the other three, this declares only ApplicationException.
   */
  Document getInstance(DSSession paramDSSession, DSObject paramDSObject, String paramString1, String paramString2, Locale paramLocale)
    throws ApplicationException;
  
  Document create(DSSession paramDSSession, DSObject paramDSObject, Document paramDocument, Locale paramLocale)
    throws ApplicationException, DSException;
  
  Document post(DSSession paramDSSession, DSObject paramDSObject, Document paramDocument, Locale paramLocale)
    throws ApplicationException, DSException;
}
