package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;

/**
 * The VDF implementation of a class data object
 */
public class VDFClassImpl extends VDFBaseProxyObject
                          implements VDFClass
{

    /**
     * Constructor
     */
    protected VDFClassImpl(DSClass dsclass, VDFSession session)
        throws DSWebException
    {
        super( session );

        this.dsclass = dsclass;
        // The DS session is captured once here for later label lookups.
        this.dssession = session.getDSSession();
        config = new VDFConfigImpl(session);
    }
    
    /*
     * Class factory method to instantiate a particular VDFClass
     */
    public static VDFClassImpl createInstance(DSClass dsclass, VDFSession session )
        throws DSException, DSWebException
    {
        // Checks run from subtypes to base types, so WeblogEntry is tested before Weblog and
        // WikiPage before Wiki.
        DSSession dssession = session.getDSSession();
        if (dssession.isTypeOf("WikiPage", dsclass)) {
            return new VDFClassWikiPageImpl(dsclass, session);
        }
        if (dssession.isTypeOf("WeblogEntry", dsclass)) {
            return new VDFClassWeblogEntryImpl(dsclass, session);
        }
        if (dssession.isTypeOf("Weblog", dsclass)) {
            return new VDFClassWeblogImpl(dsclass, session);
        }
        if (dssession.isTypeOf("Wiki", dsclass)) {
            return new VDFClassWikiImpl(dsclass, session);
        }
        return new VDFClassImpl(dsclass, session);
    }

    /**
     * Return the boolean value of whether or not this class is considered 
     * to be a "system" class (primarily used in roster privileges management).
     */
    public boolean is_system()
        throws DSException
    {
        return dsclass.isSystem();
    }
    
    /**
     * Return the boolean value of whether or not this class can be cloned/duplicated.
     */
    public boolean is_cloneable()
        throws DSException
    {
        return dsclass.isCloneable();
    }
    
    /**
     * Return the name of this class.
     */
    public String name() 
    {
        try
        {
            return dsclass.getName();
        } 
        catch( DSException e )
        {
            // The fallback name "Object" is returned whenever the class name cannot be read.
            return "Object";        // dunno what the class name is
        }     
    }
    
    /**
     * Return the class's label.
     */
    public String label() 
        throws DSException
    {
        String label = null;
        
        // Any lookup failure is swallowed so the label falls back to the class name.
        try
        {
            label = dsclass.getLabel(dssession.getLocale());
        }
        catch (DSException e)
        {
        }
        
        if (label == null)
        {
            label = this.name();
        }
        
        return label;
    }   
    
    /**
     * Return the original class's name.
     */
    public String original_classname() throws DSException
    {
        return dsclass.getOriginalClassName();
    }  
    
    /**
     * Return an icon path for this class
     */
    public String icon() throws DSWebException, DSException
    {
        // The configured icon for the class name is tried first, then the one for the original
        // class name; an empty string means neither is configured.
        String iconPath = config.getClassIconPath(dsclass.getName());
        if (iconPath == null) {
            iconPath = config.getClassIconPath(dsclass.getOriginalClassName());
        }
 
        
        if ( iconPath != null )
        {
            return iconPath;
        }

        return "";
    }  
    
    /**
     * Return an large icon path for this class
     */
    public String large_icon() throws DSWebException, DSException
    {
        // The large icon uses the same name-then-original-name fallback, with "" when neither is
        // found.
        String iconPath = config.getLargeClassIconPath(dsclass.getName());
        if (iconPath == null) {
            iconPath = config.getLargeClassIconPath(dsclass.getOriginalClassName());
        }
        
        if ( iconPath != null )
        {
            return iconPath;
        }

        return "";
    }       
    
    /**
     * Get a configuration object that can be used to get
     * properties defined in the config file
     */
    protected VDFConfig getConfig()
    {
        return this.config;
    }  
    
    /**
     * Validate input before committing an add 
     */
    public Document validateAdd( VDFObject parent, Document doc, String command, String resource ) throws VDFEvaluateException, DSWebException
    {
        // accepted unchanged by default
        return doc;
    }

    /**
     * Validate input before committing a set of properties 
     */
    public Document validateProps(VDFObject parent, Document doc, String mediatype, String resource) throws VDFEvaluateException, DSWebException, DSException
    {
        // accepted unchanged by default
        return doc;
    }
    
    public String toExternalForm()
    {
       return this.name();
    }

    private DSClass dsclass;
    private DSSession dssession;
    protected VDFConfig config = null;
 
}
