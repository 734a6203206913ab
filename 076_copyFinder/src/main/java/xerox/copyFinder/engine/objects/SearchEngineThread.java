package xerox.copyFinder.engine.objects;

import java.lang.reflect.Constructor;

import xerox.copyFinder.exceptions.ObjectException;

/** This class is the thread in charge of retrieving the list of found documents with a particular search engine
 * The engine itself (class) is a StandardWrapper and it has to have the following constructor and methods : <br>
 *  <br> - a constructor with no arguments<br>
 *  <br> - a method init that takes 4 arguments of the following Class : KeywordList, SearchContext, FoundDocumentList and SearchingProfile<br>
 *  <br> - a method computeQuery that executes the query  : no arguments, return a FoundDocumentList<br>
 *
 */

public final class SearchEngineThread extends Thread implements ThreadInterface {
    
    private Builder builder;
    
    private SearchEngine searchEngine;
    
    private KeywordList keywordList;
    
    private StandardWrapper wrapperObject;
    
    private FoundDocumentList foundDocumentList ;
    
    /**
     * Uses the same codes as RetrieverManager: 6 before start, 5 running, 4 done, 7 failed.
     */
    private int status = 6 ;
    
    private FoundDocumentList documentsAlreadyRetrieved;
    
    public SearchEngineThread(
    Builder builder,
    SearchEngine searchEngine,
    KeywordList keywordList,
    FoundDocumentList documentsAlreadyRetrieved
    )
    {
        this.builder = builder;
        this.searchEngine = searchEngine;
        this.keywordList = keywordList;
        this.documentsAlreadyRetrieved = documentsAlreadyRetrieved;
    }
    
    /**
     * Failures are not thrown; they are handed to the builder and reported through status 7, with
     * a null result.
     */
    public void run() {
        try  {
            status = 5 ;
            loadDynamicallyWrapper() ;
            foundDocumentList = wrapperObject.computeQuery() ;
            status = 4 ;
        } catch(Exception e) {
            builder.setException(e);
            status = 7 ;
        }
    }
    
    //// return the result once you are done
    public FoundDocumentList getResult(){
        // This is null until run finishes successfully.
        return foundDocumentList ;
    }
    
    public int  getStatus(){return status ;}
    
    
    public void setStatus(int s) {status = s;}
    
    
    // Dynamically loading of the class which represents the search engine
    private void loadDynamicallyWrapper() throws ObjectException {
        try {
            // A new wrapper instance is made for every run, through a public no-argument
            // constructor that must exist.
            Class wrapperClass = Class.forName(searchEngine.getSearchEngineClass());
            Constructor wrapperConstructor = wrapperClass.getConstructor() ;
            wrapperObject = (StandardWrapper) wrapperConstructor.newInstance() ;
            // The search context comes from the builder's job, not from this thread, and the
            // profile may be null.
            wrapperObject.init(keywordList, this.builder.getJob().getJobContext().getSearchContext(),documentsAlreadyRetrieved,searchEngine.getSearchingProfile());
        } catch(Exception e) {
            System.out.println(new StringBuffer("Error loading search engine : ").append(e).toString());
            // Every loading or init failure is wrapped as ObjectException code 3.
            throw new ObjectException(3,"SearchEngineThread",e.getMessage());
        }
    }
    
} // SearchEngineThread
