package xerox.copyFinder.wrappers;

import xerox.copyFinder.engine.objects.DocushareFinderProfile;
import xerox.copyFinder.engine.objects.FoundDocument;
import xerox.copyFinder.engine.objects.FoundDocumentList;
import xerox.copyFinder.engine.objects.KeywordList;
import xerox.copyFinder.engine.objects.SearchContext;
import xerox.copyFinder.engine.objects.SearchingProfile;
import xerox.copyFinder.engine.objects.StandardWrapper;

/**
 * This wrapper builds the found document list from the documents kept
 * in the DocushareFinderProfile by the Docushare Finder.
 */

public class DocushareFinder extends StandardWrapper {

  DocushareFinderProfile docushareFinderProfile;

  public DocushareFinder() {
    }

  public FoundDocumentList computeQuery() {
    FoundDocumentList fdl = new FoundDocumentList();

    //check to see if the docushareFinderProfile is set and docushare finder searches were launched
    if(docushareFinderProfile != null && docushareFinderProfile.getFoundDocumentList() != null) {
      //gather all the docs previously foud by the docushare finder
      for (int i=0;i<docushareFinderProfile.getFoundDocumentList().size();i++) {
        FoundDocument fd= docushareFinderProfile.getFoundDocumentList().getFoundDocument(i);
        // This changes the FoundDocument kept in the profile itself, so the profile's own list
        // shows the new search engine name too.
        fd.setSearchEngine("Docushare Finder");
        // Duplicates are found by the URL string, so documents already retrieved are not added
        // again.
        if (!exists(fd.getURL().toString())) fdl.add(fd);
      }
    }

    // The result is empty when no DocushareFinderProfile was given or the profile has no found
    // documents.
    return fdl;
  }

  public void init(KeywordList keywordList, SearchContext searchContext, FoundDocumentList
                   documentsAlreadyRetrieved, SearchingProfile searchingProfile) {
    this.documentsAlreadyRetrieved = documentsAlreadyRetrieved;

    // For any other profile type the field keeps its previous value, which is null on a new
    // instance.
    if (searchingProfile instanceof DocushareFinderProfile) 
      this.docushareFinderProfile = (DocushareFinderProfile) searchingProfile;
  }
}
