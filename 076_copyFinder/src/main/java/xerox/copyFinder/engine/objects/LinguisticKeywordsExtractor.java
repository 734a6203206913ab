/*
 * Provides a keyword extractor for a document whose extraction always returns a new, empty
 * KeywordList.
 */
package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;

public class LinguisticKeywordsExtractor extends KeywordsExtractor {
    public LinguisticKeywordsExtractor(Document document) {
        super(document);
    }
    
    /**
     * Dummy implementation of extractKeywords: returns an empty list.
     */
    public KeywordList extractKeywords()
    	throws ObjectException
    {
        return new KeywordList();
	}    
}
