/*
 * Collects the images, text runs and vector graphics for one page and turns them into PDF
 * content-stream fragments on request. The add methods store DSPDFObject entries. Text and image y
 * values are flipped against the page height when added, while graphics keep their raw coordinates
 * and are flipped in getGraphics. translate stores an offset that the getters apply as they emit
 * output, adding x0 to x and subtracting y0 from y. getText and getTextBytes split text into
 * unclipped runs and runs with a positive width and height, which are drawn inside a clip
 * rectangle, and join runs that share an exact origin into one fragment. Call translate before the
 * getters so its offset is seen.
 */
package com.cymelia.docushare.conversion.util;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class DSPDFPage {
        /**
         * Raw lists of DSPDFObject entries; they are filled only by the add methods and read back
         * by the matching getters.
         */
        private ArrayList images = null;
        private ArrayList text = null;
        private ArrayList graphics = null;
        /**
         * Page size in points; height is also the reference for flipping y from a top-left origin
         * to PDF's bottom-left one.
         */
        private float width,height;
        /**
         * Offset set by translate and zero by default; each getter adds x0 to x and subtracts y0
         * from y.
         */
        private float x0,y0;
        /**
         * Format codes compared with the format slot of a graphics entry's position array;
         * getGraphics handles LINE and RECT by name and draws any other value as a filled
         * rectangle.
         */
        public static float LINE=0, RECT=1, RECTFILL=2;
        
        /**
         * All three lists start empty, so every getter returns an empty list for a page with
         * nothing added.
         */
        public DSPDFPage(float widthpoints, float heightpoints) {
            images = new ArrayList();
            text = new ArrayList();
            graphics = new ArrayList();
            width = widthpoints; height = heightpoints;
            x0 = 0f; y0 = 0f;
        }

        // add an image to page with x,y placement; y is flipped to a lower-left origin
        public void addImage(float x, float y, float w, float h, Object image) {
            // The stored y is height minus y, e.g. on a 792-point page y=72 is stored as 720.
            images.add(new DSPDFObject(x,height-y,w,h,image));
        }

        // add a line of text to page, with x,y placement.
        public void addText(float x, float y, float w, float h, String text, String name, float size, float gray, String superScript, float charSpace, String encoding) {
            // Same y flip as images. A w and h both above zero make getText treat the run as
            // clipped; zero or negative in either makes it a plain run.
            this.text.add(new DSPDFObject(x,height-y,w,h,text,name,size,gray,superScript,charSpace,encoding));
        }

        // add graphics
        public void addGraphics(float x, float y, float x1,float y1, float w,float gray,float format) {
            // Coordinates are kept as given; getGraphics applies the flip and offset when it
            // writes the operators.
            graphics.add(new DSPDFObject(x,y,x1,y1,w,gray,format));
        }

        // text object to merge adjust stuff
        public ArrayList getText() {
          // Returns one string fragment per group of runs that share an origin, with unclipped
          // groups first in list order and clipped groups after them. The unclipped fragments
          // share a single BT/ET pair, so they must be written together and in order. Each clipped
          // fragment is self-contained.
          ArrayList te = new ArrayList();
          DSPDFObject ob = null;
          DSPDFObject appendob = null;
          StringBuffer buf = null;
          // code[j] true means skip index j in the current pass, either because the run belongs to
          // the other pass or because it was already merged into an earlier fragment.
          boolean code[] = new boolean[text.size()];
          // first and last become the lowest and highest indices of unclipped runs; they decide
          // which fragment opens the text object with BT and which closes it with ET. With no
          // unclipped runs the loop below emits nothing, so the defaults never matter.
          int last = 0, first=text.size();
          for(int j=0;j<text.size();j++) {
            ob = (DSPDFObject)text.get(j);
            if( (ob.getHeight()>0) && (ob.getWidth()>0) )
              code[j] = true;
            else {
              code[j] = false;
              if( j<first )
                first = j;
              if( j>last )
                last = j;
            }
          }

          int i,j;
          for(i=0;i<text.size();i++) {
            if( code[i] )
              {}
            else {
              buf = new StringBuffer();
		  // Only the fragment of the first unclipped run opens BT, so later unclipped fragments
		  // depend on it to be valid.
		  if(i==first) {
			buf.append( "BT\n" );
		  }
		  ob = (DSPDFObject)text.get(i);
		  // A gray of zero emits nothing and leaves the current fill; a positive gray is set here
		  // and reset to black after the run.
		  if(ob.getGray()>0)
                  buf.append( ob.getGray()+" g\n" );
	          if(ob.getCharSpace()!=0)
	            buf.append(ob.getCharSpace() +" Tc\n");
		  buf.append( "/" + ob.getName() + " " );
		  buf.append( ob.getSize() ); buf.append( " Tf\n" );
		  // Sets the text matrix to a pure translation at the run's offset position; merged runs
		  // below set no matrix, so they continue from where the previous run ended.
		  buf.append( "1 0 0 1 " );
                  buf.append( (ob.getX()+x0) );
		  buf.append( " " ); buf.append( (ob.getY()-y0) );
		  buf.append( " Tm\n" );
                  
                  // With a superscript, the main text is shown first, then the same font is
                  // selected at 70% size and raised by a third of the full size. For size 12 that
                  // is 8.4 Tf and 4.0 Ts. The rise is reset to 0 afterwards.
                  if( ob.superScript()!=null ) {
                    float step=ob.getSize()*1f/3f;
                    buf.append( "("+escapeLiteral(ob.getText())+") Tj\n" );
                    buf.append( "/" + ob.getName() + " " );
                    buf.append( ob.getSize()*0.7f );
                    buf.append( " Tf\n" );
                    buf.append( (step) );
                    buf.append( " Ts ("+escapeLiteral(ob.superScript())+") Tj\n" );
                    buf.append( "0 Ts\n" );
                  }
		  else
		    buf.append( "("+escapeLiteral(ob.getText())+") Tj\n" );
	          if(ob.getCharSpace()!=0)
	            buf.append("0 Tc\n");
		  if(ob.getGray()>0)
                  buf.append( "0 g\n" );
		  float x1,y1;
		  x1 = ob.getX();
		  y1 = ob.getY();
		  // Scans later unclipped runs and appends those whose stored x and y equal this run's
		  // exactly, so runs at one origin end up in one fragment.
		  for(j=i+1; j<text.size(); j++) {
		    if( code[j] )
		      {}
		    else {
		      appendob = (DSPDFObject)text.get(j);
		      if( (appendob.getX() == x1) && (appendob.getY() == y1) ) {
                    	if( appendob.getGray()>0 )
                    	  buf.append( appendob.getGray()+" g\n" );
	          	if(appendob.getCharSpace()!=0)
	            	  buf.append(appendob.getCharSpace() +" Tc\n");
		  	buf.append( "/" + appendob.getName() + " " );
		  	buf.append( appendob.getSize() ); buf.append( " Tf\n" );
			if( appendob.superScript()!=null ) {
                    		float step=appendob.getSize()*1f/3f;
                    		buf.append( "("+escapeLiteral(appendob.getText())+") Tj\n" );
                    		buf.append( "/" + appendob.getName() + " " );
                    		buf.append( appendob.getSize()*0.7f );
                    		buf.append( " Tf\n" );
                    		buf.append( (step) );
                    		buf.append( " Ts (" + escapeLiteral(appendob.superScript())+") Tj\n" ); 
                    		buf.append( "0 Ts\n" );
                  	}
		  	else
		    		buf.append( "("+escapeLiteral(appendob.getText())+") Tj\n" );
	          	if( appendob.getCharSpace()!=0)
	            		buf.append( "0 Tc\n" );
		  	if(appendob.getGray()>0)
                  	  buf.append( "0 g\n" );
                    	// Marks the merged run as consumed so the outer loop does not emit it a
                    	// second time.
                    	code[j] = true;
                    	// If the last unclipped run is merged here, the closing ET goes into this
                    	// fragment, because the outer loop never reaches that index on its own.
                    	if( j==last )
                    	  buf.append( "ET\n" );
		      }
		    }
		  }
                  // Closes the shared text object when this fragment's own run is the last
                  // unclipped one.
                  if( i==last )
                  buf.append( "ET\n" );
                  // The fragment is tagged with the first run's offset position.
                  te.add(new DSPDFObject(ob.getX()+x0,ob.getY()-y0,buf.toString()));
                }
          }

          // process the text that has a clip box
          for(j=0;j<text.size();j++) {
            // Inverts the flags for the second pass: only clipped runs are now processed. Merges
            // from the first pass are discarded, which is harmless because only unclipped runs
            // were merged there.
            ob = (DSPDFObject)text.get(j);
            if( (ob.getHeight()>0) && (ob.getWidth()>0) )
              code[j] = false;
            else
              code[j] = true;
          }
          for(i=0;i<text.size();i++) {
            if( code[i] )
              {}
            else {
              ob = (DSPDFObject)text.get(i);
              buf = new StringBuffer();
      // Saves graphics state so the clip set below ends at the matching Q and does not affect
      // later content.
      buf.append("q\n");
      buf.append( (ob.getX()+x0) ); buf.append(" ");
      // The clip box's lower-left corner is the baseline minus the font size. For x=100, stored
      // y=700, size 12 and a zero offset, the rectangle starts at (100, 688).
      buf.append( (ob.getY()-y0-ob.getSize()) ); buf.append(" ");
      buf.append( ob.getWidth() ); buf.append(" ");       
      buf.append( ob.getHeight() );
      // re W n sets the rectangle as the clip path without painting it.
      buf.append(" re\nW\nn\n");
		  buf.append( "BT\n" );
		  if(ob.getGray()>0)
                  buf.append( ob.getGray()+" g\n" );
	          if(ob.getCharSpace()!=0)
	            buf.append(ob.getCharSpace() +" Tc\n");
		  buf.append( "/" + ob.getName() + " " );
		  buf.append( ob.getSize() ); buf.append( " Tf\n" );
		  buf.append( "1 0 0 1 " );
		  buf.append( (ob.getX()+x0) ); buf.append(  " " );buf.append(  (ob.getY()-y0) );
		  buf.append( " Tm\n" );
                  if( ob.superScript()!=null ) {
                    float step=ob.getSize()*1f/3f;
                    buf.append( "("+escapeLiteral(ob.getText())+") Tj\n" );
                    buf.append( "/" + ob.getName() + " " );
                    buf.append( ob.getSize()*0.7f );
                    buf.append( " Tf\n" );
                    buf.append( (step) );
                    buf.append( " Ts ("+escapeLiteral(ob.superScript())+") Tj\n" );
                    buf.append( "0 Ts\n" );
                  }
		  else
		    buf.append( "("+escapeLiteral(ob.getText())+") Tj\n" );
	          if(ob.getCharSpace()!=0)
	            buf.append("0 Tc\n");
		  if(ob.getGray()>0)
                  buf.append( "0 g\n" );
		  float x1,y1;
		  x1 = ob.getX();
		  y1 = ob.getY();
		  // Later clipped runs at the same origin are drawn inside this run's clip box; their own
		  // width and height are not used.
		  for(j=i+1; j<text.size(); j++) {
		    if( code[j] )
		      {}
		    else {
		      appendob = (DSPDFObject)text.get(j);
		      if( (appendob.getX() == x1) && (appendob.getY() == y1) ) {
                    	if( appendob.getGray()>0 )
                    	  buf.append( appendob.getGray()+" g\n" );
	          	if(appendob.getCharSpace()!=0)
	            	  buf.append(appendob.getCharSpace() +" Tc\n");
		  	buf.append( "/" + appendob.getName() + " " );
		  	buf.append( appendob.getSize() ); buf.append( " Tf\n" );
                  	if( appendob.superScript()!=null ) {
                    		float step=appendob.getSize()*1f/3f;
                    		buf.append( "("+escapeLiteral(appendob.getText())+") Tj\n" );
                    		buf.append( "/" + appendob.getName() + " " );
                    		buf.append( appendob.getSize()*0.7f );
                    		buf.append( " Tf\n" );
                    		buf.append( (step) );
                    		buf.append( " Ts ("+escapeLiteral(appendob.superScript())+") Tj\n" );
                    		buf.append( "0 Ts\n" );
                  	}
		  	else
		    		buf.append( "("+escapeLiteral(appendob.getText())+") Tj\n" );
	          	if(appendob.getCharSpace()!=0)
	            		buf.append("0 Tc\n");
		  	if(appendob.getGray()>0)
                  	  buf.append( "0 g\n" );
                    	code[j] = true;
		      }
		    }
		  }
		  // Each clipped fragment closes its own text object and restores the state, so it can be
		  // emitted in any position.
		  buf.append( "ET\n" );
          buf.append( "Q\n" ); 
                  te.add(new DSPDFObject(ob.getX()+x0,ob.getY()-y0,buf.toString()));
                }
          }
          return te;
        }
        // text object to merge adjust stuff
        public ArrayList getTextBytes(DSPDFFile pdf,String language) {
          // Produces the same fragment structure as getText but as bytes, and tags each fragment
          // with its font name. Operators are encoded as windows-1252; text shown in a font that
          // pdf.isCIDFont reports as CID is encoded with the charset returned by
          // pdf.getStringEncoder(language).
          ArrayList<DSPDFObject> te = new ArrayList();
          DSPDFObject ob = null;
          DSPDFObject appendob = null;
          ByteArrayOutputStream buf = null;
	  String keycoding = "windows-1252";
	  String encoding = "windows-932";

          boolean code[] = new boolean[text.size()];
          int last = 0, first=text.size();
          // The charset for CID-font text is fixed once per call from the language.
          encoding=pdf.getStringEncoder(language);
          for(int j=0;j<text.size();j++) {
            ob = (DSPDFObject)text.get(j);
            if( (ob.getHeight()>0) && (ob.getWidth()>0) )
              code[j] = true;
            else {
              code[j] = false;
              if( j<first )
                first = j;
              if( j>last )
                last = j;
            }
          }

          int i,j;
	  byte tmp[] = null;
          // Any exception from here on, such as an unsupported charset name, ends processing
          // silently, and the method returns the fragments completed before it.
          try {
          for(i=0;i<text.size();i++) {
            if( code[i] )
              {}
            else {
	      buf = new ByteArrayOutputStream();
		  if(i==first) {
			tmp = "BT\n".getBytes(keycoding);
			buf.write(tmp,0,tmp.length);
		  }

		  ob = (DSPDFObject)text.get(i);
		  if(ob.getGray()>0) {
		    tmp = (ob.getGray()+" g\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
		  }
	          if(ob.getCharSpace()!=0) {
 		    tmp = (ob.getCharSpace() +" Tc\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  // The opening parenthesis of the string literal is folded into this operator chunk, so
		  // the text bytes written next go straight inside the literal.
		  tmp = ("/"+ob.getName()+" "+ob.getSize()+" Tf\n"+
                         "1 0 0 1 "+(ob.getX()+x0)+" "+(ob.getY()-y0)+" Tm\n(").getBytes(keycoding);
                  buf.write(tmp,0,tmp.length);

                  if( ob.superScript()!=null ) {
                    float step=ob.getSize()*1f/3f;
                    // The charset depends on each run's own font, so runs merged into one fragment
                    // may be encoded differently.
                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.getText().getBytes(encoding);
                    else
                        tmp = ob.getText().getBytes(keycoding);
                    // Escaping is applied to the encoded bytes, so any byte equal to a parenthesis
                    // or backslash is escaped, including bytes inside multi-byte characters.
                    writeLiteral(buf,tmp);

		    // Closes the main text, switches to the 70% font and rise, and opens the superscript
		    // literal; e.g. size 10 gives 7.0 Tf and a rise of about 3.33.
		    tmp = (") Tj\n/" + ob.getName()+" "+ ob.getSize()*0.7f + " Tf\n" +
                           step + " Ts (").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);

                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.superScript().getBytes(encoding);
                    else
                        tmp = ob.superScript().getBytes(keycoding);
                    writeLiteral(buf,tmp);

		    tmp = (") Tj\n0 Ts\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  else {
                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.getText().getBytes(encoding);
                    else
                        tmp = ob.getText().getBytes(keycoding);
                    writeLiteral(buf,tmp);
                    tmp = (") Tj\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
	          if(ob.getCharSpace()!=0) {
		    tmp = ("0 Tc\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  if(ob.getGray()>0) {
                    tmp = ("0 g\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  float x1,y1;
		  x1 = ob.getX();
		  y1 = ob.getY();
		  for(j=i+1; j<text.size(); j++) {
		    if( code[j] )
		      {}
		    else {
		      appendob = (DSPDFObject)text.get(j);
		      if( (appendob.getX() == x1) && (appendob.getY() == y1) ) {
                    	if( appendob.getGray()>0 ) {
		    		tmp = (appendob.getGray()+" g\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
	          	if(appendob.getCharSpace()!=0) {
		    		tmp = (appendob.getCharSpace() +
                               " Tc\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		    	// Merged runs select their font and open a literal without a Tm, so they continue
		    	// after the previous run's text.
		    	tmp = ("/"+appendob.getName()+" "+
                               appendob.getSize()+" Tf\n(").getBytes(keycoding);
                    	buf.write(tmp,0,tmp.length);
                  	if( appendob.superScript()!=null ) {
                    		float step=appendob.getSize()*1f/3f;
                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.getText().getBytes(encoding);
                    		else
                        		tmp = appendob.getText().getBytes(keycoding);
                    		writeLiteral(buf,tmp);

		     		tmp = (") Tj\n/"+appendob.getName()+" "+
                            	appendob.getSize()*0.7f+
                            	" Tf\n"+step+" Ts (").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);

                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.superScript().getBytes(encoding);
                    		else
                        		tmp = appendob.superScript().getBytes(keycoding);
                    		writeLiteral(buf,tmp);
		    		tmp = (") Tj\n0 Ts\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		  	else {
                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.getText().getBytes(encoding);
                    		else
                        		tmp = appendob.getText().getBytes(keycoding);
                    		writeLiteral(buf,tmp);
		    		tmp = (") Tj\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
	          	if(appendob.getCharSpace()!=0) {
		    		tmp = ("0 Tc\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		  	if(appendob.getGray()>0) {
                    		tmp = ("0 g\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
                    	code[j] = true;
                        // Same closing rule as getText: the ET goes into whichever fragment
                        // consumes the last unclipped index.
                        if( j==last ) {
		    		tmp = ("ET\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		      }
		    }
		  }
                  if( i==last ) {
                    tmp = ("ET\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  // Unlike getText, the fragment also carries the font name along with the raw bytes.
		  te.add(new DSPDFObject(ob.getX()+x0,ob.getY()-y0,ob.getName(),buf.toByteArray()));
                }
          }

          // process the text that has a clip box
          for(j=0;j<text.size();j++) {
            // Second pass over clipped runs, with the same flag inversion as in getText.
            ob = (DSPDFObject)text.get(j);
            if( (ob.getHeight()>0) && (ob.getWidth()>0) )
              code[j] = false;
            else
              code[j] = true;
          }
          for(i=0;i<text.size();i++) {
            if( code[i] )
              {}
            else {
              ob = (DSPDFObject)text.get(i);
              buf = new ByteArrayOutputStream();
		    // Saves state, clips to a box whose lower-left corner is the baseline minus the font
		    // size, and opens a text object, all in one windows-1252 chunk.
		    tmp = ("q\n"+(ob.getX()+x0)+" "+(ob.getY()-y0-ob.getSize())+
                         " "+ob.getWidth()+" "+ob.getHeight()+" re\nW\nn\n"+
                         "BT\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);

		  if(ob.getGray()>0) {
		    tmp = (ob.getGray()+" g\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
		  }
	          if(ob.getCharSpace()!=0) {
 		    tmp = (ob.getCharSpace() +" Tc\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  tmp = ("/"+ob.getName()+" "+ob.getSize()+" Tf\n"+
                         "1 0 0 1 "+(ob.getX()+x0)+" "+(ob.getY()-y0)+" Tm\n(").getBytes(keycoding);
                  buf.write(tmp,0,tmp.length);

                  if( ob.superScript()!=null ) {
                    float step=ob.getSize()*1f/3f;
                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.getText().getBytes(encoding);
                    else
                        tmp = ob.getText().getBytes(keycoding);
                    writeLiteral(buf,tmp);

		    tmp = (") Tj\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);

		    tmp = ("/" + ob.getName()+" "+ ob.getSize()*0.7f + " Tf\n" +
                           step + " Ts (").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);

                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.superScript().getBytes(encoding);
                    else
                        tmp = ob.superScript().getBytes(keycoding);
                    writeLiteral(buf,tmp);

		    tmp = (") Tj\n0 Ts\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  else {
                    if(pdf.isCIDFont(ob.getName()))
                        tmp = ob.getText().getBytes(encoding);
                    else
                        tmp = ob.getText().getBytes(keycoding);
                    writeLiteral(buf,tmp);
                    tmp = (") Tj\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
	          if(ob.getCharSpace()!=0) {
		    tmp = ("0 Tc\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  if(ob.getGray()>0) {
                    tmp = ("0 g\n").getBytes(keycoding);
                    buf.write(tmp,0,tmp.length);
                  }
		  float x1,y1;
		  x1 = ob.getX();
		  y1 = ob.getY();
		  for(j=i+1; j<text.size(); j++) {
		    if( code[j] )
		      {}
		    else {
		      appendob = (DSPDFObject)text.get(j);
		      if( (appendob.getX() == x1) && (appendob.getY() == y1) ) {
                    	if( appendob.getGray()>0 ) {
		    		tmp = (appendob.getGray()+" g\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
	          	if(appendob.getCharSpace()!=0) {
		    		tmp = (appendob.getCharSpace() + " Tc\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		    	tmp = ("/"+appendob.getName()+" "+appendob.getSize()+" Tf\n(").getBytes(keycoding);
                    	buf.write(tmp,0,tmp.length);
                  	if( appendob.superScript()!=null ) {
                    		float step=appendob.getSize()*1f/3f;
                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.getText().getBytes(encoding);
                    		else
                        		tmp = appendob.getText().getBytes(keycoding);
                    		writeLiteral(buf,tmp);

		     		tmp = (") Tj\n/"+appendob.getName()+" "+
                            	appendob.getSize()*0.7f+
                            	" Tf\n"+step+" Ts (").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);

                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.superScript().getBytes(encoding);
                    		else
                        		tmp = appendob.superScript().getBytes(keycoding);
                    		writeLiteral(buf,tmp);

		    		tmp = (") Tj\n0 Ts\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		  	else {
                    		if(pdf.isCIDFont(appendob.getName()))
                        		tmp = appendob.getText().getBytes(encoding);
                    		else
                        		tmp = appendob.getText().getBytes(keycoding);
                    		writeLiteral(buf,tmp);
		    		tmp = (") Tj\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
	          	if(appendob.getCharSpace()!=0) {
		    		tmp = ("0 Tc\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
		  	if(appendob.getGray()>0) {
                    		tmp = ("0 g\n").getBytes(keycoding);
                    		buf.write(tmp,0,tmp.length);
                  	}
                    	code[j] = true;
		      }
		    }
		  }

		  // Each clipped fragment ends its text object and restores the saved state.
		  tmp = ("ET\nQ\n").getBytes(keycoding);
                  buf.write(tmp,0,tmp.length);

          te.add(new DSPDFObject(ob.getX()+x0,ob.getY()-y0,ob.getName(),buf.toByteArray()));
                }
          }
          } catch(Exception e) {
          }
          // On failure the list can be partial, e.g. an unclipped BT without its ET if the error
          // came before the last unclipped run.
          return te;
        }
        // Adjust the image placement
        public ArrayList getImage() {
          // With a zero offset the stored list is returned unchanged.
          if(x0==0&&y0==0) return images;
          DSPDFObject ob = null;
          float x1,y1;
          for(int i=0;i<images.size();i++) {
            ob = (DSPDFObject)images.get(i);
            // Applies the offset to the stored objects in place, so the page's own image entries
            // carry the shifted positions after this call.
            x1 = ob.getX()+x0; y1 = ob.getY()-y0;
            ob.setX(x1); ob.setY(y1);
            // Writes the same object back into its slot; the list keeps its order and size.
            images.set(i,ob);
          }
          return images;
        }
        // Adjust the graphics placement
        public ArrayList getGraphics() {
          // Each graphics entry becomes its own fragment, tagged at (0,0) because the coordinates
          // are already inside the operator string.
          ArrayList gr = new ArrayList();
          DSPDFObject ob = null;
          float po[] = null;
          StringBuffer buf = null;
	  // Added before each int cast so the truncation rounds positive values, e.g. 100.7 becomes
	  // 101 and 100.4 becomes 100.
	  float rd=0.499f;
          for(int i=0;i<graphics.size();i++) {
            buf = new StringBuffer();
            ob = (DSPDFObject)graphics.get(i);
            po = ob.getPosi();
            // Slots 0 and 1 are the first point. For a line, slots 2 and 3 are the end point; for
            // rectangles they are used as width and height.
            if( po[DSPDFObject.FORMATPOSI]==LINE ) {
          	if( ob.getGray()>0 )
                  buf.append( ob.getGray()+" G\n" );
		// Lines stroke with the stored width, in the stroke gray set above when gray is positive.
		buf.append( po[DSPDFObject.LINEW]); buf.append( " w\n" );
		buf.append((int)(po[0]+x0)); buf.append( " " );
		// Flips y against the page height and applies the offset, e.g. height 792, y 100 and y0 0
		// give 692.
		buf.append((int)(height-po[1]-y0+rd)); buf.append( " m\n" );
		buf.append((int)(po[2]+x0)); buf.append( " " );
		buf.append((int)(height-po[3]-y0+rd)); buf.append( " l\nS\n" );
          	if( ob.getGray()>0 )
		  buf.append( "0 G\n" );
            }
            else {
          	// The stroke gray is set for every rectangle; the fill gray is set only for RECTFILL,
          	// so other filled formats paint with the current fill.
          	if( ob.getGray()>0 ) {
                  buf.append( ob.getGray()+" G\n" );
                    if(po[DSPDFObject.FORMATPOSI]==RECTFILL)
                  buf.append( ob.getGray()+" g\n" );
                }

              // A plain RECT is stroked only, using the stored line width.
              if(po[DSPDFObject.FORMATPOSI]==RECT){
		    buf.append( po[DSPDFObject.LINEW]); buf.append( " w\n" );
		    buf.append((int)(po[0]+x0)); buf.append( " " );
		    // Converts the top edge to the lower-left corner by also subtracting the height, e.g.
		    // 792 - 100 - 50 gives 642.
		    buf.append((int)(height-po[1]-y0-po[3]+rd)); buf.append( " " );
		    // Width and height are rounded but not offset.
		    buf.append((int)(po[2]+rd)); buf.append( " " );
		    buf.append((int)(po[3]+rd)); buf.append( " re\nS\n" );
              } else {
                // Any format other than LINE or RECT is filled and stroked (re B) with a fixed
                // 1-point line width.
                buf.append("1 w\n");
                buf.append((int)(po[0]+x0)); buf.append( " " );
                buf.append((int)(height-po[1]-y0-po[3]+rd)); buf.append( " " );
                buf.append((int)(po[2]+rd)); buf.append( " " );
                buf.append((int)(po[3]+rd)); buf.append( " re\nB\n" );
              }

          	if( ob.getGray()>0 ) {
		  buf.append( "0 G\n" );
		    if(po[DSPDFObject.FORMATPOSI]==RECTFILL)
                    buf.append( "0 g\n" );
		}
            }
            // The grays set above are reset to black after each shape, so fragments do not affect
            // one another's colours.
            gr.add(new DSPDFObject(0,0,buf.toString()));
          }
          return gr;
        }

        // get the page size
        public int getWidthPoints() {
          // Truncates, e.g. a width of 595.3 gives 595.
          return (int)width;
        }

        // get the page size
        public int getHeightPoints() {
          return (int)height;
        }
        
        // translate by which x0, y0 will be dealt with
        public void translate(float x, float y) {
          // Replaces the offset rather than adding to it. Text and graphics use the offset only at
          // emission; images take it when getImage runs.
          x0 = x; y0 = y;
        }

        // escape the delimiters of a PDF string literal
        private static String escapeLiteral(String s) {
          // Null passes through unchanged, so the caller concatenates it as the string "null".
          if(s==null) return s;
          StringBuffer sb = new StringBuffer(s.length());
          for(int k=0;k<s.length();k++) {
            char c = s.charAt(k);
            // Backslash-escapes the literal's delimiters so unbalanced parentheses cannot end the
            // string early, e.g. "a(b" becomes "a\(b".
            if( c=='(' || c==')' || c=='\\' )
              sb.append('\\');
            sb.append(c);
          }
          return sb.toString();
        }

        // write encoded bytes into a PDF string literal, escaping its delimiters
        private static void writeLiteral(ByteArrayOutputStream out, byte[] b) {
          for(int k=0;k<b.length;k++) {
            // Compares the encoded byte values directly, so escaping follows the bytes the chosen
            // charset produced.
            if( b[k]=='(' || b[k]==')' || b[k]=='\\' )
              out.write('\\');
            out.write(b[k]);
          }
        }
    
}
