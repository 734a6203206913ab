/*
 * Collects email recipients from group targets and forwards an incoming message to them over SMTP.
 * processTargetDLs calls processDL for each TargetInfo. processDL applies the sender rules, reads
 * the group's reply-to-group and receipt flags, then processGroup expands members recursively into
 * addrs and into one of four maps, chosen by each user's attachmentAsURL value and the current
 * toGroup flag. forwardMessage or forwardOriginalMessage then builds MimeMessages and passes them
 * to distributeMessage, which sends each one and writes a CSV row. The maps, toGroup, replyEmail
 * and confirmReceipt build up across calls on one instance, so targets must be processed before a
 * forward method is called.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;

/**
 * Nothing in this class clears the recipient maps, so each new instance starts empty and keeps
 * every address it has added until it is discarded.
 */
public class Distribution {

    /**
     * Helper used to parse suppression settings, to take the From address of the original message
     * and to fill CSV log rows.
     */
    private MailUtil mutil = new MailUtil();

    /**
     * Holds every accepted address, with key and value equal. It removes duplicates across all
     * four delivery maps, gives the count for size(), and supplies the recipients of
     * forwardOriginalMessage. Keys are compared with String equality, so addresses differing only
     * in letter case are both kept.
     */
    private HashMap addrs;

    /**
     * Users who want attachments as links and whose group replies go to the sender.
     */
    private HashMap addrsLinks;//"sender"

    /**
     * Users who want attachments in the message, plus external recipients, when the group replies
     * go to the sender.
     */
    private HashMap addrsNoLinks;//"sender"

    /**
     * Same as addrsLinks, but for groups set to reply to the group; messages to these addresses
     * get replyEmail as Reply-To.
     */
    private HashMap grpAddrsLinks;//replyto:list

    /**
     * Same as addrsNoLinks, but for groups set to reply to the group. External recipients of such
     * groups also land here.
     */
    private HashMap grpAddrsNoLinks;//replyto:list

    /**
     * Set by processDL from the group's replyToGroup value before expansion. addRecipients and
     * addExtUser read it to choose between the sender maps and the group maps.
     */
    private boolean toGroup = false;

    /**
     * Reply-To text built by processDL; an empty value means the forward methods set no Reply-To.
     * Only forwardMessage resets it at its end.
     */
    private String replyEmail = "";

    /**
     * Becomes true once any processed group has confirmEmailReceipt set, and then stays true.
     */
    private boolean confirmReceipt = false;

    /**
     * Agent configuration. Its getEmailAddress is the agent's own address, which is never added as
     * a recipient, to stop mail loops.
     */
    private MailagentBean mbean = MailagentSVC.getBean();

    /**
     * When true, the forward methods call setText with a "saved as" link. In JavaMail, setText
     * replaces any content that was set on the message before it.
     */
    private boolean _appendUrl = false;

    public Distribution() 
    {
        // All five maps start empty, so size() and every size check in forwardMessage read zero
        // until processDL adds recipients.
        addrs = new HashMap();
        addrsLinks = new HashMap();
        addrsNoLinks = new HashMap();
        grpAddrsLinks = new HashMap();
        grpAddrsNoLinks = new HashMap();
    }

    public int size() 
    {
        // Counts the distinct addresses accepted so far, including users whose forwarding is
        // suppressed, because addRecipients stores them in addrs before the suppression check.
        return addrs.size();
    }

    public boolean checkReceipt() 
    {
        // True if any group handled by processDL had confirmEmailReceipt set.
        return confirmReceipt;
    }

    private void setReceipt(boolean rcpt) 
    {
        // Logical OR makes the flag sticky: groups processed with false, true, false leave it
        // true.
        confirmReceipt = confirmReceipt || rcpt;
    }

    /**
     * Adds one user's address to addrs and to one delivery map, unless the address is empty,
     * belongs to the agent or was already added.
     */
    private void addRecipients(DSUser o) throws DSException 
    {
        String ue = o.getEmail();
        // A user with no email address is skipped entirely and is not counted in addrs.
        if (ue == null || ue.length() == 0)
            return;
        // The agent's own address is compared ignoring case, so the agent never forwards to
        // itself.
        if (ue.equalsIgnoreCase(mbean.getEmailAddress())) 
          return;
        // The first group that reaches a user decides which map the user joins; later groups with
        // a different toGroup value do not move them.
        if (addrs.containsKey(ue)) 
          return;
        _dscLog.debug("******* addRecipients(" + o.getHandle() + ") email is  " + ue);

        // Stored before the opt-out check, so a suppressed user still counts in size() and still
        // receives forwardOriginalMessage, but joins none of the maps that forwardMessage reads.
        addrs.put(ue, ue);

        //forward only when user does NOT opt out.
        try {
            // The user's suppression setting is parsed and type 4 is tested. If it is suppressed,
            // the method returns before any delivery map is filled.
            int suptypes = mutil.parseSuppressTypes(o.getNoEmailAgentNotifyFor());
            if (mutil.isSuppressed(suptypes, 4)) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug("***addRecipients(): forward to " + o.getHandle() + " got rejected. suppressed=" + mutil.listSuppress(suptypes));
                return;
            }
        } catch (Exception exp) {
            if (_dscLog.isDebugEnabled())
                _dscLog.debug("***addRecipients(): proceed forwarding, caught =" + exp.toString());
        }

        // A missing or non-Boolean attribute reads as false, so such users get attachments in the
        // message.
        boolean attAsLinks = getBoolean(o, "attachmentAsURL");
        _dscLog.debug("user with address " + ue + " has attachment as " + (attAsLinks ? "link" : "message") + " & reply to " + (toGroup ? "group" : "sender"));
        // Two flags select one of four maps: links or no links from the user, and group or sender
        // from toGroup.
        if (attAsLinks) 
        {
            if (toGroup) {
                grpAddrsLinks.put(ue, ue);
            } else {
                addrsLinks.put(ue, ue);
            }

        } else {

            if (toGroup) {
                grpAddrsNoLinks.put(ue, ue);
            } else {
                addrsNoLinks.put(ue, ue);
            }
        }

            _dscLog.debug("     ....being accepted...");
    }

    /**
     * Adds a group's external_recipients entries as addresses in the no-links maps, with the same
     * loop and duplicate guards as addRecipients.
     */
    private void addExtUser(DSGroup g)throws DSException 
    {
        Object[] tmp = (Object[]) g.get("external_recipients");

        // A group without external recipients adds nothing.
        if (tmp == null) return;

        _dscLog.trace("**AR9373**addExtUser()  start process " + g.getHandle() +
                      ", tmp=" + MailUtil.listToString(tmp) + ",tmpsz=" + tmp.length);
        // Comma and apostrophe are both delimiters and are dropped. A string like 'a@b','c@d'
        // yields a@b and c@d, but spaces are not trimmed and stay part of a token.
        StringTokenizer tkns = new StringTokenizer(MailUtil.listToString(tmp), ",'");
        while (tkns.hasMoreTokens()) {
            String ue = tkns.nextToken();
            if (ue.equalsIgnoreCase(mbean.getEmailAddress())) continue;// protect myself from looping
            if (addrs.containsKey(ue)) continue;// don't add duplicate recipient

            _dscLog.trace("***addExtUser() - " + ue);

            addrs.put(ue, ue);

            // External recipients have no attachmentAsURL setting, so they always go to a no-links
            // map.
            if (toGroup) {
                grpAddrsNoLinks.put(ue, ue);
            } else {
                addrsNoLinks.put(ue, ue);
            }
        }
    }

    /**
     * Reads a Boolean attribute and returns false on any failure. A null value throws on unboxing,
     * a non-Boolean value throws on the cast, and both are caught here.
     */
    private boolean  getBoolean(DSObject o, String key) 
    {
        try {
            _dscLog.debug("***getBoolean(" + key + ") from " + o.getHandle());
            return ((Boolean) o.get(key)).booleanValue();
        } catch (Exception e) {
            _dscLog.debug("***getBoolean(" + key + ") caught " + e.toString());
        }

        return false;
    }

    /**
     * Expands a Group recursively into its users and external recipients, or adds a single User
     * directly. grpSet holds the handles already expanded during this processDL call.
     */
    private void processGroup(DSObject o, HashSet grpSet)throws DSException 
    {
        if (o.isTypeOf("Group")) 
        {
            // Stops cycles and repeats: a group nested twice, or one that contains itself, is
            // expanded only once per call.
            if (grpSet.contains(o.getHandle())) {
                _dscLog.debug("processGroup(" + o.getHandle() + ") has been expanded. skip expand now.");
                return;
            }

            DSGroup grp = (DSGroup) o;
            // Members are fetched with only the email attribute selected.
            DSObjectIterator ig = grp.getMembers(new DSSelectSet("email"));
            _dscLog.debug("processGroup(" +
                          grp.getHandle() +
                          ") mbr has " +
                          ig.size());
            try {
                // The handle is recorded before the members are walked, so a nested reference back
                // to this group hits the check above. If adding fails, the group is not expanded
                // at all.
                grpSet.add(grp.getHandle());
            } catch (Exception e) {
                _dscLog.debug("processGroup(" + o.getHandle() + ") expand group caught exception - " + e.toString());
                return;
            }
            while (ig.hasNext()) {
                DSObject og = ig.nextObject();
                // Nested groups recurse with the same grpSet. Members that are neither Group nor
                // User are skipped.
                if (og.isTypeOf("Group")) {
                    processGroup(og, grpSet);
                } else if (og.isTypeOf("User")) {
                    addRecipients((DSUser) og);
                }
            }
            // External recipients are added after all internal members, so an internal user with
            // the same address keeps the map chosen for them.
            addExtUser(grp);
        } else if (o.isTypeOf("User")) {
            addRecipients((DSUser) o);
        } else {
            // Any other object type is only logged and adds no recipients.
            _dscLog.debug("invalis objects...." +
                          o.getHandle());
        }
    }

    /* Process the ArrayList<TargetInfo> target */
    public void processTargetDLs( Message message, java.util.ArrayList targetCollections, MailInfo minfo) throws DSException, MessagingException, IOException 
    {
        _dscLog.debug("Inside processTargetDLs");
        // Each element must be a TargetInfo, or the cast throws ClassCastException. Recipients
        // from all targets build up in the same maps, and addrs removes duplicates across targets.
        Iterator ai = targetCollections.iterator();
        while (ai.hasNext()) {
            Object ob =  ai.next();
            TargetInfo tinfo = (TargetInfo)ob;
            /* collect the recipients of each target */
            processDL(tinfo, minfo);
        }

        /* log the collected recipients */
        Iterator i = addrs.values().iterator();
        // Logs the addresses collected so far; nothing here changes them.
        while (i.hasNext()) {
            Object o = i.next();
            String eadr = (String) o;
            _dscLog.debug("DL email entry is " + eadr);
        }
    }

    /**
     * Builds an alias Reply-To address from the target string and the agent's mail domain. It
     * returns an empty string unless all four configuration checks pass.
     */
    public String genReplyToEmail(String dst) {
        String reply = "";

        boolean gen = true;
        // An empty dst only blocks alias generation. A null dst throws here and is not caught in
        // this method.
        if (dst.length() == 0) {
            _dscLog.debug("genReplyToEmail() dst is empty.");
            gen = false;
        }
        if (mbean.getaliasFilePath().length() == 0) {
            _dscLog.debug("genReplyToEmail() getaliasFilePath is empty.");
            gen = false;
        }
        if (mbean.getIntegratedMailDomain().length() == 0) {
            _dscLog.debug("genReplyToEmail() getIntegratedMailDomain is empty.");
            gen = false;
        }
        // The setting must equal "true" exactly, with case-sensitive equals, so "TRUE" turns alias
        // generation off.
        if (!mbean.getenableEmailServerAliasFile().equals("true")) {
            _dscLog.debug("genReplyToEmail() getenableEmailServerAliasFile is NOT true.");
            gen = false;
        }

        if (gen) {
            _dscLog.debug("genReplyToEmail() compose replyTo email with alias!!!");
            try {
                // The part of the agent address from '@' onward is appended. For example, dst
                // "sales" and an agent domain part "@d" give "sales@d". If the agent address has
                // no '@', indexOf returns -1, substring throws, and reply stays empty.
                reply = dst +
                    mbean.getEmailAddress().substring(mbean.getEmailAddress().indexOf("@"));
            } catch (Exception exp) {
            }
        }
        _dscLog.debug("genReplyToEmail() replyTo=" + reply);

        return reply;
    }

    /**
     * Applies the sender rules listed below to one target. If they pass, it sets toGroup, the
     * receipt flag and replyEmail from the group, then expands the group into the recipient maps.
     */
    public void processDL(TargetInfo tinfo, MailInfo minfo)
        throws DSException {

        /* Firest check is a group or a collection */ 
        String collectionStr = tinfo.getOriginalTargetString();

        DSGroup grp = null;
        DSMainSession.getDSMainSession();
        // A new set per call means a group reached from two targets is expanded again, but addrs
        // still prevents duplicate addresses.
        HashSet gset = new HashSet();

        // To summarizes here the logic
        // 1. MailNote uploader in DS not user
        //    1.1 target object is a GROUP
        //        1.1.1 with checked GroupMemberOnly  => skip, group in toAddress(s) and from-user is not a DSUser
        //        1.1.2 with checked DSUserOnly  => skip, group in toAddress(s) and from-user is not a DSUser
        //        1.1.3 otherwise process  => group in toAddress(s) and from-user is not a DSUser
        //    1.2 target object is a  INBOX
        //        - then skip
        // 2. uploader is a DSUser
        //    2.1. target group
        //        2.1.1 checked GroupMemberOnly && user found in group  => process, group in toAddress(s) and from-user is a member of DL
        //        2.1.2 checked GroupMemberOnly && NOT in group         => skip, group in toAddress(s) and from-user is a DSUser but NOT a member of DL
        //                                         
        //        2.1.3 checked DSUserOnly  => process, group in toAddress(s) and from-user is a DSUser
        //        2.1.4 otherwise process
        //    2.2. target is a collection
        //        - then skip
        _dscLog.debug("processDL(" + collectionStr + ") processing...");
        _dscLog.debug("processDL(" + collectionStr + ") sender a DSUser=" + (minfo.getIsDSUser() ? "T" : "F"));
        _dscLog.debug("processDL(" + collectionStr + ") GroupMemberOnly=" + (tinfo.getIsGroupMembersOnly() ? "T" : "F"));
        _dscLog.debug("processDL(" + collectionStr + ") DSUserOnly=" + (tinfo.getIsDSUserOnly() ? "T" : "F"));

        // Collection targets return before any recipients are added.
        if (!tinfo.getIsGroup()) {
            _dscLog.debug("processDL(" + collectionStr + ") is a collection, no need to foward mailnote");
            return;
        } //don't foward to collection, since mailnote will be added to collection anyway.
          //if its target object is a group
        else {
            DSObject dso = tinfo.getGroupDSObject();
            // The group object is cast before the null check below. The membership test uses g, so
            // it relies on a non-null group when GroupMembersOnly is set.
            DSGroup g = (DSGroup)dso;
            DSUser u = minfo.getObjectOwner();

            if (!minfo.getIsDSUser()) {
                // For a sender that is not a DS user, either restriction flag rejects this target.
                if (tinfo.getIsGroupMembersOnly() || tinfo.getIsDSUserOnly()) {
                    _dscLog.trace("processDL(" + g.getHandle() + ") sender is not a DSUser ");
                    return; // 1.1.1 -> 1.1.2, skip
                }
                // otherwise process 1.1.3 
            }
            else {
                // With GroupMembersOnly set, a DS-user sender must be a member of the group. Any
                // exception from the check is treated as not a member.
                if (tinfo.getIsGroupMembersOnly()) {
                    // user a not a member of DL, skip it.
                    try {
                        if (!g.containsMember(u)) {
                            _dscLog.trace("processDL.containsMember(" + u.getHandle() + ") not a member of " + g.getHandle());
                            return; //2.1.2 skip
                        }
                    } catch (Exception exp) {
                        _dscLog.error("processDL.containsMember() skip, caught " + exp.toString());
                        return;//2.1.2 skip, caught exception!
                    }
                }
                // [2.1] sender is a DSUser
                //  - 2.1.3, DSUserOnly, then process
                //  - 2.1.4, otherwise process
            }

            if (dso != null)
            {
                // Set before expansion, so this group's flag decides the reply mode of every user
                // first added during this call.
                toGroup = getBoolean(dso, "replyToGroup");
                // OR-ed into the sticky receipt flag, so one group that asks for receipts is
                // enough.
                setReceipt(getBoolean(dso, "confirmEmailReceipt"));
                _dscLog.debug(dso.getHandle() + "'s receipt1=" + (getBoolean(dso, "confirmEmailReceipt") ? "T" : "F"));
                _dscLog.debug(dso.getHandle() + "'s receipt2=" + (checkReceipt() ? "T" : "F"));

                // When this group's flag is false, replyEmail is not touched, so a value set by an
                // earlier target is kept.
                if (toGroup) {

                    /* Form replyTo Email Address */
                    try {
                        // The alias form is tried first, using the original target string as the
                        // local part.
                        replyEmail = genReplyToEmail(collectionStr);
                        _dscLog.debug("processDL(" + collectionStr + ") call genReplyToEmail(), reply To aliasEmail [" + replyEmail + "]");
                    } catch (Exception exp) {
                    }

                    // Fallback form: the target string as display name and the agent's address,
                    // for example "\"sales\" <agent-address>".
                    if (replyEmail.length() == 0) {
                        replyEmail = "\"" + collectionStr + "\" <" +
                            mbean.getEmailAddress() + ">";
                    }

                    _dscLog.debug("processDL(" + collectionStr + ") process group handle, reply To group [" + replyEmail + "]");
                } else {
                    _dscLog.debug("processDL(" + collectionStr + ") process group handle, reply To sender");
                }
                // Expansion reads toGroup through addRecipients and addExtUser, so it must come
                // after toGroup is assigned above.
                processGroup(dso, gset);

                // The next processDL call sets toGroup again at the assignment above before it
                // expands anything.
                toGroup = true;
            }
        }
    }

    /**
     * Builds up to four forwards, one for each recipient map. The sender maps and the group maps
     * differ in their Reply-To header, and the links maps get a body rebuilt with upload links.
     * replyEmail is cleared at the end.
     */
    public void forwardMessage(Message origMsg, MailInfo info)
        throws MessagingException, IOException, DSException 
    {
        _dscLog.debug("inside forwardMessage");
        
        Message forwardNoLinks = null;
        Message forwardLinks = null;
        Message forwardGrpNoLinks = null;
        Message forwardGrpLinks = null;
        
        // Every put into a delivery map follows a put into addrs, so when addrs is empty all four
        // maps are empty and the blocks below never use the null messages.
        if (addrs.size() > 0) 
        {
            _dscLog.debug("addrs.size is " + addrs.size());
            // If the shared SMTP session is missing, a session is built from the configured host.
            // System.getProperties returns the live JVM property set, so this host setting stays
            // visible to the whole process.
            Session session = SMTPSenderUtil.getSession();
            if (session == null) 
            {
                String host = mbean.getsmtpHost();
                Properties props = System.getProperties();
                props.put("mail.smtp.host", host);
                session = Session.getInstance(props, null);
            }
        
            forwardNoLinks = new MimeMessage(session);
            forwardLinks = new MimeMessage(session);
            forwardGrpNoLinks = new MimeMessage(session);
            forwardGrpLinks = new MimeMessage(session);
            
            // this step, we try to the subject text with the corrent specified charset
            ((MimeMessage) forwardNoLinks).setSubject(origMsg.getSubject(), MimeUtility.mimeCharset("UTF-8"));
            String ts = forwardNoLinks.getSubject();
            forwardLinks.setSubject(ts);
            forwardGrpNoLinks.setSubject(ts);
            forwardGrpLinks.setSubject(ts);

            Address from = SMTPSenderUtil.getFrom();
            if (from == null) {
                // Takes the first From address of the original message; an empty From array would
                // throw here.
                from = mutil.getFrom(origMsg)[0];
            }

            forwardNoLinks.setFrom(from);
            forwardLinks.setFrom(from);
            forwardGrpNoLinks.setFrom(from);
            forwardGrpLinks.setFrom(from);
            
            // The original TO and CC are copied as headers only. Transport.send with an explicit
            // address array delivers just to that array, not to these headers.
            forwardNoLinks.addRecipients(Message.RecipientType.TO, origMsg.getRecipients(Message.RecipientType.TO));
            forwardNoLinks.addRecipients(Message.RecipientType.CC, origMsg.getRecipients(Message.RecipientType.CC));

            forwardLinks.addRecipients(Message.RecipientType.TO, origMsg.getRecipients(Message.RecipientType.TO));
            forwardLinks.addRecipients(Message.RecipientType.CC, origMsg.getRecipients(Message.RecipientType.CC));

            forwardGrpNoLinks.addRecipients(Message.RecipientType.TO, origMsg.getRecipients(Message.RecipientType.TO));
            forwardGrpNoLinks.addRecipients(Message.RecipientType.CC, origMsg.getRecipients(Message.RecipientType.CC));

            forwardGrpLinks.addRecipients(Message.RecipientType.TO, origMsg.getRecipients(Message.RecipientType.TO));
            forwardGrpLinks.addRecipients(Message.RecipientType.CC, origMsg.getRecipients(Message.RecipientType.CC));
        }

        if (addrsNoLinks.size() > 0) 
        {
            _dscLog.trace("**AR8922*** addrsNoLinks sz=" + addrsNoLinks.size());
            Iterator i = addrsNoLinks.values().iterator();
            // The array is sized to the map and filled in map iteration order.
            InternetAddress[] addressesNoLinks = new InternetAddress[addrsNoLinks.size()];
            int j = 0;
            while (i.hasNext()) 
            {
                Object o = i.next();
                String to = (String) o;
                if (to.equalsIgnoreCase(mbean.getEmailAddress())) 
                { // protect myself from looping
                    _dscLog.debug("forwardMessage: skip addrsNoLinks.to=" + to);
                    continue;
                }
                InternetAddress toadr = new InternetAddress(to);
                addressesNoLinks[j] = toadr;
                j++;
            }
            // The original content object and content type are reused unchanged, so this group
            // gets attachments in the message.
            forwardNoLinks.setContent(origMsg.getContent(), origMsg.getContentType());
        
            if (_appendUrl) 
            {
                forwardNoLinks.setText("Your email was saved as: " + mbean.getbaseURL() + info.getMailNoteHandleString());
            }
            distributeMessage(forwardNoLinks, addressesNoLinks);
        }

        // currently handle HTML and plain text only, not dealing with other MIME types.
        if (addrsLinks.size() > 0)
        {
            // For users who want links, the body is rebuilt from MailInfo instead of the original
            // content.
            _dscLog.debug("addrsLinks sz=" + addrsLinks.size() );
            Iterator i = addrsLinks.values().iterator();
            InternetAddress[] addressesLinks = new InternetAddress[addrsLinks.size()];
            int j = 0;
            while (i.hasNext())
            {
                Object o = i.next();
                String to = (String) o;
                if (to.equalsIgnoreCase(mbean.getEmailAddress()))
                {  // protect myself from looping
                   _dscLog.debug("forwardMessage: skip addrsLinks.to=" + to);
                   continue;
                }
                InternetAddress toadr = new InternetAddress(to);
                addressesLinks[j] = toadr;
                j++;
            }

            // A null or text/plain base type sends a text body and text/html sends an HTML body.
            // Any other base type sends nothing to this map.
            String mbodyBaseType = info.getMessageBodyBaseType();

            if (mbodyBaseType == null) {
                forwardText(info, forwardGrpLinks, addressesLinks);
            } else if (mbodyBaseType.equalsIgnoreCase("text/plain")) {
                forwardText(info, forwardGrpLinks, addressesLinks);
            } else if (mbodyBaseType.equalsIgnoreCase("text/html")) {
                forwardHtml(info, forwardGrpLinks, addressesLinks);
            }
        }

        if (grpAddrsNoLinks.size() > 0) 
        {
            // Group members without links get the original content and the group Reply-To.
            _dscLog.debug("grpAddrsNoLinks sz=" + grpAddrsNoLinks.size());
            Iterator i = grpAddrsNoLinks.values().iterator();
            InternetAddress[] grpAddressesNoLinks = new InternetAddress[grpAddrsNoLinks.size()];
            InternetAddress[] reply = new InternetAddress[1];
            int j = 0;
            while (i.hasNext()) 
            {
                Object o = i.next();
                String to = (String) o;
                if (to.equalsIgnoreCase(mbean.getEmailAddress())) 
                { // protect myself from looping
                    _dscLog.debug("forwardMessage: skip grpAddrsNoLinks.to=" + to);
                    continue;
                }
                InternetAddress toadr = new InternetAddress(to);
                grpAddressesNoLinks[j] = toadr;
                j++;
            }
            
            forwardGrpNoLinks.setContent(origMsg.getContent(), origMsg.getContentType());

            if (_appendUrl) 
            {
                forwardNoLinks.setText("Your email was saved as: " + mbean.getbaseURL() + info.getMailNoteHandleString());
            }

            // Group maps are filled only while toGroup is true, and processDL gives replyEmail a
            // non-empty value just before it expands such a group.
            reply[0] = new InternetAddress(replyEmail);
            forwardGrpNoLinks.setReplyTo(reply);
            distributeMessage(forwardGrpNoLinks, grpAddressesNoLinks);
        }

        if (grpAddrsLinks.size() > 0)
        {
            // Group members with links get a rebuilt body; forwardText and forwardHtml add the
            // Reply-To themselves from replyEmail.
            _dscLog.debug("grpAddrsLinks sz=" + grpAddrsLinks.size());
            Iterator i = grpAddrsLinks.values().iterator();
            InternetAddress[] grpAddressesLinks = new InternetAddress[grpAddrsLinks.size()];
            int j = 0;
            while (i.hasNext()) 
            {
                Object o = i.next();
                String to = (String) o;
                if (to.equalsIgnoreCase(mbean.getEmailAddress())) 
                { // protect myself from looping
                    _dscLog.debug("forwardMessage: skip grpAddrsLinks.to=" + to);
                    continue;
                }
                InternetAddress toadr = new InternetAddress(to);
                grpAddressesLinks[j] = toadr;
                j++;
            }
            // Same base-type choice as for the sender links map above.
            String mbodyBaseType = info.getMessageBodyBaseType();
        
            if (mbodyBaseType == null) 
            {
                forwardText(info, forwardGrpLinks, grpAddressesLinks);
            } 
            else if (mbodyBaseType.equalsIgnoreCase("text/plain")) 
            {
                forwardText(info, forwardGrpLinks, grpAddressesLinks);
            } 
            else if (mbodyBaseType.equalsIgnoreCase("text/html")) 
            {
                forwardHtml(info, forwardGrpLinks, grpAddressesLinks);
            }
        }
        // once done, reset replyEmail to empty
        replyEmail = "";
    }

    /**
     * Builds a plain-text body: the message body with its surrounding pre removed, followed by a
     * link line for each upload, sent as a one-part multipart.
     */
    public void forwardText(MailInfo info, Message forwardLinks, InternetAddress[] addressesLinks)
        throws MessagingException, DSException 
    {
        _dscLog.debug("inside forwardText,addr.sz=" + addressesLinks.length);

        Multipart multipart = new MimeMultipart();
        BodyPart messageBodyPart = new MimeBodyPart();
        
        String mbody = info.getMessageBody();
        if (mbody == null) 
        {
            // A null body becomes a single space so the string steps below have text to work on.
            mbody = " ";
        }

        mbody = MailUtil.removeSurroundingPre(mbody);
        String col = null;

        // The heading links to the mail note, or to the collection when the agent stores
        // attachments only.
        if (!mbean.getAttachmentsOnly()) 
        {
            col = info.getMailNoteHandleString();
        } 
        else 
        {
            col = info.getCollectionHandleString();
        }

        // a holds attachment uploads, b embedded mail uploads and c inline images. Each entry adds
        // a line of the form "\r\nTitle: URL\r\n", where the URL is genDSoDUrl(baseURL, domain)
        // followed by the handle.
        ArrayList a = info.getAttachmentsOnlyUploads();
        ArrayList b = info.getEmbeddedMailUploads();
        HashMap c = info.getInlineImageUploads();

        // The heading and the attachment lines are written only when a and b are both non-null.
        if (a != null && b != null) 
        {
            if (a.size() > 0 || b.size() > 0 || b.size() > 0) 
            {
                mbody += "\r\n" +
                    "\r\n" +
                    "The following attachments were uploaded to " +
                    MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                    col +
                    "\r\n";
            }
            
            Iterator it2 = a.iterator();
            while (it2.hasNext()) 
            {
                Object o2 = it2.next();
                DSObject d = (DSObject) o2;
                String dochandlestr = d.getHandle().toString();
                String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                    dochandlestr;
                String tle = d.getTitle();
                _dscLog.debug(tle + ": " + docurl);

                mbody += "\r\n" +
                    tle + ": " +
                    docurl + "\r\n";
            }
        }

        // Embedded mail lines also need both lists to be non-null.
        if (a != null && b != null) 
        {
            Iterator itb = b.iterator();
            while (itb.hasNext()) 
            {
                Object o2 = itb.next();
                DSObject d = (DSObject) o2;
                String dochandlestr = d.getHandle().toString();
                String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                    dochandlestr;
                String tle = d.getTitle();
                _dscLog.debug(tle + ": " + docurl);

                mbody += "\r\n" +
                    tle + ": " + docurl + "\r\n";
            }
        }

        // Inline image lines need only c to be non-null and follow HashMap value order, which is
        // not fixed.
        if (c != null) 
        {
            Iterator itc = c.values().iterator();
            while (itc.hasNext()) 
            {
                Object o2 = itc.next();
                DSObject d = (DSObject) o2;
                String dochandlestr = d.getHandle().toString();
                String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                    dochandlestr;
                String tle = d.getTitle();
                _dscLog.debug(tle + ": " + docurl);
            
                mbody += "\r\n" +
                    tle + ": " + docurl + "\r\n";
            }
        }
        
        InternetAddress[] reply = new InternetAddress[1];
        messageBodyPart.setText(mbody);
        multipart.addBodyPart(messageBodyPart, 0);
        // The body is wrapped as the single part of a multipart before any Reply-To is set.
        forwardLinks.setContent(multipart);

        if (_appendUrl) 
        {
            forwardLinks.setText("Your email was saved as: " +
                                 MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                                 info.getMailNoteHandleString());
        }

        // replyEmail is instance state, so any non-empty value from processDL is applied here,
        // whichever map the addresses came from.
        if (replyEmail.length() > 0) 
        {
            reply[0] = new InternetAddress(replyEmail);
            forwardLinks.setReplyTo(reply);
            _dscLog.debug("**replyto**forwardText() reply To [" + replyEmail + "]");
        }
        distributeMessage(forwardLinks, addressesLinks);
    }

    /**
     * Builds an HTML body by inserting a linked list of uploads just before the closing body and
     * html tags of the message body.
     */
    public void forwardHtml(MailInfo info, Message forwardLinks, InternetAddress[] addressesLinks)
        throws MessagingException, DSException
    {
        _dscLog.debug("inside forwardHtml,addr.sz=" + addressesLinks.length);

        Multipart multipart = new MimeMultipart();
        BodyPart messageBodyPart = new MimeBodyPart();
        
        String mbody = info.getMessageBody();
        if (mbody == null) 
        {
            // A null body is replaced with an empty HTML page, so the closing-tag pattern below
            // has something to match.
            mbody = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.0 Transitional//EN\"><HTML><HEAD><META http-equiv=Content-Type content=\"text/html; charset=iso-8859-1\"></HEAD><BODY></BODY></HTML>";
        }

        String ulist;

        // The heading links to the mail note, or to the collection when the agent stores
        // attachments only, and shows the handle as the link text.
        if (!mbean.getAttachmentsOnly()) 
        {
            String colurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                info.getMailNoteHandleString();
            ulist = "<br> The following attachments were uploaded to " +
            "<a href=\"" + colurl + "\">" + 
                info.getMailNoteHandleString() +
                "</a>" +
                ": <br><br>";
        } 
        else 
        {
            String colurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                info.getCollectionHandleString();
            ulist = "<br> The following attachments were uploaded to " +
                "<a href=\"" + colurl + "\">" + 
                info.getCollectionHandleString() +
                "</a>" +
                ": <br><br>";
        }
        _dscLog.debug(ulist);
        ArrayList a = info.getAttachmentsOnlyUploads();
        // The whole list, embedded and inline entries included, is built and inserted only when
        // attachment uploads exist. With no attachment uploads the body is sent unchanged.
        if (a != null && a.size() > 0) 
        {
            Iterator it2 = a.iterator();
            while (it2.hasNext()) 
            {
                Object o2 = it2.next();
                DSObject d = (DSObject) o2;
                String dochandlestr = d.getHandle().toString();
                String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                    dochandlestr;
                String tle = d.getTitle();
                _dscLog.debug(tle + ": " + docurl);
                // Titles are escaped for HTML; the URL is inserted as built.
                ulist += "<a href=\"" +
                    docurl + "\">" +
                    escapeHtml(tle) + "</a>" +
                    "<br>";
            }

            ArrayList b = info.getEmbeddedMailUploads();
        
            if (b != null && b.size() > 0) 
            {
                Iterator itb = b.iterator();
                while (itb.hasNext()) 
                {
                    Object o2 = itb.next();
                    DSObject d = (DSObject) o2;
                    String dochandlestr = d.getHandle().toString();
                    String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                        dochandlestr;
                    String tle = d.getTitle();
                    _dscLog.debug(tle + ": " + docurl);
                    ulist += "<a href=\"" +
                        docurl + "\">" +
                        escapeHtml(tle) + "</a>" + "<br>";
                }
            }

            HashMap c = info.getInlineImageUploads();
        
            if (c != null && c.size() > 0) 
            {
                Iterator itc = c.values().iterator();
                while (itc.hasNext()) 
                {
                    Object o2 = itc.next();
                    DSObject d = (DSObject) o2;
                    String dochandlestr = d.getHandle().toString();
                    String docurl = MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                        dochandlestr;
                    String tle = d.getTitle();
                    _dscLog.debug(tle + ": " + docurl);
                    ulist += "<a href=\"" +
                        docurl + "\">" +
                        escapeHtml(tle) + "</a>" + "<br>";
                }
            }

            // Matches the closing body and html tags, with any whitespace around them, only at the
            // very end of the body, ignoring case.
            String pattern = "(</body>\\s*</html>\\s*)$";
            Pattern p = Pattern.compile(pattern,
                                        Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
            Matcher m = p.matcher(mbody);
            // quoteReplacement keeps any '$' or '\' in the list literal, and $1 puts the matched
            // tags back. For example, "<p>Hi</p></BODY>\n</HTML>" becomes "<p>Hi</p>" + list +
            // "</BODY>\n</HTML>". With no match the body is returned unchanged.
            String result = m.replaceFirst(Matcher.quoteReplacement(ulist) + "$1");
            _dscLog.debug("Replacement: '" + result + "'");
            mbody = result;
        }
        // Set as text/html with no charset parameter.
        messageBodyPart.setContent(mbody, "text/html");
        InternetAddress[] reply = new InternetAddress[1];
        multipart.addBodyPart(messageBodyPart, 0);
        forwardLinks.setContent(multipart);
        
        if (_appendUrl) 
        {
            forwardLinks.setText("Your email was saved as: " +
                                 MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                                 info.getMailNoteHandleString());
        }

        if (replyEmail.length() > 0) 
        {
            reply[0] = new InternetAddress(replyEmail);
            forwardLinks.setReplyTo(reply);
            _dscLog.debug("**replyto**forwardHtml() reply To [" + replyEmail + "]");
        }
        distributeMessage(forwardLinks, addressesLinks);
    }

    /**
     * Sends one copy of the original content to every address in addrs, with both link choices and
     * suppressed users included, and with the current replyEmail as Reply-To when it is set.
     */
    public void forwardOriginalMessage(Message origMsg, MailInfo info)
        throws MessagingException, IOException, DSException 
    {
        _dscLog.debug("inside forwardOriginalMessage.,addrs.sz=" + addrs.size());
        if (addrs.size() > 0) 
        {
            // Same session fallback as in forwardMessage.
            Session session = SMTPSenderUtil.getSession();
            if (session == null) 
            {
                String host = mbean.getsmtpHost();
                Properties props = System.getProperties();
                props.put("mail.smtp.host", host);
                session = Session.getInstance(props, null);
            }

            Message forward = new MimeMessage(session);
            // this step, we try to the subject text with the corrent specified charset
            ((MimeMessage) forward).setSubject(origMsg.getSubject(), MimeUtility.mimeCharset("UTF-8"));
            Address from = SMTPSenderUtil.getFrom();
            
            if (from == null) 
            {
                from = mutil.getFrom(origMsg)[0];
            }
        
            forward.setFrom(from);
            forward.addRecipients(Message.RecipientType.TO, origMsg.getRecipients(Message.RecipientType.TO));
            forward.addRecipients(Message.RecipientType.CC, origMsg.getRecipients(Message.RecipientType.CC));
            Iterator i = addrs.values().iterator();
            // Sized to addrs and filled in its iteration order.
            InternetAddress[] addresses = new InternetAddress[addrs.size()];
            int j = 0;
            while (i.hasNext()) 
            {
                Object o = i.next();
                String to = (String) o;
                if (to.equalsIgnoreCase(mbean.getEmailAddress())) 
                { // protect myself from looping
                    _dscLog.debug("forwardOriginalMessage: skip to=" + to);
                    continue;
                }
                _dscLog.debug("forwardOriginalMessage: forwarding to " + to);
                InternetAddress toadr = new InternetAddress(to);
                addresses[j] = toadr;
                j++;
            }

            InternetAddress[] reply = new InternetAddress[1];

            if (_appendUrl) 
            {
                forward.setText("Your email was saved as: " +
                                MailUtil.genDSoDUrl(mbean.getbaseURL(), info.getDomain()) +
                                info.getMailNoteHandleString());
            }
            // The original content object and content type are reused unchanged.
            forward.setContent(origMsg.getContent(), origMsg.getContentType());
      
            // turn on reply to if we specify it
            if (replyEmail.length() > 0) 
            {
                reply[0] = new InternetAddress(replyEmail);
                forward.setReplyTo(reply);
                _dscLog.debug("**replyto**forwardOriginalMessage() reply To [" + replyEmail + "]");
            }

            _dscLog.debug("forwardOriginalMessage:distributeMessage to sz=" + addresses.length);
            distributeMessage(forward, addresses);
        }
    }

    /**
     * Tags the message with this host's name and sends it to the given addresses, then writes a
     * CSV log row. All failures are logged and not rethrown, so forwardMessage carries on with the
     * remaining maps.
     */
    private void distributeMessage(Message forward, InternetAddress[] addresses) 
    {
        try 
        {
            // tag the forwarded message with this host's name
            forward.setHeader("X-NXMAIL", mbean.getdsHostname());
            // Delivery goes only to the addresses array; the TO and CC headers are not used for
            // routing.
            Transport.send(forward, addresses);

            if (_dscLog.isDebugEnabled())
                _dscLog.debug("distributeMessage() message sent. senttime=" + forward.getSentDate());

            try 
            {
                // One slot per CSV header, which fillData fills from the sent message, the
                // "forward" label and the addresses.
                String csvblock[] = new String[MailUtil._headers.length];
                mutil.fillData(csvblock, forward, "forward", addresses);
                // A CSV logging failure is caught separately and does not count as a failed send.
                MailUtil.getCsv().println(MailUtil.getCsv().parseString(csvblock));
            }
            catch( Exception exp1)
            {
                if (_dscLog.isDebugEnabled()) exp1.printStackTrace();
                _dscLog.error("distributeMessage() printCSV log caught " + exp1.toString());
            }
        } catch (Exception e) {
            if (_dscLog.isDebugEnabled()) e.printStackTrace();
            _dscLog.error("distributeMessage() send. caught " + e.toString());

            // This local string hides the addrs field. Each address is written as "Name"<address>,
            // and a missing personal name prints as null.
            String addrs = "";
            for(int i=0; i<addresses.length; i++)
            {
                addrs = addrs + "\"" + addresses[i].getPersonal() + "\"<" + addresses[i].getAddress() + "> ";
            }

            try 
            {
                // The failure details are built only when trace logging is on.
                if (_dscLog.isTraceEnabled()){
                    _dscLog.trace("distributeMessage() message failed send to="+addrs+"\n\t  subject="+forward.getSubject()+"\n\t");
                }
            } catch (Exception exp) {
                _dscLog.debug("distributeMessage(2nd) caught " + exp.toString());
            }
        }
    }

    /**
     * Escapes the five HTML-significant characters. Null returns null, and an empty string returns
     * empty. Example: "A&B <x>" becomes "A&amp;B &lt;x&gt;".
     */
    private static String escapeHtml(String s)
    {
        if (s == null) return s;
        StringBuffer sb = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            // Each character is checked once. Only the five listed characters are replaced; all
            // others are copied as they are.
            switch (ch) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }

    private static String classname = "Distribution";
    private static String _pfix = classname + "-";
    /**
     * Shared logger of the mail agent service, used by every method in this class.
     */
    public static DSLogger _dscLog = MailagentSVC._dscLog;
}
