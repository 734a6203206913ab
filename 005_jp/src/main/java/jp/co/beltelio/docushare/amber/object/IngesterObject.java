/*
 * Interface for an object that answers a GET for a form target and accepts POST or PUT content for
 * a handle with a MIME type, each returning its reply as a JDOM document.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface IngesterObject {

    public Document get(String formTarget) throws DSWebException, DSException;

    public Document post(Object content, String handle, String mimeType)
                                                throws DSWebException, DSException;

    public Document put(Object content, String handle, String mimeType)
                                                throws DSWebException, DSException;

}
