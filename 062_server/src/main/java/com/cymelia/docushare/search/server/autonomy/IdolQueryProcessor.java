/*
 * Translates a DSQuery expression tree into the two query syntaxes of the search engine, all
 * through static methods with no shared state besides the logger. analyzeQuery first classifies
 * the tree. toQueryString then splits off top-level class matches into a set the caller owns. Each
 * remaining top-level conjunct goes to Text when toText can express all of it, and otherwise to
 * FieldText. getSourceQueryString builds the FieldText scope clause, and combineQueries merges
 * finished strings by splitting each at the FieldText marker. Field names, class labels and
 * wildcard checks come from IdolVQueryProcessor; join, group, clean and escape shape the grouping
 * and escaping.
 */
package com.cymelia.docushare.search.server.autonomy;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.query.DSBooleanRelExp;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSTextLikeData;
import com.cymelia.docushare.query.DSTextLikeExp;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Turns a DSQuery into the user query syntax of the search engine: a Text part (words, phrases,
 * boolean operators, word:FIELD restrictions) and a FieldText part (MATCH, STRING, WILD, EQUAL,
 * GREATER, LESS, RANGE ... on the typed fields written by the index server). A query whose
 * parts all go to FieldText is of type FIELDTEXT; one that needs the Text part is TEXT, or MIXED
 * when it also has FieldText-only parts. A Text query that carries FieldText restrictions is
 * written "text&amp;FieldText=fieldtext", which IdolSearcher splits into the two parameters.
 */
public class IdolQueryProcessor {

    public static final String TEXT = "text";
    /**
     * EITHER marks a part both syntaxes can express; analyzeQuery never returns it, so a tree made
     * only of EITHER parts is classed FIELDTEXT.
     */
    public static final String EITHER = "either";
    public static final String FIELDTEXT = "fieldtext";
    public static final String MIXED = "mixed";

    /**
     * One returned string carries both parts; combineQueries splits at the first occurrence of
     * this marker, which escape and clean keep out of values by removing or encoding '&'.
     */
    private static final String FIELDTEXT_MARK = "&FieldText=";

    /** The date format of the date_ fields written by the index server. */
    private static final String DATE_FORMAT = "HH:mm:ss dd/MM/yyyy";
    /**
     * Open ends of date ranges: less-than ranges start at MIN_DATE and greater-than ranges end at
     * MAX_DATE.
     */
    private static final String MIN_DATE = "00:00:00 01/01/1000";
    private static final String MAX_DATE = "23:59:59 31/12/9999";

    static DSLogger cat = DSLogger.getInstance(IdolQueryProcessor.class);

    /**
     * Returns TEXT, FIELDTEXT or MIXED for the expression; an expression that both syntaxes can
     * express goes to FieldText unless another part needs Text.
     */
    public static String analyzeQuery(DSQueryExp exp) {
        // A null expression counts as Text, although toQueryString returns null for it.
        if (exp == null)
            return TEXT;
        // Collects the kinds seen in the tree, so at most TEXT, FIELDTEXT and EITHER.
        Set types = new HashSet(3);
        analyze(exp, types);
        String qtype;
        // Example: a title match with a plain operator (EITHER) and a date relation (FIELDTEXT)
        // give FIELDTEXT; adding a plain word (TEXT) makes it MIXED.
        if (types.contains(TEXT) && types.contains(FIELDTEXT))
            qtype = MIXED;
        else if (types.contains(TEXT))
            qtype = TEXT;
        else
            qtype = FIELDTEXT;
        if (cat.isDebugEnabled())
            cat.debug("IdolQueryProcessor.analyzeQuery: qtype = " + qtype);
        return qtype;
    }

    /**
     * Recurses into logical expressions without looking at their operator or modifier, since only
     * the kinds of the leaves decide the type.
     */
    private static void analyze(DSQueryExp exp, Set types) {
        if (exp instanceof DSLogicalExp) {
            List exps = ((DSLogicalExp) exp).expressions;
            for (int i = 0; i < exps.size(); i++)
                analyze((DSQueryExp) exps.get(i), types);
        } else if (exp instanceof DSTextMatchExp) {
            DSTextMatchExp mexp = (DSTextMatchExp) exp;
            // The tests run in the same order as in toText and toFieldText, so the classification
            // agrees with where each leaf is later written.
            if (isAnyField(mexp.propname) || !(mexp.textExpression instanceof DSTextSimpleExp))
                types.add(TEXT);
            else if (mexp.propname.equals("classname") || mexp.operator == DSTextMatchExp.MATCHES
                     || mexp.operator == DSTextMatchExp.STRING)
                types.add(FIELDTEXT);
            else
                types.add(EITHER);
        } else if (exp instanceof DSDateRelExp || exp instanceof DSNumberRelExp) {
            // Only FieldText has ranges and numeric comparisons.
            types.add(FIELDTEXT);
        } else if (exp instanceof DSBooleanRelExp) {
            // Booleans can be written as "true:FIELD" in Text or "MATCH{true}:FIELD" in FieldText.
            types.add(EITHER);
        } else {
            // plain words, proximity and like expressions search the text
            types.add(TEXT);
        }
    }

    private static boolean isAnyField(String propname) {
        // These property names mean the document content rather than a named field; FieldText then
        // uses DRECONTENT.
        return propname == null || propname.length() == 0 || propname.equals("*")
               || propname.equals("content");
    }

    /**
     * Translates the expression. With target FIELDTEXT the whole query is FieldText; otherwise
     * it is Text, followed by "&amp;FieldText=" and the parts only FieldText can express when
     * there are any. Class names matched at the top level of the query are not translated but
     * added to classClauses (as class labels), for the caller to add to the class scope.
     */
    public static String toQueryString(DSQueryExp exp, String qtype, String target, Set classClauses)
            throws DSException {
        if (exp == null)
            return null;
        // A top-level AND without modifier 1 (which the translators write as NOT) is split so each
        // operand can go to Text or FieldText on its own; anything else, including a negated AND,
        // stays one part.
        List parts = new Vector();
        if ((exp instanceof DSLogicalExp) && (exp.operator == DSLogicalExp.AND) && (exp.modifier != 1))
            parts.addAll(((DSLogicalExp) exp).expressions);
        else
            parts.add(exp);

        // top level class matches become class scope
        List rest = new Vector();
        for (int i = 0; i < parts.size(); i++) {
            DSQueryExp part = (DSQueryExp) parts.get(i);
            // When classClauses is null, class matches stay in rest and end up as MATCH on
            // str_classname, because toText rejects them.
            String label = topLevelClass(part);
            if (label != null && classClauses != null)
                classClauses.add(label);
            else
                rest.add(part);
        }
        // When every part was a class match, the caller gets only the class clauses and a null
        // query.
        if (rest.size() == 0)
            return null;

        // Every part must be expressible in FieldText; toFieldText throws DSException for plain
        // words, proximity or like expressions.
        if (FIELDTEXT.equals(target)) {
            Vector fts = new Vector();
            for (int i = 0; i < rest.size(); i++)
                fts.addElement(toFieldText((DSQueryExp) rest.get(i)));
            return join(fts, "AND");
        }

        // Text target: as much as possible goes to Text
        Vector texts = new Vector();
        Vector fts = new Vector();
        // toText returns null as soon as any leaf cannot be Text, so a part is never split between
        // the two syntaxes.
        for (int i = 0; i < rest.size(); i++) {
            DSQueryExp part = (DSQueryExp) rest.get(i);
            String text = toText(part);
            if (text != null)
                texts.addElement(text);
            else
                fts.addElement(toFieldText(part));
        }
        // The Text part is never empty. Example: parts word "report" and a date relation give
        // "report&FieldText=RANGE{...}:field".
        String text = (texts.size() == 0) ? "*" : join(texts, "AND");
        if (fts.size() == 0)
            return text;
        return text + FIELDTEXT_MARK + join(fts, "AND");
    }

    /**
     * Only an unnegated classname match with a non-empty simple literal becomes a class label; an
     * empty literal leaves the part in rest.
     */
    private static String topLevelClass(DSQueryExp exp) {
        if (!(exp instanceof DSTextMatchExp) || exp.modifier == 1)
            return null;
        DSTextMatchExp mexp = (DSTextMatchExp) exp;
        if (!"classname".equals(mexp.propname) || !(mexp.textExpression instanceof DSTextSimpleExp))
            return null;
        String className = ((DSTextSimpleExp) mexp.textExpression).literal;
        if (className == null || className.length() == 0)
            return null;
        return IdolVQueryProcessor.getClassLabel(className);
    }

    /**
     * Text syntax of the expression, or null if Text cannot express it.
     */
    private static String toText(DSQueryExp exp) throws DSException {
        String str = null;
        if (exp instanceof DSLogicalExp) {
            DSLogicalExp lexp = (DSLogicalExp) exp;
            Vector subs = new Vector();
            for (int i = 0; i < lexp.expressions.size(); i++) {
                // One child that only FieldText can express makes the whole logical expression
                // FieldText.
                String sub = toText(lexp.expressions.get(i));
                if (sub == null)
                    return null;
                subs.addElement(sub);
            }
            switch (lexp.operator) {
            case DSLogicalExp.NOT:
                // NOT is unary here: only the first operand is written and any others are dropped.
                str = "NOT " + group((String) subs.elementAt(0));
                break;
            case DSLogicalExp.AND:
                str = join(subs, "AND");
                break;
            default: // OR, ACCRUE
                str = join(subs, "OR");
                break;
            }
        } else if (exp instanceof DSTextSimpleExp) {
            DSTextSimpleExp sexp = (DSTextSimpleExp) exp;
            // An EXACT operator forces quotes, even on a single word.
            str = textLiteral(sexp.literal, sexp.operator == DSTextSimpleExp.EXACT);
        } else if (exp instanceof DSTextProximityExp) {
            DSTextProximityExp pexp = (DSTextProximityExp) exp;
            Vector subs = new Vector();
            for (int i = 0; i < pexp.textExpressions.size(); i++) {
                String sub = toText((DSQueryExp) pexp.textExpressions.get(i));
                if (sub == null)
                    return null;
                subs.addElement(sub);
            }
            // Example: subs annual and "report" become "\"annual report\""; NEAR with wordsApart 5
            // gives "a NEAR5 b", and any other proximity operator falls back to plain NEAR.
            if (pexp.operator == DSTextProximityExp.PHRASE) {
                StringBuffer sb = new StringBuffer("\"");
                for (int i = 0; i < subs.size(); i++) {
                    if (i > 0)
                        sb.append(' ');
                    sb.append(unquote((String) subs.elementAt(i)));
                }
                str = sb.append('"').toString();
            } else if (pexp.operator == DSTextProximityExp.NEAR && pexp.wordsApart > 0) {
                str = join(subs, "NEAR" + pexp.wordsApart);
            } else {
                str = join(subs, "NEAR");
            }
        } else if (exp instanceof DSTextLikeExp) {
            // the examples are given as conceptual text
            Vector examples = ((DSTextLikeExp) exp).examples;
            StringBuffer sb = new StringBuffer();
            for (int i = 0; examples != null && i < examples.size(); i++) {
                DSTextLikeData data = (DSTextLikeData) examples.elementAt(i);
                // Negative examples, null literals and non-text data are skipped; the rest are
                // cleaned and joined, e.g. budget and q3 plan give "(budget q3 plan)".
                if (data == null || data.extype == DSTextLikeData.NEGEX || data.literal == null
                    || data.datatype != DSTextLikeData.TEXT)
                    continue;
                if (sb.length() > 0)
                    sb.append(' ');
                sb.append(clean(data.literal));
            }
            // With no usable example, Text cannot express the expression.
            if (sb.length() == 0)
                return null;
            str = "(" + sb.toString() + ")";
        } else if (exp instanceof DSTextMatchExp) {
            DSTextMatchExp mexp = (DSTextMatchExp) exp;
            if (isAnyField(mexp.propname)) {
                // An any-field match is written without a field restriction.
                str = toText(mexp.textExpression);
            } else if (mexp.propname.equals("classname") || mexp.operator == DSTextMatchExp.MATCHES
                       || mexp.operator == DSTextMatchExp.STRING) {
                // Class, MATCHES and STRING matches are FieldText-only, as analyze also decides.
                return null;
            } else {
                String sub = toText(mexp.textExpression);
                if (sub == null)
                    return null;
                // Example: sub "annual report" on a text property gives "(annual report):FIELD"
                // with the field from mapIt kind 0.
                str = group(sub) + ":" + IdolVQueryProcessor.mapIt(mexp.propname, 0);
                str = withClass(str, mexp.propname, " AND ", ":str_classname");
            }
        } else if (exp instanceof DSBooleanRelExp) {
            DSBooleanRelExp bexp = (DSBooleanRelExp) exp;
            // NOTEQUAL flips the value, so "not equal true" is written as "false:FIELD"; every
            // other operator is taken as equality.
            boolean value = bexp.literal.booleanValue();
            if (bexp.operator == DSBooleanRelExp.NOTEQUAL)
                value = !value;
            str = String.valueOf(value) + ":" + IdolVQueryProcessor.mapIt(bexp.propname, 3);
            str = withClass(str, bexp.propname, " AND ", ":str_classname");
        } else {
            return null;
        }
        // Modifier 1 negates the result; a NOT logical expression is already negated by the
        // switch, so it is not negated twice.
        if (str != null && exp.modifier == 1 && !(exp instanceof DSLogicalExp && exp.operator == DSLogicalExp.NOT))
            str = "NOT " + group(str);
        return str;
    }

    /**
     * FieldText syntax of the expression.
     */
    private static String toFieldText(DSQueryExp exp) throws DSException {
        String str = null;
        if (exp instanceof DSLogicalExp) {
            DSLogicalExp lexp = (DSLogicalExp) exp;
            Vector subs = new Vector();
            // Unlike toText there is no null path: a child FieldText cannot express throws
            // DSException through here.
            for (int i = 0; i < lexp.expressions.size(); i++)
                subs.addElement(toFieldText(lexp.expressions.get(i)));
            switch (lexp.operator) {
            case DSLogicalExp.NOT:
                str = "NOT " + group((String) subs.elementAt(0));
                break;
            case DSLogicalExp.AND:
                str = join(subs, "AND");
                break;
            default:
                str = join(subs, "OR");
                break;
            }
        } else if (exp instanceof DSTextMatchExp) {
            DSTextMatchExp mexp = (DSTextMatchExp) exp;
            // FieldText takes only a single literal; proximity or like expressions under a match
            // throw.
            if (!(mexp.textExpression instanceof DSTextSimpleExp))
                throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "IdolQueryProcessor.toFieldText: Invalid query expression.");
            String lit = unquote(((DSTextSimpleExp) mexp.textExpression).literal);
            // Class names are matched by their class label, not by the name in the query.
            if (mexp.propname.equals("classname")) {
                str = "MATCH{" + escape(IdolVQueryProcessor.getClassLabel(lit)) + "}:str_classname";
            } else {
                String field = isAnyField(mexp.propname) ? "DRECONTENT"
                               : IdolVQueryProcessor.mapIt(mexp.propname, 0);
                // Checked in order: a blank literal tests for an empty field, a wildcard uses
                // WILD, MATCHES uses MATCH, and any other operator uses STRING. Example: budget
                // with MATCHES on a title field gives "MATCH{budget}:FIELD".
                if (lit.trim().length() == 0)
                    str = "EMPTY{}:" + field;
                else if (IdolVQueryProcessor.hasWildcard(mexp.textExpression) != 0)
                    str = "WILD{" + escape(lit) + "}:" + field;
                else if (mexp.operator == DSTextMatchExp.MATCHES)
                    str = "MATCH{" + escape(lit) + "}:" + field;
                else
                    str = "STRING{" + escape(lit) + "}:" + field;
                str = withClass(str, mexp.propname, " AND ", "}:str_classname");
            }
        } else if (exp instanceof DSDateRelExp) {
            str = dateFieldText((DSDateRelExp) exp);
            str = withClass(str, ((DSDateRelExp) exp).propname, " AND ", "}:str_classname");
        } else if (exp instanceof DSNumberRelExp) {
            DSNumberRelExp nexp = (DSNumberRelExp) exp;
            // Integer literals choose field kind 1 and other numbers kind 2, so the field name can
            // depend on the literal's type.
            String field = IdolVQueryProcessor.mapIt(nexp.propname, (nexp.literal instanceof Integer) ? 1 : 2);
            String val = String.valueOf(nexp.literal);
            switch (nexp.operator) {
            case DSNumberRelExp.NOTEQUAL:
                str = "NOT EQUAL{" + val + "}:" + field;
                break;
            case DSNumberRelExp.LESSTHAN:
                str = "LESS{" + val + "}:" + field;
                break;
            case DSNumberRelExp.LESSOREQUAL:
                // FieldText has no "or equal" operator, so it is built as LESS OR EQUAL; e.g. "<=
                // 10" on F gives "LESS{10}:F OR EQUAL{10}:F".
                str = "LESS{" + val + "}:" + field + " OR EQUAL{" + val + "}:" + field;
                break;
            case DSNumberRelExp.GREATERTHAN:
                str = "GREATER{" + val + "}:" + field;
                break;
            case DSNumberRelExp.GREATEROREQUAL:
                str = "GREATER{" + val + "}:" + field + " OR EQUAL{" + val + "}:" + field;
                break;
            default:
                str = "EQUAL{" + val + "}:" + field;
                break;
            }
            // withClass groups the whole OR in parentheses before ANDing the class restriction.
            str = withClass(str, nexp.propname, " AND ", "}:str_classname");
        } else if (exp instanceof DSBooleanRelExp) {
            DSBooleanRelExp bexp = (DSBooleanRelExp) exp;
            boolean value = bexp.literal.booleanValue();
            if (bexp.operator == DSBooleanRelExp.NOTEQUAL)
                value = !value;
            // Same inversion for NOTEQUAL as in toText, written as MATCH on the boolean field.
            str = "MATCH{" + value + "}:" + IdolVQueryProcessor.mapIt(bexp.propname, 3);
            str = withClass(str, bexp.propname, " AND ", "}:str_classname");
        } else {
            throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "IdolQueryProcessor.toFieldText: Invalid query expression.");
        }
        // Same negation rule as in toText.
        if (exp.modifier == 1 && !(exp instanceof DSLogicalExp && exp.operator == DSLogicalExp.NOT))
            str = "NOT " + group(str);
        return str;
    }

    /**
     * A day-accurate date covers the whole day: equal is the range of that day, less than ends
     * before it and greater than starts after it.
     */
    private static String dateFieldText(DSDateRelExp dexp) {
        String field = IdolVQueryProcessor.mapIt(dexp.propname, 4);
        // A formatter and calendar of the default time zone, made per call.
        SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
        Date first = dexp.literal;
        Date last = dexp.literal;
        // For day accuracy first is 00:00:00.000 and last 23:59:59 of the literal's day; e.g. a
        // literal at 14:30 covers that whole day. With DATE_AND_TIME both are the literal itself.
        if (dexp.accurateTo != DSDateRelExp.DATE_AND_TIME) {
            Calendar cal = Calendar.getInstance();
            cal.setTime(dexp.literal);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);
            cal.set(Calendar.MILLISECOND, 0);
            first = cal.getTime();
            cal.set(Calendar.HOUR_OF_DAY, 23);
            cal.set(Calendar.MINUTE, 59);
            cal.set(Calendar.SECOND, 59);
            last = cal.getTime();
        }
        String from = sdf.format(first);
        String to = sdf.format(last);
        switch (dexp.operator) {
        case DSDateRelExp.NOTEQUAL:
            return "NOT RANGE{" + from + "," + to + "}:" + field;
        case DSDateRelExp.LESSTHAN:
            // The format has second resolution, so "before" ends one second earlier; a day start
            // of 00:00:00 gives 23:59:59 of the day before.
            return "RANGE{" + MIN_DATE + "," + sdf.format(new Date(first.getTime() - 1000)) + "}:" + field;
        case DSDateRelExp.LESSOREQUAL:
            return "RANGE{" + MIN_DATE + "," + to + "}:" + field;
        case DSDateRelExp.GREATERTHAN:
            // Likewise "after" starts one second later, at 00:00:00 of the next day for day
            // accuracy.
            return "RANGE{" + sdf.format(new Date(last.getTime() + 1000)) + "," + MAX_DATE + "}:" + field;
        case DSDateRelExp.GREATEROREQUAL:
            return "RANGE{" + from + "," + MAX_DATE + "}:" + field;
        default:
            return "RANGE{" + from + "," + to + "}:" + field;
        }
    }

    /**
     * A property named with its class ("Document.title") also restricts the hits to that class.
     */
    private static String withClass(String str, String propname, String and, String suffix) {
        // Only a property qualified with a class has a class name here; unqualified properties
        // return str unchanged.
        String className = IdolVQueryProcessor.getPropClassName(propname);
        if (className == null)
            return str;
        String label = IdolVQueryProcessor.getClassLabel(className);
        // A suffix starting with "}" marks FieldText. Example: "STRING{x}:F" gives "STRING{x}:F
        // AND MATCH{label}:str_classname", while Text "budget:F" gives "budget:F AND
        // \"label\":str_classname".
        if (suffix.startsWith("}"))
            return group(str) + and + "MATCH{" + escape(label) + suffix;
        return group(str) + and + group(textLiteral(label, true)) + suffix;
    }

    /**
     * Class labels of the class scope of the query.
     */
    public static Vector getClassScope(DSQuery query) throws DSException {
        return IdolVQueryProcessor.getClassScope(query);
    }

    /**
     * FieldText restricting the hits to the class scope, the collection scope and the
     * principals that may read them (a comma-separated list, may be null). Null if none applies.
     */
    public static String getSourceQueryString(Vector classScope, DSCollectionScope collScope,
                                              String target, String aclQuery) {
        // Each non-empty scope adds one MATCH clause; the clauses are ANDed.
        Vector clauses = new Vector();
        if (classScope != null && classScope.size() != 0) {
            StringBuffer sb = new StringBuffer("MATCH{");
            for (int i = 0; i < classScope.size(); i++) {
                if (i > 0)
                    sb.append(',');
                sb.append(escape((String) classScope.elementAt(i)));
            }
            clauses.addElement(sb.append("}:str_classname").toString());
        }
        if (collScope != null) {
            DSHandle[] collections = collScope.getCollections();
            if (collections != null && collections.length != 0) {
                StringBuffer sb = new StringBuffer("MATCH{");
                for (int i = 0; i < collections.length; i++) {
                    if (i > 0)
                        sb.append(',');
                    // Collection handles are written through toString and are not escaped.
                    sb.append(collections[i].toString());
                }
                // allAncestors matches collections at any depth through str_parents, otherwise
                // only direct parents.
                sb.append(collScope.allAncestors() ? "}:str_parents" : "}:str_directparents");
                clauses.addElement(sb.toString());
            }
        }
        if (aclQuery != null && aclQuery.trim().length() != 0) {
            // Principals are trimmed and escaped, e.g. "g1, g2" gives "MATCH{g1,g2}:str_acl".
            String[] principals = aclQuery.split(",");
            StringBuffer sb = new StringBuffer("MATCH{");
            for (int i = 0; i < principals.length; i++) {
                if (i > 0)
                    sb.append(',');
                sb.append(escape(principals[i].trim()));
            }
            clauses.addElement(sb.append("}:str_acl").toString());
        }
        if (clauses.size() == 0)
            return null;
        return join(clauses, "AND");
    }

    public static String getSortSpec(DSQuery query) {
        return IdolVQueryProcessor.getSortSpec(query);
    }

    /**
     * Combines queries with the operator. A query is either FieldText or Text, the latter
     * possibly followed by "&amp;FieldText=" and its FieldText part; the Text parts and the
     * FieldText parts are combined separately.
     */
    public static String combineQueries(Vector queries, String operator) {
        Vector texts = new Vector();
        Vector fts = new Vector();
        for (int i = 0; i < queries.size(); i++) {
            String q = (String) queries.elementAt(i);
            // Null and empty queries are skipped, so they do not add an empty operand to the join.
            if (q == null || q.length() == 0)
                continue;
            int index = q.indexOf(FIELDTEXT_MARK);
            // Example: "a&FieldText=EQUAL{1}:F" and "EQUAL{2}:G" with AND give
            // "a&FieldText=EQUAL{1}:F AND EQUAL{2}:G".
            if (index != -1) {
                texts.addElement(q.substring(0, index));
                fts.addElement(q.substring(index + FIELDTEXT_MARK.length()));
            } else if (isFieldText(q)) {
                fts.addElement(q);
            } else {
                texts.addElement(q);
            }
        }
        String ft = (fts.size() == 0) ? null : join(fts, operator);
        // Without Text parts the result is the FieldText alone, or null when every query was
        // empty.
        if (texts.size() == 0)
            return ft;
        String text = join(texts, operator);
        return (ft == null) ? text : text + FIELDTEXT_MARK + ft;
    }

    /**
     * FieldText is made of OPERATOR{values}:FIELD terms; Text written here never has braces.
     */
    private static boolean isFieldText(String q) {
        // Leading spaces, parentheses and a NOT are allowed before the OPERATOR{...}: term, so
        // "NOT (RANGE{a,b}:F)" matches and "budget:F" does not.
        return q.matches("(?s)[\\s(]*(NOT\\s+)?[\\s(]*[A-Z]+\\{.*\\}:.*");
    }

    private static String join(List parts, String operator) {
        // A single part is returned without parentheses; an empty list yields an empty string.
        if (parts.size() == 1)
            return (String) parts.get(0);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0)
                sb.append(' ').append(operator).append(' ');
            sb.append(group((String) parts.get(i)));
        }
        return sb.toString();
    }

    private static String group(String str) {
        // Parentheses are kept only when they enclose the whole string: "(a) OR (b)" is unbalanced
        // inside its outer pair, so it becomes "((a) OR (b))". Strings without spaces are single
        // terms and stay as they are.
        if (str.startsWith("(") && str.endsWith(")") && balanced(str.substring(1, str.length() - 1)))
            return str;
        if (str.indexOf(' ') == -1)
            return str;
        return "(" + str + ")";
    }

    private static boolean balanced(String str) {
        // Depth may never drop below zero, so ")(" counts as unbalanced even though the counts
        // match.
        int depth = 0;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == '(')
                depth++;
            else if (c == ')' && --depth < 0)
                return false;
        }
        return depth == 0;
    }

    /** A word of the Text part, or a phrase in quotes when it has several words or is exact. */
    private static String textLiteral(String literal, boolean exact) {
        // Example: "\"q3 report\"" loses its quotes and cleaning keeps the space, so it is quoted
        // again as one phrase.
        String lit = clean(unquote(literal));
        if (exact || lit.indexOf(' ') != -1)
            return "\"" + lit + "\"";
        return lit;
    }

    private static String unquote(String literal) {
        if (literal == null)
            return "";
        String lit = literal.trim();
        // Only the outer pair is removed, and only when the helper accepts the string; inner
        // quotes are left for clean to drop.
        if (lit.length() >= 2 && IdolVQueryProcessor.boundedWithQoutes(lit))
            lit = lit.substring(1, lit.length() - 1);
        return lit;
    }

    /** Drops the characters that have a meaning in the Text syntax. */
    private static String clean(String literal) {
        StringBuffer sb = new StringBuffer(literal.length());
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            // Besides the Text syntax, dropping '&' and '=' keeps a literal from being taken for
            // the FieldText marker in combineQueries.
            if ("\"(){}[]:&=".indexOf(c) == -1)
                sb.append(c);
        }
        return sb.toString().trim();
    }

    /** Values in FieldText braces: commas separate values and braces end them. */
    private static String escape(String value) {
        StringBuffer sb = new StringBuffer(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Encodes as '%' and two upper-case hex digits: ',' becomes %2C, '{' %7B, '}' %7D, '%'
            // %25 and '&' %26. OR-ing with 0x100 before dropping the first digit keeps a leading
            // zero.
            if (c == ',' || c == '{' || c == '}' || c == '%' || c == '&')
                sb.append('%').append(Integer.toHexString(0x100 | c).substring(1).toUpperCase());
            else
                sb.append(c);
        }
        return sb.toString();
    }
}
