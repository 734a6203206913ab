package com.cymelia.docushare.index.server.autonomy;

import com.cymelia.docushare.index.server.IndexUtil;

import java.util.Vector;

import org.jdom.CDATA;
import org.jdom.Element;
import org.jdom.Namespace;

public class DocumentEnvelope {

    public String shandle = null;
    private String text = null;
    private Vector fpaths = null;

    private static final String START_CDATA = "<![CDATA[";
    private static final String END_CDATA = "]]>";
    private static final String DREREFERENCE = "#DREREFERENCE ";
    private static final String DREFIELD = "#DREFIELD ";
    private static final String DREENDDOC = "#DREENDDOC\r\n";

    public static Namespace autn = Namespace.getNamespace(
        "autn","http://schemas.autonomy.com/aci/");

    /**
     * Create a DocumentEnvelope object for the given handle.
     */
    public DocumentEnvelope(String shandle) {
        fpaths = new Vector(1);
        this.shandle = shandle;
        text = DREREFERENCE+shandle+"\r\n"+DREENDDOC;
    }

    /** Add a property/value pair. */
    public void addProperty(String name, String value) {
        int ix = text.indexOf(DREENDDOC);
        if (ix==-1) return;
        String front = text.substring(0,ix);
        String back = text.substring(ix);
        text = front+DREFIELD+name+"=\""+IndexUtil.cleanupString(value)+"\"\r\n"+back;
    }

    /** Add file path. */
    public void addFilePath(String path) {
        if (path==null || path.length()==0) return;
        fpaths.addElement(path);
    }

    /** return the element.
    <BR>
        <envelope xmlns:autn="http://schemas.autonomy.com/aci/">
          <stubidx><![CDATA[<Document file text here>]]></stubidx>
          <document><fetch url="D:\docs\doc.html"/></document> 
          <document><fetch url="D:\docs\doc.txt"/></document> 
        </envelope>
    */
    public Element getElement() throws Exception {

        Element env = new Element("envelope",autn);
        CDATA cdata = new CDATA(text);
        Element stub = new Element("stubidx",autn);
        stub.addContent(cdata);
        env.addContent(stub);

        for (int i=0; i<fpaths.size(); i++) {
            String path = (String)fpaths.elementAt(i);
            Element doc = new Element("document",autn);
            Element fetch = new Element("fetch",autn);
            fetch.setAttribute("url",path);
            doc.addContent(fetch);
            env.addContent(doc);
        }
        return env;
    }

    /** Return the text all together. */
    public String getText() {
        return text;
    }

    public void close() {
        shandle=null;
        text=null;
        fpaths.clear();
        fpaths=null;
    }
}
