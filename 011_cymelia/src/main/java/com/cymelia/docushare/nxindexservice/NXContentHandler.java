/*
 * Builds an NXIndexConfigBean from the SAX events of the index service configuration. The
 * NXIndexer element creates the bean and reads its attributes, so it must open before any element
 * that writes to the bean. Each of the two tuple container elements starts a list that its child
 * tuple elements fill. The container's end tag copies a non-empty list into an array on the bean.
 * Any other element with a value attribute is stored on the bean under its local name, and text
 * content is ignored.
 */
package com.cymelia.docushare.nxindexservice;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;

/**
 * A SAX handler for the index service configuration file.
 */
class NXContentHandler implements ContentHandler {

    /**
     * The bean is created by NXIndexer, and each list is created when its container element opens.
     */
    private NXIndexConfigBean configBean = null;
    private ArrayList renditionDetailPropertyTuples = null;
    private ArrayList collectionDetailTuples = null;

    public NXContentHandler() {
    }

    public NXIndexConfigBean getConfigBean() {
        return configBean;
    }

    public void setDocumentLocator(Locator locator) {
    }

    public void startDocument() {
    }

    public void endDocument() {
    }

    public void startPrefixMapping(String prefix, String uri) {
    }

    public void endPrefixMapping(String prefix) {
    }

    public void startElement(String uri, String localName, String qName, Attributes atts) {
        if (localName.equals("NXIndexer")) {
            configBean = new NXIndexConfigBean();
            if (atts.getValue("logLevel") != null) {
                configBean.setLogLevel(atts.getValue("logLevel"));
            }
            // A non-numeric eventTimeout or indexAllChunkSize is skipped, so the bean keeps
            // whatever value it already had.
            if (atts.getValue("eventTimeout") != null) {
                try {
                    configBean.setTimeout(Integer.parseInt(atts.getValue("eventTimeout")));
                } catch (NumberFormatException nfe) {
                    // ignore an invalid value
                }
            }
            if (atts.getValue("indexAllChunkSize") != null) {
                try {
                    configBean.setIndexAllChunkSize(Integer.parseInt(atts.getValue("indexAllChunkSize")));
                } catch (NumberFormatException nfe) {
                    // ignore an invalid value
                }
            }
        } else if (localName.equals("RenditionDetailPropertyTuples")) {
            // Opening a container again starts a new list, which drops tuples gathered before.
            renditionDetailPropertyTuples = new ArrayList();
        } else if (localName.equals("CollectionDetailTuples")) {
            collectionDetailTuples = new ArrayList();
        } else if (localName.equals("RenditionDetailPropertyTuple")) {
            String propertyName = atts.getValue("propertyName");
            String propertyValue = atts.getValue("propertyValue");
            String rendition_detail = atts.getValue("rendition_detail");
            // Boolean gives true only for "true" in any letter case; a missing or other value
            // gives false.
            boolean keepConversion = (new Boolean(atts.getValue("keepConversion"))).booleanValue();
            RenditionDetailPropertyTuple tuple = new RenditionDetailPropertyTuple(
                propertyName,
                propertyValue,
                rendition_detail,
                keepConversion);
            renditionDetailPropertyTuples.add(tuple);
        } else if (localName.equals("CollectionDetailTuple")) {
            String collectionHandleString = atts.getValue("collectionHandleString");
            String rendition_detail = atts.getValue("rendition_detail");
            boolean keepConversion = (new Boolean(atts.getValue("keepConversion"))).booleanValue();
            CollectionDetailTuple tuple = new CollectionDetailTuple(collectionHandleString, rendition_detail, keepConversion);
            collectionDetailTuples.add(tuple);
        } else if (atts != null) {
            // For example, an element named maxJobs with value="5" is put on the bean as maxJobs =
            // 5. Elements without a value attribute add nothing.
            String value = atts.getValue("value");
            if (value != null) {
                System.out.println("NXIndexService.loadConfig: adding " + localName + " = " + value + " to configBean.");
                configBean.put(localName, value);
            }
        }
    }

    /**
     * An empty container leaves the bean's tuple array unset rather than set to an empty array.
     */
    public void endElement(String uri, String localName, String qName) {
        if (localName.equals("RenditionDetailPropertyTuples")) {
            if (renditionDetailPropertyTuples != null && renditionDetailPropertyTuples.size() != 0) {
                RenditionDetailPropertyTuple[] tuples = new RenditionDetailPropertyTuple[renditionDetailPropertyTuples.size()];
                tuples = (RenditionDetailPropertyTuple[]) renditionDetailPropertyTuples.toArray(tuples);
                configBean.setRenditionDetailPropertyTuples(tuples);
            }
        } else if (localName.equals("CollectionDetailTuples")) {
            if (collectionDetailTuples != null && collectionDetailTuples.size() != 0) {
                CollectionDetailTuple[] tuples = new CollectionDetailTuple[collectionDetailTuples.size()];
                tuples = (CollectionDetailTuple[]) collectionDetailTuples.toArray(tuples);
                configBean.setCollectionDetailTuples(tuples);
            }
        }
    }

    public void characters(char[] ch, int start, int length) {
    }

    public void ignorableWhitespace(char[] ch, int start, int length) {
    }

    public void processingInstruction(String target, String data) {
    }

    public void skippedEntity(String name) {
    }
}
