/*
 * Decides whether an event on an object, or on a deleted object, satisfies the XML filter stored
 * on a subscription. Each public entry point first rejects a subscription already recorded in the
 * event's content-rule client data. It then parses the filter property into a JDOM element and
 * applies its checks in a fixed order: custom event type and eventCompare rules (live objects
 * only), then typeEqual object and document types, then propCompare, dateCompare and (live objects
 * only) numericCompare rules. Every comparison ends in processValues, which dispatches on the
 * operator text, the property type code and the runtime class of the value. An absent or empty
 * filter matches everything, while any exception inside the checks is logged and becomes a
 * non-match.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSDeletedObjectInfoIterator;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLinkItem;
import com.cymelia.docushare.DSLinkIterator;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSLinkDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.StringReader;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Server-side subscription filter related methods
 */
public class WrkflowFilter 
{

	/**
	 * Operator name that lets a rule through with no filter value or no stored property value.
	 * propCompare and filterProperty compare it exactly. processValues compares it exactly at its
	 * first guard but lower-cases it and searches for it as a substring when dispatching.
	 */
	static String OP_ISEMPTY = "isEmpty";

	/**
	 * Subscription Logger instance
	 */
	private static Logger logger = SubscriptionSvc.getLogger();



	/***************************************************************************
	 * Tests whether an event on an object matches the filter of a subscription.
	 * If the subscription names a custom event type, only custom events of that
	 * type are accepted.
	 * 
	 * @param ses The DSSession 
	 * @param sub The DSSubscription instance
	 * @param obj The DSObject instance
	 * @param eo The DSEventObj instance
	 * @return true The filter condition is met, false otherwise
	 *
	 *************************************************************************/
	public static boolean processSubsciptionFilter(DSSession ses, DSSubscription sub, DSObject obj, DSEventObj eo)
	{
		// result stays true only until the catch sets it false; every successful path returns
		// directly from inside the try.
		boolean ans, result = true;

		if(logger.isDebugEnabled())
			logger.debug("processSubsciptionFilter called.");

		if(sub == null || obj == null)
			return (false);
		else
			{
			    // The event's client data is read as a set of subscription handle strings; the
			    // debug message treats finding this subscription there as a recursive content-rule
			    // invocation, so it is rejected before the filter is even parsed.
			    Set<String> bag = (Set<String>)eo.getContentRuleClientData();
			    if(bag!=null && bag.contains(sub.getHandle().toString()))
			    {
			    	if(logger.isDebugEnabled())
			    		logger.debug("Recursive content rule invocation detected.  ignoring: "+sub.getHandle());
			    	return false;	
			    }
			    
			try
				{
				// getFilterElement throws for an unreadable or malformed filter, which the catch
				// below turns into false; a null root means no filter, which matches.
				Element root = getFilterElement(sub);
				if(root == null)
				{
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter: Filter element is null, returning true");
					return (true);	// it matches something in this case
				}
	
				// A non-null application event type restricts the subscription to custom events of
				// exactly that type; any other event is rejected before object or property checks
				// run. A null type, including one caused by a read failure in getCustomEvent,
				// places no restriction.
				String subscriptionsubeventtype = getCustomEvent(ses, sub);
				if (subscriptionsubeventtype != null)
				{
					 if(eo.getType() != DSEventObj.CUSTOM_EVENT)
					 {
						if(logger.isDebugEnabled())
							logger.debug("processSubcriptionFilter: ignoring non custom event" + eo.getType());
						return false;
					 }
					 
					 // The cast relies on the CUSTOM_EVENT check just above.
					 DSCustomEvent ce = (DSCustomEvent)eo;
					 
					 if(ce.getCustomEventType().equals(subscriptionsubeventtype))
					 {
						 // Only eventCompare children are evaluated against the custom data, and
						 // all of them must pass.
						 List<Element> eventcompareelts = root.getChildren("eventCompare");
						 
						 ans = filterCustomEvent(eventcompareelts, ce);
					 }
					 else
						 ans = false;
					 
					 if(logger.isDebugEnabled())
							logger.debug("processSubsciptionFilter: Custom Event (" + subscriptionsubeventtype + ") = " + ans);
					
				}
				else
					ans = true;
				
				if(ans == false)
					return false;

				// Built once and used for both the object-type and document-type tests; it maps
				// each typeEqual propname to every space-separated value given for it.
				Map typemap = getTypeMap(root);

				// The class name from getDSClass is compared exactly, case-sensitively, against
				// objectType entries.
				String objtype = obj.getDSClass().getName();

				ans = objectTypeEquals(objtype, typemap);
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter: objectTypeEquals = " + ans);
				if(ans == false)
					return false;			// does not match the object type
	
				// Unlike the deleted-object path, docTypeEquals runs even for a null mime type, so
				// a documentType list without anyType rejects non-document objects here.
				String mimetype = getMimetype(ses, obj);	// returns null if obj is not a Document or Version
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter: mimetype = " + mimetype);

				ans = docTypeEquals(mimetype, typemap);
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter: docTypeEquals = " + ans);
				if(ans == false)
					return false;			// does not match the mimetype
	
				// The three compare lists are checked in this order and all go through the same
				// propCompare, so the element name only groups rules; the operator inside each
				// rule decides the kind of comparison.
				List props = root.getChildren("propCompare");
				if(props == null || props.size() == 0)
					;	// okay to have no props to match
				else
					{
					ans = propCompare(ses, props, obj);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter: propCompare = " + ans);
					if(ans == false)
						return false;							// does not match at least one property compare
		
					}
	
	
				props = root.getChildren("dateCompare");
				if(props == null || props.size() == 0)
					;	// okay to have no date compare elements
				else
					{
					ans = propCompare(ses, props, obj);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter: dateCompare = " + ans);
					if(ans == false)
						return false;							// does not match at least one date compare
		
					}
	
	
				props = root.getChildren("numericCompare");
				if(props == null || props.size() == 0)
					;	// okay to have no numeric compare elements
				else
					{
					ans = propCompare(ses, props, obj);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter: numericCompare = " + ans);
					if(ans == false)
						return false;							// does not match at least one numeric compare
		
					}
	
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter: returning true");
				return true;
				}
			catch(Exception e)
				{
				// Any failure, including a malformed filter or a failing property or link lookup,
				// is logged with its stack trace and reported as no match.
				logger.error("processSubsciptionFilter: Caught exception: " + e.getMessage(), e);
				result = false;
				}
			}

		return  result;
	}



    /**
     * Method that process a deleted object
     *
     * @param  ses         the <code>DSSession</code> instance
     * @param  sub         the deleted notification <code>DSSubscription</code> instance
     * @param  info        the <code>DSDeletedObjectEventInfo</code> instance
     * @param  eobj        The DSEventObj instance
     * @return             boolean flag indicating the result of filter test
     */
	public static boolean processSubsciptionFilter(DSSession ses, DSSubscription sub, DSDeletedObjectEventInfo info, DSEventObj eobj)
	{
		boolean ans, result = true;

		if(logger.isDebugEnabled())
			logger.debug("processSubsciptionFilter(del) called.");

		if(sub == null || info == null)
			return(false);
		else
			{
			    // Same recursion guard as the live-object variant, using the deleted-object
			    // event's client data.
			    Set<String> bag = (Set<String>) eobj.getContentRuleClientData();
			    if(bag!=null && bag.contains(sub.getHandle().toString()))
			    {
			    	if(logger.isDebugEnabled())
			    		logger.debug("Recursive content rule invocation detected.  ignoring: "+sub.getHandle());
			    	return false;	
			    }

			try
				{
				Element root = getFilterElement(sub);
				if(root == null)
					{
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter(del): Filter element is null, returning true");
					return (true);	// it matches something in this case
					}

				Map typemap = getTypeMap(root);

				// The class name is read from the handle recorded in the deletion info rather than
				// from a loaded object.
				String objtype = info.getHandle().getClassName();
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter(del): objtype = " + objtype);

				ans = objectTypeEquals(objtype, typemap);
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter(del): objectTypeEquals = " + ans);
				if(ans == false)
					return false;				// does not match the object type
	
				String mimetype = getMimetype(ses, info);		// will return null if class is not Document or Version
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter(del): mimetype = " + mimetype);

				// A null mime type skips the document-type test and leaves ans true from the
				// object-type test, so Versions and non-document classes pass a documentType list
				// here, while the live-object variant rejects them.
				if(mimetype != null)
					{
					ans = docTypeEquals(mimetype, typemap);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter(del): docTypeEquals = " + ans);
					}
				if(ans == false)
					return false;			// does not match the mimetype
	
				// Rules are evaluated against the property values captured in the deletion info;
				// numericCompare rules are not evaluated in this variant.
				List props = root.getChildren("propCompare");
				if(props == null || props.size() == 0)
					;	// okay to have no props to match
				else
					{
					ans = propCompare(props, info);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter(del): propCompare = " + ans);
					if(ans == false)
						return false;							// does not match at least one property compare
		
					}
	
	
				props = root.getChildren("dateCompare");
				if(props == null || props.size() == 0)
					;	// okay to have no date compare elements
				else
					{
					ans = propCompare(props, info);
					if(logger.isDebugEnabled())
						logger.debug("processSubsciptionFilter(del): dateCompare = " + ans);
					if(ans == false)
						return false;							// does not match at least one date compare
		
					}
	
	
				if(logger.isDebugEnabled())
					logger.debug("processSubsciptionFilter(del): returning true");
				return true;
				}
			catch(Exception e)
				{
				logger.error("processSubsciptionFilter(del): Caught exception: " + e.getMessage(), e);
				result = false;
				}
			}

		return  result;
	}
	

	/**
	 * Returns null when the filter property is empty; callers treat null as a filter that matches
	 * everything. A filter that cannot be read or is not well-formed XML throws, so callers treat
	 * it as no match.
	 */
	private static Element getFilterElement(DSSubscription sub) throws DSException
	{
		String xfilter = null;

		try
        {
		  // Any failure reading the property, including an authorization failure, is rethrown as
		  // DSException so the caller reports no match.
		  xfilter = (String)sub.get("DSSubscription_Filter_");
        }
        catch(Exception fe)
        { 	
        	if(logger.isDebugEnabled())
            	logger.debug("getFilterElement: Exception accessing Subscription filter: " + fe.getMessage());
      		throw new DSException("getFilterElement: cannot read the subscription filter", fe);
        }

		if(logger.isDebugEnabled())
			logger.debug("getFilterElement: xfilter = " + xfilter);

		if(xfilter == null || xfilter.length() == 0)
			return null;
		else
			{
			try
				{
				// A new builder is made per call and only the root element is returned.
				SAXBuilder builder = new SAXBuilder();
				// do not resolve external entities in the filter XML
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

				Document doc = builder.build(new StringReader(xfilter));
				Element root = doc.getRootElement();

				return root;
				}
			catch(Exception e)
				{
				logger.error("getFilterElement: Error getting filter element: " + e.getMessage(), e);
				}
			}

		// Reached only when parsing failed, after the error was logged in the catch above.
		throw new DSException("getFilterElement: the subscription filter is not well-formed XML");
	}
	
	/**
	 * Reads the subscription's application event type. An authorization failure or any other
	 * DSException yields null, which processSubsciptionFilter treats as no custom-event
	 * restriction, so the subscription then accepts every event type.
	 */
	private static String getCustomEvent(DSSession ses, DSSubscription sub)
	{
		try
		{
			String subscriptionsubeventtype = (String)sub.get("DSSubscription_Appl_EventType_");
			return subscriptionsubeventtype;
		}
		catch(DSAuthorizationException dase)
		{
			if(logger.isDebugEnabled())
				logger.debug("getCustomEvent", dase);
		}
		catch(DSException dse)
		{
			logger.error("getCustomEvent, dse");
		}
		return null;
	}

	/**
	 * Checks every eventCompare rule against the event's custom data by property name and stops at
	 * the first failure, so the rules combine with AND; an empty list passes.
	 */
	private static boolean filterCustomEvent(List<Element> eventcompareelts, DSCustomEvent ce)
	throws DSException
	{
		// In this case, if the list is null, there are no filter conditions
		if (eventcompareelts == null)
			return true;
		
		DSCustomEventCustomData customeventdata = (DSCustomEventCustomData)ce.getCustomData();
		
		Iterator<Element> it = eventcompareelts.iterator();
		
		while (it.hasNext())
		{
			Element eventcompareelement = it.next();
			Element propnameelt = eventcompareelement.getChild("propname");
			String propname = null;
			String value = null;
			if (propnameelt != null)
				propname = propnameelt.getText();
			Element valuelt = eventcompareelement.getChild("value");
			if (valuelt != null)
				value = valuelt.getText();
			
			if (eventcompareelement == null) continue;
			// A rule without criteria text is skipped rather than failed. A rule without propname
			// passes null to getValue, and a missing value text makes processValues fail unless
			// the operator is isEmpty.
			Element criteriaelt = eventcompareelement.getChild("criteria");
			String criteria = null;
			if(criteriaelt != null)
				criteria = criteriaelt.getText();
			
			// custom event values are compared as strings (type 10)
			if(criteria != null)
				if(processValues(criteria, customeventdata.getValue(propname), 10, value) == false)
					return false;			// if any property fails then they all do
		}
		
		return true;
	}
	
	
	/**
	 * Collects every typeEqual rule into a map from property name to a list of accepted values.
	 * Repeated propnames are merged, so two rules for objectType with 'Document' and 'Folder
	 * Version' give objectType -> [Document, Folder, Version].
	 */
	private static Map getTypeMap(Element root) throws DSException
		{
		if(root == null)
			return null;

		List types = root.getChildren("typeEqual");
		Map typemap = null;
		// JDOM's getChildren returns an empty list when there are no matches. The map is therefore
		// non-null but may be empty, which both type tests read as match anything.
		if(types != null)
			{
			Iterator eit = types.iterator();

			typemap = new HashMap();
			while(eit.hasNext())
				{
				Element elem = (Element)eit.next();
				if(elem == null) continue;
				Element pelem = elem.getChild("propname");
				String propname = null;
				String value = null;
				if(pelem != null)
					propname = pelem.getText();
				Element velem = elem.getChild("value");
				if(velem != null)
					value = velem.getText();

				// Rules missing either name or value are ignored rather than treated as failures.
				if(propname != null && propname.length() != 0 &&
				   value != null && value.length() != 0)
					{
					ArrayList vtypes = (ArrayList) typemap.get(propname);
					if(vtypes == null)
						{
						vtypes = new ArrayList();
						typemap.put(propname, vtypes);
						}
					ArrayList otypes = stringToList(value);
					for(int i=0; i<otypes.size(); i++)
						vtypes.add(otypes.get(i));
					}
				}
			}
		return typemap;
		}

	/**
	 * Matches when no objectType list is given, when any entry is anyType (case-insensitive), or
	 * when an entry equals the class name exactly. For objtype 'Document' and the list [Folder,
	 * Document], the loop returns true at the second entry. A null class name never matches.
	 */
	private static boolean objectTypeEquals(String objtype, Map typemap) throws DSException
		{
		if(logger.isDebugEnabled())
			logger.debug("objectTypeEquals called...");
		if(objtype == null)
			return false;

		if(typemap == null || typemap.size() == 0)
			{
			return true;
			}
		else
			{
			ArrayList objtypes = (ArrayList)typemap.get("objectType");
			if(objtypes == null || objtypes.size() == 0)
				{
				return true;		// not specified, match anything
				}
			else
				{
				for(int i=0; i<objtypes.size(); i++)
					{
					String otype = (String)objtypes.get(i);
					if(otype.equalsIgnoreCase("anyType"))
						{
						return true;
						}
					else if(otype.equals(objtype))
						{
						return true;
						}
					}
				return false;
				}
			}
		}

	/**
	 * Mime types are compared case-insensitively. anyType is looked for across the whole list
	 * before the null check, so anyType accepts even an object with no mime type.
	 * 'application/pdf' against [text/plain, Application/PDF] returns true at the second entry.
	 */
	private static boolean docTypeEquals(String mimetype, Map typemap) throws DSException
		{
		if(logger.isDebugEnabled())
			logger.debug("docTypeEquals called...");
		if(typemap == null || typemap.size() == 0)
			{
			return true;
			}
		else
			{
			ArrayList doctypes = (ArrayList)typemap.get("documentType");
			if(doctypes == null || doctypes.size() == 0)
				{
				return true;			// none specified, match anything
				}
			else
				{
				for(int i=0; i<doctypes.size(); i++)
					{
					String dtype = (String)doctypes.get(i);
					if(dtype.equalsIgnoreCase("anyType"))
						{
						return true;
						}
					}

				if(mimetype == null)
					return false;		// none of the valid types are null

				for(int i=0; i<doctypes.size(); i++)
					{
					String dtype = (String)doctypes.get(i);
					if(dtype.equalsIgnoreCase(mimetype))
						{
						return true;
						}
					}
				return false;
				}
			}
		}
/**
 * Method that process the actual filter properties
 * 
 * @param session the session used to look up link types
 * @param	props	     the List of filter <code>Element</code> instances
 * @param	obj          the target <code>DSObject</code> instance
 * @return  boolean flag indicating the result of filter test
 * @exception  DSException  if an error occurs
 */
	private static boolean propCompare(DSSession session, List props, DSObject obj) throws DSException
		{
		if(props == null || props.size() == 0)
			return true;
		else
			{
			Iterator pit = props.iterator();

			while(pit.hasNext())
				{
				Element elem = (Element)pit.next();

				String criteria = null;
				String propname = null;
				String value = null;
				if(elem == null) continue;
				Element celem = elem.getChild("criteria");
				if(celem != null)
					criteria = celem.getText();
				Element pelem = elem.getChild("propname");
				if(pelem != null)
					propname = pelem.getText();
				Element velem = elem.getChild("value");
				if(velem != null)
					value = velem.getText();
				
				// Incomplete rules are skipped, not failed: missing criteria or propname always
				// skips, and a missing value skips unless the operator is exactly isEmpty.
				if(criteria == null || criteria.length() == 0 ||
				   propname == null || propname.length() == 0 ||
			      (value == null || value.length() == 0) && !OP_ISEMPTY.equals(criteria))
					continue;
				else
					{
					if(logger.isDebugEnabled())
						logger.debug("propCompare: criteria = " + criteria + ", propname = " + propname + ", value = " + value);
					if(filterProperty(session, obj, criteria,propname,value) == false)
						return false;			// if any properties fail then they all do
					}
				}

			return true;
			}
		}
	
	/**
	 * 
	 * @param	props	     the List of filter <code>Element</code> instances
	 * @param	info          the <code>DSDeletedObjectEventInfo</code> instance
	 * @return  boolean flag indicating the result of filter test
	 * @exception  DSException  if an error occurs
	 */
	private static boolean propCompare(List props, DSDeletedObjectEventInfo info) throws DSException
		{
		if(props == null || props.size() == 0)
			return true;
		else
			{
			if(info == null)
				return false;
			Iterator pit = props.iterator();

			while(pit.hasNext())
				{
				Element elem = (Element)pit.next();

				String criteria = null;
				String propname = null;
				String value = null;
				if(elem == null) continue;
				Element celem = elem.getChild("criteria");
				if(celem != null)
					criteria = celem.getText();
				Element pelem = elem.getChild("propname");
				if(pelem != null)
					propname = pelem.getText();
				Element velem = elem.getChild("value");
				if(velem != null)
					value = velem.getText();

				// Unlike the live-object variant, a missing value skips the rule even for isEmpty,
				// so a valueless isEmpty rule is never evaluated for a deleted object.
				if(criteria == null || criteria.length() == 0 ||
				   propname == null || propname.length() == 0 ||
				   value == null || value.length() == 0)
					continue;
				else
					{
					if(logger.isDebugEnabled())
						logger.debug("propCompare: criteria = " + criteria + ", propname = " + propname + ", value = " + value);
					if(filterProperty(info, criteria, propname, value) == false)
						return false;			// if any properties fail then they all do
		
					}
				}

			return true;
			}
		}
	

	/**
	 * Resolves the rule's property name on the object, reads its value and type code, and hands
	 * them to processValues; a null object, operator or name fails at once.
	 */
	private static boolean filterProperty(DSSession session, DSObject obj, String op, String propname, String value) throws DSException
		{
		if(logger.isDebugEnabled())
			logger.debug("filterProperty called. op = " + op + ", propname = " + propname + ", value = " + value);
		if(obj == null || op == null || propname == null)
			return false;

		// find the property with the right name
		DSPropDesc pdesc = null;
		DSPropDesc[] pdescs = obj.getPropDescs();
		boolean foundit = false;
		// The rule name may match either the full or the short property name, case-insensitively;
		// the first match wins.
		for(int i=0; i<pdescs.length; i++)
			{
			String longname = pdescs[i].getFullName();
			String shortname = pdescs[i].getName();
			if(logger.isDebugEnabled())
				logger.debug("filterProperty: prop fullname = " + longname + ", short name = " + shortname);
			if(propname.equalsIgnoreCase(longname) || propname.equalsIgnoreCase(shortname))
				{
				pdesc = pdescs[i];
				foundit = true;
				if(logger.isDebugEnabled())
					logger.debug("*** filterProperty: found the property!");
				}
			if(foundit)
				break;
			}

		Object ovalue = null;
		int type = 10;		// if prop not in obj then it is a link, compared as a string

		// When the name is not an object property, it must equal a link type known to the session
		// (case-sensitive), or the rule fails.
		if(pdesc == null)
			{
			DSLinkDesc[] links = session.getLinkDescs();
			for(int i=0; i<links.length; i++)
				{
				if(links[i].getLinkType().equals(propname))
					foundit = true;
				}
			if(!foundit)
				{
				if(logger.isDebugEnabled())
					logger.debug("filterProperty: no property found.");
				return false;
				}
			// For a link, a linked object's username is compared as text. It is read from the
			// deletion records when the object is deleted and from the link destinations
			// otherwise. In both cases only the first item the iterator returns is used.
			if(session.isDeletedObject(obj.getHandle()))
				{
				DSDeletedObjectInfoIterator iter = session.getDestinationsDeleted(
								obj.getHandle(), new String[]{propname}, new DSSelectSet("username"));
				DSDeletedObjectInfo info = iter.nextInfo();

				ovalue = info.getPropValue("username");
				
				}
			else
				{
				DSLinkIterator lit = obj.getDestinationsLinkPairs(propname, 1, null,  new DSSelectSet("username"));
				DSLinkItem item = lit.nextObject();
				ovalue = item.getLinkedObject().get("username");
				}
			
			if(ovalue == null)
				return false;
			}
		else
			{
			// The property's own type code steers processValues. A null stored value only reaches
			// it when the operator is isEmpty.
			type = pdesc.getType();

			ovalue = obj.get(pdesc.getFullName());
			if(ovalue == null && !OP_ISEMPTY.equals(op))
				{
				if(logger.isDebugEnabled())
					logger.debug("filterProperty: no value and operator not "+OP_ISEMPTY+". skipping.");
				return false;
				}
			}

		boolean result = processValues(op,ovalue,type,value);
		if(logger.isDebugEnabled())
			logger.debug("filterProperty: processValues returned " + result);

		return result;
		}

   
	/**
	 * Values come from the properties captured in the deletion info. Type code 0 fails every 'type
	 * > 0' test in processValues, so the branch is chosen only from the runtime class of the
	 * value.
	 */
	private static boolean filterProperty(DSDeletedObjectEventInfo info, String op, String propname, String value) throws DSException
		{
		if(logger.isDebugEnabled())
			logger.debug("filterProperty called. op = " + op + ", propname = " + propname + ", value = " + value);
		if(info == null || op == null || propname == null)
			return false;

		Object ovalue = info.getPropValue(propname);
		if(ovalue == null)
			return false;
		
		boolean result = processValues(op, ovalue, 0, value);
		if(logger.isDebugEnabled())
			logger.debug("filterProperty: processValues returned " + result);

		return result;
		}


	/**
	 * Evaluates one rule: oop is the operator, ovalue the stored value, type the property type
	 * code, and value the filter text. The lower-cased operator is tested in this order: contains
	 * 'contain', contains 'equal' without 'than', exactly isbefore, isafter, ison, isonorbefore or
	 * isonorafter, contains 'lessthan', contains 'greaterthan', contains 'isempty'. So
	 * 'isGreaterThanOrEqual' reaches the greaterthan branch with or-equal set, and 'notEqual'
	 * takes the equality branch negated.
	 */
	private static boolean processValues(String oop, Object ovalue, int type, String value)
	throws DSException
		{
		if(logger.isDebugEnabled())
			logger.debug("processValues called. op = " + oop + ", type = " + type + ", value = " + value);

		// Without both values only isEmpty can proceed; this check is exact and case-sensitive,
		// while the dispatch below is case-insensitive.
		if((ovalue == null || value == null) && !OP_ISEMPTY.equals(oop))
			return false;

		String op = oop.toLowerCase();
		if(op.indexOf("contain") != -1)
			{
			// Any operator containing 'not' inverts the contain result, for example 'notContains'.
			boolean not = op.indexOf("not") != -1;

			// Text type codes (see stringType) or a String value take the text path. Other values
			// reaching it are matched element by element when they are a String[], or through
			// toString.
			if((type > 0 && stringType(type)) || (ovalue instanceof String))
				{
				boolean result = false;
				

				// A 'regex:' prefix makes the rest a Java regular expression that must match the
				// whole value, case-sensitively. 'regex:.*draft.*' matches 'a draft copy' but not
				// 'DRAFT'. For a String[], any matching element makes the result true.
				if (value.startsWith("regex:"))
				{
					value = value.substring(6);
					
					if (ovalue instanceof String[]) {
							value.toLowerCase();
							for (String str : (String[])ovalue) {
							result = Pattern.matches(value, str) || result;
							}
					} else if (ovalue instanceof String) {
						result = Pattern.matches(value, (String)ovalue);
					} else {
						logger.info("processValues regex: ovaluve not a String "+ovalue);
						result = Pattern.matches(value, ovalue.toString());
					}
				
				} else {
				
					// Wildcards turn the value into a whole-string pattern via modifyString, with
					// both sides lower-cased. 'Rep*' becomes 'rep.*', which matches 'Report 2' but
					// not 'My Report'. '?' becomes '.?', so it stands for zero or one character.
					if (value.indexOf('*') != -1 || value.indexOf('?') != -1)
					{
							String mvalue = modifyString(value).toLowerCase();
							// For a String[], any element that matches the pattern makes the
							// result true. Other values are matched through their string form.
							if (ovalue instanceof String[]) {
								for (String str : (String[])ovalue) {
									result = Pattern.matches(mvalue, str.toLowerCase()) || result;
								}
							} else {
								result = Pattern.matches(mvalue, ovalue.toString().toLowerCase());
							}
		
					}
					else if(ovalue instanceof String[]) {
						String rval = value.toLowerCase();
						for (String str : (String[])ovalue) {
							result = str.toLowerCase().indexOf(rval)!=-1 || result;
						}
					} else if (ovalue instanceof String) {
						result = ((String)ovalue).toLowerCase().indexOf(value.toLowerCase()) != -1;
					} else {
						logger.info("processValues ovaluve not a String "+ovalue);
						String val = ovalue.toString().toLowerCase();
						result = val.indexOf(value.toLowerCase()) != -1;
					}
				}
				
				return not ? !result : result;
				}
			else if((type > 0 && type == 20) || (ovalue instanceof Collection))
				{
				String menustr = null;
				if (ovalue instanceof String [])
				{
					for (String mstr: (String[]) ovalue)
					{
						if (menustr == null)
							menustr = mstr;
						else
							menustr = menustr + ", " + mstr;
						
					}
				}
				else	
				menustr = menuToString(ovalue);
				boolean result = (menustr.indexOf(value) != -1);
				return not ? !result : result;
				}
			else
				return not;
			}
		else if((op.indexOf("equal") != -1) && (op.indexOf("than") == -1))
			{
			// Equality first turns the stored value into text, joining a String[] with ', ', for
			// the string comparison below; the numeric branches use ovalue itself.
			boolean not = op.indexOf("not") != -1;

			boolean result = false;
			
			String val = null;
			if (ovalue instanceof String)
				val = (String) ovalue;
			else if (ovalue instanceof String[])
			{
				for (String str : (String[]) ovalue)
					if (val == null)
						val=str;
					else
						val=val+", "+str;
			} else {
				logger.info("processValues equals: ovaluve not a String "+ovalue);
				val = ovalue.toString();
			}
			
			// Plain text compares case-insensitively in full. With wildcards the whole value must
			// match the modifyString pattern: 'v?.0' becomes 'v.?\.0', which matches both 'v1.0'
			// and 'v.0'.
			if((type > 0 && stringType(type)) || (ovalue instanceof String))
				{
				if(value.indexOf('*') == -1 && value.indexOf('?') == -1)
					result = val.equalsIgnoreCase(value);
				else
					{
					String mvalue = modifyString(value);
					result = Pattern.matches(mvalue.toLowerCase(), val.toLowerCase());
					}

				return not ? !result : result;
				}
			else if (type > 0 && type == 3)	
			{
				if (ovalue instanceof Boolean) {
					// Boolean.valueOf gives true only for the text 'true' in any case, so any
					// other filter text compares as false.
					result = Boolean.valueOf(value).compareTo((Boolean)ovalue)==0;
				} else {
					result = Boolean.getBoolean((String)ovalue);
				}
				return not ? !result : result;
			}else if((type > 0 && type == 1) || (ovalue instanceof Integer))
			{
				// Numeric equality parses the filter text as the matching number type. Text that
				// does not parse, or a stored value of another class, counts as unequal, so a
				// negated operator then passes.
				try
			     {
					int intval = Integer.parseInt(value);
					result = ((Integer)ovalue).intValue() == intval;
				}
				catch(Exception ie)
				  {
				  	// Do nothing, just fail ...
					result = false;
				  }

				return not ? !result : result;
				}
			else if((type > 0 && type == 2) || (ovalue instanceof Float))
				{
				try
				   {
					float fval = Float.parseFloat(value);
					result = (((Float)ovalue).floatValue() == fval);
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					result = false;
					}

				return not ? !result : result;
				}
			else if((type > 0 && type == 22) || (ovalue instanceof BigDecimal))
				{
				try
				   {
					// compareTo ignores scale, unlike equals, so a filter value '2.50' equals a
					// stored 2.5.
					result = ((BigDecimal)ovalue).compareTo(new BigDecimal(value)) == 0;
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					result = false;
					}

				return not ? !result : result;
				}
			else if((type > 0 && type == 23) || (ovalue instanceof Long))
				{
				try
				   {
					long lval = Long.parseLong(value);
					result = (((Long)ovalue).longValue() == lval);
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					result = false;
					}

				return not ? !result : result;
				}
			else
				return not;
			}
		else if(op.equals("isbefore"))
			{
			// Date operators parse the filter value with the pattern yyyyMMddHHmmss, fourteen
			// digits from year to second, in the default time zone. Unparseable text or a non-Date
			// stored value yields false, and there is no negated form.
			if((type > 0 && type == 4) || (ovalue instanceof Date))
				{
				try
				    {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date valdate = sdf.parse(value);
				    return(((Date)ovalue).before(valdate));
				    }
				catch(Exception e)
				    {
				    return false;
				    }
				}
			else
				return false;
			}
		else if(op.equals("isafter"))
			{
			if((type > 0 && type == 4) || (ovalue instanceof Date))
				{
				try
				    {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date valdate = sdf.parse(value);
				    return(((Date)ovalue).after(valdate));
				    }
				catch(Exception e)
				    {
				    return false;
				    }
				}
			else
				return false;
			}
		else if(op.equals("ison"))
			{
			if((type > 0 && type == 4) || (ovalue instanceof Date))
				{
				try
				    {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date valdate = sdf.parse(value);
				    // ison needs exact equality to the millisecond. The parsed value has zero
				    // milliseconds, so a stored time with a nonzero millisecond part never
				    // matches.
				    return(((Date)ovalue).compareTo(valdate) == 0);
				    }
				catch(Exception e)
				    {
				    return false;
				    }
				}
			else
				return false;
			}
		else if(op.equals("isonorbefore"))
			{
			if((type > 0 && type == 4) || (ovalue instanceof Date))
				{
				try
				    {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date valdate = sdf.parse(value);
				    return(((Date)ovalue).compareTo(valdate) <= 0);
				    }
				catch(Exception e)
				    {
				    return false;
				    }
				}
			else
				return false;
			}
		else if(op.equals("isonorafter"))
			{
			if((type > 0 && type == 4) || (ovalue instanceof Date))
				{
				try
				    {
				    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				    Date valdate = sdf.parse(value);
				    return(((Date)ovalue).compareTo(valdate) >= 0);
				    }
				catch(Exception e)
				    {
				    return false;
				    }
				}
			else
				return false;
			}
		else if(op.indexOf("lessthan") != -1)
			{
			// A lessthan operator that also contains 'equal' becomes less-than-or-equal. Only
			// numbers compare, tried as Integer, Float, BigDecimal and then Long; any other kind,
			// or unparseable text, gives false.
			boolean oreq = op.indexOf("equal") != -1;	

			if((type > 0 && type == 1) || (ovalue instanceof Integer))
				{
				try
				    {
				    int intval = Integer.parseInt(value);
					if(oreq)
						{
					    return(((Integer)ovalue).intValue() <= intval);
						}
					else
						{
					    return(((Integer)ovalue).intValue() < intval);
						}
				    }
				catch(Exception ie)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else if((type > 0 && type == 2) || (ovalue instanceof Float))
				{
				try
				    {
					float fval = Float.parseFloat(value);
					if(oreq)
						{
						return(((Float)ovalue) <= fval);
						}
					else
						{
						return(((Float)ovalue) < fval);
						}
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else if((type > 0 && type == 22) || (ovalue instanceof BigDecimal))
				{
				try
					{
					BigDecimal bdval = new BigDecimal(value);
					if(oreq)
						{
						return(((BigDecimal)ovalue).compareTo(bdval) <= 0);
						}
					else
						{
						return(((BigDecimal)ovalue).compareTo(bdval) < 0);
						}
					}
				catch(Exception fe)
					{
					// Do nothing, just fail ...
					return false;
					}
				}
			else if((type > 0 && type == 23) || (ovalue instanceof Long))
				{
				try
				    {
					long lval = Long.parseLong(value);
					if(oreq)
						{
						return(((Long)ovalue) <= lval);
						}
					else
						{
						return(((Long)ovalue) < lval);
						}
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else
				return false;
			}
		else if(op.indexOf("greaterthan") != -1)
			{
			// Mirrors the lessthan branch: 'equal' in the operator makes the test inclusive, and
			// only numeric values can pass.
			boolean oreq = op.indexOf("equal") != -1;	

			if((type > 0 && type == 1) || (ovalue instanceof Integer))
				{
				try
				    {
				    int intval = Integer.parseInt(value);
					if(oreq)
						{
					    return(((Integer)ovalue).intValue() >= intval);
						}
					else
						{
					    return(((Integer)ovalue).intValue() > intval);
						}
				    }
				catch(Exception ie)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else if((type > 0 && type == 2) || (ovalue instanceof Float))
				{
				try
				    {
					float fval = Float.parseFloat(value);

					if(oreq)
						{
						return(((Float)ovalue) >= fval);
						}
					else
						{
						return(((Float)ovalue) > fval);
						}
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else if((type > 0 && type == 22) || (ovalue instanceof BigDecimal))
				{
				try
					{
					BigDecimal bdval = new BigDecimal(value);
					if(oreq)
						{
						return(((BigDecimal)ovalue).compareTo(bdval) >= 0);
						}
					else
						{
						return(((BigDecimal)ovalue).compareTo(bdval) > 0);
						}
					}
				catch(Exception fe)
					{
					// Do nothing, just fail ...
					return false;
					}
				}
			else if((type > 0 && type == 23) || (ovalue instanceof Long))
				{
				try
				    {
					long lval = Long.parseLong(value);
					if(oreq)
						{
						return(((Long)ovalue) >= lval);
						}
					else
						{
						return(((Long)ovalue) > lval);
						}
				    }
				catch(Exception fe)
				    {
				  	// Do nothing, just fail ...
					return false;
				    }
				}
			else
				return false;
			}
			else if (op.indexOf(OP_ISEMPTY.toLowerCase()) != -1)
			{
				// A missing filter value alone satisfies isEmpty, whatever the property holds.
				if (value == null)
				{
					logger.info("processValues("+OP_ISEMPTY+") NULL value meets isEmpty condition. It is a match.");
					return true;
				}
				boolean rtn = false;
				// With a text type code or a String value, the property is empty when it is null
				// or blank after trimming.
				if((type > 0 && stringType(type)) || (ovalue instanceof String))
					{
					// A null property value reaching this point counts as empty.
					String sval = (String)ovalue;
					rtn = sval == null || sval.trim().length() == 0;
					logger.info("processValues("+OP_ISEMPTY+") ovalue is DSPropTypes.STRING type rtn="+rtn);
					return rtn;
					}
				else if((type > 0 && type == 20) || (ovalue instanceof Collection))
				{
					// A String[] counts as empty when it has no elements or a single blank
					// element. Another Collection counts as empty only when menuToString returns
					// null, which includes an empty collection.
					String menustr = null;
					if (ovalue instanceof String [])
					{
						String [] saval = (String[]) ovalue;
						if (saval.length <= 0)
						{
							rtn =true;
						} else if (saval.length == 1) {
							rtn = saval[0].trim().length() == 0;
						} else {
							rtn = false;
						}
						logger.info("processValues("+OP_ISEMPTY+") ovalue is DSPropTypes.MENU instanceof String[] rtn="+rtn);
						return rtn;
					} 
					menustr = menuToString(ovalue);
					rtn = menustr == null;
					logger.info("processValues("+OP_ISEMPTY+") ovalue is DSPropTypes.MENU NOT instanceof String[] rtn="+rtn);
					return rtn;
				}
			}
		else
			logger.error("SubscriptionImpl.processValues: Invalid operator = " + oop);

		// Unknown operators are logged just above; they, and isEmpty on values of any other kind,
		// end here as no match.
		return false;
	}
	
	/**
	 * Documents report their content type, versions report the rendition type of their preferred
	 * rendition, and any other object yields null.
	 */
	private static String getMimetype(DSSession session, DSObject obj) throws DSException
		{
		if(obj == null)
			return null;

		boolean isDoc = obj.isTypeOf("Document");
		boolean isVer = !isDoc && obj.isTypeOf("Version");
		if(isDoc || isVer)
			{
			String mimetype = null;
			if(isDoc)
				mimetype = ((DSDocument)obj).getContentType();
			else
				{
				// The preferred rendition is fetched with no properties, since only its rendition
				// type is read.
				DSRendition ren = ((DSVersion)obj).getPreferredRendition(DSSelectSet.NO_PROPERTIES);
				mimetype = ren.getRenditionType();
				}

			return mimetype;
			}
		else
			return null;
		}

	/**
	 * The deleted object's class is resolved through the session, and its original class name
	 * decides whether it counts as a Document or a Version. A deleted Document's mime type is the
	 * content_type value captured in the deletion info. A deleted Version always yields null, so
	 * the caller skips the document-type test for it.
	 */
	private static String getMimetype(DSSession session, DSDeletedObjectEventInfo info) throws DSException
		{
		if(info == null)
			return null;

		String clsname = info.getHandle().getClassName();

		boolean isDoc = session.getDSClass(clsname).getOriginalClassName().equals("Document");
		boolean isVer = session.getDSClass(clsname).getOriginalClassName().equals("Version");

		if(logger.isDebugEnabled())
			logger.debug("getMimetype(del): isDoc = " + isDoc + ", isVer = " + isVer);

		if(isDoc || isVer)
			{
			String mimetype = null;
			if(isDoc)
				{
				mimetype = (String)info.getPropValue("content_type");
				if(logger.isDebugEnabled())
					logger.debug("getMimetype(del): mimetype from doc prop = " + mimetype);
				}
			else
				{
				if(logger.isDebugEnabled())
					logger.debug("getMimetype(del): mimetype from version = null");
				mimetype = null;
				}

			return mimetype;
			}
		else
			return null;
	}

    /**
     * Helper method to modify string.
     *
     * @param  str  string to modify
     * @return      string after modifications
     */
	private static String modifyString(String str)
		{
		if(str == null || str.length() == 0)
			return null;

		// Converts a wildcard string into a Java regular expression. '*' becomes '.*', '?' becomes
		// '.?', and the other delimiters listed here get a backslash so they match literally, so
		// 'a.b*' becomes 'a\.b.*'. Characters outside this set, such as ']' or '{', are copied
		// unchanged.
		StringTokenizer stok = new StringTokenizer(str, "*?[\\^$.|+()", true);
		StringBuffer buf = new StringBuffer();

		while(stok.hasMoreTokens())
			{
			String tok = stok.nextToken();

			if(tok.equals("*") || tok.equals("?"))
				buf.append("." + tok);
			else if(tok.equals("[") || tok.equals("\\") || tok.equals("^") || tok.equals("$") ||
                    tok.equals(".") || tok.equals("|") || tok.equals("+") || tok.equals("(") || tok.equals(")"))
				buf.append("\\" + tok);
			else
				buf.append(tok);
			}

		String modstr = buf.toString();

		if(logger.isDebugEnabled())
			logger.debug("modifyString: modstr = " + modstr);
		return modstr;
		}


	/**
     * Helper method that determines if a value is a string.
     *
     * @param  type  string type value
     * @return       true if string representation
     */
	private static boolean stringType(int type)
		{
		switch(type)
			{
			case 10:
			case 11:
			case 12:
			case 13:
			case 14:
			case 15:
			case 16:
			case 21:
				return true;
			default:
				return false;
			}
		}


	/**
     * Helper method that concatenates string values.
     *
     * @param  coll  object instance
     * @return      string representation
     */
	private static String menuToString(Object coll)
		{
		if(coll == null || !(coll instanceof Collection))
			return null;

		Iterator it = ((Collection)coll).iterator();
		StringBuffer buf = new StringBuffer();

		try
			{
			while(it.hasNext())
				{
				// Each element is cast to String and followed by ', ', and the last separator is
				// cut off below, so [a, b] gives 'a, b'. An empty collection, or an element that
				// is not a String, gives null.
				buf.append((String)it.next() +", ");
				}

		    if (buf.length() < 2)
		    	return null;
			return buf.substring(0, buf.length() - 2);
			}
		catch(Exception e)
			{
			return null;
			}
		}


    /**
     * Converts a string to an array list instance.
     *
     * @param  str  the string
     * @return      the <code>ArrayList</code> instance
     */
	private static ArrayList stringToList(String str)
		{
		if(str == null || str.trim().length() == 0)
			return null;

		ArrayList words = new ArrayList();
		// Splits only on spaces and drops empty tokens, so 'Document  Version' gives [Document,
		// Version], while tabs or commas stay inside tokens. Blank input returns null rather than
		// an empty list.
		StringTokenizer stok = new StringTokenizer(str, " ");
		while(stok.hasMoreTokens())
			{
			String tok = stok.nextToken();
			if(tok != null && tok.trim().length() != 0)
				{
				words.add(tok.trim());
				}
			}

		return words;
		}

}
