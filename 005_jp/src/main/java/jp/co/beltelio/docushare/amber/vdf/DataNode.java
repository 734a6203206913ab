/*
 * Plain text node whose stored string is returned unchanged by print, resolve and toString. No
 * context is consulted, so the same text comes out every time.
 */
package jp.co.beltelio.docushare.amber.vdf;

import java.io.IOException;
import java.io.Writer;

final class DataNode implements VDFNode {

  // ================================================================
  // Instance variables
  // ================================================================

  String data;

  // ================================================================
  // Initialization and setup
  // ================================================================

  public DataNode(String data) {
    this.data = data;
  }

  // ================================================================
  // Public functions
  // ================================================================

  public void print(Writer pout, VDFContext content) throws IOException {
    pout.write(data);
  }

  public String resolve(VDFContext content) {
    return data;
  }

  public String toString() {
    return data;
  }
}
