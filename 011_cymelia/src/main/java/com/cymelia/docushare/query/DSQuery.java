package com.cymelia.docushare.query;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.xml.datatype.Duration;

/**
 * Class to hold search query <p>
 *
 * To fully specify this search, call both a constructor as well as all
 * appropriate setter methods.<br> The constructors accept most parameters;
 * the federation scope and the space scope are only set through their
 * setter methods.
 *
 */
public class DSQuery implements Serializable {

    // Query Elements
    /**
     * the tree of boolean expressions making up the search
     */
    private DSQueryExp expression;

    /**
     * required select elements for the search.
     */
    private DSSelectSet selectSet;

    /**
     * the collections into which the search is scoped
     */
    private DSCollectionScope collectionScope;

    /**
     * the set of handle classes to qualify the search
     */
    private Set classScopes;

    /**
     * the sort specifications for the search results, in order
     */
    private Vector sortSpecs;

    /**
     * maximum number of hits wanted
     */
    private int limit;

    /**
     * the federation scope for this search
     */
    private DSFederationScope federationScope = null;

    /**
     * the space scope for this search
     */
    private DSSpaceScope spaceScope = null;

    // single value properties...
    /**
     * name for object's class name property
     */
    static public final String classname_prop = "classname";

    /**
     * name for object's content property
     */
    static public final String content_prop = "content";

    /**
     * name for object's handle property
     */
    static public final String handle_prop = "handle";

    /**
     * name for property owner.
     */
    static public final String owner_prop = "owner";

    /**
     * name for property 'modifiedBy'.
     */
    static public final String modified_by_prop = "modifiedBy";

    /**
     * name for property lockedBy.
     */
    static public final String locked_by_prop = "lockedBy";

    /**
     * no limit on the number of hits.
     */
    static public final int UNLIMITED = Integer.MAX_VALUE;

    /**
     * means "retrieve only the number of hits"
     */
    static public final int NO_HITS_WANTED = 0;

    // logical operator codes: 1 = NOT, 2 = AND, 3 = OR, 4 = ACCRUE

    /**
     * Convenience method for NOT expression.  <p>Turn the specified expression
     * into a NOT expression.  This is equivalent to creating a new DSLogicalExp
     * with the specified expression wrapped up inside.</p>
     *
     * @param exp the expression to wrap up into a logical NOT expression.
     */
    public static DSLogicalExp not(DSQueryExp exp) {
        // The logical operator codes used below are fixed as 1 NOT, 2 AND, 3 OR, 4 ACCRUE. The
        // print code in expressionTerms depends on these values.
        return new DSLogicalExp(1, new DSQueryExp[]{exp});
    }

    /**
     * Convenience method for AND expression.  <p>Create an AND expression
     * containing the specified two expressions.</p>
     */
    public static DSLogicalExp and(DSQueryExp exp1, DSQueryExp exp2) {
        return new DSLogicalExp(2, new DSQueryExp[]{exp1, exp2});
    }

    /**
     * Convenience method for AND expression.  <p>Create an AND expression
     * containing the specified expressions.</p>
     */
    public static DSLogicalExp and(DSQueryExp[] exps) {
        // The array is handed over as it is. More than two expressions builds a valid query but
        // cannot be turned into print terms.
        return new DSLogicalExp(2, exps);
    }

    /**
     * Convenience method for OR expression.  <p>Create an OR expression
     * containing the two specified expressions.</p>
     */
    public static DSLogicalExp or(DSQueryExp exp1, DSQueryExp exp2) {
        return new DSLogicalExp(3, new DSQueryExp[]{exp1, exp2});
    }

    /**
     * Convenience method for OR expression.  <p>Create an OR expression
     * containing the specified expressions.</p>
     */
    public static DSLogicalExp or(DSQueryExp[] exps) {
        return new DSLogicalExp(3, exps);
    }

    /**
     * Convenience method for ACCRUE expression.  <p>Create an ACCRUE
     * expression containing the specified expressions.</p>
     */
    public static DSLogicalExp accrue(DSQueryExp exp1, DSQueryExp exp2) {
        return new DSLogicalExp(4, new DSQueryExp[]{exp1, exp2});
    }

    /**
     * Convenience method for ACCRUE expression.  <p>Create an ACCRUE
     * expression containing the specified expressions.</p>
     */
    public static DSLogicalExp accrue(DSQueryExp[] exps) {
        return new DSLogicalExp(4, exps);
    }

    // comparison operator codes: 1 = EQ, 2 = NE, 3 = LT, 4 = LE, 5 = GT, 6 = GE

    /**
     * Convenience method for EQ expression <p>The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSNumberRelExp eq(String propname, int literal) {
        // The number relation codes 1 to 6 (EQ, NE, LT, LE, GT, GE) must match the tags chosen in
        // expressionTerms for numbers, dates and durations.
        return new DSNumberRelExp(1, propname, new Integer(literal));
    }

    /**
     * Convenience method NE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSNumberRelExp ne(String propname, int literal) {
        return new DSNumberRelExp(2, propname, new Integer(literal));
    }

    /**
     * Convenience method LT expression <p>The relation between the values of a
     * propertyname and a literal The relation is '<'</p>
     */
    public static DSNumberRelExp lt(String propname, int literal) {
        return new DSNumberRelExp(3, propname, new Integer(literal));
    }

    /**
     * Convenience method for LE expression <p>The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSNumberRelExp le(String propname, int literal) {
        return new DSNumberRelExp(4, propname, new Integer(literal));
    }

    /**
     * Convenience method for GT expression <p>The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSNumberRelExp gt(String propname, int literal) {
        return new DSNumberRelExp(5, propname, new Integer(literal));
    }

    /**
     * Convenience method GE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSNumberRelExp ge(String propname, int literal) {
        return new DSNumberRelExp(6, propname, new Integer(literal));
    }

    /**
     * Convenience method for EQ expression <p>The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSNumberRelExp eq(String propname, long literal) {
        return new DSNumberRelExp(1, propname, new Long(literal));
    }

    /**
     * Convenience method NE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSNumberRelExp ne(String propname, long literal) {
        return new DSNumberRelExp(2, propname, new Long(literal));
    }

    /**
     * Convenience method LT expression <p>The relation between the values of a
     * propertyname and a literal The relation is'<'</p>
     */
    public static DSNumberRelExp lt(String propname, long literal) {
        return new DSNumberRelExp(3, propname, new Long(literal));
    }

    /**
     * Convenience method for LE expression <p>The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSNumberRelExp le(String propname, long literal) {
        return new DSNumberRelExp(4, propname, new Long(literal));
    }

    /**
     * Convenience method for GT expression <p>The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSNumberRelExp gt(String propname, long literal) {
        return new DSNumberRelExp(5, propname, new Long(literal));
    }

    /**
     * Convenience method GE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSNumberRelExp ge(String propname, long literal) {
        return new DSNumberRelExp(6, propname, new Long(literal));
    }

    /**
     * Convenience method for EQ expression <p>The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSNumberRelExp eq(String propname, float literal) {
        return new DSNumberRelExp(1, propname, new Float(literal));
    }

    /**
     * Convenience method NE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSNumberRelExp ne(String propname, float literal) {
        return new DSNumberRelExp(2, propname, new Float(literal));
    }

    /**
     * Convenience method LT expression <p>The relation between the values of a
     * propertyname and a literal The relation is'<'</p>
     */
    public static DSNumberRelExp lt(String propname, float literal) {
        return new DSNumberRelExp(3, propname, new Float(literal));
    }

    /**
     * Convenience method for LE expression <p>The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSNumberRelExp le(String propname, float literal) {
        return new DSNumberRelExp(4, propname, new Float(literal));
    }

    /**
     * Convenience method for GT expression <p>The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSNumberRelExp gt(String propname, float literal) {
        return new DSNumberRelExp(5, propname, new Float(literal));
    }

    /**
     * Convenience method GE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSNumberRelExp ge(String propname, float literal) {
        return new DSNumberRelExp(6, propname, new Float(literal));
    }

    /**
     * Convenience method for EQ expression <p>The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSNumberRelExp eq(String propname, BigDecimal literal) {
        return new DSNumberRelExp(1, propname, literal);
    }

    /**
     * Convenience method NE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSNumberRelExp ne(String propname, BigDecimal literal) {
        return new DSNumberRelExp(2, propname, literal);
    }

    /**
     * Convenience method LT expression <p>The relation between the values of a
     * propertyname and a literal The relation is'<'</p>
     */
    public static DSNumberRelExp lt(String propname, BigDecimal literal) {
        return new DSNumberRelExp(3, propname, literal);
    }

    /**
     * Convenience method for LE expression <p>The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSNumberRelExp le(String propname, BigDecimal literal) {
        return new DSNumberRelExp(4, propname, literal);
    }

    /**
     * Convenience method for GT expression <p>The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSNumberRelExp gt(String propname, BigDecimal literal) {
        return new DSNumberRelExp(5, propname, literal);
    }

    /**
     * Convenience method GE expression <p>The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSNumberRelExp ge(String propname, BigDecimal literal) {
        return new DSNumberRelExp(6, propname, literal);
    }

    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSDateRelExp eq(String propname, Date dateLiteral) {
        return new DSDateRelExp(1, propname, dateLiteral);
    }

    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp eq(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(1, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method NE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSDateRelExp ne(String propname, Date dateLiteral) {
        return new DSDateRelExp(2, propname, dateLiteral);
    }

    /**
     * Convenience method NE expression<p> The relation between the values of a
     * propertyname and a literal. The relation is '!='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp ne(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(2, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method LT expression<p> The relation between the values of a
     * propertyname and a literal The relation is'<'</p>
     */
    public static DSDateRelExp lt(String propname, Date dateLiteral) {
        return new DSDateRelExp(3, propname, dateLiteral);
    }

    /**
     * Convenience method LT expression<p> The relation between the values of a
     * propertyname and a literal. The relation is'<'</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp lt(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(3, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method for LE expression<p> The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSDateRelExp le(String propname, Date dateLiteral) {
        return new DSDateRelExp(4, propname, dateLiteral);
    }

    /**
     * Convenience method for LE expression<p> The relation between the values
     * of a propertyname and a literal. The relation is '<='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp le(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(4, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method for GT expression<p> The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSDateRelExp gt(String propname, Date dateLiteral) {
        return new DSDateRelExp(5, propname, dateLiteral);
    }

    /**
     * Convenience method for GT expression<p> The relation between the values
     * of a propertyname and a literal. The relation is '>'</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp gt(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(5, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method GE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSDateRelExp ge(String propname, Date dateLiteral) {
        return new DSDateRelExp(6, propname, dateLiteral);
    }

    /**
     * Convenience method GE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDateRelExp ge(String propname, Date dateLiteral, int accurateTo) {
        return new DSDateRelExp(6, propname, dateLiteral, accurateTo);
    }

    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSDurationRelExp eq(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(1, propname, durationLiteral);
    }

    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp eq(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(1, propname, durationLiteral, accurateTo);
    }

    /**
     * Convenience method NE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '!='</p>
     */
    public static DSDurationRelExp ne(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(2, propname, durationLiteral);
    }

    /**
     * Convenience method NE expression<p> The relation between the values of a
     * propertyname and a literal. The relation is '!='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp ne(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(2, propname, durationLiteral, accurateTo);
    }

    /**
     * Convenience method LT expression<p> The relation between the values of a
     * propertyname and a literal The relation is'<'</p>
     */
    public static DSDurationRelExp lt(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(3, propname, durationLiteral);
    }

    /**
     * Convenience method LT expression<p> The relation between the values of a
     * propertyname and a literal. The relation is'<'</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp lt(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(3, propname, durationLiteral, accurateTo);
    }

    /**
     * Convenience method for LE expression<p> The relation between the values
     * of a propertyname and a literal The relation is '<='</p>
     */
    public static DSDurationRelExp le(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(4, propname, durationLiteral);
    }

    /**
     * Convenience method for LE expression<p> The relation between the values
     * of a propertyname and a literal. The relation is '<='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp le(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(4, propname, durationLiteral, accurateTo);
    }

    /**
     * Convenience method for GT expression<p> The relation between the values
     * of a propertyname and a literal The relation is '>'</p>
     */
    public static DSDurationRelExp gt(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(5, propname, durationLiteral);
    }

    /**
     * Convenience method for GT expression<p> The relation between the values
     * of a propertyname and a literal. The relation is '>'</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp gt(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(5, propname, durationLiteral, accurateTo);
    }

    /**
     * Convenience method GE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     */
    public static DSDurationRelExp ge(String propname, Duration durationLiteral) {
        return new DSDurationRelExp(6, propname, durationLiteral);
    }

    /**
     * Convenience method GE expression<p> The relation between the values of a
     * propertyname and a literal The relation is '>='</p>
     *
     * @param accurateTo - the accuracy of the comparison.
     */
    public static DSDurationRelExp ge(String propname, Duration durationLiteral, int accurateTo) {
        return new DSDurationRelExp(6, propname, durationLiteral, accurateTo);
    }

    /* -- Boolean Relational Expressions -- */
    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSBooleanRelExp eq(String propname, boolean literal) {
        return new DSBooleanRelExp(1, propname, literal);
    }

    /**
     * Convenience method for EQ expression<p> The relation between the values
     * of a propertyname and a literal The relation is '='</p>
     */
    public static DSBooleanRelExp eq(String propname, Boolean literal) {
        return new DSBooleanRelExp(1, propname, literal);
    }

    /**
     * Convenience method for NE expression<p> The relation between the values
     * of a propertyname and a literal The relation is '!='</p>
     */
    public static DSBooleanRelExp ne(String propname, boolean literal) {
        return new DSBooleanRelExp(2, propname, literal);
    }

    /**
     * Convenience method for NE expression<p> The relation between the values
     * of a propertyname and a literal The relation is '!='</p>
     */
    public static DSBooleanRelExp ne(String propname, Boolean literal) {
        return new DSBooleanRelExp(2, propname, literal);
    }

    /* -- Text Match Expressions -- */
    // text match operator codes: 1 = CONTAINS, 2 = MATCHES, 3 = IN, 4 = STRING
    // simple word operator codes: 1 = STEM, 2 = EXACT, 3 = EXACTCASE, 4 = THESAURUS, 5 = SOUNDEX, 6 = TYPO

    /**
     * Convenience method for CONTAINS_EXP <p>Matches all objects whose text
     * contains a match for this word.</p>
     */
    public static DSTextMatchExp contains(String word) {
        DSTextPatternExp exp = new DSTextSimpleExp(1, word);
        // A null property name makes the match apply to the whole object's text. It prints as
        // ANY_PART.
        return new DSTextMatchExp(1, null, exp);
    }

    /**
     * Convenience method for CONTAINS_EXP <p>Matches all objects whose text
     * contains a match for this text pattern expression.</p>
     */
    public static DSTextMatchExp contains(DSTextPatternExp pattern) {
        return new DSTextMatchExp(1, null, pattern);
    }

    /**
     * Convenience method for CONTAINS_EXP <p>Matches all objects whose
     * propname text contains a match for this word.</p>
     */
    public static DSTextMatchExp contains(String propname, String word) {
        DSTextPatternExp exp = new DSTextSimpleExp(1, word);
        return new DSTextMatchExp(1, propname, exp);
    }

    /**
     * Convenience method for CONTAINS_EXP <p>Matches all objects whose
     * propname text contains a match for this text pattern expression.</p>
     */
    public static DSTextMatchExp contains(String propname, DSTextPatternExp pattern) {
        return new DSTextMatchExp(1, propname, pattern);
    }

    /**
     * Convenience method for STRING_EXP <p>Matches all objects whose text
     * equals this text.</p>
     */
    public static DSTextMatchExp string(String propname, String word) {
        DSTextPatternExp exp = new DSTextSimpleExp(1, word);
        // STRING (code 4) is built over a stem word (simple code 1), the same as contains.
        return new DSTextMatchExp(4, propname, exp);
    }

    /**
     * Convenience method for STRING_EXP <p>Matches all objects whose text
     * equals this text pattern expression.</p>
     */
    public static DSTextMatchExp string(String propname, DSTextPatternExp pattern) {
        return new DSTextMatchExp(4, propname, pattern);
    }

    /**
     * Convenience method for MATCHES_EXP <p>Matches all objects whose text
     * equals this text exactly</p>
     */
    public static DSTextMatchExp matches(String propname, String word) {
        // The word operator 0 is outside the listed simple word codes 1 to 6. matches and in use
        // it, while contains and string use stem (1).
        DSTextPatternExp exp = new DSTextSimpleExp(0, word);
        return new DSTextMatchExp(2, propname, exp);
    }

    /**
     * Convenience method for MATCHES_EXP <p>Matches all objects whose text
     * equals this text pattern expression exactly.</p>
     */
    public static DSTextMatchExp matches(String propname, DSTextPatternExp pattern) {
        return new DSTextMatchExp(2, propname, pattern);
    }

    /**
     * Convenience method for IN_EXP <p>Matches all objects whose text contains
     * a match for this word.</p>
     */
    public static DSTextMatchExp in(String propname, String word) {
        DSTextPatternExp exp = new DSTextSimpleExp(0, word);
        return new DSTextMatchExp(3, propname, exp);
    }

    /**
     * Convenience method for IN_EXP <p>Matches all objects whose text contains
     * a match for this text pattern expression. </p>
     */
    public static DSTextMatchExp in(String propname, DSTextPatternExp pattern) {
        return new DSTextMatchExp(3, propname, pattern);
    }

    // proximity operator codes: 1 = PHRASE, 2 = SENTENCE, 3 = PARAGRAPH, 4 = NEAR

    /**
     * Convenience method for PHRASE_EXP with a stem word operator <p>Matches
     * all objects that contain words that match the specified words occurring
     * contiguously in the same order.</p>
     */
    public static DSTextProximityExp phrase(String[] words) {
        // Each word becomes a stem pattern, in the order given. A null array throws
        // NullPointerException, and an empty array gives a proximity expression with no patterns.
        DSTextPatternExp pattern[] = new DSTextPatternExp[words.length];
        int i;
        for (i = 0; i < words.length; i++) {
            pattern[i] = new DSTextSimpleExp(1, words[i]);
        }
        return new DSTextProximityExp(1, pattern);
    }

    /**
     * Convenience method for SENTENCE_EXP with a stem word operator <p>
     * Matches all objects that contain words that match the specified words
     * occurring in the same sentence.</p>
     */
    public static DSTextProximityExp sentence(String[] words) {
        DSTextPatternExp pattern[] = new DSTextPatternExp[words.length];
        int i;
        for (i = 0; i < words.length; i++) {
            pattern[i] = new DSTextSimpleExp(1, words[i]);
        }
        return new DSTextProximityExp(2, pattern);
    }

    /**
     * Convenience method for PARAGRAPH_EXP with a stem word operator <p>
     * Matches all objects that contain words that match the specified words
     * occurring in the same paragraph.</p>
     */
    public static DSTextProximityExp paragraph(String[] words) {
        DSTextPatternExp pattern[] = new DSTextPatternExp[words.length];
        int i;
        for (i = 0; i < words.length; i++) {
            pattern[i] = new DSTextSimpleExp(1, words[i]);
        }
        return new DSTextProximityExp(3, pattern);
    }

    /**
     * Convenience method for NEAR_EXP with a stem word operator <p>Matches
     * all objects that contain words that match the specified words occurring
     * near each other.</p>
     */
    public static DSTextProximityExp near(String[] words) {
        DSTextPatternExp pattern[] = new DSTextPatternExp[words.length];
        int i;
        for (i = 0; i < words.length; i++) {
            pattern[i] = new DSTextSimpleExp(1, words[i]);
        }
        return new DSTextProximityExp(4, pattern);
    }

    /**
     * Convenience method for NEAR_EXP with a stem word operator <p>Matches
     * all objects that contain words that match the specified words occurring
     * within the same N words of each other.</p>
     */
    public static DSTextProximityExp near(String[] words, int N) {
        DSTextPatternExp pattern[] = new DSTextPatternExp[words.length];
        int i;
        for (i = 0; i < words.length; i++) {
            pattern[i] = new DSTextSimpleExp(1, words[i]);
        }
        // N is passed through without range checks.
        return new DSTextProximityExp(4, pattern, N);
    }

    /**
     * Convenience method for PHRASE_EXP <p>Matches all objects that contain
     * words that match the specified words occurring contiguously in the same
     * order.</p>
     */
    public static DSTextProximityExp phrase(DSTextPatternExp pattern[]) {
        return new DSTextProximityExp(1, pattern);
    }

    /**
     * Convenience method for SENTENCE_EXP <p>Matches all objects that contain
     * words that match the specified words occurring in the same
     * sentence.</p>
     */
    public static DSTextProximityExp sentence(DSTextPatternExp pattern[]) {
        return new DSTextProximityExp(2, pattern);
    }

    /**
     * Convenience method for PARAGRAPH_EXP <p>Matches all objects that contain
     * words that match the specified words occurring in the same
     * paragraph.</p>
     */
    public static DSTextProximityExp paragraph(DSTextPatternExp pattern[]) {
        return new DSTextProximityExp(3, pattern);
    }

    /**
     * Convenience method for NEAR_EXP <p>Matches all objects that contain words
     * that match the specified words occurring near each other.</p>
     */
    public static DSTextProximityExp near(DSTextPatternExp pattern[]) {
        return new DSTextProximityExp(4, pattern);
    }

    /**
     * Convenience method for NEAR_EXP <p>Matches all objects that contain words
     * that match the specified words occurring within the same N words of each
     * other.</p>
     */
    public static DSTextProximityExp near(DSTextPatternExp pattern[], int N) {
        return new DSTextProximityExp(4, pattern, N);
    }

    /**
     * Convenience method for STEM_EXP <p>Matches objects that contain the
     * specified word using the stem algorithm.</p>
     */
    public static DSTextSimpleExp stem(String word) {
        return new DSTextSimpleExp(1, word);
    }

    /**
     * Convenience method for EXACT_EXP <p>Matches objects that contain the
     * specified word, ignoring case and diacritics, but not using the stem
     * algorithm.</p>
     */
    public static DSTextPatternExp exact(String word) {
        return new DSTextSimpleExp(2, word);
    }

    /**
     * Convenience method for EXACTCASE_EXP <p>Matches objects that contain the
     * specified word, using case and diacritics, but not using the stem
     * algorithm.</p>
     */
    public static DSTextPatternExp exactcase(String word) {
        return new DSTextSimpleExp(3, word);
    }

    /**
     * Convenience method for THESAURUS_EXP <p>Matches objects that contain the
     * specified word by expanding the query to include synonyms in a thesaurus.
     * </p>
     */
    public static DSTextPatternExp thesaurus(String word) {
        return new DSTextSimpleExp(4, word);
    }

    /**
     * Convenience method for SOUNDEX_EXP <p>Matches objects that contain words
     * similar to the specified word using the SOUNDEX algorithm.</p>
     */
    public static DSTextPatternExp soundex(String word) {
        return new DSTextSimpleExp(5, word);
    }

    /**
     * Convenience method for TYPO_EXP <p>Matches objects that contain words
     * that match words within a small edit distance of the specified word.</p>
     */
    public static DSTextPatternExp typo(String word) {
        return new DSTextSimpleExp(6, word);
    }

    /**
     * Convenience method for TYPO_EXP <p>Matches objects that contain words
     * that match words within errdist edit distance of the specified
     * word.</p>
     *
     * @param  errdist  error distance.
     */
    public static DSTextPatternExp typo(String word, int errdist) {
        // errdist is passed through without range checks.
        return new DSTextSimpleExp(6, word, errdist);
    }

    /**
     * Convenience method for DSTextLikeExp <p>Add a LIKE statement to the
     * query expression tree.</p>
     */
    public static DSTextLikeExp like(int connector, int type, String pattern) throws DSException {
        // The connector, type and range are checked, if at all, by DSTextLikeData, which may throw
        // DSException. That exception is passed on unchanged.
        DSTextLikeData data = new DSTextLikeData(connector, type, pattern);
        return new DSTextLikeExp(data);
    }

    /**
     * Convenience method for DSTextLikeExp <p>Add a LIKE statement to the
     * query expression tree.</p>
     */
    public static DSTextLikeExp like(int connector, int type, String pattern, int start, int len) throws DSException {
        DSTextLikeData data = new DSTextLikeData(connector, type, pattern, start, len);
        return new DSTextLikeExp(data);
    } //--CONSTRUCTORS--

	/*
     * Initialize a DSQuery object with no fields filled in.
     */

    public DSQuery() {
        this((DSQueryExp) null);
    }

    /*
     * Initialize a DSQuery object from one field, with an unlimited number of hits.
     */

    public DSQuery(DSQueryExp expression) {
        // Unlimited hits is expressed as Integer.MAX_VALUE, which is the same value as UNLIMITED.
        this(expression, null, (DSCollectionScope) null, (String[]) null, (DSSortSpec[]) null, Integer.MAX_VALUE);
    }

    /*
     * Initialize a DSQuery object with a single collection, class and sort specification.
     *
     * @param  classscope  the name of a class, or null for 'any'
     * @param  sortspec  a DSSortSpec specification or null for none
     * @param limit can be DSQuery.UNLIMITED or a non-negative integer
     */

    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSHandle scope, String classscope, String sortspec, int limit) {
        // A single handle becomes a collection scope with the flag set to true. A single sort
        // string is parsed by the DSSortSpec constructor, so a bad string fails there before any
        // field is set.
        this(expression, selects, scope == null ? null : new DSCollectionScope(new DSHandle[]{scope}, true), classscope == null ? null : new String[]{classscope}, sortspec == null ? null : new DSSortSpec[]{new DSSortSpec(sortspec)}, limit);
    }

    /*
     * Initialize a DSQuery object with a single collection, class and sort specification,
     * with an unlimited number of hits.
     *
     * @param  classscope  the name of a class, or null for 'any'
     * @param  sortspec  a DSSortSpec specification or null for none
     */

    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSHandle scope, String classscope, String sortspec) {
        this(expression, selects, scope == null ? null : new DSCollectionScope(new DSHandle[]{scope}, true), classscope == null ? null : new String[]{classscope}, sortspec == null ? null : new DSSortSpec[]{new DSSortSpec(sortspec)}, Integer.MAX_VALUE);
    }

    /*
     * Initialize a DSQuery object with a collection scope, a single class and a single sort specification.
     *
     * @param  classscope  the name of a class, or null for 'any'
     * @param  sortspec  a DSSortSpec or null for none
     * @param limit can be DSQuery.UNLIMITED or a non-negative integer
     */

    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSCollectionScope collscope, String classscope, DSSortSpec sortspec, int limit) {
        // The collscope ternary returns collscope in both branches, so the argument is passed
        // through unchanged.
        this(expression, selects, collscope == null ? null : collscope, classscope == null ? null : new String[]{classscope}, sortspec == null ? null : new DSSortSpec[]{sortspec}, limit);
    }

    /*
     * Initialize a DSQuery object with a collection scope, a single class and a single sort specification,
     * with an unlimited number of hits.
     *
     * @param  classscope  the name of a class, or null for 'any'
     */

    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSCollectionScope collscope, String classscope, DSSortSpec sortspec) {
        this(expression,
                selects,
                collscope == null ? null : collscope,
                classscope == null ? null : new String[]{classscope},
                sortspec == null ? null : new DSSortSpec[]{sortspec},
                Integer.MAX_VALUE);
    }

    /*
     * Initialize a DSQuery object from all fields
     */
    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSCollectionScope collscope, String[] classscopes, DSSortSpec[] sortspecs, int limit) {
        // Negative limits are refused. UNLIMITED equals Integer.MAX_VALUE, so the first test adds
        // nothing, and every non-negative int is accepted.
        if (limit != UNLIMITED && limit < 0) {
            throw new IllegalArgumentException("invalid limit: " + limit);
        }
        this.expression = expression;
        this.selectSet = selects;
        this.collectionScope = null;
        this.classScopes = new HashSet();
        this.sortSpecs = new Vector(1);
        this.limit = limit;
        // The null assignment above is immediately replaced. The scope is held by reference and
        // not copied, so later changes to collscope show through this query.
        this.collectionScope = collscope;
        // Class names go into a HashSet, so duplicates collapse and the original order is lost. A
        // null entry is stored as a null element.
        if (classscopes != null) {
            int i = 0;
            while (i < classscopes.length) {
                this.classScopes.add(classscopes[i]);
                i++;
            }
        }
        // Sort specs keep their order because the first one added sorts first. Duplicates are kept
        // here, unlike class scopes.
        if (sortspecs != null) {
            int i = 0;
            while (i < sortspecs.length) {
                this.sortSpecs.add(sortspecs[i]);
                i++;
            }
        }
    }

    /*
     * Initialize a DSQuery object from most fields, with an unlimited number of hits.
     */
    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSCollectionScope collscope, String[] classscopes, DSSortSpec[] sortspecs) {
        // This overload and the matching link-scope overload skip the limit check because they
        // always use UNLIMITED.
        this.expression = expression;
        this.selectSet = selects;
        this.collectionScope = null;
        this.classScopes = new HashSet();
        this.sortSpecs = new Vector(1);
        this.limit = Integer.MAX_VALUE;
        this.collectionScope = collscope;
        if (classscopes != null) {
            int i = 0;
            while (i < classscopes.length) {
                this.classScopes.add(classscopes[i]);
                i++;
            }
        }
        if (sortspecs != null) {
            int i = 0;
            while (i < sortspecs.length) {
                this.sortSpecs.add(sortspecs[i]);
                i++;
            }
        }
    }

    /*
     * Initialize a DSQuery object from all fields
     */
    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSLinkScope linkscope, String[] classscopes, DSSortSpec[] sortspecs, int limit) {
        if (limit != UNLIMITED && limit < 0) {
            throw new IllegalArgumentException("invalid limit: " + limit);
        }
        this.expression = expression;
        this.selectSet = selects;
        this.collectionScope = null;
        this.classScopes = new HashSet();
        this.sortSpecs = new Vector(1);
        this.limit = limit;
        // A link scope is stored in the same field as a collection scope. Getters and addLinkScope
        // treat both kinds through that one field.
        this.collectionScope = linkscope;
        if (classscopes != null) {
            int i = 0;
            while (i < classscopes.length) {
                this.classScopes.add(classscopes[i]);
                i++;
            }
        }
        if (sortspecs != null) {
            int i = 0;
            while (i < sortspecs.length) {
                this.sortSpecs.add(sortspecs[i]);
                i++;
            }
        }
    }

    /*
     * Initialize a DSQuery object from most fields, with an unlimited number of hits.
     */
    public DSQuery(DSQueryExp expression, DSSelectSet selects, DSLinkScope linkscope, String[] classscopes, DSSortSpec[] sortspecs) {
        this.expression = expression;
        this.selectSet = selects;
        this.collectionScope = null;
        this.classScopes = new HashSet();
        this.sortSpecs = new Vector(1);
        this.limit = Integer.MAX_VALUE;
        this.collectionScope = linkscope;
        if (classscopes != null) {
            int i = 0;
            while (i < classscopes.length) {
                this.classScopes.add(classscopes[i]);
                i++;
            }
        }
        if (sortspecs != null) {
            int i = 0;
            while (i < sortspecs.length) {
                this.sortSpecs.add(sortspecs[i]);
                i++;
            }
        }
    }

	/*
     * Getter and setter methods
	 */

    /**
     * Gets the expression attribute of the DSQuery object
     *
     * @return expression The query expression
     */
    public DSQueryExp getExpression() {
        return expression;
    }

    /**
     * Sets the expression attribute of the DSQuery object
     *
     * @param  newval  The new query expression
     */
    public void setExpression(DSQueryExp newval) {
        expression = newval;
    }

    /**
     * Gets the selectSet attribute of the DSQuery object
     *
     * @return selectSet The Select specification
     */
    public DSSelectSet getSelectSet() {
        return selectSet;
    }

    /**
     * Sets the selectSet attribute of the DSQuery object
     *
     * @param  newval  The new Select specification
     */
    public void setSelectSet(DSSelectSet newval) {
        selectSet = newval;
    }

    /**
     * Gets the collectionScope attribute of the DSQuery object
     *
     * @return collectionScope The containing collection scope
     */
    public DSCollectionScope getCollectionScope() {
        return collectionScope;
    }


    /*
	 * Sets the collectionScope attribute of the DSQuery object.<br> 
	 * Set a collection restriction in the query. <br>
	 * The previous scope, if any, will be replaced.
	 *
	 * @param  newval  The new containing collection scope
	 * @return boolean true if there was no previous scope
	 */

    public boolean setCollectionScope(DSCollectionScope newval) {

        // The result is computed before the assignment so it reflects the old scope. Passing null
        // clears the scope and still reports whether one had been set.
        boolean ret = (collectionScope == null);
        collectionScope = newval;
        return (ret);
    }


    /*
	 * Adds a collection scope to the collectionScope attribute of the DSQuery object.<br>
	 * Use this method with care ! <br>
	 * The new scope is used in addition to the current one, if any.
	 * Notice: collectionScope and linkScope share the same property
	 *
	 * @param collectionScope The new containing collection scope
	 * @return boolean true if there was no previous scope
	 */

    public boolean addCollectionScope(DSCollectionScope collectionScope) {
        // A collection scope is rewritten as a link scope over the two containment link types.
        // This way it can merge with whatever scope is already set. Passing null throws
        // NullPointerException here.
        return (addLinkScope
                (new DSLinkScope(collectionScope.getCollections(),
                        new String[]{"containment", "draftContainment"},
                        collectionScope.allAncestors())));
    }


    /*
	 * Adds a link scope to the collectionScope attribute of the DSQuery object.<br>
	 * Use this method with care ! <br>
	 * The new link scope is used in addition to the current one, if any.
	 * Notice: collectionScope and linkScope share the same property
	 *
	 * @param linkscope The new link scope
	 * @return boolean true if there was no previous scope
	 */

    public boolean addLinkScope(DSLinkScope linkscope) {

        boolean ret = (collectionScope == null);
        // With no current scope the argument is stored as it is. Its link types are not defaulted
        // and its null handles are not filtered, unlike the merge path below.
        if (ret) {
            // current scope is null
            collectionScope = linkscope;
            return (ret);
        }

        DSHandle[] handles;
        DSHandle[] newhandles;
        HashSet htemp = new HashSet();
        HashSet ltemp = new HashSet();

        handles = collectionScope.getCollections();
        String[] linktypes = collectionScope.getLinkTypes();

        int i;
        for (i = 0; i < handles.length; i++) {
            htemp.add(handles[i]);
        }

        if (linktypes != null) {
            for (i = 0; i < linktypes.length; i++) {
                ltemp.add(linktypes[i]);
            }
        }

        newhandles = linkscope.getCollections();
        linktypes = linkscope.getLinkTypes();
        // A new link scope with no usable link types is read as plain containment: a missing or
        // empty array, or a null first entry, means "containment" and "draftContainment". Only the
        // first entry is tested for null. A null at a later index is still added to the set.
        if (linktypes == null || linktypes.length == 0
                || linktypes[0] == null) {
            linktypes = new String[2];
            linktypes[0] = "containment";
            linktypes[1] = "draftContainment";
        }

        for (i = 0; i < newhandles.length; i++) {
            // Null handles in the new scope are dropped. Handles already in the current scope are
            // copied without this check.
            if (newhandles[i] != null) {
                htemp.add(newhandles[i]);
            }
        }

        for (i = 0; i < linktypes.length; i++) {
            ltemp.add(linktypes[i]);
        }

        // The merge is a set union of handles and of link types, so duplicates collapse and order
        // is not kept. The allAncestors flag comes from the new scope only and replaces the
        // current one. The result is always a DSLinkScope, even when the current scope was a plain
        // collection scope.
        collectionScope = new DSLinkScope((DSHandle[]) htemp.toArray(new DSHandle[htemp.size()]),
                (String[]) ltemp.toArray(new String[ltemp.size()]),
                linkscope.allAncestors());

        // Here ret is always false, because the null case returned early. The return value reports
        // only whether a scope already existed.
        return (ret);
    }


    /**
     * Gets the classScopes attribute of the DSQuery object
     *
     * @return classScopes The set of names of DSObject classes that the search
     * is scoped to
     */
    public String[] getClassScopes() {
        // Returns a fresh array on every call, so changing it does not alter the query's scopes.
        // The order is whatever the HashSet iteration gives.
        return (String[]) classScopes.
                toArray(new String[classScopes.size()]);

    }

    /**
     * Add the specified classScope to the set of classes that the search is
     * limited to
     *
     * @param  newval  A new classScope To add
     * @return true if this set did not already contain the specified element
     */
    public boolean addClassScope(String newval) {
        return classScopes.add(newval);
    }

    /**
     * Removes a classScope from the set of classes that the search is scoped
     * to, if it is present
     *
     * @param  classScope  The DSObject class, or 'null' for any
     * @return true if this set did contain the specified element
     */
    public boolean removeClassScope(String classScope) {
        return classScopes.remove(classScope);
    }

    /**
     * Gets the federationScope attribute of the DSQuery object
     *
     * @return federationScope The federation scope
     */
    public DSFederationScope getFederationScope() {
        return federationScope;
    }

    /**
     * Sets the federationScope attribute of the DSQuery object
     *
     * @param  newval  The new federation scope
     */
    public void setFederationScope(DSFederationScope newval) {
        federationScope = newval;
    }

    /**
     * Gets the spaceScope attribute of the DSQuery object
     *
     * @return spaceScope The space scope
     */
    public DSSpaceScope getSpaceScope() {
        return spaceScope;
    }

    /**
     * Sets the spaceScope attribute of the DSQuery object
     *
     * @param  newval  The new space scope
     */
    public void setSpaceScope(DSSpaceScope newval) {
        spaceScope = newval;
    }

    /**
     * Gets the array of DSSortSpec's which specify the ordering of the hit set.
     *
     * @return sortSpecs The result sort specifications
     */
    public DSSortSpec[] getSortSpecs() {
        // A fresh array in sort priority order. Changes to the array do not affect the query.
        return (DSSortSpec[]) sortSpecs.
                toArray(new DSSortSpec[sortSpecs.size()]);

    }

    /**
     * Add the specified DSSortSpec for the set of fields that the search
     * results are sorted by
     *
     * @param  newval  The new result sort specification
     * @return true if the specification was added
     */
    public boolean addSortSpec(DSSortSpec newval) {
        return sortSpecs.add(newval);
    }

	/*
	 * Removes a DSSortSpec from the set of fields that the search results are sorted by, if present
	 *
	 * @param  newval  The result sort specification to be removed
	 * @return true if this set did contain the specified element
	 */

    public boolean removeSortSpec(DSSortSpec newval) {
        // Removes only the first spec equal to the argument. Any duplicates added earlier remain.
        return sortSpecs.remove(newval);
    }


    /**
     * Gets whether the number of matching objects is presently unlimited.
     *
     * @return The unlimited value
     */
    public boolean isUnlimited() {
        // A limit explicitly set to Integer.MAX_VALUE also reports as unlimited, because the two
        // values are the same.
        return (limit == UNLIMITED);
    }

    /**
     * Gets the maximum limit on the number of matched objects.
     *
     * @return limit The maximum number of objects returned.
     */
    public int getLimit() {
        return limit;
    }


    /*
	 * Sets the maximum limit on the number of matched objects.
	 *
	 * @param newval new limit;
	 */

    public void setLimit(int newval) {

        // Same rule as the constructors: any non-negative value or UNLIMITED is accepted.
        // NO_HITS_WANTED (0) is valid and asks only for the count.
        if (newval != UNLIMITED && newval < 0) {
            throw new IllegalArgumentException("invalid limit: " + newval);
        }

        limit = newval;
    }

    /**
     * Returns the XML representation of this DSQuery
     *
     * @return the XML representation of this DSQuery
     */
    public String toXML() {
        DSQueryPrinter printer = new DSQueryPrinter(this);
        return printer.toString();
    }

    /**
     * Returns the string representation of this DSQuery
     *
     * @return the xml string representation of this DSQuery
     */
    @Override
    public String toString() {
        return toXML();
    }


    private Map stringMap = null;
    private Locale locale = null;

    /**
     * Builds a readable form of the query.
     *
     * @param stringMap    - map of display strings by tag, or null to show the tags
     * @param dateTemplate - date format pattern for date values
     * @param locale       - locale for formatting dates
     * @return String
     */

    public String toPrintString(Map stringMap, String dateTemplate,
                                Locale locale) {
        // These values are kept on the instance so getTag and the date formatter can reach them
        // during the recursive walk. They stay set after the call returns, so concurrent calls on
        // one DSQuery would overwrite each other's map and locale.
        this.stringMap = stringMap;
        this.locale = locale;
        UISearchTerm[] searchTerms = getSearchTerms(stringMap, dateTemplate);
        StringBuffer qbuf = new StringBuffer();
        for (int i = 0; i < searchTerms.length; i++) {
            // A null property means the match is over all text, as produced by contains(word) and
            // contains(pattern). It is shown with the ANY_PART tag.
            if (searchTerms[i].prop == null) {
                qbuf.append(getTag("ANY_PART"));
            } else {
                qbuf.append(searchTerms[i].prop);
            }
            qbuf.append(" ");
            qbuf.append(searchTerms[i].op);
            qbuf.append(" ");
            qbuf.append(searchTerms[i].value);
            // The last term's ligature is never printed, so whatever the walk left on it has no
            // effect. Example: "title CONTAINS x AND owner EQUALS 5", where AND is the ligature of
            // the first term only.
            if (i != searchTerms.length - 1) {
                qbuf.append(" ");
                qbuf.append(searchTerms[i].ligature);
                qbuf.append(" ");
            }
        }
        return qbuf.toString();
    }


    private String getTag(String key) {
        // Every missing map or missing key falls back to the key itself, so output is never null,
        // only untranslated.
        if (stringMap == null) {
            return key;
        } else {
            String result = (String) stringMap.get(key);
            if (result == null) {
                return key;
            } else {
                return result;
            }
        }
    }

    // Maps a comparison code to its logical opposite: EQ<->NE, LT<->GE, LE<->GT.
    private static int negatedRelOperator(int op) {
        if (op == 1 || op == 2) {
            return 3 - op;
        }
        if (op >= 3 && op <= 6) {
            return 9 - op;
        }
        return op;
    }


    /*
	 * Create the search terms from our expression tree.
	 * Not a general method: it only handles simple trees.
	 */

    private UISearchTerm[] getSearchTerms(Map stringMap, String dateTemplate) {
        DSQueryExp exp = getExpression();


        if (exp == null) {
            // An empty expression prints an empty string from toPrintString, not an error.
            System.out.println("CompoundQuery.makeSearchTerms: expression is null");
            return new com.cymelia.docushare.query.UISearchTerm[0];
        }
        java.util.ArrayList terms = new java.util.ArrayList();
        try {
            // Any exception from the walk, including the unchecked ones from the ligature updates,
            // gives an empty result. No partial list is returned.
            expressionTerms(exp, dateTemplate, terms, false);
        } catch (Exception e) {
            System.out.println("Illegal search");
            return new UISearchTerm[0];
        }
        return (UISearchTerm[]) terms.toArray(new UISearchTerm[terms.size()]);
    }


    /**
     * Builds an array of the elements which make up the expression tree.
     *
     * @param exp      - the expression for which we are building an array.
     * @param terms    - the array which will hold the elements of the expression
     *                 tree.
     * @param notParts - true if the expression is negated by an enclosing NOT.
     * @throws DSException - Throws this if the query contains expressions that
     *                     cannot be shown as search terms.
     */
    private void expressionTerms(DSQueryExp exp, String dateTemplate, java.util.ArrayList terms, boolean notParts) throws DSException {


        if (exp instanceof DSLogicalExp) {
            List kids = ((DSLogicalExp) exp).expressions;
            // only have two elements in any expression
            if (kids.size() > 2) {
                // Only trees whose logical nodes have at most two children can be flattened into a
                // term list. A wider AND or OR, such as one built with and(DSQueryExp[]), is
                // rejected here.
                throw new com.cymelia.docushare.DSException(DSException.INVALID_QUERY_EXPRESSION, "");
            }
            // A logical node with one child is treated as NOT whatever its operator code is. With
            // two children, code 1 (NOT) prints as AND_NOT. With zero children nothing is added,
            // and that case is not reported as an error.
            if (kids.size() != 1) {
                // This isn't a NOT operator. It's AND, OR or ACCRUE.
                String ligu = "ERROR";
                if (((DSLogicalExp) exp).operator == 2) {
                    ligu = getTag("AND");
                } else if (((DSLogicalExp) exp).operator == 1) {
                    ligu = getTag("AND_NOT");
                } else if (((DSLogicalExp) exp).operator == 4) {
                    ligu = getTag("ACCRUE");
                } else if (((DSLogicalExp) exp).operator == 3) {
                    ligu = getTag("OR");
                }
                java.util.Iterator iter = kids.iterator();
                while (iter.hasNext()) {
                    DSQueryExp nextExp = (DSQueryExp) iter.next();
                    expressionTerms(nextExp, dateTemplate, terms, false);
                    // Each child's ligature is overwritten with this node's operator as soon as
                    // the child is built, so the operator between children ends up on the term
                    // just before it. A nested child's last term gets this node's ligature, which
                    // replaces the one it set for itself. If a child adds no term (a text match
                    // whose pattern is neither simple nor proximity), this reads an earlier term,
                    // and with no earlier term it throws IndexOutOfBoundsException.
                    com.cymelia.docushare.query.UISearchTerm currTerm = (com.cymelia.docushare.query.UISearchTerm) terms.get(terms.size() - 1); //last element
                    currTerm.ligature = ligu;
                }
            } else {
                // The only kid
                DSQueryExp nottedExp = (DSQueryExp) kids.get(0);
                if (nottedExp instanceof DSLogicalExp) {
                    // A NOT over a compound child is shown by relabelling the term before it as
                    // AND_NOT. When the NOT is the first node, the list is empty and this throws
                    // IndexOutOfBoundsException, which getSearchTerms turns into an empty result.
                    com.cymelia.docushare.query.UISearchTerm prevTerm = (com.cymelia.docushare.query.UISearchTerm) terms.get(terms.size() - 1); //last element
                    prevTerm.ligature = getTag("AND_NOT");
                }
                // Passing true makes number, date, duration and text-match leaves print a negated
                // operator.
                expressionTerms(nottedExp, dateTemplate, terms, true);
            }
        } else if (exp instanceof DSNumberRelExp) {
            String opString = "Huh?";
            int op = notParts ? negatedRelOperator(exp.operator) : exp.operator;
            if (op == 1) {
                opString = getTag("EQUALS");
            } else if (op == 2) {
                opString = getTag("NOT_EQUALS");
            } else if (op == 3) {
                opString = getTag("LESS_THAN");
            } else if (op == 4) {
                opString = getTag("LESS_THAN_OR_EQUALS");
            } else if (op == 5) {
                opString = getTag("GREATER_THAN");
            } else if (op == 6) {
                opString = getTag("GREATER_THAN_OR_EQUALS");
            }
            UISearchTerm newTerm = new UISearchTerm
                    ((((DSNumberRelExp) exp).propname),
                            opString,
                            ((DSNumberRelExp) exp).literal.toString(),
                            "");
            terms.add(newTerm);
        } else if (exp instanceof DSDateRelExp) {
            String opString = "Huh?";
            int op = notParts ? negatedRelOperator(exp.operator) : exp.operator;
            if (op == 1) {
                opString = getTag("IS_ON");
            } else if (op == 2) {
                opString = getTag("IS_NOT_ON");
            } else if (op == 3) {
                opString = getTag("IS_BEFORE");
            } else if (op == 4) {
                opString = getTag("IS_BEFORE_OR_ON");
            } else if (op == 5) {
                opString = getTag("IS_AFTER");
            } else if (op == 6) {
                opString = getTag("IS_AFTER_OR_ON");
            }
            java.util.Date dateValue = ((DSDateRelExp) exp).literal;
            // The formatter is built on every date term with the saved locale. A null dateTemplate
            // makes SimpleDateFormat throw, and getSearchTerms turns that into an empty result.
            java.text.DateFormat formatter = new java.text.SimpleDateFormat(dateTemplate, locale);
            String dateString = formatter.format(dateValue);
            UISearchTerm newTerm = new UISearchTerm
                    ((((DSDateRelExp) exp).propname),
                            opString,
                            dateString,
                            "");
            terms.add(newTerm);
        } else if (exp instanceof DSDurationRelExp) {
            String opString = "Huh?";
            int op = notParts ? negatedRelOperator(exp.operator) : exp.operator;
            if (op == 1) {
                opString = getTag("IS_ON");
            } else if (op == 2) {
                opString = getTag("IS_NOT_ON");
            } else if (op == 3) {
                opString = getTag("IS_BEFORE");
            } else if (op == 4) {
                opString = getTag("IS_BEFORE_OR_ON");
            } else if (op == 5) {
                opString = getTag("IS_AFTER");
            } else if (op == 6) {
                opString = getTag("IS_AFTER_OR_ON");
            }
            javax.xml.datatype.Duration durationValue = ((DSDurationRelExp) exp).literal;
            // Only the days field and the sign are shown. Hours, months and years in the Duration
            // are ignored, so P1M2D prints as "2 AFTER_SIGN".
            int theDays = durationValue.getDays();
            int theSign = durationValue.getSign();
            boolean posDuration = true;
            // A zero-length duration has sign 0, so it is labelled as positive.
            if (theSign < 0) {
                posDuration = false;
            }
            String durationString = String.format("%d %s",
                    theDays,
                    getTag((posDuration ? "AFTER_SIGN" : "BEFORE_SIGN")));

            UISearchTerm newTerm = new UISearchTerm
                    ((((DSDurationRelExp) exp).propname),
                            opString,
                            durationString, "");
            terms.add(newTerm);
        } else if (exp instanceof DSTextMatchExp) {
            DSTextPatternExp pattern = ((DSTextMatchExp) exp).textExpression;
            String opString = "HUH?";
            if (notParts == true) {
                if (((DSTextMatchExp) exp).operator == 1) {
                    opString = getTag("NOT_CONTAINS");
                } else if (((DSTextMatchExp) exp).operator == 2) {
                    opString = getTag("NOT_EQUALS");
                } else if (((DSTextMatchExp) exp).operator == 3) {
                    // IN (code 3) is shown with the same label as CONTAINS, so the printed form
                    // does not tell the two apart.
                    opString = getTag("NOT_CONTAINS");
                } else if (((DSTextMatchExp) exp).operator == 4) {
                    opString = getTag("NOT_STRING");
                }
            } else {
                if (((DSTextMatchExp) exp).operator == 1) {
                    opString = getTag("CONTAINS");
                } else if (((DSTextMatchExp) exp).operator == 2) {
                    opString = getTag("EQUALS");
                } else if (((DSTextMatchExp) exp).operator == 3) {
                    opString = getTag("CONTAINS");
                } else if (((DSTextMatchExp) exp).operator == 4) {
                    opString = getTag("STRING");
                }
            }
            // Proximity patterns cannot be shown as one value and are rejected. Other pattern
            // types fall through and add no term.
            if (pattern instanceof DSTextProximityExp) {
                throw new com.cymelia.docushare.DSException(DSException.INVALID_QUERY_EXPRESSION, "");
            } else if (pattern instanceof DSTextSimpleExp) {
                UISearchTerm newTerm = new UISearchTerm
                        ((((DSTextMatchExp) exp).propname),
                                opString,
                                ((DSTextSimpleExp) pattern).literal.toString(),
                                "");
                terms.add(newTerm);
            }
        } else if (exp instanceof DSTextPatternExp) {
            // A bare text pattern that is not wrapped in a match expression has no property or
            // operator to show.
            throw new com.cymelia.docushare.DSException(DSException.INVALID_QUERY_EXPRESSION, "");
        } else { throw new com.cymelia.docushare.DSException(DSException.INVALID_QUERY_EXPRESSION, ""); }
    }
}
