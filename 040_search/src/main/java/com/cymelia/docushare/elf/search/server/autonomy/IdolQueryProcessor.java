/*
 * Turns a JDOM query tree into the search server's query strings: a free-text part, an optional
 * field-text part after "&FieldText=", and a separate source restriction built from class scope,
 * ancestor handles, ACLs and mixin filters. analyzeQuery first walks the tree and classifies it as
 * text, fieldtext, either or mixed. toQueryString then recurses over the same tree, and that class
 * decides how each term is escaped and quoted and which half a clause lands in. combineQueries
 * splits each child's result on the separator and rejoins the two halves with AND or OR. Static
 * settings on IdolSearcher and IdolSearcherConfig, such as tokenization mode and language, steer
 * many branches.
 */
package com.cymelia.docushare.elf.search.server.autonomy;

import com.cymelia.docushare.elf.search.server.SearchResult;
import com.cymelia.docushare.elf.search.server.SearchServerImpl;
import com.cymelia.docushare.elf.search.server.SearchUtil;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Every member is static and the class keeps no per-query state. Nested toQueryString calls share
 * only the static settings they read and the class-scope set the caller passes in.
 */
public class IdolQueryProcessor {

    private static int defaultClassWeight = 10;

    private static boolean exact = false;
    /**
     * The four query-type values. TEXT means a clause must go into the free-text part, FIELDTEXT
     * that it must go into field text, EITHER that it can be written either way, and MIXED that
     * the query needs both parts. These fields are public and not final.
     */
    public static String TEXT = "text";
    public static String EITHER = "either";
    public static String FIELDTEXT = "fieldtext";
    public static String MIXED = "mixed";
    /**
     * Operator names are compared with equals against the value SearchUtil.getOperator returns, so
     * the match is case-sensitive.
     */
    public static final String NOT = "not";
    public static final String AND = "and";
    public static final String OR = "or";
    public static final String CONTAINS = "contains";
    public static final String IN = "in";
    public static final String MATCHES = "matches";
    public static final String EQ = "eq";
    public static final String NE = "ne";
    public static final String GT = "gt";
    public static final String GE = "ge";
    public static final String LT = "lt";
    public static final String LE = "le";
    /**
     * Modifiers read from the "op" attribute of a text element; they choose how toQueryString
     * wraps the literal.
     */
    public static final String STEM = "stem";
    public static final String CASE = "case";
    public static final String EXACT = "exact";
    public static final String EXACTCASE = "exactcase";
    public static final String THESAURUS = "thesaurus";
    public static final String SOUNDEX = "soundex";
    public static final String FUZZY = "fuzzy";
    public static final String NEAR = "near";
    /**
     * Property type names. getTypedName compares them with the declared type of a property to pick
     * the field-name prefix.
     */
    public static final String INTEGER = "integer";
    public static final String FLOAT = "float";
    public static final String LONG = "long";
    public static final String BIGDECIMAL = "bigDecimal";
    public static final String DATE = "date";
    public static final String DATE_TIME = "datetime";
    public static final String STRING = "string";
    public static final String MENU = "menu";
    public static final String REFERENCE = "reference";
    /**
     * The logger is shared with SearchServerImpl, so debug output from both classes goes to the
     * same category.
     */
    private static Logger cat = SearchServerImpl.cat;

    /**
     *   Examines the query and determines qtype for the query.
     */
    public static String analyzeQuery(Element exp) {

       // A missing expression is classified as plain text.
       if(exp == null) return TEXT;
       Set<String> qtypes = new HashSet<String>(3);
       // FIELDTEXT is the default and stays when the type set comes back empty. A lone top-level
       // text expression does that, because it adds nothing unless it sits under a logical
       // operator.
       String qtype = FIELDTEXT;
       // The root is passed with fromLogical false, so a bare text expression at the root adds no
       // type.
       analyzeQueryInternal(exp, qtypes, false);

       if(qtypes.size() == 0)
       {
           if(cat.isDebugEnabled())
            cat.debug("analyzeQuery: Error analyzing query; qtypes size = 0.");
       }
       else if(qtypes.size() == 1)
       {
            // With a single type collected, that type is returned as is, and EITHER may be the
            // result.
            Iterator it = qtypes.iterator();
            qtype = (String)it.next();
       }
       else if(qtypes.size() == 2)
       {
           // Two types are merged. EITHER yields to the other one, because an either-clause can be
           // written in whichever form the rest needs. For example, an AND of a contains on a
           // named property (EITHER) and a date comparison (FIELDTEXT) gives FIELDTEXT. TEXT with
           // FIELDTEXT gives MIXED.
           if(qtypes.contains(EITHER) && qtypes.contains(TEXT))
                   qtype = TEXT;
           else if(qtypes.contains(EITHER) && qtypes.contains(FIELDTEXT))
                   qtype = FIELDTEXT;
           else if(qtypes.contains(TEXT) && qtypes.contains(FIELDTEXT))
                   qtype = MIXED;
      	}
      	else if(qtypes.size() == 3)
      	{
           // All three types present means both halves are needed, so the result is MIXED.
           qtype = MIXED;
      	}

     if(cat.isDebugEnabled())
      cat.debug("analyzeQuery: qtype = " + qtype);
      return qtype;

    }

    /**
    *   Determines the qtypes for each query element.
    */

    private static void analyzeQueryInternal(Element exp, Set<String> result, boolean fromLogical)

    {

        // Any exception from the helpers is logged and swallowed. The types gathered so far stay
        // in the set, so analyzeQuery still returns a best-effort classification.
        try {

        	if(exp == null) return;
        	// Once the set holds all three types the answer can no longer change, so deeper
        	// recursion is skipped.
        	if(result.size() == 3) return;

            Element qx = null;
            String opr;
            String propname;
            String myterm;
            List exps;


            // A logical node adds no type of its own. NOT looks only at its first child, while AND
            // and OR recurse into every child the same way, each with fromLogical true.
            if(SearchUtil.getSearchUtil().isLogicalExp(exp))
            {
            	exps = exp.getChildren();
            	opr = SearchUtil.getOperator(exp);
                if(opr.equals(NOT))
                {
                    qx = (Element)exps.get(0);
                    analyzeQueryInternal(qx, result, true);
                }
                else if(opr.equals(AND))
                {
                    for(int i=0; i<exps.size(); i++)
                    {
                        qx = (Element)exps.get(i);
                        analyzeQueryInternal(qx, result, true);
                    }
                }
                else if(opr.equals(OR))
                {
                    for (int i=0; i<exps.size(); i++)
                    {
                       qx = (Element)exps.get(i);
                       analyzeQueryInternal(qx, result, true);
                    }
                }
            }
            else if(SearchUtil.getSearchUtil().isTextExp(exp))
            {
               // A text expression counts as TEXT only when it is nested under a logical operator.
               if(fromLogical)
               {    
                 result.add(TEXT);
               }
            }
            else if(SearchUtil.getSearchUtil().isTextMatchExp(exp))
            {
                myterm = SearchUtil.getTerm(exp);
                propname = SearchUtil.getFieldname(exp);
                opr = SearchUtil.getOperator(exp);

                // A term counts as empty when it is null, has no characters, or is exactly "", " "
                // in quotes or a single space. Such terms are later turned into EMPTY{} field
                // tests, which only field text can express.
                boolean empty = (myterm == null || myterm.length() == 0 || isDoubleQoute(myterm) || isQouteSpaceQoute(myterm) || myterm.equals(" "));


                // No property name, or "*", means a search across many fields. Field text is
                // needed for STRING or MATCHES, and for a one-character contains/in term with no
                // wildcard when tokenization is ngram and substring simple search is enabled. For
                // example, contains "a" under ngram gives FIELDTEXT, while contains "report" gives
                // TEXT.
                if(propname == null || propname.length() == 0 || propname.equals("*"))
                {
                  // simple or metadata search
                  if(opr.equals(STRING) || opr.equals(MATCHES) ||
                     ((opr.equals(CONTAINS) || opr.equals(IN)) && myterm != null && myterm.length()==1 &&
                      hasWildcard(myterm)==0 && IdolSearcher.tokenization.equals("ngram") &&
                      IdolSearcher.enableSubstringSimpleSearch))
                  {
                    result.add(FIELDTEXT);
                  }
                  else
                  {
                    result.add(TEXT);
                  }
                }
                else if(opr.equals(CONTAINS) || opr.equals(IN))
                {
                  // On a named property, contains/in with an empty term or a single non-wildcard
                  // character under ngram needs field text. Every other term, with or without
                  // wildcards or special characters, is marked EITHER.
                  if(empty)
                  {
                    result.add(FIELDTEXT);
                  }
                  else if(myterm != null && myterm.length()==1 && hasWildcard(myterm)==0 &&
                          IdolSearcher.tokenization.equals("ngram"))
                  {
                    result.add(FIELDTEXT);
                  }
                  else if(hasWildcard(myterm)==0 && !hasSpecialChar(myterm))
                  {
                    result.add(EITHER);
                  }
                  else
                  {
                    result.add(EITHER);
                  }
                }
                else if(opr.equals(MATCHES))
                {
                   // For matches, an empty term needs field text and non-strict matching allows
                   // either form. Under strict matching a classname term follows strictClassMatch,
                   // and any other property needs field text.
                   if(empty)
                   {
                      result.add(FIELDTEXT);
                   }
                   else if(!IdolSearcher.strictMatch)
                   {
                      result.add(EITHER);
                   }
                   else
                   {
                     if(myterm == null || myterm.length() == 0 || isDoubleQoute(myterm) || isQouteSpaceQoute(myterm) || myterm.equals(" "))
                     {
                         result.add(FIELDTEXT);
                     }
                     else if(propname.equals("classname"))
                     {
                        if(IdolSearcher.strictClassMatch)
                        {
                            result.add(FIELDTEXT);
                        }
                        else
                        {
                            result.add(EITHER);
                        }
                     }
                     else
                     {
                         result.add(FIELDTEXT);
                     }
                   }
               }
               else if(opr.equals(STRING))
               {
                  result.add(FIELDTEXT);
               }
            }
            else if(SearchUtil.getSearchUtil().isDateExp(exp))
            {
                 // Date and numeric comparisons are only written as RANGE, EQUAL, GREATER and
                 // similar field-text tests.
                 result.add(FIELDTEXT);
            }
            else if(SearchUtil.getSearchUtil().isNumericExp(exp))
            {
                 result.add(FIELDTEXT);
            }
            else if(SearchUtil.getSearchUtil().isBooleanExp(exp))
            {
                 // Booleans are emitted as "value:field" text but can sit with either kind.
                 // Proximity and like expressions need free text.
                 result.add(EITHER);
            }
            else if(SearchUtil.getSearchUtil().isProximityExp(exp))
            {
                 result.add(TEXT);
            }
            else if(SearchUtil.getSearchUtil().isLikeExp(exp))
            {
                result.add(TEXT);
            }
        }
        catch(Exception e)
        {
          cat.error("**** analyzeQueryInternal: Caught exception: " + e + ": " + e.getMessage());
        }

   }

    /**
     *  Converts an ElementExpression query to IDOL query language.
     *  returns the query.
     */
    public static String toQueryString(Element exp, String qtype, String favoredType) throws Exception
    {
        // A null class-scope set means classname clauses under AND are written into the query
        // rather than collected.
        return toQueryString(exp, qtype, favoredType, null);
    }

    public static String toQueryString(Element exp, String qtype, String favoredType, Set<String> clscope) throws Exception
    {
        // The root is translated with fromLogical 0, meaning it is under no operator.
        return toQueryString(exp, qtype, favoredType, clscope, 0);
    }
    /**
     *  Converts an ElementExpression query to IDOL query language.
     *  returns the query.
     *
     * fromLogical:  0: not from any logical operators
     *               1: and
     *               2: or
     *               3: not
     */
    public static String toQueryString(Element exp, String qtype, String favoredType, Set<String> clscope, int fromLogical) throws Exception
    {
        if(cat.isDebugEnabled())  cat.debug("*** toQueryString: called with exp = " + exp + "; qtype = " + qtype + "; favoredType = "  + favoredType);
        String qstr = null;
        List elist;
        Iterator eit;
        // A null expression gives null rather than an empty string. combineQueries and
        // removeFieldText accept null entries.
        if(exp == null) return null;

        StringBuilder vq = new StringBuilder();

        if(SearchUtil.getSearchUtil().isLogicalExp(exp))
        {
            if(cat.isDebugEnabled()) cat.debug("toQueryString: query is logical.");

            // A logical node reclassifies its own subtree. That type goes only to the NOT child;
            // AND and OR children get the caller's qtype.
            String mytype = analyzeQuery(exp);
            if(cat.isDebugEnabled()) cat.debug("toQueryString: mytype = " + mytype);

            qstr = null;
            String opr = SearchUtil.getOperator(exp);
            elist = exp.getChildren();

            if(opr.equals(NOT))
            {
                if(cat.isDebugEnabled())  cat.debug("toQueryString: Logical NOT query...");
                String q1, q2;
                Element enot = (Element)elist.get(0);

                // The NOT child is translated with fromLogical 3. When its result has both halves,
                // each half is negated on its own; 11 is the length of "&FieldText=". Example:
                // "cat:str_x&FieldText=MATCH{cat}:str_x" becomes
                // "NOT(cat:str_x)&FieldText=NOT(MATCH{cat}:str_x)".
                qstr = toQueryString(enot, mytype, favoredType, clscope, 3);
                int x = qstr.indexOf("&FieldText=");
                if(x==-1)
                {
                    vq.append("NOT(");
                    vq.append(qstr);
                    vq.append(")");
                }
                else
                {
                    q1 = qstr.substring(0,x);
                    q2 = qstr.substring(x+11);
                    vq.append("NOT("+q1+")&FieldText=NOT("+q2+")");
                }
            }
            else if(opr.equals(AND))
            {
                if(cat.isDebugEnabled())  cat.debug("toQueryString: Logical AND query...");
                Element eand;
                // Each child is translated with fromLogical 1, which lets classname clauses be
                // moved into clscope. combineQueries then ANDs the text halves and the field-text
                // halves separately; a null result appends nothing.
                Vector<String> vqr = new Vector<String>(elist.size());

                eit = elist.iterator();
                while(eit.hasNext())
                {
                   eand = (Element)eit.next();
                   qstr = toQueryString(eand, qtype, favoredType, clscope, 1);
                   if(cat.isDebugEnabled())  cat.debug("toQueryString.logical-AND element:" + qstr);
                   vqr.addElement(qstr);
                }
                String qry = combineQueries(vqr, "AND");
                if(cat.isDebugEnabled())  cat.debug("toQueryString.logical-AND combined qry = " + qry);

                if(qry != null)
                {
                   vq.append(qry);
                }

            }
            else if(opr.equals(OR))
            {
                // combineQueries joins the text half and the field-text half with a single
                // "&FieldText=", so an OR across the two halves cannot be written. A subtree
                // classified MIXED is therefore rejected.
                if(mytype.equals(MIXED))
                {
                  throw new Exception("Unsupported query expression: text and fieldtext queries combined with OR operator.");
                }

                Element eor;
                Vector<String> vqr = new Vector<String>(elist.size());

                eit = elist.iterator();
                while(eit.hasNext())
                {
                   eor = (Element)eit.next();

                   // fromLogical 2 turns off the "NOT EMPTY" clause added for "*" terms, so OR
                   // branches are not narrowed by it.
                   qstr = toQueryString(eor, qtype, favoredType, clscope, 2);
                   if(cat.isDebugEnabled())  cat.debug("toQueryString.logical-OR element:" + qstr);
                   vqr.addElement(qstr);
                }

                String qry = combineQueries(vqr, "OR");
                if(cat.isDebugEnabled())  cat.debug("toQueryString.logical-OR combined qry = " + qry);

                if(qry != null)
                {
                   vq.append(qry);
                }

            }

        }
        else if(SearchUtil.getSearchUtil().isTextExp(exp))
        {
        	if(cat.isDebugEnabled()) cat.debug("toQueryString: found textExp.");
            qstr = null;
            // The literal is the element's text and the modifier is its "op" attribute.
            // processTerm escapes and quotes the literal according to qtype before any wrapping.
            String literal = exp.getText();
            String opr = exp.getAttributeValue("op");
            literal = processTerm(literal, qtype);

            // With no modifier or stem, the literal passes through. In text mode, with addParen on
            // and an Asian language set, it is wrapped in parentheses unless already bounded by
            // them.
            if(opr==null || opr.equals(STEM))
            {
                qstr = literal;
                if(qtype.equals(TEXT) &&
                   IdolSearcher.addParen &&
                   isAsian(IdolSearcherConfig.language) &&
                   !boundedWithParen(qstr))
                {
                  qstr = "(" +qstr +")";
                }
            }
            else if(opr.equals(EXACT))
            {
                  // In text mode an exact term is quoted to make a phrase. In field text it is
                  // left as processTerm produced it, since that step already dropped bounding
                  // quotes and percent-encoded delimiters.
                  if(!boundedWithQoutes(literal) && qtype.equals(TEXT))
                  {
                     qstr = "\"" + literal + "\"";
                  }
                  else
                  {
                     qstr = literal;
                  }

                  if(qtype.equals(TEXT) &&
                     IdolSearcher.addParen &&
                     isAsian(IdolSearcherConfig.language) &&
                     !boundedWithParen(qstr))
                  {
                      qstr = "(" +qstr +")";
                  }
             }
            else if(opr.equals(EXACTCASE))
            {
                // An exactcase term is quoted with a leading "~" in both modes unless already
                // quoted, so "abc" becomes "~abc" inside double quotes.
                if(!boundedWithQoutes(literal))
                {
                   qstr = "\"~" + literal + "\"";
                }
                else
                {
                   qstr = literal;
                }

                if(qtype.equals(TEXT) &&
                   IdolSearcher.addParen &&
                   isAsian(IdolSearcherConfig.language) &&
                   !boundedWithParen(qstr))
                {
                      qstr = "(" +qstr +")";
                }

            }
            else if(opr.equals(THESAURUS))
            {
                // Thesaurus only logs a note and searches the literal unchanged.
                cat.info("NOTE: THESAURUS operator is not applicable to IDOL. The IDOL server can be configured to enable SYNONYM search instead.");
                qstr = literal;
            }
            else if(opr.equals(SOUNDEX))
            {
                qstr = "SOUNDEX("+literal+")";
            }
            else if(opr.equals(FUZZY))
            {
                // The fuzzy distance defaults to 2, and an unparseable attribute keeps 2. Distance
                // 2 gives DREFUZZY(abc); distance="3" gives DREFUZZY3(abc).
                String sdist = exp.getAttributeValue("distance");
                int dist = 2;
                if(!(sdist==null || sdist.length()==0))
                {
                    try{
                       dist = Integer.parseInt(sdist);
                    }catch(Exception e){/*ignore*/};
                }

                if(dist==2)
                {
                   qstr = "DREFUZZY("+literal+")";
                }
                else
                {
                   qstr = "DREFUZZY"+""+dist+"("+literal+")";
                }
            }
            else
            {
                // Any other modifier passes the processed literal through unchanged.
                qstr = literal;
            }
            if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.toQueryString.textExp: qstr = " + qstr);

            vq.append(qstr);

        }
        else if(SearchUtil.getSearchUtil().isTextMatchExp(exp))
        {
        	if(cat.isDebugEnabled()) cat.debug("toQueryString: query is TextMatchExp.");
            String mytype = analyzeQuery(exp);
           if(cat.isDebugEnabled()) cat.debug("*** TextMatchExp: mytype = " + mytype);
            // The text child is translated twice, once as text and once as field text, each with a
            // null scope. The branches below choose whichever form they need, and the wildcard
            // test uses the field-text form, where escaped wildcards still carry their backslash.
            Element etext = SearchUtil.getTextElement(exp);
            String textterm = toQueryString(etext, TEXT, TEXT, null);
            String fieldterm = toQueryString(etext, FIELDTEXT, FIELDTEXT, null);
            boolean haswildcard = hasWildcard(fieldterm)!=0;
            String propname = SearchUtil.getFieldname(exp);
            String operator = SearchUtil.getOperator(exp);
            qstr = null;
            if(propname==null || propname.length()==0)
            {
                     if(cat.isDebugEnabled()) cat.debug("toQueryString: found simple search.");
                     // A simple search covers string and text fields plus content and reference.
                     String allprops = "str_*:txt_*:DRECONTENT:DREREFERENCE";

                     // Under ngram a one-character non-wildcard term is matched as a field test.
                     // STRING is used for string/contains/in and MATCH otherwise, e.g.
                     // "STRING{a}:str_*:txt_*:DRECONTENT:DREREFERENCE".
                     if(fieldterm !=null && fieldterm.length() == 1 && !haswildcard &&
                        IdolSearcher.tokenization.equals("ngram") &&
                        IdolSearcher.enableSubstringSimpleSearch)
                     {
                         if(operator.equals(STRING) || operator.equals(CONTAINS) || operator.equals(IN))
                         {
                              qstr = "STRING{"+fieldterm+"}:"+allprops;
                         }
                         else
                         {
                              qstr = "MATCH{"+fieldterm+"}:"+allprops;
                         }
                         vq.append(qstr);
                    }
                    else if(operator.equals(MATCHES))
                    {
                         // matches uses WILD when the field term has an unescaped wildcard and
                         // MATCH otherwise. For example, "ab*" gives
                         // "WILD{ab*}:str_*:txt_*:DRECONTENT:DREREFERENCE".
                         qstr = (haswildcard? "WILD{" : "MATCH{")+fieldterm+"}:"+allprops; 
                         vq.append(qstr);
                    }
                    else
                    {
                         if(operator.equals(STRING)) 
                         {
                            qstr = (haswildcard? "WILD{" : "STRING{")+fieldterm+"}:"+allprops;
                            vq.append(qstr);
                         }
                         else
                         {
                            if(cat.isDebugEnabled()) cat.debug("*** propname is null, creating any query...");
                            // Any other operator on a simple search becomes the plain text query
                            // with no field restriction.
                            qstr = textterm;
                            vq.append(qstr);
                         }
                    }
            }
            else
            {
                   if(propname.equals("*"))
                   {
                         if(cat.isDebugEnabled()) cat.debug("toQueryString: found metadata search.");

                         // A metadata search ("*") uses the same rules as a simple search but
                         // leaves content out of the field list.
                         String metaprops = "str_*:txt_*:DREREFERENCE";

                         if(fieldterm !=null && fieldterm.length() == 1 && !haswildcard &&
                            IdolSearcher.tokenization.equals("ngram") &&
                            IdolSearcher.enableSubstringSimpleSearch)
                         {
                             if(operator.equals(STRING) || operator.equals(CONTAINS) || operator.equals(IN))
                             {
                                  qstr = "STRING{"+fieldterm+"}:"+metaprops;
                             }
                             else
                             {
                                  qstr = "MATCH{"+fieldterm+"}:"+metaprops;
                             }
                             vq.append(qstr);
                        }
                        else if(operator.equals(MATCHES))
                        {
                             qstr = (haswildcard? "WILD{" : "MATCH{")+fieldterm+"}:"+metaprops;
                             vq.append(qstr);
                        }
                        else if(operator.equals(STRING))
                        {
                             qstr = (haswildcard? "WILD{" : "STRING{")+fieldterm+"}:"+metaprops;
                             vq.append(qstr);
                        }
                        else
                        {
                            // The text form is restricted to the metadata fields by a ":" suffix,
                            // e.g. "budget:str_*:txt_*:DREREFERENCE".
                            qstr = textterm + ":" + metaprops;
                            vq.append(qstr);
                        }
                   }
                   else
                   {

                       // For a named property, the field name comes from mapIt. The raw element
                       // text drives the empty and asterisk checks, while textterm and fieldterm
                       // are the processed forms written into the query.
                       String pname = mapIt(propname);
                       String term = etext.getText();
                       boolean isAsterisk = term.equals("*");
                       // A bare "*" term also requires the field to be non-empty, except inside
                       // OR. The first form continues an existing field-text part and the second
                       // opens one. For field str_title the first is " AND
                       // NOT+(EMPTY{}:str_title)".
                       String emptyclauseftq = isAsterisk && (fromLogical != 2)? " AND NOT+(EMPTY{}:"+pname+")" : "";
                       String emptyclausetq = isAsterisk && (fromLogical != 2)? "&FieldText=NOT+(EMPTY{}:"+pname+")" : "";

                      // contains, in and non-strict matches share this branch; strict matches is
                      // handled further down.
                      if(operator.equals(CONTAINS) || operator.equals(IN) || (operator.equals(MATCHES) && !IdolSearcher.strictMatch))
                      {
                         // A classname term directly under AND with a scope set supplied is not
                         // written into the query. Its class label is added to clscope for the
                         // source restriction instead, and a term with no known label adds
                         // nothing.
                         if(propname.equals("classname") && fromLogical==1 && clscope != null)
                         {
                             if(term != null && term.length() != 0)
                             {
                                  String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
                                  if(classLabel != null && classLabel.length()!=0) clscope.add(classLabel);
                             }
                             else
                             {
                                  cat.error("toQueryString: invalid textExpression in a TextMatchExp. Skipping.");
                             }
                         }
                         else
                         {
                             if(term != null && term.length() != 0 && !isDoubleQoute(term) && !isQouteSpaceQoute(term) && !term.equals(" "))
                             {
                                // Under ngram a one-character term without wildcards is matched
                                // only as a STRING field test. The length check uses the raw term,
                                // not the processed one.
                                if(term.length() == 1 && IdolSearcher.tokenization.equals("ngram") && !haswildcard)
                                {

                                      qstr = "STRING{"+fieldterm+"}:"+pname;
                                }
                                else
                                {
                                    // For classname, the term is replaced by its class label, or
                                    // kept when there is none, and both forms are rebuilt from
                                    // that value.
                                    if(propname.equals("classname"))
                                    {
                                        String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
                                        String label = (classLabel==null ? term : classLabel);
                                        textterm = processTerm(label, TEXT);
                                        fieldterm = escapeFieldValue(label);
                                    }

                                    // When field text is favoured, the text clause is followed by
                                    // a WILD or STRING field test. Example: term report on
                                    // str_title gives
                                    // "report:str_title&FieldText=STRING{report}:str_title".
                                    // Otherwise only the text clause is written, plus the asterisk
                                    // clause.
                                    if(favoredType.equals(FIELDTEXT))
                                    {
                                        if(haswildcard)
                                        {
                                            qstr = textterm+":"+pname+"&FieldText=WILD{"+fieldterm+"}:"+pname+emptyclauseftq;
                                        }
                                        else if(hasSpecialChar(term))
                                        {
                                            qstr = textterm+":"+pname+"&FieldText=STRING{"+fieldterm+"}:"+pname;
                                        }
                                        else
                                        {
                                            qstr = textterm+":"+pname+"&FieldText=STRING{"+fieldterm+"}:"+pname;
                                        }
                                    }
                                    else
                                    {
                                        qstr = textterm+":"+pname+emptyclausetq;
                                    }
                                }
                             }
                             else
                             {
                                 // An empty term, such as "" or a single space, becomes a test
                                 // that the field is empty.
                                 qstr = "EMPTY{}:"+pname;
                             }
                             if(qstr != null) vq.append(qstr);
                         }

                    }
                    else if(operator.equals(MATCHES))
                    {

                       // Strict matches: classname under AND is collected into clscope exactly as
                       // in the contains branch.
                       if(propname.equals("classname") && fromLogical==1 && clscope != null)
                         {
                             if(term != null && term.length() != 0)
                             {
                                  String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
                                  if(classLabel != null && classLabel.length()!=0) clscope.add(classLabel);
                             }
                             else
                             {
                                  cat.error("toQueryString: invalid textExpression in a TextMatchExp. Skipping.");
                             }
                         }
                         else
                         {

                            // An empty term becomes a test that the field is empty, just as in the
                            // contains branch.
                            if(term==null || term.length() == 0 || isDoubleQoute(term) ||
                               isQouteSpaceQoute(term) || term.equals(" "))
                            {
                                qstr = "EMPTY{}:"+pname;
                            }
                            else
                            {
                               if(propname.equals("classname"))
                               {
                                   String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
                                   String label = (classLabel==null ? term : classLabel);
                                   textterm = processTerm(label, TEXT);
                                   fieldterm = escapeFieldValue(label);
                               }
                               if(favoredType.equals(FIELDTEXT))
                               {
                                   if(haswildcard)
                                   {
                                      // The pureFieldTextOnWild, pureFieldTextOnSpecial and
                                      // pureFieldTextOnMatch settings choose between a field test
                                      // alone and a text clause followed by the same field test.
                                      if(IdolSearcher.pureFieldTextOnWild)
                                      {
                                          qstr = "WILD{"+fieldterm+"}:"+pname+emptyclauseftq;
                                      }
                                      else
                                      {
                                          qstr = textterm+":"+pname+"&FieldText=WILD{"+fieldterm+"}:"+pname+emptyclauseftq;
                                      }
                                   }
                                   else if(hasSpecialChar(term))
                                   {
                                      if(IdolSearcher.pureFieldTextOnSpecial)
                                      {
                                         qstr = "MATCH{"+fieldterm+"}:"+pname;
                                      }
                                      else
                                      {
                                         qstr = textterm+":"+pname+"&FieldText=MATCH{"+fieldterm+"}:"+pname;
                                      }
                                   }
                                   else
                                   {
                                      if(IdolSearcher.pureFieldTextOnMatch)
                                      {
                                          qstr = "MATCH{"+fieldterm+"}:"+pname;
                                      }
                                      else
                                      {
                                          qstr = textterm+":"+pname+"&FieldText=MATCH{"+fieldterm+"}:"+pname;
                                      }
                                   }
                                }
                                else
                                {
                                   // When text is favoured, strict matches still writes both
                                   // halves, so the exact field test always applies.
                                   if(haswildcard)
                                   {
                                      qstr = textterm+":"+pname+"&FieldText=WILD{"+fieldterm+"}:"+pname+emptyclauseftq;
                                   }
                                   else if(hasSpecialChar(term))
                                   {
                                       qstr = textterm+":"+pname+"&FieldText=MATCH{"+fieldterm+"}:"+pname;
                                   }
                                   else
                                   {
                                       qstr = textterm+":"+pname+"&FieldText=MATCH{"+fieldterm+"}:"+pname;
                                   }
                                }
                            }
                            if(qstr != null) vq.append(qstr);
                        }
                    }
                    else if(operator.equals(STRING))
                    {
                            // STRING on classname is rejected outright.
                            if(propname.equals("classname"))
                            {
                                cat.error("toQueryString: classname is not supported for STRING operator.");
                                throw new Exception("IdolQueryProcessor.toQueryString: classname is not supported for STRING operator."); 
                           }

                           if(term==null || term.length() == 0 || isDoubleQoute(term) ||
                              isQouteSpaceQoute(term) || term.equals(" "))
                           {
                              qstr = "EMPTY{}:"+pname;
                           }
                           else
                           {
                              // STRING uses only field text: WILD when the term has an unescaped
                              // wildcard, otherwise an exact STRING test.
                              if(haswildcard)
                              {
                                  qstr = "WILD{"+fieldterm+"}:"+pname+emptyclauseftq;
                               }
                               else
                               {
                                  qstr = "STRING{"+fieldterm+"}:"+pname;
                              }
                           }
                           if(qstr != null) vq.append(qstr);
                    }
                    else
                    {
                        // Any other operator on a named property has no translation and throws.
                        throw new Exception("IdolQueryProcessor.toQueryString: Invalid query expression."); 
                    }
                }
            }
        }
        else if(SearchUtil.getSearchUtil().isDateExp(exp))
        {
            String opr = SearchUtil.getOperator(exp);
            String propname = SearchUtil.getFieldname(exp);
            String indstr = SearchUtil.getTerm(exp);      
            // The term must be 10 characters (date only) or 20 characters (date and time), and the
            // parse pattern is chosen by that length. The quoted 'Z' is a literal, so the parser
            // reads the time in the JVM's default time zone.
            if(!(indstr.length()==10||indstr.length()==20)) 
            {
               throw new Exception("IdolQueryProcessor: DateExp: Invalid date format.");
            }
            String accurateTo = exp.getAttributeValue("accurateTo");
            String dformat = "yyyy-MM-dd";
            String dtformat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
            SimpleDateFormat sdf = (indstr.length()==10? new SimpleDateFormat(dformat) : new SimpleDateFormat(dtformat));
            // Parsing with a ParsePosition returns null instead of throwing, so a bad date is
            // caught by the check that follows.
            Date date = sdf.parse(indstr,new ParsePosition(0));

            if(date == null)
            {
               throw new Exception("IdolQueryProcessor.toQueryString: Invalid date parameter."); 
            }

            // The field name gets the date_ prefix unless it is one of the special names mapIt
            // maps directly.
            String pname = mapIt(propname, DATE);
            String dq = null;

            // At day precision (no accurateTo, or "date_only") the bounds are dd/MM/yyyy strings.
            // Neighbouring days come from Calendar.add, which handles month and year rollover. GT
            // starts at the next day and LT ends at the previous day, "." marks an open bound, and
            // NE is the two outer ranges joined by OR.
            if(accurateTo==null || accurateTo.equals("date_only"))
            {
                        SimpleDateFormat idolsdf = new SimpleDateFormat("dd/MM/yyyy");
                        String dstr = idolsdf.format(date);

                        Calendar cal = Calendar.getInstance();
                        cal.setTime(date);
                        cal.add(Calendar.DAY_OF_MONTH, 1);
                        Date dplus1 = cal.getTime();
                        String dstrplus1 = idolsdf.format(dplus1);

                        cal.setTime(date);
                        cal.add(Calendar.DAY_OF_MONTH, -1);
                        Date dminus1 = cal.getTime();
                        String dstrminus1 = idolsdf.format(dminus1);
                        if(cat.isDebugEnabled())
                            cat.debug("IdolQueryProcessor: date = " + dstr + "; date+1 = " + dstrplus1 + "; date-1 = " +
                                                   dstrminus1);

                        if(opr.equals(EQ))
                        {
                            dq = "RANGE{"+dstr+","+dstr+"}:"+pname;
                        }
                        else if(opr.equals(GT))
                        {
                            dq = "RANGE{"+dstrplus1+",.}:"+pname;
                        }
                        else if(opr.equals(GE))
                        {
                            dq = "RANGE{"+dstr+",.}:"+pname;
                        }
                        else if(opr.equals(LT))
                        {
                            dq = "RANGE{.,"+dstrminus1+"}:"+pname;
                        }
                        else if(opr.equals(LE))
                        {
                            dq = "RANGE{.,"+dstr+"}:"+pname;
                        }
                        else if(opr.equals(NE))
                        {
                             dq = "RANGE{.,"+dstrminus1+"}:"+pname+" OR RANGE{"+dstrplus1+",.}:"+pname;
                        }

            }
            else
            {
                // At finer precision, dates inside the window between these two calendar points
                // are compared as seconds with an "e" suffix. Dates outside it use the
                // minute-based formula below.
                Date startepoch = new GregorianCalendar(1970,1,1,0,0,0).getTime();
                Date endepoch = new GregorianCalendar(2038,1,18,7,59,59).getTime();
                boolean notEpoch = (date.before(startepoch) || date.after(endepoch));
                if(!notEpoch)
                {
                  // For a 20-character input the default zone offset at that instant is added
                  // before dividing by 1000; a date-only input gets no offset. Example: 86,400,000
                  // ms with a zero offset gives 86400e, so GT gives "RANGE{86401e,.}" and LT ends
                  // at 86399e.
                  long epoch = (date.getTime() + (indstr.length()==20 ? TimeZone.getDefault().getOffset(date.getTime()) : 0))/1000;

                  String sepoch = epoch+"e";
                  long epochp1 = epoch+1;
                  String sepochp1 = epochp1+"e";
                  long epochm1 = epoch-1;
                  String sepochm1 = epochm1+"e";

                  if(opr.equals(EQ))
                  {
                     dq = "RANGE{"+sepoch+","+sepoch+"}:"+pname;
                  }
                  else if(opr.equals(GT))
                  {
                     dq = "RANGE{"+sepochp1+",.}:"+pname;
                  }
                  else if(opr.equals(GE))
                  {
                     dq = "RANGE{"+sepoch+",.}:"+pname;
                  }
                  else if(opr.equals(LT))
                  {
                      dq = "RANGE{.,"+sepochm1+"}:"+pname;
                  }
                  else if(opr.equals(LE))
                  {
                      dq = "RANGE{.,"+sepoch+"}:"+pname;
                  }
                  else if(opr.equals(NE))
                  {
                      dq = "RANGE{.,"+sepochm1+"}:"+pname+" OR RANGE{"+sepochp1+",.}:"+pname;
                  }
                 }
                 else
                 {
                     // Outside the window the value is minutes since the epoch, shifted by the raw
                     // zone offset and added to one of two fixed bases. Which base is used depends
                     // on whether the date falls before the window start. Neighbours are one
                     // minute apart.
                     long autnhigh = 4294901760L;
                     long autnlow = 2111692254L;

                     TimeZone tz = TimeZone.getDefault();
                     long gmmsec = date.getTime() + (long)tz.getRawOffset();
                     long gmmin = gmmsec/60000;

                     long autndate=0;
                     if(date.before(startepoch))
                     {
                        autndate = autnhigh + gmmin;
                     }
                     else
                     {
                       autndate = autnlow + gmmin;
                     }
                     String autnstr = autndate+"e";
                     String autnstrp1 = (autndate+1)+"e";
                     String autnstrm1 = (autndate-1)+"e";

                     if(cat.isDebugEnabled())
                       cat.debug("IdolQueryProcessor: date = " + date + "; autndate = " + autndate);

                     if(opr.equals(EQ))
                     {
                         dq = "RANGE{"+autnstr+","+autnstr+"}:"+pname;
                     }
                     else if(opr.equals(GT))
                     {
                         dq = "RANGE{"+autnstrp1+",.}:"+pname;
                     }
                     else if(opr.equals(GE))
                     {
                        dq = "RANGE{"+autnstr+",.}:"+pname;
                     }
                     else if(opr.equals(LT))
                     {
                         dq = "RANGE{.,"+autnstrm1+"}:"+pname;
                     }
                     else if(opr.equals(LE))
                     {
                         dq = "RANGE{.,"+autnstr+"}:"+pname;
                     }
                     else if(opr.equals(NE))
                     {
                         dq = "RANGE{.,"+autnstrm1+"}:"+pname+" OR RANGE{"+autnstrp1+",.}:"+pname;
                     }

            }

          }
          vq.append(dq);

        }
        else if(SearchUtil.getSearchUtil().isNumericExp(exp))
        {
            String opr = SearchUtil.getOperator(exp);
            String propname = SearchUtil.getFieldname(exp);
            // The number is percent-encoded with escapeFieldValue, and the field prefix comes from
            // the property's declared type, e.g. num_size for an integer property.
            String num = escapeFieldValue(SearchUtil.getTerm(exp));
            String mytype = SearchUtil.getSearchUtil().getPropType(propname);
            String mypropname = mapIt(propname,mytype);

            String nq = null;
            if(opr.equals(EQ))
            {
              nq = "EQUAL{"+num+"}:"+mypropname;
            }
            else if(opr.equals(GT))
            {
               nq = "GREATER{"+num+"}:"+mypropname;
            }
            else if(opr.equals(GE))
            {
               // GE and LE are written as a parenthesised OR of a strict comparison and EQUAL,
               // e.g. "(GREATER{5}:num_size OR EQUAL{5}:num_size)".
               nq = "(GREATER{"+num+"}:"+mypropname+" OR EQUAL{"+num+"}:"+mypropname+ ")";
            }
            else if(opr.equals(LT))
            {
               nq = "LESS{"+num+"}:"+mypropname;
            }
            else if(opr.equals(LE))
            {
               nq = "(LESS{"+num+"}:"+mypropname+" OR EQUAL{"+num+"}:"+mypropname + ")";
            }
            else if(opr.equals(NE))
            {
               nq = "NOTEQUAL{"+num+"}:"+mypropname;
            }
            vq.append(nq);

        }
        else if(SearchUtil.getSearchUtil().isBooleanExp(exp))
        {

           String opr = SearchUtil.getOperator(exp);
           String propname = SearchUtil.getFieldname(exp);
           String bstr = SearchUtil.getTerm(exp);

           // new Boolean(String) is true only for "true" in any letter case. EQ keeps the value
           // and any other operator negates it, so term "yes" with NE gives "true:str_flag".
           Boolean bval = new Boolean(bstr);
           String boolstr = (opr.equals(EQ)? bval.toString() :  (new Boolean(!bval.booleanValue())).toString());

           String bq = boolstr+":" + mapIt(propname, STRING);
           vq.append(bq);

            if(cat.isDebugEnabled())
                  cat.debug("IdolQueryProcessor.toQueryString: boolean exp opr = " + opr + "; bool value = " +
                         bstr + "; bquery = " + bq);
        }
        else if(SearchUtil.getSearchUtil().isProximityExp(exp))
        {
           String opr = SearchUtil.getOperator(exp);
           // Only NEAR is supported among proximity operators.
           if(!opr.equals(NEAR))
           {
               throw new Exception("IdolQueryProcessor.toQueryString: " + opr + " operator not supported."); 
           }

           String propname = SearchUtil.getFieldname(exp);
           String distance = exp.getAttributeValue("distance");
           // The distance defaults to 0, which writes a plain NEAR, and an unparseable value keeps
           // 0. Only the first two children are used, each quoted unless already quoted. Children
           // a and b with distance 5 give "a"+NEAR5+"b", each term in double quotes.
           int dist = 0;
           if(!(distance==null || distance.length()==0))
           {
                    try{
                           dist = Integer.parseInt(distance);
                    }catch(Exception e){/*ignore*/};
           }

           List plist = exp.getChildren();
           if(plist.size()<2)
           {
              throw new Exception("IdolQueryProcessor.toQueryString (proximity): Invalid format."); 
           }
           String term1 = (((Element)plist.get(0)).getText());
           if(!boundedWithQoutes(term1))
           {
                term1 = "\"" + term1 + "\"";
           }
           String term2 = (((Element)plist.get(1)).getText());
           if(!boundedWithQoutes(term2))
           {
               term2 = "\"" + term2 + "\"";
           }
           String opstr = (dist==0? "NEAR" : "NEAR"+dist);
           String q = term1+"+"+opstr+"+"+term2;
           vq.append(q);

        }
        else if(SearchUtil.getSearchUtil().isLikeExp(exp))
        {
          // Like expressions have no translation and always throw.
          throw new Exception("Not supported.");
        }
        else
        {
          throw new Exception("IdolQueryProcessor.toQueryString: Invalid query expression."); 
        }

        return vq.toString();
    }


    /**
     * Builds the field text that restricts results to the given class scope,
     * ancestor scope, ACLs and mixin filters.
     * @param classScope a Vector of maps with the keys "classlabel", "classtype" and "include".
     */
    public static String getSourceQueryString(Vector classScope, Map anscestorScope, Map macl, Map mixinfilters) throws Exception{

      // null means no restriction at all. A non-null but empty ancestor, ACL or mixin map still
      // passes this check and yields null further down.
      if((classScope == null || classScope.size() == 0) &&
         (anscestorScope == null) &&
         (macl == null) &&
         (mixinfilters == null))
      {
          return null;
      }

      String clsscopeq = null;
      if(classScope != null && classScope.size() != 0)
      {
         StringBuilder cls = new StringBuilder();

         // Included classes are joined with "+OR+", each as a MATCH on str_classname. A class type
         // is ANDed inside parentheses, e.g.
         // "(MATCH{A}:str_classname+AND+MATCH{doc}:str_classType)". escapeFieldValue returns null
         // for a missing type, which leaves the clause unwrapped.
         for(int i=0; i< classScope.size(); i++)
         {
            String pre,post;
            Map map = (Map)classScope.elementAt(i);
            String binc = (String)map.get("include");
            if(binc==null || !binc.equals("false"))
            {
               String clabel = escapeFieldValue((String)map.get("classlabel"));
               String ctype = escapeFieldValue((String)map.get("classtype"));
               pre= (ctype == null? "" : "(");
               post = (ctype == null? "" : "+AND+MATCH{"+ctype+"}:str_classType)");

               if(cls.length() == 0)
               {
                   cls.append(pre+"MATCH{"+clabel+"}:str_classname"+post);
               }
               else
               {
                   cls.append("+OR+" +pre+"MATCH{"+clabel+"}:str_classname"+post);
               }
             }
         }

         if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.getSourceQueryString: class scope: included: " + cls.toString());

         // Each excluded class (include="false") is wrapped in NOT(...), negating the class and
         // type together, and the exclusions are joined with "+AND+".
         StringBuilder clsnot = new StringBuilder();
         for(int i=0; i< classScope.size(); i++)
         {
            String pre, post;
            Map map = (Map)classScope.elementAt(i);
            String binc = (String)map.get("include");
            if(binc!=null && binc.equals("false"))
            {
                  String clabel = escapeFieldValue((String)map.get("classlabel"));
                  String ctype = escapeFieldValue((String)map.get("classtype"));
                  pre="NOT(";
                  post = (ctype == null? ")" : "+AND+MATCH{"+ctype+"}:str_classType)");

                 if(clsnot.length() == 0)
                 {
                     clsnot.append(pre+"MATCH{"+clabel+"}:str_classname"+post);
                 }
                 else
                 {
                     clsnot.append("+AND+"+pre+"MATCH{"+clabel+"}:str_classname"+post);
                  }
            }          
         }

         if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.getSourceQueryString: class scope: excluded: " + clsnot.toString());

         // Both lists give "((included)+AND+(excluded))"; otherwise whichever list exists is
         // wrapped in parentheses.
         if(cls.length()!=0)
         {
              if(clsnot.length()!=0)
              {
                  clsscopeq = "((" +cls.toString() + ")+AND+("+clsnot.toString()+"))";
              }
              else
              {
                  clsscopeq = "(" +cls.toString() + ")"; 
              }
              
         }
         else
         {
             if(clsnot.length()!=0)
             {
                  clsscopeq = "(" +clsnot.toString() + ")"; 
             }
         }
         if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.getSourceQueryString: class scope: combined: " + clsscopeq);

      }


      String ascopeq = null;
      if(anscestorScope != null && anscestorScope.size() != 0)
      {
          StringBuilder cols = new StringBuilder();
          String chandle;
          String depth=null;
          // All handles go into one comma-separated MATCH. With supportDirectParent on, the field
          // is chosen by the depth of the last handle iterated: "1" selects ref_parent and
          // anything else, including the "-1" default, selects ref_parents. Example: handles h1
          // and h2 give "MATCH{h1,h2}:ref_parents".
          Set handles = anscestorScope.keySet();
          if(!(handles==null || handles.size()==0))
          {
                Iterator it = handles.iterator();
                  while (it.hasNext())
                  {
                     chandle = (String)it.next();
                     depth = (String)anscestorScope.get(chandle);
                     cols.append(escapeFieldValue(chandle));
                     if(it.hasNext())
                     {
                         cols.append(",");
                     }
                 }

                if(IdolSearcher.supportDirectParent)
                    ascopeq = "MATCH{"+cols.toString()+"}:"+(depth.equals("1") ? "ref_parent" : "ref_parents");
                else
                    ascopeq = "MATCH{"+cols.toString()+"}:ref_parents";
            }
      }

      String mixinq = null;
      // A mixin whose value is exactly "true" must be set, and any other value requires the field
      // to be empty. Each field is str_ plus the lowercased last dotted segment, and the tests are
      // joined with " AND ". Example: a.b.Foo=true gives "MATCH{true}:str_foo".
      if(mixinfilters != null && mixinfilters.size() != 0)
      {
          String mixin;
          String value;
          StringBuilder buf = new StringBuilder();
          Set mixins = mixinfilters.keySet();

          Iterator mit = mixins.iterator();
          while(mit.hasNext())
          {
               mixin = (String)mit.next();
               value = (String)mixinfilters.get(mixin);

               if(value.equals("true"))
               {
                 buf.append("MATCH{"+value+"}:"+mixinNameToFieldName(mixin));
               }
               else
               {
                 buf.append("EMPTY{}:"+mixinNameToFieldName(mixin));
               }

               if(mit.hasNext())
               {
                   buf.append(" AND ");
               }
          }
          mixinq = buf.toString();
      }

      String aclq = null;
      if(macl != null && macl.size() != 0)
      {
          // The owner clause matches the user handle against ref_owner, and the general ACL ids
          // are joined by commas into one ref_acl match.
          String usr = (String)macl.get("userhandle");
          String ownq = (usr == null ? null : "MATCH{"+usr+"}:ref_owner");

          List acls = (List)macl.get("aclids");
          String aclids = (acls == null ? null : listToString(acls));
          String aclq2 = (aclids == null ? null : "MATCH{"+aclids+"}:ref_acl");

          Map<String,String> mqacls = new HashMap<String,String>();
          Set keys = macl.keySet();
          Iterator it = keys.iterator();
          while(it.hasNext())
          {
             // Keys of the form "aclids_<class>" carry per-class ACL lists. A list is skipped when
             // empty or equal to the general list, and a class is kept only when inClassScope
             // accepts its short label.
             String key = (String)it.next();
             if(key.equals("userhandle")) continue;
             if(key.equals("aclids")) continue;
             if(!key.startsWith("aclids_")) continue;

             List lacls = (List)macl.get(key);
             if(lacls == null || lacls.size() == 0) continue;
             if(acls != null && acls != null && lacls.equals(acls)) continue;
             String caclids = listToString(lacls);
             String cls = key.substring("aclids_".length());
             String clslabel = SearchUtil.getSearchUtil().getShortClassLabel(cls);          
             if(inClassScope(clslabel, classScope))
             {
                 String cq = "(MATCH{"+clslabel+"}:str_classname"+" AND "+
                              "MATCH{"+caclids+"}:ref_acl)";

                 mqacls.put(clslabel, cq);
             }
          }

          String caclq = null;
          String clss = "";

         // The per-class clauses are ORed, while clss collects their labels comma-separated so the
         // general ACL clause can exclude those classes.
         if(mqacls.size() != 0)
         {
            StringBuilder cqbuf = new StringBuilder();

            Set ckeys = mqacls.keySet();
            Iterator cit = ckeys.iterator();
            while(cit.hasNext())
            {
                String clabel = (String)cit.next();
                clss += clabel;
                String cq = mqacls.get(clabel);
                cqbuf.append(cq);
                if(cit.hasNext())
                {
                   cqbuf.append(" OR ");
                   clss += ",";
                }
            }
            caclq = cqbuf.toString();
         }

          // The ACL restriction is built only when there is a general or per-class ACL list; an
          // owner handle alone adds nothing. Example: owner u and ACL ids 1 and 2 with no class
          // ACLs give "(MATCH{u}:ref_owner OR (MATCH{1,2}:ref_acl))".
          if(aclq2 != null || mqacls.size() != 0)
          {
              aclq = ownq;
              if(caclq != null)
              {
                  aclq = ((aclq == null) ? caclq : aclq + " OR "+caclq);
              }
              if(aclq2 != null)
              {
                  aclq = ((aclq == null) ? aclq2 : aclq + " OR ("+
                      ((clss.length()==0) ? aclq2+")" :        // no classes have class ACL
                           ("NOT MATCH{"+clss+"}"+":str_classname"+" AND "+aclq2+")")));
              }
          }
          aclq = (aclq == null ? null : "("+aclq+")");
      }

     // A single piece is returned on its own. Several pieces are each followed by " AND " and the
     // trailing five characters, the length of " AND ", are cut off.
     if(clsscopeq == null && ascopeq == null && aclq == null && mixinq == null)
     {
         return null;
     }
     else if(clsscopeq!=null && ascopeq == null && aclq == null && mixinq == null)
     {
          return clsscopeq;
     }
     else if(clsscopeq==null && ascopeq != null && aclq == null && mixinq == null)
     {
          return ascopeq;
     }
     else if(clsscopeq==null && ascopeq == null && aclq != null && mixinq == null)
     {
          return aclq;
     }
     else if(clsscopeq==null && ascopeq == null && aclq == null && mixinq != null)
     {
          return mixinq;
     }
     else
     {
       String q="";
       StringBuilder buf = new StringBuilder();
       if(clsscopeq!=null)
       {
          buf.append(clsscopeq +" AND ");
       }
       if(ascopeq!=null)
       {
          buf.append(ascopeq + " AND ");         
       }
       if(aclq!=null)
       {
          buf.append(aclq + " AND ");
       }
       if(mixinq!=null)
       {
          buf.append(mixinq + " AND ");
       }

       q = buf.substring(0,buf.length()-5);
       return q;
    }

  }

   /**
    * An empty or missing scope accepts every class. Otherwise a label is accepted only when it
    * equals the label of an included entry, and excluded entries never match.
    */
   private static boolean inClassScope(String clslabel, Vector clsscope)
   {
       if(clsscope==null || clsscope.size()==0)
       {
          return true;
       }

       for(int i=0; i<clsscope.size(); i++)
       {
                Map map = (Map)clsscope.elementAt(i);
                String clabel = (String)map.get("classlabel");
                String binc = (String)map.get("include");
                if(binc!=null && binc.equals("false"))
                  continue;
                if(clabel.equals(clslabel))
                    return true;
       }
         return false;
   }

   /**
    * Maps a dotted mixin name to its field, e.g. com.x.Tagged gives str_tagged; a null name stays
    * null.
    */
   private static String mixinNameToFieldName(String mname)
   {
        if(mname==null) return mname;
        int x = mname.lastIndexOf(".");
        if(x==-1)
        {
           return "str_"+escapeFieldValue(mname.toLowerCase());
        }
        else
        {
           return "str_"+escapeFieldValue(mname.substring(x+1).toLowerCase());
        }
    }

   /**
    * Percent-encodes the six characters that delimit field-text syntax, so "a,b" becomes "a%2Cb";
    * null stays null.
    */
   private static String escapeFieldValue(String str)
   {
        if(str==null) return null;
        StringBuilder buf = new StringBuilder(str.length());
        for(int i=0; i<str.length(); i++)
        {
           char ch = str.charAt(i);
           switch(ch)
           {
              case '&': buf.append("%26");break;
              case '{': buf.append("%7B");break;
              case '}': buf.append("%7D");break;
              case '%': buf.append("%25");break;
              case ',': buf.append("%2C");break;
              case '\\': buf.append("%5C");break;
              default: buf.append(ch);
           }
        }
        return buf.toString();
   }

   /**
    *  Combines the queries with the given operator; the text parts and
    *  the field text parts are grouped separately.
    */
   public static String combineQueries(Vector vq, String op)
   {
      // Each entry is split into its text and field-text halves with removeFieldText. Text halves
      // are parenthesised unless already bounded, field-text halves are kept bare, and each group
      // is joined with op, with OR wrapping the whole group in parentheses. Example: AND of
      // "a:str_t&FieldText=STRING{a}:str_t" and "EQUAL{5}:num_n" gives
      // "(a:str_t)&FieldText=STRING{a}:str_t AND EQUAL{5}:num_n".
      if(vq==null || vq.size()==0) return null;

      Vector<String> vtq = new Vector<String>(1); // text query vector
      Vector<String> vfq = new Vector<String>(1); // field text query vector
      String q;

      for(int i=0; i<vq.size(); i++)
      {
            q = (String)vq.elementAt(i);
            String[] ftarray = removeFieldText(q);
            String ft = ftarray[0];
            q= ftarray[1];

            if(cat.isDebugEnabled())
              cat.debug("combineQueries: fieldtext = " + ft);
            if(cat.isDebugEnabled())
              cat.debug("combineQueries: q after removefieldtext = " + q);

            if(ft != null) vfq.addElement(ft);

            // text
            if(cat.isDebugEnabled())
              cat.debug("combineQueries: remaining textq = " + q);
            if(q != null && q.length() != 0) vtq.addElement(q);
      }

      StringBuilder buf = new StringBuilder();
      if(vtq.size() != 0)
      {
                // pre process...
                if(op.equals("OR"))
                {
                   buf.append("(");
                }
                // process
                for(int i=0; i<vtq.size(); i++)
                {
                   q = vtq.elementAt(i);
                   // wrap in parens unless already bounded
                   if(boundedWithParen(q))
                   {
                                 buf.append(q);
                   }
                   else
                   {
                                buf.append("("+q+")");
                   }
                   if((i+1) < vtq.size())  buf.append(" "+op+" ");
                 }
                 //post process
                 if(op.equals("OR"))
                 {
                        buf.append(")");
                 }
        }

      if(cat.isDebugEnabled())
          cat.debug("combineQueries: buf after proc text queries = " + buf.toString());

      boolean combinedftfc = false;
      if(vfq.size() != 0)
      {
                if(buf.length() != 0)
                {
                   // The separator is written only when a text half exists, so a query made only
                   // of field tests comes back as bare field text.
                   buf.append("&FieldText=");
                }
                // pre process...
                if(op.equals("OR"))
                {
                   buf.append("(");
                }

                // process
                for(int i=0; i<vfq.size(); i++)
                {
                    q = vfq.elementAt(i);
                                buf.append(q);
                    if((i+1) < vfq.size()) buf.append(" "+op+" ");
                }
                // post process...
                if(op.equals("OR"))
                {
                   buf.append(")");
                }

       }
        if(cat.isDebugEnabled()) cat.debug("combineQueries: returning query = " + buf.toString());


       // An empty string is returned when every entry was null or empty.
       return buf.toString();
 }

 // Splits a query into its field text part [0] and its text part [1].
  private static String[] removeFieldText(String qstr)
  {
      // Without a separator, the whole string is field text when isFieldText recognises it and
      // text otherwise. With one, the part before is text and the part after is field text up to
      // the next "&Field", whose remainder is put back on the text side. Example:
      // "x&FieldText=MATCH{x}:f" gives field text "MATCH{x}:f" and text "x".
      String[] strs = new String[2];
      if(qstr == null || qstr.length()==0)
      {
        strs[0]=null;
        strs[1]=null;
        return strs;
      }

      int x=qstr.indexOf("&FieldText=");
      if(x==-1)
      {
         if(isFieldText(qstr)){
            strs[0] = new String(qstr);
            strs[1] = null;
            return strs;
         }
         else {
            strs[0] = null;
            strs[1] = qstr;
            return strs;
         }
      }
      String front = qstr.substring(0,x);
      String back = qstr.substring(x+11);
      int y = back.indexOf("&Field");
      if(y==-1)
      {
         strs[1]=front;
         strs[0]=back;
         return strs;
      }
      else
      {
         String back2 = back.substring(y);
         strs[1]=front+back2;
         strs[0]=back.substring(0,y);
         return strs;
      }
  }

  /**
   * Recognises a field test by its shape: an opening brace preceded by at least four characters
   * whose last four are upper-case letters or '(', and a later "}:". "MATCH{a}:f", "EMPTY{}:x" and
   * "NOT(MATCH{a}:f)" pass; "(a b)" and "abc" do not.
   */
  public static boolean isFieldText(String str)
  {
      if(cat.isDebugEnabled())  cat.debug("isFieldText: input = " + str);
      if(str==null || str.length()==0) return false;
      int x = str.indexOf("{");
      if(x==-1) return false;
      String front = str.substring(0,x);
      String back = str.substring(x);
      if(front.length()<4)
      {
         return false;
      }
      if(areUpperCaseLetters(front))
      {
          int y = back.indexOf("}:");
          if(y==-1) return false;
          else
          {
             if(cat.isDebugEnabled()) cat.debug("isFieldText: returning true");
             return true;
          }

      }
      else return false;
  }

  /**
   * Checks only the last four characters, so a prefix like "NOT(MATCH" is judged on "ATCH". '(' is
   * skipped so that "NOT(" also passes.
   */
  private static boolean areUpperCaseLetters(String str)
  {
       if(str==null || str.length()==0) return false;
       String mystr=null;

       if(str.length()>4)
       {
          mystr = str.substring(str.length()-4);
       }
       else mystr = str;

      for(int i=0; i<mystr.length(); i++)
      {
         char c = mystr.charAt(i);
         if(c=='(')
         {
            continue;
         }
         int typ = Character.getType(c);
         if(typ != Character.UPPERCASE_LETTER)
         {
            return false;
         }
      }
      return true;
  }


  /**
   * Trims the term, then rewrites it in one pass that tracks backslash escapes, and finally quotes
   * text-mode output according to the IdolSearcher settings. Null stays null and a blank term
   * comes back empty.
   */
  public static String processTerm(String term, String type)
  {
        if(cat.isDebugEnabled())  cat.debug("processTerm: input = " + term + "; type = " + type);
        if(term==null) return term;
        term = term.trim();
        if(term.length() == 0) return term;

        boolean donotqoute = false;
        boolean forceqoute = false;

        boolean doubleescaped = false;

        char[] chars = term.toCharArray();
        StringBuilder buf = new StringBuilder();
        boolean escaped = false;

        for(int i = 0; i < chars.length; i++)
        {

                char ch = chars[i];

                // The character after a double backslash in front of a delimiter is copied
                // verbatim.
                if(doubleescaped)
                {
                   doubleescaped = false;
                   buf.append(ch);
                   continue;
                }

                // A first backslash is dropped and marks the next character as escaped. A second
                // backslash in front of { } : ( or ) keeps that character as is and turns off
                // quoting, so the three characters backslash, backslash, "(" come back as "("
                // unquoted. Any other doubled backslash emits a single one.
                if(ch == '\\')
                {
                    if(!escaped)
                    {
                       escaped = true;
                    }
                    else if(i+1<chars.length && (chars[i+1]=='{' || chars[i+1]=='}' || chars[i+1]==':' || chars[i+1]=='(' || chars[i+1]==')'))
                    {
                       // escaped backslash before a delimiter: keep the next char as is and do not quote
                       escaped = false;
                       donotqoute = true;
                       doubleescaped = true;
                    }
                    else{
                       escaped = false;
                       buf.append(ch);
                    }
                }
                else if(escaped)
                {
                    // escaped char: in text queries query syntax chars break the phrase
                    escaped = false;
                    if(type.equals(TEXT))
                    {
                            switch(ch)
                            {
                                case '\uff0a':
                                case '\uff1f': if(IdolSearcher.tokenization.equals("morphological")) { buf.append(" "); forceqoute = true; } else buf.append(ch); break;
                                case '*':
                                case '?':
                                case '~':
                                case '"':
                                case '[':
                                case ']':
                                case '{':
                                case '}':
                                case ':':
                                case ',':
                                case '(':
                                case ')': buf.append(" "); forceqoute = true; break;
                                default: buf.append(ch);
                            }
                    }
                    else
                    {
                          buf.append(ch);
                    }

                }
                // fieldtext processing
                else if(type.equals(FIELDTEXT))
                {
                        // In field text the delimiters are percent-encoded as in escapeFieldValue.
                        // A double quote is dropped only when it is the first character and the
                        // last is also a quote, or the reverse, so "a,b" in quotes becomes a%2Cb.
                        switch(ch)
                        {
                           case '&': buf.append("%26");break;
                           case '{': buf.append("%7B");break;
                           case '}': buf.append("%7D");break;
                           case '%': buf.append("%25");break;
                           case ',': buf.append("%2C");break;
                           case '"': if(i==0 && chars[chars.length-1] == '"') ; // bounding quote, dropped
                                      else if(i==chars.length-1 && chars[0]=='"') ; // bounding quote, dropped
                                      else buf.append(ch);
                                       break;
                           case '\\': buf.append("%5C"); break;
                           default: buf.append(ch);
                        }
                }
                else
                {
                    // qtype is text
                    switch(ch)
                    {
                       // In text mode brackets and ':' become spaces and force quoting, so a:b
                       // becomes "a b" in quotes. A double quote is kept only when the term holds
                       // an even number of quotes.
                       case '(': buf.append(" "); forceqoute=true; break;
                       case ')': buf.append(" "); forceqoute=true; break;
                       case '[': buf.append(" "); forceqoute=true; break;
                       case ']': buf.append(" "); forceqoute=true; break;
                       case '"':
                                        boolean oddq = hasOddQoutes(chars);
                                        buf.append(oddq? " " : Character.valueOf(ch));
                                        if(oddq) forceqoute=true;break;
                       case ':': buf.append(" "); forceqoute=true; break;
                        case '\uff02':if(IdolSearcher.tokenization.equals("morphological")){ boolean odd = hasOddQoutes(chars); buf.append(odd? " " : Character.valueOf(ch));if(odd) forceqoute=true; }
                                               else buf.append(ch);break;

                        case '\uff08': if(IdolSearcher.tokenization.equals("morphological")) { buf.append(" ");forceqoute=true;} else buf.append(ch);break;
                        case '\uff09': if(IdolSearcher.tokenization.equals("morphological")){ buf.append(" ");forceqoute=true;} else buf.append(ch);break;
                        case '\uff1a': if(IdolSearcher.tokenization.equals("morphological")) { buf.append(" ");forceqoute = true;} else buf.append(ch);break;
                        case '\uff3b': if(IdolSearcher.tokenization.equals("morphological")) { buf.append(" ");forceqoute = true;} else buf.append(ch);break;
                        case '\uff3d': if(IdolSearcher.tokenization.equals("morphological")) { buf.append(" "); forceqoute = true;} else buf.append(ch);break;
                        default: buf.append(ch);
                    }
                }
         }

        String str = buf.toString();
        // A term with a preserved delimiter is returned without any quoting.
        if(donotqoute){
            if(cat.isDebugEnabled()) cat.debug("processterm returning str = " + str);
            return str;
        }
        if(type.equals(TEXT))
        {
            // With autoQoute on, an Asian-language term with no space, wildcard or '+' is quoted
            // when qouteTermsAsian is set. Then a term is quoted when forced, or for non-Asian
            // languages when it has a space (qoutePhrases) or a special character (qouteSpecial).
            // For example, big report with qoutePhrases on becomes "big report" in quotes.
            if(IdolSearcher.autoQoute){
                 if(IdolSearcher.qouteTermsAsian &&
                    isAsian(IdolSearcherConfig.language) &&
                    !boundedWithQoutes(str) &&
                    !hasSpace(str.trim()) &&
                     hasWildcard(str)==0 &&
                     str.indexOf('+')==-1 )
                 {
                     str = "\"" + str + "\"";
                }
                if((forceqoute ||
                    (hasSpace(str) && IdolSearcher.qoutePhrases && !isAsian(IdolSearcherConfig.language)) ||
                    (hasSpecialChar(str) && IdolSearcher.qouteSpecial && !isAsian(IdolSearcherConfig.language)))
                    && !boundedWithQoutes(str))
                 {
                     str = "\"" + str + "\"";
                 }
           }
        }
        if(cat.isDebugEnabled()) cat.debug("processterm returning str = " + str);

        return str;
    }

  /**
   * Matches by substring, so any language name containing japanese, chinese or korean counts.
   */
  private static boolean isAsian(String lang)
  {
    if(lang==null || lang.length()==0) return false;
      if(lang.indexOf("japanese")==-1 &&
         lang.indexOf("chinese")==-1 &&
         lang.indexOf("korean")==-1) return false;
      return true;
  }

  /**
   * Counts a space, a tab or U+3000 as a space.
   */
  private static boolean hasSpace(String str)
  {
      if(str==null || str.length()==0) return false;
      if(str.indexOf(" ")==-1 && str.indexOf("\t")==-1 && str.indexOf("\u3000")==-1) return false;
      return true;
  }

  private static boolean hasSlash(String str)
  {
      if(str==null || str.length()==0) return false;
      if(str.indexOf("/")==-1) return false;
      return true;
  }

  private static boolean hasSpecialChar(String str)
  {
      if(str==null || str.length()==0) return false;
      if(str.indexOf("\u201D")!=-1 ||
         (str.indexOf("\uFF02")!=-1 && IdolSearcher.tokenization.equals("ngram")) ||
         str.indexOf("&")!=-1 ||
         str.indexOf("\uFF06")!=-1 ||
         str.indexOf("%")!=-1 ||
         str.indexOf("\uFF05")!=-1 ||
         str.indexOf(",")!=-1 ||
         str.indexOf("\uFF0C")!=-1 ||
         str.indexOf("{")!=-1 ||
         str.indexOf("\uFF5B")!=-1 ||
         str.indexOf("}")!=-1 ||
         str.indexOf("\uFF5D")!=-1 ||
         str.indexOf("(")!=-1 ||
         str.indexOf("\uFF08")!=-1 ||
         str.indexOf(")")!=-1 ||
         str.indexOf("\uFF09")!=-1 ||
         str.indexOf("[")!=-1 ||
         str.indexOf("\uFF3B")!=-1 ||
         str.indexOf("]")!=-1 ||
         str.indexOf("\uFF3D")!=-1 ||
         str.indexOf(":")!=-1 ||
         str.indexOf("\uFF1A")!=-1 ||
         str.indexOf("\\")!=-1 ||
         str.indexOf("\uFF3C")!=-1 ||
         str.indexOf("/")!=-1 ||
         str.indexOf("\uFF0F")!=-1 ||
         str.indexOf("|")!=-1 ||
         str.indexOf("\uFF5C")!=-1 ||
         str.indexOf("=")!=-1 ||
         str.indexOf("\uFF1D")!=-1 ||
         str.indexOf("\uFF5E")!=-1 ||
         str.indexOf("'")!=-1 ||
         str.indexOf("\u2018")!=-1 ||
         str.indexOf("\uFF07")!=-1 ||
         str.indexOf(".")!=-1 ||
         str.indexOf("\uFF0E")!=-1 ||
         str.indexOf("\uFF0B")!=-1 ||
         str.indexOf("`")!=-1 ||
         str.indexOf("_")!=-1 ||
         str.indexOf("\uFF3F")!=-1 ||
         str.indexOf("-")!=-1 ||
         str.indexOf("\u2010")!=-1 ||
         str.indexOf("#")!=-1 ||
         str.indexOf("\uFF03")!=-1 ||
         str.indexOf("$")!=-1 ||
         str.indexOf("\uFF04")!=-1 ||
         str.indexOf("%")!=-1 ||
         str.indexOf("\uFF05")!=-1 ||
         str.indexOf("^")!=-1 ||
         str.indexOf("\uFF3E")!=-1 ||
         str.indexOf("|")!=-1 ||
         str.indexOf("\uFF5C")!=-1 ||
         str.indexOf(";")!=-1 ||
         str.indexOf("\uFF1B")!=-1 ||
         str.indexOf("<")!=-1 ||
         str.indexOf("\uFF1C")!=-1 ||
         str.indexOf(">")!=-1 ||
         str.indexOf("\uFF1E")!=-1 ||
         str.indexOf("!")!=-1 ||
         str.indexOf("\uFF01")!=-1 ||
         str.indexOf("\uFF0A")!=-1 ||
         str.indexOf("\uFF1F")!=-1 ||
         str.indexOf("@")!=-1 ||
         str.indexOf("\uFF20")!=-1 ||
         str.indexOf("\uFFE5")!=-1)
     {
         if(cat.isDebugEnabled()) cat.debug("hasSpecialChar: true");
         return true;
     }
     else
     {
         if(cat.isDebugEnabled()) cat.debug("hasSpecialChar: false");
         return false;
     }
  }


  /**
   * Rejoins comma-separated pieces with a backslash-comma unless the text so far already ends in a
   * backslash, so "a,b" becomes "a\,b". StringTokenizer skips empty tokens, so ",," acts as one
   * separator; a result shorter than two characters returns the input.
   */
  private static String escapeCommas(String str)
  {
      if(str==null || str.length()==0) return str;
      StringBuilder buf = new StringBuilder();
      StringTokenizer stok = new StringTokenizer(str,",");
      int count=0;
      while(stok.hasMoreTokens())
      {
          count++;
          String tok = stok.nextToken();
          if(count>1)
          {
                 if(buf.toString().endsWith("\\"))
                 {
                      buf.append(",");
                 }
                 else
                 {
                     buf.append("\\,");
                 }
          }
          buf.append(tok);
      }
      if(buf.length()<2) return str;
      return buf.toString();
  }

  /**
   * Replaces every occurrence of ch, except at the first and last positions when the string is
   * bounded by quotes. For example, ("a b", ' ', "+") gives "a+b".
   */
  private static String replaceChar(String str, char ch, String replacement)
  {
    if(str==null || str.length()==0) return str;
    boolean bounded = boundedWithQoutes(str);
    char[] chars = str.toCharArray();
    StringBuilder buf = new StringBuilder();
    for(int i=0; i<chars.length; i++)
    {
       if(chars[i]==ch)
       {
          if(!bounded || (bounded && i!=0 && i!=chars.length-1))
          {
            buf.append(replacement);
          }
          else
          {
            buf.append(chars[i]);
          }
       }
       else
       {
          buf.append(chars[i]);
       }
    }
    return buf.toString();
 }


    /**
     * A backslash in front of '?' or '*' is dropped. In text mode, for inputs longer than two
     * characters, the wildcard becomes a space, so a\*b becomes "a b"; otherwise it is kept, so \*
     * gives "*".
     */
    private static String processEscapedWildcards(String str, String type)
    {
       if(str==null || str.length()==0) return str;
       char[] chars = str.toCharArray();
       StringBuilder buf = new StringBuilder();
       boolean escaped = false;
       for (int i=0; i<chars.length; i++)
       {
            if(escaped)
            {
                escaped=false;
                if (type.equals(TEXT) && chars.length > 2)
                {
                   buf.append(" ");
                }
                else
                {
                   buf.append(chars[i]);
                }
            }
            else if(chars[i]=='\\' && (i<chars.length-1) && (chars[i+1]=='?' || chars[i+1]=='*'))
            {
                escaped=true;
            }
            else
            {
                buf.append(chars[i]);
            }
        }

        return buf.toString();
    }

  public static boolean boundedWithQoutes(String str)
  {
      if( (str.startsWith("\"") || ((str.startsWith(Character.toString('\uFF02'))) && IdolSearcher.tokenization.equals("morphological"))) &&
          (str.endsWith("\"") || ((str.startsWith(Character.toString('\uFF02'))) && IdolSearcher.tokenization.equals("morphological"))))
      {
          return true;
      }
      else
      {
          return false;
      }
  }

  /**
   * Strips the first and last characters whatever they are and trims the rest, so "a" in quotes
   * gives a; anything shorter than three characters gives "".
   */
  public static String removeBoundingQoutes(String str)
  {
      if(str==null || str.length()<3)
      {
          return "";
      }
      String mystr = str.substring(1, str.length()-1);
      mystr = mystr.trim();
      return mystr;
  }

   /**
    * Checks only the first and last characters, so "(a) OR (b)" also counts as bounded. str must
    * not be null.
    */
   public static boolean boundedWithParen(String str)
  {
      if( str.startsWith("(") &&
          str.endsWith(")"))
      {
          return true;
      }
      else
      {
          return false;
      }

  }

  /**
   * Distinct tokens are collected in a HashSet, so duplicates are removed and the '+'-joined
   * output order is not the input order. "a b a" gives "a+b" or "b+a".
   */
  private static String tokenizePlus(String str)
  {
      // joins the distinct space or tab separated tokens with '+'

      if(str==null || str.length()==0) return null;
      str.trim();
      if(str.length() == 0) return null;

      Set<String> set = new HashSet<String>();
      String tok;

      StringTokenizer stok = new StringTokenizer(str," \t");
      while(stok.hasMoreTokens())
      {
            tok = stok.nextToken();
            tok = tok.trim();
            if(tok==null || tok.length()==0) continue;
            set.add(tok);
      }

      if(set.size() == 0) return null;

      StringBuilder buf = new StringBuilder();
      Iterator it = set.iterator();
      while(it.hasNext())
      {
          tok = (String)it.next();
          buf.append(tok);
          buf.append("+");
      }
      String plus = buf.substring(0,buf.length()-1);
      return plus;
  }

  /**
   * Each child of <sort> names a property. The built-in sort names are passed through as is; other
   * names are mapped to field names with ":increasing" (order absent or "asc") or ":decreasing",
   * and entries are joined with '+'. Children title(desc) and Relevance give
   * "str_title:decreasing+Relevance" for a string-typed title.
   */
  public static String getSortSpec(Element eqry)
  {
      if(eqry==null)
      {
        return null;
      }
      Element esort = eqry.getChild("sort");
      if(esort==null)
      {
        return null;
      }
      StringBuilder buf = new StringBuilder();
      List plist = esort.getChildren();
      Iterator pit = plist.iterator();
      while(pit.hasNext())
      {
             Element eprop = (Element)pit.next();
             String pname = eprop.getName();
             String order = eprop.getAttributeValue("order");
          if(pname==null||pname.trim().length()==0) continue;
          if(buf.length()!=0)
          {
              buf.append("+");
          }
          if(pname.equalsIgnoreCase("Relevance")||
             pname.equalsIgnoreCase("ReverseRelevance") ||
             pname.equalsIgnoreCase("Random") ||
             pname.equalsIgnoreCase("Off") ||
             pname.equalsIgnoreCase("DocIDDecreasing") ||
             pname.equalsIgnoreCase("DocIDIncreasing"))
          {
              buf.append(pname);
          }
                else{
                       buf.append(mapIt(pname));
                 if(order==null||order.equals("asc"))
                 {
                   buf.append(":increasing");
                 }
                 else
                 {
                   buf.append(":decreasing");
                 }
             }
      }

      if(buf.length()==0)
      {
          return null;
      }
      String sortSpec = buf.toString();
      return sortSpec;
  }

  /**
   * Maps each <from>/<ancestor> handle to its depth. The depth is read only when
   * supportDirectParent is on and defaults to "-1". A repeated handle keeps the last depth, and
   * blank handles are skipped.
   */
  public static Map<String,String> getAncestorScope(Element eqry)
  {
      if(eqry==null)
      {
          return null;
      }
      Element efrom = eqry.getChild("from");
      if(efrom==null)
      {
        return null;
      }
      List flist = efrom.getChildren("ancestor");
      if(flist==null)
      {
        return null;
      }
      Map<String,String> cmap = new HashMap<String,String>();
      String depth;
      Iterator pit = flist.iterator();
      while(pit.hasNext())
      {
            Element eparent = (Element)pit.next();
            String parent = eparent.getChildText("handle");
            depth = (IdolSearcher.supportDirectParent ? eparent.getChildText("depth") : null);

          if(parent==null||parent.trim().length()==0) continue;
          cmap.put(parent, (depth==null? "-1" : depth));
      }
      if(cmap.size()==0)
      {
          return null;
      }
      return cmap;
  }



  /**
   * Each <from>/<classname> becomes a map with its class label (or the raw name when there is
   * none), its classType when not blank, and include "false" only when the attribute is exactly
   * "false". getSourceQueryString and inClassScope read these keys.
   */
  public static Vector getClassScope(Element eqry)
  {
      if(eqry==null) return null;
      Element efrom = eqry.getChild("from");
      if(efrom==null) return null;
      List clist = efrom.getChildren("classname");
      if(clist==null) return null;

      Vector<Map> clabels = new Vector<Map>();
      Iterator cit = clist.iterator();
      while(cit.hasNext())
      {
           Element ecls = (Element)cit.next();
           String clsname = ecls.getText();
           String clstype = ecls.getAttributeValue("classType");
           String clabel = SearchUtil.getSearchUtil().getClassLabel(clsname);
           if(clabel==null)
           {
              clabel = clsname;
           }
           Map<String,String> map = new HashMap<String,String>();
           map.put("classlabel", clabel);
           if(!(clstype==null || clstype.trim().length()==0))
           {
              map.put("classtype", clstype);
           }
           clabels.addElement(map);
           String inc = ecls.getAttributeValue("include");
           if(inc != null && inc.equals("false")) map.put("include","false");
      }
      if(clabels.size()==0) return null;
      return clabels;

  }

   /**
    * Maps each non-blank <from>/<mixin> name to its value attribute, which defaults to "true"; a
    * repeated name keeps the last value.
    */
   public static Map<String,String> getMixinFilters(Element eqry)
   {
      if(eqry==null) return null;
      Element efrom = eqry.getChild("from");
      if(efrom==null) return null;
      List mlist = efrom.getChildren("mixin");
      if(mlist==null || mlist.size()==0) return null;
      Map<String,String> map = new HashMap<String,String>();
      Iterator mit = mlist.iterator();
      while(mit.hasNext())
      {
            Element emx = (Element)mit.next();
            String mixinname = emx.getText();
            String value = emx.getAttributeValue("value");
            if(mixinname==null || mixinname.trim().length()==0) continue;
            if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.getMixinFilters: adding mixin, " + mixinname + "; value = " + value);
            map.put(mixinname,(value == null? "true" : value));
      }
      if(map.size()==0) return null;
      return map;
   }


   /**
    * Returns a handle set to be permitted in the search result.
    */
   public static Vector getHandlesFilter(Element eqry)
   {
      // Collects the non-empty <from>/<handles>/<handle> texts in document order, or null when
      // there are none.
      if(eqry==null) return null;
      Element efrom = eqry.getChild("from");
      if(efrom==null) return null;
      Element ehs = efrom.getChild("handles");
      if(ehs==null) return null;
      List hlist = ehs.getChildren("handle");
      if(hlist==null || hlist.size()==0) return null;
      Vector<String> vhandles = new Vector<String>();
      Iterator hit = hlist.iterator();
      while(hit.hasNext())
      {
            Element eh = (Element)hit.next();
            String handle = eh.getText();
            if(handle==null || handle.length()==0) continue;
            vhandles.addElement(handle);
      }
      if(cat.isDebugEnabled()) cat.debug("IdolQueryProcessor.getHandlesFilter: handles list = " + vectorToString(vhandles));
      if(vhandles.size()==0) return null;
      return vhandles;
   }


  /**
   * Returns 0 for no wildcard, 1 for a wildcard mixed with other characters and 2 for wildcards
   * only. A wildcard preceded by a backslash counts as an ordinary character. Examples: "ab*"
   * gives 1, "*" gives 2 and a\* gives 0.
   */
  public static int hasWildcard(String str)
  {
      if(str==null || str.length()==0) return 0;
      boolean haswildcard=false, hasother=false;

    char[] chars = str.toCharArray();

    for(int i=0; i<chars.length; i++)
    {
          if((chars[i]=='?' || chars[i]=='*' || chars[i]=='\uFF0A' || chars[i]=='\uFF1F') && !(i!=0 && chars[i-1]=='\\'))
          {
            haswildcard=true;
          }
          else
          {
             hasother=true;
          }
    }

    if(!haswildcard) return 0;
    if(hasother) return 1; // mixed
    return 2; // just wildcard

}


  /**
   * Joins the handles with ", " after every entry, including the last; a null vector gives "".
   */
  private static String getStringHandles(Vector result)
      {
        if(result==null) return "";
              StringBuilder sb = new StringBuilder();
        for(int i=0; i<result.size(); i++)
        {
              SearchResult sr = (SearchResult)result.elementAt(i);
              sb.append(sr.handle.toString());
          sb.append(", ");
        }
        return sb.toString();
  }


  private static String mapIt(String propname)
  {
          return mapIt(propname, null);
  }

  /**
   * Only the part after the last '.' is used, so "x.y.title" is looked up as "title". Reserved
   * names map to fixed fields, with both parent and parents mapping to ref_parents; other names
   * get a type prefix.
   */
  private static String mapIt(String propname, String type)
  {
        int proptype=0;
        if(propname==null || propname.length()==0) return null;
        String pname = propname;
        int x = pname.lastIndexOf(".");
        if(x!=-1)
        {
              pname = pname.substring(x+1);
        }
        if(pname.equals("classname"))
        {
              return "str_classname";
        }
        else if(pname.equals("handle"))
        {
              return "DREREFERENCE";
        }
        else if(pname.equals("content"))
        {
              return "DRECONTENT";
        }
        else if(pname.equals("parent"))
        {
                   return "ref_parents";
        }
        else if(pname.equals("parents"))
        {
                     return "ref_parents";
        }
        else if(pname.equals("acl"))
        {
                    return "ref_acl";
        }
        else
        {
          return getTypedName(pname, type);
        }
  }

  /**
   * A null type is looked up with getPropType. Numeric types give num_, date and datetime give
   * date_, "text" gives txt_, reference gives ref_, and anything else, including string and menu,
   * gives str_. Example: ("size", "integer") gives "num_size".
   */
  public static String getTypedName(String pname, String type)
  {
        String ptype=null;
        type = (type==null ? SearchUtil.getSearchUtil().getPropType(pname) : type);
        if(type.equals(INTEGER)||type.equals(FLOAT)||type.equals(LONG)||type.equals(BIGDECIMAL))
        {
          ptype = "num_";
        }
        else if(type.equals(DATE)||type.equals(DATE_TIME))
        {
          ptype = "date_";
        }
        else if(type.equals(TEXT))
        {
                 ptype = "txt_";
        }
        else if(type.equals(REFERENCE))
        {
                  ptype = "ref_";
        }
        else
        {
          ptype = "str_";
        }
        return ptype+pname;
      }
  /**
   * True only for exactly two double-quote characters.
   */
  private static boolean isDoubleQoute(String str)
  {
      if(str==null || str.length()!=2) return false;
      if(str.equals("\"\"")) return true;
      return false;
  }

  /**
   * True only for a quote, a space and a quote.
   */
  private static boolean isQouteSpaceQoute(String str)
  {
      if(str==null || str.length()!=3) return false;
      if(str.equals("\" \"")) return true;
      return false;
  }

  /**
   * Builds a new array with addme appended; the array passed in is not changed.
   */
  private static String[] addToArray(String[] array, String addme)
  {
       Vector<String> vnew = new Vector<String>();
       if(!(array == null||array.length==0))
       {
          Vector<String> vadd = new Vector<String>(Arrays.asList(array));
          vnew.addAll(vadd);
                vnew.addElement(addme);
       }
       else
       {
           vnew.addElement(addme);
       }
       return vnew.toArray(new String[0]);
  }

  /**
   * Joins with ", "; a null array throws.
   */
  private static String arrayToString(String[] array)
  {
     StringBuilder buf = new StringBuilder();
       for(int i=0; i<array.length; i++)
       {
            buf.append(array[i]);
            if((i+1)<array.length)
            {
               buf.append(", ");
            }
       }
       return buf.toString();
  }

  /**
   * Returns null for an empty or missing vector so callers can log it without a separate check.
   */
  private static String vectorToString(Vector vh)
      {
        if(vh==null||vh.size()==0) return null;
        StringBuilder buf = new StringBuilder();
        for(int i=0; i<vh.size(); i++)
        {
              String handle = (String)vh.elementAt(i);
              buf.append(handle);
              if((i+1)<vh.size())
              {
                  buf.append(", ");
              }
        }
        return buf.toString();
      }

 /**
  * Orders the query types as 0 for either, null or empty, 1 for text, 2 for fieldtext and 3 for
  * anything else.
  */
 private static int qtypeToInt(String type)
    {
          if(type==null || type.length()==0 || type.equals(EITHER)) return 0;
          if(type.equals(TEXT)) return 1;
          if(type.equals(FIELDTEXT)) return 2;
          return 3; // mixed
    }


 private static boolean hasOddQoutes(char[] chars)
    {
     if(chars==null) return false;
     int qcount=0;
     for(int i=0; i<chars.length; i++)
     {
        if (
            chars[i] == '\"' || (chars[i] == '\uFF02' && IdolSearcher.tokenization.equals("morphological")))
        {
            qcount++;
        }
     }
     if(qcount%2==0)
     {
         return false;
     }
     return true;
    }

 /**
  * Trims each value and skips blank ones, joining with commas; ["a", " b "] gives "a,b". An empty
  * or missing list gives null.
  */
 private static String listToString(List list)
    {
       if(list==null ||list.size()==0) return null;
       StringBuilder buf = new StringBuilder();
       for(int i=0; i<list.size(); i++)
   {
          String val = (String)list.get(i);
          if(val!=null && val.trim().length()!=0)
          {
              buf.append(val.trim());
              if((i+1)< list.size())
              {
                  buf.append(",");
              }
          }
   }
   return buf.toString();
    }

    /**
     * Reads the first argument, which must be present, prints a banner and exits with status 0.
     */
    public static void main(String[] args) {

          System.out.println("IdolQueryProcessor.main called...\n");
          String arg = args[0];

          System.exit(0);
    }

}
