/*
 * Updates a subscription's instance template and two boolean flags from a web form. run validates
 * the request handle and reads the "instanceTpl", "enableInstanceTpl" and "emailFormat"
 * parameters. It writes them only when a template was sent, the apply button was pressed and the
 * template is not blank. The template and each flag are set and saved by separate helper calls, so
 * one update means three saves. A DSException inside a helper is logged and swallowed, so later
 * steps still run. Every path redirects to "Services" for the "handle" parameter.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.object.DSSubscription;

import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebIncompleteException;
import jp.co.beltelio.docushare.amber.DSWebInfoException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.object.VDFSimpleObject;

public class ApplyEmailTemplate implements WebCommand {

    public ApplyEmailTemplate() {
    }

    //update the subscription instance with the submitted "instanceTpl" template and its flags
    @Override
    public void run(WebRequest request) throws DSWebException, DSException {
        DSHandle handle = request.getHandle();
        DSObject dsobj = null;
        if (handle == null) {
            throw new DSWebIncompleteException("handle");
        }
        if (!handle.toString().equals("Site")) {
            dsobj = request.getDSSession().makeEmptyObject(handle);
            if (dsobj == null) {
                throw new DSWebInfoException("not_exist");
            }
        }
        VDFSimpleObject vresult = new VDFSimpleObject();
        String subscriptionHandle = request.getParameter("handle");
        String instanceTpl = request.getParameter("instanceTpl");

        String str_enableInstanceTpl = request.getParameter("enableInstanceTpl");
        // Boolean.valueOf yields true only for "true" in any case; a missing or other value gives
        // false, so an unchecked box clears the flag.
        Boolean enableInstanceTpl = Boolean.valueOf(str_enableInstanceTpl);

        String str_emailFormat = request.getParameter("emailFormat");
        Boolean emailFormat = Boolean.valueOf(str_emailFormat);
        // A null template skips every write, including both flags.
        if (instanceTpl != null) {
            System.out.println("ApplyEmailTemplate:run List " + instanceTpl);

            // check if "apply button" has been clicked
            if (request.getParameterValues("apply_button") != null) {
                // A template of only whitespace is treated as empty and nothing is saved.
                if (instanceTpl.trim().length() > 0) {
                    // Non-breaking space characters are stored as the "&nbsp;" entity.
                    instanceTpl = instanceTpl.replace("\u00a0", "&nbsp;");
                    // The subscription comes from the "handle" parameter, not from
                    // request.getHandle(); both helpers skip their write if this lookup returns
                    // null.
                    DSSubscription dsSub = (DSSubscription) request.getDSSession().getObject(new DSHandle(subscriptionHandle), DSSelectSet.NO_PROPERTIES);

                    applyEmailTemplate(dsSub, subscriptionHandle, instanceTpl);

                    enableInstanceTemplateBooleanValue(dsSub, subscriptionHandle, "enableInstanceTpl", enableInstanceTpl);

                    enableInstanceTemplateBooleanValue(dsSub, subscriptionHandle, "emailFormat", emailFormat);

                    // Reads the template back only for the log line.
                    String values = (String) dsSub.get("instanceTpl");
                    System.out.println("ApplyEmailTemplate:run New Restrict classes value --> " + values);

                    vresult.put("success", "true");

                } else {
                    System.out.println("ApplyEmailTemplate:run Restrict classes empty");
                }
            }
        }
        request.redirectTo("Services", subscriptionHandle);
    }

    /**
     * Sets and saves "instanceTpl" on the given subscription; subscriptionHandle is not used. A
     * DSException is logged and not rethrown, so the caller carries on with the flag updates.
     */
    public void applyEmailTemplate(DSSubscription dsSub, String subscriptionHandle, String instanceTpl) throws DSException {
        try {
            if (dsSub != null) {
                dsSub.set("instanceTpl", instanceTpl);
                dsSub.save();
            }

        } catch (DSException ex) {
            System.out.println("ApplyEmailTemplate:applyEmailTemplate met exception:  " + ex);
        }
    }

    /**
     * Writes one boolean property named by propname and saves immediately. Example: propname
     * "emailFormat" with false stores false even when the parameter was absent. Failures are
     * logged and swallowed, as in applyEmailTemplate.
     */
    public void enableInstanceTemplateBooleanValue(DSSubscription dsSub, String subscriptionHandle, String propname, boolean isEnabled) throws DSException {
        try {
            if (dsSub != null) {
                dsSub.set(propname, isEnabled);
                dsSub.save();
            }

        } catch (DSException ex) {
            System.out.println("ApplyEmailTemplate:enableInstanceTemplate met exception:  " + ex);
        }
    }

}
