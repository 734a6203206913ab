/*
 * Maps command names to command classes in this package, loading each by reflection once, when the
 * factory is built. newCommand then makes a fresh instance per call, and asks PortletFactory for
 * any name not in the map. registerCommand can add or replace entries afterwards with any fully
 * qualified class name, and both methods share the same map.
 */
package jp.co.beltelio.docushare.amber.command;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.PortletFactory;

public class WebCommandFactory
{
	private static final String	PKGNAME = "jp.co.beltelio.docushare.amber.command.";
	
	/**
	 * Each name must match a class name in PKGNAME; a name whose class cannot be loaded is printed
	 * and skipped, so it never reaches the map.
	 */
	private static final String[] commands = { "ApplyAdd", "ApplyAddDocument",
		"ApplyAddDocumentMulti", "ApplyAddDocumentOffice", "ApplyAddGroup", "ApplyAddEvent",
		"ApplyAddSavedQuery", "ApplyAddSubscription",
		"ApplyAddUser", "ApplyAddVersion",
		"ApplyCalendar", "ApplyChangeOwner", "ApplyClassRestrictions",
		"ApplyCommand", "ApplyDelete", "ApplyDeleteUser", "ApplyEditQuery",
		"ApplyEmailTemplate", "ApplyLocation", "ApplyListNew", "ApplyLogin",
		"ApplyMembershipGroup", "ApplyPassword",
		"ApplyPermissions", "ApplyProps", "ApplyPropsEvent", "ApplyPropsUser", "ApplyPublish",
		"ApplySpace", "ApplySpaceClassList", "ApplyUnify", "ApplyUserLevel", "ApplyUserQuotas",
		"ApplyUserName", "ApplyUserMapping", "ApplyWorkspace", "ApplyPersonalTrashCan",
		"CheckOut", "Get", "GetRendition", "GetVersion", "GetAttachment", "ListType",
		"Lock", "Logout", "Synchronize", "Unlock", "ViewCalendar",
		"Dispatch", "ApplySearch", "ApplyEditTrashcan", "ApplyDeleteExpired",
		"RunToolbar", "ProcessMultipleCommand", "MultipleDelete", "MultipleRename",
		"ApplyACLPickUser", "ApplySiteCollections", "ApplyDomain",
		"Home", "ClassicHome","QuickSearchHome",
		"ApplyFindUser", "ApplySaveNewQuery", "ApplySavedQueryView",
		"ApplyError", "ApplySimpleSearch",
		"PreviewExcludeEvent", "PreviewDeleteEvent", "SetupDeleteConfirmation",
		"ChangeLock", "ApplyPickUserGroup", "ApplySaveCurrentSearch",
		"MultipleSelectConfirm", "RunCalToolbar", "ProcessMultipleChangeOwner",
		"AddFavorite", "RefineQuery", "ApplyClassify", "GetSuccessor", "EditEmailClassifyWizard", "ApplyMember",
		"ApplyCreate", "Reapprove", "xdbquery", "JSR168Logout",
		"DeleteBackgroundJob","BackgroundJob", "ApplyImageStoreSearch", "ApplyThemes",
		"ApplyContentStore","ApplyContentStoreSizes","AcceptCookie", "DuplicateContentRule", "ContentRuleManagement",
		"ProcessFilePicker", 
		"filepickerHome",
		"ApplySearchOffice", "ApplySimpleSearchOffice", "ApplyListNewOffice", "ApplyLoginOffice"
				};

	/**
	 * Keys are command names and values are Class objects; a plain HashMap, filled in the
	 * constructor and changed later only by registerCommand.
	 */
	private Map	commandMap;
	
	public WebCommandFactory()
	{
		commandMap = new HashMap();
		for (int i=0; i<commands.length; ++i) {
			try {
				// For example "Get" loads jp.co.beltelio.docushare.amber.command.Get, and the map
				// key stays the short name "Get".
				Class commandClas = Class.forName(PKGNAME + commands[i]);
				commandMap.put(commands[i], commandClas);
			}
			catch (Exception exc) { exc.printStackTrace(); }
		}
	}
	
	public WebCommand newCommand(String name)
	{
		Class commandClas = (Class) commandMap.get(name);
		// Unknown names fall through to the portlet factory, whose command is returned as is, or
		// null when it has none.
		if (commandClas == null)
		{
			WebCommand portletCommand = PortletFactory.getInstance().newCommand(name);
			if (portletCommand == null)
			{
				return null;
			}
			else
			{
				return portletCommand;
			}
		}
		try {
			// A new instance per call, so commands hold no state across requests; a failed
			// instantiation or a class that is not a WebCommand (the cast sits inside the try)
			// yields null.
			return (WebCommand) commandClas.newInstance();
		}
		catch (Exception e) {
			return null;
		}
		
	}
	
	public void registerCommand(String commandName, String className)
	{
		try
		{
			Class commandClas = Class.forName(className);
			// A later call with an existing name replaces the earlier class; a load failure is
			// printed and leaves the map unchanged.
			commandMap.put(commandName, commandClas);
		}
		catch (Exception exc) { exc.printStackTrace(); }			
	}
}
