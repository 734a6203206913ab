package jp.co.beltelio.docushare.amber.vdf;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;
import jp.co.beltelio.docushare.amber.object.VDFBaseProxyObject;

/**
 * A script object representing the definitions (<code>&lt;define&gt;</code>) of one VDF, as
 * reached by "$local:name".  Only definitions of that VDF are seen, not the variables of the
 * surrounding scopes (see ContextObject).
 */
public class LocalObject extends VDFBaseProxyObject {

  VDFContext context;

  public LocalObject(VDFContext context) {
    super(context.getEnvironment());
    this.context = context;
  }

  /**
   * Calls the definition with the arguments: yields a closure over it.
   */
  public Object invoke(String name, Map formalArgs)
    throws VDFException, DSWebException
  {
    // Each call makes a new closure. An unknown name fails with VDFNoSuchMethodException, not
    // null.
    return new VDFClosure(lookupDefinition(name), context, formalArgs);
  }

  public Object invoke(String name) throws VDFException, DSWebException {
    // The call without arguments passes null as the formal arguments.
    return new VDFClosure(lookupDefinition(name), context, null);
  }

  private DefineElement lookupDefinition(String name) throws VDFException {
    DefineElement def = context.lookupDefinition(name);
    if (def == null) {
      throw new VDFNoSuchMethodException(name);
    }
    return def;
  }

  /**
   * The external form for the local definitions is the empty string.
   */
  public String toExternalForm() {
    return "";
  }
}
