package com.cymelia.docushare.documentconnector.search;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.Arrays;
import java.util.List;

public class DocushareSearch {

	public static boolean isNullOrEmpty(String str) {
		boolean boolValue = false;
		// A value of "0" counts as empty here, as do null and the empty string.
		if((str == null) || (str.length() == 0) || str.equals("0")) {
			boolValue = true;
		}
		
		return boolValue;
	}
	
	/**
	 * Searches the repository and populates the DSResult iterator object.
	 * @param session Docushare Session object
	 * @param searchDocClasses List of search classes, it is mandatory
	 * @param handleToSearchScope collection handles to search scope
	 * @param exp : This is a mandatory value. DSQueryExp object.
	 * @param maxResults maximum number of results
	 * @return the result iterator, or null if a mandatory value is missing or the search fails
	 */
	public static DSResultIterator search(DSSession session, List<String> searchDocClasses, List<String> handleToSearchScope, DSQueryExp exp, int maxResults) {
		DSResultIterator iter = null;
		DSCollectionScope scope = null;
		DSSortSpec spec[] = null;
		DSQuery q = null;
		String searchScope[] = null;
		
		try {
			// Without document classes there is nothing to search, so the method returns null
			// before any query is built.
			if (searchDocClasses == null) { return null; }
			
			// setup search scope
			searchScope = searchDocClasses.toArray(new String[0]);
			// With no handles given, the scope stays null and the query is built without a
			// collection scope.
			if (handleToSearchScope != null){
				DSHandle handle[] = new DSHandle[handleToSearchScope.size()];
				for(int cnt =0; cnt<handle.length; cnt++) {
					handle[cnt] = new DSHandle(handleToSearchScope.get(cnt));
				}
				
				scope = new DSCollectionScope(handle, true);
			}

			
			// get query to be authored
			if (exp == null) { return null; }
			// The sort spec is always null here, so results come back in whatever order the server
			// returns them.
			q = new DSQuery(exp, DSSelectSet.ALL_PROPERTIES, scope, searchScope, spec, maxResults);
			
			// run the authored ds query and return result iterator
			System.out.println("The Query: "+q);
			
			iter = session.search(q).iterator();
		}
		catch(Exception ex) {
			System.out.println("ERROR!! Exception while searching for the documents: ");
			ex.printStackTrace();
		}
		return iter;
	}
	
	/**
	 * Returns null if the server or session cannot be created.
	 */
	private static DSSession getDSSession() {
		DSSession session = null;
		try{
			session = DSFactory.createServer("localhost", 1099).createSession("DocuShare", "admin", "<password>");
		}catch(Exception e) {
			e.printStackTrace();
		}
		return session;
	}
	
	public static void main(String[] args) throws Exception {

		// If no session could be opened, this is null and the search fails inside its own try
		// block.
		DSSession session = getDSSession();
		String searchClass = "AgencyDocument";String searchKey = "*DxCodes002*";
		final List<String> searchDocClasses = Arrays.asList(searchClass);
		DSResultIterator iter = null;
		
		iter = search(session, searchDocClasses, null, null, 2);
		System.out.println("Iterator: "+iter.size());
	}

}
