/*
 * Creates a DocuShare MailMessage object from the header and body details carried by a MailInfo,
 * places it under the collection that MailInfo names, and writes the new object and its handle
 * back onto that MailInfo. mailUpload copies the MailInfo values into instance fields, fills a
 * MailMessage prototype, creates the object and may thread it by subject. Long values are cut to
 * the sizes the prototype reports. presetObjProps gives required properties that are still blank a
 * filler value just before creation. mailBodyUpdate later rewrites the body of an object whose
 * handle is already on the MailInfo, as mailUpload leaves it.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSMailMessage;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSFloatPropDesc;
import com.cymelia.docushare.property.DSIntegerPropDesc;
import com.cymelia.docushare.property.DSLongIntegerPropDesc;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;
import com.cymelia.docushare.property.DSPropTypes;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.property.DSStringPropDesc;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.mail.Address;

public class DSMailUpload {
    /**
     * Supplies the agent settings read during upload: the threading flags, the header and
     * reference size limits, the fallback recipient address and the showHeaders switch.
     */
    private MailagentBean mbean = MailagentSVC.getBean();
    private DSSession session = null;
    private MailUtil mutil = new MailUtil();
    private DSMailMessage collection = null;
    private String collectionStr;
    private String fileStr;
    private String title;
    private String objOwnerName;
    private DSUser objOwner;
    private String mailNoteStr;
    private Address msgFrom;
    private String msgSubject;
    private String msgBody;
    private String msgBodyContentType;
    private String msgBodyBaseType;
    private java.util.Date msgSentDate;
    private java.util.Date msgReceivedDate;
    private String[] msgToAll;
    private String[] msgCcAll;
    private String msgId;
    private Boolean msgSigned;
    private String msgSignedBy;
    private Boolean msgEncrypted;
    private String[] msgInternetHeaders;
    private String[] msgReferences;
    /**
     * Reloaded from the bean on each mailUpload call; when true, a message with a sent date is
     * passed to ThreadMessage.threadIn after it is created.
     */
    private boolean subjectThreading = false;
    private boolean referencesThreading = false;
    /**
     * HTML line break placed between the lines of the header summary that becomes the metaBody.
     */
    private static final String NL = "<br>";

    /**
     * Keyed by the session locale; the constructor puts one entry in each map.
     */
    Map        labelMap = new HashMap();
    Map helpTextMap = new HashMap();

    /**  Creates an instance of this class.
     */
    public DSMailUpload() throws DSException {
        // The shared main session supplies the locale key for the maps, so a failure to open it
        // makes the constructor throw DSException.
        session = DSMainSession.getDSMainSession();
        labelMap.put(session.getLocale(),
                MessageFileImpl.getMessage( "signed_by.label"));
        helpTextMap.put(session.getLocale(),"signed_by.help");
    }


    /** @param theInfo  contains the Attachment uploaded to DocuShare, along with the
     *                    email header detailed info
     */
    public void mailUpload(MailInfo theInfo) throws DSException, Exception {
        // Holds whichever size limit is used when a header or reference value is rejected and has
        // to be cut.
        int truncmsgsize = 0;

        collectionStr = theInfo.getCollectionHandleString();
        _dscLog.debug(_pfix + "***** Inside mailUpload with collection handle: " + collectionStr);

        title = theInfo.getMailTitle();
        // A null or empty title becomes a single space, so the length check against the title
        // property size below never sees null.
        title = title == null || title.length() == 0 ? " " : title;

        objOwnerName = theInfo.getObjectOwnerName();
        objOwner = theInfo.getObjectOwner();
        // Make the emailagent user the owner when requested.
        try {
            // When the MailInfo asks for it, the agent's own user replaces the owner; any
            // exception here is only logged, and the owner taken from the MailInfo stays in place.
            if( theInfo.getOwnByEmailUser()) {
                objOwnerName = MailagentSVC.dsUserObject.getUserName();
                objOwner = MailagentSVC.dsUserObject;
            }
        }catch( Exception exp) {
            _dscLog.debug(_pfix + "***** failed to convert to Emailagnet User." );
        }
        msgFrom = theInfo.getMessageFrom();

        msgSubject = theInfo.getMessageSubject();
        msgSentDate = theInfo.getMessageSentDate();
        msgReceivedDate = theInfo.getMessageReceivedDate();
        // A message without a received date uses its sent date, so the "received" property gets
        // the same value as "postedDate".
        if( msgReceivedDate == null) {
            msgReceivedDate = msgSentDate;
        }

        msgBody = theInfo.getMessageBody();
        msgBodyContentType = theInfo.getMessageBodyContentType();
        msgBodyBaseType = theInfo.getMessageBodyBaseType();

        // Both recipient lists pass through convert2UTF8 before they are stored or logged.
        msgToAll = mutil.convert2UTF8(theInfo.getMessageToAll());
        msgCcAll =  mutil.convert2UTF8(theInfo.getMessageCcAll());

        msgId = theInfo.getMessageId();
        // msgSignedBy is read only for signed messages, and the "signed by" property is written
        // under the same condition below.
        msgSigned = new Boolean(theInfo.getIsSigned()) ;
        if( msgSigned ) {
            msgSignedBy = theInfo.getSignedBy();
        }

        msgEncrypted = new Boolean(theInfo.getIsEncrypted() );
        msgInternetHeaders = theInfo.getInternetHeaders();
        msgReferences = theInfo.getMessageReferences();
        mailNoteStr = theInfo.getMailNoteHandleString();

        subjectThreading = this.mbean.getEnableSubjectThreading();
        referencesThreading = this.mbean.getEnableReferencesThreading();

        // Only the first element of each array is logged, and the body is logged only when
        // printMessageBody is on.
        if( _dscLog.isDebugEnabled())  {
            _dscLog.debug(_pfix + "    with message subject: " + msgSubject);
            if( this.mbean.getPrintMessageBody() )
                _dscLog.debug(_pfix + "    with message body:\n" + msgBody);
            else
                _dscLog.debug(_pfix + "    with message body: ***HIDDEN TEXT,printMessageBody=no.***\n");
            _dscLog.debug(_pfix + "    with message body content type:\n" + msgBodyContentType);
            _dscLog.debug(_pfix + "    with message body base type:\n" + msgBodyBaseType);
            _dscLog.debug(_pfix + "    with object author: " + objOwnerName);
            _dscLog.debug(_pfix + "    with message id: " + msgId);
            _dscLog.debug(_pfix + "    with references: " +
                                    (msgReferences == null ? "NULL" : msgReferences[0]));
            _dscLog.debug(_pfix + "    with msgToAll: " +           (msgToAll == null ? "NULL" : msgToAll[0]));
            _dscLog.debug(_pfix + "    with msgCcAll: " +           (msgCcAll == null ? "NULL" : msgCcAll[0]));
            _dscLog.debug(_pfix + "    with msgInternetHeaders: " +
                            (msgInternetHeaders == null ? "NULL" : msgInternetHeaders[0]));
            _dscLog.debug(_pfix + "    with title: " + title);
            _dscLog.debug(_pfix + "    with msgSigned: "  + msgSigned);
            _dscLog.debug(_pfix + "    msgSignedBy: "  + msgSignedBy);
            _dscLog.debug(_pfix + "    with msgEncrypted: "  + msgEncrypted);
        }

        // Get the Collection ready
        DSHandle handle = new DSHandle( collectionStr );
        // This local collection shadows the field of the same name; it is fetched with the _objSel
        // selector and decides the link type, space and ACL below.
        DSObject collection = session.getObject( handle, MailagentSVC._objSel);
        DSClass mailClass = session.getDSClass("MailMessage");
        // The prototype carries both the new values and the property descriptors whose size()
        // limits are used for trimming.
        DSProperties mailProto = mailClass.createPrototype();

        DSStringPropDesc titlestp = ( DSStringPropDesc )mailProto.getPropDesc( "title" );
        int titleSize = titlestp.size();
        _dscLog.debug(_pfix + "mailUpload.title =" + title);
        try {
            // A title longer than the property size keeps only its first titleSize characters:
            // with a size of 128, a 200-character title is stored as characters 0 to 127. A
            // failure here is only logged.
            if( title.length() > titleSize) {
                 String trimMsgTitle = title.substring(0, titleSize);
                 mailProto.setPropValue("title", trimMsgTitle);
            }
            else
                 mailProto.setPropValue("title", title);
        }
        catch(Exception exp) {
            _dscLog.debug(_pfix + "setPropValue.title caught" + exp.toString());
        }
        if ( msgFrom != null )
            mailProto.setPropValue("from", mutil.convert2UTF8(msgFrom.toString()) );

        // Without recipients, the "to" property becomes a one-element array holding the agent's
        // configured email address.
        if (msgToAll != null )
            mailProto.setPropValue("to", msgToAll);
        else
            mailProto.setPropValue("to", new String[] {this.mbean.getEmailAddress()});

        if( msgCcAll != null)
            mailProto.setPropValue("cc", msgCcAll);
        // msgId2 is passed to threadIn later as the message id.
        String msgId2 = msgId;
        if( msgId2 != null)
            mailProto.setPropValue("messageID", msgId2);

        mailProto.setPropValue("originally_signed", msgSigned );
        if( msgSigned)
            mailProto.setPropValue(SiteProps.SIGNEDBY, msgSignedBy);

        try {
            // If the headers are rejected with IllegalArgumentException, each header is cut in
            // place to getMaxInternetHeadersSize characters and the set is tried once more. With a
            // limit of 256, a 300-character header keeps 256. A second failure is only logged.
            if( msgInternetHeaders != null) {
                _dscLog.trace(_pfix + "msgInternetHeaders.len=" + msgInternetHeaders.length);
                mailProto.setPropValue("headers", msgInternetHeaders);
            }
        }
        catch(IllegalArgumentException iexp) {
            if( _dscLog.isDebugEnabled())
                _dscLog.trace(_pfix + "set msgInternetHeaders, caught " + iexp.toString());
            truncmsgsize = this.mbean.getMaxInternetHeadersSize();
            truncateArray( msgInternetHeaders, truncmsgsize);
            try {
                mailProto.setPropValue("headers", msgInternetHeaders);
            }catch(Exception exp0) {    _dscLog.error(_pfix + "***failed on setting msgInternetHeaders, caught "+exp0.toString());
            }
        }
        try {
            // References follow the same reject, cut and retry path as the headers, using
            // getMaxReferenceSize as the limit; this set is attempted even when msgReferences is
            // null.
            mailProto.setPropValue("references", msgReferences);
        }
        catch(IllegalArgumentException iexp) {
            if( _dscLog.isDebugEnabled())
                _dscLog.trace(_pfix + "set msgReferences caught " + iexp.toString());
            truncmsgsize = this.mbean.getMaxReferenceSize();
            truncateArray( msgReferences, truncmsgsize);
            try {
                mailProto.setPropValue("references", msgReferences);
            }catch(Exception exp1) {    _dscLog.error(_pfix + "***failed on setting msgReferences, caught "+exp1.toString());
            }
        }
        mailProto.setPropValue("originally_encrypted", msgEncrypted);

        DSStringPropDesc stp = (DSStringPropDesc) mailProto.getPropDesc( "subject" );
        int subjSize = stp.size();

        String subj = msgSubject.trim();
        String trimMsgSubj = msgSubject;
        // A subject that is blank after trimming is left at its full length; otherwise it is cut
        // to the subject property size, and rmvPrefix is applied to the result.
        if( subj.length() > 0 ) {
             if( msgSubject.length() > subjSize ) {
                  trimMsgSubj = msgSubject.substring(0, subjSize);
             }
        }

        trimMsgSubj =  mutil.rmvPrefix( trimMsgSubj );
        mailProto.setPropValue("subject", trimMsgSubj);

        mailProto.setPropValue("postedDate", msgSentDate);
        mailProto.setPropValue("received", msgReceivedDate);

        ThreadMessage tm = new ThreadMessage();

        // removeReFwSeq works on the untrimmed msgSubject; its result is cut to the subject size
        // in the same way and used both as the stored subject and as the threading key.
        String threadSubject =  tm.removeReFwSeq( msgSubject );


        DSStringPropDesc stp2 = (DSStringPropDesc) mailProto.getPropDesc( "subject" );
        int subjSize2 = stp2.size();

        String tsubj = threadSubject.trim();
        String trimThreadSubj = threadSubject;
        if( tsubj.length() > 0 ) {
             if( threadSubject.length() > subjSize2 ) {
                  trimThreadSubj = threadSubject.substring(0, subjSize2);
             }
        }
        // This second write replaces the subject set a few lines above, so the object keeps
        // trimThreadSubj, while trimMsgSubj is only used in the header summary.
        mailProto.setPropValue("subject", trimThreadSubj);

        // Body and content type are set only when the body has non-whitespace text; otherwise both
        // stay unset on the prototype.
        if( msgBody != null) {
            String bod = msgBody.trim();
            if( bod.length() > 0 ) {
                mailProto.setPropValue("body", msgBody);
                mailProto.setPropValue("contentType", msgBodyContentType);
            }
        }
        // The prototype's size is added to the running size held on the MailInfo, and the "size"
        // property stores that total, not the prototype size alone.
        theInfo.increaseSize(mailProto.size());
        mailProto.setPropValue("size", new Integer(theInfo.getSize()));
        if( MailUtil.isLoggable( DSPriority.DEBUG)) {
            _dscLog.debug("**AR9572**DSMailMessage.sz-"+theInfo.getSize()+",protosz="+mailProto.size() );
        }
        try {
            // The header summary is built only while the MailInfo's metaBody is still empty. Each
            // line pairs a localized label with a value escaped by convert2HTML, joined by NL. If
            // a step throws, metaStr keeps the lines built before it.
            if(  theInfo.getmetaBody().length() == 0) {
                _dscLog.debug(_pfix + " mailUpload() +AR13728+  init minfo.metaBody.");
                String metaStr = "";
                try {
                metaStr = MessageFileImpl.getLabel("subject")+": "+MailUtil.convert2HTML(trimMsgSubj);
                metaStr += NL+MessageFileImpl.getLabel("from")+": "+MailUtil.convert2HTML(mutil.convert2UTF8(msgFrom.toString()));
                metaStr += NL+MessageFileImpl.getLabel("to")+": "+MailUtil.convert2HTML(MailUtil.listToString(msgToAll));
                metaStr += NL+MessageFileImpl.getLabel("cc")+": "+MailUtil.convert2HTML(MailUtil.listToString(msgCcAll));
                metaStr += NL+MessageFileImpl.getLabel("messageID")+": "+MailUtil.convert2HTML(msgId);
                metaStr += NL+MessageFileImpl.getLabel("postedDate")+": "+ msgSentDate;
                metaStr += NL+MessageFileImpl.getLabel("received")+": "+ msgReceivedDate;

                }catch(Exception exp) {
                    if( _dscLog.isDebugEnabled())
                        _dscLog.debug("**ERROR** create metaStr caught "+exp.toString());
                }
                theInfo.setmetaBody(metaStr);
                 // Considering value of the "showHeaders" property then
                 // set DocuShare "description" property on the  message
                if( MailagentBean.isTrue( mbean.getNonNullProp( "showHeaders", "no" ) ) ) {
                    mailProto.setPropValue("description", metaStr);
                }
                _dscLog.debug(_pfix + " mailUpload() +AR13728+  done. metaBody="+metaStr);
            }
        }catch(Exception exp) {
            if( _dscLog.isDebugEnabled())
                exp.printStackTrace();
            _dscLog.error(_pfix + " mailUpload() caught "+exp.toString());
        }
        // Must run after every value above is set, because only required properties that are still
        // null or blank get filler values.
        presetObjProps(session, "MailMessage", mailProto);
        // The link type follows the container's class: "attachment" under a MailMessage,
        // "workspace" under a Workspace, and "containment" for anything else.
        String _link = collection.isTypeOf("MailMessage") ? "attachment" : collection.isTypeOf("Workspace") ? "workspace" : "containment";
        String _sp = collection.getSpace();
        // The session space is set to the container's space, or a single space when the container
        // has none, before the object is created.
        session.setSpace(_sp == null ? " " : _sp);

        // The ACL entries for the new object are built from the chosen owner and the container.
        DSAclEntry[] _defAclE = mutil.aclForCreate(objOwner, collection);

        // Do the Upload
        DSHandle mailHandle = session.createObject( mailProto, _link, collection, objOwner, _defAclE );

        // Fetching the new object again with _mailSel lets the log show the subject and messageID
        // as they were stored.
        DSObject mail = session.getObject( mailHandle, MailagentSVC._mailSel );
        _dscLog.info(_pfix +"Processing email subject: " + mail.get("subject") );
        _dscLog.info(_pfix +"Processing email Id:"+ mail.get("messageID") );

        _dscLog.debug(_pfix+ "MailNote with subject " + msgSubject + " and handle " + mailHandle +
                    "\ncreated for DocuShare collection " +
                        collection.getHandle().toExternalForm() );

        ThreadMessage tmsg = new ThreadMessage();
        _dscLog.debug(_pfix +  "Now threading the message with trimThreadSubj: " + trimThreadSubj );

        //  threading messages according to the value of enableSubjectThreading
        if( subjectThreading ) {
            // Subject threading needs a sent date, because threadIn receives it as a string
            // together with the thread subject, message id and external handle.
            if(msgSentDate == null) {
                _dscLog.debug(_pfix +  " msgSentDate is null, skip threading the message");
            }
            else
                tmsg.threadIn ( mail, trimThreadSubj, msgId2, msgSentDate.toString(), mailHandle.toExternalForm() );
        }

        // The handle string, handle and object are stored on the MailInfo so that later steps,
        // such as mailBodyUpdate, can reach the new message.
        mailNoteStr = mailHandle.toExternalForm();
        theInfo.setMailNoteHandleString(mailNoteStr);
        theInfo.setMailNoteDSHandle(mailHandle);
        theInfo.setMailNote(mail);

    }
    //
    //  truncate each element to at most sz characters
    private void  truncateArray( String[] vals, int sz) {
        // A null array gives a count of -1, so the loop does not run. Elements are replaced in
        // place, so the caller's array, here the msgInternetHeaders or msgReferences field, holds
        // the cut strings. An element that throws, such as a null one, is logged and the loop
        // continues.
        int ii = vals == null ? -1: vals.length;
        for(int ix=0; ix<ii; ix++) {
            try {
                if( vals[ix].length()>sz) {
                    _dscLog.trace(_pfix + "truncate vals("+ix+")sz="+vals[ix].length()+",s="+vals[ix]);
                    vals[ix] = vals[ix].substring( 0, sz);
                }
            }catch(Exception exp2) {
                _dscLog.error(_pfix + "***failed on vals[ix]="+ix);
            }
        }
    }


    public void mailBodyUpdate( MailInfo theInfo) throws DSException {
        _dscLog.debug(_pfix + "***** Inside mailBodyUpdate" );
        DSHandle mailNoteDSHandle = theInfo.getMailNoteDSHandle();
        // The session field is refreshed from the shared main session before the object is
        // fetched.
        session = DSMainSession.getDSMainSession();

        DSMailMessage mnote = (DSMailMessage)
                                session.getObject( mailNoteDSHandle, MailagentSVC._mailSel );
        // The body is replaced with the MailInfo's current body and saved at once; the handle must
        // already be on the MailInfo, or the fetch cannot find the object.
        mnote.set( "body", theInfo.getMessageBody());
        mnote.save();
    }

    // Fill required properties that have no value and no default with a filler value.
    public static void  presetObjProps( DSSession session, String classname, DSProperties dsp) {
          DSPropDesc[] propDesc = null;
          DSClass objClass;
          // If the class or its descriptors cannot be read, the prototype is returned unchanged.
          try {
              objClass = session.getDSClass(classname);
              propDesc = objClass.getPropDescs();
          }catch( DSException e) {
              System.out.println("cannot get PropDesc???");
              e.printStackTrace();
              return;
          }
          for(int i=0; i<propDesc.length; i++) {
                DSPropDesc pd = propDesc[i];
                // A property counts as missing when its value is null or its string form is blank,
                // so a value of a single space also gets a filler.
                if(pd.isRequired() && (dsp.getPropValue(pd.getName()) == null || dsp.getPropValue(pd.getName()).toString().trim().isEmpty())) {
                        // Only required properties with no default get a filler; content_type and
                        // rendition_type are skipped even then.
                        if( pd.getDefaultValue() == null) {
                            // content_type and rendition_type are required without default, but must not be set
                            if( pd.getName().equals("content_type")||pd.getName().equals("rendition_type"))
                                continue;
                            int pt = pd.getType();
                            if( ! pd.getName().equals("title"))
                                System.out.println("required, no-default document property="+pd.getName()+" proptype="+pt+" is being preset with a filler value");
                            // String types get a single space. The other type codes get a value of
                            // the class chosen below, and a code that matches none of them is only
                            // printed.
                            if( DSPropTypes.isValidStringType(pt)) {
                                 dsp.setPropValue(pd.getName(), " ");
                            }
                            else if( pt == 3) {
                                 // Type code 3 gets Boolean true.
                                 dsp.setPropValue(pd.getName(), new Boolean(true));
                            }
                            else if( pt == 1) {
                                  // Type code 1 gets an Integer equal to the descriptor's minimum
                                  // when it is a DSIntegerPropDesc, and 0 otherwise; codes 23 and
                                  // 2 do the same with Long and Float.
                                  int myInt = 0;
                                  if( pd instanceof DSIntegerPropDesc) {
                                      DSIntegerPropDesc ipd = (DSIntegerPropDesc) pd;
                                      myInt = ipd.getMinValue();
                                  }
                                  dsp.setPropValue(pd.getName(), new Integer(myInt));
                            }
                            else if( pt == 23) {
                                  long myLongInt = 0l;
                                  if( pd instanceof DSLongIntegerPropDesc) {
                                      DSLongIntegerPropDesc ipd = (DSLongIntegerPropDesc) pd;
                                      myLongInt = ipd.getMinValue();
                                  }
                                  dsp.setPropValue(pd.getName(), new Long(myLongInt));
                            }
                            else if( pt == 22) {
                                  // Type code 22 gets a BigDecimal of zero and code 4 gets
                                  // Date(0), neither of which reads a bound from the descriptor.
                                  dsp.setPropValue(pd.getName(), new BigDecimal(0.0));
                            }
                            else if( pt == 2) {
                                  float myFloat = 0.0f;
                                  if( pd instanceof DSFloatPropDesc) {
                                      DSFloatPropDesc fpd = (DSFloatPropDesc) pd;
                                      myFloat = fpd.getMinValue();
                                  }
                                  dsp.setPropValue(pd.getName(), new Float(myFloat));
                            }
                            else if( pt == 4) {
                                  dsp.setPropValue(pd.getName(), new Date(0));
                            }
                            else if ( pt == 20 ) {
                                String myStr = " ";
                                if( pd instanceof DSMenuPropDesc) {
                                    DSMenuPropDesc mpd = (DSMenuPropDesc) pd;
                                    // Type code 20 takes the first menu item of a DSMenuPropDesc
                                    // and keeps a single space when that item is null.
                                    String myStr2 = mpd.getMenuItems()[0];
                                    if(myStr2 != null)
                                        myStr = myStr2;
                                }
                                dsp.setPropValue(pd.getName(), myStr);
                            }
                            else
                                System.out.println("unknow_filler_type: doc prop type="+pd.getType()+" name="+pd.getName()+" pt="+pt);
                     }
                }
          }
     }

   private static String classname = "MailUpload";
   private static String _pfix = classname + "-";
   /**
    * All three agent classes here log through the shared MailagentSVC logger, each with its own
    * prefix.
    */
   public static DSLogger
       _dscLog = MailagentSVC._dscLog;
}
