/*
 * Base for one property condition. It holds the property name, raw value, descriptor, comparison
 * and joining operators, a form index and a flag, and leaves query and HTML conversion to
 * subclasses. The bean assigns the index and reads the joining operator; the two operator getters
 * supply defaults when their fields are unset.
 */
package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.query.DSQueryExp;

public abstract class QueryExpression {

    protected String propertyName;
    protected String propertyValue;
    protected DSPropDesc dsPropertyDesc;
    protected QueryOperator queryOperator;
    /**
     * Decides how the bean joins this condition to the next one in the same list; it reads AND
     * when unset, so callers never see null.
     */
    protected ExpressionOperator expressionOperator;
    /**
     * Set by the bean's addQueryExpression to the position within this type's list; subclasses put
     * it in form field names.
     */
    protected int index;
    protected boolean bSpecialProp = false;
    
    public abstract String toHTMLFormElements(); 

    public abstract DSQueryExp toDSQueryExp();
    
    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    public String getPropertyValue() {
        return propertyValue;
    }

    public void setPropertyValue(String propertyValue) {
        this.propertyValue = propertyValue;
    }

    public DSPropDesc getDsPropertyDesc() {
        return dsPropertyDesc;
    }

    public void setDsPropertyDesc(DSPropDesc dsPropertyDesc) {
        this.dsPropertyDesc = dsPropertyDesc;
    }

    public QueryOperator getQueryOperator() {
        // Falls back to the subclass default, which can itself be null, as in
        // IntegerQueryExpression.
        return queryOperator == null ? getDefaultQueryOperator() : queryOperator;
    }

    
    protected abstract QueryOperator getDefaultQueryOperator();
    
    public void setQueryOperator(QueryOperator queryOperator) {
        this.queryOperator = queryOperator;
    }

    public ExpressionOperator getExpressionOperator() {
        return expressionOperator == null ? ExpressionOperator.AND : expressionOperator;
    }

    public void setExpressionOperator(ExpressionOperator expressionOperator) {
        this.expressionOperator = expressionOperator;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
    
    public boolean getSpecialProp()
    {
        return bSpecialProp;
    }
    
    public void setSpecialProp(boolean bSpecialProp_)
    {
        this.bSpecialProp = bSpecialProp_;
    }
}
