package xerox.copyFinder.engine.objects;

import java.util.Arrays;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Messages;
import xerox.copyFinder.utils.Traces;

/**
 * This class is used to launch and follow the process of comparison between
 * documents : it is threaded in purpose to manage all the other threads
 * that are used to accelerate the process of comparison 
 * 
 */
public final class Builder extends Thread implements ThreadInterface 
{
	/*Number of iteration*/
	public int NUMBER_OF_ITERATION = 5;
	
	/** Constant to define that there exists a match that is nearly exactly the original
	 */
	public static final float EXACT_MATCH = 0.95F;
	
	/** Constant to define that there exists a match that is a likely revision 
	 */
	public static final float REVISION    = 0.90F;
	
	/** Constant to define that there exists a similar document   
	 *  (highly discriminatory).
	 */
	public static final float SIMILAR = 0.10F;
	
	
	/**Attributes.
     */  
	private Job job;
	private int status;
	private Exception exception;
	private SearchEngineThreadList searchEngineThreadList;
	private ServiceThreadList serviceThreadList;
	private Thread builderThread;
	private FoundDocumentList foundDocumentList;
    private FoundDocumentList documentsAlreadyRetrieved;
    private int numberOfKeywordsExtracted;
	private String originalCategory;
	private boolean  alreadyDidWebDAV;
	private int numberOfDocumentsRetrieved;
	private boolean exactMatchExists = false;
	private boolean testExactMatch = true;
   
    
    /**
     * Constructor of the class.
     * @param job the job to be executed
     */
    public Builder(Job job)
    {
    	float ocrError;
    	this.job =job;
    	// Status 6 is reported as JobStatus 4 by getJobStatus until mainProcess sets 5.
    	status = 6;
    	serviceThreadList = new ServiceThreadList();
    	searchEngineThreadList = new SearchEngineThreadList();
    	foundDocumentList = new FoundDocumentList();
    	documentsAlreadyRetrieved = new FoundDocumentList();  	
    	
    	alreadyDidWebDAV = false;
    
    	/*
    	 * Set the value for the maximum number of iteration:
    	 * this number will be defined by the quality of the OCR 
    	 */
    	ocrError = ObjectInitialization.sharedInstance().getOcrError();
    	
    	if(job.getJobContext().getSearchContext().getSearchType().getType() == 0)
		{
   		 	// Strictly greater than 0.005 allows 5 iterations. An OCR error of 0.005 or less
   		 	// allows only 2, and only for search type 0.
   		 	if(new Float(ocrError).compareTo(new Float(0.005F)) > 0)
   		 	{
   		 		NUMBER_OF_ITERATION = 5;
   		 	}
   		 	else
   		 	{
   		 		NUMBER_OF_ITERATION = 2;
   		 	}
		}
    	else
    	{
    		NUMBER_OF_ITERATION = 5;
    	}
    }
       
    
    /**
     * The job is executed within an independent thread
     */
    public void run()
    {
    	mainProcess();
    }
    
    
    /**
     * Launches the process of comparison :
     *  - start threads
     *  - extract relevant and filter keywords
     *  - format results
     *  - apply services 
     */
    public void mainProcess()
    {
    	try
    	{
    		/* The thread is running    */
    		builderThread= Thread.currentThread();
    		// Stored here so that kill, suspendThread and resumeThread act on the thread that
    		// actually runs mainProcess, whether it was called through run or directly. Until then
    		// builderThread is null.
    		status = 5;    	   	
	    	
	    	/*
	    	 Variable that indicates if an expansion search
	    	 process with acronyms and synonyms has to be done.
	       */     	
	    	boolean includeThings = false;
	    	boolean filtering=true;
	    	KeywordList keywordList;
	    	
	    	// 1E10 is passed to BestKeywords as the weight threshold.
	    	Weight threshold = new Weight(1E10F);
	    	
	    	/*A counter on the loop / iteration number*/
	    	int numberOfIteration = 0;
	    	
	    	int searchType = job.getJobContext().getSearchContext().getSearchType().getType();
	    	
	    	/*
	    	 * Keyword extraction
	    	 */
	    	KeywordList keywordListOriginal = extractKeywords(job.getDocument());
	    	numberOfKeywordsExtracted = keywordListOriginal.size();
	    	    		
	    	/*Filtering original document*/
	    	keywordList=filterKeywords(keywordListOriginal, includeThings, filtering,true);
	    	
	    	/*Check the filtering of keyword is good enough: no*/
	    	if(keywordList.size()<5){
	    		// Fewer than 5 keywords after filtering: filter the original list again with
	    		// filtering switched off, so the query has more terms to start from.
	    		filtering=false;
	    		keywordList=filterKeywords(keywordListOriginal, includeThings, filtering,true);
	    	}
	    	
	    	
	    	/* iterate until documents are obtained or the set of keyword has been emptied */
	    	boolean noDocumentFound = true;
	    	int n				= job.getJobContext().getSearchContext().getNumberOfMatchingDocument();
	    	
	    	KeywordList searchEngineKeywords = null; 
	    	FoundDocumentList foundDocumentListTempo= new FoundDocumentList();
	    	int dictionaryStrategy = 1;
	    	while(noDocumentFound)
	    	{	    		
	    		/*
	    		 * On the first iteration, or once the query is down to 3 keywords,
	    		 * get the relevant keywords; otherwise reduce the query
	    		 */
	    		if(searchEngineKeywords ==null || searchEngineKeywords.size()==3)
	    		{
	    			BestKeywords bestKeywords = new BestKeywords(keywordList, threshold);
	    			searchEngineKeywords = bestKeywords.get(dictionaryStrategy,ObjectInitialization.sharedInstance().getDefaultNumberOfBestKeywords() );	    			
	    			// Every later reselection uses strategy 0, so strategy 1 applies only to the
	    			// initial query.
	    			dictionaryStrategy=0;
	    		}
	    		else
	    		{
	    			// Drops the lowest-weighted keyword, so each pass sends a query one term
	    			// shorter than the last.
	    			queryReduction(searchEngineKeywords);
	    		}
	    		
	    		// Documents at or after this index are the ones added by this iteration.
	    		// extractBestDocuments scores only those.
	    		int previousSize = foundDocumentList.size();
	    		
	    		/*
	    		 * If there is keywords to launch a request with
	    		 */
	    		if(searchEngineKeywords.size()>0)
	    		{	
	    			/* Launch a set of threads using search engines asynchronously */
	       			buildAndStartSearchEngineThread(searchEngineKeywords,false);
	       			  
	    			/* if an exception has occured while one search engine was treated, this information                
	    			 * propagate the error		    			 
	    			 */
	    		    if( getException()!= null  )
	    		    {
	    		    	// The exception is stored through setException, for example by search
	    		    	// engine threads that hold this builder. Leaving the loop skips
	    		    	// classification, but formatting and services still run.
	    		    	break;
	    		    }
	    		    
		    		// Narrow the query one keyword at a time until a search adds something new. It
		    		// stops at three keywords, and at that size the outer loop picks a fresh
		    		// keyword set instead of reducing further.
		    		while( (foundDocumentList.size() == previousSize)  && (searchEngineKeywords.size()>3))
		    		{
		    		  	queryReduction(searchEngineKeywords);
		    		  	buildAndStartSearchEngineThread(searchEngineKeywords,false);	    		  		
		    		}
		    		
		    		/* Compute the distances of the newly retrieved documents */	    	
	    			extractBestDocuments(keywordList,includeThings, previousSize,filtering);	    			
	    			
	    			/* Classify the retrieved documents */
	    			comparePoolOfRetrievedDocuments();
	    			
	    			if(testExactMatch && exactMatchExists
	    			 && job.getJobContext().getSearchContext().getSearchType().getType() != 0)
	    			{
	    				/*
	    				 * There exist a document with a high degree of similarity to the original document. 
	    				 * Plagiarism study is then not necessary. So test as if the type of search was a COMPARISON.
	    				 * The document will then appear within the result list, similarly to a REVISION
	    				 * 
	    				 * If the original document exists as is in a database, remove it before the comparison
	    				 * otherwise it will match itself.
	    				 */
	    				FoundDocument foundDocumentOriginal = foundDocumentList.getFoundDocument(0);
	    				// Re-extract the keywords from the matched document so that the rest of
	    				// the pool is scored against it instead of the submitted document.
	    				keywordListOriginal = extractKeywords(foundDocumentOriginal.getDocument());
	    				keywordList=filterKeywords(keywordListOriginal, includeThings, filtering,true);
	    				
	    				// Remove the match before re-scoring so it is not compared with itself.
	    				// The remaining indices shift down by one, so the first newly added
	    				// document is rescored from previousSize - 1 only if previousSize was
	    				// above 0.
	    				foundDocumentList.remove(0);
		    			extractBestDocuments(keywordList,includeThings, previousSize,filtering);
		    			/*
	    				 * Add up the original document such that if it is found it will be flagged.
	    				 */
	    				foundDocumentList.add(foundDocumentOriginal);
		    			comparePoolOfRetrievedDocuments();
		    			
		    			/*
		    			 * Don't do that test anymore. Iterations may do other queries on insufficiently
		    			 * reduced queries.
		    			 */
		    			testExactMatch = false;
	    			}
	    			else
	    			{
		    			// Start from the requested count and subtract every document whose type
		    			// counts for the current search type. Types 0, 1 and 2 are set in
		    			// comparePoolOfRetrievedDocuments.
		    			int neededDocuments=n;
		    			/* Check how many flagged documents still need to be found*/
		    			for(int j=0;j<foundDocumentList.size();j++){
		    				if(job.getJobContext().getSearchContext().getSearchType().getType() == 0
		    				&& foundDocumentList.getFoundDocument(j).getType()==0){
		    					neededDocuments--;
		    				}
		    				else if(job.getJobContext().getSearchContext().getSearchType().getType() == 1
		    						&& foundDocumentList.getFoundDocument(j).getType()==2){
		    					neededDocuments--;
		    				}
		    				else if(job.getJobContext().getSearchContext().getSearchType().getType() == 2
		    						&& (foundDocumentList.getFoundDocument(j).getType()==2
		    						|| foundDocumentList.getFoundDocument(j).getType()==0)){
		    					neededDocuments--;
		    				}
		    				// This check is separate from the chain above. When revisions are
		    				// requested, a type-1 document counts in every search type.
		    				if(job.getJobContext().getSearchContext().revisions()
		    				&& foundDocumentList.getFoundDocument(j).getType()==1){
		    					neededDocuments--;
		    				}
		    			}
		    			
		    			/* If all necessary documents are saved, stop the search */
		    	    	if(neededDocuments<=0){
		    	    		noDocumentFound=false;
		    	    	}
	    			}
	    		}
	    		/* No keyword left: stop the search */
	    		else
	    		{
	    			noDocumentFound=false;
	    		}
	    		/*If too many iterations, stop the search*/
	    		numberOfIteration = numberOfIteration + 1;
	    		// The counter is compared after the increment with >. For example, with
	    		// NUMBER_OF_ITERATION 5 the outer loop runs at most 6 times, and the inner
	    		// reduction loop adds its own searches on top of that.
	    		if(numberOfIteration > NUMBER_OF_ITERATION)
	    		{
	    			noDocumentFound = false;
	    		}
	    		
	    	}
	    	
	    	/* Copy the similar documents from foundDocumentListTempo to foundDocumentList*/
	    	for(int i=0;i<foundDocumentListTempo.size();i++){
	    		
	    		if(!foundDocumentList.contains(foundDocumentListTempo.getFoundDocument(i).getURL())){
	    			foundDocumentList.add(foundDocumentListTempo.getFoundDocument(i));
	    		}
	    	}
	    	foundDocumentListTempo.clear();
	    			
	    	/* Keep only the requested number of documents */
            formatResults(n);
    		
    		/* Enrich result with requested services */
    		applyServices(job.getJobContext().getSearchContext().getServiceList());
    		
    		// Status 4 is reached only when formatting and services finish without an
    		// ObjectException. It is reported as JobStatus 3.
    		status = 4;     
    	} 
    	catch(ObjectException oe)
    	{
    		oe.printStackTrace();
    		// Status 7 (JobStatus 5) marks failure. The exception is kept for getException.
    		status = 7;
    		setException(oe);    		
    	}
    }
    
    
    /**
     * Kills the builder and its threads running to search and retrieve documents
     * 
     * @throws ObjectException
     */
    public void kill() throws ObjectException
    {
    	try
    	{ 		
    		/* 
    		 * kill searchEngineThreads 
    		 */
    		int numberOfSearchEngineThread = searchEngineThreadList.size();
    		for(int i = 0; i < numberOfSearchEngineThread; ++i)
    		{
    			SearchEngineThread searchEngineThread = searchEngineThreadList.getSearchEngineThread(i);
    			// The status is set before interrupt, so a thread woken by the interrupt can read
    			// that it was stopped rather than failing.
    			searchEngineThread.setStatus(2);
    			searchEngineThread.interrupt();
    		}
    		
    		/* 
    		 * kill serviceThreads 
    		 */
    		int numberOfServiceThread = serviceThreadList.size();
    		for(int i = 0; i < numberOfServiceThread; ++i)
    		{
    			ServiceThread serviceThread = serviceThreadList.getServiceThread(i);
    			serviceThread.setStatus(2);
    			serviceThread.interrupt();
    		}
    		
    		/*
    		 * Stopping builder
    		 *
    		 */ 
	    	this.setStatus(2);
	    	// The builder is interrupted last, after all of its children have been flagged.
	    	builderThread.interrupt();    		
    	}
    	catch(Exception e)
    	{
    		throw new ObjectException(3, "Builder", e.getMessage());
    	}
    }
    
    
    /**
     * Suspends the builder and its threads running to search and retrieve documents
     * 
     * @throws ObjectException
     */
    public void suspendThread() throws ObjectException
    {
    	try
    	{
    		/* 
    		 * suspend searchEngineThreads 
    		 */
    		int numberOfSearchEngineThread = searchEngineThreadList.size();
    		for(int i = 0; i < numberOfSearchEngineThread; ++i)
    		{
    			SearchEngineThread searchEngineThread = searchEngineThreadList.getSearchEngineThread(i);
    			// Only running threads (5) are paused. Each is marked 0 so that resumeThread wakes
    			// exactly these.
    			if(searchEngineThread.getStatus() == 5)
    			{
    				searchEngineThread.setStatus(0);
    				searchEngineThread.suspend();
    			}
    		}
    		
    		/* 
    		 * suspend serviceThreads 
    		 */
    		int numberOfServiceThread = serviceThreadList.size();
    		for(int i = 0; i < numberOfServiceThread; ++i)
    		{
    			ServiceThread serviceThread = serviceThreadList.getServiceThread(i);
    			if(serviceThread.getStatus() == 5)
    			{
    				serviceThread.setStatus(0);
    				serviceThread.suspend();
    			}
    		}
    		
    		/* 
    		 * suspend builder
    		 */
    		this.setStatus(0);
    		// The builder is suspended after its children. When this is called from the builder
    		// thread itself, this line does not return until resumeThread is called.
    		builderThread.suspend();
    	}
    	catch(Exception e)
    	{
    		throw new ObjectException(3, "Builder", e.getMessage());
    	}
    }
    
    
    /**
     * Resumes the builder and its threads running to search and retrieve documents
     * 
     * @throws ObjectException
     */
    public void resumeThread() throws ObjectException
    {
    	try
    	{
    		/* 
    		 * resume searchEngineThreads 
    		 */
    		int numberOfSearchEngineThread = searchEngineThreadList.size();
    		for(int i = 0; i < numberOfSearchEngineThread; ++i)
    		{
    			SearchEngineThread searchEngineThread = searchEngineThreadList.getSearchEngineThread(i);
    			// Only threads paused by suspendThread (status 0) are resumed, and each is set
    			// back to running (5).
    			if(searchEngineThread.getStatus() == 0)
    			{
    				searchEngineThread.setStatus(5);
    				searchEngineThread.resume();
    			}
    		}
    		
    		/* 
    		 * resume serviceThreads 
    		 */
    		int numberOfServiceThread = serviceThreadList.size();
    		for(int i = 0; i < numberOfServiceThread; ++i)
    		{
    			ServiceThread serviceThread = serviceThreadList.getServiceThread(i);
    			if(serviceThread.getStatus() == 0)
    			{
    				serviceThread.setStatus(5);
    				serviceThread.resume();
    			}
    		}
    		
    		/* 
    		 * resume builder
    		 */
    		builderThread.resume();
    		
    		// The status is set after the builder resumes, whereas suspend sets it before
    		// suspending.
    		this.setStatus(5);
    	}
    	catch (Exception e)
    	{
    		throw new ObjectException(3, "Builder", e.getMessage());
    	}
    }
         
    
    /**                                                                         
     * get the list of search engine threads                                    
     *                                                                          
     * @return SearchEngineThreadList                                                                                                                                                                                                                                             
     */                                                                         
    public SearchEngineThreadList getSearchEngineThreadList()                   
    {                                                                           
        return searchEngineThreadList;                                          
    }  
    
    
    /**                                                                         
     * get the list of found documents                                    
     *                                                                          
     * @return FoundDocumentList                                                                                                                                                                                                                                             
     */                                                                         
    public FoundDocumentList getFoundDocumentList()                   
    {                                                                           
        return foundDocumentList;                                          
    }  

	  /**
     * Returns the job.
     * @return Job.
     */
    public Job getJob()
    {
        return job;
    }
    
    
    /**                                                                                                                                                                                                                                      
     * get the status of this builder                                           
     *                                                                          
     * @return status                                                           
     */                                                                         
    public int getStatus()                                                  
    {                                                                           
        return status;                                                          
    }                                                                           
                                                                                
    /**                                                                                                                                                                                                                                      
     * get the JobStatus of this builder                                           
     *                                                                          
     * @return status                                                           
     */                                                                         
    public JobStatus getJobStatus()                                                  
    {
    	JobStatus jobStatus = new JobStatus();
    	
        // Builder status values are translated to JobStatus values: 0→0, 2→2, 4→3, 5→1, 6→4, 7→5.
        // Any other value gives 6.
        switch(status)
        {
        	case 0:
        		jobStatus.setStatus(0);
        		break;
        		
        	case 2:
            	jobStatus.setStatus(2);
                break;
                
        	case 4:
            	jobStatus.setStatus(3);
                break;
                
        	case 5:
            	jobStatus.setStatus(1);
                break;
                
        	case 6:
            	jobStatus.setStatus(4);
                break;
                
        	case 7:
            	jobStatus.setStatus(5);
                break;
                
        	default:
        		jobStatus.setStatus(6);
        		break;
        }
        
        return jobStatus;
    }                                                                           
    
     /**                                                                                                                                                                                                                                      
     * set the status of this builder of jobs                                                 
     *                                                                          
     * @param status    status of the builder                                                                                                      
     */                                                                         
    public void setStatus(int status)                                           
    {                                                                           
        this.status = status;                                                   
    }                                                                           
                                                                                
    /**                                                                     
     * get the exception thrown                                             
     *                                                                      
     * @return Exception                                                    
     */                                                                     
    public Exception getException()                                         
    {                                                                       
        return exception;                                                   
    }                                                                       
                                                                            
    /**                                                                     
     * set the exception thrown                                             
     *                                                                      
     * @param exception the exception to store
     */                                                                     
    public void setException(Exception exception)                           
    {                                                                       
        this.exception = exception;                                         
    }
    
    
    /**                                                                     
     * give the number of extracted keywords                                             
     *                                            
     * @return int
     */                                                                     
    public int getNumberOfKeywordsExtracted()                                     
    {                                                                       
        return numberOfKeywordsExtracted;                                        
    }
     
    
    /**
     * extract keywords from the given document: use the previously defined
     * keyword extraction mechanism
     * 
     * @param document the document that has to be treated
     * @return KeywordList list of the keywrods extracted from the document 
     * @throws ObjectException
     */
    private KeywordList extractKeywords(Document document) throws ObjectException
    {	
    	/* retrieve the keyword extraction mechanism */
        ExtractionMechanism extractionMechanism = job.getJobContext().getSearchContext().getExtractionMechanism();  
        KeywordList keywordList=new KeywordList();
        
        /*cope with null document*/
        if(document==null){
        	// A null document gives an empty list. No language is set on it, unlike the non-null
        	// path.
        	return keywordList;
        }
        
        // Mechanism 1 selects the linguistic extractor. 0 and every other value use the standard
        // one.
        switch(extractionMechanism.intValue())
        {
        	case 0:
        	{
        		StandardKeywordsExtractor standardKeywordsExtractor = new StandardKeywordsExtractor(document);
        		keywordList = standardKeywordsExtractor.extractKeywords();
        		break;
        	}
        	
        	case 1:
        	{
        		LinguisticKeywordsExtractor linguisticKeywordsExtractor = new LinguisticKeywordsExtractor(document);
        		keywordList = linguisticKeywordsExtractor.extractKeywords();
        		break;
        	}
        	
        	default:
        	{
        		StandardKeywordsExtractor standardKeywordsExtractor = new StandardKeywordsExtractor(document);
        		keywordList = standardKeywordsExtractor.extractKeywords();
        		break;
        	}
        }
        // The list carries the document's language, which the filter and distance steps may use.
        keywordList.setLanguage(document.getLanguage());
        return keywordList;
    }
    
    /**
     * Reduce the number of keywords sent to the search engine:
     * remove on iteration one occurence of the less weighted
     * keyword
     * 
     * @param searchEngineKeywords the keyword list from which on element has to be removed
     */    
    private void queryReduction(KeywordList searchEngineKeywords) throws ObjectException
    {
    	// Starts above any expected weight so the first keyword becomes the minimum. Ties keep the
    	// earliest index because the comparison is strict.
    	float min = 1E10F;        	
    	int position=0;
    	for(int i=0;i<searchEngineKeywords.size();i++)
    	{
    		if(new Float(searchEngineKeywords.getKeyword(i).getWeight()).compareTo(new Float(min))<0)
    		{
    			position=i;
    			min=searchEngineKeywords.getKeyword(i).getWeight();
    		}
		}	
		// This is called even when the list is empty, and position is then 0.
		searchEngineKeywords.remove(position);
    }
   
       
    
    /**
     * Remove the found documents that are not to be returned, sort the
     * others by distance and keep at most n of them
     * 
     * @param n maximum number of found document that can be added
     * @throws ObjectException
     */
    private void formatResults(int n) throws ObjectException
    {
    	int size;
    	
    	/*Filter the plagiarism document if they are not to be printed*/
    	for(int j=0;j<foundDocumentList.size();){
    		FoundDocument fd=foundDocumentList.getFoundDocument(j);
    		// For search type 1, exact matches (type 0) are dropped unless alwaysExactMatch is
    		// set. Revisions (type 1) are dropped unless revisions are requested.
    		if(job.getJobContext().getSearchContext().getSearchType().getType() == 1
    		 && !job.getJobContext().getSearchContext().getAlwaysExactMatch()
    		 && fd.getType()==0){
    			
    			foundDocumentList.remove(j);
    		}
    		else if(job.getJobContext().getSearchContext().getSearchType().getType() == 1
    				&& !job.getJobContext().getSearchContext().revisions()
    				&& fd.getType()==1){
    				
    				foundDocumentList.remove(j);
    		}
    		else{
    			j++;
    		}
    	} 
    	 	
    	/*Order the document as requested and prune the last not to be printed*/
    	size= foundDocumentList.size();
    	Object [] array = foundDocumentList.values();
    	// The order comes from DistanceComparator. The list is rebuilt from the sorted array so
    	// that index 0 is the first in that order.
    	Arrays.sort(array, new DistanceComparator());
    	
    	foundDocumentList.clear();
    	for (int i = 0; i < array.length; i++){
    	    foundDocumentList.add((FoundDocument)array[i]);    	    
    	}
    	/* Keep at most n documents */
    	if(size>n) size=n;
    	FoundDocumentList formattedList = new FoundDocumentList();
    	for(int i=0;i<size;i++)
    	{
    		formattedList.add(foundDocumentList.getFoundDocument(i));
    	}
    	/*
    	 * Force EXACT MATCHED for the document if required
    	 */
    	float ocrError = ObjectInitialization.sharedInstance().getOcrError();
		// This applies only when alwaysExactMatch is set and the OCR error is strictly above
		// 0.005.
		if(job.getJobContext().getSearchContext().getAlwaysExactMatch()
		&& new Float(ocrError).compareTo(new Float(0.005F))>0
		&& formattedList.size()>0)
		{
			FoundDocument first = formattedList.getFoundDocument(0);
			
			// A distance above 0.5 on a document that is not already an exact match promotes it to
			// type 0, with a fixed reliability of 0.5.
			if(new Float(first.getDistance()).compareTo(new Float(0.5f))>0
			&& first.getType() != 0)
			{
				// Flag the first document as an exact match with a hardcoded reliability
				first.setType(0);
				
				first.setReliability(0.5f);
				
				formattedList.replace(0, first);
			}
			
			/*
			 * Reliability is undetermined / hardcoded. Distances close or nearly equal
			 * to the first one are probably correct
			 */			
			for(int i = 1; i< foundDocumentList.size();i++){
				// The loop walks the full sorted list, not formattedList, starting after the first
				// entry. Documents with a distance exactly equal to the first one's get
				// reliability 0.5.
				if(new Float(foundDocumentList.getFoundDocument(i).getDistance()).compareTo(new Float(first.getDistance())) == 0)
				{
					foundDocumentList.getFoundDocument(i).setReliability(0.5f);
				}
			}
		}
		/*
		 * If revision is not required do not return them
		 */
    	if(!job.getJobContext().getSearchContext().revisions()){
    		// Without revisions, any type-1 document left in the result is reported as similar
    		// (type 2).
    		for(int i=0;i<formattedList.size();i++)
    		{
    			if(formattedList.getFoundDocument(i).getType()==1){
    				formattedList.getFoundDocument(i).setType(2);
    			}
    		}
    	}
    	// The field is replaced by the trimmed list, so getFoundDocumentList and applyServices see
    	// only the formatted results.
    	foundDocumentList = formattedList;
    }
    
    
    /**
     * Filter the given list of keywords thanks to the filtering module
     * 
     * @param keywordList the keyword list to be filtered
     * @param includeThings true if things have to be considered as keywords
     * @param filtering true if the filtering has to be applied
     * @param original true if the list belongs to the original document
     * @return KeywordList the filtered keyword list
     * @throws ObjectException
     */
    private KeywordList filterKeywords(KeywordList keywordList, boolean includeThings,boolean filtering,boolean original) throws ObjectException
    {
    	KeywordsFilter keywordsFilter = new KeywordsFilter(keywordList, includeThings, filtering);
    	return keywordsFilter.filter(original); 		
    }
    
    
    /**
     * Build the threads that will make the comparisons
     * and launch them; retrieve their results
     * 
     * @param searchEngineKeywords keywords used to build query to search and retrieve documents
     * @param all true if all results are added, even those whose URL is already in the list
     * 
     * @throws ObjectException
     */
    private void buildAndStartSearchEngineThread(KeywordList searchEngineKeywords, boolean all) throws ObjectException
    {
    	try
    	{
    		SearchEngineList searchEngineList = job.getJobContext().getSearchContext().getSearchEngineList();
    		
    		/* clear former searchEngineThread result */
    		searchEngineThreadList.clear();  
    		 
    		int numberOfSearchEngine = searchEngineList.size();	
    		
	    	if(numberOfSearchEngine != 0)
	    	{
	    		// A snapshot taken before this call. The start loop and the result loop must skip
	    		// exactly the same engines, or threadIndex would point to the wrong thread.
	    		boolean webDAVDone = this.alreadyDidWebDAV;
	    		
		    	/*for each search engine, build and run a asynchronous SearchEngineThread */
		    	for(int i = 0; i < numberOfSearchEngine; ++i)
		    	{
		    		// A WebDAV engine is queried only on the first call per builder. Every other
		    		// engine is queried on every call.
		    		if(!searchEngineList.getSearchEngine(i).getSearchEngineClass().equals("xerox.copyFinder.wrappers.WebDAV") || (!webDAVDone))
		    		{
		    			SearchEngine searchEngine = searchEngineList.getSearchEngine(i);    		
		    			SearchEngineThread searchEngineThread = new SearchEngineThread(this, searchEngine, searchEngineKeywords, documentsAlreadyRetrieved);
		    			searchEngineThreadList.addSearchEngineThread(searchEngineThread);
		    			searchEngineThread.start();
		    		}
		    	}		   
		    	// Blocks until the threads end or the job duration given to ThreadMonitor runs
		    	// out.
		    	ThreadMonitor threadMonitor = new ThreadMonitor(searchEngineThreadList, job.getJobContext().getDuration());	    	
		    	threadMonitor.waitForThreadTermination();
		    	
		    	/* retrieve results: threads were only built for the engines not skipped */
		    	int threadIndex = 0;
		    	for(int i = 0; i < numberOfSearchEngine; ++i)
		    	{
		    		if(!searchEngineList.getSearchEngine(i).getSearchEngineClass().equals("xerox.copyFinder.wrappers.WebDAV") || (!webDAVDone))
		    		{
		    			// threadIndex advances only for engines that got a thread, which keeps it
		    			// aligned with searchEngineThreadList.
		    			FoundDocumentList result = searchEngineThreadList.getSearchEngineThread(threadIndex++).getResult();	
		    			if(result !=null)
		    			{
		    				int numberOfResult = result.size();		    				
		    		    	if(!all)
		    		    	{
		    					for(int j = 0; j < numberOfResult; ++j)
		    					{
		    						// URLs are de-duplicated against everything found so far.
		    						// numberOfDocumentsRetrieved counts only documents that were
		    						// actually added.
		    						if(!foundDocumentList.contains(result.getFoundDocument(j).getURL()))
		    						{
		    							foundDocumentList.add(result.getFoundDocument(j));
		    							numberOfDocumentsRetrieved = numberOfDocumentsRetrieved + 1;
		    						}
		    					}
		    		    	}
		    		    	else
		    		    	{
		    		    		// With all set to true, duplicates are kept and
		    		    		// numberOfDocumentsRetrieved is not updated.
		    		    		foundDocumentList.addAll(result);
		    		    	}
		    		    	
		    		    	/* 
		    		    	 * Remember the URLs already retrieved
		    		    	 */
		    		    	for(int j = 0; j < numberOfResult; ++j)
		    		    	{
		    		    		// Only the URL is recorded. The list is handed to every new
		    		    		// SearchEngineThread.
		    		    		FoundDocument foundDocument = new FoundDocument(result.getFoundDocument(j).getURL());
		    		    		documentsAlreadyRetrieved.add(foundDocument);
		    		    	}		    
		    			}			
		    		}
		    		
		    		if(searchEngineList.getSearchEngine(i).getSearchEngineClass().equals("xerox.copyFinder.wrappers.WebDAV"))
		    		{
		    			// Set after the results are collected, so later calls skip WebDAV even if
		    			// it returned nothing.
		    			this.alreadyDidWebDAV = true;
		    		}
		    	}
			}
	    	else{
	    		throw new ObjectException(3, getClass().getName(), Messages.SEARCH_ENGINE_NOT_DEFINED);
	    	}
		}	
    	catch(Exception e)
    	{
    		e.printStackTrace();
    		// Every failure, including the no-engine case just above, is rethrown wrapped in a new
    		// ObjectException.
    		throw new ObjectException(3, getClass().getName(), e);
    	}
	}
    
    
    /**
     * Compute the distance and reliability of the retrieved documents
     * against the given keyword list, and remove the documents that
     * are not complete
     * 
     * @param keywordList the keyword list of the reference document
     * @param includeThings true if things have to be considered as key
     * @param minIndex index of the first element of the foundDocumentList that have to be treated
     * @param filtering true if the filtering has to be applied
     * @throws ObjectException
     */
    private void extractBestDocuments(KeywordList keywordList,boolean includeThings,int minIndex,boolean filtering) throws ObjectException
    {
    	// Only documents from minIndex on are scored. Earlier ones keep their distance and
    	// reliability.
    	int i=minIndex;
	    	// Incomplete documents are removed, and the index steps back so that the element
	    	// shifted into slot i is not skipped.
	    	for(;i<foundDocumentList.size();i++)
	    	{	    	
	    		FoundDocument foundDocument=foundDocumentList.getFoundDocument(i);
	    		if(foundDocument.isComplete())
	    		{	    				
					/* 
	    			 * Extract keywords and compute distance with the original document	    				 	
	    			 * ONLY IF THE DOCUMENT WAS ABLE TO BE RETRIEVED. 
	    			 * IE. DO NOT EVALUATE SCANNED DOCUMENTS
	    			 */
	    			
	    			if(foundDocument.getDocument()!=null)
	    			{
	    				// The retrieved document takes the submitted document's language before
	    				// extraction, so both lists are processed under the same language.
	    				foundDocument.getDocument().setlanguage(job.getDocument().getLanguage());
	    			}
	    			else
	    			{
	    				int unused = 5;
	    			}
	    			
	    			// A null document yields an empty keyword list here, which leaves the ratio at
	    			// 0.
	    			KeywordList currentKeywordList=extractKeywords(foundDocument.getDocument());
					currentKeywordList=filterKeywords(currentKeywordList,includeThings,filtering,false);
					
					DistanceAlgorithmsTFIDF tfidf = new DistanceAlgorithmsTFIDF(keywordList);
					float distance = tfidf.calculateDistance(currentKeywordList); 
					
					/*
					 * Handles the possible different numbers
					 * of keywords extracted from either document.
					 * The match is "reliability" the inverse of the ratio of keywords in the two documents.
					 * Max reliability is 1 means perfectly similar levels of keyword density,
					 * which mean at least that they are very similar.
					 */
					float ratio = 0f;
					if(currentKeywordList.size() != 0)
					{
						// Reliability is the smaller keyword count divided by the larger, so it
						// lies in [0, 1]. For example, 40 original keywords against 50 gives 0.8.
						// 60 against 40 gives 1.5, which is inverted to 40/60 ≈ 0.67.
						ratio = (float)keywordList.size() / currentKeywordList.size();
					}
					// The keywordList.size() > 0 guard cannot fail once ratio > 1, since that
					// needs a non-zero numerator. It only protects the division.
					if(new Float(ratio).compareTo(new Float(1.0f)) > 0 && keywordList.size() > 0)
					{
						ratio = (float)currentKeywordList.size() / keywordList.size();
					}
					
					Traces.traceln2("Reliability is "+ratio);
					
					/* 
					 * Save distance and reliability in the foundDocumentList
					 */
					foundDocumentList.getFoundDocument(i).setDistance(distance);
					foundDocumentList.getFoundDocument(i).setReliability(ratio);  				
		    	}
	    		else
	    		{
	    			/* 
	    			 * Remove this document of the foundDocumentList
	    			 */
	    			foundDocumentList.remove(i);
	    			
	    			/* because the element has been removed let's counter it */
	    			--i;
	    		}
	    	}
    	}
    
    
    /**
     * Sort the Found Document List according to the quality
     * of the match and to different thresholds
     * 
     * 
     * @throws ObjectException
     */
    private boolean comparePoolOfRetrievedDocuments() throws ObjectException
    {
        try
        {
	        // Local thresholds with the same values as the class constants. Distances are compared
	        // with a strict >, so a distance of exactly 0.95 is a revision candidate, not an exact
	        // match.
	        float exactMatch=0.95f, revision=0.90f, similar=0.10f, reliability;
	        
	        float ocrError = ObjectInitialization.sharedInstance().getOcrError();
			
	        if(new Float(exactMatch).compareTo(new Float(0.7f))<0)
			{
				exactMatch=0.7f;
	        }
	        
	        String quality=job.getJobContext().getSearchContext().getQuality();
	        
	        // Quality values other than LOW, MEDIUM and HIGH keep the similar threshold at 0.10.
	        if (quality.equals("LOW")) similar=0.10f;
	        else if (quality.equals("MEDIUM")) similar=0.5f;
	        else if (quality.equals("HIGH"))    similar=0.7f;	        
			
			int i=0;
	        	
	    	/*Compare all the founded documents*/
	    	while(i<foundDocumentList.size())
	    	{
	    		FoundDocument foundDocument = foundDocumentList.getFoundDocument(i);    		
	    		String searchEngine = foundDocument.getSearchEngine();    		
	    		float distance = foundDocument.getDistance();
	    		reliability = foundDocument.getReliability();
	    		
	    		/* Only documents not yet classified are treated */
	    		if(foundDocument.getType()==-1)
	    		{
	    			if(new Float(distance).compareTo(new Float(exactMatch)) > 0)
	    			{
						foundDocument.setType(0);
						// Any exact match sets this flag, which lets mainProcess run its one-time
						// comparison branch.
						exactMatchExists = true;

	    				i++;
	    				continue;
					}
	    				
					if(new Float(distance).compareTo(new Float(revision)) > 0)
					{
						/*
						 * The reliability is below.2 : the documents fits well but its number
						 * of keywords has 80% of too much/not enough difference with the original document
						 */
						if(new Float(foundDocument.getReliability()).compareTo(new Float(0.2F)) > 0)
						{
							foundDocument.setType(1);
						}
						else
						{
							foundDocument.setType(2);
						}
							
	    				i++;
	    				continue;
					}
	    			
					if(new Float(distance).compareTo(new Float(similar)) > 0)
					{
						foundDocument.setType(2);
	    				i++;
	    				continue;
					}
	    				
					// A distance at or below the similar threshold removes the document. The index
					// is not advanced because the next element shifts into slot i.
					foundDocumentList.remove(i);
	    			continue;
				}
	    		
	    		else
	    		{
	    			i++;
	    		  	continue;
	    		}      		
	    		
	    	}
	    	
	    	/*
	    	 * Move the exact matches to the top of the list
	    	 */
	    	for(int k=0;k<foundDocumentList.size();k++)
	    	{
	    		FoundDocument fd=foundDocumentList.getFoundDocument(k);
	    		if(fd.getType()==0)
	    		{
	    			// Scan forward from the head past the leading run of exact matches to find the
	    			// first slot that is not one, then swap. For example, types [2,0,0] become
	    			// [0,2,0] after k=1 and [0,0,2] after k=2.
	    			int l=0;
	    			FoundDocument fdfirst=foundDocumentList.getFoundDocument(0);
	    			while(l<foundDocumentList.size() && fdfirst.getType()==0)
	    			{
	    				l++;
	    				if (l>=foundDocumentList.size()) {
	    					// When every element is type 0, l stops at the last index instead of
	    					// running past the end.
	    					l--; break;
	    				}
	    				fdfirst=foundDocumentList.getFoundDocument(l);
	    			}
	    			foundDocumentList.replace(l,fd);
	    			// This swap also runs when k is already inside the leading run, which only
	    			// swaps the element with another type-0 element or with itself.
	    			foundDocumentList.replace(k,fdfirst);    			
	    		}
	    	}
	    	
	    	/*If no relevant documents are found*/
	    	return foundDocumentList.size()>0;
        }
	    catch(Exception e)
	    {
	    	throw new ObjectException( 3,getClass().getName(), e.getMessage());
	    }
    }
        
    
    /**
     * Apply requested services to the list of document
     * 
     * @param serviceList the list of the services that have to be applies 
     * @throws ObjectException
     */
    private void applyServices( ServiceList serviceList) throws ObjectException
    {
    	
    	try
    	{
	    	int numberOfServiceToApply = serviceList.size();
	    	
	    	// No services means no threads are created, so serviceThreadList stays as it was.
	    	if(numberOfServiceToApply == 0)
	    	{
	    		/* no service to apply */
	    		return ;	    		
	    	}
	    	
	    	int j = 0;
	    	int numberOfDocuments      = foundDocumentList.size();
	    	
	    	/* 
	    	 * Creates the list of thread
	    	 */
	    	ServiceThreadList serviceThreadList1 = new ServiceThreadList();
	    	
	    	/*
	    	 * First apply summerizer service
	    	 * since all summary must be allready done 
	    	 * for Google related or similar services
	    	 */
	    	for(j = 0; j < numberOfServiceToApply; ++j)
	    	{
	    		// The summarizer runs in the first batch so that its output exists before the
	    		// second batch starts.
	    		if(serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.SummarizerService"))
	    		{
	    		
	    			ServiceThread serviceThread = new ServiceThread(this, this.foundDocumentList , serviceList.getService(j));
	    			serviceThreadList1.addServiceThread(serviceThread);
	    			serviceThread.start();
	    		}
	    		
	    		/*
	    		 * Launch Google Related or Google Similar
	    		 */
	    		
	    		else if(serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.GoogleRelatedService") ||
	    		      	serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.GoogleSimilarService"))
	    		{
	    			
	    			/*
	    			 * For Google Related search for PREVIOSLY FOUND
	    			 * documents
	    			 */
	    			numberOfDocuments = (foundDocumentList.size() > 0 ) ? 1 : 0;
	    			for(int i = 0; i < numberOfDocuments; ++i)
		    		{
	    				FoundDocument foundDocument = foundDocumentList.getFoundDocument(i);
			    		if(foundDocument.getType()==0)
			    		{
			    			ServiceThread serviceThread = new ServiceThread(this, foundDocument , serviceList.getService(j));
			    			serviceThreadList1.addServiceThread(serviceThread);
			    			serviceThread.start();
			    		}
			    	}
		    	}
	    	}
	    	
	    	/* Wait for Summarizer and Google Related One
	    	 * termnaison 
	    	 * 
	    	 */
	    	 
	    	ThreadMonitor threadMonitor1 = new ThreadMonitor(serviceThreadList1 , job.getJobContext().getDuration() ); 	    	
	    	// Waits for the first batch, bounded by the job duration, before any other service
	    	// starts.
	    	threadMonitor1.waitForThreadTermination();
	    	
	    	/*create all thread*/
	    	for(j = 0; j < numberOfServiceToApply; ++j)
	    	{
	    		if(!serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.SummarizerService") &&
	    		   !serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.GoogleRelatedService") &&
		    	   !serviceList.getService(j).getServiceClass().equals("xerox.copyFinder.services.GoogleSimilarService"))
	    		{
		    		
		    		// Range 0 gives one thread for the whole list. Other ranges give one thread
		    		// per exact-match document, and range 2 restricts that to the first document.
		    		if(serviceList.getService(j).getRange()!=0){
		    			if(serviceList.getService(j).getRange()==2){
		    				numberOfDocuments = (foundDocumentList.size() > 0 ) ? 1 : 0;
		    			}
		    			// For ranges other than 0 and 2, the count is foundDocumentList.size()
		    			// unless a Google service set it to 0 or 1 earlier.
		    			for(int i = 0; i < numberOfDocuments; ++i)
			    		{
		    				FoundDocument foundDocument = foundDocumentList.getFoundDocument(i);
				    		if(foundDocument.getType()==0)
				    		{
				    			ServiceThread serviceThread = new ServiceThread(this, foundDocument , serviceList.getService(j));
				    			// Second-batch threads go into the field, so kill, suspendThread
				    			// and resumeThread can reach them. The first batch is in a local
				    			// list that those methods do not see.
				    			serviceThreadList.addServiceThread(serviceThread);
				    			serviceThread.start();
				    		}
				    	}
		    		}
		    		else
		    		{
			    		ServiceThread serviceThread = new ServiceThread(this, this.foundDocumentList , serviceList.getService(j));
			    		serviceThreadList.addServiceThread(serviceThread);
			    		serviceThread.start();
		    		}
	    		}
	    	}
	    	
	    	ThreadMonitor threadMonitor2 = new ThreadMonitor(serviceThreadList , job.getJobContext().getDuration() );	    	
	    	threadMonitor2.waitForThreadTermination();  
    	}
	    catch(Exception e)
	    {
	       	throw new ObjectException( 3,getClass().getName(), e.getMessage());
	    } 
     }
}
