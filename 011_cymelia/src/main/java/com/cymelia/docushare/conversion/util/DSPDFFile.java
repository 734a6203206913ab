/*
 * Holds the state of one PDF document being built: info metadata, and a table that maps each font
 * name to a PDF resource name such as "F1". The constructor calls init, which seeds Creator and
 * Producer and gives the thirteen base fonts the names F1 to F13. addCIDFont then appends the four
 * fonts of a supported language under the next free numbers, and isCIDFont later recognises those
 * resource names. The static tables pick a font family, a default font and a text encoding from a
 * locale or language string.
 */
package com.cymelia.docushare.conversion.util;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Locale;

/******************************************************************************
 * The DSPDF is a framework of the Adobe Acrobat PDF file.  It contains
 * the MetaData such as <I>Producer, Title, Author, etc.</I> and the
 * font resource names used by the pages.
 */

public class DSPDFFile 
{
    /**
     * Keys are stored lower-cased by init and addInfo, so addInfo("Title", a) and addInfo("title",
     * b) write the same entry.
     */
    private Hashtable info = null;
    /**
     * addCIDFont numbers new resources from this map's size, so the names stay unique only while
     * no entry is removed.
     */
    private Hashtable font = null;

    public String[] InfoKey = {"Creator", "Producer", "Author", "CreationDate",
                               "ModDate", "Title", "Subject", "Keywords"    };

    /**
     * The order fixes the resource names: init gives basedFont[i] the name "F" + (i + 1), so
     * "Courier" is F1 and "DataGlyph-Regular" is F13.
     */
    public String[] basedFont = {"Courier", "Courier-Bold", "Courier-Oblique",   
				 "Courier-BoldOblique", "Helvetica", "Helvetica-Bold", 
				 "Helvetica-Oblique", "Helvetica-BoldOblique", "Times-Roman", 
				 "Times-Bold", "Times-Italic", "Times-BoldItalic",
				 "DataGlyph-Regular"                                         };
				 
    public static String dgWidths = "64 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1024 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 2400 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 0 1024";

    /**
     * addCIDFont fills these two lists in step: cidFonts holds font names and nonBasedFonts holds
     * their resource names.
     */
    private ArrayList cidFonts = null;
    private ArrayList nonBasedFonts = null;

    private static String heiseimin[] = {"HeiseiMin-W3", "HeiseiMin-W3,Bold",
                  				  "HeiseiMin-W3,Italic", "HeiseiMin-W3,BoldItalic"};
    private static String simsun[]= {"SimSun", "SimSun,Bold",
                  				  "SimSun,Italic", "SimSun,BoldItalic"};
    private static String msong[] = {"MSung-Light", "MSung-Light,Bold",
                  				  "MSung-Light,Italic", "MSung-Light,BoldItalic"};
    private static String myungjo[] ={"Myungjo-Light", "Myungjo-Light,Bold",
                  				  "Myungjo-Light,Italic", "Myungjo-Light,BoldItalic"};
    /**
     * Both maps are keyed by Locale.toString(), so only exact matches hit: "ja" matches, but
     * Locale.JAPAN gives "ja_JP" and finds nothing.
     */
    private static Hashtable ttfLangMap = new Hashtable();
    private static Hashtable ttfLangEncoder = new Hashtable();
    private static String defaultEncoding ;

    static
    {
	ttfLangMap.put("ja", heiseimin);
	ttfLangMap.put("zh_CN", simsun);
	ttfLangMap.put("zh_TW", msong);
	ttfLangMap.put("ko", myungjo);

	ttfLangEncoder.put("ja", "windows-932");
	ttfLangEncoder.put("zh_CN", "GB2312");
	ttfLangEncoder.put("zh_TW", "Big5");
	ttfLangEncoder.put("ko", "ks_c_5601-1987");

	// getStringEncoder returns this value for any language that has no entry in ttfLangEncoder.
	defaultEncoding = "windows-932";
    }

    public DSPDFFile()
    {
	init();
    }

    private void init()
    {
	String appname = "DocuShare";
	info = new Hashtable();
	// Creator and Producer start as the application name, and addInfo("Creator", ...) can replace
	// them.
	info.put(InfoKey[0].toLowerCase(), appname);
	info.put(InfoKey[1].toLowerCase(), appname);

	font = new Hashtable();
	font.put(basedFont[0], "F1");
	font.put(basedFont[1], "F2");
	font.put(basedFont[2], "F3");
	font.put(basedFont[3], "F4");
	font.put(basedFont[4], "F5");
	font.put(basedFont[5], "F6");
	font.put(basedFont[6], "F7");
	font.put(basedFont[7], "F8");
	font.put(basedFont[8], "F9");
	font.put(basedFont[9], "F10");
	font.put(basedFont[10], "F11");
	font.put(basedFont[11], "F12");
	font.put(basedFont[12], "F13");

	cidFonts = new ArrayList();
	nonBasedFonts = new ArrayList();
    }

    public void addInfo(String key, String value)
    {
	info.put(key.toLowerCase(), value);
    }

    public String getFontObjectName(String name)
    {
	return (String)font.get(name);
    }

    public Hashtable getInfo()
    {
	return info;
    }

    public Hashtable getFont()
    {
	return font;
    }

    public float getStringWidth(String name, float size, String conts)
    {
	try
          {
            // The bytes come from the platform default charset and are decoded again as
            // windows-1252 before the width is measured. If that conversion throws, the width is
            // measured on the string as given.
            String converted = new String(conts.getBytes(), "windows-1252" ) ;
            return DSPDFFonts.getStringWidth(name, size, converted);
          }
        catch( Exception e )
          {
            return DSPDFFonts.getStringWidth(name, size, conts);
          }
    }

    public String getStringEncoder(String lang)
    {
	String encoding = (String)ttfLangEncoder.get(lang);
	if ( encoding == null ) encoding = defaultEncoding;
	return encoding;
    }

    public boolean addCIDFont(Locale lang)
    {
	// For example, "zh_TW" gives the four MSung-Light names, and an unknown locale adds nothing
	// and returns false.
	String[] fname = (String[])ttfLangMap.get(lang.toString());
	if ( fname == null ) return false;
	for ( int idx = 0; idx<fname.length; idx++)
	  {
	    // After init the map holds 13 entries, so a first call names its fonts F14, F15, F16 and
	    // F17.
	    int index = font.size()+1;
	    String rname = "F" + String.valueOf(index);
	    font.put(fname[idx], rname);
	    cidFonts.add(fname[idx]);
	    nonBasedFonts.add(rname);
	  }
	return true;
    }

    public ArrayList getCIDFont()
    {
	return cidFonts;
    }

    public String getDefaultFont(Locale lang)
    {
	// The first entry of each family is the plain weight; "Helvetica" is used when the locale has
	// no family.
	String[] flist = (String[])ttfLangMap.get(lang.toString());
	String fname = null;
	if ( flist == null )
	  fname = "Helvetica";
	else
	  fname = flist[0];
	return fname;
    }

    /**
     * Takes a resource name such as "F14", not a font name, because only resource names go into
     * nonBasedFonts.
     */
    public boolean isCIDFont(String name)
    {
	return (nonBasedFonts.contains(name));
    }
}
