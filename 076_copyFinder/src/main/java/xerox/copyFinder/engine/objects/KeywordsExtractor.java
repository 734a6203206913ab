package xerox.copyFinder.engine.objects;

import xerox.copyFinder.exceptions.ObjectException;

public abstract class KeywordsExtractor {

  /**
   * Subclasses extract from this document, which is set once at construction.
   */
  protected Document document;

  protected KeywordsExtractor(Document document) {
    this.document = document;
  }

  /**
   * Extract keywords from the document.
   *
   * @return list of keywords
   */
  public abstract KeywordList extractKeywords() throws ObjectException;

}
