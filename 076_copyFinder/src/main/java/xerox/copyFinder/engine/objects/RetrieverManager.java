/*
 * Fetches a found document's content through an IRetriever and wraps it in a matching Document
 * subclass on the FoundDocument. This happens only when the content's format is one the search
 * context accepts and its size is within the context's limit. A class-wide semaphore, sized from
 * ObjectInitialization's get-thread count, bounds how many Run calls fetch at once. The status
 * field records progress: 6 before Run, 5 while working, 4 when done and 7 after an exception.
 */
package xerox.copyFinder.engine.objects;

import java.io.ByteArrayInputStream;

import xerox.copyFinder.utils.Semaphore;
import xerox.copyFinder.utils.Traces;

/**
 * this class is in charge of retrieved a found documents. it interacts with the Semaphore to limit the numbers of parallel fetch,
 * and created the right filetype (Document) depending on the format.
 */

public class RetrieverManager extends Thread {
    
    /**
     * Built once when the class loads, from the count ObjectInitialization holds at that moment.
     * ObjectInitialization.init must therefore run before this class is first used, or the count
     * read is the field's default of 0.
     */
    private static Semaphore semaphore = new Semaphore(ObjectInitialization.sharedInstance().getNbThreadGet());
    private int status = 6;
    private Thread contentRetrieverThread ;
    private SearchContext searchContext ;
    private FoundDocument foundDocument ;
    private IRetriever retriever;
    
    public RetrieverManager(FoundDocument foundDocument, SearchContext searchContext,IRetriever retriever){
        this.foundDocument = foundDocument ;
        this.searchContext = searchContext ;
        this.retriever = retriever ;
        
    }
    
    public int getStatus(){return status;}
    
    public void Run(){
        try  {
            // Semaphore not activate if value equal 0 !
            if(ObjectInitialization.sharedInstance().getNbThreadGet()!=0) {
                // P is taken only when the count is non-zero, and finally releases with V under
                // the same test, so a count of 0 turns the limit off.
                semaphore.P() ;
            }
            status = 5 ;
            Traces.traceln2(new StringBuffer("Getting file (").append(retriever.getType().toString()).append(") ->").append(foundDocument.getURL().toString()).toString());
            // Format 10 in the search context accepts any retrieved format; otherwise the
            // retrieved format must equal the requested one. Formats 2, 3, 5 and 4 become ASCII,
            // Word, HTML and PDF documents.
            if (retriever.getType().getFormat() == 2
            && (searchContext.getFoundDocumentFormat().getFormat() == 10
            || searchContext.getFoundDocumentFormat().getFormat()==2)) {
                // A maximum of 0 means no limit; otherwise content must be strictly shorter. With
                // a limit of 1000, a 999-byte body is kept, but a 1000-byte one leaves document
                // and format unset while status still ends at 4.
                if ((searchContext.getMaximumLength() > retriever.getContent().length)
                || (searchContext.getMaximumLength() == 0)) {
                    DocumentASCII doc = new DocumentASCII(new String(retriever.getContent()));
                    foundDocument.setDocument(doc);
                    foundDocument.setFormat(new FoundDocumentFormat(2));
                    }
                }
                else if ((retriever.getType().getFormat() == 3)
                && ((searchContext.getFoundDocumentFormat().getFormat() == 10)
                || (searchContext.getFoundDocumentFormat().getFormat() == 3))) {
                    if ((searchContext.getMaximumLength() > retriever.getContent().length)
                    || (searchContext.getMaximumLength() == 0)) {
                        DocumentWord doc = new DocumentWord(new ByteArrayInputStream(retriever.getContent()));
                        foundDocument.setDocument(doc);
                        foundDocument.setFormat(new FoundDocumentFormat(3));
                    }
                }
                else if ((retriever.getType().getFormat() == 5)
                && ((searchContext.getFoundDocumentFormat().getFormat() == 10)
                || (searchContext.getFoundDocumentFormat().getFormat() == 5))) {
                    if ((searchContext.getMaximumLength() > retriever.getContent().length)
                    || (searchContext.getMaximumLength() == 0)) {
                        DocumentHTML doc = new DocumentHTML(new String(retriever.getContent()));
                        foundDocument.setDocument(doc);
                        foundDocument.setFormat(new FoundDocumentFormat(5));
                    }
                }
                else if ((retriever.getType().getFormat() == 4)
                && ((searchContext.getFoundDocumentFormat().getFormat() == 10)
                || (searchContext.getFoundDocumentFormat().getFormat() == 4))) {
                    if ((searchContext.getMaximumLength() > retriever.getContent().length)
                    || (searchContext.getMaximumLength() == 0)) {
                        DocumentPDF doc = new DocumentPDF(new ByteArrayInputStream(retriever.getContent()));
                        foundDocument.setDocument(doc);
                        foundDocument.setFormat(new FoundDocumentFormat(4));
                    }
                }
                else {
                    // Any other pairing marks the document with format 0 and stores no Document.
                    foundDocument.setFormat(new FoundDocumentFormat(0));
                }
                status=4;
            } catch(Exception ex) {
                // An exception from the retriever or a Document constructor sets status 7; the
                // semaphore is still released below.
                status=7 ;
            } finally {
                if (ObjectInitialization.sharedInstance().getNbThreadGet() != 0 ) {
                    semaphore.V();
                }
            }
        
    }
} // RetrieverManager
