/*
 * Test thread that loads one DocuShare document and a list of others through a session, fetches a
 * plain-text rendition of each, and prints how DocushareFinder.match rates each comparison. run
 * resolves each handle string with DSHandle and tags every rendition with a VerityCharSet instance
 * property before matching. It then maps each result's match type 1, 2 or 3 to a label.
 */
package xerox.copyFinder.tests;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSRendition;
import com.cymelia.docushare.object.DSVersion;
import com.cymelia.docushare.property.DSProperties;

import java.util.HashMap;

import xerox.copyFinder.DocushareFinder;
import xerox.copyFinder.MatchedObject;

public class RunTestThread2 extends Thread {
	DSSession session; 
	String originalHandle;
	String[] handleToCompare;
	
	public RunTestThread2(DSSession session, String originalHandle, String[] handleToCompare){
		this.originalHandle=originalHandle;
		this.handleToCompare=handleToCompare;
		this.session=session;
	}
	public void run(){
		try {
		System.out.println("The thread is running ....");
		DocushareFinder docushareFinder = new DocushareFinder();
		DSHandle handle = new DSHandle(originalHandle);
		// The cast throws ClassCastException if the handle names a non-document object. That
		// exception, like every other one here, is caught at the end of run and printed.
		DSDocument docu = (DSDocument)session.getObject(handle);
		DSRendition rend = getTextRendition(docu);
		rend.addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());

		DSRendition[] fileToCompare = new DSRendition[handleToCompare.length];
		for (int i =0; i < handleToCompare.length; i++) {
			handle = new DSHandle(handleToCompare[i]);
			DSDocument tempDocu = (DSDocument)session.getObject(handle);
			fileToCompare[i] = getTextRendition(tempDocu);
			fileToCompare[i].addInstanceProperty("VerityCharSet", 10, "KVCS_8859-1", new HashMap(), new HashMap());
		}

		MatchedObject[] result = docushareFinder.match(rend, fileToCompare, 4, true, "en");

		// Results print in the order match returns them; a type outside 1 to 3 prints an empty
		// label.
		for (int i =0; i < result.length; i++) {
			float sim = result[i].getSimilarity();
			float rel = result[i].getReliability();
			int type = result[i].getMatchType();
			String typeString = "";
			switch (type) {
				case 1:	typeString = "Exact Match";
					break;
				case 2:	typeString = "Revision"; 
					break;
				case 3:		typeString = "Similar";
					break;
				default: break;
			}
			System.out.println("Result " + i + ": " + typeString + " " + sim + "[" + rel + "]");
		}
    } catch (Exception e) { System.out.println("Exception :"+e); }
	}

	/**
	 * Get the Text Rendition for the input document.
	 **/
	private static DSRendition getTextRendition(DSDocument docu) {

		// Copies the original rendition's properties, sets rendition_type to text/plain and
		// requests that rendition from the preferred version. An authorization or other
		// DSException returns null, which makes the caller's addInstanceProperty throw. run
		// catches and prints that exception.
		try {
			DSVersion version = docu.getPreferredVersion(DSSelectSet.NO_PROPERTIES);
			DSProperties props =
				version.getOriginalRendition(DSSelectSet.ALL_PROPERTIES).toProperties();
			props.setPropValue("rendition_type", "text/plain");
			return version.getRendition("text/plain", DSSelectSet.NO_PROPERTIES, true, props);
		}
		catch (DSAuthorizationException dsae) {
			return null;
		}
		catch (DSException dse) {
			return null;
		}
	}
}
