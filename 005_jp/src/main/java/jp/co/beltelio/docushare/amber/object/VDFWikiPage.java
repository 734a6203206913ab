/*
 * Declares a wiki page object that can return its owning wiki and answer Restful get, post and put
 * requests, each driven by an argument map, and whether it has a size.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface VDFWikiPage extends VDFObject, Restful {

    VDFWiki wiki()
        throws DSWebException, DSException;

    /* ------------------------*/
    /* ----- Restful stuff ----- */
    /* ------------------------ */

    boolean has_size();

    Document get(Map args)
        throws DSWebException, DSException;

    Document post(Map args)
        throws DSWebException, DSException;

    Document put(Map args)
        throws DSWebException, DSException;

}
