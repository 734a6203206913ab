package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.index.server.IndexUtil;

import org.apache.log4j.Logger;

public class DocumentIdx {

    private String shandle = null;

    /** Text for fast indexing. */
    private String text = null;

    private static final String DREREFERENCE = "#DREREFERENCE ";
    private static final String DREFIELD = "#DREFIELD ";
    private static final String DREENDDOC = "#DREENDDOC\r\n";
    private static final String DRECONTENT = "#DRECONTENT\r\n";

    static Logger logger = Logger.getLogger(DocumentIdx.class);

    /**
     * Create a DocumentIdx object for the given handle.
     */
    public DocumentIdx(String shandle) {
        this.shandle = shandle;
        text = DREREFERENCE+shandle+"\r\n"+DREENDDOC;
    }

    /** Add a property/value pair. */
    public void addProperty(String name, String value) {
        int ix = text.indexOf(DREENDDOC);
        if (ix == -1) return;
        String front = text.substring(0,ix);
        String back = text.substring(ix);
        // Insert the field before the end-of-document tag
        text = front+DREFIELD+name+"=\""+
               IndexUtil.cleanupString(value)+"\"\r\n"+back;
    }

    /** Add file content. */
    public void addFileContent(String value) {
        int ix = text.indexOf(DREENDDOC);
        if (ix==-1) return;
        String front = text.substring(0,ix);
        String back = text.substring(ix);

        // the content tag is written only once, before the first content
        if (front.indexOf("DRECONTENT")==-1)
            text = front+DRECONTENT+value+"\r\n"+back;
        else
            text = front+"\r\n"+value+"\r\n"+back;
    }

    /** Add file path. */
    public void addFilePath(String path) {
    }

    public void close() {
        shandle=null;
        text=null;
    }


    /** Return the text all together. */
    public String getText() {
        return text;
    }

    /* Escape double quote characters in a string by a preceding '\' . */
    private String escapeDoubleQoutes(String str) {
        if (str==null || str.length()==0) return str;
        int x = str.indexOf("\"");
        if (x==-1) return str;
        String copy = new String(str);
        StringBuffer buf = new StringBuffer();
        while (true) {
            x = copy.indexOf("\"");
            if (x==-1) {
                buf.append(copy);
            }
            else {
                String front = copy.substring(0,x);
                String back = copy.substring(x+1);
                buf.append(front+"\\\"");
                // don't take next double quote
                if (back!=null && back.length()!=0) {
                    copy = back;
                    continue;
                }
            }
            break;
        }
        return buf.toString();
    }
}
