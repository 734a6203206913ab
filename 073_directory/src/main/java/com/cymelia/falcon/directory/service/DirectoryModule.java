/*
 * Guice module for the directory service. It installs one assisted-inject factory per factory
 * interface, and Guice generates each implementation so that a create call fills the @Assisted
 * constructor parameters from its arguments and injects the rest. It also fixes the scope of the
 * shared configuration, signal and diagnosis objects, and binds LDAPObjectBean to a provider.
 */
package com.cymelia.falcon.directory.service;

import com.google.inject.AbstractModule;
import com.google.inject.Module;
import com.google.inject.Singleton;
import com.google.inject.assistedinject.FactoryModuleBuilder;
import com.cymelia.falcon.directory.DSServer.ActiveDirectoryFactory;
import com.cymelia.falcon.directory.DSServer.ApacheDSFactory;
import com.cymelia.falcon.directory.DSServer.DirectoryServerFactory;
import com.cymelia.falcon.directory.DSServer.OracleDSFactory;
import com.cymelia.falcon.directory.bean.FalconGroupBeanFactory;
import com.cymelia.falcon.directory.bean.FalconUserBeanFactory;
import com.cymelia.falcon.directory.bean.LDAPObjectBean;
import com.cymelia.falcon.directory.bean.LDAPObjectBeanProvider;
import com.cymelia.falcon.directory.bean.ServerBeanFactory;
import com.cymelia.falcon.directory.util.DisasterLoggingFactory;
import com.cymelia.falcon.directory.util.LDAPDiagnosis;
import com.cymelia.falcon.directory.util.LDAPRdnUtil;
import com.cymelia.falcon.directory.util.LDAPRestfulUtilFactory;
import com.cymelia.falcon.directory.util.LDAPShadowAccessFactory;
import com.cymelia.falcon.directory.util.LDAPSignal;

public class DirectoryModule extends AbstractModule implements Module
{
    public void configure()
    {
        // Every factory interface that callers obtain by injection must be installed here; a
        // factory missing from this list has no implementation and injection of it fails.
        install(new FactoryModuleBuilder().build(DirectoryServerAccessFactory.class));
        install(new FactoryModuleBuilder().build(FalconGroupBeanFactory.class));
        install(new FactoryModuleBuilder().build(FalconUserBeanFactory.class));
        install(new FactoryModuleBuilder().build(ServerBeanFactory.class));
        install(new FactoryModuleBuilder().build(ActiveDirectoryFactory.class));
        install(new FactoryModuleBuilder().build(ApacheDSFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryServerFactory.class));
        install(new FactoryModuleBuilder().build(OracleDSFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryPeriodicalSyncTaskFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryPullServiceFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryPushServiceFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryServiceFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryServiceSyncFactory.class));
        install(new FactoryModuleBuilder().build(FalconObjectsManagerFactory.class));
        install(new FactoryModuleBuilder().build(LDAPRestfulUtilFactory.class));
        install(new FactoryModuleBuilder().build(LDAPShadowAccessFactory.class));
        install(new FactoryModuleBuilder().build(DisasterLoggingFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryUserValidationServiceFactory.class));
        install(new FactoryModuleBuilder().build(DirectoryLdapUserManagementServiceFactory.class));
        
        // One DirectoryServiceConfig, LDAPSignal and LDAPDiagnosis per injector, so all sync
        // tasks, pull and push services see the same syncing flags, diagnosis records and server
        // configuration.
        bind(DirectoryServiceConfig.class).in(Singleton.class);
        bind(LDAPSignal.class).in(Singleton.class);
        bind(LDAPDiagnosis.class).in(Singleton.class);
        
        // Unscoped binding: each injection point receives a new LDAPRdnUtil.
        bind(LDAPRdnUtil.class);
        // Each request for an LDAPObjectBean calls LDAPObjectBeanProvider's get method instead of
        // the class constructor.
        bind(LDAPObjectBean.class).toProvider(LDAPObjectBeanProvider.class);
    }
}
