/*
 * Exposes a zero-argument XPath extension function, registered under the name passed to the
 * superclass, that returns the string "yes" or "no" depending on what the Events feature reports
 * for the content-rule class. Saxon invokes the public call, which delegates to the private one;
 * the Events instance is fetched from the provider on every invocation rather than kept in a
 * field.
 */
package com.cymelia.docushare.avalon.falcon.events.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Events;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class CanExpungeAll extends PipelineFunctionCall implements
		ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	private final Provider<Events> eventsProvider;

	@Inject
	CanExpungeAll(Provider<Events> eventsProvider) {
		super("haveTrashEventsForExpungeAll");
		this.eventsProvider = eventsProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		// Minimum and maximum are both zero, so the function accepts no arguments, and
		// getArgumentTypes returns an empty array to match.
		return 0;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 0;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		SequenceType r[] = {};
		return r;
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		// The arguments array is never read; the yes/no string is wrapped as a one-item sequence
		// for the XPath caller.
		return Value.asIterator(new StringValue(call()));
	}

	private String call() throws WebSystemException {
		Set<String> e = new HashSet<String>();
		e.add("com.cymelia.dsbu.events.falcon.restoreInitiated");
		e.add("com.cymelia.dsbu.events.elf.expungeInitiated");
		e.add("com.cymelia.dsbu.events.falcon.deleteInitiated");
		e.add("com.cymelia.dsbu.events.falcon.expungeAllInitiated");
		// Unlike the one-argument HaveTrashEvents, this passes null as the root handle and an
		// empty third set, and puts all four event names, including expungeAllInitiated, in the
		// fourth set.
		return (eventsProvider.get().haveEventsOnSubtree("com.cymelia.xcm.elf.ContentRule",
				null, Collections.<String> emptySet(), e) ? "yes" : "no");
	}

}
