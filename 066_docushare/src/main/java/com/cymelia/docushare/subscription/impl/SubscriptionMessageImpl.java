/*
 * Builds and sends subscription notification e-mails for repository events. Callers fill the parts
 * array in stages: doFromField sets the sender, doSubject the subject, doMessageBody or doDelBody
 * the plain-text and HTML bodies, and doSendMail sends one finished subject and body to one
 * recipient over SMTP. doFootnote returns a footer string, and sendAdminMail sends a separate
 * notice about a subscription. Localized text comes from a MessageFileImpl chosen by locale and
 * loaded by setupMF whenever _mf is still null. HTML is assembled by small wrap helpers, with
 * values escaped by escapeHtml. The static b_restore flag, shared by every instance, trims body
 * content after a restore event until doSendMail or setRestore clears it.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSDeleteEvent;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.impl.NotifConstants;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.io.Serializable;
import java.nio.charset.UnsupportedCharsetException;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

// subscription e-mail message: builds subject, plain text and HTML bodies,
// footnotes, and sends the mail

public class SubscriptionMessageImpl implements Serializable {

    /**
     * Message pieces indexed by the FROM, SUBJ, BODY, HTML_BODY, FOOT and HTML_FOOT constants; the
     * constructor allocates NUM slots, and each stays null until a do* method or setPart fills it.
     */
    private String parts[];
    /**
     * Action codes for wrapHREF: act_vprop links to the property page, act_view links to the
     * reference URL and act_img emits an image tag; wrapHREF throws for any code that has no case
     * there.
     */
    private final int act_vprop = 0;
    private final int act_get = 1;
    private final int act_view = 2;
    private final int act_img = 3;

    /**
     * Length of the parts array, so every index passed to setPart or getPart must lie in 0..7.
     */
    public static final int NUM = 8;

    /**
     * Slot indices: doFromField writes FROM, doSubject writes SUBJ, and doMessageBody and
     * doDelBody write BODY and HTML_BODY; no method here writes FOOT or HTML_FOOT directly, though
     * callers can through setPart.
     */
    public static final int FROM = 0;
    public static final int SUBJ = 1;
    public static final int BODY = 2;
    public static final int HTML_BODY = 3;
    public static final int FOOT = 6;
    public static final int HTML_FOOT = 7;
    /**
     * Static, so setting it on one instance changes the body layout for all of them; doMessageBody
     * sets it on a restore event, and doSendMail and setRestore clear it.
     */
    private static boolean b_restore = false;
    /**
     * One logger shared by all instances; the constructor and setLogger both change its level for
     * everyone.
     */
    private static Logger _dscLog = Logger
            .getLogger(SubscriptionConstants.ds_pkg);
    /**
     * Prefix concatenated in front of every generated link and icon URL.
     */
    private static final String _pfix = "";
    /**
     * Marker text inserted into debug log lines only.
     */
    private static final String _arfix = "";
    /**
     * Locale used to pick the message file; the constructor builds it from its string argument,
     * and setupMF substitutes the service session locale when it is null.
     */
    private Locale _locale = null;
    /**
     * Loaded lazily: most methods check for null and call setupMF before the first message lookup.
     * If no message file exists for the locale it stays null and the next check retries.
     */
    private MessageFileImpl _mf = null;

    /**
     * Passed as the last token to both the subject and the intro templates.
     */
    private String linkType = "";
    /**
     * Host part handed to the SubscriptionConstants URL builders for every link; setDomain leaves
     * it unchanged on an empty argument.
     */
    private String domain = "";

    /**
     * Returns the template stored under key, or defVal when the map has no entry or maps the key
     * to null.
     */
    private String getFormattedString(Map templates, String key, String defVal) {
        String val = (String) templates.get(key);
        return val == null ? defVal : val;
    }

    public void setDomain(String d) {
        // An empty string keeps the previous domain, and a null argument throws
        // NullPointerException here.
        if (d.length() > 0) {
            this.domain = d;
        }
    }

    public String getMsgDomain() {
        return this.domain;
    }

    public void setLParts(String[] lparts) {
        // Expects the three-element shape produced by getLParts: element 0, the locale, is
        // ignored, element 1 becomes the text body and element 2 the HTML body.
        this.parts[BODY] = lparts[1];
        this.parts[HTML_BODY] = lparts[2];
    }

    void setLinkType(String t) {
        this.linkType = t;
    }

    String getLinkType(String t) {
        return this.linkType;
    }

    public String[] getLParts() {
        // Packs the locale string (empty when no locale is set) with both bodies so setLParts can
        // restore the bodies later; the locale is not restored by that call.
        return new String[] { (_locale == null ? "" : _locale.toString()),
                parts[BODY], parts[HTML_BODY] };
    }

    public void setPart(String part, int mode) {
        // No bounds check, so a mode outside 0..7 throws ArrayIndexOutOfBoundsException.
        this.parts[mode] = part;
    }

    public String getPart(int mode) {
        return this.parts[mode];
    }

    /**
     * Icon URL for the handle: the prefix plus the image name SubscriptionConstants derives from
     * the handle.
     */
    private String getIconURL(DSHandle handle) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("***>getIconURL() : " + _arfix + "icon.URLInfo[0] "
                    + _pfix + SubscriptionConstants.getImageName(handle));
        }
        return _pfix + SubscriptionConstants.getImageName(handle);
    }

    public String doFromField(String email) {
        // The stored sender is read later by doSendMail and sendAdminMail, which fall back to
        // SubscriptionConstants.fromEmail while this slot is null.
        this.parts[0] = email;
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("doFromField(): FROM: " + this.parts[0]);
        }
        return this.parts[0];
    }

    /**
     * Comma-separated plain titles of the object's parents, e.g. parents titled "Reports" and
     * "2024" give "Reports, 2024".
     */
    String getTitles(DSObject obj) {
        try {
            DSObjectIterator it = SubscriptionUtil.getParents(obj,
                    new DSSelectSet("title"));
            return iterator2String(it, false);
        } catch (DSException e) {
            _dscLog.error("getTitles()" + obj.getHandle().toString()
                    + ", caught " + e.toString());

            // On failure the error description is returned instead of titles, so it ends up in the
            // subject line that doSubject builds from it.
            return "getTitles(): obj = " + obj.getHandle() + ", caught "
                    + e.toString();
        }
    }

    public String doSubject(DSHandle handle, int etype, String site,
            String title, String domain) throws DSException {
        // Localized class label from getClassName, so the user/group test below compares the
        // label, not the raw class name.
        String classname = getClassName(handle);
        // Template tokens in order: class label, title, handle, site, HTTP URL for the domain and
        // link type; the subject templates receive them in these positions.
        String tokens[] = new String[] { classname, title,
                handle.toString(), site,
                SubscriptionConstants.getHttpURL(domain), this.linkType };
        this.parts[1] = makeSubject(etype, tokens, classname.equals("User")
                || classname.equals("Group"));
        return this.parts[1];
    }

    /**
     * The title token here is the joined parent titles from getTitles, not the object's own title.
     */
    public String doSubject(DSObject obj, int etype, String site, String domain)
            throws DSException {
        return doSubject(obj.getHandle(), etype, site, getTitles(obj), domain);
    }

    // setup locale
    void setLocale(Locale lc) {
        _locale = lc;
    }

    /**
     * Resolves the message file for _locale, defaulting _locale to the service session locale
     * first; a missing file is only logged, leaving _mf null.
     */
    private void setupMF() throws DSException {
        // fall back to the session's locale
        if (_locale == null) {
            _locale = SubscriptionSVC.sess_locale;
        }

        _mf = SubscriptionSVC.getMessageFile(_locale.toString());

        if (_mf == null) {
            _dscLog
                    .error("setupMF() fail to find messagefile of locale=" + _locale.toString());
        } else if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("setupMF() find messagefile of locale="
                    + _locale.toString() + ",mf._locale=" + _mf.getLocale().toString());
        }
    }

    // subject line for the event type
    public String makeSubject(int etype, String tokens[], boolean usrgrp)
            throws DSException {
        // Stays empty for any event code without a case, so unknown events produce an empty
        // subject.
        String sstr = "";

        // Loads the message file first, because every branch below reads _mf.
        if (_mf == null) {
            setupMF();
        }

        // Created, deleted, restored and expunged events use separate message keys when the
        // subject is a user or group; the other events share one key.
        switch (etype) {
        case DSEventObj.OBJECT_CREATED:
            if (usrgrp) {
                sstr = _mf.getMessage("subject.text.usergroup_created", tokens);
            } else {
                sstr = _mf.getMessage("subject.text.obj_created", tokens);
            }
            break;
        case DSEventObj.OBJECT_OWNER_CHANGED:
            sstr = _mf.getMessage("subject.text.owner_changed", tokens);
            break;
        case DSEventObj.OBJECT_ACL_CHANGED:
            sstr = _mf.getMessage("subject.text.acl_changed", tokens);
            break;
        case DSEventObj.OBJECT_PROP_CHANGED:
            sstr = _mf.getMessage("subject.text.prop_changed", tokens);
            break;
        case DSEventObj.OBJECT_DELETED:
            if (usrgrp) {
                sstr = _mf.getMessage("subject.text.usergroup_deleted", tokens);
            } else {
                sstr = _mf.getMessage("subject.text.obj_deleted", tokens);
            }
            break;
        case DSEventObj.OBJECT_RESTORED:
            if (usrgrp) {
                sstr = _mf
                        .getMessage("subject.text.usergroup_restored", tokens);
            } else {
                sstr = _mf.getMessage("subject.text.obj_restored", tokens);
            }
            break;
        case DSEventObj.OBJECT_EXPUNGED:
            if (usrgrp) {
                sstr = _mf
                        .getMessage("subject.text.usergroup_expunged", tokens);
            } else {
                sstr = _mf.getMessage("subject.text.obj_expunged", tokens);
            }
            break;
        // Codes from here on are matched by literal value, each selecting the message key on its
        // own branch.
        case 512:
            sstr = _mf.getMessage("subject.text.doc_locked", tokens);
            break;
        case 1024:
            sstr = _mf.getMessage("subject.text.doc_unlocked", tokens);
            break;
        case 2048:
            sstr = _mf.getMessage("subject.text.link_changed", tokens);
            break;
        case 4096:
            sstr = _mf.getMessage("subject.text.class_changed", tokens);
            break;
        case 8192:
            sstr = _mf.getMessage("subject.text.label_changed", tokens);
            break;
        case 32768:
            sstr = _mf.getMessage("subject.text.config_changed", tokens);
            break;
        case 65536:
            sstr = _mf.getMessage("subject.text.dailysummary", tokens);
            break;
        case 131072:
            sstr = _mf.getMessage("subject.text.weeklysummary", tokens);
            break;
        case 262144:
            sstr = _mf.getMessage("subject.text.doc_published", tokens);
            break;
        case 33554432:
            sstr = _mf.getMessage("subject.text.custom_act", tokens);
            break;
        default:
        }

        return sstr;
    }

    // string value of a deleted object's property
    private String createDLine(DSDeletedObjectEventInfo obj, String key) {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("createDLine() : " + _arfix + "key=" + key);
        }

        Object tmp = obj.getPropValue(key); // by DSDeleteObjectEventInfo

        return (tmp == null ? null : tmp.toString());

    }

    private String createPropVal(String label, String value) {
        // A null value yields an empty string, which makes createBodyText drop the whole line; an
        // empty but non-null value still produces a line. Example: label "Title" with value "Plan"
        // gives the propvalpair message with tokens {"Title","Plan"} plus a newline.
        String tokens[] = { label, value };
        return (value == null ? "" : _mf.getMessage("body.text.propvalpair",
                tokens)
                + "\n");
    }

    // tab-indented heading/value line
    private String createLine(Object obj, String key, String heading)
            throws DSException {
        Object tmp = null;
        if (obj instanceof String) {
            tmp = obj;
        } else if (obj instanceof DSObject) {
            tmp = ((DSObject) obj).get(key);
        }
        if (tmp == null) {
            return ("");
        }

        if (tmp instanceof Date) {
            tmp = _mf.getSDF().format((Date) tmp);
        }

        return ("\t" + heading + ": \t" + tmp + "\n");
    }

    // encodes plain text for inclusion in an HTML body
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        // Initial capacity is the input length, which the output reaches only when nothing needs
        // escaping.
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\'':
                sb.append("&#39;");
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Element-wise escape into a new array of the same length; null elements stay null.
     */
    private static String[] escapeHtml(String[] vals) {
        String[] out = new String[vals.length];
        for (int i = 0; i < vals.length; i++) {
            out[i] = escapeHtml(vals[i]);
        }
        return out;
    }

    /**
     * Maps null, and any value whose string form is literally "null", to an empty string.
     */
    private static String getNonNull(Object o) {
        return (((o != null) && (!o.toString().equals("null"))) ? o.toString()
                : "");
    }

    // values of the given properties, properties that fail to load are left null
    private String[] getPropValue(DSObject obj, String[] props) {
        // Values line up with props by index, so template placeholder {i} receives vals[i]; an
        // element left null by a failed get is rendered as "null" by MessageFormat.
        String[] vals = new String[props.length];

        for (int i = 0; i < props.length; i++) {
            try {
                // The caught exception is dropped, so one unreadable property does not stop the
                // others.
                vals[i] = getNonNull(obj.get(props[i]));
            } catch (DSException de) {
            }
        }

        return vals;
    }

    private String[] getDelPropValue(DSDeletedObjectEventInfo obj,
            DSSelectSet sel) throws DSException {
        // Property order comes from the select set, and getNonNull keeps every element non-null.
        String[] props = sel.toArray();
        String[] vals = new String[props.length];

        for (int i = 0; i < props.length; i++) {
            vals[i] = getNonNull(obj.getPropValue(props[i]));
        }

        return vals;
    }

    // water the obj.prop into formatted buffer
    private String createFormattedText(String[] vals) throws DSException {
        // Fills the configured text template positionally, e.g. a template "{0} by {1}" with vals
        // {"Plan","ann"} gives "Plan by ann"; MessageFormat's quoting rules apply to the template
        // text.
        return MessageFormat.format(SubscriptionConstants.getBodyTemplate(),
                vals);
    }

    // water the obj.prop into formatted buffer
    private String createFormattedHtml(String[] vals) {
        // Only the values are escaped; the HTML template is inserted as configured.
        return MessageFormat.format(SubscriptionConstants.getHtmlBodyTemplate(),
                escapeHtml(vals));
    }

    // water the obj.prop into formatted buffer
    private String createFormattedDelText(DSDeletedObjectEventInfo obj,
            boolean basic, Set basAcc, DSSelectSet objSel) throws DSException {

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("createFormattedDelText.getDelPropValue("
                    + obj.getHandle() + ")");
        }
        // Values come from the deleted-object info in objSel order; the basic and basAcc arguments
        // are not read here.
        String[] vals = getDelPropValue(obj, objSel);

        return MessageFormat.format(SubscriptionConstants.getBodyTemplate(),
                vals);
    }

    // water the obj.prop into formatted html buffer

    private String createFormattedDelHtml(DSDeletedObjectEventInfo obj,
            DSSelectSet objSel) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("createFormattedDelHtml.getDelPropValue("
                    + obj.getHandle() + ")");
        }
        // Escaped before formatting so property text cannot inject markup into the HTML template.
        String[] vals = escapeHtml(getDelPropValue(obj, objSel));

        return MessageFormat.format(
                SubscriptionConstants.getHtmlBodyTemplate(), vals);
    }

    // localized property label, falls back to the property name
    private String _getPropLabel(DSObject obj, String prop) {

        try {
            if (_mf == null) {
                setupMF();
            }

            DSClass dsc = obj.getDSClass();
            // Requires _mf to be loaded, since its locale selects the label language.
            return (dsc.getPropLabel(
                    dsc.getPropDesc(prop).getFullName(), _mf.getLocale()));
        }
        catch (NullPointerException ne) {
            // retry on the preferred version of a document
            try {
                // Revision comments live on versions, so for a document the lookup is retried once
                // against its preferred version; any failure of that retry falls through to the
                // raw name.
                if (prop.equals("revision_comments")
                        && obj.isTypeOf("Document")) {
                    return (_getPropLabel(((DSDocument) obj)
                            .getPreferredVersion(DSSelectSet.NO_PROPERTIES),
                            prop));
                }
            } catch (Exception re) {
            }

            // Missing labels for revision_comments and abstract are expected often enough that
            // they are not logged.
            if (_dscLog.isDebugEnabled()
                    && !prop.equals("revision_comments")
                    && !prop.equals("abstract")) {
                _dscLog.debug("_getPropLabel(nexp): prop=" + prop
                        + " may not get inited yet, caught " + ne.toString());
            }
        } catch (DSException e) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("_getPropLabel(dexp): prop=" + prop
                        + " may not get inited yet, caught " + e.toString());
            }
        }

        // Reached only after a failed lookup; the raw property name then serves as the label.
        return prop;
    }

    // make the plain text message
    private String createBodyText(DSObject obj1, DSSelectSet objSel)
            throws DSException {

        // Plain-text body: one label/value line per property of the entry object. In restore mode
        // only URL, title, owner, handle and creation date remain.
        if (_mf == null) {
            setupMF();
        }

        // Only these user properties are loaded for the owner, which is enough for getUserName
        // below.
        DSSelectSet usel = new DSSelectSet("email,domain,username,first_name,last_name");

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("locale is " + _mf.getLocale());
        }

        // Versions and renditions are reported as their document, so every line below describes
        // the document.
        DSObject obj = getEntryObject(obj1);

        String l_url = createPropVal(_mf.getMessage("prop.label.url"),
                getHandleURL(obj));
        String l_handle = createPropVal(_mf.getMessage("prop.label.handle"), obj.getHandle().toString());
        String l_title = createPropVal(_getPropLabel(obj, "title"), obj
                .getTitle());
        String l_crtdate = createPropVal(_getPropLabel(obj, "create_date"),
                _mf.getSDF().format((obj.getCreateDate())));
        // The owner is cast to DSUser, so an owner of another class throws ClassCastException.
        String l_owner = createPropVal(_mf.getMessage("prop.label.owner"),
                ((DSUser) obj.getOwner(usel)).getUserName());
        String l_sum = (b_restore ? "" : createPropVal(_getPropLabel(obj,
                "summary"), obj.getSummary()));
        String l_descr = (b_restore ? "" : createPropVal(_getPropLabel(obj,
                "description"), obj.getDescription()));

        // The abstract line appears only when the service's _abstract switch is on and the body is
        // not in restore mode.
        String l_abstract = (b_restore ? "" : (SubscriptionSVC._abstract ? createPropVal(_getPropLabel(
                obj, "abstract"), (String) obj.get("abstract")) : ""));
        // getPropVal supplies the document's preferred-version comments when the document itself
        // has none.
        String l_vercom = (b_restore ? "" : createPropVal(_getPropLabel(obj,
                "revision_comments"), getPropVal(obj, "revision_comments"))); 

        DSObjectIterator it = null;
        // Parent titles are fetched as plain text because this body is not HTML.
        it = SubscriptionUtil.getParents(obj, new DSSelectSet("title"));
        String str = (b_restore ? "" : iterator2String(it, false));
        String l_appears = (b_restore ? "" : createPropVal(_mf
                .getMessage("prop.label.appearsin"), str));

        // Adds one line per selected property not already shown above.
        String usrdef = (b_restore ? "" : doDefinedProps(obj, objSel));

        // Output order differs from the order computed above: URL, title, summary, description,
        // abstract, revision comments, appears-in, owner, handle, creation date, then the extra
        // properties.
        String args[] = { l_url, l_title, l_sum, l_descr, l_abstract, l_vercom,
                l_appears, l_owner, l_handle, l_crtdate, usrdef };

        String s = "";

        for (int i = 0; i < args.length; i++) {
            // Empty pieces are skipped, which is how createPropVal's empty result for a null value
            // removes a line.
            if ((args[i] != null) && (args[i].length() > 0)) {
                s += args[i];
            }
        }

        // The trailing blank line separates the body from whatever the caller appends next.
        return s + "\n\n";
    }

    // short date time for HTML table
    private String getShortDateVal(Object obj, String key) throws DSException {
        Object tmp = "";

        if (obj instanceof DSDeletedObjectEventInfo) {
            if (((DSDeletedObjectEventInfo) obj).containsProperty(key)) {
                tmp = ((DSDeletedObjectEventInfo) obj).getPropValue(key);
            }
        } else if (obj instanceof DSObject) {
            tmp = ((DSObject) obj).get(key);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(key + " is:\t >" + getNonNull(tmp) + "<");
            }
        }

        if (tmp instanceof Date) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("create_short_date is:\t" + getNonNull(tmp));
            }

            // _mf must already be loaded; this method does not call setupMF.
            return _mf.getSDSF().format((Date) tmp);
        }

        return getNonNull(tmp);
    }

    // get property value with localized format
    private String getPropVal(Object obj, String key) throws DSException {

        if (_mf == null) {
            setupMF();
        }

        Object tmp = "";

        // Deleted-object info is read only for properties it reports containing; otherwise the
        // result stays empty.
        if (obj instanceof DSDeletedObjectEventInfo) {
            if (((DSDeletedObjectEventInfo) obj).containsProperty(key)) {
                tmp = ((DSDeletedObjectEventInfo) obj).getPropValue(key);
            }
        } else if (obj instanceof DSObject) {
            tmp = ((DSObject) obj).get(key);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(key + " is:\t >" + getNonNull(tmp) + "<");
            }

            // A document without its own revision comments takes them from its preferred version;
            // any failure there leaves the value null, which returns "".
            if ((tmp == null) && key.equals("revision_comments")
                    && ((DSObject) obj).isTypeOf("Document")) {
                // take the revision comments from the preferred version
                try {
                    tmp = ((DSDocument) obj).getPreferredVersion(
                            DSSelectSet.NO_PROPERTIES).getRevisionComments();
                } catch (Exception e) {
                }
            }
        }

        if (tmp instanceof Date) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("create_date is:\t" + getNonNull(tmp));
            }

            return (_mf.getSDF().format((Date) tmp));
        }

        if (tmp == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog
                        .debug("--->propety not found=" + key + " in "
                                + obj.getClass().getName());
            }

            return "";
        }

        if (tmp.toString().equals("null")) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->propety retun 'null' on >" + key + "< in "
                        + obj.getClass().getName());
            }

            return "";
        }

        return (tmp.toString());
    }

    /**
     * Defaults to HTML output, making each parent a link.
     */
    private String iterator2String(DSObjectIterator it) {
        return (iterator2String(it, true));
    }

    /**
     * Joins parent titles with ", "; in HTML mode each becomes a view link with an escaped title.
     * An item that throws is logged and skipped, and a failure of the iterator itself ends the
     * loop and returns what was collected.
     */
    private String iterator2String(DSObjectIterator it, boolean html) {
        String str = "";

        try {
            while (it.hasNext()) {
                try {
                    DSObject p = (DSObject) it.nextObject();

                    // The separator goes before every item except the first, so "A" and "B" become
                    // "A, B".
                    if (str.length() > 0) {
                        str = str + ", ";
                    }

                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug("--->iterator2String() p=" + p.toString());
                    }

                    if (html) {
                        str += wrapHREF(p.getHandle(), escapeHtml(p.getTitle()),
                                act_view);
                    } else {
                        // Plain titles are not escaped; this form feeds the text body and the
                        // subject.
                        str += (String) p.getTitle();
                    }
                }
                catch (DSException e) {
                    _dscLog.error("iterator2String(inner): caught "
                            + e.toString());
                }
            }
        } catch (DSException de) {
            _dscLog.error("iterator2String(outer): caught " + de.toString());
        }

        return str;
    }

    // versions and renditions are resolved to their document
    private DSObject getEntryObject(DSObject obj) throws DSException {
        try {
            if (obj.isTypeOf("Version")) {
                return (((DSVersion) obj)
                        .getDocument(DSSelectSet.NO_PROPERTIES));
            } else if (obj.isTypeOf("Rendition")) {
                return (((DSRendition) obj)
                        .getVersion(DSSelectSet.NO_PROPERTIES)
                        .getDocument(DSSelectSet.NO_PROPERTIES));
            } else {
                return obj;
            }
        } catch (NullPointerException nexp) {
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace("getEntryObject(" + obj.getHandle()
                        + ") caught " + nexp.toString());
            }

            return obj;
        }
    }

    // make the HTML messae body
    private String createBodyHTML(DSObject obj1, DSSelectSet sel)
            throws DSException {

        String tmp = "";

        if (_mf == null) {
            setupMF();
        }

        DSObject obj = getEntryObject(obj1);

        DSSelectSet usel = new DSSelectSet("email,domain,username,first_name,last_name");

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->createBodyHTML(): obj=" + obj.toString());
        }

        String s = beginTABLE("TOP");

        // act_img yields an IMG tag; the empty text argument is not used for images.
        tmp = wrapHREF(obj.getHandle(), "", act_img)
                + endLine();
        s = s + wrapTD(tmp, "CENTER"); // icon

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->createBodyHTML.title()" + "h=" + obj.getHandle()
                    + ",title=" + obj.getTitle() + ",fn="
                    + (String) obj.get("original_file_name"));
        }

        // The title links to the object's reference URL and is escaped before it goes into the
        // anchor.
        tmp = wrapGetHREF(obj, escapeHtml(obj.getTitle()),
                (String) obj.get("original_file_name"))
                + endLine();

        String l_title = wrapFontSize(tmp, -1);

        // Restore mode stops after the title and skips summary, description, parents, abstract,
        // comments and extra properties.
        if (b_restore) {
            tmp = l_title;
        } else {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.summary()");
            }

            // getPropVal never returns null, so these lines are wrapped even when the property is
            // empty.
            String l_sum = escapeHtml(getPropVal(obj, "summary"));

            if (l_sum != null) {
                l_sum = wrapFontSize(l_sum, -1) + endLine();
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.description()");
            }

            String l_descr = escapeHtml(getPropVal(obj, "description"));

            if (l_descr != null) {
                l_descr = wrapFontSize(l_descr, -1) + endLine();
            }

            // get parents
            DSObjectIterator it = SubscriptionUtil.getParents(obj, new DSSelectSet("title"));

            // HTML mode turns each parent into a link.
            tmp = iterator2String(it, true);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.appearsIn() ");
            }

            tmp = wrapFontStyle(_mf.getMessage("prop.label.appearsin") + ": ",
                    "I")
                    + blanks() + tmp;

            String l_appears = wrapFontSize(tmp, -1) + endLine();

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.abstract() ");
            }

            // Read only when the service's _abstract switch is on; otherwise the length test below
            // skips the list.
            String l_abstract = (SubscriptionSVC._abstract ? getPropVal(obj, "abstract") : "");

            // Splits the abstract on periods into list items; StringTokenizer drops the periods
            // and any empty pieces. Example: "One. Two." gives items "One" and " Two".
            if (l_abstract.length() > 0) {
                // one list item per sentence
                StringTokenizer tkn = new StringTokenizer(l_abstract, ".");
                int ii = 0;
                tmp = "";

                while (tkn.hasMoreTokens()) {
                    String ttmp = (String) tkn.nextToken();
                    tmp += wrapItem(escapeHtml(ttmp));
                }

                // The list heading uses the localized label and is itself unescaped.
                l_abstract = wrapLIST(tmp, _getPropLabel(obj, "abstract")
                        + " : ")
                        + endLine();
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.revision_comments() ");
            }

            // Uses the preferred-version fallback in getPropVal for documents.
            String l_vercom = getPropVal(obj, "revision_comments");

            if (l_vercom.length() > 0) {
                tmp = wrapFontStyle(_getPropLabel(obj, "revision_comments")
                        + ": ", "I")
                        + blanks() + escapeHtml(l_vercom);
                l_vercom = wrapFontSize(tmp, -1);
            }

            tmp = "";

            // user defined
            String[] props = sel.toArray();

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.UserDefinedProperties()");
            }

            // Properties already rendered above are skipped; each remaining one shows its raw name
            // in italics and its escaped value, with String.valueOf printing a missing value as
            // "null".
            for (int i = 0; i < props.length; i++) {
                if (props[i].equals("title")) {
                    continue;
                } else if (props[i].equals("description")) {
                    continue;
                } else if (props[i].equals("summary")) {
                    continue;
                } else if (props[i].equals("description")) {
                    continue;
                }
                else if (props[i].equals("revision_comments")) {
                    continue;
                } else if (props[i].equals("create_date")) {
                    continue;
                } else if (props[i].equals("original_file_name")) {
                    continue;
                } else if (props[i].equals("abstract")) {
                    continue;
                }
                tmp += wrapFontSize(wrapFontStyle(props[i], "I") + blanks()
                        + escapeHtml(String.valueOf(obj.get(props[i]))), -1)
                        + endLine();
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->createBodyHTML.final()");
            }

            String usrdef = tmp;

            tmp = "";

            String args[] = { l_title, l_sum, l_descr, l_appears, l_abstract,
                    l_vercom, usrdef };

            // Empty pieces are skipped so missing sections add no markup.
            for (int i = 0; i < args.length; i++) {
                if ((args[i] != null) && (args[i].length() > 0)) {
                    tmp += args[i];
                }
            }
        }

        // wrapTD with a null alignment also wraps the data in a smaller font.
        s = s + wrapTD(tmp, null); // Data

        // The owner is loaded with usel so its username is available for the link text.
        DSUser owner = ((DSUser) obj.getOwner(usel));

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->createBodyHTML.username() ");
        }

        tmp = getPropVal(owner, "username");

        // This keeps the owner link text from being empty.
        if (tmp.length() < 1) { // fall back to the handle
            tmp = owner.getHandle().toString();
        }

        // Links to the owner's view page with the escaped name as text.
        tmp = wrapHREF(owner.getHandle(), escapeHtml(tmp),
                act_view);
        tmp = wrapFontSize(tmp, -1);

        String l_owner = wrapTD(tmp, null);
        s = s + l_owner; // owner

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->createBodyHTML.create_short_date()");
        }

        tmp = getShortDateVal(obj, "create_date");

        // Replaces a missing creation date with the localized placeholder message.
        if (tmp.length() < 1) {
            tmp = _mf.getMessage("intro.text.date_short_format");
        }

        tmp = wrapFontSize(tmp, -1);

        String l_crtdate = wrapTD(tmp, null);
        s = s + l_crtdate; // date

        // The last cell links to the object's property page with a localized tag as text.
        tmp = wrapHREF(obj.getHandle(), _mf.getMessage("prop.label.propsTag"),
                act_vprop);
        tmp = wrapFontSize(tmp, -1);

        String l_handle = wrapTD(tmp, null);
        s = s + l_handle; // handle

        s = s + endTABLE();

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->createBodyHTML(): done");
        }

        // The trailing break separates the table from the footer the caller appends.
        return s + endLine();
    }

    /**
     * Renders the selected properties not shown elsewhere as tab-indented "name: value" lines,
     * using the raw property name as heading.
     */
    private String doDefinedProps(DSObject obj, DSSelectSet objSel)
            throws DSException {
        String s = "";

        String props[] = objSel.toArray();

        for (int i = 0; i < props.length; i++) {
            if (props[i].equals("title")) {
                continue;
            } else if (props[i].equals("description")) {
                continue;
            } else if (props[i].equals("summary")) {
                continue;
            } else if (props[i].equals("description")) {
                continue;
            }
            else if (props[i].equals("revision_comments")) {
                continue;
            } else if (props[i].equals("create_date")) {
                continue;
            } else if (props[i].equals("original_file_name")) {
                continue;
            } else if (props[i].equals("abstract")) {
                continue;
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->doDefinedProps(): props=" + props[i]);
            }

            s += createLine(obj, props[i], props[i]);
        }

        return s;
    }

    /**
     * Deleted-object variant: it passes the stored value itself to createLine, which handles
     * String values; other value types produce no line there.
     */
    private String doDefinedProps(DSDeletedObjectEventInfo obj, String props[])
            throws DSException {
        String s = "";

        for (int i = 0; i < props.length; i++) {
            if (props[i].equals("title")) {
                continue;
            } else if (props[i].equals("description")) {
                continue;
            } else if (props[i].equals("summary")) {
                continue;
            } else if (props[i].equals("description")) {
                continue;
            }
            else if (props[i].equals("revision_comments")) {
                continue;
            } else if (props[i].equals("create_date")) {
                continue;
            } else if (props[i].equals("original_file_name")) {
                continue;
            } else if (props[i].equals("abstract")) {
                continue;
            }

            s += createLine(obj.getPropValue(props[i]), props[i],
                    props[i]);
        }

        return s;
    }

    /**
     * Returns whichever body doMessageBody or doDelBody stored, or null if neither has run.
     */
    public String getMessageBody(boolean html) {
        return ((html) ? this.parts[SubscriptionMessageImpl.HTML_BODY]
                : this.parts[SubscriptionMessageImpl.BODY]);
    }

    // builds the text and HTML bodies, from the configured templates if any
    public void doMessageBody(DSObject obj, int etype, String emitter,
            long time, DSSelectSet sel) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->doMessageBody.doEventIntro() ");
        }

        // Gen Text format body
        try {
            // The intro is computed before the flag is set below, so the restore event keeps its
            // own intro, while later messages built during restore mode get none.
            String s = (b_restore ? "" : doEventIntro(etype, emitter,
                    getClassName(obj), new Date(time)));

            // Switches every instance into restore mode until doSendMail or setRestore clears it.
            if (etype == DSEventObj.OBJECT_RESTORED) {
                b_restore = true;
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->doMessageBody.doMessageBody() intro=>" + s
                        + "<");
            }

            // Loads the object's properties before any of them are read for the bodies.
            obj.load();

            // Only the built-in layout includes the event intro; the template path renders the
            // configured properties alone.
            if ((SubscriptionConstants.getBodyTemplate().length() == 0)
                    || (SubscriptionConstants.getObjProps() == null)) {
                this.parts[SubscriptionMessageImpl.BODY] = "\n" + s
                        + createBodyText(obj, sel);
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(" textTpl="
                            + SubscriptionConstants.getBodyTemplate()
                            + "\n\tObjProps="
                            + SubscriptionConstants.getObjectProps()
                            + ",size=" + SubscriptionConstants.getObjProps().length);
                }

                this.parts[SubscriptionMessageImpl.BODY] = createFormattedText(getPropValue(
                        obj, SubscriptionConstants.getObjProps()));
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->doMessageBody.createBodyHTML(read): " + "HTML="
                        + SubscriptionConstants.getHtmlBodyTemplate());
            }

            // Gen HTML format body
            if ((SubscriptionConstants.getHtmlBodyTemplate().length() == 0)
                    || (SubscriptionConstants.getObjProps() == null)) {
                // The intro goes into a paragraph ahead of the table, escaped because it is plain
                // text.
                this.parts[SubscriptionMessageImpl.HTML_BODY] = wrapPBlock(escapeHtml(s))
                        + createBodyHTML(obj, sel);
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug(" htmlTpl="
                            + SubscriptionConstants.getHtmlBodyTemplate()
                            + "\n\tObjProps="
                            + SubscriptionConstants.getObjectProps()
                            + ",size=" + SubscriptionConstants.getObjProps().length);
                }

                // The same configured property list feeds the HTML template, with values escaped
                // in createFormattedHtml.
                this.parts[SubscriptionMessageImpl.HTML_BODY] = createFormattedHtml(getPropValue(
                        obj, SubscriptionConstants.getObjProps()));
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->doMessageBody(BODY): \n"
                        + (SubscriptionSVC._printBody ? this.parts[SubscriptionMessageImpl.BODY]
                                : " body=\t+++HIDDEN TEXT(printMessageBody=false)+++"));
            }
        } catch (DSException e) {
            // Rethrown after printing, so BODY may already hold new text while HTML_BODY still
            // holds the previous value.
            e.printStackTrace();
            throw e;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog
                    .debug("--->doMessageBody(HTML_BODY): \n"
                            + (SubscriptionSVC._printBody ? this.parts[SubscriptionMessageImpl.HTML_BODY]
                                    : " htmlBody=\t+++HIDDEN TEXT(printMessageBody=false)+++"));
        }
    }

    /**
     * Debug listing of a deleted object's stored properties; nothing is logged unless debug is
     * enabled.
     */
    private void listProps(DSDeletedObjectEventInfo obj, String hdr) {
        String props[] = obj.getPropNames();

        if (props == null) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug(hdr + "- props is null");
            }

            return;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug(hdr + "- props is not null.sz=" + props.length);
        }

        for (int i = 0; i < props.length; i++) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("props." + props[i] + " = "
                        + (String) obj.getPropValue(props[i]));
            }
        }
    }

    // make del message body in plain text and HTML format
    void doDelBody(DSDeletedObjectEventInfo obj, DSDeleteEvent event,
            String emitter, DSSelectSet sel) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->doDelBody.doEventIntro() ");
        }

        // Type and time come from the event, not from the deleted-object info passed in.
        long time = event.getTimestamp();
        int etype = event.getType();

        if (_mf == null) {
            setupMF();
        }

        // The class label comes from the handle because the object itself no longer exists.
        String s = doEventIntro(etype, emitter, getClassName(obj.getHandle()),
                new Date(time));

        // Gen Text format body
        this.parts[SubscriptionMessageImpl.BODY] = "\n" + s;
        // Starts the HTML body with the escaped intro in a paragraph; the object sections are
        // appended after it.
        this.parts[SubscriptionMessageImpl.HTML_BODY] = wrapPBlock(escapeHtml(s));

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->doDelBody.doDelBody(read) intro=>" + s + "<");
        }

        // Every object deleted by the event is listed, not only obj.
        DSDeletedObjectEventInfo[] objs = event.getDeleteObjectInfo();

        if (_dscLog.isDebugEnabled()) {
            SubscriptionUtil.listArray(obj.getACL(), _mf
                    .getMessage("prop.label.aclsTag"));// AccessControlList
        }

        // Gen Text format body
        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doDelBody(txt) ...");
            }

            // Appended to the intro already stored in BODY.
            this.parts[SubscriptionMessageImpl.BODY] += createDelBody(objs,
                    sel);
        } catch (Exception e) {
            _dscLog.info("doDelBody(txt) caught " + e.toString());
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->doDelBody.createDelBodyHtml(read) ");
        }

        // Gen HTML format body
        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doDelBody(html) ...");
            }

            this.parts[SubscriptionMessageImpl.HTML_BODY] += createDelBodyHtml(
                    objs, sel);
        } catch (Exception e) {
            _dscLog.info("doDelBody(html) caught " + e.toString());
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("--->doDelBody(HTML_BODY): \n"
                    + (SubscriptionSVC._printBody ? this.parts[SubscriptionMessageImpl.HTML_BODY]
                            : " delBody=\t+++HIDDEN TEXT(printMessageBody=false)+++"));
        }
    }

    // create del Text body
    private String createDelBody(DSDeletedObjectEventInfo[] objs,
            DSSelectSet objSel) throws DSException {

        if (_mf == null) {
            setupMF();
        }

        DSSelectSet usel = new DSSelectSet("email,domain,username,first_name,last_name");

        String s = "";

        for (int j = 0; j < objs.length; j++) {
            // The property names come from the object info itself, so the objSel argument does not
            // restrict them.
            String[] props = objs[j].getPropNames();
            String vals[] = new String[props.length];

            for (int i = 0; i < props.length; i++) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("createDelBody()." + props[i]);
                }

                vals[i] = createDLine(objs[j], props[i]);
            }

            s += objs[j].getHandle().toString();

            for (int i = 0; i < props.length; i++) {
                // skip empty values
                if ((vals[i] != null) && (vals[i].length() > 0)) {
                    // Raw property names serve as labels here, since deleted objects have no class
                    // to localize them.
                    s += _mf.getMessage("body.text.propvalpair", new String[] {
                            props[i], vals[i] })
                            + "\n";
                }
            }

            s += "\n\t" + _mf.getMessage("prop.label.appearsin") + ": ";

            DSHandle[] parents = objs[j].getParents();

            // Without parents the appears-in line ends at once; otherwise the parent handles are
            // followed by a blank line.
            if (parents == null) {
                s += "\n";
            } else {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("createDelBody().appears_in");
                }

                for (int i = 0; i < parents.length; i++) {
                    s += parents[i] + " ";
                }

                s += "\n\n";

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("createDelBody() ***** s = " + s);
                }
            }
        }

        return s;
    }

    // create HTML anchor for get
    private String wrapGetHREF(DSObject obj, String propval, String fn)
            throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("***>wrapGetHREF() : " + _arfix + "ref.URLInfo[2] "
                    + _pfix + SubscriptionConstants.getRefURL(obj.getHandle(), this.domain, obj.isTypeOf("URL")));
        }

        return ("<A HREF=\""
                + _pfix
                + SubscriptionConstants.getRefURL(obj.getHandle(), this.domain, obj
                        .isTypeOf("URL")) + " \">" + propval + "</A>");
    }

    /**
     * One table per deleted object, with a data cell holding the handle and escaped title and a
     * cell for the short creation date.
     */
    private String createDelBodyHtml(DSDeletedObjectEventInfo[] objs,
            DSSelectSet sel) throws DSException {
        // make del message body in HTML format
        String tmp = "";
        String s = "";

        if (_mf == null) {
            setupMF();
        }

        for (int j = 0; j < objs.length; j++) {
            s += beginTABLE("TOP");

            // title
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>createDelBodyHtml() : " + _arfix
                            + "get(title)");
            }

            // The title value is cast to String, so a non-string title throws ClassCastException.
            tmp = objs[j].getHandle().toString()
                    + " :\t"
                    + escapeHtml((String) objs[j]
                            .getPropValue("title"))
                    + endLine();

            String l_title = wrapFontSize(tmp, -1);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>createDelBodyHtml() : " + _arfix
                        + "get(parents)");
            }

            // Parent handles are appended to the title text as comma-separated handle strings.
            DSHandle[] parents = objs[j].getParents();

            if (parents == null) {
                tmp += " ";
            } else {
                for (int i = 0; i < parents.length; i++) {
                    if (tmp.length() > 0) {
                        tmp += ", ";
                    }

                    tmp += parents[i].toString();
                }
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>createDelBodyHtml() : " + _arfix
                        + "wrap(appearsIn)");
            }

            tmp = wrapFontStyle(_mf.getMessage("prop.label.appearsin") + ": ",
                    "I")
                    + blanks() + tmp;

            String l_appears = wrapFontSize(tmp, -1) + endLine();

            tmp = "";

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>createDelBodyHtml() : " + _arfix
                            + "l_title");
            }

            String args[] = { l_title };

            for (int i = 0; i < args.length; i++) {
                if ((args[i] != null) && (args[i].length() > 0)) {
                    tmp += args[i];
                }
            }

            // wrapTD with no alignment also applies the smaller font.
            s += wrapTD(tmp, null); // Data

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>createDelBodyHtml() : " + _arfix
                        + "tmp=" + tmp);
            }

            // An empty result becomes the localized date placeholder below.
            tmp = getShortDateVal(objs[j], "create_date");

            if (tmp.length() < 1) {
                tmp = _mf.getMessage("intro.text.date_short_format");
            }

            tmp = wrapFontSize(tmp, -1);

            String l_crtdate = wrapTD(tmp, null);
            s += l_crtdate; // date

            // Each deleted object gets its own closed table.
            s += endTABLE();
        }

        return s;
    }

    // intro line for the event type
    private String doEventIntro(int etype, String emitter,
            String classname, Date time) throws DSException {
        String tmp = "";

        if (_mf == null) {
            setupMF();
        }

        // The time uses the message file's long date format.
        String tokens[] = new String[] { classname, emitter,
                _mf.getSDF().format(time), this.linkType };

        switch (etype) {
        case 4:
            tmp = _mf.getMessage("intro.text.obj_created", tokens);
            break;
        case 8:
            tmp = _mf.getMessage("intro.text.owner_changed", tokens);
            break;
        case 16:
            tmp = _mf.getMessage("intro.text.acl_changed", tokens);
            break;
        case 32:
            tmp = _mf.getMessage("intro.text.props_changed", tokens);
            break;
        case 64:
            tmp = _mf.getMessage("intro.text.obj_deleted", tokens);
            break;
        case 128:
            tmp = _mf.getMessage("intro.text.obj_restored", tokens);
            break;
        case 256:
            tmp = _mf.getMessage("intro.text.obj_expunged", tokens);
            break;
        case 512:
            tmp = _mf.getMessage("intro.text.doc_locked", tokens);
            break;
        case 1024:
            tmp = _mf.getMessage("intro.text.doc_unlocked", tokens);
            break;
        case 2048:
            tmp = _mf.getMessage("intro.text.link_changed", tokens);
            break;
        case 4096:
            tmp = _mf.getMessage("intro.text.class_changed", tokens);
            break;
        case 8192:
            tmp = _mf.getMessage("intro.text.label_changed", tokens);
            break;
        case 32768:
            tmp = _mf.getMessage("intro.text.config_changed", tokens);
            break;
        case 262144:
            tmp = _mf.getMessage("intro.text.obj_published", tokens);
            break;
        case 33554432:
            tmp = _mf.getMessage("intro.text.custom_act", tokens);
            break;
        default:
            // Codes without a case get the unknown-type text followed by the numeric code, e.g. a
            // code of 99 appends "99".
            tmp = _mf.getMessage("intro.text.unknown_etype", tokens)
                    + Integer.toString(etype);
            break;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("(doEventIntro) intro=" + tmp);
        }

        // The blank line separates the intro from the body that follows.
        return (tmp + "\n\n");
    }

    // get class name in local language
    private String getClassName(DSObject obj) throws DSException {
        if (_mf == null) {
            setupMF();
        }

        // renditions are labelled as versions
        if (obj.isTypeOf("Rendition")) {
            // Renditions are checked with isTypeOf, so subclasses of Rendition are labelled as
            // versions too.
            return (_mf.getLabel("Version"));
        }

        return (_mf.getLabel(obj.getHandle().getClassName()));
    }

    // get class name in local language
    private String getClassName(DSHandle handle) throws DSException {
        String classname = handle.getClassName();

        if (_mf == null) {
            setupMF();
        }

        if (classname.equals("Rendition")) // renditions are labelled as versions
        {
            return (_mf.getLabel("Version"));
        }

        return (_mf.getLabel(handle.getClassName()));
    }

    /**
     * Builds "First Last" from the user's names; with no first name only the last name is
     * returned.
     */
    protected String getUserName(DSUser user) throws DSException {
        String s = user.getFirstName();

        if (s != null) {
            s += " ";
        }

        // When both names are null a fixed placeholder string is returned.
        if ((user.getLastName() == null) && (s == null)) {
            return ("Null_User_Name");
        }

        return (s == null ? "" : s) + user.getLastName();
    }

    /**
     * Reference URL for the object, telling the URL builder whether the object is of type URL.
     */
    private String getHandleURL(DSObject obj) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("***>getHandleURL() : " + _arfix + "ref.URLInfo[1] "
                    + _pfix + SubscriptionConstants.getRefURL(obj.getHandle(), this.domain, obj.isTypeOf("URL")));
        }

        return (_pfix + SubscriptionConstants.getRefURL(obj.getHandle(), this.domain, obj
                .isTypeOf("URL")));
    }

    // not used now.
    private String wrapDelImg(DSHandle handle) throws DSException {
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("wrapDelImg(): handle=" + handle);
        }

        return ("<IMG SRC=\"" + SubscriptionConstants.getImageName(handle) + "\">");
    }

    /**
     * Builds one link or image tag for the handle; propval is inserted unescaped, so callers
     * escape titles first.
     */
    private String wrapHREF(DSHandle handle, String propval, int act)
            throws DSException {
        String htmlstr = "";

        if (_dscLog.isDebugEnabled()) {
            _dscLog
                    .debug("wrapHREF(): handle=" + handle + ", propval="
                            + propval + ", act=" + act);
        }

        switch (act) {
        case act_vprop:
            htmlstr = "<A HREF=\""
                    + _pfix
                    + SubscriptionConstants.getPropURL(handle, this.domain) + "\">"
                    + propval + "</A>";
            break;
        case act_view:
            // This two-argument getRefURL form does not tell the builder whether the object is of
            // type URL, unlike getHandleURL.
            htmlstr = "<A HREF=\""
                    + _pfix
                    + SubscriptionConstants.getRefURL(handle, this.domain) + "\">"
                    + propval + "</A>"; 
            break;
        case act_img:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("wrapHREF(): image="
                        + SubscriptionConstants.getImageName(handle));
            }

            // Image mode ignores propval and emits only the icon tag.
            htmlstr = "<IMG SRC=\""
                    + SubscriptionConstants.getImageName(handle) + "\">";
            break;
        default:
            // Any code other than the three handled ones throws, so callers must pass one of them.
            throw new DSException(DSException.INVALID_REQUEST,
                    "Invalide request handle=" + handle + ", act=" + act);
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("wrapHREF(): htmlstr=" + htmlstr);
        }

        return htmlstr;
    }

    /**
     * Concatenates with no separator; a null element appears as the text "null".
     */
    private String concate(String[] str) {
        String s = "";

        for (int i = 0; i < str.length; i++) {
            s += str[i];
        }

        return (s);
    }

    private String wrapItem(String item) {
        // List item for the abstract list that wrapLIST encloses.
        return ("<LI>" + item + "</LI>");
    }

    private String wrapLIST(String items, String heading) {
        // Italic heading followed by an unordered list of the given items.
        return (wrapFontStyle(heading, "I") + "<UL>" + items + "</UL>");
    }

    /**
     * Without an alignment the content is also wrapped in a smaller font; with one it is inserted
     * as is.
     */
    private String wrapTD(String str, String align) {
        if (align == null) {
            return ("<TD>" + wrapFontSize(str, -1) + "</TD>");
        }

        return ("<TD ALIGN=\"" + align + "\">" + str + "</TD>");
    }

    // style is I for italic, B for BOLD, null to none
    private String wrapFontStyle(String str, String style) {
        if (style != null) {
            return ("<" + style + ">" + str + "</" + style + ">");
        } else {
            return (str);
        }
    }

    /**
     * Relative font size, e.g. -1 gives <FONT SIZE=-1>.
     */
    private String wrapFontSize(String str, int size) {
        return ("<FONT SIZE=" + size + ">" + str + "</FONT>");
    }

    private String endLine() {
        return ("<BR>");
    }

    private String blanks() {
        return ("&nbsp;");
    }

    /**
     * Emits an opening P, the text and a line break, with no closing P tag.
     */
    private String wrapPBlock(String str) {
        return ("<P>" + str + endLine());
    }

    // valign="TOP"
    private String beginTABLE(String valign) {
        // Opens a table and its single row; each body section closes it with endTABLE.
        return ("<TABLE CELLPADDING=4><TR VALIGN=\"" + valign + "\">");
    }

    private String endTABLE() {
        return ("</TR></TABLE>");
    }

    /**
     * Document shell that doSendMail and sendAdminMail wrap around HTML fragments.
     */
    private String beginHTML() {
        return ("<HTML><HEAD></HEAD><BODY>");
    }

    private String endHTML() {
        return ("</BODY></HTML>");
    }

    /**
     * Sets the shared static flag, affecting bodies built by every instance.
     */
    void setRestore(boolean b) {
        b_restore = b;
    }

    // get standard footer
    public String doFootnote(DSHandle handle, boolean html, boolean del)
            throws DSException {
        String strs[] = null;

        try {
            if (_mf == null) {
                setupMF();
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("***>doFootnote() : " + _arfix + "ref.URLInfo[1] "
                    + _pfix + SubscriptionConstants.getRefURL(handle, this.domain));
            }

            String sstr = "";

            if (html) {
                if (del) {
                    // Deleted objects get no link, since their reference URL no longer leads
                    // anywhere.
                    sstr = _mf.getMessage(
                            "footnote.html.subscription_handle_dlt", handle
                                    .toString());
                } else {
                    sstr = _mf.getMessage("footnote.html.subscription_handle",
                            new String[] {
                                    handle.toString(),
                                    _pfix
                                            + SubscriptionConstants.getRefURL(handle,
                                                    this.domain) });
                }

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("footnote in html-" + sstr);
                }
            } else {
                if (del) {
                    sstr = _mf.getMessage(
                            "footnote.text.subscription_handle_dlt", handle
                                    .toString());
                } else {
                    sstr = _mf.getMessage("footnote.text.subscription_handle",
                            new String[] {
                                    handle.toString(),
                                    _pfix
                                            + SubscriptionConstants.getRefURL(handle,
                                                    this.domain) });
                }

                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("footnote in text-" + sstr);
                }
            }

            return (sstr + "\n");
        } catch (Exception e) {
            // Logged at error level but only when trace is enabled.
            if (_dscLog.isTraceEnabled()) {
                _dscLog.error("doFootnote(): " + handle + " caught "
                        + e.toString());
            }

            if (html) {
                // The HTML fallback is fixed English text naming the handle and does not use the
                // message file.
                return wrapPBlock("This notification was generated by "
                        + handle);
            } else
            {
                // The text fallback retries the deleted-object key, which needs only the handle.
                return (_mf.getMessage(
                        "footnote.text.subscription_handle_dlt", handle
                                .toString()) + "\n");
            }
        }
    }

    /**
     * Creates an address with a UTF-8 encoded personal name; falls back to
     * less strict parsing, and at last to the raw string, if the address
     * does not parse.
     */

    private InternetAddress newInetAddress(String st) {
        InternetAddress ni = null;

        try {
            try {
                // The first parse splits the string into address and personal name; the second
                // constructor re-encodes the name as UTF-8.
                ni = new InternetAddress(st); // parse
                // to
                // personal/address
                ni = new InternetAddress(ni.getAddress(), ni.getPersonal(),
                        MimeUtility.mimeCharset("UTF-8"));

                _dscLog.trace("newInetAddress()+AR14450+ personal="
                        + ni.getPersonal() + ", addr=" + ni.getAddress());

                return ni;
            } catch (UnsupportedCharsetException uexp) {
                if (_dscLog.isDebugEnabled()) {
                    uexp.printStackTrace();
                    _dscLog.trace("newInetAddress() caught " + uexp.toString());
                }

                // Returns the address from the first parse, without the UTF-8 name step.
                return ni;
            } catch (AddressException aexp) {
                try {
                    // Non-strict parsing accepts looser syntax but keeps only the first address of
                    // a list.
                    ni = InternetAddress.parse(st, false)[0];
                } catch (AddressException aexp1) {
                    if (_dscLog.isTraceEnabled()) {
                        _dscLog
                                .trace("failed to comply less strict RFC822 suntax-"
                                        + st
                                        + ", use no restrict rule. caught "
                                        + aexp1.toString());
                    }

                    // Last resort: the raw string is set as the address without any validation.
                    ni = new InternetAddress();
                    ni.setAddress(st);

                    InternetAddress address = ni;
                }

                return ni;
            }
        } catch (Throwable e) {
            // Any other failure returns what ni holds at that point, which is null if the first
            // parse never succeeded.
            return ni;
        }
    }

    // sends a notice to the subscription owner and the admin
    void sendAdminMail(DSSubscription sobj) {
        // Without an SMTP host nothing is sent and nothing reports it unless trace logging is on.
        if ((SubscriptionConstants.ds_smtp_host == null)
                || (SubscriptionConstants.getSmtpHost().length() == 0)) {
            if (_dscLog.isTraceEnabled()) {
                _dscLog.error("sendAdminMail(): "
                        + "smtp host is not defined. subscription is disabled."
                        + SubscriptionConstants.ds_smtp_host);
            }

            return;
        }

        String oe = ""; // owner's mail
        String ae = ""; // admin's mail

        try {
            DSUser ou = (DSUser) sobj.getOwner();
            // The owner's format preference selects the HTML or plain-text template below.
            boolean html = ou.getEmailFormat();
            oe = ou.getEmail();
            ae = SubscriptionConstants.fromEmail;

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("sendAdminMail(" + ae + "," + oe
                        + ")getSmtp=" + SubscriptionConstants.getSmtpHost() + ":"
                        + SubscriptionConstants.getSmtpPort());
            }

            Session session = SubscriptionUtil.getSMTPSession(SubscriptionConstants
                    .getSmtpHost(), SubscriptionConstants.getSmtpPort());
            session.setDebug(false);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("MimeMessage()");
            }

            MimeMessage msg = new MimeMessage(session);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("MimeMessage.setFrom()" + this.parts[FROM]);
            }

            // Uses the stored sender when set, else the configured fromEmail.
            if (this.parts[FROM] == null) {
                msg.setFrom(newInetAddress(SubscriptionConstants.fromEmail));
            } else {
                msg.setFrom(newInetAddress(this.parts[FROM]));
            }

            InternetAddress oaddr = newInetAddress(oe);
            InternetAddress aaddr = newInetAddress(ae);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("sendAdminMail.setRecipient()");
            }

            // Owner and admin go into one TO list, so each sees the other's address.
            msg.setRecipients(Message.RecipientType.TO, new Address[] { oaddr,
                    aaddr });

            // use the service's default locale
            MessageFileImpl mf = SubscriptionSVC.getMessageFile(SubscriptionSVC.sess_locale.toString());
            SubscriptionSVC.session.getLocale().toString();
            // Subject text comes from the service-locale message file, not from this instance's
            // _locale.
            String str = mf.getMessage("contentrule.subject.disable");
            try {
                // UTF-8 encodes the subject; if that fails the subject is set with default
                // encoding.
                msg.setSubject(str, MimeUtility.mimeCharset("UTF-8"));
            } catch (Exception e) {
                msg.setSubject(str);
                _dscLog.trace("sendAdminMail.setSubject() ***failed, use w/o encoding. caught "
                        + e.toString());
            }

            String body = "";

            if (html) {
                // The subscription title is escaped for HTML; the link points to the
                // subscription's content-rule page.
                body = mf.getMessage("contentrule.html.disable", new String[] {
                        escapeHtml(sobj.getTitle()),
                        _pfix
                                + SubscriptionConstants.getContentRuleURL(
                                        sobj.getHandle(), this.domain) });

                body = beginHTML() + body + endHTML();
                msg.setContent(body, "text/html;charset=UTF-8");
            } else {
                body = mf.getMessage("contentrule.text.disable", new String[] {
                        sobj.getTitle(),
                        _pfix
                                + SubscriptionConstants.getContentRuleURL(
                                        sobj.getHandle(), this.domain) });
                msg.setContent(body, "text/plain;charset=UTF-8");
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("sendAdminMail.setDate()");
            }

            msg.setSentDate(new Date());

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->sendAdminMail.send(): in Text.\n\t\tBODY: \n"
                        + msg.getContent());
            }

            // Sent with no fake-send check, unlike doSendMail.
            Transport.send(msg);

            // When sent-mail logging is on, a CSV row records current time, sender, recipients,
            // subject and sent date; a failure there is logged without affecting the send.
            if (SubscriptionSVC.en_logsent) {
                try {
                    String[] csvBlock = {
                            new Date(System.currentTimeMillis())
                                    .toLocaleString(),
                            listToString(msg.getFrom()),
                            listToString(msg.getAllRecipients()),
                            msg.getSubject(),
                            msg.getSentDate().toLocaleString() };
                    SubscriptionSVC.getCsv().println(
                            SubscriptionSVC.getCsv().parseString(csvBlock));
                } catch (Exception exp) {
                    exp.printStackTrace();
                    _dscLog.error("sendAdminMail() prepare csv output caught "
                            + exp.toString());

                }
            }
        } catch (MessagingException me) {
            me.printStackTrace();

            Exception ex = null;

            if ((ex = me.getNextException()) != null) {
                ex.printStackTrace();
            }

            _dscLog.error("sendAdminMail() caught " + me.toString());
        } catch (Exception exp) {
            _dscLog.error("sendAdminMail() caught " + exp.toString());
        }
    }

    /**
     * Sends one message to recipient t and returns true on every path that does not throw. A
     * recipient shorter than three characters or a missing SMTP host returns true without sending;
     * send failures are rethrown as plain Exceptions.
     */
    boolean doSendMail(String t, String subj, String body, boolean html,
            EmailInfo einfo) throws Exception {
        // Cleared before any early return, so every call ends restore mode for all instances.
        b_restore = false;

        // Strings this short are treated as no recipient at all.
        if (t.length() < 3) {
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace("--->doSendMail(): no recipients to send - skip "
                        + t);
            }

            return true;
        }

        if ((SubscriptionConstants.ds_smtp_host == null)
                || (SubscriptionConstants.getSmtpHost().length() == 0)) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doSendMail(): "
                        + "smtp host is not defined. subscription is disabled."
                        + SubscriptionConstants.ds_smtp_host);
            }

            return true;
        }

        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("msg.doSendMail(" + t + ")AFTER=smtp="
                    + SubscriptionConstants.getSmtpHost() + ":"
                    + SubscriptionConstants.getSmtpPort() + "\n\tnotif.smtp="
                    + NotifConstants.SMTP_HOST + ":"
                    + NotifConstants.SMTP_PORT + "\n\tmsg.doSendMail(" + t
                    + ")getSmtp=" + SubscriptionConstants.getSmtpHost() + ":"
                    + SubscriptionConstants.getSmtpPort());
        }

        try {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("msg.doSendMail(" + t + "), getInstance");
            }

            // Session for the configured SMTP host and port; protocol debug output is turned off
            // below.
            Session session = SubscriptionUtil.getSMTPSession(SubscriptionConstants
                    .getSmtpHost(), SubscriptionConstants.getSmtpPort());

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("msg.doSendMail(" + t + "), setDebug()");
            }

            session.setDebug(false);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("MimeMessage()");
            }

            MimeMessage msg = new MimeMessage(session);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("MimeMessage.setFrom()" + this.parts[FROM]);
            }

            if (this.parts[FROM] == null) {
                msg.setFrom(newInetAddress(SubscriptionConstants.fromEmail));
            } else {
                msg.setFrom(newInetAddress(this.parts[FROM]));
            }

            // Parsed with the fallbacks of newInetAddress, so even a malformed recipient string
            // yields an address unless every step fails.
            InternetAddress addr = newInetAddress(t);

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doSendMail.setRecipient()");
            }

            // Exactly one TO recipient per call; callers loop for several.
            msg.setRecipient(Message.RecipientType.TO, addr);

            try {
                // UTF-8 encodes the subject, falling back to default encoding if that fails.
                msg.setSubject(subj, MimeUtility.mimeCharset("UTF-8"));
            } catch (Exception e) {
                msg.setSubject(subj);
                _dscLog.trace("doSendMail.setSubject() ***failed, use w/o encoding. caught "
                        + e.toString());
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doSendMail.setContent() html="
                        + (html ? "true" : "false"));
            }

            if (html) {
                // Body fragments from createBodyHTML and the footer are wrapped in a full HTML
                // document here.
                String msgsrc = beginHTML() + body + endHTML();
                msg.setContent(msgsrc, "text/html;charset=UTF-8");
            } else {
                msg.setContent(body, "text/plain;charset=UTF-8");
            }

            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("doSendMail.setDate()");
            }

            msg.setSentDate(new Date());

            if (SubscriptionSVC._printBody) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("--->doSendMail.send(): in "
                            + (html ? "HTML." : "Text.") + "\n\t\tBODY: \n"
                            + msg.getContent());
                }
            } else if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("--->doSendMail.send(): in "
                        + (html ? "HTML." : "Text.")
                        + "\n\t\tBODY: +++HIDDEN TEXT(printMessageBody=false)+++\n");
            }

            _dscLog.info("****doSendMail() fakeSend is "
                    + (SubscriptionConstants.getFakeSend() ? "true" : "false"));

            // In fake-send mode the message is built and logged but neither sent nor recorded in
            // einfo.
            if (!SubscriptionConstants.getFakeSend()) {
                _dscLog.info("****doSendMail() go Send. fakesend="
                        + (SubscriptionConstants.getFakeSend() ? "true"
                                : "false"));
                Transport.send(msg);
                // Records sender, subject, sent date and recipient only after Transport.send
                // returns.
                einfo.addRecipient(this.parts[FROM], subj, msg.getSentDate(), t);
                msg.getSentDate();
            }

            _dscLog.trace(""
                    + (SubscriptionConstants.getFakeSend() ? "***fake " : "")
                    + "send [" + subj + "] to " + t + " on "
                    + msg.getSentDate().toLocaleString());

            if (SubscriptionSVC.en_logsent) {
                try {
                    // The sent-date column holds a marker in fake-send mode because nothing was
                    // transmitted.
                    String[] csvBlock = {
                            new Date(System.currentTimeMillis())
                                    .toLocaleString(),
                            listToString(msg.getFrom()),
                            listToString(msg.getAllRecipients()),
                            msg.getSubject(),
                            (SubscriptionConstants.getFakeSend()) ? "***fake_send***"
                                    : msg.getSentDate().toLocaleString() };
                    SubscriptionSVC.getCsv().println(
                            SubscriptionSVC.getCsv().parseString(csvBlock));
                } catch (Exception exp) {
                    exp.printStackTrace();
                    _dscLog.error("doSendMail() prepare csv output caught "
                            + exp.toString());

                }
            }

            // Reached after a real or fake send; the caller treats true as success.
            return true;
        } catch (MessagingException me) {
            me.printStackTrace();

            Exception ex = null;

            if ((ex = me.getNextException()) != null) {
                ex.printStackTrace();
            }

            _dscLog.error("doSendMail() caught " + me.toString());
            // The MessagingException is wrapped in a plain Exception, so callers see only its
            // text, not its type.
            throw new Exception("doSendMail() : MessagingException - "
                    + me.toString() + ",errmsg=" + me.getMessage());
        } catch (Exception exp) {
            // Any other failure is wrapped the same way.
            _dscLog.error("doSendMail() caught " + exp.toString());

            throw new Exception("doSendMail() : Exception - " + exp.toString()
                    + ", errMsg=" + exp.getMessage());
        }
    }

    /**
     * Joins the array's string forms with ", "; a null array gives "". A null element adds nothing
     * but its separator, e.g. {a, null, b} gives "a, , b".
     */
    private String listToString(Object[] adr) {
        String rtnAdr = "";

        if (adr == null) {
            return rtnAdr;
        }

        for (int i = 0; i < adr.length; i++) {
            if (rtnAdr.length() > 0) {
                rtnAdr = rtnAdr + ", ";
            }

            if (adr[i] != null) {
                rtnAdr = rtnAdr + adr[i].toString();
            }
        }

        return rtnAdr;
    }

    /**
     * Changes the level of the shared logger for every instance and logs the change at that same
     * level.
     */
    public static void setLogger(Level level) {
        _dscLog.setLevel(level);
        _dscLog.log(level, "loglevel set to " + level.toString() + ".");
    }

    public SubscriptionMessageImpl(String lc) {
        if (this.parts == null) {
            // Allocates the NUM slots; every slot starts null.
            this.parts = new String[SubscriptionMessageImpl.NUM];
        }

        // Each new instance resets the shared logger to the configured priority, overriding an
        // earlier setLogger call.
        _dscLog.setLevel(SubscriptionConstants.LogPriority);

        // The whole string becomes the language part of the locale, and its string form later
        // selects the message file.
        _locale = new Locale(lc);

        try {
            // A failure to load the message file is logged only at trace level; _mf stays null and
            // later methods retry setupMF.
            setupMF();
        } catch (Exception exp) {
            _dscLog.trace("constructor caught " + exp.toString());
        }
    }
}
