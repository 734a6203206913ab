package xerox.copyFinder.engine.objects;

/**
 * Class containing the list of search engine threads that were made in this building of list of documents
 * 
 */

public class SearchEngineThreadList extends List {
    
    /** Constructor */
    public SearchEngineThreadList() {
    }
    
    /**
     * Builds this list from an existing List through the List constructor.
     */
    public SearchEngineThreadList(List list) {
        super(list);
    }
    
    /** Adds a search engine thread */
    public void addSearchEngineThread(SearchEngineThread searchEngineThread) {
        super.add(searchEngineThread);
    }
    
    /** Gets the element of index "index" */
    public SearchEngineThread getSearchEngineThread(int index) {
        return (SearchEngineThread) super.get(index);
    }
    
    /** Gets the array containing all the search engine threads */
    public SearchEngineThread[] searchEngineThreads() {
        // The cast works only if values() really returns a SearchEngineThread[] array; otherwise a
        // ClassCastException is thrown.
        return (SearchEngineThread[]) super.values();
    }
}
