package com.cymelia.docushare.opencmis.fileshare;

import java.io.StringWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.antlr.runtime.tree.Tree;
import org.apache.chemistry.opencmis.commons.exceptions.CmisInvalidArgumentException;
import org.apache.chemistry.opencmis.commons.exceptions.CmisRuntimeException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Analyze SQL search arguments and convert to a DocuShare search expression.
 * 
 * <p>
 * DSSearchAnalyzer generates a DocuShare search expression. The argument
 * <code>predicateTree</code> is an ANTLR3 parse tree.
 * </p>
 */
public class DSSearchAnalyzer {

	private static final Logger log = LoggerFactory.getLogger(DSSearchAnalyzer.class);

	// handle extracted from a LIKE literal, if the literal looks like one
	private String _candidateDSHandleSearch = null;
	private DSClassScope _classScope = null;
	private DSSession _dsSession = null;
	private BigInteger _maxItems = null;
	private Tree _predicateTree = null;
	private boolean _scopeIncludesDocuments = false;
	private DSSelectSet _selectSet = null;
	private BigInteger _skipCount = null;

	/**
	 * Java class to hold the result of searching the predicate tree for an
	 * IN_FOLDER or IN_TREE predicate. The search is defined as scope, i.e. what
	 * search domain to explore, and folder or tree scope: 1) folder means just
	 * the direct children of the folder, and 2) tree means the whole tree rooted
	 * at that folder.
	 */
	private class SearchScope {
		String _scope;
		boolean _folderScope;

		public SearchScope(String scope, boolean folderScope) {
			_scope = scope;
			_folderScope = folderScope;
		}

		public String getScope() {
			return _scope;
		}

		/**
		 * Scope is to be a folder and its children, but not the folder's tree.
		 */
		public boolean inFolderScope() {
			return _folderScope;
		}
	}

	/**
	 * Java class to help parse this production of the grammar.
	 * 
	 * anyAndOpArgSequence: anyExceptAndOpArg ( AND anyExceptAndOpArg )* ;
	 * 
	 * Input is an array of Strings representing each token. '_rightOperand' is
	 * a rest of the argument.
	 * 
	 */
	private class OperatorAND {
		ArrayList<String> _leftOperand = null;
		ArrayList<String> _rightOperand = null;

		public OperatorAND(ArrayList<String> leftOperand, ArrayList<String> rightOperand) {
			_leftOperand = leftOperand;
			_rightOperand = rightOperand;
		}

		public ArrayList<String> getLeftOperand() {
			return _leftOperand;
		}

		public ArrayList<String> getRightOperand() {
			return _rightOperand;
		}
	}

	/**
	 * Java class to help parse this production of the grammar.
	 * 
	 * orOpArgSequence : orableValidOpArg ( OR orableValidOpArg )+ ;
	 * 
	 */
	private class OperatorOR {
		ArrayList<String> _leftOperand = null;
		ArrayList<String> _rightOperand = null;

		public OperatorOR(ArrayList<String> leftOperand, ArrayList<String> rightOperand) {
			_leftOperand = leftOperand;
			_rightOperand = rightOperand;
		}

		public ArrayList<String> getLeftOperand() {
			return _leftOperand;
		}

		public ArrayList<String> getRightOperand() {
			return _rightOperand;
		}
	}

	/**
	 * Constructor sets up state needed to generate a DocuShare search
	 * expression. An ANTLR3 parse tree is the expression to be searched;
	 * properties are defined by an existing DocuShare selectSet object.
	 * <p>
	 * The arguments <code>maxItems</code> and <code>skipCount</code> represent
	 * in the parse tree the LIMIT and OFFSET keywords, respectively.
	 * </p>
	 *
	 * @param dsSession
	 *      the DocuShare session object
	 * @param selectSet
	 *      the properties requested
	 * @param classScope
	 *     the subset of entity types requested
	 * @param predicateTree
	 *     the search arguments, may be null.
	 * @param maxItems
	 *     limit the resulting set to the top matching objects, may be null
	 * @param skipCount
	 *     if a resulting set exceeds maxItems, then skip this many items on the
	 *     resulting set, and return only those items that follow, may be null
	 */
	public DSSearchAnalyzer(DSSession dsSession, DSSelectSet selectSet, DSClassScope classScope, Tree predicateTree,
			BigInteger maxItems, BigInteger skipCount) throws DSException {

		_dsSession = dsSession;
		_selectSet = selectSet;
		_classScope = classScope;
		_predicateTree = predicateTree;
		_maxItems = maxItems;
		_skipCount = skipCount;

		// Determine whether the class scope includes non-container classes.

		if ( _classScope != null ) {
			for (DSClassName className : _classScope.getClassNames()) {
				// One non-container class is enough to set the flag, so the loop stops at the
				// first one.
				if ( ! DSClass.create(_dsSession, className).isContainer() ) {
					_scopeIncludesDocuments = true;
					break;
				}
			}
		}
	}

	/**
	 * Getter for _candidateDSHandleSearch.
	 * @ return A non-null value means that the search defined by the
	 * search expression might be for an object that matches the extracted
	 * handle.
	 */
	public String getPossibleSearchHandle() {
		return _candidateDSHandleSearch;
	}

	/**
	 * Generate a DocuShare search object.
	 * @ return
	 * XML for XMLSearchIn, properties selectSet included.
	 */
	public String getSearchExpression() throws DSException {
		Element searchExpr = getSearchExpressionElement();
		return elementToString(searchExpr);
	}

	/**
	 * Returns true if a DocuShare handle search is possible.
	 * @ return
	 * Returns true if a DocuShare handle was identified that might be
	 * a matching target.
	 */
	public boolean possiblySearchingForHandle() {
		return _candidateDSHandleSearch != null;
	}

	/**
	 * Generate a DocuShare search object.
	 * @ return
	 * XML element for XMLSearchIn, properties selectSet included.
	 */
	private Element getSearchExpressionElement() throws CmisInvalidArgumentException,
			CmisRuntimeException, DSException {

		Document document = null;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument();  // no parent
		} catch (ParserConfigurationException pce) {
			throw new DSException("internal error: ParserConfigurationException");
		}

		// The clauses are appended in a fixed order: select, from, limit, then where.
		Element root = document.createElement("simplesearch");

		appendSelectClause( root, document );
		appendFromClause( root, document );
		appendLimitClause( root, document );
		appendWhereClause( root, document );
		return root;
	}

	/**
	 * Add some AND and OR tags anticipating later adding predicates. This applies
	 * the ANTLR query parser's definition of entity types.
	 * @ param  root
	 *     search terms are attached to this node
	 */
	private void appendEntityTypes(Element root, Document document) {
		Set<DSClassName> dsClassNames = _classScope.getClassNames();
		int nClassNames = dsClassNames.size();

		for (DSClassName className : dsClassNames) {
			// For n class names, n-1 nested or elements are built, each new or holding one eq and
			// the next or, so the last eq goes into the innermost or without a further wrapper.
			if ( nClassNames-- > 1 ) {
				Element orElement = document.createElement("or");
				root.appendChild(orElement);
				root = orElement;
			}
			Element eqElement = document.createElement("eq");
			root.appendChild(eqElement);
			Element propElement = document.createElement("prop");
			propElement.appendChild(document.createElement("entitytype"));
			eqElement.appendChild(propElement);
			Element literalElement = document.createElement("literal");

			// Documents are searched as "File" in the DocuShare repository model.
			String classNameString;
			// The identity comparison relies on DSDocument.classname being the single shared
			// instance for documents.
			if (    className == DSDocument.classname
			    &&  _dsSession.getServer().getRepositoryModel() == RepositoryModel.DOCUSHARE ) {
				classNameString = "File";
			} else {
				classNameString = className.toString();
			}
			literalElement.appendChild(document.createTextNode(classNameString));
			eqElement.appendChild(literalElement);
		}
	}

	/**
	 * Document the context of the search. A search expression generated here
	 * will apply a scope, which is bound to a search context, if one is
	 * implied by the parse tree argument passed to the constructor.
	 */
	private void appendFromClause( Element root, Document document ) {
		SearchScope searchScope = getSearchScope();
		if ( searchScope.getScope() != null )  {
			Element fromElement = document.createElement("from");
			root.appendChild(fromElement);
			Element scopeElement = document.createElement("scope");
			fromElement.appendChild(scopeElement);
			Element hrefElement = document.createElement("href");
			scopeElement.appendChild(hrefElement);
			hrefElement.appendChild(document.createTextNode(searchScope.getScope()));

			if ( searchScope.inFolderScope() ) {
				Element depthElement = document.createElement("depth");
				depthElement.appendChild(document.createTextNode("children"));
				fromElement.appendChild(depthElement);
			}
		}
	}

	/**
	 * Add attributes to the search expression to constrain to the extent of
	 * search results. The OFFSET and LIMIT keywords are converted into NRESULTS,
	 * PAGEOFFSET and PAGERESULTS.
	 */
	private void appendLimitClause(Element root, Document document) {
		if (_maxItems != null || _skipCount != null) {
			Element limitElement = document.createElement("limit");
			root.appendChild(limitElement);
			if ( _skipCount != null ) {
				Element offsetElement = document.createElement("pageoffset");
				// CMIS skipCount is zero-based while pageoffset is written as skipCount+1, e.g.
				// skip 10 gives pageoffset 11.
				offsetElement.appendChild(document.createTextNode(_skipCount.add(BigInteger.ONE).toString()));
				limitElement.appendChild(offsetElement);
				if (_maxItems != null) {
					Element pageResultsElement = document.createElement("pageresults");
					pageResultsElement.appendChild(document.createTextNode(_maxItems.toString()));
					limitElement.appendChild(pageResultsElement);
				}
			} else {
				Element resultsElement = document.createElement("nresults");
				resultsElement.appendChild(document.createTextNode(_maxItems.toString()));
				limitElement.appendChild(resultsElement);
			}
		}
	}

	/**
	 * Generate a portion of a DocuShare search expression appropriate to process
	 * the predicate tree.
	 *
	 * @ param  root
	 * The parent node for the predicate nodes.
	 */
	private void appendPredicates(Element root, Document document)
			throws CmisInvalidArgumentException, CmisRuntimeException, DSException {

		String predicateText = _predicateTree.getText();

		// Scope predicates produce no where terms because appendFromClause already emitted them as
		// from/scope.
		if (predicateText.equalsIgnoreCase("IN_TREE") || predicateText.equalsIgnoreCase("IN_FOLDER")) {
			// No-op, because scope is handled by the FROM clause.
		} else if ( !predicateText.equalsIgnoreCase("AND") && !predicateText.equalsIgnoreCase("LIKE")
				    && !predicateText.equalsIgnoreCase("CONTAINS") && !predicateText.equals("=")  ) {

			throw new CmisRuntimeException("not implemented: " + predicateText);

		} else if (predicateText.equalsIgnoreCase("AND")) {

			// Determine whether the predicates really apply the AND operator.
			// Counting non-IN_TREE or non-IN_FOLDER predicates identifies that.

			int countAddOperands = 0;
			int childCount = _predicateTree.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				Tree childTree = _predicateTree.getChild(i);
				String childText = childTree.getText();
				if ( childText.equalsIgnoreCase("IN_TREE")  ||
					 childText.equalsIgnoreCase("IN_FOLDER")  ) {
					continue;
				} else {
					++countAddOperands;
				}
			}
			// With one remaining predicate an and wrapper is not needed; the where clause already
			// holds an and combining it with the entity types.
			if ( countAddOperands > 1 ) {   // need an AND immediately under root
				Element andElement = document.createElement("and");
				root.appendChild(andElement);
				root = andElement;
			}
			for (int i = 0; i < childCount; ++i) {
				Tree childTree = _predicateTree.getChild(i);
				String childText = childTree.getText();
				if ( childText.equalsIgnoreCase("IN_TREE")  ||
					 childText.equalsIgnoreCase("IN_FOLDER")  ) {
					continue;
				} else {
					appendPredicateTree(childTree, root, document);
				}
			}
		} else {
			// Else, there can be only one non-IN_TREE or non-IN_FOLDER predicate
			appendPredicateTree(_predicateTree, root, document);
		}
	}

	/**
	 * Concatenate all the children of an AND or OR node to the search
	 * expression.
	 *
	 * @ param  predicateTree
	 *      one or more nodes of the predicate tree
	 * @ param root
	 *      the parent for the predicate
	 */
	private void appendPredicateTree(Tree predicateTree, Element root, Document document)
			throws CmisInvalidArgumentException, CmisRuntimeException, DSException {

		String predicateText = predicateTree.getText();

		if (predicateText.equalsIgnoreCase("AND") || predicateText.equalsIgnoreCase("OR")) {
			// descend the predicates in the left-to-right order that were parsed
			Element conjoinElement = document.createElement(predicateText.equalsIgnoreCase("AND") ? "and" : "or");
			root.appendChild(conjoinElement);
			int childCount = predicateTree.getChildCount();
			for (int i = 0; i < childCount; ++i) {
				Tree childTree = predicateTree.getChild(i);
				appendPredicateTree(childTree, conjoinElement, document);
			}
		} else if (predicateText.equalsIgnoreCase("LIKE")) {
			appendLike(predicateTree, root, document);
		} else if (predicateText.equalsIgnoreCase("CONTAINS")) {
			String textSearchExpression = getChildText(predicateTree, 0, true);
			// A leading hyphen negates the whole CONTAINS text by wrapping it in a not element.
			// This throws if the unquoted text is empty.
			if (textSearchExpression.charAt(0) == '-') {
				Element notElement = document.createElement("not");
				root.appendChild(notElement);
				root = notElement;
				textSearchExpression = textSearchExpression.substring(1);
			}
			ArrayList<String> phrases = tokenizeIntoPhrases(textSearchExpression);
			appendContains( phrases, root, document );
		} else if (predicateText.equals("=")) {
			appendEquals(predicateTree, root, document);
		} else {
			throw new CmisRuntimeException("not implemented: " + predicateText);
		}
	}

	/**
	 * Produce the search for a CONTAINS predicate.
	 * @ param  phrases
	 *        each phrase to be searched as though it were an operand; multiple phrases imply an AND operator
	 * @ param  root
	 *        the parent for the predicate
	 */
	private void appendContains(ArrayList<String> phrases, Element root, Document document)
			throws CmisInvalidArgumentException, DSException {
		if ( phrases.size() == 0 ) {
			throw new CmisInvalidArgumentException("CONTAINS is empty");
		}

		OperatorOR or = null;
		OperatorAND and = null;
		// OR is split before AND, so OR binds more loosely: "a b OR c" becomes or(and(a, b), c).
		if ( (or = getOR(phrases)) != null ) {
			Element orElement = document.createElement("or");
			root.appendChild(orElement);
			appendContains(or.getLeftOperand(), orElement, document);
			appendContains(or.getRightOperand(), orElement, document);
		} else if ( (and = getAND(phrases)) != null ) {
			Element andElement = document.createElement("and");
			root.appendChild(andElement);
			appendContains(and.getLeftOperand(), andElement, document);
			appendContains(and.getRightOperand(), andElement, document);
		} else {
			// Reaching here with more than one phrase is unexpected, since getAND splits any list
			// of two or more.
			if ( phrases.size() > 1 ) {
				throw new DSException("internal error: CONTAINS parsing error");
			} else {
				/* Remove the lexer's insertion of escape characters before quotes. These are not used by
				   OpenCMIS' QueryParser, and it is reasonable to filter them out when found in query
				   argument tokens. */

				Element containsElement = document.createElement("contains");
				root.appendChild(containsElement);
				containsElement.appendChild(document.createElement("prop"));
				Element literalElement = document.createElement("literal");
				containsElement.appendChild(literalElement);
				// The lexer's backslash before a single quote is dropped, and the phrase is
				// wrapped in * wildcards so it matches as a substring.
				String unescapedString = phrases.get(0).replaceAll("\\\\'", "'");
				literalElement.appendChild(document.createTextNode("*" + unescapedString + "*"));
			}
		}
	}

	/**
	 * Add EQ property assertion to the search expression.
	 * @ param  predicateTree
	 *         the predicate tree context for the property
	 * @ param root
	 *         the parent for the predicate
	 */
	private void appendEquals(Tree predicateTree, Element root, Document document) throws DSException {

		String propName = null;
		String propValue = null;
		int childCount = predicateTree.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			Tree childTree = predicateTree.getChild(i);
			String childText = childTree.getText();
			// QUALIFIER non-terminal in the grammar is useless here
			if (childText.equalsIgnoreCase("COL")) {
				propName = getChildText(childTree, 0, false);
			} else {
				propValue = getChildText(predicateTree, i, true);
			}
		}

		DSPropertyID dsPropID = null;
		if (propName != null) {
			QueriedProperty queriedProp = QueriedProperty.create(propName);
			if (queriedProp != null) {
				dsPropID = DSPropertyID.create(queriedProp, _dsSession.getServer().getRepositoryModel());
			}
		}
		if (dsPropID != null  &&  propValue != null) {

			boolean wildcardPresent = false;
			// A leading or trailing % turns the equality into a contains test, and at most one %
			// is stripped from each end, e.g. "%abc%" becomes contains "abc".
			if ( propValue.startsWith("%") || propValue.endsWith("%") ) {
				wildcardPresent = true;
				if ( propValue.startsWith("%") ) {
					propValue = propValue.substring(1);
				}
				if ( propValue.endsWith("%") ) {
					propValue = propValue.substring(0, propValue.length()-1);
				}
			}
			Element operatorElement = document.createElement(wildcardPresent ? "contains" : "eq");
			root.appendChild(operatorElement);
			Element propElement = document.createElement("prop");
			operatorElement.appendChild(propElement);
			propElement.appendChild(document.createElement(dsPropID.getPropertyName().toString()));
			Element literalElement = document.createElement("literal");
			operatorElement.appendChild(literalElement);
			literalElement.appendChild(document.createTextNode(propValue));

		}
	}

	/**
	 * Add LIKE property assertion to the search expression.
	 * @ param  predicateTree
	 *         the predicate tree context for the property
	 * @ param root
	 *         the parent for the predicate
	 */
	private void appendLike(Tree predicateTree, Element root, Document document) throws DSException {

		String propName = null;
		String propValue = null;
		int childCount = predicateTree.getChildCount();
		for (int i = 0; i < childCount; ++i) {
			Tree childTree = predicateTree.getChild(i);
			String childText = childTree.getText();
			// QUALIFIER non-terminal in the grammar is useless here
			if (childText.equalsIgnoreCase("COL")) {
				propName = getChildText(childTree, 0, false);
			} else {
				propValue = getChildText(predicateTree, i, true);
			}
		}

		DSPropertyID dsPropID = null;
		if (propName != null) {
			QueriedProperty queriedProp = QueriedProperty.create(propName);

			if (queriedProp != null) {
				dsPropID = DSPropertyID.create(queriedProp, _dsSession.getServer().getRepositoryModel());
			}
		}
		if (dsPropID != null  &&  propValue != null) {

			Element eqElement = document.createElement("eq");
			root.appendChild(eqElement);
			Element propElement = document.createElement("prop");
			eqElement.appendChild(propElement);
			propElement.appendChild(document.createElement(dsPropID.getPropertyName().toString()));
			Element literalElement = document.createElement("literal");
			eqElement.appendChild(literalElement);
			// The order matters: unescaped % and _ become the * and ? wildcards first, and only
			// then are the escaped \% and \_ turned back into literal characters; doing the
			// unescaping first would make them look unescaped.
			String literalValue = replaceUnescapedChars(propValue, '%', '*');
			literalValue = replaceUnescapedChars(literalValue, '_', '?');
			literalValue = literalValue.replaceAll("\\\\%", "%");  // remove escapes for % and _
			literalValue = literalValue.replaceAll("\\\\_", "_");
			// Only the first LIKE literal that yields a handle is kept; later LIKE predicates
			// never overwrite it.
			if ( _candidateDSHandleSearch == null ) {
				_candidateDSHandleSearch = extractDSHandleFromLiteral(literalValue);
			}
			literalElement.appendChild(document.createTextNode(literalValue));
		}
	}

	/**
	 * Extract a possible DocuShare handle from a LIKE literal, dropping one
	 * trailing and one leading wildcard. Returns null unless the text after
	 * the last hyphen consists of digits, i.e. it looks like server-\<digits\>.
	 */
	private String extractDSHandleFromLiteral(String literal) {
		String candidate = literal;

		int hyphen = (candidate == null) ? -1 : candidate.lastIndexOf('-');
		if ( hyphen == -1 ) {
			return null;
		}

		// Only one trailing * or ? is removed; the hyphen index stays valid because the removal
		// happens after the hyphen position was taken and only trims the end.
		candidate = candidate.replaceAll("\\*$|\\?$", "");
		log.debug("candidate: " + candidate);

		// Example: "srv-123*" becomes "srv-123", and "123" is all digits, so a candidate is
		// returned; "srv-12a" returns null.
		if ( ! candidate.substring(hyphen+1).matches("\\d+") ) {
			return null;
		}

		// A single leading wildcard is dropped last, so "*srv-123*" yields "srv-123".
		return candidate.replaceAll("^\\*|^\\?", "");
	}

	/**
	 * Replace c with r unless c was escaped with backward slash
	 */
	private String replaceUnescapedChars(String s, char c, char r) {

		// c is unescaped when preceded by an even number of backslashes
		for ( int x = 0, i ; x < s.length() && (i = s.indexOf(c, x)) != -1 ; x++ ) {
			// Count the backslashes directly before position i by walking back from i; i-ptr is
			// that count.
			int ptr=i;
			while (ptr>=1 && s.charAt(ptr-1)=='\\') {
				ptr--;
			}
			if ((i-ptr)%2==0) {
				s = s.substring(0, i) + r + s.substring(i+1);
			}
			// The string is rebuilt only when the backslash run before c has even length, e.g.
			// "a\\%" has two backslashes, so the % is replaced, while "a\%" keeps its % for the
			// escape-removal pass in appendLike.
			x = i;
		}
		return s;
	}

	/**
	 * Split the phrases into a first operand and the rest, skipping an explicit
	 * AND token between them. Returns null if there are fewer than two phrases.
	 * <p>
	 * If an operand is missing, no search query is possible, so a
	 * CmisInvalidArgumentException is thrown.
	 * </p>
	 */
	private OperatorAND getAND(ArrayList<String> phrases) {
		if ( phrases.size() < 2 ) {
			return null;
		}
		String leftPhrase = phrases.get(0);
		int rightOperandStartIndex =
			phrases.get(1).equals("AND") ? 2 : 1;
		// An AND at the start or at the end leaves an operand missing, e.g. ["a", "AND"] throws.
		// Adjacent phrases with no AND are joined implicitly.
		if ( leftPhrase.equals("AND") || rightOperandStartIndex == phrases.size() ) {
			throw new CmisInvalidArgumentException("AND operand is missing");
		}
		ArrayList<String> leftOperand = new ArrayList<String>(1);
		leftOperand.add(leftPhrase);
		ArrayList<String> rightOperand = new ArrayList<String>(phrases.size()-rightOperandStartIndex);
		for ( int rightIndex = rightOperandStartIndex ; rightIndex<phrases.size() ; ++rightIndex ) {
			rightOperand.add(phrases.get(rightIndex));
		}
		return new OperatorAND(leftOperand, rightOperand);
	}

	/**
	 * Split the phrases at the first OR token into a left and a right operand.
	 * Returns null if there is no OR token.
	 * <p>
	 * If an operand is missing, no search query is possible, so a
	 * CmisInvalidArgumentException is thrown.
	 * </p>
	 */
	private OperatorOR getOR(ArrayList<String> phrases) {
		// Only the first OR is split on; further ORs stay in the right operand and are split in
		// the recursive call.
		int indexOR = phrases.indexOf("OR");
		if ( indexOR == -1 ) {
			return null;
		}
		// An OR at either end leaves one side empty, so it is rejected rather than building an
		// empty operand list.
		if ( indexOR == 0 || indexOR == phrases.size()-1 ) {
			throw new CmisInvalidArgumentException("OR is missing an operand");
		}
		ArrayList<String> leftOperand = new ArrayList<String>(indexOR);
		for ( int leftIndex = 0 ; leftIndex<indexOR ; ++leftIndex ) {
			leftOperand.add(phrases.get(leftIndex));
		}
		ArrayList<String> rightOperand = new ArrayList<String>(phrases.size()-indexOR);
		for ( int rightIndex = indexOR+1 ; rightIndex < phrases.size() ; ++rightIndex ) {
			rightOperand.add(phrases.get(rightIndex));
		}
		return new OperatorOR(leftOperand, rightOperand);
	}

	/**
	 * The text in CONTAINS('...') argument is split into words and quoted
	 * phrases, which become the array of strings returned by this method,
	 * using the regular expression \"([^\"]*)\"|(\\S+)". Quoted segments
	 * are returned without the quotation characters. Note that "\S" means
	 * anything but whitespace characters. "*" means zero or more.
	 */
	private ArrayList<String> tokenizeIntoPhrases(String s) {
		ArrayList<String> phrases = new ArrayList<String>();
		String regex = "\"([^\"]*)\"|(\\S+)";
		Matcher m = Pattern.compile(regex).matcher(s);
		while (m.find()) {
			phrases.add(m.group(1) != null ? m.group(1) : m.group(2));
		}
		for (String phrase : phrases) {
			if (log.isDebugEnabled())
				log.debug("tokenized \"" + phrase + "\"");
		}
		return phrases;
	}

	/**
	 * Append items found in the selectSet object to the XML as a SELECT clause.
	 * @ param  root
	 *        search terms are attached to this node
	 */
	private void appendSelectClause(Element root, Document document) {
		Element selectElement = document.createElement("select");
		root.appendChild(selectElement);
		Element propElement = document.createElement("prop");
		selectElement.appendChild(propElement);
		for (DSPropertyName propName : _selectSet.getPropertyNames()) {
			propElement.appendChild(document.createElement(propName.toString()));
		}
	}

	/**
	 * Add some AND and OR tags anticipating later adding predicates to the open
	 * attribute element.
	 * @ param  root
	 *        search terms are attached to this node
	 */
	private void appendWhereClause(Element root, Document document) throws CmisInvalidArgumentException,
			CmisRuntimeException, DSException {

		Element whereElement = document.createElement("where");
		root.appendChild(whereElement);
		root = whereElement;
		if ( _predicateTree != null ) {
			String predicateText = _predicateTree.getText();
			// The and element joins the entity-type test with the predicates; without a predicate
			// tree the entity types sit directly under where.
			if (predicateText != null && predicateText.length() > 0) {
				Element andElement = document.createElement("and");
				root.appendChild(andElement);
				root = andElement;
			}
		}
		appendEntityTypes(root, document);
		if ( _predicateTree != null ) {
			appendPredicates(root, document);
		}
	}

	/**
	 * Convert the Element/Node to a String.
	 */
	private String elementToString(Element root) throws DSException {
		StringWriter buffer = new StringWriter();
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			// The declaration is omitted so the result is a bare simplesearch fragment.
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			transformer.transform(new DOMSource(root), new StreamResult(buffer));
		} catch (TransformerConfigurationException tce) {
			throw new DSException("TransformerConfigurationException");
		} catch (TransformerException te) {
			throw new DSException("TransformerException");
		}
		return buffer.toString();
	}

	/**
	 * Each node of the parse tree has a text and set of children. Return the
	 * text for one child, which should be a string or identifier.
	 */
	private String getChildText(Tree parent, int index, boolean textIsQuoted) {

		int childCount = parent.getChildCount();
		// An index past the last child returns null, so callers must handle a missing argument.
		if (index >= childCount)
			return null;

		Tree childTree = parent.getChild(index);
		String text = childTree.getText();
		if (log.isDebugEnabled())
			log.debug("getChildText: " + text);

		// The ANTLR3 parser stores the argument together with its
		// enclosing quotation marks. Remove them if asked.
		if (textIsQuoted) {
			// Text up to the first quote is skipped and the content up to the next quote is kept;
			// text without a pair of quotes is returned unchanged.
			String regex = "[^']*'([^']*)'";
			Matcher m = Pattern.compile(regex).matcher(text);
			if (m.find()) {
				text = m.group(1);
			}
		}
		return text;
	}

	/**
	 * Find the first mention of IN_FOLDER or IN_TREE. Search the arguments of
	 * the predicate tree's children, if the predicate tree follows the
	 * grammar.
	 *
	 * @ return scope definition, whose handle for the root of the folder tree
	 * that was selected, and the scope type, closed or full descendant
	 */
	private SearchScope getSearchScope() {
		String scope = null;
		boolean folderScope = false;  // else tree scope

		if ( _predicateTree != null ) {
			String predicateText = _predicateTree.getText();

			if (predicateText.equalsIgnoreCase("IN_TREE")  ||
					predicateText.equalsIgnoreCase("IN_FOLDER") ) {

				// Without a resolvable handle the scope stays null and no from clause is written.
				ObjectId objectId = ObjectId.create(getChildText(_predicateTree, 0, true));
				if ( objectId != null ) {
					DSHandle scopeHandle = objectId.getHandle();
					scope = scopeHandle == null ? null : scopeHandle.toString();
				}
				folderScope = predicateText.equalsIgnoreCase("IN_FOLDER");

			} else if (predicateText.equalsIgnoreCase("AND")) {

				// This assumes that there can be only one scope

				int childCount = _predicateTree.getChildCount();
				for (int i = 0; i < childCount; ++i) {
					Tree childTree = _predicateTree.getChild(i);
					String andOperand = childTree.getText();
					if (andOperand.equalsIgnoreCase("IN_TREE")  ||
							andOperand.equalsIgnoreCase("IN_FOLDER") ) {
						ObjectId objectId = ObjectId.create(getChildText(childTree, 0, true));
						scope = (objectId == null) ? null : objectId.getHandle().toString();

						folderScope = andOperand.equalsIgnoreCase("IN_FOLDER");
						break;
					}
				}
			}
		}
		return new SearchScope(scope, folderScope);
	}
}
