package xerox.copyFinder.engine.objects;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Parameters;
import xerox.copyFinder.utils.Traces;

/**
*	This Class is a singleton which is in charge of the initialization of 
* 	process settings. The method init has to be called 
*  	to fill the fields of the shared instance of ObjectInitialization.
*  	These fields are : <br>
* <br> - TIMEOUT : the maximum time to wait for an answer from the server
* <br> - USE_PROXY :  true if a proxy has to be used 
* <br> - PROXY_HOST : the  host name of the proxy <br>
* <br> - PROXY_PORT : the  port number of the proxy<br> 
* <br> - DICTIONARY_PATH : the relative directory where the dictionary resides
* <br> - DICTIONARIES : the dictionary file <br>
* <br> - USE_SYSTEM_SIMILAR : true if the particular similar version of the system is used in some Engines. <br>
* <br> - OCR_ERROR : the OCR error percentage, used in some Analyzers <br>
* <br> - TRACES : the levels of traces to print, for example "2 3" to print traces 2 and 3<br>	
* <br> - TEMP_DIR : the temporary directory where the system creates temporary files<br>
* <br> - LOG_FILE : the log file<br>
* <br> - DEFAULT_NUMBER_BEST_KEYWORDS : the default number of keywords to use in some Analyzer <br>
* <br> - DEFAULT_LANGUAGE  :  the default language used by the Language Analyser <br>
* <br> - LANGUAGES  :  the list of known languages<br>
* <br>	- STARTUP_LANGUAGE : list of languages to preload at start up
* <br> - LANGUAGE_CLEANER_TIMER : the period of the language cleaner 
* <br> - LANGUAGE_DICTIONARY_OLDTIME : the max time that a dictionary can be kept in cache without any use 
*
**/

public final class ObjectInitialization {
    
    /**
     * Only FREQUENCY and WEIGHT are declared here; nothing in this class reads them.
     */
    private static final int FREQUENCY = 0;
    private static final int WEIGHT = 1;
    
    ///	static instance of this class,
    private static ObjectInitialization shareInstance = new ObjectInitialization();
    
    /**
     * Must end with a separator, because the temp dir, log file and language paths are built by
     * plain concatenation onto it.
     */
    private String homeDirectory;
    private int timeout;
    private boolean useProxy = false;
    private String proxyHost, javaHome;
    private int proxyPort;
    private String dictionaryPath;
    private String dictionaries;
    private String errorMessages;
    // true if the particular similar version of the system is used on some engines
    private boolean systemSimilar;
    private String logFile;
    private String tempDir;
    private float ocrError;
    /**
     * Set once the languages and dictionary are loaded, so a second init call refreshes the scalar
     * settings but keeps the loaded languages and dictionary.
     */
    private boolean isInitialized = false;
    private int defaultNumberOfBestKeywords;
    
    private int nbThreadGet;
    private int nbThreadMatch;
    
    private Hashtable languages;
    private String defaultlanguage;
    private Hashtable dictionary;
    
    private int nbMaximumKeywords;
    private String languagesList;
    
    private int languageCleanerTimer;
    private int languageDictionaryOldTime;
    
    private Charset charset;
    
    /// constructor is private, use sharedInstance() instead.
    private ObjectInitialization() {}
    
    /**
    *	this is the method to call to access the shared instance of this class
    */	
    
    public static ObjectInitialization sharedInstance() {
        return shareInstance;
    }
    
    /**
    *	this method initializes the object with a parameters list 
    *   and the home directory of the  process 
    *	
    *	@param configuration the configuration parameters of the process 
    *	@param cwdir the home directory of the process
    */
    public void init(Parameters configuration, String cwdir)
    throws ObjectException {
        // Default properties initialization
        homeDirectory = cwdir;
        
        /// get TRACES
        Traces.TRACES = configuration.getString("TRACES");
        // Traces are configured first so that this and every later trace in init use the levels
        // just read.
        Traces.traceln3("Reading properties...");
        
        /// get properties for proxy connections
        timeout = configuration.getInt("TIMEOUT");
        useProxy = configuration.getBoolean("USE_PROXY");
        proxyHost = configuration.getString("PROXY_HOST");
        proxyPort = configuration.getInt("PROXY_PORT");
        dictionaryPath = configuration.getString("DICTIONARY_PATH");
        dictionaries = configuration.getString("DICTIONARIES");
        
        ocrError = configuration.getFloat("OCR_ERROR");
        systemSimilar = configuration.getBoolean("USE_SYSTEM_SIMILAR");
        
        // Plain concatenation: a home of "/app/" and a TEMP_DIR of "tmp/" give "/app/tmp/", so the
        // config value must not start with a separator.
        tempDir = new StringBuffer(String.valueOf(homeDirectory)).append(configuration.getString("TEMP_DIR")).toString();
        logFile = new StringBuffer(String.valueOf(homeDirectory)).append(configuration.getString("LOG_FILE")).toString();
        defaultNumberOfBestKeywords = configuration.getInt("DEFAULT_NUMBER_BEST_KEYWORDS");
        nbThreadGet =  configuration.getInt("NBTHREADGET");
        nbThreadMatch =  configuration.getInt("NBTHREADMATCH");

        defaultlanguage = configuration.getString("DEFAULT_LANGUAGE");
                
        nbMaximumKeywords = configuration.getInt("NB_MAXIMUM_KEYWORDS");
        languagesList = configuration.getString("LANGUAGES");
        
        /// Preload only this languages into the memory!!
        HashSet loadAtStartUpLanguages = new HashSet();
        
        // The value is split on whitespace, so "en fr" preloads two languages; an empty value
        // preloads none.
        StringTokenizer tokenizer = new StringTokenizer(configuration.getString("STARTUP_LANGUAGE"));
        
        while(tokenizer.hasMoreElements()) {
            loadAtStartUpLanguages.add(tokenizer.nextToken());
        }
        
        // The charset is only defaulted to UTF-8 when none was set, so a charset given through
        // setDefaultCharset before init is kept.
        if(charset ==null) {
            charset=Charset.forName("UTF-8");
        }
        
        languageCleanerTimer = configuration.getInt("LANGUAGE_CLEANER_TIMER");
        languageDictionaryOldTime = configuration.getInt("LANGUAGE_DICTIONARY_OLDTIME");

            
        // The language table and dictionary are built only on the first call, and languages listed
        // in STARTUP_LANGUAGE but not in LANGUAGES are ignored.
        if (isInitialized == false) {    
            ////////// Language dictionaries
            /////// Parse and create the list of language for each entry create the languages object.
            tokenizer = new StringTokenizer(configuration.getString("LANGUAGES"));         
            
            languages = new Hashtable();
            
            while (tokenizer.hasMoreElements()) {
                String nextToken = tokenizer.nextToken();
                // Each language folder is home + DICTIONARY_PATH + name + separator, holding the
                // files "frequency" and "stopwords".
                StringBuffer path = new StringBuffer(homeDirectory);
                path.append(dictionaryPath);
                path.append(nextToken);
                path.append(java.io.File.separatorChar);
                
                Traces.trace3(new StringBuffer("Add the ").append(nextToken).append(" language ").toString());
                
                Language lang= new Language(nextToken,
                path.toString()+"frequency",
                path.toString()+"stopwords");
                
                // does the language have to be load at the start up ??
                if(loadAtStartUpLanguages.contains(nextToken)) {
                    Traces.trace3("[Initialazing...]");
                    // Only preloaded languages are initialised here; the others are stored without
                    // Init being called.
                    lang.Init();
                }
                languages.put(nextToken,lang);
                Traces.traceln3(" -> Done");
                
            }	
            
            ///// Dictionary loading
            Traces.trace3(new StringBuffer("Load the dictionary ").append(dictionaries).toString());
            // Unlike the language paths, this path puts a separator on each side of
            // DICTIONARY_PATH.
            dictionary 
            = LoadDictionary(new StringBuffer(String.valueOf(homeDirectory))
                .append(java.io.File.separatorChar)
                .append(dictionaryPath)
                .append(java.io.File.separatorChar)
                .append(dictionaries)
                .toString());
                Traces.traceln3(" -> Done");
                
                isInitialized = true;
            }
    }
    
    public Charset getDefaultCharset() {
        return charset;
    }
    
    public void setDefaultCharset(Charset c) {
        charset =c;
    }
    
    public void setDefaultLanguage(String defaultlanguageName) {
        defaultlanguage = defaultlanguageName;
    }
    
    public Hashtable getLanguages(){return languages;}
    
    /**
     * Returns null if the default language name is not a key of the languages table.
     */
    public Language getDefaultLanguage(){ return (Language)languages.get(defaultlanguage);} 
    
    /// returns the requested language, or the default language when it is unknown
    public Language getlanguage(String suggestedLanguage){
        Language lang= (Language)languages.get(suggestedLanguage);
        if (lang == null){
            lang  = getDefaultLanguage();
        }
        return lang;
    }
    
    public int getLanguageCleanerTimer() {
        return languageCleanerTimer;
    }
    
    public int getLanguageDictionaryOldTime() {
        return languageDictionaryOldTime;
    }
    
    public int getDefaultNumberOfBestKeywords() {
        return defaultNumberOfBestKeywords;
    }
    
    public String getLogFile() {
        return logFile;
    }
    
    public float getOcrError(){
        return ocrError;
    }
    
    public int getNbThreadGet(){
        return nbThreadGet;
    }
    
    public int getNbThreadMatch(){
        return nbThreadMatch;
    }
    
    public Hashtable getDictionary(){
        return dictionary;
    }
    
    public int getTimeout(){
        return timeout;
    }
    
    /// used when a proxy must be set to fetch file or search on comm port
    public String getProxyHost(){
        return proxyHost;
    }
    
    /// used when a proxy must be set to fetch file or search on comm port
    public int getProxyPort(){
        return proxyPort;
    }
    
    /// temporary directory where file are created when necessary by some process
    public String getTempDir(){
        return tempDir;
    }
    
    public int getNbMaximumKeywords(){
        return nbMaximumKeywords;
    }
    
    public String getLanguagesList(){
        return languagesList;
    }
    
    ///// Loading the dictionary from a file
    private Hashtable LoadDictionary(String file) throws ObjectException {
        
        Hashtable hash = new Hashtable();
        
        try {
            BufferedReader in = new BufferedReader(
                new InputStreamReader(new FileInputStream(file), "UTF-8"));
                String nextElement;
                
                // For the line "new york city", the keys "new" and "new york" map to false and
                // "new york city" maps to true.
                while ((nextElement = in.readLine()) != null) {
                    StringBuffer sb = new StringBuffer();
                    StringTokenizer st = new StringTokenizer(nextElement," ");
                    while (st.hasMoreElements()) {
                        String tmp = st.nextToken();
                        sb.append(tmp);
                        // every prefix of an entry is marked false, complete entries true
                        if (!hash.containsKey(sb.toString())) {
                            hash.put(sb.toString(),new Boolean(false));
                        }
                        sb.append(" ");
                    }
                    // The whole raw line is stored, so a line with doubled or outer spaces gives a
                    // key that no joined prefix equals.
                    hash.put(nextElement, new Boolean(true));
                }
                return hash;
        }
        catch (Exception e) {
            Traces.traceln1(new StringBuffer("Error loading dictionary : ").append(file).toString());
            // Any failure, missing file or bad encoding alike, becomes ObjectException code 1; the
            // reader is not closed on either path.
            throw new ObjectException(1,"ObjectInitialization",e.getMessage());
        }
    }
    
} // ObjectInitialization
