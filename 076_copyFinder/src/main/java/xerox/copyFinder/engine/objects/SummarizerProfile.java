package xerox.copyFinder.engine.objects;

/**
 * This class represents a profile used to parametrize the summarizer
 */
public class SummarizerProfile extends Profile{
	
	/**
	 * Defaults to 2 when a negative count is given. Values above 100 are not rejected in
	 * PERCENTAGE mode.
	 */
	private int nbSentences;
	private int summaryType;
	public final static int SENTENCE = 1;
	public final static int PERCENTAGE = 2;

	/**
	 * Constructor of the class
	 * @param nbSentences The number of sentences of the output summary
	 * If Percentage is choose, this number means a percentage
	 * But it must has to be within [0-100]
	 * If SENTENCE is choose, only positive is enable
	 * @param summaryType The type of the summary
	 */
	public SummarizerProfile(int nbSentences, int summaryType){
		this.nbSentences = 2;
		this.summaryType = SENTENCE;
		if(nbSentences>=0)
			this.nbSentences = nbSentences;
		if((summaryType==SENTENCE || summaryType==PERCENTAGE))
			this.summaryType = summaryType;
	}

	/**
	 * Constructor of the class
	 * @param nbSentences The number of sentences of the output summary
	 * If Percentage is choose, this number means a percentage
	 * But it must has to be within [0-100]
	 * If SENTENCE is choose, only positive is enable
	 * @param summaryType The type of the summary
	 */
	public SummarizerProfile(int nbSentences, String summaryType){
		this.nbSentences = 2;
		this.summaryType = SENTENCE;
		if(nbSentences>=0)
			this.nbSentences = nbSentences;
		// The match is case-insensitive and must be the exact phrase "sentence number" or
		// "percentage". Null or any other text leaves SENTENCE.
		if(summaryType!=null && summaryType.toLowerCase().equals("sentence number"))
			this.summaryType = SENTENCE;
		else if(summaryType!=null && summaryType.toLowerCase().equals("percentage"))
			this.summaryType = PERCENTAGE;
	}
	
	/**
	 * Returns the summary type
	 * @return int The integer that represents the summary type : either SENTENCE or PERCENTAGE
	 */
	public int getSummaryType(){
		return summaryType;
	}
	
	/**
	 * Returns the number of sentences or the percentage
	 * @return int Number of sentences or percentage
	 * @see #getSummaryType()
	 */
	public int getNbSentences(){		
		return nbSentences;
	}
	
}
