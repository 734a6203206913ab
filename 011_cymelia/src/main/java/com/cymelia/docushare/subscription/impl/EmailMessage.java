/*
 * Builds the localized parts of a subscription notification email for a changed, restored or
 * deleted repository object: the subject, a plain-text or HTML body, and a footnote. The
 * constructor resolves a message file (_mf) for the requested locale through SubscriptionUtils,
 * and most builders call setupMF again while _mf is still null. doSubject hands off to
 * makeSubject, which picks a message key by event code. doMessageBody or doDelBody then fills
 * parts[2] (text) or parts[3] (HTML), either through a configured MessageFormat template or from
 * hand-built property lines and table cells, and doFootnote adds the subscription handle line.
 * _config, _abstract, sess_locale and the propLabel cache are static and shared by all instances,
 * while b_restore carries over between calls on one instance.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.event.DSDeletedObjectEventInfo;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.subscription.SubscriptionBean;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Email message formatting.
 */
public class EmailMessage
{
	// instance member vars
	private String [] parts;

	/**
	 * link action types
	 */
	private final int act_vprop = 0;
	/**
	 * Action codes for wrapHREF. act_vprop links to the property-page URL, act_view links to the
	 * reference URL, and act_img produces an IMG tag from getImageName. wrapHREF throws
	 * INVALID_REQUEST for any other value.
	 */
	private final int act_view = 2;
	private final int act_img = 3;

	/**
	 * public data fields
	 */
	static final public int NUM = 8;
	/**
	 * Slots in parts. With NUM = 8, FOOT and HTML_FOOT work out to 6 and 7. Inside this class,
	 * only slot 1 (subject), slot 2 (text body) and slot 3 (HTML body) are written.
	 */
	static final public int FROM = 0;
	static final public int SUBJ = 1;
	static final public int BODY = 2;
	static final public int HTML_BODY = 3;
	static final public int FOOT = NUM-2;
	static final public int HTML_FOOT = NUM-1;

	/**
	 * b_restore: set once a restore event has been handled; the intro and
	 * most property info are then left out of the message.
	 */
	private boolean b_restore = false;

	/**
	 * Supplies the configuration, the admin session, message files and URLs. Most caught
	 * exceptions are also passed to it through setLastException.
	 */
	private SubscriptionUtils _su;

	/**
	 * _printBody decides whether the full bodies appear in debug logs. _abstract is static and
	 * each constructor resets it from the displayAbstract setting, so the last instance built
	 * decides for all instances.
	 */
	static boolean  _printBody = false;
	static boolean _abstract = true;
	/**
	 * setupMF falls back to this shared locale only when the instance locale is null.
	 */
	public static Locale sess_locale = null;
	static boolean en_logsent = false;

	private static DSLogger _dscLog = SubscriptionSvc.getLogger();
	/**
	 * Starts as the requested language code. Once the message file is found, it is replaced by
	 * that file's own locale, so labels and cache keys follow the locale that was actually loaded.
	 */
	private Locale _locale = null;
	/**
	 * Stays null when no message file exists for the locale. Builders check for null and retry
	 * setupMF before they use it.
	 */
	private EmailMessageFile _mf = null;

	/**
	 * Static, so each constructor overwrites the configuration seen by every other instance.
	 */
	private static SubscriptionBean _config  = null;

	/**
	 * Holds the localized label set by setLinkType. It is the last token of both subject and intro
	 * messages and stays empty until it is set.
	 */
	private String linkType="";

	private static DSSelectSet TITLE = new DSSelectSet("title" );

	/**
	 * Changed only by setDomain, which ignores empty strings, so an earlier non-empty value is
	 * kept.
	 */
	private String domain="";
	/**
	 * Static cache of localized property labels, shared by _getPropLabel and createDelBody. The
	 * key is the class's toString, then the locale string, then the property name, joined with no
	 * separator.
	 */
	static private HashMap<String, String> propLabel = new HashMap<String, String>();

	/**
	 * Constructor for class EmailMessage.
	 */
	public EmailMessage(String lc, SubscriptionUtils su)   {

		_su = su;
		// parts has no initializer, so this check is true for every new instance and allocates NUM
		// slots.
		if (parts==null){
			parts = new String[ EmailMessage.NUM ];
		}

		// The whole code is taken as a language only; no country part is split out here.
		_locale = new Locale(lc);
		_config = _su.getConfig();
		_abstract = _config.getBoolean("displayAbstract",true);

		// A failure here does not stop construction. The exception is recorded, _mf stays null,
		// and later builders try setupMF again.
		try {
			setupMF();
		} catch (Exception exp) {
			_su.setLastException(exp);
			_dscLog.trace("constructor caught this trying to setup message files: "+exp.toString());
		}
		// Adopts the locale of the file actually found, which can differ from the one requested.
		if (_mf != null) {
			_locale = _mf.getLocale();
		}
		if (_dscLog.isDebugEnabled()) _dscLog.debug("EmailMessage lc: "+lc+" _locale: " + _locale );
	}

	public void setDomain(String d) {
		if(d.length() > 0)
		domain = d;
	}

	public String getMsgDomain() {
		return domain;
	}


	/**
	 * Copies entries 1 and 2 of the given array into the text-body and HTML-body slots and ignores
	 * entry 0. This matches getLParts, which returns locale, text body and HTML body in that
	 * order, so its output can be passed straight in.
	 */
	public void setLParts(String[] _parts ) {
		this.parts[2] = _parts[1];
		this.parts[3] = _parts[2];
	}

	public void setLinkType(String t) {
		// Localizes the link-type name through the admin session. On failure the raw type is
		// stored instead.
		try {
			linkType = _su.getAdminSession().getLinkTypeLabel( t, _locale );
		} catch (DSException e)	{
			_su.setLastException(e);
			linkType = t;
		}
	}


	public String[] getLParts() {
		// Returns the locale string (empty if none), the text body and the HTML body, matching the
		// layout that setLParts reads.
		return new String[] { (_locale==null)? "": _locale.toString(), parts[2], parts[3] };
	}

	/**
	 * get titles of the parents
	 */
	String getTitles(DSObject obj) {

		// Joins the titles of the object's parents with ", ". On failure it returns a diagnostic
		// string, which then becomes the title token of the subject.
		try{
			DSObjectIterator it = EmailUtil.getParents( obj, TITLE );
			return iterator2String(it, false);

		} catch (DSException e) {
			_su.setLastException(e);
			_dscLog.error("getTitles()"+obj.getHandle().toString()+", caught "+e.toString());
			return "getTitles(): obj = "+obj.getHandle() +", caught "+e.toString();

		}
	}

	/**
	 * create subject based on event type.
	 */
	public String doSubject( DSHandle handle, int etype, String site, String title, String domain ) throws DSException {

		String classname = getClassName(handle);

		// Message patterns refer to these by position: {0} class label, {1} title, {2} handle, {3}
		// site, {4} HTTP URL, {5} link type.
		String tokens[] = { classname, title, handle.toString(), site, _su.getHttpURL(), linkType };
		// Compares the localized class label from getClassName with User and Group. A match
		// selects the usergroup variants of the created, deleted, restored and expunged keys.
		parts[1] = makeSubject( etype, tokens, classname.equals("User") || classname.equals( "Group") );

		return parts[1];
	}
	
	public String doSubject( DSObject obj, int etype, String site, String domain ) throws DSException  {
		// Uses the parent titles as the title token. For example, parents "Projects" and "Reports"
		// give "Projects, Reports".
		return doSubject( obj.getHandle(), etype, site, getTitles(obj), domain );
	}


	private void setupMF() throws DSException{

		if (_locale == null){
			_locale =EmailMessage.sess_locale;
		}
		// Looks up the message file by locale string. A missing file is only logged, not thrown,
		// so _mf stays null.
		_mf = _su.getMessageFile( _locale.toString() );

		if (_mf ==null){
			_dscLog.error("setupMF() fail to find messagefile of locale="+_locale.toString());
		} else {
			if (_dscLog.isDebugEnabled()) _dscLog.debug("setupMF() find messagefile of locale="+_locale.toString()+",mf._locale="+_mf.getLocale().toString());
		}

	}

	/**
	 * create subject based on event type.
	 */
	public String makeSubject( int etype, String tokens[], boolean usrgrp )  throws DSException {

		// Maps the event code to a subject key. For example, etype 32 selects
		// subject.text.prop_changed. Every case value is a single bit, so a code with two bits set
		// matches no case and gets the fixed, unlocalized default text.
		String sstr=null;

		if (_mf ==null){
			setupMF();
		}

		switch(etype) {

			case 4:

				if (usrgrp) sstr = _mf.getMessage("subject.text.usergroup_created", tokens );
				else sstr = _mf.getMessage("subject.text.obj_created", tokens );

				break;

			case 16:
				sstr = _mf.getMessage("subject.text.acl_changed", tokens );
				break;

			case 32:
				sstr = _mf.getMessage("subject.text.prop_changed", tokens );
				break;

			case 64:

				if (usrgrp) sstr = _mf.getMessage("subject.text.usergroup_deleted", tokens );
				else sstr = _mf.getMessage("subject.text.obj_deleted", tokens );

				break;

			case 128:

				if (usrgrp) sstr = _mf.getMessage("subject.text.usergroup_restored", tokens );
				else sstr = _mf.getMessage("subject.text.obj_restored", tokens );

				break;

			case 256:

				if (usrgrp) sstr = _mf.getMessage("subject.text.usergroup_expunged", tokens );
				else sstr = _mf.getMessage("subject.text.obj_expunged", tokens );

				break;

			case 512:
				sstr = _mf.getMessage("subject.text.doc_locked", tokens );
				break;
				
			case 1024:
				sstr = _mf.getMessage("subject.text.doc_unlocked", tokens );
				break;

			case 2048:
				sstr = _mf.getMessage("subject.text.link_changed", tokens );
				break;

			case 33554432:
				sstr = _mf.getMessage("subject.text.custom_act",tokens );
				break;

			case 4096:
				sstr = _mf.getMessage("subject.text.class_changed", tokens );
				break;

			case 8192:
				sstr = _mf.getMessage("subject.text.label_changed", tokens );
				break;

			case 262144:
				sstr = _mf.getMessage("subject.text.doc_published", tokens );
				break;

			case 8:
				sstr = _mf.getMessage("subject.text.owner_changed", tokens );
				break;

			case 32768:
				sstr = _mf.getMessage("subject.text.config_changed", tokens );
				break;

			case 65536:
				sstr = _mf.getMessage("subject.text.dailysummary",tokens );
				break;

			case 131072:
				sstr = _mf.getMessage("subject.text.weeklysummary",tokens );
				break;

			default:
				sstr = "Unknown event type";
		}

		return sstr;
	}

	/**
	 *	create delete body line
	 */
	private String createDLine(DSDeletedObjectEventInfo obj, String key) {

		if (_dscLog.isDebugEnabled()) _dscLog.debug( "createDLine() : key="+key );
		// Returns null when the property is absent, and createDelBody then leaves that line out.
		// Dates are formatted with the message file's short format (getSDSF).
		Object tmp = obj.getPropValue(key);

		if( null == tmp )
			return null;

		if (tmp instanceof Date) {
			tmp = _mf.getSDSF().format((Date)tmp);
		}
		return tmp.toString();
	}



	/**
	 * create property and value pair.
	 */
	private String createPropVal(String label, String value) {

		// A null value becomes an empty string, which the assembly loops in createBodyText drop.
		// Otherwise the body.text.propvalpair pattern receives {0} label and {1} value, and a
		// newline is added.
		if (value==null){
			return "";
		}
		String tokens[] = { label, value };
		return _mf.getMessage("body.text.propvalpair", tokens )+"\n";

	}


	/**
	* create proerpty and value pair line
	*/
	private String createLine( Object obj, String key, String heading ) throws DSException {

		Object tmp = null;

		// A String argument is itself the value. A DSObject is read by key, and a null result from
		// it yields an empty line. Output looks like "\tlabel: \tvalue\n". doDefinedProps passes
		// String.valueOf of the value, so a null property arrives as the text "null" and is
		// printed.
		if(obj instanceof String ) {
			tmp = obj;
		}
		else if (obj instanceof DSObject) {
			tmp = ((DSObject) obj).get(key);
		}

		if(tmp == null && obj instanceof DSObject) {
			return "";
		}

		if (tmp instanceof Date) {
			tmp = _mf.getSDF().format((Date)tmp);
		}
		return "\t"+heading +": \t"+ (String)tmp + "\n";
	}


	private static String getNonNull( Object o ) {
		// Treats both null and the literal text "null" as empty.
		return o==null?"":(o.toString().equals("null")?"":o.toString());
	}

	private String[] getPropValue(DSObject obj, String [] props){

		// Holds one value per property name, in the same order, so template placeholder {i} maps
		// to props[i]. A property whose read fails leaves its slot null, and MessageFormat prints
		// that as "null".
		String[] vals = new String[props.length];

		for(int i=0;i<props.length;i++){
			try {
				vals[i]=getNonNull(obj.get(props[i]));
			}catch (DSException e){
				_su.setLastException(e);
				_dscLog.error("EmailMessage.getPropValue got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
			}
		}
		return vals;
	}


	private String createFormattedText(String[] vals) throws DSException	{

		// Fills the configured text template with the values by position. For example, "{0} by
		// {1}" with ["Plan","amy"] gives "Plan by amy". Apostrophes in the template follow
		// MessageFormat quoting rules.
		return MessageFormat.format( getNonNull(_config.getTplBody()), (Object[])vals );
	}



	private String createFormattedHtml(String[] vals) {

		return MessageFormat.format( getNonNull(_config.getTplHtmlBody()), (Object[])vals );

	}

	private String _getPropLabel(DSObject obj, String prop) {
		try {
			// Checks the static cache first, then the class's property descriptor. Only labels
			// found through a descriptor are cached. Unknown properties and any exception give
			// back the raw property name.
			if (_mf ==null){
				setupMF();
			}

			DSClass dsc = obj.getDSClass();
			String key = dsc.toString() + _locale.toString() + prop;
			String label = propLabel.get(key);
			
			if (label != null){
				return label;
			}
			
			DSPropDesc propDesc = dsc.getPropDesc(prop);
			if (propDesc != null) {
				label = dsc.getPropLabel(propDesc.getFullName(), _mf.getLocale());
				propLabel.put(key, label);
				return label;
			}else if (prop.equals("revision_comments") && obj.isTypeOf("Document")){
				return _getPropLabel(((DSDocument)obj).getPreferredVersion(DSSelectSet.NO_PROPERTIES), prop);
			}

			return prop;

		} catch (Exception e) {
			_su.setLastException(e);
			if (_dscLog.isDebugEnabled()) _dscLog.debug("_getPropLabel(dexp): prop="+prop+ " may not get inited yet, caught "+e.toString());
			return prop;
		}
	}

	private String createBodyText(DSObject obj1, DSSelectSet objSel, boolean abstractEligible) throws DSException	{

		// Builds the plain-text body from the entry object: the document, for a version or
		// rendition. The handle line and the version comment still use the original object.
		String l_sum, l_descr, l_abstract, l_vercom,l_title,l_appears;

		if (_mf ==null){
			setupMF();
		}

		DSSelectSet usel = new DSSelectSet("email,domain,username,first_name,last_name");

		if (_dscLog.isDebugEnabled()) _dscLog.debug("locale is "+_mf.getLocale());

		// Resolves a version or rendition to its document, so title, summary and dates describe
		// the document.
		DSObject obj=getEntryObject( obj1 );

		String l_url = createPropVal( _mf.getMessage("prop.label.url"), getHandleURL( obj ) );
		String l_handle = createPropVal( _mf.getMessage("prop.label.handle"), obj1.getHandle().toString() );
		l_title = createPropVal( _getPropLabel(obj, "title"), obj.getTitle() );

		String l_crtdate = createPropVal( _getPropLabel(obj, "create_date"), _mf.getSDF().format(obj.getCreateDate()) );
		// The owner is read with usel and cast to DSUser; only its username is printed.
		String l_owner = createPropVal(_mf.getMessage("prop.label.owner"), ((DSUser)obj.getOwner(usel)).getUserName());
		
		// After a restore event, summary, description, abstract, version comment, appears-in and
		// user properties are all blanked. The URL, title, owner, handle and date remain.
		l_sum = b_restore?"":createPropVal( _getPropLabel(obj, "summary"), obj.getSummary() );
		l_descr = b_restore?"":createPropVal( _getPropLabel(obj, "description"), getDescriptionValue(obj.getDescription()) );
		// Needs both the displayAbstract setting and the caller's eligibility flag. The check
		// below also drops the abstract for anything that is not a Document.
		l_abstract = b_restore?"":((_abstract && abstractEligible)?createPropVal( _getPropLabel(obj, "abstract"), (String)obj.get("abstract") ):"");
		l_vercom = getVersionComment( obj1, obj );
		
		// An empty comment stays "" whether or not b_restore is set. A non-empty one becomes a
		// labeled line only outside restore mode.
		if (l_vercom.length()>0)
		{
			l_vercom = b_restore?"":createPropVal( _getPropLabel(obj, "revision_comments"), l_vercom );
		} 
		
		if (!obj.isTypeOf("Document"))
			l_abstract = "";

		// appears in
		DSObjectIterator it = EmailUtil.getParents(obj, new DSSelectSet("title") );
		String str = b_restore?"":iterator2String(it, false);
		l_appears = b_restore?"":createPropVal(_mf.getMessage("prop.label.appearsin"), str);

		// add user defined properties and get string.
		String usrdef = b_restore?"":doDefinedProps( obj, objSel );


		// This array fixes the output order: URL, title, summary, description, abstract, version
		// comment, appears-in, owner, handle, create date, user properties. Null or empty entries
		// are skipped, and the body ends with two newlines.
		String[] args = { l_url, l_title, l_sum, l_descr, l_abstract, l_vercom, l_appears, l_owner, l_handle, l_crtdate, usrdef };

		StringBuilder s = new StringBuilder();
		for (int i=0;i<args.length;i++){
			if ( args[i] != null && args[i].length()>0 ) {

				s.append(args[i]);
			}
		}
		s.append("\n\n");

		return s.toString();
	}


	/**
	 * get short date value from maybe date string if original was not localized.
	 */
	 private String getShortDateVal(Object obj, String key ) throws DSException {

		// Reads the value from deleted-object info, or from a live object. A Date is formatted in
		// the short format. A String is first parsed with the JVM's default-locale date instance.
		// If parsing fails, the raw string is returned through getNonNull.
		Object tmp = null;

		if(obj instanceof DSDeletedObjectEventInfo ){
			//for delete
			if(((DSDeletedObjectEventInfo) obj ).containsProperty( key ) )
					tmp = ((DSDeletedObjectEventInfo) obj).getPropValue( key );
		}
		else if (obj instanceof DSObject) {
			tmp = ((DSObject) obj).get(key);

			if (_dscLog.isDebugEnabled()) _dscLog.debug(key+" is:\t >"+getNonNull(tmp)+"<");
		}
				
		// inner object should returs a date class
		if (tmp instanceof Date) {
			if (_dscLog.isDebugEnabled()) _dscLog.debug("create_short_date is:\t"+getNonNull(tmp));
			return _mf.getSDSF().format((Date)tmp);
			
		}
		// outer object may return a Date string
		else if (tmp instanceof String) {
	
			try{
				return _mf.getSDSF().format(java.text.DateFormat.getDateInstance().parse((String)tmp));
			} catch (Exception e) {
				_su.setLastException(e);
				_dscLog.error("EmailMessage.getShortDateVal got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
			}
		}	
		
		return getNonNull(tmp);
	}


	/**
	 * get version comment
	 */
	private String getVersionComment( Object obj, DSObject maybeOuterObj ) throws DSException {



		// Deleted-object info supplies its own revision_comments, or "" if it has none. A live
		// Version supplies its own comment. Otherwise the entry object is checked for being a
		// Version. Anything else gives "".
		if (obj instanceof DSDeletedObjectEventInfo) {
			if( ((DSDeletedObjectEventInfo) obj).containsProperty( "revision_comments" ) )
				return (String)((DSDeletedObjectEventInfo)obj).getPropValue( "revision_comments" );
			else
				return "";

		}else{
			if (((DSObject)obj).isTypeOf("Version")){
				return ((DSVersion)obj).getRevisionComments();
			}else{
				if (maybeOuterObj.isTypeOf("Version")){
					return ((DSVersion)maybeOuterObj).getRevisionComments();
				}else{
					return "";
				}
			}
		}
	}


	/**
	 * get property value as string; revision_comments of a document falls back to its preferred version.
	 */
	private String getPropVal( Object obj, String key ) throws DSException {

			// Returns empty text for missing values or the literal "null", so callers get text
			// instead of null. Dates use the long format (getSDF), unlike getShortDateVal. A
			// document missing revision_comments falls back to its preferred version's comment. A
			// failure there is logged and treated as missing.
			if (_mf ==null){
				setupMF();
			}
			Object tmp = null;

			if((obj instanceof DSDeletedObjectEventInfo) && ((DSDeletedObjectEventInfo) obj ).containsProperty( key ) ) {

				tmp = ((DSDeletedObjectEventInfo) obj).getPropValue( key );

			} else if (obj instanceof DSObject) {
			
				tmp = ((DSObject) obj).get(key);

				if (_dscLog.isDebugEnabled()) _dscLog.debug(key+" is:\t >"+getNonNull(tmp)+"<");
				if(tmp == null && key.equals("revision_comments")){
					if(((DSObject)obj).isTypeOf("Document")) {
						try {
							tmp = ((DSDocument)obj).getPreferredVersion( DSSelectSet.NO_PROPERTIES ).getRevisionComments();
						}catch (Exception aexp){
							_su.setLastException(aexp);
							_dscLog.error("EmailMessage.getPropVal got this exception "+aexp.getClass().getName()+" with this message: "+aexp.getMessage());
							aexp.printStackTrace();
						}
					}
				}
			}

			if (tmp instanceof Date) {
				if (_dscLog.isDebugEnabled()) _dscLog.debug("create_date is:\t"+getNonNull(tmp));
				return _mf.getSDF().format((Date)tmp);
			}

			// Preventing the necessity of the getNonNull method
			if(tmp == null) {
				if (_dscLog.isDebugEnabled()) _dscLog.debug("--->propety not found="+key+" in "+obj.getClass().getName());
				return "";
			}
			if(tmp.toString().equals("null")) {
				if (_dscLog.isDebugEnabled()) _dscLog.debug("--->propety retun 'null' on >"+key+"< in "+obj.getClass().getName());
				return "";
			}
			
			return tmp.toString();
	}


	/**
	 * Iterates over a DSObjectIterator and returns it as a string with
	 * optional HTML formatting.
	 */
	private String iterator2String(DSObjectIterator it, boolean html) {

		// Joins the titles with ", ". For example, parents A and B give "A, B". In HTML mode each
		// title is escaped and linked to its reference URL. A failure on one element skips that
		// title; a failure in hasNext ends the loop and keeps what was built.
		DSObject p = null;
		StringBuilder str = new StringBuilder();

		try {
			while ( it.hasNext() ) {
				try {
					p = it.nextObject();
					if (str.length() > 0) {
						str.append(", ");
					}
					if (_dscLog.isDebugEnabled()) _dscLog.debug("--->iterator2String() p="+p.toString());
					if (html)
						str.append( wrapHREF(p.getHandle(), escapeHtml(p.getTitle()),act_view ) );
					else
						str.append(p.getTitle());
				}catch (DSException e) {
					_dscLog.error("iterator2String(inner): caught "+ e.toString());
				}
			}
		}catch (DSException de) {
			_dscLog.error("iterator2String(outer): caught "+ de.toString());
		}

		return str.toString();

	}




	static public DSObject getEntryObject( DSObject obj ) throws DSException {

		// A Version gives its document, and a Rendition gives its version's document. Any other
		// type is returned unchanged. A NullPointerException along that chain also returns the
		// input unchanged.
		try {
			if (obj.isTypeOf("Version")) {

				return ((DSVersion)obj).getDocument(DSSelectSet.NO_PROPERTIES);

			} else if (obj.isTypeOf("Rendition")) {

				return ((DSRendition)obj).getVersion(DSSelectSet.NO_PROPERTIES).getDocument(DSSelectSet.NO_PROPERTIES);

			} else {

				return obj;
			}
		} catch (NullPointerException nexp){
			if (_dscLog.isTraceEnabled()) _dscLog.trace( "getEntryObject("+obj.getHandle()+") caught "+nexp.toString());
			return obj;
		}
	}


	/**
	 * create HTML message.
	 */
	private String createBodyHTML(DSObject obj1, DSSelectSet sel, boolean abstractEligible) throws DSException {

		// Builds one HTML table row with five cells: type image, details, owner link, create date
		// and properties link. In restore mode the details cell holds only the linked title.
		String tmp = null;

		StringBuilder temp = new StringBuilder();
		StringBuilder s = new StringBuilder();

		if (_mf ==null){
			setupMF();
		}
		DSObject obj=getEntryObject( obj1 );
		DSSelectSet usel = new DSSelectSet("email,domain,username,first_name,last_name");
		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML(): obj="+obj.toString());

		s.append( beginTABLE("TOP"));
		// An image cell with an empty label. wrapTD with an alignment adds no font wrapper.
		tmp = wrapHREF( obj.getHandle(), "", act_img ) + endLine();
		s.append(wrapTD(tmp, "CENTER" ));

		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.title()h="+obj.getHandle()+",title="+obj.getTitle()+",fn="+(String)obj.get("original_file_name"));

		// Links the escaped title to the object's reference URL, passing whether the object is a
		// URL-type object.
		tmp = wrapGetHREF( obj, escapeHtml(obj.getTitle()), (String)obj.get("original_file_name") ) + endLine();
		String l_title = wrapFontSize( tmp, -1 );


		if (b_restore)
		{
			temp.append(l_title);
		} else {

			String l_sum, l_descr, l_abstract, l_vercom,l_appears;

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.summary()");
			l_sum = getPropVal( obj, "summary" );
			if (l_sum != null)
			{
				l_sum = wrapFontSize( escapeHtml(l_sum), -1 ) + endLine();
			}

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.description()");
			l_descr = getPropVal( obj, "description" );
			if (l_descr != null)
			{
				l_descr = wrapFontSize( l_descr, -1 ) + endLine();
			}

			// appears in
			DSObjectIterator it = EmailUtil.getParents( obj, new DSSelectSet("title") );
			tmp = iterator2String(it, true);

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.appearsIn() ");
			tmp = wrapFontStyle( _mf.getMessage("prop.label.appearsin")+": ", "I" ) + blanks() + tmp;
			l_appears = wrapFontSize( tmp, -1 ) + endLine();

			// display abstract for doc
			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.abstract() ");
			// When non-empty, the abstract is split on '.' into list items. For example, "Intro.
			// Results." gives items "Intro" and " Results". temp collects these items and is
			// replaced with a fresh builder before user properties are added.
			l_abstract = ((_abstract  && abstractEligible)?getPropVal( obj, "abstract" ):"");
			// abstract is shown as a list, one item per sentence
			if ( 0 < l_abstract.length() ) {
				StringTokenizer tkn = new StringTokenizer(l_abstract,".");
				while( tkn.hasMoreTokens() ) {
					String ttmp = tkn.nextToken();
					temp.append(wrapItem(escapeHtml(ttmp)));
				}
				l_abstract = wrapLIST( temp.toString(), _getPropLabel(obj, "abstract") + " : " ) + endLine();
			}

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.revision_comments() ");
			l_vercom = getVersionComment( obj1, obj );

			if (l_vercom.length() > 0)
			{
				tmp = wrapFontStyle( _getPropLabel(obj, "revision_comments")+": ", "I" ) + blanks() + escapeHtml(l_vercom);
				l_vercom = wrapFontSize( tmp, -1 );
			}

			temp = new StringBuilder();
			String[] props = sel.toArray();

				if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.UserDefinedProperties()");
				// Every selected property except the built-in ones is printed as an italic raw
				// name followed by the escaped value. A null value shows as "null".
				for(int i=0;i<props.length;i++){
					if (!props[i].equals("title") &&
						!props[i].equals("description") &&
						!props[i].equals("summary") &&
						!props[i].equals("description") &&
						!props[i].equals("revision_comments") &&
						!props[i].equals("create_date") &&
						!props[i].equals("original_file_name")&&
						!props[i].equals("abstract"))
					{
						temp.append(wrapFontSize(wrapFontStyle(props[i],"I")+blanks()+escapeHtml(String.valueOf(obj.get(props[i]))), -1 )).append(endLine());
					}
				}

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.final()");
			String usrdef = temp.toString();
	
			temp = new StringBuilder();

			// Order inside the details cell; null or empty parts are skipped.
			String[] args = { l_title, l_sum, l_descr, l_appears, l_abstract, l_vercom, usrdef };

			for (int i=0;i<args.length;i++)	{

				if ( args[i] != null && args[i].length()>0 ) {
					temp.append(args[i]);
				}

			}
		}
		// With a null alignment, wrapTD wraps the details again in a font-size -1 tag.
		s.append(wrapTD(temp.toString(),null ));

		// owner
		DSUser owner = (DSUser)obj.getOwner(usel);
		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.username() ");
		tmp = getPropVal(owner, "username" );

		// An owner with no username is shown by its handle text instead.
		if(tmp.length()<1) {
			tmp = owner.getHandle().toString();
		}
		tmp = wrapHREF(owner.getHandle(), escapeHtml(tmp), act_view);
		tmp = wrapFontSize( tmp, -1 );
		String l_owner = wrapTD(tmp,null );
		s.append( l_owner);


		// create time
		if(_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML.create_short_date()");
		tmp = getShortDateVal(obj, "create_date" );

		// With no date, the text of the intro.text.date_short_format message is shown in its
		// place.
		if(tmp.length()<1) {
			tmp = _mf.getMessage("intro.text.date_short_format");
		}
		tmp = wrapFontSize( tmp, -1 );
		String l_crtdate = wrapTD( tmp,null );
		s.append(l_crtdate);

		// property page link
		tmp = wrapHREF(obj.getHandle(), _mf.getMessage("prop.label.propsTag"), act_vprop);
		tmp = wrapFontSize( tmp, -1 );
		String l_handle = wrapTD(tmp,null );
		s.append(l_handle);

		s.append( endTABLE());

		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->createBodyHTML(): done");

		s.append( endLine());

		return s.toString();
	}


	/**
	 * Uses the same exclusion list as createBodyHTML. Each remaining property becomes a text line
	 * whose heading is the raw property name.
	 */
	private String doDefinedProps( DSObject obj, DSSelectSet objSel) throws DSException {

		StringBuilder s = new StringBuilder();

		String props[] = objSel.toArray();

			for(int i=0;i<props.length;i++) {

				if (!props[i].equals("title") &&
					!props[i].equals("description") &&
					!props[i].equals("summary") &&
					!props[i].equals("description") &&
					!props[i].equals("revision_comments") &&
					!props[i].equals("create_date") &&
					!props[i].equals("original_file_name")&&
					!props[i].equals("abstract")) {

	 				if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doDefinedProps(): props="+props[i]);
					s.append(createLine(String.valueOf(obj.get(props[i])), props[i], props[i] ));
				}
			}

		return s.toString();

	}



	public String getMessageBody( boolean html ) {

		// Returns whichever body slot the matching doMessageBody or doDelBody call filled, or null
		// if none did.
		if (html){
			return parts[3];
		}

		return parts[2];
	}

	/**
	 * create message body, as text or HTML.
	 */
	public void doMessageBody(DSObject obj,
							  int etype,
							  DSUser emitter,
							  long time,
							  DSSelectSet sel,
							  boolean format,
							  boolean abstractEligible) throws DSException {

		 if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doMessageBody.doEventIntro() ");

		try {

			// The intro is built before b_restore is set, so a restore event's own message keeps
			// its intro. Later calls on this instance then leave it out.
			String s = b_restore ? "" : doEventIntro(etype, getUserName(emitter), getClassName(obj), new Date(time));

			if (etype == 128){
				b_restore = true;
			}

			if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doMessageBody.doMessageBody() intro=>"+s+"<");

			// Loads the object before its properties are read.
			obj.load();

			// create body
			if (!format) {
				
				if(getNonNull(_config.getTplBody()).length() != 0 && _su.getTemplatePropNames() != null ){
					if (_dscLog.isDebugEnabled()) _dscLog.debug( " textTpl="+getNonNull(_config.getTplBody())+"\n\tObjProps="+getNonNull(_config.getTplObjProps())+",size="+_su.getTemplatePropNames().length );
					parts[2] = createFormattedText(getPropValue(obj, _su.getTemplatePropNames()));

				}else{
					parts[2] = "\n" + s + createBodyText(obj, sel, abstractEligible);
				}
			} else {
				if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doMessageBody.createBodyHTML(read): HTML="+getNonNull(_config.getTplHtmlBody()));
			
				if(getNonNull(_config.getTplHtmlBody()).length() != 0 && _su.getTemplatePropNames() != null ){
					if (_dscLog.isDebugEnabled()) _dscLog.debug(" htmlTpl="+getNonNull(_config.getTplHtmlBody())+"\n\tObjProps="+getNonNull(_config.getTplObjProps())+",size="+_su.getTemplatePropNames().length );
					parts[3] = createFormattedHtml(getPropValue(obj,_su.getTemplatePropNames()));
				}else{
					parts[3] = wrapPBlock(s) + createBodyHTML(obj, sel, abstractEligible);
				}
			}
		} catch (DSException e ) {
			// Records and logs the failure, then rethrows, so the slot keeps its earlier content.
			_su.setLastException(e);
			_dscLog.error("EmailMessage.doMessageBody got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
			e.printStackTrace();
			throw e;
		}

		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doMessageBody(BODY): \n"+(_printBody?parts[2]:" body=\t+++HIDDEN TEXT(printMessageBody=false)+++"));
		if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doMessageBody(HTML_BODY): \n"+(_printBody?parts[3]:" htmlBody=\t+++HIDDEN TEXT(printMessageBody=false)+++"));
	}



/**
 * optional get suffix for behalf document
 */
	private String getBehalf( DSHandle subHandle, boolean html ) throws DSException {

		 // Adds nothing unless the system property com.cymelia.docushare.mail.onbehalf equals
		 // "true", ignoring case. Otherwise it loads the subscription through the admin session
		 // and fills the behalf footnote with the owner's display name and email. A null owner
		 // gives "". Errors are logged and rethrown.
		 String suf="" ;
			String flag= System.getProperty("com.cymelia.docushare.mail.onbehalf");
			if (flag==null||!flag.equalsIgnoreCase("true")) {
				return suf;
			}

			try {
				DSSession session = _su.getAdminSession();
				DSObject sobj = session.getObject(subHandle);
				DSUser owner = (DSUser)((DSSubscription)sobj).getOwner();
				if (owner==null) {
					_dscLog.debug("EmailMessage.getBehalf is failed to find the owner for "+subHandle.toString() );
					return "";
				}

				if (_mf ==null){
					setupMF();
				}
				String[] tokens = new String[2];
				tokens[0] = getUserName(owner);
				tokens[1] = owner.getEmail();

				if (html){
					suf = _mf.getMessage("footnote.html.behalf", tokens);
				}else{
	    			suf =  _mf.getMessage("footnote.text.behalf", tokens);
				}
			}catch (DSAuthorizationException e) {
				_dscLog.error("EmailMessage.getBehalf got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw e;
			} catch (DSException e ) {
				_dscLog.error("EmailMessage.getBehalf got this exception "+e.getClass().getName()+" with this message: "+e.getMessage());
				e.printStackTrace();
				throw e;
			}

			_dscLog.debug("EmailMessage.getBehalf return "+suf);

		return suf;
	}


	/**
	 * create message body for deleted objects
	 */
	public void doDelBody(ArrayList<DSDeletedObjectEventInfo> objss, DSUser emitter, DSSelectSet sel, int tCommand, long time,
						  boolean format) throws DSException {

		// The list must hold at least one entry, because the intro uses the first object's class.
		// A failure while building the per-object part is recorded, and the intro alone is kept.
		DSDeletedObjectEventInfo[] objs=objss.toArray(new DSDeletedObjectEventInfo[objss.size()]);

		StringBuilder sb = new StringBuilder();

		DSDeletedObjectEventInfo obj = objs[0];

		 if (_dscLog.isDebugEnabled()) _dscLog.debug("--->doDelBody.doEventIntro() ");

		if (_mf ==null){
			setupMF();
		}

		 String s = doEventIntro(tCommand,getUserName(emitter),getClassName(obj.getHandle()),new Date(time ) );

		 // The HTML variant begins with a newline plus the intro and is not wrapped in a paragraph
		 // tag.
		 if (format) {
			sb.append("\n"+s);
			 try {
			 	sb.append(createDelBodyHtml( objs, sel));
			 } catch (Exception e) {
			 	_su.setLastException(e);
			 	_dscLog.info("doDelBody(txt) caught "+e.toString());

			 }
		 }else{
			sb.append(s);
			 try {
			 	sb.append(createDelBody( objs, sel));
			 } catch (Exception e) {
			 	_su.setLastException(e);
			 	_dscLog.info("doDelBody(html) caught "+e.toString());
			 }
 		 }

		if (format){
			parts[3] = sb.toString();
		}else{
			parts[2] = sb.toString();
		}

	}

		private String createDelBody(DSDeletedObjectEventInfo[] objs, DSSelectSet objSel) throws DSException {

			StringBuilder s = new StringBuilder();

			// For each deleted object it writes the handle line, then every non-empty property
			// except isRecord, locale, space and readyForDeclare, then an appears-in line of
			// parent handles separated by spaces. Any exception ends the loop and returns what was
			// built so far.
			try {

				if (_mf ==null){
					setupMF();
				}
				DSClass dsc = _su.getAdminSession().getDSClass("Document");
				String label = null;
				for (int j = 0; j<objs.length; j++) {
					String props[] = objs[j].getPropNames();
					String vals[] = new String[props.length];
					
					for(int i=0;i<props.length;i++){
						if (_dscLog.isDebugEnabled()) _dscLog.debug("createDelBody()."+props[i]);
						vals[i] = createDLine( objs[j], props[i] );
					}
					s.append(objs[j].getHandle().toString()).append("\n");
					for (int i=0; i<props.length; i++) {
						if ( vals[i] != null && vals[i].length()>0 ) {
							if(!props[i].equalsIgnoreCase("isRecord") && !props[i].equalsIgnoreCase("locale") && 
								!props[i].equalsIgnoreCase("space") && !props[i].equalsIgnoreCase("readyForDeclare")) {
										// Labels are always resolved against the Document class,
										// whatever the deleted object's class, and are cached in
										// the shared propLabel map.
										String key = dsc.toString() + _locale.toString() + props[i];
										label = propLabel.get(key);
										
										if (label==null){
											DSPropDesc propDesc = dsc.getPropDesc(props[i]);
											if (propDesc != null) {
												label = dsc.getPropLabel(propDesc.getFullName(), _mf.getLocale());
												propLabel.put(key, label);
											}
										}
										
										s.append(_mf.getMessage("body.text.propvalpair", new String[] { label, getDescriptionValue(vals[i]) })).append("\n");
								}
							}
						}
					
					s.append("\n\t").append(_mf.getMessage("prop.label.appearsin")).append(": ");
					DSHandle[] parents = objs[j].getParents();
					if(parents == null) {
						s.append("\n");
					} else {
						if (_dscLog.isDebugEnabled()) _dscLog.debug("createDelBody().appears_in");
						for (int i=0; i<parents.length; i++) {
							s.append(parents[i]).append(" ");
						}
						s.append("\n\n");
						if (_dscLog.isDebugEnabled()) _dscLog.debug("createDelBody() ***** s = " + s);

					}
				}
			} catch( Exception ex ) {
				ex.printStackTrace();
				_su.setLastException(ex);
			}


			return s.toString();
		}


		/* create html href with the reference url of the object */
		private String wrapGetHREF(DSObject obj, String propval, String fn) throws DSException  {

			String htmlstr = "";
			if (_dscLog.isDebugEnabled()) _dscLog.debug("***>wrapGetHREF() : ref.URLInfo[2] "+_su.getRefURL(obj.getHandle(),obj.isTypeOf("URL")));
			// Passes whether the object is a URL-type object, so getRefURL can choose the link
			// target.
			htmlstr = "<A HREF=\""+_su.getRefURL(obj.getHandle(),obj.isTypeOf("URL"))+" \">"+propval+"</A>";
	    	return htmlstr;
		}



		private String createDelBodyHtml(DSDeletedObjectEventInfo[] objs, DSSelectSet sel) throws DSException {

			StringBuilder tmp = null;
			StringBuilder s = new StringBuilder();
			if (_mf ==null){
				setupMF();
			}

			// Writes one table per deleted object: a cell with "handle : escaped title" and a cell
			// with the short create date, or the date-format message text when there is no date.
			for( int j = 0; j<objs.length; j++ ) {

				tmp = new StringBuilder();

				s.append(beginTABLE("TOP"));

				if (_dscLog.isDebugEnabled()) _dscLog.debug("***>createDelBodyHtml() : get(title)");
				tmp.append(objs[j].getHandle().toString()).append(" :\t").append(escapeHtml((String)objs[j].getPropValue("title"))).append(endLine());

				String l_title = wrapFontSize(tmp.toString(), -1);
				s.append(wrapTD(l_title==null?"":l_title, null));
				if (_dscLog.isDebugEnabled()) _dscLog.debug("***>createDelBodyHtml() : tmp="+tmp);

				String temp = getShortDateVal(objs[j], "create_date" );

				if(temp.length()<1) {
					temp = _mf.getMessage("intro.text.date_short_format");
				}

				String l_crtdate = wrapTD(wrapFontSize( temp, -1 ),null);

	 			s.append(l_crtdate).append(endTABLE());
			}

			return s.toString();
		}

	/**
	 * create intro message for event type.
	 */
	private String doEventIntro(int etype, String emitter, String classname, Date time) throws DSException {

		String tmp = null;

		if (_mf ==null){
			setupMF();
		}
		// Tokens are {0} class label, {1} emitter name, {2} formatted time and {3} link type. The
		// date pattern comes from the message file. A locale string with an underscore is split by
		// position, so "en_US" becomes language "en" and country "US"; this assumes a two-letter
		// language.
		String[] tokens = { classname, emitter, new SimpleDateFormat(_mf.getMessage("intro.text.date_time_format"), _mf.getLocale().toString().contains("_")?new Locale(_mf.getLocale().toString().substring(0,2), _mf.getLocale().toString().substring(3)):_mf.getLocale()).format(time), linkType };

		switch(etype) {

			case 4:
				tmp = _mf.getMessage("intro.text.obj_created", tokens );
				break;

			case 8:
				tmp = _mf.getMessage("intro.text.owner_changed", tokens );
				break;

			case 16:
				tmp = _mf.getMessage("intro.text.acl_changed", tokens );
				break;
			case 32:
				tmp = _mf.getMessage("intro.text.props_changed", tokens );
				break;
			case 64:
				tmp = _mf.getMessage("intro.text.obj_deleted", tokens );
				break;
			case 128:
				tmp = _mf.getMessage("intro.text.obj_restored", tokens );
				break;
			case 256:
				tmp = _mf.getMessage("intro.text.obj_expunged", tokens );
				break;
			case 512:
				tmp = _mf.getMessage("intro.text.doc_locked", tokens );
				break;
			case 1024:
				tmp = _mf.getMessage("intro.text.doc_unlocked", tokens );
				break;
			case 2048:
				tmp = _mf.getMessage("intro.text.link_changed", tokens );
				break;
			case 4096:
				tmp = _mf.getMessage("intro.text.class_changed", tokens );
				break;

			case 8192:
				tmp = _mf.getMessage("intro.text.label_changed", tokens );
				break;
			case 32768:
				tmp = _mf.getMessage("intro.text.config_changed", tokens );
				break;
			case 262144:
				tmp = _mf.getMessage("intro.text.obj_published", tokens );
				break;
			case 33554432:
				tmp = _mf.getMessage("intro.text.custom_act",tokens );
				break;

			default:
				 // An unlisted code uses the unknown-event text with the number appended. For
				 // example, 65536 appends "65536", since the summary codes have no intro key.
				 tmp = _mf.getMessage("intro.text.unknown_etype", tokens)+Integer.toString( etype );
		}

		if (_dscLog.isDebugEnabled()) _dscLog.debug("(doEventIntro) intro="+tmp);

		return tmp+"\n\n";
	}

	private String getClassName(DSObject obj ) throws DSException {

		// A rendition is reported with the Version class label. If the lookup fails, the raw class
		// name is used instead.
		if(obj.isTypeOf("Rendition")){

			try {
				return _su.getAdminSession().getDSClass("Version").getLabel(this._locale);
			} catch (DSException e) {
				_su.setLastException(e);
				return "Version";
			}

		}else{
			try {
				return _su.getAdminSession().getDSClass(obj.getHandle().getClassName()).getLabel(this._locale);
			} catch (DSException e) {
				_su.setLastException(e);
				return obj.getHandle().getClassName();
			}
		}
	}

	private String getClassName(DSHandle handle) throws DSException{
		// Returns the localized label of the handle's class, or the raw class name on failure.
		String classname = handle.getClassName();
		try {
			if(classname.equals("Rendition"))
				return _su.getAdminSession().getDSClass(handle.getClassName()).getLabel(this._locale);
			else
				return _su.getAdminSession().getDSClass(handle.getClassName()).getLabel(this._locale);
		}catch (DSException e) {
			_su.setLastException(e);
			return classname;
		}

	}
	/**
	 * get the reference url of the object
	 */
	private String getHandleURL( DSObject obj ) throws DSException  {

		if (_dscLog.isDebugEnabled()) _dscLog.debug("***>getHandleURL() : ref.URLInfo[1] "+_su.getRefURL(obj.getHandle(),obj.isTypeOf("URL")));
		// Passes whether the object is a URL-type object, so getRefURL can choose the link target.
		return _su.getRefURL(obj.getHandle(),obj.isTypeOf("URL"));
	}




	/**
	 * create html href or image tag for the given action
	 */
	private String wrapHREF(DSHandle handle, String propval, int act) throws DSException {

		String htmlstr = "";

		if (_dscLog.isDebugEnabled()) _dscLog.debug( "wrapHREF(): handle="+handle+", propval="+propval+", act="+act);

		// The value is used in the HTML unchanged, so callers escape any titles before passing
		// them.
		switch (act){
			case act_vprop:
				htmlstr = "<A HREF=\""+_su.getPropURL( handle )+"\">"+propval+"</A>";
				break;
			case act_view:
				htmlstr = "<A HREF=\""+_su.getRefURL( handle )+"\">"+propval+"</A>";
				break;
			case act_img:
				if (_dscLog.isDebugEnabled()) _dscLog.debug( "wrapHREF(): image="+_su.getImageName(handle));
				htmlstr = "<IMG SRC=\""+_su.getImageName(handle)+"\">";
				break;
			default:
				throw new DSException( DSException.INVALID_REQUEST ,"Invalide request handle="+handle+", act="+act);
		}

		if (_dscLog.isDebugEnabled()) _dscLog.debug("wrapHREF(): htmlstr="+htmlstr);
		return htmlstr;
	}

	/**
	 * create HTML list item
	 */
	private String wrapItem( String item ) {
		return "<LI>"+item+"</LI>";
	}

	/**
	 * create HTML list
	 */
	private String wrapLIST( String items, String heading ) {
		return wrapFontStyle(heading ,"I" )
			   + "<UL>"+items+"</UL>";
	}

	/**
	 * Warp a string with HTML table cell  tag
	 */
	private String wrapTD( String str, String align ) {
		// With no alignment, the content is also wrapped in a font-size -1 tag. With an alignment,
		// the content is used as given.
		if (align==null) {
			return "<TD>"+wrapFontSize( str, -1 )+"</TD>";
		}
		return "<TD ALIGN=\""+align+"\">"+str+"</TD>";
	}

	/**
	 * Warp a string with HTML set font tag
	 */
	private String wrapFontStyle( String str, String style ) {
		if (style!=null) {
			return "<"+style+">"+str+"</"+style+">";
		}
		return str;

	}

	/**
	 * Warp a string with HTML font tag
	 */
	private String wrapFontSize( String str, int size ) {
		return "<FONT SIZE="+size+">"+str+"</FONT>";
	}

	/**
	 * create a line of HTML text
	 */
	private String endLine() {
		return "<BR>";
	}

	/**
	 * create a wide space in HTML text
	 */
	private String blanks() {
		return "&nbsp;";
	}

	/**
	 * warp a string with HTML paragraph tag
	 */
	private String wrapPBlock( String str ) {
		// Opens a paragraph and ends it with a line break, without a closing tag.
		return "<P>"+str+endLine();
	}

	/**
	 * create a table begining tag
	 */
	private String beginTABLE( String valign ) {
	return "<TABLE CELLPADDING=4><TR VALIGN=\""+valign+"\">";
	}

	/**
	 * create a table end tag
	 */
	private String endTABLE() {
	return "</TR></TABLE>";
	}

	/**
	 * create HTML begin body tags
	 */
	private String beginHTML() {
		return "<HTML><HEAD></HEAD><BODY>";
	}

	/**
	 * create HTML end begin body tags
	 */
	private String endHTML() {
		return "</BODY></HTML>";
	}


	void setRestore(boolean b) {
		// Lets the caller set or clear restore mode. While it is set, later bodies from this
		// instance drop the intro and most properties.
		b_restore = b;
	}

	/**
	 * create foot string
	 */
	public String doFootnote( DSHandle handle, boolean html, boolean del ) throws DSException {

		try {
			if (_mf ==null){
				setupMF();
			}

	 		String sstr = null;

			if (_dscLog.isDebugEnabled()) _dscLog.debug( "***>doFootnote() : ref.URLInfo[1] "+_su.getRefURL( handle ));

			// The deleted variant gets only the handle; otherwise the pattern receives the handle
			// and its reference URL. The behalf suffix is added in both cases.
			if (html){
				if (del){
					sstr = _mf.getMessage("footnote.html.subscription_handle_dlt", handle.toString());
				}else{
					sstr = _mf.getMessage("footnote.html.subscription_handle", new String[]{ handle.toString(), _su.getRefURL( handle ) });
				}
				sstr +=  getBehalf( handle, html);
				if (_dscLog.isDebugEnabled()) _dscLog.debug("footnote in html-"+sstr);

			} else {

				if (del){
					sstr = _mf.getMessage("footnote.text.subscription_handle_dlt", handle.toString());
				} else {
	    			sstr = _mf.getMessage("footnote.text.subscription_handle", new String[]{handle.toString(), _su.getRefURL( handle ) });
				}
	    		sstr += getBehalf( handle, html);

				if (_dscLog.isDebugEnabled()) _dscLog.debug("footnote in text-"+sstr);
			}

 			return sstr+"\n";

		} catch(Exception e) {
			_su.setLastException(e);
			if (_dscLog.isTraceEnabled()) _dscLog.error("doFootnote(): "+handle+" caught "+e.toString());

			// On any failure, HTML output gets a fixed English sentence, and text output gets the
			// deleted-subscription footnote.
			if (html){
				return wrapPBlock("This notification was generated by "+handle);
			}

			return _mf.getMessage("footnote.text.subscription_handle_dlt", handle.toString())+"\n";

		}

	}

	/**
	 * add recipients at the end of the message
	 */
	public String doAdminRecipFootnoteExtra(String recipients, String externals, boolean html) throws DSException {
		// Uses a fixed English prefix. Recipients and externals each follow on a line ending in a
		// newline. Null recipients and empty externals are left out, so the bare prefix can be
		// returned.
		String extra = "Original Recipients: ";

		if(recipients != null) {
			extra+= recipients +"\n";
		}

		if(externals != null && externals.length() > 0 ) {
			extra+= externals +"\n";
		}

		return extra;
	}


	private String getNonNull(String s){
		// Keeps the text "null" as it is, unlike the Object overload.
		return s!=null?s:"";

	}

	/**
	 * get a formated string: user_name + <email>
	 */
	public String composeDisplayName(DSUser u){
		try{
			// Produces the name followed directly by <email>, with no space between them. A user
			// without an email gives "", whatever the name.
			String un = getUserName(u);
			String email = u.getEmail();

			if(email ==null ||email.length()==0){
				return "";
			}

			return (un + "<"+email+">");

		} catch (DSException exp){
			_su.setLastException(exp);
			_dscLog.debug("composeDisplayName() "+u.getHandle()+" fail caught "+exp.toString());
			return "";
		}

	}

	public String getUserEmail(DSUser u){
		try{
			String email = u.getEmail();

			if(email ==null ||email.length()==0){
				return "";
			}

			return email;

		} catch (DSException exp){
			_su.setLastException(exp);
			_dscLog.debug("getUserEmail() "+u.getHandle()+" fail caught "+exp.toString());
			return "";
		}

	}


	/**
	 * Formats last and first name through the message file's display-name pattern and trims the
	 * result. A blank result falls back to the username, and a DSException falls back to the
	 * handle text.
	 */
	protected String getUserName(DSUser u){
		String un ="";

		try{
				un = (_mf.getDisplayName(new String[] {u.getLastName(),u.getFirstName()})).trim();

				if (un.length()==0){
					un = u.getUserName();
				}

		} catch ( DSException dexp ) {
			_su.setLastException(dexp);
			if (_dscLog.isDebugEnabled()) _dscLog.warn("getUserName() "+u.getHandle()+" fail caught "+dexp.toString());
			return u.getHandle().toString();

		}

		return un;

	}
	
	/**
	 * Replaces the five HTML-special characters and returns null unchanged. For example, a<b & "c"
	 * becomes a&lt;b &amp; &quot;c&quot;.
	 */
	static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '&': sb.append("&amp;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private String getDescriptionValue(String input)
	{
		// Removes paragraph tags and &nbsp; entities and leaves other markup in place. For
		// example, "<p>Hi&nbsp;there</p>" becomes "Hithere", since the entity is removed rather
		// than turned into a space.
		return input.replace("<p mce_keep=\"true\">","").replace("</p>","").replace("&nbsp;","").replace("<p>","");
	}


}
