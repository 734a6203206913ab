/*
 * Pairs each comparison operator with a method name string; equals maps to "matches".
 */
package com.cymelia.docushare.documentconnector.query;

public enum QueryOperator {
    contains("contains"),
    equals("matches");
    
    private String method = null;

    private QueryOperator(String method) {
        this.method = method;
    }

    public String getMethod() {
        return method;
    }
    
}
