/*
 * Numbers each kind of node the attribute parser builds and gives it a name, using each id as an
 * index into jjtNodeName. Every node carries one of these ids, and DefaultVisitor switches on it
 * to pick a handler.
 */
package jp.co.beltelio.docushare.amber.vdf.parser;

/**
 * Fields of an interface are implicitly public, static and final, so any class can read these
 * constants or implement the interface to use them unqualified.
 */
public interface VDFAttributeParserTreeConstants
{
    /**
     * Ids run from 0 to 34 with no gaps, which matches the 35 entries of jjtNodeName.
     */
    int JJTCDATA =                        0;
    int JJTVOID =                         1;
    int JJTCONDITION =                    2;
    int JJTLITERAL =                      3;
    int JJTLOCALREFERENCE =               4;
    int JJTVIEWDEFREFERENCE =             5;
    int JJTREQUESTREFERENCE =             6;
    int JJTQUALIFIEDCONTEXTREFERENCE =    7;
    int JJTCONTEXTREFERENCE =             8;
    int JJTREFERENCESEQUENCE =            9;
    int JJTREFERENCESEGMENT =             10;
    int JJTARGUMENTEXPRESSIONLIST =       11;
    int JJTASSIGNMENTEXPRESSION =         12;
    int JJTIDENTIFIER =                   13;
    int JJTSTRING =                       14;
    int JJTOR =                           15;
    int JJTAND =                          16;
    int JJTNOT =                          17;
    int JJTCOMPARISON =                   18;
    int JJTINCHECK =                      19;
    /**
     * Ids 20 to 25 are the individual comparison operators, separate from the JJTCOMPARISON node
     * at 18.
     */
    int JJTLESS =                         20;
    int JJTGREATER =                      21;
    int JJTEQUAL =                        22;
    int JJTEQUALGREATER =                 23;
    int JJTEQUALLESS =                    24;
    int JJTNOTEQUAL =                     25;
    int JJTADD =                          26;
    int JJTSUB =                          27;
    int JJTMUL =                          28;
    int JJTDIV =                          29;
    int JJTMOD =                          30;
    int JJTMINUS =                        31;
    int JJTSTRJOIN =                      32;
    int JJTTUPLE =                        33;
    int JJTINTEGER =                      34;


    /**
     * Each name's position equals its id, so jjtNodeName[JJTOR] is jjtNodeName[15], which is "Or".
     * A new constant needs its name at the same index, or every later lookup shifts.
     */
    String[] jjtNodeName = {
        "CData",
        "void",
        "Condition",
        "Literal",
        "LocalReference",
        "ViewdefReference",
        "RequestReference",
        "QualifiedContextReference",
        "ContextReference",
        "ReferenceSequence",
        "ReferenceSegment",
        "ArgumentExpressionList",
        "AssignmentExpression",
        "Identifier",
        "String",
        "Or",
        "And",
        "Not",
        "comparison",
        "InCheck",
        "Less",
        "Greater",
        "Equal",
        "EqualGreater",
        "EqualLess",
        "NotEqual",
        "Add",
        "Sub",
        "Mul",
        "Div",
        "Mod",
        "Minus",
        "Strjoin",
        "tuple",
        "Integer",
    };
}
