/*
 * Serves one browse request for the device button whose id is kept in the session, and renders
 * either that button's child buttons or, when it has no children, a metadata form for a scan.
 * After the parent command's run, it reads the button's attributes from the EIP configuration,
 * takes localized labels from a UTF-8 resource bundle, and fills one FreeMarker model map that
 * each template in the method receives. Access depends on the button's guest flag and on the
 * logged-in user's DocuShare handle and group membership. For a leaf button, the metadata fields
 * and dependent menus are first updated in the config file, so the config is parsed a second time.
 * Any exception is logged and rethrown wrapped in EIPException.
 */
package com.cymelia.docushare.eip.servlets;

import com.cymelia.docushare.eip.util.ButtonLocaleParser;
import com.cymelia.docushare.eip.util.EIPConfigParser;
import com.cymelia.docushare.eip.util.EIPException;
import com.cymelia.docushare.eip.util.LogFactory;
import com.cymelia.docushare.eip.util.StringUtil;
import com.cymelia.docushare.eip.util.UTF8Control;

import freemarker.ext.dom.NodeModel;
import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.xml.sax.InputSource;

/**
 * This servlet handles all browse requests. If the current node is a leaf node,
 * the metadata is displayed. Otherwise, this servlet is responsible for
 * generating the child buttons.
 */
public class Browse extends Command
{
	private static Logger logger = 
		LogFactory.getLogger("com.cymelia.xcm.connectkey");

	/**
	 * Each early exit (the forward to Home, the NoAccess page, the missing e-mail page) returns
	 * before Browse.ftl is processed, so at most one page template is written per request.
	 */
	@Override
	public void run(HttpServletRequest request,
		HttpServletResponse response, Configuration cfg)
		throws ServletException, IOException
	{
		try
		{
		    // Runs the parent command's processing before any session attribute below is read.
		    super.run(request, response, cfg);
		    
		    HttpSession session = request.getSession(); 
		    // The resolved locale drives the bundle, the template variables and the child lists.
		    // DSData below is built with the raw request locale instead.
		    Locale locale = EIPConfig.getLocale(request.getLocale());
		    		    
		    boolean isMember = false;
			String buttonId = (String) session.getAttribute("buttonId");
			String loginUser = (String) session.getAttribute("loginUser");
			String owner = EIPConfigParser.getButtonAttribute(buttonId, 
				"ownerName");
			DSData dsData = null;
			// A button without its own ownerName falls back to the owner looked up through
			// getChildOwner, and that owner is what DSData is created with.
			if (owner == null)
			{
				owner = EIPConfigParser.getChildOwner(buttonId);
			}

			dsData = new DSData(owner, null, request.getLocale());
			
			// context path in url (sessionContext)
			request.setCharacterEncoding("UTF-8");
			String realPath = request.getContextPath();
			
			String buttonName = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "name"));
			
			String buttonDocType = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "documentType"));
			
			String buttonDBAgent = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "dbAgent"));

			String buttonCollectionHandle = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "collHandle"));
			
			String buttonBrowseCollection = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "browseCollection"));
			
			// Unlike the other attributes, this one defaults to the string "false" when missing or
			// empty. It reaches the model only on the leaf path.
			String exportScanSetting = 
				StringUtil.notNullOrEmpty(EIPConfigParser.getButtonAttribute(
					buttonId, "exportScanSetting"), "false");
			
			String buttonUNCPath = 
				StringUtil.notNull(
					EIPConfigParser.getButtonAttribute(
						buttonId, "uncPath"));
						
			String localizedButtonName = ButtonLocaleParser.getButtonName(buttonId, locale);
			// A localized name for the current locale replaces the configured name, both in the
			// model and in the buttonName session attribute set later.
			if(localizedButtonName != null)
			{
				buttonName = localizedButtonName;
			}
			
			// determine if the button is a guest button or not
			boolean guest = 
			    Boolean.parseBoolean(EIPConfigParser.getButtonAttribute(
				    buttonId, 
				    "guest"));
			
			// UTF8Control is passed so the bundle text is read as UTF-8. Every getString key used
			// below must exist, or the MissingResourceException ends up wrapped in EIPException.
			ResourceBundle EIPResourceBundle =  ResourceBundle.getBundle(
				EIPConfig.getEipResourceName(), 
				locale,
				EIPConfig.getResourceLoader(),
				new UTF8Control());
			
			Map<Object, Object> root = new HashMap<Object, Object>();
			root.put("locale", locale);
			root.put("EIP_Config",	NodeModel.parse(
				new InputSource(new FileInputStream(new File(EIPConfig.getEIPConfigFile())))));
			root.put("EIP_RealPath", realPath);
			root.put("EIP_ButtonId", buttonId);
			root.put("EIP_ButtonDocType", buttonDocType);
			root.put("EIP_ButtonDBAgent", buttonDBAgent);
			root.put("EIP_ButtonCollectionHandle", buttonCollectionHandle);
			root.put("EIP_ButtonBrowseCollection", buttonBrowseCollection);
			root.put("EIP_ButtonUNCPath", buttonUNCPath);
			root.put("EIP_ButtonName", buttonName);
			root.put("EIP_Style", StringUtil.notNull(EIPConfig.getStyle(request)));
			root.put("EIP_UserName", session.getAttribute("username"));
			root.put("EIP_AllServices", EIPResourceBundle.getString("all_services"));
			root.put("EIP_ScanMessage", EIPResourceBundle.getString("scan_instruction"));
			root.put("EIP_Scan", EIPResourceBundle.getString("scan"));
			root.put("EIP_LogoutLabel", EIPResourceBundle.getString("logout"));
			root.put("EIP_URLLogout", realPath + "/EIPServer/Logout");
			root.put("EIP_URLAllServices", realPath + "/EIPServer/HardLogout");
			root.put("EIP_URLScanForward", realPath + "/EIPServer/XRXScan");
			root.put("EIP_URLBrowseForward", realPath + "/EIPServer/Browse");
			root.put("EIP_DisplayWidth",
				StringUtil.notNull((String)session.getAttribute("displayWidth")));
			root.put("EIP_DisplayHeight",
				StringUtil.notNull((String)session.getAttribute("displayHeight")));
			root.put("EIP_lang",locale.toString());
			root.put("EIP_Save",EIPResourceBundle.getString("save"));
			root.put("EIP_Cancel",EIPResourceBundle.getString("cancel"));
			root.put("EIP_suppressKeyboard","EIP_DoNotShowEmbeddedKeyboard");

			// True if user is guest, False otherwise
			if(session.getAttribute("loginUser")==null)
			{
				// isGuest depends only on whether a login exists in the session, not on the
				// button's guest flag.
				root.put("isGuest", true);
			}
			else
			{
				root.put("isGuest", false);
			}


			// show go back once the user has browsed before
			String hist = StringUtil.notNull((String)session.getAttribute("history"));
			// The first browse in a session sees EIP_GoBack as false and sets history. Later
			// requests in that session get true.
			if(hist.equals("true"))
			{
				root.put("EIP_GoBack","true");
			}
			else
			{
				root.put("EIP_GoBack","false");
				session.setAttribute("history", "true");
			}

			// implement DocuShare access control
    		    boolean access = false;
			
			// check for guest access
			if (guest)
			{
				// Boolean.parseBoolean gives false for a missing guest attribute, so only buttons
				// explicitly marked true reach this branch, and it skips every DocuShare check.
				access = true;
				String username;
				//no one is logged in, then use EIP
				if(loginUser == null)
				{
					// With nobody logged in, an existing session username is kept. If that is
					// empty, the localized guest label is stored in both the session and the
					// model, replacing the EIP_UserName put earlier.
					username = StringUtil.notNull((String)session.getAttribute("username"));
					if(username.isEmpty())
					{
						username = EIPResourceBundle.getString("guest");
					}
					root.put("EIP_UserName", username);
					session.setAttribute("username", username);
				}
			}
			// not a guest button: check the logged-in user's DocuShare access
			else if(loginUser != null)
			{
				// The DocuShare handle of the login user decides access. No handle denies access,
				// a configured dsGroup requires membership, and a button with no group admits any
				// user with a handle.
				String dsUser = 
					dsData.getUserInfo(loginUser).get("handle");
				
				String dsGroup = 
					StringUtil.notNull(EIPConfigParser.getButtonAttribute(
						buttonId, "dsGroup"));
				
				if (dsUser == null)
				{
					access = false;
				}
				else if (!dsGroup.isEmpty())
				{
					access = dsData.isMember(dsUser, dsGroup);
					// isMember becomes true only here, when a dsGroup is set and the user belongs
					// to it. Guest and group-less buttons pass false to the child lookups below.
					isMember = access;
				}
				else
				{
					access = true;
				}
			}
			else
			{
				// forward to login screen
        
        RequestDispatcher dispatcher = request
		    .getRequestDispatcher("/EIPServer/Home");
		    // A non-guest button with no login in the session is handed to the home servlet, and
		    // the return keeps this method from writing to the response.
		    dispatcher.forward(request, response);
		    return;
			}

			if (!access)
			{
				// Denied users get NoAccess.ftl with the same model, so the labels and URLs
				// already added stay available to that template.
				root.put("EIP_Error", EIPResourceBundle.getString("access_denied"));
				root.put("EIP_ErrorMessage", EIPResourceBundle.getString("access_denied_message"));

				Template t = cfg.getTemplate("/NoAccess.ftl");
				response.setContentType("text/html; charset=UTF-8");
				Writer out = response.getWriter();
				t.process(root, out);
				return;
			}

			String collHandle = StringUtil.notNull(
				EIPConfigParser.getButtonAttribute(buttonId, "collHandle"));

  			String scanType = StringUtil.notNull(
  				EIPConfigParser.getButtonAttribute(buttonId, "scanType"));
  			
  			root.put("EIP_MetaList", null);
  			root.put("EIP_ScanType", scanType);

			response.setContentType("text/html; charset=UTF-8");
			Writer out = response.getWriter();
			
			// The id and name lists use identical arguments apart from the attribute requested, so
			// both see the same isMember filtering and locale.
			root.put("EIP_ChildrenIdList", 
			    EIPConfigParser.getChildren(buttonId, "buttonId", isMember, locale));
			
			root.put("EIP_ChildrenNameList", 
				EIPConfigParser.getChildren(buttonId, "name", isMember, locale));

			root.put("EIP_SubChildrenCountList", 
			    EIPConfigParser.getSubChildrenCounts(buttonId, "buttonId", isMember));
			
			root.put("EIP_ChildrenIsScanButtonList", EIPConfigParser.getScanButtonList(buttonId));

			// The child count decides the page. Zero makes this a leaf whose metadata form is
			// prepared below, and any other count leaves Browse.ftl with the child lists only.
			int count = EIPConfigParser.getChildrenCounts(buttonId, isMember);

			// display a warning message indicating that no buttons are available
			if (count == 0 && collHandle.isEmpty() && !scanType.equalsIgnoreCase("Folder") && 
				!scanType.equalsIgnoreCase("Email") && 
				EIPConfigParser.getChildren(buttonId, "buttonId", isMember, locale).size() == 0)
			{
				// The warning needs all of these: a count of zero, an empty collHandle, a scanType
				// other than Folder or Email, and an empty child list. For example, count 0 with
				// scanType "Email" skips it.
				root.put("EIP_MissingScanButton", true);
				root.put("EIP_ScanMessage", EIPResourceBundle.getString("access_denied_message"));
			}

			root.put("EIP_Keyboard", EIPResourceBundle.getString("keyboard_title"));
			session.setAttribute("buttonName", buttonName);
		

			root.put("EIP_ChildrenCounts", count);

			if (count == 0)
			{

				String docType = 
					EIPConfigParser.getButtonAttribute(
						buttonId, "documentType");

				// Both calls update the EIP configuration file, the first with DSData and the
				// document type, which is why EIP_Config is parsed again afterwards.
				EIPConfigParser.updateMetaDataField(dsData,
					docType, buttonId);
				
				EIPConfigParser.updateConfigDependentMenus(buttonId);

				// reload the Config freemarker variable because the calls
				// above update the config file
			    root.put(
			        "EIP_Config", 
			        NodeModel.parse(
			            new InputSource(
			                new FileInputStream(
			                    new File(EIPConfig.getEIPConfigFile())))));
				
				// The menu-agent data is returned as an XML string and is parsed into a node model
				// through a UTF-8 stream.
				root.put("EIP_MenuAgents", 
				    NodeModel.parse(
				        new InputSource(
				            IOUtils.toInputStream(
				                EIPConfigParser.updateMenuAgentMetadata(buttonId), 
				                "UTF-8"))));
				
				ArrayList<String> dependentProfiles = 
				    EIPConfigParser.getMetaDataAttrList(buttonId, 
				        "dependentMenuProfile");
				
				ArrayList<String> profileNameList = new ArrayList<String>();
				// Empty and repeated profile names are dropped while first-seen order is kept. For
				// example, ["", "A", "A", "B"] gives ["A", "B"].
				for (int i = 0; i < dependentProfiles.size(); i++)
				{
					String profileName = dependentProfiles.get(i);
					
					if (!profileName.isEmpty()
						&& !profileNameList.contains(profileName))
					{
						profileNameList.add(profileName);
					}
				}
				
				for(int i = 0; i < profileNameList.size(); i++)
				{
					String profileName = profileNameList.get(i);
					// Each distinct profile gets its own model key, so profile A is exposed as
					// EIP_A, holding the parsed XML from populateDependencyMenus.
					String parmName = "EIP_"+profileName;
					root.put(parmName, NodeModel.parse(new InputSource(
						IOUtils.toInputStream(
						EIPConfigParser.populateDependencyMenus(profileName), 
						"UTF-8"))));	
				}
				
				ArrayList<String> metaName = 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "name");
				
				root.put("EIP_MetaName", metaName);
				
				root.put("EIP_MetaType", 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "type"));
				
				root.put("EIP_MetaRequire", 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "require"));
				
				root.put("EIP_MetaValue", 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "value"));
				
				root.put("EIP_MetaMenu", 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "menu"));

				root.put("EIP_MenuAgent", 
				    EIPConfigParser.getMetaDataAttrList(buttonId, "menuAgent"));
				
				root.put("EIP_ExportMeta",
					StringUtil.notNullOrEmpty(EIPConfigParser.getButtonAttribute(buttonId, "exportMeta"), "false"));

				// This is the raw per-field list, blanks and repeats included.
				// EIP_MetaDependentMenuProfiles holds the de-duplicated names.
				root.put("EIP_MetaDependentMenuProfile", 
			        EIPConfigParser.getMetaDataAttrList(buttonId, "dependentMenuProfile"));
				
				root.put("EIP_MetaDependentMenuProfiles", profileNameList);
	
				String emailAddress = "";
				boolean displayEmailAddress = false;
				
				if (scanType.equalsIgnoreCase("Email"))
				{
					emailAddress = StringUtil.notNull(
						EIPConfigParser.getButtonAttribute(
							buttonId, "defaultEmailAddress"));
			
					// if there isn't a default email address
					// attached to the button then get it from DS
					if (emailAddress.isEmpty())
					{
						// With no button default, a logged-in user's DocuShare e-mail is used, and
						// the address field flag is set whether or not one was found.
						if(loginUser != null)
						{
							emailAddress = 
							StringUtil.notNull(
								dsData.getUserInfo(loginUser).get("email"));
						}
						
						// no default address: display the address field
						displayEmailAddress = true;
					}		
					
					// if there isn't a default email address
					// and no email for the specified user
					// display an error page
					if (emailAddress.isEmpty())
					{
						// An address that is still empty, such as for a guest on a button with no
						// default, ends the request with the no_email error page.
						root.put("EIP_Error", EIPResourceBundle.getString("error"));
						root.put("EIP_ErrorMessage", EIPResourceBundle.getString("no_email"));
		
						Template t = cfg.getTemplate("/NoAccess.ftl");
						response.setContentType("text/html; charset=UTF-8");
						out = response.getWriter();
						t.process(root, out);
						return;
					}					
				}
			
				root.put("EIP_DisplayEmailAddress", displayEmailAddress);
				root.put("EIP_EmailAddress", emailAddress);
				// Labels are looked up through DSData for the button's document type and the
				// metadata names read above.
				root.put("EIP_MetaLabel",
				    dsData.getMetaLabel(EIPConfigParser.getButtonAttribute(
				        buttonId,  "documentType"), metaName));
				
				root.put("EIP_exportScanSetting", exportScanSetting);
				root.put("EIP_isServerOCR", EIPConfig.isServerOCR);
				root.put("EIP_scanOCR", EIPConfigParser.getButtonAttribute(buttonId,"ocr"));
				root.put("EIP_scanRes", EIPConfigParser.getButtonAttribute(buttonId,"res"));
				root.put("EIP_scanColor", EIPConfigParser.getButtonAttribute(buttonId,"scanColor"));
				root.put("EIP_scanFormat", EIPConfigParser.getButtonAttribute(buttonId,"format"));
			}
				
			// Reached for both leaf and non-leaf buttons. The writer was taken from the response
			// before the child lists were built.
			Template t = cfg.getTemplate("/Browse.ftl");
			t.process(root, out);
		}
		catch(Exception e)
		{
			// Only the message is logged, then the exception is wrapped, so template, parsing and
			// I/O failures all leave as EIPException.
			logger.error(e.getMessage());
			throw new EIPException(e);
		}
	}
}
