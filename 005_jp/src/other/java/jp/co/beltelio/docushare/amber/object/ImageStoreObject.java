/*
 * Interface for image store access with the same GET, POST and PUT shape returning JDOM documents,
 * except that POST is addressed by an action path where GET and PUT take a handle. It also reports
 * whether a collection is configured and lists file cabinet roots for a select set.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface ImageStoreObject {

    public Document get(String handle) throws  DSWebException, DSException;

    public Document post(Object content, String actionPath, String mimeType)
                                                throws DSWebException, DSException;

    public Document put(Object content, String handle, String mimeType)
                                                throws DSWebException, DSException;

    public boolean isCollectionConfigured()throws  DSException, DSWebException;

    public DSObjectIterator getFileCabinetRoots(DSSelectSet aSelectSet)throws  DSException, DSWebException;
}
