/*
 * Holds one search engine's settings: a display name, a description, the name of its wrapper class
 * and an optional SearchingProfile. SearchEngineThread passes the class name to Class.forName and
 * hands the profile to the wrapper's init. Every constructor sets the class name. Fields a
 * constructor does not take stay null, so getName, getDescription and getSearchingProfile may
 * return null.
 */
package xerox.copyFinder.engine.objects;

/**
 * This class describes a search engine : its name, its description, the wrapper class
 * used to access the real engine and an optional searching profile.
 * 
 */

public class SearchEngine {
    
    private String description;
    
    private String name;
    
    private String searchEngineClass;
    
    private SearchingProfile searchingProfile;
    
    public SearchEngine(String searchEngineClass) {
        this.searchEngineClass = searchEngineClass;
    }
    
    public SearchEngine(String searchEngineClass, SearchingProfile searchingProfile) {
        this.searchEngineClass = searchEngineClass;
        this.searchingProfile = searchingProfile;
    }
    
    public SearchEngine(String name, String searchEngineClass, String description) {
        this.searchEngineClass = searchEngineClass;
        this.name = name;
        this.description = description;
    }
    
    public SearchEngine(String name, String searchEngineClass, String description, SearchingProfile searchingProfile) {
        this.searchEngineClass = searchEngineClass;
        this.name = name;
        this.description = description;
        this.searchingProfile = searchingProfile;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public String getName() {
        return this.name;
    }
    
    public String getSearchEngineClass() {
        return this.searchEngineClass;
    }
    
    public SearchingProfile getSearchingProfile() {
        return this.searchingProfile;
    }
}
