package com.cymelia.docushare.jdbc.sqlserverbase;

import com.cymelia.docushare.db2util.UtilStringStream;
import com.cymelia.docushare.db2util.UtilTransliterator;

import java.sql.SQLException;
import java.util.StringTokenizer;
    
/**
*   Class that generates the SQL string from a BaseSQLTreeNode hierachy.
**/   
    

public class BaseSQLStringGenerator implements BaseSQLTreeTraversalVisitor
{
    private static String footprint = "$Revision:   3.4.3.0  $"; 
    private boolean findVerbOnly;            // Flag indicating whether to only gather the verb
    private boolean whereZeroEqualOne;
    int skipUntilBackToLevel = -1;
    private StringBuffer SQL;                // Used when generating a string
    private UtilStringStream stringStream;   // Used when generating into a stream
    private UtilTransliterator transliterator;
    private BaseExceptions exceptions;
    
            
    /** 
    *   Main entry point into object.
    **/

    public String generateSQL(BaseSQLTreeNode ast, boolean findVerb, BaseExceptions e) throws SQLException
    {        
        //  Set up traverser
        
        BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();        
        // The flag stays set on this object after the call returns, so a reused generator keeps
        // the last mode until it is set again.
        findVerbOnly = findVerb;
        // A fresh buffer is made here; a non-null SQL is what makes visit append to the buffer
        // rather than write to the stream.
        SQL = new StringBuffer();
        traverser.setExceptions(e);
        traverser.setVisitor(this);
        traverser.traverse(ast);

        try
        {
            if (findVerbOnly)
            {
                // An opening parenthesis counts as a delimiter, so text such as "(select" still
                // yields "select" as its first token.
                StringTokenizer t = new StringTokenizer(SQL.toString()," \t\n\r\f(");
                // With no tokens at all this throws, and the catch below turns that into exception
                // 6018.
                String s = t.nextToken();
                // get past selects...only return "select"
                if (s.toUpperCase().startsWith("SELECT"))
                {
                    // Any leading word that begins with SELECT, in any case, comes back as plain
                    // lowercase "select".
                    s = "select";
                }
                else
                {
                    if (s.toUpperCase().startsWith("CREATE"))
                    {
                        // For CREATE the next word is joined on, giving for example "create
                        // table". If no second word exists, this ends in exception 6018.
                        s += " " + t.nextToken();
                    }
                }
                return s;      
            }
        }
        catch (Exception se)
        {
           // report that the verb could not be determined
            throw e.getException(6018);
        }
        
        return SQL.toString();
    }     
    
    /** 
    *   Main entry point into for producing stream.
    **/

    public void generateSQL(BaseSQLTreeNode ast, UtilStringStream ss, UtilTransliterator t, BaseExceptions e) throws SQLException
    {      
       
        //  Set up traverser
        
        BaseSQLTreePreOrderTraverser traverser = new BaseSQLTreePreOrderTraverser();        
        // SQL is cleared on this path so that visits write to the stream rather than to a buffer
        // left by an earlier string form call.
        SQL = null;
        stringStream = ss;
        transliterator = t;
        exceptions = e;
        traverser.setExceptions(e);        
        traverser.setVisitor(this);
        traverser.traverse(ast);       
                         
    }
    
     /** 
    *   Main entry point into object for creating query result predicate string.
    **/

    public String generateSQLWhereZeroEqualOne(BaseSQLTreeNode ast, BaseExceptions e) throws SQLException
    {        
        // The flag is cleared again once this call returns, so later calls keep the where clause.
        whereZeroEqualOne = true;
        
        try
        {
            return generateSQL(ast, false, e);
        }
        finally
        {
            whereZeroEqualOne = false;
        }
    }
        
    /**
    *   Visitor call back method for traverser object.
    *   @return true if traverser should continue traveral, false otherwize
    **/

    public boolean visit(BaseSQLTreeNode currentNode, int level) throws SQLException
    {
        boolean visit = true;

        if (whereZeroEqualOne)
        {
            // Only the first where clause met while no skip is active is replaced. Its level is
            // saved so that the original clause below it is dropped.
            if (currentNode.type == BaseSQLTreeNode.NODE_WHERE_CLAUSE && skipUntilBackToLevel == -1)
            {
                if (SQL != null)
                    SQL.append(" where 0 = 1 ");  
                else
                {
                    try
                    {
                        stringStream.write(" where 0 = 1 ", transliterator);  
                    }
                    catch (Exception se){
                        // An SQLException is passed on as it is; any other exception is turned
                        // into one through exceptions.
                        if (!(se instanceof SQLException))
                        {
                            throw exceptions.getException(se);
                        }
                        else
                            throw (SQLException) se;
                    }
                           
                }
   
                skipUntilBackToLevel = level;
            }
            else
            {
                // A node at the saved level or higher (a smaller level number) means the skipped
                // where subtree is over, so output resumes.
                if (skipUntilBackToLevel >= level)
                    skipUntilBackToLevel = -1;
                    
                // Skip out all nodes til level changes
                
                if (skipUntilBackToLevel == -1 && currentNode.value != null) {
                    
                    // This branch only appends to SQL and never writes to the stream.
                    SQL.append(currentNode.value);
                }
            }
        }
        else if (currentNode.value != null)
        {    
            if (SQL != null)
                SQL.append(currentNode.value);
            else
            {
                try
                {
                    stringStream.write(currentNode.value, transliterator);                
                }
                catch (Exception se){
                    if (!(se instanceof SQLException))
                    {
                        throw exceptions.getException(se);
                    }
                    else
                        throw (SQLException) se;
                }
            }
                        
        }
               
        
        // The walk stops at the first node that has a value and is not whitespace, "create" or
        // "(". That first word, plus the word after CREATE, is all that is needed.
        if (findVerbOnly && currentNode.value != null && currentNode.type != BaseSQLTreeNode.NODE_WHITESPACE 
            && !currentNode.value.equalsIgnoreCase("create")
            && !currentNode.value.equalsIgnoreCase("(") )
            visit = false;
       
        return (visit);
    }
}
