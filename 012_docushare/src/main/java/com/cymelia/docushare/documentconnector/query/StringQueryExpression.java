package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;

public class StringQueryExpression extends QueryExpression {
    
    /**
     * Parameter names starting with this prefix name a special property, which is queried by its
     * plain name instead of through a property descriptor.
     */
    public static final String SPECIAL_PROP_PREFIX = "SYSTEM_";
    
    /**
     * Names that may be given with the SYSTEM_ prefix in the search criteria URL
     * and are passed on as query property names without a property descriptor.
     */
    public static final List<String> SPECIAL_PROPERTY_NAMES = Arrays.asList(
            "content", "handle", "owner", "lockedBy", "modifiedBy");
    
    /**
     * Operators accepted from the URL by loadOtherMetadata; any other operator token is ignored
     * and the expression keeps its current operator.
     */
    public static final EnumSet<QueryOperator> VALID_QUERY_OPERATORS = 
            EnumSet.of(QueryOperator.contains, QueryOperator.equals);
    
    /**
     * Hidden HTML form fields carrying one string search expression; the
     * placeholders in braces are substituted in toHTMLFormElements().
     */
    private static final String HTML_FORM_ELEMENTS_TEMPLATE = 
            "<input type='hidden' name='string_prop{index}' value='{propertyFullName}'/> \n" +
            "<input type='hidden' name='string_value{index}' value='{propertyValue}'/> \n" +
            "<input type='hidden' name='operator{index}' value='{queryOperator}'/> \n" +
            "<input type='hidden' name='boolean_op{index}' value='{expOperator}'/> \n";
    
    
    /**
     * This method determines if the propertyName is a special property and if it
     * is a special property, returns the property name without the prefix.
     * Otherwise, returns an empty string.
     */
    public static String getSpecialProperty(final String propertyName) {
        // Returns an empty string rather than null, so callers can test one value for "not
        // special".
        if (null == propertyName) {
            return "";
        }
        
        // Eliminate any attached query operator
        final String[] propertyInfo = propertyName.split("-");
        // Only the part before the first '-' is checked against the list, but the returned value
        // keeps the whole suffix, e.g. "SYSTEM_owner-equals-or" gives "owner-equals-or".
        if (propertyInfo[0].startsWith(SPECIAL_PROP_PREFIX)) {
            return (SPECIAL_PROPERTY_NAMES.contains(
                    propertyInfo[0].substring(SPECIAL_PROP_PREFIX.length()))) ?
                            propertyName.substring(SPECIAL_PROP_PREFIX.length()) : "";
        } else {
            return "";
        }
    }
    
    @Override
    public DSQueryExp toDSQueryExp() {
        DSQueryExp dsQueryExp = null;
        
        final String propertyFullName = getPropertyFullName();
        
        // Without a descriptor a non-special property cannot be named in the query, so no
        // expression is built.
        if (null == propertyFullName) {
            return null;
        }
        
        try {
            // The operator's method name is resolved by reflection as a static DSQuery method
            // taking (String, String); an operator without such a method leaves the result null.
            dsQueryExp = (DSQueryExp) DSQuery.class
                    .getMethod(getQueryOperator().getMethod(), String.class, String.class).invoke(
                            DSQuery.class, propertyFullName, getPropertyValue());
        } catch (Exception e) {
            // Any reflection or query failure is only printed, so callers must accept a null
            // expression.
            e.printStackTrace();
        }
        
        return dsQueryExp;
    }
    
    
    /**
     * This method returns the property full name: the plain name for special
     * properties, otherwise the full name of the property descriptor.
     */
    private String getPropertyFullName() {
        // Special properties have no descriptor, so the plain name is used as is.
        if (bSpecialProp) {
            return propertyName;
        } else if (null == dsPropertyDesc) {
            return null;
        } else  {
            return dsPropertyDesc.getFullName();
        }
    }
    
    /**
     * This method utilizes HTML_FORM_ELEMENTS_TEMPLATE as a template to format the generated
     * HTML form elements. 
     */
    @Override
    public String toHTMLFormElements() {
        final String propertyFullName = getPropertyFullName();
        
        // An expression that cannot be named yields no form fields rather than a partial set.
        if (null == propertyFullName) {
            return "";
        }
        
        // replaceAll treats '$' and '\' in the replacement as special; only the user-supplied
        // value is passed through quoteReplacement.
        return HTML_FORM_ELEMENTS_TEMPLATE
                .replaceAll("\\{index\\}", String.valueOf(index))
                .replaceAll("\\{propertyFullName\\}", String.valueOf(propertyFullName))
                .replaceAll("\\{propertyValue\\}", Matcher.quoteReplacement(String.valueOf(getHTMLPropertyValue())))
                .replaceAll("\\{queryOperator\\}", String.valueOf(getQueryOperator()))
                .replaceAll("\\{expOperator\\}", String.valueOf(getHTMLExpOperator()));
    }
    
    private String getHTMLExpOperator() {
        // The operator is wrapped in escaped angle brackets, e.g. OR becomes "&lt;OR&gt;".
        final String expOp = getExpressionOperator().name();
        return "&lt;" + expOp + "&gt;";
    }

    private String getHTMLPropertyValue() {
        return (null == propertyValue) ? "" : escapeHTML(propertyValue);
    }
    
    // Escapes characters that would break out of the HTML attribute value
    private static String escapeHTML(final String value) {
        // '&' is replaced first so the ampersands of the entities added afterwards are not escaped
        // again.
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&#39;");
    }
    
    /**
     * The following program is a stand-alone test program for this class.
     */
    public static void main(String[] args) throws Exception {
        QueryExpression queryExpression = new StringQueryExpression();
        queryExpression.setIndex(1);
        queryExpression.setPropertyName("title");
        queryExpression.setPropertyValue("Jordan");
        // valueOf throws IllegalArgumentException if QueryOperator has no constant of this name.
        queryExpression.setQueryOperator(QueryOperator.valueOf("matches"));
        queryExpression.setDsPropertyDesc(getDSSession().getDSClass("EHRObject").getPropDesc("DOB"));
        System.out.println(queryExpression.toHTMLFormElements());
        System.out.println(queryExpression.toDSQueryExp());
    }

    @Override
    protected QueryOperator getDefaultQueryOperator() {
        // Used when the URL key carries no operator token or an operator that is not in
        // VALID_QUERY_OPERATORS.
        return QueryOperator.contains;
    }
    
    // FOR TEST PURPOSE ONLY
    private static DSSession getDSSession() {
        DSSession dsSession = null;
        try {
            // Test helper only; on failure it returns null and later calls on the session throw
            // NullPointerException.
            dsSession = DSFactory.createServer("localhost", 1099).createSession(
                    "DocuShare", "admin", "<password>");
        } catch (Exception e) {
            e.printStackTrace();
        } 
        return dsSession;
    }
}
