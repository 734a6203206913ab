/*
 * Builds a Kolvir schema in a throwaway database by running setupDatabase twice, each in a
 * separate JVM. It then runs Firehose over a two-file source tree and checks the outcome both in
 * Object_table and in the content store directory. setUp copies the Postgres property file and the
 * schema script into the test home before each test, and tearDown drops the database afterwards.
 * Each uploaded row's size is compared with the source file of the same name, and each stored copy
 * must match some uploaded source byte for byte.
 */
package com.cymelia.elf.kolvir.dbc.util.firehose2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.testing.TestDatabase;
import com.cymelia.elf.kolvir.dbc.impl.setupDatabase;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Firehose on the Kolvir schema that the README's install makes: setupDatabase -convert, then
 * setupDatabase -r config/kolvir_postgres.sql, then two files uploaded under the root folder.
 */
public class FirehoseTest {

    private TestDatabase db;

    @Before
    public void setUp() throws Exception {
        // TestDatabase supplies the home directory and the database name that every step below
        // uses.
        db = new TestDatabase();
        // Both files come from src/main/home/config, so the test uses the same Postgres settings
        // and schema script as the install; Files.copy throws if a target already exists.
        for (String name : new String[] {"DatabaseProperties_postgres.xml", "kolvir_postgres.sql"}) {
            Files.copy(new File("src/main/home/config", name).toPath(), new File(db.home, "config/" + name).toPath());
        }
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when the test fails, so no database is left behind.
        db.drop();
    }

    @Test
    public void uploadsTwoFilesIntoTheContentStoreAndTheObjectTable() throws Exception {
        // Only the setupDatabase runs get the install path as a system property; Firehose is given
        // its database settings on its own command line instead.
        List<String> options = Collections.singletonList("-Dcom.cymelia.docushare.install=" + db.home);
        JavaRun.Result r = JavaRun.run(db.home, null, options, setupDatabase.class.getName(), "-convert");
        // The converted DatabaseProperties.xml has to exist before the schema script runs; the
        // JVM's output serves as the failure message.
        assertTrue(r.output, new File(db.home, "config/DatabaseProperties.xml").isFile());
        r = JavaRun.run(db.home, null, options, setupDatabase.class.getName(), "-r",
            new File(db.home, "config/kolvir_postgres.sql").getPath());
        // The schema run passes only if no statement in its output was reported with this error
        // text.
        assertFalse(r.output, r.output.contains("Error on this statement"));

        File source = new File(db.home, "source");
        // One file sits at the top of the tree and one in a subfolder, so the upload has to reach
        // into subdirectories to make the count of two checked below.
        new File(source, "sub").mkdirs();
        Files.write(new File(source, "a.txt").toPath(), "first".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(source, "sub/b.html").toPath(), "<p>second</p>".getBytes(StandardCharsets.UTF_8));
        File store = new File(db.home, "documents");
        // Options are passed as flag-value pairs; the source and store are the directories made
        // just above, and the database name is the test database's.
        r = JavaRun.run(db.home, null, Collections.<String>emptyList(), Firehose.class.getName(), "-t", "1", "-m", "2",
            "-h", "1", "-d", "Postgres", "-db", "127.0.0.1", "-p", "5432", "-n", db.name, "-u", "postgres", "-pw", "",
            "-s", source.getPath(), "-c", store.getPath());
        assertTrue(r.output, r.output.contains("Uploaded 2 documents"));

        List<String> uploaded = new ArrayList<String>();
        // Joins each row of handle_class 10 with the row its Containable_parent points to, giving
        // the filename, the stored size and the parent's class for each row.
        try (Connection c = db.connect(); Statement s = c.createStatement();
             ResultSet rs = s.executeQuery("SELECT d.ContentBearing_filename, d.ContentBearing_sizeInBytes, f.handle_class"
                 + " FROM Object_table d, Object_table f WHERE d.handle_class = 10 AND f.handle = d.Containable_parent")) {
            while (rs.next()) {
                uploaded.add(rs.getString(1));
                // The parent of every selected row must have handle_class 15.
                assertEquals(15, rs.getInt(3));
                // The size recorded in the table must equal that of the source file with the same
                // name, found at any depth under the source tree.
                assertEquals(Files.size(find(source.toPath(), rs.getString(1))), rs.getLong(2));
            }
        }
        // Exactly two rows must match, one per source file.
        assertEquals(2, uploaded.size());
        try (Stream<Path> files = Files.walk(store.toPath())) {
            List<Path> copies = files.filter(Files::isRegularFile).collect(Collectors.toList());
            // The content store must hold exactly two regular files, in whatever subdirectory
            // layout Firehose chose.
            assertEquals(copies.toString(), 2, copies.size());
            for (Path copy : copies) {
                boolean matched = false;
                for (String name : uploaded) {
                    // A copy passes if its bytes equal those of any uploaded source; stored file
                    // names are not compared, only contents.
                    matched |= Arrays.equals(Files.readAllBytes(find(source.toPath(), name)), Files.readAllBytes(copy));
                }
                assertTrue(copy.toString(), matched);
            }
        }
    }

    private static Path find(Path dir, String name) throws Exception {
        try (Stream<Path> files = Files.walk(dir)) {
            // Returns the first file with this name at any depth. get throws
            // NoSuchElementException if there is none, so a name missing from the source fails the
            // test. If two files share a name, walk order decides which one is returned.
            return files.filter(p -> p.getFileName().toString().equals(name)).findFirst().get();
        }
    }
}
