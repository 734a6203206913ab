/*
 * Parses a JTL token stream by recursive descent and builds a JTLAST tree whose root is a
 * JTL_PROGRAM node with one child per bracketed section. Control runs top-down: jtl_Program loops
 * over jtl_Template, which runs sord_Specification, which loops over invocations, each holding a
 * braced simple_Invocation of invocation_Rule entries that descend into the attribute and value
 * rules. Every rule first clears the inherited returnAST field and ends by storing its subtree
 * there, so a caller must read returnAST straight after each call, before starting another rule.
 * Status keywords become status strings that are attached with setStatus to the section,
 * invocation or rule node they follow. Three rules catch RecognitionException, print it, skip
 * ahead to a closing token and go on, so one bad section, body or attribute does not stop the
 * parse.
 */
package com.cymelia.docushare.common.watcher;

import antlr.ASTFactory;
import antlr.ASTPair;
import antlr.LLkParser;
import antlr.NoViableAltException;
import antlr.ParserSharedInputState;
import antlr.RecognitionException;
import antlr.Token;
import antlr.TokenBuffer;
import antlr.TokenStream;
import antlr.TokenStreamException;
import antlr.collections.impl.ASTArray;
import antlr.collections.impl.BitSet;

/**
 * This class performs recognition of a JTL script and builds
 * a JTLAST tree from it.
 * This class is NOT thread-safe.
 */
public class JTLRecognizer extends LLkParser
       implements JTLTokenTypes
{

    /**
     * The lookahead depth k is handed to LLkParser; the public constructors fix it at 3, and the
     * rules themselves test no further than LA(2).
     */
    protected JTLRecognizer(TokenBuffer tokenBuf, int k) {
        super(tokenBuf,k);
        // tokenNames points at the static table below so that reported tokens get readable names,
        // and each parser gets its own ASTFactory.
        tokenNames = _tokenNames;
        astFactory = new ASTFactory();
    }

    public JTLRecognizer(TokenBuffer tokenBuf) {
        // Uses a lookahead depth of 3.
        this(tokenBuf,3);
    }

    protected JTLRecognizer(TokenStream lexer, int k) {
        super(lexer,k);
        tokenNames = _tokenNames;
        astFactory = new ASTFactory();
    }

    public JTLRecognizer(TokenStream lexer) {
        this(lexer,3);
    }

    /**
     * Shares its input state with another parser, and the depth is fixed at 3 with no way to
     * change it.
     */
    public JTLRecognizer(ParserSharedInputState state) {
        super(state,3);
        tokenNames = _tokenNames;
        astFactory = new ASTFactory();
    }

	/**
	 * Entry rule: reads zero or more sections while the next token is LBRACK, then requires EOF.
	 * All section trees are gathered as siblings and hung under a new JTL_PROGRAM node with text "
	 * ", so empty input still gives a program node with no children. A token after the last
	 * section that is neither LBRACK nor EOF makes match(EOF) throw to the caller.
	 */
	public final void jtl_Program() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST jtl_Program_AST = null;
		
		{
		_loop3:
		do {
			if ((LA(1)==LBRACK)) {
				jtl_Template();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop3;
			}
			
		} while (true);
		}
		jtl_Program_AST = (JTLAST)currentAST.root;
		// ASTArray(2) makes its first element the root and its second the child list, so the
		// collected sections become children of JTL_PROGRAM; the next lines re-point currentAST at
		// the new root.
		jtl_Program_AST= (JTLAST)astFactory.make( (new ASTArray(2)).add((JTLAST)astFactory.create(JTL_PROGRAM," ")).add(jtl_Program_AST));
		currentAST.root = jtl_Program_AST;
		currentAST.child = jtl_Program_AST!=null &&jtl_Program_AST.getFirstChild()!=null ?
			jtl_Program_AST.getFirstChild() : jtl_Program_AST;
		currentAST.advanceChildToEnd();
		JTLAST tmp1_AST = null;
		// The EOF node is created but never attached. Throughout the rules, tmpN_AST nodes for
		// punctuation and keywords are built and dropped; only nodes passed to addASTChild or
		// makeASTRoot enter the tree.
		tmp1_AST = (JTLAST)astFactory.create(LT(1));
		match(Token.EOF_TYPE);
		jtl_Program_AST = (JTLAST)currentAST.root;
		returnAST = jtl_Program_AST;
	}
	
	/**
	 * Runs one section so that a recognition error in it stays local. On error it prints the
	 * exception, skips to the next "end" token (type 18) and consumes it, skips a parenthesized
	 * status if one follows, and replaces the section with a bare JTL_SECTION node with text " ",
	 * no children and no status. TokenStreamException is not caught and still reaches the caller.
	 */
	public final void jtl_Template() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST jtl_Template_AST = null;
		
		try {      // for error handling
			sord_Specification();
			astFactory.addASTChild(currentAST, returnAST);
			jtl_Template_AST = (JTLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
		 // report the error, skip past the section's "end" and an optional
		 // parenthesized status, and return an empty section node
		 
		 System.out.println("jtl_Template Exception:"+ex.toString()); 
		 // consumeUntil stops in front of "end" without consuming it, hence the consume that
		 // follows; if no "end" remains it stops at EOF.
		 consumeUntil(18); // "end"
		 consume();
		
		 // Only the parenthesized form of a status is skipped here, from LPAREN through the first
		 // RPAREN that consumeUntil finds.
		 if ( LA(1)==LPAREN ) {
			consumeUntil(RPAREN);
			consume();
		}
		 
		 jtl_Template_AST = (JTLAST)astFactory.create(JTL_SECTION," ");
			 	}
		returnAST = jtl_Template_AST;
	}
	
	/**
	 * Parses "[ kind name ]", then invocations, then the closing "end" with an optional status.
	 * The kind keyword (service, doc_object or description) is only checked, not stored. The name
	 * IDENT becomes the root and is retyped JTL_SECTION, so the section's text is its name, and
	 * the invocation trees become its children. For [service scan] followed by one invocation, end
	 * and (xrx_status_error), the result is a JTL_SECTION node with text scan, that invocation as
	 * its only child, and status XRX_STATUS_ERROR.
	 */
	public final void sord_Specification() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST sord_Specification_AST = null;
		Token  i1 = null;
		JTLAST i1_AST = null;
		
		JTLAST tmp2_AST = null;
		tmp2_AST = (JTLAST)astFactory.create(LT(1));
		match(LBRACK);
		{
		switch ( LA(1)) {
		case 10: // "service"
		{
			JTLAST tmp3_AST = null;
			tmp3_AST = (JTLAST)astFactory.create(LT(1));
			match(10);
			break;
		}
		case 11: // "doc_object"
		{
			JTLAST tmp4_AST = null;
			tmp4_AST = (JTLAST)astFactory.create(LT(1));
			match(11);
			break;
		}
		case 12: // "description"
		{
			JTLAST tmp5_AST = null;
			tmp5_AST = (JTLAST)astFactory.create(LT(1));
			match(12);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		i1 = LT(1);
		i1_AST = new JTLAST(i1);
		// The name node becomes the root before match consumes its token; setType then changes its
		// type from IDENT to JTL_SECTION while keeping the name as its text.
		astFactory.makeASTRoot(currentAST, i1_AST);
		match(IDENT);
		i1_AST.setType(JTL_SECTION);
		JTLAST tmp6_AST = null;
		tmp6_AST = (JTLAST)astFactory.create(LT(1));
		match(RBRACK);
		{
		_loop9:
		do {
			// The loop goes on while LA(1) is in _tokenSet_0; at the first other token,
			// end_Service_Specification requires "end".
			if ((_tokenSet_0.member(LA(1)))) {
				invocations();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop9;
			}
			
		} while (true);
		}
		// end_Service_Specification leaves returnAST null, so addASTChild adds nothing here, and
		// the status reaches the tree only through setStatus on the section root.
		String  statusValue = end_Service_Specification();
		astFactory.addASTChild(currentAST, returnAST);
		sord_Specification_AST = (JTLAST)currentAST.root;
		sord_Specification_AST.setStatus(statusValue);
		sord_Specification_AST = (JTLAST)currentAST.root;
		returnAST = sord_Specification_AST;
	}
	
	/**
	 * Accepts three forms: an IDENT name or a NUM_INT name followed by a braced body, or a braced
	 * body with no name. A name token becomes the root and is retyped JTL_SECTION_NAME, while a
	 * nameless body is wrapped under a new JTL_SECTION_NAME node with text " ". In every form the
	 * body's rules become children, and an optional status after the closing brace is stored on
	 * that root, or null when there is none.
	 */
	public final void invocations() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST invocations_AST = null;
		Token  i2 = null;
		JTLAST i2_AST = null;
		Token  i3 = null;
		JTLAST i3_AST = null;
		
		switch ( LA(1)) {
		case IDENT:
		{
			String statusValue = null;
			
			i2 = LT(1);
			i2_AST = new JTLAST(i2);
			astFactory.makeASTRoot(currentAST, i2_AST);
			match(IDENT);
			i2_AST.setType(JTL_SECTION_NAME);
			simple_Invocation();
			astFactory.addASTChild(currentAST, returnAST);
			{
			// "end", IDENT, NUM_INT or LCURLY begin the section end or the next invocation, so no
			// status is read. A status keyword (types 25 to 37) or LPAREN leads into status_Rule,
			// and any other token is a syntax error.
			switch ( LA(1)) {
			case 18: // "end"
			case IDENT:
			case NUM_INT:
			case LCURLY:
			{
				break;
			}
			case 25: // "xrx_status_..." keywords
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case LPAREN:
			{
				statusValue = status_Rule();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			invocations_AST = (JTLAST)currentAST.root;
			// The root here is the name node, so even when simple_Invocation recovered from an
			// error and returned no body, setStatus still has a node to act on.
			invocations_AST.setStatus(statusValue);
			invocations_AST = (JTLAST)currentAST.root;
			break;
		}
		case NUM_INT:
		{
			String statusValue = null;
			
			i3 = LT(1);
			i3_AST = (JTLAST)astFactory.create(i3);
			astFactory.makeASTRoot(currentAST, i3_AST);
			match(NUM_INT);
			i3_AST.setType(JTL_SECTION_NAME);
			simple_Invocation();
			astFactory.addASTChild(currentAST, returnAST);
			{
			switch ( LA(1)) {
			case 18: // "end"
			case IDENT:
			case NUM_INT:
			case LCURLY:
			{
				break;
			}
			case 25: // "xrx_status_..." keywords
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case LPAREN:
			{
				statusValue = status_Rule();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			invocations_AST = (JTLAST)currentAST.root;
			invocations_AST.setStatus(statusValue);
			invocations_AST = (JTLAST)currentAST.root;
			break;
		}
		case LCURLY:
		{
			String statusValue = null;
			
			simple_Invocation();
			astFactory.addASTChild(currentAST, returnAST);
			{
			switch ( LA(1)) {
			case 18: // "end"
			case IDENT:
			case NUM_INT:
			case LCURLY:
			{
				break;
			}
			case 25: // "xrx_status_..." keywords
			case 26:
			case 27:
			case 28:
			case 29:
			case 30:
			case 31:
			case 32:
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case LPAREN:
			{
				statusValue = status_Rule();
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			invocations_AST = (JTLAST)currentAST.root;
			// The body's rule nodes become children of a fresh JTL_SECTION_NAME node, which takes
			// the status; the following lines re-point currentAST at that root.
			invocations_AST= (JTLAST)astFactory.make( (new ASTArray(2)).add((JTLAST)astFactory.create(JTL_SECTION_NAME," ")).add(invocations_AST));
			invocations_AST.setStatus(statusValue);
			currentAST.root = invocations_AST;
			currentAST.child = invocations_AST!=null &&invocations_AST.getFirstChild()!=null ?
				invocations_AST.getFirstChild() : invocations_AST;
			currentAST.advanceChildToEnd();
			invocations_AST = (JTLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = invocations_AST;
	}
	
	/**
	 * Matches "end" and then an optional status, and returns that status string or null. EOF or
	 * LBRACK after "end" means no status, because input ends or the next section begins; any other
	 * token that does not start a status is a syntax error. It builds no node of its own, so
	 * returnAST stays null.
	 */
	public final String  end_Service_Specification() throws RecognitionException, TokenStreamException {
		String  statusValue;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST end_Service_Specification_AST = null;
		statusValue= null;
		
		end_Rule();
		{
		switch ( LA(1)) {
		case EOF:
		case LBRACK:
		{
			break;
		}
		case 25: // "xrx_status_..." keywords
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case LPAREN:
		{
			statusValue = status_Rule();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		returnAST = end_Service_Specification_AST;
		return statusValue;
	}
	
	/**
	 * Parses "{", then invocation_Rule entries while LA(1) is in _tokenSet_1, then "}". The braces
	 * are dropped, and the entries form a sibling list that the caller attaches as children. On a
	 * recognition error it prints the error, skips through the next RCURLY and returns a null
	 * tree, so the whole body is lost but parsing resumes after the brace. Errors inside an
	 * attribute are handled in attribute_Specification and never reach this handler.
	 */
	public final void simple_Invocation() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST simple_Invocation_AST = null;
		
		try {      // for error handling
			JTLAST tmp7_AST = null;
			tmp7_AST = (JTLAST)astFactory.create(LT(1));
			match(LCURLY);
			{
			_loop36:
			do {
				if ((_tokenSet_1.member(LA(1)))) {
					invocation_Rule();
					astFactory.addASTChild(currentAST, returnAST);
				}
				else {
					break _loop36;
				}
				
			} while (true);
			}
			JTLAST tmp8_AST = null;
			tmp8_AST = (JTLAST)astFactory.create(LT(1));
			match(RCURLY);
			simple_Invocation_AST = (JTLAST)currentAST.root;
		}
		catch (RecognitionException ex) {
			 System.out.println("simple_Invocation Exception:"+ex.toString()); 
			 // consumeUntil stops in front of RCURLY, and consume then skips it so the caller
			 // continues with whatever follows the brace.
			 consumeUntil(RCURLY);
			 consume();
			 	}
		returnAST = simple_Invocation_AST;
	}
	
	/**
	 * A status is either a bare status keyword or the same keyword in parentheses. The parentheses
	 * are matched and dropped, and the keyword node and its string come from status(); for
	 * example, (xrx_status_warning) returns XRX_STATUS_WARNING.
	 */
	public final String  status_Rule() throws RecognitionException, TokenStreamException {
		String  statusValue;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST status_Rule_AST = null;
		statusValue= null;
		
		switch ( LA(1)) {
		case 25: // "xrx_status_..." keywords
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		{
			statusValue = status();
			astFactory.addASTChild(currentAST, returnAST);
			status_Rule_AST = (JTLAST)currentAST.root;
			break;
		}
		case LPAREN:
		{
			JTLAST tmp9_AST = null;
			tmp9_AST = (JTLAST)astFactory.create(LT(1));
			match(LPAREN);
			statusValue = status();
			astFactory.addASTChild(currentAST, returnAST);
			JTLAST tmp10_AST = null;
			tmp10_AST = (JTLAST)astFactory.create(LT(1));
			match(RPAREN);
			status_Rule_AST = (JTLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = status_Rule_AST;
		return statusValue;
	}
	
	/**
	 * Matches only the "end" keyword (type 18) and builds no node, so returnAST ends up null.
	 */
	public final void end_Rule() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST end_Rule_AST = null;
		
		JTLAST tmp11_AST = null;
		tmp11_AST = (JTLAST)astFactory.create(LT(1));
		match(18); // "end"
		end_Rule_AST = (JTLAST)currentAST.root;
		returnAST = end_Rule_AST;
	}
	
	/**
	 * Parses one rule inside braces: an optional "*" that is dropped, an attribute specification,
	 * ";", and an optional status. After the semicolon, types 19 and 20, IDENT, RCURLY or STAR
	 * mean the next rule or the closing brace follows, so no status is read. The status string, or
	 * null, is set on the attribute's node, which is the root of this rule's tree.
	 */
	public final void invocation_Rule() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST invocation_Rule_AST = null;
		String  statusValue = null;
		
		// This switch only consumes an optional leading STAR; the other three accepted tokens are
		// left in place for attribute_Specification.
		switch ( LA(1)) {
		case 19: // "ref_invocation"
		case 20: // "enum_sided"
		case IDENT:
		{
			break;
		}
		case STAR:
		{
			JTLAST tmp12_AST = null;
			tmp12_AST = (JTLAST)astFactory.create(LT(1));
			match(STAR);
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		attribute_Specification();
		astFactory.addASTChild(currentAST, returnAST);
		JTLAST tmp13_AST = null;
		tmp13_AST = (JTLAST)astFactory.create(LT(1));
		match(SEMI);
		{
		switch ( LA(1)) {
		case 19: // "ref_invocation"
		case 20: // "enum_sided"
		case IDENT:
		case RCURLY:
		case STAR:
		{
			break;
		}
		case 25: // "xrx_status_..." keywords
		case 26:
		case 27:
		case 28:
		case 29:
		case 30:
		case 31:
		case 32:
		case 33:
		case 34:
		case 35:
		case 36:
		case 37:
		case LPAREN:
		{
			statusValue = status_Rule();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		invocation_Rule_AST = (JTLAST)currentAST.root;
		invocation_Rule_AST.setStatus(statusValue);
		invocation_Rule_AST = (JTLAST)currentAST.root;
		returnAST = invocation_Rule_AST;
	}
	
	/**
	 * Picks a form from the first token: "ref_invocation" (type 19) goes to
	 * generic_Ref_Invocation, "enum_sided" (type 20) to sides_To_Scan, and IDENT to failSafe. On a
	 * recognition error it prints the error, skips up to but not over the next SEMI, and returns a
	 * bare node of type 40 with text " ". Because the semicolon is left, invocation_Rule can still
	 * match it and the rest of the body survives.
	 */
	public final void attribute_Specification() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST attribute_Specification_AST = null;
		
		try {      // for error handling
			switch ( LA(1)) {
			case 19: // "ref_invocation"
			{
				generic_Ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				attribute_Specification_AST = (JTLAST)currentAST.root;
				break;
			}
			case 20: // "enum_sided"
			{
				sides_To_Scan();
				astFactory.addASTChild(currentAST, returnAST);
				attribute_Specification_AST = (JTLAST)currentAST.root;
				break;
			}
			case IDENT:
			{
				failSafe();
				astFactory.addASTChild(currentAST, returnAST);
				attribute_Specification_AST = (JTLAST)currentAST.root;
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
		}
		catch (RecognitionException ex) {
			 System.out.println("attribute_Specification Exception:"+ex.toString()); 
			 consumeUntil(SEMI);
			 attribute_Specification_AST = (JTLAST)astFactory.create(40," "); // "attribute_specification"
		}
		returnAST = attribute_Specification_AST;
	}
	
	/**
	 * Expects "enum_sided sidestoscan = value". The "enum_sided" token and "=" are dropped, the
	 * "sidestoscan" token becomes the root, and the one side keyword (types 21 to 24) is its only
	 * child.
	 */
	public final void sides_To_Scan() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST sides_To_Scan_AST = null;
		
		JTLAST tmp14_AST = null;
		tmp14_AST = (JTLAST)astFactory.create(LT(1));
		match(20); // "enum_sided"
		JTLAST tmp15_AST = null;
		tmp15_AST = (JTLAST)astFactory.create(LT(1));
		astFactory.makeASTRoot(currentAST, tmp15_AST);
		match(9); // "sidestoscan"
		JTLAST tmp16_AST = null;
		tmp16_AST = (JTLAST)astFactory.create(LT(1));
		match(ASSIGN);
		enum_Sides_Instance();
		astFactory.addASTChild(currentAST, returnAST);
		sides_To_Scan_AST = (JTLAST)currentAST.root;
		returnAST = sides_To_Scan_AST;
	}
	
	/**
	 * Each branch checks a different second token (types 15, 13, 14, 16, 17 and 42) and otherwise
	 * does the same work: drop "ref_invocation", make the kind token the root, drop "=", and then
	 * read either a comma list of name:value instances as children or, if ";" comes at once,
	 * nothing. Any other second token is a syntax error.
	 */
	public final void generic_Ref_Invocation() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST generic_Ref_Invocation_AST = null;
		
		// token 19 is "ref_invocation"; the second token selects the document kind
		if ((LA(1)==19) && (LA(2)==15)) {
			JTLAST tmp17_AST = null;
			tmp17_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp18_AST = null;
			tmp18_AST = (JTLAST)astFactory.create(LT(1));
			// For token 15 the kind node is made the root, like the other kinds.
			astFactory.makeASTRoot(currentAST, tmp18_AST);
			match(15);
			JTLAST tmp19_AST = null;
			tmp19_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			// A SEMI right after "=" is left in place for invocation_Rule, so the kind node ends
			// up with no children.
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else if ((LA(1)==19) && (LA(2)==13)) {
			JTLAST tmp20_AST = null;
			tmp20_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp21_AST = null;
			tmp21_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp21_AST);
			match(13);
			JTLAST tmp22_AST = null;
			tmp22_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else if ((LA(1)==19) && (LA(2)==14)) {
			JTLAST tmp23_AST = null;
			tmp23_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp24_AST = null;
			tmp24_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp24_AST);
			match(14);
			JTLAST tmp25_AST = null;
			tmp25_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else if ((LA(1)==19) && (LA(2)==16)) {
			JTLAST tmp26_AST = null;
			tmp26_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp27_AST = null;
			tmp27_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp27_AST);
			match(16);
			JTLAST tmp28_AST = null;
			tmp28_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else if ((LA(1)==19) && (LA(2)==17)) {
			JTLAST tmp29_AST = null;
			tmp29_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp30_AST = null;
			tmp30_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp30_AST);
			match(17);
			JTLAST tmp31_AST = null;
			tmp31_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else if ((LA(1)==19) && (LA(2)==42)) {
			JTLAST tmp32_AST = null;
			tmp32_AST = (JTLAST)astFactory.create(LT(1));
			match(19);
			JTLAST tmp33_AST = null;
			tmp33_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.makeASTRoot(currentAST, tmp33_AST);
			match(42);
			JTLAST tmp34_AST = null;
			tmp34_AST = (JTLAST)astFactory.create(LT(1));
			match(ASSIGN);
			{
			switch ( LA(1)) {
			case IDENT:
			{
				ref_Invocation();
				astFactory.addASTChild(currentAST, returnAST);
				break;
			}
			case SEMI:
			{
				break;
			}
			default:
			{
				throw new NoViableAltException(LT(1), getFilename());
			}
			}
			}
			generic_Ref_Invocation_AST = (JTLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = generic_Ref_Invocation_AST;
	}
	
	/**
	 * Handles the "IDENT IDENT = values" form. The first identifier is matched and thrown away,
	 * and the second becomes the root, built directly as a JTLAST, with the value list as its
	 * children.
	 */
	public final void failSafe() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST failSafe_AST = null;
		
		JTLAST tmp35_AST = null;
		tmp35_AST = new JTLAST(LT(1));
		match(IDENT);
		JTLAST tmp36_AST = null;
		tmp36_AST = new JTLAST(LT(1));
		astFactory.makeASTRoot(currentAST, tmp36_AST);
		match(IDENT);
		JTLAST tmp37_AST = null;
		tmp37_AST = (JTLAST)astFactory.create(LT(1));
		match(ASSIGN);
		value_List();
		astFactory.addASTChild(currentAST, returnAST);
		failSafe_AST = (JTLAST)currentAST.root;
		returnAST = failSafe_AST;
	}
	
	/**
	 * Reads one or more ref_Invocation_Instance entries separated by commas. The commas are
	 * dropped and each instance becomes a sibling, which the caller attaches as children of the
	 * kind node.
	 */
	public final void ref_Invocation() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST ref_Invocation_AST = null;
		
		ref_Invocation_Instance();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop44:
		do {
			if ((LA(1)==COMMA)) {
				JTLAST tmp38_AST = null;
				tmp38_AST = (JTLAST)astFactory.create(LT(1));
				match(COMMA);
				ref_Invocation_Instance();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop44;
			}
			
		} while (true);
		}
		ref_Invocation_AST = (JTLAST)currentAST.root;
		returnAST = ref_Invocation_AST;
	}
	
	/**
	 * Accepts exactly one of the side keywords (types 21 to 24) and returns its token as a leaf
	 * node; any other token is a syntax error.
	 */
	public final void enum_Sides_Instance() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST enum_Sides_Instance_AST = null;
		
		switch ( LA(1)) {
		case 21: // "one_sided"
		{
			JTLAST tmp39_AST = null;
			tmp39_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp39_AST);
			match(21);
			enum_Sides_Instance_AST = (JTLAST)currentAST.root;
			break;
		}
		case 22: // "two_sided"
		{
			JTLAST tmp40_AST = null;
			tmp40_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp40_AST);
			match(22);
			enum_Sides_Instance_AST = (JTLAST)currentAST.root;
			break;
		}
		case 23: // "second_side_rotation"
		{
			JTLAST tmp41_AST = null;
			tmp41_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp41_AST);
			match(23);
			enum_Sides_Instance_AST = (JTLAST)currentAST.root;
			break;
		}
		case 24: // "one_twotwo"
		{
			JTLAST tmp42_AST = null;
			tmp42_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp42_AST);
			match(24);
			enum_Sides_Instance_AST = (JTLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = enum_Sides_Instance_AST;
	}
	
	/**
	 * Reads one or more value_Instance entries separated by commas and returns them as a sibling
	 * list without the commas. The loop stops at the first token that is not a comma and leaves it
	 * for invocation_Rule, which then expects SEMI.
	 */
	public final void value_List() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST value_List_AST = null;
		
		value_Instance();
		astFactory.addASTChild(currentAST, returnAST);
		{
		_loop61:
		do {
			if ((LA(1)==COMMA)) {
				JTLAST tmp43_AST = null;
				tmp43_AST = (JTLAST)astFactory.create(LT(1));
				match(COMMA);
				value_Instance();
				astFactory.addASTChild(currentAST, returnAST);
			}
			else {
				break _loop61;
			}
			
		} while (true);
		}
		value_List_AST = (JTLAST)currentAST.root;
		returnAST = value_List_AST;
	}
	
	/**
	 * Picks the value form from two tokens of lookahead. If LA(1) is in _tokenSet_2 and LA(2) in
	 * _tokenSet_3, string() parses it; otherwise an IDENT or NUM_INT followed by DIV goes to
	 * struct_Value. The string test runs first, so it wins whenever both tests hold.
	 */
	public final void value_Instance() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST value_Instance_AST = null;
		
		if ((_tokenSet_2.member(LA(1))) && (_tokenSet_3.member(LA(2)))) {
			string();
			astFactory.addASTChild(currentAST, returnAST);
			value_Instance_AST = (JTLAST)currentAST.root;
		}
		else if (((LA(1)==IDENT||LA(1)==NUM_INT)) && (LA(2)==DIV)) {
			struct_Value();
			astFactory.addASTChild(currentAST, returnAST);
			value_Instance_AST = (JTLAST)currentAST.root;
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = value_Instance_AST;
	}
	
	/**
	 * NUM_INT and STRING_LITERAL tokens become leaf nodes as they are. An IDENT is a plain leaf
	 * only when ";" or "," follows it, and when "@" or "." follows it begins an unquoted_String
	 * instead. Any other IDENT context is a syntax error.
	 */
	public final void string() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST string_AST = null;
		
		switch ( LA(1)) {
		case NUM_INT:
		{
			JTLAST tmp44_AST = null;
			tmp44_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp44_AST);
			match(NUM_INT);
			string_AST = (JTLAST)currentAST.root;
			break;
		}
		case STRING_LITERAL:
		{
			JTLAST tmp45_AST = null;
			tmp45_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp45_AST);
			match(STRING_LITERAL);
			string_AST = (JTLAST)currentAST.root;
			break;
		}
		default:
			if ((LA(1)==IDENT) && (LA(2)==SEMI||LA(2)==COMMA)) {
				JTLAST tmp46_AST = null;
				tmp46_AST = new JTLAST(LT(1));
				astFactory.addASTChild(currentAST, tmp46_AST);
				match(IDENT);
				string_AST = (JTLAST)currentAST.root;
			}
			else if ((LA(1)==IDENT) && (LA(2)==AT||LA(2)==DOT)) {
				unquoted_String();
				astFactory.addASTChild(currentAST, returnAST);
				string_AST = (JTLAST)currentAST.root;
			}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = string_AST;
	}
	
	/**
	 * Reads a head IDENT or NUM_INT and then one or more "/part" pieces, and joins their text into
	 * a single node of type 39 that stands in for every token matched. For example, tokens cfg, /,
	 * 2, /, mode give the prefix "cfg" and the pieces "/2" and "/mode", so the node text is
	 * "cfg/2/mode".
	 */
	public final void struct_Value() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST struct_Value_AST = null;
		Token  s3 = null;
		JTLAST s3_AST = null;
		Token  s4 = null;
		JTLAST s4_AST = null;
		
		String       preFix = null;
		String       postFix = null;
		String       currentString = null;
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			s4 = LT(1);
			s4_AST = new JTLAST(s4);
			match(IDENT);
			preFix   = s4.getText();
			break;
		}
		case NUM_INT:
		{
			s3 = LT(1);
			s3_AST = (JTLAST)astFactory.create(s3);
			match(NUM_INT);
			preFix   = s3.getText();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		{
		// _cnt55 counts the pieces read; with none, the else branch throws, so currentString is
		// never null when it is joined below.
		int _cnt55=0;
		_loop55:
		do {
			if ((LA(1)==DIV)) {
				postFix = struct_Value_Postfix();
				if ( currentString == null ) {currentString = postFix;}
				else                          {currentString += postFix;}
							
			}
			else {
				if ( _cnt55>=1 ) { break _loop55; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt55++;
		} while (true);
		}
		struct_Value_AST = (JTLAST)currentAST.root;
		
		currentString = preFix + currentString;
		// The new node takes the place of anything gathered in currentAST, which is re-pointed at
		// it for the caller.
		struct_Value_AST = (JTLAST)astFactory.create(39,currentString); // "struct_value"
		currentAST.root = struct_Value_AST;
		currentAST.child = struct_Value_AST!=null &&struct_Value_AST.getFirstChild()!=null ?
			struct_Value_AST.getFirstChild() : struct_Value_AST;
		currentAST.advanceChildToEnd();
		returnAST = struct_Value_AST;
	}
	
	/**
	 * Maps each status keyword (types 25 to 37) to a fixed upper-case status string and returns
	 * it. The keyword token is also put in returnAST as a leaf, though the callers shown use only
	 * the returned string.
	 */
	public final String  status() throws RecognitionException, TokenStreamException {
		String  statusValue;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST status_AST = null;
		statusValue = null;
		
		switch ( LA(1)) {
		case 25:
		{
			JTLAST tmp47_AST = null;
			tmp47_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp47_AST);
			match(25);
			statusValue =  "XRX_STATUS_ABORTED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 26:
		{
			JTLAST tmp48_AST = null;
			tmp48_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp48_AST);
			match(26);
			statusValue =  "XRX_STATUS_COMPLETED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 27:
		{
			JTLAST tmp49_AST = null;
			tmp49_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp49_AST);
			match(27);
			statusValue =  "XRX_STATUS_ERROR"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 28:
		{
			JTLAST tmp50_AST = null;
			tmp50_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp50_AST);
			match(28);
			statusValue =  "XRX_STATUS_IGNORED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 29:
		{
			JTLAST tmp51_AST = null;
			tmp51_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp51_AST);
			match(29);
			statusValue =  "XRX_STATUS_INITIALIZED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 30:
		{
			JTLAST tmp52_AST = null;
			tmp52_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp52_AST);
			match(30);
			statusValue =  "XRX_STATUS_INSTANTIATED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 31:
		{
			JTLAST tmp53_AST = null;
			tmp53_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp53_AST);
			match(31);
			statusValue =  "XRX_STATUS_MISC_FILING_ERROR"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 32:
		{
			JTLAST tmp54_AST = null;
			tmp54_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp54_AST);
			match(32);
			statusValue =  "XRX_STATUS_NONINSTANTIATED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 33:
		{
			JTLAST tmp55_AST = null;
			tmp55_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp55_AST);
			match(33);
			statusValue =  "XRX_STATUS_OVERRIDDEN"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 34:
		{
			JTLAST tmp56_AST = null;
			tmp56_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp56_AST);
			match(34);
			statusValue =  "XRX_STATUS_UNDETERMINED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 35:
		{
			JTLAST tmp57_AST = null;
			tmp57_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp57_AST);
			match(35);
			statusValue =  "XRX_STATUS_UNINITIALIZED"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 36:
		{
			JTLAST tmp58_AST = null;
			tmp58_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp58_AST);
			match(36);
			statusValue =  "XRX_STATUS_UNKNOWN"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		case 37:
		{
			JTLAST tmp59_AST = null;
			tmp59_AST = (JTLAST)astFactory.create(LT(1));
			astFactory.addASTChild(currentAST, tmp59_AST);
			match(37);
			statusValue =  "XRX_STATUS_WARNING"; status_AST = (JTLAST)currentAST.root;
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = status_AST;
		return statusValue;
	}
	
	public final void ref_Invocation_Instance() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST ref_Invocation_Instance_AST = null;
		Token  a = null;
		JTLAST a_AST = null;
		Token  b = null;
		JTLAST b_AST = null;
		Token  c = null;
		JTLAST c_AST = null;
		
		
		String     value2 = null;
		
		
		// Only the token texts are kept; the a, b and c nodes are built but not attached, since
		// one combined node replaces them.
		a = LT(1);
		a_AST = new JTLAST(a);
		match(IDENT);
		String value1 = a.getText();
		JTLAST tmp60_AST = null;
		tmp60_AST = (JTLAST)astFactory.create(LT(1));
		match(COLON);
		{
		switch ( LA(1)) {
		case IDENT:
		{
			b = LT(1);
			b_AST = new JTLAST(b);
			match(IDENT);
			value2 = b.getText();
			break;
		}
		case NUM_INT:
		{
			c = LT(1);
			c_AST = (JTLAST)astFactory.create(c);
			match(NUM_INT);
			value2 = c.getText();
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		ref_Invocation_Instance_AST = (JTLAST)currentAST.root;
		
		// Joins name and value with a colon; for example, tokens tray, :, 2 give a
		// REF_INVOCATION_INSTANCE node with text "tray:2".
		String ref_Value = value1 + ":" + value2;
		ref_Invocation_Instance_AST = (JTLAST)astFactory.create(REF_INVOCATION_INSTANCE,ref_Value);
		currentAST.root = ref_Invocation_Instance_AST;
		currentAST.child = ref_Invocation_Instance_AST!=null &&ref_Invocation_Instance_AST.getFirstChild()!=null ?
			ref_Invocation_Instance_AST.getFirstChild() : ref_Invocation_Instance_AST;
		currentAST.advanceChildToEnd();
		returnAST = ref_Invocation_Instance_AST;
	}
	
	public final void unquoted_String() throws RecognitionException, TokenStreamException {
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST unquoted_String_AST = null;
		Token  u3 = null;
		JTLAST u3_AST = null;
		
		String value1 = null;
		String value2 = null;
		String value3 = null;
		
		
		u3 = LT(1);
		u3_AST = new JTLAST(u3);
		match(IDENT);
		{
		switch ( LA(1)) {
		case AT:
		{
			JTLAST tmp61_AST = null;
			tmp61_AST = (JTLAST)astFactory.create(LT(1));
			match(AT);
			value1="@";
			break;
		}
		case DOT:
		{
			JTLAST tmp62_AST = null;
			tmp62_AST = (JTLAST)astFactory.create(LT(1));
			match(DOT);
			value1=".";
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		}
		{
		// _cnt50 requires at least one part, so value3 is never null when uString is built.
		int _cnt50=0;
		_loop50:
		do {
			if ((_tokenSet_4.member(LA(1)))) {
				value2=unquoted_String_Part();
				if ( value3 == null ) {value3 = value2;}
				else                  {value3 += value2;}
							
			}
			else {
				if ( _cnt50>=1 ) { break _loop50; } else {throw new NoViableAltException(LT(1), getFilename());}
			}
			
			_cnt50++;
		} while (true);
		}
		
		String uString = u3.getText() + value1 + value3;
		unquoted_String_AST = (JTLAST)astFactory.create(38, uString); // "unquoted_string"
		currentAST.root = unquoted_String_AST;
		currentAST.child = unquoted_String_AST!=null &&unquoted_String_AST.getFirstChild()!=null ?
			unquoted_String_AST.getFirstChild() : unquoted_String_AST;
		currentAST.advanceChildToEnd();
		returnAST = unquoted_String_AST;
	}
	
	/**
	 * Returns the text of one part: an IDENT or NUM_INT token's own text, or a literal "@" or "."
	 * for those tokens. It builds no node and leaves returnAST null, so only the returned string
	 * is used.
	 */
	public final String  unquoted_String_Part() throws RecognitionException, TokenStreamException {
		String  stringPiece;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST unquoted_String_Part_AST = null;
		Token  u1 = null;
		JTLAST u1_AST = null;
		Token  u2 = null;
		JTLAST u2_AST = null;
		
		stringPiece = null;
		
		
		switch ( LA(1)) {
		case IDENT:
		{
			u1 = LT(1);
			u1_AST = new JTLAST(u1);
			match(IDENT);
			stringPiece = u1.getText();
			break;
		}
		case NUM_INT:
		{
			u2 = LT(1);
			u2_AST = (JTLAST)astFactory.create(u2);
			match(NUM_INT);
			stringPiece = u2.getText();
			break;
		}
		case AT:
		{
			JTLAST tmp63_AST = null;
			tmp63_AST = (JTLAST)astFactory.create(LT(1));
			match(AT);
			stringPiece = "@";
			break;
		}
		case DOT:
		{
			JTLAST tmp64_AST = null;
			tmp64_AST = (JTLAST)astFactory.create(LT(1));
			match(DOT);
			stringPiece = ".";
			break;
		}
		default:
		{
			throw new NoViableAltException(LT(1), getFilename());
		}
		}
		returnAST = unquoted_String_Part_AST;
		return stringPiece;
	}
	
	/**
	 * Reads "/" followed by a NUM_INT or an IDENT, chosen by LA(2), and returns "/" plus that
	 * token's text; no node is built.
	 */
	public final String  struct_Value_Postfix() throws RecognitionException, TokenStreamException {
		String  value;
		
		returnAST = null;
		ASTPair currentAST = new ASTPair();
		JTLAST struct_Value_Postfix_AST = null;
		Token  s1 = null;
		JTLAST s1_AST = null;
		Token  s2 = null;
		JTLAST s2_AST = null;
		
		value = null;
		
		
		if ((LA(1)==DIV) && (LA(2)==NUM_INT)) {
			JTLAST tmp65_AST = null;
			tmp65_AST = (JTLAST)astFactory.create(LT(1));
			match(DIV);
			s1 = LT(1);
			s1_AST = (JTLAST)astFactory.create(s1);
			match(NUM_INT);
			value = "/" + s1.getText();
		}
		else if ((LA(1)==DIV) && (LA(2)==IDENT)) {
			JTLAST tmp66_AST = null;
			tmp66_AST = (JTLAST)astFactory.create(LT(1));
			match(DIV);
			s2 = LT(1);
			s2_AST = new JTLAST(s2);
			match(IDENT);
			value = "/" + s2.getText();
		}
		else {
			throw new NoViableAltException(LT(1), getFilename());
		}
		
		returnAST = struct_Value_Postfix_AST;
		return value;
	}
	
	
	/**
	 * Indexed by token type, so entry n is the display name of type n; entries in quotes are
	 * keywords, and the numeric types matched in the rules index into this table.
	 */
	public static final String[] _tokenNames = {
		"<0>",
		"EOF",
		"<2>",
		"NULL_TREE_LOOKAHEAD",
		"JTL_STATUS",
		"REF_INVOCATION_INSTANCE",
		"JTL_SECTION_NAME",
		"JTL_SECTION",
		"JTL_PROGRAM",
		"\"sidestoscan\"",
		"\"service\"",
		"\"doc_object\"",
		"\"description\"",
		"\"inputdocument\"",
		"\"outputdocument\"",
		"\"auxiliaryoutputdocument\"",
		"\"notificationdocument\"",
		"\"notificationsuppliers\"",
		"\"end\"",
		"\"ref_invocation\"",
		"\"enum_sided\"",
		"\"one_sided\"",
		"\"two_sided\"",
		"\"second_side_rotation\"",
		"\"one_twotwo\"",
		"\"xrx_status_aborted\"",
		"\"xrx_status_completed\"",
		"\"xrx_status_error\"",
		"\"xrx_status_ignored\"",
		"\"xrx_status_initialized\"",
		"\"xrx_status_instantiated\"",
		"\"xrx_status_misc_filing_error\"",
		"\"xrx_status_noninstantiated\"",
		"\"xrx_status_overridden\"",
		"\"xrx_status_undetermined\"",
		"\"xrx_status_uninitialized\"",
		"\"xrx_status_unknown\"",
		"\"xrx_status_warning\"",
		"\"unquoted_string\"",
		"\"struct_value\"",
		"\"attribute_specification\"",
		"\"simple_invocation\"",
		"\"userdata\"",
		"IDENT",
		"LBRACK",
		"RBRACK",
		"NUM_INT",
		"LCURLY",
		"RCURLY",
		"STAR",
		"SEMI",
		"ASSIGN",
		"COMMA",
		"LPAREN",
		"RPAREN",
		"COLON",
		"STRING_LITERAL",
		"AT",
		"DOT",
		"DIV",
		"QUESTION",
		"LNOT",
		"BNOT",
		"PLUS",
		"MINUS",
		"MOD",
		"BXOR",
		"BOR",
		"BAND",
		"GREATER",
		"LESS",
		"SQUOTE",
		"WS",
		"SL_COMMENT",
		"ESC",
		"VOCAB"
	};
	
	/**
	 * Each _tokenSet_N is a bit set over token types, with bit n set when type n is accepted, and
	 * each long covers 64 types. The rules use them as quick membership tests on LA(1) or LA(2) in
	 * loop and choice decisions.
	 */
	private static final long[] mk_tokenSet_0() {
		long[] data = { 219902325555200L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_0 = new BitSet(mk_tokenSet_0());
	private static final long[] mk_tokenSet_1() {
		long[] data = { 571746048016384L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_1 = new BitSet(mk_tokenSet_1());
	private static final long[] mk_tokenSet_2() {
		long[] data = { 72136758875127808L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_2 = new BitSet(mk_tokenSet_2());
	private static final long[] mk_tokenSet_3() {
		long[] data = { 437975063761780736L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_3 = new BitSet(mk_tokenSet_3());
	private static final long[] mk_tokenSet_4() {
		long[] data = { 432424729064767488L, 0L};
		return data;
	}
	public static final BitSet _tokenSet_4 = new BitSet(mk_tokenSet_4());
	
	}
