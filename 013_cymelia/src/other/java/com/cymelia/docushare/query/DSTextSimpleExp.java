package com.cymelia.docushare.query;

/**
 * Used to express a simple text pattern matching condition. This object
 * encodes the operator and pattern terms of the condition.
 *
 */
public class DSTextSimpleExp extends DSTextPatternExp {
  //--------------------------------------------------------------------------
  //
  // Constants.
  //
  /**
   * Operator term identifying no special treatment.
   */
  public static final int NONE = 0;
  /**
   * Operator term identifying stemmed matching.
   */
  public static final int STEM = 1;
  /**
   * Operator term identifying exact matching.
   */
  public static final int EXACT = 2;
  /**
   * Operator term identifying exact matching with case.
   */
  public static final int EXACTCASE = 3;

  //--------------------------------------------------------------------------
  //
  // Instance fields.
  //
  /**
   * The human-readable literal.
   */
  public final String literal;

  //--------------------------------------------------------------------------
  //
  // Constructors.
  //
  /**
   * Creates a new <code>DSTextSimpleExp</code> instance using the specified
   * operator and literal.
   *
   * @param operator operator
   * @param literal  literal
   */
  public DSTextSimpleExp(int operator, String literal) {
    super();
    // A null literal is rejected before the operator is checked, so a call with both arguments
    // invalid throws NullPointerException.
    if (literal == null) {
      throw new NullPointerException();
    }
    // Only NONE, STEM, EXACT and EXACTCASE (0 to 3) are accepted, so the operator field never
    // holds any other value.
    if (!isValidOperator(operator)) {
      throw new IllegalArgumentException("invalid operator: " + operator);
    }
    this.operator = operator;
    this.literal = literal;
  }

  //--------------------------------------------------------------------------
  //
  // DSQueryExpression implementation.
  //
  public void accept(DSQueryVisitor visitor) {
    // Double dispatch: the visitor learns the concrete expression type through the method it
    // receives.
    visitor.visitTextSimple(this);
  }

  //--------------------------------------------------------------------------
  //
  // Private methods.
  //
  /**
   * Returns true if the specified operator is valid.
   *
   * @param operator operator
   * @return true if valid
   */
  private boolean isValidOperator(int operator) {
    switch (operator) {
      case NONE:
      case STEM:
      case EXACT:
      case EXACTCASE:
        return true;
      default:
        return false;
    }
  }
}
