/*
 * Converts strings to the query enums by matching constant names, ignoring case, and returns null
 * when nothing matches.
 */
package com.cymelia.docushare.documentconnector.query;

public class DocumentConnectorUtil {

    private DocumentConnectorUtil() {
    }

    /**
     * The match is against name(), not getQueryValue, so "site" yields Site but "Collection+"
     * yields null; a null value matches nothing and also returns null.
     */
    public static SearchScope toSearchScope(String value) {
        for (SearchScope element : SearchScope.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        return null;
    }

    public static SearchContext toSearchContext(String value) {
        for (SearchContext element : SearchContext.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        return null;
    }

    public static QueryOperator toQueryOperator(String value) {
        for (QueryOperator element : QueryOperator.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        return null;
    }

    public static ExpressionOperator toExpressionOperator(String value) {
        for (ExpressionOperator element : ExpressionOperator.values()) {
            if (element.name().equalsIgnoreCase(value)) {
                return element;
            }
        }
        return null;
    }
}
