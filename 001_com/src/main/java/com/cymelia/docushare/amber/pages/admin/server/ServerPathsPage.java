package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.DirectoryValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ServerPathsPage class is responsible for generating the xml
 *     data for the user to configure the server.<br><br>
 * <table border="0" cellpadding="2" cellspacing="0" width="100%">
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *         color="#FF0000">Note: ServicePage is the preferred parent for all
 *         amber web pages.  To get read only access to the DSSession object
 *         use the mDSSession member variable. A Java bean can be set as a
 *         property of the web page. Use the getXXX(), where XXX is the name of
 *         a method, in order to expose the bean properties. Use the service's
 *         name as the file name (e.g., UserService.jsp becomes UserServicePage).
 *   </font></td>
 *     </tr>
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *         color="#FF0000">Hint: In the JSP, add the code: &lt;jsp:setProperty
 *         name="classname" property="*" /&gt; to auto-populate the bean.</font></td>
 *   </tr>
 * </table>
 */

public abstract class ServerPathsPage extends ServicePage {
	/**
	 * Implements the process method for ServicePage class. <b>**Does not
	 *     return a value** </b> The in parameters will hold the data needed to
	 *     generate the xml string "mXML".
	 * @param aRequest HTTP Request
	 * @param aResponse HTTP Response
	 * @throws ServletException if the page cannot be processed.
	 */
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
		String domain = null;
		try {
			domain = mDSSession.getDomain();
		} catch (Exception ex) {
			throw redirect(ex);
		}
		IConfigurable amberConfigurable = getAmberIConfigurable(domain);
		// Two configurables are used: the temp directory lives in the Amber settings and the
		// document repository lives in the content store.
		IConfigurable contentStoreConfigurable = getIConfigurable("ContentStore", 2);
		AmberSettingsBean amberSettingsBean = null;
		ContentStorePropertyBeanXML contentStoreBean = null;
		String documentRepository = null;
		String tempDirectory = null;
		HashMap args = new HashMap();
		args.put("actionPage", "ServerPathsPage.jsp");
		HashMap renameMethods = new HashMap();
		// These map the bean getter names to the display label keys that the XML generation uses.
		renameMethods.put("getDocumentRepository", "DocDirPath_label");
		renameMethods.put("getTempDirectory", "TMPDirPath_label");
		args.put("renameMethods", renameMethods);

		// Check to see if the values got submitted.
		if (mRequest.getParameter("Submit") != null) {

			try {
				amberSettingsBean = (AmberSettingsBean) amberConfigurable.getConfig("123");
				contentStoreBean = (ContentStorePropertyBeanXML) contentStoreConfigurable
						.getConfig("123");
				documentRepository = mRequest.getParameter("DocumentRepository");
				tempDirectory = mRequest.getParameter("TempDirectory");
				ServerPathsBean bean = new ServerPathsBean();
				bean.setDocumentRepository(documentRepository);
				bean.setTempDirectory(tempDirectory);

				// Validate each of the inputs and return the errors
				// if there are any.
				ArrayList validators = new ArrayList();
				ArrayList validationField = new ArrayList();

				FieldValidator[] field1 = new FieldValidator[1];
				field1[0] = new BlankFieldValidator(mLocale);
				ValidationField documentRepositoryField = new ValidationField("DocumentRepository", documentRepository);
				validationField.add(documentRepositoryField);
				validators.add(field1);

				FieldValidator[] field2 = new FieldValidator[2];
				// The same blank-field validator instance is shared by both fields. Only the temp
				// directory is also checked as an existing directory; the repository path only has
				// to be non-blank.
				field2[0] = field1[0];
				field2[1] = new DirectoryValidator();
				ValidationField tempDirField = new ValidationField("TempDirectory", tempDirectory);
				validationField.add(tempDirField);
				validators.add(field2);

				ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);
				if (errors == null) {
					// Nothing is written until both fields pass validation.
					amberSettingsBean.setTempDirectory(tempDirectory);

					// Modify the first partition (the default partition)
					ArrayList<ContentStorePropertyBeanXML.PartitionConfig> currentPartitionConfig = contentStoreBean.getPartitionConfig();
					// Only partition 0, the default partition, takes the new path; this assumes
					// the partition list is not empty.
					currentPartitionConfig.get(0).path = documentRepository;
					contentStoreBean.setPartitionConfig(currentPartitionConfig);

					// The two configs are saved one after the other, so if the second save fails
					// the first one has already been stored.
					amberConfigurable.setConfig(amberSettingsBean, "123");
					contentStoreConfigurable.setConfig(contentStoreBean, "123");
					args.put("success", parseToEntity(getMessage("dscommand.succeed")));
				} else {
					// If there is an error let the user re-edit the
					// field(s).
					args.put("fields", validationField);
					args.put("errors", errors);
				}

				// Generate the XML that represents the user's
				// object.
				generateXML(bean, args);
			} catch (Exception ex) {
				throw redirect(ex);
			}
		} else {
			try {
				amberSettingsBean = (AmberSettingsBean) amberConfigurable.getConfig("123");
				contentStoreBean = (ContentStorePropertyBeanXML) contentStoreConfigurable
						.getConfig("123");
				tempDirectory = amberSettingsBean.getTempDirectory();

				// On display, the repository shown is the content store root, while a submit
				// writes partition 0's path.
				documentRepository = contentStoreBean.getContentStoreRoot();

				if (mLogger.isDebugEnabled()) {
					mLogger.debug("documentRepository = " + documentRepository);
					mLogger.debug("tempDirectory = " + tempDirectory);
				}
				ServerPathsBean bean = new ServerPathsBean();
				bean.setDocumentRepository(documentRepository);
				bean.setTempDirectory(tempDirectory);
				generateXML(bean, args);
			} catch (Exception ex) {
				throw redirect(ex);
			}
		}
	}

	/**
	 * Implements the cleanup method for ServicePage class.
	 */
	@Override
	protected void cleanup() {
		super.cleanup();
	}
}
