/*
 * Turns repository events into subscription notifications, using static caches of subscription
 * objects, the objects they are attached to and their recipients. doEvent is the entry point: it
 * first updates the caches for created, restored or relinked subscriptions. It then sends delete
 * events to doDelEvent and all other events to doObjectEvent, and afterwards uncaches the objects
 * of delete and expunge events. Both handlers find the subscribed objects above each event object
 * and filter their subscriptions by event type, scope and period. They run scripts and workflow
 * content rules directly, build one message per configured language, and mail each resolved
 * recipient, while daily and weekly matches only reach emitSummary. The static maps are created by
 * initCaches, which the constructor calls, and every handler reads them.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.util.DSUtil;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionConstants;
import com.cymelia.docushare.subscription.XMLData;
import com.cymelia.docushare.xml.DSXMLFactory;
import com.cymelia.docushare.xml.DSXMLWriter;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * One instance serves one SubscriptionSVC and uses its session; the caches below are static, so a
 * later initCaches from any instance replaces the maps that every instance reads.
 */
public class SubscriptionImpl {

	private SubscriptionSVC svc = null;

	private SubscriptionUtil ut = new SubscriptionUtil();

	private ContentRuleUtil crut = new ContentRuleUtil();

	/**
	 * Replaced in the constructor by an EventUtil built on the service session, so this first
	 * instance is only the value before construction finishes.
	 */
	EventUtil eu = new EventUtil();

	/**
	 * Subscription handle to the handle of the object the subscription is attached to; written by
	 * cacheSubscription, read by scopeCheck and cleared by removeSubscription.
	 */
	static Map subsMap = null;

	/**
	 * Subscription handle to the loaded DSSubscription; doEvent stops before any notification work
	 * when this map is empty.
	 */
	static Map subsMapH = null;

	/**
	 * Subscription handle to an iterator over its recipients, stored by cacheSubscription,
	 * updSubscribers and the subscriber-link branch of doEvent, and handed to ut.getRecipients.
	 */
	static Map rcptMap = null;

	// subscribed object handle -> set of subscription handles
	static Map ohShs = null;

	/**
	 * Template file name to its TemplateInfo; initTemplate fills it and reuses an entry unless the
	 * configuration asks for templates to be reloaded.
	 */
	static Map tplMap = new HashMap();

	/**
	 * Handles of subscriptions whose template property is non-empty; cacheSubscription adds or
	 * drops them and removeSubscription drops them.
	 */
	static Set tplSet = new HashSet();

	private boolean bDebugRcpt = false;

	/**
	 * Handles of objects carrying at least one cached subscription; cacheIt adds and uncacheIt
	 * removes, and isSubscribed(DSHandle) tests against it.
	 */
	static Filters myfilters = null;

	private String[] allLinkTypes;

	private static String sitename = null;

	private Map pds = new HashMap();

	/**
	 * Collects each language's message parts until lmsgs is built the first time a message is
	 * made; starts with room for 10 and grows by 5.
	 */
	private Vector lmsgVC = new Vector(10, 5);

	/**
	 * Stays null until the first message is built; after that each handler writes the parts for
	 * the languages into slots 0, 1, ... of this one array instead of growing lmsgVC.
	 */
	private Object[] lmsgs = null;

	private static Logger _dscLog = SubscriptionSVC._dscLog;

	private static final String _pfix = "";

	private static final String _pl = "";

	/**
	 * When true, doDelEvent stops looking at further deleted objects once one of them has produced
	 * messages.
	 */
	protected static boolean _skipDeleteTree = false;

	/**
	 * Breadcrumb trail appended by stacklog, cleared in doEvent's finally block, and printed when
	 * a script process cannot be started.
	 */
	private String stackTrace = "";

	/**
	 * Per-event pool passed to ut.getSubrObjects and ut.getSubrDelObjects; scopeCheck treats its
	 * keys as the objects in all-level scope, so it is cleared at the start of each handler.
	 */
	private Map opool = new HashMap();

	/**
	 * Appends a breadcrumb; a null argument leaves the trail unchanged.
	 */
	void stacklog(String stack) {
		if (stack != null)
			stackTrace += stack;
	}

	/**
	 * Replaces the whole breadcrumb trail; doEvent passes "" after every event.
	 */
	void resetStack(String s) {
		stackTrace = s;
	}

	/*
	 * subscription objects are skippable; a failed lookup counts as skippable too.
	 */
	private boolean isSkippable(DSHandle h) {
		// A handle whose object cannot be built is reported as skippable too, after the failure is
		// added to the breadcrumbs and logged.
		try {
			DSObject o = svc.session.makeEmptyObject(h);
			return (o.isTypeOf("Subscription"));
		} catch (Exception e) {
			stacklog("isSkippable(" + h + ")> ");
			_dscLog.warn("isSkippable(" + h + ") caught " + e.toString());
			return true;
		}
	}

	/*
	 * by pass exception, and reset default if any read error
	 */
	void setInterval(SubscriptionBean sconfig) {
		// Example: if gettimeGap returns a non-numeric string, new Integer throws
		// NumberFormatException and the defaults 300 and 10 are applied instead of stopping
		// construction.
		try {
			eu
					.setInterval(new Integer(sconfig.gettimeGap()),
							new Integer(sconfig.getgcTime()));
		} catch (Exception exp2) {
			eu.setInterval(300, 10);
			_dscLog.warn("***Invalid config value, default timeGap=300, gcTime=10.");
		}
	}

	/**
	 * Order matters: ut needs the session before initCaches runs, and initCaches builds the static
	 * maps that doEvent reads; any exception is only logged, so construction always completes.
	 */
	public SubscriptionImpl(SubscriptionSVC service) {
		svc = service;
		_dscLog = SubscriptionSVC._dscLog;
		try {
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("construtor...." + SubscriptionConstants.LogPriority, null);
			ut.setSession(svc.session);
			eu = new EventUtil(svc.session);
			setInterval(svc.sconfig);

			_dscLog.debug("start initCaches().");
			initCaches();
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("construtor: before listCaches().");
				listCaches();
			}
			_dscLog.debug("construtor: before jndi lookup.");

			_dscLog.debug("construtor: done");
		} catch (Exception e) {
			_dscLog.error("initCaches() caught " + e.toString());
		}
	}

	/*
	 * do action based on event type, after find out who's who
	 */
	boolean doEvent(DSEventObj event) throws Exception {
		// The result starts as true and is replaced by whatever the chosen handler returns; every
		// caught exception also yields true, so callers cannot use the result to spot a failure.
		boolean rtn = true;
		ut.starttimer();
		if (svc._logevent || _dscLog.isDebugEnabled())
			System.out.println("doEvent(): receive " + event.toString());

		try {
			// Created or restored subscriptions must be cached before the routing below, so that
			// later events on them find entries in subsMapH.
			if ((event.getType() == DSEventObj.OBJECT_CREATED)
					|| (event.getType() == DSEventObj.OBJECT_RESTORED)) {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("***a restore event "
							+ (svc._logevent ? event.toString() : ""));
				if (event instanceof DSDeleteEvent)
					addProc(((DSDeleteEvent) event).getObjectHandles());
				else
					addProc(((DSObjectEvent) event).getObjectHandles());
			} else if (event.getType() == DSEventObj.LINK_CHANGED
					&& event instanceof DSLinkEvent) {
				// Only a change of the "subscriber" link whose first source is a Subscription is
				// handled; any failure here is logged and processing of the event goes on.
				try {
					DSHandle[] src = ((DSLinkEvent) event).getSourceHandles();
					String[] ltype = ((DSLinkEvent) event).getLinkTypes();
					DSObject oo = svc.session.makeEmptyObject(src[0]);
					if (oo.isTypeOf("Subscription")
							&& ltype[0].equals("subscriber")) {
						if (_dscLog.isTraceEnabled())
							_dscLog
									.trace("doObjectEvent(): need to sync subscribers of a Subscription. "
											+ (svc._logevent ? event.toString()
													: ""));
						DSObjectIterator it = oo.getDestinations("subscriber",
								1,
								com.cymelia.docushare.DSSelectSet.NO_PROPERTIES);
						// The old recipient iterator is dropped and replaced by a fresh iterator
						// over the subscription's current subscriber destinations.
						rcptMap.remove(src[0]);
						rcptMap.put(src[0], it);
					}
				} catch (Exception e) {
					_dscLog
							.error(
									"doObjectEvent(): handle Link_Change on Subscription, caught "
											+ e.toString()
											+ (svc._logevent ? ", "
													+ event.toString() : ""),
									null);
				}
			} else if (event.getType() == DSEventObj.CUSTOM_EVENT) {
			}

			// Without any cached subscription no event can match, so routing, batching and
			// uncaching are all skipped.
			if (subsMapH.isEmpty()) {
				_dscLog
						.trace("doEvent() : **WARN** Server contains no subscription object. skip now.");
				return rtn;
			}

			// Host and web constants are set up on the first event that reaches this point; a
			// failure is only logged, and the check runs again on later events while initialized
			// stays false.
			if (!SubscriptionConstants.initialized) {
				try {
					SubscriptionConstants.setHttpHost((String) svc.session
							.getServerProperty("siteName"));
					_dscLog.debug("doEvent() : before initWeb().");
					SubscriptionConstants.initWeb();
				} catch (Exception e) {
					_dscLog.debug("doEvent() : initWeb. caught " + e.toString());
				}
			}

			// The event is recorded in the service batches before routing, whatever the handler
			// later decides.
			svc.getBatches().add(event);
			// A restored object arrives as a DSDeleteEvent but is handled like a change to an
			// existing object, so only true deletes go through doDelEvent.
			if (event instanceof DSDeleteEvent) {
				if (event.getType() == DSEventObj.OBJECT_RESTORED) {
					_dscLog.trace("doEvent() : ***a restore event. go doObjectEvent route...");
					rtn = doObjectEvent(event);
				} else
					rtn = doDelEvent((DSDeleteEvent) event);
			} else
				rtn = doObjectEvent(event);

			// Uncaching runs after the notifications are built, so subscriptions removed by this
			// event are still in the caches while doDelEvent reads them; doDelEvent skips those
			// through its own set of deleted handles.
			if (event.getType() == DSEventObj.OBJECT_DELETED
					|| event.getType() == DSEventObj.OBJECT_EXPUNGED)
				deleteProc(event);
		} catch (DSException dexp) {
			if (_dscLog.isDebugEnabled())
				dexp.printStackTrace();
			_dscLog
					.trace("doProcess(): +AR14417+  ***quit per requested, quit event-"
							+ event.toString());
			return true;
		} catch (Exception e) {
			if (_dscLog.isTraceEnabled() || _dscLog.isDebugEnabled())
				e.printStackTrace();
			_dscLog.error("doEvent(11): caught " + e.toString());
			return true;
		} finally {
			// Runs on every exit, so each event starts with an empty breadcrumb trail and the
			// timer started above is always stopped.
			resetStack("");
			ut.stoptimer();
		}

		return rtn;
	}

	/**
	 * Joins the string forms with commas; for example {h1, null} gives "h1,NULL", an empty array
	 * gives "" and a null array gives "NULL_VALS".
	 */
	public String array2String(Object[] vals) {
		String s = "";
		if (vals == null)
			s = "NULL_VALS";
		else {
			for (int i = 0; i < vals.length; i++) {
				if (s.length() > 0)
					s += ",";
				if (vals[i] == null)
					s += "NULL";
				else
					s += vals[i].toString();
			}
		}
		return s;
	}

	/**
	 * Debug helper that writes one line with the handle, the expunge flag, the parents and every
	 * property name and value of a deleted object.
	 */
	private void listInfo(DSDeletedObjectEventInfo info) {
		DSHandle oh = info.getHandle();
		DSHandle[] ps = info.getParents();
		String[] props = info.getPropNames();
		boolean _expunge = info.getExpungedOnlyDeleted();
		info.getACL();

		String s = "";
		for (int i = 0; i < props.length; i++) {
			if (s.length() > 0)
				s += "\n\t";
			s += "[ " + props[i] + "=" + info.getPropValue(props[i]) + " ]";
		}

		_dscLog.debug("listInfo() h=" + oh + ", expunge="
				+ (_expunge ? "T" : "F") + ",parents=" + array2String(ps)
				+ "\n\tprops= " + s +"");
	}

	/*
	 * (1) obtain parent(s) list (2) check subscribed (3) check scope (4) sort
	 * subscriptions by period and action (5) get recipient list (6) build the
	 * messages and email each recipient
	 */
	private boolean doDelEvent(DSDeleteEvent event) throws DSException,
			Exception {
		// The prefix is empty, so log texts start directly with the method name.
		final String _p = _pfix + "";

		try {
			// Event types that ut marks as skipped end the method at once with true.
			if (ut.isSkipped(event.getType())) {
				if (_dscLog.isTraceEnabled())
					_dscLog.trace(_p + "doDelEvent() : skip event "
							+ (svc._logevent ? event.toString() : ""));
				return true;
			}

			// These are all handles named by the event; they are used only to build dltSet below.
			DSHandle[] handles = ut.getHandles(event);
			if (_dscLog.isTraceEnabled())
				_dscLog.trace(_p + "doDelEvent(): delete event "
						+ (svc._logevent ? event.toString() : ""));

			Map dataMap = new HashMap();
			stacklog("doDelEvent.getPrincipal> ");
			// The emitter is loaded into the user cache only the first time it is seen, because
			// getDomain later reads the domain from that cache.
			DSUser emitter = (DSUser) svc.session.makeEmptyObject(event
					.getPrincipal());

			if (ut.uhUO.get(emitter.getHandle()) == null) {
				emitter.load(ut.usel);
				ut.updateUser(emitter);
			}

			stacklog("doDelEvent.getDeleteObjectInfo> ");
			DSDeletedObjectEventInfo[] objs = event.getDeleteObjectInfo();

			// The pool is shared with getSubrDelObjects and scopeCheck, so values left by an
			// earlier event must not carry over.
			opool.clear();
			boolean nowB = false;
			boolean dayB = false;
			boolean weekB = false;
			// Time budget of 300 * 1000 = 300000 ms (five minutes) for the whole delete event,
			// measured from s_time and checked before each deleted object.
			long maxtime = 300 * 1000;
			EmailInfo einfo = new EmailInfo();
			Map.Entry ent = null;
			Map.Entry[] entS = (Map.Entry[]) subsMap.entrySet().toArray(
					new Map.Entry[0]);
			Iterator it = null;
			Iterator ito = null;
			Iterator its = null;
			DSHandle oh = null;
			DSHandle sh = null;
			Set subset = new HashSet();

			SubscriptionMessageImpl msg = null;
			SubscriptionMessageImpl extMsg = null;

			long s_time = ut.starttimer("track_time");

			// Handles deleted by this same event; a subscription whose handle is in this set is
			// skipped rather than notified.
			Set dltSet = new HashSet();
			for (int k1 = 0; k1 < handles.length; k1++)
				dltSet.add(handles[k1]);

			for (int k = 0; k < objs.length; k++) {
				// The service may ask for the event to be dropped; the thrown DSException is
				// caught in doEvent, which ends the event with true.
				if (svc.isQuitEvent(0, 1120, event)) {
					throw new DSException(DSException.INTERNAL_ERROR, _p
							+ "doDelEvent() +AR14417+ quit the process per requested @ 1120");
				}

				// Once the budget is spent the method returns without sending any mail, even for
				// matches already found on earlier objects.
				if ((ut.starttimer("track_time") - s_time) > maxtime) {
					_dscLog.error(_p + "doDelEvent() at(" + objs[k].getHandle()
							+ "): run over time limit(5min), stop processing."
							+ event.toString());
					return true;
				}
				subset.clear();
				stacklog("doDelEvent.@objs> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug(_p + "doDelEvent.@obj(" + k + "): objs="
							+ objs[k].getHandle());

				DSDeletedObjectEventInfo o = objs[k];
				stacklog("getSubrDelObjects> ");
				ut.starttimer("getSubrDelObject-" + objs[k].getHandle());
				// Fills subset with the subscribed objects related to this deleted object; set2[0]
				// holds the one-level set used for oneLevel scope and set2[1] the full set
				// recorded by setParents.
				Set[] set2 = ut.getSubrDelObjects(subset, ohShs, o, opool); //[0]=1lvl/[1]=allset
				ut.stoptimer("getSubrDelObject-" + objs[k].getHandle());
				// A deleted object with no subscribed object around it yields no messages.
				if (subset.isEmpty()) {
					if (_dscLog.isTraceEnabled())
						_dscLog.trace(_p
								+ "doDelEvent.@obj(): no subscribed. objs="
								+ objs[k].getHandle());
					continue;
				}

				{
					Set nowset = new HashSet();
					Set dayset = new HashSet();
					Set weekset = new HashSet();

					ito = subset.iterator();
					while (ito.hasNext()) {
						if (svc.isQuitEvent(0, 1140, event)) {
							throw new DSException(DSException.INTERNAL_ERROR,
									"doDelEvent() +AR14417+ quit the process per requested @ 1140");
						}

						oh = (DSHandle) ito.next();
						Set shs = (Set) ohShs.get(oh);
						if (shs == null) {
							continue;
						}
						// For each subscription on a subscribed object: workflow content rules run
						// at once, while the others must match the event type and the scope before
						// their period is looked at.
						for (its = shs.iterator(), ut
								.starttimer("del.ckTypesScope&Period"); its
								.hasNext();) {
							sh = (DSHandle) its.next();
							try {
								DSSubscription sobj = (DSSubscription) subsMapH
										.get(sh);
								// subscriptions deleted by this event are skipped
								if (dltSet.contains(sh)) {
									if (_dscLog.isDebugEnabled())
										_dscLog.debug("doDelEvent() skip deleted subscription - "
												+ sobj.getHandle());
									continue;
								}
								// Workflow content rules run synchronously with the deleted object
								// and ignore scope and period; continue keeps them out of the
								// email and script sets.
								if (sobj.getNotificationAction().equals(
										"workflow")) {
									if (_dscLog.isDebugEnabled())
										_dscLog.debug("doDelEvent() process subscription - "
												+ sobj.getHandle()
												+ " on obj="
												+ o.getHandle());
									runDltWorkFlow(sobj, event,
											getScript(sobj,
													"workflow_name"),
											o, objs);
									continue;
								}

								// ut.isSubscribed tests the subscription against this event;
								// scopeCheck tests whether the subscribed object is in oneLevel or
								// allLevels reach of the deleted object.
								if (!ut.isSubscribed(sobj, event) || !scopeCheck(
										sobj, oh, set2[0], opool)) {
									continue;
								}
								// Loads or reuses the template of a templated subscription; the
								// returned flag is not used on the delete path.
								initTemplate(sobj);
								if (ut.checkPeriod(sobj,
										"Immediate")) {
									if (_dscLog.isDebugEnabled())
										_dscLog.debug(_p + "do Immediate >"
												+ sobj.getHandle() + "<, action="
												+ sobj.getNotificationAction());

									// Immediate email subscriptions are collected for mailing
									// below, while script subscriptions run their script right
									// away and are not mailed.
									if (sobj.getNotificationAction().equals(
											"email"))
										nowset.add(sobj);
									else if (sobj.getNotificationAction()
											.equals("script")) {
										ut.starttimer("del.runSubscription-"
												+ sobj.getHandle());
										// record the subscribed parents of the
										// deleted object on the event
										setParents(event, set2[1], o
												.getHandle());
										runSubscription(sobj, o.getHandle(),
												event.getPrincipal(),
												getAct(event.getType()), sobj
														.getScriptData());
										ut.stoptimer("del.runSubscription-"
												+ sobj.getHandle());
									}
								} else {
									// On the delete path the daily and weekly sets hold
									// subscription handles, whereas nowset holds the
									// DSSubscription objects.
									if (ut.checkPeriod(sobj,
											"Daily"))
										dayset.add(sobj.getHandle());
									else if (ut.checkPeriod(sobj,
											"Weekly"))
										weekset.add(sobj.getHandle());
								}
							} catch (NullPointerException nexp) {
								_dscLog
										.trace(_p
												+ "doDelEvent.@ohShs no cached sh-"
												+ sh);
								continue;
							}
						}
						ut.stoptimer("del.ckTypesScope&Period");
					}

					stacklog("@subscription> ");
					if (_dscLog.isDebugEnabled())
						_dscLog.debug(_p + "process subscribed object ="
								+ o.getHandle());
					// convert sets to maps
					stacklog("mapSets> ");
					if (_dscLog.isTraceEnabled())
						_dscLog.trace(_p + "\tnow.size=" + nowset.size()
								+ ",day.size=" + dayset.size() + ",week.size="
								+ weekset.size());
					Map map = new HashMap();

					// The period names become keys of the per-object map; the "message_<language>"
					// entries are added to the same map below.
					if (!dayset.isEmpty()) {
						map.put("Daily", dayset);
						dayB = true;
					}
					if (!weekset.isEmpty()) {
						map.put("Weekly", weekset);
						weekB = true;
					}
					if (!nowset.isEmpty()) {
						map.put("Immediate", nowset);
						nowB = true;
					}

					// With no email, daily or weekly match for this object, no message is built
					// and the next deleted object is taken.
					if (map.isEmpty()) {
						if (_dscLog.isDebugEnabled())
							_dscLog.debug(_p
									+ "doDelEvent() : no immediate found!!! skip event="
									+ event.toString());
						continue;
					} else {
						// one message per configured language
						int idx = 0;
						Iterator itLang = svc.getAllLanguages();
						while (itLang.hasNext()) {
							String lan = (String) itLang.next();
							// The message text is written in this language; the emitter's domain
							// is used when the emitter is in the user cache, otherwise the domain
							// stays unset and only a warning is logged.
							msg = new SubscriptionMessageImpl(lan);
							try {
								msg.setDomain(getDomain(emitter.getHandle()));
							} catch (Exception dexp) {
								_dscLog
										.warn(_p
												+ "doDelEvent() fail to get domain of emitter "
												+ emitter.getHandle());
							}
							if (_dscLog.isDebugEnabled())
								_dscLog
										.debug(_p
												+ "doDelEvent.doDelBody("
												+ lan
												+ ") : evttype="
												+ event.getType()
												+ ",emitter="
												+ emitter.getHandle());

							// Builds the delete message body from the deleted object's info, the
							// event and the emitter's display name.
							msg.doDelBody(o, event, msg.getUserName(emitter), ut.objSel);
							_dscLog.trace(_p
									+ "doDelEvent.doDelBody() : restore-subsMsgImpl=message_"
									+ lan);

							String[] lms = msg.getLParts();
							map.put("message_" + lan, msg);
							// The first message ever built goes into the vector; later ones
							// overwrite slot idx of the array, whose length equals the number of
							// parts collected before the array was first built.
							if (lmsgs == null) {
								_dscLog
										.debug(_p
												+ "doDelEvent() : add to vector, will convert to array later.");
								lmsgVC.add(lms);
							} else {
								_dscLog
										.debug(_p
												+ "doDelEvent() : directly add to array for set to event.");
								lmsgs[idx++] = lms;
							}
						}

						_dscLog.debug("doDelEvent.doDelBody()");
						// dataMap maps each deleted-object info to its period and message map;
						// ut.getRecipients and ut.sendMails read it.
						dataMap.put(o, map);

						// Happens once per instance, after the first object that produced
						// messages.
						if (lmsgs == null) {
							_dscLog
									.debug(_p
											+ "doDelEvent() vector convert to array. once per startup ");
							lmsgs = new Object[lmsgVC.size()];
							for (int i = 0; i < lmsgs.length; i++) {
								lmsgs[i] = (String[]) lmsgVC.elementAt(i);
							}
						}
						// The message parts are stored on the event under the deleted object's
						// handle so that later readers of the event can get them.
						event.setValue(o.getHandle(), lmsgs);
						// subset is known to be non-empty here, so only the flag decides whether
						// the remaining deleted objects are looked at.
						if (_skipDeleteTree && !subset.isEmpty()) {
							if (_dscLog.isDebugEnabled())
								_dscLog
										.debug("doDelEvent.@obj("
												+ k
												+ "): skip other tree searching."
												+ objs[k].getHandle());
							break;
						}
					}
				}
			}

			// Daily and weekly matches from any deleted object lead to one summary call per period
			// for the whole event.
			if (dayB) {
				emitSummary(event, "Daily");
			}

			if (weekB) {
				emitSummary(event, "Weekly");
			}

			// Without an immediate email match no recipients are looked up and no mail is sent.
			if (!nowB) {
				return true;
			} else {
				stacklog("getRecipients> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("doDelEvent.getRecipients.");

				if (svc.isQuitEvent(0, 1160, event)) {
					throw new DSException(DSException.INTERNAL_ERROR,
							"doDelEvent() +AR14417+ quit the process per requested @ 1160");
				}

				ut.starttimer("del.getRecipients");
				// Recipients come from the subscriptions in dataMap and the cached recipient
				// iterators; each key is a recipient, and its value is the set handed to
				// sendMails.
				Map rcpts = ut.getRecipients(dataMap, rcptMap, event
						.getPrincipal(), null);

				ut.stoptimer("del.getRecipients");

				ut.starttimer("del.removeDupRcpts");
				// The key set of a map holds no duplicates, so it serves as the list of unique
				// recipients that checkSend consults.
				Set finalRcpts = rcpts.keySet();
				ut.stoptimer("del.removeDupRcpts");
				if (finalRcpts.isEmpty()) {
					_dscLog
							.trace("****doDelEvent() no unique recipient exists. should quit it now...");
				}

				if (_dscLog.isDebugEnabled())
					_dscLog.debug("\tnumber of targeted recipients is "
							+ rcpts.size());
				stacklog("@recipient> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("process each recipient.");
				it = rcpts.entrySet().iterator();

				ut.starttimer("del.sendMails");
				// A failure for one recipient is logged only when trace is on, and the loop goes
				// on to the next recipient.
				while (it.hasNext()) {
					try {
						ent = (Map.Entry) it.next();
						if (_dscLog.isDebugEnabled())
							ut.starttimer("del.sendMails-" + ent.getKey());
						// Users must be on the final recipient list unless spam control is off;
						// other recipients always pass.
						if (checkSend(ent.getKey(), finalRcpts)) {
							ut.sendMails(ent.getKey(), (Set) ent.getValue(),
									dataMap, event,
									getDomain(emitter.getHandle()),
									null, einfo);
						}
						if (_dscLog.isDebugEnabled())
							ut.stoptimer("del.sendMails-" + ent.getKey());
					} catch (Exception e) {
						if (_dscLog.isDebugEnabled()) {
							e.printStackTrace();
						}
						if (_dscLog.isTraceEnabled())
							_dscLog
									.error("doDelEvent(): failed to generate emails - "
											+ e.toString());
					}
				}
				ut.stoptimer("del.sendMails");
			}

			resetStack("");
			_dscLog.debug("doDelEvent() :  exit now. ");
			return true;
		} catch (Exception exp) {
			if (_dscLog.isDebugEnabled())
				exp.printStackTrace();
			_dscLog.error("doDelEvent() : event=" + event.toString()
					+ ", caught " + exp.toString());
		}
		return true;
	}

	/**
	 * The iterator is reset before and left wherever the scan stops, so callers reset it again
	 * before their own pass; a DSException counts as no document.
	 */
	private boolean hasDocument(DSObjectIterator objs) {
		try {
			objs.reset();
			while (objs.hasNext())
				if (objs.nextObject().isTypeOf("Document"))
					return true;
		} catch (DSException e) {
			_dscLog.warn("hasDocument() " + e.toString());
		}
		return false;
	}

	/**
	 * Maps the type of o to the primary type it belongs to, for example a Version or Rendition to
	 * Document and a WikiPage to Wiki, then looks for an object of that type among objs.
	 */
	private boolean hasPrimeObj(DSObjectIterator objs, DSObject o) {
		String pCls = "";

		try {
			if (o.isTypeOf("Version") || o.isTypeOf("Rendition"))
				pCls = "Document";
			else if (o.isTypeOf("WeblogEntry"))
				pCls = "Weblog";
			else if (o.isTypeOf("WikiPage"))
				pCls = "Wiki";
			else if (o.isTypeOf("Bulletin"))
				pCls = "BulletinBoard";
			else if (o.isTypeOf("Event"))
				pCls = "Calendar";

			objs.reset();
			while (objs.hasNext())
				if (objs.nextObject().isTypeOf(pCls))
					return true;
		} catch (DSException e) {
			_dscLog.warn("hasPrimeObj() " + e.toString());
		}
		return false;
	}

	/*
	 * check scope - (1) all level (2) immediate scope; an unknown scope counts
	 * as all levels
	 */
	private boolean scopeCheck(DSSubscription so, DSHandle h, Set lvl1, Map lvla) {
		// so is the subscription, h the event object it is tested against, lvl1 the one-level set
		// and lvla the pool filled by getSubr*Objects.
		try {
			String bo = so.getSubscriptionScope();
			// The test uses the object the subscription is attached to, looked up in subsMap, not
			// h itself.
			DSHandle oh = (DSHandle) subsMap.get(so.getHandle());

			// Example: a oneLevel subscription on folder F passes only when F is in lvl1; an
			// allLevels subscription on F passes when F is a key of the pool.
			if (bo.equals("oneLevel")) {
				if (lvl1.contains(oh)) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("del.neLevel - " + so.getHandle() + "."
								+ oh + " is subscribed.");
					return true;
				} else {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("del.oneLevel - " + so.getHandle() + "."
								+ oh + " is not a immediate parent of " + h);
					return false;
				}
			}
			else if (bo.equals("allLevels")) {
				if (lvla.containsKey(oh)) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("del.allLevel - " + so.getHandle() + "."
								+ oh + " is subscribed.");
					return true;
				} else {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("del.allLevels - " + so.getHandle() + "."
								+ oh + " is NOT in-scope of " + h);
					return false;
				}
			}
		} catch (Exception e) {
			_dscLog.warn("del.scopeCheck " + h + " caught " + e.toString()
					+ ", use allLevels instead.");
		}

		if (_dscLog.isDebugEnabled())
			_dscLog
					.debug("del.INVALID SCOPE, " + so.getHandle()
							+ " is treated as for all levels.");

		// Scope values other than oneLevel and allLevels, and any exception such as a null scope,
		// fall through to here and are treated as all levels.
		return true;
	}

	/**
	 * Adds h to s; the object o is used only for the debug message.
	 */
	private void addNprint(Set s, DSHandle h, DSObject o) throws DSException {
		if (_dscLog.isDebugEnabled())
			_dscLog.debug("addNprint() entry object of " + o.getHandle()
					+ " is " + h.toExternalForm());

		s.add(h);
	}

	/**
	 * True as soon as one handle passes isSubscribed(DSHandle); an empty array gives false.
	 */
	private boolean isSubscribed(DSHandle[] hs) {
		for (int i = 0; i < hs.length; i++) {
			if (isSubscribed(hs[i]))
				return true;
		}
		return false;
	}

	/**
	 * A handle in myfilters is subscribed outright; subscriptions, groups and users never are; any
	 * other object is subscribed when an object linked above one of its entry objects is in
	 * myfilters.
	 */
	private boolean isSubscribed(DSHandle h) {
		try {
			DSObject obj = svc.session.makeEmptyObject(h);
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("isSubscribed(" + obj.getHandle() + ")");

			if (myfilters.contain(obj.getHandle()))
				return true;
			else if (obj.isTypeOf("Subscription") || obj.isTypeOf("Group")
					|| obj.isTypeOf("User")) {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("isSubscribed(" + obj.getHandle()
							+ "): not a subscribable object.");
				return false;
			} else {
				// check the sources of each entry object
				DSObject[] objs = ut.getEntryObjs(obj);
				for (int i = 0; i < objs.length; i++) {
					String[] ltypes = ut.getLinkTypes(objs[i]);
					if (ltypes != null) {
						DSObjectIterator it = objs[i].getSources(ltypes,
								true, DSSelectSet.NO_PROPERTIES);
						while (it.hasNext()) {
							DSObject o = it.nextObject();
							if (myfilters.contain(o.getHandle())) {
								if (_dscLog.isDebugEnabled())
									_dscLog.debug("isSubscribed("
											+ o.getHandle() + "): contained.");
								return true;
							}
						}
						ut.closeIterator(it);
					} else {
						if (_dscLog.isDebugEnabled())
							_dscLog
									.debug(""
											+ objs[i].getHandle()
											+ " failed to get linlink types? skip it***");
					}
				}
				return false;
			}
		}
		catch (DSException de) {
			_dscLog.warn("isSubscribed(dexp): caught " + de.toString());
			return false;
		} catch (Exception e) {
			_dscLog.warn("isSubscribed(exp): caught " + e.toString());
			return false;
		}
	}

	/**
	 * True only for the property values "yes" or "true" in any letter case; a null value or a
	 * DSException gives false.
	 */
	private boolean isTrue(Object obj, String key) {
		try {
			String val = (String) ((DSSubscription) obj).get(key);
			return (val == null ? false : (val.equalsIgnoreCase("yes") || val
					.equalsIgnoreCase("true")));
		} catch (DSException dexp) {
			return false;
		}
	}

	/**
	 * A missing value or a DSException gives "", so callers never receive null.
	 */
	private String getScript(Object obj, String key) {
		try {
			String val = (String) ((DSSubscription) obj).get(key);
			_dscLog.debug("**AR8932**getScript(): sobj="
					+ ((DSObject) obj).getHandle().toExternalForm() + ", key="
					+ key + ",val=" + val);
			return val == null ? "" : val;
		} catch (DSException dexp) {
			return "";
		}
	}

	/*
	 * reads the per-language messages stored on the event for an object; a
	 * single message is wrapped under the session locale
	 */
	private Map formLocaleMessages(Object o, DSEventObj _evt) {
		// o is either a DSDeletedObjectEventInfo or a DSObject, and only its handle is needed to
		// read the stored value from the event.
		DSHandle oh = null;
		Map msgs = null;
		if (o instanceof DSDeletedObjectEventInfo)
			oh = ((DSDeletedObjectEventInfo) o).getHandle();
		else
			oh = ((DSObject) o).getHandle();
		
		Object tobj = _evt.getValue(oh);
		// A single message is wrapped under "message_" plus the session locale; any other stored
		// value is cast to a Map, and null is returned when nothing was stored.
		if(tobj instanceof SubscriptionMessageImpl) {
			msgs = new HashMap();
			msgs.put("message_" + svc.sess_locale, tobj);
		}else {
			msgs = (Map)tobj;
		}

		if (msgs == null && _dscLog.isDebugEnabled())
			_dscLog.debug(" - null message text, oh=" + oh);

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("createLocalMessages(): msgs.sz="
					+ (msgs == null ? 0 : msgs.size()) + ",oh=" + oh);
		return msgs;
	}

	/*
	 * builds a copy with h in front and returns it
	 */
	DSHandle[] sortHandles(DSHandle[] hs, DSHandle h) {
		// Example: hs = [a, b, c] and h = c gives [c, b, a]; if h equals hs[0] the same array is
		// returned, and if h is absent the result is [h, b, c].
		_dscLog.debug("sortHandles(): start... h=" + h + ", handles[0]="
				+ hs[0]);
		if (h.equals(hs[0]))
			return hs;

		_dscLog.debug("sortHandles(): swap handles[0]=" + hs[0] + ", h=" + h);
		DSHandle[] tmphs = new DSHandle[hs.length];
		DSHandle tmp = hs[0];
		tmphs[0] = h;
		for (int i = 1; i < hs.length; i++) {
			if (hs[i].equals(h)) {
				_dscLog.debug("sortHandles(): swap tmp=" + tmp
						+ ", with hs[" + i + "]=" + hs[i]);
				tmphs[i] = tmp;
			} else
				tmphs[i] = hs[i];
		}
		return tmphs;
	}

	/*
	 * collects the subscribed objects among the given objects, their entry
	 * nodes and the parents of those entry nodes; each handle is checked once
	 * and at most _maxHdlsCnt objects are looked at
	 */
	Set upScopeCheck(DSObjectIterator objs) {
		// Builds the set of subscribed DSObjects found among the event objects, their entry
		// objects and the sources above those entry objects; the handlers stop early when it is
		// empty.
		HashSet s = new HashSet();
		long stime = System.currentTimeMillis();
		Set _pobjs = new HashSet();
		DSObject[] eobjs = null;
		int _max = svc._maxHdlsCnt;
		try {
			objs.reset();
			// Only the first _maxHdlsCnt objects are looked at; for example with a limit of 2 and
			// five objects, only the first two are checked.
			while (objs.hasNext() && (_max-- > 0)) {
				DSObject o = objs.nextObject();
				try {
					eobjs = ut.getEntryObjs(o);
					for (int j = 0; j < eobjs.length; j++) {
						// _pobjs holds every handle already looked at across all objects, so
						// shared entry objects and parents are examined once per call.
						if (!_pobjs.add(eobjs[j].getHandle())) {
							if (_dscLog.isDebugEnabled())
								_dscLog.debug("upScopeCheck() +AR14313+ entry node "
										+ eobjs[j].getHandle()
										+ " processed, skip");
							continue;
						} else {
							if (ohShs.containsKey(eobjs[j].getHandle())) {
								s.add(eobjs[j]);
								if (_dscLog.isDebugEnabled())
									_dscLog.debug("upScopeCheck() +AR14260+ add subscribed entryNode="
											+ eobjs[j].getHandle());
							}
							// The entry object's sources over ut._upLnks are read, and each parent
							// that is a key of ohShs counts as subscribed.
							DSObjectIterator its = eobjs[j].getSources(ut._upLnks,
									true, ut.objSel);
							_dscLog.debug("upScopeCheck() +AR14313+ parents.sz="
											+ its.size());
							while (its.hasNext()) {
								DSObject o1 = (DSObject) its.nextObject();
								if (!_pobjs.add(o1.getHandle())) {
									if (_dscLog.isDebugEnabled())
										_dscLog.debug("upScopeCheck() +AR14313+ parent "
												+ o1.getHandle()
												+ " processed, skip");
									continue;
								}
								if (ohShs.containsKey(o1.getHandle())) {
									s.add(o1);
									if (_dscLog.isDebugEnabled())
										_dscLog.debug("upScopeCheck() +AR14260+ subscribed parent="
												+ o1.getHandle());
								}
							}
						}
					}
					// The object itself is checked last; if it was already met as an entry object
					// or parent it is skipped here.
					if (!_pobjs.add(o.getHandle())) {
						if (_dscLog.isDebugEnabled())
							_dscLog.debug("upScopeCheck() +AR14313+ "
									+ o.getHandle() + " processed, skip");
						continue;
					} else {
						// the object itself may be subscribed too
						if (ohShs.containsKey(o.getHandle())) {
							if (_dscLog.isDebugEnabled())
								_dscLog.debug("upScopeCheck() +AR14260+ add subscribed self="
										+ o.getHandle());
							s.add(o);
						}
					}
				} catch (Exception exp) {
					if (_dscLog.isDebugEnabled()) {
						exp.printStackTrace();
						_dscLog.debug("upScopeCheck(" + o.getHandle()
								+ "): caught " + exp.toString());
					}
				}
			}
			if (_max <= 0) {
				if (_dscLog.isDebugEnabled())
					_dscLog
							.warn("upScopeCheck(): ***ONLY check upto 1st maxHandleCnt handles out of total "
									+ objs.size());
			}
		} catch (Exception exp1) {
			if (_dscLog.isDebugEnabled()) {
				exp1.printStackTrace();
				_dscLog.debug("upScopeCheck(): caught " + exp1.toString());
			}
		}
		if (_dscLog.isTraceEnabled())
			_dscLog.trace("upScopeCheck() +AR14260+ return size=" + s.size()
					+ ", spend " + (System.currentTimeMillis() - stime)
					+ " msecs!");
		return s;
	}

	/*
	 * syncs a changed subscription into the caches; returns false when a
	 * disabled notification is met or enabling one failed
	 */
	private boolean updSubscription(DSSubscription so) throws DSException {
		// Returns true when processing of the event should go on, false when the subscription is
		// disabled so doObjectEvent stops there.
		boolean cont = true;
		// Workflow content rules are refreshed in subsMapH whether or not their rules are enabled;
		// the other caches are left as they are.
		if (so.getNotificationAction().equals("workflow")) {
			subsMapH.put(so.getHandle(), so);
			_dscLog.debug("updSubscription() update content rule = "
					+ so.getHandle());
		} else {
			boolean b_exist = (subsMapH.get(so.getHandle()) != null);

			// An enabled subscription already cached only gets its object refreshed; one not yet
			// cached goes through cacheSubscription to fill every map.
			if (so.getRulesEnabled()) {
				if (b_exist) {
					subsMapH.put(so.getHandle(), so);
					_dscLog.debug("updSubscription() update notification = "
							+ so.getHandle());
				} else {
					try {
						cacheSubscription(so);
					} catch (Exception exp) {
						if (_dscLog.isDebugEnabled()) {
							exp.printStackTrace();
							_dscLog
									.error("updSubscription() fail to enable notification = "
											+ so.getHandle()
											+ ", caught "
											+ exp.toString());
							return false;
						}
					}
					_dscLog.debug("updSubscription() enabled the notification = "
							+ so.getHandle());
				}
			}
			// a disabled notification is dropped from the caches
			else {
				// A disabled notification stops processing; if it was cached it is removed from
				// all caches.
				cont = false;
				if (b_exist) {
					_dscLog
							.trace("updSubscription() remove disabled notification = "
									+ so.getHandle());
					removeSubscription(so.getHandle());
				} else
					_dscLog
							.debug("updSubscription() no action, was a disabled notification = "
									+ so.getHandle());
			}
		}
		return cont;
	}

	/*
	 * refreshes caches for changed subscriptions or users, runs the content
	 * rules, then builds and sends the notifications
	 */
	boolean doObjectEvent(DSEventObj event) throws DSException, Exception {
		// Tests the event against the caches, runs content rules on primary objects, then matches
		// the notification subscriptions of each object and mails immediate ones; every path shown
		// ends with true or an exception.
		_dscLog.debug("getObjects(!!!***Obj) evt_type="
				+ DSEventObj.parseType(event.getType()));
		final String _p = _pfix + "";
		long s1 = System.currentTimeMillis();

		DSSubscription[] subsImmed = null;

		if (ut.isSkipped(event.getType())) {
			if (_dscLog.isTraceEnabled())
				_dscLog.trace(_p + "doObjectEvent() : skip event "
						+ (svc._logevent ? event.toString() : ""));
			return true;
		}
		DSHandle[] handles = ut.getHandles(event);

		// Events that name no object end here with true.
		if (handles == null || handles[0] == null) {
			_dscLog.debug("doObjectEvent() : no object in event ");
			return true;
		}
		if (_dscLog.isTraceEnabled())
			_dscLog.trace("doObjectEvent(+AR14260+): starts event "
					+ (svc._logevent ? event.toString() : "") + "hdls.sz="
					+ handles.length + ", obj[0]=" + handles[0]);

		// Puts the event's main object first, because the type of handles[0] decides which cache
		// update runs below.
		if (event instanceof DSObjectEvent)
			handles = sortHandles(handles, ((DSObjectEvent) event).getObjectHandle());

		DSObject oo = svc.session.makeEmptyObject(handles[0]);

		// A changed subscription is reloaded and synced into the caches first, so the matching
		// below sees its new settings; a disabled one ends the event.
		if (oo.isTypeOf("Subscription")) {
			oo.load(DSSelectSet.ALL_PROPERTIES);
			String f = loadFilter((DSSubscription) oo);
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("doObjectEvent() : update properties of subscription. filter="+f);
			if (!updSubscription((DSSubscription) oo))
				return true;
		} else if (oo.isTypeOf("User")) {
			oo.load(ut.usel);
			_dscLog.debug("doObjectEvent() : update properties of dsuser-"
					+ oo.getHandle());
			ut.updateUser(oo);
		} else {
			oo.load(ut.objSel);
		}

		// As on the delete path, the emitter is loaded into the user cache once, for the domain
		// lookups done while building and sending messages.
		DSUser emitter = (DSUser) svc.session.makeEmptyObject(event
				.getPrincipal());
		if (ut.uhUO.get(emitter.getHandle()) == null) {
			emitter.load(ut.usel);
			ut.updateUser(emitter);
		}
		Map dataMap = new HashMap();

		if (svc.isQuitEvent(0, 1020, event)) {
			throw new DSException(DSException.INTERNAL_ERROR,
					_p
							+ "doObjectEvent() +AR14417+ quit the process per requested @ 1020");
		}

		// This iterator is walked several times below, so it is reset before each pass.
		DSObjectIterator objs = svc.session.getObjects(handles, ut.objSel);

		// If nothing above the event objects carries a subscription, no content rule or
		// notification can apply and the method returns.
		Set uSet1 = upScopeCheck(objs);
		if (uSet1.isEmpty()) {
			if (_dscLog.isDebugEnabled())
				_dscLog
						.debug("doObjectEvent()+AR14260+ no upward structure got subscribed, return now! ");
			return true;
		} else
			_dscLog
					.debug("doObjectEvent()+AR14260+ upward hierarchy has subscribed, continue; sz="
							+ uSet1.size());

		stacklog("getObjects> ");
		if (_dscLog.isDebugEnabled())
			_dscLog.debug("getObjects()");

		ut.starttimer("getAllObjects");
		ut.stoptimer("getAllObjects");
		Iterator ito, its;
		Set subset = null;

		boolean nowB = false;
		boolean dayB = false;
		boolean weekB = false;

		EmailInfo einfo = new EmailInfo();

		// check content
		boolean docObj = hasDocument(objs);
		if (docObj)
			_dscLog.trace("doObjectEvent(): has doc in handles-"
					+ oo.getHandle());
		// Tells orgCRObjs whether the primary object of oo's kind is among the event objects.
		boolean _primeObj = hasPrimeObj(objs, oo);

		// Passed to ut.isSubscribed so that version-related events can be matched.
		boolean _hasVersion = ut.hasVersion(event);

		objs.reset();
		if (_dscLog.isTraceEnabled())
			_dscLog
					.trace("doObjectEvent(): before loop for each subscribed objects....sz="
							+ objs.size() );
		_dscLog.debug("doObjectEvent(): prcess event=" + event.toString());

		opool.clear();
		DSObject tObj = null;
		DSObject eObj = null;
		DSObject pObj = null;
		DSSubscription sObj = null;
		MessageFileImpl sMsgF = null;
		TemplateData td = null;
		Iterator itPs = null;
		// The result maps "contentrule_primary_objects" to the primary objects and each primary
		// handle to its set of subordinate objects; a missing map or entry becomes an empty
		// HashMap.
		HashMap poSubobjs = crut.orgCRObjs(objs, _primeObj);
		HashMap primObjs = (poSubobjs == null) ? new HashMap() :
			(HashMap) poSubobjs.get("contentrule_primary_objects");
		if( primObjs == null ) 
			primObjs = new HashMap();
		
		// run the content rules of every primary object
		try {
			_dscLog.debug("primObjs(***) sz="+primObjs.size());
			// For each primary object, the content rules that apply to it run in turn; a failure
			// anywhere in this loop is logged and the rest of the content rule work for this event
			// is skipped.
			for(itPs=primObjs.values().iterator(), 
					_dscLog.debug("runWorkFlow(00) ---start poSubobjs.sz="+poSubobjs.size()+", primObjs.sz="+primObjs.size());
					itPs.hasNext(); ) {
				{
				
				DSObject po = (DSObject) itPs.next();
				_dscLog.debug("primObjs(***) itPs.po="+po.getHandle());			
				ut.starttimer("runworkflow-prime-" + po.getHandle());
				
				HashSet CRs = crut.getWFSubr(po, event);
				if (_dscLog.isDebugEnabled() ) {
					_dscLog.debug("runWorkFlow(11) ---start on "+po.getHandle()+", CRs="+listSet(CRs));
				}
				
				for (Iterator itCRs = CRs.iterator(); itCRs.hasNext();) {
					DSSubscription cr = (DSSubscription) itCRs.next();
					// Custom events only run content rules whose first event is "anyChange"; other
					// events must match the rule through ut.isSubscribed.
					if (event instanceof DSCustomEvent) {
						if(!cr.getEvents()[0].equalsIgnoreCase("anyChange")) {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug("+AR13817+ content rule not an anyChange type, skip cr=" + cr.getHandle() );
							}
							continue;
						}else {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug("+AR13817+ content rule is anyChange type, go process cr=" + cr.getHandle() );
							}
						}
					} else {
						if(!ut.isSubscribed(cr, event, _hasVersion)) { 
								_dscLog.debug("content rule type not matching, skip cr="+cr.getHandle());
								continue;
						}
					}
						
					// Both calls only write trace output when the dump settings are on, and their
					// failures are ignored.
					try {
						testXML(event, cr, po, (Set)poSubobjs.get(po.getHandle()));
						testXMLWriter(event, cr,
								new DSObject[] { po, emitter });
					} catch (Exception exp1) {
						if (_dscLog.isDebugEnabled()) {
							exp1.printStackTrace();
						}
						_dscLog
								.debug("testXML or testXMLWriter fail, ignore it, caught "
										+ exp1.toString());
					}
					// The rule's filter decides per primary object and event whether the workflow
					// runs.
					if (!WrkflowFilter.processSubsciptionFilter(svc.session,
							cr, po, event)) {
						continue;
					}
	
					ut.starttimer("runworkflow-cr-" + cr.getHandle());
	
					HashSet subos = (HashSet) poSubobjs.get(po.getHandle());
					
					if (subos == null) {
						subos = new HashSet(); //allow editing on primary
												// without changing the
												// subordinates
					}
					
					if (_dscLog.isDebugEnabled() ) {
						_dscLog.debug("runWorkFlow(22) start run " + po.getHandle() + 
								",subordinate=[" + listSet(subos) + "] with CR="
								+ cr.getHandle());
					}
					
					// Runs the workflow synchronously with the primary object, its subordinates
					// and all rules found for it.
					runWorkFlow(cr, event, getScript(cr,
							"workflow_name"), po, subos,
							CRs);
					
					_dscLog.debug("runWorkFlow(33) ....done run " +po.getHandle() +" with CR=" + cr.getHandle());
					ut.stoptimer("runworkflow-cr-" + cr.getHandle());
				}
				_dscLog.debug("runWorkFlow(44) done with ..."+po.getHandle());
				ut.stoptimer("runworkflow-prime-" + po.getHandle());
				}
			}
		}
		catch (Exception expCR) {
			if (_dscLog.isDebugEnabled())
				expCR.printStackTrace();
			_dscLog.debug("process CRs caught " + expCR.toString());
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("runWorkFlow() done with content rule process.. spent " +
					(System.currentTimeMillis() - s1) +" msecs.");

		// Custom events only drive content rules; no notification is built for them.
		if(event instanceof DSCustomEvent) {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("done with custom event, return now!");
			}
			return true;
		}
		
		objs.reset();

		boolean b_doTpl = false;

		XMLData _xd = new XMLData();
		XMLDataImpl _xdi = new XMLDataImpl();

		Set nowSet = new HashSet();
		Set daySet = new HashSet();
		Set weekSet = new HashSet();
		// The event part of the XML data is generated only for the first object that reaches it;
		// later objects only clear the subscription part.
		boolean _genEventXml = true;

		while (objs.hasNext()) {
			subset = new HashSet();
			nowSet.clear();
			daySet.clear();
			weekSet.clear();

			DSObject o = (DSObject) objs.nextObject();
			_dscLog.debug("process obj-"+o.getHandle()+", oo="+oo.getHandle());
			// Renditions never produce notifications.
			if (o.isTypeOf("Rendition")) {
				stacklog("skip_Rendition(" + o.getHandle() + ")> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("skip rendition obj(" + o.getHandle() + ")");
				continue;
			} else if (o.isTypeOf("Version")&&docObj) {
				stacklog("skip_Version(" + o.getHandle() + ")> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("skip version obj(" + o.getHandle() + ")");
				continue;
			}

			stacklog("@subscribed> ");
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("process each subscribed obj-"+o.getHandle());

			if (svc.isQuitEvent(0, 1040, event)) {
				throw new DSException(DSException.INTERNAL_ERROR,
						"doObjectEvent() +AR14417+ quit the process per requested @ 1040");
			}

			ut.starttimer("getSubrObjects-" + o.getHandle());
			// Fills subset with the subscribed objects around o; set2[0] is the one-level set and
			// set2[1] the full set recorded by setParents for scripts.
			Set[] set2 = ut.getSubrObjects(subset, ohShs, o, opool, event);			
			ut.stoptimer("getSubrObjects-" + o.getHandle());
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("process maps : obj=" + o.getHandle() + ",subset.l=" + subset.size());
			
			// Records the first entry object of each processed object for the email tracking done
			// after sending.
			einfo.addObject(ut.getEntryObjs(o)[0].getHandle());

			its = null;
			ito = subset.iterator();
			if (_dscLog.isDebugEnabled())
				ut.starttimer("ckTypesScope_Period");
			while (ito.hasNext()) {
				if (svc.isQuitEvent(0, 1060, event)) {
					throw new DSException(DSException.INTERNAL_ERROR,
							"doObjectEvent() +AR14417+ quit the process per requested @ 1060");
				}

				DSHandle oh1 = (DSHandle) ito.next();
				if (ut.isTraceEnabled(_dscLog))
					_dscLog.trace("process <" + oh1.toString() + ">");
				Set shs = (Set) ohShs.get(oh1);
				if (shs == null)
					continue;

				// For each subscription on a subscribed object, the event type and scope must
				// match before the period is looked at.
				for (its = shs.iterator(); its.hasNext();) {
					DSHandle sh1 = (DSHandle) its.next();
					try {
						DSSubscription sobj = (DSSubscription) subsMapH
								.get(sh1);
						if (!ut.isSubscribed(sobj, event, _hasVersion)
								|| !scopeCheck(sobj, oh1, set2[0], opool)) {
							continue;
						}
						DSUser owner = (DSUser) sobj.getOwner();
						sobj.getNotificationAction();

						if (ut.checkPeriod(sobj, "Immediate")) {
							if (_dscLog.isDebugEnabled())
								_dscLog.debug("do Immediate >"
										+ sobj.getHandle() + "<, action="
										+ sobj.getNotificationAction());
							if (sobj.getNotificationAction().equals(
									"email")) {
								nowSet.add(sobj);
								// Only with templates enabled and a templated subscription is the
								// template loaded; the first such subscription and its object,
								// entry object, parent and message file become the template data
								// used for mailing.
								if (svc.sconfig.getBoolean("enable_Template", false)
										&& tplSet.contains(sobj.getHandle())) {
									b_doTpl = initTemplate(sobj);
									// the first templated subscription supplies the template data
									if (sObj == null) {
										sObj = sobj;
										tObj = o;
										eObj = ut.getEntryObjs(o)[0];
										pObj = ut.getParent(ut.getParents(o,
												DSSelectSet.ALL_PROPERTIES));
										sMsgF = svc
												.getMessageFile(svc.sess_locale.toString());
									}

								}

							} else if (sobj.getNotificationAction().equals(
									"script")) {
								ut.starttimer("runSubscription-"
										+ sobj.getHandle());
								// Records the parents of the object on the event before the script
								// starts.
								setParents(event, set2[1], o.getHandle());
								runSubscription(sobj, o.getHandle(),
										event.getPrincipal(),
										getAct(event.getType()), sobj
												.getScriptData());
								ut.stoptimer("runSubscription-"
										+ sobj.getHandle());
							} else if (sobj.getNotificationAction().equals(
									"workflow")) {
								// Workflow content rules already ran in the content rule loop
								// above, so they are not run again here.
								_dscLog.trace("*++*runWorkFlow() ignore, has run "+sobj.getHandle()+" with "+o.getHandle()+" before.");										

							}
						} else {
							_dscLog.trace("*++*" + sobj.getHandle() + 
									" is a " + sobj.getPeriod() + " subscription.");

							if (svc.sconfig.getBoolean("enable_Template", false)
									&& tplSet.contains(sobj.getHandle())) {}

							// Unlike the delete path, the daily and weekly sets hold
							// DSSubscription objects here.
							if (ut.checkPeriod(sobj,
									"Daily")) {
								daySet.add(sobj);
							}
							else if (ut.checkPeriod(sobj, "Weekly") ) {
								weekSet.add(sobj);
							}
						}
					} catch (NullPointerException nexp) {
						_dscLog
								.trace("doObjectEvent.@ohShs no cached sh-"
										+ sh1);
						continue;
					}
				}
			}

			if (_dscLog.isDebugEnabled()) {
				ut.stoptimer("ckTypesScope_Period");
			}

			// The three period sets are cleared at the start of each object, so the map built here
			// holds only this object's matches.
			Map m = new HashMap();
			if (!daySet.isEmpty()) {
				m.put("Daily", daySet);
				dayB = true;
			}
			if (!weekSet.isEmpty()) {
				m.put("Weekly", weekSet);
				weekB = true;
			}
			if (!nowSet.isEmpty()) {
				_dscLog.trace("doObjectEvent.doProcess() : immediate found!!! " +
						"nowSet.sz="+ nowSet.size() );
				// Holds the immediate email subscriptions of the last object that had any; it is
				// passed to ut.getRecipients.
				subsImmed = (DSSubscription[])nowSet.toArray(new DSSubscription[0]);
				m.put("Immediate", nowSet);
				nowB = true;
			}
			if (m.isEmpty()) {
				if (_dscLog.isTraceEnabled())
					_dscLog
							.trace("doObjectEvent.doProcess() : no immediate found!!! skip event="
									+ event.toString());
				continue;
			}else {
				// one message per configured language
				Iterator itLang = svc.getAllLanguages();
				int idx = 0;
				while (itLang.hasNext()) {
					String lan = (String) itLang.next();
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("create message body.lan=" + lan);
					SubscriptionMessageImpl msg = new SubscriptionMessageImpl(lan);
					
					// domain of the emitter, or of the object owner when that is blank
					try {
						msg.setDomain(getDomain(emitter.getHandle()));
						// When the emitter's domain is blank, the domain of the object's owner is
						// tried; a failure only logs a warning.
						if(msg.getMsgDomain().length()==0) {
							_dscLog.warn("***use object owner, if domain of emitter is blank, emitter=" + emitter.getHandle());
							msg.setDomain(getDomain(o.getOwner().getHandle()));
						}
					} catch (Exception dexp) {
						_dscLog.warn("dsObjectEvent() fail to get owner of " + o.getHandle());
					}
					
					// For link changes, the label of the first link type in this language is used;
					// if the label lookup fails, the raw link type name is kept.
					if (event.getType() == DSEventObj.LINK_CHANGED) {
						String linktype = "";
						linktype = ((DSLinkEvent) event).getLinkTypes()[0];
						try {
							linktype = svc.session.getLinkLabel(linktype, true,
									new Locale(lan));
						} catch (Exception e) {
						}
						msg.setLinkType(linktype);

					}
						
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("doObjectEvent.doMessageBody("
								+ lan + ") : evttype="
								+ event.getType() + ",emitter="
								+ emitter.getHandle());
					if (event.getType() == DSEventObj.OBJECT_RESTORED) {
						msg.doMessageBody(o, event.getType(), msg
								.getUserName(emitter), event.getTimestamp(),
								ut.objSel);
						if (_dscLog.isDebugEnabled())
							_dscLog
									.debug("doObjectEvent.doMessageBody("
											+ lan
											+ ") : restore-subsMsgImpl=message_"
											+ lan);
					} else {
						if (_dscLog.isDebugEnabled())
							_dscLog
									.debug("doObjectEvent.doMessageBody("
											+ lan
											+ ") : object-subsMsgImpl=message_"
											+ lan);
						msg.doMessageBody(o, event.getType(), msg
								.getUserName(emitter), event.getTimestamp(),
								ut.objSel);
					}
						
					String[] lms = msg.getLParts();
					m.put("message_" + lan, msg);
					if (lmsgs == null) {
						_dscLog
								.debug("doObjectEvent() add to vector and convert to array later!.");
						lmsgVC.add(lms);
					} else {
						_dscLog
								.debug("doObjectEvent() directly add to array for storing in event.");
						lmsgs[idx++] = lms;
					}
				}
				// Only the trace message uses po.
				DSObject po = ut.getEntryObjs(o)[0];
				_dscLog.trace("dataMap.o oh:{message_lc:subsMsgImpl}e,po="+po.getHandle()+",o="+o.getHandle());
				// dataMap maps each object to its period and message map; ut.getRecipients and
				// ut.sendTemplateMails read it.
				dataMap.put(o, m); 
				if (lmsgs == null) {
					_dscLog
							.debug("doObjectEvent() vector convert to array. once per startup, cnt="+idx);
					lmsgs = new Object[lmsgVC.size()];
					for (int i = 0; i < lmsgs.length; i++) {
						lmsgs[i] = (String[]) lmsgVC.elementAt(i);
					}
				}
				event.setValue(o.getHandle(), lmsgs);
			}
			// The XML data built here is only written to the trace log when the showXML-event
			// setting is on.
			if (_genEventXml) {
				_xd.setEvent(_xdi.genXmlEvent(event, poSubobjs));
				_genEventXml = false;
			} else {
				_xd.clearSubsXml();
			}
			if (!nowSet.isEmpty()) {
				for (Iterator its1 = nowSet.iterator(); its1.hasNext();) {
					DSSubscription so = (DSSubscription) its1.next();
					_xd.setSubscription(_xdi.genXmlSubscription(so));
				}
			}
			if (!daySet.isEmpty()) {
				for (Iterator its1 = daySet.iterator(); its1.hasNext();) {
					DSSubscription so = (DSSubscription) its1.next();
					_xd.setSubscription(_xdi.genXmlSubscription(so));
				}
			}
			if (!weekSet.isEmpty()) {
				for (Iterator its1 = weekSet.iterator(); its1.hasNext();) {
					DSSubscription so = (DSSubscription) its1.next();
					_xd.setSubscription(_xdi.genXmlSubscription(so));
				}
			}
			if (_dscLog.isTraceEnabled())
				_dscLog.trace("***xmlData*** event xml="
						+ (svc.sconfig.getBoolean("showXML-event", false) ? 
								serializeXML(_xd.getXml())
								: "***showXML-event=false***"));
		}
		// Leaves the iterator at its start for any later reader.
		objs.reset();

		
		if (dayB) {
			_dscLog.trace("**emitSummary(event, Daily)");
			emitSummary(event, "Daily");
		}
		if (weekB) {
			_dscLog.trace("**emitSummary(event, Weekly)");
			emitSummary(event, "Weekly");
		}
		if (!nowB) {
			_dscLog.trace("no immediate, continue...");
			return true;
		}else {
			// Template data is built only when some immediate templated subscription was found; td
			// starts null, so the first branch is the one taken.
			if (b_doTpl&&sObj!=null) {

				if (td == null) {
					td = new TemplateData(tObj, eObj, pObj, sObj, sMsgF, event, emitter);
					td.setParts();
				}
				else
					td.updateFooter(sObj);
			}
			stacklog("getRecipients> ");
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("getRecipients()");

			if (svc.isQuitEvent(0, 1080, event)) {
				throw new DSException(DSException.INTERNAL_ERROR,
						"doObjectEvent() +AR14417+ quit the process per requested @ 1080");
			}

			ut.starttimer("getRecipients");
			// subsImmed limits or guides the recipient lookup to the immediate subscriptions
			// collected above.
			Map rcpts = ut.getRecipients(dataMap, rcptMap, event.getPrincipal(), subsImmed);
			ut.stoptimer("getRecipients");

			if (_dscLog.isDebugEnabled())
				_dscLog.debug("*+*doObjectEvent.getRecipients() rcpts.sz="+rcpts.size());
			ut.starttimer("removeDupRcpts");
			Set finalRcpts = rcpts.keySet();
			ut.stoptimer("removeDupRcpts");
			
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("*+*doObjectEvent() unique recipients size = "
						+ finalRcpts.size());

			boolean rtn = true;

			Map.Entry ent = null;
			Iterator iter = rcpts.entrySet().iterator();
			ut.starttimer("sendMails-starts");
			while (iter.hasNext()) {
				stacklog("@sendMails> ");
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("do sendMails()");
				ent = (Map.Entry) iter.next();
				if (_dscLog.isTraceEnabled()) {
					ut.starttimer("sendMails-" + ent.getKey());
					// With trace on, the recipient's subscriptions are also written to the log
					// before sending.
					doRcptMessage(ent.getKey(), handles, event);
				}
				// The same rule as on the delete path; recipients that pass get template mails, or
				// plain ones when td is null.
				if (checkSend(ent.getKey(), finalRcpts)) {
					// send mails based on the template data, if any
					ut.sendTemplateMails(ent.getKey(), (Set) ent.getValue(),
							dataMap, event, getDomain(emitter.getHandle()),
							td, einfo);
				}
				if (_dscLog.isTraceEnabled())
					ut.stoptimer("sendMails-" + ent.getKey());
			}
			// Stores the tracking information for every object recorded in einfo.
			einfo.emailTracking(svc.session);
			ut.stoptimer("sendMails-starts");

			if (_dscLog.isTraceEnabled())
				_dscLog.trace("doObjectEvent(+AR14260+) exiting process "
						+ handles.length + " handles! spent "
						+ (System.currentTimeMillis() - s1) + " msecs.");
			// Clears the pool on the way out as well as at the start.
			opool.clear();
			return true;
		}
	}

	/**
	 * Builds the workflow XML for a rule and writes it to the trace log, only when dumpWorkflowXML
	 * is set; the XML text appears only if showXML-wkflowData is also set.
	 */
	private void testXML(DSEventObj event, DSSubscription sobj, DSObject po,
			Set subobjs) {

		if (SubscriptionConstants.getBoolean("dumpWorkflowXML")) {
			WorkFlowDataImpl wfd = new WorkFlowDataImpl(event, sobj, po,
					subobjs);
			String xmltmp = serializeXML(wfd.getXml());
			if (ut.isTraceEnabled(_dscLog))
				_dscLog
						.trace("!!!WorkflowData Export!!! "
								+ (svc.sconfig.getBoolean(
										"showXML-wkflowData", false) ? xmltmp
										: "***showXML-wkflowData=false***")
								+ "\n\n" + "****done");
		}
	}

	/**
	 * Writes a prepared delete workflow document to the trace log when dumpWorkflowXML is set.
	 */
	private void testDltXML(Document doc) {
		if (SubscriptionConstants.getBoolean("dumpWorkflowXML")) {
			String xmltmp = serializeXML(doc);
			if (ut.isTraceEnabled(_dscLog))
				_dscLog.trace("!!!WorkflowDeleteData Export!!! " + xmltmp
						+ "\n\n" + "****done");
		}
	}

	/**
	 * Uses the raw JDOM format, so whitespace is kept as it is; lines end with "\n" and the XML
	 * declaration is left out.
	 */
	private String serializeXML(Document document) {
		XMLOutputter outputter = null;
		Format format = Format.getRawFormat();
		format.setLineSeparator("\n");
		format.setOmitDeclaration(true);
		outputter = new XMLOutputter(format);
		return outputter.outputString(document);
	}

	/*
	 * traces DSXMLWriter output of a document, the emitter and the subscription
	 */
	private void testXMLWriter(DSEventObj event, DSSubscription sobj,
			DSObject[] dsobjs) {
		// Only when dumpWorkflowXMLData is set and the first object is a Document; dsobjs[0] must
		// be that object and dsobjs[1] the emitter.
		if (SubscriptionConstants.getBoolean("dumpWorkflowXMLData")) {
			try {
				DSObject ox = dsobjs[0];
				DSXMLWriter xmlw = DSXMLFactory.createXMLWriter();
				if (ox.isTypeOf("Document")) {
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! object="
								+ ox.getHandle().toString());
					DSProperties op = ox.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "Object.handleToXML="
								+ "<" + op.size() + "."
								+ xmlw.handleToXML(ox.getHandle()) + ">"
								+ op.size());

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op) + ">"));
					ox = dsobjs[1];
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! emitter="
								+ ox.getHandle().toString());
					op = ox.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "Emitter.handleToXML="
								+ ("<" + op.size() + "."
										+ xmlw.handleToXML(ox.getHandle()) + ">" 
										+ op.size()));

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op)+">"));
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! subscription="
								+ sobj.getHandle().toString());
					op = sobj.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "subscription.handleToXML="
								+ ("<" + op.size() + "."
										+ xmlw.handleToXML(ox.getHandle())+ ">" 
										+ op.size()));

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op) +">"));
				}
			} catch (Exception exp1) {
				_dscLog.trace("\n\n" + "!!!DSXMLWriter Export!!! caught "
						+ exp1.toString());
			}
		}
	}
	
	/*
	 * traces DSXMLWriter output of a document, the emitter and the subscription
	 */
	private void testDltXMLWriter(DSEventObj event, DSSubscription sobj,
			DSObject[] dsobjs) {
		// Same trace output as testXMLWriter; dsobjs[0] is the object and dsobjs[1] the emitter.
		if (SubscriptionConstants.getBoolean("dumpWorkflowXMLData")) {
			try {
				DSObject ox = dsobjs[0];
				DSXMLWriter xmlw = DSXMLFactory.createXMLWriter();
				if (ox.isTypeOf("Document")) {
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! object="
								+ ox.getHandle().toString());
					DSProperties op = ox.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "Object.handleToXML="
								+ "<" + op.size() + "."
								+ xmlw.handleToXML(ox.getHandle()) + ">"
								+ op.size());

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op) + ">"));
					ox = dsobjs[1];
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! emitter="
								+ ox.getHandle().toString());
					op = ox.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "Emitter.handleToXML="
								+ ("<" + op.size() + "."
										+ xmlw.handleToXML(ox.getHandle()) + ">" 
										+ op.size()));

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op)+">"));
					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("XML Export!!! subscription="
								+ sobj.getHandle().toString());
					op = sobj.toProperties();

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "subscription.handleToXML="
								+ ("<" + op.size() + "."
										+ xmlw.handleToXML(ox.getHandle())+ ">" 
										+ op.size()));

					if (ut.isTraceEnabled(_dscLog))
						_dscLog.trace("\n\n" + "!!!DSXMLWriter!!!"
								+ "DSPropertiesToXML="
								+ ("<" + xmlw.DSPropertiesToXML(op) +">"));
				}
			} catch (Exception exp1) {
				_dscLog.trace("\n\n" + "!!!DSXMLWriter Export!!! caught "
						+ exp1.toString());
			}
		}
	}

	/*
	 * sobj has a template property configured and templates are enabled or
	 * defined; loads the template unless already cached
	 */
	private boolean initTemplate(DSSubscription sobj) {
		// Returns true when the subscription has a template file and is in tplSet; the file's
		// TemplateInfo is built unless already cached and reloading is not configured.
		try {
			if(svc._enTpl||svc._tplDefined) {
				String fn = "";
				// The property name comes from the propertyTemplate setting, with "emailTemplate"
				// as its default.
				fn = (String) sobj.get(svc.sconfig.get("propertyTemplate", "emailTemplate"));
							
				if (fn == null || fn.length() == 0||!tplSet.contains(sobj.getHandle())) {
					_dscLog.trace("initTemplate() no template - "+sobj.getHandle());					
					return false;
				}
				
				if( svc.sconfig.getUpdateTemplate() ) {
					_dscLog.trace("initTemplate() go init - updateTemplate==yes");
				}else {
					if(tplMap.containsKey(fn)) {
						_dscLog.debug("initTemplate() skip init - updateTemplate==no && AR06231.tpl inited before");
						return true;
					}					
					_dscLog.debug("initTemplate() go init - updateTemplate==no && AR06231.tpl !inited");
				}
				
				TemplateInfo tinfo = new TemplateInfo(fn);
				_dscLog.trace("initTemplate() init templateInfo - "+sobj.getHandle());
				tplMap.put(fn, tinfo);
				return true;
			}
		} catch (Exception exp) {
			if(_dscLog.isTraceEnabled()) {
				exp.printStackTrace();
				_dscLog.trace("initTemplate() fail to init, caught "+exp.toString());	
			}						
		}
		return false;
	}

	private void setParents(DSEventObj event, Set phs, DSHandle oh) {
		// The event value under "" maps each object handle to the handles of its subscribed
		// parents; for an existing entry the new handles are added into the stored set.
		Object m = event.getValue("");
		if (m == null)
			m = new HashMap();

		Object oSet = ((Map) m).get(oh);
		if (oSet != null)
			((Set) oSet).addAll(phs);
		else
			oSet = phs;

		((Map) m).put(oh, (Set) oSet);
		event.setValue("", (Map) m);
	}

	/**
	 * Trace helper listing the parent handles recorded by setParents; it warns when nothing was
	 * recorded.
	 */
	private void listParents(DSEventObj event) {
		try {
			Map ohphs = (Map) event.getValue("");
			if (ohphs == null || ohphs.isEmpty()) {
				_dscLog.warn("listParents.getValue() is null or empty.");
				return;
			}
			Set ohs = ohphs.keySet();
			if (ohs.isEmpty())
				return;
			for (Iterator it = ohs.iterator(); it.hasNext();) {
				DSHandle oh = (DSHandle) it.next();
				Set phs = (Set) ohphs.get(oh);
				_dscLog.trace("listParents(" + oh.toExternalForm() + ")=["
						+ listSet(phs) + "]");
			}
		} catch (Exception exp) {
			exp.printStackTrace();
			_dscLog.warn("listParents() caught " + exp.toString());
		}
	}

	/*
	 * domain of a cached user, empty if unknown
	 */
	private String getDomain(DSHandle h) {
		// Users are looked up only in the user cache; a handle not cached or a null domain lookup
		// failure gives "".
		try {
			DSUser dsuser = (DSUser) ut.uhUO.get(h);
			return dsuser.getDomain();
		} catch (Exception e) {
		}
		return "";
	}

	/*
	 * without spam control, users are sent mail only when on the recipient
	 * list; external recipients are always sent mail
	 */
	private boolean checkSend(Object o, Set rlist) {

		// With spam control off, every recipient is mailed.
		if (svc._spamOK)
			return true;

		try {
			// Users are mailed only when the user object or its handle's external form is on the
			// final list; anything ut does not see as a User, and any exception, is mailed.
			if (ut.isTypeOf(o, "User")) {
				if (rlist.contains((DSObject) o)) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("***checkSend(uobj) On rlist, go send - "
								+ ((DSObject) o).getHandle());
					return true;
				}
				if (rlist.contains(((DSObject) o).getHandle().toExternalForm())) {
					if (_dscLog.isDebugEnabled())
						_dscLog
								.debug("***checkSend(uh.ext) On rlist, go send - "
										+ ((DSObject) o).getHandle());
					return true;
				}
				if (_dscLog.isTraceEnabled())
					_dscLog.trace("***checkSend() Not on rlist, skip send - "
							+ ((DSObject) o).getHandle());
				return false;
			}

		} catch (Exception exp) {
			_dscLog.trace("***checkSend(" + o.toString() + ") caught "
					+ exp.toString());
			return true;
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("***go send it, NO SPAM Control on external recipients- "
					+ o.toString());
		return true;
	}

	/**
	 * Logging only: for users it lists the handles, for other recipients the subscriptions on each
	 * handle and their owners; nothing is done when spam control is off.
	 */
	private void doRcptMessage(Object rcpt, DSHandle[] hs, DSEventObj evt) {
		try {
			if (svc._spamOK)
				return;

			if (ut.isTypeOf(rcpt, "User")) {
				_dscLog.trace("**doRcptMessage rcpt="
						+ ((DSUser) rcpt).getHandle()
						+ (svc._logevent ? evt.toString() : ""));

				for (int i = 0; i < hs.length; i++) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("**doRcptMessage oh=" + hs[i]);
				}
			} else {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("**doRcptMessage ext_rcpt=" + (String)rcpt
							+ ", evt=" + evt.toString());

				for (int i = 0; i < hs.length; i++) {
					Set ss = (Set) ohShs.get(hs[i]);
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("**doRcptMessage @oh=" + hs[i] + ",shs=("
								+ listSet(ss) + ")");

					if (ss == null) {
						continue;
					}

					for (Iterator its = ss.iterator(); its.hasNext();) {
						DSSubscription so = (DSSubscription) subsMapH.get((DSHandle) its
								.next());
						DSLoginPrincipal sOU = (DSLoginPrincipal) so.getOwner(DSSelectSet.NO_PROPERTIES);
						if (_dscLog.isDebugEnabled())
							_dscLog.debug("**doRcptMessage sh="
									+ so.getHandle() + ",owner="
									+ ("(" + sOU.getHandle() + ")"));

					}
				}
			}

		}

		catch (Exception exp) {
			_dscLog.warn("***doRcptMessage(" + rcpt.toString()
					+ ") caught " + exp.toString());
			exp.printStackTrace();
		}
	}

	/**
	 * Joins the elements' string forms with commas; null or empty gives "".
	 */
	private String listSet(Set s) {
		if (s == null || s.isEmpty())
			return "";
		String t = "";
		for (Iterator it = s.iterator(); it.hasNext();)
			t += (t.length() > 0 ? "," : "") + it.next().toString();
		return t;
	}

	/*
	 * only logs the daily or weekly queue the event is meant for
	 */
	private boolean emitSummary(DSEventObj event, String period)
			throws DSException {
		// Only logs the daily or weekly queue name for the event and returns true; nothing is
		// queued here.
		stacklog("emitSummary> ");
		if (_dscLog.isDebugEnabled())
			_dscLog.debug("forward submit " + period + "event, ");
		if (period.equals("Daily"))
			_dscLog.debug("emitSummary(q): emit to " + NotifConstants.QNAME_DAY);
		else
			_dscLog.debug("emitSummary(q): emit to "
					+ NotifConstants.QNAME_WEEK);
		return true;
	}


	/**
	 * Holds the threads that launch workflows so their uncaught failures are handled here.
	 */
	class WFThreadGroup extends ThreadGroup {
		public WFThreadGroup(String name) {
			super(name);
		}

		/**
		 * Runtime exceptions are only logged at trace level; other throwables are passed to the
		 * parent group.
		 */
		public void uncaughtException(Thread t, Throwable e) {
			if (e instanceof RuntimeException) {
				_dscLog.trace("Unhandle Exception by WorkflowSubscription", e); 
			} else {
				getParent().uncaughtException(t, e);
			}
		}
	}

	static ThreadGroup wftg = null;

	private void runDltWorkFlow(final DSSubscription sobj,
			final DSDeleteEvent event, final String wfn, final DSDeletedObjectEventInfo po,
			final DSDeletedObjectEventInfo[] subobjs) throws DSException {
		// Runs a delete workflow for one deleted object and blocks until it finishes; disabled
		// rules do nothing, and an empty workflow name is only logged before launching.
		final String _p = _pfix + "";

		if (!sobj.getRulesEnabled())
			return;

		final String wfs = (String) sobj.get("workflow_data");

		if (wfn == null || wfn.length() == 0) {
			_dscLog.trace(_p + "runDltWorkFlow() : dlt workflow script undefined.");
		}

		_dscLog.trace(_p + "runDltWorkFlow() : start creating xmlEvent+xmlSubs..."+po.getHandle());

		// A one-element array lets the inner thread change the flag the calling thread waits on.
		final Boolean[] waitsemaphore = { new Boolean(true) };
		synchronized (sobj) {
			// launch in its own thread group and wait until it is done
			new Thread(new WFThreadGroup("WorkFlow"),
					"DltWFLaunchingThread_" + po.getHandle()) {
				public void run() {
					// The new thread can enter this block only after the caller releases the
					// monitor in sobj.wait(), so the notifyAll below cannot happen before the
					// caller waits.
					synchronized (sobj) {
						try {

							WorkFlowDeleteDataImpl wfdxd = new WorkFlowDeleteDataImpl(
									event, sobj, po, subobjs);
							Document evtDoc = wfdxd.getXml();
							if (_dscLog.isTraceEnabled())
								_dscLog.trace(_p + "dlt_workflow_data = "
										+ wfs
										+ "\n event = "
										+ (svc.sconfig.getBoolean(
												"showXML-dlt", false) ? 
												serializeXML(evtDoc)
												: "***showXML-dlt***"));
							Workflow.launchWorkflow(
									wfn, evtDoc, wfs, sobj);

							if (ut.isTraceEnabled(_dscLog))
								_dscLog
										.trace(_p + "runDltWorkFlow() : sobj("
												+ sobj.getHandle()
												+ ") workflow script(" + wfs
												+ ") WFXD(" + wfdxd + ")");
						} catch (RuntimeException re) {
							System.out.println(_p + "caught " + re
									+ "message =" + re.getMessage());
							re.printStackTrace();
							throw re;
						} finally {
							_dscLog.trace(_p + "runDltWorkFlow releasing semaphore");
							// Set in finally, so the caller is released even when the launch
							// throws.
							waitsemaphore[0] = new Boolean(false);
							// notifyAll any waiting thread.
							sobj.notifyAll();
						}
					}
				}
			}.start();
			// The loop guards against spurious wakeups and interrupts: the caller leaves only when
			// the flag is false.
			while (waitsemaphore[0]) {
				try {
					sobj.wait();
				} catch (InterruptedException ie) {
					// loop again unless notified
				}
			}
		}
		_dscLog.trace(_p + "runDltWorkFlow done");
	}
	
	private void runWorkFlow(final DSSubscription sobj, final DSEventObj event,
			final String wfn, final DSObject po, final Set subobjs, final Set level1)
			throws DSException {

		// Runs a content rule's workflow for a primary object and its subordinates and blocks
		// until it finishes; a null rule set or disabled rules return at once.
		if(level1==null) {
			return;
		}
		if (!sobj.getRulesEnabled()) {
			return;
		}

		final String wfs = (String) sobj.get("workflow_data");

		if (wfn == null || wfn.length() == 0) {
			_dscLog.trace("runWorkFlow() : workflow script undefined.");
		}
		
		_dscLog.debug("runWorkFlow(**AR12645**) po="+po.getHandle() + ",sos=[" + listSet(subobjs) + "]\n");


		// a possible loop is reported to the admin instead of running
		if (event.getType() != DSEventObj.OBJECT_ACL_CHANGED && svc.loopTest(sobj)) {
			_dscLog.trace("possible loop detected "+sobj.getHandle()+" disabled");
			// For events other than ACL changes, a rule that the service reports as a possible
			// loop is not launched; its admin mail is built in the session locale.
			SubscriptionMessageImpl smsg = new SubscriptionMessageImpl(svc.sess_locale.toString());
			smsg.sendAdminMail(sobj); // send notification
			return;
		}

		_dscLog.trace("runWorkFlow() : start creating xmlEvent+xmlSubs...\n");
		final Boolean[] waitsemaphore = { new Boolean(true) };
		// Same handshake as runDltWorkFlow: the launching thread enters the monitor only once this
		// thread waits, and the finally block always clears the flag and wakes it.
		synchronized (sobj) {
			// launch in its own thread group and wait until it is done
			new Thread(new WFThreadGroup("WorkFlow"),
					"WFLaunchingThread_" + event.toString()) {
				public void run() {
					synchronized (sobj) {
						try {

							WorkFlowDataImpl wfxd = new WorkFlowDataImpl(event,
									sobj, po, subobjs);
							Document evtDoc = wfxd.getXml();
							if (_dscLog.isTraceEnabled())
								_dscLog.trace("workflow_data = "
										+ wfs
										+ "\n event = "
										+ (svc.sconfig.getBoolean(
												"showXML-workflow", false) ?
														serializeXML(evtDoc)
												: "***showXML-workflow=false***"));

							Workflow.launchWorkflow(
									wfn, evtDoc, wfs, sobj);

							if (ut.isTraceEnabled(_dscLog))
								_dscLog.trace("runWorkFlow() : sobj("
										+ sobj.getHandle()
										+ ") workflow script(" + wfs
										+ ") WFXD(" + wfxd + ")");
						} catch (RuntimeException re) {
							System.out.println("caught " + re + "message ="
									+ re.getMessage());
							re.printStackTrace();
							throw re;
						} finally {
							_dscLog.trace("runWorkFlow releasing semaphore");
							waitsemaphore[0] = new Boolean(false);
							// notifyAll any waiting thread.
							sobj.notifyAll();
						}
					}
				}
			}.start();
			while (waitsemaphore[0]) {
				try {
					sobj.wait();
				} catch (InterruptedException ie) {
					// loop again unless notified
				}
			}
		}
		_dscLog.trace("runWorkFlow done");
	}

	private void runSubscription(DSSubscription sobj, DSHandle oh, DSHandle uh,
			String act, String data) throws DSException {
		// A failure to read the script name is logged and treated like an empty name, which skips
		// the run.
		String exe = null;
		try {
			exe = sobj.getScript();
		} catch (DSException de) {
			_dscLog.error("runSubscription(" + sobj.getHandle() + "): caught "
					+ de.toString());
		}
		if (exe == null || exe.length() < 1) {
			_dscLog.warn("runSubscription(" + sobj.getHandle()
					+ "): does not contain script. skip now.");
			return;
		}

		// The script name must resolve inside the install extension folder, and the file must
		// exist there, before anything runs.
		String extDir = System.getProperty("com.cymelia.docushare.install")
				+ File.separator + "extension";
		if (!isInsideFolder(extDir, exe)) {
			_dscLog.error("runSubscription(" + sobj.getHandle() + "): script("
					+ exe + ") is outside the extension folder. skip now.");
			return;
		}
		String path = extDir + File.separator + exe;
		_dscLog
				.trace("runSubscription(" + sobj.getHandle() + "): run script("
						+ path + ").");

		File f = new File(path);
		if (_dscLog.isTraceEnabled())
			_dscLog.trace("runSubscription(" + sobj.getHandle()
					+ "): abs.script(" + f.getAbsolutePath() + ").");

		if (!f.exists()) {
			_dscLog.error("runSubscription(" + sobj.getHandle() + "): script("
					+ f.getAbsolutePath() + ") not found. skip now.");
			return;
		}

		// scripts run only with a full subscription license
		childProc cp = new childProc(this);
		// Only with a full subscription license; the command actually run is built from the site
		// extension folder, and on a DSException from the folder named by the "extension" system
		// property under the install folder, each checked with isInsideFolder first.
		if (svc.isFullSubscription()) {
            try
            {
                String siteDir = DSUtil.getSiteExtensionsLocation();
                if (!isInsideFolder(siteDir, exe)) {
                    _dscLog.error("runSubscription(" + sobj.getHandle() + "): script("
                            + exe + ") is outside the extension folder. skip now.");
                    return;
                }
                cp.init(siteDir + File.separator + exe, oh, uh, act, data);
		} catch (DSException de) {
			_dscLog.error("runSubscription(" + sobj.getHandle()	+ "): caught" + de.toString());
			String altDir = System.getProperty("com.cymelia.docushare.install")+File.separator+System.getProperty("extension");
			if (!isInsideFolder(altDir, exe)) {
				_dscLog.error("runSubscription(" + sobj.getHandle() + "): script("
						+ exe + ") is outside the extension folder. skip now.");
				return;
			}
			cp.init(altDir+File.separator+exe, oh, uh, act, data);
			
		}
        
		} else {
			_dscLog.warn("runSubscription(" + sobj.getHandle() + "): NOT licensed to run Subscription script.");
			return;
		}

		// The process is started and watched on a separate thread, so this method returns without
		// waiting for the script.
		Thread t = new Thread(cp);

		if (_dscLog.isTraceEnabled())
			_dscLog.trace("runSubscription(" + sobj.getHandle() +") : run [" + cp.cmds + "] in a subProcess.");
		
			t.start();
			
	}

	/**
	 * Canonicalises both paths and walks the parents of the target; for example base /x/ext with
	 * name a/s.sh is inside, while ../s.sh resolves to /x/s.sh and is not; an IOException gives
	 * false.
	 */
	private static boolean isInsideFolder(String base, String name) {
		try {
			File dir = new File(base).getCanonicalFile();
			File f = new File(base + File.separator + name).getCanonicalFile();
			for (File p = f.getParentFile(); p != null; p = p.getParentFile()) {
				if (p.equals(dir))
					return true;
			}
		} catch (IOException e) {
		}
		return false;
	}

	/**
	 * Starts the script process and waits for it, polling every ten seconds up to maxloop times
	 * before destroying it.
	 */
	private class childProc implements Runnable {
		SubscriptionImpl pt = null;

		String cmds = null;

		Process p = null;

		/**
		 * Number of ten-second polls; the default 30 allows 300 seconds.
		 */
		int maxloop = 30;

		public childProc(SubscriptionImpl parent) {
			pt = parent;
		}

		public childProc(SubscriptionImpl parent, int t) {
			pt = parent;
			// Example: t = 60000 gives 60000 / 10000 = 6 polls, a one-minute limit; t below 10000
			// gives 0, so a still running process is destroyed at once.
			maxloop = t / (10 * 1000);
		}

		public void init(String exe, DSHandle oh, DSHandle uh, String act,
				String data) {
			// Arguments are joined with single spaces and later split on whitespace, so a data
			// value containing spaces becomes several arguments.
			cmds = exe + " " + oh + " " + uh + " " + act + " " + data;
		}

		/**
		 * If the process could not be started nothing is waited for; an interrupt ends the wait
		 * early, and a process still running afterwards is destroyed.
		 */
		public void run() {
			int i = maxloop;
			doScript();
			if (p == null)
				return;
			while (i > 0) {
				try {
					p.exitValue();
					break;
				} catch (IllegalThreadStateException e) {
				}
				try {
					Thread.sleep(10 * 1000);
					i--;
				} catch (InterruptedException e) {
					break;
				}
			}
			try {
				_dscLog.debug("exit doScript, exitValue=" + p.exitValue());
			} catch (IllegalThreadStateException e) {
				p.destroy();
				_dscLog.trace("timeout, force to destroy.");
			}
		}

		/**
		 * Each whitespace-separated token becomes one exec argument; the null environment makes
		 * the child inherit the current one; failures are logged with the breadcrumb trail and
		 * leave p null.
		 */
		private void doScript() {
			try {
				Runtime rt = Runtime.getRuntime();
				StringTokenizer st = new StringTokenizer(cmds);
				int i = 0;
				String[] tkns = new String[st.countTokens()];
				while (st.hasMoreTokens()) {
					tkns[i++] = st.nextToken();
				}
				_dscLog.trace("doScript() : run " + cmds);
				p = rt.exec(tkns, (String[]) null);
				_dscLog.debug("exit doScript().");
			} catch (SecurityException se) {
				_dscLog.error("doScript(se1): stacks-\n\t" + stackTrace
						+ ", caught " + se.getMessage());
			} catch (IOException ie) {
				_dscLog.error("doScript(ie1): stacks-\n\t" + stackTrace
						+ ", caught " + ie.getMessage());
			} catch (Exception e) {
				_dscLog.error("doScript(e1): stacks-\n\t" + stackTrace
						+ ", caught " + e.getMessage());
			}
		}
	}

	// maps an event type to the action name passed to a script
	private String getAct(int act) throws DSException {
		// Maps a numeric event type to the action word passed to a script; for example 512 gives
		// "ApplyLock", and any type not listed throws INVALID_OPERATION.
		switch (act) {
			case 4:
			case 128:
				return "ApplyAdd";
			case 64:
			case 256:
				return "ApplyDelete";
			case 8:
			case 16:
			case 32:
			case 2048:
			case 262144:
				return "ApplyChange";
			case 512:
				return "ApplyLock";
			case 1024:
				return "ApplyUnlock";
			case 4096:
			case 8192:
			case 32768:
			case 2097152:
			case 4194304:
				return "ApplySchemaChange";
			case 8388608:
				return "ApplyAdd";
			case 16777216:
				return "ApplyDelete";
			case 33554432:
				return "CustomAct";
		}
		throw new DSException(DSException.INVALID_OPERATION,
				"getAct() : invalid event type - " + act);
	}


	/*
	 * re-reads all subscriptions: known ones refresh their subscribers, new
	 * ones are cached
	 */
	void syncCaches() throws DSException, Exception {
		// Reloads every Subscription object in pages of 100: cached ones get their subscribers
		// refreshed, the others are cached anew.
		int cnt = 0;
		Set sh = subsMapH.keySet();

		cnt = sh.size();
		DSObjectIterator it;
		DSSubscription so;
		for (it = (DSObjectIterator) svc.session.instances("Subscription",
				DSSelectSet.ALL_PROPERTIES, 100); 
		it.hasNext();
		) {
			so = (DSSubscription) it.nextObject();
			// sh is the key-set view of subsMapH, so this remove also drops the entry from the
			// map; updSubscribers then puts it back with the fresh object.
			if (sh.remove(so.getHandle())) {
				updSubscribers(so);
			} else {
				cacheSubscription(so);
			}
		}

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("syncCaches() : cnt=" + cnt + ", left sh=" + sh.size());
		if (sh.isEmpty())
			return;
	}

	/**
	 * Rebuilds the caches from scratch: new empty maps and filters, cleared batches, the link
	 * types that act as container sources, then every Subscription object.
	 */
	void initCaches() throws DSException, Exception {
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug("initCaches() :  starting...");
		}
		DSClass[] classes = svc.session.getDSClasses();
		Set linkTypes = new HashSet();
		// The maps are static, so replacing them here affects every instance from now on.
		subsMap = new HashMap();
		subsMapH = new HashMap();
		rcptMap = new HashMap();
		ohShs = new HashMap();
		myfilters = new Filters();

		svc.getBatches().clear();

		for (int i = 0; i < classes.length; i++) {
			String[] links = classes[i].getContainerSourceFor();
			for (int j = 0; j < links.length; j++) {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("loopLink() link=" + links[j]);
				linkTypes.add(links[j]);
			}
		}

		// The set removes duplicate link type names collected from all classes.
		allLinkTypes = (String[]) linkTypes.toArray(new String[linkTypes.size()]);

		ut.starttimer("initCaches");
		DSObjectIterator iterS = (DSObjectIterator) svc.session.instances(
				"Subscription", DSSelectSet.ALL_PROPERTIES, 100);

		DSHandle[] hdls = new DSHandle[iterS.size()];
		int j = 0;

		// A subscription that fails to cache is logged and the loop goes on.
		while (iterS.hasNext()) {
			DSObject obj = (DSObject) iterS.nextObject();
			try {
				DSSubscription so = (DSSubscription) obj;
				boolean en = so.getRulesEnabled();
				if (en) {
					cacheSubscription(so);
					_dscLog.debug("+AR13358+initCaches() content rule or notification is enabled."+so.getHandle());
					continue;
				}

				// disabled content rules are cached as well
				if (so.getNotificationAction().equals("workflow")) {
					cacheSubscription(so);
					_dscLog.debug("+AR13358+initCaches() content rule is disabled. still cache it."
							+ so.getHandle());
					continue;
				}
				_dscLog.trace("+AR13358+initCaches() notification object is disabled. skip cache it."
						+ so.getHandle());
			} catch (Exception e) {
				_dscLog.error("failed to cache - " + obj.getHandle());
			}
		}
		iterS.reset();
		if (svc._printDbgTime)
			ut.stoptimer("initCaches");
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug("initCaches() :  exited.");
		}
	}

	/**
	 * Reads the filter property only of workflow content rules; other subscriptions, and any
	 * exception, give "".
	 */
	static String loadFilter(DSSubscription sobj) {
		String f = "";
		try {
			if(sobj.getNotificationAction().equals("workflow")) {
				f = (String) sobj.get("DSSubscription_Filter_");				
			}
		} catch (Exception e) {
		}
		return f;
	}

	/**
	 * Debug helper listing the cached subscription handles and the filters; a missing cache is
	 * reported as a warning.
	 */
	private void listCaches() {
		try {
			if (_dscLog.isDebugEnabled()) {
				ut.listArray((DSHandle[]) subsMap.keySet().toArray(
						new DSHandle[0]), "subsMap");
				_dscLog.debug("myfilters >" + myfilters.toString() + "<");
			}
		} catch (NullPointerException ne) {
			_dscLog.warn("listCaches() :" + ne.toString());
		}
	}

	/**
	 * True for the listed primary container and document types; an exception gives false.
	 */
	boolean isPrimary(DSObject obj) {
		try {
			return (obj.isTypeOf("Document") || obj.isTypeOf("Collection")
					|| obj.isTypeOf("Workspace") || obj.isTypeOf("Calendar")
					|| obj.isTypeOf("BulletinBoard")
					|| obj.isTypeOf("Weblog") || obj.isTypeOf("Wiki"));
		} catch (Exception e) {
		}

		return false;
	}

	/*
	 * caches the subscriptions among restored objects
	 */
	private void addProc(DSHandle[] handles)
			throws DSException {
		// Subscriptions among the new or restored objects are loaded in full and cached; users and
		// groups are only logged; any failure is rethrown as an INTERNAL_ERROR DSException.
		try {
			if (_dscLog.isDebugEnabled())
				_dscLog.debug("addProc(): starts ***");

			for (int i = 0; i < handles.length; ++i) {
				DSObject obj = svc.session.makeEmptyObject(handles[i]);
				if (obj.isTypeOf("Subscription")) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("addProc(): DSObjectEvent/ cache subscription obj="
								+ handles[i] + ",i=" + i + ",len=" + handles.length);
					((DSSubscription)obj).load(DSSelectSet.ALL_PROPERTIES);
					cacheSubscription((DSSubscription) obj);
				} else if (obj.isTypeOf("User") || obj.isTypeOf("Group")) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug("addProc(): DSObjectEvent/ skip cache obj="
								+ handles[i] + ",i=" + i + ",len=" + handles.length);
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			_dscLog.error("addProc(123):  caught " + e.toString());
			throw new DSException(DSException.INTERNAL_ERROR,
					"addProc(123): Exception = " + e.toString());
		}
	}

	/*
	 * refreshes the cached subscription and its subscribers
	 */
	private void updSubscribers(DSSubscription obj) throws Exception {
		// Refreshes the cached object, the user cache and rcptMap for an already known
		// subscription; a NullPointerException is logged and not rethrown.
		try {
			String f = loadFilter(obj);
			subsMapH.put(obj.getHandle(), obj);
			DSObjectIterator it = obj.getRecipients(ut.usel);
			cacheSubscriber(it);
			rcptMap.put(obj.getHandle(), it);
			if (_dscLog.isDebugEnabled())
				_dscLog
						.debug("updSubscribers() :  sync subscribers of "
								+ obj.getHandle() + ", filter=" + f);
		} catch (NullPointerException ne) {
			ne.printStackTrace();
			_dscLog.error("updSubscribers() :  caught " + ne.toString());
		}
	}

	/**
	 * Drops the subscription from subsMap, subsMapH, rcptMap and tplSet, then from the set of
	 * subscriptions on its object.
	 */
	private void removeSubscription(DSHandle sh) {
		DSHandle oh = (DSHandle) subsMap.remove(sh);
		subsMapH.remove(sh);
		rcptMap.remove(sh);
		Set s = (Set) ohShs.get(oh);

		if (tplSet.remove(sh) && _dscLog.isTraceEnabled())
			_dscLog.trace("removeSubscription() :  remove (" + sh
					+ ") that defines with template.");

		if (s == null)
			return;
		// last subscription on the object: drop the whole entry
		if (s.size() < 2) {
			ohShs.remove(oh);
			return;
		}

		// Example: an object with subscriptions {s1, s2} keeps {s2} after s1 is removed; with only
		// {s1} the whole ohShs entry was dropped just above.
		s.remove(sh);
		ohShs.put(oh, s);

		if (_dscLog.isDebugEnabled())
			_dscLog.debug("removeSubscription() :  remove subscription "
					+ sh + " from cahches.");
	}

	/**
	 * Puts each recipient into the user cache by handle, then resets the iterator so the copy
	 * stored in rcptMap starts from the beginning.
	 */
	private void cacheSubscriber(DSObjectIterator it) throws Exception {
		while (it.hasNext()) {
			DSObject uo = it.nextObject();
			ut.uhUO.put(uo.getHandle(), uo);
		}
		it.reset();
	}

	/*
	 * caches a subscription under the object it is attached to, together with
	 * its recipients and whether it uses a template
	 */
	private void cacheSubscription(DSSubscription obj) throws Exception {
		// Caches a subscription under the first source found over its "subscription" link; a
		// subscription with no such source is logged as an orphan and left out of every cache.
		DSObject nObj = null;
		try {
			String _pf = "";

			DSObjectIterator iter1 = obj.getSources("subscription", false,
					DSSelectSet.NO_PROPERTIES);
			if (iter1 == null || !iter1.hasNext()) {
				_dscLog.error(""+_pf+"cacheSubscription() : "
								+ obj.getHandle() + " is orphan. ");
				return;
			}

			nObj = iter1.nextObject();

			cacheIt(nObj);

			long t1=System.currentTimeMillis();
			long t2=0;
			if (_dscLog.isDebugEnabled()){
				_dscLog.debug(""+_pf+"cacheSubscription(" + obj.getHandle() +
						") loadFilter at "+ new Date(t1).toString());
			}
			String f = loadFilter(obj);
			if (_dscLog.isDebugEnabled()){
				_dscLog.debug("" + _pf + "cacheSubscription() :  sh="
						+ obj.getHandle() + ", oh=" + nObj.getHandle()
						+ ", filter=" + f);

			}
			// Resets the source iterator after its first element was taken.
			iter1.reset();

			subsMap.put(obj.getHandle(), nObj.getHandle());
			subsMapH.put(obj.getHandle(), obj);
			
			if(_dscLog.isDebugEnabled()) {
				t2 = System.currentTimeMillis();
				_dscLog.debug( _pf+"cacheSubscription("+obj.getHandle()+").loadFilter takes "+(t2-t1));
				t1=t2;
			}


			// Template bookkeeping runs only when templates are both defined and enabled; a
			// non-empty template property adds the handle to tplSet, an empty one removes it.
			if (svc._tplDefined&&svc._enTpl) {

				String t = (String) obj.get(svc._propTpl);

				if(_dscLog.isDebugEnabled()) {
					t2 = System.currentTimeMillis();
					_dscLog.debug( _pf+"cacheSubscription("+obj.getHandle()+").getConfig(emailTemplate) takes "+(t2-t1));
					t1=t2;					
				}
				if (t != null && t.length() > 0) {
					if (tplSet.add(obj.getHandle())) {
						if (_dscLog.isDebugEnabled())
							_dscLog.debug(""+_pf+"cacheSubscription() :  add templated subscription - "
											+ obj.getHandle());
					} else if (_dscLog.isDebugEnabled())
						_dscLog.debug(""+_pf+"cacheSubscription() : exist templated subscription - "
										+ obj.getHandle());
				} else if (tplSet.remove(obj.getHandle())) {
					if (_dscLog.isDebugEnabled())
						_dscLog.debug(""+_pf+"cacheSubscription() : remove template defined subscription - "
										+ obj.getHandle());
				} else if (_dscLog.isDebugEnabled())
					_dscLog.debug(""+_pf+"cacheSubscription() : undefined template - " + obj.getHandle());
			} else {
				_dscLog.debug(_pf+"cacheSubscription("+obj.getHandle()+").emailTemplate not exists or enabled,  takes "+(t2-t1));				
			}

	
			if (_dscLog.isDebugEnabled()) {
				t2 = System.currentTimeMillis();
				_dscLog.trace(_pf+"cacheSubscription("+obj.getHandle()+").get(enable_Template) takes "+(t2-t1));
				t1=t2;
			}

			DSObjectIterator it = obj.getRecipients(ut.usel);
			if (_dscLog.isDebugEnabled()) {
				t2 = System.currentTimeMillis();
				_dscLog.trace(_pf+"cacheSubscription("+obj.getHandle()+").getRecipients takes "+(t2-t1));
				t1=t2;
			}
			
			cacheSubscriber(it);
			if (_dscLog.isDebugEnabled()) {
				t2 = System.currentTimeMillis();
				_dscLog.debug(_pf+"cacheSubscription("+obj.getHandle()+").cacheSubscriber takes "+(t2-t1));
				t1=t2;
			}
			
			// The same iterator that cacheSubscriber just walked and reset is kept as the
			// subscription's recipients.
			rcptMap.put(obj.getHandle(), it);

			// Adds the subscription to the set for its object, creating a set with capacity 4 on
			// the first one.
			Set s = (Set) ohShs.get(nObj.getHandle());
			if (s == null)
				s = new HashSet(4);
			s.add(obj.getHandle());
			ohShs.put(nObj.getHandle(), s);
			if (_dscLog.isDebugEnabled()) {
				t2 = System.currentTimeMillis();
				_dscLog.trace( _pf+"cacheSubscription() : add subscription - "
								+ obj.getHandle() + " on object="
								+ nObj.getHandle() + ", takes "+(t2-t1));
			}

		} catch (NullPointerException ne) {
			ne.printStackTrace();
			_dscLog
					.error("cacheSubscription() : caching, caught " + ne.toString());
		}
	}

	/**
	 * Marks the object as subscribed in myfilters; any failure is logged and not rethrown.
	 */
	private void cacheIt(DSObject obj) {
		try {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("cacheIt() :  obj=" + obj.getHandle());
			}
			myfilters.add(obj.getHandle());
			_dscLog.trace("cacheIt(" + obj.getHandle() + ") : OK.");

		} catch (NullPointerException ne) {
			ne.printStackTrace();
			_dscLog.error("cacheIt(" + obj.getHandle() +
							") :  null Destinations , caught " + ne.toString());
		} catch (Exception e) {
			e.printStackTrace();
			_dscLog.error("cacheIt(" + obj.getHandle() + ") : caught "
					+ e.toString());
		}
	}

	/*
	 * uncaches every object of a delete event
	 */
	private void deleteProc(DSEventObj event) throws DSException {
		// Delete events give their handles through the deleted object info; other events, such as
		// expunge events that are not DSDeleteEvent, give their object handles.
		if (event instanceof DSDeleteEvent) {
			DSDeletedObjectEventInfo[] info = ((DSDeleteEvent) event)
					.getDeleteObjectInfo();
			for (int i = 0; i < info.length; ++i) {
				DSHandle handle = info[i].getHandle();
				if (_dscLog.isDebugEnabled())
					_dscLog.debug("deleteProc(): DSDeleteEvent/ uncache obj="
							+ handle + ",i=" + i + ",info.len=" + info.length);

				uncacheIt(handle);
			}
		} else {
			DSHandle[] handles = ((DSObjectEvent) event).getObjectHandles();
			for (int i = 0; i < handles.length; ++i) {
				if (_dscLog.isDebugEnabled())
					_dscLog.debug(
							"deleteProc(): DSObjectEvent/ uncache obj="
									+ handles[i] + ",i=" + i + ",handles.len="
									+ handles.length);

				uncacheIt(handles[i]);
			}
		}
	}

	/*
	 * removes a deleted subscription, user or group, or subscribed object
	 * (with its subscriptions) from the caches
	 */
	private void uncacheIt(DSHandle handle) {
		// Subscriptions leave every subscription cache, users and groups leave the user cache, and
		// any other object leaves the filters together with every subscription attached to it; any
		// failure ends the call silently.
		try {
			DSObject oo = svc.session.makeEmptyObject(handle);
			if (oo.isTypeOf("Subscription")) {
				removeSubscription(handle);
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug("uncacheIt() :  subscription = "
							+ handle.toExternalForm());
				}
				return;
			} else if (oo.isTypeOf("User") || oo.isTypeOf("Group")) {
				ut.uhUO.remove(handle);
				return;
			} else {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug("uncacheIt() :  subscribed filter object = "
							+ handle.toExternalForm());
				}

				myfilters.remove(handle);

				// The object's entry is taken out of ohShs first, so the removeSubscription calls
				// below find no set for it and only clear the other maps and tplSet.
				Set s = (Set) ohShs.remove(handle);
				if (s != null) {
					Iterator it = s.iterator();
					while (it.hasNext()) {
						removeSubscription((DSHandle)it.next());

					}

				}
			}
		} catch (Exception e) {
			return;
		}
	}
}
