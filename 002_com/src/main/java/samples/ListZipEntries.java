/*
 * Reads and prints metadata.xml from a zip file system over assets/large.zip, then walks the whole
 * archive tree recursively and copies every regular file into the flat local out directory,
 * printing per-copy, walk and total times in milliseconds. Any IOException is rethrown, so a
 * failed copy stops the walk and the total time is not printed.
 */
package samples;

import com.cymelia.docushare.util.JDOMUtil;
import com.cymelia.raptor.kite.util.StopWatch;
import com.cymelia.raptor.kite.zip.ZipUtil;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.jdom.Document;

public class ListZipEntries {
	public static void main(String[] argv) throws Exception {
		StopWatch start = StopWatch.start();
		final FileSystem zipFileSystem = ZipUtil.createZipFileSystem("assets/large.zip", false);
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
			Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) throws IOException {
					// Only the file name is kept, so files with the same name in different archive
					// directories overwrite each other in out.
					final Path target = Paths.get("out/" + file.getFileName());
					StopWatch copyTime = StopWatch.start();
					Files.copy(file, target, StandardCopyOption.REPLACE_EXISTING);
					System.out.println("Copied file: " + file + " " + copyTime.time());
					print(file);
					return FileVisitResult.CONTINUE;
				}					
				@Override
				public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) throws IOException {
					// Continuing here lets the walk descend into every directory; no matching
					// folder is made under out.
					return FileVisitResult.CONTINUE;
				}
				
				private void print(Path file) throws IOException {
					final DateFormat df = new SimpleDateFormat("MM/dd/yyyy-HH:mm:ss");
					final String modTime = df.format(new Date(Files.getLastModifiedTime(file).toMillis()));
					// Prints size in bytes, modification time and the path inside the archive.
					System.out.printf("%d  %s  %s\n", Files.size(file), modTime, file);
				}
			});
			System.out.println("Tree walk time: " + walkTime.time());
		} catch (IOException e) {
			// I/O errors end the program
			throw e;
		}

		// Skipped when an IOException escapes the walk, since the catch rethrows it.
		System.out.println ("Total time: " + start.time());
	}
}
