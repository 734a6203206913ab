package jp.co.beltelio.docushare.amber;

import org.xml.sax.Locator;

/**
 * ProblemTracker is used by subsystems to gather and collate 
 * exception types to return to the callers.
 */
public interface ProblemTracker {
	/**
	 * Records where processing is so later reports can include getLocation.
	 */
	public abstract void setLocator(String wsdEid, String args, Locator locator);
	public abstract String getLocation();
	/**
	 * Both overloads turn a problem into a VDFException for the caller.
	 */
	public abstract VDFException reportProblem(RuntimeException err);
	public abstract VDFException reportProblem(VDFException err);

}
