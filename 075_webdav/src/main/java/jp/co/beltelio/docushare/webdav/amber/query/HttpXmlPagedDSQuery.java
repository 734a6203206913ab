/*
 * Pairs a query with a page offset and a results count, set at construction and read back through
 * getters.
 */
package jp.co.beltelio.docushare.webdav.amber.query;

import com.cymelia.docushare.query.DSQuery;

/**
 * HttpXml用DSQueryラッパー. page情報を含む.
 */
public class HttpXmlPagedDSQuery {
  /**
   * The fields are package-private, so code in this package can read them directly.
   */
  DSQuery dsquery = null;
  int pageOffset = 0;
  int pageResults = 0;

  public HttpXmlPagedDSQuery(DSQuery dsquery, int pageOffset, int pageResults) {
    this.dsquery = dsquery;
    this.pageOffset = pageOffset;
    this.pageResults = pageResults;
  }

  public DSQuery getDSQuery() {
    return dsquery;
  }

  public int getPageOffset() {
    return pageOffset;
  }

  public int getPageResults() {
    return pageResults;
  }
}
