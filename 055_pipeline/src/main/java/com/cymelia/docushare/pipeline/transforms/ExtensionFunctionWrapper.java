package com.cymelia.docushare.pipeline.transforms;

import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

/**
 * Wraps a com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition with a
 * net.sf.saxon.ExtensionFunctionDefinition
 * @see net.sf.saxon.lib.ExtensionFunctionDefinition
 */
public class ExtensionFunctionWrapper extends net.sf.saxon.lib.ExtensionFunctionDefinition {
	/**
	 * Every override delegates straight to this definition, so Saxon sees exactly what the
	 * repackaged interface reports.
	 */
	private final ExtensionFunctionDefinition functionDefn;
	
	/**
	 * The definition is stored as given; a null here fails only when Saxon first calls one of the
	 * getters.
	 */
	public ExtensionFunctionWrapper(ExtensionFunctionDefinition functionDefn) {
		this.functionDefn = functionDefn;
	}

	/**
	 * Get the name of the function
	 *
	 * @return the function name
	 */
	@Override
	public StructuredQName getFunctionQName() {
		return functionDefn.getFunctionQName();
	}

	/**
	 * Get the minimum number of arguments required
	 *
	 * @return the minimum number of arguments; usually zero or more
	 */
	@Override
	public int getMinimumNumberOfArguments() {
		return functionDefn.getMinimumNumberOfArguments();
	}

	/**
	 * Get the maximum number of arguments allowed
	 *
	 * @return the maximum number of arguments: usually the same as the minimum,
	 *         but may also be zero (meaning many or unlimited) or greater than the
	 *         minimum (for functions with optional arguments)
	 */
	@Override
	public int getMaximumNumberOfArguments() {
		return functionDefn.getMaximumNumberOfArguments();
	}

	/**
	 * Get the types of the arguments that the extension function expects. If
	 * there are optional arguments these will represent the most general type that
	 * is acceptable if the argument is supplied.
	 *
	 * @return an array of SequenceTypes, one for each expected argument: If the
	 *         minimum number of arguments is zero, the array must have at least one
	 *         entry so that the type can be used for checking a default value in
	 *         the stylesheet.
	 */
	@Override
	public SequenceType[] getArgumentTypes() {
		// The array goes through unchanged; if the minimum argument count is zero it still needs
		// at least one entry.
		return functionDefn.getArgumentTypes();
	}

	/**
	 * Get the actual return type given the static types of the arguments. This
	 * method is called at compile time to determine the type of the result of the
	 * function using information about the number of arguments and their types; it
	 * is also called at run-time exactly was the value that is returned when the
	 * function is referenced using the name function().
	 *
	 * @param suppliedArgumentTypes the static types of the supplied positional
	 *                              arguments to the function. These will match the
	 *                              types in the function signature if it is
	 *                              possible to do so by static type conversion
	 * @return the return type of the function
	 */
	@Override
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
		return functionDefn.getResultType(suppliedArgumentTypes);
	}

	/**
	 * Saxon reuses the returned call for all invocations, including concurrent ones, so the
	 * wrapped definition must hand back a call object that is safe to share across threads.
	 */
	@Override
	public ExtensionFunctionCall makeCallExpression() {
		return functionDefn.makeCallExpression();
	}
}
