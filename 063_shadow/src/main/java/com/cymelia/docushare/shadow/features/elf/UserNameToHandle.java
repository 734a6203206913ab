/*
 * Looks up the handle for a user name through a connection taken from the shared DatabaseImpl
 * instance, then releases that connection. Unlike the governance-group check, it starts and
 * commits no transaction. A KVException from opening the connection or from the lookup becomes a
 * WebSystemException. Errors while releasing are ignored.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;

import org.apache.log4j.Logger;

@Singleton
public class UserNameToHandle {
    private static final Logger logger = Logger.getLogger("com.cymelia.docushare.shadow"); 
    
    @Inject
    public UserNameToHandle() {
    }
    
    public String getHandle(final String userName) {
        String userHandle;
        DbCImpl dbc = null;
        try {
        	logger.info("Looking up "+userName);
            dbc = getConnection("lookupUser");
            userHandle = dbc.lookupUser(userName);
        } catch (KVException e) {
            throw new WebSystemException(e);
        } finally {
            try {
                // Runs even after a failed lookup. A null dbc, meaning no connection was obtained,
                // is skipped.
                reallyReleaseConnection(dbc);
            } catch (KVException e) {
            }
        }
        return userHandle;
    }
    
    private DbCImpl getConnection(final String callerDescription) throws KVException {
        final DatabaseImpl db = DatabaseImpl.getInstance();
        // The cast requires getConnection to hand back a DbCImpl. A ClassCastException is not a
        // KVException, so getHandle would not wrap it.
        final DbCImpl dbC = (DbCImpl) db.getConnection(callerDescription);
        return dbC;
    }

    private void reallyReleaseConnection(final DbCImpl dbC) throws KVException {
        if (dbC == null) {
            return;
        }
        DatabaseImpl.getInstance().releaseConnection(dbC);
    }
}
