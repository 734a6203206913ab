/*
 * Tests, as an XPath extension function on two atomic sequences, whether they share no string
 * value. call loads the first sequence into a HashSet, then walks the second, returning false at
 * the first value found in the set and true once the second runs out.
 */
package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class EmptyIntersection extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;

	@Inject
	public EmptyIntersection() {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "emptyIntersection");
	}

	@Override
	public int getMinimumNumberOfArguments() {
		return 2;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 2;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		// Either argument may be empty, and each item is later cast to StringValue.
		return new SequenceType[] { SequenceType.ATOMIC_SEQUENCE, SequenceType.ATOMIC_SEQUENCE };
	}

	@Override
	public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_BOOLEAN;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {

		Set<String> firstSet = new HashSet<String>();

		Object next = arguments[0].next();

		while (next != null) {
			String value = StringValue.class.cast(next).getStringValue();

			firstSet.add(value);

			next = arguments[0].next();
		}

		// Loop through second set
		next = arguments[1].next();

		// Comparison is exact, case-sensitive string equality; first (a, b) with second (c, b)
		// gives false at b, while an empty first or second sequence gives true.
		while (next != null) {
			String value = StringValue.class.cast(next).getStringValue();

			if (firstSet.contains(value))
			{	
				// Found duplicate value in the intersection. Return false.
				return Value.asIterator(BooleanValue.get(false));
			}
			next = arguments[1].next();
		}
	
		// Found no duplicate in the intersection. Return true.
		return Value.asIterator(BooleanValue.get(true));
	}

}
