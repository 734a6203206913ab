/*
 * Renders date property descriptors as XML, stating whether the default value is a fixed date or
 * one of a set of relative choices. getDateRealOrRelative reads the descriptor's raw default and
 * emits a DateType element whose name is REAL, one of nine fixed millisecond marker values with
 * its cached localized label, or a custom day count. getXML appends only that element after the
 * shared attributes. addProperty also appends every DateRelative choice for the edit form. The
 * marker constants in addProperty and getDateRealOrRelative must stay identical, because a stored
 * default is matched to its label by exact equality.
 */
package com.cymelia.docushare.amber.pages.admin.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.Date;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

public class ObjectDatePropDesc extends ObjectPropDesc {
    /**
     * Localized labels for the nine relative choices. setLabels loads them once per instance, and
     * both output paths share them.
     */
    private String ONE_HOUR_STR;
    private String ONE_DAY_STR;
    private String THREE_DAYS_STR;
    private String ONE_WEEK_STR;
    private String THIRTY_DAYS_STR;
    private String SIXTY_DAYS_STR;
    private String SIX_MONTHS_STR;
    private String ONE_YEAR_STR;
    private String TEN_YEARS_STR;

	public ObjectDatePropDesc( DSSession session, DSLogger logger ) {
		super( session, logger );
		setLabels( session );
	}

	public ObjectDatePropDesc( PageContext pageContext, DSSession session, DSLogger logger ) {
		super( pageContext, session, logger );
		setLabels( session );
	}

	// cache our localized strings, just in case we need to use them
	private void setLabels( DSSession session ) {
		Locale locale = null;
		
		// Falls back to English when the session locale cannot be read.
		try {
			locale = session.getLocale();
		} catch( Exception ex ) {
			locale = java.util.Locale.ENGLISH;
		}

        ONE_HOUR_STR = XSLTMessage.getMessage("ONE_HOUR", locale);
        ONE_DAY_STR = XSLTMessage.getMessage("ONE_DAY", locale);
        THREE_DAYS_STR = XSLTMessage.getMessage("THREE_DAYS", locale);
        ONE_WEEK_STR = XSLTMessage.getMessage("ONE_WEEK", locale);
        THIRTY_DAYS_STR = XSLTMessage.getMessage("THIRTY_DAYS", locale);
        SIXTY_DAYS_STR = XSLTMessage.getMessage("SIXTY_DAYS", locale);
        SIX_MONTHS_STR = XSLTMessage.getMessage("SIX_MONTHS", locale);
        ONE_YEAR_STR = XSLTMessage.getMessage("ONE_YEAR", locale);
        TEN_YEARS_STR = XSLTMessage.getMessage("TEN_YEARS", locale);
	}

	public String getXML( DSPropDesc prop, DSClass theDSClass ) throws DSException {
		return getXML( prop, theDSClass, null );
	}

	/**
	 * Emits only the DateType element describing the current default, not the list of choices.
	 */
	public String getXML( DSPropDesc prop, DSClass theDSClass, Object value ) throws DSException {
		StringBuffer xml = new StringBuffer();
		xml.append( getAttributeAsXML( prop, theDSClass, value ) );
		xml.append( getDateRealOrRelative(prop) );
		return( xml.toString() );
	}

    public String addProperty( String type, PageContext pageContext, DSPropDesc prop,
							   DSClass theDSClass, HttpServletRequest request)
		throws DSException {
        StringBuffer xml = new StringBuffer();
		xml.append( addPropertyAsXML(type, prop, theDSClass, request) );
		xml.append( getDateRealOrRelative(prop) );
        // Writes one DateRelative option per marker, in a fixed order from shortest to longest
        // label; the options appear in the XML in this order.
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32503856400000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(ONE_HOUR_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32503939200000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(ONE_DAY_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32504112000000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(THREE_DAYS_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32504457600000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(ONE_WEEK_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32506444800000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(THIRTY_DAYS_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32509036800000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(SIXTY_DAYS_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32519664000000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(SIX_MONTHS_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            xml.append( Long.toString( 32535388800000L ) );
            xml.append( "\" label=\"" ).append(regex.parse(ONE_YEAR_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
        try {
            xml.append( " <DateRelative name=\"" );
            // This value must equal the one tested in getDateRealOrRelative, or a stored default
            // of this kind will be shown as a custom day count.
            xml.append( Long.toString( 32819212800002L ) );
            xml.append( "\" label=\"" ).append(regex.parse(TEN_YEARS_STR)).append("\"/>" );
        }
        catch (NumberFormatException nfe) {
        }
		return( xml.toString() );
	}

	/**
	 * Builds a single DateType element, with the name and label chosen from the descriptor's
	 * default. prop must be a DSDatePropDesc. A ClassCastException or any other exception is
	 * caught, and a REAL element with an empty label is then appended.
	 */
	private String getDateRealOrRelative( DSPropDesc prop ) {
		StringBuffer xml = new StringBuffer();
        try {
			xml.append( " <DateType name=\"" );
			Object obj = ((DSDatePropDesc)prop).getRawDefaultValue();
			// A default that is not a Date, including null, is reported as REAL, the same as a
			// Date marked non-relative.
			if( obj instanceof Date ) {
				long time = ((Date)obj).getTime();
				// A fixed default gets an empty label; the date itself is not written here.
				if( !((DSDatePropDesc)prop).isRelativeDefaultValue() ) {
					xml.append("REAL\" label=\"");
				}
				else {
					// A relative default is matched by exact millisecond value against the nine
					// markers. A match writes the marker as the name and its cached localized
					// label.
					if( time == 32503856400000L ) {
                        try {
							xml.append( Long.toString( 32503856400000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(ONE_HOUR_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32503939200000L ) {
                        try {
							xml.append( Long.toString( 32503939200000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(ONE_DAY_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32504112000000L ) {
                        try {
							xml.append( Long.toString( 32504112000000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(THREE_DAYS_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32504457600000L ) {
                        try {
							xml.append( Long.toString( 32504457600000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(ONE_WEEK_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32506444800000L ) {
                        try {
							xml.append( Long.toString( 32506444800000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(THIRTY_DAYS_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32509036800000L ) {
                        try {
							xml.append( Long.toString( 32509036800000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(SIXTY_DAYS_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32519664000000L ) {
                        try {
							xml.append( Long.toString( 32519664000000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(SIX_MONTHS_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32535388800000L ) {
                        try {
							xml.append( Long.toString( 32535388800000L ) );
							xml.append( "\" label=\"" ).append(regex.parse(ONE_YEAR_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else if( time == 32819212800002L ) {
                        try {
							xml.append( Long.toString( 32819212800002L ) );
							xml.append( "\" label=\"" ).append(regex.parse(TEN_YEARS_STR));
                        } catch (NumberFormatException e) {
                        }
					}
					else {
                        // Any other relative value becomes a custom day count. The base from
                        // getDefaultRelativeBase is subtracted, and the difference is divided by
                        // 86,400,000 ms with truncation toward zero. For example, 5 days plus 3
                        // hours above the base gives 442,800,000 / 86,400,000 = 5, so name, label
                        // and custom are all "5".
                        try {
							time -= DSDatePropDesc.getDefaultRelativeBase();
                            time /= 24 * 3600000L;
							xml.append( Long.toString( time ) ); // has to be in days
							xml.append( "\" label=\"" ).append(Long.toString(time));
                            xml.append( "\" custom=\"" ).append(Long.toString(time));
                        }
                        catch (NumberFormatException nfe) {
                        }
					}
				}
			}
			else {
				xml.append("REAL\" label=\"");
			}
			// Closes whichever attribute value the branches above left open.
			xml.append( "\"/>" );
        }
        catch( Exception ex ) {
			xml.append( " <DateType name=\"REAL\" label=\"\"/>" );
		} // try
		return( xml.toString() );
	}

}
