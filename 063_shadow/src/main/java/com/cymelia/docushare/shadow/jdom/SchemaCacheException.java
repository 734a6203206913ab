/*
 * Unchecked failure raised while loading a schema, keeping a detail text and the underlying cause.
 */
package com.cymelia.docushare.shadow.jdom;

public class SchemaCacheException extends RuntimeException {

    private static final long serialVersionUID = -1L;

    public SchemaCacheException(final String detail, final Exception cause) {
        super(detail, cause);
    }
    
}
