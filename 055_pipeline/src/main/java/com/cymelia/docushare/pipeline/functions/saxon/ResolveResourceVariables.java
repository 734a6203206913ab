package com.cymelia.docushare.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.VariableResolver;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

import org.restlet.routing.Template;

/**
 * This is an extension function that can be called from XSL to resolve and
 * replace variables within a resource string.  For example with Variable code
 * "dim" in scope, a resource-variable method of "GET" and bundles x and y in
 * scope with bundle-attribute "foo", then the string
 * "/svcl/{dim}/bundle/{x:foo}/{y:foo}" would be resolved to
 * "/svcl/w300h200/bundle/mybundlex1/mybundley2".
 * 
 * For any variable that is not available (e.g. {z:bar} where no bundle "z" is
 * available or doesnt have "bar" attribute), that variable will be removed
 * from the string.
 * 
 *  The input is expected to be a simple string whereas the output is of the
 *  type (java) String.
 */
public class ResolveResourceVariables extends PipelineFunctionCall implements
		ExtensionFunctionDefinition {

	private static final long serialVersionUID = -1L;
	
	private final Provider<VariableResolver> variableResolverProvider;
	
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
		return(new SequenceType[] { SequenceType.SINGLE_STRING });
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return(SequenceType.SINGLE_STRING);
	}

	@Inject
	ResolveResourceVariables(Provider<VariableResolver> variableResolverProvider) {
		super("resolveResourceVariables");
		this.variableResolverProvider = variableResolverProvider;
	}

	@Override
	public SequenceIterator<? extends Item> call(final SequenceIterator<? extends Item>[] arguments,
			XPathContext xPathContext) throws XPathException {
		// The SINGLE_STRING argument type means Saxon supplies exactly one string item, so the
		// first next() is taken without a null check.
		StringValue input = StringValue.class.cast(arguments[0].next());
		String inputString = input.getStringValue();
		return(Value.asIterator(new StringValue(call(inputString))));
	}

	/**
	 * Core operation on a single resource.
	 * 
	 * @param resource
	 * @return The resource with variables within {} replaced.
	 */
	private String call(String resource) {
		// Each call parses the resource string into a new Template, so no template state carries
		// over between calls.
		Template t = new Template(resource);
		// A fresh resolver is fetched from the provider on every call, so variables reflect the
		// scope that is current at call time and not the scope at injection.
		return(t.format(variableResolverProvider.get()));
	}
}
