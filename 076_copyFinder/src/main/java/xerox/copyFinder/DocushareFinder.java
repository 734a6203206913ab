package xerox.copyFinder;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.DSContentElementException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.MalformedInputException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import xerox.copyFinder.engine.managers.EngineManager;
import xerox.copyFinder.engine.managers.InitializationManager;
import xerox.copyFinder.engine.managers.JobManager;
import xerox.copyFinder.engine.objects.BestKeywords;
import xerox.copyFinder.engine.objects.DistanceAlgorithmsTFIDF;
import xerox.copyFinder.engine.objects.Document;
import xerox.copyFinder.engine.objects.DocumentASCII;
import xerox.copyFinder.engine.objects.DocushareSessionProfile;
import xerox.copyFinder.engine.objects.ExtractionMechanism;
import xerox.copyFinder.engine.objects.FoundDocument;
import xerox.copyFinder.engine.objects.FoundDocumentFormat;
import xerox.copyFinder.engine.objects.FoundDocumentList;
import xerox.copyFinder.engine.objects.Job;
import xerox.copyFinder.engine.objects.JobContext;
import xerox.copyFinder.engine.objects.Keyword;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.KeywordWeightComparator;
import xerox.copyFinder.engine.objects.KeywordsFilter;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.engine.objects.SearchContext;
import xerox.copyFinder.engine.objects.SearchEngine;
import xerox.copyFinder.engine.objects.SearchEngineList;
import xerox.copyFinder.engine.objects.SearchType;
import xerox.copyFinder.engine.objects.ServiceList;
import xerox.copyFinder.engine.objects.StreamKeywordsExtractor;
import xerox.copyFinder.engine.objects.Weight;
import xerox.copyFinder.utils.Traces;
import xerox.languageIdentifier.LanguageIdentifierProcessor;
import xerox.languageIdentifier.LanguageIdentifierResult;

/**
 * Main class to call CopyFinder from Docushare 
 */
public class DocushareFinder  {
	public final static int ExactMatch=1;

	public final static int Revision=2;

	public final static int Similar=3;
	
    public final static int Both=4;

	// time for all operations in debug mode
	public static boolean PROFIL_TRACE=false;

	/**
	 * Set once when the class loads; the two-argument PrintDate measures from this instant.
	 */
	public static long BeginTime=System.currentTimeMillis();

/**
 * Name of the rendition property read first when choosing the language.
 */
private static String CF_INSTANCE_LANGUAGE = "CFDocLanguage";

/**
 * Language name treated as unknown and replaced with "en".
 */
private static String LANG_UNKNOW = "lang_UNKNOW";

	/**
	 * Distances strictly above this value count as an exact match.
	 */
	public static Float EXACT_MATCH_LEVEL = new Float(0.99F);

	/**
	 * Distances strictly above this value, up to EXACT_MATCH_LEVEL, count as a revision.
	 */
	public static Float REVISION_LEVEL = new Float(0.97F);

	/**
	 * Distances strictly above this value, up to REVISION_LEVEL, count as similar; anything lower
	 * gives 0.
	 */
	public static Float SIMILAR_LEVEL = new Float(0.5F);


	/**
	 * used to set the Charset that will be considered by default in each file
	 */
	public static void setDefaultCharSet(Charset c) {
		ObjectInitialization.sharedInstance().setDefaultCharset(c);
	}

	/**
	 * used to set the language that will be considered by default in each file
	 */
	public static void setDefaultLanguage(String lang) {
		ObjectInitialization.sharedInstance().setDefaultLanguage(lang);
	}

	public static void PrintDate(long AfterTime,String S) {
		// Elapsed time is measured from class load time.
		PrintDate(BeginTime,AfterTime,S);
	}

	public static void PrintDate(long BeginTime,long AfterTime,String S) {
		// Timings are printed only when PROFIL_TRACE is set; the elapsed time is shown as minutes,
		// seconds and milliseconds, so 75,250 ms prints as "01 15,250".
		if (PROFIL_TRACE) {

			Date  TestDate=new Date(AfterTime - BeginTime);
			SimpleDateFormat sdf1 = new SimpleDateFormat ("mm ss,SSS");
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(TestDate);
			    System.out.println(S+sdf1.format(calendar.getTime()).toString());
		}
	}


	public void init() throws Exception {
		InitializationManager initializationManager =
			EngineManager.sharedInstance().getInitializationManager();
initializationManager.init();
	}

	public void init(String languageNames) throws Exception {
		InitializationManager initializationManager =
			EngineManager.sharedInstance().getInitializationManager();
initializationManager.init(languageNames);
	}

	public void init(String languageNames,String defaultLanguage) throws Exception {
		InitializationManager initializationManager =
			EngineManager.sharedInstance().getInitializationManager();
initializationManager.init(languageNames,defaultLanguage);
	}

    /**
     * Look for matches in a Docushare repository for the DSRendition object obj.
     * <li> Detects the language automatically.
     * <li> Check the "CFDocLanguage" property of the rendition: if the property exists, uses this value as the language. 
     * 
     * @param session the Docushare session (the repository)
     * @param obj the DSRendition object to compare
     * @param matchType the match type requested (ExactMatch, Similar, Both)
     * @param includesRevision 
     * @param numberOfRetrieveDocument
     * @return the list of the similar DSRendition objects (Docushare objects)
	 * @exception Exception occurs when an error occurs
     */
	public MatchedObject [] find(
		DSSession session,
		DSRendition obj,
		int matchType,
		boolean includesRevision,
		int numberOfRetrieveDocument)
		throws Exception {

		// Get the language of the DSRendition object.
        String language=getLanguage(obj);
        
        return find(session, obj, matchType, includesRevision, numberOfRetrieveDocument,language);
        }

    /**
     * Look for matches in a Docushare repository for the DSRendition object obj,
     * using the given language.
     * 
     * @param session the Docushare session (the repository)
     * @param obj the DSRendition object to compare
     * @param matchType the match type requested (ExactMatch, Similar, Both)
     * @param includesRevision 
     * @param numberOfRetrieveDocument
     * @param language the language to consider
     * @return the list of the similar DSRendition objects (Docushare objects)
	 * @exception Exception occurs when an error occurs
     */
	public MatchedObject [] find(
		DSSession session,
		DSRendition obj,
		int matchType,
		boolean includesRevision,
		int numberOfRetrieveDocument,
		String language)
		throws Exception {
		
		// Init the Engine 
		init();
		
		// Read the document stored in the DSRendition object (Docushare object)
		Document doc=read(obj);
		// A null document yields null rather than an empty array.
		if (doc!=null){
			// set the language
			doc.setlanguage(ObjectInitialization.sharedInstance().getlanguage(language));


			// init the search type 
			SearchType searchType=new SearchType(0);
			// Match types 1, 3 and 4 map to search types 0, 1 and 2; Revision (2) and any other
			// value fall back to search type 0, the same as ExactMatch.
			switch (matchType) {
				case 1 : 
					searchType=new SearchType(0);
					break;
				case 3 : 
					searchType=new SearchType(1);
					break;
				case 4 : 
					searchType=new SearchType(2);
					break;				
			}
			
			// The search context (in this case, search against the Docushare repository)
			// Create a profile
			// Create a instance of the SearchEngine to look for document in the Docushare engine
			
			DocushareSessionProfile profile = new DocushareSessionProfile(session);
						
			// The wrapper class is named by string, so renaming or moving that class breaks the
			// search without a compile error.
			SearchEngine se = new SearchEngine("Docushare","xerox.copyFinder.wrappers.Docushare","", profile);
			
			// Add the Docushare engine in the list of search engines
			SearchEngineList searchEngineList = new SearchEngineList();
			searchEngineList.add(se);

			// Create the search context
			SearchContext searchContext =
				new SearchContext(
					searchEngineList,
					new ServiceList(),
					new FoundDocumentFormat(10),
					new ExtractionMechanism(0),
					includesRevision,
					false,
					false,
					0,
					numberOfRetrieveDocument,
                    searchType,
					"LOW");
			// create the JobContext and add the SearchContext
			JobContext jobContext =
				new JobContext(searchContext, 0);
			// create the Job based on the document and on the JobContext.
			Job job = new Job(doc, jobContext, "English");
			
			// Retrieve the FoundDocument list.
			JobManager jobManager =
				EngineManager.sharedInstance().getJobManager();
			// The search runs on the calling thread and blocks until the list is returned.
			FoundDocumentList list = jobManager.startInMainThread(job);

			// build the result
			if (list != null) {
				// One result per found document, in list order.
				MatchedObject rc[]=new MatchedObject[list.size()];
				for (int i = 0; i < list.size(); i++) {
                    FoundDocument f=list.getFoundDocument(i);
                    // A found-document type other than 0, 1 or 2 leaves typeResult at 0, meaning
                    // no match.
                    int typeResult=0;
					switch (f.getType()){
	                	case 0 :
	                		typeResult=ExactMatch;
	                		break;
	                	case 1 :
	                		typeResult=Revision;
	                		break;
	                	case 2 :
	                		typeResult=Similar;
	                		break;
                }
						DSHandle handle=null;
						DSRendition rend=null;						
                    if (f.getURL().toString().startsWith("http://")) {
						String url = f.getURL().toString().substring(7);
						// Any failure to resolve the handle is swallowed, so that entry keeps a
						// null rendition while still carrying its type, distance and reliability.
						try {
							handle=new DSHandle(url);
							rend = ((DSDocument)session.getObject(handle)).getPreferredVersion(null).getPreferredRendition(null);
						} catch(Exception e) {};						
					} 
						rc[i]=new MatchedObject(rend, typeResult,f.getDistance(),f.getReliability());
				}
				return rc;
			} else {
				return null;
			}
		} 
		return null;
	}

	  /**
     * Compare the object "original" to some objects defined in the array "fileToCompare" of DSRendition. 
     * Return an array of MatchedObject.
     * <p>
     * Each object of the array contains a reference about the matching level with the original object. 
     * Four levels are possible. These levels are calculated
     * thanks to three thresholds: 
     * <li>an exact match threshold defined by DocushareFinder.EXACT_MATCH_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.ExactMatch.
     * <li>a revision threshold defined by DocushareFinder.REVISION_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Revision. By default, this level is 0,97. 
     * <li>a similarity threshold defined by DocushareFinder.SIMILAR_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Similar. By default, this level is 0,5.
     * <li>all other values give 0 (no match). It means that the both documents are different documents.
     * @param original the original file to compared.
	 * @param verityCharSetName the Verity charset name used to read the original
     * @param fileToCompare the array to compare
     * @param matchType : The matchType is useless but kept for compatibility
     * @param includesRevision: The includesRevision is useless but kept for compatibility
     * @return an array of MatchedObject. Each MatchedObject contains a result about the matching level.
     * @exception Exception if an error occurs.
     */
    public MatchedObject [] match(
        final DSContentElement original,
		final String verityCharSetName,
        final DSRendition [] fileToCompare,
        final int matchType,
        final boolean includesRevision) throws Exception{
    	// The language is detected from the content, using the Verity charset name to read it.
    	String language = getLanguage(original,verityCharSetName);
    	
    	Traces.traceln3("Match language found :" + language);
    	
    	return match(original, verityCharSetName, fileToCompare, matchType, includesRevision, language);
    }

    /**
     * Compare the DSRendition object "original" to some objects defined in the array "fileToCompare". 
     * Return an array of MatchedObject.
     * <p>
     * Each object of the array contains a reference about the matching level with the original object. 
     * Four levels are possible. These levels are calculated thanks to three thresholds: 
     * <li>an exact match threshold defined by DocushareFinder.EXACT_MATCH_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.ExactMatch.
     * <li>a revision threshold defined by DocushareFinder.REVISION_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Revision. By default, this level is 0,97. 
     * <li>a similarity threshold defined by DocushareFinder.SIMILAR_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Similar. By default, this level is 0,5.
     * <li>all other values give 0 (no match). It means that the both documents are different documents.
     * @param obj the original file to compared.
     * @param fileToCompare the array to compare
     * @param matchType : The matchType is useless but kept for compatibility
     * @param includesRevision: The includesRevision is useless but kept for compatibility
     * @return an array of MatchedObject. Each MatchedObject contains a result about the matching level.
     * @exception Exception if an error occurs.
     */
	public MatchedObject [] match(
		DSRendition obj,
		DSRendition fileToCompare[],
		int matchType,
		boolean includesRevision)
		throws Exception {
		String language=getLanguage(obj);
		Traces.traceln3("Match language found :" + language);
		return match(obj, fileToCompare, matchType, includesRevision,language);
	}

  /**
     * Compare the DSRendition object "original" to some objects defined in the array "fileToCompare". 
     * Return an array of MatchedObject.
     * <p>
     * Each object of the array contains a reference about the matching level with the original object. 
     * Four levels are possible. These levels are calculated thanks to three thresholds: 
     * <li>an exact match threshold defined by DocushareFinder.EXACT_MATCH_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.ExactMatch.
     * <li>a revision threshold defined by DocushareFinder.REVISION_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Revision. By default, this level is 0,97. 
     * <li>a similarity threshold defined by DocushareFinder.SIMILAR_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Similar. By default, this level is 0,5.
     * <li>all other values give 0 (no match). It means that the both documents are different documents.
     * @param original the original file to compared.
     * @param fileToCompare the array to compare
     * @param matchType : The matchType is useless but kept for compatibility
     * @param includesRevision: The includesRevision is useless but kept for compatibility
     * @param language : the language used to compare the files
     * @return an array of MatchedObject. Each MatchedObject contains a result about the matching level.
     * @exception Exception if an error occurs.
     */
	public MatchedObject [] match(
		DSRendition original,
		DSRendition fileToCompare[],
		int matchType,
		boolean includesRevision,
		String language)
		throws Exception {

		// The matchType is useless here but kept for compatibility

		// Init the Engine 
		init();

		// The original is extracted with the Verity filter flag set, and the files to compare with
		// the same flags, so both sides are filtered alike.
		boolean useInMatch=false;
		// The keywords of the original are filtered
		boolean useInMatchWithVerityFilter=true;

		// Extract the keywords of the original
		KeywordList listSearchKeywords =extractAndFilter(original,language,useInMatch,useInMatchWithVerityFilter);
		
		// A null keyword list means the original could not be read, which is treated as an error,
		// unlike unreadable files to compare, which just leave null entries.
		if (listSearchKeywords==null){
			throw new Exception("An error occured when reading the original DSRendition.");
	    }
		
		// Get the result..
		return  match (listSearchKeywords, fileToCompare, matchType, includesRevision, language); 		
	}
	
	/**
     * Compare the DSContentElement object "original" to some objects defined in the array "fileToCompare". 
     * Return an array of MatchedObject.
     * <p>
     * Each object of the array contains a reference about the matching level with the original object. 
     * Four levels are possible. These levels are calculated thanks to three thresholds: 
     * <li>an exact match threshold defined by DocushareFinder.EXACT_MATCH_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.ExactMatch.
     * <li>a revision threshold defined by DocushareFinder.REVISION_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Revision. By default, this level is 0,97. 
     * <li>a similarity threshold defined by DocushareFinder.SIMILAR_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Similar. By default, this level is 0,5.
     * <li>all other values give 0 (no match). It means that the both documents are different documents.
     * @param original the original DSContentElement to compared.
	 * @param verityCharSetName the Verity charset name used to read the original
     * @param fileToCompare the array to compare
     * @param matchType : The matchType is useless but kept for compatibility
     * @param includesRevision: The includesRevision is useless but kept for compatibility
     * @param language : the language used to compare the files
     * @return an array of MatchedObject. Each MatchedObject contains a result about the matching level.
     * @exception Exception if an error occurs.
     */
	public MatchedObject [] match(
		DSContentElement original,
		String verityCharSetName,
		DSRendition fileToCompare[],
		int matchType,
		boolean includesRevision,
		String language)
		throws Exception {

		// The matchType is useless here but kept for compatibility

		// Init the Engine 
		init();

		boolean useInMatch=false;
		// The keywords of the original are filtered
		boolean useInMatchWithVerityFilter=true;

		// Extract the keywords of the original
		KeywordList listSearchKeywords =extractAndFilter(original,verityCharSetName, language,useInMatch,useInMatchWithVerityFilter);
		
		if (listSearchKeywords==null){
    		throw new Exception("An error occured when reading the original DSContentElement.");			
    	}

		// Get the result..
		return  match (listSearchKeywords, fileToCompare, matchType, includesRevision,language); 		

	}
	
	/**
     * Compare the keywords of the original object to some objects defined in the array "fileToCompare". 
     * Return an array of MatchedObject.
     * <p>
     * Each object of the array contains a reference about the matching level with the original object. 
     * Four levels are possible. These levels are calculated
     * thanks to three thresholds: 
     * <li>an exact match threshold defined by DocushareFinder.EXACT_MATCH_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.ExactMatch.
     * <li>a revision threshold defined by DocushareFinder.REVISION_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Revision. By default, this level is 0,97. 
     * <li>a similarity threshold defined by DocushareFinder.SIMILAR_LEVEL. If the distance between
     * the original object and an object of the array fileToCompare is greater than this last value, 
     * the result will be DocushareFinder.Similar. By default, this level is 0,5.
     * <li>all other values give 0 (no match). It means that the both documents are different documents.
     * @param original the keywords of the original file to compared.
     * @param fileToCompare the array to compare
     * @param matchType : The matchType is useless but kept for compatibility
     * @param includesRevision: The includesRevision is useless but kept for compatibility
     * @param language : the language used to compare the files
     * @return an array of MatchedObject. Each MatchedObject contains a result about the matching level.
     * @exception Exception if an error occurs.
     */
	private MatchedObject [] match(
	  final KeywordList original,
	  final DSRendition [] fileToCompare,
	  final int matchType,
	  final boolean includesRevision,
	  final String language) 
		throws Exception{

		boolean useInMatch=false;
		// The keywords of the files to compare are filtered
		boolean useInMatchWithFilter=true;

		// The result has one slot per file to compare, in the same order.
		MatchedObject rc[]=new MatchedObject[fileToCompare.length];

		int numberOfException=0;
		
		// One distance object built from the original is shared by all comparisons, including the
		// threads.
		DistanceAlgorithmsTFIDF distanceAlgorithmsTFIDF = new DistanceAlgorithmsTFIDF(original);
				
		// With one configured thread the files are compared in turn; any other value starts one
		// thread per file.
		if (ObjectInitialization.sharedInstance().getNbThreadMatch() == 1) {
			// Case of a single thread
			for (int i = 0; i < fileToCompare.length; i++) {
				try {
					KeywordList listKeywords =extractAndFilter(fileToCompare[i],language,useInMatch,useInMatchWithFilter);
					// A file whose keywords can't be read leaves a null entry in the result array
					// rather than a MatchedObject.
					if (listKeywords!=null){
						Float distanceFloat =
							distanceAlgorithmsTFIDF.calculateDistance(listKeywords);
						
						// Reliability is the ratio of the smaller keyword count to the larger one,
						// so it stays within 0 to 1; with 20 original keywords and 40 compared,
						// 20/40 gives 0.5, and with 40 and 20, 40/20 is 2, which is inverted to
						// 0.5.
						float reliability=0;
						// With an empty compared list the reliability stays 0, avoiding a division
						// by zero.
						if (listKeywords.size()!=0)
							reliability=(float)original.size()/(float)listKeywords.size();
						Float relF=new Float(reliability);
						// The inversion is skipped when the original is empty, since it would
						// divide by zero.
						if (relF.compareTo(new Float(1))>0 &&
							original.size()>0){
							reliability=(float)listKeywords.size()/(float)original.size();
						}
						int typeResult=0;
						// Thresholds are checked from the highest down with strict comparisons, so
						// a distance exactly at a level falls into the level below; 0.97 itself
						// gives Similar, not Revision.
						if (distanceFloat.compareTo(DocushareFinder.EXACT_MATCH_LEVEL) > 0) {
							// If the distance between the both files is larger than the threshold for an exact match, set the match level has exact match
							typeResult= ExactMatch;
						} else {
							if (distanceFloat.compareTo(DocushareFinder.REVISION_LEVEL) > 0) {
								// If the distance between the both files is larger than the threshold for a revision match, set the match level has revision
								typeResult=Revision;
							} else {
								if (distanceFloat.compareTo(DocushareFinder.SIMILAR_LEVEL) > 0) {
									// If the distance between the both files is larger than the threshold for a similarity match, set the match level has similar match
									typeResult=Similar;
								} 
							}
						}
						rc[i] = new MatchedObject(fileToCompare[i], typeResult, distanceFloat,reliability);
					}
						} catch(Exception e){
				    	Traces.traceln3("An error occured for the file " +i+ " : "+e);
						e.printStackTrace();
						numberOfException++;
				    }
			} // end for, no thread , test for all files wanted

			// The call fails only when every file threw; an empty fileToCompare array also reaches
			// this throw, since 0 equals 0.
			if (numberOfException==fileToCompare.length)
				throw new Exception("An error occured for each file, see log file");
		} else {
			// case of multi-threading
			MatchThread matchThread[] =
				new MatchThread[fileToCompare.length];
			// Start the thread and process.
			for (int i = 0; i < fileToCompare.length; i++) {
				// create a new thread for each file to compare
				matchThread[i] = new MatchThread(original,language, distanceAlgorithmsTFIDF, i, fileToCompare[i], rc,useInMatch,useInMatchWithFilter);
				matchThread[i].setName("Thread" + i);
				matchThread[i].start();
			}
	
			// Every thread is joined before rc is returned, so the array is complete when the
			// caller sees it; thread failures are not counted here, so this branch never throws
			// for all files failing.
			for (int i = 0; i < fileToCompare.length; i++) {
				matchThread[i].join();
			}

		} // end multithreading case
		return rc;
	}

          
	/** This method processes a DSRendition object. 
	 * The language is detected automatically.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
         * 
     * @param obj the DSRendition object whose fingerprint has to be computed
	 * (the file has to be read with the appropriate charset)
	 * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSRendition obj) 
		throws Exception {
			  // 0 selects the configured default number of best keywords.
			  return extractCFKeywords(obj,0);
		}

	/** This method processes a DSContentElement object. 
	 * The language is detected automatically and the charset is given by the Verity charset name.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
    * 
     * @param obj the DSContentElement object whose fingerprint has to be computed
	 * (the file has to be read with the appropriate charset)
     * @param verityCharSetName the Verity charset name used to read the DSContentElement
	 * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSContentElement obj, String verityCharSetName) 
		throws Exception {
			  return extractCFKeywords(obj, verityCharSetName, 0);
		}

	/** This method processes a DSRendition object. 
	 * The language is detected automatically.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSRendition object whose fingerprint has to be computed
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). 
	 *                               If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
     * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSRendition obj, int numberOfBestKeywords) 
		throws Exception {
			  return extractCFKeywords(obj,numberOfBestKeywords, true);
		}

	/** This method processes a DSContentElement object. 
	 * The language is detected automatically and the charset is given by the Verity charset name.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSContentElement object whose fingerprint has to be computed
     * @param verityCharSetName the Verity charset name used to read the DSContentElement
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
	 * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSContentElement obj, String verityCharSetName, int numberOfBestKeywords) 
		throws Exception {
			  return extractCFKeywords(obj,verityCharSetName, numberOfBestKeywords, true);
		}

	/** This method processes a DSRendition object. 
	 * The language is detected automatically.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSRendition object whose fingerprint has to be computed
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
	 * @param order if true, the Keywords are sorted according to their weight 
     * @return the fingerprint of the DSRendition object  
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSRendition obj, int numberOfBestKeywords, boolean order) 
		throws Exception {
			  // Find the language
			  String language=getLanguage(obj);
			  return extractCFKeywords(obj, numberOfBestKeywords, order,language);
	}


	/** This method processes a DSContentElement object. 
	 * The language is detected automatically and the charset is given by the Verity charset name.
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSContentElement object whose fingerprint has to be computed
     * @param verityCharSetName the Verity charset name used to read the DSContentElement
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
	 * @param order if true, the Keywords are sorted according to their weight 
     * @return the fingerprint of the DSRendition object  
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSContentElement obj, String verityCharSetName, int numberOfBestKeywords, boolean order) 
		throws Exception {
			  // Find the language
			  String language=getLanguage(obj, verityCharSetName);
			  return extractCFKeywords(obj, verityCharSetName, numberOfBestKeywords, order,language);
	}

	/** This method processes a DSRendition object. 
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSRendition object whose fingerprint has to be computed
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
	 * @param order if true, the Keywords are sorted according to their weight 
	 * @param language the language to use
	 * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSRendition obj, int numberOfBestKeywords, boolean order,String language) 
		throws Exception {
			  // Init the Engine 
			  init();
			  
				// Use the default number of best keywords if none is given
			  if (numberOfBestKeywords==0)
			  	numberOfBestKeywords=ObjectInitialization.sharedInstance().getDefaultNumberOfBestKeywords();
			  
			  // A very large threshold weight, so the best keywords are picked by count, not cut
			  // off by weight.
			  Weight weightTreeshold=new Weight(10000000000.f);
			  // Extract the keywords of the document
			  KeywordList listSearchKeywords =extractAndFilter(obj,language,false,true);

			  if (listSearchKeywords==null){
					return null;
			  }
	
			  // Create the new KeywordList, with the treeshold
			  BestKeywords bestKeywords=new BestKeywords(listSearchKeywords,weightTreeshold);
			  // Keywords are taken from rank 1 up to the requested count; fewer are returned when
			  // the document has fewer.
			  KeywordList keywordsToTest = bestKeywords.get(1,numberOfBestKeywords);
			  // If you have something in keywordsToTest
				if (keywordsToTest!=null){
					Object [] rc=keywordsToTest.toArray();
					// Order the list
					if (order) {
						// Without ordering, the fingerprint keeps the order the keyword list
						// gives.
						Arrays.sort(rc,new KeywordWeightComparator());
					}
					String [] rc1=new String [rc.length];
					for (int i=0; i<rc.length ;i++){
						Keyword keyword = (Keyword)rc[i];
						rc1[i]=keyword.getText();
					}
					return rc1;
				} else {
						// The keywords are null
						return null;
				}
	  } 
	  
	/** This method processes a DSContentElement object. 
	 * This is the optimal method used to compute a fingerprint of the DSRendition object
	 * for the copy-finder. 
	 *
	 * @param obj the DSContentElement object whose fingerprint has to be computed
     * @param verityCharSetName the Verity charset name used to read the DSContentElement
	 * @param numberOfBestKeywords : create a fingerprint that has the n best keywords (n max). If the number of
	 * keywords is equal to 0, the default number of best keywords is used.
	 * @param order if true, the Keywords are sorted according to their weight 
	 * @param language the language to use
	 * @return the fingerprint of the DSRendition object 
	 *
	 * @exception java.lang.Exception
	 */
	public String [] extractCFKeywords(DSContentElement obj, String verityCharSetName, int numberOfBestKeywords, boolean order, String language) 
		throws Exception {
			  // Init the Engine 
			  init();
			  
				// Use the default number of best keywords if none is given
			  if (numberOfBestKeywords==0)
			  	numberOfBestKeywords=ObjectInitialization.sharedInstance().getDefaultNumberOfBestKeywords();
			  
			  // A very large threshold weight, so the best keywords are picked by count, not cut
			  // off by weight.
			  Weight weightTreeshold=new Weight(10000000000.f);
			  // Extract the keywords of the document
			  KeywordList listSearchKeywords =extractAndFilter(obj,verityCharSetName,language,false,true);

			  if (listSearchKeywords==null){
					return null;
			  }
	
			  // Create the new KeywordList, with the treeshold
			  BestKeywords bestKeywords=new BestKeywords(listSearchKeywords,weightTreeshold);
			  // Keywords are taken from rank 1 up to the requested count; fewer are returned when
			  // the document has fewer.
			  KeywordList keywordsToTest = bestKeywords.get(1,numberOfBestKeywords);
			  // If you have something in keywordsToTest
				if (keywordsToTest!=null){
					Object [] rc=keywordsToTest.toArray();
					// Order the list
					if (order) {
						Arrays.sort(rc,new KeywordWeightComparator());
					}
					String [] rc1=new String [rc.length];
					for (int i=0; i<rc.length ;i++){
						Keyword keyword = (Keyword)rc[i];
						rc1[i]=keyword.getText();
					}
					return rc1;
				} else {
						// The keywords are null
						return null;
				}
	  } 
	  	  
	/**
	 * Get the default number of best keywords defined in the CopyFinder
	 *
	 * @return the default number of best keywords defined in the CopyFinder
	 *
	 */
	public int getDefaultNumberOfBestKeywords() {
		// Initialization failures are ignored so that the configured default can still be
		// returned.
		try {
			init();
		} catch (Exception e){};
		return ObjectInitialization.sharedInstance().getDefaultNumberOfBestKeywords();
		}

	/**
	 * extract the keywords of a DSRendition object
	 * (only the first contentelement)
	 *
	 * @param rend a DSRendition object
	 * @param language the language to use
	 * @param use passed to the keywords filter
	 * @param useVerityFilter passed to the keywords filter
	 *
	 * @return the keywordlist of the file, or null if it can't be read
	 *
	 */
		  
	static KeywordList extractAndFilter(DSRendition rend, 
	  String language, 
	  boolean use,
	  boolean useVerityFilter){
	  	  
	  // Only the first content element is read; an empty element array throws inside the try and
	  // yields null.
	  if (rend==null) return null;
	  DSContentElement obj = null;
 	 try{
	  	//get the first contentelement of the dsrendition
		obj = rend.getContentElements()[0];
	  	// The decoder ignores malformed input, so unreadable bytes shrink the text instead of
	  	// failing extraction.
	  	CharsetDecoder dec = getCharsetDecoder(rend);
 		obj.open();
    	BufferedReader sR = new BufferedReader(new InputStreamReader(obj, dec));
	  	// read it as a list of keywords
	  	// (this class read the stream of characters)
	  	KeywordList listKeywordsforRef = 
		 StreamKeywordsExtractor.extractKeywords(sR);
	  	listKeywordsforRef.setLanguage(ObjectInitialization.sharedInstance().getlanguage(language));
	  	
	  	// filter the keywords (if needed)
	  	KeywordsFilter filterKeywordsforRef = new KeywordsFilter(listKeywordsforRef,use,useVerityFilter);
	  	KeywordList listKeywordsforReference =
		 filterKeywordsforRef.filter(true);
	  	
		return listKeywordsforReference;
			 	
		} catch(DSContentElementException e){
			
		} catch(Exception e){
		
		} finally{
			try {
				if (obj!=null)
					obj.close(false);
			} catch (IOException io) {
					
			}
		}
		// Any read or extraction failure ends here as null, which callers treat as an unreadable
		// file.
		return null;			 	 		 		
	  }

		/**
		 * extract the keywords of a DSContentElement object
		 *
		 * @param obj a DSContentElement object
		 * @param verity the Verity charset name used to read the object
		 * @param language the language to use
		 * @param use passed to the keywords filter
		 * @param useVerityFilter passed to the keywords filter
		 *
		 * @return the keywordlist of the file, or null if it can't be read
		 *
		 */
			  
		static KeywordList extractAndFilter(DSContentElement obj, 
		  String verity,
		  String language, 
		  boolean use,
		  boolean useVerityFilter){
		  	  
		  // Unlike the DSRendition variant, the caller gives the element and the Verity charset
		  // name directly.
		  if (obj==null) return null;
	 	 try{
		  	CharsetDecoder dec = getCharsetDecoder(verity);
	 		obj.open();
	    	BufferedReader sR = 
		      new BufferedReader(new InputStreamReader(obj, dec));
		  	// read it as a list of keywords
		  	// (this class read the stream of characters)
		  	KeywordList listKeywordsforRef = 
			 StreamKeywordsExtractor.extractKeywords(sR);
	
	
		  	listKeywordsforRef.setLanguage(ObjectInitialization.sharedInstance().getlanguage(language));
		  	
		  	// filter the keywords (if needed)
		  	KeywordsFilter filterKeywordsforRef = new KeywordsFilter(listKeywordsforRef,use,useVerityFilter);
		  	KeywordList listKeywordsforReference =
			 filterKeywordsforRef.filter(true);
		  	
			return listKeywordsforReference;
				 	
			} catch(DSContentElementException e){
				
			} catch(Exception e){
			
			} finally{
				try {
					if (obj!=null)
						obj.close(false);
				} catch (IOException io) {
						
				}
			}
			// Any read or extraction failure ends here as null, which callers treat as an
			// unreadable file.
			return null;			 	 		 		
		  }
		 

	/**
	 * get the CharsetDecoder of the file
	 *
	 * @param file a dsrendition object
	 *
	 * @return the charsetDecoder of the file
	 */

	private static CharsetDecoder getCharsetDecoder(DSRendition file){

		Charset charset =
			LanguageIdentifierProcessor.findCharset(file);
		// Without a detected charset, the configured default is used, so a decoder is always
		// returned.
		if (charset == null) {
			charset = ObjectInitialization.sharedInstance().getDefaultCharset();
			}

			CharsetDecoder dec = charset.newDecoder();

			// Ignoring bad input keeps keyword extraction going on mis-encoded files at the cost
			// of dropped characters.
			dec.onMalformedInput(CodingErrorAction.IGNORE);
			dec.onUnmappableCharacter(CodingErrorAction.IGNORE);

			return dec;
	}    


	/**
	 * get the CharsetDecoder for a Verity charset name
	 *
	 * @param verity the Verity charset name
	 *
	 * @return the charsetDecoder matching the name, or for the default charset
	 */

	private static CharsetDecoder getCharsetDecoder(String verity){

		Charset charset =
			LanguageIdentifierProcessor.findCharset(verity);
		// An unknown Verity name falls back to the configured default charset.
		if (charset == null) {
			charset =
				ObjectInitialization.sharedInstance().getDefaultCharset();
			}

			CharsetDecoder dec = charset.newDecoder();

			dec.onMalformedInput(CodingErrorAction.IGNORE);
			dec.onUnmappableCharacter(CodingErrorAction.IGNORE);

			return dec;
	}    


	/**
	 * gets the language of a DsRendition 
	 */
	private static String getLanguage(DSRendition file) {


		// get the langage of the DSRendition
		// se if the instance exist
		String lang =null;
		// A stored language property takes priority; authorization and repository errors are
		// ignored and fall through to detection.
		try {
		    lang = (String)file.get(CF_INSTANCE_LANGUAGE);
				}
		    catch(DSAuthorizationException dae){
			}
		    catch(DSException de) {
			}  
		    
			//if the instance does not exist,
			// find them by the languageIDs
		 if  (lang==null){
				  	// Detection runs only when no property value was found.
				  	LanguageIdentifierProcessor lip = new LanguageIdentifierProcessor();
					LanguageIdentifierResult tmpLangResult =
				  	lip.findLanguage(file,3,ObjectInitialization.sharedInstance().getLanguagesList());
				  	lang = tmpLangResult.getLanguageName();
		  	}

			// An undetected or unknown language always falls back to "en".
			if (lang==null || lang.equals(LANG_UNKNOW)) lang="en";
				  	
		  	return lang;		  	
	}

	/**
	 * gets the language of a DSContentElement 
	 */
	private static String getLanguage(DSContentElement file, String verity) {

		// get the langage of the DSContentElement
			String lang= null;
			// A content element has no language property, so the language is always detected.
			LanguageIdentifierProcessor lip = new LanguageIdentifierProcessor();
			LanguageIdentifierResult tmpLangResult =
				  	lip.findLanguage(file,verity,3,ObjectInitialization.sharedInstance().getLanguagesList());
				  	lang = tmpLangResult.getLanguageName();
		  	

			// An undetected or unknown language always falls back to "en".
			if (lang==null || lang.equals(LANG_UNKNOW)) lang="en";
				  	
		  	return lang;		  	
	}

	/**
	 * reads a dsrendition to a document
	 */
	private static Document read(
		DSRendition file)
		throws Exception {
			if (file == null)
				return null;
			DocumentASCII doc=null;

		try {
			// Read the file		
			int elementCount=file.getContentElementCount();
			// A rendition without content elements is reported as an error, unlike
			// extractAndFilter, which returns null.
			if (elementCount==0)
			 throw new Exception("No Content");
			
			DSContentElement element = file.getContentElements()[0];
		
			Charset charset= LanguageIdentifierProcessor.findCharset(file);
			
			// When no charset is found or the element is null, nothing is read and the method
			// returns null, which makes find return null too.
			if (charset!=null && element!=null){
		
			element.open();
    		// The whole content is read into one array sized from the reported length, so an
    		// element longer than Integer.MAX_VALUE bytes overflows the int cast; reads repeat
    		// until the array is full or the stream ends.
    		byte [] aByte;
    		try {
    			aByte=new byte[(int)element.getContentLength()];
    			int off=0;
    			int n;
    			while (off<aByte.length && (n=element.read(aByte,off,aByte.length-off))>0)
    				off+=n;
    		} finally {
    			element.close(false);
    		}
			
				
			CharsetDecoder charsetDecoder =
				charset.newDecoder();

			// Malformed and unmappable bytes are dropped instead of raising, so a partly
			// mis-encoded file still yields text; the catch blocks below only handle failures left
			// over.
			charsetDecoder.onMalformedInput(CodingErrorAction.IGNORE);
			charsetDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
			CharBuffer cb;
			try {
				ByteBuffer bb = ByteBuffer.wrap(aByte);
				cb = charsetDecoder.decode(bb);
				// An empty decode leaves doc null, so an empty document gives no search at all.
				if (cb != null && cb.length() != 0) {
					// Decoded text is capped at 1,000,000 characters; a document of 1,500,000
					// characters is compared on its first 1,000,000 only.
					int maxDocumentLength=1000000;
					if (cb.length() > maxDocumentLength) {
						doc =
							new DocumentASCII(cb.subSequence(0, maxDocumentLength).toString());
							
					System.out.println("Too big document, used only "+maxDocumentLength+" of "+cb.length());					
				
					} else {
						doc = new DocumentASCII(cb.toString());
					}
				}
			} catch (MalformedInputException e){

			} catch (CharacterCodingException e) {
			} catch (IllegalArgumentException e) {
			}
			}
		} catch (DSAuthorizationException dsce) {
			// Every repository or I/O failure is rethrown with the same message; the wrapped cause
			// tells them apart.
			throw new Exception("DSAuthorizationException", dsce);
		} catch (DSContentElementException dsae) {
			throw new Exception("DSAuthorizationException", dsae);
		} catch (DSException dse) {
			throw new Exception("DSAuthorizationException", dse);
		} catch (IOException ioe) {
			throw new Exception("DSAuthorizationException", ioe);
		}
		return doc;
	}


}
