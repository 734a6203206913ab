/*
 * Runs the ordinary search and turns any failure into an Office exception, so callers of this
 * command receive only those types.
 */
package jp.co.beltelio.docushare.amber.command;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebOfficeException;
import jp.co.beltelio.docushare.amber.DSWebOfficeIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebOfficeInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplySearchOffice extends ApplySearch {

	/*
	 * Runs the normal search and rethrows failures as Office exceptions.
	 */
	public void run( WebRequest request )
	throws DSWebException {
		// The incomplete and info cases are matched first so their message, key and arguments
		// carry over; the general clause wraps everything else, including DSException, in
		// DSWebOfficeException.
		try {
			super.run( request );
		}
		catch(DSWebIncompleteException incedx) {
			throw new DSWebOfficeIncompleteException(incedx.getMessage());
		}
		catch(DSWebInfoException infoex) {
			throw new DSWebOfficeInfoException(infoex.getMessageKey(), infoex.getArgs());
		}
		catch(Exception ex) {
			throw new DSWebOfficeException(ex);
		}
	}
}
