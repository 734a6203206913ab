/*
 * Declares get, post and put, each addressed by a resource path and returning a JDOM document;
 * post and put also take content and its media type.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface API2Object {
    
    public Document get(String resource) throws DSWebException, DSException;

    public Document post(Object content, String type, String resource) throws DSWebException, DSException;
    
    public Document put(Object content, String type, String resource) throws DSWebException, DSException;

}
