/*
 * Turns a deletion event and the subscription that matched it into a JDOM XML event part and
 * subscription part, stored together in a WorkFlowData. The constructor drives the work: it first
 * looks up the acting user's domain, because genURL reads that field while both parts are built.
 * genEvent adds the event type, time, history, an optional emitter, the deleted objects and the
 * primary object's parents. genDSObject renders any object with its handle, URL and visible
 * properties; for a subscription it adds the owner and the recipients, with groups flattened to
 * their members. Most lookup failures are logged and leave out only the part that failed.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.subscription.SubscriptionConstants;
import com.cymelia.docushare.subscription.WorkFlowData;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * In order to do the XML translation, it needs both the subscription object
 * and the primary DeletedObjectEventInfo object.
 **/

public class WorkFlowDeleteDataImpl {

	final static String	EVENT_NAMESPACE	= "";
	private final static  String  classname = "WorkFlowDeleteDataImpl";

	/**
	 * Property selection used when loading the emitter, the subscription recipients and group
	 * members.
	 */
	private final DSSelectSet	usel	= DSSelectSet.ALL_PROPERTIES;
	/**
	 * Property selection used when loading parent objects and the subscription owner.
	 */
	private final DSSelectSet	osel	= DSSelectSet.ALL_PROPERTIES;
	private final DSSelectSet	sel		= osel;

	/**
	 * Shares the subscription service's logger.
	 */
	private Logger        _dscLog   = SubscriptionSVC._dscLog;
	/**
	 * Prefix put in front of every log message from this class.
	 */
	private static String _pfix  = "";

	/**
	 * Holds the event and subscription elements; getXml and list need the four-argument
	 * constructor to have filled it.
	 */
	private WorkFlowData _xdata = null;
	/**
	 * Passed to SubscriptionConstants.getRefURL for every URL element; it stays empty if the
	 * principal's domain cannot be read.
	 */
	private String domain = "";
	
	private DSDeletedObjectEventInfo	primobj	= null;
	
	private Set	subobjs = null;

/*---------------------------------<public>-------------------------------------*/

	public WorkFlowDeleteDataImpl (DSEventObj evt, DSSubscription sobj, DSDeletedObjectEventInfo po, DSDeletedObjectEventInfo[] objs) {
		// The domain is set before either part is generated, since the URL elements in both parts
		// depend on it; the event part is built before the subscription part.
		if (SubscriptionUtil.isTraceEnabled(_dscLog))
			_dscLog.trace (_pfix+"generate XmlEvent and XmlSubs data part - "+po.getHandle());
	
		_xdata = new WorkFlowData();

		// determine who did this
		Object domain_obj = SubscriptionUtil.uhUO.get(evt.getPrincipal());

		this.primobj	= po;
		try {
		    // A failed cast or a null lookup result lands in the catch, so generation goes on with
		    // an empty domain.
		    this.domain = ((DSUser)domain_obj).getDomain();
                }
                catch (Exception exp) {
                   _dscLog.warn(_pfix+"WorkFlowDeleteDataImpl.constructor caught "+exp.toString());
                }

		_xdata.setEvent(genXmlEvent (evt, po, objs));
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"xmlEvent-" + _xdata.getEventXml());

		_xdata.setSubscription(genXmlSubscription(sobj));
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"xmlSubs.users-" + _xdata.getSubsXml());
	}


	/**
	 * Leaves _xdata null, so this instance cannot produce a document.
	 */
	public WorkFlowDeleteDataImpl () {
	}

	Document getXml() {
		return _xdata.getXml();
	}

	/**
	 * Generate an XML element from the Event and Event Data.
	 * @param evt - Event Object
	 * @param po - DSDeletedObjectEventInfo
	 * @return Element - Equivalent XML result.
	**/
	public Element genXmlEvent (DSEventObj evt, DSDeletedObjectEventInfo po, DSDeletedObjectEventInfo[] objs) {
		return genEvent (evt, po, objs);
	}


	/**
	 * Generate an XML element from the Subscription Object.
	 * @param sobj - DSSubscription
	 * @return Element - Equivalent XML result.
	**/
	public Element genXmlSubscription(DSSubscription sobj) {
		return genDSObject(sobj);
	}

/*---------------------------------<private>-------------------------------------*/

	/*
	 * Generate the event portion of the XML document.
	**/
	private Element genEvent (DSEventObj evt, DSDeletedObjectEventInfo po, DSDeletedObjectEventInfo[] objs) {
		// Children come in a fixed order: event_type, event_time, event_history, emitter,
		// targeted_objects, parents. Each is followed by a newline text node.
		Element ce;
		Element element = new Element("event", EVENT_NAMESPACE);
		element.addContent("\n");

		ce = genEventType(evt);
		element.addContent (ce);
		element.addContent("\n");

		ce = genEventTime(evt);
		element.addContent (ce);
		element.addContent("\n");

		ce = genEventHistory(evt);
		element.addContent (ce);
		element.addContent("\n");

		// Null when the principal cannot be loaded; the emitter is then left out, but its newline
		// is still added.
		ce = genEmitter(evt);
		if (ce != null)
			element.addContent (ce);
		element.addContent("\n");

		ce = genObjects(evt, po, objs);
		element.addContent (ce);
		element.addContent("\n");

		// get parents of objects
		DSHandle[] phs = po.getParents();

		ce = genParents(phs);
		element.addContent (ce);
		element.addContent("\n");

		element.addContent("\n");
		return element;
	}

	/**
	 * Puts the primary object first, then each other object whose handle differs from the
	 * primary's. For example, with objs A, B, C and primary B, the order is B, A, C. Duplicates
	 * among the other objects are kept.
	 */
	private Element genObjects(DSEventObj evt, DSDeletedObjectEventInfo po, DSDeletedObjectEventInfo[] objs) {
		Element	e1 = null;
		Element	e2 = null;
		DSHandle poh = po.getHandle();

		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug (_pfix+"genObject() po="+poh);


		Element element = new Element("targeted_objects", EVENT_NAMESPACE);
		element.addContent("\n");

		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug (_pfix+"genObjects() for "+poh);

		// generate scope/primary object first
		e1 = genDelObjEvtInfo (po);
		element.addContent (e1);
		for (int i=0; i<objs.length; i++) {
			if (poh.equals(objs[i].getHandle())) {
				if (SubscriptionUtil.isDebugEnabled(_dscLog))
					_dscLog.debug (_pfix+"genObjects() skip primary object - "+objs[i].getHandle());		
				continue;
			}
			if (SubscriptionUtil.isDebugEnabled(_dscLog))
				_dscLog.debug (_pfix+"genObjects() add others for "+objs[i].getHandle());		
			e2 = genDelObjEvtInfo(objs[i]);
			element.addContent (e2);
		}
		return element;
	}

	/*
	 * Generate the parent of objects part of the event XML section.
	**/
	private Element genParents(DSHandle[] phs) {
		// Loads all parent handles in one session call. If a DSException occurs, the element keeps
		// whatever parents were added before the failure; i counts the objects read, for the debug
		// log.
		Element element = new Element("parents", EVENT_NAMESPACE);

		DSObjectIterator it;
		Element	el;
		DSObject o;
		int i=0;

		try {
			it	= SubscriptionSVC.session.getObjects(phs, osel);

			while (it.hasNext()) {
				o = it.nextObject();
				i++;

				el = genDSObject (o);
				if (el != null)
					element.addContent(el);
			}
		}
		catch (DSException exp) {
		   _dscLog.debug(_pfix+"genParents() caught "+exp.toString());
		}

		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"genParents()has parents="+i);

		return element;
	}

	/**
	 * Uses the handle's class name as the tag. A fresh session's empty object supplies
	 * baseclassname, and that attribute is omitted if the lookup fails. Properties are then read
	 * from the event info, not from the repository.
	 */
	private Element genDelObjEvtInfo (DSDeletedObjectEventInfo obj) {
		String ohs = obj.getHandle().toString();
		String tag = obj.getHandle().getClassName();
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"genDelObjEvtInfo() "+ohs+" is "+tag);
		
		Element element = new Element(tag, EVENT_NAMESPACE);

		DSObject o1 = null;
		try {
			o1	= SubscriptionSVC.createSession().makeEmptyObject (obj.getHandle());
			element.setAttribute("baseclassname", o1.getDSClass().getOriginalClassName());
		}
		catch (DSException dexp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.trace(_pfix+"genDelObjEvtInfo() failed on getOriginalClassName "+ohs);
		}


		element.setAttribute("classname", obj.getHandle().getClassName());

		element.addContent("\n");
		element.addContent(new Element("handle").addContent(ohs));
		element.addContent("\n");

		String[]	props = obj.getPropNames();
		Object 		o;
		String		xStr;
		for (int i=0; i<props.length; i++) {
			o	= obj.getPropValue (props[i]);
			xStr = (o==null?"":SubscriptionUtil.toString(o));
			// Null values become empty strings, so they are skipped along with values whose string
			// form is empty.
			if (xStr.length() == 0)	// skip process empty
				continue;

			element.addContent(new Element(props[i]).addContent(xStr));
			element.addContent("\n");
		}

		return  element;
	}

	/**
	 * Any failure while testing the type is treated as "not a subscription", so owner and
	 * recipient data are then omitted.
	 */
	private Element genDSObject (DSObject obj) {
		boolean b_sobj = false;

		try { 
			b_sobj = obj.isTypeOf("Subscription");
		} catch (Exception exp) {
			b_sobj = false;
		}
		String ohs = obj.getHandle().toString();
		String tag = obj.getHandle().getClassName();
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"genDSObject() "+ohs+" is "+tag);
		
		Element element = new Element(tag, EVENT_NAMESPACE);

		try {
			element.setAttribute("baseclassname", obj.getDSClass().getOriginalClassName());
		}
		catch (DSException dexp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.trace(_pfix+"genDSObject() failed on getOriginalClassName "+ohs);
		}


		element.setAttribute("classname", obj.getHandle().getClassName());

		element.addContent("\n");
		element.addContent(new Element("handle", EVENT_NAMESPACE).addContent(ohs));
		element.addContent("\n");

		try {
			// genURL returns null when the reference URL cannot be built, so the url element is
			// simply left out.
			Element url = genURL(obj.getHandle(), "url", false);
			if (url != null) {
				element.addContent(url);
				element.addContent("\n");
			}
		}
		catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.trace(_pfix+"genDSObject() skip, fail on getURL - "+ohs);
		}

		element.addContent (genProperties(obj));

		if (b_sobj)
			addSubscriptionInfo (element, (DSSubscription)obj);

		return  element;
	}

	/**
	 * Adds the owner and then a subscribers element. Users become subscriber elements, groups are
	 * expanded to their full membership, and any other recipient type is only logged.
	 */
	private void addSubscriptionInfo (Element element, DSSubscription sobj) {
		Object	tobj = null;
		DSObject o	 = null;
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix+"genSubscription() sobj=" + sobj.getHandle().toString());

		try {
			tobj = sobj.getOwner(osel);

			element.addContent(genUser((DSUser)tobj, "owner"));
			element.addContent("\n");


			DSSubscription o1 = (DSSubscription)SubscriptionImpl.subsMapH.get (sobj.getHandle());

			// recipients
			Element subscribers = new Element("subscribers");

			DSObjectIterator it = sobj.getRecipients(usel);
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.trace(_pfix+"genSubscription() recipients.sz="+it.size());

			while (it.hasNext()) {
				o = it.nextObject();

				if (o.isTypeOf("User")) {
					subscribers.addContent(genUser((DSUser)o, "subscriber"));
					subscribers.addContent("\n");
				}
				else if(o.isTypeOf("Group")) {
					subscribers.addContent(expandGroup((DSGroup)o));
					subscribers.addContent("\n");
				}
				else if (SubscriptionUtil.isDebugEnabled(_dscLog))
					_dscLog.trace(_pfix+"genSubscription() ***ERROR** not user or group="+o.getHandle());
			}

			// Added only after the loop ends, so an exception partway through drops every
			// subscriber while keeping the owner already added.
			element.addContent(subscribers);

			element.addContent("\n");

		} catch (Exception e) {
			_dscLog.error (_pfix+"genSubscription() caught "+e.toString()+",element="+element, e);
		}

	}

	/**
	 * Loads the event principal as a user in a new session. It returns null on DSException, which
	 * genEvent treats as "no emitter".
	 */
	private Element genEmitter (DSEventObj evt) {
		DSHandle uh = evt.getPrincipal();
		try {
			DSUser uobj = (DSUser) SubscriptionSVC.createSession().getObject(uh, usel);
			return genUser(uobj, "emitter");
		}
		catch (DSException dexp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.warn (_pfix+"genEmitter() not found - "+(uh==null?dexp.toString():uh.toString()),dexp);
			return null;
		}
	}

	/**
	 * Wraps the reference URL built from the handle and the current domain in an element named by
	 * tag.
	 */
	private Element genURL (DSHandle h, String tag, boolean rtn) {
		try {
			return new Element(tag).addContent(SubscriptionConstants.getRefURL(h, domain));
		}
		catch (DSException dexp) {
			return null;
		}
	}

	/**
	 * Emits only visible properties with non-null values. A multi-valued property is cast to
	 * Object[], and each entry becomes its own child with the same name. An exception stops the
	 * loop and keeps the children already added.
	 */
	private Element genProperties (DSObject obj) {
		Element element = new Element("props");
		element.addContent("\n");

		String key = "";
		String val = "";
		try {
			Object x;
			DSPropDesc prop[] = obj.getPropDescs();
			String[]	anames = obj.getDSClass().getPropNames();
			for (int i=0; i<prop.length; i++) {
				DSPropDesc	desc = prop[i];
				boolean visibility = desc.isVisible();
				if (!visibility)
					continue;
				String	name = desc.getName();
				x = obj.get(name);
				if (x == null) 		// skip null prop.
					continue;
				if (desc.isMultiValued() == false) {
					addProp (element, desc, x);
				}
				else {
					Object[]	list = (Object[])x;	
					for (int j=0; j<list.length; j++)
						addProp (element, desc, list[j]);
				}
				
			}

		}
		catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.warn (_pfix+"genProperties("+obj.getHandle()+"."+key+"."+val+") caught "+exp.toString(), exp);
		}

		return element;
	}

	/**
	 * Values whose string form is empty are dropped. An XML-typed value is parsed and its root is
	 * moved under a DSSubscription_Filter_ wrapper; a value that does not parse is dropped. Any
	 * other value becomes a child named after the property.
	 */
	void addProp (Element element, DSPropDesc desc, Object x) {
		String xStr = SubscriptionUtil.toString(x);
		if (xStr.length() == 0)
			return;

		// XML-typed property: embed the parsed document
		if (desc.getType() == DSPropTypes.XML) {
			Document xmlDocument = parseXML(xStr);
			if (xmlDocument != null) {
				Element filter = new Element("DSSubscription_Filter_");
				filter.addContent (xmlDocument.detachRootElement());
				element.addContent(filter);
			}
		}
		else {
			element.addContent(new Element(desc.getName()).addContent(xStr));
			element.addContent("\n");
		}
	}

	/**
	 * Builds an element named by tag holding the user's handle and visible properties; a failure
	 * partway leaves whatever was added so far.
	 */
	private Element genUser (DSUser obj, String tag) {
		Element element = new Element(tag);

		try {
			element.addContent(new Element("handle", EVENT_NAMESPACE).setText(obj.getHandle().toString()));
			element.addContent("\n");

			element.addContent(genProperties(obj));
		}
		catch (Exception exp) {
			if (SubscriptionUtil.isDebugEnabled(_dscLog))
				_dscLog.debug (_pfix+"genUser("+obj.getHandle()+") caught "+exp.toString(), exp);
		}
		return element;
	}

	/**
	 * Builds a Group element with handle, url and properties, followed by every user reachable
	 * through nested groups, all added directly under this element.
	 */
	private Element expandGroup (DSGroup obj) {
		_dscLog.trace (_pfix+"expandGroup() group="+obj.getHandle());

		Element element = new Element("Group");
		element.addContent(new Element("handle", EVENT_NAMESPACE).setText(obj.getHandle().toString()));
		element.addContent("\n");

		try {
			Element url = genURL(obj.getHandle(), "url", false);
			if (url != null) {
				element.addContent(url);
				element.addContent("\n");
			}
		}
		catch (Exception exp) {
			if (SubscriptionUtil.isDebugEnabled(_dscLog))
				_dscLog.debug(_pfix+"expandGroup("+obj.getHandle()+") getURL caught "+exp.toString());
		}

		element.addContent(genProperties(obj));

		try {
			// A fresh visited set per top-level group means a user is listed once within this
			// group, but can appear again under another recipient group.
			addGroupMembers(element, obj, new HashSet());
		} catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.warn (_pfix+"expandGroup("+obj.getHandle()+") caught "+exp.toString());
		}

		return element;
	}

	/**
	 * Recursion flattens nested groups: if G holds U1 and H, and H holds U1 and U2, G gets member
	 * elements for U1 and U2 only. A false result from gmap.add means an equal object was already
	 * seen, which also ends cycles between groups.
	 */
	private void addGroupMembers (Element element, DSGroup obj, Set gmap) throws DSException {

		DSObjectIterator it = obj.getMembers(usel);
		while (it.hasNext()) {
			DSObject o = it.nextObject();

			if (o.isTypeOf("User")) {	// User
				if (gmap.add(o) == false)	// already visited
					continue;
				element.addContent(genUser((DSUser)o, "member"));
				continue;
			}
			else if (o.isTypeOf("Group")) {	// Group
				if (gmap.add(o) == false)	// already visited
					continue;
				addGroupMembers (element, (DSGroup)o, gmap);
			}

		}
	}

	/**
	 * Joins the strings from the event's content-rule client data with commas, in the set's
	 * iteration order; for example, a and b give "a,b". If there is no such data, the element
	 * stays empty.
	 */
	private Element genEventHistory (DSEventObj evt) {
		Element	element = new Element("event_history");
		Set	bag = (Set)evt.getContentRuleClientData();
		if (bag != null) {
			String	history = null;
			Iterator	iterator = bag.iterator();
			while (iterator.hasNext()) {
				String	s = (String)iterator.next();
				if (history == null)
					history = s;
				else
					history += ","+s;
			}
			_dscLog.debug("history = "+history);
			element.addContent(new Text(history));
		}

		return element;
	}

	private Element genEventType (DSEventObj evt) {
		int	type = evt.getType();

		Element	element = new Element("event_type");
		element.addContent(new Element("value").addContent(String.valueOf(type)));
return element;
	}

	/**
	 * Gives the raw millisecond timestamp, the Date GMT string, and a dateTime string formatted in
	 * the JVM's default time zone, with the zone name after the seconds.
	 */
	private Element genEventTime (DSEventObj evt) {
		long	t = evt.getTimestamp();

		Date	date = new Date(t);

		Element element = new Element("event_time");
		element.addContent(new Element("value").addContent(Long.toString(t)));
		element.addContent(new Element("GMTtime").addContent(date.toGMTString()));
		element.addContent(new Element("dateTime").addContent(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").format(date)));
		return element;
	}

	/**
	 * Casts the event to DSLinkEvent. A single link type is written as is; several are joined,
	 * each followed by a space, so a and b give "a b ".
	 */
	private Element getLinkType(DSEventObj evt) {
		Element element = new Element("linktypes");
		String[] ltypes = ((DSLinkEvent)evt).getLinkTypes();
		if (ltypes.length == 1) {
			element.addContent(ltypes[0]);
		}
		else {
			StringBuffer	sb = new StringBuffer();
			for (int i=0; i < ltypes.length; i++) {
				sb.append(ltypes[i]); sb.append(" ");
			}
			element.addContent(sb.toString());
		}
		return element;
	}

	public void close () {
		return;
	}

	/**
	 * Writes the whole document to the trace log.
	 */
	public	void	list() {
		_dscLog.trace(serializeXML(getXml()));
	}

	/**
	 * Raw format: no indentation, newline line separators and no XML declaration.
	 */
	private String serializeXML(Document document){
		XMLOutputter outputter = null;
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		format.setOmitDeclaration(true);
		outputter = new XMLOutputter(format);
		return outputter.outputString(document);
	}

	/**
	 * Returns null after logging when the string is not well-formed or cannot be read, and addProp
	 * then skips the value.
	 */
	private Document parseXML(String xmlString) {
		try {
			SAXBuilder builder = new SAXBuilder();
			// do not resolve external entities
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			return builder.build(new StringReader(xmlString));
		} catch (JDOMException je) {
			_dscLog.error(_pfix+classname + ": illegal xml " + xmlString, je);
		} catch (IOException ioe) {
			_dscLog.error(_pfix+classname + ": IOException " + xmlString, ioe);
		}
		return null;
	}

/*---------------------------------<testing>-------------------------------------*/
	public static void main (String args[]) {

	}
}
