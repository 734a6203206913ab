/*
 * Watches a directory server for changes by sending a persistent-search request control with a
 * blocking search and reading each entry the server returns. Each entry is kept only if its
 * objectClass matches the configured user or group class. The kind of change is inferred from the
 * create and modify times, and non-add events are checked by searching again by GUID on a second
 * connection. The result is pushed through a new DirectoryServiceSync. close() sets the flag that
 * is tested before each wait and closes the main context.
 */
package com.cymelia.falcon.directory.DSServer;

import com.google.inject.Inject;
import com.google.inject.assistedinject.Assisted;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBeanProvider;
import com.cymelia.falcon.directory.service.DirectoryServiceConfig;
import com.cymelia.falcon.directory.service.DirectoryServiceSync;
import com.cymelia.falcon.directory.service.DirectoryServiceSyncFactory;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LdapConstant;

import javax.naming.NamingEnumeration;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;

public class ActiveDirectory extends DirectoryServer {

    /**
     * Used once per event to open the second connection for the GUID lookup, chosen by the type
     * configured for _sServerName.
     */
    private DSServerChooser serverChooser;
    /**
     * Read only at the top of each loop pass, so a stop takes effect after the current blocking
     * next() returns.
     */
    private boolean _stop = false;

    @Inject
    public ActiveDirectory(@Assisted("token")String token,
                           @Assisted("servername")String serverName,
                           DirectoryServiceConfig ldapConfig,
                           LDAPObjectBeanProvider ldapObjectBeanProvider,
                           DSServerChooser serverChooser,
                           DirectoryServiceSyncFactory serviceSyncFactory,
                           LDAPRdnUtil rdnUtil) {
        super(token, serverName, ldapConfig, ldapObjectBeanProvider, serviceSyncFactory, rdnUtil);
        this.serverChooser = serverChooser;
    }

    /**
     * Blocks the calling thread until _stop is seen or any step throws. Every exception is logged
     * by the outer catch and rethrown to the caller.
     */
    public void persistentSearch() throws Exception {
        try {
            SearchControls searchCtx = new SearchControls();
            if (_bSubtreeSearch)
                searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else
                searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            // Null asks the server for all attributes, which the later objectClass, time and GUID
            // reads depend on.
            searchCtx.setReturningAttributes(null);

            // Matches every entry, so narrowing to users and groups happens later, in the
            // objectClass loop.
            String searchFilter = "(objectClass=*)";
            String searchBase = _sNamespaceRoot;
            Control[] rqstCtls;
            rqstCtls = new Control[1];
            // The OID is picked by server type. NotifyControl marks itself critical, so a server
            // without this control rejects the search instead of running it as a plain one.
            rqstCtls[0] = new NotifyControl(LdapConstant.getPersistentSearchOID(_serverBean.get_iServerType()));

            // Controls set here apply to later requests on _ctx, so they must be set before the
            // search below.
            _ctx.setRequestControls(rqstCtls);
            NamingEnumeration answer = _ctx.search(searchBase, searchFilter, searchCtx);
            SearchResult sr;
            DirContext serverCtx = null;
            SearchControls searchControls = searchCtx;
            while (!_stop) {
                cat.info("DirectoryServer.persistentSearch:  waiting for changes");
                // Waits until the server sends the next changed entry.
                sr = (SearchResult) answer.next();
                String srDN = sr.getName();
                cat.info("DirectoryServer.persistentSearch:  Receive event from:" + srDN + " toStr=" + sr.toString());
                // Separate connection used to look the changed object up again
                serverCtx = serverChooser.getServer(token, _sServerName)._ctx;

                // Setup Push Op
                DirectoryServiceSync sync = serviceSyncFactory.create(token);
                // Each event gets a fresh bean, so no flags or names carry over from the previous
                // entry.
                LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
                itemBean.set_sServerName(_sServerName);
                Attributes attrs = sr.getAttributes();
                // check objectclass
                Attribute objectClasses = attrs.get("objectClass");
                NamingEnumeration classes = objectClasses.getAll();
                boolean ignore = true;
                while (classes.hasMore()) {
                    String objectClass = classes.next().toString();
                    if (objectClass.equalsIgnoreCase(_serverBean.get_sUserObjectClass())) {
                        itemBean.setUser(true);
                        ignore = false;
                        break;
                    } else if (objectClass.equalsIgnoreCase(_serverBean.get_sGroupObjectClass())) {
                        itemBean.setUser(false);
                        ignore = false;
                        break;
                    }
                }
                // Entries that are neither users nor groups push nothing, and the loop goes back
                // to waiting.
                if (ignore) {
                    continue;
                }


                // The entry name is relative to the search base, so the root is appended. For
                // example "cn=a" with root "dc=x" becomes "cn=a,dc=x".
                itemBean.set_sRDN(srDN + "," + _sNamespaceRoot);
                String sModifyTime;
                try {
                    // If the attribute is absent, get returns null and getAll throws. The catch
                    // below then handles it as an add, the same as an empty value.
                    Attribute modifyTime = attrs.get(LdapConstant.getLdapModifyAttr(_serverBean.get_iServerType()));
                    NamingEnumeration mofidy = modifyTime.getAll();
                    if (!mofidy.hasMore()) {
                        // no modify time: treat as a new object
                        fillAttributes(itemBean, attrs);
                        cat.info("DirectoryServer.persistentSearch:  new Added:" + srDN);
                        sync.runPushOP(1, itemBean);
                        continue;
                    }
                    sModifyTime = mofidy.next().toString();
                } catch (Exception e) {
                    // modify time not readable: treat as a new object
                    fillAttributes(itemBean, attrs);
                    cat.info("DirectoryServer.persistentSearch:  new Added:" + srDN);
                    sync.runPushOP(1, itemBean);
                    continue;
                }
                // Get the CreateTime
                Attribute createTime = attrs.get(LdapConstant.getLdapCreateAttr(_serverBean.get_iServerType()));
                NamingEnumeration create = createTime.getAll();
                String sCreateTime = create.next().toString();
                // Equal times (ignoring case) fall to the add branch. Different times mean the
                // entry existed before this event.
                if (!sCreateTime.equalsIgnoreCase(sModifyTime)) {
                    // we don't know the exact op, Modify/Rename/Delete, so look the object up again by its GUID
                    Attribute guidAttr = attrs.get(LdapConstant.getGUIDAtrr(_serverBean.get_iServerType()));
                    String guidFilter = "";
                    NamingEnumeration guidValues = guidAttr.getAll();
                    // With no GUID value nothing is pushed, and only this event's server
                    // connection is closed.
                    if (guidValues.hasMore()) {
                        byte[] asBytes = (byte[]) guidValues.next();
                        // Each byte becomes a backslash-escaped two-digit hex pair for the filter.
                        // For example 0x0A gives "a", padded to "\0a", and -1 is masked to 255,
                        // giving "\ff".
                        for (int i = 0; i < asBytes.length; i++) {
                            byte asByte = asBytes[i];
                            Integer.toString(asByte, 16);
                            String hexString = Integer.toHexString(asBytes[i] & 0xFF);
                            if (hexString.length() == 1)
                                hexString = "0" + hexString;
                            guidFilter = guidFilter + "\\" + hexString;
                        }
                        cat.info("DirectoryServer.persistentSearch:  the GUID is:" + guidFilter);
                        String myFilter = "(" + LdapConstant.getGUIDAtrr(_serverBean.get_iServerType()) + "=" + guidFilter + ")";

                        // Adds one second of delay to every modify, rename or delete before the
                        // lookup runs.
                        Thread.sleep(1000);
                        // Uses the same base and scope as the persistent search, but on the
                        // separate connection.
                        NamingEnumeration matches = serverCtx.search(searchBase, myFilter, searchControls);
                        /**
                         *  not found means deleted; a different DN means renamed.
                         */
                        if (matches.hasMore()) {
                            SearchResult matchResult = (SearchResult) matches.next();
                            String newSrDN = matchResult.getName();
                            // A case-insensitive match on the relative DN counts as a modify; any
                            // other name counts as a rename to that name.
                            if (!newSrDN.equalsIgnoreCase(srDN)) {
                                itemBean.set_sNewRDN(newSrDN + "," + _sNamespaceRoot);
                                fillAttributes(itemBean, attrs);
                                cat.info("DirectoryServer.persistentSearch:  rename from " + srDN + " to " + newSrDN);
                                sync.runPushOP(3, itemBean);
                            } else {
                                fillAttributes(itemBean, attrs);
                                cat.info("DirectoryServer.persistentSearch:  modify:" + srDN);
                                sync.runPushOP(2, itemBean);
                            }
                        } else {
                            cat.info("DirectoryServer.persistentSearch:  Deleted:" + srDN);
                            // A delete pushes only the RDN and server name, without calling
                            // fillAttributes.
                            sync.runPushOP(4, itemBean);
                        }
                    } else if (serverCtx != null) {
                        serverCtx.close();
                    }
                } else {
                    // same create and modify time: new object
                    fillAttributes(itemBean, attrs);
                    cat.info("DirectoryServer.persistentSearch:  new Added:" + srDN);
                    sync.runPushOP(1, itemBean);
                }

            }
        } catch (Exception e) {
            cat.error(e);
            throw e;
        }
    }

    /**
     * Sets the stop flag before closing the context, so the loop does not start another wait after
     * the context is gone.
     */
    public void close() {
        try {

            _stop = true;
            if (_ctx != null)
                _ctx.close();
        } catch (Exception e) {
            // Failures while closing are printed to stderr and not rethrown.
            System.err.println(e);
        }
    }
}
