/*
 * Builds one document's index record as a single text block: a #DREREFERENCE line, #DREFIELD
 * property lines and, once content is added, a #DRECONTENT section, all inserted in front of the
 * closing #DREENDDOC line.
 */
package com.cymelia.docushare.elf.index.server.autonomy;

import com.cymelia.docushare.elf.index.server.IndexUtil;

public class DocumentIdx {
    private String shandle = null;
    private String text = null;
    
    private static final String DREREFERENCE = "#DREREFERENCE ";
    private static final String DREFIELD     = "#DREFIELD ";
    private static final String DREENDDOC    = "#DREENDDOC\r\n";
    private static final String DRECONTENT   = "#DRECONTENT\r\n";
    
    public DocumentIdx(String shandle) {
	this.shandle = shandle;
	text = DREREFERENCE + shandle + "\r\n" + DREENDDOC;
    }
    
    /**
     * Fields go just before #DREENDDOC, like content, so a property added after content lands
     * below the content lines.
     */
    public void addProperty(String name, String value) {
	int ix = text.indexOf(DREENDDOC);
	if (ix == -1) return;
	String front = text.substring(0, ix);
	String back = text.substring(ix);

	text = front + DREFIELD + name + "=\"" 
		+ IndexUtil.cleanupString(value)
		+ "\"\r\n"
		+ back;
    }

    public void addFilePath(String path) {
    }

    public void addFileContent(String value) {
        int ix = text.indexOf(DREENDDOC);
	if (ix == -1) return;
	String front = text.substring(0, ix);
	String back = text.substring(ix);

	// Only the first content call writes the #DRECONTENT marker; later calls append their text as
	// further lines, e.g. content a then b gives #DRECONTENT, a, a blank line, b, then #DREENDDOC.
	if (front.indexOf("DRECONTENT") == -1) {
            text = front + DRECONTENT + value + "\r\n" + back;
        }
	else {
            text = front + "\r\n" + value + "\r\n" + back;
        }
    }

    public void close() {
	shandle = null;
	text = null;
    }

    public String getText() {
	return text;
    }

    private String escapeDoubleQoutes(String str) {
        if ((str == null) || (str.length() == 0)) {
            return str;
        }
        
	int x = str.indexOf("\"");
        if (x == -1)
            return str;

        String copy = new String(str);
        StringBuffer buf = new StringBuffer();

        while (true) {
            x = copy.indexOf("\"");
            if (x == -1) {
                buf.append(copy);
                break;
            }
            String front = copy.substring(0, x);
            String back = copy.substring(x);

            buf.append(front + "\"");
            if ((back == null) || (back.length() == 0)) {
                break;
            }
            copy = back;
        }

        return buf.toString();
    }
}
