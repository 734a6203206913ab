package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.StringTokenizerPosition;

/**
 * A class extending the Abstract KeywordExtractor to implement the extraction process
 * This one use StringTokenizerPosition
 * @see KeywordsExtractor
 */
public class StandardKeywordsExtractor extends KeywordsExtractor{
	
    /**
     * Initalization of the keywords extractor
     * @param document Document to extract keywords
     */
	public StandardKeywordsExtractor(Document document){
		super(document);
	}
	
	/**
	 * Takes up to getNbMaximumKeywords tokens in text order and keeps duplicates. It then clears
	 * the document content, so a second call on the same document would find the content gone.
	 */
	public KeywordList extractKeywords() throws ObjectException{
		if(document!=null && document.toText()!=null){
			KeywordList keywordList = new KeywordList();
			StringTokenizerPosition genericStringTokenizer = new StringTokenizerPosition(document.toText());
			int nbDelimiters = 0;
			int nbMaximumKeywords = ObjectInitialization.sharedInstance().getNbMaximumKeywords();
			while(genericStringTokenizer.hasMoreElements() && nbDelimiters<nbMaximumKeywords){
				String nextToken = genericStringTokenizer.nextToken();
				Keyword keyword = new Keyword(nextToken);
				keywordList.addKeyword(keyword);
				nbDelimiters++;
			}
			document.ClearContent();
			return keywordList;
		}else{
			// A null document or null text throws ObjectException code 4 instead of returning an
			// empty list.
			throw new ObjectException(4, "StandardKeywordsExtraction", "Content is null");
		}
	  }
}
