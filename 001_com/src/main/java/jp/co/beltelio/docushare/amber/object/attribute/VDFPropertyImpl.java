/*
 * Wraps one DocuShare property descriptor and its value so pages can read, display and edit it.
 * The static createInstance factory switches on the descriptor's numeric type, coerces string
 * input into the matching Java type where it can, and returns a typed subclass. This base class
 * holds the descriptor, the value, the chosen DSSession and a per-instance VDFConfig. Reading goes
 * through get, gets, gets_escaped and gets_raw, which differ only in how the value's string form
 * is escaped. The html_view_value, html_edit_value, xforms_* and addToJDOM methods all build
 * markup from that same state, switching on the descriptor type, and html_edit_value also
 * remembers the form name passed in its argument map.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSBigDecimalPropDesc;
import com.cymelia.docushare.property.DSBooleanPropDesc;
import com.cymelia.docushare.property.DSDatePropDesc;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSStringPropDesc;
import com.cymelia.docushare.property.DSXMLPropDesc;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.Collator;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;
import jp.co.beltelio.docushare.amber.object.Utils;
import jp.co.beltelio.docushare.amber.object.VDFBaseProxyObject;
import jp.co.beltelio.docushare.amber.object.VDFClass;
import jp.co.beltelio.docushare.amber.object.VDFClassImpl;
import jp.co.beltelio.docushare.amber.object.VDFConfig;
import jp.co.beltelio.docushare.amber.object.VDFConfigImpl;
import jp.co.beltelio.docushare.amber.object.VDFHtmlMgrImpl;
import jp.co.beltelio.docushare.amber.object.VDFObject;

import org.jdom.Attribute;
import org.jdom.Element;

/**
 *  VDFProperty implementation base class
 */
public class VDFPropertyImpl extends VDFBaseProxyObject
    implements VDFProperty {
    /**
     * Shared logger, used only by the inner anchor builder when a link value cannot be read.
     */
    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     *  The low-level DocuShare property descriptor
     */
    protected DSPropDesc propDesc;

    /**
     *  The low-level DocuShare property value. DocuShare represents values
     *  in various different ways, so we boil everything down to this generic
     *  Object type. Derived classes will typically cast it to the appropriate
     *  type based on the property descriptor
     */
    protected Object value;

    /**
     *  Our DSSession
     */
    protected DSSession dssession;
    /**
     * True only when the constructor found a session for the session's external server name; the
     * title anchor in html_view_value(Map) passes it on to the fetched object.
     */
    protected boolean isExternalServer = false;

    /**
     *  Our VDFConfig Amber configuration object
     */
    protected VDFConfig config = null;

    /**
     *  Constructor
     *  <p>
     *
     *@param  propDesc                       Our property descriptor
     *@param  value                          Our property value
     *@param  session                        Our session
     *@exception  DSWebException  on error
     */
    protected VDFPropertyImpl(DSPropDesc propDesc, Object value, VDFSession session)
        throws DSWebException {
        super(session);
        this.propDesc = propDesc;

        // Use the external server's session when one is available
        String externalName = session.getExternalServerName();
        if (externalName != null) {
            this.dssession = session.getExternalSession(externalName);
            // An external name with no matching session falls back to the local DSSession and
            // leaves isExternalServer false, so later lookups such as labels, help and
            // declared_class go to the local server.
            if (this.dssession == null) {
                this.dssession = session.getDSSession();
            }
            else {
                this.isExternalServer = true;
            }
        }
        else {
        this.dssession = session.getDSSession();
        }

        // The value is stored as given, even when null
        this.value = value;

        // A new VDFConfigImpl is built for each property; the view and edit rows use it for the
        // localized "Required" message.
        this.config = new VDFConfigImpl(session);
    }

    /**
     *  Get the property name
     *  <p>
     *
     *@return                                 The property name
     */
    public String name() {
        return this.propDesc.getName() ;
    }

    /**
     *  Get the fully-qualified property name
     *  <p>
     *
     *@return                                 The fully-qualified property name
     */
    public String fullname() {
        return this.propDesc.getFullName();
    }

    /**
     *  Label
     *  <p>
     *
     *@return                                 The label of the property, or its name
     */
    public String label()
        throws DSException {
        String label = null;
        try {
            // The label is looked up in the chosen session's locale. Any exception is swallowed,
            // and a null label or a failure makes the method return name() instead.
            label = this.propDesc.getPropLabel(this.dssession.getLocale());
        } catch (Exception exc) { }

        return (label != null) ? label : this.name() ;
    }

    /**
     *  Get (return the Java Object as is)
     *  <p>
     *
     *@return                          The Java object representing this property
     *      value
     *@exception  DSException  on error
     */
    public Object get()
        throws DSException {
        // Returns the stored object as is, which may be a typed value, a String left by failed
        // parsing, an array, or null.
        return this.value;
    }

    /**
     *  Get (return the Java Object as a human-oriented string)
     *  <p>
     *
     *@return                          The result as a human-oriented string
     *@exception  DSWebException  on error
     */
    public String gets()
        throws DSWebException, DSException {

        // A null value renders as an empty string in all three string getters, never as the text
        // "null".
        if (this.value == null) {
            return "";
        }

        // Unlike gets_raw, the string form is passed through AmberUtility.xss_safe_value with this
        // property's session, so the text shown can differ from the stored text.
        return xss_safe_value(this.value.toString());
    }

    /**
    * Get(): escaped
    */
    public String gets_escaped()
        throws DSWebException, DSException {
        if (this.value == null) {
            return "";
        }

        // Uses AmberUtility.escapeValue instead of the XSS filter; the edit form writes this form
        // into attribute values and textareas.
        return AmberUtility.escapeValue(value.toString());
    }
    protected String xss_safe_value(String value) {
        // Null and empty input return "" before AmberUtility.xss_safe_value is called, so that
        // filter only ever sees non-empty text.
        if ( value == null || value.length() == 0 ) {
            return "";
        } else {
            return  AmberUtility.xss_safe_value(dssession, value);
        }
    }


    /**
     *  Get (return the Java Object as a low-level string), as
     *  returned by javadocs in the DocuShare Java API
     *  <p>
     *
     *@return                          The result
     */
    public String gets_raw() {
        if (this.value == null) {
            return "";
        }

        // Plain toString with no escaping; the link anchor builder and addToJDOM depend on this
        // untouched text.
        return this.value.toString();
    }

    /**
     *  Gets the declared_class attribute of the VDFPropertyImpl object
     *
     *@return                          The class in which property is defined
     *@exception  DSWebException  on error
     */
    public VDFClass declared_class()
        throws DSWebException, DSException {
        String className = this.propDesc.getDeclaredClassName();

        // The declared class is resolved through this property's DSSession, so with an external
        // server it is that server's class definition.
        DSClass dsclass = this.dssession.getDSClass(className);

        return VDFClassImpl.createInstance(dsclass, this.session);
    }

    /**
     *  Get method
     *  <p>
     *
     *@return                          The property type
     */
    public String type() {
        return VDFAttributeTypes.getTypeName(propDesc.getType());
    }

    /**
     *  Is System attribute
     *
     *@return    The system value
     */
    public boolean is_system() {
        return propDesc.isSystem();
    }

    /**
     *  Schema type name of the property, or an empty string for other types
     *
     *@return    The schema type
     */
    public String schema_type()
        throws DSException, DSWebException {
        // Only seven numeric types have a schema name; for example type 10 (TEXT) or 20 (MENU)
        // reaches the default and yields an empty string.
        int type = propDesc.getType();
        switch (type) {
        case 1:  // INT
            return "integer";
        case 2:  // FLOAT
            return "double";
        case 3:  // BOOLEAN
            return "boolean";
        case 4:  // DATE
            return "dateTime";
        case 11:  // MULTITEXT
            return "text";
        case 22:  // BIG DECIMAL
            return "bigDecimal";
        case 23:  // LONG INTEGER
            return "long";
        default:
            return "";
        }
    }


    /**
     *  Is read only
     *
     *@return    The isReadOnly value
     */
    public boolean is_read_only() {
        return propDesc.isReadOnly();
    }

    /**
     * Is external - ie. a base attribute (cannot be set for custom attributes)
     * @return true if built-in attribute, false if a custom attribute.
     */
    public boolean is_external() {
        return propDesc.isExternal();
    }

    /**
     * Return whether this property is read-only externally.
     * @return True if externally read-only property, false otherwise
     */
    public boolean is_external_read_only() {
        return propDesc.isExternalReadonly();
    }

    /**
     * Is multi valued property
     *
     * @return     The multi valued property value
     */
    public boolean is_multi_valued() {
        return propDesc.isMultiValued();
    }

    /**
     *  Is required
     *
     *@return    The required value
     */
    public boolean is_required() {
        return propDesc.isRequired();
    }

    /**
     *  Is searchable
     *
     *@return    The searchable value
     */
    public boolean is_searchable() {
        return propDesc.isSearchable();
    }

    /**
     *  Is visible
     *
     *@return    The visible value
     */
    public boolean is_visible() {
        return propDesc.isVisible();
    }

    /**
     *  Has max length
     *
     *@return    The isMaxLength value
     */
    public boolean has_max_length() {
        // The base answer is that there is no length limit; max_length pairs with it by returning
        // Integer.MAX_VALUE.
        return false;
    }

    /**
     *  Max length
     *
     *@return    The maxLength value
     */
    public int max_length() {
        return Integer.MAX_VALUE ;
    }

    /**
     *  Get help text
     *  <p>
     *
     *@return                          The contextual help text for this
     *      property
     *@exception  DSException  on error
     */
    public String help()
        throws DSException {
        String helpText = null;
        try {
            // If the descriptor lookup throws, the help text becomes the configured
            // "help_unavailable" message in the same locale. A null result without an exception is
            // returned as null.
            helpText = this.propDesc.getPropHelpText(this.dssession.getLocale());
        } catch (Exception exc) {
            // Couldn't find help. Fall back to configured "help_unavailable" if possible
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            helpText = config.getMessage("help_unavailable", this.dssession.getLocale());
        }

        return (helpText);
    }

    /**
     *  Gets the properties value in external form. For VDFPropertyImpl, this
     *  is a human-oriented string
     *  <p>
     *
     *@return                        The properties value as a human-oriented
     *      string
     *@exception  DSWebException
     *@see                           jp.co.beltelio.docushare.amber.object.attribute.VDFProperty#gets()
     */
    public String toExternalForm()
        throws DSWebException {
        try {
            // Delegates to gets, so the external form is the XSS-filtered string and a null value
            // gives "". A DSException is rewrapped as DSWebSystemException, keeping the cause.
            return this.gets();
        } catch (DSException exc) {
            throw new DSWebSystemException(exc.getMessage(), exc);
        }
    }

    /**
     *  Gets the java.lang.Object that's wrapped by this VDFPropertyImpl
     *
     *@return                        The java.lang.Object that's wrapped by this
     *      VDFPropertyImpl
     *@exception  DSWebSystemException
     */
    public Object getEnclosedObject()
        throws DSWebException {
        try {
            // Returns the stored value object, with DSException rewrapped the same way as in
            // toExternalForm.
            return this.get();
        } catch (DSException exc) {
            throw new DSWebSystemException(exc.getMessage(), exc);
        }
    }


    // Utility class method: Instance Factory
    //

    /**
     *  Static instance factory
     *  <p>
     *
     *@param  propDesc               The property descriptor
     *@param  session                The session
     *@return                        A new VDFPropertyImpl
     *@exception  DSWebException  on error
     */
    public static VDFPropertyImpl createInstance(DSPropDesc propDesc, VDFSession session)
         throws DSWebException, DSException {
        // Alternate invocation when no value is supplied. We'll use the default
        //
        Object defaultedValue = propDesc.getDefaultValue();

        // The descriptor's default is passed as an ordinary value, so it goes through the same
        // type coercion as caller input.
        return createInstance(propDesc, defaultedValue, session);
    }

    /**
     *  Static instance factory
     *  <p>
     *
     *@param  propDesc                The property descriptor
     *@param  value                   The property value (Java Object) where
     *      nulls just mean they were missing, not that an explicit null value
     *      was to be picked up (caller must supply the default via
     *      DSPropDesc to achieve this if that's really what they're after)
     *@param  session                 The session
     *@return                         A new VDFPropertyImpl
     *@exception  DSWebException   on error
     *@exception  DSWebSystemException
     */
    public static VDFPropertyImpl createInstance(DSPropDesc propDesc, Object value, VDFSession session)
         throws DSWebException, DSException {
        // Each numeric case below tries a direct cast first, and a null value casts successfully
        // and passes through untouched. When the cast throws, the value is re-read as a String:
        // blank text becomes null, parseable text becomes the typed object, and text that fails to
        // parse stays as the original String in value.
        int iType = propDesc.getType();
        switch (iType) {
        case 1:  // INT
            {
            Integer iValue = null;
            try {
                iValue = (Integer) value;
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // Example: "42" becomes Integer 42 and "  " becomes null. "4x2" throws
                        // NumberFormatException, which leaves value as the string "4x2", and a
                        // VDFIntegerProperty is still built.
                        iValue = new Integer(sVal);
                        value = iValue;
                    } else {
                        value = (Integer) null;
                    }
                } catch (Exception ex2) {
                    // Just return the value string below...
                    //
                }
            }

            return new VDFIntegerProperty((DSIntegerPropDesc)propDesc, value, session);
            }


        case 2:  // FLOAT
            {
            Float fValue = null;
            try {
                fValue = (Float) value;
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // Float text follows the same path, e.g. "1.5" becomes Float 1.5 and "abc"
                        // stays a String.
                        fValue = new Float(sVal);
                        value = fValue;
                    } else {
                        value = (Float) null;
                    }
                } catch (Exception ex2) {
                    // Just return the value string below...
                    //
                }
            }

            return new VDFFloatProperty((DSFloatPropDesc)propDesc, value, session);
            }

        case 3:  // BOOLEAN
            {
            Boolean bValue = null;
            try {
                bValue = (Boolean) value;
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // new Boolean(String) never throws. Only "true", in any letter case,
                        // yields TRUE, so "yes" or "1" become FALSE rather than staying strings.
                        bValue = new Boolean(sVal);
                        value = bValue;
                    } else {
                        value = (Boolean) null;
                    }
                } catch (Exception ex2) {
                    // Just return the value string below...
                    //
                }
            }
            return new VDFBooleanProperty((DSBooleanPropDesc)propDesc, value, session);
            }

        case 4:  // DATE
            {
            Date dValue = null;
            try {
                // For a multi-valued date only the first element of a non-empty Date[] is kept, so
                // the property holds a single Date. An empty array fails the Date cast and then
                // the String cast, so the array itself stays as the value.
                if (propDesc.isMultiValued() && value != null && value instanceof Date[] && ((Date[])value).length > 0) {
                    dValue = ((Date[])value)[0];
                    value = dValue;
                } else {
                    dValue = (Date) value;
                }
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // Non-blank date text is parsed with the session locale by
                        // GenericUtil.stringToDate; if parsing throws, the text remains the value.
                        value = GenericUtil.stringToDate(sVal, session.getLocale());
                    } else {
                        value = (Date) null;
                    }
                } catch (Exception ex2) {
                    // Just return the string value below...
                    //
                }
            }
            return new VDFDateProperty((DSDatePropDesc)propDesc, value, session);
            }

        case 13:  // PASSWORD
            // Masks the password so the real characters never reach the property: each character
            // becomes one asterisk, e.g. "abc" becomes "***", and a VDFStringProperty is returned.
            try {
                String temp = (String) value;
                StringBuffer buf = new StringBuffer();
                if (temp != null && temp.length() > 0) {
                    for(int k = 0; k < temp.length(); k++){
                        buf.append("*");
                    }
                    value = buf.toString();
                    // Use the password property
                    return new VDFStringProperty((DSStringPropDesc)propDesc, value, session);
                }else{
                    // Null or empty passwords, and values that are not Strings, break out of the
                    // switch and are built by the generic string path at the end.
                    break;
                }
            } catch (Exception ex) {
                // send the empty string value...
               break;
            }

        case 14:  // EMAIL
            // Email values are handed to VDFEmailProperty as given, with no coercion.
            return new VDFEmailProperty((DSStringPropDesc)propDesc, value, session);

        case 20:  // MENU
            // A lone String for a multi-valued menu is wrapped in a one-element array, e.g. "red"
            // becomes {"red"}, because the menu editor reads a multi-valued value as String[].
            if (propDesc.isMultiValued() && value != null && (value instanceof String)) {
                value = new String[] { (String) value };
            }
            return new VDFMenuProperty((DSMenuPropDesc)propDesc, value, session);

        case 21:  // XML
            // Multi-valued XML text is split on every comma with no trimming, e.g. "a, b" gives
            // {"a", " b"}; values that are not Strings pass through unchanged.
            if (propDesc.isMultiValued() && (value instanceof String) && value != null) {
                String sVal =  (String) value;
                String[] values = sVal.split(",");
                value = values;
            }
            return new VDFXMLProperty((DSXMLPropDesc)propDesc, value, session);

        case 22:  // BIG DECIMAL
            {
            BigDecimal bdValue = null;
            try {
                bdValue = (BigDecimal) value;
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // BigDecimal keeps the scale of the text, e.g. "12.50" stays 12.50 rather
                        // than 12.5.
                        bdValue = new BigDecimal(sVal);
                        value = bdValue;
                    } else {
                        value = (BigDecimal) null;
                    }
                } catch (Exception ex2) {
                    // Just return the value string below...
                    //
                }
            }

            return new VDFBigDecimalProperty((DSBigDecimalPropDesc)propDesc, value, session);
            }

        case 23:  // LONG INTEGER
            {
            Long lValue = null;
            try {
                lValue = (Long) value;
            } catch (Exception ex) {
                try {
                    String sVal = (String) value;
                    if (sVal.trim().length() > 0) {
                        // Long parsing accepts values beyond int range, e.g. "3000000000"; text
                        // beyond Long's range fails to parse and stays a String.
                        lValue = new Long(sVal);
                        value = lValue;
                    } else {
                        value = (Long) null;
                    }
                } catch (Exception ex2) {
                    // Just return the value string below...
                    //
                }
            }

            return new VDFLongIntegerProperty((DSLongIntegerPropDesc)propDesc, value, session);
            }

        default:
            break;
        }

        // Fall through for TEXT and all others
        //
        // Check if it's a multi-valued String value and split it out
        //
        if (propDesc.isMultiValued() && (value instanceof String) && value != null) {
            // Same comma split as for XML: "x,y,z" becomes three strings, and an empty String
            // gives a one-element array holding "".
            String sVal =  (String) value;
            String[] values = sVal.split(",");
            value = values;
        }

        // Every type without a case above, plus empty or unreadable passwords, ends here; the
        // descriptor must be a DSStringPropDesc or the cast throws ClassCastException.
        return new VDFStringProperty((DSStringPropDesc)propDesc, value, session);
    }

    /**
     *  Returns the default value
     *  <p>
     *
     * @return    The default value
     */
    protected Object getDefaultValue() {
        // Reads the descriptor's default again on each call; it is independent of the stored
        // value.
        return this.propDesc.getDefaultValue() ;
    }

    // Internal methods
    //

    /**
     *  Property value override method
     *  <p>
     *
     * @param  value  The property's new value
     */
    void setValue(Object value) {
        // Package-private; replaces the value without any of the factory's coercion, so callers
        // must pass the type the subclass expects.
        this.value = value;
    }

    // HTML methods
    //

    /**
     *  HTML-ified property name
     *  <p>
     *
     *@return                          The html_label value
     *@exception  DSWebException  on error
     */
    public String href_label()
        throws DSException, DSWebException {
        String label;
        try {
            // Any failure in label(), including a runtime exception, falls back to the bare
            // property name before the help link is built from fullname().
            label = this.label();
        } catch (Exception exc) {
            label = this.name();
        }
        return VDFHtmlMgrImpl.html_help_link(this.fullname(), label, this.getSession());
    }

    /**
     *  XHTML-ified property name
     *  <p>
     *
     *@return                          The xhtml_label value
     *@exception  DSWebException  on error
     */
    public Element xhtml_href_label()
        throws DSException, DSWebException {
        String label;
        try {
            label = this.label();
        } catch (Exception exc) {
            label = this.name();
        }
        // Same fallback as href_label, but returns a JDOM element, which the XForms label code
        // nests inside xf:label.
        return VDFHtmlMgrImpl.xhtml_help_link(this.fullname(), label, this.getSession());
    }

    public String html_view_value_escaped()
        throws DSException, DSWebException {
        // true selects gets_escaped for plain values and false selects the XSS-filtered gets;
        // neither variant marks the row as an error.
        return html_view_value(true);
    }

    public String html_view_value()
        throws DSException, DSWebException {
        return html_view_value(false);
    }

    private String html_view_value(boolean escape_html)
        throws DSException, DSWebException {
        return html_view_value(escape_html, false);
    }

    public String get_year()
        throws DSException, DSWebException {
        // Reads the XSS-filtered display string and takes its first run of four digits as the
        // year, so any earlier four-digit run in the text would be picked instead.
        String dateString = this.gets();
        Locale locale = session.getLocale();
        String pattern = "\\d\\d\\d\\d";
        Pattern r = Pattern.compile(pattern);

        // Now create matcher object.
        Matcher m = r.matcher(dateString);
        if (m.find( )) {
            int year = Integer.parseInt(m.group(0).toString());
            // Converts between Gregorian and Thai Buddhist years by 543 when the year does not
            // match the locale: under "th", 2020 becomes 2563; under any other locale, 2563
            // becomes 2020. Only the exact locale string "th" matches, not "th_TH".
            if(locale.toString().equalsIgnoreCase("th") && year < 2100){
                return String.valueOf(year + 543);
            }else if(!locale.toString().equalsIgnoreCase("th") && year > 2100){
                return String.valueOf(year - 543);
            }else{
                return String.valueOf(year);
            }
        } else {
            // With no four-digit run the current year is returned; Date.getYear counts from 1900,
            // hence the addition.
            Date today = new Date();
            return String.valueOf(today.getYear() + 1900);
        }
    }

    /**
     * Builds one two-column table row: the help-linked label, then the value inside a fieldvalue
     * font. The error flag adds the error_background class and a third cell holding the localized
     * "Required" message.
     */
    private String html_view_value(boolean escape_html, boolean error)
        throws DSException, DSWebException {



        StringBuffer buf = new StringBuffer();

        if(error){
            buf.append("<tr class='error_background'><td align='right' valign='top' style='white-space:nowrap'>");
        }else{
            buf.append("<tr><td align='right' valign='top' style='white-space:nowrap'>");
        }
        buf.append(this.href_label());

        buf.append("</td><td><font class='fieldvalue'>");

        // Multi-valued properties other than MENU are rendered item by item; a multi-valued value
        // that is not a String[] leaves the value cell empty.
        if (propDesc.isMultiValued() && propDesc.getType() != 20 ) {
            // If this is a String[] code it (separate with commas.) MENU is a special case.
            //
            Object obj = this.get();
            if (obj != null && obj instanceof String[]) {
                for (int i = 0; i < ((String[])obj).length; i++) {
                    switch (propDesc.getType()) {

                    case 14: // EMAIL
                        buf.append("<a href='mailto:");
                        buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                        buf.append("'>");
                        buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                        buf.append("</a>");
                        break;

                        case 15: // LINK
                        String temp = AmberUtility.escapeValue(((String[])obj)[i]);
                        StringBuilder anchor = new StringBuilder();
                        if ( temp != null && (temp.indexOf(":") != -1
                            || temp.startsWith("/") || temp.startsWith("\\")
                        || temp.startsWith(".")) ) {
                            anchor.append("<a href='");
                        } else {
                            anchor.append("<a href='http://");
                        }
                        anchor.append(temp);
                        anchor.append("'>");
                        anchor.append(temp);
                        anchor.append("</a>");
                        buf.append(xss_safe_value(anchor.toString()));
                        break;

                    default:
                        // Other item types use escapeValue or the XSS filter depending on
                        // escape_html; items are joined with ", " and there is no trailing
                        // separator.
                        buf.append( (escape_html) ?
                                    AmberUtility.escapeValue(((String[])obj)[i]):
                                    xss_safe_value(((String[])obj)[i])
                                  );
                        break;
                    }
                    if (i + 1 < ((String[])obj).length) {
                        buf.append(", ");
                    }
                }
            }
        } else {
            switch (propDesc.getType()) {

            case 14: // EMAIL
                // A single email uses the same escaped text for both the mailto href and the link
                // text.
                String temp = this.gets_escaped();
                buf.append("<a href='mailto:");
                buf.append(temp);
                buf.append("'>");
                buf.append(temp);
                buf.append("</a>");
                break;

            case 15: // LINK
                // A single link lets the inner builder choose the href form from the raw value;
                // see get_anchor_internal.
                buf.append(new AnchorsAweigh().getSafeEscapedAnchor());
                break;

            default:
                if (escape_html) {
                    buf.append(this.gets_escaped());
                } else {
                    buf.append(this.gets());
                }
                break;
            }
        }

        buf.append("</font></td>");
        if(error){
            buf.append("<td>");
            // The localized "Required" text fills the third cell only on error rows, so normal
            // rows keep two cells.
            buf.append(config.getMessage("Required", dssession.getLocale()));
            buf.append("</td>");
        }
        buf.append("</tr>");

        return buf.toString();

    }

    public String html_view_value(Map args)
        throws DSException, DSWebException {
       // Any non-null "error" entry, whatever its text, renders the error row and skips the handle
       // lookup.
       String error = (String)args.get("error");
       if(error!=null){

        return html_view_value(false, true);
       }
        String handleString = (String)args.get("handle");
        // The handle is parsed before the title check, so the "handle" entry is read for every
        // property, not just the title.
        DSHandle handle = new DSHandle(handleString);

        // Only the "title" property becomes a link to its object; every other property renders as
        // the plain view row.
        if( !propDesc.getName().equals("title")){
        return  html_view_value();
        }else{
         StringBuffer buf = new StringBuffer();

        buf.append("<tr><td align='right' valign='top' style='white-space:nowrap'>");
        buf.append(this.href_label());

        buf.append("</td><td>");
        // Fetches the object named by the handle with a select set of only
        // Document.original_file_name, then wraps it as a VDFObject to build the link.
        DSObject dsObj = dssession.getObject(
                            handle,
                            new DSSelectSet(new String[] { "Document.original_file_name" }));
        VDFObject vdfObject = session.getVDFObject(dsObj);
        // Marks the object as external when this property was built on an external session, so the
        // VDFObject records that it came from that server.
        if(isExternalServer){
			vdfObject.setFromExternalServer(true);
		}
        buf.append( new AnchorsAweigh().getSafeEscapedAnchor(vdfObject));
        buf.append("</td></tr>");
        return buf.toString();
        }

    }

    // Builds escaped, XSS-safe anchors for link properties and object titles
    private class AnchorsAweigh {

        /**
         * Builds an anchor for an object title: the href is the object's URL, the text is this
         * property's value, and the finished anchor goes through the XSS filter with the outer
         * property's DSSession.
         */
        String getSafeEscapedAnchor(VDFObject vdfObject)
            throws DSException, DSWebException {
            StringBuffer buf = new StringBuffer() ;
            DSObject dsObj = vdfObject.getDSObject();
            buf.append("<a href=\"");
            // if it's a record-capable object then ask for the record view
            String vdfObjectUrl;
            // Classes that can be records request the URL with a "record" entry set to "check";
            // all other classes use the plain URL.
            if (dsObj.getDSClass().canBeRecord()) {
                Map<String,Object> map =  new HashMap<String, Object>();
                map.put("record", "check");
                vdfObjectUrl = vdfObject.get_url(map);
            } else {
                vdfObjectUrl = vdfObject.get_url();
            }
            // escape allowed characters as necessary.
            Utils.append_or_escape_url(buf, vdfObjectUrl, null,null,null);
            buf.append("\" ");
            buf.append("class='fieldvalue'>");
            // The link text is the XSS-filtered value when AmberUtility.getEnableGetsClean() is
            // true, and the HTML-escaped value otherwise.
            buf.append( AmberUtility.getEnableGetsClean() ? gets() : gets_escaped() );
            buf.append("</a>");
            return AmberUtility.xss_safe_value(VDFPropertyImpl.this.dssession, buf.toString());
        }


        /**
         * Anchor for a LINK property's own value: the computed URL is escaped into the href and
         * the filtered gets output becomes the link text.
         */
        String getSafeEscapedAnchor()
            throws DSException, DSWebException {
            StringBuilder buf = new StringBuilder() ;
            buf.append("<a href=\"");
            buf.append(AmberUtility.escapeValue(this.get_anchor_internal()));
            buf.append("\" ");
            buf.append("class='fieldvalue'>");
            buf.append( gets() );
            buf.append("</a>");
            return AmberUtility.xss_safe_value(VDFPropertyImpl.this.dssession, buf.toString());
        }

        /**
         * Chooses the URL form by testing the raw value in a fixed order: a colon, a leading "/",
         * a leading backslash, a leading ".", a resolvable handle, and finally plain text taken as
         * an http host. The colon test comes first, so "mailto:x" or a drive path with a colon is
         * used as it stands.
         */
        private String get_anchor_internal()
            throws DSException, DSWebException
        {
            try {
                String url = gets_raw();
                if (url == null) {
                    return "";
                }
                if (url.indexOf(":") != -1) {
                    return asAbsolute();
                }
                if (url.startsWith("/")) {
                    return asRelative();
                }
                if (url.startsWith("\\")) {
                    return asFile();
                }
                if (url.startsWith(".")) {
                    return asRelative();
                }
                // Only text that the session can resolve to an object class counts as a handle; it
                // becomes a View command path under the session command base.
                if (looksLikeHandle(url)) {
                    return asHandle();
                }
                return asHttp();
            } catch (DSException exc) {
                // A URL that can't be read yields an empty link
                mLogger.error("VDFUrlImpl.get_url: ignoring error and returning empty URL", exc);
                return "";
            }
        }

        private String asAbsolute()
            throws DSException, DSWebException
        {
            return gets_raw();
        }

        private String asFile()
            throws DSException, DSWebException
        {
            return "file:" + gets_raw().replace('\\', '/');
        }

        private String asHttp()
            throws DSException, DSWebException
        {
            return "http://" + gets_raw();
        }

        private String asRelative()
            throws DSException, DSWebException
        {
            return gets_raw();
        }

        private String asHandle()
            throws DSException, DSWebException
        {
            return getDsObjectViewPrefix() + gets_raw();
        }

        private boolean looksLikeHandle(String name)
        {
            // A null class name from the session means the text does not name a known object, so
            // the value is not treated as a handle.
            String dsObjectClassName = getDSObjectClassName(name);
            return (dsObjectClassName != null);
        }

        private String getDSObjectClassName(String handleString)
        {
            return VDFPropertyImpl.this.getSession().getDSObjectClassName(
                        new DSHandle(handleString));
        }

        private String getDsObjectViewPrefix()
        {
            // Example: a command base "/base/" and handle "Document-12" give
            // "/base/View/Document-12".
            return VDFPropertyImpl.this.getSession().getCommandBase() + "View/";
        }

    }

    public String html_edit_value()
        throws DSException, DSWebException {
        // With no argument map there is no id suffix and no extra attributes, and multi-valued
        // menus are sized as list boxes.
        return html_edit_value( (Map)null, false );
    }

    public String html_edit_value(Map args)
        throws DSException, DSWebException {
        // args must not be null here. want_menus must be exactly "true" to force single-line
        // menus.
        String wantMenus = (String)args.get("want_menus");
        // mFormName is taken from the first map that supplies formName and is then kept for later
        // calls on this instance; it switches the required markers to the Office form style.
        if(mFormName == null){
            mFormName = (String)args.get("formName");
        }
        return html_edit_value( args, (wantMenus!=null && wantMenus.equals("true"))?true:false );
    }

    private String html_edit_value(Map args, boolean wantMenus)
        throws DSException, DSWebException {

        StringBuffer buf = new StringBuffer();

        String id = null;

        // Get the ID from the map in case we have one. If not, use the empty string.
        // This is needed for derived property objects.
        //
        if (args != null) {
            id = (String)args.get("id");
        }

        // A missing or whitespace-only id becomes "", so the field name is the property name
        // alone.
        if (id == null || id.trim().isEmpty()) {
            id = "";
        }

        // The field name is the property name plus the id suffix, e.g. "title" and "_2" give
        // "title_2", which keeps repeated fields for one property apart in a form.
        String name = propDesc.getName() + id;

        buf.append("<tr><td align='right' valign='top'>");
        buf.append(this.href_label());

        // Add a required label if the property is required
        //
        if (propDesc.isRequired()) {
            // Required properties get a small localized "(Required)" note under the label, in
            // addition to any required marker on the control.
            buf.append("<br/><small>(");
            buf.append(config.getMessage("Required", this.dssession.getLocale()));
            buf.append(")</small>");
        }

        buf.append("</td><td>");

        // Used to decide whether to show the calendar icon for dates
        //
        boolean enableJavascript = session.isEnableJavascript();

        // Each case writes one control; a type with no case here writes nothing, leaving the value
        // cell empty.
        switch (propDesc.getType()) {

        case 1:  // INT
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='text' size='10' value='");
            buf.append(gets_escaped());
            buf.append("' ");
            // Extra map entries become attributes ahead of the required marker and tabindex.
            appendAttribute(buf, args);
                        // Required fields get officerequired plus class fieldvalue on the
                        // ApplyAddDocumentOffice form, and the HTML required attribute on any
                        // other form; most cases below repeat this choice.
                        if (propDesc.isRequired()) {
                // The Office add-document form uses its own required marker
                //
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("tabindex='1' />");
            break;

        case 2:  // FLOAT
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='text' size='10' value='");
            buf.append(gets_escaped());
            buf.append("' ");
            appendAttribute(buf, args);
                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("tabindex='1' />");
            break;

        case 3:  // BOOLEAN
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='radio' value='true' id='");
            buf.append(name);
            buf.append("_true'");
            appendAttribute(buf, args);
            // Two radio buttons share the field name and carry the values "true" and "false". A
            // null value checks neither button, TRUE checks the first and FALSE the second, and
            // any other non-null value must be a Boolean or the cast throws.
            if (this.value == null) {
                buf.append(" tabindex='1'  /><label for='");
                buf.append(name);
                buf.append("_true'>");
            } else if (this.value != null && ((Boolean)this.value).booleanValue()){
                buf.append(" checked='checked'  tabindex='1' /><label for='");
                buf.append(name);
                buf.append("_true'>");
            } else {
                buf.append(" tabindex='1'  /><label for='");
                buf.append(name);
                buf.append("_true'>");
            }

            // Radio buttons get html labels
            try {
                // Labels come from the Boolean descriptor in the session locale; on failure the
                // text is the property name plus ".true" or ".false".
                buf.append(((DSBooleanPropDesc)this.propDesc).getTrueLabel(this.dssession.getLocale()));
            } catch (Exception exc) {
                buf.append(this.name()).append(".true");
            }
            buf.append("</label>");
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='radio' value='false' id='");
            buf.append(name);
            buf.append("_false' ");
            appendAttribute(buf, args);
            if (this.value == null) {
                buf.append(" tabindex='1'  /><label for='");
                buf.append(name);
                buf.append("_false'>");
            } else if (this.value != null && ((Boolean)this.value).booleanValue()){
                buf.append(" tabindex='1'  /><label for='");
                buf.append(name);
                buf.append("_false'>");
            } else {
                buf.append(" checked='checked'  tabindex='1' /><label for='");
                buf.append(name);
                buf.append("_false'>");
            }
            try {
                buf.append(((DSBooleanPropDesc)this.propDesc).getFalseLabel(this.dssession.getLocale()));
            } catch (Exception exc) {
                buf.append(this.name()).append(".false");
            }
            buf.append("</label>");
            break;

        case 4:  // DATE
            {
            // Dates use a text input with the datepicker class, with the current value written in
            // the display pattern chosen below.
            buf.append("<input class='datepicker' name='");
            buf.append(name);
            buf.append("' type='text' ");
            appendAttribute(buf, args);
            if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("value='");

            Locale locale = this.dssession.getLocale();
            String format = null;
            boolean im24HourClock = false;
            String formatDisplayString = null;
            String jscript_format_short ;

            jscript_format_short = session.getDateTimeStringFormat( "date_short_4" );
            if (jscript_format_short == null || jscript_format_short.startsWith("date") || jscript_format_short.length() == 0) {
                jscript_format_short =
                    ((SimpleDateFormat)DateFormat.getDateTimeInstance(
                        DateFormat.SHORT, DateFormat.SHORT, locale)).toLocalizedPattern();
            }

            // When the locale's 24_hour_clock message is "yes", the date_time_long_24 format key
            // is used instead of date_time_long.
            String clock = MessageDB.get("24_hour_clock", locale);
            if (clock != null && clock.equalsIgnoreCase("yes"))
                im24HourClock = true;

            SimpleDateFormat sFormat = null;

            if (!im24HourClock)
                format = session.getDateTimeStringFormat( "date_time_long" );
            else {
                format = session.getDateTimeStringFormat( "date_time_long_24" );
            }
            formatDisplayString = this.session.getDateTimeStringFormat( "form.date.formatter.forDisplay" );

            // if format has invalid pattern, use system's default date format instead
            if (format == null || format.length() == 0 || format.startsWith("date"))
            {
                try
                {
                    // A missing or empty format, or one starting with "date", is replaced by the
                    // locale's MEDIUM date-time pattern, which also becomes the displayed format
                    // hint. The bare "th" locale is widened to th_TH here and below, and a failure
                    // here is reported as DSException.ILLEGAL_FORMAT.
                    sFormat = (SimpleDateFormat)DateFormat.getDateTimeInstance(
                        DateFormat.MEDIUM, DateFormat.MEDIUM,
                        (locale.toString().equalsIgnoreCase("th"))? new Locale("th", "TH") : locale );
                        formatDisplayString = sFormat.toLocalizedPattern();
                }
                catch (Exception ex) {
                    throw new DSException( DSException.ILLEGAL_FORMAT );
                }
            }
            else
                sFormat = new SimpleDateFormat(format, (locale.toString().equalsIgnoreCase("th"))? new Locale("th", "TH") : locale );


            // A Date value is formatted with the chosen pattern; any other non-null value is
            // written as escaped text, and null leaves the field empty.
            if (this.value instanceof Date)
                buf.append(sFormat.format(this.value));
            else if (this.value != null)
                buf.append(gets_escaped());

            buf.append("' tabindex='1' />");

            this.config.getUrlAmberBase();
            // The calendar icon appears only when the session enables JavaScript.
            if ( enableJavascript ) {
                buf.append("<i class='icon-calendar'></i>");
            }

            // The format hint links to the form_date_formatter help page under the command base.
            buf.append("<a class='fieldname dateformat labelHelpLink' href=\"");
            buf.append(session.getCommandBase());
            buf.append("PropHelp/form_date_formatter\">");
            buf.append(formatDisplayString);
            buf.append("</a>");
            break;
            }

         case 14:  // EMAIL
         case 15:  // LINK
         case 16:  // INTERNET ADDRESS
        // EMAIL, LINK, INTERNET ADDRESS and TEXT share one single-line input 60 columns wide.
        case 10:  // TEXT
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='text' size='60' ");
            appendAttribute(buf, args);

                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }

            // Single-valued fields get a maxlength equal to the string descriptor's size().
            if (!propDesc.isMultiValued())
            {
                buf.append(" maxlength='");
                buf.append(Integer.toString(((DSStringPropDesc)this.propDesc).size()));
                buf.append("'");
            }

            buf.append(" value='");

            if (propDesc.isMultiValued()) {
                Object obj = this.gets_escaped();

                if (obj != null) {
                    if (obj instanceof String[]) {
                        for (int i = 0; i < ((String[])obj).length; i++) {
                            buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                            if (i + 1 < ((String[])obj).length) {
                                buf.append(", ");
                            }
                        }
                    } else {
                        buf.append(obj);
                    }
                }

            } else {
                buf.append(this.gets_escaped());
            }

            buf.append("' tabindex='1' />");
            break;

        // XML text and multi-line text share an 8-row, 80-column textarea whose id equals the
        // field name.
        case 21:  // XMLTEXT
        case 11:  // MULTITEXT
            buf.append("<textarea ");
            appendAttribute(buf, args);
            buf.append("name='");
            buf.append(name);
            buf.append("' ");
            buf.append("id='");
            buf.append(name);
            buf.append("' ");
                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("wrap='soft' rows='8' cols='80' tabindex='1' >");
            buf.append(this.gets_escaped());
            buf.append("</textarea>");
            break;

          case 13:  // PASSWORD
            // The password value is the escaped stored value, which the factory has already turned
            // into asterisks; the required marker is written between the value and name
            // attributes.
            buf.append("<input type='password' tabindex='1' value='");
            buf.append(gets_escaped());
                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append("' officerequired='officerequired' class='fieldvalue' name='");

                } else {

                    buf.append("' required='required' name='");
                }
            }else{
            buf.append("' name='");
            }
            buf.append(name);
            buf.append("' ");
            appendAttribute(buf, args);
            buf.append("></input>");
            break;

        case 20:  // MENU
            {
            Map map = null;
            Locale locale = this.dssession.getLocale();

            // If order is defined, use a LinkedHashMap. If no order defined, it will be our job to
            // sort by name in the user's locale
            //
            if (propDesc.useDefinedOrder()) {
                // A LinkedHashMap keeps the descriptor's defined order; otherwise a TreeMap orders
                // labels with a Collator for the session locale.
                map = new LinkedHashMap();
            } else {
                map = new TreeMap(new StringComparator(locale));
            }

            // A null item list skips the label loop and leaves the map empty.
            String[] choices = ((DSMenuPropDesc)this.propDesc).getMenuItems();

            if (choices != null) {
                String menuLabel = null;

                for (int i = 0; i < choices.length; i++) {
                    try {
                        menuLabel = ((DSMenuPropDesc)propDesc).getMenuDescLabel(choices[i], locale);
                    } catch (Exception exc) {
                        // Fall back on the raw value
                        menuLabel = choices[i];
                    }
                    // The String comparator above sorts by key. We want to sort
                    // by the descriptor LABEL
                    //
                    map.put(menuLabel, choices[i]);
                }
            }

            String[] currentValue = null ;
            if (propDesc.isMultiValued()) {
                // A multi-valued menu value must be a String[], which the factory supplies for a
                // lone String; a single value is placed in a one-element array so both cases share
                // the matching loop.
                currentValue = (String[])this.value;
            } else {
                currentValue = new String[1];
                currentValue[0] = (String)this.value ;
            }


                        // On the Office add-document form the select is wrapped in a selectwrapper
                        // div, which is closed after the select.
                        if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                buf.append("<div class=\"selectwrapper\">");
            }

            buf.append("<select name=\"");
            buf.append(name);
            buf.append("\" ");
            appendAttribute(buf, args);
            buf.append("size=\"");
            // want_menus forces a one-line drop-down; otherwise a multi-valued list shows one row
            // per choice, e.g. five choices give size 5.
            if ( wantMenus ) {
                buf.append("1");
            } else {
                buf.append( ( propDesc.isMultiValued() ) ? choices.length : 1);
            }
            buf.append("\"");

            // Add "multiple", if applicable
            if (propDesc.isMultiValued()) {
                buf.append(" multiple='multiple'");
            }

                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");


                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append(" tabindex='1' >");


            // No choices produce a single empty option, and the blank option below is not added in
            // that case.
            if (choices == null || choices.length == 0 || map == null || map.size() == 0) {
                // Empty select list
                buf.append("<option value=''></option>");

            } else {
                boolean selected = false;

                synchronized(map) {
                    Iterator iter = map.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();

                        // The key is the label; the value is the real
                        // MENU value
                        //
                                            String label = (String)entry.getKey();
                        String id_string = (String)entry.getValue();

                        buf.append("<option value=\"");
                        buf.append(id_string);
                        buf.append("\" ");
                        // An option is selected when any current value equals its real value;
                        // selected records whether at least one option matched.
                        if (currentValue != null) {
                            for (int j = 0; j < currentValue.length; j++) {
                                if (currentValue[j] != null && currentValue[j].equals(id_string)) {
                                    buf.append(" selected='selected'");
                                    selected = true ;
                                    break ;
                                }
                            }
                        }
                        buf.append(">");
                        buf.append(label);
                        buf.append("</option>");
                    }
                }

                // Optional menus get an extra blank option, pre-selected when no current value
                // matched, so the form can submit no selection.
                if (!propDesc.isRequired()) {
                    // Also show blank option to denote no menu item selected (but this isn't required)
                    //
                    if( !selected ) {
                        buf.append("<option value=\"\" selected=\"selected\"></option>");
                    } else {
                        buf.append("<option value=\"\"></option>");
                    }
                }
            }
            buf.append("</select>");

                        if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                buf.append("</div>");
            }
            break;
            }

        case 22:  // BIG DECIMAL
            // BIG DECIMAL and LONG INTEGER use a 25-wide input, wider than the 10 used for INT and
            // FLOAT.
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='text' size='25' value='");
            buf.append(gets_escaped());
            buf.append("' ");
            appendAttribute(buf, args);
                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("tabindex='1' />");
            break;

        case 23:  // LONG INTEGER
            buf.append("<input name='");
            buf.append(name);
            buf.append("' type='text' size='25' value='");
            buf.append(gets_escaped());
            buf.append("' ");
            appendAttribute(buf, args);
                        if (propDesc.isRequired()) {
                if ("ApplyAddDocumentOffice".equals(this.mFormName)) {
                    buf.append(" officerequired='officerequired' class='fieldvalue' ");

                } else {

                    buf.append(" required='required' ");
                }
            }
            buf.append("tabindex='1' />");
            break;
        }

        buf.append("</td></tr>");
        return buf.toString();
    }


    /**
     * Writes every map entry except want_menus and formName as key="escaped value", including id
     * and any other entries. A null value ends the loop, so entries after it are not written.
     */
    private void appendAttribute(StringBuffer buf, Map args)
    {
        if (args == null) {
            return;
        }

        Iterator keyIter = args.keySet().iterator();

        while (keyIter.hasNext()) {
            String curKey = (String) keyIter.next();
            if(!curKey.equalsIgnoreCase("want_menus") && !curKey.equalsIgnoreCase("formName")){
            String curValue = (String) args.get(curKey);
            if (curValue == null) {
                return;
            }
            buf.append(" ");
            buf.append(curKey);
            buf.append("=\"");
            buf.append(AmberUtility.escapeValue(curValue));
            buf.append("\" ");
            }
        }
    }

    /**
     *  Sort string data using the user's locale
     */
    public final static class StringComparator implements Comparator, Serializable {
        /**
         * Compares menu labels in the session locale; the TreeMap for unordered menus holds this
         * comparator.
         */
        private Collator collator;

        StringComparator(Locale locale) {
            // Collator.getInstance gives locale-aware ordering, so labels sort as the user's
            // language expects rather than by character code.
            collator = Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2) {
            String e1 = (String)o1;
            String e2 = (String)o2;

            // Both arguments must be Strings, which menu labels are; any other type throws
            // ClassCastException.
            return collator.compare(e1, e2);
        }
    }

    // XForms methods
    //

    // Copy the named argument, if present, as an attribute of the element.
    //
    private boolean copyAttributeArg(Map args, String name, Element element)
    {
        String val = (String) args.get(name);

        if (val != null) {
            element.setAttribute(name, val);
            // The boolean result lets callers chain fallbacks, as xforms_control_value does for
            // ref, bind and value.
            return true;
        }
        return false;
    }

    // Similar to above, but for the passed argument defines a child node of the
    // element rather than an attribute.
    //
    private boolean copyElementArg(Map args, String name, String prefix, String namespace, Element element)
    {
        String val = (String) args.get(name);

        if (val != null) {
            // The child element takes the argument's name in the given prefix and namespace, with
            // the argument value as its text.
            element.addContent( new Element(name, prefix, namespace).addContent(val) );
            return true;
        }
        return false;
    }


    public Element xforms_input_value(Map args)
        throws DSException, DSWebException {
        // The map variants differ only in the XForms control name they pass on.
        return xforms_control_value(args, "input");
    }

    public Element xforms_output_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "output");
    }

    public Element xforms_textarea_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "textarea");
    }

    public Element xforms_secret_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "secret");
    }

    public Element xforms_range_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "range");
    }

    public Element xforms_select_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "select");
    }

    public Element xforms_select1_value(Map args)
        throws DSException, DSWebException {
        return xforms_control_value(args, "select1");
    }

    public Element xforms_input_value()
        throws DSException, DSWebException {
        // The no-argument variants build only a ref to the property name and a linked label.
        return xforms_control_value("input");
    }

    public Element xforms_output_value()
        throws DSException, DSWebException {
        return xforms_control_value("output");
    }

    public Element xforms_textarea_value()
        throws DSException, DSWebException {
        return xforms_control_value("textarea");
    }

    public Element xforms_secret_value()
        throws DSException, DSWebException {
        return xforms_control_value("secret");
    }

    private Element xforms_control_value(Map args, String control)
        throws DSException, DSWebException {

        // Every element is in the XForms namespace with prefix xf. The && chain below stops at the
        // first of ref, bind and value present in args, e.g. args holding both bind and value copy
        // only bind; ref defaults to the property name when none of the three is present.
        Element element = new Element(control, "xf", "http://www.w3.org/2002/xforms");

        // Copy over any attribute arguments we've been supplied.
        //
        if (!copyAttributeArg(args, "ref", element) &&
            !copyAttributeArg(args, "bind", element) &&
            !copyAttributeArg(args, "value", element)) {
            // Neither a ref, bind nor a value was supplied. Inject a ref to
            // this property's name
            //
            element.setAttribute("ref", this.name());
        }

        copyAttributeArg(args, "appearance", element);
        copyAttributeArg(args, "mediatype", element);
        copyAttributeArg(args, "model", element);
        copyAttributeArg(args, "class", element );

        copyAttributeArg(args, "id", element);

        // navindex defaults to 1 when the caller gives none, matching the tabindex used by the
        // HTML forms.
        if (!copyAttributeArg(args, "navindex", element)) {
            element.setAttribute("navindex", "1");
        }

        copyAttributeArg(args, "incremental", element);

        // start, end and step are copied only for range controls.
        if (control.equals("range")) {
            copyAttributeArg(args, "start", element);
            copyAttributeArg(args, "end", element);
            copyAttributeArg(args, "step", element);
        }

        // Copy over our label text if it was supplied.
        //
        if (!copyElementArg(args, "label", "xf", "http://www.w3.org/2002/xforms", element)) {
            // Didn't find a string argument value called "label". Inject an XHTML HREF version
            // of this property as the XForms label.
            //
            element.addContent( new Element("label", "xf", "http://www.w3.org/2002/xforms").addContent(this.xhtml_href_label()) );
        }

        // Help is added as a minimal link
        //
        if (args.get("help") != null) {
            // A help argument becomes an xf:help child whose href is the argument text and whose
            // appearance is minimal.
            Element help = new Element("help", "xf", "http://www.w3.org/2002/xforms");

            help.setAttribute("href", (String) args.get("help"));
            help.setAttribute("appearance", "minimal");
            element.addContent(help);
        }

        // Same treatment as label for hint, without a fallback
        //
        copyElementArg(args, "hint", "xf", "http://www.w3.org/2002/xforms", element);

        if (control.equals("select") || control.equals("select1")) {
            // Add in the itemset for a select list/
            //
            Element itemset = new Element("itemset", "xf", "http://www.w3.org/2002/xforms");

            // select and select1 get an itemset whose nodeset, label ref and value ref come from
            // the itemset_nodeset, itemset_label_ref and itemset_value_ref arguments, read through
            // Utils.getStringArg.
            itemset.setAttribute("nodeset", Utils.getStringArg(args, "itemset_nodeset"));

            itemset.addContent( new Element("label", "xf", "http://www.w3.org/2002/xforms").setAttribute(
                                "ref", Utils.getStringArg(args, "itemset_label_ref")) );

            itemset.addContent( new Element("value", "xf", "http://www.w3.org/2002/xforms").setAttribute(
                                "ref", Utils.getStringArg(args, "itemset_value_ref")) );

            element.addContent(itemset);
        }
        return element;
    }

    private Element xforms_control_value(String control)
        throws DSException, DSWebException {

        Element element = new Element(control, "xf", "http://www.w3.org/2002/xforms");
        element.setAttribute("ref", this.name());
        element.addContent( new Element("label", "xf", "http://www.w3.org/2002/xforms").addContent(this.xhtml_href_label()) );

        return element;
    }

    /**
    * Adds this property's value to the given DOM element
    */

    public Element addToJDOM(Element parent)
        throws DSWebInvalidPropertyException {

        // A null value adds nothing, except for isRoot: when the parent's class attribute is not
        // WikiPage, value is set to "false" and written as an element, with no trailing newline.
        // The parent must carry a class attribute, since JDOM's getAttribute returns null when it
        // is absent and the next line would then throw.
        if ( this.value == null ) {
            if ( this.name().equals("isRoot") ) {
                // A null isRoot property should be interpreted as false
                Attribute classnameAtt = parent.getAttribute("class");
                String className = classnameAtt.getValue();
                if ( !className.equalsIgnoreCase("WikiPage") ) {
                    // This assignment changes the stored value, so later calls on this property
                    // also see "false".
                    value="false";
                    parent.addContent( new Element(this.name()).addContent((String) this.value));
                }
            }
        } else {
            if (this.is_multi_valued()) {
                // Handle multi-valued properties by inventing new DOM elements for each item in the array.
                //
                Object[] values = (Object[]) this.value;

                for (int i = 0 ; i < values.length; i ++) {
                    Object value = values[i];

                    if (value instanceof java.lang.String) {
                        parent.addContent( new Element(this.name()).addContent((String) value));
                    } else {
                        throw new RuntimeException("VDFPropertyImpl: can't understand multi-valued property of type other than String: " + value.getClass());
                    }
                }
            } else {
                // A single value uses the unescaped raw string, passed through
                // JDOMUtil.addContentXML10 into an element named after the property.
                parent.addContent( JDOMUtil.addContentXML10(new Element(this.name()),this.gets_raw()) );
            }
            // A newline follows each written non-null property to separate the elements in the
            // output.
            parent.addContent("\n");
        }
        return parent;
    }



}
