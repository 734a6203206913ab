package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * VDFSpace object
 *
 */
public interface VDFSpace extends VDFObject, Sizeable {
    
    /**
     * the menu classes known to this space.
     * 
     * <PRE>
     * expects:
     *      nothing
     * 
     * returns:
     *      VDFObject vector containing the legal classes
     */
    VDFArrayList allClasses() throws DSWebException, DSException ;

    /**
     * return the DocuShare membership group handle if one exists, otherwise null.
     */
    String getMembershipGroupHandle() throws DSException;
    
    /**
     * Determine whether space is empty.
     * @return true if space is empty.
     */
    boolean isEmpty() throws DSException;

    
    /**
     * return a named preference for this object
     * 
     * <PRE>
     * expects:
     *      pref_name (string)
     *
     * returns:
     *      the value of the named preference 
     * 
     * throws:
     *      if inconsistent preference value encountered
     */
    String get_pref(Map map) throws DSWebException, DSException;

    /**
     * return a named preference for this object
     * 
     * <PRE>
     * expects:
     *      catName (string) category name
     *      prefName (string) preference name
     *
     * returns:
     *      the value of the named preference
     *
     * throws:
     *      if inconsistent preference value encountered
     */
    String getPreference(String catName, String prefName) throws DSWebException, DSException;

    /**
     * Read and write access to the theme and to preferences in a named category.
     */
    String theme_name() throws DSWebException, DSException;

    void setThemeName(String themeName) throws DSWebException, DSException;

    void setPreference(String catName, String prefName, String prefValue) throws DSWebException, DSException;

    String getViewBase() throws DSException;

    /**
     * Whether the class named in the argument map may be used in this space.
     */
    boolean legal_class(Map map) throws DSException;
}
