/*
 * Drives the advanced LDAP directory settings page. process gets the "directory" configurable and
 * loads each localized label into a field. getDisplayString writes those labels into one
 * DirectoryConfig XML element, together with the bean's current settings, so process must run
 * first. updateParameters clears boolean switches for unchecked checkboxes. processRequest
 * validates and persists the settings on apply, or resets them on reset. The bean and the request
 * are passed to each of these methods rather than kept in fields.
 */
package com.cymelia.docushare.amber.pages.admin.accounts;

import com.cymelia.docushare.amber.pages.admin.services.ServicePage;
import com.cymelia.docushare.config.IConfigurable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public abstract class LdapConfigAdv extends ServicePage {

    /**
     * Set on each process call; it is protected, and nothing in this class reads it after it is
     * assigned.
     */
    protected IConfigurable configurable = null;
    /**
     * Each label field below is null until process runs, and getDisplayString entity-escapes it
     * into the XML.
     */
    protected String authModeUserLabel = null;
    protected String authModeAgentLabel = null;
    protected String isUserAccessFilterLabel = null;
    protected String isGroupAccessFilterLabel = null;
    protected String isUserPrivacyFilterLabel = null;
    protected String isMembershipFilterLabel = null;
    protected String filterLabel = null;
    protected String synchUserLabel =  null;
    protected String synchGroupLabel = null;
    protected String isAutoCreateUserLabel = null;
    protected String isAutoRemoveUserLabel = null;
    protected String isAutoMembershipGroupLabel = null;
    protected String isAutoCreateGroupLabel = null;
    protected String isAutoRemoveGroupLabel = null;
    protected String isAutoSyncLabel = null;
    protected String autoSyncEveryLabel = null;
    protected String autoSyncDayLabel = null;
    protected String autoSyncAtLabel = null;
    protected String autoSyncHourLabel = null;
    protected String autoSyncMinuteLabel = null;
    protected String isWriteBackLabel = null;
    protected String isDynamicGroupsLabel = null;
    protected String isGroupsLabel = null;
    protected String isLoginSynchLabel = null;

    @Override
    protected void process(HttpServletRequest aRequest, HttpServletResponse aResponse) throws ServletException {
        // Get a configurable handle from Config service.
        configurable = getIConfigurable("directory", 2);

        // Get messages.
        authModeUserLabel = getMessage("User");
        authModeAgentLabel = getMessage("agent_label");
        isUserAccessFilterLabel = getMessage("isUserAccessFilter_label");
        isGroupAccessFilterLabel = getMessage("isGroupAccessFilter_label");
        isUserPrivacyFilterLabel = getMessage("isUserPrivacyFilter_label");
        isMembershipFilterLabel = getMessage("isMembershipFilter_label");
        filterLabel = getMessage("filter_label");
        // Uses the same "User" message key as authModeUserLabel, so both attributes show the same
        // text.
        synchUserLabel = getMessage("User");
        synchGroupLabel = getMessage("Group");
        isAutoCreateUserLabel = getMessage("isAutoCreateUser_label");
        isAutoRemoveUserLabel = getMessage("isAutoRemoveUser_label");
        isAutoMembershipGroupLabel = getMessage("isAutoMembershipGroup_label");
        isAutoCreateGroupLabel = getMessage("isAutoCreateGroup_label");
        isAutoRemoveGroupLabel = getMessage("isAutoRemoveGroup_label");
        isAutoSyncLabel = getMessage("isAutoSync_label");
        isDynamicGroupsLabel = getMessage("isDynamicGroups_label");
        isGroupsLabel = getMessage("isGroups_label");
        isLoginSynchLabel = getMessage("isLoginSynch_label");
        isWriteBackLabel = getMessage("isWriteBack_label");
        autoSyncEveryLabel = getMessage("autoSyncEvery_label");
        autoSyncDayLabel = getMessage("autoSyncDay_label");
        autoSyncAtLabel = getMessage("autoSyncAt_label");
        autoSyncHourLabel = getMessage("autoSyncHour_label");
        autoSyncMinuteLabel = getMessage("autoSyncMinute_label");
    }

    /**
     * Process the request.
     * @param dirConfigBean Directory config bean
     * @param request The incoming ServletRequest.
     * @exception ServletException If an error occurs
     * @exception Exception If an error occurs
     */
    protected void processRequest(LdapConfigBean dirConfigBean, HttpServletRequest request) throws ServletException, Exception {
        // Only applyButton triggers validation and saving, and resetButton restores the advanced
        // settings through resetAdv. If both buttons are present, apply wins because it is checked
        // first. If neither is present, the bean is left as it is.
        if (request.getParameter("applyButton") != null) {
            // An enabled filter must hold non-blank text after trimming, so isUserAccessFilter
            // true with "   " fails with error.filter, while a disabled filter may be blank. The
            // checks run in order and the first failure throws, so the user sees one message at a
            // time.
            if (dirConfigBean.getIsUserAccessFilter() && dirConfigBean.getUserAccessFilter().trim().length() == 0) {
                throw new ServletException(getMessage("error.filter"));
            }
            if (dirConfigBean.getIsGroupAccessFilter() && dirConfigBean.getGroupAccessFilter().trim().length() == 0) {
                throw new ServletException(getMessage("error.filter"));
            }
            if (dirConfigBean.getIsUserPrivacyFilter() && dirConfigBean.getUserPrivacyFilter().trim().length() == 0) {
                throw new ServletException(getMessage("error.filter"));
            }
            if (dirConfigBean.getIsMembershipFilter() && dirConfigBean.getUserMembershipFilter().trim().length() == 0) {
                throw new ServletException(getMessage("error.filter"));
            }
            // The five object-class and member-attribute names are required whatever the switches
            // say; any blank one raises error.objectClasses.
            if (dirConfigBean.getUserClass().trim().length() == 0 ||
                    dirConfigBean.getStaticGroupClass().trim().length() == 0 ||
                    dirConfigBean.getStaticGroupMember().trim().length() == 0 ||
                    dirConfigBean.getDynamicGroupClass().trim().length() == 0 ||
                    dirConfigBean.getDynamicGroupMember().trim().length() == 0 ) {
                throw new ServletException(getMessage("error.objectClasses"));
            }

            // Runs after the blank check above, so the bean's validator only ever sees non-blank
            // membership filter text. The syntax rules live in the bean.
            if (dirConfigBean.getIsMembershipFilter()
                && !dirConfigBean.membershipFilterValidator(dirConfigBean.getUserMembershipFilter())) {
                throw new ServletException(getMessage("error.membershipfilter"));
            }

            // The schedule is checked only when auto sync is on. With auto sync off, out-of-range
            // day, hour or minute values pass and are persisted as they are.
            if (dirConfigBean.getIsAutoSync()
                && !autoSyncTimeValidator(dirConfigBean.getAutoSyncDayInterval(), dirConfigBean.getAutoSyncHour(), dirConfigBean.getAutoSyncMinute())) {
                throw new ServletException(getMessage("error.autosynctime"));
            }

            // Reached only when every check passes; a thrown ServletException means nothing from
            // this request is persisted.
            dirConfigBean.persistLdapDataAdv();
        } else if (request.getParameter("resetButton") != null) {
            dirConfigBean.resetAdv();
        }
    }

    /**
     * Method used to validate the autosync time.
     * @param dayInterval the number of days to go between runs
     * @param hour the hour on which to run the task
     * @param minute the minute on which to run the task
     * @return boolean
     */
    private boolean autoSyncTimeValidator(int dayInterval, int hour, int minute) {
        // Accepts a day interval of 1 to 99, an hour of 0 to 23 and a minute of 0 to 59, all
        // inclusive. For example, (7, 23, 59) passes, (0, 12, 0) fails at the first test and (1,
        // 24, 0) fails the hour test.
        if ((dayInterval <= 0) || (dayInterval >= 100)) {
            return false;
        }
        if ((hour < 0) || (hour >= 24)) {
            return false;
        }
        if ((minute < 0) || (minute >= 60)) {
            return false;
        }
        return true;
    }

    /**
     * Builds a single empty DirectoryConfig element whose attributes carry both the current values
     * and their labels. Labels and filter texts go through parseToEntity. The booleans, numbers
     * and object-class names from the bean are appended unescaped. Each *_help attribute holds its
     * own key name as literal text, not a looked-up message.
     */
    protected String getDisplayString(LdapConfigBean dirConfigBean, HttpServletRequest request) throws Exception {
        StringBuffer buf = new StringBuffer();
        // Every later append begins by closing the previous attribute's quote. Any new attribute
        // must follow the same pattern, and the final "\">" closes the last value and the start
        // tag.
        buf.append("<DirectoryConfig locale=\"");
        buf.append(mLocale).append("\" type=\"");
        buf.append("LDAP");
        buf.append("\" authMode=\"").append(dirConfigBean.getAuthMode());
        buf.append("\" authModeUser_label=\"").append(parseToEntity(authModeUserLabel));
        buf.append("\" authModeUser_help=\"").append("authModeUser_help");
        buf.append("\" authModeAgent_label=\"").append(parseToEntity(authModeAgentLabel));
        buf.append("\" authModeAgent_help=\"").append("authModeAgent_help");
        // Fixed codes 0 and 1 are written beside authMode, whose value comes from the bean.
        buf.append("\" authUser=\"").append(0);
        buf.append("\" authAgent=\"").append(1);
        buf.append("\" isUserAccessFilter=\"").append(dirConfigBean.getIsUserAccessFilter());
        buf.append("\" isUserAccessFilter_label=\"").append(parseToEntity(isUserAccessFilterLabel));
        buf.append("\" isUserAccessFilter_help=\"").append("isUserAccessFilter_help");
        buf.append("\" userAccessFilter=\"").append(parseToEntity(dirConfigBean.getUserAccessFilter()));
        buf.append("\" isUserPrivacyFilter=\"").append(dirConfigBean.getIsUserPrivacyFilter());
        buf.append("\" isUserPrivacyFilter_label=\"").append(parseToEntity(isUserPrivacyFilterLabel));
        buf.append("\" isUserPrivacyFilter_help=\"").append("isUserPrivacyFilter_help");
        buf.append("\" userPrivacyFilter=\"").append(parseToEntity(dirConfigBean.getUserPrivacyFilter()));
        buf.append("\" isMembershipFilter=\"").append(dirConfigBean.getIsMembershipFilter());
        buf.append("\" isMembershipFilter_label=\"").append(parseToEntity(isMembershipFilterLabel));
        buf.append("\" isMembershipFilter_help=\"").append("isMembershipFilter_help");
        buf.append("\" userMembershipFilter=\"").append(parseToEntity(dirConfigBean.getUserMembershipFilter()));
        buf.append("\" filter_label=\"").append(parseToEntity(filterLabel));
        buf.append("\" filter_help=\"").append("filter_help");
        buf.append("\" membershipFilter_help=\"").append("membershipFilter_help");
        buf.append("\" synchUser_label=\"").append(parseToEntity(synchUserLabel));
        buf.append("\" synchUser_help=\"").append("synchUser_help");
        buf.append("\" synchGroup_label=\"").append(parseToEntity(synchGroupLabel));
        buf.append("\" synchGroup_help=\"").append("synchGroup_help");
        buf.append("\" isLoginSynch=\"").append(dirConfigBean.getIsLoginSynch());
        buf.append("\" isLoginSynch_label=\"").append(parseToEntity(isLoginSynchLabel));
        buf.append("\" isLoginSynch_help=\"").append("isLoginSynch_help");
        buf.append("\" isAutoCreateUser=\"").append(dirConfigBean.getIsAutoCreateUser());
        buf.append("\" isAutoCreateUser_label=\"").append(parseToEntity(isAutoCreateUserLabel));
        buf.append("\" isAutoCreateUser_help=\"").append("isAutoCreateUser_help");
        buf.append("\" isAutoRemoveUser=\"").append(dirConfigBean.getIsAutoRemoveUser());
        buf.append("\" isAutoRemoveUser_label=\"").append(parseToEntity(isAutoRemoveUserLabel));
        buf.append("\" isAutoRemoveUser_help=\"").append("isAutoRemoveUser_help");
        buf.append("\" isGroups=\"").append(dirConfigBean.getIsGroups());
        buf.append("\" isGroups_label=\"").append(parseToEntity(isGroupsLabel));
        buf.append("\" isGroups_help=\"").append("isGroups_help");
        buf.append("\" isAutoCreateGroup=\"").append(dirConfigBean.getIsAutoCreateGroup());
        buf.append("\" isAutoCreateGroup_label=\"").append(parseToEntity(isAutoCreateGroupLabel));
        buf.append("\" isAutoCreateGroup_help=\"").append("isAutoCreateGroup_help");
        buf.append("\" isGroupAccessFilter=\"").append(dirConfigBean.getIsGroupAccessFilter());
        buf.append("\" isGroupAccessFilter_label=\"").append(parseToEntity(isGroupAccessFilterLabel));
        buf.append("\" isGroupAccessFilter_help=\"").append("isGroupAccessFilter_help");
        buf.append("\" groupAccessFilter=\"").append(parseToEntity(dirConfigBean.getGroupAccessFilter()));
        buf.append("\" isAutoRemoveGroup=\"").append(dirConfigBean.getIsAutoRemoveGroup());
        buf.append("\" isAutoRemoveGroup_label=\"").append(parseToEntity(isAutoRemoveGroupLabel));
        buf.append("\" isAutoRemoveGroup_help=\"").append("isAutoRemoveGroup_help");
        buf.append("\" isAutoSync=\"").append(dirConfigBean.getIsAutoSync());
        buf.append("\" isAutoSync_label=\"").append(parseToEntity(isAutoSyncLabel));
        buf.append("\" isAutoSync_help=\"").append("isAutoSync_help");
        buf.append("\" autoSyncDayInterval=\"").append(dirConfigBean.getAutoSyncDayInterval());
        buf.append("\" autoSyncEvery_label=\"").append(parseToEntity(autoSyncEveryLabel));
        buf.append("\" autoSyncDay_label=\"").append(parseToEntity(autoSyncDayLabel));
        buf.append("\" autoSyncAt_label=\"").append(parseToEntity(autoSyncAtLabel));
        buf.append("\" autoSyncHour=\"").append(dirConfigBean.getAutoSyncHour());
        buf.append("\" autoSyncHour_label=\"").append(parseToEntity(autoSyncHourLabel));
        buf.append("\" autoSyncMinute=\"").append(dirConfigBean.getAutoSyncMinute());
        buf.append("\" autoSyncMinute_label=\"").append(parseToEntity(autoSyncMinuteLabel));
        buf.append("\" isDynamicGroups=\"").append(dirConfigBean.getIsDynamicGroups());
        buf.append("\" isDynamicGroups_label=\"").append(parseToEntity(isDynamicGroupsLabel));
        buf.append("\" isDynamicGroups_help=\"").append("isDynamicGroups_help");
        buf.append("\" userClass=\"").append(dirConfigBean.getUserClass());
        buf.append("\" staticGroupClass=\"").append(dirConfigBean.getStaticGroupClass());
        buf.append("\" staticGroupMember=\"").append(dirConfigBean.getStaticGroupMember());
        buf.append("\" dynamicGroupClass=\"").append(dirConfigBean.getDynamicGroupClass());
        buf.append("\" dynamicGroupMember=\"").append(dirConfigBean.getDynamicGroupMember());
        // The start tag is followed at once by its end tag, so the element has no children.
        buf.append("\">");

        buf.append("</DirectoryConfig>");
        // The full XML, including filter texts and object-class names, goes to the debug log when
        // debug is enabled.
        if (mLogger.isDebugEnabled()) {
            mLogger.debug(buf.toString());
        }
        return buf.toString();
    }

    /**
     * A browser sends nothing for an unchecked checkbox, so each flag is cleared only when its
     * hidden "_name" companion shows the field was on the form. For example, with _isGroups
     * present and isGroups absent, setIsGroups(false) is called; with both absent, the bean keeps
     * its value. No flag is ever set to true here.
     */
    protected void updateParameters(LdapConfigBean dirConfigBean, HttpServletRequest request) {
        if (request.getParameter("isUserAccessFilter") == null && request.getParameter("_isUserAccessFilter") != null) {
            dirConfigBean.setIsUserAccessFilter(false);
        }
        if (request.getParameter("isUserPrivacyFilter") == null && request.getParameter("_isUserPrivacyFilter") != null) {
            dirConfigBean.setIsUserPrivacyFilter(false);
        }
        if (request.getParameter("isMembershipFilter") == null && request.getParameter("_isMembershipFilter") != null) {
            dirConfigBean.setIsMembershipFilter(false);
        }
        if (request.getParameter("isLoginSynch") == null && request.getParameter("_isLoginSynch") != null) {
            dirConfigBean.setIsLoginSynch(false);
        }
        if (request.getParameter("isAutoCreateUser") == null && request.getParameter("_isAutoCreateUser") != null) {
            dirConfigBean.setIsAutoCreateUser(false);
        }
        if (request.getParameter("isAutoRemoveUser") == null && request.getParameter("_isAutoRemoveUser") != null) {
            dirConfigBean.setIsAutoRemoveUser(false);
        }
        if (request.getParameter("isGroups") == null && request.getParameter("_isGroups") != null) {
            dirConfigBean.setIsGroups(false);
        }
        if (request.getParameter("isAutoCreateGroup") == null && request.getParameter("_isAutoCreateGroup") != null) {
            dirConfigBean.setIsAutoCreateGroup(false);
        }
        if (request.getParameter("isGroupAccessFilter") == null && request.getParameter("_isGroupAccessFilter") != null) {
            dirConfigBean.setIsGroupAccessFilter(false);
        }
        if (request.getParameter("isAutoRemoveGroup") == null && request.getParameter("_isAutoRemoveGroup") != null) {
            dirConfigBean.setIsAutoRemoveGroup(false);
        }
        if (request.getParameter("isAutoSync") == null && request.getParameter("_isAutoSync") != null) {
            dirConfigBean.setIsAutoSync(false);
        }
        if (request.getParameter("isDynamicGroups") == null && request.getParameter("_isDynamicGroups") != null) {
            dirConfigBean.setIsDynamicGroups(false);
        }

        String value = null;
        if (((value = request.getParameter("userAccessFilter")) != null) && (value.length() == 0)) {
            dirConfigBean.setUserAccessFilter(value);
        }
        if (((value = request.getParameter("userPrivacyFilter")) != null) && (value.length() == 0)) {
            dirConfigBean.setUserPrivacyFilter(value);
        }
        if (((value = request.getParameter("userMembershipFilter")) != null) && (value.length() == 0)) {
            dirConfigBean.setUserMembershipFilter(value);
        }
        if (((value = request.getParameter("groupAccessFilter")) != null) && (value.length() == 0)) {
            dirConfigBean.setGroupAccessFilter(value);
        }
        if (((value = request.getParameter("autoSyncDayInterval")) != null) && (value.length() == 0)) {
            try {
                dirConfigBean.setAutoSyncDayInterval(Integer.parseInt(value));
            } catch (Exception e) {
                // An empty value cannot be parsed; use the default.
                dirConfigBean.setAutoSyncDayInterval(1);
            }
        }
        if (((value = request.getParameter("autoSyncHour")) != null) && (value.length() == 0)) {
            try {
                dirConfigBean.setAutoSyncHour(Integer.parseInt(value));
            } catch (Exception e) {
                // An empty value cannot be parsed; use the default.
                dirConfigBean.setAutoSyncHour(0);
            }
        }
        if (((value = request.getParameter("autoSyncMinute")) != null) && (value.length() == 0)) {
            try {
                dirConfigBean.setAutoSyncMinute(Integer.parseInt(value));
            } catch (Exception e) {
                // An empty value cannot be parsed; use the default.
                dirConfigBean.setAutoSyncMinute(0);
            }
        }
        if (((value = request.getParameter("userClass")) != null) && (value.length() == 0)) {
            dirConfigBean.setUserClass(value);
        }
        if (((value = request.getParameter("staticGroupClass")) != null) && (value.length() == 0)) {
            dirConfigBean.setStaticGroupClass(value);
        }
        if (((value = request.getParameter("staticGroupMember")) != null) && (value.length() == 0)) {
            dirConfigBean.setStaticGroupMember(value);
        }
        if (((value = request.getParameter("dynamicGroupClass")) != null) && (value.length() == 0)) {
            dirConfigBean.setDynamicGroupClass(value);
        }
        if (((value = request.getParameter("dynamicGroupMember")) != null) && (value.length() == 0)) {
            dirConfigBean.setDynamicGroupMember(value);
        }
    }


    @Override
    protected void cleanup() {
        // Only delegates, so the labels and configurable keep their values from the last process
        // call until process runs again.
        super.cleanup();
    }
}
