/*
 * Lets the logged-in user remove finished background jobs in bulk and then returns to the job
 * status page. The jobActions value picks which jobs go, but only when a bkJobAction parameter is
 * also present. Otherwise nothing is deleted and the redirect still happens.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSBackgroundJobInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.config.DSConfig;

/**
 * Command to do work on background jobs, and return to the appropriate page.
 */
public class BackgroundJob implements WebCommand {

    /**
     * Run the command.
     *
     * @param request the web request
     * @throws DSWebException from this class
     * @throws DSException from DocuShare
     */
    public void run(WebRequest request) throws DSWebException, DSException {
    	// The handle is the login principal rather than a requested object, and it becomes the
    	// argument of the final status-page redirect.
    	DSHandle handle = request.getLoginPrincipalHandle();
    	if (handle == null) {
    	    throw new DSWebIncompleteException("handle");
    	}
    	
    	try {
            String parameter = request.getParameter("bkJobAction");
            if (parameter != null) {
            	parameter = request.getParameter("jobActions");
            	if (parameter != null) {
            		DSBackgroundJobID[] bkJobIDs = request.getDSSession().getBackgroundJobIDs(false);
        			// Each listed job is fetched one at a time and tested against the chosen
        			// action. An action value that matches neither name deletes nothing.
        			for (int i = 0; i < bkJobIDs.length; i++) {
        				DSBackgroundJobInfo info = request.getDSSession().getBackgroundJobInfo(bkJobIDs[i]);
        				// job state 2: completed, 3: failed
        				if (parameter.equals("deleteAllCompleted") && info.getJobState() == 2) {
                            request.getDSSession().destroyBackgroundJob(info.getBackgroundID());
        				}
        				else if (parameter.equals("deleteAllFailed") && info.getJobState() == 3) {
                            request.getDSSession().destroyBackgroundJob(info.getBackgroundID());
        				}
        			}
            	}
            }
    	}
    	catch (DSException e) {
            // 1150: background job service not available
            if (e.getErrorCode() == 1150) {
                // Jobs destroyed before the exception stay destroyed. The service name shown in
                // the message is localized to the request locale.
                DSConfig dsconfig = ConfigManager.getInstance().getDSConfig();
                String serviceName = dsconfig.getMessage("BackgroundJobService",
                	request.getLocale());
	            throw new DSWebInfoException("service_not_enabled", serviceName);
            } 
            else {
            	// Other DocuShare errors propagate unchanged and skip the redirect.
            	throw e;
            }
    	}
		request.redirectTo("BackgroundJobStatus", handle.toString());
    }
}
