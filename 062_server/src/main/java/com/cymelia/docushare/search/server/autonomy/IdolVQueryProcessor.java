/*
 * Translates query expression trees (DSQueryExp and its subclasses) into an angle-bracket query
 * string such as <and>(a, b). It also builds the scope, sort and field-name parts of a search
 * request. The public toQueryStringExt methods call the private recursive toQueryString, which
 * checks the runtime type of each node and recurses into logical, match and proximity children.
 * Property names become index field names through mapIt and getTypedName, which add a str_, num_
 * or date_ prefix. A property qualified by a class also gets a str_classname clause whose label
 * comes from getClassLabel. Several helpers borrow a session from SearchUtil to read class and
 * property metadata, and transformQ rewrites negated logical groups in place before translation.
 */
package com.cymelia.docushare.search.server.autonomy;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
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
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;
import com.cymelia.docushare.search.SearchResult;
import com.cymelia.docushare.search.server.SearchUtil;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * Every member is static and the class keeps no per-call state; the only shared fields are the
 * logger and the fixed attribute type that match clauses pass to mapIt.
 */
public class IdolVQueryProcessor {

    /**
     * Passed to mapIt as the attribute type for match, class-name and text clauses. Because it is
     * nonzero, mapIt skips its metadata type lookup, and because getTypedName has no case for 10
     * the field always gets the str_ prefix, e.g. title maps to str_title.
     */
    private static int defaultClassWeight = 10;

    /**
     * Debug messages are only built after an isDebugEnabled() check, so their string concatenation
     * costs nothing when debug logging is off.
     */
    static DSLogger cat = (DSLogger) DSLogger.getInstance(IdolVQueryProcessor.class);

    // Content search is treated as licensed
    public static String toQueryStringExt(DSQueryExp exp)
            throws DSException {
        // Delegates with quoteLit false and contentLicensed true, so plain literals get no single
        // quotes and a match on the content property is written against the mapped content field.
        return toQueryString(exp, false, true, 0);
    }

    /**
     * Both flags come straight from the caller; a null expression yields null because
     * toQueryString returns null for it.
     */
    public static String toQueryStringExt(DSQueryExp exp, boolean quoteLit, boolean contentLicensed)
            throws DSException {
        return toQueryString(exp, quoteLit, contentLicensed, 0);
    }

    // Content search licensing is taken from the session
    public static String toQueryStringExt(DSQueryExp exp, boolean quoteLit, DSSession ses)
            throws DSException {
        // Returns null for a null expression before the session is touched. Licensing defaults to
        // false, so a null session or an exception from isEnabled both lead to content matches
        // being written against the substitute field; the exception is only logged.
        if (exp == null) {
            return null;
        }

        boolean contentLicensed = false;

        if (ses != null) {
            try {
                contentLicensed = ses.isEnabled(129L);
            } catch (Exception ex) {
                cat.error("toQueryStringExt: Error calling DSSession.isEnabled(): " + ex.getMessage());
            }
        }

        return toQueryString(exp, quoteLit, contentLicensed, 0);
    }

    /**
     * Builds the scope filter from up to three parts: class labels, collection handles and an ACL
     * expression. Each part that is present becomes its own clause. A single clause is returned
     * bare, and two or three are joined as <and>((a), (b)). Returns null when no part yields a
     * clause, including when collScope has no collections or a null link-type array and the other
     * parts are absent.
     */
    public static String getSourceQueryString(Vector classScope, DSCollectionScope collScope,
                                              String aclQuery)
            throws DSException {
        if (((classScope == null) || (classScope.size() == 0)) && (collScope == null) &&
            (aclQuery == null))
            return null;

        String classScopeQuery = null;

        // Several classes are combined with <or>, e.g. labels A and B give <or>(str_classname
        // <matches> "A", str_classname <matches> "B"), while a single label gives the bare clause
        // without the wrapper.
        if ((classScope != null) && (classScope.size() != 0)) {
            StringBuffer classScopeQueryBuff = new StringBuffer();

            if (classScope.size() > 1)
                classScopeQueryBuff.append("<or>(");

            for (int i = 0; i < classScope.size(); i++) {
                classScopeQueryBuff.append("str_classname <matches> ");
                classScopeQueryBuff.append("\"" + (String) classScope.elementAt(i) + "\"");

                if (i < (classScope.size() - 1))
                    classScopeQueryBuff.append(", ");
            }

            if (classScope.size() > 1)
                classScopeQueryBuff.append(")");

            classScopeQuery = classScopeQueryBuff.toString();
        }

        String collScopeQuery = null;

        if (collScope != null) {
            StringBuffer collScopeQueryBuff = new StringBuffer();
            DSHandle[] collections = collScope.getCollections();
            String[] links = collScope.getLinkTypes();

            // Link types are checked only for null and are never written into the clause; an empty
            // collections array leaves collScopeQuery null, so this part adds no clause.
            if ((collections != null) && (collections.length != 0) && (links != null)) {
                if (cat.isDebugEnabled()) {
                    cat.debug("****** IdolVQueryProcessor.getSourceQueryString: Adding collScope: allAncestors = " +
                              collScope.allAncestors());
                }

                for (int i = 0; i < collections.length; i++) {
                    // Handles are written with toString() and joined by ", ". With allAncestors
                    // true the list is tested against str_parents, otherwise against
                    // str_directparents, e.g. (h1, h2) <in> str_parents.
                    collScopeQueryBuff.append(collections[i].toString());

                    if ((i + 1) < collections.length)
                        collScopeQueryBuff.append(", ");
                }

                if (collScope.allAncestors()) {
                    collScopeQuery = "(" + collScopeQueryBuff.toString() + ") <in> str_parents";
                } else {
                    collScopeQuery = "(" + collScopeQueryBuff.toString() + ") <in> str_directparents";
                }
            }
        }

        String aclScopeQuery = null;

        // An empty ACL string is treated like null and adds no clause.
        if ((aclQuery != null) && (aclQuery.length() != 0)) {
            aclScopeQuery = "(" + aclQuery + ") <in> str_acl";
        }

        if ((classScopeQuery == null) && (collScopeQuery == null) && (aclScopeQuery == null))
            return null;

        // When exactly one part exists it is returned without the <and> wrapper, which only
        // appears for two or more parts.
        if ((classScopeQuery != null) && (collScopeQuery == null) && (aclScopeQuery == null))
            return classScopeQuery;

        if ((classScopeQuery == null) && (collScopeQuery != null) && (aclScopeQuery == null))
            return collScopeQuery;

        if ((classScopeQuery == null) && (collScopeQuery == null) && (aclScopeQuery != null))
            return aclScopeQuery;

        // more than one thing - create an and query
        StringBuffer scopeQueryBuff = new StringBuffer();
        // Each present part is appended as "(part), ", so two parts give <and>((part1), (part2))
        // once the trailing separator is cut.
        scopeQueryBuff.append("<and>(");

        if (classScopeQuery != null)
            scopeQueryBuff.append("(" + classScopeQuery + "), ");

        if (collScopeQuery != null)
            scopeQueryBuff.append("(" + collScopeQuery + "), ");

        if (aclScopeQuery != null)
            scopeQueryBuff.append("(" + aclScopeQuery + "), ");

        // Removes the ", " left by the last append; at least two parts reach this point, so the
        // buffer is always longer than the two characters cut.
        String scopeQuery = scopeQueryBuff.substring(0, scopeQueryBuff.length() - 2);
        scopeQuery += ")";
        return scopeQuery;
    }

    /**
     * Recursive core that turns one expression node into query text, choosing the form by the
     * node's runtime type; children are translated by calling back into this method and spliced
     * into the parent's text. quoteLit controls single quotes around plain literals, and
     * contentLicensed decides how a match on the content property is written. Returns null only
     * for a null expression; an unknown expression class or an unsupported match operator throws
     * DSException with INVALID_QUERY_EXPRESSION.
     */
    private static String toQueryString(DSQueryExp exp, boolean quoteLit, boolean contentLicensed,
                                        int level)
            throws DSException {
        if (exp == null)
            return null;

        StringBuffer sb = new StringBuffer("");

        // Logical nodes write their operator tag followed by each child separated by ", ", e.g. an
        // and of a and b gives <and>(a, b). An operator outside 1 to 4 writes nothing, so the node
        // becomes an empty string.
        if (exp instanceof DSLogicalExp) {
            DSLogicalExp logExp = (DSLogicalExp) exp;
            List expList = logExp.expressions;

            switch (logExp.operator) {
            case 2: // and
                sb.append("<and>(");

                for (int i = 0; i < expList.size(); i++) {
                    sb.append(toQueryString((DSQueryExp) expList.get(i), quoteLit,
                                            contentLicensed, ++level));

                    if (i < (expList.size() - 1))
                        sb.append(", ");
                }

                sb.append(")");

                break;

            case 3: // or
                sb.append("<or>(");

                for (int i = 0; i < expList.size(); i++) {
                    sb.append(toQueryString((DSQueryExp) expList.get(i), quoteLit,
                                            contentLicensed, ++level));

                    if (i < (expList.size() - 1))
                        sb.append(", ");
                }

                sb.append(")");

                break;

            case 1: // not
                // Only the first child of a not node is translated and any further children are
                // ignored; an empty child list makes get(0) throw IndexOutOfBoundsException.
                DSQueryExp notExp = (DSQueryExp) expList.get(0);

                sb.append("<not>(");

                sb.append(toQueryString(notExp, quoteLit, contentLicensed, level));

                sb.append(")");

                break;

            case 4: // accrue
                sb.append("<accrue>(");

                for (int i = 0; i < expList.size(); i++) {
                    sb.append(toQueryString((DSQueryExp) expList.get(i), quoteLit,
                                            contentLicensed, ++level));

                    if (i < (expList.size() - 1))
                        sb.append(", ");
                }

                sb.append(")");

                break;
            }
        } else if (exp instanceof DSTextSimpleExp) {
            DSTextSimpleExp sExp = (DSTextSimpleExp) exp;

            String lit = sExp.literal;

            // hasWildcard returns 2 for a literal made only of unescaped ? and * characters; such
            // a literal is appended without quotes or operator tags.
            int isHasWildcard = hasWildcard(sExp);

            // a literal made only of wildcards is passed as is
            if ((isHasWildcard == 2)) {
                sb.append(lit);
            } else {
                // Operators 0 and 1 write the bare literal, adding single quotes only when
                // quoteLit is set and the literal is not already quoted, e.g. abc becomes 'abc'.
                // An operator outside 0 to 6 appends nothing.
                switch (sExp.operator) {
                case 0:
                case 1:

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(lit);

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    break;

                // Operator 2 adds double quotes whatever quoteLit is, unless the literal already
                // starts and ends with a quote, e.g. big dog becomes "big dog".
                case 2:

                    if (!boundedWithQoutes(sExp.literal))
                        sb.append("\"");

                    sb.append(lit);

                    if (!boundedWithQoutes(sExp.literal))
                        sb.append("\"");

                    break;

                // Operators 3, 4 and 5 wrap the optionally quoted literal in a (<case> ...),
                // (<thesaurus> ...) or (<soundex> ...) group.
                case 3:
                    sb.append("(<case> ");

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(sExp.literal);

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(")");

                    break;

                case 4:
                    sb.append("(<thesaurus> ");

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(lit);

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(")");

                    break;

                case 5:
                    sb.append("(<soundex> ");

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(lit);

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(")");

                    break;

                case 6:

                    // A non-negative distance other than 2 is written into the tag, e.g. errordist
                    // 1 gives (<typo/1> word); 2 or a negative value gives the plain <typo> tag.
                    if ((sExp.errordist >= 0) && (sExp.errordist != 2)) {
                        sb.append("(<typo/" + sExp.errordist + "> ");
                    } else {
                        sb.append("(<typo> ");
                    }

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(lit);

                    // Longer literals are only logged; the clause is still written unchanged.
                    if (sExp.literal.length() > 32) {
                        cat.info("IdolVQueryProcessor.toQueryString: literal length = " + sExp.literal.length() +
                                 ". WARNING: Literal length that is greater than 32 for TYPO operator is not supported.");
                    }

                    if (quoteLit && !boundedWithQoutes(sExp.literal))
                        sb.append("'");

                    sb.append(")");

                    break;
                }
            }

            // The buffer holds only this literal's text at this point, so insert(0, ...) prefixes
            // the whole clause, e.g. <not> (<soundex> smith).
            if (sExp.modifier == 1)
                sb.insert(0, "<not> ");
        } else if (exp instanceof DSTextMatchExp) {
            // Match expressions pair a property with a text pattern; a modifier of 1 wraps most of
            // the clauses built below in <not>(...).
            String insertStr = null;
            boolean not = false;

            if (exp.modifier == 1)
                not = true;

            DSTextMatchExp matchExp = (DSTextMatchExp) exp;

            switch (matchExp.operator) {
            case 1:
            case 3:

                // With no property name the pattern is searched without a field through
                // createAnyQuery, which requires the text expression to be a DSTextSimpleExp.
                if ((matchExp.propname == null) || (matchExp.propname.length() == 0)) {
                    sb.append(createAnyQuery(matchExp.textExpression, matchExp.operator, not,
                                             quoteLit, contentLicensed));
                } else {
                    if (isTextType(matchExp.propname)) {
                        // Unlicensed content searches are not rejected: the pattern is written
                        // against bogus_content instead of the mapped content field, and the error
                        // is only logged.
                        if (matchExp.propname.equals("content") && !contentLicensed) {
                            cat.error("Invalid query: content search is not licensed for this domain.");

                            insertStr = ((not) ? "<not>(" : "") + toQueryString(matchExp.textExpression, quoteLit, contentLicensed, ++level) + " <in> " + "bogus_content" + ((not) ? ")" : "");
                        } else {
                            // Text properties put the pattern before the field, e.g. apple <in>
                            // str_title. When the name is qualified by an existing class other
                            // than Object, the clause is ANDed with a str_classname test on that
                            // class's label.
                            String insertStr2 = null;
                            String propClassName = getPropClassName(matchExp.propname);
                            insertStr2 = ((not)
                                          ? "<not>(" : "") +
                                         toQueryString(matchExp.textExpression, quoteLit,
                                                       contentLicensed, ++level) + " <in> " +
                                         mapIt(matchExp.propname, defaultClassWeight) +
                                         ((not) ? ")" : "");

                            if (propClassName != null)
                                insertStr = "<and>(" + insertStr2 + ", str_classname <matches> " +
                                            getClassLabel(propClassName) + ")";
                            else
                                insertStr = insertStr2;
                        }
                    } else if (matchExp.propname.equals("classname")) {
                        // A class-name match needs a simple literal. An empty or null literal
                        // leaves insertStr null, so nothing is appended for this node, and other
                        // pattern types are logged and skipped the same way.
                        if (matchExp.textExpression instanceof DSTextSimpleExp) {
                            String className = ((DSTextSimpleExp) matchExp.textExpression).literal;

                            if ((className != null) && (className.length() != 0)) {
                                insertStr = ((not) ? "<not>(" : "") +
                                            mapIt(matchExp.propname, defaultClassWeight) +
                                            " <matches> " + getClassLabel(className) +
                                            ((not) ? ")" : "");
                            }
                        } else {
                            cat.error("toQueryString: invalid textExpression in a DSTextMatchExp object. Skipping.");
                        }
                    } else {
                        String insertStr2 = null;
                        String propClassName = getPropClassName(matchExp.propname);

                        // literals with special characters are matched with wildcards on both ends
                        if (hasSpecialChar(matchExp.textExpression)) {
                            // The literal is rendered with quoteLit false and padded with * on
                            // each end that lacks a wildcard, keeping surrounding quotes
                            // outermost. For example, foo-bar becomes *foo-bar*, "foo-bar" becomes
                            // "*foo-bar*", and foo-bar* becomes *foo-bar*.
                            String scLiteral = toQueryString(matchExp.textExpression, false,
                                                             contentLicensed, ++level);

                            boolean isBounded = boundedWithQoutes(scLiteral);
                            boolean isStartWithWc = scLiteral.startsWith("*") ||
                                                    scLiteral.startsWith("?");
                            boolean isEndWithWc = scLiteral.endsWith("*") ||
                                                  scLiteral.endsWith("?");
                            StringBuffer newlit = new StringBuffer();

                            if (!isBounded) {
                                newlit.append((isStartWithWc ? "" : "*")).append(scLiteral).append((isEndWithWc
                                                                                                    ? ""
                                                                                                    : "*"));
                            } else {
                                newlit.append(scLiteral.substring(0, 1)).append((isStartWithWc
                                                    ? "" : "*")).append(scLiteral.substring(1,
                                                    scLiteral.length() - 1)).append((isEndWithWc
                                                                                     ? "" : "*")).append(scLiteral.substring(scLiteral.length()
                                                                                    - 1));
                            }

                            insertStr2 = ((not)
                                          ? "<not>(" : "") + mapIt(matchExp.propname, defaultClassWeight) + " <matches> " +
                                         newlit.toString() + ((not) ? ")" : "");
                        } else if (matchExp.operator == 3) {
                            // Operator 3 on a non-text property uses the same pattern <in> field
                            // form as text properties.
                            insertStr2 = ((not)
                                          ? "<not>(" : "") +
                                         toQueryString(matchExp.textExpression, quoteLit,
                                                       contentLicensed, ++level) + " <in> " +
                                         mapIt(matchExp.propname, defaultClassWeight) +
                                         ((not) ? ")" : "");
                        } else {
                            // Operator 1 writes field <contains> pattern, e.g. str_author
                            // <contains> smith, or <not>(str_author <contains> smith) when
                            // negated.
                            insertStr2 = ((not) ? "<not>(" : "") +
                                         mapIt(matchExp.propname, defaultClassWeight) +
                                         " <contains> " +
                                         toQueryString(matchExp.textExpression, quoteLit,
                                                       contentLicensed, ++level) +
                                         ((not) ? ")" : "");
                        }

                        if (propClassName != null)
                            insertStr = "<and>(" + insertStr2 + ", str_classname <matches> " +
                                        getClassLabel(propClassName) + ")";
                        else
                            insertStr = insertStr2;
                    }

                    if (insertStr != null)
                        sb.append(insertStr);
                }

                break;

            // Operator 2 tests the whole field value with <matches> instead of searching within
            // it; class names are handled as for operators 1 and 3.
            case 2:

                if ((matchExp.propname == null) || (matchExp.propname.length() == 0)) {
                    sb.append(createAnyQuery(matchExp.textExpression, matchExp.operator, not,
                                             quoteLit, contentLicensed));

                    break;
                }

                if (matchExp.propname.equals("classname")) {
                    if (matchExp.textExpression instanceof DSTextSimpleExp) {
                        String className = ((DSTextSimpleExp) matchExp.textExpression).literal;

                        if ((className != null) && (className.length() != 0)) {
                            insertStr = ((not) ? "<not>(" : "") +
                                        mapIt(matchExp.propname, defaultClassWeight) +
                                        " <matches> " + getClassLabel(className) + ((not) ? ")" : "");
                        }
                    } else {
                        cat.error("toQueryString: invalid textExpression in a DSTextMatchExp object. Skipping.");
                    }
                } else {
                    String propClassName = getPropClassName(matchExp.propname);
                    // The pattern goes through the simple-literal rules first, so an operator-2
                    // literal arrives double-quoted; an empty literal therefore arrives as "" and
                    // a single space as " ".
                    String matchLit = toQueryString(matchExp.textExpression, quoteLit,
                                                    contentLicensed, ++level);

                    // A null or empty rendering, "" or " " falls to the else branch, which
                    // compares the field with an empty string and expresses negation with !=
                    // instead of a <not> wrapper, e.g. str_author != "".
                    if ((matchLit != null) && (matchLit.length() != 0) && !isDoubleQoute(matchLit) &&
                        !isQouteSpaceQoute(matchLit)) {
                        // For example, literal smith gives str_author <matches> smith, and with
                        // modifier 1 it gives <not>(str_author <matches> smith).
                        insertStr = ((not) ? "<not>(" : "") +
                                    mapIt(matchExp.propname, defaultClassWeight) + " <matches> " +
                                    matchLit + ((not) ? ")" : "");
                    } else {
                        // empty literal: compare against an empty value
                        insertStr = mapIt(matchExp.propname, defaultClassWeight) +
                                    ((not) ? " != " : " = ") + "\"\"";
                    }

                    if (propClassName != null)
                        insertStr = "<and>(" + insertStr + ", str_classname <matches> " +
                                    getClassLabel(propClassName) + ")";
                }

                if (insertStr != null)
                    sb.append(insertStr);

                break;

            default:

                // operator not supported
                throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "IdolVQueryProcessor.toQueryString: Invalid query expression.");
            }
        } else if (exp instanceof DSDateRelExp) {
            // Date relations are written either as a whole-day range or as one comparison against
            // the formatted literal; the attribute is always mapped with type 4, which gives the
            // date_ prefix.
            String insertStr = null;
            Date startOfTime = new Date(70, 01, 01, 00, 00);
            Date endOfTime = new Date(137, 01, 17, 23, 59);

            DSDateRelExp dateExp = (DSDateRelExp) exp;
            SimpleDateFormat sdf = null;
            String dateVal = null;

            // The whole-day form is used only when accurateTo is 0 and the literal falls before
            // startOfTime or after endOfTime. Every other case, including accurateTo 0 inside that
            // range, takes the single-comparison branch below.
            boolean outOfRange = ((dateExp.literal.before(startOfTime)) ||
                                  ((dateExp.literal.after(endOfTime)) ? true : false));

            if ((dateExp.accurateTo == 0) && outOfRange) {
                // Day-level dates are written as MM/dd/yyyy with explicit times appended, so each
                // day spans 00:00:00 to 23:59:00.
                sdf = new SimpleDateFormat("MM/dd/yyyy");
                dateVal = sdf.format(dateExp.literal);

                String attName = mapIt(dateExp.propname, 4);

                // compare against the whole day
                if ((dateExp.modifier == 1)) {
                    // With modifier 1 each operator is replaced by its opposite, e.g. operator 3
                    // (before the day) becomes >= the day's start and operator 4 becomes > the
                    // day's end.
                    switch (dateExp.operator) {
                    case 1:
                        // "< start" or "> end" matches every value outside the day. The negated
                        // equality here comes out as an <or>.
                        insertStr = "<or>(" + attName + " < " + dateVal + " 00:00:00" + ", " +
                                    attName + " > " + dateVal + " 23:59:00)";

                        break;

                    case 2:
                        insertStr = "<and>(" + attName + " >= " + dateVal + " 00:00:00" + ", " +
                                    attName + " <= " + dateVal + " 23:59:00)";

                        break;

                    case 3:
                        insertStr = attName + " >= " + dateVal + " 00:00:00";

                        break;

                    case 4:
                        insertStr = attName + " > " + dateVal + " 23:59:00";

                        break;

                    case 5:
                        insertStr = attName + " <= " + dateVal + " 23:59:00";

                        break;

                    case 6:
                        insertStr = attName + " < " + dateVal + " 00:00:00";

                        break;
                    }
                } else {
                    // Without negation, operator 1 is the in-day range and 2 the outside-day
                    // range. Operators 3 to 6 become <, <=, > and >= against the day's start or
                    // end, e.g. operator 3 gives date_x < MM/dd/yyyy 00:00:00.
                    switch (dateExp.operator) {
                    case 1:
                        insertStr = "<and>(" + attName + " >= " + dateVal + " 00:00:00" + ", " +
                                    attName + " <= " + dateVal + " 23:59:00)";

                        break;

                    case 2:
                        insertStr = "<or>(" + attName + " < " + dateVal + " 00:00:00" + ", " +
                                    attName + " > " + dateVal + " 23:59:00)";

                        break;

                    case 3:
                        insertStr = attName + " < " + dateVal + " 00:00:00";

                        break;

                    case 4:
                        insertStr = attName + " <= " + dateVal + " 23:59:00";

                        break;

                    case 5:
                        insertStr = attName + " > " + dateVal + " 23:59:00";

                        break;

                    case 6:
                        insertStr = attName + " >= " + dateVal + " 00:00:00";

                        break;
                    }
                }
            } else {
                // accurateTo 1 keeps the time of day; any other value formats the date only.
                if (dateExp.accurateTo == 1) {
                    sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
                } else {
                    sdf = new SimpleDateFormat("MM/dd/yyyy");
                }

                dateVal = sdf.format(dateExp.literal);

                String comparisonType = "";

                // With modifier 1, operators 3 to 6 are inverted. Operator 1 is written as
                // <not>(field = value), while operator 2 becomes a plain equality, because
                // negating not-equal gives equality.
                if (dateExp.modifier == 1) {
                    switch (dateExp.operator) {
                    case 1:
                    case 2:
                        comparisonType = " = ";

                        break;

                    case 3:
                        comparisonType = " >= ";

                        break;

                    case 4:
                        comparisonType = " > ";

                        break;

                    case 5:
                        comparisonType = " <= ";

                        break;

                    case 6:
                        comparisonType = " < ";

                        break;
                    }

                    insertStr = (((dateExp.operator == 1) ? "<not>(" : "")) +
                                mapIt(dateExp.propname, 4) + comparisonType + dateVal +
                                ((dateExp.operator == 1) ? ")" : "");
                } else {
                    // Without negation, operators 3 to 6 map to <, <=, > and >=, and only operator
                    // 2 adds the <not> wrapper around the equality.
                    switch (dateExp.operator) {
                    case 1:
                    case 2:
                        comparisonType = " = ";

                        break;

                    case 3:
                        comparisonType = " < ";

                        break;

                    case 4:
                        comparisonType = " <= ";

                        break;

                    case 5:
                        comparisonType = " > ";

                        break;

                    case 6:
                        comparisonType = " >= ";

                        break;
                    }

                    insertStr = (((dateExp.operator == 2) ? "<not>(" : "")) +
                                mapIt(dateExp.propname, 4) + comparisonType + dateVal +
                                ((dateExp.operator == 2) ? ")" : "");
                }
            }

            // A class-qualified date property is limited to that class the same way as match
            // clauses; number and boolean relations end with the same step.
            String propClNm = getPropClassName(dateExp.propname);

            if (propClNm != null)
                insertStr = "<and>(" + insertStr + ", str_classname <matches> " +
                            getClassLabel(propClNm) + ")";

            sb.append(insertStr);
        } else if (exp instanceof DSNumberRelExp) {
            // Number relations use the same operator mapping as the single-comparison date form.
            // An Integer literal selects type 1 and anything else type 2, and both give the num_
            // prefix, e.g. Long 5 with operator 3 and no modifier on property size gives num_size
            // < 5.
            DSNumberRelExp numExp = (DSNumberRelExp) exp;

            // property type: 1 for int, 2 for long
            int attr = 1;
            String tempClause = "";
            String modifier = "";

            if (numExp.literal instanceof Integer) {
                attr = 1;
            } else {
                attr = 2;
            }

            tempClause += String.valueOf(numExp.literal);

            String insertStr = null;

            // With modifier 1, operator 1 becomes <not>(field = value) and operator 2 becomes a
            // plain equality; without it only operator 2 is wrapped in <not>.
            if (numExp.modifier == 1) {
                switch (numExp.operator) {
                case 1:
                case 2:
                    modifier = " = ";

                    break;

                case 3:
                    modifier = " >= ";

                    break;

                case 4:
                    modifier = " > ";

                    break;

                case 5:
                    modifier = " <= ";

                    break;

                case 6:
                    modifier = " < ";

                    break;
                }

                insertStr = mapIt(numExp.propname, attr) + modifier + tempClause;

                if (numExp.operator == 1)
                    insertStr = "<not>(" + insertStr + ")";
            } else {
                switch (numExp.operator) {
                case 1:
                case 2:
                    modifier = " = ";

                    break;

                case 3:
                    modifier = " < ";

                    break;

                case 4:
                    modifier = " <= ";

                    break;

                case 5:
                    modifier = " > ";

                    break;

                case 6:
                    modifier = " >= ";

                    break;
                }

                insertStr = mapIt(numExp.propname, attr) + modifier + tempClause;

                if (numExp.operator == 2)
                    insertStr = "<not>(" + insertStr + ")";
            }

            String propClNm = getPropClassName(numExp.propname);

            if (propClNm != null)
                insertStr = "<and>(" + insertStr + ", str_classname <matches> " +
                            getClassLabel(propClNm) + ")";

            sb.append(insertStr);
        } else if (exp instanceof DSBooleanRelExp) {
            DSBooleanRelExp boolExp = (DSBooleanRelExp) exp;
            boolean not = false;
            boolean boolVal = false;

            String insertStr = null;

            // The value is negated when exactly one of modifier 1 and operator 2 holds. Negation
            // flips the literal instead of adding <not>, e.g. literal true with operator 2 and no
            // modifier gives false <in> str_flag.
            if (((boolExp.modifier == 1) &&
                 (boolExp.operator != 2)) ||
                ((boolExp.modifier != 1) &&
                 (boolExp.operator == 2)))
                not = true;

            boolVal = (not) ? (!boolExp.literal.booleanValue()) : boolExp.literal.booleanValue();

            String boolStr = (boolVal) ? (Boolean.TRUE.toString()) : (Boolean.FALSE.toString());

            // Type 3 has no case in getTypedName, so boolean fields get the str_ prefix and the
            // value is written as the text true or false.
            insertStr = boolStr + " <in> " + mapIt(boolExp.propname, 3);

            if (cat.isDebugEnabled()) {
                cat.debug("IdolVQueryProcessor.toQueryString: not = " + not +
                          ", orig. bool value = " + boolExp.literal.booleanValue() +
                          ", adjusted bool value = " + boolVal + ", boolstr = " + boolStr);
            }

            String propClNm = getPropClassName(boolExp.propname);

            if (propClNm != null)
                insertStr = "<and>(" + insertStr + ", str_classname <matches> " +
                            getClassLabel(propClNm) + ")";

            sb.append(insertStr);
        } else if (exp instanceof DSTextProximityExp) {
            // Proximity nodes join their child patterns with ", " inside a tag. Operator 4 gives
            // <near>( or <near/N>( for a nonzero wordsApart, e.g. wordsApart 3 gives <near/3>(a,
            // b); 1, 2 and 3 give <phrase>(, <sentence>( and <paragraph>(; any other operator
            // writes no tag.
            DSTextProximityExp pExp = (DSTextProximityExp) exp;

            String elem;
            List StringList = pExp.textExpressions;

            if (pExp.modifier == 1)
                sb.append("<not> ");

            switch (pExp.operator) {
            case 4:
                elem = (pExp.wordsApart == 0) ? "<near>(" : ("<near/" + pExp.wordsApart + ">(");

                break;

            case 1:
                elem = "<phrase>(";

                break;

            case 2:
                elem = "<sentence>(";

                break;

            case 3:
                elem = "<paragraph>(";

                break;

            default:
                elem = "";

                break;
            }

            sb.append(elem);

            for (int i = 0; i < StringList.size(); i++) {
                sb.append(toQueryString((DSQueryExp) StringList.get(i), quoteLit, contentLicensed,
                                        ++level));

                if (i < (StringList.size() - 1))
                    sb.append(", ");
            }

            sb.append(")");
        } else if (exp instanceof DSTextLikeExp) {
            // Like expressions write plain string examples first, each as its own quoted item,
            // then every other example inside one quoted brace group. For example, a datatype 2
            // example cats and a datatype 1 example 42 give <like>("cats" "{#42}").
            DSTextLikeExp likeExp = (DSTextLikeExp) exp;

            if (likeExp.modifier == 1)
                sb.append("<not> ");

            sb.append("<like>(");

            // firstInMaster stays true when no plain example was written, so the brace group then
            // starts without a leading space.
            boolean firstInMaster = true;

            Vector likeData = likeExp.examples;

            for (int i = 0; i < likeData.size(); i++) {
                String likeDataText = likeTextDataToString((DSTextLikeData) likeData.elementAt(i));

                if (likeDataText != null) {
                    if (firstInMaster) {
                        firstInMaster = false;

                        sb.append("\"" + likeDataText + "\"");
                    } else
                        sb.append(" \"" + likeDataText + "\"");
                }
            }

            boolean hasLike = false;

            for (int i = 0; i < likeData.size(); i++) {
                String likeDataText = likeDataToString((DSTextLikeData) likeData.elementAt(i));

                if (likeDataText != null) {
                    if (!hasLike) {
                        hasLike = true;

                        sb.append(((firstInMaster) ? "" : " ") + "\"{" + likeDataText);
                    } else {
                        sb.append(" " + likeDataText);
                    }
                }
            }

            if (hasLike)
                sb.append("}\"");

            sb.append(")");
        } else {
            throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "IdolVQueryProcessor.toQueryString: Invalid query expression.");
        }

        return sb.toString();
    }

    /**
     * True only for the exact two-character text "", which is how an empty literal looks after
     * double-quoting.
     */
    private static boolean isDoubleQoute(String tExp) {
        if ((tExp != null) && (tExp.length() == 2)) {
            return (tExp.equals("\"\"")) ? true : false;
        } else {
            return false;
        }
    }

    /**
     * True only for the exact text " ", a quoted single space.
     */
    private static boolean isQouteSpaceQoute(String tExp) {
        if ((tExp != null) && (tExp.length() == 3)) {
            return (tExp.equals("\" \"")) ? true : false;
        } else {
            return false;
        }
    }

    /**************************************/
    /* following are helper methods       */
    /**************************************/

    private static String likeTextDataToString(DSTextLikeData likeData) {
        // Returns the literal only for datatype 2 examples whose extype is not 1; every other
        // example yields null here and is rendered by likeDataToString instead.
        if (likeData == null)
            return null;

        if (likeData.extype == 1)
            return null;

        if (likeData.datatype == 0)
            return null;

        // only string examples are passed as plain text
        if (likeData.datatype == 2)
            return likeData.literal;

        if (likeData.datatype == 1)
            return null;

        if (likeData.datatype == 3)
            return null;

        return null;
    }

    /**
     * Renders one example for the brace group. Extype 1 adds a negex= prefix, datatype 0 is the
     * raw literal, and datatype 2 is written only with extype 1, then inside escaped quotes.
     * Datatype 1 gets a # prefix, and datatype 3 becomes file: 'name', or e.g. file:
     * 'doc.txt:0,10' for offset 0 and range 10. An empty result, such as a plain datatype 2
     * example, returns null.
     */
    private static String likeDataToString(DSTextLikeData likeData) {
        if (likeData == null)
            return null;

        StringBuffer resultBuff = new StringBuffer();

        if (likeData.extype == 1)
            resultBuff.append("negex=");

        if (likeData.datatype == 0) {
            resultBuff.append(likeData.literal);
        } else if ((likeData.datatype == 2) &&
                   (likeData.extype == 1)) {
            resultBuff.append("\\\"" + likeData.literal + "\\\"");
        } else if (likeData.datatype == 1) {
            resultBuff.append("#" + likeData.literal);
        } else if (likeData.datatype == 3) {
            resultBuff.append("file: '" + likeData.literal +
                              ((likeData.offset >= 0 && likeData.range > 0)
                               ? (":" + likeData.offset + "," + likeData.range) : "") + "'");
        }

        if (resultBuff.length() == 0)
            return null;

        return resultBuff.toString();
    }

    /**
     * True when the literal starts and ends with the same kind of quote, single or double; a lone
     * quote character counts as bounded, and a null literal throws NullPointerException.
     */
    public static boolean boundedWithQoutes(String literal) {
        if (literal.startsWith("'") && literal.endsWith("'"))
            return true;

        if (literal.startsWith("\"") && literal.endsWith("\""))
            return true;

        return false;
    }

    /**
     * Joins each sort property as field:increasing or field:decreasing with +, e.g.
     * a:increasing+b:decreasing, where mapIt finds each field's type from class metadata. Blank
     * properties are skipped, and null is returned when none remain; qry must not be null.
     */
    public static String getSortSpec(DSQuery qry) {
        DSSortSpec[] spec = qry.getSortSpecs();

        if ((spec == null) || (spec.length == 0))
            return null;

        StringBuffer sb = new StringBuffer("");

        for (int i = 0; i < spec.length; i++) {
            String prop = spec[i].getProperty();

            if ((prop == null) || (prop.length() == 0))
                continue;

            if (sb.length() != 0)
                sb.append("+");

            prop = mapIt(prop);
            sb.append(prop);

            if (spec[i].isAscending()) {
                sb.append(":increasing");
            } else {
                sb.append(":decreasing");
            }
        }

        if (sb.length() == 0)
            return null;

        return sb.toString();
    }

    /**
     * Pushes negation into a logical expression. Nodes that are neither NOT nodes nor negated are
     * returned unchanged, and a negated NOT cancels to its first child. A NOT over a non-logical
     * child becomes that child with modifier 1.
     */
    public static DSQueryExp transformQ(DSLogicalExp exp) {
        if (cat.isDebugEnabled()) {
            cat.debug("transformQ called ... operator = " + exp.operator + ", modifier = " +
                      exp.modifier);
        }

        if ((exp.operator != 1) && (exp.modifier != 1))
            return exp;

        if ((exp.operator == 1) && (exp.modifier == 1)) {
            return exp.expressions.get(0);
        } else if ((exp.operator == 1) && (exp.modifier != 1) &&
                   !(exp.expressions.get(0) instanceof DSLogicalExp)) {
            if (cat.isDebugEnabled()) {
                cat.debug("transformQ: exp is not Logical, moving NOT operator to modifier...");
            }

            DSQueryExp clExp = exp.expressions.get(0);
            clExp.modifier = 1;

            return clExp;
        }

        if (cat.isDebugEnabled()) {
            cat.debug("transformQ: exp is Logical ...");
        }

        // else it is a LogicalExpression ...
        DSLogicalExp targetExp = null;

        // A NOT node applies to its logical child, while a negated group applies to itself; either
        // way the target group is rewritten by De Morgan's rule, e.g. not(a and b) becomes (not a)
        // or (not b).
        if (exp.operator == 1) {
            targetExp = (DSLogicalExp) exp.expressions.get(0);
        } else {
            targetExp = exp;
        }

        // negate the children and swap and/or
        int newop = 0;

        // Only an and becomes or; every other operator, including or and accrue, becomes and.
        if (targetExp.operator == 2) {
            newop = 3;
        } else {
            newop = 2;
        }

        // Every child's modifier is flipped, so a child that was already negated is flipped
        // back. A nested logical group is negated in turn, because its modifier is not written
        // out by toQueryString.
        DSQueryExp[] children = targetExp.expressions.toArray(new DSQueryExp[0]);
        for (int i = 0; i < children.length; i++) {
            children[i].modifier = (children[i].modifier == 1) ? 0 : 1;
            if (children[i] instanceof DSLogicalExp)
                children[i] = transformQ((DSLogicalExp) children[i]);
        }

        // This builds a new DSLogicalExp, but its simple children are the same objects that were
        // modified above.
        return new DSLogicalExp(newop, children);
    }

    // Returns 0 if there is no unescaped wildcard, 1 if wildcards are mixed with other
    // characters, 2 if the literal consists of wildcards only
    public static int hasWildcard(DSTextPatternExp exp) {
        // Scans every character. An unescaped ? or * sets the wildcard flag, one preceded by a
        // backslash counts as ordinary, and anything else sets otherChar. For example, ab* gives
        // 1, ** gives 2, and \* gives 0 because both of its characters count as ordinary. A
        // non-null exp must be a DSTextSimpleExp or the cast throws.
        if ((exp == null) || (((DSTextSimpleExp) exp).literal == null))
            return 0;

        String lit = ((DSTextSimpleExp) exp).literal;

        if (lit.length() == 0)
            return 0;

        boolean otherChar = false;
        boolean wildcard = false;

        for (int i = 0; i < lit.length(); i++) {
            char curr = lit.charAt(i);

            if (curr == '?') {
                if ((i != 0) && (lit.charAt(i - 1) == '\\'))
                    otherChar = true;
                else
                    wildcard = true;
            } else if (curr == '*') {
                if ((i != 0) && (lit.charAt(i - 1) == '\\'))
                    otherChar = true;
                else
                    wildcard = true;
            } else
                otherChar = true;
        }

        if (!wildcard)
            return 0;

        if (otherChar)
            return 1;

        return 2;
    }

    // Checks for characters that are neither letters nor digits
    public static boolean hasSpecialChar(DSTextPatternExp textExp) {
        // Any character for which Character.isLetterOrDigit is false counts, including spaces,
        // wildcards and quotes, e.g. foo-bar and a b both return true, while null or empty
        // literals return false.
        if ((textExp == null) || (((DSTextSimpleExp) textExp).literal == null))
            return false;

        String lit = ((DSTextSimpleExp) textExp).literal;

        if (lit.length() == 0)
            return false;

        for (int i = 0; i < lit.length(); i++) {
            if (!Character.isLetterOrDigit(lit.charAt(i)))
               return true;
        }

        return false;
    }

    /**
     * Translates the pattern with the simple-literal rules, starting again at level 0, then
     * prefixes <not> when the enclosing match was negated.
     */
    private static String createAnyQuery(DSTextPatternExp exp, int operator, boolean not,
                                         boolean quoteLit, boolean contentLicensed)
            throws DSException {
        String retVal = toQueryString((DSTextSimpleExp) exp, quoteLit, contentLicensed, 0);

        if (not)
            retVal = "<not> " + retVal;

        return retVal;
    }

    /**
     * Concatenates each result's external handle form, each one followed by ", " (the last
     * included); a null vector gives an empty string.
     */
    private static String getStringHandles(Vector handles) {
        if (handles == null)
            return "";

        StringBuffer sb = new StringBuffer();

        for (int i = 0; i < handles.size(); i++) {
            sb.append(((SearchResult) handles.elementAt(i)).handle.toExternalForm());
            sb.append(", ");
        }

        return sb.toString();
    }

    /**
     * The name content always counts as text. Any other name is compared with getFullName() of
     * each TEXT property across every class from a pooled session, and the session goes back to
     * SearchUtil after the scan.
     */
    private static boolean isTextType(String propname)
            throws DSException {
        if (propname.equals("content")) {
            return true;
        }
        else{
        	DSSession ses = SearchUtil.getSession();

        	DSClass[] classes = ses.getDSClasses();
        	boolean match = false;

        	for (int i = 0; i < classes.length; i++) {
        		DSPropDesc[] pds = classes[i].getPropDescs();

        		for (int j = 0; j < pds.length; j++) {
        			if ((pds[j].getType() == DSPropTypes.TEXT) && pds[j].getFullName().equals(propname)) {
        				match = true;

        				break;
        			}
        		}
        	}
        	SearchUtil.returnSession(ses);
        	return match;
        }
    }

    /**
     * Converts the query's class scopes into labels in the session's locale, skipping blank names
     * and Object; a class whose label cannot be read falls back to its internal name. Returns null
     * when the query, its scopes or the resulting list is empty, so getSourceQueryString then adds
     * no class clause.
     */
    public static Vector getClassScope(DSQuery query)
            throws DSException {
        if (query == null)
            return null;

        String[] classes = query.getClassScopes();

        if ((classes == null) || (classes.length == 0))
            return null;

        DSSession ses = SearchUtil.getSession();
        Locale locale = ses.getLocale();
        Vector classScope = new Vector();

        for (int i = 0; i < classes.length; i++) {
            if ((classes[i] == null) || (classes[i].length() == 0))
                continue;

            if (classes[i].equals("Object"))
                continue;

            String className = null;

            try {
                className = ses.getDSClass(classes[i]).getLabel(locale);
            } catch (Exception ex) {
                cat.error("getClassScope: Error getting class label for " + classes[i] +
                          ": Exception: " + ex.getMessage());
            }

            if (className == null) {
                cat.error("getClassScope: No label for classname = " + classes[i] + ", locale = " +
                          locale + ". Using classname instead.");
                className = classes[i];
            }

            if (cat.isDebugEnabled()) {
                cat.debug("*** getClassScope: adding class scope = " + classes[i] + ", label = " +
                          className + ", locale = " + locale);
            }

            classScope.addElement(className);
        }
        SearchUtil.returnSession(ses);
        if (classScope.size() == 0)
            return null;
        return classScope;
    }

    /**
     * Looks up the class's label in the session locale. An unknown class, a null label or any
     * exception falls back to className itself, so a non-null name never yields null.
     */
    static String getClassLabel(String className) {
        String classLabel = null;
        DSClass cls = null;
        Locale locale = null;
        DSSession ses = null;

        try {
        	ses = SearchUtil.getSession();
            locale = ses.getLocale();
            cls = ses.getDSClass(className);
            SearchUtil.returnSession(ses);
            if (cls != null)
                classLabel = cls.getLabel(locale);
        } catch (Exception ex) {
            cat.error("getClassLabel: Error getting class label for " + className +
                      ". Using classname instead. Exception: " + ex.getMessage());
            classLabel = className;
        }

        if (classLabel == null) {
            cat.error("getClassLabel: No label for classname = " + className + ", locale = " +
                      locale + ". Using classname instead.");
            classLabel = className;
        }

        if (cat.isDebugEnabled()) {
            cat.debug("*** getClassLabel: classname = " + className + ", label = " + classLabel +
                      ", locale = " + locale);
        }

        return classLabel;
    }

    /**
     * Type 0 makes the two-argument form look the property's type up from class metadata.
     */
    private static String mapIt(String propname) {
        return mapIt(propname, 0);
    }

    /**
     * Maps a property name to an index field. Six built-in names map to fixed fields, a
     * Class.field name drops its prefix when Class exists, and the rest goes to getTypedName. With
     * attrType 0 the type comes from the first property in any class whose short name equals the
     * field name; with no match 0 remains and str_ is used. Null or empty names are returned as
     * they are.
     */
    static String mapIt(String propname, int attrType) {
        DSSession ses = null;

        if ((propname == null) || (propname.length() == 0))
            return propname;

        int index = propname.indexOf(".");

        String className = null;
        String fieldName = null;

        if (index == -1) { // no classname ...
            // built-in attributes are returned as is
            if (propname.equals("classname")) {
                return "str_classname";
            } else if (propname.equals("handle")) {
                return "DREREFERENCE";
            } else if (propname.equals("content")) {
                return "DRECONTENT";
            } else if (propname.equals("parents")) {
                return "str_parents";
            } else if (propname.equals("directparents")) {
                return "str_directparents";
            } else if (propname.equals("acl")) {
                return "str_acl";
            }

            fieldName = propname;
        } else {
            className = propname.substring(0, index);

            DSClass cls = null;

            try {
            	ses = SearchUtil.getSession();
                cls = ses.getDSClass(className);
                ses.close();
                ses = null;

                // If the prefix names no class, the whole dotted name is kept as the field, so X.y
                // becomes str_X.y for a string type.
                if (cls != null)
                    fieldName = propname.substring(index + 1);
                else
                    fieldName = propname;
            } catch (Exception ex) {
                cat.error("mapIt: Error getting DSClass for propname = " + propname + ": " +
                          ex.getMessage());
                fieldName = propname;
            }
        }

        if ((fieldName == null) || (fieldName.length() == 0))
            return propname;

        if (attrType == 0) { // means it could be anything ...
            try {
            	ses = SearchUtil.getSession();

                DSClass[] classes = ses.getDSClasses();
                boolean matched = false;

                for (int i = 0; i < classes.length; i++) {
                    if (matched)
                        break;

                    DSPropDesc[] pds = classes[i].getPropDescs();

                    for (int j = 0; j < pds.length; j++) {
                        if (pds[j].getName().equals(fieldName)) {
                            attrType = pds[j].getType();
                            matched = true;

                            break;
                        }
                    }
                }
                SearchUtil.returnSession(ses);
            } catch (Exception ex) {
                cat.error("mapIt: Error getting DSClass for propname = " + propname + ": " +
                          ex.getMessage());
                // On a failed lookup the field falls back to the full property name, including any
                // class prefix.
                fieldName = propname;
            }
        }

        return getTypedName(fieldName, attrType);
    }

    /**
     * Type 4 gives date_, 1 and 2 give num_, and every other value, including 0, 3 and 10, gives
     * str_, e.g. getTypedName("size", 2) returns num_size.
     */
    public static String getTypedName(String name, int type) {
        String rval = null;

        switch (type) {
        case 4:
            rval = "date_" + name;

            break;

        case 1:
        case 2:
            rval = "num_" + name;

            break;

        default:
            rval = "str_" + name;
        }

        return rval;
    }

    /**
     * Returns a new array holding ar's elements followed by elem; a null or empty ar gives a
     * one-element array.
     */
    private static String[] addToArray(String[] ar, String elem) {
        Vector vec = new Vector();

        if ((ar == null) || (ar.length == 0)) {
            vec.addElement(elem);
        } else {
            vec.addAll(new Vector(Arrays.asList(ar)));
            vec.addElement(elem);
        }

        return (String[]) vec.toArray(new String[0]);
    }

    /**
     * Joins the elements with ", "; an empty array gives an empty string and a null array throws
     * NullPointerException.
     */
    private static String arrayToString(String[] ar) {
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < ar.length; i++) {
            buf.append(ar[i]);

            if ((i + 1) < ar.length)
                buf.append(", ");
        }

        return buf.toString();
    }

    /**
     * Returns the text before the first dot only when it names an existing class other than
     * Object. Unqualified names, unknown classes and lookup failures return null, which callers
     * take as no str_classname restriction.
     */
    static String getPropClassName(String propName) {
        //This will only be executed if there is a propname:
        if ((propName == null) || (propName.length() == 0))
            return null;

        int index = propName.indexOf(".");

        if (index == -1) { // no classname ...
            return null;
        } else {
            String className = propName.substring(0, index);

            if (className.equals("Object")) {
                return null;
            } else {
                DSClass cls = null;

                try {
                	DSSession ses = SearchUtil.getSession();
                    cls = ses.getDSClass(className);
                    SearchUtil.returnSession(ses);

                    if (cls != null) {
                        return className;
                    } else {
                        return null;
                    }
                } catch (Exception ex) {
                    cat.error("IdolQueryProcessor.getPropClassName: Caught exception: " +
                              ex.getMessage());

                    return null;
                }
            }
        }
    }
}
