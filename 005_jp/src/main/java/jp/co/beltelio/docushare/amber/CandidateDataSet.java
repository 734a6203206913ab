package jp.co.beltelio.docushare.amber;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSResultItem;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 *   The CandidateDataSet class provides function which relates with possible data.
 *   This class keeps possible data of a property.
 */
public abstract class CandidateDataSet implements SessionData {
    /**
     * The default result list keeps no bound of its own.
     */
    private static int MAX_POSSIBLES_SIZE = 1000;

    /**
     * The data set for search
     */
    protected static final DSSelectSet TITLE = new DSSelectSet( "title" );

    /**
     * Result of search
     */
    private List possibles;
    /**
     * Default result of search
     */
    private List defaultPossibles = new ArrayList();
    /** Search string */
    private String searchString;
    /** For user interface */
    protected PossibleEntry[] possibleEntries;

    CandidateDataSet() {
    }

    /**
     * Initializes the class.
     *
     * @param session the current session.
     * @exception DSException
     */
    protected void initDefaultPossibles( final DSSession session )
        throws DSWebException, DSException {
        // Handles in the exclude set never enter the default list.
        final Set excludes = getExcludeSet( session );
        final List<PossibleEntry> list = new ArrayList<PossibleEntry>();
        final String[] classes = getPossibleClasses();
        final boolean checkWritable = doCheckWritable();
        for( int i = 0; i < classes.length; i++ ) {
            final DSClass dsclass = session.getDSClass( classes[ i ] );
            DSObjectIterator iter = null;
            if( checkWritable ) {
                // 16: only instances with write access
                iter = session.instances( dsclass.getName(), TITLE, 16 );
            } else {
                iter = session.instances( dsclass.getName(), TITLE );
            }
            // Each iterator is closed only when the loop finishes; an exception while iterating
            // leaves it open.
            while( iter.hasNext() ) {
                final DSObject dsobj = iter.nextObject();
                final DSHandle dshandle = dsobj.getHandle();
                if( !excludes.contains( dshandle ) ) {
                    list.add( new PossibleEntry( dshandle, dsobj.getTitle() ) );
                }
            }
            iter.close();
        }

        final PossibleEntry[] entries =
            list.toArray( new PossibleEntry[ list.size() ] );
        // Entries are sorted by title with the session's locale collator, so the default list
        // follows display order and not search order.
        Arrays.sort( entries, new PossibleComparator( session.getLocale() ) );
        for( int i = 0; i < entries.length; i++ ) {
            defaultPossibles.add( entries[ i ].handle );
        }
    }

    /**
     * Performs a search and sets state variables appropriately.
     *
     * @param searchStr the search string
     * @param session the current session
     * @exception DSException
     */
    public synchronized void searchPossibles( final String searchStr, 
                                              final DSSession session )
        throws DSWebException, DSException {
        // Fails fast with no state change, keeping the previous results and search string.
        if( searchStr == null || session == null ) {
            throw new NullPointerException();
        }

        final SimpleQuery sq = new SimpleQuery( getPossibleClasses(), getSearchProperties(), searchStr );

        final DSSearchResultSet searchSet = session.search( sq.createDSQuery( session ) );
        final DSResultIterator resultIter = searchSet.iterator();

        final Set excludes = getExcludeSet( session );

        // A fresh list replaces the old one, so search results never accumulate.
        if( possibles != null ) {
            possibles.clear();
        }

        possibles = new ArrayList();
        final boolean checkWritable = doCheckWritable();

        while( resultIter.hasNext() ) {
            final DSResultItem resultItem = resultIter.nextObject();
            final DSHandle dshandle = resultItem.getObject().getHandle();
            if( !excludes.contains( dshandle ) &&
                ( !checkWritable || resultItem.getObject().canWriteLinked() ) ) {
                possibles.add( dshandle );
            }
        }

        resultIter.close();
        searchSet.close();

        // Set only after a successful search, so a failed search keeps the previous string.
        this.searchString = searchStr;
    }

    /**
     * Gets the set of handles to be excluded from the possible set
     *
     * @param session the current session
     * @exception DSException
     */
    protected abstract Set getExcludeSet( DSSession session )
        throws DSException;

    /**
     * Gets corresponding possible classes
     *
     * @exception DSException
     */
    protected abstract String[] getPossibleClasses() 
        throws DSWebException, DSException;

    /**
     * Gets the properties to search in
     *
     * @exception DSException
     */
    protected abstract String[] getSearchProperties()
        throws DSException;

    /**
     * Checks whether only writable objects are to be searched
     *
     * @return true if only writable objects are wanted
     */
    protected abstract boolean doCheckWritable();

    /**
     * Add a possible product.
     *
     * @param handle handle to possible product
     */
    protected synchronized void addPossible( final DSHandle handle ) {
        // A new handle joins both lists so it shows whether or not a search is active.
        defaultPossibles.add( handle );
        if( possibles != null ) {
            possibles.add( handle );
        }
    }

    /**
     * Remove a possible product.
     *
     * @param handle handle to possible product
     */
    protected synchronized void removePossible( final DSHandle handle ) {
        defaultPossibles.remove( handle );
        if( possibles != null ) {
            possibles.remove( handle );
        }
    }

    /**
     * Returns an array of <code>PossibleEntry</code> objects that indicate
     * the titles of the possible product for the current page.
     *
     * @return the array of possible product
     */
    public PossibleEntry[] getPossibleEntries() {
        return possibleEntries;
    }

    /**
     * Returns an array of possible product.
     *
     * @return the possible products
     */
    public DSHandle[] getPossibles() {
        // While a search is active its results win over the default list; removePossibles switches
        // back.
        if( possibles != null ) {
            return ( DSHandle[] )possibles.toArray( new DSHandle[ possibles.size() ] );
        } else {
            return ( DSHandle[] )defaultPossibles.toArray( new DSHandle[ defaultPossibles.size() ] );
        }
    }

    /**
     * Returned the size of possibles set.
     *
     * @returns the size of possibles
     */
    public int getSizeOfPossibles() {
        if( possibles != null ) {
            return possibles.size();
        } else {
            return defaultPossibles.size();
        }
    }

    /**
     * Returns the possible product searched string.
     *
     * @return the possible products searched string
     */
    public String getPossiblesSearchString() {
        if( searchString != null ) {
            return searchString;
        } else {
            // An empty string instead of null lets callers show it directly.
            return "";
        }
    }

    /**
     * Removes list of possible products
     */
    public synchronized void removePossibles() { 
        if( possibles != null ) {
            possibles.clear();
            possibles = null;
        }
        searchString = null;
    }

    /**
     * Called to clean up resources allocated by this class.
     */
    public void cleanup() {
        // Not synchronized and nulls defaultPossibles, so any later add, remove or size call
        // throws NullPointerException.
        possibleEntries = null;
        defaultPossibles.clear();
        defaultPossibles = null;
        if( possibles != null ) {
            possibles.clear();
            possibles = null;
        }
        searchString = null;
    }


    class PossibleEntry {
        public final DSHandle handle;
        public final String title;

        public PossibleEntry( final DSHandle handle, final String title ) {
            this.handle = handle;
            this.title = title;
        }

        /**
         * Equality depends only on the handle; equal titles with different handles differ.
         * hashCode is left as in Object.
         */
        public boolean equals( final Object o ) {
            if( o == this ) {
                return true;
            } else if( o instanceof PossibleEntry ) {
                final PossibleEntry e = ( PossibleEntry )o;
                return handle.equals( e.handle );
            } else {
                return false;
            }
        }
    }

    /**
     * Class for sorting entries by title in a locale-sensitive manner.
     */
    public static final class PossibleComparator implements Comparator {

        private Collator collator;

        PossibleComparator( final Locale locale ) {
            collator = Collator.getInstance( locale );
        }

        public int compare( final Object o1, final Object o2 ) {
            final PossibleEntry e1 = ( PossibleEntry )o1;
            final PossibleEntry e2 = ( PossibleEntry )o2;

            // A null title throws NullPointerException during sorting.
            return collator.compare( e1.title, e2.title );
        }
    }

    /**
     * Class for sorting entries by the external form of their handles
     * in a locale-sensitive manner.
     */
    public static final class PossibleHandleComparator implements Comparator {

        private Collator collator;

        PossibleHandleComparator( final Locale locale ) {
            collator = Collator.getInstance( locale );
        }

        public int compare( final Object o1, final Object o2 ) {
            final PossibleEntry e1 = ( PossibleEntry )o1;
            final PossibleEntry e2 = ( PossibleEntry )o2;

            return collator.compare( e1.handle.toExternalForm(), e2.handle.toExternalForm() );
        }
    }
}
