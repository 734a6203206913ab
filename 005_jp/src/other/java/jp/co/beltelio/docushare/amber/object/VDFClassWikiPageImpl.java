/*
 * Adds wiki title checks on top of the base class validation, applied only when the parent is a
 * VDFWikiImpl; for any other parent both methods pass straight to the base class, which returns
 * the document unchanged. On add, a title must be present and not yet used in the wiki; on
 * property updates, the title must be present and equal the title stored on the page named by the
 * root handle attribute.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInvalidPropertyException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFSession;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The VDF implementation of a wiki page class data object
 */
public class VDFClassWikiPageImpl extends VDFClassImpl
{

    protected VDFClassWikiPageImpl(DSClass dsclass, VDFSession session)
        throws DSWebException
    {
        super(dsclass, session);
    }

    /**
     * Validate input before committing an add
     */
    public Document validateAdd( VDFObject parent,
                                 Document doc,
                                 String command,
                                 String resource )
        throws VDFEvaluateException, DSWebException
    {
        if (parent instanceof VDFWikiImpl) {
            // The title is read from a direct child named title of the root element; a missing
            // element fails as incomplete before the wiki is consulted.
            Element title = doc.getRootElement().getChild("title");
            if (title==null) {
                throw new DSWebIncompleteException("title");
            }
            String titleString = title.getValue();
            // A page with the same title already in the parent wiki rejects the add, which keeps
            // titles unique within one wiki.
            if (((VDFWikiImpl)parent).exists(titleString)) {
                throw new DSWebInvalidPropertyException(parent.dsHandle(), "title");
            }
        }
        
        //do default validation behavior
        return super.validateAdd(parent,doc,command,resource);
    }

    /**
     * Validate input before committing a set of properties
     */
    public Document validateProps(VDFObject parent,
                                  Document doc,
                                  String mediatype,
                                  String resource)
        throws VDFEvaluateException, DSWebException, DSException
    {
        if (parent instanceof VDFWikiImpl) {
            Element title = doc.getRootElement().getChild("title");
            if (title==null) {
                throw new DSWebIncompleteException("title");
            }
            String handleString = doc.getRootElement().getAttributeValue("handle");
            if (handleString==null) {
                throw new DSWebIncompleteException("@handle");
            }
            String titleString = title.getValue();
            // Only the title property is selected, which is all the comparison below reads.
            VDFWikiPage page = (VDFWikiPage)session.getVDFObject(new DSHandle(handleString), new DSSelectSet(new String[] {"title"}));
            if (page==null) {
                throw new DSWebInvalidPropertyException(parent.dsHandle(), "title");
            }
            // Comparing against the stored title means any change of title through this path is
            // refused, with the same error as a page that could not be found.
            if (!titleString.equals(page.getTitle())) {
                throw new DSWebInvalidPropertyException(parent.dsHandle(), "title");
            }
        }
        
        //do default validation behavior
        return super.validateProps(parent,doc,mediatype,resource);
    }
}
