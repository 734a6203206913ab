/*
 * Pairs one database result with the session, so a search hit can be turned into a full object on
 * demand; the score and snippet come straight from the result.
 */
package com.cymelia.docushare.impl.client;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.db.DbResultItem;

public class DSResultItemImpl implements DSResultItem {
    private DbResultItem dbItem;
    private DSSessionImpl session;
    
    public DSResultItemImpl(DSSessionImpl session, DbResultItem dbItem) {
        this.dbItem = dbItem;
        this.session = session;
    }
    /**
     * Returns the object associated with the DSResultItem.
     *
     * @see DSObject
     */
    public DSObject getObject() throws DSException {
        // The server builds a new object from the result on every call; nothing is cached here.
        return session.server.createJavaObject(session, dbItem);
    }
    
    public float getScore() {
        return dbItem.getScore();
    }
    
    public String getSnippet() {
        return dbItem.getSnippet();
    }
}
