package com.cymelia.docushare.avalon.elfbase.governanceGroups.shadow;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.features.elf.ElfObject;
import com.cymelia.docushare.shadow.features.elf.UserHandleProvider;
import com.cymelia.docushare.shadow.platform.UserAccess;
import com.cymelia.docushare.shadow.resource.ShadowAccess;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;
import com.cymelia.docushare.util.JDOMUtil;

import java.util.List;

import org.jdom.Document;

/**
 * User Access Implementation
 * 
 */
@ShadowSessionScoped
public class UserAccessImpl implements UserAccess {

  /** The URI for the getting list of governance groups */
  private static final String GOVERNANCE_GROUPS = "/elf/governanceGroups";

  /**
   * Selects the handle of the group whose Governance roleName equals the given name, e.g.
   * 'Administrators'.
   */
  private static final String HANDLE_XPATH_FORMAT =
      "/found/objects[1]/object[com.cymelia.xcm.elf.Governance/roleName='%s']/@handle";

  /** The ShadowAccess API */
  private final ShadowAccess shadowAccess;

  /** The groups API */
  private final Groups groups;

  /** The UserHandle Provider */
  private final UserHandleProvider userHandleProvider;

  /** Access to ElfObject */
  private final ElfObject elfObject;

  /**
   * Constructor
   * 
   * @param shadowAccess
   * @param groups
   * @param userHandleProvider
   * @param elfObject
   */
  @Inject
  public UserAccessImpl(ShadowAccess shadowAccess, Groups groups,
      UserHandleProvider userHandleProvider, ElfObject elfObject) {
    this.shadowAccess = shadowAccess;
    this.groups = groups;
    this.userHandleProvider = userHandleProvider;
    this.elfObject = elfObject;
  }

  @Override
  public boolean governanceGroupMember(String groupName) {
    // The full governance group list is fetched on every call; no result is kept here.
    Document allGovernanceGroups = shadowAccess.get(GOVERNANCE_GROUPS);
    // Get the handle for the specified governance group role.
    String groupHandle =
        JDOMUtil.ref(allGovernanceGroups, String.format(HANDLE_XPATH_FORMAT, groupName), null);
    // Get a list of handles for the current user
    List<String> groupMembership = groups.groupMembership();
    // See if one of the handles from the current user matches the desired group handle.
    return groupMembership.contains(groupHandle);
  }

  public boolean isGuestEnabled() {
    // Guest access is never enabled
    return false;
  }


  /**
   * Asks about the user from the handle provider in this session scope, not an arbitrary user.
   */
  public boolean isSystemUser() {
    // Test for the presence of the com.cymelia.xcm.elf.SystemInvariant class.
    // Need to decode properties to see if this class is part of this user or not
    Document user = elfObject.identify(userHandleProvider.get());
    // Get the alias for the class, if there is one.
    String prefix =
        JDOMUtil.ref(user, "/found/prefixes/prefix[. = 'com.cymelia.xcm.elf.SystemInvariant/']/@name",
            "com.cymelia.xcm.elf.SystemInvariant");
    // if the system Invariant properties are there, this is a system user, otherwise,
    // it is not.
    return JDOMUtil.ref(user, "/found/objects[1]/object/" + prefix, null) != null;
  }

}
