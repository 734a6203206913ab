/*
 * Collects drawing calls for a multi-page PDF form and turns them into PDF bytes, building the
 * cross-reference table by hand. Callers create the writer with the first page's size, set a
 * language, and add info entries, CID fonts and pages. They then draw text, lines, rectangles and
 * images onto whichever page was added last; each call goes to that DSPDFPage, while font names,
 * widths, info and encoders come from the shared DSPDFFile. write then emits the header, the info
 * dictionary, font objects, per-page content streams, image XObjects and resources, and last the
 * pages tree, catalog, xref and trailer. setLanguage must be called before any drawString overload
 * or write, because each of them calls getLanguage().toString().
 */
package com.cymelia.docushare.conversion.util;

import com.sun.media.jai.codec.FileCacheSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;
import com.sun.media.jai.codec.SeekableStream;
import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.impl.util.DSUtil;

import java.awt.image.ColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.MultiPixelPackedSampleModel;
import java.awt.image.PixelInterleavedSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import org.apache.log4j.Category;

/**
 * Drawing methods only add objects to the page they reach; nothing goes to any output until write,
 * which walks every page in the order it was added and numbers each PDF object as it goes.
 */
public class DSPDFFormWriter
{
	/**
	 * Style indexes that getStyleIndex returns. getFullFontName adds them to a family's first slot
	 * in pdf.basedFont, so this order must match the order of each family's four style variants in
	 * that array.
	 */
	public static int NORMAL = 0;
	public static int BOLD = 1;
	public static int ITALIC = 2;
	public static int BOLDITALIC = 3;
	
	/**
	 * Gray values in this class are ints from 0 to 255 and are divided by 255 before they reach
	 * the page, so 0 becomes 0.0 and 255 becomes 1.0.
	 */
	public static int GRAY = 0; //0 black - 255 white
	
	/**
	 * Document-wide registry shared by every page: info entries, base and CID font names, font
	 * resource names, string widths and text encoders.
	 */
	private DSPDFFile pdf = null;
	/**
	 * Target of every drawing call; only the constructor and addPage replace it.
	 */
	private DSPDFPage currentPage = null;
	/**
	 * Pages in output order; write numbers and links them in this order, and the first entry
	 * becomes the page the document opens on.
	 */
	private ArrayList pages = null;
	/**
	 * Null until setLanguage is called. write also compares its string form exactly with zh_CN,
	 * zh_TW, ko and ja to decide which CID font objects to emit.
	 */
	private Locale language = null;
	
	private static Category cCategory = Category.getInstance(DSPDFFormWriter.class);
	
	/**
	 * Construct DSPDFFormWriter
	 * @param float widthpoints
	 * @param float heightpoints
	 */
	public DSPDFFormWriter(float widthpoints, float heightpoints) {
		pdf = new DSPDFFile();
		pages = new ArrayList();
		
		// The first page exists as soon as the writer is built, so drawing calls work without a
		// prior addPage.
		currentPage = new DSPDFPage(widthpoints,heightpoints);
		pages.add(currentPage);
		
	} //DSPDFFormWriter()
	
	//Public methods
	
	public void addPDFInfo(String keyWord, String value)
	{
		// Stored under the given key. write later looks entries up only by the lowercase form of
		// each name in pdf.InfoKey, so entries under any other key never reach the Info
		// dictionary. A null value throws NullPointerException in the String copy constructor.
		pdf.addInfo(keyWord, new String(value) );
	} //addPDFInfo()
	
	
	/**
	 * add the specified CIDFont to the PDF resource dictionary of all
	 * the pages in this document. For CJK languages
	 * @param Locale lang
	 */
	public void addPDFCIDFont(Locale lang) {
		// Registers the locale's CID fonts with pdf. write turns each registered name into font
		// objects only when the document language string is exactly zh_CN, zh_TW, ko or ja.
		pdf.addCIDFont(lang);
	}//addPDFCIDFont

	
	/**
	 * set default language(the language of the document)
	 * @param Locale lang
	 */
	public void setLanguage(Locale lang)
	{
		language = lang;
	}//setLanguage
	
	
	/**
	 * return the language value
	 * @return language
	 */
	public Locale getLanguage()
	{
		return language;
	}//getLanguage
	
	/**
	 * return the font name according to the locale
	 *
	 **/
	public String getDefaultFont(Locale lang)
	{
		// Delegates to pdf with the given locale; the writer's own language field is not
		// consulted.
		return pdf.getDefaultFont(lang);
	}
	
	/**
	 * Translate current page 
	 * @param float x
	 * @param float y 
	 */
	public void pageTranslate(float x, float y)
	{
		// Applies to the current DSPDFPage only; what the offset does to later additions is
		// decided by that page.
		currentPage.translate(x,y);
	}
	
	/**
	 * Draw an image onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 * @param DSContentElement image
	 * @return boolean
	 */
	public boolean drawImage(float x, float y, float w, float h, DSContentElement image)
	{
		// The element is decoded here only to check it and learn its pixel size. The page keeps
		// the element itself, and write opens and decodes it again.
		RenderedImage img = readImage(image);
		if( img != null ) {
			// Shrinks one side of the w by h box so the image keeps its aspect ratio (see
			// getSize); x and y are stored unchanged.
			float[] frame = getSize(w, h, img.getWidth(),img.getHeight());
			currentPage.addImage( x, y, frame[0],frame[1], image );
		}
		// False means readImage rejected the element and nothing was added to the page.
		return (img != null);
	} //drawImage()
	
	/**
	 * Draw an image onto the current page
	 * @param float x
	 * @param float y
	 * @param int resx  //image x resolution
	 * @param int resy  //image y resolution
	 * @param DSContentElement image
	 * @return boolean
	 */
	public boolean drawImage(float x, float y, int resx, int resy, DSContentElement image)
	{
		RenderedImage img = readImage(image);
		if( img != null ) {
			float w, h;
			// Pixels to points at 72 points per inch: a 300-pixel-wide image at resx 150 becomes
			// 300*72/150 = 144 points. A resolution of 0 gives an infinite size, because this is
			// float division.
			w = (float)(img.getWidth()*72)/resx;
			h = (float)(img.getHeight()*72)/resy;
			currentPage.addImage( x, y, w, h, image );
		}
		return (img != null);
	} //drawImage()
	
	/**
	 * Draw an image onto the current page
	 * @param float x
	 * @param float y
	 * @param int resx  
	 * @param int resy
	 * @param float xratio
	 * @param float yratio
	 * @param DSContentElement image
	 * @return boolean
	 */
	public boolean drawImage(float x, float y, int resx, int resy, float xratio, float yratio, DSContentElement image)
	{
		RenderedImage img = readImage(image);
		if( img != null ) {
			float w, h;
			// Same conversion scaled by a ratio: 300 pixels at resx 150 with xratio 0.5 gives
			// 300*72*0.5/150 = 72 points. The pixel count times 72 is computed in int arithmetic
			// before it becomes a float.
			w = (img.getWidth()*72);
			w = (w*xratio)/resx;
			h = (img.getHeight()*72);
			h = (h*yratio)/resy;
			currentPage.addImage( x, y, w, h, image );
		}
		return (img != null);
	} //drawImage()
	
	
	
	private String getFullFontName(String font, int style)
	{
		// Names that are not recognised fall back to slot 4, the normal style of the helvetica,
		// sansserif and arial group.
		String fullname = pdf.basedFont[4];
		// Names match case-insensitively. The families map to blocks of four slots starting at 0
		// (courier, monospaced, dialog, dialoginput), 4 (helvetica, sansserif, arial) and 8 (names
		// starting with times), and the style index picks the slot inside the block: helvetica
		// with BOLDITALIC (3) picks slot 7.
		if( font.toLowerCase().compareTo("courier") == 0 || font.toLowerCase().compareTo("monospaced") == 0 || 
								font.toLowerCase().compareTo("dialog") == 0 || font.toLowerCase().compareTo("dialoginput") == 0) 
			fullname = pdf.basedFont[style];
		else if( font.toLowerCase().compareTo("helvetica") == 0 || font.toLowerCase().compareTo("sansserif") == 0 || font.toLowerCase().equals("arial") )
			fullname = pdf.basedFont[style+4];
		else if( font.toLowerCase().startsWith("times") || font.toLowerCase().equals("times") )
			fullname = pdf.basedFont[style+8];
		else if( font.toLowerCase().startsWith("dataglyph") )
			fullname = pdf.basedFont[12];
		else if(pdf.getCIDFont().contains(font))
		{
			fullname = (String)pdf.getCIDFont().get(style);
		} 
		else if (pdf.getFontObjectName(font) != null)
			fullname = font;
		return fullname;
	}

	/**
	 * Compares case-insensitively. normal with weight bold gives BOLD, italic with bold gives
	 * BOLDITALIC, italic alone gives ITALIC, style bold gives BOLD whatever the weight, and any
	 * other style gives NORMAL. A null style throws NullPointerException; weight is dereferenced
	 * only when style is normal or italic.
	 */
	private int getStyleIndex(String style, String weight)
	{
		int st = 0;
		if(style.toLowerCase().equals("normal"))
					{
						if( weight.toLowerCase().equals("bold") ) st = BOLD;
						else st = NORMAL;
					}
					else if(style.toLowerCase().equals("italic"))
					{
						if( weight.toLowerCase().equals("bold") ) st = BOLDITALIC;
						else st = ITALIC;
					}
					else if(style.toLowerCase().equals("bold"))
					{
						st = BOLD;
					}
		return st;
	}

	public float getStringWidth(String font, String style, String weight, float size, String text)
	{
		String name = null;
		int st = getStyleIndex(style,weight);
		
		name = getFullFontName(font, st);
		// Courier metrics are used when no font name could be resolved.
		if(name == null) name = "Courier";
		return pdf.getStringWidth( name , size,  text); 
	}
	
	/**
	 * Draw a string onto the current page
	 * @param float x
	 * @param float y
	 * @param String text
	 * @param String font
	 * @param String style
	 * @param String weight
	 * @param float size
	 */
	public void drawString(float x, float y, String text, String font, String style,String weight, float size)
	{
		String name;
		int st = getStyleIndex(style,weight);

		// Resolves family and style to a base font name, then to the resource name that the page's
		// text operator will reference. F1 is used when pdf has no resource for that name.
		name = pdf.getFontObjectName( getFullFontName(font, st) );
		if(name == null) name = "F1";
		
		// Gray 0, no box size, no superscript and no character spacing. The encoder depends on the
		// document language, so a null language throws NullPointerException here.
		currentPage.addText(x, y, 0, 0, text, name, size,0,null, 0, pdf.getStringEncoder(getLanguage().toString()) );
	} //drawString()
	
	/**
	 * Draw a string onto the current page
	 * @param float x
	 * @param float y
	 * @param String text
	 * @param String font
	 * @param String style
	 * @param String weight
	 * @param float size
	 * @param int gray
	 */
	public void drawString(float x, float y, String text, String font, String style,
							String weight, float size, int gray)
	{
		String name;
		int st = getStyleIndex(style,weight);

		name = pdf.getFontObjectName( getFullFontName(font, st) );
		if(name == null) name = "F1";
		
		// Example: gray 128 becomes 128/255, about 0.502.
		float gv = gray/255.0F;
		currentPage.addText(x, y, 0, 0, text, name, size,gv,null, 0, pdf.getStringEncoder(getLanguage().toString()) );
	} //drawString()
	
	
	/**
	 * Draw a string onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 * @param String text
	 * @param String font
	 * @param String style
	 * @param String weight
	 * @param float size
	 * @param int gray
	 * @param superScript
	 * @param charSpace
	 */
	public void drawString(float x, float y, float w, float h, String text, 
						String font, String style, String weight, float size, int gray, String superScript, float charSpace)
	{
		String name;
		int st = getStyleIndex(style,weight);

		name = pdf.getFontObjectName( getFullFontName(font, st) );
		if(name == null) name = "F1";
		
		float gv = gray/255.0F;
		// Box size, superscript and character spacing go to the page unchanged; the page decides
		// how they affect the text.
		currentPage.addText(x, y, w, h, text, name, size,gv,superScript, charSpace, pdf.getStringEncoder(getLanguage().toString()) );
	} //drawString()
	
	/**
	 * Draw a line onto the current page
	 * @param float x       Top left
	 * @param float y     
	 * @param float x1      Bot right
	 * @param float y1
	 * @param float width   Stroke width
	 */
	public void drawLine(float x, float y, float x1, float y1, float width)
	{
		// For LINE the four coordinates are the two endpoints; the same addGraphics arguments
		// carry width and height for rectangles. Gray is fixed at 0.
		currentPage.addGraphics(x, y, x1, y1, width, 0, DSPDFPage.LINE);
	} //drawLine()
	
	/**
	 * Draw a line onto the current page
	 * @param float x       Top left
	 * @param float y
	 * @param float x1      Bot right
	 * @param float y1
	 * @param float width   Stroke width
	 * @param int gray      0-255 (black-white)
	 */
	public void drawLine(float x, float y, float x1, float y1, float width, int gray)
	{
		// Same as the line above, with gray scaled from 0-255 into 0.0-1.0.
		float gv = gray/255.0F;
		currentPage.addGraphics(x, y, x1, y1, width, gv, DSPDFPage.LINE);
	} //drawLine()
	
	/**
	 * Draw a rectangle onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 */
	public void drawRectangle(float x, float y, float w, float h)
	{
		// Stroke width 1 and gray 0; here the third and fourth arguments are width and height, not
		// an endpoint.
		currentPage.addGraphics(x, y, w, h, 1, 0, DSPDFPage.RECT);
	} //drawRectangle
	
	public void drawRectangle(float x, float y, float w, float h, float lineThickness)
	{
		// Same outline rectangle with a caller-chosen stroke width and gray 0.
		currentPage.addGraphics(x, y, w, h, lineThickness, 0, DSPDFPage.RECT);
	} //drawRectangle
	
	
	/**
	 * Draw a filled rectangle onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 */
	public void drawRectangleFilled(float x, float y, float w, float h)
	{
		// Passes stroke width 1 and gray 0, as the outline variant does, with the RECTFILL kind.
		currentPage.addGraphics(x, y, w, h, 1, 0, DSPDFPage.RECTFILL);
	} //drawRectangleFilled
	
	
	/**
	 * Draw a rectangle onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 * @param float width
	 * @param int gray    0-255 (black-white)
	 */
	public void drawRectangle(float x, float y, float w, float h, float width, int gray)
	{
		float gv = gray/255.0F;
		// Outline rectangle with both stroke width and gray chosen by the caller.
		currentPage.addGraphics(x, y, w, h, width, gv, DSPDFPage.RECT);
	} //drawRectangle
	
	
	/**
	 * Draw a filled rectangle onto the current page
	 * @param float x
	 * @param float y
	 * @param float w
	 * @param float h
	 * @param int gray     0-255 (black-white)
	 */
	public void drawRectangleFilled(float x, float y, float w, float h, int gray)
	{
		float gv = gray/255.0F;
		// Filled rectangle with stroke width 1 and the caller's gray, scaled to 0.0-1.0.
		currentPage.addGraphics(x, y, w, h, 1, gv, DSPDFPage.RECTFILL);
	} //drawRectangleFilled
	
	
	/**
	 * Add a new page to the document
	 * @param float widthpoints
	 * @param float heightpoints
	 */
	public void addPage(float widthpoints, float heightpoints)
	{
		// Earlier pages stay in the list but no longer receive drawing calls, since currentPage is
		// the only page the drawing methods reach.
		currentPage = new DSPDFPage(widthpoints,heightpoints);
		pages.add(currentPage);
	} //addPage()
	
	
	
	//Write methods
	
	private static int refLength = 20;
    /**
     * Highest object number handed out or reserved during the current write. It is reset to 0 at
     * the start of write and advanced by allocateObjID and by the direct reservations for the
     * pages tree, catalog and page objects.
     */
    private int currentID;
    
    /**
     * Records fileOffset as the xref entry of the next object number and returns that number. If
     * numbers were reserved by raising currentID directly, the buffer is first padded with copies
     * of the same entry until it holds currentID entries, so the new entry still lands at
     * (id-1)*20. Example: two entries written (40 characters) and currentID raised to 3: minLength
     * is 60, one filler is appended, and the entry for object 4 starts at character 60.
     */
    private int allocateObjID( StringBuffer objOffset, long fileOffset ) {
		int minLength = currentID*refLength;
		currentID++;
		
		//0000000000 00000 n \n
	    String strr = "0000000000"+fileOffset;
	    // Pads the offset to ten digits by keeping the last ten characters: an offset of 1234
	    // gives 0000001234.
	    String offsetStr = strr.substring(strr.length() - 10)+" 00000 n \n";

	    while( objOffset.toString().length() < minLength )  objOffset.append(offsetStr);
	    
	    objOffset.append( offsetStr );
	    
	    return currentID;
    }
    
    /**
     * Encodes the buffer as windows-1252, a single-byte charset, so the returned count equals the
     * number of characters and the caller's file offset stays exact. Any failure is swallowed and
     * reported as 0 bytes.
     */
    private int bufferToStream( StringBuffer tempBuf, OutputStream outStream  ) {
    	int bytesWritten = 0;
    	
    	try {
    		byte[] tempArray = tempBuf.toString().getBytes("windows-1252");
			outStream.write( tempArray, 0, tempArray.length );
			 	bytesWritten = tempArray.length; 
		} catch(Exception e) { 
				bytesWritten = 0;
		}
		return bytesWritten;
    }
    
    /**
     * Same as above but with a charset the caller chooses; for multi-byte charsets the return
     * value is the byte count, not the character count.
     */
    private int bufferToStream( String text, OutputStream outStream, String coding  ) {
    	int bytesWritten = 0;
    	
    	try {
    		byte[] tempArray = text.getBytes(coding);
			outStream.write( tempArray, 0, tempArray.length );
			 	bytesWritten = tempArray.length; 
		} catch(Exception e) { 
				bytesWritten = 0;
		}
		return bytesWritten;
    }
    
    /**
     * Raw byte variant: returns data.length on success and 0 on any failure, including a null
     * array.
     */
    private int bytesToStream(byte[] data, OutputStream outStream  ) {
    	int bytesWritten = 0;
    	
    	try {
			outStream.write( data, 0, data.length );
			 	bytesWritten = data.length; 
		} catch(Exception e) { 
				bytesWritten = 0;
		}
		return bytesWritten;
    }
    
	/**
	 * write PDF output
	 * @param outStream 
	 * @return totalBytes
	 */
	public long write( OutputStream outStream )
	{
		// Xref entries after the free entry for object 0, one 20-character entry per object
		// number, in object-number order.
		StringBuffer objOffset = new StringBuffer();
		// Kids list for the pages tree, filled in as each page number is reserved.
		StringBuffer pagesObjID = new StringBuffer();
		
		int totalBytesWritten = 0;
		
		// Object numbering starts again at 1 on every call.
		currentID = 0;
		long fileOffset = 0;
		//Write Header
		StringBuffer tempBuf = new StringBuffer();
		// The second header line is a PDF comment because it starts with %.
		tempBuf.append("%PDF-1.2\n");
		
		String appname = "DocuShare";
		tempBuf.append("%"+appname +" 1999#22222#v1\n");
		
		totalBytesWritten = bufferToStream( tempBuf, outStream );
		fileOffset += totalBytesWritten;
		
		//Info
		Hashtable ht = pdf.getInfo();
		
		tempBuf = new StringBuffer();
		// The Info dictionary is always object 1, because currentID was just reset to 0; the
		// trailer's /Info points at it.
		tempBuf.append(allocateObjID( objOffset, fileOffset ) +" 0 obj\n" );
		String ik = null;
		int infoID = currentID;
		tempBuf.append("<<\n");
  		// Only names listed in pdf.InfoKey are emitted, in that array's order, and only when a
  		// value is stored under their lowercase form.
  		for(int i=0; i< pdf.InfoKey.length; i++)
  		{  
  			ik = (String)ht.get( pdf.InfoKey[i].toLowerCase() );
  			if(ik != null)
  			{
  				tempBuf.append("/"+ pdf.InfoKey[i] +" (" + ik +")\n");
  			}
  		}
		
		tempBuf.append(">>\n");
	    tempBuf.append("endobj\n");
	    
	    int bytesWritten = bufferToStream( tempBuf, outStream );
	    totalBytesWritten += bytesWritten;
    	fileOffset += bytesWritten;
    	
    	//
    	// Content fonts
		//
		Hashtable resFontID = new Hashtable();

		// From here ht maps each font name to the resource name that content streams use.
		ht = pdf.getFont();

		String[] fn = pdf.basedFont;
		int fontID = currentID+1;
		
		// One Type1 font object for each base font, whether or not any page uses it; every page's
		// resource dictionary lists all of them.
		for(int i=0; i< fn.length; i++)
		{			
			tempBuf = new StringBuffer();
			tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

			tempBuf.append("<<\n");
			tempBuf.append("/Type /Font\n");
			tempBuf.append("/Subtype /Type1\n");
			
			// /Name is the resource name pdf gave to this base font.
			tempBuf.append("/Name /" + (String)ht.get(fn[i])+"\n");
			tempBuf.append("/BaseFont /" +fn[i]+"\n");

			// DataGlyph fonts refer to objects not yet written: widths at the next number and the
			// descriptor at the number after. The widths, descriptor and font file objects must
			// therefore be allocated right after, in exactly that order.
			if( fn[i].startsWith("DataGlyph") )
			{
				tempBuf.append("/Encoding /StandardEncoding\n");
				tempBuf.append("/FontDescriptor "+(currentID+2)+" 0 R\n");
				tempBuf.append("/FirstChar 32\n/LastChar 92\n");
				tempBuf.append("/Widths "+ ( currentID+1) +" 0 R\n");
				
			}
			else
			{
				tempBuf.append("/Encoding /WinAnsiEncoding\n");
			}
			
			tempBuf.append(">>\n");
	        tempBuf.append("endobj\n");  
	        	        
	        bytesWritten = bufferToStream( tempBuf, outStream );
	    	totalBytesWritten += bytesWritten;
	    	fileOffset += bytesWritten;
			// resFontID maps resource name to object number and is copied into every page's /Font
			// dictionary.
			resFontID.put((String)ht.get(fn[i]), new Integer(currentID));
			if( fn[i].startsWith("DataGlyph") )
			{
				tempBuf = new StringBuffer();
				tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
				// Widths array from DSPDFFile.dgWidths for the codes that FirstChar 32 and
				// LastChar 92 declare.
				tempBuf.append("[ " + DSPDFFile.dgWidths +"]\n");
				tempBuf.append("endobj\n");
				bytesWritten = bufferToStream( tempBuf, outStream );
		    	totalBytesWritten += bytesWritten;
		    	fileOffset += bytesWritten;
		    	
		        tempBuf = new StringBuffer();
				tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
				tempBuf.append("<<\n");
				tempBuf.append("/Type /FontDescriptor\n");
				tempBuf.append("/FontName /" + fn[i] +"\n");
				tempBuf.append("/Ascent 1024\n");
				tempBuf.append("/Descent 0\n");
				tempBuf.append("/CapHeight 1024\n");
				tempBuf.append("/Flags 32\n");
				tempBuf.append("/FontBBox [0 0 3839 839]\n");
				tempBuf.append("/ItalicAngle 0\n");
				tempBuf.append("/StemV 240\n");
				tempBuf.append("/StemH 240\n");
				// /FontFile points at the stream allocated right after this descriptor.
				tempBuf.append("/FontFile "+ (currentID+1)+" 0 R\n");
				tempBuf.append(">>\n");
		        tempBuf.append("endobj\n");
		      
		        bytesWritten = bufferToStream( tempBuf, outStream );
				totalBytesWritten += bytesWritten;
				fileOffset += bytesWritten;
				
				byte[] dgdata = null;
				//read the glyph file
				InputStream fin = null;
				try {
					// The font program is read from the file named by the dsdgfontfile
					// configuration entry. fin.available() sizes the buffer, and the loop keeps
					// reading until the buffer is full; exceptions are swallowed here.
					String fontFile = DSUtil.getConfigLocation("dsdgfontfile");
	        		fin = new FileInputStream( fontFile );
					
	        		dgdata = new byte[fin.available()];

		            bytesWritten =fin.read(dgdata);
		            
		            while( bytesWritten < dgdata.length )
		            {
		            	bytesWritten = bytesWritten + fin.read(dgdata, bytesWritten, dgdata.length - bytesWritten);
		            }
		                        
	        	} catch (Exception ex) {

	        	} finally {
	        		try { fin.close(); }
	        		catch (Exception e) {}
	        	}
		        
				
				tempBuf = new StringBuffer();
				tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
				tempBuf.append("<<\n");
				tempBuf.append("/Filter /ASCII85Decode\n");
				// /Length is the byte count read from the file; the bytes are copied into the
				// stream unchanged under an ASCII85Decode filter.
				tempBuf.append("/Length "+ dgdata.length +"\n");
				tempBuf.append("/Length1 1150\n");
				tempBuf.append("/Length2 5264\n");
				tempBuf.append("/Length3 550\n");
				tempBuf.append(">>\n");
				tempBuf.append("stream\n");
				
				bytesWritten = bufferToStream( tempBuf, outStream );
				totalBytesWritten += bytesWritten;
				fileOffset += bytesWritten;
				
				bytesWritten = bytesToStream( dgdata, outStream );
				totalBytesWritten += bytesWritten;
				fileOffset += bytesWritten;
					
				tempBuf = new StringBuffer();
				// The newline before endstream separates the data from the keyword and is not
				// counted in /Length.
				tempBuf.append("\nendstream\n");
				tempBuf.append("endobj\n");
		
				bytesWritten = bufferToStream( tempBuf, outStream );
				totalBytesWritten += bytesWritten;
				fileOffset += bytesWritten;
			}
		}
		
		//Write CJK fonts
		ArrayList cidFonts = pdf.getCIDFont();
		// Throws NullPointerException if setLanguage was never called; by then the header, info
		// and base fonts are already on the stream.
		String langstring = getLanguage().toString();
		// Each CID font becomes three consecutive objects: a Type0 font, its CIDFontType0
		// descendant at the next number, and that descendant's FontDescriptor at the number after.
		// The language string picks the CMap encoding and the character collection, and any
		// exception silently abandons the rest of the CJK fonts.
		if( cidFonts != null && cidFonts.size() > 0)
		{
			try
			{
			String cname;
			if( langstring.equals("zh_CN") )
			{    
				for(int idx=0 ; idx < cidFonts.size() ; idx++ )
				{
					cname = (String)cidFonts.get( idx );
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /Type0\n");
					tempBuf.append("/Name /" + (String)ht.get(cname)+"\n");
					// The base font is written as the CID name itself; only the Japanese branch
					// inserts text before the comma.
					int posi = cname.indexOf(",");
					if( posi > 0 )
					{
						String newname = cname.substring(0,posi)+""+cname.substring(posi);
						tempBuf.append("/BaseFont /" + newname +"\n");	
					}
					else
						tempBuf.append("/BaseFont /" + cname +""+"\n");	
				
					// GB-EUC-H is the simplified Chinese CMap and goes with the Adobe GB1
					// collection named in the descendant.
					tempBuf.append("/Encoding /GB-EUC-H\n");
					tempBuf.append("/DescendantFonts [" + String.valueOf( (currentID+1) )+" 0 R ]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					// The Type0 font, not its descendant, is the object that text resources
					// reference.
					resFontID.put((String)ht.get(cname), new Integer(currentID));
	
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /CIDFontType0\n");
					tempBuf.append("/BaseFont /" + cname +"\n");
					tempBuf.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 ");
					tempBuf.append(">>\n");

					tempBuf.append("/FontDescriptor "+ String.valueOf((currentID+1) ) + " 0 R\n");
					tempBuf.append("/DW 1000\n");
					// /W gives width 500 to CIDs 1-95, 814-907 and 7712-7716; all other CIDs take
					// the /DW default of 1000.
					tempBuf.append("/W [1 95 500 814 907 500 7712 7716 500]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
				
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /FontDescriptor\n");
					tempBuf.append("/FontName /" + cname +"\n");

					tempBuf.append("/Flags 4\n");
					tempBuf.append("/FontBBox [ 0 0 0 0]\n");
					tempBuf.append("/Ascent 1000\n");
					tempBuf.append("/Descent 0\n");
					tempBuf.append("/CapHeight 1000\n");
					tempBuf.append("/StemV 1000\n");
					tempBuf.append("/ItalicAngle 0\n");
					tempBuf.append("/XHeight 450\n/Style << /Panose <010502020400000000000000> >>\n");
					tempBuf.append(">>\n");  
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
				}
			}
		    else if( langstring.equals("zh_TW") )
			{
				for(int idx=0 ; idx < cidFonts.size() ; idx++ )
				{
					cname = (String)cidFonts.get( idx );
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /Type0\n");
					tempBuf.append("/Name /" + (String)ht.get(cname)+"\n");
					int posi = cname.indexOf(",");
					if( posi > 0 )
					{
						String newname = cname.substring(0,posi)+""+cname.substring(posi);
						tempBuf.append("/BaseFont /" + newname +"\n");	
					}
					else
						tempBuf.append("/BaseFont /" + cname +""+"\n");	
				
					// ETenms-B5-H with the CNS1 collection, for traditional Chinese.
					tempBuf.append("/Encoding /ETenms-B5-H\n");
					tempBuf.append("/DescendantFonts [" + String.valueOf( (currentID+1) )+" 0 R ]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					resFontID.put((String)ht.get(cname), new Integer(currentID));
	
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /CIDFontType0\n");
					tempBuf.append("/BaseFont /" + cname +"\n");
					tempBuf.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (CNS1) /Supplement 0 ");
					tempBuf.append(">>\n");
					tempBuf.append("/FontDescriptor "+ String.valueOf((currentID+1) ) + " 0 R\n");
					tempBuf.append("/DW 1000\n");
					tempBuf.append("/W [1 95 500 814 907 500 7712 7716 500]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

	tempBuf.append("<<\n");
	tempBuf.append("/Type /FontDescriptor\n");
	tempBuf.append("/FontName /" + cname +"\n");

	tempBuf.append("/Flags 4\n");
	tempBuf.append("/FontBBox [ 0 0 0 0]\n");
	tempBuf.append("/Ascent 1000\n");
	tempBuf.append("/Descent 0\n");
	tempBuf.append("/CapHeight 1000\n");
	tempBuf.append("/StemV 1000\n");
	tempBuf.append("/ItalicAngle 0\n");
	tempBuf.append("/XHeight 450\n/Style << /Panose <010502020400000000000000> >>\n");
	tempBuf.append(">>\n");  
	tempBuf.append("endobj\n");  
	        	        
	bytesWritten = bufferToStream( tempBuf, outStream );
	totalBytesWritten += bytesWritten;
	fileOffset += bytesWritten;
				}
			}
		    else if( langstring.equals("ko") )
			{
				for(int idx=0 ; idx < cidFonts.size() ; idx++ )
				{
					cname = (String)cidFonts.get( idx );
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /Type0\n");
					tempBuf.append("/Name /" + (String)ht.get(cname)+"\n");
					int posi = cname.indexOf(",");
					if( posi > 0 )
					{
						String newname = cname.substring(0,posi)+""+cname.substring(posi);
						tempBuf.append("/BaseFont /" + newname +"\n");	
					}
					else
						tempBuf.append("/BaseFont /" + cname +""+"\n");	
				
					// KSC-EUC-H with the Korea1 collection, for Korean.
					tempBuf.append("/Encoding /KSC-EUC-H\n");
					tempBuf.append("/DescendantFonts [" + String.valueOf( (currentID+1) )+" 0 R ]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					resFontID.put((String)ht.get(cname), new Integer(currentID));
	
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /CIDFontType0\n");
					tempBuf.append("/BaseFont /" + cname +"\n");
					tempBuf.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (Korea1) /Supplement 0 ");
					tempBuf.append(">>\n");
					tempBuf.append("/FontDescriptor "+ String.valueOf((currentID+1) ) + " 0 R\n");
					tempBuf.append("/DW 1000\n");
					// Width 500 for CIDs 1-100 and 8094-8190, 1000 otherwise.
					tempBuf.append("/W [1 100 500 8094 8190 500]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

	tempBuf.append("<<\n");
	tempBuf.append("/Type /FontDescriptor\n");
	tempBuf.append("/FontName /" + cname +"\n");

	tempBuf.append("/Flags 4\n");
	tempBuf.append("/FontBBox [ 0 0 0 0]\n");
	tempBuf.append("/Ascent 1000\n");
	tempBuf.append("/Descent 0\n");
	tempBuf.append("/CapHeight 1000\n");
	tempBuf.append("/StemV 1000\n");
	tempBuf.append("/ItalicAngle 0\n");
	tempBuf.append("/XHeight 450\n/Style << /Panose <010502020400000000000000> >>\n");
	tempBuf.append(">>\n");  
	tempBuf.append("endobj\n");  
	        	        
	bytesWritten = bufferToStream( tempBuf, outStream );
	totalBytesWritten += bytesWritten;
	fileOffset += bytesWritten;
				}
			}
		    else if( langstring.equals("ja") )
			{
				for(int idx=0 ; idx < cidFonts.size() ; idx++ )
				{
					cname = (String)cidFonts.get( idx );
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /Type0\n");
					tempBuf.append("/Name /" + (String)ht.get(cname)+"\n");
					int posi = cname.indexOf(",");
					if( posi > 0 )
					{
						// Japanese base names get the CMap name added, before the comma when a
						// style suffix follows: Foo,Bold becomes Foo-90ms-RKSJ-H,Bold, and Foo
						// becomes Foo-90ms-RKSJ-H.
						String newname = cname.substring(0,posi)+"-90ms-RKSJ-H"+cname.substring(posi);
						tempBuf.append("/BaseFont /" + newname +"\n");	
					}
					else
						tempBuf.append("/BaseFont /" + cname +"-90ms-RKSJ-H"+"\n");	
				
					tempBuf.append("/Encoding /90ms-RKSJ-H\n");
					tempBuf.append("/DescendantFonts [" + String.valueOf( (currentID+1) )+" 0 R ]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					resFontID.put((String)ht.get(cname), new Integer(currentID));
	
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

					tempBuf.append("<<\n");
					tempBuf.append("/Type /Font\n");
					tempBuf.append("/Subtype /CIDFontType0\n");
					tempBuf.append("/BaseFont /" + cname +"\n");
					tempBuf.append("/CIDSystemInfo << /Registry (Adobe) /Ordering (Japan1) /Supplement 2 ");
					tempBuf.append(">>\n");
					tempBuf.append("/FontDescriptor "+ String.valueOf((currentID+1) ) + " 0 R\n");
					tempBuf.append("/DW 1000\n");
					// Width 500 for CIDs 1-230, 231-325 and 599-632, 1000 otherwise.
					tempBuf.append("/W [1 230 500 231 325 500 599 632 500]\n");
					tempBuf.append(">>\n");
					tempBuf.append("endobj\n");  
	        	        
					bytesWritten = bufferToStream( tempBuf, outStream );
					totalBytesWritten += bytesWritten;
					fileOffset += bytesWritten;
					
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");

	tempBuf.append("<<\n");
	tempBuf.append("/Type /FontDescriptor\n");
	tempBuf.append("/FontName /" + cname +"\n");

	tempBuf.append("/Flags 6\n");
	tempBuf.append("/FontBBox [ -123 -257 1001 910 ]\n");
	tempBuf.append("/FontBBox [ 0 0 0 0 ]\n");
	tempBuf.append("/Ascent 723\n");
	tempBuf.append("/Descent -241\n");
	tempBuf.append("/CapHeight 709\n");
	tempBuf.append("/StemV 69\n");
	tempBuf.append("/ItalicAngle 0\n");
	tempBuf.append("/XHeight 450\n/Style << /Panose <010502020400000000000000> >>\n");
	tempBuf.append(">>\n");  
	tempBuf.append("endobj\n");  
	        	        
	bytesWritten = bufferToStream( tempBuf, outStream );
	totalBytesWritten += bytesWritten;
	fileOffset += bytesWritten;
				}
			}
			}
			catch( java.lang.Exception e) {}
		}

	    //Pages tree
	    currentID++;
	    int pagesID = currentID;
	    currentID++;
	    
	    //Catalog
	    int rootID = currentID;
	    DSPDFPage page = null;
	    
	 	//Pages
	 	int currentPageID;
	 	int bufferOffset;
	 	
	 	
	 	// Page numbers are reserved one at a time in the loop, so the first page is always
	 	// rootID+1; that number is the open action's target.
	 	int firstPageID = currentID+1;
	    for(int idx=0; idx < pages.size() ;idx++)
	    {
	    	page = (DSPDFPage)pages.get(idx);
	    	StringBuffer contentObjID = new StringBuffer();
	    	
	    	// The page number is reserved before its content so its Kids entry can be added now.
	    	// The page dictionary itself is written after its content streams, because it has to
	    	// list their numbers.
	    	currentID++;//Page object ID
	    	currentPageID = currentID;
	    	
	    	// Kids references start a new line after every sixth page; this only affects the
	    	// layout of the output.
	    	if( (idx+1)%6 != 0 )
    			pagesObjID.append(	currentPageID +" 0 R ");
	    	else
    			pagesObjID.append(	currentPageID +" 0 R\n");
    
    		//Text
    		ArrayList text = page.getTextBytes( pdf ,  getLanguage().toString() );
    		if( text.size() > 0  )
	    	{
	    		tempBuf = new StringBuffer();
		    	tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
		    	
		    	contentObjID.append( currentID +" 0 R\n"); //Page content stream
		
		        tempBuf.append("<<\n");
		        // /Length is an indirect reference to the next object number, because the length
		        // is only known after the bytes are written. The length object must therefore be
		        // the very next allocation.
		        tempBuf.append("/Length "+ String.valueOf(currentID+1) +" 0 R\n");
		        tempBuf.append(">>\n");
		        tempBuf.append("stream\n");
		        bytesWritten = bufferToStream( tempBuf, outStream );
		    	totalBytesWritten += bytesWritten;
		    	fileOffset += bytesWritten;
		        	
		    	int streamLen = 0;
		    	int len = 0;
		    	DSPDFObject tmpobj;
	    		for(int j=0; j<text.size(); j++)
	    		{
	    			tmpobj = (DSPDFObject)text.get(j);
	    			
					len = bytesToStream((byte[])tmpobj.getObj(), outStream );
					totalBytesWritten +=  len;
					fileOffset += len;
					
					streamLen += len;
	    		}

		        tempBuf = new StringBuffer();
		        tempBuf.append("endstream\n");
		        tempBuf.append("endobj\n");
		        
		        bytesWritten = bufferToStream( tempBuf, outStream );
		    	totalBytesWritten += bytesWritten;
		    	fileOffset += bytesWritten;
		    	
		    	//Stream length
			    tempBuf = new StringBuffer();
				tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
				// Sum of the bytes actually written between stream and endstream.
				tempBuf.append(streamLen+"\n");
				tempBuf.append("endobj\n");
				bytesWritten = bufferToStream( tempBuf, outStream );
		    	totalBytesWritten += bytesWritten;
		    	fileOffset += bytesWritten;
	    	}	
	    	
	    	
    		//Write the images in the page
    		ArrayList image = page.getImage();
    		// XObject number of each image, indexed like the /I0, /I1 names used in the content
    		// streams and the resource dictionary.
    		int[] pageXObjID = new int[image.size()];
    		
    		for(int i=0; i<image.size(); i++)
    		{
    			InputStream is = null;
    			SeekableStream stream = null;
    			try {
					tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
					// The XObject keeps the number allocated here. The next three allocations are
					// its length, its placement content stream and that stream's length.
					pageXObjID[i] = currentID;
					
					DSContentElement ele = (DSContentElement)(((DSPDFObject)image.get(i)).getObj());
					
					// The element is opened and decoded again here; if this fails, the error is
					// logged and the loop moves on to the next image.
					ele.open();
					is = ele; 
					
					stream = new FileCacheSeekableStream(is);
					String[] names = ImageCodec.getDecoderNames(stream);
					// Uses the first decoder name the codec library reports for the stream's
					// contents.
					ImageDecoder dec = ImageCodec.createImageDecoder(names[0], stream, null);
					RenderedImage bitmap = dec.decodeAsRenderedImage(0);
					
					ColorModel cm = bitmap.getColorModel();
					int depth = cm.getPixelSize(); //Bits per pixel
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					
					//Image XObject
			        tempBuf.append("<<\n");
			        tempBuf.append("/Type /XObject\n");
			        tempBuf.append("/Subtype /Image\n");
			        tempBuf.append("/Name /I"+i+"\n");
			        
			        tempBuf.append("/Width "+ width +"\n");
			        tempBuf.append("/Height "+ height +"\n");
			        
		      		// One-component or 1-bit images are written as gray with BitsPerComponent
		      		// equal to the pixel depth. Others are RGB, with the depth split over three
		      		// components, so 24 bits give 8.
		      		if( cm.getNumComponents() == 1 || depth == 1 ) {
		      			tempBuf.append("/BitsPerComponent "+depth+"\n");
		      			tempBuf.append("/ColorSpace /DeviceGray\n");
		      		} else {
		      			tempBuf.append("/BitsPerComponent "+(depth/3)+"\n");
		      			tempBuf.append("/ColorSpace /DeviceRGB\n");
		      		}
		      		//Stream length
	    		    tempBuf.append("/Length "+ String.valueOf(currentID+1) +" 0 R\n");
					tempBuf.append(">>\n");
					//Stream begins
				    tempBuf.append("stream\n");
			        bytesWritten = bufferToStream( tempBuf, outStream );
			    	totalBytesWritten += bytesWritten;
			    	fileOffset += bytesWritten;
			    	
			    	// Snapshot of the running total, so the bytes written for the pixel rows can
			    	// be found by subtraction.
			    	int numCompBytesWritten = totalBytesWritten; //used for compute stream length
			    	
	      			//WriteStream
	      			Raster ras = bitmap.getData();
	      			// readImage only accepts byte sample types, so this cast holds for images
	      			// added through drawImage.
	      			DataBufferByte databuf = (DataBufferByte)ras.getDataBuffer();
	      			int bpl = getBpl(bitmap);
	      			int imageLength = bpl * height;
	      			
	      			byte[] line = databuf.getData();
	      			int col = 0;
	      			
	      			// Rows are copied straight from the backing array, bpl bytes each starting at
	      			// offset 0, with no compression filter.
	      			for( int row = 0; row < height; row++ ) {
	      				
	      				 	// Write the row
							try
							{
		      					outStream.write( line, col, bpl );
								totalBytesWritten +=  bpl;

							} catch ( java.io.IOException e1 ) {}
							catch(java.lang.Exception iei) {}
		      				
		      				fileOffset += bpl;
		      				col += bpl;
	      			}
	      			
	      			// Example: a 100x50 8-bit gray image has bpl 100, writes 5000 bytes and
	      			// records Length 5001; the extra byte is the newline written before endstream.
	      			numCompBytesWritten = (totalBytesWritten - numCompBytesWritten) + 1;  //1: \n
	      			
	      			//Stream ends
					tempBuf = new StringBuffer();
					tempBuf.append("\n");
					tempBuf.append("endstream\n");
			        tempBuf.append("endobj\n");
			        
			        bytesWritten = bufferToStream( tempBuf, outStream );
			    	totalBytesWritten += bytesWritten;
			    	fileOffset += bytesWritten;
			    	
			    	//Stream length
				    tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
					tempBuf.append(numCompBytesWritten+"\n");
					tempBuf.append("endobj\n");
					bytesWritten = bufferToStream( tempBuf, outStream );
			    	totalBytesWritten += bytesWritten;
			    	fileOffset += bytesWritten;
			    	
			    	//Content stream
			   		tempBuf = new StringBuffer();
			   	 	tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
			   	 	
			   	 	contentObjID.append( currentID +" 0 R\n"); //Page content stream
			
					tempBuf.append("<<\n");
					tempBuf.append("/Length "+ String.valueOf(currentID+1) +" 0 R\n");
			        tempBuf.append(">>\n");
			        tempBuf.append("stream\n");
			        // len marks where the stream data begins, so streamLen below counts only the
			        // placement operators; these are ASCII, so characters equal bytes.
			        int len = tempBuf.toString().length();
			        // q and Q isolate the cm transform. The matrix scales the image's unit square
			        // to the stored width and height in points and moves its lower-left corner to
			        // (x, y).
			        tempBuf.append("q\n");
					float pl = ((DSPDFObject)image.get(i)).getImageWidth();
					// A stored size of 0 falls back to 72/100 points per pixel, which is 100 dpi:
					// 850 pixels become 612 points.
					if( pl==0 ) pl = width*72.0F / 100f;
					tempBuf.append(pl);
					tempBuf.append(" 0 0 ");
					pl = ((DSPDFObject)image.get(i)).getImageHeight();
					if( pl==0 ) pl = height*72.0F / 100f;
					tempBuf.append(pl);
					int x = (int)((DSPDFObject)image.get(i)).getX();
					// The stored y is the image's top edge; subtracting the height gives the
					// lower-left corner that PDF expects. Both coordinates are truncated to whole
					// points.
					int y = (int)(((DSPDFObject)image.get(i)).getY() - pl);
					tempBuf.append(" "+x+" "+y+" cm\n");
			    	tempBuf.append("/I"+i+" Do\nQ\n");
			        int streamLen = tempBuf.toString().length() - len;
			        tempBuf.append("endstream\n");
			        tempBuf.append("endobj\n");
			      
			        bytesWritten = bufferToStream( tempBuf, outStream );
			    	totalBytesWritten += bytesWritten;
			    	fileOffset += bytesWritten;
			    	
			    	//Stream length
				    tempBuf = new StringBuffer();
					tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
				
					tempBuf.append(streamLen+"\n");
					tempBuf.append("endobj\n");
					bytesWritten = bufferToStream( tempBuf, outStream );
			    	totalBytesWritten += bytesWritten;
			    	fileOffset += bytesWritten;
	      		}
    			catch(Exception ei) { cCategory.error("DSPDFFormWriter Error: " + ei.getMessage()); }
    			finally 
    			{
    				// Both streams are closed after each image, whether decoding succeeded or not;
    				// errors on close are ignored.
    				try { is.close();
    							stream.close(); }
    				catch(Exception ee) {}
    			}
    		}
    		
    		//Graphics
    		ArrayList gr = page.getGraphics();
    		// All graphics of the page go into one content stream, listed after the text and image
    		// streams, so they paint over both.
    		if( gr.size()>0 )
    		{
    			tempBuf = new StringBuffer();
		    	tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
		    	contentObjID.append( currentID +" 0 R\n"); //Page content stream
		
		        tempBuf.append("<<\n");
		        tempBuf.append("/Length "+ String.valueOf(currentID+1) +" 0 R\n");
			    tempBuf.append(">>\n");
			    tempBuf.append("stream\n");
			    int len = tempBuf.toString().length();
			        
		    	for(int i=0; i<gr.size(); i++)
			    {
			        // Each graphic object already holds its PDF operators as a string.
			        tempBuf.append(  (String)((DSPDFObject)gr.get(i)).getObj() );
		    	}
			    int streamLen = tempBuf.toString().length() - len;
			    tempBuf.append("endstream\n");
			    tempBuf.append("endobj\n");

			    bytesWritten = bufferToStream( tempBuf, outStream );   	
			    totalBytesWritten +=  bytesWritten;
			    fileOffset += bytesWritten;
					
			   	//Stream length
			    tempBuf = new StringBuffer();
				tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
			
				tempBuf.append(streamLen+"\n");
				tempBuf.append("endobj\n");
				bytesWritten = bufferToStream( tempBuf, outStream );
				totalBytesWritten += bytesWritten;
				fileOffset += bytesWritten;
			}
		    //Page object
		    if(currentPageID < currentID)
            {
	            //Modify the xref table
	            bufferOffset = (currentPageID-1)*refLength;
				String tempStr = "0000000000" + fileOffset;
				String sourceStr = tempStr.substring( tempStr.toString().length() - 10 );
				objOffset = objOffset.delete( bufferOffset, (bufferOffset+10) );
				objOffset = objOffset.insert( bufferOffset, sourceStr );
            } 
            else allocateObjID( objOffset, fileOffset );
		    
            tempBuf = new StringBuffer();
		    tempBuf.append(currentPageID +" 0 obj\n");
		    
		    tempBuf.append("<<\n");
		    tempBuf.append("/Type /Page\n");
		    tempBuf.append("/Parent "+pagesID+" 0 R\n");
		    // The resource dictionary is the next object allocated, right after this page
		    // dictionary.
		    tempBuf.append("/Resources "+ (currentID+1) +" 0 R\n");
		    tempBuf.append("/MediaBox [0 0 "+page.getWidthPoints()+" "+page.getHeightPoints()+" ]\n");
		    // Text, image placement and graphics streams, in that order; a page with none gets an
		    // empty array.
		    tempBuf.append("/Contents ["+contentObjID.toString()+"]\n");
		    tempBuf.append(">>\n");
		    tempBuf.append("endobj\n");
		    
		    bytesWritten = bufferToStream( tempBuf, outStream );
	    	totalBytesWritten +=  bytesWritten;
	    	fileOffset += bytesWritten;
	    	
		    //Resource object
	    	tempBuf = new StringBuffer();
		    tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
		    tempBuf.append("<<\n");
		    tempBuf.append("/ProcSet [/PDF /Text /ImageB]\n");
		    	
			tempBuf.append("/Font << ");
			ht = pdf.getFont();
			fn = pdf.basedFont;
			
			// Every font written earlier is listed on every page under its resource name;
			// Hashtable iteration order does not affect lookups.
			Enumeration keys = resFontID.keys();
			while( keys.hasMoreElements() )
			{
				String key = (String)keys.nextElement();
				Integer tmpidx = (Integer)resFontID.get( key );
				tempBuf.append( "/"+key+" "+ String.valueOf(tmpidx.intValue()) +" 0 R\n");
			}
		    tempBuf.append(">>\n");
		    
		    // The /I names must match the Do operators in this page's image placement streams.
		    if(image.size() > 0)
		    {
			    tempBuf.append("/XObject << ");
			    for(int i=0; i<image.size(); i++)
			    {
			    	tempBuf.append("/I"+i+" " +pageXObjID[i]+" 0 R\n" );
			    }
			    tempBuf.append(">>\n");
		    }
		    tempBuf.append(">>\n");
		    tempBuf.append("endobj\n");
		    
		    bytesWritten = bufferToStream( tempBuf, outStream );
	    	totalBytesWritten +=  bytesWritten;
	    	fileOffset += bytesWritten;
	    	
		}
	    
	  //Open Action object
	    tempBuf = new StringBuffer();
	    // Destination array that opens the first page scaled to fit the window; the catalog's
	    // /OpenAction refers to it.
	    tempBuf.append(allocateObjID( objOffset, fileOffset )+" 0 obj\n");
	    int openActionID = currentID;
	    tempBuf.append("[ "+firstPageID+" 0 R /Fit ]\n");
	    tempBuf.append("endobj\n");
	    
	    bytesWritten = bufferToStream( tempBuf, outStream );
	    totalBytesWritten +=  bytesWritten;
	    fileOffset += bytesWritten;
	    
	    //Pages object (the pages tree)
	    bufferOffset = (pagesID-1) * refLength;
	    tempBuf = new StringBuffer();
	    tempBuf.append(pagesID+" 0 obj\n");
	    String tempStr = "0000000000" + fileOffset;
		String sourceStr = tempStr.substring( tempStr.toString().length() - 10 );
		objOffset.delete( bufferOffset, bufferOffset+10 );
		objOffset.insert( bufferOffset, sourceStr );
		bufferOffset += 10;

	    tempBuf.append("<<\n");
	    tempBuf.append("/Type /Pages\n");
	    // /Count is the number of pages in the list, and /Kids holds the references collected in
	    // the page loop.
	    tempBuf.append("/Count "+pages.size()+"\n");
	    tempBuf.append("/Kids ["+pagesObjID.toString()+"]\n");
	    tempBuf.append(">>\n");
	    tempBuf.append("endobj\n");
	    bytesWritten = bufferToStream( tempBuf, outStream );
	    totalBytesWritten +=  bytesWritten;
    	fileOffset += bytesWritten;
	    
	    //Catalog object
	    bufferOffset = (rootID-1)*refLength;
	    tempBuf = new StringBuffer();
	    tempBuf.append(rootID+" 0 obj\n");
	    tempStr = "0000000000" + fileOffset;
		sourceStr = tempStr.substring( tempStr.toString().length() - 10 );
		objOffset = objOffset.delete( bufferOffset, bufferOffset+10 );
		objOffset = objOffset.insert( bufferOffset, sourceStr );
		bufferOffset += 10;
	    
	    tempBuf.append("<<\n");
	    tempBuf.append("/Type /Catalog\n");
	    tempBuf.append("/OpenAction "+openActionID+" 0 R\n");
	    tempBuf.append("/Pages "+pagesID+" 0 R\n");
	    tempBuf.append(">>\n");
	    tempBuf.append("endobj\n");
	    
	    bytesWritten = bufferToStream( tempBuf, outStream );
	    totalBytesWritten +=  bytesWritten;
    	fileOffset += bytesWritten;

		//Xref table
		tempBuf = new StringBuffer();
		tempBuf.append("xref\n");
		// One subsection starting at object 0 and covering currentID+1 entries: the free entry
		// plus one per object number, matching the padded objOffset buffer.
		tempBuf.append("0 "+(currentID+1)+"\n");
		tempBuf.append("0000000000 65535 f \n");
	
		tempBuf.append(objOffset.toString());

		//Trailer
		tempBuf.append("trailer\n");
		tempBuf.append("<<\n");
		tempBuf.append("/Size "+(currentID+1)+"\n");
		tempBuf.append("/Info "+infoID+" 0 R\n");
		tempBuf.append("/Root "+rootID+" 0 R\n");
		tempBuf.append(">>\n");
	
		tempBuf.append("startxref\n");

		// fileOffset has not yet been advanced for this buffer, so it is the byte offset of the
		// xref keyword, as startxref requires.
		tempBuf.append(fileOffset+"\n");
		tempBuf.append("%%EOF\n");
		
		bytesWritten = bufferToStream( tempBuf, outStream );
	    totalBytesWritten +=  bytesWritten;
    	fileOffset += bytesWritten;
    	
    	// Flushes and closes the caller's stream; nothing more can be written to it after write
    	// returns.
    	try { outStream.flush();
    			  outStream.close(); }
		catch(Exception e){}

		// The int running total is widened to long; failed buffer writes counted as 0.
		return totalBytesWritten;
	} //write()
	
	
	//Other methods
	
	/**
	 * read the image 
	 * @param ele
	 * @return RenderedImage
	 */
	private RenderedImage readImage(DSContentElement ele)
	{
		// Decodes the element to check that write can embed it. Returns null when the image has
		// several pages, an unsupported component count or depth, a sample model getBpl does not
		// handle, or non-byte samples, or when any exception occurs.
		RenderedImage image = null;
		
		InputStream is = null; 
		SeekableStream stream = null;
		
	    try {
	    	// DSContentElement is itself the InputStream here, and open is called before it is
	    	// read.
	    	ele.open();
			is = ele; 
			 	
			// FileCacheSeekableStream gives the codec a seekable view of the one-way element
			// stream by caching what it reads in a temporary file.
			stream = new FileCacheSeekableStream(is);
			String[] names = ImageCodec.getDecoderNames(stream);
			ImageDecoder dec = ImageCodec.createImageDecoder(names[0], stream, null);
			
			//Only single page images are supported
			if(dec.getNumPages() > 1) return null;
					
			image = dec.decodeAsRenderedImage(0);
			ColorModel cm = image.getColorModel();
			
			int comps =  cm.getNumComponents();
			int depth = cm.getPixelSize();
			
			//supports gray 1 and 8 bit, 3 components with 1 or 24 bit
			cCategory.info("comps =" + String.valueOf(comps) + " depth =" + String.valueOf(depth) );
			
			// Accepts one component at 1 or 8 bits and three components at 24 or 1 bits; any other
			// combination is rejected.
			switch( comps ) {
      		case 1:
      			if( depth == 1 || depth == 8 )
      				{ /*valid*/ }
      			else image = null; 
      			break;
      		case 3:
      			if( depth == 24 || depth == 1 )
      				{ /*valid*/ }
      			else image = null; 
      	 		break;
      		default:
      			image = null; 
      	}
      	
      	int bpl = 0;
      	bpl = getBpl( image );
	cCategory.info("bpl =" + String.valueOf(bpl) );
      	// If the switch already set image to null, the getBpl call above throws
      	// NullPointerException and the catch returns null.
      	if(bpl < 1) image = null;
      	//We support only DataBufferByte
      		int type;
      		// write casts the raster buffer to DataBufferByte, so only byte-typed samples are
      		// kept.
      		type = image.getSampleModel().getDataType();
      	
      	if(type != DataBuffer.TYPE_BYTE ) image = null;
      		
		} catch (Exception e) {
			cCategory.error( e.getMessage() );
			image = null;
		}
		finally {
			try { is.close(); 
							  stream.close(); }
			catch(Exception ee) {  }
		}
		
      	return image;
	}
	
	/**
	 * return bpl
	 * @param image
	 * @return bpl
	 */
	private int getBpl( RenderedImage image ) {
		// Returns the sample model's scanline stride in data elements; for byte data that is the
		// number of bytes per row, including any padding. Sample models other than the four
		// checked give 0, which readImage treats as unsupported.
		SampleModel sm;
      	int bpl = 0;
      	
      	sm = image.getSampleModel();
      	if (sm instanceof SinglePixelPackedSampleModel) {
	      SinglePixelPackedSampleModel sppsm =
						(SinglePixelPackedSampleModel) sm;
	      bpl = sppsm.getScanlineStride();
	    }
	    else if (sm instanceof ComponentSampleModel) {
	      ComponentSampleModel csm = (ComponentSampleModel) sm;
	      bpl = csm.getScanlineStride();
	    }
	    else if (sm instanceof MultiPixelPackedSampleModel) {
	      MultiPixelPackedSampleModel mppsm =
						(MultiPixelPackedSampleModel) sm;
	      bpl = mppsm.getScanlineStride();
	    }
      	else if (sm instanceof PixelInterleavedSampleModel)
      	{
			PixelInterleavedSampleModel pism = (PixelInterleavedSampleModel) sm;

			bpl = pism.getScanlineStride();
 		}

      	return bpl;
	}
	
	/**
	 * return the width and height of the image to fit into the rect width per height
	 * @param w
	 * @param h
	 * @param iw
	 * @param ih
	 * @return float[] frame
	 */
	private float[] getSize( float w, float h, int iw, int ih )
	{
		float[] frame = new float[2];
		
		frame[0] = w;
		frame[1] = h;
		
		// x and y are the factors that would make the image fill each side, and the smaller one is
		// applied to both so the result fits the box. Example: a 200x100 box with a 400x100 image
		// gives x = 0.5 and y = 1.0, so the height becomes 100*0.5 = 50 and the frame is 200x50.
		// When the factors are equal the box is kept unchanged.
		float x = w/iw, y = h/ih;
		
		//Fit the image into the frame keeping its proportions
		if( y < x )
		{
			frame[0] = iw * y;
		}
		else if( x < y )
		{
			frame[1] = ih * x;
		}
		cCategory.info( 
			" orignal " + String.valueOf(w) + " " + String.valueOf(h) 
			+ " new " + String.valueOf(frame[0]) + " " + String.valueOf(frame[1]) );
		
		// Both values are in the same units as w and h; drawImage passes them to the page as the
		// image's width and height.
		return frame;
	}
	
}
