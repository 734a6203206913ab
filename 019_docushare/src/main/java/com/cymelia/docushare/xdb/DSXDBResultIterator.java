/*
 * Declares a cursor over XDB query hits, plus ways to render all the hits as text or into a DOM
 * element.
 */
package com.cymelia.docushare.xdb;

import com.cymelia.docushare.DSException;

public interface DSXDBResultIterator {

    String toHitStrings();

    public String toAscii(final String method);

    void toDOM(final org.w3c.dom.Element el);

    void toDOM(final org.w3c.dom.Element el, final boolean asWebdavUris);

    int size();

    boolean hasNext();
    
    DSXDBResultItem next() throws DSException;
}
