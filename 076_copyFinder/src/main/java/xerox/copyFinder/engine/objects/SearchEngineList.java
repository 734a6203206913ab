package xerox.copyFinder.engine.objects;

/**
 * This class contains the list of search engine to run the query on.
 * 
 */

public class SearchEngineList extends List {
    
    /** Constructor */
    public SearchEngineList() {
    }
    
    /**
     * Builds this list from an existing List through the List constructor.
     */
    public SearchEngineList(List list) {
        super(list);
    }
    
    /** Adds a search engine */
    public void addSearchEngine(SearchEngine searchEngine) {
        super.add(searchEngine);
    }
    
    /** Gets the element at index */
    public SearchEngine getSearchEngine(int index) {
        return (SearchEngine) super.get(index);
    }
    
    /** Gets the array */
    public SearchEngine[] searchEngines() {
        // The cast works only if values() really returns a SearchEngine[] array.
        return (SearchEngine[]) super.values();
    }
}
