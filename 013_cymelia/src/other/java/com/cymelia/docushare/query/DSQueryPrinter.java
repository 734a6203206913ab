/*
 * Serializes either a whole DSQuery or a single DSQueryExp tree into XML text, using the tag names
 * and format strings defined by DSQueryParser. All output goes through one PrintWriter into a
 * StringWriter, and toString returns what has been written so far. The constructors do all the
 * printing: the expression constructor starts a visit at the root, and the query constructor goes
 * through printQuery. Logical and proximity nodes write an opening tag, visit their children in
 * list order, then write the matching closing tag. Relational leaves share printRelational, and
 * every property name, literal and handle passes through escape.
 */
package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.impl.server.DSQueryParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * This prints out the query as an XML document.
 * This is intended to work with the <A HREF="DSQueryParser.html">DSQueryParser</A>.
 */
public class DSQueryPrinter implements DSQueryVisitor {
    /**
     * Accumulates all generated text; out wraps it, so both must be created together before any
     * visit writes output.
     */
    private StringWriter stringOut;
    private PrintWriter out;

    public DSQueryPrinter() {
        stringOut = new StringWriter();
        out = new PrintWriter(stringOut);
    }

    /**
     * Used by DSQueryExp.toString, so it yields only the expression fragment, with no XML header
     * and no query or where wrapper; a null expression gives an empty string.
     */
    public DSQueryPrinter(DSQueryExp exp) {
        this();
        if (exp != null) {
            exp.accept(this);
        }
    }

    /**
     * Produces the complete query document; a null query leaves the output empty.
     */
    public DSQueryPrinter(DSQuery query) {
        this();
        if (query != null) {
            printQuery(query);
        }
    }

    /**
     * Flushes first so that any text still held by the PrintWriter reaches the StringWriter;
     * repeated calls return the same accumulated text.
     */
    public String toString() {
        out.flush();
        return stringOut.toString();
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitLogical(DSLogicalExp exp) {
        switch (exp.operator) {
            case DSLogicalExp.NOT:
                out.println("<" + DSQueryParser.notTag + ">");
                break;
            case DSLogicalExp.AND:
                out.println("<" + DSQueryParser.andTag + ">");
                break;
            case DSLogicalExp.OR:
                out.println("<" + DSQueryParser.orTag + ">");
                break;
            case DSLogicalExp.ACCRUE:
                out.println("<" + DSQueryParser.accrueTag + ">");
                break;
        }
        // Children are nested inside the operator element in list order; for example, an AND of
        // two number comparisons prints the andTag opening line, two relational blocks, then the
        // andTag closing line.
        Iterator it = exp.expressions.iterator();
        while (it.hasNext()) {
            ((DSQueryExp)it.next()).accept(this);
        }
        // The closing tag is chosen by the same operator switch, so the opening and closing
        // elements always match.
        switch (exp.operator) {
            case DSLogicalExp.NOT:
                out.println("</" + DSQueryParser.notTag + ">");
                break;
            case DSLogicalExp.AND:
                out.println("</" + DSQueryParser.andTag + ">");
                break;
            case DSLogicalExp.OR:
                out.println("</" + DSQueryParser.orTag + ">");
                break;
            case DSLogicalExp.ACCRUE:
                out.println("</" + DSQueryParser.accrueTag + ">");
                break;
        }
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitNumberRel(DSNumberRelExp exp) {
        // Number and boolean comparisons pass DATE_ONLY only to fill the parameter;
        // printRelational reads accurateTo only when the literal is a Date.
        printRelational(exp.operator, exp.propname, exp.literal, DSDateRelExp.DATE_ONLY);
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitDateRel(DSDateRelExp exp) {
        printRelational(exp.operator, exp.propname, exp.literal, exp.accurateTo);
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitBooleanRel(DSBooleanRelExp exp) {
        printRelational(exp.operator, exp.propname, exp.literal, DSDateRelExp.DATE_ONLY);
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitTextMatch(DSTextMatchExp exp) {
        String tag = null;
        if (exp.operator == DSTextMatchExp.CONTAINS) {
            tag = DSQueryParser.containsTag;
        } else if (exp.operator == DSTextMatchExp.IN) {
            tag = DSQueryParser.inTag;
        } else if (exp.operator == DSTextMatchExp.MATCHES) {
            tag = DSQueryParser.matchesTag;
        }
        out.println("<" + tag + ">");
        // The property name comes first, then the nested pattern expression is printed inside the
        // same element.
        out.println("<" + DSQueryParser.propnameTag + ">" + escape(exp.propname) + "</" + DSQueryParser.propnameTag + ">");
        exp.textExpression.accept(this);
        out.println("</" + tag + ">");
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitTextProximity(DSTextProximityExp exp) {
        // The opening tag is left unterminated so that each operator can append its own attributes
        // before the closing bracket.
        out.print("<" + DSQueryParser.proximityTag);
        switch (exp.operator) {
            case DSTextProximityExp.PHRASE:
                out.println(">");
                break;
            case DSTextProximityExp.SENTENCE:
                out.println(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.sentenceTag + "\">");
                break;
            case DSTextProximityExp.PARAGRAPH:
                out.println(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.paragraphTag + "\">");
                break;
            case DSTextProximityExp.NEAR:
                // A wordsApart of 0 omits the apart attribute; for example, NEAR with wordsApart 5
                // prints the op attribute set to nearTag plus the apart attribute with the value
                // 5.
                if (exp.wordsApart > 0) {
                    out.println(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.nearTag + "\" " + DSQueryParser.apartTag + "=\"" + exp.wordsApart + "\">");
                } else {
                    out.println(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.nearTag + "\">");
                }
                break;
        }
        Iterator it = exp.textExpressions.iterator();
        while (it.hasNext()) {
            ((DSQueryExp)it.next()).accept(this);
        }
        out.println("</" + DSQueryParser.proximityTag + ">");
    }

    /**
     * Visitor method for <A HREF="DSQueryVisitor.html">Visitor Pattern</A>.
     * @param exp expression type to handle
     */
    public void visitTextSimple(DSTextSimpleExp exp) {
        // Operators 0 and 1 both print a bare text element, while 2 and 3 add an op attribute
        // naming exactTag or exactcaseTag.
        out.print("<" + DSQueryParser.textTag);
        switch (exp.operator) {
            case 0:
            case 1:
                out.print(">");
                break;
            case 2:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.exactTag + "\">");
                break;
            case 3:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.exactcaseTag + "\">");
                break;
        }
        out.println(escape(exp.literal) + "</" + DSQueryParser.textTag + ">");
    }

    //Local Methods
    private void printQuery(DSQuery query) {
        // Sections are written in a fixed order: header, query, select, from, where, orderby,
        // limit, then the query is closed.
        out.println(DSQueryParser.xmlHeader);
        out.println("<" + DSQueryParser.queryTag + ">");
        out.println("<" + DSQueryParser.selectTag + ">");
        DSSelectSet selectSet = query.getSelectSet();
        // A null select set is written as the allprop element instead of listing individual
        // property names.
        if (selectSet == null) {
            out.println("<" + DSQueryParser.allpropTag + "/>");
        } else {
            Iterator it = selectSet.iterator();
            while (it.hasNext()) {
                String propname = (String)it.next();
                out.println("<" + DSQueryParser.propnameTag + ">" + escape(propname) + "</" + DSQueryParser.propnameTag + ">");
            }
        }
        out.println("</" + DSQueryParser.selectTag + ">");
        // print out all relevent collection scopes
        DSCollectionScope collectionScope = query.getCollectionScope();
        // Starts with an empty array so that a query without a collection scope takes the same
        // path as one with zero handles.
        DSHandle[] scopeHandles = new DSHandle[0];
        if (collectionScope != null) {
            scopeHandles = collectionScope.getCollections();
        }
        String[] classScopes = query.getClassScopes();
        // A from section is written if there are handles, class scopes, or a scope with link
        // types; because the DSCollectionScope constructors set link types, any non-null scope
        // produces a from element, even when its collection array is empty.
        if ((scopeHandles != null && (scopeHandles.length > 0 || classScopes.length > 0)) || (collectionScope != null && collectionScope.getLinkTypes() != null)) {
            out.println("<" + DSQueryParser.fromTag + ">");
            for (int i = 0; scopeHandles != null && i < scopeHandles.length; i++) {
                // Null handles inside the array are skipped rather than written as empty elements.
                if (scopeHandles[i] != null) {
                    out.println("<" + DSQueryParser.collscopeTag + ">");
                    out.println("<" + DSQueryParser.handleTag + ">" + escape(scopeHandles[i]) + "</" + DSQueryParser.handleTag + ">");
                    // Depth is written as -1 when allAncestors is set and as 1 otherwise, which is
                    // the same encoding DSCollectionScope uses in hashCode and toString.
                    out.println("<" + DSQueryParser.depthTag + ">" + escape("") + (collectionScope.allAncestors() ? "-1" : "1") + "</" + DSQueryParser.depthTag + ">");
                    if (collectionScope.getLinkTypes() != null) {
                        out.println("<" + DSQueryParser.linktypesTag + ">");
                        String[] linkTypes = collectionScope.getLinkTypes();
                        for (int j = 0; j < linkTypes.length; j++) {
                            if (linkTypes[j] != null) {
                                out.println("<" + DSQueryParser.linktypeTag + ">" + escape(linkTypes[j]) + "</" + DSQueryParser.linktypeTag + ">");
                            }
                        }
                        out.println("</" + DSQueryParser.linktypesTag + ">");
                    }
                    out.println("</" + DSQueryParser.collscopeTag + ">");
                }
            }
            // Class names are listed after all collection scopes, inside the same from element.
            for (int i = 0; i < classScopes.length; i++) {
                out.println("<" + DSQueryParser.classnameTag + ">" + escape(classScopes[i]) + "</" + DSQueryParser.classnameTag + ">");
            }
            out.println("</" + DSQueryParser.fromTag + ">");
        }
        DSQueryExp exp = query.getExpression();
        if (exp != null) {
            out.println("<" + DSQueryParser.whereTag + ">");
            exp.accept(this);
            out.println("</" + DSQueryParser.whereTag + ">");
        }
        DSSortSpec[] sortSpecs = query.getSortSpecs();
        // Each sort spec writes its property and adds a descending marker only when the spec is
        // descending, so ascending is shown by the marker being absent.
        if (sortSpecs.length > 0) {
            out.println("<" + DSQueryParser.orderbyTag + ">");
            for (int i = 0; i < sortSpecs.length; i++) {
                out.println("<" + DSQueryParser.sortspecTag + ">");
                out.println("<" + DSQueryParser.propnameTag + ">" + escape(sortSpecs[i].getProperty()) + "</" + DSQueryParser.propnameTag + ">");
                if (sortSpecs[i].isDescending()) {
                    out.println("<" + DSQueryParser.descendingTag + "/>");
                }
                out.println("</" + DSQueryParser.sortspecTag + ">");
            }
            out.println("</" + DSQueryParser.orderbyTag + ">");
        }
        int limit = query.getLimit();
        // Integer.MAX_VALUE means no limit, so no element is written for it; a limit of 50 prints
        // a limit element containing 50.
        if (limit != Integer.MAX_VALUE) {
            out.println("<" + DSQueryParser.limitTag + ">" + limit + "</" + DSQueryParser.limitTag + ">");
        }
        out.println("</" + DSQueryParser.queryTag + ">");
    }

    /**
     * Operators 1 to 6 map in turn to eq, ne, lt, le, gt and ge tags; the same mapping is used
     * again below for the closing tag.
     */
    private void printRelational(int operator, String propname, Object literal, int accurateTo) {
        switch (operator) {
            case 1:
                out.print("<" + DSQueryParser.eqTag);
                break;
            case 2:
                out.print("<" + DSQueryParser.neTag);
                break;
            case 3:
                out.print("<" + DSQueryParser.ltTag);
                break;
            case 4:
                out.print("<" + DSQueryParser.leTag);
                break;
            case 5:
                out.print("<" + DSQueryParser.gtTag);
                break;
            case 6:
                out.print("<" + DSQueryParser.geTag);
                break;
        }
        // A Date literal is replaced by its GMT ISO text before it is escaped, and the accurate
        // attribute records whether only the date or the date and time are compared.
        if (literal instanceof Date) {
            literal = dateToISO8601((Date)literal);
            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.dateTag + "\" " + DSQueryParser.accurateTag + "=\"" + (accurateTo == DSDateRelExp.DATE_ONLY ? DSQueryParser.dateOnlyTag : DSQueryParser.dateAndTimeTag) + "\">");
        } else if (literal instanceof Boolean) {
            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.booleanTag + "\">");
        } else {
            // Number literals get no type attribute, and their text comes from Number.toString
            // through escape(Object).
            out.println(">");
        }
        out.println("<" + DSQueryParser.propnameTag + ">" + escape(propname) + "</" + DSQueryParser.propnameTag + ">");
        out.println("<" + DSQueryParser.literalTag + ">" + escape(literal) + "</" + DSQueryParser.literalTag + ">");
        switch (operator) {
            case 1:
                out.println("</" + DSQueryParser.eqTag + ">");
                break;
            case 2:
                out.println("</" + DSQueryParser.neTag + ">");
                break;
            case 3:
                out.println("</" + DSQueryParser.ltTag + ">");
                break;
            case 4:
                out.println("</" + DSQueryParser.leTag + ">");
                break;
            case 5:
                out.println("</" + DSQueryParser.gtTag + ">");
                break;
            case 6:
                out.println("</" + DSQueryParser.geTag + ">");
                break;
        }
    }

    private String escape(Object object) {
        return escape(object.toString());
    }

    /**
     * A null string becomes empty. Only the three characters below are replaced; for example, "a<b
     * & c" becomes "a&lt;b &amp; c". Every call in this class places the result in element
     * content, never in an attribute.
     */
    private String escape(String string) {
        if (string == null) {
            return "";
        }
        int len = string.length();
        StringBuffer buffer = new StringBuffer(len);
        for (int i = 0; i < len; i++) {
            char c = string.charAt(i);
            switch (c) {
                // xml pre-defined entities
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '&':
                    buffer.append("&amp;");
                    break;
                default:
                    buffer.append(c);
                    break;
            }
        }
        return buffer.toString();
    }

    /**
     * Builds a new formatter on each call using the parser's own pattern constant, and sets it to
     * GMT so the text does not depend on the JVM's default time zone.
     */
    private String dateToISO8601(Date d) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(DSQueryParser.iso8601Format);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        return dateFormat.format(d);
    }
}
