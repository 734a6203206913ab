package xerox.copyFinder.tests;

import xerox.copyFinder.engine.objects.DistanceAlgorithmsTFIDF;
import xerox.copyFinder.engine.objects.Document;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.KeywordsFilter;
import xerox.copyFinder.engine.objects.ObjectInitialization;
import xerox.copyFinder.engine.objects.StandardKeywordsExtractor;

/**
 * Computes a TF-IDF distance between the two documents' filtered keywords.
 */
public class RunTestThread extends Thread {
	private Document originalDocument;
	private Document doc;
	private String language;
	
	// Final result
	private Float distanceFloat;
	
	public RunTestThread(Document originalDocument, Document doc, String language) {
		this.originalDocument = originalDocument;
		this.doc = doc;
		this.language = language;
	}		

	/**
	 * Both keyword lists use the same language and filter settings, so the distance compares like
	 * with like.
	 */
	public void run() {
		try {
			// Extract the keywords from the original document using the standardKeywordsExtractor
			StandardKeywordsExtractor standardKeywordsExtractorOriginal =
				new StandardKeywordsExtractor(originalDocument);
			KeywordList keywordListOriginal = standardKeywordsExtractorOriginal.extractKeywords();
			
			// Set the language
			keywordListOriginal.setLanguage(ObjectInitialization.sharedInstance().getlanguage(language));
			
			// Filter the keywords from the original document
			boolean includeThings = false;
			boolean filtering = true;
			KeywordsFilter keywordsFilterOriginal = new KeywordsFilter(
				keywordListOriginal, includeThings, filtering);
			
			keywordListOriginal = keywordsFilterOriginal.filter(true);
				
			int numberOfException = 0;
			
			// With a null doc only the original is processed and the distance stays 0.
			if(doc != null) {
				// Extract the keywords from the current document
				StandardKeywordsExtractor standardKeywordsExtractor =
					new StandardKeywordsExtractor(
					doc);
					
				KeywordList currentKeywordList = standardKeywordsExtractor.extractKeywords();
				
				currentKeywordList.setLanguage(ObjectInitialization.sharedInstance().getlanguage(language));
				
				// Filter the keywords from the current document
				KeywordsFilter keywordsFilter = new KeywordsFilter(
					currentKeywordList, includeThings, filtering);
								
				currentKeywordList = keywordsFilter.filter(true);
				
				// Compute the distance using TFIDF (standard)
				DistanceAlgorithmsTFIDF tfidf = new DistanceAlgorithmsTFIDF(
					keywordListOriginal);
				distanceFloat = tfidf.calculateDistance(
					currentKeywordList);
			}
		} catch (Exception e) {			
			// Any failure gives a distance of 0.
			distanceFloat = new Float(0);
		}
			// Runs after every path, so distanceFloat is 0 when no distance was computed.
			if (distanceFloat == null) {
				distanceFloat = new Float(0);
			}
		}
}
