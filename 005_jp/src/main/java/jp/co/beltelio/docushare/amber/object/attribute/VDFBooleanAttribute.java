package jp.co.beltelio.docushare.amber.object.attribute;

import com.cymelia.docushare.DSException;

/**
 * Boolean attribute whose formatted value is a true or false label.
 */
public interface VDFBooleanAttribute
    extends VDFAttribute
{
    /**
        
        @return Formatted attribute value
        @exception DSException Propagated DocuShare error
    */  
    public String gets() throws DSException;

    /**
        Return label for DocuShare "true" value. If no label
        is available, string "true" is returned.
        
        @return "true" if not available
        @exception DSException Propagated DocuShare error        
    */
    public String true_label() throws DSException;

    /**
        Return label for DocuShare "false" value. If no label
        is available, string "false" is returned.
        
        @return "false" if not available
        @exception DSException Propagated DocuShare error        
    */
    public String false_label() throws DSException;
    
}
