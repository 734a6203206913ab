/*
 * Provides an XSLT function, and the Java method shortHandle, that keep only the text after the
 * last hyphen of a handle string. Both routes run the same private call, which reads no fields.
 * The result depends only on the argument.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class RemoveClassFromHandle extends TransformFunctionCall implements
		ExtensionFunctionDefinition {
	private static final long serialVersionUID = -1;

	@Inject
	RemoveClassFromHandle() {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources",
				"removeClassFromHandle");
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		String handle = StringValue.class
				.cast(arguments[0].next()).getStringValue();

		return Value.asIterator(new StringValue(call(handle)));
	}

	/**
	 * Lets Java callers get the same result as the XSLT function without building Saxon iterators.
	 */
	public String shortHandle(String handle) {
		return call(handle);
	}

	private String call(String handle) throws WebSystemException {
		// The cut is after the last hyphen, not the first. "a-b-42" gives "42", "abc" with no
		// hyphen is returned whole, and "abc-" gives an empty string.
		int index = handle.lastIndexOf("-");
		return index == -1 ? handle : handle.substring(index + 1);
	}
}
