/*
 * Turns a SQL string into a tree of BaseSQLTreeNode objects by recursive descent over tokens from
 * a BaseSQLScanner. It recognises selects, inserts, updates, deletes, CREATE TABLE and JDBC-style
 * brace escapes, and falls back to flat "unknown" nodes for anything else. The parse and match
 * methods share one protocol: each records scanner.scanPosition, tries to match, leaves its
 * subtree in the shared field nodeSubParse and returns true; on failure most of them rewind the
 * scanner, null nodeSubParse and return false, so callers can try alternatives in order. The bits
 * of processLevel decide which constructs are attempted, escapeTranslator decides how each escape
 * is rewritten, and sqlProcessor is told about insert, update and FOR-clause parts as they are
 * found. Since nodeSubParse, scanner and tableInfo are instance state, one instance can serve only
 * one parse at a time.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilVectorUnsynced;

import java.sql.SQLException;

final class BaseSQLParser
{
    private static String footprint =
	"$Revision:   3.29.1.0  $";

    // makes null value explicit in constructor
    private BaseEscapeTranslator escapeTranslator  = null;

    /**
     * Bit flags tested throughout: 1 enables parameter tokens, 2 brace escapes, 4
     * select/insert/update/delete parsing, 8 structured predicates, and 0x10 table references and
     * join keywords. parseSQL also treats the exact values 0 and 1 specially.
     */
    private int              processLevel;        // indicates what sys objects to parse

    // hook into Base classes that are processing the tree
    protected  BaseSQL        sqlProcessor;     // SQL interpreter
    protected  BaseExceptions exceptions;

    /**
     * Result register shared by every parse and match method. Each sets it to the subtree it
     * built, or to null, just before returning, so a caller must read or attach it before making
     * another call that overwrites it.
     */
    private BaseSQLTreeNode nodeSubParse;
    /**
     * When true, parseInsertStatement accepts INSERT without INTO, e.g. "INSERT t VALUES (1)".
     */
    private boolean          intoIsOptional     = false;

    BaseSQLTreeNode nodeUpdateTable;
    /**
     * List of Object[2] entries {qualified-name node, correlation-name node or null}, filled by
     * parseTableReference while bit 0x10 is set. parseQueryExpression creates it for the outermost
     * select. Callers that backtrack cut it back with setSize to the size recorded before their
     * attempt.
     */
    UtilVectorUnsynced tableInfo;
    /**
     * Set on entry to parseOuterJoinEscape and cleared on exit. While it is true,
     * lookAheadForVerboseJoinOutsideOJEscape returns false, so tables inside the escape are not
     * skipped from tableInfo because of a following join word.
     */
    boolean     parsingOJEscape; // set while parsing is coming
				 // from an outer join escape

    BaseSQLScanner scanner; 

    /**
     * No escape translator and process level 1, so parse returns one unknown statement for the
     * whole SQL. Only parameter markers and parenthesized groups get their own nodes.
     */
    public BaseSQLParser()
    {
	processLevel =
	    1;
    }

    /**
     * With a null escapeTranslator every escape code maps to level 0, except 8208 when bit 0x10 is
     * set, and braces are never taken as comment delimiters.
     */
    public BaseSQLParser(BaseEscapeTranslator escapeTranslator,
			 int processLevel)
    {
	this.escapeTranslator =
	    escapeTranslator;
	this.processLevel     =
	    processLevel;
    }

// this constructor allows for treating an into clause as optional.

    public BaseSQLParser(BaseEscapeTranslator escapeTranslator,
			 int processLevel,
			 boolean intoIsOptional)
    {
	this.escapeTranslator =
	    escapeTranslator;
	this.processLevel     =
	    processLevel;
	this.intoIsOptional   =
	    intoIsOptional;
    }
	

    /**
     * Must be called before parsing a select with a FOR UPDATE or FOR READ ONLY clause, because
     * parseForClause calls sqlProcessor without a null check. The insert and update paths skip
     * their callbacks when sqlProcessor is null.
     */
    void setUp(BaseSQL sqlProcessor,
	       BaseExceptions exceptions)
    {
	this.sqlProcessor =
	    sqlProcessor;
	this.exceptions          =
	    exceptions;
    }

    /**
     * Allocates a fresh scanner on each call, so scanPosition offsets are relative to this sql
     * string. A single-quote character and openStringEscape are passed to scanner.setup. The root
     * comes from parseSQL, or is a single 1016 node holding the whole text if parseSQL reports
     * failure.
     */
    public BaseSQLTreeNode parse(String sql,
				 char openStringEscape)
	throws SQLException
    {
	BaseSQLTreeNode root =
	    null;

	// allocate scanner
	scanner =
	    new BaseSQLScanner();
	scanner.setup(sql,
		      '\'',
		      openStringEscape);

	// drop the initial white space
	tossLeadingWhiteSpace();
	if (parseSQL())
	{
	    // parse successful; return tree
	    root =
		nodeSubParse;
	}
	else
	{
	    // parse unsuccessful; return unparsible sql node
	    root =
		new BaseSQLTreeNode(1016,
				sql);
	}

	return root;
    }
    
    /**
     * Consumes whitespace and comment tokens at the start and then drops the nodes built for them.
     * They never appear in the tree, and the first statement begins at a significant token.
     */
    private void tossLeadingWhiteSpace()
	throws SQLException
    {
	matchWhiteSpaceOrComment();
	nodeSubParse =
	    null;
    }
	
    /**
     * Builds the 1001 root. Level 0 wraps the raw SQL without scanning; exactly 1 parses one
     * unknown statement; any other value parses a statement list. For example 0x1F takes the
     * statement-list branch while 1 does not, although both have bit 1 set.
     */
    private boolean parseSQL()
	throws SQLException
    {
	boolean sql_parsed =
	    false;
	nodeSubParse =
	    null;

	BaseSQLTreeNode newNode =
	    null;
	newNode =
	    new BaseSQLTreeNode(1001);
	if (processLevel ==
	    0)
	{
	    // no parsing - just return sql as unknown token
	    BaseSQLTreeNode child_node =
		new BaseSQLTreeNode(1006);
	    // Uses scanner.getSQL(), so the tree holds the text unchanged, whitespace and comments
	    // included.
	    child_node.setNextChild(
		new BaseSQLTreeNode(1016,
				    scanner.getSQL()));
	    newNode.setNextChild(child_node);
	    nodeSubParse =
		newNode;
	    sql_parsed =
		true;
	}
	else if (processLevel ==
		 1)
	{
	    // call parse statement
	    if (parseUnknownStatement())
	    {
		// grand statements -> statement -> unknown -> unparsable 
		newNode.setNextChild(nodeSubParse);
		// parseUnknownStatement always returns true, so at level 1 this branch always runs.
		nodeSubParse =
		    newNode;
		sql_parsed =
		    true;
	    }
	}
	else
	{
	    // call parse statement list
	    parseStatementList();
	    
	    // grand statements -> statement
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;
	    sql_parsed =
		true;
	}

	if (!sql_parsed)
	{
	    // indicate no parse
	    nodeSubParse =
		null;
	}

	// return whether statement was success
	return sql_parsed;

    }

    /**
     * Tries each statement form at the same start position. Each specific form rewinds the scanner
     * on failure, so the next one sees the same tokens. parseUnknownStatement cannot fail, so this
     * method always returns true and wraps the winning form in a 1002 node.
     */
    private boolean parseStatement()
	throws SQLException
    {
	boolean statement_parsed =
	    false;
	// CREATE is attempted at any process level that reaches here. Select, insert, update and
	// delete return false at once unless processLevel enables them.
	nodeSubParse =
	    null;

	// try select, insert, update, create and delete;
	// if all the others fail, choose unknown
	if (parseSelectStatement() ||
	    parseInsertStatement() ||
	    parseUpdateStatement() ||
	    parseCreateStatement() ||
	    parseDeleteStatement() ||
	    parseUnknownStatement())
	{
	    // Reached for every call, because the last alternative always matches.
	    BaseSQLTreeNode newNode =
		null;
	    newNode =
		new BaseSQLTreeNode(1002);
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;

	    statement_parsed =
		true;
	}

	if (!statement_parsed)
	{
	    nodeSubParse =
		null;
	}
	return statement_parsed;
    }

    /**
     * Collects statements as a sibling chain headed by the first statement's 1002 node, each
     * followed by its separator result. The loop ends only once the end-of-statement token is
     * matched.
     */
    private void parseStatementList()
	throws SQLException
    {
	boolean terminal_parsed =
	    false;
	nodeSubParse =
	    null;

	boolean loop =
	    true;
	BaseSQLTreeNode newNode =
	    null;

	while (loop)
	{
	    if (parseStatement())
	    {
		// statement parsed
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    newNode.addNextSibling(nodeSubParse);
		}
		
		// now look for semicolon terminal
		if (parseStatementSeparator())
		{
		    // Appends the 1015 separator node, or null when no semicolon followed; the next
		    // statement is chained after it.
		    newNode.addNextSibling(nodeSubParse);

		    // look for end of statements terminal
		    if (matchEndOfStatementTerminal())
		    {
			// The end node joins the chain too, so the last sibling of a finished list is that end
			// node.
			newNode.addNextSibling(nodeSubParse);
			terminal_parsed =
			    true;
			loop =
			    false;
		    }
		}
	    }
	    else
	    {
		// look for end of statements terminal
		if (matchEndOfStatementTerminal())
		{
		    terminal_parsed =
			true;
		    loop =
			false;
		}
	    }
	}

	if (terminal_parsed)
	{

	    nodeSubParse =
		newNode;
	}
	else
	{
	    nodeSubParse =
		null;
	}
    }

    /**
     * Semicolons are optional between statements. The method always returns true, leaving a 1015
     * node wrapping the semicolon when one is present and null otherwise.
     */
    private boolean parseStatementSeparator()
	throws SQLException
    {
	boolean separator_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchSemicolonTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1015);
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;
	}
	
	// return true even if semicolon isn't there
	separator_parsed =
	    true;
	
	return separator_parsed;
    }

    /**
     * Parses CREATE TABLE followed by any run of tokens with allowKeywords true. Reserved words
     * such as DEFAULT or SET inside the column definitions therefore do not end the statement
     * early. This form is not gated by processLevel.
     */
    private boolean parseCreateStatement()
	throws SQLException
    {
	boolean createstatement_parsed =
	    false;
	nodeSubParse =
	    null;

	// Saved so that a CREATE not followed by TABLE, or with nothing after it, leaves the scanner
	// where parseStatement expects it for the next alternative.
	int nodeStart =
	    scanner.scanPosition;

	// parse createtable keyword
	if (matchCreateTable())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1039);

	    // parse next part as almost anything
	    newNode.setNextChild(nodeSubParse);
	    if (parseAlmostAnything(true,
				    true,
				    null))
	    {
		newNode.setNextChild(nodeSubParse);

		nodeSubParse =
		    newNode;
		createstatement_parsed =
		    true;
	    }
	}


	if (!createstatement_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return createstatement_parsed;
    }

    /**
     * A select is a query expression followed by optional ORDER BY and FOR clauses. Both return
     * true when their keyword is absent, so only a malformed ORDER BY or FOR makes the whole
     * select fail and rewind.
     */
    private boolean parseSelectStatement()
	throws SQLException
    {
	boolean selectstatement_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// now get select statement components
	if (parseQueryExpression())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1003);
	    newNode.setNextChild(nodeSubParse);

	    if (parseOrderByClause())
	    {
		newNode.setNextChild(nodeSubParse);

		if (parseForClause())
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		    selectstatement_parsed =
			true;
		}
	    }

	}
	
	if (!selectstatement_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
	
	return selectstatement_parsed;
    }

    /**
     * Builds a 1022 node whose children are SELECT, the list, FROM, WHERE, GROUP BY, HAVING and an
     * optional set operation, in that order. The gate admits selects when bit 4 is set, or when
     * bit 2 is set and the outer join escape needs level 2. For example 0x12 passes, because
     * getEscapeTranslationNeeded returns 2 for 8208 whenever bit 0x10 is set; 2 alone with no
     * translator gets 0 and returns false.
     */
    private boolean parseQueryExpression()
	throws SQLException
    {
	// called from parseselectstatement, parsesetoperationlastpart,
	// parsesubquery and parseinsertsubquery

	// check if select statements should be parsed;
	// if no system objects should be found, return false
       	if ((processLevel &
	     4 ) == 0)
	{
	    // not parsing system objects
	    if ((processLevel &
		 2 ) != 0)
	    {
		// check if there are outer joins to parse
		boolean search_for_outer_joins =
		    false;
		if (getEscapeTranslationNeeded(
			8208)
		    == 2)
		{
		    search_for_outer_joins =
			true;
		}	
		if (!search_for_outer_joins)
		    return false;
	    }
	    else
	    {
		// parsing nothing 
		return false;
	    }
	}

	// at this point we really are going to parse system objects

	boolean queryexpression_parsed =
	    false;
	nodeSubParse =
	    null;

	int table_info_size = 0;


	// find select terminal
	UtilVectorUnsynced temp_table_info =
	    null;
	// Failure here does not rewind the scanner. parseSelectStatement, parseSubQuery and
	// parseInsertSubQuery restore it around this call.
	if (matchSelectTerminal())
	{
	    // initial table node for sql processor
	    if ((processLevel &
		 0x10 ) != 0)
	    {

		// Only the outermost select creates the list. The same object is kept in temp_table_info
		// and put back on success.
		if (tableInfo == null)
		{
		    tableInfo =
			new UtilVectorUnsynced();
		    temp_table_info =
			tableInfo;
		}
		else
		{
		    // nested select: keep the outer list to restore on success
		    // and parse this select without one
		    temp_table_info =
			tableInfo;
		    // tableInfo is null while this inner select's clauses are parsed, so its table
		    // references are never appended to the outer list object. That list is restored from
		    // temp_table_info on success.
		    tableInfo =
			null;
		}
	    }

	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1022);

	    newNode.setNextChild(nodeSubParse);

	    // The select list is taken as almost anything, so it stops at FROM, which
	    // matchIdentifierOrUnknownKeyword refuses as a reserved word.
	    if (parseList())
	    {
		newNode.setNextChild(nodeSubParse);

		if (parseFromClause())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    if (parseWhereClause())
		    {
			newNode.setNextChild(nodeSubParse);
			
			if (parseGroupByClause())
			{
			    newNode.setNextChild(nodeSubParse);

			    if (parseHavingClause())
			    {
				newNode.setNextChild(nodeSubParse);
			
				// FROM, WHERE, GROUP BY, HAVING and the set operation each succeed when their
				// keyword is absent. "SELECT a" parses with null children for the missing clauses,
				// except WHERE, which yields an empty 1009 node.
				if (parseSetOperation())
				{
				    newNode.setNextChild(nodeSubParse);
			    
				    nodeSubParse =
					newNode;
				    queryexpression_parsed =
					true;
				}
			    }
			}
		    }
		}
	    }
	}

	// On success tableInfo points back to the list that was current before this select. When bit
	// 0x10 is clear, temp_table_info is null and tableInfo becomes null.
	if (queryexpression_parsed)
	{
	    // don't erase this
	    tableInfo =
		temp_table_info;
	}
	else
	{
	    nodeSubParse =
		null;
	}

	return queryexpression_parsed;
    }

    /**
     * DELETE [FROM] name [WHERE ...] as a 1048 node. FROM is optional and the WHERE clause
     * succeeds when absent, so "DELETE t" and "DELETE FROM t WHERE x = 1" both parse.
     */
    private boolean parseDeleteStatement()
	throws SQLException
    {
	// only parsed when system objects are parsed
       	if ((processLevel &
	     4 ) == 0)
	{
	    return false;
	}

	// at this point we really are going to parse system objects

	boolean deletestatement_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get initial delete keyword
	if (matchDeleteTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1048);
	    newNode.setNextChild(nodeSubParse);

	    // optional from keyword
	    if (matchFromTerminal())
		newNode.setNextChild(nodeSubParse);

	    // get table name
	    if (parseQualifiedName())
	    {
		newNode.setNextChild(nodeSubParse);

		// allow parse of where clause
		if (parseWhereClause())
		{
		    newNode.setNextChild(nodeSubParse);

		    nodeSubParse =
			newNode;
		    deletestatement_parsed =
			true;
		}
	    }
	}

	if (!deletestatement_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
	
	return deletestatement_parsed;
    }

    /**
     * INSERT [INTO] name [alias] [(columns)] followed by VALUES (...), a query, or DEFAULT VALUES,
     * as a 1004 node. The table, column and value subtrees are also passed to sqlProcessor as each
     * is matched.
     */
    private boolean parseInsertStatement()
	throws SQLException
    {
	// only parsed when system objects are parsed
       	if ((processLevel &
	     4 ) == 0)
	{
	    return false;
	}

	// at this point we really are going to parse system objects

	boolean insertstatement_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchInsertTerminal())
	{

	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1004);
	    newNode.setNextChild(nodeSubParse);

	    // Absent INTO is accepted only when intoIsOptional is set; in that case nothing is
	    // attached for it.
	    boolean matchedInto = matchIntoTerminal();

	    if (matchedInto || intoIsOptional) {
		if (matchedInto)
		    newNode.setNextChild(nodeSubParse);

		if (parseQualifiedName())
		{
		    // get destination branch
		    if (sqlProcessor !=
			null)
		    {
			// Called before the alias check, so addToUpdateTableNode below always acts on the name
			// given here.
			sqlProcessor.setUpdateTableNode(nodeSubParse);
		    }
		    newNode.setNextChild(nodeSubParse);

		    // catch unkeyword as table alias.
		    if (matchIdentifierOrUnknownKeyword(false))
		    {
			// The alias node goes only to sqlProcessor and is not attached under the insert node.
			// VALUES and DEFAULT are reserved, so "INSERT INTO t VALUES (1)" does not take VALUES
			// as an alias.
			if (sqlProcessor != null)
			{
			    sqlProcessor.addToUpdateTableNode(nodeSubParse);
			}
		    }
		    
		    // parseColumnList always succeeds. Without parentheses, the names node passed to
		    // sqlProcessor is null.
		    if ((parseColumnList()))
		    {
			// get names branch
			if (sqlProcessor !=
			    null)
			{
			    sqlProcessor.setUpdateNamesNode(nodeSubParse);
			}
			newNode.setNextChild(nodeSubParse);
			
			// The three tails are tried in order at the same position: VALUES with a parenthesized
			// list, then a query (parenthesized or bare), then DEFAULT VALUES. If VALUES matches
			// but no parenthesized list follows, the others are not tried and the whole insert
			// rewinds to nodeStart.
			if (matchValuesTerminal())
			{
			    newNode.setNextChild(nodeSubParse);
			    
			    if (parseParenthesizedExpression())
			    {
				// get values branch
				if (sqlProcessor !=
				    null)
				{
				    sqlProcessor.setUpdateValuesNode(nodeSubParse);
				}
				newNode.setNextChild(nodeSubParse);
				
				nodeSubParse =
				    newNode;
				
				insertstatement_parsed =
				    true;
			    }
			}
			else if (parseInsertSubQuery())
			{
			    newNode.setNextChild(nodeSubParse);
			    nodeSubParse =
				newNode;
			    insertstatement_parsed =
				true;
			}
			else if (matchDefaultTerminal())
			{
			    newNode.setNextChild(nodeSubParse);
			    
			    if (matchValuesTerminal())
			    {
				newNode.setNextChild(nodeSubParse);
		    
				nodeSubParse =
				    newNode;
		    
				insertstatement_parsed =
				    true;
			    }
			    
			}
			
		    }
		}
	    }
	}

	if (!insertstatement_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return insertstatement_parsed;
    }

    /**
     * UPDATE name [alias] SET list [WHERE ...] as a 1005 node. For "UPDATE t x SET a = 1 WHERE b =
     * 2", the alias x goes to sqlProcessor and "a = 1" becomes the name-values node. The SET list
     * stops at the reserved WHERE, so the rest becomes the WHERE clause.
     */
    private boolean parseUpdateStatement()
	throws SQLException
    {
	// only parsed when system objects are parsed
       	if ((processLevel &
	     4 ) == 0)
	{
	    return false;
	}

	// at this point we really are going to parse system objects

	boolean updatestatement_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchUpdateTerminal())
	{

	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1005);
	    newNode.setNextChild(nodeSubParse);

	    // parse table name
	    if ((parseQualifiedName()))
	    {
		if (sqlProcessor != null)
		{
		    sqlProcessor.setUpdateTableNode(nodeSubParse);
		}
		newNode.setNextChild(nodeSubParse);

		boolean set_parsed =
		    false;

		if (matchSetTerminal())
		{
		    set_parsed =
			true;
		}
		// check for a table alias before set
		else
		{
		    // When SET is not next, nodeSubParse holds the null left by the failed SET match, so
		    // nothing is attached before the alias attempt.
		    newNode.setNextChild(nodeSubParse);
			
		    // catch unkeyword as table alias.
		    if (matchIdentifierOrUnknownKeyword(false))
		    {
			// As in the insert path, the alias is handed to sqlProcessor but not attached to the
			// update node.
			if (sqlProcessor != null)
			{
			    sqlProcessor.addToUpdateTableNode(nodeSubParse);
			}
			
			if (matchSetTerminal())
			{
			    set_parsed =
				true;
			}
		    }
		}

		if (set_parsed)
		{
		    newNode.setNextChild(nodeSubParse);

		    if (parseList())
		    {
			// name values branch
			if (sqlProcessor != null)
			{
			    sqlProcessor.setUpdateNameValuesNode(nodeSubParse);
			}
	    
			newNode.setNextChild(nodeSubParse);
			    
			if (parseWhereClause())
			{
			    newNode.setNextChild(nodeSubParse);
		    
			    nodeSubParse =
				newNode;
		    
			    updatestatement_parsed =
				true;
			}
		    }
		}
	    }
	}

	if (!updatestatement_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return updatestatement_parsed;
    }


    /**
     * Matches a name followed by any number of ". name" or ": name" parts, and allows consecutive
     * separators as in "a..b"; every token is hung under one 1016 node. A separator not followed
     * by a name fails the whole name. This method does not rewind, so callers that need it restore
     * scanPosition themselves.
     */
    private boolean parseQualifiedName()
	throws SQLException
    {
	boolean qualifiedname_parsed =
	    false;

	if (matchIdentifierOrUnknownKeyword(false))
	{
	    // found name; now try to get ".name"

	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    boolean loop =
		true;
	    while (loop)
	    {
		if (matchDotTerminal() ||
		    matchColonTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    // loop in case of multiple .
		    while (matchDotTerminal() ||
			   matchColonTerminal())
		    {
			newNode.setNextChild(nodeSubParse);
		    }

		    // table name qualifier can contain identifier or
		    // unknown words
		    if (matchIdentifierOrUnknownKeyword(false))
		    {
			newNode.setNextChild(nodeSubParse);
		    }
		    else
		    {
			loop =
			    false;
			qualifiedname_parsed =
			    false;
		    }
		}
		else
		{
		    // absorb a trailing ; together with the token after it
		    if (matchSemicolonTerminal())
		    {
			// For "t;x" the name node holds t, the semicolon and x; matchAnyToken takes the
			// following token whatever its type.
			newNode.setNextChild(nodeSubParse);
			
			matchAnyToken();
			newNode.setNextChild(nodeSubParse);
		    }

		    loop =
			false;
		    qualifiedname_parsed =
			true;
		}

	    }
	    if (qualifiedname_parsed)
	    {
		nodeSubParse =
		    newNode;
	    }
	}

	if (!qualifiedname_parsed)
	    nodeSubParse =
		null;

	return qualifiedname_parsed;

    }

    /**
     * Always succeeds and wraps the components in a 1006 node. This makes it the catch-all in
     * parseStatement and the only path at level 1.
     */
    private boolean parseUnknownStatement()
	throws SQLException
    {
	boolean unknown_parsed =
	    false;
	nodeSubParse =
	    null;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1006);

	parseUnknownStatementComponents();
	newNode.setNextChild(nodeSubParse);

	unknown_parsed =
	    true;

	nodeSubParse =
	    newNode;

	return unknown_parsed;
    }

    /**
     * Consumes everything up to the end-of-statement token as a flat sibling chain. Plain text
     * runs come from matchAlmostAnyTokens; parameters, escapes and parenthesized groups become
     * their own subtrees. At level 1, "UPDATE t SET a = ? WHERE b = ?" gives text, parameter,
     * text, parameter, end node. Semicolons are not stop tokens, so later statements stay in the
     * same run.
     */
    private void parseUnknownStatementComponents()
	throws SQLException
    {
	boolean loop =
	    true;
	nodeSubParse =
	    null;
	BaseSQLTreeNode newNode =
	    null;

	// Tail of the chain so far: each new piece is added after it, and the tail then moves to that
	// piece. newNode stays the head and is what the caller receives.
	BaseSQLTreeNode rightNode =
	    null;

	while (loop)
	{
	    // stop at parameter, open brace, open paren and comma tokens
	    int [] tokens =
		{
		    8,
		    10,
		    11,
		    1
		};
	    if (matchAlmostAnyTokens(tokens))
	    {
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    if (rightNode == null)
		    {
			newNode.addNextSibling(nodeSubParse);
		    }
		    else
		    {
			rightNode.addNextSibling(nodeSubParse);
		    }
		    rightNode =
			nodeSubParse;
		    
		}
		// reset node left by match any tokens
		// that is already in tree
		nodeSubParse =
		    null;
	    }			

	    // Checked after every run, so input that ends right after plain text finishes here, with
	    // the end node appended as the last sibling.
	    if (matchEndOfStatementTerminal())
	    {
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    if (rightNode == null)
		    {
			newNode.addNextSibling(nodeSubParse);
		    }
		    else
		    {
			rightNode.addNextSibling(nodeSubParse);
		    }
		    rightNode =
			nodeSubParse;
		}
		nodeSubParse =
		    newNode;
		loop =
		    false;
	    }
	    else if (matchParameterTerminal() ||
		     parseEscape())
	    {
		// Parameters and escapes each become one node in the chain. parseEscape fails at once
		// unless bit 2 is set, and parameters need bit 1.
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    if (rightNode == null)
		    {
			newNode.addNextSibling(nodeSubParse);
		    }
		    else
		    {
			rightNode.addNextSibling(nodeSubParse);
		    }
		    rightNode =
			nodeSubParse;
		}
	    }
	    else if (parseParenthesizedExpression())
	    {
		// A parenthesized group stays one subtree even when it contains commas or nested
		// parentheses.
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    if (rightNode == null)
		    {
			newNode.addNextSibling(nodeSubParse);
		    }
		    else
		    {
			rightNode.addNextSibling(nodeSubParse);
		    }
		    rightNode =
			nodeSubParse;
		}
	    }
	    else
	    {
		// A token that stopped the run but fits none of the branches above, such as a comma or a
		// brace that starts no recognised escape, is taken on its own.
		matchAnyToken();
		if (newNode == null)
		{
		    newNode =
			nodeSubParse;
		}
		else
		{
		    if (rightNode == null)
		    {
			newNode.addNextSibling(nodeSubParse);
		    }
		    else
		    {
			rightNode.addNextSibling(nodeSubParse);
		    }
		    rightNode =
			nodeSubParse;
		}
	    }
	}
    }

    /**
     * Wraps an almost-anything run in a 1014 node. It is used for select lists, SET lists, FOR
     * UPDATE OF lists and the flat FROM fallback. It fails only when the first token cannot be
     * taken at all, as in "SELECT FROM t".
     */
    private boolean parseList()
	throws SQLException
    {
	boolean list_parsed =
	    false;
	nodeSubParse =
	    null;

	if (parseAlmostAnything(true,
				false,
				null))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1014);
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;

	    list_parsed =
		true;
	}

	if (!list_parsed)
	    nodeSubParse =
		null;

	return list_parsed;
    }


    /**
     * Handles an optional FROM clause as a 1008 node. With bit 0x10 it tries an outer join escape,
     * then a structured table-reference list; otherwise, or if both fail, the text up to the next
     * clause keyword is taken as a flat list. With no FROM at all it succeeds with nodeSubParse
     * null.
     */
    private boolean parseFromClause()
	throws SQLException
    {
	boolean fromclause_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchFromTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1008);

	    // Size before the structured attempt, so entries added by a failed attempt can be
	    // discarded.
	    int table_info_size = 0;
	    if (tableInfo != null)
	    {
	       table_info_size = tableInfo.size();
	    }

	    newNode.setNextChild(nodeSubParse);

	    // Without bit 0x10 no structured attempt is made and tableInfo is left untouched.
	    if ((processLevel &
		 0x10 ) != 0)
	    {
		if (parseOuterJoinEscape()
		    ||
		    parseTableReference()
		    )
					 
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;

		    fromclause_parsed =
			true;
		}
		

	    }
	    
	    if (!fromclause_parsed)
	    {
		
		// Drops entries a failed structured attempt may have appended; the flat fallback records
		// no tables.
		if (tableInfo != null)
		{
		    tableInfo.setSize(table_info_size);
		}

		// The flat list ends at WHERE, GROUP, ORDER and other reserved words, so the remaining
		// clauses are still parsed structurally.
		if (parseList())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    nodeSubParse =
			newNode;
		    
		    fromclause_parsed =
			true;
		}
	    }

	}
	else
	{
	    fromclause_parsed =
		true;
	}

	if (!fromclause_parsed)
	    nodeSubParse =
		null;

	return fromclause_parsed;
    }

    /**
     * Unlike the other optional clauses, a missing WHERE still succeeds with an empty 1009 node
     * rather than null.
     */
    private boolean parseWhereClause()
	throws SQLException
    {
	boolean whereclause_parsed =
	    false;
	nodeSubParse =
	    null;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1009);

	if (matchWhereTerminal())
	{
	    
	    newNode.setNextChild(nodeSubParse);

	    if (parsePredicate())
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;

		whereclause_parsed =
		    true;
	    }
	}
	else
	{
	    nodeSubParse =
		newNode;

	    whereclause_parsed =
		true;
	}


	if (!whereclause_parsed)
	    nodeSubParse =
		null;

	return whereclause_parsed;
    }

    /**
     * Returns a 1041 node over an optional NOT, one predicate form and an optional rest (a truth
     * test or an AND/OR chain). Without bit 8, or when no form fits, it rewinds and takes the text
     * as a flat almost-anything run. That run still ends at reserved words such as GROUP or ORDER.
     */
    private boolean parsePredicate()
	throws SQLException
    {
	// parses a search condition when predicate parsing is enabled;
	// otherwise, or on failure, takes it as almost anything
	
	boolean predicate_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1041);

	if ( ( processLevel &
	       8 )
	     != 0 )
	{
	    // predicate can begin optionally with a not
	    if (matchNotTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
	    }

	    // For "a = 1 AND b = 2", the predicate type takes "a = 1" and stops at AND, which is
	    // reserved while bit 8 is set. parseRestOfPredicate then takes AND and recurses on "b =
	    // 2".
	    if (parsePredicateType())
	    {
		newNode.setNextChild(nodeSubParse);
		
		// expect more predicates or end
		predicate_parsed =
		    true;
		
		// A rest that fails does not undo the predicate already matched; predicate_parsed stays
		// true.
		if (parseRestOfPredicate())
		{
		    newNode.setNextChild(nodeSubParse);
		}
	    }
	    else
	    {
		// The optional NOT was consumed before parsePredicateType failed, so this rewind also
		// gives it back before the parenthesized attempt.
		scanner.scanPosition =
		    nodeStart;
		
		predicate_parsed =
		    false;
		// check for ( predicate ) handling
		if (matchLeftParenTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    // Recursive, so "(a = 1 OR (b = 2))" nests one 1041 node per parenthesis level.
		    if (parsePredicate())
		    {
			newNode.setNextChild(nodeSubParse);
			if (matchRightParenTerminal())
			{
			    predicate_parsed =
				true;
			    newNode.setNextChild(nodeSubParse);
			    
			    if (parseRestOfPredicate())
			    {
				newNode.setNextChild(nodeSubParse);
			    }
			}
		    }
		}
	    }
	}

	if (!predicate_parsed)
	{
	    scanner.scanPosition =
		nodeStart;

	    // just return string as unknown
	    if (parseAlmostAnything(true,
				    false,
				    null))
	    {
		// The flat fallback's nodes are left directly in nodeSubParse, without the 1041 wrapper.
		predicate_parsed =
		    true;
	    }
	    else
	    {
		// return to original place in case of failure
		scanner.scanPosition =
		    nodeStart;
	    }
	}
	else
	    nodeSubParse =
		newNode;

	return predicate_parsed;
    }

    /**
     * Optional tail after a predicate: an IS [NOT] TRUE/FALSE/UNKNOWN test, then optionally AND or
     * OR with another full predicate. The recursion nests chains to the right: "p1 AND p2 OR p3"
     * becomes p1 with a rest holding AND and p2, and p2's own rest holds OR and p3. Returns false
     * when neither part is present.
     */
    private boolean parseRestOfPredicate()
	throws  SQLException
    {
	boolean restofpredicate_parsed =
	    false;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1016);

	// optionally parse parts of a truth value
	if (parseTruthPart())
	{
	    newNode.setNextChild(nodeSubParse);
	    restofpredicate_parsed =
		true;
	}

	// an and/or must be followed by another predicate
	if (matchAndTerminal() ||
	    matchOrTerminal())
	{
	    newNode.setNextChild(nodeSubParse);
	    
	    // An AND or OR without a following predicate makes the rest fail even when a truth part
	    // matched.
	    if (parsePredicate())
	    {
		newNode.setNextChild(nodeSubParse);
		restofpredicate_parsed =
		    true;
	    }
	    else
		restofpredicate_parsed =
		    false;

	}

	if (restofpredicate_parsed)
	    nodeSubParse =
		newNode;
	else
	    nodeSubParse =
		null;

	return restofpredicate_parsed;
    }

    // handles is [not] true / false / unknown
    private boolean parseTruthPart()
	throws SQLException
    {
	boolean truthpart_parsed =
	    false;

	// Restored on failure, so a lone IS followed by something other than TRUE, FALSE or UNKNOWN is
	// left unconsumed.
	int nodeStart =
	    scanner.scanPosition;
	
	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1016);

	// optionally parse parts of a truth value
	if (matchIsTerminal())
	{
	    newNode.setNextChild(nodeSubParse);
	    
	    if (matchNotTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
	    }
	    
	    if (matchTrueTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		truthpart_parsed =
		    true;
	    }
	    else if (matchFalseTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		truthpart_parsed =
		    true;
	    }
	    else if (matchUnknownTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		truthpart_parsed =
		    true;
	    }
	}

	if (truthpart_parsed)
	{
	    nodeSubParse =
		newNode;
	}
	else
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return truthpart_parsed;
    }

    /**
     * Tries comparison, BETWEEN, IN, LIKE and IS NULL in that order, rewinding between attempts,
     * and wraps the first success in a 1042 node. The order matters because each left operand is
     * an almost-anything run. For "x BETWEEN 1 AND 5", the comparison attempt takes "x BETWEEN 1"
     * as its left side and finds no comparison operator, so it fails; only then does the BETWEEN
     * form match.
     */
    private boolean parsePredicateType()
	throws SQLException
    {
	boolean predicatetype_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1042);

	if (parseComparisonPredicate())
	{
	    newNode.setNextChild(nodeSubParse);
	    predicatetype_parsed =
		true;
	}
	else
	{
	    scanner.scanPosition =
		nodeStart;

	    if (parseBetweenPredicate())
	    {
		newNode.setNextChild(nodeSubParse);
		predicatetype_parsed =
		    true;
		
	    }
	    else
	    {
		scanner.scanPosition =
		    nodeStart;

		if (parseInPredicate())
		{
		    newNode.setNextChild(nodeSubParse);
		    predicatetype_parsed =
			true;
		    
		}
		else
		{
		    scanner.scanPosition =
			nodeStart;

		    // LIKE and IS NULL are tried with no rewind between them, but parseLikePredicate
		    // restores the scanner itself on failure.
		    if (parseLikePredicate())
		    {
			newNode.setNextChild(nodeSubParse);
			predicatetype_parsed =
			    true;
			
		    }
		    else if (parseNullPredicate())
		    {
			newNode.setNextChild(nodeSubParse);
			predicatetype_parsed =
			    true;
		    }

		}

	    }

	}

	if (!predicatetype_parsed)
	    scanner.scanPosition =
		nodeStart;
	else
	    nodeSubParse =
		newNode;

	return predicatetype_parsed;
    }

    /**
     * Builds a 1016 node over the left value, IS, optional NOT and NULL. "x IS NOT 5" fails and
     * rewinds because NULL is required.
     */
    private boolean parseNullPredicate()
	throws SQLException
    {
	boolean nullpredicate_parsed =
	    false;
	// values expression stops at "is".
	// follows the syntax of column_name IS [NOT] NULL
	int nodeStart =
	    scanner.scanPosition;

	Object [] stopKeywords =
	    {
		"is"
	    };
	BaseSQLTreeNode newNode =
	    null;	    

	if (parseValueExpression(stopKeywords))
	{
	    newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    if (matchIsTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		if (matchNotTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		}
		if (matchNullTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    nullpredicate_parsed =
			true;
		}

	    }

	}
	if (nullpredicate_parsed)
	{
	    nodeSubParse =
		newNode;
	}
	else
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
	return nullpredicate_parsed;
    }

    /**
     * left op right as a 1043 node. The left side stops at the first comparison or equals token.
     * The right side stops at a closing parenthesis or at any token the run cannot take, such as a
     * reserved AND or OR. For "a = 2 OR b = 3" the node holds "a", "=" and "2".
     */
    private boolean parseComparisonPredicate()
	throws SQLException
    {
	boolean comparisonpredicate_parsed =
	    false;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    null;

	// stop at compare and equal operator tokens
	Object [] stopKeywords1 =
	    new Object[2];
	stopKeywords1[0] =
	    new Integer(3);
	stopKeywords1[1] =
	    new Integer(7);

	if (parseValueExpression(stopKeywords1))
	{
	    newNode =
		new BaseSQLTreeNode(1043);
	    newNode.setNextChild(nodeSubParse);

	    if (matchCompareOpTerminal())
	    {
		newNode.setNextChild(nodeSubParse);

		// stop at close paren token
		Object [] stopKeywords2 =
		    {
			new Integer(13)
		    };

		// The close parenthesis is only peeked by the stop check, so it remains for the caller,
		// such as the matchRightParenTerminal in parsePredicate's parenthesized branch.
		if (parseValueExpression(stopKeywords2))
		{
		    newNode.setNextChild(nodeSubParse);
		    comparisonpredicate_parsed =
			true;
		}
	    }
	    nodeSubParse =
		newNode;
	}
	
	if (!comparisonpredicate_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}
	
	return comparisonpredicate_parsed;
    }

    /**
     * x [NOT] BETWEEN low AND high as a 1044 node. The low bound stops at AND as a stop keyword,
     * so "x BETWEEN 1 AND 5" splits into x, BETWEEN, 1, AND and 5.
     */
    private boolean parseBetweenPredicate()
	throws SQLException
    {
	boolean betweenpredicate_parsed =
	    false;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    null;

	Object [] stopKeywords =
	    {
		"not",
		"between"
	    };

	// The left side stops at NOT or BETWEEN, so the optional NOT can be matched next.
	if (parseValueExpression(stopKeywords))
	{
	    newNode =
		new BaseSQLTreeNode(1044);
	    newNode.setNextChild(nodeSubParse);

	    // optional not
	    if (matchNotTerminal())
		newNode.setNextChild(nodeSubParse);
	    

	    if (matchBetweenTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
	    
		Object [] stopKeywords1 =
		    {
			"and"
		    };

		if (parseValueExpression(stopKeywords1))
		{
		    newNode.setNextChild(nodeSubParse);

		    if (matchAndTerminal())
		    {
			newNode.setNextChild(nodeSubParse);

			// stop at close paren token
			Object [] stopKeywords2 =
			    {
				new Integer(13)
			    };

			if (parseValueExpression(stopKeywords2))
			{
			    newNode.setNextChild(nodeSubParse);
		    
			    betweenpredicate_parsed =
				true;
			    nodeSubParse =
				newNode;
			}
		    }
		} 
	    }
	}

	if (!betweenpredicate_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	
	return betweenpredicate_parsed;
    }

    /**
     * x [NOT] IN followed by a subquery or a parenthesized value list, as a 1045 node. The
     * subquery is tried first. Otherwise items are parsed one by one with commas and ')' as stops,
     * so "x IN (1, 2)" yields a 1007 node holding "(", 1, ",", 2 and ")".
     */
    private boolean parseInPredicate()
	throws SQLException
    {
	boolean inpredicate_parsed =
	    false;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    null;
	
	Object [] stopKeywords =
	    {
		"in",
		"not"
	    };

	if (parseValueExpression(stopKeywords))
	{
	    newNode =
		new BaseSQLTreeNode(1045);
	    newNode.setNextChild(nodeSubParse);

	    // optional not
	    if (matchNotTerminal())
		newNode.setNextChild(nodeSubParse);
	    

	    if (matchInTerminal())
	    {
		newNode.setNextChild(nodeSubParse);

		// check for parse possibility
		if (!parseSubQuery())
		{
		    if (matchLeftParenTerminal())
		    {
			// put parens in node tree
			BaseSQLTreeNode node =
			    new BaseSQLTreeNode(1007);
			newNode.setNextChild(node);

			node.setNextChild(nodeSubParse);
			
			// stop at comma and close paren tokens
			Object [] stopKeywords1 =
			    {
				new Integer(1),
				new Integer(13)
			    };

			// Set before the loop; any item not followed by a comma or a closing parenthesis
			// clears it and ends the loop.
			boolean loop_back =
			    true;
			inpredicate_parsed =
			    true;
			while (loop_back)
			{
			    if (parseValueExpression(stopKeywords1))
			    {
				node.setNextChild(nodeSubParse);
				if (matchCommaTerminal())
				{
				    node.setNextChild(nodeSubParse);
				}
				else if (matchRightParenTerminal())
				{
				    node.setNextChild(nodeSubParse);
				    loop_back =
					false;
				}
				else
				{
				    loop_back =
					false;
				    inpredicate_parsed =
					false;
				}
			    }
			    else
			    {
				loop_back =
				    false;
				inpredicate_parsed =
				    false;
			    }
			}

			
		    }
		}
		else
		{
		    newNode.setNextChild(nodeSubParse);
		    inpredicate_parsed =
			true;
		}

	    }

	}

	if (!inpredicate_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    
	}
	else
	    nodeSubParse =
		newNode;

	return inpredicate_parsed;
    }

    /**
     * x [NOT] LIKE pattern [ESCAPE c] as a 1046 node. The pattern stops at ESCAPE or a closing
     * parenthesis, and the predicate succeeds with or without the ESCAPE part.
     */
    private boolean parseLikePredicate()
	throws SQLException
    {
	boolean likepredicate_parsed =
	    false;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    null;
	
	Object [] stopKeywords1 =
	    {
		"like",
		"not"
	    };
	if (parseValueExpression(stopKeywords1))
	{
	    newNode =
		new BaseSQLTreeNode(1046);
	    newNode.setNextChild(nodeSubParse);

	    // optional not
	    if (matchNotTerminal())
		newNode.setNextChild(nodeSubParse);

	    if (matchLikeTerminal())
	    {
		newNode.setNextChild(nodeSubParse);

		// stop at escape keyword or close paren token
		Object [] stopKeywords2=
		    {
			"escape",
			new Integer(13)
		    };
		if (parseValueExpression(stopKeywords2))
		{
		    newNode.setNextChild(nodeSubParse);
		
		    if (matchEscapeTerminal())
		    {
			newNode.setNextChild(nodeSubParse);
		    
			// The escape character is whatever single token follows ESCAPE, of any type.
			matchAnyToken();
			newNode.setNextChild(nodeSubParse);
		    }
	    
		    likepredicate_parsed =
			true;
		}
	    }
	}

	if (likepredicate_parsed)
	{
	    nodeSubParse =
		newNode;
	}
	else
	{
	    scanner.scanPosition =
		nodeStart;
	}

	return likepredicate_parsed;
    }

    /**
     * Wraps a required almost-anything run in a 1047 node. Each stop entry is either an Integer
     * token type or a String keyword, and stops are only peeked, never consumed. A stop at the
     * very first token still counts as success with no content; for example, a comparison whose
     * text starts with "=" gets an empty left side.
     */
    private boolean parseValueExpression(Object [] stopKeywords)
	throws SQLException
    {
	// like parse unknown except that it stops
	// when one of the stop keywords or token types
	// is encountered

	boolean valueexpression_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1047);

	if (parseAlmostAnything(true,
				false,
				stopKeywords))
	{
	    newNode.setNextChild(nodeSubParse);

	    valueexpression_parsed =
		true;
	}
	
	if (!valueexpression_parsed)
	    scanner.scanPosition =
		nodeStart;
	else
	    nodeSubParse =
		newNode;

	return valueexpression_parsed;
    }


    /**
     * Optional GROUP BY followed by a flat run, as a 1010 node; if absent, it succeeds with null.
     */
    private boolean parseGroupByClause()
	throws SQLException
    {
	boolean groupbyclause_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchGroupBy())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1010);
	    newNode.setNextChild(nodeSubParse);

	    if (parseAlmostAnything(true,
				    false,
				    null))
	    {
		newNode.setNextChild(nodeSubParse);
		
		nodeSubParse =
		    newNode;
		groupbyclause_parsed =
		    true;
	    }
	}
	else
	{
	    groupbyclause_parsed =
		true;
	}

	if (!groupbyclause_parsed)
	    nodeSubParse =
		null;

	return groupbyclause_parsed;
    }
	

    /**
     * Optional HAVING with a predicate, as a 1013 node; if absent, it succeeds with null.
     */
    private boolean parseHavingClause()
	throws SQLException
    {
	boolean havingclause_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchHavingTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1013);
	    
	    newNode.setNextChild(nodeSubParse);
	    
	    if (parsePredicate())
	    {
		
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		havingclause_parsed =
		    true;
	    }
	}
	else
	{
	    havingclause_parsed =
		true;
	}

	if (!havingclause_parsed)
	    nodeSubParse =
		null;

	return havingclause_parsed;
    }

    /**
     * Optional FOR UPDATE [OF list] or FOR READ ONLY, as a 1040 node, reported to sqlProcessor
     * through hasForUpdate or hasForReadOnly. A FOR not followed by either form fails and rewinds,
     * which makes the enclosing select fail.
     */
    private boolean parseForClause()
	throws SQLException
    {
	boolean forclause_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// check for for
	if (matchForTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1040);

	    newNode.setNextChild(nodeSubParse);
	    
	    // check for for update
	    if (matchUpdateTerminal())
	    {
		newNode.setNextChild(nodeSubParse);

		// check for of
		if (matchOfTerminal())
		{
		    newNode.setNextChild(nodeSubParse);

		    //now parse list
		    if (parseList())
		    {
			newNode.setNextChild(nodeSubParse);

			nodeSubParse =
			    newNode;
			forclause_parsed =
			    true;
			// Called only after the whole clause matched, so a FOR UPDATE OF with no list after it
			// reports nothing.
			sqlProcessor.hasForUpdate(true);
			
		    }
		}
		else
		{
		    // forclause containing only for update
		    nodeSubParse =
			newNode;
		    // FOR UPDATE without OF; a token after UPDATE that is not OF is left for later.
		    sqlProcessor.hasForUpdate(true);
		    forclause_parsed =
			true;
		}
	    }

	    // check for read only
	    else if (matchReadTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
			
		if (matchOnlyTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    nodeSubParse =
			newNode;
		    
		    sqlProcessor.hasForReadOnly(true);
		    forclause_parsed =
			true;
		}
	    }
	}
	else
	{
	    forclause_parsed =
		true;
	}

	if (!forclause_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return forclause_parsed;
    }


    /**
     * Optional set operator (UNION, INTERSECT or EXCEPT) followed by optional ALL, optional
     * CORRESPONDING [BY (...)] and the right-hand query, as a 1011 node; if absent, it succeeds
     * with null. The right-hand query recurses through parseQueryExpression, so "A UNION B UNION
     * C" nests the second operation inside B's node.
     */
    private boolean parseSetOperation()
	throws SQLException
    {
	boolean setoperation_parsed =
	    false;
	nodeSubParse =
	    null;

	if (parseSetOperator())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1011);
	    
	    newNode.setNextChild(nodeSubParse);

	    if (parseAllPart())
	    {
		
		newNode.setNextChild(nodeSubParse);

		// get correspoding clause
		if (parseCorrespondingClause())
		{
		    newNode.setNextChild(nodeSubParse);

		    if (parseSetOperationLastPart())
		    {
			newNode.setNextChild(nodeSubParse);
			nodeSubParse =
			    newNode;
			setoperation_parsed =
			    true;
		    }
		}
	    }
	}
	else
	{
	    setoperation_parsed =
		true;
	}

	if (!setoperation_parsed)
	    nodeSubParse =
		null;

	return setoperation_parsed;
    }


    /**
     * CORRESPONDING with an optional BY list; without the keyword it succeeds with null.
     */
    private boolean parseCorrespondingClause()
	throws SQLException
    {
	boolean correspondingclause_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchCorrespondingTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    if (parseByPart())
	    {
		newNode.setNextChild(nodeSubParse);

		nodeSubParse =
		    newNode;
		correspondingclause_parsed =
		    true;
	    }
	}
	else
	    correspondingclause_parsed =
		true;
	

	if (!correspondingclause_parsed)
	    nodeSubParse =
		null;

	return correspondingclause_parsed;
    }

    /**
     * BY followed by a parenthesized column list. Without BY it succeeds with null; a BY without a
     * valid parenthesized list fails.
     */
    private boolean parseByPart()
	throws SQLException
    {
	boolean bypart_parsed =
	    false;
	nodeSubParse =
	    null;

	if (matchByTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);
	    
	    if (parseParenthesizedExpression())
	    {
		newNode.setNextChild(nodeSubParse);

		nodeSubParse =
		    newNode;
		bypart_parsed =
		    true;
	    }
	}
	else
	{
	    nodeSubParse =
		null;
	    bypart_parsed =
		true;
	}

	if (!bypart_parsed)
	    nodeSubParse =
		null;
	
	return bypart_parsed;
    }

    /**
     * Prefers a full query expression after the set operator and falls back to a flat run wrapped
     * in 1016. "UNION (SELECT b FROM u)" takes the fallback, and the subquery matcher inside it
     * still builds a query tree for the parenthesized part.
     */
    private boolean parseSetOperationLastPart()
	throws SQLException
    {
	boolean setoperationlastpart_parsed =
	    false;
	nodeSubParse =
	    null;

	// has top priority
	if (parseQueryExpression())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    nodeSubParse =
		newNode;
	    setoperationlastpart_parsed =
		true;
	}

	// then other sql
	else if (parseAlmostAnything(true,
				     false,
				     null))
				       
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;
	    setoperationlastpart_parsed =
		true;
	}

	if (!setoperationlastpart_parsed)
	    nodeSubParse =
		null;

	return setoperationlastpart_parsed;
    }

    /**
     * Optional ORDER BY with a flat run after it, as a 1012 node; if absent, it succeeds with
     * null.
     */
    private boolean parseOrderByClause()
	throws SQLException
    {
	boolean orderbyclause_parsed =
	    false;
	nodeSubParse =
	    null;

	// parse order by as almost anything
	if (matchOrderByTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1012);
	    newNode.setNextChild(nodeSubParse);

	    if (parseAlmostAnything(true,
				    false,
				    null))
	    {
		newNode.setNextChild(nodeSubParse);
		
		nodeSubParse =
		    newNode;
		orderbyclause_parsed =
		    true;
	    }
	}
	else
	{
	    orderbyclause_parsed =
		true;
	}

	if (!orderbyclause_parsed)
	    nodeSubParse =
		null;

	return orderbyclause_parsed;
    }


    /**
     * Never fails. ALL is wrapped in a 1016 node when present; otherwise nodeSubParse is null.
     */
    private boolean parseAllPart()
	throws SQLException
    {
	boolean allpart_parsed =
	    false;

	// the all keyword is optional

	nodeSubParse =
	    null;

	if (matchAllTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    nodeSubParse =
		newNode;
	    allpart_parsed =
		true;
	}
	else
	    allpart_parsed =
		true;
	

	if (!allpart_parsed)
	    nodeSubParse =
		null;

	return allpart_parsed;
    }

    /**
     * Optional parenthesized column list for INSERT. It never fails, and leaves null when the next
     * token is not an opening parenthesis.
     */
    private boolean parseColumnList()
	throws SQLException
    {
	boolean columnlist_parsed =
	    false;
	nodeSubParse =
	    null;
	if (parseParenthesizedExpression())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);
	    
	    nodeSubParse =
		newNode;
	    columnlist_parsed =
		true;
	}
	else
	    columnlist_parsed =
		true;
	
	if (!columnlist_parsed)
	    nodeSubParse =
		null;

	return columnlist_parsed;
    }

    /**
     * Leaves the matched keyword's own 1016 node in nodeSubParse. The three keywords are tried in
     * order, and the first match wins.
     */
    private boolean parseSetOperator()
	throws SQLException
    {
	boolean setoperator_parsed =
	    false;
	nodeSubParse =
	    null;

	// set operator is flat, so no node is made for it;
	// the matched keyword is left in nodeSubParse

	if (matchUnionTerminal())
	{
	    setoperator_parsed =
		true;
	}
	else if (matchIntersectTerminal())
	{
	    setoperator_parsed =
		true;
	}
	else if (matchExceptTerminal())
	{
	    setoperator_parsed =
		true;
	}
	else
	    nodeSubParse =
		null;

	if (!setoperator_parsed)
	    nodeSubParse =
		null;

	// and return state of parse
	return setoperator_parsed;
    }

    // admits null or stop keywords; with required false an empty
    // match succeeds, allowKeywords lets reserved words pass as identifiers
    private boolean parseAlmostAnything(
	boolean required,
	boolean allowKeywords,
	Object [] stopKeywords)
	throws SQLException
    {
	boolean almostanything_parsed =
	    false;
	nodeSubParse =
	    null;

	BaseSQLTreeNode leftNode =
	    null;

	boolean loop =
	    true;

	// Set once a stop entry matches. The loop then ends without consuming anything more, so the
	// stop token remains for the caller.
	boolean match_prevented =
	    false;
	while (loop)
	{
	    nodeSubParse =
		null;

	    // Stop entries are checked before any matcher on every iteration, so a stop wins even over
	    // a token a matcher could take. Each check is a look-ahead that leaves the scanner where
	    // it was.
	    if (stopKeywords != null)
	    {
		for (int i = 0;
		     i < stopKeywords.length;
		     ++i)
		{
		    if (stopKeywords[i] instanceof Integer)
		    {
			if (matchTerminal( ((Integer) stopKeywords[i]).intValue(),
					   1016,
					   true ))
			{
			    loop =
				false;
			    match_prevented =
				true;
			    almostanything_parsed =
				true;
			}
		    }
		    else
		    {
			if (matchKeywordTerminal((String)stopKeywords[i],
						 true))
			{
			    loop =
				false;
			    match_prevented =
				true;
			    almostanything_parsed =
				true;
			}
		    }
		}
	    }
	    // only do this part if there wasn't a stop match
	    if (!match_prevented)
	    {
		// The first matcher that succeeds supplies the next piece, and the order matters where
		// matchers overlap. parseSubQuery runs before parseParenthesizedExpression, so "(SELECT a
		// FROM t)" gets a query tree rather than flat text. Reserved words fail
		// matchIdentifierOrUnknownKeyword unless allowKeywords is true; since nothing else takes
		// them, they end the run.
		if (matchIdentifierOrUnknownKeyword(allowKeywords)
		    ||
		    matchDotTerminal()
		    ||
		    matchColonTerminal()
		    ||
		    matchUnknownTokenTerminal()	
		    || 
		    matchStringLiteralTerminal()
		    || 
		    parseEscape()
		    ||
		    matchParameterTerminal()
		    ||
		    matchCommaTerminal()
		    ||           // need for all in (select * from...)
		    matchCompareOpTerminal()
		    ||
		    matchEqualOperatorTerminal()
		    ||
		    parseSubQuery()
		    ||  // parse subquery as part of string
		    parseParenthesizedExpression()  // parse paren expression as almost anything
		    )
		{
		    // Later pieces are chained as siblings after the first, which is the head returned in
		    // nodeSubParse.
		    if (leftNode ==
			null)
		    {
			leftNode =
			    nodeSubParse;
		    }
		    else
			leftNode.addNextSibling(nodeSubParse);

		    almostanything_parsed =
			true;
		}
		else
		{
		    // With required false, stopping on an unmatched token still succeeds. With required
		    // true, success needs an earlier match or a stop entry, so an unmatched first token
		    // makes the method fail.
		    if (!required)
		    {
			nodeSubParse =
			    null;
			almostanything_parsed =
			    true;
		    }
		    loop =
			false;
		}
	    }
	}

	if (!almostanything_parsed)
	{
	    nodeSubParse =
		null;
	}
	else
	{
	    // Null when a stop entry ended the run before anything was matched.
	    nodeSubParse =
		leftNode;
	}

	return almostanything_parsed;

    }

    /**
     * "(" contents ")" as a 1007 node whose children are the open-paren node, with the contents
     * hung beneath it, and the close-paren node. Contents are optional and may include reserved
     * words, so "()" and "(a, DEFAULT)" both match. A missing ')' fails and rewinds to nodeStart.
     */
    private boolean parseParenthesizedExpression()
	throws SQLException
    {
	boolean parenthesizedexpression_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchLeftParenTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1007);
	    newNode.setNextChild(nodeSubParse);
	    // contents hang below the open paren node
	    BaseSQLTreeNode actualNode =
		nodeSubParse;

	    if (parseAlmostAnything(false,
				    true,
				    null))
	    {
		// The contents become a child of the open-paren token node rather than of the 1007 node.
		actualNode.setNextChild(nodeSubParse);
		if (matchRightParenTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		    parenthesizedexpression_parsed =
			true;
		}
	    }
	}

	
	    
	if (!parenthesizedexpression_parsed)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
	return parenthesizedexpression_parsed;
    }

    /**
     * Same shape as parseParenthesizedExpression, but the contents must be a query expression and
     * so fall under the same processLevel gate. "(a, b)" fails here and rewinds.
     */
    private boolean parseSubQuery()
	throws SQLException
    {
	boolean subquery_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchLeftParenTerminal())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1007);
	    newNode.setNextChild(nodeSubParse);
	    // contents hang below the open paren node
	    BaseSQLTreeNode actualNode =
		nodeSubParse;

	    if (parseQueryExpression())
	    {
		actualNode.setNextChild(nodeSubParse);
		if (matchRightParenTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		    subquery_parsed =
			true;
		}
	    }
	}

	if (!subquery_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return subquery_parsed;
    }

    /**
     * Accepts the query of INSERT ... SELECT either inside parentheses, as a 1007 node, or bare,
     * in which case the 1022 query node itself is returned. Either way, failure rewinds to
     * nodeStart.
     */
    private boolean parseInsertSubQuery()
	throws SQLException
    {
	boolean insert_subquery_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchLeftParenTerminal())
	{

	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1007);
	    newNode.setNextChild(nodeSubParse);
	    BaseSQLTreeNode actualNode =
		nodeSubParse;

	    if (parseQueryExpression())
	    {
		actualNode.setNextChild(nodeSubParse);
		if (matchRightParenTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		    insert_subquery_parsed =
			true;
		}
	    }
	}
	else if (parseQueryExpression())
	{
	    insert_subquery_parsed =
		true;
	}

	if (!insert_subquery_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return insert_subquery_parsed;
    }


    /**
     * Enabled only by bit 2. A '{' is first matched only to confirm that an escape starts here.
     * The scanner is then put back so each escape parser below can match the brace itself with its
     * own translation level. If none accepts it, the method fails and leaves the brace for the
     * caller.
     */
    private boolean parseEscape()
	throws SQLException
    {
	boolean escape_parsed =
	    false;
	nodeSubParse =
	    null;

	// escapes are only parsed when escape parsing is enabled
	if ( ( processLevel &
	       2 )
	     == 0 )
	{
	    return false;
	}


	int nodeStart =
	    scanner.scanPosition;

	if (matchLeftBraceTerminal(0))
	{
	    // it's an escape so reset the node pointer to before the brace
	    scanner.scanPosition =
		nodeStart;

	    // Order matters: the call escape checks for "? =" before CALL, and the brace-comment
	    // fallback comes last so any recognised escape keyword takes precedence.
	    if (parseCallEscape()
		||
		parseFunctionEscape()
		||
		parseOuterJoinEscape()
		||
		parseTimeEscape()
		||
		parseDateEscape()
		||
		parseTimestampEscape()
		||
		parseEscapeEscape()
		||
		(
		 // is brace allowed as comment symbol?
		 supportBraceAsCommentSymbol()
		 
		 &&
		 parseCommentInBrace()
		 )
		)
		escape_parsed =
		true;
	    
	    
	    if (!escape_parsed)
	    {
		scanner.scanPosition =
		    nodeStart;
	
		nodeSubParse =
		    null;
	    }
	}
	else
	{
	    scanner.scanPosition =
		nodeStart;
	}

	return escape_parsed;
    }

    /**
     * Handles "{t '...'}" using the translation level for escape code 8193. The brace and the T
     * keyword are matched at that level so they can be blanked; the literal and the closing brace
     * are left to parseRemainingStringLiteralEscape.
     */
    private boolean  parseTimeEscape()
	throws SQLException
    {
	boolean timeescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8193);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8193);
	    newNode.setNextChild(nodeSubParse);

	    if (matchTTerminal(translationNeeded))
	    {
		newNode.setNextChild(nodeSubParse);
		
		// When the level is not 2, parseRemainingStringLiteralEscape changes newNode's type to
		// 1016 before it is returned here.
		if (parseRemainingStringLiteralEscape(newNode,
						      translationNeeded))
		{
		    nodeSubParse =
			newNode;
		    timeescape_parsed =
			true;
		}
	    }
	}

	// handle false return as standard
	if (!timeescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return timeescape_parsed;
    }


    /**
     * Same pattern as parseTimeEscape, with the D keyword and escape code 8194.
     */
    private boolean parseDateEscape()
	throws SQLException
    {
	boolean dateescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8194);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8194);
	    newNode.setNextChild(nodeSubParse);

	    if (matchDTerminal(translationNeeded))
	    {
	 	newNode.setNextChild(nodeSubParse);

		if (parseRemainingStringLiteralEscape(newNode,
						      translationNeeded))
		{
		    nodeSubParse =
			newNode;
		    dateescape_parsed =
			true;
		}
	    }
	}

	// handle false return as standard
	if (!dateescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}
	return dateescape_parsed;
    }


    /**
     * Same pattern as parseTimeEscape, with the TS keyword and escape code 8196.
     */
    private boolean parseTimestampEscape()
	throws SQLException
    {
	boolean timestampescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8196);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8196);
	    newNode.setNextChild(nodeSubParse);

	    if (matchTsTerminal(translationNeeded))
	    {
		newNode.setNextChild(nodeSubParse);

		if (parseRemainingStringLiteralEscape(newNode,
						      translationNeeded))
		{
		    nodeSubParse =
			newNode;
		    timestampescape_parsed =
			true;
		}
	    }
	}

	// handle false return as standard
	if (!timestampescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return timestampescape_parsed;
    }

    /**
     * Same pattern for "{escape '...'}" with escape code 8212. Unlike the others, the ESCAPE
     * keyword is never blanked, since matchEscapeTerminal takes no translation level.
     */
    private boolean parseEscapeEscape()
	throws SQLException
    {
	boolean escapeescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8212);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8212);
	    newNode.setNextChild(nodeSubParse);

	    if (matchEscapeTerminal())
	    {
		newNode.setNextChild(nodeSubParse);

		if (parseRemainingStringLiteralEscape(newNode,
						      translationNeeded))
		{
		    nodeSubParse =
			newNode;
		    escapeescape_parsed =
			true;
		}
	    }
	}

	// handle false return as standard
	if (!escapeescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return escapeescape_parsed;
    }

    /**
     * At level 2 the rest must be exactly one string literal and a closing brace, both attached to
     * newNode. At any other level the rest of the escape is copied raw by parseRestOfEscape and
     * newNode is retyped 1016, so that path cannot fail.
     */
    private boolean parseRemainingStringLiteralEscape(
		BaseSQLTreeNode newNode,
		int translationNeeded)
		throws SQLException
    {
	boolean stringliteralescape_parsed =
	    false;

	nodeSubParse =
	    null;
	int nodeStart =
	    scanner.scanPosition;
	
	// now string literal
	if (translationNeeded ==
	    2)
	{
	    if (matchStringLiteralTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		
		if (matchRightBraceTerminal(translationNeeded))
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    stringliteralescape_parsed =
			true;
		}
	    }
	}
	else
	{
	    // no translation requested; add sql as unknown
	    parseRestOfEscape(translationNeeded);
	    newNode.setNextChild(nodeSubParse);

	    newNode.type =
		1016;
	    stringliteralescape_parsed =
		true;
	}

	if (!stringliteralescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return stringliteralescape_parsed;

    }

    /**
     * "{fn name(args)}" with escape code 8200, as an 8200 node. At level 2 the function name, an
     * optional argument list and the closing brace are parsed. At other levels the rest is copied
     * raw and the node becomes 1016.
     */
    private boolean parseFunctionEscape()
	throws SQLException
    {
	boolean functionescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8200);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8200);
	    newNode.setNextChild(nodeSubParse);

	    if (matchFnTerminal(translationNeeded))
	    {
		newNode.setNextChild(nodeSubParse);
		
		if (translationNeeded ==
		    2)
		{
		    // The function-name node's type comes from
		    // BaseFunctionEscape.validateScalarFunctionName rather than being fixed.
		    if (matchScalarFunctionNameTerminal())
		    {
			newNode.setNextChild(nodeSubParse);
			
			if (parseEscapeParameterList())
			{
			    newNode.setNextChild(nodeSubParse);
			    if (matchRightBraceTerminal(translationNeeded))
			    {
				newNode.setNextChild(nodeSubParse);
				nodeSubParse =
				    newNode;
				functionescape_parsed =
				    true;
			    }
			}
			
		    }
		}
		else
		{
		    // no translation requested; add sql as unknown
		    parseRestOfEscape(translationNeeded);
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;

		    newNode.type =
			1016;
		    functionescape_parsed =
			true;
		}
	    }
	}

	if (!functionescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return functionescape_parsed;
    }

    
    
    /**
     * Tries "{? = call proc(args)}" under escape code 8210 first, then rewinds and tries "{call
     * proc(args)}" under 8209. For "{call p(?)}" the first attempt fails at the parameter check
     * and the second succeeds. With bit 1 clear the parameter never matches, so only the second
     * form is possible.
     */
    private boolean parseCallEscape()
	throws SQLException
    {

	boolean callescape_parsed =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8210);
	
	
	// handle escape with return value
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8210);
	    newNode.setNextChild(nodeSubParse);

	    if (matchParameterTerminal())
	    {
		newNode.setNextChild(nodeSubParse);
		
		if (matchEqualOperatorTerminal())
		{
		    newNode.setNextChild(nodeSubParse);	
		    
		    if (matchCallTerminal())
		    {
			newNode.setNextChild(nodeSubParse);
			
			if (parseRemainingCallEscape(newNode,
						     translationNeeded))
			{
			    nodeSubParse =
				newNode;
			    callescape_parsed =
				true;
			}
		    }
		}
	    }
	}
	
	// handle call escape with no return parameter
	if (!callescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	    
	    // Looked up again with 8209, so the second form uses that code's own level.
	    translationNeeded =
		getEscapeTranslationNeeded(
		    8209);
	    
	    
	    if (matchLeftBraceTerminal(translationNeeded))
	    {
		BaseSQLTreeNode newNode =
		    new BaseSQLTreeNode(8209);
		newNode.setNextChild(nodeSubParse);
		
		if (matchCallTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    if (parseRemainingCallEscape(newNode,
						 translationNeeded))
		    {
			nodeSubParse =
			    newNode;
			callescape_parsed =
			    true;
		    }
		}
		
	    }
	}

	// handle false return as standard
	if (!callescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return callescape_parsed;

    }

    /**
     * At level 2, requires a qualified procedure name, an optional argument list and a closing
     * brace. At other levels it copies the rest raw and retypes the node to 1016.
     */
    private boolean parseRemainingCallEscape(
		BaseSQLTreeNode newNode,
		int translationNeeded)
		throws SQLException
    {
	boolean remainingcallescape_parsed =
	    false;

	nodeSubParse =
	    null;
	int nodeStart =
	    scanner.scanPosition;

	// now try to get sql producing code
	if (translationNeeded ==
	    2)
	{
	    // procedure name
	    if (parseQualifiedName())
	    {
		newNode.setNextChild(nodeSubParse);
		
		// finally, parse the parameters
		if (parseEscapeParameterList())
		{
		    newNode.setNextChild(nodeSubParse);
		    
		    if (matchRightBraceTerminal(translationNeeded))
		    {
			newNode.setNextChild(nodeSubParse);
			
			remainingcallescape_parsed =
			    true;
		    }
		    
		}
		
	    }
	}
	else
	{
	    // no translation requested; add sql as unknown
	    parseRestOfEscape(translationNeeded);
	    newNode.setNextChild(nodeSubParse);
	    
	    newNode.type =
		1016;
	    remainingcallescape_parsed =
		true;
	}

	if (!remainingcallescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return remainingcallescape_parsed;

    }

    
    /**
     * "{oj join}" with escape code 8208, as an 8208 node. At level 2 the contents must be a
     * structured outer join; at other levels they are copied raw and the node becomes 1016. Called
     * from both parseFromClause and parseEscape.
     */
    private boolean parseOuterJoinEscape()
	throws SQLException
    {
	boolean outerjoinescape_parsed =
	    false;

	nodeSubParse =
	    null;

        // Set before any matching, so table references inside the escape skip the join look-ahead
        // in parseTableReference.
        parsingOJEscape = true ;

	int nodeStart =
	    scanner.scanPosition;

	// get translation needed boolean
	int translationNeeded =
	    getEscapeTranslationNeeded(
		8208);

	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8208);
	    newNode.setNextChild(nodeSubParse);

	    if (matchOjTerminal(translationNeeded))
	    {
		newNode.setNextChild(nodeSubParse);

		if (translationNeeded ==
		    2)
		{
		    // parseOuterJoin rewinds to just after OJ on failure, and the rewind below then
		    // restores the brace as well.
		    if (parseOuterJoin())
		    {
			newNode.setNextChild(nodeSubParse);
			if (matchRightBraceTerminal(translationNeeded))
			{
			    newNode.setNextChild(nodeSubParse);
			    
			    nodeSubParse =
				newNode;
			    outerjoinescape_parsed =
				true;
			    
			}
			
		    }
		}
		else
		{
		    // no translation requested; add sql as unknown
		    parseRestOfEscape(translationNeeded);
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;

		    newNode.type =
			1016;
		    outerjoinescape_parsed =
			true;
		}
	    }
	}


	if (!outerjoinescape_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}
		

	// Cleared whether or not the escape matched.
	parsingOJEscape = false;
	return outerjoinescape_parsed;
    }


    /**
     * table, join type, outer join or table, ON, condition, as a node whose type parseJoinType
     * sets. For "a LEFT OUTER JOIN b ON a.x = b.x" the node holds a's reference, the LEFT OUTER
     * JOIN node, b's reference, ON and the condition. The right side may itself be an outer join,
     * giving nesting such as "a LEFT OUTER JOIN b RIGHT OUTER JOIN c ON p ON q".
     */
    private boolean parseOuterJoin()
	throws SQLException
    {
	boolean outerjoin_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// Entries recorded for either side are discarded on failure by cutting tableInfo back to this
	// size.
	int table_info_size = 0;
	if (tableInfo != null)
	{
	    table_info_size = tableInfo.size();
	}

	// now try for table name
	if (parseTableReference())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016);
	    newNode.setNextChild(nodeSubParse);

	    if (parseJoinType(newNode))
	    {
		newNode.setNextChild(nodeSubParse);

		if (parseOuterJoinOrTableReference())
		{
		    newNode.setNextChild(nodeSubParse);

		    if (matchOnTerminal())
		    {
			newNode.setNextChild(nodeSubParse);

			// The condition is a flat run that ends at the closing brace or at a reserved word
			// such as ON.
			if (parseSearchCondition())
			{
			    newNode.setNextChild(nodeSubParse);

			    outerjoin_parsed =
				true;
			    nodeSubParse =
				newNode;
			}
		    }
		}
	    }
	}

	if (!outerjoin_parsed)
	{
	    if (tableInfo != null)
	    {
		tableInfo.setSize(table_info_size);
	    }
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return outerjoin_parsed;
    }

    /**
     * Prefers a nested outer join and falls back to a single table reference. parseOuterJoin
     * already rewinds on failure; the setSize below repeats its table-info cleanup before the
     * second attempt.
     */
    private boolean parseOuterJoinOrTableReference()
	throws SQLException
    {
	boolean result =
	    false;
	nodeSubParse =
	    null;

	// prepare for restoring state
	int table_info_size = 0;
	if (tableInfo != null)
	{
	    table_info_size = tableInfo.size();
	}

	// first, see if this is an outer join expression
	if (parseOuterJoin())
	{
	    result =
		true;
	    return result;
	}

	// second, see if this is a table reference
	// restore table info state first.
	if (tableInfo != null)
	{
	    tableInfo.setSize(table_info_size);
	}

	if (parseTableReference())
	{
	    result =
		true;
	    return result;
	}

	return result;
    }

    /**
     * Matches LEFT, RIGHT or FULL followed by OUTER JOIN, gathering the keyword nodes under one
     * 1016 node, and sets the caller's node type to 1035, 1036 or 1037 to match.
     */
    private boolean parseJoinType(BaseSQLTreeNode newNode)
	throws SQLException
    {
	boolean result =
	    false;
	nodeSubParse =
	    null;

    	// try for left/right/full followed by outer join keywords

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLTreeNode joinTypeNode =
	    new BaseSQLTreeNode(1016);

	if (matchLeftTerminal())
	{
	    newNode.type =
		1035;
	    
	    joinTypeNode.setNextChild(nodeSubParse);
	    result =
		true;
	}
	else if (matchRightTerminal())
	{
	    newNode.type =
		1036;
	    
	    joinTypeNode.setNextChild(nodeSubParse);
	    result =
		true;
	}
	else if (matchFullTerminal())
	{
	    newNode.type =
		1037;
	    
	    joinTypeNode.setNextChild(nodeSubParse);
	    result =
		true;
		
	}
	if (result)
	{
	    result =
		false;

	    // OUTER is required here, so "LEFT JOIN" without OUTER fails and rewinds.
	    if (matchKeywordTerminal("outer",
				     false))
	    {
		joinTypeNode.setNextChild(nodeSubParse);

		if (matchKeywordTerminal("join",
					 false))
		{
		    joinTypeNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			joinTypeNode;
		    result =
			true;
		}
	    }
	}

	if (!result)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return result;
    }
    /**
     * A qualified table name with an optional correlation name, as a 1023 node. With bit 0x10, a
     * following comma and further references are parsed recursively, so "a x, b y" nests b's node
     * inside a's. When tableInfo exists and no join word follows, the name is recorded: "a x"
     * gives {a, x} and "a" alone gives {a, null}.
     */
    private boolean parseTableReference()
	throws SQLException
    {
	boolean tablereference_parsed =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// now try for table name
	if (parseQualifiedName())
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1023);
	    
	    newNode.setNextChild(nodeSubParse);
	    
	    // record the table name and its correlation name in tableInfo
	    Object [] info =
		null;
	    
	    // The look-ahead peeks at the word after the name. If it is a join word such as INNER or
	    // LEFT, the table is left out of tableInfo.
	    if ((processLevel & 0x10) != 0
		&&
		tableInfo != null
		&&
		! lookAheadForVerboseJoinOutsideOJEscape())
	    {
		info =
		    new Object[2];
		// nodeSubParse still holds the qualified name here, because the look-ahead restores it
		// after peeking.
		info[0] =
		    nodeSubParse;
		tableInfo.add(info);
	    }
	    
	    // Always succeeds; nodeSubParse is the alias node or null.
	    if (parseCorrelationName())
	    {
		newNode.setNextChild(nodeSubParse);
		
		// The second look-ahead runs after the alias was consumed, so it peeks at the word after
		// the alias. For "a x LEFT ..." the entry for a is added, but x is not stored in it.
		tablereference_parsed =
		    true;
		
		// record correlation in tableinfo
		if (tableInfo != null 
		    && 
		    info != null
		    && 
		    ! lookAheadForVerboseJoinOutsideOJEscape()
		    )
		    info[1] =
			nodeSubParse;
			
	    }
	    

	    // The comma is taken only with bit 0x10. A failed reference after it leaves the comma
	    // attached and does not fail this reference.
	    if ( (processLevel & 0x10 ) !=
		    0
		    &&
		    matchCommaTerminal()
		    )
	    {
		newNode.setNextChild(nodeSubParse);

		if ( parseTableReference() )
		{
		    newNode.setNextChild(nodeSubParse);
		}

	    }

	    if (tablereference_parsed)
	    {
		nodeSubParse =
		    newNode;
	    }
	}

	if (!tablereference_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return tablereference_parsed;

    }

    // not a thread safe call
    private boolean lookAheadForVerboseJoinOutsideOJEscape()
	throws SQLException
    {
	// Returns true when the next token is a type 9 word equal, ignoring case, to CROSS, LEFT,
	// RIGHT, FULL, INNER or ON. It never looks ahead while parsingOJEscape is set.
	if (parsingOJEscape)
	{
	    return false;
	}

	boolean hasJoinIndicator =
	    false;

	// Saved and restored below because the match overwrites nodeSubParse and advances the scanner,
	// and parseTableReference reads nodeSubParse right after this call.
	BaseSQLTreeNode oldNode = nodeSubParse ;
	int nodeStart = scanner.scanPosition ;

	// Called without look-ahead so that the token's value is available to compare; the rewind
	// below undoes the match.
	if ( matchTerminal(
		9,
		1016,
		false)
	     &&
	     
	   (
	     nodeSubParse.value.equalsIgnoreCase("CROSS")
	     ||
	     nodeSubParse.value.equalsIgnoreCase("LEFT")
	     ||
	     nodeSubParse.value.equalsIgnoreCase("RIGHT")
	     ||
	     nodeSubParse.value.equalsIgnoreCase("FULL")
	     ||
	     nodeSubParse.value.equalsIgnoreCase("INNER")
	     ||
	     nodeSubParse.value.equalsIgnoreCase("ON")
	    )
	   )
	{
	    hasJoinIndicator =
		true;
	}
		
	nodeSubParse = oldNode ;
	scanner.scanPosition = nodeStart ;

	return hasJoinIndicator;
    }

    // the correlation name is optional, so this always succeeds
    private boolean parseCorrelationName()
	throws SQLException
    {
	boolean correlation_parsed =
	    false;
	nodeSubParse =
	    null;

	// Both branches succeed; a failed match leaves nodeSubParse null, which callers treat as no
	// alias. Reserved words such as WHERE or LEFT are never taken as aliases.
	if (matchIdentifierOrUnknownKeyword(false))
	{
	    correlation_parsed =
		true;
	}
	else
	{
	    correlation_parsed =
		true;
	}

	if (!correlation_parsed)
	    nodeSubParse =
		null;

	return correlation_parsed;
    }

    /**
     * Wraps a required flat run in a 1038 node. On failure it rewinds but still leaves the empty
     * 1038 node in nodeSubParse.
     */
    private boolean parseSearchCondition()
	throws SQLException
    {
	boolean searchcondition_parsed =
	    false;
	nodeSubParse =
	    null;
	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1038);

	int nodeStart =
	    scanner.scanPosition;
	if (parseAlmostAnything(true,
				false,
				null))
	{
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;
	    searchcondition_parsed =
		true;
	}

	if (!searchcondition_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		newNode;
	}

	return searchcondition_parsed;
    }

    /**
     * An optional argument list for escapes, always as a 1007 node. With no opening parenthesis it
     * succeeds empty, and "()" holds just the two parenthesis nodes. Otherwise the comma-separated
     * arguments must end with ')' or the whole list fails and rewinds.
     */
    private boolean parseEscapeParameterList()
	throws SQLException
    {
	boolean escapeparameterlist_parsed =
	    false;
	nodeSubParse =
	    null;

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1007);
	int nodeStart =
	    scanner.scanPosition;

	// check for parens - may be empty
	if (matchLeftParenTerminal())
	{
	    newNode.setNextChild(nodeSubParse);

	    if (matchRightParenTerminal())
	    {
		// parens, but no parameters
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		escapeparameterlist_parsed =
		    true;
		
	    }
	    else
	    {
		// check for parameter list
		parseEscapeParameters();
		// The arguments form a sibling chain attached after the open-paren node.
		newNode.setNextChild(nodeSubParse);
		
		if (matchRightParenTerminal())
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		    escapeparameterlist_parsed =
			true;
		}
	    }
	}
	else
	{
	    // a parameter list is optional
	    nodeSubParse =
		newNode;
	    escapeparameterlist_parsed =
		true;
	}
	if (!escapeparameterlist_parsed)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return escapeparameterlist_parsed;
    }

    /**
     * Builds argument, comma, argument, ... as one sibling chain by recursion, one level per
     * comma. For "a, b" the chain is a 1024 node, the comma node and a second 1024 node.
     */
    private void parseEscapeParameters()
	throws SQLException
    {
	nodeSubParse =
	    null;

	parseEscapeParameter();
	BaseSQLTreeNode newNode =
	    nodeSubParse;

	if (matchCommaTerminal())
	{
	    newNode.addNextSibling(nodeSubParse);
	    
	    parseEscapeParameters();
	    newNode.addNextSibling(nodeSubParse);

	    nodeSubParse =
		newNode;
	}
	else
	{
	    nodeSubParse =
		newNode;
	}
    }

    /**
     * Always succeeds: an argument with no recognisable components, as in "(, b)", still becomes a
     * 1024 node with a null child.
     */
    private void parseEscapeParameter()
	throws SQLException
    {
	nodeSubParse =
	    null;
	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1024);

	parseEscapeParameterComponents();
	newNode.setNextChild(nodeSubParse);
	nodeSubParse =
	    newNode;
    }


    /**
     * Collects consecutive components recursively until a token no matcher accepts, typically a
     * comma or ')'. It leaves null when the first token already fails. Recursion depth grows with
     * the number of components in one argument. Commas and type 3 comparison tokens are not among
     * the matchers, unlike the equals sign.
     */
    private void parseEscapeParameterComponents()
	throws SQLException
    {
	BaseSQLTreeNode newNode =
	    null;
	nodeSubParse =
	    null;

	if (matchIdentifierOrUnknownKeyword(true)
	    ||
	    matchUnknownTokenTerminal()
	    || 
	    matchStringLiteralTerminal()
	    ||
	    matchDotTerminal()
	    ||
	    matchColonTerminal()
	    ||
	    matchParameterTerminal()
	    ||
	    matchSemicolonTerminal()
	    ||
	    matchEqualOperatorTerminal()
	    ||
	    parseSubQuery()
	    ||
	    parseEscape()
	    ||
	    parseParenthesizedExpression()
	    )
	{
	    newNode =
		nodeSubParse;
	    
	    parseEscapeParameterComponents();
	    newNode.addNextSibling(nodeSubParse);

	    nodeSubParse =
		newNode;
	}

    }

    /**
     * Copies the rest of an escape, up to and including its closing brace or up to the end of the
     * statement, as a sibling chain. Text runs stop at the listed token types so that parameters
     * and nested escapes still get their own nodes. Each such item adds one level of recursion. At
     * level 1 the closing brace is blanked like the opening one.
     */
    private void parseRestOfEscape(int translationNeeded)
	throws SQLException
    {
	BaseSQLTreeNode newNode =
	    null;
	nodeSubParse =
	    null;

	// stop at parameter, open brace and close brace tokens
	int [] tokens =
	    {
		8,
		10,
		12
	    };
	if (matchAlmostAnyTokens(tokens))
	{
	    newNode =
		nodeSubParse;
	    
	    nodeSubParse =
		null;
	}
	
	// An unclosed escape ends at the end-of-statement token instead of failing.
	if ( matchEndOfStatementTerminal()
	     ||
	     matchRightBraceTerminal(translationNeeded)
	     )
	{
	    if (newNode ==
		null)
	    {
		newNode =
		    nodeSubParse;
	    }
	    else
	    {
		newNode.addNextSibling(nodeSubParse);
	    }
	    nodeSubParse =
		newNode;
	}
	else
	{
	    // A nested '{' that starts no recognised escape, or any other stopping token, is taken as
	    // a single token, so the next recursive call starts past it.
	    if (parseEscape()
		||
		matchParameterTerminal()
		)
	    {
	    }
	    else
	    {
		matchAnyToken();
	    }

	    
	    if (newNode ==
		null)
	    {
		newNode =
		    nodeSubParse;
	    }
	    else
	    {
		newNode.addNextSibling(nodeSubParse);
	    }
	    parseRestOfEscape(translationNeeded);
	    newNode.addNextSibling(nodeSubParse);
	    nodeSubParse =
		newNode;
	}

    }

    /**
     * Matches GROUP then BY and hangs BY's node under GROUP's. GROUP alone rewinds, leaving the
     * word unconsumed.
     */
    private boolean matchGroupBy()
	throws SQLException
    {
	boolean groupby_matched =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchKeywordTerminal("group",
				 false))
	{
	    BaseSQLTreeNode newNode =
		nodeSubParse;
	    if (matchKeywordTerminal("by",
				     false))
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		groupby_matched =
		    true;
	    }
	}

	if (!groupby_matched)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;

	}
	return groupby_matched;
    }

    private boolean matchHavingTerminal()
	throws SQLException
    {
	boolean having_matched =
	    false;

	having_matched =
	    matchKeywordTerminal("having",
				 false);

	return having_matched;
    }

    private boolean matchForTerminal()
	throws SQLException
    {
	boolean for_matched =
	    false;

	for_matched =
	    matchKeywordTerminal("for",
				 false);

	return for_matched;
    }

    private boolean matchOfTerminal()
	throws SQLException
    {
	boolean of_matched =
	    false;

	of_matched =
	    matchKeywordTerminal("of",
				 false);

	return of_matched;

    }

    private boolean matchReadTerminal()
	throws SQLException
    {
	boolean read_matched =
	    false;

	read_matched =
	    matchKeywordTerminal("read",
				 false);

	return read_matched;
    }

    private boolean matchOnlyTerminal()
	throws SQLException
    {
	boolean only_matched =
	    false;

	only_matched =
	    matchKeywordTerminal("only",
				 false);

	return only_matched;
    }


    /**
     * Same two-keyword pattern as matchGroupBy, for ORDER BY.
     */
    private boolean matchOrderByTerminal()
	throws SQLException
    {
	boolean orderby_matched =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	if (matchKeywordTerminal("order",
				 false))
	{
	    BaseSQLTreeNode newNode =
		nodeSubParse;
	    if (matchKeywordTerminal("by",
				     false))
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		orderby_matched =
		    true;
	    }
	}

	if (!orderby_matched)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;

	}
	return orderby_matched;
    }


    private boolean matchUnionTerminal()
	throws SQLException
    {
	boolean union_matched =
	    false;

	union_matched =
	    matchKeywordTerminal("union",
				 false);
	
	return union_matched;

    }

    private boolean matchIntersectTerminal()
	throws SQLException
    {
	boolean intersect_matched =
	    false;

	intersect_matched =
	    matchKeywordTerminal("intersect",
				 false);
	
	return intersect_matched;
    }

    private boolean matchExceptTerminal()
	throws SQLException
    {
	boolean except_matched =
	    false;

	except_matched =
	    matchKeywordTerminal("except",
				 false);
	
	return except_matched;
    }

    private boolean matchByTerminal()
	throws SQLException
    {
	boolean by_matched =
	    false;

	by_matched =
	    matchKeywordTerminal("by",
				 false);
	
	return by_matched;
    }

    /**
     * Same two-keyword pattern, for CREATE TABLE. "CREATE INDEX" fails here and falls through to
     * the unknown statement.
     */
    private boolean matchCreateTable()
	throws SQLException
    {
	boolean createtable_matched =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// parse create and table as the same node
	if (matchKeywordTerminal("create",
				 false))
	{
	    BaseSQLTreeNode newNode =
		nodeSubParse;

	    if (matchKeywordTerminal("table",
				     false))
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		createtable_matched =
		    true;
	    }

	}

	if (!createtable_matched)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;

	}

	return createtable_matched;
    }

    private boolean matchSelectTerminal()
	throws SQLException
    {
	boolean select_matched =
	    false;

	select_matched =
	    matchKeywordTerminal("select",
				 false);
	
	return select_matched;
    }

    private boolean matchFromTerminal()
	throws SQLException
    {
	boolean from_matched =
	    false;

	from_matched =
	    matchKeywordTerminal("from",
				 false);
	
	return from_matched;
    }

    private boolean matchWhereTerminal()
	throws SQLException
    {
	boolean where_matched =
	    false;

	where_matched =
	    matchKeywordTerminal("where",
				 false);
	
	return where_matched;
    }

    private boolean matchNotTerminal()
	throws SQLException
    {
	boolean not_matched =
	    false;

	not_matched =
	    matchKeywordTerminal("not",
				 false);
	
	return not_matched;
    }
	

    private boolean matchNullTerminal()
	throws SQLException
    {
	boolean null_matched =
	    false;

	null_matched =
	    matchKeywordTerminal("null",
				 false);
	
	return null_matched;
    }

    private boolean matchExistsTerminal()
	throws SQLException
    {
	boolean exists_matched =
	    false;

	exists_matched =
	    matchKeywordTerminal("exists",
				 false);
	
	return exists_matched;
    }

    private boolean matchBetweenTerminal()
	throws SQLException
    {
	boolean between_matched =
	    false;

	between_matched =
	    matchKeywordTerminal("between",
				 false);
	
	return between_matched;
    }

    private boolean matchLikeTerminal()
	throws SQLException
    {
	boolean like_matched =
	    false;

	like_matched =
	    matchKeywordTerminal("like",
				 false);
	
	return like_matched;
    }

    private boolean matchInTerminal()
	throws SQLException
    {
	boolean in_matched =
	    false;

	in_matched =
	    matchKeywordTerminal("in",
				 false);
	
	return in_matched;
    }

    private boolean matchAllTerminal()
	throws SQLException
    {
	boolean all_matched =
	    false;

	all_matched =
	    matchKeywordTerminal("all",
				 false);
	
	return all_matched;

    }

    private boolean matchCorrespondingTerminal()
	throws SQLException
    {
	boolean corresponding_matched =
	    false;

	corresponding_matched =
	    matchKeywordTerminal("corresponding",
				 false);
	
	return corresponding_matched;
    }

    private boolean matchAndTerminal()
	throws SQLException
    {
	boolean and_matched =
	    false;

	and_matched =
	    matchKeywordTerminal("and",
				 false);
	
	return and_matched;
    }

    private boolean matchOrTerminal()
	throws SQLException
    {
	boolean or_matched =
	    false;

	or_matched =
	    matchKeywordTerminal("or",
				 false);
	
	return or_matched;

    }

    private boolean matchIsTerminal()
	throws SQLException
    {
	boolean is_matched =
	    false;

	is_matched =
	    matchKeywordTerminal("is",
				 false);
	
	return is_matched;

    }

    private boolean matchTrueTerminal()
	throws SQLException
    {
	boolean true_matched =
	    false;

	true_matched =
	    matchKeywordTerminal("true",
				 false);
	
	return true_matched;

    }

    private boolean matchFalseTerminal()
	throws SQLException
    {
	boolean false_matched =
	    false;

	false_matched =
	    matchKeywordTerminal("false",
				 false);
	
	return false_matched;
    }

    private boolean matchUnknownTerminal()
	throws SQLException
    {
	boolean unknown_matched =
	    false;

	unknown_matched =
	    matchKeywordTerminal("unknown",
				 false);
	
	return unknown_matched;

    }

    private boolean matchInsertTerminal()
	throws SQLException
    {
	boolean insert_matched =
	    false;

	insert_matched =
	    matchKeywordTerminal("insert",
				 false);
	
	return insert_matched;

    }
    private boolean matchDeleteTerminal()
	throws SQLException
    {
	boolean delete_matched =
	    false;

	delete_matched =
	    matchKeywordTerminal("delete",
				 false);
	
	return delete_matched;
    }

    
    private boolean matchSetTerminal()
	throws SQLException
    {
	boolean set_matched =
	    false;

	set_matched =
	    matchKeywordTerminal("set",
				 false);
	
	return set_matched;
    }

    private boolean matchIntoTerminal()
	throws SQLException
    {
	boolean into_matched =
	    false;

	into_matched =
	    matchKeywordTerminal("into",
				 false);
	
	return into_matched;
    }

    private boolean matchUpdateTerminal()
	throws SQLException
    {
	boolean update_matched =
	    false;

	update_matched =
	    matchKeywordTerminal("update",
				 false);
	
	return update_matched;
    }

    private boolean matchValuesTerminal()
	throws SQLException
    {
	boolean values_matched =
	    false;

	values_matched =
	    matchKeywordTerminal("values",
				 false);
	
	return values_matched;
    }
	

    private boolean matchDefaultTerminal()
	throws SQLException
    {
	boolean default_matched =
	    false;

	default_matched =
	    matchKeywordTerminal("default",
				 false);
	
	return default_matched;
    }

    private boolean matchOnTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("ON",
				 false);
	return foundkeyword;
    }




    private boolean matchNaturalTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("NATURAL",
				 false);
	return foundkeyword;
    }

    private boolean matchCrossTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("CROSS",
				 false);
	return foundkeyword;
    }

    private boolean matchInnerTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("INNER",
				 false);
	return foundkeyword;
    }

    private boolean matchJoinTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("JOIN",
				 false);
	return foundkeyword;
    }

    private boolean matchUsingTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("USING",
				 false);
	return foundkeyword;
    }


    private boolean matchLeftTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("left",
				 false);
	return foundkeyword;
    }

    private boolean matchRightTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("right",
				 false);
	return foundkeyword;
    }

    private boolean matchFullTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("full",
				 false);
	return foundkeyword;
    }

    private boolean matchOuterTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("OUTER",
				 false);
	return foundkeyword;
    }

    /**
     * Same two-keyword pattern as matchGroupBy, for OUTER JOIN.
     */
    private boolean matchOuterJoinTerminal()
	throws SQLException
    {
	boolean goodLookingPhrase =
	    false;

	nodeSubParse =
	    null;

	int nodeStart = 
	    scanner.scanPosition;

	if (matchKeywordTerminal("outer",
				 false))
	{
	    BaseSQLTreeNode newNode =
		nodeSubParse;
	    if (matchKeywordTerminal("join",
				     false))
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
		goodLookingPhrase =
		    true;
	    }
	}

	if (!goodLookingPhrase)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	return goodLookingPhrase;
    }

    /**
     * At level 1 the matched keyword node is rewritten to a single space of type 1020, the node
     * type matchWhiteSpaceOrComment gives type 17 tokens. The OJ keyword's text is thereby
     * replaced by a blank.
     */
    private boolean matchOjTerminal(int translationNeeded)
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("OJ",
				 false);

	if (foundkeyword &&
	    translationNeeded ==
	    1)
	{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
	}
	    
	return foundkeyword;
    }

    private boolean matchCallTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("CALL",
				 false);
	return foundkeyword;
    }


    /**
     * Same level-1 blanking as matchOjTerminal, for FN.
     */
    private boolean matchFnTerminal(int translationNeeded)
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("FN",
				 false);
			
	if (foundkeyword &&
	    translationNeeded ==
	    1)
				{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
				}
	
	return foundkeyword;
    }

    /**
     * Same level-1 blanking as matchOjTerminal, for D.
     */
    private boolean matchDTerminal(int translationNeeded)
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("D",
				 false);
			
	if (foundkeyword &&
	    translationNeeded ==
	    1)
				{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
				}
	
	return foundkeyword;
    }


    /**
     * Same level-1 blanking as matchOjTerminal, for T.
     */
    private boolean matchTTerminal(int translationNeeded)
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("T",
				 false);
			
	if (foundkeyword &&
	    translationNeeded ==
	    1)
				{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
				}
	
	return foundkeyword;
    }

    /**
     * Same level-1 blanking as matchOjTerminal, for TS.
     */
    private boolean matchTsTerminal(int translationNeeded)
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("TS",
				 false);
			
	if (foundkeyword &&
	    translationNeeded ==
	    1)
				{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
				}
	
	return foundkeyword;
    }

    /**
     * Takes no translation level, so an ESCAPE keyword is never blanked.
     */
    private boolean matchEscapeTerminal()
	throws SQLException
    {
	boolean foundkeyword =
	    false;
	foundkeyword =
	    matchKeywordTerminal("ESCAPE",
				 false);
	
	return foundkeyword;
    }

    // no token for this in scanner; assuming identifier for now
    private boolean matchScalarFunctionNameTerminal()
	throws SQLException
    {
	boolean foundscalarfunctionname =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// Only a type 9 token is accepted. Its node type comes from
	// BaseFunctionEscape.validateScalarFunctionName, so it may differ from the 1016 the other
	// matchers use; the trailing whitespace chain becomes its child.
	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    9)
	{
	    int validateType =
		BaseFunctionEscape.
		validateScalarFunctionName(token.value);
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(validateType,
				    token.value);

	    // now need to handle recursion;
	    matchWhiteSpaceOrComment();
	    
	    if (nodeSubParse ==
		null)
	    {
		nodeSubParse =
		    newNode;
	    }
	    else
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
	    }

	    foundscalarfunctionname =
		true;
	}
	if (! foundscalarfunctionname)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}


	return foundscalarfunctionname;
    }


    /**
     * Accepts only a type 14 token, as a 1016 node holding the token's text.
     */
    private boolean matchStringLiteralTerminal()
	throws SQLException
    {
	boolean foundstringliteral =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// now get token and compare with string literal
	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    14)
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016,
				    token.value);

	    // now need to handle recursion;
	    matchWhiteSpaceOrComment();
	    
	    // Same step as in the other single-token matchers: the whitespace chain from
	    // matchWhiteSpaceOrComment becomes the token node's child, and the token node becomes the
	    // result.
	    if (nodeSubParse ==
		null)
	    {
		nodeSubParse =
		    newNode;
	    }
	    else
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
	    }

	    foundstringliteral =
		true;
	}

	if (!foundstringliteral)
	{
	    nodeSubParse =
		null;

	    scanner.scanPosition =
		nodeStart;
	}

	return foundstringliteral;
    }

    /**
     * Accepts a type 9 or type 4 token as a 1016 word node, unless allowUnknownKeywords is false
     * and the word is reserved. The reserved set is fixed, plus AND, OR and IS when bit 8 is set
     * and CROSS, NATURAL, INNER and USING when bit 0x10 is set. Comparison ignores case, so
     * "Where" is refused like "WHERE". This refusal is what ends almost-anything runs at clause
     * boundaries.
     */
    private boolean matchIdentifierOrUnknownKeyword(boolean allowUnknownKeywords)
	throws SQLException
    {
	boolean foundWord =
	    false;
	nodeSubParse =
	    null;

	// parser configuration determines what is to be parsed;
	// this may be part of a parse for unknown
	int nodeStart =
	    scanner.scanPosition;

	// now get token and compare with identifier
	BaseSQLToken token =
	    scanner.getNextToken();

	if (  // the token was an identifier
	    (token.type ==
	     9)
	    ||
	    // or a type 4 token treated as identifier
	    (token.type ==
	     4)
	    )
	    {
		// and/or/is are reserved while predicates are parsed
		boolean predicates_parsed = (processLevel & 8) != 0;
		// join keywords are reserved while joins are parsed
		boolean joins_parsed = (processLevel & 0x10) != 0;

		if ((allowUnknownKeywords ||
		     (
		      !token.value.equalsIgnoreCase("SELECT")
		      &&
		      !token.value.equalsIgnoreCase("FROM")
		      &&
		      !token.value.equalsIgnoreCase("WHERE")
		      &&
		      !token.value.equalsIgnoreCase("GROUP")
		      &&
		      !token.value.equalsIgnoreCase("ORDER")
		      &&
		      !token.value.equalsIgnoreCase("UNION")
		      &&
		      !token.value.equalsIgnoreCase("EXCEPT")
		      &&
		      !token.value.equalsIgnoreCase("HAVING")
		      &&
		      !token.value.equalsIgnoreCase("INTERSECT")
		      &&
		      !token.value.equalsIgnoreCase("VALUES")
		      &&
		      !token.value.equalsIgnoreCase("LEFT")
		      &&
		      !token.value.equalsIgnoreCase("RIGHT")
		      &&
		      !token.value.equalsIgnoreCase("FULL")
		      &&
		      !token.value.equalsIgnoreCase("FOR")
		      &&
		      !token.value.equalsIgnoreCase("ON")
		      &&
		      !token.value.equalsIgnoreCase("UPDATE")
		      &&
		      !token.value.equalsIgnoreCase("INSERT")
		      &&
		      !token.value.equalsIgnoreCase("DELETE")
		      &&
		      !token.value.equalsIgnoreCase("CREATE")
		      &&
		      !token.value.equalsIgnoreCase("ALTER")
		      &&
		      !token.value.equalsIgnoreCase("DROP")
		      &&
		      !token.value.equalsIgnoreCase("SET")
		      &&
		      !token.value.equalsIgnoreCase("DEFAULT")
		      &&
		      ! (predicates_parsed
			&&
			token.value.equalsIgnoreCase("AND"))
		      &&
		      ! (predicates_parsed
			 &&
			 token.value.equalsIgnoreCase("OR"))
		      &&
		      ! (predicates_parsed
			 &&
			 token.value.equalsIgnoreCase("IS"))
		      &&
		      ! (joins_parsed
			 &&
			 token.value.equalsIgnoreCase("CROSS"))
		      &&
		      ! (joins_parsed
			 &&
			 token.value.equalsIgnoreCase("NATURAL"))
		      &&
		      ! (joins_parsed
			 &&
			 token.value.equalsIgnoreCase("INNER"))
		      &&
		      ! (joins_parsed
			 &&
			 token.value.equalsIgnoreCase("USING"))
		      )
		     ))
		    {
			BaseSQLTreeNode newNode =
			    new BaseSQLTreeNode(1016,
						token.value);
											
			// now need to handle recursion;
			matchWhiteSpaceOrComment();
				
			if (nodeSubParse ==
			    null)
			    {
				nodeSubParse =
				    newNode;
			    }
			else
			    {
				newNode.setNextChild(nodeSubParse);
				nodeSubParse =
				    newNode;
			    }
										    
			foundWord =
			    true;
		    }
	    }
		
	if (!foundWord)
	{
	    nodeSubParse =
		null;
	    // return the scanner to start position
	    scanner.scanPosition =
		nodeStart;
	}
	
	return foundWord;
    }


    /**
     * Accepts only a type 16 token, as a 1016 node with the token's text and its trailing
     * whitespace chain.
     */
    private boolean matchUnknownTokenTerminal()
	throws SQLException
    {
	boolean foundUnknownTokenTerminal =
	    false;

	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	// now get token and compare with unknown
	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    16)
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016,
				    token.value);
	    
	    // now need to handle recursion;
	    matchWhiteSpaceOrComment();
		
	    if (nodeSubParse ==
		null)
	    {
		nodeSubParse =
		    newNode;
	    }
	    else
	    {
		newNode.setNextChild(nodeSubParse);
		nodeSubParse =
		    newNode;
	    }
	    foundUnknownTokenTerminal =
		true;
	}

	if (!foundUnknownTokenTerminal)
	{
	    nodeSubParse =
		null;
	    // return scanner to old position
	    scanner.scanPosition =
		nodeStart;
	}

	return foundUnknownTokenTerminal;

    }

    // matches a token of the given type; with lookAhead the scanner is not advanced
    private boolean matchTerminal(int type,
				  int nodeType,
				  boolean lookAhead)
	throws SQLException
    {
	boolean tokenfound =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    type)
	{
	    // In look-ahead mode a match returns true with nodeSubParse null and the scanner unmoved;
	    // this is how parseAlmostAnything peeks at its stop entries.
	    if (lookAhead)
	    {
		// return scanner to original spot unchanged
		scanner.scanPosition = nodeStart ;
	    }
	    else
	    {
		// nodeType lets callers tag the node, e.g. 1018 for parameters and 1019 for commas and
		// type 3 comparison tokens.
		BaseSQLTreeNode newNode =
		    new BaseSQLTreeNode(nodeType,
					token.value);
	    
		// now need to handle recursion;
		matchWhiteSpaceOrComment();
		
		if (nodeSubParse ==
		    null)
		{
		    nodeSubParse =
			newNode;
		}
		else
		{
		    newNode.setNextChild(nodeSubParse);
		    nodeSubParse =
			newNode;
		}
	    }
	    tokenfound =
		true;
	}
	
	if (!tokenfound)
	{
	    nodeSubParse =
		null;

	    // return scanner to original spot
	    scanner.scanPosition =
		nodeStart;
	}

	return tokenfound;
    }

    private boolean matchSemicolonTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(15,
			  1016,
			  false);
	return tokenfound;
    }

    private boolean matchColonTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(18,
			  1016,
			  false);
	return tokenfound;
    }

    private boolean matchEqualOperatorTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;
	
	tokenfound =
	    matchTerminal(7,
			  1016,
			  false);
	return tokenfound;
    }

    /**
     * With bit 1 clear this returns false without reading a token.
     */
    private boolean matchParameterTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	// parameters are only parsed when bit 1 of the process level is set
       	if ((processLevel &
	     1 ) != 0)
	{
	    
	    tokenfound =
		matchTerminal(8,
			      1018,
			      false);
	}
	
	return tokenfound;
    }

    private boolean matchCommaTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(1,
			  1019,
			  false);
	return tokenfound;
    }

    /**
     * Tries token type 3 first and falls back to the equals token, so callers accept either as a
     * comparison operator.
     */
    private boolean matchCompareOpTerminal()
	throws SQLException
    {
	boolean foundMatch =
	    false;
	
	foundMatch =
	    matchTerminal(3,
		      1019,
		      false);

	if (!foundMatch)
	{
	    foundMatch =
		matchEqualOperatorTerminal();
	}
	return foundMatch;	
    }

    private boolean matchDotTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(5,
			  1016,
			  false);
	return tokenfound;
    }

    private boolean matchLeftParenTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(11,
			  1016,
			  false);
	return tokenfound;
    }

    private boolean matchRightParenTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(13,
			  1016,
			  false);
	return tokenfound;
    }

    /**
     * At level 1 the brace is blanked like the escape keywords. Callers that only probe for a
     * brace pass 0.
     */
    private boolean matchLeftBraceTerminal(int translationNeeded)
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(10,
			  1016,
			  false);

	if (tokenfound &&
	    translationNeeded ==
	    1)
	{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
	}

	return tokenfound;
    }

    /**
     * Same level-1 blanking as matchLeftBraceTerminal, for the closing brace.
     */
    private boolean matchRightBraceTerminal(int translationNeeded)
	throws SQLException
    {
	boolean tokenfound =
	    false;

	tokenfound =
	    matchTerminal(12,
			  1016,
			  false);

	if (tokenfound &&
	    translationNeeded ==
	    1)
	{
	    nodeSubParse.value =
		" ";
	    nodeSubParse.type =
		1020;
	}

	return tokenfound;
    }

    /**
     * Skips whitespace and comments before checking for a type 6 token, discarding their nodes;
     * the result is a 1016 node with a null value. On failure the skipped whitespace is rewound
     * too.
     */
    private boolean matchEndOfStatementTerminal()
	throws SQLException
    {
	boolean tokenfound =
	    false;

	nodeSubParse =
	    null;
	int nodeStart =
	    scanner.scanPosition;

	// skip trailing whitespace and comments
	matchWhiteSpaceOrComment();

	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    6)
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016,
				    null);

	    nodeSubParse =
		newNode;
	    tokenfound =
		true;
	}

	if (!tokenfound)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}

	return tokenfound;
    }

    /**
     * Consumes the next token whatever its type and never fails or rewinds. It is used where the
     * parser must get past something no rule accepts.
     */
    private void matchAnyToken()
	throws SQLException
    {
	BaseSQLToken token =
	    scanner.getNextToken();

	BaseSQLTreeNode newNode =
	    new BaseSQLTreeNode(1016,
				token.value);

	// now need to handle recursion;
        matchWhiteSpaceOrComment();
		
	if (nodeSubParse ==
	    null)
	{
	    nodeSubParse =
		newNode;
	}
	else
	{
	    newNode.setNextChild(nodeSubParse);
	    nodeSubParse =
		newNode;
	}

    }

    /**
     * Matches only type 9 tokens whose text equals keyword ignoring case. A type 4 token never
     * matches, although matchIdentifierOrUnknownKeyword accepts it as a word. With lookAhead the
     * scanner stays put and nodeSubParse is null.
     */
    private boolean matchKeywordTerminal(
	String keyword,
	boolean lookAhead)
	throws SQLException
    {
	boolean keywordfound =
	    false;
	nodeSubParse =
	    null;
	int nodeStart =
	    scanner.scanPosition;

	BaseSQLToken token =
	    scanner.getNextToken();

	if (  // the token was an identifier
	    token.type ==
	    9
	    &&
	    // compared case insensitively
	    token.value.equalsIgnoreCase(keyword)
	    )
	{
	    if (lookAhead)
	    {
		// return scanner to original spot unchanged
		scanner.scanPosition = nodeStart ;
	    }
	    else
	    {
		BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1016,
				    token.value);
				    
		// now need to handle recursion;
		matchWhiteSpaceOrComment();
		
		if (nodeSubParse ==
		    null)
		    {
			nodeSubParse =
			    newNode;
		    }
		else
		    {
			newNode.setNextChild(nodeSubParse);
			nodeSubParse =
			    newNode;
		    }
	    }
		    
	    keywordfound =
		true;
	}
	
	if (!keywordfound)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
	
	return keywordfound;
    }


    /**
     * Consumes a run of type 17 and type 2 tokens recursively, linking their nodes (1020 and 1021)
     * with setRightSibling. A type 17, type 2, type 17 run gives a three-node chain headed by a
     * 1020 node. When the next token is neither type, it leaves null and the scanner unmoved.
     */
    private void matchWhiteSpaceOrComment()
	throws SQLException
    {
	boolean ws_found =
	    false;
	nodeSubParse =
	    null;

	int nodeStart =
	    scanner.scanPosition;

	BaseSQLToken token =
	    scanner.getNextToken();

	if (token.type ==
	    17)
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1020,
				    token.value);

	    // recursive match
	    matchWhiteSpaceOrComment();
	    // The tail comes from the recursive call, so the run is linked front to back, with one
	    // stack frame per token.
	    if (nodeSubParse !=
		null)
	    {
		newNode.setRightSibling(nodeSubParse);
	    }
	    
	    nodeSubParse =
		newNode;
	    ws_found =
		true;
	}
	else if (token.type ==
		 2)
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(1021,
				    token.value);
	    // recursive match
	    matchWhiteSpaceOrComment();
	    if (nodeSubParse !=
		null)
	    {
		newNode.setRightSibling(nodeSubParse);
	    }
	    
	    nodeSubParse =
		newNode;
	    ws_found =
		true;
	}

	if (!ws_found)
	{
	    nodeSubParse =
		null;
	    scanner.scanPosition =
		nodeStart;
	}
    }

    /**
     * Concatenates the text of consecutive tokens, whitespace included, into one 1016 node until
     * the end token or a stop type. It then rewinds so the caller reads that token again. If the
     * third token has a stop type, the node holds the text of the first two. Returns false with
     * nodeSubParse null when the first token already stops.
     */
    private boolean 
	matchAlmostAnyTokens(int [] stopTokenTypes)
	throws SQLException
    {
	boolean token_matched =
	    false;

	nodeSubParse =
	    null;

	StringBuffer buff =
	    new StringBuffer(128);

	boolean match_token =
	    true;
	while (match_token)
	{
	    int nodeStart =
		scanner.scanPosition;

	    BaseSQLToken token =
		scanner.getNextToken();

	    // check for end of sql
	    if (token.type ==
		6)
	    {
		match_token =
		    false;

		// rewind parser to examine end of sql
		scanner.scanPosition =
		    nodeStart;
	    }
	    else
	    {
		// check input against terminator list
		for (int i = 0;
		     i < stopTokenTypes.length;
		     ++i)
		{
		    if (stopTokenTypes[i] ==
			token.type)
		    {
			match_token =
			    false;
			
			// rewind parser
			scanner.scanPosition =
			    nodeStart;
		    }
		}
	    }

	    if (match_token)
	    {
		buff.append(token.value);
	    }
	}

	// return match if any characters found
	if (buff.length() > 0)
	{
	    nodeSubParse =
		new BaseSQLTreeNode(1016,
			    new String(buff));
	    token_matched =
		true;
	}

	return token_matched;
    }

    // returns the translation needed for the given escape type
    private int
	getEscapeTranslationNeeded(int escapeCode)
    {
	// Bit 0x10 forces level 2 for the outer join code 8208 whatever the translator says, so join
	// escapes are parsed structurally whenever table references are. Without a translator every
	// other code gets 0.
	if (escapeCode ==
	    8208
	    &&
	    ( ( processLevel &
		0x10 )
	      != 0
	      )
	    )
	    return 2;
	else if (escapeTranslator == null)  
	    // no translator, no translation
	    return 0;
	else
	    return escapeTranslator.getTranslationNeeded(escapeCode);
    }


    /**
     * Takes a brace block as raw text when the translator allows braces as comments. Comment
     * matching in the scanner is off while parseRestOfEscape reads the block at level 0, and the
     * node ends up typed 1016.
     */
    private boolean parseCommentInBrace()
	throws SQLException
    {
	boolean braceAsCommentSymbol =
	    false;
	nodeSubParse =
	    null;



	int nodeStart =
	    scanner.scanPosition;

	int translationNeeded =
	    0;

	// comments must not be matched inside the brace
	scanner.matchComment =
	    false;
	// handle the escape
	if (matchLeftBraceTerminal(translationNeeded))
	{
	    BaseSQLTreeNode newNode =
		new BaseSQLTreeNode(8194);
	    newNode.setNextChild(nodeSubParse);

	    parseRestOfEscape(translationNeeded);
	    newNode.setNextChild(nodeSubParse);

	    nodeSubParse =
		newNode;

	    newNode.type =
		1016;
	    braceAsCommentSymbol =
		true;
	}

	if (!braceAsCommentSymbol)
	{
	    scanner.scanPosition =
		nodeStart;
	    nodeSubParse =
		null;
	}

	// Set back to true on both success and failure, not to whatever value it had before.
	scanner.matchComment =
	    true;

	return braceAsCommentSymbol;
    }

    
    /**
     * Without a translator, braces are never comment delimiters.
     */
    private boolean supportBraceAsCommentSymbol()
    {
	if (escapeTranslator == null)
	{
	    return false;
	}
	else
	{
	    return escapeTranslator.supportBraceAsCommentSymbol();
	}
    }
}
