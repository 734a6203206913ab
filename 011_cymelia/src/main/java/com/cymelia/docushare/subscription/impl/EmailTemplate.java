/*
 * Builds the pieces of one subscription notification email (subject, header, body, footer, plain
 * and HTML, plus a misc part) by expanding template token lists against a map of named values.
 * Each constructor fills that map first. The DSObject constructor reads the live object, its
 * parent, owner and emitter, labels and the configured extra parameters. The deleted-object
 * constructor reads the stored properties of the deleted item and its parent. nameFormat then
 * replaces each "{", name, "}" token run with the map's value through format, and fromMsg,
 * makeSubject, makeHeader and makeFooter pick localized message keys by the numeric event type
 * held in _tc. Expansion only sees values already in the map, so setParts and updateFooter must
 * run after construction, and within the constructors later steps read keys put by earlier ones.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSDeletedObjectInfo;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * <code>EmailTemplate</code> class
 *      manages an email message template.
 *
 * Primary responsibilities:
 *  1. set parts of template
 *  2. set key/value pairs of parameters used to fill in the template
 *
 **/

public class EmailTemplate {
    /**
     * Source of localized message strings by key and of the date formats used here: getSDF for the
     * header time, getSDTF for dates with times, getSDSF for short dates.
     */
    private EmailMessageFile _mf = null;
    private TemplateInformation tinfo = null;       // template tokens and parameter maps
    private DSUser  emitter = null;                 // user who trigger the event
    private DSSubscription  sobj = null;            // presenting the subscription object
    private DSObject  obj = null;                   // presenting the object that is the source of the events
    private DSObject  pobj = null;                  // The parent container of obj is the parent object.
    private DSDeletedObjectEventInfo _objif = null; // the deleted object event info
    private DSDeletedObjectInfo _detObj = null;     // the deleted object overall info
    private String linktype = "";                   // link type of a "link changed" event
    private long eventTime;                         // event time to be filled in message file


    /**
     * Expanded template parts indexed by mode, as laid out in setParts and list: 0 body, 1 HTML
     * body, 2 subject, 3 header, 4 footer, 5 HTML header, 6 HTML footer, 8 misc.
     */
    private String [] _parts = new String[9];

    /**
     * Maps template names to their text. Values are Strings or null, because listParams casts each
     * one to String and doPropLabelMap can store null labels.
     */
    private HashMap params = new HashMap(); // HashMap for parameters recognized by the format()
    private static DSLogger      _dscLog = SubscriptionSvc.getLogger();
    /**
     * Static, so every constructor call replaces the locale used by all instances.
     */
    private static Locale        _locale = null;

    public static char           _NL = '\n';
    private boolean _useTriggerCommand = false;         // triggers mapping of event to correct header & subject
    /**
     * Numeric event type code (4 object created, 64 object deleted, 2048 link changed, and so on)
     * that selects the message keys in makeSubject and makeHeader.
     */
    private int     _tc;                                // specific event type
    /**
     * Static like _locale, so the most recent constructor's configuration is shared by all
     * instances.
     */
    private static   SubscriptionBean     _config;

    private SubscriptionUtils _su;

    /**
     * Select set requesting only the title property, used when fetching parents in
     * getTitles(DSObject).
     */
    private static DSSelectSet TITLE = new DSSelectSet("title");

    /**
     * Expands every part except the subject into its slot. The subject in slot 2 is expanded on
     * demand by fromMsg("subject"). Each call only reads params, so the order below does not
     * matter, but params must already be filled.
     */
    public void setParts (){

        setPart( nameFormat(3), 3 );    // header
        setPart( nameFormat(0), 0 );    // body
        setPart( nameFormat(4), 4 );    // footer
        setPart( nameFormat(5), 5 );    // html header
        setPart( nameFormat(1), 1 );    // html body
        setPart( nameFormat(6), 6 );    // html footer
        setPart( nameFormat(8), 8 );    // misc
    }

    /**
     * No range check: a mode outside 0 to 8 throws ArrayIndexOutOfBoundsException.
     */
    public void setPart(String t, int mode){
        _parts[mode] = t;
    }

    /**
     * Stores exactly as setPart does, in whichever slot the caller passes.
     */
    public void setHtmlBodyPartForDelete(String t, int mode){
        _parts[mode] = t;
    }

    /**
     * Turns an unset slot into "" so callers can concatenate parts without null checks.
     */
    public String getPart(int mode){
        String t = _parts[mode];
        return (t==null) ? "" : t;
    }

    /**
     * Returns the live array, so a caller's writes change this template's parts directly.
     */
    String [] getParts(){
        return _parts;
    }


    /**
     * Points sobj at the given subscription and re-expands the plain and HTML footer slots from
     * the current params. If expansion throws, the exception is recorded and logged and a slot
     * that had not yet been rewritten keeps its old text.
     */
    void updateFooter(DSSubscription _sobj) {
        DSSubscription sobj_old = sobj;
        try {
           sobj = _sobj;
           setPart( nameFormat(4) , 4);     // footer
           setPart( nameFormat(6) , 6);     // html footer
           if ( _dscLog.isTraceEnabled() ) _dscLog.trace("updateFooter() footer = "+getPart(4));
        } catch (Exception exp ) {
           _su.setLastException(exp);
           _dscLog.warn("updateFooter("+_sobj.getHandle()+") caught "+exp.toString());
        }
    }

    /**
     * When the operation is NOT a "DELETE", DSObject-based constructor is used.
     **/
    public EmailTemplate( SubscriptionUtils su, DSObject Obj, DSObject eObj, DSObject pObj, DSSubscription sObj, EmailMessageFile mf, String lType,
                            DSUser emtr, TemplateInformation ti, int tCommand, long time) {
        // Constructor for events on an existing object; the steps after the field assignments fill
        // params in a fixed order.
        _su = su;
        _useTriggerCommand = true;
        _tc       = tCommand;
        _mf = mf;
        // Every instance shares this locale, and label and link type lookups below use it.
        _locale = mf.getLocale();

        emitter = emtr;
        sobj = sObj;

        obj = Obj;
        pobj = pObj;

        tinfo = ti;

        _config = su.getConfig();

        eventTime = time;

        // 2048 is the link-changed code. The raw link type is swapped for its localized label, and
        // if the lookup throws, the raw lType is kept.
        if ( tCommand == 2048 ) { // link_changed
            linktype = lType;
            try {
                linktype = su.getAdminSession().getLinkLabel(linktype, true, _locale);
            } catch (Exception exp) {
                _su.setLastException(exp);
                _dscLog.trace("**tData() fail to get linktype="+linktype);
            }
        }

        // basicSet must run first: theLabels builds the subject through fromMsg, which reads
        // classname, sitename and server_url from params. Of the three theParams calls, the last
        // put wins on a shared key, so a system parameter (mode 17) named like an object parameter
        // (mode 18) replaces it.
        basicSet();
        theLabels();
        theParams(18);  // object properties
        theParams(19);  // parent properties
        theParams(17);  // system parameters

        if ( _dscLog.isTraceEnabled() ) {
            list(); listParams();
        }
    }




   /**
     * When the operation is a "DELETE", DSDeletedObjectEventInfo -based constructor is used.
     **/
   public EmailTemplate( SubscriptionUtils su, DSDeletedObjectEventInfo objif, DSSubscription sObj, EmailMessageFile mf, String lType,
                               DSUser emtr, TemplateInformation ti, int tCommand, long time) {
    // Constructor for delete events. It never calls basicSet, so params come from the deleted
    // object's stored properties instead.
    _su = su;
    _useTriggerCommand = true;
    _tc       = tCommand;
    _mf = mf;
    _locale = mf.getLocale();

    emitter = emtr;
    sobj = sObj;

    _objif = objif;

    tinfo = ti;

    _config = su.getConfig();

    eventTime = time;

    if ( tCommand == 2048 ) { // link_changed
        linktype = lType;
        try {
            linktype = su.getAdminSession().getLinkLabel(linktype, true, _locale);
        } catch (Exception exp) {
            _su.setLastException(exp);
            _dscLog.trace("**tData() fail to get linktype="+linktype);
        }
    }

    // The class name is the handle text before the first "-", e.g. "Document-42" gives "Document".
    // This step sits outside the try, so a handle with no "-" makes substring throw and the
    // constructor fails.
    DSHandle handle = objif.getHandle();
    String shandle = handle.toString();
    String s_dsc = shandle.substring(0,shandle.indexOf("-"));

    if( _dscLog.isDebugEnabled()) _dscLog.debug("EmailTemplate() dsclass = "+s_dsc);
    DSClass pdsc = null;

    // Any exception here is only logged at debug level and skips every later step. For example, if
    // fetching the parent fails, neither the property map nor the labels are built.
    try {
        pobj = EmailUtil.getParentForDeletedObj(objif, sObj);
        DSSession dssession = _su.getAdminSession();
        _detObj = dssession.getDeletedObject(handle, DSSelectSet.ALL_PROPERTIES);
        // Needs _detObj loaded by the previous line, and must come before doPropLabelMap, which
        // also reads its property names.
        doDeleteObjPropertiesMap();
        DSClass dsc = dssession.getDSClass(s_dsc);
        doPropLabelMap(dsc);
        if ( pobj != null )
           pdsc = pobj.getDSClass();
        doLabels(dsc, pdsc);
    } catch ( Exception e ) {
        _dscLog.debug("EmailTemplate() met exception when getting labels. "+e.getMessage());
    }

    if ( _dscLog.isTraceEnabled() ) {
        list(); listParams();
    }
   }

   /**
    * Fills params for the deleted object: "handle", one entry per stored property, then emitter,
    * site, message parts, subscription and parent keys. An exception stops the remaining puts but
    * keeps those already made; for example, a null pobj leaves out only the parent keys at the
    * end.
    */
   private void doDeleteObjPropertiesMap( ) {
            _dscLog.trace("**getDeleteObjPropertiesMap() starts");

            DSHandle handle = _objif.getHandle();
            try {
               params.put("handle", handle.toString() );

               String[] propnames = _detObj.getPropNames();
               for ( String propname : propnames ) {
                  Object prop = _detObj.getPropValue(propname);
                  // A null property value makes toString throw, and the empty catch leaves "" in
                  // its place.
                  String propStr = "";
                  try {
                     propStr = prop.toString();
                  } catch (Exception exp) {}
                  if ( _dscLog.isDebugEnabled() )
                     _dscLog.debug("debug>"+propname+": "+propStr);
                  params.put(propname, propStr);
               }

               // emitter part
               String key = "";
               key = "domain";
               params.put(key, emitter.getDomain());
               // these two are DocuShare server's part
               key = "sitename";
               params.put(key, (String)_su.getAdminSession().getServerProperty("siteName") );
               key = "server_url";
               params.put(key, _su.getHttpURL() );

               key = "event_time";
               params.put(key, new Date(eventTime).toString());
               key = "event.message.header";
               params.put(key, fromMsg("header"));
               key = "event.message.header.html";
               params.put(key, fromMsg("header.html"));
               key = "event.message.footer";
               params.put(key, fromMsg("footer"));
               key = "event.message.footer.html";
               params.put(key, fromMsg("footer.html"));
               // subscription part
               key = "subscription.handle";
               params.put(key, sobj.getHandle().toString());
               key = "subscription.handle_url";
               params.put(key, _su.getRefURL(sobj.getHandle()));
               key = "subscription.title";
               params.put(key, sobj.getTitle());

               key = "event.message.misc";
               params.put(key, fromMsg("misc"));

               // parent part
               key = "parent.handle";
               params.put(key, pobj.getHandle().toString());
               key = "parent.handle_url";
               params.put(key, _su.getRefURL(pobj.getHandle()));
               key = "parent.title";
               params.put(key, pobj.getTitle());

            } catch ( DSException e1) {
                _dscLog.error("EmailTemplate.getDeleteObjPropertiesMap got this dsexception "
                    + e1.getClass().getName() + " with this message: " + e1.getMessage());
            } catch (Exception e) {
                _dscLog.error("EmailTemplate.getDeleteObjPropertiesMap got this exception "
                    + e.getClass().getName() + " with this message: " + e.getMessage());

            }
   }

   /**
    * For each stored property it stores "label.<prop>", looking first under "<Class>.<prop>" (for
    * example "Document.title") and then under "Object.<prop>". If both lookups throw, the stored
    * label is null, and format then renders it as "[[label.<prop>]]".
    */
   private void doPropLabelMap(DSClass dltobj_dsCls) {
        if( _dscLog.isDebugEnabled()) _dscLog.debug("doPropLabelMap() dsclass = "+dltobj_dsCls.toString());
        String label = null;
        boolean bfound = false;
        String[] propnames = _detObj.getPropNames();
        for ( String propname : propnames ) {
            label = null;
            bfound = false;
            String key = dltobj_dsCls.toString()+"."+propname;
            _dscLog.debug("doPropLabelMap() key = "+key);
            try {
               label = dltobj_dsCls.getPropLabel( key , _locale);
               bfound = true;
            } catch (Exception e) {
            };
            // The fallback runs only when the class-specific lookup threw. A null label returned
            // without an exception is kept.
            if ( bfound == false ) {
                // fall back to the label defined for all objects
                try {
                    String globalobjlabel = "Object."+propname;
                    label = dltobj_dsCls.getPropLabel( globalobjlabel , _locale);
                    bfound = true;
                } catch(Exception e) {
                };
            }
            params.put("label."+propname, label);
        }
    }


    /**
     * Puts the live-object keys in sequence while key names the one being built, so the error log
     * can report where it stopped. An exception at any step skips every later key, for example an
     * owner lookup that throws leaves out the emitter, site and message keys.
     */
    public void basicSet() {
        _dscLog.trace("**theBasic() starts");
        String key = "";
        try {
            // basic info
            key = "classname";
            params.put(key, obj.getDSClass().getLabel(_locale));
            key = "handle";
            params.put(key, obj.getHandle().toString());
            key = "handle_url";
            params.put(key, _su.getRefURL(obj.getHandle()));
            key = "props_view_url";
            params.put(key, _su.getPropURL(obj.getHandle()));
            key = "icon";
            params.put(key, _su.getImageName(obj.getHandle()));

            key = "title";
            params.put(key, obj.getTitle());
            key = "description";
            params.put(key, obj.getDescription());
            key = "summary";
            params.put(key, obj.getSummary());
            key = "keywords";
            params.put(key, obj.getKeywords());
            key = "create_date";
            // create_date is shown in the short date format, while modified_date just below uses
            // the date-time format.
            params.put(key, getShortDateVal(obj,"create_date"));
            key = "modified_date";
            params.put(key, _mf.getSDTF().format(obj.getModifiedDate()));

            // title of the top level entry object (e.g. the weblog of a weblog entry)
            key = "entry.title";
            // getEntryObject can return a single object or an iterator of containers, so the
            // Object overload of getTitles is chosen, which handles both.
            params.put(key, getTitles(getEntryObject(obj)));

            // parent part
            key = "parent.handle";
            params.put(key, pobj.getHandle().toString());
            key = "parent.handle_url";
            params.put(key, _su.getRefURL(pobj.getHandle()));
            key = "parent.title";
            params.put(key, pobj.getTitle());

            // subscription part
            key = "subscription.handle";
            params.put(key, sobj.getHandle().toString());
            key = "subscription.handle_url";
            params.put(key, _su.getRefURL(sobj.getHandle()));
            key = "subscription.title";
            params.put(key, sobj.getTitle());

            // user part: owner
            key = "owner.handle_url";
            params.put(key, _su.getRefURL(obj.getOwner().getHandle()));
            key = "owner.username";
            params.put(key, obj.getOwner().getTitle());
            // user part: emitter
            key = "emitter.username";
            params.put(key, emitter.getUserName() );
            key = "domain";
            params.put(key, emitter.getDomain());

            // these two are DocuShare server's part
            key = "sitename";
            params.put(key, (String)_su.getAdminSession().getServerProperty("siteName") );
            key = "server_url";
            params.put(key, _su.getHttpURL() );

            // misc
            key = "event_time";
            params.put(key, new Date(eventTime).toString());
            // The header built here reads "classname", which must already be in params from the
            // top of this method.
            key = "event.message.header";
            params.put(key, fromMsg("header"));
            key = "event.message.header.html";
            params.put(key, fromMsg("header.html"));
            key = "event.message.footer";
            params.put(key, fromMsg("footer"));
            key = "event.message.footer.html";
            params.put(key, fromMsg("footer.html"));
            // subscription part
            key = "subscription.handle";
            params.put(key, sobj.getHandle().toString());
            key = "subscription.handle_url";
            params.put(key, _su.getRefURL(sobj.getHandle()));
            key = "subscription.title";
            params.put(key, sobj.getTitle());

            key = "event.message.misc";
            params.put(key, fromMsg("misc"));

            _dscLog.trace("**theBasic() size of params = "+params.size());
        } catch (Exception exp) {
            _su.setLastException(exp);
            _dscLog.error("EmailTemplate.basicSet got this exception "
                    + exp.getClass().getName() + " with this message: " + exp.getMessage());
            exp.printStackTrace();
            _dscLog.trace("**ERROR** fail on creating "+key+", caught "+exp.toString());
        }
    }

    /**
     * Resolves the classes of the object and its parent and adds their labels. If either class
     * lookup throws, for instance because pobj is null, no labels are added.
     */
    public void theLabels() {
        _dscLog.trace("**theLabels() starts");
        try {
            DSClass oclass = obj.getDSClass();
            DSClass pclass = pobj.getDSClass();
            doLabels(oclass, pclass);

         } catch (Exception exp) {
             _su.setLastException(exp);
             _dscLog.trace("**ERROR** fail on get label, theLabels() caught exception: "+exp.toString());
         }
    }
    /**
     * Adds localized property labels for the object, its parent's title, the emitter's domain and
     * username, and fixed labels from the message file, then the subject text. The first exception
     * skips all later labels.
     */
    private void doLabels(DSClass oclass, DSClass pclass) {
        _dscLog.trace("**getLabel() starts");
        String key = "";
        try {
            key = "label.title";
            String value = oclass.getPropDesc("title").getPropLabel(_locale);
            params.put(key, value);
            key = "label.description";
            params.put(key, oclass.getPropDesc("description").getPropLabel(_locale));
            key = "label.summary";
            params.put(key, oclass.getPropDesc("summary").getPropLabel(_locale));
            key = "label.keywords";
            params.put(key, oclass.getPropDesc("keywords").getPropLabel(_locale));
            key = "label.create_date";
            params.put(key, oclass.getPropDesc("create_date").getPropLabel(_locale));
            key = "label.modified_date";
            params.put(key, oclass.getPropDesc("modified_date").getPropLabel(_locale));

            // A null parent class, which the delete constructor passes when no parent was found,
            // only omits label.parent.title.
            if ( pclass != null ) {
                    key = "label.parent.title";
                    params.put(key, pclass.getPropDesc("title").getPropLabel(_locale));
            }

            key = "label.domain";
            params.put(key, emitter.getDSClass().getPropDesc("domain").getPropLabel(_locale));
            key = "label.emitter.username";
            params.put(key, emitter.getDSClass().getPropDesc("username").getPropLabel(_locale));

            // additional labels in messages file:

            key = "label.handle";
            params.put(key, _mf.getMessage("prop.label.handle"));
            key = "label.owner";
            params.put(key, _mf.getMessage("prop.label.owner"));
            key = "label.abstract";
            params.put(key, _mf.getMessage("prop.label.abstract"));

            // Builds the subject from the params present so far, so it must run after the basic or
            // deleted-object values are in place.
            key = "event.message.subject";
            params.put(key, fromMsg("subject"));

            // For link-changed events the link type is looked up again and stored as
            // label.link_type. A failure is recorded and leaves that label out.
            if (_tc == 2048) {
                    try {
                        linktype = _su.getAdminSession().getLinkLabel(linktype, true, _locale);
                        key = "label.link_type";
                        params.put(key, linktype);
                    } catch (Exception exp) {
                        _su.setLastException(exp);
                        _dscLog.trace("**tData() fail to get linktype="+linktype);
                    }
            }
            _dscLog.trace("**theLabels() size of params = "+params.size());
        } catch (Exception exp) {
            _su.setLastException(exp);
            _dscLog.trace("**ERROR** fail on get label of "+key+",doLabels() caught "+exp.toString());
        }
    }
    /**
     * Adds the configured extra parameters of one mode from TemplateInformation: 18 are object
     * properties, 19 parent links, 17 literal system values. Each entry runs in its own try, so
     * one failing entry does not stop the rest, while a failure before the loop adds none.
     */
    public void theParams(int mode) {
        _dscLog.trace("**theParams() starts - "+mode);
        String key = "";
        Map m = null;
        try {
            DSClass oclass = obj.getDSClass();
            pobj.getDSClass();

            m = tinfo.getPramas(mode);

            // An empty map for this mode adds nothing.
            if ( m.isEmpty() ) {
                _dscLog.trace("theParams() null entry in param["+mode+"]");
                return;
            }

            String k = "";
            String v = "";

            Iterator it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry ent = (Map.Entry) it.next();
                try {
                    k = (String)ent.getKey();
                    v = (String)ent.getValue();
                    switch ( mode ) {
                       // Here v names a property of obj. Its converted value is stored under k and
                       // the property's localized label under "label."+k, e.g. entry
                       // ("size_text","size") puts the object's size under size_text.
                       case 18: // object properties
                           key = getPropVal(obj, v);
                           if ( _dscLog.isDebugEnabled() ) _dscLog.debug("theParams(**AR13610**) object_props - k="+k+",v="+v+",key="+key);

                           if ( key == null ) { params.put(k, v); }
                           else {
                                String value = key.toString();
                                params.put(k, value);
                                params.put("label."+k, oclass.getPropDesc(v).getPropLabel(_locale));
                           }
                           break;
                       // Ignores v. It stores under k, and again under "label."+k, a
                       // comma-and-space-separated list of HTML links, each pointing to a parent
                       // and showing its title.
                       case 19: // parent properties
                           EmailMessage.getEntryObject(obj);
                           DSObjectIterator it2 = EmailUtil.getParents(obj, new DSSelectSet("title"));
                           key = iterator2String(it2, true);
                           if ( _dscLog.isDebugEnabled() ) _dscLog.debug("theParams(**AR13610**) parent_props - k="+k+",v="+v+",key="+key);

                           if ( key == null ) { params.put(k, k); }
                           else {
                                String value = key.toString();
                                params.put(k, value);
                                params.put("label."+k, key);
                           }
                           break;
                       // The configured value is copied unchanged.
                       case 17: // system parameters
                           params.put(k, v);
                           break;
                       default:
                           _dscLog.trace("theParams() invalid mode - "+mode);
                           break;
                    }
                } catch (Exception e1) {
                    _su.setLastException(e1);
                    if ( _dscLog.isDebugEnabled() )
                       _dscLog.error("EmailTemplate.theParams got this exception "
                           + e1.getClass().getName() + " with this message: " + e1.getMessage());
                    if ( _dscLog.isDebugEnabled() ) e1.printStackTrace();
                    _dscLog.trace("theParams() key="+key+", caught "+e1.toString());
                }
                _dscLog.trace("**theParams() size of params = "+params.size());
            }
         } catch (Exception exp) {
             _su.setLastException(exp);
             _dscLog.trace("theParams() **ERROR** fail on "+key+", caught "+exp.toString());
         }
    }

    /**
     * The fromMsg() makes the message according to the type of subject, header, footer or misc.
     * It replaces the parts of the message file by parameters.
     */

    public String fromMsg(String tag) {
        // Returns the localized text for one tag: subject, header, header.html, footer,
        // footer.html or misc. Any exception is recorded and gives "", as does an unknown tag, and
        // the error is logged only when tracing is on.
        _dscLog.trace("formMsg("+tag+") event_type="+DSEventObj.parseType( _tc)+", obj=");


        try {
            if ( tag.equals("subject") ) {
                // The subject template is expanded first. Only when it yields nothing is a default
                // subject built from the event type's message.
                setPart( nameFormat(2) , 2);
                String sub = _parts[2];

                if ( sub == null || sub.equals("") ) {
                    String [] tkns = null;
                    // For a live object, getTitles(obj) picks the DSObject overload because the
                    // field's type is DSObject, so tkns[1] holds the parent titles joined by ", ",
                    // not the object's own title.
                    if( obj != null && obj instanceof DSObject) {
                        // tkns[0] is the class label
                        // tkns[1] is the title
                        // tkns[2] is the handle
                        // tkns[3] is the site name
                        // tkns[4] is the site URL from SubscriptionUtils
                        // tkns[5] is the link type
                        tkns = new String[]{(String)params.get("classname"),
                                            getTitles(obj),
                                            obj.getHandle().toString(),
                                            (String)params.get("sitename"),
                                            (String)params.get("server_url"),
                                            linktype};
                       } else if ( _objif != null ) {
                            tkns = new String[]{(String)params.get("classname"),
                                                getTitles(_objif),
                                                _objif.getHandle().toString(),
                                                (String)params.get("sitename"),
                                                (String)params.get("server_url"),
                                                linktype};
                        } else { //use ids of objs instead.
                            tkns = new String[]{(String)params.get("classname"),
                                                getParentsString(obj),
                                                obj.getHandle().toString(),
                                                (String)params.get("sitename"),
                                                (String)params.get("server_url"),
                                                linktype};
                        }

                        // The built subject is cached in slot 2, so later calls return it through
                        // the non-empty branch.
                        sub = makeSubject( _tc, tkns);
                        setPart( sub, 2);
                        return makeSubject( _tc, tkns);
                } else {
                    return sub;
                }
            } else if( tag.equals("header") ) {
                    // Header arguments are the class label, emitter username, event time in the
                    // short date format, and link type, in that order, matching the message
                    // placeholders.
                    String [] tkns = null;
                    // tkns[0] is the type of object (pre-translated)
                    // tkns[1] is the emitter
                    tkns = new String[]{(String)params.get("classname"),
                                    emitter.getUserName(),
                                    _mf.getSDF().format(new Date(eventTime)),linktype};

                    if ( _useTriggerCommand ) {
                        return makeHeader( _tc, tkns)+ _NL;
                    } else {
                        return makeHeader( _tc, tkns)+ _NL;
                    }
            } else if( tag.equals("header.html") ) {
                String [] tkns = null;
                    // tkns[0] is the type of object (pre-translated)
                    // tkns[1] is the emitter
                    tkns = new String[]{(String)params.get("classname"),
                                    emitter.getUserName(),
                                    _mf.getSDF().format(new Date(eventTime)),linktype};
                    if ( _useTriggerCommand ) {
                        // The HTML header escapes the message text and wraps it as "<p>text<br>".
                        return "<p>"+EmailMessage.escapeHtml(makeHeader( _tc, tkns))+"<br>";
                    } else {
                        return "<p>"+ EmailMessage.escapeHtml(makeHeader( _tc, tkns))+"<br>";
                    }
            } else if( tag.equals("footer") ) {
                    // Footers here always take the non-delete form with the subscription's handle
                    // and link.
                    return makeFooter( false, false);
            } else if( tag.equals("footer.html") ){
                    return makeFooter( true, false);
            } else if( tag.equals("misc") ){
                return makeMisc();
            } else {
                _dscLog.trace("formMsg(inavlid tag)-"+tag);
            }
        } catch (Exception exp){
            _su.setLastException(exp);
            if ( _dscLog.isTraceEnabled()) {
                _dscLog.error("EmailTemplate.fromMst got this exception "
                    + exp.getClass().getName() + " with this message: " + exp.getMessage());
                exp.printStackTrace();
                _dscLog.trace("fromMsg() **ERROR** caught "+exp.toString());
            }
        }
        return "";
    }

    /**
     * Chooses the subject message key for the event code and fills it with tokens. An unlisted
     * code, e.g. 16384, gives "".
     */
    public String makeSubject( int eventType, String[] tokens) {
        String sstr = "";
        switch ( eventType ) {
            case 4:         // object created
                sstr = _mf.getMessage("subject.text.obj_created", tokens);
                break;
            case 8:         // owner changed
                sstr = _mf.getMessage("subject.text.owner_changed", tokens);
                break;
            case 16:        // acl changed
                sstr = _mf.getMessage("subject.text.acl_changed", tokens);
                break;
            case 32:        // properties changed
                sstr = _mf.getMessage("subject.text.prop_changed", tokens);
                break;
            case 64:        // object deleted
                sstr = _mf.getMessage("subject.text.obj_deleted", tokens );
                break;
            case 128:       // object restored
                sstr = _mf.getMessage("subject.text.obj_restored", tokens);
            break;
            case 256:       // object expunged
                sstr = _mf.getMessage("subject.text.obj_expunged", tokens);
                break;
            case 512:       // document locked
                sstr = _mf.getMessage("subject.text.doc_locked", tokens);
                break;
            case 1024:      // document unlocked
                sstr = _mf.getMessage("subject.text.doc_unlocked", tokens);
                break;
            case 2048:      // link changed
                sstr = _mf.getMessage("subject.text.link_changed", tokens);
                break;
            case 4096:      // class changed
                sstr = _mf.getMessage("subject.text.class_changed", tokens);
                break;
            case 8192:      // label changed
                sstr = _mf.getMessage("subject.text.label_changed", tokens);
                break;
            case 32768:     // config changed
                sstr = _mf.getMessage("subject.text.config_changed", tokens);
                break;
            case 65536:     // daily summary
                sstr = _mf.getMessage("subject.text.dailysummary", tokens);
                break;
            case 131072:    // weekly summary
                sstr = _mf.getMessage("subject.text.weeklysummary", tokens);
                break;
            case 262144:    // document published
                sstr = _mf.getMessage("subject.text.doc_published", tokens);
                break;
            case 33554432:  // custom action
                sstr = _mf.getMessage("subject.text.custom_act", tokens);
                break;
            default:
                break;
            }
            _dscLog.trace("**makeSubject() return="+sstr);
        return sstr;
    }

    /**
     * Chooses the intro message key for the event code. It has no entries for the summary codes
     * 65536 and 131072, so those, like any unlisted code, give "".
     */
    private String makeHeader(int  eventType, String [] tokens) {
        String sstr = "";
        switch ( eventType ) {
            case 4:         // object created
                sstr = _mf.getMessage("intro.text.obj_created", tokens );
                break;
        case 8:         // owner changed
                sstr = _mf.getMessage("intro.text.owner_changed", tokens );
                break;
        case 16:        // acl changed
                sstr = _mf.getMessage("intro.text.acl_changed", tokens );
                break;
        case 32:        // properties changed
            sstr = _mf.getMessage("intro.text.props_changed", tokens);
            break;
        case 64:        // object deleted
                sstr = _mf.getMessage("intro.text.obj_deleted", tokens);
            break;
        case 128:       // object restored
            sstr = _mf.getMessage("intro.text.obj_restored", tokens);
            break;
        case 256:       // object expunged
            sstr = _mf.getMessage("intro.text.obj_expunged", tokens);
            break;
        case 512:       // document locked
            sstr = _mf.getMessage("intro.text.doc_locked", tokens);
            break;
        case 1024:      // document unlocked
            sstr = _mf.getMessage("intro.text.doc_unlocked", tokens);
            break;
        case 2048:      // link changed
            sstr = _mf.getMessage("intro.text.link_changed", tokens);
            break;
        case 4096:      // class changed
            sstr = _mf.getMessage("intro.text.class_changed", tokens);
            break;
        case 8192:      // label changed
            sstr = _mf.getMessage("intro.text.label_changed", tokens);
            break;
        case 32768:     // config changed
            sstr = _mf.getMessage("intro.text.config_changed", tokens);
            break;
        case 262144:    // document published
            sstr = _mf.getMessage("intro.text.obj_published", tokens);
            break;
        case 33554432:  // custom action
            sstr = _mf.getMessage("intro.text.custom_act", tokens);
            break;
        default:
            break;
        }
        _dscLog.trace("**makeHeader() return="+sstr);
        return sstr;
    }

    /**
     * Builds the subscription footnote: del selects the "_dlt" keys, which take only the handle,
     * and html selects the HTML keys. The plain non-delete form gets a leading newline and every
     * result a trailing one.
     */
    public String makeFooter(boolean html, boolean del) throws DSException {
        String sstr = "";
        // This lookup sits outside the try, so a DSException here propagates to the caller instead
        // of reaching the fallback text.
        DSHandle handle = sobj.getHandle();
        try {
            if ( html ) {
               if ( del ) {
                    sstr = _mf.getMessage("footnote.html.subscription_handle_dlt",handle.toString());
               } else {
                    sstr = _mf.getMessage("footnote.html.subscription_handle",
                            new String [] {sobj.getHandle().toString(),_su.getRefURL(handle)});
               }
            } else {
                if ( del ) {
                    sstr = _mf.getMessage("footnote.text.subscription_handle_dlt",handle.toString());
                } else {
                    sstr = "\n"+_mf.getMessage("footnote.text.subscription_handle",
                                                new String[] {handle.toString(), _su.getRefURL(handle)} );
                }
            }

            _dscLog.trace("**makeFooter() return="+sstr);
            return sstr + "\n";
        } catch (Exception e) {
             _su.setLastException(e);
             // If message lookup or URL building fails, a fixed English line naming the
             // subscription handle stands in.
             if ( html ) {
                return "<p> This notification was generated by "+handle+"<br>";
             }
             return _NL+"This notification was generated by "
                    +handle+_NL;
        }
    }

    /**
     * Returns the "misc.text" message, or "" if the lookup throws.
     */
    private String makeMisc() {
         String sstr = "";
         try {
            sstr = _mf.getMessage( "misc.text");
         } catch (Exception exp) {
            _su.setLastException(exp);
         }
         _dscLog.trace("**makeMisc() return="+sstr);
         return sstr;
    }

    /**
     * Looks up a template name in params. A missing or null value gives "[[name]]" for names
     * starting with "label", so an unresolved label stays visible, and "" for anything else, e.g.
     * "label.foo" gives "[[label.foo]]".
     */
    public String format(String s, int mode){
         String tmp = (String)params.get(s);

        if ( tmp == null ) {
             if ( s.startsWith("label") ) {
                tmp = "[["+s+"]]";
             } else {
                tmp = "";
             }
              if ( _dscLog.isDebugEnabled()) {
                         _dscLog.debug("**format(**AR13610**) not found="+s);
              }
        }
        return tmp;
    }


    public String nameFormat(int mode) {
        // replaces each "{", name, "}" token sequence by the parameter value
        String [] tknpart = tinfo.getTknPart(mode);

        String outTkn = "";
        // Example: tokens ["Hi ", "{", "title", "}", "!"] give "Hi " + params title + "!".
        for(int i=0; i<tknpart.length; i++) {
            if (tknpart[i].length() == 1 && "{".equals(tknpart[i]) ) {
                // A "{" with no "}" two tokens later is copied as literal text, and after a match
                // i skips past the name and the "}".
                if (( i+2 < tknpart.length)  && ("}".equals(tknpart[i+2]))) {
                    outTkn += format (tknpart[i+1], mode);
                    i += 2;
                } else {
                    outTkn += tknpart[i];
                }
            } else {
                outTkn += tknpart[i];
            }
        }


        _dscLog.warn("***nameFormat["+mode+"] tokens="+outTkn);
        return outTkn;
    }

    /**
     * Converts one property to text. A null value gives "NULL", Date uses the date-time format,
     * Boolean, Integer and Float use their plain text, and String is returned as is. Any other
     * value is treated as String[] and joined by "," with no spaces, e.g. {"a","b"} gives "a,b".
     */
    private String getPropVal(DSObject obj, String prop) throws Exception {
            String val = "";
            try {
                    Object v = obj.get(prop);
                    if (v == null )
                        return "NULL";
                    else if ( v instanceof java.util.Date ) {
                        val = _mf.getSDTF().format((Date)v);
                    } else if ( v instanceof Boolean) {
                        val = String.valueOf(((Boolean)v).booleanValue());
                    } else if ( v instanceof String) {
                        val = (String)v;
                    } else if ( v instanceof Integer) {
                        try {
                            val = ((Integer)v).toString();
                        } catch (Exception exp1) {
                           _su.setLastException(exp1);
                           val = v.toString();
                           if ( _dscLog.isDebugEnabled() ) _dscLog.warn("getPropVal(integer."+val+") caught "+exp1.toString());
                        }
                    } else if ( v instanceof Float) {
                        try {
                           val = ((Float)v).toString();
                        } catch (Exception exp1) {
                           _su.setLastException(exp1);
                           val = v.toString();
                           if ( _dscLog.isDebugEnabled() ) _dscLog.warn("getPropVal(float."+val+") caught "+exp1.toString());
                        }
                    } else { // otherwise expected to be a String[]
                        // If the value is not a String[], the cast throws and the value's own
                        // toString is used instead.
                        try {
                            String [] os = (String[]) v;
                            for(int i=0;i<os.length; i++) {
                                val += (val.length()==0) ? "" : "," ;
                                val += os[i];
                            }
                        } catch (Exception exp1) {
                            _su.setLastException(exp1);
                            _dscLog.error("getPropVal() cast string[] , caught "+exp1.toString());
                            val = v.toString();
                        }
                    }
            } catch (Exception exp) {
                // A failing property read gives the marker text "NULL_exp" instead of throwing.
                _su.setLastException(exp);
                val = "NULL_exp";
                _dscLog.error("getPropVal() fail to get object="+obj.getHandle()+", caught "+exp.toString());
            }
        return val;
    }

    /**
     * Maps an object to its top-level container. A version maps to its document, a rendition to
     * its version's document, a bulletin to an iterator of its boards, an event to an iterator of
     * its calendars, a weblog entry to its weblog, a wiki page to its wiki, and anything else to
     * itself.
     */
    private Object getEntryObject(DSObject obj) throws DSException{
        try {
            if ( obj.isTypeOf("Version") )
                return  ((DSVersion)obj).getDocument(DSSelectSet.NO_PROPERTIES);
            else if ( obj.isTypeOf("Rendition") )
                return  ((DSRendition)obj).getVersion(DSSelectSet.NO_PROPERTIES).getDocument(DSSelectSet.NO_PROPERTIES);
            else if ( obj.isTypeOf("Bulletin") )
                return  ((DSBulletin)obj).getBulletinBoards(DSSelectSet.ALL_PROPERTIES);
            else if ( obj.isTypeOf("Event") )
                return  ((DSEvent)obj).getCalendars(DSSelectSet.ALL_PROPERTIES);
            else if ( obj.isTypeOf("WeblogEntry") ){
                // Only when debug logging and a boolean test flag in the subscription
                // configuration are both on, this extra fetch logs whether the container lookup
                // returned null.
                if ( EmailUtil.isDebugEnabled(_dscLog) && _config.getBoolean("test.AR13175", false )  ){
                            DSObject po = ((DSWeblogEntry)obj).getWeblog( DSSelectSet.NO_PROPERTIES );
                            _dscLog.debug("***AR13175***getEntryObject.getWeblog return " +
                                                   (po == null ? " null- FAILED!!!!" : " non_null- OK!!!!"));
                }
                return  ((DSWeblogEntry)obj).getWeblog( DSSelectSet.NO_PROPERTIES );
            } else if ( obj.isTypeOf("WikiPage") ) {
                if ( EmailUtil.isDebugEnabled(_dscLog) && _config.getBoolean("test.AR13175", false )  ){
                            DSObject po =  ((DSWikiPage)obj).getWiki( DSSelectSet.NO_PROPERTIES )  ;
                            _dscLog.debug("***AR13175***getEntryObject.getWiki return " +
                                                   (po == null ? " null- FAILED!!!!" : " non_null- OK!!!!"));
                }
                return  ((DSWikiPage)obj).getWiki( DSSelectSet.NO_PROPERTIES )  ;
            } else
                return  obj;
        } catch ( NullPointerException nexp) {
            // Only NullPointerException is caught here, in which case the object itself is
            // returned. A DSException propagates to the caller.
            _su.setLastException(nexp);
            if ( _dscLog.isTraceEnabled() ) {
                _dscLog.trace("getEntryObject("+obj.getHandle()+") caught "+nexp.toString());
            }
        }
        return obj;
    }

    /**
     * Returns a single object's title, or for an iterator the comma-joined string form of each
     * object it yields. Any other type, or any exception, gives "".
     */
    private String getTitles(Object obj) throws Exception {
        try {
            if ( obj instanceof DSObject ) {
                return ((DSObject)obj).getTitle();
            } else if ( obj instanceof DSObjectIterator ) {
                String rtn = "";
                DSObjectIterator its = (DSObjectIterator)obj;
                while ( its.hasNext() ) {
                    rtn += (rtn.length()>0) ? "," : "";
                    // Appends the object's toString, not its title.
                    rtn += its.nextObject();
                }
                if ( _dscLog.isTraceEnabled() ) _dscLog.trace("getTitles() dsiterator="+rtn);
                return rtn;
            }
        } catch (Exception nexp) {
            _su.setLastException(nexp);
            if ( _dscLog.isTraceEnabled() ) {
                _dscLog.trace("getTitles("+obj.toString()+") caught "+nexp.toString());
            }
            return "";
        }
        return "";
    }

    /**
     * Traces the parts in reading order. An unset slot appears as "null".
     */
    public void list() {
        try {
            _dscLog.trace("\t subject="+
                    _parts[2]+"\n\t header="+
                    _parts[3]+"\n\t body="+
                    _parts[0]+"\n\t footer="+
                    _parts[4]+"\n\t html_header="+
                    _parts[5]+"\n\t html_body="+
                    _parts[1]+"\n\t html_footer="+
                    _parts[6]+"\n\t misc="+
                    _parts[8]);
        } catch (Exception exp ) {
            _su.setLastException(exp);
            if ( _dscLog.isTraceEnabled()) {
                _dscLog.error("EmailTemplate.list got this exception "
                    + exp.getClass().getName() + " with this message: " + exp.getMessage());
                exp.printStackTrace();
            }
        }
    }

    /**
     * Every value must be a String or null: any other type fails the cast with ClassCastException,
     * which is not caught here.
     */
    public void listParams() {
         Iterator ents = params.entrySet().iterator();
         while( ents.hasNext() ){
            Map.Entry ent = (Map.Entry)ents.next();
            _dscLog.trace( (String)ent.getKey()+" = "+ (String)ent.getValue() );
         }
    }


    /**
     * Joins the titles of the iterated objects with ", ", as HTML links to each object's reference
     * URL when html is true. A DSException on one item is logged and that item skipped, and one
     * from hasNext ends the loop with the text built so far.
     */
    private String iterator2String(DSObjectIterator it, boolean html) {
        StringBuilder str = new StringBuilder();

        DSObject p;

        try {
            while ( it.hasNext() ){
                try {
                    p = it.nextObject();
                    if ( str.length() > 0 )
                        str.append(", ");
                    if ( _dscLog.isDebugEnabled()) {
                        _dscLog.debug( "--->iterator2String() p="+p.toString());
                    }
                    if (html) {
                        str.append("<A HREF=\""+_su.getRefURL(p.getHandle())+"\">"+p.getTitle()+"</A>");
                    } else {
                        str.append (p.getTitle());
                    }
                } catch ( DSException e) {
                    _su.setLastException(e);
                    _dscLog.error( "iterator2String(inner): caught "+e.toString());
                }
            }
        } catch (DSException de) {
            _su.setLastException(de);
              _dscLog.error( "iterator2String(outer): caught "+de.toString());
        }
          return str.toString();
    }

    /**
     * Reads a date from a deleted-event info, if it has the property, or from a DSObject, and
     * shows it in the short date format. A String is first parsed with the default-locale date
     * parser, and if parsing fails the raw string is returned. Other values give their toString,
     * and a missing value gives "".
     */
    private String getShortDateVal(Object obj, String key) throws DSException {
        Object tmp = null;

        if ( obj instanceof DSDeletedObjectEventInfo ) {
            if ( ((DSDeletedObjectEventInfo)obj).containsProperty(key) )
                tmp = ((DSDeletedObjectEventInfo)obj).getPropValue(key);
        } else if( obj instanceof DSObject) {
            tmp = ((DSObject)obj).get(key);
            if ( _dscLog.isDebugEnabled() ) _dscLog.debug(key+" is:\t >" + (tmp != null? tmp : "")+"<");
        }

        if ( tmp instanceof Date ) {
             if ( _dscLog.isDebugEnabled() ) _dscLog.debug("create_short_date is:\t" + (tmp != null? tmp : "") );
             return _mf.getSDSF().format((Date)tmp);
        } else if ( tmp instanceof String ) {
             try {
                    return _mf.getSDSF().format(DateFormat.getDateInstance().parse((String)tmp));
             } catch ( Exception e) {
                _su.setLastException(e);
                _dscLog.error("EmailTemplate.getShortDateVal got this exception "
                                + e.getClass().getName() + " with this message: " + e.getMessage());
                e.printStackTrace();
             }
         }
        return (tmp != null) ? tmp.toString() : "";
    }

    /**
     * Despite its name, returns the object's parents' titles as plain text joined by ", ". Only
     * the title property is requested for each parent.
     */
    private String getTitles(DSObject obj) {
            try {
               DSObjectIterator it = EmailUtil.getParents(obj, TITLE);
               return iterator2String( it, false);
            } catch ( DSException e) {
               _su.setLastException(e);
               _dscLog.error("getTitles()"+obj.getHandle().toString()+", caught "+e.toString());
               // On failure the error text itself becomes the returned value, so it can appear in
               // a subject built from it.
               return "getTitles(): obj = "+obj.getHandle()+", caught "+e.toString();
            }
    }

    /**
     * Returns the handles of an object's parents joined by ", ". A DSObject's parents are fetched
     * without properties, a deleted-event info supplies its stored parent handles, and any other
     * input, including null, gives "".
     */
    private String getParentsString(Object obj) throws DSException {
        DSHandle [] p = null;
        if(obj instanceof DSObject){
            DSObjectIterator it = ((DSObject)obj).getParents(DSSelectSet.NO_PROPERTIES);
            p = new DSHandle[it.size()];
            int i = 0;
            // Rewinds the iterator after size() so iteration starts at the first parent.
            it.reset();
            while ( it.hasNext()  ) {
                p[i++] = it.nextObject().getHandle();
            }
        }else if(obj instanceof DSDeletedObjectEventInfo){
            p = ((DSDeletedObjectEventInfo)obj).getParents();
        }

        StringBuilder s = new StringBuilder();
        if(p == null)
            return s.toString();
        for (int j=0; j<p.length; j++) {
            if ( s.length() > 0 )
                s.append(", ");
            s.append( p[j].toString() );
        }
        return s.toString();
    }
 }
