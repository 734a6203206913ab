/*
 * Edits one existing MIME type, named by the "type" parameter. Without "submit" it loads that
 * entry and sets mIsSystem, mCanHtml and mCanIndex (asked of the index server) for the page, with
 * mCanAbstract always false. With "submit" it merges the request's flags with the entry's current
 * values and validates the icon. For non-system types it also checks the new name against
 * duplicates. It then replaces the entry (non-system) or edits it in place (system), saves the
 * configuration and redirects to MimeTypesPage.jsp. cleanup resets the per-request flags.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.DuplicateMimeTypeFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.ImageExtensionFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.server.MimeType;
import com.cymelia.docushare.impl.server.MimeTypesBean;
import com.cymelia.docushare.index.IndexServer;

import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class EditMimeTypesPage extends ServicePage {

    /**
     * The loaded configuration and the entry shown on the page; the boolean fields tell the page
     * which options to offer.
     */
    protected MimeTypesBean mBean = null;
    protected MimeType mMimeType = null;
    protected ErrorMessage[] mErrors = null;
    protected boolean mCanIndex = false;
    protected boolean mCanAbstract = false;
    protected boolean mCanHtml = false;
    protected boolean mIsSystem = false;
    
protected void process(HttpServletRequest aRequest, 
                           HttpServletResponse aResponse) 
			throws ServletException {

      // Loaded before either branch because both the save and the display path need mBean.
      IConfigurable configurable = getIConfigurable("mimetypes", 2);
        try {
            mBean = (MimeTypesBean) configurable.getConfig("123");
        } catch (Exception ex) {
            throw redirect(ex);
        }
            
        if (mRequest.getParameter("submit") != null) {
            try {
                String type = mRequest.getParameter("type");
                MimeType editMime = mBean.getMimeType(type);
                // A missing parameter keeps the entry's current value. A present one goes through
                // Boolean.valueOf, so only "true" in any case is true; for example index=yes gives
                // false.
                boolean index = 
                        (mRequest.getParameter("index") != null)
                        ? Boolean.valueOf(mRequest.getParameter("index")).
                                                 booleanValue()
                        : editMime.isIndex();
                boolean abs =
                        (mRequest.getParameter("abstract") != null)
                        ? Boolean.valueOf(mRequest.getParameter("abstract")).
                                                booleanValue()
                        : editMime.isAbstract();
                mIsSystem = editMime.isSystem();

                // HTML output stays false unless the type is HTML-convertable, whatever the
                // request says.
                boolean html = false;
                if (editMime.isHtmlConvertable()) {
                    html =
                            (mRequest.getParameter("html") != null)
                            ? Boolean.valueOf(mRequest.getParameter("html")).
                                                    booleanValue()
                            : editMime.isHtmlEnabled();
                }
                // A system type keeps its name; other types take the new name from "mime".
                String mime = mIsSystem ? type : mRequest.getParameter("mime");
                String image = mRequest.getParameter("Icon").trim();
                String bigimage = mRequest.getParameter("BigIcon").trim();
                String [] extensions = null;
                String ext = mRequest.getParameter("FileExtensions").trim();

                // Each token is trimmed but kept, so "gif, ,jpg" yields three entries, the middle
                // one empty. A blank field leaves extensions null.
                if (! ext.equals("")) {
                    StringTokenizer st = new StringTokenizer(ext, ",", false);
                    extensions = new String[st.countTokens()];
                    int count = 0;
                    while (st.hasMoreTokens()) {
                        String element = (String)st.nextElement();
                        extensions[count++] = element.trim();
                    }
                }   // if not blank

                // validate client-side fields on server just in case
                ArrayList validationFields = new ArrayList();
                ArrayList validators = new ArrayList();

                FieldValidator[] iconValidators = new FieldValidator[2];
                iconValidators[0] = new BlankFieldValidator(mLocale);
                iconValidators[1] = new ImageExtensionFieldValidator();

                validationFields.add(
                    new ValidationField(getMessage("Icon"), image));
                validators.add(iconValidators);

                // edits of non-system types can change the type
                if (!mIsSystem) {
                    mLogger.debug("adding DuplicateMimeTypeFieldValidator");
                    FieldValidator[] mimeValidators = new FieldValidator[2];
                    mimeValidators[0] = iconValidators[0];
                    mimeValidators[1] = new DuplicateMimeTypeFieldValidator(
                            mBean,
                            editMime);

                    validationFields.add(new ValidationField(
                        getMessage("MimeType"),
                        mime));
                    validators.add(mimeValidators);
                }

                // generate an array of errors if any fields are not validated
                mErrors = ValidationEngine.verifyMultiple(
                        validationFields,
                        validators);

                // if there are no errors
                if (mErrors == null) {
                    // create the mime type object with the submitted values
                    MimeType newType = new MimeType(mime.toLowerCase(),
                                                    index,
                                                    abs,
                                                    html,
                                                    editMime.isHtmlConvertable(),
                                                    mIsSystem,
                                                    image,
                                                    bigimage,
                                                    extensions);
                    // For a non-system type the old entry is removed before the new one is added,
                    // so a renamed type replaces the old name. A system type is edited in place
                    // under its unchanged name.
                    if (!mIsSystem) {
                        if (mLogger.isDebugEnabled()){
                            mLogger.debug("removing " + editMime.getType() + " <" + editMime + ">");
                            mLogger.debug("adding " + newType.getType() + " <" + newType + ">");
                        }
                        mBean.removeMimeType(editMime);
                        mBean.addMimeType(newType);
                    } else {
                        if (mLogger.isDebugEnabled()){
                            mLogger.debug("editing " + newType.getType() + " <" + newType + ">");
                        }
                        mBean.editMimeType(newType);
                    }
                    configurable.setConfig(mBean, "123");
                    mResponse.sendRedirect("MimeTypesPage.jsp");
                }
            } catch (Exception ex) {
                throw redirect(ex);
            }
        } else {
            try {
                // The index server is contacted only in the display path, to decide whether
                // indexing can be offered.
                IndexServer xserver =
                        (IndexServer) DSConnect.connect("IndexServer", 0);

                String type = mRequest.getParameter("type");
                mMimeType = mBean.getMimeType(type);
                mIsSystem = mMimeType.isSystem();
                mCanHtml = mMimeType.isHtmlConvertable();

                // ask the index server whether this mime type can be indexed;
                // abstracts are never offered
                mCanIndex = xserver.canIndex("123", mMimeType.getType(), null);
                mCanAbstract = false;
            } catch (Exception ex) {
                throw redirect(ex);
            }
        }        
    }

    /**
     * Resets the errors and the page flags between requests; mBean and mMimeType are kept.
     */
    protected void cleanup() {
        super.cleanup();
        mErrors                 = null;
        mCanIndex               = false;
        mCanAbstract            = false;
        mCanHtml                = false;
        mIsSystem               = false;
    }

}
