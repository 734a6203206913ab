/*
 * Creates a new saved-query object inside the container named by the request handle, and stores in
 * it the text of the query built from the request parameters. The properties start from ApplyAdd's
 * prototype for the class named in the "class" parameter. They are validated, and the access list
 * is chosen from the inherit setting before the object is created. The browser is then redirected
 * to the new object's Services page.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.query.DSQuery;

import jp.co.beltelio.docushare.amber.CompoundQuery;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class ApplySaveNewQuery implements WebCommand {

	protected static final String SEARCH_ID = "search_id";

	public void run(WebRequest request) throws DSWebException, DSException {
		CompoundQuery query = new CompoundQuery(request);
	    applySaveNewQuery(query, request);
	}

	protected void applySaveNewQuery(CompoundQuery query, WebRequest request) throws DSWebException, DSException {
		DSSession dssession = request.getDSSession();
		DSHandle dshandle = request.getHandle();

		// The handle names the parent container, so without it there is nowhere to place the
		// object and the request is rejected as incomplete.
		if (dshandle == null)
		    throw new DSWebIncompleteException("handle");

		String class_name = request.getParameter("class");
		DSClass dsclass = dssession.getDSClass(class_name);
		DSProperties dsproperties = ApplyAdd.createPrototype(request, dsclass);
	
		DSQuery dsquery = query.createDSQuery(dssession);
		
		// This is set before validateProps so that validation sees the query text among the
		// properties.
		dsproperties.setPropValue( "query_string", dsquery.toString() );

		ApplyAdd.validateProps(dsproperties);

		DSObject parent = dssession.makeEmptyObject(dshandle);
		DSAclEntry aacl[] = null;
		String inherit = request.getInherit();
		// A null inherit value, or any value other than the two handled here, leaves aacl null.
		// "owner" passes an empty entry list instead.
		if (inherit != null) {
		    if (inherit.equals("owner")) {
		  	aacl = new DSAclEntry[0];
		    } else if (inherit.equals("restrictWrite")) {
		      	DSAclEntry aacl1[] = parent.getAclEntries();
		      	if (aacl1 != null) {
		      	    // For restrictWrite, the parent's entries are edited as returned. Every
		      	    // principal except the domain principals for 1004 and 1005 loses bits 1, 2 and
		      	    // 0x10; for example, 0x17 becomes 0x04.
		      	    for (int k1 = 0; k1 < aacl1.length; k1++)
		      		if (!aacl1[k1].principal.equals(dssession.getDomainPrincipal(1004)) && !aacl1[k1].principal.equals(dssession.getDomainPrincipal(1005)))
		      	            aacl1[k1].permissions &= ~1 & ~2 & ~0x10;
		      	    aacl = aacl1;
		      	}
		    }
		}
		DSHandle newObjHandle = null;
		newObjHandle = dssession.createObject(dsproperties, "containment", parent, null, aacl);
        request.redirectTo("Services", newObjHandle.toString());
	}
}
