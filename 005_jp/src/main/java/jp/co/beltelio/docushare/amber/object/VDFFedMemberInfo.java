/*
 * Interface for one federation member site's record. The site name, description, URL and id are
 * read-only. The contact e-mail, contact username, availability flag and per-site search hit count
 * can be set. Two methods give the record's string form.
 */
package jp.co.beltelio.docushare.amber.object;

public interface VDFFedMemberInfo extends VDFProxyObject {

   public abstract String getSiteName();

   /**
    * Unlike the other site fields, the description is declared as Object.
    */
   public abstract Object getSiteDesc();

   public abstract String getSiteUrl();

   public abstract String getSiteId();


   public abstract String getContactEmail();

   public abstract void setContactEmail(String _adminEmail);

   public abstract boolean getAvailable();

   public abstract void setAvailable(boolean _available);

   public abstract String getContactUsername();

   public abstract void setContactUsername(String _username);

   public abstract int getSearchCount();

   public abstract void setSearchCount(int _searchCount);

   public String toExternalForm();

   public String toString();


}
