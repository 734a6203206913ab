package xerox.copyFinder.engine.objects;

/**
 * This class implements sentence list
 */
public class SentenceList extends List{
	
	/**
	 * Constructor without parameters
	 */
	public SentenceList(){
		super();
	}
	
	/**
	 * Constructor with an instance of List
	 *
	 *@param list The list to copy
	 */
	public SentenceList(List list){
		super(list);
	}
	
	/**
	 * Add a sentence to the sentence list
	 *
	 *@param sentence The sentence to add
	 */
	public void addSentence(Sentence sentence){
		super.add(sentence);
	}
	
	/**
	 * Get the sentence located at index position in the list
	 *
	 *@param index The index position
	 * @return Sentence
	 */
	public Sentence getSentence(int index){
		return (Sentence)super.get(index);
	}
	
	/**
	 * Removal uses the base List's own matching of the given object.
	 */
	public void removeSentence(Sentence sentence){
		super.remove(sentence);
	}
	
	/**
	 * Get the sentence list in an array of sentences
	 * @return Sentence[] An array containing all sentences
	 */
	public Sentence sentences()[]{
		return (Sentence[])super.values();
	}
	

}
