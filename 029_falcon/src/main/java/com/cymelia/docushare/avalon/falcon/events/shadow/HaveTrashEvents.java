/*
 * Exposes a one-argument XPath extension function that takes a root handle string and returns
 * "yes" or "no" depending on what the Events feature reports for the content-rule class on that
 * handle's subtree. The public call reads the argument and hands it to the private call. The
 * private call builds the event-name sets and queries an Events instance fetched from the provider
 * on each invocation.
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

public class HaveTrashEvents extends PipelineFunctionCall implements
		ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	private final Provider<Events> eventsProvider;

	@Inject
	HaveTrashEvents(Provider<Events> eventsProvider) {
		super("haveTrashEventsOnSubtree");
		this.eventsProvider = eventsProvider;
	}

	@Override
	public int getMinimumNumberOfArguments() {
		// Exactly one argument is accepted, and getArgumentTypes declares it as a single string.
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	@Override
	public SequenceType[] getArgumentTypes() {
		SequenceType r[] = { SequenceType.SINGLE_STRING, };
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
		// Only the first item of the first argument is read and cast to StringValue to obtain the
		// handle text.
		String handle = StringValue.class.cast(arguments[0].next())
				.getStringValue();
		return Value.asIterator(new StringValue(call(handle)));
	}

	private String call(String rootHandle) throws WebSystemException {
		Set<String> e = new HashSet<String>();
		e.add("com.cymelia.dsbu.events.falcon.restoreInitiated");
		e.add("com.cymelia.dsbu.events.elf.expungeInitiated");
		e.add("com.cymelia.dsbu.events.falcon.deleteInitiated");
		// The restore, expunge and delete event names go in the third set and only
		// expungeAllInitiated in the fourth. This is the reverse of CanExpungeAll, which leaves
		// the third set empty and puts all four names in the fourth.
		return (eventsProvider.get().haveEventsOnSubtree("com.cymelia.xcm.elf.ContentRule",
				rootHandle, e, Collections.singleton("com.cymelia.dsbu.events.falcon.expungeAllInitiated")) ? "yes" : "no");
	}

}
