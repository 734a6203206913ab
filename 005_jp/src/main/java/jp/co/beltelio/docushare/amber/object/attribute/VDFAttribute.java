package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.object.VDFEnclosingObject;
import jp.co.beltelio.docushare.amber.object.VDFProxyObject;

/**
 * A named, typed property value that can be read raw with get or formatted with gets.
 */
public interface VDFAttribute
    extends VDFProxyObject, VDFEnclosingObject
{
    /**
        Return the short attribute name of this property.
        
    @return Return short attribute name of this property.
    */    
    public String name();

    /**
        Return the full attribute name of this property.
        
    @return Return full attribute name of this property.
    */
    public String fullname();
    
    /**
        Returns the localized attribute label if available. If not
        available, the fullname is returned.
    @return Localized attribute label
    @exception DSWebException System error
    @exception DSException Propagated DocuShare error
    */    
    public String label() throws DSWebException,DSException;


    /**
        Returns unformatted attribute value.

    @return Object property value
    @exception DSException Propagated DocuShare error
    */
    public Object get() throws DSException;
    
    /**
        Returns formatted attribute value.

    @return Formatted string for the property
    @exception DSWebException System error
    @exception DSException Propagated DocuShare error
    */
    public String gets() throws DSWebException,DSException;

    /**
        Return the type of property (see VDFAttributeTypes)
        
        @return String representation of property type
    */
    public String type();
    
    /**
        Is this property a list of similarly formatted values?
        
        @return Is this property multi-valued?
    */
    public boolean is_multi_valued();

    /**
        Return the help (documentation) string for this property. This will not always
        be available, and will be null.
        
        @return Help string or null if not available
        @exception DSWebException System error
    */
    public String help() throws DSWebException,DSException;
}
