package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSAdminPrivilegeException;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSBadStateException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbInstancePropertyInfo;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.impl.BackendSession;
import java.rmi.RemoteException;

public class BackendSessionImpl extends AbstractBackendImpl implements BackendSession
{
   private final BackendServerImpl server;
   private DSHandle loginPrincipalHandle;

   public void setPropHelp( String propFullName, java.util.Locale locale, String help )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setPropHelp " );

      if( !server.readWriteModeNeeded() )
      {
         throw new DSBadStateException( 25,
                                        "Operation failed because system is not in read-write mode" );
      }

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setPropHelp" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
         {
            throw new DSAdminPrivilegeException( 6, "Not a contentAdmin" );
         }

         connection.beginTransaction();
         connection.setPropDescHelp( propFullName, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();

         // Reloads class definitions after the commit so later reads see the new help text; it
         // runs on the same connection before that connection is released.
         server.resetClasses( connection );
      }
      catch (DSException e)
      {
         // Covers DSException only; any other exception type leaves the transaction to whatever
         // releaseConnection does with an open transaction.
         connection.rollback();
         throw e;
      }
      finally
      {
         // Null when getConnection itself threw, so there is nothing to release in that case.
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setPropHelp", beginTime );
      }

      // emit after commit
      emitClassLabelChangedEvent();
   }

   public void setLinkTypeLabel( String linkType, java.util.Locale locale, String label )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkTypeLabel " + label );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkTypeLabel" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( 6, "Not a contentAdmin" );
         connection.beginTransaction();
         connection.setLinkTypeLabel(
            linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         // Logs class name and message before rolling back so the failure stays visible even if a
         // caller swallows the rethrown exception.
         server.logger.error( "BackendSessionImpl.setLinkTypeLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() );
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkTypeLabel", beginTime );
      }
   }

   // source - true: setLinkSourceLabel; false: setLinkDestinationLabel
   public void setLinkLabel( String linkType, boolean source, java.util.Locale locale, String label )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkLabel " + label );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkLabel" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( 6, "Not a contentAdmin" );
         connection.beginTransaction();
         // source selects the side of the link type: true writes the source label, false writes
         // the destination label.
         if (source)
            connection.setLinkSourceLabel(
                     linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         else
           connection.setLinkDestinationLabel(
              linkType, label, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         server.logger.error( "BackendSessionImpl.setLinkLabel: caught exception " + e.getClass().getName() + " with message: " + e.getMessage() );
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkLabel", beginTime );
      }
   }

   // source - true: setLinkSourceHelp; false: setLinkDestinationHelp
   public void setLinkHelp( String linkType, boolean source, java.util.Locale locale, String help )
      throws com.cymelia.docushare.DSException, com.cymelia.docushare.DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.setLinkHelp" );

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "setLinkHelp" );
         if( !(server.getMembership( connection, loginPrincipalHandle ).isContentAdmin()) )
            throw new DSAdminPrivilegeException( 6, "Not a contentAdmin" );
         connection.beginTransaction();
         if ( source )
           connection.setLinkSourceHelp( linkType, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         else
           connection.setLinkDestinationHelp( linkType, help, locale, server.getMembership( connection, loginPrincipalHandle ) );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
            server.releaseConnection( connection );
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.setLinkHelp", beginTime );
      }
      // Reached only when the commit succeeded and the connection has been released, matching
      // setPropHelp; setLinkLabel and setLinkTypeLabel emit no event.
      emitClassLabelChangedEvent();
   }

   public String[] getLabelLanguages()
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getLabelLanguages" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getLabelLanguages" );
         // The connection is released in finally before the caller uses the result, here and in
         // the other read methods.
         return connection.getLabelLanguages();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getLabelLanguages", beginTime );
      }
   }

   public boolean isRootObject( DSHandle handle )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.isRootObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "isRootObject" );
         return connection.isRootObject( handle, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.isRootObject", beginTime );
      }
   }

   public int getRootObjectCount()
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getRootObjectCount" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getRootObjectCount" );
         return connection.getRootObjectCount( server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getRootObjectCount", beginTime );
      }
   }

   public com.cymelia.docushare.db.DbResultIterator rootObjects( DSSelectSet selectList )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.rootObjects" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "rootObjects" );
         // Applies the configured properties threshold to this connection before the query; every
         // method that returns an iterator or bulk map does the same.
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.rootObjects( selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.rootObjects", beginTime );
      }
   }

   public void addRoot( DSHandle handle )
      throws DSException, DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.addRoot " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "addRoot" );
         DbMembership membership = server.getMembership( connection, loginPrincipalHandle );
         // Either site or content admin may change the root set, a wider gate than the
         // content-admin-only label and help setters.
         if (!membership.isSiteAdmin() && !membership.isContentAdmin())
            throw new DSAdminPrivilegeException( 6, "Not site or content admin" );

         connection.beginTransaction();
         // The membership fetched for the privilege check is reused, so the check and the write
         // act for the same principal.
         connection.addRootObject( handle, membership );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.addRoot", beginTime );
      }
   }

   public void removeRoot( DSHandle handle )
      throws DSException, DSAdminPrivilegeException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.removeRoot " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "removeRoot" );
         DbMembership membership = server.getMembership( connection, loginPrincipalHandle );
         // Same site-or-content-admin rule as addRoot, so adding and removing roots need the same
         // rights.
         if (!membership.isSiteAdmin() && !membership.isContentAdmin())
            throw new DSAdminPrivilegeException( 6, "Not site or content admin" );

         connection.beginTransaction();
         connection.removeRootObject( handle, membership );
         connection.commit();
      }
      catch (DSException e)
      {
         connection.rollback();
         throw e;
      }
      finally
      {
         if( connection != null )
         {
            server.releaseConnection( connection );
         }
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.removeRoot", beginTime );
      }
   }

   public int getOrphanObjectCount()
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getOrphanObjectCount" );
      // The read-only methods from here down raise code 24 while the earlier ones raise 25 for the
      // same mode failure; callers that test the code see different values.
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getOrphanObjectCount" );
         return connection.getOrphanObjectCount( server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getOrphanObjectCount", beginTime );
      }
   }

   public int getOrphanObjectCount( String classname, String[] linkTypes )
      throws DSException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getOrphanObjectCount-2" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getOrphanObjectCount-2" );
         return connection.getOrphanObjectCount( classname, linkTypes, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getOrphanObjectCount-2", beginTime );
      }
   }


   public com.cymelia.docushare.db.DbResultIterator orphanObjects( DSSelectSet selectList )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.orphanObjects" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "orphanObjects" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.orphanObjects( selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.orphanObjects", beginTime );
      }
   }

   public com.cymelia.docushare.db.DbResultIterator orphanObjects( String classname, String[] linkTypes, DSSelectSet selectList )
      throws DSException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.orphanObjects-2" );
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "orphanObjects-2" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.orphanObjects( classname, linkTypes, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.orphanObjects-2", beginTime );
      }
   }

   public boolean containsObject( DSHandle handle )
      throws DSException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.containsObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "containsObject" );
         // An empty select set asks for no properties; only whether a readable row comes back
         // matters, so false covers both a missing object and one the caller may not read.
         return connection.loadProperties( new DSHandle[] {handle}, new DSSelectSet(), server.getMembership( connection, loginPrincipalHandle ) ).hasNext();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.containsObject", beginTime );
      }
   }

   public com.cymelia.docushare.db.DbResultItem getObject( DSHandle handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getObject " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getObject" );
         return connection.loadProperties( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getObject", beginTime );
      }
   }

   public com.cymelia.docushare.db.DbResultIterator getObjects( DSHandle[] handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.getObjects ");
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      // Rejected before a connection is taken, so a null or empty array never reaches the database
      // layer.
      if (handle == null || handle.length == 0)
      {
         throw new IllegalArgumentException("No handles provided.");
      }

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getObjects" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         // Unlike getObject, this goes through the readable-objects variant, so the result can
         // hold fewer items than handles were passed.
         return connection.loadPropertiesReadableObjects( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getObjects", beginTime );
      }
   }

   public java.util.Map getAclEntries( DSHandle[] handles )
      throws DSException, DSAuthorizationException, RemoteException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace("BackendSessionImpl.getAclEntries ");
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "getAclEntries" );
         connection.setThreshold(server.getCommonConfig( "123" ).getPropsThreshold());
         return connection.getBulkAclEntries( handles, server.getMembership( connection, loginPrincipalHandle ) );
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.getAclEntries", beginTime );
      }
   }

   public java.util.Map loadProperties( DSHandle handle, DSSelectSet selectList )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.loadProperties " + handle);
      if( !server.readModeNeeded() )
         throw new DSBadStateException( 24, "Operation failed because system is not in read or read-write mode" );
      // Checked after the mode check, so in the wrong mode a null handle still gets
      // DSBadStateException rather than IllegalArgumentException.
      if( handle == null )
         throw new IllegalArgumentException();

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "loadProperties" );
         com.cymelia.docushare.db.DbResultItem obj = connection.loadProperties( handle, selectList, server.getMembership( connection, loginPrincipalHandle ) );
         // A null result is turned into DSException code 3, so callers never get a null map from
         // this method.
         if( obj == null )
            throw new DSException( 3, "No such handle" );
         return obj.getProperties();
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.loadProperties", beginTime );
      }
   }

   public void saveProperties( DSHandle handle, java.util.Map propertySet )
      throws DSException, DSAuthorizationException
   {
      // Convenience form with empty arrays, so the full overload always gets non-null
      // instance-property arrays.
      saveProperties(handle, propertySet, new DbInstancePropertyInfo[0], new String[0]);
   }

   public void saveProperties( DSHandle handle, java.util.Map propertySet,
                               DbInstancePropertyInfo[] newInstanceProperties,
                               String[] toBeRemovedInstanceProperties )
      throws DSException, DSAuthorizationException
   {
      long beginTime = 0;
      if( server.logger.isTraceEnabled() )
         beginTime = beginTrace( "BackendSessionImpl.saveProperties " + handle);

      if( !server.readWriteModeNeeded() )
         throw new DSBadStateException( 25, "Operation failed because system is not in read-write mode" );

      // These User fields change only through dedicated calls; a key mapped to null is treated as
      // absent and is allowed through.
      if ( isTypeOf(handle.getClassName(), "User") &&
           ( propertySet.get("domain") != null
             || propertySet.get("username") != null
             || propertySet.get("password") != null
             || propertySet.get("last_whats_new") != null
             || propertySet.get("remote_DN") != null
             || propertySet.get("isInteractEnabled") != null
             || propertySet.get("isRMEnabled") != null ) )
      {
         throw new IllegalArgumentException( "Cannot use save to modify the following User properties: domain, username, password, remote_DN, last_whats_new, isInteractEnabled, isRMEnabled" );
      }
      // Group domain and remote_DN are blocked the same way as for User.
      if ( isTypeOf(handle.getClassName(), "Group") &&
           ( propertySet.get("domain") != null || propertySet.get("remote_DN") != null ) )
      {
         throw new IllegalArgumentException( "Cannot use save to modify the following Group property: domain, remote_DN" );
      }

      // Root membership is kept only by addRoot and removeRoot, which enforce their own admin
      // rule; saving the flag here would bypass that.
      if (propertySet.get("isRoot") != null)
         throw new IllegalArgumentException("Cannot use save to modify the isRoot property; use DSAdminSession.addRoot or DSAdminSession.removeRoot instead.");

      if(propertySet.get("isRecord") != null)
         throw new IllegalArgumentException("Cannot use save to modify the isRecord property.");

      com.cymelia.docushare.db.DbConnection connection = null;
      try
      {
         connection = server.getConnection( "saveProperties" );
         // 2 = write permission
         if( !(connection.checkPermissions( handle, server.getMembership( connection, loginPrincipalHandle ), 2 )) )
            throw new DSAuthorizationException( 5, "must have write access" );

         // The inner try keeps rollback limited to failures after beginTransaction; errors from
         // getConnection or the permission check skip it.
         try
         {
            connection.beginTransaction();
            connection.saveProperties( handle, propertySet, newInstanceProperties, toBeRemovedInstanceProperties, 
                                       server.getMembership( 
                                          connection, loginPrincipalHandle ), true );
            connection.commit();
         }
         catch (DSException e)
         {
            connection.rollback();
            throw e;
         }
      }
      finally
      {
         if (connection != null)
            server.releaseConnection(connection);
         if( server.logger.isTraceEnabled() )
            endTrace( "BackendSessionImpl.saveProperties", beginTime );
      }

      // postcommit
      DSEventObjectInfo objectInfo = new DSEventObjectInfo( handle, null, null, loginPrincipalHandle );
      // Event type 32 carries the saved property names taken from the map's keys; it fires only
      // after a successful commit and after the connection is released.
      emitObjectEvent( 32, new DSEventObjectInfo[] { objectInfo },
                       (String[]) propertySet.keySet().toArray( new String[propertySet.size()] ) );
      // end postcommit

      server.addAccessData( new DSHandle[] {handle}, 1, "", loginPrincipalHandle);
   }
}
