/*
 * Parses the first XML content element with a SAX reader and writes its structure as typed nodes
 * through the database connection. The node types used are element ('3'), context ('2'), content
 * ('1') and attribute ('4'). The inner handler reads and writes the outer fields directly: value
 * buffers character data between events, elstack and parentNodeIdMap tie each new node to its
 * parent's id, and eltab collects per-name statistics. Once an element in the xdb namespace
 * appears, the handler switches to a mode where the text of context and content elements becomes
 * nodes. After parsing, doParse rethrows the handler's last insert error, computes minimum levels
 * from root, and records the scope.
 */
package com.cymelia.docushare.nxindexservice;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.db.DbConnection;
import com.cymelia.docushare.impl.util.DSLogger;

import java.util.Comparator;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;
import java.util.TreeMap;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/************************************************************
 *  This class parses XML content elements and stores their
 *  element, attribute and content nodes through the
 *  database connection.
 ***********************************************************/

public class NXExpatParser {

    private static final String TABLE_NAME = "nxxml";
    private static final String DUAL_TABLE_NAME = "dual";
    private static final boolean DEBUG_FLAG = false;

    /**
     * Element or context name mapped to its Elinfo; filled as elements are first seen and read by
     * set_minlev.
     */
    private HashMap eltab = new HashMap();
    /**
     * Stack of open names. In non-XDB mode it holds element names; in XDB mode it holds the root
     * and context values, so it gives the parent of the next node.
     */
    private Stack elstack = new Stack();

    /**
     * Counter handed out as Elinfo.seen, so the first new name gets 0, the next gets 1, and so on.
     */
    private int global_seen = 0;
    private int end_global_seen = 0;

    /**
     * Name of the first element; set_minlev starts from it with level 1.
     */
    private String root = "";
    private DSHandle handle = null;
    private DbConnection connection = null;
    private LinkedList list = new LinkedList();

    private String nxNamespaceURL = "";
    private String nxRootElement = "";

    /**
     * Character buffer shared by characters, startElement, endElement and insertXDBXML; it is
     * emptied after each write.
     */
    private String value = "";
    private char tagType = 'N';
    private NXParserInfo nxParserInfo = new NXParserInfo();
    private long count = 0;
    /**
     * Node id, stored as a decimal string, keyed by element or context name. A later node with the
     * same name replaces the entry, so children look up the most recent id for that name.
     */
    private HashMap parentNodeIdMap = new HashMap();
    /**
     * Id returned by the latest insertXDBNodeData call whose result is kept.
     */
    private int myParentNodeID = 0;

    static private DSLogger _logger = DSLogger.getInstance(NXExpatParser.class);

    public NXExpatParser() {
        if (_logger.isDebugEnabled())
            _logger.debug(" >> Constructing NXExpatParser (ctor 1)...");
    }

    /**
     * Each insert error inside the handler is only recorded, so parsing runs to the end; a
     * DSException thrown from here skips set_minlev and insertXDBScope.
     */
    public void doParse(DSContentElement[] contentElements, DSHandle handle, DbConnection connection) throws DSException {

        if (_logger.isDebugEnabled()) {
            _logger.debug(" >> NXExpatParser->doParse");
        }

        this.handle = handle;
        this.connection = connection;
        // Copies the tag type from nxParserInfo, whose getTagType returns the 'N' it was built
        // with.
        this.tagType = this.nxParserInfo.getTagType();

        if (_logger.isDebugEnabled()) {
            _logger.debug("NXExpatParser.doParse: tagType=" + tagType);
        }
        StatsContentHandler contentHandler = null;

        // only the first content element is parsed
        DSContentElement ce = contentElements[0];
        // Indexing the array happens before this block, so an empty array fails there without
        // reaching the wrapping below.
        try {
            // The Xerces parser is named by class; if it cannot be loaded, the SAXException is
            // caught below and wrapped.
            XMLReader r = XMLReaderFactory.createXMLReader("org.apache.xerces.parsers.SAXParser");
            // Turns off validation, external entities and DTD or schema loading. A feature the
            // reader rejects is only logged, and parsing goes ahead.
            try {
                r.setFeature("http://xml.org/sax/features/validation", false);
                r.setFeature("http://xml.org/sax/features/external-general-entities", false);
                r.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                r.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                r.setFeature("http://apache.org/xml/features/nonvalidating/load-dtd-grammar", false);
                r.setFeature("http://apache.org/xml/features/validation/schema", false);
            } catch (SAXException se) {
                _logger.error("NXExpatParser.doParse Cannot deactivate validation.");
            }

            contentHandler = new StatsContentHandler();

            // Parse the input
            ce.open();
            
            InputSource inputSource = new InputSource(ce);
            r.setContentHandler(contentHandler);
            // Runs synchronously, calling the handler's callbacks in document order.
            r.parse(inputSource);
            
            // On this path the element is closed here; on failure the catch below closes it.
            ce.close();
        } catch (Exception e) {
            _logger.error("NXExpatParser.doParse got this exception setting up the parser or parsing: " +
                e.getClass().getName() + " with this message: " + e.getMessage());
            
            try {
                ce.close();
            } catch (Exception dse) {
                _logger.error("NXExpatParser.doParse and to top it off, I got this exception closing the content element: " +
                    dse.getClass().getName() + " with this message: " + dse.getMessage());
            }                
            // Any failure, including one from open, close or the features, is wrapped with the
            // original as cause.
            throw new DSException(DSException.UNKNOWN, "NXExpatParser.doParse got this exception setting up the parser or parsing", e);
        }

        // Only the last recorded insert error is thrown; any earlier errors are overwritten.
        if (contentHandler.getLastException() != null) {
            throw contentHandler.getLastException();
        }

        // Levels start at 1 for the document element; only names reachable from root through ktab
        // get a level.
        set_minlev(root, 1);

        connection.insertXDBScope(handle, handle);
    }


    // Info about elements used in the document.
    static class Elinfo {
        String name; // element name
        int count; // instance count
        int minlev; // minimum level
        int charcount; // direct character count
        int seen; // scan order
        boolean empty; // no direct content
        TreeMap ptab; // parent names
        TreeMap ktab; // child names
        TreeMap atab; // attributes
        /**
         * A minlev of 0 marks "no level yet", which set_minlev relies on to accept the first level
         * it offers.
         */
        Elinfo(String nm) {
            this.name = nm;
            this.charcount = 0;
            this.minlev = 0;
            this.count = 0;
            this.seen = 0;
            this.empty = true;
            this.ptab = new TreeMap();
            this.ktab = new TreeMap();
            this.atab = new TreeMap();
        }
    }

    // Element comparsion method to put em in display order.
    static class ElComp implements Comparator {
        /**
         * Orders by minimum level, then by first-seen order. For example, a with minlev 1 and seen
         * 3 against b with minlev 2 and seen 0 gives -1, so a sorts first.
         */
        public int compare(Object ao, Object bo) {
            Elinfo a = (Elinfo) ao;
            Elinfo b = (Elinfo) bo;
            int c1 = a.minlev - b.minlev;
            if (c1 != 0)
                return c1;
            return a.seen - b.seen;
        }
        /**
         * A two-argument overload, not Comparator.equals(Object); it returns true exactly when
         * compare returns 0.
         */
        public boolean equals(Object ao, Object bo) {
            Elinfo a = (Elinfo) ao;
            Elinfo b = (Elinfo) bo;
            return (a.minlev == b.minlev) && (a.seen == b.seen);
        }
    }

    // To save some memory in counts and lists of counts.
    static class Int {
        /**
         * Mutable so counts kept in a TreeMap can be raised in place without putting the entry
         * again.
         */
        public int val;

        Int(int i) {
            val = i;
        }
    }

    /**
     * Inner class, so every callback reads and writes the enclosing parser's fields; one instance
     * serves one document.
     */
    class StatsContentHandler implements org.xml.sax.ContentHandler {

        /**
         * Latest parent and child names. They decide which parent id a new node gets and which
         * name text is written under.
         */
        String parentElementName = "";
        String childElementName = "";
        /**
         * Name, text and node id of the last content write, used to drop an immediate repeat.
         */
        String previousChildElementName = "";
        String previousValue = "";
        int previousParentNodeID = 0;
        int parentNodeID = 0;
        long totalElementCount = 0;
        DSException lastException = null;

        public DSException getLastException() {
            return lastException;
        }
                
        /**
         * Once set it stays true for the rest of the document; elements before the first
         * xdb-namespaced element are handled in non-XDB mode.
         */
        private boolean isXDBXML = false;
        private static final String xdbNamespace = "http://www.cymelia.com/2006/dsbu/docushare/xdb";

        public void endDocument() {
        }


        public void startElement(String uri,
            String localName,
            String qName,
            Attributes atts) {

            // Compares the namespace URI exactly; elements in other namespaces do not change the
            // mode.
            if (uri.equals(xdbNamespace)) {
                isXDBXML = true;
            }

            if (isXDBXML) {

                value = value.trim();

                // Both stacks are empty only for the first element handled in XDB mode; its local
                // name becomes the root node.
                if (elementStack.empty() && elstack.empty()) {

                    value = localName;
                    this.initXDBNode(); //first element: register it as root
                } else {
                    // Text pending when a child opens belongs to the enclosing element. For
                    // example, in <context>Invoices<content> the text Invoices is passed to
                    // insertXDBXML("context") and becomes a context node before content is pushed.
                    if (value != null && !value.equals("")) {
                        if (!elstack.empty()) {
                            parentElementName = (String) elstack.peek();
                        }
                        if (!elementStack.empty()) {
                            insertXDBXML((String) elementStack.peek());
                        }
                    }
                }

                //pending value of the enclosing element is written, now push this element
                elementStack.push(localName);

            }
            /** else if not XDBXML, store each element, its attributes and parent links **/

            else {

                // Text pending when a child opens belongs to the enclosing element, so it is
                // written under that element before the child is handled.
                if (value != null && !value.trim().equals("") && !elstack.empty()) {
                    value = value.trim();
                    String openElementName = (String) elstack.peek();
                    // The id comes from the name of the open element, so it is the id of the
                    // latest stored node with that name.
                    long openNodeID = Integer.parseInt(((String) parentNodeIdMap.get(openElementName)).trim());
                    try {
                        connection.insertXDBNodeData(handle, '1', openElementName, value,
                                openNodeID, openNodeID);
                    } catch (DSException dse) {
                        lastException = dse;
                    }
                    totalElementCount++;
                    value = "";
                }

                // Statistics are kept per element name, not per instance: count, parents, children
                // and attributes.
                Elinfo inf = (Elinfo) eltab.get(localName);
                if (inf == null) {
                    inf = new Elinfo(localName);
                    inf.seen = global_seen++;
                    eltab.put(localName, inf);
                }
                inf.count++;

                String parent;
                // An empty stack makes peek throw, and that exception is the branch that handles
                // the document element.
                try {
                    parent = (String) elstack.peek();
                    Int pcnt = (Int) inf.ptab.get(parent);
                    if (pcnt == null) {
                        inf.ptab.put(parent, new Int(1));
                    } else {
                        pcnt.val++;
                    }

                    // The parent name was put into eltab before it was pushed, so it has an entry
                    // here.
                    Elinfo pinf = (Elinfo) eltab.get(parent);

                    Int kcnt = (Int) pinf.ktab.get(localName);
                    if (kcnt == null) {
                        pinf.ktab.put(localName, new Int(1));
                    } else {
                        kcnt.val++;
                    }
                    pinf.empty = false;
                    // These names feed the type '3' insert below and later text and attribute
                    // writes.
                    parentElementName = parent;
                    childElementName = localName;

                } catch (EmptyStackException e) {

                    root = localName;

                    if (_logger.isDebugEnabled()) {
                        _logger.debug("root node=" + root);
                    }

                    // The document element is written as a type '3' node under a placeholder named
                    // xml with parent id 1; the id returned becomes the parent id for its
                    // children.
                    String xmlPlaceholderNodeName = "xml";
                    long xmlPlaceholderParentNodeID = 1;

                    try {
                        myParentNodeID = connection.insertXDBNodeData(handle, '3', xmlPlaceholderNodeName,
                                root, xmlPlaceholderParentNodeID, xmlPlaceholderParentNodeID);
                    } catch (DSException dse) {
                        lastException = dse;
                    }
                    parentNodeID = myParentNodeID;
                    parentNodeIdMap.put(root, String.valueOf(parentNodeID));
                    totalElementCount++;
                }

                // now process each element after root
                elstack.push(localName);

                // For the document element both names are still empty, so only the placeholder
                // insert runs. For each later element this writes a parent-to-child node under the
                // parent's id.
                if (parentElementName != null && childElementName != null) {
                    if (!parentElementName.equals("") && !childElementName.equals("")) {
                        long thisParentNodeID = 0;

                        if (parentNodeIdMap.size() > 0) {
                            thisParentNodeID = Integer.parseInt(((String) parentNodeIdMap.get(parentElementName)).trim());
                        }

                        try {
                            myParentNodeID = connection.insertXDBNodeData(handle, '3', parentElementName,
                                    childElementName, thisParentNodeID, thisParentNodeID);
                        } catch (DSException dse) {
                            lastException = dse;
                        }

                        // The child's new id is stored under its name and becomes the parent id
                        // for its attributes and text.
                        parentNodeID = myParentNodeID;
                        parentNodeIdMap.put(childElementName, String.valueOf(parentNodeID));
                        totalElementCount++;
                    }
                }

                // Each attribute gives two nodes: a type '4' node named after it under the current
                // element's id, and a type '1' node holding its value under that attribute node.
                int n = atts.getLength();
                for (int i = 0; i < n; i++) {
                    String attnm = atts.getLocalName(i);
                    String attval = atts.getValue(i);

                    //inserting attribute node and its value
                    try {
                        myParentNodeID = connection.insertXDBNodeData(handle,
                                '4',
                                childElementName,
                                attnm,
                                parentNodeID,
                                parentNodeID);
                        connection.insertXDBNodeData(handle, '1', attnm, attval, myParentNodeID, myParentNodeID);
                    } catch (DSException dse) {
                        lastException = dse;
                    }

                    // Only the prefix is checked, so the last matching attribute in the document
                    // wins.
                    if (attval.startsWith("https://nx") || attval.startsWith("http://nx")) {
                        nxNamespaceURL = attval;
                        nxRootElement = attnm;
                    }

                    Int acnt = (Int) inf.atab.get(attnm);
                    if (acnt == null) {
                        inf.atab.put(attnm, new Int(1));
                    } else {
                        acnt.val++;
                    }
                }

            }
        }



        /**
         * The SAX local name arrives as elementName.
         */
        public void endElement(String uri, String elementName, String qName) {

            if (isXDBXML) {
                if (_logger.isDebugEnabled()) {
                    _logger.debug("endElement...calling insertXDBXML");
                }

                // In XDB mode, closing a context with text pushes that text onto elstack through
                // insertXDBXML. Closing with no text pops elstack, which closes the context scope.
                value = value.trim();
                // For example, <context>A</context><content>x</content></r> pushes A, then writes
                // x under A because parentElementName is set to A here, and closing r with no text
                // pops A.
                if (value != null && !value.equals("")) {
                    if (!elstack.empty()) {
                        parentElementName = (String) elstack.peek();
                    }
                    insertXDBXML(elementName);
                } else //pop if no value
                {
                    if (!elstack.empty()) {
                    elstack.pop();
                    }
                }

                // elementStack mirrors the element nesting and is popped on every close, whether
                // or not text was pending.
                if (!elementStack.empty()) {
                    elementStack.pop();
                }


            } else //if not XDBXML, store content of the current element
            {
                // Text is written only when a parent is known. Text directly inside the root before
                // a child was already written by startElement when that child opened.
                if (value != null && !value.equals("") && (parentElementName != null && !parentElementName.equals(""))) {

                    // Text is written under childElementName and parentNodeID, which belong to the
                    // most recently opened element.
                    value = value.trim();
                    // A content node is skipped when the element name, the node id and the text all
                    // match the previous write. This drops immediate repeats only.
                    if (!childElementName.equals(previousChildElementName) ||
                        !value.equals(previousValue) || parentNodeID != previousParentNodeID) {
                        try {
                            connection.insertXDBNodeData(handle, '1', childElementName, value,
                                    parentNodeID, parentNodeID);
                        } catch (DSException dse) {
                            lastException = dse;
                        }

                        totalElementCount++;
                    }
                    previousChildElementName = childElementName;
                    previousValue = value;
                    previousParentNodeID = parentNodeID;
                    value = "";
                }

                // Mirrors the running count on the outer parser after each element closes.
                setTotalElementCount(totalElementCount);

                // pop the parent element off the stack here
                if (!elstack.empty()) {
                    elstack.pop();
                }

            } //end if not XDB element processing

        }

        public void startPrefixMapping(String prefix, String uri) {
        }

        public void endPrefixMapping(String prefix) {
        }

        public void ignorableWhitespace(char ch[], int start, int length) {
        }

        /**
         * Character data can arrive in several chunks for one text run, so it is appended to the
         * shared buffer rather than written here.
         */
        public void characters(char[] ch, int start, int length) {
            try {
                String elname = (String) elstack.peek();
                Elinfo inf = (Elinfo) eltab.get(elname);
                inf.empty = false;
                inf.charcount += length;
            } catch (Exception e) {
                // no open element to account the characters to
            }

            // The slice is copied into a new String, so a later reuse of the parser's array cannot
            // change it.
            char buffer[] = new char[length];
            System.arraycopy(ch, start, buffer, 0, length);

            // Only the first chunk into an empty buffer is trimmed; later chunks are appended as
            // they are. For example, "  ab" then " cd" gives "ab cd".
            if (value != null && (value.length() >= 1)) {
                value = value + (new String(buffer));
            } else {
                value = (new String(buffer));
                if (value != null) {
                    value = value.trim();
                }
            }
        }

        public void startDocument() {
        }

        public void processingInstruction(String target, String data) {
        }

        public void setDocumentLocator(org.xml.sax.Locator locator) {
        }

        /**
         * Skipped entity references are only logged; their text never reaches the buffer.
         */
        public void skippedEntity(String name) {
            _logger.error("NXExpatParser skippedEntity:" + name);
        }

        /**
         * Names of open elements in XDB mode, separate from elstack; its top tells startElement
         * which element pending text belongs to.
         */
        Stack elementStack = new Stack();

        /**
         * Writes the pending text according to the element it belongs to. A context adds a context
         * node and opens it on elstack, content adds a content node under the current context, and
         * any other name only clears the buffer.
         */
        public void insertXDBXML(String elementName) {
            long thisParentNodeID = 0;

            if (_logger.isDebugEnabled()) {
                _logger.debug("insertXDBXML elementName:" + elementName);
            }
            if (_logger.isDebugEnabled()) {
                _logger.debug("elstack: " + elstack);
            }
            if (_logger.isDebugEnabled()) {
                _logger.debug("elementStack: " + elementStack);
            }

            // For a context element, the text itself is the node name and the key for statistics
            // and for parentNodeIdMap.
            if (elementName.equals("context")) {
                value = value.trim();

                //check if context key already exists
                Elinfo inf = (Elinfo) eltab.get(value);
                if (inf == null) {
                    inf = new Elinfo(value);
                    inf.seen = global_seen++;
                    eltab.put(value, inf);
                }
                inf.count++;

                String parent;
                try {
                    // The top of elstack is the root or an open context, which becomes this
                    // context's parent.
                    parent = (String) elstack.peek();
                    Int pcnt = (Int) inf.ptab.get(parent);
                    if (pcnt == null) {
                        inf.ptab.put(parent, new Int(1));
                    } else {
                        pcnt.val++;
                    }

                    Elinfo pinf = (Elinfo) eltab.get(parent);

                    Int kcnt = (Int) pinf.ktab.get(value);
                    if (kcnt == null) {
                        pinf.ktab.put(value, new Int(1));
                    } else {
                        kcnt.val++;
                    }
                    pinf.empty = false;
                    parentElementName = parent;
                    childElementName = value;

                } catch (EmptyStackException e) {

                    // With no open entry, the text names the root; empty text falls back to the
                    // last child name.
                    if (value != null && !value.equals("")) {
                        root = value;
                    } else {
                        root = childElementName;
                    }

                    if (_logger.isDebugEnabled()) {
                        _logger.debug("root node=" + root);
                    }

                    String xmlPlaceholderNodeName = "xml";
                    long xmlPlaceholderParentNodeID = 1;

                    try {
                        myParentNodeID = connection.insertXDBNodeData(handle, '3', xmlPlaceholderNodeName, root,
                                xmlPlaceholderParentNodeID, xmlPlaceholderParentNodeID);
                    } catch (DSException dse) {
                        lastException = dse;
                    }

                    parentNodeID = myParentNodeID;
                    parentNodeIdMap.put(root, String.valueOf(parentNodeID));
                    totalElementCount++;
                }

                // now process each element after root
                elstack.push(value);

                // Writes a type '2' node named by the context text under the parent's id; the new
                // id is stored under the text so later contexts and content can find it.
                if (parentElementName != null && childElementName != null) {
                    if (!parentElementName.equals("") && !childElementName.equals("")) {

                        if (parentNodeIdMap.size() > 0) {
                            thisParentNodeID = Integer.parseInt(((String) parentNodeIdMap.get(parentElementName)).trim());
                        }

                        if (_logger.isDebugEnabled()) {
                            _logger.debug("CONTEXT: parentElementName: " + parentElementName);
                        }
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("thisParentNodeID: " + thisParentNodeID);
                        }

                        try {
                            myParentNodeID = connection.insertXDBNodeData(handle,
                                    '2',
                                    parentElementName,
                                    value,
                                    thisParentNodeID,
                                    thisParentNodeID);
                        } catch (DSException dse) {
                            lastException = dse;
                            if (_logger.isDebugEnabled()) {
                                _logger.debug("EXCEPTION in insertXDBXML" + dse.getMessage());
                            }
                        }

                        parentNodeID = myParentNodeID;
                        parentNodeIdMap.put(value, String.valueOf(parentNodeID));
                        totalElementCount++;
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("parentNodeID: " + parentNodeID);
                        }
                    }
                }
                // Clearing the previous text lets the first content under a new context be written
                // even if its text matches earlier content.
                previousChildElementName = childElementName;
                previousValue = "";
            } else if (elementName.equals("content")) { //content
                //use parentNodeID of context
                if (value != null && !value.equals("")) {
                    value = value.trim();

                    // Content is attached to parentElementName's id, which endElement set from the
                    // top of elstack.
                    if (parentElementName != null && !parentElementName.equals("")) {

                        if (parentNodeIdMap.size() > 0) {
                            thisParentNodeID = Integer.parseInt(((String) parentNodeIdMap.get(parentElementName)).trim());
                        }

                        if (_logger.isDebugEnabled()) {
                            _logger.debug("CONTENT: parentElementName: " + parentElementName);
                        }
                        if (_logger.isDebugEnabled()) {
                            _logger.debug("thisParentNodeID: " + thisParentNodeID);
                        }

                        // Same repeat check as in non-XDB mode, without the node id, but the element
                        // count is increased even when the insert is skipped.
                        if (!childElementName.equals(previousChildElementName) ||
                            !value.equals(previousValue)) {
                            try {
                                connection.insertXDBNodeData(handle, '1', parentElementName, value,
                                        thisParentNodeID, thisParentNodeID);
                            } catch (DSException dse) {
                                lastException = dse;
                            }
                        }
                        previousChildElementName = childElementName;
                        previousValue = value;

                        totalElementCount++;
                    }
                }
            }

            // Runs for every element name, so text under elements other than context and content
            // is dropped.
            value = "";
            setTotalElementCount(totalElementCount);
        }

        /**
         * Builds the root node from the element name held in value, as type '2' under the xml
         * placeholder with parent id 1. It then pushes the root so that the first context finds it
         * as parent.
         */
        public void initXDBNode() {

            Elinfo inf = (Elinfo) eltab.get(value);
            if (inf == null) {
                inf = new Elinfo(value);
                inf.seen = global_seen++;
                eltab.put(value, inf);
            }

            root = value;
            if (_logger.isDebugEnabled()) {
                _logger.debug("root node=" + root);
            }

            String xmlPlaceholderNodeName = "xml";
            long xmlPlaceholderParentNodeID = 1;

            try {
                myParentNodeID = connection.insertXDBNodeData(handle,
                        '2',
                        xmlPlaceholderNodeName,
                        root,
                        xmlPlaceholderParentNodeID,
                        xmlPlaceholderParentNodeID);
            } catch (DSException dse) {
                lastException = dse;
            }

            parentNodeID = myParentNodeID;
            parentNodeIdMap.put(root, String.valueOf(parentNodeID));
            totalElementCount++;

            elstack.push(root);
        }


    } // End StatsContentHandler

    // Compute min element levels for each type.
    void set_minlev(String name, int level) {
        // If we get here, we are processing a parent and level should be correct already,
        // but child levels may not. And if there are cycles in the schema, we would loop
        // forever if we did all children. So, only a lowering level will propagate to children.
        Elinfo inf = (Elinfo) eltab.get(name);
        // Only names reachable through ktab are visited, and each has been added to eltab by the
        // handler.
        if (inf == null)
            return; // shouldn't happen
        // A level spreads to children only when it is the first or a lower one. For example, with
        // a→b, a→c and c→b, set_minlev(a,1) gives a 1, b 2 and c 2, and the second visit to b with
        // 3 stops there.
        if (inf.minlev == 0 || inf.minlev > level) {
            int newlev = level + 1;
            inf.minlev = level;
            Iterator iter = inf.ktab.keySet().iterator();
            while (iter.hasNext()) {
                String kname = (String) iter.next();
                set_minlev(kname, newlev);
            }
        }
    }

    // Display a list of names and instance counts.  Display the total if more than one element.
    private void showtab(String label, TreeMap tab, boolean dosum) {
        // Names are padded to a column on standard output, but each count goes only to the debug
        // log.
        if (tab.size() == 0)
            return;
        if (_logger.isDebugEnabled()) {
            _logger.debug("\n   " + label + ":");
        }
        int sum = 0;
        Iterator step = tab.keySet().iterator();
        while (step.hasNext()) {
            String name = (String) step.next();
            int cnt = ((Int) tab.get(name)).val;
            sum += cnt;
            System.out.print("      ");
            System.out.print(name);
            String cstr = Integer.toString(cnt);
            // For example, name "title" (5 characters) with count "12" (2 characters) gives 22 - 5
            // + 5 - 2 = 20 spaces; a long name gives a negative limit and no padding.
            int lim = 22 - name.length() + 5 - cstr.length();
            for (int i = 0; i < lim; i++)
                System.out.print(" ");
            if (_logger.isDebugEnabled()) {
                _logger.debug(cstr);
            }
        }
        // The sum line is shown only when asked for and when there are at least two names.
        if (dosum && tab.size() > 1) {
            if (_logger.isDebugEnabled()) {
                _logger.debug("                            =====");
            }
            String sstr = Integer.toString(sum);
            // Right-aligns the sum to column 33; for a sum of 145, 30 spaces are printed.
            int lim = 33 - sstr.length();
            for (int i = 0; i < lim; i++)
                System.out.print(" ");
            if (_logger.isDebugEnabled()) {
                _logger.debug(sstr);
            }
        }
    }

    // total number of elements in XML doc

    public void setTotalElementCount(long count) {
        // Called by the handler after each element close and after each insertXDBXML call, so the
        // getter returns the count as of the last such call.
        this.count = count;
    }

    public long getTotalElementCount() {
        return count;
    }

    public void setCharDataValue(String value) {
        // Replaces the buffer the handler appends character data to, so a call during parsing
        // affects the next write.
        this.value = value;
    }

    public String getCharDataValue() {
        return value;
    }

    /**
     * Holds the node type codes passed to insertXDBNodeData and a tag type that stays 'N', because
     * nothing in this class changes it.
     */
    class NXParserInfo {

        public static final char TAG_TYPE_ATTRIBUTE = '4';
        public static final char TAG_TYPE_INTENSE = '3';
        public static final char TAG_TYPE_CONTEXT = '2';
        public static final char TAG_TYPE_CONTENT = '1';
        public static final char TAG_TYPE_DESTROY = '0';

        private char tagType = 'N';

        public char getTagType() {
            return tagType;
        }
    } // end NXParserInfo

} // end class NXExpatParser
