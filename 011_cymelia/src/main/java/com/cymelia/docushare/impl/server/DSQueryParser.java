/*
 * Turns an XML query string into a DSQuery by splicing an inline DTD in front of the caller's
 * body, parsing it with a validating DOM builder, and walking the resulting tree. The walk goes
 * down from the document to the query element and then to its select, from, scope, where, orderby
 * and limit children, and each handler writes its part into the DSQuery it was given.
 * Where-clauses are built recursively into logical, relational, text-match and like expressions.
 * Each parser instance keeps its own DocumentBuilder, while the builder factory, the tag names and
 * the DTD text are static and shared.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.query.DSBooleanRelExp;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSDurationRelExp;
import com.cymelia.docushare.query.DSFederationScope;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSSpaceScope;
import com.cymelia.docushare.query.DSTextLikeData;
import com.cymelia.docushare.query.DSTextLikeExp;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Element names are compared with the static tag constants, and validation against the spliced DTD
 * runs before any walking, so most "Not happen" branches are reached only by elements the DTD
 * would already have rejected.
 */
public class DSQueryParser {
    /**
     * Shared by every instance; it is configured once in the static block below before any
     * constructor can call newDocumentBuilder.
     */
    private static DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();

    /**
     * Created per parser instance and reused for every parse call; a JAXP DocumentBuilder is not
     * required to be thread-safe, so one instance should not parse on several threads at once.
     */
    private DocumentBuilder documentBuilder;

    static {
	// Validation makes the builder check the document against the inline DTD and fill in the DTD's
	// default attribute values, such as type="integer" and op="stem", which the handlers below
	// rely on.
	documentBuilderFactory.setValidating(true);
	documentBuilderFactory.setIgnoringComments(true);
    }

    /* Constructor */
    public
    DSQueryParser() throws DSException
    {
	try {
	    // The error handler is installed on the builder itself, so every validation message
	    // reaches CustomErrorHandler and aborts the parse.
	    documentBuilder = documentBuilderFactory.newDocumentBuilder();
	    documentBuilder.setErrorHandler(new CustomErrorHandler());
	} catch (ParserConfigurationException pce) {
	    throw new DSException("Creating Parser", pce);
	}
    }

    /**
     * Starts from a DSQuery with a null expression, which stays null when the query has no where
     * element.
     */
    public DSQuery parse(
	String queryString) throws DSException
    {
	return parseInto(queryString, new DSQuery((DSQueryExp)null));
    }

    /**
     * The query argument is filled in place and also returned, so callers can pass a pre-built
     * DSQuery and let the XML add scopes, sort specs and the rest to it.
     */
    protected DSQuery parseInto(
	String queryString, DSQuery query) throws DSException
    {
	// Checked before any parsing so that a null target fails at once rather than after the whole
	// document has been built.
	if (query == null) {
	    throw new NullPointerException();
	}

	Document doc = null;
	try {
	    // The doctype is added here.  The query
	    // string is assumed to look like this:
	    // <?xml version="1.0"?><query>...</query>
	    // and the <?xml ... ?> part is removed to be replaced with
	    // header, doctypestart, dtd, doctypeend
	    String endOfXmlDeclaration = "?>";
	    // Only the first "?>" counts as the end of the declaration; with "<?xml
	    // version=\"1.0\"?><query>...</query>" the body becomes "<query>...</query>".
	    int index = queryString.indexOf(endOfXmlDeclaration);
	    if (index < 0) {
		throw new DSException("Invalid query string: " + queryString);
	    }
	    String firstPart = queryString.substring(
		0, index + endOfXmlDeclaration.length());
	    String xmlBody = queryString.substring(
		index + endOfXmlDeclaration.length());
	    // The caller's own declaration is dropped and replaced by the fixed header, so any
	    // encoding it named has no effect. Because the DTD text holds newlines, the line numbers
	    // in parse error messages count from this combined string and not from the caller's input.
	    String parseString =
		xmlHeader + doctypeStart + docushareQueryDTD + doctypeEnd +
		xmlBody;
	    InputSource is = new InputSource(new StringReader(parseString));
	    // Validation errors and warnings come out of this call as SAXException thrown by
	    // CustomErrorHandler.
	    doc = documentBuilder.parse(is);
	} catch (Exception e) {
	    // Everything thrown in the block is wrapped here, including the DSException for a missing
	    // "?>" and the NullPointerException from a null query string.
	    throw new DSException("DSQuery.parseInto", e);
	}
	// Runs outside the try, so DSExceptions raised while walking the tree reach the caller
	// unwrapped.
	parseDocument(doc, query);
	return query;
    }

    /**
     * The document's children are its doctype node and its single root element; only element
     * children are examined, and the root must be the query element.
     */
    private void parseDocument(Node node, DSQuery dsquery) throws DSException
    {
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (!nodeName.equals(queryTag)) {
		throw new DSException("Not happen");
	    }
	    parseQuery(child, dsquery);
	}
    }

    /**
     * The DTD fixes the order select, from, federationscope, spacescope, where, orderby, limit,
     * and the only required child is select, but this loop dispatches on name alone and would
     * handle any order.
     */
    private void parseQuery(Node node, DSQuery dsquery) throws DSException
    {
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(selectTag)) {
		parseSelect(child, dsquery);
	    } else if (nodeName.equals(fromTag)) {
		parseFrom(child, dsquery);
	    } else if (nodeName.equals(whereTag)) {
		parseWhere(child, dsquery);
	    } else if (nodeName.equals(orderbyTag)) {
		parseOrderBy(child, dsquery);
	    } else if (nodeName.equals(limitTag)) {
		parseLimit(child, dsquery);
	    } else if (nodeName.equals(federationscopeTag)) {
		parseFederationScope(child, dsquery);
	    } else if (nodeName.equals(spacescopeTag)) {
		parseSpaceScope(child, dsquery);
	    } else {
		throw new DSException("Not happen");
	    }
	}
    }

    /**
     * An allprop child means every property and is recorded as a null select set; otherwise each
     * non-empty propname is collected. A select with no children at all ends with an empty,
     * non-null set.
     */
    private void parseSelect(Node node, DSQuery dsquery) throws DSException
    {
	DSSelectSet selectSet = new DSSelectSet();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    // Returning here skips the final setSelectSet, so the null just stored is what the query
	    // keeps.
	    if (nodeName.equals(allpropTag)) {
		dsquery.setSelectSet(null);
		return;
	    } else if (nodeName.equals(propnameTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    String value = valueNode.getNodeValue();
		    // Only the first child node of propname is read, so the text is taken as it stands
		    // without trimming.
		    selectSet.add(value);
		}
	    } else {
		throw new DSException("Not happen");
	    }
	}
	dsquery.setSelectSet(selectSet);
    }

    /**
     * Each collectionscope adds one link scope and each non-empty classname adds one class scope,
     * in document order; the DTD requires at least one of the two.
     */
    private void parseFrom(Node node, DSQuery dsquery) throws DSException
    {
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(collscopeTag)) {
		parseCollScope(child, dsquery);
	    } else if (nodeName.equals(classnameTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    String value = valueNode.getNodeValue();
		    dsquery.addClassScope(value);
		}
	    } else {
		throw new DSException("Not happen");
	    }
	}
    }

    /**
     * Collects the handle, depth and link types in any order, keeping the last value seen for
     * each, then adds a single link scope for one collection.
     */
    private void parseCollScope(Node node, DSQuery dsquery) throws DSException
    {
	String collectionStr = null;
	String[] linktypeStrings = null;
	String depthStr = null;
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(handleTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    collectionStr = valueNode.getNodeValue();
		}
	    } else if (nodeName.equals(depthTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    depthStr = valueNode.getNodeValue();
		}
	    } else if (nodeName.equals(linktypesTag)) {
		linktypeStrings = parseLinkTypes(child);
	    } else {
		throw new DSException("Not happen");
	    }
	}
	DSHandle colHandle = null;
	// An empty handle element leaves collectionStr null, and the link scope is then built with a
	// one-element array that holds null.
	if (collectionStr != null) {
	    colHandle = new DSHandle(collectionStr);
	}
	boolean allAncestors;
	// Worked cases: no depth element or depth "abc" gives true; depth " 1 " trims to 1 and gives
	// false; depth "2" or "0" gives true.
	if (depthStr == null) {
	    allAncestors = true;
	    // DEFAULT VALUE
	} else {
	    try {
		// NOTE: only depth=1 means not all ancestors
		allAncestors = (Integer.parseInt(depthStr.trim()) != 1);
	    } catch (NumberFormatException e) {
		allAncestors = true;
	    }
	}
	// With several linktypes elements, only the array from the last one is kept, because each
	// assignment above replaces the previous one.
	dsquery.addLinkScope(
	    new DSLinkScope(new DSHandle[] { colHandle },
			    linktypeStrings, allAncestors));
    }

    /**
     * Returns the text of every non-empty linktype child in document order, or null when none of
     * them has text.
     */
    private String[] parseLinkTypes(Node node)
    {
	ArrayList linkTypeStrings = new ArrayList();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    // Non-element children such as whitespace text have names like "#text", so the name test
	    // alone filters them out.
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(linktypeTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    linkTypeStrings.add(valueNode.getNodeValue());
		}
	    }
	}
	if (linkTypeStrings.size() == 0) {
	    // the case when <linktypes /> is empty
	    return null;
	}
	// Pass a typed array so the result is String[] rather than Object[]
	return (String[])linkTypeStrings.toArray(
	    new String[linkTypeStrings.size()]);
    }

    /**
     * The DTD allows exactly one expression element inside where; the expression it yields
     * replaces whatever the query held, and it may be null, for example from an empty like.
     */
    private void parseWhere(Node node, DSQuery dsquery) throws DSException
    {
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    DSQueryExp exp = parseExpression(child);
	    dsquery.setExpression(exp);
	}
    }

    /**
     * Sort specs are added in document order, so the first sortspec is the primary sort key.
     */
    private void parseOrderBy(Node node, DSQuery dsquery) throws DSException
    {
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(sortspecTag)) {
		parseSortspec(child, dsquery);
	    } else {
		throw new DSException("Not happen");
	    }
	}
    }

    /**
     * Without a descending child the spec is ascending, since the flag starts false and an
     * ascending child sets it false again.
     */
    private void parseSortspec(Node node, DSQuery dsquery) throws DSException
    {
	String property = null;
	boolean descending = false;
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(propnameTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    property = valueNode.getNodeValue();
		}
	    } else if (nodeName.equals(ascendingTag)) {
		descending = false;
	    } else if (nodeName.equals(descendingTag)) {
		// ascending is accepted by the DTD and is also the default;
		// any other tag fails here.
		descending = true;
	    } else {
		throw new DSException("Not happen");
	    }
	}
	// A sortspec whose propname is empty adds nothing rather than sorting on a null property.
	if (property == null) {
	    return;
	}
	// 1 = descending, 0 = ascending
	int order = (descending ? 1 : 0);
	// For example, a sortspec for "title" with a descending child becomes DSSortSpec("title", 1).
	dsquery.addSortSpec(new DSSortSpec(property, order));
    }

    /**
     * Server IDs are trimmed before use, and the scope is set only when at least one ID was added,
     * so an empty federationscope leaves the query's existing scope untouched.
     */
    private void parseFederationScope(Node node, DSQuery dsquery)
	throws DSException
    {
	DSFederationScope fs = new DSFederationScope();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (!nodeName.equals(serveridTag)) {
		throw new DSException("Not happen");
	    }
	    Node valueNode = child.getFirstChild();
	    if (valueNode != null) {
		fs.addServer(new DSServerID(valueNode.getNodeValue().trim()));
	    }
	}
	DSServerID[] finalIDs = fs.getServerIDs();
	if (finalIDs != null && finalIDs.length > 0) {
	    dsquery.setFederationScope(fs);
	}
    }

    /**
     * Same pattern as the federation scope: trimmed space names, and the scope is set only when at
     * least one name was added.
     */
    private void parseSpaceScope(Node node, DSQuery dsquery)
	throws DSException
    {
	DSSpaceScope ss = new DSSpaceScope();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (!nodeName.equals(spaceTag)) {
		throw new DSException("Not happen");
	    }
	    Node valueNode = child.getFirstChild();
	    if (valueNode != null) {
		ss.addSpace(valueNode.getNodeValue().trim());
	    }
	}
	String[] finalSpaces = ss.getSpaces();
	if (finalSpaces != null && finalSpaces.length > 0) {
	    dsquery.setSpaceScope(ss);
	}
    }

    /**
     * An empty limit element leaves the query's limit unchanged.
     */
    private void parseLimit(Node node, DSQuery dsquery)
    {
	Node valueNode = node.getFirstChild();
	if (valueNode == null) {
	    return;
	}
	String value = valueNode.getNodeValue();

	int limit;
	try {
	    limit = Integer.parseInt(value.trim());
	} catch (NumberFormatException e) {
	    // Any unparsable text, such as "abc" or a number beyond int range, becomes
	    // Integer.MAX_VALUE, which in effect means no limit.
	    limit = Integer.MAX_VALUE;
	}
	dsquery.setLimit(limit);
    }

    /**
     * Maps each element name to an operator code for its builder: not, and, or and accrue to 1
     * through 4; eq through ge to 1 through 6; contains 1, matches 2, in 3 and string 4. The
     * result may be null for text-match or like elements with no usable content.
     */
    private DSQueryExp parseExpression(Node node) throws DSException
    {
	DSQueryExp exp = null;
	String nodeName = node.getNodeName();
	if (nodeName.equals(notTag)) {
	    exp = parseLogicalExp(node, 1);
	} else if (nodeName.equals(andTag)) {
	    exp = parseLogicalExp(node, 2);
	} else if (nodeName.equals(orTag)) {
	    exp = parseLogicalExp(node, 3);
	} else if (nodeName.equals(accrueTag)) {
	    exp = parseLogicalExp(node, 4);
	} else if (nodeName.equals(eqTag)) {
	    exp = parseRelExp(node, 1);
	} else if (nodeName.equals(neTag)) {
	    exp = parseRelExp(node, 2);
	} else if (nodeName.equals(ltTag)) {
	    exp = parseRelExp(node, 3);
	} else if (nodeName.equals(leTag)) {
	    exp = parseRelExp(node, 4);
	} else if (nodeName.equals(gtTag)) {
	    exp = parseRelExp(node, 5);
	} else if (nodeName.equals(geTag)) {
	    exp = parseRelExp(node, 6);
	} else if (nodeName.equals(containsTag)) {
	    exp = parseDSTextMatchExp(node, 1);
	} else if (nodeName.equals(inTag)) {
	    exp = parseDSTextMatchExp(node, 3);
	} else if (nodeName.equals(matchesTag)) {
	    exp = parseDSTextMatchExp(node, 2);
	} else if (nodeName.equals(stringTag)) {
	    exp = parseDSTextMatchExp(node, 4);
	} else if (nodeName.equals(likeTag)) {
	    // Not a DSTextMatchExp
	    exp = parseTextLikeExp(node);
	} else {
	    throw new DSException("Not happen");
	}
	return exp;
    }

    /**
     * Children are parsed recursively, and null results are dropped, so an and whose operands are
     * all empty likes ends up as a DSLogicalExp with a zero-length array.
     */
    private DSQueryExp parseLogicalExp(Node node, int operator)
	throws DSException
    {
	List expList = new ArrayList();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    DSQueryExp exp = parseExpression(child);
	    if (exp != null) {
		expList.add(exp);
	    }
	}
	DSQueryExp exps[] =
	    (DSQueryExp[])expList.toArray(new DSQueryExp[0]);
	// Operands keep document order; for not, the DTD allows one operand, while and, or and accrue
	// need at least two.
	return new DSLogicalExp(operator, exps);
    }

    /**
     * Reads the type and accurateTo attributes and the propname and literal children, then builds
     * a number, date, duration or boolean comparison; the operator code comes from
     * parseExpression.
     */
    private DSQueryExp
    parseRelExp(Node node, int operator) throws DSException
    {
	DSQueryExp exp = null;

	String propname = null;
	String literal = null;
	// Under validation this is never null, since the DTD supplies "integer" when the attribute is
	// absent.
	String typeStr = getAttributeValue(node, DSQueryParser.typeTag);
	String accurateStr = getAttributeValue(
	    node, DSQueryParser.accurateTag);

	NodeList children = node.getChildNodes();
	for (int i = 0; i < children.getLength(); i++) {
	    Node child = children.item(i);
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(DSQueryParser.propnameTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    propname = valueNode.getNodeValue();
		}
	    } else if (nodeName.equals(DSQueryParser.literalTag)) {
		Node valueNode = child.getFirstChild();
		if (valueNode != null) {
		    literal = valueNode.getNodeValue();
		}
	    } else {
		throw new DSException("Not happen");
	    }
	}

	try {
	    if (typeStr.equals(DSQueryParser.integerTag)) {
		// The literal is not trimmed, so " 12" fails to parse; an empty literal element leaves
		// literal null, which also fails here and is reported through the catch below.
		int inum = Integer.parseInt(literal);
		exp = new DSNumberRelExp(operator, propname, new Integer(inum));
	    } else if (typeStr.equals(DSQueryParser.longTag)) {
		long inum = Long.parseLong(literal);
		exp = new DSNumberRelExp(operator, propname, new Long(inum));
	    } else if (typeStr.equals(DSQueryParser.bigDecimalTag)) {
		exp = new DSNumberRelExp(
		    operator, propname, new BigDecimal(literal));
	    } else if (typeStr.equals(DSQueryParser.floatTag)) {
		float fnum = Float.parseFloat(literal);
		exp = new DSNumberRelExp(operator, propname, new Float(fnum));
	    } else if (typeStr.equals(DSQueryParser.dateTag)) {
		// The literal must match iso8601Format exactly, with the T and Z characters present, and
		// it is read as GMT.
		Date date = iso8601ToDate(literal);
		// 0 = date only, 1 = date and time
		int accurateTo = 0;
		// Only the exact value "date_and_time" selects 1; "date_only", the DTD default, and any
		// other value give 0.
		if (accurateStr != null && accurateStr.length() != 0 &&
		    accurateStr.equals(DSQueryParser.dateAndTimeTag)) {
		    accurateTo = 1;
		}
		exp = new DSDateRelExp(operator, propname, date, accurateTo);
	    } else if (typeStr.equals(DSQueryParser.durationTag)) {
		// A new factory is obtained on each call; the literal must be an XML Schema duration such
		// as "P1D".
		Duration duration =
		    DatatypeFactory.newInstance().newDuration(literal);
		int accurateTo = 0;
		if (accurateStr != null && accurateStr.length() != 0 &&
		    accurateStr.equals(DSQueryParser.dateAndTimeTag)) {
		    accurateTo = 1;
		}
		exp = new DSDurationRelExp(
		    operator, propname, duration, accurateTo);
	    } else if (typeStr.equals(DSQueryParser.booleanTag)) {
		// The Boolean(String) constructor yields true only for "true" in any letter case; "yes",
		// "1" or a null literal all give false.
		exp = new DSBooleanRelExp(
		    operator, propname, (new Boolean(literal)).booleanValue());
	    } else {
		throw new DSException(DSException.INVALID_DATA, "Invalid data.");
	    }
	} catch (Exception e) {
	    throw new DSException(e.getMessage());
	}
	return exp;
    }

    /**
     * The propname can come before or after the pattern child; if several pattern children appear,
     * the last one wins.
     */
    private DSQueryExp parseDSTextMatchExp(Node node, int operator)
	throws DSException
    {
	// propname and text/proximity nodes are not in order.
	String property = null;
	DSTextPatternExp textExp = null;
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    String nodeName = child.getNodeName();
	    if (nodeName.equals(propnameTag)) {
		Node propNode = child.getFirstChild();
		if (propNode != null) {
		    property = propNode.getNodeValue();
		}
	    } else {
		textExp = parseTextPatternExp(child);
	    }
	}
	// An empty pattern, for example a text element with no content, turns the whole match into
	// null, which a logical parent then drops.
	if (textExp == null) {
	    return null;
	}
	return new DSTextMatchExp(operator, property, textExp);
    }

    /**
     * Dispatches the pattern child to the simple, proximity or like builder by element name; any
     * other name fails with the name in the message.
     */
    private DSTextPatternExp parseTextPatternExp(Node node)
	throws DSException
    {
	String nodeName = node.getNodeName();
	DSTextPatternExp exp = null;
	if (nodeName.equals(textTag)) {
	    exp = parseTextSimpleExp(node);
	} else if (nodeName.equals(proximityTag)) {
	    exp = parseTextProximityExp(node);
	} else if (nodeName.equals(likeTag)) {
	    exp = parseTextLikeExp(node);
	} else {
	    throw new DSException("parseTextPatternExp: Unrecognized tag = " +
				  nodeName);
	}
        return exp;
    }

    /**
     * Returns null for an empty text element. With no op attribute the mode is stem, matching the
     * DTD default.
     */
    private DSTextSimpleExp parseTextSimpleExp(Node node)
	throws DSException
    {
	String opStr = getAttributeValue(node, opTag);
	Node valueNode = node.getFirstChild();
	if (valueNode == null) {
	    return null;
	}
	String literal = valueNode.getNodeValue();

	// 1 = stem, 2 = exact, 3 = exactcase, 4 = thesaurus, 5 = soundex, 6 = typo
	int type;
	if (opStr == null || opStr.equals(stemTag)) {
	    type = 1;
	} else if (opStr.equals(exactTag)) {
	    type = 2;
	} else if (opStr.equals(exactcaseTag)) {
	    type = 3;
	} else if (opStr.equals(thesaurusTag)) {
	    type = 4;
	} else if (opStr.equals(soundexTag)) {
	    type = 5;
	} else if (opStr.equals(typoTag)) {
	    type = 6;
	    // The error count is used only for the typo mode; a missing, empty, unparsable or negative
	    // value falls through to the two-argument constructor at the end.
	    String errstr = getAttributeValue(node, errorTag);
	    if (errstr != null && errstr.length() != 0) {
		int errint = -1;
		try {
		    errint = Integer.parseInt(errstr);
		} catch (Exception ie) {
		    // an unparsable error count is ignored
		}
		// For example, op="typo" error="2" gives DSTextSimpleExp(6, literal, 2), while error="-1"
		// or error="x" gives DSTextSimpleExp(6, literal).
		if (errint >= 0) {
		    return new DSTextSimpleExp(type, literal, errint);
		}
	    }
	} else {
	    throw new DSException("parseTextSimpleExp: Invalid op. nodename = "
				  + node.getNodeName() + ", op = " + opStr);
	}
	return new DSTextSimpleExp(type, literal);
    }

    /**
     * Each element child is parsed as a simple text pattern, and empty ones are left out of the
     * list. The op attribute picks the proximity mode, and apart is read only for near.
     */
    private DSTextProximityExp parseTextProximityExp(Node node)
	throws DSException
    {
	String opStr = getAttributeValue(node, opTag);
	String apartStr = getAttributeValue(node, apartTag);

	List expList = new ArrayList();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    DSTextPatternExp textExp = parseTextSimpleExp(child);
	    if (textExp != null) {
		expList.add(textExp);
	    }
	}

	// 1 = phrase, 2 = sentence, 3 = paragraph, 4 = near
	int type;
	if (opStr == null || opStr.equals(phraseTag)) {
	    type = 1;
	} else if (opStr.equals(sentenceTag)) {
	    type = 2;
	} else if (opStr.equals(paragraphTag)) {
	    type = 3;
	} else if (opStr.equals(nearTag)) {
	    type = 4;
	} else {
	    throw new DSException("parseTextProximityExp: Invalid op. nodename = "
				  + node.getNodeName() + ", op = " + opStr);
	}
	DSTextPatternExp exps[] =
	    (DSTextPatternExp[])expList.toArray(new DSTextPatternExp[0]);
	// For example, op="near" apart="5" gives the three-argument form with 5; op="phrase" ignores
	// apart even when it is given.
	DSTextProximityExp tpe =
	    (type == 4 && (apartStr != null &&
				  apartStr.length() != 0)) ?
	    new DSTextProximityExp(type, exps, Integer.parseInt(apartStr)) :
	    new DSTextProximityExp(type, exps);

        return tpe;
    }

    /**
     * Collects one DSTextLikeData per non-empty data child and returns null when there are none.
     */
    private DSTextLikeExp parseTextLikeExp(Node node)
	throws DSException
    {
	List expList = new ArrayList();
	for (Node child = node.getFirstChild(); child != null;
	     child = child.getNextSibling()) {
	    if (child.getNodeType() != Node.ELEMENT_NODE) {
		continue;
	    }
	    DSTextLikeData data = parseTextLikeData(child);
	    if (data != null) {
		expList.add(data);
	    }
	}

	DSTextLikeExp lexp = null;

	if (expList.size() != 0) {
	    // The first datum goes to the constructor and the rest are appended in document order.
	    lexp = new DSTextLikeExp((DSTextLikeData)expList.get(0));
	    if (expList.size() > 1) {
		for (int i = 1; i < expList.size(); i++) {
		    lexp.add((DSTextLikeData)expList.get(i));
		}
	    }
	}
        return lexp;
    }

    /**
     * extype and datatype must parse as integers, which the DTD makes required attributes; offset
     * and range are optional.
     */
    private DSTextLikeData parseTextLikeData(Node node)
	throws DSException
    {
	String extypestr = getAttributeValue(node, extypeTag);
	String datatypestr = getAttributeValue(node, datatypeTag);
	String offsetstr = getAttributeValue(node, offsetTag);
	String rangestr = getAttributeValue(node, rangeTag);
	Node valueNode = node.getFirstChild();
	if (valueNode == null) {
	    // just ignore!
	    return null;
	}
	String literal = valueNode.getNodeValue();

	int extype = -1;
	int datatype = -1;
	int offset = -1;
	int range = -1;

	try {
	// The null check for extypestr comes from the DTD, which requires the attribute, rather than
	// from this code; Integer.parseInt(null) would throw and be reported as INVALID_DATA.
	extype = Integer.parseInt(extypestr);
	datatype = Integer.parseInt(datatypestr);
	if (offsetstr != null && offsetstr.length() != 0) {
	    offset = Integer.parseInt(offsetstr);
	}
	if (rangestr != null && rangestr.length() != 0) {
	    range = Integer.parseInt(rangestr);
	}
	} catch (Exception ie) {
	    throw new DSException(
		DSException.INVALID_DATA,
		"Integer parse error: " + ie.getMessage());
	}

	DSTextLikeData data = null;
	// Both offset and range must be present and non-negative for the five-argument form; with only
	// one of them, or offset="-1", the data is built without either.
	if (offset >= 0 && range >= 0) {
	    data = new DSTextLikeData(extype, datatype, literal, offset, range);
	} else {
	    data = new DSTextLikeData(extype, datatype, literal);
	}
	return data;
    }

    /**
     * A fresh SimpleDateFormat is made per call, so no formatter state is shared between calls or
     * threads.
     */
    private Date iso8601ToDate(String s) throws DSException
    {
        try {
	    SimpleDateFormat dateFormat = new SimpleDateFormat(iso8601Format);
	    // Because the format quotes Z as a literal, no zone is read from the string, so setting
	    // GMT here decides how the wall-clock fields are read.
	    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
	    return dateFormat.parse(s);
        } catch (ParseException e) {
            throw new DSException("Invalid date format");
        }
    }

    /**
     * Returns the attribute's text, or null when the node, the name, the attribute map or the
     * attribute itself is missing; non-element nodes have a null map.
     */
    private String getAttributeValue(Node node, String attrName)
    {
	if (node == null || attrName == null) {
	    return null;
	}
	NamedNodeMap namedNodeMap = node.getAttributes();
	if (namedNodeMap == null || namedNodeMap.getLength() == 0) {
	    return null;
	}
	Node attrNode = namedNodeMap.getNamedItem(attrName);
	if (attrNode != null) {
	    return attrNode.getNodeValue();
	}
	return null;
    }

    /**
     * T and Z are quoted, so they must appear literally in the input and no zone offset is parsed.
     */
    public static String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss'Z'";

    /**
     * These public static names feed both the parsing code and the DTD text built below at class
     * load; reassigning one later changes what the handlers compare against, but not the DTD.
     */
    public static String notTag = "not";
    public static String andTag = "and";
    public static String orTag = "or";
    public static String accrueTag = "accrue";
    public static String containsTag = "contains";
    public static String propnameTag = "propname";
    public static String proximityTag = "proximity";
    public static String opTag = "op";
    public static String phraseTag = "phrase";
    public static String sentenceTag = "sentence";
    public static String paragraphTag = "paragraph";
    public static String nearTag = "near";
    public static String textTag = "text";
    public static String stemTag = "stem";
    public static String exactTag = "exact";
    public static String exactcaseTag = "exactcase";
    public static String queryTag = "query";
    public static String selectTag = "select";
    public static String allpropTag = "allprop";
    public static String fromTag = "from";
    public static String handleTag = "handle";
    public static String linktypeTag = "linktype";
    public static String linktypesTag = "linktypes";
    public static String depthTag = "depth";
    public static String classnameTag = "classname";
    public static String whereTag = "where";
    public static String orderbyTag = "orderby";
    public static String sortspecTag = "sortspec";
    public static String ascendingTag = "ascending";
    public static String descendingTag = "descending";
    public static String limitTag = "limit";
    public static String eqTag = "eq";
    public static String neTag = "ne";
    public static String ltTag = "lt";
    public static String leTag = "le";
    public static String gtTag = "gt";
    public static String geTag = "ge";
    public static String typeTag = "type";
    public static String integerTag = "integer";
    public static String longTag = "long";
    public static String dateTag = "date";
    public static String durationTag = "duration";
    public static String literalTag = "literal";
    public static String inTag = "in";
    public static String matchesTag = "matches";
    public static String collscopeTag = "collectionscope";
    public static String classscopeTag = "classscope";
    public static String apartTag = "apart";
    public static String accurateTag = "accurateTo";
    public static String dateOnlyTag = "date_only";
    public static String dateAndTimeTag = "date_and_time";
    public static String booleanTag = "boolean";
    public static String floatTag = "float";
    public static String bigDecimalTag = "BigDecimal";
    public static String stringTag = "string";
    public static String thesaurusTag = "thesaurus";
    public static String soundexTag = "soundex";
    public static String typoTag = "typo";
    public static String likeTag = "like";
    public static String errorTag = "error";
    public static String extypeTag = "extype";
    public static String datatypeTag = "datatype";
    public static String dataTag = "data";
    public static String offsetTag = "offset";
    public static String rangeTag = "range";

    public static String federationscopeTag = "federationscope";
    public static String serveridTag = "serverid";
    public static String spacescopeTag = "spacescope";
    public static String spaceTag = "space";
    /**
     * Stands in front of the DTD in place of the caller's own XML declaration.
     */
    public static String xmlHeader = "<?xml version=\"1.0\" ?>";
    public static String doctypeStart = "<!DOCTYPE query [ ";
    public static String doctypeEnd = "]>";

    /**
     * Built from the tag constants above it, so these declarations must stay after every tag they
     * use; a tag initialised later would still be null here and appear as "null" in the DTD.
     */
    private static String exps =
	notTag + "|" + andTag + "|" + orTag + "|" + accrueTag + "|" +
	eqTag + "|" + neTag + "|" + ltTag + "|" + leTag + "|" +
	gtTag + "|" + geTag + "|" +
	containsTag + "|" + inTag + "|" + matchesTag + "|" + proximityTag + "|" +
	likeTag + "|" + stringTag;

    /**
     * The inline DTD that every query body is validated against. It lays out the query's top-level
     * children, the content of each scope and expression element, and attribute defaults such as
     * type "integer", accurateTo "date_only", text op "stem" and proximity op "phrase". The
     * ordering rule above for the tag constants holds here too.
     */
    private static String docushareQueryDTD =
	"<!ELEMENT " + queryTag + " (" +
		selectTag + "," + fromTag + "?" +
		"," + federationscopeTag + "?" +
		"," + spacescopeTag + "?" +
		"," + whereTag + "?" +
		"," + orderbyTag + "?" +
		"," + limitTag + "?" +
	")>\n" +
	"<!ELEMENT " + selectTag + " (" + allpropTag + "|" + propnameTag + "*)>\n" +
	"<!ELEMENT " + allpropTag + " EMPTY>\n" +
	"<!ELEMENT " + propnameTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + fromTag + " ((" +
		collscopeTag + "|" + classnameTag + ")" +
	"+)>\n" +
	"<!ELEMENT " + collscopeTag + " (" +
		handleTag + "," + depthTag + "?" + "," + linktypesTag  + "*" +
	")>\n" +
	"<!ELEMENT " + linktypesTag + " (" + linktypeTag + "+)>\n" +
	"<!ELEMENT " + handleTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + depthTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + federationscopeTag + " (" + serveridTag + "*)>\n" +
	"<!ELEMENT " + serveridTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + spacescopeTag + " (" + spaceTag + "*)>\n" +
	"<!ELEMENT " + spaceTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + linktypeTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + classnameTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + orderbyTag + " (" + sortspecTag + "+)>\n" +
	"<!ELEMENT " + sortspecTag +
	        " (" + propnameTag + "," + "(" + ascendingTag +
		"|" + descendingTag + ")?)>\n" +
	"<!ELEMENT " + ascendingTag + " EMPTY>\n" +
	"<!ELEMENT " + descendingTag + " EMPTY>\n" +
	"<!ELEMENT " + limitTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + whereTag + " (" + exps + ")>\n" +
	"<!ELEMENT " + notTag +    "    (" + exps + ")>\n" +
	"<!ELEMENT " + andTag +    "    ((" + exps + "),(" + exps + ")+)>\n" +
	"<!ELEMENT " + orTag +     "     ((" + exps + "),(" + exps + ")+)>\n" +
	"<!ELEMENT " + accrueTag + " ((" + exps + "),(" + exps + ")+)>\n" +
	"<!ELEMENT " + eqTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + eqTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + booleanTag +
			 "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + neTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + neTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + booleanTag +
			 "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + ltTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + ltTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + leTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + leTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + gtTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + gtTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + geTag + " (" + propnameTag + "," + literalTag + ")>\n" +
	"<!ATTLIST " + geTag + " type (" + integerTag + "|" + floatTag +
			 "|" + dateTag + "|" + bigDecimalTag +
			 "|" + longTag + "|" + durationTag +
			 ") '" + integerTag + "' accurateTo (" +
	                 dateOnlyTag + "|" + dateAndTimeTag + ") '" +
			 dateOnlyTag + "'>\n" +
	"<!ELEMENT " + literalTag + " (#PCDATA)>\n" +
	"<!ELEMENT " + containsTag + " (" + propnameTag + ",(" +
		textTag + "|" + proximityTag + "))>\n" +
	"<!ELEMENT " + inTag +       " (" + propnameTag + ",(" +
		textTag + "|" + proximityTag + "))>\n" +
	"<!ELEMENT " + matchesTag + " (" + propnameTag + ",(" +
		textTag + "|" + proximityTag + "))>\n" +
	"<!ELEMENT " + stringTag + " (" + propnameTag + ",(" +
		textTag + "|" + proximityTag + "))>\n" +
	"<!ELEMENT " + textTag + " (#PCDATA)>\n" +
	"<!ATTLIST " + textTag + " op (" +
		stemTag + "|" + exactTag + "|" + exactcaseTag + "|" +
		thesaurusTag + "|" + soundexTag + "|" + typoTag +
		") \"stem\" error CDATA #IMPLIED>\n" +
	"<!ELEMENT " + proximityTag + " (" + textTag + "," +
		textTag + "+)>\n" +
	"<!ATTLIST " + proximityTag + " op (" + phraseTag + "|" +
		sentenceTag + "|" + paragraphTag + "|" +
		nearTag + ") 'phrase' apart CDATA #IMPLIED>\n" +

	"<!ELEMENT " + dataTag + " (#PCDATA)>\n" +
	"<!ATTLIST " + dataTag + " extype CDATA #REQUIRED datatype CDATA #REQUIRED offset CDATA #IMPLIED range CDATA #IMPLIED>\n" +
	"<!ELEMENT " + likeTag + " (" + dataTag + "+)>\n";

    /**
     * custom error handler
     */
    private static class CustomErrorHandler implements ErrorHandler {

	CustomErrorHandler()
	{
	}

	/**
	 * The line number comes from the combined string, so it counts the prepended DTD's lines.
	 */
	private String getParseExceptionInfo(SAXParseException spe) {
	    String info = " Line=" + spe.getLineNumber() + ": " +
			  spe.getMessage();
	    return info;
	}

	/**
	 * Even warnings throw, so any message from the validating parser ends the parse; parseInto
	 * wraps the resulting SAXException in a DSException.
	 */
	public void warning(SAXParseException spe) throws SAXException {
	    String message = "Query Parsing Warning: " +
			     getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}

	/**
	 * Validity errors, such as an element the DTD does not allow, arrive here and stop the parse
	 * instead of being ignored.
	 */
	public void error(SAXParseException spe) throws SAXException {
	    String message = "Query Parsing Error: " +
			     getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}

	/**
	 * Malformed XML arrives here, and the parse stops with the message and line number included.
	 */
	public void fatalError(SAXParseException spe) throws SAXException {
	    String message = "Query Parsing Fatal Error: " +
			     getParseExceptionInfo(spe);
	    throw new SAXException(message);
	}
    }
}
