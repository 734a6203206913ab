/*
 * Defines the abstract base for server events, which carry a bit-flag event type, the originating
 * server id, a millisecond timestamp, a principal handle, a free-form key/value data map and the
 * event's position within a batch. Static helpers convert between type names and flags, turn an
 * XML string back into the right subclass by dispatching on its root element name, and hex-encode
 * Java-serialized objects so they can travel inside XML. Subclasses produce XML through toXML, and
 * fromXML reverses it only for the root names it lists. Batch position is set at construction or
 * later through setBatchIDInfo, and the sequence and count getters adjust the stored values when
 * reporting them. A static map from trigger command names to DSEventTriggerCommand values is
 * filled once when the class loads.
 */
package com.cymelia.docushare.event;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.impl.server.encodeUtility;
import com.cymelia.docushare.notification.DSResourceEvent;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

/**
 * Extends EventObject with the server id as the event source, so getSource and getServerID return
 * the same object.
 */
public abstract class DSEventObj extends EventObject
implements Serializable {
  /**
   * Pinned so serialized events stay readable as long as the class shape is compatible, whatever
   * the compiler would otherwise derive.
   */
  static final long serialVersionUID = -2670455555230098194L;
  /**
   * Each type is a single bit (OBJECT_ACL_CHANGED is 1<<4), so types combine into masks with | and
   * are tested with &; the group constants below are such masks.
   */
  public static final int LOGIN_SUCCEEDED = 1;
  public static final int LOGIN_FAILED = 2;
  public static final int OBJECT_CREATED = 4;
  public static final int OBJECT_OWNER_CHANGED = 8;
  public static final int OBJECT_ACL_CHANGED = 16;
  public static final int OBJECT_PROP_CHANGED = 32;
  public static final int OBJECT_DELETED = 64;
  public static final int OBJECT_RESTORED = 128;
  public static final int OBJECT_EXPUNGED = 256;
  public static final int DOCUMENT_LOCKED = 512;
  public static final int DOCUMENT_UNLOCKED = 1024;
  public static final int LINK_CHANGED = 2048;
  public static final int CLASSES_CHANGED = 4096;
  public static final int CLASS_LABEL_CHANGED = 8192;

  public static final int CONFIG_CHANGED = 32768;

  public static final int SUBSCRIBE_DAILY = 65536;
  public static final int SUBSCRIBE_WEEKLY = 131072;
  public static final int OBJECT_PUBLISHED = 262144;
  public static final int OBJECT_CLASS_CHANGED = 524288;
  public static final int CLASSIFICATION_CHANGED = 1048576;
  public static final int FEDERATION_MEMBER_ADDED = 2097152;
  public static final int FEDERATION_MEMBER_DROPPED = 4194304;
  public static final int USER_MAPPING_ADDED = 8388608;
  public static final int USER_MAPPING_DROPPED = 16777216;
  public static final int CUSTOM_EVENT = 33554432;
  public static final int CHANGE_USER = 67108864;
  /**
   * Has its own bit but is not part of ALL_EVENTS or ALL_EVENTS_ARRAY, and neither convertType nor
   * parseType names it.
   */
  public static final int SYSTEM_RESOURCE = 134217728;
  public static final int SPACES_CHANGED = 268435456;

  /**
   * Evaluates to 3, the two lowest bits.
   */
  public static final int LOGIN_EVENTS = LOGIN_SUCCEEDED | LOGIN_FAILED;

  /**
   * Sums to 786940: the seven bits from 4 through 256 give 508, plus 262144 and 524288.
   */
  public static final int OBJECT_EVENTS = OBJECT_CREATED | OBJECT_OWNER_CHANGED | OBJECT_ACL_CHANGED |
                                          OBJECT_PROP_CHANGED | OBJECT_DELETED | OBJECT_RESTORED | OBJECT_EXPUNGED | OBJECT_PUBLISHED | OBJECT_CLASS_CHANGED;
  /**
   * Holds the same nine flags as OBJECT_EVENTS, one per slot, for code that iterates single types;
   * OBJECT_RESTORED comes first here.
   */
  public static final int[] OBJECT_EVENTS_ARRAY = new int[] {OBJECT_RESTORED, OBJECT_CREATED,
                                                             OBJECT_OWNER_CHANGED, OBJECT_ACL_CHANGED, OBJECT_PROP_CHANGED, OBJECT_DELETED,
                                                             OBJECT_EXPUNGED, OBJECT_PUBLISHED, OBJECT_CLASS_CHANGED};

  public static final int DOCUMENT_EVENTS = DOCUMENT_LOCKED | DOCUMENT_UNLOCKED;

  public static final int FEDERATION_EVENTS = FEDERATION_MEMBER_ADDED | FEDERATION_MEMBER_DROPPED |
      USER_MAPPING_ADDED | USER_MAPPING_DROPPED;
  public static final int LINK_EVENTS = LINK_CHANGED;
  public static final int CLASS_EVENTS = CLASSES_CHANGED | CLASS_LABEL_CHANGED;

  public static final int SUBSCRIBE_EVENTS = SUBSCRIBE_DAILY | SUBSCRIBE_WEEKLY;
  /**
   * Both are 0, so ORing SERVICE_EVENTS into ALL_EVENTS adds no bit; 0 is also what convertType
   * returns for an unrecognised name.
   */
  public static final int SERVICE_EVENTS = 0;
  public static final int NO_EVENT_TYPE = 0;
  public static final int CUSTOM_EVENTS = CUSTOM_EVENT;

  /**
   * Covers every named group plus CONFIG_CHANGED, CHANGE_USER, SPACES_CHANGED and
   * CLASSIFICATION_CHANGED.
   */
  public static final int ALL_EVENTS = LOGIN_EVENTS | OBJECT_EVENTS | DOCUMENT_EVENTS |
                                       FEDERATION_EVENTS | LINK_EVENTS | CLASS_EVENTS |
                                       SUBSCRIBE_EVENTS | CONFIG_CHANGED | SERVICE_EVENTS |
                                       CUSTOM_EVENTS | CHANGE_USER | SPACES_CHANGED |
                                       CLASSIFICATION_CHANGED;
  // all events except deletion and expunging
  public static final int ALL_NON_DELETE_EVENTS = ALL_EVENTS & ~(OBJECT_DELETED | OBJECT_EXPUNGED);
  /**
   * One entry per single-bit type, in ascending bit order; being public and not final, the field
   * itself can be reassigned by any caller.
   */
  public static int[] ALL_EVENTS_ARRAY = new int[] {LOGIN_SUCCEEDED, LOGIN_FAILED, OBJECT_CREATED,
                                                    OBJECT_OWNER_CHANGED, OBJECT_ACL_CHANGED, OBJECT_PROP_CHANGED,
                                                    OBJECT_DELETED, OBJECT_RESTORED, OBJECT_EXPUNGED, DOCUMENT_LOCKED,
                                                    DOCUMENT_UNLOCKED, LINK_CHANGED, CLASSES_CHANGED, CLASS_LABEL_CHANGED,
                                                    CONFIG_CHANGED, SUBSCRIBE_DAILY, SUBSCRIBE_WEEKLY, OBJECT_PUBLISHED,
                                                    OBJECT_CLASS_CHANGED, CLASSIFICATION_CHANGED, FEDERATION_MEMBER_ADDED,
                                                    FEDERATION_MEMBER_DROPPED, USER_MAPPING_ADDED, USER_MAPPING_DROPPED,
                                                    CUSTOM_EVENT, CHANGE_USER, SPACES_CHANGED};


  /**
   * Typed as Object but assigned only a DSServerID by the constructors, which is what lets
   * getServerID cast it back.
   */
  protected final Object serverID;
  protected final int type;
  protected long timestamp;
  protected final DSHandle principal;
  /**
   * Constructors that take a Map keep the caller's map itself, so later puts through either
   * reference are seen by both; only the copy constructor makes a new map.
   */
  protected Map dataSet;
  /**
   * Defaults from the shorter constructors are "BAD_BATCH_ID", sequence 0 and count 1, i.e. a
   * batch of one.
   */
  protected String batchID;
  /**
   * Zero-based; getSequenceNumber adds one when reporting it.
   */
  protected int seqNo;
  protected int eventCount;


  protected Serializable contentRuleClientData = null;

  public static String XMLVERSION = "1";

  /**
   * Stamps the event with the current wall-clock time in milliseconds and starts it with an empty
   * data map.
   */
  protected DSEventObj(DSServerID serverID, int type, DSHandle principal) {
    this(serverID, type, System.currentTimeMillis(), principal, new HashMap());
  }

  protected DSEventObj(DSServerID id, int type, long timestamp, DSHandle principal) {
    this(id, type, timestamp, principal, new HashMap());
  }

  /**
   * Fills in the single-event batch defaults: placeholder id, zero-based position 0, count 1.
   */
  protected DSEventObj(DSServerID id, int type, long timestamp, DSHandle principal, Map data) {
    this(id, type, timestamp, principal, data, "BAD_BATCH_ID", 0, 1);
  }

  /**
   * EventObject rejects a null source with IllegalArgumentException, so id must be non-null for
   * every construction path.
   */
  protected DSEventObj(DSServerID id, int type, long timestamp, DSHandle principal, Map data,
                       String bID, int seq, int cnt) {
    super(id);
    this.serverID = id;
    this.type = type;
    this.timestamp = timestamp;
    this.principal = principal;
    this.dataSet = data;
    this.batchID = bID;
    this.eventCount = cnt;
    this.seqNo = seq;
  }

  /**
   * Makes a new HashMap of the source's entries, so keys added to the copy do not reach the
   * original, though the value objects are shared.
   */
  protected DSEventObj(DSEventObj evt) {
    super(evt.getServerID());
    this.serverID = evt.getServerID();
    this.type = evt.getType();
    this.timestamp = evt.getTimestamp();
    this.principal = evt.getPrincipal();
    this.dataSet = new HashMap(evt.dataSet);
    this.batchID = evt.getBatchID();
    // Goes through getEventsCount, so a stored count of 0 becomes 1 in the copy.
    this.eventCount = evt.getEventsCount();
    // Read directly rather than through getSequenceNumber, which would shift the position up by
    // one on every copy.
    this.seqNo = evt.seqNo;
  }

  /**
   * The cast holds because every constructor assigns serverID from a DSServerID.
   */
  public DSServerID getServerID() {
    return (DSServerID)this.serverID;
  }

  public int getType() {
    return this.type;
  }

  public long getTimestamp() {
    return this.timestamp;
  }

  public DSHandle getPrincipal() {
    return this.principal;
  }

  public Object getValue(Object key) {
    return this.dataSet.get(key);
  }

  /**
   * Returns the value previously stored under the key, or null if there was none, as Map.put does.
   */
  public Object setValue(Object key, Object val) {
    return this.dataSet.put(key, val);
  }

  public String getBatchID() {
    return this.batchID;
  }

  // seqNo is stored zero-based, reported one-based
  public int getSequenceNumber() {
    // The third event of a batch is stored as 2 and reported as 3.
    return this.seqNo + 1;
  }

  public int getEventsCount() {
    // A count of 0 is reported as 1, so callers never see an empty batch.
    return this.eventCount == 0 ? 1 : this.eventCount;
  }

  /**
   * Matching is case-insensitive because the input is upper-cased first; a null name throws
   * NullPointerException, and any name not listed, such as "SYSTEM_RESOURCE", gives 0
   * (NO_EVENT_TYPE). For example "object_created" returns 4.
   */
  public static int convertType(String t1) {
    String t = t1.toUpperCase();
    if (t.equals("OBJECT_CREATED")) {
      return OBJECT_CREATED;
    }
    if (t.equals("OBJECT_PROP_CHANGED")) {
      return OBJECT_PROP_CHANGED;
    }
    if (t.equals("OBJECT_PUBLISHED")) {
      return OBJECT_PUBLISHED;
    }
    if (t.equals("OBJECT_DELETED")) {
      return OBJECT_DELETED;
    }
    if (t.equals("OBJECT_EXPUNGED")) {
      return OBJECT_EXPUNGED;
    }
    if (t.equals("LINK_CHANGED")) {
      return LINK_CHANGED;
    }
    if (t.equals("OBJECT_ACL_CHANGED")) {
      return OBJECT_ACL_CHANGED;
    }
    if (t.equals("OBJECT_OWNER_CHANGED")) {
      return OBJECT_OWNER_CHANGED;
    }
    if (t.equals("OBJECT_CLASS_CHANGED")) {
      return OBJECT_CLASS_CHANGED;
    }
    if (t.equals("OBJECT_RESTORED")) {
      return OBJECT_RESTORED;
    }
    if (t.equals("DOCUMENT_LOCKED")) {
      return DOCUMENT_LOCKED;
    }
    if (t.equals("DOCUMENT_UNLOCKED")) {
      return DOCUMENT_UNLOCKED;
    }
    if (t.equals("LOGIN_SUCCEEDED")) {
      return LOGIN_SUCCEEDED;
    }
    if (t.equals("LOGIN_FAILED")) {
      return LOGIN_FAILED;
    }
    if (t.equals("SUBSCRIBE_DAILY")) {
      return SUBSCRIBE_DAILY;
    }
    if (t.equals("SUBSCRIBE_WEEKLY")) {
      return SUBSCRIBE_WEEKLY;
    }
    if (t.equals("CLASSES_CHANGED")) {
      return CLASSES_CHANGED;
    }
    if (t.equals("CLASS_LABEL_CHANGED")) {
      return CLASS_LABEL_CHANGED;
    }
    if (t.equals("CONFIG_CHANGED")) {
      return CONFIG_CHANGED;
    }
    if (t.equals("CHANGE_USER")) {
      return CHANGE_USER;
    }
    if (t.equals("CLASSIFICATION_CHANGED")) {
      return CLASSIFICATION_CHANGED;
    }
    if (t.equals("FEDERATION_MEMBER_ADDED")) {
      return FEDERATION_MEMBER_ADDED;
    }
    if (t.equals("FEDERATION_MEMBER_DROPPED")) {
      return FEDERATION_MEMBER_DROPPED;
    }
    if (t.equals("USER_MAPPING_ADDED")) {
      return USER_MAPPING_ADDED;
    }
    if (t.equals("USER_MAPPING_DROPPED")) {
      return USER_MAPPING_DROPPED;
    }
    if (t.equals("CUSTOM_EVENT")) {
      return CUSTOM_EVENT;
    }
    if (t.equals("SPACES_CHANGED")) {
      return SPACES_CHANGED;
    }
    return 0;
  }

  /**
   * Appends the name of every set bit in the fixed order of the checks below, not in bit order,
   * separated by commas. A mask of 36 (4|32) gives "OBJECT_PROP_CHANGED,OBJECT_CREATED"; the
   * result always puts OBJECT_PROP_CHANGED first when that bit is set.
   */
  public static String parseType(int t) {
    String tmp = "";
    // A positive test is enough for every listed flag, since the highest one, SPACES_CHANGED at
    // 1<<28, is still a positive int.
    if ((t & OBJECT_PROP_CHANGED) > 0)
      tmp = "OBJECT_PROP_CHANGED";
    if ((t & OBJECT_PUBLISHED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_PUBLISHED";
    }
    if ((t & OBJECT_CREATED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_CREATED";
    }
    if ((t & SUBSCRIBE_DAILY) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "SUBSCRIBE_DAILY";
    }
    if ((t & DOCUMENT_LOCKED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "DOCUMENT_LOCKED";
    }
    if ((t & DOCUMENT_UNLOCKED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "DOCUMENT_UNLOCKED";
    }
    if ((t & LINK_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "LINK_CHANGED";
    }
    if ((t & OBJECT_ACL_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_ACL_CHANGED";
    }
    if ((t & OBJECT_DELETED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_DELETED";
    }
    if ((t & OBJECT_EXPUNGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_EXPUNGED";
    }
    if ((t & OBJECT_OWNER_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_OWNER_CHANGED";
    }
    if ((t & OBJECT_RESTORED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_RESTORED";
    }
    if ((t & SUBSCRIBE_WEEKLY) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "SUBSCRIBE_WEEKLY";
    }
    if ((t & CLASS_LABEL_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CLASS_LABEL_CHANGED";
    }
    if ((t & CONFIG_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CONFIG_CHANGED";
    }
    if ((t & LOGIN_FAILED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "LOGIN_FAILED";
    }
    if ((t & LOGIN_SUCCEEDED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "LOGIN_SUCCEEDED";
    }
    if ((t & CLASSES_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CLASSES_CHANGED";
    }
    if ((t & OBJECT_CLASS_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "OBJECT_CLASS_CHANGED";
    }
    if ((t & CLASSIFICATION_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CLASSIFICATION_CHANGED";
    }
    if ((t & FEDERATION_MEMBER_ADDED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "FEDERATION_MEMBER_ADDED";
    }
    if ((t & FEDERATION_MEMBER_DROPPED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "FEDERATION_MEMBER_DROPPED";
    }
    if ((t & USER_MAPPING_ADDED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "USER_MAPPING_ADDED";
    }
    if ((t & USER_MAPPING_DROPPED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "USER_MAPPING_DROPPED";
    }
    if ((t & CUSTOM_EVENT) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CUSTOM_EVENT";
    }
    if ((t & CHANGE_USER) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "CHANGE_USER";
    }
    if ((t & SPACES_CHANGED) > 0) {
      tmp = tmp + (tmp.length() > 0 ? "," : "") + "SPACES_CHANGED";
    }
    // When no listed bit is set, e.g. 0 or 134217728 (SYSTEM_RESOURCE), the number itself is
    // wrapped in the fallback text.
    return tmp.length() > 0 ? tmp : "UNKNOW(" + String.valueOf(t) + ")";
  }

  /**
   * Formats with Date.toString, so the text uses the JVM's default time zone.
   */
  protected String parseTime(long t) {
    return new Date(t).toString();
  }

  /**
   * Returns "" for a null or empty array. Null entries are skipped and commas go only between the
   * entries kept, so {a, null, b} gives "a,b" with no doubled separator.
   */
  protected String listHandles(Object[] hs) {
    if (hs == null || hs.length == 0) {
      return "";
    }
    String handles = "";
    for (int i = 0; i < hs.length; i++) {
      if (hs[i] != null) {
        if (handles.length() > 0) handles = handles + ",";
        handles = handles + hs[i].toString();
      }
    }

    return handles;
  }

  protected boolean isValidType(int types) {
    return true;
  }

  /**
   * Holds an opaque client value alongside the event; the copy constructor does not carry it over,
   * so a copied event starts with null here.
   */
  public void setContentRuleClientData(Serializable clientData) {
    this.contentRuleClientData = clientData;
  }

  public Serializable getContentRuleClientData() {
    return this.contentRuleClientData;
  }

  /**
   * seqNo is taken as stored, zero-based, so pass 0 for the first event; an eventCount of 0 will
   * later be reported as 1.
   */
  public void setBatchIDInfo(String batchID, int seqNo, int eventCount) {
    this.batchID = batchID;
    this.seqNo = seqNo;
    this.eventCount = eventCount;
  }

  /**
   * Like contentRuleClientData, not copied by the copy constructor.
   */
  protected DSEventTriggerCommand triggerCommand = null;

  public void setTriggerCommand(DSEventTriggerCommand triggerCommand) {
    this.triggerCommand = triggerCommand;
  }

  /**
   * Writes COMMAND_UNKNOWN into the field the first time it is read as null, so callers never
   * receive null and later reads return the same value.
   */
  public DSEventTriggerCommand getTriggerCommand() {
    if (this.triggerCommand == null) {
      this.triggerCommand = DSEventTriggerCommand.COMMAND_UNKNOWN;
    }
    return this.triggerCommand;
  }

  /**
   * Declared above the static block at the end of the class, so the map already exists when that
   * block fills it during class loading; it is public and mutable afterwards.
   */
  public static HashMap<String, DSEventTriggerCommand> eventTriggerCommandMap =
      new HashMap();

  /**
   * The base class reports no handles; it is not abstract, so subclasses without handles can leave
   * it as is.
   */
  public int getHandleCount() {
    return 0;
  }

  /**
   * The root element name of the produced XML is what fromXML uses to choose the parser, so it
   * must match one of the names listed there.
   */
  public abstract String toXML() throws DSException;

  /**
   * Parses the string with JDOM and hands the root element to the static fromXML of the class
   * whose simple name equals the root's name. Every failure, from the parse, a subclass parser or
   * an unrecognised root name, is caught below and reaches the caller as ERROR_INTERPRETING_XML
   * with the original as the cause.
   */
  public static DSEventObj fromXML(String from)
  throws DSException {
    try {
      Document doc = JDOMUtil.jdomParse(from);
      Element root = doc.getRootElement();
      String className = root.getName();
      if (className.equals("DSChangeUserEvent")) {
        return DSChangeUserEvent.fromXML(root);
      }
      if (className.equals("DSClassChangeEvent")) {
        return DSClassChangeEvent.fromXML(root);
      }
      if (className.equals("DSClassEvent")) {
        return DSClassEvent.fromXML(root);
      }
      if (className.equals("DSConfigEvent")) {
        return DSConfigEvent.fromXML(root);
      }
      if (className.equals("DSCustomEvent")) {
        return DSCustomEvent.fromXML(root);
      }
      if (className.equals("DSDeleteEvent")) {
        return DSDeleteEvent.fromXML(root);
      }
      if (className.equals("DSDocumentEvent")) {
        return DSDocumentEvent.fromXML(root);
      }
      if (className.equals("DSFederationMemberEvent")) {
        return DSFederationMemberEvent.fromXML(root);
      }
      if (className.equals("DSFederationUserEvent")) {
        return DSFederationUserEvent.fromXML(root);
      }
      if (className.equals("DSLinkEvent")) {
        return DSLinkEvent.fromXML(root);
      }
      if (className.equals("DSLoginEvent")) {
        return DSLoginEvent.fromXML(root);
      }
      if (className.equals("DSObjectEvent")) {
        return DSObjectEvent.fromXML(root);
      }
      if (className.equals("DSResourceEvent")) {
        return DSResourceEvent.fromXML(root);
      }
      if (className.equals("DSSpacesChangedEvent")) {
        return DSSpacesChangedEvent.fromXML(root);
      }
      if (className.equals("DSTimeEvent")) {
        return DSTimeEvent.fromXML(root);
      }

      // Raised inside the try, so the catch below replaces this code and message with its own,
      // keeping this one as the cause.
      throw new DSException(DSException.ERROR_GENERATING_XML, "Unknow event type");
    }
    catch (Exception ex) {
      throw new DSException(DSException.ERROR_INTERPRETING_XML, "Error happened when parse XML for DSEventObj: ", ex);
    }
  }

  /**
   * Writes the object with standard Java serialization and returns the bytes as a hex string via
   * encodeUtility; o must be Serializable, or writeObject throws NotSerializableException.
   */
  public static String getStringFromObject(Object o)
  throws Exception {
    if (o == null) {
      throw new Exception("Input Object is null");
    }

    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    ObjectOutputStream oos = new ObjectOutputStream(baos);
    oos.writeObject(o);
    // Closing flushes the stream's buffered bytes, so toByteArray must come after it to get the
    // complete serialized form.
    oos.close();

    return encodeUtility.toHexString(baos.toByteArray());
  }

  /**
   * Reverses getStringFromObject: the hex text is turned back into bytes and deserialized, so the
   * string must be one it produced and the object's class must be loadable here.
   */
  public static Object getObjectFromString(String str)
  throws Exception {
    if (str == null) {
      throw new Exception("Input string is null");
    }

    ByteArrayInputStream bais = new ByteArrayInputStream(encodeUtility.toByteArray(str));
    ObjectInputStream ois = new ObjectInputStream(bais);
    return ois.readObject();
  }

  /**
   * Every child element is read as an entry whatever its name, in document order. A missing or
   * non-numeric permissions attribute makes Integer.parseInt throw NumberFormatException, which is
   * unchecked and passes through undeclared.
   */
  public static DSAclEntry[] aclEntriesFromXML(Element e)
  throws DSException {
    List aclList = e.getChildren();
    DSAclEntry[] acl = new DSAclEntry[aclList.size()];
    for (int i = 0; i < acl.length; i++) {
      DSHandle prin = new DSHandle(((Element)aclList.get(i)).getAttributeValue("principal"));
      int perm = Integer.parseInt(((Element)aclList.get(i)).getAttributeValue("permissions"));
      acl[i] = new DSAclEntry(prin, perm);
    }

    return acl;
  }

  /**
   * Appends one DSAclEntry child per entry, with the principal's string form and the permissions
   * as a decimal integer, the two attributes aclEntriesFromXML reads back. Any runtime failure,
   * including a null array or entry, is rethrown as DSException with ERROR_GENERATING_XML.
   */
  public void aclEntriesToXML(DSAclEntry[] acl, Element e)
  throws DSException {
    try {
      for (int i = 0; i < acl.length; i++) {
        Element aclEntryElement = new Element("DSAclEntry");
        aclEntryElement.setAttribute("principal", acl[i].principal.toString());
        aclEntryElement.setAttribute("permissions", Integer.toString(acl[i].permissions));
        e.addContent(aclEntryElement);
      }
    }
    catch (Exception exception) {
      throw new DSException(DSException.ERROR_GENERATING_XML, "Error happend when generating XML for ACL: ", exception);
    }
  }

  /**
   * Returns the live map rather than a copy, so changes made through it affect this event.
   */
  public Map getDataSet() {
    return this.dataSet;
  }

  static {
    // Keys are the command names as strings, letting code look up a DSEventTriggerCommand by name;
    // COMMAND_UNKNOWN is registered too.
    eventTriggerCommandMap.put("CREATE_DOCUMENT", DSEventTriggerCommand.CREATE_DOCUMENT);
    eventTriggerCommandMap.put("ADD_VERSION", DSEventTriggerCommand.ADD_VERSION);
    eventTriggerCommandMap.put("LOGIN", DSEventTriggerCommand.LOGIN);
    eventTriggerCommandMap.put("PROP_CHANGED", DSEventTriggerCommand.PROP_CHANGED);
    eventTriggerCommandMap.put("SCHEMA_CHANGED", DSEventTriggerCommand.SCHEMA_CHANGED);
    eventTriggerCommandMap.put("LABELS_CHANGED", DSEventTriggerCommand.LABELS_CHANGED);
    eventTriggerCommandMap.put("OBJECT_CREATED", DSEventTriggerCommand.OBJECT_CREATED);
    eventTriggerCommandMap.put("OBJECT_CLASS_CHANGED", DSEventTriggerCommand.OBJECT_CLASS_CHANGED);
    eventTriggerCommandMap.put("APPROVE_WEBLOG_ENTRY", DSEventTriggerCommand.APPROVE_WEBLOG_ENTRY);
    eventTriggerCommandMap.put("APPROVAL_STATE_CHANGED", DSEventTriggerCommand.APPROVAL_STATE_CHANGED);
    eventTriggerCommandMap.put("LOCKED", DSEventTriggerCommand.LOCKED);
    eventTriggerCommandMap.put("UNLOCKED", DSEventTriggerCommand.UNLOCKED);
    eventTriggerCommandMap.put("PREFERRED_RENDITION_CHANGED", DSEventTriggerCommand.PREFERRED_RENDITION_CHANGED);
    eventTriggerCommandMap.put("OBJECTS_DELETED", DSEventTriggerCommand.OBJECTS_DELETED);
    eventTriggerCommandMap.put("OBJECTS_RESTORED", DSEventTriggerCommand.OBJECTS_RESTORED);
    eventTriggerCommandMap.put("CHANGE_USER", DSEventTriggerCommand.CHANGE_USER);
    eventTriggerCommandMap.put("CUSTOM_EVENT", DSEventTriggerCommand.CUSTOM_EVENT);
    eventTriggerCommandMap.put("CONFIG_CHANGED", DSEventTriggerCommand.CONFIG_CHANGED);
    eventTriggerCommandMap.put("CLASSIFICATION_CHANGED", DSEventTriggerCommand.CLASSIFICATION_CHANGED);
    eventTriggerCommandMap.put("ADD_LINK", DSEventTriggerCommand.ADD_LINK);
    eventTriggerCommandMap.put("REMOVE_LINK", DSEventTriggerCommand.REMOVE_LINK);
    eventTriggerCommandMap.put("REPLACE_LINK", DSEventTriggerCommand.REPLACE_LINK);
    eventTriggerCommandMap.put("OWNER_CHANGED", DSEventTriggerCommand.OWNER_CHANGED);
    eventTriggerCommandMap.put("LICENSE_CHANGED", DSEventTriggerCommand.LICENSE_CHANGED);
    eventTriggerCommandMap.put("USER_LEVEL_CHANGED", DSEventTriggerCommand.USER_LEVEL_CHANGED);
    eventTriggerCommandMap.put("USER_MADE_ACTIVE", DSEventTriggerCommand.USER_MADE_ACTIVE);
    eventTriggerCommandMap.put("PASSWORD_CHANGED_AT_LOGIN", DSEventTriggerCommand.PASSWORD_CHANGED_AT_LOGIN);
    eventTriggerCommandMap.put("DESTROY_RECORD", DSEventTriggerCommand.DESTROY_RECORD);
    eventTriggerCommandMap.put("DECLARE_RECORD", DSEventTriggerCommand.DECLARE_RECORD);
    eventTriggerCommandMap.put("UNDECLARE_RECORD", DSEventTriggerCommand.UNDECLARE_RECORD);
    eventTriggerCommandMap.put("RECORD_PROPERTY_CHANGE", DSEventTriggerCommand.RECORD_PROPERTY_CHANGE);
    eventTriggerCommandMap.put("PUBLISH", DSEventTriggerCommand.PUBLISH);
    eventTriggerCommandMap.put("OBJECTS_EXPUNGED", DSEventTriggerCommand.OBJECTS_EXPUNGED);
    eventTriggerCommandMap.put("ACL_CHANGED", DSEventTriggerCommand.ACL_CHANGED);
    eventTriggerCommandMap.put("FEDERATION", DSEventTriggerCommand.FEDERATION);
    eventTriggerCommandMap.put("CHANGE_SPACE", DSEventTriggerCommand.CHANGE_SPACE);
    eventTriggerCommandMap.put("COMMAND_UNKNOWN", DSEventTriggerCommand.COMMAND_UNKNOWN);
  }
}
