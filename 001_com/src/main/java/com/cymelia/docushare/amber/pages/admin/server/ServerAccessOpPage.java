package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.util.XSLTMessage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSServerPropertyBean;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The ServerAccessOpPage class is responsible for generating the xml
 * data for the user to configure the server.<br><br>
 * <table border="0" cellpadding="2" cellspacing="0" width="100%">
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *       color="#FF0000">Note: ServicePage is the preferred parent for all
 *       amber web pages.  To get read only access to the DSSession object
 *       use the mDSSession member variable. A Java bean can be set as a
 *        property of the web page. Use the getXXX(), where XXX is the name of
 *        a method, in order to expose the bean properties. Use the service's
 *        name as the file name (e.g., UserService.jsp becomes UserServicePage).
 *   </font></td>
 *     </tr>
 *   <tr bgcolor="#CCCCCC">
 *     <td align="left"><font size="2" face="Arial, Helvetica, sans-serif"
 *       color="#FF0000">Hint: In the JSP, add the code: &lt;jsp:setProperty
 *       name="classname" property="*" /&gt; to auto-populate the bean.</font></td>
 *   </tr>
 * </table>
 */

public abstract class ServerAccessOpPage extends ServicePage {

	/**
	 * Request parameter name for the retention in days; it is also the attribute name, so
	 * validation errors and the posted value match up with the rendered field.
	 */
	private final static String daysToKeep = "numberOfAccessDaysToKeep";

	private final static String fluchMS = "accessFlushEveryMS";

	private final static String dataCapture = "enableAccessDataCapture";

	/**
	 * Prefix for every operation field name; the numeric op code follows it, e.g. op 7 becomes
	 * "AccessOp-7". The sort step later finds this prefix with lastIndexOf to recover the name.
	 */
	private final static String preName = "AccessOp-";

	private final static String sectionType = "SectionTitle";

	private final static String checkType = "checkbox";

	private final static String HELP_TEXT = "HelpText";

	private final static String LABEL_TEXT = "LabelText";

	/**
	 * Implements the process method for ServicePage class. <b>**Does not
	 * return a value** </b> The in parameters will hold the data needed to
	 * generate the xml string "mXML".
	 * 
	 * @param aRequest
	 *            HTTP Request
	 * @param aResponse
	 *            HTTP Response
	 * @throws ServletException
	 *             if the page cannot be processed.
	 */
	@Override
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException,
			RedirectionException {
		IConfigurable serverConfigurable = getIConfigurable("DSServer", 2);
		ServerAccessOpBean accessOpBean = new ServerAccessOpBean();
		DSServerPropertyBean serverPropsBean = null;
		HashMap args = new HashMap();
		args.put("prependLabel", "access.operation.tracking.");
		args.put("actionPage", "ServerAccessOpPage.jsp");

		HashMap htmlType = new HashMap();

		htmlType.put("OperationsToTrack", sectionType);
		htmlType.put("EnableTrackingFeature", sectionType);
		htmlType.put("SetValue", sectionType);

		HashMap helpText = new HashMap();
		HashMap labelText = new HashMap();
		HashMap readOnly = new HashMap();
		try {
			// The property bean is read once and then used for both rendering and saving, so a
			// submit changes this same object before it is written back.
			serverPropsBean = (DSServerPropertyBean) serverConfigurable.getConfig("123");
			int[] allops = serverPropsBean.getSupportedAccessOps();
			String[] nameList = new String[allops.length];
			Hashtable NameOpMap = new Hashtable(0);
			ArrayList sortList = new ArrayList();
			// fill up the all list
			for (int i = 0; i < allops.length; i++) {
				// The field name carries the op code so a posted "<name>_selected" parameter can
				// be mapped back to its op through NameOpMap.
				nameList[i] = preName + String.valueOf(allops[i]);

				String lname = null;
				try {
					lname = mDSSession.getAccessOpLabel(allops[i], mLocale);
					helpText.put(nameList[i], String.valueOf(allops[i]));
					labelText.put(nameList[i], lname);
				} catch (Exception e) {
					e.getMessage();
					lname = null;
				}

				if (lname != null) {
					// The sort key is the localized label followed by the field name, so ops sort
					// by label, and equal labels still give distinct keys.
					sortList.add(lname + nameList[i]);

				} else {
					// Ops with no label get a "zzzz" prefix so that they usually sort after the
					// labelled ones.
					sortList.add("zzzz" + nameList[i]);
				}

				NameOpMap.put(nameList[i], new Integer(allops[i]));
			}

			
			args.put(HELP_TEXT, helpText);
			args.put(LABEL_TEXT, labelText);
			
			
			// if CPX and there are read-only enforced ops we need to get
			// them.
			if (mDSSession.isEnabled(46L)) {
				// Required ops are stored under their field names; createXML renders any field
				// whose name is in readOnly as not editable.
				int[] required = serverPropsBean.getCPXRequiredAccessOps();
				for (int i = 0; i < required.length; i++) {
					String name = preName + String.valueOf(required[i]);
					readOnly.put(name, NameOpMap.get(name));
				}
			}

			if (mRequest.getParameter("Submit") != null) {
				String days = mRequest.getParameter(daysToKeep);
				String msec = mRequest.getParameter(fluchMS);
				ArrayList validators = new ArrayList();
				ArrayList validationField = new ArrayList();
				FieldValidator[] daysValidators = new FieldValidator[3];
				daysValidators[0] = new BlankFieldValidator(mLocale);
				daysValidators[1] = new IntegerFieldValidator();
				IntegerRangeFieldValidator rangeValidator = new IntegerRangeFieldValidator();
				// The lower bound of -1 lets -1 through as a retention value, alongside 0 to
				// 65000.
				rangeValidator.setRange(-1, 65000);
				daysValidators[2] = rangeValidator;

				FieldValidator[] msecValidators = new FieldValidator[3];
				msecValidators[0] = new BlankFieldValidator(mLocale);
				msecValidators[1] = (new IntegerFieldValidator());
				IntegerRangeFieldValidator msecRangeValidator = new IntegerRangeFieldValidator();
				// The flush interval must be between 1000 and 2000000000 ms, which stays below
				// Integer.MAX_VALUE, so the parseInt call below cannot overflow.
				msecRangeValidator.setRange(1000, 2000000000);
				msecValidators[2] = msecRangeValidator;

				validationField.add(new ValidationField(daysToKeep, days));
				validationField.add(new ValidationField(fluchMS, msec));

				validators.add(daysValidators);
				validators.add(msecValidators);

				// Validation runs before anything is saved; a null result means both fields passed
				// every validator in its array.
				ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);
				if (errors == null) {
					args.put("success", parseToEntity(getMessage("dscommand.succeed")));
					boolean setDataCapture = false;
					ArrayList newOps = new ArrayList();
					// Checkboxes are detected by the "_selected" suffix on the parameter name. The
					// data-capture checkbox uses the same suffix, so it has to be separated from
					// the op checkboxes here.
					Enumeration eEnum = mRequest.getParameterNames();
					while (eEnum.hasMoreElements()) {
						String param = (String) eEnum.nextElement();
						int exIndex = param.indexOf("_selected");
						if (exIndex > -1) {
							String sname = param.substring(0, exIndex);
							if (sname.equals(dataCapture)) {
								setDataCapture = true;
							} else {
								// A name that is not in NameOpMap adds null here, and the unboxing
								// loop below would then throw.
								newOps.add(NameOpMap.get(sname));
							}
						}
					}

					// Read-only ops are not posted as editable checkboxes, so every currently
					// enabled required op is added back to keep it enabled. If it was also posted,
					// the list will hold it twice.
					int[] oldops = serverPropsBean.getEnabledAccessOps();
					for (int i = 0; i < oldops.length; i++) {
						String opname = preName + String.valueOf(oldops[i]);
						if (readOnly.containsKey(opname)) {
							newOps.add(readOnly.get(opname));
						}
					}

					int[] ops = new int[newOps.size()];
					for (int i = 0; i < newOps.size(); i++) {
						ops[i] = ((Integer) newOps.get(i)).intValue();
					}

					serverPropsBean.setEnabledAccessOps(ops);
					// dataCapture is never put into readOnly by this method, so this check always
					// passes here.
					if (!readOnly.containsKey(dataCapture)) {
						serverPropsBean.setEnableAccessDataCapture(setDataCapture);
					}
					// Blank values were already rejected by validation, so these length checks are
					// only a guard.
					if (days.length() > 0) {
						serverPropsBean.setNumberOfAccessDaysToKeep(Integer.parseInt(days));
					}
					if (msec.length() > 0) {
						serverPropsBean.setAccessFlushEveryMS(Integer.parseInt(msec));
					}

					// Nothing is persisted until this call; the setters above only change the
					// in-memory bean.
					serverConfigurable.setConfig(serverPropsBean, "123");

				} else {

					args.put("fields", validationField);
					args.put("errors", errors);
				}
			}

			// now build attribute list
			ArrayList OpName = new ArrayList();

			// Attributes are rendered in the order they are added. The section-title entries mark
			// where each group starts, and htmlType tags them as SectionTitle.
			OpName.add(new Attribute("EnableTrackingFeature", ""));
			if (serverPropsBean.getEnableAccessDataCapture()) {
				OpName.add(new Attribute(dataCapture, Boolean.valueOf("true")));
			} else {
				// Boolean.valueOf returns false for any string other than "true", so this entry is
				// false.
				OpName.add(new Attribute(dataCapture, Boolean.valueOf("fale")));
			}
			htmlType.put(dataCapture, checkType);
			OpName.add(new Attribute("OperationsToTrack", ""));
			
			// get the enabled access Ops
			int[] ops = serverPropsBean.getEnabledAccessOps();
			ArrayList currOps = new ArrayList();
			for (int i = 0; i < ops.length; i++) {
				currOps.add(new Integer(ops[i]));
			}

			// Sorting by the label-prefixed keys gives the ops in alphabetical order of their
			// localized labels.
			Collections.sort(sortList);
			for (int i = 0; i < sortList.size(); i++) {
				String lname = (String) sortList.get(i);
				// lastIndexOf removes the label part and leaves "AccessOp-<op>". This works even
				// when the label text itself contains the prefix.
				int pos = lname.lastIndexOf(preName);
				String sname = lname.substring(pos, lname.length());
				Integer op = (Integer) NameOpMap.get(sname);
				if (currOps.contains(op)) {
					OpName.add(new Attribute(sname, Boolean.valueOf("true")));
				} else {
					OpName.add(new Attribute(sname, Boolean.valueOf("false")));
				}
				htmlType.put(sname, checkType);
			}

			args.put("htmlType", htmlType);
			// The "readonly" entry is added only when it is non-empty; createXML uses an empty map
			// when it is absent.
			if(readOnly.size()>0){
				args.put("readonly", readOnly);
			}

			// now add the values for the days & delay
			OpName.add(new Attribute("SetValue", ""));
			OpName.add(new Attribute(daysToKeep, String.valueOf(serverPropsBean.getNumberOfAccessDaysToKeep())));
			OpName.add(new Attribute(fluchMS, String.valueOf(serverPropsBean.getAccessFlushEveryMS())));

			accessOpBean.setAttributes((Attribute[]) OpName.toArray(new Attribute[OpName.size()]));
			// createXML reads the special keys in args (errors, fields, success, htmlType,
			// HelpText, LabelText, readonly), so these must be filled before this call.
			mXML = createXML(accessOpBean.getClass().getName(), accessOpBean.getAttributes(), args, mLocale);
		} catch (Exception ex) {
			throw redirect(ex);
		}
	}

	/**
	 * Creates the standardized XML for a collection of properties.
	 * 
	 * @param aName
	 *            The name of the properties. This is usually the name of the
	 *            properties bean class.
	 * @param attributes
	 *            An array of name/value pairs.
	 * @param args
	 *            This parameter is a HashMap containing arbitrary string
	 *            mappings. The keys of this HashMap are the tags to use in the
	 *            localized resource bundle and the values are the HTML names of
	 *            the property. <br>
	 *            <br>
	 *            There are several special mappings available:<br>
	 *            <table border="0" cellpadding="2" cellspacing="0" width="90%">
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>actionPage</i> - The name of the JSP that will
	 *            process the data in the XML.</font></td>
	 *            </tr
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>errors</i> - Array of ErrorMessage objects.</font></td>
	 *            </tr>
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>success</i> - A message to display for successful
	 *            DS operation.</font> </td>
	 *            </tr>
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>htmlType</i> - A HashMap of other mappings for
	 *            specifying the type of HTML GUI element to render as. A select
	 *            box needs a corresponding <i>htmlValues</i> HashMap entry.</font>
	 *            </td>
	 *            </tr>
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>htmlValues</i> - A HashMap of other mappings for
	 *            specifying the name/value pairs to display in a select box. The
	 *            keys for this HashMap correspond to the values stored in the
	 *            <i>htlmType</i> HashMap. </font></td>
	 *            </tr>
	 *            <tr>
	 *            <td></td>
	 *            <td><font face="Arial, Helvetica, sans-serif" color="#000000"
	 *            size="2"><i>prependLabel</i> - A string to prepend to the keys
	 *            of the resource bundle to look up.</font></td>
	 *            </tr>
	 *            </table>
	 * @param locale
	 *            The locale for this administration session.
	 * @return A string containing the generated XML.
	 * @exception Exception
	 *                An exception occured crating the XML.
	 */
	private String createXML(String aName, Attribute[] attributes, HashMap args, Locale locale) throws Exception {
		final String LABEL_SUFFIX = "_label";
		final String HELP_SUFFIX = "_help";
		final String TEXT_SUFFIX = ".help";
		String prependLabel = args.containsKey("prependLabel") ? (String) args.get("prependLabel") : "";
		boolean hasErrors = false;
		HashMap errorMap = null;
		HashMap fieldMap = null;
		HashMap htmlTypeMap = null;
		HashMap htmlValueMap = null;
		HashMap readonlyMap = null;
		HashMap helpMap = null;
		HashMap labelMap = null;

		// Get the error information if there is any.
		if (args.containsKey("errors")) {
			// Errors and the submitted values go together: the values are redisplayed beside their
			// errors, so errors without fields cannot be rendered.
			if (!args.containsKey("fields"))
				throw new Exception("Missing fields argument in HashMap.");
			hasErrors = true;
			errorMap = new HashMap();
			ErrorMessage errors[] = (ErrorMessage[]) args.get("errors");
			for (int x = 0; x < errors.length; x++)
				errorMap.put(errors[x].getFieldName(), errors[x]);
			fieldMap = new HashMap();
			ArrayList fields = (ArrayList) args.get("fields");
			for (int x = 0; x < fields.size(); x++) {
				ValidationField vField = (ValidationField) fields.get(x);
				// A null submitted value is shown as an empty string, not as "null".
				fieldMap.put(vField.getName(), vField.getValue() != null ? vField.getValue() : "");
			}
		}

		if (args.containsKey("htmlType"))
			htmlTypeMap = (HashMap) args.get("htmlType");
		if (args.containsKey("htmlValues"))
			htmlValueMap = (HashMap) args.get("htmlValues");
		if (args.containsKey(HELP_TEXT))
			helpMap = (HashMap) args.get(HELP_TEXT);
		if (args.containsKey(LABEL_TEXT))
			labelMap = (HashMap) args.get(LABEL_TEXT);
		// check for if there are read-only properties
		readonlyMap = args.containsKey("readonly") ? (HashMap) args.get("readonly") : new HashMap();
		
		StringBuffer buf = new StringBuffer();
		String page = (String) args.get("actionPage");
		// The page name before the first dot picks the ordering file, e.g.
		// "ServerAccessOpPage.jsp" becomes "ServerAccessOpPage". If the name has no dot, indexOf
		// returns -1 and substring throws.
		page = (page == null) ? "" : page.substring(0, page.indexOf('.'));
		buf.append(generateHeader(aName, page, (args.containsKey("actionPage") ? (String) args.get("actionPage") : ""),
				locale));
		// specify errors for globals, put in success message if available
		buf.append("<Properties hasErrors=\"");
		buf.append(hasErrors ? "true" : "false");
		if (args.containsKey("success")) {
			// The success message is appended without entity escaping, so callers pass text that
			// is already escaped through parseToEntity.
			buf.append("\" success=\"true\" message=\"");
			buf.append((String) args.get("success"));
		}
		buf.append("\">\n");

		for (int i = 0; i < attributes.length; i++) {
			String label = null;
			String attributeName = attributes[i].getName();

			label = attributeName;
			// Prepend the passed in string to labels
			// processed by the XSLT.
			label = prependLabel + label;

			Object value = attributes[i].getValue();
			String className = value == null ? "java.lang.String" : value.getClass().getName();

			buf.append("<Prop name=\"");
			buf.append(attributeName);
			buf.append("\" type=\"");
			buf.append(className);
			buf.append("\" html_type=\"");
			String htmlType = null;
			if (htmlTypeMap != null && htmlTypeMap.containsKey(attributeName))
				htmlType = (String) htmlTypeMap.get(attributes[i].getName());
			else
				htmlType = className.equals("boolean") || className.equals("java.lang.Boolean") ? "radio" : "text";
			buf.append(htmlType);
			buf.append("\" help=\"");

			// Help text can come from the label and key suffixes
			// if the label has been explicitly overridden.
			String theHelpLabel = args.containsKey(label) ? (String) args.get(label) : label;
			String helpSuffix = label.endsWith(LABEL_SUFFIX) ? HELP_SUFFIX : TEXT_SUFFIX;
			// An entry in the help map is emitted as a key with help_type "key"; otherwise the
			// help key is derived from the label.
			if (helpMap != null && helpMap.containsKey(attributeName)) {
				buf.append(helpMap.get(attributeName));
				buf.append("\" help_type=\"key");
			} else {
				// A label ending in "_label" uses its base name as the help key; any other label
				// gets ".help" appended, e.g. "x_label" becomes "x" and "x" becomes "x.help".
				if (label.endsWith(LABEL_SUFFIX)) {
					buf.append(theHelpLabel.substring(0, theHelpLabel.indexOf(LABEL_SUFFIX)));
				} else {
					buf.append(theHelpLabel);
					buf.append(helpSuffix);
				}

				buf.append("\" help_type=\"label");
			}

			buf.append("\" label=\"");
			buf.append(label);
			buf.append("\" text=\"");
			if (labelMap != null && labelMap.containsKey(attributeName)) {
				buf.append(mCharToEntity.parse((String) labelMap.get(attributeName)));
			} else {
				buf.append(mCharToEntity.parse(XSLTMessage.getMessage(label, locale)));
			}
			buf.append("\" editable=\"");
			buf.append(readonlyMap.containsKey(attributeName) ? "false" : "true");
			
			// After a failed validation the submitted text is shown instead of the stored value,
			// so the user can correct what they typed.
			if (hasErrors && fieldMap.containsKey(attributeName)) {
				buf.append("\" value=\"");
				buf.append(mCharToEntity.parse(fieldMap.get(attributeName).toString()));

				if (errorMap.containsKey(attributeName)) {
					ErrorMessage error = (ErrorMessage) errorMap.get(attributeName);
					buf.append("\" error=\"");
					buf.append(error.getMessage());
					// Join the text formats, used for example by
					// XSLTMessage.getMessage, with the XSLTMessage delimiter.
					if (error.getTextFormats() != null) {
						Object[] format = error.getTextFormats();
						StringBuffer textFormats = new StringBuffer();
						for (int x = 0; x < format.length; x++) {
							// Format arguments are joined with the XSLTMessage delimiter and no
							// leading delimiter, e.g. a|b|c.
							textFormats.append(x == 0 ? "" : XSLTMessage.getDelim());
							textFormats.append(format[x]);
						}
						buf.append("\" format=\"");
						buf.append(textFormats.toString());
					}
				}
			} else {
				buf.append("\" value=\"");
				buf.append(value == null ? "" : value.toString());
			}
			buf.append("\">\n");

			// If the use wants to use a select box for this attributes then
			// pull out the additional values HashMap entry.
			if (htmlType.equals("select")) {
				// A select field needs option values in htmlValues; if htmlValues is absent this
				// line throws a NullPointerException instead of the message below.
				if (!htmlValueMap.containsKey(attributeName)) {
					throw new Exception("No key defined for select element: " + attributeName);
				}
				buf.append("<Select>\n");
				Attribute vals[] = (Attribute[]) htmlValueMap.get(attributeName);
				for (int x = 0; x < vals.length; x++) {
					buf.append("<Option name=\"");
					buf.append(vals[x].getName());
					buf.append("\" value=\"");
					buf.append((String) vals[x].getValue());
					buf.append("\"/>\n");
				}
				buf.append("</Select>\n");
			}

			buf.append("</Prop>\n");
		}
		buf.append("</Properties>\n");
		buf.append(generateFooter());
		return buf.toString();
	}
	
	/**
	 * Generates the header for the configuration XML.
	 * @param classname The name of properties object.
	 * @param page The name of the page with the help for this XML generation.
	 * @param actionPage The name of the JSP page that will process the action
	 * for these properties.
	 * @param locale The locale for this session.
	 * @return A string containing the create header.
	 */
	private String generateHeader(String classname, String page, String actionPage, Locale locale) {
		String configDir = System.getProperty("com.cymelia.docushare.config") + File.separator + "services" + File.separator;
		// The ordering file path comes from the com.cymelia.docushare.config system property. If
		// that property is unset, the path begins with "null".
		String orderingFile = "file:///" + configDir + page + ".xml";
		StringBuffer buf = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		buf.append("<Configurable locale=\"");
		buf.append(locale);
		buf.append("\" ordering=\"");
		buf.append(orderingFile);
		buf.append("\" name=\"");
		if (classname.indexOf(".") > -1) {
			// Only the simple class name is emitted, e.g. "a.b.ServerAccessOpBean" becomes
			// "ServerAccessOpBean".
			classname = classname.substring(classname.lastIndexOf(".") + 1, classname.length());
		}
		buf.append(classname);
		buf.append("\" action=\"");
		buf.append(actionPage);
		buf.append("\">\n");
		buf.append("<Body>\n");
		return buf.toString();
	}

	/**
	 * Generates the footer for the XML.
	 * @return The XML tags needed to close the document.
	 */
	private String generateFooter() {
		return "</Body>\n</Configurable>\n";
	}

	/**
	 * Implements the cleanup method for ServicePage class.
	 */
	@Override
	protected void cleanup() {
		super.cleanup();
	}

}
