/*
 * Saxon extension function named addEtagHeader that takes a tag string and a weak flag, builds a
 * Restlet Tag from them and sets it on the representation of the Stuple currently supplied by the
 * injected provider chain. The formatted tag goes back to the XPath caller. When no Stuple or
 * representation is available, nothing is set and an empty string is returned.
 */
package com.cymelia.docushare.spyglass.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.restlet.Stuple;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.resource.Tagger;
import com.cymelia.docushare.util.guice.MutableProvider;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.data.Tag;
import org.restlet.representation.Representation;

public class AddEtagHeader extends PipelineFunctionCall implements ExtensionFunctionDefinition {
	public int getMinimumNumberOfArguments() {
		return 2;
	}

	public int getMaximumNumberOfArguments() {
		return 2;
	}

	public SequenceType[] getArgumentTypes() {
		return new SequenceType[] { SequenceType.SINGLE_STRING, SequenceType.SINGLE_BOOLEAN };
	}

	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	/**
	 * Both parameters are declared as exactly one item, so only the first item of each argument
	 * iterator is read and cast.
	 */
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {
		String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
		boolean arg2 = BooleanValue.class.cast(arguments[1].next()).getBooleanValue();

		String value = call(arg1, arg2);
		// A null from the helper becomes the empty string, so the result still matches the
		// declared single-string type.
		return Value.asIterator(value == null ? StringValue.EMPTY_STRING : new StringValue(value));
	}

	private String call(String proposedTag, boolean isWeak) {
		Tag etag = new Tag(proposedTag, isWeak);

		// Each link in the chain (provider, Stuple and representation) is resolved at call time
		// and checked for null before the tag is set.
		MutableProvider<Stuple> stupleProvider = stupleProviderProvider.get();
		if (stupleProvider == null) {
			return null;
		}

		Stuple stuple = stupleProvider.get();
		if (stuple == null) {
			return null;
		}

		Representation representation = stuple.representation;
		if (representation == null) {
			return null;
		}

		representation.setTag(etag);

		return etag.toString();
	}

	@Inject
	AddEtagHeader(Provider<MutableProvider<Stuple>> stupleProviderProvider, Tagger tagger) {
		super("addEtagHeader");
		this.tagger = tagger;
		this.stupleProviderProvider = stupleProviderProvider;
	}

	private final Tagger tagger;
	private final Provider<MutableProvider<Stuple>> stupleProviderProvider;

	private static final long serialVersionUID = -1L;
}
