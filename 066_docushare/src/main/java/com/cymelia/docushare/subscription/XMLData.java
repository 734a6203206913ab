/*
 * Collects one event element and a set of subscription elements, then assembles them into an
 * EventXML document whose subscriptions sit under a Subscriptions child. getXml builds the
 * document once and caches it. clearSubsXml drops both the cache and the set, so new subscriptions
 * must be added after that call to appear in the next document.
 */
package com.cymelia.docushare.subscription;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Iterator;

import org.jdom.Document;
import org.jdom.Element;

/*
 * Class to hold XML of Subscription event data
 */
public class XMLData implements Serializable{

        private Document document = null;

        private Element xmlEvent = null;
        /**
         * JDOM elements compare by identity, so adding the same instance twice keeps one entry,
         * while look-alike copies are all kept; iteration order is not defined.
         */
        private HashSet<Element> xmlSubs = new HashSet<Element>();

        public void close() {
        }


        public void setEvent(Element event) {
                xmlEvent = event;
        }

        public void setSubscription(Element subscription){
                xmlSubs.add(subscription);
        }


        public Document getXml() {
                if (document == null) {
                        Element eventDoc = new Element("EventXML");
                        eventDoc.addContent("\n");
                        try{
                                // The event element itself is attached, not a copy; if JDOM
                                // rejects it, the trace is printed and the root is built without
                                // the event.
                                eventDoc.addContent(xmlEvent);
                        }catch(Exception exp1){
                                exp1.printStackTrace();
                        }
                        eventDoc.addContent("\n");
                        try{
                                eventDoc.addContent(getSubsXml());
                        }catch(Exception exp1){
                                exp1.printStackTrace();
                        }
                        eventDoc.addContent("\n");
                        document = new Document(eventDoc);
                }
                return document;
        }

        public Element getEventXml() {
                return xmlEvent;
        }

        /**
         * Each call attaches copies of the stored elements to a new parent, so repeated calls,
         * including one made through getXml, build independent elements.
         */
        public Element getSubsXml(){
                // Build XML

                Element subsElm = new Element("Subscriptions");

                Iterator its = xmlSubs.iterator();
                while(its.hasNext()) {
                        Element it = (Element)its.next();
                        subsElm.addContent((Element) it.clone());

                        subsElm.addContent("\n");
                }

                return subsElm;
        }

        public void clearSubsXml(){
                // Drops the cache and releases the elements held by the previous document.
                if (document != null) {
                        document.getRootElement().removeContent();
                }
                document = null;
                xmlSubs.clear();
        }



}
