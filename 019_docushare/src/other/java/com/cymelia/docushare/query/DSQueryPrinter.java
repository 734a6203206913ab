/*
 * Turns a DSQuery, or a tree of DSQueryExp objects, into XML query text, taking every tag and
 * attribute name from static fields of DSQueryParser. The printer is a DSQueryVisitor. Each
 * expression's accept calls back the matching visit method, which writes an opening tag, hands
 * child expressions back to accept(this) and then writes the closing tag, so the nesting of the
 * XML follows the nesting of the tree. All text goes to one PrintWriter that writes into a
 * StringWriter, and toString reads that result. The query constructor also writes the select,
 * from, federation, order-by and limit sections around the expression.
 */
package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.server.DSQueryParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * This class prints a DSQuery or DSQueryExp object as an XML query string.
 * The <code>toString()</code> method returns the formatted XML query
 * string created from the structure, which can be very helpful when
 * debugging code that builds queries.
 *
 * @tag docushare
 */
public class DSQueryPrinter implements DSQueryVisitor
{
    /**
     * Holds all printed text. The no-argument constructor creates it and out, and the other two
     * constructors call it first, so the writer exists before any visit runs.
     */
    private StringWriter stringOut;
    private PrintWriter out;

    /**
     * Default constructor.
     */
    public DSQueryPrinter()
    {
        stringOut = new StringWriter();
        out = new PrintWriter(stringOut);
    }

    /**
     * Constructor that prints a query expression.
     * @param exp the query expression to print
     */
    public DSQueryPrinter(DSQueryExp exp)
    {
        this();

        // A null expression prints nothing, so toString returns an empty string.
        if (exp != null)
        {
        	exp.accept(this);
        }
    }

    /**
     * Constructor that prints a query.
     * @param query the query to print
     */
    public DSQueryPrinter(DSQuery query)
    {
        this();

        // A null query prints nothing at all, not even the XML header.
        if (query != null)
        {
        	printQuery(query);
        }
    }

    /**
     * Returns a String representation of the query.
     */
    public String toString()
    {
        // Flushes the writer first, so that any text it still holds reaches the StringWriter
        // before that text is read. Every visit appends to the same buffer, so visiting the same
        // printer again adds to the earlier output.
        out.flush();
        return stringOut.toString();
    }

    // ---------------------------------------------------------------------
    // Visitor implementation
    // ---------------------------------------------------------------------

    public void visitLogical(DSLogicalExp exp)
    {
        // Operator values 1 to 4 select the not, and, or and accrue tags. Any other value writes
        // no wrapper tags, but the child expressions are still printed. The closing switch repeats
        // the same mapping so that each opening tag gets a matching closing tag.
        switch (exp.operator)
        {
            case 1:
                out.println("<" + DSQueryParser.notTag + ">");
                break;
            case 2:
                out.println("<" + DSQueryParser.andTag + ">");
                break;
            case 3:
                out.println("<" + DSQueryParser.orTag + ">");
                break;
            case 4:
                out.println("<" + DSQueryParser.accrueTag + ">");
        }

        for (Iterator it = exp.expressions.iterator(); it.hasNext();)
        {
            DSQueryExp e = (DSQueryExp)it.next();
            e.accept(this);
        }

        switch (exp.operator)
        {
            case 1:
                out.println("</" + DSQueryParser.notTag + ">");
                break;
            case 2:
                out.println("</" + DSQueryParser.andTag + ">");
                break;
            case 3:
                out.println("</" + DSQueryParser.orTag + ">");
                break;
            case 4:
                out.println("</" + DSQueryParser.accrueTag + ">");
        }
    }

    public void visitNumberRel(DSNumberRelExp exp)
    {
        printRelational(exp.operator, exp.propname, exp.literal, 0);
    }

    /**
     * Only the date case passes accurateTo. printRelational looks at it only for Date literals, so
     * the number and boolean cases pass 0.
     */
    public void visitDateRel(DSDateRelExp exp)
    {
        printRelational(exp.operator, exp.propname, exp.literal, exp.accurateTo);
    }

    public void visitBooleanRel(DSBooleanRelExp exp)
    {
        printRelational(exp.operator, exp.propname, exp.literal, 0);
    }

    public void visitTextMatch(DSTextMatchExp exp)
    {
        String tag = null;
        // Maps the CONTAINS, IN and MATCHES operators to their tags. The DSTextMatchExp
        // constructor accepts only these three operators, so any expression built through it gets
        // a tag here.
        if (exp.operator == DSTextMatchExp.CONTAINS)
        {
            tag = DSQueryParser.containsTag;
        }
        else if (exp.operator == DSTextMatchExp.IN)
        {
            tag = DSQueryParser.inTag;
        }
        else if (exp.operator == DSTextMatchExp.MATCHES)
        {
            tag = DSQueryParser.matchesTag;
        }

        out.println("<" + tag + ">");

        out.println("<" + DSQueryParser.propnameTag + ">" + escape(exp.propname) + "</"
                    + DSQueryParser.propnameTag + ">");

        // The nested pattern is written between the property name and the closing tag. For
        // example, a DSTextSimpleExp inside a contains match becomes a text element inside the
        // contains element.
        exp.textExpression.accept(this);

        out.println("</" + tag + ">");
    }

    public void visitTextProximity(DSTextProximityExp exp)
    {
        out.print("<" + DSQueryParser.proximityTag);

        // PHRASE writes the proximity tag with no op attribute. SENTENCE, PARAGRAPH and NEAR each
        // add an op attribute that names their kind.
        switch (exp.operator)
        {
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
                // The apart attribute is written only when wordsApart is positive. For example,
                // NEAR with wordsApart 5 gives an op of near plus apart="5". With 0, which the
                // two-argument constructor sets, only the op attribute is written.
                if (exp.wordsApart > 0)
                {
                    out.println(
                        " " + DSQueryParser.opTag + "=\"" + DSQueryParser.nearTag + "\"" + " " +
                        DSQueryParser.apartTag + "=\"" +
                        String.valueOf(exp.wordsApart) + "\">");
                }
                else
                {
                    out.println(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.nearTag + "\">");
                }
                break;
        }

        // Sub-patterns are written in the order of the array given to the constructor, because
        // Arrays.asList keeps that order.
        Iterator it = exp.textExpressions.iterator();

        while (it.hasNext())
        {
            DSQueryExp e = (DSQueryExp)it.next();
            e.accept(this);
        }

        out.println("</" + DSQueryParser.proximityTag + ">");
    }

    public void visitTextSimple(DSTextSimpleExp exp)
    {
        out.print("<" + DSQueryParser.textTag);

        // NONE and STEM both produce a plain text tag, so the output does not tell them apart.
        // TYPO adds an error attribute taken from errordist, which is 2 unless a constructor sets
        // it, giving error="2".
        switch (exp.operator)
        {
            case DSTextSimpleExp.NONE :
                out.print(">");
                break;
            case DSTextSimpleExp.STEM :
                out.print(">");
                break;
            case DSTextSimpleExp.EXACT:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.exactTag + "\">");
                break;
            case DSTextSimpleExp.EXACTCASE:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.exactcaseTag + "\">");
                break;
            case DSTextSimpleExp.THESAURUS:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.thesaurusTag + "\">");
                break;
            case DSTextSimpleExp.SOUNDEX:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.soundexTag + "\">");
                break;
            case DSTextSimpleExp.TYPO:
                out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.typoTag + "\"" + " "
                          + DSQueryParser.errorTag + "=\"" + exp.errordist + "\">");
                break;
        }

        // The opening tag above used print, so the escaped literal and the closing tag end up on
        // the same line as the opening tag.
        out.println(escape(exp.literal) + "</" + DSQueryParser.textTag + ">");
    }

    public void visitTextLike(DSTextLikeExp exp)
    {
        out.println("<" + DSQueryParser.likeTag + ">");

        for (int i = 0; i < exp.examples.size(); i++)
        {
            DSTextLikeData data = (DSTextLikeData)exp.examples.elementAt(i);
            
            String tags = "";
            tags = tags + "<" + DSQueryParser.dataTag + " " + DSQueryParser.extypeTag + "=\"" + data.extype +
                        "\" " + DSQueryParser.datatypeTag + "=\"" + data.datatype + "\"";
           
            // Offset and range are written only together, and only when offset is at least 0 and
            // range is above 0. The field defaults of -1 and 0 leave both out. For example, offset
            // 0 with range 3 writes offset="0" range="3", while offset 4 with range 0 writes
            // neither.
            if (data.offset >=0 && data.range>0)
                tags = tags + " " + DSQueryParser.offsetTag + "=\"" + data.offset + "\" " +
                                    DSQueryParser.rangeTag + "=\"" + data.range + "\"";
           
            tags = tags + ">";
            
            out.print(tags);
            // The extype and datatype attributes above hold the raw integer constants, while the
            // literal is escaped as element text.
            out.println(escape(data.literal) + "</" + DSQueryParser.dataTag + ">");
        }

        out.println("</" + DSQueryParser.likeTag + ">");
    }

    // ---------------------------------------------------------------------
    // Helper methods
    // ---------------------------------------------------------------------

    private void printQuery(DSQuery query)
    {
        // Sections are written in a fixed order: header, select, from, federation, where,
        // order-by, limit, and then the closing query tag.
        out.println(DSQueryParser.xmlHeader);
        out.println("<" + DSQueryParser.queryTag + ">");

        // Print select specification

        out.println("<" + DSQueryParser.selectTag + ">");

        DSSelectSet selectSet = query.getSelectSet();

        // A null select set is written as a single empty allprop element. Otherwise each property
        // name becomes its own propname element.
        if (selectSet == null)
        {
            out.println("<" + DSQueryParser.allpropTag + "/>");
        }
        else
        {
            for (Iterator it = selectSet.iterator(); it.hasNext();)
            {
                String propname = (String)it.next();
                out.println("<" + DSQueryParser.propnameTag + ">" +
                            escape(propname) + "</" + DSQueryParser.propnameTag +
                            ">");
            }
        }

        out.println("</" + DSQueryParser.selectTag + ">");
        

        // Print from specification (collections, collection scope, and class
        // names)

        DSCollectionScope collectionScope = query.getCollectionScope();

        // Starting with an empty array means that, when there is no collection scope, the handle
        // loop runs zero times and only class names can fill the from block.
        DSHandle[] colHandles = new DSHandle[0];

        if (collectionScope != null)
        {
            colHandles = collectionScope.getCollections();
        }

        DSHandle[] collscopeHandles = colHandles;
        String[] classNames = query.getClassScopes();

        // The from element is written when there is at least one collection handle or class name,
        // or when the collection scope has link types. Otherwise the whole element is left out.
        if ((collscopeHandles != null &&
             (collscopeHandles.length > 0 || classNames.length > 0)) ||
            (collectionScope != null && 
             collectionScope.getLinkTypes() != null))
        {
        	String collscopeTag;
        	collscopeTag = DSQueryParser.collscopeTag;
        	
            out.println("<" + DSQueryParser.fromTag + ">");

            for (int i = 0; i < collscopeHandles.length; i++)
            {
                // Null handles in the array are skipped, so they produce no collscope element.
                if (collscopeHandles[i] != null)
                {
                    out.println("<" + collscopeTag + ">");
                    out.println("<" + DSQueryParser.handleTag + ">" +
                                escape(collscopeHandles[i]) + "</" + DSQueryParser.handleTag +
                                ">");

                    // A depth of -1 is written when allAncestors is true, and 1 otherwise.
                    out.println(
                        "<" + DSQueryParser.depthTag + ">" +
                        escape("") +
                        (collectionScope.allAncestors() ? "-1" : "1")
                        + "</" + DSQueryParser.depthTag + ">");

					// The same list of link types is repeated inside every collscope element, and
					// null entries in that list are skipped.
					if (collectionScope.getLinkTypes() != null)
					{
						out.println("<" + DSQueryParser.linktypesTag + ">");
						String[] linkTypes = collectionScope.getLinkTypes();
						for (int ci = 0; ci < linkTypes.length; ci++)
						{
							if (linkTypes[ci] != null)
							{
								out.println(
									"<" + DSQueryParser.linktypeTag + ">" +
									escape(linkTypes[ci]) + "</" + 
									DSQueryParser.linktypeTag + ">");
							}
						}
						out.println("</" + DSQueryParser.linktypesTag + ">");
					}
                    out.println("</" + collscopeTag + ">");
                }
            }

            // Class names come after all the collscope elements, inside the same from element.
            for (int i = 0; i < classNames.length; i++)
            {
                out.println("<" + DSQueryParser.classnameTag + ">" +
                            escape(classNames[i]) + "</" + DSQueryParser.classnameTag +
                            ">");
            }

            out.println("</" + DSQueryParser.fromTag + ">");
        }
        
	//add federated portion
	if (query.getFederationScope() != null)
	{
		// The federation block is written only when the server ID array is non-null and non-empty.
		// Each ID is written with toString on its own line and does not pass through escape.
		DSServerID[] serverIDs = query.getFederationScope().getServerIDs();
		if (serverIDs != null)
		{
			if (serverIDs.length > 0)
			{
				out.println("<" + DSQueryParser.federationscopeTag + ">");
				for (int i = 0; i < serverIDs.length; i++)
				{
					out.println("<" + DSQueryParser.serveridTag + ">");
					out.println(serverIDs[i].toString());
					out.println("</" + DSQueryParser.serveridTag + ">"); 
				}
			
				out.println("</" + DSQueryParser.federationscopeTag + ">");
			}
		}
	}
        // Print where clause

        DSQueryExp expression = query.getExpression();

        if (expression != null)
        {
            out.println("<" + DSQueryParser.whereTag + ">");
            expression.accept(this);
            out.println("</" + DSQueryParser.whereTag + ">");
        }

        // Print sort clause

        DSSortSpec[] sortSpecs = query.getSortSpecs();

        // An ascending spec writes only its propname, while a descending spec also writes an empty
        // descending element. For example, [title ASC, date DESC] gives two sortspec elements, and
        // only the second contains descending.
        if (sortSpecs.length > 0)
        {
            out.println("<" + DSQueryParser.orderbyTag + ">");

            for (int i = 0; i < sortSpecs.length; i++)
            {
                out.println("<" + DSQueryParser.sortspecTag + ">");

                out.println(
                    "<" + DSQueryParser.propnameTag + ">" +
                    escape(sortSpecs[i].getProperty()) + "</" +
                    DSQueryParser.propnameTag + ">");

                if (sortSpecs[i].isDescending())
                {
                    out.println("<" + DSQueryParser.descendingTag + "/>");
                }

                out.println("</" + DSQueryParser.sortspecTag + ">");
            }

            out.println("</" + DSQueryParser.orderbyTag + ">");
        }
 
        // Print limit clause

        int limit = query.getLimit();

        // Integer.MAX_VALUE marks a query with no limit. Any other value, including 0, is written
        // as a limit element.
        if (limit != Integer.MAX_VALUE)
        {
            out.println("<" + DSQueryParser.limitTag + ">" + limit + "</" + DSQueryParser.limitTag + ">");
        }

        out.println("</" + DSQueryParser.queryTag + ">");
    }

    /**
     * Shared by the number, date and boolean visits. Operator values 1 to 6 map to the eq, ne, lt,
     * le, gt and ge tags. The opening tag uses print, so a type attribute can still be added
     * before the closing '>'.
     */
    private void printRelational(int operator, String propname, Object literal,
                                 int accurateTo)
    {
        // open tag

        switch (operator)
        {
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
        }

        // The literal's runtime type chooses the type attribute. A Date is replaced by its GMT ISO
        // 8601 text, and its accurate attribute is date-only when accurateTo is 0 and
        // date-and-time otherwise. A literal of any other type, such as a String, gets a bare '>'
        // with no type attribute.
        if (literal instanceof Date)
        {
            literal = dateToISO8601((Date)literal);

            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.dateTag + "\" " +
                        DSQueryParser.accurateTag + "=\"" +
                        ((accurateTo == 0) ? DSQueryParser.dateOnlyTag :
                                             DSQueryParser.dateAndTimeTag) +
                        "\">");
        }
        else if (literal instanceof Boolean)
        {
            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.booleanTag + "\">");
        }
        else if (literal instanceof Float)
        {
            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.floatTag + "\">");
        }
        else if (literal instanceof Integer)
        {
            out.println(" " + DSQueryParser.typeTag + "=\"" + DSQueryParser.integerTag + "\">");
        }
        else
        {
            out.println(">");
        }

        // propname and literal tags

        out.println("<" + DSQueryParser.propnameTag + ">" + escape(propname) +
                    "</" + DSQueryParser.propnameTag + ">");
        // The literal is declared as an Object, so the Object overload of escape is chosen here,
        // and it converts the value with toString before escaping.
        out.println("<" + DSQueryParser.literalTag + ">" + escape(literal) +
                    "</" + DSQueryParser.literalTag + ">");

        // close tag

        switch (operator)
        {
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
        }
    }

    /**
     * The null check exists only in the String overload. This overload calls toString on its
     * argument directly.
     */
    private String escape(Object object)
    {
        return escape(object.toString());
    }

    /**
     * A null string becomes an empty string. Otherwise each &, < and > is replaced by its entity
     * and every other character is copied as it is, so "a<b & c" becomes "a&lt;b &amp; c". Quote
     * characters are not changed.
     */
    private String escape(String string)
    {
        if (string == null)
        {
            return "";
        }
        else
        {
            int len;
            len = string.length();

            StringBuffer buf;
            // The buffer starts at the input length and grows as entities lengthen the text.
            buf = new StringBuffer(len);

            for (int i = 0; i < len; i++)
            {
                char c;
                c = string.charAt(i);

                switch (c)
                {
                    case '&':
                        buf.append("&amp;");
                        break;
                    case '<':
                        buf.append("&lt;");
                        break;
                    case '>':
                        buf.append("&gt;");
                        break;
                    default:
                        buf.append(c);
                }
            }

            return buf.toString();
        }
    }

    private String dateToISO8601(Date d)
    {
        // Formats a date in GMT timezone using the ISO 8601 date format
        // Note that SimpleDateFormat is not re-entrant
        // so a new instance is created for each call.
        
        SimpleDateFormat dateFormat = new SimpleDateFormat(DSQueryParser.iso8601Format);
        // Setting GMT makes the same instant produce the same text whatever the JVM's default time
        // zone is.
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        return dateFormat.format(d);
    }
}
