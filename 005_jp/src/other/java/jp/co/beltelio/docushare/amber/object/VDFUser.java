/*
 * Declares what templates can ask of a user principal: name forms, display and editing
 * preferences, owned objects, favorites, spaces, background jobs, quotas, themes and
 * records-management privileges. Many methods throw both DSException and DSWebException, so
 * callers must handle failures from the repository layer and from the web layer. Some methods take
 * a Map of named template arguments, while others such as getPreference and setPreference take
 * their strings directly.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSCollection;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

/**
 * Public interface for a VDF User.
 */
public interface VDFUser extends VDFPrincipal {

    boolean has_whats_new() throws DSException;
    String last_asked_since() throws DSException;
    Document get(String key) throws DSWebException, DSException;
    String title_reversed() throws DSWebException, DSException;
    String use_popup() throws DSWebException, DSException;
    String use_javascript() throws DSWebException, DSException;
    boolean javascriptOn() throws DSWebException, DSException;
    boolean use_rich_text_edit() throws DSException, DSWebException;
    String username() throws DSWebException, DSException;
    String domain() throws DSWebException, DSException;
                   
    @Override
    VDFArrayList subscriptions_received() throws DSWebException, DSException;         
    VDFArrayList owned_objects() throws DSWebException, DSException;
    String setDestinationCounts() throws DSWebException, DSException;
    /**
     * Two forms exist: one with no arguments and one taking a Map of named template arguments;
     * both return a String.
     */
    String setDestinationCounts(Map argmap) throws DSWebException, DSException;
    String setLinks(Map argmap) throws DSWebException, DSException;
    
    boolean is_admin() throws DSException, DSWebException;
    @Override
    boolean is_guest() throws DSException, DSWebException;

    @Override
    int num_parents() throws DSException;
    DSCollection getAssociatedCollection() throws DSException, DSWebException;
    VDFArrayList getFPCFavorites() throws DSException, DSWebException;
    String get_homepage_url() throws DSException;
    
    // RM methods
    boolean canClassify() throws DSException;
    boolean canDeclare() throws DSException;
    boolean hasRMContributorPrivilege() throws DSException;
    boolean hasRMCoordinatorPrivilege() throws DSException;
    
    String getHomeSpace() throws DSException, DSAuthorizationException;
    String getPersonalName() throws DSException;
    String getPersonalNameRaw() throws DSException;
    String getLongName() throws DSException;
    /**
     * Redeclared from a supertype, alongside several other name variants that each return a String
     * and throw only DSException.
     */
    @Override
    String getFullName() throws DSException;
    String getFullNameChoosers() throws DSException;
    String getFullNameNoUserLevel() throws DSException;
    String getLongAndUserName() throws DSException;
    String getShortName() throws DSException;
    String getShortNameRaw() throws DSException;
    boolean isPresent() throws DSException;
    void setOwnedObjectCountCache(int value) throws DSException;
    int ownedObjectCount() throws DSException;
    boolean backgoundJobs() throws DSException;
    int backgoundJobCount() throws DSException;
    VDFArrayList getBackgroundJobs() throws DSWebException, DSException;
    /**
     * The job to inspect or remove is chosen through the Map argument; both of these calls can
     * throw DSWebException as well as DSException.
     */
    VDFSimpleObject getBackgroundJobInfo(Map argmap) throws DSWebException, DSException;
    void destroyBackgroundJob(Map argmap) throws DSWebException, DSException;
    int pageSize() throws DSException;
    VDFArrayList getUserLevels() throws DSException;
    VDFArrayList getLevelsCanChangeTo() throws DSException;
    boolean isSpaceMember() throws DSException, DSWebException;
    VDFArrayList getSpaces() throws DSException, DSWebException;
    String getEffectiveDocCountQuota() throws DSException;
    String getEffectiveContentSizeQuota() throws DSException;
    /**
     * get_pref takes its arguments in a Map, while getPreference and setPreference name the
     * preference category and preference directly.
     */
    String get_pref(Map argmap) throws DSWebException, DSException;
    String getPreference(String prefcat, String prefname) throws DSWebException, DSException;
    void setPreference(String prefcat, String prefname, String prefvalue)throws DSWebException, DSException;
    String theme_name() throws DSWebException, DSException;
    /**
     * setThemeName and doNotUseThemes return nothing and can fail with either DSWebException or
     * DSException.
     */
    void setThemeName(String newName) throws DSWebException, DSException;
    void doNotUseThemes() throws DSWebException, DSException;
    VDFSimpleObject ownedContent() throws DSException;
    Document getThemes() throws DSWebException, DSException;
    
}
