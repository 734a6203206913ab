/*
 * Declares the operations of an image store object. get, post and put return their results as JDOM
 * documents; the rest check whether a collection is configured, iterate the file cabinet roots and
 * look up a default class from an argument map.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

/**
 * image store VDF object.
 *
 */
public interface ImageStoreObject
{
    /**
     * Two property-key constants shared by implementers and callers of this interface.
     */
    String QUICK_SEARCH_REFINE_QUERY = "com.cymelia.docushare.quick_search_refine_query";
    String QUICK_SIMPLE_REFINE_QUERY = "com.cymelia.docushare.quick_simple_refine_query";
    
    Document get(String uri) throws DSWebException, DSException;

    /**
     * post and put both take a payload, a path and a content type, where get takes only a URI.
     */
    Document post(Object data, String path, String contentType)
            throws DSWebException, DSException;

    Document put(Object data, String path, String contentType)
            throws DSWebException, DSException;
    
    boolean isCollectionConfigured() throws DSException, DSWebException;

    /**
     * Returns an iterator over the file cabinet root objects.
     */    
    DSObjectIterator getFileCabinetRoots(DSSelectSet select) throws DSException,
            DSWebException;
    
    String getDefaultClass(Map<String,?> args)
            throws DSWebException, DSException;
}
