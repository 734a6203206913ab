package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.object.VDFClass;

import org.jdom.Element;

/**
* This interface is implemented by VDF implementation objects to expose the
* 'Property' interface in the object model.
*/
public interface VDFProperty extends VDFAttribute {
    /**
    * Returns the class that declared this property
    */
    public abstract VDFClass declared_class()
        throws DSWebException, DSException;
    
    /**
    * Returns the internal type of the property.
    */
    public abstract String type();
    
    /**
    * Returns the schema type of the property.
    */
    public abstract String schema_type()
        throws DSException, DSWebException;
    
    /*
    * Returns true if this is a system property.
    */
    public abstract boolean is_system();
    
    /*
    * Returns whether or not the property is read-only. It does not
    * ask a policy engine for instance-specific access control.
    */
    public abstract boolean is_read_only();
    
    /**
    * Returns true if this is an external property.
    */
    public abstract boolean is_external();
    
    /**
    * Returns true if this is an external property which the user
    * doesn't have edit rights to.  It's a strict subset of is_external().
    */
    public abstract boolean is_external_read_only();
    
    /**
    * Returns true if this is a required property.
    * For a required property,  a blank value is not valid.
    */
    public abstract boolean is_required();
    
    /**
    * Returns true if this is a searchable property.
    */
    public abstract boolean is_searchable();
    
    /**
    * Returns true if this is a visible property.
    */
    public abstract boolean is_visible();
    
    /**
    * Returns true if this is a property with a max-length.
    * @return true if the property has a max length
    */
    public abstract boolean has_max_length();
    
    /**
    * Returns the max-length of the property.
    * @return the property's max-length
    */
    public abstract int max_length();

    /**
    * Returns the property escaped for use inside XML attributes
    *
    * @return The property escaped for use inside XML attributes
    */
    public abstract String gets_escaped()
        throws DSWebException, DSException;
    
    /**
    * Returns the unescaped value of the property as a string.
    *
    * @return The property unescaped as a string.
    */
    public abstract String gets_raw();
    
    /************************ Renderers ***********************/
    
    /**
    * Returns the HTML formatted anchor html which references a ds:// link
    * for the href.
    *
    * @return HTML formatted anchor.
    */
    public abstract String href_label()
        throws DSException, DSWebException;
    
    /**
    * Returns the HTML formatted view FRAGMENT representing this property.
    * HTML property value is not escaped -- use prop.gets_escaped instead.
    * This is translated based on the session locale.
    *
    * @return HTML formatted view FRAGMENT representing this property value.
    */
    public abstract String html_view_value()
        throws DSException, DSWebException;
    
    /**
    * Returns the HTML formatted view FRAGMENT representing this property.
    * HTML property value is not escaped -- use prop.gets_escaped instead.
    * This is translated based on the session locale.
    *
    * @param args arguments for rendering the value
    * @return HTML formatted view FRAGMENT representing this property value.
    */
    public abstract String html_view_value(Map args)
        throws DSException, DSWebException;
    
    /**
    * Like html_view_value, but with escaped characters for the form value.
    * @return property value escaped for use inside HTML attributes or non-CDATA Text nodes
    */
    public abstract String html_view_value_escaped()
        throws DSException, DSWebException;
    
    /**
    * Returns the YYYY portion of the date.
    * 
    * @return YYYY portion of the date.
    */
    public abstract String get_year()
        throws DSException, DSWebException;
    
    /**
    * Returns the HTML formatted edit FRAGMENT representing this property for
    * writing.
    *
    * @return HTML formatted edit FRAGMENT for writing property value.
    */
    public abstract String html_edit_value()
        throws DSException, DSWebException;
    
    /**
    * Returns the HTML formatted edit FRAGMENT representing this property for
    * writing.
    *
    * @param args arguments for rendering the value
    *
    * @return HTML formatted edit FRAGMENT for writing property value.
    */
    public abstract String html_edit_value(Map args)
        throws DSException, DSWebException;
    
    /**
    * Return the property fragment as an xforms input field
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_input_value(Map args)
        throws DSException, DSWebException;
    
    /**
    * Return the property fragment as an xforms output field
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_output_value(Map args)
        throws DSException, DSWebException;
    
    /**
    * Return the property fragment as an xforms secret field
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_secret_value(Map args)
        throws DSException, DSWebException;
    
    /**
    * Return the property fragment as an xforms text area
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_textarea_value(Map args)
        throws DSException, DSWebException;

    /**
    * Return the property fragment as an range control
    *
    * @return property as a range control
    */
    public abstract Element xforms_range_value(Map args)
        throws DSException, DSWebException;

    /**
    * Return the property fragment as an xforms select list
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_select_value(Map args)
        throws DSException, DSWebException;

    /**
    * Return the property fragment as an xforms select1 list
    *
    * @return property as an xforms fragment
    */
    public abstract Element xforms_select1_value(Map args)
        throws DSException, DSWebException;

    /**
     * Return the property fragment as an xforms input field
     *
     * @return property as an xforms fragment
     */
     public abstract Element xforms_input_value()
         throws DSException, DSWebException;
    
     /**
     * Return the property fragment as an xforms output field
     *
     * @return property as an xforms fragment
     */
     public abstract Element xforms_output_value()
         throws DSException, DSWebException;
    
     /**
     * Return the property fragment as an xforms secret field
     *
     * @return property as an xforms fragment
     */
     public abstract Element xforms_secret_value()
         throws DSException, DSWebException;
    
     /**
     * Return the property fragment as an xforms text area
     *
     * @return property as an xforms fragment
     */
     public abstract Element xforms_textarea_value()
         throws DSException, DSWebException;

    /**
    * Return the property fragment as an jdom content
    *
    * @return property as jdom content
    */
    public abstract Element addToJDOM(Element parent)
        throws DSWebInvalidPropertyException;
}
