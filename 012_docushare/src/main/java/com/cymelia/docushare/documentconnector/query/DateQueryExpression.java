/*
 * A date condition whose query and HTML conversions both return null, so the bean's HTML output
 * leaves it out; its default query operator is contains.
 */
package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.query.DSQueryExp;

public class DateQueryExpression extends QueryExpression {


    @Override
    public DSQueryExp toDSQueryExp() {
        return null;
    }

    @Override
    public String toHTMLFormElements() {
        return null;
    }

    @Override
    protected QueryOperator getDefaultQueryOperator() {
        return QueryOperator.contains;
    }

}
