package xerox.copyFinder.engine.objects;

/**
 * Defines a <code>DocushareFinderProfile</code> that is a particular type of <code>SearchingProfile</code> for making searching in Docushare
 * collections. It contains some methods used to save Docushare collections list and to retrieve it.
 */
public class DocushareFinderProfile extends SearchingProfile {

    /** Docushare Collections list */
    private FoundDocumentList fdl;

    /**
     * Docushare Collections list setting
     * 
     * @param fd
     *            The FoundDocumentList which will be saved.
     */
    public void setFoundDocumentList(FoundDocumentList fd) {
        // The list is stored by reference, not copied.
        fdl = fd;
    }

    /**
     * @return the fdl The FoundDocumentList containing Docushare collections.
     */
    public FoundDocumentList getFoundDocumentList() {
        return fdl;
    }

}
