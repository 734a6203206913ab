/*
 * Groups the objects touched by an event into primary objects with their subordinate objects, and
 * collects the workflow content rules that apply to an object. orgCRObjs sorts the event's
 * objects, resolving versions and renditions to their document and bulletins and events to their
 * board or calendar. It then follows downward links from each primary to claim the subordinates
 * seen in the event. getWFSubr, hasContentRule and the private lookups read static maps held by
 * SubscriptionImpl: ohShs maps an object handle to subscription handles, and subsMapH maps those
 * handles to subscriptions, of which only those whose notification action is "workflow" count as
 * content rules. Failures are logged and the partial result is returned.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class ContentRuleUtil  {
	
	private SubscriptionUtil ut = new SubscriptionUtil();
	private static Logger _dscLog = SubscriptionSVC._dscLog;
	
	/**
	 * Link names followed from a primary to the objects beneath it when grouping subordinates.
	 */
	private final String[] dwnLnks = 
	     new String[] { "version", "rendition", "event", "bulletin"
	     	, "wikiPage", "weblog", "annotation" };
	/**
	 * Link names followed upward to an object's sources, whose content rules also apply to the
	 * object.
	 */
	private final String[] upLnks =
		new String[]{"containment", "workspace", "wikiPage"
			, "event", "bulletin"
			, "weblog", "annotation" };
	/**
	 * Key under which orgCRObjs stores its handle-to-primary map inside the map it returns.
	 */
	public static final String _primObjs = "contentrule_primary_objects";
	
	/**
	 * Returns p, holding primaries with their sets of grouped subordinates plus the _primObjs
	 * entry. In the first pass, primaries are put with null values keyed by the object itself,
	 * except in the fallback branch, which keys by handle; the grouping pass then puts each
	 * primary's handle with its set. m records every handled object by handle, so grouping only
	 * picks subordinates that came with the event. When has_primeObj is true, versions,
	 * renditions, bulletins, events, weblog entries and wiki pages are all treated as plain
	 * subordinates.
	 */
	HashMap orgCRObjs(DSObjectIterator hs, boolean has_primeObj) {
		HashMap m = new HashMap();
		HashMap p = new HashMap();//Contains a list of primary objects
								  //Each primary object whitch is associated 
								  //with Subordinate Objects
		HashSet s1 = new HashSet();//save on event list, w/ all subordinates
		HashSet s2 = new HashSet();
		HashMap pm = new HashMap();//Contains all primary objects
		
		_dscLog.debug("orgCRObjs() start orgCRObjs().");
		try {
			hs.reset();
			while(hs.hasNext()) {
				DSObject o = hs.nextObject();
					
				if(  o instanceof DSSubscription){
					_dscLog.debug("orgCRObjs() start "
						+ "orgCRObjs(S).o=" + o.getHandle());
					// A subscription found in SubscriptionImpl.subsMap is skipped entirely and
					// left out of m; other subscriptions fall through and are only recorded in m.
					DSHandle hh = (DSHandle)SubscriptionImpl.subsMap.get(
						o.getHandle() );
					if(hh != null) {
						_dscLog.debug("orgCRObjs()"
							+" subscription=" + o.getHandle()
							+ " for " +  hh + ", ignore it.");
						continue;
					}
						
				} else if( !has_primeObj 
					&& ( (o instanceof DSVersion) 
					|| (o instanceof DSRendition) )){
					_dscLog.debug("orgCRObjs(V_R_"+(has_primeObj?"":"!")+"p) start "
						+ "orgCRObjs(S).o=" + o.getHandle());
					// With no primary in the event, a version or rendition stands for its
					// document: the document becomes a primary and the version or rendition itself
					// a subordinate to be grouped under it.
					DSObject doc = null;
					try { 
						if(o instanceof DSVersion) {
							doc = ((DSVersion)o).getDocument(
								DSSelectSet.ALL_PROPERTIES);
							_dscLog.debug("orgCRObjs()"
								+" no_doc and version " + o.getHandle()
								+ ", get doc="+ doc.getHandle() );
							p.put(doc,null);
							pm.put(doc.getHandle(), doc);
						} else if(o instanceof DSRendition) {
							doc = ((DSRendition)o).getVersion(
								DSSelectSet.ALL_PROPERTIES).getDocument(
								DSSelectSet.ALL_PROPERTIES);
							_dscLog.debug("orgCRObjs()"
								+ " no_doc and rendition " + o.getHandle()
								+ ", get doc="+ doc.getHandle() );
							p.put(doc, null );
							pm.put(doc.getHandle(), doc);
						} else {
							_dscLog.debug("orgCRObjs()??? weird object "
							+ o.getHandle() );
						}
					} catch (Exception exp2) {
						if(_dscLog.isDebugEnabled()) {
							exp2.printStackTrace();
						}
						_dscLog.debug("orgCRObjs()"
							+ "no_doc and version or rendition "  
							+ o.getHandle()
							+ ", caught "  + exp2.toString());
					}
					// Queued even when resolving the document failed, so another primary can still
					// claim it.
					s1.add(o.getHandle());
				} else if(!has_primeObj
					&& ( (o instanceof DSBulletin) 
					|| (o instanceof DSEvent) ) ) {
					_dscLog.debug("orgCRObjs(E_T_"
						+(has_primeObj?"":"!")+"p) start "
						+ "orgCRObjs(S).o=" + o.getHandle());
					// A bulletin or event is a primary itself, also makes its first bulletin board
					// or calendar a primary, and is queued in s1 as a subordinate; only the first
					// item of each iterator is taken.
					DSObject cal = null;
					DSObject bbr = null;
					try { 
						if(o instanceof DSBulletin) {
							p.put(o,null);
							pm.put(o.getHandle(),o);
							DSObjectIterator bbrs = (
								(DSBulletin)o).getBulletinBoards(
									DSSelectSet.ALL_PROPERTIES);
							if(bbrs.hasNext() ) {
								bbr = bbrs.nextObject();
								_dscLog.debug("orgCRObjs()"
									+ " no_bbr and bulletin " + o.getHandle()
									+ ", get bulletinboard="+ bbr.getHandle() );
								p.put(bbr, null );
								pm.put(bbr.getHandle(),bbr);
							} else {
								_dscLog.debug("orgCRObjs()"
									+ "??? weird btn object " + o.getHandle() );
							}
						} else if(o instanceof DSEvent) {
							p.put(o,null);
							pm.put(o.getHandle(),o);
							DSObjectIterator cals = ((DSEvent)o).
								getCalendars(
								    DSSelectSet.ALL_PROPERTIES);
							if(cals.hasNext() ) {
								cal = cals.nextObject();
								_dscLog.debug("orgCRObjs()"
									+" no_cal and event " + o.getHandle()
									+ ", get cal="+ cal.getHandle() );
								p.put(cal, null );
								pm.put(cal.getHandle(),cal);
							} else {
								_dscLog.debug("orgCRObjs()"
									+ "??? weird dsevent object "
									+ o.getHandle() );
							}
						} else {
							_dscLog.debug("orgCRObjs()"
								+ "??? weird object " + o.getHandle() );
						}
					} catch (Exception exp2a) {
						if(_dscLog.isDebugEnabled()) {
							exp2a.printStackTrace();
						}
						_dscLog.debug("orgCRObjs()"
							+ "no_cal/bbr and dsevent/btn "  
							+ o.getHandle() + ", caught "  + exp2a.toString());
					}
					s1.add(o.getHandle());
				} else if(!has_primeObj
					&& ( (o instanceof DSWeblogEntry)
					|| (o instanceof DSWikiPage) )){
					_dscLog.debug("orgCRObjs(Wle_WiP_"
						+(has_primeObj?"":"!")+"p) start "
						+ "orgCRObjs(S).o=" + o.getHandle());
					try {
						// Weblog entries and wiki pages become primaries but are not queued in s1,
						// so they are never grouped under another primary.
						if( o.isTypeOf("WeblogEntry") || o.isTypeOf("WikiPage") ) {
							p.put(o,null);
							pm.put(o.getHandle(),o);
						} else {
							_dscLog.debug("orgCRObjs()"
								+ "??? weird object " + o.getHandle() );
						}					
					} catch (Exception exp2) {
						if(_dscLog.isDebugEnabled()) {
							exp2.printStackTrace();
						}
						_dscLog.debug("orgCRObjs()"
							+"no_doc and version or rendition "
							+ o.getHandle() + ", caught "
							+ exp2.toString());
					}
				} else if( !(o instanceof DSVersion) 
					&& !(o instanceof DSRendition)
					&& !(o instanceof DSEvent)
					&& !(o instanceof DSBulletin)
					&& !(o instanceof DSWikiPage) 
					&& !(o instanceof DSWeblogEntry)) {
					if(o instanceof DSUser || o instanceof DSGroup) {
						 _dscLog.debug("orgCRObjs(U_G)"
							+ " " + o.getHandle() +" not subscribable"
							+ ", ignore it.");
							continue;
					} else {
						_dscLog.debug("orgCRObjs(else)"
							+ " found primary=" + o.getHandle());
						p.put(o.getHandle(), null);
						pm.put(o.getHandle(),o);
					}
				} else {//just add into list
					_dscLog.debug("orgCRObjs(R_V_Wp_Wle)"
						+ " found subordinate="
						+ o.getHandle());
					s1.add(o.getHandle());
				}

				m.put(o.getHandle(), o);
			}
			// Grouping runs only when some subordinate is waiting; otherwise primaries keep their
			// null values.
			if(s1.size() > 0 ) {
				_dscLog.debug("orgCRObjs() subordinate size="+s1.size());
				DSObject po = null;
				DSHandle ph = null;
				Iterator it = pm.entrySet().iterator();
				while (it.hasNext() ) {
					Map.Entry ent = 
					 	(Map.Entry) it.next();
					ph = (DSHandle)ent.getKey();
					po = (DSObject)ent.getValue();
					_dscLog.debug("orgCRObjs() process "+ph);
					s2 = new HashSet();
					try {
						DSObjectIterator sos = null;
						String origclass = po.getDSClass().getOriginalClassName();
						// A collection primary gets an empty set and no link lookup.
						if(origclass.equals("Collection") ) {
							p.put(ph,s2);
							continue;
						} else if (origclass.equals("Document")) {
							// Documents, weblogs and wikis pass 2 as the second argument to
							// getDestinations, where other primaries pass 1.
							sos = po.getDestinations(dwnLnks, 2, 
								DSSelectSet.ALL_PROPERTIES);
						} else if (origclass.equals("Weblog")) {
							sos = po.getDestinations(dwnLnks, 2, 
								DSSelectSet.ALL_PROPERTIES);
						} else if (origclass.equals("Wiki")) {
							sos = po.getDestinations(dwnLnks, 2, 
								DSSelectSet.ALL_PROPERTIES);
						} else {
							sos = po.getDestinations(dwnLnks, 1, 
								DSSelectSet.ALL_PROPERTIES);
						}
						
						while(sos.hasNext() ) {
							
							DSObject so1 = sos.nextObject();
							_dscLog.debug("orgCRObjs() grouping subordinate="
								+ so1.getHandle() );
							// remove() succeeds only once per handle, so each subordinate joins
							// only the first primary that reaches it, in HashMap iteration order,
							// and only if it came with the event.
							if(m.containsKey(so1.getHandle() )
								&& s1.remove(so1.getHandle() ) ){
								//on event list and not been group'ed yet
								_dscLog.debug("orgCRObjs("+ph
									+ ") on event list, group="
									+ so1.getHandle());
								s2.add(so1);
							}
								
						}
						p.put(ph,s2);
						_dscLog.debug("orgCRObjs() ...done primary="+ph
							+ ",s2=["+listSet(s2)
							+ "],s2.sz="	+s2.size() );
					} catch (Exception exp1) {
						// A failed lookup leaves this primary with its earlier value, and the loop
						// moves on to the next one.
						if(_dscLog.isDebugEnabled()) {
							exp1.printStackTrace();
						}
						_dscLog.debug("orgCRObjs() get next level"
							+ " caught " + exp1.toString());
					}
				}
			} else {
				_dscLog.debug("orgCRObjs() no subordinate object on event.");
			}
		} catch (Exception exp ) {
			if(_dscLog.isDebugEnabled()) {
				exp.printStackTrace();
			}
			_dscLog.debug("orgCRObjs() caught "+ exp.toString() );
		}
		_dscLog.debug("orgCRObjs() return p.sz="+p.size() );
		// The primary map is added last, after the size is logged, so the logged size excludes it.
		p.put(_primObjs, pm);
		return p;
	}
	
	/**
	 * True when any subscription associated with the object has the "workflow" action; a missing
	 * entry, an empty set or any exception gives false.
	 */
	private boolean checkContentRule(DSObject o1) {
		try { 
			Set s1 = (Set) SubscriptionImpl.ohShs.get(o1.getHandle());
			if(s1 == null || s1.size() == 0 ) {
				return false;
			}
			
			Iterator it = s1.iterator();
			while(it.hasNext() ) {
				DSHandle h = (DSHandle) it.next();
				DSSubscription so = (DSSubscription)
					 SubscriptionImpl.subsMapH.get(h);
				if(so!= null && so.getNotificationAction().equals("workflow") ) {
					return true;
				}
			}
		} catch (Exception exp) {
			_dscLog.debug("checkContentRule() caught " + exp.toString());
			return false;
		}
		return false;
	}
	
	/**
	 * Returns the workflow subscriptions themselves, not their handles, for one object handle; an
	 * unknown handle gives an empty set. A handle missing from subsMapH makes
	 * getNotificationAction throw on null, and the inner catch skips just that entry.
	 */
	private HashSet getContentRules( DSHandle oh ) {
		HashSet s = new HashSet();
		try {
			HashSet ss = (HashSet) SubscriptionImpl.ohShs.get(oh);
			if(ss == null) {
				_dscLog.debug("getContentRules() " + oh
				 + " is not associates with any subscription/CRs");
				return s;
			}
			
			Iterator it = ss.iterator();
			while(it.hasNext() ) {
				try {
					DSHandle h = (DSHandle) it.next();
					DSSubscription s1 = (DSSubscription)
						SubscriptionImpl.subsMapH.get(h);
					if(s1.getNotificationAction().equals("workflow") ) {
						s.add(s1);
						_dscLog.debug("getContentRules("+oh
							+") find CR="+h);
					}
				} catch (Exception exp1) {
					_dscLog.debug("getContentRules() caught "+ exp1.toString() );
				}
			}
		} catch (Exception exp) {
			_dscLog.debug("getContentRules("+oh+") caught "
			 +exp.toString() );
		}
		return s;
	}
	
	/**
	 * Collects the object's own content rules and those of each source reached through upLnks;
	 * weblog entries and wiki pages also add rules from their parent objects' sources. Any
	 * exception is logged as a warning and the rules gathered so far are returned.
	 */
	protected HashSet getWFSubr (DSObject obj, DSEventObj event) 
	{
		HashSet CRs = new HashSet();
		if(_dscLog.isDebugEnabled()) {
			_dscLog.debug("getWFSubr(+AR13735+) process "
				+"primary="+obj.getHandle() );
		}
		try {
			
			CRs = getContentRules(obj.getHandle() );
			DSObjectIterator it = obj.getSources(upLnks
				, false, DSSelectSet.ALL_PROPERTIES);
			while(it.hasNext() ) {
				DSObject o1 = it.nextObject();
				// For a link event, the rules of every source handle carried by the event are
				// added instead of the current source's own rules. This repeats once per source,
				// which the set absorbs, and an object with no sources consults none of them.
				if(event instanceof DSLinkEvent) {
					DSHandle[] shs = ((DSLinkEvent)event).getSourceHandles();
					for (int i=0; i < shs.length; i++) {
						Set s1 = getContentRules(shs[i]);
						if(s1.isEmpty()){
							
							if(_dscLog.isDebugEnabled()){
								_dscLog.debug("+AR14184+"
									+" obj="+obj.getHandle() 
									+"'s source="+shs[i]+" has no associated CRs.");
							
							}
						} else {
							if(_dscLog.isDebugEnabled()){
								_dscLog.debug("+AR14184+"
									+" obj="+obj.getHandle()
									+" found CRs on source="+shs[i]);
							
							}
							CRs.addAll(s1);
						}
					}
				} else {
					HashSet ss = getContentRules(o1.getHandle() );
					if(_dscLog.isDebugEnabled()) {
						_dscLog.debug("getWFSubr("+obj.getHandle()
							+") parent o="+ o1.getHandle()
							+" has CRs.sz="+ ss.size() );
					}
					CRs.addAll(ss);
				}
			}
			if( obj.isTypeOf("WeblogEntry") || obj.isTypeOf("WikiPage") ) {
				// also collect content rules from the sources of the entry's parent objects
				DSObject[] pos = ut.getEntryObjs(obj);
				for(int ii=0; ii<pos.length; ii++) {
					DSObjectIterator it1 = pos[ii].getSources(upLnks
						, false, DSSelectSet.ALL_PROPERTIES);
					while(it1.hasNext() ){
						DSObject o2 =  it1.nextObject();
						HashSet ss1 = getContentRules(o2.getHandle() );
						
						if(_dscLog.isDebugEnabled()) {
							_dscLog.debug("getWFSubr.2("+obj.getHandle()
								+") +AR13735+ parent o="+ o2.getHandle()
								+" has CRs.sz="+ ss1.size() );
						}
						CRs.addAll(ss1);
					}
				}
			}
			
		} catch (Exception exp) {
			if(_dscLog.isDebugEnabled()) {
				exp.printStackTrace();
			}
			_dscLog.warn("getWFSubr(exp): caught " + exp.toString() );
		}
		
		_dscLog.debug("getWFSubr() ...done primary="+obj.getHandle()
			+",CRs=["+listSet(CRs)
			+ "],CRs.sz="
			+ CRs.size() );
		return CRs;	
	}
	
	/**
	 * Joins the elements' toString values with commas; null or empty gives "".
	 */
	private String listSet(Set s) {
		String t="";
		if(s== null || s.isEmpty() ){
			return t;
		} else {
			Iterator it = s.iterator();
			while(it.hasNext() ){
				t = t+(t.length()>0?",":"")+it.next().toString();
			}
		}
		return t;
		
	}
	
	/**
	 * True as soon as any object in the array carries a workflow content rule; an empty array
	 * gives false.
	 */
	boolean hasContentRule(DSObject[] os) {
		for(int i=0; i<os.length; i++) {
			if(checkContentRule(os[i] )) {
				return true;
			}
		}
		return false;
	}
}
