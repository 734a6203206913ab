package com.cymelia.docushare.spyglass.ftl.jdom;

import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Parent;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;
import org.jdom.output.DOMOutputter;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Makes JDOM nodes navigable in FreeMarker templates as XML nodes (?children, ?parent, @attr,
 * ?node_name, #visit...): the node's document is copied into DOM and the matching DOM node is
 * wrapped in FreeMarker's own DOM node model. A node that belongs to no document is copied alone.
 */
public class NodeModel {

  private NodeModel() {}

  public static TemplateModel wrap(Document document) throws TemplateModelException {
    return freemarker.ext.dom.NodeModel.wrap(toDom(document));
  }

  public static TemplateModel wrap(Element element) throws TemplateModelException {
    Document document = element.getDocument();
    if (document == null) {
      // The clone has no parent, which new Document requires, and the caller's element stays where
      // it is.
      Element copy = (Element) element.clone();
      return freemarker.ext.dom.NodeModel.wrap(toDom(new Document(copy)).getDocumentElement());
    }
    // Each wrap converts the whole document again, so its cost grows with the document, not the
    // element.
    return freemarker.ext.dom.NodeModel.wrap(find(toDom(document), element));
  }

  public static TemplateModel wrap(Attribute attribute) throws TemplateModelException {
    Element parent = attribute.getParent();
    org.w3c.dom.Element domParent;
    if (parent == null || parent.getDocument() == null) {
      // A detached attribute is given a holder element so that DOM has an owner element to read it
      // from.
      Element holder = new Element("attribute");
      holder.setAttribute((Attribute) attribute.clone());
      domParent = toDom(new Document(holder)).getDocumentElement();
    } else {
      domParent = find(toDom(parent.getDocument()), parent);
    }
    String uri = attribute.getNamespaceURI();
    // JDOM gives "" for no namespace, and DOM's getAttributeNodeNS expects null for that.
    return freemarker.ext.dom.NodeModel.wrap(
        domParent.getAttributeNodeNS(uri.length() == 0 ? null : uri, attribute.getName()));
  }

  public static TemplateModel wrap(Comment comment) throws TemplateModelException {
    Node node = findContent(comment);
    if (node == null) {
      node = newDomDocument().createComment(comment.getText());
    }
    return freemarker.ext.dom.NodeModel.wrap(node);
  }

  public static TemplateModel wrap(Text text) throws TemplateModelException {
    Node node = findContent(text);
    if (node == null) {
      node = newDomDocument().createTextNode(text.getText());
    }
    return freemarker.ext.dom.NodeModel.wrap(node);
  }

  public static TemplateModel wrap(ProcessingInstruction pi) throws TemplateModelException {
    Node node = findContent(pi);
    if (node == null) {
      node = newDomDocument().createProcessingInstruction(pi.getTarget(), pi.getData());
    }
    return freemarker.ext.dom.NodeModel.wrap(node);
  }

  private static org.w3c.dom.Document toDom(Document document) throws TemplateModelException {
    DOMOutputter outputter = new DOMOutputter();
    // Namespace-aware, so that lookups by namespace and local name work on the copy.
    outputter.setForceNamespaceAware(true);
    try {
      return outputter.output(document);
    } catch (JDOMException e) {
      throw new TemplateModelException("Unable to convert the XML document", e);
    }
  }

  private static org.w3c.dom.Document newDomDocument() throws TemplateModelException {
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setNamespaceAware(true);
      return factory.newDocumentBuilder().newDocument();
    } catch (ParserConfigurationException e) {
      throw new TemplateModelException(e);
    }
  }

  /**
   * The DOM element at the same place as the JDOM element: the path of element positions from the
   * root is followed in the copy, which holds the same elements in the same order.
   */
  private static org.w3c.dom.Element find(org.w3c.dom.Document domDocument, Element element) {
    List<Integer> path = new ArrayList<Integer>();
    for (Element e = element; e.getParentElement() != null; e = e.getParentElement()) {
      // getChildren lists only element children, matching elementChild, which skips text and
      // comments. For b as the third element under a, which is the first under the root, the path
      // is [0, 2].
      path.add(0, e.getParentElement().getChildren().indexOf(e));
    }
    org.w3c.dom.Element current = domDocument.getDocumentElement();
    for (int index : path) {
      current = elementChild(current, index);
    }
    return current;
  }

  private static org.w3c.dom.Element elementChild(org.w3c.dom.Element parent, int index) {
    NodeList children = parent.getChildNodes();
    for (int i = 0; i < children.getLength(); i++) {
      Node child = children.item(i);
      // The index counts down only on element nodes.
      if (child.getNodeType() == Node.ELEMENT_NODE && index-- == 0) {
        return (org.w3c.dom.Element) child;
      }
    }
    throw new IllegalStateException("The DOM copy differs from the JDOM document");
  }

  /**
   * The DOM node of a comment, text or processing instruction inside an element of a document
   * (the copy holds an element's content one node for one), or null for any other.
   */
  private static Node findContent(Content content) throws TemplateModelException {
    Parent parent = content.getParent();
    // Content outside an element or a document gives null, and the caller builds a standalone node
    // instead.
    if (!(parent instanceof Element) || content.getDocument() == null) {
      return null;
    }
    Element element = (Element) parent;
    org.w3c.dom.Element domElement = find(toDom(element.getDocument()), element);
    // indexOf counts all content, not only elements: in <p>a<!--c-->b</p> the comment is at 1, as
    // in the copy.
    return domElement.getChildNodes().item(element.indexOf(content));
  }
}
