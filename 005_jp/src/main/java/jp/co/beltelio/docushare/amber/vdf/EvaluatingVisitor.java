package jp.co.beltelio.docushare.amber.vdf;

import com.cymelia.docushare.DSAuthenticationException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSInvalidLicenseException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebAuthenticationException;
import jp.co.beltelio.docushare.amber.DSWebAuthorizationException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebInvalidLicenseException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFEvaluateException;
import jp.co.beltelio.docushare.amber.VDFException;
import jp.co.beltelio.docushare.amber.VDFNoSuchMethodException;
import jp.co.beltelio.docushare.amber.VDFNotFoundException;
import jp.co.beltelio.docushare.amber.VDFParseException;
import jp.co.beltelio.docushare.amber.object.VDFEnclosingObject;
import jp.co.beltelio.docushare.amber.object.VDFProxyObject;
import jp.co.beltelio.docushare.amber.object.VDFProxyObjectImpl;
import jp.co.beltelio.docushare.amber.vdf.parser.DefaultVisitor;
import jp.co.beltelio.docushare.amber.vdf.parser.ParseException;
import jp.co.beltelio.docushare.amber.vdf.parser.SimpleNode;
import jp.co.beltelio.docushare.amber.vdf.parser.VDFAttributeParser;

/** This visitor interprets the parse tree. */
public final class EvaluatingVisitor extends DefaultVisitor
{
  // ======================================================================
  // Fields
  // ======================================================================

  /** Contains dynamic environment information. */
  VDFContext context;

  // The following are temporary storage for the values of binary 
  // arguments that have undergone the evaluateBinaryArgs method.
  
  /** The right integer value from the last call to evaluateBinaryArgs. */
  int rIntValue;
  
  /** The left integer value from the last call to evaluateBinaryArgs. */
  int lIntValue;
  
  /** Currently unused. */
  int currentValue;

  /** The VDFAttributeParser used to parse tag attributes. */
  VDFAttributeParser vdfAttributeParser;

  // ======================================================================
  // Constructors
  // ======================================================================

  /** Construct this EvaluatingVisitor which will use the specified
   * Context to evaluate. */
  public EvaluatingVisitor(VDFContext context)
  {
    this.context = context;
  }

  
  // ======================================================================
  // Visitor methods
  // ======================================================================

  /** Evaluate the mixed text/expression node. */
  protected Object cdata(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;

    int numChildren = self.jjtGetNumChildren();
    // A single child keeps its result without a buffer. A null result becomes "", matching the
    // multi-child case where nulls are skipped.
    if (numChildren == 1)
    {
      SimpleNode child = (SimpleNode)self.jjtGetChild(0);
      result = child.accept(this, data);
      if (result == null)
      {
        result = "";
      }
      else if (!(result instanceof String))
      {
        result = convertToString(result);
      }
      else
      {
        result = (String)result;
      }
    }
    else
    {
      StringBuffer resultStringBuffer = new StringBuffer();
      for (int i=0; i<numChildren; i++)
      {
        SimpleNode child = (SimpleNode)self.jjtGetChild(i);
        result = child.accept(this, data);
        // Null children add nothing, so "a", null, "b" gives "ab".
        if (result != null)
        {
          if (!(result instanceof String))
          {
            result = convertToString(result);
          }
          else
          {
            result = (String)result;
          }
          resultStringBuffer.append((String)result);
        }
      }
      result = resultStringBuffer.toString();
    }
    return result;
  }

  /** Invokes the node's getInfo method to return the literal string
    value */
  protected Object literal(SimpleNode self, Object data)
    throws VDFEvaluateException
  {
    return self.getInfo();
  }

  /** Evaluate the node and return the result. */
  protected Object localReference(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;

    LocalObject localData = new LocalObject(context);
    SimpleNode child = (SimpleNode)self.jjtGetChild(0);
    result = child.accept(this, localData);
    return result;
  }

  /** Evaluate the node and return the result. */
  protected Object viewdefReference(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    VDF vdf = null;
    Object result;

    SimpleNode child = (SimpleNode)self.jjtGetChild(0);
    String vdfName = (String)child.accept(this, data);
    
    try
    {
      vdf = context.lookupVDF(vdfName);
    }
    catch (VDFException ve)
    {
      throw ve;
    }
    catch (DSWebException de)
    {
      // Lookup failures other than VDFException are reported as not found, with the original
      // message kept.
      throw new VDFNotFoundException(vdfName + " " + de.getMessage());
    }

    if (vdf == null)
    {
      throw new VDFNotFoundException(vdfName);
    }
    else
    {
      // Without a following reference, a closure over the other view definition's root is returned
      // unevaluated. It shares this request's environment and request object.
      if (self.jjtGetNumChildren() == 1)
      {
        result = new VDFClosure(vdf.getRoot(), 
                                new VDFContext(vdf, 
                                               context.getEnvironment(),
                                               context.getRequestObject()),
                                null);
      }
      else
      {
        // if there is a reference after the viewdef reference, then
        // evaluate its result
        child = (SimpleNode)self.jjtGetChild(1);
        // The trailing reference is evaluated against a fresh context for the named view
        // definition, not the current one.
        LocalObject localData = new LocalObject(
          new VDFContext(vdf, context.getEnvironment(), 
                         context.getRequestObject()));
        result = child.accept(this, localData);
      }
    }
    return result;
  }

  /** Return the request object. */
  protected Object requestReference(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;
    SimpleNode child = (SimpleNode)self.jjtGetChild(0);
    result = child.accept(this,context.getRequestObject());
    return result;
  }

/** Evaluates the reference against the default object looked up from
    the context, or returns the default object itself if there is no
    reference sequence.
    */
  protected Object qualifiedContextReference(SimpleNode self, 
                                             Object data) 
    throws VDFException, DSWebException
  {
    // This throws when no default object is bound, even if the expression has no reference
    // sequence.
    Object itemOfInterest = context.lookup("__default_object__");
    if (itemOfInterest == null)
    {
      throw new VDFEvaluateException("no_default_context");
    }
    if (self.jjtGetNumChildren() == 0)
    {
      // no reference sequence means that they just want the default
      // object
      return itemOfInterest;
    }
    else
    {
      // use the default as the context object for this reference
      // sequence
      SimpleNode child = (SimpleNode)self.jjtGetChild(0);
      return child.accept(this, itemOfInterest);
    }
  }

  /** Evaluate the node and return the result. */
  protected Object contextReference(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;

    ContextObject contextData = new ContextObject(context);
    SimpleNode child = (SimpleNode)self.jjtGetChild(0);
    result = child.accept(this, contextData);
    return result;
  }

  /** Evaluate the node and return the result. */
  protected Object referenceSequence(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result = data;

    SimpleNode child;
    int numChildren = self.jjtGetNumChildren();
    for (int i=0; i<numChildren; i++)
    {
      child = (SimpleNode)self.jjtGetChild(i);
      // Each segment is evaluated against the result of the previous one. For example, in a.b.c, b
      // is invoked on the result of a.
      result = child.accept(this, result);
    }
    return result;
  }

  /** Evaluate the node and return the result. */
  protected Object referenceSegment(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;

    SimpleNode child = (SimpleNode)self.jjtGetChild(0);
    String identifier = (String)child.accept(this, data);
    
    // A null target, for example a method that returned null earlier in a reference chain, fails
    // here with the identifier name.
    if (data == null) {
        System.out.println("EvaluatingVisitor.referenceSegment " +
                           "found no such method: " + identifier);
        throw new VDFNoSuchMethodException(identifier);
    }
    else if (data instanceof VDFProxyObjectImpl)
    {
      VDFProxyObjectImpl itemOfInterest = (VDFProxyObjectImpl)data;
      // safe to call invoke
      try
        {
          // One child means the call has no arguments. A second child is an expression list
          // evaluated into a Map of names to values.
          if (self.jjtGetNumChildren() == 1)
            {
              result =  itemOfInterest.invoke(identifier);
            }
          else
            {
              // otherwise, it is an expression list (only other total
              // child count possible)
              child = (SimpleNode)self.jjtGetChild(1);
              // The argument map is built against the same target object passed in as data.
              Map argmap = (Map)child.accept(this, data);
              result =  itemOfInterest.invoke(identifier, argmap);
            }
          
        }
      catch (DSAuthorizationException e) 
        {
          throw new DSWebAuthorizationException(e.getMessage(), e);
        }
      catch (DSAuthenticationException e) 
        {
          throw new DSWebAuthenticationException(e.getMessage(), e);
        }
      catch (DSInvalidLicenseException e) 
        {
          throw new DSWebInvalidLicenseException(e.getMessage(), e);
        }
      catch (DSException e) 
        {
          // Only these two error codes get dedicated exceptions. Any other DSException becomes a
          // DSWebSystemException that keeps the cause.
          if (e.getErrorCode() == 2702) 
            {
              throw new DSWebInfoException("invalid_query_expression");
            }
          else if (e.getErrorCode() == 2706) 
            {
              throw new DSWebIncompleteException(e.getMessage());
            }
          throw new DSWebSystemException(e.getMessage(), e);
        }
      
      return result;
    }
    else
    {
      System.out.println("EvaluatingVisitor.referenceSegment " +
                         "found data wasn't a VDFProxyObjectImpl: " +
                         identifier + " (it was a " +
                         data.getClass().getName() + ")");

      throw new VDFNoSuchMethodException(identifier);
    }
  }

  /** Evaluate the node and return the result. */
  protected Object expressionList(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {

    SimpleNode child;
    int numChildren = self.jjtGetNumChildren();
    Map argMap = new HashMap();
    for (int i=0; i<numChildren; i++)
    {
      child = (SimpleNode)self.jjtGetChild(i);
      // A duplicate argument name keeps the last value, as HashMap.put replaces it.
      child.accept(this, argMap);
    }
    return argMap;
  }

  protected Object assignmentExpression(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    SimpleNode child;
    // Here data must be the Map created by expressionList; entries are added to it in place.
    Map argMap = (Map)data;
    
    child = (SimpleNode)self.jjtGetChild(0);
    String argumentName = (String)child.accept(this, data);
    if (self.jjtGetNumChildren() == 1)
    {
      // No associated value
      argMap.put(argumentName, "");
    }
    else
    {
      child = (SimpleNode)self.jjtGetChild(1);
      Object argumentValue = child.accept(this, data);
      // Closures are resolved before invoke, so the callee gets a String and not an unevaluated
      // closure.
      if (argumentValue instanceof VDFClosure)
      {
        argumentValue = ((VDFClosure)argumentValue).resolve();
      }
      argMap.put(argumentName, argumentValue);
    }
    return argMap;
  }

  /** Return the identifier's information as a string by invoking the getInfo
   * method. */
  protected Object identifier(SimpleNode self, Object data)
    throws VDFEvaluateException
  {
    return self.getInfo();
  }
  
  /** Return the string's information by invoking the getInfo method.
   * If the string contains $ references, it is parsed as CDATA with the
   * context's VDFAttributeParser and the result is evaluated. */
  protected Object string(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    Object result;

    // String.valueOf turns a null info into the text "null".
    String origString = String.valueOf(self.getInfo());
    // Initial check for empty string
    if (origString.equals(""))
    {
      result = origString;
    }
    else if (origString.indexOf("$") == -1)
    {
      // Check to see if the string contains any variables at all
      result = origString;
    }
    else
    {
      // The string contains references, so parse and evaluate it.
      VDFAttributeParser vdfAttributeParser = context.getVDFAttributeParser();
      // The parser is reused from the context and reset to this string. A nested string evaluated
      // during parseCDATA would reset it again.
      vdfAttributeParser.ReInit(origString);
      try
      {
        SimpleNode rootNode = vdfAttributeParser.parseCDATA();
        // The nested CDATA is evaluated with null data. String.valueOf turns a null result into
        // the text "null", though cdata itself never returns null.
        result = String.valueOf(rootNode.accept(this, null));
      }
      catch (ParseException pe2)
      {
        throw new VDFParseException(pe2);
      }
    }
    return result;
  }

  /** Return the integer node's information by invoking the getInfo
   * method. */
  protected Object integer(SimpleNode self, Object data)
  {
    return self.getInfo();
  }
  
  protected Object and(SimpleNode self, Object data)
    throws VDFException, DSWebException
  {
    SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
    SimpleNode rNode = (SimpleNode)self.jjtGetChild(1);
    // The && short-circuits, so the right node is not evaluated when the left is false.
    return (convertToBoolean(lNode) && convertToBoolean(rNode)) 
      ? Boolean.TRUE : Boolean.FALSE;
  }
    
  protected Object or(SimpleNode self, Object data)
    throws VDFException, DSWebException
    {
      SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
      SimpleNode rNode = (SimpleNode)self.jjtGetChild(1);
      // The right node is evaluated only when the left is false, because of the && on the negated
      // values.
      return (!convertToBoolean(lNode) && !convertToBoolean(rNode))
        ? Boolean.FALSE : Boolean.TRUE;
    }

    protected Object not(SimpleNode self, Object data)
      throws VDFException, DSWebException
    {
      SimpleNode fNode = (SimpleNode)self.jjtGetChild(0);
      return (!convertToBoolean(fNode))
        ? Boolean.TRUE : Boolean.FALSE;
    }

    /** This could be broken down into 6 more routines but it's more
     * concise this way and less redundant.
     */
    protected Object comparison(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
      SimpleNode opNode = (SimpleNode)self.jjtGetChild(1);
      SimpleNode rNode = (SimpleNode)self.jjtGetChild(2);
      Object lvalue = lNode.accept(this, data);
      Object rvalue = rNode.accept(this, data);

      lvalue = peelObject(lvalue);
      rvalue = peelObject(rvalue);

      // Widening is done so an Integer and a Long of equal value compare equal and can be ordered.
      // Without it, equals would be false and compareTo would throw ClassCastException.
      if ((lvalue instanceof Long) && (rvalue instanceof Integer))
      {
        rvalue = new Long(((Integer)rvalue).longValue());
      }
      else if ((lvalue instanceof Integer) && (rvalue instanceof Long))
      {
        lvalue = new Long(((Integer)lvalue).longValue());
      }

      int operator = opNode.getId();

      // Operator ids 22 and 25 take the areEqual path, which converts types. Every other id needs
      // two mutually Comparable values.
      if (operator == 22)
      {
        // Use custom areEqual method, which peels VDFClosures off
        // as necessary.
        return (areEqual(lvalue, rvalue)) ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (operator == 25)
      {
        // Use custom areEqual method, which peels VDFClosures off
        // as necessary.
        return (!areEqual(lvalue, rvalue)) ? Boolean.TRUE : Boolean.FALSE;
      }
      else
      {
        int result = 0;
        if ((lvalue instanceof Comparable) && (rvalue instanceof Comparable))
        {
          try
          {
            // Values of unrelated Comparable types, such as a String and an Integer, make
            // compareTo throw ClassCastException. That is reported as invalid_expr.
            result = ((Comparable)lvalue).compareTo(rvalue);
          }
          catch (ClassCastException cce)
          {
            throw new VDFEvaluateException("invalid_expr");
          }

          switch (operator) 
          {
            case 20:
              return (result < 0) ? Boolean.TRUE : Boolean.FALSE;
            case 21:
              return (result > 0) ? Boolean.TRUE : Boolean.FALSE;
            case 23:
              return (result >= 0) ? Boolean.TRUE : Boolean.FALSE;
            case 24:
              return (result <= 0) ? Boolean.TRUE : Boolean.FALSE;
            case 25:
              return (result != 0) ? Boolean.TRUE : Boolean.FALSE;
            default:
              throw new VDFEvaluateException("invalid_expr");
          }
        }
        else
        {
          throw new VDFEvaluateException("invalid_expr");
        }
      }
    }

    // Booleans are passed through; integers, strings and other objects
    // are turned into Booleans.
    protected Object condition(SimpleNode self, Object data) 
      throws VDFException, DSWebException 
    {
      SimpleNode child = (SimpleNode)self.jjtGetChild(0);
      Object result = child.accept(this, data);
      result = peelObject(result);
      // Unlike convertToBoolean, a String here becomes false unless it reads "true", and any
      // non-null object counts as true.
      if (result instanceof Boolean)
      {
        return result;
      }
      else if (result instanceof Integer)
      {
        Integer i = (Integer)result;
        return (i.intValue() != 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      else if (result instanceof String)
      {
        return Boolean.valueOf((String)result);
      }
      else
      {
        return (result != null) ? Boolean.TRUE : Boolean.FALSE;
      }
    }

    /** Return the left and right values from evaluateBinaryArgs added
     * together, or, failing that, join them as strings if either is a
     * string.  Otherwise an exception is thrown. */
    protected Object add(SimpleNode self, Object data) 
      throws VDFException, DSWebException 
    {
      SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
      SimpleNode rNode = (SimpleNode)self.jjtGetChild(1);

      
      // When this is true, lIntValue and rIntValue hold the operands. For example, 2 and "3" give
      // Integer 5, while "a" and 3 fall back to joining as strings, giving "a3".
      if (evaluateBinaryArgs(self))
      {
        // Plain int arithmetic wraps on overflow. For example, Integer.MAX_VALUE + 1 gives
        // Integer.MIN_VALUE.
        return new Integer(lIntValue + rIntValue);
      }
      else
      {
        // Let's see if we can join two strings together.  Remember
        // that for what we're doing here, a string surrounded in
        // apostrophes ("'") will still look like a string, it will
        // just contain apostrophes.
        Object lvalue = lNode.accept(this, data);
        Object rvalue = rNode.accept(this, data);
        lvalue = peelObject(lvalue);
        rvalue = peelObject(rvalue);
        // Only one side needs to be a String. The other side goes through convertToString, so null
        // becomes "" and a closure is resolved.
        if ((lvalue instanceof String) || (rvalue instanceof String))
        {
          return convertToString(lvalue) + convertToString(rvalue);
        }
        else
        {
          throw new VDFEvaluateException("invalid_expr");
        }
      }
    }

    /** Perform the subtraction on the results of evaluateBinaryArgs */
    protected Object sub(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      if (evaluateBinaryArgs(self))
      {
        return new Integer(lIntValue - rIntValue);
      }
      else 
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }
    
    /** Multiply by the value from evaluateBinaryArgs */
    protected Object mul(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      if (evaluateBinaryArgs(self))
      {
        return new Integer(lIntValue * rIntValue);
      }
      else
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }
    
    /** Divide by the value from evaluateBinaryArgs */
    protected Object div(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      if (evaluateBinaryArgs(self))
      {
        // A zero right operand throws ArithmeticException from the division itself; it is not
        // wrapped in a VDFEvaluateException. The same applies to the % in mod.
        return new Integer(lIntValue / rIntValue);
      }
      else
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    /** Compute the modulus of the value from evaluateBinaryArgs */
    protected Object mod(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      if (evaluateBinaryArgs(self))
      {
        return new Integer(lIntValue % rIntValue);
      }
      else
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    /** Do the electronic version of making an argument negative */
    protected Object minus(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      SimpleNode child = (SimpleNode)self.jjtGetChild(0);
      // Only an Integer is accepted, with no peeling of closures. 0 - MIN_VALUE wraps back to
      // MIN_VALUE.
      Object value = child.accept(this, null);
      if (value instanceof Integer)
      {
        return new Integer(0 - ((Integer)value).intValue());
      }
      else
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    protected Object joinString(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      throw new VDFEvaluateException("invalid_expr");
    }

    /** Tack all the enclosed data into an ArrayList and return that. */
    protected Object tuple(SimpleNode self, Object data)
      throws VDFException, DSWebException
    {
      int length = self.jjtGetNumChildren();
      ArrayList list = new ArrayList(length);
      for (int i=0; i<length; i++)
      {
        SimpleNode child = (SimpleNode)self.jjtGetChild(i);
        list.add(child.accept(this, data));
      }
      return list;
    }

    protected Object inCheck(SimpleNode self, Object data) 
      throws VDFException, DSWebException
    {
      SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
      SimpleNode rNode = (SimpleNode)self.jjtGetChild(1);
      
      // Note the null as the data for the accept calls below.  We 
      // don't wish anyone upstream to assume that they can meddle in the
      // domains of what we're doing down here.
      Object lvalue = lNode.accept(this, null);
      Object rvalue = rNode.accept(this, null);
      lvalue = peelObject(lvalue);
    
      // Only a List is accepted on the right; a tuple node evaluates to an ArrayList.
      if (rvalue instanceof List)
      {
        List list = (List)rvalue;
        Iterator iterator = list.iterator();
        while (iterator.hasNext())
        {
          Object element = iterator.next();
          element = peelObject(element);
          // element.equals is called on each peeled element, so a null element in the list throws
          // NullPointerException.
          if (element.equals(lvalue))
          {
            return Boolean.TRUE;
          }
        }
        // no match, so return false
        return Boolean.FALSE;
      }
      else
      {
        // right value wasn't a List
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    /** This decomposes the arguments to binary operators and stuffs
     * the values into the fields lIntValue and rIntValue so that each
     * of the binary operators needn't duplicate code to get at these
     * values.  Each node is accepted with a null data.
     */
    private boolean evaluateBinaryArgs(SimpleNode self) 
      throws VDFException, DSWebException
    {
      SimpleNode lNode = (SimpleNode)self.jjtGetChild(0);
      SimpleNode rNode = (SimpleNode)self.jjtGetChild(1);
      
      // Note the null as the data for the accept calls below.  We 
      // don't wish anyone upstream to assume that they can meddle in the
      // domains of what we're doing down here.
      Object lvalue = lNode.accept(this, null);
      Object rvalue = rNode.accept(this, null);
      lvalue = peelObject(lvalue);
      rvalue = peelObject(rvalue);
      Integer lInteger = null, rInteger = null;
      
      if (lvalue instanceof Integer)
      {
        lInteger = (Integer)lvalue;
        // Both fields are written before the mixed-type checks below, so a later parse can
        // overwrite only the side that was a String; an Integer side keeps the value set here.
        lIntValue = lInteger;
      }
      
      if (rvalue instanceof Integer)
      {
        rInteger = (Integer)rvalue;
        rIntValue = rInteger;
      }
      
      if ((lInteger != null) && (rInteger != null))
      {
        // Both were integers
        return true;
      }

      try
      {
        // Only one side may be a String. Two Strings, or any other type, fall through and return
        // false, which is what lets add try string joining instead.
        if ((rInteger != null) && 
            (lvalue instanceof String))
        {
          // Right is an integer, left String, so turn left into
          // integer.  If this fails, it throws NumberFormatException
          lIntValue = Integer.parseInt((String)lvalue);
          return true;
        }

        if ((lInteger != null) &&
            (rvalue instanceof String))
        {
          // Left is an integer, and right String, so turn right into
          // integer.  If this fails, it throws NumberFormatException
          rIntValue = Integer.parseInt((String)rvalue);
          return true;
        }
      }
      catch (NumberFormatException nfe)
      {
        // A String that is not a whole decimal number, such as "12a" or "", ends here with false,
        // not an exception. add then joins as strings, while sub, mul, div and mod throw
        // invalid_expr.
        return false;
      }

      // Hmm, the mix didn't match anything that worked, so for now,
      // return false.
      return false;
    }

    /**
     * Non-zero Integers are true. Strings, null and any other type throw invalid_expr after
     * logging to stdout.
     */
    private boolean convertToBoolean(SimpleNode self)
      throws VDFException, DSWebException
    {
      Object value = self.accept(this, null);
      Object originalValue = value;
      value = peelObject(value);
      
      if (value instanceof Integer)
      {
        Integer integerValue = (Integer)value;
        return (integerValue.intValue() != 0);
      }
      else if (value instanceof Boolean)
      {
        Boolean boolValue = (Boolean)value;
        return boolValue.booleanValue();
      }
      else
      {
        // Any other value cannot be used as a boolean.
          System.out.println("EvaluatingVisitor.convertToBoolean croaked.  " +
                             "original value: " + originalValue);
          System.out.println("EvaluatingVisitor.convertToBoolean croaked.  " +
                             "peeled to: " + value);
          System.out.println("EvaluatingVisitor.convertToBoolean croaked.  " +
                             "class was: " +
                             (value == null ? "null" : value.getClass().getName()));
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    /** This compares two objects and sees if they match.  A null
     * parameter matches only null.  Closures are resolved, and if one
     * side is a Boolean or a String the other side is converted to
     * that type before the objects are compared with equals. */ 
    boolean areEqual(Object lvalue, Object rvalue)
      throws VDFException, DSWebException
    {
      if (lvalue == null)
      {
        return (rvalue == null);
      }
      else if (rvalue == null)
      {
        return false;
      }
      else if (lvalue.equals(rvalue))
      {
        // The basic case will be if they really truly the same, 
        // so optimize for that here
        return true;
      }
      else if (lvalue instanceof VDFClosure)
      {
        lvalue = ((VDFClosure)lvalue).resolve();
      }

      if (rvalue instanceof VDFClosure)
      {
        rvalue = ((VDFClosure)rvalue).resolve();
      }

      // Now turn the lvalue or rvalue into Booleans or Strings if
      // needed.
      if (lvalue instanceof Boolean)
      {
        // The other side must be a Boolean, a String or an Integer, or invalid_expr is thrown. For example,
        // Integer 1 against TRUE is equal.
        rvalue = convertToBoolean(rvalue);
      }
      else if (rvalue instanceof Boolean)
      {
        lvalue = convertToBoolean(lvalue);
      }

      // Any non-String side is stringified with toString or toExternalForm. For example, Integer 5
      // equals "5".
      if (lvalue instanceof String)
      {
        rvalue = convertToString(rvalue);
      }
      else if (rvalue instanceof String)
      {
        lvalue = convertToString(lvalue);
      }
      return lvalue.equals(rvalue);
    }
    
    /** Converts the argument object's value into a native Java Boolean */
    Boolean convertToBoolean(Object value)
      throws VDFEvaluateException
    {
      // This overload takes an already-evaluated value. The SimpleNode overload evaluates a node
      // and accepts Integer or Boolean.
      if (value instanceof Boolean)
      {
        return (Boolean)value;
      }
      else if (value instanceof String)
      {
        return Boolean.valueOf((String)value);
      }
      else if (value instanceof Integer)
      {
        Integer integerValue = (Integer)value;
        return (integerValue.intValue() != 0) ? Boolean.TRUE : Boolean.FALSE;
      }
      else
      {
        throw new VDFEvaluateException("invalid_expr");
      }
    }

    /** Convert the argument into a String class */
    private String convertToString(Object object)
      throws VDFException, DSWebException
    {
      if (object == null)
      {
        return "";
      }
      else if (object instanceof String)
      {
        return (String)object;
      }
      else if (object instanceof VDFClosure)
      {
        // Closures are resolved on every conversion; nothing here caches the result.
        return ((VDFClosure)object).resolve();
      }
      else if (object instanceof VDFProxyObject)
      {
        return ((VDFProxyObject)object).toExternalForm();
      }
      else
      {
        return object.toString();
      }
    }
    
    /** If the argument is a VDFClosure, return its resolved value; if it
     * is a VDFEnclosingObject, pull out the result of its
     * getEnclosedObject method call.
     */
    private Object peelObject(Object object)
      throws VDFException, DSWebException
    {
      // A resolved closure is returned as-is and is not further unwrapped, even if it is an
      // enclosing object.
      if (object instanceof VDFClosure)
      {
        return ((VDFClosure)object).resolve();
      }

      if (object instanceof VDFEnclosingObject)
      {
        object = ((VDFEnclosingObject)object).getEnclosedObject();
      }
      return object;
    }
    
}
