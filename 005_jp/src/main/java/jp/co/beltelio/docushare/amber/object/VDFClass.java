package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;

import org.jdom.Document;

/**
 * The Visual DocuShare Interface for a class metadata object (DSClass).
 */
public interface VDFClass extends VDFProxyObject
{
    /**
     * Return the boolean value of whether or not this class is considered 
     * to be a "system" class (primarily used in roster privileges management).
     */
    public boolean is_system()
        throws DSException;
        
    /**
     * Return the boolean value of whether or not this class can be cloned/duplicated.
     */
    public boolean is_cloneable()
        throws DSException;
    
    /**
     * Return the name of this class.
     */
    public String name();
    
    /**
     * Return the class's label.
     */
    public String label() throws DSException;        
    
    /**
     * Return the original class's name.
     */
    public String original_classname() throws DSException;      
    
    /**
     * Return an icon path for this class
     */
    public String icon()
        throws DSWebException, DSException;
    
    /**
     * Return an large icon path for this class
     */
    public String large_icon()
        throws DSWebException, DSException;
    
    /**
     * Validate input before committing an add 
     */
    public Document validateAdd( VDFObject parent, Document doc, String command, String resource ) throws VDFEvaluateException, DSWebException;

    /**
     * Validate input before committing a set of properties 
     */
    public Document validateProps( VDFObject parent, Document doc, String command, String resource ) throws VDFEvaluateException, DSWebException, DSException;
}
