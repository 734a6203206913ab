/*
 * Command-line harness that times language and charset detection by LanguageIdentifierProcessor
 * and prints the detected language, charset, result and confidence. main picks the mode from the
 * argument count: one or two arguments analyse a local file, with an optional forced charset, and
 * five arguments analyse the preferred rendition of a DocuShare document found by handle. Each
 * constructor initialises the processor with every available language before creating a processor,
 * then times each phase through PrintDate. Any other argument count does nothing.
 */
package xerox.languageIdentifier.tests;

import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;

import xerox.languageIdentifier.LanguageIdentifierProcessor;
import xerox.languageIdentifier.LanguageIdentifierResult;

public class TestLanguageIdentifier {
	
	/**
	 * Treats the elapsed milliseconds as a Date and formats it with the pattern "mm ss,SSS", which
	 * has no hour field, so only minutes, seconds and milliseconds show; for example, 65250 ms
	 * prints "01 05,250".
	 */
	public static void PrintDate(long begin, long end,String sentence) {
			Date date = new Date(end - begin);
			SimpleDateFormat sdf = new SimpleDateFormat("mm ss,SSS");
			Calendar calendar = new GregorianCalendar();
			calendar.setTime(date);
			System.out.println( sentence + sdf.format(calendar.getTime()).toString());
		}
	
	public TestLanguageIdentifier(String fileName,java.nio.charset.Charset charset) {
		long BeginTime = System.currentTimeMillis();
		// The static init runs before any processor is created and is timed on its own, so load
		// time is reported apart from detection time.
		LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
		PrintDate(BeginTime,System.currentTimeMillis(),"Initialisation time for the languages : ");
		
		BeginTime = System.currentTimeMillis();
		byte[] data = null;
		try {
			File file = new File(fileName);
			FileInputStream fis = new FileInputStream(file);
			// The buffer is sized from the file length cast to int; if opening or reading throws,
			// only a message is printed and data is still null when handed to findLanguage.
			data = new byte[(int) file.length()];
			fis.read(data, 0, (int) file.length());
		} catch (Exception e) {
			System.out.println("Error in trying to read the inputFile");
		}
		
		PrintDate(BeginTime,System.currentTimeMillis(),"Reading File time : ");
		
		BeginTime = System.currentTimeMillis();
		
		LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
		// charset is null when main received a single argument.
		LanguageIdentifierResult language = processor.findLanguage(data,charset,3);
						
		// getCharset() is dereferenced here without the null check that the DocuShare path makes.
		PrintDate(BeginTime,System.currentTimeMillis(),"Found language " + language.getLanguageName() +
				" and charset " +language.getCharset().displayName()+ " in : ");
		
		System.out.println("Result : "+ language.getResult());
		System.out.println("Confidence Level : "+ language.getConfidence());
	}
	

	
	public TestLanguageIdentifier(String serverName,String user,String pass,String handleName, String charsetverity){
		long BeginTime = System.currentTimeMillis(); 
		LanguageIdentifierProcessor.init(LanguageIdentifierProcessor.listOfAvailableLanguage());
		// This name matches the instance property added to the rendition below, so the processor
		// reads the supplied charset under the same key.
		LanguageIdentifierProcessor.setVerityCharsetPropertyName("VerityCharSet");
		PrintDate(BeginTime,System.currentTimeMillis(),"Initialisation time for the languages : ");
		DSServer server = null;
		DSSession session = null;
		
		try {
			server = DSFactory.createServer(serverName);
			session = server.createSession("DocuShare",user,pass);
		} catch (Exception ex) {
			System.out.println("Docushare creation Error :"+ex);
			// Without a session nothing can be fetched, so the constructor stops before any
			// detection.
			return;
		}
		
		try {
			DSHandle handle = new DSHandle(handleName);
			DSDocument docu = (DSDocument) session.getObject(handle);
			
			BeginTime = System.currentTimeMillis();
			LanguageIdentifierProcessor processor = new LanguageIdentifierProcessor();
			
			int count =docu.getPreferredVersion(null).getRenditionCount();
			count = docu.getVersionCount();
			// print the rendition type of every rendition of every version
			DSObjectIterator iterator = docu.getVersions(null);
			while (iterator.hasNext()){
				Object o = iterator.next();
				if (o instanceof DSVersion) {
					DSVersion ver = (DSVersion) o;
					DSObjectIterator ite = ver.getRenditions(null);
					while (ite.hasNext()) {
						Object o2 = ite.next();
						if (o2 instanceof DSRendition) {
							DSRendition rendition = (DSRendition) o2;
							System.out.println("Rendition Type: "+ rendition.getRenditionType());
						}
					}
			
				}
			}
			
			
			DSRendition rend = docu.getPreferredVersion(null).getPreferredRendition(null);
			// The fifth command-line argument becomes the value of the "VerityCharSet" property on
			// the preferred rendition of the preferred version.
			rend.addInstanceProperty("VerityCharSet",10,charsetverity,
		    		new HashMap(),
		    		new HashMap());
			LanguageIdentifierResult language = processor.findLanguage(rend,3);
			
			// On this path the result may carry no charset, so the message is built without
			// calling displayName on null.
			if (language.getCharset() != null) {
				PrintDate(BeginTime,System.currentTimeMillis(),"Found language " + language.getLanguageName() +
						" and charset " +language.getCharset().displayName()+ " in : ");
			}
			else {	
				PrintDate(BeginTime,System.currentTimeMillis(),"Found language " + language.getLanguageName() +
						" and no charset in : ");
				
			}
				
			System.out.println("Result : "+ language.getResult());
			System.out.println("Confidence Level : "+ language.getConfidence());
			
		} catch (Exception ex) {
			// Catches failures from the handle lookup, the DSDocument cast, the property write and
			// the detection alike, and prints the stack trace.
			System.out.println(" Error :" + ex);
			ex.printStackTrace();
		}
		
	}
	
	
	public static void main(String args[]) {
		
		if (args.length == 1) {
			new TestLanguageIdentifier(args[0],null);
		}
		else {
			if (args.length == 2){
				// Charset.forName throws for an unknown or unsupported name, which ends main
				// before any file is read.
				java.nio.charset.Charset charset = java.nio.charset.Charset.forName(args[1]);
				System.out.println("Using the Charset : "+charset.displayName());
				new TestLanguageIdentifier(args[0],charset);
			}
			else
				if (args.length == 5)
			new TestLanguageIdentifier(args[0],args[1],args[2],args[3],args[4]);
				}
					
	}
}
