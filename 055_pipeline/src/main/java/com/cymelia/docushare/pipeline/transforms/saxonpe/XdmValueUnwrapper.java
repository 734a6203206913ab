/*
 * Turns XDM values back into Java objects: nulls and non-XDM objects pass through, atomic values
 * become their Java value, nodes become the external object they wrap, and other XDM values return
 * unchanged.
 */
package com.cymelia.docushare.pipeline.transforms.saxonpe;

import com.google.inject.Inject;

import net.sf.saxon.s9api.XdmAtomicValue;
import net.sf.saxon.s9api.XdmNode;
import net.sf.saxon.s9api.XdmValue;

public class XdmValueUnwrapper {

	@Inject
	XdmValueUnwrapper() {
	}
	
	public Object unwrap(Object object) {
		if (object == null) return null;
		if (!(object instanceof XdmValue)) return object;
		XdmValue xdmValue = (XdmValue) object;
		if (xdmValue instanceof XdmAtomicValue) return ((XdmAtomicValue) xdmValue).getValue();
		if (xdmValue instanceof XdmNode) {
			Object externalNode = ((XdmNode) xdmValue).getExternalNode();
			if (externalNode != null) return externalNode;
			// A node with no external object, such as one built by Saxon itself, cannot be
			// unwrapped and throws.
			throw new RuntimeException(XdmValueUnwrapper.class.getSimpleName() +": unwrapped but don't know what to do with " + xdmValue.getClass() +"=" + xdmValue);
		}
		return xdmValue;
	}

}
