/*
 * Recursive-descent parser for the expressions of VDF attributes and text. Each grammar rule is
 * one private method that reads characters through next, peek and peek2 and returns a SimpleNode.
 * Binary operators become left-nested trees because each loop folds its result into the left
 * operand. The three public entry points share one character stream, which ReInit points at new
 * text, so one instance parses one text at a time. Errors come as ParseExceptions naming the
 * character found and its column.
 */
package jp.co.beltelio.docushare.amber.vdf.parser;

/**
 * Parser of the expressions in VDF attribute values and texts. It builds a tree of SimpleNodes
 * (kinds in VDFAttributeParserTreeConstants) that EvaluatingVisitor interprets.
 *
 * <pre>
 * CDATA       := ( text | "$$" | "$" Reference | "${" Expression "}" )*
 * Reference   := "request:" Sequence            RequestReference
 *              | "local:" Sequence              LocalReference
 *              | "viewdef:" Name [":" Sequence] ViewdefReference
 *              | ":" [Sequence]                 QualifiedContextReference (the default object)
 *              | Sequence                       ContextReference (a variable, then its methods)
 * Sequence    := Segment (":" Segment)*         ReferenceSequence
 * Segment     := Identifier ["(" [Assignment ("," Assignment)*] ")"]
 * Assignment  := Identifier ["=" Expression]
 * Expression  := And (("or" | "||") And)*
 * And         := Not (("and" | "&amp;&amp;") Not)*
 * Not         := ("not" | "!") Not | Comparison
 * Comparison  := Sum [CompareOp Sum | "in" Primary]
 * CompareOp   := "&lt;" | "lt" | "&gt;" | "gt" | "==" | "=" | "eq" | "&gt;=" | "ge" | "&lt;=" | "le" | "!=" | "&lt;&gt;" | "ne"
 * Sum         := Product (("+" | "-") Product)*
 * Product     := Unary (("*" | "/" | "%") Unary)*
 * Unary       := "-" Unary | Primary
 * Primary     := Integer | String | "$" Reference | "${" Expression "}"
 *              | "(" Expression ("," Expression)* ")" | Reference
 * </pre>
 * A string is quoted with " or ' (backslash escapes the next character); within an expression
 * the "$" of a reference may be left out, as in "${request:config:cmd_base}". One parser is
 * reused: ReInit sets the text to parse next.
 */
public class VDFAttributeParser implements VDFAttributeParserTreeConstants {

    /**
     * readChar's -1 is taken as the end of the text.
     */
    private static final int EOF = -1;

    private SimpleCharStream input;

    public VDFAttributeParser(String s) {
        input = new SimpleCharStream(s);
    }

    /**
     * Handler calls this before each parseCDATA, since the elements and the handler share one
     * parser.
     */
    public void ReInit(String s) {
        input.ReInit(s);
    }

    // ================================================================
    // Entry points
    // ================================================================

    /**
     * Parses a text with embedded references: a CData node whose children are Literal nodes
     * (the plain text) and the nodes of the references and expressions.
     */
    public SimpleNode parseCDATA() throws ParseException {
        // For example, 'US$ 5 for $item:name$$' gives the Literal 'US$ 5 for ', a ContextReference
        // over item:name, and the Literal '$'.
        SimpleNode cdata = newNode(JJTCDATA);
        StringBuffer text = new StringBuffer();
        int c;
        while ((c = next()) != EOF) {
            if (c != '$') {
                text.append((char) c);
                continue;
            }
            int d = peek();
            if (d == '$') {
                // "$$" is a dollar sign
                next();
                text.append('$');
            }
            else if (d == '{' || d == ':' || isIdentifierStart(d)) {
                flushLiteral(cdata, text);
                cdata.addChild(dollar());
            }
            else {
                // a dollar sign that starts no reference, as in "US$ 5"
                text.append('$');
            }
        }
        // Text after the last reference becomes the final Literal; an empty text gives a CData
        // node with no children.
        flushLiteral(cdata, text);
        return cdata;
    }

    /**
     * Parses the condition of an if or elif: a Condition node over the expression.
     */
    public SimpleNode parseCondAttribute() throws ParseException {
        SimpleNode condition = newNode(JJTCONDITION);
        condition.addChild(expression());
        // Trailing text such as 'a == 1 b' is an error, not ignored.
        expectEnd();
        return condition;
    }

    /**
     * Parses the ref attribute of a with: a reference (or any expression) whose value becomes
     * the object of the scope.
     */
    public SimpleNode parseRefAttribute() throws ParseException {
        SimpleNode node = expression();
        expectEnd();
        return node;
    }

    // ================================================================
    // References
    // ================================================================

    /**
     * What follows a "$": a braced expression or a reference.
     */
    private SimpleNode dollar() throws ParseException {
        // Spaces are allowed before the closing brace, as in '${count + 1 }'.
        if (peek() == '{') {
            next();
            SimpleNode node = expression();
            skipSpaces();
            expect('}');
            return node;
        }
        return reference();
    }

    private SimpleNode reference() throws ParseException {
        // A leading ':' refers to the default object; '$:' alone gives the node with no children.
        if (peek() == ':') {
            next();
            SimpleNode node = newNode(JJTQUALIFIEDCONTEXTREFERENCE);
            if (isIdentifierStart(peek())) {
                node.addChild(sequence(identifier()));
            }
            return node;
        }
        String word = identifier();
        // The prefixes count only when followed by ':' and an identifier. 'request' alone, or
        // 'request:' before a space, is a context variable named request, and the colon stays
        // unread.
        if (peek() == ':' && isIdentifierStart(peek2())) {
            if (word.equals("request")) {
                next();
                return wrap(JJTREQUESTREFERENCE, sequence(identifier()));
            }
            if (word.equals("local")) {
                next();
                return wrap(JJTLOCALREFERENCE, sequence(identifier()));
            }
            if (word.equals("viewdef")) {
                next();
                // The first identifier after 'viewdef:' is the VDF name, kept as a bare
                // Identifier; 'viewdef:list:items' gives ViewdefReference(Identifier list,
                // ReferenceSequence(items)).
                SimpleNode node = wrap(JJTVIEWDEFREFERENCE, leaf(JJTIDENTIFIER, identifier()));
                if (peek() == ':' && isIdentifierStart(peek2())) {
                    next();
                    node.addChild(sequence(identifier()));
                }
                return node;
            }
        }
        return wrap(JJTCONTEXTREFERENCE, sequence(word));
    }

    /**
     * A reference sequence whose first identifier is already read.
     */
    private SimpleNode sequence(String first) throws ParseException {
        SimpleNode node = newNode(JJTREFERENCESEQUENCE);
        node.addChild(segment(first));
        // A ':' not followed by an identifier start ends the sequence and stays unread, so in the
        // text '$name: ok' the colon remains plain text.
        while (peek() == ':' && isIdentifierStart(peek2())) {
            next();
            node.addChild(segment(identifier()));
        }
        return node;
    }

    private SimpleNode segment(String name) throws ParseException {
        SimpleNode node = wrap(JJTREFERENCESEGMENT, leaf(JJTIDENTIFIER, name));
        // No space is allowed between the name and '('; in '$f (x)' the part ' (x)' stays plain
        // text.
        if (peek() == '(') {
            next();
            node.addChild(argumentList());
        }
        return node;
    }

    private SimpleNode argumentList() throws ParseException {
        SimpleNode list = newNode(JJTARGUMENTEXPRESSIONLIST);
        skipSpaces();
        // 'f()' gives an empty ArgumentExpressionList, unlike 'f', which has no list node at all.
        if (peek() == ')') {
            next();
            return list;
        }
        while (true) {
            skipSpaces();
            SimpleNode assignment = wrap(JJTASSIGNMENTEXPRESSION, leaf(JJTIDENTIFIER, identifier()));
            skipSpaces();
            // An argument without '=' has only its identifier; f(a, b=2) gives two assignments,
            // and the first has one child.
            if (peek() == '=') {
                next();
                assignment.addChild(expression());
                skipSpaces();
            }
            list.addChild(assignment);
            // Spaces after the argument were skipped above, so the next character must be ',' or
            // ')'; anything else, the end of text included, is an error.
            int c = next();
            if (c == ')') {
                return list;
            }
            if (c != ',') {
                throw unexpected(c, "\",\" or \")\"");
            }
        }
    }

    // ================================================================
    // Expressions
    // ================================================================

    private SimpleNode expression() throws ParseException {
        SimpleNode left = and();
        while (true) {
            skipSpaces();
            // 'a or b or c' becomes Or(Or(a, b), c).
            if (acceptWord("or") || accept("||")) {
                left = binary(JJTOR, left, and());
            }
            else {
                return left;
            }
        }
    }

    private SimpleNode and() throws ParseException {
        SimpleNode left = not();
        while (true) {
            skipSpaces();
            if (acceptWord("and") || accept("&&")) {
                left = binary(JJTAND, left, not());
            }
            else {
                return left;
            }
        }
    }

    private SimpleNode not() throws ParseException {
        skipSpaces();
        // '!' negates only when it does not start '!='. acceptWord keeps a name such as 'nothing'
        // from being read as 'not' followed by 'hing'.
        if (acceptWord("not") || (peek() == '!' && peek2() != '=' && accept("!"))) {
            return wrap(JJTNOT, not());
        }
        return comparison();
    }

    private SimpleNode comparison() throws ParseException {
        SimpleNode left = sum();
        skipSpaces();
        // The right side of 'in' is a single Primary, such as a parenthesised tuple in 'x in (1,
        // 2)'.
        if (acceptWord("in")) {
            return binary(JJTINCHECK, left, primary());
        }
        // Only one operator is taken, so in 'a < b < c' the second '<' is left unread for the
        // caller.
        int op = compareOperator();
        if (op < 0) {
            return left;
        }
        // The node has three children: the left side, an operator node with no children whose kind
        // is the operator, and the right side.
        SimpleNode node = newNode(JJTCOMPARISON);
        node.addChild(left);
        node.addChild(newNode(op));
        node.addChild(sum());
        return node;
    }

    private int compareOperator() {
        // Two-character operators are tried before their one-character prefixes, so '<=' and '<>'
        // are not read as '<'. Bare '=' comes last, so '==' is not read as two equals signs.
        if (accept("==") || acceptWord("eq")) {
            return JJTEQUAL;
        }
        if (accept("!=") || accept("<>") || acceptWord("ne")) {
            return JJTNOTEQUAL;
        }
        if (accept(">=") || acceptWord("ge")) {
            return JJTEQUALGREATER;
        }
        if (accept("<=") || acceptWord("le")) {
            return JJTEQUALLESS;
        }
        if (accept("<") || acceptWord("lt")) {
            return JJTLESS;
        }
        if (accept(">") || acceptWord("gt")) {
            return JJTGREATER;
        }
        if (accept("=")) {
            return JJTEQUAL;
        }
        return -1;
    }

    private SimpleNode sum() throws ParseException {
        SimpleNode left = product();
        while (true) {
            skipSpaces();
            if (accept("+")) {
                left = binary(JJTADD, left, product());
            }
            else if (accept("-")) {
                // 'a - b - c' becomes Sub(Sub(a, b), c).
                left = binary(JJTSUB, left, product());
            }
            else {
                return left;
            }
        }
    }

    private SimpleNode product() throws ParseException {
        SimpleNode left = unary();
        while (true) {
            skipSpaces();
            if (accept("*")) {
                left = binary(JJTMUL, left, unary());
            }
            else if (accept("/")) {
                left = binary(JJTDIV, left, unary());
            }
            else if (accept("%")) {
                left = binary(JJTMOD, left, unary());
            }
            else {
                return left;
            }
        }
    }

    private SimpleNode unary() throws ParseException {
        skipSpaces();
        if (accept("-")) {
            // Minus nests, so '--1' gives Minus(Minus(1)).
            return wrap(JJTMINUS, unary());
        }
        return primary();
    }

    private SimpleNode primary() throws ParseException {
        skipSpaces();
        int c = peek();
        if (c == '$') {
            next();
            int d = peek();
            // Inside an expression a '$' must start a reference; '$ 5' is an error here, unlike in
            // plain text.
            if (d != '{' && d != ':' && !isIdentifierStart(d)) {
                throw unexpected(d, "a reference");
            }
            return dollar();
        }
        if (c == '"' || c == '\'') {
            return leaf(JJTSTRING, quoted());
        }
        // Only unsigned digits are read; a negative number is a Minus node over an Integer.
        if (c >= '0' && c <= '9') {
            return integer();
        }
        if (c == '(') {
            next();
            SimpleNode first = expression();
            skipSpaces();
            // '(a)' only groups and returns the inner node with no wrapper; '(a, b)' gives a Tuple
            // with two children.
            if (peek() != ',') {
                expect(')');
                return first;
            }
            SimpleNode tuple = newNode(JJTTUPLE);
            tuple.addChild(first);
            while (true) {
                skipSpaces();
                int d = next();
                if (d == ')') {
                    return tuple;
                }
                if (d != ',') {
                    throw unexpected(d, "\",\" or \")\"");
                }
                tuple.addChild(expression());
            }
        }
        // A bare name in an expression is a reference; in the condition 'count > 0', count reads
        // as a ContextReference.
        if (isIdentifierStart(c) || c == ':') {
            // within an expression the "$" of a reference may be left out
            return reference();
        }
        throw unexpected(c, "a value");
    }

    private SimpleNode integer() throws ParseException {
        StringBuffer digits = new StringBuffer();
        // Integer.valueOf fails past 2147483647, so '2147483648' is reported as out of range.
        while (peek() >= '0' && peek() <= '9') {
            digits.append((char) next());
        }
        try {
            return leaf(JJTINTEGER, Integer.valueOf(digits.toString()));
        }
        catch (NumberFormatException e) {
            throw new ParseException("Integer out of range: " + digits + " at column " + column());
        }
    }

    private String quoted() throws ParseException {
        // The opening quote is consumed and only the same character closes the string; 'it\'s'
        // gives it's.
        int quote = next();
        StringBuffer text = new StringBuffer();
        while (true) {
            int c = next();
            if (c == EOF) {
                throw new ParseException("Unterminated string starting with " + (char) quote + text);
            }
            if (c == quote) {
                return text.toString();
            }
            // Backslash-n and backslash-t give a newline and a tab; any other escaped character is
            // taken as it is, so two backslashes give one.
            if (c == '\\') {
                c = next();
                if (c == EOF) {
                    throw new ParseException("Unterminated string starting with " + (char) quote + text);
                }
                if (c == 'n') {
                    c = '\n';
                }
                else if (c == 't') {
                    c = '\t';
                }
            }
            text.append((char) c);
        }
    }

    private String identifier() throws ParseException {
        int c = peek();
        if (!isIdentifierStart(c)) {
            throw unexpected(c, "an identifier");
        }
        StringBuffer name = new StringBuffer();
        // Letters, digits and '_' only, so in 'a.b' the name ends before the '.'.
        while (isIdentifierPart(peek())) {
            name.append((char) next());
        }
        return name.toString();
    }

    // ================================================================
    // Nodes
    // ================================================================

    private SimpleNode newNode(int id) {
        return new SimpleNode(this, id);
    }

    private SimpleNode leaf(int id, Object info) {
        SimpleNode node = newNode(id);
        node.setInfo(info);
        return node;
    }

    private SimpleNode wrap(int id, SimpleNode child) {
        SimpleNode node = newNode(id);
        node.addChild(child);
        return node;
    }

    private SimpleNode binary(int id, SimpleNode left, SimpleNode right) {
        SimpleNode node = wrap(id, left);
        node.addChild(right);
        return node;
    }

    private void flushLiteral(SimpleNode cdata, StringBuffer text) {
        if (text.length() > 0) {
            cdata.addChild(leaf(JJTLITERAL, text.toString()));
            text.setLength(0);
        }
    }

    // ================================================================
    // Characters
    // ================================================================

    private int next() {
        return input.readChar();
    }

    private int peek() {
        // Reading and backing up one leaves the position unchanged.
        int c = input.readChar();
        input.backup(1);
        return c;
    }

    private int peek2() {
        input.readChar();
        int c = input.readChar();
        input.backup(2);
        return c;
    }

    private void skipSpaces() {
        // (char) EOF is U+FFFF, which is not whitespace; the EOF test makes the end explicit.
        while (Character.isWhitespace((char) peek()) && peek() != EOF) {
            next();
        }
    }

    /**
     * Consumes the operator s if it comes next.
     */
    private boolean accept(String s) {
        int read = 0;
        // On a mismatch every character read so far, the mismatching one included, is backed up,
        // so a failed accept leaves the position unchanged.
        while (read < s.length()) {
            int c = input.readChar();
            read++;
            if (c != s.charAt(read - 1)) {
                input.backup(read);
                return false;
            }
        }
        return true;
    }

    /**
     * Consumes the keyword word if it comes next as a whole word.
     */
    private boolean acceptWord(String word) {
        if (!accept(word)) {
            return false;
        }
        // In 'order', 'or' matches, but 'd' follows, so the two characters are backed up and the
        // keyword is refused.
        if (isIdentifierPart(peek())) {
            input.backup(word.length());
            return false;
        }
        return true;
    }

    private void expect(char c) throws ParseException {
        int d = next();
        if (d != c) {
            throw unexpected(d, "\"" + c + "\"");
        }
    }

    private void expectEnd() throws ParseException {
        skipSpaces();
        int c = peek();
        if (c != EOF) {
            throw unexpected(c, "the end");
        }
    }

    private int column() {
        return input.bufpos + 1;
    }

    private ParseException unexpected(int c, String expected) {
        String found = (c == EOF) ? "<EOF>" : "\"" + (char) c + "\"";
        return new ParseException("Encountered " + found + " at column " + column()
                                  + ". Was expecting " + expected + ".");
    }

    private static boolean isIdentifierStart(int c) {
        // Character.isLetter accepts letters of any script, not only ASCII.
        return c != EOF && (Character.isLetter((char) c) || c == '_');
    }

    private static boolean isIdentifierPart(int c) {
        return c != EOF && (Character.isLetterOrDigit((char) c) || c == '_');
    }
}
