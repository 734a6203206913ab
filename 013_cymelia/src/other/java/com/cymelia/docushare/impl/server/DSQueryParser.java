/*
 * Turns an XML query string into a DSQuery by re-parsing the caller's body behind a fixed header
 * and inline DTD with a validating DOM parser, then walking the resulting tree. Validation runs
 * first, so the walkers can assume the element order and nesting the DTD allows. parseQuery hands
 * each top-level section to its own handler, and each handler writes straight into the shared
 * DSQuery. Where-clauses recurse through parseExpression into logical, relational and text
 * builders, which pass their operators on as integer codes. One DocumentBuilder, built in the
 * constructor, serves every parse call on the instance.
 */
package com.cymelia.docushare.impl.server;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.query.DSBooleanRelExp;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSLinkScope;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;

import java.io.StringReader;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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
 * The query parser parses an query string and builds a DSQuery object.
 * The parser usually takes a query string like this:
 *  
 * <query>
 *   <select>
 *     <allprop/>
 *   </select>
 *   <where>
 *       <contains>
 *           <propname>TextRepresentation</propname>
 *           <text op="stem">crazy</text>
 *       </contains>
 *   </where>
 * </query>
 *
 * to a DSQuery object.
 * 
 */
public class DSQueryParser {
    
    public DSQueryParser() throws DSException {
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
    	// Validation against the DTD that parseInto prepends is what makes the "Not happen"
    	// branches in the walkers unreachable for documents that pass parsing; it also makes the
    	// parser fill in the DTD's attribute defaults.
    	dbf.setValidating(true);
    	dbf.setIgnoringComments(true);
        try {
            documentBuilder = dbf.newDocumentBuilder();
            // Validity errors reach an ErrorHandler as recoverable errors rather than fatal ones,
            // so without this handler, which throws on every callback, an invalid query would not
            // stop the parse.
            documentBuilder.setErrorHandler(new CustomErrorHandler());
        } catch (ParserConfigurationException pce){
            throw new DSException(pce.getMessage());
        }
    }

    /*
     * Parses the query string into a DSQuery.
     */
    public DSQuery parse(String queryString) throws DSException {
        // Starts from a query with no expression; parseInto fills it from the document and returns
        // this same object.
        return parseInto(queryString, new DSQuery((DSQueryExp)null));
    }

    /**
     * The supplied query is filled in place and also returned; a null query is rejected before any
     * parsing starts.
     */
    protected DSQuery parseInto(String queryString, DSQuery query) 
    throws DSException {
        if (query == null) throw new NullPointerException();
        Document doc = null;
        try {
            // Format of queryString looks like:
            // <?xml version="1.0" ?>\n<query>...</query>
            // The body after '?>' is re-parsed behind our own header and DTD.
            String endOfXmlDeclaration = "?>";
            // Only the first "?>" is looked for; without one there is no declaration to strip, and
            // the string is rejected.
            int index = queryString.indexOf(endOfXmlDeclaration);
            if (index < 0)
                throw new DSException("Invalid query string: " + queryString);
            String xmlDeclaration = queryString.substring(0, index +
                endOfXmlDeclaration.length());    
            // The body keeps everything after the first "?>", including any leading newline, and
            // the caller's own declaration is dropped.
            String xmlBody = queryString.substring(index + 
                endOfXmlDeclaration.length());
            // For "<?xml version=\"1.0\" ?>\n<query>…</query>" the parser sees xmlHeader, then
            // "<!DOCTYPE query [ " plus the DTD plus "]>", and then "\n<query>…</query>". The
            // caller cannot bring a DTD of their own, because a second DOCTYPE after the root-less
            // prologue is not well-formed.
            String parseString = xmlHeader +
                              doctypeStart + docushareQueryDTD + doctypeEnd +
                              xmlBody;
            InputSource is = new InputSource(new StringReader(parseString));
            // Any warning, validity error or fatal error is thrown from here through
            // CustomErrorHandler as a SAXException.
            doc = documentBuilder.parse(is);

        } catch (Exception e) {
            // Every failure in the block is rewrapped keeping only its message, including the
            // DSException for a missing "?>" and the exception from a null queryString.
            throw new DSException (e.getMessage());
        }
        // Runs outside the try, so DSExceptions raised while walking the tree reach the caller
        // unwrapped.
        parseDocument(doc,query);
        return query;
    }
    
    private void parseDocument(Node node, DSQuery dsquery) 
    throws DSException {
        // The document's children are the DOCTYPE node and the root element; only element nodes
        // are examined, and the DOCTYPE names query as the root, so validation ensures the root is
        // <query>.
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                if (child.getNodeName().equals(queryTag)) {
                    parseQuery(child, dsquery);
                } else {
                    throw new DSException("Not happen");
                }
            }
        }
    }
    
    /**
     * Whitespace text between sections is skipped by the element check, and each section handler
     * writes into dsquery as it is reached, in document order.
     */
    private void parseQuery(Node node, DSQuery dsquery) throws DSException {
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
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
                } else {
                    throw new DSException("Not happen");
                }                            
            }
        }
    }
  
    
    /**
     * The DTD content model (allprop|propname*) keeps <allprop/> from being mixed with property
     * names, so returning at the first allprop cannot drop any names.
     */
    private void parseSelect(Node node, DSQuery dsquery) throws DSException {
        // can't have <allprop/> and proprefs
        DSSelectSet selectSet = new DSSelectSet();
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(allpropTag)) {
                    // A null select set stands for all properties.
                    dsquery.setSelectSet(null);
                    return;
                } else if(nodeName.equals(propnameTag)){
                    // Only the first child node's value is read, so an empty <propname/> has no
                    // child and is skipped rather than added as an empty name.
                    Node valueNode = child.getFirstChild();
                    if (valueNode != null) {
                        String value = valueNode.getNodeValue();
                        selectSet.add(value);
                    }
                }else{       
                    throw new DSException("Not happen");
                }             
            }
        }
        // An empty <select></select> is allowed by propname*, and it leaves an empty set here, not
        // null.
        dsquery.setSelectSet(selectSet);
    }
    

    /**
     * Collection scopes and class names may appear in any order and any mix; each is handed to
     * dsquery as soon as it is read.
     */
    private void parseFrom(Node node, DSQuery dsquery) throws DSException {
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if(nodeName.equals(collscopeTag)) {
                    parseCollScope(child, dsquery);
                } else if(nodeName.equals(classnameTag)){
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
    }

    /**
     * Collects the handle, depth and link types of one <collectionscope>, then adds a single
     * DSLinkScope built from them.
     */
    private void parseCollScope(Node node, DSQuery dsquery) 
    throws DSException {
        String  collectionStr = null,       // required
                depthStr = null;            // optional
        String[] linktypeStrings = null;    // optional
                
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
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
                    // Each <linktypes> element replaces the array from the one before, so when
                    // several appear only the last one's types reach the scope.
                    linktypeStrings = parseLinkTypes(child);
                
                } else {
                    throw new DSException("Not happen");
                }
            }
        }
        DSHandle colHandle = null;
        // An empty <handle/> leaves collectionStr null, and the scope is then built with a
        // one-element array holding null.
        if (collectionStr != null) {
            colHandle = new DSHandle(collectionStr);
        }
        
        // Only a depth of exactly 1 restricts the scope; a missing or
        // unparsable depth counts as unrestricted.
        boolean dfltChildren = true;
        if (depthStr == null) {
            dfltChildren = true;
        } else {
            try {
                // For depth "1" or " 1 " the value after trimming is 1 and dfltChildren becomes
                // false; for "0", "2" or "x" it stays true.
                int i = Integer.parseInt(depthStr.trim());
                dfltChildren = (i != 1)? true: false;
            } catch (NumberFormatException e) {
                dfltChildren = true;
            }
        }
        // linktypeStrings may be null here, either because no <linktypes> was given or because all
        // its <linktype> elements were empty.
        dsquery.addLinkScope(new DSLinkScope(new DSHandle[] { colHandle} , linktypeStrings, dfltChildren));
    }  
    
    /**
     * Returns the text of each non-empty <linktype> child, or null rather than an empty array when
     * there is none.
     */
    private String[] parseLinkTypes(Node node) {
        ArrayList linkTypeStrings = new ArrayList();
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {

            String nodeName = child.getNodeName();
            // No node-type check is needed, because text nodes are named "#text" and never match
            // the tag.
            if (nodeName.equals(linktypeTag)) {
                Node valueNode = child.getFirstChild();
                if (valueNode != null) {
                    linkTypeStrings.add(valueNode.getNodeValue());
                }
            }
        }
        // The typed array passed to toArray gives a String[] rather than an Object[], which makes
        // the cast valid.
        return (linkTypeStrings.size() == 0 ? (String[])null :
            (String[])linkTypeStrings.toArray(
                    new String[linkTypeStrings.size()]));
    }

    /**
     * The DTD content model for where holds exactly one expression, so the loop sets the
     * expression once; with more than one, the last would win.
     */
    private void parseWhere(Node node, DSQuery dsquery) throws DSException {
        // allow only one expression
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // parseExpression can return null, for instance for a contains whose <text/> is
                // empty, and that null is stored as the query's expression.
                DSQueryExp exp = parseExpression(child);
                dsquery.setExpression(exp);
            }
        }
    }
    
    /**
     * Sort specs are added one by one in the order they appear in the document.
     */
    private void parseOrderBy(Node node, DSQuery dsquery) throws DSException {
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(sortspecTag)) {
                    parseSortspec(child, dsquery);
                    
                } else {
                    throw new DSException("Not happen");
                }
            }
        }
    }
    
    /**
     * Builds one DSSortSpec from a property name and an optional ascending or descending marker.
     */
    private void parseSortspec(Node node, DSQuery dsquery)
    throws DSException {
        String property = null;
        boolean descending = false;

        // TODO: What if two nodes are specified?
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(propnameTag)) {
                    Node valueNode = child.getFirstChild();
                    if (valueNode != null) {
                        property = valueNode.getNodeValue();
                    }
                } else if (nodeName.equals(descendingTag)) {
                    // The DTD allows at most one marker, so descending is set only by an explicit
                    // <descending/>; <ascending/> or no marker leaves it false.
                    descending = true;
                } else if (!nodeName.equals(ascendingTag)) {
                    throw new DSException("Not happen");
                }
            }
        }
        // An empty <propname/> leaves property null, and the whole sort spec is then dropped
        // without an error.
        if (property == null)
            return;
        // 1 = descending, 0 = ascending
        int order = descending ?
            1 : 0;
        dsquery.addSortSpec(new DSSortSpec(property, order));
    }    
          

    /**
     * Sets the result limit from the text of <limit>; an empty element leaves the query's limit
     * untouched.
     */
    private void parseLimit(Node node, DSQuery dsquery) {
        Node valueNode = node.getFirstChild();
        if (valueNode == null)
            return;     
        String value = valueNode.getNodeValue();
        int limit = Integer.MAX_VALUE; // no limit is just the largest int!
        try {
            // " 25 " trims to 25. Both "ten" and "9999999999" (beyond int range) throw
            // NumberFormatException and fall back to Integer.MAX_VALUE, while "-5" is passed
            // through as it is.
            limit = Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
             limit = Integer.MAX_VALUE; // currently, we will default this.
        }
        dsquery.setLimit(limit);
    }

    /**
     * Maps the element name to a builder and an operator code. The result may be null when a
     * relational or text-match builder finds nothing to build.
     */
    private DSQueryExp parseExpression (Node node)
    throws DSException {
        DSQueryExp exp = null;

        // logical ops: 1=not, 2=and, 3=or, 4=accrue
        // relational ops: 1=eq, 2=ne, 3=lt, 4=le, 5=gt, 6=ge
        // text match ops: 1=contains, 2=matches, 3=in
        String nodeName = node.getNodeName();
        if (nodeName.equals(notTag)) {
            exp = parseLogicalExp (node, 1);
        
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
            // Codes follow the text match ops comment above, not the order of the branches:
            // contains is 1, in is 3 and matches is 2.
            exp = parseDSTextMatchExp(node,
                                    1);

        } else if (nodeName.equals(inTag)) {
            exp = parseDSTextMatchExp(node,
                                    3);

        } else if (nodeName.equals(matchesTag)) {
            exp = parseDSTextMatchExp(node,
                                    2);
        } else {
            throw new DSException("Not happen");
        }
        return exp;
    }
    
    /**
     * Each child expression is parsed recursively, and null results are dropped, so an <and> of a
     * valid comparison and an empty-text contains yields a DSLogicalExp with one operand.
     */
    private DSQueryExp parseLogicalExp(Node node, int operator)
    throws DSException {

        List expList = new ArrayList();
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                DSQueryExp exp = parseExpression (child);
                if (exp != null)
                    expList.add(exp);
            }
        }
        DSQueryExp[] exps = (DSQueryExp[]) expList.toArray(
                new DSQueryExp[0]);
        return new DSLogicalExp(operator, exps);
    }

    /**
     * The type attribute picks the kind of comparison built: a number, a date or a boolean.
     */
    private DSQueryExp parseRelExp(Node node, int operator)
    throws DSException {
        /*
         * e.g.  <eq type="integer|date|boolean" accurateTo="...">
         *          <propname>...</propname>
         *          <literal>...</literal>
         *       </eq> 
         */
        DSQueryExp  exp = null;
        // Because the parser fills in DTD defaults, typeStr is normally "integer" and accurateStr
        // "date_only" when the attributes are left out.
        String  propname = null,
                literal = null,
                typeStr = getAttributeValue(node, typeTag),
                accurateStr = getAttributeValue(node, accurateTag);
        
        // Query prop name and literal values
        NodeList children = node.getChildNodes();
        for (int i=0 ; i<children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeType() != Node.ELEMENT_NODE)
                continue;
            String nodeName = child.getNodeName();
            if (nodeName.equals(propnameTag)) {
                Node valueNode = child.getFirstChild();
                if (valueNode != null)
                    propname = valueNode.getNodeValue();
                
            } else if (nodeName.equals(literalTag)) {
                Node valueNode = child.getFirstChild();
                if (valueNode != null)
                    literal = valueNode.getNodeValue();
                
            } else {
                throw new DSException("Not happen");
            }
        }
        
        try {
            // The DTD enumerates type as integer, date or boolean (only integer or date for lt,
            // le, gt and ge), so a validated document never leaves exp null from an unmatched
            // type.
            if ((typeStr == null) || (typeStr.equals(integerTag))) {
                // default is numeric comparison
                NumberFormat numberFormat =
                    NumberFormat.getNumberInstance();
                // NumberFormat.parse reads the longest numeric prefix in the default locale, so in
                // an English locale "1,000" gives 1000 and "12abc" gives 12. Text with no leading
                // number throws ParseException, which is turned into a DSException below.
                Number num = numberFormat.parse(literal);
                exp = new DSNumberRelExp(operator, propname, num);
            } else if (typeStr.equals(dateTag)) {
                // The literal must follow iso8601Format; otherwise iso8601ToDate throws its own
                // DSException, which is not caught here.
                java.util.Date date = iso8601ToDate(literal);
                // Get accurateTo: 1 = date and time, 0 = date only
                int accurateTo = 
                            ((accurateStr != null) &&
                             (accurateStr.length() != 0) &&
                             accurateStr.equals(dateAndTimeTag))
                                ? 1 : 0;
                exp = new DSDateRelExp(operator, propname, date, accurateTo);
                
            } else if (typeStr.equals(booleanTag)) {
                // Boolean
                exp = new DSBooleanRelExp(operator, propname,
                                          Boolean.parseBoolean(literal));
            }
        } catch (ParseException exc) {
            throw new DSException(exc.getMessage());
        } 
        return exp;
    }

    /**
     * Builds a text match from a property name and one text or proximity pattern, or returns null
     * when the pattern is empty.
     */
    private DSQueryExp parseDSTextMatchExp(Node node, int operator)
    throws DSException {
        String property = null;
        DSTextPatternExp textExp = null;
        
        // <text op="exact|stem">str</text>    
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = child.getNodeName();
                if (nodeName.equals(propnameTag)) {
                    Node propNode = child.getFirstChild();
                    if (propNode != null)
                        property = propNode.getNodeValue();
                } else { // Must be text or proximity
                    // Validation limits this branch to <text> or <proximity>; with more than one,
                    // the last pattern would replace the earlier ones.
                    textExp = parseTextPatternExp(child);
                }
            }
        }
        // parseTextSimpleExp returns null for an empty <text/>, and that null travels up here, so
        // the whole match expression disappears from the query.
        if (textExp == null)
            return null;
        return new DSTextMatchExp(operator,
                                property,
                                textExp);
    }
    
    private DSTextPatternExp parseTextPatternExp(Node node)
    throws DSException {
        String nodeName = node.getNodeName();
        DSTextPatternExp exp = null;
        if (nodeName.equals(textTag)) {
            exp = parseTextSimpleExp(node);
        } else if (nodeName.equals(proximityTag)) {
            exp = parseTextProximityExp(node);
        } else {
            throw new DSException("Not happen");
        }
       return exp;
    }
    
    /**
     * Returns null for an element with no content; otherwise it pairs the first child's text with
     * the op code, and an absent op counts as stem.
     */
    private DSTextSimpleExp parseTextSimpleExp(Node node) throws DSException {
        String opStr = getAttributeValue(node, opTag); // operator
        String str = null;          // search words
        Node valueNode = node.getFirstChild();
        // Only the first child node is read, so text split across several DOM nodes would be cut
        // short.
        if (valueNode == null)
            return null;
        str = valueNode.getNodeValue();
        // 1 = stem, 2 = exact, 3 = exactcase
        int operator;
        if ((opStr == null) || opStr.equals(stemTag)) {
            operator = 1;
        } else if (opStr.equals(exactTag)) {
            operator = 2;
        } else if (opStr.equals(exactcaseTag)) {
            operator = 3;
        } else {
            throw new DSException("Not happen");
        }
        return new DSTextSimpleExp(operator, str);
    }
    
    /**
     * Builds a proximity pattern from its child text patterns, leaving out the empty ones; an
     * absent op counts as phrase.
     */
    private DSTextProximityExp parseTextProximityExp(Node node)
    throws DSException {
        String opStr = getAttributeValue(node, opTag), // operator
               apartStr = getAttributeValue(node, apartTag); // apart
        List expList = new ArrayList();
        for (Node child = node.getFirstChild();
             child != null;
             child = child.getNextSibling() ) {
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                // The DTD limits children to <text>, so this only ever reaches parseTextSimpleExp.
                DSTextPatternExp textExp = parseTextPatternExp(child);
                if (textExp != null)
                    expList.add(textExp);
            }
        }
        // 1 = phrase, 2 = sentence, 3 = paragraph, 4 = near
        int operator;
        if ((opStr == null) || opStr.equals(phraseTag)) {
            operator = 1;
        } else if (opStr.equals(sentenceTag)) {
            operator = 2;
        } else if (opStr.equals(paragraphTag)) {
            operator = 3;
        } else if (opStr.equals(nearTag)) {
            operator = 4;
        } else {
            throw new DSException("Not happen");
        }        
        DSTextPatternExp[] exps = (DSTextPatternExp[])expList.toArray(
                                        new DSTextPatternExp[0]);
        DSTextProximityExp tpe;
        // apart counts only for near. op="phrase" apart="5" takes the two-argument constructor and
        // ignores apart, and op="near" with no apart does the same.
        if ((operator != 4) ||
            (apartStr == null) || (apartStr.length() == 0)) {
            tpe = new DSTextProximityExp(operator, exps);
        } else {
            // A non-numeric apart such as "five" throws NumberFormatException, which is not a
            // DSException, out through parse to the caller.
            tpe = new DSTextProximityExp(operator, exps,
                                              Integer.parseInt(apartStr));
        }
        return tpe;
    }
    
    /**
     * The quoted 'T' and 'Z' are matched as literal characters, so the string carries no offset of
     * its own; the zone comes only from the formatter's GMT setting.
     */
    public static String iso8601Format = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    
    /**
     * A new SimpleDateFormat is built on every call, so no formatter state is kept between parses.
     */
    private java.util.Date iso8601ToDate(String dateString) throws DSException {
        try {
            SimpleDateFormat dateFormat =
                        new SimpleDateFormat (iso8601Format);
            // Times are read as GMT whatever the JVM default zone is. SimpleDateFormat is lenient
            // by default, so out-of-range fields roll over instead of failing, and parse(String)
            // ignores text after the matched pattern.
            dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            java.util.Date date = dateFormat.parse(dateString);
            return date;
        } catch (java.text.ParseException exc) {
            throw new DSException("Invalid date format");
        }
    }
    
    /**
     * Returns the attribute's value, or null when the node, the name, the attribute map or the
     * attribute itself is missing.
     */
    private String getAttributeValue(Node node, String attrName) {
        if (node == null || attrName == null)
            return null;
        NamedNodeMap namedNodeMap = node.getAttributes();
        String str = null;
        if (namedNodeMap == null || namedNodeMap.getLength() == 0) {
            str = null;
        } else {
            Node attrNode = namedNodeMap.getNamedItem(attrName);
            if (attrNode != null) {
                str = attrNode.getNodeValue();
            } else {
                str = null;
            }
        }
        return str;
    }

    /**
     * Set once in the constructor and reused by every parseInto call on this instance.
     */
    private DocumentBuilder documentBuilder;
    
    // Tag and attribute name definitions.
        
    // logical operator tags
    public static String notTag = "not";
    public static String andTag = "and";
    public static String orTag = "or";
    public static String accrueTag = "accrue";
    // text match expression tags
    public static String containsTag = "contains";
    public static String propnameTag = "propname";
    // text query expression tags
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
    // query tags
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
    // relational operator tags
    public static String eqTag = "eq";
    public static String neTag = "ne";
    public static String ltTag = "lt";
    public static String leTag = "le";
    public static String gtTag = "gt";
    public static String geTag = "ge";
    /**
     * Attribute on relational elements that selects a number, date or boolean comparison.
     */
    public static String typeTag = "type";
    public static String integerTag = "integer";
    public static String dateTag = "date";
    public static String literalTag = "literal";
    // further query tags
    public static String inTag = "in";
    public static String matchesTag = "matches";
    public static String collscopeTag = "collectionscope";
    public static String classscopeTag = "classscope";
    public static String apartTag = "apart";
    // date type tags
    public static String accurateTag = "accurateTo";
    public static String dateOnlyTag = "date_only";
    public static String dateAndTimeTag = "date_and_time";
    // boolean type tags
    public static String booleanTag = "boolean";
    
    /**
     * Replaces whatever declaration the caller sent. Input comes from a StringReader, so a
     * declared encoding would not affect decoding anyway.
     */
    public static String xmlHeader = "<?xml version=\"1.0\" ?>";
    
    public static String doctypeStart = "<!DOCTYPE query [ ";
    public static String doctypeEnd = "]>";

    /**
     * Built once, at class initialization, from the tag fields above, as the alternation
     * "not|and|…|matches" used in the content models of where and the logical elements.
     * Reassigning a tag field later changes what the walkers compare against but not this string
     * or the DTD.
     */
    private static String exps = 
        // Logical Expression Tags
        notTag+"|"+andTag+"|"+orTag+"|"+accrueTag+
        // Relational Expression Tags
        "|"+eqTag+"|"+neTag+"|"+ltTag+"|"+leTag+"|"+gtTag+"|"+geTag+
        // TextMatchExpression Tags
        "|"+containsTag+"|"+inTag+"|"+matchesTag;
    
    /**
     * Requires two or more operands for and, or and accrue, one for not, and two or more text
     * children for proximity. It also supplies the defaults type='integer',
     * accurateTo='date_only', text op "stem" and proximity op 'phrase' that the builders rely on.
     */
    private static String docushareQueryDTD = 

"<!ELEMENT query (select,from?,where?,orderby?,limit?)>\n"+
"<!ELEMENT select (allprop|propname*)>\n"+
"<!ELEMENT allprop EMPTY>\n"+
"<!ELEMENT propname (#PCDATA)>\n"+
"<!ELEMENT from ((collectionscope|classname)+)>\n"+
"<!ELEMENT collectionscope (handle,depth?,linktypes*)>\n"+
"<!ELEMENT linktypes (linktype+)>\n"+
"<!ELEMENT handle (#PCDATA)>\n"+
"<!ELEMENT depth (#PCDATA)>\n"+
"<!ELEMENT linktype (#PCDATA)>\n"+
"<!ELEMENT classname (#PCDATA)>\n"+
"<!ELEMENT orderby (sortspec+)>\n"+
"<!ELEMENT sortspec (propname,(ascending|descending)?)>\n"+
"<!ELEMENT ascending EMPTY>\n"+
"<!ELEMENT descending EMPTY>\n"+
"<!ELEMENT limit (#PCDATA)>\n"+
"<!ELEMENT where ("+exps+")>\n"+

// Logical Expressions
"<!ELEMENT not    ("+exps+")>\n"+
"<!ELEMENT and    (("+exps+"),("+exps+")+)>\n"+
"<!ELEMENT or     (("+exps+"),("+exps+")+)>\n"+
"<!ELEMENT accrue (("+exps+"),("+exps+")+)>\n"+

// Relational Expressions
"<!ELEMENT eq (propname,literal)>\n"+
"<!ATTLIST eq type (integer|date|boolean) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT ne (propname,literal)>\n"+
"<!ATTLIST ne type (integer|date|boolean) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT lt (propname,literal)>\n"+
"<!ATTLIST lt type (integer|date) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT le (propname,literal)>\n"+
"<!ATTLIST le type (integer|date) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT gt (propname,literal)>\n"+
"<!ATTLIST gt type (integer|date) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT ge (propname,literal)>\n"+
"<!ATTLIST ge type (integer|date) 'integer' accurateTo (date_only|date_and_time) 'date_only'>\n"+
"<!ELEMENT literal (#PCDATA)>\n"+

"<!ELEMENT contains (propname,(text|proximity))>\n"+
"<!ELEMENT in (propname,(text|proximity))>\n"+
"<!ELEMENT matches (propname,(text|proximity))>\n"+

// Text Query Expressions
"<!ELEMENT text (#PCDATA)>\n"+
"<!ATTLIST text op (stem|exact|exactcase) \"stem\">\n"+
"<!ELEMENT proximity (text,text+)>\n"+
"<!ATTLIST proximity op (phrase|sentence|paragraph|near) 'phrase' apart CDATA #IMPLIED>\n";

    /**
     * Every callback throws, so even a warning aborts the parse; the SAXException reaches
     * parseInto, where it becomes a DSException.
     */
    static private class CustomErrorHandler implements ErrorHandler {

        CustomErrorHandler() { }

        /**
         * The line in the message is counted within the rebuilt string, so it is shifted by the
         * newlines of the prepended DTD relative to the caller's input.
         */
        private String getParseExceptionInfo(SAXParseException spe) {
            String info = " Line=" + spe.getLineNumber()
                    + ": " + spe.getMessage();
            return info;
        }

        /**
         * The parser keeps no warning list: a warning stops the parse just as an error does.
         */
        public void warning(SAXParseException spe) throws SAXException {
            String message = "Query Parsing Warning: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }

        public void error(SAXParseException spe) throws SAXException {
            String message = "Query Parsing Error: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }

        public void fatalError(SAXParseException spe) throws SAXException {
            String message = "Query Parsing Fatal Error: " + getParseExceptionInfo(spe);
            throw new SAXException(message);
        }
    }
    
    
}
