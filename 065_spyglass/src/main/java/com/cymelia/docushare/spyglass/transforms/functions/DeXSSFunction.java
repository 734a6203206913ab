/*
 * Exposes DeXSS cleaning to Saxon transforms as an XPath extension function named dexss that takes
 * one string. Saxon reads the arity and types from the getters below. call then reads the single
 * string argument, passes it to the session's DeXSSFeature, and wraps the cleaned text in a
 * one-item sequence.
 */
package com.cymelia.docushare.spyglass.transforms.functions;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.transforms.functions.TransformFunctionCall;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.tree.iter.SingletonIterator;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;

/**
 * Function to handle xss processing in xsl or in other transformations.
 * Signature is (string):string
 * For instance, adds 'tmp value at body/row (string):
 * <para>
 * &lt;xsl:variable name="tmp" select="functions:dexss($data)" /&gt;
 * &lt;xsl:element name="body"&gt;
 * 	  &lt;xsl:element name="row"&gt;$tmp&lt;/xsl:element&gt;
 * &lt;/xsl:element&gt;
 */
public class DeXSSFunction extends TransformFunctionCall implements ExtensionFunctionDefinition {
	
	private static final long serialVersionUID = -1L;
	private static final String LOCAL_NAME = "dexss";
	
	/**
	 * A provider is used instead of the feature itself, so each call gets the session-scoped
	 * DeXSSFeature current at call time rather than one fixed at construction.
	 */
	private final Provider<DeXSSFeature> deXSSFeatureProvider;

	@Inject
	DeXSSFunction(Provider<DeXSSFeature> deXSSFeatureProvider) {
		super("x", "http://dexss.org/2012/dexss", LOCAL_NAME);
		this.deXSSFeatureProvider = deXSSFeatureProvider;
	}

	/**
	 * Minimum and maximum are both 1, so the function takes exactly one argument.
	 */
	@Override
	public int getMinimumNumberOfArguments() {
		return 1;
	}

	@Override
	public int getMaximumNumberOfArguments() {
		return 1;
	}

	private static final SequenceType [] argumentTypes = { SequenceType.SINGLE_STRING };

	@Override
	public SequenceType[] getArgumentTypes() {
		return argumentTypes;
	}

	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return SequenceType.SINGLE_STRING;
	}

	@Override
	public SequenceIterator<? extends Item> call(
			SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
			throws XPathException {
		/** the original string to be xss protected **/
		String original = StringValue.class.cast(arguments[0].next()).getStringValue();
		// Through xss_safe_value, null or empty input comes back as an empty string, and input
		// made only of letters, digits and whitespace comes back unchanged.
		return SingletonIterator.makeIterator(
				new StringValue(deXSSFeatureProvider.get().xss_safe_value(original)));
	}

}
