package jp.co.beltelio.docushare.amber.vdf;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;
import jp.co.beltelio.docushare.amber.VDFNoSuchVariableException;
import jp.co.beltelio.docushare.amber.object.VDFBaseProxyObject;

/**
 * A script object representing a <code>VDFContext</code>.
 */
public class ContextObject extends VDFBaseProxyObject {

  VDFContext context;

  public ContextObject(VDFContext context) {
    super(context.getEnvironment());
    this.context = context;
  }

  /**
   * "Invoke" a variable name as if it were a method.  A name bound to a
   * <code>&lt;define&gt;</code> yields a closure over it; any other
   * value is not invocable.
   *
   * @param name The name of the variable.
   * @param formalArgs A map of formal names to actual arguments.
   * @exception VDFException is thrown if an error occurs
   * @exception DSWebException is thrown if an error occurs
   */
  public Object invoke(String name, Map formalArgs)
    throws VDFException, DSWebException
  {
    // lookupObject throws rather than returning null, so an unknown name never reaches the
    // instanceof test.
    Object varValue = lookupObject(name);
    if (varValue instanceof DefineElement) {
      DefineElement def = (DefineElement) varValue;
      // Only a define element can be called with arguments; any other bound value is rejected as a
      // missing method.
      return new VDFClosure(def, context, formalArgs);
    }
    else {
      throw new VDFNoSuchMethodException(name);
    }
  }

  /**
   * Unlike the argument form, a value that is not a define element is returned as is instead of
   * raising an error.
   */
  public Object invoke(String name) throws VDFException, DSWebException {
    Object obj = lookupObject(name);

    // If the name is a define element, wrap it in a VDFClosure
    // without arguments.  Otherwise just return the value.
    //
    if (obj instanceof DefineElement) {
      return new VDFClosure((DefineElement) obj, context, null);
    }
    else {
      return obj;
    }
  }

  // Lookup a variable name in the VDFContext.
  //
  private final Object lookupObject(String name)
    throws VDFException, DSWebException
  {
    // Look up the definition and return the definition.
    //
    Object obj = context.lookup(name);
    // A null lookup result is treated as an undefined name, so a variable bound to null cannot be
    // told apart from a missing one.
    if (obj == null) {
      System.out.println
        ("ContextObject.lookupObject: " +
         "failed to find an object by this name: " +
         name);
      throw new VDFNoSuchVariableException(name);
    }
    return obj;
  }

  /**
   * The external form for a context is the empty string.
   *
   * @return The empty string ("").
   */
  public String toExternalForm() {
    return "";
  }
}
