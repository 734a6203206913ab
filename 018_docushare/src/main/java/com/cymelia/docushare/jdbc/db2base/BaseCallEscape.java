/*
 * Locates the parts of a parsed call escape in the SQL tree by walking right siblings from the
 * first child of escapeRoot. The number of nodes skipped depends on the escape type, and type 8210
 * places two more nodes ahead of the procedure name and the parameters. The procedure name is
 * regenerated as SQL text through the inherited generator.
 */
package com.cymelia.docushare.jdbc.db2base;

import java.sql.SQLException;

public class BaseCallEscape extends BaseEscapeParameterList {
    private static String footprint = "$Revision:   3.1.8.0  $";

    public BaseCallEscape
        (BaseSQLTreeNode mainClause,
         BaseExceptions exceptions)
    {
        super(mainClause, exceptions);
    }

    /**
     * The name is the third child for type 8209 and the fifth child otherwise. If SQL generation
     * fails, the method returns null instead of throwing.
     */
    public final StringBuffer getProcedureName(){
        BaseSQLTreeNode n = escapeRoot.leftMostChild();
        BaseSQLTreeNode id;
        if (this.getEscapeType() == 8209){
            // consider escape of the form {call }
            id = n.getRightSibling().getRightSibling();
        } else {
            // consider escape of the form {? = call }
            id = n.getRightSibling().getRightSibling().getRightSibling().getRightSibling();
        }
        try {
            return new StringBuffer(generator.generateSQL(id, false, exceptions));
        } catch (SQLException e) {
            return null;
        }
    }

    /**
     * Type 8209 ends at the fourth child and type 8210 at the sixth; either way the method then
     * steps down to that node's first child, which becomes leftmostParameter.
     */
    void setLeftmostparameter() {
        leftmostParameter = escapeRoot.leftMostChild();
        if (getEscapeType() == 8210){
            // consider escape of the form {? = call }
            leftmostParameter = leftmostParameter.getRightSibling();
            leftmostParameter = leftmostParameter.getRightSibling();
        }
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.getRightSibling();
        leftmostParameter = leftmostParameter.leftMostChild();
    }
}
