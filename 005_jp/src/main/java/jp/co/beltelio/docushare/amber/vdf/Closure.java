/*
 * Deferred content that can either write itself to a writer or return itself as a string.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.VDFException;

interface Closure {

  void print(Writer pout) throws VDFException, DSWebException, IOException;
  String eval() throws VDFException, DSWebException;
}
