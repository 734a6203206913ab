/*
 * Unlocks the document named by the request's handle and redirects to that handle's Services page.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.object.DSDocument;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class Unlock implements WebCommand {

    public void run(WebRequest req) throws DSWebException, DSException {
        DSHandle handle;
        // A missing handle fails as incomplete before any session call is made.
        if (((handle = req.getHandle()) == null)) 
        throw new DSWebIncompleteException("handle");
        
        // The object comes from makeEmptyObject, and only its type is checked before unlock;
        // anything that is not a Document raises DSWebInfoException with the key
        // not_proper_object.
        DSObject dsobj = req.getDSSession().makeEmptyObject(handle);
        
        if (!dsobj.isTypeOf("Document")) {
        	throw new DSWebInfoException("not_proper_object");
        }
        
    	// call DSDocument.unlock
		((DSDocument) dsobj).unlock();
		req.redirectTo("Services", handle.toExternalForm());			
    }

}
