/*
 * Lists the configured content-export targets and handles the add, mark-for-delete, confirm and
 * cancel actions. An add command redirects to a page that depends on the chosen protocol. Delete
 * requests collect target names into markDeleteList and set deleteConfirmation. A confirm removes
 * those names through removeTargets, which rewrites the exporter configuration. The configuration
 * is then reloaded and three index-aligned Attribute arrays are built, keyed by target name. If
 * loading the config fails, the page redirects to itself with ReStartExportBean=true, and the next
 * request replaces the configuration with an empty one.
 */
package com.cymelia.docushare.amber.pages.admin.server;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.exporter.DSContentExporterConfigBean;
import com.cymelia.docushare.exporter.ExportConfigBean;
import com.cymelia.docushare.impl.server.Attribute;

import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class ExportDocumentPage extends ServicePage {
	protected Attribute[] mTargets = null;
    protected Attribute[] mSelectedTargets = null;
    protected Attribute[] mTargetTypes = null;
    protected boolean deleteConfirmation = false;
    /**
     * Names of the targets awaiting deletion; cleanup does not clear it.
     */
    protected ArrayList markDeleteList = new ArrayList();

    /**
     * Override of super
     */
    protected void process(HttpServletRequest aRequest,
                           HttpServletResponse aResponse)
                           throws ServletException {
    	IConfigurable configurable = getIConfigurable("DSContentExporter", 2);
        DSContentExporterConfigBean exportBean = null;
        try {
            if (mRequest.getParameter("AddCommand") != null) {
            	String madd = mRequest.getParameter("AddCommandFilter");
            	// "docushare" and "falcon" (any case) go to a separate step page with
            	// protocolType; any other filter value is appended to the add-location title key.
            	if (madd.equalsIgnoreCase("docushare") || madd.equalsIgnoreCase("falcon")) {
					mResponse.sendRedirect("ExportToDocushareStep1.jsp?protocolType=" + madd);            		
            	}
            	else {
            		mResponse.sendRedirect("ExportAddLocationPage.jsp?locationTitle=document.export.locations.AddLocation_addLocation" + madd);
            	}
            }
            new ArrayList();
    		String deletename = mRequest.getParameter("deleteTargetName");
            // The else-if chain gives a single named target priority over DeleteCommand,
            // DeleteCommand over confirm, and confirm over cancel.
            if (  deletename != null && deletename.length() > 0 ) {
            	markDeleteList = new ArrayList();
            	markDeleteList.add(deletename);
            	deleteConfirmation = true; 
            } else if (mRequest.getParameter("DeleteCommand") != null) {
    			markDeleteList = new ArrayList();
    			Enumeration eEnum = mRequest.getParameterNames();
    			while ( eEnum.hasMoreElements()) {
    				String param = (String)eEnum.nextElement();
	    			// A checkbox named "Archive_selected" marks target "Archive"; lastIndexOf
	    			// strips only the final suffix.
	    			int exIndex = param.lastIndexOf("_selected");
	    			if ( exIndex > -1) {
	    				markDeleteList.add(param.substring(0, exIndex));
	    			}
	    		}
    			deleteConfirmation = true; 
            } else if (mRequest.getParameter("ConfirmDeleteCommand") != null) {
            	// Uses markDeleteList as it stands, since this branch does not rebuild it; it was
            	// filled by an earlier delete request.
            	removeTargets(configurable,markDeleteList);
            	deleteConfirmation = false;
            } else if (mRequest.getParameter("CancelDeleteCommand") != null) {
            	deleteConfirmation = false;
            }
            try {
            	exportBean = (DSContentExporterConfigBean)configurable.getConfig("123");
      		}
      		catch (Exception e) {
      			// Only a request carrying ReStartExportBean=true replaces the unreadable
      			// configuration with an empty target list.
      			if (mRequest.getParameter("ReStartExportBean") != null &&Boolean.valueOf(mRequest.getParameter("ReStartExportBean")).booleanValue() ) {
      				exportBean = new DSContentExporterConfigBean();
    				exportBean.setExportTargetBeans(new ArrayList());
    				configurable.setConfig(exportBean,"123");
    				// Left null so the arrays below come out empty instead of reading the new
    				// bean.
    				exportBean = null;
      			}
      			else {
      				// The rethrow reaches the outer catch, which redirects with
      				// ReStartExportBean=true.
      				throw e;
      			}
      		}

            String[] targetNames = null;
            if ( exportBean != null) {
            	targetNames = exportBean.getTargetNames();
            }
            // For each target i, mTargets[i] holds its location, mTargetTypes[i] its transfer
            // protocol, and mSelectedTargets[i] starts as Boolean false.
            if ( targetNames != null && targetNames.length > 0 ) {
        		mTargets = new Attribute[targetNames.length];
                mSelectedTargets = new Attribute[targetNames.length];
                mTargetTypes = new Attribute[targetNames.length];
    			for (int i=0; i<targetNames.length; i++){
    				ExportConfigBean t = exportBean.getExportTargetBean(targetNames[i]);
    				mTargets[i] = new Attribute(targetNames[i],t.getLocation());
    				mSelectedTargets[i] = new Attribute(targetNames[i],Boolean.valueOf("false"));
    				mTargetTypes[i] = new Attribute(targetNames[i],t.getTransferProtocol());
    			}
            }
            else
            {
            	// Empty arrays, never null, when there are no targets or the config was just
            	// reset.
            	this.mTargets = new Attribute[0];
                this.mSelectedTargets = new Attribute[0];
                this.mTargetTypes = new Attribute[0];
            }
        } catch(Exception ex) {
        	throw redirect(mDocumentBase + "jsp/admin/server/ExportDocumentPage.jsp?ReStartExportBean=true", ex, getMessage("document.export.locations.ConfigReset"));
        }
    }
    
    protected void cleanup() {
        super.cleanup();
    }
    
    /**
     * Reloads the config rather than reusing the caller's copy, keeps every target not listed and
     * saves. For example, targets [A,B,C] with list [B] become [A,C].
     */
    private void removeTargets(IConfigurable conf, ArrayList list) {
    	DSContentExporterConfigBean bean = null;
    	try {
    		bean = (DSContentExporterConfigBean)conf.getConfig("123");
    		String[] targets = bean.getTargetNames();
    		ArrayList newTargets = new ArrayList();
    		
    		for ( int i=0; i < targets.length; i++) {
    			if ( !list.contains(targets[i])) {
    				newTargets.add(bean.getExportTargetBean(targets[i]));
    			}
    		}
    		bean.setExportTargetBeans(newTargets);
    		conf.setConfig(bean,"123");
    	} catch(Exception ex) {
            throw redirect(ex);
        }
   		
    }

}
