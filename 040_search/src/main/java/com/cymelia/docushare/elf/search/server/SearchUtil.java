/*
 * Loads a class and mixin schema from SearchServerImpl into static maps and uses them to answer
 * type questions that classify query XML nodes by element name and field type. getSearchUtil
 * creates the single instance and attempts the first load. SearchMgr calls init again while
 * validschema is false. Property types are looked up in propsmap by short name, and the first
 * declaration of a name fixes its type. The file also holds XML helpers for parsing,
 * pretty-printing, config-to-Properties conversion and stripping characters XML 1.0 forbids.
 */
package com.cymelia.docushare.elf.search.server;

import com.cymelia.docushare.util.JDOMUtil;

import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;
import org.restlet.representation.Representation;

public class SearchUtil  {	

	/**
	 * The constructor also assigns this, so the latest constructed instance is the one
	 * getSearchUtil returns.
	 */
	private static SearchUtil sutil = null;	
	private static final String server = "http://localhost:8080";
	private static final String shadowpath = "/docushare/2008/shadow/";
	
	//<classsname, Map<labelname, value>> e.g. <Document, label=...,properties=<,mixins=<>,<layout=>
	public static Map<String, Map> classmap = null; 

	//<mixinname, <propname, <stype=.., multi=.. { },{ },...>
	public static Map<String, Map> mixinmap = null; 	 

	//<propenrtyname,<key,value>>
	private static Map<String, Map> propsmap = null;

	/**
	 * validschema becomes true only after mixins and classes are both loaded. Once initialized is
	 * true, init never reloads the schema.
	 */
	public static boolean validschema = false;	
	public static boolean initialized = false;
	
	/**
	 * Replaces all three static maps with new empty ones, so constructing another instance
	 * discards any loaded schema.
	 */
	public SearchUtil() {		
		cat().info("SearchUtil: creating new instance...");		
		classmap = new HashMap<String, Map>();
		mixinmap = new HashMap<String, Map>();
		propsmap = new HashMap<String, Map>();
		sutil = this;
	}
	
	/**
	 * Lazy and synchronized; the first call also tries to load the schema, and a failure leaves
	 * validschema false for SearchMgr to retry.
	 */
	public static synchronized SearchUtil getSearchUtil() {
		if(sutil == null) {
			sutil = new SearchUtil();
			sutil.init(null);
		}
		return sutil ; 
	}	
	
	/**
	 * Load errors are logged, not thrown, so callers see failure only through validschema and
	 * initialized staying false.
	 */
	public void init(final Object clientData) {
		cat().info("SearchUtil.init is called...");		
		try
		{	
			if(!initialized) {
				// All three maps are locked in a fixed order (classmap, mixinmap, propsmap) while
				// they are cleared and refilled.
				synchronized(classmap) {
				synchronized(mixinmap) {
				synchronized(propsmap)  {	
				classmap.clear();
				mixinmap.clear();
				propsmap.clear();
				// A schema without mixins returns false, leaving initialized false so a later init
				// call tries again.
				if(getSchema()){
					initialized = true;
				}	
				}
				}
				}
			}
				
		} catch (final Exception e) {
				cat().error("SearchUtil.init: caught exception: " + e + ": " + e.getMessage());
		}
		
	}

	/**
	 * Returns false for a schema with no /classes/mixin element and throws on a null schema or a
	 * parse problem, after logging it.
	 */
	private boolean getSchema() throws Exception
	{		
		if(cat().isDebugEnabled()) cat().debug("SearchUtil.getSchema is called...");
		try {
		
			
			final Document doc = SearchServerImpl.getServer().getSchema();

			if (doc == null)
				throw new Exception("SearchUtil.getSchema: Getting null schema.");

			//check if schema is valid
			final List mlist = JDOMUtil.selectContents(doc, "/classes/mixin");
			// An empty mixin list counts as invalid even if classes are present.
			if (mlist == null ||mlist.size() == 0)
			{
				cat().info("*** SearchUtil.getSchema: schema is not valid.");
				validschema = false;
				return false;
			}
			
			cat().info("*** SearchUtil.getSchema: schema is valid.");		
			
			// Mixins load before classes. Because propsmap keeps the first entry for a name, a
			// mixin's type and multi setting win over a class property with the same name.
			getMixins(doc);
			getClasses(doc);
			validschema = true;
        	cat().info("*** SearchUtil.getSchema: done.");
        	return true;
		} catch (final Exception e) {
			cat().error("SearchUtil.getSchema: caught exception: " + e + ": " + e.getMessage());
			throw e;
		}
	}	
	
	/**
	 * Fills mixinmap with a map per mixin name from each property name to a {type, multi} map. The
	 * type comes from the dstype attribute of the property's type child, which is read without a
	 * null check.
	 */
	private static void getMixins(final Document doc) throws Exception {
		
		if(doc == null) throw new Exception("getMixins: invalid parameter.");
		
		final List mlist = JDOMUtil.selectContents(doc, "/classes/mixin");
		Iterator mit = mlist.iterator();
		while(mit.hasNext()) {			
			final Element emx = (Element)mit.next();
			final String mixinname = emx.getAttributeValue("name");	
			if(cat().isDebugEnabled()) cat().debug("getMixins: mixin name = " + mixinname);
		
			//add property elements
			final Map<String,Map> pmap = new HashMap<String,Map>();
			// The mixin is registered before its properties are read, so a mixin with no
			// searchable properties still appears with an empty map.
			mixinmap.put(mixinname, pmap);
			final List eprops = emx.getChildren("property");
			if(eprops != null) {
			Iterator pit = eprops.iterator();
			while(pit.hasNext()) {
				String multi = "false";
				final Element eprop = (Element)pit.next();
				final String pname=eprop.getAttributeValue("name");
				final String ptype=eprop.getChild("type").getAttributeValue("dstype");
				final Element ecap=eprop.getChild("capabilities");
				if (ecap != null) {
				final String searchable=ecap.getChildText("searchable");
				// A property with a capabilities element is kept only when searchable is exactly
				// "true". One with no capabilities element is kept with multi "false".
				if ((searchable == null) || (!searchable.equals("true")))
					continue;
				final String smulti=ecap.getChildText("multiValued");
				if(smulti != null && smulti.equals("true")) multi = "true";
				}

				final Map<String, String> tmap = new HashMap<String, String>();
				tmap.put("type", ptype);
				tmap.put("multi", multi);	
				pmap.put(pname, tmap);
				if(cat().isDebugEnabled()) cat().debug("getMixins: propname = " + pname + "; type =" + ptype + "; multivalued = " + multi);
				// The first declaration of a property name wins, so later classes or mixins with
				// the same name cannot change its type.
				if (!propsmap.containsKey(pname))
				{					
					propsmap.put(pname, tmap);
				}
			} //while
			} 
				
		} //while

	}
	
	/**
	 * For each class, stores label, properties (the same {type, multi} filtering as mixins),
	 * mixins (a Vector of names, empty if none) and readRestrictions. readRestrictions holds the
	 * permission text and is stored only if that element exists.
	 */
	private static void getClasses(final Document doc) throws Exception {	
		if(doc == null) throw new Exception("getClasses: invalid parameter.");
		final List clist = JDOMUtil.selectContents(doc, "/classes/class");
		Iterator cit = clist.iterator();
		while(cit.hasNext()) {
			final Element ecls = (Element)cit.next();
			final String clsname = ecls.getAttributeValue("name");
			if(cat().isDebugEnabled()) cat().debug("getClasses: classname = " + clsname);
			final Map<String, Object>cmap = new HashMap<String, Object>();
			classmap.put(clsname, cmap);
			//add label
			cmap.put("label", ecls.getChildText("label"));			
			//add property elements
			final Map<String, Map> pmap = new HashMap<String, Map>();
			cmap.put("properties", pmap);
			final List eprops = ecls.getChildren("property");
			if(eprops != null) {
			Iterator pit = eprops.iterator();
			while(pit.hasNext()) {
				final Element eprop = (Element)pit.next();
				final String pname=eprop.getAttributeValue("name");
				final String ptype=eprop.getChild("type").getAttributeValue("dstype");
				final Element ecap = eprop.getChild("capabilities");				
				String multi = "false";
				if (ecap != null) {
					// Reads the same capabilities element as ecap.
					final String searchable=eprop.getChild("capabilities").getChildText("searchable");
					if ((searchable == null) || (!searchable.equals("true")))
						continue;
					final String smulti=ecap.getChildText("multiValued");
					if(smulti != null && smulti.equals("true")) multi = "true";					
				} 
				final Map<String, String> tmap = new HashMap<String, String>();
				tmap.put("type", ptype);
				tmap.put("multi", multi);	
				pmap.put(pname,tmap);
				if(cat().isDebugEnabled()) cat().debug("getClasses: propname = " + pname + "; proptype = " + ptype + "; multivalued = " + multi);
				if (!propsmap.containsKey(pname))
				{					
					propsmap.put(pname, tmap);
				}
			} //while
			}
			
			//add mixin elements
			final Vector<String> mlist = new Vector<String>();
			cmap.put("mixins", mlist);
			final List emixins = ecls.getChildren("mixin");
			Iterator mit = emixins.iterator();
			while(mit.hasNext()) {
				final Element elem = (Element)mit.next();
				final String mxname = elem.getAttributeValue("name");
				mlist.addElement(mxname);
				if(cat().isDebugEnabled()) cat().debug("getClasses: mixin name = " + mxname);
			}
						
			//add readRestrictions
			final Element eread = ecls.getChild("readRestrictions");
			// Classes without a readRestrictions element have no such key, so map.get returns null
			// for them.
			if(eread != null) cmap.put("readRestrictions", eread.getChildText("permission"));	
			
		}
	
		
	}
	
	/**
	 * Returns the text after the last dot. "a.b.Title" gives "Title". "Title" has no dot and
	 * "abc." has nothing after it, so both are returned unchanged.
	 */
	public static String getShortName(final String longname) {
		if(longname == null) return null;
		final int x = longname.lastIndexOf(".");
		if(x == -1 || (x+1)>= longname.length()) return longname; 

		return longname.substring(x+1);
	}	
	
	/**
	 * Looks the name up by its short name. Null, empty or unknown names give "string". A known
	 * property whose type child lacked dstype gives null.
	 */
	public String getPropType(final String propname) {
		if(propname == null || propname.length() == 0) return "string";
		final Map tmap = propsmap.get(getShortName(propname));
		if(tmap != null) {
			return (String)tmap.get("type");
		}

		return "string";
	}
	
	/**
	 * Unknown or empty names count as single-valued. The multi value is always "true" or "false"
	 * when present.
	 */
	public boolean isMultiValued(final String propname){
		if(propname == null || propname.length() == 0) return false;
		final Map tmap = propsmap.get(getShortName(propname));
		if (tmap == null) return false;
		return ((String)tmap.get("multi")).equals("true"); 
		
	}
	
	/**
	 * Needs the exact full class name and falls back to that name when the class or its label is
	 * missing.
	 */
	public String getClassLabel(final String clsname) {
		if(clsname == null || clsname.length() == 0) return null;
		final Map map = classmap.get(clsname);
		if(map == null) return clsname;
		final String label = (String)map.get("label");
		if(label == null) return clsname;
		return label;
	}
	
	/**
	 * Matches any class key that contains the argument as a substring, and the first hit in
	 * HashMap order wins. For example, "Doc" could match either of two classes containing it, and
	 * which one is chosen is unspecified.
	 */
	public String getShortClassLabel(final String shortclsname) {
		if(shortclsname == null || shortclsname.length() == 0) return null;
		String label = null;
		final Iterator it = classmap.keySet().iterator();
		while(it.hasNext()) {
			final String longclsname = (String)it.next();
			if(longclsname.indexOf(shortclsname) == -1) continue;
			final Map map = classmap.get(longclsname);
			if(map == null) return shortclsname;
			label = (String)map.get("label");
			break;
		}
		if(label == null) return shortclsname;
		return label;
	}

	/**
	 * True for string, text, menu, reference, acl, content and xml. Unknown fields default to
	 * "string", so they also count as string-like.
	 */
	public boolean isStringOrTextType(final String propname)
	{
		if (!getPropType(propname).equals("string")
			&& !getPropType(propname).equals("text")
			&& !getPropType(propname).equals("menu")
			&& !getPropType(propname).equals("reference")
			&& !getPropType(propname).equals("acl")
			&& !getPropType(propname).equals("content")
			&& !getPropType(propname).equals("xml"))
			return false;
		else
			return true;
	} 
	
	/**
	 * Nulls every slot in place. A null or empty array is left as is.
	 */
	public static void arrayClear(final Object[] array)
	{
		if (array == null || array.length==0)
			return;

		for (int i = 0; i < array.length; i++) {
			array[i] = null;
		}

	}
	
	//node contains <text op = startswith>abchsd</text> 
	public static String getTerm(final Element node) {
		if(node == null) return null;

		return node.getChildText("text");
	}	
	
	/**
	 * Reads op from the node's text child, so the node must have one. getTextOperator, by
	 * contrast, reads op from the node itself.
	 */
	public static String getOp(final Element node) {
		if(node == null) return null;
		
		return node.getChild("text").getAttributeValue("op");
	}		
	
	/**
	 * Strips everything up to the last dot: "Document.title" gives "title", and "title." gives an
	 * empty string, unlike getShortName. A missing fieldname child throws.
	 */
	public static String getFieldname(final Element node) throws Exception
	{
		if (node == null) return null;
		
		String fname = node.getChildText("fieldname");
		if (fname == null)
			throw new Exception("getFieldname: Invalid fieldname.");

		final int x = fname.lastIndexOf(".");
		if (x != -1) fname = fname.substring(x+1);

		return fname;
	}
	
	//return In, Or, And, or Not for example
	public static String getOperator(final Element node)
	{
		if (node == null)
			return null;

		return node.getName();
	}
	
	//returns true if node is <text>
	public static boolean isTextExp(final Element node)
	{
		if (node == null)
			return false;

		if (node.getName().equals("text"))
			return true;

		return false;
	}
	
	public static String getTextOperator(final Element node)
	{
		if (node == null)
			return null;

		return node.getAttributeValue("op");
	}
	
	/**
	 * The comparison is case-sensitive, so only lowercase and, or and not match.
	 */
	public static boolean isLogicalExp(final Element node)
	{
		if (node == null)
			return false;

		if (node.getName().equals("and") || node.getName().equals("or") || node.getName().equals("not") )
			return true;

		return false;
	}					
	
	//isTextMatchExp checks <In field=Name>
	public boolean isTextMatchExp(final Element node)
	{
		if (node == null)
			return false;
		
		if (node.getName().equals("matches") || node.getName().equals("contains") || node.getName().equals("in"))
			return true;
		
		if (node.getName().equals("eq"))
		{
			final String propname = node.getChildText("fieldname");
			if (isStringOrTextType(propname)) return true;			
		}

		return false;
	}
	
	//return Element <text>
	public static Element getTextElement(final Element node) {
		if(node == null) return null;
		
		return node.getChild("text");
	}
	
	/**
	 * True for the six comparison operators when the field type starts with "date". Unknown fields
	 * default to "string" and so are never date expressions.
	 */
	public boolean isDateExp(final Element node) {
		if(node == null)return false;
		final String op = node.getName();
		node.getChild("fieldname");
		final String propname = node.getChildText("fieldname");
		if (op.equals("eq") || op.equals("ne") ||
				op.equals("ge") || op.equals("gt") ||
				op.equals("le") || op.equals("lt"))
		{
			final String type = getPropType(propname);
			if(type != null && type.startsWith("date")){
				return true;

			}
		}
		return false;
	}	
	
	/**
	 * The same six operators qualify here, but only for integer, float, long or bigDecimal fields.
	 */
	public boolean isNumericExp(final Element node)
	{
		if (node == null)
			return false;
		final String op = node.getName();
		final String propname = node.getChildText("fieldname");
		if ((op.equals("eq") || op.equals("ne") ||
				op.equals("ge") || op.equals("gt") ||
				op.equals("le") || op.equals("lt") ) &&
									(getPropType(propname).equals("integer")
	    							|| 	getPropType(propname).equals("float")
	    							||   getPropType(propname).equals("long")
									||  getPropType(propname).equals("bigDecimal")))
		{
			return true;

		}
		return false;
	}

	/**
	 * Only eq and ne qualify, and only on boolean fields.
	 */
	public boolean isBooleanExp(final Element node)
	{
		if (node == null)
			return false;
		
		final String op = node.getName();
		final String propname = node.getChildText("fieldname");

		if ((op.equals("eq") || op.equals("ne")) && getPropType(propname).equals("boolean"))
		{
			return true;

		}

		return false;
	}
	
	/**
	 * Only the element name is checked. A near node qualifies whatever its fieldname is.
	 */
	public boolean isProximityExp(final Element node)
	{
		if (node == null)
			return false;

		final String op = node.getName();
		node.getChildText("fieldname");
		if (op.equals("near"))
		{
			return true;
		}	    

		return false;
	}
	
	/**
	 * Always false, so no node is classified as a like expression.
	 */
	public boolean isLikeExp(final Element node) {
		return false;
	}

	/**
	 * Uses the parser settings from JDOMUtil.newSAXBuilder. Parse errors are logged and rethrown.
	 */
	public static Document xmlToDocument(String xml) throws Exception {
		try {
			// Create a SAXBuilder to parse the XML String into a document.
			final SAXBuilder builder = JDOMUtil.newSAXBuilder();

			// Create the document for the XML String
			return builder.build(new StringReader(xml));
		} catch (final Exception e) {
			cat().error("SearchUtil.xmlToDocument: caught exception: " + e.getMessage());
			throw e;
		}
	}
	
	/**
	 * Builds the document directly from the representation's stream, logging and rethrowing any
	 * failure.
	 */
	public static Document parse(Representation representation) throws Exception {
		try {

			final SAXBuilder builder = JDOMUtil.newSAXBuilder();
			return builder.build(representation.getStream());

		} catch (final Exception e) {
			cat().error("SearchUtil.parse: caught exception: " + e);
			throw e;
		}
	}

	/**
	 * The output is pretty-printed, so it includes indentation and line breaks that are not in the
	 * source document.
	 */
	public static String documentToString(final Document docu)
	{
		final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		return outputter.outputString(docu);
	}

	public static String elementToString(final Element elem) {
		final XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat());

		return outputter.outputString(elem);
	}
	
	/**
	 * Each child of Properties and of Searcher/Properties becomes a key named after the element,
	 * with its text as the value, and empty text is skipped. Searcher entries are read second and
	 * overwrite top-level entries with the same name. For example, timing "1" at the top level and
	 * "0" under Searcher gives timing=0.
	 */
	public static Properties configElementToProperties(final Element elem) throws Exception {
		if(elem == null) return null;
		final Properties props = new Properties();
		
		final Element epr = elem.getChild("Properties");
		if(epr != null) {
		final List list = epr.getChildren();
		if(list != null) {
		Iterator it = list.iterator();
		while(it.hasNext()) {
			final Element eprop = (Element)it.next();
			final String value = eprop.getText();
			if(value == null || value.length() == 0) continue;
			props.setProperty(eprop.getName(), value);
		}
		}
		}
		final Element eix = elem.getChild("Searcher");
		final Element espr = eix != null ? eix.getChild("Properties") : null;
		if (espr != null) {
			final List list = espr.getChildren();
			if(list != null) {
				final Iterator it = list.iterator();
				while(it.hasNext()) {
					final Element eprop = (Element)it.next();
					final String value = eprop.getText();
					if(value == null || value.length() == 0) continue;
					props.setProperty(eprop.getName(), value);	
				}
			}
		}


		return props;
	}
	
	/**
	 * A regular expression that matches chars that are *not* allowed by XML 1.0.
	 */
	private static final Pattern nonXML10 = Pattern
			.compile("[^\\x09\\x0A\\x0D\\u0020-\\uFFFD]");

	public static String cleanControlCharacters(final String s) {
		return nonXML10.matcher(s).replaceAll("");
	}

	/**
	 * Logs through SearchServerImpl's static logger, so messages share its category.
	 */
	private  static Logger cat() {
		return SearchServerImpl.cat;
	}
	


}
