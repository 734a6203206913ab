/*
 * Unchecked exception that carries an id, a code, a reason string and the underlying Throwable in
 * public fields rather than in the standard message and cause.
 */
package com.cymelia.docushare.elf.search.server;

public class SearchException extends RuntimeException {   

    public String id;
    public String code;
    public String reason;
    public Throwable detail;

    public SearchException(String id, String code, String reason, Throwable e) {
        super();
        this.id = null;
        this.code = null;
        this.reason = null;
        this.detail = null;

        this.id = id;
        this.code = code;
        this.reason = reason;
        this.detail = e;
    }

}
