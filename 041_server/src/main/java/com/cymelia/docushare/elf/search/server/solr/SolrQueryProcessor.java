/*
 * Translates a query-expression tree made of JDOM elements into Solr/Lucene query syntax, and
 * builds the filter query that limits results by class, ancestor folder, mixin and access lists.
 * toQueryString recurses through logical nodes and sends each leaf (text, text match, date,
 * numeric, boolean, proximity) to field names built by mapIt/getTypedName and to term text shaped
 * by processTerm. It reports to its caller through two mutable arguments: the class-scope set
 * receives class labels found in classname conditions, and the optional param map carries flags
 * such as "exact", "asterisk" and "qmark", which one branch can set and a later branch reads.
 * getClassScope, getAncestorScope and getMixinFilters read the query's "from" element into
 * collections, and getSourceQueryString joins these with an ACL map into required "+(...)"
 * clauses. processTerm and several helpers change their behaviour according to static settings
 * read from SolrSearcher: language, tokenization and the quoting switches.
 */
package com.cymelia.docushare.elf.search.server.solr;

import com.cymelia.docushare.elf.search.server.SearchServerImpl;
import com.cymelia.docushare.elf.search.server.SearchUtil;

import java.net.URLEncoder;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * Every method is static, so callers use the class without creating an instance.
 */
public class SolrQueryProcessor {

	private static int defaultClassWeight = 10;
	private static boolean exact            = false;

    /**
     * Operator names, compared with the values returned by SearchUtil.getOperator and
     * SearchUtil.getOp and with the "op" attribute of text expressions.
     */
    public static final String NOT					= "not";
    public static final String AND					= "and";
    public static final String OR					= "or";
    public static final String CONTAINS				= "contains";
    public static final String IN					= "in";
    public static final String MATCHES				= "matches";
    public static final String EQ					= "eq";
    public static final String NE					= "ne";
    public static final String GT					= "gt";
    public static final String GE					= "ge";
    public static final String LT					= "lt";
    public static final String LE					= "le";
    public static final String STEM					= "stem";
    public static final String CASE					= "case";
    public static final String EXACT				= "exact";
    public static final String EXACTCASE			= "exactcase";
    public static final String THESAURUS			= "thesaurus";
    public static final String SOUNDEX				= "soundex";
    public static final String FUZZY				= "fuzzy";
    public static final String NEAR					= "near";
    /**
     * Property type names; getTypedName compares the resolved type with these to pick the Solr
     * field prefix, and the date branch passes DATE explicitly.
     */
    public static final String INTEGER				= "integer";	
    public static final String FLOAT				= "float";	
    public static final String LONG					= "long";	
    public static final String BIGDECIMAL			= "bigDecimal";	
    public static final String DATE					= "date";	
    public static final String DATETIME				= "datetime";	
    public static final String STRING				= "string";
    public static final String TEXT					= "text";
	public static final String MENU					= "menu";
	public static final String REFERENCE			= "reference";

    /**
     * Shares the search server's logger, so this class's debug output follows that logger's level
     * and category.
     */
    private static Logger cat = SearchServerImpl.cat;


    /**
     * Same as the three-argument form without a param map, so flags such as "exact" are neither
     * recorded nor read.
     */
    public static String toQueryString(Element exp, Set<String> clscope) throws Exception {
        return toQueryString(exp, clscope, null);
    }

    /**
     * Recursive translator: returns null only for a null expression and otherwise a string, which
     * is empty when every child of a logical node translates to nothing. Class-name conditions are
     * added to clscope instead of the query text. param, when present, is read and written as a
     * side channel. The method throws for expression kinds it does not recognise and for
     * unsupported operators in text-match and proximity expressions.
     */
    public static String toQueryString(Element exp, Set<String> clscope, Map<String, String> param) throws Exception {

		if (cat.isDebugEnabled())
			cat.debug("******* toQueryString: called with exp = " + exp);


		if (exp == null)
			return null;

		StringBuilder vq = new StringBuilder();

		if (SearchUtil.getSearchUtil().isLogicalExp(exp)) {

			if (cat.isDebugEnabled())
				cat.debug("toQueryString: query is LogicalExp.");

			// get the boolean operator in the expression:
			List elist = exp.getChildren();
			// The operator is compared with the literal words below. A logical node whose operator
			// is none of not/and/or adds nothing, and the call returns an empty string for it.
			String opr = SearchUtil.getOperator(exp);

			// get the query string for this expression:
			String qstr = null;

			// A purely negative Lucene clause matches nothing on its own, so the negation is set
			// against "*:*". Only the first child is used; for example, child "foo" gives "(*:*
			// NOT(foo))". A child that translates to empty makes the NOT node empty as well.
			if (opr.equals("not")) {
				Element enot = (Element) elist.get(0);
				qstr = toQueryString(enot, clscope, param);
				if (qstr != null && qstr.length() != 0)
					vq.append("(*:* NOT(" + qstr + "))");
			// check if the operator is "and"
			} else if (opr.equals("and")) {

				if (cat.isDebugEnabled())
					cat.debug("toQueryString: Logical AND query...");

				StringBuilder buf = new StringBuilder();
				// Children that translate to null or empty are left out, and " AND " is added only
				// between kept children. Each kept child is wrapped in parentheses so its own
				// operators bind locally.
				for (Iterator eit = elist.iterator(); eit.hasNext(); ) {

					Element eand = (Element) eit.next();
					qstr = toQueryString(eand, clscope, param);
					if (qstr != null && qstr.length() != 0) {
						if (buf.length() != 0) {

							buf.append(" AND ");
						}
							buf.append("(" + qstr + ")");
					}
				}

				// Example: children translating to "a", "" and "b" give buf "(a) AND (b)", and vq
				// becomes "((a) AND (b))".
				String qry = buf.toString();
				if (cat.isDebugEnabled())
					cat.debug("toQueryString.logical-AND qry = " + qry);
				if (qry != null && qry.length() != 0) {
					// The outer parentheses keep the whole conjunction a single unit when a parent
					// joins it with other clauses. When all children are empty, nothing is
					// appended.
					vq.append("(" + qry + ")");
				}

			} else if (opr.equals("or")) {
				// Mirrors the AND branch with " OR ". Example: children "x" and "y" give "((x) OR
				// (y))".
				StringBuilder buf = new StringBuilder();
				for (Iterator eit = elist.iterator(); eit.hasNext(); ) {
					Element eor = (Element) eit.next();
					qstr = toQueryString(eor, clscope, param);
					if (qstr != null && qstr.length() != 0) {
						if (buf.length() != 0) {
							buf.append(" OR ");
						}
							buf.append("(" + qstr + ")");
					}
				}

				String qry = buf.toString();
				if (cat.isDebugEnabled())
					cat.debug("toQueryString.logical-OR qry = " + qry);
				if (qry != null && qry.length() != 0) {
					vq.append("(" + qry + ")");
				}

			}

		} else if (SearchUtil.getSearchUtil().isTextExp(exp)) {

			// A free-text literal. Its "op" attribute only chooses how the literal is marked or
			// decorated; the literal itself is passed through unchanged.
			String literal = exp.getText();

			String qstr = null;

			// get the operator for the literal, if any:
			String opr = exp.getAttributeValue("op");

			// With no operator, or stem, the literal is used as given. A single quoted word with
			// no spaces also sets the "exact" flag, so the text-match branch of this method later
			// switches to the u-prefixed fields.
			if (opr == null || opr.equals(STEM)) {

					qstr = literal;

					if (!hasSpace(literal) && boundedWithQoutes(literal)) {
						if (param != null)
							param.put("exact", "true");
					}

			} else if (opr.equals(EXACT)) {

					// EXACT and EXACTCASE both keep the literal and only set the "exact" flag.
					// Case sensitivity is not distinguished at this level.
					qstr = literal;

					if (param != null)
						param.put("exact", "true");

			} else if (opr.equals(EXACTCASE)) {

					qstr = literal;

					if (param != null)
						param.put("exact", "true");
			} else if (opr.equals(THESAURUS)) {
					// Logged at info level on every such query, and the literal is then searched
					// as ordinary text.
					cat.info("NOTE: THESAURUS operator is not supported on Solr/Lucene.");

				    qstr = literal;

			} else if (opr.equals(SOUNDEX)) {

				    qstr = literal;

			} else if (opr.equals(FUZZY)) {

					// The distance attribute is optional; a value that is absent, empty or not
					// parseable leaves the default of 0.5.
					String sdist = exp.getAttributeValue("distance");
					float dist = (float) 0.5;
					if (sdist != null && sdist.length() != 0) {
						try {
							dist = Float.parseFloat(sdist);
						} catch (Exception e) {
							// keep the default distance
						}
					}
					// 0.5 is exactly representable, so the float comparison is exact. Example:
					// literal "color" with no distance gives "color~"; with distance "0.7" it
					// gives "color~0.7".
					if (dist == 0.5)
						qstr = literal + "~";
					else
						qstr = literal + "~" + dist;
	
			} else {
				
				// Any other operator falls back to the plain literal.
				qstr = literal;
			}

			if (cat.isDebugEnabled())
				cat.debug("SolrQueryProcessor.toQueryString.TextExp: qstr = " + qstr);

			vq.append(qstr);

		} else if (SearchUtil.getSearchUtil().isTextMatchExp(exp)) {

			if (cat.isDebugEnabled())
				cat.debug("toQueryString: query is TextMatchExp.");

			// Field name, operator, term and "op" of the match condition, all taken from
			// SearchUtil's view of the element.
			String propname = SearchUtil.getFieldname(exp);
			String opr = SearchUtil.getOperator(exp);
			String term = SearchUtil.getTerm(exp);
			String op = SearchUtil.getOp(exp);
			// This local shadows the static field of the same name; from here on only the local is
			// read.
			boolean exact = (op != null) ? op.equals(EXACT) : false;

			if (!exact) {

				// The flag is consumed: it is removed once read, so an "exact" mark left by a text
				// expression applies to the next text-match condition only and not to later ones.
				exact = (param != null && param.get("exact") != null && param.get("exact").equals("true")) ? true : false;
				if (exact) {

					if (cat.isDebugEnabled())
						cat.debug("*** DSTextMatchExp: exact = " + exact);

					param.remove("exact");
				}
			}

			if (cat.isDebugEnabled()) {

				cat.debug("*** DSTextMatchExp: propname = " + propname + "; opr = " + opr + "; term = " + term);
			}

			// True for both non-zero results of hasWildcard: wildcards mixed with other characters
			// (1) and wildcards only (2).
			boolean haswildcard = (hasWildcard(term) != 0);

			boolean isAsterisk = term.equals("*");
			boolean isqmark = term.equals("?");

			// These flags tell the caller that the term was a lone "*" or a lone "?"; nothing in
			// this class reads them back.
			if (isAsterisk && param != null)
				param.put("asterisk", "true");
			if (isqmark && param != null)
				param.put("qmark", "true");

			String qstr = null;

			// a single letter under n-gram tokenization is searched as a substring
			boolean singleng =  term.length() == 1 && SolrSearcher.tokenization.equals("ngram") && Character.isLetter(term.charAt(0)) && (haswildcard == false);


			// No field name means the default search field. Example: "report" goes through
			// processTerm unchanged; a single letter "a" under n-gram tokenization becomes "*a*".
			if (propname == null || propname.length() == 0) {

				if (!haswildcard && !exact && !singleng) {

					qstr = processTerm(term);

				} else if (isAsterisk) {

					qstr = "*";
				} else {

					if (singleng)
						term = "*" + term + "*";

					qstr = processTerm(term);
				}

				vq.append(qstr);

			} else if (propname.equals("*")) {

				if (!haswildcard && !exact && !singleng) {

					qstr = "(text:" + processTerm(term) + ")";

				} else if (isAsterisk) {

					qstr = "utext:*";
				} else {

					if (singleng)
						term = "*" + term + "*";

					qstr = "(utext:" + processTerm(term) + ")";
				}

				vq.append(qstr);

			} else {
				// note: propname may be "classname"
				String pname = mapIt(propname);

				if (cat.isDebugEnabled())
					cat.debug("*** DSTextMatchExp: mapped propname = " + pname);

				// For a lone "*" term, adds a required clause that the field has some value. With
				// pname "str_<locale>_title" this is " +str_<locale>_title:[* TO *]".
				String notemptyclauseq = isAsterisk ? (" +" + pname + ":[* TO *]") : "";


				if (opr.equals(CONTAINS) || opr.equals(IN)) {

					  // A classname condition produces no query text. Its class label is added to
					  // clscope for the caller, and qstr stays null, so nothing is appended. An
					  // empty term is logged and skipped.
					  if (propname.startsWith("classname")) {

						if (term == null || term.length() == 0) {
							cat.error("toQueryString: invalid textExpression in a TextMatchExp. Skipping.");							
						} else {
							String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
							if (classLabel != null && classLabel.length() != 0) {
								clscope.add(classLabel);
							}
						}
					  } else {

						// An empty term, a bare pair of quotes, quote-space-quote or a single
						// space all mean "field has no value". This becomes a prohibited existence
						// clause, written with a leading space.
						if (term == null || term.length() == 0 || isDoubleQoute(term) || isQouteSpaceQoute(term)|| term.equals(" ")) {
							qstr = " -" + pname + ":[* TO *]";
						} else {
							// Wildcard, exact and single-letter n-gram searches move to the
							// u-prefixed copy of the field. Content becomes "ucontent" with the
							// term lower-cased; any other field gets "u_" in front. Example:
							// content with "Rep*" gives "ucontent:rep*".
							if (haswildcard || exact || singleng) {
								term = pname.startsWith("content") ? term.toLowerCase() : term;
								pname = pname.startsWith("content") ? "ucontent" : ("u_" + pname);
							}

							term = singleng? "*" + term + "*" : term; 
							// Example: pname "str_<locale>_title" and term "draft" give
							// "str_<locale>_title:draft"; a single-letter n-gram term "q" gives
							// "u_str_<locale>_title:*q*".
							qstr = pname + ":" + processTerm(term) + notemptyclauseq;
						}
					}

					if (qstr != null)
						vq.append(qstr);

				} else if (opr.equals(MATCHES)) {
					// As with CONTAINS and IN, MATCHES puts the class label into clscope, not the
					// raw term.
					if (propname.startsWith("classname")) {

						if (term == null || term.length() == 0) {
							cat.error("toQueryString: invalid textExpression in a DSTextMatchExp object. Skipping.");							
						} else {
							String classLabel = SearchUtil.getSearchUtil().getClassLabel(term);
							if (classLabel != null && classLabel.length() != 0) {
								clscope.add(classLabel);
							}
						}

					} else {

						
						// Same empty-value handling as CONTAINS, except that the prohibited clause
						// has no leading space.
						if (term == null || term.length() == 0 || isDoubleQoute(term) || isQouteSpaceQoute(term) || term.equals(" ")) {
							qstr = "-" + pname + ":[* TO *]";
						} else if (pname.startsWith("content")) {
                            term = haswildcard ? term.toLowerCase() : term;
                            qstr = "ucontent:" + processTerm(term);
						} else if (pname.startsWith("ref_")) {
							qstr = pname + ":" + processTerm(term) + notemptyclauseq;
						} else {
							// Other properties use "match_" plus the raw, unmapped property name,
							// and the term is quoted unless processTerm already quoted it.
							// Example: propname "title" and term "draft" give match_title:"draft".
							String mterm = processTerm(term);
							qstr = "match_" + propname + ":" + (boundedWithQoutes(mterm) ? mterm : ("\"" + mterm + "\"")) + notemptyclauseq;
						}

						if (qstr != null)
							vq.append(qstr);
					}

				} else if (opr.equals(STRING)) {

					// STRING means substring search, and class names cannot be searched that way,
					// so the whole translation is aborted with an exception.
					if (propname.startsWith("classname")) {
						cat.error("toQueryString: classname is not supported for STRING operator.");
						throw new Exception("SolrQueryProcessor.toQueryString: classname is not supported for STRING operator.");
					}
					else {

					  if (term == null || term.length() == 0 || isDoubleQoute(term) || isQouteSpaceQoute(term)|| term.equals(" ")) {
						qstr = "-" + pname + ":[* TO *]";
					  } else {
					  	// The term is wrapped in "*" on each side unless one is already there.
					  	// Example: "port" on title gives "u_str_<locale>_title:*port*", and on
					  	// content it gives "ucontent:*port*" with the term lower-cased.
					  	if (!term.startsWith("*")) term = "*" + term;
						if (!term.endsWith("*")) term = term + "*";

						if (pname.startsWith("content")) {
							pname = "ucontent";
							term = term.toLowerCase();
						}
						else
							pname = "u_" + pname;

                        qstr = pname + ":" + processTerm(term) + notemptyclauseq;
					  }
					  if (qstr != null)
        				vq.append(qstr);
					}
				} else  {

					// Any other operator in a text-match condition aborts the translation.
					throw new Exception("SolrQueryProcessor.toQueryString: Invalid query expression.");
				}
			}

		} else if (SearchUtil.getSearchUtil().isDateExp(exp)) {

			String opr = SearchUtil.getOperator(exp);
			String propname = SearchUtil.getFieldname(exp);

			String dstr = SearchUtil.getTerm(exp);

			// Only two lengths are accepted: 10 characters for a "yyyy-MM-dd" date and 20
			// characters for the "yyyy-MM-dd'T'HH:mm:ss'Z'" form. The length chooses the parser
			// below.
			if (dstr.length() != 10 && dstr.length() != 20)
				throw new Exception("SolrQueryProcessor: DateExp: Invalid date format.");

			String accurateTo = exp.getAttributeValue("accurateTo");


			String dformat = "yyyy-MM-dd";


			String dtformat = "yyyy-MM-dd'T'HH:mm:ss'Z'";
			SimpleDateFormat sdf = (dstr.length() == 10)? new SimpleDateFormat(dformat) : new SimpleDateFormat(dtformat);

			// With a ParsePosition, SimpleDateFormat returns null on failure instead of throwing.
			// The 'Z' is a quoted literal, so parsing and formatting both use the JVM default time
			// zone, and the formatted string keeps the same wall-clock time as the input.
			Date date = sdf.parse(dstr, new ParsePosition(0));

			if (date == null)
				throw new Exception("SolrQueryProcessor.toQueryString: Invalid date parameter.");

			// The type is forced to DATE, so the field gets the date_ or dates_ prefix whatever
			// type the property declares.
			String pname = mapIt(propname, DATE);

			String dq = null;


			// With no accurateTo attribute the comparison is at day precision; any value other
			// than "date_only" switches to second precision.
			boolean day = (accurateTo != null) ? accurateTo.equals("date_only") : true;
			SimpleDateFormat sdft = new SimpleDateFormat(dtformat);
			// A date-only input is now in full datetime form with time 00:00:00, and every range
			// below is built from that form.
			dstr = sdft.format(date);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			// The neighbouring seconds on each side give strict bounds at second precision,
			// because Solr range brackets are inclusive.
			cal.add(Calendar.SECOND, 1);
			Date dplus1sec = cal.getTime();
			String dstrplus1sec = sdft.format(dplus1sec);

			cal.setTime(date);
			cal.add(Calendar.SECOND, -1);
			Date dminus1sec = cal.getTime();
			String dstrminus1sec = sdft.format(dminus1sec);

			// End of the same calendar day, 23:59:59, used as the upper bound of a day-precision
			// equality.
			cal.setTime(date);
			cal.set(Calendar.SECOND, 59);
			cal.set(Calendar.MINUTE, 59);
			cal.set(Calendar.HOUR_OF_DAY, 23);

			Date dayEnd = cal.getTime();
			String dayEndStr = sdft.format(dayEnd);

			// Day-precision equality runs from the given time to 23:59:59 of that day. A full
			// datetime input therefore starts the range at its own time, not at midnight. Second
			// precision matches the single instant.
			if (opr.equals(EQ)) {
				if (day) {
					dq = pname + ":[" + sdft.format(date) + " TO " + dayEndStr + "]";
				} else {
					dq = pname + ":[" + sdft.format(date) + " TO " + sdft.format(date) + "]";
				}
			}
			else if (opr.equals(GT)) {
				if (day) {
					// Day mode relies on Solr date math appended to the formatted date, for example
					// "<date>+1DAY".
					dq = pname + ":[" + dstr + "+1DAY TO *]";
				} else {
					// Strict "after" at second precision starts one second past the value.
					dq = pname + ":[" + dstrplus1sec + " TO *]";
				}
			}
			else if (opr.equals(GE))
					dq = pname + ":[" + dstr + " TO *]";
			else if (opr.equals(LT)) {
				// Day precision uses Solr date math to end the range one day before the value.
				// Second precision ends it one second before.
				if (day) {
					dq = pname + ":[* TO " + dstr + "-1DAY]";
				} else {
					dq = pname + ":[* TO " + dstrminus1sec + "]";
				}
			}
			else if (opr.equals(LE)) {
				if (day) {
					dq = pname + ":[* TO " + dstr + "]";
				} else {
					dq = pname + ":[* TO " + dstr + "]";
				}
			 }
			else if (opr.equals(NE)) {
				if (day) {
					dq = "-" + pname + ":[" + dstr + " TO " + dstr + "]";
				} else {
					dq = "-" + pname + ":[" + dstr + " TO " + dstr + "]";
				}
			 }
			vq.append(dq);

		} else if (SearchUtil.getSearchUtil().isNumericExp(exp)) {

			// The numeric term is inserted verbatim into the range syntax, so it must already be
			// valid for the target field.
			String opr = SearchUtil.getOperator(exp);
			String propname = SearchUtil.getFieldname(exp);
			String num = SearchUtil.getTerm(exp);
			String pname = mapIt(propname);

			String nq = null;

			// Example with field int_pages and num 5: EQ gives "int_pages:[5 TO 5]". GT gives
			// "(int_pages:[5 TO *] AND (*:* NOT int_pages:[5 TO 5]))", which turns Solr's
			// inclusive range into a strict one.
			if (opr.equals(EQ)) {
				nq = pname + ":[" + num + " TO " + num + "]";
			} else if (opr.equals(GT)) {
				nq = "(" + pname + ":[" + num + " TO *] AND (*:* NOT " + pname + ":[" + num + " TO " + num + "]))";
			} else if (opr.equals(GE)) {
				nq = pname + ":[" + num + " TO *]";
			} else if (opr.equals(LT)) {
				nq = "(" + pname + ":[* TO " + num + "] AND (*:* NOT " + pname + ":[" + num + " TO " + num + "]))";
			} else if (opr.equals(LE)) {
				nq = pname + ":[* TO " + num + "]";
			} else if (opr.equals(NE)) {
				nq = "(*:* NOT " + pname + ":[" + num + " TO " + num + "])";
			}

			vq.append(nq);

		} else if (SearchUtil.getSearchUtil().isBooleanExp(exp)) {

			// new Boolean(String) is true only for "true", ignoring case, and false for anything
			// else. EQ keeps the value and every other operator negates it. Example: term "TRUE"
			// with operator "ne" gives "<field>:false".
			String opr = SearchUtil.getOperator(exp);
			String propname = SearchUtil.getFieldname(exp);
			String bstr = SearchUtil.getTerm(exp);
			Boolean bval = new Boolean(bstr);
			String boolstr = (opr.equals(EQ)) ? (bval.toString()) : (new Boolean(!bval.booleanValue())).toString();
			String bq = mapIt(propname) + ":" + boolstr;

			vq.append(bq);
			if (cat.isDebugEnabled())
				cat.debug("SolrQueryProcessor.toQueryString: boolean exp opr = " + opr + "; bool value = " + bstr + "; bquery = " + bq);

		} else if (SearchUtil.getSearchUtil().isProximityExp(exp)) {

			// Proximity expressions support only NEAR; other operators throw.
			String opr = SearchUtil.getOperator(exp);

			if (!opr.equals(NEAR))
				throw new Exception("SolrQueryProcessor.toQueryString: " + opr + " operator not supported.");

			// A missing, empty or unparseable distance leaves 0, which produces a bare "~" with no
			// number.
			String distance = exp.getAttributeValue("distance");
			int dist = 0;
			if (distance != null && distance.length() != 0) {
					try {
							dist = Integer.parseInt(distance);
					} catch (Exception e) {
				        // keep the default distance
					}
			}

			// Only children named "text" are collected. The first two form the phrase and any
			// further ones are ignored.
			List plist = exp.getChildren();
			Vector<String> vterms = new Vector<String>(2);
			for (Iterator it = plist.iterator(); it.hasNext(); ) {

							Element echild = (Element) it.next();
							if (echild.getName().equals("text")) {
								vterms.addElement(echild.getText());
							}
			}

			if (vterms.size() < 2) {

							throw new Exception("SolrQueryProcessor.toQueryString (proximity): Invalid format.");

			} else {
					String opstr = (dist == 0)? "~" : "~" + dist;
					// Example: terms "quarterly" and "report" with distance 5 give "\"quarterly
					// report\"~5".
					String q = "\"" + processTerm(vterms.elementAt(0)) + " " + processTerm(vterms.elementAt(1)) + "\"" + opstr;
					vq.append(q);
			}
			vterms.clear();
			vterms = null;
		} else
			throw new Exception("SolrQueryProcessor.toQueryString: Invalid query expression.");

		return vq.toString();
    }



	/**
	 * Builds the filter part of the query from the class scope (getClassScope), the ancestor map
	 * (getAncestorScope), the ACL map and the mixin map (getMixinFilters). Each non-empty part
	 * becomes a required or prohibited clause. The result is null when no part produces anything.
	 */
	public static String getSourceQueryString(Vector classScope, Map ancScope, Map macl, Map mixinfilters) throws Exception {

		String acl = null;

		// Early exit only when every input is missing. An empty ancestor map or an empty ACL map
		// still goes through the code below and simply contributes nothing.
		if (((classScope == null || classScope.size() == 0) && ancScope == null && macl == null) && mixinfilters == null)
			return null;

		String clsscopeq = null;
		// Included classes are OR-ed inside one required group. Example: class A with type T plus
		// class B gives "+((match_classname:A AND match_classtype:T) OR (match_classname:B))".
		if (classScope != null && classScope.size() != 0) {
			StringBuilder cls = new StringBuilder();
			for (int i=0; i<classScope.size(); i++) {
				Map map = (Map) classScope.elementAt(i);
				String binc = (String) map.get("include");
				if (binc != null && binc.equals("false")) {
					// excluded classes are handled below
				} else {
					if (cls.length() == 0)
						cls.append("+(");
					else
						cls.append(" OR ");

					String clabel = (String) map.get("classlabel");
					String ctype = (String) map.get("classtype");
					cls.append("(match_classname:" + escapeQueryValue(clabel));
					cls.append((ctype == null)? ")" : (" AND match_classtype:" + escapeQueryValue(ctype) + ")"));
				}
			}

			if (cls.length() != 0)
                cls.append(")");

			if (cat.isDebugEnabled())
				cat.debug("SolrQueryProcessor.getSourceQueryString: class scope: included: " + cls.toString());

			// Excluded classes become prohibited clauses appended after the included group, for
			// example " -match_classname:C". With only excluded classes the part begins with a
			// space.
			StringBuilder clsnot = new StringBuilder();
			for (int i=0; i<classScope.size(); i++) {

				Map map = (Map) classScope.elementAt(i);

				String binc = (String) map.get("include");
				if (binc != null && binc.equals("false")) {
					String clabel = (String) map.get("classlabel");
					String ctype = (String) map.get("classtype");
					String post = (ctype == null)? "" : " -match_classtype:" + escapeQueryValue(ctype);
					clsnot.append(" -match_classname:" + escapeQueryValue(clabel) + post);
				}
			}

			if (cat.isDebugEnabled())
				cat.debug("SolrQueryProcessor.getSourceQueryString: class scope: excluded: " + clsnot.toString());

			clsscopeq = cls.toString() + clsnot.toString();
			if (cat.isDebugEnabled())
				cat.debug("SolrQueryProcessor.getSourceQueryString: class scope: combined: " + clsscopeq);
		}


		String ancscopeq = null;
		// Each ancestor handle becomes a refs_parents clause, and all of them are OR-ed in one
		// required group. Example: handles h1 and h2 give "+(refs_parents:h1 OR refs_parents:h2)".
		if (ancScope != null) {
			StringBuilder cols = new StringBuilder();
			Set handles = ancScope.keySet();

			if (handles != null && handles.size() != 0) {

				String h = null;
				String depth = null;
				for (Iterator it = handles.iterator(); it.hasNext(); ) {
					h = (String) it.next();
					depth = (String) ancScope.get(h);
					cols.append("refs_parents:" + escapeQueryValue(h));

					if (it.hasNext())
						cols.append(" OR ");
				}

				ancscopeq = "+(" + cols.toString() + ")";
			}
		}


		String mixinq = null;
		if (mixinfilters != null && mixinfilters.size() != 0) {

			StringBuilder buf = new StringBuilder();
			Set mixins = mixinfilters.keySet();
			String mixin = null;
			String value = null;

            for (Iterator mit = mixins.iterator(); mit.hasNext(); ) {

                    mixin = (String) mit.next();
					value = (String) mixinfilters.get(mixin);
					// "true" requires the mixin field to be true. Any other value requires the
					// field to be absent. The mixin clauses are joined with OR inside one
					// required group.
					if (value.equals("true")) {
                    	buf.append(escapeQueryValue(mixinNameToFieldName(mixin)) + ":true"); 
					} else {
						buf.append("(*:* -" + escapeQueryValue(mixinNameToFieldName(mixin)) + ":*)");
					}
                    if (mit.hasNext()) {
                            buf.append(" OR ");
                    }
			}

			mixinq = "+(" + buf.toString() + ")";
		}
		if (cat.isDebugEnabled())
			cat.debug("SolrQueryProcessor.getSourceQueryString: mixin filter = " + mixinq);

		String aclq = null;
		// The ACL part matches documents the user owns or whose ACL id is in an allowed list. Some
		// classes can have their own list instead of the global one.
		if (!(macl == null || macl.size() == 0)) {

			String usr = (String) macl.get("userhandle");
			String ownq = (usr == null)? null : ("ref_owner:" + escapeQueryValue(usr));

			// The global list of allowed ACL ids, OR-ed together. An empty list leaves aclq2 null.
			List acls = (List) macl.get("aclids");

			String aclq2 = null;
			if (acls != null) {
				StringBuilder buf = new StringBuilder();

				for (Iterator it = acls.iterator(); it.hasNext(); ) {

					acl = (String) it.next();
					buf.append("ref_acl:" + escapeQueryValue(acl));

					if (it.hasNext())
						buf.append(" OR ");
				}

				if (buf.length() != 0)
					aclq2 = buf.toString();
			}

			// get the categorized acls, if any (and not same as global acl list):
			Map<String, String> mqacls = new HashMap<String, String>();
			Set keys = macl.keySet();
			for (Iterator it = keys.iterator(); it.hasNext(); ) {
				String key = (String) it.next();
				if (key.startsWith("aclids_")) {
					List lacls =  (List) macl.get(key);
					if (!(lacls == null || lacls.size() == 0)) {
						if (acls == null || (acls != null && !lacls.equals(acls))) {

								String cls = key.substring(7);
								String clslabel = SearchUtil.getSearchUtil().getShortClassLabel(cls);

								// check if class is on class scope:
								if (inClassScope(clslabel, classScope)) {
									String cq = "(match_classname:" + escapeQueryValue(clslabel) + " AND (";

									for (Iterator ait = lacls.iterator(); ait.hasNext(); ) {
										String cid = (String) ait.next();
										cq += ("ref_acl:" + escapeQueryValue(cid));
										if (ait.hasNext())
											cq += " OR ";
									}
									cq += "))";
									mqacls.put(clslabel, cq);
								}
						}
					}
				}
			}

			// Example: owner u, class C with its own list [1] and global list [a, b] give
			// "ref_owner:u OR (match_classname:C AND (ref_acl:1)) OR ((*:* -match_classname:C) AND
			// (ref_acl:a OR ref_acl:b))". The global list therefore applies only outside classes
			// that have their own list.
			if (aclq2 != null || mqacls.size() != 0) {
				String preaclq2 = "";

				aclq = ownq;
				if (mqacls.size() != 0) {

					aclq = (aclq == null) ? "" : (aclq + " OR ");

					Set ckeys = mqacls.keySet();
					String clabel = null;
					String cq = null;
					for (Iterator cit = ckeys.iterator(); cit.hasNext(); ) {
							clabel = (String) cit.next();
							cq = mqacls.get(clabel);
							aclq += cq;
							preaclq2 += ("(*:* -match_classname:" + escapeQueryValue(clabel) + ")");
							if (cit.hasNext()) {
								aclq += " OR ";
								preaclq2 += " AND ";
							}
					}
				}

				if (aclq2 != null)
					aclq = (aclq == null)? aclq2 : aclq + " OR (" + ((preaclq2.length() == 0)? (aclq2 + ")") :  (preaclq2 + " AND (" + aclq2 + "))"));
			}

			// When there is neither a global nor a per-class list, aclq stays null and no ACL
			// clause is added, even if a user handle is present.
			aclq = (aclq == null) ? null : "+(" + aclq + ")";
		}

		// A single non-null part is returned as it is; otherwise the parts are joined with spaces.
		// Each part is a required "+(...)" group (or prohibited clauses), so all of them must hold
		// together.
		if (clsscopeq == null && ancscopeq == null && aclq == null && mixinq == null) {
			return null;
		} else if ((clsscopeq != null && ancscopeq == null && aclq == null && mixinq == null)) {
			return clsscopeq;
		} else if ((clsscopeq == null && ancscopeq != null && aclq == null && mixinq == null)) {
            return ancscopeq;
		} else if ((clsscopeq == null && ancscopeq == null && aclq != null && mixinq == null)) {
			return aclq;

		} else if ((clsscopeq == null && ancscopeq == null && aclq == null && mixinq != null)) {
			return mixinq;
		}

		String q = "";

		StringBuilder buf = new StringBuilder();
		if (clsscopeq != null) {
			buf.append(clsscopeq);
		}
		if (ancscopeq != null) {
			buf.append(" " + ancscopeq);
		}
		if (aclq != null) {
			buf.append(" " + aclq);
		}
		if (mixinq != null) {
			buf.append(" " + mixinq);
		}

		q = buf.toString();
		return q;
	}

	/**
	 * Backslash-escapes Lucene syntax characters, ';', '/' and whitespace, so handles, labels and
	 * ids are matched literally. Example: "My Folder:1" becomes "My\ Folder\:1". null is returned
	 * as null.
	 */
	private static String escapeQueryValue(String str) {

		if (str == null)
			return str;

		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c == '\\' || c == '+' || c == '-' || c == '!' || c == '(' || c == ')' || c == ':'
				|| c == '^' || c == '[' || c == ']' || c == '"' || c == '{' || c == '}' || c == '~'
				|| c == '*' || c == '?' || c == '|' || c == '&' || c == ';' || c == '/'
				|| Character.isWhitespace(c)) {
				buf.append('\\');
			}
			buf.append(c);
		}
		return buf.toString();
	}

	/**
	 * A null or empty scope counts as all classes. Entries marked include="false" never match, so
	 * an excluded class is treated as out of scope.
	 */
	private static boolean inClassScope(String clslabel, Vector clsscope) {

		if (clsscope == null || clsscope.size() == 0)
			return true;

		for (int i=0; i<clsscope.size(); i++) {

			Map map = (Map) clsscope.elementAt(i);
			String clabel = (String) map.get("classlabel");
			String binc = (String) map.get("include");
			if (binc == null || !binc.equals("false")) {
				if (clabel.equals(clslabel))
					return true;
			}
		}

		return false;
	}



    /**
     * Uses only the last dot-separated segment, lower-cased, after "match_". Example: "a.b.Flag"
     * becomes "match_flag".
     */
    private static String mixinNameToFieldName(String mname) {

        if (mname == null) return mname;

        int x = mname.lastIndexOf(".");
        if (x == -1) return "match_" + mname.toLowerCase();
        else return "match_" + mname.substring(x + 1).toLowerCase();
    }

	/**
	 * Looks only at the last four characters and skips '('. Example: "abcDEF" checks "cDEF" and
	 * returns false; "xABCD" returns true.
	 */
	private static boolean areUpperCaseLetters(String str) {

			if (str == null || str.length() == 0)
				return false;

			String mystr = null;

			if (str.length() > 4)
				mystr = str.substring(str.length() - 4);
			else
				mystr = str;

			char c;
			int typ;
			for (int i=0; i < mystr.length(); i++) {

				c = mystr.charAt(i);
				if (c == '(')
					continue;

				typ = Character.getType(c);
				if (typ != Character.UPPERCASE_LETTER)  {

					return false;
				}
			}

			return true;

	}

	/**
	 * Shapes a term for Solr. It trims the term, turns an empty term into a pair of quotes, then
	 * decides on quoting and parentheses from SolrSearcher's language and quoting settings. null
	 * is returned unchanged.
	 */
	public static String processTerm(String term) {

			if (cat.isDebugEnabled())
				cat.debug("processTerm: input = " + term);

			if (term == null)
				return term;

			term = term.trim();
			if (term.length() == 0)
				return "\"\"";

			boolean haswild = (hasWildcard(term) != 0);

			if (isAsian(SolrSearcher.language)) {

				// For Asian languages, when qouteTermsAsian is set, a term that is not already
				// quoted and has no operator or proximity suffix is quoted whole. Wildcard terms
				// are quoted only if they contain characters other than Basic Latin letters or
				// digits and are longer than three characters.
				if ((SolrSearcher.qouteTermsAsian && !boundedWithQoutes(term)) && !hasLogicalOperator(term) && !isProximity(term) ) {
					if (!haswild || (haswild && !allLatinLettersOrDigits(term) && term.length() > 3))
						term = "\"" + term + "\"";
				}

				// A term with a logical operator, or any term when addParen is set, is grouped in
				// parentheses unless it already starts and ends with them.
				if ((hasLogicalOperator(term) || SolrSearcher.addParen) && !boundedWithParen(term))
					term = "(" + term + ")";

			} else { // not an Asian language

				// For other languages, a plain term is quoted only when autoQoute is on and it has
				// a space (with qoutePhrases) or a special character (with qouteSpecial). Example:
				// "annual report" becomes "\"annual report\"".
				if (!haswild && !hasLogicalOperator(term)) {

					if (SolrSearcher.autoQoute && ((hasSpace(term) && SolrSearcher.qoutePhrases) || (hasSpecialChar(term) && SolrSearcher.qouteSpecial)) && !boundedWithQoutes(term) && !hasLogicalOperator(term) && !isProximity(term))
						term = "\"" + term + "\"";

				} else {

					// Terms with wildcards or operators are never quoted; when they contain a
					// space they are grouped instead, for example "rep* AND draft" becomes "(rep*
					// AND draft)".
					if (hasSpace(term) && (!boundedWithParen(term) )) {
						term = "(" + term + ")";
					}
				}
			}

			if (cat.isDebugEnabled())
				cat.debug("processterm returning term = " + term);

			return term;
	}

	/**
	 * Substring test on the configured language name, so any value containing "japanese",
	 * "chinese" or "korean" counts.
	 */
	private static boolean isAsian(String lang) {

		if (lang == null || lang.length() == 0)
			return false;

        if (lang.indexOf("japanese") == -1 && lang.indexOf("chinese") == -1 && lang.indexOf("korean") == -1) {
                        return false;
        } else {
                        return true;
        }
	}

	/**
	 * Any space, tab or ideographic space makes the string count as multi-word.
	 */
	private static boolean hasSpace(String str) {

		if (str == null || str.length() == 0)
			return false;

                int spaceloc = str.indexOf(" ");
                int tabloc = str.indexOf("\t");
                // ideographic space
                int ideloc = str.indexOf((char) 12288);
                if (spaceloc == -1 && tabloc == -1 && ideloc == -1) {
                        return false;
                } else {
                        return true;
                }
	}

	/**
	 * True when the string contains a '/'.
	 */
	private static boolean hasSlash(String str) {

		if (str == null || str.length() == 0)
			return false;

		int idx = str.indexOf("/");

		if (idx == -1) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Detects only upper-case operators surrounded by spaces, or "NOT(" / "NOT (" at the very
	 * start. For example "cats and dogs" is false and "cats AND dogs" is true.
	 */
	private static boolean hasLogicalOperator(String str) {
		if (str.indexOf(" AND ") != -1)
			return true;
		if (str.indexOf(" OR ") != -1)
			return true;
		if (str.indexOf(" NOT ") != -1)
			return true;
		if (str.indexOf(" NOT(") != -1)
			return true;
		if (str.indexOf(" NOT (") != -1)
			return true;
		if (str.indexOf("NOT(") == 0) {
			return true;
		}
		if (str.indexOf("NOT (") == 0) {
			return true;
		}
		return false;
	}

	/**
	 * A proximity phrase here starts with a quote, has another quote later, and has an integer
	 * after its first '~'. Example: "\"a b\"~3" is true; "\"a b\"~" and "\"a b\"~0.5" are false.
	 */
	private static boolean isProximity(String str) {

			boolean ans = false;
			if (str == null || str.length() == 0)
				return false;
			else {
				str = str.trim();
				if (str.length() == 0)
					return false;

				int x=0;
				String pstr = null;
				if (str.startsWith("\"") && str.indexOf("\"", 1) != -1
					&& ((x = str.indexOf("~")) != -1) && x < str.length() && (pstr = str.substring(x + 1)) != null
					&& isNumeric(pstr))
					ans = true;
				else
					ans =  false;
			}

			if (cat.isDebugEnabled())
				cat.debug("isProximity: returning " + ans);

			return ans;
	}
	   
	/**
	 * Relies on Integer.parseInt, so decimals, empty strings and values beyond int range all
	 * return false.
	 */
	private static boolean isNumeric(String str) {

			int x = 0;
			try {
					x = Integer.parseInt(str);
					if (cat.isDebugEnabled())
						cat.debug("isNumeric: returning true.");
					return true;
			} catch (Exception ie) {
					return false;
			}

	} 

   /**
    * True as soon as one character falls in the Hiragana or Katakana Unicode block.
    */
   private static boolean containsKana(String str) {

            if (str == null || str.length() == 0)
                return false;

            char chars [] = str.toCharArray();
            boolean ans = false;

            Character.UnicodeBlock ub = null;

            for (int i=0; i<chars.length; i++) {

                ub = Character.UnicodeBlock.of(chars[i]);
                if (ub == Character.UnicodeBlock.KATAKANA || ub == Character.UnicodeBlock.HIRAGANA) {
                    ans = true;
                    break;
                }
            }

            if (cat.isDebugEnabled())
                cat.debug("containsKana: returning " + ans);

			return ans;
    }

    /**
     * Wildcard characters are skipped; any other character must be a letter or digit in the Basic
     * Latin block. Example: "ab*1" is true, "a-b" is false, and an empty string is false.
     */
    private static boolean allLatinLettersOrDigits(String str) {

            if (str == null || str.length() == 0)
                return false;

            char chars [] = str.toCharArray();
            boolean ans = true;

            Character.UnicodeBlock ub = null;

            for (int i=0; i<chars.length; i++) {
				if (chars[i] == '*' || chars[i] == '?')
					continue;
                if (!Character.isLetterOrDigit(chars[i])) {
                    ans = false;
                    break;
                } else {

					ub = Character.UnicodeBlock.of(chars[i]);
					if (ub != Character.UnicodeBlock.BASIC_LATIN) {
						ans = false;
						break;
					}
				}
            }

            if (cat.isDebugEnabled())
                cat.debug("allLatin: returning " + ans);

            return ans;
    }


    /**
     * True when the string contains any of a fixed set of ASCII punctuation marks or their
     * full-width forms. The full-width double quote counts only under n-gram tokenization.
     * processTerm uses this to decide quoting when qouteSpecial is set.
     */
    private static boolean hasSpecialChar(String str) {

            if (str == null || str.length() == 0)
                return false;

                        //Right double quotation mark              Full-width double quote
            if (str.indexOf((char) 8221) == -1 && ((str.indexOf((char) 65282) == -1) || !SolrSearcher.tokenization.equals("ngram"))
                   && str.indexOf("&") == -1
                   //                 Full-width &
                   && str.indexOf((char) 65286) == -1
                   && str.indexOf("%") == -1
                   //Full-width %
                   && str.indexOf((char) 65285) == -1
                   && str.indexOf(",") == -1
                   //Full-width comma
                   && str.indexOf((char) 65292) == -1
                   && str.indexOf("{") == -1
                   //Full-width {
                   && str.indexOf((char) 65371) == -1
                   && str.indexOf("}") == -1
                   //Full width }
                   && str.indexOf((char) 65373) == -1
                   && str.indexOf("(") == -1
                   //Full width (
                   && str.indexOf((char) 65288) == -1
                   && str.indexOf(")") == -1
                   //Full width )
                   && str.indexOf((char) 65289) == -1
                   && str.indexOf("[") == -1
                   //Full width [
                   && str.indexOf((char) 65339) == -1
                   && str.indexOf("]") == -1
                   //Full width ]
                   && str.indexOf((char) 65341) == -1
                   && str.indexOf(":") == -1
                   //Full width :
                   && str.indexOf((char) 65306) == -1
                   && str.indexOf("\\") == -1
                   //Full width \
                   && str.indexOf((char) 65340) == -1
                   && str.indexOf("/") == -1
                   //Full width /
                   && str.indexOf((char) 65295) == -1
                   && str.indexOf("|") == -1
                   //Full width |
                   && str.indexOf((char) 65372) == -1
                   && str.indexOf("=") == -1
                   //Full width =
                   && str.indexOf((char) 65309) == -1
                   && str.indexOf((char) 65374) == -1
                   && str.indexOf("'") == -1
                   //Left single quotation mark, full width '
                   && str.indexOf((char) 8216) == -1
                   && str.indexOf((char) 65287) == -1
                   && str.indexOf(".") == -1
                   //Full width .
                   && str.indexOf((char) 65294) == -1
                   //Full width +
                   && str.indexOf((char) 65291) == -1
                   && str.indexOf("`") == -1
                   && str.indexOf("_") == -1
                   //Full width _
                   && str.indexOf((char) 65343) == -1
                   && str.indexOf("-") == -1
                   //Hyphen
                   && str.indexOf((char) 8208) == -1
                   && str.indexOf("#") == -1
                   //Full width #
                   && str.indexOf((char) 65283) == -1
                   && str.indexOf("$") == -1
                   //Full width $
                   && str.indexOf((char) 65284) == -1
                   && str.indexOf("%") == -1
                   //Full width %
                   && str.indexOf((char) 65285) == -1
                   && str.indexOf("^") == -1
                   //Full width ^
                   && str.indexOf((char) 65342) == -1
                   && str.indexOf("|") == -1
                   //Full width |
                   && str.indexOf((char) 65372) == -1
                   && str.indexOf(";") == -1
                   //Full width ;
                   && str.indexOf((char) 65307) == -1
                   && str.indexOf("<") == -1
                   //Full width <
                   && str.indexOf((char) 65308) == -1
                   && str.indexOf(">") == -1
                   //Full width >
                   && str.indexOf((char) 65310) == -1
                   && str.indexOf("!") == -1
                   //Full width !
                   && str.indexOf((char) 65281) == -1
                   //Full width *
                   && str.indexOf((char) 65290) == -1
                   //Full width ?
                   && str.indexOf((char) 65311) == -1
                   && str.indexOf("@") == -1
                   //Full width @
                   && str.indexOf((char) 65312) == -1
                   && str.indexOf((char) 65509) == -1
                   && str.indexOf("~") == -1
                   //Full width ~
                   && str.indexOf((char) 65374) == -1
                   ) {

                if (cat.isDebugEnabled())
                        cat.debug("hasSpecialChar: false");

                return false;

            } else {

                if (cat.isDebugEnabled())
                        cat.debug("hasSpecialChar: true");

                return true;
            }
    }

    /**
     * Splits on commas and rejoins with backslash-comma, leaving a comma unescaped when the text
     * before it already ends with a backslash. StringTokenizer drops empty tokens, so "a,,b"
     * becomes "a\,b", and a string of only commas is returned unchanged.
     */
    private static String escapeCommas(String str) {

                if (str == null || str.length() == 0)
                        return str;

                StringBuilder buf = new StringBuilder();
                StringTokenizer stok = new StringTokenizer(str, ",");

                String tok = null;
                int count = 0;
                while (stok.hasMoreTokens()) {

                        count++;
                        tok = stok.nextToken();
                        if (count > 1) {
                            if (buf.toString().endsWith("\\"))
                                buf.append(",");
                            else
                                buf.append("\\,");
                        }
                        buf.append(tok);
                }

                if (buf.length() < 2)
                        return str;

                return buf.toString();
    }


	/**
	 * Replaces every occurrence of ch with the replacement, except that in a quote-bounded string
	 * the first and last characters are kept.
	 */
	private static String replaceChar(String str, char ch, String replacement) {
			if (str == null || str.length() == 0)
				return str;
            boolean bounded = boundedWithQoutes(str);

			char[] chars = str.toCharArray();
			StringBuilder buf = new StringBuilder();
			for (int i=0; i<chars.length; i++) {

				if (chars[i] != ch) {
					buf.append(chars[i]);
				} else if (bounded && (i == 0 || (i == chars.length - 1))) {
					buf.append(chars[i]);
				} else {
					buf.append(replacement);
				}
			}
			return buf.toString();
	}

	/**
	 * Removes the backslash in front of an escaped '?' or '*'. For TEXT with more than two
	 * characters, the escaped wildcard becomes a space instead. Example: "ab\*c" gives "ab*c" for
	 * STRING and "ab c" for TEXT.
	 */
	private static String processEscapedWildcards(String str, String type) {

			if (str == null || str.length() == 0)
				 return str;

			char chars [] = str.toCharArray();
			StringBuilder buf = new StringBuilder();
			boolean escaped = false;

			for (int i=0; i<chars.length; i++) {
				
				if (escaped) {
					escaped = false;
					if (type.equals(TEXT) && chars.length > 2) {
						buf.append(" ");
					} else
						buf.append(chars[i]);
				} else {
					if (chars[i] == '\\' && i < (chars.length - 1) && (chars[i + 1] == '?' || chars[i + 1] == '*')) {
						escaped = true;
					} else {
						buf.append(chars[i]);
					}
				}
			}
			return buf.toString();
	}

	/**
	 * URL-encodes in UTF-8; if encoding fails, logs the error and returns the input unchanged.
	 */
	private static String encode(String str) {

			if (str == null || str.length() == 0)
				return str;

			String senc = null;

			try {
				senc = URLEncoder.encode(str, "UTF-8");
				return senc;
			} catch (Exception qe) {

				cat.error("SolrQueryProcessor.encode: Caught exception encoding query: " + qe.getMessage());
				return str;
			}
	}

	/**
	 * True when the string starts and ends with an ASCII double quote. Under morphological
	 * tokenization, a string that begins with the full-width quote '＂' passes both the start and
	 * the end test. A lone quote character also counts as bounded.
	 */
	public static boolean boundedWithQoutes(String str) {

		if (!(str.startsWith("\"") || (str.startsWith(Character.toString('＂')) &&  SolrSearcher.tokenization.equals("morphological"))) || !(str.endsWith("\"") || (str.startsWith(Character.toString('＂')) &&  SolrSearcher.tokenization.equals("morphological")) ))
			return false;
		else
			return true;
	}

	/**
	 * Removes the first and last characters without checking what they are, then trims. Inputs
	 * shorter than three characters give an empty string; for example "\" abc \"" gives "abc".
	 */
	public static String removeBoundingQoutes(String str) {

		if (str == null || str.length() < 3)
			return "";

		String mystr = str.substring(1, str.length() - 1);
		mystr = mystr.trim();
		return mystr;
	}


	/**
	 * Checks only the first and last characters, not whether the parentheses pair up.
	 */
	public static boolean boundedWithParen(String str) {
		if (!str.startsWith("(") || !str.endsWith(")"))
			return false;
		else
			return true;
	}

	// returns 0 for no wildcard, 1 for wildcards mixed with other characters, 2 for wildcards only
	public static int hasWildcard(String str) {

		if (str == null || str.length() == 0)
			return 0;

		boolean haswildcard = false;
		boolean hasother = false;

        char chars [] = str.toCharArray();
        for (int i=0; i<chars.length; i++) {

            // A wildcard preceded by a backslash counts as an ordinary character. Examples: "*"
            // gives 2, "rep*" gives 1, "rep\*" gives 0 and "report" gives 0. Full-width '＊' and
            // '？' count as wildcards too.
            if (chars[i] == '?' || chars[i] == '*' || chars[i] == '＊' ||  chars[i] == '？' ) {
            	if (i == 0 || (i != 0 && chars[i - 1] != '\\'))
                    haswildcard = true;
                else
                    hasother = true;
            } else {
				hasother = true;
			}
        }

		if (haswildcard) {
			if (hasother)
				return 1;
			else
				return 2;
		} else {
			return 0;
		}
    }

	/**
	 * Maps each non-blank ancestor handle under from/ancestor to its depth. Depth is read only
	 * when SolrSearcher.supportDirectParent is set and defaults to "-1". A repeated handle keeps
	 * its last depth, and null is returned when nothing remains.
	 */
	public static Map<String, String> getAncestorScope(Element eqry) {

			if (eqry == null)
					return null;

			Element efrom = eqry.getChild("from");
			if (efrom == null)
					return null;

			List flist = efrom.getChildren("ancestor");
			if (flist == null)
					return null;

			Map<String, String> cmap = new HashMap<String, String>();

			Element eparent = null;
			String parent = null;
			Iterator pit = flist.iterator();
			while (pit.hasNext()) {
					eparent = (Element) pit.next();
					parent = eparent.getChildText("handle");
					String depth = SolrSearcher.supportDirectParent ? eparent.getChildText("depth") : null;
					if (parent == null || parent.trim().length() == 0)
							continue ;
					 cmap.put(parent, (depth == null)? "-1" : depth);
			}

			if (cmap.size() == 0)
					return null;
			else
					return cmap;
	}

	/**
	 * One map per from/classname element, in document order, with duplicates kept. The label comes
	 * from SearchUtil, with the raw text as fallback. A non-blank classType is stored as
	 * "classtype", and include="false" is stored so getSourceQueryString turns the class into an
	 * exclusion.
	 */
	public static Vector<Map> getClassScope(Element eqry) {

			if (eqry == null)
					return null;

			Element efrom = eqry.getChild("from");
			if (efrom == null)
					return null;

			List clist = efrom.getChildren("classname");
			if (clist == null)
					return null;

			Vector<Map> clabels = new Vector<Map>();
			Element ecls = null;
			String clsname = null;
			String clstype = null;
			String clabel = null;
			Iterator cit = clist.iterator();
			while (cit.hasNext()) {
					ecls = (Element) cit.next();
					clsname = ecls.getText();
					clstype = ecls.getAttributeValue("classType");
					clabel = SearchUtil.getSearchUtil().getClassLabel(clsname);
					if (clabel == null)
							clabel = clsname;

					Map<String, String> map = new HashMap<String, String>();
					map.put("classlabel", clabel);
					if (!(clstype == null || clstype.trim().length() == 0))
						map.put("classtype", clstype);

					clabels.addElement(map);

					String inc = ecls.getAttributeValue("include");
					if (inc != null && inc.equals("false"))
						map.put("include", "false");
			}

			if (clabels.size() == 0)
					return null;
			else
					return clabels;
	}

    /**
     * Maps each non-blank mixin name to its "value" attribute, defaulting to "true".
     * getSourceQueryString treats any value other than "true" as "field absent". A repeated name
     * keeps its last value.
     */
    public static Map<String, String> getMixinFilters(Element eqry) {

            if (eqry == null)
                    return null;

            Element efrom = eqry.getChild("from");
            if (efrom == null)
                    return null;

            List mlist = efrom.getChildren("mixin");
            if (mlist == null || mlist.size() == 0)
                    return null;

            Map<String, String> map = new HashMap<String, String>();
            Element emx = null;
            String mixinname = null;
			String value = null;
            for(Iterator mit = mlist.iterator(); mit.hasNext(); ) {

                    emx = (Element) mit.next();
                    mixinname = emx.getText();
					value = emx.getAttributeValue("value");
                    if (!(mixinname == null || mixinname.trim().length() == 0)) {
                            if (cat.isDebugEnabled())
                                    cat.debug("SolrQueryProcessor.getMixinFilters: adding mixin, " + mixinname + "; value = " + value);
                            map.put(mixinname, (value == null)? "true" : value);
                    }

            }

            if (map.size() == 0)
                    return null;
            else
                    return map;
    }


	/**
	 * Collects the non-empty handle texts under from/handles. Returns null when the element is
	 * missing or no handle remains.
	 */
	public static Vector getHandlesFilter(Element eqry) {

			if (eqry == null)
					return null;
			else {
					Element efrom = eqry.getChild("from");
					if (efrom == null)
							return null;
					else {
						Element ehs = efrom.getChild("handles");
						if (ehs == null)
								return null;

						List hlist = ehs.getChildren("handle");
						if (hlist == null || hlist.size() == 0)
								return null;

						Vector<String> vhandles = new Vector<String>();

						Iterator hit = hlist.iterator();
						Element eh = null;
						String handle = null;
						while (hit.hasNext()) {
							eh = (Element) hit.next();
							handle = eh.getText();
							if (handle == null || handle.length() == 0)
									continue ;
							else
								vhandles.addElement(handle);
						}

						if (cat.isDebugEnabled())
								cat.debug("SolrQueryProcessor.getHandlesFilter: handles list = " + vectorToString(vhandles));

						if (vhandles.size() == 0)
								return null;
						else
								return vhandles;
					}
			}
	}

	 /**
	  * Lets the property's declared type, looked up by getTypedName, choose the field prefix.
	  */
	 public static String mapIt(String propname) {
	 	return mapIt(propname, null);
	 }


	 /**
	  * Unqualified names classname, handle, content, parents and acl map to fixed fields; for
	  * example "handle" maps to "id". A dotted name keeps only its last segment and always goes
	  * through getTypedName, so the fixed names apply only without a dot. null or empty input
	  * returns null.
	  */
	 public static String mapIt(String propname, String type) {

			int proptype = 0;

			if (propname == null || (propname != null && propname.length() == 0))
					return null;

			String pname = propname;
			int x = pname.lastIndexOf(".");
			if (x == -1) {
					if (pname.equals("classname")) {
							return "str_" + SearchServerImpl.defaultLocale + "_classname";
					}
					else if (pname.equals("handle"))
						return "id";
					else if (pname.equals("content"))
							return "content" + SearchServerImpl.defaultLocale + "_";
					else if(pname.equals("parents"))
							return "refs_parents";
					else if(pname.equals("acl"))
						return "ref_acl";
			} else
					pname = pname.substring(x+1);

			return getTypedName(pname, type);
	}

	/**
	 * Prefix plus the lower-cased name, chosen by type and by whether the property is
	 * multi-valued. Example: a single-valued integer property "Pages" gives "int_pages" and a
	 * multi-valued one gives "ints_pages". Unknown types use the locale-specific string prefix.
	 */
	public static String getTypedName(String pname, String type) {

            String ptype = null;
            type = type == null? SearchUtil.getSearchUtil().getPropType(pname) : type;
			boolean multi = SearchUtil.getSearchUtil().isMultiValued(pname);
			cat.debug("getTypeName: pname=" + pname + " type=" + type);
            if (type.equals(INTEGER)) {
                    ptype = multi ? "ints_" : "int_";
            } else if (type.equals(FLOAT)) {
                    ptype = multi ? "floats_" : "float_";
			} else if (type.equals(LONG)) {
                    ptype = multi ? "longs_" : "long_";
			} else if (type.equals(BIGDECIMAL)) {
                    ptype = multi ? "dbls_" : "dbl_";
            } else if (type.equals(DATE) || type.equals(DATETIME)) {
                    ptype = multi ? "dates_" : "date_";
            } else if (type.equals(TEXT)) {
                    ptype = multi ? "txts_" + SearchServerImpl.defaultLocale + "_" : "txt_" + SearchServerImpl.defaultLocale + "_";
			} else if (type.equals(REFERENCE)) {
                    ptype = multi ? "refs_" : "ref_";
            } else {
                    ptype = multi ? "strs_" + SearchServerImpl.defaultLocale + "_" : "str_" + SearchServerImpl.defaultLocale + "_";
            }

            return ptype + pname.toLowerCase();
    }


	/**
	 * True only for exactly two ASCII double quotes, the form used above to mean an empty value.
	 */
	private static boolean isDoubleQoute(String str) {
			if (str == null || str.length() != 2)
					return false;
			else {
					if (str.equals("\"\""))
							return true;
					else
							return false;
			}
	}

	/**
	 * True only for the three characters quote, space, quote.
	 */
	private static boolean isQouteSpaceQoute(String str) {
			if (str == null || str.length() != 3)
					return false;
			else {
					if (str.equals("\" \""))
							return true;
					else
							return false;
			}
	}

	/**
	 * Returns a new array with addme at the end; the array passed in is not changed.
	 */
	private static String[] addToArray(String[] array, String addme) {

			Vector<String> vnew = new Vector<String>();

			if (array == null || array.length == 0) {
					vnew.addElement(addme);
			}
			else {
				    Vector<String> vadd = new Vector<String>(Arrays.asList(array));
				    vnew.addAll(vadd);
					vnew.addElement(addme);
			}

			return vnew.toArray(new String[0]);
	}

	/**
	 * Joins the elements with ", "; an empty array gives an empty string.
	 */
	private static String arrayToString(String[] array) {
			StringBuilder buf = new StringBuilder();
			for (int i=0; i<array.length; i++) {
					buf.append(array[i]);
					if (i + 1 < array.length)
						buf.append(", ");
			}

			return buf.toString();
	}

	/**
	 * Comma-joined text for debug logging; null or empty input gives null instead of an empty
	 * string.
	 */
	private static String vectorToString(Vector vh) {
			if (vh == null || vh.size() == 0)
					return null;
			else {
					StringBuilder buf = new StringBuilder();
					for (int i=0; i<vh.size(); i++) {
							buf.append((String) vh.elementAt(i));
							if (i + 1 < vh.size())
								buf.append(", ");
					 }

					 return buf.toString();
			}
	}


}
