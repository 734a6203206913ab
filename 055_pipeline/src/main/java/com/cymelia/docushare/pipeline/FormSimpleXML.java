package com.cymelia.docushare.pipeline;

import com.google.inject.Inject;

import org.jdom.Document;
import org.jdom.Element;
import org.restlet.data.Form;
import org.restlet.data.Parameter;

/**
 * Converts a Form into a Document
 */
public class FormSimpleXML {
	@Inject
	FormSimpleXML()  {
	}

	/**
	 * Parse a Restlet URL Form and Convert it to simple XML
	 * Using the following format
	 * <pre>{@code

     	<parameters>
	     	<param name='name'>value</param>
	     	<param name='name2'>value</param>

	     	...
   </parameters>
   }</pre>
	 * @param form
	 * @return Document representing the form
	 */
	public Document parse(Form form) {
		return parse(form, "param");
	}
	
	/**
	 * Parse a Restlet URL Form and Convert it to simple XML
	 * Using the following format:
	 * <pre>
	 * {@code
     	<parameters>
	     	<paramName name='name'>value</paramName>
	     	<paramName name='name2'>value</paramName>
	     	
	     	...
   </parameters>}
   </pre>
	 * @param form
	 * @param childElementName the name of the elements to be used for the form parameters.
	 * @return Document representing the form
	 */
	public Document parse(Form form, String childElementName) {
		Element root = new Element("parameters");
		insertFormElements(root, form, childElementName);
		return new Document(root);
	}

	
    /**
     * Appends the parameters of a Form into an existing document--and root tag--with the specified child element name.
     * @param doc
     * @param form
     * @param childElementName
     * @return The updated document.
     */
    public Document add(Document doc, Form form, String childElementName) {
        // doc must have a root element; new children are appended after existing content.
        Element root = doc.getRootElement();
        insertFormElements(root, form, childElementName);
        return doc;
    }
	
	
	private void insertFormElements(Element root, Form form, String childElementName) {
		// A null form leaves the root unchanged, so parse yields an empty parameters element.
		if (form == null) return;
		for (Parameter curr : form) {
			// Each parameter becomes one child element, so duplicate names yield duplicate
			// children in form order.
			Element p =  new Element(childElementName).setAttribute("name", curr.getName()).addContent(curr.getValue());
			// A newline follows each child so the output reads one parameter per line.
			root.addContent(p).addContent("\n");
		}
		root.addContent("\n");	
	}
}
