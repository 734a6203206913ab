/*
 * Builds a CRLF-terminated command text for one document, keyed by its handle. The constructor
 * writes the #DREDOCREF line, and each add call appends field name/value lines or a delete-field
 * line. getText returns everything built so far.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.IndexUtil;

public class ReplaceData {
    public String shandle = null;
    private StringBuffer text = null;

    private static final String DREDOCREF = "#DREDOCREF ";
    private static final String DREFIELDNAME = "#DREFIELDNAME ";
    private static final String DREFIELDVALUE = "#DREFIELDVALUE ";
    private static final String DREENDDATA = "#DREENDDATA\r\n\r\n";
    private static final String DREDELETEFIELD = "#DREDELETEFIELD ";

    public ReplaceData(String handle) {
        shandle = handle;
        text = new StringBuffer();
        // For handle "h1" the text starts "#DREDOCREF h1\r\n"; every line written after it also
        // ends in CRLF.
        text.append(DREDOCREF+shandle+"\r\n");
    }
    public void addProperty(String name, String value) {
        if (name == null || value == null) {
            return;
        }
        text.append(DREFIELDNAME+name+"\r\n");
        // Property values pass through IndexUtil.cleanupString, while addFileContent writes its
        // value unchanged under the fixed field DRECONTENT.
        text.append(DREFIELDVALUE+IndexUtil.cleanupString(value)+"\r\n");
    }
    public void addFileContent(String value) {
        if (value == null) {
            return;
        }
        text.append(DREFIELDNAME+"DRECONTENT"+"\r\n");
        text.append(DREFIELDVALUE+value+"\r\n");        
    }
    public void addDeletedProperty(String name) {
        if (name == null) {
            return;
        }
        text.append(DREDELETEFIELD+name+"\r\n");
    }
    /**
     * Drops the handle and buffer; getText after this finds no buffer.
     */
    public void close() {
        shandle = null;
        text = null;
    }
    /** returns the formatted text **/
    public String getText() {
        return text.toString();
    }
}
