/*
 * Turns a whole query, or one expression tree, into XML text that builds up in an in-memory buffer
 * and is read back through toString. The query constructor runs printQuery, which writes the
 * header, root and each clause in a fixed order. The expression constructor calls accept on the
 * node, and the node calls back into the matching visit method. Each visit method writes an
 * opening element, passes the visitor to its child nodes, then writes the closing element, so the
 * recursion gives nested output. All four relational visits go through printRelational, which
 * picks the element from the operator code and a type attribute from the literal's runtime class.
 */
package com.cymelia.docushare.query;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.server.DSQueryParser;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

import javax.xml.datatype.Duration;

/**
 * Builds an XML representation of a query, returned by toString().
 */
public class DSQueryPrinter implements DSQueryVisitor {
	
	/** Output stream */
	private StringWriter stringOut = new StringWriter();
	/**
	 * Every print goes into stringOut's buffer through this writer, so output from successive
	 * calls builds up in call order.
	 */
	private PrintWriter  out = new PrintWriter(stringOut);
	
	/**
	 * Creates an empty DSQueryPrinter.
	 */
	public DSQueryPrinter() {
	}
	
	/**
	 * Creates a DSQueryPrinter and prints a DSQuery expression to
	 * a PrintWriter.
	 *
	 * @param exp expression to be printed
	 */
	public DSQueryPrinter(DSQueryExp exp) {
		this();
		// A null expression writes nothing, so toString then returns an empty string.
		if (exp != null)
			exp.accept(this);
	}
	
	/**
	 * Creates a DSQueryPrinter and prints a DSQuery to
	 * a PrintWriter.
	 *
	 * @param query query to be printed
	 */
	public DSQueryPrinter(DSQuery query) {
		this();
		// A null query writes nothing, not even the XML header; otherwise a complete document is
		// produced.
		if (query != null)
			printQuery(query);
	}
	
	public String toString() {
		// Flushes the writer so that everything printed so far is in stringOut before it is read;
		// calling this again returns all output written up to that point.
		out.flush();
		return stringOut.toString();
	}

	/** We implement DSQueryVisitor */
	public void visitLogical(DSLogicalExp exp) {
		// 1 = not, 2 = and, 3 = or, 4 = accrue
		switch (exp.operator) {
			// Codes 1 to 4 map to not, and, or and accrue; any other code prints no element, but
			// the children below are still printed.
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
				break;
		}
		// Children are printed in collection order between the two tags, so an and node with two
		// children gives the and open tag, child one, child two, then the and close tag.
		Iterator i = exp.expressions.iterator();
		while (i.hasNext()) {
			((DSQueryExp)i.next()).accept(this);
		}
		// Mirrors the opening switch so that every element opened above is closed here.
		switch (exp.operator) {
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
				break;
		}
	}
	
	/** We implement DSQueryVisitor */
	public void visitNumberRel(DSNumberRelExp exp) {
		// Numbers have no accuracy, so 0 is passed; printRelational reads accurateTo only for Date
		// literals.
		printRelational(exp.operator, exp.propname, exp.literal, 0);
	}
	
	/** We implement DSQueryVisitor */
	public void visitDateRel(DSDateRelExp exp) {
		// accurateTo 0 becomes the date-only accuracy attribute; any other value becomes
		// date-and-time.
		printRelational(exp.operator, exp.propname, exp.literal, exp.accurateTo);
	}
	
	/** We implement DSQueryVisitor */
	public void visitDurationRel(DSDurationRelExp exp) {
		// accurateTo is passed, but printRelational writes no accuracy attribute for Duration
		// literals.
		printRelational(exp.operator, exp.propname, exp.literal, exp.accurateTo);
	}
	
	/** We implement DSQueryVisitor */
	public void visitBooleanRel(DSBooleanRelExp exp) {
		printRelational(exp.operator, exp.propname, exp.literal, 0);
	}
	
	/** We implement DSQueryVisitor */
	public void visitTextMatch(DSTextMatchExp exp) {
		String tag = null;
		// The DSTextMatchExp constructor accepts only these four operator codes, so one of these
		// branches picks the element name.
		if (exp.operator == exp.CONTAINS)
			tag = DSQueryParser.containsTag;
		else if (exp.operator == exp.IN)
			tag = DSQueryParser.inTag;
		else if (exp.operator == exp.MATCHES) 
			tag = DSQueryParser.matchesTag;
		else if (exp.operator == exp.STRING)
			tag = DSQueryParser.stringTag;
		// A null propname prints an empty property name element, because the String overload of
		// escape returns "" for null.
		out.println("<" + tag + ">");
		out.println("<" + DSQueryParser.propnameTag + ">" + 
					   escape(exp.propname) +
					   "</" + DSQueryParser.propnameTag + ">");
		// The pattern is printed inside the match element, after the property name.
		exp.textExpression.accept(this);
		out.println("</" + tag + ">");
	}
	
	/** We implement DSQueryVisitor */
	public void visitTextProximity(DSTextProximityExp exp) {
		// Printed without a closing ">" so that attributes can follow; each case below ends the
		// start tag.
		out.print("<" + DSQueryParser.proximityTag);
		// 1 = no operator, 2 = sentence, 3 = paragraph, 4 = near
		switch (exp.operator) {
			case 1:
				out.println(">");
				break;
			case 4:
				// The apart attribute appears only for a positive distance: wordsApart 5 adds it
				// with value "5", while 0 or a negative value leaves it out.
				if (exp.wordsApart > 0) {
					out.println(" " + DSQueryParser.opTag + "=\"" + 
						DSQueryParser.nearTag + "\"" + " " + 
						DSQueryParser.apartTag + "=\"" + exp.wordsApart + "\"" + ">");
				}
				else {
		  			out.println(" " + DSQueryParser.opTag + "=\"" + 
						DSQueryParser.nearTag + "\">");
				}
				break;				
			case 2:
				out.println(" " + DSQueryParser.opTag + "=\"" + 
					DSQueryParser.sentenceTag + "\">");
				break;
			case 3:
				out.println(" " + DSQueryParser.opTag + "=\"" + 
					DSQueryParser.paragraphTag + "\">");
				break;
		}
		Iterator i = exp.textExpressions.iterator();
		while (i.hasNext()) {
			((DSQueryExp)i.next()).accept(this);
		}
		out.println("</" + DSQueryParser.proximityTag + ">");
	}
	
	/** We implement DSQueryVisitor */
	public void visitTextSimple(DSTextSimpleExp exp) {
		// Uses print, not println, so that the escaped literal follows on the same line inside the
		// element.
		out.print("<" + DSQueryParser.textTag);
		// 0 and 1 = no operator, 2 = exact, 3 = exact case, 4 = thesaurus,
		// 5 = soundex, 6 = typo with error distance
		switch (exp.operator) {
			// Codes 0 and 1 both mean plain text, so no op attribute is written.
			case 0:
			case 1:
				out.print(">");
				break;
			case 2:
				out.print(" " + DSQueryParser.opTag + 
						  "=\"" + DSQueryParser.exactTag + "\">");
				break;
			case 3:
				out.print(" " + DSQueryParser.opTag + 
						  "=\"" + DSQueryParser.exactcaseTag + "\">");
				break;
			case 4:
				out.print(" " + DSQueryParser.opTag + 
						  "=\"" + DSQueryParser.thesaurusTag + "\">");
				break;
			case 5:
				out.print(" " + DSQueryParser.opTag + 
						  "=\"" + DSQueryParser.soundexTag + "\">");
				break;
			case 6:
				// Typo matching also carries the error distance: errordist 2 adds the error
				// attribute with value "2".
				out.print(" " + DSQueryParser.opTag + "=\"" + DSQueryParser.typoTag + "\""
				            + " " + DSQueryParser.errorTag + "=\"" + exp.errordist + "\">");
				break;
		}
		out.println(escape(exp.literal) +
					   "</" + DSQueryParser.textTag + ">");
	}
	
	/** We implement DSQueryVisitor */
	public void visitTextLike(DSTextLikeExp exp) {
		// <like>
		out.println("<" + DSQueryParser.likeTag + ">");
		// <data>	
		for (int i = 0; i < exp.examples.size(); i++) {
			// examples is read by index through elementAt, so the data elements come out in stored
			// order.
			DSTextLikeData data = (DSTextLikeData)exp.examples.elementAt(i);
			// offset and range appear together or not at all: offset 0 with range 10 prints both,
			// while offset -1 or range 0 prints neither.
			out.print("<" + DSQueryParser.dataTag + " " + 
					  DSQueryParser.extypeTag + "=\"" + data.extype + "\" " +
					  DSQueryParser.datatypeTag + "=\"" + data.datatype + "\"" +
					  ((data.offset >= 0 && data.range > 0)
						? (" " + DSQueryParser.offsetTag + "=\"" + data.offset + "\" " +
							 DSQueryParser.rangeTag + "=\"" + data.range + "\"") : "") + ">");
			out.println(escape(data.literal) +
					   "</" + DSQueryParser.dataTag + ">");
		}
		// </like>
		out.println("</" + DSQueryParser.likeTag + ">");
	}
	
	/** Prints out a query. */
	private void printQuery(DSQuery query) {
		// The header comes first, then the root element; every clause below is written inside the
		// root.
		out.println(DSQueryParser.xmlHeader);
		out.println("<" + DSQueryParser.queryTag + ">");
		
		// select set
		out.println("<" + DSQueryParser.selectTag + ">");
			DSSelectSet selectSet = query.getSelectSet();
			// A null select set means all properties and is written as an empty allprop element,
			// not as an empty select list.
			if (selectSet == null) {
				out.println("<" + DSQueryParser.allpropTag + "/>");
			}
			else {
				Iterator i = selectSet.iterator();
				while (i.hasNext()) {
					String propname = (String)i.next();
					out.println("<" + DSQueryParser.propnameTag + ">" + 
								escape(propname) +
								"</" + DSQueryParser.propnameTag + ">");
				}
			}
		out.println("</" + DSQueryParser.selectTag + ">");
				
		// from
		// The from clause is either a collection scope or a class scope or
		// both.
		DSCollectionScope collectionScope = query.getCollectionScope();
		// Starts as an empty array so that the handle loop below runs zero times when there is no
		// collection scope.
		DSHandle[] scopeHandles = new DSHandle[0];
		if (collectionScope != null)
		    scopeHandles = collectionScope.getCollections();
		
		String[]  classScopes = query.getClassScopes();
		// The from element is written when there are collection handles or class names, or when
		// the collection scope has link types. For example, with no collection scope and one class
		// name it holds just that classname element.
		if ((scopeHandles != null && (scopeHandles.length > 0 || classScopes.length > 0)) 
			||
			(collectionScope != null && collectionScope.getLinkTypes() != null)) {
			out.println("<" + DSQueryParser.fromTag + ">");
			for (int i = 0; i < scopeHandles.length; i++) {
				// Null handles are skipped, so they produce no collscope element.
				if (scopeHandles[i] != null) {
					out.println("<" + DSQueryParser.collscopeTag + ">");
					// The handle is written through its toString, then depth: -1 when allAncestors
					// is true, otherwise 1.
					out.println("<" + DSQueryParser.handleTag + ">" + 
						escape(scopeHandles[i]) + "</" + DSQueryParser.handleTag + ">");
			
					// print depth
					out.println("<" + DSQueryParser.depthTag + ">" + 
								escape("") + (collectionScope.allAncestors() ? "-1" : "1") + 
								"</" + DSQueryParser.depthTag + ">");
							
					// print linktypes
					if (collectionScope.getLinkTypes() != null) {
						// The same link type list is repeated inside every collscope element, and
						// null entries are skipped.
						out.println("<" + DSQueryParser.linktypesTag + ">");
						String[] linkTypes = collectionScope.getLinkTypes();
						for (int j = 0; j < linkTypes.length; j++) {
							if (linkTypes[j] != null) {
								out.println("<" + DSQueryParser.linktypeTag + ">" + 
								escape(linkTypes[j]) + 
								"</" + DSQueryParser.linktypeTag + ">");
							}
						}
						out.println("</" + DSQueryParser.linktypesTag + ">");
					}
					out.println("</" + DSQueryParser.collscopeTag + ">");
				}			
		}
					
			// print class names
			for (int i = 0; i < classScopes.length; i++) {
				// Class names follow all collection scopes inside the same from element.
				out.println("<" + DSQueryParser.classnameTag + ">" + 
							escape(classScopes[i]) +
							"</" + DSQueryParser.classnameTag + ">");
			}
			out.println("</" + DSQueryParser.fromTag + ">");
		}
		
		// federation scope
		if (query.getFederationScope() != null) {
			DSServerID[] serverIDs = query.getFederationScope().getServerIDs();
			// The federation element is written only when there is at least one server ID; each ID
			// is written through its own toString.
			if (serverIDs != null && serverIDs.length > 0) {
				out.println("<" + DSQueryParser.federationscopeTag + ">");				
				for (int i = 0; i < serverIDs.length; i++) {
					out.println("<" + DSQueryParser.serveridTag + ">");
					out.println(serverIDs[i].toString());
					out.println("</" + DSQueryParser.serveridTag + ">");
				}
				out.println("</" + DSQueryParser.federationscopeTag + ">");
			}
		}
		
		// space scope
		if (query.getSpaceScope() != null) {
			String[] spaces = query.getSpaceScope().getSpaces();
			// getSpaces copies from a HashSet, so the order of space elements is not defined and
			// may change from run to run.
			if (spaces != null && spaces.length > 0) {
				out.println("<" + DSQueryParser.spacescopeTag + ">");				
				for (int i = 0; i < spaces.length; i++) {
					out.println("<" + DSQueryParser.spaceTag + ">");
					out.println(escape(spaces[i]));
					out.println("</" + DSQueryParser.spaceTag + ">");
				}
				out.println("</" + DSQueryParser.spacescopeTag + ">");
			}
		}
		
		// where
		DSQueryExp exp = query.getExpression();
		// The where element appears only when there is an expression; its subtree is printed
		// through the visit methods.
		if (exp != null) {
			out.println("<" + DSQueryParser.whereTag + ">");
				exp.accept(this);
			out.println("</" + DSQueryParser.whereTag + ">");
		}
		
		// orderby
		DSSortSpec[] sortSpecs = query.getSortSpecs();
		// Sort specs keep their array order; a descending spec adds an empty descending element,
		// and an ascending one adds nothing.
		if (sortSpecs.length > 0) {
			out.println("<" + DSQueryParser.orderbyTag + ">");
				for (int i = 0; i < sortSpecs.length; i++) {
					out.println("<" + DSQueryParser.sortspecTag + ">");
						out.println("<" + DSQueryParser.propnameTag + ">" + 
									escape(sortSpecs[i].getProperty()) + 
									"</" + DSQueryParser.propnameTag + ">");
						if (sortSpecs[i].isDescending()) {
							out.println("<" + DSQueryParser.descendingTag + "/>");
						}
					out.println("</" + DSQueryParser.sortspecTag + ">");
				}
			out.println("</" + DSQueryParser.orderbyTag + ">");
		}
		
		// limit
		int limit = query.getLimit();
		// Integer.MAX_VALUE stands for no limit and is left out; a limit of 50 prints the limit
		// element holding 50.
		if (limit != Integer.MAX_VALUE) {
			out.println("<" + DSQueryParser.limitTag + ">" + 
						limit + 
						"</" + DSQueryParser.limitTag + ">");
		}
		out.println("</" + DSQueryParser.queryTag + ">");
	}
	
	/** Prints out a relational expression. */
	private void printRelational(int operator, String propname, Object literal, int accurateTo) {
		// open tag: 1 = eq, 2 = ne, 3 = lt, 4 = le, 5 = gt, 6 = ge
		switch (operator) {
		// The start tag is left open so that the type attribute can follow; each branch below ends
		// it with ">".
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
		
		// type and accuracy
		if (literal instanceof java.util.Date) {
			// turn date accuracy into a tag
			// 0 = date only, otherwise date and time
			String accuracy = (accurateTo == 0 ? DSQueryParser.dateOnlyTag : DSQueryParser.dateAndTimeTag);
			
			// convert date to ISO8601 format
			literal = dateToISO8601((java.util.Date)literal);
			
			// By this point the Date literal has been replaced with its ISO 8601 GMT string, which
			// is printed as the literal below.
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.dateTag + "\" " + DSQueryParser.accurateTag +
				"=\"" + accuracy + "\">");
		} 
		else if (literal instanceof Duration) {
			// accuracy is not printed for durations
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.durationTag + "\">");
		}
		else if (literal instanceof Boolean) {
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.booleanTag + "\">");
		}
		else if (literal instanceof Float) {
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.floatTag + "\">");
		}
		else if (literal instanceof BigDecimal) {
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.bigDecimalTag + "\">");
		}
		else if (literal instanceof Integer) {
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.integerTag + "\">");
		}
		else if (literal instanceof Long) {
			out.println(" " + DSQueryParser.typeTag + "=\"" + 
				DSQueryParser.longTag + "\">");
		}
		else {
			// undifferentiated type
			out.println(">");
		}
				
		// property name and literal
		out.println("<" + DSQueryParser.propnameTag + ">" + 
					escape(propname) +
					   "</" + DSQueryParser.propnameTag + ">");
		
		// The literal is printed through its toString and escaped, so Integer 42 prints "42";
		// literals of any type not checked above, such as String, get no type attribute.
		out.println("<" + DSQueryParser.literalTag + ">" + 
					escape(literal) +
					"</" + DSQueryParser.literalTag + ">");
								
		// close tag
		switch (operator) {
			case 1:
				// Mirrors the opening switch so that the element closes with the same name.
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
	
	/** 
  	 * Returns a String after replacing special characters with XML sequences.
  	 */
	private String escape(Object object) {
		// Calls toString directly, so unlike the String overload it needs a non-null object.
		return escape(object.toString());
	}

	/** 
  	 * Returns a String after replacing special characters with XML sequences.
  	 */
	private String escape(String string) {
		// String-typed arguments resolve to this overload, so null property names, literals and
		// class names print as empty text.
		if (string == null)
			return "";
		int len = string.length();
		StringBuffer buffer = new StringBuffer(len);
		for (int i = 0; i < len; i++) {
			char c = string.charAt(i);
			// Only these three characters are replaced and all others pass through unchanged, so
			// "a<b & c" becomes "a&lt;b &amp; c".
			switch (c) {
				case ('<') : {
					buffer.append("&lt;");
					break;
				}
				case ('>') : {
					buffer.append("&gt;");
					break;
				}
				case ('&') : {
					buffer.append("&amp;");
					break;
				}
				default: {
					buffer.append(c);
					break;
				}
			}
		}		
		return buffer.toString();
	}
	
	/**
	 * Returns a string representing the date in ISO8601 format, in GMT.
	 */
	private String dateToISO8601(Date d) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe, and
		// fixing the zone to GMT keeps the output independent of the default time zone.
		SimpleDateFormat dateFormat = new SimpleDateFormat(DSQueryParser.iso8601Format);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.format(d);
	}
}
