/*
 * Builds a template data model from the pipeline variables named in an element's export child.
 * Saxon values are unwrapped into plain Java objects, and attribute nodes are reduced to their
 * text.
 */
package com.cymelia.docushare.spyglass.pipeline.elements;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.PipelineOps;
import com.cymelia.docushare.pipeline.transforms.saxonpe.XdmValueUnwrapper;

import java.util.HashMap;
import java.util.Map;

import org.jdom.Attribute;
import org.jdom.Element;
import org.restlet.resource.ResourceException;

class ExportElement {

   private final XdmValueUnwrapper xdmValueUnwrapper;

   @Inject
   ExportElement(XdmValueUnwrapper xdmValueUnwrapper) {
      this.xdmValueUnwrapper = xdmValueUnwrapper;
   }

   Map<String, Object> getData(Element templateElement, PipelineOps pipeline)
         throws ResourceException {
      Map<String, Object> root = new HashMap<String, Object>();
      Map<String, ?> map = pipeline.getVariableMap();
      String exports = templateElement.getChildTextTrim(PipelineConstants.EXPORT);
      // With no export child, or an export child holding only whitespace, the result is an empty
      // map.
      if (exports != null && !exports.isEmpty()) {
         // Names are separated by whitespace, so "user  items" produces the keys user and items. A
         // name absent from the variable map is passed to unwrap as null.
         for (String varName : exports.split("\\s+")) {
            Object value = xdmValueUnwrapper.unwrap(map.get(varName));
            // Attribute nodes become their string value, so the template receives text instead of
            // a JDOM node.
            if (value instanceof Attribute) {
               value = ((Attribute)value).getValue();
            }
            root.put(varName, value);
         }
      }
      return root;
   }
}
