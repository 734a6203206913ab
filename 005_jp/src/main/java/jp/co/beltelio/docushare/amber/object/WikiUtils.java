/*
 * Turns wiki markup into a JDOM document: the render engine converts the text, the result is
 * wrapped in an XHTML div and parsed by AmberUtility, and the same engine then resolves wiki links
 * against the tester.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.util.AmberUtility;

import java.io.IOException;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;
import org.jdom.JDOMException;

public abstract class WikiUtils
{
    private WikiUtils ()
    {
    }

    public static Document wikify(WikiPageTester tester,String input,boolean is_discussion)
        throws DSException,DSWebException
    {
        DSWikiRenderEngine renderer = new DSWikiRenderEngine(tester,is_discussion);
        
        String x = renderer.wikify(input);
        
        // The single div gives the rendered fragment the one root element XML parsing needs, in
        // the XHTML namespace.
        x = "<?xml version='1.0'?><div xmlns='http://www.w3.org/1999/xhtml'>"+x+"</div>";
        
        try {
            Document xdoc = AmberUtility.xss_safe_document(x);
            return renderer.handleWikiLinks(xdoc,tester,is_discussion);
        } catch (JDOMException je) {
            throw new RuntimeException("WikiUtils: Invalid XML: "+x,je);
        } catch (IOException ioe) {
            throw new RuntimeException("WikiUtils: IOException: "+x,ioe);
        }
    }
}
