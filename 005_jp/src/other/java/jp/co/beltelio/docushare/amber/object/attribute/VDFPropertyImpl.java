/*
 * Wraps one repository property descriptor and its value as a web-facing property that can render
 * itself as plain text, HTML view rows, HTML edit controls, XForms elements and JDOM XML. The
 * static createInstance methods are the entry point: they switch on the descriptor's numeric type
 * code, coerce a String or array value into the form the matching subclass expects, and construct
 * that subclass. The constructor picks one DS session, and that session's locale drives labels,
 * help text, messages, date formats and menu ordering in every renderer. Renderers share the value
 * field and build on gets, gets_escaped, gets_raw and href_label, with the inner AnchorsAweigh
 * class producing link markup. The date edit control relies on mFormName, which
 * html_edit_value(Map) captures from a formName argument before rendering.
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
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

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

import org.jdom.Element;
import org.jdom.Namespace;

/**
 * base implementation
 */
public class VDFPropertyImpl extends VDFBaseProxyObject
    implements VDFProperty
{
    /**
     * Shared logger; in this class it only records the DSException that get_anchor_internal
     * swallows before returning an empty link target.
     */
    private static DSLogger mLogger = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.amber");
    /**
     * Descriptor that supplies the name, numeric type code, flags and localized labels; every
     * renderer switches on its type code rather than on the subclass.
     */
    protected DSPropDesc propDesc;
    /**
     * Value as left by createInstance: null, a coerced scalar, the original object when coercion
     * failed, or an array for multi-valued properties. addToJDOM may overwrite a null here with
     * "false".
     */
    protected Object value;
    /**
     * Session used for locale, class lookup and object fetches; it is the external server's
     * session when one was found, otherwise the VDF session's default DS session.
     */
    protected DSSession dssession;
    /**
     * Set only when the constructor obtained a real external session; html_view_value(Map) passes
     * it on to the object it fetches for the title link.
     */
    protected boolean isExternalServer = false;
    /**
     * Per-instance configuration read for localized messages such as "Required" and the calendar
     * label, and for the amber base URL used by the calendar link.
     */
    protected VDFConfig config = null;

    /**
     * XForms namespace URI given to the xf-prefixed child elements built by the XForms renderers.
     */
    private static final String XFORMS_NS = "http://www.w3.org/2002/xforms";
    /**
     * XLink namespace URI used only for the href attribute on the xf:help element.
     */
    private static final String XLINK_NS  = "http://www.w3.org/1999/xlink";

    /**
     * An external server name alone is not enough: if no external session exists for it, the
     * default DS session is used and isExternalServer stays false. The config object is created
     * from the VDF session, not from the chosen DS session.
     */
    protected VDFPropertyImpl(DSPropDesc propDesc, Object value, VDFSession session)
            throws DSWebException {
        super(session);
        this.propDesc = propDesc;
        String externalName = session.getExternalServerName();

        if(externalName != null) {
            dssession = session.getExternalSession(externalName);
            if (dssession == null) {
                dssession = session.getDSSession();
            } else {
                isExternalServer = true;
            }
        } else {
            dssession = session.getDSSession();
        }

        this.value = value;
        config = new VDFConfigImpl(session);
    }

    public String name() {
        return propDesc.getName();
    }

    public String fullname() {
        return propDesc.getFullName();
    }

    /**
     * Falls back to the property name both when the localized lookup throws and when it returns
     * null, so callers get the name instead of a null label.
     */
    public String label() throws DSException {
        String label = null;
        try {
            label = propDesc.getPropLabel(dssession.getLocale());
        }catch (Exception e) {
            label = name();
        }
        return (label != null) ? label : name();
    }

    public Object get() throws DSException {
        return value;
    }

    /**
     * Null becomes the empty string; otherwise the text goes through the XSS filter, not through
     * HTML escaping. This is the text shown in view mode when escaping is not requested.
     */
    public String gets() throws DSWebException, DSException {
        if(value == null) {
            return "";
        }
        return xss_safe_value(value.toString());
    }

    /**
     * Uses AmberUtility.escapeValue instead of the XSS filter, which is why edit controls put this
     * form inside attribute values and textareas.
     */
    public String gets_escaped() throws DSWebException, DSException {
        if(value == null) {
            return "";
        }
        return AmberUtility.escapeValue(value.toString());
    }

    /**
     * Empty or null input returns "" without calling the utility, so the filter is only ever given
     * non-empty text.
     */
    protected String xss_safe_value(String value) {
        if(value == null || value.length() == 0) {
            return "";
        }
        return AmberUtility.xss_safe_value(dssession, value);
    }

    /**
     * Unfiltered text; used to build link targets and the XML written by addToJDOM, where escaping
     * happens later or not at all.
     */
    public String gets_raw() {
        if(value == null) {
            return "";
        }
        return value.toString();
    }

    /**
     * The declared class is looked up through dssession, so for an external server it is resolved
     * on that server.
     */
    public VDFClass declared_class() throws DSWebException, DSException {

        String className = propDesc.getDeclaredClassName();
        DSClass dsclass = dssession.getDSClass(className);
        return VDFClassImpl.createInstance(dsclass, session);
    }

    public String type() {
        return VDFAttributeTypes.getTypeName(propDesc.getType());
    }

    public boolean is_system() {
        return propDesc.isSystem();
    }

    /**
     * Maps the type codes to schema type names, the same codes createInstance maps to integer,
     * float, boolean, date, BigDecimal and long subclasses; code 2 is reported as "double". Any
     * other code, including string types, yields "".
     */
    public String schema_type() throws DSException, DSWebException {
        int type = propDesc.getType();
        switch(type) {
            case 1:
                return "integer";
            case 22:
                return "bigDecimal";
            case 23:
                return "long";
            case 3:
                return "boolean";
            case 2:
                return "double";
            case 4: {
                return "dateTime";
            }
        }

        return "";
    }

    public boolean is_read_only() {
        return propDesc.isReadOnly();
    }

    public boolean is_external() {
        return propDesc.isExternal();
    }

    public boolean is_external_read_only() {
        return propDesc.isExternalReadonly();
    }

    public boolean is_multi_valued() {
        return propDesc.isMultiValued();
    }

    public boolean is_required() {
        return propDesc.isRequired();
    }

    public boolean is_searchable() {
        return propDesc.isSearchable();
    }

    public boolean is_visible() {
        return propDesc.isVisible();
    }

    /**
     * At this level no length limit is reported; max_length pairs with this by returning
     * Integer.MAX_VALUE.
     */
    public boolean has_max_length() {
        return false;
    }

    public int max_length() {
        return Integer.MAX_VALUE;
    }

    /**
     * Unlike label(), a null help text is returned as null; only an exception switches to the
     * localized "help_unavailable" message from the global DSConfig.
     */
    public String help() throws DSException {
        String helpText = null;
        try {
            helpText = propDesc.getPropHelpText(dssession.getLocale());
        }catch (Exception e) {
            DSConfig config = ConfigManager.getInstance().getDSConfig();
            helpText = config.getMessage("help_unavailable", dssession.getLocale());
        }
        return helpText;
    }

    /**
     * Converts the checked DSException from gets() into DSWebSystemException, keeping message and
     * cause.
     */
    public String toExternalForm() throws DSWebException {
        try {
            return gets();
        }
        catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Same exception wrapping as toExternalForm, but returns the raw value object instead of
     * filtered text.
     */
    public Object getEnclosedObject() throws DSWebException {
        try {
            return get();
        }catch (DSException e) {
            throw new DSWebSystemException(e.getMessage(), e);
        }
    }

    /**
     * Convenience form that starts the property from the descriptor's default value.
     */
    public static VDFPropertyImpl createInstance(DSPropDesc propDesc, VDFSession session)
            throws DSWebException, DSException{
        return createInstance(propDesc, propDesc.getDefaultValue(), session);
    }

    /**
     * For numeric, boolean and date codes the value is first cast to the target type; null passes
     * the cast unchanged. If the cast fails, a String with non-blank content is parsed and a blank
     * one becomes null. Any other failure is swallowed and the original object is kept, so a
     * subclass may receive an unconverted value. Example for code 1: "42" becomes Integer 42, "  "
     * becomes null, and "abc" stays the String "abc".
     */
    public static VDFPropertyImpl createInstance(DSPropDesc propDesc, Object value,
                VDFSession session) throws DSWebException, DSException{

        int type = propDesc.getType();

        switch (type) {
            case 1:
            {
                Integer iValue= null;
                try {
                    iValue = (Integer)value;
                }catch (Exception e) {
                    try {
                        // Reached when value is neither null nor an Integer; a non-String value
                        // also fails this cast and is kept as is by the empty catch.
                        if(((String)value).trim().length() > 0) {
                            iValue = Integer.valueOf((String)value);
                            value = iValue;
                        }else {
                            value = (Integer)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFIntegerProperty((DSIntegerPropDesc) propDesc, value, session);
            }
            case 2:
            {
                // Same cast-then-parse pattern as code 1, using Float.valueOf; "1.5" becomes Float
                // 1.5.
                Float fValue = null;
                try {
                    fValue = (Float)value;
                }catch (Exception e) {
                    try {
                        if(((String)value).trim().length() > 0) {
                            fValue = Float.valueOf((String)value);
                            value = fValue;
                        }else {
                            value = (Float)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFFloatProperty((DSFloatPropDesc) propDesc, value, session);
            }
            case 3:
            {
                // Boolean.valueOf never throws, so any non-blank String becomes a Boolean: "true"
                // in any letter case gives true, any other text gives false.
                Boolean bValue = null;
                try {
                    bValue = (Boolean)value;
                }catch (Exception e) {
                    try {
                        if(((String)value).trim().length() > 0) {
                            bValue = Boolean.valueOf((String)value);
                            value = bValue;
                        }else {
                            value = (Boolean)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFBooleanProperty((DSBooleanPropDesc) propDesc, value, session);
            }
            case 4:
            {
                Date dValue = null;
                try {
                    // For a multi-valued date only the first element of a non-empty Date[] is
                    // kept, so the property holds a single Date. An empty Date[] fails both casts
                    // and is kept as the array.
                    if (propDesc.isMultiValued() && (value != null) && (value instanceof Date[])
                        && (((Date[])value).length > 0)) {
                        dValue = ((Date[])value)[0];
                        value = dValue;
                    } else {
                        dValue = (Date)value;
                    }
                } catch (Exception e) {
                    try {
                        if(((String)value).trim().length() > 0) {
                            // Text is parsed with GenericUtil.stringToDate using the VDF session's
                            // locale; a parse failure leaves the String in place, which the edit
                            // control then shows as typed.
                            value = GenericUtil.stringToDate((String)value, session.getLocale());
                        }else {
                            value = (Date)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFDateProperty((DSDatePropDesc) propDesc, value, session);
            }
            // A non-empty String is replaced by the same number of asterisks, for example "abc"
            // becomes "***", so the real text never reaches the property. A null or empty value,
            // or a non-String that fails the cast, breaks out of the switch to the string fallback
            // below with the value unchanged.
            case 13:
                try {
                    String temp = (String) value;
                    StringBuffer buf = new StringBuffer();
                    if (temp == null || temp.length() <= 0) {
                        break;
                    }
                    for (int k = 0; k < temp.length(); k++) {
                        buf.append("*");
                    }
                    value = buf.toString();
                    return new VDFStringProperty((DSStringPropDesc) propDesc, value, session);
                } catch (Exception e) {
                    break;
                }
            // Email properties take the value without any coercion.
            case 14:
                return new VDFEmailProperty((DSStringPropDesc) propDesc, value, session);
            case 20:
                // A multi-valued menu given a single String is wrapped as a one-element array
                // without splitting, so "a,b" stays one choice; the edit control expects a
                // String[] for multi-valued menus.
                if (propDesc.isMultiValued() && (value != null) && (value instanceof String))
                    value = new String[] { (String) value };
                return new VDFMenuProperty((DSMenuPropDesc) propDesc, value, session);
            case 21:
                // Unlike menus, a multi-valued XML property given a String is split on commas:
                // "a,b" becomes {"a","b"}.
                if (propDesc.isMultiValued() && (value instanceof String) && value != null) {
                    String[] values = ((String) value).split(",");
                    value = values;
                }
                return new VDFXMLProperty((DSXMLPropDesc) propDesc, value, session);
            case 22:
            {
                // Cast-then-parse as above, parsing with the BigDecimal constructor; "12.50" keeps
                // its scale of two.
                BigDecimal bdValue = null;
                try {
                    bdValue = (BigDecimal)value;
                } catch (Exception e) {
                    try {
                        if(((String)value).trim().length() > 0) {
                            bdValue = new BigDecimal((String)value);
                            value = bdValue;
                        }else {
                            value = (BigDecimal)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFBigDecimalProperty((DSBigDecimalPropDesc)propDesc, value, session);
            }
            case 23:
            {
                // Cast-then-parse as above with Long.valueOf, so values beyond the int range such
                // as "3000000000" are accepted.
                Long lValue = null;
                try {
                    lValue = (Long)value;
                } catch (Exception e) {
                    try {
                        if(((String)value).trim().length() > 0) {
                            lValue = Long.valueOf((String)value);
                            value = lValue;
                        }else {
                            value = (Long)null;
                        }
                    }catch (Exception ex){
                    }
                }
                return new VDFLongIntegerProperty((DSLongIntegerPropDesc)propDesc, value, session);
            }
        }
        // Reached by every code without its own case and by the code-13 breakouts. A multi-valued
        // String is split on commas as for XML, and the descriptor is cast to DSStringPropDesc.
        if (propDesc.isMultiValued() && (value instanceof String) && value != null) {
            String[] values = ((String) value).split(",");
            value = values;
        }
        return new VDFStringProperty((DSStringPropDesc) propDesc, value, session);
    }

    /**
     * Gives subclasses the descriptor's default, independent of the current value.
     */
    protected Object getDefaultValue() {
        return propDesc.getDefaultValue();
    }

    /**
     * Package-private setter that replaces the value directly, bypassing the coercion
     * createInstance performs.
     */
    void setValue(Object value) {
        this.value = value;
    }

    /**
     * Builds the label as a help link keyed on the full property name; any failure while getting
     * the label falls back to the bare name.
     */
    public String href_label() throws DSException, DSWebException {
        String label;
        try {
            label = label();
        }catch (Exception e) {
            label = name();
        }
        return VDFHtmlMgrImpl.html_help_link(fullname(), label, getSession());
    }

    /**
     * XHTML element form of href_label, with the same label fallback; the XForms renderers use it
     * as the default xf:label content.
     */
    public Element xhtml_href_label() throws DSException, DSWebException {
        String label;
        try {
            label = label();
        }catch (Exception e) {
            label = name();
        }
        return VDFHtmlMgrImpl.xhtml_help_link(fullname(), label, getSession());
    }

    public String html_view_value_escaped() throws DSException, DSWebException {
        return html_view_value(true);
    }

    public String html_view_value() throws DSException, DSWebException {
        return html_view_value(false);
    }

    private String html_view_value(boolean escape_html) throws DSException, DSWebException {
        return html_view_value(escape_html, false);
    }

    private String html_view_value(boolean escape_html, boolean error) throws DSException, DSWebException {
        StringBuffer buf = new StringBuffer();
        if (error == true) {
            buf.append("<tr class='error_background'><td align='right' valign='top' style='white-space:nowrap'>");
        } else {
            buf.append("<tr><td align='right' valign='top' style='white-space:nowrap'>");
        }
        buf.append(href_label());
        buf.append("</td><td><font class='fieldvalue'>");
        // Menu properties skip this branch even when multi-valued and are shown through the
        // single-value path below.
        if(propDesc.isMultiValued() && propDesc.getType() !=20 ) {
            Object obj = get();
            if(obj != null && obj instanceof String[]) {
                for(int i=0; i<((String[])obj).length; i++) {
                     switch (propDesc.getType()) {
                        case 14: {
                            buf.append("<a href='mailto:");
                            buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                            buf.append("'>");
                            buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                            buf.append("</a>");
                        }
                        break;
                        case 15: {
                            String temp = AmberUtility.escapeValue(((String[])obj)[i]);
                            StringBuilder anchor = new StringBuilder();
                            if ((temp != null) && (temp.indexOf(":") != -1 ||
                                    temp.startsWith("/") ||
                                    temp.startsWith("\\") ||
                                    temp.startsWith("."))) {
                                anchor.append("<a href='");
                            } else {
                                anchor.append("<a href='http://");
                            }
                            anchor.append(temp);
                            anchor.append("'>");
                            anchor.append(temp);
                            anchor.append("</a>");
                            // Escaping happens before the anchor is assembled, and the whole
                            // anchor is then passed through the XSS filter once more.
                            buf.append(xss_safe_value(anchor.toString()));
                        }
                           break;
                        default:
                            buf.append(
                                escape_html
                                    ? AmberUtility.escapeValue(((String[])obj)[i])
                                        : xss_safe_value(((String[])obj)[i]));
                            break;
                    }
                    if((i+1) < ((String[])obj).length ) {
                        buf.append(", ");
                    }
                }
            }
        } else {
            // Single-valued rendering: email values become a mailto link, link values go through
            // AnchorsAweigh's target classification, and anything else uses the escaped or
            // XSS-filtered text.
            switch (propDesc.getType()) {
                case 14:
                    String temp = gets_escaped();
                    buf.append("<a href='mailto:");
                    buf.append(temp);
                    buf.append("'>");
                    buf.append(temp);
                    buf.append("</a>");
                    break;
                case 15:
                    buf.append(new AnchorsAweigh().getSafeEscapedAnchor());
                    break;
                default:
                    if (escape_html) {
                        buf.append(gets_escaped());
                    } else {
                        buf.append(gets());
                    }
            }
        }
        buf.append("</font></td>");

        if (error == true) {
            buf.append("<td>");
            buf.append(config.getMessage("Required", dssession.getLocale()));
            buf.append("</td>");
        }

        buf.append("</tr>");
        return buf.toString();
    }

    /**
     * A non-null "error" argument always produces the error row, whatever the value. The handle
     * argument is parsed before the title check, so it is read for every property. Only the
     * "title" property is rendered specially: its text becomes a link to the object named by the
     * handle. args must not be null.
     */
    public String html_view_value(Map args) throws DSException, DSWebException {
        String error = (String) args.get("error");
        if (error != null) {
            return html_view_value(false, true);
        }
        String handleString = (String)args.get("handle");
        DSHandle handle = new DSHandle(handleString);

        if(!propDesc.getName().equals("title")) {
            return html_view_value();
        }

        StringBuffer buf = new StringBuffer();
        buf.append("<tr><td align='right' valign='top' style='white-space:nowrap'>");
        buf.append(href_label());
        buf.append("</td><td>");
        // For Title Property ...
        DSObject dsObj = dssession.getObject(handle, new DSSelectSet(new String[]{"Document.original_file_name"}));
        VDFObject vdfObject = session.getVDFObject(dsObj);
        // Marks the wrapper as coming from the external server so the URL it builds points there.
        if(isExternalServer) {
            vdfObject.setFromExternalServer(true);
        }

        buf.append(new AnchorsAweigh().getSafeEscapedAnchor(vdfObject));
        buf.append("</td></tr>");

        return buf.toString();
    }

    /**
     * Inner, non-static helper; it reads the enclosing property's value, session and dssession to
     * build link markup.
     */
    private class AnchorsAweigh {

        /**
         * Record-capable classes get their URL with record=check added; other classes use the
         * plain object URL. The URL is appended through Utils.append_or_escape_url, the link text
         * is gets() or gets_escaped() depending on the global AmberUtility setting, and the
         * finished anchor passes through the XSS filter.
         */
        String getSafeEscapedAnchor(VDFObject vdfObject)
                throws DSException, DSWebException {
            StringBuffer buf = new StringBuffer();
            DSObject dsObj = vdfObject.getDSObject();
            buf.append("<a href=\"");
            String vdfObjectUrl;

            if(dsObj.getDSClass().canBeRecord()) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("record", "check");
                vdfObjectUrl = vdfObject.get_url(map);
            }else {
                vdfObjectUrl = vdfObject.get_url();
            }

            Utils.append_or_escape_url(buf, vdfObjectUrl, null, null, null);
            buf.append("\" ");
            buf.append("class='fieldvalue'>");
            buf.append(AmberUtility.getEnableGetsClean() ? gets() : gets_escaped());
            buf.append("</a>");
            return AmberUtility.xss_safe_value(dssession, buf.toString());
        }

        /**
         * The href is the classified target, HTML-escaped, and the visible text is the
         * XSS-filtered value; the finished anchor is filtered once more.
         */
        String getSafeEscapedAnchor()
           throws DSException, DSWebException {
            StringBuilder buf = new StringBuilder();
            buf.append("<a href=\"");
            buf.append(AmberUtility.escapeValue(get_anchor_internal()));
            buf.append("\" ");
            buf.append("class='fieldvalue'>");
            buf.append(gets());
            buf.append("</a>");
            return AmberUtility.xss_safe_value(dssession, buf.toString());
        }

        private String get_anchor_internal()
           throws DSException, DSWebException {
           try {
               String url = gets_raw();
               if (url == null){
                   return "";
               }
               if (url.indexOf(":") != -1) {
                   return asAbsolute();
               }
               if (url.startsWith("/")){
                   return asRelative();
               }

               if (url.startsWith("\\")) {
                   return asFile();
               }

               if (url.startsWith(".")) {
                   return asRelative();
               }

               if (looksLikeHandle(url)){
                   return asHandle();
               }

               return asHttp();
           }
           catch (DSException e) {
               mLogger.error("VDFUrlImpl.get_url: ignoring error and returning empty URL", e);
               return "";
           }
       }

       private String asAbsolute()
           throws DSException, DSWebException {
           return gets_raw();
       }

       private String asFile()
           throws DSException, DSWebException {
           return "file:" + (gets_raw()).replace('\\', '/');
       }

       private String asHttp()
           throws DSException, DSWebException {
           return "http://" + gets_raw();
       }

       private String asRelative()
           throws DSException, DSWebException {
           return gets_raw();
       }

       private String asHandle()
           throws DSException, DSWebException {
           // Turns a handle string into a command URL, the session's command base followed by
           // "View/" and the handle.
           return getDsObjectViewPrefix() + gets_raw();
       }

       /**
        * A string counts as a handle exactly when the session can resolve a class name for it.
        */
       private boolean looksLikeHandle(String name){
           String dsObjectClassName = getDSObjectClassName(name);
           if (dsObjectClassName == null) {
               return false;
           } else {
               return true;
           }
       }

       private String getDSObjectClassName(String handleString)
       {
           return getSession().getDSObjectClassName(new DSHandle(handleString));
       }

       private String getDsObjectViewPrefix(){
           return getSession().getCommandBase() + "View/";
       }
   }

   /**
    * Without arguments no extra attributes are written, the control name gets no id suffix, and
    * multi-valued menus are shown as full-height lists.
    */
   public String html_edit_value() throws DSException, DSWebException {
      return html_edit_value(null, false);
   }

   /**
    * want_menus is honoured only when it is the string "true", which collapses a multi-valued menu
    * to size 1. mFormName is copied from formName only while it is still null, so once set, later
    * formName arguments are ignored. args must not be null.
    */
   public String html_edit_value(Map args) throws DSException, DSWebException {
      String wantMenus = (String)args.get("want_menus");
      if (mFormName == null) {
          mFormName = (String)args.get("formName");
      }

      return html_edit_value(args, wantMenus != null && wantMenus.equals("true"));
   }

    /**
     * The control name is the property name plus the optional id argument, for example "price"
     * with id "_2" gives "price_2"; a blank id is ignored. The label cell gets a localized
     * "(Required)" note for required properties. Each input then receives every other argument as
     * an HTML attribute through appendAttribute.
     */
    private String html_edit_value(Map args, boolean wantMenus) throws DSException, DSWebException {
        StringBuffer buf = new StringBuffer();
        String id = null;
        if(args != null) {
            id = (String)args.get("id");
        }
        if(id == null || id.trim().isEmpty()) {
            id = "";
        }

        String name = propDesc.getName() + id;

        buf.append("<tr><td align='right' valign='top'>");
        buf.append(href_label());
        if(propDesc.isRequired()) {
            buf.append("<br/><small>(");
            buf.append(config.getMessage("Required", dssession.getLocale()));
            buf.append(")</small>");
        }
        buf.append("</td><td>");

        // When JavaScript is disabled, date fields are rendered without the calendar chooser link.
        boolean enableJavascript = session.isEnableJavascript();

        switch (propDesc.getType()) {
            // Integer input, 10 characters wide, holding the escaped current value.
            case 1:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' size='10' value='");
                buf.append(gets_escaped());
                buf.append("' ");
                appendAttribute(buf, args);
                buf.append("tabindex='1' />");
                break;
            // Long input, 25 characters wide to fit the longer range.
            case 23:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' size='25' value='");
                buf.append(gets_escaped());
                buf.append("' ");
                appendAttribute(buf, args);
                buf.append("tabindex='1' />");
                break;
            case 2:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' size='10' value='");
                buf.append(gets_escaped());
                buf.append("' ");
                appendAttribute(buf, args);
                buf.append("tabindex='1' />");
                break;
            // Two radio buttons share the name: a null value checks neither, true checks the first
            // and false checks the second. A non-null value that is not a Boolean fails the cast
            // here. Labels come from the descriptor, falling back to the name plus ".true" or
            // ".false".
            case 3:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='radio' value='true' ");
                appendAttribute(buf, args);
                if(value == null) {
                    buf.append(" tabindex='1'  /><font class='fieldvalue'>");
                }else if(value != null && ((Boolean)value).booleanValue()) {
                    buf.append(" checked='checked'  tabindex='1' /><font class='fieldvalue'>");
                }else {
                    buf.append(" tabindex='1'  /><font class='fieldvalue'>");
                }
                try {
                    buf.append(((DSBooleanPropDesc)propDesc).getTrueLabel(dssession.getLocale()));
                } catch (Exception e) {
                    buf.append(name());
                    buf.append(".true");
                }
                buf.append("</font>");
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='radio' value='false' ");
                appendAttribute(buf, args);
                if(value == null) {
                    buf.append(" tabindex='1'  /><font class='fieldvalue'>");
                }else if(value != null && ((Boolean)value).booleanValue()) {
                    buf.append(" tabindex='1'  /><font class='fieldvalue'>");
                }else {
                    buf.append(" checked='checked'  tabindex='1' /><font class='fieldvalue'>");
                }
                try {
                    buf.append(((DSBooleanPropDesc)propDesc).getFalseLabel(dssession.getLocale()));
                } catch (Exception e) {
                    buf.append(name());
                    buf.append(".false");
                }
                buf.append("</font>");
                break;
            // The calendar pattern comes from "date_short_4" and is replaced by the locale's SHORT
            // date-time pattern when it is null, empty or starts with "date". The field format is
            // chosen by the 24-hour setting. When that format is unusable, the locale's MEDIUM
            // date-time format is used and its localized pattern also replaces the format shown in
            // the help link.
            case 4: {
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' ");
                appendAttribute(buf, args);

                buf.append("value='");

                SimpleDateFormat sFormat = null;

                Locale locale=dssession.getLocale();
                String format = null;

                String jscript_format_short = session.getDateTimeStringFormat("date_short_4");
                if(jscript_format_short == null || jscript_format_short.startsWith("date") ||
                   jscript_format_short.length() == 0) {
                    jscript_format_short =
                        ((SimpleDateFormat) SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT,
                            SimpleDateFormat.SHORT, locale)).toLocalizedPattern();
                }
                // Detect format for 24 hour clock
                boolean im24HourClock = false;
                // The 24-hour clock is chosen only when the locale's "24_hour_clock" message
                // equals "yes" in any letter case.
                String clock = MessageDB.get("24_hour_clock", locale);
                if (clock != null && clock.equalsIgnoreCase("yes")) {
                    im24HourClock = true;
                }
                // format_long contains date and time
                if(!im24HourClock) {
                    format = session.getDateTimeStringFormat("date_time_long");
                }else {
                    format = session.getDateTimeStringFormat("date_time_long_24");
                }
                String formatDisplayString = session.getDateTimeStringFormat("form.date.formatter.forDisplay");

                if(format != null && format.length() != 0 && !format.startsWith("date")) {
                    sFormat = new SimpleDateFormat(format, locale);
                }else {
                    try {
                        sFormat = (SimpleDateFormat)
                            SimpleDateFormat.getDateTimeInstance(
                                SimpleDateFormat.MEDIUM, SimpleDateFormat.MEDIUM, locale);
                        formatDisplayString = sFormat.toLocalizedPattern();
                    }catch(Exception ex) {
                        // A failure to build the fallback format aborts the whole rendering with a
                        // DSException.
                        throw new DSException(10);
                    }
                }
                // A null date leaves the field empty; text that did not parse is shown as typed.
                if(value instanceof Date) {
                    buf.append(sFormat.format(value));
                }else if(value != null) {
                    buf.append(gets_escaped());
                }
                buf.append("' tabindex='1' />");

                String base = config.getUrlAmberBase();
                
                // The calendar script is given "form.field" as its target, using "UNKNOWN" when no
                // form name was captured, together with the short pattern and the base URL; the
                // icon image is loaded from the same base.
                if(enableJavascript == true) {
                    buf.append("<a href=\"javascript:show_calendar('");
                    buf.append((mFormName != null ? mFormName : "UNKNOWN") + "." + name);
                    buf.append("','");
                    buf.append(jscript_format_short);
                    String label =
                        config.getMessage("calendar_chooser_label", dssession.getLocale());
                    buf.append("','");
                    buf.append(base);
                    buf.append("')\"><img src=\"");
                    buf.append(base);
                    buf.append("images/calendar.gif\" align=\"absmiddle\" border=\"0\" ALT=\"");
                    buf.append(label);
                    buf.append("\" title=\"");
                    buf.append(label);
                    buf.append("\"/></a>");
                }
                // Always appends a help link whose text is the date format the user is expected to
                // type.
                buf.append("<a class='fieldname labelHelpLink' href=\"");
                buf.append(session.getCommandBase());
                buf.append("PropHelp/form_date_formatter\">");
                buf.append(formatDisplayString);
                buf.append("</a>");
            }
            break;
            // Single-line text input 60 characters wide; single-valued fields get a maxlength from
            // the string descriptor's size. The value is written escaped.
            case 10:
            case 14:
            case 15:
            case 16:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' size='60' ");
                appendAttribute(buf, args);

                if (!propDesc.isMultiValued()) {
                    buf.append(" maxlength='");
                    buf.append(Integer.toString(((DSStringPropDesc) propDesc).size()));
                    buf.append("'");
                }

                buf.append(" value='");
                if (propDesc.isMultiValued()) {
                    Object obj = gets_escaped();
                    if(obj != null) {
                        if(obj instanceof String[]) {
                            for(int i=0; i<((String[])obj).length; i++) {
                                buf.append(AmberUtility.escapeValue(((String[])obj)[i]));
                                if((i+1) < ((String[])obj).length ) {
                                    buf.append(", ");
                                }
                            }
                        } else {
                             buf.append(obj);
                        }
                    }
                } else {
                    buf.append(gets_escaped());
                }
                buf.append("' ");
                buf.append("tabindex='1' />");
                break;
            // Text areas are 8 rows by 80 columns; unlike other controls they also get an id equal
            // to their name.
            case 11:
            case 21:
                buf.append("<textarea ");
                appendAttribute(buf, args);
                buf.append("name='");
                buf.append(name);
                buf.append("' ");
                buf.append("id='");
                buf.append(name);
                buf.append("' ");
                buf.append("wrap='soft' rows='8' cols='80' tabindex='1' >");
                buf.append(gets_escaped());
                buf.append("</textarea>");
                break;
            // Password input; for code 13 the value was already masked by createInstance, so "abc"
            // shows as "***" and only its length is kept.
            case 13:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='password' ");
                appendAttribute(buf, args);
                buf.append("value='");
                buf.append(gets_escaped());
                buf.append("' tabindex='1' />");
                break;
            // Options are ordered by the descriptor when it uses its defined order; otherwise they
            // are sorted by label with the locale's collator. Labels are the map keys, so two
            // choices with the same label collapse into one entry, the later choice winning. A
            // failed label lookup uses the raw choice value as its label.
            case 20:
                Locale locale=dssession.getLocale();

                Map map = null;
                if (propDesc.useDefinedOrder()) {
                    map = new LinkedHashMap();
                } else {
                    map = new TreeMap(new StringComparator(locale));
                }

                String[] choices = ((DSMenuPropDesc)propDesc).getMenuItems();
                if (choices != null) {
                    String menuLabel = null;
                    for (int i=0; i<choices.length; i++) {
                        try {
                           menuLabel = ((DSMenuPropDesc)propDesc).getMenuDescLabel(choices[i], locale);
                        } catch (Exception e) {
                          menuLabel = choices[i];
                        }
                        map.put(menuLabel, choices[i]);
                    }
                }

                // A multi-valued menu value must be a String[]; a single value is wrapped so the
                // selection check below handles both cases alike.
                String[] currentValue;
                if(propDesc.isMultiValued()) {
                    currentValue = (String[])value;
                } else {
                    currentValue = new String[] {(String)value};
                }

                buf.append("<select name=\"");
                buf.append(name);
                buf.append("\" ");
                appendAttribute(buf, args);
                buf.append("size=\"");
                // A multi-valued list is as tall as its number of choices unless menus were
                // requested; single-valued menus are always drop-downs of size 1.
                if(wantMenus || !propDesc.isMultiValued()) {
                    buf.append("1");
                } else {
                    buf.append(propDesc.isMultiValued() ? choices.length : 1);
                }
                buf.append("\"");
                if(propDesc.isMultiValued()) {
                    buf.append(" multiple='multiple'");
                }

                buf.append(" tabindex='1' >");

                // With no choices, a single empty option is written so the select is never empty.
                if(choices == null || choices.length == 0 || map == null || map.size() == 0) {
                    buf.append("<option value=''></option>");
                } else {
                    boolean selected = false;

                    synchronized(map) {
                        Iterator iter = map.entrySet().iterator();
                        while (iter.hasNext()) {
                            Map.Entry entry = (Map.Entry) iter.next();
                            String label = (String) entry.getKey();
                            String id_string = (String) entry.getValue();

                            buf.append("<option value=\"");
                            buf.append(id_string);
                            buf.append("\" ");

                            // An option is marked selected when any current value equals its
                            // choice value; the flag records whether anything matched at all.
                            if(currentValue != null) {
                                for(int j=0; j<currentValue.length; j++) {
	                                if(currentValue[j] != null && currentValue[j].equals(id_string)) {
	                                    buf.append(" selected='selected'");
	                                    selected = true;
	                                    break;
	                                }
                                }
                            }

                            buf.append(">");
                            buf.append(label);
                            buf.append("</option>");
                        }
                    }

                    // If the value is optional, add a blank value
                    if(!propDesc.isRequired()) {
                        if(!selected) {
                            buf.append("<option value=\"\" selected=\"selected\"></option>");
                        }else {
                            buf.append("<option value=\"\"></option>");
                        }
                    }
                }
                buf.append("</select>");
                break;
            // BigDecimal input, 25 characters wide like the long field.
            case 22:
                buf.append("<input name='");
                buf.append(name);
                buf.append("' type='text' size='25' value='");
                buf.append(gets_escaped());
                buf.append("' ");
                appendAttribute(buf, args);
                buf.append("tabindex='1' />");
                break;
            // Type codes without a case produce an empty value cell next to the label.
            default:
                break;
        }
        buf.append("</td></tr>");
        return buf.toString();
    }

    /**
     * Writes each argument as name="escaped value", skipping want_menus and formName in any letter
     * case. Keys must be Strings. A null value ends the loop, so arguments iterated after it are
     * not written.
     */
    private void appendAttribute(StringBuffer buf, Map args) {
        if(args == null) {
            return;
        }
        Iterator keyIter = args.keySet().iterator();

        while(keyIter.hasNext()) {
            String curKey = (String)keyIter.next();
            if (curKey.equalsIgnoreCase("want_menus") ||
                curKey.equalsIgnoreCase("formName")) {
                continue;
            }
            String curValue = (String)args.get(curKey);
            if(curValue == null) {
                return;
            }
            buf.append(" ");
            buf.append(curKey);
            buf.append("=\"");
            buf.append(AmberUtility.escapeValue(curValue));
            buf.append("\" ");
        }
    }

    /**
     * Returns whether the argument was present, so callers can chain or fall back to a default.
     */
    private boolean copyAttributeArg(Map args, String name, Element element) {
        String val = (String) args.get(name);
        if (val != null) {
            element.setAttribute(name, val);
            return true;
        }
        return false;
    }

    /**
     * Copies a string argument as the text of a new namespaced child element; returns whether the
     * argument existed.
     */
    private boolean copyElementArg(Map args, String name, String prefix, String namespace, Element element)
    {
        String val = (String) args.get(name);
        if (val != null) {
            element.addContent(new Element(name, prefix, namespace).addContent(val));
            return true;
        }
        return false;
    }

    /**
     * The Map-taking XForms methods differ only in the control name passed to
     * xforms_control_value.
     */
    public Element xforms_input_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "input");
    }

    public Element xforms_output_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "output");
    }

    public Element xforms_textarea_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "textarea");
    }

    public Element xforms_secret_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "secret");
    }

    public Element xforms_range_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "range");
    }

    public Element xforms_select_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "select");
    }

    public Element xforms_select1_value(Map args) throws DSException, DSWebException {
        return xforms_control_value(args, "select1");
    }


    /**
     * The argument-free forms build the control with only a ref to the property name and the
     * default label.
     */
    public Element xforms_input_value() throws DSException, DSWebException {
        return xforms_control_value("input");
    }

    public Element xforms_output_value() throws DSException, DSWebException {
        return xforms_control_value("output");
    }

    public Element xforms_textarea_value() throws DSException, DSWebException {
        return xforms_control_value("textarea");
    }

    public Element xforms_secret_value() throws DSException, DSWebException {
        return xforms_control_value("secret");
    }

    /**
     * Short-circuit evaluation copies only the first of ref, bind and value that is present; for
     * example bind="b1" with value="x" keeps only bind. When none is present the control refs the
     * property name. navindex defaults to "1", and range controls also copy start, end and step.
     */
    private Element xforms_control_value(Map args, String control) throws DSException, DSWebException {
        Element element = new Element(control, "xf", "http://www.w3.org/2002/xforms");

        if (!(copyAttributeArg(args, "ref",   element) ||
              copyAttributeArg(args, "bind",  element) ||
              copyAttributeArg(args, "value", element)))
        {
            element.setAttribute("ref", name());
        }

        copyAttributeArg(args, "appearance", element);
        copyAttributeArg(args, "mediatype",  element);
        copyAttributeArg(args, "model",      element);
        copyAttributeArg(args, "class",      element);
        copyAttributeArg(args, "id",         element);

        if (!copyAttributeArg(args, "navindex", element)) {
            element.setAttribute("navindex", "1");
        }

        copyAttributeArg(args, "incremental", element);

        if (control.equals("range")) {
            copyAttributeArg(args, "start", element);
            copyAttributeArg(args, "end",   element);
            copyAttributeArg(args, "step",  element);
        }

        // A label argument becomes plain text; without one the label is the property's XHTML help
        // link.
        if (!copyElementArg(args, "label", "xf", XFORMS_NS, element)) {
            element.addContent(new Element("label", "xf", XFORMS_NS).addContent(xhtml_href_label()));
        }

        // A help argument becomes an xf:help element whose href is set in the XLink namespace.
        if (args.get("help") != null) {
            Element help = new Element("help", "xf", XFORMS_NS);
            help.setAttribute("href", (String)args.get("help"), Namespace.getNamespace("xlink", XLINK_NS));
            element.addContent(help);
        }

        copyElementArg(args, "hint", "xf", XFORMS_NS, element);

        // Select controls get an itemset whose nodeset, label ref and value ref come from
        // itemset_nodeset, itemset_label_ref and itemset_value_ref.
        if (control.equals("select") || control.equals("select1")) {
            Element itemset = new Element("itemset", "xf", XFORMS_NS);
            itemset.setAttribute("nodeset", Utils.getStringArg(args, "itemset_nodeset"));
            itemset.addContent(new Element("label", "xf", XFORMS_NS).setAttribute("ref", Utils.getStringArg(args, "itemset_label_ref")));
            itemset.addContent(new Element("value", "xf", XFORMS_NS).setAttribute("ref", Utils.getStringArg(args, "itemset_value_ref")));
            element.addContent(itemset);
        }

        return element;
     }

    private Element xforms_control_value(String control) throws DSException, DSWebException {
        Element element = new Element(control, "xf", XFORMS_NS);
        element.setAttribute("ref", name());
        element.addContent(new Element("label", "xf", XFORMS_NS).addContent(xhtml_href_label()));

        return element;
    }

    /**
     * Orders menu labels by the locale's collation rules, not by raw character codes; both
     * arguments must be Strings.
     */
    public static final class StringComparator
        implements Comparator, Serializable
    {
        private Collator collator;

        StringComparator(Locale locale){
            collator=Collator.getInstance(locale);
        }

        public int compare(Object o1, Object o2)
        {
            String e1 = (String)o1;
            String e2 = (String)o2;
            return collator.compare(e1, e2);
        }
    }

    /**
     * Writes the property as child elements of parent, each named after the property. A null value
     * writes nothing, except "isRoot": unless the parent's class attribute is WikiPage in any
     * letter case, the value field is set to "false" for good and written. That case requires
     * parent to have a class attribute. Multi-valued items become one element each and must all be
     * Strings. A single value is written as raw text through JDOMUtil.addContentXML10. Only
     * non-null values are followed by a newline.
     */
    public Element addToJDOM(Element parent)
        throws DSWebInvalidPropertyException
    {
        if (value == null) {
            if (name().equals("isRoot")) {
                String className = parent.getAttribute("class").getValue();
                if (!className.equalsIgnoreCase("WikiPage")) {
                    value = "false";
                    parent.addContent(new Element(name()).addContent((String) value)); }
            }
        }
        else {
            if (is_multi_valued()) {
                // Any Object array works here, so a String[] from createInstance's comma split
                // passes; a non-array value fails this cast.
                Object[] values = (Object[])value;
                for(int i=0; i<values.length; i++){
                    Object value = values[i];
                    if(!(value instanceof String)) {
                        throw new RuntimeException("VDFPropertyImpl: can't understand multi-valued property of type other than String: "+value.getClass());
                    }
                    parent.addContent(new Element(name()).addContent((String) value));
                }
            }
            else {
                parent.addContent(JDOMUtil.addContentXML10(new Element(name()), gets_raw()));
            }
            parent.addContent("\n");
        }

        return parent;
    }

}
