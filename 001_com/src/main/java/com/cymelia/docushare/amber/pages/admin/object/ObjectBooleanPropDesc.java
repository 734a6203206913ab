/*
 * Renders boolean property descriptors as XML with a BooleanLabel element naming the texts used
 * for true and false. Localized fallback texts are looked up once in the constructor and cached in
 * fields. Both getXML and addProperty take each label from the inherited util helper when it is
 * set, or from the DSClass otherwise, and use the cached default when that gives null. addProperty
 * also lets the TrueLabel and FalseLabel request parameters override that whole chain, and it adds
 * caption and help-key attributes for the edit form.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectBooleanPropDesc extends ObjectPropDesc {
	/**
	 * Fallback true and false texts, used when neither util nor the class supplies a label.
	 */
	private String TRUE_LABEL;
	private String FALSE_LABEL;
	/**
	 * Captions for the edit form's label fields; only addProperty writes them out.
	 */
	private String PROP_TRUE_LABEL;
	private String PROP_FALSE_LABEL;

	public ObjectBooleanPropDesc( DSSession session, DSLogger logger ) {
		super( session, logger );
		setLabels( session );
	}

	public ObjectBooleanPropDesc( PageContext pageContext, DSSession session, DSLogger logger ) {
		super( pageContext, session, logger );
		setLabels( session );
	}

	// cache our localized strings, just in case we need to use them
	private void setLabels( DSSession session ) {
		Locale locale = null;
		
		// If reading the session locale throws, English is used so that all four labels can still
		// be loaded.
		try {
			locale = session.getLocale();
		} catch( Exception ex ) {
			locale = java.util.Locale.ENGLISH;
		}

		TRUE_LABEL = XSLTMessage.getMessage("form.true", locale);
		FALSE_LABEL = XSLTMessage.getMessage("form.false", locale);
		PROP_TRUE_LABEL = XSLTMessage.getMessage("prop.boolean.label.trueLabel", locale);
		PROP_FALSE_LABEL = XSLTMessage.getMessage("prop.boolean.label.falseLabel", locale);
	}

	public String getXML( DSPropDesc prop, DSClass theDSClass ) throws DSException {
		return getXML( prop, theDSClass, null );
	}

	/**
	 * In the DSClass branch the chosen label, including the cached default, goes through
	 * regex.parse. In the util branch only a label returned by util does; the cached default is
	 * appended as is.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass, Object value ) throws DSException {
		StringBuffer xml = new StringBuffer();
		xml.append( getAttributeAsXML( prop, theDSClass, value ) );
		xml.append( "<BooleanLabel" );
		try {
			String label = null;
			xml.append( " trueLabel=\"" );
			// Any failure from getTrueLabel is swallowed, so label stays null and TRUE_LABEL is
			// used instead.
			if(util==null) {
				try {
					label = theDSClass.getTrueLabel(prop.getFullName(), mSession.getLocale());
				} catch( Exception e ) {
					// suck it up
				} // try
				xml.append( regex.parse((label==null)?TRUE_LABEL:label)) ;
			}
			else {
				label = util.getBoolPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), true, mSession, mLogger);
				xml.append( (label!=null)?regex.parse(label):TRUE_LABEL );
			}
			xml.append( "\"" );
			xml.append( " falseLabel=\"" );
			if(util==null) {
				try {
					label = theDSClass.getFalseLabel(prop.getFullName(), mSession.getLocale());
				} catch( Exception e ) {
					// suck it up
				} // try
				xml.append(regex.parse((label==null)?FALSE_LABEL:label));
			}
			else {
				label = util.getBoolPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), false, mSession, mLogger);
				xml.append((label!=null)?regex.parse(label):FALSE_LABEL);
			}
		} catch( Exception ex ) {
			// suck it up
		} // try
		// The outer catch drops any exception from the lookups, and this line then closes the open
		// attribute. The element is therefore still ended, and getXML returns normally instead of
		// throwing.
		xml.append( "\"" );
		
		xml.append( "/>" );
		return( xml.toString() );
	}

    /**
     * A label parameter present in the request, even an empty one, is used as is. Only a missing
     * one starts the lookup chain: util or DSClass first, then the cached default. Any exception,
     * including one from addPropertyAsXML, is rethrown as a DSException carrying only the original
     * message.
     */
    public String addProperty( String type, PageContext pageContext, DSPropDesc prop, DSClass theDSClass, HttpServletRequest request) throws DSException {
        StringBuffer xml = new StringBuffer();
		try {
			String trueLabel = request.getParameter("TrueLabel");
			if( trueLabel == null ) {
				if(util==null) {
					try {
						trueLabel = theDSClass.getTrueLabel(prop.getFullName(), mSession.getLocale());
					} catch( Exception e ) {
						// suck it up
					} // try
				}
				else {
					trueLabel = util.getBoolPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), true, mSession, mLogger);
				}

				if( trueLabel == null ) {
					trueLabel = TRUE_LABEL;
				}
			}
			String falseLabel = request.getParameter("FalseLabel");
			if( falseLabel == null ) {
				if(util==null) {
					try {
						falseLabel = theDSClass.getFalseLabel(prop.getFullName(), mSession.getLocale());
					} catch( Exception e ) {
						// suck it up
					} // try
				}
				else {
					falseLabel = util.getBoolPropLabel(theDSClass, prop.getFullName(), mSession.getLocale(), false, mSession, mLogger);
				}
				if( falseLabel == null ) {
					falseLabel = FALSE_LABEL;
				}
			}
			// Both labels are resolved before anything is appended. Because any failure throws, no
			// partial XML is ever returned.
			xml.append( addPropertyAsXML(type, prop, theDSClass, request) );
			xml.append( " <BooleanLabel trueLabel=\"" )
				.append(regex.parse(trueLabel))
				.append("\"");
            xml.append(" prop.boolean.label.trueLabel=\"");
			xml.append(PROP_TRUE_LABEL);
			xml.append( "\"" );
			xml.append( " prop.boolean.help.trueLabel=");
            xml.append( "\""+"prop.boolean.help.trueLabel"+"\"" );
			xml.append( " falseLabel=\"" )
				.append(regex.parse(falseLabel))
				.append("\"");
            xml.append(" prop.boolean.label.falseLabel=\"");
			xml.append(PROP_FALSE_LABEL);
			xml.append( "\"" );
			xml.append( " prop.boolean.help.falseLabel=");
			xml.append( "\""+"prop.boolean.help.falseLabel"+"\"" );
			xml.append( "/>" );
			
		} catch( Exception ex ) {
			throw new DSException( ex.getMessage() );
		} // try
		
        return( xml.toString() );
    }

}
