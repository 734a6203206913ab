/*
 * Renders a big-decimal property descriptor as XML for the admin object pages. The shared
 * attribute XML from the ObjectPropDesc base comes first, followed by a SizeLimits element that
 * carries precision and scale. getXML reads both limits from the stored descriptor. addProperty
 * builds the edit-form version: the Precision and Scale request parameters win over the stored
 * limits, and localized label attributes plus help-key attributes are added for the form.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectBigDecimalPropDesc extends ObjectPropDesc {

	public ObjectBigDecimalPropDesc( DSSession session, DSLogger logger ) {
		super( session, logger );
	}

	public ObjectBigDecimalPropDesc( PageContext pageContext, DSSession session, DSLogger logger ) {
		super( pageContext, session, logger );
	}

	/**
	 * Delegates to the three-argument form, passing null as the value.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass ) throws DSException {
		return getXML( prop, theDSClass, null );
	}

	/**
	 * prop must be a DSBigDecimalPropDesc, or the casts below throw ClassCastException. Precision
	 * and scale are written exactly as the descriptor returns them.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass, Object value ) throws DSException {
		StringBuffer xml = new StringBuffer();
		xml.append( getAttributeAsXML( prop, theDSClass, value ) );
		xml.append( "<SizeLimits precision=\"" );
		xml.append( ( (DSBigDecimalPropDesc)prop ).getPrecision() );
		xml.append( "\" " );
		xml.append( "scale=\"" );
		xml.append( ( (DSBigDecimalPropDesc)prop ).getScale() );
		xml.append( "\"/>" );
		return( xml.toString() );
	}

    public String addProperty( String type, PageContext pageContext, DSPropDesc prop,
							   DSClass theDSClass, HttpServletRequest request )
		throws DSException {
        StringBuffer xml = new StringBuffer();
		// A parameter that is present but empty is still not null, so it replaces the stored limit
		// and goes through regex.parse. Only a missing parameter falls back to the descriptor.
		String precision =  request.getParameter("Precision");
		String scale     =  request.getParameter("Scale");
		xml.append( addPropertyAsXML(type, prop, theDSClass, request) );
		xml.append( " <SizeLimits precision=\"" );
		// Example: with no Precision parameter and a stored precision of 10, this writes
		// precision="10".
		xml.append((precision == null) ?
				   Long.toString(((DSBigDecimalPropDesc)prop).getPrecision()):
				   regex.parse(precision));
		xml.append("\" ");
		// The label is looked up now in the session locale.
		xml.append("prop.bigdecimal.label.precision=\"")
			.append(XSLTMessage.getMessage("prop.bigdecimal.label.precision", mSession.getLocale()))
			.append("\" ");
        // The help attribute's value is the message key text itself, not a looked-up message.
        xml.append("prop.bigdecimal.help.precision=");
		xml.append("\""+"prop.bigdecimal.help.precision");
        xml.append("\" ");
		xml.append( "scale=\"" );
		xml.append((scale == null) ?
				   Long.toString(((DSBigDecimalPropDesc)prop).getScale()):
				   regex.parse(scale));
		xml.append("\" ");
		xml.append("prop.bigdecimal.label.scale=\"")
            .append(XSLTMessage.getMessage("prop.bigdecimal.label.scale", mSession.getLocale()));
		xml.append("\" ");
		xml.append("prop.bigdecimal.help.scale=");
		xml.append("\""+"prop.bigdecimal.help.scale");
        xml.append("\"");
		xml.append( "/>" );
		return( xml.toString() );
	}

}
