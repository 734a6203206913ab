/*
 * Exposes a one-argument XPath extension function, registered under the name "verifyPassword",
 * that checks a password for the current user. Saxon hands the single string argument to the
 * public call method, which passes it to the private call. That method takes the user handle from
 * the injected provider and asks PasswordVerifier whether the handle and password match. The
 * answer comes back to the stylesheet as one boolean item. The provider is asked again on every
 * evaluation, so the handle checked is whatever it supplies at that moment.
 */
package com.cymelia.docushare.avalon.falcon.ldap.shadow;

import com.google.inject.Inject;
import com.google.inject.Provider;
import com.cymelia.docushare.pipeline.functions.saxon.PipelineFunctionCall;
import com.cymelia.docushare.pipeline.transforms.ExtensionFunctionDefinition;
import com.cymelia.docushare.shadow.error.WebSystemException;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;

import net.sf.saxon.expr.XPathContext;
import net.sf.saxon.om.Item;
import net.sf.saxon.om.SequenceIterator;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.BuiltInAtomicType;
import net.sf.saxon.value.BooleanValue;
import net.sf.saxon.value.SequenceType;
import net.sf.saxon.value.StringValue;
import net.sf.saxon.value.Value;

public class VerifyPassword extends PipelineFunctionCall implements ExtensionFunctionDefinition {

  private static final long serialVersionUID = -1L;

  private final PasswordVerifier passwordVerifier;
  private final Provider<UserHandleProvider> userHandleProvider;

  @Inject
  VerifyPassword(Provider<UserHandleProvider> userHandleProvider, PasswordVerifier passwordVerifier) {
    super("verifyPassword");
    this.userHandleProvider = userHandleProvider;
    this.passwordVerifier = passwordVerifier;
  }

  public int getMinimumNumberOfArguments() {
     return 1;
  }

  public int getMaximumNumberOfArguments() {
     return 1;
  }

  @Override public SequenceType[] getArgumentTypes() {
    return new SequenceType[] { SequenceType.SINGLE_STRING };
  }

  @Override public SequenceType getResultType(SequenceType[] suppliedArgumentTypes) {
     return SequenceType.SINGLE_BOOLEAN;
  }

  @Override public SequenceIterator<? extends Item> call(SequenceIterator<? extends Item>[] arguments, XPathContext xPathContext)
      throws XPathException {
    // Only the first item of the argument sequence is read, and it is cast to a string value, in
    // line with the SINGLE_STRING argument type declared above.
    String password = ((StringValue) arguments[ 0].next()).getStringValue();
    // The boolean is wrapped as an xs:boolean atomic value and returned as a one-item iterator,
    // matching the SINGLE_BOOLEAN result type.
    return Value.asIterator(new BooleanValue(call( password), BuiltInAtomicType.BOOLEAN));
  }

  private boolean call(String password) throws WebSystemException {
    // The handle comes from the provider's UserHandleProvider on each call rather than being
    // stored when the function is built.
    return passwordVerifier.validateUser(userHandleProvider.get().get(), password);
  }
}
