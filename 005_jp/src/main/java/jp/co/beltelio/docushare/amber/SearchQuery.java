/*
 * Session data that can build a DSQuery for the given session.
 */
package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;

public abstract interface SearchQuery
  extends SessionData
{
  public abstract DSQuery createDSQuery(DSSession session)
    throws DSWebException;
}
