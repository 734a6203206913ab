package com.cymelia.docushare.msg2mailmsg.rtf;

import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/** Converts rtf to html through the RTF and HTML editor kits of Swing: the text and its
 *  character styles are kept, the layout mostly not.
 */
public class RTFEditorKitRTF2HTMLConverter implements RTF2HTMLConverter {

    /**
     * New kits and a new document are made per call, so calls share no state; read and write
     * errors reach the caller.
     */
    public String rtf2html(String rtf) throws Exception {
        RTFEditorKit rtfKit = new RTFEditorKit();
        Document doc = rtfKit.createDefaultDocument();
        rtfKit.read(new StringReader(rtf), doc, 0);
        StringWriter html = new StringWriter();
        new HTMLEditorKit().write(html, doc, 0, doc.getLength());
        return html.toString();
    }
}
