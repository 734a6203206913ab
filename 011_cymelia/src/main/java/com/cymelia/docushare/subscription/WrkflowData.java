/*
 * Keeps one event element and one subscription element and, on the first getXml call, wraps both
 * under an EventDoc root to form a JDOM document.
 */
package com.cymelia.docushare.subscription;

import org.jdom.Document;
import org.jdom.Element;

public class WrkflowData implements java.io.Serializable {
    private Document document = null;
    private Element xmlEvent = null;
    private Element xmlSubs = null;

    public WrkflowData() {
    }
 
    public void close() {
    }

    public void setEvent(Element s) {
       xmlEvent=s;
    }
    public void setSubscription(Element s) {
       xmlSubs=s;
    }

    /**
     * The document is built once and cached, so setEvent or setSubscription calls made after the
     * first getXml do not change what it returns.
     */
    public Document getXml() {
       if (document == null ) {
          Element eventDoc = new Element("EventDoc");
          eventDoc.addContent("\n");
          eventDoc.addContent(xmlEvent);
          eventDoc.addContent("\n");
          eventDoc.addContent(xmlSubs);
          eventDoc.addContent("\n");
          document = new Document(eventDoc);
       }
       return(document);
    } 

    public Element getEventXml() {
       return(xmlEvent);
    }
    public Element getSubsXml() {
       return(xmlSubs);
    }

}
