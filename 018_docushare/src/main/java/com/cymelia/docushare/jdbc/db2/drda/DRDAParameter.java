/*
 * Holds the wire description of one statement parameter: its FDOCA type, length and scale, its
 * direction, and LOB, nullability and extended-data flags, next to the BaseParameter it describes.
 * All fields are public and can be changed after construction.
 */
package com.cymelia.docushare.jdbc.db2.drda;

import com.cymelia.docushare.jdbc.db2base.BaseParameter;

public class DRDAParameter
{
    private static String footprint = "$Revision:   3.3.7.0  $";

    public int     fdocaType;
    public int     fdocaLen;
    public int     fdocaScale;
    public boolean isOutParam;
    public boolean isLobLocator;
    public long    lobLength;
    public boolean isNullable;
    public boolean hasExtendedData;
    public boolean readExtendedData;

    public BaseParameter baseParam;

    /**
     * isNullable and both extended-data flags start false and lobLength starts at -1. isLobLocator
     * is not assigned, so it keeps Java's default of false.
     */
    public DRDAParameter(BaseParameter baseParam, 
                         int           fdocaType, 
                         int           fdocaLen, 
                         int           fdocaScale, 
                         boolean       isOutParam)
    {
        this.baseParam = baseParam;

        this.fdocaType  = fdocaType;
        this.fdocaScale = fdocaScale;
        this.fdocaLen   = fdocaLen;
        this.isOutParam = isOutParam;
        
        this.isNullable = false;
        this.lobLength  = -1;
        this.hasExtendedData  = false;
        this.readExtendedData = false;
    }
}
