/*
 * Builds the index server settings page, shows what the current locale allows, and saves validated
 * edits. It first loads the index server properties and the common properties, then derives
 * isAsianLocale from the default language type and the market name. That flag decides whether
 * tokenization is hidden or shown as a select with two options. On submit, five numeric fields are
 * checked with ValidationEngine. If all pass, the request values are copied into the bean and
 * saved; if not, the fields and error messages go into params instead. In every case the bean is
 * rendered through generateXML with those params.
 */
package com.cymelia.docushare.amber.pages.admin.services.index;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.index.server.IndexServerIdolProperties;

import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Presenter for Index Service configuration page
 *
 */
public abstract class IndexServiceIdolPage extends ServicePage {
    
    /**
     * Method defined for general Index Service Configuration.
     */
    @Override
    protected void process(HttpServletRequest mRequest,HttpServletResponse aResponse) throws ServletException {
        // Both beans are loaded before anything else because the locale flag needs values from
        // each.
        IConfigurable commonUtil = getIConfigurable("Common",2);
        DSCommonPropsBean commonArgs = null;
        
        IConfigurable configUtil = getIConfigurable("IndexServer",2);
        IndexServerIdolProperties configBean = null;
        // A failure to load either bean redirects before any page parameters are built.
        try {
            configBean = (IndexServerIdolProperties)configUtil.getConfig("123");
            commonArgs = (DSCommonPropsBean)commonUtil.getConfig("123");
        }catch (Exception e) {
            throw redirect(e);
        } 
        boolean isAsianLocale = false;
        // Check for all the asian languages
        String defaultlanguage = configBean.getDefaultLanguageType();
        // The substring match is case-sensitive: a type containing "chinese" sets the flag, while
        // one containing only "Chinese" does not.
        if ((defaultlanguage!=null) && 
        		((defaultlanguage.indexOf("japanese")!=-1) || (defaultlanguage.indexOf("chinese")!=-1) || 
        		(defaultlanguage.indexOf("korean")!=-1))) {
        	isAsianLocale = true;
        }
        //Checking for Thai Localization
        String marketName = commonArgs.getMarketName();
        // This check can only raise the flag; it never clears a flag set by the language test.
        if (marketName.equals("FX_AP_TH")){
        	isAsianLocale = true;
        }
        
        
       HashMap params = new HashMap();

        params.put ("prependLabel", "service.index.");
        params.put("actionPage", "IndexServiceIdolPage.jsp");
        
        
        //Add fields to ignore
        HashMap ignore = new HashMap();
        ignore.put("getclassname",null);
        ignore.put("getlogLevel",null);
        // Tokenization is hidden unless the locale flag is set, which matches the select and
        // values added below.
        if (!isAsianLocale){
        	ignore.put("gettokenization",null);
        }
        params.put("ignore", ignore);
        
        // None of these read-only getters is written in the submit branch, so these values are
        // shown but never changed here.
        HashMap readonly = new HashMap();
	    readonly.put("getDefaultLanguageType",null);  
	    readonly.put("getDefaultEncoding",null);
	    readonly.put("getinstalldir",null);  
	    readonly.put("getname",null);
	    readonly.put("getIDOLServerHost", null);  
	    readonly.put("getFSFServerHost", null);  
	    readonly.put("getaciPort", null);  
	    readonly.put("getndxPort", null);  
	    readonly.put("getfsfPort", null);        
	    params.put("readonly", readonly);
	    
	    HashMap htmlType = new HashMap();
        // htmlType keys are property names without the "get" prefix, unlike the getter names in
        // ignore and readonly.
        htmlType.put("verbose", "radio");
        htmlType.put("timing", "radio");
        htmlType.put("enableContentIndexing", "radio");
        htmlType.put("generateSummary", "radio");
        if (isAsianLocale){
        	htmlType.put("tokenization", "select");       
        }
        
        params.put("htmlType", htmlType);
        
        Attribute[] tokenizationElement = null;
        if (isAsianLocale){
	        //display values for tokenization      
	        String tk1 = getMessage("bigram");   
	        String tk2 = getMessage("morphological");        
	        // The first option shows the "bigram" message but stores "ngram"; the second stores
	        // "morphological".
	        tokenizationElement = new Attribute[2];
	        tokenizationElement[0] = new Attribute(tk1, "ngram");
	        tokenizationElement[1] = new Attribute(tk2, "morphological");
	        
	        HashMap htmlValues = new HashMap();
	        htmlValues.put("tokenization",tokenizationElement);
	        params.put("htmlValues", htmlValues);
        }

        if (mRequest.getParameter("Submit") != null) {
            try {
            	
            	// Create a new parameter validation framework ValidationField and add constraint
            	
            	ArrayList constraints = new ArrayList();
            	ArrayList fields = new ArrayList();
                // This single validator array, range 1 to Integer.MAX_VALUE, is shared by the next
                // four fields. Fields and constraints are added in pairs, so they stay
                // index-aligned.
                FieldValidator[] fieldValidator = new FieldValidator[1];          
                fieldValidator[0] = new IntegerRangeFieldValidator(1,Integer.MAX_VALUE);
                
                ValidationField vField = new ValidationField("chunkSize", mRequest.getParameter("chunkSize"));
                fields.add (vField);
                constraints.add (fieldValidator);
               
                ValidationField v2Field = new ValidationField("numberOfDataThreads",mRequest.getParameter("numberOfDataThreads"));
                fields.add (v2Field);
                constraints.add (fieldValidator);
                
                
                ValidationField v3Field = new ValidationField("numberOfIndexingThreads",mRequest.getParameter("numberOfIndexingThreads"));
                fields.add (v3Field);
                constraints.add (fieldValidator);
                
                
                ValidationField v4Field = new ValidationField("timeout",mRequest.getParameter("timeout"));
                fields.add (v4Field);
                constraints.add (fieldValidator);
                      
                
                
                // indexingQThreshold gets its own validator with range 1 to 100.
                FieldValidator fValidator = new IntegerRangeFieldValidator(1,100);
                FieldValidator[] fValidatorFields = new FieldValidator[1];
                fValidatorFields[0] = fValidator;
                ValidationField v5Field = new ValidationField("indexingQThreshold",mRequest.getParameter("indexingQThreshold"));
                fields.add (v5Field);
                constraints.add (fValidatorFields);
                
                              
                
                
                // A null result means every field passed. Only then is anything written, so one
                // bad field leaves the stored config untouched.
                ErrorMessage[] errMsgs = ValidationEngine.verifyMultiple(fields, constraints);
                if (errMsgs == null) {                                                              
                   	// Validated fields take their value from the ValidationField.
                   	// enableContentIndexing, generateSummary, badIndexHandles, verbose and timing
                   	// come straight from the request without checks.
                   	configBean.setchunkSize((String)vField.getValue());
                   	configBean.setenableContentIndexing(mRequest.getParameter("enableContentIndexing"));
                   	configBean.setgenerateSummary(mRequest.getParameter("generateSummary"));
                   	configBean.setnumberOfDataThreads((String)v2Field.getValue());
                   	configBean.setnumberOfIndexingThreads((String)v3Field.getValue());
                   	configBean.settimeout((String)v4Field.getValue());
                   	configBean.setbadIndexHandles(mRequest.getParameter("badIndexHandles"));
                   	configBean.setverbose(mRequest.getParameter("verbose"));
                   	configBean.settiming(mRequest.getParameter("timing"));
                   	// Unlike the other validated fields, indexingQThreshold is stored from the raw
                   	// request parameter.
                   	configBean.setindexingQThreshold(mRequest.getParameter("indexingQThreshold"));
                   	if (isAsianLocale){
                   		// Tokenization is saved only when it was shown, that is, for Asian
                   		// locales.
                   		configBean.settokenization(mRequest.getParameter("tokenization"));
                   	}
                   	
                   	configUtil.setConfig(configBean,"123");
                   	params.put("success", parseToEntity( getMessage("dscommand.succeed")));                    
                }  else  {
                  	// Error details are logged only at debug level.
                  	if (mLogger.isDebugEnabled()) {
						printErrors(errMsgs);
					}
                  	// On failure the bean keeps its stored values; the entered fields and the
                  	// errors travel separately in params.
                  	params.put("fields", fields);
                 	params.put ("errors", errMsgs);
                }
               
                // The page is rendered after both a valid and an invalid submit.
                generateXML(configBean, params);
            } catch (Exception e) {
            	throw redirect(e);
            }
        } else {
        	try {
        		// Without Submit, the stored configuration loaded at the top is shown unchanged.
        		generateXML(configBean, params);
        	} catch (Exception e) {
                throw redirect(e);
            }
        }           
    }      

    @Override
    protected void cleanup() {
        super.cleanup();
    }
}
