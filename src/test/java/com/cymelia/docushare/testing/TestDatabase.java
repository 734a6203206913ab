/*
 * Gives a test its own PostgreSQL database on the local server and a temporary install home whose
 * config points at it. The constructor creates the database, makes the config and logs folders and
 * writes the JDBC settings from src/main/home; connect opens that database, and drop removes the
 * home and then the database.
 */
package com.cymelia.docushare.testing;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

/**
 * A PostgreSQL database of its own on this machine for a test, and a temporary install whose
 * config/JDBCPropertyBean files (those of src/main/home/config) point at it.
 */
public final class TestDatabase {

    private static final String SERVER = "jdbc:postgresql://127.0.0.1:5432/";

    /**
     * The base-36 nanoTime suffix keeps the name short; this one name is used by create, connect
     * and drop alike.
     */
    public final String name = "dstest_" + Long.toString(System.nanoTime(), 36);
    public final File home;

    public TestDatabase() throws Exception {
        try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("CREATE DATABASE " + name);
        }
        // The home is a fresh temporary folder, not the project's src/main/home, so tests can
        // write to it freely.
        home = Files.createTempDirectory("dshome").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        new File(home, "logs").mkdirs();
        // Only the url and database lines are replaced; every other setting of the shipped
        // properties file is kept as it is.
        String settings = new String(Files.readAllBytes(new File("src/main/home/config/JDBCPropertyBean.properties").toPath()),
            StandardCharsets.UTF_8).replaceAll("(?m)^url=.*$", "url=" + SERVER + name).replaceAll("(?m)^database=.*$", "database=" + name);
        Files.write(new File(config, "JDBCPropertyBean.properties").toPath(), settings.getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("src/main/home/config/JDBCPropertyBean.xml").toPath(), new File(config, "JDBCPropertyBean.xml").toPath());
    }

    public Connection connect() throws Exception {
        return DriverManager.getConnection(SERVER + name, "postgres", "");
    }

    /**
     * The home is deleted before the database is dropped; IF EXISTS lets drop run without error
     * even when the database is already gone.
     */
    public void drop() throws Exception {
        JavaRun.delete(home);
        try (Connection c = DriverManager.getConnection(SERVER + "postgres", "postgres", "");
             Statement s = c.createStatement()) {
            s.execute("DROP DATABASE IF EXISTS " + name);
        }
    }
}
