/*
 * Tracks user and group changes by registering a JNDI naming listener on the namespace root. The
 * listener's filter admits only the configured user and group classes, plus an optional extra
 * filter. persistentSearch registers the listener and then holds its thread in a loop until
 * close() sets _stop or the listener stores an error. The listener callbacks run on the JNDI event
 * thread, where they re-read the entry's attributes, mark it as user or group, and push it through
 * a new DirectoryServiceSync. The two volatile fields are the only state passed between those
 * threads.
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

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.SearchControls;
import javax.naming.event.EventDirContext;
import javax.naming.event.NamespaceChangeListener;
import javax.naming.event.NamingEvent;
import javax.naming.event.NamingExceptionEvent;
import javax.naming.event.ObjectChangeListener;

import org.apache.log4j.Logger;

public class ApacheDS extends DirectoryServer {

    protected static Logger cat = Logger.getLogger("com.cymelia.falcon.directory.service.KVServiceImpl");
    /**
     * Volatile because close() writes it from a different thread than the one spinning in
     * persistentSearch.
     */
    private volatile boolean _stop = false;
    /**
     * Written by namingExceptionThrown on the event thread. It is reset at the start of each
     * persistentSearch so an earlier failure does not end a new run.
     */
    private volatile NamingException _listenerError = null;

    @Inject
    public ApacheDS(@Assisted("token")String token,
                           @Assisted("servername")String serverName,
                           DirectoryServiceConfig ldapConfig,
                           LDAPObjectBeanProvider ldapObjectBeanProvider,
                           DirectoryServiceSyncFactory serviceSyncFactory,
                           LDAPRdnUtil rdnUtil) {
        super(token, serverName, ldapConfig, ldapObjectBeanProvider, serviceSyncFactory, rdnUtil);
    }

    public void persistentSearch() throws Exception {
        _listenerError = null;
        try {
            SearchControls searchCtx = new SearchControls();
            if (_bSubtreeSearch)
                searchCtx.setSearchScope(SearchControls.SUBTREE_SCOPE);
            else
                searchCtx.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            searchCtx.setReturningAttributes(null);

            String searchFilter;
            // With user class person, group class group and extra filter cn=a*, this yields
            // "(&(|(objectClass=person)(objectClass=group))(cn=a*))". A blank extra filter uses
            // the other branch.
            if(_sUserFilter != null && _sUserFilter.trim().length() > 0){
                searchFilter = "(&(|(objectClass=" + _serverBean.get_sUserObjectClass() +
                            ")(objectClass=" + _serverBean.get_sGroupObjectClass() + "))(" + _sUserFilter + "))";
             }
             else {
                searchFilter = "(|(objectClass=" + _serverBean.get_sUserObjectClass() +
                        ")(objectClass=" + _serverBean.get_sGroupObjectClass() + "))";
             }

            // Get a reference to the naming event context
            _eventContext = (EventDirContext) _ctx.lookup(_sNamespaceRoot);

            // listener notified of changes to the user and group objects matching the filter
            MyEventListener listener = new MyEventListener("mylistener", _sServerName);

            // Listener callbacks start after this call, on a thread other than the one that goes
            // on to the loop below.
            _eventContext.addNamingListener("", searchFilter, searchCtx, listener);

            // Busy loop that holds this thread, and the listener, until close() sets _stop or the
            // listener reports an error.
            while (!_stop && _listenerError == null) // wait until close()
            {
                // do nothing to keep the listener alive
            }
            // A listener failure is rethrown here and then logged and rethrown again by the catch.
            if (_listenerError != null)
                throw _listenerError;
        } catch (Exception e) {
            cat.error(e);
            throw e;
        }
    }

    public void close() {
        try {
            _stop = true;
            if(_ctx != null)
                _ctx.close();
            if(_eventContext != null)
                _eventContext.close();
        } catch (Exception e) {
            System.err.println(e);
        }
    }

    /**
     * Implements both interfaces so it receives add, remove and rename events as well as
     * attribute-change events.
     */
    class MyEventListener implements NamespaceChangeListener, ObjectChangeListener {
        private String id;
        private String serverName;

        public MyEventListener(String id, String serverName) {
            super();
            this.id = id;
            this.serverName = serverName;
        }

        /**
         * getIteamBean returns null for entries that are neither users nor groups, or when reading
         * attributes fails, and then nothing is pushed.
         */
        public void objectAdded(NamingEvent evt) {
            String Rdn = evt.getNewBinding().getNameInNamespace();

            cat.info("\n\n" + id + ">>> object added event. Object Name: " + Rdn);
            LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
            itemBean.set_sRDN(Rdn);
            itemBean = getIteamBean(itemBean, evt);
            // Set up push OP
            if (itemBean != null) {
                DirectoryServiceSync sync = serviceSyncFactory.create(token);
                sync.runPushOP(1, itemBean);
            }

        }

        /**
         * The entry no longer exists, so no attributes are read. The push always happens, and the
         * user/group flag is left unset.
         */
        public void objectRemoved(NamingEvent evt) {
            String Rdn = evt.getOldBinding().getNameInNamespace();
            cat.info("\n\n" + id + ">>> object removed event. Object Name: " + Rdn);
            LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
            itemBean.set_sRDN(Rdn);
            itemBean.set_sServerName(_sServerName);
            // Set up push OP
            DirectoryServiceSync sync = serviceSyncFactory.create(token);
            sync.runPushOP(4, itemBean);
        }

        public void objectRenamed(NamingEvent evt) {
            // The old binding's name is relative to the event context, so the root is appended.
            // The new name is taken as the full name in the namespace.
            String oldRdn = evt.getOldBinding().getName() + "," + _sNamespaceRoot;
            String newRdn = evt.getNewBinding().getNameInNamespace();
            cat.info("\n\n" + id + ">>> object renamed event. New name: " + newRdn + " Old name: " + oldRdn);
            LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
            itemBean.set_sRDN(oldRdn);
            itemBean.set_sNewRDN(newRdn);
            itemBean = getIteamBean(itemBean, evt);
            // Set up push OP
            if (itemBean != null) {
                DirectoryServiceSync sync = serviceSyncFactory.create(token);
                sync.runPushOP(3, itemBean);
            }
        }

        public void objectChanged(NamingEvent evt) {
            String Rdn = evt.getNewBinding().getName() + "," + _sNamespaceRoot;
            cat.info("\n\n" + id + ">>> object changed event. Object name: " + Rdn);
            LDAPObjectBean itemBean = ldapObjectBeanProvider.get();
            itemBean.set_sRDN(Rdn);
            itemBean = getIteamBean(itemBean, evt);
            // Set up push OP
            if (itemBean != null) {
                DirectoryServiceSync sync = serviceSyncFactory.create(token);
                sync.runPushOP(2, itemBean);
            }
        }

        /**
         * Shared by the add, rename and change handlers. It reads every attribute of the new
         * binding through the event's context, classifies the entry by objectClass and fills the
         * bean. Any failure is logged and gives null, which makes the caller skip the push.
         */
        private LDAPObjectBean getIteamBean(LDAPObjectBean itemBean, NamingEvent evt) {
            try {
                EventDirContext eDir = (EventDirContext)evt.getEventContext();
                // Null attribute ids request all attributes, which fillAttributes and the
                // objectClass check need.
                Attributes attrs = eDir.getAttributes(evt.getNewBinding().getName(), null);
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
                if (ignore) {
                    return null;
                }
                itemBean.set_sServerName(_sServerName);
                fillAttributes(itemBean, attrs);
                return itemBean;
            }
            catch(Exception e){
                cat.error(e);
                return null;
            }
        }

        /**
         * The failure is logged and handed to persistentSearch, which stops waiting and throws it.
         */
        public void namingExceptionThrown(NamingExceptionEvent evt) {
            cat.error("\n\n" + id + ">>> Listener received a naming exception");
            evt.getException().printStackTrace();
            _listenerError = evt.getException();
        }
    }
}
