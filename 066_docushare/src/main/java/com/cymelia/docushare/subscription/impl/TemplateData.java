/*
 * Builds the subject, header, body, footer and misc texts of one subscription notification email
 * for one event on one object. The constructor fills a string map of values: object, parent,
 * subscription and emitter values from basicSet, localized property labels from theLabels,
 * template-chosen property values and literals from theParams, and message-file fragments from
 * fromMsg. setParts then renders each part with nameFormat, which walks the template's token list
 * for that mode and replaces each "{", name, "}" triple through format, escaping values in the
 * HTML modes unless the key holds markup. Parts are read back with getPart, and updateFooter
 * re-renders the two footer parts after switching the subscription. The template file name and
 * locale are static, so all instances share them.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.event.DSEventObj;
import com.cymelia.docushare.event.DSLinkEvent;
import com.cymelia.docushare.object.DSBulletin;
import com.cymelia.docushare.object.DSEvent;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSSubscription;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.object.DSWeblog;
import com.cymelia.docushare.object.DSWeblogEntry;
import com.cymelia.docushare.object.DSWiki;
import com.cymelia.docushare.object.DSWikiPage;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class performs the generation of the email content.
 * It is associated with a specific event, object and subscription.
 * An instance of it will generate the subject, header, body and footer part for an email.
 * The footer part can be regenerated for another subscription with updateFooter().
 *
 * @see com.cymelia.docushare.subscription.impl
 * @see SubscriptionSVC
 */
public class TemplateData {

    /**
     * Source of the localized subject, intro and footnote texts and of the date format used in
     * headers; the constructor calls getLocale on it, so it must not be null.
     */
    private MessageFileImpl _mf = null;
    /**
     * Static, so each constructor overwrites the value seen by every instance.
     */
    private static String _tplFn = "";
    private DSEventObj event = null;

    /**
     * Assigned from the emitter's domain partway through basicSet and reused by makeFooter to
     * build the subscription URL, so it only holds that domain once basicSet has reached that
     * step.
     */
    private String domain="";
    /**
     * Supplies the token lists for nameFormat and the param maps for theParams. If the lookup
     * fails it stays null: theParams then logs and adds nothing, and nameFormat throws.
     */
    private TemplateInfo tinfo = null;
    private DSUser emitter = null; // user who triggers the event
    private DSSubscription sobj = null;
    private DSObject obj = null;
    private DSObject eobj = null; // related object
    /**
     * Parent object; source of the parent.* values and of the PARENT_PROPS template params.
     */
    private DSObject pobj = null;
    /**
     * Only changed for link-changed events, where it holds the first link type or its localized
     * label; it is passed as the last token to the subject and header messages.
     */
    private String linktype = "";

    // message parts, indexed by mode
    private String[] _parts = new String [9];
    /**
     * Name-to-value map read by format. Later puts replace earlier ones, so the call order
     * basicSet, theLabels, PROPS, PARENT_PROPS, OTHERS decides which value wins for a repeated
     * key.
     */
    private HashMap params = new HashMap();
    // params whose values are markup from templates or message files
    private HashSet markupKeys = new HashSet(Arrays.asList(new String[] {
    		"event.message.header.html", "event.message.footer.html", "event.message.misc" }));

    /**
     * Static logger shared by every instance; setLogger changes its level for all of them.
     */
    private static Logger _dscLog = Logger.getLogger(SubscriptionConstants.ds_pkg);
    /**
     * Static and overwritten by each constructor with the message file's locale; used for property
     * and link-type labels.
     */
    private static Locale _locale = null;

    public static char _NL     = '\n';

    /**
     * Changes the level of the shared logger, which affects every instance and anything else
     * logging under the same name.
     */
    public static void setLogger( Level level ) {
        _dscLog.setLevel(level);
    }

    /**
     * Needs the constructor to have filled params first, because every part is rendered from it.
     * Each part depends only on params and its own mode, so the order of the calls does not
     * matter. Mode 7 is never set and stays null.
     */
    public void setParts() {
	 	setPart (nameFormat(2), 2); // subject
	 	setPart (nameFormat(3), 3); // header
	 	setPart (nameFormat(0), 0); // body
	 	setPart (nameFormat(4), 4); // footer
	 	setPart (nameFormat(5), 5); // html header
	 	setPart (nameFormat(1), 1); // html body
	 	setPart (nameFormat(6), 6); // html footer
	 	setPart (nameFormat(8), 8); // misc
    }

    public void setPart(String s, int mode) { _parts[mode] = s; }

    /**
     * Parts that were never set, such as mode 7, come back as "" instead of null.
     */
    public String getPart(int mode) {
    	String t = _parts[mode];
    	return ( t == null ) ? "" : t;
	}

	/**
	 * Returns the array itself, so writes through it change this instance's parts.
	 */
	String[] getParts() { return _parts; }

   /**
    * Points sobj at the given subscription and re-renders only the plain (4) and HTML (6) footer
    * parts; the new sobj stays in place for later calls. If rendering throws, a warning is logged
    * and any part not yet rewritten keeps its earlier text.
    */
   void updateFooter ( DSSubscription _sobj) {
	  		DSSubscription sobj_old = sobj;
	  		try {
	  			 sobj = _sobj;
	  			 setPart ( nameFormat(4), 4); // footer
	  			 setPart ( nameFormat(6), 6); // html footer
	  			 if ( _dscLog.isTraceEnabled() )
	  			 				_dscLog.trace ("updateFooter() footer = "+ getPart(4) );
	  		} catch (Exception exp) {
	           _dscLog.warn("updateFooter("+ _sobj.getHandle() +") caught "+exp.toString());
	  		}
   }

    /**
     * Work happens in a fixed order: references are stored, the template is looked up, the link
     * label is resolved, then params is filled. The subject, header and other parts are not
     * rendered here; setParts must be called afterwards.
     */
    public TemplateData(DSObject Obj, DSObject eObj, DSObject pObj, DSSubscription sObj, MessageFileImpl mf, DSEventObj evt, DSUser emtr) {

        _mf = mf;
        _locale = mf.getLocale();
        event = evt;
        emitter = emtr;
        sobj = sObj;
        obj = Obj;
        pobj = pObj;
        eobj = eObj;

       //  will get template from the file name specified
       //  in SubscriptionSVC._propTpl in object props
       //  if undefined then revert to default from "subscription" (see class SubscriptionImpl)
       //  if undefined then leave empty
        try {
        	 // A subscription without a template property uses the template named "subscription";
        	 // a name missing from tplMap leaves tinfo null.
        	 _tplFn = (String)sObj.get( SubscriptionSVC._propTpl );
        	 if ( _tplFn == null )    _tplFn = "subscription";
        	 tinfo = (TemplateInfo)SubscriptionImpl.tplMap.get(_tplFn);
        } catch (Exception exp ) { _dscLog.trace ("**tData() fail to get tinfo, fn="+_tplFn ); }

        // Only the first entry of the link types array is used. If the label lookup fails,
        // linktype keeps the raw type.
        if ( event.getType() == DSEventObj.LINK_CHANGED  ) {
        	// Only the first link type of a link-changed event (LINK_CHANGED) is used. It is swapped
        	// for its localized label if the lookup succeeds, and left as the raw type if not.
        	linktype = ((DSLinkEvent)event).getLinkTypes()[0];
        	try { linktype = SubscriptionSVC.session.getLinkLabel(linktype, true, _locale); }
        	catch (Exception exp) { _dscLog.trace ("**tData() fail to get linktype="+ linktype ); }
        }

        // set no-template case
    	 basicSet();
    	 // Labels come after basicSet so that the plain values are already in params.
    	 theLabels();

    	 // set template case: object props, parent props, basic
 	     theParams(TemplateInfo.PROPS);
 	     theParams(TemplateInfo.PARENT_PROPS);
 	     // OTHERS runs last, so a literal defined in the template replaces a basic or property
 	     // value stored under the same key.
 	     theParams(TemplateInfo.OTHERS);

	     // At this point no part has been rendered yet, so list() logs null for every part.
	     if ( _dscLog.isTraceEnabled() ) {
	    		list();
	    		listParams();
	     }
    }	

    /**
     * A single try covers every put, so the first failing lookup (for example a null pobj or
     * owner) stops all later keys from being set; format then renders those keys as "[[key]]"
     * placeholders. key is updated inline so the log names the step that failed.
     */
    public void basicSet() {
	   	 _dscLog.trace ("**theBasic() starts");
	   	 String key="";
	   	 try {
			 params.put(key="classname", obj.getDSClass().getName());
			 params.put(key="handle", obj.getHandle().toString());
			 params.put(key="handle_url", SubscriptionConstants.getRefURL( obj.getHandle(), emitter.getDomain() ));
			 params.put(key="props_view_url", SubscriptionConstants.getPropURL( obj.getHandle(), emitter.getDomain() ));
			 params.put(key="icon", SubscriptionConstants.getImageName( obj.getHandle() ));
			 params.put(key="title", obj.getTitle() );
			 params.put(key="description", obj.getDescription() );
			 params.put(key="summary", obj.getSummary() );
			 params.put(key="keywords", obj.getKeywords() );
			 params.put(key="create_date", obj.getCreateDate().toString());
			 params.put(key="modified_date", obj.getModifiedDate().toString());

			 // For versions, renditions, bulletins, events, weblog entries and wiki pages this is
			 // the title(s) of the containing object(s); for other objects it is the object's own
			 // title.
			 params.put(key="entry.title", getTitles  (getEntryObject(obj)));

			 params.put(key="parent.handle", pobj.getHandle().toString());
			 params.put(key="parent.handle_url", SubscriptionConstants.getRefURL( pobj.getHandle(), emitter.getDomain() ));
			 params.put(key="parent.title", pobj.getTitle());

			 params.put(key="subscription.handle", sobj.getHandle().toString());
			 params.put(key="subscription.handle_url", SubscriptionConstants.getRefURL( sobj.getHandle(), emitter.getDomain() ));
			 params.put(key="subscription.title", sobj.getTitle());
			
			 params.put(key="owner.handle_url", SubscriptionConstants.getRefURL(obj.getOwner().getHandle(), emitter.getDomain()));
			 params.put(key="owner.username", obj.getOwner().getTitle());
			 params.put(key="emitter.username", emitter.getUserName());
			 // domain must be assigned before server_url and before the footer fragments, because
			 // getHttpURL and makeFooter both read the field.
			 params.put(key="domain", domain = emitter.getDomain() );
			 params.put(key="sitename", SubscriptionSVC.sitename );
			 params.put(key="server_url", SubscriptionConstants.getHttpURL( domain ));
			 params.put(key="event_time", (new Date(event.getTimestamp())).toString());
	
			 // The message fragments come after classname, title, sitename and server_url because
			 // fromMsg reads those values back from params.
			 params.put(key="event.message.subject", fromMsg("subject"));
			 params.put(key="event.message.header", fromMsg("header"));
			 params.put(key="event.message.header.html", fromMsg("header.html"));
			 params.put(key="event.message.footer", fromMsg("footer"));
			 params.put(key="event.message.footer.html", fromMsg("footer.html"));
	
			 params.put(key="subscription.handle", sobj.getHandle().toString());
		  	 params.put(key="subscription.handle_url", SubscriptionConstants.getRefURL(sobj.getHandle(), emitter.getDomain()));
			 params.put(key="subscription.title", sobj.getTitle());
	
			 params.put(key="event.message.misc", fromMsg("misc"));
			 _dscLog.trace ("**theBasic() size of params = "+ params.size());
   	  	 } catch (Exception exp) {
    	  	   // Keys stored before the failure remain in params.
    	  	   _dscLog.trace ("**ERROR** fail on creating "+ key+", caught "+exp.toString() );
   	  	 }
   	 }
 
    /**
     * Each label is the property's display name in _locale, taken from the object's, parent's or
     * emitter's class descriptor. Like basicSet, one try covers them all, so one missing
     * descriptor skips every label after it.
     */
    public void theLabels() {
	   	 _dscLog.trace ("**theLabels() starts");
	   	 String key="";
	   	 try {
	   		     DSClass oclass = obj.getDSClass();
			 	 DSClass pclass = pobj.getDSClass();
				 HashMap map = params;
				 map.put(key="label.title", oclass.getPropDesc("title").getPropLabel(_locale));
				 map.put(key="label.description", oclass.getPropDesc("description").getPropLabel(_locale));
				 map.put(key="label.summary", oclass.getPropDesc("summary").getPropLabel(_locale));
				 map.put(key="label.keywords", oclass.getPropDesc("keywords").getPropLabel(_locale));
				 map.put(key="label.create_date", oclass.getPropDesc("create_date").getPropLabel(_locale));
				 map.put(key="label.modified_date", oclass.getPropDesc("modified_date").getPropLabel(_locale));
				 map.put(key="label.parent.title", pclass.getPropDesc("title").getPropLabel(_locale));
				 map.put(key="label.domain", emitter.getDSClass().getPropDesc("domain").getPropLabel(_locale));
				 map.put(key="label.emitter.username", emitter.getDSClass().getPropDesc("username").getPropLabel(_locale));
			
			 	  // label.link_type is stored only when the localized lookup succeeds; a failure
			 	  // here is caught locally, so the rest of the labels stay set.
			 	  if (  event.getType() == DSEventObj.LINK_CHANGED ) {
			        	linktype = ((DSLinkEvent)event).getLinkTypes()[0];
			        	try {  linktype = SubscriptionSVC.session.getLinkLabel( linktype, true, _locale );
			        			   map.put(key="label.link_type", linktype); 
			        	}
			        	catch (Exception exp) { _dscLog.trace ("**tData() fail to get linktype="+ linktype ); }
			      }

				 _dscLog.trace ("**theLabels() size of params = "+ params.size());
   	  	 } catch (Exception exp) {
    	  	   _dscLog.trace ("**ERROR** fail on get label of "+ key+", caught "+exp.toString() );
   	  	 }
   	 }
 
    /**
     * Copies one of the template's param maps into params. For PROPS and PARENT_PROPS each entry
     * maps a param name to a property name, whose value is read from the object or the parent. For
     * OTHERS the entry's value is stored as is.
     */
    public void theParams(int mode) {
	   	 _dscLog.trace ("**theParams() starts - "+ mode);
	   	 String key="";
	   	 Map m=null;
	
	   	 try {
	   		     DSClass oclass = obj.getDSClass();
			 	 DSClass pclass = pobj.getDSClass();

			 	 m = tinfo.getPramas(mode);
			 	 // A null tinfo or a null map throws here and is logged by the outer catch, so
			 	 // nothing is added.
			 	 if ( m.isEmpty() )  { _dscLog.trace ("theParams() null entry in param["+ mode + "]"); return; }
	
				 for (Iterator it = m.entrySet().iterator(); it.hasNext();) {
						Map.Entry ent = (Map.Entry) it.next();
						try {
							String k = (String) ent.getKey();
							String v = (String) ent.getValue();
				
							switch (mode) {  // find value
			   	 					case TemplateInfo.OTHERS: // basic
			   	 						params.put(k, v );
			   	 						// Values defined directly in the template are markup, so
			   	 						// format leaves them unescaped in the HTML parts.
			   	 						markupKeys.add(k);
		   	 									 break;
		   	 							case TemplateInfo.PROPS: // object props
		   	 								key = getPropVal(obj, v );
		   	 				 				if ( _dscLog.isDebugEnabled() )  
		   	 									_dscLog.debug ("theParams(**AR13610**) object_props - k="+k+",v="+v+",key="+key );
		   	 									// The placeholder names the property (v), e.g.
		   	 									// "[[author]]". A found value also gets a "label."+k
		   	 									// entry from the object's class.
		   	 									if ( key == null )  params.put(k,  "[[" + v + "]]");
								                else {  params.put(k, (key.toString())  );
								                        params.put("label." + k, oclass.getPropDesc(v).getPropLabel(_locale));
								                }
		   	 				
		   	 									break;
		   	 							case TemplateInfo.PARENT_PROPS: // parent props
		   	 										key = getPropVal(pobj, v );
		   	 										if ( _dscLog.isDebugEnabled() ) 
		   	 											_dscLog.debug ("theParams(**AR13610**) parent_props - k="+k+",v="+v+",key="+key );
								   	 				// Here the placeholder names the param key (k), not
								   	 				// the property, unlike the PROPS case.
								   	 				if ( key == null ) { params.put(k, "[[" + k + "]]" );   }
								                else {  params.put(k,  (key.toString())  );
								                      params.put(key = "label." + k,  pclass.getPropDesc(v).getPropLabel(_locale));
								                      
								                }
		   	 			 							break;
		   	 		    				default: 	_dscLog.trace ("theParams() invalid mode - "+mode);
		   	 			 							break;
		   	 						}
						} catch (Exception e1 ) { 
								 if ( _dscLog.isDebugEnabled() )   e1.printStackTrace();	  
		                		  _dscLog.trace ("theParams() key="+key+", caught "+e1.toString() ); 
		                }
	               		_dscLog.trace ("**theParams() size of params = "+ params.size());
				 }
   	  	 }
   	  	 catch (Exception exp) {
       	  _dscLog.trace ("theParams() **ERROR** fail on "+ key+", caught "+exp.toString() );
   	  	 }
   	 }
 
     /**
      * Returns the message-file fragment for one tag. Unknown tags and any exception give "", so a
      * failed fragment renders as an empty string rather than a placeholder.
      */
     public String fromMsg(String tag) {
        _dscLog.trace ("formMsg("+tag+
                          ") event_type="+DSEventObj.parseType( event.getType())+
                          ", obj="+obj.getHandle());

        try {
            if (tag.equals("subject")) {
                String[] tkns = {
                      (String) params.get( "classname" ),
                      (String) params.get( "title" ),
                      obj.getHandle().toString(),
                      (String) params.get( "sitename" ),
                      (String) params.get( "server_url" ),
                      linktype
                };
                return makeSubject(tkns);

            }
            else if (tag.equals("header")) {
                String[] tkns = {
		            		 (String) params.get( "classname" ),
                        emitter.getUserName(),
                        _mf.getSDF().format(new Date(event.getTimestamp())),
                        linktype
                };
                // The plain header ends with a newline so the body starts on its own line.
                return makeHeader(tkns)+_NL;
            }
            else if (tag.equals("header.html")) {
                // Every token is escaped, because the header.html key is in markupKeys and format
                // will not escape it later.
                String[] tkns = {
                    	 escapeHtml( (String) params.get( "classname" ) ),
                        escapeHtml( emitter.getUserName() ),
                        escapeHtml( _mf.getSDF().format(new Date(event.getTimestamp())) ),
                        escapeHtml( linktype )
                };
                return "<p>"+makeHeader(tkns)+"<br>";
            }
            else if (tag.equals("footer")) {
                return makeFooter(false, false );
            }
            else if (tag.equals("footer.html")) {
                return makeFooter(true, false);
            }
            else if ( tag.equals( "misc" ) ) {
                        return makeMisc(); 
            }
            else {
                _dscLog.trace ("formMsg(inavlid tag)-"+tag);
            }

        } catch (Exception exp) { 
			if ( _dscLog.isTraceEnabled() ) {	exp.printStackTrace();    
						_dscLog.trace ("fromMsg() **ERROR** caught "+exp.toString() ); }
        }
        return "";
    }

  	 /**
  	  * The event type picks the message key and the tokens fill its arguments in the order
  	  * classname, title, handle, sitename, server_url, link label. A type not listed, for example
  	  * 2, leaves the subject "".
  	  */
  	 public String makeSubject ( String[] tokens ) {
       	 String sstr = "";
    	 	switch (event.getType()) {
            case 4:
               sstr = _mf.getMessage("subject.text.obj_created", tokens);
               break;
                case 8: 
               sstr = _mf.getMessage("subject.text.owner_changed", tokens);
               break;
            case 16:
               sstr =  _mf.getMessage("subject.text.acl_changed", tokens);
               break;
            case 32:
               sstr =  _mf.getMessage("subject.text.prop_changed", tokens);
               break;
            case 64:
               sstr = _mf.getMessage("subject.text.obj_deleted", tokens);
               break;
            case 128:
               sstr =  _mf.getMessage("subject.text.obj_restored", tokens);
               break;
            case 256:
               sstr = _mf.getMessage("subject.text.obj_expunged", tokens);
               break;
            case 512:
               sstr =  _mf.getMessage("subject.text.doc_locked", tokens);
               break;
            case 1024:
               sstr = _mf.getMessage("subject.text.doc_unlocked", tokens);
               break;
            case 2048:
               sstr =  _mf.getMessage("subject.text.link_changed", tokens);
               break;
            case 4096:
               sstr =  _mf.getMessage("subject.text.class_changed", tokens);
               break;
            case 8192:
               sstr =  _mf.getMessage("subject.text.label_changed", tokens);
               break;
            case 32768:
               sstr = _mf.getMessage("subject.text.config_changed", tokens);
               break;
	        case 65536:
               sstr  = _mf.getMessage("subject.text.dailysummary", tokens);
               break;
	        case 131072:
               sstr  = _mf.getMessage("subject.text.weeklysummary",tokens);
               break;
            case 262144:
               sstr = _mf.getMessage("subject.text.doc_published", tokens);
               break;
            case 33554432:
               sstr =  _mf.getMessage("subject.text.custom_act",tokens);
               break;
            }
           _dscLog.trace ("**makeSubject() return="+sstr);
           return sstr; 

	}

    /**
     * Same selection as makeSubject with intro.text keys, but 65536 and 131072 have no case here,
     * so those events get an empty header. Tokens are classname, emitter name, formatted event
     * time and link label.
     */
    private String makeHeader(String[] tokens) {
       	 String sstr = "";
    	 	switch (event.getType()) {
            case 4:
               sstr =  _mf.getMessage("intro.text.obj_created", tokens);
               break;
    	      case 8:
               sstr =  _mf.getMessage("intro.text.owner_changed", tokens);
               break;
            case 16:
               sstr =  _mf.getMessage("intro.text.acl_changed", tokens);
               break;
            case 32:
               	sstr =   _mf.getMessage("intro.text.props_changed", tokens);
               	break;
            case 64:
               sstr =  _mf.getMessage("intro.text.obj_deleted", tokens);
               break;
            case 128:
               sstr =  _mf.getMessage("intro.text.obj_restored", tokens);
               break;
            case 256:
               sstr =  _mf.getMessage("intro.text.obj_expunged",tokens);
               break;
            case 512:
               sstr =  _mf.getMessage("intro.text.doc_locked",tokens);
               break;
            case 1024:
               sstr =  _mf.getMessage("intro.text.doc_unlocked",tokens);
               break;
            case 2048:
               sstr =  _mf.getMessage("intro.text.link_changed",tokens);
               break;
            case 4096:
               sstr =  _mf.getMessage("intro.text.class_changed",tokens);
               break;
            case 8192:
               sstr = _mf.getMessage("intro.text.label_changed", tokens);
               break;
            case 32768:
               sstr = _mf.getMessage("intro.text.config_changed", tokens);
               break;
            case 262144:
               sstr = _mf.getMessage("intro.text.obj_published",tokens);
               break;
            case 33554432:
               sstr =  _mf.getMessage("intro.text.custom_act",tokens);
               break;
            }
           _dscLog.trace ("**makeHeader() return="+sstr);
           return sstr; 

	}

	/**
	 * Any failure to read misc.text is swallowed and gives "".
	 */
	private String makeMisc() {
       	 String sstr = "";
       	 try { sstr = _mf.getMessage("misc.text"); }
       	 catch ( Exception e ) {}
           _dscLog.trace ("**makeMisc() return="+sstr);
         	return sstr; 

	}

    /**
     * del picks the _dlt message, which only receives the handle; otherwise the handle and its
     * reference URL are passed. A newline is appended on success. The constructor's calls always
     * pass del as false.
     */
    public String makeFooter(boolean html, boolean del) throws DSException {
     	 String sstr = "";
    	 // Outside the try, so a failure to get the handle propagates as DSException instead of
    	 // reaching the fallback text.
    	 DSHandle handle = sobj.getHandle();
    	 try {  
    		 if (html) {	
    			 if (del)  sstr = _mf.getMessage("footnote.html.subscription_handle_dlt", handle.toString());		
    			 else 
    				 sstr = _mf.getMessage("footnote.html.subscription_handle", new String[]{ 
 		   	    	      	 sobj.getHandle().toString(), SubscriptionConstants.getRefURL(handle, domain)
    				 	});
    		 }
    		 else {  if (del)   sstr = _mf.getMessage("footnote.text.subscription_handle_dlt", handle.toString());	
    		 		 else  
    		 			sstr = _mf.getMessage("footnote.text.subscription_handle",
                     new String[]{handle.toString(), SubscriptionConstants.getRefURL(handle, domain)});
    		 }
    	   	 _dscLog.trace ("**makeFooter() return="+sstr);
    	   	 return sstr+"\n"; }
    	 catch (Exception e) {
		    // The fallback is a fixed English sentence naming the subscription handle, in HTML or
		    // plain form to match the requested part.
		    if (html) { return "<p> This notification was generated by "+handle+"<br>"; }
		       								else {  return _NL+"This notification was generated by "+handle+_NL; }
    	 } 
    }

   /**
    * Resolves one identifier from a template. A missing key renders as "[[name]]". In the HTML
    * modes 1, 5 and 6, values are escaped unless the key is in markupKeys: a title "A&B" becomes
    * "A&amp;B" in mode 1 but stays "A&B" in mode 0. Mode 8 (misc) is never escaped.
    */
   public String format(String s, int mode) {
  	 String tmp = (String) params.get( s );
  	 if ( tmp == null  ) {
  		    tmp = "[["+s+"]]";
  		    _dscLog.debug("**format(**AR13610**) not found="+s);
  	 }
  	 else if ( (mode == 1 || mode == 5 || mode == 6) && !markupKeys.contains(s) ) { // html parts
  		    tmp = escapeHtml(tmp);
  	 }
  	 return tmp;
   }

   /**
    * This escapes the five HTML-significant characters, e.g. a&b becomes a&amp;b. A null input
    * returns null.
    */
   private static String escapeHtml(String s) {
  	 if ( s == null ) return null;
  	 StringBuffer sb = new StringBuffer(s.length());
  	 for (int i = 0; i < s.length(); i++) {
  		 char c = s.charAt(i);
  		 switch (c) {
  			 case '&':  sb.append("&amp;"); break;
  			 case '<':  sb.append("&lt;"); break;
  			 case '>':  sb.append("&gt;"); break;
  			 case '"':  sb.append("&quot;"); break;
  			 case '\'': sb.append("&#39;"); break;
  			 default:   sb.append(c);
  		 }
  	 }
  	 return sb.toString();
   }

   /**
    * Tokens ["Hi ", "{", "title", "}", "!"] become "Hi " + format("title", mode) + "!", and i
    * jumps past the name and closing brace. A "{" without a "}" two tokens later is copied
    * literally. A null tinfo throws, which setParts does not catch.
    */
   public String nameFormat(int mode) {
  	 	String[] tknpart = tinfo.getTknPart(mode);
  	 	String  outTkn = "";
  	 	int i;
  	 	for (i=0; i < tknpart.length; i++ ) {  // if fixed tkn
  		 		if ( tknpart[i].length()==1 &&  "{".equals(tknpart[i]) ) { // begin identifier
  		 			if  (  i + 2 < tknpart.length  &&   // good len
  		 						 "}".equals(tknpart[i+2]) )  { 			 // good end identifier
  		 								outTkn += format(tknpart[i+1], mode); i += 2; // format identifier part && skip
  		 					
  		 			}
  		 			else  outTkn += tknpart[i];
  		 		}
  		 		else   outTkn += tknpart[i]; // fixed tkn
  	 	}
  	 	// Logged at warn level for every part rendered, whatever the configured level below warn.
  	 	_dscLog.warn("***nameFormat["+mode+"] tokens=" +outTkn );
   		return outTkn;
   }

    /**
     * Turns a property value into text. An absent value gives "NULL" and a failed read gives
     * "NULL_exp", so the method never returns null. Dates, booleans, strings, integers and floats
     * use their string forms. Any other value is treated as a String array.
     */
    private String getPropVal(DSObject obj, String prop) throws Exception {
	String val = "";
	try {
   		Object v = obj.get(prop);
   		if ( v == null )  return "NULL";
   		if ( v instanceof java.util.Date )  		val = ((java.util.Date) v).toString();
      	else if ( v instanceof java.lang.Boolean )	val = String.valueOf( ((Boolean) v).booleanValue());
	  	else if ( v instanceof java.lang.String )	val = (String)v;
	  	else if ( v instanceof java.lang.Integer ) { 
                       try { val =((java.lang.Integer) v).toString(); }
		   	   			catch (Exception exp1) { val =v.toString(); 
									if ( _dscLog.isDebugEnabled() ) 
				        						_dscLog.warn("getPropVal(integer."+val+") caught "+exp1.toString()); }
	  							}
   		else if ( v instanceof java.lang.Float ) {
  						try {  val = ((java.lang.Float) v).toString(); }
                		catch (Exception exp1) { val =v.toString(); 
                									 		if ( _dscLog.isDebugEnabled() ) 
                						_dscLog.warn("getPropVal(float."+val+") caught "+exp1.toString()); }
   					}  
  	   	else  { try { String[] os = (String[]) (String[]) v;
	        			// Joins the array with commas: {"a","b"} gives "a,b" and an empty array
	        			// gives "". A value that is not a String array falls back to toString().
	        			for (int i=0; i<os.length; i++) 
	        							val+= (val.length()==0?"":",")+os[i];
	   		 		}
      		 		catch (Exception exp1) {
      		 			System.out.println("getPropVal() cast string[] , caught "+exp1.toString());
      		 			val = v.toString();
      		 		}
        		}
      		}
      		catch (Exception exp) {  // fail to get
         			// The failure is printed to standard output, not to the logger.
         			val = "NULL_exp";
         			System.out.println("getPropVal() fail to get object="+obj.getHandle()+", caught "+exp.toString() );
      		}
      return val;
	}
 
 	/**
 	 * Finds the container of an entry-like object: a version's document, a rendition's version's
 	 * document, a bulletin's boards, an event's calendars, a weblog entry's weblog or a wiki
 	 * page's wiki. Any other type, or a NullPointerException along the way, returns the object
 	 * itself.
 	 */
 	private Object getEntryObject(DSObject obj) throws DSException { 
           try {
               if( obj.isTypeOf("Version") )
                   return ((DSVersion)obj).getDocument(DSSelectSet.NO_PROPERTIES);

               if( obj.isTypeOf("Rendition") )
                   return ((DSRendition)obj).getVersion(DSSelectSet.NO_PROPERTIES).
                           getDocument(DSSelectSet.NO_PROPERTIES);

               if( obj.isTypeOf("Bulletin") )
                    return ((DSBulletin)obj).getBulletinBoards(DSSelectSet.ALL_PROPERTIES);

               if( obj.isTypeOf("Event") )
                    return ((DSEvent)obj).getCalendars(DSSelectSet.ALL_PROPERTIES);

                if( obj.isTypeOf("WeblogEntry") )  {
                	         // Only under debug logging with this test tag set, the weblog is
                	         // fetched an extra time just to log whether it was null; the value
                	         // returned below comes from a separate call.
                	         if ( SubscriptionUtil.isDebugEnabled( _dscLog ) &&  SubscriptionSVC.getTestTag("test.AR13175") ) {
                	        	  DSWeblog weblog =    ((DSWeblogEntry)obj).getWeblog(DSSelectSet.NO_PROPERTIES);  	 
                	        	  _dscLog.debug("***AR13175***getEntryObject.getWeblog return "+(weblog==null?" null- FAILED!!!!":" non_null- OK!!!!") );
                	         }
                	 return ((DSWeblogEntry)obj).getWeblog(DSSelectSet.NO_PROPERTIES);
                }

                if( obj.isTypeOf("WikiPage")) {
                		if ( SubscriptionUtil.isDebugEnabled( _dscLog ) &&  SubscriptionSVC.getTestTag("test.AR13175") ) {
                			DSWiki wiki = ((DSWikiPage)obj).getWiki(DSSelectSet.NO_PROPERTIES);
                			_dscLog.debug("***AR13175***getEntryObject.getWiki return "+(wiki==null?" null- FAILED!!!!":" non_null- OK!!!!") );
                		}
                		return ((DSWikiPage)obj).getWiki(DSSelectSet.NO_PROPERTIES);
                }
            } catch( NullPointerException nexp ) {
            		  if ( _dscLog.isTraceEnabled() )
                	  _dscLog.trace("getEntryObject("+obj.getHandle()+") caught "+nexp.toString());
            }
            return obj;
        }

 	/**
 	 * A single object gives its title. An iterator gives the string forms of its objects joined by
 	 * commas, for example "A,B". Any other type, or any exception, gives "".
 	 */
 	private String getTitles(Object obj) throws Exception {
      String rtn = "";
      try {    if (obj instanceof DSObject)  rtn = ((DSObject)obj).getTitle();
      			   else {
      					if ( obj instanceof DSObjectIterator )  {			
      						DSObjectIterator its = (DSObjectIterator) obj;
      						while ( its.hasNext() ) rtn += (rtn.length()>0 ? "," : "" ) + its.nextObject();
      			 			if ( _dscLog.isTraceEnabled() ) _dscLog.trace("getTitles() dsiterator="+rtn );
      					}
      			}
      	}catch (Exception nexp) { rtn = ""; if ( _dscLog.isTraceEnabled() ) _dscLog.trace("getTitles("+obj.toString()+") caught "+nexp.toString()); }
      return rtn;
	}
   
    /**
     * Dumps the rendered parts in the same order setParts builds them; unset parts print as null.
     */
    public void list() {
		try { _dscLog.trace(
			    "\t subject="+_parts[2]+
			    "\n\t header="+_parts[3]+
			    "\n\t body="+_parts[0]+
			    "\n\t footer="+_parts[4]+
			    "\n\t html_header="+_parts[5]+
			    "\n\t html_body="+_parts[1]+
			    "\n\t html_footer="+_parts[6]+
				  "\n\t misc="+_parts[8]);
		} catch (Exception exp) {  if ( _dscLog.isTraceEnabled() ) exp.printStackTrace(); }
    }

    /**
     * Dumps every param at trace level; the constructor calls it only when trace is enabled.
     */
    public void listParams() {
    	Iterator ents = params.entrySet().iterator();
    	while (ents.hasNext()) {
        	Map.Entry ent = (Map.Entry) ents.next();
	        _dscLog.trace( (String) ent.getKey() + " = "+ (String) ent.getValue() );
    	}
    }

    public void main() {
    } 
 	}
