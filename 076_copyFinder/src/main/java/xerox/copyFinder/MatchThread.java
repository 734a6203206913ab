package xerox.copyFinder;

import com.cymelia.docushare.object.DSRendition;

import xerox.copyFinder.engine.objects.DistanceAlgorithmsTFIDF;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.utils.Semaphore;
import xerox.copyFinder.utils.Traces;

/**
 * Worker that scores one candidate rendition against the source keyword list and writes the
 * outcome into one slot of a shared result array.
 */
public class MatchThread extends Thread {
	
	private KeywordList keywordListOriginal;
	private String language;
	private DistanceAlgorithmsTFIDF tfidf;
	private int i;
	private DSRendition fileToCompare;
	private boolean includeThings;
	private boolean filtering;
	private MatchedObject[] matchedObject;
	/**
	 * One semaphore shared by every MatchThread, so at most getNbThreadMatch() threads extract and
	 * score at the same time, however many are started.
	 */
	private static Semaphore semaphore;
	
	static
	{
		semaphore = new Semaphore(ObjectInitialization.sharedInstance().getNbThreadMatch());
	}

	
	
	/**
	 * 
	 * @param keywordListOriginal
	 * @param language
	 * @param tfidf
	 * @param i
	 * @param fileToCompare
	 * @param matchedObject
	 * @param includeThings
	 * @param filtering
	 */
	public MatchThread (KeywordList keywordListOriginal,
			String language,
			DistanceAlgorithmsTFIDF tfidf,
			int i,
			DSRendition fileToCompare,
			MatchedObject[] matchedObject,
			boolean includeThings,
			boolean filtering)
	{
		this.keywordListOriginal=keywordListOriginal;
		this.language=language;
		this.tfidf=tfidf;
		this.i=i;
		this.fileToCompare=fileToCompare;
		this.matchedObject=matchedObject;
		this.includeThings = includeThings;
		this.filtering = filtering;
	}
	
	public void run()
	{
		try
		{
			KeywordList currentKeywordList;
			// Taken before extraction so the limit also covers keyword extraction. It is released
			// in the finally block, including after an exception.
			semaphore.P();
			// key terms extraction
			currentKeywordList = DocushareFinder.extractAndFilter(fileToCompare, language, includeThings, filtering);
			if(currentKeywordList!=null)
			{
				// calculate the similarity between the source file(object) and the current file being compared
				Float distanceFloat = tfidf.calculateDistance(currentKeywordList);
				
				// calculate the reliability of the match
				// (reliability of the match = number of key terms for the source object / number of key terms for the current object)
				float ratio = 0;
				// With an empty current list the ratio stays 0 and the division is never done.
				if (currentKeywordList.size() != 0) ratio = (float)keywordListOriginal.size()/(float)currentKeywordList.size();
				// Keeps the ratio at 1 or below whichever list is larger. For example, 200 source
				// and 50 current terms give 4, which is inverted to 50/200 = 0.25. The same 0.25
				// comes out when the sizes are swapped.
				if ((new Float(ratio)).compareTo(new Float(1F)) > 0  && keywordListOriginal.size() >0)
				{
					ratio = (float)currentKeywordList.size()/(float)keywordListOriginal.size();
				}
				
				// 0 = no match
				int matchTypeResult=0;
				
				// Set the match type: 1 = exact match, 2 = revision, 3 = similar match
				if(distanceFloat.compareTo(DocushareFinder.EXACT_MATCH_LEVEL)>0)
				{
					matchTypeResult=1;
				}
				else if(distanceFloat.compareTo(DocushareFinder.REVISION_LEVEL)>0){
					matchTypeResult=2;
				}
				else if(distanceFloat.compareTo(DocushareFinder.SIMILAR_LEVEL)>0)
				{
					matchTypeResult=3;
				}
				// Each thread writes only its own index. The slot stays unset if extraction
				// returns null or an exception is thrown.
				matchedObject[i]= new MatchedObject(fileToCompare,matchTypeResult,distanceFloat, ratio);
			}
		}
		catch(Exception e)
		{
			Traces.traceln3("An error occured for the thread "+getName()+" : "+e);
			e.printStackTrace();
		}
		finally
		{
			semaphore.V();
		}
	}
}
