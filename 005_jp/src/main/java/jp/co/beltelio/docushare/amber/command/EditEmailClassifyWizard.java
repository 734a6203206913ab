/*
 * Clears state left by other wizards, loads the classification presets for the requested handle
 * through the records-management session, and redirects. If at least one preset exists, the first
 * preset's name becomes a redirect argument to EditClassificationWizard, and its mail filing mode
 * is stored in a session map under parameter_data. With no presets, the request goes to Services.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSSession;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.rm.DSClassificationData;
import com.cymelia.docushare.rm.DSClassificationHelper;
import com.cymelia.docushare.rm.DSRMSession;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpSession;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.WebRequest;

public class EditEmailClassifyWizard implements WebCommand{

	// construct our logger
	private DSLogger mLogger = DSLogger.getInstance(Get.class);

	public void run(WebRequest req) throws DSWebException, DSException{

		HttpSession session = req.getHttpSession();
		// get rid of any session attributes that might be left over from other wizards
		session.removeAttribute("com.cymelia.docushare.rm_declare_prop_map_keyed_by_handle");
		session.removeAttribute("com.cymelia.docushare.successor_list");
		session.removeAttribute("com.cymelia.docushare.bulk_handles");
		session.removeAttribute("com.cymelia.docushare.email_filing_mode");
		session.removeAttribute("com.cymelia.docushare.rm_propdesc_value_map");
		session.removeAttribute("com.cymelia.docushare.count_required_no_value");
		session.removeAttribute("com.cymelia.docushare.rm_taxonomy_items");

		session.removeAttribute("com.cymelia.docushare.location_recordtype_pair");
		session.removeAttribute("com.cymelia.docushare.rm_preset_type");

		// parameter_data is cleared with the rest and set again only on the preset branch, so the
		// Services path leaves it absent.
		session.removeAttribute("com.cymelia.docushare.parameter_data");

		DSHandle handle = req.getHandle();

		// This check runs after the session clearing, so the attributes are removed even when the
		// handle is missing.
		if(handle == null){
			throw new DSWebIncompleteException("handle");
		}

		DSSession dsSession = req.getDSSession();
		DSRMSession rmSession = dsSession.getRMSession();
		DSClassificationHelper helper = rmSession.makeClassificationHelper(handle);

		 // Get the Preset data
		DSClassificationData[] data = helper.getAllData();

		// jump to redirect url based on data
		if(data != null && data.length > 0){
			// Only the first preset is used; any later entries in the array are ignored.
			String classificationSource = data[0].getName();

			Map wizardParameters = new HashMap();

			int filingMode = data[0].getMailMessageFilingMode();
			String filingModeClientValue = null;

			// Maps the numeric mode to a client string: 1 gives "single", 2 gives "separate", 3
			// gives "both". Any other value leaves it null, and null is still stored under
			// wizard_emailFileMode.
			switch (filingMode) {
			case 1:
				filingModeClientValue = "single";
				break;
			case 2:
				filingModeClientValue = "separate";
				break;
			case 3:
				filingModeClientValue = "both";
				break;
			}

			wizardParameters.put("wizard_emailFileMode", filingModeClientValue);

			session.setAttribute("com.cymelia.docushare.parameter_data", wizardParameters);

	        // The arguments are the handle string followed by the preset name, in that order.
	        req.redirectTo("EditClassificationWizard", new String[]{handle.toString(), classificationSource});
		}
		else{
			// jump to the services page
			req.redirectTo("Services", new String[]{handle.toString()});
		}

	}

}
