/*
 * Saves the current search as a new SavedQuery object. The query is rebuilt from the request
 * parameters, and its string form is stored as query_string on a prototype from ApplyAdd. The
 * object is created with no parent container and no explicit access entries. The browser is then
 * sent to the Services page for the new object's Location.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplySaveCurrentSearch extends ApplyAdd implements WebCommand {

	
	public void run(WebRequest request) throws DSWebException, DSException {

		DSSession dssession = request.getDSSession();
        DSClass dsclass = dssession.getDSClass("SavedQuery");
        DSProperties dsproperties = createPrototype(request, dsclass);

        String url = null;
        
        CompoundQuery query = new CompoundQuery(request);
	    DSQuery dsquery = query.createDSQuery(dssession);
        url = dsquery.toString();

        dsproperties.setPropValue("query_string", url);
        DSHandle newObjHandle = null;
              // Passing null for the parent and for the access list is what separates this from
              // ApplySaveNewQuery, which places the object under a handle.
              newObjHandle = dssession.createObject(dsproperties, "containment", null, null, null);

        request.redirectTo("Services", new String[] { newObjHandle.toExternalForm(), "Location" });
		
	}


}
