/*
 * Tests, as an XPath extension function on two atomic sequences, whether every string in the
 * second sequence also occurs in the first. call drains the first iterator into a HashSet, then
 * walks the second and stops at the first value missing from the set, so matching is exact,
 * case-sensitive string equality and duplicates on either side make no difference.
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

public class ContainsAll extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;

	@Inject
	public ContainsAll() {
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "containsAll");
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
		// Either argument may hold any number of items, including none, but each item is later
		// cast to StringValue.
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

		// An empty second sequence skips this loop and yields true; first (a, b) with second (b,
		// c) gives false at c.
		while (next != null) {
			String value = StringValue.class.cast(next).getStringValue();

			if (!firstSet.contains(value))
				return Value.asIterator(BooleanValue.get(false));

			next = arguments[1].next();
		}

		return Value.asIterator(BooleanValue.get(true));
	}

}
