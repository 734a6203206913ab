/*
 * Reads metadata.xml from a zip file system over assets/small.zip and prints it, then copies each
 * entry found directly under the archive root into the local out directory, printing per-copy,
 * walk and total times in milliseconds from StopWatch. Entries nested in subdirectories are not
 * visited.
 */
package samples;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;
import com.cymelia.raptor.kite.zip.ZipUtil;

import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.FileSystem;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;

public class ListZipDirectoryStream {
	private static void print(Path file) throws IOException {
		// Month/day/year, then 24-hour time.
		final DateFormat df = new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss");
		final String modTime = df.format(new Date(Files.getLastModifiedTime(file).toMillis()));
		System.out.printf("%d  %s  %s\n", Files.size(file), modTime, file);
	}

	public static void main(String[] args) throws Exception {
		StopWatch start = StopWatch.start();
		final FileSystem zipFileSystem = ZipUtil.createZipFileSystem("assets/small.zip", false);
		try {
			final Path root = zipFileSystem.getPath("/");
			
			// First look at metadata.xml
			StopWatch metaTime = StopWatch.start();
			Path metadata = zipFileSystem.getPath("metadata.xml");
			Document doc = JDOMUtil.jdomParse(Files.newInputStream(metadata, StandardOpenOption.READ));
			System.out.println("Metadata time: " + metaTime.time());
			System.out.println(JDOMUtil.jdomToString(doc, true, false));
			
			// now walk file tree
			StopWatch walkTime = StopWatch.start();
			final DirectoryStream<Path> dirStream = Files.newDirectoryStream(root);
			try {
				for(Path file: dirStream) {
					StopWatch copyTime = StopWatch.start();
					// Only the last name part is kept and resolved against the working directory,
					// so out must already exist there; an existing file of that name is replaced.
					final Path target = Paths.get("out/" + file.getFileName());
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
					System.out.println("Copied file: " + file + " " + copyTime.time());
					print(file);
				}
			} catch (IOException ex) {
				// Any IOException from iterating, copying or printing lands here and ends the
				// loop, yet the walk time below is still printed.
				System.out.println("Cannot open dir " + root + ": " + ex.getMessage());
			}
			System.out.println("Tree walk time: " + walkTime.time());
		} catch (IOException e) {
			// I/O errors are ignored
		}
		// Reached even after an I/O failure, since the outer catch discards it.
		System.out.println ("Total time: " + start.time());
	}
}
