/*
 * Handles the admin requests that manage device buttons and the email settings. It reads action,
 * buttonId and an optional uploaded icon, first from a multipart body and otherwise from plain
 * request parameters. It then branches on the action string. Some actions render a FreeMarker page
 * (editsettings, editpermissions, add, edit_email). Others write button, locale or email settings
 * through EIPConfigParser and ButtonLocaleParser, delete a button, or change its icon. After an
 * icon change, updateDevice pushes the button to every device that DeviceConfigParser lists for
 * it. Exceptions inside the main try are logged and turned into status 500.
 */
package com.cymelia.docushare.eip.servlets;

import com.google.gson.Gson;
import com.cymelia.docushare.eip.util.ButtonLocaleParser;
import com.cymelia.docushare.eip.util.DeviceConfigParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.SimpleCrypto;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * An admin command whose run method serves every button and email administration request; it keeps
 * no per-request state in fields, so all working values live in run's locals.
 */
public class Button extends AdminCommand {

   /**
    * Shared by all instances; only exception messages and a few debug lines are logged, never the
    * parameter values.
    */
   private static Logger logger = LogFactory.getLogger("com.cymelia.xcm.connectkey");

   /**
    * Steps run in a fixed order: super.run, the caller check, multipart parsing, the parameter
    * fallback, scan-owner validation, then exactly one action branch. Actions that match no branch
    * fall through without writing anything, so the response keeps its default status.
    */
   @Override
   public void run(HttpServletRequest request, HttpServletResponse response, Configuration cfg)
         throws ServletException, IOException {

      //initialize parameters: locale, uploaded file name, action, buttonId, iconname
      Locale locale = EIPConfig.getLocale(request.getLocale());
      // Stays null unless an "iconfile" part is written to disk; the upload_icon branch uses this
      // to decide whether to do anything.
      String filename = null;
      // These start empty rather than null so the isEmpty checks after multipart parsing can tell
      // whether the body supplied them.
      String action = "";
      String buttonId = "";
      String iconname = "";
      // Get the resource bundle based on the locale
      ResourceBundle EIPResourceBundle = ResourceBundle.getBundle(EIPConfig.getEipResourceName(),
            locale, EIPConfig.getResourceLoader(), new UTF8Control());


      // Everything from here on is inside one try, so any failure in a branch, including template
      // errors and NumberFormatException, ends as a logged 500.
      try {

         // Runs the parent command's work first; if it throws, control goes straight to the outer
         // catch and none of the checks below run.
         super.run(request, response, cfg);

         // The remote user is stripped of its domain before the check. A caller not accepted by
         // isOauthUser gets 401 with an empty body, and nothing is read or written.
         if (!EIPConfigParser.isOauthUser(StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()))) {
            response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
            return;
         }

         // Uses the raw request locale, not the resolved locale above; the result is handed to
         // templates and used to look up owner names.
         DSData dsData = new DSData(
               StringUtil.getRemoteUserWithoutDomain(request.getRemoteUser()), null,
               request.getLocale());


         // Set encoding
         request.setCharacterEncoding("UTF-8");

         // Determine content type
         if (request.getContentType() != null
             && request.getContentType().toLowerCase().indexOf("multipart/form-data") > -1) {
            // Multipart parsing has its own catch, which writes a JSON error body but does not
            // return. The code below therefore still runs with whatever fields were read before
            // the failure.
            try {
               // Parses the whole body into FileItems; isFormField separates plain fields from
               // uploaded file parts.
               List<FileItem> items = new ServletFileUpload(new DiskFileItemFactory())
                     .parseRequest(request);

               // Field names match case-insensitively, and a field sent twice keeps its last
               // value.
               for (FileItem item : items) {
                  if (item.isFormField()) {
                     if (item.getFieldName().equalsIgnoreCase("action")) {
                        action = item.getString();
                     }
                     else if (item.getFieldName().equalsIgnoreCase("buttonId")) {
                        buttonId = item.getString();
                     }
                     else if (item.getFieldName().equalsIgnoreCase("iconname")) {
                        iconname = item.getString();
                     }
                  }
                  else {
                     // Only the part named iconfile is stored; any other file part is ignored.
                     if (item.getFieldName().equalsIgnoreCase("iconfile")) {
                        String ext = FilenameUtils.getExtension(item.getName());
                        String basename = FilenameUtils.getBaseName(item.getName());

                        String fullpath = null;
                        if (ext != null || !ext.isEmpty()) {
                           // Appends the current millisecond count to keep names distinct; for
                           // example, logo.png uploaded when the clock reads 12345 becomes
                           // logo-12345.png.
                           filename = basename + "-" + System.currentTimeMillis() + "." + ext;
                           // The stored file sits directly under the image directory, joined with
                           // the platform's file separator.
                           fullpath = EIPConfig.getImageDir()
                                 + System.getProperty("file.separator") + filename;
                        }
                        // write the file to the disk.
                        writeFileToDisk(item, fullpath);
                     }
                  }
               }

            } catch (Exception e) {
               // Only the message is logged. The client gets 500 and the localized admin_exception
               // text.
               logger.error(e.getMessage());
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
               // Gson turns a String into a quoted JSON string literal, so the body is a JSON
               // string rather than an object.
               String json = new Gson().toJson(EIPResourceBundle.getString("admin_exception"));
               // return a json object
               response.setContentType("application/json");
               response.setCharacterEncoding("UTF-8");
               response.getWriter().write(json);
            }
         }

         // If either value is missing from the multipart body, both are re-read from the query
         // parameters, which can replace an action the body did supply. With no action anywhere it
         // becomes "false", which matches no branch, so nothing is dispatched.
         if (action.isEmpty() || buttonId.isEmpty()) {
            action = StringUtil.notNullOrEmpty(request.getParameter("action"), "false");
            buttonId = StringUtil.notNull(request.getParameter("buttonId"));

         }

         // Every parameter is normalised through StringUtil. Where notNullOrEmpty is used, its
         // second argument is the fallback.
         String parentId = StringUtil.notNull(request.getParameter("parentId"));
         String buttonType = StringUtil.notNull(request.getParameter("buttonType"));
         // The name is XML-escaped before it reaches addButton and editButton, which write it to
         // the button and locale configuration.
         String buttonName = StringUtil
               .escapeXml(StringUtil.notNull(request.getParameter("buttonName")));
         String groupHandle = StringUtil.notNull(request.getParameter("groupHandle"));
         String dsdomain = StringUtil.notNull(request.getParameter("dsdomain"));
         String collHandle = StringUtil.notNull(request.getParameter("collHandle"));
         String scanConfirmation = StringUtil
               .notNullOrEmpty(request.getParameter("scanConfirmation"), "false");
         String exportScanSetting = StringUtil
               .notNullOrEmpty(request.getParameter("exportScanSetting"), "false");
         String browseCollection = StringUtil
               .notNullOrEmpty(request.getParameter("browseCollection"), "false");
         // AUTO is the colour stored when none is sent.
         String scanColor = StringUtil.notNullOrEmpty(request.getParameter("scanColor"), "AUTO");
         String scanType = StringUtil.notNull(request.getParameter("scanType"));
         String uncUser = StringUtil.notNull(request.getParameter("uncUser"));
         // Kept as received here; it is stored only after SimpleCrypto.getEncodedPassword in the
         // scan branches.
         String uncPassword = StringUtil.notNull(request.getParameter("uncPassword"));
         String uncPath = StringUtil.notNull(request.getParameter("uncPath"));
         String exportMeta = StringUtil.notNullOrEmpty(request.getParameter("exportMeta"), "false");
         String ownerHandle = StringUtil.notNull(request.getParameter("ownerHandle"));
         // Filled in only by the scan owner validation below; otherwise an empty owner name is
         // stored.
         String ownerName = "";
         // Validation applies only to scan buttons being created or updated. The type is matched
         // ignoring case here, while the update branches use equals, so only the exact value
         // "scan" gets scan attributes stored.
         if (buttonType.equalsIgnoreCase("scan")) {
            if ((action.equalsIgnoreCase("update_settings")
                 || (action.equalsIgnoreCase("update_add")))) {
               // A DocuShare scan needs a target collection handle. Without one the request ends
               // with 500 before any configuration is touched.
               if (collHandle.isEmpty() && scanType.equals("DocuShare")) {
                  logger.debug("The owner " + ownerName
                               + " does not have write permission to collection " + collHandle);
                  response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                  return;
               }

               // An owner handle is required, and it is resolved to a user name through
               // dsData.getUserName.
               if (ownerHandle.isEmpty()) {
                  logger.debug("ownerHandle " + ownerHandle + " is missing ");
                  response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                  return;
               } else {
                  ownerName = dsData.getUserName(ownerHandle);
               }

               // For an owner not accepted by isOauthUser, the submitted ownerPassword is checked
               // through Login.login. Any exception there yields 500 and leaves the configuration
               // unchanged.
               if (!EIPConfigParser.isOauthUser(ownerName)) {
                  String ownerPassword = StringUtil.notNull(request.getParameter("ownerPassword"));
                  try {
                     Login.login(request, ownerName, ownerPassword, true);
                  } catch (Exception e) {
                     logger.error(e.getMessage());
                     response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
                     return;
                  }
               }
            }
         }

         // Scan settings begin
         String documentType = StringUtil.notNull(request.getParameter("docType"));
         // These scan settings are read on every request but used only in the scan branches of
         // update_add and update_settings.
         String dbAgent = StringUtil.notNull(request.getParameter("dbAgent"));
         String format = StringUtil.notNull(request.getParameter("format"));
         String resolution = StringUtil.notNull(request.getParameter("resolution"));
         String ocr = StringUtil.notNull(request.getParameter("ocr"));
         String defaultEmailAddress = StringUtil.notNull(request.getParameter("defaultEmailAddress"));

         // Metadata section
         String[] metaName = request.getParameterValues("metaName[]");
         // Values are escaped for XML because they are written into the button configuration.
         String[] metaValue = StringUtil.escapeXml(request.getParameterValues("metaValue[]"));
         String[] metaType = request.getParameterValues("metaType[]");
         String[] metaMenu = request.getParameterValues("metaMenu[]");
         String[] metaRequire = request.getParameterValues("metaRequire[]");
         String[] metaConcat = request.getParameterValues("metaConcatLocation[]");
         String[] metaConcatType = request.getParameterValues("metaConcatType[]");
         String[] metaConcatValue = request.getParameterValues("metaConcatValue[]");
         String[] metaConcatSeparator = request.getParameterValues("metaConcatSeparator[]");

         String[] menuAgent = request.getParameterValues("menuAgent[]");
         String[] dependentMenuProfile = request.getParameterValues("dependentMenuProfile[]");

         //add sub-collection

         String[] subCollectionType = request.getParameterValues("subCollectionType[]");
         // Builds one map per subCollectionType value under the key "type". For example, ["a","b"]
         // gives [{type=a},{type=b}], and an absent parameter gives an empty list.
         ArrayList subCollectionList = new ArrayList();
         for (int i = 0; (subCollectionType != null) && (i < subCollectionType.length); i++) {
            Map subCollection = new HashMap();
            subCollection.put("type", subCollectionType[i]);
            subCollectionList.add(subCollection);
         }

         // This is the web context path, not a filesystem path; it goes to the templates and to
         // DeviceConfigParser.editDevice.
         String realPath = request.getContextPath();
         // The boolean is stored as the string "true" or "false" for the templates.
         String standAlone = String.valueOf(EIPConfig.isStandAlone(request));

         // Called before dispatch so that the isServerOCR, isServerMRC and isServerPDFA flags read
         // in the page branches are set.
         EIPConfig.serverOCRInit();

         // Both actions render Button.ftl. First the button's metadata fields and dependent menus
         // in the config are refreshed for its stored documentType, so the page shows the updated
         // data.
         if (action.equalsIgnoreCase("editsettings")
             || (action.equalsIgnoreCase("editpermissions"))) {
            String docType = StringUtil
                  .notNull(EIPConfigParser.getButtonAttribute(buttonId, "documentType"));
            // If the button does not have the metadata fields in the config file.
               
            EIPConfigParser.updateMetaDataField(dsData, docType, buttonId);
            EIPConfigParser.updateConfigDependentMenus(buttonId);
            // The keys in this map are the names the template reads; renaming one means changing
            // the .ftl file as well.
            Map root = new HashMap();
            root.put("locale", locale);
            root.put("standalone", standAlone);
            root.put("params", request.getParameterMap());
            root.put("EIP_DSData", dsData);
            root.put("EIP_RealPath", realPath);
            // The three configuration XML files are parsed afresh on every request into DOM node
            // models for the template.
            root.put("buttonData", NodeModel
                  .parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));
            root.put("deviceData",
                     NodeModel.parse(new InputSource(
                                                     new FileInputStream(new File(EIPConfig.getDeviceConfigFile())))));
            root.put("mfdData",
                     NodeModel.parse(new InputSource(
                                                     new FileInputStream(new File(EIPConfig.getMFDConfigFile())))));
            // The string returned by updateMenuAgentMetadata is turned into a UTF-8 stream and
            // parsed as XML.
            root.put("EIP_MenuAgents", NodeModel
                  .parse(new InputSource(
                                         IOUtils.toInputStream(EIPConfigParser.updateMenuAgentMetadata(buttonId),
                                                               "UTF-8"))));
            // Collects the button's dependent menu profiles, dropping empty names and duplicates
            // while keeping first-seen order. For example, ["A","","A","B"] becomes ["A","B"].
            ArrayList<String> dependentProfiles = EIPConfigParser
                  .getMetaDataAttrList(buttonId, "dependentMenuProfile");
            ArrayList<String> profileNameList = new ArrayList<String>();
            for (int i = 0; i < dependentProfiles.size(); i++) {
               String profileName = dependentProfiles.get(i);
               if (!profileName.isEmpty() && !profileNameList.contains(profileName)) {
                  profileNameList.add(profileName);
               }
            }
            for (int i = 0; i < profileNameList.size(); i++) {
               String profileName = profileNameList.get(i);
               // Each profile gets its own model entry named EIP_ plus the profile, so profile A
               // is read by the template as EIP_A.
               String parmName = "EIP_" + profileName;
               root.put(parmName,
                        NodeModel.parse(
                                        new InputSource(
                                                        IOUtils.toInputStream(
                                                                              EIPConfigParser.populateDependencyMenus(
                                                                                                                      profileName),
                                                                              "UTF-8"))));
            }

            root.put("EIP_MetaDependentMenuProfiles", profileNameList);

            root.put("action", action);
            root.put("parentId", parentId);
            root.put("buttonId", buttonId);

            root.put("isServerOCR", EIPConfig.isServerOCR);
            root.put("isServerMRC", EIPConfig.isServerMRC);
            root.put("isServerPDFA", EIPConfig.isServerPDFA);

            // A parentId of 0 marks a top-level button, which also gets the domain list. An empty
            // or non-numeric parentId throws NumberFormatException and ends as 500.
            if (Integer.parseInt(parentId) == 0) {
               String[] domainNames = EIPConfig.getDomainNames(request);
               root.put("EIP_domains", domainNames);
            }

            AdminCommand.setDSHeaderFooter(root, request);
            // The template writes straight to the response writer, so output may already be sent
            // before a later exception turns the status into 500.
            Template t = cfg.getTemplate("/Button.ftl");
            response.setContentType("text/html; charset=UTF-8");
            Writer out = response.getWriter();
            t.process(root, out);

         } else if (action.equalsIgnoreCase("add")) {
            // Builds the same base model as the edit page, without the dependent-menu entries or
            // the action, parentId and buttonId keys, and renders AddButton.ftl; those values are
            // still reachable through params.
            Map root = new HashMap();
            root.put("locale", locale);
            root.put("standalone", standAlone);
            root.put("params", request.getParameterMap());
            root.put("EIP_DSData", dsData);
            root.put("EIP_RealPath", realPath);
            root.put("buttonData", NodeModel
                  .parse(new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));
            root.put("deviceData",
                     NodeModel.parse(new InputSource(
                                                     new FileInputStream(new File(EIPConfig.getDeviceConfigFile())))));
            root.put("mfdData",
                     NodeModel.parse(new InputSource(
                                                     new FileInputStream(new File(EIPConfig.getMFDConfigFile())))));
            root.put("EIP_MenuAgents", NodeModel
                  .parse(new InputSource(
                                         IOUtils.toInputStream(EIPConfigParser.updateMenuAgentMetadata(buttonId),
                                                               "UTF-8"))));
            root.put("isServerOCR", EIPConfig.isServerOCR);
            root.put("isServerMRC", EIPConfig.isServerMRC);
            root.put("isServerPDFA", EIPConfig.isServerPDFA);
            if (Integer.parseInt(parentId) == 0) {
               String[] domainNames = EIPConfig.getDomainNames(request);
               root.put("EIP_domains", domainNames);
            }

            AdminCommand.setDSHeaderFooter(root, request);
            Template t = cfg.getTemplate("/AddButton.ftl");
            response.setContentType("text/html; charset=UTF-8");
            Writer out = response.getWriter();
            t.process(root, out);

         } else if (action.equalsIgnoreCase("update_add")) {
            // Creates a new button whose id comes from EIPConfigParser.getNextButtonId, not from
            // the request.
            Map buttonAttr = new HashMap();
            buttonAttr.put("name", buttonName);
            buttonAttr.put("dsGroup", groupHandle);
            String newButtonId = String.valueOf(EIPConfigParser.getNextButtonId());
            buttonAttr.put("buttonId", newButtonId);
            buttonAttr.put("parentId", parentId);
            if (!dsdomain.isEmpty()) {
               buttonAttr.put("dsdomain", dsdomain);
            }

            // A button with no group handle is marked as a guest button.
            String guestLogin = "false";
            if (groupHandle.isEmpty()) {
               guestLogin = "true";
            }
            buttonAttr.put("guest", guestLogin);

            // Scan-specific attributes are stored only when buttonType is exactly "scan".
            if (buttonType.equals("scan")) {
               logger.debug("inside scan");
               buttonAttr.put("collHandle", collHandle);
               buttonAttr.put("exportScanSetting", exportScanSetting);
               buttonAttr.put("browseCollection", browseCollection);
               buttonAttr.put("scanConfirmation", scanConfirmation);
               buttonAttr.put("scanColor", scanColor);
               buttonAttr.put("ownerName", ownerName);
               buttonAttr.put("ownerHandle", ownerHandle);
               buttonAttr.put("documentType", documentType);
               buttonAttr.put("dbAgent", dbAgent);
               buttonAttr.put("format", format);
               buttonAttr.put("res", resolution);
               buttonAttr.put("ocr", ocr);
               buttonAttr.put("scanType", scanType);
               buttonAttr.put("uncUser", uncUser);
               // The UNC password is stored encoded, never as submitted.
               buttonAttr.put("uncPassword", SimpleCrypto.getEncodedPassword(uncPassword));
               buttonAttr.put("uncPath", uncPath);
               buttonAttr.put("exportMeta", exportMeta);
               buttonAttr.put("defaultEmailAddress", defaultEmailAddress);

               // Rows with an empty metaName are skipped. If no row has a name, one all-blank
               // metadata entry is added, so the list passed to addButton always has at least one
               // element.
               ArrayList metadataList = new ArrayList();
               boolean isEmpty = true;
               // The loop runs over metaName's length, so every other meta array must have at
               // least as many entries; metaConcatType alone may be absent, in which case "" is
               // used.
               for (int i = 0; (metaName != null) && (i < metaName.length); i++) {
                  if (!metaName[i].isEmpty()) {
                     // there is at least one meta
                     isEmpty = false;
                     Map metadata = EIPConfigParser.createMetadata(metaName[i], metaValue[i],
                                                                   metaType[i], metaMenu[i],
                                                                   metaRequire[i], metaConcat[i],
                                                                   (metaConcatType == null)
                                                                         ? ""
                                                                         : metaConcatType[i],
                                                                   metaConcatValue[i],
                                                                   metaConcatSeparator[i],
                                                                   menuAgent[i],
                                                                   dependentMenuProfile[i]);
                     metadataList.add(metadata);
                  }
               }

               if (isEmpty) {
                  //create a metadata for all the blank fields
                  Map metadata = EIPConfigParser
                        .createMetadata("", "", "", "", "", "", "", "", "", "", "");
                  metadataList.add(metadata);

               }
               // The button goes into the main configuration first and its name into the locale
               // file second; non-scan buttons get no metadata or sub-collections.
               EIPConfigParser.addButton(buttonAttr, metadataList, subCollectionList, parentId);
               ButtonLocaleParser.addButton(newButtonId, buttonName, parentId);

            } else {
               EIPConfigParser.addButton(buttonAttr, null, null, parentId);
               ButtonLocaleParser.addButton(newButtonId, buttonName, parentId);

            }
            // The reply body is only the new id as a JSON string; for example, id 17 is sent as
            // "17" with the quotes.
            response.setStatus(HttpServletResponse.SC_OK);
            String json = new Gson().toJson(newButtonId);
            //return buttonId only
            response.setContentType("application/json");
            response.setCharacterEncoding("UTF-8");
            response.getWriter().write(json);

         } else if (action.equalsIgnoreCase("update_settings")) {
            // Edits the existing button named by buttonId with the same attribute set that
            // update_add uses. No body is written, so success is the default status.
            Map buttonAttr = new HashMap();
            buttonAttr.put("buttonId", buttonId);
            buttonAttr.put("parentId", parentId);
            buttonAttr.put("name", buttonName);
            buttonAttr.put("dsGroup", groupHandle);
            if (!dsdomain.isEmpty()) {
               buttonAttr.put("dsdomain", dsdomain);
            }

            String guestLogin = "false";
            if (groupHandle.isEmpty()) {
               guestLogin = "true";
            }
            buttonAttr.put("guest", guestLogin);

            if (buttonType.equals("scan")) {
               logger.debug("inside scan");
               buttonAttr.put("collHandle", collHandle);
               buttonAttr.put("exportScanSetting", exportScanSetting);
               buttonAttr.put("browseCollection", browseCollection);
               buttonAttr.put("scanConfirmation", scanConfirmation);
               buttonAttr.put("scanColor", scanColor);
               buttonAttr.put("ownerName", ownerName);
               buttonAttr.put("ownerHandle", ownerHandle);
               buttonAttr.put("documentType", documentType);
               buttonAttr.put("dbAgent", dbAgent);
               buttonAttr.put("format", format);
               buttonAttr.put("res", resolution);
               buttonAttr.put("ocr", ocr);
               buttonAttr.put("scanType", scanType);
               buttonAttr.put("uncUser", uncUser);
               buttonAttr.put("uncPassword", SimpleCrypto.getEncodedPassword(uncPassword));
               buttonAttr.put("uncPath", uncPath);
               buttonAttr.put("exportMeta", exportMeta);
               buttonAttr.put("defaultEmailAddress", defaultEmailAddress);

               ArrayList metadataList = new ArrayList();
               boolean isEmpty = true;
               for (int i = 0; (metaName != null) && (i < metaName.length); i++) {
                  if (!metaName[i].isEmpty()) {
                     // there is at least one meta
                     isEmpty = false;
                     Map metadata = EIPConfigParser.createMetadata(metaName[i], metaValue[i],
                                                                   metaType[i], metaMenu[i],
                                                                   metaRequire[i], metaConcat[i],
                                                                   (metaConcatType == null)
                                                                         ? ""
                                                                         : metaConcatType[i],
                                                                   metaConcatValue[i],
                                                                   metaConcatSeparator[i],
                                                                   menuAgent[i],
                                                                   dependentMenuProfile[i]);

                     // When the concatenation type is absent or autoCount and the submitted value
                     // differs from the stored one, metaConcatValue is cleared. For example, a
                     // value changed from INV to PO stores an empty concat value.
                     if ((metaConcatType == null) || metaConcatType[i].equalsIgnoreCase("autoCount")) {
                        if (!metaValue[i].equals(EIPConfigParser.getMetadataAttrValue(buttonId,
                                                                                      metaName[i],
                                                                                      "value"))) {
                           metadata.put("metaConcatValue", "");
                        }
                     }

                     metadataList.add(metadata);
                  }
               }
               if (isEmpty) {
                  //create a metadata for all the blank fields
                  Map metadata = EIPConfigParser
                        .createMetadata("", "", "", "", "", "", "", "", "", "", "");
                  metadataList.add(metadata);

               }
               // Metadata, sub-collections and the localized name are replaced for this buttonId.
               EIPConfigParser.editButton(buttonAttr, metadataList, subCollectionList, buttonId);
               ButtonLocaleParser.editButton(buttonId, buttonName);

            } else {
               EIPConfigParser.editButton(buttonAttr, null, null, buttonId);
               ButtonLocaleParser.editButton(buttonId, buttonName);

            }

         } else if (action.equalsIgnoreCase("update_permissions")) {
            // Changes only the group and guest flag of the button; other attributes are left as
            // they are.
            Map buttonAttr = new HashMap();
            buttonAttr.put("buttonId", buttonId);
            buttonAttr.put("dsGroup", groupHandle);

            String guestLogin = "false";
            if (groupHandle.isEmpty()) {
               guestLogin = "true";
            }
            buttonAttr.put("guest", guestLogin);
            EIPConfigParser.editButton(buttonAttr, null, null, buttonId);

         } else if (action.equalsIgnoreCase("delete") && (!buttonId.isEmpty())) {
            //remove the buttonId from each mfd where this button is at if button in menu
            boolean result = true;
            //check if the buttonId is in the menu
            if (Integer.parseInt(EIPConfigParser.getButtonAttribute(buttonId, "parentId")) == 0) {
               //device config
               ArrayList<String> deviceIds = DeviceConfigParser.getDeviceIds(buttonId);
               // Only buttons with parentId 0 sit on devices. Each device that holds one is
               // rewritten with its own button list minus the deleted id.
               for (int i = 0; i < deviceIds.size(); i++) {
                  String deviceId = deviceIds.get(i);
                  String mfd_name = StringUtil
                        .notNull(DeviceConfigParser.getValue(deviceId, "name"));
                  String mfd_ip = StringUtil.notNull(DeviceConfigParser.getValue(deviceId, "host"));
                  String mfd_user = StringUtil
                        .notNull(DeviceConfigParser.getValue(deviceId, "username"));
                  String mfd_pass = StringUtil
                        .notNull(DeviceConfigParser.getValue(deviceId, "password"));
                  String mfd_firewall = StringUtil.notNullOrEmpty(DeviceConfigParser
                        .getValue(deviceId, "mfd_firewall"), "false");
                  ArrayList<String> buttonIds = DeviceConfigParser.getButtonIds(deviceId);
                  // Devices with an empty button list are skipped.
                  if (buttonIds.size() != 0) {
                     boolean found = false;
                     for (int j = 0; j < buttonIds.size(); j++) {
                        if (buttonIds.get(j).equalsIgnoreCase(buttonId)) {
                           found = true;
                           break;
                        }
                     }

                     // Keeps the other ids in their original order, matching ignoring case. For
                     // example, ["3","5","8"] with button 5 deleted becomes ["3","8"].
                     if (found) {
                        String[] newButtonIds = new String[buttonIds.size() - 1];
                        int c = 0;
                        for (int j = 0; j < buttonIds.size(); j++) {
                           if (!buttonIds.get(j).equalsIgnoreCase(buttonId)) {
                              newButtonIds[c++] = buttonIds.get(j);
                           }
                        }

                        // The device's current name, host, credentials and firewall flag are
                        // passed back unchanged, with only the button list altered. A false return
                        // clears result, and the loop still goes on to the remaining devices.
                        boolean error = DeviceConfigParser.editDevice(deviceId, mfd_name, mfd_ip,
                                                                      mfd_user, mfd_pass,
                                                                      mfd_firewall, newButtonIds,
                                                                      realPath);
                        if (!error) {
                           result = error;
                           logger.warn("device " + deviceId + "failed");
                        }
                     }
                  }
               }

            }

            // The button is removed from the configuration and locale files only if every device
            // edit returned true; otherwise the reply is 500 and the button stays.
            if (result) {

               EIPConfigParser.removeButton(buttonId);
               ButtonLocaleParser.removeButton(buttonId);

               response.setStatus(HttpServletResponse.SC_OK);
            } else {
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }

         } else if (action.equals("upload_icon")) {
            // Uses the generated filename from the multipart part; without an uploaded iconfile
            // this action does nothing.
            if (filename != null) {
               EIPConfigParser.setButtonIcon(buttonId, filename);
               updateDevice(buttonId, realPath);
            }

         } else if (action.equals("reset_icon")) {

            // reset_icon and reset_delete_icon differ only in the boolean passed to
            // resetButtonIcon; both then push the button to its devices.
            EIPConfigParser.resetButtonIcon(buttonId, false);
            updateDevice(buttonId, realPath);

         } else if (action.equals("reset_delete_icon")) {
            EIPConfigParser.resetButtonIcon(buttonId, true);
            updateDevice(buttonId, realPath);
         } else if (action.equals("select_icon")) {
            // iconname is only read from a multipart form field, so a plain-parameter request
            // never selects an icon.
            if (!iconname.isEmpty()) {
               EIPConfigParser.setButtonIcon(buttonId, iconname);
               updateDevice(buttonId, realPath);
            }
         } else if (action.equals("edit_email")) {
            // The email page gets only the button configuration and base values; it receives no
            // DSData and no device data.
            Map root = new HashMap();
            root.put("locale", locale);
            root.put("standalone", standAlone);
            root.put("params", request.getParameterMap());
            root.put("EIP_RealPath", realPath);
            root.put("buttonData", NodeModel.parse(new InputSource(new FileInputStream(new File(
                  EIPConfig.getEIPConfigFile())))));
            AdminCommand.setDSHeaderFooter(root, request);
            Template t = cfg.getTemplate("/EmailConfig.ftl");
            response.setContentType("text/html; charset=UTF-8");
            Writer out = response.getWriter();
            t.process(root, out);
         } else if (action.equals("update_email")) {
            // Every email setting is read as a string and passed on as given; empty strings stand
            // in for absent parameters.
            String emailHost = StringUtil.notNull(request.getParameter("emailHost"));
            String emailProtocol = StringUtil.notNull(request.getParameter("emailProtocol"));
            String emailPort = StringUtil.notNull(request.getParameter("emailPort"));
            String emailUsername = StringUtil.notNull(request.getParameter("emailUsername"));
            String emailPassword = StringUtil.notNull(request.getParameter("emailPassword"));
            String emailAddressFrom = StringUtil.notNull(request.getParameter("emailAddressFrom"));
            String emailSubject = StringUtil.notNull(request.getParameter("emailSubject"));
            String emailBody = StringUtil.notNull(request.getParameter("emailBody"));
            String isHTML = StringUtil.notNull(request.getParameter("isHTML"));
            String emailTimeout = StringUtil.notNull(request.getParameter("emailTimeout"));
            String emailSSLCertKeystore = StringUtil.notNull(request.getParameter("emailSSLCertKeystore"));
            String emailKeystorePassword = StringUtil.notNull(request.getParameter("emailKeystorePassword"));
            
            // The twelve values are passed in this positional order, which EditEmailConfig's
            // parameter list must match.
            EIPConfigParser.EditEmailConfig(emailHost, emailProtocol, emailPort, emailUsername, emailPassword, emailAddressFrom, emailSubject, emailBody,isHTML,emailTimeout,emailSSLCertKeystore,emailKeystorePassword);
            response.setStatus(HttpServletResponse.SC_OK);

         } else if (action.equals("delete_email")) {
            // Removes the stored email configuration and replies with 200 and no body.
            EIPConfigParser.removeEmailConfig();
            response.setStatus(HttpServletResponse.SC_OK);
         }

      } catch (Exception e) {
         // Only the message is logged. If a template has already committed the response, setting
         // the status has no effect.
         logger.error(e.getMessage());
         response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
      }

   }

   // send only the changed buttonId to the device-config; return true ;else false
   // if failed to update any of the devices for that button
   private boolean updateDevice(String buttonId, String realPath) {
      // Starts true and becomes false once any device edit returns false. All devices are still
      // attempted.
      boolean result = true;

      // Only the changed button is sent to each device, unlike delete, which sends the device's
      // full remaining button list.
      String[] buttonIds = new String[1];
      buttonIds[0] = buttonId;

      try {
         // get the deviceids from the button ids

         ArrayList<String> deviceId = DeviceConfigParser.getDeviceIds(buttonId);
         for (int i = 0; i < deviceId.size(); i++) {
            // update this device with the button
            String mfd_name = StringUtil.notNull(DeviceConfigParser.getValue(deviceId.get(i), "name"));
            String mfd_ip = StringUtil.notNull(DeviceConfigParser.getValue(deviceId.get(i), "host"));
            String mfd_user = StringUtil.notNull(DeviceConfigParser.getValue(deviceId.get(i), "username"));
            String mfd_pass = StringUtil.notNull(DeviceConfigParser.getValue(deviceId.get(i), "password"));
            // The firewall flag falls back to "false" when the device has no value.
            String mfd_firewall = StringUtil.notNullOrEmpty(DeviceConfigParser.getValue(deviceId.get(i), "mfd_firewall"), "false");

            boolean error = DeviceConfigParser.editDevice(deviceId.get(i), mfd_name, mfd_ip,
                                                          mfd_user, mfd_pass, mfd_firewall,
                                                          buttonIds, realPath);
            // A failed device is logged by name and host, and the loop goes on to the next device.
            if (!error) {
               result = error;
               logger.error("Failed to edit Device for icon change:" + mfd_name + "," + mfd_ip);
            }
         }

      } catch (Exception e) {
         // The failure is rethrown wrapped in EIPException. Because this method declares no
         // checked exceptions, EIPException must be unchecked, and in run it reaches the outer
         // catch as a 500.
         logger.error(e.getMessage());
         throw new EIPException(e);
      }

      return result;
   }

   /**
    * Copies the uploaded part to the given path in 8 KB chunks; an existing file at that path is
    * overwritten.
    */
   private void writeFileToDisk(FileItem fileInput, String filename) throws IOException {
      int bytesRead = 0;
      byte[] buffer = new byte[8192];
      BufferedInputStream in = new BufferedInputStream(fileInput.getInputStream());
      BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(new File(filename)));

      // read returns -1 at the end of the stream, and only bytesRead bytes are written, so the
      // last partial chunk is not padded.
      while ((bytesRead = in.read(buffer)) != -1) {
         out.write(buffer, 0, bytesRead);
      }
      // Flushing before close ensures buffered bytes reach the file before the input stream is
      // released.
      out.flush();
      out.close();
      in.close();

   }

}
