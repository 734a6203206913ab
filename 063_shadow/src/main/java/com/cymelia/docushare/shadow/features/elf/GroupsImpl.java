package com.cymelia.docushare.shadow.features.elf;

import com.google.inject.Inject;
import com.cymelia.docushare.shadow.features.Groups;
import com.cymelia.docushare.shadow.session.ShadowSessionScoped;

import java.util.List;

/**
 * Group membership and group license checks for the current shadow session, delegated to the elf session.
 */
@ShadowSessionScoped
public class GroupsImpl implements Groups {
    private final ElfSession elfSession;

    @Inject
    public GroupsImpl(ElfSession elfSession) {
        this.elfSession = elfSession;
    }

    /**
     * @return the handles of the groups of which the calling user is a member.
     */
    @Override
    public List<String> groupMembership() {
        return elfSession.getMembership();
    }

    /**
     * Tell whether an action would exceed the number of licenses available to a
     * group.
     *
     * @param groupHandle
     *            of the licensed group.
     * @param licenseAmount
     *            number allowed by the current License in place.
     * @return true if performing the hypothetical action would cause the group
     *         to exceed its licensed limit.
     */
    @Override
    public boolean checkGroupLicense(String groupHandle, int licenseAmount) {
        return elfSession.checkGroupLicense(groupHandle, licenseAmount);
    }

}
