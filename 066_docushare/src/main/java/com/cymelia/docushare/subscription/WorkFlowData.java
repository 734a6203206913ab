/*
 * Pairs one event element with one subscription element and wraps them, separated by newlines, in
 * an EventDoc root on the first getXml call.
 */
package com.cymelia.docushare.subscription;

import java.io.Serializable;

import org.jdom.Document;
import org.jdom.Element;

/*
 * Class to hold XML of Subscription event data for WorkFlow.
 */
public class WorkFlowData implements Serializable{


        private Document document = null;

        private Element xmlEvent = null;
        private Element xmlSubs = null;

        public void close()
        {


        }


        public void setEvent(Element event){
                xmlEvent = event;

        }

        public void setSubscription(Element subscription){

                xmlSubs = subscription;
        }


        public Document getXml()
        {
                // The document is built once and cached; later setEvent or setSubscription calls
                // change getEventXml and getSubsXml but not this document. Both elements are
                // attached themselves, so JDOM rejects any element that already has a parent.
                if (document == null) {
                        Element eventDoc = new Element("EventDoc");
                        eventDoc.addContent("\n");
                        eventDoc.addContent(xmlEvent);
                        eventDoc.addContent("\n");
                        eventDoc.addContent(xmlSubs);
                        eventDoc.addContent("\n");
                        document = new Document(eventDoc);
                }
                return document;
        }


        public Element getEventXml()
        {

                return xmlEvent;
        }

        public Element getSubsXml()
        {
                return xmlSubs;
        }

}
