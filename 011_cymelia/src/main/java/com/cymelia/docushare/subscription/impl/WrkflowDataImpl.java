/*
 * Builds an XML description of one subscription notification: an event element and a subscription
 * element, both stored in a WrkflowData holder. The constructor fetches an admin session and the
 * subscription's publisher, then builds the event and only after that the subscription. The event
 * element holds the event type, time, history, emitter, the targeted objects and their parents,
 * plus parameters and a sub-type for custom events. The genDSObject overloads turn any repository
 * object into an element with its handle, URL and visible properties; subscriptions also get
 * owner, source and subscribers, with groups flattened into their users. Most lookups catch their
 * own exceptions, pass them to utils.setLastException and leave the failed part out, so the output
 * can be partial.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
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
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.WrkflowData;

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

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.Text;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class WrkflowDataImpl {

  private static final String EVENT_NAMESPACE = "";

  /**
   * Static prefix put at the start of every log message, shared by all instances.
   */
  private static String _pfix = "";

  /**
   * usel is the selection for users, recipients and group members; osel for looked-up objects and
   * parents; sel aliases osel. All three ask for every property.
   */
  private final DSSelectSet usel = DSSelectSet.ALL_PROPERTIES;

  private final DSSelectSet osel = DSSelectSet.ALL_PROPERTIES;

  private final DSSelectSet sel = osel;

  private SubscriptionUtils utils = null;
  private DSLogger logger = null;
  private DSSession dssession = null;
  private WrkflowData _xdata = null;
  private DSObject primobj = null;
  /**
   * Raw set of subordinate objects; entries may be DSHandle instances or values whose toString()
   * gives a handle string.
   */
  private Set subobjs = null;
  /**
   * Loaded in the constructor with no properties; populateParents compares its handle with each
   * parent and uses it as the root of the scope test.
   */
  private DSObject publisher = null;


  /**
   * dssession, publisher, primobj and subobjs must all be set before genXmlEvent runs, because
   * genObjects and populateParents read them. If the session or publisher lookup fails, the error
   * is recorded and logged, and generation still goes on.
   */
  public WrkflowDataImpl(DSEventObj evt, DSSubscription sobj, DSObject po, Set subos, SubscriptionUtils utils) {

    this.utils = utils;
    logger = SubscriptionSvc.getLogger();
    if (logger.isTraceEnabled()) logger.trace("generate XmlEvent and XmlSubs data part.");
    _xdata = new WrkflowData();
    primobj = po;
    subobjs = subos;

    try {
      dssession = utils.getAdminSession();
      publisher = sobj.getPublisher(DSSelectSet.NO_PROPERTIES);
    } catch (DSException e) {
      utils.setLastException (e);
     logger.error("WrkflowDataImpl: could not get session because of this exception: " + e.getClass().getName() + " with message: " + e.getMessage());
      e.printStackTrace();
    }

    // The event is built before the subscription, and each result is stored in _xdata for getXml
    // and list.
    _xdata.setEvent(genXmlEvent(evt));
    if (logger.isDebugEnabled()) logger.debug(_pfix + " xmlEvent- " + _xdata.getEventXml());

    _xdata.setSubscription(genXmlSubscription(sobj));
    if (logger.isDebugEnabled()) logger.debug(_pfix + " xmlSubs.users- " + _xdata.getSubsXml());
  }

  /**
   * Leaves every field null; the generator methods use logger, utils and dssession, which only the
   * other constructor sets.
   */
  public WrkflowDataImpl() {
  }

  Document getXml() {
    return _xdata.getXml();
  }

  public Element genXmlEvent(DSEventObj evt) {
    return genEvent(evt);
  }


  public Element genXmlSubscription(DSSubscription sobj) {
    return genDSObject(sobj);
  }

  /**
   * Child order is type, time, history, emitter, targeted objects and parents, then parameters and
   * sub-type for custom events only. Newline text nodes separate the children; genParents must
   * come after genObjects, because only genObjects fills cmap.
   */
  private Element genEvent(DSEventObj evt) {
	    Element element = new Element("event", EVENT_NAMESPACE);
	    element.addContent("\n");

	    element.addContent(genEventType(evt));
	    element.addContent("\n");

	    element.addContent(genEventTime(evt));
	    element.addContent("\n");

	    element.addContent(genEventHistory(evt));
	    element.addContent("\n");

	    Element emitter = genEmitter(evt);
	    // genEmitter returns null when the principal cannot be loaded, and the emitter element is
	    // then left out.
	    if (emitter != null)
	      element.addContent(emitter);
	    element.addContent("\n");

	   // cmap collects the parent objects of the targeted objects.
	    ArrayList cmap = new ArrayList();
	    element.addContent(genObjects(evt, cmap, primobj, subobjs));
	    element.addContent("\n");

	    element.addContent(genParents(cmap));
	    element.addContent("\n");
	    // Only custom events carry named parameters and a sub-type string, so other event kinds
	    // get neither element.
	    if (evt instanceof DSCustomEvent) {
	    	element.addContent(genParameters((DSCustomEvent) evt));
	    	element.addContent("\n");
	    	element.addContent(genSubTypes((DSCustomEvent)evt));
	    	element.addContent("\n");
	     }


	    element.addContent("\n");
	    return element;
	  }
  /**
   * Returns parameter element for custom event
   *
   * @param evt
   * @return parameter element
   */
  private Element genParameters(DSCustomEvent evt){
  	DSCustomEventCustomData data = null;
  	// If there is no custom data, an empty ApplicationEventParameters element is returned.
  	data = (DSCustomEventCustomData) evt.getCustomData();
  	Element element = new Element("ApplicationEventParameters");
  	element.addContent("\n");
	if (data != null) {
	String names[] =data.getNames();
  	 for(int i=0; i<names.length; i++){
  		Element param = new Element("parameter");
  		  param.addContent("\n");

  		  Element name = new Element("name");
  		  param.addContent(name);
  		  param.addContent("\n");
  		  name.addContent(names[i]);

  	      Element val = new Element("value");
  	      param.addContent(val);
  	      Object value = data.getValue(names[i]);
  	      // A non-String value is logged as an error but still written through toString(). A null
  	      // value leaves an empty value element.
  	      if (value instanceof String) {
  	    	val.addContent((String)value);
  	      } else if (value != null) {
  	    	logger.error("Non String parameter found name [ " + names[i] + "] = " + value );
  	    	val.addContent(value.toString());
  	      }
  	      param.addContent("\n");

  	      element.addContent(param);
  	 }
  }
  	return element;
   }
  /**
   *Returns sub event type element for custom event
   * @param evt
   * @return subeventtype element
   */
  private Element genSubTypes(DSCustomEvent evt){
  	Element element = new Element("SubEventType");

  	// A null sub-type gives an empty SubEventType element, so the element is always present for
  	// custom events.
  	String stype = evt.getCustomEventType();
  	if (stype!=null) element.addContent(stype);
  	return element;
  }

  /**
   * Generates the targeted_objects element for the primary object, its
   * subordinate objects and their entry nodes. The parents of the
   * primary and subordinate objects are added to cmap.
   *
   * @param po DSObject - primary object
   * @return Element - the targeted_objects element.
   */
  private Element genObjects(DSEventObj evt, Collection cmap, DSObject po, Set subobjs) {

    // did records the handles already written, so each object shows up once across primary,
    // subordinate and entry-node output.
    HashSet did = new HashSet();
    if (logger.isDebugEnabled()) logger.debug(_pfix + "genObjects() po=" + po.getHandle());
    Element element = new Element("targeted_objects", EVENT_NAMESPACE);
    element.addContent("\n");

    // generate subordinate objects
    DSHandle[] subohs = new DSHandle[ subobjs!=null ? subobjs.size() : 0];
    // The finally block advances i even when a conversion fails, so a failed entry leaves its slot
    // in subohs null rather than shifting later handles down.
    if ( subobjs != null ) {
      Iterator it = subobjs.iterator();
      int i=0;
      Object tmp = null;
      while( it.hasNext() ) try {
        tmp = it.next();
        if (logger.isDebugEnabled()) logger.debug(_pfix + "genObjects() set subordinate=" + tmp.toString());
        if ( tmp instanceof DSHandle ) {
        	subohs[i] = (DSHandle)tmp;
        }
        else subohs[i] = new DSHandle(tmp.toString());
      }catch (Exception exp) {
		utils.setLastException (exp);
    	  if (logger.isDebugEnabled()) logger.error("WrkflowDataImpl.genObjects got this exception: " + exp.getClass().getName() + " with this message: " + exp.getMessage());
    	  if (logger.isDebugEnabled()) exp.printStackTrace();
        if (logger.isDebugEnabled()) logger.debug("genObjects(" + po.getHandle() + ") for subordinate[" + i + "]=" + tmp.toString() + ", caught " + exp.toString());
      }
      finally{i++;}
    }

    // Get changed property names for property-change (type 32) events.
    String[] cps = null;

    // Only property-change events narrow the output: cps then limits the primary and subordinate
    // objects to the changed names. Entry nodes and parents always get all visible properties.
    if ((evt instanceof DSObjectEvent) && (evt.getType() == DSEventObj.OBJECT_PROP_CHANGED)) {
      cps = ((DSObjectEvent)evt).getPropertyNames();
    }

	// evs maps handle to entry-node object. It is seeded with the primary object so that
	// populateEntryNodes skips a subordinate whose handle is the primary's. lstObjs holds the
	// finished elements for the primary and subordinate objects.
	HashMap evs = new HashMap();
	List lstObjs = new LinkedList();
	
	// Process the Primary object...
	if ( !did.contains(po.getHandle()) ) {
	    evs.put(po.getHandle(), po);
	    did.add(po.getHandle());
	
		// A null element from genDSObject is dropped, but the handle is already in did and parents
		// are still collected.
		Element e0 = genDSObject(po, cps);
		if (e0 != null)
			lstObjs.add(e0);
		
	    populateParents(cmap, po.getHandle());
	}
	
	// Iterate through the Subordinate objects...
	for ( int i=0; i<subohs.length; ++i ) {
		// Entry nodes are gathered for each subordinate even when its handle was already
		// processed; populateEntryNodes skips only handles already present as keys in evs.
		populateEntryNodes(evs, subohs[i]);
		if ( !did.contains(subohs[i]) ) {
		    did.add(subohs[i]);
			Element el = genDSObject(subohs[i], cps);
			if (el!=null)
				lstObjs.add(el);
			populateParents(cmap, subohs[i]);
		}
	}
	
	// Iterate over the entry nodes list...
	Iterator entries = evs.entrySet().iterator();
	// Entry-node elements are written before the primary and subordinate elements. An entry node
	// whose handle was already handled as a target is not written again here.
	while (entries.hasNext()) {
	    Map.Entry entry = (Map.Entry) entries.next();
	    Object key = entry.getKey();
		if ( !did.contains(key) ) {
			did.add(key);
			Element el = genDSObject((DSObject)entry.getValue());
			if (el!=null)
				element.addContent(el);
		}
	}
	
	// Iterate over the remaining Targeted objects...
	Iterator it = lstObjs.iterator();
	// Targeted elements go after all entry nodes, in primary-then-subordinate order.
	while (it.hasNext()) {
		Object o = it.next();
		if ( !did.contains(o)) {
			did.add(o);
			element.addContent((Element)o);
		}
	}

    return element;
  }


  /**
   * Return true if the parents of the passed in object are not collected:
   * users, groups and subscriptions, or objects whose type cannot be checked.
   *
   * @return boolean true - can skip object, false - cannot skip
   */
  private boolean canSkip(DSObject obj) {
    // A failed type check counts as skippable, so parents are never collected for an object whose
    // type cannot be read.
    try {
    	if (obj.isTypeOf("User") ||
                obj.isTypeOf("Group") ||
                    obj.isTypeOf("Subscription"))
    		return true;
    	else return false;
      
    } catch (Exception exp) {
      	utils.setLastException (exp);
    }

    return true;
  }


  /** Return a jdom Element containing the parent objects.
   * <pre>
   * <parents>
   *   <object>
   *   </object>
   *   ...
   *  </parents>
   * </pre>
   * @return Element - the parents element.
   */
  private Element genParents(Collection cmap) {

    // Each collected parent becomes an element with all visible properties. cmap is a list with no
    // duplicate check, so a parent shared by two targets is written twice.
    Element element = new Element("parents", EVENT_NAMESPACE);
    Iterator it = cmap.iterator();
     if (logger.isDebugEnabled()) logger.debug(_pfix + "genParents()1 has parents=" + cmap.size());

    while (it.hasNext()) {
      DSObject o = (DSObject) it.next();
      Element el = genDSObject(o);
      if (el != null) {
	  element.addContent(el);
	}
    }

    return element;
  }

  /**
   * Adds the entry nodes of the object with handle h (bulletin boards,
   * calendars, document, wiki or weblog) to m, keyed by handle.
   */
  private void populateEntryNodes(Map m, DSHandle h) {
	  // Only the first call for a given key does work; entry nodes found are put into m by their
	  // own handles, so later calls for those handles return early.
	  if (logger.isTraceEnabled()) logger.trace(_pfix + "getEntryNodes() start.");
	    try {
	    	DSObject obj = dssession.getObject(h, osel);
	        DSObjectIterator it = null;
	    	// The object is fetched before the containsKey test, so a bad handle throws here and
	    	// is recorded even when the handle was already processed.
	    	if ( m.containsKey(h) ) {
	    		if (logger.isDebugEnabled()) logger.debug(_pfix + "getEntryNodes(" + h + ") process before , skip process now....");
	    		return;
	    	} else{
		        DSObject po = null;
	    		if(obj.isTypeOf("Bulletin")){
	    			it = ((DSBulletin)obj).getBulletinBoards(osel);
	    		}else if(obj.isTypeOf("Event")){
	    			it = ((DSEvent)obj).getCalendars(osel);
	    		}else if(obj.isTypeOf("Version")){
	    			po = ((DSVersion)obj).getDocument(sel);	        		
	    		}else if(obj.isTypeOf("Rendition")){
	    			po = ((DSRendition)obj).getVersion(sel).getDocument(sel);	    			
	    		}else if(obj.isTypeOf("WikiPage")){
	    			po = ((DSWikiPage)obj).getWiki(sel);	    			
	    		}else if(obj.isTypeOf("WeblogEntry")){
	    			po = ((DSWeblogEntry)obj).getWeblog(sel);	    			
	    		}
	    		
	    	    // Versions and renditions resolve to their document, wiki pages to their wiki and
	    	    // weblog entries to their weblog; bulletins and events may yield several boards or
	    	    // calendars.
	    	    if ( po != null)
	    	    	m.put(po.getHandle(), po);
	    		if(it != null){
	    			while (it.hasNext()) {
	    				DSObject o = it.nextObject();
	    				m.put(o.getHandle(), o);
	    			}
	    		}
	    	}
	    } catch (Exception exp) {
	    	  utils.setLastException (exp);
	    	  if (logger.isTraceEnabled()) logger.error("WrkflowDataImpl.populateEntryNodes got this exception: " + exp.getClass().getName() + " with this message: " + exp.getMessage());
	    	  if (logger.isTraceEnabled()) exp.printStackTrace();
	    	  if (logger.isTraceEnabled()) logger.trace(_pfix + "getEntryNodes(" + h + ")**ERROR** caught " + exp.toString());
	      }
  }

  /**
   * Adds the parent objects of the object with handle oh to cmap.
   * A parent equal to the publisher is added first, then parents within
   * the publisher's scope, then the remaining parents.
   */
  private void populateParents(Collection cmap, DSHandle oh) {

    // Two paths fill cmap. For entry-type objects it adds the entry containers and each
    // container's own parents. For all other objects it adds the ordinary parents, ordered
    // relative to the publisher.
    try {
      if (logger.isTraceEnabled()) logger.trace(_pfix + "populateParents() start.");
      DSObjectIterator it = null;
      // Users, groups and subscriptions, and objects whose type check fails, add nothing to cmap.
      DSObject obj = dssession.getObject(oh, osel);

      // Make sure obj is not of a particular instance that doesn't need
      // to be included as an object passed to the client.
      if (canSkip(obj)) {
	  return;
      }

      //Scope on Versions, Renditions is on its source document
      if(obj.isTypeOf("Bulletin")){
      	// A bulletin's boards or an event's calendars are used as the containers, so the else
      	// branch at the end adds them together with their parents.
      	it = ((DSBulletin)obj).getBulletinBoards(osel);
      }else if(obj.isTypeOf("Event")){
      	it = ((DSEvent)obj).getCalendars(osel);
      }else if(obj.isTypeOf("Version")){
      	it = ((DSVersion)obj).getDocument(sel).getParents(osel);        		
      }else if(obj.isTypeOf("Rendition")){
      	it = ((DSRendition)obj).getVersion(sel).getDocument(sel).getParents(osel);        		
      }else if(obj.isTypeOf("WikiPage")){
      	it = obj.getSources(new String[]{"wikiPage", "annotation"}, true, sel);        		
      }else if(obj.isTypeOf("WeblogEntry")){
      	it = obj.getSources(new String[]{"weblog", "annotation"}, true, sel);        		
      }
       
      // A null iterator here means the object is none of the six entry-like types.
      if(it == null) {
	       it = obj.getParents(osel);
	       if (it == null || it.size() == 0) {
	    	   if (logger.isDebugEnabled()) logger.debug(_pfix + "genParent(" + oh.toString() + ") has no parents");
	    	   return;
	       }
	       if (logger.isDebugEnabled()) logger.debug(_pfix + "genParent(" + oh.toString() + ").1 has parents=" + it.size());
		// A single parent is added with no publisher or scope test.
		if ( it.size() == 1 )
			cmap.add(it.nextObject());
		else{
			// Example: parents A (the publisher), B and C, with only B under the publisher. cmap
			// then gets A, then B, then C.
			HashSet<DSHandle> remainingParents = new HashSet<>();		
			while( it.hasNext() ) {
			 	DSObject o = it.nextObject();
				if ( o.getHandle().equals(publisher.getHandle())) {
					if (logger.isDebugEnabled()) logger.debug(_pfix + "  (Adding parent first to cmap)");
					cmap.add(o);
				}
				else remainingParents.add(o.getHandle());
			}

			// The scope test reuses the session's container link types with depth argument 0 and
			// returns handles. These are turned into objects through makeEmptyObject, not fetched
			// again.
			List parentsInScope = dssession.isDestinationFrom(remainingParents, dssession.getContainerLinkTypes(), 0/*depth*/, publisher.getHandle());			
			for(Iterator itr = parentsInScope.iterator(); itr.hasNext();) {
				DSHandle h = (DSHandle)itr.next();
				DSObject nextObj = dssession.makeEmptyObject(h);
				if (logger.isDebugEnabled()) logger.debug(_pfix + "  parent in scope is " + nextObj.getHandle().toString());				
				cmap.add(nextObj);
				remainingParents.remove(h);				
			}
			// Parents outside scope are added as originally fetched, in iterator order; reset()
			// rewinds the iterator used in the first pass.
			if ( remainingParents.size()>0 ) {
				it.reset();
				while( it.hasNext() ) {
					DSObject o = it.nextObject();
					if ( remainingParents.contains(o.getHandle()) ) {
						if (logger.isDebugEnabled()) logger.debug(_pfix + "  parent is " + o.getHandle().toString());			
						cmap.add(o);
					}
				}
			}
		}
      }
      else  {
	if (logger.isDebugEnabled()) logger.debug(_pfix + "genParent(" + oh.toString() + ").2 has parents=" + it.size());
	// Each entry container is followed straight away by its own parents, so cmap holds both
	// levels.
	while( it.hasNext() ) {
	  DSObject o = it.nextObject();
	  if (logger.isDebugEnabled()) logger.debug(_pfix + "  entry object's parent is " + o.getHandle().toString());
	  cmap.add(o);
	  DSObjectIterator ito = o.getParents(osel);
	  while( ito.hasNext() ) {
	    DSObject o1 = ito.nextObject();
	    if (logger.isDebugEnabled()) logger.debug(_pfix + "  entry object's parent.2 is" + o1.getHandle().toString());
	    cmap.add(o1);
	  }
	}
      }

    } catch (DSException dexp) {
		utils.setLastException (dexp);
    	if (logger.isTraceEnabled()) logger.warn(_pfix + "genParent(" + oh.toString() + ") caught " + dexp.toString());
    	return;
    }
  }


  private Element genDSObject(DSHandle oh) {
    return genDSObject(oh, null);
  }

  /**
   * Loads the object with all properties; a failed lookup returns null, and callers skip that
   * element.
   */
  private Element genDSObject(DSHandle oh, String[] cps) {
    try {
      DSObject obj = dssession.getObject(oh, osel);
      return genDSObject(obj, cps);
    } catch (DSException dexp) {
		utils.setLastException (dexp);
      if (logger.isTraceEnabled()) logger.warn(_pfix + "genDSObject() caught " + dexp.toString());
    }

    return null;
  }

  private Element genDSObject(DSObject obj) {
    return genDSObject(obj, null);
  }

  /**
   * The element tag is the handle's class name. classname repeats it, and baseclassname is left
   * off when the class lookup fails. props, when not null, limits which properties genProperties
   * writes.
   */
  private Element genDSObject(DSObject obj, String[] props) {

    boolean b_sobj = false;

    try {
      // A failed type check counts as not being a subscription, so no owner or subscriber data is
      // added.
      b_sobj = (obj.isTypeOf("Subscription"));
    }catch (Exception exp) {
		utils.setLastException (exp);
      b_sobj = false;
    }

    String ohs = obj.getHandle().toString();
    String tag = obj.getHandle().getClassName();
    if (logger.isDebugEnabled()) logger.debug(_pfix + "genDSObject() " + ohs + " is " + tag);

    Element element = new Element(tag);
    try{
    	element.setAttribute("baseclassname", obj.getDSClass().getOriginalClassName());
    } catch (com.cymelia.docushare.DSException dexp) {
		utils.setLastException (dexp);
		if (logger.isTraceEnabled()) logger.trace(_pfix + "genDSObject() failed on getOriginalClassName " + ohs );
	}
    element.setAttribute("classname", obj.getHandle().getClassName());

    element.addContent("\n");
    element.addContent(new Element("handle").addContent(ohs));
    element.addContent("\n");

    // The URL is left out when it cannot be computed, because genURL is called with rtn false.
    Element url = genURL(obj.getHandle(), "url", false);
    if (url != null) {
      element.addContent(url);
      element.addContent("\n");
    }

    element.addContent(genProperties(obj, props));

    if ( b_sobj ) {
      addSubscriptionInfo(element, (DSSubscription)obj);
    }

    return element;
  }


  /**
   * Adds the owner, source and subscribers of the subscription to element.
   */
  private void addSubscriptionInfo(Element element, DSSubscription sobj) {

    Object tobj = null;
    if ( logger.isDebugEnabled() )
      logger.debug(_pfix+"genSubscription() sobj="+sobj.getHandle().toString());

    try {
          // Any exception stops the rest of this method, so the owner or source may be present
          // while subscribers are missing. Elements already added stay in place.
          element.addContent(genUser((DSUser)sobj.getOwner(osel), "owner"));
          element.addContent("\n");

          // This local publisher is loaded with all properties, unlike the constructor's field,
          // and is written in full under source.
          DSObject publisher = sobj.getPublisher(osel);
          Element source = new Element("source");
          source.addContent(genDSObject(publisher));
          element.addContent(source);
          element.addContent("\n");

    	  // subscribers
    	  Element subscribers = new Element("subscribers");
    	  DSObjectIterator it = sobj.getRecipients(usel);
	  if (logger.isTraceEnabled()) logger.trace(_pfix+"genSubscription() recipients.sz="+it.size());
	  DSObject o;
    	  for(;it.hasNext() ;) {
    	 	o = it.nextObject();
    		// Users become subscriber elements, and groups become Group elements listing their
    		// members. Other recipient types are only logged at debug level.
    		if ( o.isTypeOf("User")) {
    			subscribers.addContent(genUser((DSUser)o, "subscriber"));
    			subscribers.addContent("\n");
        }
        else if ( o.isTypeOf("Group")) {
            subscribers.addContent(expandGroup((DSGroup)o));
            subscribers.addContent("\n");
        }
		else if ( logger.isDebugEnabled() )
		  logger.debug(_pfix+"genSubscription() ***ERROR** not user or group="+o.getHandle());

      }

        // This sits after the recipient loop, so the subscribers element is added once, holding
        // every recipient.
        element.addContent(subscribers);
        element.addContent("\n");

    }
    catch (Exception e) {
      utils.setLastException (e);
	 logger.error(_pfix+"genSubscription() caught "+e.toString() + ",element=" + element, e);
    }

    return;
  }

  private Element genEmitter(DSEventObj evt) {
    // Builds an emitter element from the event's principal. Null is returned only when the lookup
    // throws a DSException.
    DSHandle uh = evt.getPrincipal();
    DSUser uobj = null;
    try {
      uobj = (DSUser)dssession.getObject(uh, usel);
    	return genUser(uobj, "emitter");
    } catch (DSException dexp) {
		utils.setLastException (dexp);
      if (logger.isTraceEnabled()) logger.warn(_pfix + "genEmitter() not found - " +
	(uh ==null?dexp.toString():uh.toString()), dexp);
    }

    return null;
  }

  /**
   * rtn chooses the fallback when the reference URL cannot be built: true writes the raw handle
   * string as the tag's text, false returns null.
   */
  private Element genURL(DSHandle h, String tag, boolean rtn) {

    try {
      return new Element(tag).addContent(utils.getRefURL(h));
    } catch (DSException dexp) {
		utils.setLastException (dexp);
      if (logger.isTraceEnabled()) logger.warn(_pfix + "genURL() caught " + dexp.toString(), dexp);

      if ( rtn ) {
	return new Element(tag).addContent(h.toString());
      }
    }

    return null;
  }

  private Element genProperties(DSObject obj, String[] cps) {

    Element element = new Element("props");
    element.addContent("\n");
    String key = "";
    String val = "";
    // A null cps means every visible property. Otherwise only visible properties whose names are
    // in cps are written. For example, cps {"title"} on a document writes only its title.
    boolean _subset = (cps!=null);

     try {
      DSPropDesc[] prop = obj.getPropDescs();

      Set pChg = new HashSet();
      if ( _subset ) {
	for( int i=0; i<cps.length; i++ ) {
	  pChg.add(cps[i]);
	}
      }

      for (int i=0; i<prop.length; i++) {
        DSPropDesc desc = prop[i];
        if (desc.isVisible()) {
        	String name = desc.getName();
          if ( !_subset || pChg.contains(name) ) {
            Object x = obj.get(name);
            if (x != null) {
              // A multi-valued property is written as one element per value, all with the same
              // name, in array order.
              if ( !(desc.isMultiValued()) ) {
                addProp(element, desc, x);
              }
              else {
                Object[] list = (Object[]) x;
                for (int j=0; j<list.length; j++) {
                  addProp(element, desc, list[j]);
                }
              }
            }
          }
        }
      }
    }
    catch (Exception exp) {
		utils.setLastException (exp);
      if (logger.isTraceEnabled()) logger.warn(
	_pfix + "genProperties(" + obj.getHandle() + "." + key + "." + val + ") caught " + exp.toString(), exp);
    }

    return element;
  }

  void addProp(Element element, DSPropDesc desc, Object x) {
    String xStr = EmailUtil.toString(x);
    // Values whose string form is empty are dropped, so a property with an empty value gets no
    // element.
    if (xStr.length()==0) return;

    // Type 21 values hold subscription filter XML.
    if (desc.getType() == DSPropTypes.XML) {
      // If parsing fails, parseXML returns null and the property is left out. Filter elements get
      // no newline after them, unlike plain properties.
      Document xmlDocument = parseXML(xStr);
      if (xmlDocument != null) {
	Element filter = new Element("DSSubscription_Filter_");
	filter.addContent(xmlDocument.detachRootElement());
        element.addContent(filter);
      }
    }
    else {
      element.addContent(new Element(desc.getName()).addContent(xStr));
      element.addContent("\n");
    }
  }

  /**
   * Writes handle, URL and all visible properties under the given tag. rtn is true, so the handle
   * string stands in for a missing URL. An exception keeps whatever was added so far.
   */
  private Element genUser(DSUser obj, String tag) {

    Element element = new Element(tag);
    try {
      element.addContent(new Element("handle").setText(obj.getHandle().toString()));
      element.addContent("\n");
      element.addContent(genURL(obj.getHandle(), "url", true));
      element.addContent(genProperties(obj, null));
    } catch (Exception exp) {
		utils.setLastException (exp);
      if (logger.isTraceEnabled()) logger.warn(_pfix + "genUser(" + obj.getHandle() + ") caught " + exp.toString(), exp);
    }

    return element;
  }

  private Element expandGroup(DSGroup obj) {

    if (logger.isTraceEnabled()) logger.trace(_pfix + "expandGroup() group=" + obj.getHandle());

    Element element = new Element("Group");
    element.addContent(new Element("handle").setText(obj.getHandle().toString()));
    element.addContent("\n");

    Element url = genURL(obj.getHandle(), "url", false);
    if (url != null) {
      element.addContent(url);
      element.addContent("\n");
    }
    element.addContent(genProperties(obj, null));


    try {
      // A fresh set per top-level group, so duplicates are removed within one group's expansion
      // only, not across several recipient groups.
      addGroupMembers(element, obj, new HashSet());
    } catch (Exception exp) {
		utils.setLastException (exp);
      if (logger.isTraceEnabled()) logger.warn(_pfix + "expandGroup(" + obj.getHandle() + ") caught " + exp.toString());
    }

    return element;
  }

  /**
   * Add Members of a group to the jdom element.
   * Handles users and nested groups; gmap keeps each member from being added twice.
   */
  private void addGroupMembers(Element element, DSGroup obj, Set gmap) throws DSException {

    DSObjectIterator it = obj.getMembers(usel);
    DSObject o;

    while ( it.hasNext()) {
      o = it.nextObject();
      if ( o.isTypeOf("User")) {
        // gmap.add returns false for a member already added, so a user reached through two nested
        // groups is written once.
        if ( gmap.add(o) ) {
          element.addContent(genUser((DSUser)o, "member"));
        }
      }
      else if ( o.isTypeOf("Group")) {
        // A group already in gmap is not entered again, which also stops the recursion when groups
        // contain each other. Nested groups produce no element of their own; their users are
        // flattened into the outer Group.
        if ( gmap.add(o) ) {
          addGroupMembers(element, (DSGroup)o, gmap);
        }
      }
    }
  }


  private Element genEventHistory(DSEventObj evt) {
    Element element = new Element("event_history");
    // The content-rule client data is expected to be a Set of Strings. When it is null,
    // event_history is left empty.
    Set bag = (Set)evt.getContentRuleClientData();
    if ( bag != null ) {
      Iterator i = bag.iterator();
      String history = null;
      // Joins the entries with commas in the set's iteration order, for example {"a","b"} gives
      // "a,b" or "b,a".
      for ( String s; i.hasNext(); ) {
	s = (String)i.next();
	if ( history == null )
	  history = s;
	 else
	 history += ","+s;
      }

    if (logger.isDebugEnabled()) logger.debug("history = " + history);
    element.addContent(new Text(history));
    }

    return element;
  }

  private Element genEventType(DSEventObj evt) {
    int type = evt.getType();
    Element element = new Element("event_type");

    // The numeric type is always written; name comes from the custom event type for this one code
    // and from DSEventObj.parseType otherwise.
    element.addContent(new Element("value").addContent(String.valueOf(type)));

    	if (type == 33554432)
    		element.addContent(new Element("name").addContent(((DSCustomEvent)evt).getCustomEventType()));
    else	
    		element.addContent(new Element("name").addContent(DSEventObj.parseType(type)));

    // For this type code the event is cast to DSLinkEvent and its link types are added.
    if ( type == 2048) {
      element.addContent(getLinkType(evt));
    }

    return element;
  }

  private Element genEventTime(DSEventObj evt) {
    long t = evt.getTimestamp();
    Date date = new Date(t);

    Element element = new Element("event_time");

    // The same instant in three forms: epoch milliseconds, Date.toGMTString(), and a pattern that
    // uses the JVM default time zone with the zone name right after the seconds.
    element.addContent(new Element("value").addContent(Long.toString(t)));
    element.addContent( new Element( "GMTtime").addContent(date.toGMTString()) );
    element.addContent( new Element( "dateTime").addContent(
				    (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz"))
				    .format(date)));

    return element;
  }

  private Element getLinkType(DSEventObj evt) {
       Element element = new Element("linktypes");
       String [] ltypes = ((DSLinkEvent)evt).getLinkTypes();
       // One link type is written as it is. Several are each followed by a space, for example
       // {"a","b"} gives "a b ".
       if (ltypes.length == 1)
          element.addContent(ltypes[0]);
      else {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < ltypes.length;i++) {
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
     // Serializes only when trace logging is on, so nothing is built otherwise.
     if (logger.isTraceEnabled()) logger.trace(serializeXML(getXml()));
  }

  private String serializeXML(Document document) {
    XMLOutputter outputter = null;
    // Raw format, so no indentation is added; the newline text nodes put in during generation
    // provide the line breaks, and the XML declaration is left out.
    Format format = Format.getRawFormat();
    format.setLineSeparator("\n");
    format.setOmitDeclaration(true);
    outputter = new XMLOutputter(format);
    return outputter.outputString(document);
  }

  /**
   * Parses property XML from a string; external general and parameter entities and external DTD
   * loading are switched off before building. On a parse or I/O error, the exception is recorded
   * and logged, and null is returned.
   */
  private Document parseXML(String xmlString) {
    try {
      SAXBuilder builder = new SAXBuilder();
      // Do not resolve external entities or DTDs.
      builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
      builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      Document document = builder.build(new StringReader(xmlString));
      return document;
    } catch (JDOMException je) {
		utils.setLastException (je);
      logger.error(_pfix + "WrkflowDataImpl: illegal xml " + xmlString, je);
      return null;
    } catch (IOException ioe) {
       utils.setLastException (ioe);
       logger.error(_pfix + "WrkflowDataImpl: IOException " + xmlString, ioe);
       return null;
    }
  }

  public static void main(String[] args) {
  }
}
