/*
 * Prepares a single-object delete confirmation. The request's handle is wrapped in a HandleDataSet
 * and stored in session data under the request id and a freshly created key. The browser is then
 * redirected to base + DeleteConfirmation/1/H/Services, or to EventDeleteConfirmation when the
 * object's class has Event as its original class name.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;

import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;

public class SetupDeleteConfirmation implements WebCommand {

    public void run(WebRequest req) throws DSWebException, DSException {
        List handles = new VDFArrayList();
        
        handles.add(req.getHandle());
        
        HandleDataSet ds = new HandleDataSet(handles);
        
        String key = HandleDataSet.createKey();
        
        SessionDataManager.getInstance().put(req.getId(), key, ds);
        
        StringBuffer target = new StringBuffer(req.getCommandBase());
        
        // The class is looked up through the session by the handle's class name, and its original
        // class name, not the handle's own class name, decides which page is used.
        DSClass targetObjectClass = req.getDSSession().getDSClass(req.getHandle().getClassName());
        
        if (targetObjectClass.getOriginalClassName().equals("Event")) {
            target.append("EventDeleteConfirmation");
        } else {
            target.append("DeleteConfirmation");
        }
        target.append("/1/");  // 1 because there's only one handle
        target.append(req.getHandle().toString());
        target.append("/Services");
        
        req.sendRedirect(target.toString());
    }

}
