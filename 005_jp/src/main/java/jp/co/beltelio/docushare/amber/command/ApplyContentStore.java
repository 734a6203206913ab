/*
 * Reads and saves the content store configuration as XML for site administrators on sites licensed
 * for partitioned content stores. A GET through run reads the configuration from the ContentStore
 * service and writes it to the response. A POST through xmlPost stores the posted document through
 * the same service and returns it marked as edited. Both paths check the HTTP method,
 * administrator rights and the license, in that order, before locating the service from system
 * properties.
 */
package jp.co.beltelio.docushare.amber.command;

import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSLicenseException;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.config.ConfigLocatorFactory;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.config.ServiceLocator;
import com.cymelia.docushare.connect.DSConnect;
import com.cymelia.docushare.content.impl.ContentStorePropertyBeanXML;
import com.cymelia.docushare.impl.util.DSLogger;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

import jp.co.beltelio.docushare.amber.DSWebAccessPolicyException;
import jp.co.beltelio.docushare.amber.DSWebException;
import jp.co.beltelio.docushare.amber.DSWebSystemException;
import jp.co.beltelio.docushare.amber.WebRequest;
import jp.co.beltelio.docushare.amber.XMLWebRequest;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.output.XMLOutputter;

public class ApplyContentStore implements WebCommand, XMLPostable {

    /**
     * One logger serves both request paths and saveConfig.
     */
    public DSLogger mLogger = DSLogger.getInstance("jp.co.beltelio.docushare.amber");

    public ApplyContentStore() {
    }

    public Document xmlPost(XMLWebRequest request)
        throws DSException, DSWebException {
        if(!request.getHttpRequest().getMethod().equals("POST")) {
            throw new DSWebSystemException("Unsupported method type "+request.getHttpRequest().getMethod());
        }
        if(!request.getDSSession().isAdmin(1)) {
            throw new DSWebAccessPolicyException("site_admin");
        }
        // The license error carries a localized feature name taken from MessageDB.
        if(!isLicensed(request)) {
            throw new DSLicenseException(57, MessageDB.get("Partitioned_Content_Stores", request.getLocale()));
        }
        // Remove the edited attribute before saving the config and
        // set it on the returned document only after the save succeeded.
        Document document = request.getXML();
        // The marker is stripped before the save, so the stored configuration never contains it.
        document.getRootElement().removeAttribute(EDITED);
        saveConfig(document);
        document.getRootElement().setAttribute(EDITED, "true");
        return document;
    }

    /**
     * Name of the root-element attribute that tells the caller the save went through.
     */
    private static final String EDITED = "edited";

    private boolean isLicensed(WebRequest request)
    throws DSException {
        return request.is_licensed("partitioned_content_stores");
    }

    /**
     * Performs a read-modify-write: it connects, fetches the current bean under the key "123",
     * replaces its XML and writes it back under the same key. Each stage has its own catch, which
     * logs the failure and rethrows it as DSWebSystemException with the cause attached.
     */
    private void saveConfig(Document document)
        throws DSException, DSWebException {
        IConfigurable iconfigurable = null;
        try {
            ServiceLocator mServiceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
            String address = mServiceLocator.getAddress("ContentStore", 2);
            iconfigurable = (IConfigurable) DSConnect.connect(address);
        } catch (Exception e) {
            mLogger.error("ApplyContentStore.saveConfig: failed to persist the configuration because of this problem:", e);
            throw new DSWebSystemException("ApplyContentStore: cannot connect to ContentStore service", e);
        }

        ContentStorePropertyBeanXML bean = null;
        try {
            bean = (ContentStorePropertyBeanXML)iconfigurable.getConfig("123");
        } catch (Exception e) {
            mLogger.error("ApplyContentStore.saveConfig: failed to read the configuration because of this problem:", e);
            throw new DSWebSystemException("ApplyContentStore: cannot read config", e);
        }
        try {
            // Only IllegalArgumentException is caught here; any other runtime exception from
            // setXML propagates without being logged.
            bean.setXML(document);
        } catch (IllegalArgumentException e) {
            mLogger.error("ApplyContentStore.saveConfig: failed to persist the configuration because of this problem:", e);
            throw new DSWebSystemException("ApplyContentStore: cannot persist config", e);
        }
        try {
            iconfigurable.setConfig(bean, "123");
        } catch (Exception e) {
            mLogger.error("ApplyContentStore.saveConfig: failed to persist the configuration because of this problem:", e);
            throw new DSWebSystemException("ApplyContentStore: cannot persist config", e);
        }
    }

    public void run(WebRequest request)
        throws DSWebException, DSException {
        if(!request.getHttpRequest().getMethod().equals("GET")) {
            throw new DSWebSystemException("Unsupported method type "+request.getHttpRequest().getMethod());
        }
        if(!request.getDSSession().isAdmin(1)) {
            throw new DSWebAccessPolicyException("site_admin");
        }
        if(!isLicensed(request)) {
            throw new DSLicenseException(57, "content_store_partition");
        }

        // A failure in locating, connecting or reading is logged with its class and message and
        // then surfaces as an unchecked RuntimeException, not as a DSWebSystemException.
        String xmlString = null;
        try {
            ServiceLocator mServiceLocator;
            mServiceLocator = ConfigLocatorFactory.createServiceLocator(System.getProperties());
            String address = mServiceLocator.getAddress("ContentStore", 2);

            IConfigurable iconfigurable = (IConfigurable) DSConnect.connect(address);
            ContentStorePropertyBeanXML bean = (ContentStorePropertyBeanXML) iconfigurable.getConfig( "123" );
            xmlString  = bean.getXML();
        } catch (Exception e) {
            mLogger.error("ApplyContentStore.run: failed to load the configuration because of this problem: "+e.getClass().getName()+" with this message: "+e.getMessage());
            e.printStackTrace();
            throw new RuntimeException("ApplyContentStore: cannot load config", e);
        }

        Document jdomDocument = null;
        try {
            // Parsing turns the stored text into a document so that JDOMUtil's outputter can write
            // it. Text that does not parse becomes a DSWebSystemException before any output is
            // written.
            jdomDocument = JDOMUtil.jdomParse( xmlString );
        } catch (IOException e) {
            throw new DSWebSystemException( e );
        } catch (JDOMException e) {
            throw new DSWebSystemException( e );
        }
        HttpServletResponse response = request.getHttpResponse();
        // The content type is set before the output stream is obtained.
        response.setContentType("application/xml");
        try {
            OutputStream out = response.getOutputStream();
            XMLOutputter jdomOutputter = JDOMUtil.jdomOutputter();
            jdomOutputter.output( jdomDocument, out );
            out.close();
        } catch (IOException e) {
            throw new DSWebSystemException( e );
        }
    }
}
