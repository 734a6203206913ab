package com.cymelia.docushare.search.verity;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.search.SearchException;
import com.cymelia.docushare.search.SearchFactory;
import com.cymelia.docushare.search.SearchServer;

/**
 * The search factory service provider.
 */
public class SearchFactorySpiImpl implements SearchFactory.SearchFactorySpi {

    static DSCategory cat = (DSCategory) DSCategory.getInstance(SearchFactorySpiImpl.class);
	
    /**
     * Initialize the search server.
     * @param serverSpec Server spec for search.
     * @param env  Server info passed on to the search server.
     */
    public SearchServer createServer(String serverSpec, Object env) throws DSException {
		// Any failure from building the search server, checked or unchecked, is logged and
		// rethrown as a SearchException carrying the original cause, so callers only ever see a
		// DSException subtype.
		try {
			return com.cymelia.docushare.search.verity.VSearchServer.getVSearchServer(serverSpec, env);
		} catch (Exception ex) {
            cat.error("SearchFactorySpiImpl.createServer : exception: " + ex);
            throw new SearchException(DSException.CAUGHT_EXCEPTION, ex);
        }
    }

}
