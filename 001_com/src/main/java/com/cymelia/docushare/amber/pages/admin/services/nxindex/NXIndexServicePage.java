package com.cymelia.docushare.amber.pages.admin.services.nxindex;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.util.XMLConfigFormatter;
import com.cymelia.docushare.amber.validation.BlankFieldValidator;
import com.cymelia.docushare.amber.validation.CollectionHandleFieldValidator;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerFieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.nxindexservice.CollectionDetailTuple;
import com.cymelia.docushare.nxindexservice.NXIndexConfigBean;
import com.cymelia.docushare.nxindexservice.RenditionDetailPropertyTuple;
import com.cymelia.docushare.object.DSCollection;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class NXIndexServicePage extends ServicePage implements LicenseCheckPage {
  // Constants for request arguments
  private static final String contextSearch = "EnableContextSearch";
  private static final String timeout = "TimeOut";
  private static final String chunkSize = "IndexAllChunkSize";
  
  // Constants for common variable and interface names
  protected static final String propertyName = "PropertyName";
  protected static final String propertyValue = "PropertyValue";
  protected static final String rendDetail = "RenditionDetail";
  protected static final String collections = "CollectionHandles";
  protected static final String keepConversion = "KeepConversion";
  
  protected static final String addProp = "_addProp";
  protected static final String addColl = "_addColl";
  
  // Data storage variables to be re-used by subclasses
  protected String[] mAllCollectionHandles = null;
  protected String[] mAllDocumentProperties = null;
  protected String[] mAllDocumentPropertyNames = null;
  protected CollectionDetailTuple[] mCollectionTuples = null;
  protected RenditionDetailPropertyTuple[] mRenditionPropertyTuples = null;
  protected int mEditCollectionTuples = -1;
  protected int mEditRenditionPropertyTuples = -1;
  protected ErrorMessage[] mEnterErrors = null;
  
	protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse)
		throws ServletException, RedirectionException {
		// Both configs are loaded fresh each time. Every command changes the loaded bean and
		// writes the whole bean back with setConfig.
		IConfigurable configurableNxIndex = getIConfigurable("NXIndexService", 2);
		IConfigurable configurableCommon = getIConfigurable("Common", 2);
		NXIndexServiceBean nxServiceBean = new NXIndexServiceBean();
		DSCommonPropsBean commonPropsBean = null;
		NXIndexConfigBean nxIndexBean = null;
		
		// Define variables used to pass arguments into XMLConfigFormatter
		HashMap args = new HashMap();
		args.put("prependLabel", "service.nxindex.");
		args.put("actionPage", "NXIndexServicePage.jsp");
		
    mEnterErrors = null;
    
		try {
			// Fill in the DSCommonProps bean with config data
			nxIndexBean = (NXIndexConfigBean)configurableNxIndex.getConfig("123");
			commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
			mCollectionTuples = nxIndexBean.getCollectionDetailTuples();
			mRenditionPropertyTuples = nxIndexBean.getRenditionDetailPropertyTuples();
			// The document property lists are refreshed on every request before any command is
			// handled, so subclasses always see the current visible properties.
			getDocProperties();

      boolean deleteRendCommand = false;
      boolean deleteCollCommand = false;
      int tupleIndex = -1;
      
      // Search parameter names to see if any dscommands are set
      Enumeration paramNames = mRequest.getParameterNames();
      while (paramNames.hasMoreElements()) {
        String param = (String) paramNames.nextElement();
        int exIndex = param.lastIndexOf("_");
        if (param.startsWith("RenditionDelete") && exIndex > 0) {
          // A Rendition delete command has been called
          deleteRendCommand = true;
          // The row index is the text after the last underscore, so "RenditionDelete_2" deletes
          // row 2. Only the first delete parameter found is acted on. A suffix that is not a
          // number throws here and goes to the redirect in the catch block.
          tupleIndex = Integer.parseInt(param.substring(exIndex + 1));
          break;
        }
        else if (param.startsWith("CollectionDelete") && exIndex > 0) {
          // A Collection delete command has been called
          deleteCollCommand = true;
          tupleIndex = Integer.parseInt(param.substring(exIndex + 1));
          break;
        }
      }
			
			// Get the data from the page and process it
			ArrayList nxConfig = new ArrayList();
      if (mRequest.getParameter("Submit") != null) {
        // Process and validate data from the XML form
        String mins = mRequest.getParameter(timeout);
        String size = mRequest.getParameter(chunkSize);
        
        ArrayList validators = new ArrayList();
        ArrayList validationField = new ArrayList();
          
        FieldValidator[] minsValidators = new FieldValidator[3];
        minsValidators[0] = new BlankFieldValidator(mLocale);
        minsValidators[1] = new IntegerFieldValidator();
        IntegerRangeFieldValidator minsRangeValidator = new IntegerRangeFieldValidator();
        // The timeout must be an integer from 1 to 1000. Validators run in array order: blank
        // check, then integer check, then range check.
        minsRangeValidator.setRange(1,1000);
        minsValidators[2] = minsRangeValidator;

        FieldValidator[] sizeValidators = new FieldValidator[3];
        sizeValidators[0] = new BlankFieldValidator(mLocale);
        sizeValidators[1] = new IntegerFieldValidator();
        IntegerRangeFieldValidator sizeRangeValidator = new IntegerRangeFieldValidator();
        // The index-all chunk size must be an integer from 1 to 20000.
        sizeRangeValidator.setRange(1,20000);
        sizeValidators[2] = sizeRangeValidator;

        validationField.add(new ValidationField(timeout, mins));
        validationField.add(new ValidationField(chunkSize, size));
        
        validators.add(minsValidators);
        validators.add(sizeValidators);
          
        // Run the validation
        ErrorMessage[] errors = ValidationEngine.verifyMultiple(validationField, validators);

        // A null result from verifyMultiple means every field passed. Otherwise the errors and
        // fields go back to the formatter so the page can show them again.
        if (errors == null) {
          String ctxstr = mRequest.getParameter(contextSearch);
          boolean search = Boolean.valueOf(ctxstr).booleanValue();
          // Context search can be turned on only when the search XDB is installed. Turning it off
          // is always accepted.
          if(!search || (search && mDSSession.searchXDBInstalled())) {
            commonPropsBean.setEnableContextSearch(search);
            configurableCommon.setConfig(commonPropsBean, "123");

            // These parse calls cannot fail, because the validators above have already required a
            // non-blank integer in range.
            nxIndexBean.setTimeout(Integer.valueOf(mins).intValue());
            nxIndexBean.setIndexAllChunkSize(Integer.valueOf(size).intValue());
            configurableNxIndex.setConfig(nxIndexBean, "123");
            args.put("success", parseToEntity(getMessage("dscommand.succeed")));
          } else {
            // The flag is forced off and saved even though the request failed, so the page never
            // keeps context search enabled without the XDB. Timeout and chunk size are not saved
            // in this case.
            commonPropsBean.setEnableContextSearch(false);
            configurableCommon.setConfig(commonPropsBean, "123");
            errors = new ErrorMessage[] { new ErrorMessage(contextSearch, getMessage("service.nxindex.DBNotSupported.Msg"))};
            ArrayList valField = new ArrayList();
            valField.add(new ValidationField(contextSearch, ctxstr));
            args.put("fields", valField);
            args.put("errors", errors);
          }
        }
        else {
          args.put("fields", validationField);
          args.put("errors", errors);
        }
			} // end submit
			else if (mRequest.getParameter("RenditionAdd") != null) {
        // Add a new rendition detail
        String pname = mRequest.getParameter(propertyName + addProp);
        String pvalue = mRequest.getParameter(propertyValue + addProp);
        String rdetail = mRequest.getParameter(rendDetail + addProp);
        rdetail = rdetail != null ? rdetail.trim() : null;
        // A blank or missing rendition detail falls back to "XDBXML".
        rdetail = (rdetail == null || rdetail.length() < 1) ? "XDBXML" : rdetail;
        boolean keep = Boolean.valueOf(mRequest.getParameter(keepConversion + addProp)).booleanValue();
        
        ArrayList newRends = new ArrayList();
        RenditionDetailPropertyTuple rend = new RenditionDetailPropertyTuple(pname, pvalue, rdetail, keep);
        
        // Refill the array of Rendition Details with config data
        if (mRenditionPropertyTuples != null && mRenditionPropertyTuples.length > 0) {
          for (int i = 0; i < mRenditionPropertyTuples.length; i++) {
            newRends.add(mRenditionPropertyTuples[i]);
          }
        }
        // Finally, add the new rendition detail
        newRends.add(rend);
        
        nxIndexBean.setRenditionDetailPropertyTuples((RenditionDetailPropertyTuple[])newRends.toArray(new RenditionDetailPropertyTuple[newRends.size()]));
        configurableNxIndex.setConfig(nxIndexBean, "123");
        
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));
      } // end addRendition
      else if (mRequest.getParameter("CollectionAdd") != null) {
        // Add a new collection detail
        ArrayList validators = new ArrayList();
        ArrayList validationField = new ArrayList();
        String cname = mRequest.getParameter(collections + addColl);
        
        // The typed value is normalised to a full handle when possible, so that "collection-12" is
        // stored in the form DSHandle.toString gives. If it cannot be resolved, the raw trimmed
        // text is validated and rejected below.
        if (cname != null) {
          cname = cname.trim();
          if (cname.length() > 0) {
            DSHandle collDSHandle = getDSHandle(cname, "Collection");            
            if (collDSHandle != null) {
              cname = collDSHandle.toString();
            }
          }
        }
        
        FieldValidator[] colValidator = new FieldValidator[2];
        colValidator[0] = new BlankFieldValidator(mLocale);
        colValidator[1] = new CollectionHandleFieldValidator(mDSSession, null, false);

        validators.add(colValidator);
        validationField.add(new ValidationField(collections + addColl, cname));
          
        // Run the validation
        mEnterErrors = ValidationEngine.verifyMultiple(validationField, validators);

        // The new collection row is added and saved only when the handle passes validation.
        if (mEnterErrors == null) {
          String rdetail = mRequest.getParameter(rendDetail + addColl);
          rdetail = rdetail != null ? rdetail.trim() : null;
          rdetail = (rdetail == null || rdetail.length() < 1) ? "XDBXML" : rdetail;
          boolean keep = Boolean.valueOf(mRequest.getParameter(keepConversion + addColl)).booleanValue();
          
          ArrayList newColls = new ArrayList();
          CollectionDetailTuple coll = new CollectionDetailTuple(cname, rdetail, keep);
          
          // Refill the array of Collection Details with config data
          if (mCollectionTuples != null && mCollectionTuples.length > 0) {
            for (int i = 0; i < mCollectionTuples.length; i++) {
              newColls.add(mCollectionTuples[i]);
            }
          }
          // Finally, add the new collection detail
          newColls.add(coll);
          
          nxIndexBean.setCollectionDetailTuples((CollectionDetailTuple[])newColls.toArray(new CollectionDetailTuple[newColls.size()]));
          configurableNxIndex.setConfig(nxIndexBean, "123");
          
          args.put("success", parseToEntity(getMessage("dscommand.succeed")));
        }
      } // end addCollection
      else if (deleteRendCommand) {
        // Delete a rendition detail
        ArrayList newRends = new ArrayList();
        // Go through all rendition details and copy over all but the deleted one
        for (int i = 0; i < mRenditionPropertyTuples.length; i++) {
          if (i != tupleIndex) {
            newRends.add(mRenditionPropertyTuples[i]);
          }
        }
        if (newRends.size() > 0) {
          // At least one rendition detail remains
          nxIndexBean.setRenditionDetailPropertyTuples((RenditionDetailPropertyTuple[])newRends.toArray(new RenditionDetailPropertyTuple[newRends.size()]));
        }
        else {
          // Empty rendition detail array
          nxIndexBean.setRenditionDetailPropertyTuples(null);
        }
        configurableNxIndex.setConfig(nxIndexBean, "123");       
        
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));
      } // end deleteRendDetail
      else if (deleteCollCommand) {
        // Delete a collection detail
        ArrayList newColls = new ArrayList();
        // Go through all collection details and copy over all but the deleted one
        for (int i = 0; i < mCollectionTuples.length; i++) {
          if (i != tupleIndex) {
            newColls.add(mCollectionTuples[i]);
          }
        }
        if (newColls.size() > 0) {
          // At least one collection detail remains
          nxIndexBean.setCollectionDetailTuples((CollectionDetailTuple[])newColls.toArray(new CollectionDetailTuple[newColls.size()]));
        }
        else {
          // Empty collection detail array
          nxIndexBean.setCollectionDetailTuples(null);
        }
        configurableNxIndex.setConfig(nxIndexBean, "123");
        
        args.put("success", parseToEntity(getMessage("dscommand.succeed")));
      } // end deleteCollDetail
			// The displayed values are always read back from the beans. After a rejected submit,
			// the page shows the stored settings, not the rejected input.
			nxConfig.add(new Attribute(contextSearch, Boolean.valueOf(commonPropsBean.getEnableContextSearch())));
      nxConfig.add(new Attribute(timeout, String.valueOf(nxIndexBean.getTimeout())));
      nxConfig.add(new Attribute(chunkSize, String.valueOf(nxIndexBean.getIndexAllChunkSize())));
			nxServiceBean.setAttributes((Attribute[])nxConfig.toArray(new Attribute[nxConfig.size()]));

			// The formatter must run after every branch has put its success or error entries into
			// args.
			mXML = XMLConfigFormatter.getDynamicXML(nxServiceBean, args, mLocale);
      
      // Save the collection and rendition detail arrays so the subclasses can use them
      mCollectionTuples = nxIndexBean.getCollectionDetailTuples();
      mRenditionPropertyTuples = nxIndexBean.getRenditionDetailPropertyTuples();
		}
		catch (Exception ex) {
			throw redirect(ex);
		}
	}

  /**
   * Returns an array of handles of all the collections in the DS repository
   *
   * @return String[] an array of handles of all the collections in the DS repository
   * @throws Exception if there's anything wrong
   */
  private String[] getCollections() throws Exception {
    // Gathers the handles of instances of every class that is a type of Collection, subclasses
    // included. Only title and locale are selected, because just the handle is needed.
    ArrayList handles = new ArrayList();
    DSSelectSet selectSet = new DSSelectSet(new String[] {"title", "locale"});
    DSClass allClass[] = mDSSession.getDSClasses();      
    for (int i = 0; i < allClass.length; i++) {
      if (mDSSession.isTypeOf(allClass [i].getName(), "Collection")) {
        DSObjectIterator collections = mDSSession.instances(allClass[i].getName(), selectSet);
  
        while(collections.hasNext()) {
          DSCollection currColl = (DSCollection)collections.nextObject();
          handles.add(currColl.getHandle().toString());
        }
      }
    } 
    return (String[])handles.toArray(new String[handles.size()]);
  } // End getCollections

  /**
   * Fills in the labels and names of the visible properties of Document
   *
   * @throws DSException if there's anything wrong
   */
  private void getDocProperties() throws DSException {
    ArrayList propLabels = new ArrayList();
    ArrayList propNames = new ArrayList();

    DSClass doc = mDSSession.getDSClass("Document");
    DSPropDesc[] propdesc = doc.getPropDescs();
    for (int j = 0; j < propdesc.length; j++) {
      // Only visible properties are listed. Labels and names are added in the same order, so index
      // i refers to the same property in both arrays.
      if (propdesc[j].isVisible()) {
        // We have a match, extract the prop name
        propNames.add(propdesc[j].getName());
        String label = null;
        try {
          label = propdesc[j].getPropLabel(mLocale);
        }
        catch (Exception e) {
          label = propdesc[j].getName();
        }
        propLabels.add(label);
      }
    }
    mAllDocumentProperties = (String[])propLabels.toArray(new String[propLabels.size()]);
    mAllDocumentPropertyNames = (String[])propNames.toArray(new String[propNames.size()]);
  } // End getDocProperties

	/**
   * Returns DSHandle if typedHandle is a handle of the given class, appending class name if necessary, null otherwise.
   *
   * @return a DSHandle 
   * @throws DSException if there's anything wrong
   */
	private DSHandle	getDSHandle(String typedHandle, String className)
		throws DSException {
    DSHandle handle = new DSHandle(typedHandle);
    DSClass dsClass = mDSSession.getDSClass(handle.getClassName());
    // case when the class part of the handle is not a known class
    if (dsClass == null) {
      int hyphenIndex = typedHandle.indexOf('-');
      // case when handle is like 1234, non-null className is expected
      if (hyphenIndex == -1) {
        // A value with no hyphen carries no class prefix, so it cannot be resolved.
        return null;
      }
      String handleClass = typedHandle.substring (0, hyphenIndex);
      // similar handle class is expected
      if (className.equalsIgnoreCase(handleClass)) {
        return new DSHandle(className+'-'+typedHandle.substring(hyphenIndex+1));
      }
      else
        return null;
    }
    // A known class is accepted only when it is className or a subtype of it. Otherwise null is
    // returned.
    boolean  isUserType  = mDSSession.isTypeOf (handle.getClassName(), className);
    // case when handle is like project-1234 but not of the given class
    if (!isUserType) {
      return null;
    }
    // case when handle is really the handle of the given class in full
    return handle;
	} // end of getDSHandle

	protected void cleanup() {
		super.cleanup();
	}
    
  /**
   * Implements abstract method from LicenseCheckPage.
   */
  public long getDSLicenseCode() { return 42L; }
  
}
