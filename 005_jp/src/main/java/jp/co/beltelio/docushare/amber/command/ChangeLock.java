/*
 * Locks or unlocks a document from a web request, posts a user message naming the document, and
 * redirects. The LOCK parameter wins when both LOCK and UNLOCK are sent. The message is built
 * after the lock change, so it appears only when that change did not throw.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;

import java.util.HashMap;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/*
 * Lock or unlock a document.
 */
public class ChangeLock implements WebCommand {
    
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        DSDocument doc = (DSDocument)request.getDSSession().makeEmptyObject(handle);
        
        if (request.getParameter("LOCK") != null) {
            try {
                doc.lock();
            }
            catch (DSException e) {
                // 1519: document already locked
                if (e.errorCode == 1519) {
                    // Turns the already-locked failure into a user-facing message that gives the
                    // lock holder's last name. All other lock errors are rethrown.
                    DSUser lockedBy = (DSUser)doc.getLockedBy(DSSelectSet.NO_PROPERTIES);
                    throw new DSWebInfoException("document_already_locked",
                                                 lockedBy.getLastName());
                }
                throw e;
            }
        }
        else if (request.getParameter("UNLOCK") != null) {
            doc.unlock();
        }

        // VDF update
        DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
        HashMap user_msg = new HashMap ();
        user_msg.put("provider", "File Lock/Unlock");
        user_msg.put("type", "info");
        // The key depends only on LOCK, so a request carrying neither LOCK nor UNLOCK changes
        // nothing yet reports the unlocked message.
        String messageKey = (request.getParameter("LOCK") != null)?
            "usr_msg.file.locked": "usr_msg.file.unlocked";
            // The title is passed through xss_safe_value before it is placed into the message
            // text.
            user_msg.put("message", dsConfig.getMessage(
                                        messageKey, new Object[] { AmberUtility.xss_safe_value(doc.getTitle()) },
                                        request.getLocale()));
        request.getVDFSession().set_user_msg(user_msg);
       
        StringBuffer target = new StringBuffer(request.getCommandBase());
        String returnStr = request.getParameter("vdf_results");

        // A vdf_results value is appended to the command base as given. Without it the target is
        // the document's Services page, for example base + "Services/" + handle.
        if (returnStr != null) {
            target.append(returnStr);
        }
        else {
            target.append("Services");
            target.append("/");
            target.append(handle.toString());
        }
        System.out.println("ChangeLock.run: redirecting to "+target.toString());
        request.sendRedirect(target.toString());
    }
}
