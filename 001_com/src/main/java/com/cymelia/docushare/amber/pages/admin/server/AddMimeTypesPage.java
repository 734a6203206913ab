/*
 * Adds one MIME type to the stored mimetypes configuration from form fields: the type name, two
 * icon images, an optional product and a comma-separated extension list. The icon and type fields
 * are validated first, and any errors are left in mErrors for the page. A new entry is saved and
 * the browser is sent to MimeTypesPage.jsp, while an existing type ends in a redirect with
 * MimeExistsWarning. A per-instance time guard drops a repeat call arriving within two seconds of
 * the last accepted one.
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

  /**
   * Loaded from the configuration on each accepted call and written back after the new type is
   * added.
   */
  protected MimeTypesBean mBean = null;
  /**
   * Result of validation; null when every field passed, and cleared again in cleanup.
   */
  protected ErrorMessage[] mErrors = null;
    /**
     * Time of the last accepted call in milliseconds, 0 before the first call.
     */
    private long timeGuard = 0;

  protected void process(HttpServletRequest aRequest,
                         HttpServletResponse aResponse)
    throws ServletException  {

        long now = System.currentTimeMillis();

        //
        // Prevent multiple additions of the same MimeType that happen if the form is submitted twice.
        //

        if (timeGuard != 0 && (now - timeGuard) < 2000) {
            // Example: a call at 10,000 ms sets the guard, and a second call at 11,500 ms is only
            // 1,500 ms later, so it returns without reading the form.
            return;
        }

        // Set before validation, so a submit that fails validation also starts a new two-second
        // window.
        timeGuard = now;


        boolean mimeExists = false;

    IConfigurable configurable = getIConfigurable("mimetypes", 2);

    try {

      mBean = (MimeTypesBean)configurable.getConfig("123");
      //Validate
      ArrayList validationFields = new ArrayList();
      ArrayList validators = new ArrayList();
      // These three fields are trimmed directly, so a missing parameter fails inside the try and
      // goes through redirect; product alone may be absent and becomes "".
      String type = mRequest.getParameter("MimeType").trim();
      String image = mRequest.getParameter("Icon").trim();
      String bigimage = mRequest.getParameter("BigIcon").trim();
        String prod = mRequest.getParameter("product");
        String product = (prod == null)?"":prod.trim();

      // The icon gets the blank check plus the image-extension check, while the type reuses the
      // same blank-check instance; fields and validator arrays are added to the two lists in step.
      FieldValidator[] field1 = {
        new BlankFieldValidator(mLocale),
        new ImageExtensionFieldValidator()
      };
      FieldValidator[] field2 = {
        field1[0]
      };
      ValidationField imageField = new ValidationField(
          getMessage("Icon"), image);
      validationFields.add(imageField);
      validators.add(field1);
      ValidationField typeField = new ValidationField(
          getMessage("MimeType"), type);
      validationFields.add(typeField);
      validators.add(field2);
      mErrors = ValidationEngine.verifyMultiple(validationFields, validators);
      if (mErrors == null) {
        String[] theExt = null;
        // Example: " gif, ,png " gives ["gif", "png"], since each token is trimmed and empty
        // tokens are dropped; an empty field leaves theExt null.
        String ext = mRequest.getParameter("FileExtensions").trim();
        if (!ext.equals("")) {
          StringTokenizer st = new StringTokenizer(ext, ",", false);
          int count = 0;
          ArrayList extensions = new ArrayList() ;
          while(st.hasMoreTokens()) {
            String entry = (String)st.nextElement();
            entry = entry.trim() ;
            if (!entry.equals("")) {
              extensions.add(entry);
            }
          }
          theExt = new String[extensions.size()];
          theExt = (String[])extensions.toArray(theExt);
        }
        // The lookup uses the trimmed type as entered, while the new entry is stored with
        // type.toLowerCase().
        MimeType mimeBean = mBean.getMimeType(type);
        if (mimeBean == null) {
          mBean.addMimeType(new MimeType(type.toLowerCase(), false, false, false, false, false, image, bigimage, product, theExt));
          // Saved before the redirect, so the list page shows the new type.
          configurable.setConfig(mBean, "123");
          mResponse.sendRedirect("MimeTypesPage.jsp");
        }
        else
            mimeExists = true;
      }
    }
    catch (Exception ex) { throw redirect(ex); }

      // Thrown after the try block, so the warning is not passed through that block's catch a
      // second time.
      if (mimeExists)
          throw redirect(new Exception(getMessage("MimeExistsWarning")));
  }

  /**
   * Runs the superclass cleanup, then drops this request's validation errors.
   */
  protected void cleanup() {
    super.cleanup();
    mErrors = null;
  }

}
