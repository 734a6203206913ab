/*
 * Renders float property descriptors as XML with a FloatLimits element giving the minimum and
 * maximum. getXML appends the limits stored on the descriptor after the shared attributes.
 * addProperty builds the edit-form version: Min and Max request parameters override the stored
 * limits, and localized label attributes plus help-key attributes are added.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectFloatPropDesc extends ObjectPropDesc {

	public ObjectFloatPropDesc( DSSession session, DSLogger logger ) {
		super( session, logger );
	}

	public ObjectFloatPropDesc( PageContext pageContext, DSSession session, DSLogger logger ) {
		super( pageContext, session, logger );
	}

	public String getXML( DSPropDesc prop, DSClass theDSClass ) throws DSException {
		return getXML( prop, theDSClass, null );
	}

	/**
	 * prop must be a DSFloatPropDesc, or the casts throw ClassCastException. The floats are
	 * appended in Java's default float text form.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass, Object value ) throws DSException {
		StringBuffer xml = new StringBuffer();
		xml.append( getAttributeAsXML( prop, theDSClass, value ) );
		xml.append( "<FloatLimits min=\"" );
		xml.append( ( (DSFloatPropDesc)prop ).getMinValue() );
		xml.append( "\" " );
		xml.append( "max=\"" );
		xml.append( ( (DSFloatPropDesc)prop ).getMaxValue() );
		xml.append( "\"/>" );
		return( xml.toString() );
	}

    public String addProperty( String type, PageContext pageContext, DSPropDesc prop, DSClass theDSClass, HttpServletRequest request ) throws DSException {
        StringBuffer xml = new StringBuffer();
		// A parameter that is present but empty still overrides the stored limit. Only a missing
		// parameter falls back to the descriptor.
		String min =  request.getParameter("Min");
		String max =  request.getParameter("Max");
		xml.append( addPropertyAsXML(type, prop, theDSClass, request) );
		xml.append( " <FloatLimits min=\"" );
		// Example: with no Min parameter and a stored minimum of 0.5f, Float.toString gives
		// min="0.5".
		xml.append((min == null) ?
				   Float.toString(((DSFloatPropDesc)prop).getMinValue()):
				   regex.parse(min));
		xml.append("\" ");
		xml.append("prop.float.label.min=\"")
			.append(XSLTMessage.getMessage("prop.float.label.min", mSession.getLocale()))
			.append("\" ");
        // The help attribute's value is the message key text itself. The label attribute above, by
        // contrast, is resolved in the session locale.
        xml.append("prop.float.help.min=");
		xml.append("\""+"prop.float.help.min");
        xml.append("\" ");
		xml.append( "max=\"" );
		xml.append((max == null) ?
				   Float.toString(((DSFloatPropDesc)prop).getMaxValue()):
				   regex.parse(max));
		xml.append("\" ");
		xml.append("prop.float.label.max=\"")
            .append(XSLTMessage.getMessage("prop.float.label.max", mSession.getLocale()));
		xml.append("\" ");
		xml.append("prop.float.help.max=");
		xml.append("\""+"prop.float.help.max");
        xml.append("\"");
		xml.append( "/>" );
		return( xml.toString() );
	}

}
