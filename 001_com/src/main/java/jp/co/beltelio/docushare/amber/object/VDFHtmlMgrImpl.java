/*
 * Builds HTML fragments and text transforms for page templates, and reads each call's arguments
 * from a map under fixed keys such as "astring", "name" and "value". invoke handles "boolean"
 * itself by calling booleanField; every other name, and a "boolean" call whose booleanField
 * throws, goes to the base class. The static htmlTitle and htmlFormBooleanRaw are joined by
 * htmlFormBoolean into one table row. escape scans its input with a small state machine and keeps
 * only allowed tags, checked either through the config or through a static set built once and
 * shared by every instance. The date and month labels and the format listings format dates for the
 * session locale, with plain "th" widened to Thai-Thailand.
 */
package jp.co.beltelio.docushare.amber.object;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.amber.util.AmberUtility;
import com.cymelia.docushare.amber.util.GenericUtil;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.property.DSPropDesc;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.VDFInvalidArgumentException;
import jp.co.beltelio.docushare.amber.VDFSession;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;

public class VDFHtmlMgrImpl extends VDFBaseProxyObject implements VDFHtmlMgr
{
    /**
     * One logger for all instances, used by invoke, the date label debug output and begin_form.
     */
    private static DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    /**
     * The config is taken once from the ConfigManager singleton, and underscore_escape and escape
     * read it later.
     */
    public VDFHtmlMgrImpl(VDFSession session, DSHandle handle)
    {
        super(session);
        this.handle = handle;
        config = ConfigManager.getInstance().getDSConfig();
    }
    
    /**
     * When booleanField fails, the exception is logged and printed but not rethrown, so control
     * reaches super.invoke with the same name and arguments.
     */
    public Object invoke(String name, Map argsmap)
        throws DSWebException, DSException
    {
      if (name.equals("boolean")) {
        try {
          return booleanField( argsmap );
        }
        catch(Exception e) {
          mLogger.error("VDFHtmlMgrImpl.invoke: Got this exception: " + e.getClass().getName()
                 + " with this message: " + e.getMessage());
          e.printStackTrace();
        }
      }
      return super.invoke(name, argsmap);
    }
    
    /**
     * Missing arguments get defaults: title becomes name + "_Label", value "false", and the labels
     * "Yes" and "No". The value is taken through toString, so a Boolean object works as well as a
     * String. For example, only name "flag" gives a row titled "flag_Label" with the false radio
     * checked. Help and required are always off here, so the command base is passed on but
     * htmlTitle does not use it.
     */
    public String booleanField(Map args) throws DSWebException, VDFInvalidArgumentException
    {
      String name = (String) args.get("name");
      if (name == null) {
        throw new VDFInvalidArgumentException("bolean", "name");
      }
      String title = (String) args.get("title");
      if (title == null)
        title = name + "_Label";
      String value = "false";
      if (args.get("value") != null) {
        value = args.get("value").toString();
      }
      String trueLabel = (String) args.get("true_label");
      if (trueLabel == null) {
        trueLabel = "Yes";
      }
      String falseLabel = (String) args.get("false_label");
      if (falseLabel == null) {
        falseLabel = "No";
      }
      return htmlFormBoolean(session.getCommandBase(), title, name, value, trueLabel,
                           falseLabel, false, false);
    }
    
  
    /**
     * Each character in the configured file escape set becomes '_'. If that set held '/' and ':',
     * "a/b:c" would become "a_b_c".
     */
    public String underscore_escape(Map args) throws DSWebException
    {
      String astring = (String) args.get("astring");
      if(astring == null)
        throw new VDFInvalidArgumentException("astring", (Object) astring);
      
      // A null input has already thrown above, so the config lookup only runs for real input.
      String escStr = config.getFileEscapeChars();
      char[] escChar = escStr.toCharArray();

      for(int i = 0; i < escChar.length;i++)
        astring = astring.replace(escChar[i],'_');

      return astring;
    }
    
    /**
     * The three optional overrides are read from the map and passed on as null when absent. The
     * buffer is sized to the input length as a starting capacity.
     */
    public String url_escape(Map args) throws DSWebException
    {
        String astring = Utils.getStringArg(args, "astring");
        StringBuffer sb = new StringBuffer(astring.length());
        Utils.append_or_escape_url(sb, astring,
                             (String) args.get("slashEscape"), (String) args.get("spaceEscape"), (String) args.get("otherEscape"));   
        return sb.toString();
    }

    public String js_escape(Map args)
        throws DSWebException
    {
        String astring = Utils.getStringArg(args, "astring");
        StringBuffer sb = new StringBuffer(astring.length());
        Utils.html_to_js_escape(sb, astring);
        return sb.toString();
    }

    /**
     * A null argument throws, and an empty string returns at once without the utility call. Values
     * that are not Strings are converted with toString first.
     */
    public String untagify(Map args) throws DSWebException
    {
       Object value = args.get("astring");
        if (value == null) {
            throw new VDFInvalidArgumentException("astring", value);
        }
        if (value.equals("")) {
            return "";
        }
        return AmberUtility.untagify(value.toString());
    }
    
    /**
     * Three states drive the scan: 0 is plain content, 1 is inside an allowed tag, and 2 is inside
     * a double-quoted attribute value. On '<' the element name is read ahead and then unread, so
     * its characters are still copied normally. Allowed tags keep '<' and disallowed ones get
     * "&lt;". If b is allowed, "<b>x</b><i>" becomes "<b>x</b>&lt;i>". With no type the config
     * decides which tags are allowed; with any non-null type the static configured set decides,
     * compared case-insensitively.
     */
    public String escape(Map args) throws DSWebException, DSException
    {
        String astring = (String)args.get("astring");
        String type = (String)args.get("type");
        // The set is static and filled only on the first call with a non-null type. Every instance
        // reuses it after that, so later config changes to that key are not seen while the class
        // stays loaded.
        if(type != null && safeElementSet == null)
        {
            safeElementSet = new HashSet();
            String safeElements[] = (String[])config.get("docushare.amber.html_safe_snippet_elements", session.getDSSession());
            safeElementSet.clear();
            for(int i = 0; i < safeElements.length; i++)
                safeElementSet.add(safeElements[i].toLowerCase());

        }
        // The null check comes after the set is built, so a null input with a type still fills the
        // set before it throws.
        if (astring == null)
            throw new VDFInvalidArgumentException("astring", (Object) astring);
        StringReader reader = new StringReader(astring);
        StringBuffer buffer = new StringBuffer(astring.length());
        int status = 0;
        try
        {
            do
            {
                int ic = reader.read();
                if(ic < 0)
                    break;
                char c = (char)ic;
                switch(status)
                {
                default:
                    buffer.append(c);
                    break;

                case 0: // content
                    if(c == '<')
                    {
                        // The mark lets reset return to just after '<' once getElementName has
                        // read ahead. A StringReader has no real read-ahead limit, so the largest
                        // int is only a formality.
                        reader.mark(0x7fffffff);
                        String elementName = getElementName(reader);
                        if(type == null)
                        {
                            if(config.isSafeElement(elementName))
                            {
                                buffer.append('<');
                                status = 1;
                            } else
                            {
                                // An escaped '<' leaves the state at content, so the rest of that
                                // tag, including quotes and '>', is copied as plain text.
                                buffer.append("&lt;");
                            }
                        } else
                        if(safeElementSet.contains(elementName.toLowerCase()))
                        {
                            buffer.append('<');
                            status = 1;
                        } else
                        {
                            buffer.append("&lt;");
                        }
                        // Rewinds to the character after '<', so the name is copied again in the
                        // next state instead of being lost.
                        reader.reset();
                        break;
                    } else
                    {
                        buffer.append(c);
                    }
                    break;

                case 1: // inside a tag
                    // A '"' enters the quoted state and '>' returns to content; a '>' inside
                    // quotes is copied without closing the tag. Single quotes are not tracked.
                    if(c == '"')
                        status = 2;
                    if(c == '>')
                        status = 0;
                    buffer.append(c);
                    break;

                case 2: // inside a quoted attribute value
                    if(c == '"')
                        status = 1;
                    buffer.append(c);
                    break;
                }
            } while(true);
        }
        catch(IOException e)
        {
            throw new DSWebSystemException(e.getMessage(), e);
        }
        return buffer.toString();
    }
    
    /**
     * Reads until whitespace, '>' or the end of input. A leading '/' is dropped so closing tags
     * look up the same name: "/div class" gives "div". It returns "" when '<' is followed by
     * whitespace, '>' or nothing. Only a leading slash is removed, so "br/>" gives "br/".
     */
    private static String getElementName(Reader reader)
        throws IOException
    {
        int ic = reader.read();
        if(ic < 0)
            return "";
        char c = (char)ic;
        if(isWhiteSpace(c) || c == '>')
            return "";
        StringBuffer buffer = new StringBuffer();
        if(c != '/')
            buffer.append(c);
        do
        {
            ic = reader.read();
            if(ic < 0)
                break;
            c = (char)ic;
            if(isWhiteSpace(c) || c == '>')
                break;
            buffer.append(c);
        } while(true);
        return buffer.toString();
    }

     /**
      * Space, tab, form feed, line feed and carriage return count as whitespace; other Unicode
      * spaces do not.
      */
     private static boolean isWhiteSpace(char c)
    {
        return c == ' ' || c == '\t' || c == '\f' || c == '\n' || c == '\r';
    }
    
    /**
     * Drops everything from '<' to the next '>', and drops every single and double quote even
     * outside tags. Nesting is not counted, so "a<b<c>d" gives "ad", and an unclosed '<' drops the
     * rest of the text. A null astring throws NullPointerException when toCharArray is called.
     */
    public String strip_tag(Map args) 
    {
        String astring = (String)args.get("astring");
        String trim = (String)args.get("trim");
        StringBuffer stripBuf = new StringBuffer();
        char[] achar = astring.toCharArray();
        boolean skipping = false;
        for(int i = 0; i < achar.length; i++)
            if(achar[i] == '<')
                skipping = true;
            else if(achar[i] == '>')
                skipping = false;
            else if(!skipping && achar[i] != '"' && achar[i] != '\'')
                stripBuf.append(achar[i]);
    
        // Truncation only happens for a non-negative number smaller than the stripped length. Text
        // that is not a number becomes -1, which leaves the result unchanged. "<p>Hello</p>" with
        // trim "3" gives "Hel".
        if(trim != null) //truncate
        {
        	int trimInt = -1;
        	try
        	{
        		trimInt = Integer.parseInt(trim);
        	}
        	catch(java.lang.NumberFormatException e)
        	{
        		trimInt=-1;
        	}
        	if(stripBuf.length()>trimInt && trimInt >= 0)
        		stripBuf.setLength(trimInt);
        }
    return stripBuf.toString();
                 
    }

    public String toExternalForm()
    {
        return "[HTML manager object]";
    }

    /**
     * Builds a right-aligned cell with the bold title followed by ": ". With help on, the title is
     * wrapped in a link to cmdBase + "PropHelp/" + name, so cmdBase "/cmd/" and name "title" give
     * href "/cmd/PropHelp/title". The required note goes after the title in either case. Title and
     * name are inserted as given.
     */
    public static String
    htmlTitle(String cmdBase, String title, String name, 
              boolean insertHelp, boolean isRequired) 
    {
      StringBuffer buf = new StringBuffer();

      buf.append("<td align=\"right\">");
      if (insertHelp) {
        buf.append("<b><a href=\"");
        buf.append(cmdBase);
        buf.append("PropHelp/");
        buf.append(name);
        buf.append("\">");
        
        buf.append(title);
        buf.append(": </a></b>");
      } else {
        buf.append("<b>");
        buf.append(title);
        buf.append(": </b>");
      }
      if (isRequired) {
        buf.append("<br /><font size='-1'>(required)</font>");
      }
      buf.append("</td>");
      return buf.toString();
    }
      
    /**
     * Boolean.valueOf checks the true radio only for "true" in any letter case. Null, "yes" and
     * "1" all check the false radio. Both inputs share the name, so the browser allows only one to
     * be selected. Null labels fall back to "Yes" and "No".
     */
    public static String
        htmlFormBooleanRaw(String name, String valStr, String trueLabel, 
                           String falseLabel)
        throws VDFInvalidArgumentException 
    {
      if (name == null) {
        throw new VDFInvalidArgumentException("html_edit_value_raw", "name");
      }
      boolean value= Boolean.valueOf(valStr).booleanValue();
      StringBuffer buf = new StringBuffer();

      buf.append("<input type=\"radio\" name=\"");
      buf.append(name);
      buf.append("\" value=\"true\"");
      if (value) {
        buf.append(" checked=\"checked\"/>");
      } else {
        buf.append("/>");
      }
      buf.append("<label for=\"");
      buf.append(name);
      buf.append("\" id=\"");
      buf.append(name);
      buf.append("\">");
      if (trueLabel != null)
        buf.append(trueLabel);
      else
        buf.append("Yes");
      buf.append("</label>");
      buf.append("<input type=\"radio\" name=\"");
      buf.append(name);
      buf.append("\" value=\"false\"");
      if (value) {
        buf.append("/>");
      } else {
        buf.append(" checked=\"checked\"/>");
      }
      buf.append("<label for=\"");
      buf.append(name);
      buf.append("\" id=\"");
      buf.append(name);
      buf.append("\">");
      if (falseLabel != null)
        buf.append(falseLabel);
      else
        buf.append("No");
      buf.append("</label>");
      return buf.toString();
    }
      
    /**
     * Puts the title cell and the radio pair into one table row, passing the value string to
     * htmlFormBooleanRaw unchanged.
     */
    public static String
    htmlFormBoolean(String cmdBase, String title, String name, String value, 
                    String trueLabel, String falseLabel, 
                    boolean insertHelp, boolean isRequired) 
        throws VDFInvalidArgumentException 
    {
        return "<TR>" + htmlTitle(cmdBase, title, name, insertHelp, isRequired) 
            + "<TD>" +  
            htmlFormBooleanRaw(name, value, trueLabel, falseLabel) 
            + "</TD></TR>";
    }

    /**
     * Only a String[] argument is handled; null or any other type returns "". Each element goes
     * through escape_cdata using one reused map, and the parts are joined with ", ". For example
     * {"a<b", "c"} gives "a&#60;b, c". A null element makes escape_cdata throw.
     */
    public String escape_multivalued_cdata(Map args) throws DSWebException 
    {
        Map theMap = new HashMap();
        Object obj = args.get("astring"); 
        StringBuffer buf = new StringBuffer();
        
        if ( obj != null && 
             (obj instanceof String[])) {

          for (int i=0; i < ((String[]) obj).length; i++) {

            String astring = ((String[]) obj)[i];
            theMap.put("astring", (Object) astring);
            buf.append( escape_cdata( theMap ));

            if (i+1 < ((String[]) obj).length) {
              buf.append(", ");
            }
          }

        }
        
        return buf.toString();
    }


    /**
     * Replaces the five characters < > & " ' with numeric character references and copies all
     * others unchanged. For example, 'x' & "y" becomes &#39;x&#39; &#38; &#34;y&#34;.
     */
    public String escape_cdata(Map args) throws DSWebException
    {
        String astring = (String)args.get("astring");
        if (astring == null)
            throw new VDFInvalidArgumentException("astring", (Object) astring);
        char[] chars = astring.toCharArray();
        StringBuffer buffer = new StringBuffer(astring.length());
        int n = chars.length;
        for (int i = 0; i < n; i++) {
            if (chars[i] == '<') {
                buffer.append("&#60;");
            } else if ((chars[i] == '>' )) {
                buffer.append("&#62;");
            } else if (chars[i] == '&') {
                buffer.append("&#38;");
            } else if (chars[i] == '"') {
                buffer.append("&#34;");
            } else if (chars[i] == '\'') {
                buffer.append("&#39;");
            } else {
                buffer.append(chars[i]);
            }
        }
        return buffer.toString();
    }

    /**
     * The pattern must match the whole string. Dot-all lets it span newlines, and case is ignored.
     * It needs p, br or div right after '<' and followed by whitespace or '>'. "<P>" and "<br >"
     * match; "<br/>" and "<pre>" do not.
     */
    Pattern html_block_pattern = Pattern.compile(
        ".*<((p)|(br)|(div))((\\s+)|(>)).*", 
        Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    public String replace_br(Map args) throws DSWebException
    {
        String astring = (String)args.get("astring");
        if (astring == null)
            throw new VDFInvalidArgumentException("astring", (Object) astring);
        // leave text that already contains block markup untouched
        String careful = (String)args.get("careful");
        // Careful mode is on only when the value is exactly "true".
        if ("true".equals(careful) &&
            html_block_pattern.matcher(astring).matches()) {
          return astring;
        }
        String strict = (String)args.get("strict");
        // Strict mode changes nothing unless the text holds two newlines in a row. When it does,
        // every run of one or more newlines becomes a single "<br />", so "a\nb\n\nc" gives "a<br
        // />b<br />c". "a\nb" comes back unchanged, and so does "\r\n\r\n" text, because it never
        // has two adjacent line feeds.
        if ("true".equals(strict)) {
          StringBuilder buffer = new StringBuilder(astring.length());
          if (astring.indexOf("\n\n") == -1) {
            return astring; 
          } else {
            return astring.replaceAll("\n+", "<br />");
          }
        }
        else {
          // The default mode turns each line feed into its own "<br />" and keeps carriage
          // returns, so "a\n\nb" gives "a<br /><br />b".
          StringBuilder buffer = new StringBuilder(astring.length());
          char[] chars = astring.toCharArray();
          int n = chars.length;
          for(int i = 0; i < n; i++)
          {
            if(chars[i] == '\n')
              buffer.append("<br />");
            else
              buffer.append(chars[i]);
          }
          return buffer.toString();
        }
    }
    
    /**
     * The start tag is left open, so attribute output and end_attributes can follow before the
     * content and end_element. A missing name gives "<null" through string concatenation.
     */
    public String begin_element(Map args) throws DSWebException
    {
        String name = (String) args.get("name");
        return "<" + name;
    }

    public String end_element(Map args) throws DSWebException
    {
        String name = (String) args.get("name");
        return "</" + name + ">";
    }

  
  public String end_attributes() throws DSWebException {
    return ">";
  }

    /**
     * Every map entry becomes " key=value" with no quotes, in the map's key iteration order. A
     * value that is not a String throws ClassCastException at the cast.
     */
    public String element_attributes(Map args) throws DSWebException
    {
        StringBuffer sb = new StringBuffer();
        for(Iterator it = args.keySet().iterator(); it.hasNext();)
        {
            String name = (String)it.next();
            Object value = (String)args.get(name);
            sb.append(" ");
            sb.append(name);
            sb.append("=");
            sb.append(value);
        }

        return sb.toString();
    }              

    /**
     * Both arguments are fetched through Utils.getStringArg. The value is put between double
     * quotes as given.
     */
    public String element_attribute(Map args) throws DSWebException
    {
        StringBuffer sb = new StringBuffer();
        String name = Utils.getStringArg(args, "name");
        String value = Utils.getStringArg(args, "value");
        sb.append(" ");
        sb.append(name);
        sb.append("=\"");
        sb.append(value);
        sb.append("\"");
        return sb.toString();
    }
    
    
    /**
     * All three arguments must be present, and non-numeric text throws NumberFormatException. The
     * month is shifted to the calendar's 0-based form, so "1" means January. The calendar is
     * lenient, so day "32" of month "1" rolls over to the first of February.
     */
    public String day_label(Map args) throws DSWebException, DSException
    {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Here's day arg: " + args.get("day"));
            mLogger.debug("Here's month arg: " + args.get("month"));
            mLogger.debug("Here's day year: " + args.get("year"));
        }
       if (args.get("day") == null)
            throw new VDFInvalidArgumentException("day", null);
        if (args.get("month") == null)
            throw new VDFInvalidArgumentException("month", null);
        if (args.get("year") == null)
            throw new VDFInvalidArgumentException("year", null);
        int day = Integer.parseInt((String) args.get("day"));
        int month = Integer.parseInt((String) args.get("month")) - 1;   // months arrive 1-based, the calendar is 0-based
        int year = Integer.parseInt((String) args.get("year"));
        
        GregorianCalendar cal = new GregorianCalendar(year, month, day);
        Date date = cal.getTime();
        DateFormat dateFormat = null;

        Locale locale = session.getLocale();
        String format = GenericUtil.getDateTimeStringFormat("date_full", locale);
        // A null, empty or "date"-prefixed lookup result falls back to the locale's FULL date
        // style. Otherwise the lookup result is used as a SimpleDateFormat pattern. The null test
        // comes first, so the later calls never see null.
        if (format == null || format.startsWith("date") || format.length() == 0)
            dateFormat = DateFormat.getDateInstance(DateFormat.FULL, (locale.toString() .equalsIgnoreCase("th")) ? new Locale("th", "TH") : locale);
        if (dateFormat == null)
                dateFormat = new SimpleDateFormat(format, (locale.toString() .equalsIgnoreCase("th")) ? new Locale("th", "TH") : locale);
        return dateFormat.format(date);
    }
    
    /**
     * Formats the first day of the given month with the "date_month_year_long" pattern, using the
     * same fallback and Thai locale rule as day_label.
     */
    public String month_label(Map args) throws DSWebException, DSException
    {
        if (mLogger.isDebugEnabled()) {
            mLogger.debug("Here's month arg: " + args.get("month"));
            mLogger.debug("Here's day year: " + args.get("year"));
        }
       if (args.get("month") == null)
            throw new VDFInvalidArgumentException("month", null);
        if (args.get("year") == null)
            throw new VDFInvalidArgumentException("year", null);
        int month = Integer.parseInt((String) args.get("month")) - 1;   // months arrive 1-based, the calendar is 0-based
        int year = Integer.parseInt((String) args.get("year"));
        
        GregorianCalendar cal = new GregorianCalendar(year, month, 1);
        Date date = cal.getTime();
        DateFormat dateFormat = null;

        Locale locale = session.getLocale();
        String format = GenericUtil.getDateTimeStringFormat("date_month_year_long", locale);
        if (format == null || format.startsWith("date") || format.length() == 0)
            dateFormat = DateFormat.getDateInstance(DateFormat.FULL, (locale.toString().equalsIgnoreCase("th")) ? new Locale("th", "TH") : locale);
        if (dateFormat == null)
                dateFormat = new SimpleDateFormat(format, (locale.toString().equalsIgnoreCase("th")) ? new Locale("th", "TH") : locale);
        return dateFormat.format(date);
    }
    
    /**
     * Joins a SecureRandom long in base 36, which may start with '-', and the current epoch
     * milliseconds in base 36, with no separator between them.
     */
    public String login_token() throws DSWebException
    {
        return Long.toString(random.nextLong(), 36) + Long.toString(System.currentTimeMillis(), 36);
    }
    
    /**
     * Builds a form start tag posting to command base + action, plus "/" + handle when one is
     * given, so action "Edit" and handle "h" post to "Edit/h". The required and exclude_props
     * arguments feed the ValidateForm call written in onsubmit when JavaScript and validation are
     * both on.
     */
    public String begin_form(Map args) throws DSWebException
    {
        String action = (String)args.get("action");
        if(action == null)
            throw new VDFInvalidArgumentException("begin_form", "action");
        String handleString = (String)args.get("handle");
        String classname = (String)args.get("classname");
        String required = (String)args.get("required");
        String encoding = (String)args.get("encoding");
        String validate = (String)args.get("validate");
        String exclude_props = (String)args.get("exclude_props");
        String name = (String)args.get("name");
        String id = (String)args.get("id");
        String onsubmit = (String)args.get("onsubmit");
        String requiredString = (String)args.get("required");
        List requiredProps = new ArrayList();
        HashSet excludeSet = new HashSet();
              
        // The excluded property names are split on '+' and trimmed, and only take effect in the
        // "all" branch.
        if(exclude_props != null) {
          StringTokenizer st = new StringTokenizer(exclude_props, "+");                    
          while (st.hasMoreTokens()) {
            String curr=st.nextToken();
            excludeSet.add(curr.trim());
          }
        }

        // With "all" and a class name, each required property that is not excluded adds two
        // entries: its name and then a label. The label comes from the class, else from MessageDB,
        // else is the name again. An exception outside that inner fallback ends the loop silently
        // and keeps what was gathered. "all" without a class name adds nothing. Any other value is
        // split on '+': "title+author" gives 'title', 'author', with no labels.
        if(requiredString != null)
        {
            if(requiredString.equalsIgnoreCase("all"))
            {
                if(classname != null)
                {
                    try {
                        DSSession dssession = session.getDSSession();
                        DSClass dsclass = dssession.getDSClass(classname);
                        DSPropDesc props[] = dsclass.getPropDescs();
                        Locale locale = dssession.getLocale();
                        for(int i = 0; i < props.length; i++)
                            if(!excludeSet.contains(props[i].getName()) &&
                               ( props[i].isRequired())) {
                                requiredProps.add(props[i].getName());
                                try 
                                {
                                    requiredProps.add(dsclass.getPropLabel(props[i].getFullName(), locale));
                                }
                                catch(Exception e)
                                {
                                    try
                                    {
                                        requiredProps.add(MessageDB.get(props[i].getName(), dssession.getLocale()));
                                    }
                                    catch(Exception ee)
                                    {
                                        requiredProps.add(props[i].getName());
                                    }
                                }
                            }
                      }
                      catch(Exception e) {}
                  }
              }
              else
              {
                  StringTokenizer st = new StringTokenizer(requiredString, "+");
                  while(st.hasMoreTokens())
                  {
                      String curr=st.nextToken();
                      requiredProps.add(curr.trim());
                  }
              }
          }
        StringBuffer buf = new StringBuffer();
        buf.append("<form action=\"");
        buf.append(session.getCommandBase());
        buf.append(action);

        // The literal "None" is logged with a stack trace for diagnosis but still appended as the
        // handle.
        if ("None".equalsIgnoreCase(handleString)) {
            mLogger.info("Tell us that someone passed in none to VDFHtmlMgrImpl", new Throwable("Here"));
        }
        if (handleString != null && !("".equals(handleString))) {
            buf.append("/");
            buf.append(handleString);
        }
        buf.append("\" method=\"post\"");
        // The value "file" maps to multipart/form-data, and any other value is used as the enctype
        // directly.
        if (encoding != null) {
            buf.append(" enctype=\"");  
            if (encoding.equals("file")){
                buf.append("multipart/form-data");
            }else{
                buf.append(encoding);
            }
            buf.append("\"");
        }
        // After the default, name is never null, so the name attribute is always written.
        // mFormName receives "UNKNOWN" when no name was given.
        if(name == null)
            name = "UNKNOWN";
        mFormName = name;
        if(name != null){
            buf.append(" name=\"");
            buf.append(name);
            buf.append("\"");
        }
        if(id != null){
            buf.append(" id=\"");
            buf.append(id);    
            buf.append("\"");
        }
        
        // Only sessions with JavaScript enabled get an onsubmit. With validate "1" or "on" and
        // required "title", it becomes: if (ValidateForm(this, 'title') == false) { return false;
        // } else { showSpan('applyButton'); return (true) }. A caller onsubmit takes the place of
        // return (true). Without validation, a caller onsubmit is written as given.
        if(getSession().isEnableJavascript())
        {
            if (validate != null && (validate.equals("1") || 
                                   (validate.equalsIgnoreCase("on")))) {
            buf.append(" onsubmit=\"if (ValidateForm(this");
            for(int i = 0; i < requiredProps.size(); i++)
            {
                buf.append(", '");                        
                buf.append(requiredProps.get(i));
                buf.append("'");
            }
            buf.append(") == false) { return false; } else { showSpan('applyButton'); ");
            buf.append(onsubmit != null? onsubmit:"return (true)");
            buf.append(" }\"");
            } else if (onsubmit != null) {
            buf.append(" onsubmit=\"");
            buf.append(onsubmit);
            buf.append("\"");
            }
        }
        buf.append(">");
        return buf.toString();      
    }

    public String end_form()
    {
        return "</form>";
    }
    
    public String html_help_link(Map args) throws DSException, VDFInvalidArgumentException, DSWebException
    {
        return html_help_link(Utils.getStringArg(args, "name"), (String)args.get("label"), getSession());
    }

    /**
     * A missing label is read from the message fullName + "_label". For names starting with
     * "RMObject", the link ends with the URL-encoded label plus "_rm_", falling back to the raw
     * name if encoding throws. Other names are URL-encoded whole. Java always supports UTF-8, so
     * the RuntimeException branch cannot be reached in normal use.
     */
    public static String html_help_link(String fullName, String label, VDFSession vdfSession)
         throws DSException, DSWebException
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
         StringBuffer buf = new StringBuffer();
        Locale locale = vdfSession.getLocale();
        if(label == null)
            label = config.getMessage(fullName + "_label", locale);
        
        buf.append("<label><a class='fieldname labelHelpLink' ");
        buf.append("title=\"");
        buf.append(config.getMessage("vdf_tag_help", locale));
        buf.append("\" ");
        buf.append("href=\"");
        buf.append(vdfSession.getCommandBase());
        buf.append("PropHelp/");
        if(fullName.startsWith("RMObject")) {
         try {
          buf.append(URLEncoder.encode(label, "UTF-8")).append("_rm_");
         }
         catch(Exception e1)
         {
          buf.append(fullName);
         }
        } else {
         try {
                    buf.append(URLEncoder.encode(fullName, "UTF-8"));
                }
                catch(UnsupportedEncodingException ue)
                {
                    throw new RuntimeException("Can't happen", ue);
                }
        }
        buf.append("\">");
        buf.append(label);
        buf.append(":</a></label>");
           return buf.toString();
   }
    
    public Element xhtml_help_link(Map args) throws DSException, VDFInvalidArgumentException, DSWebException
    {
        return xhtml_help_link(Utils.getStringArg(args, "name"), (String)args.get("label"), getSession());
    }

    /**
     * Builds a JDOM link with the same title message and a label plus ":". The href joins the
     * command base, "PropHelp/" and the raw fullName with no URL encoding. It returns a b element
     * wrapping that link rather than the label element used by html_help_link.
     */
    public static Element xhtml_help_link(String fullName, String label, VDFSession vdfSession) throws DSException, DSWebException
    {
        DSConfig config = ConfigManager.getInstance().getDSConfig();
        StringBuffer buf = new StringBuffer();

        Locale locale = vdfSession.getLocale();

        if(label == null) {
            label = config.getMessage(fullName + "_label", locale);
        }

        final String helpString = config.getMessage(fullName + "_help", locale);

        Element a = new Element("a");
        a.setAttribute("class", "labelHelpLink fieldname");

        a.setAttribute("title", config.getMessage("vdf_tag_help", locale));
        a.addContent(label+":");
        a.setAttribute("href", vdfSession.getCommandBase() + "PropHelp/" + fullName);
        return new Element("b").addContent(a);
    }
    
    public Document time_formats()
    {
        // Each of these three lists holds message keys for date_time_formats, not patterns.
        String names[] = { "time_short", "time", "date_time_full"    };
        return date_time_formats(names);
    }
    public Document date_formats()
    {
        String names[] = { "date_full", "date_long", "date_short_2", "date_short_4", "date_year", "date_month_year_short",  "date_month_year_long"};
        return date_time_formats(names);
    }
    public Document date_time_formats()
    {
        String names[] = { "date_time_full", "date_time_long", "date_time_short" };
        return date_time_formats(names);
    }

    /**
     * Builds <formats> with one <format name="key"> child per key, holding the current moment
     * formatted with that key's pattern for the session locale. The root gets the empty namespace
     * so children print without a prefix. A key whose lookup returns null makes the
     * SimpleDateFormat constructor throw NullPointerException.
     */
    private Document date_time_formats(String[] names)
    {
        Date now = new Date();
        Element root = new Element("formats", "");
        root.addNamespaceDeclaration(Namespace.NO_NAMESPACE);
        Locale locale = session.getLocale();
        // A bare "th" locale is widened to Thai-Thailand, the same rule the label methods apply.
        locale = locale.toString().equalsIgnoreCase("th") ? new Locale("th", "TH") : locale;
                                         
        for(int i = 0; i < names.length; i++)
        {
            String name = names[i];
            String format = GenericUtil.getDateTimeStringFormat(name, locale);
            String example = new SimpleDateFormat(format, locale).format(now);
            root.addContent(new Element("format").setAttribute("name", name).addContent(example));
        }
        return new Document(root);
    }

    /**
     * Each instance has its own SecureRandom, which only login_token reads.
     */
    private Random random = new SecureRandom();

    private DSConfig config;
    private DSHandle handle;
    private static final int CONTENT = 0;
    private static final int TAG = 1;
    private static final int ATTRIBUTE = 2;
    /**
     * The static set is shared by all instances, stays null until escape first runs with a type,
     * and holds lower-cased element names.
     */
    private static Set safeElementSet = null;

}
