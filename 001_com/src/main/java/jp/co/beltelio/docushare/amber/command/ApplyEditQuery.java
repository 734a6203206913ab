/*
 * Saves edits to a saved query submitted from a web form. run requires the request handle to name
 * a DSSavedQuery and builds a new DSQuery from the request through CompoundQuery. It optionally
 * stores a displayed-properties preference on the object, then replaces the query, saves and
 * redirects to "Services" for the object. Repository errors during the write are rethrown as
 * DSWebSystemException.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSSavedQuery;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFPreferenceImpl;

public class ApplyEditQuery extends ApplyProps {
	public ApplyEditQuery() {
	}

	@Override
	public void run(WebRequest request) throws DSWebException, DSException {
		DSSession dssession = request.getDSSession();
		DSHandle handle = request.getHandle();
		if(handle == null)
			throw new DSWebIncompleteException("handle");
		// makeEmptyObject gives a typed object for the handle; any non-saved-query type, including
		// null, is rejected as "not_proper_object".
		DSObject dsobj = dssession.makeEmptyObject(handle);
		if(!(dsobj instanceof DSSavedQuery))
			throw new DSWebInfoException("not_proper_object");
		CompoundQuery query = new CompoundQuery(request);
		DSQuery dsquery = query.createDSQuery(dssession);
		String preference = getPropsStr(request);
                try {
                    //Save Preference
                    if(preference != null) {
                        VDFPreferenceImpl prefUtil = new VDFPreferenceImpl(request.getVDFSession());
                        prefUtil.setPreferenceProp(dsobj, preference);
                    }
                    ((DSSavedQuery)dsobj).changeQuery(dsquery);
                    dsobj.save();
                } catch (DSException e) {
                    throw new DSWebSystemException(e.getMessage(), e);
                }
		request.redirectTo("Services", dsobj.getHandle().toExternalForm());
	}
	
	/**
	 * Returns "search_selected_prop_values" only when "search_show_selected_props" equals "false",
	 * ignoring case. Example: "FALSE" returns the values, while "true" or a missing flag returns
	 * null and no preference is written.
	 */
	private String getPropsStr(WebRequest request){		
		String showProps = request.getParameter("search_show_selected_props");		
		if((showProps != null) && (showProps.equalsIgnoreCase("false"))){
			String propsStr = request.getParameter("search_selected_prop_values");
			return propsStr;
		}
		return null;
	}
}
