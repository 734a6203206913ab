/*
 * Collects a search's settings and its property conditions, then renders them either as one
 * DocuShare query expression or as hidden HTML form inputs. addQueryExpression puts each condition
 * into the string, date or integer list by its runtime class and gives it the next index within
 * that list. The per-list counters feed the nqueries_* form fields. toDSQueryExp folds the string
 * and integer lists left to right using each item's expression operator, then joins the two groups
 * with AND. toHTMLFormElements fills the general template, adds inputs for object types and sort
 * keys, then appends each condition's own inputs; it iterates the object type and sort spec lists
 * without a null check, so both must be set first.
 */
package com.cymelia.docushare.documentconnector.query;

import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

public class DocumentConnectorQueryBean {

    private String searchScope;
    private String searchContext;
    private String searchRootCollection;
    private List<String> objectTypes;
    /**
     * Each list holds only conditions of its own subclass, in insertion order; addQueryExpression
     * keeps the lists in step with the counters below.
     */
    private List<QueryExpression> strQueryExpressions = new ArrayList<QueryExpression>();
    private List<QueryExpression> intQueryExpressions = new ArrayList<QueryExpression>();
    private List<QueryExpression> dateQueryExpressions = new ArrayList<QueryExpression>();
    private List<DSSortSpec> sortSpecs;
    /**
     * Each counter also serves as the next index handed out; the setters change a count without
     * touching its list, so form counts and list sizes can then differ.
     */
    private int numberOfStrQueryExps;
    private int numberOfDateQueryExps;
    private int numberOfInetgerQueryExps;
    /**
     * Written into the nresults field; the default is 100 results.
     */
    private int maxNumberOfResults = 100;

    /**
     * getGeneralHTMLFormElements fills the placeholders in braces; nqueries_menu and
     * nqueries_boolean are always 1 and 2.
     */
    private static final String HTML_GENERAL_FORM_ELEMENTS_TEMPLATE =
    "<input type='hidden' name='context' value='{searchContext}'/> \n" +
        " <input type='hidden' name='TheCollection' value='{rootCollection}'/> \n" +
        " <input type='hidden' name='scope' value='{searchScope}'/> \n" +
        " <input type='hidden' name='nresults' value='{maxNumberOfResults}'/> \n" +
        " <input type='hidden' name='object_type_enable' value='select'/> \n" +
        " <input type='hidden' name='nqueries_string' value='{numberOfStrQueries}'/> \n" +
        " <input type='hidden' name='nqueries_date' value='{numberOfDateQueries}'/> \n" +
        " <input type='hidden' name='nqueries_menu' value='1'/> \n" +
        " <input type='hidden' name='nqueries_numeric' value='{numberOfIntegerQueries}'/> \n" +
        " <input type='hidden' name='nqueries_boolean' value='2'/> \n ";
    
    private static final String HTML_OBJECT_TYPE_TEMPLATE = 
        "<input type='hidden' name='object_type' value='{objectType}'/> \n ";
 
    /**
     * {index} is the sort spec's position in the list.
     */
    private static final String HTML_SORT_KEY_TEMPLATE = 
        "<input type='hidden' name='sort_key{index}' value='{sortKey}'/> \n ";

    /**
     * Create a DSQueryExp object from the stored DocumentConnector expressions.
     * String and integer expressions are each combined using their expression operators,
     * and the two resulting groups are joined using AND.
     * 
     * @return the combined query expression, or null if there is none
     */
    public DSQueryExp toDSQueryExp() {
        DSQueryExp retVal = null;
        DSQueryExp dsStringQueryExpr = null;
        DSQueryExp dsIntegerQueryExpr = null;
        // Holds the operator of the previously merged item, which decides how the next item joins.
        // The integer loop resets it at its first non-null item, so the string loop's last
        // operator does not carry over.
        ExpressionOperator prevOperator = null;
        if (strQueryExpressions != null && !strQueryExpressions.isEmpty()) {
            for (QueryExpression strQueryExpr : strQueryExpressions) {
                DSQueryExp tmpDsQueryExpr = strQueryExpr.toDSQueryExp();

                // A condition that yields no expression is skipped and contributes no operator.
                if (tmpDsQueryExpr == null)
                    continue;

                if (dsStringQueryExpr == null) {
                    dsStringQueryExpr = tmpDsQueryExpr;
                    prevOperator = strQueryExpr.getExpressionOperator();
                    continue;
                }

                // Folding is strictly left to right with no precedence: A(OR), B(AND), C gives
                // and(or(A, B), C). prevOperator cannot be null here because getExpressionOperator
                // defaults to AND.
                switch (prevOperator) {
                case AND:
                    dsStringQueryExpr = DSQuery.and(dsStringQueryExpr, tmpDsQueryExpr);
                    break;

                case OR:
                    dsStringQueryExpr = DSQuery.or(dsStringQueryExpr, tmpDsQueryExpr);
                    break;

                }
                // The last item's operator is stored but not used, since nothing follows it.
                prevOperator = strQueryExpr.getExpressionOperator();
            }
        }
        if (intQueryExpressions != null && !intQueryExpressions.isEmpty()) {
            for (QueryExpression intQueryExpr : intQueryExpressions) {
                DSQueryExp tmpDsQueryExpr = intQueryExpr.toDSQueryExp();

                if (tmpDsQueryExpr == null)
                    continue;

                if (dsIntegerQueryExpr == null) {
                    dsIntegerQueryExpr = tmpDsQueryExpr;
                    prevOperator = intQueryExpr.getExpressionOperator();
                    continue;
                }

                switch (prevOperator) {
                case AND:
                    dsIntegerQueryExpr = DSQuery.and(dsIntegerQueryExpr, tmpDsQueryExpr);
                    break;

                case OR:
                    dsIntegerQueryExpr = DSQuery.or(dsIntegerQueryExpr, tmpDsQueryExpr);
                    break;

                }
                prevOperator = intQueryExpr.getExpressionOperator();
            }
        }
        // If neither group produced anything, retVal stays null.
        if (dsStringQueryExpr != null && dsIntegerQueryExpr != null) {
            retVal = DSQuery.and(dsStringQueryExpr, dsIntegerQueryExpr);
        } else if (dsStringQueryExpr != null && dsIntegerQueryExpr == null) {
            retVal = dsStringQueryExpr;
        } else if (dsStringQueryExpr == null && dsIntegerQueryExpr != null) {
            retVal = dsIntegerQueryExpr;
        }
        return retVal;
    }

    /**
     * Create html form elements to represent all query properties.
     * 
     * @return the hidden form elements as HTML
     */
    public String toHTMLFormElements() {
        StringBuilder sb = new StringBuilder();
        sb.append(getGeneralHTMLFormElements());
        sb.append(getObjectTypeFormElements());
        sb.append(getSortKeyFormElements());

        // Output order is string, integer, then date conditions, each list in insertion order.
        appendHTMLFormElements(sb, strQueryExpressions);
        appendHTMLFormElements(sb, intQueryExpressions);
        appendHTMLFormElements(sb, dateQueryExpressions);
        System.out.println("toHTMLFormElements - [" + sb.toString() + "]");
        return sb.toString();
    }

    /** Appends the form elements of each expression, skipping expressions that give null. */
    private static void appendHTMLFormElements(StringBuilder sb, List<QueryExpression> queryExprs) {
        for (QueryExpression queryExpr : queryExprs) {
            String htmlFormElement = queryExpr.toHTMLFormElements();
            if (htmlFormElement == null)
                continue;
            // The blank-line separator is also appended for an empty string, which the integer
            // expression returns when it has no descriptor.
            sb.append(htmlFormElement).append("\n\n");
        }
    }

    private String getSortKeyFormElements() {
        StringBuilder sb = new StringBuilder();
        for(int i = 0; i < sortSpecs.size(); i++) {
            DSSortSpec sortSpec = sortSpecs.get(i);
            if(sortSpec == null)
                continue;
            String sortKey = sortSpec.getProperty();
            // i also counts skipped null entries, so [A, null, B] produces sort_key0 and
            // sort_key2.
            sb.append(HTML_SORT_KEY_TEMPLATE.replaceAll("\\{index\\}" , String.valueOf(i))
                .replaceAll("\\{sortKey\\}", htmlAttr(sortKey)));
        }
        return sb.toString();
    }

    private String getObjectTypeFormElements() {
        StringBuilder sb = new StringBuilder();
        for(String objectType : objectTypes) {
            if(objectType == null)
                continue;
            // One input per non-null type, all sharing the name object_type.
            sb.append(HTML_OBJECT_TYPE_TEMPLATE.replaceAll("\\{objectType\\}" , htmlAttr(objectType)));
        }
        return sb.toString();
    }

    private String getGeneralHTMLFormElements() {
        return HTML_GENERAL_FORM_ELEMENTS_TEMPLATE.replaceAll("\\{searchContext\\}", htmlAttr(searchContext))
        .replaceAll("\\{rootCollection\\}", htmlAttr(searchRootCollection))
        .replaceAll("\\{searchScope\\}", htmlAttr(searchScope))
        .replaceAll("\\{maxNumberOfResults\\}", String.valueOf(maxNumberOfResults))
        .replaceAll("\\{numberOfStrQueries\\}", String.valueOf(numberOfStrQueryExps))
        .replaceAll("\\{numberOfDateQueries\\}", String.valueOf(numberOfDateQueryExps))
        .replaceAll("\\{numberOfIntegerQueries\\}", String.valueOf(numberOfInetgerQueryExps));
    }

    /**
     * Replaces the five HTML-significant characters with entities and passes null through
     * unchanged.
     */
    private static String htmlAttr(String value) {
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
            case '&': sb.append("&amp;"); break;
            case '<': sb.append("&lt;"); break;
            case '>': sb.append("&gt;"); break;
            case '"': sb.append("&quot;"); break;
            case '\'': sb.append("&#39;"); break;
            default: sb.append(c);
            }
        }
        // The result is used as a replaceAll replacement, where $ and \ would otherwise act as
        // group references and escapes; "a<b$1" becomes "a&lt;b\$1" and reaches the form as
        // a&lt;b$1.
        return Matcher.quoteReplacement(sb.toString());
    }

    public String getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(String searchScope) {
        this.searchScope = searchScope;
    }

    public String getSearchContext() {
        return searchContext;
    }

    public void setSearchContext(String searchContext) {
        this.searchContext = searchContext;
    }

    public String getSearchRootCollection() {
        return searchRootCollection;
    }

    public void setSearchRootCollection(String searchRootCollection) {
        this.searchRootCollection = searchRootCollection;
    }

    public List<String> getObjectTypes() {
        return objectTypes;
    }

    public void setObjectTypes(List<String> objectTypes) {
        this.objectTypes = objectTypes;
    }

    /**
     * Adding to a list through these getters skips index assignment and the counters.
     */
    public List<QueryExpression> getStrQueryExpressions() {
        return strQueryExpressions;
    }

    public List<QueryExpression> getIntQueryExpressions() {
        return intQueryExpressions;
    }

    public List<QueryExpression> getDateQueryExpressions() {
        return dateQueryExpressions;
    }

    /**
     * The index is the condition's position within its own type's list, so string and integer
     * conditions each start at 0; an instance of any other subclass is not stored.
     */
    public void addQueryExpression(QueryExpression queryExpr) {
        if (queryExpr instanceof StringQueryExpression) {
            queryExpr.setIndex(numberOfStrQueryExps);
            numberOfStrQueryExps++;
            strQueryExpressions.add(queryExpr);
        } else if(queryExpr instanceof DateQueryExpression) {
            queryExpr.setIndex(numberOfDateQueryExps);
            numberOfDateQueryExps++;
            dateQueryExpressions.add(queryExpr);
        } else if(queryExpr instanceof IntegerQueryExpression) {
            queryExpr.setIndex(numberOfInetgerQueryExps);
            numberOfInetgerQueryExps++;
            intQueryExpressions.add(queryExpr);
        }
    }

    public List<DSSortSpec> getSortSpecs() {
        return sortSpecs;
    }

    public void setSortSpecs(List<DSSortSpec> sortSpecs) {
        this.sortSpecs = sortSpecs;
    }

    public int getNumberOfStrQueryExps() {
        return numberOfStrQueryExps;
    }

    public void setNumberOfStrQueryExps(int numberOfStrQueryExps) {
        this.numberOfStrQueryExps = numberOfStrQueryExps;
    }

    public int getNumberOfDateQueryExps() {
        return numberOfDateQueryExps;
    }

    public void setNumberOfDateQueryExps(int numberOfDateQueryExps) {
        this.numberOfDateQueryExps = numberOfDateQueryExps;
    }

    public int getMaxNumberOfResults() {
        return maxNumberOfResults;
    }

    public void setMaxNumberOfResults(int maxNumberOfResults) {
        this.maxNumberOfResults = maxNumberOfResults;
    }

}
