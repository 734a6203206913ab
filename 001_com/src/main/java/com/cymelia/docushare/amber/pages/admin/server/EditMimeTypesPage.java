/*
 * Shows and saves the settings of one MIME type taken from the "mimetypes" configuration.
 * process() loads the MimeTypesBean first. Then it branches on the "submit" parameter. With no
 * submit, it fills the display fields for the requested type and asks the index server whether
 * that type can be indexed. On submit, it parses and validates the form, rebuilds the MimeType,
 * writes the whole bean back and redirects to the list page. cleanup() resets the per-request
 * flags.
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
import com.cymelia.docushare.config.ServiceLocator;

/**
 * Edit mime types page - display mime type properties, verify, save settings
 */
public abstract class EditMimeTypesPage extends ServicePage {
    /**
     * Loaded at the start of every process() call and shared by both branches; on submit it is the
     * bean that gets modified and written back.
     */
    protected MimeTypesBean mBean = null;
    protected MimeType mMimeType = null;
    /**
     * Result of ValidationEngine.verifyMultiple; null means the submitted values passed and the
     * change was saved.
     */
    protected ErrorMessage[] mErrors = null;
    /**
     * mCanIndex, mCanAbstract and mCanHtml are set only in the display branch; mIsSystem is set in
     * both.
     */
    protected boolean mCanIndex = false;
    protected boolean mCanAbstract = false;
    protected boolean mCanHtml = false;
    protected boolean mIsSystem = false;

    protected void process(HttpServletRequest aRequest,
                           HttpServletResponse aResponse)
                           throws ServletException {
        // Access the DocuShare Config Manager
        IConfigurable configurable = getIConfigurable("mimetypes", 2);
        // Get configuration settings
        try {
            // A failure here redirects before either branch runs, so neither branch ever sees a
            // null bean.
            mBean = (MimeTypesBean)configurable.getConfig("123");
        } catch(Exception ex) {
            throw redirect(ex);
        }
        if (mRequest.getParameter("submit") != null) {  // editing - submit form
            // Check values
            try {
            	String type = mRequest.getParameter("type");
                MimeType editMime = mBean.getMimeType(type);
                // A missing parameter keeps the stored value; a present one is true only for
                // "true" in any case, so any other text turns the flag off.
                boolean index = (mRequest.getParameter("index") != null) ? Boolean.valueOf(mRequest.getParameter("index")).booleanValue() : editMime.isIndex();
                boolean abs = (mRequest.getParameter("abstract") != null) ? Boolean.valueOf(mRequest.getParameter("abstract")).booleanValue() : editMime.isAbstract();
                mIsSystem = editMime.isSystem();
                boolean html = false;
                // HTML output can only be enabled for convertible types; for the rest html stays
                // false, whatever the form sent.
                if (editMime.isHtmlConvertable()) {
                	html = (mRequest.getParameter("html") != null) ? Boolean.valueOf(mRequest.getParameter("html")).booleanValue() : editMime.isHtmlEnabled();
                }

            	// System types keep their type name, so the "mime" field is ignored and never
            	// checked for duplicates.
            	String mime = (mIsSystem) ? type : mRequest.getParameter("mime").trim();
                String image = mRequest.getParameter("Icon").trim();
                String bigimage = mRequest.getParameter("BigIcon").trim();
                String prod = mRequest.getParameter("product");
                String product = (prod == null) ? "" : prod.trim();
                String[] extensions = null;
                String ext = mRequest.getParameter("FileExtensions").trim();
                // An empty field leaves extensions null. Otherwise the field splits on commas with
                // empty tokens skipped, so "doc, ,docx" yields ["doc", "", "docx"] after trimming
                // and "doc,,docx" yields ["doc","docx"].
                if (!ext.equals("")) {
                    StringTokenizer st = new StringTokenizer(ext, ",", false);
                    extensions = new String[st.countTokens()];
                    int count = 0;
                    while (st.hasMoreTokens()) {
                        String element = (String)st.nextElement();
                        extensions[count++] = element.trim();
                    }
                }
                
                // validationFields and validators are parallel lists: entry i of validators holds
                // the checks applied to field i.
                ArrayList validationFields = new ArrayList();
                ArrayList validators = new ArrayList();
                FieldValidator field1[] = new FieldValidator[2];
                field1[0] = new BlankFieldValidator(mLocale);
                field1[1] = new ImageExtensionFieldValidator();
                validationFields.add(new ValidationField(getMessage("Icon"), image));
                validators.add(field1);
                // Only non-system types can be renamed, so only they need the blank and
                // duplicate-name checks on the MIME type field; field1[0] reuses the same blank
                // validator.
                if (!mIsSystem) {
                	mLogger.debug("adding DuplicateMimeTypeFieldValidator");
                    FieldValidator field2[] = new FieldValidator[2];
                	field2[0] = field1[0];
                	field2[1] = new DuplicateMimeTypeFieldValidator(mBean, editMime);
                	validationFields.add(new ValidationField(getMessage("MimeType"), mime));
                	validators.add(field2);
                }
                mErrors = ValidationEngine.verifyMultiple(validationFields, validators);

                if (mErrors == null) {  // no validation errors
                	// Change MimeType and save - index/abstract/html state could have changed
                	MimeType newType = new MimeType(mime.toLowerCase(), index, abs, html, editMime.isHtmlConvertable(), mIsSystem, image, bigimage, product, extensions);
                	// edit existing config settings
                	if (!mIsSystem) { // not a system mime type - remove / add
                    	if (mLogger.isDebugEnabled()) {
                    		mLogger.debug("removing " + editMime.getType() + " <" + editMime + ">");
                    		mLogger.debug("adding " + newType.getType() + " <" + newType + ">");
                    	}
                    	// The type name may have changed, so the old entry is removed and a new
                    	// one added. A system type keeps its name and is edited in place.
                    	mBean.removeMimeType(editMime);
                    	mBean.addMimeType(newType);
                	} else {
                    	if (mLogger.isDebugEnabled()) {
                    		mLogger.debug("editing " + newType.getType() + " <" + newType + ">");
                    	}
                    	mBean.editMimeType(newType);
                	}
                    // The whole bean is written back before redirecting; if validation failed,
                    // nothing is saved and mErrors stays set.
                    configurable.setConfig(mBean, "123");
                    mResponse.sendRedirect("MimeTypesPage.jsp");
                }
            } catch(Exception ex) {
                throw redirect(ex);
            }
        } else {  // get values from bean
        	try {
            	// Display branch: no form was submitted, so the current values come from the bean.
            	IndexServer xserver = (IndexServer)DSConnect.connect("IndexServer", ServiceLocator.OPS);
            	String type = mRequest.getParameter("type");
            	mMimeType = mBean.getMimeType(type);
            	mIsSystem = mMimeType.isSystem();
            	mCanHtml = mMimeType.isHtmlConvertable();
            	// Indexability comes from the index server, not from the stored flag.
            	mCanIndex = xserver.canIndex("123", mMimeType.getType(), null);
            	mCanAbstract = false;
        	} catch(Exception ex) {
        		throw redirect(ex);
        	}
        }
    }
    
    /**
     * Clears the per-request error and flag state after the superclass cleanup.
     */
    protected void cleanup() {
        super.cleanup();
        mErrors = null;
        mCanIndex = false;
        mCanAbstract = false;
        mCanHtml = false;
        mIsSystem = false;
    }
}
