/*
 * Destroys the single background job named by the job parameter, then redirects to the job status
 * page for the requested handle.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSBackgroundJobID;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class DeleteBackgroundJob implements WebCommand {

    /**
        Delete the background job given by the "job" parameter and return to the job status page.
    */
    public void run(WebRequest request) throws DSWebException, DSException {
    	DSHandle handle = request.getHandle();
    	if (handle == null) {
    	    throw new DSWebIncompleteException("handle");
    	}
    	String jobIDStr = request.getParameter("job");
    	// The raw parameter goes straight to the DSBackgroundJobID constructor. The handle check
    	// above runs first, so a missing handle fails before any job is touched.
    	DSBackgroundJobID jobID = new DSBackgroundJobID(jobIDStr);
    	request.getDSSession().destroyBackgroundJob(jobID);

		request.redirectTo("BackgroundJobStatus", handle.toString());
    }
}
