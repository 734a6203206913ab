/*
 * Runs both sides of shrink-wrapping against the parent connector. On export, it queries the walk
 * table named by the ElfWalkerContext, joined to Object_table, in chunks ordered by depth, and it
 * can prune subtrees out of the walk. On deploy, shrinkWrappedPreDeployObjects must run first,
 * because it drops and recreates the staging tables for a prefix. Callers then load objects and
 * dependences and repeatedly take chunks whose references are all mapped. shrinkWrappedMapHandles
 * records the new handles and deletes those objects from the objects table, which unblocks the
 * objects that reference them, until shrinkWrappedIsCompleted finds the objects table empty. All
 * SQL runs through statements and connections obtained from the parent.
 */
package com.cymelia.elf.kolvir.dbc.impl;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.elf.kolvir.KVException;
import com.cymelia.elf.kolvir.dbc.DbC;
import com.cymelia.elf.kolvir.dbc.DbMembership;
import com.cymelia.elf.kolvir.dbc.ElfWalkerContext;
import com.cymelia.elf.kolvir.property.KVClass;
import com.cymelia.elf.kolvir.property.KVPropDesc;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jdom.Document;
import org.jdom.Element;

/**
 * The database side of shrink-wrapping, on one connector: for an export, the walk over the
 * objects to package; for a deploy, the staging tables (named from a prefix) that hold the
 * packaged objects until they can be created in dependency order:
 * <ul>
 * <li>prefix_objects_table: the objects still to create (old handle, class, object XML)</li>
 * <li>prefix_dependence_table: the handles each of them references, with the reference flags</li>
 * <li>prefix_handle_mapping_table: old handles already created, with their new handles</li>
 * <li>prefix_mapped_objects_table: objects that already exist on this site</li>
 * <li>prefix_unmatured_objects_table: property updates left to make once all objects exist</li>
 * <li>prefix_access_tokens_table: access tokens by service and user</li>
 * </ul>
 */
public class shrinkWrapDbc
{
    /** The reference flag of a property that must point at its target from creation on. */
    private static final int FINAL = 1;
    /**
     * Property set whose onObject property marks objects; notMarked throws 1013 when either the
     * set or that property is absent.
     */
    private static final String SHRINK_WRAP_TAG = "com.cymelia.xcm.elf.ShrinkWrapTag";
    /**
     * Mixin name: classes carrying it are kept out of shrinkWrappedGetNextChunkAvailableObjects
     * and are read through the versionalized methods instead.
     */
    private static final String VERSION_SERIES = "com.cymelia.xcm.falcon.VersionSeries";

    /**
     * Supplies the connection, statements, batch execution, class metadata and the walk operations
     * that this class delegates to.
     */
    private final DbCImpl parent;
    /**
     * Passed through unchanged to every walk call made on the parent.
     */
    private final DbMembership member;

    public shrinkWrapDbc(DbCImpl parent, DbMembership member)
    {
        this.parent = parent;
        this.member = member;
    }

    /**
     * Every database failure here becomes a KVException with code 1003; the where text is
     * sometimes the whole SQL statement.
     */
    private static KVException problem(String where, Exception e)
    {
        return new KVException(1003, "shrinkWrap " + where + " failed: " + e.getMessage(), e);
    }

    /**
     * Chooses the column type of the XML columns from the provider name: CLOB on Oracle,
     * NVARCHAR(MAX) on SQL Server, TEXT on any other provider.
     */
    private String textType()
    {
        String provider = DbCImpl.b.getProviderName();
        if (provider.equals(DbC.ORACLE)) {
            return "CLOB";
        }
        return provider.equals(DbC.SQLSERVER) ? "NVARCHAR(MAX)" : "TEXT";
    }

    // ------------------------------------------------------------------------------------------
    // Export: the walk
    // ------------------------------------------------------------------------------------------

    public void discoverForAction(String action, ElfWalkerContext ctx, List<String> handles, List<String> skipEnabledMixins)
    {
        // Adds this object's membership to the parent's walk.
        parent.discoverForAction(action, ctx, handles, skipEnabledMixins, member);
    }

    /** At most chunkSize of the names of the classes of the walked objects. */
    public List<String> discoveredClassesForAction(String action, ElfWalkerContext ctx, int chunkSize)
    {
        List<String> classes = new ArrayList<String>();
        // DISTINCT class IDs of the walked objects, capped at chunkSize rows (0 means no cap);
        // each ID is turned into a class name through the parent.
        for (String classID : query("SELECT DISTINCT o.handle_class FROM Object_table o, " + ctx.getTableName()
                                    + " w WHERE o.handle = w.handle", chunkSize)) {
            classes.add(parent.getClassByID(classID).getName());
        }
        return classes;
    }

    /** The next walked objects of the class; removeChunkForAction takes them out once done. */
    public List<String> nextChunkForActionByClassName(String action, String className, ElfWalkerContext ctx, int chunkSize)
    {
        KVClass kvClass = parent.getClass(className);
        if (kvClass == null) {
            // An unknown class name is an error here, whereas getExportsOfClass answers it with an
            // empty list.
            throw new KVException(1009, "no such class: " + className);
        }
        // Shallower objects come first, with ties broken by handle; the class ID is concatenated
        // into the SQL as a number.
        return query("SELECT w.handle FROM " + ctx.getTableName() + " w, Object_table o WHERE o.handle = w.handle"
                     + " AND o.handle_class = " + kvClass.getClassID() + " ORDER BY w.depth, w.handle", chunkSize);
    }

    /** The test that no ShrinkWrapTag object marks the handle in the column. */
    private String notMarked(String column)
    {
        // Looks the property set up twice, so that a missing set yields null rather than a
        // NullPointerException.
        KVPropDesc onObject = parent.getPropertySet(SHRINK_WRAP_TAG) == null ? null
                              : parent.getPropertySet(SHRINK_WRAP_TAG).get("onObject");
        if (onObject == null) {
            throw new KVException(1013, SHRINK_WRAP_TAG + "/onObject");
        }
        // For example, notMarked("w.handle") yields NOT EXISTS( SELECT 1 FROM T t WHERE t.C =
        // w.handle ), where T and C are the table and column of the onObject property.
        return "NOT EXISTS( SELECT 1 FROM " + onObject.getTable() + " t WHERE t." + onObject.getColumn() + " = "
               + column + " )";
    }

    /** The next walked objects that no ShrinkWrapTag marks yet. */
    public List<String> getNextChunkUnmarkedObjects(String action, ElfWalkerContext ctx, int chunkSize)
    {
        // A single query with the chunk cap; rows stay in the walk, so the same chunk comes back
        // until they are marked or removed.
        return query("SELECT w.handle FROM " + ctx.getTableName() + " w WHERE " + notMarked("w.handle")
                     + " ORDER BY w.depth, w.handle", chunkSize);
    }

    /** Those of the handles that no ShrinkWrapTag marks. */
    public List<String> getUnmarkedInList(ElfWalkerContext ctx, List<String> handles)
    {
        List<String> unmarked = new ArrayList<String>();
        for (String handle : handles) {
            // The handle string is reduced to its numeric ID to match Object_table.handle.
            long id = KVHandleHelper.idFromHandleString(handle);
            // Runs one query per handle and gets a row only when the object exists in Object_table
            // and is unmarked, so handles with no object row are left out as well; input order is
            // kept.
            if (!query("SELECT " + id + " FROM Object_table o WHERE o.handle = " + id + " AND " + notMarked("o.handle"), 1)
                .isEmpty()) {
                unmarked.add(handle);
            }
        }
        return unmarked;
    }

    /** The walked objects of the class. */
    public List<String> getExportsOfClass(ElfWalkerContext ctx, String className)
    {
        KVClass kvClass = parent.getClass(className);
        if (kvClass == null) {
            return new ArrayList<String>();
        }
        // Passing 0 as the cap returns every row, in no particular order.
        return query("SELECT w.handle FROM " + ctx.getTableName() + " w, Object_table o WHERE o.handle = w.handle"
                     + " AND o.handle_class = " + kvClass.getClassID(), 0);
    }

    /** Takes the object, and all that was walked below it, out of the walk. */
    public void unDiscoverHandle(ElfWalkerContext ctx, String beginningHandle)
    {
        // below collects every ID taken out, and level is the current breadth-first frontier; IDs
        // are held as strings.
        Set<String> below = new HashSet<String>();
        List<String> level = new ArrayList<String>();
        level.add(Long.toString(KVHandleHelper.idFromHandleString(beginningHandle)));
        // The children of an object are the walked objects whose ancestor-reference columns hold
        // its ID; when there are no such columns, only the starting object is removed.
        Set<String> columns = parent.getAncestorReferencePropertyColumns();
        while (!level.isEmpty()) {
            below.addAll(level);
            List<String> next = new ArrayList<String>();
            if (!columns.isEmpty()) {
                // One query per level covers the whole frontier. With columns {c} and start 10,
                // the first pass finds walked rows whose c is in (10), say 11 and 12; the next
                // pass looks for c in (11, 12), and so on until a level finds nothing new.
                StringBuilder children = new StringBuilder("SELECT o.handle FROM Object_table o, " + ctx.getTableName()
                                                           + " w WHERE w.handle = o.handle AND ( ");
                boolean first = true;
                for (String column : columns) {
                    children.append(first ? "" : " OR ").append("o.").append(column).append(" IN( ")
                            .append(String.join(", ", level)).append(" )");
                    first = false;
                }
                for (String child : query(children.append(" )").toString(), 0)) {
                    // Skipping IDs already collected makes a reference cycle end the loop instead
                    // of repeating forever.
                    if (!below.contains(child)) {
                        next.add(child);
                    }
                }
            }
            level = next;
        }
        // Removes the numeric ID strings, the starting one included, in one call.
        parent.removeChunkForAction(DbC.SHRINKWRAP_ACTION, ctx, new ArrayList<String>(below), member);
    }

    public void cleanUpForAction(ElfWalkerContext ctx)
    {
        // Always cleans up the shrink-wrap action, whatever action the walk used.
        parent.cleanupForAction(DbC.SHRINKWRAP_ACTION, ctx, member);
    }

    // ------------------------------------------------------------------------------------------
    // Deploy: the staging tables
    // ------------------------------------------------------------------------------------------

    /** Makes the staging tables afresh. */
    public void shrinkWrappedPreDeployObjects(String prefix)
    {
        // Dropping first means a rerun with the same prefix starts from empty tables; failures
        // from the drops are ignored, but any CREATE failure throws 1003 with its SQL.
        shrinkWrappedCleanUp(prefix);
        String text = textType();
        // No keys are declared on any staging table, so duplicate handles are accepted.
        update("CREATE TABLE " + prefix + "_objects_table( handle VARCHAR(64) NOT NULL, className VARCHAR(256), objectXml " + text + " )");
        update("CREATE TABLE " + prefix + "_dependence_table( handle VARCHAR(64) NOT NULL, refHandle VARCHAR(64) NOT NULL, refFlags INTEGER )");
        update("CREATE TABLE " + prefix + "_handle_mapping_table( oldHandle VARCHAR(64) NOT NULL, newHandle VARCHAR(64) NOT NULL )");
        update("CREATE TABLE " + prefix + "_mapped_objects_table( handle VARCHAR(64) NOT NULL, objectXml " + text + " )");
        update("CREATE TABLE " + prefix + "_unmatured_objects_table( handle VARCHAR(64) NOT NULL, objectXml " + text + " )");
        update("CREATE TABLE " + prefix + "_access_tokens_table( serviceName VARCHAR(256) NOT NULL, userHandle VARCHAR(64) NOT NULL, token VARCHAR(1024) )");
    }

    /** Drops whichever staging tables exist. */
    public void shrinkWrappedCleanUp(String prefix)
    {
        // Each drop gets its own statement, and any SQLException from a drop is ignored, so one
        // missing table does not stop the rest from being dropped.
        for (String table : new String[] { "objects", "dependence", "handle_mapping", "mapped_objects", "unmatured_objects",
                                           "access_tokens" }) {
            Statement s = parent.getStatement();
            try {
                parent.executeUpdate(s, "DROP TABLE " + prefix + "_" + table + "_table");
            } catch (SQLException e) {
                // it was not there
            } finally {
                parent.closeStatement(s);
            }
        }
    }

    public void shrinkWrappedLoadObjects(String prefix, List<Element> objects)
    {
        // Only the objects table stores className, which the version-series filters select on.
        insertObjects(prefix + "_objects_table", objects, true);
    }

    public void shrinkWrappedLoadMappedObjects(String prefix, List<Element> objects)
    {
        insertObjects(prefix + "_mapped_objects_table", objects, false);
    }

    /**
     * Takes the handle and class from the element's handle and class attributes and stores the
     * whole element serialized; the XML is parameter 3 with a class and parameter 2 without.
     */
    private void insertObjects(String table, List<Element> objects, boolean withClass)
    {
        PreparedStatement ps = null;
        try {
            ps = parent.getConnection().prepareStatement("INSERT INTO " + table + (withClass
                ? "( handle, className, objectXml ) VALUES( ?, ?, ? )" : "( handle, objectXml ) VALUES( ?, ? )"));
            for (Element object : objects) {
                int index = 1;
                ps.setString(index++, object.getAttributeValue("handle"));
                if (withClass) {
                    ps.setString(index++, object.getAttributeValue("class"));
                }
                ps.setString(index, JDOMUtil.jdomToString(object));
                ps.addBatch();
            }
            // An empty list sends no batch at all.
            if (!objects.isEmpty()) {
                parent.executeBatch(ps);
            }
        } catch (SQLException e) {
            throw problem("loading objects into " + table, e);
        } finally {
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** For each object, the handles it references with the flags of the referencing property. */
    public void shrinkWrappedloadDependence(String prefix, HashMap<String, HashMap<String, Integer>> dependence)
    {
        // Flattens the nested maps into one row per object and referenced handle, with a null flag
        // stored as 0. For example, {a: {b: 1, c: null}} gives the rows (a, b, 1) and (a, c, 0).
        PreparedStatement ps = null;
        try {
            ps = parent.getConnection().prepareStatement("INSERT INTO " + prefix
                + "_dependence_table( handle, refHandle, refFlags ) VALUES( ?, ?, ? )");
            for (Map.Entry<String, HashMap<String, Integer>> object : dependence.entrySet()) {
                for (Map.Entry<String, Integer> reference : object.getValue().entrySet()) {
                    ps.setString(1, object.getKey());
                    ps.setString(2, reference.getKey());
                    ps.setInt(3, reference.getValue() == null ? 0 : reference.getValue().intValue());
                    ps.addBatch();
                }
            }
            parent.executeBatch(ps);
        } catch (SQLException e) {
            throw problem("loading dependences", e);
        } finally {
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** Records the new handles of created objects; those objects are no longer to create. */
    public void shrinkWrappedMapHandles(String prefix, HashMap<String, String> handles)
    {
        PreparedStatement map = null;
        PreparedStatement done = null;
        try {
            // Inserting a mapping and deleting the staged object are batched together. For
            // example, {old1: new1} adds the row (old1, new1) and removes old1 from the objects
            // table, so references to old1 then count as met.
            map = parent.getConnection().prepareStatement("INSERT INTO " + prefix
                + "_handle_mapping_table( oldHandle, newHandle ) VALUES( ?, ? )");
            done = parent.getConnection().prepareStatement("DELETE FROM " + prefix + "_objects_table WHERE handle = ?");
            for (Map.Entry<String, String> mapping : handles.entrySet()) {
                map.setString(1, mapping.getKey());
                map.setString(2, mapping.getValue());
                map.addBatch();
                done.setString(1, mapping.getKey());
                done.addBatch();
            }
            if (!handles.isEmpty()) {
                parent.executeBatch(map);
                parent.executeBatch(done);
            }
        } catch (SQLException e) {
            throw problem("mapping handles", e);
        } finally {
            parent.closeThisPreparedStatement(map);
            parent.closeThisPreparedStatement(done);
        }
    }

    /** The new handles of the old ones that are mapped, keyed by old handle. */
    public HashMap<String, String> shrinkWrappedGetHandleMappings(String prefix, List<String> oldHandles)
    {
        HashMap<String, String> mappings = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // One query per old handle; an unmapped handle gets no entry, and when an old handle
            // has several rows only the first is used.
            ps = parent.getConnection().prepareStatement("SELECT newHandle FROM " + prefix
                + "_handle_mapping_table WHERE oldHandle = ?");
            for (String old : oldHandles) {
                ps.setString(1, old);
                rs = ps.executeQuery();
                if (rs.next()) {
                    mappings.put(old, rs.getString(1));
                }
                // Closing each result and nulling it means finally only closes a result left open
                // by an exception.
                rs.close();
                rs = null;
            }
            return mappings;
        } catch (SQLException e) {
            throw problem("reading handle mappings", e);
        } finally {
            closeResult(rs);
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** The mappings of every handle that the objects reference. */
    public HashMap<String, String> shrinkWrappedGetHandleMappingsByHostObjects(String prefix, List<String> hostHandles)
    {
        HashMap<String, String> mappings = new HashMap<String, String>();
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            // Keyed by the referenced old handle, so hosts that share a reference produce one
            // entry, and references not yet mapped are omitted.
            ps = parent.getConnection().prepareStatement("SELECT m.oldHandle, m.newHandle FROM " + prefix
                + "_dependence_table d, " + prefix + "_handle_mapping_table m WHERE d.refHandle = m.oldHandle AND d.handle = ?");
            for (String host : hostHandles) {
                ps.setString(1, host);
                rs = ps.executeQuery();
                while (rs.next()) {
                    mappings.put(rs.getString(1), rs.getString(2));
                }
                rs.close();
                rs = null;
            }
            return mappings;
        } catch (SQLException e) {
            throw problem("reading handle mappings", e);
        } finally {
            closeResult(rs);
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** The test that the object still has a reference to an object not created yet. */
    private String unmappedReference(String prefix, String handleColumn, String flagTest)
    {
        // True when some dependence row of the object has no mapping for its referenced handle;
        // flagTest, which is either empty or a flag condition, limits which dependence rows count.
        return "EXISTS( SELECT 1 FROM " + prefix + "_dependence_table d WHERE d.handle = " + handleColumn + flagTest
               + " AND NOT EXISTS( SELECT 1 FROM " + prefix + "_handle_mapping_table m WHERE m.oldHandle = d.refHandle ) )";
    }

    /** The classes whose objects are deployed as version series, with their versions. */
    private String versionSeriesClasses()
    {
        // Builds a quoted list of the escaped names of classes with the version-series mixin, such
        // as 'A', 'B' for classes A and B; it is empty when there are none.
        StringBuilder names = new StringBuilder();
        for (KVClass kvClass : parent.getClasses().values()) {
            if (kvClass.getMixinNames().contains(VERSION_SERIES)) {
                names.append(names.length() == 0 ? "'" : ", '").append(parent.escapePropValue(kvClass.getName())).append("'");
            }
        }
        return names.toString();
    }

    /** Objects (not version series) whose references all point at objects already created. */
    public List<Element> shrinkWrappedGetNextChunkAvailableObjects(String prefix, int chunkSize)
    {
        String series = versionSeriesClasses();
        // The NOT IN clause is added only when the list is non-empty, since an empty IN list is
        // not valid SQL.
        return objects("SELECT o.objectXml FROM " + prefix + "_objects_table o WHERE NOT "
                       + unmappedReference(prefix, "o.handle", "")
                       + (series.length() == 0 ? "" : " AND o.className NOT IN( " + series + " )")
                       + " ORDER BY o.handle", chunkSize);
    }

    /** Version series of the class whose references all point at objects already created. */
    public List<String> shrinkWrappedGetNextChunkVersionalizedHandles(String prefix, String className, int chunkSize)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        List<String> handles = new ArrayList<String>();
        try {
            // Uses the same readiness test as the available-objects chunk but is limited to one
            // class, binds the class name as a parameter and returns handles only.
            ps = parent.getConnection().prepareStatement("SELECT o.handle FROM " + prefix + "_objects_table o WHERE o.className = ?"
                + " AND NOT " + unmappedReference(prefix, "o.handle", "") + " ORDER BY o.handle");
            ps.setString(1, className);
            // A chunkSize of 0 or less leaves the row count uncapped.
            if (chunkSize > 0) {
                ps.setMaxRows(chunkSize);
            }
            rs = ps.executeQuery();
            while (rs.next()) {
                handles.add(rs.getString(1));
            }
            return handles;
        } catch (SQLException e) {
            throw problem("reading version series", e);
        } finally {
            closeResult(rs);
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** The staged objects of the handles. */
    public List<Element> shrinkWrappedGetNextChunkVersionalizedObjects(String prefix, List<String> handles, int chunkSize)
    {
        List<Element> found = new ArrayList<Element>();
        for (String handle : handles) {
            // Stops once the chunk is full; with chunkSize 0 or less, every handle is read.
            if (chunkSize > 0 && found.size() >= chunkSize) {
                break;
            }
            // One query per handle, escaped and quoted; handles no longer staged add nothing, and
            // input order is kept.
            found.addAll(objects("SELECT objectXml FROM " + prefix + "_objects_table WHERE handle = '"
                                 + parent.escapePropValue(handle) + "'", 1));
        }
        return found;
    }

    /** Objects whose references to objects not created yet are all through properties that are not final. */
    public List<Element> shrinkWrappedGetNextChunkObjectsWithNotFinalRefProp(String prefix, int chunkSize)
    {
        // Tests the FINAL bit of the flags: Oracle needs the BITAND function, while other
        // providers use the & operator. Flags 3 gives 3 & 1 = 1, which is final; flags 2 gives 0,
        // which is not.
        String finalTest = DbCImpl.b.getProviderName().equals(DbC.ORACLE) ? " AND BITAND( d.refFlags, " + FINAL + " ) <> 0"
                                                                          : " AND ( d.refFlags & " + FINAL + " ) <> 0";
        // Returns objects with no unmapped final reference, so objects with no unmapped references
        // at all are included too; no version-series exclusion is applied here.
        return objects("SELECT o.objectXml FROM " + prefix + "_objects_table o WHERE NOT "
                       + unmappedReference(prefix, "o.handle", finalTest) + " ORDER BY o.handle", chunkSize);
    }

    /** Keeps the property updates (an objects document) to make once all objects exist. */
    public void shrinkWrappedRecordUnfinishedObjects(String prefix, Document objects)
    {
        // Stores each object element directly under the document root, without a class.
        insertObjects(prefix + "_unmatured_objects_table", JDOMUtil.selectElements(objects, "/*/object"), false);
    }

    public Document shrinkWrappedNextChunkOfUnfinishedObjects(String prefix, int chunkSize)
    {
        // The parsed elements come back already detached, which lets them be added under the new
        // objects root.
        Element root = new Element("objects");
        for (Element object : objects("SELECT objectXml FROM " + prefix + "_unmatured_objects_table ORDER BY handle", chunkSize)) {
            root.addContent(object);
        }
        return new Document(root);
    }

    public void shrinkWrappedRemoveChunkOfUnfinishedObjects(String prefix, List<String> handles)
    {
        delete(prefix + "_unmatured_objects_table", handles);
    }

    public List<Element> shrinkWrappedGetNextChunkMappedObjects(String prefix, int chunkSize)
    {
        // Rows stay until shrinkWrappedRemoveChunkOfMappedObjects deletes them, so calling again
        // before that returns the same chunk.
        return objects("SELECT objectXml FROM " + prefix + "_mapped_objects_table ORDER BY handle", chunkSize);
    }

    public void shrinkWrappedRemoveChunkOfMappedObjects(String prefix, List<String> handles)
    {
        delete(prefix + "_mapped_objects_table", handles);
    }

    /** Whether every staged object has been created. */
    public boolean shrinkWrappedIsCompleted(String prefix)
    {
        // A one-row cap turns the query into an existence check; it is true once every staged
        // object has been mapped away.
        return query("SELECT handle FROM " + prefix + "_objects_table", 1).isEmpty();
    }

    public void shrinkWrappedAddAccessToken(String prefix, HashMap<String, HashMap<String, String>> services)
    {
        PreparedStatement ps = null;
        try {
            // One row per service and user; the batch runs even when the map is empty.
            ps = parent.getConnection().prepareStatement("INSERT INTO " + prefix
                + "_access_tokens_table( serviceName, userHandle, token ) VALUES( ?, ?, ? )");
            for (Map.Entry<String, HashMap<String, String>> service : services.entrySet()) {
                for (Map.Entry<String, String> token : service.getValue().entrySet()) {
                    ps.setString(1, service.getKey());
                    ps.setString(2, token.getKey());
                    ps.setString(3, token.getValue());
                    ps.addBatch();
                }
            }
            parent.executeBatch(ps);
        } catch (SQLException e) {
            throw problem("storing access tokens", e);
        } finally {
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** The access token of the user for the service, or null. */
    public String shrinkWrappedGetAccessToken(String prefix, String serviceName, String userHandle)
    {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = parent.getConnection().prepareStatement("SELECT token FROM " + prefix
                + "_access_tokens_table WHERE serviceName = ? AND userHandle = ?");
            ps.setString(1, serviceName);
            ps.setString(2, userHandle);
            rs = ps.executeQuery();
            // Returns the first matching row's token, or null when there is none.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            throw problem("reading an access token", e);
        } finally {
            closeResult(rs);
            parent.closeThisPreparedStatement(ps);
        }
    }

    // ------------------------------------------------------------------------------------------

    private void update(String sql)
    {
        Statement s = parent.getStatement();
        try {
            parent.executeUpdate(s, sql);
        } catch (SQLException e) {
            // The message carries the failing SQL text.
            throw problem(sql, e);
        } finally {
            parent.closeStatement(s);
        }
    }

    private void delete(String table, List<String> handles)
    {
        PreparedStatement ps = null;
        try {
            ps = parent.getConnection().prepareStatement("DELETE FROM " + table + " WHERE handle = ?");
            for (String handle : handles) {
                ps.setString(1, handle);
                ps.addBatch();
            }
            // An empty list sends no batch.
            if (!handles.isEmpty()) {
                parent.executeBatch(ps);
            }
        } catch (SQLException e) {
            throw problem("removing from " + table, e);
        } finally {
            parent.closeThisPreparedStatement(ps);
        }
    }

    /** The first column of the query's rows, at most max of them (all when max is 0). */
    private List<String> query(String sql, int max)
    {
        List<String> values = new ArrayList<String>();
        Statement s = parent.getStatement();
        ResultSet rs = null;
        try {
            // A max of 0 or less leaves the row count uncapped; numeric columns come back as their
            // string form.
            if (max > 0) {
                s.setMaxRows(max);
            }
            rs = s.executeQuery(sql);
            while (rs.next()) {
                values.add(rs.getString(1));
            }
            return values;
        } catch (SQLException e) {
            throw problem(sql, e);
        } finally {
            closeResult(rs);
            parent.closeStatement(s);
        }
    }

    /** The object elements stored in the first column of the query's rows. */
    private List<Element> objects(String sql, int max)
    {
        List<Element> objects = new ArrayList<Element>();
        try {
            for (String xml : query(sql, max)) {
                // Each stored string is parsed, and its root is detached so the element can be
                // placed under another parent.
                objects.add(JDOMUtil.jdomParse(xml).detachRootElement());
            }
            return objects;
        } catch (KVException e) {
            throw e;
        } catch (Exception e) {
            throw problem("reading staged objects", e);
        }
    }

    /**
     * Null-safe, and it ignores a failure to close.
     */
    private static void closeResult(ResultSet rs)
    {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // nothing more to do with it
            }
        }
    }
}
