package com.cymelia.docushare.query;

import com.cymelia.docushare.DSException;

import java.util.Vector;

/**
 * This class represents a like expression. 
 * A like term consists of one or more like data examples.
 *
 * @tag docushare
 */
public class DSTextLikeExp extends DSTextPatternExp
{
    /**
     * Holds one or more DSTextLikeData; the constructor guarantees at least one, and add never
     * removes any.
     */
    public Vector examples;
                        
    /**
     * Constructs a like expression.
     *
     * @param data an example of matching data
     * @exception DSException if a parameter is invalid
     */
    public DSTextLikeExp(DSTextLikeData data)
        throws DSException
    {
        if (data == null)
        {
            throw new DSException(DSException.INVALID_PARAMETER, "Data is null.");
        }
     
        examples = new Vector(1);
        
        examples.addElement(data);
    }

    /**
     * Add one data to the like expression.
     *
     * @param data one example data
     * @exception DSException if a parameter is invalid
     */
    public void add(DSTextLikeData data)
    	throws DSException
    {
    	// Nulls are refused so the printer can cast and read every element.
    	if (data == null)
    	{
    		throw new DSException(DSException.INVALID_PARAMETER, "Data is null.");
    	}
        this.examples.addElement(data);
    }    
    
    
    /**
     * Calls <code>visitTextLike</code> method of <code>DSQueryVisitor</code> interface.
     */
    public void accept(DSQueryVisitor visitor)
    {
        visitor.visitTextLike (this);
    }

}
