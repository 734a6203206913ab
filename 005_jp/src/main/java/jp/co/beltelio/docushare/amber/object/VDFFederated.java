package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSException;

import java.util.Map;

import jp.co.beltelio.docushare.amber.DSWebException;

/**
 * Federation view for templates: this site's identity, member sites, user mapping and per-site
 * search results.
 */
public interface VDFFederated extends VDFProxyObject {

   public boolean isFederated();

   public String thisSiteId();

   public String getFederationName() throws DSWebException, DSException;

   public String getFederationDescription() throws DSWebException, DSException;

   public String getFederationId() throws DSWebException, DSException;

   /**
    * returns a VDFSimpleObject contain the following properties...
    * <pre>
    *    key          value
    *    -------------------------
    *    contact_email
    *    contact_id
    *    contact_name
    *    contact_phone
    *    contact_title
    * </pre>
    */
   public VDFSimpleObject getFederationContact() throws DSException, DSWebException;

   /**
    * returns a VDFArrayList of all the federated domain ids known by this
    * docushare instance...
    */
   public VDFArrayList getFederatedMemberNames(Map argsmap) throws DSWebException, DSException;

   /**
    * When onlyNotLocal is true the list leaves out this site's own id.
    */
   public VDFArrayList getFederatedMemberNames(boolean onlyNotLocal) throws DSWebException, DSException;

   /**
    * get the vector containing all the configured federation members
    * and their current connection states...
    */
   public VDFArrayList getFedMemberInfoAllConnectionStates() throws DSWebException, DSException;

   /**
    * return a list of all the user mapping for each domain to which we
    * have connection
    */
   public VDFArrayList getFedMemberUserMapping(Map argsmap) throws DSWebException, DSException;

   /**
    * get the federated search results returned to this server, format the
    * string using HTML markup.
    */
   public String getSearchHitCount() throws DSWebException;

   public VDFArrayList getSearchHitList() throws DSWebException;


   /**
    * Sets which site the selected-search methods report; the Map form takes that choice from
    * template arguments.
    */
   public void initSearchSiteId() throws DSWebException;

   public void initSearchSiteId(Map argsmap) throws DSWebException;


   public String selectedSearchSiteId() throws DSWebException;

   public String selectedSearchSiteName() throws DSWebException, DSException;


   public String selectedSearchSiteIdUrl() throws DSWebException, DSException;


   public String selectedSearchSiteLoginPrincipal() throws DSWebException, DSException;

   /**
    * True when the selected search site is this server rather than another federation member.
    */
   public boolean isLocalSite() throws DSWebException, DSException;

   public String toExternalForm();

   public String toString();

   public VDFArrayList internal_domain_list(Map mp) throws DSWebException, DSException;

   public VDFArrayList domain_list(Map mp) throws DSWebException, DSException;

   public VDFArrayList listPossibleUsers(Map mp) throws DSException, DSWebException;

   public String getSiteURL(Map map) throws Exception;

   public String getSiteName(Map map) throws DSException;

}
