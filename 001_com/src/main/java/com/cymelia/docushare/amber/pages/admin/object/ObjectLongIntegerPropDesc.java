package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class obtains the values of user defined objects of type LongInteger
 */
public class ObjectLongIntegerPropDesc extends ObjectPropDesc {

    /**
     * constructor
     */
    public ObjectLongIntegerPropDesc(DSSession aSession, DSLogger logger) {
        super(aSession, logger);
    }

    /**
     * constructor
     */
    public ObjectLongIntegerPropDesc(PageContext pageContext, DSSession aSession, DSLogger logger) {
        super(pageContext, aSession, logger);
    }

    /**
     * @see #getXML(DSPropDesc, DSClass, Object)
     */
    public String getXML(DSPropDesc propDesc, DSClass theDSClass) throws DSException {
        return getXML(propDesc, theDSClass, null);
    }

    /**
     * Returns an XML string representation of a Long Integer property.
     */
    public String getXML(DSPropDesc propDesc, DSClass theDSClass, Object value)
        throws DSException {
        // Output is the common attribute XML followed by one IntegerLimits element with the
        // descriptor's min and max.
        StringBuffer stringBuf = new StringBuffer();

        //Get the attributes
        stringBuf.append(getAttributeAsXML(propDesc, theDSClass, value));

        // Long Integer limits
        stringBuf.append("<IntegerLimits min=\"");
        // The cast assumes the caller only routes DSLongIntegerPropDesc instances here; any other
        // descriptor type throws ClassCastException.
        stringBuf.append(((DSLongIntegerPropDesc)propDesc).getMinValue());
        stringBuf.append("\" max=\"");
        stringBuf.append(((DSLongIntegerPropDesc)propDesc).getMaxValue());
        stringBuf.append("\"/>");

        return stringBuf.toString();
    }

    /**
     * Returns an XML string representation of a Long Integer property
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
        StringBuffer stringbuf = new StringBuffer();

        // Either parameter may be null when the form is first shown; each is handled independently
        // below.
        String min = request.getParameter("Min");
        String max = request.getParameter("Max");

        // general page tags
        stringbuf.append(addPropertyAsXML(type, propDesc, theDSClass, request));

        stringbuf.append( " <IntegerLimits min=\"");
        // A submitted "Min" parameter takes precedence over the descriptor's stored minimum, so a
        // redisplayed form keeps what the user typed; the stored value is used only when the
        // parameter is absent.
        stringbuf.append((min == null) ? Long.toString(((DSLongIntegerPropDesc)
                                                        propDesc).getMinValue())
                                       : regex.parse(min));
        stringbuf.append ("\" prop.integer.label.min=\"");
        stringbuf.append(XSLTMessage.getMessage("prop.integer.label.min",
                                                mSession.getLocale()))
                                                .append("\" prop.integer.help.min=\"");
        // The help attribute carries the message key itself, not a localized string, unlike the
        // label attribute above.
        stringbuf.append ("prop.integer.help.min").append("\" max=\"");
        // Same precedence as for min: the request's "Max" wins over the descriptor's maximum when
        // present.
        stringbuf.append((max == null) ? Long.toString(((DSLongIntegerPropDesc)
                                                        propDesc).getMaxValue())
                                       : regex.parse(max));
        stringbuf.append ("\" prop.integer.label.max=\"")
                 .append (XSLTMessage.getMessage("prop.integer.label.max",
                                                 mSession.getLocale()));
        stringbuf.append ("\" prop.integer.help.max=\"")
                 .append ("prop.integer.help.max");
        stringbuf.append("\"/>");

        return stringbuf.toString();
    }

}
