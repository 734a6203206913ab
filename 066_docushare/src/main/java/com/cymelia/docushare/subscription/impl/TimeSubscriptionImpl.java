/*
 * Collects subscription notices for one timed period (Daily, or weekly otherwise) and later mails
 * each recipient a single digest. doEvent sends each incoming event to doObjectEvent or
 * doDelEvent. Those methods find the cached subscriptions whose period and event filter match,
 * build per-locale messages for each affected object, and add one map per event to eventQ. doSum
 * must then be called to drain that queue: it expands subscribers, groups and external addresses
 * into a recipient map of msgMember sets, and sendSumMails joins each recipient's messages in
 * queue order into one mail.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * A Time-based Subscription Service
 */
public class TimeSubscriptionImpl {

	/**
	 * The owning timed service; its period string decides which subscriptions match and which
	 * digest subject is used.
	 */
	private TimeSubscription tsvc = null;
	/**
	 * Shared state read here: ohShs maps object handles to subscription handles, subsMapH maps
	 * those to DSSubscription objects, rcptMap holds a subscriber iterator per subscription, and
	 * myfilters holds subscribed handles.
	 */
	private SubscriptionImpl svcImpl = null;
	private String[] allLinkTypes;
	private static String sitename = null;

	/**
	 * Read from the system property when the object is built, defaulting to 25; a non-numeric
	 * property makes parseInt throw during construction. The constructor may replace it from the
	 * service configuration.
	 */
	int _msgCnt =
		Integer.parseInt(System.getProperty("com.cymelia.docushare.msgCnt", "25"));

	private Map pds = new HashMap();

	/**
	 * Pending batches, one HashMap per accepted event. Each affected object (DSObject or
	 * DSDeletedObjectEventInfo) maps to a dataMember, and the key "event" maps to the event
	 * itself. doObjectEvent and doDelEvent add to it; doSum empties it.
	 */
	private Vector eventQ = null;
	/**
	 * Helper for permission and period checks, handle lookup, the subscriber cache and timers;
	 * created in the constructor.
	 */
	SubscriptionUtil ut = null;

	/**
	 * Pairs the subscriptions that matched one object in one event with that object's messages,
	 * keyed "message_" plus locale.
	 */
	private class dataMember implements java.io.Serializable {
		private Map _msgs;
		private Set handles;

		public dataMember(Set hdls, Map msgs) {
			handles = hdls;
			_msgs = msgs;
		}

		/**
		 * Looks up the message for locale lc and falls back to the session locale; it can still
		 * return null, and callers then skip the recipient. Example: lc "fr", only "message_en"
		 * stored and session locale "en" returns the English message.
		 */
		public SubscriptionMessageImpl getMessage(String lc) {
			SubscriptionMessageImpl m =
				(SubscriptionMessageImpl) _msgs.get("message_" + lc);
			if (m == null) {
				_dscLog.warn(
					"dataMember.getMessage() cannot find [message_"
						+ lc
						+ "] subMsg, use session default="
						+ SubscriptionSVC.sess_locale);

				m = (SubscriptionMessageImpl) _msgs.get("message_" + SubscriptionSVC.sess_locale);
				if (m == null) {
					_dscLog.debug(
						"message_" + SubscriptionSVC.sess_locale + " STILL not found.");
				}
			}
			return m;
		}

		public Set getHandles() {
			return handles;
		}
	}

	/**
	 * One entry of a recipient's digest: the message, the subscription that produced it, and
	 * evt_idx, the source event's position in doSum's batch, which orders the mail body.
	 */
	private class msgMember implements java.io.Serializable {
		public SubscriptionMessageImpl msg;
		public DSSubscription sObj;
		public int evt_idx;
		public boolean html;


		public msgMember(
			int idx,
			DSSubscription so,
			SubscriptionMessageImpl msg,
			boolean h) {
			sObj = so;
			this.msg = msg;
			this.evt_idx = idx;
			this.html = h;
		}
	}

	private static Logger _dscLog = SubscriptionSVC._dscLog;
	private static final String _pfix = "TSubsImpl-";

	/**
	 * Adds u to rcpts, the map from recipient to its set of msgMember, at most once per filter. u
	 * may be a DSUser, a DSGroup whose members are added recursively, or a String used as an
	 * external address. evt is used only for the quit check during group expansion.
	 */
	private void addUniqueUser(
		Map rcpts,
		Set filter,
		Object u,
		SubscriptionMessageImpl msg,
		DSSubscription sObj,
		int evtIdx,
		Object obj,
		DSEventObj evt)
		throws com.cymelia.docushare.DSException {
		// External addresses are kept in filter as the strings themselves, so a repeated address
		// returns here; users and groups are recorded by handle through filter.add below.
		if (filter.contains(u))
			return;
		// Every msgMember built here carries html = true; sendSumMails decides the actual format
		// per recipient.
		boolean html = true;
		if (ut.isTypeOf(u, "User")) {
			// filter.add returns false for a handle already seen, so a user reached through
			// several groups or subscriptions gets one entry per filter.
			if (filter.add(((DSUser) u).getHandle())) {
				String email = ((DSUser) u).getEmail();
				// A user whose address has two characters or fewer is skipped without any log.
				if ((email != null) && (email.length() > 2)) {
					// The user must pass checkPermissions with 4 against the changed object;
					// otherwise nothing is added for them.
					if (!ut
						.checkPermissions(
							(DSUser) u,
							4,
							obj))
						return;//denied permission
					Set s = null;
					// The user object itself is the key, so later calls for the same recipient
					// with another filter add members to the existing set.
					if (rcpts.containsKey(u)) {
						s = (Set) rcpts.get(u);
					} else {
						s = new HashSet();
					}
					msgMember mm = new msgMember(evtIdx, sObj, msg, html);
					s.add(mm);
					rcpts.put(u, s);
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(
							_pfix
								+ " user="
								+ ((DSUser) u).getHandle()
								+ " was added----, sub="
								+ sObj.getHandle());
					}
				}
			}
		} else if (ut.isTypeOf(u, "Group")) {
			// Recording the group handle before expanding it stops nested or cyclic memberships
			// from being walked twice.
			if (filter.add(((DSGroup) u).getHandle())) {
				// Fetches up to 9999 membership destinations; each member, user or subgroup, goes
				// through these same rules recursively.
				DSObjectIterator itu =
					((DSGroup) u).getDestinations(
						"membership",
						9999,
						ut.usel);
				while (itu.hasNext()) {
					// isQuitEvent receives 1 for a Daily service and 2 otherwise, plus this
					// checkpoint's number; a true result aborts the run with INTERNAL_ERROR. doSum
					// passes a null evt, so this check never runs from there.
					if (evt != null && SubscriptionSVC.isQuitEvent(tsvc.period.equals("Daily") ? 1 : 2, 2030, evt)) {
						throw new DSException(DSException.INTERNAL_ERROR, _pfix +"addUniqueUser() quit the process per requested @ 2030!!!");
					}
					addUniqueUser(
						rcpts,
						filter,
						itu.nextObject(),
						msg,
						sObj,
						evtIdx,
						obj,
						evt);
				}
				itu.reset();
			}
		}
//accept String as a external email address
		else if (
			(u instanceof String) && (filter.add((String) u)) && (((String) u).length() > 2)) {
			// Only strings longer than two characters that are new to filter reach here; the
			// address string becomes the rcpts key.
			msgMember mm = new msgMember(evtIdx, sObj, msg, html);

			Set s = null;
			if (rcpts.containsKey(u)) {
				s = (Set) rcpts.get(u);
			} else {
				s = new HashSet();
			}
			s.add(mm);
			rcpts.put((String) u, s);

			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(
					_pfix
						+ " external recipient="
						+ (String) u
						+ " was added----, sub="
						+ sObj.getHandle());
			}

		}
	}


	/**
	 * Drains eventQ into digests. Events are numbered by their queue position and each object
	 * entry gets its own duplicate filter. Recipients are gathered into rcpts, then each recipient
	 * gets one mail before the queue is cleared. An empty queue returns at once.
	 */
	void doSum() throws Exception {
		if (eventQ.isEmpty())
			return;
		if (_dscLog.isTraceEnabled()) {
			_dscLog.trace(
				_pfix
					+ "doSum(): start summarize for "
					+ tsvc.period
					+ " now....eventQ.l="
					+ eventQ.size());
		}

		// Snapshot of the queue; index i becomes the evt_idx that later orders each mail body.
		HashMap[] events = (HashMap[]) eventQ.toArray(new HashMap[0]);

		Map.Entry ents[];
		SubscriptionMessageImpl msg;
		DSEventObj evts[] = new DSEventObj[events.length];
		// One EmailInfo is shared by every sendSumMails call of this run.
		EmailInfo einfo = new EmailInfo();
		HashMap rcpts = new HashMap();

		for(int i=0; i<events.length; i++) {
			ut.starttimer("tsvc@event-loop");
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix + "doSum(): looping events.l="+events.length+",i="+i);
			}
			// Each entry is either the "event" key with its DSEventObj, or an affected object with
			// its dataMember.
			ents = (Map.Entry[]) events[i].entrySet().toArray(new Map.Entry[0]);
			for(int j=0; j<ents.length; j++) {
				ut.starttimer("tsvc@ent-");
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(_pfix + "doSum(): looping objs.l="+ents.length+",j="+j);
				}
				// A fresh filter per object entry means one recipient gets at most one message per
				// object and event, even when several of the object's subscriptions reach them.
				Set usrs = new HashSet();
					if (ents[j].getValue() instanceof DSEventObj) {
						evts[i] = (DSEventObj)(ents[j].getValue());
						ut.stoptimer("tsvc@ent-");
						continue;
					}

				dataMember m = (dataMember) ents[j].getValue();
				// The dataMember handle set holds DSSubscription objects, as doObjectEvent and
				// doDelEvent store them.
				DSSubscription[] sObjs =(DSSubscription[]) m.getHandles().toArray(new DSSubscription[0]);
				SubscriptionMessageImpl extMsg = msg = null;
				for(int k=0; k<sObjs.length; k++) {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(_pfix + "doSum(): looping sObjs.l="+sObjs.length+",k="+k);
					}
					// rcptMap yields a stored iterator of subscribers for this subscription; it is
					// reset after the loop so its next use starts again from the beginning.
					DSObjectIterator it = (DSObjectIterator) svcImpl.rcptMap.get(sObjs[k].getHandle());
					while(it.hasNext()) {
						DSObject u = it.nextObject();
						// Subscriber objects are cached in uhUO by handle; on a miss they are
						// loaded once, and a subscriber that can't be loaded is skipped.
						DSObject uobj = (DSObject) ut.uhUO.get(u.getHandle());
						if (uobj==null) {
							try {
								uobj = SubscriptionSVC.session.getObject(u.getHandle(), ut.usel);
								ut.uhUO.put(uobj.getHandle(), uobj);
							} catch(Exception exp1) {
								_dscLog.trace(sObjs[k].getHandle()+" - subscriber not found. caught="+exp1.toString());
								continue;
							}
						}
						// The message is picked in the subscriber's preferred language; without
						// that or a session-locale message, the subscriber gets nothing for this
						// object.
						msg = getPreferMessage(m, uobj);
						if (msg!=null) {
							addUniqueUser(rcpts, usrs, uobj, msg, sObjs[k], i, ents[j].getKey(), null);
						}

					}// end while()
					it.reset();
					// External addresses are handled only when isFullSubscription() is false, and
					// only if the subscription owner passes checkPermissions with 4 on the object.
					if (! SubscriptionSVC.isFullSubscription()) {
	ut.starttimer("tsvc.ckPerm-"+sObjs[k].getOwner().getHandle());
	boolean brd = ut.checkPermissions(sObjs[k].getOwner(), 4, ents[j].getKey());
	if (brd) {

						String[] ext_rcpt = SubscriptionUtil.externalRecipients(sObjs[k]);
							  if ((ext_rcpt==null) || (ext_rcpt.length == 0)) continue;
							  // External addresses have no language preference, so one
							  // session-locale message is found once per object entry and reused.
							  if (extMsg == null) extMsg = getPreferMessage(m, null);

	for(int kk=0; kk<ext_rcpt.length; kk++) {
	if (_dscLog.isDebugEnabled()) {
	_dscLog.debug(_pfix + "doSum(): looping ext_rcpt.l="+ext_rcpt.length+",kk="+kk);
					}
						// When no session-locale message exists, every external address is
						// skipped.
						if (extMsg != null) {
						addUniqueUser(rcpts, usrs, ext_rcpt[kk], extMsg, sObjs[k], i, ents[j].getKey(), null);
						} else {continue;
						}
	}//end ext_rcpt 4-loop
	ut.stoptimer("tsvc.ckPerm-"+sObjs[k].getOwner().getHandle());
					}
					}// end if
				}//end sObjs 3-loop
				ut.stoptimer("tsvc@ent-");
			}//end objs 2-loop
			ut.starttimer("tsvc@event-loop");
		}//end events 1-loop

		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(_pfix + "doSum(): outside looping rcpts.l="+rcpts.size());
		}

		// One mail per recipient; sendSumMails catches its own errors, so one failing recipient
		// does not stop the others.
		Iterator iter = rcpts.entrySet().iterator();
		boolean rtn = true;
		while(iter.hasNext()) {
			Map.Entry ent = (Map.Entry)iter.next();
			if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(_pfix + "doSum(): looping sendSumMails(), key="+ent.getKey().toString());
			}
			rtn = sendSumMails(
				ent.getKey(),
				(Set) ent.getValue(),
				einfo) && rtn;
		}
		// Reached only if nothing above threw; an exception in the loops leaves the queue intact
		// and propagates to the caller.
		eventQ.clear();
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(_pfix + "doSum(): exit now....");
		}
	}

	/**
	 * Resolves a recipient's locale: a user's "language" property when set and non-empty,
	 * otherwise the session locale. The session locale also covers null, external string
	 * addresses, other types and a DSException while reading.
	 */
	private String getPrefLocale(Object rcpt) {
		if (rcpt == null) return SubscriptionSVC.sess_locale.toString();
		try {
			if (rcpt instanceof String) {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug("getPrefLocale("+
					rcpt.toString()+ ") external receipient, use session locale="+SubscriptionSVC.sess_locale.toString());
				}
				return SubscriptionSVC.sess_locale.toString();
			}
			if (ut.isTypeOf(rcpt, "User")) {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug("getPrefLocale("+
							((DSUser)rcpt).getHandle() + ") use prefer locale="+((DSUser)rcpt).get("language")+",sess="+SubscriptionSVC.sess_locale.toString());
				}
				String _lc = (String)((DSUser)rcpt).get("language");
				if ((_lc==null)||(_lc.length()==0)) _lc = SubscriptionSVC.sess_locale.toString();
				return _lc;
			}
		} catch(DSException e) {
			_dscLog.debug("getPrefLocale("+rcpt.toString()+") caught "+e.toString()+", use session locale");
		}
		return SubscriptionSVC.sess_locale.toString();
	}

	/**
	 * Chains getPrefLocale and dataMember.getMessage, so the lookup order is user language, then
	 * session locale, then null.
	 */
	private SubscriptionMessageImpl getPreferMessage(dataMember m, Object u) {
		String lc = getPrefLocale(u);
		_dscLog.trace("getPreferMessage.getPrefLocale() return "+lc);

		return m.getMessage(lc);
	}



	/**
	 * Builds and sends one digest to rcpt from all its msgMember entries. Failures inside the try
	 * are logged, and the method returns true whenever it completes.
	 */
	private boolean sendSumMails(Object rcpt, Set msgMbrs, EmailInfo einfo)
		throws Exception {

		boolean html = true;
		String t, subj, body;

		t = subj = body = "";
		if (_dscLog.isTraceEnabled()) {
			_dscLog.trace(_pfix + "sendSumMails(): rcpt="+rcpt.toString()+",msgMbrs.l="+msgMbrs.size());
		}
		try {
			// DSUser recipients use their own email-format setting; external addresses get plain
			// text.
			if (rcpt instanceof DSUser) {
				html = ((DSUser) rcpt).getEmailFormat();
			} else {
				html = false;
			}

			t = ut.buildTo(rcpt);
			String lc = getPrefLocale(rcpt);

			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("sendSumMails(): call doFromField(), to="+t + ", locale=" + lc);
			}

			String ft = "";
			Iterator it = msgMbrs.iterator();
			msgMember d;
			SubscriptionMessageImpl msg;
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix + "sendSumMails(): enter loop msgMember");
			}

			String domain = "";
			// mms holds every member, sorted by each member's event position in the batch.
			msgMember[] mms = new msgMember[msgMbrs.size()];
			int n = 0;
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("sendSumMails(***) _msgCnt="+_msgCnt+",mms.size="+mms.length);
			}
			while(it.hasNext()) {
				d = (msgMember) it.next();
				mms[n++] = d;
			}
			// Ascending evt_idx puts messages in the order their events were queued; members with
			// evt_idx 2, 0 and 1 come out as 0, 1, 2. The indices are small non-negative array
			// positions, so the subtraction cannot overflow.
			Arrays.sort(mms, new Comparator() {
				public int compare(Object a, Object b) {
					return ((msgMember) a).evt_idx - ((msgMember) b).evt_idx;
				}
			});

			for(int i=0; i<mms.length; i++) {
				if (mms[i]==null) {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug("sendSumMails(***) skip null mms["+i+"]");
					}
					continue;
				}
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(_pfix + "sendSumMails(): looping msgMember, sHdle="+mms[i].sObj.getHandle());
				}
				msg = mms[i].msg;
				// The first non-null message's domain supplies the URL token of the subject.
				if (domain.length()==0 && msg != null) {domain = msg.getMsgDomain();}
				ft = "";

				if (msg == null) {
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug("sendSumMails() msg is null.");
					}

				} else {
					try {
						// The third argument is true when the subscription cannot read the object.
						// If building the footnote fails, it is retried with true, and if that
						// fails too the body is added with no footnote.
						ft = msg.doFootnote(mms[i].sObj.getHandle(), html, !mms[i].sObj.canReadObject());
					} catch(Exception fe) {
						try {
							if (_dscLog.isDebugEnabled()) {
								fe.printStackTrace();
							}
							_dscLog.trace("sendSumMails() doFootnote caught "+fe.toString());
							_dscLog.trace("sendSumMails() doFootnote msg="+msg.toString());
							ft = msg.doFootnote(mms[i].sObj.getHandle(), html, true);
							_dscLog.debug("sendSumMails() retry doFootnote with canRead is done");
						} catch(Exception exp1) {
							_dscLog.debug("sendSumMails() continue, skip..2nd caught "+exp1.toString());
						}
					}
					// Each message adds its body in the recipient's format followed by its
					// footnote; null messages add nothing.
					body += msg.getMessageBody(html) + ft;
				}//end else of if
			}//end for

			// Subject building and sending go through a new message in the recipient's locale.
			SubscriptionMessageImpl tmsg = new SubscriptionMessageImpl(lc == null?SubscriptionSVC.sess_locale.toString(): lc);
			// Only slots 3 and 4 are filled, with the HTTP host and the URL for the domain; the
			// other slots stay null for makeSubject.
			String[] tokens = new String[5];
			tokens[3] = SubscriptionConstants.getHttpHost();
			tokens[4] = SubscriptionConstants.getHttpURL(domain);

			if (tsvc.period.equals("Daily")) {
				subj = tmsg.makeSubject(DSEventObj.SUBSCRIBE_DAILY, tokens, false);
			} else {
				subj = tmsg.makeSubject(DSEventObj.SUBSCRIBE_WEEKLY, tokens, false);
			}

			tmsg.doFromField(SubscriptionConstants.fromEmail);
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix + "sendSumMails(): call doFromField(), from=>"+SubscriptionConstants.fromEmail
								+"<,to="+t);
			}
		  tmsg.doSendMail(t, subj, body, html, einfo);
		} catch(Exception e) {
			if (_dscLog.isTraceEnabled()) {
				e.printStackTrace();
			}

			// A failure to build or send is only logged; the caller still sees true.
			_dscLog.error(_pfix + "sendSumMails() failed to generate emails "+e.getMessage());
			return true;
		}
		return true;
	}//end sendSumMails()


	/**
	 * Turns a non-delete event into one queued batch. For each object the event references, it
	 * gathers the cached subscriptions whose period matches this service and whose filter accepts
	 * the event, and stores them with the object's locale messages. Skipped event types, and
	 * events touching no subscribed object, queue nothing.
	 */
	boolean doObjectEvent(DSEventObj event) throws Exception {
		if (ut.isSkipped(event.getType())) {
			if (_dscLog.isTraceEnabled()) {
				_dscLog.trace(
					_pfix
						+ "doObjectEvent() : skip "
						+ event.toString());
			}
			return true;
		}
		if (_dscLog.isTraceEnabled()) {
			_dscLog.info(_pfix + "doObjectEvent(***) : process " + tsvc.period + " event=" + event.toString());
		}

		// First quit checkpoint, before any work; the arguments follow the same pattern as in
		// addUniqueUser.
		if (SubscriptionSVC.isQuitEvent(tsvc.period.equals("Daily") ? 1 : 2, 2020, event)) {
			throw new DSException(DSException.INTERNAL_ERROR, _pfix +"doObjectEvent() +AR14417+ quit the process per requested @ 2020");
		}
		DSHandle[] handles = ut.getHandles(event);
		HashMap dataMap = new HashMap();
		DSObjectIterator objs;
		DSObject o;

		ut.starttimer("tsvc.getObjects");
		// Only handles are needed for the lookups below, so objects are fetched without
		// properties.
		objs = SubscriptionSVC.session.getObjects(handles, DSSelectSet.NO_PROPERTIES);
		ut.stoptimer("tsvc.getObjects");

		dataMember m;
		while (objs.hasNext()) {
			if (SubscriptionSVC.isQuitEvent(tsvc.period.equals("Daily") ? 1 : 2, 2040, event)) {
				throw new DSException(DSException.INTERNAL_ERROR, _pfix +"doObjectEvent() +AR14417+ quit the process per requested @ 2040");
			}
			Set subset = new HashSet();

			o = objs.nextObject();
			ut.starttimer("tsvc.getSubrObjects-"+o.getHandle());
			// Fills subset with the ohShs keys through which o can be subscribed.
			ut.getSubrObjectsT(subset, svcImpl.ohShs, o, event);
			ut.stoptimer("tsvc.getSubrObjects-"+o.getHandle());

			if ((subset.size()> 0) && (_dscLog.isDebugEnabled())) {
				_dscLog.debug(
					_pfix
						+ "doObjectEvent(): before loop - oh="
						+ o.getHandle()
						+ ", subset.sz="
						+ subset.size());
			}

			Set nowSet = new HashSet();
//loop for subscription objects
			Iterator ito = subset.iterator();
			while(ito.hasNext()) {
				DSHandle oh1 = (DSHandle)ito.next();
				Set shs = (Set) svcImpl.ohShs.get(oh1);
				if (shs == null) continue;
				Iterator its = shs.iterator();
				ut.starttimer("tsvc.ckPerodScope&Type-"+oh1);
				while(its.hasNext()) {
					DSHandle sh1 = (DSHandle)its.next();
					try {
						// An uncached subscription handle yields null here; the
						// NullPointerException catch below skips such a subscription.
						DSSubscription sobj = (DSSubscription) svcImpl.subsMapH.get(sh1);
						if (!ut.checkPeriod(sobj, tsvc.period)) continue;
					if (!ut.isSubscribed(sobj, event)) continue;
					// nowSet is a set, so a subscription reached through several handles in subset
					// is stored once.
					nowSet.add(sobj);
					if (_dscLog.isDebugEnabled()) {
						_dscLog.debug(_pfix + "doObjectEvent(): add sh="+sobj.getHandle());
					}
					} catch(NullPointerException nexp) {
						_dscLog.trace(_pfix + "doObjectEvent.@ohShs no cached sh-" + sh1);
					}
				}//end its
				ut.stoptimer("tsvc.ckPerodScope&Type-"+oh1);
			}//end ito

			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix + "doObjectEvent(): looping - exit, oh="+o.getHandle());
			}

			// An object with no matching subscription is left out of the batch.
			if(nowSet.isEmpty()) {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(_pfix + "doObjectEvent(): !!!could have been deleted. not a subscribed oh="+o.getHandle());
				}
			} else {
				Map msgs = formLocaleMessages(o, event);
				if (msgs != null) {
					m = new dataMember(nowSet, msgs);
					dataMap.put(o, m);
				}
			}
		}// end while.next()

		objs.reset();

		// The "event" entry is added only when some object matched, so every queued map holds at
		// least one dataMember besides the event.
		if (dataMap.isEmpty()) return true;
		dataMap.put("event", event);
		eventQ.add(dataMap);
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(_pfix + "doObjectEvent() : exit now. eventQ.l="+eventQ.size());
		}
		return true;
	}

	/**
	 * Builds the "message_"+locale map for one object from the event value stored under its
	 * handle. A single SubscriptionMessageImpl is filed under the session locale. Otherwise the
	 * value is an array of String[] whose first element is the locale, and each array is passed
	 * whole to setLParts. A null value gives an empty map, and a part that fails is logged and
	 * left out.
	 */
	private Map formLocaleMessages(Object o, DSEventObj _evt) {
	Map msgs = new HashMap();
	DSHandle oh;

	if (o instanceof DSDeletedObjectEventInfo) {
	oh = ((DSDeletedObjectEventInfo)o).getHandle();
	} else {
	oh = ((DSObject) o).getHandle();
	}

	Object tobj = _evt.getValue(oh);
	if (tobj == null) {
	if (_dscLog.isDebugEnabled()) {
	_dscLog.debug(_pfix + " - null message text, oh=" + oh);
	}


	} else if (tobj instanceof SubscriptionMessageImpl) {
	if (_dscLog.isDebugEnabled()) {
	_dscLog.debug(_pfix + "formLocaleMessages(): processed old event format ");
	}

	msgs = new HashMap();
	msgs.put("message_" + SubscriptionSVC.sess_locale.toString(), tobj);
	} else {
	Object[] tobjs = (Object[]) tobj;

	for (int i=0; i < tobjs.length; i++) {
	String[] parts = (String[])tobjs[i];

	try {
	_dscLog.debug("formLocaleMessages() contains msg in locale="+parts[0]);

	SubscriptionMessageImpl smsg = new SubscriptionMessageImpl(parts[0]);
	smsg.setLParts(parts);
	msgs.put("message_"+parts[0], smsg);
	} catch(Exception exp) {
	if (_dscLog.isDebugEnabled()) { exp.printStackTrace();
	}
	_dscLog.warn("formLocaleMessages() caught "+exp.toString());
	}
	}
	}
	if (_dscLog.isDebugEnabled()) {
	_dscLog.debug(_pfix +"formLocaleMessages(): msgs.sz=" +(msgs==null? 0: msgs.size())+ ",oh=" + oh);
	}
	return msgs;
	}


	/**
	 * Decides whether handle h is subscribed. It returns true if myfilters holds h directly and
	 * false for Subscription, Group and User objects. Otherwise it returns true if any source of
	 * h's entry objects, reached through that entry's link types, is in myfilters. Any exception
	 * gives false.
	 */
	private boolean isSubscribed(DSHandle h) {
		try {
			DSObject obj, o;
			DSObject[] objs;
			String[] ltypes;

			obj = SubscriptionSVC.session.makeEmptyObject(h);
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug("tsubs.isSubscribed(" + obj.getHandle() + ")");
			}
			if (svcImpl.myfilters.contain(obj.getHandle())) {
				return true;
			}
			if (obj.isTypeOf("Subscription")
					|| obj.isTypeOf("Group")
					|| obj.isTypeOf("User")) {
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug("getSubrObjects(" + obj.getHandle() + "): not a subscribable object.");
				}
				return false;
			}
			objs = ut.getEntryObjs(obj);
//loop for all entries
			for (int i=0; i < objs.length; i++) {
		if ((ltypes = ut.getLinkTypes(objs[i])) != null) {
					DSObjectIterator it = objs[i].getSources(ltypes, true, DSSelectSet.NO_PROPERTIES);
//loop for entries' source objects
					while (it.hasNext()) {
						o = it.nextObject();
						if (svcImpl.myfilters.contain(o.getHandle())) {
							if (_dscLog.isDebugEnabled()) {
								_dscLog.debug("tsubs.isSubscribed(" + o.getHandle() + "): contained.");
							}
							return true;
						}
					} //end while it
				ut.closeIterator(it);
			}//end if length

			else {
			if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(_pfix+objs[i].getHandle() + " failed to get linlink types? skip it***");
			}
			}
			}//end i loop
			return false;
		} catch (DSException de) {
			_dscLog.warn("tsubs.isSubscribed(dexp): caught " + de.toString());
			return false;

		} catch (Exception e) {
			_dscLog.warn("tsubs.isSubscribed(e): caught " + e.toString());
			return false;
		}
	}

	/**
	 * Returns the members of hdls that isSubscribed accepts; duplicates collapse in the set.
	 */
	private Set getSubscribed(DSHandle[] hdls) throws DSException {
		Set oset = new HashSet();
		for (int i=0; i < hdls.length; i++) {
			if (_dscLog.isDebugEnabled()) {
				_dscLog.debug(_pfix + "getSubscribed() : h=" + hdls[i]);
			}
			if (isSubscribed(hdls[i]))
				oset.add(hdls[i]);
		}
		return oset;
	}

	/**
	 * Delete-event counterpart of doObjectEvent: each DSDeletedObjectEventInfo is matched against
	 * cached subscriptions the same way and queued with its messages. A NullPointerException or
	 * ClassCastException for one deleted object drops only that object.
	 */
	private boolean doDelEvent(DSDeleteEvent event)
		throws DSException, Exception {


		if (ut.isSkipped(event.getType())) {
			if (_dscLog.isTraceEnabled()) {
				_dscLog.trace(
					_pfix
						+ "doDelEvent() : skip "
						+ event.toString());
			}

			return true;
		}
		if (_dscLog.isDebugEnabled()) {
			_dscLog.debug(
				_pfix + "doDelEvent() : process "+ tsvc.period+" event=" + event.toString());
		}

		ut.getHandles(event);

		HashMap dataMap = new HashMap();

		dataMember m;

		DSDeletedObjectEventInfo[] objs = event.getDeleteObjectInfo();
		for (int k=0; k < objs.length; k++) {
			// Checkpoints here and inside the loop let a quit request stop a long delete event
			// partway through.
			if (SubscriptionSVC.isQuitEvent(tsvc.period.equals("Daily") ? 1 : 2, 2120, event)) {
				throw new DSException(DSException.INTERNAL_ERROR, _pfix +"doDelEvent() +AR14417+ quit the process per requested @ 2120");
			}
			DSDeletedObjectEventInfo o;
			Set subset = new HashSet();

			o = objs[k];
			ut.getSubrDelObjectsT(subset, svcImpl.ohShs, o);
			Set nowset = new HashSet();
			try {
//loop for DSObjects
				Iterator ito = subset.iterator();
				while(ito.hasNext()) {
				if (SubscriptionSVC.isQuitEvent(tsvc.period.equals("Daily") ? 1 : 2, 2130, event)) {
				throw new DSException(DSException.INTERNAL_ERROR, _pfix +"doDelEvent() quit the process per requested @ 2130!!!");
				}
				ut.starttimer("tsvc.doDelEvent-loop");
				DSHandle oh1 = (DSHandle)ito.next();
				Set shs = (Set) svcImpl.ohShs.get(oh1);
				if (shs == null) continue;
				Iterator its = shs.iterator();
				while(its.hasNext()) {
					DSHandle sh1 = (DSHandle)its.next();
					try {
					DSSubscription sobj = (DSSubscription)svcImpl.subsMapH.get(sh1);
					if (!ut.checkPeriod(sobj, tsvc.period)) continue;
					if (!ut.isSubscribed(sobj, event)) continue;
					nowset.add(sobj);
						if (_dscLog.isTraceEnabled()) {
							_dscLog.trace(_pfix + "doDelEvent(): add sh="+sobj.getHandle());
						}
					} catch(NullPointerException nexp) {
						_dscLog.trace(_pfix + "doObjectEvent.@ohShs no cached sh-" + sh1);
					}
				}//end its
				ut.stoptimer("tsvc.doDelEvent-loop");
				}//end ito
				if (_dscLog.isDebugEnabled()) {
					_dscLog.debug(_pfix + "doDelEvent(): looping - exit, oh="+o.getHandle()+", nowset.sz="+nowset.size());
				}
				if (nowset.isEmpty()) {
					if (_dscLog.isTraceEnabled()) {
						_dscLog.trace(_pfix + "doDelEvent() not a cached sh-");
					}
				}
				else {
					Map msgs = formLocaleMessages(o, event);
					if (msgs != null) {
						m = new dataMember(nowset, msgs);
						dataMap.put(o, m);
					}
				}
			} catch(NullPointerException nexp) { if (_dscLog.isDebugEnabled()) { nexp.printStackTrace();
			}
			_dscLog.trace(_pfix + "doDelEvent(): caught " + nexp.toString());
			} catch(ClassCastException ccexp) { if (_dscLog.isDebugEnabled()) { ccexp.printStackTrace();
						}
						_dscLog.trace(_pfix + "doDelEvent(): caught " + ccexp.toString());
					}
		}//end k loop

		if (dataMap.isEmpty())
			return true;
		dataMap.put("event", event);
		eventQ.add(dataMap);
		if (_dscLog.isTraceEnabled()) {
			_dscLog.trace(_pfix + "doDelEvent() : exit now. eventQ.l="+eventQ.size());
		}
		return true;
	}



	/**
	 * Entry point for each event: delete events go to doDelEvent and all others to doObjectEvent.
	 * Any exception is printed, logged and swallowed, so the caller keeps receiving events. It
	 * returns true in every case, and the timer is stopped in finally.
	 */
	boolean doEvent(DSEventObj event) throws DSException, Exception {
		boolean rtn = true;
		try {
			ut.starttimer("tsvc.doEvent");
			if (event instanceof DSDeleteEvent) {
				rtn = doDelEvent((DSDeleteEvent) event);
			} else {
				rtn = doObjectEvent(event);
			}
		} catch (Exception e) {
		 e.printStackTrace();
		_dscLog.error(_pfix + "doEvent(): event "+event.toString()+", caught "+e.toString());
			return true;
		} finally {
			ut.stoptimer("tsvc.doEvent");
		}

		return true;
	}

	/**
	 * Needs tsvc.svc.svcImpl to be set already, since its caches are shared. The helper is built
	 * with the configured object properties when any are set.
	 */
	public TimeSubscriptionImpl(TimeSubscription service) {
		tsvc = service;
		svcImpl = tsvc.svc.svcImpl;
		if (SubscriptionConstants.getObjectProps().length() == 0)
			ut = new SubscriptionUtil();
		else
			ut = new SubscriptionUtil(SubscriptionConstants.getObjectProps());
		// The helper uses the service-wide session for all lookups.
		ut.setSession(SubscriptionSVC.session);

try {
// A missing or invalid "msgCnt" config value is ignored, keeping the value from the field
// initializer.
_msgCnt = Integer.parseInt(SubscriptionSVC.sconfig.get("msgCnt", "25"));
}catch(Exception e) {}
// The queue starts with room for _msgCnt batches and grows by _msgCnt each time.
eventQ  = new Vector(_msgCnt, _msgCnt);
	}
}
