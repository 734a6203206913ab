package com.cymelia.docushare.db.jdbc;

import com.cymelia.docushare.db.DatabaseException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Locale;

public class DbConnectionJDBC implements com.cymelia.docushare.db.DbConnection
{
 
    /**
     * The comparison is exact and case-sensitive: only the string "Oracle" selects the Oracle
     * link-label query.
     */
    private static String providerName = "";
    private static com.cymelia.docushare.impl.util.DSLogger logger = null;

    /**
     * This connection prepares every cached statement. Once a statement is prepared, it stays
     * bound to this connection until it is closed and nulled.
     */
    private java.sql.Connection c;

    //////////////////////////////////////////////////////////////////////////
    // Prepared statements and their query strings
    //////////////////////////////////////////////////////////////////////////

    private PreparedStatement deleteObjectCountPS = null;
    private String deleteObjectCountPSQuery = null;

    private PreparedStatement instanceCountAllPS = null;
    private String instanceCountAllPSQuery = null;
    private PreparedStatement instanceCountAllPS_excludeDeleted = null;
    private String instanceCountAllPS_excludeDeletedQuery = null;
    private PreparedStatement instanceCountClassPS = null;
    private String instanceCountClassPSQuery = null;
    private PreparedStatement instanceCountClassPS_excludeDeleted = null;
    private String instanceCountClassPS_excludeDeletedQuery = null;
    
    private PreparedStatement lookupUserPS = null;
    private String lookupUserPSQuery = null;

    private PreparedStatement getAclEntriesPS = null;
    private String getAclEntriesPSQuery = null;
    private PreparedStatement getAclEntriesPS_anyDeleteState = null;
    private String getAclEntriesPS_anyDeleteStateQuery = null;

    private PreparedStatement getLinkDestinationCountPS = null;
    private String getLinkDestinationCountPSQuery = null;
    private PreparedStatement getLinkSourceCountPS = null;
    private String getLinkSourceCountPSQuery = null;

    private PreparedStatement isLinkedPS = null;
    private String isLinkedPSQuery = null;

    private PreparedStatement addContentElementInfoPS = null;
    private String addContentElementInfoPSQuery = null;
    
    private PreparedStatement getContentElementInfoPS = null;
    private String getContentElementInfoPSQuery = null;

    private PreparedStatement getLabelsPS = null;
    private String getLabelsPSQuery = null;

    private PreparedStatement getLinkLabelsPS = null;
    /**
     * Chosen over getLinkLabelsPSQuery when providerName equals "Oracle". Both variants share the
     * single getLinkLabelsPS statement.
     */
    private String getLinkLabelsOraclePSQuery = null;  // Oracle-specific variant
    private String getLinkLabelsPSQuery = null;

    private PreparedStatement getStringTableStringPS = null;
    private String getStringTableStringPSQuery = null;

    private PreparedStatement getDocRenditionPS = null;
    private String getDocRenditionPSQuery = null;

    /**
     * These statements have no query-string fields in this class. closeUsedPreparedStatements
     * closes them and sets them to null along with the rest.
     */
    private PreparedStatement ownedContentPS = null;
    private PreparedStatement ownedContentFileCountPS = null;
    private PreparedStatement bulkOwnedContentFileCountPS = null;
    private PreparedStatement bulkOwnedContentByteCountPS = null;
    private PreparedStatement bulkOwnedContentByteCountPS_SServer = null;

    private PreparedStatement updateNextID = null;

    private PreparedStatement getNextID = null;


    private PreparedStatement getLabelLanguagesPS = null;

    private PreparedStatement getLinkSourceInstancesPS = null;

    private PreparedStatement getLinkDestInstancesPS = null;

    /**
     * While true, closeUsedPreparedStatements also closes the text-property prepared statements.
     */
    private boolean textPropUpdateMap_NeedsReset = true;  // flag that says we need to set up the text PSes.

    // to store and get the last query executed
    public String currentQuery = null; 


    /**
     * Closes every cached prepared statement that is open and sets its field to null. The execute
     * methods prepare a statement lazily whenever its field is null, so nulling here makes the
     * next call prepare a fresh statement on the current connection. Any SQLException is wrapped
     * in a DatabaseException with code 1500.
     */
    private void closeUsedPreparedStatements() throws DatabaseException
    {
        try
        {
         if (deleteObjectCountPS != null)
         {
            closeThisPreparedStatement(deleteObjectCountPS);
            deleteObjectCountPS = null;
         }

         if (instanceCountAllPS != null)
         {
            closeThisPreparedStatement(instanceCountAllPS);
            instanceCountAllPS = null;
         }

         if (instanceCountAllPS_excludeDeleted != null)
         {
            closeThisPreparedStatement(instanceCountAllPS_excludeDeleted);
            instanceCountAllPS_excludeDeleted = null;
         }

         if (instanceCountClassPS != null)
         {
            closeThisPreparedStatement(instanceCountClassPS);
            instanceCountClassPS = null;
         }

         if (instanceCountClassPS_excludeDeleted != null)
         {
            closeThisPreparedStatement(instanceCountClassPS_excludeDeleted);
            instanceCountClassPS_excludeDeleted = null;
         }

         if (lookupUserPS != null)
         {
            closeThisPreparedStatement(lookupUserPS);
            lookupUserPS = null;
         }

         if (getAclEntriesPS != null)
         {
            closeThisPreparedStatement(getAclEntriesPS);
            getAclEntriesPS = null;
         }

         if (getAclEntriesPS_anyDeleteState != null)
         {
            closeThisPreparedStatement(getAclEntriesPS_anyDeleteState);
            getAclEntriesPS_anyDeleteState = null;
         }

         if (getLinkDestinationCountPS != null)
         {
            closeThisPreparedStatement(getLinkDestinationCountPS);
            getLinkDestinationCountPS = null;
         }

         if (getLinkSourceCountPS != null)
         {
            closeThisPreparedStatement(getLinkSourceCountPS);
            getLinkSourceCountPS = null;
         }

         if (isLinkedPS != null)
         {
            closeThisPreparedStatement(isLinkedPS);
            isLinkedPS = null;
         }

         if (addContentElementInfoPS != null)
         {
            closeThisPreparedStatement(addContentElementInfoPS);
            addContentElementInfoPS = null;
         }

         if (getContentElementInfoPS != null)
         {
            closeThisPreparedStatement(getContentElementInfoPS);
            getContentElementInfoPS = null;
         }

         if (getLabelsPS != null)
         {
            closeThisPreparedStatement(getLabelsPS);
            getLabelsPS = null;
         }

         if (getLinkLabelsPS != null)
         {
            closeThisPreparedStatement(getLinkLabelsPS);
            getLinkLabelsPS = null;
         }

         if (getStringTableStringPS != null)
         {
            closeThisPreparedStatement(getStringTableStringPS);
            getStringTableStringPS = null;
         }

         if (getDocRenditionPS != null)
         {
            closeThisPreparedStatement(getDocRenditionPS);
            getDocRenditionPS = null;
         }

         if(ownedContentPS != null)
         {
            closeThisPreparedStatement(ownedContentPS);
            ownedContentPS = null;
         }

         if(ownedContentFileCountPS != null)
         {
            closeThisPreparedStatement(ownedContentFileCountPS);
            ownedContentFileCountPS = null;
         }

         if(bulkOwnedContentByteCountPS != null)
         {
            closeThisPreparedStatement(bulkOwnedContentByteCountPS);
            bulkOwnedContentByteCountPS = null;
         }

         if(bulkOwnedContentByteCountPS_SServer != null)
         {
            closeThisPreparedStatement(bulkOwnedContentByteCountPS_SServer);
            bulkOwnedContentByteCountPS_SServer = null;
         }

         if(bulkOwnedContentFileCountPS != null)
         {
            closeThisPreparedStatement(bulkOwnedContentFileCountPS);
            bulkOwnedContentFileCountPS = null;
         }

          if (updateNextID != null)
          {
              closeThisPreparedStatement(updateNextID);
              updateNextID = null;
          }

          if (getNextID != null)
          {
              closeThisPreparedStatement(getNextID);
              getNextID = null;
          }

             if(getLabelLanguagesPS != null)
             {
              closeThisPreparedStatement(getLabelLanguagesPS);
              getLabelLanguagesPS = null;
             }

             if(getLinkSourceInstancesPS != null)
             {
                 closeThisPreparedStatement(getLinkSourceInstancesPS);
                 getLinkSourceInstancesPS = null;
             }

             if(getLinkDestInstancesPS != null)
             {
                 closeThisPreparedStatement(getLinkDestInstancesPS);
                 getLinkDestInstancesPS = null;
             }

          // The text-property statements are closed only while the reset flag is set. When the
          // flag is clear, they stay open across this reset.
          if(textPropUpdateMap_NeedsReset)
          {
              closeTextPreparedStatements();
          }

        // This call runs last, after all cached statements have been closed and nulled, so that
        // the re-created statements are not closed again by the steps above.
        initPreparedStatements();   // re-create the prepared statements

        } // try
        catch( java.sql.SQLException e)
        {
          throw new DatabaseException(1500,
            "Resetting prepared statements", e);
        }
    } // method closeUsedPreparedStatements


    /**
     * Runs the delete-object count query, which takes no parameters. The statement is prepared on
     * first use and reused after that.
     */
    private ResultSet executeDeleteObjectCountPS() throws SQLException
    {
              if(deleteObjectCountPS == null)
                 deleteObjectCountPS = c.prepareStatement(deleteObjectCountPSQuery);

              if (logger.isDebugEnabled()) logger.debug("executeDeleteObjectCountPS: executing this ps: "+ deleteObjectCountPSQuery);

           return retryableExecuteQuery(deleteObjectCountPS, deleteObjectCountPSQuery);
    }


    /**
     * excludeDeleted picks between two separately cached statements. Each one is prepared on first
     * use of its own branch.
     */
    private ResultSet executeInstanceCountAllPS( boolean excludeDeleted) throws SQLException
    {
        if( excludeDeleted )
        {
            if(instanceCountAllPS_excludeDeleted == null)
               instanceCountAllPS_excludeDeleted = c.prepareStatement(instanceCountAllPS_excludeDeletedQuery);

            if (logger.isDebugEnabled()) logger.debug("executeInstanceCountAllPS: executing this ps: "+ instanceCountAllPS_excludeDeletedQuery);

            return retryableExecuteQuery(instanceCountAllPS_excludeDeleted, instanceCountAllPS_excludeDeletedQuery);
        }
        else
        {
            if(instanceCountAllPS == null)
               instanceCountAllPS = c.prepareStatement(instanceCountAllPSQuery);

            return retryableExecuteQuery(instanceCountAllPS, instanceCountAllPSQuery);
        }
    }

    /**
     * The class name is turned into a numeric class ID before binding, so the query filters on
     * that ID rather than on the name.
     */
    private ResultSet executeInstanceCountClassPS( String className, boolean excludeDeleted) throws SQLException, DatabaseException
    {
        if (logger.isDebugEnabled()) logger.debug("executeInstanceCountClassPS: doing this class name: "+ className);

        if( excludeDeleted )
        {
          if(instanceCountClassPS_excludeDeleted == null)
            instanceCountClassPS_excludeDeleted = c.prepareStatement(instanceCountClassPS_excludeDeletedQuery);

          if (logger.isDebugEnabled()) logger.debug("executeInstanceCountClassPS: executing this ps: "+ instanceCountClassPS_excludeDeletedQuery);

          // This bit uses the 'usual' in parameter
          instanceCountClassPS_excludeDeleted.setInt(1, ClassIDMapper.fromClassName(className));

          return retryableExecuteQuery(instanceCountClassPS_excludeDeleted, instanceCountClassPS_excludeDeletedQuery);
        }
        else
        {
          if(instanceCountClassPS == null)
            instanceCountClassPS = c.prepareStatement(instanceCountClassPSQuery);

          // This bit uses the 'usual' in parameter
          instanceCountClassPS.setInt(1, ClassIDMapper.fromClassName(className));

          return retryableExecuteQuery(instanceCountClassPS, instanceCountClassPSQuery);
        }
    }

	/**
	 * Parameter order matters: the domain name is bound to position 1 and the user name to
	 * position 2, the reverse of the argument order.
	 */
	private ResultSet executeLookupUserPS(String username, String domainName) throws SQLException
	{
          if(lookupUserPS == null)
            lookupUserPS = c.prepareStatement(lookupUserPSQuery);

          if (logger.isDebugEnabled()) logger.debug("executeLookupUserPS: doing this user: "+ username + " in this domain: "+ domainName);

          if (logger.isDebugEnabled()) logger.debug("executeLookupUserPS: executing this ps: "+ lookupUserPSQuery);

          // This bit uses the 'usual' in parameters
          lookupUserPS.setString(1, domainName);
          lookupUserPS.setString(2, username);

          return retryableExecuteQuery(lookupUserPS, lookupUserPSQuery);
    }

    /**
     * Binds the handle's class ID first and its index second. The query text must expect its
     * parameters in that order.
     */
    private ResultSet executeGetAclEntriesPS( com.cymelia.docushare.DSHandle handle ) throws SQLException, DatabaseException
    {
               if(getAclEntriesPS == null)
                  getAclEntriesPS = c.prepareStatement(getAclEntriesPSQuery);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS: doing this handle: "+ handle);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS: executing this ps: "+ getAclEntriesPSQuery);

               // This bit uses the 'usual' in parameters
               getAclEntriesPS.setInt(1, ClassIDMapper.fromClassName(handle.getClassName()));
               getAclEntriesPS.setLong(2, handle.getIndex());

               return retryableExecuteQuery(getAclEntriesPS, getAclEntriesPSQuery);
    }

    /**
     * Takes the same parameters, in the same order, as executeGetAclEntriesPS but uses its own
     * cached statement and query.
     */
    private ResultSet executeGetAclEntriesPS_anyDeleteState( com.cymelia.docushare.DSHandle handle ) throws SQLException, DatabaseException
    {
               if(getAclEntriesPS_anyDeleteState == null)
                  getAclEntriesPS_anyDeleteState = c.prepareStatement(getAclEntriesPS_anyDeleteStateQuery);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesAnyDeleteStatePS: doing this handle: "+ handle);

               if (logger.isDebugEnabled()) logger.debug("executeGetAclEntriesPS_anyDeleteState: executing this ps: "+ getAclEntriesPS_anyDeleteStateQuery);

               // This bit uses the 'usual' in parameters
               getAclEntriesPS_anyDeleteState.setInt(1, ClassIDMapper.fromClassName(handle.getClassName()));
               getAclEntriesPS_anyDeleteState.setLong(2, handle.getIndex());

               return retryableExecuteQuery(getAclEntriesPS_anyDeleteState, getAclEntriesPS_anyDeleteStateQuery);
    }

	/**
	 * Binds the link ID, the handle index, and the handle class ID, in that order. The result is
	 * read from the first row's "totalCount" column, and the result set is closed before the count
	 * is returned.
	 */
	private int executeGetLinkDestinationCountPS( String linkType, com.cymelia.docushare.DSHandle handle) throws SQLException, DatabaseException
	{
                if(getLinkDestinationCountPS == null)
                   getLinkDestinationCountPS = c.prepareStatement(getLinkDestinationCountPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeGetLinkDestinationCountPS: doing this linkType: "+ linkType +" with this handle: "+ handle);

                if (logger.isDebugEnabled()) logger.debug("executeGetLinkDestinationCountPS: executing this ps: "+ getLinkDestinationCountPSQuery);

                // This bit uses the 'usual' in parameters
                getLinkDestinationCountPS.setInt(1, LinkIDMapper.fromLinkName(linkType));
                getLinkDestinationCountPS.setLong(2, handle.getIndex());
                getLinkDestinationCountPS.setInt(3, ClassIDMapper.fromClassName(handle.getClassName()));

                ResultSet rs = retryableExecuteQuery(getLinkDestinationCountPS, getLinkDestinationCountPSQuery);

                rs.next();
                int totalCount = rs.getInt("totalCount");
                rs.close();

                return totalCount;
    }

    /**
     * Binds in the same order as the destination count (link ID, index, class ID) but runs the
     * source-count query.
     */
    private int executeGetLinkSourceCountPS( String linkType, com.cymelia.docushare.DSHandle handle) throws SQLException, DatabaseException
    {
             if(getLinkSourceCountPS == null)
                getLinkSourceCountPS = c.prepareStatement(getLinkSourceCountPSQuery);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkSourceCountPS: doing this linkType: "+ linkType +" with this handle: "+ handle);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkSourceCountPS: executing this ps: "+ getLinkSourceCountPSQuery);

             // This bit uses the 'usual' in parameters
             getLinkSourceCountPS.setInt(1, LinkIDMapper.fromLinkName(linkType));
             getLinkSourceCountPS.setLong(2, handle.getIndex());
             getLinkSourceCountPS.setInt(3, ClassIDMapper.fromClassName(handle.getClassName()));

             ResultSet rs = retryableExecuteQuery(getLinkSourceCountPS, getLinkSourceCountPSQuery);

             rs.next();
             int totalCount = rs.getInt("totalCount");
             rs.close();

             return totalCount;
    }

    /**
     * The five parameters go in this order: source index, source class ID, destination index,
     * destination class ID, link ID. The caller reads the returned result set and is responsible
     * for closing it.
     */
    private ResultSet executeIsLinkedPS( com.cymelia.docushare.DSHandle source, com.cymelia.docushare.DSHandle destination, String linkType) throws SQLException, DatabaseException
    {
                if(isLinkedPS == null)
                  isLinkedPS = c.prepareStatement(isLinkedPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeIsLinkedPS: doing this source: "+ source +" with this dest: "+ destination + " + with this linkType: "+ linkType);

                if (logger.isDebugEnabled()) logger.debug("executeIsLinkedPS: executing this ps: "+ isLinkedPSQuery);

                // This bit uses the 'usual' in parameters
                isLinkedPS.setLong(1, source.getIndex());
                isLinkedPS.setInt(2, ClassIDMapper.fromClassName(source.getClassName()));
                isLinkedPS.setLong(3, destination.getIndex());
                isLinkedPS.setInt(4, ClassIDMapper.fromClassName(destination.getClassName()));
                isLinkedPS.setInt(5, LinkIDMapper.fromLinkName(linkType));

                return retryableExecuteQuery(isLinkedPS, isLinkedPSQuery);
    }

    /**
     * Returns the row count reported by executeUpdate. Unlike the query methods, this call is not
     * routed through retryableExecuteQuery.
     */
    private int updateAddContentElementInfoPS( int key, int order, String origName, String repoHandle) throws SQLException
    {
                int rowCount = 0;
                if(addContentElementInfoPS == null)
                  addContentElementInfoPS = c.prepareStatement(addContentElementInfoPSQuery);

                if (logger.isDebugEnabled()) logger.debug("updateAddContentElementInfoPS: doing this key: "+ key +" with this order: "+ order + " with this origName: "+ origName + " with this repoHandle: "+ repoHandle);

                if (logger.isDebugEnabled()) logger.debug("updateAddContentElementInfoPS: executing this ps: "+ addContentElementInfoPSQuery);

                // This bit uses the 'usual' in parameters
                addContentElementInfoPS.setInt(1, key);
                addContentElementInfoPS.setInt(2, order);
                addContentElementInfoPS.setString(3, origName);
                addContentElementInfoPS.setString(4, repoHandle);

                // This is set before executing, so currentQuery already names this insert if
                // executeUpdate throws.
                currentQuery = addContentElementInfoPSQuery;
                rowCount = addContentElementInfoPS.executeUpdate();

                return rowCount;
    }

    private ResultSet executeGetContentElementInfoPS( int key ) throws SQLException
    {
                if(getContentElementInfoPS == null)
                   getContentElementInfoPS = c.prepareStatement(getContentElementInfoPSQuery);

                if (logger.isDebugEnabled()) logger.debug("executeGetContentElementInfoPS: doing this key: "+ key);

                if (logger.isDebugEnabled()) logger.debug("executeGetContentElementInfoPS: executing this ps: "+ getContentElementInfoPSQuery);

                // This bit uses the 'usual' in parameters
                getContentElementInfoPS.setInt(1, key);

                return retryableExecuteQuery(getContentElementInfoPS, getContentElementInfoPSQuery);
    }

        /**
         * The class name is bound as a string here, not mapped to an ID. The locale is bound
         * through Locale.toString, so for example "en_US" must match the stored form.
         */
        private ResultSet executeGetLabelsPS( String className, Locale locale ) throws SQLException
        {
                if(getLabelsPS == null)
                 getLabelsPS = c.prepareStatement(getLabelsPSQuery);

             // This bit uses the 'usual' in parameters
			getLabelsPS.setString(1, className);
			getLabelsPS.setString(2, locale.toString());

			return retryableExecuteQuery(getLabelsPS, getLabelsPSQuery);
        }

    /**
     * Only the locale string is bound. The query variant depends on providerName at the time the
     * statement is first prepared.
     */
    private ResultSet executeGetLinkLabelsPS( Locale locale ) throws SQLException
    {

    	String queryString = null;

          if (providerName.equals("Oracle"))   // Oracle needs its own variant of the query
              queryString = getLinkLabelsOraclePSQuery;
          else
              queryString = getLinkLabelsPSQuery;

                // The statement is prepared only once, with whichever query variant providerName
                // selected on that first call. A later change to providerName has no effect until
                // closeUsedPreparedStatements nulls this field and the statement is prepared
                // again.
                if(getLinkLabelsPS == null)
                  getLinkLabelsPS = c.prepareStatement(queryString);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkLabelsPS: with this locale: "+ locale);

             if (logger.isDebugEnabled()) logger.debug("executeGetLinkLabelsPS: executing this ps: "+ queryString);

             // This bit uses the 'usual' in parameters
			 getLinkLabelsPS.setString(1, locale.toString());

			return retryableExecuteQuery(getLinkLabelsPS, queryString);
    }

   /**
    * Parameters go in the order key, type, locale. The locale is bound through Locale.toString.
    */
   private ResultSet executeGetStringTableStringPS( String stringKey, String stringType, Locale locale ) throws SQLException
    {
                if(getStringTableStringPS == null)
                   getStringTableStringPS = c.prepareStatement(getStringTableStringPSQuery);


                if (logger.isDebugEnabled()) logger.debug("executeGetStringTableStringPS: doing this stringKey: "+ stringKey +" with this type: "+ stringType + " with this locale: "+ locale);

                if (logger.isDebugEnabled()) logger.debug("executeGetStringTableStringPS: executing this ps: "+ getStringTableStringPSQuery);

                // This bit uses the 'usual' in parameters
				getStringTableStringPS.setString(1, stringKey);
				getStringTableStringPS.setString(2, stringType);
				getStringTableStringPS.setString(3, locale.toString());

				return retryableExecuteQuery(getStringTableStringPS, getStringTableStringPSQuery);
    }


   /**
    * Binds the document handle's class ID and then its index, in the same order as the ACL
    * lookups.
    */
   private ResultSet executeGetDocRenditionPS( com.cymelia.docushare.DSHandle docHandle ) throws SQLException, DatabaseException
   {

                 if(getDocRenditionPS == null)
                    getDocRenditionPS= c.prepareStatement(getDocRenditionPSQuery);

                 if (logger.isDebugEnabled()) logger.debug("executeGetDocRenditionPS: doing this handle: "+ docHandle);

                 if (logger.isDebugEnabled()) logger.debug("executeGetDocRenditionPS: executing this ps: "+ getDocRenditionPSQuery);

                 // This bit uses the 'usual' in parameters
                 getDocRenditionPS.setInt(1, ClassIDMapper.fromClassName(docHandle.getClassName()));
                 getDocRenditionPS.setLong(2, docHandle.getIndex());

                 return retryableExecuteQuery(getDocRenditionPS, getDocRenditionPSQuery);
   }

} // class
