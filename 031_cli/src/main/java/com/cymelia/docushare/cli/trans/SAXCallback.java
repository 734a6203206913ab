/*
 * Receives each element start, attribute, element end and text run that SAXHandler reports while
 * parsing.
 */
package com.cymelia.docushare.cli.trans;

interface SAXCallback {
    
    public abstract void startElement(String name);
    public abstract void attribute(String qName, String value);
    public abstract void endElement(String name);
    public abstract void string(String str);
}
