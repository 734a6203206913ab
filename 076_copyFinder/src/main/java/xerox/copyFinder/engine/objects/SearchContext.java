package xerox.copyFinder.engine.objects;

//This class should contain all the search info ...

public class SearchContext{

    /// format of the document found
    private FoundDocumentFormat foundDocumentFormat;
    
    /// kind of mechanism used to extract keyword from document to run the query.
    private ExtractionMechanism extractionMechanism;
    
    /// include the found document revision.
    private boolean includeRevisions;
    
    /// when using webdav based search engine,  true if the search should be done recursively starting with the subfolder of the current one.
    private boolean webDavRecursif;
    
    /// Build exact match search request
    private boolean alwaysExactMatch;
    
    /// The maximum length a document can have (0 means no limit)
    private int maximumLength;
    
    /// The number of matching document
    private int numberOfMatchingDocument;
    
    /// the list of search engine used.
    private SearchEngineList searchEngineList;
    
    /// the requested type of search.
    private SearchType searchType; 
    
    /// The list of extra service to apply to found document
    private ServiceList serviceList;
    
    
/// matching quality required between source and found document.
    private String quality;
    
    /**
     * All the search options are passed in at once; setters exist for most of them afterwards.
     */
    public SearchContext (
        SearchEngineList searchEngineList,
        ServiceList serviceList,
        FoundDocumentFormat foundDocumentFormat,
        ExtractionMechanism extractionMechanism,
        boolean includeRevisions,
        boolean alwaysExactMatch,
        boolean webDavRecursif,
        int maximumLength,
        int numberOfMatchingDocument,
        SearchType searchType,
        String quality
        )
    {	
        this.searchEngineList = searchEngineList;
        this.serviceList = serviceList ;
        this.foundDocumentFormat = foundDocumentFormat;
        this.extractionMechanism = extractionMechanism;
        this.includeRevisions = includeRevisions ;
        this.alwaysExactMatch = alwaysExactMatch ;
        this.webDavRecursif = webDavRecursif ;
        this.maximumLength = maximumLength;
        this.numberOfMatchingDocument = numberOfMatchingDocument;
        this.searchType = searchType ;
        this.quality = quality;
    }

    public FoundDocumentFormat getFoundDocumentFormat(){
        return this.foundDocumentFormat;
    }

    public String getQuality(){
        return quality;
    }
    /**
     * A getter without the get prefix; its overload taking a boolean is the setter.
     */
    public boolean revisions(){
        return this.includeRevisions;
    }
    
    public boolean getAlwaysExactMatch(){
        return this.alwaysExactMatch;
    }
    
    public boolean getWebDavRecursif(){
        return this.webDavRecursif;
    }
    
    public ExtractionMechanism getExtractionMechanism(){
        return this.extractionMechanism;
    }
    
    public int getMaximumLength(){
        return this.maximumLength;
    }
    
    public int getNumberOfMatchingDocument(){
        return this.numberOfMatchingDocument;
    }
    
    public SearchEngineList getSearchEngineList(){
        return this.searchEngineList;
    }
    
    public SearchType getSearchType() {
        return this.searchType;
    }
    
    public ServiceList getServiceList(){
        return this.serviceList;
    }
    
    public void revisions(boolean includeRev){
        this.includeRevisions = includeRev;
    }
    
    public void setAlwaysExactMatch(boolean exactMatch){
        this.alwaysExactMatch = exactMatch;
    }

    
    public void setWebDavRecursif(boolean webDavRecursif){
        this.webDavRecursif = webDavRecursif;
    }
    
    
    public void setExtractionMechanism (ExtractionMechanism extraction){
        this.extractionMechanism = extraction;
    }
    
    /**
     * Throws ClassCastException unless the argument is a FoundDocumentFormat.
     */
    public void setFormat (DocumentFormat type){
        this.foundDocumentFormat = (FoundDocumentFormat) type;
    }
    
    public void setMaximumLength (int length){
        this.maximumLength = length ;
    }
    
    public void setNumberOfMatchingDocument (int number){
        this.numberOfMatchingDocument = number;
    }
    
    public void setSearchEngine (SearchEngineList engine){
        
        this.searchEngineList = engine;
    }
    
    public void setSearchType(SearchType type){
        this.searchType= type;
    }
    
    public void setServiceToApply (ServiceList list){
        this.serviceList = list;
    }
}
