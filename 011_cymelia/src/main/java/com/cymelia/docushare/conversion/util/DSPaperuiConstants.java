/*
 * Gathers the shared constants of the paperui code: the ID length, cover-sheet text, protocol
 * codes, link-type byte codes with a lookup by name, PDF font and style names, accepted media
 * types and page sizes. The two static blocks fill the public collections once, when the class
 * loads. Every member is static, so the Serializable marker carries no instance state.
 */
package com.cymelia.docushare.conversion.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Hashtable;

/*****************************************************************************
 * DSPaperuiConstants defines the constants used by the paperui package
 */
public class DSPaperuiConstants
    implements Serializable
{
    /**
     * The permitted name for the paperui class.
     */
    public static final String paperui = "PaperUI";
    /**
     * The length of any object ID like user oid, property oid, document oid
     */
    public static final int idLength = 24;
    
    public static final String coverSheet = "DocuShare Cover Sheet";
    
    public static final String instruction 
	= "Put this Cover Sheet in front of your document.";

    /**
     * Protocol selectors are consecutive ints from 0 to 6; the plain mail protocol is 0 and the
     * HTTP, HTTPS and self-defining protocols follow in pairs.
     */
    public static final int MAILADDRESSPROTOCOL = 0;
    public static final int HTTPPROTOCOLPLUS1GID = 1;
    public static final int HTTPPROTOCOLPLUS2GID = 2;
    public static final int HTTPSPROTOCOLPLUS1GID = 3;
    public static final int HTTPSPROTOCOLPLUS2GID = 4;
    public static final int SELFDEFININGPROTOCOLPLUS1GID = 5;
    public static final int SELFDEFININGPROTOCOLPLUS2GID = 6;

    /**
     * Each link-type code is a single Byte instance, and linkTypeMap stores these same instances.
     */
    public static final Byte containment = new Byte((byte) 1);
    public static final Byte draftContainment = new Byte((byte) 2);
    public static final Byte version = new Byte((byte) 8);
    public static final Byte draftVersion = new Byte((byte) 9);
    public static final Byte workspace = new Byte((byte) 24);


    /**
     * Maps a link-type name to its code, for example "version" to 8. The map is public and not
     * final, so any caller can change it after it is filled.
     */
    public static Hashtable<String,Byte> linkTypeMap =
        new Hashtable<String,Byte>();

    static
    {
        linkTypeMap.put("containment", containment);
        linkTypeMap.put("draftContainment", draftContainment);
        linkTypeMap.put("version", version);
        linkTypeMap.put("draftVersion", draftVersion);
        linkTypeMap.put("workspace", workspace);
    }

    public static final String VALIDATIONSTRING = "Validateion String";
    public static final String CREATETIME = "Creation Time";

    // For PDF
    public static final String FONT_COURIER = "Courier";
    /**
     * These base names match the Courier, Helvetica and Times families in DSPDFFile.basedFont.
     */
    public static final String FONT_HELVETICA = "Helvetica";
    public static final String FONT_TIMES = "Times";

    public static final String STYLE_NORMAL = "normal";
    public static final String STYLE_ITALIC = "italic";
    public static final String STYLE_BOLD = "bold";

    /**
     * These lists are public and not final, and the static block below fills them; their contents
     * are the accepted values.
     */
    public static ArrayList<String> fonts;
    public static ArrayList<String> styles;
    public static ArrayList<String> mediatypes;

    /**
     * Name prefixes used to mark a body as text, image or property content.
     */
    public static final String TEXTBODY = "text-";
    public static final String IMAGEBODY = "image-";
    public static final String PROPERTYBODY = "property-";


    static
    {
        fonts = new ArrayList<String>();
        fonts.add(FONT_COURIER);
        fonts.add(FONT_HELVETICA);
        fonts.add(FONT_TIMES);

        styles = new ArrayList<String>();
        styles.add(STYLE_NORMAL);
        styles.add(STYLE_ITALIC);
        styles.add(STYLE_BOLD);

        mediatypes = new ArrayList<String>();
        mediatypes.add("image/tiff");
        mediatypes.add("image/tif");
    }

    /**
     * Page sizes are in PDF points of 1/72 inch: letter is 612 x 792, which is 8.5 x 11 inches,
     * and A4 is 595 x 842.
     */
    public static final float letterWidth = 612;
    public static final float letterHeigh = 792;
    public static final float A3Width = 842;
    public static final float A3Height = 1191;
    public static final float A4Width = 595;
    public static final float A4Height = 842;
    public static final float A5Width = 420;
    public static final float A5Height = 595;
}
