package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class obtains the values of user defined objects of type Password
 */
public class ObjectPasswordPropDesc extends ObjectPropDesc {

    /**
     * constructor
     */
    public ObjectPasswordPropDesc(DSSession aSession, DSLogger logger) {
        super(aSession, logger);
    }

    /**
     * constructor
     */
    public ObjectPasswordPropDesc(PageContext pageContext, DSSession aSession, DSLogger logger) {
        super(pageContext, aSession, logger);
    }

    /**
     * Returns an XML string representation of a password property
     * thats added to an object
     *
     * @param type - object type (doc, link, folder, etc)
     * @param pageContext - the PageContext of the current page
     * @param propDesc - the property descriptor
     * @param theDSClass - the class property is being used on
     * @param request - request that includes parameters
     */
    public String addProperty(String type, PageContext pageContext, DSPropDesc propDesc,
                            DSClass theDSClass, HttpServletRequest request)
                            throws DSException {
        // A password property adds no type-specific settings, so only the general page tags are
        // emitted.
        StringBuffer stringbuf = new StringBuffer();

        // general page tags
        stringbuf.append(addPropertyAsXML(type, propDesc, theDSClass, request));

        return stringbuf.toString();
    }

}
