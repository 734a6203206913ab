package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

import java.util.Date;

/**
 * Gives the admin roles, principal and group memberships of one principal; the domain can be
 * looked up through a connection or set directly.
 */
public interface DbMembership
{
   boolean isSiteAdmin();
   
   boolean isContentAdmin();
   
   boolean isAccountAdmin();
   
   DSHandle getPrincipalHandle();
   
   DSHandle[] getMembership();
   
   String getDomain(DbConnection connection) throws DSException;
   
   void setDomain(String domain);

   /**
    * True when the principal belongs to any of the site, content or account admin groups.
    */
   boolean isAnyAdmin();

   /**
    * The principal of the membership's domain that stands for the system principal, or the
    * system principal itself when the domain has none of its own.
    */
   DSHandle getDomainPrincipal(DSHandle systemPrincipal);

   String getUserLevel();

   void setUserLevel(String userLevel);

   /**
    * True once the per-user facts that are read lazily (the records-management contributor
    * flag) have been read.
    */
   boolean isLoaded();

   /**
    * Whether the user is a records-management contributor; read through the connection the
    * first time.
    */
   boolean isRMContributor(DbConnection connection) throws DSException;

   /**
    * Whether the user was told to change the password at the next login.
    */
   boolean changePasswordAtLogin(DbConnection connection) throws DSException;

   /**
    * When the user's password expires, or null.
    */
   Date getPasswordExpiration(DbConnection connection) throws DSException;
}
