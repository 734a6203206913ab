/*
 * Loads a subscription mail template from the messages directory and keeps its sections for later
 * lookup. readTemplate feeds the file line by line into parse. A tag line there switches the
 * current section, held in the mode field, and every other line goes through addLines, either to a
 * text buffer in tparts or to one of three maps. The constructor then splits each text section
 * into tokens around braces, so callers can ask for the raw text through getTplPart or the token
 * array through getTknPart. Property and named-parameter maps are read through getPramas.
 */
package com.cymelia.docushare.subscription.impl;

import com.cymelia.docushare.impl.DSMainConstants;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.subscription.SubscriptionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

public class TemplateInformation {

   public final String _tplBase = DSMainConstants.DOCUSHARE_DIR + File.separator + "messages";
   /**
    * Static, so each constructor call overwrites the file name and utils for every instance;
    * listProps reports the template constructed last, and readTemplate records errors on the
    * latest utils.
    */
   private static String _tplFn = "";
   private static SubscriptionUtils _utils = null;

   /**
    * Modes 0 to 6 and MISC (8) are indexes into tparts and tknParts; OTHERS, PROPS and
    * PARENT_PROPS lie past the end of those arrays and are routed to maps instead.
    */
   public static final int BODY = 0;
   public static final int HTML_BODY = 1;
   public static final int SUBJECT = 2;
   public static final int HEADER = 3;
   public static final int FOOTER = 4;
   public static final int HTML_HEADER = 5;
   public static final int HTML_FOOTER = 6;
   public static final int OTHERS = 17;
   public static final int MISC = 8;
   public static final int PROPS = 18;
   public static final int PARENT_PROPS = 19;

   private static final String TPLTAG_SUBJECT = "[subscription.mail.subject]";
   private static final String TPLTAG_HEADER = "[subscription.mail.header]";
   private static final String TPLTAG_BODY = "[subscription.mail.body]";
   private static final String TPLTAG_FOOTER = "[subscription.mail.footer]";
   private static final String TPLTAG_MISC = "[subscription.mail.misc]";
   private static final String TPLTAG_OTHERS = "[subscription.mail.others]";

   private static final String TPLTAG_HEADER_HTML = "[subscription.mail.header.html]";
   private static final String TPLTAG_BODY_HTML = "[subscription.mail.body.html]";
   private static final String TPLTAG_FOOTER_HTML = "[subscription.mail.footer.html]";

   private static final String TPLTAG_OBJECT_PROPS = "[subscription.obj.props]";
   private static final String TPLTAG_PARENT_PROPS = "[subscription.parent.props]";

   /**
    * The section stays set from one parse call to the next, so lines before any tag land in BODY.
    */
   private int mode = BODY; //default to plain text;
   /**
    * Nine slots for indexes 0 to 8; starting as empty strings lets addLines append and lets
    * splitTokens run on sections the file never mentions.
    */
   private String[] tparts = {"", "", "", "", "", "", "", "", ""}; //default messages
   /**
    * The constructor fills only the eight section slots; slot 7 stays null, and getTknPart answers
    * it with an empty array.
    */
   private String[][] tknParts = new String[tparts.length][];
   /**
    * objectProps maps each name to itself, parentProps maps "parent."+name to name, and others
    * maps parameter names to values.
    */
   private HashMap objectProps = new HashMap();
   private HashMap parentProps = new HashMap();
   private HashMap others = new HashMap();

   private boolean initSuccess = false;
   private static DSLogger _dscLog = SubscriptionSvc.getLogger();
   private static char _NL = '\n';

   //return prop key mapping
   public Map getPramas(int mode) {
      // Returns the live internal maps, so a caller's changes alter this template; any other mode
      // gets a fresh empty map, and writes to it are lost.
      switch (mode) {
         case PROPS:
            return objectProps;
         case PARENT_PROPS:
            return parentProps;
	 case OTHERS:
	    return others;
         default:
            if (_dscLog.isTraceEnabled()) {
               _dscLog.trace("getPramas() invalid mode - " + mode);
            }
            return new HashMap();
      }
   }

   //tfn is the template file name, in the messages directory
   public TemplateInformation(String tfn, SubscriptionUtils utils) {
      _tplFn = tfn;
      _utils = utils;
      // A failed read does not stop construction: lines parsed before the error are kept and
      // untouched sections stay empty strings.
      if (readTemplate(tfn)) {
         initSuccess = true;
      }

      // Must run after readTemplate, since it splits the finished tparts text.
      tknParts[SUBJECT] = splitTokens(SUBJECT);
      tknParts[HEADER] = splitTokens(HEADER);
      tknParts[BODY] = splitTokens(BODY);
      tknParts[FOOTER] = splitTokens(FOOTER);
      tknParts[MISC] = splitTokens(MISC);
      tknParts[HTML_HEADER] = splitTokens(HTML_HEADER);
      tknParts[HTML_BODY] = splitTokens(HTML_BODY);
      tknParts[HTML_FOOTER] = splitTokens(HTML_FOOTER);
      // list and listProps also require trace, so both levels must be on to see the dump.
      if (_dscLog.isDebugEnabled()) {
         list();
         listProps();
      }     
   }

   //break tparts into array of token strings, include delimiters
   private String[] splitTokens(int mode) {
      _dscLog.debug("splitTokens() split tparts[" + mode+"]...");
      // Braces are returned as tokens: "Dear {name}," becomes ["Dear ", "{", "name", "}", ","]; an
      // empty section gives a zero-length array.
      StringTokenizer tkns = new StringTokenizer(tparts[mode], "{}", true);
      String[] elms = new String[tkns.countTokens()];
      int i=0;
      while (tkns.hasMoreTokens()) {
         elms[i] = tkns.nextToken();
         i++;
      }
      _dscLog.debug("splitTokens() ....done split tparts[" + mode+"].sz="+elms.length);
      return elms;
   }

   //read template and parse, return true if success
   public boolean readTemplate(String _fn) {
      boolean success = false;
      String fn = _tplBase + File.separator + _fn;
      String ln = null;
      BufferedReader br = null;
      int mode = BODY;

      _dscLog.debug("readTemplate() read template file=" + fn);
      try {
         // InputStreamReader without a charset decodes with the platform default encoding.
         br = new java.io.BufferedReader(
                               new java.io.InputStreamReader(
                               new java.io.FileInputStream(fn)));
         while ((ln = br.readLine()) != null) {
            // Trimming drops indentation and turns whitespace-only lines into blanks, which parse
            // skips.
            mode = parse(ln.trim());
         }
         success = true;
         _dscLog.debug("readTemplate() done with template file="+fn);
      } catch (IOException iexp) {
         // The failure is stored on SubscriptionUtils and logged at trace only; the method then
         // returns false.
         _utils.setLastException(iexp);
         _dscLog.trace("readTemplate() **ERROR** read " + fn + ", fail on IO, caught " + iexp.toString());
      } catch (Exception exp) {
         _utils.setLastException(exp);
         _dscLog.trace("readTemplate() **ERROR** read " + fn + ", caught " + exp.toString());
      } finally {
         try {
            if (br != null) {
               br.close();
            }
            // Keeps text slots 0 to 8 non-null before splitTokens uses them; errors while closing
            // are swallowed.
            for (int i=BODY; i<=MISC; i++) {
                if (tparts[i] == null) {
                   tparts[i]="";
                }
            }
         } catch (Exception exp) {
            ;
         }
      }
      return success;
   }

   //set mode, and return mode
   private int parse(String ln) {
      // Blank lines and lines starting with # are dropped in every section, so template text
      // cannot hold an empty line.
      if (ln.length() == 0 || ln.startsWith("#")) {
         ; //do nothing
      } else if (ln.startsWith(TPLTAG_BODY)) {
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
      return mode;
   }

   public void addLines(int mode, String ln) {
      switch (mode) {
         case BODY:
         case HTML_BODY:
         case SUBJECT:
         case HEADER:
         case FOOTER:
         case HTML_HEADER:
         case HTML_FOOTER:
         case MISC:
            if (_dscLog.isDebugEnabled()) {
               _dscLog.debug("parse(" + mode + ") ****line=" + ln);
            }
            // A newline goes only between lines: "Hi" then "there" gives "Hi\nthere", with no
            // leading newline.
            if (this.tparts[mode] != null && this.tparts[mode].length() != 0) {
                  tparts[mode] += _NL + ln;
            } else {
                  tparts[mode] = ln;
            }
            break;
         case OTHERS:
            if (_dscLog.isDebugEnabled()) {
                  _dscLog.debug("parse(" + mode + ") ****others=" + ln);
            }
	    addOthers(ln);
	    break;
	 case PROPS:
         case PARENT_PROPS:
            if (_dscLog.isDebugEnabled()) {
            _dscLog.debug("parse(" + mode + ") ****props=" + ln);
            }
            addProps(mode,ln);
            break;
         default: //error
            ;
      }
   }

   private void addProps(int mode, String ln) {
      // One line may list several names, split on spaces, commas, semicolons or other whitespace:
      // "title, owner" in the parent section yields parent.title=title and parent.owner=owner.
      StringTokenizer tkns = new StringTokenizer(ln, " ,;\t\n\r\f");
      while (tkns.hasMoreTokens()) {
            String k = tkns.nextToken();
            switch (mode) {
               case PROPS:
                  _dscLog.debug("addProps(PROPS) prop=" + k);
                  objectProps.put(k,k);
                  break;
               case PARENT_PROPS:
                  _dscLog.debug("addProps(PARENT_PROPS) prop=" + k);
                  parentProps.put("parent." + k, k);
                  break;
               default: //error
                  _dscLog.trace("addProps() **WARN** invalid mode=" +mode+", line="+ln);
            }
      }
   }

   private void addOthers(String ln) {
      // Repeated "=" collapse and empty pieces vanish, so exactly two pieces are needed: "a==b" is
      // stored as a=b, while "a=b=c", "=b" and "a=" are rejected. Spaces are kept: "a = b" stores
      // "a " with " b".
      StringTokenizer tkns = new StringTokenizer(ln, "=");
      if (tkns.hasMoreTokens() && tkns.countTokens() == 2) {
	 String prop = tkns.nextToken();
	 String val = tkns.nextToken();
	 Object old = null;
	 // A repeated name keeps the later value; the earlier one is only reported at trace.
	 old = others.put(prop, val);
	 if (old != null && _dscLog.isTraceEnabled()) {
	    _dscLog.trace("addOthers() **WARN** duplicated defined named param " + prop + ", new=" + val + ", old="+(String)old);
	 }
      } else {
        _dscLog.trace("addOthers() **WARN** invalid line="+ln);
      }
   }

   public void list() {
     // Checked at trace but written at warn level.
     if (_dscLog.isTraceEnabled()) { // trace this for .warn!!
         _dscLog.warn("\tsubject="+tparts[SUBJECT] +
	              "\n\t header="+tparts[HEADER] +
	              "\n\t body="+tparts[BODY] +
	              "\n\t footer="+tparts[FOOTER] +
	              "\n\t html_header="+tparts[HTML_HEADER] +
	              "\n\t html_body="+tparts[HTML_BODY] +
	              "\n\t html_footer="+tparts[HTML_FOOTER] +
	              "\n\t misc="+tparts[MISC]
	     );
      }
    }

   public void listProps() {
      if (_dscLog.isTraceEnabled()) { // trace this for .warn
         _dscLog.warn("Template-" + _tplFn + " params:" +
	      "\n\t object props=[" + map2String(objectProps) + "]"+
	      "\n\t parent props=[" + map2String(parentProps) + "]"+
	      "\n\t others params=[" + map2String(others) + "]" );
      }
   }

   /**
    * Yields "k1=v1, k2=v2" in HashMap order, which is unspecified; an empty map gives "".
    */
   private String map2String(Map m) {
      String rtn = "";
      if (!m.isEmpty()) {
        Iterator it = m.entrySet().iterator();
	while (it.hasNext()) {
	   Map.Entry ent = (Map.Entry)it.next();
	   rtn += (rtn.length() == 0? "" : ", ") + (String) ent.getKey() + "=" + (String)ent.getValue();
	}
      }
      return rtn;
   }

    public String array2String(String[] s) {
	String rtn = "";
    	for (int i=0;i<s.length; i++) {
	   // The separator depends on whether output so far is empty, so ["", "a"] gives "a".
	   rtn += (rtn.length() == 0? "" : ", ") + s[i];
        }
	return rtn;
    }

   /**
    * mode must be 0 to 8; the map constants 17 to 19 throw ArrayIndexOutOfBoundsException before
    * the null check.
    */
   public String getTplPart(int mode) {
      if (tparts[mode] == null) {
         _dscLog.debug("getTplPart(tpl) not initialized. ignore it. mode=" + mode);
	 return "";
      }
      return tparts[mode];
   }

   /**
    * Same index range as getTplPart; the stored array itself is returned, not a copy.
    */
   public String[] getTknPart(int mode) {
      if (tknParts[mode] == null) {
         _dscLog.debug("getTknPart(tkn) not initialized. ignore it. mode=" + mode);
	 return new String[0];
      }
      return tknParts[mode];
   }
   public boolean isInitSuccess() { return initSuccess; }

}
