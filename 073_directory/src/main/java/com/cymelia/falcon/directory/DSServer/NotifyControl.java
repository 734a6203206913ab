/*
 * Request control that carries only the given OID and an empty value. It is marked critical so the
 * server must reject a request it cannot honour.
 */
package com.cymelia.falcon.directory.DSServer;

import javax.naming.ldap.Control;

class NotifyControl implements Control
{
    private String persistentSearchOID;
    public NotifyControl( String oid)
    {
        persistentSearchOID = oid;
    }
    public byte[] getEncodedValue(){
        return new byte[0];
    }

    public String getID()
    {
        return persistentSearchOID;
    }

    public boolean isCritical()
    {
        return true;
    }

}
