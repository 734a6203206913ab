package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;

import java.util.ArrayList;
import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * VDFDocument objects extend the VDFObject by adding
 * methods to manage the lock status and the
 * revision history of the document.
 *
 * <p>Document objects may be edited.
 */

public interface VDFDocument
extends VDFObject, Restful {
    
	/**
	 * Office application names, presumably used when choosing which Office application opens the
	 * document.
	 */
	public static final String OFFICE_WORD = "word";
	public static final String OFFICE_EXCEL = "excel";
	public static final String OFFICE_POWERPOINT = "powerpoint";

	/**
	 * Return the file size of the document, or 0L if
	 * the document has not yet been saved to the
	 * server.
	 */
	public long size()
	throws DSException;

	/**
	 * Return a String containing the base name of
	 * the document.
	 */
	public String document()
	throws DSException, DSWebException;

	/**
	 * Return the user that this document is locked
	 * by, or null if the document is not locked.
	 */
	public VDFObject locked_by()
	throws DSWebException, DSException;

	/**
	 * Return true if this document is locked.
	 */
	public boolean is_locked()
	throws DSException;

	/**
	 * Lock this document for editing.
	 */
	public void lock()
	throws DSException;

	/**
	 * Set the user that locked this object,
	 * by caching for later lock() and is_locked()
	 * use.
	 */
	public void setCachedLockedBy( DSObject locked )
	throws DSWebException, DSException;

	/**
	 * Is this document showing a readable
	 * preferred version?
	 */
	public boolean is_readable_preferred_version();

	/**
	 * Return the preferred version as
	 * a VDFObject if there is one,
	 * else null.
	 */
	public VDFObject preferred_version()
	throws DSWebException, DSException;

	/**
	 * Return the preferred version's title.
	 */
	public String preferred_version_title()
	throws DSWebException, DSException;

	/**
	 * Return the version which is showing, if there is
	 * a preferred version.
	 */
	public VDFObject published_version()
	throws DSWebException, DSException;

	/**
	 * Return true if this document has a
	 * preferred version.
	 */
	public boolean has_published_version()
	throws DSException;

	/**
	 * Return a (possibly empty)Array of
	 * document versions as VDFObjects or
	 * null if this Document can not be
	 * versioned.
	 */
	public VDFArrayList versions()
	throws DSWebException, DSException;
	
	/**
	 * Return a (possibly empty)Array of
	 * document versions as VDFObjects or
	 * null if this Document can not be
	 * versioned.
	 */
	public VDFArrayList versions(Map args)
	throws DSWebException, DSException;

	/**
	 * Return the number of versions that
	 * this document has outstanding.
	 */
	public int num_versions()
	throws DSException;

	/**
	 * Return the abstract of this <code>VDFDocument</code> as a String.
	 */
	public String abstract_string()
	throws DSException;

	/**
	 * Return a query handling routing information for
	 * this object, or the default query if none is set.
	 */
	public String routing_info( Map queryParams )
	throws DSException;

	/**
	 * Return a query handling routing information for
	 * this object, or the default query if none is set.
	 * Also, store whatever space mappings this uses into
	 * otherSpaces if otherSpaces is not null.
	 */
	public String routing_info(
			Map queryParams,
			ArrayList otherSpaces )
			throws DSException;

	/**
	 * Add the fact that this document is
	 * a draft or not into its cachedAdds.
	 */
	public void addCachedIsDraft( boolean is_draft )
	throws DSException;

	/**
	 * Return true iff this is a draft.
	 */
	public boolean isDraft()
	throws DSException;


	/**
	 * Determine if the mime type shows in browser.
	 */
	public boolean mimetype_shows_in( final Map queryParams )
	throws DSException;	
	
	/**
	 * This method returns the URL to get_contents of the document.
	 * 
	 * @return String (URL to get_contents)
	 */
	public String get_content()
	throws DSException, DSWebException;

	
	/**
	 * Returns true if autoMovePreferredVersion is set.
	 * @return boolean
	 */
	public boolean isAutoMovePreferredVersion()
	throws DSException, DSWebException;

	/**
	 * Returns true if checkout with new minor versions are allowed.
	 */
	public boolean allow_versions()
	throws DSException, DSWebException;
	
	/**
	 * return href link to open document in MS office for direct edit.
	 */
	public String title_url_show_in_office()
	throws DSException, DSWebException;
	
	/**
	 * return href link to checkout and open document in MS office for direct edit.
	 */
	public String checkout_url_show_in_office()
	throws DSException, DSWebException;
}
