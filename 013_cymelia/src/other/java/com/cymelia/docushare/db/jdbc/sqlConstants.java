/*
 * Holds fixed DDL statement lists for creating and dropping the indexes on DSObject_table,
 * ACL_table and Link_table, plus two public lists of table names. Four static selectors take a
 * provider name and return one of the private arrays. "SQLServer" and "MSDE" get sets with extra
 * DSObject_table indexes and drop statements written as table.index. The DSObject-only pair also
 * gives "postgresql" its own set, and any other name gets the default set. Each selector returns
 * the static array itself, so a change to a returned array is seen by every later caller.
 */
package com.cymelia.docushare.db.jdbc;

public class sqlConstants
{
	/**
	 * This class never reads this list or the one below; they are only exposed for other code.
	 */
	public static String[] newTables 	= {	"isDeleted_table"	};
	/**
	 * Both table lists are public and not final, so any code may replace or edit them.
	 */
	public static String[] upgradeForSureTables = {	"ACL_table",
													"Link_table",
													"DSObject_table",
													"CE_table",
													"NextID_table",
													"StringTable",
													"Class_Def_Table",
													"Propdesc_table",
													"PropColumnMap",
													"Linkdesc_table",
													"DSProp_table",
													"accessTable",
													"InstanceStringTable",
													"Class_Display_Sequence",
													"DWE_Max_Id",
													"DWE_Workflows",
													"DWE_Tasks",
													"DWE_Predecessors",
													"DWE_WF_Attributes",
													"DWE_Internal_WF_Attributes",							
													"DWE_Task_Attributes",
													"DWE_Internal_Task_Attributes",
													"DWE_Workflow_Documents",
													"DWE_Corr_Sets",
													"DWE_Corr_Tokens",
													"DWE_Subscriptions",
													"DWE_Delay_Timers",
													"DWE_Resources",
													"DWE_Organizations",
													"DWE_Org_Resources",
													"DWE_Roles",
													"DWE_Resource_Roles",
													"DWE_Resource_Attributes"
												};
												
	/**
	 * Default full set of 11 statements; dropAllIndexOthers drops the same 11 index names,
	 * unqualified.
	 */
	private static String[] createAllIndex =
		{
			"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
			"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
			"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
			"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
			"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
			"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
			"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
			"CREATE INDEX ACL_user_group_index on acl_table(user_group_index, user_group_class)",
			"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
			"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
			"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )"
		};

/**
 * The SQL Server/MSDE full set adds handle_indexes and isdeleted_index on DSObject_table but does
 * not create ACL_user_group_index.
 */
private static String[] createAllIndexSQL =
		{
			"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
			"CREATE INDEX handle_indexes ON DSObject_table(handle_index, handle_class)",
			"CREATE INDEX isdeleted_index ON DSObject_table(object_isdeleted)",
			"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
			"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
			"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
			"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
			"CREATE UNIQUE INDEX ACL_index_covered ON ACL_table ( handle_index, handle_class, user_group_index, user_group_class, searcher, reader, writer, manager, customPermissions )",
			"CREATE INDEX ACL_handle_id ON ACL_table( handle_id, Object_isDeleted  )",
			"CREATE INDEX Link_index ON Link_table ( source_index, source_class, linkType, destination_index, destination_class )",
			"CREATE INDEX Link_breadcrumb_index ON Link_table ( destination_index, destination_class )",
			"CREATE INDEX Link_id_index ON Link_table ( source_id, destination_id, linkType, source_isDeleted, destination_isDeleted )"
		};

	/**
	 * Default DSObject_table-only subset: the same five DSObject_table indexes as createAllIndex.
	 */
	private static String[] createDSObjectIndex =
		{
			"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
			"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
			"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
			"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
			"CREATE INDEX handle_id_index ON DSObject_table( handle_id )"
		};

/**
 * Adds a unique index on (handle_class, handle_index), so this statement fails if two rows already
 * share that pair.
 */
private static String[] createDSObjectIndexPG =
    {
      "CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
      "CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
      "CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
      "CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
      "CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
      "CREATE UNIQUE INDEX basic_handle_index ON DSObject_table( handle_class, handle_index )"
    };

	/**
	 * The trailing comma after the last entry is legal in a Java array initializer and adds no
	 * element, so this array holds seven statements.
	 */
	private static String[] createDSObjectIndexSQL =
		{
			"CREATE INDEX LookupUser_index ON DSObject_table ( User_username, domain_name )",
			"CREATE INDEX handle_indexes ON DSObject_table(handle_index, handle_class)",
			"CREATE INDEX isdeleted_index ON DSObject_table(object_isdeleted)",
			"CREATE INDEX isRootElement_index ON DSObject_table ( Object_isRootElement )",
			"CREATE INDEX Stats_index ON DSObject_table ( handle_class )",
			"CREATE INDEX Webdav_index ON DSObject_table ( Object_webdav_title )",
			"CREATE INDEX handle_id_index ON DSObject_table( handle_id )",
		};

	/**
	 * Uses the table.index form for DROP INDEX, which SQL Server requires, unlike the unqualified
	 * names in the other drop lists.
	 */
	private static String[] dropAllIndexSQL =
		{
			"DROP INDEX DSObject_table.LookupUser_index",
			"DROP INDEX DSObject_table.isRootElement_index",
			"DROP INDEX DSObject_table.Stats_index",
			"DROP INDEX DSObject_table.Webdav_index",
			"DROP INDEX DSObject_table.handle_id_index",
			"DROP INDEX DSObject_table.handle_indexes",
			"DROP INDEX DSObject_table.isdeleted_index",
			"DROP INDEX ACL_table.ACL_handle_id",
			"DROP INDEX ACL_table.ACL_index_covered",		
			"DROP INDEX ACL_table.ACL_user_group_index",
			"DROP INDEX Link_table.Link_index",
			"DROP INDEX Link_table.Link_breadcrumb_index",
			"DROP INDEX Link_table.Link_id_index"
		};
	
	private static String[] dropAllIndexOthers =
		{
			"DROP INDEX LookupUser_index",
			"DROP INDEX isRootElement_index",
			"DROP INDEX Stats_index",
			"DROP INDEX Webdav_index",
			"DROP INDEX handle_id_index",
			"DROP INDEX ACL_index_covered",
			"DROP INDEX ACL_handle_id",
			"DROP INDEX ACL_user_group_index",
			"DROP INDEX Link_index",
			"DROP INDEX Link_breadcrumb_index",
			"DROP INDEX Link_id_index"
		};
		

	/**
	 * Drops exactly the seven indexes created by createDSObjectIndexSQL; the trailing comma again
	 * adds no element.
	 */
	private static String[] dropDSObjectIndexSQL =
		{
			"DROP INDEX DSObject_table.LookupUser_index",
			"DROP INDEX DSObject_table.isRootElement_index",
			"DROP INDEX DSObject_table.Stats_index",
			"DROP INDEX DSObject_table.Webdav_index",
			"DROP INDEX DSObject_table.handle_id_index",
			"DROP INDEX DSObject_table.handle_indexes",
			"DROP INDEX DSObject_table.isdeleted_index",
		};

/**
 * Names the same six indexes that createDSObjectIndexPG creates, including basic_handle_index.
 */
private static String[] dropDSObjectIndexPG =
    {
      "DROP INDEX LookupUser_index",
      "DROP INDEX isRootElement_index",
      "DROP INDEX Stats_index",
      "DROP INDEX Webdav_index",
      "DROP INDEX handle_id_index",
      "DROP INDEX basic_handle_index"
    };

	/**
	 * Names the same five indexes that createDSObjectIndex creates.
	 */
	private static String[] dropDSObjectIndexOthers =
		{
			"DROP INDEX LookupUser_index",
			"DROP INDEX isRootElement_index",
			"DROP INDEX Stats_index",
			"DROP INDEX Webdav_index",
			"DROP INDEX handle_id_index"
		};

	/**
	 * Matching is exact and case-sensitive, and a null name throws NullPointerException. There is
	 * no PostgreSQL branch here: createIndexSQL("MSDE") returns createAllIndexSQL, while
	 * createIndexSQL("postgresql") falls through to createAllIndex.
	 */
	public static String[] createIndexSQL(String providerName)
	{
		if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
		{
			return createAllIndexSQL;
		}

		return createAllIndex;
	}

	/**
	 * Uses the same two-way choice as createIndexSQL, so "postgresql" and any unrecognized name
	 * get the unqualified dropAllIndexOthers.
	 */
	public static String[] dropIndexSQL(String providerName)
	{
		if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
		{
			return dropAllIndexSQL;
		}

		return dropAllIndexOthers;
	}

	/**
	 * Three-way choice. For example, "SQLServer" yields 7 statements, "postgresql" yields 6 (the
	 * five common ones plus the unique index), and "oracle" or any other name yields the five
	 * common ones.
	 */
	public static String[] createDSObjectIndexSQL(String providerName)
	{
		if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
		{
			return createDSObjectIndexSQL;
		}
        else if (providerName.equals("postgresql"))
		{
          return createDSObjectIndexPG;
		}
		else
		{
          return createDSObjectIndex;
		}
	}

	/**
	 * Mirrors createDSObjectIndexSQL branch for branch, so each provider drops the same index
	 * names its create list made.
	 */
	public static String[] dropDSObjectIndexSQL(String providerName)
	{
		if (providerName.equals("SQLServer") || providerName.equals("MSDE"))
		{
			return dropDSObjectIndexSQL;
		}
        else if (providerName.equals("postgresql"))
		{
          return dropDSObjectIndexPG;
		}
		else
		{
          return dropDSObjectIndexOthers;
		}
	}
}
