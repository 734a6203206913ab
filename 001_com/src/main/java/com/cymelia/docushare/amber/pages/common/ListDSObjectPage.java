/*
 * Loads a User or Group by handle with all properties and renders it as XML into mXML for a view
 * or edit form. processView picks a generateXML overload by the object's original class name. Each
 * overload writes a header, then class-specific entries: memberships and subscriptions for users,
 * member menus and the change_access radio for groups, plus the handle for both. It then adds the
 * generic property list from getObjectXML and a footer carrying any validation errors. Every
 * failure is rethrown through redirect, so callers get a RedirectionException rather than a
 * partial document.
 */
package com.cymelia.docushare.amber.pages.common;

import com.cymelia.docushare.DSClass;
import com.cymelia.docushare.DSException;
import com.cymelia.docushare.DSHandle;
import com.cymelia.docushare.DSObject;
import com.cymelia.docushare.DSPermission;
import com.cymelia.docushare.DSObjectIterator;
import com.cymelia.docushare.DSSelectSet;
import com.cymelia.docushare.amber.error.RedirectionException;
import com.cymelia.docushare.amber.jmx.settings.AmberSettingsBean;
import com.cymelia.docushare.amber.validation.ErrorMessage;
import com.cymelia.docushare.config.IConfigurable;
import com.cymelia.docushare.impl.server.Attribute;
import com.cymelia.docushare.object.DSGroup;
import com.cymelia.docushare.object.DSUser;
import com.cymelia.docushare.property.DSMenuPropDesc;
import com.cymelia.docushare.property.DSPropDesc;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * class used for taking an object handle and figuring out the data
 * in XML form for the view form so that the user can modify the
 * data in the XML
 */
public abstract class ListDSObjectPage extends DSObjectPage
{
  /**
   * generates the XML for the User or Group with the given handle
   */
  protected void processView(String handle, int mode, int valueMode)	
  {
    // Delegates with no validation errors for the footer.
    processView(handle, mode, valueMode, null);
  }

  /**
   * generates the XML for the User or Group with the given handle
   */
  protected void processView(String handle, int mode, int valueMode, ErrorMessage[] errors)	
  {
    DSSelectSet selectSet = null;
    DSObject dsObject = null;
    DSHandle dsHandle = null;
    DSClass dsClass = null;

    try
    {
      selectSet = DSSelectSet.ALL_PROPERTIES;
      dsHandle = new DSHandle(handle);

      // ALL_PROPERTIES is fetched because getObjectXML later reads every property descriptor of
      // the class.
      dsObject = mDSSession.getObject(dsHandle, selectSet);
      dsClass = dsObject.getDSClass();
      String name = dsClass.getOriginalClassName();

      // Objects of any other class leave mXML as it was, with no error raised.
      if (name.equals("User"))
        mXML = generateXML((DSUser)dsObject, mode, valueMode, errors);
      else if (name.equals("Group"))
        mXML = generateXML((DSGroup)dsObject, mode, valueMode, errors);

      if (mLogger.isDebugEnabled()) 
        mLogger.debug(mXML);
    }
    catch(Exception ex)
    {
      throw redirect(ex); 
    }
  }

  /**
   * generates the XML for a User object
   */
  protected String generateXML(DSUser user, int mode, int valueMode, 
    ErrorMessage[] errors) throws RedirectionException
  {
    StringBuffer buf = new StringBuffer();
    DSSelectSet selectSet = new DSSelectSet(new String[]
      {"Object.title", "User.last_name", "User.first_name", "User.username", 
        "User.domain", "Group.domain"});

    // Only modes 0 and 1 are accepted; any other value redirects before any XML is written.
    if (mode != 1 && mode != 0)
      throw redirect(new Exception(getMessage("InvalidDSObjectPageMode")));

    try
    {
      buf.append(generateHeader(user, user.getDSClass().getName(), mode));
      // Linked objects are fetched with only the title, name, username and domain columns listed
      // in the select set above.
      DSObjectIterator iterator = user.getSources("membership", false, selectSet);
      //groups the user is a member of, linked to the detail page
      Attribute[] attribute = transformMembers(iterator, true, 
        !user.getHandle().equals(mDSSession.getDomainPrincipal(1)));

      // The last flag is true only when there are two or more groups, so it is false for a single
      // membership; the entries link to ListUserDetailPage.jsp.
      buf.append(createSpecialMenuPropDesc("members", getMessage("MemberOf"), attribute,
        attribute, "member_of_help", false, true, true,  (attribute != null 
        && attribute.length > 1), "ListUserDetailPage.jsp"));

      // Received subscriptions are turned into menu attributes in the same way, but without
      // detail-page links.
      iterator = user.subscriptionsReceived(selectSet);
      attribute = transformSubscriptions(iterator);

      buf.append(createMenuPropDesc("subscriptions", getMessage("subscriptions_received.User_label"),
        attribute, attribute, "subscriptions_received.User_help", false, true, true, 
        (attribute != null && attribute.length > 1)));
      buf.append(createStringPropDesc("handle", getMessage("handle_label"), 
        user.getHandle().toString(), "handle_help", false, (mode == 0), 
        (mode == 0 ? false : false), false));
      // Generic properties come after the class-specific entries, and the footer closes the
      // document.
      buf.append(getObjectXML(user, mode, valueMode));
      buf.append(generateFooter(errors));
    }
    catch (Exception ex)
    {
      throw redirect(ex); 
    }

    return buf.toString();
  }

  /**
   * generates the XML for a Group object
   */
  protected String generateXML(DSGroup group, int mode, int valueMode, 
    ErrorMessage[] errors) throws RedirectionException
  {
    StringBuffer buf = new StringBuffer();

    if (mode != 1 && mode != 0)
      throw redirect(new Exception(getMessage("InvalidDSObjectPageMode")));

    try
    {
      // The group handle is reused below for the exclusion set and for comparisons against domain
      // principals.
      DSHandle groupHandle = group.getHandle();
      DSSelectSet selectSet = new DSSelectSet(new String[]
        {"Object.title", "User.last_name", "User.first_name", "User.username", "User.domain", "Group.domain"});

      buf.append(generateHeader(group, group.getDSClass().getName(), mode));

      buf.append(createStringPropDesc("handle", getMessage("handle_label"), 
        groupHandle.toString(), "handle_help", false, (mode == 0), (mode == 0 ? false : false), false));

      String modifiedByName = null;

      // A missing or unreadable modifier is swallowed and shown as an empty string, so the rest of
      // the form still renders.
      try
      {
        modifiedByName = (String) group.getModifiedBy(selectSet).get("User_username");
      }
      catch (Exception iterEx)
      {
        //ignore exception. don't set modified_by
      }

      buf.append(createStringPropDesc("modified_by", getMessage("modified_by_label"), 
        (modifiedByName == null) ? "" : modifiedByName, "modified_by_help", false, (mode == 0), false, false));

      DSObjectIterator iterator = group.getMembers(selectSet);
      Attribute[] attribute = transformMembers(iterator);

      // Posted add_members values are wrapped as Attribute objects, each built from the same
      // string twice; when none are posted, values stays null.
      String[] addMembers = mRequest.getParameterValues("add_members");
      Attribute[] values = null;

      if (addMembers != null)
      {
        values = new Attribute[addMembers.length];
  
        for (int x = 0; x < values.length; x++)
          values[x] = new Attribute(addMembers[x], addMembers[x]);
      }

      // Membership editing is offered unless the group is one of two particular domain principals.
      // For those groups neither remove_members nor add_members is emitted, only the members
      // entry.
      boolean editMembers =(!groupHandle.equals(group.getSession().getDomainPrincipal(1002))
        && !groupHandle.equals(group.getSession().getDomainPrincipal(1003)));

      if (editMembers)
        buf.append(createMenuPropDesc("remove_members", getMessage("rem_members_label"), 
          values, attribute, "rem_members_help", false, true, (mode == 0), true));
		  
      buf.append(createSpecialMenuPropDesc("members", getMessage("members_label"), 
        attribute, attribute, "members_help", false, true, (mode == 0), 
        (attribute != null && attribute.length > 1), "ListGroupDetailPage.jsp"));
  
      if (editMembers)
      {
        // The add menu lists every Group and then every User that is not excluded, in the order
        // the server returns them.
        ArrayList addMembersList = new ArrayList();

        HashSet excludeSet = new HashSet();         
        //add the group itself to list of objects to be excluded 
        //from the add_members menu
        excludeSet.add(groupHandle);

        // For the account, content and site admin groups, the principal returned by
        // getDomainPrincipal(1) is also left out of the add menu.
        if (groupHandle.equals(DSGroup.account_admin_handle) 
          || groupHandle.equals(DSGroup.content_admin_handle) 
          || groupHandle.equals(DSGroup.site_admin_handle))
            excludeSet.add(mDSSession.getDomainPrincipal(1));
        
        // Handles of current members are excluded so that the add menu offers only non-members.
        DSObjectIterator iter = group.getMembers(selectSet);

        while(iter.hasNext())
        {
          DSObject obj = iter.nextObject();
          //exclude Users and Groups that are already in the group
          excludeSet.add(obj.getHandle());
        }

        DSObjectIterator iter1 = mDSSession.instances("Group", selectSet);

        while (iter1.hasNext())
        {
          DSObject obj = iter1.nextObject();

          // The exclusion test relies on DSHandle equality and hashing, since excludeSet is a
          // HashSet of handles.
          if (!excludeSet.contains(obj.getHandle()))
            addMembersList.add(transformMember(obj));
        }
        
        DSObjectIterator iter2 = mDSSession.instances("User", selectSet);

        while (iter2.hasNext())
        {
          DSObject obj = iter2.nextObject();

          if (!excludeSet.contains(obj.getHandle()))
            addMembersList.add(transformMember(obj));
        }

        // The same array variable now holds the add candidates instead of the current members.
        attribute = (Attribute[])addMembersList.toArray(new Attribute[addMembersList.size()]);
        String[] removeMembers = mRequest.getParameterValues("remove_members");
        values = null;
         
        if (removeMembers != null)
        {
          values = new Attribute[removeMembers.length];
     
          for (int x = 0; x < values.length; x++)
            values[x] = new Attribute(removeMembers[x], removeMembers[x]);
        }
       
        buf.append(createMenuPropDesc("add_members", 
          getMessage("add_members_label"), values, attribute, "add_members_help", false, true, 
          (mode == 0), true));
      }

      // Group Ownership Editing
      String[] radioLabels = {"change_access.Group_true", "change_access.Group_false"};
      String[] radioValues = {"owner", "members"};

      // The change_access radio is shown by default. It is hidden only when the Amber settings are
      // read successfully and allow multiple group managers; any failure while fetching them keeps
      // it shown.
      boolean showChangeAccess = true;
      try{
          IConfigurable configurable = getAmberIConfigurable(mDSSession.getDomain());
          AmberSettingsBean amberBean = (AmberSettingsBean)configurable.getConfig("123");
          showChangeAccess = !amberBean.getEnableMultipleGroupManagers();
      }
      catch(Exception exx){
          showChangeAccess = true;
      }
      if(showChangeAccess) {
          // The selected value is "owner" when checkPermissions(group, DSPermission.WriteObject) is false, else
          // "members".
          boolean isOwnerAccess = (! group.checkPermissions(group, DSPermission.WriteObject));
          boolean changeAccessReadOnly = (mode == 0);
          // Besides mode 0, these two specific domain principals always get the radio as
          // read-only.
          if(groupHandle.equals(mDSSession.getDomainPrincipal(1005))
                  || groupHandle.equals(mDSSession.getDomainPrincipal(1004))) {
              changeAccessReadOnly = true;
          }
          buf.append(createMultiRadioPropDesc("change_access", getMessage("change_access.Group_label"),
                  "change_access.Group_help", radioLabels, radioValues, changeAccessReadOnly,
                  isOwnerAccess?"owner":"members"));
      }
  
      buf.append(getObjectXML(group, mode, valueMode));
      buf.append(generateFooter(errors));
    }
    catch (DSException dex)
    {
      // DSException is handled separately only to skip the stack trace that is printed for other
      // exceptions.
      throw redirect(dex); 
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
      throw redirect(ex); 
    }

    return buf.toString();
  }

  /**
   * gets the XML data for a specified object
   * @param mode refers to what state the xml is (view mode or edit mode)
   */
  protected String getObjectXML(DSObject object, int mode, int valueMode) throws Exception
  {
    // Emits one property entry per descriptor of the object's class, in descriptor order, with the
    // value chosen by valueMode.
    StringBuffer buf = new StringBuffer();

    try
    {
      DSClass theDSClass = object.getDSClass();
      DSPropDesc[] props = theDSClass.getPropDescs();
      boolean domainEnabled = isDomainEnabled();

      for (int k = 0; k < props.length; k++)	
      {
        props[k].getName();

        //add domain property for view
        if (props[k].getName().equals("domain"))
        {
          // With domains disabled, the domain property is left out of the XML entirely.
          if (!domainEnabled)
            continue;

          // Any class not named User is cast to DSGroup, so this branch assumes a User or Group
          // object.
          String domain = theDSClass.getName().equals("User") ? 
            ((DSUser)object).getDomain() : ((DSGroup)object).getDomain();
          // The object's domain is stored as the descriptor's default so that the value-mode
          // branches below start from it.
          props[k].setDefaultValue(domain);
        }

        Object propValue = props[k].getDefaultValue();
        
        // valueMode 10 takes values from the request and falls back to the descriptor default; any
        // other valueMode reads the stored property from the object.
        if (valueMode == 10)
        {
          if (props[k].isMultiValued())
          {
            String[] value = mRequest.getParameterValues(props[k].getName()); 
 
            if (value != null)  
              propValue = value;
          }
          else
          {
            String value = mRequest.getParameter(props[k].getName());

            // An empty single-valued parameter keeps the default rather than overwriting it, and
            // non-empty text is converted to the property's type.
            if (value != null && !value.equals(""))
              propValue = convertValue(value, propValue, props[k].getType()); 
          }
        }
        else
          propValue = object.get(props[k].getName());

        // Multi-valued results are joined with commas into one string, so {a, b} becomes a,b; a
        // null array is passed on as null.
        if (props[k].isMultiValued())
        {
          String[] value = (String[])propValue;
          
          if (value != null)
          {
            StringBuffer temp = new StringBuffer();
            // When the type code is 20, the descriptor is cast to DSMenuPropDesc and each stored
            // value is replaced by its menu label in the session locale.
            boolean isMenu = props[k].getType() == 20;

            for (int i = 0; i < value.length; i++)
            {
              if (i != 0)
                temp.append(",");
 
              if (isMenu)
                temp.append(((DSMenuPropDesc)props[k]).getMenuDescLabel(value[i], mDSSession.getLocale()));
              else
                temp.append(value[i]);
            }
 
            propValue = temp.toString();
          }
        }

        buf.append(getPropDescXML(props[k], theDSClass, propValue));
      }
    }
    catch (Exception ex)
    {
      throw redirect(ex);
    }
      
    return buf.toString();
  }
}
