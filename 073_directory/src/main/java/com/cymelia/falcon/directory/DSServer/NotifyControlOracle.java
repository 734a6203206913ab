/*
 * Critical request control that pairs the given OID with a fixed, pre-encoded value.
 */
package com.cymelia.falcon.directory.DSServer;

import javax.naming.ldap.Control;

class NotifyControlOracle implements Control {
    private String persistentSearchOID;

    public NotifyControlOracle(String oid) {
        persistentSearchOID = oid;
    }

    /**
     * Builds the same 14-byte value on each call, so a caller changing the returned array does not
     * affect later requests.
     */
    public byte[] getEncodedValue() {
        // fixed, pre-encoded control value
        byte[] array = {0x04
                , 0x02
                , 0x04
                , 0x00
                , 0x00
                , 0x00
                , 0x0f
                , 0x01
                , 0x01
                , (byte) 0xff
                , 0x01
                , 0x01
                , (byte) 0xff
                , (byte) 0x12};
        return array;
    }

    public String getID() {
        return persistentSearchOID;
    }

    public boolean isCritical() {
        return true;
    }

}
