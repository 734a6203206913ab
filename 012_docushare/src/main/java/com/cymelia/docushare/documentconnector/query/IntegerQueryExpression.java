/*
 * Turns one integer property condition into a DocuShare equality query and into four hidden form
 * inputs. Both paths need a property descriptor: without one the query is null and the HTML is an
 * empty string. The query side parses the stored value and calls DSQuery.eq reflectively. The HTML
 * side writes the value minus one and plus one as the from and to fields, along with the
 * expression operator.
 */
package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

/**
 * DSQueryExp representation of Integer property query
 * This class encapsulates DocumentConnector representation of DSQueryExp
 *
 */
public class IntegerQueryExpression extends QueryExpression {
    
    /**
     * Each {index} becomes the index the bean assigned, so several integer conditions get distinct
     * field names.
     */
    private static final String HTML_FORM_ELEMENTS_TEMPLATE =
        
        "<input type='hidden' name='numeric_prop{index}' value='{propertyFullName}'/> \n" +
            "<input type='hidden' name='numeric0_value{index}' value='{fromPropertyValue}'/> \n" +
            "<input type='hidden' name='numeric1_value{index}' value='{toPropertyValue}'/> \n" +
            "<input type='hidden' name='numericboolean_op{index}' value='{expOperator}'/> \n";


    /* (non-Javadoc)
     * @see com.cymelia.docushare.documentconnector.query.QueryExpression#toDSQueryExp()
     */
    @Override
    public DSQueryExp toDSQueryExp() {
        DSQueryExp dsQueryExp = null;
        String propName = getPropertyFullName();
        if(propName == null)
            return null;
        try {
            // Looks up the static eq(String, int) by reflection, so invoke ignores its target
            // argument. Integer.parseInt runs before invoke, so a null or non-numeric value throws
            // NumberFormatException inside the try.
            dsQueryExp = 
                (DSQueryExp)DSQuery.class.getMethod("eq"
                                                    , new Class[]{String.class, int.class})
                .invoke(DSQuery.class, propName, Integer.parseInt(getPropertyValue()));
        } catch (Exception e) {
            // Any parsing or reflective failure leaves dsQueryExp null, and the bean's fold skips
            // a null expression.
            e.printStackTrace();
        }
        return dsQueryExp;
    }
    
    /**
     * Get the full name of the property descriptor.
     * @return the full property name, or null if no descriptor is set
     */
    private String getPropertyFullName() {
        String propName = null;
        if(dsPropertyDesc == null) {
            return null;
        } else {
            propName = dsPropertyDesc.getFullName();
        }
        return propName;
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.documentconnector.query.QueryExpression#toHTMLFormElements()
     */
    @Override
    public String toHTMLFormElements() {
        String htmlFormElements = "";
        String propName = getPropertyFullName();
        if(propName == null)
            return htmlFormElements;
        // A non-numeric value makes the range helpers throw NumberFormatException, which is not
        // caught here and leaves this method.
        htmlFormElements = HTML_FORM_ELEMENTS_TEMPLATE.replaceAll("\\{index\\}", String.valueOf(index))
        .replaceAll("\\{propertyFullName\\}", String.valueOf(propName))
        .replaceAll("\\{fromPropertyValue\\}", String.valueOf(getFromHTMLPropertyValue()))
        .replaceAll("\\{toPropertyValue\\}", String.valueOf(getToHTMLPropertyValue()))
        .replaceAll("\\{expOperator\\}",String.valueOf(getHTMLExpOperator()));
        return htmlFormElements;
    }

    private String getHTMLExpOperator() {
        // getExpressionOperator returns AND when none is set, so name() has a value to read.
        ExpressionOperator expOperator = getExpressionOperator();
        String retVal =expOperator.name();
        // The operator is written pre-escaped, so <AND> arrives in the attribute as &lt;AND&gt;.
        return "&lt;" + retVal + "&gt;";
    }

    /**
     * A value of 5 gives 4 here and 6 from getToHTMLPropertyValue; a null or empty value gives an
     * empty string for both.
     */
    private String getFromHTMLPropertyValue() {
        String retVal = "";
        retVal = propertyValue == null ? "" : propertyValue; 
        if(!retVal.isEmpty()) {
            retVal = String.valueOf(Integer.parseInt(propertyValue) - 1);
        }
        return retVal;
    }
    private String getToHTMLPropertyValue() {
        String retVal = "";
        retVal = propertyValue == null ? "" : propertyValue; 
        if(!retVal.isEmpty()) {
            retVal = String.valueOf(Integer.parseInt(propertyValue) + 1);
        }
        return retVal;
    }

    /* (non-Javadoc)
     * @see com.cymelia.docushare.documentconnector.query.QueryExpression#getDefaultQueryOperator()
     */
    @Override
    protected QueryOperator getDefaultQueryOperator() {
        // With no default, getQueryOperator returns null until an operator is set.
        return null;
    }
    
}
