/*
 * Base for proxy objects that keep the VDFSession passed to their constructor and share one static
 * logger.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.impl.util.DSLogger;

import jp.co.beltelio.docushare.amber.VDFSession;

public abstract class VDFBaseProxyObject extends VDFProxyObjectImpl implements VDFProxyObject
{

	static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");
	
	protected VDFBaseProxyObject(VDFSession session) {
		this.session = session;
	}
	
	protected VDFSession getSession()
	{
		return session;
	}
	
	protected DSLogger getLogger() {
		return mLogger;
	}

	protected VDFSession session;

	protected String mFormName = null;
}
