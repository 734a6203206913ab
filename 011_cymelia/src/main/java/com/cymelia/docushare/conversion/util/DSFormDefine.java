/*
 * Lays out and writes a one-page PDF cover sheet. The sheet has a header (title, user name, date,
 * optional subtitle and instruction), an interior block of metadata texts, key/value properties
 * and images, filled registration marks, and an ID block drawn as rows of slash and backslash
 * characters in a glyph font. The constructor derives everything from a DSFormInfo and an optional
 * data map, and builds the writer, ID generator and glyph data. outputForm calls writeFormInfo,
 * which runs renderFormBasic and then draws the encoded ID rows obtained from the service, before
 * the writer's content is saved to a file.
 */
package com.cymelia.docushare.conversion.util;

import com.cymelia.docushare.DSContentElement;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.conversion.service.PaperuiService;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.impl.util.DSUtil;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;
import java.util.Properties;

public class DSFormDefine
{

    /**
     * Delegates with the page size from formInfo and no data map, so the first ID gets a null
     * validation string and the creation time is filled in at render time.
     */
    public DSFormDefine(DSFormInfo formInfo)
    {
        this(formInfo.getWidth(), formInfo.getHeight(), formInfo, null);
    }




    /**
     * Constructor 
     *
     */
    public DSFormDefine(DSFormInfo formInfo, Map data)
    {
        this(formInfo.getWidth(), formInfo.getHeight(), formInfo, data);
    }



    /**
     * Constructor 
     *
     * @param width     register width
     * @param height    register hight
     */
    public DSFormDefine(float width, float height, DSFormInfo formInfo)
    {
	this(width, height, formInfo, null);
    }



   /**
    * Constructor 
    *
    * @param width     register width
    * @param height    register hight
    */
    public DSFormDefine(float width, float height, DSFormInfo formInfo, Map data)
    {
        pdfWriter = new DSPDFFormWriter(width, height);
        idGenerator = new DSGuidGenerator();
        // Glyph module size in points: fax forms use 3.6, which writeFormInfo later compares
        // against to choose the fax glyph region.
        float glysize = 2.4f;
	if( formInfo.getIsfax() ==true ) 
	  glysize = 3.6f; 
	boolean createDraft=formInfo.getCreateDraft();
	byte contols=idGenerator.getCSControlByte(formInfo);
        byte guid1[] =null;
        // Without a data map the first ID is built with a null validation string; with one, the
        // map's "Validateion String" entry is passed as is, which is null if the key is absent.
        if( data == null )
          guid1=idGenerator.getID1(formInfo.getHandle(), createDraft, formInfo.getOrignalClassName(),null, contols);
        else
          guid1=idGenerator.getID1(formInfo.getHandle(), createDraft, formInfo.getOrignalClassName(),(String)data.get("Validateion String"),contols);
               
	glyphInfo = new DSFormData(formInfo.getFormURL(), guid1,
              idGenerator.getID2(formInfo.getUserID()), formInfo.getUsername(), glysize );
        // 100 by 19 equals IDglyphColumns by IDglyphRows, the grid that glyphStrings lays out.
        glyphInfo.setWidth(100);
        glyphInfo.setHeight(19);
	// With a data map, "Creation Time" must be present as a decimal string; a missing or
	// non-numeric entry makes the constructor throw a NumberFormatException.
	if( data != null )
	  creationTime = new Long( (String)data.get("Creation Time")).longValue();

        // pdfLocale falls back to English for the date format and default font lookup, while the
        // writer is handed the language exactly as given.
        if (formInfo.getLanguage() != null)
            pdfLocale = formInfo.getLanguage();
        else
            pdfLocale = new Locale("en");
        pdfWriter.addPDFCIDFont(formInfo.getLanguage());
        pdfWriter.setLanguage( formInfo.getLanguage());
	// A null or empty pattern keeps the default pattern held in dateFormat.
	String fmt= formInfo.getDateFormat();
	if( fmt !=null && fmt.length() > 0 ){
	  dateFormat=fmt;
	}
        sheetTitle = formInfo.getTitle();
        subTitle = formInfo.getSubTitle();
	instruction=formInfo.getInstruction();
	metadata=formInfo.getMetaData();

        xratio= width/widthbase;
        yratio = height/heightbase;
        xratio =1.0f;
        yratio =1.0f;
    }



    /**
     * get PDF writer
     *
     * @return pdf writer
     */
    public DSPDFFormWriter getPDFWriter()
    {
        return pdfWriter;
    }


   /**
    * render the basic information on the page.
    *
    * @return true is OK, otherwise return false
    * @exception Exception
    */
    private boolean renderFormBasic() throws Exception
    {
       // Base font family for the locale; bold and italic variants are measured by appending
       // suffixes such as "-Bold" to this name.
       String  fontname = pdfWriter.getDefaultFont(pdfLocale);

       // Extra vertical space, in points, taken by wrapped subtitle lines; the metadata block is
       // moved down by the same amount.
       float wrapMargin=0.0f;

       float startx=leftLineMargin*xratio ;
       float starty=topLineMargin*yratio;
       float endx=rightLineMargin*xratio;
       float ruleWidth=2.0f;

       // Heavy 2-point rule across the top of the header, from the left to the right line margin.
       pdfWriter.drawLine(startx, starty,
                          endx, starty, ruleWidth);
       // The header span is split 65/35 between the title and the user name; with margins 80.5 and
       // 580.00323 the span is 499.50323, giving about 324.68 and 174.83 points.
       float upperTextEnd= (endx-startx)*0.65f;
       float lowerTextEnd= (endx-startx)*0.35f;
             
       // This rule starts 9 points left of the others, at 71.5, and sits at glyphLine, 674.064.
       startx=(leftLineMargin-9)*xratio ;
       starty=glyphLine*yratio;
       endx=rightLineMargin*xratio;
       ruleWidth=1.0f;

       pdfWriter.drawLine(startx, starty,
                          endx, starty, ruleWidth);


       // Two 18 by 18 filled registration squares, at x 40 and 544.00323, both at y 728.064.
       startx=bottomLeftRegistrationX*xratio;
       starty=bottomLeftRegistrationY*yratio;
       float rectwidth=registrationMarkWidth*xratio;
       float rectheight= registrationMarkHeight*yratio;

       pdfWriter.drawRectangleFilled(startx, starty,
                                     rectwidth, rectheight);

       startx=bottomRightRegistrationX*xratio;
       starty=bottomRightRegistrationY*yratio;
       pdfWriter.drawRectangleFilled(
                startx, starty,
                rectwidth, rectheight);

       // The mark image is the file named by pmarkName, resolved through the configuration
       // location.
       String greymark = DSUtil.getConfigLocation(pmarkName);
       DSContentElement elem=new FileContentElement(greymark, pmarkName,false);
       if( xratio==1.0f && yratio==1.0f)
          pdfWriter.drawImage( logoPositionX, logoPositionY,
                           300, 300,
                           elem);
       else{
          startx=logoPositionX*xratio;
          starty=logoPositionY*yratio;
          pdfWriter.drawImage( startx, starty,
                           300, 300,xratio,yratio,
                           elem);
       }

       startx=lowerLeftTextMargin*xratio;
       starty=upperTextBaseline*yratio;
       // scope records how much of the title's share was used; it stays at the full share when the
       // title has to be cut.
       float scope = upperTextEnd;
       float stringWidth = DSPDFFonts.getStringWidth( fontname+"-Bold", 18f, sheetTitle);
       // A title wider than its share is cut to the longest prefix that fits; it is not wrapped.
       if( stringWidth > upperTextEnd){
           String tmpstr = cutStringLength(sheetTitle, fontname+"-Bold", 18f, upperTextEnd);
           pdfWriter.drawString(startx, starty, tmpstr, fontname, "normal", 
                                       "bold", 18f);
       }else{
          pdfWriter.drawString(startx, starty, sheetTitle, fontname, "normal",
                                       "bold", 18f);
          // Title width plus an 18-point gap; the unused remainder of the title share is lent to
          // the user name below.
          scope=stringWidth+18f;
       }

       if( instruction!= null){
          startx=lowerLeftTextMargin*xratio;
          starty=lowerTextBaseline*yratio;
          pdfWriter.drawString( startx, starty, instruction, fontname, "italic", 
                                       "normal", 9f);
       }

       // rule under the header text
       startx=lowerLeftTextMargin*xratio;
       starty=67.5f*yratio;
       endx=rightLineMargin*xratio;
       ruleWidth=1.0f;
       pdfWriter.drawLine(startx, starty,
                          endx, starty, ruleWidth);


       stringWidth = DSPDFFonts.getStringWidth( 
                        fontname+"-bolditalic", 10f, glyphInfo.getUserName());
       String uname = glyphInfo.getUserName(); 
       // Example: a 200-point title gives scope 218, so the user name may use 174.83 + (324.68 -
       // 218), about 281.5 points, before being cut.
       if( scope <  upperTextEnd )
          lowerTextEnd = lowerTextEnd + (upperTextEnd -scope);
       if( stringWidth > lowerTextEnd ){
           uname= cutStringLength(uname, fontname+"-bolditalic", 10f, lowerTextEnd);
           stringWidth = DSPDFFonts.getStringWidth( 
                        fontname+"-bolditalic", 10f, uname);
       }
       // The user name is right-aligned so that it ends at rightTextMargin, 575.50323.
       startx=(rightTextMargin-stringWidth)*xratio;
       starty=upperTextBaseline*yratio;
       pdfWriter.drawString(startx, starty, 
                 uname, fontname, "italic", "bold", 10f);
	
       SimpleDateFormat df= new SimpleDateFormat (dateFormat, pdfLocale);
	
       // With no creation time from the data map, the render time is stored in the field, so
       // getCreationTime returns it after outputForm.
       if( creationTime == 0)
	 creationTime=System.currentTimeMillis();
       
       Date creationDate= new Date(creationTime);
       String date=df.format( creationDate );
       stringWidth = DSPDFFonts.getStringWidth( fontname, 9f, date);
       // The date is right-aligned on the lower baseline, under the user name.
       startx=(rightTextMargin-stringWidth)*xratio;
       starty=lowerTextBaseline*yratio;
       pdfWriter.drawString(startx, starty, date,
	 				fontname, "normal","normal", 9f);


        startx=lowerLeftTextMargin*xratio;
        if( subTitle != null){
	   stringWidth = DSPDFFonts.getStringWidth( fontname+"-Bold", 18f, subTitle);
	   String newSubtitle=null;
           starty=titleBaseline*yratio;
           float textwidth=rightTextMargin-lowerLeftTextMargin;
           // The subtitle wraps only when it is at least as wide as the span between the text
           // margins, 495.00323 points.
           if( ( rightTextMargin - stringWidth  ) <=lowerLeftTextMargin){
              // Each pass draws the longest prefix that fits, removes it from subTitle and moves
              // down one 18-point line; the remaining piece is drawn after the loop.
              while((rightTextMargin-DSPDFFonts.getStringWidth( fontname+"-Bold", 18f, subTitle))<=lowerLeftTextMargin ){
                 newSubtitle = cutStringLength(subTitle, fontname+"-Bold", 18f, textwidth);
                 startx=lowerLeftTextMargin*xratio;
                 pdfWriter.drawString(startx, starty, 
                             newSubtitle, fontname, "normal", "bold", 18f); 
                 subTitle=subTitle.substring( newSubtitle.length(), subTitle.length());
                 starty+=18f;
                 wrapMargin +=18.0f;
              }
              pdfWriter.drawString(startx, starty, 
                             subTitle, fontname, "normal", "bold", 18f);
	   }else{
		newSubtitle=subTitle;
	        pdfWriter.drawString(startx, starty, 
                                newSubtitle, fontname, "normal", "bold", 18f);
           }
        }


	// The interior block is drawn only when the metadata lists at least one name; names are drawn
	// in list order, starting at interiorTop (144) plus any subtitle wrap.
	if( metadata != null && metadata.getNames().size() > 0 ){
	   float startLine = interiorTop;
	   startLine+=wrapMargin;
	   startLine *=yratio;
	   startx=lowerLeftTextMargin*xratio;
	   endx=rightTextMargin*xratio;
	   float endy=interiorBottom;
	   endy=endy*yratio - 12.0f;  // Not print if the row under 12.0 pts  
	   // render the metadata information on the page.
		String interiorFontStyle = "italic";  // default
		// The style and font name from the metadata are used only when they appear in the allowed
		// sets; otherwise italic and the header font apply.
		if( metadata.getStyle() !=null && DSPaperuiConstants.styles.contains( metadata.getStyle()))
			interiorFontStyle =metadata.getStyle();   // font style
                String inteFontname = fontname; // font name
                if (metadata.getFontname() != null && DSPaperuiConstants.fonts.contains(metadata.getFontname()) )
			inteFontname = metadata.getFontname();
               float psize = metadata.getFontsize();
	       // Sizes under 2 points fall back to 12. The size also sets the spacing: each entry
	       // advances two font sizes and each wrapped line advances one.
	       if(psize  <2.0){
		  psize = 12.0f;  // default value. All the font size will be changed as 
		   // this font size
	       } 
	       ArrayList keys=metadata.getNames();
	       Properties props=metadata.getValues();
	       ArrayList images=metadata.getImages();
	       ArrayList texts=metadata.getTexts();
	       float xf=metadata.getTextXoffset();
	       float yf=metadata.getTextYoffset();
               float ixf=metadata.getImageXoffset();
               float iyf=metadata.getImageYoffset();
               float iw=metadata.getImageWidth();
               float ih=metadata.getImageHeight();
	       if( images.size() > 0){ 
		        // An image width under 1 point means the full interior width less the image x
		        // offset.
		        if( iw < 1.0 ){
                           iw=endx-startx-ixf;  // width of image max length
                        }
                        // Height reserved for non-image rows at two font sizes each, plus a
                        // two-size gap between consecutive images.
                        float texth=(keys.size()-images.size())*2.0f*psize;
                        if( images.size() >1 )
                           texth=texth+2.0f*psize*(images.size()-1);
                        
		        // Example: size 12, five names of which two are images, zero offsets, no subtitle
		        // wrap. The reserve is 3*24 + 24 = 96, the bottom limit is 665.064 - 12 = 653.064,
		        // so each image gets (653.064 - 144 - 96) / 2 = 206.532 points.
		        if( ih < 1.0 ){
                           ih=(endy -startLine-yf-texth-iyf )/images.size();
                        }
	         }
	       mLogger.info("image width "+String.valueOf(iw)+" high "+String.valueOf(ih));
	       // first to check the colume.max length of key
	       float maxl=0.0f; 
	       // maxr starts as the full interior width; half of it, maxLength, is the cap on the key
	       // column.
	       float maxr=endx-startx;
	       float maxLength=maxr/2.0f;
               for( int idx=0; idx <keys.size(); idx++){
                 String name=(String)keys.get(idx);
		 // Only "property-" names size the key column; the measured width leaves out the colon
		 // that is appended when the key is drawn.
		 if( name.startsWith("property-")){
	           String oper="property-";
		   String rkey=name.substring(oper.length(), name.length());
                   stringWidth=DSPDFFonts.getStringWidth(
                      inteFontname+"-"+interiorFontStyle, psize, rkey);              	
         	   if( stringWidth > maxl )
	                maxl =stringWidth;
		 }
	       }             
		// The key column is the widest "property-" key plus two font sizes, but never more than
		// half the interior width; the value column takes the rest.
		maxl +=2.0f*psize;
 		if( maxl  > maxLength ){
		   maxl =maxLength;
                }
		// With the 495.00323-point interior the key column is at most about 247.5 points; the
		// value column starts at x2 and takes the rest.
		maxr=endx-startx-maxl;
                float x2=startx+maxl;
	       for( int idx=0; idx <keys.size(); idx++){
                 String name =(String)keys.get(idx);
                 if( mLogger.isDebugEnabled() )
                    mLogger.debug(" name ="+name);
                 mLogger.info(" Start line = " +String.valueOf(startLine));
                 // The suffix after "text-" indexes the metadata texts list. A non-numeric suffix
                 // or an out-of-range index throws, which writeFormInfo turns into a false result.
                 if( name.startsWith("text-")){
                           String oper="text-";
          		   String rkey =name.substring(oper.length(), name.length());
			   int ith=Integer.parseInt(rkey);
		           String value = (String)texts.get(ith);
              		   stringWidth = DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle, psize, value );
			   // The text y offset is added once, before the entry with index 0.
			   if( ith < 1){
		              startLine +=yf;
		           }
                  	   // Texts wrap against the full margin span, not reduced by the x offset;
                  	   // each piece is the longest prefix that fits.
                  	   if( stringWidth > (rightTextMargin-lowerLeftTextMargin) ){
              		      while(DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle,psize, value) >
                                  (rightTextMargin-lowerLeftTextMargin))
               		       {
                  		    String tmpstr = cutStringLength(value, inteFontname+"-"+interiorFontStyle, psize,
                                                     (rightTextMargin-lowerLeftTextMargin));
                          	 pdfWriter.drawString(startx+xf, startLine, tmpstr, 
                                        inteFontname, interiorFontStyle, interiorFontStyle, psize);
                 	         value = value.substring(tmpstr.length(), value.length());
                  	         startLine += psize;
               		      }
                       	      pdfWriter.drawString(startx+xf, startLine, value, 
                  	                inteFontname, interiorFontStyle, interiorFontStyle, psize);
              		   }else{
                    	      pdfWriter.drawString(startx+xf, startLine, value, 
                                inteFontname, interiorFontStyle, interiorFontStyle, psize);
              	 	   }
           	          startLine += (2.0f*psize);
			  
		 }else if( name.startsWith("property-")){
		             String oper="property-";
		             String key=name.substring( oper.length(), name.length());
		             // The key is drawn bold with a trailing colon in the left column, wrapped to
		             // width maxl; the value is wrapped to maxr starting at x2.
		             String value = (String)props.get(key);
			     oper=":";
			     key +=oper;
              		     stringWidth = DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle, psize, key );
                  	     if ( stringWidth > maxl ){
                     	  	while ( DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle, psize, key) > 
                                maxl ){
                            		   String tmpstr = cutStringLength(key, inteFontname+"-"+
                                        interiorFontStyle, psize, maxl);
                         	   pdfWriter.drawString(startx, startLine, tmpstr, 
                                        inteFontname, interiorFontStyle, "bold", psize);
                               	    key = key.substring(tmpstr.length(), key.length());
                               	    startLine += psize;

                            	}
                         	pdfWriter.drawString(startx, startLine, key, 
                                        inteFontname, interiorFontStyle, "bold", psize);
	
                   	      }else{

                        	pdfWriter.drawString(startx, startLine, key,
                                        inteFontname, interiorFontStyle, "bold", psize);
                  	      }

              		// A wrapped key has already advanced startLine, so the value's first line sits
              		// on the key's last line, and both push the next entry down.
              		stringWidth = DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle, psize, value );
                  	if ( stringWidth > maxr) {
                    	   while(DSPDFFonts.getStringWidth( inteFontname+"-"+interiorFontStyle, psize, value) >
                                maxr )
                      	   {
                          	  String tmpstr = cutStringLength(value,
                                        inteFontname+"-"+interiorFontStyle, psize,maxr );
                         	   pdfWriter.drawString(x2, startLine, tmpstr, 
                                        inteFontname, interiorFontStyle, interiorFontStyle, psize);
                         	   value = value.substring(tmpstr.length(), value.length());
                         	   startLine += psize;
                    	   }
                   		pdfWriter.drawString(x2, startLine, value, 
                              	   inteFontname, interiorFontStyle, interiorFontStyle, psize);
                  	}else{
                     	   pdfWriter.drawString(x2, startLine, value, 
                         	      inteFontname, interiorFontStyle, interiorFontStyle, psize);
                  	}
			startLine += ( 2.0f * psize);
		 }else if( name.startsWith("image-")){
		 	 String oper="image-";
		         String rkey = name.substring( oper.length(),
                                        name.length());
		         // As with texts, the suffix indexes the metadata images list, and the image y
		         // offset is added once, before index 0.
		         int ith=Integer.parseInt(rkey);
			 if( ith < 1 ){
                              startLine += iyf;
			 }
               		 // Images are drawn only with positive width and height; when the computed
               		 // height is zero or less, every image and its gap are skipped.
               		 if( iw > 0 && ih > 0){
				DSContentElement ele=(DSContentElement) images.get(ith);	
                 	        pdfWriter.drawImage( startx+ixf,startLine,
                           	  iw, ih,ele );
		                startLine +=(ih+2.0f*psize);
			 }
		 }  
	       }                     
        }
        return true;
    }        




    /**
     * Output PDF
     *
     * @param pservice  paper ui service 
     * @param fileName   file name, is output PDF file.
     * @return          true is OK, otherwise return false
     */
    public boolean outputForm(PaperuiService pservice, String fileName )
    {
        // Any exception during rendering, file creation or writing makes the method return false.
        try {
            if (pservice == null)
                return false;  // invalid parameter

            // Rendering runs before the file is opened, so a failed render creates no output file.
            if (!writeFormInfo(pservice))
		return false; 

	    // The output stream is closed once written.
	    FileOutputStream outputFile = new FileOutputStream(fileName);
            try {
                pdfWriter.write(outputFile);
            } finally {
                outputFile.close();
            }
            return true;
        }catch(Exception ex) {
        }

        return false;
     
    }    




    /**
     * get form hash code
     *
     * @return hash code(byte[])
     */
    public byte[] getFormHashcode()
    {
        // Derived by the ID generator from the first ID in glyphInfo, which the constructor built
        // from the handle, draft flag, class name, validation string and control byte.
        return idGenerator.decodeHashcode(glyphInfo.getGUID1());
    }



    /**
     * get form string hash code
     *
     * @return hash code(String)
     */
    public String getFormStringHashcode()
    {
        return idGenerator.decodeStringHashcode(glyphInfo.getGUID1());
    }



    /**
     * get create time
     *
     * @return time
     */
    public long getCreationTime() {
        return creationTime;
    }


    /**
     * Returns the longest prefix of title whose width in the given font and size is at most
     * length, dropping one character per pass, or the empty string if nothing fits. Example: for
     * "Report" at 40 points wide and a limit of 30, characters are dropped until a prefix measures
     * 30 or less.
     */
    private String cutStringLength(String title, String fontfamily, float fontsize, float length)
    {
        int len = title.length();
        String ns = title.substring(0, len);
        while (len > 0) {
            if (DSPDFFonts.getStringWidth(fontfamily, fontsize, ns) <= length)
                break;
            ns = title.substring(0, --len);
        }
        return ns;
    }


    
    /**
     * write form information
     */
    private boolean writeFormInfo( PaperuiService pservice )
    {
       try{ 

          if(!renderFormBasic())
	     return false;
	  // Null or empty encoded data fails the output. glyphStrings needs 19 rows of 13 bytes, 247
	  // in all; shorter data throws an index error, and this method then returns false.
	  byte[] data= pservice.getEncodedGlyphData(glyphInfo);  // get data
          if(data==null||data.length<1)return false;  // the data is error
          String[] gdata=glyphStrings(data);
	  // The standard block starts at x 290.00323 and the fax block, marked by glyph size 3.6,
	  // starts at 170.00323; both are at y 692.064.
	  float gx=IDglyphRegionX*xratio;
	  float gy=IDglyphRegionY*yratio;
	  if( glyphInfo.getGlyphSize() ==3.6f ){
		gx=FaxIDglyphRegionX*xratio;
		gy=FaxIDglyphRegionY*yratio;
	  }
	  // Each row is drawn as one string whose font size equals the glyph size, and successive rows
	  // are 2.4 points apart, or 3.6 for fax.
	  for( int idx=0; idx < gdata.length; idx++){
	     pdfWriter.drawString( gx, gy, gdata[idx], 
                                 "DataGlyph-Regular", "normal", "normal", glyphInfo.getGlyphSize()*xratio);
	     gy +=glyphInfo.getGlyphSize()*yratio;
	  }
          return true;
        }catch(Exception ex){
          return false;
       }
    }



    /**
     * Turns packed bits into one string per row, most significant bit first, with 0 becoming a
     * backslash and 1 a slash. With 100 columns a row uses 12 whole bytes plus the top 4 bits of a
     * 13th; the low 4 bits are skipped, so each row begins on a byte boundary.
     */
    private String[] glyphStrings( byte[] data)
    {
	String[] glines = new String[IDglyphRows];
	int lefts=IDglyphColumns%8;   // bits taken from the last, partial byte of a row
	int gidctl=IDglyphColumns/8;  // complete bytes per row
	int nextData = 0;
	for( int ihang=0; ihang < IDglyphRows; ihang++ ){
	   StringBuffer s = new StringBuffer();
	   for(int ilie = 0; ilie < gidctl; ilie++){
		byte bdata=data[nextData];
		for( int jbit=0; jbit< 8; jbit++){
			char c= ((bdata>>(7-jbit))&0x1)== 0? '\\':'/' ;
			s.append(c) ;  //0(白) OR 1(黑)
		}
		nextData++;
	   }
	   if(lefts>0){
	      byte bdata=data[nextData];
              for(int jbit=0; jbit < lefts; jbit++ ){
                   char c= ((bdata>>(7-jbit))&0x1)==0 ? '\\':'/' ;
		   s.append(c); // 0(白) OR 1(黑)
	      }
	      nextData++;  
	   }    
           glines[ihang] = s.toString();  	
	}

        return glines;	
    }




/*******    member field   ***********/
/****** constant of form ********/

    public static final float logoPositionX = 40.0f;
    public static final float logoPositionY = 58.5f;
    public static final float logoHeight = 27;
    public static final float topLeftRegistrationX = 40.0f;
    public static final float topLeftRegistrationY = 58.5f;
    public static final float registrationMarkHeight = 18.0f;
    public static final float registrationMarkWidth = 18.0f;
    public static final float bottomLeftRegistrationX = 40.0f;
    /**
     * The bottom registration squares, glyphLine and both glyph regions are all placed relative to
     * this y value.
     */
    public static final float bottomLeftRegistrationY = 728.064f;  
    public static final float bottomRightRegistrationX = 544.00323f;
    public static final float bottomRightRegistrationY = 728.064f;

    public static final float topLineMargin = 27f;
    public static final float leftLineMargin = 80.5f;
    public static final float rightLineMargin = 580.00323f;
    public static final float lowerLeftTextMargin = 80.5f;
    public static final float rightTextMargin = 575.50323f;
    public static final float upperTextBaseline = 45.0f;
    public static final float lowerTextBaseline = 63.0f;
    public static final float titleBaseline = 117.0f;
    /**
     * 674.064, which is 54 points above the bottom registration marks.
     */
    public static final float glyphLine = bottomLeftRegistrationY-54.0f ;

    public static final int IDglyphRows = 19;
    public static final int IDglyphColumns = 100;
    public static final int BigFaxIDglyphColumns = 91;
    public static final float IDglyphFontSize = 2.4f;
    public static final float FaxIDglyphFontSize = 3.6f;
    /**
     * 240 points: 100 columns at 2.4 each.
     */
    public static final float IDglyphRegionWidth = IDglyphColumns*IDglyphFontSize ;  
    public static final float FaxIDglyphRegionWidth = 360.0f ;  
    public static final float IDglyphRegionHeight = IDglyphRows*IDglyphFontSize;
    public static final float FaxIDglyphRegionHeight = IDglyphRows*FaxIDglyphFontSize;
    private static final float bottomRightGlyphXOffset = -9.0f;
    private static final float bottomRightGlyphYOffset = -36.0f;
    private static final float faxBottomRightGlyphXOffset = -9.0f;
    private static final float faxBottomRightGlyphYOffset = -36.0f;
    public static final float IDglyphRegionX = 290.00323f; 
    /**
     * 692.064, which is 36 points above the bottom registration marks; the fax region uses the
     * same y.
     */
    public static final float IDglyphRegionY = bottomRightRegistrationY+bottomRightGlyphYOffset; 
    public static final float FaxIDglyphRegionX = 170.00323f; 
    public static final float FaxIDglyphRegionY = bottomRightRegistrationY+faxBottomRightGlyphYOffset; 

    /**
     * Vertical bounds of the metadata block; renderFormBasic reduces the bottom bound by 12
     * points.
     */
    private static final float interiorTop = 144.0f ;
    private static final float interiorBottom = 665.064f;

    private static final float interiorLeft = 80.5f ;
    private static final float interiorRight = 575.50323f;




    private static DSLogger mLogger = DSLogger.getInstance(DSFormDefine.class);

/***** member field ********/
    private DSPDFFormWriter pdfWriter = null;  // pdf writer
    private DSGuidGenerator idGenerator = null;   // ID code generator
    private DSFormData glyphInfo = null;    //  glyph information
    private Locale pdfLocale = null;	// pdf locale
    private String sheetTitle = null;	// 题目，主标题
    private String subTitle = null;	// 第一子标题
    private String instruction=null;   // the instruction for form
    private DSFormMetadataInfo metadata = null;  // the information of metadata.
    /**
     * Milliseconds since the epoch; 0 means not yet set, and the first render replaces it with the
     * current time.
     */
    private long creationTime = 0L;   // document's create time
    /**
     * Letter page size in points, 612 by 792, which is also the page size the short DSFormInfo
     * constructor fills in.
     */
    private float widthbase = 612.0f;
    private float heightbase =792.0f;
    private float xratio = 1.0f;
    private float yratio = 1.0f;  //render the location information.
    /**
     * SimpleDateFormat pattern: full month name, day, four-digit year and a 12-hour time with an
     * AM/PM marker, formatted in pdfLocale.
     */
    private String dateFormat= "MMMM d, yyyy hh:mm:ss a";   // date format information
    private String pmarkName="dspmark";
}
