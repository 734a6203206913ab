/*
 * Puts the requested object into the session and sends the browser to the favorites confirmation
 * page. run wraps the single request handle in a HandleDataSet, stores it under the request id and
 * a freshly created key, and then redirects.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;

import java.util.List;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.HandleDataSet;
import jp.co.beltelio.docushare.amber.SessionDataManager;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFArrayList;

/**
 * The command that stores the requested handle in the session
 * and redirects the user to the favorites confirmation page.
 */
public class AddFavorite implements WebCommand {

    @Override
    public void run(WebRequest request) throws DSWebException, DSException {

        List handles = new VDFArrayList();
        handles.add(request.getHandle());
        HandleDataSet dataset = new HandleDataSet(handles);
        String key = HandleDataSet.createKey();
        // The dataset must be stored before the redirect is sent, because the redirect URL carries
        // only the handle and not the session key.
        SessionDataManager.getInstance().put(request.getId(), key, dataset);
        StringBuffer target = new StringBuffer(request.getCommandBase());
        request.getDSSession().getDSClass(request.getHandle().getClassName());
        // Builds a target of the form commandBase + "FavoritesConfirmation/1/" + handle external
        // form + "/Services?task=add".
        target.append("FavoritesConfirmation");
        target.append("/1/");
        target.append(request.getHandle().toExternalForm());
        target.append("/Services?task=add");
        request.sendRedirect(target.toString());
    }
}
