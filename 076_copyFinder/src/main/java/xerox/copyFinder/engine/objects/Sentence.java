package xerox.copyFinder.engine.objects;

/**
 * A class representing a sentence
 * This class does not use an actual sentence string but uses
 * offset numbers to point to a string portion in the whole string
 */
public class Sentence {
	
	/**
	 * The offsets point into the whole text, and endOffset stays -1 until setEndOffset is called,
	 * so a -1 marks a sentence that is not yet closed.
	 */
	private int startOffset;
	private int endOffset;
	/**
	 * Stored by the constructor but never read by any method of this class.
	 */
	private int sentenceNumber;
	
    
	/**
	 * Initialize the sentence object
	 */
    public Sentence(int startOffset, int sentenceNumber){
    	this.startOffset = startOffset;
    	this.sentenceNumber = sentenceNumber;
    	this.endOffset = -1;
	}
	
    /**
     * Accessor of the end offset of the sentence.
     * @return int End offset
     */
	public int getEndOffset(){
		return this.endOffset;
	}
	
	/**
     * Accessor of the start offset of the sentence.
     * @return int Start offset
     */
	public int getStartOffset(){
		return this.startOffset;
	}

	/**
     * Write accessor of the end offset of the sentence.
     * @param endOffset The end offset
     */
	public void setEndOffset(int endOffset){
		this.endOffset = endOffset;
	}

	
}
