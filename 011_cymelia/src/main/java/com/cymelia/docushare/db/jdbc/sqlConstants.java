/*
 * Holds table-name lists and per-dialect CREATE and DROP INDEX statements, and its static methods
 * pick one list from a provider string and an integer schema version, testing the version band
 * first and the provider second. Where a method tests the provider, it calls equals on the
 * argument, which is exact and case-sensitive, so a null provider throws NullPointerException and
 * an unknown name usually takes the band's default list. The methods return the shared static
 * arrays themselves, so writing into a returned array changes it for every later caller. Given the
 * same arguments, dropIndexSQL names the indexes that createIndexSQL builds, and
 * dropDSObjectIndexSQL names those of createDSObjectIndexSQL.
 */
package com.cymelia.docushare.db.jdbc;

/**
 * Table lists and index DDL statements, chosen by database provider and schema version.
 */
public class sqlConstants {
    /**
     * Public, static and not final, so any class can reassign the field or overwrite an entry, and
     * every reader then sees the change. The entries are table names, not DDL, and no selector in
     * this class returns or filters this list by provider or version. Entries with a BG suffix sit
     * beside entries of the same name without it, for example deleteObjectTempData and
     * deleteObjectTempDataBG, so both names appear in any pass over the list.
     */
    public static String[] newTables = {"eventTable", "NamedListeners", "FedPropMap", "forwardedEventTable",
                                        "eventObjectTable", "userInfo_table", "rootObjectTable",
                                        "careAboutTable", "subscription_table", "forwardedSubsTable",
    			 		"indexRecovery", "simpleDocClassMappings", "deferredEventTable",
                                        "cachedTempTableTable", "deleteObjectTempData", "expungeObjectTempData",
                                        "restoreObjectTempData", "replaceACLTempData", "replaceOwnerTempData",
                                        "modifyACLTempData", "deleteObjectTempDataBG", "expungeObjectTempDataBG",
                                        "restoreObjectTempDataBG", "replaceACLTempDataBG", "replaceOwnerTempDataBG",
                                        "deleteObjectSkipDataBG", "expungeObjectSkipDataBG",
                                        "replaceACLSkipDataBG", "deleteObjectSkipData", "expungeObjectSkipData",
					"replaceACLSkipData", "modifyACLSkipData", "CE_guid_Mapping", "rm_instance_table"};
    /**
     * Another public table-name list, held apart from newTables; the two lists share no name. Of
     * the entries after the DRALA marker, nxscope, nxxml, DWE_Predecessors, DWE_Tasks and
     * DWE_Workflows get indexes in the statement sets of this class, and Ingester_Recovery and the
     * other DWE_ tables get none here.
     */
    public static String[] upgradeForSureTables = { "ACL_table", "Link_table", "DSObject_table", "CE_table", 
						    "NextID_table", "StringTable", "Class_Def_Table", 
						    "Propdesc_table", "PropColumnMap", "Linkdesc_table",
						    "DSProp_table", "accessTable", "InstanceStringTable",
						    "Class_Display_Sequence", "isDeleted_table",
						    "cameFromTable", "siteIndexTable", "federationApplicants",
						    "backgroundJob_table",
						    // DRALA tables
						    "nxscope", "nxxml", "Ingester_Recovery",
						    "DWE_Meta_Data", "DWE_Max_Id", "DWE_Workflows",
						    "DWE_Tasks", "DWE_Predecessors", "DWE_WF_Attributes",
						    "DWE_Internal_WF_Attributes", "DWE_Task_Attributes",
						    "DWE_Internal_Task_Attributes", "DWE_Workflow_Documents",
						    "DWE_Corr_Sets", "DWE_Corr_Tokens", "DWE_Subscriptions", 
						    "DWE_Delay_Timers", "DWE_Resources", "DWE_Organizations",
						    "DWE_Org_Resources", "DWE_Roles", "DWE_Resource_Roles", "DWE_Resource_Attributes"};
						    
    /**
     * Holds table names only. Every entry except Principal_table also appears in
     * upgradeForSureTables, and no index statement in this class targets Principal_table. Like the
     * other public lists, it is mutable state shared by every reader.
     */
    public static String[] partitionableTables = {"ACL_table", "Link_table", "DSObject_table", "Principal_table", 
				  		  "DSProp_table", "CE_table", "isDeleted_table",  
				  		  "accessTable", "cameFromTable", "nxscope"};
				  		  
    /**
     * A one-entry list that holds a sequence name rather than a table name; no statement in this
     * class creates or drops that sequence.
     */
    public static String[] newSequences = {"nodeid_seq"};

    /**
     * createIndexSQL returns this list below version 6054 when the provider is none of SQLServer,
     * MSDE, postgresql or DB2, which includes Oracle. dropAllIndexOracle drops exactly these 12
     * index names. ACL_index_covered is UNIQUE, so creating it fails if ACL_table already holds
     * two rows with equal values in all nine key columns, and afterwards the database refuses any
     * insert that would repeat such a row.
     */
    private static String []createAllIndex = {
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)"
    };
    
    /**
     * SQL Server and MSDE list below 6054. It is createAllIndex plus handle_indexes on
     * (handle_index, handle_class) and isdeleted_index on object_isdeleted, 14 statements in all,
     * and dropAllIndexSQL drops the same 14 by table.index name.
     */
    private static String []createAllIndexSQL = {
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX handle_indexes ON DSObject_table(handle_index, handle_class)",
	"CREATE INDEX isdeleted_index ON DSObject_table(object_isdeleted)",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)"
    };
    

    /**
     * postgresql list below 6054: createAllIndex plus basic_handle_index, a UNIQUE index on
     * (handle_class, handle_index). That index makes the pair a key of DSObject_table, so the
     * statement fails on a table that already repeats a pair, and once it exists any insert that
     * repeats a pair is refused. dropAllIndexPG is the matching drop list.
     */
    private static String[] createAllIndexPG = { 
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
        "CREATE UNIQUE INDEX basic_handle_index ON DSObject_table( handle_class, handle_index )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)"

    };

    /**
     * DB2 list below 6054. Its names follow the DSObj_ and link_ pattern rather than the names in
     * createAllIndex, and the deleted flags sit inside the keys: DSObj_handle ends with
     * object_isDeleted, link_destination with source_isDeleted, and link_source with
     * destination_isDeleted. Link_table gets five narrower indexes in place of the four composite
     * ones. dropAllIndexDB2 drops these 13 names.
     */
    private static String []createAllIndexDB2 = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)"

    };

    /**
     * Default list from createIndexSQL for versions 6054 to 7059 when the provider is not
     * SQLServer, MSDE or Oracle, so postgresql and DB2 both land here in this band. Compared with
     * createAllIndexDB2, ACL_index_covered adds Object_isDeleted and handle_id to its unique key,
     * and three DSProp_table indexes are added. The Oracle and SQL Server lists for this band hold
     * the same statements, and of the drop lists only the SQL Server one differs, by using
     * table.index names.
     */
    private static String []createAllIndex41 = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)"
    };

    /** Try it for Oracle 
     */
    private static String []createAllIndex41Oracle = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)"
    };


    /**
     * Returned for SQLServer and MSDE from 6054 to 7059. Its statements match createAllIndex41 one
     * for one, and dropAllIndex41SQL removes them with the table.index form of DROP INDEX that SQL
     * Server accepts.
     */
    private static String []createAllIndex41SQL = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)"
    };


    /**
     * Oracle list for versions 7060 to 7299. On top of the 16 indexes of createAllIndex41, it adds
     * DSObj_title, two nxscope indexes, seven nxxml indexes and three accessTable indexes, 29
     * statements that dropAllIndex5Oracle matches. The nxxml_nodename and nxxml_nodedata
     * statements use Oracle Text's ctxsys.context index type, so they need Oracle Text in the
     * database.
     */
    private static String []createAllIndex5Oracle = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	"CREATE INDEX nxxml_parent on nxxml(parent)",
	"CREATE INDEX nxxml_context on nxxml(context)",
	"CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context",
	"CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )"
    };


    /**
     * SQL Server and MSDE list for versions 7060 to 7299, 25 statements that dropAllIndex5SQL
     * matches. It holds three of the seven Oracle nxxml indexes and none of the ctxsys text
     * indexes. The SQL Server full-text statements for nxxml are not part of this list;
     * createSpecialFullTextIndexes returns them separately.
     */
    private static String []createAllIndex5SQL = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )"
    };

    /**
     * Default list from 7060 to 7299 for providers other than SQLServer, MSDE and Oracle. It has
     * the same DSObject, ACL, Link, DSProp and access indexes as createAllIndex5SQL but no nxscope
     * or nxxml index, 20 statements that dropAllIndex5 matches name for name.
     */
    private static String[] createAllIndex5 = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
	"CREATE INDEX access_opDate ON accessTable( opDate )"
    };


    /**
     * Oracle list for version 7300 and up, 35 statements that dropAllIndex6Oracle matches.
     * DSObj_lookupUser widens to three columns with Collection_emailAlias, and DSObj_lookupUsers
     * is a function-based index on LOWER(User_username) and domain_name, which a query filtering
     * on LOWER(User_username) can use. ACL_index_covered swaps customPermissions for writeLinked,
     * readLinked and readHistory, link_source_id gains linktype, and CE_table_owner on
     * (ce_owner_index, content_size) is added in this band.
     */
    private static String[] createAllIndex6Oracle = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	"CREATE INDEX nxxml_parent on nxxml(parent)",
	"CREATE INDEX nxxml_context on nxxml(context)",
	"CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context",
	"CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

	"CREATE INDEX CE_table_owner ON CE_table( ce_owner_index, content_size )"

    };



    /**
     * postgresql list from 7300: the same DSObject, ACL, Link, DSProp, access and CE_table indexes
     * as createAllIndex6Oracle, the LOWER(User_username) expression index included, but no nxscope
     * or nxxml index. Its 26 names match dropAllIndex6PG. Unlike the pre-6054 postgresql list, it
     * has no unique basic_handle_index.
     */
    private static String[] createAllIndex6PG = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

	"CREATE INDEX CE_table_owner ON CE_table( ce_owner_index, content_size )"
	
    };


    /**
     * SQL Server and MSDE list from 7300, 30 statements that dropAllIndex6SQL matches. It has no
     * LOWER(User_username) index, and link_dest_id here is (destination_id, linktype,
     * source_isDeleted), while the other version-6 lists keep it at (destination_id,
     * source_isDeleted). It includes nxscope and the three plain nxxml indexes, but the full-text
     * statements again come only from createSpecialFullTextIndexes.
     */
    private static String[] createAllIndex6SQL = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, linktype, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	
	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

	"CREATE INDEX CE_table_owner ON CE_table( ce_owner_index, content_size )"

    };



    /**
     * Default list from 7300 for providers other than SQLServer, MSDE, Oracle and postgresql. It
     * is createAllIndex6PG without DSObj_lookupUsers, 25 statements. dropIndexSQL pairs it with
     * dropAllIndex6MySQL for MySQL and with dropAllIndex6DB2 for any other name, and both of those
     * drop the same 25 indexes.
     */
    private static String[] createAllIndex6 = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

	"CREATE INDEX CE_table_owner ON CE_table( ce_owner_index, content_size )"

    };


    /**
     * SQL Server full-text setup, in this order: the catalog first, made the default so that the
     * next statement needs no catalog name, then the full-text index on the nodename and nodedata
     * columns of nxxml. KEY INDEX nxxml_pk must name a unique, single-column, non-nullable index
     * on nxxml that already exists when the statement runs. CHANGE_TRACKING AUTO makes SQL Server
     * update the full-text index as rows change.
     */
    private static String[] createSpecialFullTextIndexSQL = {
      "CREATE FULLTEXT CATALOG NXDBCatalog AS DEFAULT",      
      "CREATE FULLTEXT INDEX ON nxxml(nodename, nodedata) KEY INDEX nxxml_pk WITH CHANGE_TRACKING AUTO"
    };

    /**
     * DSObject_table-only list that createDSObjectIndexSQL returns below 6054 for Oracle and any
     * provider not named there. Its five statements are the first five of createAllIndex in a
     * different order, and dropDSObjectIndexOthers is its drop list.
     */
    private static String []createDSObjectIndex = {
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )"
    };

    /**
     * postgresql DSObject_table list below 6054, six statements including the unique
     * basic_handle_index, so the same no-duplicate rule on (handle_class, handle_index) applies.
     * dropDSObjectIndexPG drops the same six.
     */
    private static String[] createDSObjectIndexPG = {
	"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
        "CREATE UNIQUE INDEX basic_handle_index ON DSObject_table( handle_class, handle_index )"
    };

    /**
     * SQL Server and MSDE DSObject_table list below 6054, seven statements that include
     * handle_indexes and isdeleted_index. The method createDSObjectIndexSQL returns this field for
     * those providers; Java keeps field and method names in separate namespaces, so the shared
     * name compiles.
     */
    private static String [] createDSObjectIndexSQL = {
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
        "CREATE INDEX handle_indexes ON DSObject_table(handle_index, handle_class)",
        "CREATE INDEX isdeleted_index ON DSObject_table(object_isdeleted)",
	"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )"
    };


    /**
     * DB2 DSObject_table list below 6054: the five DSObject_table statements of createAllIndexDB2,
     * which dropDSObjectIndexDB2 drops.
     */
    private static String []createDSObjectIndexDB2 = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )"
    };

    /**
     * createDSObjectIndexSQL returns this for every provider from 6054 to 7299, because that band
     * of the method has no provider test. It holds DSObj_title, which createAllIndex41 does not
     * have, so from 6054 to 7059 this DSObject_table list and the full list differ by that one
     * index. The drop lists for this band take the same six names.
     */
    private static String [] createDSObjectIndex41and5 = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )"
    };

    /**
     * From 7300, createDSObjectIndexSQL returns this list for any provider except postgresql and
     * Oracle, which includes SQLServer, MSDE and MySQL. It holds the ten DSObject_table statements
     * of createAllIndex6, and only the drop side splits these providers by dialect.
     */
    private static String [] createDSObjectIndex6 = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )"
    };

    /**
     * Oracle DSObject_table list from 7300: createDSObjectIndex6 plus the LOWER(User_username)
     * function-based index, eleven statements that dropDSObjectIndex6Oracle matches.
     */
    private static String [] createDSObjectIndex6Oracle = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )"
    };


    /**
     * The same eleven statements as createDSObjectIndex6Oracle, in the same order, held in a
     * separate array so that editing one does not change the other; dropDSObjectIndex6PG is its
     * drop list.
     */
    private static String [] createDSObjectIndex6PG = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, Object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, Object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )"
    };


    /**
     * createAllIndexPlusDrala returns this list for Oracle when the version is non-zero and below
     * 6054, which includes negative versions. It is createAllIndex plus nxscope and nxxml indexes
     * with _idx names, two ctxsys.context text indexes on nxxml, and eight DWE_ indexes on
     * DWE_Predecessors, DWE_Tasks and DWE_Workflows. Its names differ from those in the later
     * Oracle lists, for example nxscope_handle_idx here against nxscope_handle there, so the same
     * index carries different names depending on which list built it.
     */
    private static String []createAllIndexOraclePlusDrala = { 
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)",

        "CREATE INDEX nxscope_handle_idx on nxscope(handle_class, handle_index)",
        "CREATE INDEX nxscope_scope_idx on nxscope(scope_class, scope_index)",

        "CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
        "CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
        "CREATE INDEX nxxml_class_index_idx on nxxml(handle_class, handle_index)",
        "CREATE INDEX nxxml_context on nxxml(context)",

	"CREATE INDEX nxxml_nodename_idx on nxxml(nodename) indextype is ctxsys.context",
        "CREATE INDEX nxxml_nodedata_idx on nxxml(nodedata) indextype is ctxsys.context",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"
    };

    /**
     * postgresql list from createAllIndexPlusDrala below 6054: createAllIndexPG, plus the
     * LOWER(User_username) index named DSObj_lookupUsers, plus the eight DWE_ indexes. It has no
     * nxscope or nxxml index, and LookupUser_index and DSObj_lookupUsers both index User_username
     * here.
     */
    private static String[] createAllIndexPGPlusDrala = {
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
        "CREATE UNIQUE INDEX basic_handle_index ON DSObject_table( handle_class, handle_index )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"
    };


    /**
     * SQL Server and MSDE list from createAllIndexPlusDrala below 6054: createAllIndexSQL, then
     * nxscope_handle, nxscope_scope, three nxxml indexes (one of them named nxxml_class_index_idx)
     * and the eight DWE_ indexes. It contains no full-text statement.
     */
    private static String [] createAllIndexSQLPlusDrala = {
        "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX handle_indexes ON DSObject_table(handle_index, handle_class)",
        "CREATE INDEX isdeleted_index ON DSObject_table(object_isdeleted)",
	"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
	"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
	"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
	"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
        "CREATE INDEX ACL_user_group_index on ACL_table(user_group_index, user_group_class)",

	"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
	"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
	"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )",
        "CREATE INDEX Linktype_dest_index ON Link_table(linktype, destination_id)",

        "CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
        "CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

        "CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
        "CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
        "CREATE INDEX nxxml_class_index_idx on nxxml(handle_class, handle_index)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"
    };

    /**
     * DB2 list from createAllIndexPlusDrala below 6054: createAllIndexDB2 followed by the eight
     * DWE_ indexes, with no nxscope or nxxml index. As in createAllIndexDB2, the key of
     * ACL_index_covered leaves out Object_isDeleted and handle_id.
     */
    private static String []createAllIndexDB2PlusDrala = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"

    };

    /**
     * createAllIndexPlusDrala returns this list for every provider from 6054 to 7059, and the
     * createAllIndex41PlusDrala method returns it whatever provider it is given. Its
     * ACL_index_covered key leaves out Object_isDeleted and handle_id, unlike createAllIndex41,
     * whose key includes them. It has no nxscope, nxxml or ctxsys statement, and the DWE_ indexes
     * come before the DSProp_table ones.
     */
    private static String [] createAllIndex41PlusDrala = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)"
    };


    /** Try it for Oracle 
     */
    private static String []createAllIndex41PlusDralaOracle = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

        "CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
        "CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

        "CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
        "CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
        "CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
        "CREATE INDEX nxxml_parent on nxxml(parent)",
        "CREATE INDEX nxxml_context on nxxml(context)",
	"CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context",
	"CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context"
    };


    /**
     * Ends with the SQL Server full-text index statement on nxxml. That statement needs the unique
     * key index nxxml_pk and a default full-text catalog to exist before it runs, and the catalog
     * statement in createSpecialFullTextIndexSQL creates such a catalog.
     */
    private static String []createAllIndex41PlusDralaSQL = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

        "CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
        "CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

        "CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
        "CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
        "CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
        "CREATE FULLTEXT INDEX ON nxxml(nodename, nodedata) KEY INDEX nxxml_pk WITH CHANGE_TRACKING AUTO"
    };

    
    /**
     * Default list from createAllIndexPlusDrala for 7060 to 7299 and providers other than
     * SQLServer, MSDE and Oracle. Its DSObject_table part has five indexes, without DSObj_title,
     * followed by the ACL, Link, DSProp, access and eight DWE_ indexes; it has no nxscope or nxxml
     * index.
     */
    private static String []createAllIndex5PlusDrala = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"

    };


    /**
     * Oracle list from createAllIndexPlusDrala for 7060 to 7299, with the full nxscope and nxxml
     * set, both ctxsys.context text indexes included. The predecessor index here is named
     * Pred_Index1, while the non-Oracle lists and the pre-6054 Oracle list name it Pred_Index.
     */
    private static String []createAllIndex5PlusDralaOracle = {
	"CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	"CREATE INDEX nxxml_parent on nxxml(parent)",
	"CREATE INDEX nxxml_context on nxxml(context)",
	"CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context",
	"CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index1 ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"
    };


    /**
     * SQL Server and MSDE list from createAllIndexPlusDrala for 7060 to 7299: nxscope plus three
     * nxxml indexes, no text index, then the access and DWE_ indexes. Like the other version-5
     * lists of this method, it has no DSObj_title.
     */
    private static String []createAllIndex5PlusDralaSQL = {
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, customPermissions )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"

    };

    

    /**
     * postgresql list from createAllIndexPlusDrala for version 0 and for 7300 and up: the
     * DSObject, ACL, Link, DSProp and access indexes of createAllIndex6PG, plus the eight DWE_
     * indexes, and still no nxscope or nxxml index. Like every version-6 list of this method, it
     * has no CE_table_owner, which the plain version-6 lists include.
     */
    private static String[] createAllIndex6PlusDralaPG = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"
	
    };

    /**
     * Default list from createAllIndexPlusDrala for version 0 and for 7300 and up, used for any
     * provider other than SQLServer, MSDE, Oracle and postgresql. An unmatched provider below 6054
     * also reaches it, by falling through to the end of that method. It has the DSObject, ACL,
     * Link, DSProp and access indexes of createAllIndex6, no CE_table_owner, and the DWE_ indexes.
     */
    private static String[] createAllIndex6PlusDrala = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"

    };

    /**
     * Oracle list from createAllIndexPlusDrala for version 0 and for 7300 and up: the indexes of
     * createAllIndex6Oracle, with LOWER(User_username) and both ctxsys.context indexes but without
     * CE_table_owner. It adds the DWE_ indexes, and the predecessor index is again named
     * Pred_Index1.
     */
    private static String[] createAllIndex6PlusDralaOracle = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
        "CREATE INDEX DSObj_lookupUsers ON DSObject_table ( LOWER(User_username), domain_name)",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	"CREATE INDEX nxxml_parent on nxxml(parent)",
	"CREATE INDEX nxxml_context on nxxml(context)",
	"CREATE INDEX nxxml_nodename on nxxml(nodename) indextype is ctxsys.context",
	"CREATE INDEX nxxml_nodedata on nxxml(nodedata) indextype is ctxsys.context",

	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index1 ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)" 
	
    };

    /**
     * SQL Server and MSDE list from createAllIndexPlusDrala for version 0 and for 7300 and up.
     * Unlike createAllIndex6SQL, its link_dest_id is (destination_id, source_isDeleted) without
     * linktype, and it has no CE_table_owner.
     */
    private static String[] createAllIndex6PlusDralaSQL = { 
        "CREATE INDEX DSObj_rootElement ON DSObject_table ( Object_isRootElement )",
	"CREATE INDEX DSObj_lookupUser ON DSObject_table ( User_username, domain_name, Collection_emailAlias )",
	"CREATE INDEX DSObj_handle ON DSObject_table ( handle_class, handle_index, object_isDeleted )",
	"CREATE INDEX DSObj_webdav ON DSObject_table ( Object_webdav_title )",
        "CREATE INDEX DSObj_handle_id ON DSObject_table( handle_id, object_isDeleted )",
	"CREATE INDEX DSObj_title ON DSObject_table( Object_title )",
        "CREATE INDEX DSObj_isRecord ON DSObject_table( Object_isRecord )",
        "CREATE INDEX DSObj_userLevel ON DSObject_table( Collection_emailAlias, User_isActive )",
        "CREATE INDEX DSObj_space ON DSObject_table( Object_space )",
        "CREATE INDEX DSObj_spaceName ON DSObject_table( Space_spaceName )",

	"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index,user_group_class, Object_isDeleted, handle_id, searcher, reader, writer, manager, writeLinked, readLinked, readHistory )",
        "CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
	"CREATE INDEX ACL_user_group on acl_table(user_group_index, user_group_class)",

	"CREATE INDEX link_destination ON Link_table ( destination_index, destination_class, source_isDeleted )",
	"CREATE INDEX link_source ON Link_table ( source_index, source_class, destination_isDeleted )",
	"CREATE INDEX link_dest_id ON Link_table ( destination_id, source_isDeleted )",
	"CREATE INDEX link_source_id ON Link_table ( source_id, linktype, destination_isDeleted )",
	"CREATE INDEX link_type on Link_table(linktype)",

	"CREATE INDEX DSProp_handle ON DSprop_table(handle_index, handle_class, isPrivate)",
	"CREATE INDEX DSProp_user_handle ON DSProp_table(user_handle_index, user_handle_class)",
	"CREATE INDEX DSProp_propname ON DSProp_table(propName)",

	"CREATE INDEX nxscope_handle on nxscope(handle_class, handle_index)",
	"CREATE INDEX nxscope_scope on nxscope(scope_class, scope_index)",

	"CREATE INDEX nxxml_context_nodeid on nxxml(context_nodeid)",
	"CREATE INDEX nxxml_parent_nodeid on nxxml(parent_nodeid)",
	"CREATE INDEX nxxml_handle on nxxml(handle_class, handle_index)",
	
	"CREATE INDEX access_op ON accessTable( op )",
	"CREATE INDEX access_handle ON accessTable( handle_id )",
        "CREATE INDEX access_opDate ON accessTable( opDate )",

        "CREATE INDEX Pred_Index ON DWE_Predecessors(Pred_Id)",
        "CREATE INDEX Task_Index1 ON DWE_Tasks(Workflow_Id)",
        "CREATE INDEX Task_Index2 ON DWE_Tasks(Parent)",
        "CREATE INDEX Task_Index3 ON DWE_Tasks(Template_Id)",
        "CREATE INDEX Task_Index4 ON DWE_Tasks(Resource_Id)",
        "CREATE INDEX Task_Index5 ON DWE_Tasks(Role_Name)",
        "CREATE INDEX Workflow_Index1 ON DWE_Workflows(Template_Id)",
        "CREATE INDEX Workflow_Index2 ON DWE_Workflows(Unique_Key)"

    };
  
    
    /**
     * Drop list paired with createAllIndexSQL. SQL Server's DROP INDEX here takes table.index
     * names, so each entry names the table the index was built on. A statement naming an index
     * that does not exist raises a database error, so running the list a second time fails on its
     * first entry.
     */
    private static String [] dropAllIndexSQL = {
        "DROP INDEX DSObject_table.isRootElement_index",
        "DROP INDEX DSObject_table.handle_indexes",
	"DROP INDEX DSObject_table.isdeleted_index",
	"DROP INDEX DSObject_table.LookupUser_index",
	"DROP INDEX DSObject_table.Stats_index",
	"DROP INDEX DSObject_table.Webdav_index",
	"DROP INDEX DSObject_table.handle_id_index",
	"DROP INDEX ACL_table.ACL_handle_id",
	"DROP INDEX ACL_table.ACL_index_covered",
        "DROP INDEX ACL_table.ACL_user_group_index",
	"DROP INDEX Link_table.Link_index",
	"DROP INDEX Link_table.Link_breadcrumb_index",
	"DROP INDEX Link_table.Link_id_index",
        "DROP INDEX Link_table.Linktype_dest_index"
    };

    /**
     * dropIndexSQL returns this list below 6054 for every provider other than SQLServer, MSDE, DB2
     * and postgresql, which includes Oracle and MySQL. It drops the 12 indexes of createAllIndex
     * by bare name, and Oracle accepts bare names because its index names are unique within a
     * schema.
     */
    private static String [] dropAllIndexOracle = {
        "DROP INDEX isRootElement_index",
	"DROP INDEX LookupUser_index",
	"DROP INDEX Stats_index",
	"DROP INDEX Webdav_index",
	"DROP INDEX handle_id_index",
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
        "DROP INDEX ACL_user_group_index",
	"DROP INDEX Link_index",
	"DROP INDEX Link_breadcrumb_index",
	"DROP INDEX Link_id_index",
        "DROP INDEX Linktype_dest_index"
    };

    /**
     * postgresql drop list below 6054: the 13 names of createAllIndexPG, basic_handle_index
     * included. Dropping that index also lifts the uniqueness rule on (handle_class, handle_index)
     * until the index is created again.
     */
    private static String [] dropAllIndexPG = {
        "DROP INDEX isRootElement_index",
	"DROP INDEX LookupUser_index",
	"DROP INDEX Stats_index",
	"DROP INDEX Webdav_index",
	"DROP INDEX handle_id_index",
        "DROP INDEX basic_handle_index",
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group_index",
	"DROP INDEX Link_index",
	"DROP INDEX Link_breadcrumb_index",
	"DROP INDEX Link_id_index",
        "DROP INDEX Linktype_dest_index"
    };

    /**
     * DB2 drop list below 6054; its 13 names are those of createAllIndexDB2, in the same order.
     */
    private static String [] dropAllIndexDB2 = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",
	"DROP INDEX link_destination",
	"DROP INDEX link_source",
	"DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type"
    };

    /**
     * Default drop list from 6054 to 7059 for providers other than SQLServer, MSDE and Oracle. It
     * covers the 16 indexes of createAllIndex41, the three DSProp_table ones included.
     */
    private static String [] dropAllIndex41 = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",
	"DROP INDEX link_destination",
	"DROP INDEX link_source",
        "DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
        "DROP INDEX DSProp_propname"
    };

    /**
     * SQL Server and MSDE form of dropAllIndex41, with each of the 16 names qualified by the table
     * it was created on.
     */
    private static String [] dropAllIndex41SQL = {
        "DROP INDEX DSObject_table.DSObj_rootElement",
	"DROP INDEX DSObject_table.DSObj_lookupUser",
	"DROP INDEX DSObject_table.DSObj_handle",
	"DROP INDEX DSObject_table.DSObj_webdav",
	"DROP INDEX DSObject_table.DSObj_handle_id",
	"DROP INDEX ACL_table.ACL_index_covered",
	"DROP INDEX ACL_table.ACL_handle_id",
	"DROP INDEX ACL_table.ACL_user_group",
	"DROP INDEX Link_table.link_destination",
	"DROP INDEX Link_table.link_source",
	"DROP INDEX Link_table.link_dest_id",
	"DROP INDEX Link_table.link_source_id",
	"DROP INDEX Link_table.link_type",

	"DROP INDEX DSProp_table.DSProp_handle",
	"DROP INDEX DSProp_table.DSProp_user_handle",
	"DROP INDEX DSProp_table.DSProp_propname"
    };

    /**
     * Oracle drop list from 6054 to 7059; its statements are the same as those of dropAllIndex41,
     * in the same order.
     */
    private static String [] dropAllIndex41Oracle = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",
	"DROP INDEX link_destination",
	"DROP INDEX link_source",
	"DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",
	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname"
    };

    /**
     * SQL Server and MSDE drop list from 7060 to 7299 for the 25 indexes of createAllIndex5SQL,
     * with the nxscope and nxxml indexes qualified by those table names. The full-text index is
     * not in this list, and dropSpecialFullTextIndexes removes it.
     */
    private static String [] dropAllIndex5SQL = {
        "DROP INDEX DSObject_table.DSObj_rootElement",
	"DROP INDEX DSObject_table.DSObj_lookupUser",
	"DROP INDEX DSObject_table.DSObj_handle",
	"DROP INDEX DSObject_table.DSObj_webdav",
	"DROP INDEX DSObject_table.DSObj_handle_id",
	"DROP INDEX DSObject_table.DSObj_title",
	"DROP INDEX ACL_table.ACL_index_covered",
	"DROP INDEX ACL_table.ACL_handle_id",
	"DROP INDEX ACL_table.ACL_user_group",
	"DROP INDEX Link_table.link_destination",
	"DROP INDEX Link_table.link_source",
	"DROP INDEX Link_table.link_dest_id",
	"DROP INDEX Link_table.link_source_id",
	"DROP INDEX Link_table.link_type",

	"DROP INDEX DSProp_table.DSProp_handle",
	"DROP INDEX DSProp_table.DSProp_user_handle",
	"DROP INDEX DSProp_table.DSProp_propname",

	"DROP INDEX nxscope.nxscope_handle",
	"DROP INDEX nxscope.nxscope_scope",

	"DROP INDEX nxxml.nxxml_context_nodeid",
	"DROP INDEX nxxml.nxxml_parent_nodeid",
	"DROP INDEX nxxml.nxxml_handle",
	
	"DROP INDEX accessTable.access_op",
	"DROP INDEX accessTable.access_handle",
	"DROP INDEX accessTable.access_opDate"
    };

    /**
     * Oracle drop list from 7060 to 7299 for the 29 indexes of createAllIndex5Oracle. Dropping
     * nxxml_nodename and nxxml_nodedata also removes the Oracle Text index data behind them.
     */
    private static String [] dropAllIndex5Oracle = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX DSObj_title",

	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",
	"DROP INDEX link_destination",
	"DROP INDEX link_source",
        "DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname",

	"DROP INDEX nxscope_handle",
	"DROP INDEX nxscope_scope",

	"DROP INDEX nxxml_context_nodeid",
	"DROP INDEX nxxml_parent_nodeid",
	"DROP INDEX nxxml_handle",
	"DROP INDEX nxxml_parent",
	"DROP INDEX nxxml_context",
	"DROP INDEX nxxml_nodename",
	"DROP INDEX nxxml_nodedata",
	
	"DROP INDEX access_op",
	"DROP INDEX access_handle",
	"DROP INDEX access_opDate"
    };


    /**
     * Default drop list from 7060 to 7299, paired with createAllIndex5: 20 names and no nxscope or
     * nxxml entry.
     */
    private static String [] dropAllIndex5 = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX DSObj_title",

	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",
	"DROP INDEX link_destination",
	"DROP INDEX link_source",
	"DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname",

	"DROP INDEX access_op",
	"DROP INDEX access_handle",
	"DROP INDEX access_opDate"
    };

    /**
     * SQL Server and MSDE drop list from 7300 for the 30 indexes of createAllIndex6SQL; the last
     * entry qualifies CE_table_owner with ce_table written in lower case.
     */
    private static String [] dropAllIndex6SQL = {
        "DROP INDEX DSObject_table.DSObj_rootElement",
	"DROP INDEX DSObject_table.DSObj_lookupUser",
	"DROP INDEX DSObject_table.DSObj_handle",
	"DROP INDEX DSObject_table.DSObj_webdav",
	"DROP INDEX DSObject_table.DSObj_handle_id",
	"DROP INDEX DSObject_table.DSObj_title",
        "DROP INDEX DSObject_table.DSObj_isRecord",
        "DROP INDEX DSObject_table.DSObj_userLevel",
        "DROP INDEX DSObject_table.DSObj_space",
        "DROP INDEX DSObject_table.DSObj_spaceName",
	
	"DROP INDEX ACL_table.ACL_index_covered",
	"DROP INDEX ACL_table.ACL_handle_id",
	"DROP INDEX ACL_table.ACL_user_group",

	"DROP INDEX Link_table.link_destination",
	"DROP INDEX Link_table.link_source",
	"DROP INDEX Link_table.link_dest_id",
	"DROP INDEX Link_table.link_source_id",
	"DROP INDEX Link_table.link_type",

	"DROP INDEX DSProp_table.DSProp_handle",
	"DROP INDEX DSProp_table.DSProp_user_handle",
	"DROP INDEX DSProp_table.DSProp_propname",

	"DROP INDEX nxscope.nxscope_handle",
	"DROP INDEX nxscope.nxscope_scope",

	"DROP INDEX nxxml.nxxml_context_nodeid",
	"DROP INDEX nxxml.nxxml_parent_nodeid",
	"DROP INDEX nxxml.nxxml_handle",
	
	"DROP INDEX accessTable.access_op",	
	"DROP INDEX accessTable.access_handle",
	"DROP INDEX accessTable.access_opDate",

	"DROP INDEX ce_table.CE_table_owner"

    };

    /**
     * Oracle drop list from 7300: the 35 names of createAllIndex6Oracle, including
     * DSObj_lookupUsers, both text indexes and CE_table_owner.
     */
    private static String [] dropAllIndex6Oracle = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
        "DROP INDEX DSObj_lookupUsers",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName",
	
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",

	"DROP INDEX link_destination",
	"DROP INDEX link_source",
        "DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname",

	"DROP INDEX nxscope_handle",
	"DROP INDEX nxscope_scope",

	"DROP INDEX nxxml_context_nodeid",
	"DROP INDEX nxxml_parent_nodeid",
	"DROP INDEX nxxml_handle",
	"DROP INDEX nxxml_parent",
        "DROP INDEX nxxml_context",
	"DROP INDEX nxxml_nodename",
	"DROP INDEX nxxml_nodedata",

	"DROP INDEX access_op",	
	"DROP INDEX access_handle",
	"DROP INDEX access_opDate",

        "DROP INDEX CE_table_owner"
	
	
    };

    /**
     * postgresql drop list from 7300 for the 26 names of createAllIndex6PG; it includes
     * DSObj_lookupUsers and has no nxscope or nxxml entry.
     */
    private static String [] dropAllIndex6PG = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
        "DROP INDEX DSObj_lookupUsers",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName",
	
	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",

	"DROP INDEX link_destination",
	"DROP INDEX link_source",
        "DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname",

	"DROP INDEX access_op",	
	"DROP INDEX access_handle",
	"DROP INDEX access_opDate",

        "DROP INDEX CE_table_owner"
    };

    /**
     * Drop list from 7300 for DB2 and for every provider that dropIndexSQL does not name; it drops
     * the 25 indexes of createAllIndex6 by bare name.
     */
    private static String [] dropAllIndex6DB2 = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
	"DROP INDEX DSObj_handle_id",
	"DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName",

	"DROP INDEX ACL_index_covered",
	"DROP INDEX ACL_handle_id",
	"DROP INDEX ACL_user_group",

	"DROP INDEX link_destination",
	"DROP INDEX link_source",
        "DROP INDEX link_dest_id",
	"DROP INDEX link_source_id",
	"DROP INDEX link_type",

	"DROP INDEX DSProp_handle",
	"DROP INDEX DSProp_user_handle",
	"DROP INDEX DSProp_propname",

	"DROP INDEX access_op",	
	"DROP INDEX access_handle",
	"DROP INDEX access_opDate",

        "DROP INDEX CE_table_owner"
    };

    /**
     * MySQL drop list from 7300. MySQL's DROP INDEX statement takes an ON table clause, which this
     * list supplies for each of the 25 indexes of createAllIndex6.
     */
    private static String[] dropAllIndex6MySQL = {
        "DROP INDEX DSObj_rootElement ON DSObject_table",
	"DROP INDEX DSObj_lookupUser ON DSObject_table",
	"DROP INDEX DSObj_handle ON DSObject_table",
	"DROP INDEX DSObj_webdav ON DSObject_table",
	"DROP INDEX DSObj_handle_id ON DSObject_table",
	"DROP INDEX DSObj_title ON DSObject_table",
        "DROP INDEX DSObj_isRecord ON DSObject_table",
        "DROP INDEX DSObj_userLevel ON DSObject_table",
        "DROP INDEX DSObj_space ON DSObject_table",
        "DROP INDEX DSObj_spaceName ON DSObject_table",
	
	"DROP INDEX ACL_index_covered ON ACL_table",
	"DROP INDEX ACL_handle_id ON ACL_table",
	"DROP INDEX ACL_user_group ON ACL_table",

	"DROP INDEX link_destination ON Link_table",
	"DROP INDEX link_source ON Link_table",
        "DROP INDEX link_dest_id ON Link_table",
	"DROP INDEX link_source_id ON Link_table",
	"DROP INDEX link_type ON Link_table",

	"DROP INDEX DSProp_handle ON DSProp_table",
	"DROP INDEX DSProp_user_handle ON DSProp_table",
	"DROP INDEX DSProp_propname ON DSProp_table",

	"DROP INDEX access_op ON accessTable",	
	"DROP INDEX access_handle ON accessTable",
	"DROP INDEX access_opDate ON accessTable",

        "DROP INDEX CE_table_owner ON CE_table"	
    };


    /**
     * Matches createDSObjectIndexSQL, Stats_index included.
     */
    private static String [] dropDSObjectIndexSQL = {
	"DROP INDEX DSObject_table.LookupUser_index",
	"DROP INDEX DSObject_table.isRootElement_index",
	"DROP INDEX DSObject_table.Stats_index",
	"DROP INDEX DSObject_table.Webdav_index",
	"DROP INDEX DSObject_table.handle_id_index",
        "DROP INDEX DSObject_table.handle_indexes",
        "DROP INDEX DSObject_table.isdeleted_index"
    };


    /**
     * Undoes createSpecialFullTextIndexSQL. DROP FULLTEXT INDEX ON nxxml names only the table,
     * because SQL Server allows at most one full-text index per table, and sp_fulltext_catalog
     * with 'drop' is the system-procedure way to remove the catalog.
     */
    private static String [] dropSpecialFullTextIndexes = {
        "DROP FULLTEXT INDEX ON nxxml",
        
        // must drop the catalog AFTER the full text index
        "EXEC sp_fulltext_catalog 'NXDBCatalog', 'drop'"

    };

    /**
     * Paired with createDSObjectIndexPG; its six names include basic_handle_index.
     */
    private static String [] dropDSObjectIndexPG = {
	"DROP INDEX LookupUser_index",
	"DROP INDEX isRootElement_index",
	"DROP INDEX Stats_index",
	"DROP INDEX Webdav_index",
	"DROP INDEX handle_id_index",
        "DROP INDEX basic_handle_index"
    };

    /**
     * Paired with createDSObjectIndex: five bare names, used below 6054 for any provider that
     * dropDSObjectIndexSQL does not name.
     */
    private static String [] dropDSObjectIndexOthers = {
	"DROP INDEX LookupUser_index",
	"DROP INDEX isRootElement_index",
	"DROP INDEX Stats_index",
	"DROP INDEX Webdav_index",
	"DROP INDEX handle_id_index"
    };


    /**
     * Paired with createDSObjectIndexDB2: five bare names in the DSObj_ pattern.
     */
    private static String [] dropDSObjectIndexDB2 = {
        "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
        "DROP INDEX DSObj_handle_id"
    };


    /**
     * Used from 6054 up to 7299 on SQL Server and MSDE. It drops DSObj_title, which
     * createDSObjectIndex41and5 builds.
     */
    private static String [] dropDSObjectIndex41SQL = {
       "DROP INDEX DSObject_table.DSObj_rootElement",
	"DROP INDEX DSObject_table.DSObj_lookupUser",
	"DROP INDEX DSObject_table.DSObj_handle",
	"DROP INDEX DSObject_table.DSObj_webdav",
        "DROP INDEX DSObject_table.DSObj_handle_id",
        "DROP INDEX DSObject_table.DSObj_title"
    };

    /**
     * Bare-name drop list from 6054 to 7299 for every provider other than SQLServer and MSDE; it
     * holds the same six names as createDSObjectIndex41and5.
     */
    private static String [] dropDSObjectIndex41 = {
       "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
        "DROP INDEX DSObj_handle_id",
        "DROP INDEX DSObj_title"
    };

    /**
     * For SQLServer and MSDE from 7300: the ten names of createDSObjectIndex6, each written as
     * DSObject_table.name.
     */
    private static String [] dropDSObjectIndex6SQL = {
       "DROP INDEX DSObject_table.DSObj_rootElement",
	"DROP INDEX DSObject_table.DSObj_lookupUser",
	"DROP INDEX DSObject_table.DSObj_handle",
	"DROP INDEX DSObject_table.DSObj_webdav",
        "DROP INDEX DSObject_table.DSObj_handle_id",
        "DROP INDEX DSObject_table.DSObj_title",
        "DROP INDEX DSObject_table.DSObj_isRecord",
        "DROP INDEX DSObject_table.DSObj_userLevel",
        "DROP INDEX DSObject_table.DSObj_space",
        "DROP INDEX DSObject_table.DSObj_spaceName"
    };

    /**
     * Drops the eleven indexes of createDSObjectIndex6Oracle.
     */
    private static String [] dropDSObjectIndex6Oracle = {
       "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
        "DROP INDEX DSObj_lookupUsers",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
        "DROP INDEX DSObj_handle_id",
        "DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName"
    };

    /**
     * Drops the eleven indexes of createDSObjectIndex6PG; its strings are the same as those of
     * dropDSObjectIndex6Oracle.
     */
    private static String [] dropDSObjectIndex6PG = {
       "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
        "DROP INDEX DSObj_lookupUsers",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
        "DROP INDEX DSObj_handle_id",
        "DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName"
    };

    /**
     * Used for DB2 and any unnamed provider from 7300. It has no DSObj_lookupUsers, matching
     * createDSObjectIndex6.
     */
    private static String [] dropDSObjectIndex6DB2 = {
       "DROP INDEX DSObj_rootElement",
	"DROP INDEX DSObj_lookupUser",
	"DROP INDEX DSObj_handle",
	"DROP INDEX DSObj_webdav",
        "DROP INDEX DSObj_handle_id",
        "DROP INDEX DSObj_title",
        "DROP INDEX DSObj_isRecord",
        "DROP INDEX DSObj_userLevel",
        "DROP INDEX DSObj_space",
        "DROP INDEX DSObj_spaceName"
    };

    /**
     * MySQL from 7300: the ten names of createDSObjectIndex6, each followed by ON DSObject_table,
     * the clause MySQL's DROP INDEX takes.
     */
    private static String [] dropDSObjectIndex6MySQL = {
        "DROP INDEX DSObj_rootElement ON DSObject_table",
	"DROP INDEX DSObj_lookupUser ON DSObject_table",
	"DROP INDEX DSObj_handle ON DSObject_table",
	"DROP INDEX DSObj_webdav ON DSObject_table",
        "DROP INDEX DSObj_handle_id ON DSObject_table",
        "DROP INDEX DSObj_title ON DSObject_table",
        "DROP INDEX DSObj_isRecord ON DSObject_table",
        "DROP INDEX DSObj_userLevel ON DSObject_table",
        "DROP INDEX DSObj_space ON DSObject_table",
        "DROP INDEX DSObj_spaceName ON DSObject_table"
    };

    /**
     * Picks the full index list for a provider and schema version, testing the version band first
     * and the provider inside that band. For example, ("Oracle", 7100) is not below 6054 or 7060
     * but is below 7300, matches Oracle, and returns createAllIndex5Oracle. The provider match is
     * exact, so "oracle" in lower case reaches the band's default list, and postgresql must be
     * passed in lower case to match.
     */
    public static  String[] createIndexSQL(String dbProvider,  int dbVersion) {
      // The first band covers every version below 6054, zero and negative values included, and
      // names four providers.
      if (dbVersion < 6054) {
        // SQLServer and MSDE share a list in every band of this method.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndexSQL;
        }
        else if(dbProvider.equals("postgresql")) {
          return createAllIndexPG;
        }
        else if(dbProvider.equals("DB2")) {
          return createAllIndexDB2;
        }
        else {  // Oracle and the rest
          // Oracle has no test of its own in this band, so it shares createAllIndex with MySQL and
          // any other unmatched name.
          return createAllIndex;
        }
      }
      else if (dbVersion < 7060) {
        // From 6054 to 7059 only SQL Server, MSDE and Oracle get their own lists, so postgresql
        // and DB2 take createAllIndex41, which has no unique basic_handle_index.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndex41SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return createAllIndex41Oracle;
        }
        else {
          return createAllIndex41;
        }
      }
      else if (dbVersion < 7300) {
        // From 7060 to 7299 the same three-way split applies, using the version-5 lists.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndex5SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return createAllIndex5Oracle;
        }
        else {
          return createAllIndex5;
        }
      }
      else {
        // The last band has no upper limit, and postgresql gets its own list again here.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndex6SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return createAllIndex6Oracle;
        }
        else if(dbProvider.equals("postgresql")) {
          return createAllIndex6PG;
        }
        else {
          // MySQL, DB2 and any unknown name get createAllIndex6.
          return createAllIndex6;
        }
      }
    }

    /**
     * Returns the two SQL Server full-text statements for SQLServer or MSDE and null for every
     * other provider, whatever the version. None of the lists that createIndexSQL returns contains
     * these statements, so building the full-text index on SQL Server takes this separate call.
     */
    public static String[] createSpecialFullTextIndexes(String dbProvider){
      
      if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
        return createSpecialFullTextIndexSQL;
      }
      
      // The method returns null rather than an empty array, so a for-each over the result throws
      // NullPointerException for Oracle, postgresql and every other provider.
      return null;
    }
  
    /**
     * Picks the index list that also covers nxscope, nxxml and the DWE_ tables. Version 0 is
     * tested before the bands, so it does not fall into the below-6054 band as it would in
     * createIndexSQL. For example, ("postgresql", 0) returns createAllIndex6PlusDralaPG, while
     * ("postgresql", 1) returns createAllIndexPGPlusDrala.
     */
    public static  String[] createAllIndexPlusDrala(String dbProvider,  int dbVersion) {
      if (dbVersion == 0) {
        // version 0 gets the newest index set
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          // The four version-0 returns repeat the four returns at the end of the method, so a
          // change to one group needs the same change in the other.
          return createAllIndex6PlusDralaSQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return createAllIndex6PlusDralaOracle;
        }
        else if(dbProvider.equals("postgresql")) {
          return createAllIndex6PlusDralaPG;
        }
        else {
          return createAllIndex6PlusDrala;
        }
      } else if (dbVersion < 6054) {
        // Below 6054, negative versions included, Oracle, SQLServer, MSDE, postgresql and DB2 each
        // get a list. This branch has no final else, so any other name, MySQL included, leaves the
        // if chain without returning and reaches the version-6 selection at the end of the method.
        if(dbProvider.equals("Oracle")) {
          return createAllIndexOraclePlusDrala;
        }
        else if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndexSQLPlusDrala;
        }
        else if(dbProvider.equals("postgresql")) {
          return createAllIndexPGPlusDrala;
        }
        else if(dbProvider.equals("DB2")) {
          return createAllIndexDB2PlusDrala;
        } 
      }
      else if (dbVersion < 7060) {
        // From 6054 to 7059 the provider is not examined, and every provider gets the single list
        // createAllIndex41PlusDrala.
        return createAllIndex41PlusDrala; 
      }
      else if (dbVersion < 7300)  {
        // From 7060 to 7299 the split is SQL Server and MSDE, then Oracle, then everything else.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return createAllIndex5PlusDralaSQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return createAllIndex5PlusDralaOracle;
        }
        else {
          return createAllIndex5PlusDrala;
        }
      }

      // Reached for version 7300 and up, and also by an unmatched provider below 6054. For
      // example, ("MySQL", 5000) is non-zero and below 6054, matches none of the five names in
      // that band, falls out of the if chain here, and returns createAllIndex6PlusDrala.
      if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
        return createAllIndex6PlusDralaSQL;
      }
      else if(dbProvider.equals("Oracle")) {
        return createAllIndex6PlusDralaOracle;
      }
      else if(dbProvider.equals("postgresql")) {
        return createAllIndex6PlusDralaPG;
      }
      else {
        return createAllIndex6PlusDrala;
      }
    }

    /**
     * Returns the createAllIndex41PlusDrala field, the same array that createAllIndexPlusDrala
     * gives for 6054 to 7059. It never reads dbProvider, so unlike the other selectors it accepts
     * null without throwing.
     */
    public static  String[] createAllIndex41PlusDrala(String dbProvider) { 
      return createAllIndex41PlusDrala;
    }

    /**
     * Picks the drop list that undoes createIndexSQL for the same provider and version, using the
     * same bands and the same provider tests except where noted below. For example, ("MySQL",
     * 7500) reaches the last band, fails the SQLServer, MSDE, Oracle and postgresql tests, and
     * returns dropAllIndex6MySQL, whose names match createAllIndex6.
     */
    public static  String[] dropIndexSQL(String dbProvider,  int dbVersion) {
      if (dbVersion < 6054) {
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return dropAllIndexSQL;
        }
        else if(dbProvider.equals("DB2")) {
          return dropAllIndexDB2;
        } 
        else if(dbProvider.equals("postgresql")) {
          return dropAllIndexPG;
        } else {
          // The default below 6054 is the Oracle list with bare names, and it drops the 12 indexes
          // of createAllIndex for Oracle and for any other unmatched provider.
          return dropAllIndexOracle;
        } 
      }
      else if (dbVersion < 7060) {
        // From 6054 to 7059, SQL Server and MSDE get table-qualified names, while the Oracle list
        // and the default list hold the same text in separate arrays.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return dropAllIndex41SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return dropAllIndex41Oracle;
        }
        else {
          return dropAllIndex41;
        }
      }
      else if (dbVersion < 7300) {
        // From 7060 to 7299 the split mirrors the version-5 split of createIndexSQL.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return dropAllIndex5SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return dropAllIndex5Oracle;
        }
        else {
          return dropAllIndex5;
        }
      }
      else {
        // From 7300 the drop side splits five ways, with MySQL getting its own list, while
        // createIndexSQL needs only four lists in this band.
        if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
          return dropAllIndex6SQL;
        }
        else if(dbProvider.equals("Oracle")) {
          return dropAllIndex6Oracle;
        }
        else if(dbProvider.equals("postgresql")) {
          return dropAllIndex6PG;
        }
        else if(dbProvider.equals("MySQL")) {
          return dropAllIndex6MySQL;
        }
        else {
          // DB2 and any unlisted provider get bare names.
          return dropAllIndex6DB2;
        } 
      }
    }
      
    /**
     * Returns the full-text drop statements only for the exact name SQLServer. MSDE, which
     * createSpecialFullTextIndexes also serves, gets null here, as does every other provider, so
     * callers must test the result for null before looping over it.
     */
    public static  String[] dropSpecialFullTextIndexes(String dbProvider) {
      if(dbProvider.equals("SQLServer")) {
        return dropSpecialFullTextIndexes;
      }
      else {
        return null;
      }
    }


    /**
     * Returns only the DSObject_table indexes for a provider and version. Unlike createIndexSQL,
     * it has a single band from 6054 to 7299, so ("Oracle", 6500) and ("SQLServer", 7200) both
     * return createDSObjectIndex41and5.
     */
    public static  String[] createDSObjectIndexSQL(String dbProvider,  int dbVersion){
      if (dbVersion < 6054) {
        if(dbProvider.equals("SQLServer")|| dbProvider.equals("MSDE")){
          return createDSObjectIndexSQL;
        } else if (dbProvider.equals("postgresql")) {
          return createDSObjectIndexPG;
        } else if (dbProvider.equals("DB2")) {
          return createDSObjectIndexDB2;
        } else {
          return createDSObjectIndex; // Oracle and the rest except PG
        }
      }
      else if (dbVersion < 7300) {
        // This band has no provider test, so every provider, SQL Server included, gets the
        // bare-name list, and only the drop side splits by dialect here.
        return createDSObjectIndex41and5;
      }
      else {
        // From 7300 only postgresql and Oracle, whose lists add the LOWER(User_username) index,
        // get lists of their own.
        if(dbProvider.equals("postgresql")) {
          return createDSObjectIndex6PG;
        }
        else {
          if (dbProvider.equals("Oracle")) {
            return createDSObjectIndex6Oracle;
          }
          else {
            // SQLServer, MSDE, MySQL, DB2 and any other name get createDSObjectIndex6.
            return createDSObjectIndex6;
          }
        }
      }
    }

    /**
     * Builds the statement that adds primary key DSobject_PK on DSObject_table(handle_id),
     * whatever the version. For SQL Server and MSDE it adds NONCLUSTERED, so the key is backed by
     * a nonclustered index and the table's clustered index is left free for other columns. Adding
     * the key fails if handle_id holds a duplicate or a NULL.
     */
    public static  String addDSObjectConstraint(String dbProvider) {
      if(dbProvider.equals("SQLServer") || dbProvider.equals("MSDE")){
	// new String makes a fresh String object on each call with the same text, so callers must
	// compare results with equals, not ==.
	return new String("ALTER TABLE DSObject_table ADD CONSTRAINT DSobject_PK PRIMARY KEY NONCLUSTERED (handle_id)");
      }
      // Every other provider, postgresql, Oracle, DB2 and MySQL included, gets the plain PRIMARY
      // KEY form.
      return new String("ALTER TABLE DSObject_table ADD CONSTRAINT DSobject_PK PRIMARY KEY(handle_id)");
    }

    /**
     * Removes the key that addDSObjectConstraint adds. The MySQL form drops the table's primary
     * key without naming it, and every other provider, SQL Server and MSDE included, drops it by
     * the name DSobject_PK, so that name must stay the same as in addDSObjectConstraint.
     */
    public static  String dropDSObjectConstraint(String dbProvider) {
      if(dbProvider.equals("MySQL")) {
        return new String("ALTER TABLE DSObject_table DROP PRIMARY KEY");
      }
      else {
        return new String("ALTER TABLE DSObject_table DROP CONSTRAINT DSobject_PK");
      }
    }

   /**
    * Returns the drop list that undoes createDSObjectIndexSQL for the same provider and version.
    * For example, ("postgresql", 7400) returns dropDSObjectIndex6PG, whose eleven names match
    * createDSObjectIndex6PG, DSObj_lookupUsers included.
    */
   public static  String[] dropDSObjectIndexSQL(String dbProvider, int dbVersion){
      // Below 6054 the four-way split is the same as on the create side, with one drop array for
      // each create array.
      if (dbVersion < 6054) {
        if(dbProvider.equals("SQLServer")|| dbProvider.equals("MSDE")){
          return dropDSObjectIndexSQL;
        } else if (dbProvider.equals("postgresql")) {
          return dropDSObjectIndexPG;
        } else if (dbProvider.equals("DB2")) {
          return dropDSObjectIndexDB2;
        } else {
          return dropDSObjectIndexOthers;
        }
      }
      else if (dbVersion < 7300) {
        // From 6054 to 7299 the create side returns one bare-name list for every provider, but SQL
        // Server and MSDE get table-qualified drops.
        if(dbProvider.equals("SQLServer")|| dbProvider.equals("MSDE")){
          return dropDSObjectIndex41SQL;
        } else {
          // Oracle, postgresql, DB2, MySQL and any other name take bare names in this band.
          return dropDSObjectIndex41;
        }
      }
      else {
        // From 7300, SQL Server uses table-qualified names and MySQL the "ON table" form. Oracle
        // and PG also drop DSObj_lookupUsers.
        if(dbProvider.equals("SQLServer")|| dbProvider.equals("MSDE")){
          return dropDSObjectIndex6SQL;
        } else if (dbProvider.equals("Oracle")) {
          return dropDSObjectIndex6Oracle;
        } else if (dbProvider.equals("postgresql")) {
          return dropDSObjectIndex6PG;
        } else if (dbProvider.equals("MySQL")) {
          return dropDSObjectIndex6MySQL;
        } else {
          // DB2 and any unknown name get this list.
          return dropDSObjectIndex6DB2;
        }
      }

	
    }
}
