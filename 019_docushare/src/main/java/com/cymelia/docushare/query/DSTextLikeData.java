package com.cymelia.docushare.query;

import com.cymelia.docushare.DSException;

import java.io.Serializable;

/**
 * This class represents data used when the like operator is used in a query.
 * 
 * @tag docushare
 */
public class DSTextLikeData implements Serializable
{
    /**
     * Defaults apply only until a constructor runs; both constructors overwrite extype, datatype
     * and literal.
     */
    public int extype = DSTextLikeData.POSEX;

    public int datatype = DSTextLikeData.VDKVGWKEY;

    public String literal = null;

    public int offset = -1;

    public int range = 0;

    /**
     * Indicates that the data is a positively interpreted example.
     */
    public final static int POSEX = 0;

    /**
     * Indicates that the data is a negatively interpreted example.
     */
    public final static int NEGEX = 1;

    /**
     * Indicates that the data is represented by a base 62 binary data.
     */
    public final static int VDKVGWKEY = 0;

    /**
     * Indicates that the data is a document Id.
     */
    public final static int VDKDOCID = 1;

    /**
     * Indicates that the data is a text.
     */
    public final static int TEXT = 2;

    /**
     * Indicates that the data is a file location.
     */
    public final static int FILE = 3;

    /**
     * Constructor of the DSTextLikeData object.
     * 
     * @param extype the type of example
     * @param datatype the type of data
     * @param literal the data
     * @exception DSException if a parameter is invalid
     */
    public DSTextLikeData(int extype, int datatype, String literal)
        throws DSException
    {
        // extype must be POSEX or NEGEX and datatype 0 to 3; an empty or null literal is rejected
        // with error 2700.
        if ((extype < 0) || (extype > 1) || (datatype < 0) || (datatype > 3)
            || (literal == null) || (literal.length() == 0))
        {
            throw new DSException(DSException.INVALID_PARAMETER, "Invalid parameter.");
        }

        this.extype = extype;
        this.datatype = datatype;
        this.literal = literal;
    }

    /**
     * Constructor of the DSTextLikeData object.
     * 
     * @param extype the type of example
     * @param datatype the type of data
     * @param literal the data
     * @param offset the offset to the page containing the example data
     * @param range the range size
     * @exception DSException if a parameter is invalid
     */
    public DSTextLikeData(int extype, int datatype, String literal,
        int offset, int range) throws DSException
    {
        // extype must be POSEX or NEGEX and datatype 0 to 3; offset and range are stored
        // without any range check.
        if ((extype < 0) || (extype > 1) || (datatype < 0) || (datatype > 3)
            || (literal == null) || (literal.length() == 0))
        {
            throw new DSException(DSException.INVALID_PARAMETER, "Invalid parameter.");
        }

        this.extype = extype;
        this.datatype = datatype;
        this.literal = literal;
        this.range = range;
        this.offset = offset;
    }
}
