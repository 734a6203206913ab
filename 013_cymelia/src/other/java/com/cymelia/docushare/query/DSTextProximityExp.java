package com.cymelia.docushare.query;

import java.util.Arrays;
import java.util.List;

/**
 * With proximity text expression.  This class
 * defines a chain of text expressions to X number of words
 * apart.
 */
public class DSTextProximityExp extends DSTextPatternExp {
    /**
     * A phrase, ie expressions with no words between them.
     */
    public static final int PHRASE = 1;
    /**
     * A sentence proximity operator, ie expressions are only in the same
     * sentence.
     */
    public static final int SENTENCE = 2;
    /**
     * A paragraph proximity operator, ie expressions are in the same
     * paragraph.  This may or may not be equivalent to the same
     * sentence.
     */
    public static final int PARAGRAPH = 3;
    /** A near operator, ie expressions are within a specific word distance from each other. */
    public static final int NEAR = 4;
    /** the text expressions used in the proximity expression */
    public final List textExpressions;
    /** the number of words to be apart */
    public int wordsApart = 0;

    //Constructor
    public DSTextProximityExp(int operator,
            DSTextPatternExp expressions[]) {
        // A distance of 0 means no explicit word distance is printed.
        this(operator, expressions, 0);
    }

    public DSTextProximityExp(int operator,
            DSTextPatternExp expressions[],
            int wordsApart) {
        // Checked before the length rule, so a null array gives NullPointerException.
        if (expressions == null) {
            throw new NullPointerException();
        }
        if (!isValidOperator(operator)) {
            throw new IllegalArgumentException("invalid operator: " + operator);
        }
        // Every operator needs at least two sub-expressions, including PHRASE.
        if (expressions.length < 2) {
            throw new IllegalArgumentException("Too few expressions");
        }
        // The range 0 to 1024 is enforced only for NEAR; other operators keep any value, and the
        // field stays public and mutable after construction.
        if ((operator == NEAR) && ((wordsApart < 0) || (wordsApart > 1024))) {
            throw new IllegalArgumentException("Invalid parameter.");
        }
        this.operator = operator;
        this.wordsApart = wordsApart;
        // A list view over the caller's array, so later writes to that array show through.
        this.textExpressions = Arrays.asList(expressions);
    }

    /**
     * Accept part for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param visitor The concrete visitor.
     */
    public void accept(DSQueryVisitor visitor) {
        visitor.visitTextProximity(this);
    }

    //Local Method
    private boolean isValidOperator(int operator) {
        switch (operator) {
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
