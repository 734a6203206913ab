package com.cymelia.docushare;

import java.util.Date;

/**
 *	An Access object contains the administrative information about
 *	the system object, including the User Handle in addition to the
 *	Operation.
 */

public interface DSAccessItem {

    /**
     * Identifies the object this access record is about; the acting user comes from getUserHandle.
     */
    DSHandle getHandle();

    DSHandle getUserHandle();

    int getOp();

    Date getDate();

    String getComment();

    boolean isDeleted();
}
