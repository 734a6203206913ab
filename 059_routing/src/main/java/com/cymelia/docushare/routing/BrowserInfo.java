/*
 * Parses an HTTP User-Agent string into a sorted map of browser properties, and builds an img src
 * attribute that MSIE needs for PNG images. setUserAgent clears the map and fills it with
 * browserType, majorVersion and minorVersion, plus os, language, locale or realBrowserType entries
 * where the string has them. The Opera check runs first on its own, and then one branch of the
 * MSIE, Konqueror, Netscape or Mozilla chain may overwrite or add to what it set. The typed
 * getters read this map, so setUserAgent must be called before them.
 */
package com.cymelia.docushare.routing;

import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class BrowserInfo {
    
    /**
     * A TreeMap keeps the keys in sorted order, so getProperties and main list them
     * alphabetically.
     */
    Map properties = new TreeMap();
    
    /**
     * Holds the last string passed to setUserAgent, with null stored as "".
     */
    protected String agent;
    
    /**
     * For MSIE and a URL ending in .png in any case, a blank gif is put in src and the real image
     * is drawn through the AlphaImageLoader filter; for other browsers or image types only src is
     * set.
     */
    public String getImgWrapper(String url) {
        String imgURLString;
        
        boolean useFilter = ("MSIE".equals(properties.get("browserType")))  && (url.toUpperCase().endsWith(".PNG"));
        String blankURL = null;

        if ( useFilter ) {
            // The blank gif always comes from an images/ directory at the same prefix:
            // "/ds/images/logo.png" gives "/ds/images/blank.gif", and "/x/NewImage/a.PNG" gives
            // "/x/images/blank.gif".
            int subIdx = url.lastIndexOf("images/");
            if ( subIdx == -1 )
                subIdx = url.lastIndexOf("NewImage/");
            // If the url has neither "images/" nor "NewImage/", there is no place to take the
            // blank gif from, so the plain src is used.
            if ( subIdx == -1 ) {
                imgURLString = "src=\""+url+"\"";
            } else {
                blankURL = url.substring(0, subIdx) + "images/blank.gif";

                imgURLString = "src=\""+blankURL+"\" style=\"filter:progid:DXImageTransform.Microsoft.AlphaImageLoader(src='"+url+"', sizingMethod='image')\"";    
            }
        } else {
            imgURLString = "src=\""+url+"\"";    
        }
        return imgURLString;
    }
    
    
    /**
     * Parses only the leading run of digits in s: "76 (Windows" gives 76, "0b" gives 0, and ""
     * gives 0.
     */
    private static Integer valueOf( String s ) {
        int digitsToStart = 0;
        Integer i;

        while (    // if we're not at the end...
            digitsToStart < s.length() 
                // ...and we have a digit...
                && "0123456789".indexOf(s.charAt(digitsToStart)) >= 0 
        ) {
                // ...get the next char...
                digitsToStart++;
        }
        // ...but we're ignoring the rest.

        //truly parse the Integer
        try {
            // An empty prefix or a value too large for an int makes Integer.valueOf throw, and the
            // catch below turns that into 0.
            i = Integer.valueOf( s.substring(0, digitsToStart) );
        } catch (Exception e) {
            i = new Integer(0);
        }

        return i;
    }
    


    /**
     * Any exception from parsing is logged, and any of the three core keys still missing is set to
     * "Unknown" or 0. A string that no branch recognises, such as the last sample in main, ends up
     * here as Unknown 0.0.
     */
    public void setUserAgent( String agent ) {
        try {
            basicSetUserAgent( agent );
        } catch ( Exception e ) {
            System.err.println("Error processing user agent: "+agent);
            if (properties.get("browserType") == null) {
                properties.put("browserType", "Unknown");
            }
            if (properties.get("majorVersion") == null) {
                properties.put("majorVersion", new Integer(0)); 
            }
            if (properties.get("minorVersion") == null) {
                properties.put("minorVersion", new Integer(0));
            }
        }
    }
    
    private void basicSetUserAgent( String agent ) throws Exception {
        int ostart, sstart, eind;

        // Nothing clears the map except this method, so every call starts again from an empty map.
        this.agent = (agent == null) ? "" : agent;

        properties.clear();


        // This check stands alone and is not part of the else-if chain below. A string that starts
        // with "Opera" fills browserType itself. For "Opera/6.0 (Windows 2000; U) [en]" it gives
        // major 6, minor 0, language "en" and os "Windows 2000".
        if ( (ostart = agent.indexOf("Opera")) >= 0 ) {
            int vStart, dot1, dot2;

            vStart = ostart + ("Opera".length()+1);
            dot1 = agent.indexOf('.',vStart+1);

            if ( agent.startsWith("Opera") ) {
                properties.put("browserType", "Opera");

                properties.put("majorVersion",  valueOf(agent.substring(vStart, dot1)));
                properties.put("minorVersion",  valueOf(agent.substring(dot1+1)));
            } else {
                // When Opera appears later in the string, its version is recorded under the real*
                // keys. The chain below then sets browserType from the browser the string names
                // first, so "Mozilla/4.76 (...) Opera 6.0 [en]" becomes Netscape 4.76 with
                // realBrowserType Opera.
                dot2 = agent.indexOf(' ', dot1+1);

                properties.put("realBrowserType", "Opera");

                properties.put("realMajorVersion", valueOf(agent.substring(vStart, dot1)));
                properties.put("realMinorVersion", valueOf(agent.substring(dot1+1, dot2)));
            }

            ostart = agent.lastIndexOf('[');
            if (ostart > 0) {
                eind = agent.lastIndexOf(']');
                String lang = agent.substring(ostart+1,eind);
                properties.put("language", lang);
            }

            ostart = agent.indexOf('(');
            if (ostart > 0) {
                int semic = agent.indexOf(';');
                properties.put("os", agent.substring(ostart+1,semic));
            }

        }

        
        // In "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)" the version runs from after
        // "MSIE " up to the next ';', which gives 5 and 5. The os is "Windows NT 5.0", the text
        // from two characters after that ';' up to the last ')'. "6.0b" gives minor 0.
        if ( (ostart = agent.indexOf("MSIE")) > 0) {

            int vStart, dot, semic, rparen;

            properties.put("browserType", "MSIE");

            vStart = ostart + ("MSIE".length()+1);
            dot = agent.indexOf('.',vStart+1);
            semic = agent.indexOf(';',dot+1);

            properties.put("majorVersion",  valueOf(agent.substring(vStart, dot)));
            properties.put("minorVersion",  valueOf(agent.substring(dot+1, semic)));

            rparen = agent.lastIndexOf(')');

            properties.put("os", agent.substring(semic+2,rparen));

        } else if ( (ostart = agent.indexOf("Konqueror")) > 0) {

            // For "Konqueror/2.2-11; Linux", majorVersion is 2 and minorVersion is taken from the
            // text after the dash, so it is 11. The os is "Linux".
            int vStart, dot1, dot2, semic, rparen;

            properties.put("browserType", "Konqueror");

            vStart = ostart + ("Konqueror".length()+1);
            dot1 = agent.indexOf('.',vStart+1);
            dot2 = agent.indexOf('-',dot1+1);
            semic = agent.indexOf(';',dot2+1);

            properties.put("majorVersion",  valueOf(agent.substring(vStart, dot1)));
            properties.put("minorVersion",  valueOf(agent.substring(dot2+1, semic)));

            rparen = agent.lastIndexOf(')');

            properties.put("os", agent.substring(semic+2,rparen));


        } else if ( (ostart = agent.indexOf("Netscape")) > 0 ) {

            int vStart, dot1, dot2, semic1, semic2, semic3, dash;

            properties.put("browserType", "Netscape");

            // The version starts after the first '/' that follows "Netscape". "Netscape6/6.2.1"
            // gives 6 and 2, and "Netscape/7.0" has no second dot, so it gives 7 and 0.
            vStart = agent.indexOf('/', ostart) + 1;
            dot1 = agent.indexOf('.',vStart+1);
            dot2 = agent.indexOf('.',dot1+1);

            properties.put("majorVersion", valueOf(agent.substring(vStart, dot1)));
            if (dot2 > 0) {
                properties.put("minorVersion", valueOf(agent.substring(dot1+1, dot2)));
            } else {
                properties.put("minorVersion", valueOf(agent.substring(dot1+1)));
            }

            // The os lies between the second and third ';' of the string. In "(Windows; U; Windows
            // NT 5.0; en-US; ...)" that is "Windows NT 5.0", and the dash then splits "en-US" into
            // language "en" and locale "US".
            semic1 = agent.indexOf(';',agent.indexOf(';')+1);
            semic2 = agent.indexOf(';',semic1+1);
            properties.put("os", agent.substring(semic1+2, semic2));

            dash = agent.indexOf('-',semic2+1);
            properties.put("language",  agent.substring(semic2+2, dash));

            semic3 = agent.indexOf(';', dash+1);

            properties.put("locale",  agent.substring(dash+1, semic3));

        } else if ( agent.startsWith("Mozilla") ) {

            int vStart, dot1, dot2, semic1, semic2, semic3, dash;

            if ( (ostart = agent.indexOf("rv:")) > 0 ) {

                properties.put("browserType", "Mozilla");

                vStart = ostart + "rv:".length();
                dot1 = agent.indexOf('.',vStart+1);
                dot2 = agent.indexOf('.',dot1+1);

                properties.put("majorVersion",  valueOf(agent.substring(vStart, dot1)));
                if (dot2 > 0) {
                    properties.put("minorVersion",  valueOf(agent.substring(dot1+1, dot2)));
                } else {
                    properties.put("minorVersion",  valueOf(agent.substring(dot1+1)));
                }

                semic1 = agent.indexOf(';',agent.indexOf(';')+1);
                semic2 = agent.indexOf(';',semic1+1);
                properties.put("os", agent.substring(semic1+2, semic2));

                dash = agent.indexOf('-',semic2+1);
                properties.put("language",  agent.substring(semic2+2, dash));

                semic3 = agent.indexOf(';', dash+1);

                properties.put("locale",  agent.substring(dash+1, semic3));

            } else {

                properties.put("browserType", "Netscape");

                // With no rv: token, the version directly after "Mozilla/" is used, up to the
                // first space: "Mozilla/4.76 (" gives 4 and 76.
                vStart = "Mozilla".length() + 1;
                dot1 = agent.indexOf('.',vStart+1);

                sstart = agent.indexOf(' ', dot1+1);

                properties.put("majorVersion",  valueOf(agent.substring(vStart, dot1)));
                properties.put("minorVersion",  valueOf(agent.substring(dot1+1, sstart)));

                ostart = agent.lastIndexOf('[');
                if (ostart > 0) {
                    eind = agent.lastIndexOf(']');
                    String lang = agent.substring(ostart+1,eind);
                    properties.put("language", lang);
                }

                ostart = agent.indexOf('(');
                if (ostart > 0) {
                    int semic = agent.indexOf(';');
                    properties.put("os", agent.substring(ostart+1,semic));
                }

            }

        } else {
            // Only a string that neither the Opera check nor the chain recognised reaches this
            // throw. setUserAgent catches it.
            if (properties.get("browserType") == null) {
                throw new IllegalArgumentException("Unknown browser type");
            }
        }


    }
    
    public String getUserAgent() {
        return agent;
    }
    
    
    public boolean hasProperty ( String key ) {
        return properties.containsKey(key);
    }
    
    public Object getProperty( String key ) {
        return properties.get(key);
    }
    
    public int getPropertyAsInt( String key ) {
        // Throws if the key is missing or its value is not an Integer. Only majorVersion,
        // minorVersion and the real* versions hold Integers.
        return  ((Integer)properties.get(key)).intValue();
    }
    
    public String getPropertyAsString( String key ) {
        return properties.get(key).toString();
    }
    
    public Map getProperties() {
        // Callers get a read-only view of the map, so they cannot change the parsed values.
        return Collections.unmodifiableMap( properties );
    }

    /**
     * Parses a fixed set of sample agents with one reused instance and prints each agent with its
     * properties. A failure on one sample is printed and does not stop the rest.
     */
    public static void main(String[] arg ) {
        String[] agents = new String[] { 
            "Opera/6.0 (Windows 2000; U) [en]",
            "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.0) Gecko/20020530",
            "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.2) Gecko/20010726 Netscape6/6.1",
            "Mozilla/5.0 (Macintosh; U; PPC Mac OS X; en-US; rv:0.9.4) Gecko/20011126 Netscape6/6.2.1",
            "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:0.9.4.1) Gecko/20020508 Netscape6/6.2.3",
            "Mozilla/5.0 (Windows; U; Windows NT 5.0; en-US; rv:1.0.1) Gecko/20020923 Netscape/7.0",
            "Mozilla/4.0 (compatible; MSIE 5.14; Mac_PowerPC)",
            "Mozilla/4.0 (compatible; MSIE 5.5; Windows NT 5.0)",
            "Mozilla/4.0 (compatible; MSIE 6.0b; Windows NT 5.0)",
            "Mozilla/3.0 (Windows 2000; U) Opera 6.0 [en]",
            "Mozilla/4.76 (Windows 2000; U) Opera 6.0 [en]",
            "Mozilla/5.0 (Windows 2000; U) Opera 6.0 [en]",
            "Mozilla/4.0 (compatible; MSIE 5.0; Windows 2000) Opera 6.0 [en]",
            "Mozilla/5.0 (compatible; Konqueror/2.2-11; Linux)",
            "fjdkasl;j jfkda;  fjdka;jk  jfkdsa;j"
        };
        BrowserInfo bi = new BrowserInfo();
        for (int j = 0; j < agents.length; j ++) {
            try {
                bi.setUserAgent( agents[j] );
                Iterator it = bi.getProperties().entrySet().iterator();
                System.out.println(bi.getUserAgent());
               
                while ( it.hasNext() ) {
                    Map.Entry entry = (Map.Entry)it.next();
                    System.out.print("  ");
                    System.out.print(entry.getKey());
                    System.out.print(": ");
                    System.out.println(entry.getValue());
                }
                System.out.println();
            } catch (Throwable t) {
                t.printStackTrace();
            }

        }
    }

}
