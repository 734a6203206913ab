/*
 * Exposes a one-string XPath extension function, named "removeClassFromHandle", that returns the
 * text after the last hyphen of its argument. The public call unwraps the first argument's string
 * and hands it to the private overload, which does the split without any injected collaborators.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class RemoveClassFromHandle extends PipelineFunctionCall
		implements ExtensionFunctionDefinition {

    private static final long serialVersionUID = -1L; 

	@Inject
	RemoveClassFromHandle() {
		super("removeClassFromHandle");
	}

	public int getMinimumNumberOfArguments() {
		return 1;
	}

	public int getMaximumNumberOfArguments() {
		return 1;
	}

	public SequenceType[] getArgumentTypes() {
		final SequenceType[] ret = { SequenceType.SINGLE_STRING };
		return ret;
	}

	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@SuppressWarnings("unchecked")
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
			throws XPathException {

		// Only the first item of the first argument is read, as the declared arity and type allow
		// one string.
		String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
		return Value.asIterator(new StringValue(call(arg1)));
	}

	private String call(String handle) throws WebSystemException {
		// For example, "a-b-42" gives index 3 and result "42", "abc" has no hyphen and comes back
		// unchanged, and "x-" yields the empty string.
		final int index = handle.lastIndexOf("-");
		return index == -1 ? handle
				: handle.substring(index + 1);
	}


}
