/*
 * Turns a parsed SQL tree back into text by walking it in preorder and emitting each node's value,
 * either into a StringBuffer that is returned or onto a UtilStringStream through a transliterator.
 * The same visitor serves two narrower uses. One finds just the statement verb, stopping the walk
 * at the first significant token. The other rewrites the statement so that its where clause
 * becomes " where 0 = 1 ". The mode lives in fields shared between calls, so one instance should
 * run one walk at a time.
 */
package com.cymelia.docushare.jdbc.db2base;

import com.cymelia.docushare.db2util.UtilStringStream;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.SQLException;
import java.util.StringTokenizer;

public class BaseSQLStringGenerator implements BaseSQLTreeTraversalVisitor {

  private static String footprint = "$Revision:   3.4.4.0  $";  

  private boolean findVerbOnly;
  private boolean whereZeroEqualOne;

  /**
   * Level of the where clause node whose subtree is being suppressed, or -1 when nothing is being
   * skipped.
   */
  int skipUntilBackToLevel = -1;
  /**
   * Output buffer for the String forms; null makes visit write to the stream instead.
   */
  private StringBuffer SQL;

  private UtilStringStream stringStream;
  private UtilTransliterator transliterator;
	private BaseExceptions exceptions;

  public String generateSQL(BaseSQLTreeNode parseTree, boolean findVerbOnly,BaseExceptions bExceptions) throws SQLException {

		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
    String verb;
    this.findVerbOnly = findVerbOnly;

    SQL = new StringBuffer();
    traverser.setExceptions(bExceptions);
    traverser.setVisitor(this);
    traverser.traverse(parseTree);

    try {
      if (findVerbOnly) {
        // The buffer holds only leading whitespace, any "create" and "(" tokens, and the first
        // other token, because visit halts there; e.g. "CREATE TABLE t" leaves "CREATE TABLE".
        StringTokenizer st = new StringTokenizer(SQL.toString(), " \t\n\r\f(");
        verb = st.nextToken();
        // SELECT is normalized to lower case; CREATE keeps its case and gains the next word; other
        // verbs come back as written.
        if (verb.toUpperCase().startsWith("SELECT")) {
          verb = "select";
        }
        else if (verb.toUpperCase().startsWith("CREATE")) {
          verb = verb+" "+st.nextToken();
        }
        return verb;
      }
    }
    catch (Exception e2) {
    	// Any failure while splitting, such as a buffer with no tokens, becomes error 6018 from
    	// the caller's exceptions.
    	throw bExceptions.getException(6018);
    }

    return SQL.toString();
  }

	
	/**
	 * Stream form: the buffer is cleared, so visits write to the stream even after an earlier
	 * buffer call.
	 */
	public void generateSQL(BaseSQLTreeNode parseTree, UtilStringStream stringStream,UtilTransliterator transliterator,BaseExceptions bExceptions) throws SQLException {
		BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();
		SQL = null;
		this.stringStream = stringStream;
		this.transliterator = transliterator;
		this.exceptions = bExceptions;
		traverser.setExceptions(exceptions);
		traverser.setVisitor(this);
		traverser.traverse(parseTree);
	}

	
  /**
   * Buffer form with the where clause replaced by " where 0 = 1 ", so the statement keeps its
   * shape but matches no rows.
   */
  public String generateSQLWhereZeroEqualOne(BaseSQLTreeNode parseTree,BaseExceptions bExceptions) throws SQLException {
    // The flag is cleared again once this call returns, so later calls keep the where clause.
    whereZeroEqualOne = true;
    try {
      return generateSQL(parseTree, false, bExceptions);
    }
    finally {
      whereZeroEqualOne = false;
    }
  }




  /**
   * Emits only the node's own value, so the output is the token values concatenated in preorder;
   * the return value tells the preorder traverser whether to continue.
   */
  public boolean visit(BaseSQLTreeNode node, int level) throws SQLException {

    if (whereZeroEqualOne) {

      // A where clause node met while a skip is still recorded falls to the else branch and is
      // emitted normally rather than replaced.
      if (node.type == BaseSQLTreeNode.NODE_WHERE_CLAUSE && skipUntilBackToLevel == -1) {

        //output a where clause node value and signal that we skip the subtree
        if (SQL != null) {
          SQL.append(" where 0 = 1 ");
        }
        //stream
        else {
          try {
						stringStream.write(" where 0 = 1 ",transliterator);
          }
          catch (Exception e) {
						if (!(e instanceof SQLException)) {
							throw exceptions.getException(e);
	          }
						throw (SQLException) e;
          }
        }

        // The where subtree lies at deeper levels and is dropped; e.g. a where at level 2 drops
        // its level-3 tokens until the next node at level 2 or less.
        skipUntilBackToLevel = level;
      }
      else {

        // Being back at the recorded level or above means the where subtree is over, so output
        // resumes with this node.
        if (skipUntilBackToLevel >= level) {
          skipUntilBackToLevel = -1;
        }
        if (skipUntilBackToLevel == -1) {
          if (node.value != null) {
              // This branch writes only to the buffer; generateSQLWhereZeroEqualOne always takes
              // the buffer form.
              SQL.append(node.value);
          }
        }
      }
    }
    else {
      if (node.value != null) {
        if (SQL != null) {
          SQL.append(node.value);
        }
        else {
          try {
						stringStream.write(node.value,transliterator);
          }
          catch (Exception e) {
						// SQLExceptions from the stream are passed on; other exceptions are
						// converted and thrown.
						if (!(e instanceof SQLException)) {
							throw exceptions.getException(e);
	          }
						throw (SQLException) e;
          }
        }
      }
    }


    // when only the verb is wanted, stop once a significant token has been seen
    if (findVerbOnly && node.value != null) {
      // Whitespace, "create" and "(" do not end the search, so a CREATE prefix reaches the word
      // after it; nodes with a null value never stop it either.
      if ((node.type != BaseSQLTreeNode.NODE_WHITESPACE)
        && !node.value.equalsIgnoreCase("create") && !node.value.equalsIgnoreCase("(")) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      return true;
    }
  }




}
