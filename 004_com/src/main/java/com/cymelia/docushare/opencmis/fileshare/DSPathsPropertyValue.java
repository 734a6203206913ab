/*
 * Holds the paths from an object up to the root, read from an XML node with XPath. Each
 * path_to_root child becomes a list of "handle/displayname" strings, one per dsref, in position
 * order starting at 0. getPropertyValueAsString turns the first path into a slash-separated string
 * of handles, and count reports how many paths were found.
 */
package com.cymelia.docushare.opencmis.fileshare;

import java.util.ArrayList;
import java.util.List;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import net.sf.saxon.om.NodeInfo;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Element;

public class DSPathsPropertyValue extends DSPropertyValue {

    /** slf4j Logger. */
    private static final Logger log = LoggerFactory.getLogger(DSPathsPropertyValue.class);

    /**
     * One inner list per path_to_root element; it stays null until parse runs, and the name-only
     * constructor never calls parse.
     */
    private ArrayList<ArrayList> _propValue = null;

    public DSPathsPropertyValue(DSPropertyName name, NodeInfo node, XPath xpath) throws DSException {
        super(name, DSPropertyType.PATHS_TO_ROOT);
        parse(node, xpath);
    }

    public DSPathsPropertyValue(DSPropertyName name) {
        super(name, DSPropertyType.PATHS_TO_ROOT);
    }

    @Override
    public void appendPropertyValue(Element element) {
    }

    private void parse(NodeInfo node, XPath xpath) throws DSException {
        if (log.isDebugEnabled()) {
            log.debug("Parsing paths_to_root");
        }
        try {
            List<NodeInfo> nodeList = (List<NodeInfo>) xpath.evaluate("path_to_root", node,
            XPathConstants.NODESET);
            if (log.isDebugEnabled()) {
                log.debug("found " + Integer.toString(nodeList.size()));
            }
            this._propValue = new ArrayList<ArrayList>(nodeList.size());
            for (NodeInfo pathToRoot : nodeList) {
                int pos = 0;
                ArrayList<String> lineage = new ArrayList<String>();
                String ancestor = "";
                // Reads dsref positions 0, 1, 2 and so on, and stops at the first position with no
                // handle attribute, where evaluate returns an empty string; a gap in positions
                // therefore ends the path early.
                while (true) {
                    String expression = String.format("dsref[@position='%d']/@handle", pos);
                    ancestor = xpath.evaluate(expression, pathToRoot);
                    expression = String.format("dsref[@position='%d']/displayname/text()", pos);
                    String displayName = xpath.evaluate(expression, pathToRoot);
                    if (ancestor.length() == 0) {
                        break;
                    }
                    log.debug("ancestor" + Integer.toString(pos) + ": " + ancestor);
                    // Example: handle h1 with display name Home is stored as "h1/Home".
                    lineage.add(ancestor + "/" + displayName);
                    pos++;
                }
                this._propValue.add(lineage);
            }
        } catch (XPathExpressionException xpe) {
        }
    } // parse

    @Override
    public int count() {
        return ((this._propValue == null) ? 0 : this._propValue.size());
    }

    @Override
    public Object getPropertyValue() {
        // Returns the stored list itself, not a copy.
        return this._propValue;
    }

    @Override
    public String getPropertyValueAsString() {
        // With no paths, the result is "/".
        if ((this._propValue == null) || this._propValue.size() == 0) {
            return "/";
        }
        String path = "/";
        ArrayList<String> lineage = this._propValue.get(0);
        for (String ancestor : lineage) {
            // Keeps only the text before the first '/', which is the handle when the handle itself
            // has no '/'. Each ancestor gets a trailing '/', so ["h1/Home", "h2/Docs"] gives
            // "/h1/h2/".
            int sep = ancestor.indexOf('/');
            if (sep != -1) {
                ancestor = ancestor.substring(0, sep);
            }
            path += ancestor + "/";
        }
        return path;
    }

    @Override
    public List<Object> getPropertyValues() {
        ArrayList<Object> propValues = new ArrayList<Object>();
        if (this._propValue != null) {
            for (ArrayList lineage : this._propValue) {
                propValues.add(lineage);
            }
        }

        return propValues;
    }
}
