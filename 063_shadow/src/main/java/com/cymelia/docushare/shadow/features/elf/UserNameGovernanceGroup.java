/*
 * Checks whether a user name belongs to a governance group. It opens a connection from the shared
 * DatabaseImpl instance, starts a transaction, asks the connection, then commits and releases it.
 * A KVException from opening or querying is rethrown as a WebSystemException. A KVException from
 * committing or releasing is swallowed.
 */
package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.impl.DatabaseImpl;
import com.cymelia.elf.kolvir.dbc.impl.DbCImpl;

@Singleton
public class UserNameGovernanceGroup {
    @Inject
    public UserNameGovernanceGroup() {
    }
    
    public boolean isGovernanceGroupMember(final String userName, final String governanceGroup) {
        boolean result;
        DbCImpl dbc = null;
        try {
            dbc = getConnection("isUserMemberOf");
            result = dbc.isUserMemberOf(userName, governanceGroup);
        } catch (KVException e) {
            throw new WebSystemException(e);
        } finally {
            try {
                // Runs even when the query threw. dbc stays null if getConnection threw, and the
                // release method returns early on null.
                reallyReleaseConnection(dbc);
            } catch (KVException e) {
            }
        }
        return result;
    }
    
    private DbCImpl getConnection(final String callerDescription) throws KVException {
        final DatabaseImpl db = DatabaseImpl.getInstance();
        final DbCImpl dbC = (DbCImpl) db.getConnection(callerDescription);
        dbC.beginTransaction();
        return dbC;
    }

    private void reallyReleaseConnection(final DbCImpl dbC) throws KVException {
        if (dbC == null) {
            return;
        }
        // Commits the transaction begun in getConnection before the connection is released.
        dbC.commit();
        DatabaseImpl.getInstance().releaseConnection(dbC);
    }
}
