package com.cymelia.docushare.documentconnector.query;

/**
 * This enum represents logical operation between Query expressions
 */
public enum ExpressionOperator {
    /**
     * The operator joins this expression to the next one in the list, not to the previous one.
     */
    AND,
    OR
}
