/*
 * Declares REST-style verbs that return JDOM Documents, each in two forms. One form takes the
 * resource directly, plus content and media type for post and put. The other takes a Map of
 * request arguments.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface Restful {
    Document get(String resource) throws DSWebException, DSException;

    Document post(Object content, String mediatype, String resource) 
        throws DSWebException, DSException;

    Document put(Object content, String mediatype, String resource) 
        throws DSWebException, DSException;

    Document delete(String resource) 
        throws DSWebException, DSException;

    Document get(Map args) throws DSWebException, DSException;

    Document post(Map args) throws DSWebException, DSException;

    Document put(Map args) throws DSWebException, DSException;

    Document delete(Map args) throws DSWebException, DSException;
}
