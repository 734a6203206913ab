package com.cymelia.docushare.query;

import java.util.Arrays;
import java.util.List;

/**
 * This class representes expressions comparing textual or text-related data retrieving matches only if certain patterns match within a phrase, sentence, paragraph or a few words of each other.
 */
public class DSTextProximityExp extends DSTextPatternExp
{
    /**
     * Phrase.
     */
    public static final int PHRASE    = 0x01;

    /**
     * Sentence.
     */
    public static final int SENTENCE  = 0x02;

    /**
     * Paragraph.
     */
    public static final int PARAGRAPH = 0x03;

    /**
     * Near.
     */
    public static final int NEAR = 0x04;


    /**
     * The text pattern expressions.
     */
    public final List textExpressions;

    /**
     * If NEAR, the expressions must appear within <code>wordsApart</code> words of each other.
     */
    public int wordsApart = 0;

    /**
     * Constructs a proximity expression.
     *
     * @param operator the operator
     * @param expressions the array with two or more expressions
     * @exception NullPointerException if the array of expressions is null
     * @exception IllegalArgumentException if the operator is not valid
     *  or if there are less than two expressions in the array
     */
    public DSTextProximityExp(int operator, DSTextPatternExp[] expressions)
    {
        this(operator, expressions, 0);
    }

    /**
     * Constructs a proximity expression. <code>wordsApart</code> is only checked if <code>operator</code> is <code>NEAR</code>.
     *
     * @param operator the operator
     * @param expressions the array with two or more expressions
     * @param wordsApart the number of words apart
     * @exception NullPointerException if the array of expressions is null
     * @exception IllegalArgumentException if the operator is not valid
     *  or if there are less than two expressions in the array
     *  or if the operator is NEAR and wordsApart is outside 0 to 1024
     */
    public DSTextProximityExp(int operator, DSTextPatternExp[] expressions, int wordsApart)
    {
        if (expressions == null)
        {
            throw new NullPointerException();
        }

        if (!isValidOperator(operator))
        {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }

        // At least two patterns are required for any proximity operator.
        if (expressions.length < 2)
        {
            throw new IllegalArgumentException("Too few expressions");
        }

        // The 0 to 1024 range is checked only for NEAR; for other operators any wordsApart is
        // stored unchecked.
        if ( (operator == NEAR) && 
             ((wordsApart < 0) || (wordsApart > 1024)) )
        {
            throw new IllegalArgumentException("Invalid parameter.");
        }
        
        this.operator = operator;
        this.wordsApart = wordsApart;
        // Arrays.asList keeps the caller's array behind the list, so later changes to that array
        // show through here.
        textExpressions = Arrays.asList(expressions);
    }

    /**
     * Calls <code>visitTextProximity</code> method of <code>DSQueryVisitor</code> interface.
     *
     */
    public void accept(DSQueryVisitor visitor)
    {
        visitor.visitTextProximity(this);
    }


    // ---------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------

    private boolean isValidOperator(int operator)
    {
        switch (operator)
        {
            case PHRASE:
            case SENTENCE:
            case PARAGRAPH: 
            case NEAR:
                return true;

            default:
                return false;
        }
    }
}
