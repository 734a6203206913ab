package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

/**
 * DSTextMatchExp
 */
public class HttpXmlTextMatchExp
    extends DSTextMatchExp {

  /**
   * The pattern is passed on to the superclass as a simple stemmed text expression.
   */
  protected HttpXmlTextMatchExp(int operator, String propname, String pattern) {
    super(operator, propname, new DSTextSimpleExp(DSTextSimpleExp.STEM, pattern));
  }
}
