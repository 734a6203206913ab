package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbMembership;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils
{
    private static DSLogger logger = null;
    private static String providerName = null;
    private static JDBCPropertyBean b = null;
    private static String commentStart = null;
    private static String commentEnd = null;

    private static void getLinkParentsChunk( ArrayList resultsArray, ArrayList handles, String [] linkTypes, DSSelectSet selectList, int deleted, Map classes, Statement s, String providerName, int threshold )
        throws DatabaseException
    {
        // Filter objects and link types, or return if we don't have any more.
        if ( ( handles = getValidDestinationsFor( handles, linkTypes, classes ) ).size() == 0 )
        {
            return;
        }
        else if ( ( linkTypes = filterLegalDestinationLinks( linkTypes, handles, classes ) ).length == 0 )
        {
            return;
        }

        StringBuilder query = new StringBuilder();
        String selectClause = Utils.generateSelect( selectList, classes, false, "DSObject_table" );
        query.append( " SELECT " + commentStart + " getLinkParentsChunk2 " + commentEnd );
        query.append( " FILTERED_LINK_TABLE.source_id, FILTERED_LINK_TABLE.linkType, FILTERED_LINK_TABLE.destination_id, " );

        // generateSelect may return an empty or one-character clause; only a longer clause is
        // added, so the select list never gets a stray comma before parentDeleted.
        if ( selectClause.length() > 1 )
        {
            query.append( selectClause + ", " );
        }

        // The second join on DSObject_table (DSObj2) is against the source, so this column reports
        // whether the parent, not the child, is deleted.
        query.append( "DSObj2.Object_isDeleted as parentDeleted" );
        query.append( " FROM " );
        query.append( "   (" );
        query.append( "    SELECT DISTINCT Link_table.source_id, Link_table.linkType,Link_table.destination_id" );
        query.append( "    FROM Link_table " );
        query.append( "    WHERE " );
        query.append( "      ( " );
        query.append("         ( ");
        // link types
        boolean didOne = false;

        for ( String nextLinkType : linkTypes )
        {
            if ( didOne )
            {
                query.append( " OR " );
            }

            query.append( "Link_table.linkType = " );
            query.append( LinkIDMapper.fromLinkName( nextLinkType ) );
            didOne = true;
        }

        query.append("         )");
        query.append( " AND " );
        // Restrict to the destination handles.
        appendHandleIDList( query, handles, 0, handles.size(), "Link_table.destination_id" );
        query.append( "       ) " );
        query.append( "  ) FILTERED_LINK_TABLE, DSObject_table, DSObject_table DSObj2 " );
        query.append( " WHERE " );
        query.append( "  DSObject_table.handle_id = FILTERED_LINK_TABLE.destination_id " );
        query.append( "  AND DSObj2.handle_id = FILTERED_LINK_TABLE.source_id " );

        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Here's the getLinkParents query: " + query.toString() );
        }

        ResultSet rs = null;

        try
        {
            // Store the link property information...source is the parent
            // object, destination the original child handles.
            rs = retryableExecuteQuery( s, query.toString() );

            while ( rs.next() )
            {
                // The next member of the chunked-feed...
                long source_id = rs.getLong( "source_id" );
                String linkType = LinkIDMapper.toLinkName( rs.getInt( "linkType" ) );
                long destination_id = rs.getLong( "destination_id" );
                // Store the link information.
		        DSHandle parentHandle = HandleHelper.handleFromID( source_id );
                DSHandle childHandle = HandleHelper.handleFromID( destination_id );

                Map properties = null;
                // Once more than threshold tuples have been collected (threshold -1 means no
                // limit), later tuples get an empty property map instead of reading the selected
                // columns, so callers past the limit see link data only.
                if ( ( threshold != -1
                       ) && ( resultsArray.size() > threshold
                              ) )
                {
                    properties = new HashMap();
                }
                else
                {
                    properties = Utils.retrieveOneResult(
                            parentHandle, rs, selectList, classes, providerName );
                }

                boolean parentDeleted = rs.getBoolean( "parentDeleted" );

                // Add additional database information to the link tuple
                resultsArray.add( new HandleLinkTuple( childHandle, parentHandle, properties, linkType, parentDeleted ) );

            }
        }
        catch ( DSException
                e )
        {
            logger.error( "Got this exception getting link parents: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            e.printStackTrace();
            // DSException keeps its own error code; any other failure is reported with the generic
            // code 1500.
            throw new DatabaseException( e.errorCode, "getLinkParents", e );
        }
        catch ( Exception
                e )
        {
            logger.error( "Got this exception getting link parents: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "getLinkParents", e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
            }
            catch ( SQLException
                    sqle )
            {
            }
        }
    }

    /**
     * Find the parents of the HandleLinkTuples with an owner link type and a deleted parent.
     */
    public static DSHandle[] findOwnedDeleted( HandleLinkTuple[] candidatesWithParents, Statement s )
        throws DatabaseException
    {
        ArrayList ownedDeleted = new ArrayList();

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            if ( "owner".equals( candidatesWithParents[i].getLinkType() ) )
            {
                if ( candidatesWithParents[i].getParentDeleted() )
                {
                    ownedDeleted.add( candidatesWithParents[i].getParent() );
                }
            }
        }

        return (DSHandle[] )(DSHandle[] )ownedDeleted.toArray( new DSHandle[ ownedDeleted.size() ] );
    }

    /**
     * Find the HandleLinkTuples with listed parents and remove them.
     * @return The sub-array.
     */
    public static HandleLinkTuple[] removeTheseParents( DSHandle[] these, HandleLinkTuple[] candidatesWithParents )
    {
        // The result is sized assuming every handle in "these" is the parent of exactly one tuple;
        // if a listed parent owns several tuples the kept count is smaller and the array ends in
        // null slots, and if a listed parent owns none the array is too short and the copy throws
        // ArrayIndexOutOfBoundsException.
        HandleLinkTuple[] newCandidatesWithParents = new HandleLinkTuple[ candidatesWithParents.length - these.length ];

        int nextNew = 0;

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            // Only keep the tuples whose parent is not in the given list.
            DSHandle candidateParent = (DSHandle )( candidatesWithParents[i].getParent() );

            boolean keepThisOne = true;

            for ( int j = 0; j < these.length; j++ )
            {
                if ( candidateParent.equals( these[j] ) )
                {
                    keepThisOne = false;
                    break;
                }
            }

            if ( keepThisOne )
                newCandidatesWithParents[ nextNew++ ] = candidatesWithParents[i];
        }

        return newCandidatesWithParents;
    }

    /* Move an object and all its children (recursively) from the candidate pile to
     * a pile we want to skip.
     */
    public static void moveToSkipList( HandleLinkTuple item, HashSet candidates, ArrayList skipList, HandleLinkTuple[] candidatesWithParents )
        throws DatabaseException
    {
        DSHandle removee = (DSHandle )item.getChild();
        // The set removal doubles as the visited check: a child reached a second time, or never a
        // candidate, stops the recursion here, which keeps cycles from recursing forever.
        if ( ! candidates.remove( removee ) )
        {
            // Not there.  Maybe we've reached this object once before?
            return;
        }

        // The tuple goes on the skip list before its children are searched, so the skip list is in
        // parent-before-child order.
        skipList.add( item );
        ArrayList myChildren = new ArrayList();

        // Remove its children.
        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            if ( removee.equals( candidatesWithParents[i].getParent() ) )
            {
                myChildren.add( candidatesWithParents[i] );
            }
        }

        for ( int i = 0; i < myChildren.size(); i++ )
        {
            moveToSkipList( (HandleLinkTuple )myChildren.get( i ), candidates, skipList, candidatesWithParents );
        }
    }

    /*
     * Collect the roots and everything reachable from them through the given
     * link types, level by level.
     */
    public static HashSet getDeleteCandidates(
            HashSet roots, String [] linkTypes, int deleted, boolean mustAccessAll,
            int mustHaveThisPermission, DbMembership caller, Statement s,
            int chunkSize, Map classes, boolean justIgnoreRecords,
            ArrayList nonCircularOrdered
            )
        throws DatabaseException, DSAuthorizationException
    {
        HashSet tryList = new HashSet( roots );
        HashSet candidates = new HashSet( roots );

        // We'll check each level of the objects.
        while ( tryList.size() > 0 )
        {

            // Each level is recorded before the next one is fetched, so nonCircularOrdered lists
            // the roots first and then objects in the order their level was reached; a child
            // dropped as already seen is not added again.
            if ( nonCircularOrdered != null )
            {
                nonCircularOrdered.addAll( tryList );
            }

            long startTime = System.currentTimeMillis();

            // Do the next level.
            tryList = Utils.getNextLevel(
                    tryList, chunkSize, linkTypes, mustHaveThisPermission, mustAccessAll,
                    deleted, caller, s, classes, justIgnoreRecords );

            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Utils.getDeleteCandidates: Took this long: " + ( System.currentTimeMillis() - startTime ) + " to get " + tryList.size() + " delete candidates in this level.");
            }

            // Keep track of seen objects.
            Iterator tryListIter = tryList.iterator();

            while ( tryListIter.hasNext() )
            {
                DSHandle child = (DSHandle )tryListIter.next();
                // Only newly seen handles stay in tryList; once a level adds nothing new the loop
                // ends, which bounds the walk even on cyclic link graphs.
                if ( ! candidates.contains( child ) )
                {
                    // We reach it from here.
                    candidates.add( child );
                }
                else
                {
                    // Circularity.  Remove this child from the list we want
                    // to try for with the next recursion.  This keeps us from
                    // recursing forever, infinitely stepping in and out of the same
                    // level.
                    tryListIter.remove();
                }
            }

        }
        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Utils.getDeleteCandidates: got " + candidates.size() + " candidates " );
        }

        return candidates;
    }

    /*
     * Search the tree below the roots for cached tree info and give up,
     * returning an empty set, once there are more than 100 candidates.
     */
    public static HashSet getCachedTreeCandidates(
            HashSet<DSHandle> roots, String [] linkTypes, Statement s, int chunkSize, Map classes, DbMembership caller
            )
        throws DatabaseException, DSAuthorizationException
    {
        // Most candidates to collect before giving up.
        int limitBeforeGiveUp = 100;
        HashSet tryList = new HashSet( roots );
        HashSet candidates = new HashSet( roots );

        // We'll check each level of the objects.
        while ( tryList.size() > 0 )
        {
            // Do the next level.
            tryList = Utils.getNextLevel(
                    tryList, chunkSize, linkTypes, 4,
                    true, 0, caller, s, classes, true );

            // Keep track of seen objects.
            Iterator tryListIter = tryList.iterator();

            while ( tryListIter.hasNext() )
            {
                DSHandle child = (DSHandle )tryListIter.next();
                if ( ! candidates.contains( child ) )
                {
                    // We reach it from here.
                    candidates.add( child );
                }
                else
                {
                    // Circularity.  Remove this child from the list we want
                    // to try for with the next recursion.  This keeps us from
                    // recursing forever, infinitely stepping in and out of the same
                    // level.
                    tryListIter.remove();
                }
            }
            // check if we have more than limitBeforeGiveUp candidates.
            if(candidates.size() > limitBeforeGiveUp){
                return new HashSet();
            }
        }


        if ( logger.isDebugEnabled() )
        {
            logger.debug( "Utils.getCachedTreeCandidates: got " + candidates.size() + " candidates " );
        }

        return candidates;
    }

    /*
     * Get the parents of the set of children.  If the parents are not
     * in the delete list as well, then we can't delete these children, so move
     * them to a list of objects we can't delete.
     */
    public static ArrayList filterDeleteCandidates( HashSet roots, String [] requiredLinks, HashSet candidates, HandleLinkTuple[] candidatesWithParents )
        throws DatabaseException
    {
        ArrayList skipList = new ArrayList();
        HashSet excludeTheseLinks = new HashSet();

        for ( int i = 0; i < requiredLinks.length; i++ )
        {
            excludeTheseLinks.add( requiredLinks[ i ] );
        }

        for ( int i = 0; i < candidatesWithParents.length; i++ )
        {
            DSHandle candidate = (DSHandle )candidatesWithParents[ i ].getChild();
            if ( candidates.contains( candidate ) )
            {
                // See if its parent is also in the candidate list.
                DSHandle parent = (DSHandle )candidatesWithParents[ i ].getParent();

                // A null parent never blocks a child; only a parent that exists and lies outside
                // the candidates counts.
                if ( ( parent != null
                       ) && ( ! candidates.contains( parent )
                              ) )
                {
                    // See if this is the checked link type that would keep
                    // us from deleting.
                    if ( excludeTheseLinks.contains( candidatesWithParents[ i ].getLinkType() ) )
                    {
                        throw new DatabaseException( 1520, "Object still in required link (" + candidatesWithParents[ i ].getLinkType() + ")." );
                    }

                    // This child does have a parent not in the delete list.
                    // Hence, we can't delete it.
                    if ( ! roots.contains( candidate ) )
                    {
                        Utils.moveToSkipList( candidatesWithParents[ i ], candidates, skipList, candidatesWithParents );
                    }
                }

            }
        }

        return skipList;
    }

    public static boolean linkOneToManyExists(DSHandle source, String linkType, DSHandle [] dests, int linkChunkSize, Statement s)
        throws DatabaseException
    {
        StringBuilder qPlain = new StringBuilder( "SELECT " + Utils.commentAndHint(" linkOneToManyExists ", "linkOneToManyExists") );

        qPlain.append( " count(*) as totalCount FROM Link_table WHERE " );

        qPlain.append( "linkType = " );
        qPlain.append( LinkIDMapper.fromLinkName( linkType ) );

        qPlain.append( " AND source_id = " );
        qPlain.append( HandleHelper.idFromHandle( source ) );

        // A null dests means "any destination": one count over all links of this type from the
        // source.
        if ( dests == null )
        {
            int totalCount = 0;

            ResultSet rs = null;
            try
            {
                if ( logger.isDebugEnabled() )
                {
                    logger.debug( "Here's the linkOneToManyExists query: " + qPlain.toString() );
                }

                rs = retryableExecuteQuery( s, qPlain.toString() );

                if ( rs.next() )
                {
                    totalCount = rs.getInt( "totalCount" );
                }
            }
            catch ( Exception e )
            {
                logger.error( "Got this exception doing the linkOneToManyExists: " + e.getClass().getName() +
                        " with this message: " + e.getMessage() );
                throw new DatabaseException( 1500, "linkOneToManyExists", e );
            }
            finally
            {
                try
                {
                    if ( rs != null )
                    {
                        rs.close();
                    }
                }
                catch ( SQLException sqle )
                {
                }
            }

            if ( totalCount > 0 )
            {
                // Got at least one!
                return true;
            }
        }
        else
        {
            // Destinations are checked linkChunkSize at a time, and the method returns true at the
            // first chunk with a match without querying the rest; for 250 dests and a chunk size
            // of 100 that is at most three queries. linkChunkSize must be positive or the loop
            // never advances.
            for ( int i = 0; i < dests.length; i += linkChunkSize )
            {
                StringBuilder countBuffer = new StringBuilder( qPlain.toString() );

                countBuffer.append( " AND ( " );
                appendHandleIDList( countBuffer, dests, i, linkChunkSize, "destination_id" );
                countBuffer.append( " )" );

                int totalCount = 0;

                ResultSet rs = null;

                try
                {
                    if ( logger.isDebugEnabled() )
                    {
                        logger.debug( "Here's the linkOneToManyExists query: " + countBuffer.toString() );
                    }

                    rs = retryableExecuteQuery( s, countBuffer.toString() );

                    if ( rs.next() )
                    {
                        totalCount = rs.getInt( "totalCount" );
                    }
                }
                catch ( Exception e )
                {
                    logger.error( "Got this exception doing the linkOneToManyExists: " + e.getClass().getName() +
                            " with this message: " + e.getMessage() );
                    throw new DatabaseException( 1500, "linkOneToManyExists", e );
                }
                finally
                {
                    try
                    {
                        if ( rs != null )
                        {
                            rs.close();
                        }
                    }
                    catch ( SQLException sqle )
                    {
                    }
                }

                if ( totalCount > 0 )
                {
                    // Got at least one!
                    return true;
                }
            }

            // We didn't find any.
        }

        return false;
    }

    public static boolean linkManyToOneExists(DSHandle [] sources, String linkType, DSHandle dest, Statement s)
        throws DatabaseException
    {
        StringBuilder countBuffer = new StringBuilder( "SELECT " + commentStart + " linkManyToOneExists " + commentEnd );

        // DB2 gets no optimizer hint; every other provider gets the hint for this query name.
        if ( ! providerName.equals( "DB2" ) )
            countBuffer.append( b.sqlHint("linkManyToOneExists") );
        countBuffer.append( " count(*) as totalCount FROM Link_table WHERE linkType = " );
        countBuffer.append( LinkIDMapper.fromLinkName( linkType ) );
        countBuffer.append( " AND destination_id = " );
        countBuffer.append( HandleHelper.idFromHandle( dest ) );
        countBuffer.append( " AND ( " );

        // Unlike the one-to-many check, all sources go into a single IN-style list with no
        // chunking.
        appendHandleIDList( countBuffer, sources, 0, sources.length, "source_id" );

        countBuffer.append( " )" );

        int totalCount = 0;

        ResultSet rs = null;

        try
        {
            if ( logger.isDebugEnabled() )
            {
                logger.debug( "Here's the linkManyToOneExists query: " + countBuffer.toString() );
            }

            rs = retryableExecuteQuery( s, countBuffer.toString() );

            if ( rs.next() )
            {
                totalCount = rs.getInt( "totalCount" );
            }
        }
        catch ( Exception e )
        {
            logger.error( "Got this exception doing the linkManyToOneExists: " + e.getClass().getName() +
                    " with this message: " + e.getMessage() );
            throw new DatabaseException( 1500, "linkManyToOneExists", e );
        }
        finally
        {
            try
            {
                if ( rs != null )
                {
                    rs.close();
                }
            }
            catch ( SQLException sqle )
            {
            }
        }

        return totalCount > 0;
    }

    public static String prepDateValue(Object propValue, String providerName)
    {
        String value = "";
        if (propValue == null)
            return "NULL";
        // A non-null value that is not a Date throws ClassCastException here. The calendar uses
        // the JVM default time zone, so the literal is local time.
        Date datePropValue = (Date) propValue;
        Calendar cal = new GregorianCalendar();
        cal.setTime(datePropValue);
        if (providerName.equals("DB2"))
        {
            // DB2 gets a zero-padded YYYY-MM-DD HH:MM:SS literal.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            // Calendar.MONTH is zero-based, so the test is against 9: month value 8 is September,
            // printed as "09", while value 9 prints "10" with no padding.
            int num = cal.get(Calendar.MONTH);
            if (num < 9)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num + 1));
            dateString.append("-");
            num = cal.get(Calendar.DATE);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(" ");
            num = cal.get(Calendar.HOUR_OF_DAY);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(":");
            num = cal.get(Calendar.MINUTE);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            dateString.append(":");
            num = cal.get(Calendar.SECOND);
            if (num < 10)
                dateString.append("0");
            dateString.append(java.lang.Integer.toString(num));
            value = "'" + dateString.toString() + "'";
        }
        else if (providerName.equals("Oracle"))
        {
            // Oracle will use the syntax for the TO_DATE function to insert the
            // date value.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            // These branches do not zero-pad; 5 March 2021 at 09:05:03 becomes "2021-3-5 9:5:3",
            // which the TO_DATE format here still parses.
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            value = "TO_DATE('" + dateString.toString() + "', 'YYYY-MM-DD HH24:MI:SS')";
        }
        else if (providerName.equals("postgresql") || providerName.equals("MySQL"))
        {
            // Just build the date time string, quote it, and send it off.  Or
            // MySQL and postgres will be more than happy to convert it to the date.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("/");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("/");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            value = "'" + dateString.toString() + "'";
        }
        else
        {
            // Just build the date time string, quote it, and send it off.  Or
            // MSDE and SQL Server will be more than happy to convert it to the date.
            StringBuilder dateString = new StringBuilder(java.lang.Integer.toString(cal.get(Calendar.YEAR)));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MONTH) + 1));
            dateString.append("-");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.DATE)));
            dateString.append(" ");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.HOUR_OF_DAY)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.MINUTE)));
            dateString.append(":");
            dateString.append(java.lang.Integer.toString(cal.get(Calendar.SECOND)));
            // Style 120 tells CONVERT to read the string as yyyy-mm-dd hh:mi:ss.
            value = "CONVERT( DATETIME, '" + dateString.toString() + "', 120 )";
        }

        if (logger != null && logger.isDebugEnabled()) logger.debug("did this date: " + value + " with the provider as " + providerName);
        return value;
    }

    public static String prepValueForSQL(Object propValue, DSPropDesc propDesc, String providerName)
    {
        return prepValueForSQL(propValue, propDesc, providerName, 0);
    }

    /**
     * Create the SQL literal for the given value by hand, according to its datatype.
     * Quoted strings get an N prefix for SQLServer and MSDE.
     */
    public static String prepValueForSQL(Object propValue, DSPropDesc propDesc, String providerName, int whichMultiValuedElement)
    {
        // Only SQLServer and MSDE get the N prefix, which marks the quoted literal as a Unicode
        // string.
        String nPrefix = ( providerName.equals( "SQLServer" ) || providerName.equals( "MSDE" ) ) ? "N" : "";
	
        if (propDesc == null)
        {
            if (logger.isDebugEnabled()) logger.debug("Got a null propDesc in propValueForSQL");
            // A missing descriptor yields an empty quoted string rather than NULL.
            return "''";
        }

        if (propDesc.isMultiValued())
        {
            // For multi-valued properties only the element at whichMultiValuedElement is turned
            // into a literal; an empty value list is treated like null.
            if (Utils.getMVValueCount(propDesc, propValue) > 0)
            {
                propValue = Utils.getNthMVValue(propDesc, propValue, whichMultiValuedElement);
            } 
            else 
            {
                propValue = null;
            }
        }

        String value = "";
        // Type 4 is handled by prepDateValue before the null check, so a null date becomes NULL
        // there as well.
        if (propDesc.getType() == 4)
            return Utils.prepDateValue(propValue, providerName);
        if (propValue == null)
        {        
	        // Both branches return NULL; they differ only in the debug message.
	        if ( propDesc.getType() != 3 )
		    {
    	        if (logger.isDebugEnabled()) logger.debug("propValueForSQL: The value of the property named " + propDesc.getName() + " is null ");
        		return "NULL";
	    	}
	    	else
	    	{
		        if (logger.isDebugEnabled()) logger.debug("propValueForSQL: The value of the Boolean property named " + propDesc.getName() + " is null ");
		        return "NULL";
    	    }
        }
        if (propDesc.getType() == 3)
            value = ((Boolean) propValue).booleanValue() ? "1" : "0";
        else if (propDesc.getType() == 1 || propDesc.getType() == 22
                || propDesc.getType() == 23)
        {
            // Types 1, 22 and 23 are written unquoted; their value is escaped but not wrapped in
            // quotes.
            value = escapePropValue(propValue.toString());
        }
        else
            value = nPrefix +"'" + escapePropValue(propValue.toString()) + "'";

        return value;
    }

    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, DSHandle[] handles, Map classes )
            throws DatabaseException
    {
        // Same as the four-argument form with text properties kept.
        return fixNullSelectList( selectList, handles, classes, false );
    }
    
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     * This one is like the older one but allows -text to be excluded from
     * the returned list.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, DSHandle[] handles, Map classes, boolean dropTextProps )
            throws DatabaseException
    {
        if ( selectList != null )
        {
            // Expand *'s into the names of the appropriate properties.
            return expandAmbiguousSelectSet( selectList, handles, classes, dropTextProps );
        }

        // Null select list.  Create a list from the types.
        HashSet uniqueClasses = new HashSet();

        for ( int i = 0; i < handles.length; i++ )
        {
            // Duplicate class names collapse in the set, so each class adds its properties to the
            // built select list only once.
            uniqueClasses.add( handles[i].getClassName() );
        }

        String[] array = (String[])uniqueClasses.toArray( new String[uniqueClasses.size()] );
        // selectList is always null at this point, so this call builds the list from the class
        // names alone; the result is then expanded against the actual handles.
        DSSelectSet almostDone = fixNullSelectList( selectList, array, classes, dropTextProps );

        return expandAmbiguousSelectSet( almostDone, handles, classes, dropTextProps );
    }
    
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed objects.
     * This one is like the older one but allows -text to be excluded from the
     * returned list.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, List<DSHandle> handles, Map classes, boolean dropTextProps )
            throws DatabaseException
    {
        if ( selectList != null )
        {
            // Expand *'s into the names of the appropriate properties.
            return expandAmbiguousSelectSet( selectList, handles, classes, dropTextProps );
        }

        // Null select list.  Create a list from the types.
        HashSet uniqueClasses = new HashSet();

        for ( int i = 0; i < handles.size(); i++ )
        {
            uniqueClasses.add( handles.get(i).getClassName() );
        }

        String[] array = (String[])uniqueClasses.toArray( new String[uniqueClasses.size()] );
        DSSelectSet almostDone = fixNullSelectList( selectList, array, classes, dropTextProps );

        return expandAmbiguousSelectSet( almostDone, handles, classes, dropTextProps );
    }
    
    /*
     * Here's what we do here: if we have a selectList ==> expand *'s in it.
     * if we don't have a selectList ==> build a select list from the set of
     * passed classes.
     */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, String[] classNames, Map classes)
            throws DatabaseException
    {
        // Same as the four-argument form with text properties kept.
        return fixNullSelectList( selectList, classNames, classes, false );
    }
    
}
