/*
 * Works out which stored subscriptions an event touches and emails their recipients. getHandles
 * pulls the affected handles out of an event, and getSubrObjects and getSubrDelObjects climb from
 * each object through its entry objects and linked sources, adding every subscribed handle to a
 * caller-owned set while an opool map marks handles already visited. isSubscribed(DSSubscription,
 * DSEventObj) tests an event type against the bit mask getSubscribedType builds from a
 * subscription's event names. getRecipients expands subscribers, groups and external addresses
 * through addUniqueUser into a recipient map, which sendMails or sendTemplateMails turn into one
 * message per recipient. setSession must run first, since it stores the session and rebuilds the
 * static link-type cache that all instances share.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSClassEvent;
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.io.UnsupportedEncodingException;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class SubscriptionUtil {

	        /**
	         * Properties loaded for content objects during source walks and entry-object lookups.
	         * Both constructors assign this field again, so the string passed to
	         * SubscriptionUtil(String) replaces this list.
	         */
	        DSSelectSet objSel = new DSSelectSet("title,description,summary,revision_comments,create_date,abstract,original_file_name");
	        /**
	         * Properties loaded for subscribers and group members. email and email_format feed the
	         * To line and the HTML choice, language picks the message locale, and
	         * noSubscriptionNotifyFor drives checkNOSubscription.
	         */
	        DSSelectSet usel = new DSSelectSet("email,email_format,username,domain,first_name,last_name,noSubscriptionNotifyFor,language,noEmailAgentNotifyFor");

	        /**
	         * Breadcrumb trail built by stacklog and printed when sendMails, sendTemplateMails or
	         * isSubscribed fail. getRecipients starts a new trail and the send methods clear it
	         * when they finish. It belongs to the instance, so two threads using one instance mix
	         * their trails.
	         */
	        private String stackTrace = "";
	        /**
	         * Set by setSession. Every method that looks up classes, objects, users or deletion
	         * state reads it, so it must be set before they run.
	         */
	        private DSSession session = null;
	        /**
	         * Static cache from subscriber handle to the user object loaded with usel, shared by
	         * all instances. getRecipients fills missing entries and updateUser replaces them;
	         * nothing in this class removes entries.
	         */
	        public static HashMap uhUO = new HashMap();

	        /**
	         * Same logger instance as the service class, so the service's log levels control every
	         * log call here.
	         */
	        private static Logger _dscLog = SubscriptionSVC._dscLog;

	        private static boolean _pdt = false;		// print debug time

	        // subscription event bits
	        static final int subs_change = 1;
	        /**
	         * Each event bit is a distinct power of two, so getSubscribedType can OR them into one
	         * int. The hex masks in isSubscribed and isSupressed are sums of these bits: 0x101 is
	         * subs_change (1) plus subs_remove (256), and 0x11 is subs_change plus subs_changeACL
	         * (16).
	         */
	        static final int subs_changeProps = 2;
	        static final int subs_changeOwner = 4;
	        static final int subs_changeLocation = 8;
	        static final int subs_changeACL = 16;
	        static final int subs_add = 32;
	        static final int subs_addNewVersion = 64;
	        static final int subs_addNewRendition = 128;
	        static final int subs_remove = 256;
	        static final int subs_unlock = 512;
	        static final int subs_lockCheckout = 1024;
	        /**
	         * subs_customAct (2048, which is 0x800) is set only by the name customAct. anyChange
	         * does not include it, so a custom event matches only subscriptions that list
	         * customAct explicitly.
	         */
	        static final int subs_customAct = 2048;

	        // class name -> set of destination link types
	        static Map _cdlTypes = null;
	        public String[] _dwnLnks = {"version", "rendition", "event", "bulletin", "wikiPage", "weblog", "annotation"};
	        public String[] _upLnks = {"containment", "workspace", "wikiPage", "event", "bulletin", "weblog", "annotation"};


	        /**
	         * Returns true whenever the shared service logger has debug on, whatever the given
	         * logger's own level. Turning on debug for the service therefore also opens every
	         * trace guard that goes through this method.
	         */
	        public static boolean isTraceEnabled(Logger _logger) {
	                if (_dscLog.isDebugEnabled()) return true;
	                return (_logger.isTraceEnabled());
	        }
	        public static boolean isDebugEnabled(Logger _logger) {
	                return (_logger.isDebugEnabled());
	        }

	        /**
	         * Returns true only when the named class declares a property whose name equals _pname
	         * exactly, case included. A null or empty name returns false before any lookup. Any
	         * failure, such as an unknown class, is logged and also gives false, so callers cannot
	         * tell a missing class from a missing property.
	         */
	        boolean exists(String _classname, String _pname, DSSession _sess) {
	                try {
	                        if (_pname == null || _pname.length() <= 0) return false;
	                        DSClass _class = _sess.getDSClass(_classname);
	                        String[] props = _class.getPropNames();
	                        for (int i=0; i<props.length; i++) {
	                                if (props[i].equals(_pname))
	                                        return true;
	                        }
	                } catch (Exception exp) {
	                        if (_dscLog.isDebugEnabled()) exp.printStackTrace();
	                        _dscLog.trace("exists("+_classname+") check p="+_pname+", caught "+exp.toString());
	                }
	                return false;
	        }

	        /**
	         * Appends without a separator; callers end each token with '> ' themselves. The trail
	         * keeps growing until resetStack replaces it.
	         */
	        private void stacklog(String stack) {
	                if (stack == null) return;
	                stackTrace += stack;
	                return;
	        }


	        /**
	         * Uses the same property list as the field initializer. usel keeps its initializer
	         * value in both constructors.
	         */
	        public SubscriptionUtil() {
	                objSel = new DSSelectSet("title,description,summary,revision_comments,create_date,abstract,original_file_name");
	        }

			/**
			 * Replaces the cached user for this handle, so later getRecipients calls see the new
			 * properties. The previous entry is read but is not used for anything else.
			 */
			void updateUser(DSObject uo) {
	                DSObject usr = (DSObject) uhUO.get(uo.getHandle());
	                uhUO.put(uo.getHandle(), uo);
	                _dscLog.debug("updateUser(): "+uo.getHandle()+" got updated.");
			}

	        /**
	         * Fills the static class-name to link-type-set cache from the session's class list.
	         * Each class maps to the link types for which it can be a container destination, and
	         * containment and workspace are added in every case. getLinkTypes reads this cache to
	         * limit source walks. An exception stops the loop and is only logged, so the classes
	         * handled so far stay cached.
	         */
	        private void setLinkTypes() {
	                try {
	                        DSClass[] allcls = session.getDSClasses();
	                        if (_cdlTypes == null) _cdlTypes = new HashMap();
	                        for (int i=0; i<allcls.length; i++) {
	                                String[] dls = allcls[i].getContainerDestinationFor();
	                            Set dlinks = new HashSet();
	                            // A class with no destination list still ends up with the two
	                            // default link types added below.
	                            if (dls == null) {
	                                	if (_dscLog.isEnabledFor(Level.WARN)) {
	                                        _dscLog.warn("setLinkTypes(): ***dsclass="+allcls[i].getName()+" has no destinationFor link.");
	                                	}
	                            }
	                            else {
			                            for (int j=0; j<dls.length; j++)
	                              		  dlinks.add(dls[j]);
	                            }
	                                // Because these two are added for every class, any object can
	                                // always be walked through folder and workspace links.
	                                dlinks.add("containment");
	                                dlinks.add("workspace");
	                                _cdlTypes.put(allcls[i].getName(), dlinks);
	                                if (_dscLog.isDebugEnabled())
	                                        _dscLog.debug("setLinkTypes(): ***dsclass="+allcls[i].getName()+".dest.links="+dlinks.toString());
	                        }
	                } catch (DSException dexp) {
	                        _dscLog.warn("setLinkTypes(dexp): caught "+dexp.toString());
	                } catch (Exception exp) {
	                        _dscLog.warn("setLinkTypes(exp): caught "+exp.toString());
	                }
	        }

	        /**
	         * Sizes the array from it.size() and then fills it in iteration order. If the iterator
	         * yields fewer objects than size() reports, the tail stays null; if it yields more,
	         * the store past the end throws.
	         */
	        private DSObject[] expandDSIterator(DSObjectIterator it) throws DSException {
	                DSObject[] objs = new DSObject[it.size()];
	                int i=0;
	                while (it.hasNext()) {
	                        objs[i++] = it.nextObject();
	                }
	                return objs;
	        }

	        /**
	         * Maps an object to the objects whose ancestors hold its subscriptions. A version maps
	         * to its document, a rendition to its version's document, a bulletin to all its boards
	         * and an event to all its calendars. A wiki page maps to the first Wiki among its
	         * wikiPage and annotation sources, a weblog entry to the first Weblog among its
	         * sources, and anything else to itself. A bulletin or event with no boards or
	         * calendars gives an empty array.
	         */
	        public DSObject[] getEntryObjs(DSObject o) throws Exception {
	                if (o.isTypeOf("Version")) {
	                        return new DSObject[]{((DSVersion)o).getDocument(objSel)};
	                } else if (o.isTypeOf("Rendition")) {
	                        return new DSObject[]{((DSRendition)o).getVersion(objSel).getDocument(objSel)};
	                } else if (o.isTypeOf("Bulletin")) {
	                        return expandDSIterator(((DSBulletin)o).getBulletinBoards(objSel));
	            } else if (o.isTypeOf("Event")) {
	                        return expandDSIterator(((DSEvent)o).getCalendars(objSel));
	                } else if (o.isTypeOf("WikiPage")) {
	                        // The true argument asks for sources at all levels, as the comments in
	                        // getSubrObjectsT describe for the same flag. The loop stops at the
	                        // first source that is a Wiki.
	                        DSObjectIterator it = o.getSources(new String[]{"wikiPage","annotation"}, true, objSel);
	                        while (it.hasNext()) {
	                                DSObject o1 = it.nextObject();
	                                if (o1.isTypeOf("Wiki")) {
		                                _dscLog.debug("getEntryObjs() wiki="+o1.getHandle()+" of wikipage="+o.getHandle());
	                                        return new DSObject[]{o1};
	                                }
	                        }
	                        _dscLog.warn("getEntryObjs() fail to get wiki of "+o.getHandle()+", srcCnt="+it.size());
	                        // With no Wiki among the sources, the page itself is returned, so
	                        // callers still search from the page instead of getting an empty
	                        // array.
	                        return new DSObject[]{o};
	                } else if (o.isTypeOf("WeblogEntry")) {
	                        DSObjectIterator it = o.getSources(new String[]{"weblog","annotation"}, true, objSel);
	                        while (it.hasNext()) {
	                                DSObject o1 = it.nextObject();
	                                if (o1.isTypeOf("Weblog")) {
		                                _dscLog.debug("getEntryObjs() weblog="+o1.getHandle()+" of weblogentry="+o.getHandle());
	                                        return new DSObject[]{o1};
	                                }
	                        }
	                        _dscLog.warn("getEntryObjs() fail to get weblog of "+o.getHandle()+", srcCnt="+it.size());
	                        return new DSObject[]{o};

	                } else {
	                        return new DSObject[]{o};
	                }
	        }

	        /**
	         * Returns the link types used to walk an object's sources. The normal path reads the
	         * static cache by handle class name and builds the cache first if needed. If that
	         * fails, the fallback reads the class's destination list directly, uses containment
	         * and workspace only when that list is empty, and caches the result. Unlike
	         * setLinkTypes, a non-empty fallback list is cached without the two defaults.
	         */
	        public String[] getLinkTypes(DSObject o) {
	                String cln = o.getHandle().getClassName();
	          DSClass cl = null;
	          try {
	              cl = o.getDSClass();
	              if (_cdlTypes == null) setLinkTypes();
	              // Both cache writers store HashSet values, which this cast relies on. A class
	              // with no entry makes the cast succeed on null and toArray throw, and that sends
	              // control to the fallback below.
	              return (String[])((HashSet)_cdlTypes.get(cln)).toArray(new String[0]);
	          } catch (Exception exp) {
	                  _dscLog.warn("getLinkTypes(111): can not find destination link types for ="+cln);
	                  Set<String> linkTypes = new HashSet<>();
	                  String[] dls;
	                  try {
	                          // If getDSClass failed above, cl is null here. The resulting
	                          // exception lands in the inner catch, which caches and returns only
	                          // containment and workspace.
	                          dls = cl.getContainerDestinationFor();
	                          for (int i=0; i<dls.length; i++) linkTypes.add(dls[i]);
	                          if (linkTypes.isEmpty()) {
	                                  linkTypes.add("containment");
	                                  linkTypes.add("workspace");
		      	                }
	                          else {
	                              if (_dscLog.isDebugEnabled()) {
		                              _dscLog.debug("getLinkTypes(222): "+cln+", add links="+linkTypes.toString());
	                              }
	                          }
	                          // This entry is keyed by the DSClass name, while the inner catch and
	                          // the lookup above use the handle's class name.
	                          _cdlTypes.put(o.getDSClass().getName(), linkTypes);
	                  } catch (Exception exp1) {
	                                  if (linkTypes.isEmpty()) {
	                                          linkTypes.add("containment");
	                                          linkTypes.add("workspace");
	                                  }
	                                  _cdlTypes.put(cln, linkTypes);
	                  } finally {
		                      if (_dscLog.isDebugEnabled()) {
		                              _dscLog.debug("getLinkTypes(333): "+cln+", add default links="+linkTypes.toString());
	                              }
	                          // always hand back the collected links, even if caching failed
	                          return linkTypes.toArray(new String[0]);
	                  }
	          }
	        }

	        /**
	         * Replaces the default property selection for content objects with the given
	         * comma-separated list. usel and the static caches are not affected.
	         */
	        public SubscriptionUtil(String sel) {
	                objSel = new DSSelectSet(sel);
	        }

	        /**
	         * Stores the session and rebuilds the link-type cache from it. _cdlTypes is static, so
	         * calling this on any instance rebuilds the cache that every instance reads. clear()
	         * also empties the old map for any code still holding it, before a fresh map replaces
	         * it.
	         */
	        void setSession(DSSession s) {
	                session = s;
	                if (_cdlTypes != null)
	                        _cdlTypes.clear();
	                _cdlTypes = new HashMap();
	                setLinkTypes();
	        }

	        /**
	         * Evaluates a saved ACL for one user, as is done for deleted objects. perm 1, 2 and 4
	         * test read-object permission and 8 tests search permission. A direct entry for the
	         * user returns that entry's answer at once and drops any group result gathered so far.
	         * Entries for groups the user belongs to are ORed into ok. Example: [Group-5 with
	         * read, the user without read] sets ok to true on the first entry, then returns false
	         * on the second.
	         */
	        boolean checkACLs(DSHandle usr, DSAclEntry[] acl, int perm) {
	                 boolean ok = false;
	                try {
	                  if (_dscLog.isTraceEnabled())
	                          _dscLog.trace("usr="+usr.toString());

			// Handle-only user object, needed only for the isMemberOf tests against group entries.
			DSUser uobj = (DSUser) session.makeEmptyObject(usr);
	                  for (int i=0; i<acl.length; i++) {
	                	  if (_dscLog.isDebugEnabled()) {
	                		  _dscLog.debug("usr.p="+usr+"."+perm+",ace="+acl[i].principal+",perm="+acl[i].permissions);
	                	  }

	                	  if (acl[i].principal.equals(usr)) {  // direct ace
	                          if (_dscLog.isDebugEnabled())
	                                  _dscLog.debug("usr.acl("+acl[i].principal+") matched .");
	                          // There is no default case. For a perm outside 1, 2, 4 and 8, a
	                          // direct match does not return, and the loop goes on to later
	                          // entries.
	                          switch (perm) {
	                          case 1:
	                          case 2:
	                          case 4:
	                                  return acl[i].hasReadObjectPermission();
	                          case 8:
	                                  return acl[i].hasSearchPermission();
	                          }
	                  } else if (acl[i].principal.getClassName().equals("Group")) {
	                                  try {
		                                    DSGroup grp = (DSGroup) session.makeEmptyObject(acl[i].principal);
		                                    // Group-4 and Group-5 match every user without a
		                                    // membership lookup. These are the same two handles
		                                    // that addUniqueUser expands to all users.
		                                    if (grp.getHandle().toString().equals("Group-4") ||grp.getHandle().toString().equals("Group-5") || uobj.isMemberOf(grp)) {	 // indirect ace
		                                            if (_dscLog.isDebugEnabled())
		                                                    _dscLog.debug("usr("+usr+") is A member of grp-"+grp);

		                                            switch (perm) {
		                                            case 1:
		                                            case 2:
		                                            case 4:
		                                                    ok |= acl[i].hasReadObjectPermission();
		                                                    break;
		                                            case 8:
		                                                    ok |= acl[i].hasSearchPermission();
		                                                    break;
		                                            }
		                                    } else {
		                                            if (_dscLog.isDebugEnabled()) _dscLog.debug("usr("+usr+") is NOT a member of grp-"+grp);
		                                    }
	                                } catch (Exception e) {
	                                        // A failure on one group entry only skips that entry;
	                                        // the loop continues with the remaining entries.
	                                        _dscLog.info("checkACLs(inner) caught "+e.toString());
	                          }
	                  } else
	                                  if (_dscLog.isDebugEnabled())
	                                          _dscLog.debug("acl("+acl[i].principal+") does not matched .");
	                  }
	                } catch (Exception ee) {
	                        // An outer failure, such as a null ACL array, ends the scan and
	                        // returns whatever ok held. That is false if no group entry had
	                        // granted yet.
	                        if (_dscLog.isInfoEnabled())
	                                _dscLog.info("checkACLs(outer) caught "+ee.toString());
	                  }
	                return ok;
	        }

	        // maintain a hashmap to track all timers/watches
	        private long d_time = 0;
	        /**
	         * Maps a timer name to its start time in milliseconds. Entries are stored only while
	         * SubscriptionSVC._printDbgTime is on.
	         */
	        private HashMap times = null;
	        /**
	         * Drops every named timer but keeps the map itself.
	         */
	        void cleantimers() {
	                if (times != null) times.clear();
	        }

	        /**
	         * The default timer name is built from Thread.activeCount(), the number of live
	         * threads. starttimer() and stoptimer() therefore pair up only when that count is the
	         * same at both calls.
	         */
	        long starttimer() {
	                return starttimer("Tid-"+Thread.activeCount());
	        }
	        /**
	         * Always returns the current time. The start is recorded under the name only while
	         * debug timing is on, and a second start with the same name overwrites the first.
	         */
	        long starttimer(String n) {
	                if (times == null)
	                        times = new HashMap();

	                Long t = new Long(System.currentTimeMillis());
	                if (SubscriptionSVC._printDbgTime) {
	                        times.put(n, t);
							if (_dscLog.isTraceEnabled()) {
		                        _dscLog.trace("Timer("+n+") starts at "+(new Date(t.longValue()).toString()));
	                        }
	                }
	                return t.longValue();
	        }

	        long stoptimer() {
	                return stoptimer("Tid-"+Thread.activeCount(),true);
	        }
	        long stoptimer(String n) {
	                return stoptimer(n, false);
	        }
	        /**
	         * Returns the stop time in milliseconds, not the elapsed time, or 0 when debug timing
	         * is off or the name is not found. With base true the entry is kept, so the default
	         * timer can be stopped repeatedly against one start. With base false the entry is
	         * removed, so a second stop of the same name logs a warning and returns 0. Example:
	         * started at 1000 and stopped at 1250, it logs 250 msec and returns 1250.
	         */
	        long stoptimer(String n, boolean base) {
	                if (!SubscriptionSVC._printDbgTime) return 0;
	                long t2 = System.currentTimeMillis();
					try {
	                        long t1 = (long) 0;
	                        if (base) {
	                                t1 = ((Long)times.get(n)).longValue();
	                        } else {
	                                t1 = ((Long)times.remove(n)).longValue();
	                        }
	                        if (_dscLog.isTraceEnabled())
	                                _dscLog.trace("Timer("+n+") spends "+(t2-t1)+" msec. at "+new Date(t2).toString());
	                        return t2;
	                } catch (Exception exp) {
	                        _dscLog.warn("***WARN** No Timer("+n+") found at "+new Date(t2).toString()+", caught "+exp.toString());
	                }
	                return 0;
	        }

			/**
			 * Replaces the breadcrumb trail. getRecipients starts a new trail through this method,
			 * and the send methods clear the trail by passing an empty string.
			 */
			void resetStack(String s) {stackTrace = s;}
	        /**
	         * True only when the subscription's period string equals the given one exactly. The
	         * call also adds a breadcrumb to the trail.
	         */
	        boolean checkPeriod(DSSubscription sobj, String period) throws DSException, DSAuthorizationException {
	                stacklog("checkPeriod> ");
	                if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug(period+" subscription");
	                }
	                if (sobj.getPeriod().equals(period))
	                        return true;
	                return false;
	        }

	        /**
	         * Works for live objects and for the saved info of deleted objects. Any other type, a
	         * handle included, throws INVALID_HANDLE.
	         */
	        DSHandle getHandle(Object obj) throws DSException {
	                if (obj instanceof DSObject) {
	                        return ((DSObject)obj).getHandle();
	                } else  if (obj instanceof DSDeletedObjectEventInfo) {
	                        return ((DSDeletedObjectEventInfo)obj).getHandle();
	                } else {
	                        throw new DSException(DSException.INVALID_HANDLE, "getHandle() : invalid object "+obj.toString());
	                }
	        }

	        /**
	         * Extracts the handles an event is about, depending on the kind of event. Callers must
	         * expect null: class events, unknown event kinds and ACL events without handle info
	         * all give null.
	         */
	        DSHandle[] getHandles(DSEventObj event) {
	                if (event instanceof DSObjectEvent) {
	                        DSEventObjectInfo[] evtinfo = ((DSObjectEvent)event).getEventObjectInfo();
	                        int hCnt = evtinfo.length;
	                        // For ACL events (OBJECT_ACL_CHANGED), at most the first 1000 object handles are
	                        // returned.
	                        if (event.getType() == DSEventObj.OBJECT_ACL_CHANGED) {
	                                // acl event with much more handles than we expected
	                                // need limit in effect
	                                if (hCnt > 1000)
	                                        hCnt = 1000;
	                                if (hCnt == 0 || evtinfo==null || evtinfo[0]==null) {
	                                        return null;
	                                }

	                                _dscLog.debug("**Trimble** genHandles() acl event, handle="
	                                                +((DSObjectEvent)event).getObjectHandle()
	                                                +",evtobjinfoh[0]="+evtinfo[0].getHandle()
	                                                +", size="+hCnt);
	                                // Copies the first hCnt entries of getObjectHandles(). This
	                                // requires that array to be at least as long as the event-info
	                                // array. Example: 1500 infos give 1000 handles, and 3 infos
	                                // give all 3.
	                                DSHandle[] hs = ((DSObjectEvent)event).getObjectHandles();
	                                DSHandle[] hs1 = new DSHandle[hCnt];
	                                for (int i=0; i<hs1.length; i++) hs1[i] = hs[i];
	                                return hs1;
	                        }

	                        DSHandle[] hs = new DSHandle[evtinfo.length];
	                        DSHandle[] hs2 = new DSHandle[evtinfo.length];

	                        if (hCnt > SubscriptionSVC._maxHdlsCnt) {
	                                _dscLog.warn("genHandles() *** ONLY list up to first maxhandlesCnt handles out of "+hCnt);
	                                hCnt = SubscriptionSVC._maxHdlsCnt;
	                        }
	                        for (int i=0; i<(hCnt); i++) {
	                        }

	                        if (_dscLog.isDebugEnabled())
	                                _dscLog.debug("genHandles() object event, handle="+((DSObjectEvent)event).getObjectHandle());

	                        // return the objecthandles directly
	                        return ((DSObjectEvent)event).getObjectHandles();

	                }

	                // A document event names exactly one handle, the document's own.
	                if (event instanceof DSDocumentEvent) {
	                        return new DSHandle[] {((DSDocumentEvent)event).getDocumentHandle()};
	                }

	                // Both sides of the link are read and logged, but only the destination handles
	                // are returned.
	                if (event instanceof DSLinkEvent) {
	                        DSHandle hs[] = ((DSLinkEvent)event).getSourceHandles();
	                        DSHandle hd[] = ((DSLinkEvent)event).getDestinationHandles();

	                        DSHandle hdls[] = new DSHandle[hs.length + hd.length];
	                        for (int i=0; i<hs.length; i++) hdls[i] = hs[i];
	                        for (int i=0; i<hd.length; i++) hdls[i+hs.length] = hd[i];

	                        if (_dscLog.isDebugEnabled()) {
		                        listArray(hs, "getHandles() *** linkEvent source=");
		                        listArray(hd, "getHandles() *** linkEvent destination=");
	                        }

	                        return hd;
	                }

	                if (event instanceof DSDeleteEvent) {
	                        return ((DSDeleteEvent)event).getObjectHandles();

	                }

	                if (event instanceof DSCustomEvent) {
	                         return ((DSCustomEvent)event).getHandles();
	                }

	                if (event instanceof DSClassEvent) {
	                        return null;		// skipped
	                }

	                return null;
	        }


	        /**
	         * Finds the subscriptions covering a deleted object from its saved parent list, since
	         * the object itself can no longer be read. Returns {level1, ohphs}. level1 holds the
	         * object if it is subscribed, plus the first subscribed parent not seen before, and
	         * ohphs holds every saved parent. Each subscribed handle found also goes into subset.
	         * Example: with parents [F1, F2] and c holding the object and F2, subset and level1
	         * gain both, and ohphs is {F1, F2}.
	         */
	        Set[] getSubrDelObjects(Set subset, Map c, DSDeletedObjectEventInfo obj, Map opool) throws Exception {
	                Set level1 = new HashSet();
	                Set ohphs = new HashSet(); // obj handle parents handles
	                DSHandle hs[];

	                String _p="";
	                // opool is shared across calls, and a non-null previous value means the handle
	                // was already handled. An object already in the pool returns two empty sets,
	                // so each deleted object is examined once per pool.
	                if (opool.put(obj.getHandle(), obj) != null) {
	                        if (_dscLog.isTraceEnabled()) {
	                                _dscLog.trace(_p+"getSubrDelObjects() processed. ***skip "+obj.getHandle());
	                        }
	                        return new Set[]{level1, ohphs};
	                }
	                hs = obj.getParents();
	                // No saved parents means the object is not in the folder hierarchy, so nothing
	                // can be subscribed through it.
	                if (hs == null) {
	                        if (_dscLog.isTraceEnabled())
	                                _dscLog.trace(_p+"getdelParents() is null, not the hierachy node, ***skip");
	                        return new Set[]{level1, ohphs};
	                } else {
	                        DSHandle h = obj.getHandle();
	                        // Subscriptions, groups and users cannot be subscribed to, so their
	                        // deletion yields no subscribed handles.
	                        if (h.getClassName().equals("Subscription") ||
	                                        h.getClassName().equals("Group") ||
	                                        h.getClassName().equals("User")) {
	                                if (_dscLog.isDebugEnabled())
	                                        _dscLog.debug(_p+obj.getHandle()+" not subscribable.");
	                                return new Set[]{level1, ohphs};
	                        }
	                        if (_dscLog.isTraceEnabled())
	                                _dscLog.trace(_p+"getSubrDelObjects("+h+") got saved.***");
	                        if (c.containsKey(h)) {
	                                _dscLog.trace(_p+"subdltset.added("+h+")");
	                                subset.add(h);
	                                level1.add(h);
	                                // A subscribed handle is put back with a null value. A later
	                                // put of the same handle then returns null and reads as not
	                                // yet processed.
	                                opool.put(h, null);
	                        }
	                        boolean bOne = false;
	                        for (int j=0; j<hs.length; j++) {
	                                ohphs.add(hs[j]);
	                                // Each parent is recorded in ohphs before the pool test, so
	                                // ohphs lists all parents, including those skipped as already
	                                // processed.
	                                if (opool.put(hs[j], obj) != null) {
	                                        if (_dscLog.isTraceEnabled()) {
	                                                _dscLog.trace(_p+"getSubrDelObjects() parent processed. ***skip - "+hs[j]);
	                                        }
	                                        continue;
	                                }
	                                if (c.containsKey(hs[j])) {
	                                        subset.add(hs[j]);
	                                        // Only the first subscribed parent joins level1; later
	                                        // subscribed parents still go into subset.
	                                        if (!bOne) {
	                                                level1.add(hs[j]);
	                                                bOne = true;
	                                        }
	                                        opool.put(hs[j],null);
	                                        if (_dscLog.isTraceEnabled())
	                                                _dscLog.trace(_p+"Del.getSubrDelObjects(): parent subscribed = " + hs[j]);
	                                } else {
	                                        if (_dscLog.isTraceEnabled())
	                                                _dscLog.trace(_p+"del.getSubrDelObjects(): parent NOT subscribed = " + hs[j]);
	                                }
	                        }
	                        return new Set[]{level1, ohphs};
	                }
	        }

	        /**
	         * Does the same lookup as getSubrDelObjects but without the shared pool. Each call
	         * examines the object and all its saved parents again and adds the subscribed ones to
	         * subset. It returns only level1, which holds the object if subscribed and the first
	         * subscribed parent. It also writes a breadcrumb for every parent.
	         */
	        Set getSubrDelObjectsT(Set subset, Map c, DSDeletedObjectEventInfo obj) throws DSException, Exception {
	                Set level1 = new HashSet();
	                DSHandle hs[] = obj.getParents();
	                if (hs == null) {
	                        if (_dscLog.isTraceEnabled())
	                                _dscLog.trace("getdelParentsT() is null, not the hierachy node, ***skip");
	                        return level1;
	                }
	                DSHandle h = obj.getHandle();
	                if (h.getClassName().equals("Subscription") ||
	                                h.getClassName().equals("Group") ||
	                                h.getClassName().equals("User")) {
	                        if (_dscLog.isDebugEnabled())
	                                _dscLog.debug(obj.getHandle()+" not subscribable.");
	                        return level1;
	                }
	                if (_dscLog.isTraceEnabled())
	                        _dscLog.trace("getSubrDelObjectsT("+h+") got saved.***");
	                if (c.containsKey(h)) {
	                        stacklog("subdltset.added()> ");
	                        _dscLog.trace("subdltset.added("+h+")");
	                        subset.add(h);
	                        level1.add(h);
	                }

	                boolean bOne = false;
	                for (int j=0; j<hs.length; j++) {
	                        stacklog("obj_parent="+hs[j]+"> ");
	                        if (c.containsKey(hs[j])) {
	                                subset.add(hs[j]);
	                                if (!bOne) {
	                                        level1.add(hs[j]);
	                                        bOne = true;
	                                }
	                                if (_dscLog.isTraceEnabled())
	                                        _dscLog.trace("del.getSubrDelObjectsT(): parent subscribed = " + hs[j]);
	                        } else {
	                                if (_dscLog.isTraceEnabled())
	                                        _dscLog.trace("del.getSubrDelObjectsT(): parent NOT subscribed = " + hs[j]);
	                        }
	                }
	                return level1;

	        }

	        /**
	         * Logs one debug line per element and writes -Null- for null elements. A null or empty
	         * array logs a single 'is null' line.
	         */
	        public static void listArray(Object[] objs, String hdr) {
	                if (objs==null || objs.length==0) _dscLog.debug(hdr+" is null");
	                else {
	                        for (int i=0; i<objs.length; i++) {
	                                _dscLog.debug(hdr+"["+i+"]="+(objs[i]==null?"-Null-":objs[i].toString()));
	                        }
	                }
	        }

			/**
			 * Joins with a bare comma. An empty array gives an empty string, and null elements
			 * appear as the text null. Example: {a, b} gives a,b.
			 */
			public static String array2String(String[] vals) {
	        String s = "";
	        for (int i=0; i<vals.length; i++) {
	                if (s.length() > 0) s += ",";
	                s += vals[i];
	        }
					return s;
			}

	        /**
	         * Returns the object's own handle plus the handles of all sources of each entry
	         * object, walked through that entry object's link types. Only handles are needed, so
	         * no properties are loaded.
	         */
	        private Set getSources(DSObject obj) throws Exception {
	                Set src = new HashSet();
	                if (_dscLog.isDebugEnabled())
	                        _dscLog.debug(" getSources(add self-"+ obj.getHandle()+")");

	                src.add(obj.getHandle());
	                DSObject[] objs = getEntryObjs(obj);
	                for (int i=0; i<objs.length; i++) {
					        String[] ltypes = getLinkTypes(objs[i]);
					        if (ltypes == null) {
					                _dscLog.warn(objs[i].getHandle()+" failed to get linlink types? skip it***");
					                continue;
					        }
					        // The true flag walks all ancestor levels, so handles several folders
					        // up are included.
					        DSObjectIterator it1 = objs[i].getSources(ltypes, true, DSSelectSet.NO_PROPERTIES);
	                        while (it1.hasNext()) {
	                                DSHandle oh = ((DSObject)it1.nextObject()).getHandle();
	                                if (_dscLog.isDebugEnabled()) _dscLog.debug("add ("+oh+")");
	                                src.add(oh);
	                        }
	                }
	                return src;
	        }

	/**
	 * Static, so setSkipTypes on any instance changes the mask that isSkipped sees in every
	 * instance.
	 */
	private static int _skipTypes = 0;        // general mask
	/**
	 * Rebuilds the skip mask from names separated by commas, spaces or tabs, ORing in the bit that
	 * DSEventObj.convertType gives for each name. A null string leaves the mask at 0, so nothing
	 * is skipped.
	 */
	protected int setSkipTypes(String t){
	        if (_dscLog.isDebugEnabled())
	                _dscLog.debug("***nx-ds4** types="+t);

	        _skipTypes = 0;
	        if (t == null) return _skipTypes;
	        StringTokenizer tkns = new StringTokenizer(t, ", \t");
	        while (tkns.hasMoreTokens()) {
	                _skipTypes |= DSEventObj.convertType(tkns.nextToken());
	        }
	        if (_dscLog.isTraceEnabled())
	                _dscLog.trace("***nx-ds4** int="+_skipTypes+",_skipTypes="+DSEventObj.parseType(_skipTypes));
	        return _skipTypes;
	}

	/**
	 * True when the event type shares any bit with the skip mask. With a mask of 0, nothing is
	 * skipped.
	 */
	boolean isSkipped(int ty) {
	        if (_dscLog.isDebugEnabled())
	                _dscLog.debug("event_type=["+DSEventObj.parseType(ty)+"], skipTypes=["+DSEventObj.parseType(_skipTypes)+"]");
	        if ((_skipTypes & ty) > 0) return true;
	        return false;
	}


	        // isSubscribed() wrapper
            // 1) check the obj itself to match any subscriptions
            // 2) check the sources of the obj's entry objects
            //
            protected boolean isSubscribed(Collection c, DSObject obj) {
	                // c holds subscribed handles. The direct test runs before the type test, so a
	                // subscribed User or Group handle still returns true. Otherwise the sources of
	                // each entry object are scanned at all levels, and the first subscribed one
	                // returns true. Any exception is logged and treated as not subscribed.
	                try {
	                  if (_dscLog.isDebugEnabled())
	                          _dscLog.debug("isSubscribed("+getHandle(obj)+")");

	                	  if (c.contains(obj.getHandle())) {
	                		  return true;
	                	  }

	                  if (obj.isTypeOf("Subscription") ||
	                                  obj.isTypeOf("Group") ||
	                                  obj.isTypeOf("User")) {
	                          if (_dscLog.isDebugEnabled())
	                                  _dscLog.debug("isSubscribed("+obj.getHandle()+"): not a subscribable object.");
	                          return false;
	                  }

	                  DSObject[] objs = getEntryObjs(obj);

	                  for (int i=0; i<objs.length; i++) {
	                          //iterate the obj's parent handles
	                          String[] ltypes = getLinkTypes(objs[i]);
	                          if (ltypes == null) {
	                                  if (_dscLog.isDebugEnabled())
	                                          _dscLog.debug(objs[i].getHandle()+" failed to get linlink types? skip it***");
	                                  continue;
	                          }

	                          DSObjectIterator it = objs[i].getSources(ltypes, true, objSel);
	                          while (it.hasNext()) {
	                                  DSObject o = it.nextObject();
	                                  if (c.contains(o.getHandle())) {
	                                          return true;
	                                  }
	                          }
	                          closeIterator(it);
	                  }//for
	                  if (_dscLog.isDebugEnabled())
	                          _dscLog.debug("done with isSubscribed("+getHandle(obj)+")");
				} catch (DSException de) {
					_dscLog.warn("isSubscribed(dexp): caught "+de.toString());
				} catch (Exception e) {
					_dscLog.warn("isSubscribed(exp): caught "+e.toString());
				}
	                return false;
	        }


		// c: subscribed object handle -> its subscriptions
		// Adds every subscribed handle among the object, its entry objects and
		// their sources to subset; returns the entry objects and their direct sources.
		protected Set getSubrObjectsT(Set subset, Map c, DSObject oobj, DSEventObj event){
	        // Each subscribed handle found is added to subset as a side effect, and level1 is the
	        // value returned. The entry object's type decides whether the object can be
	        // subscribed, so a version is judged by its document.
	        Set level1 = new HashSet();
	                if (_dscLog.isDebugEnabled())
	                        _dscLog.debug("getSubrObjectsT("+oobj.getHandle()+")");
			try {
			 	DSObject[] objs = getEntryObjs(oobj);
			 	// Uses the first entry object for the type test. When getEntryObjs returns an
			 	// empty array, this indexing throws, the catch logs it, and an empty level1 is
			 	// returned.
			 	DSObject obj = objs[0];
				if (c.containsKey(obj.getHandle())) {
	            	subset.add(obj.getHandle());
	            }
			 	if (c.containsKey(oobj.getHandle())) {
			 	    subset.add(oobj.getHandle());
			 	}

				 	if (obj.isTypeOf("Subscription") ||
				 		obj.isTypeOf("Group") ||
				 		obj.isTypeOf("User")) {
					 	if (_dscLog.isDebugEnabled())
					 		_dscLog.debug("getSubrObjectsT("+obj.getHandle()+"): not a subscribable object.");
						return level1;
				 	}

				 	DSObjectIterator it = null;
				 	for (int i=0; i<objs.length; i++) {
		           		//iterate the obj's parent handles
				 		if (SubscriptionSVC.isQuitEvent(1, 2042, event)) {
				 			throw new DSException(DSException.INTERNAL_ERROR, "getSubrObjectsT() +AR14417+ quit the process per requested @ 2042");
				 		}

	         	String[] ltypes = getLinkTypes(objs[i]);
	         	if (ltypes == null) {
					     if (_dscLog.isTraceEnabled()) {
					         _dscLog.trace("getSubrObjectsT() "+objs[i].getHandle()+" failed to get linlink types? skip it***");
					     }
					     continue;
	         	}
		                	   // add the self obj into the whole-set / delta-set
				               level1.add(objs[i].getHandle());
		                    if (c.containsKey(objs[i].getHandle())) {
			                    subset.add(objs[i].getHandle());
			                    if (_dscLog.isDebugEnabled())
		                        _dscLog.debug("entry obj("+objs[i].getHandle()+") is subscribed, saved it****.");
		                    }
		                    // get one level up
		            		  it = objs[i].getSources(ltypes, false, objSel);
		                	while (it.hasNext()) {
		                    	DSObject o = it.nextObject();
	          	          	  	level1.add(o.getHandle());
		                    	if (c.containsKey(o.getHandle())) {
		                        	subset.add(o.getHandle());
		                        	if (_dscLog.isDebugEnabled())
		                            _dscLog.debug("getAncestorSources("+objs[i].getHandle()+") parent o="+o.getHandle()+" is subscribed****.");
		                    	}
	                		}
		                	closeIterator(it);

		                	// all levels, up to the top
		                	Set allLvls=new HashSet();
		                	it = objs[i].getSources(ltypes, true, objSel);
		                	while (it.hasNext()) {
			                  if (SubscriptionSVC.isQuitEvent(1, 2046, event)) {
		                           throw new DSException(DSException.INTERNAL_ERROR, "getSubrObjectsT() +AR14417+ quit the process per requested @ 2046");
	                          }
								DSObject o = it.nextObject();
						 		if (c.containsKey(o.getHandle())) {
				                   		subset.add(o.getHandle());
				                    	if (_dscLog.isDebugEnabled())
				            	            _dscLog.debug("getSources-all("+objs[i].getHandle()+") parent="+o.getHandle()+"is subscribed. ****.");
								}
		                	}
		                	closeIterator(it);
					  	}//for..objs[]
			} catch (DSException dexp) {
				if (_dscLog.isDebugEnabled())
					dexp.printStackTrace();
				_dscLog.warn("getSubrObjectsT(dexp): caught "+dexp.toString());
			} catch (Exception e) {
				_dscLog.warn("getSubrObjectsT(exp): caught "+e.toString());
			}
		        return level1;
	        }

	        /**
	         * Works like getSubrObjectsT but shares opool across calls, so an object or ancestor
	         * already handled for this event is not processed again. Returns {level1, allLvls}.
	         * level1 collects the subscribed object, subscribed entry objects and subscribed
	         * direct parents. allLvls also collects subscribed ancestors found by the all-levels
	         * walk. ohShs maps subscribed handles to their subscriptions, and subset receives
	         * every subscribed handle found.
	         */
	        Set[] getSubrObjects(Set subset, Map ohShs, DSObject oobj, Map opool, DSEventObj event) throws DSException {
	        	Set level1 = new HashSet();
	        	Set allLvls=new HashSet();
	        	long startTime = System.currentTimeMillis();
	                if (_dscLog.isDebugEnabled())
	                        _dscLog.debug("+AR14260+ getSubrObjects("+oobj.getHandle()+")");
		        try {
		        	// Records the object in the pool. If it was already there, two empty sets come
		        	// back and nothing is added.
		        	if (opool.put(oobj.getHandle(), oobj) != null) {
	                    if (_dscLog.isDebugEnabled()) {
	                        _dscLog.debug("getSubrObjects("+oobj.getHandle()+") object been processed, skip ****.");
	                    }
	                    return new Set[]{level1,allLvls};
		        	}
		        	if (ohShs.containsKey(oobj.getHandle())) {
						if (_dscLog.isTraceEnabled())
							_dscLog.debug("+AR14260+ getSubrObjects("+oobj.getHandle()+") object is subscribed.");
		                subset.add(oobj.getHandle());
					 	level1.add(oobj.getHandle());
		                allLvls.add(oobj.getHandle());
		            }
		            DSObject[] objs = getEntryObjs(oobj);
		            for (int i=0; i<objs.length; i++) {
			            if (SubscriptionSVC.isQuitEvent(0, 1042, event)) {
			                    throw new DSException(DSException.INTERNAL_ERROR, "getSubrObjects() +AR14417+ quit the process per requested @ 1042");
			            }
		            	DSObject obj = objs[i];
		                if (_dscLog.isTraceEnabled()) {
		                        _dscLog.debug("+AR14260+ getSubrObjects("+obj.getHandle()+") entry object.");
		                }
				     	if (ohShs.containsKey(obj.getHandle())) {
		                        // For an object that is its own entry object, such as a plain
		                        // subscribed document, this put finds the mapping made at the
		                        // start of the method. The continue then skips both source walks
		                        // for it.
		                        if (opool.put(obj.getHandle(), obj) != null) {
		                                if (_dscLog.isDebugEnabled()) {
		                                        _dscLog.debug("+AR14327+ getAncestorSources("+obj.getHandle()+") entry "+obj.getHandle()+" been processed, skip ****.");
		                                }
		                                continue;
		                        }
				        		level1.add(obj.getHandle());
		                        subset.add(obj.getHandle());
		                        allLvls.add(obj.getHandle());
		                        if (_dscLog.isDebugEnabled())
		                                _dscLog.debug("+AR14327+ getAncestorSources("+obj.getHandle()+") entry "+obj.getHandle()+" is subscribed****.");
						}
	                 // one level up
	                 DSObjectIterator it = obj.getSources(new String[] {"containment", "workspace"}, false, objSel);
	                 while (it.hasNext()) {
	                                DSObject o = it.nextObject();
	                                if (ohShs.containsKey(o.getHandle())) {
	      		                        // Unsubscribed direct parents are not put into the pool
	      		                        // here, so the all-levels walk below still visits them.
	      		                        if (opool.put(o.getHandle(), o) != null) {
	      		                                if (_dscLog.isDebugEnabled()) {
	      		                                        _dscLog.debug("getAncestorSources("+obj.getHandle()+") lvl1.parent="+o.getHandle()+" been processed, skip ****.");
	      		                                }
	      		                                continue;
	      		                        }
	                                		level1.add(o.getHandle());
	                                    subset.add(o.getHandle());
	                                    allLvls.add(o.getHandle());
	                                    if (_dscLog.isDebugEnabled())
	                                            _dscLog.debug("getAncestorSources("+obj.getHandle()+") lvl1.parent o="+o.getHandle()+" is subscribed****.");
	                                }
	                        }
	                        closeIterator(it);
	                        // The link types come from the original object, not from the entry
	                        // object whose sources are walked.
	                        String[] ltypes = getLinkTypes(oobj);
	 						it = obj.getSources(ltypes, true, objSel);
							while (it.hasNext()) {
			                  if (SubscriptionSVC.isQuitEvent(0, 1046, event)) {
	        		                   throw new DSException(DSException.INTERNAL_ERROR, "getSubrObjects() +AR14417+ quit the process per requested @ 1046");
	        	                  }

								DSObject o = it.nextObject();
								// Every ancestor is pooled, subscribed or not, so another object
								// of the same event that shares ancestors skips them.
								if (opool.put(o.getHandle(), o) != null) {
		      		                        if (_dscLog.isDebugEnabled()) {
		      		                                _dscLog.debug("getSources-all("+obj.getHandle()+") alllvl.parent="+o.getHandle()+" been processed, skip ****.");
		      		                        }
								    continue;
								}
								// Ancestors found only in this walk go to allLvls and subset but
								// not to level1.
								if (ohShs.containsKey(o.getHandle())) {
		                            		allLvls.add(o.getHandle());
									subset.add(o.getHandle());
									if (_dscLog.isDebugEnabled())
										_dscLog.debug("getSources-all("+obj.getHandle()+") allLvl.parent="+o.getHandle()+" is subscribed. ****.");
								}
							}
	 						closeIterator(it);
		            }//for - objs[]
		        } catch (Exception e) {
		        	// Quit requests and all other failures end here. The stack trace is printed,
		        	// and the partial sets are returned instead of the declared DSException.
		        	e.printStackTrace();
	                _dscLog.warn("getSubrObjects(exp): caught "+e.toString());
		        }
				if (_dscLog.isTraceEnabled()) {
			    _dscLog.trace("getSubrObjects(+AR14260+) exit, spent "+(System.currentTimeMillis()-startTime)+" msecs.");
				}
		        return new Set[]{level1,allLvls};
	        }

	        /**
	         * Closes the iterator and ignores a DSException from close.
	         */
	        void closeIterator(DSObjectIterator it) {
	                try {
			                it.close();
                        } catch (DSException e) {
                        }
	        }

			/**
			 * Adds one subscriber to rcpts, which maps each recipient to a set of {subscription
			 * handle, object} blocks. filter holds the handles and addresses already handled for
			 * this object, so a user reached through several subscriptions or groups is added
			 * once, with the first subscription's block. A user needs an email longer than two
			 * characters and read permission (4) on the object. Groups are expanded recursively. A
			 * string is an external address, accepted only in full-subscription mode; any other
			 * subscriber type throws INVALID_HANDLE.
			 */
			void addUniqueUser(Object u, Set filter, Map rcpts, DSSubscription h, Object obj) throws DSException {

	                stacklog("addUniqueUser()> ");
	                DSHandle hdl = null;
	                if (obj instanceof DSObject) {
	                        hdl = ((DSObject)obj).getHandle();
	                } else if (obj instanceof DSDeletedObjectEventInfo) {
	                        hdl = ((DSDeletedObjectEventInfo)obj).getHandle();
	                }

	                if (isTypeOf(u, "User")) {
	                        stacklog("dsuser> ");
	                        if (_dscLog.isDebugEnabled()) {
	                        	_dscLog.debug("addUniqueUser(): add rcpt="+((DSUser)u).getHandle());
	                        }
	                        // The handle joins filter before the email and permission checks, so a
	                        // user rejected here is not tried again for this object.
	                        if (filter.add(((DSUser)u).getHandle())) {
	                                String email = ((DSUser)u).getEmail();
	                                if (email == null || email.length() <= 2) {
	                                        stacklog("invalidEmail> ");
	                                        if (_dscLog.isTraceEnabled())
	                                                _dscLog.trace("addUniqueUser() : "+((DSUser)u).getUserName()+" has an invalid/null email - >"+email+"<, bypass it.");
	                                } else {
	                                        // check the read permissions early
	                                        if (!checkPermissions((DSUser)u, 4, obj)) {
	                                                if (_dscLog.isDebugEnabled())
	                                                        _dscLog.debug("addUniqueUser() : "+((DSUser)u).getUserName()+" do not have read access. skip it");
	                                                return;
	                                        }

	                                        // Blocks are Object arrays, which a HashSet compares
	                                        // by identity, so each call adds a new block even when
	                                        // an equal one is already present.
	                                        Object[] data = new Object[] {h.getHandle(), obj };
	                                        Set s;
	                                        if (rcpts.containsKey(u))
	                                                s = (Set) rcpts.get(u);
	                                        else
	                                                s = new HashSet();
	                                        s.add(data);
	                                        rcpts.put(u, s);
	                                        stacklog("addRcpt> ");
	                                        if (_dscLog.isDebugEnabled())
	                                        	_dscLog.debug("addUniqueUser(): user="+((DSUser)u).getHandle()+" was added----, sub="+h.getHandle()+",obj="+hdl);
	                                }
	                        } else {
	                                stacklog("doneBefore> ");
	                                if (_dscLog.isDebugEnabled())
	                                        _dscLog.debug(((DSUser)u).getHandle()+" was skipped due to processed before.");
	                        }
	                } else if (isTypeOf(u, "Group")) {
	                        stacklog("dsgroup> ");
	                        _dscLog.trace("\texpand group - "+ ((DSGroup)u).getHandle());
	                        // Marking the group in filter before expanding it also stops endless
	                        // recursion when groups contain each other.
	                        if (filter.add(((DSGroup)u).getHandle())) {
	                                stacklog("addGroup> ");
	                                if (_dscLog.isDebugEnabled())
	                                        _dscLog.debug("\tcontinue expanding group - "+ ((DSGroup)u).getHandle());
	                                DSObjectIterator itu;
	                                boolean guest = true;
	                                // special Group-4/5 handle
	                                if (((DSGroup)u).getHandle().toString().equals("Group-4")) {
										if (_dscLog.isDebugEnabled())
											_dscLog.debug("add All Users (Group-4)");
										itu = session.instances("User", DSSelectSet.NO_PROPERTIES);
	                                } else if (((DSGroup)u).getHandle().toString().equals("Group-5")) {
										guest = false;
										if (_dscLog.isDebugEnabled())
											_dscLog.debug("add All Users except Guest (Group-5)");
										itu = session.instances("User", DSSelectSet.NO_PROPERTIES);
	                                } else {
	                                        // Any other group uses its membership destinations, at
	                                        // most 9999 of them, loaded with the usel properties.
	                                        itu = ((DSGroup)u).getDestinations("membership", 9999, usel);
	                                }
	                                while (itu.hasNext()) {
	                                        DSObject o = itu.nextObject();
	                                        stacklog("grp.addUniqUser> ");
	                                        if (_dscLog.isTraceEnabled())
	                                                _dscLog.trace("\tgrp.addUniqueUser - "+((DSGroup)u).getHandle()+"."+o.getHandle());
	                                        // special Group-5 includes all Users except Guest
	                                        if (!guest && o.getHandle().toString().equals("User-1"))
	                                             continue;
	                                        addUniqueUser(o, filter, rcpts, h, obj);
	                                }
	                        }
	                } else {
	                        if (SubscriptionSVC.isFullSubscription() && u instanceof String) {
	                                // The address joins filter even when it is two characters or
	                                // shorter, so it is not retried; only longer strings get a
	                                // block.
	                                if (filter.add((String)u) && ((String)u).length() > 2) {
	                                        Object[] data = new Object[] {h.getHandle(), obj };
	                                        Set s;
	                                        if (rcpts.containsKey(u))
	                                                s = (Set) rcpts.get((String)u);
	                                        else
	                                                s = new HashSet();
	                                        s.add(data);
	                                        rcpts.put((String)u, s);
	                                        stacklog("ext_rcpt> ");
	                                        if (_dscLog.isTraceEnabled())
	                                                _dscLog.trace("addUniqueUser(): external recipient="+(String)u+" was added----, sub="+h.getHandle()+",obj="+hdl);
	                                }
	                        } else
	                                throw new DSException(DSException.INVALID_HANDLE,
	                                                "***in addUniqueUser(): invalid subscriber type = "+u.toString()+", in Subscription - "+h+", obj="+hdl);
	                }

					if (_dscLog.isDebugEnabled())
						_dscLog.debug("addUniqueUser(): exit.");
	        }


	        /**
	         * A deleted object is checked against its saved ACL for the principal's handle.
	         * Anything else must be a DSObject, which checks the permission itself.
	         */
	        boolean checkPermissions(DSLoginPrincipal u, int perm, Object o) throws DSException {
	                if (o instanceof DSDeletedObjectEventInfo) {
	                	return checkACLs(u.getHandle(), ((DSDeletedObjectEventInfo)o).getACL(), perm);
	                }
	                return ((DSObject)o).checkPermissions(u, perm);
	        }
	        /**
	         * Handle form, used for deleted subscriptions whose principal cannot be loaded as an
	         * object.
	         */
	        boolean checkPermissions(DSHandle uh, int perm, DSDeletedObjectEventInfo o) throws DSException {
	        	return checkACLs(uh, o.getACL(), perm);
	        }

	        // build recipients collection by an iterator per
	        // [event, <handle,iterator>] object
			Map getRecipients(Map data, Map rmap, DSHandle u, Object[] ms) throws DSException {
	                // Builds a map from recipient to a set of {subscription handle, object}
	                // blocks. data maps each object to a map whose Immediate key holds its
	                // subscriptions. rmap maps a subscription handle to an iterator of
	                // subscribers. u is the user who caused the event, and ms, if given, takes the
	                // place of the Immediate sets. A null map or an empty Immediate set for any
	                // object returns at once with what has been gathered, and later objects are
	                // left unprocessed.
	                resetStack("getRecipients> ");
									Map rcpts = new HashMap();
	                Iterator it = data.keySet().iterator(); 		// loop thru obj's
	                if (_dscLog.isDebugEnabled())
	                	_dscLog.debug("getRecipients() before loop. emitor="+u);
	                DSSubscription[] s;
	                while (it.hasNext()) {
	                	Object o = it.next();
	                	Map m = (Map) data.get(o);
	                	// A fresh filter is made for each object, so the same user can collect
	                	// blocks for several objects but only one block per object.
	                	Set users = new HashSet();
	                	if (_dscLog.isDebugEnabled())
	                		_dscLog.debug("getRecipients() before get Immediate.obj="+o.toString());
	                	if (m == null) return rcpts;
	                	_dscLog.trace("***tho*** m.sz="+m.keySet().size());
                    listArray(m.keySet().toArray(new String[0]), "keysArray");
						// Once ms is filled from the first object's Immediate set it is no longer
						// null, so later objects reuse those subscriptions instead of reading
						// their own.
						if (ms==null) {
							Set msd = (Set) m.get("Immediate");
							if (msd == null || msd.isEmpty()) return rcpts;
							ms = (DSSubscription[]) msd.toArray(new DSSubscription[0]);
						}
					    if (ms==null) _dscLog.trace("getRecipients() ms is null");
					    else if (ms.length==0) _dscLog.trace("getRecipients() ms is empty");
	                	if (ms==null || ms.length==0) return rcpts;
	                	s = (DSSubscription[])ms;
	                	stacklog("@subscription> ");
		                if (_dscLog.isTraceEnabled())
		                	_dscLog.trace("getRecipients(111) s.length= "+s.length);
	                	for (int i=0; i<s.length; i++) {
	                		 boolean rcpt_act = s[i].getRecipientActivity();
						     stacklog(s[i].getHandle()+"> ");
			                 if (_dscLog.isTraceEnabled())
			                	 _dscLog.trace("  sub_hdl="+s[i].getHandle()+" rcpt_act="+(rcpt_act?"true":"false")+", emitor="+u.toString());

			                 // rmap must hold an iterator for every subscription handle in ms.
			                 // Without one, iter is null and the reset below throws.
			                 DSObjectIterator iter = (DSObjectIterator) rmap.get(s[i].getHandle());
			                 if (_dscLog.isDebugEnabled())
			                	 _dscLog.debug("  iter.size="+iter.size());
			                 // The same subscriber iterator is reused for every object, so it is
			                 // rewound before each pass.
			                 iter.reset();
					         while (iter.hasNext()) {
					           	DSObject u1 = iter.nextObject();		// recp_handle from subscription table
								DSObject uobj = null;
		                		if (_dscLog.isDebugEnabled())
		                			_dscLog.debug("getRecipient(***) u1="+u1.getHandle()+",rcpt_act="+(rcpt_act?"T":"F"));
								// Each subscriber is loaded once with usel and cached in the
								// static uhUO. A subscriber that cannot be loaded is skipped for
								// this subscription.
								uobj = (DSObject) uhUO.get(u1.getHandle());
								if (uobj == null) {
							   		try {
										uobj = session.getObject(u1.getHandle(), usel);
										uhUO.put(uobj.getHandle(), uobj);
                                  	} catch (Exception exp1) {
		                                 	_dscLog.trace(s[i].getHandle()+"."+u1.getHandle()+" - subscriber not found. caught="+exp1.toString());
		                                 	continue;
                             	  	}
								}
	                			stacklog("subscriber()> ");
				            	if (_dscLog.isTraceEnabled())
				            		_dscLog.trace("getRecipients("+i+"."+uobj.getHandle()+"),rcpt_act="+(rcpt_act?"T":"F"));

				            	// With recipient activity off, the user who caused the event is
				            	// left out of this subscription. Handles are compared by their
				            	// string forms.
				            	if (!rcpt_act && uobj.getHandle().toString().equals(u.toString())) {
		                    		stacklog("!rcpt_act> ");
					                if (_dscLog.isTraceEnabled())
					                	_dscLog.trace(uobj.getHandle()+" in "+s[i].getHandle()+" was skipped due to recipient_activity. emitor="+u);
					                continue;
					         	}

	                			if (_dscLog.isDebugEnabled())
	                				_dscLog.debug("getRecipients("+i+"), call addUniqueUser("+uobj.getHandle()+") for subscriber");
	                			addUniqueUser(uobj, users, rcpts, s[i], o);
			           		}//while iter
			           		_dscLog.debug("getRecipient(***) iter end.");
	         				// In full-subscription mode, external addresses are added only if the
	         				// owner can read the object. For a deleted subscription, only a
	         				// deleted object is checked, against its saved ACL with the
	         				// subscription handle as principal. A deleted subscription on a live
	         				// object leaves brd true. An authorization failure counts as no
	         				// access; other DSExceptions reach the caller.
	         				if (SubscriptionSVC.isFullSubscription()) {
		                                        boolean brd = true;
		                                        try {
	                                                if (session.isDeletedObject(s[i].getHandle())) {
	                                                        if (o instanceof DSDeletedObjectEventInfo) {
	                                                                brd = checkPermissions(s[i].getHandle(), 4, (DSDeletedObjectEventInfo)o);
	                                                        }
	                                                } else
	                                                        // the subscription owner must be able to read the object
	                                                        brd = checkPermissions(s[i].getOwner(), 4, o);
	                                        } catch (DSAuthorizationException ae) {
	                                                _dscLog.warn("caught DSAuthorizationException, assume no read permission.");
	                                                brd = false;
	                                        }
	                    if (_dscLog.isDebugEnabled()) {
	                            _dscLog.debug("subscription owner read permission is "+(brd?"TRUE":"FALSE"));
	                    }
	                    if (brd) {
                                // A single comma-separated entry is split by externalRecipients
                                // before each address is added.
                                String[] ext_rcpt = externalRecipients(s[i]);
                                if (ext_rcpt != null && ext_rcpt.length != 0) {
                                        if (_dscLog.isTraceEnabled())
                                                _dscLog.trace("getRecipients() i="+i+",call addUniqueUser() for external rcpts size="+ext_rcpt.length);
                                        for (int j=0; j<ext_rcpt.length; j++) {
                                            if (_dscLog.isDebugEnabled())
                                                    _dscLog.debug("getRecipients() call addUniqueUser() j="+j);
                                            addUniqueUser(ext_rcpt[j], users, rcpts, s[i], o);
                                        }
                                }
	                    }
                   } // fullsubscription, external recipient
                 } //for subscription[]
	             }//while data keys
	                if (_dscLog.isDebugEnabled())
	                	_dscLog.debug("+AR14104+ getRecipients() rcpts.sz="+rcpts.size()+", list=["+map2String(rcpts)+"]");
                    return rcpts;
	        }

	        /**
	         * Formats entries as key:{subscription,object;...} for the debug log. rtn is
	         * reassigned for each entry, so it ends up holding the last entry's text.
	         */
	        private String map2String(Map m) {
	                String rtn="";
	                Set s = m.entrySet();
	                if (!s.isEmpty()) {
	                         Iterator its = s.iterator();
	                         while (its.hasNext()) {
	                                 Map.Entry ent = (Map.Entry)its.next();
	                                 Set s2 = (Set)ent.getValue();
	                                 Iterator it2 = s2.iterator();
	                                 String str2="";
	                                 while (it2.hasNext()) {
	                                         Object[] o2 = (Object[])it2.next();
	                                         str2 += ((DSHandle)o2[0]).toString()+","+o2[1].toString()+";";
	                                        }
	                                 rtn = ent.getKey().toString()+":{"+str2+"}";
	                         }
	                }
	                return rtn;
	        }


        // external_recipients may come back as a single element holding
        // several ','-separated emails; split it into separate entries
        static String[] externalRecipients(DSSubscription sobj) throws DSException {
                // Returns the list unchanged, or null, except when it has exactly one element that
                // splits into several tokens on commas, spaces or tabs. Example: one element 'p,
                // q' returns {p, q}. A list of two or more elements is returned without splitting.
                String[] ext_rcpt = sobj.getExternalRecipients();
                if (ext_rcpt == null) return ext_rcpt;
                if (_dscLog.isTraceEnabled()) {
                        _dscLog.trace("externalRecipients() ext_rcpts.sz="+ext_rcpt.length);
                        // The raw property is read again only for the trace count.
                        String[] tmp = (String[]) sobj.get("external_recipients");
                        if (tmp != null)
                                _dscLog.trace("externalRecipients() tmp(ext_rcpts).sz="+tmp.length);
                }
                if (ext_rcpt.length == 1) {
                        StringTokenizer tkns = new StringTokenizer(ext_rcpt[0], ", \t");
                        int cnt = tkns.countTokens();
                        if (cnt > 1) {
                                if (_dscLog.isTraceEnabled())
                                        _dscLog.trace("externalRecipients() **WARNING** return "+cnt+ " tokens in a single string.");
                                String[] tmp = new String[cnt];
                                for (int i=0; tkns.hasMoreTokens(); i++) {
                                        tmp[i] = tkns.nextToken();
                                }
                                ext_rcpt = tmp;
                        }
                }
                return ext_rcpt;
        }

        /**
         * Joins parent handles with ', ' for the subjects of deleted objects. Live objects list
         * their parents from the repository and deleted ones use their saved parents. Any other
         * type, or no parents, gives an empty string.
         */
        private String getParentsString(Object obj) throws DSException {
                DSHandle[] p=null;
                if (obj instanceof DSObject) {
                        DSObjectIterator it = ((DSObject) obj).getParents(DSSelectSet.NO_PROPERTIES);
                        p = new DSHandle[it.size()];
                        int i=0;
                  // The iterator is rewound after size() is read, so the fill starts from the
                  // first parent.
                  it.reset();
                        while (it.hasNext()) p[i++] = (it.nextObject()).getHandle();
                } else if (obj instanceof DSDeletedObjectEventInfo) {
                        p = ((DSDeletedObjectEventInfo)obj).getParents();
                }

                String s = "";
                if (p == null) return s;
                for (int j=0; j<p.length; j++) {
                        if (s.length()>0) s += ", ";
                        s +=  p[j].toString();
                }
                return s;
        }


        /**
         * Returns the next parent from an iterator, or null if there is none.
         * @param objs <code>DSObjectIterator</code>
         * @return <code>DSObject</code>
         * @exception com.cymelia.docushare.DSException
         */
        public static DSObject getParent(DSObjectIterator objs) throws DSException {
                // A null iterator is treated like an exhausted one.
                if (objs == null || !objs.hasNext()) {
                        return null;
                }
                return (DSObject) objs.nextObject();
        }

		/**
		* Get a list of parents from a object
		* @param obj
		* @param sel
		* @return parents
		* @exception com.cymelia.docushare.DSException
		*/
		public static DSObjectIterator getParents( DSObject obj, DSSelectSet sel) throws DSException {
		    // Returns the containers an object is listed under: boards for bulletins, calendars
		    // for events, and the document's parents for versions and renditions. Every other
		    // object returns its own parents. The wiki and weblog branches only add a debug check
		    // of getWiki or getWeblog under a test tag before returning the object's own parents.
		    _dscLog.debug("getParents() : obj="+obj.getHandle());
		    if (obj.isTypeOf("Bulletin")) {
		        return ((DSBulletin) obj).getBulletinBoards(sel);
		    } else if (obj.isTypeOf("Event")) {
		        return ((DSEvent) obj).getCalendars(sel);
		    } else if (obj.isTypeOf("Version")) {
		        return ((DSVersion) obj).getDocument(sel).getParents(sel);
		    } else if (obj.isTypeOf("Rendition")) {
		        return ((DSRendition) obj).getVersion(sel).getDocument(sel).getParents(sel);

		    }else if (obj.isTypeOf("WikiPage")) {
		        if (isDebugEnabled(_dscLog) && SubscriptionSVC.getTestTag("test.AR13175")) {
		                DSWiki wiki = ((DSWikiPage)obj).getWiki(sel);
		                _dscLog.debug("***AR13175***getParents.getWiki return "+(wiki==null?" null- FAILED!!!!":" non_null- OK!!!!"));
		        }
		        return obj.getParents(sel);
		    } else if (obj.isTypeOf("WeblogEntry")) {
		        if (isDebugEnabled(_dscLog) && SubscriptionSVC.getTestTag("test.AR13175")) {
		                DSWeblog weblog = ((DSWeblogEntry)obj).getWeblog(sel);
		                _dscLog.debug("***AR13175***getParents.getWeblog return "+(weblog==null?" null- FAILED!!!!":" non_null- OK!!!!"));
		        }
		        return obj.getParents(sel);

		    }else if (obj.isTypeOf("Workspace")) {
		        return ((DSWorkspace)obj).getParents(sel);

		    }else {
		        return obj.getParents(sel);
		    }
		}

        // recipient's preferred locale, or the session default
	    private String getRcptPrefLocale(Object rcpt) {
	            // String recipients are external addresses and always get the session locale.
	            // Users get their language property unless it is null or empty. Any other type, or
	            // a DSException, also falls back to the session locale.
	            try {
	                    if (rcpt instanceof String) {
	                        _dscLog.debug("getRcptPrefLocale("+rcpt.toString()+") external receipient, use session locale"+SubscriptionSVC.sess_locale.toString());
	                        return SubscriptionSVC.sess_locale.toString();
	                    }
	                    if (isTypeOf(rcpt, "User")) {
	                        _dscLog.debug("getRcptPrefLocale("+((DSUser)rcpt).getHandle()+") use prefer locale="+((DSUser)rcpt).get("language"));
	                        String v = (String)((DSUser)rcpt).get("language");
	                        _dscLog.debug("getRcptPrefLocale("+((DSUser)rcpt).getHandle()+") use prefer locale="+((DSUser)rcpt).get("language")+"or session def="+SubscriptionSVC.sess_locale.toString());
	                        return ((v==null)||(v.length()==0)) ? SubscriptionSVC.sess_locale.toString() : v;
	                    }
	                    _dscLog.debug("getRcptPrefLocale("+rcpt.toString()+") use session locale="+SubscriptionSVC.sess_locale.toString());
	            } catch (DSException e) {
	                    _dscLog.debug("getRcptPrefLocale("+rcpt.toString()+") caught "+e.toString()+", use session locale");
	            }
	            return SubscriptionSVC.sess_locale.toString();
	    }

	    /**
	     * A string is taken as a ready-made address and a user becomes a formatted name and
	     * address. Anything else, or a failed type check, yields an empty string.
	     */
	    String buildTo(Object rcpt) {
	            try {
	                    if (rcpt instanceof String) {
	                            return (String)rcpt;
	                    }
	                    if (!isTypeOf(rcpt, "User"))
	                            return "";
	                    return convert2UTF8((DSUser)rcpt);
	            } catch (DSException e) {
	                    return "";
	            }
	    }

	    /**
	     * Builds 'first last' <email> through InternetAddress, encoding the name in UTF-8 and
	     * returning it in Unicode form. If UTF-8 is unsupported, the platform default charset is
	     * used. If that also fails, the quoted form is assembled by hand. A null name part appears
	     * as the text null, because string concatenation prints null that way.
	     */
	    private String convert2UTF8(Object uobj) {
			    DSUser u = (DSUser) uobj;
			    String str="";
			    String strf = "";
			    String strl="";
			    String strEmail = "";
			    try {
			            try {
			                    strf = u.getFirstName();
			                    strl = u.getLastName();
			                    strEmail = u.getEmail();
			                    InternetAddress ia = new InternetAddress(strEmail, strf + " " + strl, MimeUtility.mimeCharset("UTF-8"));
			                    str = ia.toUnicodeString();
			            } catch (UnsupportedEncodingException uexp) {
				            	    _dscLog.debug("convert2UTF8() failed on utf-8 encoding, caught "+uexp.toString());
			                    InternetAddress ia = new InternetAddress(strEmail, strf + " " + strl);
				                str = ia.toUnicodeString();
					}
							} catch (Exception exp) {
			                    _dscLog.debug("convert2UTF8() fail caught "+exp.toString());
			            	str = "\"" + strf + " " + strl + "\" <"+ strEmail +">";
					}
					return str;
	    }

	    /**
	     * Only repository objects can have a class. Anything else, including an external address
	     * string, gives false.
	     */
	    public static boolean isTypeOf(Object u, String classname) throws DSException {

	        if (u instanceof DSObject) {
                    return ((DSObject)u).isTypeOf(classname);
            }
	        return false;
	    }

	    /**
	     * The subscription's sender flag chooses the From line. true means the configured site
	     * address; false, an absent flag or a read failure means the subscription owner. A failure
	     * while loading the owner propagates, and the send methods then fall back to the
	     * configured address.
	     */
	    String buildFrom(DSHandle sh) throws DSException {
           boolean isOwner = true;
            try {
                    DSSubscription so = (DSSubscription)session.getObject(sh, new DSSelectSet("sender"));
                            Object t = so.get("sender");
                    if (t != null)
                            isOwner = !((Boolean)t).booleanValue();
            } catch (Exception e) {
                    _dscLog.warn("buildFrom(): get sender of >"+sh+"<,  caught "+e.toString());
                    isOwner = true;
            }

	            if (_dscLog.isTraceEnabled())
	                    _dscLog.trace("sendMails("+sh+") chooses >"+(isOwner?"Subscription Owner":"Site Admin")+"< as email sender.");
            // get the from field here
            String f = "";
	            DSUser u = null;
            if (isOwner) {
                // Only the owner's handle is taken from a handle-only subscription object. The
                // owner is then loaded with all properties for the name and email.
                DSHandle uh = session.makeEmptyObject(sh).getOwner(DSSelectSet.NO_PROPERTIES).getHandle();
                u = (DSUser)session.getObject(uh, DSSelectSet.ALL_PROPERTIES);
                f = convert2UTF8(u);
            }

            // A non-empty result from convert2UTF8 only shows that the owner could be formatted. f
            // is then rebuilt by hand from the same three fields, and an empty result falls back
            // to the configured address.
            if (f != null && f.length() != 0) {
                f = "\""+u.getFirstName() + " " + u.getLastName() + "\" <"+u.getEmail()+">";
            } else {
                f = SubscriptionConstants.fromEmail;
            }
            return f;
	    }

		/**
		* Check the "No Subscription Email" for the receipient and event
		* @param rcpt
		* @param event
		* @return true if this message need to be suppressed
		* @exception throws DSException
		*/
		private boolean checkNOSubscription( Object rcpt, DSEventObj event) throws Exception {
		        // Returns true when the user has opted out of this event type. External addresses
		        // are never suppressed. The user's noSubscriptionNotifyFor names go through
		        // getSubscribedType into a mask that isSupressed tests; an empty list or any
		        // failure means the mail is sent.
		        if (rcpt instanceof String) return false; // not support
		        try {
		            DSUser uobj = (DSUser)rcpt;
		            String[] vals = (String[]) uobj.getNoSubscriptionNotifyFor();
		            String evtType = DSEventObj.parseType(event.getType());

		            if (vals == null || vals.length==0) {
		                _dscLog.debug("checkNOSubscription("+uobj.getHandle()+") no declared suppress types, go send!!!");
		                return false;
		            }
		            int skpEvents = getSubscribedType(vals);

		            if (_dscLog.isDebugEnabled())
		                _dscLog.debug("checkNOSubscription("+uobj.getHandle()+")noSubscriptionNotifyFor="+array2String(vals));

		            if (isSupressed(skpEvents, event)) {
		                _dscLog.trace("checkNOSubscription("+uobj.getHandle()+") match suppressed event types, DO NOT send email.!!event.type="+evtType);
		                return true;
		            }
                    _dscLog.debug("checkNOSubscription("+uobj.getHandle()+") not matched, go send!! event.type="+evtType);

		        } catch (Exception exp) {
		            _dscLog.debug("checkNOSubscription() caught "+exp.toString());
		        }
		        return false;
		}

	    /**
	     * Looks up message_<locale>, then message_<session locale>. The result can still be null,
	     * which the send methods treat as a missing message for that object.
	     */
	    private SubscriptionMessageImpl getSubsMsgImpl(Map msgs, String lc) {
	            SubscriptionMessageImpl m = (SubscriptionMessageImpl) msgs.get("message_"+lc);
	            if (m == null) {
	                        _dscLog.trace("getSubsMsgImpl("+lc+") not found. use session default locale.");
	                        m = (SubscriptionMessageImpl) msgs.get("message_"+SubscriptionSVC.sess_locale);
	            }
	            return m;
	    }

        /**
         * Sends the subscription email for the given data blocks to one recipient.
         * @param rcpt <code>Object</code>   DSUser or external email address
         * @param data <code>Set</code>   [subscription handle, object] blocks
         * @param objs <code>Map</code>   object -> localized messages
         * @param event <code>DSEventObj</code>
         * @param domain <code>String</code>
         * @return false if the email could not be generated
         * @exception Exception
         */
	public boolean sendMails(Object rcpt, Set data, Map objs, DSEventObj event, String domain, TemplateData td, EmailInfo einfo) throws Exception {

	            // Order matters here. Opted-out users and recipients already mailed in this batch
	            // return true without sending, so callers count them as handled. Each data block
	            // adds its message body and footnote to one combined body. Subject and From come
	            // from the first block that has a message, and the last block's message object
	            // sends the mail. Any failure, including a null msg when no block had one, returns
	            // false after logging the breadcrumb trail.
	            if (_dscLog.isTraceEnabled())
	                    _dscLog.trace("sendMails() rcpt="+(rcpt==null?"NULL":"OK")+",data="+(data==null?"NULL":"OK")+",objs="+(objs==null?"NULL":"OK"));
	            boolean html = true;
	            if (checkNOSubscription(rcpt, event)) return true;	 	// if suppressed, return true
	            String t = buildTo(rcpt);
	            // hasSent keys on the event's batch ID and the recipient. The check is made before
	            // any message is built.
	            if (SubscriptionSVC.getBatches().hasSent(event.getBatchID(), rcpt)) return true;

	            // recipient's preferred locale, or the session default
							String lc = getRcptPrefLocale(rcpt);

	            String subj="";
	            String body="";
	            SubscriptionMessageImpl msg = null;
	            try {
	                    if (isTypeOf(rcpt, "User")) {
	                            // Email format.
	                            html = ((DSUser)rcpt).getEmailFormat();
	                            if (_dscLog.isTraceEnabled())
	                                    _dscLog.trace("email format of "+((DSUser)rcpt).getHandle()+" is "+(html?"HTML":"TEXT"));
	                    } else
	                            if (_dscLog.isTraceEnabled())
	                                    _dscLog.trace("email to external recipient ("+rcpt+") in text form.");
	                    Iterator it = data.iterator();
	                    while (it.hasNext()) {
	                           Object[] d = (Object[]) it.next();
	                           if (_dscLog.isDebugEnabled())
	                                _dscLog.debug("sendMails() exec sendMails.datablock, d.length="+d.length);

	                           // objs maps each object to its per-locale messages. The lookup uses
	                           // the recipient's locale and falls back to the session locale.
	                           msg = getSubsMsgImpl((Map)objs.get(d[1]), lc);
	           				   if (_dscLog.isTraceEnabled()) {
	           				                   	try {
                                                   _dscLog.debug("!!! d[0] ="+(DSHandle)d[0]);
                                                   if (d[1] instanceof DSDeletedObjectEventInfo)
                                                           _dscLog.debug("!!! d[1] ="+((DSDeletedObjectEventInfo)d[1]).getHandle());
                                                   else
                                                           _dscLog.debug("!!! d[1] ="+((DSObject)d[1]).getHandle());
                                           }catch (Exception e1) {
                                                   _dscLog.trace("!!! ignore, caught "+e1.toString());
                                           }
	           				   }

	           				   // no message for this object, go on with the other blocks
	           				   if (msg == null) {
	           					  _dscLog.warn("sendMails() ***ERROR** can not find subMsg. skip!! d[0]="+(DSHandle)d[0]+", d[1]="+((DSObject)d[1]).getHandle());
								   continue;
	           				   }

	           			   		// The footnote depends on whether the subscription itself has been
	           			   		// deleted.
	           			   		String ft = msg.doFootnote((DSHandle)d[0], html,session.isDeletedObject((DSHandle)d[0]));

	                           stacklog("getMessageBody()> ");
	           				   body = body + msg.getMessageBody(html) + ft;

	                           // subject holder
	                           if (subj.length() == 0) {
	                       	  		try {
										msg.doFromField(buildFrom((DSHandle)d[0]));
									} catch ( Exception e ) {
										msg.doFromField(SubscriptionConstants.fromEmail);
									}
	                                String p = getParentsString(d[1]);
						            // The web settings are loaded on first need, before the host
						            // name goes into the subject.
						            if (!SubscriptionConstants.initialized) SubscriptionConstants.initWeb();
									// A live object builds the subject from the object itself. A
									// deleted one passes its handle and the parent string instead.
									if ( d[1] instanceof DSObject ) {
										subj = msg.doSubject ( (DSObject) d[1], event.getType(),SubscriptionConstants.getHttpHost(), domain);
									} else {
										subj = msg.doSubject ( getHandle(d[1]), event.getType(),SubscriptionConstants.getHttpHost(), p, domain);
									}

	                               msg.setRestore(false);
	                       }
	            	}

							stacklog("sendMails()> ");
							if (_dscLog.isDebugEnabled())
		                    _dscLog.debug("sendMails("+t+") in "+(html?"HTML":"TEXT"));
								// One mail goes out for all blocks together, using the message
								// object from the last block that had one.
								msg.doSendMail(t, subj, body, html, einfo);
		                    if (_dscLog.isDebugEnabled())
		                    	_dscLog.debug("sendMails() done w/ send to="+t);
	    	    } catch (Exception e) {
		                    if (_dscLog.isTraceEnabled())
		                            e.printStackTrace();
		                    _dscLog.error("sendMails() stacks--\n\t"+stackTrace+", failed to generate emails, "+e.toString());
		                    resetStack("");
					   return false;
	            }
				resetStack("");
		    return true;
	    }

	    /**
	     * Like sendMails(), but builds body and subject from the template parts
	     * when templates are enabled and the object is not deleted.
	     *
	     * @param rcpt
	     * @param data
	     * @param objs
	     * @param event
	     * @param domain
	     * @param td
	     * @param einfo
	     * @return false if the email could not be generated
	     * @throws Exception
	     */
	    public boolean sendTemplateMails(Object rcpt, Set data, Map objs, DSEventObj event, String domain, TemplateData td, EmailInfo einfo) throws Exception {
	                // Follows the same flow and return rules as sendMails. Template mode is
	                // decided per block. It applies only when templates are enabled and defined,
	                // td is given, and the block's object is not deleted.
	                if (_dscLog.isTraceEnabled())
	                        _dscLog.trace("sendTemplateMails() rcpt="+(rcpt==null?"NULL":"OK")+",data="+(data==null?"NULL":"OK")+",objs="+(objs==null?"NULL":"OK"));

	                boolean html = true;
		            if (checkNOSubscription(rcpt, event)) return true;	 	// if suppressed, return true

	                String t = buildTo(rcpt);
		            if (SubscriptionSVC.getBatches().hasSent(event.getBatchID(), rcpt)) return true;	 // if sent before, return true
	                String lc = getRcptPrefLocale(rcpt);

	                String subj="";
	                String body="";
	                SubscriptionMessageImpl msg = null;

	                try {
	                        if (isTypeOf(rcpt, "User")) {
	                                // Email format.
	                                html = ((DSUser)rcpt).getEmailFormat();
	                                if (_dscLog.isTraceEnabled())
	                                        _dscLog.trace("email format of "+((DSUser)rcpt).getHandle()+" is "+(html?"HTML":"TEXT"));
	                        } else
	                                if (_dscLog.isTraceEnabled())
	                                        _dscLog.trace("email to external recipient ("+rcpt+") in text form.");
	                        Iterator it = data.iterator();
	                        while (it.hasNext()) {
	                       	  Object[] d = (Object[]) it.next();
	                       	  if (_dscLog.isDebugEnabled())
	                       		  _dscLog.debug("sendMails() exec sendMails.datablock, d.length="+d.length);

	                       		  msg = getSubsMsgImpl((Map)objs.get(d[1]), lc);
	                       		  if (_dscLog.isTraceEnabled()) {
	                       			  try {
	                       				  _dscLog.debug("!!! d[0] ="+(DSHandle)d[0]);
	                       				  if (d[1] instanceof DSDeletedObjectEventInfo)
	                       					  _dscLog.debug("!!! d[1] ="+((DSDeletedObjectEventInfo)d[1]).getHandle());
	                       				  else
	                       					  _dscLog.debug("!!! d[1] ="+((DSObject)d[1]).getHandle());
	                       			  } catch (Exception e1) {
	                       				  _dscLog.trace("!!! ignore, caught "+e1.toString());
	                       			  }
	                       		  }

	                       		  // no message for this object, go on with the other blocks
	                       		  if (msg == null) {
	                       			  _dscLog.warn("sendMails() ***ERROR** can not find subMsg. skip!! d[0]="+(DSHandle)d[0]+", d[1]="+((DSObject)d[1]).getHandle());
	                       			  continue;
	                       		  }

	                       		  boolean goTemplate = SubscriptionSVC._enTpl && SubscriptionSVC._tplDefined && td != null && !(d[1] instanceof DSDeletedObjectEventInfo);
	                       		  if (_dscLog.isTraceEnabled())
	                       			  _dscLog.trace("sendTemplateMails(222) goTemplate="+(goTemplate?"T":"F"));

	                       		  stacklog("getMessageBody()> ");
	                       		  if (goTemplate) {
	                       			  if (html) {
	                       				  // Template bodies are assigned, not appended. HTML uses
	                       				  // parts 5, 1, 6 and 8, text uses parts 3, 0, 4 and 8,
	                       				  // and the subject comes from part 2. The body therefore
	                       				  // does not grow with the number of blocks.
	                       				  body = td.getPart(5)+td.getPart(1)+td.getPart(6)+td.getPart(8);
	                       			  }else {
	                       				  body = td.getPart(3)+td.getPart(0)+td.getPart(4)+td.getPart(8);
	                       			  }
	                       		  } else {
	                       			  // goTemplate is false on this branch, so ft is always the
	                       			  // message footnote.
	                       			  String ft = goTemplate? td.getPart(html?6:4): msg.doFootnote((DSHandle)d[0], html,session.isDeletedObject((DSHandle)d[0]));
	                       			  body = body + msg.getMessageBody(html) + ft;
	                       		  }

	                       		  // subject holder
	                       		  if (subj.length() == 0) {
	                       			  try {
	                       				  msg.doFromField(buildFrom((DSHandle)d[0]));
	                       			  } catch ( Exception e ) {
	                       				  msg.doFromField(SubscriptionConstants.fromEmail);
	                       			  }
	                       			  String p = getParentsString(d[1]);
	                       			  if (!SubscriptionConstants.initialized) SubscriptionConstants.initWeb();
	                       			  if (goTemplate)
	                       				  subj = td.getPart(2);
	                       			  else if ( d[1] instanceof DSObject ) {
	                       				  subj = msg.doSubject ( (DSObject) d[1], event.getType(),SubscriptionConstants.getHttpHost(), domain);
	                       			  } else {
	                       				  subj = msg.doSubject ( getHandle(d[1]), event.getType(),SubscriptionConstants.getHttpHost(), p, domain);
	                       			  }

	                       			  msg.setRestore(false);
	                       		  }
	                        }
                            stacklog("sendMails()> ");
                            if (_dscLog.isDebugEnabled())
                            	_dscLog.debug("sendMails("+t+") in "+(html?"HTML":"TEXT"));

                           msg.doSendMail(t, subj, body, html, einfo);
                            if (_dscLog.isDebugEnabled())
                                    _dscLog.debug("sendMails() done w/ send to="+t);

	                } catch (Exception e) {
	                        if (_dscLog.isTraceEnabled())
	                                e.printStackTrace();
	                        _dscLog.error("sendMails() stacks--\n\t"+stackTrace+", failed to generate emails, "+e.toString());
	                        resetStack("");
	                        return false;
	                }
	                resetStack("");
	                return true;
	        }

	        // map event names to the subs_* bit mask
	        static int getSubscribedType(String[] events) {
	                // Turns event names into a subs_* mask, ignoring case; unknown names add
	                // nothing. anyChange sets every bit except addNewRendition and customAct, and
	                // add also sets addNewVersion. Example: {add, unlock} gives 32|64|512 = 608. A
	                // null element is caught, and the bits gathered so far are returned.
	                int subsType = 0;
	                String outs = "";
	                try {
	                        for (int i=0; i<(events.length); i++) {
	                                outs += events[i]+",";
	                                if (events[i].equalsIgnoreCase("anyChange"))
	                                        subsType |= (subs_change | subs_changeProps | subs_changeOwner | subs_changeLocation
	                                                        | subs_changeACL | subs_add | subs_addNewVersion | subs_remove
	                                                        | subs_unlock | subs_lockCheckout);
	                                else if (events[i].equalsIgnoreCase("changeProps"))
	                                        subsType |= subs_changeProps;
	                                else if (events[i].equalsIgnoreCase("add"))
	                                        subsType |= (subs_add | subs_addNewVersion);
	                                else if (events[i].equalsIgnoreCase ("changeOwner"))
	                                        subsType |= subs_changeOwner;
	                                else if (events[i].equalsIgnoreCase ("changeACL"))
	                                        subsType |= subs_changeACL;
	                                else if (events[i].equalsIgnoreCase ("changeLocation"))
	                                        subsType |= subs_changeLocation;
	                                else if (events[i].equalsIgnoreCase ("addNewVersion"))
	                                        subsType |= subs_addNewVersion;
	                                else if (events[i].equalsIgnoreCase ("unlock"))
	                                        subsType |= subs_unlock;
	                                else if (events[i].equalsIgnoreCase ("lockCheckout"))
	                                        subsType |= subs_lockCheckout;
	                                else if (events[i].equalsIgnoreCase ("remove"))
	                                        subsType |= subs_remove;
	                                else if (events[i].equalsIgnoreCase ("customAct"))
	                                        subsType |= subs_customAct;
	                        }
	                } catch (NullPointerException e) {
	                        if (_dscLog.isDebugEnabled())
	                                e.printStackTrace();
	                        _dscLog.error("getSubscribedType() caught "+e.toString());
	                }
	                if (_dscLog.isDebugEnabled())
	                        _dscLog.debug("getSubscribedType() subType= "+subsType+", events=["+outs+"],sz="+events.length);
	                return subsType;
	        }

	        // true if the object/delete event carries a Version handle
	        boolean hasVersion(DSEventObj evt) {
	                // Only object and delete events are scanned; for any other event, link events
	                // included, the answer is false. Otherwise it returns true as soon as any
	                // handle from getHandles has class Version.
	                if ((evt instanceof DSObjectEvent) || (evt instanceof DSDeleteEvent)) {
	                        DSHandle[] handles = getHandles(evt);
	                        if (handles == null) return false;
	                        for (int i=0; i<handles.length; i++) {
	                                try {
		                                        if (handles[i].getClassName().equals("Version"))
	                                                return true;
	                                } catch (Exception e) {
	                                        _dscLog.error("hasVersion("+handles[i]+") caught "+e.toString());
	                                }
	                        }
	                }
	                return false;
	        }

	        // authenticated or anonymous SMTP server support
	        static SMTPAuthenticator sauth=null;
	        static String decKey="";
	        /**
	         * An empty user or password selects anonymous SMTP; otherwise an authenticator is
	         * built from both. The settings live in static fields, so every later getSMTPSession
	         * call uses the most recent setting.
	         */
	        void setAuthenticator(String user, String passwd) {
	                if ((passwd.length()==0) || (user.length()==0)) {
	                        _dscLog.info("***setAuthenticator() no password, treat as anonymous session.");
	                        authenSmtp = false;
	                        decKey = passwd;
	                        sauth = null;
	                } else {
	                        _dscLog.info("***setAuthenticator() use authenticated SMTP session.");
	                        sauth = new SMTPAuthenticator (user, passwd);
	                        authenSmtp = true;
	                }
	        }

        /**
         * An Authenticator to match subscriptionSVC admin config settings
         */
        class SMTPAuthenticator extends Authenticator {
        	private String  user;
        	private String  password;
        	private Logger _dscLog = Logger.getLogger("SMTPAuthenticator");

        	/**
        	 * Holds the configured account. JavaMail calls getPasswordAuthentication when the
        	 * server asks for a login.
        	 */
        	public SMTPAuthenticator( String u, String p) {
        		user = u;
        		password = p;
        	}

        	public PasswordAuthentication getPasswordAuthentication ()
        	{
            		_dscLog.debug("***getPasswordAuthentication(): been called.");
                	return new PasswordAuthentication( user, password );
        	}
        }

	    /**
	     * Set only by setAuthenticator and read by getSMTPSession to choose between an
	     * authenticated and an anonymous session.
	     */
	    static boolean authenSmtp = false;
			 /**
			  * get a mail Session for the SMTP server, authenticated if configured
			  */
	        static Session getSMTPSession(String host, String port) throws Exception {
	                        // Session.getInstance builds a new mail session on each call. It uses
	                        // the host, port and auth flag set here, plus the static authenticator
	                        // when authentication is on.
	                        Properties props = new Properties();
	                Session msession = null;
	                props.clear();
	                props.put("mail.smtp.host", host);
	                props.put("mail.smtp.port", port);
	                props.put("mail.smtp.auth", new Boolean(authenSmtp));

	                if (authenSmtp) {		// auth type
	                        msession = Session.getInstance (props, sauth);
	                } else {				// anonymous
	                        msession = Session.getInstance (props,null);
	                }
	                return msession;
	        }

        /**
         * Scans the event's handles for a Version once and passes the result on, so the matching
         * switch need not scan again.
         */
        boolean isSubscribed(DSSubscription obj, DSEventObj evt) throws DSException {
        	return isSubscribed(obj, evt, hasVersion(evt));
        }

        /**
         * Checks if the subscription is subscribed to the given event.
         * @param obj <code>DSSubscription</code>
         * @param evt <code>DSEventObj</code>
         * @return <code>boolean</code>
         * @throws com.cymelia.docushare.DSException
         */
        boolean isSubscribed( DSSubscription obj, DSEventObj evt, boolean b_hasversion ) throws DSException {
	        // Matches an event type against the subscription's event mask. Example: events
	        // {changeACL} give mask 16. An ACL change tests 16 & 0x11 = 16 and matches, while a
	        // property change tests 16 & 3 = 0 and does not. Any failure, reading the events
	        // included, is logged with the breadcrumb trail before being rethrown.
	        int subsType;
	        try {
	                int type = evt.getType();
	                subsType = getSubscribedType(obj.getEvents());

	                if (_dscLog.isDebugEnabled())
	                        _dscLog.debug("isSubscribed("+obj.getHandle()+")-->"+subsType+",type="+DSEventObj.parseType(type));
	                switch (type) {
	                // For OBJECT_CREATED, "add" always matches. "addNewVersion" alone matches only when
	                // the event carries a Version handle, which is passed in as b_hasversion so
	                // the handles are not scanned again.
	                case DSEventObj.OBJECT_CREATED:
	                        if ((subsType & 0x20) > 0)
	                                return true;
	                        if ((subsType & 0x40) > 0 ) {
                                return b_hasversion;
	                        }
	                        return false;
	                // OBJECT_OWNER_CHANGED has no case of its own. It falls through to the final test, which
	                // matches change|changeOwner (mask 5).
	                case DSEventObj.OBJECT_OWNER_CHANGED:
	                        break;
	                case DSEventObj.OBJECT_ACL_CHANGED:
	                        return (subsType & 0x11) > 0;
	                case DSEventObj.OBJECT_PROP_CHANGED:
	                        return (subsType & 3) > 0;
	                case DSEventObj.OBJECT_DELETED:
	                        // 0x101 is change|remove, and the same mask serves expunged objects.
	                        return (subsType & 0x101) > 0;
	                case DSEventObj.OBJECT_RESTORED:
	                        if ((subsType & 0x20) > 0)
	                                return true;
	                        if ((subsType & 0x40) > 0) {
                                        return b_hasversion;
	                        }
	                         return false;
	                case DSEventObj.OBJECT_EXPUNGED:
	                        return (subsType & 0x101) > 0;
	                case DSEventObj.DOCUMENT_LOCKED:
	                         // 0x401 is change|lockCheckout, and 0x201 below is change|unlock.
	                         return (subsType & 0x401) > 0;
	                case DSEventObj.DOCUMENT_UNLOCKED:
	                         return (subsType & 0x201) > 0;
	                // For link changes of kind 3 or 0, the add rules apply first, then
	                // change|changeLocation. For any other kind, only change|changeLocation (mask
	                // 9) counts. The cast assumes every LINK_CHANGED event is a DSLinkEvent; a
	                // ClassCastException is rethrown below as DSException(INVALID_DATA).
	                case DSEventObj.LINK_CHANGED:         // changed link
	                        int lnkchgType = ((DSLinkEvent)(Object)evt).getChangeType();
	                        if (_dscLog.isDebugEnabled())
	                                _dscLog.debug("isSubscribed("+obj.getHandle()+")--> link change type="+lnkchgType);
	                        if (lnkchgType == 3 || lnkchgType == 0) {
	                                  if ((subsType & 0x20) > 0)
	                                                return true;
	                                  if ((subsType & 0x40) > 0 ) {
                                                // hasVersion returns false for a DSLinkEvent, so a
                                                // subscription that has addNewVersion without add
                                                // gets false here.
                                                return hasVersion(evt);
	                                  }
	                                  return (subsType & 9) > 0;
	                        } else
	                                 return (subsType & 9) > 0;
	                case DSEventObj.CLASSES_CHANGED:
	                        return (subsType & 3) > 0;
	                case DSEventObj.CLASS_LABEL_CHANGED:
	                        return (subsType & 3) > 0;
	                case DSEventObj.CONFIG_CHANGED:
	                        return (subsType & 3) > 0;
	                case DSEventObj.OBJECT_PUBLISHED:
	                        // 0x13 is change|changeProps|changeACL.
	                        return (subsType & 0x13) > 0;
	                case DSEventObj.OBJECT_CLASS_CHANGED:
	                        return (subsType & 3) > 0;
	                case DSEventObj.CUSTOM_EVENT:       		// custom activity made on an object
	                        return (subsType & 0x800) > 0;
	                default:
	                        return false;
	                }
	        } catch (Exception e) {
	                _dscLog.error("isSubscribed(): stacks-->"+stackTrace+", obj="+obj.getHandle());
	                throw new DSException(DSException.INVALID_DATA, "***isSubscribed() : exception on getEvents - "+e.toString());
	        }
	        // Only reached through case OBJECT_OWNER_CHANGED. Mask 5 is subs_change|subs_changeOwner.
	        return (subsType & 5) > 0;
	    }

		/**
		 * A String array is joined with commas, a String is returned as it is, and anything else
		 * uses its own toString. A null argument throws NullPointerException.
		 */
		public static String toString(Object x) {
			String xout="";
			if (x instanceof String[]) {
				String[] xo = (String[])x;
				xout = array2String (xo);
		        return xout;
			}
			if(x instanceof String) {
				return (String) x;
			}
			return x.toString();
		}


	    /**
	     * Checks if the event is one of the given suppressed types.
	     * @param supressTypes bit mask of the user's suppressed event types
	     * @param evt <code>DSEventObj</code>
	     * @return <code>boolean</code>
	     * @throws com.cymelia.docushare.DSException
	     */
	    boolean isSupressed(int supressTypes, DSEventObj evt) throws DSException {
	        // Any failure is rethrown as DSException INVALID_DATA. checkNOSubscription catches it
	        // and sends the mail anyway.
	        try {
	                int type = evt.getType();
	                // This mirrors the masks in isSubscribed(), but here the bits are the user's
	                // suppressed types. The one difference is LINK_CHANGED, which ignores the link
	                // change kind and tests mask 9 only.
	                switch (type) {
	                case DSEventObj.OBJECT_CREATED:
	                        if ((supressTypes & 0x20) > 0)
	                                return true;
	                        if ((supressTypes & 0x40) > 0 ) {
                                 // The handles are scanned on each call, since no precomputed
                                 // Version flag is passed in here.
                                 boolean hasVersion = hasVersion(evt);
                                 return hasVersion;
	                        }
	                        return false;
	                case DSEventObj.OBJECT_OWNER_CHANGED:
	                        break;
	                case DSEventObj.OBJECT_ACL_CHANGED:
	                        return (supressTypes & 0x11) > 0;
	                case DSEventObj.OBJECT_PROP_CHANGED:
	                        return (supressTypes & 3) > 0;
	                case DSEventObj.OBJECT_DELETED:
	                        return (supressTypes & 0x101) > 0;
	                case DSEventObj.OBJECT_RESTORED:
	                        if ((supressTypes & 0x20) > 0)
	                                return true;
	                        if ((supressTypes & 0x40) > 0) {
                                        return hasVersion(evt);
	                        }
	                         return false;
	                case DSEventObj.OBJECT_EXPUNGED:
	                        return (supressTypes & 0x101) > 0;
	                case DSEventObj.DOCUMENT_LOCKED:
	                         return (supressTypes & 0x401) > 0;
	                case DSEventObj.DOCUMENT_UNLOCKED:
	                         return (supressTypes & 0x201) > 0;
	                case DSEventObj.LINK_CHANGED:         // changed link
	                        return (supressTypes & 9) > 0;
	                case DSEventObj.CLASSES_CHANGED:
	                        return (supressTypes & 3) > 0;
	                case DSEventObj.CLASS_LABEL_CHANGED:
	                        return (supressTypes & 3) > 0;
	                case DSEventObj.CONFIG_CHANGED:
	                        return (supressTypes & 3) > 0;
	                case DSEventObj.OBJECT_PUBLISHED:
	                        return (supressTypes & 0x13) > 0;
	                case DSEventObj.OBJECT_CLASS_CHANGED:
	                        return (supressTypes & 3) > 0;
	                case DSEventObj.CUSTOM_EVENT:       		// custom activity made on an object
	                        return (supressTypes & 0x800) > 0;
	                default:
	                        return false;
	                }
	        } catch (Exception e) {
	                throw new DSException(DSException.INVALID_DATA, "***isSupressed() : caught "+e.toString());
	        }
	        // Only reached for OBJECT_OWNER_CHANGED. Mask 5 is change|changeOwner.
	        return (supressTypes & 5) > 0;
	    }
}
