/*
 * Declares calls that each return a JDOM Document for a DocuShare object, session and locale; get
 * also takes the HTTP request, post takes an incoming Document, and getInstance a selection item
 * and instance name.
 */
package com.cymelia.docushare.common;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.jdom.Document;

public interface FormsApplication {

    public Document get(HttpServletRequest httpServletRequest, DSSession dsSession, DSObject dsObject, Locale locale)
            throws ApplicationException, DSException;

    public Document post(DSSession dsSession, DSObject dsObject, Document document, Locale locale)
            throws ApplicationException, DSException;

    /**
     * Unlike get and post, declares only ApplicationException, not DSException.
     */
    public Document getInstance(DSSession dsSession, DSObject dsObject, String selectionItem, String instanceName, Locale locale)
            throws ApplicationException;
}
