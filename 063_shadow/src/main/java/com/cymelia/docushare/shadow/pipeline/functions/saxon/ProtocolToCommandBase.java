/*
 * Exposes a one-argument XPath extension function, named "protocolToCommandBase" through the
 * superclass constructor, that takes a single string and returns a single string. The public call
 * unwraps the string from the first argument iterator and hands it to the private overload. That
 * overload passes it to Paths.protocolToCommandBase, so the conversion itself lives in Paths.
 */
package com.cymelia.docushare.shadow.pipeline.functions.saxon;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.Paths;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class ProtocolToCommandBase extends PipelineFunctionCall implements ExtensionFunctionDefinition {

  private static final long serialVersionUID = -1L; 

  private final Provider<Paths> pathsProvider;

  @Inject
  ProtocolToCommandBase(final Provider<Paths> pathsProvider) {
    super("protocolToCommandBase");
    this.pathsProvider = pathsProvider;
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
    final SequenceType[] ret = { SequenceType.SINGLE_STRING };
    return ret;
  }

  @Override
  public SequenceType getResultType(final SequenceType[] suppliedArgumentTypes) {
    return SequenceType.SINGLE_STRING;
  }

  @Override
  @SuppressWarnings("unchecked")
  public SequenceIterator<? extends Item> call(
      final SequenceIterator<? extends Item>[] arguments,
      final XPathContext xPathContext) throws XPathException {

    // Only the first item of the first argument is read, matching the single-string argument type
    // declared above.
    String arg1 = StringValue.class.cast(arguments[0].next()).getStringValue();
    return Value.asIterator(new StringValue(call(arg1)));
  }

  private String call(String href) throws WebSystemException {
    // A Paths instance is requested from the provider on every call instead of being kept in a
    // field.
    return pathsProvider.get().protocolToCommandBase(href);
  }

}
