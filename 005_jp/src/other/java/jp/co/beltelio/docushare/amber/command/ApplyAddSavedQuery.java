package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSProperties;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIllegalFormatException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

/**
 * Process Apply Add form that adds a child object to a collection.
 */
public class ApplyAddSavedQuery extends ApplyAdd {
	// クエリー保持フラグ
	private static final String USE_LAST_QUERY = "use_last_query";
	// デフォルトのクエリー
	 private static final String DEFAULT_QUERY = "nresults=\"20\"\nobject_type=\"Collection\",\"Document\",\"Version\"\n";
	/**
	 * Run Apply Add form that adds a child object to a collection.
	 *
	 * @param request the http servlet request
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	public void  run(WebRequest request) throws DSWebException, DSException {
		// The new object is created before the redirect target is chosen, so both branches receive
		// its handle.
		DSHandle    handle  = doApplyAdd(request);
		
		// This reads the last query again without checking the use_last_query flag, so Services
		// can be chosen even when the object was saved with DEFAULT_QUERY.
		String queryStr = request.getLastQuery();
		
		if (queryStr != null) {
			request.redirectTo("Services", handle.toExternalForm());
		} else { // otherwise, EditQuery to fill in search parameters
			request.redirectTo("EditQuery", handle.toExternalForm());
		}
	}

	/**
	 * Do Apply Add form that adds a child object to a collection.
	 *
	 * @param request the http servlet request
	 * @return handle of new object
	 * @exception DSWebException error processing command
	 * @exception DSException DocuShare error
	**/
	public DSHandle doApplyAdd(WebRequest request)
		throws DSWebException, DSException
	{
		// The return value is not kept; the call is made only for whatever it does inside the
		// request.
		request.getArguments();

		DSSession   dssession   = request.getDSSession();
		DSHandle    parent_h    = request.getHandle();
		if (parent_h == null) {
			throw new DSWebIncompleteException("handle");
		}

		DSObject    parent_cand = dssession.makeEmptyObject(parent_h);
		// The handle has to name a Collection, because the cast to DSCollection below depends on
		// this check.
		if (!parent_cand.isTypeOf("Collection")) {
			throw new DSWebIllegalFormatException("handle");
		}

		DSCollection parent     = (DSCollection)parent_cand;

		String      classname   = (String)request.getParameter("class");
		DSClass     dsclass     = dssession.getDSClass(classname);
		DSProperties
		props = null;
		props = createPrototype(request, dsclass);

		String queryStr	= null;
		String			useLastQuery = (String) request.getParameter(USE_LAST_QUERY);
		// Only the exact string "true" turns this on; any other value, or none, falls back to
		// DEFAULT_QUERY.
		if (useLastQuery != null	&& useLastQuery.equals("true")	) {
			queryStr = request.getLastQuery();
		}
		
		if (queryStr != null) {
			props.setPropValue("query_string", queryStr);

		} else { // otherwise, start from the default query
			// query_string is always overwritten here, so whatever createPrototype copied from the
			// request for it never survives.
			props.setPropValue("query_string", DEFAULT_QUERY );
		}
		
		// check the required parameter
		validateProps(props);

		DSAclEntry[] inherited_acls = null;
		String         inherit_s    = request.getInherit();
		// Only the exact value "false" passes an empty ACL array; null leaves createObject to
		// handle inheritance itself.
		if (inherit_s != null && inherit_s.equals("false")) {
			inherited_acls = new DSAclEntry[0]; // no acl to inject
		}
		
		DSHandle handle = dssession.createObject(props,
												 "containment",
												 parent, null, inherited_acls);

		return handle;
	}

	/**
	 * Create props prototype of specified class from request params.
	 *
	 * @param request the http servlet request
	 * @param dsclass class description
	 * @return the filled-in prototype
	 * @exception DSWebException command generation error
	 * @exception DSException DocuShare error
	**/
	public static DSProperties createPrototype(WebRequest request,
											   DSClass    dsclass)
		throws DSException, DSWebException
	{
		DSProperties props = dsclass.createPrototype();

		DSPropDesc[] propdescs = dsclass.getPropDescs();
		for (int i = 0; i < propdescs.length; i++) {

			if (propdescs[i].isReadOnly()) {
				continue; // skip read-only params
			}

			// Read-only properties are skipped before this point, so the request can never set
			// them.
			Object prop_v = request.getParameter(propdescs[i]);
			// A null or empty value for query_string still falls through, so setPropValue is
			// called with that null or empty value.
			if (prop_v == null || prop_v.equals("")) {
				// query_string is always set, even when empty
				if (!propdescs[i].getName().equals("query_string") ) {
					if (propdescs[i].isRequired()) {
						//要求されてて空白だったらエラーを表示する
						throw new DSWebIncompleteException(propdescs[i].getName());
					}
					continue; // otherwise skip non-required
				}
			}

			String name = propdescs[i].getName();
			try {
				// When the value cannot be stored, the setter's IllegalArgumentException is
				// reported as a format error naming the property.
				props.setPropValue(name, prop_v);
			} catch (IllegalArgumentException iex) {
				throw new DSWebIllegalFormatException(name);
			}
		}

		return props;
	}
}
