package jp.co.beltelio.docushare.webdav.method;

import com.cymelia.docushare.DSAuthorizationException;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPasswordPolicyException;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.rm.DSClassificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.webdav.DSWebdavException;
import jp.co.beltelio.docushare.webdav.util.WebdavUtils;
import jp.co.beltelio.docushare.webdav.xml.XmlUtils;

import org.w3c.dom.Document;

/**
 * PROPPATCH handler. It checks each requested set or remove against the object and applies
 * removals and instance property creation first. It then applies the queued sets and saves at most
 * once per phase.
 */
public class ProppatchMethod extends PropertyUpdateMethod
{

	//Class Variables
	private static DSLogger _dscLog = (DSLogger) DSLogger.getInstance("jp.co.beltelio.docushare.webdav");
	private static final String LOG_CLASS_NAME = "ProppatchMethod.";

    //Constructors
    public ProppatchMethod(WebdavMethodManager methodManager) {
        super(methodManager);
    } 
    
    //Methods
    
    public Document execute() throws DSAuthorizationException, DSWebdavException, DSException {
        String LOG_HEADER = LOG_CLASS_NAME + "executeCommon: ";

        long startExecute = System.currentTimeMillis();
        resource = resourceManager.getResource(
            session, WebdavUtils.getPathInfo(request), resourceManager.getURL(request));
        DSObject dsobject = resource.getInnerObject();
        // An object without an inner DocuShare object gets no update and no response document.
        if(dsobject == null)
            return null;
        DSClass dsclass = dsobject.getDSClass();
        // Statuses recorded on the update entries during propertyUpdate are in place before the
        // response element is built.
        propertyUpdate(dsclass);
        Document domDoc = createResponseElement();

        if (_dscLog.isTraceEnabled()) {
            long elapsedTime = System.currentTimeMillis() - startExecute;
            // Runs that finish within the same millisecond are not traced.
            if (elapsedTime > 0)
                _dscLog.trace(LOG_HEADER + "Time (ms) to execute PROPPATCH on [" + dsobject.getHandle() + "] is " + elapsedTime);
        }

        return domDoc;
    }
    
    
    
    /**
     * Processes updateElements in request order. DSException and its handled subtypes propagate;
     * any other exception is absorbed and turned into per-property statuses instead of failing the
     * request.
     */
    protected void propertyUpdate(DSClass dsclass) throws DSException {
        final String LOG_HEADER = LOG_CLASS_NAME + "propertyUpdate: ";

        //If no elements, warn and quit.
        if(updateElements == null) {
            _dscLog.warn(LOG_HEADER + "No elements to update!");
            return;
        }

        //Initialize variables.
        Iterator updates = null;
        UpdateProperty updateProperty = null;
        String propertyName = null;
        try {
            DSObject dsobject = resource.getInnerObject();
            if (_dscLog.isDebugEnabled())
                _dscLog.debug(LOG_HEADER +
                    "Processing [" + updateElements.size() + "] properties on DSObject [" + dsobject.getHandle() + "]");

            String[] propNames = null;
            // Without a config, instance properties count as disabled and every set is checked
            // against the class definition instead.
            boolean isEnableIP = _config != null && _config.getEnableInstanceProperties();
            if(isEnableIP) {
                // Names are read once before the loop, so a property auto-created for one entry is
                // not in this list for a later entry with the same name.
                propNames = resource.getPropNames(false);
            }
            
            long startProcess = System.currentTimeMillis();
            //Process each update
            List setUpdateElements = new ArrayList();
            updates = updateElements.iterator();
            boolean isModified = false;
            while(updates.hasNext()) {
                updateProperty = (UpdateProperty)updates.next();
                // Set validation uses the converted DocuShare name, while removal below uses the
                // raw WebDAV name.
                propertyName = WebdavUtils.convertToDsPropname(updateProperty.getPropName());

                /* 
                 SET
                 - Check for existence of the property (if instance properties are enabled)
                 - Check for valid class property (if instance properties are disabled)
                 - Add to list that will be set and saved.
                */
                if("set".equals(updateProperty.getType())) {

                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Validating set for [" + propertyName + "]");
                    
                    //Instance Property
                    if(isEnableIP) {

                        //If the property doesn't exist, create it (when auto-creation is enabled).
                        if(!hasProp(propNames, propertyName) ) {
                            // _config is non-null here because isEnableIP requires it.
                            if(!_config.getEnableAutoCreateIP()) {
                                _dscLog.warn(LOG_HEADER + "Property does not exist, but we can't create one, so skipping it");
                                continue;
                            }
                            // First create the property.
                            isModified = createInstanceProperty(updateProperty, dsobject, propertyName, true);
                        }
                    } 
                    //Docushare Property
                    else if(!isValidProp(dsclass, propertyName)) {
                        _dscLog.warn(LOG_HEADER + "Invalid class property, so skiping it");
                        continue;
                    }

                    //Valid property, add it to the list for setting.   
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Valid Property. Adding to the set property list.");
                    // Only sets that passed validation reach the set phase.
                    setUpdateElements.add(updateProperty);
                }
                
                /*
                  REMOVE
                  Classification data is destroyed through the classification helper;
                  any other property is removed from the object as an instance property.
                */
                else if ("remove".equals(updateProperty.getType())) {
                    if (_dscLog.isDebugEnabled())
                        _dscLog.debug(LOG_HEADER + "Processing for removal of [" + propertyName + "]");
                    
                    final String name = updateProperty.getPropName();                        
                        // Only the exact name classificationdata goes to the classification
                        // helper. That path does not set isModified, so it triggers no save of its
                        // own.
                        if ("classificationdata".equals(name)) {
                        final String cdName = XmlUtils.getElementName(updateProperty.getElement());
                            // A missing or empty element name logs an error and the loop moves on;
                            // no status is set for that entry.
                            if (cdName != null && cdName.length() > 0) {
                                if (_dscLog.isDebugEnabled())
                                    _dscLog.debug(LOG_HEADER + "Removing classifiation data: " + cdName +
                                        " from dsobject: " + dsobject.getHandle().toString());
                                final DSClassificationHelper helper =
                                    dsobject.getSession().getRMSession().makeClassificationHelper(dsobject.getHandle());
                                helper.destroyClassificationData(cdName);
                                if (_dscLog.isDebugEnabled())
                                    _dscLog.debug(LOG_HEADER + "Classification data removed");
                            } else {
                                _dscLog.error(LOG_HEADER + "No name was found for the classification in the request data."
                                    + " Classification data not removed.");
                            }
                        } else {
                            dsobject.removeInstanceProperty(name);
                            isModified = true;
                        }
                }
            }

            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis() - startProcess;
                if (elapsedTime > 0)
                    _dscLog.trace(LOG_HEADER + "Time (ms) to PROCESS update properties is " + elapsedTime);
            }

            //Save the object if any instance properties were created or removed.
            if(isModified) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Saving new instance variables");
                long startSave = System.currentTimeMillis();
                // Creations and removals are saved before any value is set, so the set phase works
                // against the stored properties.
                resource.save();
                if (_dscLog.isTraceEnabled()) {
                    long elapsedTime = System.currentTimeMillis() - startSave;
                    if (elapsedTime > 0)
                        _dscLog.trace(LOG_HEADER + "Time (ms) to SAVE resource is " + elapsedTime);
                }
            }
            // Reset so the second save depends only on whether a set changed a value.
            isModified = false;

            // Update the properties, which can include both instance and class properties.
            if(_dscLog.isDebugEnabled() && setUpdateElements.size() == 0)
                _dscLog.debug(LOG_HEADER + "No valid properties to save.");
            long startSet = System.currentTimeMillis();
            updates = setUpdateElements.iterator();
            while(updates.hasNext()) {
                updateProperty = (UpdateProperty)updates.next();
                // A true result from any entry triggers one save for all of them.
                if(resource.set(updateProperty.getElement()))
                    isModified = true;
            }
            //--Note: status will only be put in a "propstat" if it is NOT 200 so we set success to 200 here.
            updateProperty.status = HttpServletResponse.SC_OK;

            // Only call save if the properties from before are different and changed!
            if(isModified) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + "Saving set values");
                resource.save();
            } else if(setUpdateElements.size() > 0) {
                _dscLog.warn(LOG_HEADER + "New values not saved.");
            }

            if (_dscLog.isTraceEnabled()) {
                long elapsedTime = System.currentTimeMillis() - startSet;
                if (elapsedTime > 0)
                    _dscLog.trace(LOG_HEADER + "Time (ms) to SET AND SAVE resource is " + elapsedTime);
            }
        } catch(DSAuthorizationException ex) {
            //--Throw DS Authorization exceptions again so they can be handled by calling code
            throw ex;
        } catch (DSPasswordPolicyException ex) {
            //--Rethrow DS Password Policy exceptions as authorization exceptions for the calling code
        	//--Add the value to the response header so a client can display it
        	String errMsg = "Failed password policy: ";
        	// Codes not listed fall back to a generic message; the exception thrown below keeps
        	// the original code and message.
        	switch (ex.getErrorCode()) {
	    		case 44:
	    			errMsg += "minimum number of characters required.";
	    			break;
	    			
	    		case 45:
	    			errMsg += "alphabetic characters required.";
	    			break;
	    			
	    		case 46:
	    			errMsg += "numeric characters required.";
	    			break;
	    			
	    		case 47:
	    			errMsg += "punctuation characters required.";
	    			break;
	    			
	    		case 48:
	    			errMsg += "mixed-case characters required.";
	    			break;
	    			
	    		case 49:
	    			errMsg += "cannot include name.";
	    			break;
	    			
	    		case 52:
	    			errMsg += "cannot reuse previous password.";
	    			break;
	    			
	    		default:
	    			errMsg = "Failed password policy.";
	    			break;
	    		}
	    		// The header is added before the throw, so it is on the response whatever the
	    		// caller does with the exception.
	    		response.addHeader("DocuShare-Error", errMsg);
	    		throw new DSAuthorizationException(ex.getErrorCode(), ex.getMessage());
        } catch(DSException ex) {
            //--DS Exceptions will percolate up so they can be handled by calling code
            _dscLog.error(LOG_HEADER + "Unable to update this resource. Reason: " + ex.getMessage());
            throw ex;
        } catch(Exception ex) {
            //--General exceptions are logged and not rethrown; we set the status for whatever
            // property update we were on to 500 and the status for all other property updates to failed dependency (424).
            _dscLog.error(LOG_HEADER + "General Exception while attempting to update this resource.  Reason: " + ex.getMessage());
            // Entries already applied also get 424 here, and the method returns normally so the
            // response is still built.
            updateProperty.status = HttpServletResponse.SC_INTERNAL_SERVER_ERROR;
            updates = updateElements.iterator();
            UpdateProperty update = null;
            while(updates.hasNext()) {
                update = (UpdateProperty)updates.next();
                if(update != updateProperty)
                    update.status = 424;
            }

        }
    }
    
    //Property exists if the name is spelled correctly (data type of value does not matter).
    protected boolean isValidProp(DSClass dsclass, String propertyName) throws DSException {
        if(dsclass == null)
            return false;
        return dsclass.getPropDesc(propertyName) != null;
    }
    
    private boolean hasProp(String[] propNames, String propertyName) {
        String LOG_HEADER = LOG_CLASS_NAME + "hasProp(sa, s): ";
        if(propNames == null)
            return false;
        boolean exists = false;
        for(int i = 0; i < propNames.length; i++) {
            if(propNames[i].equals(propertyName)) {
                if (_dscLog.isDebugEnabled())
                    _dscLog.debug(LOG_HEADER + propertyName + " exists in propNames");
                exists = true;
                break;
            }
        }
        if (_dscLog.isDebugEnabled() && !exists) {
            _dscLog.debug(LOG_HEADER + propertyName + " does not exist in propNames");
        }
        return exists;
    }
    
    
}
