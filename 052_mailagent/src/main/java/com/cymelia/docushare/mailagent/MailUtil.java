/*
 * Collects the helpers an email agent uses to turn incoming mail into repository uploads and
 * document requests. Message text moves from command extraction (plain first paragraph, HTML first
 * line or subject) through target checks, sender and requestor identification and permission
 * checks. Those checks write their outcome onto the TargetInfo, SourceDocInfo or MailInfo object
 * passed in, and also return it. Static state is shared by every instance: the CSV log, the log
 * level, the subject prefix list, the space cache, the b_dsod flag and the logger. Each instance
 * holds a repository session and a scratch mail session. Text helpers escape plain text for HTML,
 * strip reply prefixes and rewrite inline image references.
 */
package com.cymelia.docushare.mailagent;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSLoginPrincipal;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSResultIterator;
import com.cymelia.docushare.DSSearchResultSet;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.db.DbNoSuchObjectException;
import com.cymelia.docushare.emailService.SMTPSenderUtil;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSPriority;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSSpace;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.object.DSWorkspace;
import com.cymelia.docushare.query.DSQuery;
import com.cymelia.docushare.query.DSQueryExp;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Address;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeUtility;

public class MailUtil {
    /**
     * Repository session used for lookups and searches. The constructor fills it, but it swallows
     * DSException, so several methods fetch the main session again if this is still null.
     */
    private DSSession session = null;

    /**
     * Current log level shared by all instances; isLoggable compares against it and setLoggers
     * replaces it.
     */
    private static DSPriority _loglvl = DSPriority.INFO;

    /**
     * One CSV logger shared across all instances. Only the first constructor call creates it, so
     * close() on any instance closes it for every other instance as well.
     */
    private static CSVImpl csv = null;

    /**
     * Configuration bean from the service. _command and _upload below are read from it at
     * construction and again before each parse, so changed settings take effect without a new
     * instance.
     */
    private MailagentBean mbean = MailagentSVC.getBean();

    /**
     * Body and upload keywords are stored lower-cased so they can be compared with tokens that are
     * also lower-cased first.
     */
    private String _command = mbean.getbodyCommand().toLowerCase();

    private String _upload = mbean.getuploadCommand().toLowerCase();

    /**
     * SMTP host and port, changed only through setSmtpHost. The port stays "25" until a non-null
     * value is given.
     */
    private String _smtpHost = "";

    private String _smtpPort = "25";

    /**
     * CSV column titles, in the exact order fillData writes its nine columns; adding a column
     * means changing both places.
     */
    static final String[] _headers = { "Log Time", "TransType", "From",
            "To", "Cc", "Recipients", "Subject", "Sent Time", "MessageID"};

    private String arLogs = "dsodUrl";
    /**
     * Cache from space handle to Boolean, shared by all instances and filled by mailMessageLegal
     * so that each space's class list is read once.
     */
    private static HashMap spMap = new HashMap();

    /**
     * Tokenizing on these characters makes commas, semicolons and any whitespace all act as
     * separators between command words and targets.
     */
    private static final String _delim = ",; \t\n\r\f"; // token delimiters

    /**
     * Select set passed by isValidAlias when listing users by email. It is assigned only inside
     * the parse methods, and only when they had to fetch the session themselves.
     */
    private static DSSelectSet _sel = null;
    /**
     * Public select set naming the user properties needed for notifications: primary and alternate
     * email, the suppression list and the spam-control property.
     */
    public static DSSelectSet _msell = new DSSelectSet(new String[] {
            "email", "alternateEmail", "noEmailAgentNotifyFor", TargetInfo._spamControl});
    /**
     * Static flag read by genDSoDUrl. It is set through the instance method setDSoD, yet every
     * instance reads it.
     */
    private static boolean b_dsod = false;
    /**
     * Subject prefixes built once by the first constructor call through initPrefix and read by
     * rmvPrefix.
     */
    private static String[] pfxs = null;

    /**
     * Scratch mail session and message reused by convert2UTF8. Whenever a new session is made, the
     * message is cleared so it is rebuilt on that session.
     */
    private Session mailSession = null; // for smtp call only
    private MimeMessage mmsg = null; // for smtp connection

    /**
     * Each suppression flag is a separate bit, so a user's settings combine with OR and are tested
     * with AND; ALL_SUPPRESS is 7.
     */
    public static final int NO_SUPPRESS = 0;
    public static final int UPLOAD_OK = 1; // 1
    public static final int UPLOAD_FAIL = 1 << 1; // 2
    public static final int FORWARD = 1 << 2; // 4
    public static final int ALL_SUPPRESS = (UPLOAD_OK | UPLOAD_FAIL | FORWARD); // 1+2+4

    /**
     * Localized subject prefix for error replies, falling back to the default text. The trailing
     * space lets callers put it straight in front of a subject.
     */
    public static String preERR() {
        return MessageFileImpl.getMessage(
            "sendmessage.subject.prefError", "", "[ERROR]") + " ";
    }
    /**
     * Same pattern as preERR, for automatic replies.
     */
    public static String preReply() {
        return MessageFileImpl.getMessage(
            "sendmessage.subject.prefAutoReply", "", "[AUTO-REPLY]") + " ";
    }

    /** just skipping finest (DS_TRACE) or finer(DS_DEBUG) logging */
    public static boolean isLoggable(DSPriority p) {
        // At TRACE only DEBUG messages are dropped; at INFO both DEBUG and TRACE are dropped.
        // Every other level and priority pair, including any level not tested here, is allowed.
        if ((_loglvl == DSPriority.TRACE) && (p == DSPriority.DEBUG)) {
            return false;
        } else if ((_loglvl == DSPriority.INFO)
            && ((p == DSPriority.DEBUG) || (p == DSPriority.TRACE))){
            return false;
        }
        return true;
    }
    /** called when logLevel setting is changed. */
    static void setLoggers(DSPriority p) {
        // The level is converted before storing. If the shared CSV logger already exists, it gets
        // the new level and a fresh csvlogDetail flag, where "yes" or "true" turns detail on.
        _loglvl = DSPriority.toDSPriority(p);
        if (csv != null) {
            csv.setLoggers(p);
            csv.setLogCSV(MailagentSVC.getBean().isTrue(MailagentSVC.getBean().
                getNonNullProp("csvlogDetail", "false")));
        }
    }

    /**
     * Reports whether class _classname declares property _pname by scanning its property names. An
     * unknown class or any lookup failure gives false rather than an exception.
     */
    boolean exists(String _classname, String _pname) {
        try {
            DSClass _class = session.getDSClass(_classname);
            String[] props = _class.getPropNames();
            for (int i = 0; i < props.length; i++) {
                if (props[i].equals(_pname)) {
                    return true;
                }
            }
            return false;
        } catch (Exception exp) {
            return false;
        }
    }

    public static String genDSoDUrl(String url, String domain) {
        if (b_dsod) {
            if (domain.length() > 0) {
                url = url.substring(0, url.indexOf("://") + 3) + domain + "."
                    + url.substring(url.indexOf("://") + 3);
            }
        }
        return url;
    }

    public void setDSoD(boolean b) {
        b_dsod = b;
    }

    /**
     * Returns the shared CSV logger, which stays null until the first instance is constructed.
     */
    public static CSVImpl getCsv() {
        return csv;
    }

    /**
     * Joins the toString() values with ", ". A null array gives "", and a null element leaves an
     * empty slot, so {a, null, b} gives "a, , b".
     */
    public static String listToString(Object[] adr) {
        String rtnAdr = "";
        if (adr == null) {
            return rtnAdr;
        }
        for (int i = 0; i < adr.length; i++) {
            if (rtnAdr.length() > 0) {
                rtnAdr += ", ";
            }
            if (adr[i] != null) {
                rtnAdr += (adr[i].toString());
            }
        }
        return rtnAdr;
    }

    /**
     * Falls back to the current time when the message has no Sent date or reading it fails, so
     * callers never receive null.
     */
    private Date getSentDate(Message msg) {
        Date d = null;
        try {
            d = msg.getSentDate();
        } catch (MessagingException mexp) {
            _dscLog.warn("mult.getSentDate() caught " + mexp.toString());
        }
        return d == null ? new Date() : d;
    }

    /** common format to fill info into block array. */
    public void fillData(String[] block, Message msg, String type, Object[] addrs) {
        // block needs at least nine entries, one per _headers column. i tracks the column being
        // filled, so the error log shows how far filling got; columns not reached keep their old
        // values.
        int i = 0; // column number of output
        _dscLog.debug("fillData() start.");
        try {
            block[i++] = new Date().toLocaleString();
            block[i++] = type;
            block[i++] = listToString(getFrom(msg));
            block[i++] = listToString(msg.getRecipients(Message.RecipientType.TO));
            block[i++] = listToString(msg.getRecipients(Message.RecipientType.CC));
            // The Recipients column lists the addresses the caller passes in, or stays empty when
            // none are given.
            block[i++] = (addrs == null) ? "" : listToString(addrs);
            block[i++] = msg.getSubject();
            block[i++] = getSentDate(msg).toLocaleString();
            try {
                // The message ID needs the MimeMessage subtype. A MessagingException puts a marker
                // text in this column, while a failed cast on a non-MIME message goes to the outer
                // handler.
                block[i] = ((MimeMessage)msg).getMessageID();
            } catch (MessagingException mexp) {
                block[i] = "Invalid msgID!!";
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            _dscLog.error("fillData(" + i + ") caught " + exp.toString());
        }
    }

    /**
     * True when any bit of act is also set in stype. With stype 5 (UPLOAD_OK|FORWARD), act FORWARD
     * gives 5 & 4 = 4, which is true; act UPLOAD_FAIL gives 0, which is false.
     */
    public boolean isSuppressed(int stype, int act) {
        return (stype & act) > 0;
    }

    /**
     * maintains/supports suppressTypes element in DSUser object. <br>
     * return Supression flag. (sign each type with *1,2,4.. to allow masking
     * test). <br>
     * input strings should be pre-filtered.
     */
    public int parseSuppressTypes(String[] s) {
        // Matching ignores case and skips unknown strings. {"uploadSuccess","FORWARDED"} yields
        // 1|4 = 5; a repeated entry sets the same bit again with no effect, and a null array gives
        // 0.
        int t = 0;
        _dscLog.info("parseSuppressTypes() s="
            + (s == null ? "NULL" : s[0]));
        if (s != null) {
            for (int i = 0; i < s.length; i++) {
                if (s[i].equalsIgnoreCase("uploadSuccess"))
                    t |= UPLOAD_OK;
                if (s[i].equalsIgnoreCase("uploadFailure"))
                    t |= UPLOAD_FAIL;
                if (s[i].equalsIgnoreCase("forwarded"))
                    t |= FORWARD;
            }
        }
        return t;
    }

    /**
     * Called with either anonymous(string) or registered user's DSUser
     * object. <br>
     * return Supression flag. (sign each type with *1,2,4.. to allow masking
     * test). <br>
     */
    public int parseSuppress(Object u) {
        // Anonymous senders, passed in as a String, never suppress anything, so they get 0.
        int _sType = 0;
        if (u instanceof String) {
            return _sType;
        }
        // For a registered user, the flags come from the user's noEmailAgentNotifyFor values.
        if (u instanceof DSUser) {
            try {
                // noEmailAgentNotifyFor may be null; parseSuppressTypes accepts it
                String[] vals = ((DSUser) u).getNoEmailAgentNotifyFor();
                _sType = parseSuppressTypes(vals);
            } catch (Exception exp) {
                // If reading the user's list fails, 0 is returned so notifications are still sent.
                exp.printStackTrace();
                _dscLog.warn("parseSuppress!!!("
                    + ((DSUser) u).getHandle() + ")." + _sType
                    + " proceed sending, caught " + exp.toString());
                return _sType;
            }
        }
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("parseSuppress("
                + ((DSUser) u).getHandle() + ") supressed types="
                + listSuppress(_sType));
        }
        return _sType;
    }

    /**
     * Names the set bits in the fixed order fail, success, forward, joined with commas. 7 gives
     * "SUPPRESS_UPLOAD_FAIL,SUPPRESS_UPLOAD_OK,SUPPRESS_FORWARD"; 0 gives "".
     */
    public String listSuppress(int t) {
        String s = "";
        if ((t & UPLOAD_FAIL) > 0)
            s = "SUPPRESS_UPLOAD_FAIL";
        if ((t & UPLOAD_OK) > 0)
            s += ((s.length() > 0 ? "," : "") + "SUPPRESS_UPLOAD_OK");
        if ((t & FORWARD) > 0)
            s += ((s.length() > 0 ? "," : "") + "SUPPRESS_FORWARD");
        return s;
    }

    /**
     * add 'Sender' first upon retrieving proxy. skip 'From' header.
     */
    public Address[] getFrom(Message msg) throws MessagingException {
        // Only the first Sender header is used. If it cannot be parsed, the method returns null
        // rather than falling back to From; From is read only when there is no Sender header at
        // all.
        Address[] faddr = null;
        String[] senders = msg.getHeader("Sender");
        if (senders != null) {
            _dscLog.warn("+AR14435+ parseAuthor() sender[0]=" + senders[0]);
            try {
                faddr = new Address[]{new InternetAddress(senders[0])};
                _dscLog.debug("+AR14435+ parseAuthor() fromAddr=" + faddr[0].toString());
            } catch (Exception exp) {
                _dscLog.warn("+AR14435+ parseAuthor() caught " + exp.toString());
            }
        } else
            faddr = msg.getFrom();
        return faddr;
    }

    /** Optimize performance by caching DSSession/csv, skipping logger. */
    public MailUtil() {
        // A DSException while fetching the main session is swallowed and leaves session null;
        // methods below fetch it again when needed. The CSV logger and the prefix list are built
        // only by the first instance, but the CSV detail flag is read again on every construction.
        try {
            if (this.session == null) {
                this.session = DSMainSession.getDSMainSession();
            }
            if (_dscLog == null) {
                _dscLog = MailagentSVC._dscLog;
            }
            if (csv == null) {
                csv = new CSVImpl("emailagent.csv");
                csv.setLoggers(_loglvl);
                csv.setHeader(_headers);
            }
            csv.setLogCSV(mbean.isTrue(mbean.getNonNullProp("csvlogDetail", "false")));
            if (pfxs == null)
                pfxs = initPrefix();
        } catch (DSException e) {
        }
    }

    /**
     * Closes the shared static CSV logger, which affects every other instance too.
     */
    public void close() {
        if (null != csv)
            csv.close();
    }

    /**
     * Compares a JVM system property with val, ignoring case; an unset property gives false.
     */
    public static boolean checkRuntimeSetting(String prop, String val) {
        String v = System.getProperty(prop);
        return (v == null ? false : v.equalsIgnoreCase(val));
    }

    /**
     * An unset property reads as "" so callers never get null.
     */
    public static String getRuntimeProp(String prop) {
        String v = System.getProperty(prop);
        return (v == null ? "" : v);
    }

    /**
     * Accepts "yes" or "true" in any case. A null argument throws NullPointerException.
     */
    public static boolean isTrue(String v) {
        return (v.equalsIgnoreCase("yes") || v.equalsIgnoreCase("true"));
    }

    /**
     * A null argument keeps the current value, so the host can change without resetting the port.
     */
    public void setSmtpHost(String host, String p) {
        if (host != null)
            _smtpHost = host;
        if (p != null)
            _smtpPort = p;
    }

    /**
     * Returns the stored host; the argument plays no part in the result.
     */
    public String getSmtpHost(String host) {
        return _smtpHost;
    }

    public String getSmtpPort() {
        return _smtpPort;
    }

    /**
     * Only "yes" in any case counts as true; "true" or an unset property give false.
     */
    public static boolean runtimeBool(String k) {
        getruntime(k);
        return getruntime(k).equalsIgnoreCase("yes");
    }

    /**
     * Same lookup as getRuntimeProp: an unset property gives "".
     */
    public static String getruntime(String k) {
        String s = System.getProperty(k);
        return s == null ? "" : s;
    }

    public static String currentTime() {
        return new Date(System.currentTimeMillis()).toString();
    }

    /**
     * Returns the agent's own user object, shared through the service, not the sender of a
     * message.
     */
    public DSUser getUser() throws DSException {
        return MailagentSVC.dsUserObject;
    }

    /**
     * Lists MailMessage objects whose username property equals obj, loading the properties named
     * in sel, and fetches the session first if needed.
     */
    public DSObjectIterator getMailMessage(String obj, DSSelectSet sel)
    throws DSException {
        if (this.session == null) {
            this.session = DSMainSession.getDSMainSession();
        }
        return session.instances("MailMessage", sel, "username", obj);
    }

    /* return specific portion as 'request command'. */
    private String getFirstParagraph(String t) {
        // Returns the words of the first paragraph joined with spaces, but only when the first
        // word starts with the body or upload command; otherwise it returns "". The command word
        // stays in the result so parseCommand can split it off later.
        final String _pref = "getFirstParagraph()";
        _command = mbean.getbodyCommand().toLowerCase();
        _upload = mbean.getuploadCommand().toLowerCase();
        // Delimiters come back as tokens. The first nextToken(_delim) call below switches the
        // tokenizer to the wider _delim set for every later token, so separators and line breaks
        // arrive as one-character tokens.
        StringTokenizer tkns = new StringTokenizer(t, "\n\r\f", true);
        String _t = t;
        // Body text is masked in the logs when printing message bodies is turned off.
        if (!mbean.getPrintMessageBody())
            _t = "***HIDDEN TEXT***";
        _dscLog.debug(_pref + "tkns.sz=" + tkns.countTokens()+",len="+t.length() +", source=>" + _t);
        boolean _first = false;
        int lineLen = 0;
        String cmd = "";
        String tkn = "";
        String _eol = "";
        while (tkns.hasMoreTokens()) {
            tkn = tkns.nextToken(_delim);
            String _tkn = tkn;
            if (!mbean.getPrintMessageBody())
                _tkn = "**HIDDEN TOKEN**";
            // Only a one-character token can be a delimiter. A one-letter word such as "a" fails
            // every test below and is handled as a word.
            if (tkn.length() == 1) {
                // Commas and semicolons are dropped, so "Collection-1,Collection-2" gives the same
                // words as a space-separated list.
                if (tkn.equals(",") || tkn.equals(";")){
                    _dscLog.debug(_pref + "ignore separator in hex=>"
                        + Integer.toHexString((int) tkn.charAt(0)) + "<");
                    continue;
                }
                if (tkn.equals(" ") || tkn.equals("\t")) {
                    _dscLog.debug(_pref + "ignore white space in hex=>"
                        + Integer.toHexString((int) tkn.charAt(0)) + "<");
                    continue;
                }
                if (tkn.equals("\n") || tkn.equals("\r") || tkn.equals("\f")) {
                    _dscLog.debug(_pref + "ignore new line char in hex=>"
                        + Integer.toHexString((int) tkn.charAt(0)) + "<");
                    // A paragraph ends at a line break that repeats the last recorded break
                    // character with no word in between. With "to Collection-12\n\nhi", the first
                    // "\n" records _eol="\n" and resets lineLen; the second finds lineLen 0 and
                    // the same _eol, so "to Collection-12 " is returned. For CRLF text, "\r" sets
                    // _eol, the "\n" after it does not match, and the next "\r" ends the
                    // paragraph.
                    if (_first) {
                        if (lineLen == 0 && _eol.equals(tkn)) {
                        // seems when eol=\n\n, we have lineLen=0 AND _eol=tkn
                            _dscLog.debug(_pref + "END OF FIRST PARAGRAPH, return cmd =[ " + cmd + " ]");
                            return cmd;
                        } else if (lineLen > 0) {
                            _eol = tkn;
                        }
                        lineLen = 0;
                    } else {
                        // Before the first word, blank lines at the start are skipped without
                        // recording any break character.
                        lineLen = 0;
                        _dscLog.debug(_pref + "ignore new line tkn, reset line length.");
                    }
                    continue;
                } // for line termination.
            } // if(tkn.length()==1)
            _dscLog.debug(_pref + "tkn=>" + _tkn + "<");
            lineLen += tkn.length();
            cmd += (tkn + " ");
            // don't break as might be in s 2nd paragraph separ. from 1st by ";" etc
            if (!_first) {
                // Only the first word is checked. regionMatches with ignoreCase tests whether it
                // begins with the command, so "toX" passes for the command "to", while a word
                // shorter than the command fails.
                _first = true;
                // check to make sure command specified is at beginning
                if (tkn.regionMatches(true, 0, _command, 0, _command.length())) {
                    _dscLog.debug("****to.tkn=>" + tkn + "< after command been removed.");
                    continue;
                }
                if (tkn.regionMatches(true, 0, _upload, 0, _upload.length())) {
                    _dscLog.debug("****upload.tkn=>" + tkn + "< after command been removed.");
                    continue;
                }
                _dscLog.debug("****tkn=>" + _tkn + "< do not start with command. NO COMMAND!");
                return "";
            }
        } // end of while loop.
        // If no blank line is found, every word collected is returned.
        _dscLog.debug("**getFirstParagraph() cmd=[ " + cmd + " ]");
        return cmd;
    }


    /*
     * test htm mail body, return the firstline that has <br> as end of line <br>
     * >1). may contain <tag>. should ignore. <br>
     * >2). may contain &nbsp; which is a white space <br>
     * return command in HTML format.
     */
    private String getHtmlFirstLine(String t) {
        // Tokens keep the "<", ">", "[" and "]" delimiters, so a tag shows up as a three-token run
        // such as "<", "br", ">".
        StringTokenizer tkns = new StringTokenizer(t, "<>[]", true);
        String cmd = "";
        boolean _first = false;
        String[] parts = new String[tkns.countTokens()];
        int i = 0;
        while (tkns.hasMoreTokens()) {
            parts[i++] = tkns.nextToken();
        }
        // Stopping two tokens short lets parts[i + 1] and parts[i + 2] be read without running off
        // the end. With fewer than three tokens the loop does not run and "" is returned.
        int _end = parts.length - 2; // [p/br]-> last 2.
        _dscLog.debug("**AR13463**() tkns.sz=>" + parts.length + ", end=" + _end);
        for (i = 0; i < _end; i++) {
            String _tkn = parts[i];
            if (!mbean.getPrintMessageBody())
                _tkn = "**HIDDEN TOKEN**";
            // For "<html><body>to Collection-5<br>", the html tag is skipped, <body> turns
            // collection on, the text "to Collection-5" is appended, and <br> returns it. Any tag
            // is skipped by moving i to its closing ">".
            if (parts[i].equals("<")) {
                if (parts[i + 2].equals(">")) {
                    if (_first) {
                        if (parts[i + 1].equalsIgnoreCase("BR")
                            || parts[i + 1].equalsIgnoreCase("P")) {
                            _dscLog.debug("**getHtmlFirstLine() found <BR>, firstLine=>" + cmd);
                            return cmd;
                        }
                    } else if (parts[i + 1].equalsIgnoreCase("BODY")) {
                        // Text before <BODY> is header material and is never collected.
                        _dscLog.debug("**getHtmlFirstLine() turn on _first, found <BODY> at " + (i + 1));
                        _first = true;
                    }
                    _dscLog.debug("**getHtmlFirstLine() skip<tag> =>" + parts[i + 1]);
                    i += 2;
                }
            } else if (parts[i].equals("[")) {
                // to adapt to email header format [background-color: white]
                // might be problem if first line of text message is [1,2,..]
                if (parts[i + 2].equals("]")) {
                    _dscLog.debug("**getHtmlFirstLine() skip[tag] =>" + parts[i + 1]);
                    i += 2;
                }
            } else if (parts[i].equals("&nbsp;")) {
                _dscLog.debug("**getHtmlFirstLine() skip &nbsp; =>" + parts[i + 1]);
            } else if (_first) {
                cmd = cmd + parts[i];
                _dscLog.debug("**getHtmlFirstLine() tkn=>" + _tkn);
            } else {
                // we are in the header section. ignore them.
                _dscLog.debug("**getHtmlFirstLine() skip tkn=>" + _tkn);
            }
        } // for loop.
        // With no <BR> or <P> after <BODY>, all the text collected after it is returned; if no
        // <BODY> was seen, "" is returned.
        _dscLog.warn("**getHtmlFirstLine() **WARN** no <BR>,  cmd=>" + cmd);
        return cmd;
    }

    /**
     * Returns the handles of users whose email equals addr lower-cased, with duplicates removed by
     * the HashSet. An invalid address makes the InternetAddress constructor throw; that is logged
     * and gives an empty array, as does finding no match. The result is never null.
     */
    public DSHandle[] findUsers(String addr) {
        HashSet ss = new HashSet();
        _dscLog.debug("findUsers(+AR17604+) entering... emailaddress=" + addr);
        try {
            // check to see if a valid email address
            new InternetAddress(addr);
            // Exact match on the lower-cased address, so a user's stored email is found only in
            // the form the query compares against.
            DSQueryExp queryExp = DSQuery.in("email", DSQuery.exact(addr.toLowerCase()));
            DSQuery theQuery = new DSQuery(queryExp, DSSelectSet.NO_PROPERTIES,
                (DSHandle) null, "User", null);
            DSSearchResultSet rs = session.search(theQuery);
            DSResultIterator it = rs.iterator();
            if (it == null || it.size() <= 0) {
                _dscLog.trace("findUsers(+AR13754+) User not found, emailaddress="+addr);
            } else {
                while (it.hasNext()) {
                    DSObject o = it.nextObject().getObject();
                    ss.add(o.getHandle());
                    _dscLog.debug("findUsers(+AR13754+) insert user=" + o.getHandle() +
                        " has emailaddress=" + addr);
                }
            }
        } catch (Exception exp) {
            exp.printStackTrace();
            _dscLog.debug("findUsers() invalid addr=" + addr + ", caught " +
                exp.toString());
        }
        return (DSHandle[]) (ss.isEmpty() ? new DSHandle[0]
            : ss.toArray(new DSHandle[0]));
    }

    /**
     * Splits a subject into tokens. While wmo.commandInSubject is still false, each token is
     * tested for the body or upload command, and the first match sets that flag on wmo, which the
     * caller sees afterwards. A command glued to its target, such as "toCollection-5" with command
     * "to", is split into "to" and "Collection-5". A subject with no tokens, or a DSException,
     * gives null.
     */
    public String[] parseSubjectCommand(String cmd, WatcherMessageObject wmo) {
        try {
            Vector ary = new Vector();
            StringTokenizer tkns = new StringTokenizer(cmd, _delim);
            String tmp = "";
            String tmp0 = "";
            boolean _ckCmd = true;
            _command = mbean.getbodyCommand().toLowerCase();
            _upload = mbean.getuploadCommand().toLowerCase();
            while (tkns.hasMoreTokens()) {
                tmp = tkns.nextToken();
                _dscLog.debug("***parseSubjectCommand() Will process - " + tmp
                    + ",cmdInSubj=" + (wmo.commandInSubject ? "T" : "F"));
                // Reset on every pass, so each token is tested until a command has been found.
                _ckCmd = true;
                if (!wmo.commandInSubject && _ckCmd) {
                    _ckCmd = false;
                    tmp0 = tmp.toLowerCase();
                    // The token is lower-cased before startsWith, so "TO" matches the stored
                    // command "to". A token of exactly the command's length is kept as written.
                    if (tmp0.startsWith(_command)) {
                        wmo.commandInSubject = true;
                        if (tmp.length() != _command.length()) {
                            // non standard split case.
                            _dscLog.debug("*+18937+**parseSubjectCommand()"
                                + " split-to=" + tmp.substring(_command.length()));
                            // The glued form adds the lower-case command and the rest of the token
                            // as two entries.
                            ary.add(_command);
                            ary.add(tmp.substring(_command.length()));
                            continue;
                        }// if(tmp.length)
                    } else if (tmp0.startsWith(_upload)) {
                        wmo.commandInSubject = true;
                        if (tmp.length() != _upload.length()) {
                            _dscLog.debug("*+18937+**parseSubjectCommand()"
                                + " split-upload=" + tmp.substring(_upload.length()));
                            ary.add(_upload);
                            ary.add(tmp.substring(_upload.length()));
                            continue;
                        }// if(tmp.length)
                    }
                } // if (!_cmdInSubj)
                ary.add(tmp);
            } // while
            // A blank subject yields no tokens, and null tells the caller that no command was
            // found.
            if (ary.isEmpty()) {
                return null;
            }
            _dscLog.debug("*+AR18937+*parseSubjectCommand(1) tgt=[" + cmd +
                "] size=" + ary.size());
            // use subject since body is either specific command or null.
            if (session == null) {
                // When the session had to be fetched here, the shared select set for alias lookups
                // is also built from the configured unique property.
                this.session = DSMainSession.getDSMainSession();
                _sel = new DSSelectSet(mbean.getuniqueProperty());
            }
            int maxFail = 1; // if you are not the command by 1st, you won't be
                                // in mails.
            while (tkns.hasMoreTokens()) {
                tmp = tkns.nextToken();
                if (maxFail > 0) {
                    if (isValidHandle(tmp)) {
                        _dscLog.debug("parseSubjectCommand(+16070+) : "
                            + "Found valid target - " + tmp);
                        ary.add(tmp);
                    } else { // match emails, aliases
                        DSObject o = isValidAlias(tmp);
                        if (o == null) {
                            _dscLog.debug("parseSubjectCommand() : " + "username, "
                                + "alias or Handle(" + tmp + ") not exists.");
                            maxFail--;
                            continue;
                        }
                        _dscLog.debug("parseSubjectCommand(+16070+) : "
                            + "found " + o.getHandle() + " has alias(" + tmp + ")");
                        ary.add(o.getHandle().toString());
                    }
                } else {
                    _dscLog.debug("Exceed the maximum failure rate. not a "
                        + "command subject =[" + cmd + "] maxFail=" + maxFail);
                    // accepted items are only from command subject
                    return null;
                }
            }
            if (ary.isEmpty()) {
                return null;
            }
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("**parseSubjectCommand(2) tgt=[" + cmd + "] size="
                    + ary.size());
            }
            return (String[]) ary.toArray(new String[0]);
        } catch (DSException dexp) {
            _dscLog.debug("**parseSubjectCommand() caught " + dexp.toString());
            return null;
        }
    }

    /**
     * Returns null when body commands are disabled, the body is null, or no first line was found,
     * so the caller can try the subject instead.
     */
    public String[] parseCommandInHTML(String t) {
        _dscLog.debug("**** parseCommandInHTML() start...");
        if (!mbean.getEnableBodyCommand() || t == null) {
            return null;
        }
        String cmd = getHtmlFirstLine(t);
        _dscLog.trace("parseCommandInHTML() cmd=" + cmd);
        if (cmd != null && cmd.length() != 0) {
            return parseCommand(cmd);
        } else {
            return null; 
        }
    }

    /**
     * Same gate as the HTML variant, for plain text. getFirstParagraph returns "" unless the first
     * word is a command, and that case gives null here.
     */
    public String[] parseBodyCommand(String t) {
        _dscLog.debug("parseBodyCommand() start...");
        if (!mbean.getEnableBodyCommand()) {
            return null;
        }
        String cmd = getFirstParagraph(t);
        if (cmd == null || cmd.length() == 0)
            return null; // try subject isntead
        return parseCommand(cmd);
    }

    /**
     * Works in one of two modes, chosen by whether a command keyword is configured. With a
     * keyword, the first token is normalised to the lower-case command, or split when glued to its
     * target, and every token is returned unchecked. Without one, each token must be an existing
     * handle or a known alias, and an alias is replaced by its object's handle.
     */
    private String[] parseCommand(String cmd) {
        try {
            Vector ary = new Vector();
            // Commas and semicolons separate items here too, so a line such as "Collection-1,
            // Collection-2" gives two tokens.
            StringTokenizer tkns = new StringTokenizer(cmd, _delim); //csv format
            _dscLog.debug("***parseCommand() tkns.sz=" + tkns.countTokens() +
                "[[ "+_delim+" ]]");
            if (mbean.getspecifyCommand() != null) {
                // command specified: split off _command/_upload and return all tokens
                String tmp = "";
                String tmp0 = "";
                boolean _ckCmd = true;
                _command = mbean.getbodyCommand().toLowerCase();
                _upload = mbean.getuploadCommand().toLowerCase();
                while (tkns.hasMoreTokens()) {
                    tmp = tkns.nextToken();
                    _dscLog.debug("***parseCommand() Will process - " + tmp);
                    // Only the first token can carry the command; later tokens are added as they
                    // are.
                    if (_ckCmd) {
                        _ckCmd = false;
                        tmp0 = tmp.toLowerCase();
                        if (tmp0.startsWith(_command)) {
                            if (tmp.length() != _command.length()) {
                                // non standard split case.
                                _dscLog.debug("*+18937+**parseCommand()"
                                    + " split-to=" + tmp.substring(_command.length()));
                                ary.add(_command);
                                ary.add(tmp.substring(_command.length()));
                                continue;
                            } else
                                tmp = _command; // normalize raw token
                        } else if (tmp0.startsWith(_upload)) {
                            if (tmp.length() != _upload.length()) {
                                // non standard split case.
                                _dscLog.debug("*+18937+**parseCommand()"
                                    + " split-upload=" + tmp.substring(_upload.length()));
                                ary.add(_upload);
                                ary.add(tmp.substring(_upload.length()));
                                continue;
                            } else
                                tmp = _upload; // normalize raw token
                        }
                    } // if (_ckCmd)
                    ary.add(tmp); // add subsequent tokens.
                } // while
                if (ary.isEmpty()) {
                    return null;
                }
                _dscLog.debug("**parseCommand(1) tgt=[" + cmd + "] size=" + ary.size());
                return (String[]) ary.toArray(new String[0]);
            }
            // target list only, not a command.
            if (this.session == null) {
                this.session = DSMainSession.getDSMainSession();
                _sel = new DSSelectSet(mbean.getuniqueProperty());
            }
            String tmp = "";
            // if found, return command item(s)
            int maxFail = 3;
            // Up to three unknown tokens are tolerated. The limit is checked before each token, so
            // the token after a third failure makes the whole block null: "Collection-1 a b c
            // Collection-2" gives null, while "Collection-1 a b c" gives {"Collection-1"}.
            while (tkns.hasMoreTokens()) {
                tmp = tkns.nextToken();
                if (maxFail <= 0) {
                    _dscLog.debug("Exceed the maximum sampling rate. "
                        + "This is not a command block =[" + cmd + "] maxFail="
                        + maxFail);
                    return null;
                }
                // Handles are kept exactly as written.
                if (isValidHandle(tmp)) {
                    _dscLog.debug("parseCommand(+AR16070+) : " +
                        "Found valid handle - " + tmp);
                    ary.add(tmp);
                } else { // match emails, aliases
                    DSObject o = isValidAlias(tmp);
                    if (o == null) {
                        _dscLog.debug("parseCommand() : " + "username, "
                            + "alias or Handle(" + tmp + ") not exists.");
                        maxFail--;
                        continue;
                    }
                    _dscLog.debug("parseCommand(+AR16070+) : " + "found " +
                        o.getHandle() + " has alias(" + tmp + ")");
                    ary.add(o.getHandle().toString());
                }
            } // while loop.
            if (ary.isEmpty()) {
                return null;
            }
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("**parseCommand(2) tgt=[" + cmd + "] size=" + ary.size());
            }
            return (String[]) ary.toArray(new String[0]);
        } catch (DSException dexp) {
            _dscLog.debug("**parseCommand() caught " + dexp.toString());
            return null;
        }
    }

    /**
     * A token counts as a handle only if the service accepts its class name or clone form and the
     * session reports that the object exists. Parse errors and any other throwable give false.
     */
    private boolean isValidHandle(String tmp) {
        boolean valid = false;
        try {
            if (MailagentSVC.isValidDSClass(tmp)
                || MailagentSVC.isValidClone(tmp)) {
                DSHandle h = new DSHandle(tmp);
                // A well-formed handle for an object that does not exist is rejected here.
                if (!session.containsObject(h)) {
                    _dscLog.debug("isValidTarget(+16070+) : Handle not FOUND - " + tmp);
                    return false;
                }
                _dscLog.debug("isValidTarget(+16070+) : Found valid handle - " + tmp);
                valid = true;
            }
        } catch (DSException dsexp) {
            // do nothing, already set to false
        } catch (Throwable e) {
            // do nothing, already set to false
        }
        return valid;
    }
    /* a object with alias=String crossing Group/Collection/Workspace/User */
    public DSObject isValidAlias(String tmp) {
        // Order of resolution: a token containing "@" that parses as an address is looked up only
        // as a user email, and the first match wins. Anything else is tried, lower-cased, as an
        // alias of a Collection, then a Workspace, a Group and a User, and the first hit is
        // returned. Lookup errors give null.
        DSObject oo = null;
        try {
            if (isValidEmailAddress(tmp)) { // email search on users
                DSObjectIterator it = session.instances("User", _sel,
                    "email", tmp.toLowerCase());
                if (it.hasNext()) {
                    DSObject u = it.nextObject();
                    _dscLog.debug("isValidAlias(+16070+) : "
                        + "Found matched " + u.getHandle() + " emailaddress(+tmp+)" 
                        + ", ds user=" + u.getHandle());
                    oo = u;
                } else {
                    _dscLog.debug("isValidAlias(+16070+) : " +
                        "User emailaddress not FOUND - " + tmp);
                }
                return oo;
            }
            // An alias used by both a collection and a group therefore resolves to the collection.
            oo = MailagentSVC.hasValidAlias("Collection", tmp.toLowerCase());
            if (oo == null) {
                oo = MailagentSVC.hasValidAlias("Workspace", tmp.toLowerCase());
                if (oo == null) {
                    oo = MailagentSVC.hasValidAlias("Group", tmp.toLowerCase());
                    if (oo == null) {
                        oo = MailagentSVC.hasValidAlias("User", tmp.toLowerCase());
                        if (oo == null) {
                            _dscLog.debug("isValidAlias(+16070+) : username, alias ("
                                + tmp + ") not exists.");
                            return null;
                        }
                        return oo;
                    }
                    return oo;
                }
                return oo;
            }
            return oo;
        } catch (DSException dsexp) {
            // do nothing, not found
        } catch (Throwable e) {
            // do nothing, not found
        }
        return null;
    }
    /** Replaces default Collection for Group handle in TargetInfo */
    public void preProcessForGroup(TargetInfo tinfo)
        throws DSException, MailCollectionException  {
        // Replaces a group target with the group's email archive collection. Strings starting
        // "collection-" in any case are left alone, "group-N" is looked up by number, and anything
        // else is taken as a group title.
        _dscLog.debug("***** Inside preProcessForGroup");
        if (this.session == null) {
            this.session = DSMainSession.getDSMainSession();
        }
        String collectionStr = tinfo.getCollectionHandleString();
        String collectionStrl = tinfo.getCollectionHandleString().toLowerCase();
        DSGroup grp = null;
        DSObject tmpColl;
        String groupColl = null;
        try {
            if (!collectionStrl.startsWith("group-") && 
                !collectionStrl.startsWith("collection-")){
                // Group Title test
                DSSelectSet s = new DSSelectSet(mbean.getuniqueProperty());
                // The title lookup compares the configured unique property with the lower-cased
                // string, and no match throws. If several groups match, each one's collection
                // overwrites the target in turn, so the last one wins; any matching group without
                // a collection aborts with an exception.
                DSObjectIterator i = session.instances("Group", s, 
                    mbean.getuniqueProperty(),collectionStr.toLowerCase());
                if (i.size() == 0) {
                    throw new MailCollectionException(
                    MessageFileImpl.getMessage("mailagent.message.INVALID_GROUP_TITLE_SPEC")
                    + " " + collectionStr);
                }
                while (i.hasNext()) {
                    DSObject o = i.nextObject();
                    if (o.isTypeOf("Group")) {
                    grp = (DSGroup) o;
                    // The collection handle becomes the new target string, for example
                    // "Collection-7".
                    tmpColl = grp.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
                    groupColl = (tmpColl == null ? "" : tmpColl.getHandle().toString());
                    if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("Title for group: " + grp.getTitle() +
                     "\n\tDefault collection for group: " + groupColl);
                    }
                    if (groupColl != null && groupColl.length() != 0) {
                        tinfo.setTargetString(groupColl);
                    } else {
                        throw new MailCollectionException("Group does not have an email archive collection");
                    }
                    }
                }
            } else if (collectionStrl.startsWith("group-")) {
                // Group handle test
                int i = collectionStr.indexOf("-");
                // The number is everything after the first hyphen, so "group-42" gives 42.
                // Anything that is not a number raises NumberFormatException, which is mapped
                // below to an invalid-group error.
                int handleIndex = Integer.parseInt(collectionStr.substring(i + 1, collectionStr.length()));
                DSHandle handle = new DSHandle("Group", handleIndex);
                DSObject dso = session.getObject(handle, MailagentSVC._grpSel);
                if (dso == null) {
                    throw new MailCollectionException(MessageFileImpl.getMessage(
                            "mailagent.message.INVALID_GROUP_SPEC"));
                }
                grp = (DSGroup) dso;
                tmpColl = grp.getAssociatedCollection(DSSelectSet.NO_PROPERTIES);
                groupColl = (tmpColl == null ? null : tmpColl.getHandle().toString());
                if (groupColl != null && groupColl.length() != 0) {
                    tinfo.setTargetString(groupColl);
                } else {
                    throw new MailCollectionException("Group does not have an email archive collection");
                }
            }
        } // end try
        catch (DbNoSuchObjectException e5) {
            // The suffixes .e5, .e1, .e0 and .e6 show which failure produced the message. The
            // specific repository exceptions are caught before the general DSException, which is
            // rethrown unchanged. MailCollectionException is rethrown before the final Exception
            // handler can wrap it.
            throw new MailCollectionException(MessageFileImpl.getMessage(
                    "mailagent.message.INVALID_GROUP_SPEC") + ".e5", e5);
        }
        catch (MailCollectionException e) {
            throw e;
        }
        catch (NumberFormatException e1) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
            "mailagent.message.INVALID_GROUP_SPEC") + ".e1", e1);
        }
        catch(DSAuthorizationException e0) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.GROUP_ACCESS_ERROR") + ".e0", e0);
        }
        catch (DSException e7) {
            throw e7;
        }
        catch (Exception e6) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.GROUP_ACCESS_ERROR") + ".e6", e6);
        }
    }
    /** Target string former has group expanded. 
        check collection existence if not. */
    public boolean validateTargetCollection(TargetInfo tinfo)
    throws DSException {
        // Validity is first decided from the flags already on tinfo. Neither a group nor a valid
        // collection gives false; a workspace gives true without a lookup; a group gives true only
        // when it is already marked as a valid collection. Only a plain collection target is
        // fetched from the repository and stored on tinfo.
        _dscLog.debug("***** Inside validateTargetCollection");
        boolean isValidated = false;
        try{
            if (!tinfo.getIsGroup() && !tinfo.getIsValidCollection()) {
                return false;
            } else if (tinfo.getIsWorkspace()) {
                return true; // no Workspace test.
            } else if (tinfo.getIsGroup() && tinfo.getIsValidCollection()) {
                return true; // no Group Collection test.
            } else if (tinfo.getIsGroup()) {
                return false;
            }
        DSHandle handle = tinfo.getCollectionDSHandle();
        DSCollection collection = null;
        DSObject dso = null;
        try {
            // Repository errors become MailCollectionException. The outer handler catches it,
            // records the friendly message on tinfo and returns false instead of throwing.
            dso = session.getObject(handle, MailagentSVC._objSel);
            if (dso != null) {
                collection = (DSCollection) dso;
                tinfo.setCollection(collection);
                tinfo.setIsValidCollection(true);
                isValidated = true;
            }
        } catch (DSAuthorizationException e0) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.COLLECTION_ACCESS_ERROR") + ".e0", e0);
        } catch (DbNoSuchObjectException e5) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.INVALID_COLLECTION_SPEC") + ".e5", e5);
        } catch (DSException e6) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.INVALID_COLLECTION_SPEC") + ".e6", e6);
        }
        // A null object with no exception is also an invalid collection.
        if (dso == null) {
            throw new MailCollectionException(MessageFileImpl.getMessage(
                "mailagent.message.INVALID_COLLECTION_SPEC") + ".dso");
        }
        } catch (MailCollectionException e3) {// handle all pre-condition errors.
            _dscLog.error(_pfix + "validateTargetCollection(e3) caught " + 
            e3.toString());
            tinfo.setErrorMessage(e3.getFriendlyMessage());
            tinfo.setIsValidCollection(false);
            isValidated = false;
        }
        return isValidated;
    }

    public boolean validateSourceDocument(SourceDocInfo sinfo)
    throws MailDocumentException, DSException {
        // Accepts only "Document-N", with the class part in any case: "document-0123" is written
        // back to sinfo as "Document-123" before the lookup. A missing or leading hyphen, another
        // class, or a non-numeric number all end as an invalid-document error.
        String documentStr = sinfo.getDocumentHandleString();
        _dscLog.debug("***** Inside validateSourceDocument with handle: " + documentStr);
        boolean isValidated = false;
		try {
	        int i = documentStr.indexOf("-");
	        // A hyphen at index 0 would leave an empty class name, so it is rejected together with
	        // a missing hyphen.
	        if (i <= 0) {
	            throw new MailDocumentException(MessageFileImpl.getMessage(
	            	"mailagent.message.INVALID_DOCUMENT_SPEC"));
	        }
	        String classname = documentStr.substring(0,i);
	        if (!classname.equalsIgnoreCase("Document")) {
	            throw new MailDocumentException(MessageFileImpl.getMessage(
	            	    "mailagent.message.INVALID_DOCUMENT_SPEC"));
	        }
	        classname = "Document";
	        int handleIndex = 0;
	        try {
	        	handleIndex = Integer.parseInt(documentStr.substring(i + 1, documentStr.length()));
	        } catch (NumberFormatException e) {
                throw new MailDocumentException(
                    MessageFileImpl.getMessage("mailagent.message.INVALID_DOCUMENT_SPEC"), e);
	        }
	        sinfo.setDocumentHandleString(classname + "-" + handleIndex);
	        if (this.session == null) {
	            this.session = DSMainSession.getDSMainSession();
	        }
	        DSHandle handle = new DSHandle(classname, handleIndex);
	        sinfo.setDocumentDSHandle(handle);
	        DSDocument document = null;
	        DSObject dso = null;
	        try {
		        // Authorization failures, missing objects and any other error each map to their
		        // own message, all wrapped in MailDocumentException.
		        dso = session.getObject(handle, MailagentSVC._docSel);
		        if (dso != null) {
		            document = (DSDocument) dso;
		            sinfo.setDocument(document);
		            sinfo.setIsValidDocument(true);
		            sinfo.setDocumentTitle(document.getTitle());
		            isValidated = true;
		        }
	        }catch (DSAuthorizationException e0) {
                throw new MailDocumentException(
                    MessageFileImpl.getMessage("mailagent.message.DOCUMENT_ACCESS_ERROR"), e0);
	        } catch (DbNoSuchObjectException e5) {
                throw new MailDocumentException(
                        MessageFileImpl.getMessage("mailagent.message.INVALID_DOCUMENT_SPEC"), e5);
            } catch (Exception e6) {
                throw new MailDocumentException(
                        MessageFileImpl.getMessage("mailagent.message.INVALID_DOCUMENT_SPEC"), e6);
            }
	        if (dso == null) {
                throw new MailDocumentException(
                    MessageFileImpl.getMessage("mailagent.message.INVALID_DOCUMENT_SPEC"));
	        }
		} catch (MailDocumentException e3) {
            // Every MailDocumentException is caught here, so the method reports false with the
            // exception text on sinfo instead of throwing it.
            sinfo.setErrorMessage(e3.toString());
            sinfo.setIsValidDocument(false);
            isValidated = false;
		}
        return isValidated;
    }

    public void validateSignature(MailInfo info, MimeMessage mmsg, Part part,
            boolean isOpaqueSigned, boolean isEnveloped)
    throws MailSignatureException, MessagingException, Exception  {
        // Picks a verifier from the content type. multipart/signed is clear-signed and checked on
        // the whole message. application/pkcs7-mime with smime-type signed-data, or either pkcs7
        // type with isOpaqueSigned, is checked as encapsulated signed data.
        // application/x-pkcs7-mime with exactly "signed-data", or either type with isEnveloped, is
        // verified on the decrypted part. The branches are tried in this order, so isEnveloped
        // wins over isOpaqueSigned.
        _dscLog.debug("***** Inside validateSignature ");
        _dscLog.debug("isOpaqueSigned is  "+isOpaqueSigned);
        _dscLog.debug("isEnveloped is  "+isEnveloped);
        ReadSignedMail rsm = new ReadSignedMail();
        boolean valid = false;
        ContentType ct = new ContentType(part.getContentType());
        String basetype = ct.getBaseType();
        String smimetype = ct.getParameter("smime-type");
        String name = ct.getParameter("name");
        _dscLog.debug("Basetype is: "+basetype);
        _dscLog.debug("smimetype is: "+smimetype);
        _dscLog.debug("name is: "+name);
        // A null smime-type becomes "" so the comparisons below cannot throw.
        if (smimetype == null) {
            smimetype = "";
        }
        try {
            if (basetype.equalsIgnoreCase("multipart/signed")) {
                // Clear-Signed message
                valid = rsm.verifyClearSignedMessage(mmsg);
            } else if ((basetype.equalsIgnoreCase("application/pkcs7-mime")) && (smimetype.equalsIgnoreCase("signed-data"))) {
                // Encapsulated Signed message with no encryption
                valid = rsm.verifyEncapsulatedSignedMessage(mmsg);
            } else if ((basetype.equalsIgnoreCase("application/x-pkcs7-mime")) && (smimetype.equals("signed-data"))) {
                // Encapsulated Signed message with encryption
                valid = rsm.verifySignedMessageAfterDecryption(part);
            } else if ((basetype.equalsIgnoreCase("application/x-pkcs7-mime") || basetype.equalsIgnoreCase("application/pkcs7-mime")) && (isEnveloped)){
                // Encapsulated Signed message with encryption
                valid = rsm.verifySignedMessageAfterDecryption(part);
            } else if ((basetype.equalsIgnoreCase("application/x-pkcs7-mime") || basetype.equalsIgnoreCase("application/pkcs7-mime")) && (isOpaqueSigned)){
                // Encapsulated Signed message with no encryption
                valid = rsm.verifyEncapsulatedSignedMessage(mmsg);
            }
        } catch (Exception ve) {
          ve.printStackTrace();
          _dscLog.debug("Exception caught inside validateSignature: "+ve.getMessage());
          throw ve;
        }
        // Any content type outside the branches leaves valid false and ends in
        // MailSignatureException, as does a failed verification.
        if (!valid){
            _dscLog.debug("Message failed signature verification.");
            throw new MailSignatureException(MessageFileImpl.getMessage("mailagent.message.SIGNATURE_NOT_VERIFIED"));
        }else{
            // The certificate's email is stored lower-cased for the account lookups later on,
            // while signedBy keeps its original case.
            info.setDnEmail(rsm.getDnEmail().toLowerCase());
            info.setCert(rsm.getCert());
            info.setSignedBy(rsm.getDnEmail());
            _dscLog.debug("Message passed signature verification.");
            _dscLog.debug("Email address in DN: "+rsm.getDnEmail());
            _dscLog.debug("***** Returning from validateSignature ");
        }
    }

    /**
     * Requires an "@", then both the single-address constructor and InternetAddress.parse in
     * strict mode must accept the whole string. A null argument throws NullPointerException, which
     * is not caught here.
     */
    public static boolean isValidEmailAddress(String emailString) {
        try {
            if(emailString.indexOf("@") < 0) {
                return false;
            }
            new InternetAddress(emailString);
            InternetAddress.parse(emailString, true);
            return true;
        } catch (AddressException ae) {
            return false;
        }
    }

    public MimeBodyPart decodeMessage(MailInfo info, MimeMessage mmsg)
    throws MailDecryptionException, IOException, MessagingException, Exception {
        // Decrypts only when the service has encryption enabled. Otherwise a DSException with code
        // 34 is thrown; like any decryption failure, it is logged and rethrown to the caller.
        _dscLog.debug("***** Entering decodeMessage ");
        ReadEncryptedMail rem = new ReadEncryptedMail();
        MimeBodyPart mbp = null;
        try {

            if(MailagentSVC._canEncrypt) {
                mbp = rem.decryptMessage(mmsg);
            } else {
                _dscLog.warn("decodeMessage() failed. Encryption is disabled!!");
                throw new DSException(34,"decodeMessage() Encryption is disabled!!");

            }
        } catch (Exception ve) {
            ve.printStackTrace();
            _dscLog.debug("Exception caught inside decryptMessage: "+ve.getMessage());
            throw ve;
        }
        _dscLog.debug("Message passed decryption process, creating MimeBodyPart: "+mbp);
        _dscLog.debug("***** Returning from decodeMessage ");
        return mbp;
    }

    /**
     * Looks up the sender by exact DN email, skipping the handle "User-2" and the agent's own user
     * so neither can act as sender; the first remaining User wins. The sender then needs
     * WriteLinked on the collection. Failing that, if the agent user holds WriteObject, the agent
     * becomes the owner; otherwise MailAuthorizationException is thrown.
     */
    public void authorizeSender(MailInfo info) throws DSException, MailAuthorizationException {
        _dscLog.debug("***** Inside authorizeSender with email " + info.getDnEmail() + " and collection handle "
            + info.getCollectionHandleString());
        String collectionStr = info.getCollectionHandleString();
        info.getCollectionDSHandle();
        DSObject collection = info.getCollection();
        String dnEmail = info.getDnEmail();
        if (this.session == null) {
            this.session = DSMainSession.getDSMainSession();
        }
        DSUser sender = null;
        // Using DSQuery with "in" keyword
        DSQueryExp queryExp = DSQuery.in("email", DSQuery.exact(dnEmail));
        DSQuery theQuery = new DSQuery(queryExp, MailagentSVC._usrSel, (DSHandle) null,
            "User", null);
        DSSearchResultSet rs = session.search(theQuery);
        DSResultIterator i = rs.iterator();
        // No user with this email at all is rejected before the loop.
        if (i.size() == 0) {
            _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
            throw new MailAuthorizationException(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
        }
        while(i.hasNext()) {
            DSObject o = i.nextObject().getObject();
            if (o.isTypeOf("User")) {
                sender = (DSUser) o;
                _dscLog.debug("DS user matches sender email. User properties:");
                _dscLog.debug("Email: " + sender.getEmail());
                _dscLog.debug("Handle: " + sender.getHandle());
                _dscLog.debug("UserName: " + sender.getUserName());
                // Skipped users are cleared so that a result set containing only them leaves
                // sender null and is rejected below.
                if (o.getHandle().toString().equals("User-2")
                    || ((MailagentSVC.dsUserObject != null) && MailagentSVC.dsUserObject.equals(o))) {
                    sender = null;
                    continue;
                }
                break;
            }
        }
        if (sender == null) {
            _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
            throw new MailAuthorizationException(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_DS_USER"));
        }
        if (!collection.checkPermissions(sender, DSPermission.WriteLinked)) {
            if (!collection.checkPermissions(MailagentSVC.dsUserObject, DSPermission.WriteObject)) {
                _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_AUTHORIZED"));
                throw new MailAuthorizationException(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_AUTHORIZED"));
            } else {
                // fall back to the email agent user as owner
                info.setOwnByEmailUser(true);
                _dscLog.trace("converts to emailagent user then writes to " + collectionStr);
                info.setObjectOwnerName(mbean.getdsUser());
                info.setObjectOwner(MailagentSVC.dsUserObject);
                return;
            }
        } else {
            _dscLog.debug("DS sender authorized for writing to "+ collectionStr);
            info.setObjectOwnerName(sender.getUserName());
            info.setObjectOwner(sender);
            try {
                // The domain is kept on info for URL building later; failure to read it is only
                // logged.
                if (sender != null) {
                    info.setDomain(sender.getDomain());
                }
            } catch (Exception exp) {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("validateSenderDSAccount() *** getDomain failed on "
                            + sender.getHandle() + ", caught " + exp.toString());
                }
            }
        }
    }

    /**
     * Needs the owner set earlier by sender validation; without one, ProgramLogicException
     * propagates. Workspaces require the sender's own WriteLinked, with no fallback. Collections
     * fall back to the agent user's WriteLinked, which only sets the own-by-email-user flag on
     * minfo and leaves the owner unchanged. A denial returns false with the message stored on
     * tinfo.
     */
    public boolean authorizeForTargetCollection(TargetInfo tinfo,
        MailInfo minfo) throws DSException, ProgramLogicException {
        _dscLog.debug("***** Inside authorizeForTargetCollection with email "
            + minfo.getDnEmail() + " and collection handle string "
            + tinfo.getCollectionHandleString());
        String collectionStr = tinfo.getCollectionHandleString();
        tinfo.getCollectionDSHandle();
        DSObject collection = tinfo.getCollection();
        boolean isAuthorized = false;
        try {
            if ((minfo.getObjectOwner() == null) ||
                minfo.getObjectOwnerName() == null) {
                tinfo.setErrorMessage(MessageFileImpl.getMessage(
                "sendmessage.buildMessage.undefinedEmailUser"));
                throw new ProgramLogicException(MessageFileImpl.getMessage(
                     "mailagent.message.FATAL_PROGRAM_LOGIC_ERROR"));
            }
            DSUser sender = minfo.getObjectOwner();
            // Workspace targets are checked on the object held by tinfo, not on its collection.
            if (tinfo.getIsWorkspace()) {
                DSWorkspace ws = (DSWorkspace) tinfo.getObject();
                if (!ws.checkPermissions(sender, DSPermission.WriteLinked)) {
                    _dscLog.debug("DS Sender (" + sender
                            + ") IS NOT authorized for writing to" + " workspace = "
                            + collectionStr);
                    String tmsg = MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_AUTHORIZED");
                    _dscLog.debug(tmsg);
                    tinfo.setErrorMessage(tmsg);
                    tinfo.setIsAuthorized(false);
                    isAuthorized = false;
                    throw new MailAuthorizationException(
                        MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_AUTHORIZED"));
                } else {
                    _dscLog.debug("DS Sender (" + sender
                            + ") authorized for writing to workspace = " + collectionStr);
                }
            } else if (!collection.checkPermissions(sender, DSPermission.WriteLinked)) {
                // The fallback below is used only when the sender lacks WriteLinked.
                if (!collection.checkPermissions(MailagentSVC.dsUserObject, DSPermission.WriteLinked)) {
                    String tmsg = MessageFileImpl.getMessage(
                        "mailagent.message.SENDER_NOT_AUTHORIZED");
                    _dscLog.debug(tmsg);
                    tinfo.setErrorMessage(tmsg);
                    tinfo.setIsAuthorized(false);
                    isAuthorized = false;
                    throw new MailAuthorizationException(
                        MessageFileImpl.getMessage(
                        "mailagent.message.SENDER_NOT_AUTHORIZED"));
                } else {
                    // fall back to the email agent user as owner
                    minfo.setOwnByEmailUser(true);
                    _dscLog.warn("**AR11631**switch to emailagent user "
                        + MailagentSVC.dsUserObject
                        + " authorized for writing to " + collectionStr);
                }
            } else {
               _dscLog.debug("DS sender " + sender
                        + " authorized for writing to " + collectionStr);
            }
            // Reached on every granted path, including the agent-user fallback.
            isAuthorized = true;
            tinfo.setIsAuthorized(true);
        } catch (ProgramLogicException e1) {
                throw e1;
        } catch (MailAuthorizationException e1) {
            tinfo.setErrorMessage(e1.getFriendlyMessage());
            tinfo.setIsAuthorized(false);
            isAuthorized = false;
        }
        return isAuthorized;
    }

    /**
     * The requestor must already be set by validateRequestorDSAccount and needs Read permission on
     * the document. A missing requestor throws ProgramLogicException; a denial returns false with
     * the message stored on sinfo.
     */
    public boolean authorizeForSourceDocument(SourceDocInfo sinfo,
            MailInfo info) throws DSException, ProgramLogicException {
        _dscLog.debug("***** Inside authorizeForSourceDocument with email " + info.getDnEmail() +
            " and document handle string " + sinfo.getDocumentHandleString());
        String documentStr = sinfo.getDocumentHandleString();
        sinfo.getDocumentDSHandle();
        DSDocument document = sinfo.getDocument();
        boolean isAuthorized = false;
        try {
            if (info.getObjectRequestor() == null ||
                info.getObjectRequestorName() == null) {
                // this exception indicates a programming error that must be
                // fixed.
                throw new ProgramLogicException(MessageFileImpl.getMessage(
                 "mailagent.message.FATAL_PROGRAM_LOGIC_ERROR"));
            }
            DSUser requestor = info.getObjectRequestor();

            if (!document.checkPermissions(requestor, DSPermission.Read)) {
                String tmsg = MessageFileImpl.getMessage("mailagent.message.REQUESTOR_NOT_AUTHORIZED");
                _dscLog.debug(tmsg);;
                sinfo.setErrorMessage(tmsg);
                sinfo.setIsAuthorized(false);
                isAuthorized = false;
                throw new MailAuthorizationException(MessageFileImpl.getMessage(
                    "mailagent.message.REQUESTOR_NOT_AUTHORIZED"));
            } else {
                _dscLog.debug("DS sender " + requestor + " authorized for reading " + documentStr);
            }
            isAuthorized = true;
            sinfo.setIsAuthorized(true);
        } catch (ProgramLogicException e1) {
            throw e1;
        } catch (MailAuthorizationException e1) {
            sinfo.setErrorMessage(e1.getFriendlyMessage());
            sinfo.setIsAuthorized(false);
            isAuthorized = false;
        }
        return isAuthorized;
    }

    // Use email argument to try find a user that uses this account
    // If user found with valid DS account
    // Set DSSender to DN User, return true
    // If user not found with valid DS account
    // If anonymous is allowed
    // Set DSSender to emailagent user
    // Return true
    // Else
    // Return false
   public boolean validateSenderDSAccount(MailInfo info) throws MailAuthorizationException, DSException {
       // Chooses the owner of uploaded items: first a user whose email matches exactly, ignoring
       // case, then an alternate-email match, then, if anonymous posting is on, the agent user.
       // Returns false only when no user matches and anonymous posting is off.
       _dscLog.debug("***** Inside validateSenderDSAccount with email "+info.getDnEmail());

       String dnEmail = info.getDnEmail();

       // A null or empty DN email skips the lookup. Anonymous senders get the agent user as owner
       // and all three notification types suppressed.
       if (dnEmail == null || dnEmail.equalsIgnoreCase("")) {
           if (mbean.getEnableAnonymous()) {
               info.setObjectOwnerName(mbean.getdsUser());
               info.setObjectOwner(MailagentSVC.dsUserObject);
               info.setSenderSuppress(ALL_SUPPRESS);
               info.setIsDSUser(false); // mark as anonymous
               _dscLog.trace("validateSenderDSAccount() sender email is null, "
                    + "treat as anonymous, set email agent as owner");
               return true;
           } else {
               return false;
           }
       }

       // try to obtain DSUser associated with sender
       if (this.session == null) {
           this.session = DSMainSession.getDSMainSession();
       }
       DSUser sender = null;
       // Using DSQuery with "in" keyword
       new DSSelectSet(new String[] {"email", "noEmailAgentNotifyFor" });
       DSQueryExp queryExp = DSQuery.in("email", DSQuery.exact(dnEmail));
       DSQuery theQuery = new DSQuery(queryExp, MailagentSVC._usrSel, (DSHandle) null,
           "User", null);
       DSSearchResultSet rs = session.search(theQuery);

       DSResultIterator i = rs.iterator();
       if (i.size() != 0) {
            if (_dscLog.isDebugEnabled()){
                _dscLog.debug("validateSenderDSAccount() found email match. ");
            }
            // Each hit is compared again with compareToIgnoreCase. Only an equal email keeps
            // sender set, so a loop that ends on a mismatch or on users without email leaves it
            // null and falls through to the alternate emails.
            while (i.hasNext()) {
                DSObject o = i.nextObject().getObject();
                if (o.isTypeOf("User")) {
                    sender = (DSUser) o;
                    String sSenderMail = sender.getEmail();
                    if (sSenderMail == null) { // skip users without email
                        sender = null;
                        continue;
                    }
                    if (sSenderMail.compareToIgnoreCase(dnEmail) == 0) {
                        _dscLog.debug("User properties: Email: " + sSenderMail
                                + ", Handle: " + sender.getHandle()
                                + ", UserName: " + sender.getUserName()
                                + ", User_Level: " + sender.getUserLevel()
                                + ", DS user matches sender email.");
                        break;
                    } else {
                        _dscLog.debug("User properties: Email: " + sSenderMail
                                + ", Handle: " + sender.getHandle()
                                + ", UserName: " + sender.getUserName()
                                + ", User_Level: " + sender.getUserLevel()
                                + ", DS user does not match sender email.");
                        sender = null;
                    }
                }
            }

           if (sender != null) {
           _dscLog.debug("DS sender has DocuShare account (" + sender.getHandle() + ")");
           info.setObjectOwnerName(sender.getUserName());
           info.setObjectOwner(sender);
           // Suppression flags come from the user's own settings; only registered users reach this
           // call.
           info.setSenderSuppress(parseSuppress(sender)); // obly for DSUser
           info.setIsDSUser(true);
           
           // Users at level "minimum" are marked read-only on info.
           info.setisReadOnly((sender.getUserLevel()).equals("minimum"));

           _dscLog.debug("Sender is a DocuShare user-" + (info.getIsDSUser() ? "T" : "F")
               + ", usr_lvl=" + sender.getUserLevel());
           return true;
           }
       }
       
       // match to users' alternate Email addresses
       sender = matchAlternateEmail(dnEmail);
       // No primary email matched. Without an alternate match, the sender is either refused or
       // treated as anonymous.
       if (sender == null) {
            if (!mbean.getEnableAnonymous()) {
                return false;
            }
            // This try guards only the debug message for the case where the agent user object is
            // null.
            try {
                if (_dscLog.isDebugEnabled()) {
                    _dscLog.debug("validateSenderDSAccount() anonymous sender, use Email Agent as the owner.owner="
                        + MailagentSVC.dsUserObject.getHandle()
                        + " suppress all types of notifier to sender.!!AR12397!!");
                }
            } catch (NullPointerException nexp) {
                _dscLog.trace("validateSenderDSAccount() **ERROR** dsuser="
                    + ((MailagentSVC.dsUserObject==null) ? "NULL" : MailagentSVC.dsUserObject.getHandle())
                    +", caught "+nexp.toString());
            }
            info.setObjectOwnerName(mbean.getdsUser());
            info.setObjectOwner(MailagentSVC.dsUserObject);
            // suppress all notify
            info.setSenderSuppress(ALL_SUPPRESS);
            info.setIsDSUser(false); // mark as anonymous
        } else {
            if (_dscLog.isDebugEnabled()){
                        _dscLog.debug("validateSenderDSAccount() found alternateemail match. "
                        +"sender= "+sender.getHandle());
                    }
            info.setObjectOwnerName(sender.getUserName());
            info.setObjectOwner(sender);
            info.setSenderSuppress(parseSuppress(sender)); // obly for DSUser
            info.setIsDSUser(true);
            String _usr_lvl = sender.getUserLevel(); // this sender is set to DSObject in MailInfo
            _dscLog.debug("+20648+ User_Level(alt): u=" + sender.getHandle() +
                ",usr_lvl="+sender.getUserLevel());
            info.setisReadOnly((_usr_lvl).equals("minimum"));
        }
        return true;
    }

    /**
     * Searches users by alternate email, then checks each user's list again, ignoring case: a
     * single value is split on commas, spaces and tabs, and several values are compared one by
     * one. The loop stops after the first user for whom isAdmin(63) is false. Users with an empty
     * list are skipped without stopping the loop.
     */
    private DSUser matchAlternateEmail(String email) {
        DSUser uo = null;
        boolean _found = false;
        try {
            // get all focused User objs
            DSQueryExp queryExp = DSQuery.in("alternateEmail", DSQuery.exact(email));
            DSQuery theQuery = new DSQuery(queryExp, MailagentSVC._usrAlternateSel,
                    (DSHandle) null, "User", null);
            DSSearchResultSet rs = session.search(theQuery);
            DSResultIterator it = rs.iterator();
            boolean cont = true;
            while (it.hasNext() && cont) {
                uo = (DSUser) it.nextObject().getObject();
                _found=false;
                try {
                    if (_dscLog.isDebugEnabled()){
                        _dscLog.debug("matchAlternateEmail() check altnEmail("+email+
                        ") of "+uo.getHandle());
                    }
                    String[] l = uo.getAlternateEmail();
                    if (l == null || l.length == 0) {
                        continue;
                    }
                    if(l.length==1) { // actually a list of addresses, comma separated
                        StringTokenizer tkns = new StringTokenizer(l[0], ", \t");
                        while (!_found && tkns.hasMoreTokens()) {
                            String tkn = tkns.nextToken();
                            _found = tkn.equalsIgnoreCase(email);
                        }
                    } else {//l.length > 1 standard string[] case.
                        for (int i = 0; !_found && i < l.length; i++) {
                            _found = l[i].equalsIgnoreCase(email);
                        }
                    }
                    if (!uo.isAdmin(63)) {
                        cont = false;
                    }
                } catch (Exception exp1) {
                    if (_dscLog.isTraceEnabled()) {
                        _dscLog.trace("check altnEmail, caught " + exp1.toString());
                    }
                }
            }
        } catch (DSException exp) {
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace("matchAlternateEmail() loop, caught " + exp.toString());
            }
        }
        // _found is reset for every user, so the last user checked is returned only if that user's
        // own list matched.
        return _found? uo : null;
    }

    // Use email argument to try find a user that uses this account
    // If user found with valid DS account (email or alternate email)
    // Set requestor to that user
    // Else
    // Throw MailAuthorizationException
    public void validateRequestorDSAccount(MailInfo info) throws DSException,
            MailAuthorizationException {
        // Finds the requestor by exact email, skipping "User-2" and the agent user. Alternate
        // emails are tried only when the email search returns no rows at all, so rows that were
        // all skipped end in REQUESTOR_NOT_DS_USER. On success, the requestor, the DS-user flag
        // and the domain are set on info.
        _dscLog.debug("***** Inside validateRequestorDSAccount with email "
                + info.getDnEmail());

        String dnEmail = info.getDnEmail();

        // try to obtain DSUser associated with requestor
        if (this.session == null) {
            this.session = DSMainSession.getDSMainSession();
        }
        DSUser sender = null;
        // Using DSQuery with "in" keyword
        DSQueryExp queryExp = DSQuery.in("email", DSQuery.exact(dnEmail));
        DSQuery theQuery = new DSQuery(queryExp, MailagentSVC._usrSel, (DSHandle) null,
            "User", null);
        DSSearchResultSet rs = session.search(theQuery);
        
        DSResultIterator i = rs.iterator();
        if (i.size() != 0) {
            while (i.hasNext()) {
                DSObject o = i.nextObject().getObject();
                if (o.isTypeOf("User")) {
                    sender = (DSUser) o;
                    _dscLog.debug("DS user matches sender email. User properties:\n\tEmail: "
                            + sender.getEmail() + "\n\tHandle: "
                            + sender.getHandle() + "\n\tUserName: "
                            + sender.getUserName());
                    if (o.getHandle().toString().equals("User-2")
                            || ((MailagentSVC.dsUserObject != null) && MailagentSVC.dsUserObject.equals(o))) {
                        sender = null;
                        continue;
                    } else {
                        break;
                    }
                }
            }
        } else {
            // match to users' alternate Email addresses
            sender = matchAlternateEmail(dnEmail);
            if (sender == null) {
                _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.REQUESTOR_NOT_DS_USER"));
                throw new MailAuthorizationException(MessageFileImpl.getMessage(
                    "mailagent.message.REQUESTOR_NOT_DS_USER"));
            } else {
                _dscLog.debug("DS user matches sender alternate email. User properties:\n\tEmail: "
                        + sender.getEmail() + "\n\tHandle: "
                        + sender.getHandle() + "\n\tUserName: "
                        + sender.getUserName());
            }
        }
        if (sender == null) {
            _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.REQUESTOR_NOT_DS_USER"));
            throw new MailAuthorizationException(MessageFileImpl.getMessage(
                "mailagent.message.REQUESTOR_NOT_DS_USER"));
        }
        _dscLog.debug("DS requestor has DocuShare account ");
        info.setObjectRequestorName(sender.getUserName());
        info.setObjectRequestor(sender);
        info.setIsDSUser(true);
        try {
            if (sender != null) {
                info.setDomain(sender.getDomain());
            }
        } catch (Exception exp) {
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("validateSenderDSAccount() *** getDomain failed on "
                        + sender.getHandle() + ", caught " + exp.toString());
            }
        }
    }

    /**
     * Uses the server's guest user. If guests may add to the collection, the guest owns the item.
     * Otherwise the agent user owns it when it has WriteLinked, and the own-by-email-user flag is
     * set; failing both, MailAuthorizationException is thrown.
     */
    public void authorizeGuest(MailInfo info) throws MailAuthorizationException, DSException {
        _dscLog.debug("***** Inside authorizeGuest with email "
                + info.getDnEmail() + " and collection handle "
                + info.getCollectionHandleString());
        String collectionStr = info.getCollectionHandleString();
        DSHandle collectionDSHandle = new DSHandle(collectionStr);
        if (this.session == null) {
            this.session = DSMainSession.getDSMainSession();
        }
        DSUser guestUser = (DSUser) session.getObject(session.getServer().guest_handle(), MailagentSVC._usrSel);
        _dscLog.debug("guestUser handle is: " + guestUser);

        // The handle string must name a collection, because the fetched object is cast to
        // DSCollection.
        DSCollection collection = (DSCollection) session.getObject(collectionDSHandle, MailagentSVC._objSel);
        // Use the guest group to check authorization
        if (!collection.checkPermissions(guestUser, DSPermission.WriteLinked)) {
            if (!collection.checkPermissions(MailagentSVC.dsUserObject, DSPermission.WriteLinked)) {
                _dscLog.debug(MessageFileImpl.getMessage("mailagent.message.SENDER_NOT_AUTHORIZED"));
                throw new MailAuthorizationException(MessageFileImpl.getMessage(
                    "mailagent.message.SENDER_NOT_AUTHORIZED"));
            } else {
                // fall back to the email agent user as owner
                info.setOwnByEmailUser(true);
                _dscLog.warn("Convert to emailagentUser who is authorized for writing to " + collectionStr);
                info.setObjectOwnerName(mbean.getdsUser());
                info.setObjectOwner(MailagentSVC.dsUserObject);
                return;
            }
        }
        _dscLog.debug("Guest group authorized for writing to " + collectionStr);
        // Otherwise, give ownership to Guest User
        info.setObjectOwnerName(guestUser.getUserName());
        info.setObjectOwner(guestUser);
    }
    
    /**
     * Returns s1 when the service locale starts with "en" or the bean reads print.English as true,
     * and s2 otherwise. A failed locale lookup skips the print.English check and returns s2.
     */
    public String getErrorText(String s1, String s2) {
        try {
            if (MailagentSVC.session.getLocale().toString().startsWith("en")) {
                return s1;
            }
            if (mbean.isTrue(mbean.getNonNullProp("print.English", "false"))) {
                return s1;
            }
        } catch (DSException dexp) {
            // do nothing
        }
        _dscLog.debug("+20536+ERROR*** actual error text = "+s1);
        return s2; // localized string
    }
    
    /**
     * Runs only for HTML bodies with at least one inline image uploaded. Each map entry pairs a
     * content ID with its uploaded object. The new src is that object's URL, with the domain
     * inserted by genDSoDUrl, then "/" and the title, and the first "View" in it becomes "Get".
     * After every cid reference is rewritten, the body is stored back and updated through
     * DSMailUpload.
     */
    public void postProcessInlineImages(MailInfo info) throws DSException {
        _dscLog.debug("***** Inside postProcessInlineImages");
        HashMap inlineImages = info.getInlineImageUploads();
        if (info.getMessageBodyBaseType() != null &&
            info.getMessageBodyBaseType().equals("text/html") &&
            inlineImages.size() > 0) {
            String messageBody = info.getMessageBody();
            // Iterate through inlineImages - build DS URLs for the images
            Set imageSet = inlineImages.entrySet();
            Iterator i = imageSet.iterator();
            while (i.hasNext()) {
                Map.Entry o = (Map.Entry) i.next();
                String cid = (String) o.getKey();
                Object doc = o.getValue();
                DSObject d = (DSObject) doc;
                d.getHandle().toExternalForm();
                String docurl = "";
                try {
                    // URL info is set up on first use. Any failure leaves docurl "", so the src
                    // becomes "/" followed by the title.
                    if (MailagentSVC.urlInfo == null){
                        MailagentSVC.initDSURLInfo();
                    }
                    docurl = genDSoDUrl(MailagentSVC.urlInfo.getURL(d.getHandle()),info.getDomain());
                } catch (Exception exp) {
                    _dscLog.error("getURL() caught "+exp.toString());
                }                
                String tle = d.getTitle();
                String href = "src=\"" + docurl + "/" + tle + "\"";
                href = href.replaceFirst("View","Get");
                _dscLog.debug("image string is: " + href);
                messageBody = updateImageRefs(cid, href, messageBody);
            }
            info.setMessageBody(messageBody);
            DSMailUpload dsmu = new DSMailUpload();
            dsmu.mailBodyUpdate(info);
        }
    }
    
    public String updateImageRefs(String identifier, String href, 
            String mbody){
        // Replaces every src="cid:ID" attribute, ignoring case, with href. The identifier goes
        // into the pattern as regular expression syntax, not quoted. href is a replaceAll
        // replacement string, in which "$" and backslash have special meaning.
        String pattern = "src=\"cid:" + identifier + "\"";
        _dscLog.debug("Pattern is "+pattern);
        Pattern p = Pattern.compile(pattern, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(mbody);
        String result = m.replaceAll(href);
        _dscLog.debug("Replacement: '"+result+"'");
        return result;
    }
    
    /**
     * Escapes "<" and "&" but not ">", and turns each line break into "\n<br />\n". "a\r\nb"
     * becomes "a\n<br />\nb", and a lone "\r" still gives one break.
     */
    public static String convertPlainToHTML(String text) {
        _dscLog.debug("***** Inside convertPlainToHTML");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '<':
                    s.append("&lt;");
                    break;
                // a \r directly followed by \n yields a single <br />
                case '\n':
                    s.append("\n<br />\n");
                    break;
                case '\r':
                    if(i+1 < text.length() && text.charAt(i+1) == '\n') {
                        break;
                    }
                    s.append("\n<br />\n");
                    break;
                case '&':
                    s.append("&amp;");
                    break;
                default:
                    s.append(c);
                    break;
            }
        }
        return s.toString();
    }

    /**
     * Escapes only "<", by tokenizing on it with the delimiters returned. null returns null, and
     * "" returns the original "".
     */
    public static String convert2HTML(String orig) {
        if (orig == null) return orig;
        StringBuffer rs = new StringBuffer();
        StringTokenizer tkns = new StringTokenizer(orig, "<", true);
        while (tkns.hasMoreTokens()) {
            String tkn = tkns.nextToken();
             if (tkn.length() == 1 && tkn.charAt(0) == '<') {
                 rs.append("&lt;");
                 continue;
             }
             rs.append(tkn);
        }
         return rs.length() == 0 ? orig : rs.toString();
    }

    /**
     * Converts each element into a new array of the same length.
     */
    public static String[] convertPlainToHTML(String[] text) {
        _dscLog.debug("***** Inside convertPlainToHTML for array");
        String[] sa = new String[text.length];
        new StringBuffer();
        for (int i = 0; i < text.length; i++) {
            sa[i] = convertPlainToHTML(text[i]);
        }
        return sa;
    }

    /**
     * Removes a surrounding pre element, matched on a lower-cased copy: 5 characters come off the
     * front and 7 or 6 off the end, so "<PRE>x</PRE>\n" gives "x". A string that only starts with
     * "<pre>" comes back unchanged.
     */
    public static String removeSurroundingPre(String s) {
        String str = s.toLowerCase();
        if (str.startsWith("<pre>")) {
            if (str.endsWith("</pre>\n")) {
                return s.substring(5, s.length() - 7);
            }
            else if (str.endsWith("</pre>")) {
                return s.substring(5, s.length() - 6);
            }
        }

        return s;
    }

    /**
     * Escapes only "<" as "&lt;", leaving "&" and ">" untouched.
     */
    public static String escpLT(String text) {
        _dscLog.debug("***** Inside escpLT");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch(c) {
                case '<':
                    s.append("&lt;");
                    break;
                default:
                    s.append(c);
                    break;
            }
        }
        return s.toString();
    }

    /**
     * Escapes only ">" as "&gt;", leaving everything else untouched.
     */
    public static String escpGT(String text) {
        _dscLog.debug("***** Inside escpGT");
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
            case '>':
                s.append("&gt;");
                break;
            default:
                s.append(c);
                break;
            }
        }
        return s.toString();
    }
    /**
     * Builds the prefix set from three sources: fixed reply, forward and agent tags, a localized
     * list from the message file, and the configured prefixList. Lists are split on double quotes
     * and commas, so "\"Re:\",\"Fwd:\"" gives Re: and Fwd:. The HashSet drops repeats, and the
     * resulting order is unspecified.
     */
    String[] initPrefix() {
        HashSet ps = new HashSet();
        _dscLog.debug("initPrefix() init hardcoded string.");
        String[] ts = { "re:", "RE:", "fw:", "FW:"
            , "[AUTO-REPLY]", "[ERROR]"}; // prepare fullstring in one token
        boolean rtn = false;
        for (int i = 0; i < ts.length; i++) {
            rtn = ps.add(ts[i]); // .equals() and .hashcode()
        }
        // init/localized prefix for both receiver and sender.
        _dscLog.debug("initPrefix() init from localized message file.");
        String t = MessageFileImpl.getMessage("securemail.message.subject_prefix.list");
        // A missing localized list is read as empty.
        t = t == null ? "" : t;
        StringTokenizer tkns = new StringTokenizer(t, "\","); //csv format
        while (tkns.hasMoreTokens()){
            String t1 = tkns.nextToken();
            rtn = ps.add(t1); // .equals() and .hashcode()
        }
        // init configurable string.
        _dscLog.debug("initPrefix() init from configurable string");
        t = mbean.get("prefixList");
        tkns = new StringTokenizer(t, "\","); //csv format
        while (tkns.hasMoreTokens()){
            String t2 = tkns.nextToken();
            rtn = ps.add(t2); // .equals() and .hashcode()
        }
        ts = (String[]) ps.toArray(new String[0]);
        if (_dscLog.isTraceEnabled()){
            t="";
            for (int i = 0; i < ts.length; i++){
                t+=ts[i]+",";
            }
        _dscLog.trace("initPrefix() **AR11592** result entries="+t);
        }
        return ts;
    }
    /**
     * Strips known prefixes again and again, matching case-sensitively and trimming after each
     * cut, until a full pass removes nothing. Repeating is needed because the prefix order is
     * unspecified. "RE: FW: Report" ends as "Report". With no prefix list, the input comes back
     * unchanged.
     */
    String rmvPrefix(String s) {
        _dscLog.debug("rmvPrefix() starts.." + s);
        boolean cont = (pfxs != null);
        String ostr=s;
        try {
            String t1 = s;
            while (cont) {
                ostr = t1;
                for (int i = 0; i < pfxs.length; i++) {
                    if (t1.startsWith(pfxs[i])) {
                        try {
                            t1 = t1.substring(pfxs[i].length()).trim();
                        } catch (Exception exp) {
                            if (_dscLog.isDebugEnabled()) {
                                _dscLog.debug("rmvPrefix(" + pfxs[i] + ") *** < " + t1 + "> caught " +
                                    exp.toString());
                            }
                        }
                    }
                } // end of for
                // ostr holds the string at the start of this pass, so equal lengths mean nothing
                // was removed and ostr is the final result.
                if (ostr.length() == t1.length()) {
                    if (_dscLog.isDebugEnabled()) {
                        _dscLog.debug("rmvPrefix() done with prefix removal.");
                    }
                    cont = false;
                }
            }
        } catch (Exception exp) {
            if (_dscLog.isDebugEnabled()) {
                exp.printStackTrace();
            }
        }
        if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("rmvPrefix() shrunk to.." + ostr);
        }
        return ostr;
    }
    /**
     * Escapes "<" in each element into a new array of the same length.
     */
    public static String[] escpLT(String[] text) {
        _dscLog.debug("***** Inside escpLT for array");
         String[] sa = new String[text.length];
         new StringBuffer();
         for (int i = 0; i < text.length; i++) {
             sa[i] = escpLT(text[i]);
         }
         return sa;
    }

    /**
     * A reference to a MailMessage becomes a link that uses the reference as both target and text;
     * any other reference is escaped with escpLT.
     */
    public String buildRef(String ref) {
        if (ref.startsWith("MailMessage")) {
            return "<A href=\""+ref+"\">"+ref+"</A>";
        } else {
            return escpLT(ref);
        }
    }

    /**
     * A null or empty array comes back as given; otherwise each element is converted into a new
     * array.
     */
    public String[] convert2UTF8(String[] in) {
        if (in == null || in.length == 0) {
            return in;
        }
        String[] _utf8 = new String[in.length];
        for (int i = 0; i < in.length; i++) {
            _utf8[i] = convert2UTF8(in[i]);
        }
        return _utf8;
    }
    /**
     * Given ascii encode string [ch=6457 ce=US-ASCII], it builds UTF-8 <br>
     * compatible string by invoking javax.mail API. Otherwise errors has <br>
     * been found. eg. MessagingException {UTF-8 unknown encoding}, <br>
     * UnsupportedEncodingException .
     */
    public String convert2UTF8(String in) {
        // Passes the text through a scratch MimeMessage: setSubject encodes it with the UTF-8
        // charset and getSubject reads it back, so the result has gone through the mail library's
        // header encoding. A null input gives "".
        if (in == null) return "";
        String out = in;
        if (mailSession == null) {
            mailSession = SMTPSenderUtil.getSession();
            if (mailSession == null) {
                // Without a session from the SMTP sender, one is built from the JVM system
                // properties object itself, so the configured SMTP host is written into the
                // process-wide properties.
                Properties props = System.getProperties();
                props.put("mail.smtp.host", mbean.getsmtpHost());
                mailSession = Session.getInstance(props, null);
            }
            mmsg = null;
        }
        if (mmsg == null) {
            mmsg = new MimeMessage(mailSession);
        }
        try {
            mmsg.setSubject(in, MimeUtility.mimeCharset("UTF-8"));
            out = mmsg.getSubject();
            if (_dscLog.isDebugEnabled()){
                _dscLog.debug("+AR8631+ convert [" + in + "] to [" + out + "]");
            }
        } catch (NullPointerException nexp) {
            _dscLog.warn("+C53162+ convert2UTF8() fail to convert2utf8, return original string---");
            // On a null pointer the original text is returned. On MessagingException, out still
            // holds the input, so the original is returned in that case too.
            return in;
        } catch (MessagingException mexp) {
            if (_dscLog.isDebugEnabled()) {
                mexp.printStackTrace();
            }
            _dscLog.warn("+AR8631+ fail to convert [" + in
                + "] to UTF-8 compilance, caught " + mexp.toString());
        }
        return out;
    }

    /**
     * handle either Yes/true as the flag of SSL <br>
     * dont check connection cache when protocol is pop3. <br>
     * else, we treat as imap.
     */
    public boolean isImapSSL(MailagentBean bean) {
        // SSL counts when the bean's flag reads as true. A pop3 protocol still returns false, and
        // any other protocol is treated as IMAP and returns true. The decision uses this
        // instance's mbean.
        boolean rtn = false; // assume pop3 or isSSL == false;
        final String _pfix = "++17911++ isImapSSL() ";
        if (mbean.isTrue(mbean.getIsSSL())) {
            if (mbean.getmailProtocol().equalsIgnoreCase("pop3")) {
                _dscLog.trace(_pfix + " it is a pop3 protocol!");
            } else {
                rtn = true;
                _dscLog.trace(_pfix + " it is an imap protocol!");
            }
        } else
            _dscLog.trace(_pfix + "not SSL. use general connect() path");
        return rtn;
    }
    /** Replaces the first occurrence of pat in orig with rpl. */
    public static String substitute(String orig, String pat, String rpl){
        // Replaces only the first literal match: substitute("a-b-c", "-", "+") gives "a+b-c". With
        // no match, orig is returned.
        int sidx = orig.indexOf(pat);
        if( sidx < 0){
            _dscLog.debug("substitute(), pat="+pat+" not found, rpl="+rpl);
            return orig;
        }
        return orig.substring(0, sidx) + rpl + orig.substring(sidx + pat.length());
    }

    /**
     * Joins the built references with "," and no space; an empty array gives "".
     */
    public String refArrayToString(String[] refs) {
        String reftext = "";
        String r;
        for (int i = 0; i < refs.length; i++) {
            r =buildRef(refs[i]);
            if (reftext.length() == 0) {
                reftext = r;
            } else {
                reftext = (reftext+","+r);
            }
        }
        return reftext;
    }
    /** Checks (with caching per space) whether the space allows MailMessage objects. */
    private static boolean mailMessageLegal(String spname) throws DSException {
        // An unknown space name counts as allowed. Results are cached by space handle in the
        // static spMap, so each space's class list is read once per run.
        DSHandle _spHdl = MailagentSVC.session.lookupSpace(spname);
        if (_spHdl == null) {
            _dscLog.warn("+AR18092+mailMessageLegal() cannot find space match - "+spname);
            return true;
        }
        Object _b = spMap.get(_spHdl);
        if (_b != null) {
            return ((Boolean) _b).booleanValue();
        }
        DSSpace _space = (DSSpace)MailagentSVC.session.makeEmptyObject(_spHdl);
        // A space allows MailMessage only when its class names include that exact name.
        String[] _spcls = _space.getClassNames();
        for (int i = 0; i < _spcls.length; i++) {
            if (_spcls[i].equals("MailMessage")) {
                spMap.put(_spHdl, new Boolean(true));
                _dscLog.debug("+AR18092+mailMessageLegal()"
                    +" mailmessage is legal on " + spname);
                return true;
            }
        }
        spMap.put(_spHdl, new Boolean(false));
        _dscLog.debug("+AR18092+mailMessageLegal()"
            +" mailmessage is NOT legal on " + spname);
        return false;
    }
    /**
     * Only collections and workspaces belong to a space. Other objects, a blank or single-space
     * name, or a repository error all count as allowed.
     */
    public static boolean isMailMessageLegal(DSObject obj) {
        String _spname = "";
        try {
            if (obj.isTypeOf("Collection")) {
                _spname = ((DSCollection)obj).getSpace();
            } else if (obj.isTypeOf("Workspace")){
                _spname = ((DSWorkspace)obj).getSpace();
            } else {
                return true;// no space concept for other types.
            }
            if (_spname == null || _spname.length() == 0 || _spname.equals(" ")) {
                return true;
            }
            return mailMessageLegal(_spname);
        } catch (DSException dexp) {
            if (_dscLog.isDebugEnabled()) {
                dexp.printStackTrace();
            }
            _dscLog.warn("+AR18092+ isMailMessageLegal() caught " + dexp.toString());
            return true; // meld to true.
        }
    }
    /** Email agent ACL override: grants the default permission group full rights. */
    public DSAclEntry[] aclForCreate(DSLoginPrincipal objOwner, DSObject parent) {
        // Applies only when a default permission group handle is configured and the owner is the
        // agent user, with handles compared ignoring case. If the parent ACL already lists the
        // group, that entry's permissions become 127 (all seven low bits) and the parent's array
        // is returned. Otherwise a copy one entry longer is returned, with the group added at 127.
        // Null means no override, either because the rule does not apply or because an error
        // occurred.
        String extraGroup = mbean.getDefaultPermissionGroupHandle().trim();
        if (extraGroup.length() > 0 && objOwner != null &&
            objOwner.getHandle().toString().equalsIgnoreCase(mbean.getdsUserHandle())) {
            try {
                DSAclEntry[] parentACL = parent.getAclEntries();
                // check to see is this group already there
                for (int i = 0; i < parentACL.length; i++) {
                    if (extraGroup.equals(parentACL[i].principal.toString())) {
                        // grant full permissions
                        parentACL[i].permissions = 127;
                        return parentACL;
                    }
                }
                // not found, add this group.
                DSAclEntry[] newParentACL = new DSAclEntry[parentACL.length + 1];
                // Existing entries keep their positions; the group goes in the last slot.
                for (int i = 0; i < parentACL.length; i++) {
                    newParentACL[i] = parentACL[i];
                }
                newParentACL[newParentACL.length - 1] = new DSAclEntry(
                    new DSHandle(extraGroup), 127);
                return newParentACL;
            } catch (Exception e) {
                _dscLog.error("aclForCreate(): Cannot set default permission" +
                    " to Group handle (defaultPermissionGroupHandle): "
                    + mbean.getDefaultPermissionGroupHandle());

                return null;
            }
        }// if extraGroup
        return null;
    }
    /** return true if cond holds and key has value that matches val. */
    boolean fakeError(String key, String val, boolean cond) {
        // Missing properties read as "", so fakeError("k", "x", true) is true only when k is set
        // to "x".
        return (cond && mbean.getNonNullProp(key, "").equals(val));
    }
    /**
     * Builds an identifier from the sent date, or the received date when there is none, in
     * milliseconds, followed by the first Received header: 1000 and "from a" give "1000from a".
     * Returns null when neither is present. Header read failures are logged, and whatever was
     * built so far is returned.
     */
    public String handleNullMessageID(Message m) throws MessagingException {
        String genID = null;
        try {
            Date d = ((MimeMessage)m).getSentDate();
            if (d == null)
                d = ((MimeMessage)m).getReceivedDate();
            if (d != null)
                genID = "" + d.getTime();
            String[] temp = m.getHeader("Received");
            if (temp != null) {
                if (genID == null)
                    genID = temp[0];
                else
                    genID = genID + temp[0];
            }
        } catch (MessagingException mexp) {
            _dscLog.warn("handleNullMessageID: caught " + mexp.toString());
        }
        return genID;
    }

    public static void main(String[] args) {}

    private static String classname = "MailUtil";

    private static String _pfix = classname + "-";

    /**
     * Logger shared by every static and instance method, copied from the service when the class is
     * initialised; the constructor copies it again if it was still null at that point.
     */
    public static DSLogger _dscLog = MailagentSVC._dscLog;

}
