package xerox.copyFinder.engine.objects;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

import xerox.copyFinder.exceptions.ObjectException;

/**
 * A class implementing a keyword extraction process
 * This one use StreamTokenizer
 */
public class StreamKeywordsExtractor{
	
	
	/**
	 * Extract the keywords from a document
	 * @param reader the reader of the document to extract keywords
	 * @return KeywordList A list of keywords
	 * @throws ObjectException An object exception can be thrown
	 */
	  public static KeywordList extractKeywords(Reader reader) throws ObjectException{
			if(reader!=null){
				try{
					KeywordList keywordList = new KeywordList();
					StreamTokenizer streamtokenizer = new StreamTokenizer(reader);
					streamtokenizer.resetSyntax();
					streamtokenizer.eolIsSignificant(false);
					streamtokenizer.lowerCaseMode(false);
					// The apostrophe and the hyphen split words. They are set before the word
					// ranges, which do not include them.
					streamtokenizer.whitespaceChars(39, 39);
					streamtokenizer.whitespaceChars(45, 45);
					streamtokenizer.whitespaceChars(0, ' ');
					streamtokenizer.wordChars(65, 90);
					// This range covers the letters plus the punctuation between them, so a
					// character such as '_' stays inside a word. It also includes the range from
					// the previous line.
					streamtokenizer.wordChars(65, 122);
					streamtokenizer.wordChars(160, 383);
					int type;
					int nbDelimiters = 0;
					int nbMaximumKeywords = ObjectInitialization.sharedInstance().getNbMaximumKeywords();
					while((type=streamtokenizer.nextToken())!=-1 && nbDelimiters<nbMaximumKeywords){
						if(type==-3){
							Keyword keyword = new Keyword(streamtokenizer.sval);
							keywordList.addKeyword(keyword);
						nbDelimiters++;
						}
					}
					return keywordList;
				}catch(IOException e){
					// A read error is reported with the same message as null input.
					throw new ObjectException(4, "StandardKeywordsExtraction", "Content is null");
				}
			}else{
				throw new ObjectException(4, "StandardKeywordsExtraction", "Content is null");
			}
	  }
	  

}
