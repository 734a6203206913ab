/*
 * Declares what a property offers beyond the base attribute: its declaring class and schema type,
 * boolean flags, string length limits, raw and escaped string forms, HTML view and edit renderings
 * for templates, XForms control elements, and writing itself into a JDOM parent element.
 */
package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.object.VDFClass;

import org.jdom.Element;

public interface VDFProperty
    extends VDFAttribute
{
    public VDFClass declared_class() throws DSWebException, DSException;

    public String type();
    /**
     * Unlike type(), schema_type() may throw DSException or DSWebException, so callers must handle
     * both.
     */
    public String schema_type() throws DSException, DSWebException;

// flags (all booleans)

    public boolean is_system();
    public boolean is_read_only();
    public boolean is_external();
    public boolean is_external_read_only();
    public boolean is_required();
    public boolean is_searchable();
    public boolean is_visible();

// String stuff

    public boolean has_max_length();
    /**
     * VDFEmailProperty answers has_max_length and max_length from its string descriptor's
     * has_size() and size().
     */
    public int max_length();

// others

    public String gets_escaped() throws DSWebException, DSException;
    /**
     * gets_raw declares no checked exceptions, unlike gets_escaped, so it can serve as a fallback
     * inside a catch block, as VDFMenuProperty's _addToJDOM uses a gets_raw() call.
     */
    public String gets_raw();

    public String href_label() throws DSException, DSWebException;

    // Used by templates
    public String html_view_value() throws DSException, DSWebException;
    public String html_view_value(Map argsmap) throws DSException, DSWebException;
    public String html_view_value_escaped() throws DSException, DSWebException;
    public String html_edit_value() throws DSException, DSWebException;
    public String html_edit_value(Map argsmap) throws DSException, DSWebException;

    // xforms functions, returning jdom elements
    public Element xforms_input_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_output_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_secret_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_textarea_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_range_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_select_value(Map argsmap) throws DSException, DSWebException;
    public Element xforms_select1_value(Map argsmap) throws DSException, DSWebException;
    /**
     * No-argument variants exist only for input, output, secret and textarea; range, select and
     * select1 require an argument map.
     */
    public Element xforms_input_value() throws DSException, DSWebException;
    public Element xforms_output_value() throws DSException, DSWebException;
    public Element xforms_secret_value() throws DSException, DSWebException;
    public Element xforms_textarea_value() throws DSException, DSWebException;

    /**
     * The only member whose sole declared exception is DSWebInvalidPropertyException;
     * VDFDateProperty's method of this signature appends a child named after the property and
     * wraps DSException in it.
     */
    public Element addToJDOM(Element parent) throws DSWebInvalidPropertyException ;
}
