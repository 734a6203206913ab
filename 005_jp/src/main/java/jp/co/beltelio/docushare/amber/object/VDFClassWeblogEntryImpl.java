package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;

/**
 * The VDF implementation of a weblog entry class data object
 */
public class VDFClassWeblogEntryImpl extends VDFClassImpl
{

    /**
     * Adds nothing over VDFClassImpl; validation passes straight through to the default.
     */
    protected VDFClassWeblogEntryImpl(DSClass dsclass, VDFSession session)
        throws DSWebException
    {
        // Only the createInstance factory in the base class builds this type for WeblogEntry
        // classes.
        super(dsclass, session);
    }

    /**
     * Validate input before committing an add 
     */
    public Document validateAdd( VDFObject parent, Document doc, String command, String resource ) throws VDFEvaluateException, DSWebException
    {
        //do default validation behavior
        return super.validateAdd(parent,doc,command,resource);
    }

    /**
     * Validate input before committing a set of properties 
     */
    public Document validateProps(VDFObject parent, Document doc, String mediatype, String resource) throws VDFEvaluateException, DSWebException, DSException
    {
        //do default validation behavior
        return super.validateProps(parent,doc,mediatype,resource);
    }
}
