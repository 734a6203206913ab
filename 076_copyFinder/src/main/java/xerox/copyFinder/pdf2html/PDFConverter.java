/*
 * Converts a PDF file to HTML in one of two ways: startConversionJob calls the native PDFconvert
 * method, and startExecConversionJob runs an external pdftohtml.bin process. The constructors only
 * fill the option fields, which keep their defaults (pages 1 to 2, zoom 1.5, images 0) unless a
 * constructor overrides them. Both job methods read those fields at call time. The exec path
 * builds an argument list from the fields and starts the process. If it finds no output yet, it
 * drains both streams until the process exits. main picks a constructor by argument count.
 */
package xerox.copyFinder.pdf2html;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;

import xerox.copyFinder.utils.Traces;

/**
 * Java wrapper class of a PDF to HTML Converter
 */
public class PDFConverter {

  String inputName = "";
  String outputName = "";
  String docSoulHome;
  int firstPage = 1;
  /**
   * The exec path passes -l only when lastPage is above 0, so 0 leaves the page limit off the
   * command line.
   */
  int lastPage = 2;
  int pdfvshtml = 0;
  int xml = 0;
  /**
   * Read by the exec path: 0 adds -i, 2 adds -b, and 1 or any other value adds neither.
   */
  int images = 0;
  String baseHref = "";
  /**
   * 1.5 is the value the exec path leaves out; only other values strictly between 0.5 and 3 are
   * passed as -zoom.
   */
  float zoom = (float)1.5;
  int paramNumber; 

  /**
   * Implemented outside Java; startConversionJob ignores the int it returns.
   */
  native int PDFconvert (String inputName, String outputName, int firstPage, int lastPage, int pdfvshtml, int xml, int images, String baseHref, float zoom);

  public PDFConverter() {
  }

  public PDFConverter(String aInput, String aOutput)
  {
  	inputName = aInput;
  	outputName = aOutput;
  }
  
  public PDFConverter(String aInput, String aOutput, float aZoom)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	zoom = aZoom;  
  }

  public PDFConverter(String aInput, String aOutput, String aHome)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	docSoulHome = aHome;
  }

    public PDFConverter(String aInput, String aOutput, String aHome, String aBase)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	docSoulHome = aHome; 
    baseHref = aBase;
  }
  public PDFConverter(String aInput, String aOutput, int aFirstPage, int aLastPage)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	firstPage = aFirstPage;
  	lastPage= aLastPage;  
  }
  public PDFConverter(String aInput, String aOutput, int aFirstPage, int aLastPage, int aPdfVsHtml,int aXml, float aZoom)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	firstPage = aFirstPage;
  	lastPage= aLastPage;  
  	pdfvshtml = aPdfVsHtml;
  	xml = aXml;
  	zoom = aZoom;
  }  
 
  public PDFConverter(String aInput, String aOutput, int aFirstPage, int aLastPage, int aPdfVsHtml,int aXml, int aImages, String aBase, float aZoom)
  {
  	inputName = aInput;
  	outputName = aOutput;
  	firstPage = aFirstPage;
  	lastPage= aLastPage;  
  	pdfvshtml = aPdfVsHtml;
  	xml = aXml;
  	images = aImages;
  	baseHref = aBase;
  	zoom = aZoom;
  }


  public void startConversionJob() throws CopyProtectionException, OutputErrorException, InputFileErrorException, Exception{
 	
 
      // The catch rethrows the same exception object, so callers see exactly what the native call
      // threw.
      try {
         PDFconvert (inputName, outputName, firstPage, lastPage, pdfvshtml, xml, images, baseHref, zoom);
         
      }
      catch (Exception e) {
			 throw e;
      }
  }

  public void startExecConversionJob() throws CopyProtectionException, OutputErrorException, InputFileErrorException, Exception{
 	
  
      try {
      	Process conversion_process;
      	
		// Build the pdftohtml command line from the conversion options
		ArrayList commArgs = new ArrayList();
		commArgs.add("pdftohtml.bin");
		commArgs.add("-noframes");
		// commString mirrors commArgs as one string only for the trace line. The process receives
		// the separate array entries, so a path containing spaces stays a single argument.
		String commString="pdftohtml.bin -noframes ";
 		commString = commString + " -f "+new Integer(firstPage).toString();
 		commArgs.add("-f");
 		commArgs.add(new Integer(firstPage).toString());
 		// Example: firstPage 3 and lastPage 5 add "-f 3 -l 5"; lastPage 0 adds only "-f 3".
 		if (lastPage > 0) {
 			commString = commString + " -l "+new Integer(lastPage).toString();
 			commArgs.add("-l");
 			commArgs.add(new Integer(lastPage).toString());
 		}
 		if (images == 0) {
			commString = commString + " -i";
			commArgs.add("-i");
 		}
			else 
			 if (images == 1)
		;			
			else
				if (images == 2) {
					commString = commString + " -b";
					commArgs.add("-b");
				}
		if (xml == 1) {
			commString = commString + " -xml";
			commArgs.add("-xml");
		}
 		if (pdfvshtml == 1) {
				commString = commString + " -p";
				commArgs.add("-p");
 		}
 		// The comparison is exact on the float, so only 1.5 itself is skipped. Example: zoom 2.0
 		// adds "-zoom 2.0", while 3 or 0.5 fall outside the open range and are dropped.
 		if (zoom != 1.5 && zoom > 0.5 && zoom < 3) {
				commString = commString + " -zoom "+new Float(zoom).toString();
				commArgs.add("-zoom");
				commArgs.add(new Float(zoom).toString());
 		}

 		commString = commString + " "+inputName+" "+outputName;		
 		commArgs.add(inputName);
 		commArgs.add(outputName);

       // Passing an array instead of commString avoids splitting on spaces. An exec failure
       // surfaces as IOException.
       conversion_process = Runtime.getRuntime().exec((String[])commArgs.toArray(new String[commArgs.size()]));
       Traces.traceln3(commString);
       
      BufferedInputStream inStream = new BufferedInputStream(conversion_process.getInputStream());
      
      // available() counts only bytes readable without blocking at this moment. If standard output
      // has none, the error stream is checked instead. Any bytes found in either stream are
      // treated as failure.
      if(inStream.available()==0) inStream = new BufferedInputStream(conversion_process.getErrorStream());
      if(inStream.available()!=0){
	    	// This Exception is caught by the outer catch below and replaced by
	    	// PdfConversionError, so its text reaches the caller only through the trace, not the
	    	// thrown message.
	    	throw new Exception(streamToString(inStream));
	    } else {
			final java.io.InputStream errStream = conversion_process.getErrorStream();
			// The error stream is drained on its own thread while this thread drains standard
			// output. This keeps either pipe from filling up and stalling the process before
			// waitFor returns.
			Thread errDrain = new Thread() {
				public void run() {
					drain(errStream);
				}
			};
			errDrain.start();
			drain(conversion_process.getInputStream());
			conversion_process.waitFor();
			// The join after waitFor makes sure the error drain has finished before the method
			// returns.
			errDrain.join();
	    }
       
	  } catch (java.io.IOException ioe) {
      
      // An IOException, for example when exec cannot start the binary, becomes the "not correctly
      // installed" error. Every other exception, including InterruptedException and the
      // output-carrying one above, becomes the generic conversion error.
      throw new PdfConversionError("PDF to HTML not correctly installed");
    }
      catch (Exception e) {
      	throw new PdfConversionError("PDF to HTML conversion error");
    }
  }


	/**
	 * Reads at most available() bytes in one read call and decodes them with the platform default
	 * charset.
	 */
	public String streamToString(BufferedInputStream bis) {
		byte[] result = (byte[])null;		
		String resultStr = null;
		try
		{
		result=new byte[bis.available()];
		bis.read(result);
		} catch (Exception e) {};
		resultStr=new String(result);
		return resultStr;
	}

	/**
	 * Reads and discards until end of stream; an IOException just ends the loop.
	 */
	private static void drain(java.io.InputStream in) {
		byte[] buf = new byte[4096];
		try {
			while (in.read(buf) != -1) {
			}
		} catch (IOException e) {
		}
	}

   /**
    * The argument count picks the constructor. One argument gives the input with an empty output
    * name, two give input and output, three add zoom, four give a page range, seven add link mode,
    * the XML flag and zoom, and nine add images and base href. A non-numeric argument throws
    * NumberFormatException, which is printed.
    */
   static void main(String args[])  {
    PDFConverter myPDF=new PDFConverter();
    try {
    switch(args.length) {
    case 1:
      myPDF = new PDFConverter(args[0], "");
      myPDF.startConversionJob();
      break;
    case 2:
      myPDF = new PDFConverter(args[0], args[1]);
      myPDF.startConversionJob();
      myPDF = null;
      break;
    case 3:
      myPDF = new PDFConverter(args[0], args[1], new Float(args[2]).floatValue());
      myPDF.startConversionJob();
      break;
    case 4:
      myPDF = new PDFConverter(args[0], args[1], new Integer(args[2]).intValue(), new Integer(args[3]).intValue());
      myPDF.startConversionJob();
      break;
      case 7:
      myPDF = new PDFConverter(args[0], args[1], new Integer(args[2]).intValue(), new Integer(args[3]).intValue(),new Integer(args[4]).intValue(), new Integer(args[5]).intValue(), new Float(args[6]).floatValue());
      myPDF.startConversionJob();
      break;
      case 9:
      myPDF = new PDFConverter(args[0], args[1], new Integer(args[2]).intValue(), new Integer(args[3]).intValue(),new Integer(args[4]).intValue(), new Integer(args[5]).intValue(), new Integer(args[6]).intValue(), args[7], new Float(args[8]).floatValue());
      break;
    default:
      System.out.println("Please pass arguments!\nThe format is <inputname> <outputname> <first page> <last page> <PDF to HTML link conversion: 0 or 1> <XML: 0 or 1> <Zoom factor>\n");
    }
    } catch (Exception e) {
      System.out.println (new StringBuffer("Exception: ").append(e).toString());
    }



  }

}
