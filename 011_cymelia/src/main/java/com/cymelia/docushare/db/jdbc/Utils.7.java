package com.cymelia.docushare.db.jdbc;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DatabaseException;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Utils
{

    private static DSLogger logger = null;
    private static JDBCPropertyBean b = null;
    private static boolean systemHasRecords = false;

    /**
    * Fills a null selectList with the full names of all propDescs of the given classes
    * (all classes in classes when classNames is null), then expands ambiguous names.
    */
    public static DSSelectSet fixNullSelectList( DSSelectSet selectList, String[] classNames, Map classes, boolean dropTextProps )
        throws DatabaseException {
        // When selectList is given it is only expanded. When it is null, every propDesc of the
        // chosen classes is selected, with an unknown class name raising DatabaseException code 14
        // instead of being skipped.
        if (selectList != null) {
            if (classNames == null) {
                classNames = (String[]) classes.keySet().toArray( new String[ classes.size() ] );
            }
            return expandAmbiguousSelectSet( selectList, classNames, classes, dropTextProps );
        } else {
            selectList = new DSSelectSet();
            if (classNames == null) {
                classNames = (String[]) classes.keySet().toArray( new String[ classes.size() ] );
            }
            for (int i = 0; i < classNames.length; i++) {
                DbClass nextClass = (DbClass) classes.get( classNames[i] );
                if (nextClass == null) {
                    throw new DatabaseException( 14, "A handle does not represent a valid class.  Invalid class: " + classNames[i] );
                }
                DSPropDesc[] propDescs = nextClass.propDescs;
                for (int j = 0; j < propDescs.length; j++) {
                    selectList.add( propDescs[j].getFullName() );
                }
            }
            return expandAmbiguousSelectSet( selectList, classNames, classes, dropTextProps );
        }
    }

    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, DSHandle[] handles, Map classes, boolean dropTextProps )
    {
        // A HashSet removes duplicate class names, so several handles of one class expand the
        // select list only once. The resulting order is unspecified.
        HashSet classNames = new HashSet();
        if (handles != null) {
            for (int i = 0; i < handles.length; i++) {
                DSHandle h = handles[ i ];
                if (h != null) { // skip null handles
                    classNames.add( h.getClassName() );
                }
            }
        }
        return expandAmbiguousSelectSet( selectList, (String[]) classNames.toArray( new String[ classNames.size() ] ), classes, dropTextProps );
    }

    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, List<DSHandle> handles, Map classes, boolean dropTextProps )
    {
        HashSet classNames = new HashSet();
        if (handles != null) {
            for (int i = 0; i < handles.size(); i++) {
                DSHandle h = handles.get( i );
                if (h != null) { // skip null handles
                    classNames.add( h.getClassName() );
                }
            }
        }
        return expandAmbiguousSelectSet( selectList, (String[]) classNames.toArray( new String[ classNames.size() ] ), classes, dropTextProps );
    }
    /**
     * Returns selectList with ambiguously defined select elements expanded into non-ambiguous form.
     */
    private static DSSelectSet expandAmbiguousSelectSet( DSSelectSet selectList, String[] classNames, Map classes, boolean dropTextProps )
    {
        DSSelectSet newSelectSet = new DSSelectSet();
        Iterator iter = selectList.iterator();
        while (iter.hasNext()) {
            String nextName = (String) iter.next();
            // A name with no dot is a short name. It is replaced by the full name of every
            // matching propDesc in every listed class, so one short name can expand to several
            // full names.
            if (nextName.indexOf( "." ) == -1) {
                boolean foundIt = false;
                for (int i = 0; i < classNames.length; i++) {
                    DbClass nextClass = (DbClass) classes.get( classNames[i] );
                    // An unknown class name stops the expansion and returns only what has been
                    // collected so far. Select names not yet processed are silently lost, and no
                    // exception is thrown, unlike fixNullSelectList.
                    if (nextClass == null) return newSelectSet; // Should this be an exception?
                    DSPropDesc[] propDescs = nextClass.propDescs;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( nextName )) {
                            newSelectSet.add( propDescs[j].getFullName() );
                            foundIt = true;
                        }
                    }
                }
                if (!foundIt) {
                    newSelectSet.add( nextName ); // keep unmatched short names as given
                }
            } else {
                newSelectSet.add( nextName );
            }
        }
        if (dropTextProps) {
            dumpTextFields( newSelectSet, classes );
        }
        // rm_instance_handle is dropped from every expanded select set unless systemHasRecords is
        // set. Nothing in this class sets it, so it stays false unless set by reflection or a
        // later edit.
        if (!systemHasRecords) newSelectSet.remove( "rm_instance_handle" );
        return newSelectSet;
    }

    /**
     * Returns newSelectSet with its text-typed properties (types 11 and 21) removed.
     */
    private static DSSelectSet dumpTextFields( DSSelectSet newSelectSet, Map classes )
    {
        boolean textPropFound = false;
        // The loop restarts the iteration from scratch after every removal, because removing from
        // newSelectSet while its iterator is live would invalidate that iterator. Cost is roughly
        // quadratic in the number of text props removed.
        do {
            textPropFound = false;
            Iterator iter = newSelectSet.iterator();
            while (iter.hasNext()) {
                String propName = (String) iter.next();
                if (propName.indexOf( "." ) != -1) { // qualified name
                    String className = propName.substring( 0, propName.indexOf( "." ) );
                    String shortPropName = propName.substring( propName.indexOf( "." ) + 1 );
                    DbClass theClass = (DbClass) classes.get( className );
                    // A qualified name whose class is missing from classes throws
                    // NullPointerException here. So does a qualified name whose short part matches
                    // no propDesc, at the type check below.
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( shortPropName )) {
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    // Types 11 and 21 are the ones treated as text here; hasTextFields uses the
                    // same pair and must stay in step.
                    if (propDesc.getType() == 11 || propDesc.getType() == 21) {
                        newSelectSet.remove( propName );
                        textPropFound = true;
                        break;
                    } else continue;
                } else { // unqualified name
                    // An unqualified name is removed if any class in classes has a text-typed prop
                    // of that name, not only the classes the select was built from.
                    Iterator classIter = classes.keySet().iterator();
                    while (classIter.hasNext()) {
                        String nextClassName = (String) classIter.next();
                        DbClass theClass = (DbClass) classes.get( nextClassName );
                        DSPropDesc[] propDescs = theClass.propDescs;
                        DSPropDesc propDesc = null;
                        for (int j = 0; j < propDescs.length; j++) {
                            if (propDescs[j].getName().equals( propName )) {
                                propDesc = propDescs[j];
                                break;
                            }
                        }
                        if ((propDesc != null) && (propDesc.getType() == 11 || propDesc.getType() == 21)) {
                            newSelectSet.remove( propName );
                            textPropFound = true;
                            break;
                        }
                    }
                    if (textPropFound) break;
                }
            }
        } while (textPropFound);
        return newSelectSet;
    }

    /**
     * Returns true if selectList contains any text-typed properties (types 11 and 21).
     */
    public static boolean hasTextFields( DSSelectSet selectList, Map classes )
    {
        Iterator iter = selectList.iterator();
        while (iter.hasNext()) {
            String propName = (String) iter.next();
            if (propName.indexOf( "." ) != -1) { // qualified name
                String className = propName.substring( 0, propName.indexOf( "." ) );
                String shortPropName = propName.substring( propName.indexOf( "." ) + 1 );
                DbClass theClass = (DbClass) classes.get( className );
                DSPropDesc[] propDescs = theClass.propDescs;
                DSPropDesc propDesc = null;
                for (int j = 0; j < propDescs.length; j++) {
                    if (propDescs[j].getName().equals( shortPropName )) {
                        propDesc = propDescs[j];
                        break;
                    }
                }
                // Unlike dumpTextFields, an unmatched qualified prop is skipped here rather than
                // failing. An unknown class still throws NullPointerException above.
                if (propDesc == null) { // Unexpected
                    continue;
                }
                if (propDesc.getType() == 11 || propDesc.getType() == 21) return true;
            } else { // unqualified name
                Iterator classIter = classes.keySet().iterator();
                while (classIter.hasNext()) {
                    String nextClassName = (String) classIter.next();
                    DbClass theClass = (DbClass) classes.get( nextClassName );
                    DSPropDesc[] propDescs = theClass.propDescs;
                    DSPropDesc propDesc = null;
                    for (int j = 0; j < propDescs.length; j++) {
                        if (propDescs[j].getName().equals( propName )) {
                            propDesc = propDescs[j];
                            break;
                        }
                    }
                    if ((propDesc != null) && (propDesc.getType() == 11 || propDesc.getType() == 21)) return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the props Map with only items referred to by selectList in it (and with short names).
     */
    public static Map extractSelected( DSSelectSet selectList, Map fullProps )
    {
        HashMap props = new HashMap();
        String[] selectProps = selectList.toArray();
        for (int i = 0; i < selectProps.length; i++) {
            String shortName = selectProps[i];
            if (shortName.indexOf( "." ) != -1) {
                shortName = getShortName( shortName );
            }
            // The full selected name is looked up first, then its short form. Either way the
            // result is stored under the short name, so two selected full names with the same
            // short part collide and the later one wins.
            if (fullProps.containsKey( selectProps[i] )) {
                props.put( shortName, fullProps.get( selectProps[i] ) );
            } else if (fullProps.containsKey( shortName )) {
                props.put( shortName, fullProps.get( shortName ) );
            }
        }
        return props;
    }

    /**
     * Creates SQL to update/insert/delete to take care of delete/restore for the handles in the provided HashSet.
     */
    public static void getMarkDeleteRestoreSQL( HashSet candidates, int deleteRestore, DSHandle caller, String providerName, int chunkSize, ArrayList batchStrings, HashSet origDeletes )
        throws DatabaseException {
        int count = candidates.size();
        // Chunk count is the ceiling of count / chunkSize: 5 candidates with chunkSize 2 give 3
        // UPDATE and 3 modifiedBy DELETE statements. A chunkSize of zero throws
        // ArithmeticException here.
        String[] updates = new String[ (count + chunkSize - 1) / chunkSize ];
        String[] modbyDels = new String[ (count + chunkSize - 1) / chunkSize ];
        String[] inserts = new String[ count ];
        ArrayList delTables = new ArrayList();
        ArrayList deletedBitUpdates = new ArrayList();
        int chunkNumber = 0;
        int itemNumber = 0;
        String tableName = chooseTable( b, candidates );
        Iterator candidatesIter = candidates.iterator();
        while (candidatesIter.hasNext()) {
            // Statements covering a whole chunk are built when the first item of that chunk is
            // reached, before the iterator advances. appendHandleIDList is handed the same
            // starting itemNumber, so it must walk candidates in the same order this iterator
            // does.
            if (itemNumber % chunkSize == 0) {
                StringBuilder update = new StringBuilder( "UPDATE " + tableName + " SET Object_isDeleted = " + deleteRestore + ", Object_modified_date = "
                        + prepDateValue( new Date(), providerName ) + " WHERE " );
                // The same candidates chunk is applied to the object table, both Link_table
                // directions and ACL_table, so all four stay consistent for every handle in the
                // chunk.
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "handle_id" );
                updates[chunkNumber] = update.toString();

                update = new StringBuilder( "UPDATE Link_table SET source_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "source_id" );
                deletedBitUpdates.add( update.toString() );

                update = new StringBuilder( "UPDATE Link_table SET destination_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "destination_id" );
                deletedBitUpdates.add( update.toString() );

                update = new StringBuilder( "UPDATE ACL_table SET Object_isDeleted = " );
                update.append( deleteRestore ).append( " WHERE " );
                appendHandleIDList( update, candidates, itemNumber, chunkSize, "handle_id" );
                deletedBitUpdates.add( update.toString() );

                // Delete modifiedBy link
                StringBuilder modbyDel = new StringBuilder( "DELETE FROM Link_table WHERE linkType = "
                        + LinkIDMapper.fromLinkName( "modifiedBy" )
                        + " AND ( " );
                appendHandleIDList( modbyDel, candidates, itemNumber, chunkSize, "source_id" );
                modbyDel.append( ")" );
                modbyDels[chunkNumber] = modbyDel.toString();
                if (deleteRestore == 0) {
                    StringBuilder isDeletedDelete = new StringBuilder( "DELETE FROM isDeleted_table WHERE " );
                    // This uses reallyAppendHandleIDList rather than appendHandleIDList for the
                    // isDeleted_table delete.
                    reallyAppendHandleIDList( isDeletedDelete, candidates, itemNumber, chunkSize, "handle_id" );
                    delTables.add( isDeletedDelete.toString() );
                }
                chunkNumber++;
            }
            // Each handle gets one modifiedBy link insert pointing at caller, so inserts holds
            // exactly count entries, one per candidate.
            DSHandle h = (DSHandle) candidatesIter.next();
            long hIndex = h.getIndex();
            int hClass = ClassIDMapper.fromClassName( h.getClassName() );
            StringBuilder insert = new StringBuilder( "INSERT INTO Link_table (source_class, source_index, source_id, source_isDeleted, linkType, destination_class, destination_index, destination_id, destination_isDeleted) VALUES ( " );
            insert.append( hClass + ", " + hIndex + ", " );
            insert.append( HandleHelper.idFromHandle( h ) );
            insert.append( "," );
            insert.append( deleteRestore );
            insert.append( ", " ).append( LinkIDMapper.fromLinkName( "modifiedBy" ) + ", " );
            insert.append( ClassIDMapper.fromClassName( caller.getClassName() ) + ", " + caller.getIndex() ).append( "," );
            insert.append( HandleHelper.idFromHandle( caller ) );
            // The caller end of the modifiedBy link is always written as not deleted (0), while
            // the source end takes deleteRestore.
            insert.append( ",0 ) " );
            inserts[itemNumber] = insert.toString();
            itemNumber++;
            // On delete (1), each handle is recorded in isDeleted_table with a flag saying whether
            // it was already in origDeletes. On restore (0), the per-chunk DELETE built above
            // clears those rows instead. Any other deleteRestore value writes neither.
            if (deleteRestore == 1) {
                delTables.add( "INSERT INTO isDeleted_table VALUES( " + HandleHelper.idFromHandle( h ) + "," + (origDeletes.contains( h ) ? 1 : 0) + ", 0 )" );
            }
        }

        // Batch order matters: the per-chunk updates and modifiedBy link deletes come before the
        // new modifiedBy inserts, so every insert lands after the delete that would remove it. The
        // link and ACL deleted-bit updates and isDeleted_table work follow.
        try {
            for (int i = 0; i < updates.length; i++) {
                // logger is a static field initialised to null and not assigned in this class. It
                // must be set before any batch builder runs, or these calls throw
                // NullPointerException, which the catch below then wraps as DatabaseException
                // 1500.
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for update: " + updates[i].toString() );
                batchStrings.add( updates[i].toString() );
            }
            for (int i = 0; i < modbyDels.length; i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for modified_date delete: " + modbyDels[i].toString() );
                batchStrings.add( modbyDels[i].toString() );
            }
            for (int i = 0; i < inserts.length; i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for modified_date insert: " + inserts[i] );
                batchStrings.add( inserts[i] );
            }
            for (int i = 0; i < deletedBitUpdates.size(); i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for ACL/Link update: " + deletedBitUpdates.get( i ) );
                batchStrings.add( deletedBitUpdates.get( i ) );
            }
            for (int i = 0; i < delTables.size(); i++) {
                if (logger.isDebugEnabled()) logger.debug( "(delete/restore) Batch for isDeleted_table: " + delTables.get( i ) );
                batchStrings.add( delTables.get( i ) );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the delete/restore batch: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "getMarkDeleteRestoreSQL", e );
        }
    }

    /**
     * Adds SQL to batchStrings that replaces the modifiedBy link of the given handle.
     */
    public static void getModifiedByOnlySQL( DSHandle h, DSHandle caller, String providerName, ArrayList batchStrings )
        throws DatabaseException {
        // The delete is queued before the insert, so the handle ends up with a single modifiedBy
        // link pointing at caller.
        String modbyDel = getModifiedDeleteSQL( h );
        String modbyInsert = getModifiedInsertSQL( h, caller );
        batchStrings.add( modbyDel );
        batchStrings.add( modbyInsert );
    }


    static public void makeAddLinkBatches( DSHandle source, String linkType, DSHandle[] dests, ArrayList batchStrings )
        throws DatabaseException {
        try {
            for (int i = 0; i < dests.length; i++) {
                StringBuilder batch = new StringBuilder( "INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType," );
                batch.append( " destination_class, destination_index, destination_id, destination_isDeleted )" );
                batch.append( "VALUES( " );
                batch.append( ClassIDMapper.fromClassName( source.getClassName() ) ).append( ", " );
                batch.append( source.getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( source ) ).append( ",0, " );
                batch.append( LinkIDMapper.fromLinkName( linkType ) ).append( ", " );
                batch.append( ClassIDMapper.fromClassName( dests[i].getClassName() ) ).append( ", " );
                batch.append( dests[i].getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( dests[i] ) ).append( ",0)" );

                if (logger.isDebugEnabled()) logger.debug( "Next makeAddLinkBatches batch: " + batch.toString() );
                batchStrings.add( batch.toString() );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the destination batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "makeAddLinkBatches", e );
        }
    }


    static public void makeAddLinkBatches( DSHandle[] sources, String linkType, DSHandle dest, ArrayList batchStrings )
        throws DatabaseException {
        try {
            for (int i = 0; i < sources.length; i++) {
                StringBuilder batch = new StringBuilder( "INSERT INTO Link_table( source_class, source_index, source_id, source_isDeleted, linkType," );
                batch.append( " destination_class, destination_index, destination_id, destination_isDeleted )" );
                batch.append( "VALUES( " );
                batch.append( ClassIDMapper.fromClassName( sources[i].getClassName() ) ).append( ", " );
                batch.append( sources[i].getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( sources[i] ) ).append( ",0, " );
                batch.append( LinkIDMapper.fromLinkName( linkType ) ).append( ", " );
                batch.append( ClassIDMapper.fromClassName( dest.getClassName() ) ).append( ", " );
                batch.append( dest.getIndex() ).append( ", " );
                batch.append( HandleHelper.idFromHandle( dest ) ).append( ",0)" );

                if (logger.isDebugEnabled()) logger.debug( "Next makeAddLinkBatches 2 batch: " + batch.toString() );
                batchStrings.add( batch.toString() );
            }
        } catch (Exception e) {
            logger.error( "Got this exception making the #2 add link batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "makeAddLinkBatches 2 ", e );
        }
    }

    static public void makeRemoveLinkBatches( DSHandle source, String linkType, DSHandle[] dests, ArrayList batchStrings )
        throws DatabaseException {
        try {
            StringBuilder updateBuffer = new StringBuilder();
            updateBuffer.append( "DELETE FROM Link_table WHERE source_id = " ).append( HandleHelper.idFromHandle( source ) );
            // When dests is null, every link of linkType from source is deleted, not just the
            // links to particular destinations.
            if (dests != null) {
                updateBuffer.append( " AND ( " );
                appendHandleIDList( updateBuffer, dests, 0, dests.length, "destination_id" );
                updateBuffer.append( " )" );
            }
            updateBuffer.append( " AND linkType = " ).append( LinkIDMapper.fromLinkName( linkType ) );
            if (logger.isDebugEnabled()) logger.debug( "Here's the makeRemoveLinkBatches update string: " + updateBuffer.toString() );
            batchStrings.add( updateBuffer.toString() );
        } catch (Exception e) {
            logger.error( "Got this exception making the remove destination batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "makeRemoveLinkBatches", e );
        }
    }


    static public void makeRemoveLinkBatches( DSHandle[] sources, String linkType, DSHandle dest, ArrayList batchStrings )
        throws DatabaseException {
        try {
            StringBuilder updateBuffer = new StringBuilder();
            updateBuffer.append( "DELETE FROM Link_table WHERE " );
            // When dest is null, every link of linkType from the listed sources is deleted.
            // Sources must be non-null: its length is read unconditionally.
            if (dest != null) {
                updateBuffer.append( " destination_id = " ).append( HandleHelper.idFromHandle( dest ) ).append( " AND " );
            }
            updateBuffer.append( " ( " );
            appendHandleIDList( updateBuffer, sources, 0, sources.length, "source_id" );
            updateBuffer.append( " )" );
            // The leading space before AND comes from the closing parenthesis appended just above.
            // Removing that space would break the SQL.
            updateBuffer.append( "AND linkType = " ).append( LinkIDMapper.fromLinkName( linkType ) );
            if (logger.isDebugEnabled()) logger.debug( "Here's the makeRemoveLinkBatches 2 update string: " + updateBuffer.toString() );
            batchStrings.add( updateBuffer.toString() );
        } catch (Exception e) {
            logger.error( "Got this exception making the #2 remove link batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "makeRemoveLinkBatches 2 ", e );
        }
    }

    static public void addModifiedBatch( DSHandle h, DSHandle caller, String providerName, ArrayList batchStrings )
        throws DatabaseException {
        // The table is picked by chooseTable from the static bean b, which is null unless assigned
        // elsewhere.
        String tableName = chooseTable( b, h );
        StringBuilder dateBatch = new StringBuilder( "UPDATE " + tableName + " SET Object_modified_date = " );
        dateBatch.append( prepDateValue( new Date(), providerName ) );
        dateBatch.append( " WHERE ( handle_id = " + HandleHelper.idFromHandle( h ) );
        dateBatch.append( " ) " );
        String modbyDel = getModifiedDeleteSQL( h );
        String modbyInsert = getModifiedInsertSQL( h, caller );
        // Order is the date update, then removal of the old modifiedBy link, then the new link.
        // This keeps exactly one modifiedBy link per handle.
        try {
            if (logger.isDebugEnabled()) logger.debug( "Update batch for modified_date: " + dateBatch.toString() );
            if (logger.isDebugEnabled()) logger.debug( "Delete batch for modified_date: " + modbyDel.toString() );
            if (logger.isDebugEnabled()) logger.debug( "Insert batch for modified_date: " + modbyInsert.toString() );
            batchStrings.add( dateBatch.toString() );
            batchStrings.add( modbyDel );
            batchStrings.add( modbyInsert );
        } catch (Exception e) {
            logger.error( "Got this exception making the modified batches: " + e.getClass().getName() + " with this message: " + e.getMessage() );
            e.printStackTrace();
            throw new DatabaseException( 1500, "add modify batches", e );
        }
    }

    static public String getModifiedDeleteSQL( DSHandle h )
        throws DatabaseException {
        // Deletes the modifiedBy link of the given handle
        StringBuilder modbyDel = new StringBuilder( "DELETE FROM Link_table WHERE linkType = "
                + LinkIDMapper.fromLinkName( "modifiedBy" )
                + " AND " );
        // This matches every modifiedBy link whose source is h, whatever its destination.
        modbyDel.append( "source_id = " + HandleHelper.idFromHandle( h ) );
        if (logger.isDebugEnabled()) logger.debug( "Batch for delete modifiedBy: " + modbyDel.toString() );
        return modbyDel.toString();
    }

}
