/*
 * Maps command names to classes and creates commands by name. The constructor loads one class per
 * name in commands from this package. newCommand looks a name up, asks the PortletFactory
 * singleton when the name is unknown, and otherwise returns a fresh instance. registerCommand adds
 * or replaces a mapping at runtime.
 */
package jp.co.beltelio.docushare.amber.command;

import java.util.HashMap;
import java.util.Map;

import jp.co.beltelio.docushare.amber.PortletFactory;

public class WebCommandFactory {
    private static final String PKGNAME = "jp.co.beltelio.docushare.amber.command.";
    /**
     * Each entry is both the lookup key and the simple class name under PKGNAME, so Unlock
     * resolves to the Unlock class in this package.
     */
    private static final String commands[] = { "ApplyAdd", "ApplyAddDocument", "ApplyAddGroup", "ApplyAddEvent",
            "ApplyAddSavedQuery", "ApplyAddSubscription", "ApplyAddUser", "ApplyAddVersion", "ApplyCalendar",
            "ApplyChangeOwner", "ApplyCommand", "ApplyDelete", "ApplyDeleteUser", "ApplyEditQuery", "ApplyLocation",
            "ApplyListNew", "ApplyLogin", "ApplyMembershipGroup", "ApplyPassword", "ApplyPermissions", "ApplyProps",
            "ApplyPropsEvent", "ApplyPropsUser", "ApplyPublish", "ApplySpace", "ApplySpaceClassList", "ApplyUnify",
            "ApplyUserLevel", "ApplyUserQuotas", "ApplyUserName", "ApplyUserMapping", "ApplyWorkspace",
            "ApplyPersonalTrashCan", "CheckOut", "Get", "GetRendition", "GetVersion", "GetAttachment", "ListType",
            "Lock", "Logout", "Synchronize", "Unlock", "ViewCalendar", "Dispatch", "ApplySearch", 
            "ApplyEditTrashcan", "ApplyDeleteExpired", "RunToolbar", "ProcessMultipleCommand", "MultipleDelete", 
            "MultipleRename", "ApplyACLPickUser", "ApplySiteCollections", "ApplyDomain", 
            "Home", "ClassicHome", "QuickSearchHome",
            "ApplyFindUser", "ApplySaveNewQuery", "ApplySavedQueryView", "ApplyError", 
            "ApplySimpleSearch", "PreviewExcludeEvent", "PreviewDeleteEvent", "SetupDeleteConfirmation",
            "ChangeLock", "ApplyPickUserGroup", "ApplySaveCurrentSearch", "MultipleSelectConfirm",
            "RunCalToolbar", "ProcessMultipleChangeOwner", "AddFavorite", "RefineQuery",
            "ApplyClassify", "GetSuccessor", "EditEmailClassifyWizard", "ApplyMember",
            "ApplyCreate","Reapprove", "xdbquery", "JSR168Logout", "DeleteBackgroundJob",
            "BackgroundJob", "ApplyImageStoreSearch", "ApplyThemes", "ApplyContentStore", "ApplyContentStoreSizes",
            "AcceptCookie" };

    private Map commandMap = new HashMap();

   public WebCommandFactory() {
        for (int i = 0; i < commands.length; i++) {
            try {
	               Class commandClas = Class.forName(PKGNAME + commands[i]);
	               commandMap.put(commands[i], commandClas);
            } catch (Exception exc) {
                // A name whose class cannot be loaded is only printed and left out of the map, so
                // later lookups for it go to the portlet factory.
                exc.printStackTrace();
            }
        }
    }

    /**
     *  Creates a new web <code>Command</code> with the given name.
     *  @param      name  command name
     *  @return     new web command, or null if none can be created
     */
    public WebCommand newCommand(String name) {
        // Names in the map take precedence over portlet commands, because the portlet factory is
        // asked only on a miss.
        Class commandClas = (Class) commandMap.get(name);
        if (commandClas == null) {
            WebCommand portletCommand = PortletFactory.getInstance().newCommand(name);
            if (portletCommand == null) {
                return null;
            } else {
                return portletCommand;
            }

        }

        try {
            // A new instance is made on every call through the no-argument constructor. Any
            // failure, including a class that is not a WebCommand, yields null.
            return (WebCommand) commandClas.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Register new command.
     */
    public void registerCommand(String commandName, String className) {
        try {
            Class commandClas = Class.forName(className);
            // Registering an existing name, even a built-in one, replaces its class. A class that
            // fails to load is printed and the old mapping is kept.
            commandMap.put(commandName, commandClas);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}
