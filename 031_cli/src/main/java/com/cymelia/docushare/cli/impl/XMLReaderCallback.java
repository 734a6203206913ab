/*
 * Receives each matched dsobject element, rebuilt as a DOM subtree, while a SAX parse is running.
 */
package com.cymelia.docushare.cli.impl;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

interface XMLReaderCallback {
  public boolean  processObjectNode(Node dsobjectNode) throws SAXException;
}
