package com.cymelia.docushare.avalon.elfbase.externalDatabase.shadow;

import com.google.inject.multibindings.MapBinder;
import com.cymelia.docushare.shadow.Module;
import com.cymelia.docushare.shadow.application.AbstractShadowModule;
import com.cymelia.docushare.shadow.features.ExternalDatabaseConnection;

/**
 * This guice module is used to bind the external database connections. These database connections can be used
 * to connect to SQL, Oracle and Postgres databases using the DriverManager and accessing the Connection
 * class methods.
 *
 */
public class ShadowExternalDatabaseModule extends AbstractShadowModule implements Module {
    @Override
    public void configure() {
        // Keys registered here are exactly the database names exposed by the list resource; adding
        // a database type means one more binding.
        MapBinder<String, ExternalDatabaseConnection> connectionBinder = MapBinder.newMapBinder(binder(), String.class, ExternalDatabaseConnection.class);
        connectionBinder.addBinding("SQLServer").to(ExternalSQLServerConnection.class);
        connectionBinder.addBinding("postgresql").to(ExternalPostgresConnection.class);
        connectionBinder.addBinding("Oracle").to(ExternalOracleConnection.class);
        // Registers the list resource so that it receives the map built above.
        bindResource(ShadowExternalDatabaseList.class);
    }
}
