/*
 * Loads a subscription mail template from a file under the messages directory and keeps it as text
 * parts, token arrays and name maps. The constructor reads the file line by line. For each line,
 * parse switches the current section when the line starts with a bracketed tag; otherwise it
 * passes the line to addLines, which appends it to the matching text part or records names or
 * name=value pairs in one of three maps. After reading, the constructor splits each text part on
 * braces so callers can replace placeholders token by token. Callers then read the results through
 * getTplPart, getTknPart and getPramas.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.subscription.SubscriptionConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * This class represents the template object
 *
 */
public class TemplateInfo {

    /* ------------------------------------------------------------------
     *  Constants
     * ------------------------------------------------------------------ */
    public final String _tplBase = DSMainConstants.DOCUSHARE_DIR + File.separator + "messages";
    /**
     * Static, so it holds the file name of the most recently constructed instance and is shared by
     * all instances; only listProps reads it.
     */
    private static String _tplFn = ""; // debug purpose
    /**
     * These constants and MISC (8) index both tparts and tknParts; index 7 has no constant and
     * keeps its initial empty value.
     */
    public static final int BODY = 0;
    public static final int HTML_BODY = 1;
    public static final int SUBJECT = 2;
    public static final int HEADER = 3;
    public static final int FOOTER = 4;
    public static final int HTML_HEADER = 5;
    public static final int HTML_FOOTER = 6;
    /** int to signify non-tparts mode **/
    public static final int OTHERS = 17;
    /** int to signify MISC mode **/
    public static final int MISC = 8;
    /** int to signify obj-props mode **/
    public static final int PROPS = 18;
    /** int to signify parent-props mode **/
    public static final int PARENT_PROPS = 19;
    private static final char DBL_QUOTE = '"';
    /**
     * A line starting with one of these tags switches the section, and any text after the tag on
     * that line is dropped. No tag is a prefix of another, so the order of tests in parse does not
     * change which section is chosen.
     */
    private static final String TPLTAG_SUBJECT = "[subscription.mail.subject]";
    private static final String TPLTAG_HEADER = "[subscription.mail.header]";
    private static final String TPLTAG_BODY = "[subscription.mail.body]";
    private static final String TPLTAG_FOOTER = "[subscription.mail.footer]";
    private static final String TPLTAG_MISC = "[subscription.mail.misc]";
    // special designed for non-tplParts(chars) parameters, eg. binary, flections ...
    private static final String TPLTAG_OTHERS = "[subscription.mail.others]";
    private static final String TPLTAG_HEADER_HTML = "[subscription.mail.header.html]";
    private static final String TPLTAG_BODY_HTML = "[subscription.mail.body.html]";
    private static final String TPLTAG_FOOTER_HTML = "[subscription.mail.footer.html]";
    private static final String TPLTAG_OBJECT_PROPS = "[subscription.obj.props]";
    private static final String TPLTAG_PARENT_PROPS = "[subscription.parent.props]";

    /* ------------------------------------------------------------------
     * Internal fields
     * ------------------------------------------------------------------ */
    private int mode = 0;
    /** template words split into parts **/
    private String[] tparts = { "", "", "", "", "", "", "", "", "" };
    /** template words split into tokens **/
    private String[][] tknParts = new String[tparts.length][];
    /** object properties, eg. auth.version **/
    private HashMap objectProps = new HashMap();
    /** parent object properties, eg. parent.size **/
    private HashMap parentProps = new HashMap();
    /** object other params, eg. auth.version **/
    private HashMap others = new HashMap();

    /**
     * Shared by all instances, so setLogger changes the level everywhere this logger name is used.
     */
    private static Logger _dscLog = Logger.getLogger(SubscriptionConstants.ds_pkg);
    private static Locale _locale = null;
    /**
     * Placed between successive lines appended to the same text part.
     */
    private static char _NL = '\n';

    // ================================================================== //

    public static void setLogger(Level lev) {
        _dscLog.setLevel(lev);
    }

    /**
     * OTHERS, PROPS and PARENT_PROPS get the live map, so a caller's changes stay in this
     * template; any other mode gets a fresh empty map that is not kept.
     */
    public Map getPramas(int mode) {
        switch (mode) {
        case OTHERS:
            return others;
        case PROPS:
            return objectProps;
        case PARENT_PROPS:
            return parentProps;
        default:
            if (_dscLog.isTraceEnabled()) {
                _dscLog.trace("getPramas() invalid mode - " + mode);
            }
        }
        return new HashMap();
    }

    /**
     * Reading must finish before splitTokens runs, because the token arrays are built only here
     * from tparts. Index 7 is never split, so getTknPart returns an empty array for it.
     */
    public TemplateInfo(String tfn) {
        _tplFn = tfn;
        readTemplate(tfn); // eg. tplName="attChgBd_en.html"
        tknParts[SUBJECT] = splitTokens(SUBJECT);
        tknParts[HEADER] = splitTokens(HEADER);
        tknParts[BODY] = splitTokens(BODY);
        tknParts[FOOTER] = splitTokens(FOOTER);
        tknParts[MISC] = splitTokens(MISC);
        // -- HTML related tplParts
        tknParts[HTML_HEADER] = splitTokens(HTML_HEADER);
        tknParts[HTML_BODY] = splitTokens(HTML_BODY);
        tknParts[HTML_FOOTER] = splitTokens(HTML_FOOTER);
        // list and listProps only write when trace is enabled, so debug alone produces no output
        // here.
        if (_dscLog.isDebugEnabled()) {
            list();
            listProps();
        }
    }

    // ================================================================== //  
    // --------------------------------------------------------
    // in the most scenarios, we deal with tokens, no necessary to
    // re-build the parse string since those words in tokens would
    // replace the corresponding properties/parameters within mail-template
    // read(tplNm)
    private String[] splitTokens(int mode) {
        _dscLog.debug("splitTokens() split tparts[" + mode + "]...");
        // Delimiters come back as tokens, so "Dear {name}," becomes five elements: "Dear ", "{",
        // "name", "}", ",". An empty part yields a zero-length array.
        StringTokenizer tkns = new StringTokenizer(tparts[mode], "{}", true);
        String[] elms = new String[tkns.countTokens()];
        int i = 0;
        while (tkns.hasMoreTokens()) {
            elms[i] = tkns.nextToken();
            i++;
        }
        _dscLog.debug("splitTokens() ....done split tparts[" + mode + "].sz=" + elms.length);
        return elms;
    }

    // --------------------------------------------------------------- //
    public void readTemplate(String _fn) {
        String fn = _tplBase + File.separator + _fn;
        String ln = null;
        BufferedReader br = null;
        // This local only receives parse's return value; the section is actually tracked in the
        // field mode, which keeps its value across lines and across repeated calls.
        int mode = 0;
        _dscLog.debug("readTemplate() read template file=" + fn);
        // Errors are logged, not thrown, so construction still completes with whatever parts were
        // read before the failure.
        try {
            // No charset is given to InputStreamReader, so the file is decoded with the platform
            // default charset.
            br = new BufferedReader(new InputStreamReader(new FileInputStream(fn)));
            while ((ln = br.readLine()) != null) {
                // Each line is trimmed first, so indentation is lost and indented tags or # lines
                // are still recognised.
                mode = parse(ln.trim());
            }
            _dscLog.debug("readTemplate() done with template file=" + fn);
        } catch (java.io.IOException iexp) {
            _dscLog.error("readTemplate() **ERROR** read " + fn + ", fail on IO, caught " + iexp.toString(), iexp);
        } catch (Exception exp) {
            _dscLog.error("readTemplate() **ERROR** read " + fn + ", caught " + exp.toString(), exp);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                // Only indices 0 to MISC are text parts; filling null slots with empty strings
                // lets later string operations skip null checks.
                for (int i = 0; i <= MISC; i++) {
                    if (tparts[i] == null) {
                        tparts[i] = ""; // make it empty
                    }
                }
            } catch (Exception exp) {
            }
        }
    }

    private int parse(String ln) {
        // Blank lines and lines starting with # are skipped, so they never add empty lines to a
        // part. Lines before any tag go to BODY because the field mode starts at 0.
        if (ln.length() != 0 && !ln.startsWith("#")) {
            if (ln.startsWith(TPLTAG_BODY)) {
                mode = BODY;
            } else if (ln.startsWith(TPLTAG_BODY_HTML)) {
                mode = HTML_BODY;
            } else if (ln.startsWith(TPLTAG_SUBJECT)) {
                mode = SUBJECT;
            } else if (ln.startsWith(TPLTAG_HEADER)) {
                mode = HEADER;
            } else if (ln.startsWith(TPLTAG_FOOTER)) {
                mode = FOOTER;
            } else if (ln.startsWith(TPLTAG_HEADER_HTML)) {
                mode = HTML_HEADER;
            } else if (ln.startsWith(TPLTAG_FOOTER_HTML)) {
                mode = HTML_FOOTER;
            } else if (ln.startsWith(TPLTAG_OTHERS)) {
                mode = OTHERS;
            } else if (ln.startsWith(TPLTAG_MISC)) {
                mode = MISC;
            } else if (ln.startsWith(TPLTAG_OBJECT_PROPS)) {
                mode = PROPS;
            } else if (ln.startsWith(TPLTAG_PARENT_PROPS)) {
                mode = PARENT_PROPS;
            } else {
                addLines(mode, ln);
            }
        }
        return mode;
    }

    /**
     * Lines are appended to what a part already holds, so a second readTemplate call or a direct
     * call after construction extends tparts. It does not rebuild the token arrays made in the
     * constructor.
     */
    public void addLines(int mode, String ln) {
        switch (mode) {
        case TemplateInfo.SUBJECT:
        case TemplateInfo.HEADER:
        case TemplateInfo.BODY:
        case TemplateInfo.FOOTER:
        case TemplateInfo.HTML_HEADER:
        case TemplateInfo.HTML_BODY:
        case TemplateInfo.HTML_FOOTER:
        case TemplateInfo.MISC:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("parse(" + mode + ") ****line=" + ln);
            }
            // The first line of a part is stored as is, and later lines are joined with _NL. For
            // example, "a" then "b" gives "a\nb" with no trailing newline.
            if (tparts[mode] == null || tparts[mode].length() == 0) {
                tparts[mode] = ln;
            } else {
                tparts[mode] = tparts[mode] + _NL + ln;
            }
            break;
        case TemplateInfo.OTHERS:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("parse(" + mode + ") ****others=" + ln);
            }
            addOthers(ln);
            break;
        case TemplateInfo.PROPS:
        case TemplateInfo.PARENT_PROPS:
            if (_dscLog.isDebugEnabled()) {
                _dscLog.debug("parse(" + mode + ") ****props=" + ln);
            }
            addProps(mode, ln);
            break;
        default:
            break;
        }
    }

    private void addProps(int mode, String ln) { //get props (obj-props or parent-props)
        // Names are split on spaces, commas, semicolons and other whitespace, so "size,
        // title;owner" gives three names. Object names map to themselves, while parent names get a
        // "parent." key prefix, so size becomes parent.size -> size. A repeated name just
        // overwrites with the same value.
        StringTokenizer tkns = new StringTokenizer(ln, " ,;\t\n\r\f");
        while (tkns.hasMoreTokens()) {
            String k = tkns.nextToken();
            switch (mode) {
            case PROPS:
                _dscLog.debug("addProps(PROPS) prop=" + k);
                objectProps.put(k, k);
                break;
            case PARENT_PROPS:
                _dscLog.debug("addProps(PARENT_PROPS) prop=" + k);
                parentProps.put("parent." + k, k);
                break;
            default:
                _dscLog.trace("addProps() **WARN** invalid mode=" + mode + ", line=" + ln);
            }
        }
    }

    /**
     * eg.     ds.opts="DF_ANY","DF_OPTFORCE" ...
     */
    private void addOthers(String ln) {
        // StringTokenizer skips empty tokens, so the line needs exactly two non-empty pieces
        // around '='. "a=b=c" and "a=" are rejected, while "a==b" is accepted as a -> b. Spaces
        // around '=' stay in the key and value, because only the whole line was trimmed.
        StringTokenizer tkns = new StringTokenizer(ln, "=");
        if (tkns.hasMoreTokens() && tkns.countTokens() == 2) { // paramName = value
            String prop, val;
            prop = tkns.nextToken();
            val = tkns.nextToken();
            Object old = null;
            // A later definition of the same name replaces the earlier one; the old value shows up
            // only in the trace log.
            old = others.put(prop, val);
            if (old != null && _dscLog.isTraceEnabled()) {
                _dscLog.trace("addOthers() **WARN** duplicated defined named param " + prop + ", new=" + val
                        + ", old=" + (String) old);
            }
        } else {
            _dscLog.trace("addOthers() **WARN** invalid line=" + ln);
        }
    }

    public void list() {
        if (_dscLog.isTraceEnabled()) {
            String cr = "\n";
            // Logged at warn level, but only when trace is enabled.
            _dscLog.warn("\tsubject=" + tparts[SUBJECT] + cr + "\t header=" + tparts[HEADER] + cr + "\t body="
                    + tparts[BODY] + cr + "\t footer=" + tparts[FOOTER] + cr + "\t html_header=" + tparts[HTML_HEADER]
                    + cr + "\t html_body=" + tparts[HTML_BODY] + cr + "\t html_footer=" + tparts[HTML_FOOTER] + cr
                    + "\t misc=" + tparts[MISC]);
        }
    }

    public void listProps() {
        if (_dscLog.isTraceEnabled()) {
            _dscLog.warn("Template-" + _tplFn + " params:\n\t object props=[" + map2String(objectProps) + "]\n\t"
                    + " parent props=[" + map2String(parentProps) + "]\n\t others params=[" + map2String(others) + "]");
        }
    }

    private String map2String(Map m) {
        String rtn = "";
        if (!m.isEmpty()) {
            Iterator it = m.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry ent = (Map.Entry) it.next();
                // Keys and values are cast to String; every put in this class stores strings, so
                // the casts hold for these maps.
                rtn += (rtn.length() == 0 ? "" : ", ") + (String) ent.getKey() + "=" + (String) ent.getValue();
            }
        }
        return rtn;
    }

    public String array2String(String[] s) {
        String rtn = "";
        for (int i = 0; i < s.length; i++) {
            // The separator is added only once rtn is non-empty, so {"a","b"} gives "a, b" and a
            // leading empty element adds no separator.
            rtn += (rtn.length() == 0 ? "" : ", ") + s[i];
        }
        return rtn;
    }

    public String getTplPart(int mode) {
        // mode must be a text-part index from 0 to 8, because OTHERS, PROPS and PARENT_PROPS lie
        // outside the array. The slots start as empty strings and readTemplate replaces any null
        // with one.
        if (tparts[mode] == null) {
            _dscLog.debug("getTplPart(tpl) not initialized. ignore it. mode=" + mode);
            return "";
        }
        return tparts[mode];
    }

    public String[] getTknPart(int mode) {
        if (tknParts[mode] == null) {
            _dscLog.debug("getTknPart(tkn) not initialized. ignore it. mode=" + mode);
            return new String[0];
        }
        // The stored array itself is returned, so changes made by the caller show up in later
        // calls.
        return tknParts[mode];
    }

    // --------------------------------------------------------------- //
    public void main() {
    }
}
