/*
 * Minimal contract for an object that can render itself as one external string.
 */
package jp.co.beltelio.docushare.amber.object;

import jp.co.beltelio.docushare.amber.DSWebException;

public interface VDFProxyObject
{

	public abstract String toExternalForm()
        throws DSWebException;
}
