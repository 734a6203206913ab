package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.property.DSBooleanPropDesc;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Element;

public class VDFBooleanProperty
    extends VDFPropertyImpl
    implements VDFBooleanAttribute
{
    /**
        Not public; constructed by Amber and tied to a session.
    */
    protected VDFBooleanProperty(DSBooleanPropDesc propDesc,Object value,VDFSession session)
        throws DSWebException
    {
        super(propDesc,value,session);
    }
    
    /**
        Returns the value of this boolean attribute as "true" or "false",
        or an empty string if there is no value.
    @return "true", "false" or ""
    @exception DSException
   */
    public String gets_escaped()
        throws DSException
    {
        if (value == null) {
            return "";
        }
        Boolean bValue = null;
        try {
            bValue = (Boolean)value;
        } catch (Exception e) {
            bValue = Boolean.valueOf((String)value);
            value = bValue;
        }
        if ((bValue != null) && (bValue.booleanValue())) {
            return "true";
        } else {
            return "false";
        }
    }
    /**
     * Same conversion as gets_escaped, but returns the localized label instead of a literal.
     */
    public String gets()
        throws DSException
    {
        if (value == null) {
            return "";
        }
        Boolean bValue = null;
        try {
            bValue = (Boolean)value;
        } catch (Exception e) {
            bValue = Boolean.valueOf((String)value);
            value = bValue;
        }
        if ((bValue != null) && (bValue.booleanValue())) {
            return true_label();
        } else {
            return false_label();
        }
    }    
    
    
    /**
        Return label for DocuShare "true" value. If no label
        is available, string "true" is returned.
        
        @return "true" if not available
        @exception DSException Propagated DocuShare error        
    */
    public String true_label() throws DSException
    {
        String label = null;
        try {
            // If the lookup throws, the name plus ".true" is used as the label; a null result
            // falls back to "true".
            label = ((DSBooleanPropDesc)propDesc).getTrueLabel(dssession.getLocale());
        } catch (Exception e) {
            label = propDesc.getName()+".true";
        }
        
        if (label == null) {
            return "true";
        } else {
            return label;
        }
    }

    /**
        Return label for DocuShare "false" value. If no label
        is available, string "false" is returned.
        
        @return "false" if not available
        @exception DSException Propagated DocuShare error        
    */
    public String false_label() throws DSException
    {
        String label = null;
        try {
            // Lookup failure gives the name plus ".false"; a null result gives "false".
            label = ((DSBooleanPropDesc)propDesc).getFalseLabel(dssession.getLocale());
        } catch (Exception e) {
            label = propDesc.getName()+".false";
        }
        if (label == null) {
            return "false";
        } else {
            return label;
        }
    }

    /**
        Toolkit method.
    */
    public Element _addToJDOM(Element parent)
        throws DSWebInvalidPropertyException
    {
        try {
            // A null value adds no element, only the newline.
            if (value != null) {
                parent.addContent(com.cymelia.docushare.util.JDOMUtil.addContentXML10(new Element(name()),gets()));
            }
            parent.addContent("\n");
        } catch (DSException e) {
            // If formatting fails, the raw value is written instead.
            parent.addContent(com.cymelia.docushare.util.JDOMUtil.addContentXML10(new Element(name()),gets_raw()));        
        }
        
        return parent;
    }
    
}
