/*
 * Serializable holder pairing a collection handle string with a rendition detail string and a
 * keep-conversion flag.
 */
package com.cymelia.docushare.nxindexservice;

import java.io.Serializable;

public class CollectionDetailTuple implements Serializable
{
    public String collectionHandleString;
    public String rendition_detail;
    /**
     * The false default is always overwritten, because the only constructor assigns kC.
     */
    public boolean keepConversion = false;

    public CollectionDetailTuple(String cH, String rD, boolean kC) {
            collectionHandleString = cH;
            rendition_detail = rD;
            keepConversion   = kC;
    }
}
