/*
 * Builds the JDOM XML that describes a repository event and the subscription it matched, for use
 * by subscription notifications. The constructor, or either genXmlEvent method, builds an event
 * element with these children: event type, time, history, emitter, targeted objects, their parents
 * and ancestors, and, for custom events, parameters and subtype. genXmlSubscription renders the
 * subscription with its owner, source and expanded subscribers. Every object element comes from
 * genDSObject, which loads the object through a new session and adds its handle, URL and visible
 * properties. The user domain held in domain feeds every URL, so it is set before any element is
 * built, and the results are kept in an XMLData holder.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSChangeUserEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSCustomEventCustomData;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSLoginEvent;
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
import com.cymelia.docushare.subscription.XMLData;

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
 * One instance serves one event: domain, primobj and subobjs are per-event state read by the
 * generator methods, and _xdata collects what they produce.
 */
public class XMLDataImpl {
    static final String EVENT_NAMESPACE = "";

    private static final String classname = "XMLDataImpl";
    /**
     * All three selection sets request every property; sel is the same object as osel and is used
     * where a version, document, wiki or weblog is reached through another object.
     */
    private final DSSelectSet usel = DSSelectSet.ALL_PROPERTIES;
    private final DSSelectSet osel = DSSelectSet.ALL_PROPERTIES;
    private final DSSelectSet sel = osel;

    private Logger _dscLog = SubscriptionSVC._dscLog;
    /**
     * Prefix put in front of this class's log messages so they can be picked out in the shared
     * subscription log.
     */
    private static String _pfix = "+xdi+";

    /**
     * Holder for the generated event and subscription elements; getXml and list read the combined
     * document from it.
     */
    private XMLData     _xdata = new XMLData();
    /**
     * Domain of the event's principal, passed to SubscriptionConstants.getRefURL for every url
     * element; it stays empty when the principal's user cannot be found in the cache.
     */
    private String      domain = "";
    /**
     * Primary object and its subordinate set, read only by the single-primary genEvent path; the
     * map-driven genXmlEvent takes its primaries and subordinates from its map instead.
     */
    private DSObject    primobj = null;
    private Set         subobjs = null;

    /**
     * Builds both parts at once: primobj and subobjs are stored and domain is looked up first
     * because event generation reads them, and the subscription is rendered after the event.
     */
    public XMLDataImpl(DSEventObj evt, DSSubscription sobj, DSObject po, Set subos) {
        if( SubscriptionUtil.isTraceEnabled(_dscLog) ) 
            _dscLog.trace( "generate XmlEvent and XmlSubs data part." );
        primobj = po;
        subobjs = subos;
        // The principal's user object comes from the shared uhUO cache; a missing entry or a
        // non-user value throws inside the try, is logged, and leaves domain unchanged.
        Object uo = SubscriptionUtil.uhUO.get(evt.getPrincipal());
        try {
            domain = ((DSUser)uo).getDomain();
        }
        catch(Exception exp) {
            _dscLog.warn("XMLDataImpl.constructor caught "+exp.toString());
        }
        _xdata.setEvent( genXmlEvent(evt) );
        if (SubscriptionUtil.isDebugEnabled(_dscLog)) {
            _dscLog.debug(_pfix + "xmlEvent-" + _xdata.getEventXml());
        }
        _xdata.setSubscription( genXmlSubscription(sobj) );
        if (SubscriptionUtil.isDebugEnabled(_dscLog)) {
            _dscLog.debug(_pfix + "xmlSubs.users-" + _xdata.getSubsXml());
        }
    }
    /**
     * Multi-primary variant: m maps the key contentrule_primary_objects to a map whose values are
     * the primary objects, and maps each primary's handle to the Set of its subordinates. Each
     * primary gets its own targeted_objects element, while parents and ancestors from all
     * primaries are gathered into one shared list each and emitted once at the end. The finished
     * element is also stored in _xdata.
     */
    public Element genXmlEvent( DSEventObj evt, Map m ) {
        // domain is refreshed from this event's principal, so URLs built in this call use its
        // domain; a failed lookup keeps the previous value.
        Object uo = SubscriptionUtil.uhUO.get(evt.getPrincipal());
        try {
            domain = ((DSUser)uo).getDomain();
        }
        catch(Exception exp) {
            _dscLog.warn("XMLDataImpl.constructor caught "+exp.toString());
        }

        Element element = new Element( "event" , EVENT_NAMESPACE );
        element.addContent("\n");

        //Sub-element1: event_type
        element.addContent(genEventType(evt));
        element.addContent("\n");
        //Sub-element2: event_time
        element.addContent(genEventTime(evt));
        element.addContent("\n");
        //Sub-element: event history
        element.addContent(genEventHistory(evt));
        element.addContent("\n");
        //Sub-element3: event emitter
        Element emitter = genEmitter(evt);
        if( emitter != null )
            element.addContent(emitter);
        element.addContent("\n");
        //Sub-element4: event targeted_object.

        Map ps = (Map) m.get("contentrule_primary_objects");
        // Without the primary map the partly built element is dropped and null is returned,
        // leaving _xdata untouched.
        if(  ps == null ) {
            _dscLog.warn( _pfix + "genXmlEvent() **xmlData**WARN** NULL primary!!!");
            return null;
        }
        Iterator its = ps.values().iterator();
        // map1 collects direct parents and mapAll the remaining ancestors across every primary,
        // both filled by populateParents inside genObjects.
        ArrayList map1 = new ArrayList();
        ArrayList mapAll = new ArrayList();

        // An exception from one primary ends the loop; primaries already written stay in the
        // element and the parents collected so far are still emitted.
        try {
            while( its.hasNext() ) {
                DSObject po = (DSObject)its.next();
                _dscLog.debug( _pfix 
                            + "genXmlEvent() **xmlData** generate primary="
                            + po.getHandle() );
                Set sos = (Set)m.get( po.getHandle() );
                element.addContent( genObjects( evt, map1, mapAll, po, sos ) );
                element.addContent("\n");
            }
        }
        catch( Exception exp ) {
            exp.printStackTrace();
            _dscLog.error("genXmlEvent() ***xmlData*** caught "+exp.toString());
        }

        //Sub-element4: event parents.

        _dscLog.trace( _pfix 
                            + "genXmlEvent() **xmlData** before genParents(parents)"
                             );
        // Parents and ancestors are rendered only after every primary has added to the shared
        // lists.
        element.addContent( genParents(map1, "parents") );
        element.addContent("\n");

        element.addContent( genParents(mapAll, "ancestors") );
        element.addContent("\n");

        if( evt instanceof DSCustomEvent ) {
            //sub-element4: event parameters:
            element.addContent( genParameters((DSCustomEvent)evt) );
            element.addContent("\n");

            element.addContent( genSubTypes((DSCustomEvent)evt) );
            element.addContent("\n");
        }
        element.addContent("\n");
        _xdata.setEvent(element);
        return element;
    }
    /**
     * With this constructor primobj and subobjs stay null and domain stays empty until
     * genXmlEvent(evt, m) sets it from the event's principal.
     */
    public XMLDataImpl() {
    }
    /**
     * Returns the document that XMLData assembles from the event and subscription elements last
     * set on it.
     */
    Document getXml() {
        return _xdata.getXml();
    }
    /**
     * Unlike the two-argument form, this uses the primobj and subobjs fields and does not store
     * the result in _xdata.
     */
    public Element genXmlEvent( DSEventObj evt ) {
        return genEvent(evt);
    }
    /**
     * A subscription is rendered like any other object; genDSObject adds owner, source and
     * subscribers because its type is Subscription.
     */
    public Element genXmlSubscription(DSSubscription sobj ) {
        return genDSObject(sobj);
    }

    /**
     * Child order is fixed: type, time, history, emitter (left out when the principal cannot be
     * loaded), targeted objects, parents, ancestors, then parameters and subtype for custom
     * events. The newline text nodes between children only format the output.
     */
    private Element genEvent( DSEventObj evt ) {
        Element element = new Element( "event" , EVENT_NAMESPACE );
        element.addContent("\n");

        //Sub-element1: event_type
        element.addContent(genEventType(evt));
        element.addContent("\n");
        //Sub-element2: event_time
        element.addContent(genEventTime(evt));
        element.addContent("\n");
        //Sub-element: event history
        element.addContent(genEventHistory(evt));
        element.addContent("\n");
        //Sub-element3: event emitter
        Element emitter = genEmitter(evt);
        if( emitter != null )
            element.addContent(emitter);
        element.addContent("\n");
        //Sub-element4: event targeted_object.
        ArrayList cmap = new ArrayList();
        ArrayList amap = new ArrayList();
        element.addContent( genObjects( evt, cmap, amap, primobj, subobjs ) );
        element.addContent("\n");

        //Sub-element4: event parents.
        element.addContent( genParents(cmap, "parents") );
        element.addContent("\n");

        element.addContent( genParents(amap, "ancestors") );
        element.addContent("\n");

        if( evt instanceof DSCustomEvent ) {
            //sub-element4: event parameters:
            element.addContent( genParameters((DSCustomEvent)evt) );
            element.addContent("\n");

            element.addContent( genSubTypes((DSCustomEvent)evt) );
            element.addContent("\n");
        }
        element.addContent("\n");
        return element;
    }

    /*
        <ApplicationEventParameters>
            <parameter>
                <name>xyz</name>
                <value>1234</value>
            </parameter>
        </ApplicationEventParameters>
    */
    private Element genParameters( DSCustomEvent evt ) {
        DSCustomEventCustomData data =  null;
        data = (DSCustomEventCustomData)evt.getCustomData();
        Element element = new Element("ApplicationEventParameters");
        element.addContent("\n");
        String[] names = (data == null) ? null : data.getNames();
        if( data != null ) 
            for( int i = 0; i < names.length; i++ ) {
                Element param = new Element("parameter");
                param.addContent("\n");

                Element name = new Element("name");
                param.addContent(name);
                param.addContent("\n");
                name.addContent(names[i]);

                Element val = new Element("value");
                param.addContent(val);

                Object value = data.getValue(names[i]);
                if( value instanceof String )
                    val.addContent((String)value);
                else if (value != null) {
                    _dscLog.error("Non String parameter found name [ "+names[i]+"] = "+value);
                    // Non-string values are written by their toString form; a null value leaves
                    // the value element empty.
                    val.addContent(value.toString());
                }

                param.addContent("\n");

                element.addContent(param);
            }

        return element;
    }
    /*
    <SUbEventType>custom type</SubEventType>
    */
    private Element genSubTypes( DSCustomEvent evt ) {
        Element element = new Element("SubEventType");
        String stype = evt.getCustomEventType();
        if( stype != null ) {
            element.addContent(stype);
        }

        return element;
    }
    /**
     * Writes the targeted object elements for one primary: objects at the same level as the
     * subordinates (entry nodes) come first, then the primary, then each subordinate in set order.
     * Handles already written are tracked in did and skipped, so a subordinate equal to the
     * primary appears once. Parents and ancestors of the primary and of each new subordinate are
     * appended to cmap and amap for the caller.
     */
    private Element genObjects( DSEventObj evt, Collection cmap, Collection amap, DSObject po, Set subobjs ) {

        HashSet did = new HashSet();
        if( SubscriptionUtil.isDebugEnabled(_dscLog) ) 
            _dscLog.debug( _pfix+"genObjects() po="+po.getHandle());
        Element element = new Element("targeted_objects" , EVENT_NAMESPACE );
        element.addContent("\n");
        DSHandle[] ohs = null;
        // The array has one slot per set entry; an entry that cannot be turned into a handle
        // leaves its slot null while i still advances, so later entries keep their positions.
        DSHandle[] subohs = new DSHandle[(subobjs==null)?0:subobjs.size()];

        if( subobjs != null ) {
            Iterator it = subobjs.iterator();
            int i = 0;
            Object tmp = null;

            while( it.hasNext() ) {
                try {
                    tmp = it.next();
                    if( SubscriptionUtil.isDebugEnabled(_dscLog) ) 
                        _dscLog.debug( _pfix
                                        +"genObjects() set subordinate="
                                       +tmp.toString());
                    // Entries may be handles already or any object whose string form parses as a
                    // handle.
                    if( tmp instanceof DSHandle )
                        subohs[i] = (DSHandle)tmp;
                    else
                        subohs[i] = new DSHandle(tmp.toString());
                }
                catch( Exception exp ) {
                    if( _dscLog.isDebugEnabled() )
                        exp.printStackTrace();
                    if( SubscriptionUtil.isDebugEnabled(_dscLog) ) 
                        _dscLog.debug("genObjects("+po.getHandle()
                                +") for subordinate["+i+"]="
                                +tmp.toString()
                                +", caught "+exp.toString());
                }
                i++;
            }
        }

        // Only a property-change object event narrows the output: cps then holds the changed
        // property names, and the primary and subordinates list just those properties, while entry
        // nodes and parents always get every visible property.
        String[] cps = null;
        if( evt instanceof DSObjectEvent ) {
            if( evt.getType() == DSEventObj.OBJECT_PROP_CHANGED ) {
                cps = ((DSObjectEvent)evt).getPropertyNames();
                SubscriptionUtil.listArray(cps, "***genObjProps***"+po.getHandle()+", props=");
            }
            ohs = new DSHandle[] { po.getHandle() };
        }
        else 
        if( evt instanceof DSDocumentEvent ) {
            ohs = new DSHandle[] { ((DSDocumentEvent)evt).getDocumentHandle() };
        }
        else 
        if( evt instanceof DSLinkEvent ) {
            ohs = ((DSLinkEvent)evt).getDestinationHandles();
        } 
        else 
        if( evt instanceof DSChangeUserEvent ) {
            ohs = new DSHandle[] { ((DSChangeUserEvent)evt).getFromUser(), 
                ((DSChangeUserEvent)evt).getToUser() };
        }
        else 
        if( evt instanceof DSDeleteEvent ) {
            ohs = new DSHandle[] { };
        }
        else 
        if( evt instanceof DSCustomEvent ) {
            ohs = ((DSCustomEvent)evt).getHandles();
        }
        else 
        if( evt instanceof DSLoginEvent ) {
            ohs = new DSHandle[] { };
        }
        else {
            ohs = new DSHandle[] { };
        }
        if( SubscriptionUtil.isDebugEnabled(_dscLog) )
            _dscLog.debug( _pfix+"genObjects() for po="+po.getHandle());

        //generate the seqence of entry object, parents, subordinates, targeted object.
        HashMap evs = new HashMap();
        List lstObjs = new LinkedList();
        evs.put( po.getHandle(), po );
        did.add( po.getHandle() );
        // The primary's element is built now but appended only after the entry nodes.
        Element e0 = genDSObject( po, cps );
        if( e0 != null )
            lstObjs.add( e0 );
        populateParents( cmap, amap, po.getHandle() );

        // populateEntryNodes runs before the did check, so entry nodes are still gathered for a
        // subordinate that was already written.
        for( int i = 0; i < subohs.length; i++) {
            populateEntryNodes(evs, subohs[i]);
            if( did.contains(subohs[i]) )
                continue;
            if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                _dscLog.debug( _pfix+"genObjects() process subordinate= "+subohs[i]);
            did.add( subohs[i] );
            Element el = genDSObject( subohs[i], cps );
            if( el != null )
                lstObjs.add( el );
            populateParents( cmap, amap, subohs[i] );
        }
        // Entry nodes not already written as the primary or a subordinate are appended first, with
        // all their properties; HashMap iteration order decides their sequence.
        Iterator its = evs.entrySet().iterator();
        while( its.hasNext() ) {
            Map.Entry it = (Map.Entry)its.next();
            Object key = it.getKey();
            if( did.contains(key) ) 
                continue;
            did.add( key );
            Element el = genDSObject( (DSObject)it.getValue() );
            if( el != null )
                element.addContent( el );
        }
        // Then the primary and subordinate elements follow in the order they were built.
        Iterator it = lstObjs.iterator();
        while( it.hasNext() ) {
            Object o1 = it.next();
            if( did.contains(o1) ) 
                continue;
            did.add( o1 );
            element.addContent( (Element)o1 );
        }

        return element;
    }
    /**
     * Users, groups and subscriptions get no parents or ancestors; if the type check throws, the
     * object is skipped as well.
     */
    private boolean canSkip( DSObject obj ) {
        try {
            if( obj.isTypeOf("User")||obj.isTypeOf("Group")||obj.isTypeOf("Subscription") )
                return true;
            else 
                return false;
        }
        catch(Exception e) {
            return true;
        }
    }

    /**
     * Renders each collected object as a full element under tag; the collection can hold the same
     * object more than once, since callers append parents for every primary and subordinate.
     */
    private Element genParents( Collection cmap, String tag ) {
        Element element = new Element( tag , EVENT_NAMESPACE );
        Iterator it = cmap.iterator();

        if( SubscriptionUtil.isDebugEnabled(_dscLog) )
            _dscLog.debug( _pfix+"genParents() has "+tag+"="+cmap.size());
        while( it.hasNext() ) {
            DSObject o = (DSObject)it.next();
            Element el = genDSObject(o);
            if( el != null )
                element.addContent( el );
        }
        return element;
    }

    /*
     * for Xml cretion, a entry object should be associated with
     * versions for document, events for event or conversation
     * for bulletin. Ex, event update to event, then its calendar
     * should also show to subscribers. So, here find the same level
     * of objects as event to generate in XML
    */
    private void populateEntryNodes( Map m, DSHandle h ) {
        if (SubscriptionUtil.isTraceEnabled(_dscLog)) {
            _dscLog.trace(_pfix + "getEntryNodes() start.");
        }
        try {
            // The object is loaded through a new session before the membership test below.
            DSObject obj = SubscriptionSVC.createSession().getObject(h,osel);
            DSObjectIterator it = null;
            // A handle already in m, such as the primary's or a container found earlier, adds
            // nothing more.
            if( m.containsKey(h) ) {
                if( SubscriptionUtil.isDebugEnabled(_dscLog) ) 
                    _dscLog.debug(_pfix+"getEntryNodes("+h+") process before , skip process now....");
                return;
            }

            Object o = null;
            if( obj.isTypeOf("Bulletin") )  
                it = ((DSBulletin)obj).getBulletinBoards(osel);
            else
            if( obj.isTypeOf("Event") )  
                it = ((DSEvent)obj).getCalendars(osel);
            else 
            if( obj.isTypeOf("Version") )  
                o = ((DSVersion)obj).getDocument(sel);
            else 
            if( obj.isTypeOf("Rendition") )
                o = ((DSRendition)obj).getVersion(sel).getDocument(sel);
            else
            if( obj.isTypeOf("WikiPage") ) {
                o = ((DSWikiPage)obj).getWiki(sel);
                if (SubscriptionUtil.isDebugEnabled(_dscLog) && SubscriptionSVC.getTestTag("test.AR13175")) {
                    _dscLog.debug("***AR13175***populateEntryNodes.getWiki return " + (o==null?" null- FAILED!!!!":" non_null- OK!!!!") );
                }
            }
            else
            if( obj.isTypeOf("WeblogEntry") ) {
                o = ((DSWeblogEntry)obj).getWeblog(sel);
                if (SubscriptionUtil.isDebugEnabled(_dscLog) && SubscriptionSVC.getTestTag("test.AR13175")) {
                    _dscLog.debug("***AR13175***populateEntryNodes.getWeblog return " + (o==null?" null- FAILED!!!!":" non_null- OK!!!!") );
                }
            }
            // Single containers and iterated ones are both keyed by handle, so a container shared
            // by several subordinates is stored only once.
            if( o != null ) 
                m.put( ((DSObject)o).getHandle(), o);
            if( it != null ) {
                while( it.hasNext() ) {
                    DSObject o1 = it.nextObject();
                    m.put( o1.getHandle(), o1 );
                }
            }
        }
        catch( Exception exp ) {
            if (_dscLog.isTraceEnabled()) {
                exp.printStackTrace();
                _dscLog.trace(_pfix + "getEntryNodes("+h+")**ERROR** caught " + exp.toString());
            }
        }
    }
    //for eentObj, parents are version, calendar and wiki, weblog 
    //for objectevent, it is it`s parent
    private void populateParents( Collection cmap, Collection amap, DSHandle oh ) {
        try {
            if (SubscriptionUtil.isTraceEnabled(_dscLog)) {
                _dscLog.trace(_pfix + "populateParents() start.");
            }
            DSObjectIterator it = null, itA = null;
            DSObject obj = SubscriptionSVC.createSession().getObject(oh,osel);
            // Skipped objects contribute neither parents nor ancestors.
            if( canSkip(obj) )
                return;
            //populate its source
            Set dlinks = (HashSet)SubscriptionUtil._cdlTypes.get(obj.getDSClass().getName());
            itA = obj.getSources( (String[])dlinks.toArray(new String[]{}), true, osel );
            Set anc = new HashSet();
            while( itA.hasNext() ) {
                DSObject a = itA.nextObject();
                    anc.add( a );
                _dscLog.trace( _pfix
                            + "populateParents("+obj.getHandle()
                            +") ancesetor="+a.getHandle());
            }
            if( obj.isTypeOf("Bulletin") )  
                it = ((DSBulletin)obj).getBulletinBoards(osel);
            else
            if( obj.isTypeOf("Event") )  
                it = ((DSEvent)obj).getCalendars(osel);
            else 
            if( obj.isTypeOf("Version") )  
                it = ((DSVersion)obj).getDocument(sel).getParents(osel);
            else 
            if( obj.isTypeOf("Rendition") )
                it = ((DSRendition)obj).getVersion(sel).getDocument(sel).getParents(osel);
            else
            if( obj.isTypeOf("WikiPage") )
                it = obj.getSources( new String[] { "wikiPage", "annotation" }, true, sel);
            else
            if( obj.isTypeOf("WeblogEntry") ) /* weblog */
                it = obj.getSources( new String[] { "weblog", "annotation" }, true, sel);

            //for objectEvent
            if( it == null ) {
                // Types without a container branch fall back to their own parents, and only those
                // already among the candidates become direct parents.
                it = obj.getParents(osel);
                if( it == null ) {
                    if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                        _dscLog.debug(_pfix+"genParent("+oh.toString()+") has no parents");
                    //is a "top" object
                }
                else {
                    if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                        _dscLog.debug(_pfix+"genParent("+oh.toString()+").1 has parents="+it.size());
                    while( it.hasNext() ) {
                        DSObject o = it.nextObject();
                        dispatch( o, cmap, anc );
                    }
                }
            }
            else {
                // Each container becomes a direct parent unconditionally; its own parents are
                // promoted from anc only when they were also found as sources.
                if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                    _dscLog.debug(_pfix+"genParent("+oh.toString()+").2 has parents="+it.size());
                while( it.hasNext() ) {
                    DSObject o = it.nextObject();
                    if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                        _dscLog.debug(_pfix+"  entry object's parent is "
                                    +o.getHandle().toString());
                    cmap.add(o);
                    DSObjectIterator ito = o.getParents(osel);
                    while( ito.hasNext() ) {
                        DSObject o1 = ito.nextObject();
                        dispatch( o1, cmap, anc );
                    }
                }
            }
            if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                _dscLog.debug( _pfix+" rest of ancestors="+anc.size());
            // Candidates never promoted are added as ancestors for this object.
            amap.addAll( anc );
        }
        catch(DSException dexp) {
            if ( SubscriptionUtil.isTraceEnabled(_dscLog) ) {
                _dscLog.warn(_pfix + "genParent(" + oh.toString() + ") caught " + dexp.toString());
            }
        }
    }
    /**
     * Promotes o to a direct parent only if it is in anc, removing it there so it is not also
     * listed as an ancestor; objects not in anc are dropped. Matching uses the objects' equals.
     */
    private void dispatch( DSObject o, Collection cmap, Collection anc ) {
            if( anc.remove(o) ) {
                if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                    _dscLog.debug("" +_pfix+" a level1="+o.getHandle());
                cmap.add(o);
            }
            else {
                if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                    _dscLog.debug(_pfix +" not a lvel1="+o.getHandle());
            }
    }

    private Element genDSObject(DSHandle oh) {
        return genDSObject(oh, null);
    }
    /**
     * Loads the object through a new session; a handle that cannot be loaded yields null, which
     * every caller checks before appending.
     */
    private Element genDSObject(DSHandle oh, String[] cps) {
        try {
            DSObject obj = SubscriptionSVC.createSession().getObject(oh,osel);
            return genDSObject(obj, cps);
        }
        catch( DSException dexp ) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.warn( _pfix+"genDSObject() caught "+dexp.toString() );
            return null;
        }
    }
    private Element genDSObject(DSObject obj) {
        return genDSObject(obj, null);
    }
    /**
     * Builds the element for one object, named after the class name in its handle, with classname
     * and baseclassname attributes, then handle, url and props children; a subscription also gets
     * owner, source and subscribers. props limits the listed properties as genProperties
     * describes.
     */
    private Element genDSObject(DSObject obj, String[] props) {
        boolean b_sobj = false;
        try {
            // A failed type check is treated as not a subscription.
            b_sobj = obj.isTypeOf("Subscription");
        }
        catch( Exception exp ) {
            b_sobj = false;
        }
        String ohs = obj.getHandle().toString();
        String tag = obj.getHandle().getClassName();
        if( SubscriptionUtil.isDebugEnabled(_dscLog) )
            _dscLog.debug( _pfix+"genDSObject() "+ohs+" is "+tag );
        Element element = new Element(tag);
        try {
            // baseclassname is left off when the class lookup fails; the element is still built.
            element.setAttribute( "baseclassname", obj.getDSClass().getOriginalClassName() );
        }
        catch(DSException dexp) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.trace(_pfix+"genDSObject() failed on getOriginalClassName "+ohs);
        }
        element.setAttribute( "classname", obj.getHandle().getClassName() );

        element.addContent("\n");
        element.addContent( new Element("handle").addContent(ohs) );
        element.addContent("\n");


        // rtn is false, so an object whose reference URL cannot be made gets no url child at all.
        Element url = genURL( obj.getHandle(), "url", false );
        if( url != null ) {
            element.addContent(url);
            element.addContent("\n");
        }

        element.addContent( genProperties(obj, props) );
        //test if it is a subscription
        if( b_sobj ) {
            addSubscriptionInfo( element, (DSSubscription)obj );
        }
        return element;
    }
    /**
     * Appends owner, source and subscribers children to a subscription element in that order. An
     * exception stops the remaining children, keeping those already appended.
     */
    private void addSubscriptionInfo( Element element, DSSubscription sobj ) {
        Object tobj = null;
        if( SubscriptionUtil.isDebugEnabled(_dscLog) )
            _dscLog.debug( _pfix+"genSubscription() sobj="+sobj.getHandle().toString() );
        try {
            element.addContent( genUser( (DSUser)(DSUser)sobj.getOwner(osel), "owner" ) );
            element.addContent("\n");
            

            // The source handle is looked up in SubscriptionImpl.subsMap by subscription handle;
            // with no entry, or one that cannot be loaded, the source element is still added but
            // left empty.
            DSHandle oh1 = (DSHandle)SubscriptionImpl.subsMap.get(sobj.getHandle());
                Element source = new Element("source");
                Element src = (oh1 == null) ? null : genDSObject(oh1);
                if( src != null )
                    source.addContent( src );
                element.addContent( source );
                element.addContent("\n");

            Element subscribers = new Element("subscribers" );
            // Recipients that are users become subscriber elements and groups become Group
            // elements with their members flattened; any other recipient is left out.
            DSObjectIterator it = sobj.getRecipients(usel);
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.trace(_pfix+"genSubscription() recipients.sz="+it.size() );
            while( it.hasNext() ) {
                DSObject o = it.nextObject();
                if( o.isTypeOf("User") ) {
                    subscribers.addContent( genUser( (DSUser)o, "subscriber" ) );
                    subscribers.addContent("\n");
                }
                else
                if( o.isTypeOf("Group") ) {
                    subscribers.addContent( expandGroup( (DSGroup)o ) );
                    subscribers.addContent("\n");
                }
                else
                if( SubscriptionUtil.isDebugEnabled(_dscLog) )
                    _dscLog.trace(_pfix+"genSubscription() ***ERROR** not user or group="+o.getHandle() );
            }
            element.addContent(subscribers);
            element.addContent("\n");
        }
        catch( Exception e ) {
            _dscLog.error( _pfix + "genSubscription() caught "+e.toString()+",element="+element, e );
        }
    }
    /**
     * Returns null when the principal cannot be loaded, and callers then omit the emitter element.
     */
    private Element genEmitter( DSEventObj evt ) {
        DSHandle uh = evt.getPrincipal();
        try {
            DSUser uobj = (DSUser)SubscriptionSVC.createSession().getObject(uh,usel);
            return genUser(uobj, "emitter");
        }
        catch( DSException dexp ) {
            if (SubscriptionUtil.isTraceEnabled(_dscLog))
                _dscLog.warn(_pfix + "genEmitter() not found - " + (uh == null ? dexp.toString() : uh.toString()), dexp);
        }
        return null;
    }

    /**
     * Wraps the reference URL for h, built with the current domain, in an element named tag. If
     * the URL cannot be made, rtn chooses between falling back to the handle's text and returning
     * null.
     */
    private Element genURL( DSHandle h, String tag, boolean rtn ) {
        try {
            return new Element(tag)
                    .addContent(SubscriptionConstants.getRefURL(h, domain));
        }
        catch( DSException dexp ) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.warn( _pfix+"genURL() caught "+dexp.toString(), dexp );
            if( rtn )
                return new Element(tag).addContent(h.toString());
        }
        return null;
    }
    /**
     * Lists each visible, non-null property of obj as child elements; when cps is given, only
     * names in cps are listed. A multi-valued property produces one child per value, in array
     * order. An exception ends the listing, keeping the children added so far.
     */
    private Element genProperties( DSObject obj, String[] cps ) {
        Element element = new Element("props");
        element.addContent("\n");
        String key = "";
        String val = "";
        boolean _subset = (cps != null);

        try {
            DSPropDesc[] prop = obj.getPropDescs();
            Set pChg = new HashSet();
            if( _subset ) {
                for( int i = 0; i < cps.length; i++ ) {
                    pChg.add( cps[i]);
                }
            }
            for (int i = 0; i < prop.length; i++) {
                DSPropDesc desc = prop[i];
                if( !desc.isVisible() ) {
                    continue;
                }
                String name = desc.getName();
                // if a subset (such as added/deleted properties) is requested, skip unless found
                if( _subset && !pChg.contains(name) ) {
                    continue;
                }
                Object x = obj.get(name);
                if (x == null) {
                    continue;
                }
                if (!desc.isMultiValued()) {
                    addProp(element, desc, x);
                } else {
                    // Multi-valued properties come back as an Object array.
                    Object [] list = (Object [])x;
                    for( int j = 0; j < list.length; j++) {
                        addProp(element, desc, list[j]);
                    }
                }
            }
        }
        catch( Exception exp ) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.warn( _pfix+ "genProperties(" 
                                + obj.getHandle() 
                                 +"." + key +"."+val+") caught "
                                 + exp.toString(),
                                 exp ); 
        }
        return element;
    }
    /**
     * Writes one value: a value whose string form is empty is dropped, an XML-typed value is
     * parsed and its root element wrapped in DSSubscription_Filter_, and any other value becomes
     * an element named after the property holding the text. XML that fails to parse adds nothing.
     */
    void addProp(Element element, DSPropDesc desc, Object x) {
        String xStr = SubscriptionUtil.toString(x);
        if( xStr.length() == 0 ) return;

        // XML-typed property: embed the parsed document instead of its text
        if( desc.getType() == DSPropTypes.XML) {
            Document xmlDocument = parseXML(xStr);
            if( xmlDocument != null ) {
                Element filter = new Element("DSSubscription_Filter_");
                // The root is detached first because JDOM refuses to add an element that still
                // belongs to a document.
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
     * Unlike other object elements, a user element is named by tag (owner, subscriber, member or
     * emitter) and always gets a url child, since rtn is true and the handle text is used when no
     * URL can be made. An exception keeps the children added before it.
     */
    private Element genUser( DSUser obj, String tag ) {
        Element element = new Element( tag);
        try {
            element.addContent(new Element("handle").setText(obj.getHandle().toString()));
            element.addContent("\n");

            Element url = genURL( obj.getHandle(), "url", true );
            element.addContent(url);

            element.addContent(genProperties(obj, null));
        }
        catch(Exception exp) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.warn(_pfix+"genUser("+obj.getHandle()
                                +") caught "+exp.toString(), exp);
        }

        return element;
    }

    /**
     * Renders a group with its handle, its url when one can be made, and its properties, followed
     * by a member element for every user reachable through nested groups.
     */
    private Element expandGroup( DSGroup obj ) {
        _dscLog.trace( _pfix+"expandGroup() group="+obj.getHandle() );
        Element element = new Element("Group" );
        element.addContent( new Element("handle").setText(obj.getHandle().toString()) );
        element.addContent("\n");

        Element url = genURL( obj.getHandle(), "url", false );
        if( url != null ) {
            element.addContent(url);
            element.addContent("\n");
        }

        element.addContent(genProperties(obj, null));
        try {
            addGroupMembers( element, obj, new HashSet() );
        }
        catch(Exception exp) {
            if( SubscriptionUtil.isTraceEnabled(_dscLog) )
                _dscLog.warn(_pfix+"expandGroup("+obj.getHandle()
                                +") caught "+exp.toString());
        }

        return element;
    }
    /**
     * Recurses into member groups and writes users directly. gmap records every user and group
     * already met, so a user in two subgroups is written once and mutually nested groups end.
     * Example: group A holding user U and group B, with B holding U and A, writes U once; A is
     * walked a second time, but B is then already in gmap, so the recursion stops.
     */
    private void addGroupMembers( Element element, DSGroup obj, Set gmap ) throws DSException {
        DSObjectIterator it = obj.getMembers(usel);
        while( it.hasNext() ) {
            DSObject o = it.nextObject();
            if( o.isTypeOf("User") ) {
                if( !gmap.add(o) )
                    continue;
                element.addContent( genUser( (DSUser)o, "member" ) );
            }
            else
            if( o.isTypeOf("Group") )  {
                if( !gmap.add(o) )
                    continue;
                addGroupMembers( element, (DSGroup)o, gmap );
            }
        }
    }
    /**
     * Joins the event's content-rule client data, a set of strings, with commas in the set's
     * iteration order, so a set of x and y gives x,y. Without client data the element stays empty.
     */
    private Element genEventHistory(DSEventObj evt) {
        Element element = new Element("event_history");
        Set<String> bag = (Set<String>) evt.getContentRuleClientData();
        if (bag != null) {
            String history = null;
            for (String s : bag) {
                if (history == null) {
                    history = s;
                } else {
                    history = history + "," + s;
                }
            }
            _dscLog.debug("history = " + history);
            element.addContent(new Text(history));
        }
        return element;
    }
    /**
     * value holds the numeric type code; name holds the custom type for custom events and the
     * standard type name otherwise; link-change events also list their link types.
     */
    private Element genEventType( DSEventObj evt ) {
        int type = evt.getType();
        Element element = new Element("event_type" , EVENT_NAMESPACE );
        element.addContent( new Element( "value" ).addContent(String.valueOf(type)) );
        if( type ==  DSEventObj.CUSTOM_EVENT ) {
            element.addContent( new Element( "name" )
               .addContent(((DSCustomEvent)evt).getCustomEventType()));
        }
        else
            element.addContent( new Element( "name" )
                .addContent(DSEventObj.parseType(type)));
        if( type ==  DSEventObj.LINK_CHANGED) {
            element.addContent(getLinkType(evt));
        }
        return element;
    }
    /**
     * Gives the timestamp three ways: raw milliseconds, Date's GMT string, and a local-time form
     * using the pattern yyyy-MM-dd'T'HH:mm:ssz, formatted in the JVM default time zone, whose name
     * z appends.
     */
    private Element genEventTime( DSEventObj evt ) {
        long t = evt.getTimestamp();
        Date date = new Date(t);
        Element element = new Element("event_time" , EVENT_NAMESPACE );
        element.addContent( new Element("value").addContent(Long.toString(t)) );
        element.addContent( new Element("GMTtime").addContent(date.toGMTString()) );
        element.addContent( new Element("dateTime")
                .addContent(
                new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").format(date)) );
        return element;
    }
    /**
     * A single link type is written as is; when there are several, each is followed by a space, so
     * a and b become "a b " with a trailing space, and no types give empty text.
     */
    private Element getLinkType(DSEventObj evt) {
        Element element = new Element("linktypes" , EVENT_NAMESPACE );
        String[] ltypes = ((DSLinkEvent)evt).getLinkTypes();
        if( ltypes.length == 1 ) 
            element.addContent(ltypes[0]);
        else {
            StringBuffer sb = new StringBuffer();
            for( int i = 0; i < ltypes.length; i++ ) {
                sb.append(ltypes[i]);
                sb.append(" ");
            }
            element.addContent(sb.toString());
        }
        return element;
    }

    /**
     * Nothing is held open, so there is nothing to release.
     */
    public void close() {
    }
    /**
     * Logs the assembled document at trace level in the form serializeXML produces.
     */
    public void list() {
        _dscLog.trace(serializeXML(getXml()));
    }
    /**
     * Raw format keeps whitespace exactly as built, including the newline text nodes, and writes
     * \n line breaks without the XML declaration.
     */
    private String serializeXML (Document document) {
        XMLOutputter outputter = null;
        Format format = Format.getRawFormat();
        format.setLineSeparator("\n");
        format.setOmitDeclaration(true);  // remove the default <?xml ...?> header
       
        outputter = new XMLOutputter(format);
        return outputter.outputString(document);
    }
    /**
     * Returns null after logging the input when it is not well-formed or cannot be read; addProp
     * then adds nothing for that value.
     */
    private Document parseXML( String xmlString ) {
        try {
            SAXBuilder builder = new SAXBuilder();
            // do not resolve external entities from property values
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            return builder.build(new StringReader(xmlString));
        }
        catch( JDOMException je )  {
            _dscLog.error(_pfix+"XMLDataImpl: illegal xml "+xmlString, je );
        }
        catch( IOException ioe )  {
            _dscLog.error(_pfix+"XMLDataImpl: IOException "+xmlString, ioe );
        }
        return null;
    }
    public static void main(String[] args) {
    }
}
