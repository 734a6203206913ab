package com.cymelia.docushare.cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;

/**
 * The setup front end's JDBC XML tool (ConfigDriver jdbc FILE): it puts the JDBC settings of the
 * configured database type in place as config/JDBCPropertyBean.xml, and never overwrites one.
 */
public class ConfigDriverTest {

    private File home;

    @After
    public void tearDown() {
        JavaRun.delete(home);
    }

    @Test
    public void movesTheDatabaseJdbcFileInPlaceOnce() throws Exception {
        home = Files.createTempDirectory("configdriver").toFile();
        File config = new File(home, "config");
        config.mkdirs();
        File properties = new File(home, "config.properties");
        Files.write(properties.toPath(), ("com.cymelia.docushare.config.home=" + home.getPath().replace("\\", "/") + "\n"
            + "com.cymelia.docushare.config.database.type=postgresql\n"
            + "com.cymelia.docushare.host.name=localhost\n").getBytes(StandardCharsets.UTF_8));
        File postgres = new File(config, "JDBCPropertyBean_postgresql.xml");
        Files.write(postgres.toPath(), "<tables dbprovider=\"postgresql\"/>".getBytes(StandardCharsets.UTF_8));

        JavaRun.Result r = JavaRun.run(home, null, Collections.<String>emptyList(), ConfigDriver.class.getName(),
            "jdbc", properties.getPath());

        assertEquals(r.output, 0, r.exitCode);
        File jdbc = new File(config, "JDBCPropertyBean.xml");
        assertTrue(r.output, jdbc.isFile());
        assertFalse(postgres.exists());

        Files.write(postgres.toPath(), "<tables dbprovider=\"other\"/>".getBytes(StandardCharsets.UTF_8));
        r = JavaRun.run(home, null, Collections.<String>emptyList(), ConfigDriver.class.getName(), "jdbc", properties.getPath());
        assertTrue(r.output, r.output.contains("not overwrite"));
        assertEquals("<tables dbprovider=\"postgresql\"/>", new String(Files.readAllBytes(jdbc.toPath()), StandardCharsets.UTF_8));
    }
}
