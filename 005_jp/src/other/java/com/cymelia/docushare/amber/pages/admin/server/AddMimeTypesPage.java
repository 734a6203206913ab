/*
 * Adds a new MIME type to the mimetypes configuration. It validates the icon (not blank, image
 * extension) and the type name (not blank) and splits the comma-separated extensions. If no entry
 * with that type exists, it adds one with all flags false, saves the configuration and redirects
 * to MimeTypesPage.jsp. Validation errors are left in mErrors, and an existing type ends in a
 * redirect carrying a warning message. A request arriving within two seconds of the last accepted
 * one is ignored.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.ImageExtensionFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class AddMimeTypesPage extends ServicePage {

    protected MimeTypesBean mBean = null;
    protected ErrorMessage[] mErrors = null;
    /**
     * Time of the last accepted request in milliseconds; 0 until the first one.
     */
    private long timeGuard = 0L;

    protected void process(HttpServletRequest aRequest,
                           HttpServletResponse aResponse) 
			throws ServletException {

        // Ignore a request that follows the previous one within two seconds.
        long now = System.currentTimeMillis();
        // For example, a request accepted at t followed by one at t+1500 returns at once.
        // timeGuard is not updated then, so the window is measured from the last accepted request.
        if (timeGuard != 0 && 
                (now - timeGuard < 2000L)) {
            return;
        } else {
            timeGuard = now;
        }

       IConfigurable configurable = getIConfigurable("mimetypes", 2);
        boolean mimeExists = false;
        try {
            mBean = (MimeTypesBean) configurable.getConfig("123");

            // validate client-side fields on server just in case
            ArrayList validationFields             = new ArrayList();
            ArrayList validators                   = new ArrayList();

            String type  = mRequest.getParameter("MimeType");
            String image = mRequest.getParameter("Icon");
            String bigimage = mRequest.getParameter("BigIcon");

            // The icon needs both validators; the type name reuses the same blank-field validator
            // instance.
            FieldValidator[] iconValidators = new FieldValidator[2];
            iconValidators[0] = new BlankFieldValidator(mLocale);
            iconValidators[1] = new ImageExtensionFieldValidator();

            FieldValidator[] typeValidators = new FieldValidator[1];
            typeValidators[0] = iconValidators[0];

            // Fields and validator arrays are added in matching order, since the engine pairs them
            // by position.
            ValidationField imageField =
                    new ValidationField(getMessage("Icon"), image);
            validationFields.add(imageField);
            validators.add(iconValidators);

            ValidationField typeField =
                    new ValidationField(getMessage("MimeType"), type);
            validationFields.add(typeField);
            validators.add(typeValidators);

            // generate an array of errors if any fields are not validated
            mErrors = ValidationEngine.verifyMultiple(
                    validationFields,
                    validators);

            // A null result means every field passed; otherwise nothing is saved and the errors
            // stay in mErrors.
            if (mErrors == null) {
                String[] theExt = null;
                // Tokens are trimmed and empty ones dropped, so " gif, ,jpg " yields {gif, jpg}. A
                // blank field leaves theExt null.
                String ext = mRequest.getParameter("FileExtensions").trim();
                if (! ext.equals("")) {
                    StringTokenizer st = new StringTokenizer(ext, ",", false);
                    int count = 0;
                    ArrayList extensions = new ArrayList();
                    while (st.hasMoreTokens()) {
                        String entry = ((String)st.nextElement()).trim();
                        if (!(entry.equals(""))) {
                            extensions.add(entry);
                        }

                    }
                    theExt = (String[])extensions.toArray(new String[extensions.size()]);
                } // if not blank

                // The lookup uses the type as submitted, while the new entry is stored in lower
                // case.
                MimeType mimeBean = mBean.getMimeType(type);
                if (mimeBean == null) {
                    // A new type starts with all five boolean flags false; the large icon is
                    // passed through without validation.
                    mBean.addMimeType(new MimeType(type.toLowerCase(),
                                                   false,
                                                   false,
                                                   false,
                                                   false,
                                                   false,
                                                   image,
                                                   bigimage,
                                                   theExt));
                    configurable.setConfig(mBean, "123");
                    // The redirect happens only after the configuration has been saved.
                    mResponse.sendRedirect("MimeTypesPage.jsp");
                } else {
                    mimeExists = true;
                }
            }
        } catch (Exception ex) {
            throw redirect(ex);
        }

        // Thrown outside the try so that the catch above does not intercept the warning and wrap
        // it in a second redirect.
        if (mimeExists) {
            throw redirect(new Exception(getMessage("MimeExistsWarning")));
        }
    }

    /**
     * Clears the validation errors; mBean and timeGuard are kept.
     */
    protected void cleanup() {
        super.cleanup();
        mErrors                 = null;
    }
}
