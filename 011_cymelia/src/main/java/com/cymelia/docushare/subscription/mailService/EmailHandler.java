/*
 * Turns batches of repository events into notification emails for subscriptions.
 * processSingleBatch looks up the batch's trigger command in the static triggerCommandMap and
 * sends deletion and expunge commands to processDelObject and every other command to
 * processOtherObject. Both drop events whose type is in the configured skip mask, collect each
 * subscription's permitted recipients, and split them by language and email format. With the
 * two-argument constructor, sendEmail or sendEmailForDel builds each message at once and passes it
 * through sendTemplateMails; with the period constructor, processBatchEmail and buildMessageBatch
 * fill per-recipient digests that sendAllMails flushes. All calls share the admin session opened
 * in the constructor, which close releases, and loaded templates are cached in _ti alongside a
 * static list of template names that failed to load.
 */
package com.cymelia.docushare.subscription.mailService;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPrincipal;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventBatch;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSEventTriggerCommand;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;
import com.cymelia.docushare.subscription.impl.EmailMessage;
import com.cymelia.docushare.subscription.impl.EmailMessageFile;
import com.cymelia.docushare.subscription.impl.EmailTemplate;
import com.cymelia.docushare.subscription.impl.EmailUtil;
import com.cymelia.docushare.subscription.impl.SubscriptionSvc;
import com.cymelia.docushare.subscription.impl.TemplateInformation;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The constructor picks the mode. The two-argument form leaves _immediateMail true and _userMsgMap
 * null. The period form sets _period, clears _immediateMail and creates _userMsgMap. The digest
 * methods read both _period and _userMsgMap, so they need an instance built by the period form.
 */
public class EmailHandler {

    private EmailUtil ut;

    private EmailServiceManager em;

    /**
     * Digest period name, read only by the digest methods: the exact value "daily" selects the
     * daily subject code 65536, and any other value selects the weekly code 131072. It is null
     * under the two-argument constructor.
     */
    private String _period;

    /**
     * Shared by all instances and filled once by the static initializer. processSingleBatch turns
     * a batch's DSEventTriggerCommand into an int through it. A command missing from the map
     * leaves that int at 0, which is logged as a warning and then handled like any other
     * non-deletion command.
     */
    public static HashMap<DSEventTriggerCommand, Integer> triggerCommandMap = new HashMap<DSEventTriggerCommand, Integer>();

    /**
     * Admin session obtained in the constructor and used for every object lookup, type test and
     * permission query in this class. If getAdminSession throws, the constructor only logs, so the
     * field stays null for the later calls that use it.
     */
    private DSSession session;

    /**
     * Configuration captured once at construction. It is read here for the delete-related flags
     * and one debug line, while most other settings are read fresh through _service.getConfig() on
     * each call.
     */
    private SubscriptionBean sconfig;

    /**
     * Locale of the admin session. Its toString() picks the message file handed to EmailTemplate,
     * regardless of each recipient's own language.
     */
    private Locale sess_locale;

    private SubscriptionUtils _service;
    private DSLogger logger=null;
    /**
     * One digest batch per subscribed DSUser, keyed by DSUser equality. processBatchEmail creates
     * entries as users are accepted, buildMessageBatch sends a batch whenever it fills, and
     * sendAllMails sends whatever is left in each entry.
     */
    private HashMap<DSUser, MessageBatch> _userMsgMap;

    /**
     * Same role as _userMsgMap but keyed by the raw external address string. processBatchEmail
     * creates it lazily on the first valid external address, so sendAllMails checks it for null.
     */
    private HashMap<String, MessageBatch> _externalUserMap; // for external recipients

    /**
     * Chooses immediate delivery through sendEmail and sendEmailForDel over digest batching
     * through processBatchEmail, in both processing paths. Only the period constructor sets it to
     * false.
     */
    private boolean _immediateMail = true;

    /**
     * Language used for users with no language set and for all external recipients. The
     * constructors replace "en" with whatever the server's defaultLocale property holds.
     */
    private String _defaultLanguage = "en";

    /**
     * Static, so shared across instances: template file names whose TemplateInformation did not
     * initialize. initTemplate adds a name on failure and returns null for that name from then on;
     * nothing here removes names.
     */
    public static ArrayList<String> _notAvailableTemplateList = new ArrayList<String>();
    /**
     * The last template loaded successfully, reused for the same file when updateTemplate is off.
     */
    private TemplateInformation _ti;

    /**
     * File name that _ti was loaded from. initTemplate reuses _ti only when the requested name
     * equals this one and updateTemplate is off.
     */
    private String _tiFilename;

    public final static int DOCUMENT = 0;
    public final static int VERSION = 1;

    /**
     * Properties fetched for the trigger object in processOtherObject and passed to every
     * message-body builder, so a property the body needs has to be listed here.
     */
    private DSSelectSet objSel = new DSSelectSet(
            "title,description,summary,revision_comments,create_date,abstract,original_file_name");

    /**
     * Event bit flags. Each is a distinct power of two, so they can be combined with | and tested
     * with &. The ints produced through triggerCommandMap are compared against these values.
     */
    public final static int ADD = 1; // (add)
    public final static int ADD_NEW_VERSION = 2; // (add new version)
    public final static int REMOVE = 4; // (delete object and delete to recycler)
                                        // see also CHANGE_LOCATION
    public final static int CHANGE_PROPS = 8; // (property modified)
    public final static int CHANGE_ACL = 16; // (access control modified)
    public final static int CHANGE_OWNER = 32; // (owner modified)
    public final static int CHANGE_LOCATION = 64; // (object moved/copied to recycle
                                                  // bin) see also REMOVE
    public final static int LOCK_CHECKOUT = 128; // (locked/checkout)
    public final static int UNLOCK = 256; // (unlocked)
    /**
     * All nine flags together: 1+2+4+8+16+32+64+128+256 = 511.
     */
    public final static int ANY_CHANGE = ADD | ADD_NEW_VERSION | REMOVE | CHANGE_ACL
            | CHANGE_PROPS | CHANGE_OWNER | LOCK_CHECKOUT | CHANGE_LOCATION | UNLOCK;

    public final static String ADD_VERSION = "ADD_VERSION";
    public final static String OBJECT_CREATED = "OBJECT_CREATED";
    public final static String OBJECTS_RESTORED = "OBJECTS_RESTORED";
    public final static String OBJECTS_DELETED = "OBJECTS_DELETED";
    public final static String OBJECTS_EXPUNGED = "OBJECTS_EXPUNGED";
    public final static String PROP_CHANGED = "PROP_CHANGED";
    public final static String CLASSIFICATION_CHANGED = "CLASSIFICATION_CHANGED";
    public final static String CONFIG_CHANGED = "CONFIG_CHANGED";
    public final static String ACL_CHANGED = "ACL_CHANGED";
    public final static String REMOVE_LINK = "REMOVE_LINK";
    public final static String ADD_LINK = "ADD_LINK";
    public final static String OWNER_CHANGED = "OWNER_CHANGED";
    public final static String LOCKED = "LOCKED";
    public final static String UNLOCKED = "UNLOCKED";

    public final static String[] mSelectSet = { "subscription_scope", "notification_action",
            "period", "script", "script_data", "workflow_name", "workflow_data" };

    /**
     * Prefix written before each deleted object's HTML part in the template delete notice.
     * {handle} is replaced by the handle's toString(), so a handle that prints as H becomes H
     * inside a red font tag.
     */
    private final static String DELETED_HTML_HANDLE = "<font color=\"red\">{handle}</font>";

    /**
     * Immediate-mode constructor. It opens the admin session and reads the session's locale and
     * defaultLocale. Any failure is stored with setLastException and logged, leaving the fields
     * after the failing call unset. _userMsgMap stays null here, so the digest methods cannot be
     * used with this instance.
     */
    public EmailHandler(SubscriptionUtils service, EmailServiceManager emailManager) {
        _service = service;
        logger = SubscriptionSvc.getLogger();
        ut = new EmailUtil(service);
        sconfig = service.getConfig();

        try {
            session = service.getAdminSession();
            ut.setSession(session);
            sess_locale = session.getLocale();
            _defaultLanguage = (String)session.getServerProperty("defaultLocale");
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler constructor got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        em = emailManager;
    }

    /**
     * Digest constructor. It does the same setup as the immediate one, then records the period
     * name pd, turns off immediate mail and creates the empty user digest map that
     * processBatchEmail and sendAllMails rely on.
     */
    public EmailHandler(SubscriptionUtils service, EmailServiceManager emailManager,
            String pd) {

        _service = service;
        logger = SubscriptionSvc.getLogger();
        ut = new EmailUtil(service);
        sconfig = service.getConfig();
        try {
            session = service.getAdminSession();
            ut.setSession(session);
            sess_locale = session.getLocale();
            _defaultLanguage = (String)session.getServerProperty("defaultLocale");
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler constructor2 got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        em = emailManager;
        _period = pd;
        _immediateMail = false;

        _userMsgMap = new HashMap<DSUser, MessageBatch>();
    }

    /**
     * Empty body; calling it has no effect.
     */
    public void processPeriodMail() {
        //not implemented
    }

    /**
     * Entry point for one event batch. The emitter and timestamp come from the first event only,
     * so the batch must hold at least one event; with an empty array, events[0] throws before
     * anything is sent.
     */
    public void processSingleBatch(DSSubscription[] subs, DSEventBatch batches)
            throws Exception {

        String linkType = null;
        DSEventObj[] events = batches.getEvents();
        DSUser emitter = (DSUser)session.makeEmptyObject(events[0].getPrincipal());

        long time = events[0].getTimestamp();

        DSEventTriggerCommand tCommand = batches.getTriggerCommand();
        int commandNum = 0;

        // A batch without a trigger command is treated as COMMAND_UNKNOWN. The map gives that 0,
        // so the warning below fires and the batch goes down the non-deletion path.
        if (tCommand == null) {
            tCommand = DSEventTriggerCommand.COMMAND_UNKNOWN;
        }
        // If the map lookup throws, the type of the first event stands in for the command number;
        // the length check guards that fallback.
        try {
            if (EmailHandler.triggerCommandMap.containsKey(tCommand)) {
                commandNum = EmailHandler.triggerCommandMap.get(tCommand);
            }
        } catch (Exception e) {
            _service.setLastException(e);
            if (events.length > 0) {
                commandNum = events[0].getType();
            }
        }
        // 0 is not one of the flag values. It only triggers this warning, and processing
        // continues.
        if (commandNum == 0) {
            logger
                    .info("processSingleBatch: Warning: Missing this trigger command in the map: "
                            + tCommand.toString());
        }
        String commandType = tCommand.toString();

        if (logger.isDebugEnabled()) {
            logger.debug("EmailHandler processSingleBatch.commandNum: " + commandNum
                    + " command: " + commandType);
        }

        // Only the first link-change event matters. Its first link type is used for every message
        // built from this batch, and the link type stays null when no event changed a link.
        for (int i = 0; i < events.length; i++) {
            if (events[i].getType() == DSEventObj.LINK_CHANGED) {
                linkType = ((DSLinkEvent)events[i]).getLinkTypes()[0];
                break;
            }
        }

        // Through triggerCommandMap, OBJECTS_EXPUNGED gives UNLOCK (256) and OBJECTS_DELETED gives
        // CHANGE_LOCATION (64), so only those two commands reach the deletion path. For example,
        // PROP_CHANGED gives 32 and goes to processOtherObject.
        if (commandNum == UNLOCK || commandNum == CHANGE_LOCATION) {
            processDelObject(events, subs, commandNum, emitter, time, linkType,
                    tCommand.toString());
        } else
            processOtherObject(events, subs, commandNum, emitter, time, linkType,
                    tCommand.toString());
    }

    /**
     * Handles deleted or expunged objects, which can no longer be looked up, so it works from the
     * DSDeletedObjectEventInfo records carried by the events instead of live objects. tCommand
     * here is 64 for a delete and 256 for an expunge, as chosen in processSingleBatch.
     */
    private void processDelObject(DSEventObj[] events, DSSubscription[] subs,
            int tCommand, DSUser emitter, long time, String linkType, String triggerEvent)
            throws Exception {
        DSEventObj[] eventsToProcess = null;

        // Drops events whose type shares any bit with the skip mask; a mask of 0 keeps the array
        // as it is. For example, with a mask of 64, an event of type 64 is dropped and one of type
        // 256 is kept. The mask is parsed again from configuration for each event.
        if (setSkipTypes(_service.getConfig().getSkipTypes()) == 0) {
            eventsToProcess = events;
        } else {
            ArrayList<DSEventObj> keepThese = new ArrayList<DSEventObj>();
            for (int i = 0; i < events.length; i++) {
                if ((setSkipTypes(_service.getConfig().getSkipTypes()) & events[i]
                        .getType()) == 0) {
                    keepThese.add(events[i]);
                }
            }
            eventsToProcess = keepThese.toArray(new DSEventObj[keepThese.size()]);
        }
        // If every event was skipped, no mail is built for this batch.
        if ((eventsToProcess.length == 0)) {
            return;
        }
        //  collect the deleted objects and find the trigger object
        DSHandle triggerH = _service.getEventTriggerHandle(eventsToProcess);

        DSDeletedObjectEventInfo triggerObj = null;
        HashSet<DSDeletedObjectEventInfo> eventObjects = new HashSet<DSDeletedObjectEventInfo>();
        // Set for the whole batch as soon as any one event matches either admin-only setting, and
        // never reset inside the loop. Only the non-template send path in sendEmailForDel reads
        // it.
        boolean sendOnlyToAdmin = false;

        // event types: 256 = expunge, 64 = delete
        for (int i = 0; i < eventsToProcess.length; i++) {
            // The ONLY setting reacts to expunge events alone, while the other setting reacts to
            // both expunge and delete events; either one is enough.
            if ((sconfig.getSendONLYExpungedOnlyToAdmin() && eventsToProcess[i]
                    .getType() == DSEventObj.OBJECT_EXPUNGED)
                    || (sconfig.getSendExpungedOnlyToAdmin() && (eventsToProcess[i]
                            .getType() == DSEventObj.OBJECT_EXPUNGED || eventsToProcess[i]
                            .getType() == DSEventObj.OBJECT_DELETED))) {
                sendOnlyToAdmin = true;
                if (logger.isDebugEnabled()) {
                    logger.debug("EmailHandler special config: sending only to admin");
                }
            }
            // Every event left after filtering is cast to DSDeleteEvent, so any other event class
            // here makes the cast throw out of this method.
            DSDeletedObjectEventInfo[] objs = ((DSDeleteEvent)eventsToProcess[i])
                    .getDeleteObjectInfo();
            for (int j = 0; j < objs.length; j++) {
                eventObjects.add(objs[j]);
                // The trigger object is the first deleted-object record whose handle equals the
                // trigger handle. If none matches, it stays null and is passed on as null. The
                // HashSet merges records that are equal by their equals and hashCode, so an object
                // reported by two events is listed once.
                if (triggerObj == null && objs[j].getHandle().equals(triggerH)) {
                    triggerObj = objs[j];
                }
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug("EmailHandler eventObjects size: " + eventObjects.size()
                    + ", trigger obj: " + triggerH);
        }
        HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> recipientMap = getRecipientsForDel(
                subs, new ArrayList<DSDeletedObjectEventInfo>(eventObjects), tCommand,
                emitter, triggerEvent);
        if (logger.isDebugEnabled()) {
            logger.debug("*************EmailHandler recipientMap.size(): "
                    + recipientMap.size() + "subs: " + subs[0].toString());
        }

        Iterator<DSSubscription> subIter = recipientMap.keySet().iterator();
        while (subIter.hasNext()) {
            DSSubscription sub = subIter.next();
            HashMap<String, HashSet<DSUser>> userLists = recipientMap.get(sub);
            // For deletions, getRecipientsForDel puts every permitted user into the "abstract" set
            // and leaves "noAbstract" empty, so only this set is read.
            Set<DSUser> users = userLists.get("abstract"); // it is not a problem if one
                                                           // user appears twice...the
                                                           // logic below sorts the
                                                           // people into lists.
            HashMap<String, ArrayList<DSUser>> langMap = new HashMap<String, ArrayList<DSUser>>();
            // Recipients are grouped first by language and then by email format, so that each
            // group gets one message built in its language and format. For example, users with
            // (fr, HTML), (fr, text) and (no language, text) give three sends: fr/HTML, fr/text
            // and default-language/text.
            Iterator<DSUser> uIt = users.iterator();
            while (uIt.hasNext()) {
                DSUser user = uIt.next();
                String lan = user.getLanguage();
                if (lan == null || lan.equals("")) // just in case
                    lan = _defaultLanguage;
                ArrayList<DSUser> userList = langMap.get(lan);
                if (userList == null) {
                    userList = new ArrayList<DSUser>();
                    langMap.put(lan, userList);
                }
                userList.add(user);
            }
            Set<String> ls = langMap.keySet();
            Iterator<String> lIt = ls.iterator();
            while (lIt.hasNext()) {
                String lan = lIt.next();
                ArrayList<DSUser> uList = langMap.get(lan);
                HashMap<Boolean, ArrayList<DSUser>> formatMap = new HashMap<Boolean, ArrayList<DSUser>>();
                Iterator<DSUser> userIt = uList.iterator();
                while (userIt.hasNext()) {
                    DSUser us = userIt.next();
                    boolean format = us.getEmailFormat();
                    ArrayList<DSUser> userList = formatMap.get(format);
                    if (userList == null) {
                        userList = new ArrayList<DSUser>();
                        formatMap.put(format, userList);
                    }
                    userList.add(us);
                }
                Set<Boolean> sfI = formatMap.keySet();
                Iterator<Boolean> fIt = sfI.iterator();
                while (fIt.hasNext()) {
                    boolean format = fIt.next();
                    ArrayList<DSUser> userList = formatMap.get(format);
                    // Immediate mode sends one message listing all deleted objects to the whole
                    // group. Digest mode instead calls processBatchEmail once per deleted object
                    // with a one-element list, so each object becomes its own digest entry, and it
                    // passes no abstract.
                    if (_immediateMail) {
                        sendEmailForDel(userList, format, lan, sub, triggerObj, tCommand,
                                emitter, time, new ArrayList<DSDeletedObjectEventInfo>(
                                        eventObjects), linkType, null, sendOnlyToAdmin);
                    } else {
                        Iterator<DSDeletedObjectEventInfo> it = eventObjects.iterator();
                        while (it.hasNext()) {
                            DSDeletedObjectEventInfo object = it.next();
                            ArrayList<DSDeletedObjectEventInfo> deletedObjectsList = new ArrayList<DSDeletedObjectEventInfo>();
                            deletedObjectsList.add(object);
                            processBatchEmail(userList, format, lan, sub, triggerObj,
                                    tCommand, emitter, time, linkType, deletedObjectsList,
                                    null, false);
                        }
                    }
                }
            }
            // now handle the users with no DS accounts
            String[] externalReceipts = getExternalRecipients(sub);
            // External addresses are handled once per subscription, after the account holders, and
            // get no permission check. An array whose first entry is empty counts as having no
            // external recipients.
            if (externalReceipts != null && externalReceipts.length > 0
                    && !externalReceipts[0].equals("")) {
                // the format for external recipients comes from a system property
                String formatOption = System
                        .getProperty("com.cymelia.docushare.externalRecipientsFormat");
                // Only the value html, in any letter case, selects HTML; a missing or different
                // value selects plain text.
                boolean format = (formatOption != null && formatOption
                        .equalsIgnoreCase("html"));

                if (logger.isDebugEnabled())
                    logger.debug("*************2 externalReceipts.length: "
                            + externalReceipts.length + ", externalReceipts:<"
                            + externalReceipts[0] + ">, format: "
                            + (format ? "html" : "text"));

                // External recipients get the default language. In digest mode, all deleted
                // objects go into a single processBatchEmail call here, unlike the per-object
                // calls for account holders.
                if (_immediateMail) {
                    sendEmailForDel(null, format, _defaultLanguage, sub, triggerObj,
                            tCommand, emitter, time, new ArrayList<DSDeletedObjectEventInfo>(
                                    eventObjects), linkType, externalReceipts,
                            sendOnlyToAdmin);
                } else {
                    processBatchEmail(null, format, _defaultLanguage, sub, triggerObj,
                            tCommand, emitter, time, linkType,
                            new ArrayList<DSDeletedObjectEventInfo>(eventObjects),
                            externalReceipts, false);
                }
            }
        }

    }

    /**
     * Handles every command that is not a delete or expunge. It needs the trigger object to still
     * exist: it reads the object with objSel and abandons the whole batch, without an error, if
     * the lookup fails or returns null.
     */
    private void processOtherObject(DSEventObj[] events, DSSubscription[] subs,
            int tCommand, DSUser emitter, long time, String linkType, String triggerEvent)
            throws Exception {
        long start = System.currentTimeMillis();
        DSEventObj[] eventsToProcess = null;
        //filter out event objects that belong to skipTypes system attribute
        if (setSkipTypes(_service.getConfig().getSkipTypes()) == 0) {
            eventsToProcess = events;
        } else {
            ArrayList<DSEventObj> keepThese = new ArrayList<DSEventObj>();
            for (int i = 0; i < events.length; i++) {
                if ((setSkipTypes(_service.getConfig().getSkipTypes()) & events[i]
                        .getType()) == 0) {
                    keepThese.add(events[i]);
                }
            }
            eventsToProcess = keepThese.toArray(new DSEventObj[keepThese.size()]);
        }
        if ((eventsToProcess.length == 0)) {
            return;
        }

        // Handles of all objects in the remaining events. This list is what read permission is
        // checked against in getRecipients.
        List<DSHandle> handleList = _service.getEventHandles(eventsToProcess);

        //strip out subscription/group/user handles from handleList
        //also note whether a version object is involved for a lock or remove command
        boolean hasVersion = false;
        // Subscription, User and Group handles are removed so that the permission check covers
        // only content objects. Iterator.remove deletes during the loop without a
        // ConcurrentModificationException.
        Iterator<DSHandle> iter = handleList.iterator();
        while (iter.hasNext()) {
            DSHandle h = iter.next();
            if (session.isTypeOf(h.getClassName(), "Subscription")
                    || session.isTypeOf(h.getClassName(), "User")
                    || session.isTypeOf(h.getClassName(), "Group")) {
                iter.remove();
                continue;
            }
            // hasVersion is set when a Version handle appears and tCommand is LOCK_CHECKOUT (128)
            // or REMOVE (4). Through triggerCommandMap, 128 comes from OBJECTS_RESTORED and 4 from
            // CREATE_DOCUMENT, OBJECT_CREATED and ADD_VERSION. The flag is only passed on to
            // checkNOSubscription.
            if (!hasVersion && (tCommand == EmailHandler.LOCK_CHECKOUT)
                    && session.isTypeOf(h.getClassName(), "Version")) {
                hasVersion = true;
                // but can't remove the version handle
                //     (since required by getRecipient() call below)
            }
            if (!hasVersion && (tCommand == EmailHandler.REMOVE)
                    && session.isTypeOf(h.getClassName(), "Version")) {
                hasVersion = true;
                // but can't remove the version handle
                //     (since required by getRecipient() call below)
            }

        }

        //  get trigger object
        DSHandle triggerH = _service.getEventTriggerHandle(eventsToProcess);
        DSObject triggerObj = null;
        // A DSException from the lookup is logged at debug level and then treated like a missing
        // object below.
        try {
            triggerObj = session.getObject(triggerH, objSel);
        } catch (DSException e) {
            logger.debug("EmailHandler: object lookup got this exception: " + e.toString());
        }

        if (triggerObj == null) {
            logger
                    .info("EmailHandler: object does not or no longer exists - "
                            + (triggerH == null ? "(null)" : triggerH.toString())
                            + ", skipping");
            return;
        }
        if (logger.isDebugEnabled()) {
            logger.debug("*************EmailHandler triggerObj: " + triggerH);
        }

        // Each subscription maps to an "abstract" set and a "noAbstract" set holding the users who
        // passed the read-permission check.
        HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> recipientMap = getRecipients(
                subs, handleList, hasVersion, tCommand, emitter, triggerEvent);
        if (logger.isDebugEnabled()) {
            logger.debug("*************EmailHandler recipientMap.size(): "
                    + recipientMap.size() + "subs: " + subs[0].toString());
        }

        Iterator<DSSubscription> subIter = recipientMap.keySet().iterator();
        while (subIter.hasNext()) {
            DSSubscription sub = subIter.next();
            HashMap<String, HashSet<DSUser>> userLists = recipientMap.get(sub);
            // Both sets are walked. Users under the "abstract" key get messages with the abstract,
            // the others without it. getRecipients assigns each permitted handle to just one of
            // the two sets.
            Iterator<String> abstractIter = userLists.keySet().iterator();
            while (abstractIter.hasNext()) {
                String key = abstractIter.next();
                boolean abstractEligible = key.equals("abstract"); // it is not a problem
                                                                   // if one user
                                                                   // appears twice...the
                                                                   // logic below sorts
                                                                   // the people into
                                                                   // lists.
                Set<DSUser> users = userLists.get(key);

                HashMap<String, ArrayList<DSUser>> langMap = new HashMap<String, ArrayList<DSUser>>();
                if (logger.isDebugEnabled()) {
                    logger.debug("*************EmailHandler key: " + key
                            + ", users.size(): " + users.size());
                }
                Iterator<DSUser> uIt = users.iterator();
                while (uIt.hasNext()) {
                    DSUser user = uIt.next();
                    String lan = user.getLanguage();
                    if (lan == null || lan.equals("")) // just in case
                        lan = _defaultLanguage;
                    ArrayList<DSUser> langUserList = langMap.get(lan);
                    if (langUserList == null) {
                        langUserList = new ArrayList<DSUser>();
                        langMap.put(lan, langUserList);
                    }
                    langUserList.add(user);
                }

                Iterator<String> langIter = langMap.keySet().iterator();
                while (langIter.hasNext()) {
                    String lan = langIter.next();
                    ArrayList<DSUser> uList = langMap.get(lan);
                    HashMap<Boolean, ArrayList<DSUser>> formatMap = new HashMap<Boolean, ArrayList<DSUser>>();
                    Iterator<DSUser> userIt = uList.iterator();
                    while (userIt.hasNext()) {
                        DSUser us = userIt.next();
                        boolean format = us.getEmailFormat();
                        ArrayList<DSUser> userList = formatMap.get(format);
                        if (userList == null) {
                            userList = new ArrayList<DSUser>();
                            formatMap.put(format, userList);
                        }
                        userList.add(us);
                    }

                    Iterator<Boolean> formatIter = formatMap.keySet().iterator();
                    while (formatIter.hasNext()) {
                        boolean format = formatIter.next();
                        ArrayList<DSUser> userList = formatMap.get(format);

                        // Each language-and-format group is either sent at once or added to the
                        // digests, depending on which constructor built this instance.
                        if (_immediateMail) {
                            sendEmail(userList, format, lan, sub, triggerObj, tCommand,
                                    emitter, time, linkType, null, abstractEligible);
                        } else {
                            processBatchEmail(userList, format, lan, sub, triggerObj,
                                    tCommand, emitter, time, linkType, null, null,
                                    abstractEligible);
                        }
                    }
                }
            }
            // now handle the users with no DS accounts
            String[] externalReceipts = getExternalRecipients(sub);
            // External recipients are read after all account holders of this subscription, with
            // the same rule that an empty first entry means none.
            if (externalReceipts != null && externalReceipts.length > 0
                    && !externalReceipts[0].equals("")) {

                // the format for external recipients comes from a system property
                String formatOption = System
                        .getProperty("com.cymelia.docushare.externalRecipientsFormat");
                boolean format = (formatOption != null && formatOption
                        .equalsIgnoreCase("html"));

                if (logger.isDebugEnabled()) {
                    logger.debug("*************externalReceipts.length: "
                            + externalReceipts.length + ", externalReceipts:<"
                            + externalReceipts[0] + ">, format: "
                            + (format ? "html" : "text"));
                }

                // External recipients get no abstract and use the default language.
                if (_immediateMail) {
                    sendEmail(null, format, _defaultLanguage, sub, triggerObj, tCommand,
                            emitter, time, linkType, externalReceipts, false);
                } else {
                    processBatchEmail(null, format, _defaultLanguage, sub, triggerObj,
                            tCommand, emitter, time, linkType, null, externalReceipts,
                            false);
                }
            }
        }
        // Elapsed milliseconds for this method, written only at debug level.
        long firstTime = System.currentTimeMillis();
        if (logger.isDebugEnabled())
            logger.debug("EmailHandler Time spend on processOtherObject: "
                    + (firstTime - start));
    }

    /**
     * Builds and passes on one immediate message for a group sharing language and format. An empty
     * or null language falls back to en here, not to _defaultLanguage. When initTemplate returns
     * template information, the body comes from an EmailTemplate built on the object, its first
     * entry object and its parent. Otherwise EmailMessage builds the body itself and receives
     * abstractEligible. obj must be a DSObject, because it is cast without a check.
     */
    private void sendEmail(ArrayList<DSUser> users, boolean format, String lan,
            DSSubscription sub, Object obj, int tCommand, DSUser emitter, long time,
            String linkType, String[] externalReceipts, boolean abstractEligible)
            throws Exception {
        if (lan == null || lan.equals("")) // just in case
            lan = "en";

        EmailMessage msg = new EmailMessage(lan, _service);
        // A failure to read the emitter's domain is logged, and the message is still built without
        // it.
        try {
            msg.setDomain(emitter.getDomain());
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler.sendEmail got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        if (linkType != null) {
            msg.setLinkType(linkType);
        }
        TemplateInformation ti = initTemplate(sub);
        if (ti != null) {
            DSObject eObj = ut.getEntryObjs((DSObject)obj)[0];
            DSObject pObj = EmailUtil
                    .getParent(EmailUtil.getParents((DSObject)obj, DSSelectSet.ALL_PROPERTIES));
            EmailMessageFile sMsgF = _service.getMessageFile(sess_locale.toString());
            EmailTemplate td = new EmailTemplate(_service, (DSObject)obj, eObj, pObj,
                    sub, sMsgF, linkType, emitter, ti, tCommand, time);
            td.setParts();
            sendTemplateMails(emitter, users, sub, obj, msg, td, tCommand, format, time,
                    false, externalReceipts, false);
        } else {
            msg.doMessageBody((DSObject)obj, tCommand, emitter, time, objSel, format,
                    abstractEligible);
            sendTemplateMails(emitter, users, sub, obj, msg, null, tCommand, format, time,
                    false, externalReceipts, false);
        }
    }

    /* sends the notices for deleted objects */
    private void sendEmailForDel(ArrayList<DSUser> users, boolean format, String lan,
            DSSubscription sub, Object obj, int tCommand, DSUser emitter, long time,
            ArrayList<DSDeletedObjectEventInfo> triggerObjects, String linkType,
            String[] externalReceipts, boolean sendOnlyToAdmin) throws Exception {
        // An empty language falls back to en, as in sendEmail.
        if (lan == null || lan.equals("")) // just in case
            lan = "en";

        EmailMessage msg = new EmailMessage(lan, _service);
        try {
            msg.setDomain(emitter.getDomain());
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler.sendEmailForDel got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }

        // Template information is looked up even for expunges, but it is used only for a delete
        // (CHANGE_LOCATION) and only when delete templates are enabled; an expunge gets the plain
        // EmailMessage body.
        TemplateInformation ti = initTemplate(sub);

        // templates are used for objects moved to the recycle bin when enabled
        if (sconfig.getEnableTemplateForDelete() && ti != null
                && tCommand == EmailHandler.CHANGE_LOCATION) {
            logger.debug("*************Ti is not null");

            EmailMessageFile sMsgF = _service.getMessageFile(sess_locale.toString());
            DSDeletedObjectEventInfo[] objs = triggerObjects
                    .toArray(new DSDeletedObjectEventInfo[triggerObjects.size()]);

            StringBuilder sb_htmlbody = new StringBuilder();
            StringBuilder sb_txtbody = new StringBuilder();
            String tmplSubject = null;
            EmailTemplate td = null;
            // One EmailTemplate is built per deleted object. The subject is taken from the first
            // template with a non-empty part 2. The HTML body joins, per object, the red handle
            // prefix and part 1; the text body joins each part 0 without a handle. For two
            // objects, the HTML body is prefix1, html1, prefix2, html2.
            for (DSDeletedObjectEventInfo objif : objs) {
                td = new EmailTemplate(_service, objif, sub, sMsgF, linkType, emitter,
                        ti, tCommand, time);
                td.setParts();

                if (tmplSubject == null || tmplSubject.equals("")) {
                    tmplSubject = td.getPart(2);
                } // Subject
                String ohandle = DELETED_HTML_HANDLE.replace("{handle}", objif
                        .getHandle().toString());
                sb_htmlbody.append(ohandle);
                sb_htmlbody.append(td.getPart(1)); // html body
                sb_txtbody.append(td.getPart(0)); // text body
                logger.debug("*************Debug Txt body:\n" + td.getPart(0));
            }

            // The last EmailTemplate built carries the merged subject and bodies into
            // sendTemplateMails. This path therefore needs at least one deleted object; with none,
            // td is still null at this point.
            td.setPart(tmplSubject, 2); // Subject
            td.setPart(sb_htmlbody.toString(), 1); // html body
            td.setPart(sb_txtbody.toString(), 0); // text body

            // The template path sends with the admin-only flag off, so the admin-only settings
            // take effect only on the plain path below.
            sendTemplateMails(emitter, users, sub, obj, msg, td, tCommand, format, time,
                    false, externalReceipts, false);
        } else {
            msg.doDelBody(triggerObjects, emitter, objSel, tCommand, time, format);

            sendTemplateMails(emitter, users, sub, obj, msg, null, tCommand, format, time,
                    true, externalReceipts, sendOnlyToAdmin);
        }
    }

    /**
     * Builds, per subscription, the users to notify about deleted objects. allRecipts spans all
     * subscriptions in the array, so a user already covered by an earlier subscription is skipped
     * for later ones; array order decides which subscription that is. Any exception, including the
     * wrong-type assertion, is logged and the map built so far is returned, so later subscriptions
     * get no mail.
     */
    private HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> getRecipientsForDel(
            DSSubscription[] subscriptions, List<DSDeletedObjectEventInfo> objs,
            int eventType, DSUser emitter, String triggerEvent) throws Exception {
        HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> subRecipMap = new HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>>();
        try {
            HashSet<DSUser> allRecipts = new HashSet<DSUser>();
            for (int i = 0; i < subscriptions.length; i++) { // get recipients for the
                                                             // current subscription
                DSSubscription sub = subscriptions[i];
                DSObjectIterator principalList = sub
                        .getRecipients(DSSelectSet.NO_PROPERTIES);
                HashSet<DSUser> reciptsThisSub = new HashSet<DSUser>();
                while (principalList.hasNext()) {
                    DSObject nextItem = principalList.nextObject();

                    // Group subscribers are expanded recursively by getUniqueUsers, which leaves
                    // out users already picked up through an earlier subscription. Direct User
                    // subscribers are added as they are.
                    if (session.isTypeOf(nextItem.getHandle().getClassName(), "Group")) {
                        HashSet<DSUser> usersFromGroup = new HashSet<DSUser>(); // gets
                                                                                // unique
                                                                                // subscriber
                                                                                // from
                                                                                // allRecipts
                        getUniqueUsers((DSGroup)nextItem, usersFromGroup, allRecipts);
                        reciptsThisSub.addAll(usersFromGroup); // "reciptsThisSub"
                                                               // contains unique users
                    } else if (nextItem.getDSClass().getName().equals("User")) { // a user
                                                                                 // other
                                                                                 // than
                                                                                 // in a
                                                                                 // group
                        DSUser user = (DSUser)nextItem;
                        reciptsThisSub.add(user); // adding unique user.
                    } else {
                        throw new Exception("Subscriber is wrong type"); // kind of
                                                                         // assertion,
                                                                         // should not
                                                                         // happen
                    }
                }
                // build a removeList of users to be removed from recipient list
                ArrayList<DSUser> removeList = new ArrayList<DSUser>(); // should be
                                                                        // small, just be
                                                                        // bad email
                                                                        // users for
                                                                        // this
                                                                        // subscription
                Iterator<DSUser> ui = reciptsThisSub.iterator();
                while (ui.hasNext()) {
                    DSUser user = ui.next();
                    String addr = user.getEmail();
                    // A user is dropped for an empty email, for having been picked up by an
                    // earlier subscription, when checkNOSubscription returns true (with hasVersion
                    // false for deletions), or for being the emitter when getRecipientActivity is
                    // false.
                    if (addr == null || addr.length() == 0 || allRecipts.contains(user)
                            || ut.checkNOSubscription(user, eventType, false, triggerEvent)
                            || (user.equals(emitter) && !sub.getRecipientActivity())) {
                        removeList.add(user);
                    }

                }
                // remove all the users with bad email addresses, and those who have
                // already seen/received notification (in another subscription)
                reciptsThisSub.removeAll(removeList);
                // Only users that survive the filter are recorded as notified, and only after this
                // subscription's own filter has run, so its users are not removed as duplicates of
                // themselves.
                allRecipts.addAll(reciptsThisSub);
                // build map from handle to user (needed for security checks)
                HashMap<DSHandle, DSUser> userHandleMap = new HashMap<DSHandle, DSUser>();
                Iterator<DSUser> userIter = reciptsThisSub.iterator();
                while (userIter.hasNext()) {
                    DSUser user = userIter.next();
                    userHandleMap.put(user.getHandle(), user);
                }
                // then check security, and set abstract eligible based on that
                HashMap<String, HashSet<DSUser>> finalRecipients = new HashMap<String, HashSet<DSUser>>();
                HashSet<DSUser> reciptsWithReadObject = new HashSet<DSUser>();
                // stays empty for deleted objects
                HashSet<DSUser> reciptsWillBeIgnored = new HashSet<DSUser>();
                // The map entry is added before the permission check. A subscription with no
                // eligible users therefore still appears with two empty sets, and the caller still
                // reaches its external recipients.
                finalRecipients.put("abstract", reciptsWithReadObject);
                finalRecipients.put("noAbstract", reciptsWillBeIgnored);
                subRecipMap.put(sub, finalRecipients);
                if (userHandleMap.size() > 0) {
                    // For an expunge (256) the object is gone, so read permission is worked out
                    // from the ACLs stored in the event records. For a delete, the server is asked
                    // about the deleted handles directly. Both checks use permission bit 4.
                    List<DSHandle> getsAbstract = null;
                    // 4 is the read permission
                    if (eventType == EmailHandler.UNLOCK) {
                        getsAbstract = getPrincipalsWithPermissionForExpungedObjs(objs,
                                new ArrayList<DSUser>(userHandleMap.values()),
                                4);

                    } else {
                        ArrayList<DSHandle> handleList = new ArrayList<DSHandle>();
                        for (DSDeletedObjectEventInfo info : objs) {
                            handleList.add(info.getHandle());
                        }
                        getsAbstract = session.getAdminSession()
                                .getPrincipalsWithPermission(handleList,
                                        new ArrayList<DSHandle>(userHandleMap.keySet()),
                                        4);
                    }

                    // Returned handles are mapped back to DSUser objects, so that language, format
                    // and email are available to the senders.
                    for (DSHandle h : getsAbstract) {
                        reciptsWithReadObject.add(userHandleMap.get(h));
                    }

                }
            }
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandlergetRecipientsForDel got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        return subRecipMap;
    }

    /**
     * Works out, from the ACL copies in the event records, which of the given users hold
     * thisPermission on at least one object. It returns every user if a matching entry names the
     * all-users group, or every user but guest if one names the registered-users group. Otherwise
     * a user is kept only when a matching entry names them or a group found by inEventACLGroups.
     * For example, with thisPermission 4, an entry with permissions 6 matches (6 & 4 = 4) and one
     * with 2 does not.
     */
    private List<DSHandle> getPrincipalsWithPermissionForExpungedObjs(
            List<DSDeletedObjectEventInfo> onTheseObjects,
            List<DSUser> ofThesePrincipals, int thisPermission) throws DSException {
        HashSet<DSHandle> aclPrincipals = new HashSet<DSHandle>();
        HashSet<DSHandle> keepers = new HashSet<DSHandle>();
        for (DSUser usr : ofThesePrincipals) {
            keepers.add(usr.getHandle());
        }

        for (DSDeletedObjectEventInfo info : onTheseObjects) {
            DSAclEntry[] acl = info.getACL();
            for (DSAclEntry entry : acl) {
                if ((entry.permissions & thisPermission) != 0) {
                    if (session.isTypeOf(entry.principal.getClassName(), "Group")) {
                        if (entry.principal.equals(session.getServer().all_users_handle())) {
                            return new ArrayList<DSHandle>(keepers); // everybody is in
                                                                     // there
                        }
                        if (entry.principal.equals(session.getServer()
                                .registered_users_handle())) {
                            keepers.remove(session.getServer().guest_handle());
                            return new ArrayList<DSHandle>(keepers); // not guest anymore
                        }
                    }

                    aclPrincipals.add(entry.principal);
                }
            }
        }
        for (DSUser usr : ofThesePrincipals) {
            if (!aclPrincipals.contains(usr.getHandle())) {
                // now check groups
                if (!inEventACLGroups(usr, aclPrincipals)) {
                    keepers.remove(usr.getHandle());
                }
            }
        }
        return new ArrayList<DSHandle>(keepers);
    }

    /**
     * Returns true when any group returned by the user's getGroups call is among the ACL
     * principals, stopping at the first hit. Only the groups that call returns are checked.
     */
    private boolean inEventACLGroups(DSUser user, HashSet<DSHandle> aclPrincipals)
            throws DSException {
        DSObjectIterator groupIter = user.getGroups(DSSelectSet.NO_PROPERTIES);
        while (groupIter.hasNext()) {
            if (aclPrincipals.contains(groupIter.nextObject().getHandle())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Properties fetched for subscribed users and group members in getRecipients and
     * getUniqueUsers, including the email that the recipient filters and address builders read.
     */
    DSSelectSet userSelectList = new DSSelectSet(new String[] { "email", "first_name",
            "last_name", "username", "noSubscriptionNotifyFor" });

    static {
        // set up trigger command map
        triggerCommandMap.put(DSEventTriggerCommand.OWNER_CHANGED, 8);
        // Several commands share a value: the three link commands all give 2048, and
        // CREATE_DOCUMENT, OBJECT_CREATED and ADD_VERSION all give 4. Only the entries giving 64
        // (OBJECTS_DELETED) and 256 (OBJECTS_EXPUNGED) lead to the deletion path in
        // processSingleBatch.
        triggerCommandMap.put(DSEventTriggerCommand.ACL_CHANGED, CHANGE_ACL);
        triggerCommandMap.put(DSEventTriggerCommand.PROP_CHANGED, 32);
        triggerCommandMap.put(DSEventTriggerCommand.PUBLISH, 262144);
        triggerCommandMap.put(DSEventTriggerCommand.LOCKED, 512);
        triggerCommandMap.put(DSEventTriggerCommand.UNLOCKED, 1024);
        triggerCommandMap.put(DSEventTriggerCommand.REMOVE_LINK, 2048);
        triggerCommandMap
                .put(DSEventTriggerCommand.REPLACE_LINK, 2048);
        triggerCommandMap.put(DSEventTriggerCommand.ADD_LINK, 2048);
        triggerCommandMap.put(DSEventTriggerCommand.CONFIG_CHANGED, 32768);
        triggerCommandMap.put(
                DSEventTriggerCommand.CLASSIFICATION_CHANGED, 4096);
        triggerCommandMap.put(DSEventTriggerCommand.LABELS_CHANGED, 8192);
        triggerCommandMap.put(DSEventTriggerCommand.CUSTOM_EVENT, 33554432);
        triggerCommandMap.put(DSEventTriggerCommand.OBJECTS_RESTORED, 128);
        triggerCommandMap.put(DSEventTriggerCommand.CREATE_DOCUMENT, 4);
        triggerCommandMap.put(DSEventTriggerCommand.OBJECT_CREATED, 4);
        triggerCommandMap.put(DSEventTriggerCommand.OBJECTS_DELETED,
                EmailHandler.CHANGE_LOCATION);
        triggerCommandMap.put(DSEventTriggerCommand.OBJECTS_EXPUNGED,
                EmailHandler.UNLOCK);
        triggerCommandMap.put(DSEventTriggerCommand.USER_LEVEL_CHANGED, CHANGE_OWNER);
        triggerCommandMap.put(DSEventTriggerCommand.ADD_VERSION, 4);
        triggerCommandMap.put(DSEventTriggerCommand.LOGIN, 1);
        // COMMAND_UNKNOWN, which processSingleBatch uses for a batch without a command, maps to 0
        // and so triggers the missing-command warning.
        triggerCommandMap.put(DSEventTriggerCommand.COMMAND_UNKNOWN, 0);
    }

    /**
     * Does the same recipient collection as getRecipientsForDel, but for live objects. Subscribers
     * are fetched with userSelectList, hasVersion is passed to checkNOSubscription, and read
     * access decides between the "abstract" and "noAbstract" sets. If the checkACLOnAbstract
     * server property is missing, the unboxing throws and the outer catch returns an empty map, so
     * no subscription is processed.
     */
    private HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> getRecipients(
            DSSubscription[] subscriptions, List<DSHandle> objs, boolean hasVersion,
            int eventType, DSUser emitter, String triggerEvent) throws Exception {
        HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>> subRecipMap = new HashMap<DSSubscription, HashMap<String, HashSet<DSUser>>>();
        try {
            HashSet<DSUser> allRecipts = new HashSet<DSUser>();
            // whether the abstract also needs the read-linked-files permission
            boolean needReadLinkedForAbstract = ((Boolean)session
                    .getServerProperty("checkACLOnAbstract")).booleanValue();
            for (int i = 0; i < subscriptions.length; i++) { // get recipients for the
                                                             // current subscription
                DSSubscription sub = subscriptions[i];
                DSObjectIterator principalList = sub.getRecipients(userSelectList);
                HashSet<DSUser> reciptsThisSub = new HashSet<DSUser>();
                while (principalList.hasNext()) {
                    DSObject nextItem = principalList.nextObject();
                    if (session.isTypeOf(nextItem.getHandle().getClassName(), "Group")) {
                        HashSet<DSUser> usersFromGroup = new HashSet<DSUser>(); // gets
                                                                                // unique
                                                                                // subscriber
                                                                                // from
                                                                                // allRecipts
                        getUniqueUsers((DSGroup)nextItem, usersFromGroup, allRecipts);
                        reciptsThisSub.addAll(usersFromGroup); // "reciptsThisSub"
                                                               // contains unique users
                    }
                    else if (nextItem.getDSClass().getName().equals("User")) { // a user
                                                                                 // other
                                                                                 // than
                                                                                 // in a
                                                                                 // group
                        DSUser user = (DSUser)nextItem;
                        reciptsThisSub.add(user); // adding unique user.
                    } else {
                        throw new Exception("Subscriber is wrong type"); // kind of
                                                                         // assertion,
                                                                         // should not
                                                                         // happen
                    }
                }
                // build a removeList of users to be removed from recipient list
                ArrayList<DSUser> removeList = new ArrayList<DSUser>(); // should be
                                                                        // small, just be
                                                                        // bad email
                                                                        // users for
                                                                        // this
                                                                        // subscription
                Iterator<DSUser> ui = reciptsThisSub.iterator();
                while (ui.hasNext()) {
                    DSUser user = ui.next();
                    String addr = user.getEmail();
                    if (addr == null || addr.length() == 0 || allRecipts.contains(user)
                            || ut.checkNOSubscription(user, eventType, hasVersion, triggerEvent)
                            || (user.equals(emitter) && !sub.getRecipientActivity())) {
                        removeList.add(user);
                    }

                }
                // remove all the users with bad email addresses, and those who have
                // already seen/received notification (in another subscription)
                reciptsThisSub.removeAll(removeList);
                allRecipts.addAll(reciptsThisSub);
                // build map from handle to user (needed for security checks)
                HashMap<DSHandle, DSUser> userHandleMap = new HashMap<DSHandle, DSUser>();
                Iterator<DSUser> userIter = reciptsThisSub.iterator();
                while (userIter.hasNext()) {
                    DSUser user = userIter.next();
                    userHandleMap.put(user.getHandle(), user);
                }
                // then check security, and set abstract eligible based on that
                HashMap<String, HashSet<DSUser>> finalRecipients = new HashMap<String, HashSet<DSUser>>();
                HashSet<DSUser> reciptsMsg = new HashSet<DSUser>();
                HashSet<DSUser> reciptsWithAbstract = new HashSet<DSUser>();
                finalRecipients.put("noAbstract", reciptsMsg);
                finalRecipients.put("abstract", reciptsWithAbstract);
                subRecipMap.put(sub, finalRecipients);
                // One server query finds which remaining users can read (bit 4) the event objects.
                // Handles not returned are left out of both sets and get no message.
                if (userHandleMap.size() > 0) {
                    // 4 is the read permission, 32 the read-linked-files permission
                    List<DSHandle> getsMsg = session.getAdminSession()
                            .getPrincipalsWithPermission(objs,
                                    new ArrayList<DSHandle>(userHandleMap.keySet()),
                                    4);
                    if (getsMsg.size() > 0) {
                        // With checkACLOnAbstract on, readers who also hold bit 32 get the
                        // abstract and the rest get the plain notice; with it off, every reader
                        // gets the abstract. For example, readers A and B where only A holds 32
                        // give abstract {A} and noAbstract {B}.
                        if (needReadLinkedForAbstract) {
                            List<DSHandle> hasBoth = session.getAdminSession()
                                    .getPrincipalsWithPermission(objs, getsMsg,
                                            32);
                            for (DSHandle h : hasBoth) {
                                getsMsg.remove(h);
                                reciptsWithAbstract.add(userHandleMap.get(h));
                            }
                            for (DSHandle h : getsMsg) {
                                reciptsMsg.add(userHandleMap.get(h));
                            }
                        } else {
                            for (DSHandle h : getsMsg) {
                                reciptsWithAbstract.add(userHandleMap.get(h));
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler.getRecipients got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
        }
        return subRecipMap;
    }

    /**
     * Adds to the passed set every User member of the group, and of any nested group through
     * recursion, that is not in allRecipts. Callers pass a fresh set for each group.
     */
    private void getUniqueUsers(DSGroup group, HashSet<DSUser> reciptsThisSub,
            HashSet<DSUser> allRecipts) throws DSException {
        DSObjectIterator userIterator = group.getMembers(userSelectList);
        while (userIterator.hasNext()) {
            DSPrincipal next = (DSPrincipal)userIterator.nextObject();
            if (session.isTypeOf(next.getHandle().getClassName(), "User")) {
                if (!allRecipts.contains(next)) {
                    reciptsThisSub.add((DSUser)next); // if a user appears in all
                                                      // recipients list, then it
                                                      // should be pruned.
                }
            } else if (session.isTypeOf(next.getHandle().getClassName(), "Group")) {
                getUniqueUsers((DSGroup)next, reciptsThisSub, allRecipts); // nested group
            }
        }
    }

    /**
     * Writes out the final notice and passes it on. Subject and body come from the template parts
     * when templates are enabled, the template property is set and td is given; otherwise they
     * come from msg. The sender address is chosen, recipients are swapped for the admin user when
     * sendOnlyToAdmin is set, and account and external recipients go out in chunks of at most
     * getMaxEmailRecipients addresses. Exceptions are logged and not rethrown.
     */
    public void sendTemplateMails(DSUser sender, ArrayList<DSUser> rcpt,
            DSSubscription sub, Object obj,
            EmailMessage msg, // msg builds message body, given message format
            EmailTemplate td, // if non-null, tells use to use template-style notice
            int tCommand, // needed for subject
            boolean format, // format for email that needs to be written out
            long sendDate, // date of notice, really needed for subject
            boolean forDelete,
            String[] externalReceipts, boolean sendOnlyToAdmin) throws Exception {
        EmailInformation ei = null;
        if (msg == null) { // should never happen
            return;
        }
        DSHandle subHandle = sub.getHandle();
        // Nothing is sent unless there is at least one account recipient or at least one external
        // address. For example, an empty rcpt list with null externalReceipts returns without
        // doing anything.
        if ((rcpt != null && (rcpt == null || rcpt.size() != 0))
                || (externalReceipts != null && (externalReceipts == null || externalReceipts.length != 0))) {
            String subj = null;
            String body = null;

            try {
                String contentType;
                boolean goTemplate = _service.getConfig().getEnableTemplate() && this
                        .getTemplateProperty() && td != null;

                if (logger.isDebugEnabled())
                    logger.debug("****EmailHandler _enTpl: "
                            + _service.getConfig().getEnableTemplate() + " _tplDefined: "
                            + this.getTemplateProperty() + " goTemplate: " + goTemplate
                            + " format: " + format);
                if (goTemplate) {
                    subj = td.getPart(2);
                    // The HTML template body is part 5, then parts 1 and 8 inside an HTML wrapper,
                    // then part 6. The text body joins parts 3, 0, 4 and 8 before the markup
                    // removal below.
                    if (format) {
                        body = td.getPart(5) + "<HTML><HEAD></HEAD><BODY>"
                                + td.getPart(1) + td.getPart(8) + "</BODY></HTML>"
                                + td.getPart(6);
                        contentType = "text/html;charset=UTF-8";
                    } else {
                        String tempBody = td.getPart(3) + td.getPart(0) + td.getPart(4)
                                + td.getPart(8);
                        // strip the editor markup for the text body
                        body = tempBody.replace("<p mce_keep=\"true\">", "")
                                .replace("</p>", "")
                                .replace("&nbsp;", "");
                        contentType = "text/plain;charset=UTF-8";
                    }
                } else {
                    // Without a template, the body is msg's body in the requested format plus the
                    // footnote from doFootnote, which is told whether the subscription itself is
                    // deleted.
                    String ft = msg.doFootnote(subHandle, format, session.isDeletedObject(subHandle));
                    body = msg.getMessageBody(format) + ft;
                    if (format) {
                        contentType = "text/html;charset=UTF-8";
                    } else {
                        contentType = "text/plain;charset=UTF-8";
                    }
                    // A live object supplies its own subject data. Anything else goes through
                    // getHandle and getParentsString, which accept a DSDeletedObjectEventInfo and
                    // describe it by its handle and a comma-joined list of parent handles.
                    if (obj instanceof DSObject) {
                        subj = msg.doSubject((DSObject)obj, tCommand, _service.getHttpHost(),
                                msg.getMsgDomain());
                    } else {
                        String p = getParentsString(obj);
                        subj = msg.doSubject(getHandle(obj), tCommand, _service
                                .getHttpHost(), p, msg.getMsgDomain());
                    }
                }

                // Sender: the subscription admin address when getSender() is true, otherwise the
                // owner's display name. An exception falls back to NotifConstants.EM_FROM, and a
                // null or empty result falls back to the admin address.
                String from = null;
                try {
                    if (sub.getSender())
                        from = _service.getConfig().getSubscriptionAdminEmail();
                    else
                        from = msg.composeDisplayName((DSUser)sub.getOwner());
                } catch (Exception e) {
                    _service.setLastException(e);
                    from = NotifConstants.EM_FROM;
                }
                if (from == null || from.equals("")) {
                    from = _service.getConfig().getSubscriptionAdminEmail();
                }

                // send only to admin: replace the recipients with the admin user
                if (sendOnlyToAdmin) {
                    // Admin-only mode replaces the account recipients with the admin user, read
                    // with only its email. It drops the external addresses and appends a footnote
                    // naming both replaced lists. rcpt is set here in every case, so the admin is
                    // mailed even when only external addresses were given.
                    String subRecipients = "";
                    String extRecipients = "";
                    if (rcpt != null) {
                        subRecipients = InternetAddress.toString(buildTo(rcpt, msg));
                        logger
                                .info("EmailHandler (send only to admin): replacing this recipient list with admin user: "
                                        + subRecipients);
                    }
                    rcpt = new ArrayList<DSUser>();
                    DSUser adminUser = (DSUser)session.getObject(session.getServer()
                            .admin_handle(), new DSSelectSet(
                            new String[] { "email" }));
                    rcpt.add(adminUser);
                    if (externalReceipts != null) {
                        for (String nextRecip : externalReceipts) {
                            extRecipients += ((extRecipients.length() > 0 ? ", " : "") + nextRecip);
                        }
                        externalReceipts = null;
                        logger
                                .info("EmailHandler (send only to admin): ignoring this external recipients list: "
                                        + extRecipients);
                    }
                    body += msg.doAdminRecipFootnoteExtra(subRecipients, extRecipients,
                            format);

                }

                // outer logic: normal ds-acct recipients
                if (rcpt != null) {
                    InternetAddress[] t = null;
                    int count = 0;
                    // leave out the owner when recipient activity is off
                    if (!sub.getRecipientActivity()
                            && sender.equals((DSUser)sub.getOwner())) {
                        // When recipient activity is off and the sender owns the subscription, the
                        // owner is taken out. ArrayList.remove(Object) removes only the first
                        // equal entry.
                        rcpt.remove((DSUser)sub.getOwner());

                    }
                    // Lists longer than getMaxEmailRecipients are split, while a list of exactly
                    // that size goes out as one message. For example, with a limit of 50, 120
                    // users go out as 50, 50 and 20.
                    if (rcpt.size() > _service.getConfig().getMaxEmailRecipients()) {
                        ArrayList<DSUser> subList = new ArrayList<DSUser>();
                        Iterator<DSUser> it = rcpt.iterator();

                        while (it.hasNext()) {
                            subList.add(it.next());
                            count++;
                            if (count == _service.getConfig().getMaxEmailRecipients()) {
                                t = buildTo(subList, msg);
                                // If buildTo accepts none of a chunk's users, the error is logged
                                // and the method returns at once, so nothing after this point is
                                // sent.
                                if (t == null || t.length == 0) {
                                    logger.error("****EmailHandler no valid Recipient "
                                            + sub.getHandle());
                                    return;
                                }
                                count = 0;
                                subList = new ArrayList<DSUser>();
                                // Every chunk gets the same from, subject, body and content type.
                                // getAlternateTo adds the configured extra address when one
                                // parses, and emailTracking is called for obj once per chunk.
                                ei = new EmailInformation(_service, from, t, new Date(
                                        sendDate), subj, body, contentType,
                                        getAlternateTo(), session);
                                em.addJob(ei);
                                ei.emailTracking(obj);

                                if (logger.isDebugEnabled()) {
                                    logger.debug("****EmailHandler Email: "
                                            + ei.toString());
                                }
                            }
                        }

                        t = buildTo(subList, msg);
                        if (t == null || t.length == 0) {
                            logger.error("****EmailHandler no valid Recipient "
                                    + sub.getHandle());
                            return;
                        }

                        ei = new EmailInformation(_service, from, t, new Date(sendDate),
                                subj, body, contentType, getAlternateTo(), session);
                        em.addJob(ei);
                        ei.emailTracking(obj);

                        if (logger.isDebugEnabled()) {
                            logger.debug("****EmailHandler Email: " + ei.toString());
                        }
                    } else {
                        t = buildTo(rcpt, msg);
                        if (t == null || t.length == 0) {
                            logger.error("****EmailHandler no valid Recipient "
                                    + sub.getHandle());
                            return;
                        }
                        ei = new EmailInformation(_service, from, t, new Date(sendDate),
                                subj, body, contentType, getAlternateTo(), session);
                        em.addJob(ei);
                        ei.emailTracking(obj);
                        if (logger.isDebugEnabled()) {
                            logger.debug("****EmailHandler Email: " + ei.toString());
                        }
                    }
                }

                // outer logic: extra emails for occasional "outside" recipients
                if (externalReceipts != null) {
                    // External addresses are parsed strictly one by one; bad ones are logged and
                    // skipped. Each time getMaxEmailRecipients valid addresses have gathered, they
                    // are sent and the list is cleared. With a limit of 50, 60 valid addresses go
                    // out as 50 and then 10.
                    ArrayList<InternetAddress> toAddrs = new ArrayList<InternetAddress>();
                    for (int i = 0; i < externalReceipts.length; i++) {
                        try {
                            InternetAddress thisAddr = new InternetAddress(
                                    externalReceipts[i], true); // strict check
                            toAddrs.add(thisAddr);
                        } catch (AddressException ae) {
                            _service.setLastException(ae);
                            logger
                                    .error("****EmailHandler skipping invalid external recipient "
                                            + externalReceipts[i]);
                            // don't add to toAddrs
                            continue;
                        }
                        if (toAddrs.size() == _service.getConfig().getMaxEmailRecipients()) {
                            ei = new EmailInformation(
                                    _service,
                                    from,
                                    toAddrs
                                            .toArray(new InternetAddress[toAddrs.size()]),
                                    new Date(sendDate), subj, body, contentType,
                                    getAlternateTo(), session);
                            em.addJob(ei);
                            ei.emailTracking(obj);
                            if (logger.isDebugEnabled()) {
                                logger
                                        .debug("****EmailHandler external Email: "
                                                + ei.toString());
                            }
                            // clear the list
                            toAddrs.clear();
                        }
                    }
                    // If the last chunk is empty, because every address was bad or the count was
                    // an exact multiple of the limit, the method returns after a debug line.
                    if (toAddrs == null || toAddrs.size() == 0) {
                        if (logger.isDebugEnabled()) {
                            logger.debug("****EmailHandler no valid external Recepient");
                        }
                        return;
                    }
                    ei = new EmailInformation(_service, from,
                            toAddrs.toArray(new InternetAddress[toAddrs
                                    .size()]), new Date(sendDate), subj, body,
                            contentType, getAlternateTo(), session);
                    em.addJob(ei);
                    ei.emailTracking(obj);
                    if (logger.isDebugEnabled()) {
                        logger.debug("****EmailHandler external Email: " + ei.toString());
                    }
                }

                if (logger.isTraceEnabled())
                    logger.trace("EmailHandler: queueing job for " + sub + ", " + subj);
            } catch (Exception e) {
                // Exceptions anywhere in building or passing on the mail are recorded with
                // setLastException and logged, so callers do not see them.
                _service.setLastException(e);
                logger.error("EmailHandler constructor got this exception: "
                        + e.getClass().getName() + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the To list from each user's display-name address, retrying with the bare email when
     * the display-name form fails the strict parse. Users with an empty display name, or whose
     * both forms fail, are logged and left out. The result can be empty but is never null.
     */
    private InternetAddress[] buildTo(ArrayList<DSUser> users, EmailMessage msg)
            throws Exception {
        ArrayList<InternetAddress> listOfAddrs = new ArrayList<InternetAddress>();
        Iterator<DSUser> it = users.iterator();
        while (it.hasNext()) {
            DSUser rcpt = it.next();
            String adr = msg.composeDisplayName(rcpt);
            if (adr != null && adr.length() > 0) {
                InternetAddress emailAddr = getInternetAddress(adr, rcpt.getHandle());
                if (emailAddr != null) {
                    listOfAddrs.add(emailAddr);
                } else {
                    // the display name form failed, fall back to the bare email address
                    logger.debug("buildTo: retrying with only the email address.");
                    emailAddr = getInternetAddress(msg.getUserEmail(rcpt), rcpt
                            .getHandle());
                    if (emailAddr != null) {
                        listOfAddrs.add(emailAddr);
                    }
                }
            } else {
                try {
                    logger.error("buildTo: bad email address for " + rcpt.getHandle());
                } catch (Exception e) {
                    _service.setLastException(e);
                    logger.error("buildTo: bad email address, problem recipient");
                }
            }
        }
        return listOfAddrs.toArray(new InternetAddress[listOfAddrs
                .size()]);
    }

    /**
     * Strict InternetAddress parse of one address. Null, empty or unparsable input gives null; the
     * unparsable case is also logged with the owner's handle.
     */
    private InternetAddress getInternetAddress(String address, DSHandle handle) {
        try {
            // check for null and valid email addr
            if (address == null || address.length() <= 0) {
                return null;
            }
            return new InternetAddress(address, true);
        } catch (AddressException ae) {
            _service.setLastException(ae);
            logger.error("****buildTo: illegal email address " + address + " for "
                    + handle);
            return null;
        }
    }

    /**
     * Optional extra To address from configuration. Returns null when it is unset or fails the
     * strict parse, and the parse failure is not logged.
     */
    private InternetAddress[] getAlternateTo() {
        String addr = _service.getConfig().getToEmailAddress();
        if (addr == null || addr.length() == 0) {
            return null;
        } else {
            InternetAddress theAddr = null;
            try {
                theAddr = new InternetAddress(addr, true);
            } catch (AddressException ae) {
                // invalid address, no alternate recipient
            }
            return (theAddr == null) ? null : new InternetAddress[] { theAddr };
        }
    }

    /**
     * A single stored entry is treated as a comma-separated list and split, while zero or several
     * entries are returned as stored. For example, one entry "p,q" gives ["p", "q"] with spaces
     * around commas kept, and one empty entry gives [""], which the callers treat as no
     * recipients. A DSException gives an empty array.
     */
    private String[] getExternalRecipients(DSSubscription sub) {
        try {
            String[] externalReceipts = sub.getExternalRecipients();
            if (externalReceipts == null) {
                return new String[0];
            } else if (externalReceipts.length != 1) {
                return externalReceipts;
            } else {
                return externalReceipts[0].split(",");
            }
        } catch (DSException e) {
            return new String[0]; // no external recipients
        }
    }

    // create an EmailTemplate
    private TemplateInformation initTemplate(DSSubscription sobj)
    {
        // Checks run in order: templates must be enabled with a template property set, and the
        // subscription's emailTemplate name must be non-empty and not on the failed list. With
        // updateTemplate off, the cached _ti is returned when the name matches _tiFilename.
        // Otherwise a new TemplateInformation is loaded on each call and cached on success. Any
        // exception gives null, so callers fall back to plain messages.
        try {
            if (!_service.getConfig().getEnableTemplate() || !this.getTemplateProperty()) {
                return null;
            }

            String filename = (String)sobj.get("emailTemplate");
            if (logger.isDebugEnabled())
                logger.debug("******************template filename: " + filename);
            // keep from trying to get a file we don't have
            if (_notAvailableTemplateList.contains(filename)) {
                return null;
            }

            if (logger.isDebugEnabled()) {
                logger.debug("****EmailHandler fn: " + filename
                        + " sconfig.get(propertyTemplate: "
                        + sconfig.get("propertyTemplate", "emailTemplate") + " sobj: "
                        + sobj.toString());
            }

            if (filename == null || filename.length() == 0) {
                return null;
            }
            // if updateTemplate is off, reuse the template loaded before
            if (!_service.getConfig().getUpdateTemplate() && null != _ti
                    && filename.equals(_tiFilename)) {
                return _ti;
            }

            TemplateInformation ti = new TemplateInformation(filename, _service);
            if (ti.isInitSuccess()) {
                _ti = ti;
                _tiFilename = filename;
                return ti;
            }

            // A file that failed once is skipped by every instance from now on, even if it becomes
            // loadable later.
            _notAvailableTemplateList.add(filename);
            return null;
        } catch (Exception exp) {
            _service.setLastException(exp);
            logger.error("EmailHandler.initTemplate got this exception: "
                    + exp.getClass().getName() + " with this message: "
                    + exp.getMessage());
            exp.printStackTrace();
            return null;
        }
    }

    /**
     * Comma-joins parent handles. A live object's parents are read through getParents, a
     * deleted-object record uses its stored parents, and any other input gives an empty string.
     * Two parents H1 and H2 give "H1, H2".
     */
    private String getParentsString(Object obj) throws DSException {
        DSHandle[] p = null;
        if (obj instanceof DSObject) {
            DSObjectIterator it = ((DSObject)obj)
                    .getParents(DSSelectSet.NO_PROPERTIES);
            p = new DSHandle[it.size()];
            int i = 0;
            it.reset();
            while (it.hasNext()) {
                p[i++] = it.nextObject().getHandle();
            }
        } else if (obj instanceof DSDeletedObjectEventInfo) {
            p = ((DSDeletedObjectEventInfo)obj).getParents();
        }
        StringBuilder s = new StringBuilder();
        if (p == null) {
            return s.toString();
        } else {
            for (int j = 0; j < p.length; j++) {
                if (s.length() > 0) {
                    s.append(", ");
                }
                s.append(p[j].toString());
            }
        }
        return s.toString();
    }

    /**
     * Returns the handle of a live object or a deleted-object record; any other type throws
     * DSException with INVALID_HANDLE.
     */
    DSHandle getHandle(Object obj) throws DSException {
        if (obj instanceof DSObject) {
            return ((DSObject)obj).getHandle();
        } else if (obj instanceof DSDeletedObjectEventInfo) {
            return ((DSDeletedObjectEventInfo)obj).getHandle();
        } else {
            throw new DSException(DSException.INVALID_HANDLE,
                    "getHandle() : invalid object " + obj.toString());
        }

    }

    /**
     * Joins first and last name with a space: "First" and "Last" give "First Last", a null first
     * name gives just the last name, and both null give Null_User_Name.
     */
    private String getUserName(DSUser user) throws DSException {
        String s = user.getFirstName();
        if (s != null) {
            s += " ";
        }
        if (user.getLastName() == null && s == null) {
            return "Null_User_Name";
        } else {
            return (s == null ? "" : s) + user.getLastName();
        }
    }

    /**
     * Adds one event to the digest of each recipient who can read the object, then records
     * tracking for the accepted addresses. Each user is checked against permission bit 4: by a
     * server query for a live object or a delete, or from the stored ACLs for an expunge (256). If
     * obj is neither a DSObject nor a DSDeletedObjectEventInfo, the permission list stays empty
     * and every user is skipped. External addresses get no permission check.
     */
    private void processBatchEmail(ArrayList<DSUser> users, boolean format, String lan,
            DSSubscription sub, Object obj, int tCommand, DSUser emitter, long time,
            String linkType, ArrayList<DSDeletedObjectEventInfo> triggerObjects,
            String[] externalRcpt, boolean abstractEligible) throws Exception {
        // Only the last two slots, host and URL, are filled; the first three stay null when passed
        // to makeSubject and buildMessageBatch.
        String[] tokens = { null, null, null, _service.getHttpHost(),
                _service.getHttpURL() };

        DSHandle subHandle = sub.getHandle();

        ArrayList<InternetAddress> toAddrs = new ArrayList<InternetAddress>();
        String subj = null;

        if (users != null) {
            Iterator<DSUser> it = users.iterator();

            if (lan == null || lan.equals("")) // just in case
                lan = "en";

            List<DSHandle> userHandleList = new ArrayList<DSHandle>();
            List<DSHandle> objectsList = new ArrayList<DSHandle>();
            List<DSHandle> permissionList = new ArrayList<DSHandle>();
            List<DSHandle> deletedObjectsList = new ArrayList<DSHandle>();
            List<DSUser> userList = new ArrayList<DSUser>();

            if (obj instanceof DSObject) {
                DSObject obj1 = (DSObject)obj;
                objectsList.add(obj1.getHandle());
            }
            while (it.hasNext()) {
                DSUser us = it.next();

                // 4 is the read permission
                if (obj instanceof DSObject) {
                    userHandleList.add(us.getHandle());
                    permissionList = session.getAdminSession()
                            .getPrincipalsWithPermission(objectsList, userHandleList,
                                    4);
                }
                if (obj instanceof DSDeletedObjectEventInfo) {
                    if (tCommand == EmailHandler.UNLOCK) {
                        userList.add(us);
                        permissionList = getPrincipalsWithPermissionForExpungedObjs(
                                triggerObjects, userList, 4);
                    } else {
                        deletedObjectsList.add(triggerObjects.get(0).getHandle());
                        userHandleList.add(us.getHandle());
                        permissionList = session.getAdminSession()
                                .getPrincipalsWithPermission(deletedObjectsList,
                                        userHandleList, 4);
                    }
                }
                // On success, the per-user lists are cleared for the next user. On failure they
                // are not, but the earlier users left in them lack the permission, so they cannot
                // make the next result non-empty; a non-empty result still means the current user
                // can read.
                if (permissionList.size() > 0) {
                    permissionList.clear();
                    userHandleList.clear();
                    userList.clear();
                } else {
                    if (obj instanceof DSObject) {
                        logger.debug(us.getHandle() + " does not have read permission on "
                                + objectsList.get(0));

                    } else {
                        logger.debug(us.getHandle()
                                + " does not have read permission on "
                                + triggerObjects.get(0).getHandle());
                    }
                    continue;
                }
                // Users without an email, or with one that fails the strict parse, are skipped and
                // get no digest entry.
                String to = us.getEmail();
                if (to == null || to.equals("")) {
                    logger.info("EmailHandler.processBatchEmail - empty email addr for "
                            + us.getHandle());
                    continue;
                }

                InternetAddress thisAddr = null;
                try {
                    thisAddr = new InternetAddress(to, true); // strict check
                    if (logger.isDebugEnabled())
                        logger.debug("EmailHandler.processBatchEmail - processed " + to);
                } catch (AddressException ae) {
                    _service.setLastException(ae);
                    logger
                            .error("EmailHandler.processBatchEmail - skipping illegal addr "
                                    + to);
                    continue;
                }

                // okay, look for this user's message batch - keep it in a map, faster
                // and less work than searching each time.
                MessageBatch mb = _userMsgMap.get(us);
                // Digests are keyed by DSUser, so events from later calls during the same run add
                // to the same batch for that user.
                if (mb == null) {
                    mb = new MessageBatch();
                    _userMsgMap.put(us, mb);
                }

                buildMessageBatch(mb, format, lan, subHandle, obj, tCommand, emitter,
                        time, linkType, triggerObjects, tokens,
                        new InternetAddress[] { thisAddr }, abstractEligible);
                // The subject is recomputed for every accepted user, and the last one computed is
                // used for the tracking record below.
                toAddrs.add(thisAddr);
                // 65536 = daily subject, 131072 = weekly subject
                if (_period.equals("daily"))
                    subj = mb.msg.makeSubject(65536, tokens, false);
                else
                    subj = mb.msg.makeSubject(131072, tokens, false);

            }

            // This EmailInformation has an empty body and is used only for emailTracking; it is
            // not passed to addJob. The digest text itself is sent by buildMessageBatch when a
            // batch fills, or by sendAllMails.
            if (toAddrs.size() > 0) {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, "", // empty message body
                        "text/plain;charset=UTF-8",
                        toAddrs.toArray(new InternetAddress[toAddrs
                                .size()]), session);

                ei.emailTracking(obj);
            }
        }

        // External addresses reuse toAddrs after it is cleared, skip null or empty entries and
        // strictly parse the rest. Each address gets its own digest in _externalUserMap, keyed by
        // the address string as given.
        if (externalRcpt != null) {
            toAddrs.clear();
            for (int i = 0; i < externalRcpt.length; i++) {
                if (externalRcpt[i] == null || externalRcpt[i].length() == 0) {
                    continue;
                }

                InternetAddress thisAddr = null;
                try {
                    thisAddr = new InternetAddress(externalRcpt[i], true); // strict check
                } catch (AddressException ae) {
                    _service.setLastException(ae);
                    logger
                            .error("EmailHandler.processBatchEmail - skipping illegal addr "
                                    + externalRcpt[i]);
                    continue;
                }

                MessageBatch mb = null;
                // The map is created on the first valid external address. A newly created map is
                // empty, so the lookup is skipped in that case.
                if (_externalUserMap == null) {
                    _externalUserMap = new HashMap<String, MessageBatch>();
                } else {
                    mb = _externalUserMap.get(externalRcpt[i]);
                }
                if (mb == null) {
                    mb = new MessageBatch();
                    _externalUserMap.put(externalRcpt[i], mb);
                }

                buildMessageBatch(mb, format,
                        lan, subHandle, obj, tCommand, emitter, time, linkType,
                        triggerObjects, tokens, new InternetAddress[] { thisAddr },
                        abstractEligible);

                toAddrs.add(thisAddr);

                if (_period.equals("daily"))
                    subj = mb.msg.makeSubject(65536, tokens, false);
                else
                    subj = mb.msg.makeSubject(131072, tokens, false);

            }

            if (toAddrs.size() > 0) {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, "", // empty message body
                        "text/plain;charset=UTF-8",
                        toAddrs.toArray(new InternetAddress[toAddrs
                                .size()]), session);
                ei.emailTracking(obj);
            }
        }
    }

    /**
     * Appends one event summary to a digest and sends the digest once it holds
     * getMaxSummariesPerMessage entries. A batch with count 0 gets a fresh body and EmailMessage,
     * so its language, domain and link type come from that batch's first event. Each entry is a
     * newline, the message body and the subscription footnote. For example, with a limit of 10,
     * the tenth entry sends and resets the count, and the eleventh starts a new body.
     */
    private void buildMessageBatch(MessageBatch mb, boolean format, String lan,
            DSHandle subHandle, Object obj, int tCommand, DSUser emitter, long time,
            String linkType, ArrayList<DSDeletedObjectEventInfo> triggerObjects,
            String[] tokens, InternetAddress[] to, boolean abstractEligible)
            throws Exception {
        // new batch? need to reset variables and get started
        if (mb.count == 0) {
            mb.body = new StringBuilder();
            mb.msg = new EmailMessage(lan, _service);
            try {
                mb.msg.setDomain(emitter.getDomain());
            } catch (Exception e) {
                _service.setLastException(e);
                logger.error("EmailHandler.buildMessageBatch got this exception: "
                        + e.getClass().getName() + " with this message: "
                        + e.getMessage());
                e.printStackTrace();
            }
            if (linkType != null) {
                mb.msg.setLinkType(linkType);
            }
        }

        if (obj instanceof DSObject) {
            mb.msg.doMessageBody((DSObject)obj, tCommand, emitter, time, objSel, format,
                    abstractEligible);
        } else {
            mb.msg.doDelBody(triggerObjects, emitter, objSel, tCommand, time, format);
        }

        String ft = mb.msg.doFootnote(subHandle, format, session.isDeletedObject(subHandle));

        // now concatenate
        mb.body.append("\n");
        mb.body.append(mb.msg.getMessageBody(format));
        mb.body.append(ft);
        mb.count++;
        // The format of the latest entry wins. sendAllMails reads it only for external recipients,
        // while account holders are sent in their current account format.
        mb.format = format;

        // okay, do we send a message at that point?
        if (mb.count >= _service.getConfig().getMaxSummariesPerMessage()) {
            String subj = null;
            if (_period.equals("daily")) {
                subj = mb.msg.makeSubject(65536, tokens, false);
            } else {
                subj = mb.msg.makeSubject(131072, tokens, false);
            }

            // An HTML digest wraps the joined entries in a bare HTML page, and a text digest sends
            // them as they are. Both come from the subscription admin address and go to the single
            // address passed in.
            if (format) {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, "<HTML><HEAD></HEAD><BODY>"
                                + mb.body.toString() + "</BODY></HTML>",
                        "text/html;charset=UTF-8",
                        to, session);
                em.addJob(ei);
                // no email tracking needed for digest
            } else {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, mb.body.toString(), "text/plain;charset=UTF-8",
                        to, session);
                em.addJob(ei);
                // no email tracking needed for digest
            }
            if (logger.isTraceEnabled())
                logger.trace("EmailHandler: queueing job for user: " + to);
            // A count of 0 marks the batch as sent, so the next call starts a new body and
            // sendAllMails skips this batch until then.
            mb.count = 0; // reset and get ready for next batch
        }
    }

    /**
     * Digest state for one recipient. msg and body are null until the first entry, count is the
     * number of entries since the last send, and format is the format of the latest entry.
     */
    class MessageBatch {
        public EmailMessage msg;

        public int count;

        public StringBuilder body;

        public boolean format; // HTML format?
    }

    /**
     * Sends the unsent part of every digest. It needs the period constructor, since _userMsgMap is
     * created only there. Account holders with no or unparsable email, and batches with count 0,
     * are skipped, and HTML or text is chosen from the user's current email format. External
     * digests use the format stored in the batch and include the configured alternate To address.
     */
    public void sendAllMails() throws Exception {
        String[] tokens = { null, null, null, _service.getHttpHost(),
                _service.getHttpURL() };
        String subj = null;

        Set<DSUser> users = _userMsgMap.keySet();
        Iterator<DSUser> it = users.iterator();
        while (it.hasNext()) {
            DSUser us = it.next();
            String to = us.getEmail();
            if (to == null || to.equals("")) {
                logger.info("EmailHandler.sendAllMails - empty email addr for "
                        + us.getHandle());
                continue;
            }

            InternetAddress thisAddr = null;
            try {
                thisAddr = new InternetAddress(to, true); // strict check
                if (logger.isDebugEnabled())
                    logger.debug("EmailHandler.sendAllMails - sending summary for " + to);
            } catch (AddressException ae) {
                _service.setLastException(ae);
                logger.error("****EmailHandler.sendAllMails - illegal email address "
                        + to);
                continue;
            }
            boolean html = us.getEmailFormat();
            MessageBatch mb = _userMsgMap.get(us);
            if (mb.count == 0) {
                continue;
            }

            if (_period.equals("daily"))
                subj = mb.msg.makeSubject(65536, tokens, false);
            else
                subj = mb.msg.makeSubject(131072, tokens, false);

            if (html) {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, "<HTML><HEAD></HEAD><BODY>"
                                + mb.body.toString() + "</BODY></HTML>",
                        "text/html;charset=UTF-8",
                        new InternetAddress[] { thisAddr }, session);
                em.addJob(ei);
                // no email tracking needed for digest
            } else {
                EmailInformation ei = new EmailInformation(_service, _service
                        .getConfig().getSubscriptionAdminEmail(), // from
                        null, // no file attachment
                        new Date(), subj, mb.body.toString(), "text/plain;charset=UTF-8",
                        new InternetAddress[] { thisAddr }, session);
                em.addJob(ei);
            }
        }
        if (null != _externalUserMap) {
            Set<String> eUsers = _externalUserMap.keySet();
            Iterator<String> et = eUsers.iterator();
            while (et.hasNext()) {
                String to = et.next();
                InternetAddress thisAddr = null;
                try {
                    thisAddr = new InternetAddress(to, true); // strict check
                    if (logger.isDebugEnabled())
                        logger
                                .debug("EmailHandler.sendAllMails - sending summary for external addr "
                                        + to);
                } catch (AddressException ae) {
                    _service.setLastException(ae);
                    logger
                            .error("****EmailHandler.sendAllMails - illegal external email address "
                                    + to);
                    continue;
                }

                MessageBatch mb = _externalUserMap.get(to);
                if (mb.count == 0) {
                    continue;
                }

                if (_period.equals("daily"))
                    subj = mb.msg.makeSubject(65536, tokens, false);
                else
                    subj = mb.msg.makeSubject(131072, tokens, false);

                if (mb.format) {
                    EmailInformation ei = new EmailInformation(_service, _service
                            .getConfig().getSubscriptionAdminEmail(), // from
                            new InternetAddress[] { thisAddr }, new Date(), subj,
                            "<HTML><HEAD></HEAD><BODY>" + mb.body.toString()
                                    + "</BODY></HTML>", "text/html;charset=UTF-8",
                            getAlternateTo(), session);
                    em.addJob(ei);
                } else {
                    EmailInformation ei = new EmailInformation(_service, _service
                            .getConfig().getSubscriptionAdminEmail(), // from
                            new InternetAddress[] { thisAddr }, new Date(), subj, mb.body
                                    .toString(), "text/plain;charset=UTF-8",
                            getAlternateTo(), session);
                    em.addJob(ei);
                }
            }
        }
    }

    /**
     * Closes the admin session that every method in this class works through.
     */
    public void close() throws DSException {
        session.close();
    }

    /**
     * Returns, without storing it, the OR of DSEventObj.convertType for each token of t, split on
     * comma, space or tab. Null or empty input gives 0, meaning no event is skipped. For example,
     * "a, b" gives convertType("a") | convertType("b").
     */
    protected int setSkipTypes(String t) {
        int _skipTypes = 0;
        if (t == null || t.equals("")) {
            return _skipTypes;
        }
        StringTokenizer tkns = new StringTokenizer(t, ", \t");
        while (tkns.hasMoreTokens()) {
            _skipTypes |= DSEventObj.convertType(tkns.nextToken());
        }
        return _skipTypes;

    }

    // look up a configurable object through DSConnect
    private IConfigurable lookUp(String name) {
        // Looks up a configurable object by name through DSConnect; any exception is stored,
        // logged and turned into null.
        try {
            IConfigurable iconf = (IConfigurable)DSConnect.connect(name, ServiceLocator.CONFIG);
            return iconf;
        } catch (Exception e) {
            _service.setLastException(e);
            logger.error("EmailHandler.lookUp got this exception: "
                    + e.getClass().getName() + " with this message: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns true when the configured template property is non-null and non-empty. initTemplate
     * and sendTemplateMails both require this before using templates.
     */
    private boolean getTemplateProperty() {
        boolean tp = false;
        String _propTpl = _service.getConfig().getTemplateProperty();
        if (!(_propTpl == null || _propTpl.equals(""))) {
            tp = true;
        }
        return tp;
    }

}
