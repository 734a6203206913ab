/*
 * Supports subscription notifications. It turns event objects into affected handles, and walks the
 * link graph from an object to collect the objects a subscription could be attached to. It also
 * parses event-name lists into a bit mask of the subs_* flags and uses that mask to decide whether
 * a user suppressed an event. For deleted objects, it checks permissions against the object's
 * saved ACL. The SubscriptionUtils constructor sets the static logger and utils that the logging
 * and error paths use. setSession supplies the session that checkACLs and the link-type cache
 * need. The class-to-link-types cache is static, so every instance shares it.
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
import com.cymelia.docushare.event.DSCustomEvent;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSDocumentEvent;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventObjectInfo;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.DSObjectEvent;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class EmailUtil {
  /**
   * Property set read for each upstream object that up2EntryNode collects; the String constructor
   * replaces it.
   */
  DSSelectSet objSel = new DSSelectSet("title,description,summary,revision_comments,create_date,abstract,original_file_name");
  DSSelectSet usel = new DSSelectSet("email,email_format,username,domain,first_name,last_name,noSubscriptionNotifyFor,language,noEmailAgentNotifyFor");
  /**
   * Text built up by stacklog and replaced by resetStack.
   */
  private  String stackTrace = "";
  private DSSession session = null;

  /**
   * Static, so the last SubscriptionUtils constructor call sets it for every instance and for the
   * static helpers that log through it.
   */
  private  static DSLogger _dscLog = null;

  /**
   * Returns true when the shared logger is at debug, even if the given logger is not at trace.
   */
  public static boolean isTraceEnabled(DSLogger _logger) { 
    if (_dscLog.isDebugEnabled()) return true;
    return _logger.isTraceEnabled();
  }

  public  static boolean isDebugEnabled(DSLogger _logger) { 
    return _logger.isDebugEnabled();
  }

  /**
   * True only when the class lists a property whose name matches exactly, case-sensitive. A null
   * or empty name gives false. Any failure, such as an unknown class name, is recorded on _su and
   * also gives false.
   */
  public boolean exists(String _classname, String _pname, DSSession _sess) {
    try {
      if (_pname == null || _pname.length() <= 0)
	return false;

      DSClass _class = _sess.getDSClass(_classname);

      String[] props = _class.getPropNames();

      for (int i = 0; i < props.length; i++) {
	if (props[i].equals(_pname))
	  return true;
      }
      return false;
    } catch (Exception exp) {
      _su.setLastException(exp);

      if (_dscLog.isDebugEnabled()) _dscLog.error("EmailUtil.exists got this exception " + exp.getClass().getName() + " with this message: " + exp.getMessage());
      if (_dscLog.isDebugEnabled()) exp.printStackTrace();

      _dscLog.trace("exists("+_classname+") check p="+_pname+", caught "+exp.toString());
      return false;
    }
  }

  /**
   * Appends with no separator and ignores null.
   */
  private void stacklog(String stack) {
    if (stack != null) stackTrace += stack;

  }


  /**
   * Static: each new instance built from SubscriptionUtils replaces it for all instances.
   */
  private static SubscriptionUtils _su = null;

  public EmailUtil(SubscriptionUtils su) {
    _su = su;
    _dscLog = SubscriptionSvc.getLogger();
    objSel = new DSSelectSet("title,description,summary,revision_comments,create_date,abstract,original_file_name");
  }

  static boolean authenSmtp = false;
  static String decKey = "";
  static SMTPAuthenticator sauth = null;


  /**
   * Each flag is a distinct power of two, so one int can hold a set of event kinds.
   * getSubscribedType builds these masks, isSupressed tests them, and checkACLs switches on single
   * values.
   */
  static final int subs_change = 1;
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
  static final int subs_customAct = 2048;


  /**
   * Class name mapped to a HashSet of link-type names. The cast in getLinkTypes relies on these
   * values being HashSets.
   */
  static Map _cdlTypes = null; // containment destination link types

  /**
   * For every class in the session, stores the union of its container-destination link types with
   * "containment" and "workspace". For example, a class reporting {"attach"} is stored as {attach,
   * containment, workspace}. A class reporting null gets only the two defaults. The session must
   * be set first. If getDSClasses fails, the map is left as it was and the error is recorded and
   * logged.
   */
  private void setLinkTypes() {
    try {
      DSClass[] allcls = session.getDSClasses(); 
      if (_cdlTypes == null) {
	_cdlTypes = new HashMap();
      }
      for (int i=0; i< allcls.length; i++) {
	String[] dls = allcls[i].getContainerDestinationFor();
	Set dlinks = new HashSet();
	if (dls == null) {
	  if (_dscLog.isEnabledFor(DSPriority.WARN)) {
	    _dscLog.warn("setLinkTypes(): ***dsclass="+allcls[i].getName()+" has no destinationFor link." );
	  }
	} else {
	  for(int j=0;j<dls.length;j++) dlinks.add(dls[j]);
	}
	dlinks.add("containment");
	dlinks.add("workspace");
	_cdlTypes.put(allcls[i].getName(), dlinks);
	
	if (_dscLog.isDebugEnabled()) _dscLog.debug("setLinkTypes(): ***dsclass="+allcls[i].getName()+".dest.links="+dlinks.toString() );
      }
    } catch (DSException dexp) {
      //should not happened
      _su.setLastException(dexp);
      _dscLog.warn("setLinkTypes(dexp): caught "+dexp.toString());
    } catch (Exception exp) {
      //should not happened
      _su.setLastException(exp);
      _dscLog.warn("setLinkTypes(exp): caught "+exp.toString());
    }
  }



  /**
   * Sizes the array from it.size(), so it relies on the iterator yielding exactly that many
   * objects. More would overflow the array, and fewer would leave trailing nulls.
   */
  private DSObject[] expandDSIterator(DSObjectIterator it) throws DSException {
    DSObject[] objs = new DSObject[it.size()];
    int i=0;
    while (it.hasNext()) {
      objs[i++]=it.nextObject();
    }
    return objs;
  }
  public String[] _dwnLnks = {"version", "rendition", "event", "bulletin", "wikiPage", "weblog", "annotation"};
  public String[] _upLnks = {"containment", "workspace", "wikiPage", "event", "bulletin", "weblog", "annotation"};

  /**
   * Returns o first, followed by each object that links to o through any of the given link types.
   * On DSException the objects gathered so far are returned. The return inside finally also
   * discards any unchecked exception from the loop, so the result holds at least o.
   */
  private DSObject[] up2EntryNode (DSObject o, String[] links) {
    ArrayList vobjs = new ArrayList();
    vobjs.add(o); // put self first
    try {
      DSObjectIterator its = o.getSources(links, true, objSel);
      while(its.hasNext()) {
	DSObject o1 = its.nextObject();
	_dscLog.debug("up2EntryNode(+17194+) "+o.getHandle()+" upnode has "+o1.getHandle());
	vobjs.add(o1);
      }
    } catch (DSException dexp) {
      _su.setLastException(dexp);
      //should not happened
      _dscLog.error("up2EntryNode(+17194+) "+o.getHandle()+" upnode caught "+dexp.toString());
    }
    finally {
      return (DSObject[]) vobjs.toArray(new DSObject[0]);
    }
  }
  /**
   * Chooses which link types to walk upward by the object's type, and the first matching test
   * wins. For example, a Bulletin follows only "bulletin" links. Any type not listed returns an
   * array holding just itself.
   */
  public DSObject[] getEntryObjs(DSObject o) throws Exception {
    if (o.isTypeOf("Version") || o.isTypeOf("Rendition")) {
      return up2EntryNode(o, new String[]{"rendition", "version", "attach", "bulletin", "wikiPage", "weblog", "event", "annotation"});
    } else if (o.isTypeOf("Document")) {
      return up2EntryNode(o, new String[]{"attach", "bulletin", "wikiPage", "weblog", "event", "annotation"});
    } else if (o.isTypeOf("Bulletin")) {
      return up2EntryNode(o, new String[]{"bulletin"});
    } else if (o.isTypeOf("Event")) {
      return up2EntryNode(o, new String[]{"event"});
    } else if (o.isTypeOf("WikiPage")) {
      return up2EntryNode(o, new String[]{"wikiPage", "annotation"});
    } else if (o.isTypeOf("WeblogEntry")) {
      return up2EntryNode(o, new String[]{"annotation", "weblog"});
    }
    return new DSObject[]{o};
  }

  /**
   * Returns the cached link types for the object's class, filling the cache first if it was never
   * built. If the lookup throws, it falls back to the class's own container-destination types and
   * caches them. A class with no such types gets "containment" and "workspace". When those types
   * exist, the raw array is returned without the two defaults. If the class itself cannot be read,
   * the defaults are cached under the handle's class name.
   */
  public String[] getLinkTypes (DSObject o) {
    DSClass cl = null;
    String cln = o.getHandle().getClassName();
    try {
      cl = o.getDSClass();
      if (_cdlTypes == null) {
	setLinkTypes();
      }
      // A class missing from the map makes get return null, and the resulting exception sends
      // control to the fallback below.
      String[] dls = (String[])((HashSet)_cdlTypes.get(cln)).toArray(new String[0]);
      return dls;
    } catch (Exception exp) {
      _su.setLastException(exp);
      _dscLog.warn("getLinkTypes(111): can not find destination link types for ="+cln);
      Set s1 = new HashSet();
      try {
	String[] dls1 = cl.getContainerDestinationFor();
	
	for (int i=0; i<dls1.length;i++) s1.add(dls1[i]);

	if (s1.isEmpty()) {
	  s1.add("containment");
	  s1.add("workspace");
	} else {
        if (_dscLog.isDebugEnabled()) _dscLog.debug("getLinkTypes(222): "+cln+", add links="+s1.toString());
	}
	
	_cdlTypes.put(o.getDSClass().getName(),s1);
	if (dls1.length>0) return dls1;
      } catch (Exception exp1) {
	_su.setLastException(exp1);

	if (s1.isEmpty()) {
	  s1.add("containment");
	  s1.add("workspace");
	}
	_cdlTypes.put(cln,s1);
      } finally {
        if (isDebugEnabled(_dscLog)) _dscLog.debug("getLinkTypes(333): "+cln+", add default links="+s1.toString());
      }
      return (String[])s1.toArray(new String[0]);
    }
  }


  /**
   * Sets only the select set. It assigns neither _su nor _dscLog, so logging paths depend on an
   * earlier SubscriptionUtils construction.
   */
  public EmailUtil(String sel) {
    objSel = new DSSelectSet(sel);
  }

  /**
   * Because the cache is static, a new session rebuilds link types for every instance. The old map
   * is emptied before a new one replaces it.
   */
  public void setSession(DSSession s) {
    this.session = s;
    if (_cdlTypes != null) _cdlTypes.clear();
    _cdlTypes = new HashMap();
    setLinkTypes();
  }


  /**
   * Decides from a saved ACL whether the user holds the right needed for perm. Change, changeProps
   * and changeOwner need read-object permission, and changeLocation needs search permission. Any
   * other perm value yields false. Group entries are combined with OR, but an entry naming the
   * user directly returns its own bit at once and overrides what groups gave earlier. For example,
   * a group grants search and a later direct entry lacks it: changeLocation gives false. An
   * exception on one group skips that entry only.
   */
  boolean checkACLs(DSHandle usr, DSAclEntry[] acl, int perm) {
    boolean ok = false;
    try {
      if (_dscLog.isTraceEnabled()) _dscLog.trace("usr="+usr.toString());
      // Needs session to be set; the empty user object is used only for group-membership tests.
      DSUser uobj = (DSUser)this.session.makeEmptyObject(usr);
      for (int i=0; i< acl.length; i++) {

	if (_dscLog.isDebugEnabled()) _dscLog.debug("usr.p="+usr+"."+perm+",ace="+acl[i].principal+",perm="+acl[i].permissions);

	if (acl[i].principal.equals(usr)) {
	  
	  if (_dscLog.isDebugEnabled()) _dscLog.debug("usr.acl("+acl[i].principal+") matched .");

	  switch (perm) {
	  case EmailUtil.subs_changeProps :
	  case EmailUtil.subs_change :
	  case EmailUtil.subs_changeOwner :
	    return acl[i].hasReadObjectPermission();
	  case EmailUtil.subs_changeLocation:
	    return acl[i].hasSearchPermission();
	  }
	} else if (acl[i].principal.getClassName().equals("Group")) {
	  try {
	    DSGroup grp = (DSGroup)this.session.makeEmptyObject(acl[i].principal);
	    // Group-4 and Group-5 are treated as containing every user.
	    if (grp.getHandle().toString().equals("Group-4") || grp.getHandle().toString().equals("Group-5") || uobj.isMemberOf(grp)) {
	      if (_dscLog.isDebugEnabled()) _dscLog.debug("usr("+usr+") is A member of grp-"+grp);
	      
	      switch (perm) {
	      case EmailUtil.subs_changeProps :
	      case EmailUtil.subs_change :
	      case EmailUtil.subs_changeOwner :
		ok |= acl[i].hasReadObjectPermission();
		break;
	      case EmailUtil.subs_changeLocation:
		ok |= acl[i].hasSearchPermission();
		break;
	      }
	    } else {
	      if (_dscLog.isDebugEnabled()) _dscLog.debug("usr("+usr+") is NOT a member of grp-"+grp);
	      // Entries whose group does not contain the user add nothing to ok.
	      continue;
	    }
	  } catch (Exception e) {
	    _su.setLastException(e);
	    _dscLog.info("checkACLs(inner) caught "+e.toString());
	    continue;
	  }
	} else {
	  if (_dscLog.isDebugEnabled()) _dscLog.debug("acl("+acl[i].principal+") does not matched .");
	  continue;
	}
      }
    } catch (Exception ee) {
      _su.setLastException(ee);
      if (_dscLog.isInfoEnabled()) _dscLog.info("checkACLs(outer) caught "+ee.toString());
    } 
    return ok;
  }


  /**
   * Replaces the accumulated trace text instead of appending to it.
   */
  void resetStack(String s) {stackTrace=s;}

  /**
   * Exact, case-sensitive comparison of the subscription's period with the given name; also
   * appends a marker to the trace text.
   */
  boolean checkPeriod(DSSubscription sobj, String period) throws DSException, DSAuthorizationException {
    stacklog("checkPeriod> "); 
    if (_dscLog.isDebugEnabled()) _dscLog.debug(period + " subscription");

    if(sobj.getPeriod().equals(period)) return true;
    return false;
  }


  /**
   * Picks handles by event class. ACL-change object events are cut to their first 1000 handles, so
   * 1500 handles yield handles 0 to 999. Link events return only the destination handles, and
   * their sources are only logged. Delete and custom events turn a null array into an empty one.
   * Unknown event classes yield an empty array.
   */
  public  DSHandle[] getHandles(DSEventObj event) {
    if (event instanceof DSObjectEvent) {
      DSEventObjectInfo[] evtinfo = ((DSObjectEvent)event).getEventObjectInfo();
      int hCnt = evtinfo.length;
      if (event.getType() == DSEventObj.OBJECT_ACL_CHANGED) {

	if (hCnt == 0 || evtinfo == null || evtinfo[0] == null) {
	  return new DSHandle[0];
	}
	_dscLog.debug("genHandles() acl event, handle="+((DSObjectEvent)event).getObjectHandle()+",evtobjinfoh[0]="+evtinfo[0].getHandle()+", size="+hCnt+(hCnt>1000?(",truncating to 1000"):""));

	DSHandle[] hs = ((DSObjectEvent)event).getObjectHandles();

	if (hCnt <= 1000) return hs;

	hCnt = 1000;
	DSHandle[] hs1 = new DSHandle[hCnt];
	for(int i=0;i<hs1.length;i++) {
	  hs1[i]=hs[i];
	}
	return hs1;
      } else {
	if (_dscLog.isDebugEnabled()) _dscLog.debug("genHandles() object event, handle="+((DSObjectEvent)event).getObjectHandle());
      }
      DSHandle[] handles = ((DSObjectEvent)event).getObjectHandles();
      return handles == null ? new DSHandle[0] : handles;
    } else if (event instanceof DSDocumentEvent) {
      return new DSHandle[]{((DSDocumentEvent)event).getDocumentHandle()};
    } else if (event instanceof DSLinkEvent) {
      DSHandle[] hs = ((DSLinkEvent)event).getSourceHandles();
      DSHandle[] hd = ((DSLinkEvent)event).getDestinationHandles();
      DSHandle[] hdls = new DSHandle[hs.length + hd.length];
      for (int i=0; i< hs.length; i++) hdls[i] = hs[i];
      for (int i=0; i< hd.length; i++) hdls[i+hs.length] = hd[i];

      if (_dscLog.isDebugEnabled())  {
	listArray(hs, "getHandles() *** linkEvent source=");
	listArray(hd, "getHandles() *** linkEvent destination=");
      }
      return hd;
    } else if (event instanceof DSDeleteEvent) {
      DSHandle[] handles = ((DSDeleteEvent)event).getObjectHandles();
      return handles == null ? new DSHandle[0] : handles;
    } else if (event instanceof DSCustomEvent) {
      DSHandle[] handles = ((DSCustomEvent)event).getHandles();
      return handles == null ? new DSHandle[0] : handles;
    }
    return new DSHandle[0];
  }

  /**
   * Logs one debug line per element with its index, showing "-Null-" for null entries. A null or
   * empty array logs a single "is null" line.
   */
  public static void listArray(Object[] objs, String hdr) {
    if (objs == null || objs.length == 0) {
      _dscLog.debug(hdr+" is null");
      return;
    }
    for(int i=0;i<objs.length;i++) {
      _dscLog.debug(hdr+"["+i+"]="+(objs[i]==null?"-Null-":objs[i].toString()));
    }
  }


  /**
   * Joins with commas and no spaces: {"a","b"} gives "a,b", and an empty array gives "".
   */
  public static String array2String(String[] vals) {
    String s="";
    for (int i =0; i<vals.length;i++) {
      if (s.length() > 0) 
	s+=",";
      s+=vals[i];
    }
    return s;
  }


  /**
   * Collects the handle of obj plus the handle of every object linking to obj or to one of its
   * entry objects. Each entry object uses its own class's link types. The set drops duplicates,
   * and NO_PROPERTIES is enough because only handles are kept.
   */
  private Set getSources(DSObject obj) throws Exception {
    Set src = new HashSet();
    
    if (_dscLog.isDebugEnabled()) _dscLog.debug(" getSources(add self-"+obj.getHandle()+")");
    src.add(obj.getHandle());

    DSObject[] objs = getEntryObjs(obj);
    for (int i=0; i< objs.length;i++) {
      String[] ltypes = getLinkTypes(objs[i]);

      if (ltypes == null) {
	_dscLog.warn(objs[i].getHandle()+" failed to get linlink types? skip it***");
	continue;
      }

      DSObjectIterator it1 = objs[i].getSources(ltypes, true, DSSelectSet.NO_PROPERTIES);
      while(it1.hasNext()) {
	DSObject source = it1.nextObject();
	DSHandle oh = source.getHandle();
	if (_dscLog.isDebugEnabled()) _dscLog.debug("add ("+oh+")");
	src.add(oh);
      }
    }
    return src;
  }

  /**
   * Static mask shared by all instances; setSkipTypes rebuilds it from scratch on each call.
   */
  private static int _skipTypes = 0;

  /**
   * Resets the mask to 0, then ORs in DSEventObj.convertType for each token split on commas,
   * spaces or tabs. A null string leaves the mask at 0.
   */
  protected int setSkipTypes(String t) {
    if (_dscLog.isDebugEnabled()) _dscLog.debug("***nx-ds4** types="+t);
    _skipTypes = 0;
    if (t == null) return _skipTypes;
      StringTokenizer tkns = new StringTokenizer(t, ", \t");
      while (tkns.hasMoreTokens()) {
	_skipTypes |= DSEventObj.convertType(tkns.nextToken());
      }
      if (_dscLog.isTraceEnabled()) _dscLog.trace("***nx-ds4** int="+_skipTypes+",_skipTypes="+DSEventObj.parseType(_skipTypes));

      return _skipTypes;
  }

  /**
   * A deleted object has no live object to ask, so its recorded ACL is evaluated by checkACLs.
   * Anything else is cast to DSObject, and the library check decides.
   */
  boolean checkPermissions(DSLoginPrincipal u, int perm, Object o)  throws DSException {
    if (o instanceof DSDeletedObjectEventInfo) {
      return checkACLs(u.getHandle(), ((DSDeletedObjectEventInfo)o).getACL(), perm);
    }
    return ((DSObject)o).checkPermissions(u, perm);
  }
  boolean checkPermissions(DSHandle uh, int perm, DSDeletedObjectEventInfo o)  throws DSException {
    return checkACLs(uh, o.getACL(), perm);
  }

  /**
   * Some subscriptions store all recipients in one string. A single entry holding several comma,
   * space or tab separated tokens is split, so ["r1, r2"] becomes ["r1","r2"]. A null array is
   * returned as null. Arrays of two or more entries are returned unsplit.
   */
  static String[] externalRecipients (DSSubscription sobj) throws DSException {
    String[] ext_rcpt = sobj.getExternalRecipients();
    if (ext_rcpt == null) return ext_rcpt;
    if (_dscLog.isTraceEnabled()) { _dscLog.trace("externalRecipients() ext_rcpts.sz="+ext_rcpt.length);
      String[] tmp = (String[]) sobj.get("external_recipients");
      if (tmp != null) _dscLog.trace("externalRecipients() tmp(ext_rcpts).sz="+tmp.length);
    }
    if (ext_rcpt.length == 1) {
      StringTokenizer tkns = new StringTokenizer(ext_rcpt[0], ", \t");
      int cnt = tkns.countTokens();
      if (cnt > 1) {
        if (_dscLog.isTraceEnabled()) _dscLog.trace("externalRecipients() **WARNING** return "+cnt+" tokens in a single string.");

	String tmp[] = new String[cnt];
	int i=0;
	while (tkns.hasMoreTokens()) tmp[i++] = tkns.nextToken();
	ext_rcpt = tmp;
      }
    }
    return ext_rcpt;
  }

  /**
   * Returns the first object linked to the subscription through a "subscription" link whose handle
   * is among the deleted object's recorded parents. Returns null when no parents were recorded or
   * none match.
   */
  public static DSObject getParentForDeletedObj(DSDeletedObjectEventInfo objif, DSSubscription sObj) throws DSException {
    // get it from DSDeletedObjectEventInfo
    DSHandle[] parents = objif.getParents();
    
    if(parents!=null){
      ArrayList parents_list = new ArrayList(Arrays.asList(parents));
      // now get the subscription related object that matches
      
      DSObjectIterator srcIter = sObj.getSources("subscription", false, new DSSelectSet("title"));
      while(srcIter.hasNext()){
	DSObject obj = srcIter.nextObject();
	if(parents_list.contains(obj.getHandle())){
          return obj;
        }

      }
    }
    return null;
  }

  /**
   * Takes only the first object, or null for a null or exhausted iterator.
   */
  public static DSObject getParent(DSObjectIterator objs) throws DSException {
    if (objs != null && objs.hasNext()) {
      return objs.nextObject();
    }
    return null;
  }

 /**
  * Bulletins resolve to their boards and events to their calendars. Versions resolve through their
  * document, and renditions through version then document, to that document's parents. Wiki pages
  * and weblog entries use the generic parents. When debug and the config flag "test.AR13175" are
  * both on, they first only log whether getWiki or getWeblog returned null.
  */
 public static DSObjectIterator getParents(DSObject obj, DSSelectSet sel) throws DSException {
   _dscLog.debug("getParents() : obj="+obj.getHandle());

   if (obj.isTypeOf("Bulletin")) {
     return ((DSBulletin) obj).getBulletinBoards(sel);
   } else if (obj.isTypeOf("Event")) {
     return((DSEvent) obj).getCalendars(sel);
   } else if (obj.isTypeOf("Version")) {
	return ((DSVersion)obj).getDocument(sel).getParents(sel);
   } else if (obj.isTypeOf("Rendition")) {
	return ((DSRendition)obj).getVersion(sel).getDocument(sel).getParents(sel);
 } else if (obj.isTypeOf("WikiPage")) {
	if( isDebugEnabled(_dscLog) && _su.getConfig().getBoolean("test.AR13175", false)) {
		DSObject po = ((DSWikiPage)obj).getWiki(sel);
		_dscLog.debug("***AR13175***getParents.getWiki return "+(po==null?" null- FAILED!!!!":" non_null- OK!!!!"));
	}
   	return obj.getParents(sel);
 } else if (obj.isTypeOf("WeblogEntry")) {
	if( isDebugEnabled(_dscLog) && _su.getConfig().getBoolean("test.AR13175", false)) {
		DSObject po = ((DSWeblogEntry)obj).getWeblog(sel);
		_dscLog.debug("***AR13175***getParents.getWeblog return "+(po==null?" null- FAILED!!!!":" non_null- OK!!!!"));
	}
   	return obj.getParents(sel);
   } else if (obj.isTypeOf("Workspace")) {
     return((DSWorkspace) obj).getParents(sel);
   } 
   return obj.getParents(sel);
 }

  /**
   * ORs the flag for each recognised name, ignoring case, and ignores unknown names. "anyChange"
   * sets ten flags, every one except addNewRendition and customAct. "add" also sets addNewVersion.
   * For example, ["add","unlock"] gives 32|64|512 = 608. A null element raises the caught
   * exception, which ends parsing but keeps the bits set so far.
   */
  static int getSubscribedType(String[] events) {
    int subsType = 0;
    String outs = "";
    try {
      for (int i=0; i<events.length;i++) {
	outs += events[i]+",";
	if (events[i].equalsIgnoreCase("anyChange")) {
	  subsType |= subs_change;
	  subsType |= subs_changeProps;
	  subsType |= subs_changeOwner;
	  subsType |= subs_addNewVersion;
	  subsType |= subs_add;
	  subsType |= subs_changeLocation;
	  subsType |= subs_changeACL;
	  subsType |= subs_remove;
	  subsType |= subs_unlock;
	  subsType |= subs_lockCheckout;
	} else if (events[i].equalsIgnoreCase("changeProps")) {
	 subsType |= EmailUtil.subs_changeProps;
	} else if (events[i].equalsIgnoreCase("add")) {
	  subsType |= EmailUtil.subs_add;
	  subsType |= EmailUtil.subs_addNewVersion;
	} else if (events[i].equalsIgnoreCase("changeOwner")) {
	  subsType |= EmailUtil.subs_changeOwner;
	} else if (events[i].equalsIgnoreCase("changeACL")) {
	  subsType |= EmailUtil.subs_changeACL;
	} else if (events[i].equalsIgnoreCase("changeLocation")) {
	  subsType |= EmailUtil.subs_changeLocation;
	} else if (events[i].equalsIgnoreCase("addNewVersion")) {
	  subsType |= EmailUtil.subs_addNewVersion;
	} else if(events[i].equalsIgnoreCase("unlock")) {
	  subsType |= EmailUtil.subs_unlock;
	} else if(events[i].equalsIgnoreCase("lockCheckout")) {
	  subsType |= EmailUtil.subs_lockCheckout;
	} else if(events[i].equalsIgnoreCase("remove")) {
	  subsType |= EmailUtil.subs_remove;
	} else if(events[i].equalsIgnoreCase("customAct")) {
	  subsType |= EmailUtil.subs_customAct;
	}
      }
    } catch (NullPointerException e) {
      _su.setLastException(e);
      _dscLog.error("getSubscribedType() caught "+e.toString());
      if (_dscLog.isDebugEnabled()) e.printStackTrace();
    }
    if (_dscLog.isDebugEnabled()) _dscLog.debug("getSubscribedType() subType= "+subsType+", events=["+outs+"],sz="+events.length);
    return subsType;
  }

  /**
   * A String[] is joined with commas, a String is returned as is, and anything else uses its own
   * toString.
   */
  public static String toString(Object x) {
    String xout="";
    if (x instanceof String[]) {
      String[] xo = (String[])x;
      xout = EmailUtil.array2String(xo);
      return xout;
    } else if (x instanceof String) {
      return (String) x;
    }
    return x.toString();
  }

  /**
   * Each event-type code is tested against the suppression mask, and most cases also accept
   * subs_change as a catch-all. In the two add cases, subs_add suppresses outright, while
   * subs_addNewVersion alone suppresses only when hasVersion is true. For example, mask 64 with
   * hasVersion false gives false. Unlisted codes are never suppressed. Any exception, such as a
   * null triggerEvent in the link case, is rethrown as DSException INVALID_DATA.
   */
  boolean isSupressed(int supressTypes, int eventType, boolean hasVersion, String triggerEvent) throws DSException {
	try {
		switch (eventType) {
		
		case 4:
			if ((supressTypes & subs_add) > 0) return true;
			if ((supressTypes & subs_addNewVersion) > 0) return hasVersion;
			return false;
		case 8:
			return (supressTypes & (subs_change|subs_changeOwner)) > 0;
			
		case 16:
			return (supressTypes & (subs_change|subs_changeACL)) > 0;
			
		case 32:
			return (supressTypes & (subs_change|subs_changeProps)) > 0;
		
		case 64:
			return (supressTypes & (subs_change|subs_remove)) > 0;
			
		case 128:
			if ((supressTypes & subs_add) > 0) return true;
			if ((supressTypes & subs_addNewVersion) > 0) return hasVersion;
			return false;
			
		case 256:
			return (supressTypes & (subs_change|subs_remove)) > 0;
			
		case 512:
			return ((supressTypes & (subs_change|subs_lockCheckout)) > 0);
			
		case 1024:
			return ((supressTypes & (subs_change|subs_unlock)) > 0);
		
		case 2048:
			// an added or replaced link counts as an add
			if((triggerEvent.equals(DSEventTriggerCommand.ADD_LINK) || 
					triggerEvent.equals(DSEventTriggerCommand.REPLACE_LINK)) && (supressTypes & subs_add) > 0) {
				        return true;
			}
			return((supressTypes & (subs_change|subs_changeLocation)) > 0);
    		case 4096:
    		case 8192:
    		case 32768:
    		case 524288:
    			return(supressTypes & (subs_change|subs_changeProps)) > 0;
    		case 262144:
    			return (supressTypes & (subs_change|subs_changeProps|subs_changeACL)) > 0;
		case 33554432:
			return (supressTypes & subs_customAct) > 0;
		default:
			return false;
		}
	} catch(Exception e) {
    	_su.setLastException(e);
    	throw new DSException(DSException.INVALID_DATA, "***isSupressed() : caught " + e.toString());
	}
  }
    
    /**
     * Converts the user's noSubscriptionNotifyFor names into a mask with getSubscribedType, then
     * asks isSupressed whether this event matches. With no names declared, or on any exception, it
     * returns false, so the notification goes out.
     */
    public boolean checkNOSubscription(DSUser uobj, int eventType, boolean hasVersion, String triggerEvent) throws Exception {
    	try {
	      String[] vals = uobj.getNoSubscriptionNotifyFor();
	      
	      if (vals == null || vals.length == 0) {
	        _dscLog.debug("checkNOSubscription("+ uobj.getHandle()+") no declared suppress types, go send!!!");
	        return false;
	      }
	      
	      // parse the no_subscription_notify_fors into type bits
	      int skpEvents =  getSubscribedType(vals);
	      
	      if (_dscLog.isDebugEnabled()) {
	        _dscLog.debug("checkNOSubscription("+ uobj.getHandle()+")noSubscriptionNotifyFor="+EmailUtil.array2String(vals));
	      }
	      
	      // suppressed only if the event type matches one of the declared types
	      if (!isSupressed(skpEvents, eventType, hasVersion, triggerEvent)) return false;
	      
	      return true;
	    
    	} catch (Exception exp) {
	      _su.setLastException(exp);
	      _dscLog.debug("checkNOSubscription() caught "+exp.toString());
	    }
	    return false;
    }
    	
  /**
   * javax.mail calls getPasswordAuthentication when its session needs SMTP credentials. This class
   * hands back the user and password stored at construction on each call. It is an inner class, so
   * an EmailUtil instance is needed to create one. Its own logger field shadows the outer static
   * logger.
   */
  class SMTPAuthenticator extends Authenticator {
    private String user;
    private String password;
    private DSLogger _dscLog = SubscriptionSvc.getLogger();
    
    public SMTPAuthenticator(String u, String p) {
      this.user = u;
      this.password = p;
    }
    
    public PasswordAuthentication getPasswordAuthentication() {
        _dscLog.debug("***getPasswordAuthentication(): been called.");
        return new PasswordAuthentication(user, password);
    }
  }
}
