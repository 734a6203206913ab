package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.WrapperException;

/**
 * Represents a standard wrapper
 * A "Standard" manager is a manager that can search a list of keywords 
 * on a specific web site (google, …)
 * Each manager has to implement this class
 */
public abstract class StandardWrapper{
	
	protected FoundDocumentList documentsAlreadyRetrieved;
	
	/**
	 * This method has to be implemented.
	 * It will be called before the search process
	 * @param keywordsList The list of keywords to use for the search
	 * @param searchContext The context of the search
	 * @param alreadyRetrievedDocuments The list of all documents already retrieved
	 * @param searchingProfile The profile of the search done by the manager
	 * This provides information like when to stop the search.
	 * @throws WrapperException A wrapper exception can be thrown if the
	 * initialization has failed.
	 * @see SearchingProfile
	 */
	public abstract void init(KeywordList keywordsList, SearchContext searchContext, FoundDocumentList alreadyRetrievedDocuments, SearchingProfile searchingProfile) throws WrapperException;
	
	
	/**
	 * This method has to be implemented.
	 * It will be called when the search process will be done
	 * @return FoundDocumentList The documents found
	 * @throws WrapperException A wrapper exception can be thrown if the search
	 * process has failed.
	 */
	public abstract FoundDocumentList computeQuery() throws WrapperException;
	
	/**
	 * Tells whether a document with the given URL has already been retrieved
	 */
	protected boolean exists(String url){
		int numberOfDocument = documentsAlreadyRetrieved.size();
		for(int i=0; i<numberOfDocument; i++){
			if(((FoundDocument)documentsAlreadyRetrieved.getFoundDocument(i)).getURL().toString().equals(url)){
				return true;
			}
		}
		return false;
	}

}
