package com.cymelia.docushare.pipeline.transforms;

import net.sf.saxon.lib.ExtensionFunctionCall;
import net.sf.saxon.om.StructuredQName;
import net.sf.saxon.value.SequenceType;

/**
 * Repackage Saxon ExtensionFunctionDefinition to make it harder to call
 * some details of Saxon's implementation. <br>
 * 
 * @see net.sf.saxon.lib.ExtensionFunctionDefinition
 */
public interface ExtensionFunctionDefinition {

	/**
	 * Get the QName of the function
	 * 
	 * @return the function name
	 */
	public StructuredQName getFunctionQName();

	/**
	 * Get the minimum number of arguments required
	 * 
	 * @return the minimum number of arguments; usually zero or more
	 */
	public int getMinimumNumberOfArguments();

	/**
	 * Get the maximum number of arguments allowed
	 * 
	 * @return the maximum number of arguments: usually the same as the minimum,
	 *         but may also be zero (meaning many or unlimited) or greater than the
	 *         minimum (for functions with optional arguments)
	 */
	public int getMaximumNumberOfArguments();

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
	public SequenceType[] getArgumentTypes();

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
	public SequenceType getResultType(SequenceType[] suppliedArgumentTypes);

	/**
	 * Preallocate the instance that will be used to make calls to the function
	 * during query evaluation or stylesheet execution.
	 *
	 * @return the instance of ExtensionFunctionCall that will be used to make calls
	 *         to the native method. The same ExtensionFunctionCall is used for all
	 *         calls (including multithreaded calls) to the external function, so
	 *         any context-specific information must be held in the
	 *         ExtensionFunctionDefinition itself.
	 */
	public ExtensionFunctionCall makeCallExpression();
}
