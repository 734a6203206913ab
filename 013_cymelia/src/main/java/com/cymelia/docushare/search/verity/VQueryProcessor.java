/*
 * Converts query expression trees and scope settings into query strings in the search engine's
 * angle-bracket operator syntax. getSourceQueryString builds a filter from a class scope, a
 * collection scope and an ACL group list, and joins whichever parts are present with <and>.
 * toVerityStringExt walks an expression tree recursively through toVerityString. When class
 * weights are configured, it also ANDs in a weighted class clause built by getWeightedClassQry.
 * Property names pass through mapIt to the search service's names, and class names become
 * localized labels through getClassLabel, which opens and closes an admin backend session on each
 * call. transformQ pushes a NOT down into a logical expression and changes the child expressions'
 * modifiers in place.
 */
package com.cymelia.docushare.search.verity;

import com.cymelia.docushare.DSCredential;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.db.DbClass;
import com.cymelia.docushare.db.DbClassLabels;
import com.cymelia.docushare.db.DbResultItem;
import com.cymelia.docushare.db.DbResultIterator;
import com.cymelia.docushare.impl.server.BackendServerImpl;
import com.cymelia.docushare.impl.server.BackendSessionImpl;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;
import com.cymelia.docushare.impl.util.DSCategory;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.query.DSBooleanRelExp;
import com.cymelia.docushare.query.DSCollectionScope;
import com.cymelia.docushare.query.DSDateRelExp;
import com.cymelia.docushare.query.DSLogicalExp;
import com.cymelia.docushare.query.DSNumberRelExp;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;
import com.cymelia.docushare.query.DSSortSpec;
import com.cymelia.docushare.query.DSTextMatchExp;
import com.cymelia.docushare.query.DSTextPatternExp;
import com.cymelia.docushare.query.DSTextProximityExp;
import com.cymelia.docushare.query.DSTextSimpleExp;
import com.cymelia.docushare.search.SearchResult;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Every member is static, so the class holds no per-query state and is used without an instance.
 */
public class VQueryProcessor {

	//Weight for all other classes that are not specified in class weight entry.
	private static int defaultClassWeight = 10;
	
    /**
     * Static initializers run in textual order, and vqueryProcessorClass below has no initializer,
     * so it is still null here. The first branch therefore runs, which loads the class through
     * classForName and caches it in that field.
     */
    static DSCategory cat = 
            (DSCategory) DSCategory.getInstance(VQueryProcessor.vqueryProcessorClass == null ? 
                (VQueryProcessor.vqueryProcessorClass = 
                        classForName("com.cymelia.docushare.search.verity.VQueryProcessor"))
                : VQueryProcessor.vqueryProcessorClass);    
    /**
     * Has no initializer, so the value assigned during cat's initialization is not overwritten
     * afterwards.
     */
    static Class vqueryProcessorClass;

	/**
	 * Each argument is optional. Only the non-empty parts become clauses, and the method returns
	 * null when none of them does. usrgrp is inserted verbatim, so the caller must pass it already
	 * formatted for the <in> acl clause.
	 */
	public static String getSourceQueryString(Vector classScope, DSCollectionScope collScope, String usrgrp) throws DSException {
		
		if ((classScope == null || classScope.size() == 0) && collScope == null && usrgrp == null ) {
			return null; //no source query
		}

		String clsscopeq = null;
		if (classScope != null && classScope.size() != 0) {
			StringBuffer cls = new StringBuffer();
			
			// In strict mode, one class gives classname <matches> "Document" with no wrapper. Two
			// classes give <or>(classname <matches> "Document", classname <matches> "Drawing").
			if (VSearchServer.strictClassMatch) {
				
				//if number of classes in classScope is more than 1,
				// use the <or> operator
				if (classScope.size() > 1) {
					cls.append("<or>(");
				}
				
				for (int i=0; i<classScope.size(); i++) {
					cls.append("classname <matches> ");	
					cls.append("\"" + (String)classScope.elementAt(i) + "\"");
					if (i < classScope.size() - 1) {
						cls.append(", ");
					}
				}
				if (classScope.size() > 1) {
					cls.append(")");
				}
				
			} else {
				//Create a class scope in terms of "in" predicate
				//eg, ("Document", "Drawing") <in> classname
				cls.append("(");
				for (int i=0; i<classScope.size(); i++) {
					cls.append("\"" + (String)classScope.elementAt(i) + "\"");	
					if (i < classScope.size() - 1) {
						cls.append(", ");
					}
				}
				cls.append(") <in> classname");
			}

			clsscopeq = cls.toString();
		}
		
		String collscopeq = null;
		if (collScope != null) {
			StringBuffer cols = new StringBuffer();
			DSHandle[] handles = collScope.getCollections();
			String[] links = collScope.getLinkTypes(); 
			
			//If link is not containment, no source query.
			if (handles != null && handles.length != 0 && links != null && hasContainment(links) ) {
				
				if (cat.isDebugEnabled()) {
					cat.debug("VQueryProcessor.getSourceQueryString: Adding collScope...");
				}
			
				// With all ancestors, matching any listed collection anywhere in the parents field
				// is enough. The handle check above guarantees at least one entry, so stripping
				// the trailing ", " cannot underflow.
				if (collScope.allAncestors()) {
					for (int i=0; i<handles.length; i++) {
						cols.append(handles[i].toExternalForm() + ", ");
					}
					String clist = cols.substring(0, cols.length() - 2);
					collscopeq = "(" + clist + ") <in> parents";

				} else {
					// Without all ancestors, each collection is limited to its direct members by
					// excluding its child collections. A handle "C1" with child "C2", plus a
					// handle "C3" without children, gives <or>(<and>(C1, <not> C2), C3) <in>
					// parents.
					StringBuffer tbuf = new StringBuffer();
					for(int i=0; i<handles.length; i++) {
						StringBuffer buf = new StringBuffer();
						buf.append(handles[i].toExternalForm() +", ");
						// One backend session is opened per handle. A null result, whether from no
						// child collections or from an error, falls into the plain branch below.
						Vector chcolls = getChildrenCollections(handles[i]);
						if (chcolls != null && chcolls.size() != 0) {
							for(int j=0; j<chcolls.size(); j++) {
								buf.append("<not> " + (String)chcolls.elementAt(j) + ", ");
							}
							
							String clist = buf.substring(0, buf.length() - 2);
							tbuf.append("<and>(" + clist + "), ");
							
						} else {
							String clist = buf.substring(0, buf.length() - 2);
							tbuf.append(clist + ", ");
						}
					}
					String tclist = tbuf.substring(0, tbuf.length() - 2);
					
					if (handles.length > 1) {
						collscopeq = "<or>(" + tclist + ") <in> parents";
					} else {
						collscopeq = tclist + " <in> parents";
					}
				}
			}
		}
		
		String aclq = null;
		if (usrgrp != null && usrgrp.length() != 0) {
			aclq = "(" + usrgrp + ") <in> acl";		
		} 

		//Combine all source queries into one.
		if (clsscopeq == null && collscopeq == null && aclq == null) {
			// All three parts can be null even after the early return above, for example when
			// usrgrp is an empty string and the collection scope has no containment link.
			return null;
			
		} else if ((clsscopeq != null && collscopeq == null) && aclq == null) {
			return clsscopeq;
		} else if (clsscopeq == null && (collscopeq != null && aclq == null)) {
			return collscopeq;
		} else if (clsscopeq == null && collscopeq == null && aclq != null) { 
			return aclq;
			
		} else { // more than one is non-null, create an "and" clause
			// Example: classes "Document" and "Drawing" in non-strict mode with usrgrp "g1" give
			// <and>((("Document", "Drawing") <in> classname), ((g1) <in> acl)).
			StringBuffer buf = new StringBuffer();
			buf.append("<and>(");

			if (clsscopeq != null) {
				buf.append("(" + clsscopeq + "), ");
			}
			if (collscopeq != null) {
				buf.append("(" + collscopeq + "), ");
			}
			if (aclq != null) {
				buf.append("(" + aclq + "), ");
			}
			// Removes the trailing ", " left by the last appended part before the closing
			// parenthesis is added.
			String q = buf.substring(0, buf.length() - 2);
			q += ")";
			
			return q;
		}
	}
	
	/**
	 * Public entry point for expressions. With weights configured, a query string q becomes
	 * <and>(q, ([w]"label", ...) <in> classname). When the weight clause cannot be built, the
	 * plain translation is returned instead.
	 */
	public static String toVerityStringExt(DSQueryExp exp, boolean boundWithQoutes) throws DSException {
		if (exp == null) return null;
		
		String wcs = null;
		// Short-circuit evaluation means getWeightedClassQry runs only when classWeightEnabled
		// returns true, and its result is kept in wcs for the concatenation.
		if (classWeightEnabled() && (wcs = getWeightedClassQry()) != null) {
			String qry = toVerityString(exp, boundWithQoutes);
			return "<and>(" + qry + ", " + wcs + ")";
		} 
		
		return toVerityString(exp, boundWithQoutes);
	}
	
	/**
	 * Dispatches on the runtime type of exp and recurses into child expressions. An unrecognised
	 * expression type throws DSException. A logical operator outside 1 to 4 appends nothing, so
	 * the parent receives an empty string in its list.
	 */
	private static String toVerityString(DSQueryExp exp, boolean boundWithQoutes) throws DSException {
		if (exp == null) {
			return null;
		}
		
		StringBuffer vq = new StringBuffer("");
		
		if (exp instanceof DSLogicalExp) {
			DSLogicalExp le = (DSLogicalExp)exp;
			    DSLogicalExp myle = le;
			    List e = myle.expressions;
				switch (myle.operator) {
				case 1: // not
						
					// Only the first child is translated under NOT, and any further children are
					// ignored.
					DSQueryExp qx = (DSQueryExp)e.get(0);
					vq.append("<not>(");
					vq.append(toVerityString(qx, boundWithQoutes));
					vq.append(")");
					break;
						
				case 2: // and
					vq.append("<and>(");
					for(int i=0; i<e.size(); i++) {
						vq.append(toVerityString((DSQueryExp)e.get(i), boundWithQoutes));
						if (i < e.size() - 1) {
							vq.append(", ");
						}
					}
					vq.append(")");
					break;
            
				case 3: // or
					vq.append("<or>(");
					for(int i=0; i<e.size(); i++) {
						vq.append(toVerityString((DSQueryExp)e.get(i), boundWithQoutes));
						if (i < e.size() - 1) {
							vq.append(", ");
						}						
					}
					vq.append(")");
					break;

				case 4:    // accrued scoring
					vq.append("<accrue>(");
					for(int i=0; i<e.size(); i++) {
						vq.append(toVerityString((DSQueryExp)e.get(i), boundWithQoutes));
						if (i < e.size() - 1) {
							vq.append(", ");
						}						
					}
					vq.append(")");
					
					break;

				default:
					break;
				}
			
		} else if (exp instanceof DSTextSimpleExp) {
			DSTextSimpleExp tse = (DSTextSimpleExp)exp;
			
			// Codes 0 and 1 append the literal, optionally preceded by <thesaurus> when the server
			// flag is set. Code 2 always adds double quotes unless the literal is already quoted.
			// Code 3 wraps the literal in <case>. Any other code appends nothing.
			switch (tse.operator) {
			case 0: 
			case 1: 
				
				if (VSearchServer.getVSearchServer().thesaurus) {
					vq.append("<thesaurus>");
				} 

				// With boundWithQoutes true and thesaurus on, the literal cat becomes
				// <thesaurus>'cat'. Both checks test the same literal, so quotes are always added
				// as a pair.
				if (boundWithQoutes && !boundedWithQoutes(tse.literal)) vq.append("'");
				vq.append(tse.literal);
				if (boundWithQoutes && !boundedWithQoutes(tse.literal)) vq.append("'");
				
				break;
            
			case 2:
				if (!boundedWithQoutes(tse.literal)) vq.append("\"");
				vq.append(tse.literal);
				if (!boundedWithQoutes(tse.literal)) vq.append("\"");
				break;

			case 3:    
				vq.append("(<case> " + tse.literal + ")");
				
				break;

			default:
				break;
			}
			
			// The insert at index 0 places "<not> " before any <thesaurus> prefix, for example
			// <not> <thesaurus>'cat'.
			if (tse.modifier == 1) {
				vq.insert(0, "<not> ");
			}
				
		} else if (exp instanceof DSTextMatchExp) {
			// A modifier of 1 marks negation. Named-property clauses are then wrapped in <not>(
			// ... ) and passed through getAdjQryString to add a class restriction.
			boolean not = (exp.modifier == 1);
			
			DSTextMatchExp texp = (DSTextMatchExp)exp;
			// Operators 1 and 3 produce <in> or <contains> forms, operator 2 produces <matches>,
			// and any other operator throws below.
			if (texp.operator == 1 || texp.operator == 3) {
					
				if (texp.propname == null || texp.propname.length() == 0) { //anything query
					vq.append(createAnyQuery(texp.textExpression, texp.operator, not, boundWithQoutes));
						
				} else {
					String qstr = null;
				
					// For content and for any TEXT-typed property, the text goes inside the
					// property's zone: text <in> mappedName. isTextType scans every class's
					// property descriptors on each call.
					if (texp.propname.equals("content") || isTextType(texp.propname)) {
						qstr = ((not) ? "<not>(" : "") + toVerityString(texp.textExpression, boundWithQoutes) + 
												" <in> " +	mapIt(texp.propname) + ((not) ? ")" : "");
						
					} else if (texp.propname.equals("classname")) {
						
						// Only a simple literal is accepted for classname. An empty or null
						// literal leaves qstr null, so nothing is appended for this expression.
						if (texp.textExpression instanceof DSTextSimpleExp) {
							String clsname = ((DSTextSimpleExp)(texp.textExpression)).literal;
							
							if (clsname != null && clsname.length() != 0) {
								if (VSearchServer.strictClassMatch) {
									qstr = ((not) ? "<not>(" : "") + texp.propname + " <matches> " + getClassLabel(clsname) + ((not) ? ")" : "");
									
								} else {
									qstr = ((not) ? "<not>(" : "") + getClassLabel(clsname) + " <in> " + texp.propname + ((not) ? ")" : "");
								}
							}
								
						} else {
							cat.error("toVerityString: invalid textExpression in a DSTextMatchExp object. Skipping.");
						}

					} else if (VSearchServer.zoneSearch) {
						qstr = ((not) ? "<not>(" : "") + toVerityString(texp.textExpression, boundWithQoutes) +
												" <in> " +	mapIt(texp.propname) + ((not) ? ")" : "");
					} else {
						qstr = ((not) ? "<not>(" : "") + 
												mapIt(texp.propname) + 
												" <contains> " + 
												toVerityString(texp.textExpression, boundWithQoutes) + 
												((not) ? ")" : "");
					}
					
					// When the clause is negated, getAdjQryString ANDs it with the owning class,
					// taken from the property's dotted prefix, or with Document classes and
					// Version for content. The NOT then excludes objects only within those
					// classes.
					if (qstr != null) {
						if (not) { //NOT operator is applied
							qstr = getAdjQryString(texp.propname, qstr);
						}
						
						vq.append(qstr);
					}					
				}
				
			} else if (texp.operator == 2) {
					
				if (texp.propname == null || texp.propname.length() == 0) { //anything query
					vq.append(createAnyQuery(texp.textExpression, texp.operator, not, boundWithQoutes));
						
				} else {
					String qstr = null;
						
					// For classname, <matches> is used here whatever the strictClassMatch setting
					// is.
					if (texp.propname.equals("classname")) {
						if (texp.textExpression instanceof DSTextSimpleExp) {
							String clsname = ((DSTextSimpleExp)(texp.textExpression)).literal;
							
							if (clsname != null && clsname.length() != 0) {
								qstr = ((not) ? "<not>(" : "") + texp.propname + " <matches> " + getClassLabel(clsname) + ((not) ? ")" : "");
							}
								
						} else {
							cat.error("toVerityString: invalid textExpression in a DSTextMatchExp object. Skipping.");
						}
					
					} else {
						qstr = ((not) ? "<not>(" : "") + 
												mapIt(texp.propname) + 
												" <matches> " + 
												toVerityString(texp.textExpression, boundWithQoutes) + 
												((not) ? ")" : "");
					}
					
					if (qstr != null) {
						if (not) { //NOT operator is applied
							qstr = getAdjQryString(texp.propname, qstr);
						}
						vq.append(qstr);
					}
				}
			} else {
				throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "VQueryProcessor.toVerityString: Invalid query expression.");
			}
			
		} else if (exp instanceof DSDateRelExp) {
			// accurateTo 1 adds hours and minutes to the formatted date. SimpleDateFormat uses the
			// JVM's default time zone.
			DSDateRelExp dexp = (DSDateRelExp)exp;
			SimpleDateFormat sdf = null;
			String dstr = null;
			String dq = null;
			
			if (dexp.accurateTo == 1) {
				sdf = new SimpleDateFormat("MM-dd-yyyy HH:mm");
				dstr = sdf.format(dexp.literal);
			} else {
				sdf = new SimpleDateFormat("MM-dd-yyyy");
				dstr= sdf.format(dexp.literal);
			}
			
			String opstr = "";
			// Under modifier 1 the comparison strings are reversed from the branch below, for
			// example operator 3 gives >= here and < there. The <not> wrapper moves from operator
			// 2 to operator 1. An operator outside 1 to 6 leaves opstr empty.
			if (dexp.modifier == 1 ) {
				
				switch (dexp.operator) {
				case 1:
					opstr = " = ";
					break;
				case 2:
					opstr = " = ";
					break;
				case 3:
					opstr = " >= ";
					break;
				case 4:
					opstr = " > ";
					break;
				case 5:
					opstr = " <= ";
					break;
				case 6:
					opstr = " < ";
					break;
				}
			
				dq = ((dexp.operator == 1) ? "<not>(" : "") + 
						mapIt(dexp.propname) + opstr + dstr +
						((dexp.operator == 1) ? ")" : "");
				
			} else {
				switch (dexp.operator) {
				case 1:
					opstr = " = ";
					break;
				case 2:
					opstr = " = ";
					break;
				case 3:
					opstr = " < ";
					break;
				case 4:
					opstr = " <= ";
					break;
				case 5:
					opstr = " > ";
					break;
				case 6:
					opstr = " >= ";
					break;
				}

				dq = ((dexp.operator == 2) ? "<not>(": "") + 
						mapIt(dexp.propname) + opstr + dstr +
						((dexp.operator == 2) ? ")" : "");
				
			}
			
			int ix = 0;
			String epoch = "1-1-1000";
			
			// Any " < " or " <= " operator gets a lower bound. A property mapped to modified with
			// " < " becomes <and>(modified >= 1-1-1000, modified < date).
			if (opstr.indexOf("<") != -1) { //add a lower bound to less-than comparisons
				dq = "<and>(" + mapIt(dexp.propname) + " >= " + epoch + ", " + dq + ")";
			}
			
			vq.append(dq);
			
		} else if (exp instanceof DSNumberRelExp) {
			DSNumberRelExp nexp = (DSNumberRelExp)exp;
			// The number's text comes from String.valueOf, so its format follows the literal's
			// Java type.
			String num = String.valueOf(nexp.literal);
			String opstr = "";
			String nq = null;
			
			// The operator-to-comparison mapping and the <not> wrapping are the same as in the
			// date branch above, with modifier 1 reversing both.
			if (nexp.modifier == 1) {
				switch (nexp.operator) {
				case 1:
					opstr = " = ";
					break;
				case 2:
					opstr = " = ";
					break;
				case 3:
					opstr = " >= ";
					break;
				case 4:
					opstr = " > ";
					break;
				case 5:
					opstr = " <= ";
					break;
				case 6:
					opstr = " < ";
					break;
				}

				nq = mapIt(nexp.propname) + opstr + num;
				if (nexp.operator == 1) {
					nq = "<not>(" + nq + ")";
				}
				
				
			} else {
				switch (nexp.operator) {
				case 1:
					opstr = " = ";
					break;
				case 2:
					opstr = " = ";
					break;
				case 3:
					opstr = " < ";
					break;
				case 4:
					opstr = " <= ";
					break;
				case 5:
					opstr = " > ";
					break;
				case 6:
					opstr = " >= ";
					break;
				}

				nq = mapIt(nexp.propname) + opstr + num;
				if (nexp.operator == 2) {
					nq = "<not>(" + nq + ")";
				}
				
			}

			int x = 0;
			// A dotted property name such as "Document.size" adds a class restriction,
			// <and>(classname <matches> label, size > 5), whatever the strictClassMatch setting
			// is. The prefix "Object" adds none.
			if ( (x = nexp.propname.indexOf(".")) != -1) {
				String clsname = nexp.propname.substring(0, x);
				if (clsname != null && !clsname.equals("Object")) {
					nq = "<and>(" + "classname <matches> " + getClassLabel(clsname) + ", " + nq + ")"; 
				}
			}
			
			vq.append(nq);
			
		} else if (exp instanceof DSBooleanRelExp) {
			DSBooleanRelExp bexp = (DSBooleanRelExp)exp;
				
			boolean not = false;
			// Negation applies when exactly one of modifier == 1 and operator == 2 holds. If both
			// hold, they cancel out.
			if ((bexp.modifier == 1 && bexp.operator != 2 ) ||
					(bexp.modifier != 1 && bexp.operator == 2) ) {
				not = true;
			}

			// Negation is applied by inverting the literal rather than by adding <not>. A literal
			// true under negation gives false <in> mappedName.
			boolean boolval = (not) ? !bexp.literal.booleanValue() : bexp.literal.booleanValue();
			String boolstr = (boolval) ? Boolean.TRUE.toString() : Boolean.FALSE.toString();
			
			vq.append(boolstr); 
			vq.append(" <in> ");
			vq.append(mapIt(bexp.propname));
			
			if (cat.isDebugEnabled()) {
				cat.debug("VQueryProcessor.toVerityString: not = " + not + ", orig. bool value = "
						+ bexp.literal.booleanValue() + ", adjusted bool value = " + boolval
						+ ", boolstr = " + boolstr);
			}
					
		} else if (exp instanceof DSTextProximityExp) {
			DSTextProximityExp texp = (DSTextProximityExp)exp;
			
			List tplist = texp.textExpressions;
			String opstr = "";
			// A modifier of 1 places "<not> " before the proximity operator. Operator 4 with
			// wordsApart 5 gives <near/5>(a, b), and with wordsApart 0 it gives <near>(a, b). An
			// operator outside 1 to 4 leaves only the parentheses.
			if (texp.modifier == 1) {
				vq.append("<not> ");
			}
			
			switch (texp.operator) {
			case 1:
				opstr = "<phrase>(";
				break;
			case 2:
				opstr = "<sentence>(";
				break;
			case 3:
				opstr = "<paragraph>(";
				break;
			case 4:
				opstr = (texp.wordsApart == 0) ? "<near>(" : "<near/" + texp.wordsApart + ">(";
				break;
			}
			vq.append(opstr);

			for (int i=0; i<tplist.size(); i++) {
				vq.append(toVerityString((DSQueryExp)tplist.get(i), boundWithQoutes));
				if (i < tplist.size() - 1) {
					vq.append(", ");	
				}
			}
			vq.append(")");
			
		} else {
			throw new DSException(DSException.INVALID_QUERY_EXPRESSION, "VQueryProcessor.toVerityString: Invalid query expression.");
		}

		return vq.toString();
	}

	/**
	 * Requires a non-null string. The same quote character must start and end it, so a lone "'"
	 * also counts as bounded.
	 */
	private static boolean boundedWithQoutes(String str) {
		if (str.startsWith("'") && str.endsWith("'")) {
			return true;
		}
		
		if (str.startsWith("\"") && str.endsWith("\"")) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Each sort spec with a non-empty property contributes its mapped name followed by " asc " or
	 * " desc ". Two specs give, for example, "title asc date desc ", trailing space included. The
	 * method returns null when no spec is usable.
	 */
	public static String getSortSpec(DSQuery query) {
		
		DSSortSpec[] ss = query.getSortSpecs();
		if (ss == null || ss.length == 0) { //no sort spec
			return null;
		}
			
		StringBuffer buf = new StringBuffer("");
		for (int i=0; i<ss.length; i++) {
			String prop = ss[i].getProperty();
			if (prop != null && prop.length() != 0) {
				buf.append(mapIt(prop));
				if (ss[i].isAscending()) {
					buf.append(" asc ");
				} else {
					buf.append(" desc ");
				}				
			}
		}
		if (buf.length() == 0) { //no sort spec
			return null;
		}
			
		String sortSpec = buf.toString();
		
		return sortSpec;
	}
	
	/**
	 * Usage: DSQueryExp dsquery = VQueryProcessor.transformQ((DSLogicalExp)query.getExpression());
	 */
	public static DSQueryExp transformQ(DSLogicalExp q) {
	    
		DSLogicalExp lq;
		int opr;
		if (cat.isDebugEnabled()) {
			cat.debug("transformQ called ... operator = " + q.operator + ", modifier = " + q.modifier);
		}

		// Four cases are handled. A non-NOT expression without negation is returned as is. A
		// negated NOT cancels out to its first child. A NOT over a non-logical child moves to that
		// child's modifier. Otherwise De Morgan's rule is applied to the inner or negated group.
		if (q.operator != 1 && q.modifier != 1) {
			
			return q; 
			
		} else if (q.operator == 1 && q.modifier == 1) {
			
			return q.expressions.get(0);
			
		} else if (q.operator == 1 && 
				q.modifier != 1 &&
				!(q.expressions.get(0) instanceof DSLogicalExp)) {
			
			if (cat.isDebugEnabled()) {
				cat.debug("transformQ: exp is not Logical, moving NOT operator to modifier...");
			}
		
			DSQueryExp exp = q.expressions.get(0);
			exp.modifier = 1;
			return exp;
			
		} else {
			if (cat.isDebugEnabled()) {
				cat.debug("transformQ: exp is Logical ...");
			}
			
			lq = (q.operator == 1) ? 
					(DSLogicalExp)q.expressions.get(0) : q;
		}
	
		// Only AND becomes OR. Every other operator, including OR and accrue, becomes AND.
		// Example: a negated <and>(A, B) becomes <or>(A, B) with both A and B negated.
		if (lq.operator == 2) { //change AND to OR
			opr = 3;
			
		} else {
			opr = 2;
		}
		
		// The array holds the same child objects, so flipping a modifier changes the caller's
		// expression tree. A nested group whose modifier becomes 1 is rewritten by the recursive
		// call, and one whose modifier becomes 0 is returned unchanged.
		DSQueryExp[] nexps = lq.expressions.toArray(new DSQueryExp[0]);
		for(int i=0; i<nexps.length; i++) { //flip the NOT modifier
			DSQueryExp exp = nexps[i];
			exp.modifier = (exp.modifier == 1) ? 0 : 1;
			if (exp instanceof DSLogicalExp) { //negate nested logical groups
				nexps[i] = transformQ((DSLogicalExp)exp);
			}
		}
		
		return new DSLogicalExp(opr, nexps);
	}
	
	/**
	 * Returns true if wildcard(s) '*' or '?' are found in the textExpression.
	 * Will also consider the escape character, i.e. if this character is present prior to '*' or '?', for example '\*'
	 * or '\?', the wildcard is ignored.
	 * 
	 * @return true if wildcard ('*', '?') is found in the texp.
	 */
	public static boolean hasWildcard(DSTextPatternExp texp) {
		// The argument must be a DSTextSimpleExp or null. For example, "a*b" and "*" give true,
		// while "a\*b" gives false. Only the single preceding character is examined for the
		// escape.
		if(texp == null || ((DSTextSimpleExp) texp).literal == null) return false;

		String str = ((DSTextSimpleExp) texp).literal;
		if(str.length() == 0) return false;

		for(int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);

			if(c == '?') {
				// The empty statement handles an escaped '?' by falling through to continue. Any
				// other '?' returns true at once.
				if(i != 0 && str.charAt(i - 1) == '\\');
				else return true;
				continue;
			}

			if(c == '*') 
				if(i != 0 && str.charAt(i - 1) == '\\');
				else return true;
		}
		return false;
	}
	
	/**
	 * For content, the query is restricted to every class whose original name is "Document", plus
	 * Version. This gives <and>(qstr, (labels) <in> classname), or an <or> of <matches> clauses in
	 * strict mode. For "Document.title" the restriction is the Document class alone. Names without
	 * a dot, and the prefix "Object", come back unchanged.
	 */
	private static String getAdjQryString(String propname, String qstr) {
		
		int ix = 0;
		String adj = null;
		
		if (propname.equals("content")) {
			
			Vector vcls = new Vector(2);
			
			try {
				DbClass[] classes = BackendServerImpl.getInstance().getDSClasses();
				
				for (int i=0; i<classes.length; i++) {
					if (classes[i].originalName.equals("Document")) {
						vcls.addElement(classes[i].name);	
					}
				}
				
			} catch (Exception e) {
				// If the class list cannot be read, the literal name "Document" is used in place
				// of the derived class names.
				cat.error("getAdjQryString: Error getting DSClasses: " + e.getMessage());
				vcls.addElement("Document");
			}
			vcls.addElement("Version");
			
			StringBuffer buf = new StringBuffer();
			for (int j=0; j<vcls.size(); j++) {
				if (VSearchServer.strictClassMatch) {
					buf.append("classname <matches> " + getClassLabel((String)vcls.elementAt(j)) + ", ");
				} else {
					buf.append(getClassLabel((String)vcls.elementAt(j)) + ", ");
				}
			}
			// Removes the trailing ", " left after the last class label.
			String clstr = buf.substring(0, buf.length() - 2);
			
			if (VSearchServer.strictClassMatch) {
				adj = "<and>(" + qstr + ", <or>("+ clstr +"))";
			} else {
				adj = "<and>(" + qstr + ", (" + clstr + ") <in> classname)";
			}
				
		} else {
			if ( (ix = propname.indexOf(".")) == -1) {
				return qstr;
				
			} else {
				String clsname = propname.substring(0, ix);
					
				if (clsname.equals("Object")) {
					return qstr;
				}
				
				if (VSearchServer.strictClassMatch) {
					adj = "<and>(" + qstr + ", classname <matches> " + getClassLabel(clsname) + ")";
					
				} else {
					adj = "<and>(" + qstr + ", " + getClassLabel(clsname) + " <in> classname)";
				}
			}
		}
		
		return adj;
	}

	/**
	 * The value must be a DSTextSimpleExp, since it is rendered by the simple-text branch of
	 * toVerityString. Negation prefixes "<not> " without parentheses.
	 */
	private static String createAnyQuery(DSTextPatternExp value, int opr, boolean not, boolean boundWithQoutes) throws DSException {
		return (not) ? "<not> " + toVerityString((DSTextSimpleExp)value, boundWithQoutes) :
			toVerityString((DSTextSimpleExp)value, boundWithQoutes);
	}
	
	/**
	 * Joins each result's external handle form followed by ", ", keeping the trailing separator. A
	 * null vector gives "".
	 */
	private static String getStringHandles(Vector result) {
		if (result == null) {
			return "";
		}
		
		StringBuffer sb = new StringBuffer();
		
		for (int i=0; i<result.size(); i++) {
			SearchResult sr = (SearchResult)result.elementAt(i);
			sb.append(sr.handle.toExternalForm());
			sb.append(", ");
		}
		return sb.toString();
	}
	
	/**
	 * Returns true when any class has a TEXT property whose full name equals the argument. Every
	 * class is scanned on each call.
	 */
	private static boolean isTextType(String propfullname)
			throws DSException {
		DbClass[] classes = BackendServerImpl.getInstance().getDSClasses();
		
		for(int i=0; i<classes.length; i++) {
			DSPropDesc props[]= classes[i].propDescs;
			for (int j=0; j<props.length; j++) {
				if ((props[j].getType() == DSPropTypes.TEXT) && // text type
					props[j].getFullName().equals(propfullname)) {
					return true;
				}
			}
		}
		
		return false;
	}

	/**
	 * The admin session is used only to read the locale and is closed at once. Null, empty and
	 * "Object" entries are skipped, and a class without a label keeps its raw name. A scope
	 * holding only "Object" therefore returns null, meaning no class filter.
	 */
	public static Vector getClassScope(DSQuery qry) throws DSException {
		if (qry == null) {
			return null;
		}
	
		String[] cs = qry.getClassScopes();
		if (cs == null || cs.length == 0) {
			return null;
		}

		DSCredential cred = BackendServerImpl.getInstance().createCredential(DSUser.admin_handle);
		BackendSessionImpl bsi = (BackendSessionImpl)BackendServerImpl.getInstance().createSession(cred).getBSession();
		Locale loc = bsi.getLocale();
		bsi.close();

		Vector labels = new Vector();
		for (int i=0; i<cs.length; i++) {
			if (cs[i] == null || cs[i].length() == 0 || cs[i].equals("Object")) {
				continue;
			}

			String label = null;
			try {
				DbClassLabels cl = BackendServerImpl.getInstance().getLabels(cs[i], loc);
				if (cl != null) {
					label = cl.getClassName();
				} 
			} catch (Exception e) {
				cat.error("getClassScope: Error getting class label for " + cs[i] + " Using classname instead. Exception: " + e.getMessage());
			}
			
			if (label == null) {
				cat.error("getClassScope: No label for classname = " + cs[i] + ", locale = " + loc + ". Using classname instead.");
				label = cs[i];
			}

			labels.addElement(label);
		}

		if (labels.size() == 0) {
			return null;	

		} else {
			return labels;
		}
	}
	
	/**
	 * A new admin session is created on each call just to read the locale. On any failure, or when
	 * no label exists, the input class name is returned, so the result is never null for a
	 * non-null input.
	 */
	private static String getClassLabel(String clsname) {
		String label = null;
		Locale loc = null;
		
		try {
			DSCredential cred = BackendServerImpl.getInstance().createCredential(DSUser.admin_handle);
			BackendSessionImpl bsi = (BackendSessionImpl)BackendServerImpl.getInstance().createSession(cred).getBSession();
			loc = bsi.getLocale();
			bsi.close();

			DbClassLabels cl = BackendServerImpl.getInstance().getLabels(clsname, loc);
			if (cl != null) {
				label = cl.getClassName();
			} 
		} catch (Exception e) {
			cat.error("getClassLabel: Error getting class label for " + clsname + ". Using classname instead. Exception: " + e.getMessage());
			label = clsname;
		}
		
		if (label == null) {
			cat.error("getClassLabel: No label for classname = " + clsname + ", locale = " + loc + ". Using classname instead.");
			label = clsname;
		}
		
		return label;
	}

	/**
	 * Lists the external forms of collections directly contained in handle, going one level deep.
	 * Returns null for a null handle, for no child collections, or on any error. The session is
	 * closed on both the normal and the error path.
	 */
	private static Vector getChildrenCollections(DSHandle handle) {
		Vector colls = null;
		BackendSessionImpl bsi = null;
		
		try {
			if(handle == null) return null;
			DSCredential cred = BackendServerImpl.getInstance().createCredential(DSUser.admin_handle);
			bsi = (BackendSessionImpl)BackendServerImpl.getInstance().createSession(cred).getBSession();
			DbResultIterator rit = bsi.getDestinations(
					new String[] { "containment" },
					handle,
					1, // return one level
					DSSelectSet.NO_PROPERTIES 
							);

			// An empty result leaves colls null, so the check after closing the session returns
			// null.
			if (rit != null && rit.size() != 0) {
				colls = new Vector();
			while (rit.hasNext()) {
				DbResultItem ri = rit.next();
				// Keeps a destination only when its class's original name is "Collection", so
				// renamed collection classes still qualify.
				if(isTypeOf(ri.getHandle().getClassName(), "Collection"))
					colls.addElement(ri.getHandle().toExternalForm());
			}
			}
			bsi.close();
			bsi = null;
			if (colls == null || colls.size() == 0) {
				return null;
			}
		} catch(Exception e) {
			try {
				BackendServerImpl.getInstance().logger.error("VQueryProcessor.getChildrenCollections: Error: "+e.getMessage());
				if(bsi!=null)
				{
					bsi.close();
					bsi = null;
				}
			}
			catch (Exception x) {}
			return null;
		}
		
		return colls;
	}

	private static boolean isTypeOf(String className, String originalName)
			throws DSException {
		// A class name missing from the backend class map gives false instead of an exception.
		DbClass dbclass = BackendServerImpl.getInstance().classes.get(className);
		if (dbclass == null) {
			return false;
		} else {
			return dbclass.originalName.equals(originalName);
		}
	}

	/**
	 * Any failure in the lookup is logged, and the unmapped name is used instead.
	 */
	private static String mapIt(String propname) {
		try {
			VeritySvc svc = VSearchServer.getVServer();
			return svc.getMappedPropertyName(propname);
			
		} catch (Exception e) {
			cat.error("mapIt: Error mapping propname = " + propname + ": " + e.getMessage());
			return propname;
		}
	}

	/**
	 * Produces ([w]"label", ...) <in> classname for every class except Object, with weights from
	 * the classWeights property and 10 for unlisted classes. For example, "Document[50]" with
	 * classes Document and Collection gives ([50]"DocLabel", [10]"CollLabel"). Class order follows
	 * the key set's iteration, and any failure returns null.
	 */
	private static String getWeightedClassQry() {
		
		DSServerPropertyBean dsconfig = null;
		Map cmap = null;
		try {
			dsconfig = (DSServerPropertyBean)BackendServerImpl.getInstance().getConfig("123");
			
		} catch (Exception e) {
			return null;
		}
		
		if (dsconfig == null) {
			return null;
		}

		String val = dsconfig.getProperty("classWeights");
		if (val != null && val.length() != 0) {
			cmap = processClassWeights(val);
		}
		
		try {
			Set clss = BackendServerImpl.getInstance().classes.keySet();
				
			Iterator cit = clss.iterator();
			StringBuffer buf = new StringBuffer();
			
			buf.append("(");
			while (cit.hasNext()) {
				String clsname = (String)cit.next();
				
				if (clsname == null || clsname.length() == 0 || clsname.equals("Object")) {
					continue;
				}

				int wt = 0;
				if (cmap.containsKey(clsname)) {
					wt = ((Integer) cmap.get(clsname)).intValue();
					
				} else {
					wt = defaultClassWeight;
				}
					
				buf.append("[" + wt + "]" + "\"" + getClassLabel(clsname) + "\", ");
			}

			// Removes the trailing ", " after the last weighted label before the closing part is
			// added.
			String csqry = buf.substring(0, buf.length() - 2);
			csqry += ") <in> classname";
			return csqry;
			
		} catch (Exception ce) {
				cat.error("getWeightedClassQry: Caught Exception: " + ce.getMessage()) ;
		}

		return null;
	}
	
	/**
	 * Parses comma-separated entries of the form Name[weight]. "Document[50], Drawing[x],
	 * Folder[-1]" gives {Document=50}. Drawing fails to parse and Folder is negative, so both are
	 * dropped. An entry without brackets has a null weight and is skipped. A repeated name keeps
	 * its last weight.
	 */
	private static Map processClassWeights(String val) {

			String str = val.trim();
			StringTokenizer stok = new StringTokenizer(str, ",");

			Map cwmap = new HashMap();
			while (stok.hasMoreTokens()) {
				String clsw = stok.nextToken().trim();

				if (clsw == null || clsw.length() == 0)
					continue;

				StringTokenizer tok = new StringTokenizer(clsw, "[]");
				String cls = null;
				String weight = null;
				if (tok.hasMoreTokens()) {
					cls = tok.nextToken();
				}
				if (tok.hasMoreTokens()) {
					weight = tok.nextToken();
				}

				int w = -1;
				try {
					w = Integer.parseInt(weight);
				} catch (Exception ie) {
					continue;
				} // invalid weight, continue on

				if (w >= 0) {
					cwmap.put(cls, new Integer(w));
				}
			}

			return cwmap;
	}

	/**
	 * Returns true only when the server configuration loads and its classWeights property is
	 * non-empty.
	 */
	private static boolean classWeightEnabled() {
		
		DSServerPropertyBean dsconfig = null;
		try {
				dsconfig = (DSServerPropertyBean)BackendServerImpl.getInstance().getConfig("123");
		} catch (Exception e) {
			return false;
		}
			
		if (dsconfig == null) {
				return false;
		}
			
		String val = dsconfig.getProperty("classWeights");
		if (val != null && val.length() != 0) {
			return true;
			
		} else {
			return false;
		}
	}

	/**
	 * Requires an exact, case-sensitive "containment" entry. Other link types alone give false.
	 */
	private static boolean hasContainment(String[] links) {
		
		if (links == null || links.length == 0) {
			if (cat.isDebugEnabled()) {
				cat.debug("VQueryProcessor.hasContainment: links is null or empty - Returning false.");
			}
			return false;
		}
		
		boolean gotit = false;
		for(int i=0; i<links.length; i++) {
			if (links[i].equals("containment")) {
				gotit = true;
				break;
			}
		}
		if (cat.isDebugEnabled()) {
			cat.debug("VQueryProcessor.hasContainment: Collection scope has containment link? " + gotit);
		}

		return gotit;
	}
	
	/**
	 * Prints whether the stemmed first argument contains an unescaped wildcard, then exits. At
	 * least one argument is required.
	 */
	public static void main(String args[]) {
		System.out.println("VQueryProcessor.main called...\n");
		
		String arg = args[0];
		DSTextSimpleExp texp = DSQuery.stem(arg);
		
		try {
			System.out.println("VQueryProcessor.main: hasWildcard(" + arg + ") = " + hasWildcard(texp));
		} catch (Exception e) {
			cat.error("VQueryProcessor: Caught Exception: " + e.getMessage());
		}

		System.exit(0);
	}

    /**
     * Turns the checked ClassNotFoundException into NoClassDefFoundError, so the call can appear
     * inside the static initializer of cat.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
