/*
 * Wraps a Docushare server as a search wrapper: init turns the keyword list into a query and opens
 * or reuses a session, then computeQuery runs that query and turns each new document hit into a
 * FoundDocument. init must be called first, because computeQuery relies on the query and dsSession
 * it sets. For each accepted hit, computeQuery builds a DocushareRetriever and runs it through a
 * RetrieverManager with the shared search context before adding the document to the result list.
 */
package xerox.copyFinder.wrappers;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSTextMatchExp;

import java.net.MalformedURLException;
import java.net.URL;

import xerox.copyFinder.engine.objects.DocushareRetriever;
import xerox.copyFinder.engine.objects.DocushareSessionProfile;
import xerox.copyFinder.engine.objects.FoundDocument;
import xerox.copyFinder.engine.objects.FoundDocumentList;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.List;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.engine.objects.RetrieverManager;
import xerox.copyFinder.engine.objects.SearchContext;
import xerox.copyFinder.engine.objects.SearchingProfile;
import xerox.copyFinder.engine.objects.StandardWrapper;
import xerox.copyFinder.engine.objects.ThreadMonitor;
import xerox.copyFinder.exceptions.WrapperException;
import xerox.copyFinder.utils.Traces;

/**
* Interaction with XEROX Docushare search engine. It makes search in the Xerox docushare intranet to look for copies.
*
*/

public class Docushare extends StandardWrapper {

	/**
	* Query to be sent to the docushare search engine
	*/
	private DSQuery query;
	/**
	 * Kept from init so that each RetrieverManager in computeQuery gets the same search context.
	 */
	private SearchContext searchContext;

	/**
	 * Set only when init opens its own connection; stays null when the profile already supplies a
	 * session.
	 */
	private DSServer dsServer;
	private DSSession dsSession;

	private SearchingProfile searchingProfile;

	public Docushare(){
	}

	/**
	* Buid the query from keywordList, according to the documentation and sytax keyword expected by the DSQuery.
	* @param keywordList keywords used for building the query
	*/
	public void init( KeywordList keywordList, SearchContext searchContext, FoundDocumentList documentsAlreadyRetrieved, SearchingProfile searchingProfile ) throws WrapperException {

		// query building: putting all the keywords in DSQuery format
		int numberOfKeywords = keywordList.size();
		// One contains-expression per keyword; ANDing them below means a document must match every
		// keyword, e.g. "copy" and "finder" both.
		DSTextMatchExp[] containsQuery = new DSTextMatchExp[ numberOfKeywords ];
		for (int i = 0; i < numberOfKeywords; i++) {
			containsQuery[i] = DSQuery.contains( keywordList.getKeyword(i).getText() );
		}
		query = new DSQuery( DSQuery.and( containsQuery ) );
		query.setLimit(10);
		this.searchContext=searchContext;
		this.documentsAlreadyRetrieved = documentsAlreadyRetrieved;
		this.searchingProfile = searchingProfile;


		// connection with Docushare
		if( this.searchingProfile instanceof DocushareSessionProfile) {
			// the profile already holds an open session
			dsSession = ((DocushareSessionProfile)this.searchingProfile).getSession();
		}
		else {
			try {
				String server = this.searchingProfile.getServer().toString();

				// Normalises the location to have no leading slash and exactly one trailing slash,
				// e.g. "/docs" becomes "docs/". These changes are written back into the shared
				// profile.
				if (this.searchingProfile.getLocation().startsWith("/")) {
					this.searchingProfile.setLocation(this.searchingProfile.getLocation().substring(1,this.searchingProfile.getLocation().length()) );
				}
				if ( ! this.searchingProfile.getLocation().endsWith("/")) {
					this.searchingProfile.setLocation(this.searchingProfile.getLocation() + "/");
				}
				if (server.endsWith("/")) this.searchingProfile.setServer(new URL(server.substring(0,server.length()-1)));

				dsServer = DSFactory.createServer(searchingProfile.getFullAddress());
				dsSession = dsServer.createSession("Docushare",searchingProfile.getLogin(),searchingProfile.getPassword());
			}
			catch( DSException dse ) {
				// Every connection failure is reported as a WrapperException with code 3 and this
				// class name, whatever its cause.
				throw new WrapperException(3,getClass().getName(),dse.getMessage());
			}
			catch( MalformedURLException mue) {
				throw new WrapperException(3,getClass().getName(),mue);
			}
			catch( Exception e ) {
				throw new WrapperException(3,getClass().getName(),e);
			}
		}

	}

	/**
	* Make the search query.
	* @return FoundDocumentList returns all document that matches the keyword query
	*/
	public FoundDocumentList computeQuery() throws WrapperException {
		DSSearchResultSet set;
		DSResultIterator iterator;
		FoundDocumentList foundDocumentList;

		try {
			foundDocumentList = new FoundDocumentList();
			Traces.traceln2("search query is : "+query.toString());
			List list = new List();
			int comptResult=0;
			// Uses the session from init; it stays null if init was never called, and the
			// resulting exception is then wrapped below.
			set = dsSession.search(query);
			iterator = set.iterator();

			while ( iterator.hasNext() ) {
				DSResultItem result = iterator.nextObject();
				DSObject object = result.getObject();
				// Only document results are kept; other object types in the result set are skipped
				// silently.
				if ( object instanceof DSDocument ) {
					DSDocument docu = (DSDocument) object;
					// Documents whose handle is already known through exists are skipped, so
					// repeated searches do not add duplicates.
					if (!exists(docu.getHandle().toExternalForm()))
					{
						try {      
							docu.getContentType();
							String documentName = docu.getOriginalFileName();
							String summary = docu.getSummary();
							// Both a null and an empty summary are replaced by the placeholder
							// text.
							if ( summary==null || summary.length()==0 ) {
								summary = "Not available";
							}
							Traces.traceln2("+ "+docu.getHandle());
							FoundDocument foundDoc= new FoundDocument(new URL("http://"+docu.getHandle().toExternalForm()),documentName,summary);
							foundDoc.setSearchEngine("xerox.copyFinder.wrappers.Docushare");

							DocushareRetriever retrieverDoc = new DocushareRetriever(docu);
							RetrieverManager retrieverMngr= new RetrieverManager(foundDoc,searchContext,retrieverDoc);
							retrieverMngr.Run();
							foundDocumentList.add(foundDoc);
						}
						catch(Exception e){
							// A failure on one document drops only that document; the loop goes on
							// with the next result.
							System.out.println("document ignored "+e);
						}
					}
				}
			}
			// The timeout comes from the shared ObjectInitialization instance.
			ThreadMonitor threadMonitor = new ThreadMonitor(list, ObjectInitialization.sharedInstance(). getTimeout());
			threadMonitor.waitForThreadTermination();
			list.clear();
			return foundDocumentList;
		}
		catch(DSException dse) {
			// A Docushare error during the search gives an empty list instead of an exception; any
			// other error becomes a WrapperException with code 3.
			return (new FoundDocumentList());
		}
		catch( Exception e  ) {
			throw new WrapperException(3,getClass().getName(),e.getMessage());
		}
	}

}
