package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;

/**
 * DSTextMatchExp
 */
public class HttpXmlTextMatchExp
    extends DSTextMatchExp {

  /**
   * The pattern argument is not passed on; the superclass always receives a null pattern
   * expression.
   */
  protected HttpXmlTextMatchExp(int operator, String propname, String pattern) {
    super(operator, propname, (DSTextPatternExp) null);
  }
}
