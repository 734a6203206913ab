package com.cymelia.docushare.subscription.disaster;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.subscription.disaster.impl.DSDisasterServiceImpl;

/**
 * Factory that produces a DSDisasterService instance.
 */
public final class DSDisasterFactory {
    /** Internal reference to the singleton instance. */
    private static DSDisasterService theService = null;

    /**
     * Obtains an instance of a DSDisasterService.  After obtaining
     * the instance, it can be used to report problems that may occur
     * during execution.<br>
     * This method is synchronized.
     * @return  Instance of a DSDisasterService.
     * @exception DSException Thrown in the event of any failure during the getDisasterService.
     */
    public static synchronized DSDisasterService getDisasterService() throws DSException {

        // Creation happens under the class lock, so only one instance is ever built. If the
        // constructor throws, theService stays null and the next call tries again.
        if (theService == null) {
            try {
                theService = new DSDisasterServiceImpl ();
            }
            catch (Exception ex) {
                // Any construction failure, including log file errors, reaches callers as a
                // DSException with code 21.
                throw new DSException (DSException.INIT_FAILED, "Initializing DSDisasterService", ex);
            }
        }
        return theService;
    }

}
