/*
 * Builds the admin page for workflow service settings from two configurations, workflow and
 * routing. On a submitted form it validates the thread pool size and database connection fields,
 * writes four workflow attributes and two routing settings back, then reloads routing config.
 * Whether or not anything was submitted, it then copies the current settings into a
 * WorkflowServiceBean and passes it, with a map of page options, to generateXML. The map carries
 * the label prefix, the action page, which fields render as select lists and their options, and
 * either a success message or the fields with their errors. Any exception along the way ends in a
 * redirect.
 */
package com.cymelia.docushare.amber.pages.admin.services.workflow;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.routing.DSRouting;
import com.cymelia.docushare.routing.RoutingSettingsBean;
import com.cymelia.docushare.workflow.WorkflowConfigBean;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Workflow service edit properties xml editing page
 */
public abstract class WorkflowServicePage extends ServicePage implements LicenseCheckPage
{

    /**
     * Validates and stores the submitted workflow and routing settings, then
     * generates the page XML from the current settings.
     * @param aRequest the servlet request
     * @param aResponse the servlet response
     * @throws ServletException
     */
    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
        
        // The workflow configuration is required; without it the page cannot be built, so the
        // request ends in a redirect carrying a remote interface error.
        IConfigurable workflow = getIConfigurable("WorkflowServer", 2);
        if (workflow == null) {
            throw redirect(new DSException(DSException.REMOTE_INTERFACE_PROBLEM));
        }

        // Routing settings hold the update ACL and version ACL options that are edited on this
        // same page.
        IConfigurable routing = getIConfigurable("Routing", 2);
        WorkflowConfigBean workflowConfig = null;
        RoutingSettingsBean routingConfig = null;

        // Collects everything generateXML needs besides the bean itself.
        HashMap map = new HashMap();
        map.put("prependLabel", "service.workflow.");
        map.put("actionPage", "WorkflowServicePage.jsp");

        // HTML select options
        Attribute[] pagesize_options = { new Attribute("10", "10"),
                                         new Attribute("20", "20"),
                                         new Attribute("50", "50"),
                                         new Attribute("100", "100") };
        
        // Labels come from localized messages, while the values sent back are the fixed strings
        // "prompt" and "never".
        Attribute[] updateacl_options = { new Attribute(getMessage("service.workflow.prompt"), "prompt"),
                                          new Attribute(getMessage("service.workflow.never"), "never") };

        // Fields listed here are rendered as select lists; the keys match the bean's property
        // names.
        HashMap attrs = new HashMap();
        attrs.put("PAGESIZE", "select");
        attrs.put("WORKFLOWUPDATEACL", "select");
        map.put("htmlType", attrs);
        
        // Option arrays are keyed by the same field names as htmlType.
        HashMap opts = new HashMap();
        opts.put("PAGESIZE", pagesize_options);
        opts.put("WORKFLOWUPDATEACL", updateacl_options);
        map.put("htmlValues", opts);
        
        try {
        	// Both configs are read before the submit check, so the display step below works
        	// whether or not anything was saved.
        	workflowConfig = (WorkflowConfigBean)workflow.getConfig("123");
        	routingConfig = (RoutingSettingsBean)routing.getConfig("123");
 
    		// Only a request carrying a Submit parameter changes settings; otherwise the page just
    		// displays.
    		if (mRequest.getParameter("Submit") != null) {
                ArrayList theAttrs = new ArrayList();
                ArrayList theErrFields = new ArrayList();
                ArrayList theFields = new ArrayList();
    		    // Each field gets an ordered validator chain: not blank, an integer, then within
    		    // range. Thread pool size must lie in 5 to 100.
    		    FieldValidator[] rangeVal = new FieldValidator[3];
                rangeVal[0] = new BlankFieldValidator(mLocale);
                rangeVal[1] = new IntegerFieldValidator();
                IntegerRangeFieldValidator x = new IntegerRangeFieldValidator();
                x.setRange(5, 100);
                rangeVal[2] = x;
    		    
                ValidationField threadPoolSizeField = new ValidationField("THREADPOOLSIZE", mRequest.getParameter("THREADPOOLSIZE"));
                theFields.add(threadPoolSizeField);
                // theErrFields runs parallel to theFields, so entry i holds the validators for
                // field i; adds must stay paired and in order.
                theErrFields.add(rangeVal);
    		    
    		    FieldValidator[] rangeVal2 = new FieldValidator[3];
                // The blank and integer validators are shared with the first chain; only the range
                // differs, 3 to 10. For example "12" passes the first two checks but fails the
                // range.
                rangeVal2[0] = rangeVal[0];
                rangeVal2[1] = rangeVal[1];
                IntegerRangeFieldValidator x2 = new IntegerRangeFieldValidator();
                x2.setRange(3, 10);
                rangeVal2[2] = x2;
                ValidationField maxConnectionsField = new ValidationField("MAXDBCONNECTIONS", mRequest.getParameter("MAXDBCONNECTIONS"));
                theFields.add(maxConnectionsField);
                theErrFields.add(rangeVal2);

                // errs is null when every field passes; only then is anything written.
                ErrorMessage[] errs = ValidationEngine.verifyMultiple(theFields, theErrFields);
                Attribute[] tmpAttrs = null;

                if (errs == null) {
                    map.put("success", parseToEntity(getMessage("dscommand.succeed")));
        			tmpAttrs = workflowConfig.getAttributes();

        			// Rebuilds the attribute list from the existing config, replacing only the
        			// four editable names and keeping every other attribute unchanged, so
        			// attributes the page does not show survive the save.
        			for (int i = 0; i < tmpAttrs.length; i++) {
        				Attribute wfAttr = tmpAttrs[i];
        				String name = wfAttr.getName();

        				if (name.equals("THREADPOOLSIZE")) {
        					wfAttr = new Attribute(name, (String)threadPoolSizeField.getValue());
        				}
        				else if (name.equals("MAXDBCONNECTIONS")) {
        					wfAttr = new Attribute(name, (String)maxConnectionsField.getValue());
        				}
        				else if (name.equals("PAGESIZE")) {
        					// PAGESIZE and ARCHIVE are taken from the request as sent, without
        					// validation.
        					wfAttr = new Attribute(name, mRequest.getParameter("PAGESIZE"));
        				}
        				else if (name.equals("ARCHIVE")) {
        					wfAttr = new Attribute(name, mRequest.getParameter("ARCHIVE"));
        				}

        				theAttrs.add(wfAttr);
        			}

        			tmpAttrs = (Attribute[]) theAttrs.toArray(new Attribute[theAttrs.size()]);
        			workflowConfig.setAttributes(tmpAttrs);
        			workflow.setConfig(workflowConfig, "123");

                    // write routing attributes
                    routingConfig.setWorkflowUpdateACL(mRequest.getParameter("WORKFLOWUPDATEACL"));
                    // Boolean.valueOf yields true only for "true" in any letter case; a missing
                    // parameter, such as an unchecked box, becomes false.
                    routingConfig.setAllowSetVersionACL(Boolean.valueOf(mRequest.getParameter("ALLOWSETVERSIONACL")));
                    routing.setConfig(routingConfig, "123");
                    
                    // Runs only after both configs have been stored.
                    DSRouting.readRoutingConfig();                   
                    map.put("success", parseToEntity(getMessage("dscommand.succeed")));
                } else {
                    // Nothing is written on failure; the submitted fields and their messages go
                    // back to the page.
                    map.put("fields", theFields);
                    map.put("errors", errs);
                }
            }

    		WorkflowServiceBean bean = new WorkflowServiceBean();
            // After a successful save this is the same config object that received the new
            // attributes, so the page shows the stored values.
            Attribute[] tmpAttrs = workflowConfig.getAttributes();

            // Names other than the four are ignored; one missing from the config leaves the bean
            // property null.
            for (int i = 0; i < tmpAttrs.length; i++) {
                Attribute wfAttr = tmpAttrs[i];
                String name = wfAttr.getName();

                if (name.equals("THREADPOOLSIZE")) {
                		bean.setTHREADPOOLSIZE((String)wfAttr.getValue());
                }
                else if (name.equals("MAXDBCONNECTIONS")) {
                		bean.setMAXDBCONNECTIONS((String)wfAttr.getValue());
                }
                else if (name.equals("PAGESIZE")) {
                		bean.setPAGESIZE((String)wfAttr.getValue());
                }
                else if (name.equals("ARCHIVE")) {
                		bean.setARCHIVE((String)wfAttr.getValue());
                }
            }
            
            // transfer routing attributes
            bean.setWORKFLOWUPDATEACL(routingConfig.getWorkflowUpdateACL());
            bean.setALLOWSETVERSIONACL(routingConfig.getAllowSetVersionACL());
            
            // The XML is built from the bean's getters together with the options map.
            generateXML(bean, map);   
            
    		return;
    	}
        catch (Exception dse) {
    		// Every failure, including config access and saving, is passed to redirect and thrown,
    		// as with the missing workflow config above.
    		throw redirect(dse);
    	}
    }

    /**
     * Needed for the LicenseCheckPage
     * @return the license code of the workflow service
     */
    @Override
    public long getDSLicenseCode()
    {       
        return 28L;
    }

    @Override
    protected void cleanup()
    {
        // Adds no cleanup of its own and defers to ServicePage.
        super.cleanup();
    }
}
