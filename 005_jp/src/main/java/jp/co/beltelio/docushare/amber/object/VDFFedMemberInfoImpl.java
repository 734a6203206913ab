/*
 * Holds one federation member site's details for display. The constructor fixes the name,
 * description, id, local server id and command base. Contact, availability and search-count fields
 * stay settable. getSiteUrl builds its link lazily and caches it: this server's home page when the
 * member is the local server, otherwise a clickthrough redirect to the member's home page. On any
 * exception the link falls back to the bare site id, which is also what toString and
 * toExternalForm return.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.util.DSURLInfo;

import jp.co.beltelio.docushare.amber.DSWebServlet;

public class VDFFedMemberInfoImpl extends VDFProxyObjectImpl implements VDFFedMemberInfo {
   private String siteName;
   private String siteDesc;
   private String siteUrl = null;
   private String siteIdString;
   private boolean available = true;
   /**
    * Prefix of every URL getSiteUrl builds. Later parts are appended directly, with no separator
    * added.
    */
   String commandBase;
   /**
    * getSiteUrl compares this with the member's parsed id to choose between a local URL and a
    * clickthrough URL.
    */
   private DSServerID localServerID;

   /** the contact e-mail address */
   String adminEmail = "";
   String username = "";

   /** in search, count the hits per site */
   int searchCount = 0;

   public VDFFedMemberInfoImpl(String _siteName, String _siteIdString, DSServerID serverID, String _commandBase) {
      siteName = _siteName;
      siteIdString = _siteIdString;

      localServerID = serverID;

      //  the command base used when building the site url.
      commandBase = _commandBase;
   }

   /**
    * Same as the four-argument constructor plus a description; without the description, siteDesc
    * stays null.
    */
   public VDFFedMemberInfoImpl(String _siteName, String _siteDesc, String _siteIdString, DSServerID serverID, String _commandBase) {
      this(_siteName, _siteIdString, serverID, _commandBase);
      siteDesc = _siteDesc;

   }


   public String getSiteName() {
      return (siteName);
   }


   public Object getSiteDesc() {
      return (siteDesc);
   }



   public String getSiteUrl() {
      // only do this once
      if(siteUrl != null ) return siteUrl;

      try {
         DSServerID remoteSiteServerID = new DSServerID(this.siteIdString);
         System.out.println("VDFFedMemberInfo: here's remoteSiteServerID: " + remoteSiteServerID.toString());
         DSURLInfo urlInfo = DSWebServlet.getUrlInfo(remoteSiteServerID);
         String homePageComponent = urlInfo.getHomePage();

         // Example: with command base "/cmd/" and id "X", a remote member gives
         // "/cmd/clickthrough/X?redirect=" followed by its home page, and the local server gives
         // "/cmd/HomePage".
         if(localServerID.equals(remoteSiteServerID)) {
            siteUrl = commandBase + "HomePage";
         } else {
            StringBuffer finalURL = new StringBuffer(commandBase);
            finalURL.append("clickthrough/");
            finalURL.append(this.siteIdString);
            finalURL.append("?redirect=");
            finalURL.append(homePageComponent);
            siteUrl = finalURL.toString();
         }

      } catch (Exception e) {
         // An exception from parsing the id or looking up URL info leaves the bare site id as the
         // URL, and that value is cached like a built one.
         siteUrl = siteIdString;
      }

      return siteUrl;

   }


   public void setContactEmail(String _email) {
      this.adminEmail = _email;
   }


   public String getContactEmail() {
      return adminEmail;
   }

   public void setAvailable(boolean _siteAvailable) {
      this.available = _siteAvailable;
   }

   public boolean getAvailable() {
      return available;
   }


   public void setContactUsername(String _username) {
      this.username = _username;
   }


   public String getContactUsername() {
      return username;
   }

   public String getSiteId() {
      return siteIdString;
   }

   public String toExternalForm() {
      return toString();
   }

   public void setSearchCount(int _searchCount) {
      searchCount = _searchCount;
   }

   public int getSearchCount() {
      return searchCount;
   }

   public String toString() {
      return siteIdString;
   }
}
