package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.VDFSession;

/**
 * Boolean attribute not backed by a DocuShare descriptor; labels are fixed and the type id is 3.
 */
public class VDFBooleanSimpleAttribute
    extends VDFSimpleAttribute
    implements VDFBooleanAttribute
{
    public VDFBooleanSimpleAttribute(VDFSession session,
                                     String category,
                                     String name,
                                     String fullname,
                                     boolean value)
    {
        super(session,category,name,fullname,3,value ? Boolean.TRUE : Boolean.FALSE);
    }
    
    /**
        
        @return Formatted attribute value
        @exception DSException Propagated DocuShare error
    */
    public String gets()
        throws DSException
    {
        // The constructor always stores TRUE or FALSE, so the empty-string branch only applies if
        // the value is cleared later.
        Boolean bValue = (Boolean) get();
        if (bValue == null) {
            return "";
        } else if (bValue.booleanValue()) {
            return true_label();
        } else {
            return false_label();
        }
    }

    /**
        Return label for "true" value; always the string "true".
        
        @return "true"
        @exception DSException Propagated DocuShare error        
    */
    public String true_label() throws DSException
    {
        return "true";
    }

    /**
        Return label for "false" value; always the string "false".
        
        @return "false"
        @exception DSException Propagated DocuShare error        
    */
    public String false_label() throws DSException
    {
        return "false";
    }
    
}
