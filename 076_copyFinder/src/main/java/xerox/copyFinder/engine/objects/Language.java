/*
 * Holds one language's stop-word set and web-frequency table, each read from its own UTF-8 file.
 * The tables load either all at once through Init or lazily on the first getter call. Each getter
 * call and the constructor stamp lastUsed, and CleanDictionary compares that stamp with a cut-off
 * to release both tables, which a later getter call reloads from file. All loading, stamping and
 * releasing is serialized on one private mutex.
 */
package xerox.copyFinder.engine.objects;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StreamTokenizer;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.Traces;

/**
 * Purpose of this class is to keep track of all information related to a
 * certain language.
 * Those information are :
 * - stop words
 * - web frequency list.
 */
public class  Language {
	private String name;
	private String stopWordFile;
	private String webFrequencyFile;
	private HashMap webFrequency;
	private HashSet stopWords;
	
	private Date lastUsed;
	/**
	 * Guards lastUsed and the load and release of both tables.
	 */
	private Object mutex = new Object();
	
	/**
	 * The null check is repeated inside the lock so that two threads cannot both load the file. If
	 * loading fails, the exception is dropped and null is returned, so the next call tries again.
	 */
	public HashSet getStopWords() {
		synchronized(mutex) {
			lastUsed = new Date();
		}
		
		if (stopWords == null){
			try {
				synchronized(mutex) {
                    if (stopWords == null) {
                        stopWords = loadStopWords(stopWordFile);
				    }
                }
			}
			catch (ObjectException e) {
			}
		}
		return stopWords;		
	}
	
	/**
	 * Same lazy pattern as getStopWords. Keys keep the casing found in the file, while
	 * KeywordsFilter.filterWebFrequency looks them up with lowercased text.
	 */
	public HashMap getWebFrequency() {
		synchronized(mutex) {
			lastUsed = new Date();
		}

		if(webFrequency == null) {
			try {
				synchronized(mutex) {
					if (webFrequency == null) {
						webFrequency = loadWebFrequency(webFrequencyFile);
					}
				}
			}
			catch(ObjectException e) {
			}	
		}
		return webFrequency;		
	}

	public String getName() {
		return name;
	}
	
	public Date getLastUsed() {
		return lastUsed;	
	}
	
	/**
	 * True before first use and after CleanDictionary has released both tables.
	 */
	public boolean isClean() {
		if(stopWords == null && webFrequency == null) 
			return true;
		return false;
	}
		
  	public Language(String name, String webFrequencyFile, String stopWordsFile) {
		this.name = name;
	  	this.webFrequencyFile = webFrequencyFile;
		this.stopWordFile = stopWordsFile;
		lastUsed = new Date();
  	}

	/**
	 * Skips any table whose file name is null. Unlike the getters, it lets a load failure reach
	 * the caller as an ObjectException.
	 */
	public void Init()
        throws ObjectException
	{
		if (stopWordFile != null)
			stopWords = loadStopWords(stopWordFile);
		if (webFrequencyFile != null)
			webFrequency = loadWebFrequency(webFrequencyFile);
      
	}

  	private HashSet loadStopWords(String fileNameSpecific)
  		      throws ObjectException
  	{
	         HashSet hash = new HashSet();
	         BufferedReader bufferedReader = null;
	         try {
				 // Each line is one stop word, kept exactly as read, including any surrounding
				 // spaces.
				 bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileNameSpecific), "UTF-8"));
				 String line = null;
				 while ((line = bufferedReader.readLine()) != null) {
					 if(!hash.contains(line))
						 hash.add(line);
	             }
	         }
	         catch (Exception e) {
	             // Any failure, such as a missing file, is traced and rethrown as an
	             // ObjectException with code 1. The finally block still closes the reader.
	             Traces.traceln1("Error loading stopwords : " + fileNameSpecific);
	             throw new ObjectException(1, "ObjectInitialization", e.getMessage());
	         }
	         finally {
	         	if (bufferedReader != null) {
					try {
						bufferedReader.close();
					}
					catch (IOException e) {
	                     Traces.traceln1("Error trying to close stopwords file : " + fileNameSpecific);
					}
	         	}
	         }
	         return hash;
       
       }

  	private HashMap loadWebFrequency(String fileNameSpecific)
  		     throws ObjectException
  	{ 
  	         HashMap hash = new HashMap();
			 BufferedReader bufferedReader = null;

  			 try {
					 bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileNameSpecific), "UTF-8"));

					 StreamTokenizer streamTokenizer = new StreamTokenizer(bufferedReader);
					 // resetSyntax makes every character ordinary, and 33..255 then become word
					 // characters, so spaces and line ends come back as single-character tokens
					 // that are skipped.
					 streamTokenizer.resetSyntax();
					 streamTokenizer.eolIsSignificant(false);
					 streamTokenizer.lowerCaseMode(false);
					 streamTokenizer.wordChars(33, 255); // every printable character except space
  			 
					 int type;
					 while ((type = streamTokenizer.nextToken()) != StreamTokenizer.TT_EOF) {
	  			 	 if (type == StreamTokenizer.TT_WORD) {
  			 	 		 // Entries are read as word, one space, number. For "the 12345" the tokens
  			 	 		 // are "the", " " and "12345", which gives the -> 12345. A non-numeric
  			 	 		 // count makes new Integer throw, which ends the whole load.
  			 	 		 String word = streamTokenizer.sval;
  			 	 		 streamTokenizer.nextToken();// Get through SPACE
  			 	 		 type = streamTokenizer.nextToken();
  			 	 		 Integer frequency = new Integer(streamTokenizer.sval);
  			 	 		 // The first occurrence of a word wins, and later duplicates are ignored.
  			 	 		 if(!hash.containsKey(word)) 
  			 	 		     hash.put(word, frequency);
					 	}
  			 	 }
  			 }
  			 catch (Exception e) {
  			 	 Traces.traceln1("Error loading webfrequency : " + fileNameSpecific);
  				 throw new ObjectException(1, "ObjectInitialization", e.getMessage());
  			 }
			 finally {
			 	if (bufferedReader != null) {
						try {
							bufferedReader.close();
						}
						catch (IOException e) {
	                     Traces.traceln1("Error trying to close webfrequency file : " + fileNameSpecific);
						}
			 	}
			 }
      		return hash;	
  	}
	
	
	/**
	 * Returns false when nothing is loaded or lastUsed is not before oldTime. For example, with
	 * oldTime one hour ago and lastUsed two hours ago, both tables are cleared and set to null,
	 * and the method returns true.
	 */
	public boolean CleanDictionary(Calendar oldTime) {
		if(isClean()) return false;
		synchronized(mutex) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(lastUsed);
			
			if (calendar.before(oldTime)) {
				Traces.traceln3("Cleaning the " + name + " dictionary");
				if(stopWords != null) {
					stopWords.clear();
					stopWords = null;
				}
		
				if(webFrequency != null) {
					webFrequency.clear();
					webFrequency = null;
				}
				return true;
			}
		}
		return false;
	}
}
