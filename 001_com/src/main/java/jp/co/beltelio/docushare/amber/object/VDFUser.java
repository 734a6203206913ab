/*
 * Declares what a user principal offers beyond VDFPrincipal: name variants, UI settings such as
 * popups, JavaScript, rich-text editing and themes, preference reads and writes, owned objects,
 * subscriptions, favorites, spaces, quotas, background jobs and records-management privilege
 * checks. Several methods take a java.util.Map of named arguments, the same argmap convention
 * VDFUtilityImpl reads through Utils helpers. Every method except opt_out_office_integration
 * declares DSException.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.object.DSCollection;

import jp.co.beltelio.docushare.amber.DSWebException;

import org.jdom.Document;

public interface VDFUser extends VDFPrincipal {
	
	/**
	 * Interface fields are implicitly public, static and final, so this constant is reachable from
	 * any implementation or caller without an instance; the modifiers written here change nothing.
	 */
	static final String OPTOUTOFFICEINTEGRATION = "dsOptOutOfficeIntegration";
	
	boolean has_whats_new() throws DSException;
	String last_asked_since() throws DSException;
    Document get(String asobj) throws DSWebException, DSException;
	String title_reversed() throws DSWebException, DSException;
	String use_popup() throws DSWebException, DSException;
	String use_javascript() throws DSWebException, DSException;
	boolean javascriptOn()throws DSWebException, DSException;
	boolean use_rich_text_edit() throws DSException, DSWebException;
	String username() throws DSWebException, DSException;
	String domain() throws DSWebException, DSException;
	VDFArrayList subscriptions_received() throws DSWebException, DSException;
	VDFArrayList owned_objects() throws DSWebException, DSException;
	/**
	 * Two overloads, one without arguments and one driven by an argmap; both return a String and
	 * declare the same exceptions, so a caller can switch between them without changing its error
	 * handling.
	 */
	String setDestinationCounts() throws DSWebException, DSException;
	String setDestinationCounts(java.util.Map argmap) throws DSWebException, DSException;
	String setLinks(java.util.Map argmap) throws DSWebException, DSException;
	boolean is_admin() throws DSException, DSWebException;
	boolean is_guest() throws DSException, DSWebException;
	int num_parents() throws DSException;
	DSCollection getAssociatedCollection() throws DSException, DSWebException;
	VDFArrayList getFPCFavorites() throws DSException, DSWebException;
	String get_homepage_url() throws DSException;
	boolean canClassify() throws DSException;
	boolean canDeclare() throws DSException;
	boolean hasRMContributorPrivilege() throws DSException;
	boolean hasRMCoordinatorPrivilege() throws DSException;
	String getHomeSpace() throws DSException, DSAuthorizationException;
	String getPersonalName() throws DSException;
	String getPersonalNameRaw() throws DSException;
	String getLongName() throws DSException;
	String getFullName() throws DSException;
	String getFullNameChoosers() throws DSException;
	String getFullNameNoUserLevel() throws DSException;
	String getLongAndUserName() throws DSException;
	String getShortName() throws DSException;
	String getShortNameRaw() throws DSException;
	boolean isPresent() throws DSException;
	/**
	 * Paired with ownedObjectCount; the interface itself fixes no order between setting this cache
	 * and reading the count.
	 */
	void setOwnedObjectCountCache(int num) throws DSException;
	int ownedObjectCount() throws DSException;
	boolean backgoundJobs() throws DSException;
	int backgoundJobCount() throws DSException;
	VDFArrayList getBackgroundJobs() throws DSWebException, DSException;
	VDFSimpleObject getBackgroundJobInfo(java.util.Map argmap) throws DSWebException, DSException;
	void destroyBackgroundJob(java.util.Map argmap) throws DSWebException, DSException;
	int pageSize() throws DSException;
	VDFArrayList getUserLevels() throws DSException;
	VDFArrayList getLevelsCanChangeTo() throws DSException;
	boolean isSpaceMember() throws DSException, DSWebException;
	VDFArrayList getSpaces() throws DSException, DSWebException;
	String getEffectiveDocCountQuota() throws DSException;
	String getEffectiveContentSizeQuota() throws DSException;
	String get_pref(java.util.Map argmap) throws DSWebException, DSException;
	/**
	 * Unlike get_pref, which reads named arguments from a map, this pair addresses a preference by
	 * explicit key and type strings; setPreference takes the value to store as a third string.
	 */
	String getPreference(String key, String type) throws DSWebException, DSException;
	void setPreference(String key, String type, String value) throws DSWebException, DSException;
	String theme_name() throws DSWebException, DSException;
	void setThemeName(String themeName) throws DSWebException, DSException;
	void doNotUseThemes() throws DSWebException, DSException;
	VDFSimpleObject ownedContent() throws DSException;
	boolean isFavorite(java.util.Map argmap) throws DSException, DSWebException;
	Document getThemes() throws DSWebException, DSException;
	/**
	 * The only member here without a throws clause, so it can be called where no DSException or
	 * DSWebException handling is in place.
	 */
	boolean opt_out_office_integration();
	String get_opt_out_office_integration_html() throws DSException, DSWebException;
}
