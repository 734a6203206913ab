/*
 * Gives each token and syntax-tree node type its own integer, so code that builds or walks the
 * tree can compare types by number. Values 1 and 3 match the end-of-input and null-tree-lookahead
 * codes that ANTLR fixes.
 */
package com.cymelia.docushare.common.watcher;

public interface JTLTokenTypes {
	int EOF=1;
	int NULL_TREE_LOOKAHEAD=3;
	/**
	 * Grammar-specific types start at 4, and 0 and 2 are never used here. Every value must stay
	 * unique, since changing a number changes which type a stored code means.
	 */
	int JTL_STATUS=4;
	int REF_INVOCATION_INSTANCE=5;
	int JTL_SECTION_NAME=6;
	int JTL_SECTION=7;
	int JTL_PROGRAM=8;
	int SIDES_TO_SCAN=9;
	int SERVICE=10;
	int DOC_OBJECT=11;
	int DESCRIPTION=12;
	int INPUT_DOCUMENT=13;
	int OUTPUT_DOCUMENT=14;
	int AUXILIARY_OUTPUT_DOCUMENT=15;
	int NOTIFICATION_DOCUMENT=16;
	int NOTIFICATION_SUPPLIERS=17;
	int END=18;
	int REF_INVOCATION=19;
	int ENUM_SIDED=20;
	int ONE_SIDED=21;
	int TWO_SIDED=22;
	int SECOND_SIDE_ROTATION=23;
	int ONE_TWOTWO=24;
	int XRX_STATUS_ABORTED=25;
	int XRX_STATUS_COMPLETED=26;
	int XRX_STATUS_ERROR=27;
	int XRX_STATUS_IGNORED=28;
	int XRX_STATUS_INITIALIZED=29;
	int XRX_STATUS_INSTANTIATED=30;
	int XRX_STATUS_MISC_FILING_ERROR=31;
	int XRX_STATUS_NONINSTANTIATED=32;
	int XRX_STATUS_OVERRIDDEN=33;
	int XRX_STATUS_UNDETERMINED=34;
	int XRX_STATUS_UNINITIALIZED=35;
	int XRX_STATUS_UNKNOWN=36;
	int XRX_STATUS_WARNING=37;
	/**
	 * From here on, the types cover literal values, punctuation, operators, whitespace and
	 * comments.
	 */
	int UNQUOTED_STRING=38;
	int STRUCT_VALUE=39;
	int ATTRIBUTE_SPECIFICATION=40;
	int SIMPLE_INVOCATION=41;
	int USERDATA=42;
	int IDENT=43;
	int LBRACK=44;
	int RBRACK=45;
	int NUM_INT=46;
	int LCURLY=47;
	int RCURLY=48;
	int STAR=49;
	int SEMI=50;
	int ASSIGN=51;
	int COMMA=52;
	int LPAREN=53;
	int RPAREN=54;
	int COLON=55;
	int STRING_LITERAL=56;
	int AT=57;
	int DOT=58;
	int DIV=59;
	int QUESTION=60;
	int LNOT=61;
	int BNOT=62;
	int PLUS=63;
	int MINUS=64;
	int MOD=65;
	int BXOR=66;
	int BOR=67;
	int BAND=68;
	int GREATER=69;
	int LESS=70;
	int SQUOTE=71;
	int WS=72;
	int SL_COMMENT=73;
	int ESC=74;
	/**
	 * At 75, this is the highest code in the set.
	 */
	int VOCAB=75;
}
