/*
 * Adds title checks for wiki pages to the inherited validation used when an object is added or its
 * properties are changed. When the parent is a VDFWikiImpl, validateAdd requires a title element
 * and rejects a title the wiki already reports as existing. validateProps requires a title element
 * and a handle attribute, loads that object, and rejects the request unless its stored title
 * equals the submitted one. After these checks pass, or when the parent is not a wiki, the
 * document goes on to the superclass validation.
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
 * VDFClassWikiPageImpl
 *
 * @see VDFClassImpl
 */
public class VDFClassWikiPageImpl extends VDFClassImpl {
    protected VDFClassWikiPageImpl(DSClass dsclass, VDFSession session) throws DSWebException {
        super(dsclass, session);
    }

    /**
     * validateAdd
     *
     * @see VDFClass
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public Document validateAdd(VDFObject vdfparent, Document doc, String mediatype, String path) throws VDFEvaluateException, DSWebException {
        // Only wiki parents get the title checks; any other parent goes straight to the inherited
        // validation.
        if (vdfparent instanceof VDFWikiImpl) {
            Element title = doc.getRootElement().getChild("title");
            if (title == null) {
                throw new DSWebIncompleteException("title");
            }
            String titleStr = title.getValue();
            // A title that already exists in the wiki is refused, reported against the parent's
            // handle and the title property.
            if (((VDFWikiImpl) vdfparent).exists(titleStr)) {
                throw new DSWebInvalidPropertyException(vdfparent.dsHandle(), "title");
            }
        }
        return super.validateAdd(vdfparent, doc, mediatype, path);
    }

    /**
     * validateProps
     *
     * @see VDFClass
     *      <br><br><pre>&lt;method_detail&gt;</pre>
     *      <pre><code> </code></pre>
     *      <pre>&lt;/method_detail&gt;</pre>
     */
    public Document validateProps(VDFObject vdfparent, Document doc, String mediatype, String path) throws VDFEvaluateException, DSWebException, DSException {
        if (vdfparent instanceof VDFWikiImpl) {
            Element title = doc.getRootElement().getChild("title");
            if (title == null) {
                throw new DSWebIncompleteException("title");
            }

            // The root's handle attribute names the page being edited, so its current title can be
            // looked up.
            String handle = doc.getRootElement().getAttributeValue("handle");
            if (handle == null) {
                throw new DSWebIncompleteException("handle");
            }

            String titleStr = title.getValue();
            // Only the title property is selected, which is all the comparison below needs.
            VDFWikiPage vdfPage = (VDFWikiPage) session.getVDFObject(new DSHandle(handle),
                    new DSSelectSet(new String[]{"title"}));
            if (vdfPage == null) {
                throw new DSWebInvalidPropertyException(vdfparent.dsHandle(), "title");
            }
            // The comparison is exact, so this path rejects any change of title; a null stored
            // title also fails.
            if (!titleStr.equals(vdfPage.getTitle())) {
                throw new DSWebInvalidPropertyException(vdfparent.dsHandle(), "title");
            }
        }
        return super.validateProps(vdfparent, doc, mediatype, path);
    }
}
