/*
 * Compares a named property against a date literal; the protected constructor limits creation to
 * this package and subclasses.
 */
package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSDateRelExp;

import java.util.Date;

/**
 * DSDateRelExp
 */
public class HttpXmlDateRelExp
    extends DSDateRelExp {

  protected HttpXmlDateRelExp(int operator, String propname, Date literal) {
    super(operator, propname, literal);
  }
}
