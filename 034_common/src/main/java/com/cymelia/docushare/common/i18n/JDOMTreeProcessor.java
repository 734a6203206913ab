/*
 * Rewrites a copy of a JDOM element tree by passing every attribute value and every Text and CDATA
 * value through an abstract string transform. The constructor clones the input, so the caller's
 * tree is not touched. process() then recurses into child elements, replacing each content node in
 * place. Subclasses supply process(String), while comments, processing instructions and entity
 * references pass through unchanged unless their hooks are overridden.
 */
package com.cymelia.docushare.common.i18n;

import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;
import java.util.ListIterator;

import org.jdom.Attribute;
import org.jdom.CDATA;
import org.jdom.Comment;
import org.jdom.Content;
import org.jdom.Element;
import org.jdom.EntityRef;
import org.jdom.ProcessingInstruction;
import org.jdom.Text;

public abstract class JDOMTreeProcessor {

  private Element input;

  public JDOMTreeProcessor(Element input) {
    // All later work mutates this clone, so calling process() twice runs the transform a second
    // time over already-processed values.
    this.input = (Element) input.clone();
  }

  public Element process() {
    return process(input);
  }

  protected Element process(Element element) {
    processAttributes(JDOMUtil.getAttributes(element));
    // Attributes are handled before child content, each in document order.
    processMixedContent(getContents(element));
    return element;
  }

  private void processMixedContent(List<Content> mixedContent) {
    ListIterator<Content> i = mixedContent.listIterator();
    while (i.hasNext()) {
      Object o = i.next();
      if (o instanceof Text) {
        // ListIterator.set puts the result at the same position in the live content list, so node
        // order is kept.
        i.set(process((Text) o));
      } else if (o instanceof CDATA) {
        i.set(process((CDATA) o));
      } else if (o instanceof Comment) {
        i.set(process((Comment) o));
      } else if (o instanceof Element) {
        // Recursion reaches every nested element, and each returns the same object after its own
        // values were rewritten.
        i.set(process((Element) o));
      } else if (o instanceof ProcessingInstruction) {
        i.set(process((ProcessingInstruction) o));
      } else if (o instanceof EntityRef) {
        i.set(process((EntityRef) o));
      }
    }
  }

  /* Override these templates. */

  protected abstract String process(String s);

  /* Do not override these templates. */

  private void processAttributes(List<Attribute> attributes) {
    for (Attribute attribute : attributes) {
      attribute.setValue(process(attribute.getValue()));
    }
  }

  /* Override these templates to change behavior. */

  protected Comment process(Comment comment) {
    return comment;
  }

  protected ProcessingInstruction process(ProcessingInstruction pi) {
    return pi;
  }

  protected EntityRef process(EntityRef entityRef) {
    return entityRef;
  }

  protected Text process(Text text) {
    final String value = text.getValue();
    final String newvalue = process(value);
    // When the transform leaves the value unchanged the original node is kept, and a new Text is
    // made only if the value changed.
    if (value.equals(newvalue)) {
      return text;
    } else {
      return new Text(newvalue);
    }
  }

  protected CDATA process(CDATA cdata) {
    final String value = cdata.getValue();
    final String newvalue = process(value);
    if (value.equals(newvalue)) {
      return cdata;
    } else {
      return new CDATA(newvalue);
    }
  }

  // Utility methods

  private List<Content> getContents(Element element) {
    // getContent is typed as a raw List, hence the unchecked cast. The list is live, so edits
    // through it change the element.
    @SuppressWarnings("unchecked")
    List<Content> contents = element.getContent();
    return contents;
  }
}
