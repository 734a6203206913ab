/*
 * Builds a JDOM description of a subscription notification: one element for the triggering event
 * and one for the subscription, both stored in a WorkFlowData. The constructor resolves the
 * publisher and the principal's domain, then genEvent assembles event type, time, history,
 * emitter, the targeted objects with their parents, and for custom events the parameters. Objects
 * are fetched by handle through new sessions from SubscriptionSVC and rendered by the genDSObject
 * overloads, which add the handle, a URL from SubscriptionConstants.getRefURL, visible properties
 * and, for subscriptions, owner, source and expanded subscribers. Failures caught in each step are
 * logged, and the affected element is left empty or omitted.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.subscription.SubscriptionConstants;
import com.cymelia.docushare.subscription.WorkFlowData;

import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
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
 * WorkFlow Data implementation
 *
 */

public class WorkFlowDataImpl {

	
	static final String EVENT_NAMESPACE = "";
	
	private final static String classname ="WorkFlowDataImpl";
	
	/**
	 * All three selectors ask for every property: usel is used for the emitter, recipients and
	 * group members, osel for fetched objects, owners and parents, and sel for container lookups
	 * such as a version's document.
	 */
	private final DSSelectSet usel = DSSelectSet.ALL_PROPERTIES;
	private final DSSelectSet osel = DSSelectSet.ALL_PROPERTIES;
	private final DSSelectSet sel = osel;
	
	private Logger _dscLog = SubscriptionSVC._dscLog;
	
	private static String _pfix = "";
	
	/**
	 * Receives the generated event and subscription elements; the no-argument constructor leaves
	 * it null, so getXml and list need the full constructor.
	 */
	private WorkFlowData _xdata = null;
	
	/**
	 * Domain of the event principal, passed to getRefURL for every url element; it must be set
	 * before any XML is generated.
	 */
	private String domain = "";
	
	/**
	 * primobj and subobjs feed genObjects; publisher is compared by handle in populateParents to
	 * list the publisher first among an object's parents.
	 */
	private DSObject primobj = null;
	private Set subobjs = null;
	private DSObject publisher = null;
	
	/**
	 * Order matters: primobj, subobjs, publisher and domain must be set before genXmlEvent,
	 * because genObjects, populateParents and genURL read them, and the event is built before the
	 * subscription. A failure resolving the publisher or the domain is logged and that field keeps
	 * its initial value.
	 */
	public WorkFlowDataImpl(DSEventObj evt, DSSubscription sobj, 
			DSObject po, Set subos) {
		
		if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
			_dscLog.trace("generate XmlEvent and XmlSubs data part.");
		
		_xdata = new WorkFlowData();
		
		//set domain before we can generate relative url info
		Object uo 		= SubscriptionUtil.uhUO.get(evt.getPrincipal());
		
		this.primobj 	= po;
		this.subobjs 	= subos;
		
		//init
		try {
			publisher = sobj.getPublisher(DSSelectSet.NO_PROPERTIES);
		} catch (Exception exp) {
			exp.printStackTrace();
			_dscLog.warn("WorkFlowDataImpl.constructor caught " + exp.toString());
		}
		try {
			this.domain = ((DSUser) uo).getDomain();
		} catch (Exception exp) {
			exp.printStackTrace();
			_dscLog.warn("WorkFlowDataImpl.constructor caught " + exp.toString());
		}
		
		_xdata.setEvent(genXmlEvent(evt));
		if (SubscriptionUtil.isDebugEnabled(_dscLog)) 
			_dscLog.debug(_pfix + "xmlEvent-" + _xdata.getEventXml());
		
		_xdata.setSubscription(genXmlSubscription(sobj));
		if (SubscriptionUtil.isDebugEnabled(_dscLog)) 
			_dscLog.debug(_pfix + "xmlSubs.users-" + _xdata.getSubsXml());
		
	}
	
	public WorkFlowDataImpl() {}
	
	/**
	 * Returns the document that WorkFlowData assembles from the event and subscription elements
	 * set in the constructor.
	 */
	Document getXml() {
		return _xdata.getXml();
	}
	
	/* generate from evt */
    public Element genXmlEvent(DSEventObj evt) {
    	return genEvent(evt);
    }
    
    /* generate from subs */
    public Element genXmlSubscription(DSSubscription sobj) {
    	return genDSObject(sobj);
    	
    }
    
    /**
     * Children are added in a fixed order, each preceded by a newline text node: event_type,
     * event_time, event_history, emitter, targeted_objects, parents, and for custom events the
     * parameter list and sub type.
     */
    private Element genEvent(DSEventObj evt) {
    	//top-level element is event
    	Element element = new Element("event", EVENT_NAMESPACE);
    	
    	element.addContent("\n");
    	element.addContent(genEventType(evt));
		    	
    	//generate event_time node
    	element.addContent("\n");
    	element.addContent(genEventTime(evt));
		    	
    	//generate event_history node if have any
    	element.addContent("\n");
    	element.addContent(genEventHistory(evt));
		    	
    	//generate emitter node
    	element.addContent("\n");
    	// genEmitter returns null when the principal cannot be resolved, and the emitter element
    	// is then left out.
    	Element emitter = genEmitter(evt);
    	if (emitter != null)
    		element.addContent(emitter);
		    	
		//generate event_objects node
    	element.addContent("\n");
    	//each dsobj with its universe of parents
    	ArrayList cmap = new ArrayList();
    	element.addContent(genObjects(evt, cmap, primobj, subobjs));
		//all parents of all dsobj
		element.addContent("\n");
		element.addContent(genParents(cmap));
		element.addContent("\n"); 
		
        //for DSCustomEvent or extended DSCustomEvent
        if (evt instanceof DSCustomEvent) {
        	//generate parameter list node
        	element.addContent((Element)
        			genParameters((DSCustomEvent) evt)
        	);
        	element.addContent("\n");
        	element.addContent(genSubTypes((DSCustomEvent) evt));
			element.addContent("\n"); 
        }
        element.addContent("\n"); 
        
        return element;
    }

	/**
	 * Each custom data name becomes a parameter with name and value children. Example: names {a}
	 * with an Integer value 5 gives name a and value 5, after an error log because the value is
	 * not a String; a null value leaves value empty. Without custom data the element has no
	 * parameters.
	 */
	private Element genParameters(DSCustomEvent evt) {
		DSCustomEventCustomData data = null;
    	data = (DSCustomEventCustomData) evt.getCustomData();
    	
    	Element element = new Element("ApplicationEventParameters");
    	element.addContent("\n");
    	
    	String[] names = data != null ? data.getNames() : null;
    	if (data != null) {
    		for (int i = 0; i < names.length; i++) {
        		Element param = new Element("parameter");
        		param.addContent("\n");
        		
        		Element name = new Element("name");
        		param.addContent(name);
        		param.addContent("\n");
        		name.addContent(names[i]);
        		
        		Element val = new Element("value");
        		param.addContent(val);
        		
        		Object value = data.getValue(names[i]);
        		if (value instanceof String)
        			val.addContent((String) value);
        		else if (value != null) {
        			_dscLog.error("Non String parameter found name [ " + names[i] + "] = " + value);
        			val.addContent(value.toString());
        		}
        		param.addContent("\n");
        		element.addContent(param);
        		
        	}
    	}
    	
    	return element;
	}
	
	/**
	 * The element stays empty when the custom event type is null.
	 */
	private Element genSubTypes(DSCustomEvent evt) {
		Element element = new Element("SubEventType");
		String stype = evt.getCustomEventType();
		if (stype != null) 
			element.addContent(stype);
		return element;
	}
	
	/**
	 * Renders the event's target handles, the primary object and the subordinates once each, using
	 * the handle set did to detect repeats. The changed-property filter cps applies to all of
	 * these, while containers found for subordinates are written with all properties. Each newly
	 * rendered object also adds its parents to cmap.
	 */
	private Element genObjects(DSEventObj evt, Collection cmap, DSObject po, Set subobjs) {
		
		//def filter for deduplicate objects
		HashSet did = new HashSet();
				
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix + "genObjects() po="+ po.getHandle());
		
		Element element = new Element ("targeted_objects", EVENT_NAMESPACE);
		
		element.addContent("\n");
		
		// Subordinates may be DSHandle instances or any object whose toString yields a handle
		// string; a conversion failure is logged at debug level and leaves that slot null while
		// the index still advances.
		DSHandle[] subohs = new DSHandle[subobjs != null ? subobjs.size() : 0];
		
		if (subobjs != null) {
			Iterator it = subobjs.iterator();
			int i = 0; 
			Object tmp = null;
			while (it.hasNext()){
				try {
					tmp = it.next();
					
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.debug(_pfix + "genObjects() set subordinate="+tmp.toString());
					
					if (tmp instanceof DSHandle) 
						subohs[i] = (DSHandle) tmp;
					else 
						subohs[i] = new DSHandle(tmp.toString());
				}
				catch (Exception exp) {
					if (_dscLog.isDebugEnabled()) 
						exp.printStackTrace();
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.debug ("genObjects("+po.getHandle()+
							") for subordinate["+i+"]="+tmp.toString()+
							", caught " + exp.toString());
				}
				i++;
			}
		}
		
		String[] cps = null;
		boolean b_objEvt = false;
		if (evt instanceof DSObjectEvent) {
			// Changed property names are read only for OBJECT_PROP_CHANGED. For every other type cps
			// stays null and genProperties emits all visible properties.
			if (evt.getType() == DSEventObj.OBJECT_PROP_CHANGED) {
				cps = ((DSObjectEvent) evt).getPropertyNames();
				SubscriptionUtil.listArray (cps, "***genObjProps***tho***" + po.getHandle() + ", props=");
			}
			b_objEvt = true;
		}
		
		//to store dup free DSObject 
		HashMap evs = new HashMap();
		
		//container for each obj in their correct order in event
		List lstObjs = new LinkedList();
		
		// Event handles are processed first, so an object that is both an event target and the
		// primary object is rendered once, in its event position.
		if (b_objEvt) { //has targets
			DSHandle[] hs = ((DSObjectEvent) evt).getObjectHandles();
			for (int i = 0; i < hs.length; i++) {
				if (!did.contains(hs[i])) {
					did.add(hs[i]);
					
					Element e00 = genDSObject (hs[i], cps);
					if (e00 != null) 
						lstObjs.add(e00);
					
					//parent map
					populateParents(cmap, hs[i]);
				}
			}
		}
		// Storing po in evs makes populateEntryNodes return early for a subordinate with the same
		// handle; the evs loop below still skips po because its handle is already in did.
		if (!did.contains(po.getHandle())) {
			evs.put(po.getHandle(), po);
			did.add(po.getHandle());
			
			Element e0 = genDSObject (po, cps);
			if (e0 != null) 
				lstObjs.add(e0);
			
			populateParents(cmap, po.getHandle());
		}
		
		//include bulletin&event entries and subordinates
		for (int i = 0; i < subohs.length; i++) {
			populateEntryNodes(evs, subohs[i]);
			
			//deduplicate dsobj
			if (!did.contains(subohs[i])) {
				did.add(subohs[i]);
				
				Element el = genDSObject (subohs[i], cps);
				if (el != null) 
					lstObjs.add(el);
				
				//parent map
				populateParents(cmap, subohs[i]);
			}
		}
		
		//move those new guests from evs to list
		Iterator its = evs.entrySet().iterator();
		while (its.hasNext()) {
			Map.Entry it = (Map.Entry) its.next();
			Object key = it.getKey();
			if (did.contains(key))
				continue;
			
			did.add(key);
			Element el = genDSObject((DSObject) it.getValue());
			if (el != null) 
				element.addContent(el);
		}
		
		//now copy all in proper order based on unique set
		Iterator it = lstObjs.iterator();
		while (it.hasNext()) {
			Object o = it.next();
			if (did.contains(o))
				continue;
			
			did.add(o);
			element.addContent((Element) o);
		}
		return element;
		
	}
	
	/**
	 * Users, groups and subscriptions get no parent listing; if the type check throws, the object
	 * is skipped as well.
	 */
	private boolean canSkip(DSObject obj) {
		try {
			if (obj.isTypeOf("User")     ||
					obj.isTypeOf("Group")    ||
					obj.isTypeOf("Subscription")
					) 
				return true;
			else
				return false;
		} catch (Exception e) {}
		return true;
	}
	
	/**
	 * Renders every object collected in cmap, in insertion order, with all properties;
	 * unresolvable entries are not expected since cmap holds fetched objects.
	 */
	private Element genParents(Collection cmap) {
		Element element = new Element ("parents", EVENT_NAMESPACE);
		Iterator it = cmap.iterator();
		
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix +"genParents()1 has parents="+cmap.size());
		
		while (it.hasNext()) {
			DSObject o = (DSObject) it.next();
			Element el = genDSObject (o);
			if (el != null) 
				element.addContent(el);
		}
		return element;
	}
	
	/**
	 * Records in m, by handle, the container of an entry-like object: bulletin boards for a
	 * bulletin, calendars for an event, the document for a version or rendition, the wiki for a
	 * wiki page and the weblog for a weblog entry. Other types add nothing. A handle already
	 * present as a key returns early, and any exception is swallowed with a trace-level log.
	 */
	private void populateEntryNodes(Map m, DSHandle h) {
		if (SubscriptionUtil.isTraceEnabled(_dscLog))
			_dscLog.trace(_pfix + "getEntryNodes() start.");
		try {
	        	DSObject obj = (DSObject) SubscriptionSVC
	                .createSession().getObject(h, osel);

	        	DSObjectIterator it = null;

	        	if (m.containsKey(h)) {
		        	if (SubscriptionUtil.isDebugEnabled(_dscLog))
		        		_dscLog.debug(_pfix + 
	        			"getEntryNodes("+h+") process before , skip process now....");
	        		return;
	        	}
	        	
	        	DSObject o = null;
	        	if (obj.isTypeOf("Bulletin")) {
		        	it = ((DSBulletin) obj).getBulletinBoards(osel);
	        	} else if (obj.isTypeOf("Event")) {
	        		it = ((DSEvent) obj).getCalendars(osel);
	        	} else if (obj.isTypeOf("Version")) {
	        		o = ((DSVersion) obj).getDocument(sel);
	        	} else if (obj.isTypeOf("Rendition")) {
                	o = ((DSRendition) obj).getVersion(sel).getDocument(sel);
	        	} else if (obj.isTypeOf("WikiPage")) {
                	o = ((DSWikiPage) obj).getWiki(sel);
        			if (SubscriptionUtil.isDebugEnabled(_dscLog) &&
        					SubscriptionSVC.getTestTag("test.AR13175"))
          				_dscLog.debug("***AR13175***populateEntryNodes.getWiki return "+(o == null ? " null- FAILED!!!!" : " non_null- OK!!!!"));
	        	} else if (obj.isTypeOf("WeblogEntry")) {
                	o = ((DSWeblogEntry) obj).getWeblog(sel);
        			if (SubscriptionUtil.isDebugEnabled(_dscLog) &&
        					SubscriptionSVC.getTestTag("test.AR13175"))
          				_dscLog.debug("***AR13175***populateEntryNodes.getWeblog return "+(o == null ? " null- FAILED!!!!" : " non_null- OK!!!!"));
	        	}
                if (o != null) {
                	m.put(o.getHandle(), o);
                }
                
                if (it != null) {
                	while (it.hasNext()) {
                		DSObject o1 = it.nextObject();
                		m.put(o1.getHandle(), o1);
	            	}
	            }
        	} catch (Exception exp) {
        		if (_dscLog.isTraceEnabled()) {
        			exp.printStackTrace();
        			_dscLog.trace(_pfix + "getEntryNodes("+h+")"+
        					"**ERROR** caught " +exp.toString());
        		}
        	}
	}
	
	/**
	 * For bulletins and events the boards or calendars, for versions and renditions the parents of
	 * the owning document, and for wiki pages and weblog entries the sources linked as
	 * wikiPage/annotation or weblog/annotation are each added with their own parents. Every other
	 * type adds its direct parents with the publisher first. Only DSException is caught.
	 */
	private void populateParents(Collection cmap, DSHandle oh) { 
		
		DSObjectIterator it = null;
		
		try {
			if (SubscriptionUtil.isTraceEnabled(_dscLog))
				_dscLog.trace(_pfix + "populateParents() start.");
			
			//for entry nodes, we have two kinds of parents here 
			//1. the entry's parent
			//2. the entry parent's parent
			DSObject obj = (DSObject) SubscriptionSVC
							.createSession().getObject(oh, osel);
			
			//filter out unecessary parents.....
			if (canSkip(obj))
				return;
			
			if (obj.isTypeOf("Bulletin")) {
	        	it = ((DSBulletin) obj).getBulletinBoards(osel);
        	} else if (obj.isTypeOf("Event")) {
        		it = ((DSEvent) obj).getCalendars(osel);
        	} else if (obj.isTypeOf("Version")) {
        		it = ((DSVersion) obj).getDocument(sel).getParents(osel);
        	} else if (obj.isTypeOf("Rendition")) {
            	it = ((DSRendition) obj).getVersion(sel).getDocument(sel).getParents(osel);
        	} else if (obj.isTypeOf("WikiPage")) {
        		it = obj.getSources((new String[] {"wikiPage", "annotation"}),
        				true, sel);
	    	} else if (obj.isTypeOf("WeblogEntry")) {
	    		it = obj.getSources((new String[] {"weblog", "annotation"}),
        				true, sel);
        	}
			
			if (it == null) { //no entry node
				it = obj.getParents(osel);
				
				if (it == null) {
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.debug(_pfix + "genParent("+oh.toString()+") has no parents");
				} else 
				{
				
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.debug(_pfix +"genParent("+oh.toString()+").1 has parents="+it.size());
					
					//fine, change the order now to put publisher to the first of the list
					while (it.hasNext()) {
						DSObject o = it.nextObject();
						
						if (o.getHandle().equals(publisher.getHandle())) {
							if (SubscriptionUtil.isDebugEnabled(_dscLog))
								_dscLog.debug(_pfix + "  (Adding parent first to cmap)");
							cmap.add((DSObject)o);
						}
					}
					it.reset();
					while (it.hasNext()) {
						DSObject o = it.nextObject();
						
						if (o.getHandle().equals(publisher.getHandle())) 
							continue;
						
						if (SubscriptionUtil.isDebugEnabled(_dscLog))
							_dscLog.debug(_pfix + "  parent is " + o.getHandle() .toString() );
						cmap.add((DSObject)o);
					}
				}
			} else {
				if (SubscriptionUtil.isDebugEnabled(_dscLog))
					_dscLog.debug(_pfix + "genParent("+oh.toString()+").2 has parents="+it.size());
				
				while (it.hasNext()) {
					DSObject o = it.nextObject();
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.debug(_pfix + "  entry object's parent is " + o.getHandle().toString() );
					
					cmap.add(o);
					
					//also list the entry parent's own parents
					DSObjectIterator ito = o.getParents(osel);
					while (ito.hasNext()) {
						DSObject o1 = ito.nextObject();
						if (SubscriptionUtil.isDebugEnabled(_dscLog))
							_dscLog.debug(_pfix + "  entry object's parent.2 is"+o1.getHandle().toString());
						cmap.add(o1);
					}
				}
			}
			
        } catch (DSException dexp) {
            if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
            	_dscLog.warn(_pfix + "genParent("+oh.toString()+") caught " + dexp.toString());
        }	
	}
	
	private Element genDSObject(DSHandle oh) {
		return genDSObject(oh, null);
	}
	
	/**
	 * Resolves the handle in a new session; on DSException it returns null, and every caller
	 * checks for null before adding the result.
	 */
	private Element genDSObject(DSHandle oh, String [] cps) {
        try {
            DSObject obj = (DSObject) SubscriptionSVC
                .createSession().getObject(oh, osel);
            return genDSObject(obj, cps);
        } catch (DSException dexp) {
            //handle could not be resolved, skip it
            if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
                _dscLog.warn(_pfix+"genDSObject() caught " + dexp.toString());
            return null;
        }
    }
	private Element genDSObject(DSObject obj) {
		return genDSObject(obj, null);
	}
	/**
	 * The element name is the handle's class name; the baseclassname attribute comes from the DS
	 * class's original name and is left out when that lookup fails. props restricts the properties
	 * as in genProperties, and subscriptions additionally get owner, source and subscribers.
	 */
	private Element genDSObject(DSObject obj, String [] props) {
        boolean b_sobj = false;

        try {
            // A failed type check treats the object as a non-subscription.
            b_sobj = obj.isTypeOf("Subscription");
        } catch (Exception exp) {
            b_sobj = false;
        }

        String ohs = obj.getHandle().toString();
        String tag = obj.getHandle().getClassName();
        
	    if (SubscriptionUtil.isDebugEnabled(_dscLog))
            _dscLog.debug(_pfix + "genDSObject() " + ohs+ " is " + tag);

	    Element element = new Element (tag, EVENT_NAMESPACE);
	    
	    try {
	        element.setAttribute("baseclassname", obj.getDSClass().getOriginalClassName());
	    } catch (DSException dexp) {
	        if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
	            _dscLog.trace(_pfix+"genDSObject() failed on getOriginalClassName "+ohs);
	    }
	    element.setAttribute("classname", obj.getHandle().getClassName());
	    element.addContent("\n");
	    
	    element.addContent(
	            new Element("handle").addContent(ohs)
	        );
	    element.addContent("\n");
	    Element url = genURL(obj.getHandle(), "url", false);
	    if (url != null) {
	        element.addContent(url);
	        element.addContent("\n");
	    }
	    element.addContent(genProperties(obj, props));
	    if (b_sobj)
	    	addSubscriptionInfo(element, (DSSubscription) obj);
	    
	    
	    return element;
    }
	
	/**
	 * Adds owner, source and subscribers in that order. User recipients become subscriber
	 * elements, group recipients are expanded into Group elements with their members, and other
	 * types are logged and skipped. An exception stops the remaining steps and is logged as an
	 * error; content added before it stays.
	 */
	private void addSubscriptionInfo(Element element, DSSubscription sobj) {
		Object tobj = null;
		
		if (SubscriptionUtil.isDebugEnabled(_dscLog))
			_dscLog.debug(_pfix + "genSubscription() sobj="+ sobj.getHandle().toString());
		
		 try {
			 element.addContent (
					 genUser((DSUser)(DSUser) sobj.getOwner(osel), "owner")
			 		);
			 element.addContent("\n"); 
						    
			 // The source handle comes from the subscription map. When no entry exists or the
			 // source cannot be resolved, the source element is left empty.
			 DSHandle oh1 = (DSHandle) SubscriptionImpl.subsMap.get(sobj.getHandle());
			 final Element source = new Element("source");
			 Element srcObj = (oh1 == null) ? null : this.genDSObject(oh1);
			 if (srcObj != null)
				 source.addContent(srcObj);
			 element.addContent(source);
			 element.addContent("\n");
						    
			 final Element subscribers = new Element("subscribers");
			 DSObjectIterator it = sobj.getRecipients(usel);
			 
			 if (SubscriptionUtil.isTraceEnabled(_dscLog))
				 _dscLog.trace(_pfix + "genSubscription() recipients.sz="+it.size());
			 while (it.hasNext()) {
				DSObject o = it.nextObject();
				if (o.isTypeOf("User")) {
					subscribers.addContent(
							genUser((DSUser) o, "subscriber")
							);
					subscribers.addContent("\n");
				} else if (o.isTypeOf("Group")) {
					subscribers.addContent(
							expandGroup((DSGroup)o)
							);
					subscribers.addContent("\n");
				} else {
					if (SubscriptionUtil.isDebugEnabled(_dscLog))
						_dscLog.trace(_pfix + "genSubscription() ***ERROR** not user or group="+
							o.getHandle());
				}
			 }
			 element.addContent(subscribers);
			 element.addContent("\n");
		 } catch (Exception e) {
			 _dscLog.error(_pfix + "genSubscription() caught "+e.toString()+",element="+element, e);
		 }
	}
	
	/**
	 * The principal handle is resolved with all properties; on DSException the method returns
	 * null.
	 */
	private Element genEmitter(DSEventObj evt) {
		DSHandle uh = evt.getPrincipal();
		try {
			DSUser uobj = (DSUser) SubscriptionSVC
            		.createSession().getObject(uh, usel);
			return genUser (uobj, "emitter");
		} catch (DSException dexp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
				_dscLog.warn(_pfix + "genEmitter() not found - " +
						(uh == null ? dexp.toString() : uh.toString()), dexp);
		}
		return null;
		
	}
	
	/**
	 * rtn chooses the result when getRefURL fails: true gives an element holding the raw handle
	 * string, false gives null so the caller can omit the url. genUser passes true, genDSObject
	 * and expandGroup pass false.
	 */
	private Element genURL(DSHandle h, String tag, boolean rtn) {
		try {
			return new Element(tag).addContent(
						SubscriptionConstants.getRefURL(h, domain)
					);
		} catch (DSException dexp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
				_dscLog.warn(_pfix + "genURL() caught " + dexp.toString(), dexp);
			if (rtn) return new Element(tag).addContent(h.toString());
			else return null;
		}
	}
	
	/**
	 * With cps null every visible property is written; otherwise only visible properties whose
	 * names appear in cps. Multi-valued values are cast to Object[] and each entry becomes its own
	 * element named after the property. Example: cps {title} on an object with visible title and
	 * owner writes only title. An exception ends the loop, and the props element keeps what was
	 * added so far.
	 */
	private Element genProperties(DSObject obj, String[] cps) {
		Element element = new Element("props", EVENT_NAMESPACE);
		element.addContent("\n");
		String key = "";
		String val = "";
		boolean _subset = (cps != null);
		try {
			DSPropDesc[] prop = obj.getPropDescs();
			
			Set pChg = new HashSet();
			if (_subset) 
				for (int i = 0; i < cps.length; i++)
					pChg.add(cps[i]);
			
			for (int i = 0; i < prop.length; i++) {
				DSPropDesc desc = prop[i];
				if (desc.isVisible()) {
					String name = desc.getName();
					if (_subset && !pChg.contains(name)) {
						continue;
					}
					
					Object x = obj.get(name);
					if (x != null) {
						if (!desc.isMultiValued()) 
							addProp(element, desc, x);
						else {
							Object list[] = (Object[])(Object[]) x;
							for (int j = 0; j < list.length; j++)
								addProp(element, desc, list[j]);
						}
					}
				}
			}
		} catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
				_dscLog.warn(_pfix + "genProperties("+obj.getHandle()+"."+key+"."+val+
						") caught " + exp.toString(), exp);
		}
		return element;
	}
	
	/**
	 * Values that SubscriptionUtil.toString turns into an empty string are dropped. XML-typed
	 * values are parsed and their root element is moved under a DSSubscription_Filter_ element,
	 * and unparsable XML adds nothing; other values become an element named after the property
	 * followed by a newline.
	 */
	void addProp(Element element, DSPropDesc desc, Object x) {
		String xStr = SubscriptionUtil.toString(x);
		
		if (xStr.length() == 0) 
			return;
		
		//XML typed property is embedded as a filter subtree
		if (desc.getType() == DSPropTypes.XML) {
			Document xmlDocument = parseXML(xStr);
			if (xmlDocument == null) return;
			Element filter = new Element("DSSubscription_Filter_");
			filter.addContent(xmlDocument.detachRootElement());
			element.addContent(filter);
		} else {
			element.addContent(
					new Element(desc.getName()).addContent(xStr)
				);
			element.addContent("\n");
		}
	}
	
	/**
	 * The element holds handle, url (falling back to the raw handle) and all visible properties;
	 * an exception leaves it with whatever was added before.
	 */
	private Element genUser(DSUser obj, String tag) {
		Element element = new Element (tag, EVENT_NAMESPACE);	
		try {
			element.addContent(
						new Element("handle").setText(obj.getHandle().toString())
					);
			element.addContent("\n");
			element.addContent(genURL(obj.getHandle(), "url", true));
			element.addContent(genProperties(obj, null));
		} catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
				_dscLog.warn(_pfix + "genUser("+obj.getHandle()+") caught " +
						exp.toString(), exp);
		}
		return element;
    }
	
	/**
	 * Writes the group's own handle, url and properties, then flattens the users of nested groups
	 * into this same element.
	 */
	private Element expandGroup(DSGroup obj) {
		_dscLog.trace(_pfix + "expandGroup() group=" + obj.getHandle());
		Element element = new Element ("Group", EVENT_NAMESPACE);
		element.addContent(
				new Element("handle").setText(obj.getHandle().toString())
			);
		element.addContent("\n");
		Element url = genURL(obj.getHandle(), "url", false);
	    if (url != null) {
	        element.addContent(url);
	        element.addContent("\n");
	    }
		element.addContent(genProperties(obj, null));
		try {
			addGroupMembers(element, obj, new HashSet());
		} catch (Exception exp) {
			if (SubscriptionUtil.isTraceEnabled(_dscLog)) 
				_dscLog.warn(_pfix + "expandGroup("+obj.getHandle()+") caught "+exp.toString());
		}
		return element;
    }
	
	/**
	 * gmap records users and groups handled during one expansion: a user is written once even when
	 * reachable through several groups, and a group already recorded is not descended again, which
	 * ends recursion on cyclic membership. Example: G holds U and H, H holds U and G: U is written
	 * once and H is expanded once.
	 */
	private void addGroupMembers(Element element, DSGroup obj, Set gmap) throws DSException {
		DSObjectIterator it = obj.getMembers(usel);
		while (it.hasNext()) {
			DSObject o = it.nextObject();
			if (o.isTypeOf("User")) {
				if (!gmap.add(o))
					continue;	
				element.addContent(genUser((DSUser) o, "member"));
			} else if (o.isTypeOf(("Group"))) {
				if (gmap.add(o))
					addGroupMembers(element, (DSGroup) o, gmap);
			}
		}
	}
	
	/**
	 * Joins the event's content-rule client data with commas in the set's iteration order, so a
	 * set iterating r1 then r2 gives r1,r2; without such data the element stays empty.
	 */
	private Element genEventHistory(DSEventObj evt) {
		Element element = new Element("event_history");
		Set<String> bag = (Set<String>) evt.getContentRuleClientData();
		if (bag != null) {
			String history = null;
			for (String s: bag) {
				if (history == null)
					history = s;
				else
					history += "," + s;
			}
			_dscLog.debug("history = " + history);
			element.addContent(new Text (history));
		} 
		return element;
	}
	
	/**
	 * value holds the numeric event type; name is the custom event type for custom events and
	 * DSEventObj.parseType of the number otherwise.
	 */
	private Element genEventType(DSEventObj evt) {
		int type = evt.getType();
		
		Element element = new Element("event_type");
		element.addContent (
					new Element("value")
						.addContent(String.valueOf(type))
				);
		if (type == DSEventObj.CUSTOM_EVENT) {
			element.addContent (
					new Element("name")
						.addContent(((DSCustomEvent) evt).getCustomEventType())
					);
		} else {
			element.addContent (
					new Element("name")
						.addContent(DSEventObj.parseType(type))
					);
		}
		
		//link events also carry their link types
		if (type == DSEventObj.LINK_CHANGED) {
			element.addContent(getLinkType(evt));
		}
		
		return element;
	}
	
	/**
	 * Writes the timestamp three ways: raw milliseconds, Date.toGMTString, and a SimpleDateFormat
	 * pattern in the JVM default time zone ending with the zone abbreviation.
	 */
	private Element genEventTime(DSEventObj evt) {
		long t = evt.getTimestamp();
		Date date = new Date(t);
		Element element = new Element("event_time");
		element.addContent (
					new Element("value").addContent(String.valueOf(t))
				);
		element.addContent (
					new Element("GMTtime").addContent(date.toGMTString())
				);
		element.addContent (
				new Element("dateTime").addContent(new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssz").format(date))
				);
		return element;
	}
	
	//get the link types from the link event
	private Element getLinkType(DSEventObj evt)
	{		
		Element element = new Element("linktypes");
				
		String[] ltypes = ((DSLinkEvent) evt).getLinkTypes();
		if (ltypes.length == 1)
		{
			element.addContent(ltypes[0]);
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < ltypes.length; i++)
			{
				sb.append(ltypes[i]);
				sb.append(" ");
			}
			element.addContent(sb.toString());
		}
		return element;
	}
	
	public void close() {
		
	}
	
	public void list() {
		_dscLog.trace(serializeXML(getXml() ));
	}
	/**
	 * Raw format writes the document's whitespace as built, with \n line endings and no XML
	 * declaration.
	 */
	private String serializeXML(Document document) {
			XMLOutputter outputter = null;
	    	Format format = Format.getRawFormat();
	    	format.setLineSeparator("\n");
	    	format.setOmitDeclaration(true);
	    
	    outputter = new XMLOutputter(format);    
	   	return outputter.outputString(document);
	}
	
	/**
	 * External general and parameter entities are turned off before parsing; a parse or I/O error
	 * is logged with the input and returns null, which addProp treats as nothing to add.
	 */
	private Document parseXML(String xmlString) {
		try {
	    SAXBuilder builder = new SAXBuilder();
	    //do not resolve external entities
	    builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    return builder.build(new StringReader(xmlString));
	    } catch (JDOMException je) {
	    	_dscLog.error(_pfix + "WorkFlowDataImpl: illegal xml "+xmlString, je);
	    	return null;
	    } catch (IOException ioe) {
	    	
	    	_dscLog.error(_pfix + "WorkFlowDataImpl: IOException "+xmlString, ioe);
	    	return null;
	    }
	}
	
	public static void main(String[] args) {
	}
}
