package com.cymelia.raptor.kite.intake;

import static org.junit.Assert.assertEquals;

import com.cymelia.docushare.testing.JavaRun;
import com.cymelia.docushare.util.JDOMUtil;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.jdom.Document;
import org.junit.Test;

/**
 * The batch status files an intake queue keeps in its status folder beside the batch, here in a
 * folder whose name holds a space.
 */
public class StatusTest {

    @Test
    public void recordsSuccessInTheStatusFile() throws Exception {
        Path dir = Files.createTempDirectory("status test");
        try {
            Path batch = Files.write(dir.resolve("batch.xml"), "<documents/>".getBytes(StandardCharsets.UTF_8));
            Status status = new Status(batch, false, "q");
            status.load("st", "batch");
            status.success("a.pdf", "handle-1", 1);
            Document stored = JDOMUtil.jdomParse(dir.resolve("st/batch.status.xml").toFile());
            assertEquals("handle-1", JDOMUtil.ref(stored, "/status/result/success[@id='a.pdf']", null));
        } finally {
            JavaRun.delete(dir.toFile());
        }
    }

    @Test
    public void csvStatusLoggerAppendsTheHandleToTheSourceLine() throws Exception {
        Path dir = Files.createTempDirectory("status test");
        try {
            Path batch = Files.write(dir.resolve("orders.csv"),
                    "FileName,Title\na.pdf,Report\n".getBytes(StandardCharsets.UTF_8));
            CSVStatusLogger status = new CSVStatusLogger(batch, false, "q");
            status.load("st", "orders");
            status.success("a.pdf", "handle-1", 1);
            assertEquals(Arrays.asList("FileName,Title,IngestionStatus", "a.pdf,Report,handle-1"),
                    Files.readAllLines(dir.resolve("st/orders.status.csv"), StandardCharsets.UTF_8));
        } finally {
            JavaRun.delete(dir.toFile());
        }
    }
}
