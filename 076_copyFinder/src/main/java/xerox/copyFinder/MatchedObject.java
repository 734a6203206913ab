package xerox.copyFinder;

import com.cymelia.docushare.object.DSRendition;

/**
 * Result of comparing one rendition with the source. The match type is 0 for none, 1 for exact, 2
 * for revision and 3 for similar. The reliability is the smaller keyword count over the larger
 * one.
 */
public class MatchedObject  {

	/** Rendition of the matched file. */
	private DSRendition file;

	/** Match type.*/ 
	private int matchType;
	
	/** Similarity between the source and this file */ 
	private float similarity;
	
	
	/** Reliability the similarity match = reliability of the match = number of key terms for the source object / number of key terms for the current object).*/ 
	private float reliability;

	
	/**
	 * A simple constructor.
	 * @param file
	 * @param matchType
	 * @param similarity
	 * @param reliability
	 */
	public MatchedObject(DSRendition file, int matchType,float similarity, float reliability)
	{
		this.file = file;
		this.matchType = matchType;
		this.reliability = reliability;
		this.similarity = similarity;
	}


	public DSRendition getDSRendition()
	{
		return this.file;
	}

	public int getMatchType()
	{
		return this.matchType;
	}

	public float getSimilarity()
	{
		return this.similarity;
	}

	public float getReliability()
	{
		return this.reliability;
	}
}
