/*
 * Compares a named property against a numeric literal; the protected constructor keeps creation
 * within this package and subclasses.
 */
package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSNumberRelExp;

/**
 * DSNumberRelExp
 */
public class HttpXmlNumberRelExp
    extends DSNumberRelExp {

  protected HttpXmlNumberRelExp(int operator, String propname, Number literal) {
    super(operator, propname, literal);
  }
}
