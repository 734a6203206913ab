/*
 * Renders and saves the archive server settings on an admin service page, and can test a
 * connection to an archive server. process builds an args map of rendering hints and fills the
 * ArchiveDateProp choices from the Object class's writable date properties. It then takes one of
 * three paths: on TestConnection it tries DSConnect with the posted host and port and records the
 * result in the protected fields; on Submit it validates, saves the dsarchive and Common configs
 * and opens a session at the new address; otherwise, and also after a test, it shows the stored
 * settings. Each path ends in generateXML with an ArchiveServiceBean or in a redirect. cleanup
 * returns the per-request fields to their starting values.
 */
package com.cymelia.docushare.amber.pages.admin.services.archive;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSFactory;
import com.cymelia.docushare.DSServer;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.amber.pages.common.LicenseCheckPage;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.amber.validation.FieldValidator;
import com.cymelia.docushare.amber.validation.IntegerRangeFieldValidator;
import com.cymelia.docushare.amber.validation.ValidationEngine;
import com.cymelia.docushare.amber.validation.ValidationField;
import com.cymelia.docushare.archive.impl.DSArchivePropertyBean;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.impl.DSFactorySpiImpl;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.impl.server.DSCommonPropsBean;
import com.cymelia.docushare.property.DSPropDesc;

import java.rmi.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The class used to manage the archive service. It configures the connection
 * to a particular archive server.
 */

public abstract class ArchiveServicePage extends ServicePage implements LicenseCheckPage {

  /**
   * Per-request state for the connection test; cleanup puts these back to exactly these values.
   */
  protected boolean mTestConnection = false;
  protected boolean mConnectionStatus = false;
  protected String mHostname = "";
  protected String mRMIPort = "";

  /** Perform service page job. Set or get RMIPort, Archive property etc.. */
  protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) 
      throws ServletException, RedirectionException {

    // The archive settings (dsarchive) and the enable flag (Common) live in two separate
    // configurables, so both are read and, on Submit, both are written.
    IConfigurable configurable = getIConfigurable("dsarchive", 2);
    IConfigurable configurableCommon = 
        getIConfigurable("Common", 2);
    DSArchivePropertyBean bean = null;
    DSCommonPropsBean commonPropsBean = null;
    
    HashMap args = new HashMap();
    args.put("prependLabel","service.archive.");
    args.put("actionPage","ArchiveServicePage.jsp");
    
    HashMap htmlType = new HashMap();
    // Renders Password as a single password input and ArchiveDateProp as a select whose options
    // are supplied under htmlValues below.
    htmlType.put("Password","password_no_confirm");
    htmlType.put("ArchiveDateProp", "select");

    args.put("htmlType",htmlType);
    

    // set Archive Date Prop
    try {
      DSClass theDSClass = this.mDSSession.getDSClass("Object");
      DSPropDesc[] props = theDSClass.getPropDescs();
      ArrayList dateTypes = new ArrayList();
      String fullName;
      String label;
      
      // collect the writable date properties (type 4)
      for (int x = 0; x < props.length; x++) {
        if ((props[x].getType() == 4) && !props[x].isReadOnly()) {
          fullName = props[x].getFullName();
          try {
              // A property whose localized label can't be found is still offered, with its full
              // name used as the label as well as the value.
              label = theDSClass.getPropLabel(fullName,this.mLocale);
              dateTypes.add(new Attribute(label,fullName));
          }
          catch (DSException dex) {
              dateTypes.add(new Attribute(fullName,fullName));
          }
        }
      }
      Attribute[] dateFields = (Attribute[])dateTypes.toArray(new Attribute[dateTypes.size()]);
      HashMap htmlValue = new HashMap();
      
      htmlValue.put("ArchiveDateProp", dateFields);
      
      args.put("htmlValues", htmlValue);
    } catch (Exception ex) {
      // Failing to list the date properties aborts the whole page, before any button is handled.
      throw redirect(ex);
    }

    // getLogLevel goes into the ignore map with a null value, so only its presence as a key
    // carries meaning.
    HashMap ignoreMethods = new HashMap();
    ignoreMethods.put("getLogLevel",null);
    args.put("ignore",ignoreMethods);

    /**
     * if the user clicks Test Connection, see if a connection can be established
     * with the provided info
     */
    if (mRequest.getParameter("TestConnection") != null) {
      mTestConnection = true;
      
      // The posted values are trimmed here, so the test URL and the empty-length check below don't
      // see stray spaces.
      mHostname = mRequest.getParameter("Hostname").trim();
      mRMIPort = mRequest.getParameter("RMIPort").trim();
      
      String url = "//" + mHostname + ":" + mRMIPort + "/DocuShare.dsservice";
      
      try{
        // If either value is empty, no connection is tried and mConnectionStatus keeps its false
        // starting value; any failure from connect also leaves it false.
        if((mHostname.length() > 0) && (mRMIPort.length() > 0)) {
          DSConnect.connect(url);
          mConnectionStatus = true;
        }
      } catch (Exception ex) {
        mConnectionStatus = false;
      }
    } else if (mRequest.getParameter("Submit") != null) {
      try {
        // The stored beans are loaded before validation so that the fallback interval used further
        // down comes from the saved config.
        bean = (DSArchivePropertyBean)configurable.getConfig("123");
        commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
        
        mHostname = mRequest.getParameter("Hostname");
        mRMIPort = mRequest.getParameter("RMIPort");
        
        boolean enableArchiving = Boolean.valueOf(mRequest.getParameter("EnableArchiving"));
        
        // Start validating
        ArrayList validators = new ArrayList();
        ArrayList validationField = new ArrayList();
        // validationField and validators are matched up by position, so each add to one list must
        // be followed by the matching add to the other; the port must be an integer of at least 1,
        // and the interval an integer of at least 0.
        ValidationField rmiPort =  
            new ValidationField("RMIPort",mRMIPort);
        validators.add(new FieldValidator[] { 
            new IntegerRangeFieldValidator(1,Integer.MAX_VALUE) });
        validationField.add(rmiPort);
        
        // Validation of ArchiveCheckInterval field
        ValidationField archiveCheckInterval =  
            new ValidationField("ArchiveCheckInterval",
                mRequest.getParameter("ArchiveCheckInterval"));
        validators.add(new FieldValidator[] { 
            new IntegerRangeFieldValidator(0,Integer.MAX_VALUE) });
        validationField.add(archiveCheckInterval);
        
        // A null result means every field passed; only then are the beans changed.
        ErrorMessage[] errors = 
          ValidationEngine.verifyMultiple(validationField, validators);
        
        /**
         * if no errors, proceed ...
         */
        if (errors == null) {
          String domainName = mRequest.getParameter("AdminDomainName");
          String password = mRequest.getParameter("Password");
          String username = mRequest.getParameter("AdminUserName");
          
          // The address is stored in the form //host:port/DocuShare.dsservice, which is the form
          // the default-display branch below takes apart again.
          bean.setRMIAddress("//" + mHostname + ":" + mRMIPort + "/DocuShare.dsservice");
          bean.setArchiveCheckInterval(Integer.parseInt
              (mRequest.getParameter("ArchiveCheckInterval")));
          bean.setPassword(password);
          bean.setArchiveDateProp(mRequest.getParameter("ArchiveDateProp"));
          bean.setAdminDomainName(mRequest.getParameter("AdminDomainName"));
          bean.setAdminUserName(mRequest.getParameter("AdminUserName"));
          commonPropsBean.setEnableArchiving(enableArchiving);
          
          // Both configs are saved before the connection attempt, so the new settings stay stored
          // even when the server can't be reached and the page redirects.
          configurable.setConfig(bean, "123");
          configurableCommon.setConfig(commonPropsBean, "123");
          
          // See if we can establish a connection with the designated server
          if(mLogger.isDebugEnabled()) {
            mLogger.debug("Attempt connection to archive server");
            mLogger.debug("bean.getRMIAddress=" + bean.getRMIAddress());
          }

          DSServer archiveDSServer;

          DSFactory.DSFactorySpi factorySPI = new DSFactorySpiImpl();
          // The server is created from the address just stored, so the check below covers exactly
          // what was saved.
          archiveDSServer = factorySPI.createServer(bean.getRMIAddress());
          // Throws exception if it cannot establish a DS Session!
          archiveDSServer.createSession(domainName, username, password,
                        "Amber-Long-Lived");
          
          // Reached only if createSession did not throw; a ConnectException is turned into error
          // NO_ARCHIVE_SERVER further down.
          args.put("success", parseToEntity(getMessage("dscommand.succeed")));
        } else {
          // On validation failure the posted fields and their errors go back to the page, and
          // nothing is saved.
          args.put("fields",validationField);
          args.put("errors",errors);
        }
        // Generate the new XML and we are done
        ArchiveServiceBean aBean = new ArchiveServiceBean(
                       parseIntOr(mRMIPort, 1099),
                       mHostname, 
                       mRequest.getParameter("ArchiveDateProp"),
                       parseIntOr(mRequest.getParameter("ArchiveCheckInterval"),
                           bean.getArchiveCheckInterval()),
                       mRequest.getParameter("Password"),
                       mRequest.getParameter("AdminDomainName"),
                       mRequest.getParameter("AdminUserName"),
                       enableArchiving);

        generateXML(aBean, args);
        return;
      }
      catch (ConnectException cex) {
        // Separated from the general catch so that an unreachable server is reported as
        // NO_ARCHIVE_SERVER and not as a raw RMI failure.
        throw this.redirect( new DSException(DSException.NO_ARCHIVE_SERVER,cex));
      }
      catch (Exception ex) {
        throw redirect(ex);
      }
    }
    
    /**
     * display service page with defaults
     */
    try {
      bean = (DSArchivePropertyBean)configurable.getConfig("123");
      commonPropsBean = (DSCommonPropsBean)configurableCommon.getConfig("123");
      // Takes the stored address apart: for //arch:1099/DocuShare.dsservice the first colon is at
      // 6, so the hostname is substring(2,6) = arch, and the port is the text between the colon
      // and the service suffix, 1099.
      String address = bean.getRMIAddress();
      String hostname = "";
      int rmiPort = 1099;
      
      int portIndex = address.indexOf(":");
      
      // An address with no colon leaves the hostname empty and the port at the default 1099.
      if (portIndex > -1) {
        hostname = address.substring(2, portIndex);
        String port = address.substring(portIndex+1, address.lastIndexOf("/DocuShare.dsservice"));
        rmiPort = Integer.parseInt(port);
      }
      
      ArchiveServiceBean aBean = new ArchiveServiceBean(rmiPort,
          hostname, bean.getArchiveDateProp(),
          bean.getArchiveCheckInterval(),bean.getPassword(),
          bean.getAdminDomainName(),bean.getAdminUserName(),
          commonPropsBean.getEnableArchiving());
      generateXML(aBean,args);
      return;
    }
    catch (Exception ex) {
      throw redirect(ex);
    }
  }

  /** Parses an int, returning the given default when the value is not a number. */
  private static int parseIntOr(String aValue, int aDefault) {
    // Integer.parseInt also throws NumberFormatException for null, so a missing parameter returns
    // aDefault as well; for example "8080" gives 8080, and "" or "abc" give aDefault.
    try {
      return Integer.parseInt(aValue);
    } catch (NumberFormatException nfe) {
      return aDefault;
    }
  }

  /**
   * resets the page state
   */
  protected void cleanup() {
    this.mTestConnection = false;
    this.mConnectionStatus = false;
    this.mHostname = "";
    this.mRMIPort = "";
    // The local fields are reset first, then the superclass's own cleanup runs.
    super.cleanup();
  }

  /**
   * Returns a fixed licence code that the page reports through LicenseCheckPage.
   */
  public long getDSLicenseCode() {
    return 64L;
  }
}
