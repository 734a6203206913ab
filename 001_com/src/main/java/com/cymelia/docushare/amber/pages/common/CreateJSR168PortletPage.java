/*
 * Runs a form that turns a set of chosen server objects into a JSR 168 portlet WAR and stores it
 * as a Document in a chosen destination. process() reads the request, and each request performs at
 * most one action: sorting, filtering, showing all or favorites in the LinkChooser, adding or
 * removing selected objects, or validating and creating the portlet. The fields keep the chooser,
 * the selection and the form values from one call of process() to the next, and initParams()
 * resets all of them except the chooser. On create, createPortlet() copies three template files
 * and a generated portlet.xml into a WAR under the install's tmp directory, uploads it, gives
 * guest an ACL entry, deletes the temporary file and then redirects to the result page.
 * getPortletDescriptor() reads portletName, selectedObjectsArray and docushareServerAddress, so
 * these must be set before createPortlet() runs.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSAclEntry;
import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.DSServerID;
import com.cymelia.docushare.FileContentElement;
import com.cymelia.docushare.amber.util.MessageDB;
import com.cymelia.docushare.common.watcher.FtpWatcherUtil;
import com.cymelia.docushare.impl.util.DSURLInfo;
import com.cymelia.docushare.object.DSDocument;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSProperties;
import com.cymelia.docushare.util.DOMUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import jp.co.beltelio.docushare.amber.ConfigManager;
import jp.co.beltelio.docushare.amber.DSWebServlet;
import jp.co.beltelio.docushare.amber.LinkChooser;
import jp.co.beltelio.docushare.amber.config.DSConfig;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;

/**
 * This is the page that allows user to submit the portlet content
 * from this page. After successfully submitting the content a WAR
 * file is created which contains JSR168 portlet and is stored 
 * in docushare server at the specified destination which is 
 * chosen by the user.
 */
public abstract class CreateJSR168PortletPage extends AuthenticatedPage 
{

    /**
     * Validation flags. Only the create branch sets them, and process() clears them at the start
     * of every request, so the page reports only the errors from the current submission.
     */
    protected boolean portletDestinationError = false;
    protected boolean portletNameError = false;
    protected boolean selectedObjectsError = false;
    /**
     * Raw list of DSObject in the order the user added them. Duplicates are detected with
     * contains(), so the check depends on DSObject equality. The first entry becomes the default
     * selected handle in the descriptor.
     */
    protected ArrayList selectedObjectsArray = null;

    /**
     * Built on the first call of process() while null, and kept afterwards. initParams() does not
     * clear it.
     */
    protected LinkChooser mDataset = null;
    /**
     * Sort key for the chooser. Only the go_sort branch stores a new value here, and initParams()
     * sets it back to "title".
     */
    protected String mSortBy = "title";
    protected String portletDestinationHandle = null;
    /**
     * Holds "title (handle)" once a destination has been chosen. The create check treats an empty
     * value as "no destination", and it is also the location shown on the result page.
     */
    protected String portletDestinationDisplayName="";
    protected String portletName = null;

    /**
     * Base address written into the descriptor. After process() has run it always ends in "/".
     */
    protected String docushareServerAddress="";

    /**
     * Used both as the read-buffer size and as the chunk length when streaming files into the zip.
     */
    public static int BUFFER = 10240;

    @Override
    protected void process(HttpServletRequest aRequest,
                    HttpServletResponse aResponse) throws ServletException
    {
        try
        {
            portletDestinationError = false;
            portletNameError = false;
            selectedObjectsError = false;

            // Trimmed and given a trailing slash. For example, " base " becomes "base/". If the
            // lookup failed and returned "", the address becomes "/".
            docushareServerAddress = getDocushareServerAddress().trim();
            if (!docushareServerAddress.endsWith("/"))
            {
                docushareServerAddress = docushareServerAddress + "/";
            }

            // A missing or empty name is normalised to "", so the name check at create time sees
            // an empty string.
            portletName = aRequest.getParameter("portletName");
            if(portletName == null || portletName.length() <=0)
            {
                portletName = "";
            }	
            // Any request that carries a destination parameter re-reads that object's title. If
            // the handle cannot be loaded, the exception goes to the outer catch, and the rest of
            // the request, including any action, is skipped.
            String destHandleFromSelection = aRequest.getParameter("selected_dest");
            if (destHandleFromSelection != null && destHandleFromSelection.length() > 0) 
            {
                portletDestinationHandle = destHandleFromSelection;
                DSHandle destinationObjectHandle = new DSHandle(portletDestinationHandle);
                DSSelectSet destinationObjectSelectSet = new DSSelectSet( new String[] {"title"} );
                DSObject destinationObject = mDSSession.getObject(destinationObjectHandle, destinationObjectSelectSet);
                String portletDestinationName = destinationObject.getTitle();
                portletDestinationDisplayName = portletDestinationName+" ("+portletDestinationHandle+")";
            }

            // The first load fills the chooser with every possible item and then replaces that
            // list with the user's favorites. As a result, the initial view lists favorites sorted
            // by mSortBy.
            if(mDataset == null) 
            {
                mDataset = new LinkChooser(mDSSession, "containment,workspace", false, null);
                // LOGIC:
                // Initially, the dataset contains the full list of possibles
                // for all workspaces.
                mDataset.initAllPossibles(mDSSession, true, mSortBy);

                // Update the chooser's dataset with the user's favorites
                DSObject[] collections = mDataset.getFavorites(mDSSession);
                mDataset.initialize();
                mDataset.initAllPossibles(mDSSession, collections, mSortBy);
            }

            // The branches are tested in this order and only the first match runs. For example, a
            // request carrying both go_sort and create only sorts.
            if (mRequest.getParameter("go_sort") != null)
            {
                //go button is clicked
                //sort the current set
                mSortBy = mRequest.getParameter("sortBy");
                mDataset.sort(mDSSession, mSortBy);
            }
            else if (mRequest.getParameter("filter") != null)
            {
                //user entered filter string and clicked on "filter" button
                String collectionString = mRequest.getParameter("string_value1");
                // Replaces the chooser contents with the search result and sorts it by the
                // request's sortBy. mSortBy itself stays unchanged.
                DSObject[] collections = mDataset.searchCollectionsAndWorkspaces(mDSSession, collectionString);
                mDataset.initialize();
                mDataset.initAllPossibles(mDSSession, collections, mRequest.getParameter("sortBy"));
            }
            else if (mRequest.getParameter("showAll") != null)
            {
                //"Show All" radio button/link is clicked
                mDataset.initialize();
                mDataset.initAllPossibles(mDSSession, true, mRequest.getParameter("sortBy"));
            }
            else if (mRequest.getParameter("showFavorites") != null)
            {
                //"Show My Favorites" radio button/link is clicked
                DSObject[] collections = mDataset.getFavorites(mDSSession);
                mDataset.initialize();
                mDataset.initAllPossibles(mDSSession, collections, mRequest.getParameter("sortBy"));
            }					
            else if (mRequest.getParameter("DownArrowAdd") != null)
            {
                //user selected some document(s) from the list of "Available items"
                //and user clicked on "Down" arrow button. we need to add these
                //selected document handle in the selected document list
                String[] selected_objects_from_possible = mRequest.getParameterValues("possible_objects");
                // If no item was picked, getParameterValues returns null, so reading the length
                // throws. The outer catch only logs this, and the selection stays as it was.
                int selectedSize = selected_objects_from_possible.length;
                for(int curIndex=0; curIndex <selectedSize; curIndex++)
                {
                    String curSelectedHandle = selected_objects_from_possible[curIndex];
                    DSHandle curObjectHandle = new DSHandle(curSelectedHandle);
                    DSSelectSet curObjectSelectSet = new DSSelectSet( new String[] {"title","create_date"} );
                    // Each handle is fetched with its title and create_date. The title is used
                    // later to build the "handle(title)" list.
                    DSObject curObject = mDSSession.getObject(curObjectHandle,curObjectSelectSet);

                    if(selectedObjectsArray == null)
                    {
                        selectedObjectsArray = new ArrayList();
                    }
                    if(!(selectedObjectsArray.contains(curObject)))
                    {
                        selectedObjectsArray.add(curObject);
                    }				
                }
            }
            else if (mRequest.getParameter("UpArrowRemove") != null)
            {
                //user selected some object(s) from the list of "Selected Items"
                //and user clicked on "Up" arrow button. we need to remove these
                //selected object handle from the selected object list
                String[] selected_objects_from_selected = mRequest.getParameterValues("selected_objects");
                int selectedSize = selected_objects_from_selected.length;
                for(int curIndex=0; curIndex <selectedSize; curIndex++)
                {
                    String curSelectedHandle = selected_objects_from_selected[curIndex];
                    DSHandle curObjectHandle = new DSHandle(curSelectedHandle);
                    DSSelectSet curObjectSelectSet = new DSSelectSet( new String[] {"title","create_date"} );
                    DSObject curObject = mDSSession.getObject(curObjectHandle,curObjectSelectSet);

                    // Objects are looked up again by handle, so removal relies on the fetched
                    // object being equal to the stored one.
                    if(selectedObjectsArray != null)
                    {
                        if(selectedObjectsArray.contains(curObject))
                        {
                            selectedObjectsArray.remove(curObject);
                        }
                    }				
                }
            }
            else if (mRequest.getParameter("create") != null)
            {
                // Stays empty until a request has carried selected_dest, because initParams() sets
                // it to "".
                if(portletDestinationDisplayName == null || portletDestinationDisplayName.length() <=0)
                {
                    portletDestinationError = true;
                }

                if(portletName == null)
                {
                    portletNameError = true;
                }		
                else
                {
                    portletName = portletName.trim();
                    // Because of the trim, position 0 can never hold a space, so "> 0" catches any
                    // inner space. For example, "my portlet" finds a space at index 2 and is
                    // rejected.
                    if(portletName.length() <=0 || portletName.indexOf(" ") > 0 )
                    {
                        portletNameError = true;
                    }
                    // the name becomes part of the WAR file path
                    if(portletName.indexOf('/') >= 0 || portletName.indexOf('\\') >= 0)
                    {
                        // For example, "a/b" or "a\b" has a separator at index 1 and is rejected.
                        portletNameError = true;
                    }
                }

                if(selectedObjectsArray == null || selectedObjectsArray.size() <=0)
                {
                    selectedObjectsError = true;
                }

                // createPortlet() is only reached when all three checks pass. When it fails it logs
                // the error and throws, so the form is kept and no redirect is sent.
                if(!portletDestinationError && !portletNameError && !selectedObjectsError)
                {
                    // The values are copied before initParams() clears the fields, so the redirect
                    // still carries the created name and location.
                    createPortlet();
                    String tmpPortletName = portletName;
                    String tmpLocation = portletDestinationDisplayName ;
                    initParams();
                    // encode the values for the redirect URL
                    if (tmpLocation != null) {
                    	// The display name contains spaces and parentheses. For example, "Docs
                    	// (H-1)" is encoded as "Docs+%28H-1%29".
                    	tmpLocation = URLEncoder.encode(tmpLocation, "UTF-8");
                    }
                    tmpPortletName = URLEncoder.encode(tmpPortletName, "UTF-8");
                    mResponse.sendRedirect("createPortletResult.jsp?portletDestinationDisplayName="+tmpLocation+"&portletName="+tmpPortletName); 
                }
            }
            else if(!aRequest.getParameterMap().containsKey("selected_dest"))
            {
                // There was no UI command to trigger form processing,
                //and it's not a user requested sort or a user filter string
                //so might be first time login,loading,refreshing the same page
                //so initialised with all default values
                initParams();
            }
        }
        catch (Exception e)
        {
            // Only the message is logged, not the stack trace. The page is then rendered with
            // whatever the fields hold at this point.
            mLogger.error("CreateJSR168PortletPage:process() - "+e.getMessage());

        }

    }

    /**
     * Create JSR168 portlet
     *
     */	
    protected void createPortlet()
    {
        // For example, the name "news" gives <install>/tmp/news.war. The name has already been
        // checked for spaces and path separators.
        String warFileLocation = System.getProperty("com.cymelia.docushare.install") + File.separator +"tmp"+ File.separator +portletName + ".war";
        File warFile =new File(warFileLocation);
        try
        {
            // All three templates must exist in the jsr168portlet folder of the install. If any is
            // missing, FileInputStream throws and the catch below handles it.
            String templateFileHome = System.getProperty("com.cymelia.docushare.install") + File.separator + "jsr168portlet"; 
            String classFileLocation = templateFileHome+ File.separator +"LoadDocushareObject.class";
            FileInputStream classInputStream = new FileInputStream(classFileLocation);
            String editJspFileLocation= templateFileHome+ File.separator +"docushare_doEdit.jsp";
            FileInputStream editJspInputStream = new FileInputStream(editJspFileLocation);
            String viewJspFileLocation= templateFileHome+ File.separator +"docushare_doView.jsp";
            FileInputStream viewJspInputStream = new FileInputStream(viewJspFileLocation);

            // The WAR is written to disk first because the FileContentElement below is built from
            // a file path.
            createWarFile(warFile,classInputStream,editJspInputStream, viewJspInputStream);

            DSSelectSet portletContainerSelectSet = new DSSelectSet( new String[] {"title",  "author", "create_date"} );
            DSObject portletContainer = mDSSession.getObject(new DSHandle(portletDestinationHandle),portletContainerSelectSet);
            FileContentElement fce[] = { new FileContentElement(warFileLocation,false) };
            DSClass docClass = mDSSession.getDSClass("Document");
            DSClass verClass = mDSSession.getDSClass("Version");
            DSClass renClass = mDSSession.getDSClass("Rendition");
            DSProperties docProto = docClass.createPrototype();
            // Called before the titles are set, so the portlet name is applied after any preset
            // values.
            FtpWatcherUtil.presetDocProps( mDSSession, "Document", docProto );
            DSProperties verProto = verClass.createPrototype();
            DSProperties renProto =  renClass.createPrototype();
            docProto.setPropValue("title",portletName);
            verProto.setPropValue("title",portletName);
            renProto.setPropValue("title",portletName);
            String mimeType = "application/x-zip";
            // Creates the document, version and rendition from the three prototypes and links the
            // document into the destination with a containment link.
            DSHandle docHandle = mDSSession.createDocument(docProto,verProto,renProto,fce, mimeType, "containment", portletContainer, null,null);
            DSSelectSet docSelectSet = new DSSelectSet(new String[] {"title","create_date"});
            DSDocument warDocument =  (DSDocument)mDSSession.getObject(docHandle,docSelectSet);      
            // Replaces the document's ACL entries with a single entry for the guest user.
            warDocument.replaceAclEntries(new DSAclEntry[]{new DSAclEntry(DSUser.guest_handle, 8)}, true /*propagate*/, true /*systemRequest*/);                 
            warDocument.save();
            // The temporary WAR is deleted both here and in the catch, so tmp does not keep a file
            // after either outcome.
            warFile.delete();
        }
        catch (Exception e)
        {
            warFile.delete();
            mLogger.error("CreateJSR168PortletPage:createPortlet() - "+e.getMessage());
            // Rethrown so that process() skips the redirect. The catch in process() logs the
            // failure a second time.
            throw new RuntimeException(e);

        }
    }

    /**
     * Entry order: the two JSPs under jsp/, the generated descriptor under WEB-INF, and the class
     * under WEB-INF/classes at a path that matches the portlet-class named in the descriptor. Each
     * input stream is closed inside addFileToZip.
     */
    protected void createWarFile(File warFile, FileInputStream classInputStream, FileInputStream editJspInputStream, FileInputStream viewJspInputStream) throws Exception 
    {
        FileOutputStream outStream = new FileOutputStream(warFile);
        ZipOutputStream zipFile = new ZipOutputStream(outStream);
        addFileToZip(zipFile,"jsp/docushare_doEdit.jsp",editJspInputStream);
        addFileToZip(zipFile,"jsp/docushare_doView.jsp",viewJspInputStream);
        // The descriptor is built at this point, so it reflects the current values of the fields.
        addFileToZip(zipFile,"WEB-INF/portlet.xml",getPortletDescriptor());
        addFileToZip(zipFile,"WEB-INF/classes/com/cymelia/docushare/jsr168portlet/LoadDocushareObject.class",classInputStream);
        zipFile.close();
        outStream.close();		
    }

    /**
     * Joins the selected objects as "handle(title)" separated by commas. For example, two objects
     * give "h1(A),h2(B)". A null or empty list gives "". If an error occurs partway, the part
     * built so far is returned.
     */
    protected String getAllSelectedObjects()
    {
        StringBuffer selectedObjectBuffer  = new StringBuffer();
        try
        {
            if(selectedObjectsArray != null)
            {
                int selectedArraySize = selectedObjectsArray.size();
                for(int selectIndex = 0; selectIndex<selectedArraySize;selectIndex++ )
                {
                    if(selectIndex != 0)
                    {
                        selectedObjectBuffer.append(",");
                    }
                    DSObject curSelObject = (DSObject) selectedObjectsArray.get(selectIndex);
                    String curSelOjectHandle = curSelObject.getHandle().toString();
                    String curSelObjectTitle = curSelObject.getTitle();
                    String strToBeAppend = curSelOjectHandle+"("+ curSelObjectTitle+")";
                    selectedObjectBuffer.append(strToBeAppend);
                }
            }
        }
        catch (Exception e)
        {
            mLogger.error("CreateJSR168PortletPage:getAllSelectedObjects() - "+e.getMessage());
        }
        return selectedObjectBuffer.toString();
    }

    /**
     * Returns the handle of the first object added. It needs a non-empty list, which the create
     * check guarantees before createPortlet() runs.
     */
    protected String getSelectedObjectHandle()
    {
        DSObject curSelObject = (DSObject) selectedObjectsArray.get(0);
        return curSelObject.getHandle().toString();	
    }

    /**
     * Combines the URL prefix registered for the current server with the configured amber base. On
     * any failure it logs the error and returns "".
     */
    public String getDocushareServerAddress()
    {
        String serverAddress ="";
        try
        {
            DSServerID docServerId = mDSSession.getServer().getID();
            DSURLInfo urlInfo = DSWebServlet.getUrlInfo(docServerId);
            String prefixStr = urlInfo.getPrefix();
            DSConfig dsConfig = ConfigManager.getInstance().getDSConfig();
            String amberBase = dsConfig.getUrlAmberBase();
            serverAddress = prefixStr + amberBase;
        }
        catch (Exception e)
        {
            mLogger.error("CreateJSR168PortletPage:getDocushareServerAddress() - "+e.getMessage());
        }
        return serverAddress;
    }

    /**
     * Restores every form value to its default. mDataset is kept, so the chooser list survives a
     * reset but is not re-sorted.
     */
    protected void initParams()
    {
        portletDestinationError = false;
        portletNameError = false;
        selectedObjectsError = false;
        selectedObjectsArray = null;
        mSortBy = "title";
        portletDestinationHandle = null;
        portletDestinationDisplayName="";
        portletName = "";
    }

    /**
     * Streams the input into one zip entry in BUFFER-sized chunks until read returns -1. It closes
     * the input, then closes the entry so that the next putNextEntry starts a new one.
     */
    private void addFileToZip(ZipOutputStream zipFile, String objectEntry, InputStream inputStream) throws Exception
    {
        ZipEntry entry = new ZipEntry(objectEntry);
        zipFile.putNextEntry(entry);
        byte data[] = new byte[BUFFER];
        BufferedInputStream origin = new  BufferedInputStream( inputStream, BUFFER);
        int count;
        while ((count = origin.read(data, 0, BUFFER)) != -1)
        {
            zipFile.write(data, 0, count);
        }
        origin.close();				
        zipFile.closeEntry();
    }

    /**
     * Builds the portlet-app DOM and serialises it as indented UTF-8 into memory. The bytes are
     * returned as a stream so they can go through the same zip copy as the template files.
     */
    private InputStream getPortletDescriptor() throws Exception
    {
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        Document xmlDocument = DOMUtil.newDocument();
        Element portletAppElement = xmlDocument.createElement("portlet-app");
        portletAppElement.setAttribute("version", "1.0");
        // Namespace declarations are added as plain attributes so that they appear in the output
        // root element.
        portletAppElement.setAttribute("xmlns","http://java.sun.com/xml/ns/portlet/portlet-app_1_0.xsd");
        portletAppElement.setAttribute("xmlns:xsi","http://www.w3.org/2001/XMLSchema-instance");			

        xmlDocument.appendChild(portletAppElement);

        Element portletElement = addPortletElement(xmlDocument,portletAppElement,"portlet",null);

        // The portlet name is written as typed, after validation, and is also used for the WAR
        // file name and the document title.
        addPortletElement(xmlDocument,portletElement,"portlet-name",portletName);
        addPortletElement(xmlDocument,portletElement,"portlet-class","com.cymelia.docushare.jsr168portlet.LoadDocushareObject");

        Element supportElement = xmlDocument.createElement("supports");
        portletElement.appendChild(supportElement);

        addPortletElement(xmlDocument,supportElement,"mime-type","text/html");
        addPortletElement(xmlDocument,supportElement,"portlet-mode","view");		
        addPortletElement(xmlDocument,supportElement,"portlet-mode","edit");			


        Element infoElement = xmlDocument.createElement("portlet-info");
        portletElement.appendChild(infoElement);
        // Left as an empty element with no text.
        Element titleInfoElement = xmlDocument.createElement("title");
        infoElement.appendChild(titleInfoElement);


        Element preferencesElement = xmlDocument.createElement("portlet-preferences");
        portletElement.appendChild(preferencesElement);

        // These preferences give the deployed portlet the list of available objects, a default
        // object, the server address, a default height of 400, and labels resolved for the current
        // mLocale.
        addPreferenceElement(xmlDocument,preferencesElement,"availableDocushareObjects",getAllSelectedObjects());
        addPreferenceElement(xmlDocument,preferencesElement,"selectedDocushareObjectHandle",getSelectedObjectHandle());
        addPreferenceElement(xmlDocument,preferencesElement,"docushare_server_address",docushareServerAddress);
        addPreferenceElement(xmlDocument,preferencesElement,"docusharePortletHeight","400");
        addPreferenceElement(xmlDocument,preferencesElement,"docushare.server.address.label",MessageDB.get("docushare_server_address", mLocale));
        addPreferenceElement(xmlDocument,preferencesElement,"docushare.select.view.label",MessageDB.get("docushare_change_view", mLocale));
        addPreferenceElement(xmlDocument,preferencesElement,"docushare.submit.label",MessageDB.get("button.submit", mLocale));
        addPreferenceElement(xmlDocument,preferencesElement,"docushare.portlet.height.label",MessageDB.get("docushare_portlet_height", mLocale));
        addPreferenceElement(xmlDocument,preferencesElement,"docushare.portlet.height.error.label",MessageDB.get("docushare_portlet_height_error", mLocale));

        DOMSource domSource = new DOMSource(xmlDocument);

        TransformerFactory transFactory = TransformerFactory.newInstance();
        Transformer transformer = transFactory.newTransformer();
        transformer.setOutputProperty("method", "xml");
        transformer.setOutputProperty("encoding", "UTF-8");
        // A namespaced output key that, together with indent=yes, sets the indent width to four
        // spaces.
        transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
        transformer.setOutputProperty("indent", "yes");
        StreamResult sr = new StreamResult(outStream);
        transformer.transform(domSource, sr);


        ByteArrayInputStream xmlInputStream = new ByteArrayInputStream(outStream.toByteArray());
        outStream.close();
        return xmlInputStream;
    }

    /**
     * Each preference becomes a preference element holding a name element and a value element,
     * appended in call order.
     */
    private void addPreferenceElement(Document xmlDocument,Element preferencesElement, String preferenceName, String preferenceValue)
    {
        Element prefenceElement = xmlDocument.createElement("preference");
        preferencesElement.appendChild(prefenceElement);
        addPortletElement(xmlDocument,prefenceElement,"name",preferenceName);
        addPortletElement(xmlDocument,prefenceElement,"value",preferenceValue);
    }

    /**
     * A null text leaves the element empty. The element is returned so callers can nest further
     * children inside it.
     */
    private Element addPortletElement(Document xmlDocument,Element parentElement, String elementName, String elementText)
    {
        Element newElement = xmlDocument.createElement(elementName);
        if(elementText != null)
        {
            Text textNode = xmlDocument.createTextNode(elementText);
            newElement.appendChild(textNode);
        }
        parentElement.appendChild(newElement);

        return newElement;
    }

}
