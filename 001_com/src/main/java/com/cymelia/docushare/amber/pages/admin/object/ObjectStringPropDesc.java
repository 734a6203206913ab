package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * This class obtains the values of user defined objects of the string types (String, Text,
 * Title, URL, Password): the general attributes and the length of the value.
 */
public class ObjectStringPropDesc extends ObjectPropDesc {

	public ObjectStringPropDesc( DSSession session, DSLogger logger ) {
		super( session, logger );
	}

	public ObjectStringPropDesc( PageContext pageContext, DSSession session, DSLogger logger ) {
		super( pageContext, session, logger );
	}

	/**
	 * Same as giving no value.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass ) throws DSException {
		return getXML( prop, theDSClass, null );
	}

	public String getXML( DSPropDesc prop, DSClass theDSClass, Object value ) throws DSException {
		StringBuffer xml = new StringBuffer();
		xml.append( getAttributeAsXML( prop, theDSClass, value ) );
		// StringLimits is written only for a DSStringPropDesc that has a size. Otherwise the
		// output is the attribute XML alone.
		if ( prop instanceof DSStringPropDesc && ( (DSStringPropDesc)prop ).has_size() ) {
			xml.append( "<StringLimits length=\"" );
			xml.append( ( (DSStringPropDesc)prop ).size() );
			xml.append( "\"/>" );
		}
		return( xml.toString() );
	}

	/**
	 * A Length value in the request overrides the stored length, so a redisplayed form keeps
	 * the user's input.
	 */
	public String addProperty( String type, PageContext pageContext, DSPropDesc prop,
							   DSClass theDSClass, HttpServletRequest request )
		throws DSException {
		StringBuffer xml = new StringBuffer();
		String length = request.getParameter( "Length" );
		xml.append( addPropertyAsXML( type, prop, theDSClass, request ) );
		xml.append( " <StringLimits length=\"" );
		// Without a Length parameter, prop must be a DSStringPropDesc or the cast throws. With
		// one, the request value goes through regex.parse before it is written into the attribute.
		xml.append( ( length == null ) ?
				   Integer.toString( ( (DSStringPropDesc)prop ).size() ) :
				   regex.parse( length ) );
		xml.append( "\" " );
		// The attribute name is the message key itself. Its value is the label in the locale of
		// the DocuShare session.
		xml.append( "prop.string.label.length=\"" )
			.append( XSLTMessage.getMessage( "prop.string.label.length", mSession.getLocale() ) );
		xml.append( "\"/>" );
		return( xml.toString() );
	}
}
