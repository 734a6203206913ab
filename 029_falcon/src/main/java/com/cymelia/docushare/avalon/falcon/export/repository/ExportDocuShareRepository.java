/*
 * Exports content from the local repository to a remote repository over HTTP, and checks export
 * mappings against the schemas of both sides. Operations that talk to the server start by logging
 * in through getCookie, which returns the session cookie and stores the server version in
 * dsVersion; later requests send both back as headers, so getCookie has to run first in each flow.
 * setExportRepositoryBean installs the connection settings and at once fetches and converts the
 * remote schema, which the validate methods then query with XPath. Export paths read mapped
 * property values from the local store, convert dates and booleans, add constants and send a
 * multipart upload through createDocument; failures surface as WebUserException with a message key
 * and HTTP status.
 */
package com.cymelia.docushare.avalon.falcon.export.repository;

import com.google.common.collect.ImmutableMap;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportDocuShareRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportObjectBean;
import com.cymelia.docushare.avalon.falcon.export.bean.ExportRepositoryBean;
import com.cymelia.docushare.avalon.falcon.export.shadow.ShadowExportUtil;
import com.cymelia.docushare.avalon.falcon.export.util.ExportResult;
import com.cymelia.docushare.avalon.falcon.export.util.ExportUtil;
import com.cymelia.docushare.shadow.error.WebUserException;
import com.cymelia.docushare.util.JDOMUtil;

import java.io.File;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.NTCredentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.restlet.data.Status;

/**
 * Per-configuration state lives in the bean, the two schema documents and dsVersion; all of them
 * are replaced when a new bean is set or a new login happens.
 */
public class ExportDocuShareRepository implements ExportRepository {
  private ShadowExportUtil shadowExportUtil;
  
  /**
   * Login body for getCookie; String.format fills the three placeholders in order with user name,
   * password and domain, and the CDATA sections let those values hold markup characters without
   * escaping (a value containing "]]>" would still end the section).
   */
  private final String XML_LOGIN_POST =
    "<authorization>" +
    "<username><![CDATA[%s]]></username>" +
    "<password><![CDATA[%s]]></password>" +
    "<domain><![CDATA[%s]]></domain>" +
    "</authorization>";

  /**
   * Query passed to shadowExportUtil.getPropertyDocument with an object handle for %s;
   * exportVersion uses it and then reads the class type and mapped values from the result.
   */
  private final String PROPERTIES_TITLE_FORMAT = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.Displayable/title/query";
  /**
   * Same kind of query as the title one, used by createDocument to read the object's stored file
   * name for the upload part.
   */
  private final String PROPERTIES_FILENAME_FORMAT = "/elf/search?usePrefixes=false;query=/object/%s/falcon/properties/com.cymelia.xcm.elf.ContentBearing/filename/query";
  /**
   * Unlike the other URL templates this one has no leading slash; generateURL adds it. The first
   * %s is the parent handle, the second the destination class name.
   */
  private final String URL_UPLOAD = "dscgi/ds.py/APPLYUPLOAD/%s/%s";

  /**
   * Sent as a POST with an XML body rather than as a PROPFIND method; validateDestinationObject,
   * checkServerReadOnly and getSchema all use it, the last two with "Server" as the handle.
   */
  private final String URL_PROPFIND = "/dscgi/ds.py/PROPFIND/%s";
  /**
   * Set only through setExportRepositoryBean; nearly every method dereferences it, so it must be
   * set before any export or validation call.
   */
  ExportDocuShareRepositoryBean exportDocuShareRepositoryBean;
  private final String URL_LOGIN = "/dscgi/ds.py/LOGIN";
  private final String URL_DELETE = "/dscgi/ds.py/DELETE/%s";
  private final String URL_PROPPATCH = "/dscgi/ds.py/PROPPATCH/%s";

  /**
   * Set by each successful getCookie call, trimmed to at most three dot-separated parts, and sent
   * as a header by validateDestinationObject and postXML; before the first login it is null.
   */
  private String dsVersion;
  
  /**
   * Normalized schema built by convertSchema; null when the schema fetch failed, which
   * validateDestinationObjectClassType treats as "not supported". The DOCUSHARE_SCHEMA_* paths
   * below address this normalized layout, not the raw server reply.
   */
  Document docushareSchema;
  Document falconSchema;

  /**
   * Path of the view link returned to callers after an upload; generateReturnURL fills in the new
   * object's handle.
   */
  private final String URL_VIEW_DOC = "dsweb/Services/%s";

  /**
   * The four paths below are relative to the normalized schema document, whose root element is
   * "schema"; class names come from the mapping, and "File" has already been renamed "Document"
   * there.
   */
  private final String DOCUSHARE_SCHEMA_CLASS_BASECLASS_PATH = "schema/classes/class[@name='%s']/base_class";
  private final String DOCUSHARE_SCHEMA_CLASS_PROP_PATH = "schema/classes/class[@name='%s']/props/prop[name='%s']";
  private final String DOCUSHARE_SCHEMA_CLASS_PROP_TYPE_PATH = "schema/classes/class[@name='%s']/props/prop[name='%s']/dataType";
  private final String DOCUSHARE_SCHEMA_CLASS_REQUIRED_PROP_NAME_PATH = "schema/classes/class[@name='%s']/props/prop[required='true']/name";

  /**
   * The paths below query the local class and class-type schemas; each property is looked up under
   * a mixin first and under a class second, in that order.
   */
  private final String FALCON_CLASSTYPES_PATH = "class/classType[@name='%s']";
  private final String FALCON_MIXIN_PROPERTY_ELEMENT_PATH = "classes/mixin[@name='%s']/property[@name='%s']";
  private final String FALCON_CLASS_PROPERTY_ELEMENT_PATH = "classes/class[@name='%s']/property[@name='%s']";
  private final String FALCON_MIXIN_PROPERTY_ELEMENT_DSTYPE_PATH = "classes/mixin[@name='%s']/property[@name='%s']/type/@dstype";
  private final String FALCON_CLASS_PROPERTY_ELEMENT_DSTYPE_PATH = "classes/class[@name='%s']/property[@name='%s']/type/@dstype";

  private static final Logger logger = Logger.getLogger ("com.cymelia.docushare.shadow");
  
  /**
   * The helper supplies all access to the local repository: content paths, property documents,
   * local schemas and the class and type lookup tables.
   */
  public ExportDocuShareRepository(ShadowExportUtil shadowExportUtil) {
    this.shadowExportUtil = shadowExportUtil;
  }

  public ExportDocuShareRepositoryBean getExportDocuShareRepositoryBean() {
    return exportDocuShareRepositoryBean;
  }

  /**
   * Order matters: the bean is stored first because getSchema builds its URLs and logs in from it,
   * so this setter performs a login and a schema request over the network. A failed fetch leaves
   * docushareSchema null instead of throwing, but a failed login inside getSchema does throw.
   */
  @Override
  public void setExportRepositoryBean(ExportRepositoryBean exportRepositoryBean) {
    this.exportDocuShareRepositoryBean = (ExportDocuShareRepositoryBean)exportRepositoryBean;
    this.docushareSchema = getSchema();
    this.falconSchema = shadowExportUtil.getFalconSchema();
  }

  @Override
  public ExportRepositoryBean getExportRepositoryBean() {
    return exportDocuShareRepositoryBean;
  }

  @Override
  public ExportResult export(String objectHandle) {
    // The mapping for the object's class type decides the destination class, the destination
    // collection, which source properties to read and which constants to add.
    ExportResult exportResult = new ExportResult();
    logger.debug ("ExportDocuShareRepository.export exportDocuShareRepositoryBean --> " + this.exportDocuShareRepositoryBean); 
    logger.debug ("ExportDocuShareRepository.export Exporting object with handle " + objectHandle);
    // The content file is resolved before the mapping check, so an unmapped class type still costs
    // this lookup.
    Path localFilePath = shadowExportUtil.getContentPathFromHandle(objectHandle);
    logger.debug ("Export.doPost: local file path --> " + localFilePath);
    File localFile = new File(localFilePath.toString());
    String sourceClassType = shadowExportUtil.getClassTypeFromHandle(objectHandle);
    
    ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
    if (null == exportObjectBean) {
     throw new WebUserException ("falcon/export", "messages.xml",
        "error_class_type_not_mapped", 
        ImmutableMap.of("classType", sourceClassType),
          Status.CLIENT_ERROR_BAD_REQUEST); 
    }
    
    // Only the source property names used as mapping values are requested; the set also drops
    // duplicates when several destination properties map to the same source property.
    Document docProps = shadowExportUtil.getPropertiesDocument(objectHandle, new HashSet<>(exportObjectBean.getPropMappings().values()));

    HashMap<String, ArrayList<String>> propNameValueMap = getMappedProps (docProps, exportObjectBean.getPropMappings());

    // Constants are added after mapped values, so a constant replaces a mapped value stored under
    // the same destination property name.
    addPropertyConstants(propNameValueMap, exportObjectBean.getPropConstants());

    String exportPath = exportObjectBean.getExportDestinationPath();
    // exportDocument logs in again, checks that exportPath names an existing collection and
    // returns only on 201; other outcomes reach the caller as WebUserException.
    exportResult = exportDocument(localFile, exportObjectBean.getDestinationObjectClassType(), 
                                  propNameValueMap, exportPath, objectHandle);
     
    return exportResult;
  }
  
  
  public ExportResult delete (String docushareObjHandle) throws Exception {
    // Only objects whose class has base class "Document" in the normalized schema may be deleted;
    // convertSchema maps the server's "File" base class to that name.
    ArrayList <String> supportedBaseClassTypes = new ArrayList <String> ();
    supportedBaseClassTypes.add("Document");
    
    ExportResult exportResult = new ExportResult();
    logger.debug ("ExportDocuShareRepository.delete exportDocuShareRepositoryBean --> " + this.exportDocuShareRepositoryBean); 
    String cookie = getCookie();
    
    logger.debug ("ExportDocuShareRepository.delete cookie --> " + (cookie != null ? "obtained" : "null")); 
    
    // Returns true or throws, so a missing or forbidden object stops the delete here with its own
    // message.
    this.validateDestinationObject (cookie, docushareObjHandle, false);

    boolean isSupportedClassType = validateDestinationObjectClassType (docushareObjHandle, supportedBaseClassTypes);
    if (!isSupportedClassType) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_delete_destination_object_type_not_supported", 
        ImmutableMap.of("docushareObjHandle", docushareObjHandle,
                        "supportedBaseClassTypes", supportedBaseClassTypes.toString()),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }
    
    String deleteURL = generateURL( String.format(URL_DELETE, docushareObjHandle) );
    logger.debug ("ExportDocuShareRepository.delete postURL --> " + deleteURL); 
        
    // Create a DELETE request 
    HttpDelete delete = new HttpDelete (deleteURL);
    // The raw Set-Cookie value from login is sent back unchanged as the Cookie header.
    delete.addHeader ("Cookie", cookie);
    delete.addHeader ("User-Agent", "DsAxess/4.0");
    
    // false means no 20-second timeouts; only the login request in getCookie sets them.
    HttpClient client = getHttpClient(false);

    logger.debug ("ExportDocuShareRepository.delete: calling execute method...");

    HttpResponse response = client.execute(delete, getHttpContext());
    HttpClientUtils.closeQuietly(client);
    
    int status = response.getStatusLine().getStatusCode();
    logger.debug ("ExportDocuShareRepository.delete: status: " + status);          
    // The server answers a successful delete with 204 No Content, which is reported to the caller
    // as 200 with a short message document.
    if (status == 204) {
      exportResult.setStatus(200);
      exportResult.setResponseDoc (
          new Document (
              new Element("response").addContent(
                  new Element("message").addContent("Delete successful"))));
      return exportResult;
    } else if (status == 401) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_delete_unauthorized", 
          ImmutableMap.of(
              "userName", exportDocuShareRepositoryBean.getDocuShareUserName(), 
              "docushareObjHandle", docushareObjHandle),
        Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    // Any status other than 204 or 401 ends here as an internal server error for the caller.
    throw new WebUserException("falcon/export", "messages.xml",
      "error_delete_unknown", 
        ImmutableMap.of("docushareObjHandle", docushareObjHandle),
      Status.SERVER_ERROR_INTERNAL);

  }


  public ExportResult exportVersion (String falconObjectHandle, String docushareObjHandle) {
    // Versions may be added only to objects whose base class is "Document" in the normalized
    // schema.
    ArrayList <String> supportedBaseClassTypes = new ArrayList <String> ();
    supportedBaseClassTypes.add("Document");

    
    logger.debug ("ExportDocuShareRepository.exportVersion: exportDocuShareRepositoryBean --> " + this.exportDocuShareRepositoryBean); 

    Path localFilePath = null;
    localFilePath = shadowExportUtil.getContentPathFromHandle(falconObjectHandle);
    logger.debug ("ExportDocuShareRepository.exportVersion: local file path --> " + localFilePath); 
    
    // This login also refreshes dsVersion, which the validation request below sends as a header.
    String cookie = getCookie(); 
    logger.debug ("ExportDocuShareRepository.exportVersion: cookie --> " + (cookie != null ? "obtained" : "null")); 
    
    // Validate destination object
    this.validateDestinationObject (cookie, docushareObjHandle, false);
    
    // Validate class type of destination object
    boolean isSupportedClassType = validateDestinationObjectClassType (docushareObjHandle, supportedBaseClassTypes);
    if (!isSupportedClassType) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_addVersion_destination_object_type_not_supported", 
        ImmutableMap.of("docushareObjHandle", docushareObjHandle,
                        "supportedBaseClassTypes", supportedBaseClassTypes.toString()),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }

    // The title query document serves two roles here: getClassType reads the source class type
    // from it and getMappedProps reads the mapped values from it.
    Document docProps = shadowExportUtil.getPropertyDocument(falconObjectHandle, 
        this.PROPERTIES_TITLE_FORMAT);

    ExportResult exportResult = new ExportResult();
    
    // May be null when neither class-type element exists; the mapping lookup then finds nothing,
    // unless the bean maps a null key, and the user gets "class type not mapped".
    String sourceClassType = getClassType (docProps);
    logger.debug ("ExportDocuShareRepository.exportVersion: exportDocuShareRepositoryBean --> " + this.exportDocuShareRepositoryBean); 
    logger.debug ("ExportDocuShareRepository.exportVersion: version to export --> " + localFilePath + " to docushare obj " + docushareObjHandle); 
    File localFile = new File(localFilePath.toString());
    
    ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
    if (null == exportObjectBean) {
     throw new WebUserException ("falcon/export", "messages.xml",
        "error_class_type_not_mapped", 
        ImmutableMap.of("classType", sourceClassType),
          Status.CLIENT_ERROR_BAD_REQUEST); 
    }
    HashMap<String, ArrayList<String>> mappedProps = getMappedProps(docProps, exportObjectBean.getPropMappings());
    addPropertyConstants(mappedProps, exportObjectBean.getPropConstants());

    // Export
    exportResult = createDocument (localFile, "Version", mappedProps, docushareObjHandle, cookie, falconObjectHandle);

    // Both 200 and 201 are reported as 201 so callers see one success code for adding a version.
    if (exportResult.getStatus() == 201 || exportResult.getStatus() == 200) {
      // A version upload may answer 200; report it as created.
      exportResult.setStatus(201);
      return exportResult;
    } else if (exportResult.getStatus() == 401) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_addVersion_unauthorized", 
          ImmutableMap.of(
              "userName", exportDocuShareRepositoryBean.getDocuShareUserName(), 
              "docushareObjHandle", docushareObjHandle),
        Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    // Also reached when createDocument caught an exception, since the result then has whatever
    // status it held before the failure.
    throw new WebUserException("falcon/export", "messages.xml",
      "error_addVersion_unknown", 
        ImmutableMap.of("docushareObjHandle", docushareObjHandle),
      Status.SERVER_ERROR_INTERNAL);

  }
  
  public void updateDestinationVersionOrRenditionTitle (String versionOrRenditionHandle, String title) {
    logger.debug ("ExportDocuShareRepository.updateDestinationVersionOrRenditionTitle: Updating " + versionOrRenditionHandle + " with title " + title); 
    // Logs in again so the PROPPATCH carries a fresh cookie and dsVersion; the response body is
    // only logged, so a failed title update does not stop the export that triggered it.
    String cookie = getCookie();
    String setURL = generateURL( String.format(URL_PROPPATCH, versionOrRenditionHandle) );
    // The title is escaped because it is written as element text into this XML body; without it a
    // "<" or "&" in a title would make the request malformed.
    String setPreferredVerPostXML = "<propertyupdate><set><prop><title>" + escapeXml(title) + "</title></prop></set></propertyupdate>";
    String respBody = postXML (setURL, setPreferredVerPostXML, cookie);
    logger.debug ("ExportDocuShareRepository.updateDestinationVersionOrRenditionTitle: response " + respBody); 
  }
  
  // Escapes XML markup characters so text can be placed inside an element
  private static String escapeXml (String text) {
    // Null passes through, and String concatenation then writes the word "null" as the title.
    if (text == null) {
      return null;
    }
    // "&" is replaced first so the entities produced by the later replacements are not escaped
    // again; "a<b&c" becomes "a&lt;b&amp;c". Quotes are left as they are because the text is only
    // used as element content.
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public ExportResult exportDocument (File localFile, String destinationClass, Map<String, ArrayList<String>> properties,
                                         String exportPath, String falconObjectHandle) {
    // A fresh login per export; the cookie is used both for the collection check and for the
    // upload.
    String cookie = getCookie();
    
    // validateDestinationObject returns true or throws, so parentHandle is always exportPath by
    // the time the null test runs.
    String parentHandle = validateDestinationObject(cookie, exportPath, true) ? exportPath : null;
    if(parentHandle != null) {
    } else {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_destination_object_does_not_exist", 
        ImmutableMap.of("docushareObjHandle", exportPath),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }               
    // For ordinary destination classes only 201 counts as success inside createDocument, so only
    // then does the response document hold the new handle and URL.
    ExportResult exportResult = createDocument (localFile, destinationClass, properties, parentHandle, cookie, falconObjectHandle);
    if (exportResult.getStatus() == 201) {
      return exportResult;
    } else if (exportResult.getStatus() == 401) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_addDocument_unauthorized", 
          ImmutableMap.of(
              "userName", exportDocuShareRepositoryBean.getDocuShareUserName(), 
              "parentCollection", parentHandle),
        Status.CLIENT_ERROR_UNAUTHORIZED);
    }

    // Covers every status besides 201 and 401, including the result of an exception caught inside
    // createDocument.
    throw new WebUserException("falcon/export", "messages.xml",
      "error_addDocument_unknown", 
        ImmutableMap.of("parentCollection", parentHandle),
      Status.SERVER_ERROR_INTERNAL);
  }

  
  public boolean validateDestinationObjectClassType(String objHandle, ArrayList <String> supportedClassTypes) {
    // A null schema means the fetch or conversion failed in setExportRepositoryBean; the object is
    // then treated as unsupported rather than failing with an exception.
    if (this.docushareSchema == null) {
      logger.debug("ExportDocuShareRepository.validateDestinationObjectClassType schema is null");
      return false;
    }
    // Handles are read as "Class-id"; for "Document-12" the class is "Document". A handle with no
    // "-" uses the whole string as the class name.
    String objClassType = objHandle.split("-")[0];
    logger.debug("ExportDocuShareRepository.validateDestinationObjectClassType objClassType " + objClassType);
    
    // The class name is concatenated into the XPath without escaping, so a quote in the handle
    // would change the query.
    Element dsDestinationClassElement = JDOMUtil.selectElement(this.docushareSchema, "/schema/classes/class[@name='" + objClassType + "']");
    if (dsDestinationClassElement != null) {
      // The base class text comes from the normalized schema, where "File" has already become
      // "Document"; getChildText returns null for a class with no base_class child, which
      // contains() then rejects.
      String destinationObjectBaseClassType = dsDestinationClassElement.getChildText("base_class");
      logger.debug("ExportDocuShareRepository.validateDestinationObjectClassType destinationObjectBaseClassType " + destinationObjectBaseClassType + " supportedClassTypes " + supportedClassTypes);
      if (supportedClassTypes.contains(destinationObjectBaseClassType)) {
        return true;
      }
      return false;
    } else {
      logger.debug("ExportDocuShareRepository.validateDestinationObjectClassType objClassType " + objClassType + " does not exist in destination schema");
      return false;
    }
    
  }

  /**
   * Returns true or throws: every path that does not return true ends in a WebUserException, so
   * callers never get false from this method.
   */
  public boolean validateDestinationObject (String cookie, String handle, boolean isCollection) {
    try { 
      if ( (handle == null) || (handle.isEmpty()) ) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_path_empty", Status.CLIENT_ERROR_BAD_REQUEST);
      }
      // The handle is put into the URL path as given, without URL encoding.
      String getURL = generateURL (String.format(URL_PROPFIND, handle));
      HttpPost xmlPost = new HttpPost (getURL);
      xmlPost.addHeader ("User-Agent", "DsAxess/4.0");
      xmlPost.addHeader ("Cookie", cookie);
      xmlPost.addHeader ("DocuShare-Version", dsVersion);
      // For collections the class scope header and the iscollection body restrict the lookup to
      // collections; a non-collection then comes back in the 207 reply with a "Not Found" property
      // status.
      if (isCollection) {
        xmlPost.addHeader ("DS-Class-Scope", "Collection;"); 
      }
      // Depth 0 asks about the object itself and not its children.
      xmlPost.addHeader ("Depth", "0");
      if (isCollection) {
        String postXML = "<propfind><prop><iscollection/></prop></propfind>";
        xmlPost.setEntity (new StringEntity (postXML, ContentType.TEXT_XML));
      }
      HttpClient client = getHttpClient(false);
      HttpResponse response = client.execute(xmlPost, getHttpContext());
      int status = response.getStatusLine().getStatusCode();
      String responseBody = EntityUtils.toString (response.getEntity(), Charset.forName("UTF-8"));
      HttpClientUtils.closeQuietly(client);
      
      // 207 Multi-Status is the normal reply; only the first propstat status is checked, and any
      // status text without "Not Found" counts as success.
      if (status == 207) {
        Document doc = JDOMUtil.jdomParse(responseBody);
        Element eStatus =
            JDOMUtil.selectElement(doc,"*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']/*[local-name()='status']");
        if (null != eStatus && eStatus.getText().indexOf("Not Found") < 0) {
          return true;
        } else {
          logger.debug ("ExportDocuShareRepository.validateDestinationParent: " + 
                        handle + " exists but it is not a collection");
        }
      } else if (status == 404) {
        logger.debug ("ExportDocuShareRepository.validateDestinationParent: " + 
            handle + " cannot be found from " + this.exportDocuShareRepositoryBean.getHost());
        throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_object_does_not_exist", 
          ImmutableMap.of("docushareObjHandle", handle),
          Status.CLIENT_ERROR_BAD_REQUEST);
      } else if (status == 403) {
        logger.debug ("ExportDocuShareRepository.validateDestinationParent: " + 
                      handle + " exists at " + this.exportDocuShareRepositoryBean.getHost() + 
                      ", but is out of the persmission scope of user " +
                      this.exportDocuShareRepositoryBean.getDocuShareUserName());
        throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_object_no_permission", 
          ImmutableMap.of("docushareObjHandle", handle),
          Status.CLIENT_ERROR_FORBIDDEN);
      } else {
        logger.debug ("ExportDocuShareRepository.validateDestinationParent: unknown status " + status);
        logger.debug ("ExportDocuShareRepository.validateDestinationParent: responseBody " + responseBody);
      }
    } catch (Exception e) {
      logger.error (e);
      if (e instanceof WebUserException) {
        throw (WebUserException)e;
      }
    }
    throw new WebUserException("falcon/export", "messages.xml",
      "error_destination_object_does_not_exist", 
      ImmutableMap.of("docushareObjHandle", handle),
      Status.CLIENT_ERROR_BAD_REQUEST);
  }

  
  /**
   * Looks up the mapping's destination path and checks it on the server; a class type without a
   * mapping makes getExportDestinationPath fail on null.
   */
  public boolean validateDestinationObject (String sourceClassType, boolean isCollection) {
    String cookie = getCookie();
    ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
    String exportPath = exportObjectBean.getExportDestinationPath();
    return this.validateDestinationObject (cookie, exportPath, isCollection);
  }
  
  /**
   * Validates every mapping in the bean in order and stops at the first that returns false; most
   * failures come as WebUserException from the checks called below.
   */
  public boolean validateObjectMappings (boolean checkDestinationObject, 
                                         boolean checkObjectMappingTypes, 
                                         boolean checkUniqueness,
                                         boolean checkPropertyMappings) {
    for (ExportObjectBean objectBean : this.exportDocuShareRepositoryBean.getExportObjects()) {
      boolean result = this.validateObjectMapping (objectBean.getSourceObjectClassType(), 
                                                   checkDestinationObject, 
                                                   checkObjectMappingTypes,
                                                   checkUniqueness,
                                                   checkPropertyMappings);
      if (!result) {
        logger.debug ("ExportDocuShareRepository.validateObjectMappings: validation failed for object mapping of source class type " + 
                      objectBean.getSourceObjectClassType());
        return false;
      }
    }
    return true;
  }
  
  public boolean validateObjectMapping (String sourceClassType, 
                                        boolean checkDestinationObject, 
                                        boolean checkObjectMappingTypes, 
                                        boolean checkUniqueness,
                                        boolean checkPropertyMappings) {
    // Stays true unless a check enabled by a flag returns false; each later check runs only while
    // result is still true.
    boolean result = true;
    
    if (sourceClassType == null || sourceClassType.isEmpty()) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_sourceClassType_empty", 
        Status.CLIENT_ERROR_BAD_REQUEST);
    } else {
      // sourceClassType not empty

      ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
      // A missing mapping for sourceClassType makes this call fail on null before the empty
      // destination check.
      String destinationObjectClassType = exportObjectBean.getDestinationObjectClassType();
      if ( destinationObjectClassType == null || destinationObjectClassType.isEmpty()) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_destinationClassType_empty",
          Status.CLIENT_ERROR_BAD_REQUEST);
      }
      
      // Checked as a collection because the mapping's destination path is where new documents are
      // uploaded.
      if (checkDestinationObject) {
        result = this.validateDestinationObject (sourceClassType, true);
      }
      
      if (result && checkObjectMappingTypes) {
        result = this.validateObjectMappingTypes (sourceClassType, checkUniqueness);
      }
      
      if (result && checkPropertyMappings) {
        result = this.validatePropertyMappings (sourceClassType);
      }
      
      return result;
    }
    
  }
  
  public boolean validateObjectMappingTypes (String sourceClassType, boolean checkUniqueness)  {
    logger.debug("ExportDocuShareRepository.validateObjectMappingTypes: start sourceClassType " + sourceClassType + ", checkUniqueness " + checkUniqueness);
    // Uniqueness means exactly one mapping uses this source class type, compared without case; see
    // isSourceClassTypeUnique.
    if (checkUniqueness) {
      boolean isSourceClassTypeUnique = this.isSourceClassTypeUnique(sourceClassType);
      if (!isSourceClassTypeUnique) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_class_type_already_mapped", 
          ImmutableMap.of("classType", sourceClassType),
            Status.CLIENT_ERROR_BAD_REQUEST); 
      }
    }
    
    ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
    String destinationObjectClassType = exportObjectBean.getDestinationObjectClassType();
    
    // Reads the destination class's base class from the normalized schema, for example "Document"
    // for a class derived from "File"; yields null when the class is missing or the schema is
    // null.
    String destinationObjectBaseClassType = JDOMUtil.ref(this.docushareSchema,
                                                         String.format(DOCUSHARE_SCHEMA_CLASS_BASECLASS_PATH, 
                                                                       destinationObjectClassType), null);

    // Map the destination base class, read from the DocuShare schema, to a Falcon class
    Map<String, String> supportedBaseTypeMapping = shadowExportUtil.getDStoFalconClassMappings();
    // A null base class or one without an entry in the lookup table yields null here and is
    // reported as an unsupported source class.
    String sourceBaseClassMapped = supportedBaseTypeMapping.get(destinationObjectBaseClassType);
    if (sourceBaseClassMapped == null) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_falcon_source_class_not_supported", 
        ImmutableMap.of("sourceFalconClass", sourceClassType),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }   
    
    // The class-types document for the mapped local class lists the class types allowed for it;
    // the source class type must appear there by name for the mapping to be valid.
    Document classTypesDoc = shadowExportUtil.getClassTypesDocFromClass(sourceBaseClassMapped);
    // A classTypes element with attribute name="sourceClassType" and classType  
    // sub elements should be found from this Doc.
    if (JDOMUtil.selectElement(classTypesDoc, 
                               String.format(FALCON_CLASSTYPES_PATH, sourceClassType)) != null) {

      logger.debug("ExportDocuShareRepository.validateObjectMappingTypes success");
      return true;
    }
    
    // Reaching this point means the source class type does not belong to the local class that
    // matches the destination base class.
    throw new WebUserException("falcon/export", "messages.xml",
      "error_docushare_destination_object_base_class_not_supported", 
      ImmutableMap.of("destinationClass", destinationObjectClassType, "sourceClassType", sourceClassType),
      Status.CLIENT_ERROR_BAD_REQUEST);        
  }
  
  
  public boolean validatePropertyMappings (String sourceClassType) {
    logger.debug("ExportDocuShareRepository.validatePropertyMappings: start sourceClassType" + sourceClassType);
    ExportObjectBean exportObjectBean = this.exportDocuShareRepositoryBean.getExportObjectFromClassType(sourceClassType);
    String destinationObjectClassType = exportObjectBean.getDestinationObjectClassType();
    // Same base class lookup as in validateObjectMappingTypes; this method does not check for a
    // null result, so it relies on that validation having run first or on the mapping being valid.
    String destinationObjectBaseClassType = JDOMUtil.ref(this.docushareSchema,
                                                         String.format(DOCUSHARE_SCHEMA_CLASS_BASECLASS_PATH, 
                                                                       destinationObjectClassType), null);

    // sourceBaseClassTypeMapped is the Falcon class mapped from the DocuShare base class
    Map<String, String> supportedBaseTypeMapping = shadowExportUtil.getDStoFalconClassMappings();
    String sourceBaseClassTypeMapped = supportedBaseTypeMapping.get(destinationObjectBaseClassType);
    // Schema of the source class type under its local base class; validatePropertyMapping resolves
    // each mapped source property against it.
    Document falconClassSchema = shadowExportUtil.getClassTypeSchema(sourceBaseClassTypeMapped, sourceClassType);
    HashMap<String, String> propMappings = exportObjectBean.getPropMappings();
    
    // check if required properties are mapped
    List<Element> requiredPropList = JDOMUtil.selectElements(this.docushareSchema,
                                                             String.format(DOCUSHARE_SCHEMA_CLASS_REQUIRED_PROP_NAME_PATH, 
                                                                           destinationObjectClassType));
    // A required destination property passes when it is mapped, listed as ignored, or set by a
    // constant; only the first missing one is reported.
    List<String> igonredDSPropList = shadowExportUtil.getigonredDSPropList ();
    for (Element requiredProp : requiredPropList) {
      if ((requiredProp.getText() != null) && 
          !propMappings.keySet().contains(requiredProp.getText()) && 
          !igonredDSPropList.contains(requiredProp.getText()) &&
          !exportObjectBean.getPropConstants().keySet().contains(requiredProp.getText())) {
            throw new WebUserException("falcon/export", "messages.xml",
              "error_required_property_not_mapped", 
              ImmutableMap.of("reqiuredPropName", requiredProp.getText(), "docushareClassName", destinationObjectClassType),
              Status.CLIENT_ERROR_BAD_REQUEST);            
      }
    }

    
    // iterate over mappings
    String docusharePropName;
    String falconPropName;
    // Each mapping runs through validatePropertyMapping, which throws on the first problem, so
    // this loop ends either with all mappings valid or with an exception.
    for (String destMappedProp : propMappings.keySet()) {
      docusharePropName = destMappedProp;
      logger.debug ("ExportDocuShareRepository.validatePropertyMappings: validating docusharePropName " + docusharePropName);
      falconPropName = propMappings.get(destMappedProp);
      this.validatePropertyMapping(sourceClassType, destinationObjectClassType, falconClassSchema, docusharePropName, falconPropName);
    }
      
    // Constants are only checked for existence in the destination class; unlike mapped properties,
    // their read-only flag and type are not checked.
    for (String propName : exportObjectBean.getPropConstants().keySet()) {
      docusharePropName = propName;
      logger.debug ("ExportDocuShareRepository.validatePropertyMappings: validating prop constant docusharePropName " + docusharePropName);
      Element docuSharePropElement = 
        JDOMUtil.selectElement(this.docushareSchema, String.format(DOCUSHARE_SCHEMA_CLASS_PROP_PATH, destinationObjectClassType, docusharePropName));

      if (docuSharePropElement == null) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_property_not_exist_in_docushare_class", 
          ImmutableMap.of("docusharePropName", docusharePropName, "docushareClassName", destinationObjectClassType),
          Status.CLIENT_ERROR_BAD_REQUEST);
      }
    }
      
    logger.debug("ExportDocuShareRepository.validatePropertyMappings success");
    return true;
  }
  
  public void validatePropertyMapping (String sourceClassType, 
                                       String destinationObjectClassType, 
                                       Document falconClassSchema, 
                                       String docusharePropName,
                                       String falconPropName) {

    // go to DocuShare class schema
    Element docuSharePropElement = 
      JDOMUtil.selectElement(this.docushareSchema, String.format(DOCUSHARE_SCHEMA_CLASS_PROP_PATH, destinationObjectClassType, docusharePropName));
    if (docuSharePropElement == null) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_property_not_exist_in_docushare_class", 
        ImmutableMap.of("docusharePropName", docusharePropName, "docushareClassName", destinationObjectClassType),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }
    
    // convertSchema adds an empty read_only element only for read-only properties, so its presence
    // alone marks the property as not writable.
    Element docuSharePropReadOnlyElement = JDOMUtil.selectElement(docuSharePropElement, "read_only");
    if (docuSharePropReadOnlyElement != null) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_can_not_map_read_only_docushare_property", 
        ImmutableMap.of("docusharePropName", docusharePropName, "docushareClassName", destinationObjectClassType),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }    
    
    String docuSharePropDataType = JDOMUtil.ref(this.docushareSchema,
                                                String.format(DOCUSHARE_SCHEMA_CLASS_PROP_TYPE_PATH, 
                                                              destinationObjectClassType, docusharePropName), null);
    // Source property names must look like "Mixin/prop"; for "Displayable/title" the mixin or
    // class part is "Displayable" and the property is "title". Only the first "/" splits, so
    // "A/b/c" yields "A" and "b/c".
    if (falconPropName.contains("/")) {
      String mixinOrClassName = falconPropName.substring(0, falconPropName.indexOf("/"));
      String propName = falconPropName.substring(falconPropName.indexOf("/") + 1);

      // search mixin first
      // if not matched, search class
      Element falconPropElement = JDOMUtil.selectElement(falconClassSchema, String.format(FALCON_MIXIN_PROPERTY_ELEMENT_PATH, mixinOrClassName, propName)) != null ?
          JDOMUtil.selectElement(falconClassSchema, String.format(FALCON_MIXIN_PROPERTY_ELEMENT_PATH, mixinOrClassName, propName)) :
            JDOMUtil.selectElement(falconClassSchema, String.format(FALCON_CLASS_PROPERTY_ELEMENT_PATH, mixinOrClassName, propName));
      if(falconPropElement == null) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_property_not_exist_in_falcon_class", 
          ImmutableMap.of("falconPropName", falconPropName, "falconSourceClassType", sourceClassType),
          Status.CLIENT_ERROR_BAD_REQUEST);
      }
      // The dstype attribute holds the destination type name declared on the local property; a
      // property without it cannot be mapped and is reported as an illegal name.
      String falconPropDSType = JDOMUtil.ref(falconClassSchema, String.format(FALCON_MIXIN_PROPERTY_ELEMENT_DSTYPE_PATH, mixinOrClassName, propName),  null) != null ? 
          JDOMUtil.ref(falconClassSchema, String.format(FALCON_MIXIN_PROPERTY_ELEMENT_DSTYPE_PATH, mixinOrClassName, propName),  null) :
            JDOMUtil.ref(falconClassSchema, String.format(FALCON_CLASS_PROPERTY_ELEMENT_DSTYPE_PATH, mixinOrClassName, propName),  null);
      if (falconPropDSType == null) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_illegal_falcon_prop_name", 
          ImmutableMap.of("falconPropName", falconPropName),
          Status.CLIENT_ERROR_BAD_REQUEST);
      }
      // types must match unless either side is a date type
      if (!falconPropDSType.equalsIgnoreCase(docuSharePropDataType) &&
          !docuSharePropDataType.equalsIgnoreCase ("date") && !falconPropDSType.startsWith("date")) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_prop_type_not_matching", 
          ImmutableMap.of("docusharePropName", docusharePropName, 
                          "docuSharePropDataType", docuSharePropDataType,
                          "falconPropName", falconPropName,
                          "falconDataType", falconPropDSType),
          Status.CLIENT_ERROR_BAD_REQUEST);
      }
      
      // make sure DocuShare ds type is supported
      List<String> supportedDestinationDSPropertyTypes = shadowExportUtil.getsupportedDestinationDSPropertyTypes();
      if (!supportedDestinationDSPropertyTypes.contains(docuSharePropDataType)) {
        throw new WebUserException("falcon/export", "messages.xml",
          "error_DocuShare_prop_mapping_datatype_not_supported", 
          ImmutableMap.of("docusharePropName", docusharePropName, 
                          "docuSharePropDataType", docuSharePropDataType),
          Status.CLIENT_ERROR_BAD_REQUEST);        
      }
      
    } else {
      // Names without "/" are rejected, since there is no mixin or class part to look them up
      // under.
      throw new WebUserException("falcon/export", "messages.xml",
        "error_illegal_falcon_prop_name",
        ImmutableMap.of("falconPropName", falconPropName),
        Status.CLIENT_ERROR_BAD_REQUEST);
    }
    
  }
  
  
  
  /**
   * Counts matches across all mappings, comparing without case; zero matches also returns false,
   * so an unknown class type is reported as "already mapped".
   */
  public boolean isSourceClassTypeUnique (String classType) {
    int count = 0;
    for (ExportObjectBean objectBean : this.exportDocuShareRepositoryBean.getExportObjects()) {

      if (objectBean.getSourceObjectClassType().equalsIgnoreCase(classType)) {
        count ++;
      }
    }
    logger.debug("ExportDocuShareRepository.isSourceClassTypeUnique: export object count with type  " + classType + " = " + count);
    return (count == 1);
  }
  
  
  /**
   * Builds destination property name to value list; a source property matching several elements
   * gives several values, and empty elements add nothing, so a destination with no non-empty
   * values gets no entry at all.
   */
  private HashMap<String, ArrayList<String>> getMappedProps (Document docProps, HashMap<String, String> propMappings) {
    HashMap<String, ArrayList<String>> propNameValueMap = new HashMap<String, ArrayList<String>>();
    for (String destMappedProp : propMappings.keySet()) {
      String sourceMappedProp = propMappings.get(destMappedProp);
      // The source property name is used as an XPath under objects/object, so a prefixed name such
      // as "Mixin/prop" selects the nested element.
      List<Element> propElements = JDOMUtil.selectElements(docProps.getRootElement(), 
                                                          "objects/object/" + sourceMappedProp);
      for (Element propElement : propElements) {
        if ( (propElement != null) && (!propElement.getText().isEmpty()) ) {
          ArrayList<String> valueList = null;
          if (propNameValueMap.get(destMappedProp) == null) {
            valueList = new ArrayList<String>();
          } else {
            valueList = propNameValueMap.get(destMappedProp);
          }
          String value = propElement.getText();
          
          String mixinOrClassName = shadowExportUtil.getClassOrMixinName (sourceMappedProp);
          String propName = shadowExportUtil.getShortPropName (sourceMappedProp);
          // The local schema is searched for the property under a mixin first, then under a class,
          // to learn its base type; when neither has it the value is sent unchanged.
          Element propertySchemaElement = JDOMUtil.selectElement(this.falconSchema, 
                                                                 String.format(FALCON_MIXIN_PROPERTY_ELEMENT_PATH, 
                                                                               mixinOrClassName, propName)) != null ?
                                          JDOMUtil.selectElement(this.falconSchema, 
                                                                 String.format(FALCON_MIXIN_PROPERTY_ELEMENT_PATH, 
                                                                               mixinOrClassName, propName)) :
                                          JDOMUtil.selectElement(this.falconSchema, 
                                                                 String.format(FALCON_CLASS_PROPERTY_ELEMENT_PATH, 
                                                                               mixinOrClassName, propName));
          if (propertySchemaElement != null) {
            String propertyBaseType = JDOMUtil.ref(propertySchemaElement, "type/@basetype", null);
            // Dates are converted from the local "yyyy-MM-dd" form to ISO by
            // ExportUtil.convertDateStringToISO.
            if (propertyBaseType.equals("xsd:date")) {
              logger.debug ("ExportDocuShareRepository.getMappedProps: basetype is date. change to ISO long");
              value = ExportUtil.convertDateStringToISO (value, "yyyy-MM-dd");//falcon date is yyyy-MM-dd only
            } else if (propertyBaseType.equals("xsd:boolean")) {
              logger.debug ("ExportDocuShareRepository.getMappedProps: basetype is boolean. change to 1 or 0");
              // Boolean.valueOf accepts "true" in any case, so "TRUE" becomes "1" while "yes", "1"
              // or anything else becomes "0".
              value = Boolean.valueOf(value) ? "1" : "0";
            }
          }
          valueList.add(value);
          propNameValueMap.put(destMappedProp, valueList);
        }        
      }
    }
    return propNameValueMap;
  }

  
 
  private void addPropertyConstants (HashMap<String, ArrayList<String>> propNameValueMap, HashMap<String, ArrayList<String>> propertyConstants) {
    // putAll replaces whole lists: if "title" was mapped to ["A"] and a constant gives ["B"], the
    // upload sends only "B".
    propNameValueMap.putAll (propertyConstants);
    logger.debug ("ExportDocuShareRepository.getMappedProps: Final mapped props and their values (along with constants) "
        + propNameValueMap);
  }
  
  /**
   * Reads the class type from the property document. It tries the short BaseClassType element
   * first and then the prefixed com.cymelia.xcm.elf element, and returns null if neither is present.
   */
  private String getClassType (Document docProps) {
    String classType = JDOMUtil.ref(
        docProps, "found/objects/object/BaseClassType/classType", null);
    if (classType == null) {
      classType = JDOMUtil.ref(
          docProps, "found/objects/object/com.cymelia.xcm.elf.BaseClassType/classType", null);
    }
    return classType;
  }
  
  /**
   * Returns a result whose status is the upload's HTTP status; on success it also carries a
   * response document with the new object's handle and view URL. Exceptions are caught and logged,
   * so callers see a failure only through the status.
   */
  private ExportResult createDocument (File localFile, String destinationClass, Map<String, ArrayList<String>> properties,
                                       String parentHandle, String cookie, String falconObjectHandle) {

    ExportResult exportResult = new ExportResult();
    try {
      logger.debug ("ExportDocuShareRepository.createDocument: Property Map: " + properties);
      // parentHandle is the destination collection for a new document, or the existing document
      // when destinationClass is "Version".
      String postURL = generateURL( String.format(URL_UPLOAD, parentHandle, destinationClass));
      HttpPost filePost = new HttpPost (postURL);
      filePost.addHeader ("User-Agent", "DsAxess/4.0");
      filePost.addHeader ("Cookie", cookie);
      MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
      multipartEntityBuilder.setContentType (ContentType.MULTIPART_FORM_DATA).setCharset(Charset.forName("UTF-8"));
      
      // The local file name is only a temporary name; send the
      // object's "filename" property value instead.
      Document docProp = shadowExportUtil.getPropertyDocument(falconObjectHandle, this.PROPERTIES_FILENAME_FORMAT);
      String fileName = JDOMUtil.ref(docProp, "/found/objects[1]/object/com.cymelia.xcm.elf.ContentBearing/filename", localFile.getName());
      
      // The file part is named after the local file and carries the chosen file name as its
      // filename parameter, typed as application/octet-stream.
      multipartEntityBuilder.addPart(localFile.getName(), 
                                     new FileBody (localFile, ContentType.create ("application/octet-stream", Charset.forName("UTF-8")), // create (MimeType, Charset)
                                                   fileName));
 
      // Add properties to MultipartEntity
      for (String propName : properties.keySet()) {
        // Each value of a multi-valued property becomes its own form field with the same name;
        // null and empty values are left out.
        if (!properties.get(propName).isEmpty()) {
          for (String propValue : properties.get(propName)) {
            if (propValue != null && !propValue.isEmpty()) {
              logger.debug("ExportDocuShareRepository.createDocument: propertyName: " + propName + ", propValue: " + propValue);
              FormBodyPart bodyPart = new FormBodyPart (propName, new StringBody(propValue, 
                                                                                  ContentType.create("text/plain", Charset.forName("UTF-8")))) {
                                                                  // Overriding this with an empty body leaves the part
                                                                  // without its own Content-Type header, so each field
                                                                  // goes out with only its name and text.
                                                                  protected void generateContentType(final ContentBody body) { }
                                                            };
              multipartEntityBuilder.addPart(bodyPart);
            }
          }
        }
      }
      HttpEntity multipartFormEntity = multipartEntityBuilder.build();
      // Only bodies between 1 and 25599 bytes are logged in full; a larger file upload, or a body
      // whose length is unknown (negative), is only reported by size.
      if (multipartFormEntity.getContentLength() > 0 && multipartFormEntity.getContentLength() < 25600) {
        String requestEntityString = EntityUtils.toString(multipartFormEntity, Charset.forName("UTF-8"));
        logger.debug ("ExportDocuShareRepository.createDocument: RequestEntityString: \n" + requestEntityString);
      } else {
        logger.debug ("ExportDocuShareRepository.createDocument: RequestEntityString is out of range "
            + "(" + multipartFormEntity.getContentLength() + ") to print in logs. Skip.");
      }      
      filePost.setEntity (multipartFormEntity);
      HttpClient client = getHttpClient(false);
      
      HttpResponse response = client.execute(filePost, getHttpContext());
      int status = response.getStatusLine().getStatusCode();
      logger.debug ("ExportDocuShareRepository.createDocument: status: " + status);          
      exportResult.setStatus(status);
      // Success is 201 for ordinary classes, and either 200 or 201 for "Version" and "Rendition";
      // every other status is left in the result for the caller to map to an error.
      if ( (status == 201 && !destinationClass.equals("Version") && !destinationClass.equals("Rendition")) || 
            ((destinationClass.equals("Version") || destinationClass.equals("Rendition")) && (status == 201 || status == 200)) ) {
        String responseBody = EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8"));

        logger.debug ("ExportDocuShareRepository.createDocument: response: " + responseBody);          
        HttpClientUtils.closeQuietly(client);
        Document responseDoc = JDOMUtil.jdomParse(responseBody);
        String destinationHandle = "";
        String destinationURL = "";
        
        // TODO: create new function to replace if-else. 
        if (destinationClass.equals("Version")) {
         // The new version's handle comes from the preferred_version element of the reply; a reply
         // without it makes selectAttribute return nothing, the call fails and the catch below
         // keeps the status already set.
         destinationHandle = JDOMUtil.selectAttribute(responseDoc, "/preferred_version/handle/dsref/@handle").getValue();
         destinationURL = this.generateReturnURL("Version", destinationHandle);
         
         // Update title now
         if (properties.containsKey("title") && properties.get("title")!=null) {
           updateDestinationVersionOrRenditionTitle (destinationHandle, properties.get("title").get(0));
         }
        } else if (destinationClass.equals("Rendition")) {
          destinationHandle = JDOMUtil.selectAttribute(responseDoc, "/renditions/rendition/handle/dsref/@handle").getValue(); 
          destinationURL = this.generateReturnURL("Rendition", destinationHandle);
          
          // Update title now
          if (properties.containsKey("title") && properties.get("title")!=null) {
            updateDestinationVersionOrRenditionTitle (destinationHandle, properties.get("title").get(0));
          }
        } else {
         // The reply names new objects with the "File" class, so the handle is rewritten to match
         // the normalized schema: "File-42" becomes "Document-42". replace changes every "File" in
         // the string, not only the prefix.
         destinationHandle = JDOMUtil.selectAttribute(responseDoc, "/document/handle/dsref/@handle").getValue();
         destinationHandle = destinationHandle.replace("File", "Document");
         destinationURL = this.generateReturnURL(destinationClass, destinationHandle);
        }
        exportResult.setResponseDoc(new Document(new Element("response").
            addContent(new Element("destinationHandle").addContent(destinationHandle)).
            addContent(new Element("destinationURL").addContent(destinationURL))));
        return exportResult;
      }
      HttpClientUtils.closeQuietly(client);
    } catch (Exception e) {
      logger.error ("ExportDocuShareRepository.createDocument: property:exception"+e);
    }
    // Reached on a non-success status or after an exception; the status is whatever was last set,
    // which for an early exception is the ExportResult default.
    return exportResult;    
  }
  
 
  public String getCookie () {
    
    String cookie = null;
    
    try {
      // An UnknownHostException will be thrown if the original host name is not valid
      InetAddress.getByName(this.exportDocuShareRepositoryBean.getHost());
    } catch (UnknownHostException uhe) {
      throw new WebUserException("falcon/export", "messages.xml",
        "error_invalid_host",
        ImmutableMap.of("host", this.exportDocuShareRepositoryBean.getHost()), uhe,
        Status.CLIENT_ERROR_NOT_FOUND);
    }
    
    HttpClient client = null;
    HttpResponse response;
    int status;
    
    try {
      String loginURL = generateURL(URL_LOGIN);
      HttpPost loginPost = new HttpPost(loginURL);
      loginPost.addHeader ("User-Agent", "DsAxess/4.0");
      String loginXML = String.format(XML_LOGIN_POST,
          this.exportDocuShareRepositoryBean.getDocuShareUserName(),
          this.exportDocuShareRepositoryBean.getDocuSharePassword(),
          this.exportDocuShareRepositoryBean.getDomain());
      loginPost.setEntity(new StringEntity (loginXML, ContentType.TEXT_XML));
      
      // The login request is the only one built with the 20-second connect and socket timeouts.
      client = getHttpClient(true);
      response = client.execute(loginPost, getHttpContext());
      status = response.getStatusLine().getStatusCode();
      
      logger.debug ("ExportDocuShareRepository.getCookie: response status " + status);          
      logger.debug ("ExportDocuShareRepository.getCookie: loginPost.getResponseHeaders() ");
      // Set-Cookie values are masked in the log so the session cookie is not written out.
      for (Header header : response.getAllHeaders()) {
        logger.debug ("ExportDocuShareRepository.getCookie: name " + header.getName() + ", val "
            + ("Set-Cookie".equalsIgnoreCase(header.getName()) ? "***" : header.getValue()));
      }
    } catch (ConnectException ce) {
      logger.error("ExportDocuShareRepository.getCookie: ConnectException while getting cookie. " + ce);
      throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_not_running_port", 
          ImmutableMap.of("port", this.exportDocuShareRepositoryBean.getPort()),
          ce);
    } catch (SSLHandshakeException sslhe) {
      logger.error("ExportDocuShareRepository.getCookie: SSLHandshakeException while getting cookie. " + sslhe);
      throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_certificate_missing",
          sslhe);
    } catch (SSLPeerUnverifiedException sslpue) {
      logger.error("ExportDocuShareRepository.getCookie: SSLPeerUnverifiedException while getting cookie. " + sslpue);
      throw new WebUserException("falcon/export", "messages.xml",
          "error_destination_certificate_host_does_not_match", 
          ImmutableMap.of("host", this.exportDocuShareRepositoryBean.getHost()),
          sslpue);
    } catch (Exception e) {
      logger.error ("ExportDocuShareRepository.getCookie: exception while getting cookie. " + e);
      throw new WebUserException("falcon/export", "messages.xml",
          "error_connection_failed",
          e); 
    }
        
    // Any status besides 200 is an error; all 401 outcomes are reported to the user as 404.
    if (status != 200) {
      String responseBody = "";
      try {
        responseBody = EntityUtils.toString (response.getEntity(), Charset.forName("UTF-8"));
      } catch (Exception e) {}
      HttpClientUtils.closeQuietly(client);
      
      logger.debug ("ExportDocuShareRepository.getCookie: response status " + status + ", response body:  " + responseBody);
      
      if (status == 401) {
        // Without the server's error header the 401 came from HTTP-level authentication in front
        // of the application; the offered schemes are logged and a server-level unauthorized error
        // is raised.
        if (null == response.getFirstHeader("DocuShare-Error")) {
          // The server only supports special authentication methods with the following schemes: 
          Header[] www_AuthenticateHeaders = response.getHeaders("WWW-Authenticate");
          if (null != www_AuthenticateHeaders) {
            for (Header header : www_AuthenticateHeaders) {
              logger.debug ("ExportDocuShareRepository.getCookie: supported scheme name " + header.getName() + ", val " + header.getValue());
            }
            // Different from falcon, a 404 error with the below message displays to the user
            throw new WebUserException("falcon/export", "messages.xml",
                "error_connection_failed_destination_server_unauthorized",
                new Status(status == 401 ? 404 : status));
          }  
        } else {
          String docushareError = response.getFirstHeader("DocuShare-Error").getValue();
          logger.debug ("ExportDocuShareRepository.getCookie: docushareError " + docushareError);
          // With the error header present, only an AuthenticationException text is reported as a
          // login failure; any other text falls through to the generic connection error below.
          if (docushareError.contains("AuthenticationException")) {
            // Different from falcon, a 404 error with the below message displays to the user
            throw new WebUserException("falcon/export", "messages.xml",
                "error_connection_failed_docushare_unauthorized",
                new Status(status == 401 ? 404 : status));
          }
        }
      } else if (status == 503) {
        throw new WebUserException("falcon/export", "messages.xml", "error_destination_not_running");
      }
      // send back a 404 error instead of 401
      throw new WebUserException("falcon/export", "messages.xml",
          "error_connection_failed", 
          new Status(status == 401 ? 404 : status));
    } 

    HttpClientUtils.closeQuietly(client);
    dsVersion = response.getFirstHeader("DocuShare-Version").getValue();
    // It should strip out the last subversion only like 6.5.0.3 -> 6.5.0
    if ( dsVersion.split("\\.").length > 2) {
        dsVersion =  dsVersion.substring (0, dsVersion.lastIndexOf("."));
    }
    // The whole Set-Cookie value, attributes included, is returned and later sent back as the
    // Cookie header.
    cookie = response.getFirstHeader ("Set-Cookie").getValue();
    
    return cookie;
  }
  
  public HttpContext getHttpContext() {
    HttpClientContext httpCLientContext = HttpClientContext.create();
    // The scheme is compared by name; credentials go into the context unless it is "none" or
    // "anonymous", so the client answers HTTP authentication challenges from the server or a front
    // end.
    if (!exportDocuShareRepositoryBean.getDestinationServerAuthenticationScheme().equalsName("none") && 
        !exportDocuShareRepositoryBean.getDestinationServerAuthenticationScheme().equalsName("anonymous")) {
      logger.debug ("ExportDocuShareRepository.getHttpContext: authentication scheme is " +
                    exportDocuShareRepositoryBean.getDestinationServerAuthenticationScheme());
      httpCLientContext.setCredentialsProvider(getCredentialsProvider());
    }
    return httpCLientContext; 
  }
  
  
  public CredentialsProvider getCredentialsProvider() {
    CredentialsProvider provider = new BasicCredentialsProvider();
    
    // BASIC gets a user name and password and WINDOWS gets NT credentials with a domain and no
    // workstation; any other scheme returns an empty provider. AuthScope.ANY offers the
    // credentials to every host and realm the client talks to, including a proxy.
    switch (exportDocuShareRepositoryBean.getDestinationServerAuthenticationScheme()) {
      case BASIC:
              logger.debug ("ExportDocuShareRepository.getHttpContext: using basic credentials for user " + 
                            exportDocuShareRepositoryBean.getBasicAuthenticationUserName());
              provider.setCredentials(AuthScope.ANY, 
                                      new UsernamePasswordCredentials( 
                                          exportDocuShareRepositoryBean.getBasicAuthenticationUserName(),
                                          exportDocuShareRepositoryBean.getBasicAuthenticationPassword()));
              break;
      case WINDOWS:
              logger.debug ("ExportDocuShareRepository.getHttpContext: using windows credentials for user " +
                            exportDocuShareRepositoryBean.getWindowsAuthenticationUserName());
              Credentials credentials = 
                new NTCredentials(exportDocuShareRepositoryBean.getWindowsAuthenticationUserName(),
                                  exportDocuShareRepositoryBean.getWindowsAuthenticationPassword(),
                                  null, 
                                  exportDocuShareRepositoryBean.getWindowsAuthenticationDomain());
              provider.setCredentials(AuthScope.ANY, credentials);
              break;
      default:
              break;
    }
    
    return provider;
  }
  
  public void checkServerReadOnly (String cookie) {
    Document responseDoc=null;
    String getSchemaURL = generateURL( String.format(URL_PROPFIND, "Server"));
    String postSchemaXML = "<propfind><prop><read_only/></prop></propfind>";
    // postXML returns null on failure; parsing null then throws, the exception is logged and the
    // read-only check is skipped.
    String responseXML = postXML(getSchemaURL,  postSchemaXML, cookie);
    try {
      responseDoc = JDOMUtil.jdomParse(responseXML);
    } catch(Exception e) {
      logger.error ("ExportDocuShareRepository.checkServerReadOnly: exception while checking if server is read only. " + e);
    }
    
    if(null != responseDoc) {
      Element read_only = JDOMUtil.selectElement(responseDoc,"/*[local-name()='multistatus']/*[local-name()='response']/*[local-name()='propstat']" +
                                "/*[local-name()='prop']/*[local-name()='read_only']");
      // The server reports read-only as "1"; any other text lets the export go on.
      if(read_only.getText().equals("1")) {
        throw new WebUserException("falcon/export", "messages.xml",
            "error_destination_read_only");
      }
    }    
  }
  
  public String testConnection() {
    // getCookie throws on failure rather than returning null, so the read-only check runs after
    // each successful login.
    String cookie = getCookie();
    if(null != cookie) {
      checkServerReadOnly(cookie);
    }
    return cookie;
  }
  
  private String generateURL (String subURL) {
    StringBuilder sb = new StringBuilder();

    if (exportDocuShareRepositoryBean.isSSLEnabled()) {
      sb.append("https://");
    } else {
      sb.append("http://");
    }
    sb.append(exportDocuShareRepositoryBean.getHost());
    if (exportDocuShareRepositoryBean.getPort() != null && exportDocuShareRepositoryBean.getPort().length() > 0) {
      sb.append(":" + exportDocuShareRepositoryBean.getPort());
    }

    // add webapp name
    // add it if exists
    if (exportDocuShareRepositoryBean.getContextRoot() != null && exportDocuShareRepositoryBean.getContextRoot().length() >0) {
      sb.append("/" + exportDocuShareRepositoryBean.getContextRoot());
    }    

    // prefix with a slash if necessary
    if (!subURL.startsWith("/")) {
      sb.append("/");
    }
    sb.append(subURL);

    return sb.toString();
  }
  
  public String generateReturnURL (String objectClass, String objectHandle) {
    try {

      String url = generateURL (String.format(URL_VIEW_DOC, objectHandle));
      // Strips the port when it is the default for the scheme; Integer.valueOf fails on a missing
      // or empty port, and the catch then makes the method return null.
      url = ExportUtil.removeStandardPort(url, exportDocuShareRepositoryBean.isSSLEnabled() ? "https" : "http",
                                              Integer.valueOf (exportDocuShareRepositoryBean.getPort()));
      // The result is passed through ExportUtil.encodingURL before being returned to the caller as
      // the destination link.
      return ExportUtil.encodingURL(url);
    } catch (Exception e) {
      logger.error ("ExportDocuShareRepository.generateReturnURL: exception"+e);
    }
    return null;
  }
  
  public Document getSchema() {

    Document newSchemaXML = null;
    // Logs in outside the try, so login failures throw, while fetch and conversion failures are
    // only logged and give null.
    String cookie = this.getCookie();

    try {
      String getSchemaURL = generateURL( String.format(URL_PROPFIND, "Server"));
      String postSchemaXML = "<propfind><prop><schemata/></prop></propfind>";
      String responseXML = postXML(getSchemaURL,  postSchemaXML, cookie);
      Document oldSchemaXML = JDOMUtil.jdomParse(responseXML);
      newSchemaXML = convertSchema (oldSchemaXML);
    } catch (Exception e) {
      logger.error (" ExportDocuShareRepository.getSchema: Exception while getting schema " + e);
    }
    return newSchemaXML;
  }
  
  private Document convertSchema (Document oldSchemaXML) {
    Document newSchemaXML = new Document();
    
    try {
      Namespace nameSpace = oldSchemaXML.getRootElement().getNamespace();
      Element rootElement = new Element("schema");
      newSchemaXML.setRootElement(rootElement);
      
      Element classesElement = new Element ("classes");
      rootElement.addContent(classesElement);
      
      Element aclsElement = new Element ("acls");
      rootElement.addContent(aclsElement);

      // In XPath "and" binds tighter than "or", so this predicate keeps classschema elements based
      // on "File" plus any schemata child whose base_class is "MailMessage"; classes on other
      // bases are not copied.
      List<Element> classSchemaList = JDOMUtil.selectElements(oldSchemaXML, "/*[local-name()='multistatus']/*[local-name()='response']" + 
                                          "/*[local-name()='propstat']/*[local-name()='prop']/*[local-name()='schemata']" + 
                                          "/*[local-name()='classschema' and *[local-name()='base_class']='File' or *[local-name()='base_class']='MailMessage']"); 
      
      for ( Element classSchemaElement : classSchemaList ) {

        Element classElement = new Element("class");
        // "File" becomes "Document" both as a class name and as a base class, matching the handle
        // rewrite in createDocument and the "Document" checks in delete and exportVersion.
        if (classSchemaElement.getAttributeValue("name").equalsIgnoreCase("File")) {
          classElement.setAttribute("name" , "Document");
        } else {          
          classElement.setAttribute("name" , classSchemaElement.getAttributeValue("name"));
        }
        
        Element baseclassElement = new Element ("base_class");
        Element labelElement = new Element ("label");
        Element propsElement = new Element ("props");
        
        if (classSchemaElement.getChildText("base_class", nameSpace).equalsIgnoreCase("File")) {
          baseclassElement.setText("Document");  
        } else {          
          baseclassElement.setText(classSchemaElement.getChildText("base_class", nameSpace));
        }

        labelElement.addContent(new CDATA(classSchemaElement.getChildText("label", nameSpace)));

        List<Element> propElementList = classSchemaElement.getChildren("propschema", nameSpace);
        
        for(Element propSchemaElement : propElementList) {
          boolean itemsPresent = false;
          Element propElement = new Element ("prop");
          Element propNameElement = new Element("name");
          Element propLabelElement = new Element("label");
          Element propRequiredElement = new Element("required");
          Element propDataTypeElement = new Element("dataType");
          Element propLengthElement = new Element("length");
          Element propItemsElement = new Element ("items");
          
          // The server's "displayname" property is exposed as "title", so mappings and required
          // checks use that name.
          if (propSchemaElement.getChildText("name", nameSpace).equalsIgnoreCase("displayname")) {
            propNameElement.addContent(new CDATA("title"));
          } else {
            propNameElement.addContent(new CDATA(propSchemaElement.getChildText("name", nameSpace)));
          }
          propLabelElement.addContent(new CDATA(propSchemaElement.getChildText("label", nameSpace)));
          // Type names are lowercased here, which is why validatePropertyMapping compares against
          // lowercase names such as "date".
          propDataTypeElement.addContent(new CDATA(propSchemaElement.getChildText("type", nameSpace).toLowerCase()));
          
          // The length element is added to every prop but stays empty when the server gives no
          // length.
          if((propSchemaElement.getChild("length", nameSpace) != null)) {
            propLengthElement.addContent(new CDATA(propSchemaElement.getChild("length", nameSpace).getValue()));
          }
          
          // Menu items become label/value pairs whose value is "=" followed by the item id, for
          // example id "3" gives "=3".
          if(propSchemaElement.getChildText("type", nameSpace).equalsIgnoreCase("Menu")) {
            List<Element> itemsElementList = propSchemaElement.getChild("items", nameSpace).getChildren("item", nameSpace);
            
            for(Element itemOldElement : itemsElementList) {
              Element item = new Element ("item");
              Element itemLabel = new Element ("label");
              itemLabel.addContent(new CDATA(itemOldElement.getValue()));
              Element itemValue = new Element ("value");
              itemValue.addContent(new CDATA("=" + itemOldElement.getAttributeValue("id")));
              item.addContent(itemLabel);
              item.addContent(itemValue);
              propItemsElement.addContent(item);
            }
            itemsPresent = true;
          }

          // Presence of the required child alone marks the property as required; the text "true"
          // is what the required-property XPath selects.
          if (propSchemaElement.getChild("required", nameSpace)!= null) {
            propRequiredElement.addContent("true");
          } else {
            propRequiredElement.addContent("false");
          }
          
          propElement.addContent(propNameElement);
          propElement.addContent(propLabelElement);
          propElement.addContent(propRequiredElement);
          propElement.addContent(propDataTypeElement);
          propElement.addContent(propLengthElement);
          
          if ((propSchemaElement.getChild("read_only", nameSpace) != null)) {
            propElement.addContent(new Element("read_only"));
          }
          
          if (itemsPresent) {
            propElement.addContent(propItemsElement);    
          }
          propsElement.addContent(propElement);
        }
        classElement.addContent(baseclassElement);
        classElement.addContent(labelElement);
        classElement.addContent(propsElement);
        classesElement.addContent(classElement);
      }
      // The three ACL choices are fixed entries and are not read from the server reply.
      Element aclInheritParent = new Element ("acl");
      Element aclInheritParentLabel = new Element ("label");
      aclInheritParentLabel.setText("Inherit from Parent");
      Element aclInheritParentValue = new Element ("value");
      aclInheritParentValue.setText("inherit");
      aclInheritParent.addContent(aclInheritParentLabel);
      aclInheritParent.addContent(aclInheritParentValue);
      
      Element aclInheritParentWriteRestrictOwner = new Element ("acl");
      Element aclInheritParentWriteRestrictOwnerLabel = new Element ("label");
      aclInheritParentWriteRestrictOwnerLabel.setText("Inherit from Parent Except write restricted to owner");
      Element aclInheritParentWriteRestrictOwnerValue = new Element ("value");
      aclInheritParentWriteRestrictOwnerValue.setText("writeRestriction");
      aclInheritParentWriteRestrictOwner.addContent(aclInheritParentWriteRestrictOwnerLabel);
      aclInheritParentWriteRestrictOwner.addContent(aclInheritParentWriteRestrictOwnerValue);
      
      Element aclWriteRestrictOwner = new Element ("acl");
      Element aclWriteRestrictOwnerLabel = new Element ("label");
      aclWriteRestrictOwnerLabel.setText("Restrict to Owner");
      Element aclWriteRestrictOwnerValue = new Element ("value");
      aclWriteRestrictOwnerValue.setText("owner");
      aclWriteRestrictOwner.addContent(aclWriteRestrictOwnerLabel);
      aclWriteRestrictOwner.addContent(aclWriteRestrictOwnerValue);
      
      aclsElement.addContent(aclInheritParent);
      aclsElement.addContent(aclInheritParentWriteRestrictOwner);
      aclsElement.addContent(aclWriteRestrictOwner);
      
    } catch(Exception e) {
      logger.error ("ExportDocuShareRepository.convertSchema: " + e);
    }

    // An exception part way through is only logged, so a partly filled schema can be returned.
    return newSchemaXML;
  }

  /**
   * Returns the body for 207, the DocuShare-handle header value for 201, and null for any other
   * status or exception; callers must expect null.
   */
  private String postXML (String postUrl, String postXML, String cookie) {
    try {
      HttpPost httpPost = new HttpPost(postUrl);
      httpPost.addHeader("User-Agent", "DsAxess/4.0");
      httpPost.addHeader("Cookie", cookie);
      httpPost.addHeader("DocuShare-Version", dsVersion);
      httpPost.setEntity(new StringEntity(postXML, ContentType.TEXT_XML));
      HttpClient client = getHttpClient(false);
      HttpResponse response = client.execute(httpPost, getHttpContext());
      int status = response.getStatusLine().getStatusCode();
      String responseBody = EntityUtils.toString(response.getEntity(), Charset.forName("UTF-8"));
      HttpClientUtils.closeQuietly(client);
      if (status == 207) {
        return responseBody;
      } else if (status == 201) {
          return response.getFirstHeader("DocuShare-handle").getValue();
      } else {
        logger.error ("ExportDocuShareRepository.postXML: status - " + status);
        logger.error ("ExportDocuShareRepository.postXML: responseBody: " + responseBody);
      }
    } catch (Exception e) {
      logger.error ("ExportDocuShareRepository.postXML caught exception " + e);
    }

    return null;
  }
  
  private HttpClient getHttpClient(boolean setTimeout) {
    HttpClientBuilder httpClientBuilder = HttpClients.custom();

    RequestConfig.Builder reqBuilder = RequestConfig.custom();
    // Timeouts of 20000 ms for connect and socket apply only when requested; they are set on
    // reqBuilder, which is built again below with the proxy, so they carry into the client's
    // config.
    if (setTimeout) {
      reqBuilder
        .setSocketTimeout(20000)
        .setConnectTimeout(20000)
        .build();
    }
    
    // Route through the proxy if one is configured
    if (exportDocuShareRepositoryBean.getProxyHost() != null && !exportDocuShareRepositoryBean.getProxyHost().isEmpty() &&
        exportDocuShareRepositoryBean.getProxyPort() != null  && !exportDocuShareRepositoryBean.getProxyPort().isEmpty()) {
      HttpHost proxy = new HttpHost(exportDocuShareRepositoryBean.getProxyHost(), 
                                    Integer.parseInt(exportDocuShareRepositoryBean.getProxyPort()));
      reqBuilder.setProxy(proxy);
    }
    
    // A new client is built on every call. Callers close it after use.
    CloseableHttpClient httpclient = httpClientBuilder.setDefaultRequestConfig(reqBuilder.build()).build();

    return httpclient;  
  }

}
