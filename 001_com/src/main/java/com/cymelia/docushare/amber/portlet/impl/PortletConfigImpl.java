/*
 * Builds the metadata a portlet shows for its configurable fields by joining three sources: field
 * elements under a config element, localized text from a resource bundle, and the user's saved
 * preferences. A field's config attributes form the base object, and a non-empty user preference
 * overrides its "value". A field absent from the config gets a generated object with bundle labels
 * and the caller's default. Messages fall back to "Error " plus the key when the bundle is absent
 * or lacks the key, so message lookups here never return null.
 */
package com.cymelia.docushare.amber.portlet.impl;

import com.cymelia.docushare.amber.portlet.PortletConfig;
import com.cymelia.docushare.amber.portlet.PortletPreferences;
import com.cymelia.docushare.amber.portlet.XmlUtil;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;
import jp.co.beltelio.docushare.amber.object.VDFIteratorObject;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

import org.jdom.Attribute;
import org.jdom.Element;

/*
 *    Implements a PortletConfig class that handles:
 *    1) localization of portlet labels and fields based on the
 *       resource bundle passed in.
 *
 *    2) retrieval of default field values from the portlet configuration
 *       element contained in the portlet.xml file.
 */

public class PortletConfigImpl
       implements PortletConfig
{
  /**
   * The class has no setter for this field, so getDefaultLocale always returns English.
   */
  private Locale                  defaultLocale = Locale.ENGLISH;
  private ResourceBundle          res = null;
  /**
   * Its descendant field elements define the configurable fields; when null, no fields are listed.
   */
  private Element                 config = null;
  /**
   * field and fields read this without a null check, so it must be set before they are called.
   */
  private PortletPreferences      user_prefs = null;
  private String                  portletName =  null;

  public PortletConfigImpl(
      ResourceBundle      bundle,
      Element config,
      PortletPreferences      userPrefs,
      String                  portletClassName
      ) {
          res = bundle;
          this.config = config;
          user_prefs = userPrefs;
          portletName = portletClassName;
} // end public PortletConfigImpl

public String getPortletName() {
  return portletName;
}

public String getPortletNameLabel() {
  // The portlet name doubles as the bundle key for its label; a missing key shows as "Error "
  // followed by the name.
  return getMessage( portletName );
}

public Locale getDefaultLocale() {
  return defaultLocale;
}
public String getMessage( String key, Object[] args ) {

  if ( res == null )
    return "Error " + key;

  String	message = null;

  // A missing key makes getString throw; the exception is swallowed so the fallback below applies.
  try {
    message = res.getString( key );
  } catch ( Exception e ) {
  }

  if ( message != null ) {
    // Placeholders such as {0} in the bundle text are filled from args by position.
    return MessageFormat.format( message, args );
  } else {
    message = "Error " + key;
    return message;
  }

} // end public getMessage( String key, Object[] args )

public String getMessage( String key ){

  if ( res == null )
    return "Error " + key;

  String	message = null;

  try {
    message = res.getString( key );
  } catch ( Exception e ) {
  }

  if ( message == null )
    message = "Error " + key;

  return message;
}// end public getMessage( String key )
   
/**
 * If the config defines the field, its attributes are used and def is ignored. Otherwise an object
 * is built from the bundle keys field_label and field_help, with the preference or else def as its
 * value. E.g. "rows" with no config entry, no preference and def "5" yields ref rows and value 5.
 */
public VDFSimpleObject field(
    String field,
    String def
) throws DSWebException {

    if ( field == null )
			throw new VDFInvalidArgumentException( "field", "null" );

    String pref = user_prefs.getPref( field );
    VDFSimpleObject  obj = initParam( field );

    // An empty preference leaves the config's own value attribute in place.
    if ( obj != null && pref != null && pref.length() > 0 )
       obj.put( "value", pref );

    if ( obj == null ) {
        {
            obj = new VDFSimpleObject();
            obj.put( "ref", field );
            String label = getMessage( field + "_label" );
            String help = getMessage( field + "_help" );

            if ( label != null )
                obj.put( "label", label );
            else
                obj.put( "label", field );

            if ( help != null )
                obj.put( "help", help );
            else
                obj.put( "help", field );

            if ( pref != null && pref.length() > 0 ) {
                obj.put( "value", pref );
            } else if ( def != null ) {
                obj.put( "value", def );
				    }
				}
    }
    return obj;
} // end public VDFSimpleObject field( field, def )

/**
 * Goes through every config field and overlays any non-empty user preference on its value;
 * initParams builds new objects, so the config element is not changed.
 */
public VDFArrayList fields() throws DSWebException {

	VDFArrayList           newPrefs = new VDFArrayList();

	VDFArrayList prefs = initParams();
	Iterator  iter = prefs.iterator( );
	while ( iter.hasNext() ) {
        // Iterating a VDFArrayList yields wrapper objects, so the field object is unwrapped first.
        VDFIteratorObject  gettingToObject = (VDFIteratorObject)iter.next( );
        VDFSimpleObject  obj = (VDFSimpleObject) gettingToObject.getEnclosedObject();

        // get takes a request map whose "key" entry names the attribute to read, here the field's
        // ref.
        Map  map = new HashMap( );
		map.put( "key", "ref" );
		String field = (String)obj.get( map );

		String pref = user_prefs.getPref( field );
		if ( pref != null && pref.length() > 0)
			obj.put( "value", pref );

		newPrefs.add( obj );
	}
	return newPrefs;

}// end public VDFArrayList fields()

//puts fields into arrayList
public VDFArrayList initParams() {
    VDFArrayList arrayList = new VDFArrayList();
    if (config==null)
        return arrayList;

    XmlUtil util = new XmlUtil();
    try {
        // "//field" matches field elements at any depth under config; any failure is logged and
        // the fields gathered so far are returned.
        List  list = util.selectNodes( config, "//field" );
        Iterator i = list.iterator( );
        while (i.hasNext() ) {
             Element  e = ( Element )( i.next() );
             VDFSimpleObject obj = getAttributes( e );
             arrayList.add( obj );
        }
    } catch ( Exception e ) {
        System.out.println( "Portlet Config error in class: " + e.getClass().getName() + " with this error: " + e.getMessage() );
    }

    return arrayList;
}

/**
 * Returns the first field whose ref equals the name, or null when config is null, nothing matches,
 * or the lookup fails.
 */
private VDFSimpleObject initParam( String field ) {
    VDFSimpleObject  obj = null;
    if ( config==null )
        return obj;
    XmlUtil util = new XmlUtil();
    try {
        Element param = util.selectSingleNode( config, "//field[@ref='" + field + "']" );

        if ( param != null )
            obj = getAttributes( param );

    } catch ( Exception e ) {
         System.out.println( "Portlet Config error in class: " + e.getClass().getName() + " with this error: " + e.getMessage() );
    }
    return obj;
} // end private VDFSimpleObject initParam( String field )

/**
 * Gives an empty string when config is null, the attribute is absent, or any error occurs,
 * including no matching field.
 */
private String initParamStr( String field ) {
    if ( config==null )
        return "";

    XmlUtil util = new XmlUtil();
    try {
        Element param = util.selectSingleNode( config, "//field[@ref='" + field + "']" );
        Attribute att = param.getAttribute( "value" );
        if ( att == null )
            return "";
        else
            return att.getValue();
    } catch ( Exception e ) {
         System.out.println( "Portlet Config error in class: " + e.getClass().getName() + " with this error: " + e.getMessage() );
         return "";
    }
} // end private String initParamStr( String  )


/**
 * Copies each attribute by name. A labelKey attribute, matched ignoring case, adds label and help
 * from its value plus "_label" and "_help", e.g. labelKey="size" reads size_label and size_help.
 * Without one, both are set to empty strings.
 */
private VDFSimpleObject getAttributes( Element ele ) throws Exception {

    VDFSimpleObject  obj = new VDFSimpleObject();

		List   attributes = ele.getAttributes( );
        boolean found = false;
		Iterator  iter = attributes.iterator( );
		while ( iter.hasNext() ) {
			Attribute a = (Attribute)iter.next( );
			String  name = a.getName();
			String  value = a.getValue();
            obj.put( name, value );
            if ( name.equalsIgnoreCase( "labelKey" ) ) {
                String label = getMessage( value + "_label" );
                obj.put( "label", label );
                String help = getMessage( value + "_help" );
                obj.put( "help", help );
                found = true;
            }
		}
        if ( !found ) {
            obj.put( "label", "" );
            obj.put( "help", "" );
        }
    return obj;
} // end private VDFSimpleObject getAttributes( Element ele )

} // end public class PortletConfigImpl
