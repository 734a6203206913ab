package com.cymelia.docushare.db;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;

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
}
