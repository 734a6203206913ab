/*
 * Wraps JDOM documents, elements, attributes, comments, text and processing instructions as
 * NodeModel objects so templates can navigate them, and passes every other object to
 * DefaultObjectWrapper. SpyglassFreemarkerConfiguration installs it on each refresh.
 */
package com.cymelia.docushare.spyglass.ftl;

import com.cymelia.docushare.spyglass.ftl.jdom.NodeModel;

import freemarker.template.DefaultObjectWrapper;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import org.jdom.Attribute;
import org.jdom.Comment;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;

public class SpyglassObjectWrapper extends DefaultObjectWrapper {

    public SpyglassObjectWrapper() {
	super();
    }

    /*
     * @see freemarker.template.DefaultObjectWrapper#wrap(java.lang.Object)
     */
    @Override
    public TemplateModel wrap(Object obj) throws TemplateModelException {
	// Each branch casts to the class it just tested, so the matching NodeModel.wrap overload is
	// chosen at compile time; the checks run in order and the first match wins.
	if (obj instanceof Document) {
	    return NodeModel.wrap(Document.class.cast(obj));
	} else if (obj instanceof Element) {
	    return NodeModel.wrap(Element.class.cast(obj));
	} else if (obj instanceof Attribute) {
	    return NodeModel.wrap(Attribute.class.cast(obj));
	} else if (obj instanceof Comment) {
	    return NodeModel.wrap(Comment.class.cast(obj));
	} else if (obj instanceof Text) {
	    return NodeModel.wrap(Text.class.cast(obj));
	} else if (obj instanceof ProcessingInstruction) {
	    return NodeModel.wrap(ProcessingInstruction.class.cast(obj));
	}
	// null and all non-JDOM objects fall through to the default wrapping.
	return super.wrap(obj);
    }
}
