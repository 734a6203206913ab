/*
 * Converts a PDF byte stream to text through an external program. The bytes are written to a
 * temporary file named from the temp directory, the current time and the thread name. The command
 * pdftotxt.bin is run on it, and the produced text file is read back. Both files are then deleted.
 * The text is cached in textContent, and any exception yields an empty string.
 */
package xerox.copyFinder.engine.objects;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Date;

import xerox.copyFinder.exceptions.ObjectException;
import xerox.copyFinder.utils.FileModifier;
import xerox.copyFinder.utils.Messages;
import xerox.copyFinder.utils.Traces;

/**
 * represent a document witch is a pdf file.
 */

public final class DocumentPDF extends DocumentInputStream {

    /** Constructor */

    public DocumentPDF(InputStream stream) {
        // Stream form: its bytes are read only when toText first runs.
        super(stream, new DocumentFormat(DocumentFormat.PDF));
    }

    /** Constructor */

    public DocumentPDF(String stream) {
        // String form: the superclass wraps the string's bytes, in the platform default charset,
        // in a byte stream.
        super(stream, new DocumentFormat(DocumentFormat.PDF));
    }

    /**
     * Convert this document to a text document
     * 
     * @return the text representation of this pdf document
     * @throws ObjectException
     */
    public String toText() throws ObjectException {

        // Any exception here, including the ObjectException thrown below, is caught at the end and
        // turns into empty text.
        try {

            // The binary PDF is copied byte for byte to a temporary file.
            if (textContent == null) {
                ByteArrayOutputStream content;
                byte[] b;
                int bytes_read;

                content = new ByteArrayOutputStream();
                b = new byte[4096];

                // Only bytes_read bytes of each 4096-byte chunk are written, so a short last chunk
                // adds no stale bytes.
                for (bytes_read = inputStream.read(b, 0, 4096); bytes_read != -1; bytes_read = inputStream.read(b, 0, 4096)) {
                    content.write(b, 0, bytes_read);
                }

                FileModifier fileModifier = new FileModifier();

                StringBuffer pdffileNameroot = new StringBuffer();

                pdffileNameroot.append(ObjectInitialization.sharedInstance().getTempDir());

                // Milliseconds plus thread name keep concurrent conversions from sharing a file;
                // e.g. temp dir /tmp/ at time 1000 on thread main gives /tmp/1000main.
                long date = (new Date()).getTime();
                pdffileNameroot.append(date);
                pdffileNameroot.append(Thread.currentThread().getName());
                FileOutputStream pdfOut = new FileOutputStream(pdffileNameroot.toString() + ".pdf");
                try {
                    pdfOut.write(content.toByteArray());
                } finally {
                    // Closing in finally releases the file handle even when the write fails.
                    pdfOut.close();
                }

                String inputTmp = pdffileNameroot + ".pdf";
                String outputTmp = pdffileNameroot + ".txt";

                // Runtime.exec splits this string on whitespace into the program name and its
                // arguments.
                String commString = "pdftotxt.bin -f 1 -l 20 " + inputTmp + " " + outputTmp;

                if (!(new File(inputTmp)).exists()) {
                    textContent = "";
                    return textContent;
                }

                Traces.traceln3("start " + commString);

                Process conversion_process = Runtime.getRuntime().exec(commString);

                Traces.traceln3("end " + commString);

                BufferedInputStream inStream = new BufferedInputStream(conversion_process.getInputStream());

                // Bytes already waiting on the process's standard output count as a failure, which
                // ends as empty text.
                if (inStream.available() != 0) {
                    throw new ObjectException(3, getClass().getName(), Messages.PDF_ERROR);
                }

                inStream = new BufferedInputStream(conversion_process.getErrorStream());
                // The error stream is drained to its end before waitFor, so output written to
                // stderr cannot block the process from exiting.
                while (inStream.read() != -1) {
                }
                conversion_process.waitFor();
                // The output file is read only after waitFor returns, once the converter has
                // finished.
                textContent = fileModifier.readFile(outputTmp).toString();

                // Both temporary files are removed once the text is in memory.
                File file = new File(pdffileNameroot + ".pdf");

                file.delete();

                file = new File(pdffileNameroot + ".txt");
                file.delete();
            }
            return textContent;

        } catch (Exception e) {
            textContent = "";

            return textContent;
        }
    }
}
