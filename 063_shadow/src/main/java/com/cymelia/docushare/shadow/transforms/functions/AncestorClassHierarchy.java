package com.cymelia.docushare.shadow.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.features.Schema;

import java.util.ArrayList;
import java.util.List;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.ListIterator;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * XPath extension ancestorHierarchyClasses(className): returns the class and the classes that
 * descend from it through the schema's 'ancestor' fields, as a sequence of strings (the
 * counterpart of eventScopeHierarchyClasses, which follows the event scope).
 */
public class AncestorClassHierarchy extends TransformFunctionCall implements ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1;

	private final Provider<Schema> schemaProvider;

	@Inject
	public AncestorClassHierarchy(Provider<Schema> schemaProvider) {
		// The namespace URI and the local name together identify the function; changing either
		// breaks every stylesheet that calls it.
		super("", "http://www.cymelia.com/2011/docushare/extensions/resources", "ancestorHierarchyClasses");
		this.schemaProvider = schemaProvider;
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
		// Exactly one string is declared, so call reads a single item from arguments[0].
		return new SequenceType[] { SequenceType.SINGLE_STRING };
	}

	@Override
	public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
		// An atomic sequence allows an empty result when the hierarchy gives no classes.
		return SequenceType.ATOMIC_SEQUENCE;
	}

	@Override
	public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext) throws XPathException {
		String className = StringValue.class.cast(arguments[0].next()).getStringValue();
		List<StringValue> classes = new ArrayList<StringValue>();
		// The Schema is fetched on each call rather than held, so the current binding is used.
		// Result order follows the schema's list.
		for (String c : schemaProvider.get().getClassHierarchyUsingAncestor(className)) {
			classes.add(new StringValue(c));
		}
		return new ListIterator(classes);
	}
}
