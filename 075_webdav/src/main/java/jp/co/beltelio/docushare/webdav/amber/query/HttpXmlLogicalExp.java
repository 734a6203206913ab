/*
 * Joins several query expressions under one operator; the protected constructor restricts creation
 * to this package and subclasses.
 */
package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSQueryExp;

public class HttpXmlLogicalExp extends DSLogicalExp {
  protected HttpXmlLogicalExp(int operator, DSQueryExp[] expressions) {
    super(operator, expressions);
  }
}

// end HttpXmlLogicalExp.java
