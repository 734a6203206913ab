/*
 * Translates a DSQuery expression tree into a Lucene QueryParser string by recursing through
 * toQueryStringExt, one branch per expression kind, and separately builds the clauses for class,
 * collection and ACL scope and the sort keys. Literal words pass through clean, field names
 * through escape, and scope and range values through quote. group wraps sub-clauses that contain
 * spaces in parentheses so that the surrounding operators bind to the whole clause. Negation is
 * written as "*:* -clause", which starts from every document and removes the matches. The only
 * state is the logger; getClassScope borrows a session from SearchUtil and always returns it.
 */
package com.cymelia.docushare.search.server.lucene;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.query.DSBooleanRelExp;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSTextLikeData;
import com.cymelia.docushare.query.DSTextLikeExp;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;
import com.cymelia.docushare.search.server.SearchUtil;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * Turns a DSQuery into the query syntax of the Lucene QueryParser, over the fields that the
 * Lucene index job writes: one field per property, named as the property ("title",
 * "classname" with the class label, "parents", "directparents", "acl" ...), "content" for the
 * text of the content, dates as yyyyMMdd. Words without a field go to the default field that
 * LuceneSearcher gives the parser.
 */
public class LuceneQueryProcessor {

    /**
     * Used only by getClassScope, to log class labels it could not read.
     */
    static Logger cat = Logger.getLogger(LuceneQueryProcessor.class);

    /** The date format of the date fields written by LuceneIndexJob. */
    private static final String DATE_FORMAT = "yyyyMMdd";

    /** Bounds of the open ends of a range: dates and numbers are indexed as digits. */
    private static final String LOWEST = "0";
    /**
     * Bounds compare as text, so a number such as "500" falls below this bound because its first
     * digit '5' is below '9'.
     */
    private static final String HIGHEST = "99999999999999999999";

    /**
     * Returns null for a null expression; otherwise each branch sets str, and the shared negation
     * step after the branches may wrap it.
     */
    public static String toQueryStringExt(DSQueryExp exp) throws DSException {
        if (exp == null)
            return null;
        String str;
        if (exp instanceof DSLogicalExp) {
            DSLogicalExp lexp = (DSLogicalExp) exp;
            List exps = lexp.expressions;
            if (lexp.operator == DSLogicalExp.NOT) {
                // Only the first sub-expression is negated. The "*:*" part is needed because
                // Lucene matches nothing for a query made only of a negative clause.
                str = "(*:* -" + group(toQueryStringExt((DSQueryExp) exps.get(0))) + ")";
            } else {
                // Any operator other than AND or NOT joins with OR.
                String op = (lexp.operator == DSLogicalExp.AND) ? " AND " : " OR ";
                StringBuffer sb = new StringBuffer("(");
                // For example, AND over a, b and c gives "(a AND b AND c)"; each part is grouped
                // so that a nested "x OR y" stays together.
                for (int i = 0; i < exps.size(); i++) {
                    if (i > 0)
                        sb.append(op);
                    sb.append(group(toQueryStringExt((DSQueryExp) exps.get(i))));
                }
                str = sb.append(")").toString();
            }
        } else if (exp instanceof DSTextSimpleExp) {
            DSTextSimpleExp sexp = (DSTextSimpleExp) exp;
            // Quoted when EXACT, or when cleaning left more than one word, so that the words are
            // matched as a phrase.
            str = term(sexp.literal, sexp.operator == DSTextSimpleExp.EXACT);
        } else if (exp instanceof DSTextProximityExp) {
            DSTextProximityExp pexp = (DSTextProximityExp) exp;
            StringBuffer sb = new StringBuffer("\"");
            for (int i = 0; i < pexp.textExpressions.size(); i++) {
                DSQueryExp sub = (DSQueryExp) pexp.textExpressions.get(i);
                // Only simple words can go inside a phrase; any other kind of sub-expression is
                // rejected as invalid.
                if (!(sub instanceof DSTextSimpleExp))
                    throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "LuceneQueryProcessor: Invalid proximity expression.");
                if (i > 0)
                    sb.append(' ');
                sb.append(clean(((DSTextSimpleExp) sub).literal));
            }
            sb.append('"');
            // Non-PHRASE operators add a slop; a wordsApart of zero or less falls back to 10, so
            // "red car" with wordsApart 3 gives "\"red car\"~3".
            if (pexp.operator != DSTextProximityExp.PHRASE)
                sb.append('~').append((pexp.wordsApart > 0) ? pexp.wordsApart : 10);
            str = sb.toString();
        } else if (exp instanceof DSTextLikeExp) {
            StringBuffer sb = new StringBuffer("(");
            List examples = ((DSTextLikeExp) exp).examples;
            for (int i = 0; examples != null && i < examples.size(); i++) {
                DSTextLikeData data = (DSTextLikeData) examples.get(i);
                // Null entries, negative examples and non-text examples are skipped; the kept
                // words are joined by spaces and left to the parser's default operator.
                if (data == null || data.literal == null || data.extype == DSTextLikeData.NEGEX
                    || data.datatype != DSTextLikeData.TEXT)
                    continue;
                if (sb.length() > 1)
                    sb.append(' ');
                sb.append(clean(data.literal));
            }
            // A length of 1 means only "(" was written, so no example was usable.
            if (sb.length() == 1)
                throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "LuceneQueryProcessor: Empty like expression.");
            str = sb.append(")").toString();
        } else if (exp instanceof DSTextMatchExp) {
            DSTextMatchExp mexp = (DSTextMatchExp) exp;
            String sub = toQueryStringExt(mexp.textExpression);
            // A missing or empty property name, or "*", searches the default field; otherwise
            // "Document.title" with sub "a b" gives title:(a b).
            if (mexp.propname == null || mexp.propname.length() == 0 || mexp.propname.equals("*"))
                str = sub;
            else
                str = fieldName(mexp.propname) + ":" + group(sub);
        } else if (exp instanceof DSDateRelExp) {
            DSDateRelExp dexp = (DSDateRelExp) exp;
            // A new formatter is made on each call, since SimpleDateFormat is not thread-safe; it
            // formats in the JVM's default time zone.
            String date = new SimpleDateFormat(DATE_FORMAT).format(dexp.literal);
            str = range(fieldName(dexp.propname), date, dexp.operator);
        } else if (exp instanceof DSNumberRelExp) {
            DSNumberRelExp nexp = (DSNumberRelExp) exp;
            str = range(fieldName(nexp.propname), String.valueOf(nexp.literal), nexp.operator);
        } else if (exp instanceof DSBooleanRelExp) {
            DSBooleanRelExp bexp = (DSBooleanRelExp) exp;
            // NOTEQUAL is turned into an equality on the inverted value, so "!= false" becomes
            // field:true.
            boolean value = bexp.literal.booleanValue();
            if (bexp.operator == DSBooleanRelExp.NOTEQUAL)
                value = !value;
            str = fieldName(bexp.propname) + ":" + value;
        } else {
            throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "LuceneQueryProcessor: Invalid query expression.");
        }
        // A modifier of 1 negates the clause just built, except for a NOT logical expression.
        if (exp.modifier == 1 && !(exp instanceof DSLogicalExp && exp.operator == DSLogicalExp.NOT))
            str = "(*:* -" + group(str) + ")";
        return str;
    }

    /**
     * A relation on a property: equality is a term, the others are ranges with an open end
     * (the terms compare as text).
     */
    private static String range(String field, String value, int operator) {
        // The value is quoted. For example, field size with GREATERTHAN 100 gives size:{"100" TO
        // 99999999999999999999}, where braces exclude the bounds and brackets include them; EQUAL
        // and any unknown operator give a plain term.
        String v = quote(value);
        switch (operator) {
        case DSDateRelExp.NOTEQUAL:
            return "(*:* -" + field + ":" + v + ")";
        case DSDateRelExp.LESSTHAN:
            return field + ":{" + LOWEST + " TO " + v + "}";
        case DSDateRelExp.LESSOREQUAL:
            return field + ":[" + LOWEST + " TO " + v + "]";
        case DSDateRelExp.GREATERTHAN:
            return field + ":{" + v + " TO " + HIGHEST + "}";
        case DSDateRelExp.GREATEROREQUAL:
            return field + ":[" + v + " TO " + HIGHEST + "]";
        default:
            return field + ":" + v;
        }
    }

    /**
     * Clause on the class labels of the class scope of the query, null if it has none.
     */
    public static String getClassScope(DSQuery query) throws DSException {
        if (query == null)
            return null;
        String[] classes = query.getClassScopes();
        if (classes == null || classes.length == 0)
            return null;
        // The session is returned in the finally block, even when a label lookup or the loop
        // throws.
        DSSession ses = SearchUtil.getSession();
        try {
            Locale locale = ses.getLocale();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < classes.length; i++) {
                // Null, empty and "Object" entries add nothing; if every entry is skipped, the
                // method returns null.
                if (classes[i] == null || classes[i].length() == 0 || classes[i].equals("Object"))
                    continue;
                String label = null;
                try {
                    // The label is read in the session's locale; on failure it is logged and the
                    // class name is used instead, so two classes give classname:("A" OR "B").
                    label = ses.getDSClass(classes[i]).getLabel(locale);
                } catch (Exception e) {
                    cat.error("getClassScope: Error getting class label for " + classes[i] + ": " + e.getMessage());
                }
                if (label == null)
                    label = classes[i];
                if (sb.length() != 0)
                    sb.append(" OR ");
                sb.append(quote(label));
            }
            if (sb.length() == 0)
                return null;
            return "classname:(" + sb.toString() + ")";
        } finally {
            SearchUtil.returnSession(ses);
        }
    }

    /**
     * Clause restricting the hits to the class scope, the collection scope and the principals
     * that may read them (filter: a comma-separated list of principal handles, may be null).
     * Null if none applies.
     */
    public static String getSourceQueryString(String classScope, DSCollectionScope collScope, String filter) {
        // Each part that applies is joined to the others with AND.
        StringBuffer sb = new StringBuffer();
        if (classScope != null && classScope.length() != 0)
            sb.append(classScope);
        if (collScope != null) {
            DSHandle[] collections = collScope.getCollections();
            if (collections != null && collections.length != 0) {
                if (sb.length() != 0)
                    sb.append(" AND ");
                // allAncestors searches every ancestor collection; otherwise only the immediate
                // parents are searched.
                sb.append(collScope.allAncestors() ? "parents:(" : "directparents:(");
                for (int i = 0; i < collections.length; i++) {
                    if (i > 0)
                        sb.append(" OR ");
                    sb.append(quote(collections[i].toString()));
                }
                sb.append(")");
            }
        }
        if (filter != null && filter.trim().length() != 0) {
            // Each comma-separated principal is trimmed and quoted, so "u1, g2" gives acl:("u1" OR
            // "g2").
            String[] principals = filter.split(",");
            if (sb.length() != 0)
                sb.append(" AND ");
            sb.append("acl:(");
            for (int i = 0; i < principals.length; i++) {
                if (i > 0)
                    sb.append(" OR ");
                sb.append(quote(principals[i].trim()));
            }
            sb.append(")");
        }
        if (sb.length() == 0)
            return null;
        return sb.toString();
    }

    /**
     * The sort keys, e.g. "title,-modified_date" (a minus sorts in decreasing order); null if
     * the query sets none.
     */
    public static String getSortSpec(DSQuery query) {
        // Unlike getClassScope, this method does not accept a null query.
        DSSortSpec[] spec = query.getSortSpecs();
        if (spec == null || spec.length == 0)
            return null;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < spec.length; i++) {
            String prop = spec[i].getProperty();
            // Specs without a property are skipped; if none is left, the method returns null.
            if (prop == null || prop.length() == 0)
                continue;
            if (sb.length() != 0)
                sb.append(',');
            if (!spec[i].isAscending())
                sb.append('-');
            sb.append(fieldName(prop));
        }
        return (sb.length() == 0) ? null : sb.toString();
    }

    /** The index field of a property: its name without the class ("Document.title" is title). */
    private static String fieldName(String propname) {
        // Only the first dot splits the name, so "A.b.c" becomes "b.c" before escaping.
        int index = propname.indexOf('.');
        String name = (index == -1) ? propname : propname.substring(index + 1);
        return escape(name);
    }

    private static String term(String literal, boolean exact) {
        String lit = clean(literal);
        if (exact || lit.indexOf(' ') != -1)
            return "\"" + lit + "\"";
        return lit;
    }

    private static String quote(String value) {
        // Backslashes are escaped before quotes so that the escapes added for quotes are not
        // doubled; a"b becomes "a\"b".
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String group(String str) {
        // A string is left unwrapped when it has no space or is already bracketed by parentheses
        // or quotes.
        if (str.indexOf(' ') == -1 || (str.startsWith("(") && str.endsWith(")")) || (str.startsWith("\"") && str.endsWith("\"")))
            return str;
        return "(" + str + ")";
    }

    /** Drops quotes and the characters the parser reads as syntax, but keeps the wildcards. */
    private static String clean(String literal) {
        if (literal == null)
            return "";
        StringBuffer sb = new StringBuffer(literal.length());
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Syntax characters become spaces, and the result is then trimmed with runs of spaces
            // collapsed. The wildcards * and ? are not in the list, so "C++ (beta)" becomes "C
            // beta".
            if ("\"'+-!(){}[]^~:\\&|".indexOf(c) == -1)
                sb.append(c);
            else
                sb.append(' ');
        }
        return sb.toString().trim().replaceAll("\\s+", " ");
    }

    private static String escape(String name) {
        StringBuffer sb = new StringBuffer(name.length());
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Unlike clean, this also escapes spaces and the wildcards, because a field name must
            // stay a single literal token.
            if ("+-!(){}[]^\"~*?:\\&| ".indexOf(c) != -1)
                sb.append('\\');
            sb.append(c);
        }
        return sb.toString();
    }
}
